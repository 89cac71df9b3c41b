/*
 * Shows a paged list of orders that were fetched with status "1", and lets the user act on each
 * row after confirming in a dialog. onResume, pull-to-refresh and scroll-to-end all call loadData.
 * loadData uses the shared page counter and a flag to decide whether to build a new adapter,
 * refill the current one or append rows to listData. Row buttons report back through the adapter's
 * click callback, and the view's tag names both the action and the row. A confirmed action sends a
 * status update through sendPost, and a successful update reloads the list from page one.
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

public class SupportWoyaoActivity extends BaseActivity implements SupportListShenheAdapter.Callback {
    private XRecyclerView mRecyclerView;
    private SupportListShenheAdapter mAdapter;
    /**
     * listData holds every row loaded so far, and click looks up row indexes in it. listData2
     * holds only the page fetched by the last load-more, before that page is appended.
     */
    private JSONArray listData,listData2;
    ImageView back;
    TextView no,title;
    /**
     * One-based page number sent with each request. Load-more raises it before asking, and the
     * failure paths lower it again, so a failed page is requested again on the next scroll.
     */
    private int page = 1;
    /**
     * Sets up the vertical pull-to-refresh list and attaches its listener; nothing is fetched here
     * because onResume makes the first request.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_shenhe);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        no = findViewById(R.id.no);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        title=findViewById(R.id.title);
        title.setText("我要支援");
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Refresh restarts at page one with flag 1 and keeps the current adapter. Load-more asks
        // for the next page with flag 2, for example page 2 once the first ten rows are shown.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page=1;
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
     * Reloads from page one each time the screen comes to the front, so a new adapter is built
     * after coming back from any other screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page=1;
        loadData(0);
    }
    /**
     * Flag 0 is the first load and builds a new adapter, flag 1 is a pull-to-refresh that replaces
     * listData, and flag 2 appends the next page. Each request asks for ten rows with status "1".
     */
    public void loadData(final int flag) {
        // The blocking progress dialog is shown only for page one, that is the first load and
        // refresh. Load-more relies on the list's own footer spinner instead.
        if (page==1){
            showProgressDialog(this);
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page",String.valueOf(page));
        params.put("size","10");
        params.put("status","1");

        Okhttp3.postJSON(this, "/api/ade/findOrderAllByDynamic", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject obj=new JSONObject(retDetail);
                    // The code is compared as a string; any other value leaves the list and the
                    // empty view untouched and shows the server's message.
                    if (obj.getString("code").equals("200")) {
                        if (flag==0) {
                            hideProgressDialog();
                            listData = new JSONArray(obj.getString("list"));
                            if (listData != null) {
                                mAdapter = new SupportListShenheAdapter(listData,SupportWoyaoActivity.this,SupportWoyaoActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        } else if (flag==1) {
                            listData = new JSONArray(obj.getString("list"));
                            if (listData != null) {
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag==2) {
                            // The new page is copied onto listData one row at a time, so the row
                            // indexes used by click stay continuous. For example, rows 0-9 from
                            // page one are followed by rows 10-19 from page two.
                            listData2 = new JSONArray(obj.getString("list"));
                            if (listData2 != null && listData2.length() > 0) {
                                try {
                                    for (int i=0;i<listData2.length();i++){
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }else {
                                // An empty page turns off further load-more and redraws the
                                // existing rows.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        mRecyclerView.setVisibility(View.VISIBLE);
                        no.setVisibility(View.GONE);
                    } else {
                        // On a non-200 code the list's loading indicator is stopped, and a failed
                        // load-more takes back its page increment.
                        if (flag==1) {
                            mRecyclerView.refreshComplete();
                        } else if (flag==2) {
                            page--;
                            mRecyclerView.loadMoreComplete();
                        }
                        Toast.makeText(getApplicationContext(),obj.optString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A body that cannot be parsed, or that lacks code or list, stops further
                    // paging. The empty view replaces the list only while page is one.
                    mRecyclerView.setNoMore(true);
                    if(page==1) {
                        mRecyclerView.setVisibility(View.GONE);
                        no.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                // Transport failures show no message; they only stop the list's spinner and roll
                // back a load-more page.
                if (flag==1) {
                    mRecyclerView.refreshComplete();
                } else if (flag==2) {
                    page--;
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * The tag is read as "action,index": for example, "closebt,3" picks the fourth row of
     * listData. Both actions ask for confirmation and then send that row's id with a different
     * status. Any other action name does nothing.
     */
    @Override
    public void click(View v) {
        try{
            String[] strarr=v.getTag().toString().split(",");
            JSONObject object= (JSONObject) listData.get(Integer.valueOf(strarr[1]));
            final String orderIds = object.getString("id");
            if (strarr[0].equals("closebt")){

                new AlertDialog(this, 0, "").builder().setTitle("提示").setMsg("确定操作吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendPost(orderIds,"4");
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

            }
            else if (strarr[0].equals("selectbt")){
                new AlertDialog(this, 0, "").builder().setTitle("提示").setMsg("确定操作吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendPost(orderIds,"1");
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen status for one order id as a GET request. A 200 code triggers a full reload
     * from page one with flag 0. Any other code shows the server's message, and a transport
     * failure shows a fixed network-error toast.
     */
    private void sendPost(final String id, final String stas) {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("status",stas);
        params.put("orderIds",id);

        Okhttp3.get( "/api/ade/auditOrderStatus", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject obj=new JSONObject(retDetail);
                    if (obj.getString("code").equals("200")) {
                        page=1;
                        loadData(0);
                    }else {
                        Toast.makeText(getApplicationContext(),obj.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
