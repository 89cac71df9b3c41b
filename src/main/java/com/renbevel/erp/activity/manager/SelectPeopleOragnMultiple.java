/*
 * Lets the user pick organization units and people across levels of an org tree and hands the
 * picks back to the caller. loadData fetches the tree, opens the first company's children in the
 * left ExpandableListView and adds a breadcrumb label to ll_department. Each level opened is
 * pushed onto mAllDatas, and clickLL pops back to an earlier one. Every level change sets bId from
 * the first entry's pid and calls getPeople, which fills the right XRecyclerView. Picks gather in
 * the static arrData; saving returns it to the caller with result code 1, and backing out clears
 * it.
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
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.MyAdapterMultiple2;
import com.renbevel.erp.adapter.organMultipleAdapter;
import com.renbevel.erp.bean.MyEntity;
import com.renbevel.erp.bean.SelectDepBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.MyLinearLayout;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.SysApplicationSub;
import com.renbevel.erp.util.TakePop;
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
 * 组织架构子公司选择类
 */
public class SelectPeopleOragnMultiple extends BaseActivity implements MyAdapterMultiple2.Callback {
    ImageView back, search;
    Button save_btn;
    CheckBox chkall;
    TextView editSelect;
    View line01, line02;
    /**
     * Shared, static list of picked entries; it outlives any one instance, so onCreate, back and
     * the back button all clear it, and save sends it as the "json" parcelable extra.
     */
    public static ArrayList<SelectDepBean> arrData = new ArrayList<>();
    // 左侧菜单
    private ExpandableListView expandableListView;
    // 左侧菜单适配器
    private organMultipleAdapter adapter;
    // 右侧列表
    private com.jcodecraeer.xrecyclerview.XRecyclerView mRecyclerView;
    // 右侧适配器
    private MyAdapterMultiple2 mAdapter;
    // 数据源
    JSONArray listData;
    // 组数据
    private List<MyEntity.DataEntity> mData;
    // 导航loinearlayout
    private MyLinearLayout ll_department;

    /**
     * Window attributes reused by shopcard to dim the screen while its popup is open and to
     * restore it afterwards.
     */
    WindowManager.LayoutParams params;
    /**
     * Stack of visited levels: index 0 is the full top-level list and each later entry is the
     * child list of a node opened from the level before it. Breadcrumb label i in ll_department
     * matches entry i + 1.
     */
    private List<List<MyEntity.DataEntity>> mAllDatas = new ArrayList<>();
    /**
     * ckid and ckname hold the first top-level node picked on load, used by the select-all box;
     * bId is the pid sent to getPeople.
     */
    String ckid = "", ckname = "", bId = "";

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectorganizationmultiple);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        SysApplicationSub.getInstance().addActivity(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPeopleOragnMultiple.arrData.clear();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        expandableListView = findViewById(R.id.expendable_list);
        ll_department = findViewById(R.id.ll_department);
        chkall = findViewById(R.id.chkall);
        chkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box replaces the whole selection with one entry for the first
                // company, type and branchType both "0".
                if (isChecked) {
                    SelectDepBean db = new SelectDepBean();
                    db.barchIds = ckid;
                    db.branchType = "0";
                    db.type = "0";
                    db.name = ckname;
                    SelectPeopleOragnMultiple.arrData.clear();
                    SelectPeopleOragnMultiple.arrData.add(db);
                } else {
                    // Unchecking drops entries whose barchIds equals that company's id.
                    for (int i = 0; i < SelectPeopleOragnMultiple.arrData.size(); i++) {
                        if (SelectPeopleOragnMultiple.arrData.get(i).barchIds.equals(ckid)) {
                            SelectPeopleOragnMultiple.arrData.remove(i);
                        }
                    }
                }
                // clickLL(0) returns the left list to the first opened level, if the user has gone
                // deeper.
                clickLL(0);
            }
        });
        search = findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty pid opens the people screen without limiting it to one unit.
                startActivity(new Intent(SelectPeopleOragnMultiple.this, SelectPeopleMultiple.class).putExtra("pid", ""));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }

        });
        editSelect = findViewById(R.id.editSelect);
        editSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopcard();
            }

        });
        save_btn = findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Hands back the shared list; the result code 1 is what the caller sees as a
                // completed pick.
                i.putParcelableArrayListExtra("json", arrData);
                setResult(1, i);
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.setPullRefreshEnabled(false);//设置没有下拉刷新
        mRecyclerView.setLoadingMoreEnabled(false);//设置没有上拉加载更多功能

        line01 = findViewById(R.id.line01);
        line02 = findViewById(R.id.line02);
        // Clears picks left by an earlier visit, since the list is static.
        arrData.clear();

        //加载组织结构数据
        loadData();
        initEvent();
    }

    /**
     * Shows the TakePop popup at the bottom of the save button and dims the window to 0.7 alpha
     * until the popup is dismissed.
     */
    private void shopcard() {
        TakePop popwindow = new TakePop(this);
        popwindow.showAtLocation((View) findViewById(R.id.save_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        //添加pop窗口关闭事件
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        //设置组的点击事件
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group with children is opened in place. The adapter takes its child list, a
                // breadcrumb label with its name is added, and the list is pushed onto mAllDatas.
                // Returning true stops the default expand.
                if (mData.get(groupPosition).getList().size() != 0) {
                    adapter.setData(mData.get(groupPosition).getList());
                    adapter.notifyDataSetChanged();
                    TextView tv = getTextView(mData.get(groupPosition).getName());
                    ll_department.addView(tv);
                    mData = mData.get(groupPosition).getList();
                    mAllDatas.add(mData);
                    // Collapses groups by index so no row of the new level shows expanded state
                    // left from the last one.
                    for (int i = 0; i < mData.size(); i++) {
                        expandableListView.collapseGroup(i);
                    }
                    // bId comes from the first child's pid, so the right list shows people for the
                    // node just opened.
                    bId = mData.get(0).getPid();
                    getPeople();
                    return true;
                } else {
                    // A leaf group opens the people screen filtered to that node's id; returning
                    // false leaves default group handling in place.
                    String pid = mData.get(groupPosition).getId();
                    startActivity(new Intent(SelectPeopleOragnMultiple.this, SelectPeopleMultiple.class).putExtra("pid", pid));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
                return false;
            }
        });
        //设置子item的点击事件
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Consuming child clicks keeps them from doing anything here.
                return true;
            }
        });
        // 点击导航监听
        ll_department.setOnItemClickListener(new MyLinearLayout.OnItemClickListener() {

            @Override
            public void onItemClick(int i) {
                clickLL(i);
            }
        });
    }

    /**
     * Goes back to the level of breadcrumb i and drops all deeper levels. Example: with mAllDatas
     * = [top, A, B, C] and labels A, B, C, clicking B (i = 1) passes 3 < 4. It shows entry 2,
     * trims mAllDatas to three entries and removes labels from index 2, leaving A, B. Clicking the
     * last label C (i = 2) fails 4 < 4 and does nothing.
     */
    private void clickLL(int i) {
        if ((i + 2) < mAllDatas.size()) {
            adapter.setData(mAllDatas.get(i + 1));
            adapter.notifyDataSetChanged();
            mData = mAllDatas.get(i + 1);
            for (int j = 0; j < mData.size(); j++) {
                expandableListView.collapseGroup(j);
            }
            bId = mData.get(0).getPid();
            mAllDatas.subList(i + 2, mAllDatas.size()).clear();
            ll_department.removeViews(i + 1, ll_department.getChildCount() - i - 1);
            getPeople();
        }
    }

    /**
     * Builds one breadcrumb label: 15sp blue text, centered, with the R.mipmap.tiao drawable on
     * its right side.
     */
    private TextView getTextView(String s) {
        TextView tv = new TextView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setPadding(10, 20, 20, 20);
        tv.setText(s);
        tv.setTextSize(15);
        tv.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        Drawable drawable = getResources().getDrawable(R.mipmap.tiao);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable's own minimum
        // size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * 加载数据
     */
    public void loadData() {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Fetches the whole org tree in one GET with no parameters. A "code" other than "200"
        // leaves the screen empty except for the hidden dialog.
        Okhttp3.get("/api/org/findTree", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (code.equals("200")) {
                        line01.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        // Gson maps the full response into MyEntity; its data list becomes the
                        // first entry of mAllDatas.
                        MyEntity data = gson.fromJson(result, MyEntity.class);
                        mData = data.getData();
                        mAllDatas.add(mData);
                        adapter = new organMultipleAdapter(SelectPeopleOragnMultiple.this, data.getData());
                        expandableListView.setAdapter(adapter);
                        expandableListView.setGroupIndicator(null);
                        try {
                            // If the first top-level node has children, that level opens at once
                            // and the node becomes the select-all target. Otherwise the node is
                            // only toggled as expanded and stays the current level.
                            if (mData.get(0).getList().size() != 0) {
                                adapter.setData(mData.get(0).getList());
                                adapter.notifyDataSetChanged();
                                TextView tv = getTextView(mData.get(0).getName());
                                ll_department.addView(tv);
                                ckid = mData.get(0).getId();
                                ckname = mData.get(0).getName();
                                mData = mData.get(0).getList();
                                mAllDatas.add(mData);
                                for (int i = 0; i < mData.size(); i++) {
                                    expandableListView.collapseGroup(i);
                                }
                            } else {
                                mData.get(0).setIsExpand(!mData.get(0).isExpand());
                                adapter.notifyDataSetChanged();
                            }
                            // In the first branch mData is now the child list, so this is the
                            // first child's pid; in the other it is the top node's own pid.
                            bId = mData.get(0).getPid();
                            // The progress dialog opened above is hidden when this callback
                            // starts; this request shows and hides its own.
                            getPeople();
                        } catch (Exception e) {
                            // An empty data list throws at get(0) and lands here, so getPeople is
                            // not called.
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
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
     * 获取人员列表
     */
    public void getPeople() {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        //注意：每次加载刚进入时默认都是按人员加载，加载是传递值为brId 人员传递值为 bId
        //如果需要重新定义首次进入显示人员或按岗位模式时，需调整以下值，如要岗位为首次显示，值为 "1"
        MainActivity.peopleOrPost = "0";
        params.put("sqType", MainActivity.sqType);
        String url = "";
        if (MainActivity.peopleOrPost.equals("0")) {
            params.put("bId", bId);
            url = "/api/org/findUserByBrIdAndworkState";
        } else {
            params.put("brId", bId);
            url = "/api/org/findOrgBranchPostByCondition";
        }
        // Only the first page of 100 records is requested, so a unit with more shows the first
        // 100.
        params.put("page", "1");
        params.put("size", "100");
        Okhttp3.postJSON(SelectPeopleOragnMultiple.this, url, params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (code.equals("200")) {
                        line02.setVisibility(View.VISIBLE);
                        // "list" is read as a string and parsed again as an array. A missing or
                        // non-array value throws JSONException and hides the list.
                        listData = new JSONArray(object.getString("list"));
                        if (listData != null) {
                            // A new adapter is built on each load and gets this activity as its
                            // click callback.
                            mAdapter = new MyAdapterMultiple2(listData, SelectPeopleOragnMultiple.this, SelectPeopleOragnMultiple.this);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.refresh();
                        }
                    }
                } catch (JSONException e) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out discards the picks so the caller gets nothing from this visit.
        SelectPeopleOragnMultiple.arrData.clear();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    @Override
    public void click(View v) {

    }
}
