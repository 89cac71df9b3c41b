/*
 * Multi-select variant of the people picker: it shows a searchable, paged list of users for a
 * branch and flags the rows already chosen. Setup in onCreate follows the single picker, plus a
 * visible confirm button that closes the screen the same way back does. loadData always queries
 * the user endpoint with pages of 10. Before handing rows to the adapter, it sets "newState" to
 * "1" on each row whose "id" equals a barchIds value in the shared
 * SelectPeopleOragnMultiple.arrData list. Row clicks reach click, which does nothing.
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
import com.renbevel.erp.adapter.MyAdapterMultiple2;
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

public class SelectPeopleMultiple extends BaseActivity implements MyAdapterMultiple2.Callback {
    /**
     * listData is the full list shown; listData2 holds only the latest load-more page until its
     * rows are appended.
     */
    private JSONArray listData, listData2;
    private XRecyclerView mRecyclerView;
    private MyAdapterMultiple2 mAdapter;
    /**
     * The 1-based page number. It is reset for searches and refreshes, raised before a load more
     * and lowered if that request fails.
     */
    private int page = 1;
    ImageView back;
    TextView no, sure;
    EditText searchEdt;
    /**
     * Sent as branchId. It is read from the "pid" intent extra, and an empty value gives the
     * search box focus.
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
                SelectPeopleMultiple.this.finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        no = findViewById(R.id.no);
        sure = findViewById(R.id.sure);
        sure.setVisibility(View.VISIBLE);
        // Confirm closes the screen exactly as back does; this class writes no result before
        // finishing.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPeopleMultiple.this.finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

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
                // Asks for the next page; onFailure lowers page again, so a failed page is
                // requested once more on the next scroll.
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
                // Each edit starts a new search at page 1, and onSuccess drops replies for
                // keywords the box no longer holds.
                page = 1;
                loadData(s.toString(), 0);
            }
        });

        loadData("", 0);
    }

    /**
     * 获取数据
     *
     * @param str  搜索关键字
     * @param flag 0 新加载，1 刷新，2 加载更多
     */
    public void loadData(String str, final int flag) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("str", str);
        map.put("page", String.valueOf(page));
        // Ten rows per page.
        map.put("size", "10");
        map.put("branchId", pid);
        // Setting the shared flag to "0" here makes the branch below always pick findUserLike, and
        // the flag keeps that value for any screen that reads it later.
        MainActivity.peopleOrPost = "0";
        map.put("sqType", MainActivity.sqType);

        String url="/api/org/findUserLike";
        if(MainActivity.peopleOrPost.equals("0")){
            url = "/api/org/findUserLike";
        }else{
            url = "/api/org/findPostLike";
        }
        Okhttp3.postJSON(this, url, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // Drops a new-search reply whose keyword no longer matches the box, so a slow
                // older reply cannot replace the list.
                if (flag == 0 && !str.equals(searchEdt.getText().toString())) {
                    return;
                }
                String result = info.getRetDetail();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any code other than "200" leaves the list as it was and only completes the
                    // indicators.
                    if (jsonObject.getString("code").equals("200")) {
                        if (flag == 0) {
                            listData = new JSONArray(jsonObject.getString("list"));

                            if (listData != null) {

                                // Marks rows that are already chosen by comparing each row's "id"
                                // with the barchIds of every arrData entry. With entries "7" and
                                // "9", rows with id "7" or "9" get newState "1" and the rest keep
                                // what the server sent.
                                for (int i = 0; i < listData.length(); i++) {
                                    JSONObject jsonObject2 = listData.getJSONObject(i);
                                    for (int i2 = 0; i2 < SelectPeopleOragnMultiple.arrData.size(); i2++) {
                                        if (SelectPeopleOragnMultiple.arrData.get(i2).barchIds.equals(jsonObject2.getString("id"))) {
                                            jsonObject2.put("newState", "1");
                                            // Writing the same object back at index i keeps the
                                            // array order unchanged.
                                            listData.put(i, jsonObject2);
                                        }
                                    }
                                }
                                mAdapter = new MyAdapterMultiple2(listData, SelectPeopleMultiple.this, SelectPeopleMultiple.this);
                                mRecyclerView.setAdapter(mAdapter);

                                mRecyclerView.refresh();

                            }
                        } else if (flag == 1) {

                            listData = new JSONArray(jsonObject.getString("list"));

                            if (listData != null) {

                                // A refresh repeats the same marking before the adapter gets the
                                // new list.
                                for (int i = 0; i < listData.length(); i++) {
                                    JSONObject jsonObject2 = listData.getJSONObject(i);
                                    for (int i2 = 0; i2 < SelectPeopleOragnMultiple.arrData.size(); i2++) {
                                        if (SelectPeopleOragnMultiple.arrData.get(i2).barchIds.equals(jsonObject2.getString("id"))) {
                                            jsonObject2.put("newState", "1");
                                            listData.put(i, jsonObject2);
                                        }
                                    }
                                }
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {

                            listData2 = new JSONArray(jsonObject.getString("list"));

                            if (listData2 != null && listData2.length() > 0) {
                                try {
                                    for (int i = 0; i < listData2.length(); i++) {
                                        JSONObject jsonObject2 = listData2.getJSONObject(i);
                                        // Only the new page is marked here; rows already in
                                        // listData keep the flags set when they were first loaded.
                                        for (int i2 = 0; i2 < SelectPeopleOragnMultiple.arrData.size(); i2++) {
                                            if (SelectPeopleOragnMultiple.arrData.get(i2).barchIds.equals(jsonObject2.getString("id"))) {
                                                jsonObject2.put("newState", "1");
                                                listData2.put(i, jsonObject2);
                                            }
                                        }
                                    }

                                    // The marked rows are then appended, so 10 rows shown plus a
                                    // page of 10 gives 20.
                                    for (int i = 0; i < listData2.length(); i++) {
                                        listData.put(listData2.get(i));
                                    }

                                    mAdapter.more(listData);

                                    mRecyclerView.loadMoreComplete();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty page means no more results, so load more is switched
                                // off.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // A parsed response with code "200" shows the empty-state view only when
                        // the list is empty.
                        no.setVisibility(listData.length() == 0 ? View.VISIBLE : View.GONE);

                    } else if (flag == 1) {
                        mRecyclerView.refreshComplete();
                    } else if (flag == 2) {
                        mRecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {

                    // An unparseable reply or a missing "code" or "list" key switches load more
                    // off, and the empty view appears only for page 1.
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
                // The same toast appears for every failed flag; a failed new search keeps the old
                // list.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Row taps are ignored here, so this class handles nothing about a single tap.
     */
    @Override
    public void click(View v) {
    }
}
