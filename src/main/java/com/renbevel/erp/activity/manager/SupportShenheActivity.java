/*
 * Lists pending support orders (status "0") ten at a time and lets the reviewer reject or approve
 * each one. onResume loads the first page, pull-to-refresh reloads it, and scrolling loads further
 * pages. listData holds every loaded row and maps a row index from the adapter's click callback to
 * an order id. After confirmation, an action posts the new status to the audit endpoint, and a
 * success reloads from page one.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.SupportListShenheAdapter;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportShenheActivity extends BaseActivity implements SupportListShenheAdapter.Callback {

    ImageView back;
    private SupportListShenheAdapter mAdapter;
    private XRecyclerView mRecyclerView;
    /**
     * One-based page number. Load-more increments it before requesting, and finishLoading
     * decrements it if that request fails.
     */
    private int page = 1;
    /**
     * Every row loaded so far. A full load or refresh replaces it, and load-more appends to it, so
     * row positions match the adapter's indexes.
     */
    private JSONArray listData;
    /**
     * Holds only the latest load-more batch before it is copied into listData.
     */
    private JSONArray listData2;
    TextView no;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_shenhe);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        no = findViewById(R.id.no);
        //返回键
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager;
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);

        // Refresh resets to page 1 and uses flag 1. Load-more increments first, so the request
        // asks for the next page with flag 2.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData(2);
            }
        });
    }

    /**
     * Runs on first open and whenever the screen returns, rebuilding the adapter from the first
     * page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData(0);
    }

    /**
     * flag 0 is a full reload that rebuilds the adapter, 1 is a pull-to-refresh and 2 is
     * load-more. Only flag 0 forces page 1. The progress dialog appears only for page 1. For
     * example, after two load-mores page is 3, and the next onResume resets it to 1.
     */
    public void loadData(int flag) {
        if (flag == 0) {
            page = 1;
        }
        if (page == 1) {
            showProgressDialog(this);
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", "10");
        params.put("status", "0");


        Okhttp3.postJSON(this, "/api/ade/findOrderAllByDynamic", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        if (flag == 0) {
                            hideProgressDialog();
                            // Each full reload creates a new adapter, which drops any appended
                            // rows and load-more state from earlier pages.
                            listData = new JSONArray(jsonObject.getString("list"));
                            if (listData != null) {
                                mAdapter = new SupportListShenheAdapter(listData, SupportShenheActivity.this, SupportShenheActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        } else if (flag == 1) {
                            listData = new JSONArray(jsonObject.getString("list"));
                            if (listData != null) {
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        }else if(flag ==2){
                            listData2 = new JSONArray(jsonObject.getString("list"));
                            if (listData2.length() > 0) {
                                try {
                                    for (int i = 0; i < listData2.length(); i++) {
                                        // New rows go into listData in place, and the whole array
                                        // goes to the adapter, so click indexes keep pointing at
                                        // the right rows. An empty batch instead marks the end of
                                        // the list and leaves page incremented.
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Any code "200" response hides the empty-state view and shows the list.
                        no.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // A non-"200" code stops the matching spinner and, for load-more, rolls
                        // back the page increment.
                        finishLoading(flag);
                        Toast.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing or unparseable "list" stops further load-more. On the first page
                    // it also swaps the list for the empty-state view "no".
                    mRecyclerView.setNoMore(true);
                    if(page ==1){
                        mRecyclerView.setVisibility(View.GONE);
                        no.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                finishLoading(flag);
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Flag 0 has no list spinner to stop. For flag 2, undoing the increment means that after a
     * failed request for page 3, page returns to 2 and the next load-more asks for page 3 again.
     */
    private void finishLoading(int flag) {
        if (flag == 1) {
            mRecyclerView.refreshComplete();
        } else if (flag == 2) {
            page--;
            mRecyclerView.loadMoreComplete();
        }
    }

    /**
     * The view tag must read "action,index", for example "selectbt,4", which picks row 4 of
     * listData. The order id is read before the dialog opens so the confirm callback can use it.
     * "closebt" sends status "9", "selectbt" sends status "1", and other actions do nothing.
     */
    @Override
    public void click(View v) {

        try {
            String[] data = v.getTag().toString().split(",");
            JSONObject mData = (JSONObject) listData.get(Integer.valueOf(data[1]));
            String orderIds = mData.getString("id");
            if (data[0].equals("closebt")) {
                new AlertDialog(this, 0, "").builder().setTitle("提示")
                        .setMsg("确定操作吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendPost(orderIds, "9");
                            }
                        }).setNegativeButton("取消"
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            } else if (data[0].equals("selectbt")) {
                new AlertDialog(this, 0, "").builder().setTitle("提示")
                        .setMsg("确定操作吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendPost(orderIds, "1");
                            }
                        }).setNegativeButton("取消"
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Sends the chosen status for one order. On code "200" the list reloads through loadData(0),
     * so a reviewed order drops off when the server no longer returns it as pending. Other codes
     * show msg and leave the list as it is.
     */
    private void sendPost(String orderIds, String status) {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("status", status);
        params.put("orderIds", orderIds);
        Okhttp3.get("/api/ade/auditOrderStatus", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        loadData(0);

                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
