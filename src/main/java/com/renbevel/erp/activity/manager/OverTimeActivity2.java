/*
 * Builds an overtime request form: onCreate wires the views, pre-fills the start time with the
 * current minute, reads the user id from the login preferences and requests the category list,
 * while onResume reloads the applicant name from the server every time the screen comes back.
 * Picking an end time computes an hour count against the start time and rejects results of zero or
 * below. The save button checks that start, end and remark are filled, then posts the form as JSON
 * and closes the screen when the server answers code 200. getInfo stores the category names in
 * quitList, and the category field reads that list when tapped.
 */
package com.renbevel.erp.activity.manager;

import android.app.Activity;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加班申请
 */
public class OverTimeActivity2 extends BaseActivity{

    ImageView back;

    /*申请人ID*/
    String uid="";
    /*申请人姓名*/
    private EditText name;
    /*开始时间*/
    private EditText startTime;
    /*结束时间*/
    private EditText endTime;
    /*加班时长*/
    TextView day;

    /*证明*/
    String imgUrl="";

    /*加班备注*/
    private EditText reason;

    /*加班类别*/
    private EditText quittype;

    /*工作交接*/
    String handover="0";

    Button save_btn;

    /**
     * Category names from getInfo, holding String items only; it stays null until that request
     * succeeds.
     */
    ArrayList quitList;

    /**
     * Hour count from the last end-time pick, reset to 0 when that pick is rejected; it is only
     * shown in the day label.
     */
    long count=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtime2);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Calling overridePendingTransition right after finish makes the exit use this
                // slide pair instead of the default animation; the same pair is used on every exit
                // path in these screens.
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        name=findViewById(R.id.name);
        reason=findViewById(R.id.reason);
        day=findViewById(R.id.day);
        quittype=findViewById(R.id.quittype);
        quittype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // quitList is still null before getInfo's response is parsed, or after a failed
                // load, so a tap at that point is ignored.
                if (quitList == null) {
                    return;
                }
                AlertDialog.Builder builder=new AlertDialog.Builder(OverTimeActivity2.this);
                // toArray with a sized String array keeps the element type, so the cast holds
                // while getInfo only adds strings; titles is final so the item callback can index
                // it with which.
                final String[] titles =(String[])quitList.toArray(new String[quitList.size()]);
                builder.setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen name stays in the field and is read again on save as
                        // leaveType.
                        quittype.setText(titles[which]);
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
        startTime=findViewById(R.id.entry);
        endTime=findViewById(R.id.entry2);

        // Pre-fills the start field to the minute in the same yyyy-MM-dd HH:mm pattern the pickers
        // write, so both time fields always hold one format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);
        startTime.setText(sdf.format(calendar.getTime()));


        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Picking a new start time does not recompute count; the hour label only changes
                // when an end time is picked.
                DatePickDialog dialog=new DatePickDialog(OverTimeActivity2.this);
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
                        startTime.setText(DateFormat.format("yyyy-MM-dd HH:mm",date).toString());
                    }
                });
                dialog.show();
            }
        });

        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickDialog dialog=new DatePickDialog(OverTimeActivity2.this);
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
                        endTime.setText(DateFormat.format("yyyy-MM-dd HH:mm",date).toString());

                        // TimeUtils.getTimeHour gets the end text first and the start text second.
                        // A result of zero or below is treated as an invalid range: the end field
                        // is cleared, count and the label drop to 0, and a toast asks for a new
                        // end time, so the save check below then blocks submission until a valid
                        // end is chosen.
                        count=TimeUtils.getTimeHour(endTime.getText().toString(), startTime.getText().toString(),24);
                        if (count<=0)
                        {
                            endTime.setText("");
                            count=0;
                            day.setText("本次加班共 "+count+" 小时");
                            Toast.makeText(getApplicationContext(),"结束时间选择错误",Toast.LENGTH_SHORT).show();
                        }else {
                            day.setText("本次加班共 "+count+" 小时");
                        }

                    }
                });
                dialog.show();
            }
        });

        // uid must be set here because onResume runs after onCreate and sends it to findSysUser;
        // an empty string is used when no user is stored.
        SharedPreferences sp =getSharedPreferences("login", Activity.MODE_PRIVATE);
        uid=sp.getString("currentuser", "");
        save_btn=findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order start, end, remark, and the first empty field gets a toast
                // and stops the save; the category field may be left empty.
                if (startTime.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"请选择开始日期",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (endTime.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"请选择结束日期",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (reason.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"请输入备注",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both callbacks below hide this dialog again.
                showProgressDialog(OverTimeActivity2.this);

                ArrayMap<String, Object> mMap  = new ArrayMap<>();
                mMap.put("userId", uid);
                mMap.put("changeStatus", "2");
                // changeTime carries the start time text; imgUrl and handover keep their field
                // defaults, an empty string and "0", because nothing in this screen changes them.
                mMap.put("changeTime",startTime.getText().toString());
                mMap.put("remark", reason.getText().toString());
                mMap.put("imgUrl", imgUrl);
                mMap.put("leaveType", quittype.getText().toString());
                mMap.put("handover",handover);
                Okhttp3.postJSON(OverTimeActivity2.this, "/api/org/saveStaffStateRecord",mMap, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        hideProgressDialog();
                        JSONObject jsonObject;
                        // code is read with getString, which in org.json converts a numeric 200 to
                        // "200" as well; the server's msg is shown whether the save succeeds or
                        // not.
                        String json = info.getRetDetail();
                        try {
                            jsonObject =new JSONObject(json);
                            if (jsonObject.getString("code").equals("200")) {
                                Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                // The screen closes only on code 200, so the filled form stays
                                // open after a server error.
                                finish();
                                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
                            } else {
                                Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks code or msg, ends here with no
                            // message to the user; the progress dialog was already hidden above.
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
        });
        // Runs after every listener is set, so the category field can use quitList as soon as the
        // reply arrives.
        getInfo();
    }


    /**
     * Posts groupChars=overTime and reads the reply's data field as a separate JSON text whose
     * overTime array holds objects with an itemText name. No progress dialog is shown, so the form
     * stays usable while this loads.
     */
    public void getInfo()
    {
        ArrayMap<String,Object> map=new ArrayMap();
        map.put("groupChars","overTime");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars",map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                JSONObject jsonObject;
                String json = info.getRetDetail();
                try {
                    jsonObject =new JSONObject(json);
                    JSONObject jsonObject1;
                    if (jsonObject.getString("code").equals("200")) {
                        jsonObject1 = new JSONObject(jsonObject.getString("data"));

                        JSONArray array=new JSONArray(jsonObject1.getString("overTime"));
                        // A fresh list is built on each successful reply, so repeated calls never
                        // duplicate names.
                        quitList=new ArrayList<String>();
                        for(int i=0;i<array.length();i++){
                            JSONObject obj = array.getJSONObject(i);
                            quitList.add(obj.getString("itemText"));
                            // The first item becomes the default category, so leaveType has a
                            // value even if the chooser is never opened.
                            if (i==0)
                            {
                                quittype.setText(obj.getString("itemText"));
                            }

                        }
                    } else {
                        Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on first start right after onCreate and again on every return to the screen, so the
        // name is refetched each time.
        super.onResume();
        getPeople();
    }

    /**
     * Sends uid as id in a GET request and writes the returned label into the name field; on
     * failure only the progress dialog is hidden and the name keeps its previous text.
     */
    public void getPeople(){
        showProgressDialog(this);
        ArrayMap<String, Object> mMap = new ArrayMap<>();
        mMap.put("id", uid);
        Okhttp3.get("/api/org/findSysUser", mMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                JSONObject jsonObject;
                String json = info.getRetDetail();
                try {
                    jsonObject =new JSONObject(json);
                    JSONObject jsonObject1;
                    if (jsonObject.getString("code").equals("200")) {
                        jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        name.setText(jsonObject1.getString("label"));
                    } else {
                        Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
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

    /**
     * Adds the same slide animation as the back button when leaving through the system back key.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
    }
}
