/*
 * Runs one application screen that is sent to a workflow server as table type TABLE_ZZSQD, either
 * to start or resubmit a process or to review one already running. Without a "Message" bundle it
 * is a blank form for the signed-in user: a date, a self-evaluation remark and an image uploaded
 * to object storage, posted as a nested JSON string. With a bundle, the leibie value picks the
 * mode. The form is refilled from jsonFormData, past opinions are listed, and the buttons post
 * approve, reject, complete or recall requests built from the task record in allJSON. The static
 * user_id and userId fields carry the chosen applicant across screens, and each onResume reloads
 * that person's details.
 */
package com.renbevel.erp.activity.manager;

import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.LQRPhotoSelectUtils;
import com.renbevel.erp.util.OssService;
import com.renbevel.erp.util.StatusBarUtil;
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
 * Most fields hold state that the asynchronous callbacks share. They are all set and read on the
 * UI thread, because the clicks and the HTTP callbacks all touch views.
 */
public class FormalActivity extends BaseActivity {
    /**
     * Static, so it outlives this instance. onDestroy clears it only while it still holds this
     * activity's own view.
     */
    public static EditText userId;
  ImageView addimg,back;
    /**
     * Stays empty until an upload reports 100 or setEnable loads a saved value. The submit handler
     * refuses to post while it is empty.
     */
    String imgUrl="";
    /**
     * Comes only from the bundle. It stays empty for a new application, so the diagram URL,
     * opinions and process info are only meaningful in the review modes.
     */
    String processInstanceId="";
    Button login_btn;
    LinearLayout opinionLL,opinionL,shenheLL;
    /**
     * Three parallel lists: index i in each describes the same earlier task (name, user id, task
     * id). They stay null until getProcessInfo gets a non-empty list, and sendWorkFlow(1) does
     * nothing while they are null.
     */
    ArrayList huituilist,huituilistUserValue,huituilistValue;
    /**
     * jsonFormData holds the saved form values and allJSON the task record that sendPost reads.
     * leibie selects the screen mode, and id is echoed back in the hangUp and complete requests.
     */
    String jsonFormData="",allJSON="",templateId="",taskId="",leibie="",id="";
    /**
     * Gates the image picker, person picker and date picker. It is true for new applications and
     * in mode "4", and false in the other review modes.
     */
    boolean controlSwich=true;
    /**
     * Filled from the reject action sheet just before the confirmation dialog, and sent only in
     * the reject request.
     */
    String rejectTaskId="",rejectUserId="";
    Button bt01,bt02,bt03;
    /**
     * Static id of the selected applicant, sent as "userId" in the form data. clearData resets it
     * to empty so the next opening does not reuse a stale person.
     */
    public static String user_id="";
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    TextView getProces;
    private EditText num,positiontype,intime,probation,remark,dep,changeTime,opinion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formal);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        // Writes global page and request-type markers on MainActivity that other screens can read.
        // clearData and a successful sendPost reset sqType.
        MainActivity.pageName="FormalActivity";
        MainActivity.sqType="zhuanzhengshenqing";
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static state is cleared before finishing, because static fields survive this
                // activity.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        addimg=findViewById(R.id.addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In read-only review modes this is false, and setEnable may replace this listener
                // with a full-screen image viewer.
                if(controlSwich){
                    selectUpload();
                }
            }
        });
        getProces=findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Points at the server's process resource for this instance. It is shown through
                // the gesture image viewer, and the button only becomes visible when a bundle
                // supplies processInstanceId.
                String url= getString(R.string.server_url) + "/api/process/service/resource?processInstanceId="+processInstanceId;
                ImageGesture.show(FormalActivity.this, url);
            }
        });
        dep=findViewById(R.id.dep);
        userId=findViewById(R.id.userId);
        num=findViewById(R.id.num);
        positiontype=findViewById(R.id.positiontype);
        intime=findViewById(R.id.intime);
        probation=findViewById(R.id.probation);
        remark=findViewById(R.id.remark);
        userId=findViewById(R.id.userId);
        // Opens the people picker with peopleOrPost set to "0". When this screen returns, onResume
        // calls getPeople, which refills the person fields from user_id.
        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich){
                    MainActivity.peopleOrPost="0";
                    startActivity(new Intent(FormalActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
                }
            }
        });
        changeTime=findViewById(R.id.changeTime);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Adding zero days leaves today's date, so the date field starts filled in the yyyy-MM-dd
        // format. The first validation check therefore only fails if the text is cleared.
        calendar.add(Calendar.DATE, 0);
        changeTime.setText(sdf.format(calendar.getTime()));
        changeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich){
                    final DatePickDialog dialog = new DatePickDialog(FormalActivity.this);
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // The picker result is written in the same yyyy-MM-dd format as the
                            // default, so the server always gets one date shape.
                            changeTime.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                        }
                    });
                    dialog.show();
                }
            }
        });

        login_btn=findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and the first one that fails shows its toast and stops.
                // No request is sent until the date, the uploaded image URL and the remark are all
                // non-empty.
                if(changeTime.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请选择申请转正日期", Toast.LENGTH_SHORT).show();
                }else  if(imgUrl.equals("")){
                    Toast.makeText(getApplicationContext(), "请上传考核图片", Toast.LENGTH_SHORT).show();
                }else  if(remark.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请输入自我评价", Toast.LENGTH_SHORT).show();
                }else {
                    showProgressDialog(FormalActivity.this);
                    // The form values are serialised to a JSON string first, then placed as the
                    // string value of "datas" in the outer request map. The server receives the
                    // form as nested text, not as a nested object.
                    ArrayMap<String, Object> map = new ArrayMap<String, Object>();
                    map.put("userId", user_id);
                    map.put("changeTime", changeTime.getText().toString());
                    map.put("remark", remark.getText().toString());
                    map.put("imgUrl", imgUrl);
                    JSONObject object = new JSONObject(map);
                    String datas = object.toString();
                    ArrayMap<String, Object> map1 = new ArrayMap<String, Object>();
                    // Without a signed-in user object the progress dialog is hidden and nothing is
                    // posted or shown.
                    if(DefaultFragment.objUser!=null){
                        try {
                            map1.put("startUserId",DefaultFragment.objUser.getString("id"));
                            map1.put("startUserName", DefaultFragment.objUser.getString("label"));
                            map1.put("branchId", DefaultFragment.objUser.getString("branchId"));
                            map1.put("cause", "");
                            map1.put("tableType", "TABLE_ZZSQD");
                            map1.put("datas", datas);
                            map1.put("clientType", "android");
                            String url= "/api/process/service/start";
                            // Mode "4" is a resubmission. It adds the instance, task and template
                            // ids read in onCreate and posts to a different endpoint from a new
                            // start.
                            if(leibie.equals("4")){
                                map1.put("processInstanceId",processInstanceId);
                                map1.put("taskId",taskId);
                                map1.put("templateId",templateId);
                                url= "/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(FormalActivity.this, url, map1, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String retDetail = info.getRetDetail();
                                    try {
                                        JSONObject object = new JSONObject(retDetail);
                                        // Success is the string "200" in "code". Any other code
                                        // keeps the screen open and shows the server's message.
                                        if (object.getString("code").equals("200")) {
                                            hideProgressDialog();
                                            clearData();
                                            Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
                                        } else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hideProgressDialog();
                                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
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
                            hideProgressDialog();
                        }
                    }else{
                        hideProgressDialog();
                    }

                }


            }
        });
        opinionLL=findViewById(R.id.opinionLL);
        opinionL=findViewById(R.id.opinionL);
        shenheLL=findViewById(R.id.shenheLL);
        opinion=findViewById(R.id.opinion);
        bt01=findViewById(R.id.bt01);
        bt02=findViewById(R.id.bt02);
        bt03=findViewById(R.id.bt03);
        // A bundle means an existing process. The defaults set next disable editing, hide the
        // submit button and show the review panel, then each leibie branch adjusts them.
        final Bundle bundle = this.getIntent().getBundleExtra("Message");
        if(bundle!=null){
            leibie=bundle.getString("leibie");
            processInstanceId=bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData=bundle.getString("jsonFormData");
            allJSON=bundle.getString("all");
            id=bundle.getString("id");
            controlSwich=false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // Mode "4": form values are refilled but stay editable, and submit replaces the review
            // buttons. templateId and taskId must be read here, because the submit handler needs
            // them for the resubmit endpoint.
            if(leibie.equals("4")){
                setEnable(true);
                controlSwich=true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(allJSON);
                    templateId=object.getString("templateId");
                    taskId=object.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(leibie.equals("2")){
                setEnable(false);
                try {
                    JSONObject object = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if(object.getString("actType").equals("1")){
                        if(!object.getString("isSuspended").equals("1")&&!object.getString("isRevoke").equals("2")){
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if(object.getString("flowState").equals("2")){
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
            // The opinion history is loaded for every bundle mode, including "4".
            getOpinion();
        }else{
            try {
                // A new application defaults to the signed-in user's id. The getPeople call from
                // onResume then fills the person fields for that id.
                user_id= DefaultFragment.objUser.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen by the current label text. The recall text set in mode "2"
                // maps to flag 3, the other label maps to reject (1), and any other text does
                // nothing.
                if(bt02.getText().toString().equals("流程回退")){
                    sendWorkFlow(1);
                }else if(bt02.getText().toString().equals("流程撤回")){
                    sendWorkFlow(3);
                }

            }
        });
        bt03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWorkFlow(2);
            }
        });
    }
    /**
     * Posts the instance id and rebuilds the three parallel lists of earlier tasks from "list". An
     * empty list leaves the previous lists in place, which are null on first use.
     */
    private void getProcessInfo(){
        showProgressDialog(FormalActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(FormalActivity.this, "/api/process/service/getProcessInfo", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        JSONArray jsonArray=new JSONArray(object.getString("list"));
                        if(jsonArray.length()>0){
                            // The lists are recreated on each call, so calling it again replaces
                            // the entries instead of appending duplicates.
                            huituilist=new ArrayList();
                            huituilistUserValue=new ArrayList();
                            huituilistValue=new ArrayList();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = jsonArray.getJSONObject(i);
                                huituilist.add(object1.getString("taskUserName"));
                                huituilistUserValue.add(object1.getString("taskUserId"));
                                huituilistValue.add(object1.getString("taskId"));
                            }
                        }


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
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Replaces the contents of opinionLL with a header row plus one row per opinion entry. An
     * empty list leaves the container emptied, and its visibility is left as the layout set it.
     */
    private void getOpinion(){
        showProgressDialog(FormalActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(FormalActivity.this, "/api/process/service/findHandleOpinion", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        JSONArray jsonArray=new JSONArray(object.getString("list"));
                        // Clearing first keeps repeated calls from stacking duplicate headers and
                        // rows.
                        opinionLL.removeAllViews();
                        if(jsonArray.length()>0){
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater flater = LayoutInflater.from(FormalActivity.this);
                            View view=flater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = jsonArray.getJSONObject(i);
                                View opinionView=flater.inflate(R.layout.item_opinion, null);
                                TextView name=opinionView.findViewById(R.id.name);
                                TextView time=opinionView.findViewById(R.id.time);
                                TextView demo=opinionView.findViewById(R.id.demo);
                                // Row text is built as "handlePeople (examinationName)". A missing
                                // key throws and stops the loop, leaving only the rows added so
                                // far.
                                name.setText(object1.getString("handlePeople")+" ("+object1.getString("examinationName")+")");
                                time.setText(object1.getString("handlePeopleTime"));
                                demo.setText("审批意见："+object1.getString("opinion"));
                                opinionLL.addView(opinionView);
                            }
                        }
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
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * flag 0 posts to hangUp, 1 rejects to a chosen earlier task, 2 completes and 3 recalls. The
     * reject case first needs a target from the action sheet, while the others go straight to
     * confirmation.
     */
    private void sendWorkFlow(final int flag){
        // Recall sends no opinion. Every other action fills an empty opinion box with the default
        // text, so the server always receives a non-empty opinion.
        if(flag!=3){
            if(opinion.getText().toString().equals("")){
                opinion.setText("通过");
            }
        }
        if(flag==1){
            if(huituilist!=null){
                // The casts hold because getProcessInfo only adds getString results to these
                // lists.
                final String[] st=(String[])huituilist.toArray(new String[huituilist.size()]);
                final String[] values=(String[])huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds=(String[])huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(FormalActivity.this);
                dialog.builder()
                        .setTitle("请选择操作").setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                // One sheet item is added per earlier task. The captured index picks the task id
                // and the user id from the same position in the parallel arrays.
                for(int i=0;i<st.length;i++) {
                    final int finalI=i;
                    dialog.addSheetItem(st[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId=values[finalI];
                                    rejectUserId=userIds[finalI];
                                    setAlert(flag);
                                }
                            });
                }
                dialog.show();
            }
        }else{
            setAlert(flag);
        }

    }
    /**
     * Nothing is posted until the user confirms. The negative button only closes the dialog.
     */
    private void setAlert(final int flag){
        new AlertDialog(FormalActivity.this, 0, "").builder().setTitle("提示")
                .setMsg("确定操作吗？").setPositiveButton("确认",
                new View.OnClickListener() {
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
     * Each type builds its own request map from allJSON and the signed-in user. Any missing key or
     * unparsable allJSON hides the progress dialog and returns before the network call.
     */
    private void sendPost(int type){
        showProgressDialog(FormalActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        String url="";
        try {
            JSONObject object=new JSONObject(allJSON);
            if(type==0){
                map.put("processInstanceId", processInstanceId);
                map.put("templateId", object.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("taskName", object.getString("taskName"));
                map.put("taskId", object.getString("taskId"));
                map.put("id", id);
                url= "/api/process/service/hangUp";
            }else if(type==1){
                // The reject request sends the instance id twice, as "piId" and
                // "processInstanceId". The "taskId" key is put twice with the same value, so the
                // map keeps one entry.
                map.put("piId", object.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", object.getString("taskId"));
                map.put("type", "reject");
                map.put("rejectUserId", rejectUserId);
                map.put("rejectTaskId", rejectTaskId);
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", object.getString("processInstanceId"));
                map.put("processDefinitionId", object.getString("processDefinitionId"));
                map.put("cause", object.getString("cause"));
                map.put("title", object.getString("processName"));
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", object.getString("createTime"));
                map.put("startUser", object.getString("startUserId"));
                map.put("startUserName", object.getString("startUserName"));
                map.put("taskName", object.getString("taskName"));
                map.put("taskId", object.getString("taskId"));
                url= "/api/process/service/RevokeRejectJump";
            }else if(type==2){
                map.put("templateId", object.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", object.getString("processInstanceId"));
                map.put("processDefinitionId", object.getString("processDefinitionId"));
                map.put("cause", object.getString("cause"));
                map.put("title", object.getString("processName"));
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", object.getString("createTime"));
                map.put("startUser", object.getString("startUserId"));
                map.put("startUserName", object.getString("startUserName"));
                map.put("taskName", object.getString("taskName"));
                map.put("taskId", object.getString("taskId"));
                map.put("id", id);
                // The "dept" and "postName" values come from the signed-in user's plabel and
                // blabel fields.
                map.put("dept", DefaultFragment.objUser.getString("plabel"));
                map.put("postName", DefaultFragment.objUser.getString("blabel"));
                map.put("user", DefaultFragment.objUser.getString("label"));
                url= "/api/process/service/complete";
            }else if(type==3){
                // Recall needs only the instance, the user and the current task, plus type
                // "revoke" on the same endpoint as reject.
                map.put("piId", object.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", object.getString("taskId"));
                map.put("type", "revoke");
                url= "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }
        Okhttp3.postJSON(FormalActivity.this, url, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    // On success only sqType is reset before closing. user_id is cleared
                    // separately, by the back paths through clearData.
                    if (object.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        MainActivity.sqType = "";
                        finish();
                        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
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
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Copies each key of jsonFormData into the EditText whose view id has the same name in package
     * com.renbevel.erp, then sets its focusability to editable. A key with no matching view fails inside the
     * inner try and is skipped, so the remaining keys are still applied.
     */
    private void setEnable(boolean editable){
        try {
            JSONObject object1=new JSONObject(jsonFormData);
            Iterator<String> keys=object1.keys();
            while (keys.hasNext()){
                try {
                    String key=keys.next();
                    String value=object1.getString(key);
                    try {
                        // A key with no matching view id yields a null EditText, so the first use
                        // below throws. The surrounding catch skips that key, as the method
                        // comment describes.
                        EditText ed=findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                        // The userId key holds an id, not display text. It is stored in user_id,
                        // and getPeople replaces the field with the person's label and fills the
                        // related fields.
                        if(key.equals("userId")){
                            user_id=value;
                            getPeople();
                        }else{
                            ed.setText(value);
                        }
                        ed.setFocusable(editable);
                        if(!editable){
                            ed.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A missing imgUrl key throws the outer JSONException. Since the loop has already
            // finished, only the image loading is skipped.
            if(!object1.getString("imgUrl").equals("")){
                imgUrl=object1.getString("imgUrl");
                Glide.with(FormalActivity.this).load(imgUrl).into(addimg);
                // In read-only mode, tapping the image opens it full screen instead of the picker.
                // In editable mode the upload listener set in onCreate stays.
                if(!editable) {
                    addimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageGesture.show(FormalActivity.this, imgUrl);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Shows the two-item action sheet. The picked item triggers a runtime permission request, and
     * the PermissionGen callbacks then start capture or gallery selection. The result returns
     * through onActivityResult to the photo utility, whose onFinish compresses and uploads the
     * image.
     */
    private void selectUpload(){
        final String[] stringItems = {"拍照", "从相册中选择"};
        final ActionSheetDialog dialog = new ActionSheetDialog(FormalActivity.this);
        dialog.builder()
                .setTitle("请选择操作").setCancelable(false)
                .setCanceledOnTouchOutside(false);
        for(int i=0;i<stringItems.length;i++) {
            dialog.addSheetItem(stringItems[i], ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // which equal to 1 requests code 10001 with camera access, which leads
                            // to takePhoto. Any other value requests code 10002 with storage
                            // access only, which leads to selectPhoto.
                            if(which==1){
                                PermissionGen.with(FormalActivity.this)
                                        .addRequestCode(10001)
                                        .permissions(
                                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                android.Manifest.permission.CAMERA
                                        )
                                        .request();
                            }else{
                                PermissionGen.needPermission(FormalActivity.this, 10002, new String[]{
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                });
                            }
                        }
                    });
        }
        dialog.show();
        // Created again on every call, so takePhoto, selectPhoto and onActivityResult all use the
        // instance from the latest selectUpload.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                try {
                    String path=getRealFilePath(FormalActivity.this,outputUri);
                    Glide.with(FormalActivity.this).load(outputUri).into(addimg);
                    final OssService ossService=new OssService(FormalActivity.this);
                    ossService.initOSSClient();
                    // The object name is the last path segment, for example "/sdcard/DCIM/a.jpg"
                    // gives "a.jpg". The stored URL becomes the imgUrl string resource followed by
                    // that name.
                    final String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                    // bitmapToString overwrites the file with a smaller JPEG before upload, so the
                    // uploaded bytes are the compressed copy, not the original.
                    ossService.beginupload(FormalActivity.this, filename,bitmapToString(path));
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progress) {
                            // imgUrl is set only when progress equals exactly 100. Until then the
                            // submit handler treats the image as missing, even though a preview
                            // already shows.
                            if (progress == 100) {
                                imgUrl=FormalActivity.this.getResources().getString(R.string.imgUrl)+filename;
                            }
                        }
                    });

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * Decodes a downscaled bitmap, re-encodes it as JPEG at quality 40 into the same file and
     * returns the unchanged path. The caller uploads from that path, so the compression must
     * finish first.
     */
    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        //图片大小控制
        File imgFile = new File(filePath);
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(imgFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }
    /**
     * 获取文件path
     */
    private String getRealFilePath(final Context context, final Uri uri) {
        // Resolves a URI to a filesystem path. A null scheme or a file scheme uses the URI path,
        // and a content scheme reads the media DATA column from the first row. Any other scheme,
        // an empty cursor or a missing column returns null.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }
    /**
     * 解码图片
     */
    public static Bitmap getSmallBitmap(String filePath) {
        // The first decode only fills outWidth and outHeight. The second decodes with inSampleSize
        // set to the longer side divided by 800 with integer division.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // Example: 4000x3000 gives 4000/800 = 5, and BitmapFactory rounds this down to a power of
        // two, so the image is decoded at one quarter size. Sides under 1600 give 0 or 1, which
        // decode at full size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        return BitmapFactory.decodeFile(filePath, options);
    }
    /**
     * PermissionGen calls the annotated method matching the request code: success on 10001 opens
     * the camera and on 10002 the gallery. Failure on either shows the settings prompt.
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
        // Forwarding is required, because PermissionGen only dispatches to the annotated methods
        // from this call.
        PermissionGen.onRequestPermissionsResult(FormalActivity.this, requestCode, permissions, grantResults);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the camera or gallery result to the photo utility, which then calls the onFinish
        // listener set in selectUpload.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
    /**
     * Offers a shortcut to this app's system details page, where denied permissions can be
     * granted. Cancel only closes the dialog.
     */
    public  void showDialog(){
        new AlertDialog(FormalActivity.this, 0, "").builder().setTitle("提示")
                .setMsg("需要开启权限才能使用此功能").setPositiveButton("设置",
                new View.OnClickListener() {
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
        // Runs on every return to the foreground, including after the people picker closes, so the
        // person fields follow whatever user_id holds by then.
        getPeople();
    }
    /**
     * Fetches the user for user_id and fills work number, name, post, department, entry date and
     * probation. The name goes into the userId field while the id stays in user_id. On failure the
     * progress dialog is hidden with no message.
     */
    public void getPeople(){
        showProgressDialog(FormalActivity.this);
        ArrayMap<String, Object> map=new ArrayMap<>();
        map.put("id", user_id);
        Okhttp3.get("/api/org/findSysUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        JSONObject jsonObject = new JSONObject(object.getString("data"));
                        num.setText(jsonObject.getString("workNum"));
                        userId.setText(jsonObject.getString("label"));
                        positiontype.setText(jsonObject.getString("plabel"));
                        dep.setText(jsonObject.getString("blabel"));
                        intime.setText(jsonObject.getString("entryDate"));
                        probation.setText(jsonObject.getString("probation"));
                    }else {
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
    protected void onDestroy() {
        super.onDestroy();
        // The check compares the view's context with this activity, so a newer instance that has
        // already replaced the static field keeps its view.
        if(userId!=null&&userId.getContext()==this){
            userId=null;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Static applicant and request-type markers are cleared on back, as on the back arrow, so
        // they do not carry into the next form.
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
    }
    /**
     * Resets the static state that survives this activity: the chosen applicant and MainActivity's
     * request-type marker.
     */
    public void clearData(){
        user_id="";
        MainActivity.sqType="";
    }
}
