/*
 * Lists payroll rows for one month, ten per page, and lets the user approve or reject a row.
 * strTime holds the month as yyyy-MM and page the page number; both go into every
 * findPayMonthRollByUserId request, and page is reset to 1 when the month changes or a decision is
 * saved. loadData's flag decides whether the reply builds a new adapter, replaces the rows after a
 * pull refresh or appends a page. A row tap arrives through AuditingAdapter.Callback, opens a
 * dialog with two buttons, sends the chosen status with the typed remark and then reloads from
 * page 1.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.adapter.AuditingAdapter;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.AlertEditDialog;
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

/**
 * 薪酬审核
 */
public class SalaryAuditingActivity extends BaseActivity implements AuditingAdapter.Callback{
    ImageView back;

    /**
     * Month sent as rollMonth, always in yyyy-MM form; it starts as the current month.
     */
    String strTime="";

    TextView time;

    TextView no;

    TextView title;

    private XRecyclerView mRecyclerView;

    /**
     * listData is the whole list handed to the adapter and grows as pages are appended; listData2
     * holds just the latest page before its items are copied in.
     */
    private JSONArray listData,listData2;

    private AuditingAdapter mAdapter;

    /**
     * Page numbers start at 1; onLoadMore increments this before requesting and a failed load
     * decrements it again.
     */
    private int page = 1;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signiinstati);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);

        title=findViewById(R.id.title);
        title.setText("薪酬审核");
        time=findViewById(R.id.time);
        strTime=sdf.format(calendar.getTime()).toString();
        time.setText(strTime);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickDialog dialog=new DatePickDialog(SalaryAuditingActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_YM);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // A new month starts over from page 1 with flag 0, so the old month's rows
                        // are dropped with the old adapter.
                        strTime=DateFormat.format("yyyy-MM",date).toString();
                        time.setText(strTime);
                        page=1;
                        loadData(0);
                    }
                });
                dialog.show();

            }
        });

        no=findViewById(R.id.no);

        mRecyclerView = findViewById(R.id.recyclerview);
        //构建线性布局
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        //设置布局管理器
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);// 设置下拉刷新的样式
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);// 设置加载下一页的样式
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);

        // Passing the content view as parent with attach set to false gives the header proper
        // layout params without adding it to that view; XRecyclerView then shows it above the
        // rows.
        View header = LayoutInflater.from(this)
                .inflate(R.layout.payauditing_header, (ViewGroup) this.findViewById(android.R.id.content), false);
        mRecyclerView.addHeaderView(header);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // Pull refresh goes back to page 1 and replaces the rows through flag 1.
                page=1;
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData(2);
            }
        });
        // First load builds the adapter; flag 1 and 2 depend on it existing.
        loadData(0);
    }
    /**
     * flag selects how rows are applied: 0 builds a new adapter, 1 replaces the rows after a pull
     * refresh, 2 appends a loaded page. Pages hold 10 rows.
     */
    public void loadData(int flag){
        // Request body example: for page 2 of a month the server gets rollMonth in yyyy-MM form,
        // page "2" and size "10".
        showProgressDialog(this);
        ArrayMap<String, Object> mMap = new ArrayMap<>();
        mMap.put("rollMonth", strTime);
        mMap.put("page", String.valueOf(page));
        mMap.put("size", "10");

        Okhttp3.postJSON(this, "/api/ade/findPayMonthRollByUserId", mMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("code").equals("200")) {
                        // Flag 0 creates a new adapter on a fresh listData, so any earlier rows
                        // and the no-more state of the old adapter are discarded.
                        if (flag==0)
                        {
                            listData = new JSONArray(jsonObject.getString("list"));
                            if (listData!=null)
                            {
                                mAdapter=new AuditingAdapter(listData,SalaryAuditingActivity.this,SalaryAuditingActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.refresh();
                            }
                        }
                        else if (flag==1){

                            // Replaces listData with page 1 and passes it to the existing adapter
                            // from an earlier flag 0 load.
                            listData = new JSONArray(jsonObject.getString("list"));
                            if (listData!=null)
                            {
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        }
                        else if(flag==2){
                            // Example: with 10 rows shown and 10 more returned, the new items are
                            // copied into listData, which then holds 20 and goes to the adapter as
                            // a whole.
                            listData2 = new JSONArray(jsonObject.getString("list"));
                            if (listData2.length()>0)
                            {
                                try {
                                    for (int i = 0; i < listData2.length(); i++) {
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                // An empty page means the end of the list, so further load-more
                                // requests stop.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();

                            }
                        }
                        // Any code 200 reply shows the list and hides the empty-state label.
                        mRecyclerView.setVisibility(View.VISIBLE);
                        no.setVisibility(View.GONE);
                    } else if (flag==1) {
                        mRecyclerView.refreshComplete();
                    } else if (flag==2) {
                        // Undoes the increment from onLoadMore so the next scroll asks for the
                        // same page; page 3 failing brings it back to 2 and the next load requests
                        // 3 again.
                        page--;
                        mRecyclerView.loadMoreComplete();
                    }
                }catch (JSONException e){
                    // A reply without a parsable list stops load-more, and on page 1 it also swaps
                    // the list for the empty-state label.
                    mRecyclerView.setNoMore(true);
                    if (page==1)
                    {
                        no.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                if (flag==1) {
                    mRecyclerView.refreshComplete();
                } else if (flag==2) {
                    page--;
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void click(final View v) {
        // The tapped view's tag holds the row index as text, and that index is looked up in
        // listData to get roll_id and roll_name.
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            String roll_id=jsonObject.getString("roll_id");
            String label=jsonObject.getString("roll_name");
            // Positive "驳回" sends status "2" and negative "通过" sends status "1" for the same
            // roll_id.
            AlertEditDialog dialog=new AlertEditDialog(this,0,"").builder()
                    .setTitle(label)
                    .setMsg("")
                    .setPositiveButton("驳回", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendPost(roll_id,"2");
                        }
                    })
                    .setNegativeButton("通过", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendPost(roll_id,"1");
                        }
                    });
            dialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void sendPost(String id,String status){
        // The remark is read from AlertEditDialog's static edit_msg field at the moment a button
        // is pressed.
        final String remark=AlertEditDialog.edit_msg.getText().toString();
        showProgressDialog(this);
        ArrayMap<String, Object> mMap = new ArrayMap<>();
        mMap.put("rollMonthId", id);
        mMap.put("status", status);
        mMap.put("remark", remark);

        Okhttp3.postJSON(this, "/api/ade/updatePayRollUserStatus", mMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                        // The server's msg is shown for every parsable reply, whether the update
                        // succeeded or not.
                        Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        if (jsonObject.getString("code").equals("200")) {
                            // After a successful update the list is rebuilt from page 1 with flag
                            // 0 so the changed row shows its new state.
                            page=1;
                            loadData(0);
                        }
                }catch (JSONException e){

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
            }
        });
    }
}
