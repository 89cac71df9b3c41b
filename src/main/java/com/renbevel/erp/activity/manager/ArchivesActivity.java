/*
 * Shows a searchable, paged list of people fetched from the /api/org/findUserLike endpoint, and
 * opens a PersonalHome screen for a tapped row. Typing in the search box, pulling to refresh and
 * scrolling to the end all lead to loadData. loadData shares the search text, the page counter and
 * the listData array with the rest of the class. The flag passed to loadData decides how a
 * response is merged: rebuild the adapter, replace the list, or append a page. Row taps read back
 * from listData by the index held in the tapped view's tag.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.ArchivesAdapter;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesActivity extends BaseActivity implements ArchivesAdapter.Callback {

    ImageView back;
    TextView no;
    EditText name;
    String id;
    String strTime = "";
    /**
     * listData is the whole list the adapter shows and the one click indexes into; listData2 only
     * holds the latest page from a load-more until it is appended to listData.
     */
    private JSONArray listData, listData2;
    /**
     * One-based page number sent with each request; it is reset to 1 on search or refresh, raised
     * before a load-more and lowered again if that load-more fails.
     */
    private int page = 1;
    private ArchivesAdapter mAdapter;
    private XRecyclerView mRecyclerView;
    /**
     * Starts empty, so the first load sends an empty str value.
     */
    String search = "";

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        no = findViewById(R.id.no);
        name = findViewById(R.id.name);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each text change restarts from page 1 with flag 0, so the adapter is rebuilt for
                // the new filter instead of being appended to.
                search = editable.toString();
                page = 1;
                loadData(0);
            }
        });

        mRecyclerView = findViewById(R.id.recyclerview);
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 and uses flag 1, which hands the new list to the
                // existing adapter.
                page = 1;
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; loadData steps it back on a failed or
                // non-200 response, so the same page is asked for again on the next scroll.
                page++;
                loadData(2);
            }
        });
        loadData(0);
    }

    /**
     * flag 0 is an initial or search load, 1 a pull-to-refresh and 2 a load-more; it decides how a
     * successful list is merged and which completion call ends the list's spinner.
     */
    public void loadData(final int flag) {
        showProgressDialog(ArchivesActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("str", search);
        map.put("page", String.valueOf(page));
        // Fixed page size of 16: with page 3 the server is asked for the third block of 16
        // matches.
        map.put("size", "16");
        Okhttp3.postJSON(ArchivesActivity.this, "/api/org/findUserLike", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        if (flag == 0) {
                            // Flag 0 builds a new adapter, so rows appended for an earlier search
                            // are dropped.
                            listData = new JSONArray(object.getString("list"));
                            if (listData != null) {
                                mAdapter = new ArchivesAdapter(listData, ArchivesActivity.this, ArchivesActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.refresh();
                            }
                        } else if (flag == 1) {
                            listData = new JSONArray(object.getString("list"));
                            if (listData != null) {
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {
                            listData2 = new JSONArray(object.getString("list"));
                            if (listData2.length() > 0) {
                                try {
                                    // Copies each new row onto listData so the indices used by
                                    // click stay aligned with what the adapter shows; for example,
                                    // 16 rows plus a page of 5 gives indices 0 to 20.
                                    for (int i = 0; i < listData2.length(); i++) {
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty page tells the list there is nothing more to load.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Any 200 response, even one with no rows, hides the empty-state view and
                        // shows the list.
                        mRecyclerView.setVisibility(View.VISIBLE);
                        no.setVisibility(View.GONE);
                    } else if (flag == 1) {
                        mRecyclerView.refreshComplete();
                    } else if (flag == 2) {
                        // Rolls back the page advanced in onLoadMore so the next scroll asks for
                        // it again.
                        page--;
                        mRecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {
                    // A missing or malformed field stops further loading, and on the first page
                    // the empty-state view replaces the list.
                    mRecyclerView.setNoMore(true);
                    if (page == 1) {
                        no.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Network failure is handled like a non-200 code: end the spinner and, for a
                // load-more, undo the page step.
                hideProgressDialog();
                if (flag == 1) {
                    mRecyclerView.refreshComplete();
                } else if (flag == 2) {
                    page--;
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void click(View v) {
        try {
            // The tag holds the row index as text; it is parsed and looked up in listData, so
            // listData must hold every row the adapter shows.
            JSONObject object = (JSONObject) listData.get(Integer.parseInt(v.getTag().toString()));
            // If any of the five keys is missing, getString throws and the catch below skips
            // navigation.
            startActivity(new Intent(ArchivesActivity.this, PersonalHome.class)
                    .putExtra("label", object.getString("label"))
                    .putExtra("post_name", object.getString("post_name"))
                    .putExtra("blabel", object.getString("blabel"))
                    .putExtra("img_url", object.getString("img_url"))
                    .putExtra("account", object.getString("account")));
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
