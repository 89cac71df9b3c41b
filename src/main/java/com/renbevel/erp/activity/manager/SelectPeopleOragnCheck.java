/*
 * Lets the user pick a branch from the account branch tree that loadData fetches, drilling down
 * one level at a time in an ExpandableListView and returning the chosen leaf branch to the caller.
 * mData holds the list on screen, and mAllDatas is a stack of every level opened, root first.
 * ll_department holds one breadcrumb label per level drilled into, so the crumb at index p matches
 * stack entry p+1. Group clicks push a level, or finish with result code 2 on a leaf, and
 * breadcrumb clicks pop back. click() handles a separate adapter callback that writes a selection
 * into static fields of other screens.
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
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyAdapter2.Callback so that click(View) receives taps from rows built by that
 * adapter.
 */
public class SelectPeopleOragnCheck extends BaseActivity implements
        MyAdapter2.Callback {

    ImageView back;
    ImageView search;
    private XRecyclerView mRecyclerView;
    /**
     * Rows read by click(); the tapped view's tag is used as an index into this array.
     */
    JSONArray listData;
    private ExpandableListView expandableListView;

    private organMultipleAdapter2 adapter;
    private MyLinearLayout ll_department;
    /**
     * Level currently shown; it is replaced on every drill-down or breadcrumb jump, and group
     * positions index into it.
     */
    private List<MyEntity.DataEntity> mData;
    View line01, line02;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectorganization);
        // Let the layout draw under the status bar.
        StatusBarUtil.setImmersiveStatusBar(this, true); // 设置沉浸式状态栏
        // Registers this screen with SysApplicationSub, whose exit() is called in click().
        SysApplicationSub.getInstance().addActivity(SelectPeopleOragnCheck.this);
        back = this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectPeopleOragnCheck.this.finish();
                SelectPeopleOragnCheck.this.overridePendingTransition(
                        R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        expandableListView = findViewById(R.id.expendable_list);
        ll_department = findViewById(R.id.ll_department);
        search = this.findViewById(R.id.search);
        // The search button is hidden, but its listener stays wired and would open SelectPeople
        // with an empty pid.
        search.setVisibility(View.GONE);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectPeopleOragnCheck.this,
                        SelectPeople.class).putExtra("pid", ""));
                SelectPeopleOragnCheck.this.overridePendingTransition(
                        R.anim.slide_right, R.anim.slide_left);
            }
        });
        // Pull-to-refresh and load-more are both turned off, so this list only scrolls.
        mRecyclerView = this.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        line01 = findViewById(R.id.line01);
        line02 = findViewById(R.id.line02);
        // Listeners are attached after the request starts, but they only read mData and adapter on
        // a click, and no groups exist until the response arrives.
        loadData();
        initEvent();
    }

    /**
     * Stack of levels: index 0 is the root list and each deeper entry is the child list of a group
     * picked on the level below.
     */
    private List<List<MyEntity.DataEntity>> mAllDatas = new ArrayList<>();

    private void initEvent() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group with children is a folder: show its children in the same list instead of
                // expanding it in place.
                if (mData.get(groupPosition).getList().size() != 0) {
                    adapter.setData(mData.get(groupPosition).getList());
                    adapter.notifyDataSetChanged();
                    // The crumb label must be read from the old mData, before the next line
                    // replaces it with the child list.
                    ll_department.addView(getTextView(mData.get(groupPosition).getName()));
                    mData = mData.get(groupPosition).getList();
                    mAllDatas.add(mData);
                    // 设置全部折叠
                    for (int i = 0; i < mData.size(); i++)
                        expandableListView.collapseGroup(i);
                    // Consumes the click so the list does not expand the group itself. The
                    // collapse loop above clears expanded flags, which the list keeps by group
                    // position, so they do not carry over from the level just left.
                    return true;
                } else {
                    // A group without children is a leaf branch and is the selection.
                    String costOutBranchId = mData.get(groupPosition).getId();
                    String costOutBranchName = mData.get(groupPosition).getName();
                    Intent intent = new Intent();
                    intent.putExtra("costOutBranchId", costOutBranchId);
                    intent.putExtra("costOutBranchName", costOutBranchName);
                    // The caller receives result code 2 with costOutBranchId and costOutBranchName
                    // in the extras.
                    setResult(2, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                }
                // Reached only on the leaf path, after finish() has been called.
                return false;

            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Child rows are consumed without action; selection only happens through group
                // clicks.
                return true;
            }
        });

        ll_department.setOnItemClickListener(new MyLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Crumb p shows level p+1, and the jump happens only if a deeper level is open.
                // Example: with 4 levels (0..3) and crumbs 0..2, tapping crumb 1 gives 4 > 3, so
                // level 2 is shown, the stack is cut to size 3 and crumbs are removed until 2
                // remain. Tapping the last crumb does nothing.
                if (mAllDatas.size() > position + 2) {
                    adapter.setData(mAllDatas.get(position + 1));
                    adapter.notifyDataSetChanged();
                    mData = mAllDatas.get(position + 1);
                    // Clearing the subList view drops the deeper levels from mAllDatas itself.
                    mAllDatas.subList(position + 2, mAllDatas.size()).clear();
                    while (ll_department.getChildCount() > position + 1)
                        ll_department.removeViewAt(ll_department.getChildCount() - 1);
                    // 设置全部折叠
                    for (int i = 0; i < mData.size(); i++)
                        expandableListView.collapseGroup(i);
                }
            }
        });
    }

    /**
     * Builds one breadcrumb label with a trailing separator icon, sized to wrap its content.
     */
    private TextView getTextView(String orgname) {
        TextView tv_orgName = new TextView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_orgName.setPadding(20, 20, 20, 20);
        tv_orgName.setText(orgname);
        tv_orgName.setTextSize(15.0f);
        tv_orgName.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        Drawable drawable = getResources().getDrawable(R.mipmap.tiao);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // the icon's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_orgName.setCompoundDrawables(null, null, drawable, null);
        tv_orgName.setLayoutParams(lp);
        tv_orgName.setGravity(Gravity.CENTER);
        return tv_orgName;
    }

    public void loadData() {
        showProgressDialog(SelectPeopleOragnCheck.this);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // Fetches the whole branch tree in one GET, with no query parameters.
        Okhttp3.get("/api/org/findAccountBranchTree", params, new Callback() {

            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String records = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(records);
                    String code = object.getString("code");
                    // Any code other than "200" leaves the list empty, with only the progress
                    // dialog dismissed.
                    if (code.equals("200")) {
                        line01.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        MyEntity myEntity = gson.fromJson(records, MyEntity.class);
                        mData = myEntity.getData();
                        // The root list becomes stack entry 0, so breadcrumb positions line up
                        // with stack indices.
                        mAllDatas.add(mData);
                        adapter = new organMultipleAdapter2(SelectPeopleOragnCheck.this, myEntity.getData());
                        expandableListView.setAdapter(adapter);
                        expandableListView.setGroupIndicator(null);
                        try{
                            // If the first root branch has children, the screen opens one level
                            // down inside it and adds its crumb, leaving the stack at size 2.
                            if (mData.get(0).getList().size() != 0) {
                                adapter.setData(mData.get(0).getList());
                                adapter.notifyDataSetChanged();
                                ll_department.addView(getTextView(mData.get(0).getName()));
                                mData = mData.get(0).getList();
                                mAllDatas.add(mData);
                                // 设置全部折叠
                                for (int i = 0; i < mData.size(); i++)
                                    expandableListView.collapseGroup(i);
                            } else {
                                // Otherwise the first root's expand flag is toggled for the
                                // adapter to render.
                                mData.get(0).setIsExpand(!mData.get(0).isExpand());
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e){
                            // An empty root list makes get(0) throw; that is caught here, and the
                            // root level stays displayed without a crumb.
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failed request only closes the dialog; no retry and no message are shown.
                hideProgressDialog();
            }
        });
    }

    @Override
    public void click(View v) {

        try {
            // The row index comes from the tag of the clicked view, parsed from its string form.
            JSONObject json = (JSONObject) listData
                    .get(Integer.valueOf(v.getTag().toString()));

            // peopleOrPost "0" selects a person and copies the label, post and user id. Any other
            // value selects a post and copies the post id and label, plus branch data for some
            // screens.
            if (MainActivity.peopleOrPost.equals("0")) {
                // MainActivity.pageName decides which screen's static fields get filled; a page
                // name with no matching branch writes nothing.
                if (MainActivity.pageName.equals("AdjustingActivity")) {
                    AdjustingActivity.post_id = json
                            .getString("post_id");
                    AdjustingActivity.name.setText(json.getString("label"));
                    AdjustingActivity.user_id = json.getString("id");
                } else if (MainActivity.pageName.equals("ParttimeActivity")) {
                    ParttimeActivity.userId.setText(json.getString("label"));
                    ParttimeActivity.conPostId = json.getString("add_post_id");
                    ParttimeActivity.user_id = json.getString("id");
                }

            } else {
                if (MainActivity.pageName.equals("AdjustingActivity")) {
                    AdjustingActivity.post_id = json.getString("postId");
                    AdjustingActivity.afterposition.setText(json
                            .getString("label"));
                    AdjustingActivity.branchId = json.getString("branchId");
                } else if (MainActivity.pageName.equals("EntryActivity")) {
                    EntryActivity.post_id = json.getString("postId");
                    EntryActivity.postName.setText(json.getString("label"));
                    EntryActivity.branchId = json.getString("branchId");
                    EntryActivity.branchName = json.getString("branchName");
                } else if (MainActivity.pageName.equals("ParttimeActivity")) {
                    ParttimeActivity.conPostId = json.getString("postId");
                    ParttimeActivity.conPost.setText(json.getString("label"));
                }

            }
            // Called after the fields are set, whichever branch ran, and runs even if no page name
            // matched.
            SysApplicationSub.getInstance().exit();
            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);

        } catch (JSONException e) {
            // A missing key or bad index aborts before exit(), so this screen stays open.
            e.printStackTrace();
        }

    }

}
