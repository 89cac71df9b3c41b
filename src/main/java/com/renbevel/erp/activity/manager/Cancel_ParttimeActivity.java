/*
 * Builds and sends a request form with a user, that user's concurrent post (`conPostName`, with
 * its `conStaffId` kept in the view tag), an end date and a remark, posting it to a process
 * service as table type TABLE_QXJGD. When it is opened with a "Message" bundle, it shows an
 * existing process instance instead, and `leibie` decides whether the form is editable, which
 * review buttons appear and which extra lookups run. The review buttons follow the path
 * sendWorkFlow, then an optional reject-target sheet, then setAlert for confirmation, then
 * sendPost for the request. The public static `user_id`, `userId` and `conPostName` are shared
 * across instances and reachable from other classes; onResume re-runs getInfo whenever `user_id`
 * is non-empty, and clearData resets that id when the screen is left.
 */
package com.renbevel.erp.activity.manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.LQRPhotoSelectUtils;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.TimeUtils;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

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
 * One screen serves both new submissions and existing process instances; the fields below are
 * filled from the launching bundle, the logged-in user in `DefaultFragment.objUser`, or server
 * replies.
 */
public class Cancel_ParttimeActivity extends BaseActivity{
    ImageView back;
    TextView getProces;
    /**
     * Shows the person's display label; the matching id lives separately in `user_id`, because
     * setEnable and getPeople fill the label from a lookup rather than from the raw id.
     */
    public static EditText userId;
    private EditText endDate;
    private EditText workDays;
    /**
     * The text holds the post label and the tag holds its `conStaffId`; the submit handler reads
     * both, so any code that sets one must set the other.
     */
    public static EditText conPostName;
    private EditText remark;
    Button login_btn;
    TextView day;
    /**
     * Static, so it outlives this instance: a value left here is seen by the next opening of the
     * screen, and onResume treats any non-empty value as a reason to call getInfo.
     */
    public static String user_id="";
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    String uid="";
    String imgUrl="";
    String handover="0";
    long count=0L;
    ArrayList quitList;
    LinearLayout opinionL,opinionLL,shenheLL;
    private EditText opinion;
    Button bt01,bt02,bt03;
    /**
     * Filled from the "Message" bundle: `allJSON` is the whole instance record that sendPost reads
     * most of its fields from, and `jsonFormData` is the saved form that setEnable spreads over
     * the views.
     */
    String processInstanceId="";
    String jsonFormData="";
    String allJSON="";
    String templateId="";
    String taskId="";
    String leibie="";
    String id="";
    /**
     * Gates the person picker, the date dialog and the onResume refresh; it is true for a new form
     * and for `leibie` "4", and false for the other bundle modes.
     */
    boolean controlSwich=true;
    /**
     * Three parallel lists filled by getProcessInfo, where index i of each describes the same task
     * (user name, task id, user id); sendWorkFlow(1) relies on the lists staying the same length.
     */
    ArrayList huituilist;
    ArrayList huituilistValue;
    ArrayList huituilistUserValue;
    /**
     * Set when a reject target is picked in the sheet, and read only by the flag 1 branch of
     * sendPost.
     */
    String rejectTaskId="";
    String rejectUserId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_parttime);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        // Records this page's name in a static field on MainActivity before any view is set up.
        MainActivity.pageName="Cancel_ParttimeActivity";
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the static `user_id` before leaving, so a later opening does not start
                // with this person and trigger getInfo for them in onResume.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable in bundle modes, because `getProces` is made visible only when a
                // bundle is present; otherwise `processInstanceId` would still be empty.
                String url=getString(R.string.server_url) + "/api/process/service/resource?processInstanceId="+processInstanceId;
                ImageGesture.show(Cancel_ParttimeActivity.this,url);
            }
        });

        userId = findViewById(R.id.userId);
        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In read-only modes the field looks the same but tapping it does nothing.
                if(controlSwich){
                    //操作类型 0：人员
                    MainActivity.peopleOrPost="0";
                    startActivity(new Intent(Cancel_ParttimeActivity.this,SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
                }
            }
        });



        endDate = findViewById(R.id.endDate);
        // The end date starts as today, formatted yyyy-MM-dd; adding 0 days leaves the calendar
        // unchanged, and the same `sf` and `c` are reused as the lower bound inside the picker
        // callback.
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        endDate.setText(sf.format(c.getTime()));
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich) {
                    final DatePickDialog dialog = new DatePickDialog(Cancel_ParttimeActivity.this);
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // TimeUtils compares today's string with the picked date; a rejected
                            // pick leaves the previous text in place and shows the toast, which
                            // allows only today or later.
                            if (TimeUtils.isDate2Bigger(sf.format(c.getTime()), (DateFormat.format("yyyy-MM-dd", date).toString()))) {
                                endDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                            } else {
                                Toast.makeText(getApplicationContext(), "只能选择今日或今日以后日期", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });


        workDays= findViewById(R.id.workDays);
        remark= findViewById(R.id.remark);
        day= findViewById(R.id.day);
        conPostName = findViewById(R.id.conPostName);

        login_btn=findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, so a missing post is reported before a missing remark;
                // the end date is never checked because it starts filled with today.
                if(conPostName.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"兼岗不可为空",Toast.LENGTH_SHORT).show();
                }else if(remark.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"请输入备注",Toast.LENGTH_SHORT).show();
                }else  {





                    showProgressDialog(Cancel_ParttimeActivity.this);
                    ArrayMap<String,Object> map=new ArrayMap<>();

                    map.put("userId",user_id);
                    // Relies on the tag having been set by getInfo or setEnable. When getInfo
                    // fails, it clears both text and tag, so the empty-text check above stops the
                    // submission before this line runs.
                    map.put("conStaffId",conPostName.getTag().toString());
                    map.put("conPostName",conPostName.getText().toString());
                    map.put("endDate",endDate.getText().toString());
                    map.put("remark",remark.getText().toString());

                    // The form is serialised to a JSON string and then nested as that string under
                    // "datas" in the outer request, so the server receives it encoded twice.
                    JSONObject object=new JSONObject(map);
                    String jsonFormData=object.toString();

                    ArrayMap<String,Object> map1=new ArrayMap<>();
                    // The request is built and sent only when a logged-in user object exists; the
                    // starter id, name and branch all come from it.
                    if(DefaultFragment.objUser!=null){
                        try {
                            map1.put("startUserId",DefaultFragment.objUser.getString("id"));
                            map1.put("startUserName",DefaultFragment.objUser.getString("label"));
                            map1.put("branchId",DefaultFragment.objUser.getString("branchId"));
                            map1.put("cause","");
                            map1.put("tableType","TABLE_QXJGD");
                            map1.put("datas",jsonFormData);
                            map1.put("clientType","android");

                            String url="/api/process/service/start";
                            // `leibie` "4" resubmits an existing instance: the same body gains the
                            // instance, task and template ids, and it goes to a different
                            // endpoint.
                            if(leibie.equals("4")){
                                map1.put("processInstanceId",processInstanceId);
                                map1.put("taskId",taskId);
                                map1.put("templateId",templateId);
                                url="/api/process/service/stayhairMatterCompl";
                            }

                            Okhttp3.postJSON(Cancel_ParttimeActivity.this, url, map1, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String json = info.getRetDetail();
                                    try {
                                        JSONObject object2=new JSONObject(json);
                                        // `code` is compared as a string; `getString` also
                                        // converts a numeric 200, so either form of the reply
                                        // matches.
                                        if(object2.getString("code").equals("200")){
                                            Cancel_ParttimeActivity.this.hideProgressDialog();
                                            // Clears `user_id` on success only, so a failed
                                            // submission keeps the chosen person for another try.
                                            clearData();
                                            Toast.makeText(getApplicationContext(),object2.getString("msg"),Toast.LENGTH_SHORT).show();
                                            Cancel_ParttimeActivity.this.finish();
                                            Cancel_ParttimeActivity.this.overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
                                        }else{
                                            Cancel_ParttimeActivity.this.hideProgressDialog();
                                            Toast.makeText(getApplicationContext(),object2.getString("msg"),Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not valid JSON only hides the progress
                                        // dialog; the user gets no message and stays on the form.
                                        e.printStackTrace();
                                        Cancel_ParttimeActivity.this.hideProgressDialog();
                                    }
                                }
                                @Override
                                public void onFailure(HttpInfo info) throws IOException {
                                    Cancel_ParttimeActivity.this.hideProgressDialog();
                                    Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });

        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);

        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);

        // Whether this bundle is present decides between viewing an existing instance and starting
        // a new form.
        Bundle bundle1=getIntent().getBundleExtra("Message");
        if(bundle1!=null){
            leibie=bundle1.getString("leibie");
            processInstanceId=bundle1.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData=bundle1.getString("jsonFormData");
            allJSON=bundle1.getString("all");
            id=bundle1.getString("id");

            // These are the defaults for every bundle mode: inputs locked, submit hidden and the
            // review panel shown. The branches below adjust them per `leibie`.
            controlSwich=false;//管理按钮

            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);

            // "4" reopens the form for editing and resubmission, so it undoes the defaults and
            // reads the template and task ids that the submit handler sends.
            if(leibie.equals("4")){
                setEnable(true);
                controlSwich=true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);


                try {
                    JSONObject object=new JSONObject(allJSON);
                    // If `allJSON` lacks either key, the exception is printed and the ids stay
                    // empty strings.
                    templateId=object.getString("templateId");
                    taskId=object.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }else if(leibie.equals("2")){

                setEnable(false);
                try {
                    JSONObject object=new JSONObject(allJSON);

                    // bt02 is hidden first and only re-shown as the revoke button when the record
                    // allows it. For example, actType "1", isSuspended "0", isRevoke "0" and
                    // flowState "1" show it, while the same record with flowState "2" hides it
                    // again.
                    bt02.setVisibility(View.GONE);
                    if(object.getString("actType").equals("1")){
                        if(!object.getString("isSuspended").equals("1") && !object.getString("isRevoke").equals("2")){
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
                // "3" is view-only: the whole review panel and all three buttons are hidden.
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if(leibie.equals("1")){
                // "1" locks the form and loads the list of tasks the instance can be sent back to,
                // which bt02 uses later.
                setEnable(false);
                getProcessInfo();
            }
            // Runs for every bundle mode, including unknown `leibie` values, which keep the
            // defaults and leave the form fields empty because setEnable is not called.
            getOpinion();

        }else{
            try {
                // For a new form the requester is the logged-in user. getInfo runs here, and
                // onResume calls it again right after, since `user_id` is now non-empty.
                user_id= DefaultFragment.objUser.getString("id");
                userId.setText(DefaultFragment.objUser.getString("label"));
                getInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 maps to the hangUp endpoint in sendPost.
                sendWorkFlow(0);
            }
        });

        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
                // Flag 2 maps to the complete endpoint in sendPost.
                sendWorkFlow(2);
            }
        });
    }


    //获取流程信息
    private void getProcessInfo(){
        // The reply's "list" is read as a string and parsed again as an array. Each entry gives
        // one reject target for bt02.
        showProgressDialog(Cancel_ParttimeActivity.this);
        ArrayMap<String,Object> map=new ArrayMap<>();
        map.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(Cancel_ParttimeActivity.this, "/api/process/service/getProcessInfo", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                Cancel_ParttimeActivity.this.hideProgressDialog();
                String json = info.getRetDetail();

                try {
                    JSONObject object=new JSONObject(json);
                    if(object.getString("code").equals("200")){

                        JSONArray arr=new JSONArray(object.getString("list"));


                        // The lists are replaced only when the reply has entries; with an empty
                        // list they stay null, and sendWorkFlow(1) then shows nothing.
                        if(arr.length()>0){
                            huituilist=new ArrayList();
                            huituilistUserValue=new ArrayList();
                            huituilistValue=new ArrayList();
                            for(int i=0;i<arr.length();i++){
                                JSONObject item=arr.getJSONObject(i);
                                huituilist.add(item.getString("taskUserName"));
                                huituilistUserValue.add(item.getString("taskUserId"));
                                huituilistValue.add(item.getString("taskId"));
                            }

                        }
                    }else{
                        Toast.makeText(getApplicationContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Cancel_ParttimeActivity.this.hideProgressDialog();
                Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }






    //获取审核意见
    private void getOpinion(){
        // Lists the recorded opinions for this instance, one inflated row per entry under a single
        // title row.
        showProgressDialog(Cancel_ParttimeActivity.this);
        ArrayMap<String,Object> map=new ArrayMap<>();
        map.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(Cancel_ParttimeActivity.this, "/api/process/service/findHandleOpinion", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                Cancel_ParttimeActivity.this.hideProgressDialog();
                String json = info.getRetDetail();

                try {
                    JSONObject object=new JSONObject(json);
                    if(object.getString("code").equals("200")){

                        JSONArray arr=new JSONArray(object.getString("list"));
                        // The container is emptied first, so calling this again redraws the
                        // history rather than appending a second copy.
                        opinionLL.removeAllViews();
                        View v1,title;
                        if(arr.length()>0){
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(Cancel_ParttimeActivity.this);
                            title = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(title);
                            for(int i=0;i<arr.length();i++){
                                JSONObject item=arr.getJSONObject(i);
                                v1 = inflater.inflate(R.layout.item_opinion, null);
                                TextView name=v1.findViewById(R.id.name);
                                TextView time=v1.findViewById(R.id.time);
                                TextView demo=v1.findViewById(R.id.demo);

                                // Each row shows the handler followed by the step name in
                                // parentheses, then the handling time, then the opinion text.
                                name.setText(item.getString("handlePeople")+" ("+item.getString("examinationName")+")");
                                time.setText(item.getString("handlePeopleTime"));
                                demo.setText("审批意见："+item.getString("opinion"));
                                opinionLL.addView(v1);
                            }

                        }
                    }else{
                        Toast.makeText(getApplicationContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Cancel_ParttimeActivity.this.hideProgressDialog();
                Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Every flag except revoke (3) needs an opinion, so an empty box is filled with the default
     * approval text; sendPost then reads it from the field.
     */
    private void sendWorkFlow(final int flag){


        if(flag!=3){
            if(opinion.getText().toString().equals("")){
                opinion.setText("通过");
            }
        }



        // Reject first asks which earlier task to send the instance back to. The other flags go
        // straight to the confirmation dialog.
        if(flag==1){
            if(huituilist!=null){
                // The typed `String[]` argument makes `toArray` return a `String[]`, so the cast
                // holds as long as only strings are added in getProcessInfo.
                String[] str = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog sheetDialog=new ActionSheetDialog(this).builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for(int j=0;j<str.length;j++){
                    // Each item captures its own index, so the click copies the task id and user
                    // id from the same position as the name that was tapped.
                    final int finalI = j;
                    sheetDialog.addSheetItem(str[j], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId=values[finalI];
                                    rejectUserId=userIds[finalI];
                                    setAlert(flag);
                                }
                            });

                }
                sheetDialog.show();
            }
        }else{
            setAlert(flag);
        }
    }




    /**
     * Asks for confirmation before any workflow request; only the positive button calls sendPost,
     * and cancelling does nothing.
     */
    private void setAlert(final int flag){
        new AlertDialog(this,0,"").builder()
                .setTitle("提示")
                .setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPost(flag);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }
    /**
     * Builds one request body per flag from `allJSON` and the logged-in user. If a needed key is
     * missing, the JSONException hides the progress dialog and returns before anything is sent.
     */
    private void sendPost(int flag){
        showProgressDialog(Cancel_ParttimeActivity.this);
        ArrayMap<String,Object> map=new ArrayMap<>();
        String url="";
        try {
            JSONObject object=new JSONObject(allJSON);
            if(flag==0){//挂起
                url="/api/process/service/hangUp";

                map.put("processInstanceId",processInstanceId);
                map.put("templateId",object.getString("templateId"));
                map.put("opinion",opinion.getText().toString());
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("taskName",object.getString("taskName"));
                map.put("taskId",object.getString("taskId"));
                map.put("id",id);

            }else if(flag==1){//回退
                // Reject and revoke share one endpoint and differ by `type`. Reject also sends the
                // chosen target task and user, the opinion, and the instance's descriptive fields.
                url="/api/process/service/RevokeRejectJump";
                map.put("piId",object.getString("processInstanceId"));
                map.put("userId",DefaultFragment.objUser.getString("id"));
                map.put("taskId",object.getString("taskId"));
                map.put("type","reject");
                map.put("rejectUserId",rejectUserId);
                map.put("rejectTaskId",rejectTaskId);
                map.put("opinion",opinion.getText().toString());


                // The instance id is sent twice, under `piId` and `processInstanceId`, both taken
                // from `allJSON`.
                map.put("processInstanceId",object.getString("processInstanceId"));
                map.put("processDefinitionId",object.getString("processDefinitionId"));
                map.put("cause",object.getString("cause"));
                map.put("title",object.getString("processName"));//流程名称
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("createTime",object.getString("createTime"));

                map.put("startUser",object.getString("startUserId"));
                map.put("startUserName",object.getString("startUserName"));
                map.put("taskName",object.getString("taskName"));
                map.put("taskId",object.getString("taskId"));

            }else if(flag==2){//办结
                // Completion sends the same descriptive fields as reject, plus the record id and
                // the user's `plabel`, `blabel` and `label`.
                url="/api/process/service/complete";

                map.put("templateId",object.getString("templateId"));
                map.put("opinion",opinion.getText().toString());


                map.put("processInstanceId",object.getString("processInstanceId"));
                map.put("processDefinitionId",object.getString("processDefinitionId"));
                map.put("cause",object.getString("cause"));
                map.put("title",object.getString("processName"));//流程名称
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("createTime",object.getString("createTime"));

                map.put("startUser",object.getString("startUserId"));
                map.put("startUserName",object.getString("startUserName"));
                map.put("taskName",object.getString("taskName"));
                map.put("taskId",object.getString("taskId"));

                map.put("id",id);
                map.put("dept",DefaultFragment.objUser.getString("plabel"));
                map.put("postName",DefaultFragment.objUser.getString("blabel"));
                map.put("user",DefaultFragment.objUser.getString("label"));


            }else if(flag==3){//撤回

                // Revoke sends only the instance, the user, the task and the type, with no
                // opinion.
                url="/api/process/service/RevokeRejectJump";
                map.put("piId",object.getString("processInstanceId"));
                map.put("userId",DefaultFragment.objUser.getString("id"));
                map.put("taskId",object.getString("taskId"));
                map.put("type","revoke");

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Cancel_ParttimeActivity.this.hideProgressDialog();
            return;
        }
        // A final copy lets the anonymous callback reference the endpoint chosen above.
        final String finalUrl = url;
        Okhttp3.postJSON(Cancel_ParttimeActivity.this, finalUrl, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                Cancel_ParttimeActivity.this.hideProgressDialog();
                String json = info.getRetDetail();

                try {
                    JSONObject object=new JSONObject(json);
                    // A "200" reply closes the screen; any other code shows the server's message
                    // and keeps the screen open for another attempt.
                    if(object.getString("code").equals("200")){
                        Toast.makeText(getApplicationContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
                    }else{
                        Toast.makeText(getApplicationContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Cancel_ParttimeActivity.this.hideProgressDialog();
                Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With `editable` false each filled view loses focusability and gets the `text_color`
     * background; with true it is only made focusable again.
     */
    private void setEnable(boolean editable) {
        try {
            // Each key of the loaded form is shown in the view whose resource id has the same name
            // in package com.renbevel.erp.
            JSONObject object=new JSONObject(jsonFormData);
            Iterator<String> iterator = object.keys();
            while(iterator.hasNext()){
                try {

                    String key = iterator.next();
                    String value = object.getString(key);
                    try {
                        // A key with no matching id gives `findViewById` a 0 id and a null view.
                        // The resulting exception is caught here, so such keys are skipped without
                        // affecting the others.
                        EditText ed = findViewById(getResources().getIdentifier(key,"id","com.renbevel.erp"));
                        // The saved user id is shown as a name via getPeople rather than as the
                        // raw id. The post field takes both its label and its `conStaffId` tag
                        // from the form.
                        if(key.equals("userId")){
                            user_id=object.getString("userId");
                            getPeople();
                        }else if(key.equals("conPostName")){
                            conPostName.setTag(object.getString("conStaffId"));
                            conPostName.setText(object.getString("conPostName"));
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the display label for `user_id` and writes it into `userId`, hiding the progress
     * dialog on both outcomes.
     */
    public void getPeople(){
        ArrayMap<String,Object> map=new ArrayMap<>();
        map.put("id",user_id);
        Okhttp3.get("/api/org/findSysUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject object=new JSONObject(json);
                    if(object.getString("code").equals("200")){
                        JSONObject object1=new JSONObject(object.getString("data"));
                        userId.setText(object1.getString("label"));
                    }else{
                        Toast.makeText(getApplicationContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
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
     * The refresh below also runs the first time the screen appears, right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // In editable modes a non-empty user_id triggers a fresh post lookup every time the screen
        // returns to the foreground. This also covers coming back from the person picker.
        if(controlSwich && !user_id.equals("")){
            getInfo();
        }
    }



    /**
     * Fetches the concurrent post for `user_id` and fills its label, the `conStaffId` tag and the
     * work days. No progress dialog is shown for this call.
     */
    public void getInfo() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("userId", user_id);
        Okhttp3.get("/api/org/findConPostByUserId", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        JSONObject object1 = new JSONObject(object.getString("data"));
                        conPostName.setText(object1.getString("label"));
                        conPostName.setTag(object1.getString("conStaffId"));
                        workDays.setText(object1.getString("workDays"));

                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        // 该员工没有兼职岗位：不留上一个人的兼岗
                        conPostName.setText("");
                        conPostName.setTag("");
                        workDays.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply clears the same three fields as a non-200 reply, so no
                    // stale post can be submitted.
                    conPostName.setText("");
                    conPostName.setTag("");
                    workDays.setText("");
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                // A network failure also clears the post, which makes the submit check report an
                // empty post.
                conPostName.setText("");
                conPostName.setTag("");
                workDays.setText("");
            }
        });
    }
    /**
     * 动态权限
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        // Runs through PermissionGen once the permission request with code 10001 is granted; its
        // failure counterpart with the same code is showTip1.
        mLqrPhotoSelectUtils.takePhoto();
    }

    /**
     * 动态权限
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        // The gallery counterpart of takePhoto, tied to request code 10002 and to showTip2 on
        // denial.
        mLqrPhotoSelectUtils.selectPhoto();
    }

    /**
     * 动态权限
     */
    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        // A denial shows the dialog that offers to open this app's settings page.
        showDialog();
    }

    /**
     * 动态权限
     */
    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    /**
     * 动态权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the results to PermissionGen, which calls the method annotated with the matching
        // request code and outcome.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the photo helper, which checks the request code itself.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }


    /**
     * The "设置" button opens the system app-details screen for this package, built from a package:
     * URI, so permissions can be granted there.
     */
    public  void showDialog(){
        new AlertDialog(this,0,"").builder()
                .setTitle("提示")
                .setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }
    @Override
    public void onBackPressed() {
        // Clears the static `user_id` just like the back arrow, so the next opening starts without
        // a carried-over person.
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
    }
    /**
     * Only the static id is reset; the static `userId` and `conPostName` views keep whatever they
     * last showed.
     */
    public void clearData(){
        user_id="";
    }
}
