/*
 * Shows a searchable, paged list of people or posts from the server and passes the tapped row back
 * to the screen that opened it. onCreate wires the back button, the XRecyclerView's
 * pull-to-refresh and load-more, and the search box, then makes the first request. Each of these
 * paths ends in loadData with a flag for new load (0), refresh (1) or load more (2). loadData
 * posts the keyword, page, size, branch id and MainActivity.sqType to a person or post endpoint
 * chosen by MainActivity.peopleOrPost. Its callback then updates the list and the empty-state
 * view. click reads the chosen JSON row and writes its fields into static fields and views of the
 * screen named by MainActivity.pageName.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.MyAdapter2;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.SysApplicationSub;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPeople extends BaseActivity implements MyAdapter2.Callback {

    /**
     * listData holds every row now shown and is what click indexes into; listData2 only holds the
     * latest load-more page before it is appended.
     */
    private JSONArray listData, listData2;

    private XRecyclerView mRecyclerView;
    private MyAdapter2 mAdapter;
    /**
     * The 1-based page sent with each request. It is reset to 1 for new searches and refreshes,
     * raised before a load-more request and lowered again if that request fails.
     */
    private int page = 1;

    ImageView back;
    TextView no;
    EditText searchEdt;

    /**
     * Sent as branchId. It is taken from the "pid" intent extra in onCreate, and an empty value
     * gives the search box focus.
     */
    String pid = "";


    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectpeople);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        SysApplicationSub.getInstance().addActivity(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPeople.this.finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        no = findViewById(R.id.no);

        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                page = 1;
                loadData(searchEdt.getText().toString(), 1);
            }

            @Override
            public void onLoadMore() {
                // Raised before the call so loadData sends the next page. onFailure undoes this: a
                // failed request for page 3 returns page to 2, so the next scroll asks for page 3
                // again.
                page++;
                loadData(searchEdt.getText().toString(), 2);
            }
        });

        searchEdt = findViewById(R.id.searchEdt);

        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the
                // default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    loadData(searchEdt.getText().toString(), 0);
                }
                return false;
            }
        });

        pid = getIntent().getStringExtra("pid");

        if (pid.equals("")) {
            searchEdt.setFocusable(true);
            searchEdt.setFocusableInTouchMode(true);
            searchEdt.requestFocus();
        }

        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a fresh search from page 1 with flag 0, so several requests
                // can be in flight at once; onSuccess drops any reply whose keyword no longer
                // matches the box.
                page = 1;
                loadData(s.toString(), 0);
            }
        });

        // The first load uses an empty keyword, so its reply passes the keyword check in onSuccess
        // only if the box is still empty when the reply arrives.
        loadData("", 0);
    }

    /**
     * 获取数据
     *
     * @param str  搜索关键字
     * @param flag 0 新加载，1 刷新，2 加载更多
     */
    public void loadData(String str, final int flag) {
        // The request body holds the keyword, the current page, a page size of 25, and the branch
        // and sqType filters.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("str", str);
        map.put("page", String.valueOf(page));
        map.put("size", "25");
        map.put("branchId", pid);
        map.put("sqType", MainActivity.sqType);
        String url="/api/org/findUserLike";
        // A peopleOrPost of "0" searches users and any other value searches posts; click reads
        // different keys for each kind of row.
        if(MainActivity.peopleOrPost.equals("0")){
            url = "/api/org/findUserLike";
        }else{
            url = "/api/org/findPostLike";
        }
        Okhttp3.postJSON(this, url, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // Drops a new-search reply whose keyword differs from what the box holds now, so
                // an older, slower reply cannot replace the list for the current text. Refresh and
                // load-more replies are not checked.
                if (flag == 0 && !str.equals(searchEdt.getText().toString())) {
                    return;
                }
                String result = info.getRetDetail();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        if (flag == 0) {
                            // A new search replaces listData and builds a new adapter over it, so
                            // the row indexes used by click start again from 0.
                            listData = new JSONArray(jsonObject.getString("list"));

                            if (listData != null) {

                                mAdapter = new MyAdapter2(listData, SelectPeople.this, SelectPeople.this);
                                mRecyclerView.setAdapter(mAdapter);

                                mRecyclerView.refresh();
                            }
                        } else if (flag == 1) {

                            listData = new JSONArray(jsonObject.getString("list"));

                            if (listData != null) {

                                // A refresh also replaces listData, and the adapter is handed the
                                // new array rather than a merged one.
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {

                            listData2 = new JSONArray(jsonObject.getString("list"));

                            if (listData2.length() > 0) {
                                try {
                                    for (int i = 0; i < listData2.length(); i++) {
                                        // Load more appends the new page's rows to listData in
                                        // order, so 25 rows plus a page of 10 gives 35; the
                                        // adapter then gets the whole array.
                                        listData.put(listData2.get(i));
                                    }

                                    mAdapter.more(listData);

                                    mRecyclerView.loadMoreComplete();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty page marks the end of the results, so further load-more
                                // is switched off.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // A parsed response with code "200" shows the empty-state view only when
                        // the list is empty.
                        no.setVisibility(listData.length() == 0 ? View.VISIBLE : View.GONE);

                    } else if (flag == 1) {
                        // Any code other than "200" leaves the list untouched and only stops the
                        // pull or load-more indicator, so a flag 0 reply of this kind changes
                        // nothing on screen.
                        mRecyclerView.refreshComplete();
                    } else if (flag == 2) {
                        mRecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {

                    // Malformed JSON or a missing "code" or "list" key lands here: load-more is
                    // switched off, and the empty view is shown only if the failing request was
                    // for page 1.
                    mRecyclerView.setNoMore(true);
                    if (page == 1) {
                        no.setVisibility(View.VISIBLE);
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (flag == 1) {
                    mRecyclerView.refreshComplete();
                } else if (flag == 2) {
                    page--;
                    mRecyclerView.loadMoreComplete();
                }
                // Every failure shows the same short toast whatever the flag; a failed new search
                // leaves the current list in place.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void click(View v) {
        try {
            // The tapped view's tag holds the row index as text, which is parsed and used to pick
            // the JSON object from listData.
            JSONObject jsonObject = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            // People rows carry "id", "label" and, for some targets, "post_id" and "post_name".
            // The target screen is chosen by the name string in MainActivity.pageName; it receives
            // the label in a view and the ids in static fields.
            if (MainActivity.peopleOrPost.equals("0")) {
                if (MainActivity.pageName.equals("AdjustingActivity")) {
                    AdjustingActivity.post_id = jsonObject.getString("post_id");
                    AdjustingActivity.name.setText(jsonObject.getString("label"));
                    AdjustingActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("ParttimeActivity")) {
                    ParttimeActivity.userId.setText(jsonObject.getString("label"));
                    ParttimeActivity.postId = jsonObject.getString("post_id");
                    ParttimeActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("RewardActivity")) {
                    RewardActivity.transactionalPerson.setText(jsonObject.getString("label"));
                    RewardActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("SubsidyActivity")) {
                    SubsidyActivity.transactionalPerson.setText(jsonObject.getString("label"));
                    SubsidyActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("DeductionActivity")) {
                    DeductionActivity.transactionalPerson.setText(jsonObject.getString("label"));
                    DeductionActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("FormalActivity")) {
                    FormalActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("ChangeActivity")) {
                    ChangeActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("SocialActivity")) {
                    SocialActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("LeaveUesrActivity")) {
                    LeaveActivity.userId.setText(jsonObject.getString("label"));
                    LeaveActivity.post_id = jsonObject.getString("post_id");
                    LeaveActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("CancelLeaveActivity")) {
                    CancelLeaveActivity.userId.setText(jsonObject.getString("label"));
                    CancelLeaveActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("QuitActivity")) {
                    QuitActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("Cancel_ParttimeActivity")) {
                    Cancel_ParttimeActivity.userId.setText(jsonObject.getString("label"));
                    Cancel_ParttimeActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("ChuanxiuActivity")) {
                    ChuanxiuActivity.userId.setText(jsonObject.getString("label"));
                    ChuanxiuActivity.post_id = jsonObject.getString("post_id");
                    ChuanxiuActivity.user_id = jsonObject.getString("id");
                } else if (MainActivity.pageName.equals("IntermodulationActivityA")) {
                    IntermodulationActivity.name.setText(jsonObject.getString("label"));
                    IntermodulationActivity.useraid = jsonObject.getString("id") ;
                    IntermodulationActivity.useraname = jsonObject.getString("label");
                    IntermodulationActivity.userapostid = jsonObject.getString("post_id") ;
                    IntermodulationActivity.userapostname  = jsonObject.getString("post_name");
                } else if (MainActivity.pageName.equals("IntermodulationActivityB")) {
                    IntermodulationActivity.afterposition.setText(jsonObject.getString("label"));
                    IntermodulationActivity.userbid = jsonObject.getString("id") ;
                    IntermodulationActivity.userbname = jsonObject.getString("label");
                    IntermodulationActivity.userbpostid = jsonObject.getString("post_id") ;
                    IntermodulationActivity.userbpostname = jsonObject.getString("post_name");
                }else if (MainActivity.pageName.equals("TemporarySendActivity")) {
                    TemporarySendActivity.transactionalPerson.setText(jsonObject.getString("label"));
                    TemporarySendActivity.user_id = jsonObject.getString("id");
                }else if (MainActivity.pageName.equals("TemRecoveryActivity")) {
                    TemRecoveryActivity.transactionalPerson.setText(jsonObject.getString("label"));
                    TemRecoveryActivity.user_id = jsonObject.getString("id");
                }
            } else {
                // Post rows use "postId", "label", "branchId" and "branchName" in place of the
                // people keys.
                if (MainActivity.pageName.equals("AdjustingActivity")) {
                    AdjustingActivity.newPostId = jsonObject.getString("postId");
                    AdjustingActivity.afterposition.setText(jsonObject.getString("label"));
                    AdjustingActivity.branchId = jsonObject.getString("branchId");
                } else if (MainActivity.pageName.equals("EntryActivity")) {
                    EntryActivity.post_id = jsonObject.getString("postId");
                    EntryActivity.postName.setText(jsonObject.getString("label"));
                    EntryActivity.branchId = jsonObject.getString("branchId");
                    EntryActivity.branchName = jsonObject.getString("branchName");
                } else if (MainActivity.pageName.equals("ParttimeActivity")) {
                    ParttimeActivity.conPostId = jsonObject.getString("postId");
                    ParttimeActivity.conPost.setText(jsonObject.getString("label"));
                }
            }

            // Runs for any pageName, matched or not, once the fields are written, and calls exit
            // on the same registry this activity joined in onCreate. A missing key throws before
            // this point, so the screen stays open and nothing after the failing field is written.
            SysApplicationSub.getInstance().exit();
            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
