/*
 * Shows one user's monthly attendance summary for a chosen year and month. strTime starts at the
 * current month in yyyy-MM form. Picking a month in the date dialog updates strTime and calls
 * getInfo again. getInfo posts strTime to /api/ade/findMonthLyReportByUserId and fills eight text
 * views with counts. On an error code it shows the server's message instead.
 */
package com.renbevel.erp.activity.manager;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends BaseActivity {
    ImageView back;
    TextView time, tv01, tv02, tv03, tv04, tv05, tv06, tv07, tv08;
    /**
     * Sent as yearMonth; it is set in yyyy-MM form in onCreate and by the picker.
     */
    String strTime = "";//时间选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        // A zero offset keeps the calendar at the current moment.
        calendar.add(Calendar.DATE, 0);
        time = findViewById(R.id.time);
        strTime = sim.format(calendar.getTime()).toString();
        time.setText(strTime);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialog dialog = new DatePickDialog(AttendanceActivity.this);
                dialog.setYearLimt(5);
                dialog.setTitle("选择时间");
                // Limits the picker to year and month, matching the yyyy-MM value getInfo sends.
                dialog.setType(DateType.TYPE_YM);
                dialog.setMessageFormat("yyyy-MM");
                dialog.setOnChangeLisener(null);
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // Formatting to yyyy-MM drops the day, so any day picked within a month
                        // asks for the same report.
                        strTime = DateFormat.format("yyyy-MM", date).toString();
                        time.setText(strTime);
                        getInfo();
                    }
                });
                dialog.show();
            }
        });
        tv01 = findViewById(R.id.tv01);
        tv02 = findViewById(R.id.tv02);
        tv03 = findViewById(R.id.tv03);
        tv04 = findViewById(R.id.tv04);
        tv05 = findViewById(R.id.tv05);
        tv06 = findViewById(R.id.tv06);
        tv07 = findViewById(R.id.tv07);
        tv08 = findViewById(R.id.tv08);
        // Called only after all eight text views are bound, because a successful response writes
        // into each of them.
        getInfo();

    }

    public void getInfo() {
        showProgressDialog(AttendanceActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("yearMonth", strTime);
        Okhttp3.postJSON(AttendanceActivity.this, "/api/ade/findMonthLyReportByUserId", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        // data is read as a JSON object through its string form; the first three
                        // values get a days suffix and the other five a times suffix.
                        JSONObject object1 = new JSONObject(object.getString("data"));
                        tv01.setText(object1.getString("attendanceDays") + "天");
                        tv02.setText(object1.getString("actualDays") + "天");
                        tv03.setText(object1.getString("rest") + "天");
                        tv04.setText(object1.getString("actualNum") + "次");
                        tv05.setText(object1.getString("missNum") + "次");
                        tv06.setText(object1.getString("earlyNum") + "次");
                        tv07.setText(object1.getString("lateNum") + "次");
                        tv08.setText(object1.getString("overtimeNum") + "次");
                    } else {
                        // Any code other than 200 shows the server's msg text and leaves the
                        // numbers from the previous request on screen.
                        Toast.makeText(AttendanceActivity.this.getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch so the dialog is hidden even when a field is missing and
                // parsing throws.
                hideProgressDialog();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                // Shows a network error message; the previously shown numbers stay.
                Toast.makeText(AttendanceActivity.this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
