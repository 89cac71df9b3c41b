/*
 * Shows a searchable, paged list of people for multiple selection, fetched ten at a time and
 * marked against the selections held in SelectPeopleOragnMultiple.arrData. Typing, the search key
 * and the first start call loadData with flag 0. Pull-to-refresh uses flag 1 and scrolling to the
 * end uses flag 2. The flag decides whether a response builds a new adapter, replaces its data or
 * appends a page. The page field is shared by all three paths and must be set before loadData
 * runs, since the request reads it.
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

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.MyAdapterMultiple3;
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

public class SelectPeopleMultiplePost extends BaseActivity implements MyAdapterMultiple3.Callback {

    /**
     * Page number sent with the next request. It is reset to 1 for new searches and refreshes,
     * raised by one for each load-more, and lowered again if that load-more fails.
     */
    private int page = 1;
    /**
     * Branch id read from the launching intent and sent as branchId with every request.
     */
    String pid = "";
    /**
     * listData holds every row shown so far, while listData2 holds only the latest page until it
     * is appended to listData.
     */
    private JSONArray listData,listData2;

    private MyAdapterMultiple3 mAdapter;

    private XRecyclerView mRecyclerView;
    ImageView back;
    TextView no,sure;
    EditText searchEdt;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectpeople);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        SysApplicationSub.getInstance().addActivity(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        no = findViewById(R.id.no);
        sure = findViewById(R.id.sure);
        sure.setVisibility(View.VISIBLE);
        // Confirming only closes the screen with the same animation as back; nothing is returned
        // through a result here.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // onRefresh reloads page 1 for the current search text. onLoadMore raises page before
        // requesting, so after pages 1 and 2 are shown the next request asks for page 3.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(searchEdt.getText().toString(),1);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData(searchEdt.getText().toString(), 2);
            }
        });
        searchEdt = findViewById(R.id.searchEdt);
        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    loadData(searchEdt.getText().toString(), 0);
                }
                return false;
            }
        });
        // Only an empty pid makes the search box take focus as soon as the screen opens.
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
                // Every edit starts over at page 1 and sends a new flag-0 request, which rebuilds
                // the adapter.
                page = 1;
                loadData(s.toString(),0);
            }
        });
        // Initial load with empty text. The box is still empty when the reply arrives, so the
        // stale-reply check in onSuccess lets it through.
        loadData("",0);
    }

    // flag: 0 = new search, 1 = pull-to-refresh, 2 = load next page
    public void loadData(String str,int flag){
        // Request body: search text, page as a string, a fixed page size of 10, the branch id and
        // MainActivity.sqType.
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("str",str);
        params.put("page", page+"");
        params.put("size", "10");
        params.put("branchId", pid);
        // With the shared MainActivity.peopleOrPost set to "0" just before the call, the ternary
        // below always picks /api/org/findUserLike.
        MainActivity.peopleOrPost = "0";
        params.put("sqType", MainActivity.sqType);
        Okhttp3.postJSON(this, MainActivity.peopleOrPost.equals("0") ? "/api/org/findUserLike" : "/api/org/findPostLike", params, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failed refresh only stops its spinner. A failed load-more also steps page
                // back, so the next scroll asks for the same page again; for example, a failed
                // page 3 returns page to 2. A flag-0 failure only shows the toast.
                if (flag == 1) {
                    mRecyclerView.refreshComplete();
                } else if (flag == 2) {
                    page--;
                    mRecyclerView.loadMoreComplete();
                }
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(HttpInfo info) {
                // Drops a search reply whose text no longer matches the box, so an older, slower
                // reply cannot overwrite results for newer typing. Refresh and load-more replies
                // are not checked this way.
                if (flag == 0 && !str.equals(searchEdt.getText().toString())) {
                    return;
                }
                String s = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The code field is compared as the string "200", not as a number.
                    if(jsonObject.getString("code").equals("200")){
                        if(flag == 0){
                            listData = new JSONArray(jsonObject.getString("list"));
                            if (listData != null) {
                                // mark entries that are already selected
                                for (int i = 0; i<listData.length(); i++){
                                    JSONObject jsonObject1 = listData.getJSONObject(i);
                                    // Each row's id is compared with every barchIds in arrData, so
                                    // the work grows as rows times selections. A match sets
                                    // newState to "1" on the row before it reaches the adapter.
                                    for (int j = 0; j < SelectPeopleOragnMultiple.arrData.size(); j++){
                                        if(SelectPeopleOragnMultiple.arrData.get(j).barchIds.equals(jsonObject1.getString("id"))){
                                            jsonObject1.put("newState","1");
                                            listData.put(i,jsonObject1);
                                        }
                                    }
                                }
                                // Each new search gets a fresh adapter. The refresh() call starts
                                // XRecyclerView's pull-to-refresh, whose listener above then sends
                                // a flag-1 request for page 1.
                                mAdapter = new MyAdapterMultiple3(listData, SelectPeopleMultiplePost.this,SelectPeopleMultiplePost.this);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.refresh();
                            }
                        }else if(flag == 1){
                            listData = new JSONArray(jsonObject.getString("list"));
                            if (listData != null) {
                                for (int i = 0; i<listData.length(); i++){
                                    JSONObject jsonObject1 = listData.getJSONObject(i);
                                    for (int j = 0; j < SelectPeopleOragnMultiple.arrData.size(); j++){
                                        if(SelectPeopleOragnMultiple.arrData.get(j).barchIds.equals(jsonObject1.getString("id"))){
                                            jsonObject1.put("newState","1");
                                            listData.put(i,jsonObject1);
                                        }
                                    }
                                }
                                // more receives the whole list, not only new rows; the load-more
                                // path below does the same.
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {
                            listData2 = new JSONArray(jsonObject.getString("list"));
                            if (listData2.length() > 0) {
                                try {
                                    for (int i = 0; i<listData2.length(); i++){
                                        JSONObject jsonObject1 = listData2.getJSONObject(i);
                                        for (int j = 0; j < SelectPeopleOragnMultiple.arrData.size(); j++){
                                            if(SelectPeopleOragnMultiple.arrData.get(j).barchIds.equals(jsonObject1.getString("id"))){
                                                jsonObject1.put("newState","1");
                                                listData2.put(i,jsonObject1);
                                            }
                                        }
                                    }
                                    // Appends the new page onto listData so it keeps all rows in
                                    // order. For example, 10 rows plus a page of 4 gives 14 rows
                                    // passed to more.
                                    for (int i=0;i<listData2.length();i++){
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // An empty page turns off load-more. Page is left at its raised
                                // value.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // A successful 200 response shows the empty hint only when the list is empty.
                        no.setVisibility(listData.length() == 0 ? View.VISIBLE : View.GONE);
                    } else if (flag == 1) {
                        mRecyclerView.refreshComplete();
                    } else if (flag == 2) {
                        mRecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {
                    // Unparseable JSON or a missing code or list field lands here. Load-more is
                    // turned off, and the empty hint appears only when the failed request was for
                    // the first page.
                    mRecyclerView.setNoMore(true);
                    if(page == 1){
                        no.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void click(View v) {

    }
}
