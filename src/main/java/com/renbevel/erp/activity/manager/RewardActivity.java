/*
 * Lets a user fill in and start a reward workflow form, or open an existing instance of it to
 * view, resubmit, approve, reject, complete or revoke it. onCreate wires the form fields and reads
 * an optional "Message" bundle whose leibie value picks the mode; with no bundle the form is blank
 * and the current user from DefaultFragment.objUser fills the person fields. Saved form data
 * (jsonFormData) is written back into views by setEnable, and workflow actions go sendWorkFlow,
 * then setAlert, then sendPost, which builds its request from the allJSON record. Photos are
 * picked through LQRPhotoSelectUtils, shrunk in place, uploaded with OssService, and their remote
 * URLs collected in imgList for submission. Requests go through Okhttp3.postJSON, and each
 * callback checks for the string code "200" before acting.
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
 * One screen serves two roles. Without a bundle it is an editable new form. With a bundle it is a
 * process instance whose leibie value ("1", "2", "3" or "4") decides which fields can be edited
 * and which of the buttons bt01, bt02 and bt03 show.
 */
public class RewardActivity extends BaseActivity {
    ImageView back;
    Button login_btn;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    ImageView addimg;
    LinearLayout outLL;
    String uid = "";
    String imgUrl = "";
    String handover = "0";
    long count = 0;
    ArrayList bitmapList = new ArrayList();
    /**
     * Holds remote URLs, not local paths. They come from saved form data in setEnable or from
     * uploads that reached 100%, and are sent as relevantPhoto. Delete handlers remove entries by
     * the view's tag.
     */
    ArrayList imgList = new ArrayList();//存放所有图片的路径地址

    TextView getProces;
    /**
     * Filled from the bundle. It keys the process diagram URL, getOpinion, getProcessInfo and a
     * resubmitted draft.
     */
    String processInstanceId ="";
    /**
     * JSON object of saved field values, keyed by the same names as the EditText ids. setEnable
     * parses it.
     */
    String jsonFormData ="";
    /**
     * Full JSON record of the process task. templateId, taskId, processDefinitionId and the other
     * keys read in sendPost and onCreate come from it.
     */
    String allJSON="";
    String templateId ="";
    String taskId ="";
    /**
     * Mode code from the bundle: "1" approve, "2" view as sender, "3" returned, "4" draft. It
     * stays the initial empty literal when no bundle arrived, and getInfo tests for that case.
     */
    String leibie ="";
    /**
     * Form record id from the bundle, sent as id when approving or completing.
     */
    String id ="";
    /**
     * Gates every editing tap: adding a photo, choosing a person, picking a date or type, and
     * deleting a loaded photo. The bundle path sets it false and sets it back to true only in
     * draft mode "4".
     */
    boolean  controlSwich = true;
    /**
     * Static, so the field is reachable from other classes. onDestroy clears it.
     */
    public static EditText transactionalPerson;

    /**
     * Sent as transactionalPersonId. It is static, so it outlives this instance; clearData resets
     * it when the screen is left by back or after a successful submit.
     */
    public static String user_id = "";

    private EditText occurrenceTime;

    private EditText remark;


    TextView day;

   private EditText ldaType;

   private EditText ldaMoney;

    LinearLayout opinionLL;

    /**
     * bt01 sends action 0 (approve) and bt03 sends action 2 (complete). bt02 sends 1 (reject) or 3
     * (revoke), depending on its current text.
     */
    Button bt01,bt02,bt03;

    LinearLayout opinionL,shenheLL;
    private EditText opinion;
    /**
     * Set from the reject target the user picks in sendWorkFlow and read by sendPost for action 1.
     */
    String rejectTaskId = "";
    String rejectUserId = "";
    /**
     * Type names from getInfo. It stays null until that request succeeds, and the ldaType picker
     * does nothing while it is null.
     */
    ArrayList quitList;

    /**
     * Wires every listener first, then applies the bundle mode, because setEnable and the
     * visibility changes need the views found above. getInfo runs last in every mode, so the type
     * list loads even when the form is read-only.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        MainActivity.pageName = "RewardActivity";

        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the static user_id before finishing, so the next opened form does not
                // inherit this one's person id.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Server URL of the process resource for this instance. ImageGesture displays it,
                // and the button is made visible only when a bundle supplies processInstanceId.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId="+processInstanceId;
                ImageGesture.show(RewardActivity.this,url);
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

        transactionalPerson = findViewById(R.id.transactionalPerson);

        transactionalPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich) {
                    MainActivity.peopleOrPost = "0";
                    Intent intent = new Intent(RewardActivity.this, SelectPeopleOragn.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });

        occurrenceTime = findViewById(R.id.occurrenceTime);
        // Adding 0 days leaves the calendar at the present moment, so the date field starts as
        // today in yyyy-MM-dd form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);
        // 然后在通过sdf.format(cal.getTime()); 就是当天的时间
        occurrenceTime.setText(sdf.format(calendar.getTime()));

        occurrenceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(RewardActivity.this);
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
                            // Keeps the same yyyy-MM-dd format as the default value, so the
                            // submitted occurrenceTime has one format whichever way it was set.
                            occurrenceTime.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                        }
                    });

                    dialog.show();
                }
            }
        });



        remark = findViewById(R.id.remark);
        day = findViewById(R.id.day);
        outLL = findViewById(R.id.outLL);

        ldaType = findViewById(R.id.ldaType);

        ldaType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich && quitList != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(RewardActivity.this);
                    // Copies the list into an array for the dialog. The chosen index maps back
                    // into the same array, so the displayed text and the stored text match.
                    final String[] titles = (String[])quitList.toArray(new String[quitList.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ldaType.setText(titles[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            }
        });

        ldaMoney = findViewById(R.id.ldaMoney);



        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: date, then amount, then remark, and the first empty
                // one shows its toast and stops. The person and type fields are not checked here.
                if(occurrenceTime.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "时间不可为空", Toast.LENGTH_SHORT).show();
                }else if(ldaMoney.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "金额不可为空", Toast.LENGTH_SHORT).show();
                }else if(remark.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                }else{

                    showProgressDialog(RewardActivity.this);
                    // Builds the inner form record. typeId is fixed at "1", and the photo list is
                    // converted to a String[], which the JSONObject constructor wraps as a JSON
                    // array.
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    map.put("transactionalPerson",transactionalPerson.getText().toString());
                    map.put("transactionalPersonId", user_id);
                    map.put("typeId","1");
                    map.put("occurrenceTime",occurrenceTime.getText().toString());
                    String [] strImgs  = (String[])imgList.toArray(new String[imgList.size()]);
                    map.put("relevantPhoto",strImgs);
                    map.put("ldaType",ldaType.getText().toString());
                    map.put("ldaMoney",ldaMoney.getText().toString());
                    map.put("remark",remark.getText().toString());


                    JSONObject data=  new JSONObject(map);
                    // The form is serialized to a string and placed in the outer map under datas.
                    // The server therefore receives it as a JSON string nested inside the outer
                    // JSON body.
                    String datas = data.toString();

                    ArrayMap<String, Object> maps = new ArrayMap<>();
                    try {
                        // With no logged-in user object, nothing is sent: the progress dialog is
                        // hidden and no message is shown.
                        if(DefaultFragment.objUser!= null){
                            maps.put("startUserId",DefaultFragment.objUser.getString("id"));
                            maps.put("startUserName",DefaultFragment.objUser.getString("label"));
                            maps.put("branchId",DefaultFragment.objUser.getString("branchId"));
                            maps.put("cause","");
                            maps.put("tableType","TABLE_JLD");
                            maps.put("datas",datas);
                            maps.put("clientType","android");
                            String url = "/api/process/service/start";
                            // A draft ("4") completes an existing instance instead of starting a
                            // new one. It needs processInstanceId from the bundle, plus taskId and
                            // templateId, which onCreate parsed from allJSON.
                            if(leibie.equals("4")){//是暂留状态
                                maps.put("processInstanceId",processInstanceId);
                                maps.put("taskId",taskId);
                                maps.put("templateId",templateId);
                                url="/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(RewardActivity.this,url, maps, new Callback() {

                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String retDetail = info.getRetDetail();//返回的json数据

                                    try {
                                        JSONObject json = new JSONObject(retDetail);
                                        // Only success clears user_id and closes the screen. Any
                                        // other code keeps the form open and shows the server's
                                        // msg.
                                        if(json.getString("code").equals("200")){
                                            hideProgressDialog();
                                            clearData();
                                            Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        }else{
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hideProgressDialog();
                                    }
                                }

                                @Override
                                public void onFailure(HttpInfo info) throws IOException {
                                    hideProgressDialog();
                                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            hideProgressDialog();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }


                }

            }
        });


        opinionLL= findViewById(R.id.opinionLL);

        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);

        bt01 =findViewById(R.id.bt01);
        bt02 =findViewById(R.id.bt02);
        bt03 =findViewById(R.id.bt03);





        // The "Message" bundle is the switch between a new form and an existing process instance;
        // every mode below depends on its presence.
        Intent data = getIntent();
        Bundle bundle = data.getBundleExtra("Message");
        if(bundle!= null){
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");//传过来的流程id
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");//表单数据

            allJSON = bundle.getString("all");
            id=bundle.getString("id");//表单返回的id

            // Defaults for every bundle mode: read-only, submit hidden, review panel shown. The
            // leibie branches below adjust from this starting point.
            controlSwich = false;

            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            if(leibie.equals("4")){//是暂留状态
                // Draft mode restores the saved values as editable and shows submit again. The
                // templateId and taskId parsed next are what the submit handler sends to the
                // completion endpoint.
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                JSONObject obj;
                try {
                    obj = new JSONObject(allJSON);
                    templateId = obj.getString("templateId");
                    taskId = obj.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if(leibie.equals("2")){//是担搁状态

                // The sender's view. bt02 is hidden first and shown as "流程撤回" only for actType "1"
                // when isSuspended is not "1" and isRevoke is not "2". flowState "2" then hides it
                // again even if that test passed.
                setEnable(false);
                try {
                    JSONObject json = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if(json.getString("actType").equals("1")){//发起人才能撤回流程
                        if(!json.getString("isSuspended").equals("1") && !json.getString("isRevoke").equals("2")){//不在挂起状态和流程撤回状态
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if(json.getString("flowState").equals("2")){//流程结束
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);

            }else if(leibie.equals("3")){//是已退回状态
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if(leibie.equals("1")){//进入审批状态
                setEnable(false);
                // Approval mode loads the possible reject targets in the background. Until that
                // returns, tapping a bt02 labelled for rejection does nothing.
                getProcessInfo();
            }
            // Approval history is loaded in every bundle mode, including draft and returned.
            getOpinion();
        }else{

            // A new form defaults the person to the logged-in user, filling both the visible name
            // and the static id.
            try {
                user_id = DefaultFragment.objUser.getString("id");
                transactionalPerson.setText(DefaultFragment.objUser.getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on bt02's current text, so the label set in onCreate decides the
                // action. Any other text makes the tap do nothing.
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
     *获取回退对象
     */
    ArrayList huituilist;
    ArrayList huituilistUserValue;
    ArrayList huituilistValue;
    /**
     * Fetches the tasks this instance can be sent back to. A non-empty list replaces all three
     * lists; an empty list leaves them as they were, null on first load.
     */
    private void getProcessInfo() {
        showProgressDialog(this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(RewardActivity.this,  "/api/process/service/getProcessInfo", map, new Callback() {

            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();//返回的json数据

                try {
                    JSONObject json = new JSONObject(retDetail);
                    if(json.getString("code").equals("200")){
                        JSONArray ar1 =  new JSONArray(json.getString("list"));
                        if(ar1.length()>0){
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i=0;i<ar1.length();i++){
                                JSONObject obj = ar1.getJSONObject(i);
                                huituilist.add(obj.getString("taskUserName"));
                                huituilistUserValue.add(obj.getString("taskUserId"));
                                huituilistValue.add(obj.getString("taskId"));
                            }
                        }

                    }else{
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Fetches the handling history and renders one title row plus one row per entry into
     * opinionLL, showing the handler, step name, time and opinion.
     */
    private void getOpinion() {
        showProgressDialog(this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("processInstanceId",processInstanceId);

        Okhttp3.postJSON(RewardActivity.this,  "/api/process/service/findHandleOpinion", map, new Callback() {

            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();//返回的json数据

                try {
                    JSONObject json = new JSONObject(retDetail);
                    if(json.getString("code").equals("200")){
                        JSONArray ar = new JSONArray(json.getString("list"));
                        // The container is cleared before rebuilding, so repeated loads do not
                        // duplicate rows. An empty list leaves it empty without changing its
                        // visibility.
                        opinionLL.removeAllViews();
                        if(ar.length()>0){
                           opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(RewardActivity.this);
                            View v1 = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(v1);
                            for (int i=0;i<ar.length();i++){
                                JSONObject obj =ar.getJSONObject(i);

                                View v2 = inflater.inflate(R.layout.item_opinion, null);
                                TextView name = v2.findViewById(R.id.name);
                                TextView time = v2.findViewById(R.id.time);
                                TextView demo = v2.findViewById(R.id.demo);
                                name.setText(obj.getString("handlePeople")+" ("+obj.getString("examinationName")+")");//处理人
                                time.setText(obj.getString("handlePeopleTime"));//处理时间
                                demo.setText("审批意见："+obj.getString("opinion"));//审批意见
                                opinionLL.addView(v2);
                            }
                        }

                    }else{
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Before any action except revoke, an empty opinion box is filled with "通过". The text is
     * written into the EditText itself, so sendPost reads it from there.
     */
    private void sendWorkFlow(int i) {
        //0审批，1回退，2办结,3撤回
        if(i!=3){//撤回不需要意见
            if(opinion.getText().toString().equals("")){
                opinion.setText("通过");
            }
        }


        // Reject first asks which earlier task to return to. With no loaded targets, huituilist is
        // null and the tap has no effect.
        if(i==1){//回退
            if(huituilist!=null){
                final String [] str = (String [])huituilist.toArray(new String[huituilist.size()]);
                final String [] values = (String [])huituilistValue.toArray(new String[huituilistValue.size()]);
                final String [] userIds = (String [])huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(RewardActivity.this);
                {
                    dialog.builder()
                            .setTitle("请选择操作")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false);
                    for(int j=0;j<str.length;j++){
                        // Copies the loop index into a final variable so each sheet item's
                        // listener reads its own position in the parallel arrays. For example, the
                        // second item sets rejectTaskId and rejectUserId from index 1.
                        final int finalI = j;
                        dialog.addSheetItem(str[j],  ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        rejectTaskId = values[ finalI];
                                        rejectUserId = userIds[finalI];
                                        setAlert(i);
                                    }
                                });
                    }
                    dialog.show();
                }

            }
        }else{
            setAlert(i);
        }
    }

    /**
     * 弹出确认框
     */
    private void setAlert(int i) {
        // Confirmation step: only the positive button reaches sendPost, and cancel closes the
        // dialog without sending.
        new com.renbevel.erp.util.AlertDialog(RewardActivity.this, 0, "").builder()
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

    /**
     * action=  0：审批   1：回退   2：办结   3：撤回
     */
    private void sendPost(int action) {
        showProgressDialog(RewardActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        JSONObject obj =null;
        String url ="";
        try {
            obj= new JSONObject(allJSON);
            // Approval posts to hangUp with yesOrNo "1". The step identity comes from allJSON's
            // taskName and taskId, and processInstanceId comes from the bundle field.
            if(action==0){//审批
                map.put("processInstanceId",processInstanceId);
                map.put("templateId",obj.getString("templateId"));
                map.put("opinion",opinion.getText().toString());
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("taskName",obj.getString("taskName"));
                map.put("taskId",obj.getString("taskId"));
                map.put("id",id);
                url="/api/process/service/hangUp";
            }else if(action==1){//回退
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
                url="/api/process/service/RevokeRejectJump";
            }else if(action==2){//办结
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
                map.put("dept",DefaultFragment.objUser.getString("plabel"));
                map.put("postName",DefaultFragment.objUser.getString("blabel"));
                map.put("user",DefaultFragment.objUser.getString("label"));
                url="/api/process/service/complete";
            }else if(action==3){//撤回
                map.put("piId",obj.getString("processInstanceId"));
                map.put("userId",DefaultFragment.objUser.getString("id"));
                map.put("taskId",obj.getString("taskId"));
                map.put("type","revoke");
                url="/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }


        // Callers pass only 0 to 3, so exactly one branch above has set url before this post.
        Okhttp3.postJSON(RewardActivity.this,  url, map, new Callback() {

            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();//返回的json数据

                try {
                    JSONObject json = new JSONObject(retDetail);
                    // Success closes the screen; a failure code keeps it open so the user can
                    // retry.
                    if(json.getString("code").equals("200")){
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    }else{
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * 回填表单数据并设置是否可编辑
     */
    private void setEnable(boolean editable) {
        JSONObject obj =null;
        try {

            obj= new JSONObject(jsonFormData);
            Iterator it = obj.keys();
            while (it.hasNext()) {
                try {
                    String key=(String)it.next();
                    String string = obj.getString(key);
                    String PackageName="com.renbevel.erp";
                        try {
                            // getIdentifier returns 0 when no view id has this name. The
                            // findViewById call then yields no view, setText throws, and the catch
                            // below skips that key.
                            int id=getResources().getIdentifier(key,"id", PackageName);
                            EditText et = findViewById(id);
                            if(key.equals("transactionalPerson")){
                                et.setText(string);
                                // Besides filling the visible name, this restores the static
                                // user_id from transactionalPersonId, so a resubmitted draft keeps
                                // the original person id.
                                user_id=obj.getString("transactionalPersonId");
                            }else{
                                et.setText(string);
                            }
                            // Read-only fields lose focusability and get the text_color
                            // background; editable ones keep their normal look.
                            et.setFocusable(editable);
                            if(editable==false){
                                et.setBackgroundResource(R.color.text_color);
                            }

                        }
                   catch(Exception e){
                            e.printStackTrace();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONArray ar2= new JSONArray(obj.getString("relevantPhoto"));
            if(ar2.length()>0){
                for (int i = 0; i < ar2.length(); i++) {
                    // Each saved URL gets an item view, a tag and an imgList entry, so
                    // resubmitting a draft sends the existing photos plus any new uploads.
                    final String url=ar2.get(i).toString();
                    LayoutInflater inflater = LayoutInflater.from(RewardActivity.this);
                    View view = inflater.inflate(R.layout.item_img, null);
                    ImageView del = view.findViewById(R.id.del);
                    ImageView img = view.findViewById(R.id.img);
                    outLL.addView(view);

                    Glide.with(RewardActivity.this).load(url).into(img);

                    //删除单个图片
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            // Deletion is doubly blocked in read-only modes: the icon is hidden
                            // below and controlSwich is false.
                            if(controlSwich){
                                outLL.removeView(view);
                                imgList.remove(view.getTag().toString());
                            }

                        }
                    });

                    if(editable==false){
                        del.setVisibility(View.GONE);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            ImageGesture.show(RewardActivity.this,url);
                        }
                    });

                    // The tag is the URL itself, so the delete handler removes exactly this entry
                    // from imgList. For example, a tag of "x.jpg" removes that string.
                    view.setTag(url);
                    imgList.add(url);
                }
            }


            if(editable==false){
                addimg.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Loads the dictionary group "bonusType" into quitList for the type picker. On a new form the
     * first item is also preselected as the type.
     */
    public void getInfo(){
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("groupChars","bonusType");
        Okhttp3.postJSON(RewardActivity.this, "/api/msg/findDdItmeByChars", map, new Callback() {

            @Override
            public void onSuccess(HttpInfo info) {
                String retDetail = info.getRetDetail();//返回的json数据

                try {
                    JSONObject json = new JSONObject(retDetail);
                    if(json.getString("code").equals("200")){
                        JSONObject object = new JSONObject(json.getString("data"));
                        JSONArray ar = new JSONArray(object.getString("bonusType"));
                        quitList = new ArrayList();
                        for (int i =0;i<ar.length();i++){
                            JSONObject obj = ar.getJSONObject(i);
                            quitList.add(obj.getString("itemText"));
                            // True only when no bundle set leibie. In that case the first item, i
                            // = 0, becomes the default text, and saved forms keep their restored
                            // type.
                            if(leibie==""&&i==0){
                                ldaType.setText(obj.getString("itemText"));
                            }
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * 单独点击上传图片按钮
     */

    private void selectUpload() {
        final String [] str = new String[] {"拍照","从相册中选择"};

        ActionSheetDialog dialog = new ActionSheetDialog(RewardActivity.this);
        {
            dialog.builder()
                    .setTitle("请选择操作")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            for(int i=0;i<str.length;i++){
                dialog.addSheetItem(str[i],  ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // A which of 1 asks for storage plus camera under code 10001; any
                                // other value asks for storage only under code 10002.
                                if(which==1){
                                    PermissionGen.with(RewardActivity.this)
                                            .addRequestCode(10001)
                                            .permissions(
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.CAMERA
                                            )
                                            .request();
                                }else{
                                    PermissionGen.needPermission(RewardActivity.this, 10002, new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    });
                                }
                            }
                        });
            }
            dialog.show();
        }


        //初始化图片的点击事件
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(final File outputFile, final Uri outputUri) {//当图片裁切好之后的回调
                try {
                    String pathImage = getRealFilePath(RewardActivity.this, outputUri);

                    LayoutInflater inflater = LayoutInflater.from(RewardActivity.this);
                    View view = inflater.inflate(R.layout.item_img, null);

                    final ImageView del = view.findViewById(R.id.del);
                    ImageView img = view.findViewById(R.id.img);

                    // The thumbnail appears at once, before the upload finishes. Its tag stays
                    // unset until the upload reaches 100%.
                    outLL.addView(view);
                    Glide.with(RewardActivity.this).load(outputUri).into(img);
                    //删除单个图片
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            outLL.removeView(view);
                            // Before the upload finishes, the tag is null and nothing is removed
                            // from imgList.
                            imgList.remove(view.getTag());
                        }

                    });

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            // Reads this view's tag at tap time: the URL of this photo once its
                            // upload reached 100%, or "" before that.
                            Object tag = view.getTag();
                            ImageGesture.show(RewardActivity.this, tag == null ? "" : tag.toString());
                        }
                    });


                    final OssService ossService = new OssService(RewardActivity.this);//初始化阿里oss
                    ossService.initOSSClient();

                    // The upload key is the last path segment; for example, "/sdcard/a/b.jpg"
                    // gives "b.jpg".
                    final String filename = pathImage.substring(pathImage.lastIndexOf("/") + 1, pathImage.length());//图片名称
                    // The local file is recompressed in place before upload, and bitmapToString
                    // returns the same path it was given.
                    ossService.beginupload(RewardActivity.this, filename,bitmapToString(pathImage) );//开始上传

                    ossService.setProgressCallback(new OssService.ProgressCallback() {//图片上传进度接口
                        @Override
                        public void onProgressCallback(double progress) {
                            // Exact 100.0 means finished. The parent check skips photos deleted
                            // while uploading, so no URL is added for a thumbnail that is gone.
                            if (progress == 100.0 && view.getParent() != null) {
                                            /*
                                                当进度到100% 时，
                                                1. 拼接 imgUrl
                                                2. 添加到 imgList 中
                                             */
                                imgUrl =  getResources().getString(R.string.imgUrl) + filename;
                                // imgUrl is shared across uploads and holds the latest one. The
                                // tag keeps this photo's own URL for deletion and preview.
                                view.setTag(imgUrl);//设置 view的标签为 该图片的地址，删除时用来找到对应的路径
                                imgList.add(imgUrl);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                }

            }
        }, true);//是否裁剪图片
    }


    /**
     * Decodes a downsampled bitmap and writes it back over the same file as JPEG at quality 40, so
     * the original file content is replaced. The path is returned unchanged, also when writing
     * fails.
     */
    public static String bitmapToString(String path) {
        Bitmap mBitmap = getSmallBitmap(path);

        FileOutputStream outputStream;
        File mFile = new File(path);
        try {
            outputStream = new FileOutputStream(mFile);
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);//40 为压缩质量
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }




    /**
     * 获取图片在本地的路径
     */
    private String getRealFilePath(final Context context, final Uri uri) {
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
                cursor.close();
            }
        }
        return data;
    }

    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. inSampleSize is the longer side over 800, so
        // the second decode has that side under 1600 px.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        // For a 4000x3000 image, 4000 / 800 = 5. The decoder rounds inSampleSize down to a power
        // of two, 4, giving 1000x750. Images under 800 px give 0, which the decoder treats as 1,
        // so they keep their size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        return BitmapFactory.decodeFile(filePath, options);


    }

    /**
     * Called by PermissionGen once every permission for code 10001 is granted.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }

    //打开图库
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    /**
     * A refusal for either request code leads to the same settings prompt.
     */
    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        showDialog();
    }

    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    /**
     * Forwards permission results to PermissionGen, which calls the method annotated for this
     * request code and outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera, gallery and crop results so the picker can finish and call onFinish in
        // selectUpload.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Offers to open this app's system details settings page, where the user can grant the refused
     * permissions.
     */
    public void showDialog() {

        new com.renbevel.erp.util.AlertDialog(RewardActivity.this, 0, "").builder()
                .setTitle("提示")
                .setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Resets user_id when leaving with the system back button, matching the toolbar back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    /**
     * Resets only the static person id. Instance fields go with the activity.
     */
    public void clearData() {
        user_id = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field only if it still points at this activity's view. If another
        // RewardActivity has since set its own view, that one is left in place.
        if (transactionalPerson != null && transactionalPerson.getContext() == this) {
            transactionalPerson = null;
        }
    }

}
