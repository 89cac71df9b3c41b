/*
 * Shows the staff assigned to an order and submits their withdrawal. onCreate reads the type and
 * order ids from the "Message" bundle, and getInfo loads the order's branch and staff into outPost
 * while building the comma-joined userIds string. The post field opens a multi-select staff
 * picker, and onActivityResult replaces both the rows and userIds with its result. The confirm
 * button asks for confirmation, then sendPost submits the type, the order ids and userIds with
 * update type "3", and the screen closes when the server answers code 200. The date and time
 * fields open pickers that only fill their own text.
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
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * type, orderIds and userIds are shared by the loading request, the picker result and the submit
 * call. All three start as empty strings, so they still hold a value when no bundle arrives.
 */
public class SupportCherenActivity extends BaseActivity {
    ImageView back;
    TextView title;
    EditText startDate, endDate, post, workTime2, startDate2;
    /**
     * Holds the last list returned by the staff picker; only onActivityResult reads it.
     */
    ArrayList<SelectDepBean> json;
    /**
     * All four sections are hidden in onCreate, and nothing in this class shows them again.
     */
    LinearLayout hiddenLayout00, hiddenLayout01, hiddenLayout02, hiddenLayout03;
    Button login_btn;
    LinearLayout outPost;
    TextView q_branch_name;
    /**
     * type is compared with "1" to set the picker's page mode and is sent as orderType. orderIds
     * is used both to load the details and as orderId on submit. userIds is rebuilt by getInfo and
     * by onActivityResult.
     */
    String type="",orderIds= "",userIds="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_operation);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition override comes after finish so the closing screen slides out with
                // these animations instead of the default ones.
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        title = findViewById(R.id.title);
        title.setText("我的撤人");
        hiddenLayout00 = findViewById(R.id.ll00);
        hiddenLayout01 = findViewById(R.id.ll01);
        hiddenLayout02 = findViewById(R.id.ll02);
        hiddenLayout03 = findViewById(R.id.ll03);
        startDate2 = findViewById(R.id.startDate2);
        workTime2= findViewById(R.id.workTime2);

        // Picks a time range in two steps. Confirming the first dialog writes the start time into
        // the field at once and opens a second dialog. Confirming that one replaces the text with
        // "start-end", so 08:30 then 17:00 gives "08:30-17:00". Cancelling the second dialog
        // leaves only the start time.
        workTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialog dialog = new DatePickDialog(SupportCherenActivity.this);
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

                        // The nested listener below captures startTime, so the end time is always
                        // paired with the start chosen just before it.
                        String startTime=  DateFormat.format("HH:mm", date).toString();
                        workTime2.setText(startTime);
                        DatePickDialog dialog = new DatePickDialog(SupportCherenActivity.this);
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
                                String endTime=  DateFormat.format("HH:mm", date).toString();

                                workTime2.setText(startTime+"-"+endTime);
                            }
                        });
                        dialog.show();
                    }
                });
                dialog.show();
            }
        });

        // Like startDate and endDate below, this field opens its own day picker and writes the
        // chosen day as yyyy-MM-dd into its own text only.
        startDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialog dialog = new DatePickDialog(SupportCherenActivity.this);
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
        q_branch_name=findViewById(R.id.q_branch_name);

        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialog dialog = new DatePickDialog(SupportCherenActivity.this);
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
            public void onClick(View view) {
                DatePickDialog dialog = new DatePickDialog(SupportCherenActivity.this);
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
                // Sets shared static flags before the picker opens. peopleOrPost becomes "0".
                // SendSupportActivity.pageStatus becomes true only when type is "1", and false for
                // any other value, including the empty default.
                MainActivity.peopleOrPost = "0";
                if(type.equals("1")){
                    SendSupportActivity.pageStatus = true;
                }else{
                    SendSupportActivity.pageStatus = false;
                }
                Intent intent = new Intent(SupportCherenActivity.this, SelectPeopleOragnMultiplePost.class);
                // onActivityResult matches request code 1 to read the picked staff.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        // type and orderIds come only from this bundle. Without it, the order details are never
        // loaded and userIds stays empty, so sendPost would send empty strings.
        Bundle bundle = getIntent().getBundleExtra("Message");
        if (bundle != null) {
            type = bundle.getString("type");
            orderIds = bundle.getString("orderIds");
            getInfo(orderIds);
        }
        hiddenLayout00.setVisibility(View.GONE);
        hiddenLayout01.setVisibility(View.GONE);
        hiddenLayout02.setVisibility(View.GONE);
        hiddenLayout03.setVisibility(View.GONE);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting goes through a confirmation dialog. Only the positive button calls
                // sendPost; the negative button's handler does nothing.
                new AlertDialog(SupportCherenActivity.this, 0, "").builder().setTitle("提示").setMsg("确定操作吗？").setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the orderIds field, which sendPost's parameter of the same name
                        // then shadows.
                        sendPost(orderIds);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            }
        });
    }

    /**
     * Shows the progress dialog, fetches the order details for the given ids, and fills in the
     * branch name and one row per assigned staff member. On success the dialog is hidden after
     * parsing, even if parsing throws. On failure it is hidden right away and a network-error
     * toast is shown.
     */
    private void getInfo(String id){
        showProgressDialog(SupportCherenActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("orderIds", id);
        Okhttp3.get("/api/ade/findOrderDetails", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String json = info.getRetDetail();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    // Any code other than "200" shows the server's msg as a toast and leaves the
                    // existing rows and userIds untouched.
                    if (jsonObject.getString("code").equals("200")) {
                        // data and IsSupport are read with getString and parsed again. This works
                        // whether the server sends them as nested JSON or as encoded text.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        q_branch_name.setText(data.getString("branch_name"));
                        // A malformed IsSupport value is caught here, so the branch name set above
                        // stays on screen.
                        try {
                            JSONArray jsonArray = new JSONArray(data.getString("IsSupport"));
                            // Clearing the rows first stops a repeated load from adding them
                            // twice.
                            outPost.removeAllViews();
                            LayoutInflater inflater = LayoutInflater.from(SupportCherenActivity.this);
                            for(int i=0;i<jsonArray.length();i++) {
                                JSONObject js = jsonArray.getJSONObject(i);
                                // Joins every row's user_id with commas, e.g. "5,4", and sendPost
                                // sends them all. An empty array leaves the previous value in place.
                                userIds = (i == 0 ? "" : userIds + ",") + js.getString("user_id");
                                // Each row shows the branch name in dep and the user name in post,
                                // the same layout that onActivityResult fills.
                                View view = inflater.inflate(R.layout.item_text3, null);
                                TextView dep = view.findViewById(R.id.dep);
                                TextView p = view.findViewById(R.id.post);
                                dep.setText(js.getString("branch_name"));
                                p.setText(js.getString("user_name"));
                                outPost.addView(view);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SupportCherenActivity.this.getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(SupportCherenActivity.this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked staff replace the rows and userIds. With none picked, all staff of the order
        // loaded by getInfo stay listed and are withdrawn.
        if (data != null && requestCode == 1) {
            // Each picked entry's name goes into the dep column and its label into the post
            // column.
            json = data.getParcelableArrayListExtra("json");
            if (json != null && json.size() > 0) {
                outPost.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(this);
                for (int i = 0; i < json.size(); i++) {
                    // Joins the barchIds of the picked entries with commas, so entries with 7 and
                    // 9 give "7,9", and sendPost sends that string as userIds.
                    userIds = (i == 0 ? "" : userIds + ",") + json.get(i).barchIds;
                    View view = inflater.inflate(R.layout.item_text3, null);
                    TextView dep = view.findViewById(R.id.dep);
                    TextView p = view.findViewById(R.id.post);
                    dep.setText(json.get(i).name);
                    p.setText(json.get(i).label);
                    outPost.addView(view);
                }
            }
        }
    }
    /**
     * Posts the withdrawal with updateType "3", the order type, the order ids and userIds, and
     * leaves datas empty. The date and time fields are not included.
     */
    private void sendPost(String orderIds) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        showProgressDialog(SupportCherenActivity.this);
        map.put("updateType","3");
        map.put("orderType",type);
        map.put("orderId",orderIds);
        map.put("userIds",userIds);
        map.put("datas","");
        Okhttp3.postJSON(SupportCherenActivity.this, "/api/ade/upDateOrderUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // The progress dialog is hidden as soon as any response arrives, before the body
                // is parsed.
                hideProgressDialog();
                String json = info.getRetDetail();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    // Code 200 shows the server message and closes the screen. Any other code only
                    // shows the message, so the user can try again.
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(SupportCherenActivity.this.getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else {
                        Toast.makeText(SupportCherenActivity.this.getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // If the body cannot be parsed, the error is only printed, and the screen
                    // stays open with no message.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(SupportCherenActivity.this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
