/*
 * Screen for starting, resubmitting and acting on an approval request to restore a temporarily
 * withheld item for a chosen handler. With no "Message" bundle it starts a new request for the
 * logged-in user. With a bundle, leibie picks the mode: setEnable fills the form from
 * jsonFormData, and getOpinion lists earlier approval opinions. getInfo loads the cause choices,
 * getInfo2 loads the handler's withholding records, and getPeople fills the hidden profile fields
 * (branch, post, job number, entry date) that the submit payload carries. Approval buttons run
 * sendWorkFlow, then setAlert, then sendPost, and an integer code 0 to 3 picks the endpoint. The
 * chosen handler id lives in the static user_id, which clearData resets on back navigation and
 * after a successful submit.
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

import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.LQRPhotoSelectUtils;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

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
 * Fields are plain instance state shared between the listeners set up in onCreate and the network
 * callbacks, so a callback that arrives later sees whatever the user has changed since.
 */
public class TemRecoveryActivity extends BaseActivity {
    ImageView back;

    TextView day;
    TextView getProces;
    String uid = "";
    String imgUrl = "";
    String handover = "0";
    long count = 0;
    /**
     * Empty for a new request; otherwise read from the bundle and used for the diagram link,
     * getProcessInfo, getOpinion and the mode "4" resubmit.
     */
    String processInstanceId = "";
    /**
     * JSON object whose keys name view ids in this layout; only setEnable reads it, to copy saved
     * values back into the form.
     */
    String jsonFormData = "";
    /**
     * JSON of the current task record; sendPost and the mode "2" and "4" branches read keys such
     * as templateId, taskId and actType from it, and a missing key throws JSONException.
     */
    String allJSON = "";
    Button bt01;
    Button bt02;
    Button bt03;
    Button login_btn;
    /**
     * huituilist, huituilistValue and huituilistUserValue are parallel: index i in each holds one
     * earlier task's user name, task id and user id. Only getProcessInfo fills them, and it builds
     * them in the same loop so the indexes line up.
     */
    ArrayList huituilist;
    ArrayList huituilistValue;
    ArrayList huituilistUserValue;
    LinearLayout opinionLL;
    LinearLayout opinionL;
    LinearLayout shenheLL;
    private EditText opinion;
    String templateId = "";
    String taskId = "";
    /**
     * Mode code from the bundle: "1" approve, "2" view with possible withdraw, "3" view only, "4"
     * edit and resubmit; it stays "" for a new request.
     */
    String leibie = "";
    String id = "";
    /**
     * Gates the handler, record and cause pickers; true for a new request and mode "4", false for
     * the other bundle modes.
     */
    boolean controlSwich = true;
    /**
     * quitList holds cause texts from getInfo and quitList2 holds withholding records from
     * getInfo2; each stays null until its request succeeds.
     */
    ArrayList quitList;
    ArrayList quitList2;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    /**
     * Public and static, so code outside this class can read or set the handler view and id.
     * onResume refetches using whatever user_id holds when the screen comes back to the front.
     */
    public static EditText transactionalPerson;
    public static String user_id = "";
    /**
     * Set from the action sheet choice in sendWorkFlow just before setAlert(1), and sent only by
     * the reject request in sendPost.
     */
    String rejectTaskId = "";
    String rejectUserId = "";
    private EditText record;
    private EditText remark;
    private EditText cause;
    /**
     * Hidden profile values with no input of their own. getPeople fills them, or setEnable does
     * from saved form data, and only the submit payload sends them.
     */
    String jobNumber = "";
    String branchId = "";
    String branchName = "";
    String postName = "";
    String entryDate = "";
    String postId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tem_recovery);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        MainActivity.pageName = "TemRecoveryActivity";
        back = findViewById(R.id.back);//返回键
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user_id is static and outlives this activity, so it is cleared before finishing
                // or the next opening would start with the previous handler.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);//关闭事件
            }
        });
        getProces = findViewById(R.id.getProces);//获取流程审批信息
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built from the server_url string resource plus processInstanceId. The
                // link is made visible only in the bundle branch, where processInstanceId has been
                // set.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(TemRecoveryActivity.this, url);
            }
        });
        transactionalPerson = findViewById(R.id.transactionalPerson);//经办人
        transactionalPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pickers open only when the form is editable. On return from SelectPeopleOragn,
                // onResume reloads the profile and records for the current user_id.
                if (controlSwich) {
                    MainActivity.peopleOrPost = "0";
                    startActivity(new Intent(TemRecoveryActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });

        record = findViewById(R.id.record);//暂扣记录
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TemRecoveryActivity.this);
                    // quitList2 is null until getInfo2 succeeds, and is set back to null after a
                    // parse error there; in that case a tap shows nothing.
                    if (quitList2 != null) {
                        final String[] titles = (String[]) quitList2.toArray(new String[quitList2.size()]);
                        builder.setItems(titles, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                record.setText(titles[which]);

                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
        remark = findViewById(R.id.remark);//备注
        day = findViewById(R.id.day);
        cause = findViewById(R.id.cause);//恢复原因
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard for the cause list: no dialog until getInfo has filled quitList.
                if (controlSwich && quitList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TemRecoveryActivity.this);
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cause.setText(titles[which]);

                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        login_btn = findViewById(R.id.login_btn);//提交
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only record and remark are checked, in that order, so an empty record is
                // reported first; cause is not checked here because getInfo may have prefilled it.
                if (record.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择暂扣记录", Toast.LENGTH_SHORT).show();
                } else if (remark.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog(TemRecoveryActivity.this);
                    // Inner form payload, with keys matching the view ids that setEnable later
                    // restores from jsonFormData, plus the hidden profile fields.
                    ArrayMap<String,Object> paramsMap = new ArrayMap<>();
                    paramsMap.put("userName", transactionalPerson.getText().toString());
                    paramsMap.put("userId", user_id);
                    paramsMap.put("branchId", branchId);
                    paramsMap.put("branchName", branchName);
                    paramsMap.put("postName", postName);
                    paramsMap.put("jobNumber", jobNumber);
                    paramsMap.put("postId", postId);
                    paramsMap.put("dateOfEntry", entryDate);
                    paramsMap.put("record", record.getText().toString());
                    paramsMap.put("cause", cause.getText().toString());
                    paramsMap.put("remark", remark.getText().toString());
                    // The form is serialized to a string and nested under "datas" in the outer
                    // request, not sent as a nested object.
                    String datas = new JSONObject(paramsMap).toString();
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    // Without a logged-in user object, the dialog is hidden and nothing is sent or
                    // shown.
                    if (DefaultFragment.objUser != null) {
                        try {
                            map.put("startUserId", DefaultFragment.objUser.getString("id"));
                            map.put("startUserName", DefaultFragment.objUser.getString("label"));
                            map.put("branchId", DefaultFragment.objUser.getString("branchId"));
                            map.put("cause", "");
                            map.put("tableType", "TABLE_ZFHFD");
                            map.put("datas", datas);
                            map.put("clientType", "android");
                            String url = "/api/process/service/start";
                            // Mode "4" resubmits an existing instance, so it adds the instance,
                            // task and template ids and switches from the start endpoint to
                            // stayhairMatterCompl.
                            if (leibie.equals("4")) {
                                map.put("processInstanceId", processInstanceId);
                                map.put("taskId", taskId);
                                map.put("templateId", templateId);
                                url = "/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(TemRecoveryActivity.this, url, map, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String retDetail = info.getRetDetail();
                                    try {
                                        JSONObject jsonObject = new JSONObject(retDetail);
                                        // Only code "200" clears the stored handler and closes the
                                        // screen; any other code shows the server message and
                                        // keeps the form for another try.
                                        if (jsonObject.getString("code").equals("200")) {
                                            hideProgressDialog();
                                            clearData();
                                            Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        } else {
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
                            hideProgressDialog();
                        }
                    } else {
                        hideProgressDialog();
                    }
                }
            }
        });
        opinionLL = findViewById(R.id.opinionLL);//审批意见
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);

        // Whether this bundle is present decides between a new request (else branch) and one of
        // the leibie modes.
        Bundle bundle = getIntent().getBundleExtra("Message");
        if (bundle != null) {
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");//表单数据
            allJSON = bundle.getString("all");//所有数据
            id = bundle.getString("id");
            // Every bundle mode starts read-only with the approval area shown; only mode "4"
            // switches back to editable below.
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            if (leibie.equals("4")) {//可编辑和提交
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    // If a key is missing, the JSONException skips the later assignments, and
                    // templateId and taskId keep what they held before.
                    JSONObject allobj = new JSONObject(allJSON);
                    templateId = allobj.getString("templateId");
                    taskId = allobj.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (leibie.equals("2")) {//不可编辑，可撤回
                setEnable(false);
                try {
                    JSONObject allobj = new JSONObject(allJSON);
                    // bt02 starts hidden and is shown as withdraw only when actType is "1",
                    // isSuspended is not "1" and isRevoke is not "2", then hidden again if
                    // flowState is "2". Example: actType "1", isSuspended "0", isRevoke "0",
                    // flowState "1" shows it; the same with flowState "2" hides it.
                    bt02.setVisibility(View.GONE);
                    if (allobj.getString("actType").equals("1")) {
                        if (!allobj.getString("isSuspended").equals("1") && !allobj.getString("isRevoke").equals("2")) {
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if (allobj.getString("flowState").equals("2")) {
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("3")) {//不可编辑，不审批
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {//不可编辑，审批
                setEnable(false);
                // Loads the earlier tasks that a reject can return to, so the bt02 reject sheet
                // has choices.
                getProcessInfo();
            }
            // Opinions are loaded in every bundle mode, including the read-only ones.
            getOpinion();
        } else {
            try {
                // New request: the logged-in user is the default handler, and their id drives the
                // getInfo2 and getPeople lookups.
                user_id=DefaultFragment.objUser.getString("id");
                transactionalPerson.setText(DefaultFragment.objUser.getString("label"));//默认经办人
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
                // The action is chosen from the button's current text, so the same button serves
                // reject (code 1) and withdraw (code 3); any other text does nothing.
                if (bt02.getText().toString().equals("流程回退")) {
                    sendWorkFlow(1);
                } else if (bt02.getText().toString().equals("流程撤回")) {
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
        // getInfo2 here uses user_id as it stands now: the logged-in user for a new request, or
        // the form's userId if setEnable restored one.
        getInfo();
        getInfo2();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first display getInfo2 is sent again and
        // getPeople runs once. Both refresh after the handler picker returns.
        super.onResume();
        getPeople();
        getInfo2();
    }

    /**
     * Fetches the handler's profile by user_id, overwrites the handler's displayed name, and fills
     * the hidden fields that submit sends.
     */
    public void getPeople(){
        showProgressDialog(this);
        ArrayMap<String,Object> paramsMap = new ArrayMap<>();
        paramsMap.put("id",user_id);
        Okhttp3.get("/api/org/findSysUser", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        // "data" arrives as a JSON string that is parsed again. Each key is
                        // required, so a missing one throws, stops the assignments at that point,
                        // and leaves the later fields with their old values.
                        JSONObject j=new JSONObject(jsonObject.getString("data"));
                        jobNumber = j.getString("workNum");
                        transactionalPerson.setText(j.getString("label"));
                        branchId = j.getString("branchId");
                        branchName= j.getString("branchName");
                        postName= j.getString("postName");
                        entryDate=j.getString("entryDate");
                        postId=j.getString("postId");
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Fetches the instance's earlier tasks into the parallel reject lists; only mode "1" calls it.
     */
    private void getProcessInfo() {
        showProgressDialog(this);
        ArrayMap<String,Object> paramsMap = new ArrayMap<>();
        paramsMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info){
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                        // An empty list leaves the lists null, so a later reject tap opens no
                        // sheet.
                        if (jsonArray.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsb = jsonArray.getJSONObject(i);
                                huituilist.add(jsb.getString("taskUserName"));
                                huituilistUserValue.add(jsb.getString("taskUserId"));
                                huituilistValue.add(jsb.getString("taskId"));
                            }
                        }
                    } else {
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
     * Rebuilds the opinion section: a title row and then one row per opinion, showing handler,
     * step name, time and opinion text.
     */
    private void getOpinion() {
        showProgressDialog(this);
        ArrayMap<String,Object> paramsMap = new ArrayMap<>();
        paramsMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info){
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                        // Old rows are removed first so a repeated call does not duplicate
                        // entries. The container is made visible only when at least one opinion
                        // exists.
                        opinionLL.removeAllViews();
                        if (jsonArray.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater mInflater = LayoutInflater.from(TemRecoveryActivity.this);
                            View view1 = mInflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view1);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsb = jsonArray.getJSONObject(i);
                                View view = mInflater.inflate(R.layout.item_opinion, null);
                                TextView name = view.findViewById(R.id.name);
                                TextView time = view.findViewById(R.id.time);
                                TextView demo = view.findViewById(R.id.demo);
                                name.setText(jsb.getString("handlePeople") + " (" + jsb.getString("examinationName") + ")");
                                time.setText(jsb.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + jsb.getString("opinion"));
                                opinionLL.addView(view);
                            }
                        }
                    } else {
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
     * Codes: 0 hang up, 1 reject to a chosen earlier task, 2 complete, 3 withdraw. Reject asks for
     * a target first; the other codes go straight to confirmation.
     */
    private void sendWorkFlow(final int i) {
        if (i != 3) {
            // An empty opinion becomes "通过" for codes 0 to 2, so the view itself is changed before
            // confirmation; withdraw sends no opinion, so it is left alone.
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }
        if (i == 1) {
            // With no reject targets loaded (getProcessInfo not called, failed or returned an
            // empty list), nothing happens.
            if (huituilist != null) {
                final String[] names = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(TemRecoveryActivity.this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int index = 0; index < names.length; index++) {
                    // The index is copied to a final local so each sheet item's listener keeps its
                    // own position in the three parallel arrays.
                    final int finalI = index;
                    dialog.addSheetItem(names[index], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId = values[finalI];
                                    rejectUserId = userIds[finalI];
                                    setAlert(i);
                                }
                            });
                }
                dialog.show();
            }
        } else {
            setAlert(i);
        }
    }

    /**
     * Confirmation step shared by all codes; only the positive button sends, and cancel just
     * closes the dialog.
     */
    private void setAlert(final int i) {
        new com.renbevel.erp.util.AlertDialog(TemRecoveryActivity.this, 0, "").builder()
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
     * Builds the request from allJSON and the logged-in user, then posts it. A JSONException while
     * building hides the dialog and returns before any request is sent.
     */
    private void sendPost(int i) {

        showProgressDialog(this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        String url = "";
        try {
            // Each code needs different keys. Example: if allJSON lacks "cause", codes 1 and 2
            // abort here, while code 0 (templateId, taskName, taskId) and code 3
            // (processInstanceId, taskId) still send.
            JSONObject jsonObject = new JSONObject(allJSON);
            if (i == 0) {
                map.put("processInstanceId", processInstanceId);
                map.put("templateId", jsonObject.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("taskName", jsonObject.getString("taskName"));
                map.put("taskId", jsonObject.getString("taskId"));
                map.put("id", id);
                url = "/api/process/service/hangUp";
            } else if (i == 1) {
                // Reject sends the instance id as both piId and processInstanceId, with the chosen
                // rejectTaskId and rejectUserId from the action sheet.
                map.put("piId", jsonObject.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", jsonObject.getString("taskId"));
                map.put("type", "reject");
                map.put("rejectUserId", rejectUserId);
                map.put("rejectTaskId", rejectTaskId);
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", jsonObject.getString("processInstanceId"));
                map.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                map.put("cause", jsonObject.getString("cause"));
                map.put("title", jsonObject.getString("processName"));
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", jsonObject.getString("createTime"));
                map.put("startUser", jsonObject.getString("startUserId"));
                map.put("startUserName", jsonObject.getString("startUserName"));
                map.put("taskName", jsonObject.getString("taskName"));
                map.put("taskId", jsonObject.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            } else if (i == 2) {
                map.put("templateId", jsonObject.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", jsonObject.getString("processInstanceId"));
                map.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                map.put("cause", jsonObject.getString("cause"));
                map.put("title", jsonObject.getString("processName"));
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", jsonObject.getString("createTime"));
                map.put("startUser", jsonObject.getString("startUserId"));
                map.put("startUserName", jsonObject.getString("startUserName"));
                map.put("taskName", jsonObject.getString("taskName"));
                map.put("taskId", jsonObject.getString("taskId"));
                map.put("id", id);
                // plabel, blabel and label are read from the logged-in user object as they are
                // named there.
                map.put("dept",DefaultFragment.objUser.getString("plabel"));
                map.put("postName",DefaultFragment.objUser.getString("blabel"));
                map.put("user",DefaultFragment.objUser.getString("label"));

                url = "/api/process/service/complete";
            } else if (i == 3) {
                // Withdraw sends only the instance, user and task ids, to the same endpoint as
                // reject, with type "revoke".
                map.put("piId", jsonObject.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", jsonObject.getString("taskId"));
                map.put("type", "revoke");
                url = "/api/process/service/RevokeRejectJump";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }
        Okhttp3.postJSON(this, url, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info){
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    // Success closes the screen without calling clearData, unlike the submit path.
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else {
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
     * Copies each key of jsonFormData into the view whose id has the same name in package
     * com.renbevel.erp. The flag sets whether those views take focus. Read-only mode also gets the
     * text_color background.
     */
    private void setEnable(boolean editable) {

        try {
            JSONObject jsonObject = new JSONObject(jsonFormData);
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    try {
                        // getIdentifier looks the key up as an id name; when no view matches,
                        // findViewById gets 0 and returns null. The generic catch confines any
                        // such failure to this key, and the loop moves on.
                        EditText item = findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));

                        // The userName value goes into the static handler view instead of a
                        // looked-up view. The form's userId becomes user_id, and getInfo2 reloads
                        // that person's records.
                        if(key.equals("userName")){
                            transactionalPerson.setText(jsonObject.getString("userName"));
                            user_id=jsonObject.getString("userId");
                            getInfo2();
                        }else {
                            item.setText(value);
                        }
                        // These keys also fill the hidden profile fields, so a mode "4" resubmit
                        // can send them again; getPeople in onResume may later replace them with
                        // server values for the same user_id.
                        if(key.equals("dateOfEntry")){
                            entryDate= jsonObject.getString("dateOfEntry");
                        }
                        if(key.equals("branchId")){
                            branchId= jsonObject.getString("branchId");
                        }
                        if(key.equals("postName")){
                            postName= jsonObject.getString("postName");
                        }
                        if(key.equals("jobNumber")){
                            jobNumber= jsonObject.getString("jobNumber");
                        }
                        if(key.equals("branchName")){
                            branchName= jsonObject.getString("branchName");
                        }
                        if(key.equals("postId")){
                            postId= jsonObject.getString("postId");
                        }
                        // Focusability is set in both modes, but the background is changed only
                        // for read-only, so editable views keep the layout's background.
                        item.setFocusable(editable);
                        if (!editable) {
                            item.setBackgroundResource(R.color.text_color);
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
     * Loads the recovery cause choices from the dictionary group "withholdRecoveryCause" into
     * quitList for the cause picker.
     */
    public void getInfo() {
        ArrayMap<String, Object> map = new ArrayMap();
        map.put("groupChars", "withholdRecoveryCause");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info){
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                        // The items sit in a JSON string under data.withholdRecoveryCause, parsed
                        // into an array whose objects carry the display text in "itemText".
                        JSONArray array = new JSONArray(jsonData.getString("withholdRecoveryCause"));
                        quitList = new ArrayList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsb = array.getJSONObject(i);
                            quitList.add(jsb.getString("itemText"));
                            if (leibie == "") {
                                if (i == 0) {
                                    cause.setText(jsb.getString("itemText"));
                                }
                            }
                        }
                    } else {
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
     * Loads the withholding records for the current user_id into quitList2, replacing the previous
     * list each time it runs.
     */
    public void getInfo2() {
        ArrayMap<String, Object> map = new ArrayMap();
        map.put("userId", user_id);
        Okhttp3.postJSON(this, "/api/ade/findHoldingRecord", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info){
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        // List elements are added as they come from the array, with no field
                        // extraction, and each one is one picker entry.
                        JSONArray array = new JSONArray(jsonObject.getString("list"));
                        quitList2 = new ArrayList();
                        // 新选的人没有暂扣记录时，不留上一个人的记录
                        if (array.length() == 0 && ("".equals(leibie) || "4".equals(leibie))) {
                            record.setText("");
                        }
                        for (int i = 0; i < array.length(); i++) {
                            quitList2.add(array.get(i));
                            // Only a new request and mode "4" prefill the first record; the view
                            // modes keep the value setEnable restored.
                            if ("".equals(leibie) || "4".equals(leibie)) {
                                if (i == 0) {
                                    record.setText(array.get(i).toString());
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure drops both the list and the shown record, so the record
                    // picker stays closed until a later call succeeds.
                    quitList2 = null;
                    record.setText("");
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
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
        // PermissionGen routes the result to this class's methods annotated for the matching
        // request code, 10001 or 10002, as success or failure.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Explains that a permission is needed. The positive button opens this app's system details
     * page, built from its package name, so the user can grant it there.
     */
    public void showDialog() {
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
    public void onBackPressed() {
        // Like the back arrow, it clears the static handler id and plays the same closing
        // animation.
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);//返回事件
    }

    public void clearData() {
        // Only user_id is reset, because it is the one static value; the other fields belong to
        // this instance and go away with it.
        user_id="";
    }
}
