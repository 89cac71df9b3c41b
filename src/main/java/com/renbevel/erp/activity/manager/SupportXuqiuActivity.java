/*
 * Shows a paged list of orders from the dynamic order-listing endpoint, plus a button that opens
 * SendSupportActivity with no row attached. onResume, pull-to-refresh and load-more all call
 * loadData with a flag, and the shared page counter and listData decide which page is requested
 * and how the adapter is filled. Row buttons come back through the adapter callback as a tagged
 * view. The edit button opens SendSupportActivity with the row's JSON, and the details button
 * opens SupportInfoActivity. The close button confirms and then sends status "9" through sendPost,
 * which reloads from page one when it succeeds.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.SupportListAdapter;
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

public class SupportXuqiuActivity extends BaseActivity implements SupportListAdapter.Callback {
    private XRecyclerView mRecyclerView;
    private SupportListAdapter mAdapter;
    /**
     * listData keeps every row loaded so far, in the order of the row indexes that click reads
     * from view tags. listData2 is only the latest load-more page before it is merged in.
     */
    private JSONArray listData,listData2;
    ImageView back;
    TextView no;
    Button login_btn;
    /**
     * One-based page sent with each request. It is raised before a load-more and lowered again
     * when that request fails or returns a non-200 code, so the same page is requested on the next
     * scroll.
     */
    private int page = 1;
    /**
     * Sets up the views and the list's loading listener only; the first fetch happens in onResume.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_xuqiu);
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
        // Opens SendSupportActivity with no extras, unlike the edit action, which passes the row
        // as "obj".
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SupportXuqiuActivity.this, SendSupportActivity.class));
                overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // Refresh resets to page one and calls loadData with flag 1. Load-more moves to the next
        // page, for example from 1 to 2, and calls loadData with flag 2.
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
     * Returning from SendSupportActivity or SupportInfoActivity lands here, so the list is fetched
     * again from page one and a new adapter is built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        loadData(0);
    }

    /**
     * Flag 0 builds a new adapter, flag 1 refills the current adapter with page one, and flag 2
     * appends the next page. Each request asks for ten rows and sends an empty status.
     */
    public void loadData(final int flag) {
        // The progress dialog is shown only when requesting page one; load-more pages show only
        // the list footer.
        if (page==1){
            showProgressDialog(this);
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page",String.valueOf(page));
        params.put("size","10");
        params.put("status","");

        Okhttp3.postJSON(this, "/api/ade/findOrderByDynamic", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                // The list is made visible on every successful response, before the body is
                // parsed, so only the parse-failure branch can hide it again.
                mRecyclerView.setVisibility(View.VISIBLE);
                try {
                    JSONObject obj=new JSONObject(retDetail);
                    // The code is compared as a string; any other value leaves the list and the
                    // empty view untouched and shows the server's message.
                    if (obj.getString("code").equals("200")) {
                        if (flag==0) {
                            hideProgressDialog();
                            listData = new JSONArray(obj.getString("list"));
                            if (listData != null) {
                                mAdapter = new SupportListAdapter(listData,SupportXuqiuActivity.this,SupportXuqiuActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        } else if (flag==1) {
                            listData = new JSONArray(obj.getString("list"));
                            if (listData != null) {
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag==2) {
                            // Rows of the new page are appended to listData one by one, so indexes
                            // keep running on. For example, page two's first row becomes index 10
                            // when the size is ten.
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
                                // A page with no rows turns off further load-more and only redraws
                                // what is already shown.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        no.setVisibility(View.GONE);
                    } else {
                        // A non-200 code stops the matching spinner, and a failed load-more
                        // restores the previous page number before the server's message is shown.
                        if (flag==1) {
                            mRecyclerView.refreshComplete();
                        } else if (flag==2) {
                            page--;
                            mRecyclerView.loadMoreComplete();
                        }
                        Toast.makeText(getApplicationContext(),obj.optString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A body that fails to parse, or that lacks code or list, disables load-more.
                    // It swaps the list for the empty view only on page one.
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
                // Transport failures only end the spinner and undo a load-more page increment; the
                // user sees no message.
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
     * The tag has the form "action,index", so "selectbt,0" opens the details of the first row in
     * listData. A missing id makes getString throw, and the catch below ends the click with no
     * action taken.
     */
    @Override
    public void click(View v) {
        try{
            String[] strarr=v.getTag().toString().split(",");
            JSONObject object= (JSONObject) listData.get(Integer.valueOf(strarr[1]));
            final String orderIds = object.getString("id");
            if (strarr[0].equals("editbt")){//编辑
                // The whole row is passed as a JSON string under "obj", so SendSupportActivity
                // gets every field of the row, not only its id.
                startActivity(new Intent(this, SendSupportActivity.class).putExtra("obj", object.toString()));
                overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
            }
            else if (strarr[0].equals("closebt")){//关闭

            new AlertDialog(this, 0, "").builder().setTitle("提示").setMsg("确定操作吗？")
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendPost(orderIds);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();

            }
            else if (strarr[0].equals("selectbt")){//查看详情
                // Details go in a Bundle under the "Message" extra, carrying the row's id and type
                // as strings. A row without "type" throws JSONException, and nothing opens.
                Intent intent = new Intent(this, SupportInfoActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("orderIds",object.getString("id"));
                bundle.putString("type",object.getString("type"));
                intent.putExtra("Message",bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends status "9" for one order id as a GET request. A 200 code reloads from page one and
     * rebuilds the adapter, while other codes show the server's message and a transport failure
     * shows a fixed network-error toast.
     */
    private void sendPost(final String orderIds) {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("status","9");
        params.put("orderIds",orderIds);

        Okhttp3.get( "/api/ade/auditOrderStatus", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject obj=new JSONObject(retDetail);
                    if (obj.getString("code").equals("200")) {
                        page = 1;
                        loadData(0);
                    }
                    else {
                        Toast.makeText(SupportXuqiuActivity.this.getApplicationContext(),obj.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(SupportXuqiuActivity.this.getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
