/*
 * Shows a paged list of orders fetched from /api/ade/findOrderByUserId, reloading page 1 on every
 * resume and growing or replacing the list on load-more and pull-to-refresh. loadData drives this:
 * page holds the page being requested, and the flag passed in decides whether the reply builds a
 * new SupportListZhipaiAdapter, replaces the adapter's data, or is appended onto listData. Taps
 * inside list rows come back through click, which reads an "action,index" view tag to pick a row
 * of listData and open one of four order screens with that row's id and type. sendPost sends a
 * status change for given order ids and reloads the list when the server answers with code 200.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.SupportListZhipaiAdapter;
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

public class SupportZhipaiActivity extends BaseActivity implements SupportListZhipaiAdapter.Callback {
    TextView no;
    ImageView back;
    private XRecyclerView mRecyclerView;
    /**
     * Page number of the request in flight or last made. Load-more raises it before sending, and
     * it is lowered again when that request fails.
     */
    private int page = 1;
    /**
     * Holds only the latest load-more page, just long enough to copy its rows into listData.
     */
    private JSONArray listData2;
    /**
     * Rows currently shown; click looks rows up in it by the index taken from the view tag.
     */
    private JSONArray listData;
    private SupportListZhipaiAdapter mAdapter;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_zhipai);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        no = findViewById(R.id.no);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        mRecyclerView = findViewById(R.id.recyclerview);
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Refresh restarts at page 1 with flag 1. Load-more raises page first so the request asks
        // for the next page: with pages 1 and 2 shown, page becomes 3.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                page = page + 1;
                loadData(2);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 and rebuilding the adapter on every resume means that coming back
        // from a screen opened by click reloads the list from the start.
        page = 1;
        loadData(0);
    }

    /**
     * flag says what to do with the reply. 0 builds a new adapter. 1 hands the fresh page to the
     * existing adapter after a pull-to-refresh. 2 appends the page to listData after a load-more.
     */
    public void loadData(int flag) {
        // Only first-page requests show the blocking progress dialog; load-more relies on the
        // list's own loading footer.
        if (page == 1) {
            showProgressDialog(this);
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", "10");
        Okhttp3.get("/api/ade/findOrderByUserId", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String mRetDetail = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(mRetDetail);
                    if (json.getString("code").equals("200")) {
                        if (flag == 0) {
                            hideProgressDialog();
                            // Flag 0 replaces listData and creates a fresh adapter, dropping
                            // whatever the previous adapter held.
                            listData = new JSONArray(json.getString("list"));
                            if (listData != null) {
                                mAdapter = new SupportListZhipaiAdapter(listData, SupportZhipaiActivity.this, SupportZhipaiActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        } else if (flag == 1) {
                            listData = new JSONArray(json.getString("list"));
                            if (listData != null) {
                                // A refresh reuses the existing adapter and hands it the new first
                                // page, then stops the pull-to-refresh animation.
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {
                            listData2 = new JSONArray(json.getString("list"));
                            if (listData2 != null && listData2.length() > 0) {
                                try {
                                    // Each row of the new page is put onto the end of listData, so
                                    // listData keeps growing: with pages of 10, two load-mores
                                    // leave 30 rows, and the adapter gets the whole array again.
                                    for (int i = 0; i < listData2.length(); i++) {
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty page marks the end of the data, so setNoMore stops
                                // further load-more calls.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Any reply with code 200 hides the empty view, whatever the flag.
                        no.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // On a non-200 code, only the animation of the gesture that started the
                        // request is stopped. For load-more, page goes back by one so the next
                        // attempt asks for the same page again: page 3 fails, page returns to 2,
                        // and the next load-more requests 3.
                        if (flag == 1) {
                            mRecyclerView.refreshComplete();
                        } else if (flag == 2) {
                            page--;
                            mRecyclerView.loadMoreComplete();
                        }
                        Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks "list" or "code", disables load-more,
                    // and on page 1 it also swaps the list for the empty view.
                    mRecyclerView.setNoMore(true);
                    if (page == 1) {
                        mRecyclerView.setVisibility(View.GONE);
                        no.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A network failure rolls back the same way as a non-200 reply, but shows no
                // message.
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
    public void click(View view) {
        try {
            // Tags have the form "action,index". For example, "selectbt,3" opens
            // SupportInfoActivity for row 3 of listData.
            String[] tags = view.getTag().toString().split(",");
            JSONObject object = (JSONObject) listData.get(Integer.valueOf(tags[1]));
            object.getString("id");

            // Each action opens its own screen: pairenbt SupportPairenActivity, selectbt
            // SupportInfoActivity, huanrenbt SupportHuanrenActivity, cherenbt
            // SupportCherenActivity. All four pass orderIds and type in a Bundle under the extra
            // "Message", and any other action does nothing.
            if (tags[0].equals("pairenbt")) {
                Intent intent = new Intent(SupportZhipaiActivity.this, SupportPairenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderIds", object.getString("id"));
                bundle.putString("type", object.getString("type"));
                intent.putExtra("Message", bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            } else if (tags[0].equals("selectbt")) {
                Intent intent = new Intent(SupportZhipaiActivity.this, SupportInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderIds", object.getString("id"));
                bundle.putString("type", object.getString("type"));
                intent.putExtra("Message", bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            } else if (tags[0].equals("huanrenbt")) {
                Intent intent = new Intent(SupportZhipaiActivity.this, SupportHuanrenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderIds", object.getString("id"));
                bundle.putString("type", object.getString("type"));
                intent.putExtra("Message", bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            } else if (tags[0].equals("cherenbt")) {
                Intent intent = new Intent(SupportZhipaiActivity.this, SupportCherenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderIds", object.getString("id"));
                bundle.putString("type", object.getString("type"));
                intent.putExtra("Message", bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends status and orderIds to auditOrderStatus. A 200 reply reloads with flag 0, which builds
     * a new adapter; any other code shows the server's msg.
     */
    private void sendPost(String id, String status) {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("status", status);
        params.put("orderIds", id);
        Okhttp3.get("/api/ade/auditOrderStatus", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String mRetDetail = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(mRetDetail);
                    if (json.getString("code").equals("200")) {
                        loadData(0);
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 请求失败回调
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
