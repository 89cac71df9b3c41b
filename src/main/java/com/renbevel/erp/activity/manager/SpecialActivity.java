/*
 * Shows a special application form that moves through a server-side approval workflow, either as a
 * new application or as an existing process opened from elsewhere. With no "Message" bundle the
 * form is empty and editable, and the submit button posts it to the start endpoint. With a bundle,
 * leibie picks the mode: "4" refills the form for resubmission, while "1", "2" and "3" show it
 * read-only with different sets of workflow buttons. controlSwich, postId, postName, ptype and
 * allJSON are shared between the click handlers and the network callbacks. Workflow buttons go
 * through sendWorkFlow, then setAlert, then sendPost.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.renbevel.erp.R;
import com.renbevel.erp.bean.SelectDepBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies the showProgressDialog and hideProgressDialog calls that
 * wrap the submit, opinion, process-info and workflow requests.
 */
public class SpecialActivity extends BaseActivity {
    /**
     * Static, so it outlives this instance; onDestroy clears it only while it still points at this
     * activity's own view.
     */
    public static EditText post_gw;
    TextView getProces;
    RadioGroup xingzhi_rg;
    RadioButton xingzhi_yes;
    RadioButton xingzhi_no;
    private EditText remark;
    private EditText cause;
    Button login_btn;
    LinearLayout shenheLL;
    LinearLayout outLL;
    LinearLayout outPost;

    private EditText opinion;
    LinearLayout opinionLL;
    LinearLayout opinionL;
    Button bt01;
    Button bt02;
    Button bt03;
    /**
     * Last list of posts returned by the multi-post picker; onActivityResult rebuilds postId and
     * postName from it.
     */
    ArrayList<SelectDepBean> json;
    ImageView addimg;
    ImageView back;

    String imgUrl = "";
    String handover = "0";
    long count = 0;
    ArrayList bitmapList = new ArrayList<>();
    ArrayList imgList = new ArrayList<String>();


    /**
     * Empty for a new application; set from the bundle and used for the process diagram URL, the
     * opinion and process-info requests, the resubmit request and hangUp.
     */
    String processInstanceId = "";
    /**
     * JSON of saved form values whose keys are view id names; setEnable reads it to refill the
     * fields.
     */
    String jsonFormData = "";
    /**
     * Task record JSON from the bundle; the leibie "4" setup and sendPost parse it for templateId,
     * taskId and the other task details.
     */
    String allJSON = "";
    String id = "";
    String templateId = "";
    String taskId = "";
    /**
     * Mode code from the bundle; it stays the initial empty string for a new application, and
     * onCreate acts on "1", "2", "3" and "4".
     */
    String leibie = "";
    /**
     * Cause options loaded by getInfo; null until that request succeeds, so tapping the cause
     * field does nothing before then.
     */
    ArrayList quitList;
    /**
     * True while the form may be edited, which is a new application or leibie "4"; when false, the
     * post picker, the cause picker and the type radios ignore input.
     */
    boolean controlSwich = true;
    /**
     * Set by sendWorkFlow from the chosen action-sheet item and sent only with the reject request.
     */
    String rejectTaskId = "";  //节点标识
    String rejectUserId = "";  //人员标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        StatusBarUtil.setImmersiveStatusBar(this, true);

        // Marks this form as open on MainActivity; the back arrow, the back key and each
        // successful request reset it to empty.
        MainActivity.sqType = "teshushenqing";
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sqType = "";
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        // Opens the multi-post picker with request code 1; the selection comes back through
        // onActivityResult.
        post_gw = findViewById(R.id.post_gw);
        post_gw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    MainActivity.peopleOrPost = "1";
                    startActivityForResult(new Intent(SpecialActivity.this, SelectPeopleOragnMultiplePost2.class), 1);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }

            }
        });

        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the process diagram address from the server_url string plus the instance
                // id; getProces is made visible only when a bundle supplies that id.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(SpecialActivity.this, url);
            }
        });
        xingzhi_rg = findViewById(R.id.xingzhi_rg);
        xingzhi_yes = findViewById(R.id.xingzhi_yes);
        xingzhi_no = findViewById(R.id.xingzhi_no);
        xingzhi_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When editable, the yes radio gives ptype "1" and any other checked id gives "2".
                // The setChecked calls in setEnable also reach this listener.
                if (controlSwich) {
                    if (checkedId == xingzhi_yes.getId()) {
                        ptype = "1";
                    } else {
                        ptype = "2";
                    }
                } else {
                    xingzhi_rg.setEnabled(false);
                }

            }
        });
        remark = findViewById(R.id.remark);

        outLL = findViewById(R.id.outLL);
        outPost = findViewById(R.id.outPost);
        cause = findViewById(R.id.cause);
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when the form is editable and the options have arrived;
                // the chosen text replaces whatever cause holds.
                if (controlSwich && quitList != null) {
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(SpecialActivity.this);
                    // The cast to String[] works because getInfo adds only itemText strings to
                    // quitList.
                    String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    builder3.setItems(titles, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cause.setText(titles[which]);
                            dialog.dismiss();
                        }
                    });
                    builder3.show();
                }
            }
        });
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation checks the post first and then the remark; cause and type are not
                // checked, and cause may already hold the first option filled in by getInfo.
                if (postId.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择岗位", Toast.LENGTH_SHORT).show();
                } else if (remark.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog(SpecialActivity.this);
                    // The form values are serialized into one JSON string and sent under "datas",
                    // so the form travels as a nested string rather than as an object.
                    ArrayMap data = new ArrayMap();
                    data.put("remark", remark.getText().toString());
                    data.put("cause", cause.getText().toString());
                    data.put("type", ptype);
                    data.put("postId", postId);
                    data.put("postName", postName);

                    JSONObject jsonObject = new JSONObject(data);
                    String jsonStr = jsonObject.toString();

                    ArrayMap<String, Object> paramsMap = new ArrayMap<>();
                    // The request needs the signed-in user from DefaultFragment.objUser; when that
                    // is null the progress dialog is hidden and nothing is sent or shown.
                    if (DefaultFragment.objUser != null) {
                        try {
                            paramsMap.put("startUserId", DefaultFragment.objUser.getString("id"));
                            paramsMap.put("startUserName", DefaultFragment.objUser.getString("label"));
                            paramsMap.put("branchId", DefaultFragment.objUser.getString("branchId"));
                            // The top-level cause is sent empty; the chosen cause travels only
                            // inside datas.
                            paramsMap.put("cause", "");
                            paramsMap.put("tableType", "TABLE_TSKQD");
                            paramsMap.put("datas", jsonStr);
                            paramsMap.put("clientType", "android");

                            // A new application goes to the start endpoint. leibie "4" switches to
                            // the resubmit endpoint and adds the process, task and template ids
                            // that onCreate read from allJSON.
                            String url = "/api/process/service/start";
                            if (leibie.equals("4")) {
                                paramsMap.put("processInstanceId", processInstanceId);
                                paramsMap.put("taskId", taskId);
                                paramsMap.put("templateId", templateId);

                                url = "/api/process/service/stayhairMatterCompl";
                            }

                            Okhttp3.postJSON(SpecialActivity.this, url, paramsMap, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String retDetail = info.getRetDetail();
                                    try {
                                        JSONObject head = new JSONObject(retDetail);
                                        // The server code is compared as the string "200"; success
                                        // shows the server message and closes the screen, and any
                                        // other code shows the message and keeps the form open.
                                        if (head.getString("code").equals("200")) {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), head.getString("msg"), Toast.LENGTH_SHORT).show();
                                            MainActivity.sqType = "";
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        } else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), head.getString("msg"), Toast.LENGTH_SHORT).show();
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
                    } else {
                        hideProgressDialog();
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
        // A bundle under "Message" means an existing process is being opened; without one the
        // screen keeps its new-application defaults.
        Bundle bundle = getIntent().getBundleExtra("Message");
        if (bundle != null) {
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            // Defaults for any existing process are read-only, with the submit button hidden and
            // the approval bar shown; the leibie branches below adjust these.
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);

            // Resubmit mode: the fields are refilled but left editable, the submit button returns
            // and the approval bar is hidden. Here setEnable runs while controlSwich is still
            // false, and controlSwich is switched back on just after it.
            if (leibie.equals("4")) {
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(allJSON);
                    templateId = object.getString("templateId");
                    taskId = object.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (leibie.equals("2")) {
                setEnable(false);
                try {
                    JSONObject object = new JSONObject(allJSON);

                    // Hidden first, so a missing key that throws JSONException leaves the button
                    // hidden.
                    bt02.setVisibility(View.GONE);
                    if (object.getString("actType").equals("1")) {

                        if (object.getString("isSuspended").equals("1") || object.getString("isRevoke").equals("2")) {
                        } else {
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }

                        if (object.getString("flowState").equals("2")) {
                            bt02.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // In mode "2" the opinion input and the other two buttons are never offered.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("3")) {
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);

            } else if (leibie.equals("1")) {
                setEnable(false);
                getProcessInfo();
            }


            // Handling opinions are loaded for every bundle mode, resubmit included.
            getOpinion();
        }
        // The cause options are fetched in every mode, including new applications.
        getInfo();

        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen from the button's current label: the reject label sends
                // type 1 and the revoke label set in mode "2" sends type 3; any other label does
                // nothing.
                if (bt02.getText().toString().equals("流程回退")) {
                    sendWorkFlow(1);
                    return;
                }
                if (bt02.getText().toString().equals("流程撤回")) {
                    sendWorkFlow(3);
                    return;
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
     * Filled by the post picker or by setEnable and read by the submit handler; ptype starts at
     * "1", the same value the yes radio produces.
     */
    String postId = "";
    String postName = "";
    String ptype = "1";

    /**
     * Fills three index-aligned lists from the process info, holding the task user name, task user
     * id and task id. They are created only when the returned list is non-empty, so with an empty
     * list they stay null.
     */
    private void getProcessInfo() {
        showProgressDialog(this);
        ArrayMap data = new ArrayMap<>();
        data.put("processInstanceId", processInstanceId);

        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", data, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        // "list" is read as a string and parsed again into an array; a missing or
                        // non-array value throws and leaves the lists unchanged.
                        JSONArray array = new JSONArray(object.getString("list"));
                        if (array.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                huituilist.add(data.getString("taskUserName"));
                                huituilistUserValue.add(data.getString("taskUserId"));
                                huituilistValue.add(data.getString("taskId"));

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
     * Rebuilds the opinion panel from the server: a title row followed by one row per handling
     * record.
     */
    private void getOpinion() {
        showProgressDialog(this);
        ArrayMap data = new ArrayMap<>();
        data.put("processInstanceId", processInstanceId);

        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", data, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        JSONArray array = new JSONArray(object.getString("list"));
                        // Cleared before the length check, so repeated calls do not duplicate
                        // rows; an empty list leaves the panel empty and its visibility unchanged.
                        opinionLL.removeAllViews();
                        if (array.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater mInflater = LayoutInflater.from(SpecialActivity.this);
                            View topView = mInflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(topView);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                View itemView = mInflater.inflate(R.layout.item_opinion, null);
                                TextView name = itemView.findViewById(R.id.name);
                                TextView time = itemView.findViewById(R.id.time);
                                TextView demo = itemView.findViewById(R.id.demo);

                                // For example, handlePeople "A" and examinationName "B" appear as
                                // "A (B)".
                                name.setText(data.getString("handlePeople") + " (" + data.getString("examinationName") + ")");
                                time.setText(data.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + data.getString("opinion"));

                                opinionLL.addView(itemView);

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
     * Parallel lists filled by getProcessInfo; entries at the same index describe the same earlier
     * task.
     */
    ArrayList huituilist;
    ArrayList huituilistUserValue;
    ArrayList huituilistValue;

    /**
     * Types 0, 2 and 3 go straight to the confirmation; type 1 first asks which earlier task to
     * reject to, then confirms.
     */
    private void sendWorkFlow(int type) {
        if (type != 3) {
            // An empty opinion is replaced with the default approval text before any request is
            // built, so that text is what gets sent; revoke sends no opinion, so it is left alone.
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }

        if (type == 1) {
            // When process info has not loaded, or it returned no tasks, the reject tap shows
            // nothing.
            if (huituilist != null) {
                String[] titles = (String[]) huituilist.toArray(new String[huituilist.size()]);
                String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                String[] userids = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int i = 0; i < titles.length; i++) {
                    // Each item keeps its own copy of the index. Picking the third entry stores
                    // values[2] and userids[2] as the reject targets.
                    int finalI = i;
                    dialog.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId = values[finalI];
                                    rejectUserId = userids[finalI];
                                    setAlert(type);
                                }
                            });
                }
                dialog.show();
            }
        } else {
            setAlert(type);
        }
    }

    /**
     * Only the confirm button calls sendPost; cancel just closes the dialog.
     */
    private void setAlert(int type) {
        new com.renbevel.erp.util.AlertDialog(this, 0, "")
                .builder()
                .setTitle("提示")
                .setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPost(type);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Builds the request body for the chosen action from allJSON and the signed-in user: 0 hangs
     * the task up, 1 rejects, 2 completes and 3 revokes.
     */
    private void sendPost(int type) {
//        0 挂起 1 流程回退 2任务完成 3流程撤回
        showProgressDialog(this);
        ArrayMap data = new ArrayMap<>();

        String URL = "";

        try {
            JSONObject object = new JSONObject(allJSON);
            // Hang-up sends the task identifiers, the opinion, the handler and the record id.
            if (type == 0) {
                URL = "/api/process/service/hangUp";

                data.put("processInstanceId", processInstanceId);
                data.put("templateId", object.getString("templateId"));
                data.put("opinion", opinion.getText().toString());
                data.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                data.put("handlePeople", DefaultFragment.objUser.getString("label"));
                data.put("yesOrNo", "1");
                data.put("taskName", object.getString("taskName"));
                data.put("taskId", object.getString("taskId"));
                data.put("id", id);

            } else if (type == 1) {
                URL = "/api/process/service/RevokeRejectJump";

                data.put("piId", object.getString("processInstanceId"));  //流程实例Id
                data.put("userId", DefaultFragment.objUser.getString("id"));  //操作人Id（启动人Id为当前任务处理人Id）
                data.put("taskId", object.getString("taskId"));  //当前任务Id

                data.put("type", "reject"); //操作类型 （回退：reject， 撤回：revoke）
                data.put("rejectUserId", rejectUserId); //回退人员标识
                data.put("rejectTaskId", rejectTaskId); //回退节点标识


                data.put("opinion", opinion.getText().toString());
                data.put("processInstanceId", object.getString("processInstanceId"));
                data.put("processDefinitionId", object.getString("processDefinitionId"));
                data.put("cause", object.getString("cause"));
                data.put("title", object.getString("processName"));

                data.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                data.put("handlePeople", DefaultFragment.objUser.getString("label"));
                data.put("yesOrNo", "1");
                data.put("createTime", object.getString("createTime"));
                data.put("startUser", object.getString("startUserId"));
                data.put("startUserName", object.getString("startUserName"));
                data.put("taskName", object.getString("taskName"));
                data.put("taskId", object.getString("taskId"));

            } else if (type == 2) {
                URL = "/api/process/service/complete";

                data.put("templateId", object.getString("templateId"));

                data.put("opinion", opinion.getText().toString());
                data.put("processInstanceId", object.getString("processInstanceId"));
                data.put("processDefinitionId", object.getString("processDefinitionId"));
                data.put("cause", object.getString("cause"));
                data.put("title", object.getString("processName"));

                data.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                data.put("handlePeople", DefaultFragment.objUser.getString("label"));
                data.put("yesOrNo", "1");
                data.put("createTime", object.getString("createTime"));
                data.put("startUser", object.getString("startUserId"));
                data.put("startUserName", object.getString("startUserName"));
                data.put("taskName", object.getString("taskName"));
                data.put("taskId", object.getString("taskId"));
                data.put("id", id);

                data.put("dept", DefaultFragment.objUser.getString("plabel"));
                data.put("postName", DefaultFragment.objUser.getString("blabel"));
                data.put("user", DefaultFragment.objUser.getString("label"));
            }else if (type==3){
                URL = "/api/process/service/RevokeRejectJump";

                data.put("piId", object.getString("processInstanceId"));  //流程实例Id
                data.put("userId", DefaultFragment.objUser.getString("id"));  //操作人Id（启动人Id为当前任务处理人Id）
                data.put("taskId", object.getString("taskId"));  //当前任务Id

                data.put("type", "revoke"); //操作类型 （回退：reject， 撤回：revoke）

            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }

        // A "200" code closes the screen and clears the MainActivity marker; any other code shows
        // the server message. An unparseable reply only logs, and the dialog has already been
        // hidden.
        Okhttp3.postJSON(this, URL, data, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        MainActivity.sqType = "";
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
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
     * Every key in jsonFormData is looked up as a view id of the same name in package
     * com.renbevel.erp, and its value is written into that EditText. A key with no matching EditText
     * throws inside the inner try and is skipped. editable true leaves fields editable (resubmit).
     * editable false locks them and gives them the text_color background.
     */
    private void setEnable(boolean editable) {
        // Each key is handled in its own try, so one bad entry does not stop the rest of the form
        // from filling.
        try {
            JSONObject object = new JSONObject(jsonFormData);
            Iterator<String> it = object.keys();
            while (it.hasNext()) {// 遍历JSONObject
                try {
                    String key = it.next().toString();
                    String value = object.getString(key);

                    try {
                        EditText et = findViewById(this.getResources().getIdentifier(key, "id",
                                "com.renbevel.erp"));
                        et.setText(value);
                        et.setFocusable(editable);
                        if (!editable) {
                            et.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Read again on every key; if postId or postName is absent, the JSONException
                    // skips straight to the next key, after that key's field was already filled.
                    postId = object.getString("postId");
                    postName = object.getString("postName");
                    post_gw.setText(postName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A missing type key jumps to the outer catch, so no radio is checked and the radios
            // are not disabled.
            ptype = object.getString("type");
            if (ptype.equals("1")) {
                xingzhi_yes.setChecked(true);
            } else if (ptype.equals("2")) {
                xingzhi_no.setChecked(true);
            }
            // Disabling each radio separately is what actually blocks taps, since the group
            // listener only reacts after a change.
            if (!editable) {
                xingzhi_yes.setEnabled(false);
                xingzhi_no.setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the options of the "specialCause" dictionary into quitList. When leibie is still its
     * initial empty string, meaning no bundle replaced it, the first option is also written into
     * cause as the default.
     */
    public void getInfo() {
        ArrayMap data = new ArrayMap<>();
        data.put("groupChars", "specialCause");

        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", data, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String retDetail = info.getRetDetail();
                try {
                    JSONObject all = new JSONObject(retDetail);
                    if (all.getString("code").equals("200")) {
                        // The reply nests a JSON string under "data" whose specialCause key holds
                        // items with itemText.
                        JSONObject data = new JSONObject(all.getString("data"));
                        JSONArray quitArray = new JSONArray(data.getString("specialCause"));
                        // Replaced on each successful reply; a failed request leaves the earlier
                        // list, or null, in place.
                        quitList = new ArrayList();
                        for (int i = 0; i < quitArray.length(); i++) {
                            JSONObject item = quitArray.getJSONObject(i);
                            quitList.add(item.getString("itemText"));
                            if (leibie == "") {
                                if (i == 0) {
                                    cause.setText(item.getString("itemText"));
                                }

                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), all.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Offers to open this app's system details screen, where permissions can be changed.
     */
    public void showDialog() {
        new com.renbevel.erp.util.AlertDialog(this, 0, "")
                .builder()
                .setTitle("提示")
                .setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:" URI for this app's package name, which the details
                        // settings action uses to pick the app.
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1) {
                try {
                    // Selected posts are joined with commas. Picking ids "12" and "15" with labels
                    // A and B gives "12,15" and "A,B", replacing an earlier pick.
                    json = data.getParcelableArrayListExtra("json");
                    if (json != null) {
                        String separator = "";
                        // Both values are reset before joining, so an empty selection leaves them
                        // empty and the submit check then asks for a post again.
                        postId = postName = "";
                        for (int i = 0; i < json.size(); i++) {
                            postId += separator + json.get(i).postId;
                            postName += separator + json.get(i).label;
                            separator = ",";
                        }
                        post_gw.setText(postName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MainActivity.sqType = "";
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have stored its own view in the static field, so it is
        // cleared only when the stored view was built with this activity as its context.
        if (post_gw != null && post_gw.getContext() == this) {
            post_gw = null;
        }
        super.onDestroy();
    }
}
