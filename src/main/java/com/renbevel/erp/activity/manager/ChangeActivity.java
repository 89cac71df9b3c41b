/*
 * Shows a bank-card change request form. The form either starts a new workflow or displays an
 * existing workflow instance so it can be resubmitted, viewed or approved. onCreate reads an
 * optional "Message" bundle whose leibie value picks the mode, fills the form from jsonFormData
 * through setEnable, and wires the buttons. getInfo loads the change causes, and getPeople, rerun
 * in every onResume, loads the person named by the static user_id. Submitting posts the form as a
 * JSON string inside a process envelope, while the approval buttons go through sendWorkFlow,
 * setAlert and sendPost in that order. The card photo comes from the camera or the gallery behind
 * a permission check, is compressed in place and uploaded, and its URL becomes imgUrl.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.LQRPhotoSelectUtils;
import com.renbevel.erp.util.OssService;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request state lives in fields. Okhttp3 callbacks write those fields and the views, so later
 * clicks act on whatever the last reply stored.
 */
public class ChangeActivity extends BaseActivity {
    ImageView back,addimg;
    Button login_btn,bt01,bt02,bt03;
    TextView getProces;

    /**
     * Set only when an upload reports progress 100 or when the form data carries a non-empty
     * newBankNumUrl. Submit refuses to send while it is still empty.
     */
    String imgUrl="";
    /**
     * processInstanceId, jsonFormData, allJSON, leibie and id come from the Message bundle.
     * templateId and taskId are parsed from allJSON only in mode "4". Without a bundle they all
     * stay "".
     */
    String processInstanceId="";
    String jsonFormData="";
    String allJSON="";
    String templateId="";
    String taskId="";
    String leibie="";
    String id="";
    /**
     * Static, so its value outlives this instance. onCreate and setEnable write it, getPeople
     * sends it as the id to look up, and clearData empties it when the screen is left by back or
     * after a successful submit.
     */
    public static String user_id="";
    /**
     * While false, taps on the photo, cause and person fields do nothing. It starts true, becomes
     * false whenever a Message bundle arrives, and becomes true again only for mode "4".
     */
    boolean controlSwich=true;
    /**
     * Both are taken from the same index of the option picked in the return dialog, then sent by
     * sendPost for flag 1.
     */
    String rejectTaskId="";
    String rejectUserId="";
    /**
     * huituilist, huituilistValue and huituilistUserValue are filled in step by getProcessInfo, so
     * index i in each refers to the same entry: name, task id and user id. quitList holds the
     * cause texts from getInfo and stays null until that reply arrives.
     */
    ArrayList huituilist,quitList,huituilistValue,huituilistUserValue;
    /**
     * Created in selectUpload. takePhoto, selectPhoto and onActivityResult all use it, so the
     * picker dialog must have been opened before a permission or activity result reaches them.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    /**
     * Replaced on each successful getPeople reply. The submit click copies its name, bank, post
     * and branch values into datas.
     */
    JSONObject userInfo;
    private EditText dep,num,positiontype,intime,probation,remark,cause,newBankNum;

    private EditText opinion;
    /**
     * Public static like user_id, so it points at the person field of the most recently created
     * instance.
     */
    public  static EditText userId;
    LinearLayout opinionLL,opinionL,shenheLL,outLL;
    /**
     * Mode selection runs as follows. With no bundle, the request is new, user_id comes from the
     * logged-in user and leibie stays "". Mode "4" refills the form as editable and submits to
     * stayhairMatterCompl. Mode "2" is read-only and may show a withdraw button. Mode "3" is
     * read-only with every action hidden. Mode "1" is read-only and loads the return targets.
     * getInfo runs last in every mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        MainActivity.pageName="ChangeActivity";
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=getString(R.string.server_url) + "/api/process/service/resource?processInstanceId="+processInstanceId;
                // The diagram URL is built from processInstanceId. That id stays "" for a new
                // request, and getProces is made visible only in the bundle branch below.
                ImageGesture.show(ChangeActivity.this,url);
            }
        });

        addimg = findViewById(R.id.addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich){
                    selectUpload();
                }
            }
        });

        //输入框
        dep=findViewById(R.id.dep);
        userId=findViewById(R.id.userId);
        num=findViewById(R.id.num);
        positiontype=findViewById(R.id.positiontype);
        intime=findViewById(R.id.intime);
        probation=findViewById(R.id.probation);
        remark=findViewById(R.id.remark);
        newBankNum=findViewById(R.id.newBankNum);
        cause=findViewById(R.id.cause);

        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich){
                    AlertDialog.Builder builder=new AlertDialog.Builder(ChangeActivity.this);
                    // If getInfo has not returned yet, or has failed, quitList is null and the tap
                    // shows nothing. The builder created above is simply discarded.
                    if(quitList==null){
                        return;
                    }
                    // The cast holds because toArray is handed a String[] of matching size, so it
                    // fills and returns that typed array.
                    final String[] titles=(String[])quitList.toArray(new String[quitList.size()]);

                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cause.setText(titles[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        userId=findViewById(R.id.userId);
        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich){
                    // Hands "0" to the picker through the shared MainActivity.peopleOrPost field.
                    // onResume reruns getPeople after returning, so whatever user_id holds then is
                    // what gets shown.
                    MainActivity.peopleOrPost="0";
                    startActivity(new Intent(ChangeActivity.this,SelectPeopleOragn.class));
                    ChangeActivity.this.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }

            }
        });

        //提交申请
        login_btn=findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: card number, then photo URL, then remark. The first failure
                // shows a toast and stops. The cause field is not checked here.
                if(newBankNum.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"银行卡号不可为空",Toast.LENGTH_SHORT).show();
                }else if(imgUrl.equals("")){
                    Toast.makeText(getApplicationContext(),"请上传银行卡照片",Toast.LENGTH_SHORT).show();
                }
                else if(remark.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"备注不可为空",Toast.LENGTH_SHORT).show();
                }
                else {
                    showProgressDialog(ChangeActivity.this);
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    map.put("userId", user_id);
                    map.put("newBankNum", newBankNum.getText().toString());
                    map.put("remark", remark.getText().toString());
                    map.put("cause", cause.getText().toString());
                    map.put("newBankNumUrl", imgUrl);
                    // userInfo holds the latest getPeople response. If it is null, the person fields
                    // are left out of datas.
                    if(userInfo!=null) {
                        // Any missing key aborts the whole submit: a toast shows, the screen
                        // finishes and nothing is sent. postName is written under both postName
                        // and zwName.
                        try {
                            map.put("userName",userInfo.getString("label"));
                            map.put("oldBankNum",userInfo.getString("bankNum"));
                            map.put("account",userInfo.getString("account"));
                            map.put("branchName",userInfo.getString("branchName"));
                            map.put("postName",userInfo.getString("postName"));

                            map.put("zwName",userInfo.getString("postName"));
                            map.put("workNum",userInfo.getString("workNum"));
                            map.put("postId",userInfo.getString("postId"));
                            map.put("branchId",userInfo.getString("branchId"));
                        }
                        catch (JSONException e) { Toast.makeText(ChangeActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        ChangeActivity.this.finish();e.printStackTrace();hideProgressDialog();return;}
                    }
                    // The form values travel as one JSON string inside the datas field of the
                    // outer request, not as nested JSON. The empty cause put into the envelope is
                    // separate from the form's own cause inside datas.
                    String datas=new JSONObject(map).toString();
                    ArrayMap<String,Object> map2 = new ArrayMap<>();
                    // The envelope needs the logged-in user. When DefaultFragment.objUser is null,
                    // no request is built or sent.
                    if(DefaultFragment.objUser!=null){
                        try {
                            map2.put("clientType", "android");
                            map2.put("startUserId",DefaultFragment.objUser.getString("id"));
                            map2.put("startUserName",DefaultFragment.objUser.getString("label"));
                            map2.put("branchId",DefaultFragment.objUser.getString("branchId"));
                            map2.put("cause","");
                            map2.put("tableType","TABLE_BGSQD");
                            map2.put("datas",datas);
                            String url="/api/process/service/start";
                            // Mode "4" resubmits an existing instance. It sends the same envelope
                            // plus processInstanceId, taskId and templateId, to
                            // stayhairMatterCompl instead of start.
                            if(leibie.equals("4")){
                                map2.put("processInstanceId",processInstanceId);
                                map2.put("taskId",taskId);
                                map2.put("templateId",templateId);
                                url="/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(ChangeActivity.this, url, map2, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info){
                                    String result = info.getRetDetail();
                                    try {
                                        JSONObject jsonObj = new JSONObject(result);
                                        String code= jsonObj.getString("code");
                                        // Only code "200" counts as success. Success clears
                                        // user_id and closes the screen. Any other code shows the
                                        // server msg and keeps the form for another try.
                                        if(code.equals("200")){
                                            hideProgressDialog();
                                            clearData();
                                            Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        }else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(),jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException exception) {
                                        exception.printStackTrace();
                                        hideProgressDialog();
                                    }
                                }
                                @Override
                                public void onFailure(HttpInfo info) throws IOException {
                                    hideProgressDialog();
                                    Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        catch (JSONException e) {e.printStackTrace();}
                    }
                }
            }
        });

        //审核
        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 =findViewById(R.id.bt01);
        bt02 =findViewById(R.id.bt02);
        bt03 =findViewById(R.id.bt03);

        Bundle bd = getIntent().getBundleExtra("Message");
        if(bd!=null){
            leibie = bd.getString("leibie");
            processInstanceId = bd.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bd.getString("jsonFormData");
            allJSON = bd.getString("all");
            id=bd.getString("id");

            // Any bundle starts in the read-only review layout: editing off, submit hidden,
            // approval area shown. The leibie branches below then adjust it.
            controlSwich=false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);

            if(leibie.equals("4")){
                setEnable(true);
                controlSwich=true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(allJSON);
                    templateId = obj.getString("templateId");
                    taskId = obj.getString("taskId");
                } catch (JSONException e) {e.printStackTrace();}
            }else if(leibie.equals("2")){
                setEnable(false);
                try {
                    JSONObject obj = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    // bt02 is hidden first. It reappears as "流程撤回" only when actType is "1",
                    // isSuspended is not "1" and isRevoke is not "2". A flowState of "2" then
                    // hides it again, so actType "1", isSuspended "0", isRevoke "0", flowState "2"
                    // ends hidden. A missing key throws and also leaves it hidden.
                    if(obj.getString("actType").equals("1")){
                        if(!obj.getString("isSuspended").equals("1")){
                            if(!obj.getString("isRevoke").equals("2")){
                                bt02.setVisibility(View.VISIBLE);
                                bt02.setText("流程撤回");
                            }
                        }
                        if(obj.getString("flowState").equals("2")){
                            bt02.setVisibility(View.GONE);
                        }
                    }
                }
                catch (JSONException e) {e.printStackTrace();}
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
                // Only mode "1" fetches the return targets. In other modes huituilist stays null,
                // so sendWorkFlow(1) shows no choices.
                getProcessInfo();
            }
            // Runs for every bundle mode, so the opinion history appears even when the approval
            // area is hidden.
            getOpinion();
        }else {
            try {
                // A new request starts with the logged-in user as the person. getPeople in
                // onResume then fills the person fields from that id.
                user_id= DefaultFragment.objUser.getString("id");
            } catch (JSONException e) { e.printStackTrace(); }
        }

        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bt02 serves two actions, and its label decides which. "流程回退" returns to an
                // earlier task (flag 1), "流程撤回" withdraws (flag 3), and any other label does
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
            public void onClick(View v) {
                sendWorkFlow(2);
            }
        });

        getInfo();
    }

    /**
     * Fetches the dictionary items grouped under "changeBank" and keeps each itemText in quitList
     * in server order, replacing any earlier list. Progress is hidden after both success and
     * failure, including a parse error.
     */
    public void  getInfo(){
        showProgressDialog(ChangeActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("groupChars", "changeBank");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info){
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String code= jsonObj.getString("code");
                    if(code.equals("200")){
                        JSONObject dataObj = new JSONObject(jsonObj.getString("data"));
                        JSONArray data = new JSONArray(dataObj.getString("changeBank"));
                        quitList = new ArrayList<>();
                        for (int i=0;i<data.length();i++){
                            JSONObject info_json = data.getJSONObject(i);
                            quitList.add(info_json.getString("itemText"));
                            //默认显示第一个值
                            if(leibie=="" && i==0){
                                cause.setText(info_json.getString("itemText"));
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {e.printStackTrace();}
                hideProgressDialog();
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取退回列表
    private void getProcessInfo() {
        showProgressDialog(ChangeActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info){
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String code= jsonObj.getString("code");
                    if(code.equals("200")){
                        JSONArray data = new JSONArray(jsonObj.getString("list"));
                        if(data.length()>0){
                            huituilist = new ArrayList<>();
                            huituilistUserValue = new ArrayList<>();
                            huituilistValue = new ArrayList<>();
                            for (int i=0;i<data.length();i++){
                                JSONObject obj = data.getJSONObject(i);
                                huituilist.add(obj.getString("taskUserName"));
                                huituilistUserValue.add(obj.getString("taskUserId"));
                                huituilistValue.add(obj.getString("taskId"));
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取审核意见
    private void getOpinion() {
        showProgressDialog(ChangeActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info){
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String code= jsonObj.getString("code");
                    if(code.equals("200")){
                        JSONArray data = new JSONArray(jsonObj.getString("list"));
                        opinionLL.removeAllViews();
                        if(data.length()>0){
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(ChangeActivity.this);
                            View v1 = inflater.inflate(R.layout.item_opinion_title, null );
                            opinionLL.addView(v1);

                            for (int i=0;i<data.length();i++){
                                JSONObject info_json = data.getJSONObject(i);
                                View v = inflater.inflate(R.layout.item_opinion, null );
                                TextView name=v.findViewById(R.id.name);
                                TextView time=v.findViewById(R.id.time);
                                TextView demo=v.findViewById(R.id.demo);

                                name.setText(info_json.getString("handlePeople")+" ("+info_json.getString("examinationName")+")");
                                time.setText(info_json.getString("handlePeopleTime"));
                                demo.setText("审批意见："+info_json.getString("opinion"));
                                opinionLL.addView(v);
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //审核
    private void sendWorkFlow(int flag){
        if(flag!=3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }

        if(flag==1){
            if(huituilist!=null){
                // The three arrays come from parallel lists, so option i pairs titles[i] with
                // taskIds[i] and userIds[i]. finalI copies the loop index so each listener keeps
                // its own value.
                final String[] titles=(String[])huituilist.toArray(new String[huituilist.size()]);
                final String[] taskIds=(String[])huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds=(String[])huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(this)
                        .builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int i=0;i<titles.length;i++){
                    int finalI = i;
                    dialog.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId=taskIds[finalI];
                                    rejectUserId=userIds[finalI];
                                    // The chosen target is stored in fields before the confirm
                                    // dialog opens. sendPost reads them only after the user
                                    // confirms.
                                    setAlert(flag);
                                }
                            });
                }
                dialog.show ();
            }
        }else {
            setAlert(flag);
        }
    }

    /**
     * Asks for confirmation. Only the positive button calls sendPost. Cancelling leaves every
     * field as it is, including a defaulted opinion.
     */
    private void setAlert(final int flag) {
        new com.renbevel.erp.util.AlertDialog(this, 0, "").builder().setTitle("提示").setMsg("确定操作吗？")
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
     * Builds the request body from allJSON for the given flag. Every value read with getString
     * must exist there; otherwise the JSONException path hides progress, shows a toast and sends
     * nothing. Flags 1 and 3 share RevokeRejectJump and differ by type and by the extra fields of
     * a return.
     */
    private void sendPost(int flag) {
        showProgressDialog(ChangeActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        String url = "";
        try {
            JSONObject obj = new JSONObject(allJSON);
            if(flag==0){
                map.put("processInstanceId",processInstanceId);
                map.put("templateId",obj.getString("templateId"));
                map.put("opinion",opinion.getText().toString());
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("taskName",obj.getString("taskName"));
                map.put("taskId",obj.getString("taskId"));
                map.put("id",id);
                url = "/api/process/service/hangUp";
            }else if(flag==1){
                // The return body carries the instance id as both piId and processInstanceId. It
                // carries the chosen target as rejectUserId and rejectTaskId.
                map.put("piId",obj.getString("processInstanceId"));
                map.put("userId",DefaultFragment.objUser.getString("id"));
                map.put("taskId",obj.getString("taskId"));
                map.put("type","reject");
                map.put("rejectUserId",rejectUserId);
                map.put("rejectTaskId",rejectTaskId);
                map.put("opinion",opinion.getText().toString());
                map.put("processInstanceId",obj.getString("processInstanceId"));
                map.put("processDefinitionId",obj.getString("processDefinitionId"));
                map.put("cause",obj.getString("cause"));
                map.put("title",obj.getString("processName"));
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("createTime",obj.getString("createTime"));
                map.put("startUser",obj.getString("startUserId"));
                map.put("startUserName",obj.getString("startUserName"));
                map.put("taskName",obj.getString("taskName"));
                map.put("taskId",obj.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            }else if(flag==2){
                map.put("templateId",obj.getString("templateId"));
                map.put("opinion",opinion.getText().toString());
                map.put("processInstanceId",obj.getString("processInstanceId"));
                map.put("processDefinitionId",obj.getString("processDefinitionId"));
                map.put("cause",obj.getString("cause"));
                map.put("title",obj.getString("processName"));
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("createTime",obj.getString("createTime"));
                map.put("startUser",obj.getString("startUserId"));
                map.put("startUserName",obj.getString("startUserName"));
                map.put("taskName",obj.getString("taskName"));
                map.put("taskId",obj.getString("taskId"));
                map.put("id",id);
                // complete also sends the logged-in user's plabel as dept, blabel as postName and
                // label as user, alongside the task fields read from allJSON.
                map.put("dept",DefaultFragment.objUser.getString("plabel"));
                map.put("postName",DefaultFragment.objUser.getString("blabel"));
                map.put("user",DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            }else if(flag==3){
                map.put("piId",obj.getString("processInstanceId"));
                map.put("userId",DefaultFragment.objUser.getString("id"));
                map.put("taskId",obj.getString("taskId"));
                map.put("type","revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
            return;
        }

        // url is chosen in the branches above. Only flags 0 to 3 reach here, from the three
        // approval buttons.
        Okhttp3.postJSON(this, url, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info){
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String code= jsonObj.getString("code");
                    if(code.equals("200")){
                        Toast.makeText(getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    }else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //填充表单并设置是否可编辑
    private void setEnable(boolean flag) {
        try {
            JSONObject obj = new JSONObject(jsonFormData);
            Iterator<String> sIterator = obj.keys();
            while(sIterator.hasNext()){
                try{
                    String key = sIterator.next();
                    String value = obj.getString(key);
                    try {
                        // getIdentifier looks the key up as an id name in the app package and
                        // returns 0 when none matches. Any failure in the lookup or the calls
                        // below is caught for this key alone.
                        EditText editText =findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                        if(key.equals("userId")){
                            user_id = value;
                            getPeople();
                        }else {
                            editText.setText(value);
                        }
                        editText.setFocusable(flag);
                        if(!flag){
                            editText.setBackgroundResource(R.color.text_color);
                        }

                    }catch (Exception e){e.printStackTrace();}
                }  catch(JSONException e) {e.printStackTrace();}
            }
            // A missing newBankNumUrl key throws into the outer catch, so no image is loaded. An
            // empty value leaves imgUrl and the photo click unchanged. In read-only modes the
            // photo click becomes a full-screen preview of imgUrl.
            if(!obj.getString("newBankNumUrl").equals("")){
                imgUrl=obj.getString("newBankNumUrl");
                Glide.with(ChangeActivity.this).load(imgUrl).into(addimg);
                if(!flag){
                    //点击图片预览
                    addimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageGesture.show(ChangeActivity.this,imgUrl);
                        }
                    });
                }
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    //选择图片并上传
    private void selectUpload() {
        String[] values = new String[]{"拍照", "从相册中选择"};
        ActionSheetDialog dialog = new ActionSheetDialog(this)
                .builder()
                .setTitle("请选择操作")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        for (int i = 0; i < values.length; i++) {
            dialog.addSheetItem(values[i], ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // which equal to 1 requests storage and camera under code 10001,
                            // routed to takePhoto. Any other value requests storage only under
                            // code 10002, routed to selectPhoto.
                            if (which == 1) {
                                PermissionGen.with(ChangeActivity.this)
                                        .addRequestCode(10001)
                                        .permissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA
                                        )
                                        .request();
                            } else {
                                PermissionGen.needPermission(ChangeActivity.this, 10002,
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
        // The helper is created right after the dialog is shown, before any choice can be acted
        // on, because the permission callbacks use it.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                try {
                    // The path feeds both the upload file name and the in-place compression. A
                    // null path, from an unknown scheme or a missing DATA column, throws on
                    // substring and is caught, so the preview is set but nothing is uploaded.
                    String imgPath = getRealFilePath(ChangeActivity.this,outputUri);
                    Glide.with(ChangeActivity.this).load(outputUri).into(addimg);
                    final OssService ossService = new OssService(ChangeActivity.this);
                    ossService.initOSSClient();
                    // The upload name is the last path segment, for example "/sdcard/DCIM/a.jpg"
                    // gives "a.jpg". A path without "/" keeps the whole string, since lastIndexOf
                    // returns -1.
                    final String filename = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());
                    ossService.beginupload(ChangeActivity.this,filename,bitmapToString(imgPath));
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progress) {
                            // imgUrl changes only when progress equals exactly 100. Until then it
                            // keeps its old value, so an early submit either fails the photo check
                            // or sends the previous URL.
                            if (progress == 100) {
                                imgUrl = getResources().getString(R.string.imgUrl)+filename;
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, true);
    }


    /**
     * Overwrites the file at filePath with a JPEG re-encoded at quality 40, then returns the same
     * path. The file's content is not returned as a string. The bitmap is decoded before the
     * FileOutputStream is opened, because opening the stream truncates the file. An undecodable
     * file gives a null bitmap, and the file is then left as it is.
     */
    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        if(bm==null) return filePath;
        File file = new File(filePath);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Turns a Uri into a filesystem path. With no scheme or the file scheme, it uses the Uri path
     * directly. With the content scheme, it reads the DATA column of the first row. Any other
     * scheme, an empty cursor or a missing column gives null. The cursor is closed whenever the
     * query returned one.
     */
    private String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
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
                cursor.close();
            }
        }
        return data;
    }
    /**
     * The first pass reads only the bounds. inSampleSize is the longer side over 800, so the second
     * pass decodes with the longer side under 1600 px.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // For a 3000x4000 photo, 4000/800 gives 5. A longer side under 800 gives 0, which
        // BitmapFactory treats like 1, so small images decode at full size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        return BitmapFactory.decodeFile(filePath, options);
    }



    /**
     * 拍照获取图片
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        // Called by PermissionGen once request 10001 is granted. It relies on the helper created
        // in selectUpload.
        mLqrPhotoSelectUtils.takePhoto();
    }

    /**
     * 选择图片
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        // Called by PermissionGen once request 10002 is granted. It also relies on the helper from
        // selectUpload.
        mLqrPhotoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        // A refusal of either request code shows the same settings prompt.
        showDialog();
    }
    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards every result so PermissionGen can match the request code to the annotated
        // success or failure method.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 在onActivityResult()方法里与LQRPhotoSelectUtils关联
         */
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
    /**
     * The "设置" button opens this app's details page in the system settings, where permissions can
     * be granted. The cancel button does nothing.
     */
    public void showDialog() {
        new com.renbevel.erp.util.AlertDialog(this, 0, "").builder().setTitle("提示").setMsg("需要开启权限才能使用此功能")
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
        // Runs on first show and after returning from the person picker, so the person fields
        // follow user_id as it stands then. With user_id "", the lookup is still sent.
        getPeople();
    }
    /**
     * Looks up the person by user_id with a GET to findSysUser. It stores the reply as userInfo
     * for submit and shows work number, name, plabel, blabel, account and bankNum in the read-only
     * fields. A failure hides progress without a toast and keeps the old userInfo.
     */
    public  void getPeople(){
        showProgressDialog(ChangeActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("id", user_id);
        Okhttp3.get("/api/org/findSysUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String code= jsonObj.getString("code");
                    if(code.equals("200")){
                        userInfo= new JSONObject(jsonObj.getString("data"));
                        if (userInfo!=null){
                            // Each getString throws when its key is missing. Fields before that
                            // key are filled and the rest keep their old text, while userInfo
                            // already holds the new reply.
                            num.setText(userInfo.getString("workNum"));//工号
                            userId.setText(userInfo.getString("label"));//姓名
                            positiontype.setText(userInfo.getString("plabel"));//岗位

                            dep.setText(userInfo.getString("blabel"));//部门
                            intime.setText(userInfo.getString("account"));  //账户
                            probation.setText(userInfo.getString("bankNum"));//银行卡号
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {e.printStackTrace();}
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
        // Clears the shared person id before closing, as the back arrow does.
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    /**
     * Resets only the static user_id. The other fields belong to this instance and go with it.
     */
    public void clearData(){
        user_id="";
    }
}
