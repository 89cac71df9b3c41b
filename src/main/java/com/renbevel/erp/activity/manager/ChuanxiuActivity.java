/*
 * Runs one screen that files a new rest request and also shows existing requests inside the
 * server's approval workflow. onCreate wires every field and then reads the "Message" bundle. With
 * no bundle, the form is editable and preset to the logged-in user. With a bundle, leibie chooses
 * a read-only view, an approval view or a resubmission ("4"), and setEnable refills the form from
 * jsonFormData. Submitting first calls breakRecordDateCheck, keeps its list in overTimeRecord, and
 * then lets setProcess start or resubmit the process; review actions go through sendWorkFlow,
 * setAlert and sendPost. The chosen user and post ids live in static fields that getPeople
 * refreshes on every resume and clearData empties on exit, and controlSwich decides whether any
 * input is accepted.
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
 * Inherits showProgressDialog and hideProgressDialog from BaseActivity; each network call here
 * shows the dialog before it posts and hides it in its callbacks.
 */
public class ChuanxiuActivity extends BaseActivity {
    ImageView back,addimg;
    Button login_btn,bt01,bt02,bt03;
    private EditText opinion,endDate,startDate,remark;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    private EditText causeTypeText,typeText;
    /**
     * userId is public and static, so it outlives this instance and other classes can reach it;
     * each onCreate points it at this screen's view again.
     */
    public static EditText userId;
    /**
     * user_id and post_id are the applicant and main post ids sent with the request; being static
     * they keep their values across instances until clearData empties them.
     */
    public static String user_id = "",post_id ="";
    /**
     * conPostId is the id behind the second post box; the two checkbox listeners keep at least one
     * of post_id and conPostId non-empty.
     */
    public static String conPostId="";
    TextView getProces,day,dao;
    CheckBox postIdTxt,conPostIdTxt;
    LinearLayout opinionLL,opinionL,shenheLL,xiujiaLL;
    RadioGroup rest_rg,rest_rg2;
    RadioButton complete_yes,half_no,complete_yes2,half_no2;
    /**
     * Parallel lists, with display text and value at the same index. The leaveCause and quit pairs
     * come from getInfo, and the three huitui lists from getProcessInfo hold rollback targets'
     * user names, user ids and task ids. Each stays null until its response arrives, which keeps
     * the matching picker closed.
     */
    ArrayList leaveCauseList,leaveCauseListValue,quitList,quitListValue,huituilist,huituilistUserValue,huituilistValue;
    /**
     * Filled from breakRecordDateCheck's list just before setProcess and sent inside the form
     * data; setEnable also restores it from a saved form.
     */
    JSONArray overTimeRecord;//加班数组
    /**
     * Holds TimeUtils.getTimeDay(end, start) from the end date picker and is used only to build
     * the day label.
     */
    long count = 0;
    LinearLayout outLL;
    /**
     * imgUrl keeps the public URL of the most recent upload that reached 100.
     */
    String imgUrl = "",handover="0";//未上传0 上传1
    ArrayList bitmapList = new ArrayList();
    /**
     * imgList is what goes out as imgUrls. URLs are added when an upload reaches 100 or when
     * setEnable restores saved images, and removed by a row's delete button using the row's tag.
     */
    ArrayList imgList = new ArrayList();
    /**
     * halfDay "0" means whole days with an end date, and "1" means a half day with no end date and
     * the half-day type group shown; halfDayType records which of that group's two buttons is
     * checked.
     */
    String halfDay = "0",halfDayType = "0";
    /**
     * processInstanceId, jsonFormData, allJSON ("all") and id come from the bundle; templateId and
     * taskId are read from allJSON only when leibie is "4".
     */
    String  processInstanceId = "",jsonFormData = "",allJSON = "",id="",templateId="",taskId="";
    /**
     * "4" also appears and reopens the form for resubmission; an empty value means a new request.
     */
    String leibie="";//1待处理 2已处理 3已发起
    /**
     * While true the form accepts edits. It is set false for any record opened from a bundle
     * except leibie "4", and every input listener checks it before acting.
     */
    boolean controlSwich=true;
    /**
     * Set when a rollback target is picked in sendWorkFlow and read by sendPost only for flag 1.
     */
    String rejectTaskId="",rejectUserId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuanxiu);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        MainActivity.pageName  = "ChuanxiuActivity";
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the static ids before leaving, so the next opening of this screen does
                // not inherit this user's or these posts' values.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The process diagram is an image served by the resource endpoint for this
                // processInstanceId; the link is made visible only when a bundle was supplied.
                String picImg = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId="+processInstanceId;
                ImageGesture.show(ChuanxiuActivity.this,picImg);
            }
        });
        addimg = findViewById(R.id.addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images can be added only while the form is editable.
                if(controlSwich){
                    selectUpload();
                }
            }
        });

        userId = findViewById(R.id.userId);
        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich){
                    // Sets the people picker to choose people ("0") rather than posts; when this
                    // screen resumes, getPeople reloads whatever user_id then holds.
                    MainActivity.peopleOrPost = "0";//1岗位 0人员
                    Intent intent = new Intent(ChuanxiuActivity.this, SelectPeopleOragn.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
                }
            }
        });
        postIdTxt = findViewById(R.id.postIdTxt);
        postIdTxt.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(controlSwich){
                    // Checking the box takes its tag, which getPeople stores as the post id, into
                    // post_id.
                    if(isChecked){
                        postIdTxt.setChecked(true);
                        post_id = postIdTxt.getTag().toString();
                    }else{
                        // Unchecking is refused while the other post id is empty. The box is
                        // checked again, post_id keeps its value and a toast explains why.
                        // Example: only a main post is shown and conPostId is "", so the box
                        // cannot be cleared.
                        if(conPostId.equals("")){
                            postIdTxt.setChecked(true);
                            Toast.makeText(getApplicationContext(),"至少选择一个岗位",Toast.LENGTH_SHORT).show();
                        }else{
                            post_id = "";
                            postIdTxt.setChecked(false);
                        }
                    }
                }else{
                    // In read-only mode the first programmatic change, such as getPeople checking
                    // the box, lands here and disables the box, so later taps cannot change it.
                    postIdTxt.setEnabled(false);
                }
            }
        });
        conPostIdTxt = findViewById(R.id.conPostIdTxt);
        conPostIdTxt.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(controlSwich){
                    // Mirrors the main post box: conPostId takes the tag when checked and may be
                    // cleared only while post_id is non-empty.
                    if(isChecked){
                        conPostIdTxt.setChecked(true);
                        conPostId = conPostIdTxt.getTag().toString();
                    }else{
                        if(post_id.equals("")){
                            conPostIdTxt.setChecked(true);
                            Toast.makeText(getApplicationContext(),"至少选择一个岗位",Toast.LENGTH_SHORT).show();
                        }else{
                            conPostId = "";
                            conPostIdTxt.setChecked(false);
                        }
                    }
                }else{
                    // As with the main post box, read-only mode disables this box on its first
                    // programmatic change.
                    conPostIdTxt.setEnabled(false);
                }
            }
        });

        xiujiaLL = findViewById(R.id.xiujiaLL);
        rest_rg = findViewById(R.id.rest_rg);
        complete_yes = findViewById(R.id.complete_yes);
        half_no = findViewById(R.id.half_no);
        rest_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(controlSwich){
                    // Every change of day type clears the end date, because a half day sends none
                    // and a whole-day request needs a fresh pick to recount the days.
                    endDate.setText("");
                    if(checkedId == complete_yes.getId()){
                        halfDay = "0";
                        xiujiaLL.setVisibility(View.GONE);
                        dao.setVisibility(View.VISIBLE);
                        endDate.setVisibility(View.VISIBLE);
                        day.setText("本次串休共 1 天");
                    }else{
                        halfDay = "1";
                        xiujiaLL.setVisibility(View.VISIBLE);
                        dao.setVisibility(View.GONE);
                        endDate.setVisibility(View.GONE);
                        day.setText("本次串休共 0.5 天");
                    }
                }else{
                    // Reached only when controlSwich is false, such as by a check that setEnable
                    // restores; the group is disabled and no field is cleared.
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
                if(controlSwich){
                    // halfDayType is only recorded for submission; nothing on screen depends on
                    // it.
                    if(checkedId == complete_yes2.getId()){
                        halfDayType = "0";
                    }else{
                        halfDayType = "1";
                    }
                }
            }
        });

        dao = findViewById(R.id.dao);
        remark = findViewById(R.id.remark);
        day = findViewById(R.id.day);
        outLL = findViewById(R.id.outLL);
        causeTypeText = findViewById(R.id.causeTypeText);
        causeTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only after getInfo has filled the lists. The chosen text is shown and its
                // value is stored as the tag, which setProcess sends as causeType.
                if(controlSwich&&leaveCauseList!=null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChuanxiuActivity.this);
                    final String [] titles = (String[])leaveCauseList.toArray(new String[leaveCauseList.size()]);
                    final String [] values = (String[])leaveCauseListValue.toArray(new String[leaveCauseListValue.size()]);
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
        typeText = findViewById(R.id.typeText);
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker pattern for the type; the tag set here is sent as typeId.
                if(controlSwich&&quitList!=null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChuanxiuActivity.this);
                    final String [] titles = (String[])quitList.toArray(new String[quitList.size()]);
                    final String [] values = (String[])quitListValue.toArray(new String[quitListValue.size()]);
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
        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);
        // The start date defaults to today in yyyy-MM-dd, the same format the pickers write, and
        // the date check and form data receive it as that text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        Calendar calendar = Calendar.getInstance();// 获取当前日期
        calendar.add(Calendar.DATE, 0);
        startDate.setText(sdf.format(calendar.getTime()));
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich){
                    DatePickDialog dialog = new DatePickDialog(ChuanxiuActivity.this);
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // Changing the start date does not recount the day label; only picking
                            // an end date does.
                            startDate.setText(android.text.format.DateFormat.format("yyyy-MM-dd", date).toString());
                        }
                    });
                    dialog.show();
                }
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich){
                    DatePickDialog dialog = new DatePickDialog(ChuanxiuActivity.this);
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            endDate.setText(android.text.format.DateFormat.format("yyyy-MM-dd", date).toString());
                            // The label shows count+1, so a result of 2 reads as 3 days and a
                            // result of 0 reads as 1 day.
                            count = TimeUtils.getTimeDay(endDate.getText().toString(),startDate.getText().toString());
                            // A negative result is rejected: the end date is cleared, count is
                            // reset to 0, and the label falls back to 1 day, or to 0.5 for a half
                            // day.
                            if(count<0){
                                endDate.setText("");
                                count = 0;
                                if(halfDay.equals("1")){
                                    day.setText("本次串休共 0.5 天");
                                }else{
                                    day.setText("本次串休共 "+ (count+1) +" 天");
                                }

                                Toast.makeText(getApplicationContext(),"结束时间选择错误",Toast.LENGTH_SHORT).show();
                            }else{
                                if(halfDay.equals("1")){
                                    day.setText("本次串休共 0.5 天");
                                }else{
                                    day.setText("本次串休共 "+ (count+1) +" 天");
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
            public void onClick(View v) {
                // Only the start date and the remark are required here; the end date may be empty,
                // as it always is for a half day.
                if(startDate.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"请选择串休开始日期",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(remark.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"请输入串休备注",Toast.LENGTH_SHORT).show();
                    return;
                }

                // On success the progress dialog stays up through this check and setProcess's
                // request. It is hidden here only when the check fails, and otherwise by
                // setProcess's callback.
                showProgressDialog(ChuanxiuActivity.this);
                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("userId",user_id);
                params.put("startDate", startDate.getText().toString());
                params.put("halfDayType", halfDayType);
                params.put("halfDay",halfDay);
                params.put("endDate",endDate.getText().toString());

                params.put("postId",post_id);
                params.put("conPostId",conPostId);

                params.put("sqType","chuanxiushenqing");
                Okhttp3.postJSON(ChuanxiuActivity.this, "/api/ade/breakRecordDateCheck", params, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        String respone = info.getRetDetail();
                        try {
                            JSONObject jsonObj = new JSONObject(respone);
                            boolean isSucceed = jsonObj.getString ("code").equals("200");
                            if (isSucceed) {
                                // setProcess starts only after the check succeeds, with the
                                // check's list already in overTimeRecord for the form data.
                                overTimeRecord = new JSONArray(jsonObj.getString("list"));
                                setProcess();
                            } else {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            hideProgressDialog();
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

        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);
        // The bundle is present only when an existing record is opened; without it the screen
        // files a new request for the logged-in user.
        Bundle bundle=this.getIntent().getBundleExtra("Message");
        if(bundle!=null){
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            // Defaults for an existing record are read-only, no submit button and review actions
            // shown; each leibie branch below then adjusts these.
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // The bundle must carry leibie. With "4" the form is refilled but stays editable,
            // submit returns, and templateId and taskId are read from allJSON for the resubmission
            // in setProcess.
            if(leibie.equals("4")){
                // setEnable runs while controlSwich is still false, so the radio listeners fired
                // by its restored checks skip the branch that clears endDate and resets the day
                // label.
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject jsonObj = new JSONObject(allJSON);
                    templateId = jsonObj.getString("templateId");
                    taskId = jsonObj.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(leibie.equals("2")){
                setEnable(false);
                try {
                    JSONObject jsonObj = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    // Revoke is offered only when actType is "1", isSuspended is not "1", isRevoke
                    // is not "2" and flowState is not "2"; a missing key throws and leaves bt02
                    // hidden.
                    if(jsonObj.getString("actType").equals("1")){
                        if(jsonObj.getString("isSuspended").equals("1")||jsonObj.getString("isRevoke").equals("2")){

                        }else{
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }

                        if(jsonObj.getString("flowState").equals("2")){
                            bt02.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Records with leibie "2" hide the opinion input and the approve and terminate
                // buttons.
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
                getProcessInfo();//获取流程信息包括上一步操作

            }


            // Every bundle mode loads the earlier approval opinions into opinionLL.
            getOpinion();
        }else{
            try {
                // For a new request the logged-in user in DefaultFragment.objUser becomes the
                // applicant, and getPeople on resume loads that user's posts.
                user_id = DefaultFragment.objUser.getString("id");
                userId.setText(DefaultFragment.objUser.getString("label"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // getInfo runs in every mode; only for a new request does it also preset the first type
        // and cause.
        getInfo();

        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bt02 sends a rollback or a revoke depending on its current label; the leibie "2"
                // branch sets that label to the revoke text.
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
                sendWorkFlow(2);
            }
        });

    }


    /**
     * Packs the form into a JSON string sent as datas, with the applicant and branch taken from
     * DefaultFragment.objUser. A new request goes to the start endpoint, and leibie "4" goes to
     * stayhairMatterCompl with the saved process, task and template ids. Both picker tags must
     * already be set, and nothing is sent when objUser is null.
     */
    private void setProcess(){
        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("userId",user_id);
        data.put("userName",userId.getText().toString());
        data.put("postId",post_id);
        data.put("conPostId",conPostId);

        // Type and cause are sent both as tag values and as display text, which lets setEnable
        // restore both later.
        data.put("typeId",typeText.getTag().toString());
        data.put("typeText",typeText.getText().toString());
        data.put("startDate",startDate.getText().toString());
        data.put("causeType",causeTypeText.getTag().toString());
        data.put("causeTypeText",causeTypeText.getText().toString());
        data.put("endDate",endDate.getText().toString());
        // Only URLs whose uploads reached 100, or that setEnable restored, are in imgList.
        data.put("imgUrls",imgList.toArray(new String[imgList.size()]));
        data.put("remark",remark.getText().toString());
        data.put("halfDay",halfDay);
        data.put("halfDayType",halfDayType);
        data.put("overTimeRecord",overTimeRecord);

        // The form map becomes one JSON string, so the request carries datas as text rather than
        // as a nested object.
        JSONObject jsonObj = new JSONObject(data);
        String datas = jsonObj.toString();
        ArrayMap<String, Object> params = new ArrayMap<>();
        if(DefaultFragment.objUser!=null){
            try {
                params.put("startUserId", DefaultFragment.objUser.getString("id"));
                params.put("startUserName",DefaultFragment.objUser.getString("label"));
                params.put("branchId",DefaultFragment.objUser.getString("branchId"));
                params.put("cause","");
                params.put("tableType","TABLE_CXD");
                params.put("datas",datas);
                params.put("clientType","android");

                String url = "/api/process/service/start";
                if(leibie.equals("4")){
                    params.put("processInstanceId", processInstanceId);
                    params.put("taskId",taskId);
                    params.put("templateId",templateId);
                    url = "/api/process/service/stayhairMatterCompl";
                }

                Okhttp3.postJSON(this, url, params, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        String respone = info.getRetDetail();
                        try {
                            JSONObject jsonObj = new JSONObject(respone);
                            boolean isSucceed = jsonObj.getString ("code").equals("200");
                            if (isSucceed) {
                                hideProgressDialog();
                                // The static ids are cleared before finish so the next request
                                // starts empty.
                                clearData();
                                Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);

                            } else {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads the process's earlier steps into the three huitui lists, one entry per returned task.
     * An empty list leaves the previous lists in place, and on first load that means null, so the
     * rollback sheet will not open.
     */
    private void getProcessInfo(){
        showProgressDialog(ChuanxiuActivity.this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String respone = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(respone);
                    boolean isSucceed = jsonObj.getString ("code").equals("200");
                    if (isSucceed) {
                        JSONArray jsonArray = new JSONArray(jsonObj.getString("list"));
                        if(jsonArray.length()>0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);

                                huituilist.add(item.getString("taskUserName"));
                                huituilistUserValue.add(item.getString("taskUserId"));
                                huituilistValue.add(item.getString("taskId"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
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

    /**
     * Rebuilds opinionLL from findHandleOpinion as a title row followed by one row per opinion,
     * each with the handler, step name, time and opinion text.
     */
    private void getOpinion(){
        showProgressDialog(ChuanxiuActivity.this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String respone = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(respone);
                    boolean isSucceed = jsonObj.getString ("code").equals("200");
                    if (isSucceed) {
                        JSONArray jsonArray = new JSONArray(jsonObj.getString("list"));
                        // Old rows are removed first so a repeated call does not duplicate them;
                        // an empty list leaves the container empty and its visibility unchanged.
                        opinionLL.removeAllViews();
                        if(jsonArray.length()>0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater layoutInflater = LayoutInflater.from(ChuanxiuActivity.this);
                            final View textView = layoutInflater.inflate(R.layout.item_opinion_title,null);
                            opinionLL.addView(textView);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                LayoutInflater layoutInflater2 = LayoutInflater.from(ChuanxiuActivity.this);
                                final View textView2 = layoutInflater2.inflate(R.layout.item_opinion,null);
                                TextView name = textView2.findViewById(R.id.name);
                                TextView time = textView2.findViewById(R.id.time);
                                TextView demo = textView2.findViewById(R.id.demo);

                                name.setText(item.getString("handlePeople")+" ("+ item.getString("examinationName")+ ")");
                                time.setText(item.getString("handlePeopleTime"));
                                demo.setText("审批意见："+item.getString("opinion"));

                                opinionLL.addView(textView2);
                            }

                        }
                    } else {
                        Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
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

    /**
     * flag follows sendPost's codes. Every action except revoke (3) fills an empty opinion with
     * the default approval text.
     */
    private void sendWorkFlow(int flag){
        if(flag!=3&&opinion.getText().toString().equals("")){
            opinion.setText("通过");
        }

        // A rollback needs a target. A sheet lists the steps from getProcessInfo, and the chosen
        // task and user are stored before confirmation. If huituilist is still null, nothing
        // happens.
        if(flag==1){
            if(huituilist!=null){
                final String [] titles = (String[])huituilist.toArray(new String[huituilist.size()]);
                final String [] values = (String[])huituilistValue.toArray(new String[huituilistValue.size()]);
                final String [] userIds = (String[])huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int i = 0; i < titles.length; i++) {
                    // finalI copies the loop index so each item's listener reads its own entry
                    // from the three arrays; the which argument is not used.
                    final int finalI = i;
                    dialog.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId = values[finalI];
                                    rejectUserId = userIds[finalI];
                                    setAlert(flag);
                                }
                            });
                }
                dialog.show();
            }
        }else{
            // Approve, terminate and revoke go straight to confirmation.
            setAlert(flag);
        }
    }

    /**
     * Asks for confirmation; only the confirm button calls sendPost with the same flag, and cancel
     * does nothing.
     */
    private void setAlert(int flag){
        new com.renbevel.erp.util.AlertDialog(this, 0, "").builder()
                .setTitle("提示")
                .setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPost(flag);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Builds the parameters for one action from allJSON and the logged-in user, then posts them.
     * Approve uses hangUp, rollback and revoke share RevokeRejectJump with type reject or revoke,
     * and terminate uses complete.
     */
    private void sendPost(int flag){//0同意 1回退 2终止 3撤回
        showProgressDialog(ChuanxiuActivity.this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        String url = "";
        try {
            // allJSON must parse and hold every key the chosen branch reads; a missing key stops
            // here, hides the progress dialog and sends nothing.
            JSONObject jsonObj = new JSONObject(allJSON);

            if(flag==0){//同意
                params.put("processInstanceId",processInstanceId);
                params.put("templateId",jsonObj.getString("templateId"));

                params.put("opinion",opinion.getText().toString());
                params.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                params.put("handlePeople",DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo","1");
                params.put("taskName",jsonObj.getString("taskName"));
                params.put("taskId",jsonObj.getString("taskId"));
                params.put("id",id);
                url = "/api/process/service/hangUp";
            }else if(flag==1){//回退

                // Rollback sends the process id both as piId and as processInstanceId, together
                // with the target picked in sendWorkFlow.
                params.put("piId",jsonObj.getString("processInstanceId"));
                params.put("userId",DefaultFragment.objUser.getString("id"));
                params.put("taskId",jsonObj.getString("taskId"));
                params.put("type","reject");
                params.put("rejectUserId",rejectUserId);
                params.put("rejectTaskId",rejectTaskId);

                params.put("opinion",opinion.getText().toString());

                params.put("processInstanceId",jsonObj.getString("processInstanceId"));
                params.put("processDefinitionId", jsonObj.getString("processDefinitionId"));
                params.put("cause", jsonObj.getString("cause"));
                params.put("title", jsonObj.getString("processName"));
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("createTime", jsonObj.getString("createTime"));
                params.put("startUser", jsonObj.getString("startUserId"));
                params.put("startUserName", jsonObj.getString("startUserName"));
                params.put("taskName", jsonObj.getString("taskName"));
                params.put("taskId", jsonObj.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";

            }
            else if(flag==2){//终止

                params.put("templateId",jsonObj.getString("templateId"));

                params.put("opinion",opinion.getText().toString());


                params.put("processInstanceId",jsonObj.getString("processInstanceId"));
                params.put("processDefinitionId", jsonObj.getString("processDefinitionId"));
                params.put("cause", jsonObj.getString("cause"));
                params.put("title", jsonObj.getString("processName"));
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("createTime", jsonObj.getString("createTime"));
                params.put("startUser", jsonObj.getString("startUserId"));
                params.put("startUserName", jsonObj.getString("startUserName"));
                params.put("taskName", jsonObj.getString("taskName"));
                params.put("taskId", jsonObj.getString("taskId"));
                params.put("id",id);
                // Terminate also sends the user's plabel and blabel as dept and postName.
                params.put("dept",DefaultFragment.objUser.getString("plabel"));
                params.put("postName", DefaultFragment.objUser.getString("blabel"));
                params.put("user", DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            }else if(flag==3){//撤回

                params.put("piId",jsonObj.getString("processInstanceId"));
                params.put("userId",DefaultFragment.objUser.getString("id"));
                params.put("taskId",jsonObj.getString("taskId"));
                // Revoke sends only the process, user, task and type, with no opinion.
                params.put("type","revoke");

                url = "/api/process/service/RevokeRejectJump";

            }

        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }


        Okhttp3.postJSON(this, url, params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String respone = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(respone);
                    boolean isSucceed = jsonObj.getString ("code").equals("200");
                    // Success closes the screen without clearData; failure shows the server's msg
                    // and keeps the screen open for another try.
                    if (isSucceed) {
                        Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
                    } else {
                        Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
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

    /**
     * Fills the form from jsonFormData. editable true keeps the fields editable (resubmission); false
     * greys them out and hides the image and day controls.
     */
    private void setEnable(boolean editable){
        try {
            JSONObject jsonObj = new JSONObject(this.jsonFormData);
            // Each saved key is tried as a view id name; keys with no matching view fail inside
            // the inner try and are skipped.
            Iterator<String> it = jsonObj.keys();
            while (it.hasNext()) {
                try {
                    String key = it.next();
                    String value = jsonObj.getString(key);
                    EditText editText = null;
                    try {
                        // A form key is mapped to a view by resource name in package com.renbevel.erp.
                        // A key with no view of that name gives a null view, and the exception it
                        // causes is caught just below, so that key is skipped without stopping the
                        // loop.
                        editText = findViewById(this.getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                        // The user, type and cause keys also read their paired keys. Restoring the
                        // user also sets user_id and calls getPeople to reload that user's posts.
                        if(key.equals("userId")){
                            editText.setText(jsonObj.getString("userName"));
                            user_id = jsonObj.getString("userId");
                            getPeople();
                        }else if(key.equals("typeText")){
                            typeText.setTag(jsonObj.getString("typeId"));
                            typeText.setText(jsonObj.getString("typeText"));
                        }else if(key.equals("causeTypeText")){
                            causeTypeText.setTag(jsonObj.getString("causeType"));
                            causeTypeText.setText(jsonObj.getString("causeTypeText"));
                        }else{
                            editText.setText(value);
                        }

                        // Focus and background apply to whichever view matched the key, including
                        // the type and cause fields.
                        editText.setFocusable(editable);
                        if(!editable){
                            editText.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //循环加入图片
            JSONArray imgUrls = new JSONArray (jsonObj.getString("imgUrls"));
            if(imgUrls.length()>0){
                for(int i=0;i<imgUrls.length();i++){
                    final String picImg = imgUrls.get(i).toString();
                    LayoutInflater layoutInflater = LayoutInflater.from(ChuanxiuActivity.this);
                    final View textView = layoutInflater.inflate(R.layout.item_img,null);
                    final ImageView del = textView.findViewById(R.id.del);
                    final ImageView img = textView.findViewById(R.id.img);
                    outLL.addView(textView);
                    Glide
                            .with(this)
                            .load(picImg)
                            .into(img);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Restored images can be deleted only in editable mode; the row tag,
                            // set below, is the URL removed from imgList.
                            if(controlSwich){
                                outLL.removeView(textView);
                                imgList.remove(textView.getTag().toString());
                            }

                        }
                    });
                    if(!editable){
                        del.setVisibility(View.GONE);
                    }
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageGesture.show(ChuanxiuActivity.this,picImg);
                        }
                    });
                    // The tag is set after the listener is attached, but the listener reads it
                    // only on click, so the URL is present by then.
                    textView.setTag(picImg);
                    imgList.add(picImg);
                }
            }

            if(!editable){
                addimg.setVisibility(View.GONE);
                day.setVisibility(View.GONE);
                complete_yes.setEnabled(false);
                half_no.setEnabled(false);
                complete_yes2.setEnabled(false);
                half_no2.setEnabled(false);
            }
            // The half-day branch repeats the radio listener's view changes by hand, because that
            // listener skips them while controlSwich is false.
            halfDay = jsonObj.getString("halfDay");
            if(halfDay.equals("0")){
                complete_yes.setChecked(true);
                xiujiaLL.setVisibility(View.GONE);
            }else if(halfDay.equals("1")){
                half_no.setChecked(true);
                xiujiaLL.setVisibility(View.VISIBLE);
                dao.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
            }

            halfDayType = jsonObj.getString("halfDayType");
            // overTimeRecord is restored from the saved form, but a new submission replaces it
            // with the check's fresh list.
            overTimeRecord = new JSONArray(jsonObj.getString("overTimeRecord"));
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
     * Fetches both dictionary groups in one call: replaceOffType fills the type picker and
     * replaceOffCause the cause picker, each as parallel text and value lists.
     */
    public void getInfo() {
        ArrayMap<String, Object> parms = new ArrayMap<>();
        parms.put("groupChars","replaceOffType,replaceOffCause");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", parms, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String respone = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(respone);
                    boolean isSucceed = jsonObj.getString ("code").equals("200");
                    if (isSucceed) {
                        JSONObject jsonObject = new JSONObject(jsonObj.getString("data"));
                        JSONArray replaceOffType = new JSONArray(jsonObject.getString("replaceOffType"));

                        quitList = new ArrayList();
                        quitListValue = new ArrayList();
                        for (int i = 0; i < replaceOffType.length(); i++) {
                            JSONObject item = replaceOffType.getJSONObject(i);
                            quitList.add(item.getString("itemText"));
                            quitListValue.add(item.getString("itemValue"));
                            // Only a new request gets the first item preset; a reopened record
                            // keeps the values setEnable restored.
                            if(leibie == ""&&i==0){
                                typeText.setText(item.getString("itemText"));
                                typeText.setTag(item.getString("itemValue"));
                            }

                        }

                        //请假事由
                        JSONArray replaceOffCause = new JSONArray(jsonObject.getString("replaceOffCause"));

                        leaveCauseList = new ArrayList();
                        leaveCauseListValue = new ArrayList();
                        for (int i = 0; i < replaceOffCause.length(); i++) {
                            JSONObject item = replaceOffCause.getJSONObject(i);
                            leaveCauseList.add(item.getString("itemText"));
                            leaveCauseListValue.add(item.getString("itemValue"));
                            if(leibie == ""&&i==0){
                                causeTypeText.setText(item.getString("itemText"));
                                causeTypeText.setTag(item.getString("itemValue"));
                            }

                        }
                    } else {
                        Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the lists stay null and both pickers stay closed.
                Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });

    }



    /**
     * Shows a two-item sheet, requests the permissions for the chosen source, and creates the
     * photo helper whose onFinish adds a preview row and uploads the picture.
     */
    private void selectUpload(){
        final String[] titles = new String[]{"拍照", "从相册中选择"};
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder()
                .setTitle("请选择操作")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        for (int i = 0; i < titles.length; i++) {
            dialog.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // A which of 1 asks for storage and camera under 10001, which is
                            // answered by takePhoto; any other value asks only for storage under
                            // 10002, which is answered by selectPhoto.
                            if(which==1){
                                PermissionGen.with(ChuanxiuActivity.this)
                                        .addRequestCode(10001)
                                        .permissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA
                                        )
                                        .request();
                            }else{
                                PermissionGen.needPermission(ChuanxiuActivity.this, 10002,
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }

                                );
                            }
                        }
                    });
        }
        dialog.show();

        // The helper is created each time the sheet opens, before any choice is made, because the
        // permission callbacks and onActivityResult call into it.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                String path;
                try {
                    // A null path throws at the substring below, and the catch then ends this
                    // handler before any upload starts.
                    path = getRealFilePath(ChuanxiuActivity.this,outputUri);
                    LayoutInflater layoutInflater = LayoutInflater.from(ChuanxiuActivity.this);
                    final View textView = layoutInflater.inflate(R.layout.item_img,null);
                    final ImageView del = textView.findViewById(R.id.del);
                    final ImageView img = textView.findViewById(R.id.img);
                    outLL.addView(textView);
                    Glide
                            .with(ChuanxiuActivity.this)
                            .load(outputUri)
                            .into(img);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outLL.removeView(textView);
                            // A row deleted before its upload finishes has no tag yet, so only the
                            // view is removed.
                            if(textView.getTag()!=null) imgList.remove(textView.getTag().toString());
                        }
                    });

                    final OssService ossService = new OssService(ChuanxiuActivity.this);
                    ossService.initOSSClient();

                    // The file name is everything after the last slash; for example
                    // "/sdcard/DCIM/a.jpg" gives "a.jpg", which is both the upload name and the
                    // end of the public URL.
                    final String filename = path.substring(path.lastIndexOf("/") + 1,path.length());
                    // bitmapToString recompresses the file in place before its path is handed to
                    // the upload.
                    ossService.beginupload(ChuanxiuActivity.this,filename, bitmapToString(path));

                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progress) {
                            // The URL is recorded only when the upload reports 100 while the row
                            // is still attached, so an image deleted mid-upload is never sent.
                            if(progress==100 && textView.getParent()!=null){
                                imgUrl = getResources().getString(R.string.imgUrl)+filename;
                                textView.setTag(imgUrl);
                                imgList.add(imgUrl);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }
        }, true);
    }

    /**
     * Decodes a reduced bitmap and overwrites the original file with it as JPEG at quality 40. If
     * decoding returns null, the file is left as it was. The same path is returned either way.
     */
    public  static String bitmapToString(String filePath) {//压缩图片并写回原文件
        Bitmap bm = getSmallBitmap(filePath);
        if(bm==null) return filePath;
        File file=new File(filePath);
        FileOutputStream out;
        try{
            //100，表示不进行压缩，70表示压缩率为30%
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG,40,out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * Turns a Uri into a file path. No scheme or the file scheme uses the Uri's path, and the
     * content scheme queries the media DATA column. Any other scheme, an empty cursor or a missing
     * column returns null.
     */
    private String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
    /**
     * The first pass reads only the dimensions. inSampleSize is set between the passes from the
     * longer side over 800, so the second pass decodes with the longer side under 1600 px.
     */
    public static Bitmap getSmallBitmap(String filePath) {//解码图片
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds=false;
        // Integer division: 3000x2000 gives 3, which the decoder rounds down to 2 for a 1500x1000
        // bitmap; a longer side under 800 gives 0, which decodes at full size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * PermissionGen calls these annotated methods by request code after onRequestPermissionsResult
     * forwards the result: 10001 opens the camera, 10002 the gallery, and a refusal of either
     * shows the settings dialog.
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
        // Without this forwarding, none of the annotated permission methods above would run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results reach the helper's onFinish through this call, which assumes
        // selectUpload has already created the helper.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Offers to open this app's system settings page so permissions can be granted by hand; cancel
     * does nothing.
     */
    public void showDialog(){
        new com.renbevel.erp.util.AlertDialog(this, 0, "").builder()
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
        // Reloading on each resume picks up a user_id that changed while another screen was in
        // front.
        getPeople();
    }

    /**
     * Loads the user in user_id and fills the post boxes. An empty post name hides its box and
     * clears its id; a present one that is new to its box sets the id, stores it as the tag and
     * checks the box, while one already shown keeps the user's current choice.
     */
    public void getPeople(){
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("id",user_id);
        Okhttp3.get("/api/org/findSysUser", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String respone = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(respone);
                    boolean isSucceed = jsonObj.getString ("code").equals("200");
                    if (isSucceed) {
                        JSONObject obj = new JSONObject(jsonObj.getString("data"));
                        userId.setText(obj.getString("label"));
                        // getString throws when a key is absent, which skips the remaining box
                        // updates.
                        if(obj.getString("postName").equals("")){
                            postIdTxt.setVisibility(View.GONE);
                            post_id = "";
                        }else{
                            postIdTxt.setText(obj.getString("postName"));
                            // Example: the same postId with the box visible changes nothing, so a
                            // box the user unchecked stays unchecked; a different postId resets
                            // post_id, the tag and the check.
                            if(!obj.getString("postId").equals(postIdTxt.getTag()) || postIdTxt.getVisibility()!=View.VISIBLE){
                                post_id = obj.getString("postId");
                                postIdTxt.setTag(post_id);
                                postIdTxt.setVisibility(View.VISIBLE);
                                postIdTxt.setChecked(true);
                            }
                        }

                        if(obj.getString("conPostName").equals("")){
                            conPostIdTxt.setVisibility(View.GONE);
                            conPostId = "";
                        }else{
                            conPostIdTxt.setText(obj.getString("conPostName"));
                            if(!obj.getString("conPostId").equals(conPostIdTxt.getTag()) || conPostIdTxt.getVisibility()!=View.VISIBLE){
                                conPostId = obj.getString("conPostId");
                                conPostIdTxt.setTag(conPostId);
                                conPostIdTxt.setVisibility(View.VISIBLE);
                                conPostIdTxt.setChecked(true);
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure only the dialog is hidden, and both boxes keep their last state.
                hideProgressDialog();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the screen; clearData still runs afterwards, so the
        // static ids are emptied.
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
    }
    /**
     * Empties the three static ids and leaves the views alone. The back button, onBackPressed and
     * a successful setProcess call it, but the review actions in sendPost finish without it.
     */
    public void clearData(){
        user_id = "";
        post_id = "";
        conPostId ="";
    }

}
