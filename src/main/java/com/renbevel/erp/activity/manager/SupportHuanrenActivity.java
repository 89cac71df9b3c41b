/*
 * Screen for changing the staff assigned to an existing order. On creation it reads "type" and
 * "orderIds" from the intent's "Message" bundle. Type "1" shows a date-range section, and any
 * other type shows a single date with a time span. It then loads the order's branch and current
 * people into outPost. The post field opens a multi-select picker whose result replaces those rows
 * and rebuilds userIds. The submit button checks the picked people and the dates for the current
 * type, posts them with updateType "2", and closes the screen on a "200" reply.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportHuanrenActivity extends BaseActivity {

    ImageView back;
    TextView title;
    LinearLayout ll01;
    LinearLayout ll02;
    LinearLayout ll03;
    EditText startDate;
    EditText endDate;
    EditText startDate2;
    EditText workTime2;
    Button login_btn;
    LinearLayout outPost;
    EditText post;
    TextView q_branch_name;
    /**
     * Last list returned by the picker, null until a selection comes back; sendPost refuses to
     * submit while it is null or empty, so the rows that getInfo loads never count as a selection.
     */
    ArrayList<SelectDepBean> json;
    /**
     * "1" means date-range mode and any other value means single date plus time span; it stays ""
     * when the activity starts without a "Message" bundle.
     */
    String type = "";
    String orderIds = "";
    /**
     * Raw list of each picked entry's barchIds, in picker order, joined with commas when the form
     * is submitted.
     */
    ArrayList userIds = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_operation);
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
        title.setText("我的换人");
        ll01 = findViewById(R.id.ll01);
        ll02 = findViewById(R.id.ll02);
        ll03 = findViewById(R.id.ll03);

        startDate2 = findViewById(R.id.startDate2);
        workTime2 = findViewById(R.id.workTime2);

        // Chains two time pickers: confirming the first shows the start time alone and opens a
        // second picker for the end time, so picking 08:30 then 17:00 ends as "08:30-17:00"; if
        // the second picker is never confirmed the field keeps only the start time.
        workTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickDialog dialog = new DatePickDialog(SupportHuanrenActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_HM);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // start is captured by the inner callback, so it must stay effectively
                        // final.
                        String start = DateFormat.format("HH:mm", date).toString();
                        workTime2.setText(start);

                        final DatePickDialog dialog = new DatePickDialog(SupportHuanrenActivity.this);
                        //设置上下年分限制
                        dialog.setYearLimt(5);
                        //设置标题
                        dialog.setTitle("选择时间");
                        //设置类型
                        dialog.setType(DateType.TYPE_HM);
                        //设置消息体的显示格式，日期格式
                        dialog.setMessageFormat("yyyy-MM-dd");
                        //设置选择回调
                        dialog.setOnChangeLisener(null);
                        //设置点击确定按钮回调
                        dialog.setOnSureLisener(new OnSureLisener() {
                            @Override
                            public void onSure(Date date) {
                                String end = DateFormat.format("HH:mm", date).toString();
                                workTime2.setText(start + "-" + end);
                            }
                        });
                        dialog.show();
                    }
                });
                dialog.show();
            }
        });

        // Single support date used only outside type "1", stored as yyyy-MM-dd.
        startDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickDialog dialog = new DatePickDialog(SupportHuanrenActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_YMD);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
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
        q_branch_name = findViewById(R.id.q_branch_name);
        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);
        // startDate and endDate form the range used in type "1"; each picker only fills its own
        // field.
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickDialog dialog = new DatePickDialog(SupportHuanrenActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_YMD);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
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
            public void onClick(View v) {
                final DatePickDialog dialog = new DatePickDialog(SupportHuanrenActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_YMD);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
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
            public void onClick(View v) {
                // These static flags are set before the picker starts; pageStatus is true only in
                // type "1" mode.
                MainActivity.peopleOrPost = "0";
                if (type.equals("1")) {
                    SendSupportActivity.pageStatus = true;
                } else {
                    SendSupportActivity.pageStatus = false;
                }
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(new Intent(SupportHuanrenActivity.this, SelectPeopleOragnMultiplePost.class), 1);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        // Without the bundle, type and orderIds stay "", no section is toggled and nothing is
        // loaded.
        Bundle bundle = getIntent().getBundleExtra("Message");
        if (bundle != null) {
            type = bundle.getString("type");
            orderIds = bundle.getString("orderIds");
            if (type.equals("1")) {
                ll01.setVisibility(View.VISIBLE);
                ll02.setVisibility(View.GONE);
                ll03.setVisibility(View.GONE);
            } else {
                ll01.setVisibility(View.GONE);
                ll02.setVisibility(View.VISIBLE);
                ll03.setVisibility(View.VISIBLE);
            }
            // Runs after the sections are toggled, so the loaded rows appear under whichever
            // layout the type selected.
            getInfo(orderIds);
        }
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPost(orderIds);
            }
        });
    }

    /**
     * Fetches the order with a GET, passing orderId as "orderIds". On code "200" it shows
     * branch_name and rebuilds outPost from the IsSupport array, one row per entry with its
     * branch_name and user_name. Any other code shows the server's msg.
     */
    private void getInfo(String orderId) {
        showProgressDialog(SupportHuanrenActivity.this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("orderIds", orderId);
        Okhttp3.get("/api/ade/findOrderDetails", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String ret = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    if (jsonObject.getString("code").equals("200")) {
                        // "data" arrives as a JSON-encoded string, so it is parsed a second time.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        q_branch_name.setText(data.getString("branch_name"));
                        // Kept in a separate try so the branch name already set survives a bad
                        // IsSupport value.
                        try {
                            JSONArray jsonArray = new JSONArray(data.getString("IsSupport"));
                            // Clearing first stops rows from stacking up if the list is rebuilt.
                            outPost.removeAllViews();
                            LayoutInflater inflater = LayoutInflater.from(SupportHuanrenActivity.this);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                View view_filter = inflater.inflate(R.layout.item_text3, null);
                                TextView dep = view_filter.findViewById(R.id.dep);
                                TextView post = view_filter.findViewById(R.id.post);
                                dep.setText(object.getString("branch_name"));
                                post.setText(object.getString("user_name"));
                                outPost.addView(view_filter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after both catches, so the dialog closes even when the reply is not valid
                // JSON.
                hideProgressDialog();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent datas) {
        super.onActivityResult(requestCode, resultCode, datas);
        // A null intent, as when the picker closes without setting a result, leaves the previous
        // selection and rows unchanged.
        if (datas == null) {
            return;
        }
        if (requestCode == 1) {
            try {
                // Replaces any earlier selection; if the extra is absent, json becomes null and
                // outPost is left empty.
                json = datas.getParcelableArrayListExtra("json");
                outPost.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(this);
                if (json != null) {
                    // userIds is only reset when a list arrived; with a null list sendPost rejects
                    // the submit on json anyway.
                    userIds.clear();
                    for (int i = 0; i < json.size(); i++) {
                        // Each selected entry adds exactly one id, so userIds and the displayed
                        // rows stay the same length and order.
                        userIds.add(json.get(i).barchIds);
                        View view_filter = inflater.inflate(R.layout.item_text3, null);
                        TextView dep = view_filter.findViewById(R.id.dep);
                        TextView post = view_filter.findViewById(R.id.post);
                        dep.setText(json.get(i).name);
                        post.setText(json.get(i).label);
                        outPost.addView(view_filter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order: a non-empty selection first, then the fields of the current mode, each
     * failure showing a toast and returning before anything is sent. Type "1" sends "datas" as
     * "yyyy-MM-dd,yyyy-MM-dd" from the two range fields. Other types send the single date as
     * "datas" and the span, for example "08:30-17:00", as "workTime".
     */
    private void sendPost(String orderId) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (json == null) {
            Toast.makeText(getApplicationContext(), "请选择员工", Toast.LENGTH_SHORT).show();
            return;
        }
        if (json.size() == 0) {
            Toast.makeText(getApplicationContext(), "请选择员工", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type.equals("1")) {
            // Both range ends are required; either one empty stops the submit with the same
            // message.
            if (startDate.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "支援日期不可为空", Toast.LENGTH_SHORT).show();
                return;
            } else if (endDate.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "支援日期不可为空", Toast.LENGTH_SHORT).show();
                return;
            }
            params.put("datas", startDate.getText().toString() + "," + endDate.getText().toString());
        } else {
            if (startDate2.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "支援日期不可为空", Toast.LENGTH_SHORT).show();
                return;
            } else if (workTime2.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "支援时间不可为空", Toast.LENGTH_SHORT).show();
                return;
            }
            params.put("datas", startDate2.getText().toString());
            params.put("workTime", workTime2.getText().toString());
        }
        // Shown only after validation passes, so the early returns never leave a dialog open.
        showProgressDialog(SupportHuanrenActivity.this);
        params.put("updateType", "2");
        params.put("orderType", type);
        params.put("orderId", orderId);
        // For picked ids 12 and 15 this sends "12,15"; ids come only from the picker, not from the
        // rows getInfo loaded.
        params.put("userIds", StringUtils.join(userIds.toArray(), ","));
        Okhttp3.postJSON(this, "/api/ade/upDateOrderUser", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // Hidden before parsing, so a malformed reply still clears the dialog.
                hideProgressDialog();
                String ret = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The screen closes only on "200"; any other code keeps the form and
                        // selection for another try.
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
                // Network failure keeps the entered data, so the user can resubmit without picking
                // again.
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
