/*
 * Lists people who match a search text, ten per page, with the department id from the "pid" extra
 * sent as branchId. Every request goes through loadData, whose flag tells the reply how to apply.
 * Flag 0 replaces the adapter on the first load, an IME search or any edit; flag 1 is a pull-down
 * refresh; flag 2 appends the next page. The page field is shared between these paths: load-more
 * advances it, and a failed load-more rolls it back. Tapping a row opens PersonalHome with that
 * person's fields.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPeopleTelList extends BaseActivity implements MyAdapter2.Callback {
    ImageView back;
    TextView title;
    String pid="";
    EditText searchEdt;
    private XRecyclerView mRecyclerView;
    private MyAdapter2 mAdapter;
    /**
     * 1-based page number sent with every request. Pull-to-refresh, IME search and typing reset it.
     */
    private int page = 1;
    /**
     * listData holds every row shown so far and backs click; listData2 holds only the latest
     * load-more page until it is appended.
     */
    private JSONArray listData,listData2;
    TextView no;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectpeople);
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

        no= findViewById(R.id.no);
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);//布局为竖着的
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);//下拉头部
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);//上拉底部
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);//静态图片
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(searchEdt.getText().toString(),1);
            }
            @Override
            public void onLoadMore() {
                // The page is advanced before the request so the request carries the next page
                // number; a failure rolls it back.
                page++;
                loadData(searchEdt.getText().toString(),2);
            }
        });

        searchEdt=findViewById(R.id.searchEdt);
        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    page = 1;
                    loadData(searchEdt.getText().toString(),0);
                }
                // Returning false leaves the default IME handling in place after the search
                // starts.
                return false;
            }
        });

        // An empty pid, as sent by the org screen's search button, is still sent as branchId, and
        // it puts focus in the search box.
        pid = getIntent().getStringExtra("pid");
        if(pid.equals("")){
            searchEdt.setFocusable(true);
            searchEdt.setFocusableInTouchMode(true);
            searchEdt.requestFocus();
        }

        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Sends one request per edit, from page 1. A reply replaces the adapter only if
                // its text still matches the search box.
                page = 1;
                loadData(editable.toString(),0);
            }
        });
        // Initial load with empty text; its flag 0 reply is applied only while the box is still
        // empty.
        loadData("",0);
    }

    /**
     * str is the search text, and flag is 0 to replace, 1 to refresh or 2 to load more. The page
     * field is read while the request is built, so callers set page before calling.
     */
    public void loadData(String str,int flag) {
        String url="";
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("str", str);
        map.put("page", String.valueOf(page));
        map.put("size", "10");
        map.put("branchId",pid);
        // The shared static flag is written before it is read, so this method always takes the
        // user endpoint. The write is also seen by other readers of MainActivity.peopleOrPost,
        // such as getPeople on the org screen.
        MainActivity.peopleOrPost="0";
        map.put("sqType", MainActivity.sqType);
        if(MainActivity.peopleOrPost.equals("0")){
            url="/api/org/findUserLike";
        }else{
            url="/api/org/findPostLike";
        }

        Okhttp3.postJSON(this,url,map, new com.okhttplib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Rolling back keeps the page in step with what is shown: if loading page 3 fails,
                // page returns to 2 and the next load-more asks for page 3 again.
                if(flag==2){
                    page--;
                    mRecyclerView.loadMoreComplete();
                }else if(flag==1){
                    mRecyclerView.refreshComplete();
                }
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(HttpInfo info) {
                // A reply to a text search is dropped when its text no longer matches the box, so
                // a slow reply for "ab" cannot overwrite the results for "abc".
                if (flag == 0 && !str.equals(searchEdt.getText().toString())) {
                    return;
                }
                String ret = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("code").equals("200")) {
                        if(flag==0){
                            listData = new JSONArray(object.getString("list"));
                            if (listData != null) {
                                mAdapter = new MyAdapter2(listData,SelectPeopleTelList.this,SelectPeopleTelList.this);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.refresh();
                            }
                        }else if(flag==1){
                            // A pull refresh replaces listData with page 1 and hands it to the
                            // existing adapter.
                            listData = new JSONArray(object.getString("list"));
                            if (listData != null) {
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        }else if(flag==2){
                            // New rows are appended to listData itself, so click can resolve
                            // indices across pages. With ten per page, tag 15 after page 2 points
                            // to the sixth row of page 2.
                            listData2 = new JSONArray(object.getString("list"));
                            if (listData2.length() > 0) {
                                try {
                                    for(int i=0;i<listData2.length();i++){
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // An empty page ends load-more.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // A successful reply shows the empty-state text only when the list is empty.
                        no.setVisibility(listData.length() == 0 ? View.VISIBLE : View.GONE);
                    }else if(flag==1){
                        // A non-200 reply only stops the refresh or load-more indicator and leaves
                        // the rows as they were; a flag 0 request changes nothing.
                        mRecyclerView.refreshComplete();
                    }else if(flag==2){
                        mRecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {
                    // A malformed reply, or one without a list, stops further load-more. The
                    // empty-state text appears only when this happens on the first page.
                    mRecyclerView.setNoMore(true);
                    if(page==1){
                        no.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void click(View v) {
        try {
            // The tag is an index into listData, which after load-more covers every page shown.
            JSONObject object = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            startActivity(new Intent(SelectPeopleTelList.this, PersonalHome.class)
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
