/*
 * Shows a paged list fetched from the server for one year-month, starting with the current month.
 * The month picker and the first load call loadData with flag 0. Pull-to-refresh uses flag 1 and
 * load-more uses flag 2. The page, strTime, listData and mAdapter fields are shared between the
 * listeners and the network callback, which picks its branch by the flag. finishLoading stops the
 * list's spinners after a failure and undoes the page step of a failed load-more.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.adapter.SigniinAdapter;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigniinStatiActivity extends BaseActivity {
    ImageView back;
    TextView time, no;
    /**
     * Selected month in "yyyy-MM" form, sent as mrDate on every request; set in onCreate and
     * replaced by the picker.
     */
    String strTime = "";

    private SigniinAdapter mAdapter;
    private XRecyclerView mRecyclerView;
    /**
     * listData backs the adapter and grows as pages are appended; listData2 holds only the page
     * returned by the latest load-more.
     */
    private JSONArray listData, listData2;
    /**
     * One-based page number, raised before a load-more request and lowered again if that request
     * fails.
     */
    private int page = 1;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signiinstati);

        StatusBarUtil.setImmersiveStatusBar(this, true);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        // Adding zero days leaves the calendar at the current moment, so the list opens on this
        // month.
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        time = findViewById(R.id.time);
        strTime = simpleDateFormat.format(calendar.getTime()).toString();
        time.setText(strTime);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(SigniinStatiActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
//设置标题
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_YM);
                //消息格式
                dialog.setMessageFormat("yyyy-MM");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        strTime = DateFormat.format("yyyy-MM", date).toString();
                        time.setText(strTime);
                        // A new month starts again from the first page; flag 0 shows the progress
                        // dialog and builds a fresh adapter.
                        SigniinStatiActivity.this.page = 1;
                        SigniinStatiActivity.this.loadData(0);
                    }
                });
                dialog.show();
            }
        });

        no = findViewById(R.id.no);

        SigniinStatiActivity.this.mRecyclerView = SigniinStatiActivity.this.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SigniinStatiActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        SigniinStatiActivity.this.mRecyclerView.setLayoutManager(layoutManager);
        SigniinStatiActivity.this.mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        SigniinStatiActivity.this.mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);

        SigniinStatiActivity.this.mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);

        // The content view is passed only for layout parameters; attachToRoot is false because
        // XRecyclerView adds the header itself.
        View header = LayoutInflater.from(this).inflate(R.layout.signinstati_header, (ViewGroup) SigniinStatiActivity.this.findViewById(android.R.id.content), false);
        SigniinStatiActivity.this.mRecyclerView.addHeaderView(header);

        SigniinStatiActivity.this.mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 before reloading.
                SigniinStatiActivity.this.page = 1;
                SigniinStatiActivity.this.loadData(1);
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request; finishLoading lowers it again if the
                // request fails.
                SigniinStatiActivity.this.page += 1;
                SigniinStatiActivity.this.loadData(2);
            }
        });

        // First load for the current month, with the progress dialog.
        loadData(0);
    }

    /**
     * The flag selects the mode: 0 shows a dialog and replaces the adapter, 1 ends a refresh, 2
     * appends a page. Modes 1 and 2 use the adapter created by mode 0.
     */
    public void loadData(final int flag) {
        if (flag == 0)
            showProgressDialog(SigniinStatiActivity.this);

        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("mrDate", strTime);
        map.put("page", page+"");
        // Page size of 25; the load-more branch compares against this count to detect the last
        // page.
        map.put("size", "25");
        Okhttp3.postJSON(SigniinStatiActivity.this, "/api/ade/findMonthlyReportByBranchId", map, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                SigniinStatiActivity.this.hideProgressDialog();
                // Failures hide the dialog and stop the refresh or load-more indicator, matching
                // the mode.
                finishLoading(flag);
            }

            @Override
            public void onSuccess(HttpInfo info) {
                SigniinStatiActivity.this.hideProgressDialog();
                String ret = info.getRetDetail();

                try {
                    JSONObject obj = null;
                    obj = new JSONObject(ret);
                    // The status code is compared as a string; any value other than "200" is
                    // treated like a failure.
                    if (obj.getString("code").equals("200")) {
                        if (flag == 0) {
                            // A missing or malformed "list" throws JSONException, which ends up in
                            // the outer catch.
                            listData = new JSONArray(obj.getString("list"));
                            if (listData != null) {
                                mAdapter = new SigniinAdapter(listData, SigniinStatiActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.refresh();
                            }
                        } else if (flag == 1) {
                            listData = new JSONArray(obj.getString("list"));
                            if (listData != null) {
                                // Refresh replaces listData with the new first page before handing
                                // it to the adapter.
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {
                            listData2 = new JSONArray(obj.getString("list"));
                            if (listData2 != null) {
                                try {
                                    for (int i = 0; i < listData2.length(); i++) {
                                        // New items are appended to listData, so the adapter gets
                                        // the whole accumulated list rather than only the new
                                        // page.
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                    // A short page marks the end, for example 10 items on page 3
                                    // sets no-more. A page of exactly 25 lets the user request one
                                    // more page.
                                    if (listData2.length() < 25)
                                        mRecyclerView.setNoMore(true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        // Any successful response hides the empty-state view.
                        SigniinStatiActivity.this.no.setVisibility(View.GONE);
                    } else {
                        finishLoading(flag);
                    }
                } catch (JSONException e) {
                    // On a parse error, further loading is stopped, and the empty-state view is
                    // shown only when the first page failed.
                    mRecyclerView.setNoMore(true);
                    if (page==1)
                    SigniinStatiActivity.this.no.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Flag 0 needs nothing here because the callers already hide the dialog. For flag 2, if page 3
     * fails it drops back to 2, so the next load-more asks for page 3 again.
     */
    private void finishLoading(int flag) {
        if (flag == 1) {
            mRecyclerView.refreshComplete();
        } else if (flag == 2) {
            page -= 1;
            mRecyclerView.loadMoreComplete();
        }
    }
}
