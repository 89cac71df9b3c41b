/*
 * Lets the user walk down an organization tree and pick a person or a post from the current level.
 * onCreate runs loadData, which fetches the whole tree, shows its top level in the expandable list
 * and, if the first root has children, steps straight into them. getPeople then fills the recycler
 * view with people or posts for that level. Each step down pushes the new level onto mAllDatas and
 * adds a breadcrumb to ll_department, and a breadcrumb tap cuts both back. click writes the chosen
 * row into static fields of the page named by MainActivity.pageName, then closes activities
 * through SysApplicationSub.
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
 * Implements MyAdapter2.Callback so that row taps in the recycler view arrive at click.
 */
public class SelectPeopleOragn extends BaseActivity implements MyAdapter2.Callback {
    ImageView back;
    View line01, line02;
    ImageView search;
    /**
     * 二级可扩展列表布局
     */
    private ExpandableListView expandableListView;
    /**
     * Created once in loadData; after that, each change of level swaps its data through setData
     * instead of building a new adapter.
     */
    private organMultipleAdapter2 adapter;

    /**
     * Level currently shown. It stays null until loadData succeeds, and the listeners set in
     * initEvent read it.
     */
    private List<MyEntity.DataEntity> mData; //数据集
    /**
     * Stack of levels with the root list at index 0. After loadData and any later steps,
     * breadcrumb k in ll_department names the node whose children are at index k+1, so there is
     * one fewer breadcrumb than levels.
     */
    private List<List<MyEntity.DataEntity>> mAllDatas = new ArrayList<>();
    private MyLinearLayout ll_department;

    private XRecyclerView mRecyclerView;
    private MyAdapter2 mAdapter;
    /**
     * Raw rows from the last successful getPeople; click indexes into it by row position, so it
     * must stay in step with mAdapter.
     */
    JSONArray listData;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectorganization);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        //添加到Activity容器中
        SysApplicationSub.getInstance().addActivity(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the exit uses these slide animations instead of the
                // default.
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        expandableListView = findViewById(R.id.expendable_list);
        ll_department = findViewById(R.id.ll_department);
        search = findViewById(R.id.search);

        // 查询
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty pid opens the person search without an organization filter on this
                // side.
                startActivity(new Intent(SelectPeopleOragn.this, SelectPeople.class).putExtra("pid", ""));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });

        mRecyclerView = findViewById(R.id.recyclerview);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Refresh and load-more are off because getPeople fetches a single page of up to 100 rows.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);


        line01 = findViewById(R.id.line01);
        line02 = findViewById(R.id.line02);

        // loadData returns before the response arrives, so the listeners attached next can fire
        // while mData and adapter are still null.
        loadData();
        initEvent();
    }

    private void initEvent() {
        //展开、关闭一级分类监听
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group with children is a step down; a group without children opens the person
                // search for that node.
                if (mData.get(groupPosition).getList().size() != 0) {
                    //更新二级子组件
                    adapter.setData(mData.get(groupPosition).getList());
                    adapter.notifyDataSetChanged();
                    // The breadcrumb takes the clicked node's name, so it must be read before
                    // mData is replaced on the next line.
                    ll_department.addView(getTextView(mData.get(groupPosition).getName()));
                    mData = mData.get(groupPosition).getList();
                    mAllDatas.add(mData);
                    //收起之前展开的组件
                    for (int i = 0; i < mData.size(); i++) {
                        expandableListView.collapseGroup(i);
                    }
                    // The new level is non-empty here, given the size check above, so get(0) has
                    // an entry.
                    getPeople(mData.get(0).getPid());
                    // Returning true consumes the click so the list does not also toggle the
                    // group.
                    return true;
                } else {
                    String orgId = mData.get(groupPosition).getId();
                    Intent intent = new Intent(SelectPeopleOragn.this,SelectPeople.class)
                            .putExtra("pid",orgId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
                // Returning false leaves the default expand or collapse of a leaf group to
                // ExpandableListView.
                return false;
            }
        });


        //二级监听
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child rows are consumed and ignored.
                return true;
            }
        });


        ll_department.setOnItemClickListener(new MyLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Example: with 4 levels and 3 breadcrumbs, tapping i = 0 gives n = 4 - 2 = 2,
                // removes the last two breadcrumbs and shows level 1. Tapping the last breadcrumb
                // (i = 2) does nothing, since 2 + 2 is not below 4.
                if (i + 2 < mAllDatas.size()) {
                    int n = mAllDatas.size() - (i + 2);
                    // Counts back from the end, so only the trailing breadcrumbs are removed.
                    ll_department.removeViews(ll_department.getChildCount() - n, n);
                    // Clearing a subList view truncates mAllDatas itself.
                    mAllDatas.subList(i + 2, mAllDatas.size()).clear();
                    adapter.setData(mAllDatas.get(i + 1));
                    adapter.notifyDataSetChanged();
                    mData = mAllDatas.get(i + 1);
                    for (int j = 0; j < mData.size(); j++) {
                        expandableListView.collapseGroup(j);
                    }
                    // Reloads people or posts for the level now on screen, as a step down does.
                    getPeople(mData.get(0).getPid());
                }
            }
        });
    }


    /**
     * Builds one breadcrumb label with an icon after the text. Padding is in raw pixels, and the
     * text size of 15 is in sp.
     */
    private TextView getTextView(String s) {
        TextView mTextView = new TextView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextView.setPadding(20, 20, 20, 20);
        mTextView.setText(s);
        mTextView.setTextSize(15);
        mTextView.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        Drawable nav_up=getResources().getDrawable(R.mipmap.tiao);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        mTextView.setCompoundDrawables(null, null, nav_up, null);
        mTextView.setLayoutParams(params);
        mTextView.setGravity(Gravity.CENTER);
        return mTextView;
    }


    public void loadData() {

        showProgressDialog(this);

        ArrayMap<String, Object> params = new ArrayMap<>();
        // Fetches the whole tree in one request; no parameters are sent.
        Okhttp3.get("/api/org/findTree", params, new Callback() {

            @Override
            public void onSuccess(final HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "200" is handled. Any other code just leaves the progress dialog
                    // hidden and the list empty.
                    if (jsonObject.getString("code").equals("200")) {
                        line01.setVisibility(View.VISIBLE);
                        MyEntity mMyEntity = new Gson().fromJson(result, MyEntity.class);
                        // The top-level list becomes level 0 of the stack.
                        mData = mMyEntity.getData();
                        mAllDatas.add(mData);
                        adapter = new organMultipleAdapter2(SelectPeopleOragn.this, mMyEntity.getData());
                        expandableListView.setAdapter(adapter);
                        expandableListView.setGroupIndicator(null);

                        // Catches any failure in the steps below, such as an empty or missing data
                        // list at get(0), and shows the server's msg text as a toast.
                        try {
                            // Same step down as a group click, applied to the first root so the
                            // screen opens one level deep.
                            if (mData.get(0).getList().size() != 0) {
                                adapter.setData(mData.get(0).getList());
                                adapter.notifyDataSetChanged();
                                ll_department.addView(getTextView(mData.get(0).getName()));
                                mData = mData.get(0).getList();
                                mAllDatas.add(mData);
                                //收起之前展开的组件
                                for (int i = 0; i < mData.size(); i++) {
                                    expandableListView.collapseGroup(i);
                                }
                            } else {
                                // With no children, the first entry only has its isExpand flag
                                // flipped.
                                mData.get(0).setIsExpand(!mData.get(0).isExpand());
                                adapter.notifyDataSetChanged();
                            }
                            // After a step down this is the first child's pid; otherwise it is the
                            // first root's pid.
                            getPeople(mData.get(0).getPid());
                        } catch (Exception e) {
                            ToastUtil.showToast(getApplicationContext(), jsonObject.getString("msg"));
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


    public void getPeople(String id) {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The request type and the people-or-post mode both come from static fields on
        // MainActivity.
        params.put("sqType", MainActivity.sqType);
        String url;
        // Mode "0" asks for people under the id sent as bId. Any other value asks for posts,
        // sending the id as brId.
        if (MainActivity.peopleOrPost.equals("0")) {
            url = "/api/org/findUserByBrIdAndworkState";
            params.put("bId", id);
        } else {
            url = "/api/org/findOrgBranchPostByCondition";
            params.put("brId", id);
        }

        // Fixed to the first page of 100, so rows beyond that are never requested.
        params.put("page", "1");
        params.put("size", "100");
        Okhttp3.postJSON(this, url, params, new Callback() {
            @Override
            public void onSuccess(final HttpInfo info) throws IOException {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    // Shown before parsing and hidden again only if the body is not valid JSON. On
                    // a non-200 code the previous rows and listData stay in place.
                    mRecyclerView.setVisibility(View.VISIBLE);
                    JSONObject json = new JSONObject(result);
                    if (json.getString("code").equals("200")) {
                        line02.setVisibility(View.VISIBLE);
                        listData = new JSONArray(json.getString("list"));
                        if (listData != null) {
                            // A new adapter is built for each response, and the activity is passed
                            // both as context and as the row callback.
                            mAdapter = new MyAdapter2(listData, SelectPeopleOragn.this,SelectPeopleOragn.this);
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
    public void click(View v)
    {
        JSONObject object = null;
        try {
            // Each row view's tag holds its position in listData as text, which is parsed back
            // into an index.
            object = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            // Person mode copies "id", "label" and, for some pages, "post_id" or "post_name" into
            // the caller's static fields and views. A pageName that matches no branch writes
            // nothing, and the screen still closes.
            if (MainActivity.peopleOrPost.equals("0")) {
                if (MainActivity.pageName.equals("AdjustingActivity")) {
                    AdjustingActivity.post_id = object.getString("post_id");

                    AdjustingActivity.name.setText(object.getString("label"));
                    AdjustingActivity.user_id = object.getString("id");

                } else if (MainActivity.pageName.equals("ParttimeActivity")) {
                    ParttimeActivity.userId.setText(object.getString("label"));
                    ParttimeActivity.postId = object.getString("post_id");
                    ParttimeActivity.user_id = object.getString("id");
                } else if (MainActivity.pageName.equals("RewardActivity")) {
                    RewardActivity.transactionalPerson.setText(object.getString("label"));
                    RewardActivity.user_id = object.getString("id");
                } else if (MainActivity.pageName.equals("SubsidyActivity")) {
                    SubsidyActivity.transactionalPerson.setText(object.getString("label"));
                    SubsidyActivity.user_id = object.getString("id");
                } else if (MainActivity.pageName.equals("DeductionActivity")) {  //减扣奖惩
                    DeductionActivity.transactionalPerson.setText(object.getString("label"));
                    DeductionActivity.user_id = object.getString("id");
                } else if (MainActivity.pageName.equals("FormalActivity")) {
                    FormalActivity.user_id = object.getString("id");
                } else if (MainActivity.pageName.equals("ChangeActivity")) {
                    ChangeActivity.user_id = object.getString("id");
                } else if (MainActivity.pageName.equals("SocialActivity")) {
                    SocialActivity.user_id = object.getString("id");
                } else if (MainActivity.pageName.equals("LeaveUesrActivity")) {
                    LeaveActivity.userId.setText(object.getString("label"));
                    LeaveActivity.post_id = object.getString("post_id");
                    LeaveActivity.user_id = object.getString("id");

                } else if (MainActivity.pageName.equals("ChuanxiuActivity")) {
                    ChuanxiuActivity.userId.setText(object.getString("label"));
                    ChuanxiuActivity.post_id = object.getString("post_id");
                    ChuanxiuActivity.user_id = object.getString("id");

                } else if (MainActivity.pageName.equals("CancelLeaveActivity")) {
                    CancelLeaveActivity.userId.setText(object.getString("label"));
                    CancelLeaveActivity.user_id = object.getString("id");

                } else if (MainActivity.pageName.equals("QuitActivity")) {
                    QuitActivity.user_id = object.getString("id");
                } else if (MainActivity.pageName.equals("Cancel_ParttimeActivity")) {
                    Cancel_ParttimeActivity.userId.setText(object.getString("label"));
                    Cancel_ParttimeActivity.user_id = object.getString("id");
                 } else if (MainActivity.pageName.equals("IntermodulationActivityA")) {

                    IntermodulationActivity.name.setText(object.getString("label"));

                    IntermodulationActivity.useraid = object.getString("id");
                    IntermodulationActivity.useraname = object.getString("label");
                    IntermodulationActivity.userapostid = object.getString("post_id");
                    IntermodulationActivity.userapostname = object.getString("post_name");

                } else if (MainActivity.pageName.equals("IntermodulationActivityB")) {
                    IntermodulationActivity.afterposition.setText(object.getString("label"));
                    IntermodulationActivity.userbid = object.getString("id");
                    IntermodulationActivity.userbname = object.getString("label");
                    IntermodulationActivity.userbpostid = object.getString("post_id");
                    IntermodulationActivity.userbpostname = object.getString("post_name");
                } else if (MainActivity.pageName.equals("TemporarySendActivity")) {
                    TemporarySendActivity.transactionalPerson.setText(object.getString("label"));
                    TemporarySendActivity.user_id = object.getString("id");

                } else if (MainActivity.pageName.equals("TemRecoveryActivity")) {
                    TemRecoveryActivity.transactionalPerson.setText(object.getString("label"));
                    TemRecoveryActivity.user_id = object.getString("id");
                 }

            } else {
                // Post mode reads "postId", "label", "branchId" and "branchName" instead of the
                // person keys.
                if (MainActivity.pageName.equals("AdjustingActivity")) {
                    AdjustingActivity.newPostId = object.getString("postId");
                    AdjustingActivity.afterposition.setText(object.getString("label"));
                    AdjustingActivity.branchId = object.getString("branchId");

                } else if (MainActivity.pageName.equals("EntryActivity")) {
                    EntryActivity.post_id = object.getString("postId");
                    EntryActivity.postName.setText(object.getString("label"));
                    EntryActivity.branchId = object.getString("branchId");
                    EntryActivity.branchName = object.getString("branchName");

                }  else if (MainActivity.pageName.equals("ParttimeActivity")) {
                    ParttimeActivity.conPost.setText(object.getString("label"));
                    ParttimeActivity.conPostId = object.getString("postId");
                }
            }
            // Runs only if every getString above succeeded. A missing key jumps to the catch with
            // some fields already written, and the screen stays open.
            SysApplicationSub.getInstance().exit();
            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
