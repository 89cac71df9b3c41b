/*
 * Assigns selected employees to a support order and sets the support dates. The launching intent's
 * "Message" bundle supplies the type and order ids. Type "1" shows a start and end date section,
 * and any other type shows a single date section with a time range field. On open, the order's
 * branch name is fetched and shown. The post field opens a multi-select picker whose result fills
 * json and userIds, and the submit button runs sendPost, which checks those selections and the
 * dates before posting them.
 */
package com.renbevel.erp.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.bean.SelectDepBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportPairenActivity extends BaseActivity {

    ImageView back;
    TextView title;
    LinearLayout ll01;
    LinearLayout ll02;
    LinearLayout ll03;
    EditText startDate;
    EditText endDate;
    EditText startDate2;
    EditText workTime2;//其他工作支援时间
    String type = "";//类型
    /**
     * Filled from the launching bundle; the same value is sent to the detail lookup and later as
     * orderId when saving.
     */
    String orderIds = "";

    Button login_btn;
    EditText post;
    LinearLayout outPost;
    /**
     * Entries returned by the picker; stays null until a result arrives, and sendPost refuses to
     * submit while it is null or empty.
     */
    ArrayList<SelectDepBean> json;
    TextView q_branch_name;
    /**
     * Ids collected from json in the same order; cleared and refilled on each picker result, then
     * comma-joined in sendPost.
     */
    ArrayList userIds = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_operation);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        //返回键
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        title = findViewById(R.id.title);
        title.setText("我的派人");

        //获取布局
        ll01 = findViewById(R.id.ll01);
        ll02 = findViewById(R.id.ll02);
        ll03 = findViewById(R.id.ll03);
        startDate2 = findViewById(R.id.startDate2);
        workTime2 = findViewById(R.id.workTime2);
        // The range is picked with two chained dialogs: confirming the first writes the start
        // alone, then opens the second, whose confirm rewrites the field as start-end, for example
        // 08:30-17:00. Closing the second dialog without confirming leaves only the start time in
        // the field.
        workTime2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                DatePickDialog dialog = new DatePickDialog(SupportPairenActivity.this);

                dialog.setYearLimt(5);
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_HM);
                dialog.setMessageFormat("yyyy-MM-dd");
                dialog.setOnChangeLisener(null);
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // Declared outside the second dialog so its callback can capture it and
                        // prefix the end time.
                        String startTime = DateFormat.format("HH:mm", date).toString();
                        workTime2.setText(startTime);

                        DatePickDialog dialog2 = new DatePickDialog(SupportPairenActivity.this);

                        dialog2.setYearLimt(5);
                        dialog2.setTitle("选择时间");
                        dialog2.setType(DateType.TYPE_HM);
                        dialog2.setMessageFormat("yyyy-MM-dd");
                        dialog2.setOnChangeLisener(null);
                        dialog2.setOnSureLisener(new OnSureLisener() {
                            @Override
                            public void onSure(Date date) {
                                String endTime = DateFormat.format("HH:mm", date).toString();
                                workTime2.setText(startTime+"-"+endTime);


                            }
                        });
                        dialog2.show();

                    }
                });
                dialog.show();

            }
        });

        // Single date used by any type other than "1"; sendPost sends it on its own as datas.
        startDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickDialog dialog = new DatePickDialog(SupportPairenActivity.this);

                dialog.setYearLimt(5);
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_YMD);
                dialog.setMessageFormat("yyyy-MM-dd");
                dialog.setOnChangeLisener(null);
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        startDate2.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                    }
                });
                dialog.show();

            }
        });



        login_btn = findViewById(R.id.login_btn);
        outPost = findViewById(R.id.outPost);
        q_branch_name =findViewById(R.id.q_branch_name);
        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);
        // Start of the range for type "1"; sendPost joins it with endDate as "start,end".
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialog dialog = new DatePickDialog(SupportPairenActivity.this);

                dialog.setYearLimt(5);
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_YMD);
                dialog.setMessageFormat("yyyy-MM-dd");
                dialog.setOnChangeLisener(null);
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        startDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                    }
                });
                dialog.show();
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialog dialog = new DatePickDialog(SupportPairenActivity.this);

                dialog.setYearLimt(5);
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_YMD);
                dialog.setMessageFormat("yyyy-MM-dd");
                dialog.setOnChangeLisener(null);
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        endDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                    }
                });
                dialog.show();
            }
        });
        post = findViewById(R.id.post);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets shared static fields on other activities before launching the picker;
                // pageStatus mirrors whether this screen is in type "1" mode.
                MainActivity.peopleOrPost = "0";
                if (type.equals("1")) {
                    SendSupportActivity.pageStatus = true;
                } else {
                    SendSupportActivity.pageStatus = false;
                }

                // Request code 1 must match the check in onActivityResult, or the selection is
                // ignored.
                startActivityForResult(new Intent(SupportPairenActivity.this, SelectPeopleOragnMultiplePost.class), 1);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });


        // With no bundle, type and orderIds stay empty strings, no details are loaded and the
        // sections keep their layout visibility; the third section is hidden in both branches.
        Bundle bundle = getIntent().getBundleExtra("Message");
        if (bundle != null) {
            type =bundle.getString("type");
            orderIds =bundle.getString("orderIds");
            if(type.equals("1")){
                ll01.setVisibility(View.VISIBLE);
                ll02.setVisibility(View.GONE);
                ll03.setVisibility(View.GONE);

            }else{
                ll01.setVisibility(View.GONE);
                ll02.setVisibility(View.VISIBLE);
                ll03.setVisibility(View.GONE);

            }
            getInfo(orderIds);
        }

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPost(orderIds);
            }
        });

    }


    /**
     * Shows the progress dialog, requests order details, and on code "200" shows branch_name; any
     * other code shows the server msg. The dialog is hidden after parsing even when JSONException
     * is thrown, because the catch falls through to the hide call.
     */
    private void getInfo(String orderIds) {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("orderIds",orderIds);
        Okhttp3.get("/api/ade/findOrderDetails", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject1 = new JSONObject(retDetail);
                    if (jsonObject1.getString("code").equals("200")) {
                        // data is read as a string and parsed a second time, since getString
                        // returns the text of a nested value.
                        JSONObject jsonObject = new JSONObject(jsonObject1.getString("data"));
                        q_branch_name.setText( jsonObject.getString("branch_name"));
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Only request code 1 with non-null data is handled; resultCode is not checked. outPost is
     * emptied first, so a new pick replaces the displayed rows instead of adding to them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1) {
                try {
                    // A missing "json" extra sets json to null, which makes sendPost stop at the
                    // selection check.
                    json = data.getParcelableArrayListExtra("json");
                    outPost.removeAllViews();
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    if (json != null) {
                        userIds.clear();
                        for (int i = 0; i < json.size(); i++) {
                            // Each entry adds one id and one row. For example, two entries with
                            // barchIds 12 and 15 give userIds [12, 15], which is sent as "12,15".
                            userIds.add(json.get(i).barchIds);
                            View views = layoutInflater.inflate(R.layout.item_text3, null);
                            TextView dep = views.findViewById(R.id.dep);
                            TextView post = views.findViewById(R.id.post);
                            dep.setText(json.get(i).name);
                            post.setText(json.get(i).label);
                            outPost.addView(views);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Checks run in order: selection first, then the dates for the current type. The first failure
     * shows a toast and returns before the progress dialog opens, so no dialog is left showing.
     * updateType is always "1".
     */
    private void sendPost(String orderId) {
        ArrayMap params = new ArrayMap<>();

        if(json == null){
            Toast.makeText(getApplicationContext(), "请选择员工", Toast.LENGTH_SHORT).show();
            return;
        }
        if(json.size() == 0){
            Toast.makeText(getApplicationContext(), "请选择员工", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type.equals("1")) {
            if(startDate.getText().toString().equals("")){
                Toast.makeText(getApplicationContext(), "支援日期不可为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if(endDate.getText().toString().equals("")){
                Toast.makeText(getApplicationContext(), "支援日期不可为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both dates are required for type "1" and are sent as one comma-joined value. Their
            // order is not checked.
            params.put("datas",startDate.getText().toString()+ "," + endDate.getText().toString());

        }else{
            if(startDate2.getText().toString().equals("")){
                Toast.makeText(getApplicationContext(), "支援日期不可为空", Toast.LENGTH_SHORT).show();
                return;
            }
            params.put("datas",startDate2.getText().toString());

        }
        showProgressDialog(this);
        params.put("updateType","1");
        params.put("orderType",type);
        params.put("orderId",orderId);
        params.put("userIds", StringUtils.join(userIds.toArray(), ","));
        // On code "200" the screen shows the server msg and closes. Any other code shows msg and
        // stays open for another try. The dialog is hidden before parsing, so a JSONException
        // cannot leave it visible.
        Okhttp3.postJSON(this, "/api/ade/upDateOrderUser", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);

                    if (jsonObject.getString("code").equals("200")) {

                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();


                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);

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
