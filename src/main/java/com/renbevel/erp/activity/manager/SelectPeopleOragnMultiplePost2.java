/*
 * Lets the user browse an organization tree level by level and pick people or posts from the
 * chosen department. loadData fetches the whole tree once and opens the first root node if it has
 * children. Each drill-down through a group click pushes the child list onto mAllDatas and adds a
 * breadcrumb label to ll_department, and a breadcrumb click pops back to that level. Every level
 * change sets bId and calls getPeople, which fetches up to 100 rows and marks those whose post id
 * is already in the static arrData list. Save returns arrData to the caller with result code 1,
 * while back clears it.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.MyAdapterMultiple4;
import com.renbevel.erp.adapter.organMultipleAdapter2;
import com.renbevel.erp.bean.MyEntity;
import com.renbevel.erp.bean.SelectDepBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.MyLinearLayout;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.SysApplicationSub;
import com.renbevel.erp.util.TakePop3;
import com.renbevel.erp.util.ToastUtil;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPeopleOragnMultiplePost2 extends BaseActivity implements  MyAdapterMultiple4.Callback {
    private ExpandableListView expandableListView;
    private organMultipleAdapter2 adapter;
    private MyLinearLayout ll_department;
    /**
     * Groups of the level currently shown; replaced by a child list on each drill-down and by a
     * stored level on a breadcrumb click.
     */
    private List<MyEntity.DataEntity> mData;
    /**
     * Stack of levels, root first. Breadcrumb view k in ll_department matches entry k+1, so the
     * two are trimmed together.
     */
    private List<List<MyEntity.DataEntity>> mAllDatas = new ArrayList<>();
    ImageView back,search;
    Button save_btn;
    /**
     * Public and static, so it outlives this screen and other classes can reach it; onCreate and
     * back clear it, while save returns it and leaves it filled.
     */
    public static ArrayList<SelectDepBean> arrData = new ArrayList<>();
    /**
     * bId is the department id that getPeople sends; ckid and ckname are set only when the first
     * root node is opened on load.
     */
    String ckid="",ckname="",bId = "";
    WindowManager.LayoutParams params;
    TextView editSelect;
    CheckBox chkall;
    private MyAdapterMultiple4 mAdapter;
    /**
     * Last people list fetched, with "newState" set to "1" on rows whose post id is already in
     * arrData.
     */
    JSONArray listData;
    private XRecyclerView mRecyclerView;
    View line01,line02;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectorganizationmultiple_post);
        StatusBarUtil.setImmersiveStatusBar(this, true);//全透明状态栏
        SysApplicationSub.getInstance().addActivity(this);
        // Cleared on entry because the static list may still hold a selection from an earlier
        // visit.
        arrData.clear();
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arrData.clear();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        expandableListView = findViewById(R.id.expendable_list);
        ll_department = findViewById(R.id.ll_department);
        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);//先隐藏搜索
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectPeopleOragnMultiplePost2.this, SelectPeopleMultiplePost.class).putExtra("pid",""));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        editSelect = findViewById(R.id.editSelect);
        editSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shopcard();//查看已选的人
            }
        });
        save_btn = findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When SendSupportActivity.pageStatus is set, zero or one entry passes; two or
                // more only shows a toast and keeps the screen open.
                if (SendSupportActivity.pageStatus){
                    if (arrData.size()>1){
                        Toast.makeText(getApplicationContext(),"只能选择一个",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i = new Intent();
                        // The caller receives the selection under the key "json" with result code
                        // 1; arrData is not cleared here.
                        i.putParcelableArrayListExtra("json", arrData);
                        setResult(1, i);
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    }
                }else {
                    Intent i = new Intent();
                    i.putParcelableArrayListExtra("json", arrData);
                    setResult(1, i);
                    finish();
                    overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                }
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        //下拉刷新样式
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        //上拉加载更多样式
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Both pull gestures are off, so only getPeople replaces the list.
        mRecyclerView.setPullRefreshEnabled(false);//下拉
        mRecyclerView.setLoadingMoreEnabled(false);//上拉加载
        line01 = findViewById(R.id.line01);
        line02 = findViewById(R.id.line02);
        // loadData only starts the request; the tree and the first people list appear in its
        // callback.
        loadData();
        initEvent();
    }
    private void shopcard() {
        TakePop3 pop = new TakePop3(SelectPeopleOragnMultiplePost2.this);
        // The popup is anchored at the bottom of the save button's window, and the window is
        // dimmed to 0.7 opacity while it is open.
        pop.showAtLocation((View) findViewById(R.id.save_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                //关闭弹窗的时候，在刷新一次列表
                if (mAdapter != null){
                    getPeople();
                }
            }
        });
    }

    /**
     * 点击事件
     */
    private void initEvent(){
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // A group with children is drilled into rather than expanded: its children become
                // the shown level, its name becomes a new breadcrumb, and returning true stops the
                // default expand.
                if (mData.get(groupPosition).getList().size()!=0){
                    adapter.setData(mData.get(groupPosition).getList());
                    adapter.notifyDataSetChanged();
                    ll_department.addView(getTextView(mData.get(groupPosition).getName()));
                    mData=mData.get(groupPosition).getList();
                    mAllDatas.add(mData);
                    // The same ExpandableListView is reused for every level, so group positions
                    // left expanded at the previous level are collapsed.
                    for (int k = 0; k < mData.size(); k++) {
                        expandableListView.collapseGroup(k);
                    }
                    //其他情况支持勾选
                    bId = mData.get(0).getPid();
                    getPeople();
                    return true;
                }else {
                    // A leaf group loads its own people, looked up by the id argument rather than
                    // groupPosition; returning false lets the list handle the click as usual.
                    bId = mData.get((int) id).getId();
                    getPeople();
                }
                return false;
            }
        });
        //取消一级的分组展开
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // Child clicks are consumed and do nothing.
                return true;
            }
        });
        ll_department.setOnItemClickListener(new MyLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                clickLL(index);
            }
        });
    }

    /**
     * 切换部门
     */
    private void clickLL(int index){
        // Breadcrumb index k shows mAllDatas entry k+1. Example: with 4 levels and 3 breadcrumbs,
        // clicking index 0 shows entry 1, trims mAllDatas to 2 entries and removes 3-0-1=2
        // breadcrumbs, leaving one. Clicking the last breadcrumb makes index+2 equal the size, so
        // nothing happens.
        if (index+2<mAllDatas.size()) {
            adapter.setData(mAllDatas.get(index+1));
            adapter.notifyDataSetChanged();
            mData = mAllDatas.get(index+1);
            for (int i = 0; i < mData.size(); i++) {
                expandableListView.collapseGroup(i);
            }
            // Levels are pushed only after a non-empty check, so get(0) has an element here.
            bId = mData.get(0).getPid();
            mAllDatas.subList(index+2, mAllDatas.size()).clear();
            ll_department.removeViews(index+1, ll_department.getChildCount()-index-1);
            getPeople();
        }
    }

    /**
     * 添加部门标题
     */
    private TextView getTextView(String name){
        TextView tv = new TextView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setPadding(10,20,20,20);
        tv.setText(name);
        tv.setTextSize(15);
        tv.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        Drawable drawable= getResources().getDrawable(R.mipmap.tiao);
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are set to the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null,null,drawable,null);
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * 加载全部部门
     */
    public void loadData(){
        showProgressDialog(this);
        // Fetches the whole tree in one GET with no parameters.
        Okhttp3.get("/api/org/findTree", new ArrayMap<>(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String json = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The code field is compared as a string. For any other value the progress
                    // dialog is hidden.
                    if (jsonObject.getString("code").equals("200")) {
                        // line01 is shown only once the tree has loaded.
                        line01.setVisibility(View.VISIBLE);
                        Gson gs = new Gson();
                        try {
                            MyEntity mItemBean = gs.fromJson(json,MyEntity.class);
                            mData = mItemBean.getData();
                            // The root list is always the first entry of mAllDatas.
                            mAllDatas.add(mData);
                            adapter = new organMultipleAdapter2(SelectPeopleOragnMultiplePost2.this, mItemBean.getData());
                            expandableListView.setAdapter(adapter);
                            expandableListView.setGroupIndicator(null);
                            try {
                            //默认选择第一个节点的人
                            if (mData.get(0).getList().size()!=0) {
                                adapter.setData(mData.get(0).getList());
                                adapter.notifyDataSetChanged();
                                ll_department.addView(getTextView(mData.get(0).getName()));
                                ckid = mData.get(0).getId();
                                ckname = mData.get(0).getName();
                                mData = mData.get(0).getList();
                                mAllDatas.add(mData);
                                for (int k = 0; k < mData.size(); k++) {
                                    expandableListView.collapseGroup(k);
                                }
                                bId = mData.get(0).getPid();
                                getPeople();
                            }else {
                                bId = mData.get(0).getId();
                                getPeople();
                            }
                            }catch (Exception e){
                                // If "msg" is missing, getString throws inside this catch, and the
                                // enclosing catch hides the dialog instead.
                                ToastUtil.showToast(getApplicationContext(),jsonObject.getString("msg"));
                                hideProgressDialog();
                                e.printStackTrace();
                            }
                        }catch (Exception e){
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    }else {
                        hideProgressDialog();
                    }
                }catch (JSONException e){
                    hideProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
            }
        });
    }

    /**
     * 根据部门加载人
     */
    public void getPeople(){
        showProgressDialog(this);
        ArrayMap<String,Object> params2 = new ArrayMap<>();
        // sqType comes from MainActivity and is sent to both endpoints.
        params2.put("sqType",MainActivity.sqType);
        String postUrl = "";
        //按任职是否选择人员
        if (MainActivity.peopleOrPost.equals("0")) {//人员
            // Staff mode sends the department as "bId"; post mode sends it as "brId" to a
            // different endpoint.
            params2.put("bId", bId);
            postUrl="/api/org/findUserByBrIdAndworkState";
        }else {
            params2.put("brId", bId);
            postUrl="/api/org/findOrgBranchPostByCondition";
        }
        // Only the first page of up to 100 rows is requested; rows beyond that are not fetched.
        params2.put("page","1");
        params2.put("size","100");
        Okhttp3.postJSON(SelectPeopleOragnMultiplePost2.this,postUrl, params2, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // The dialog is hidden before parsing, so every success path closes it.
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("code").equals("200")){
                        line02.setVisibility(View.VISIBLE);
                        // "list" is read as a string and parsed again into an array.
                        listData = new JSONArray(jsonObject.getString("list"));
                        if (listData!=null){
                            for (int i=0;i<listData.length();i++){
                                JSONObject row = listData.getJSONObject(i);
                                //循环 SelectDepBean 来评判单选按钮的状态
                                for (int j = 0; j < arrData.size(); j++) {
                                    if (MainActivity.peopleOrPost.equals("0")) {//人员
                                        // The two endpoints name the row's post id differently,
                                        // "post_id" or "postId". A row without that field throws
                                        // JSONException, which hides the whole list.
                                        if (arrData.get(j).postId.equals(row.getString("post_id"))) {//如果相等视为已选择，改变单选按钮的状态
                                            row.put("newState", "1");
                                            listData.put(i,row);
                                        }
                                    }else {//任职
                                        if (arrData.get(j).postId.equals(row.getString("postId"))) {//如果相等视为已选择，改变单选按钮的状态
                                            row.put("newState", "1");
                                            listData.put(i,row);
                                        }
                                    }
                                }
                            }
                            // A fresh adapter replaces the previous one on every load.
                            mAdapter = new MyAdapterMultiple4(listData,SelectPeopleOragnMultiplePost2.this,SelectPeopleOragnMultiplePost2.this);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.refresh();
                        }
                    }
                } catch (JSONException e) {
                    // Any parse error, including a missing "code" or "list", hides the list.
                    mRecyclerView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
            }
        });
    }

    /**
     * 其他控件点击事件
     */
    @Override
    public void click(View v) {

    }

    @Override
    public void onBackPressed() {
        // Back discards the selection by clearing arrData, unlike save.
        super.onBackPressed();
        arrData.clear();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
}
