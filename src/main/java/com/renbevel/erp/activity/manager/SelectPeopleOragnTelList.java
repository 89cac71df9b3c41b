/*
 * Shows an organisation tree one level at a time in an ExpandableListView, with a breadcrumb row
 * above it and a people or post list below it. loadData fetches the whole tree once, and steps
 * straight into the first top-level node when that node has children. Each step down, whether from
 * a group click or on load, pushes the new level onto mAllDatas, adds a breadcrumb label and
 * reloads the list below through getPeople. Breadcrumb clicks pop levels off the same stack. A
 * department with no children opens SelectPeopleTelList for that department's id instead, and a
 * tapped person opens PersonalHome.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.MyAdapter2;
import com.renbevel.erp.adapter.organMultipleAdapter2;
import com.renbevel.erp.bean.MyEntity;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.MyLinearLayout;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.SysApplicationSub;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPeopleOragnTelList extends BaseActivity implements MyAdapter2.Callback  {

    ImageView back;
    TextView title;
    View line01,line02;
    private ExpandableListView expandableListView;
    private organMultipleAdapter2 adapter;
    /**
     * Rows of the level currently shown; once loadData has succeeded, this is always the last
     * element of mAllDatas.
     */
    private List<MyEntity.DataEntity> mData;
    private MyLinearLayout ll_department;
    /**
     * Stack of levels: index 0 is the top of the tree and index k is the level reached after k
     * steps down. Breadcrumb label j leads back to level j+1, so the stack holds one entry more
     * than there are labels.
     */
    private List<List<MyEntity.DataEntity>> mAllDatas = new ArrayList<>();
    ImageView search;
    private XRecyclerView mRecyclerView;
    private MyAdapter2 mAdapter;
    /**
     * Rows of the list last loaded by getPeople; click looks rows up here by the index stored in
     * the tapped view's tag.
     */
    JSONArray listData;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectorganization);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        SysApplicationSub.getInstance().addActivity(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        title = findViewById(R.id.title);
        title.setText("通讯录");
        expandableListView = findViewById(R.id.expendable_list);
        ll_department = findViewById(R.id.ll_department);

        // The search button opens SelectPeopleTelList with an empty pid, and that screen then puts
        // focus in its search box.
        search = findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectPeopleOragnTelList.this,SelectPeopleTelList.class)
                        .putExtra("pid",""));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });

        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);//布局为竖着的
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);//下拉头部
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);//上拉底部
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);//静态图片
        // getPeople loads its rows in one request of up to 100, so pull-to-refresh and load-more
        // stay off.
        mRecyclerView.setPullRefreshEnabled(false);//关闭下拉刷新
        mRecyclerView.setLoadingMoreEnabled(false);//关闭上拉加载

        line01= findViewById(R.id.line01);
        line02= findViewById(R.id.line02);
        loadData();
        initEvent();
    }

    private void initEvent(){
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A department with children is entered in place. The adapter is pointed at the
                // child list, a breadcrumb with the parent's name is added, and the child list is
                // pushed onto mAllDatas. Returning true consumes the click, so the group does not
                // expand.
                if(mData.get(groupPosition).getList().size()!=0){
                    adapter.setData(mData.get(groupPosition).getList());
                    adapter.notifyDataSetChanged();
                    ll_department.addView(getTextView(mData.get(groupPosition).getName()));
                    mData = mData.get(groupPosition).getList();
                    mAllDatas.add(mData);
                    // ExpandableListView tracks expanded groups by position, so every position of
                    // the new level is collapsed. Otherwise an expansion left over from the
                    // previous level would show on a different department.
                    for (int i = 0; i < mData.size(); i++) {
                        expandableListView.collapseGroup(i);
                    }

                    // The child list is non-empty here, so its first row exists, and that row's
                    // pid selects the people shown for the level just entered.
                    getPeople(mData.get(0).getPid());
                    return true;
                }else{
                    // A leaf department opens the searchable people list, filtered by its id.
                    // Returning false leaves the click to the list view's own handling.
                    String id1 = mData.get(groupPosition).getId();
                    startActivity(new Intent(SelectPeopleOragnTelList.this,SelectPeopleTelList.class)
                            .putExtra("pid",id1));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child rows are consumed and do nothing.
                return true;
            }
        });

        ll_department.setOnItemClickListener(new MyLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Label p returns to level p+1, so levels above p+1 and labels after p are
                // dropped. For example, with four levels and three labels, clicking label 0 trims
                // the stack to two levels, removes labels 1 and 2 and shows level 1. Clicking the
                // last label fails this test and changes nothing.
                if (position+2 < mAllDatas.size()) {
                    mAllDatas.subList(position+2, mAllDatas.size()).clear();
                    ll_department.removeViews(position+1, ll_department.getChildCount()-position-1);
                    adapter.setData(mAllDatas.get(position+1));
                    adapter.notifyDataSetChanged();
                    mData = mAllDatas.get(position+1);
                    for (int i = 0; i < mData.size(); i++) {
                        expandableListView.collapseGroup(i);
                    }

                    getPeople(mData.get(0).getPid());
                }
            }
        });
    }

    /**
     * Builds one breadcrumb label: the level's name with a drawable on its right.
     * setCompoundDrawables draws using the drawable's existing bounds, so the bounds are set to
     * its minimum size first.
     */
    private TextView getTextView(String text) {
        TextView mTextView = new TextView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextView.setPadding(20, 20, 20, 20);
        mTextView.setText(text);
        mTextView.setTextSize(15);
        mTextView.setTextColor(getResources().getColor(R.color.actionsheet_blue));

        Drawable drawable= getResources().getDrawable(R.mipmap.tiao);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTextView.setCompoundDrawables(null,null,drawable,null);

        mTextView.setLayoutParams(layoutParams);
        mTextView.setGravity(Gravity.CENTER);
        return mTextView;
    }

    /*获取部门信息*/
    public void loadData() {
        showProgressDialog(this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        // Requests the whole tree once, with no parameters. A failure only closes the progress
        // dialog and leaves the screen empty.
        Okhttp3.get("/api/org/findTree", map, new com.okhttplib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String ret = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(ret);
                    // Any code other than "200" leaves the screen untouched; a reply without a
                    // code field throws and is caught below.
                    if(object.getString("code").equals("200")){
                        Gson gson = new Gson();
                        MyEntity entity =  gson.fromJson(ret, MyEntity.class);/*使用GSON解析*/
                        mData = entity.getData();/*接收bean数据*/
                        mAllDatas.add(mData);
                        // organMultipleAdapter2 keeps this list reference. Later levels swap it via setData
                        // instead of creating a new adapter.
                        adapter = new organMultipleAdapter2(SelectPeopleOragnTelList.this,entity.getData());
                        expandableListView.setAdapter(adapter);
                        expandableListView.setGroupIndicator(null);

                        line01.setVisibility(View.VISIBLE);
                        // An empty top level makes get(0) throw, and the catch below swallows it,
                        // so no people request is made.
                        try {
                            if(mData.get(0).getList().size()!=0){
                                adapter.setData(mData.get(0).getList());
                                adapter.notifyDataSetChanged();
                                ll_department.addView(getTextView(mData.get(0).getName()));
                                mData = mData.get(0).getList();
                                mAllDatas.add(mData);
                                for (int i = 0; i < mData.size(); i++) {
                                    expandableListView.collapseGroup(i);
                                }
                            }else{
                                // A childless first node is not entered; its expand flag is
                                // flipped in place before the redraw.
                                mData.get(0).setIsExpand(!mData.get(0).isExpand());
                                adapter.notifyDataSetChanged();
                            }
                            // Uses the pid of the first row at whichever level is now shown.
                            getPeople(mData.get(0).getPid());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /*部门人员列表*/
    public void getPeople(String bId) {
        // Loads up to 100 rows for department bId in a single page. MainActivity.peopleOrPost
        // selects the endpoint: "0" asks for users and sends the id as bId, while any other value
        // asks for posts and sends it as brId.
        showProgressDialog(this);
        String url ="";
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("sqType", MainActivity.sqType);
        if(MainActivity.peopleOrPost.equals("0")){
            url ="/api/org/findUserByBrIdAndworkState";
            map.put("bId",bId);
        }else{
            url ="/api/org/findOrgBranchPostByCondition";
            map.put("brId",bId);
        }
        map.put("page","1");
        map.put("size","100");
        Okhttp3.postJSON(this,url,map, new com.okhttplib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String ret = info.getRetDetail();
                try {
                    // The list is made visible before parsing, and a parse failure below hides it
                    // again.
                    mRecyclerView.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("code").equals("200")) {
                        line02.setVisibility(View.VISIBLE);
                        listData = new JSONArray(object.getString("list"));
                        if (listData != null) {
                            // A new adapter for each load replaces the previous department's rows
                            // instead of merging with them.
                            mAdapter = new MyAdapter2(listData,SelectPeopleOragnTelList.this,SelectPeopleOragnTelList.this);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.refresh();
                        }
                    }
                } catch (JSONException e) {
                    mRecyclerView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void click(View v) {
        try {
            // The tag holds the row index as text. If the row lacks any of the five fields,
            // getString throws JSONException, which is caught, and the tap is ignored.
            JSONObject object = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            startActivity(new Intent(SelectPeopleOragnTelList.this, PersonalHome.class)
                    .putExtra("label",object.getString("label"))
                    .putExtra("post_name",object.getString("post_name"))
                    .putExtra("blabel",object.getString("blabel"))
                    .putExtra("img_url",object.getString("img_url"))
                    .putExtra("account",object.getString("account")));
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
