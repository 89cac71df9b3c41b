/*
 * Shows and drives a part-time post application form, either as a blank form to submit or as an
 * existing workflow item opened from a Bundle for approval, viewing or resubmission. onCreate
 * wires the pickers and buttons, and the Bundle's "leibie" value picks which controls show and
 * whether fields can be edited. Submitting first calls a post check, then setProcess; the approval
 * buttons go through sendWorkFlow, setAlert and sendPost, which chooses an endpoint by an int key.
 * Several public static fields hold the chosen person and post ids, and clearData resets them when
 * the screen closes.
 */
package com.renbevel.erp.activity.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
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

public class ParttimeActivity extends BaseActivity {
    ImageView back;
    private EditText startDate;
    private EditText remark;
    TextView day;
    /**
     * Public static views and ids can be read or set from outside this class while the screen is
     * open; they outlive this instance, so they are reset through clearData when the screen
     * closes.
     */
    public static EditText userId;
    /**
     * Id of the applicant; it is sent as "userId" in the post check and in the form data, and it
     * starts as the logged-in user's id for a blank form.
     */
    public static String user_id = "";
    public static EditText conPost;
    /**
     * Id of the post being applied for; the submit handler only tests that conPost's text is
     * non-empty, so this may still be empty when the form is sent.
     */
    public static String conPostId = "";
    /**
     * Post id of the applicant, taken from DefaultFragment.objUser for a new form or from the
     * findSysUser reply in getPeople.
     */
    public  static String postId = "";
    // 数据集合
    ArrayList quitList;
    private EditText cause;
    String uid = "";

    Button login_btn;
    // 处理意见
    private EditText opinion;
    LinearLayout opinionLL;
    LinearLayout opinionL;
    LinearLayout shenheLL;
    Button bt01;
    Button bt02;
    Button bt03;
    /**
     * Names, task ids and user ids of earlier workflow steps, kept as three parallel lists so the
     * same index gives one step; all three stay null unless getProcessInfo gets a non-empty list.
     */
    ArrayList huituilist;
    ArrayList huituilistValue;
    ArrayList huituilistUserValue;
    TextView getProces;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    String imgUrl = "";
    String handover="0";
    long count = 0;
    /**
     * Copied from the launching Bundle; it is empty for a new form and is used for the diagram
     * URL, the opinion list and the rollback targets.
     */
    String processInstanceId = "";
    /**
     * jsonFormData holds the saved form fields that setEnable writes back into the views; allJSON
     * holds the task record that the "leibie" branches and sendPost read keys from.
     */
    String jsonFormData = "";
    String allJSON = "";
    String templateId = "";
    String taskId = "";
    String leibie = "";
    String id = "";

    /**
     * When false, taps on the person, post, date and cause fields do nothing; it is cleared for
     * opened items and set back to true only for "leibie" "4".
     */
    boolean controlSwich = true;

    // 驳回
    String rejectTaskId = "";
    String rejectUserId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parttime);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        // These MainActivity statics are overwritten on every open so that shared code elsewhere
        // can read which screen is active.
        MainActivity.pageName = "ParttimeActivity";
        MainActivity.sqType = "jiangangshenqinga";
        back = findViewById(R.id.back);
        // 后退
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statics are reset before finish so a later opening of this screen does not
                // start with this applicant's ids.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        // 查看流程图
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The processInstanceId is copied into the URL as it stands, so on a new form the
                // query value is empty; the button is made visible only in the Bundle branch.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(ParttimeActivity.this, url);
            }
        });
        userId = findViewById(R.id.userId);
        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // controlSwich blocks the picker for read-only items; both picker launches start
                // the same screen and differ only in MainActivity.peopleOrPost.
                if(controlSwich) {
                    // "0" is the value set before picking for the person field; the post field
                    // below sets "1".
                    MainActivity.peopleOrPost = "0";
                    startActivity(new Intent(ParttimeActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        conPost = findViewById(R.id.conPost);
        conPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich) {
                    MainActivity.peopleOrPost = "1";
                    startActivity(new Intent(ParttimeActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        startDate = findViewById(R.id.startDate);
        // 获取当前日期
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar calendar = Calendar.getInstance();
        // Adding zero days leaves the calendar at the moment onCreate ran, which the date check
        // below keeps using as "today", even if the screen stays open past midnight.
        calendar.add(Calendar.DATE, 0);
        startDate.setText(sf.format(calendar.getTime()));
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich) {
                    final DatePickDialog dialog = new DatePickDialog(ParttimeActivity.this);
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // Both dates go to TimeUtils.isDate2Bigger as "yyyy-MM-dd" strings,
                            // today first; the picked date is written only when it returns true,
                            // otherwise the toast says that only today or later dates can be
                            // chosen.
                            if (TimeUtils.isDate2Bigger(sf.format(calendar.getTime()), android.text.format.DateFormat.format("yyyy-MM-dd", date).toString())) {
                                startDate.setText(android.text.format.DateFormat.format("yyyy-MM-dd", date).toString());
                            } else {
                                Toast.makeText(ParttimeActivity.this.getApplicationContext(), "只能选择今日或今日以后日期", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
        remark = findViewById(R.id.remark);
        day = findViewById(R.id.day);
        cause = findViewById(R.id.cause);
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quitList is null until getInfo succeeds, so an early tap or a failed load leaves
                // the picker unopened.
                if (controlSwich && quitList != null) {
                    //创建对话框对象
                    AlertDialog.Builder builder = new AlertDialog.Builder(ParttimeActivity.this);
                    // 列表框集合
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    //设置对话框列表
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cause.setText(titles[which]);
                            dialog.dismiss();
                        }
                    });
                    //显示对话框
                    builder.show();
                }
            }
        });
        // 提交按钮
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (post, then cause, then remark) and only the first
                // empty field is reported; the person field and the start date are not checked
                // here.
                if (conPost.getText().toString().equals("")) {
                    Toast.makeText(ParttimeActivity.this.getApplicationContext(), "岗位不可为空", Toast.LENGTH_SHORT).show();
                } else if (cause.getText().toString().equals("")) {
                    Toast.makeText(ParttimeActivity.this.getApplicationContext(), "请选择事由", Toast.LENGTH_SHORT).show();
                } else if (remark.getText().toString().equals("")) {
                    Toast.makeText(ParttimeActivity.this.getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog(ParttimeActivity.this);
                    ArrayMap<String,Object> params = new ArrayMap<String,Object>();
                    params.put("userId",user_id);
                    // The post check is sent with the applicant id alone; the progress dialog
                    // opened just above is closed by this callback on every path except a "200"
                    // reply, where setProcess takes over.
                    Okhttp3.get("/api/org/staffConPostCheck", params, new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) {
                            String resultStr = info.getRetDetail();
                            try {
                                JSONObject result = new JSONObject(resultStr);
                                // Only the string "200" in "code" counts as passing; any other
                                // code shows the server's "msg" and nothing is sent.
                                if(result.getString("code").equals("200")){
                                    setProcess();
                                } else  {
                                    hideProgressDialog();
                                    Toast.makeText(getApplicationContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(),"网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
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
        Intent intent1 = getIntent();
        Bundle bundle = intent1.getBundleExtra("Message");
        // A Bundle under "Message" means an existing workflow item is opened; without it the
        // screen is a blank new form for the logged-in user.
        if(bundle!=null){
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            // Opened items start read-only with the submit button hidden and the approval panel
            // shown; the "leibie" branches below then adjust this.
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // "4" reopens the item as an editable form: fields are filled and left focusable, the
            // pickers work again, and templateId and taskId are kept so setProcess can send to the
            // resubmit endpoint.
            if(leibie.equals("4")){
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try{
                    JSONObject res1Json = new JSONObject(allJSON);
                    templateId = res1Json.getString("templateId");
                    taskId = res1Json.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(leibie.equals("2")){
                setEnable(false);
                try{
                    JSONObject res1Json = new JSONObject(allJSON);
                    // bt02 is hidden first and shown only if the checks below pass; if any key is
                    // missing the JSONException leaves it hidden.
                    bt02.setVisibility(View.GONE);
                    if(res1Json.getString("actType").equals("1")){
                        if(res1Json.getString("isSuspended").equals("1") || res1Json.getString("isRevoke").equals("2")){
                            // 挂起和驳回不显示撤回按钮
                            // 1>挂起2>主动驳回
                        } else{
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        // This check runs after the one above, so a "flowState" of "2" hides the
                        // button even when the first check showed it.
                        if(res1Json.getString("flowState").equals("2")){
                            // 流程走完不显示撤回
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if(leibie.equals("3")){
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }  else if(leibie.equals("1")){
                setEnable(false);
                getProcessInfo();
            }
            // The opinion history is loaded for every opened item, whatever the "leibie" value.
            getOpinion();
        } else {
            // For a new form the applicant is the logged-in user; a JSONException here leaves
            // user_id and the field empty.
            try {
                user_id = DefaultFragment.objUser.getString("id");
                userId.setText(DefaultFragment.objUser.getString("label"));
                postId = DefaultFragment.objUser.getString("postId");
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
        // The action depends on bt02's current label: "流程回退" leads to key 1, "流程撤回" to key 3, and
        // any other label does nothing.
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bt02.getText().toString().equals("流程回退")){
                    sendWorkFlow(1);
                } else if(bt02.getText().toString().equals("流程撤回")){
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

        // The cause options load for new and opened forms alike; only a new form gets the first
        // option filled in.
        getInfo();
    }
    /**
     * Submits the form once the post check has passed. The progress dialog opened on the submit
     * click stays up until this request's callbacks close it. If DefaultFragment.objUser is null,
     * nothing is sent and the dialog is hidden.
     */
    private void setProcess() {
        ArrayMap<String,Object> param1 = new ArrayMap<String,Object>();
        param1.put("userId",user_id);
        param1.put("conPostId",conPostId);
        param1.put("postId",postId);
        param1.put("startDate",startDate.getText().toString());
        param1.put("cause",cause.getText().toString());
        param1.put("remark",remark.getText().toString());
        // 后台json字符串
        JSONObject jsObject1 = new JSONObject(param1);
        String json1 = jsObject1.toString();
        ArrayMap<String,Object> params = new ArrayMap<String,Object>();
        // The starter's id, name and branch come from DefaultFragment.objUser, not from the
        // applicant field, so the starter and the applicant can be different people.
        if(DefaultFragment.objUser!=null){
            try {
                params.put("startUserId",DefaultFragment.objUser.getString("id"));
                params.put("startUserName",DefaultFragment.objUser.getString("label"));
                params.put("branchId",DefaultFragment.objUser.getString("branchId"));
                params.put("cause","");
                params.put("tableType","TABLE_JGSQD");
                params.put("datas",json1);
                params.put("clientType","android");
                String url = "/api/process/service/start";
                // With "leibie" "4" the same form data goes to the resubmit endpoint together with
                // the existing instance, task and template ids; otherwise a new process is
                // started.
                if(leibie.equals("4")){
                    params.put("processInstanceId",processInstanceId);
                    params.put("taskId",taskId);
                    params.put("templateId",templateId);
                    url = "/api/process/service/stayhairMatterCompl";
                }
                Okhttp3.postJSON(this, url, params, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        String resultStr = info.getRetDetail();
                        try {
                            JSONObject result = new JSONObject(resultStr);
                            if(result.getString("code").equals("200")){
                                // On a "200" reply the statics are cleared before the screen
                                // closes; any other code keeps the screen open so the user can
                                // edit and send again.
                                hideProgressDialog();
                                clearData();
                                Toast.makeText(getApplicationContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                            } else  {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                        }
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(),"网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                hideProgressDialog();
            }
        } else {
            hideProgressDialog();
        }
    }
    /**
     * Fetches the workflow's earlier steps for the rollback action sheet; it is called only in the
     * "leibie" "1" branch and runs at the same time as getOpinion.
     */
    private void getProcessInfo() {
        showProgressDialog(this);
        ArrayMap<String,Object> params = new ArrayMap<String,Object>();
        params.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String resultStr = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(resultStr);
                    if (result.getString("code").equals("200")) {
                        JSONArray itemList = new JSONArray(result.getString("list"));
                        // An empty list leaves the three lists null, so the rollback choice in
                        // sendWorkFlow then shows no sheet at all.
                        if (itemList.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            // The three lists are filled in the same loop so index i in each
                            // refers to the same step; for example a reply with two steps gives
                            // two names, two task ids and two user ids.
                            for (int i = 0; i < itemList.length(); i++) {
                                JSONObject jsonItem = itemList.getJSONObject(i);
                                huituilist.add(jsonItem.getString("taskUserName"));
                                huituilistUserValue.add(jsonItem.getString("taskUserId"));
                                huituilistValue.add(jsonItem.getString("taskId"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(),"网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Loads the approval history and builds one row per entry below a title row; the list view
     * stays hidden when the reply is empty.
     */
    private void getOpinion() {
        showProgressDialog(this);
        ArrayMap<String,Object> params = new ArrayMap<String,Object>();
        params.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String resultStr = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(resultStr);
                    if (result.getString("code").equals("200")) {
                        JSONArray itemList = new JSONArray(result.getString("list"));
                        // Old rows are removed before adding, so calling this again replaces the
                        // list instead of adding to it.
                        opinionLL.removeAllViews();
                        if (itemList.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(ParttimeActivity.this);
                            View titleView = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(titleView);
                            for (int i = 0; i < itemList.length(); i++) {
                                JSONObject jsonItem = itemList.getJSONObject(i);
                                // 加载布局
                                View view = inflater.inflate(R.layout.item_opinion, null);
                                TextView name = view.findViewById(R.id.name);
                                TextView time = view.findViewById(R.id.time);
                                TextView demo = view.findViewById(R.id.demo);
                                name.setText(jsonItem.getString("handlePeople") + " (" + jsonItem.getString("examinationName") + ")");
                                time.setText(jsonItem.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + jsonItem.getString("opinion"));
                                opinionLL.addView(view);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(),"网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Key 0 is bt01, 1 and 3 come from bt02 by its label, and 2 is bt03; every key ends in
     * setAlert, but key 1 first needs a target picked from the earlier steps.
     */
    private void sendWorkFlow(final int key){
        // A blank opinion is filled with "通过" for keys 0, 1 and 2 before confirming; key 3 does
        // not send an opinion, so it is left as typed.
        if(key!=3){
            if(opinion.getText().toString().equals("")){
                opinion.setText("通过");
            }
        }
        if(key==1){
            // With no earlier steps loaded the tap does nothing, as no sheet and no confirm dialog
            // are shown.
            if(huituilist!=null){
                final String[] titles = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] taskIds = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] taskUserIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(ParttimeActivity.this);
                dialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
                for (int i = 0; i<titles.length; i++) {
                    // A final copy of the loop index lets each sheet item's listener read the task
                    // and user id at its own position.
                    final int k = i;
                    dialog.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Both reject ids come from the same index as the tapped name; for
                            // example tapping the second item takes taskIds[1] and taskUserIds[1].
                            rejectTaskId = taskIds[k];
                            rejectUserId = taskUserIds[k];
                            setAlert(key);
                        }
                    });
                }
                dialog.show();
            }
        } else {
            setAlert(key);
        }
    }
    /**
     * Nothing is sent until the user confirms; cancelling closes the dialog without a request.
     */
    private void setAlert(final int key) {
        // 弹框
        new com.renbevel.erp.util.AlertDialog(ParttimeActivity.this, 0, "")
                .builder()
                .setTitle("提示")
                .setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPost(key);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }
    /**
     * Builds the request for the chosen key from allJSON and the logged-in user, then posts it;
     * the progress dialog opens first and is closed on every path.
     */
    private void sendPost(int key){
        showProgressDialog(this);
        ArrayMap<String,Object> params = new ArrayMap<String,Object>();
        String url = "";
        // allJSON is parsed again on each call, so every key read below must be present; for keys
        // 1 and 2 the process instance id comes from this record, not from the processInstanceId
        // field.
        try {
            JSONObject res1Json = new JSONObject(allJSON);
            // Key 0 posts to hangUp with the field processInstanceId, the opinion and the row id.
            if( key == 0){
                params.put("processInstanceId",processInstanceId);
                params.put("templateId",res1Json.getString("templateId"));
                params.put("opinion",opinion.getText().toString());
                params.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                params.put("handlePeople",DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo","1");
                params.put("taskName",res1Json.getString("taskName"));
                params.put("taskId",res1Json.getString("taskId"));
                params.put("id",id);
                url = "/api/process/service/hangUp";
            } else if(key==1){
                params.put("piId",res1Json.getString("processInstanceId"));
                params.put("userId",DefaultFragment.objUser.getString("id"));
                params.put("taskId",res1Json.getString("taskId"));
                params.put("type","reject");
                params.put("rejectUserId",rejectUserId);
                params.put("rejectTaskId",rejectTaskId);
                params.put("opinion",opinion.getText().toString());
                params.put("processInstanceId",res1Json.getString("processInstanceId"));
                params.put("processDefinitionId",res1Json.getString("processDefinitionId"));
                params.put("cause",res1Json.getString("cause"));
                params.put("title",res1Json.getString("processName"));
                params.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                params.put("handlePeople",DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo","1");
                params.put("createTime",res1Json.getString("createTime"));
                params.put("startUser",res1Json.getString("startUserId"));
                params.put("startUserName",res1Json.getString("startUserName"));
                params.put("taskName",res1Json.getString("taskName"));
                params.put("taskId",res1Json.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            } else if(key==2){
                params.put("templateId",res1Json.getString("templateId"));
                params.put("opinion",opinion.getText().toString());
                params.put("processInstanceId",res1Json.getString("processInstanceId"));
                params.put("processDefinitionId",res1Json.getString("processDefinitionId"));
                params.put("cause",res1Json.getString("cause"));
                params.put("title",res1Json.getString("processName"));
                params.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                params.put("handlePeople",DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo","1");
                params.put("createTime",res1Json.getString("createTime"));
                params.put("startUser",res1Json.getString("startUserId"));
                params.put("startUserName",res1Json.getString("startUserName"));
                params.put("taskName",res1Json.getString("taskName"));
                params.put("taskId",res1Json.getString("taskId"));
                params.put("id",id);
                params.put("dept",DefaultFragment.objUser.getString("plabel"));
                params.put("postName",DefaultFragment.objUser.getString("blabel"));
                params.put("user",DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            } else if(key==3){
                params.put("piId",res1Json.getString("processInstanceId"));
                params.put("userId",DefaultFragment.objUser.getString("id"));
                params.put("taskId",res1Json.getString("taskId"));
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
                String resultStr = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(resultStr);
                    // A "200" reply shows the server message and closes the screen; other codes
                    // show the message and keep it open so the action can be tried again.
                    if(result.getString("code").equals("200")){
                        Toast.makeText(getApplicationContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else  {
                        Toast.makeText(getApplicationContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(),"网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Writes stored form data back into the views. Each JSON key is looked up as a view id of the
     * same name in the "com.renbevel.erp" package. "userId" and "conPostId" hold ids, so they are
     * copied into the statics and their display labels are fetched; every other key's value is
     * written directly as text.
     */
    private void setEnable(boolean editable) {
        try {
            // Keys are handled one at a time, each in its own try, so one bad key does not stop
            // the rest from being filled.
            JSONObject json1 = new JSONObject(jsonFormData);
            Iterator it1 = json1.keys();
            while (it1.hasNext()) {
                try {
                    String key1 = (String) it1.next();
                    String value1 = json1.getString(key1);
                    try {
                        // getIdentifier returns 0 when no id has that name; the lookup then yields
                        // no view, and the calls further down throw and are caught, so that key is
                        // skipped.
                        EditText jsonInput = findViewById(getResources().getIdentifier(key1, "id", "com.renbevel.erp"));
                        // For "userId" and "conPostId" the view gets its label later from
                        // getPeople or getPostInfo; the id is not shown as text.
                        if (key1.equals("userId")) {
                            user_id = json1.getString("userId");
                            getPeople();
                        } else if (key1.equals("conPostId")) {
                            conPostId = json1.getString("conPostId");
                            getPostInfo();
                        } else {
                            jsonInput.setText(value1);
                        }
                        // Focus is set after the text so that even the id fields become read-only
                        // when editable is false; the background change runs only in that
                        // read-only case.
                        jsonInput.setFocusable(editable);
                        if(!editable){
                            jsonInput.setBackgroundResource(R.color.text_color);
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
    // 查询岗位数据
    public void getPostInfo(){
        // The post id is sent under "postIds", and the reply's "postLabel" is shown in the post
        // field.
        ArrayMap<String,Object> params = new ArrayMap<String,Object>();
        params.put("postIds",conPostId);
        Okhttp3.get("/api/org/findPostSalaryInf", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String resultStr = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(resultStr);
                    if(result.getString("code").equals("200")){
                        JSONArray posts = new JSONArray(result.getString("list"));
                        // Each entry overwrites conPost's text, so with more than one entry the
                        // last label is the one left showing.
                        for (int i = 0; i < posts.length(); i++) {
                            JSONObject item = posts.getJSONObject(i);
                            conPost.setText(item.getString("postLabel"));
                        }
                    } else  {
                        Toast.makeText(getApplicationContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failure only closes the progress dialog, with no message, so the post field
                // stays empty.
                hideProgressDialog();
            }
        });
    }

    /**
     * Looks up the applicant by user_id, shows the label and sets postId, which setProcess later
     * sends with the form.
     */
    public void getPeople() {
        ArrayMap<String,Object> params = new ArrayMap<String,Object>();
        params.put("id",user_id);
        Okhttp3.get("/api/org/findSysUser", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String resultStr = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(resultStr);
                    if(result.getString("code").equals("200")){
                        // The user object comes back as a JSON string under "data" and is parsed
                        // again here.
                        JSONObject user = new JSONObject(result.getString("data"));
                        userId.setText(user.getString("label"));
                        postId = user.getString("postId");
                    } else  {
                        Toast.makeText(getApplicationContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Loads the cause options from the dictionary group "partPostCause" into quitList for the
     * cause picker.
     */
    public void getInfo(){
        ArrayMap<String,Object> params = new ArrayMap<String,Object>();
        params.put("groupChars","partPostCause");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String resultStr = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(resultStr);
                    if(result.getString("code").equals("200")){
                        JSONObject data = new JSONObject(result.getString("data"));
                        // The options sit as a JSON string under a key of the same group name
                        // inside "data", so both levels are parsed one after the other.
                        JSONArray items = new JSONArray(data.getString("partPostCause"));
                        quitList = new ArrayList();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            quitList.add(item.getString("itemText"));
                            // Only a new form ("leibie" still empty) gets the first option filled
                            // in; opened items keep the cause set by setEnable.
                            if("".equals(leibie)){
                                if(i == 0){
                                    cause.setText(item.getString("itemText"));
                                }
                            }
                        }
                    } else  {
                        Toast.makeText(getApplicationContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Toast.makeText(getApplicationContext(),"网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * PermissionGen calls this when the permission request with code 10001 is granted, and the
     * code-10002 method below when that one is granted.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    /**
     * 拍照权限失败
     */
    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        showDialog();
    }

    /**
     * 相册权限失败
     */
    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results must be handed to PermissionGen so it can call the annotated methods whose
        // request code matches.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the photo helper, which handles the request codes it started.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
    /**
     * The settings button opens the system details page for this app's own package so the user can
     * grant the permission there.
     */
    public void showDialog(){
        // 弹框
        new com.renbevel.erp.util.AlertDialog(ParttimeActivity.this, 0, "")
                .builder()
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
        // super.onBackPressed already finishes the activity; clearData still runs after it, so the
        // statics are reset on leaving by the back key as well.
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    /**
     * Only the three static id strings are reset here; the static EditText fields and the other
     * state are left as they are.
     */
    public void clearData() {
        user_id = "";
        conPostId = "";
        postId = "";
    }
}
