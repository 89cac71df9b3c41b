/*
 * Lets the user browse an organization tree loaded from the server and pick people or posts for
 * the branch that is open. A breadcrumb row tracks the branch path. Drilling into a branch swaps
 * the expandable list's data and pushes the new level. Each change of branch sets bId and calls
 * getPeople, which fills the recycler list. Entries whose post id matches an item in the static
 * arrData selection are marked with newState "1". Save returns arrData as the "json" extra with
 * result code 1. The back button and the back key clear the selection. loadData must finish before
 * group clicks work, because it sets adapter and mData.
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
import com.renbevel.erp.adapter.MyAdapterMultiple3;
import com.renbevel.erp.adapter.organMultipleAdapter2;
import com.renbevel.erp.bean.MyEntity;
import com.renbevel.erp.bean.SelectDepBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.MyLinearLayout;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.SysApplicationSub;
import com.renbevel.erp.util.TakePop2;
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

/**
 * Implements the MyAdapterMultiple3 callback so each people or post adapter built in getPeople can
 * call back into this activity; click is left empty.
 */
public class SelectPeopleOragnMultiplePost extends BaseActivity  implements MyAdapterMultiple3.Callback  {
    ImageView back;
    private ExpandableListView expandableListView;
    private MyLinearLayout ll_department;
    private organMultipleAdapter2 adapter;
    /**
     * The level currently shown in the expandable list; it is replaced on each drill-down and on
     * each breadcrumb click.
     */
    private List<MyEntity.DataEntity> mData;
    /**
     * Stack of levels, with index 0 as the root list. After a drill-down, breadcrumb view p
     * corresponds to level p + 1, so this list always holds one more entry than ll_department has
     * children.
     */
    private List<List<MyEntity.DataEntity>> mAllDatas = new ArrayList<>();
    ImageView search;
    TextView editSelect;
    /**
     * Set only in loadData, from the first root entry, when that entry has children.
     */
    String ckid="";
    String ckname="";
    Button save_btn;
    private XRecyclerView mRecyclerView;
    private MyAdapterMultiple3 mAdapter;
    /**
     * Public static selection list, so its contents outlive this activity instance; getPeople
     * reads it to mark entries that are already chosen.
     */
    public static ArrayList<SelectDepBean> arrData=new ArrayList<>();
    WindowManager.LayoutParams params;
    View line01;
    View line02;
    /**
     * Branch id sent by getPeople, as "bId" for people or as "brId" for posts.
     */
    String bId="";
    JSONArray listData;
    CheckBox chkall;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectorganizationmultiple_post);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        SysApplicationSub.getInstance().addActivity(this);
        // Clears the selection at start so items from an earlier visit are not marked or returned.
        arrData.clear();
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the back button sets no result and discards the selection.
                arrData.clear();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        expandableListView = findViewById(R.id.expendable_list);
        ll_department = findViewById(R.id.ll_department);
        search = findViewById(R.id.search);
        // The search button is hidden, but its listener stays attached.
        search.setVisibility(View.GONE);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectPeopleOragnMultiplePost.this,SelectPeopleMultiplePost.class).putExtra("pid","") );
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        editSelect = findViewById(R.id.editSelect);
        editSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shopcard();
            }
        });
        save_btn=findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When SendSupportActivity.pageStatus is set, only one item may be returned;
                // otherwise any number, including none, goes back to the caller.
                if(SendSupportActivity.pageStatus && arrData.size()>1){
                    Toast.makeText(getApplicationContext(),"只能选择一个",Toast.LENGTH_SHORT).show();
                }else{
                    Intent i = new Intent();
                    i.putParcelableArrayListExtra("json", arrData);
                    setResult(1,i);
                    finish();
                    overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                }
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.setPullRefreshEnabled(false);//设置不可下拉刷新
        mRecyclerView.setLoadingMoreEnabled(false);//设置不可上拉加载更多

        line01=findViewById(R.id.line01);
        line02=findViewById(R.id.line02);
        // loadData is asynchronous, so the listeners registered by initEvent can fire before mData
        // and adapter are set.
        loadData();
        initEvent();
    }

    /**
     * Shows the TakePop2 popup at the bottom, anchored to the save button, and dims the window to
     * 70% alpha. On dismiss it restores full alpha and, once a people list has loaded, requests
     * the branch again so the newState marks are rebuilt from arrData.
     */
    private void shopcard() {
        TakePop2 pop= new TakePop2(this);
        pop.showAtLocation((View) findViewById(R.id.save_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = this.getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                if(mAdapter!=null){
                getPeople();}
            }
        });
    }


    private void initEvent() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group with children is drilled into and the click is consumed with true, so it
                // does not expand. A group without children sets bId to its own id and returns
                // false, leaving the default handling in place.
                if (mData.get(groupPosition).getList().size() != 0) {
                    //有次级目录
                    adapter.setData(mData.get(groupPosition).getList());
                    adapter.notifyDataSetChanged();
                    ll_department.addView(getTextView(mData.get(groupPosition).getName()));
                    mData = mData.get(groupPosition).getList();
                    mAllDatas.add(mData);
                    // Group positions are reused by the new level, so any group left expanded from
                    // the previous level is collapsed.
                    for (int j = 0; j < mData.size(); j++) {
                        expandableListView.collapseGroup(j);
                    }
                    bId=mData.get(0).getPid();
                    getPeople();
                     return true;
                } else {
                    // The group's id is used as the index into mData.
                    bId=mData.get((int) id).getId();
                    getPeople();
                    return false;
                }
            }
        });
        // 子项点击直接消费，不做处理
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });
        ll_department.setOnItemClickListener(new MyLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clickLL(position);
            }
        });
    }

    /**
     * Example: with 4 levels and 3 breadcrumb views, clicking view 0 trims the stack to 2 levels,
     * removes views 1 and 2, and shows level 1. Clicking the last view, at position 2, returns
     * early because 2 + 2 >= 4.
     */
    private void clickLL(int position) {
        if ((position + 2) >= mAllDatas.size()) {
            return;
        }
        while (mAllDatas.size() > position + 2) {
            mAllDatas.remove(mAllDatas.size() - 1);
        }
        // Keeps views 0 through position and removes the rest, so the breadcrumb again matches the
        // trimmed stack.
        ll_department.removeViews(position + 1, ll_department.getChildCount() - position - 1);
        adapter.setData(mAllDatas.get(position + 1));
        adapter.notifyDataSetChanged();//即时刷新
        mData = mAllDatas.get(position + 1);
        for (int j = 0; j < mData.size(); j++) {
            expandableListView.collapseGroup(j);
        }
        // The people list is keyed by the parent id of the first entry in the restored level.
        bId=mData.get(0).getPid();
        getPeople();
    }

    /**
     * Builds one breadcrumb entry: the level's name with an arrow drawable on its right.
     */
    private TextView getTextView(String text) {
        TextView textView = new TextView(this);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setPadding(10, 20, 20, 20);
        textView.setText(text);
        textView.setTextSize(15);
        textView.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        Drawable drawable = getResources().getDrawable(R.mipmap.tiao);
        // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to the
        // drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Fetches the whole branch tree with no parameters and pushes the root level. When the first
     * root entry has children, it descends one level automatically, the same way a group click
     * does, so the first screen already shows that entry's branches and their people or posts. On
     * the success path, the progress dialog shown here is closed by getPeople's callback.
     */
    public void loadData(){
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        Okhttp3.get("/api/org/findAllBranchById", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {

                String responstr= info.getRetDetail();
                try {
                    JSONObject jsonObject=new JSONObject(responstr);
                    // The code field is compared as the string "200". Any other code closes the
                    // progress dialog and shows the server's message.
                    if(jsonObject.getString("code").equals("200")){
                        line01.setVisibility(View.VISIBLE);
                        Gson gson=new Gson();
                        try{
                        MyEntity entity = gson.fromJson(responstr, MyEntity.class);
                        mData = entity.getData();
                        mAllDatas.add(mData);
                        adapter = new organMultipleAdapter2(SelectPeopleOragnMultiplePost.this, entity.getData());
                        expandableListView.setAdapter(adapter);
                        expandableListView.setGroupIndicator(null);
                            try {
                                if (mData.get(0).getList().size() != 0) {
                                    //有次级目录
                                    adapter.setData(mData.get(0).getList());
                                    adapter.notifyDataSetChanged();
                                    ll_department.addView(getTextView(mData.get(0).getName()));
                                    ckid=mData.get(0).getId();
                                    ckname=mData.get(0).getName();
                                    mData = mData.get(0).getList();
                                    mAllDatas.add(mData);
                                    for (int j = 0; j < mData.size(); j++) {
                                        expandableListView.collapseGroup(j);
                                    }
                                    bId=mData.get(0).getPid();
                                    getPeople();

                                } else {
                                    bId=mData.get(0).getId();
                                    getPeople();

                                }

                            }catch (Exception e){
                                ToastUtil.showToast(getApplicationContext(), jsonObject.getString("msg"));
                                hideProgressDialog();
                                e.printStackTrace();
                            }

                        }catch (Exception e){
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    } else {
                        hideProgressDialog();
                        ToastUtil.showToast(getApplicationContext(), jsonObject.optString("msg"));
                    }

                } catch (JSONException e) {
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
     * Requests people or posts for bId, depending on MainActivity.peopleOrPost. It asks for only
     * page 1 with size 100, so at most 100 entries are requested per branch. Each successful reply
     * builds a new adapter, replacing the previous list.
     */
    public void getPeople(){
        showProgressDialog(this);
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        String path;
        map.put("sqType", MainActivity.sqType);
        if(MainActivity.peopleOrPost.equals("0")){
            //申请人
            path = "/api/org/findUserByBrIdAndworkState";
            map.put("bId",bId);
        }else{
            //岗位
            path = "/api/org/findOrgBranchPostByCondition";
            map.put("brId",bId);
        }
        map.put("page", "1");
        map.put("size", "100");
        Okhttp3.postJSON(this, path, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String responSearch= info.getRetDetail();
                try {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    JSONObject jsonSearch=new JSONObject(responSearch);
                    // A non-200 code leaves the previous list and adapter in place; the dialog is
                    // already closed.
                    if(jsonSearch.getString("code").equals("200")){
                        line02.setVisibility(View.VISIBLE);
                        listData=new JSONArray(jsonSearch.getString("list"));
                        // Compares each entry against each selected item. Example: if arrData
                        // holds an item with postId "7" and an entry's post_id is "7", the entry
                        // gets newState "1". A missing post id field throws JSONException, which
                        // jumps to the catch below.
                        if(listData!=null){
                            for (int i = 0; i < listData.length(); i++) {
                                JSONObject json=listData.getJSONObject(i);
                                for(int j=0;j<arrData.size();j++){
                                    if(MainActivity.peopleOrPost.equals("0")){
                                        if(arrData.get(j).postId.equals(json.getString("post_id"))){
                                            json.put("newState","1");
                                            // Writes the marked object back at the same index.
                                            listData.put(i,json);
                                        }
                                    }else{
                                        //岗位的post Id字段和申请人的不一致
                                        if(arrData.get(j).postId.equals(json.getString("postId"))){
                                            json.put("newState","1");
                                            listData.put(i,json);
                                        }
                                    }

                                }
                            }
                            mAdapter=new MyAdapterMultiple3(listData,SelectPeopleOragnMultiplePost.this, SelectPeopleOragnMultiplePost.this);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.refresh();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed data hides the list entirely.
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
     * The adapter callback does nothing here.
     */
    @Override
    public void click(View v) {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the selection is then cleared, as
        // with the back button.
        super.onBackPressed();
        arrData.clear();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
}
