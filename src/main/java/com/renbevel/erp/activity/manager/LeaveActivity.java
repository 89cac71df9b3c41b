/*
 * Runs a leave-request form that either starts a new approval process or, when opened with a
 * "Message" bundle, shows an existing one for resubmission, viewing, withdrawal or approval.
 * onCreate wires every widget, getInfo fills the type and cause pickers, getPeople loads the
 * person's posts, and the date pickers keep daysOff in step with the chosen range. Submitting
 * first posts a date check and calls setProcess only on code 200. With a bundle, setEnable refills
 * the form from jsonFormData, while sendWorkFlow, setAlert and sendPost carry out process actions.
 * controlSwich gates the edit handlers.
 */
package com.renbevel.erp.activity.manager;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.LQRPhotoSelectUtils;
import com.renbevel.erp.util.OssService;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.TimeUtils;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * showProgressDialog and hideProgressDialog come from BaseActivity and bracket most requests here.
 * The paired ArrayLists below hold display texts and server values at matching indexes, so index i
 * in one list always belongs with index i in its partner.
 */
public class LeaveActivity extends BaseActivity {

    ImageView back;
    TextView getProces;
    CheckBox postIdTxt;
    /**
     * These are public static, so the person field and the three id strings below can be reached
     * from outside the class and outlive one instance. clearData resets the strings when the
     * screen is left by back or after a successful submit.
     */
    public static EditText userId;
    private EditText typeText;
    private EditText causeTypeText;
    private EditText startDate;
    private EditText endDate;
    private EditText remark;
    ImageView addimg;
    /**
     * Display texts of the leave types from getInfo; quitListValue holds the matching server
     * values at the same indexes. Both stay null until that response arrives, which keeps the type
     * picker from opening.
     */
    ArrayList quitList;
    ArrayList quitListValue;
    String imgUrl = "";
    String handover = "0";
    /**
     * Day difference returned by TimeUtils.getTimeDay for the chosen dates. The shown total and
     * daysOff use count+1, and a negative result is reset to 0.
     */
    long count = 0;
    ArrayList bitmapList = new ArrayList();
    /**
     * URLs of the images that belong to the request. setEnable adds the saved ones, an upload adds
     * its URL when it reaches 100, and a row's delete button removes the URL held in that row's
     * tag. setProcess sends the list as imgUrls.
     */
    ArrayList imgList = new ArrayList();
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    /**
     * Texts and values of the leave causes, filled by getInfo the same way as the type lists and
     * null until then.
     */
    ArrayList leaveCauseList;
    ArrayList leaveCauseListValue;
    Button login_btn;
    LinearLayout xiujiaLL;
    RadioGroup rest_rg;
    RadioGroup rest_rg2;
    RadioButton complete_yes;
    RadioButton half_no;
    RadioButton complete_yes2;
    RadioButton half_no2;
    TextView dao;
    TextView day;
    CheckBox conPostIdTxt;
    public static String user_id = "";
    public static String post_id = "";
    public static String conPostId = "";
    /**
     * halfDay is "0" for whole days with a start and an end date, and "1" for a half day with only
     * a start date. halfDayType holds the choice of the second radio group, "0" or "1". Both are
     * sent as they are.
     */
    String halfDay = "0";
    String halfDayType = "0";
    LinearLayout outLL;
    LinearLayout opinionLL;
    String processInstanceId="";
    LinearLayout opinionL;
    LinearLayout shenheLL;
    /**
     * jsonFormData is the saved form as JSON, read key by key in setEnable. allJSON is the whole
     * task record from the bundle, from which templateId, taskId and the fields sent by sendPost
     * are read.
     */
    String jsonFormData="";
    private EditText opinion;
    String allJSON="";
    String id="";
    String templateId="";
    String taskId="";
    /**
     * getProcessInfo builds three parallel lists, task user name, task user id and task id, with
     * one entry per item of the returned list. The reject picker in sendWorkFlow shows the names
     * and takes the ids at the same index.
     */
    ArrayList huituilistUserValue;
    ArrayList huituilistValue;
    Button bt01;
    Button bt02;
    Button bt03;
    ArrayList huituilist;
    /**
     * Set by the reject picker just before setAlert, and read by sendPost for action 1.
     */
    String rejectTaskId="";
    String rejectUserId="";
    /**
     * Total days sent with the request as text: "0.5" for a half day, count+1 for a range, or
     * empty after an invalid range. A resubmission starts from the saved value in allJSON.
     */
    String daysOff="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        StatusBarUtil.setImmersiveStatusBar(this, true);

        MainActivity.pageName="LeaveUesrActivity";

        // 返回按钮
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static ids are cleared before finishing so the next instance does not start
                // from this one's person and posts.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);//摧毁页面事件 触发返回动画
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The diagram URL is built from processInstanceId, which only the bundle branch
                // sets, and that branch is also the one that makes this view visible.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId="+processInstanceId;
                ImageGesture.show(LeaveActivity.this,url);
            }
        });

        // 添加图片
        addimg  = findViewById(R.id.addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // controlSwich is false in the read-only branches, so the edit handlers in
                // onCreate check it first and do nothing while only viewing.
                if(controlSwich==true){
                    selectUpload();
                }
            }
        });

        //请假人
        userId = findViewById(R.id.userId);
        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich==true){
                    // Sets the shared MainActivity.peopleOrPost flag to "0" before opening
                    // SelectPeopleOragn. When this screen comes back to the front, onResume calls
                    // getPeople to reload the posts for the current user_id.
                    MainActivity.peopleOrPost="0";
                    Intent intent = new Intent(LeaveActivity.this, SelectPeopleOragn.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });

        postIdTxt = findViewById(R.id.postIdTxt);
        postIdTxt.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two post boxes keep at least one post selected. Example: with post_id "p1"
                // and conPostId "", unchecking this box re-checks it with a toast and post_id
                // stays "p1"; with conPostId set, the uncheck stands and post_id becomes empty.
                if(controlSwich==true){
                    if (isChecked){
                        // Setting an already checked box to checked fires no new change. The post
                        // id comes from the tag that getPeople stored on the box.
                        postIdTxt.setChecked(true);
                        post_id=postIdTxt.getTag().toString();
                    }else {
                        if(conPostId.equals("")){
                            postIdTxt.setChecked(true);
                            Toast.makeText(getApplicationContext(), "至少选择一个岗位", Toast.LENGTH_SHORT).show();
                        }else{
                            post_id="";
                            postIdTxt.setChecked(false);
                        }
                    }
                }else{
                    // In read-only branches the first change that reaches this listener, such as a
                    // setChecked call from getPeople, disables the box so the user cannot toggle
                    // it afterwards.
                    postIdTxt.setEnabled(false);
                }
            }
        });
        conPostIdTxt = findViewById(R.id.conPostIdTxt);
        conPostIdTxt.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the rule above with the roles swapped: conPostId can be cleared only
                // while post_id is not empty.
                if(controlSwich==true){
                    if (isChecked){
                        conPostIdTxt.setChecked(true);
                        conPostId=conPostIdTxt.getTag().toString();
                    }else {
                        if(post_id.equals("")){
                            conPostIdTxt.setChecked(true);
                            Toast.makeText(getApplicationContext(), "至少选择一个岗位", Toast.LENGTH_SHORT).show();
                        }else{
                            conPostId="";
                            conPostIdTxt.setChecked(false);
                        }
                    }
                }else{
                    conPostIdTxt.setEnabled(false);
                }
            }
        });

        //选择休假
       xiujiaLL = findViewById(R.id.xiujiaLL);
       rest_rg = findViewById(R.id.rest_rg);
       complete_yes = findViewById(R.id.complete_yes);
       half_no = findViewById(R.id.half_no);
        rest_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching between whole days and a half day always clears endDate, so a range
                // picked under the other choice is never sent. A half day hides the end date and
                // fixes daysOff at "0.5". A whole day shows 0 days and needs a new end date before
                // submit passes.
                if(controlSwich==true){
                    endDate.setText("");
                    if (checkedId == complete_yes.getId()) {
                        // 选择是
                        halfDay="0";
                        xiujiaLL.setVisibility(View.GONE);
                        dao.setVisibility(View.VISIBLE);
                        endDate.setVisibility(View.VISIBLE);
                        day.setText("本次请假共 0 天");
                    } else {
                        // 选择否
                        halfDay="1";
                        xiujiaLL.setVisibility(View.VISIBLE);
                        dao.setVisibility(View.GONE);
                        endDate.setVisibility(View.GONE);
                        day.setText("本次请假共 0.5 天");
                        daysOff="0.5";
                    }
                }else {
                    rest_rg.setEnabled(false);
                }
            }
        });
        rest_rg2 = findViewById(R.id.rest_rg2);
        complete_yes2 = findViewById(R.id.complete_yes2);
        half_no2 = findViewById(R.id.half_no2);
        rest_rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only records which half of the day is meant. It has no effect on the day count.
                if(controlSwich==true){
                    if (checkedId == complete_yes2.getId()) {
                        // 选择是
                       halfDayType="0";
                    } else {
                        // 选择否
                        halfDayType="1";
                    }
                }
            }
        });

        //时间
        dao = findViewById(R.id.dao);
        remark = findViewById(R.id.remark);
        day = findViewById(R.id.day);
        outLL = findViewById(R.id.outLL);


        //请假原因
        causeTypeText = findViewById(R.id.causeTypeText);
        causeTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // leaveCauseList is null until getInfo has answered, so a tap before then does
                // nothing.
                if(controlSwich==true && leaveCauseList!=null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(LeaveActivity.this);

                    // The raw lists are copied to String arrays so the dialog index which picks
                    // the text and the stored value at the same position. The value goes into the
                    // view tag, which setProcess sends as causeType.
                    final String[] titles = (String[]) leaveCauseList.toArray(new String[leaveCauseList.size()]);
                    final String[] values = (String[]) leaveCauseListValue.toArray(new String[leaveCauseListValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            causeTypeText.setText(titles[which]);
                            causeTypeText.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });


        // 请假类型
        typeText = findViewById(R.id.typeText);
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same picker pattern as the cause field. The chosen value goes into the tag and
                // is sent as typeId.
                if(controlSwich==true && quitList!=null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(LeaveActivity.this);

                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    final String[] values = (String[]) quitListValue.toArray(new String[quitListValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            typeText.setText(titles[which]);
                            typeText.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        //开始时间
        startDate = findViewById(R.id.startDate);

        //结束时间
        endDate = findViewById(R.id.endDate);

        // Adding zero days leaves the current date, so a new form opens with today as its start
        // date.
        SimpleDateFormat sdf = new SimpleDateFormat ( "yyyy-MM-dd" );
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);
        startDate.setText(sdf.format(calendar.getTime()));
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich==true){
                    DatePickDialog dialog = new DatePickDialog(LeaveActivity.this);
                    //设置上下年分限制
                    dialog.setYearLimt(5);
                    //设置标题
                    dialog.setTitle("选择时间");
                    //设置类型
                    dialog.setType(DateType.TYPE_YMD);
                    //消息格式
                    dialog.setMessageFormat("yyyy-MM-dd");
                    //设置选择回调
                    dialog.setOnChangeLisener(null);
                    //设置点击确定按钮回调
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // After each pick the range is recomputed from both fields. Example: a
                            // count of 2 shows "本次请假共 3 天" and sets daysOff to "3", while a half
                            // day always shows 0.5. A negative count clears the end date and
                            // daysOff, and the text finally left on screen is 0 days.
                            startDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                            String startText= startDate.getText().toString();//开始时间
                            String endText= endDate.getText().toString();//结束时间
                            count = TimeUtils.getTimeDay(endText,startText);
                            if(count<0){
                                endDate.setText("");
                                count=0;
                                if(halfDay.equals("1")){
                                    day.setText("本次请假共 0.5 天");
                                }else{
                                    day.setText("本次请假共 "+(count+1)+" 天");
                                }
                                daysOff="";
                                Toast.makeText(getApplicationContext(), "结束时间选择错误", Toast.LENGTH_SHORT).show();
                                day.setText("本次请假共 0 天");
                            }else{
                                if(halfDay.equals("1")){
                                    day.setText("本次请假共 0.5 天");
                                    daysOff="0.5";
                                }else{
                                    day.setText("本次请假共 "+(count+1)+" 天");
                                    daysOff=""+(count+1);
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich==true){
                    DatePickDialog dialog = new DatePickDialog(LeaveActivity.this);
                    //设置上下年分限制
                    dialog.setYearLimt(5);
                    //设置标题
                    dialog.setTitle("选择时间");
                    //设置类型
                    dialog.setType(DateType.TYPE_YMD);
                    //消息格式
                    dialog.setMessageFormat("yyyy-MM-dd");
                    //设置选择回调
                    dialog.setOnChangeLisener(null);
                    //设置点击确定按钮回调
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // Handled the same way as the start picker. A negative count clears
                            // the end date just chosen and empties daysOff, so for whole days the
                            // submit check then stops at the missing end date.
                            endDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                            String endText= endDate.getText().toString();//结束时间
                            String startText= startDate.getText().toString();//开始时间
                            // As in the start picker, the end date is passed first: both calls
                            // measure the end date against the start date.
                            count = TimeUtils.getTimeDay(endText,startText);
                            if(count<0){
                                endDate.setText("");
                                count=0;
                                if(halfDay.equals("1")){
                                    day.setText("本次请假共 0.5 天");
                                }else{
                                    day.setText("本次请假共 "+(count+1)+" 天");
                                }
                                daysOff="";
                                Toast.makeText(getApplicationContext(), "结束时间选择错误", Toast.LENGTH_SHORT).show();
                                day.setText("本次请假共 0 天");
                            }else{
                                if(halfDay.equals("1")){
                                    day.setText("本次请假共 0.5 天");
                                    daysOff="0.5";
                                }else{
                                    day.setText("本次请假共 "+(count+1)+" 天");
                                    daysOff=""+(count+1);
                                }
                            }

                        }
                    });
                    dialog.show();
                }
            }
        });

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: start date, remark, and
                // then the end date only for whole days, since a half day has no end date.
                if(startDate.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请选择请假开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(remark.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请输入假请备注", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(halfDay.equals("0")){
                    if(endDate.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(), "请选择请假结束日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The progress dialog opened here stays up through the date check and, on code
                // 200, through setProcess, whose callbacks hide it. Every other outcome hides it
                // in this callback.
                showProgressDialog(LeaveActivity.this);
                ArrayMap<String, Object> arrayMap = new ArrayMap<>();
                arrayMap.put("userId",user_id);
                arrayMap.put("startDate",startDate.getText().toString());
                arrayMap.put("halfDayType",halfDayType);
                arrayMap.put("halfDay",halfDay);
                arrayMap.put("endDate",endDate.getText().toString());
                arrayMap.put("postId",post_id);
                arrayMap.put("conPostId",conPostId);
                // breakRecordDateCheck receives the same person, posts and dates as the final
                // request, so a range the server refuses never reaches setProcess. The refusal's
                // msg is shown as the toast.
                Okhttp3.postJSON(LeaveActivity.this, "/api/ade/breakRecordDateCheck", arrayMap, new com.okhttplib.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        String data=info.getRetDetail();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if(jsonObject.getString("code").equals("200")){
                                setProcess();
                            }else {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            hideProgressDialog();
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
        });

        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);

        // A "Message" bundle opens an existing process. Without it, this is a new request for the
        // signed-in user taken from DefaultFragment.objUser.
        Intent intent = this.getIntent();
        final Bundle bundle = intent.getBundleExtra("Message");
        if(bundle!=null){
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            // controlSwich is turned off before setEnable runs. The setChecked calls there
            // therefore reach the radio and box listeners in their read-only branch, and the
            // restored end date is not cleared. Only leibie "4" turns it back on afterwards.
            controlSwich=false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // With leibie "4" the saved form stays editable and the submit button returns.
            // templateId, taskId and daysOff are kept from allJSON for setProcess.
            if(leibie.equals("4")){
                setEnable(true);
                controlSwich=true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(allJSON);
                    templateId=jsonObject.getString("templateId");
                    taskId=jsonObject.getString("taskId");
                    daysOff=jsonObject.getString("daysOff");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(leibie.equals("2")){
                setEnable(false);
                try {
                    JSONObject jsonObject = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if(jsonObject.getString("actType").equals("1")){
                        if(!jsonObject.getString("isSuspended").equals("1")&&!jsonObject.getString("isRevoke").equals("2")){
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if(jsonObject.getString("flowState").equals("2")){
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if(leibie.equals("3")){
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if(leibie.equals("1")){
                setEnable(false);
                getProcessInfo();
            }
            // Past opinions are loaded for every bundle, whatever leibie holds.
            getOpinion();
        }else{
            try {
                // objUser's id and label become the applicant, and onResume then uses this user_id
                // to load the posts.
                user_id=DefaultFragment.objUser.getString("id");
                userId.setText(DefaultFragment.objUser.getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //获取下拉框的值
        getInfo();

        //审核按钮
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes an action code to sendWorkFlow. This one passes 0, which
                // sendPost sends to hangUp.
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second button's action depends on its text: "流程回退" gives 1, a reject with a
                // chosen target, and "流程撤回" gives 3, a revoke. Any other text does nothing.
                if(bt02.getText().toString().equals("流程回退")){
                    sendWorkFlow(1);
                }else if(bt02.getText().toString().equals("流程撤回")){
                    sendWorkFlow(3);
                }
            }
        });
        bt03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 is sent by sendPost to complete.
                sendWorkFlow(2);
            }
        });
    }


    /**
     * 发起流程
     */
    private void setProcess(){
        // Builds the form as JSON text under datas, inside an outer body that carries the
        // starter's id, name and branch from objUser and tableType TABLE_QJD. The method expects
        // the type and cause tags set by getInfo or setEnable, because it reads them with
        // toString.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("userId",user_id);
        arrayMap.put("userName",userId.getText().toString());
        arrayMap.put("postId",post_id);
        arrayMap.put("conPostId",conPostId);
        arrayMap.put("typeId",typeText.getTag().toString());
        arrayMap.put("typeText",typeText.getText().toString());
        arrayMap.put("startDate",startDate.getText().toString());
        arrayMap.put("causeType",causeTypeText.getTag().toString());
        arrayMap.put("causeTypeText",causeTypeText.getText().toString());
        arrayMap.put("endDate",endDate.getText().toString());
        // The image URLs are copied into a String array from imgList at the moment of sending, so
        // rows whose upload has not reached 100 are not included.
        arrayMap.put("imgUrls",imgList.toArray(new String[imgList.size()]));
        arrayMap.put("remark",remark.getText().toString());
        arrayMap.put("halfDay", halfDay);
        arrayMap.put("daysOff",daysOff);
        arrayMap.put("halfDayType", halfDayType);

        String datas=new JSONObject(arrayMap).toString();

        ArrayMap<String, Object> arrayMap2 = new ArrayMap<>();
        // Nothing is sent when objUser is null. If it lacks one of the keys read here, the
        // JSONException ends the method after the stack trace.
        if(DefaultFragment.objUser!=null){
            try {
                arrayMap2.put("startUserId",DefaultFragment.objUser.getString("id"));
                arrayMap2.put("startUserName",DefaultFragment.objUser.getString("label"));
                arrayMap2.put("branchId",DefaultFragment.objUser.getString("branchId"));
                arrayMap2.put("cause","");
                arrayMap2.put("tableType", "TABLE_QJD");
                arrayMap2.put("datas",datas);
                arrayMap2.put("clientType","android");
                String url = "/api/process/service/start";
                // With leibie "4" the same body plus processInstanceId, taskId and templateId goes
                // to stayhairMatterCompl instead of start, so the existing instance is resubmitted
                // rather than a new one started.
                if(leibie.equals("4")){
                    arrayMap2.put("processInstanceId",processInstanceId);
                    arrayMap2.put("taskId",taskId);
                    arrayMap2.put("templateId",templateId);
                    url = "/api/process/service/stayhairMatterCompl";
                }
                Okhttp3.postJSON(LeaveActivity.this, url, arrayMap2, new com.okhttplib.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        String data=info.getRetDetail();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // On success the shared ids are cleared and the screen closes. On any
                            // other code the server msg is shown and the form stays as filled.
                            if(jsonObject.getString("code").equals("200")){
                                hideProgressDialog();
                                clearData();
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                            }else{
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取流程信息
     */
    private void getProcessInfo(){
        // The three reject lists are filled only when the code is 200 and the list is not empty.
        // Otherwise they stay null and the reject picker in sendWorkFlow does not open.
        showProgressDialog(this);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(LeaveActivity.this, "/api/process/service/getProcessInfo", arrayMap, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String data=info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getString("code").equals("200")){
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                        if(jsonArray.length()>0){
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                huituilist.add(object.getString("taskUserName"));
                                huituilistUserValue.add(object.getString("taskUserId"));
                                huituilistValue.add(object.getString("taskId"));
                            }
                        }
                    }else {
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

    /**
     * 获取批示信息
     */
    private void getOpinion(){
        // On each code-200 reply the opinion area is emptied and rebuilt as one title row plus one
        // row per entry. Each row shows handlePeople with examinationName, the time, and the
        // opinion. An empty list leaves the area empty.
        showProgressDialog(this);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(LeaveActivity.this, "/api/process/service/findHandleOpinion", arrayMap, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String data=info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getString("code").equals("200")){
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                        opinionLL.removeAllViews();
                        if(jsonArray.length()>0){
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater factory = LayoutInflater.from(LeaveActivity.this);
                            View view = factory.inflate(R.layout.item_opinion_title,null);
                            opinionLL.addView(view);
                            for (int i=0 ; i < jsonArray.length() ; i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                View rowView = factory.inflate(R.layout.item_opinion,null);
                                TextView name = rowView.findViewById(R.id.name);
                                TextView time = rowView.findViewById(R.id.time);
                                TextView demo = rowView.findViewById(R.id.demo);
                                name.setText(object.getString("handlePeople")+" ("+object.getString("examinationName")+")");
                                time.setText(object.getString("handlePeopleTime"));
                                demo.setText("审批意见："+object.getString("opinion"));
                                opinionLL.addView(rowView);
                            }
                        }
                    }else {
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


    /**
     * 流程操作
     */
    private void sendWorkFlow(int i){
        // Every action except revoke needs an opinion, so an empty box is filled with the default
        // "通过" before confirmation, and that text is what sendPost sends.
        if(i!=3){
            if(opinion.getText().toString().equals("")){
                opinion.setText("通过");
            }
        }
        // A reject first asks which earlier task to return to. Picking item j stores values[j] and
        // userIds[j] before the confirm dialog. Without data from getProcessInfo, huituilist is
        // null and nothing happens.
        if(i==1){
            if(huituilist!=null){
                String[] items = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
                actionSheetDialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
                for (int j = 0; j < items.length; j++) {
                    final int selected = j;
                    actionSheetDialog.addSheetItem(items[j], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId=values[selected];
                                    rejectUserId=userIds[selected];
                                    setAlert(i);
                                }
                            });
                }
                actionSheetDialog.show();
            }

        }else{
            setAlert(i);
        }

    }

    /**
     * 弹出确定框
     */
    private void setAlert(int i){
        // The request goes out only from the confirm button. Cancel just closes the dialog.
        new com.renbevel.erp.util.AlertDialog(LeaveActivity.this, 0, "").builder()
                .setTitle("提示")
                .setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       sendPost(i);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    private void sendPost(int i){
        // Each code builds its own body from allJSON, objUser and the opinion box: 0 goes to
        // hangUp, 1 and 3 go to RevokeRejectJump with type reject or revoke, and 2 goes to
        // complete. A missing key in allJSON or objUser aborts before the request and hides the
        // progress dialog.
        showProgressDialog(LeaveActivity.this);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        String url="";
        try {
            JSONObject jsonObject = new JSONObject(allJSON);
            if(i==0){
                arrayMap.put("processInstanceId",processInstanceId);
                arrayMap.put("templateId", jsonObject.getString("templateId"));
                arrayMap.put("opinion",opinion.getText().toString());
                arrayMap.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                arrayMap.put("handlePeople",DefaultFragment.objUser.getString("label"));
                arrayMap.put("yesOrNo","1");//1 通过  2 不通过
                arrayMap.put("taskName",jsonObject.getString("taskName"));
                arrayMap.put("taskId",jsonObject.getString("taskId"));
                arrayMap.put("id",id);

                url="/api/process/service/hangUp";//挂起
            }else if(i==1){
                // piId and processInstanceId carry the same value from allJSON. rejectUserId and
                // rejectTaskId come from the picker in sendWorkFlow.
                arrayMap.put("piId",jsonObject.getString("processInstanceId"));
                arrayMap.put("userId",DefaultFragment.objUser.getString("id"));
                arrayMap.put("taskId",jsonObject.getString("taskId"));
                arrayMap.put("type",  "reject");
                arrayMap.put("rejectUserId",rejectUserId);
                arrayMap.put("rejectTaskId",rejectTaskId);
                arrayMap.put("opinion",opinion.getText().toString());
                arrayMap.put("processInstanceId",jsonObject.getString("processInstanceId"));
                arrayMap.put("processDefinitionId",jsonObject.getString("processDefinitionId"));
                arrayMap.put("cause",jsonObject.getString("cause"));
                arrayMap.put("title",jsonObject.getString("processName"));
                arrayMap.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                arrayMap.put("handlePeople",DefaultFragment.objUser.getString("label"));
                arrayMap.put("yesOrNo","1");//1 通过  2 不通过
                arrayMap.put("createTime",jsonObject.getString("createTime"));
                arrayMap.put("startUser",jsonObject.getString("startUserId"));
                arrayMap.put("startUserName",jsonObject.getString("startUserName"));
                arrayMap.put("taskName",jsonObject.getString("taskName"));
                arrayMap.put("taskId",jsonObject.getString("taskId"));

                url="/api/process/service/RevokeRejectJump";
            }else if(i==2){
                arrayMap.put("templateId", jsonObject.getString("templateId"));
                arrayMap.put("opinion",opinion.getText().toString());
                arrayMap.put("processInstanceId",jsonObject.getString("processInstanceId"));
                arrayMap.put("processDefinitionId",jsonObject.getString("processDefinitionId"));
                arrayMap.put("cause",jsonObject.getString("cause"));
                arrayMap.put("title",jsonObject.getString("processName"));
                arrayMap.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                arrayMap.put("handlePeople",DefaultFragment.objUser.getString("label"));
                arrayMap.put("yesOrNo","1");//1 通过  2 不通过
                arrayMap.put("createTime",jsonObject.getString("createTime"));
                arrayMap.put("startUser",jsonObject.getString("startUserId"));
                arrayMap.put("startUserName",jsonObject.getString("startUserName"));
                arrayMap.put("taskName",jsonObject.getString("taskName"));
                arrayMap.put("taskId",jsonObject.getString("taskId"));
                arrayMap.put("id",id);
                // complete also carries plabel and blabel from objUser as dept and postName, and
                // the user's label as user.
                arrayMap.put("dept",DefaultFragment.objUser.getString("plabel"));
                arrayMap.put("postName",DefaultFragment.objUser.getString("blabel"));
                arrayMap.put("user", DefaultFragment.objUser.getString("label"));
                url="/api/process/service/complete";//审核 通过
            }else if(i==3){
                arrayMap.put("piId",jsonObject.getString("processInstanceId"));
                arrayMap.put("userId",DefaultFragment.objUser.getString("id"));
                arrayMap.put("taskId",jsonObject.getString("taskId"));
                // A revoke sends only the instance, the user and the task, with no opinion.
                arrayMap.put("type", "revoke");

                url="/api/process/service/RevokeRejectJump";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }

        Okhttp3.postJSON(LeaveActivity.this, url, arrayMap, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // On code 200 the screen closes after the msg toast. Otherwise the msg is shown
                // and the user can try again.
                hideProgressDialog();
                String data=info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getString("code").equals("200")){
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);

                    }else{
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

    /**
     * 设置渲染
     */
    private void setEnable(boolean editable){

        // Each key of jsonFormData is matched to a view whose id has the same name in the app
        // package and filled with its value. Keys that do not resolve to an EditText fail inside
        // the inner try and are skipped, so one bad key does not stop the others.
        try {
            JSONObject jsonObject = new JSONObject(jsonFormData);
            Iterator it = jsonObject.keys();
            while (it.hasNext()){
                try{
                String key=(String)it.next();
                String val= jsonObject.getString(key);
                    try{
                    EditText editText =findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                    // Three keys need a second field. userId shows userName and reloads the posts
                    // through getPeople. The type and cause pickers restore both text and tag so
                    // that setProcess can send their values again.
                    if(key.equals("userId")){
                        editText.setText(jsonObject.getString("userName"));
                        user_id=jsonObject.getString("userId");
                        getPeople();
                    }else if(key.equals("causeTypeText")){
                        causeTypeText.setText(jsonObject.getString("causeTypeText"));
                        causeTypeText.setTag(jsonObject.getString("causeType"));
                    }else if(key.equals("typeText")){
                        typeText.setText(jsonObject.getString("typeText"));
                        typeText.setTag(jsonObject.getString("typeId"));

                    }else {
                        editText.setText(val);
                    }
                    // editable controls focus only. Read-only fields also get the text_color
                    // background.
                    editText.setFocusable(editable);
                    if(!editable) {
                        editText.setBackgroundResource(R.color.text_color);
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
            // Saved image URLs are rebuilt as rows that open the image on tap and are added to
            // imgList. A form without imgUrls throws here and skips everything below, including
            // the half-day settings.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("imgUrls"));
            if (jsonArray.length()>0){

                for (int i=0; i<jsonArray.length();i++){
                    final String url=jsonArray.get(i).toString();
                    LayoutInflater inflater=LayoutInflater.from(this);
                    View view=inflater.inflate(R.layout.item_img, null);

                    ImageView del = view.findViewById(R.id.del);
                    ImageView img = view.findViewById(R.id.img);
                    outLL.addView(view);

                    Glide.with(this).load(url).into(img);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            if(controlSwich==true) {
                                outLL.removeView(view);
                                imgList.remove(view.getTag().toString());
                            }
                        }
                    });
                    // Delete buttons are hidden when not editable, and even when shown they act
                    // only while controlSwich is true.
                    if(!editable){
                        del.setVisibility(View.GONE);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          ImageGesture.show(LeaveActivity.this,url);
                        }
                    });
                    // The tag holds the URL so the delete handler can remove the same string from
                    // imgList.
                    view.setTag(url);
                    imgList.add(url);
                }

            }
            // Read-only forms lose the add-image button, the day total and the whole/half radios.
            if(!editable){
                addimg.setVisibility(View.GONE);
                day.setVisibility(View.GONE);
                complete_yes.setEnabled(false);
                half_no.setEnabled(false);
            }

            //时间方式
            halfDay=jsonObject.getString("halfDay");
            if(halfDay.equals("0")){
                complete_yes.setChecked(true);
                xiujiaLL.setVisibility(View.GONE);
                dao.setVisibility(View.VISIBLE);
                endDate.setVisibility(View.VISIBLE);
            }else if(halfDay.equals("1")){
                half_no.setChecked(true);
                xiujiaLL.setVisibility(View.VISIBLE);
                dao.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
            }

            //上下班
            halfDayType=jsonObject.getString("halfDayType");
            if(halfDayType.equals("0")){
                complete_yes2.setChecked(true);
            }else if(halfDayType.equals("1")){
                half_no2.setChecked(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * leibie holds the bundle's value and picks one of the branches in onCreate. controlSwich
     * starts true, so a new form is editable.
     */
    String leibie="";
    boolean controlSwich=true;
    /**
     * 请求下拉框的值
     */
    public void getInfo() {
        // Asks for both dictionary groups in one request. The reply's data holds a timeOffType
        // array and a leaveCause array of itemText/itemValue pairs, which are copied into the
        // parallel lists for the pickers.
        ArrayMap<String,Object> arrayMap=new ArrayMap<>();
        arrayMap.put("groupChars","timeOffType,leaveCause");
        Okhttp3.postJSON(LeaveActivity.this, "/api/msg/findDdItmeByChars", arrayMap, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String data = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("code").equals("200")) {
                        //请假类型
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        JSONArray jsonArray1 = new JSONArray(jsonObject1.getString("timeOffType"));
                        quitList = new ArrayList();
                        quitListValue = new ArrayList();
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject object = jsonArray1.getJSONObject(i);
                            quitList.add(object.getString("itemText"));
                            quitListValue.add(object.getString("itemValue"));
                            // On a new request the first item is preselected as text and tag, so
                            // setProcess has a value even if the user never opens the picker. When
                            // a bundle set leibie, the values restored by setEnable are kept.
                            if(leibie!=""){

                            }else if(i==0){
                                typeText.setText(object.getString("itemText"));
                                typeText.setTag(object.getString("itemValue"));
                            }
                        }
                        //请假原因
                        JSONArray jsonArray2 = new JSONArray(jsonObject1.getString("leaveCause"));
                        leaveCauseList = new ArrayList();
                        leaveCauseListValue = new ArrayList();
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject object = jsonArray2.getJSONObject(i);
                            leaveCauseList.add(object.getString("itemText"));
                            leaveCauseListValue.add(object.getString("itemValue"));
                            if(leibie!=""){

                            }else if(i==0){
                                causeTypeText.setText(object.getString("itemText"));
                                causeTypeText.setTag(object.getString("itemValue"));
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Offers camera or album, asks for the needed permissions, and prepares the photo helper whose
     * callback adds a preview row and uploads the file.
     */
    private void selectUpload(){
        String[] items = new String[]{"拍照", "从相册中选择"};
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
        actionSheetDialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
        for (int i = 0; i < items.length; i++) {
            actionSheetDialog.addSheetItem(items[i], ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // A which of 1 asks for storage and camera under code 10001, handled
                            // by takePhoto. Any other item asks for storage only under code 10002,
                            // handled by selectPhoto. A refusal leads to showDialog.
                            if(which==1){
                                PermissionGen.with(LeaveActivity.this)
                                        .addRequestCode(10001)
                                        .permissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA
                                        )
                                        .request();
                            }else{
                                PermissionGen.needPermission(LeaveActivity.this, 10002, new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                });
                            }
                        }
                    });
        }
        actionSheetDialog.show();
        // The helper is created after the sheet is shown but before the user can pick, so it
        // exists when the permission callbacks and onActivityResult reach it.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, final Uri outputUri) {
                try {
                    // The real path is needed both for the file name used in the upload and for
                    // recompressing the file in place before upload.
                    final String realPath = getRealFilePath(LeaveActivity.this, outputUri);
                    LayoutInflater inflater=LayoutInflater.from(LeaveActivity.this);
                    View view=inflater.inflate(R.layout.item_img, null);

                    ImageView del = view.findViewById(R.id.del);
                    ImageView img = view.findViewById(R.id.img);
                    outLL.addView(view);

                    // The preview loads from the Uri at once. The URL joins imgList only when the
                    // upload reports progress 100.
                    Glide.with(LeaveActivity.this).load(outputUri).into(img);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            outLL.removeView(view);
                            // A row deleted before its upload finishes has no tag yet, so nothing
                            // is removed from imgList.
                            if(view.getTag()!=null){
                                imgList.remove(view.getTag().toString());
                            }
                        }
                    });

                    final OssService ossService = new OssService(LeaveActivity.this);
                    ossService.initOSSClient();
                    // The file name is everything after the last "/", for example "IMG_1.jpg" from
                    // a path ending in "/DCIM/IMG_1.jpg".
                    final String filename = realPath.substring(realPath.lastIndexOf("/") + 1, realPath.length());// 图片文件名称
                    ossService.beginupload(LeaveActivity.this, filename, bitmapToString(realPath));
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progress) {
                            // Checking getParent keeps a row deleted during the upload out of
                            // imgList. The stored URL is the imgUrl resource followed by the file
                            // name.
                            if(progress==100 && view.getParent()!=null){
                                imgUrl=getResources().getString(R.string.imgUrl)+filename;
                                view.setTag(imgUrl);
                                imgList.add(imgUrl);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },true);
    }

    /**
     * 以 JPEG 质量 40 重新压缩图片并覆盖原文件
     *
     * @return 原文件路径
     */
    public static String bitmapToString(String filePath) {
        // If the file cannot be decoded it is left as it is. Otherwise it is overwritten with the
        // recompressed JPEG. The same path is returned either way.
        Bitmap bm = getSmallBitmap(filePath);
        if(bm==null) return filePath;
        File file = new File(filePath);

        FileOutputStream fileOutputStream;
        try {
            // An IOException is only logged, so the caller still gets the path and uploads
            // whatever the file then holds.
            fileOutputStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * A null or file scheme returns the Uri path directly, and a content Uri is looked up in the
     * media DATA column. Any other scheme, or a missing row or column, gives null.
     */
    private String getRealFilePath(final Context context, final Uri uri ) {
        if ( null == uri ) return null ;
        final String scheme = uri.getScheme();
        String data = null ;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > - 1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
    /**
     * The first decode reads only the size. inSampleSize is the longer side over 800, so the
     * second decode has the longer side under 1600 px.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        // Example: a 3200 x 2400 photo gives 3200 / 800 = 4 and decodes at 800 x 600. A picture
        // whose longer side is under 800 gives 0, which the decoder treats as 1, so it keeps its
        // full size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * PermissionGen calls these by request code. Success opens the camera or the album through the
     * helper, and failure shows showDialog.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        showDialog();
    }
    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results must be passed to PermissionGen here, or the annotated methods above
        // are never called.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper needs the activity result to finish a capture or pick and call onFinish in
        // selectUpload.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Offers to open this app's system settings page so the user can grant the refused
     * permissions.
     */
    public void showDialog(){
        new com.renbevel.erp.util.AlertDialog(LeaveActivity.this, 0, "")
                .builder()
                .setTitle("提示")
                .setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the front, including after SelectPeopleOragn, so
        // the person and the posts follow the current user_id.
        getPeople();
    }
    public void getPeople() {
        // Loads the user for user_id and rebuilds both post boxes. An empty postName or
        // conPostName hides that box and clears its id. A new or hidden post is shown checked,
        // with its id stored both as the tag and as the selected id.
        showProgressDialog(LeaveActivity.this);
        ArrayMap<String,Object> arrayMap=new ArrayMap<>();
        arrayMap.put("id",user_id);
        Okhttp3.get("/api/org/findSysUser", arrayMap, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String data = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONObject user = new JSONObject(jsonObject.getString("data"));
                        userId.setText(user.getString("label"));
                        //岗位
                        if(user.getString("postName").equals("")){
                            postIdTxt.setVisibility(View.GONE);
                            post_id="";
                        }else{
                            postIdTxt.setText(user.getString("postName"));
                            // A post already shown in its box keeps the user's current choice.
                            if(!user.getString("postId").equals(postIdTxt.getTag()) || postIdTxt.getVisibility()!=View.VISIBLE){
                                post_id=user.getString("postId");
                                postIdTxt.setTag(post_id);
                                postIdTxt.setVisibility(View.VISIBLE);
                                postIdTxt.setChecked(true);
                            }
                        }
                        //兼职
                        if(user.getString("conPostName").equals("")){
                            conPostIdTxt.setVisibility(View.GONE);
                            conPostId="";
                        }else{
                            conPostIdTxt.setText(user.getString("conPostName"));
                            // Example: after returning with the same user, if conPostId matches
                            // the tag and the box is visible, the user's earlier choice stands
                            // even if the box was unchecked.
                            if(!user.getString("conPostId").equals(conPostIdTxt.getTag()) || conPostIdTxt.getVisibility()!=View.VISIBLE){
                                conPostId=user.getString("conPostId");
                                conPostIdTxt.setTag(conPostId);
                                conPostIdTxt.setVisibility(View.VISIBLE);
                                conPostIdTxt.setChecked(true);
                            }
                        }

                    }else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failed lookup only hides the dialog and leaves the boxes as they were.
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The shared ids are cleared here just as they are for the back button.
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);//摧毁页面事件 触发返回动画
    }
    public void clearData(){
        // Only the static strings are reset. The static userId view keeps its reference.
        user_id="";
        post_id="";
        conPostId="";
    }
}
