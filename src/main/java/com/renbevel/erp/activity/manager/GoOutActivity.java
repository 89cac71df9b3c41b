/*
 * Collects a going-out record for the logged-in user and posts it to the staff state record
 * endpoint. onCreate wires every view. The start time defaults to now, and both time fields open a
 * date-time picker. The end picker works out the trip length in hours and stores it in count and
 * the day label. The map button returns an address through onActivityResult into quittype. The
 * user id from the login preferences is shared by the save handler and getPeople, which reloads
 * the display name on each onResume.
 */
package com.renbevel.erp.activity.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.TimeUtils;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GoOutActivity extends BaseActivity {
    TextView day;
    ImageView back, gomap;
    private EditText entry, entry2, quittype, name, reason;
    Button save_btn;
    /**
     * uid is read from the login preferences in onCreate and stays empty when no user is stored;
     * imgUrl and handover go into the save request with the values set here.
     */
    String uid = "", imgUrl = "", handover = "0";
    ArrayList quitList;
    /**
     * Holds the hours between the chosen end and start, as returned by TimeUtils.getTimeHour; it
     * is reset to 0 whenever the end time is rejected.
     */
    long count = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goout);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        name = findViewById(R.id.name);
        reason = findViewById(R.id.reason);
        day = findViewById(R.id.day);
        gomap = findViewById(R.id.gomap);
        gomap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoOutActivity.this, MapPositionActivity.class);
                // Request code 1 is the value onActivityResult checks before it reads the returned
                // address.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        quittype = findViewById(R.id.quittype);
        entry = findViewById(R.id.entry);
        entry2 = findViewById(R.id.entry2);
        // This is the same pattern the pickers write, so the prefilled start text and any picked
        // value share one format: four-digit year, month and day, then hours and minutes.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        // The start time is prefilled with the current moment, so only the end time must be picked
        // before saving.
        entry.setText(df.format(c.getTime()));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(GoOutActivity.this);
//设置上下年分限制
                dialog.setYearLimt(5);
//设置标题
                dialog.setTitle("选择时间");
//设置类型
               dialog.setType(DateType.TYPE_ALL);
//设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");
//设置选择回调
                dialog.setOnChangeLisener(null);
//设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // Changing the start here does not recompute count or the day label; only
                        // the end picker does that.
                        entry.setText(DateFormat.format("yyyy-MM-dd HH:mm", date).toString());
                    }
                });
                dialog.show();
            }
        });
        entry2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(GoOutActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_ALL);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        entry2.setText(DateFormat.format("yyyy-MM-dd HH:mm", date).toString());
                        // This is recomputed from both fields' current text after each end pick,
                        // so the start must already be set; the result is whatever
                        // TimeUtils.getTimeHour returns for the end text, the start text and 8.
                        count = TimeUtils.getTimeHour(entry2.getText().toString(), entry.getText().toString(), 8);
                        // An end that yields zero or fewer hours is cleared and the label shows 0
                        // hours, so the empty-end check in the save handler blocks submission
                        // until a later pick gives a positive count.
                        if (count <= 0) {
                            entry2.setText("");
                            count = 0;
                            day.setText("本次外出共 " + count + " 小时");
                            Toast.makeText(getApplicationContext(), "结束时间选择错误", Toast.LENGTH_SHORT).show();
                        } else {
                            day.setText("本次外出共 " + count + " 小时");
                        }
                    }
                });
                dialog.show();
            }
        });
        SharedPreferences infoPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // Becomes an empty string when nobody is stored, and is then sent as it is to both
        // endpoints.
        uid = infoPreferences.getString("currentuser", "");
        save_btn = findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order start, end, remark and stop at the first empty
                // field, so only one toast is shown.
                if (entry.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择开始日期", Toast.LENGTH_SHORT).show();
                } else if (entry2.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择结束日期", Toast.LENGTH_SHORT).show();
                } else if (reason.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                } else {
                    // Both callbacks hide this dialog, including when the response body is not
                    // valid JSON.
                    showProgressDialog(GoOutActivity.this);
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    map.put("userId", uid);
                    map.put("changeStatus", "2");// 转换状态
                    // changeTime takes the start text, and leaveType below carries whatever
                    // address or typed text is in quittype.
                    map.put("changeTime", entry.getText().toString());//  转换时间
                    map.put("remark", reason.getText().toString());//备注
                    map.put("imgUrl", imgUrl);//  图片路径
                    map.put("leaveType", quittype.getText().toString());
                    map.put("handover", handover);
                    Okhttp3.postJSON(GoOutActivity.this, "/api/org/saveStaffStateRecord", map, new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) {
                            hideProgressDialog();
                            String retDetail = info.getRetDetail();
                            try {
                                JSONObject object = new JSONObject(retDetail);
                                if (object.getString("code").equals("200")) {
                                    Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    // Only a 200 response closes the screen; any other code shows
                                    // the server message and keeps the form filled for another
                                    // try.
                                    finish();
                                    overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                } else {
                                    Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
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
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map pick returns no intent and leaves quittype unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == 1) {
            String address = data.getStringExtra("address");
            quittype.setText(address);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again after each return from another screen, such as the map
        // picker, so the name is fetched every time.
        getPeople();
    }

    /**
     * Shows a progress dialog that both callbacks hide. On success the label from the data object
     * fills the name field; a non-200 code shows the server message, and a parse error is only
     * logged.
     */
    public void getPeople() {
        showProgressDialog(this);
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("id", uid);
        Okhttp3.get("/api/org/findSysUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        JSONObject object2 = new JSONObject(object.getString("data"));
                        name.setText(object2.getString("label"));
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same exit animation as the back button.
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
}
