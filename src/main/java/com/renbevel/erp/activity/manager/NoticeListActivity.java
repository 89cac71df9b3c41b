/*
 * Shows the user's notices as a paged list that supports pull-to-refresh, load-more, open,
 * mark-read and delete. loadData fetches ten rows of the current page, and its flag chooses
 * between a first load, a refresh and an append into listData. Row clicks come back through the
 * adapter's callback with the row index as the view tag. click and longClick look up that index in
 * listData and call MesOperation, which changes the notice's status on the server and then edits
 * listData in place instead of reloading. A separate button marks every notice read and then
 * reloads.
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
import androidx.recyclerview.widget.OrientationHelper;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.MyNoticeAdapter;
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

public class NoticeListActivity extends BaseActivity implements MyNoticeAdapter.Callback {

    TextView title,no,allread;
    private XRecyclerView mRecyclerView;
    private MyNoticeAdapter mAdapter;
    ImageView back;
    /**
     * Rows behind the adapter; click and long-click tags index into it, and load-more appends to
     * it.
     */
    private JSONArray listData;
    /**
     * Rows of the page just fetched by a load-more, before they are copied into listData.
     */
    private JSONArray listData2;
    /**
     * One-based page number sent with each request; onRefresh resets it to 1 and onLoadMore
     * advances it.
     */
    private int page = 1;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_list);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        title = findViewById(R.id.title);
        title.setText("通知公告");
        no = findViewById(R.id.no);
        allread = findViewById(R.id.allread);
        allread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every notice read with a GET and reloads with flag 0 on code "200", using
                // the current value of page; failures and other codes are ignored silently.
                Okhttp3.get("/api/msg/updeteNoticeStatusAll", new ArrayMap<>(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        hideProgressDialog();
                        String data = info.getRetDetail();
                        try {
                            JSONObject jb = new JSONObject(data);
                            final String code = jb.getString("code");
                            if (code.equals("200")) {
                                loadData(0);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                    }
                });

            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request is sent and is rolled back if the
                // request fails.
                page++;
                loadData(2);
            }
        });
        loadData(0);

    }

    // flag: 0 = first load, 1 = refresh, 2 = load more
    public void loadData(final int flag) {
        ArrayMap<String, Object> paramMap = new ArrayMap<>();
        // page and size are sent as strings, ten rows per request.
        paramMap.put("page", String.valueOf(page));
        paramMap.put("size", "10");
        Okhttp3.postJSON(this, "/api/msg/findNoticeByDynamic", paramMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String data = info.getRetDetail();
                try {
                    JSONObject jb = new JSONObject(data);
                    final String code = jb.getString("code");
                    if (code.equals("200")) {
                        // A first load builds a new adapter over the fresh rows; refresh() then
                        // starts the view's pull-to-refresh, which runs onRefresh and so reloads
                        // page 1 with flag 1.
                        if (flag == 0) {
                            listData = new JSONArray(jb.getString("list"));
                            if (listData != null) {
                                mAdapter = new MyNoticeAdapter(listData, NoticeListActivity.this, NoticeListActivity.this, true);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.refresh();
                            }
                        } else if (flag == 1) {
                            // A refresh replaces listData with the first page and passes the whole
                            // list to the adapter.
                            listData = new JSONArray(jb.getString("list"));
                            if (listData != null) {
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {
                            // New rows are appended to listData so that the tags keep matching
                            // indices; 10 loaded rows plus 4 new ones give 14, and the adapter
                            // gets all 14.
                            listData2 = new JSONArray(jb.getString("list"));
                            if (listData2.length() > 0) {
                                try {
                                    for (int a = 0; a < listData2.length(); a++) {
                                        listData.put(listData2.get(a));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty page ends paging, and page keeps its advanced value.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        no.setVisibility(View.GONE);
                    } else if (flag == 1) {
                        mRecyclerView.refreshComplete();
                    } else if (flag == 2) {
                        // A non-200 answer undoes the advance made in onLoadMore, so the next
                        // load-more asks for the same page again.
                        page--;
                        mRecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {
                    // An unparsable body or a missing list stops further load-more; the empty view
                    // appears only while page is 1.
                    mRecyclerView.setNoMore(true);
                    if (page == 1) {
                        no.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A network failure ends the refresh or rolls back the page; a first load with
                // flag 0 does nothing here.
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
            // The tag is the row index as text; an unread notice is marked read in the background
            // while its detail opens in WebActivity with the id.
            JSONObject object = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            String id = object.getString("id");
            // unread notices are marked as read when opened
            if(object.getString("status").equals("1")){
                MesOperation(id, "2", v.getTag().toString(),object);
            }
            Intent intent = new Intent(NoticeListActivity.this, WebActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void longClick(View v) {
        // Deleting needs confirmation: only the confirm button calls MesOperation with status "3",
        // and the cancel button does nothing.
        JSONObject obj = null;
        final String pos = v.getTag().toString();
        try {
            obj = (JSONObject) listData.get(Integer.valueOf(pos));
            final String id = obj.getString("id");
            final JSONObject finalObj = obj;
            new AlertDialog(this, 0, "").builder()
                    .setTitle("提示")
                    .setMsg("确定删除吗？")
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MesOperation(id, "3", pos, finalObj);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // status "2" marks the notice as read, "3" deletes it
    private void MesOperation(String id, final String status, final String position, final JSONObject obj) {
        ArrayMap<String, Object> paramMap = new ArrayMap<>();
        paramMap.put("noticeId", id);
        paramMap.put("status", status);
        Okhttp3.postJSON(this, "/api/msg/updeteNoticeStatus", paramMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String data = info.getRetDetail();
                try {
                    JSONObject jb = new JSONObject(data);
                    final String code = jb.getString("code");
                    // On code "200" the local row is updated instead of reloading the list, and
                    // then the whole list is passed to the adapter again.
                    if (code.equals("200")) {
                        if (status.equals("3")) {
                            Toast.makeText(getApplicationContext(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Integer.valueOf is unboxed to the int index, so the row at that
                            // position is removed and the rows after it move up by one.
                            listData.remove(Integer.valueOf(position));
                        } else {
                            // A read mark sets status "2" on the same object and stores it back at
                            // its index, so the row no longer counts as unread on the next click.
                            obj.put("status", "2");
                            listData.put(Integer.valueOf(position), obj);
                        }

                        mAdapter.more(listData);
                    }
                } catch (JSONException e) {
                }
            }

            // Failures and non-200 codes leave the list unchanged and show no message.
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }
}
