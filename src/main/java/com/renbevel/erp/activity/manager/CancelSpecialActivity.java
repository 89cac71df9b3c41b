/*
 * Shows a request form for cancelling special attendance and either submits it as a new workflow
 * process or displays an existing one for resubmission, viewing or review. onCreate wires the
 * views, then reads the "Message" bundle: with no bundle the form is blank and editable; with one,
 * leibie picks a mode, setEnable fills the form from jsonFormData, and getOpinion loads the
 * approval chain. getInfo always loads the cause choices, and getProcessInfo loads reject targets
 * for the reviewer mode. Review buttons go through sendWorkFlow, then setAlert, then sendPost,
 * which builds each workflow request from allJSON and the logged-in user. Successful submits and
 * actions clear MainActivity.sqType and close the screen.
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

public class CancelSpecialActivity extends BaseActivity {
    ImageView back;
    TextView title;
    Button login_btn;

    ImageView addimg;
    LinearLayout outLL;
    LinearLayout outPost;
    TextView getProces;

    private EditText remark;
    /**
     * Static, so it always refers to the view of the most recently created instance; onCreate
     * reassigns it and onActivityResult and setEnable write the chosen post names into it.
     */
    public static EditText post_gw;
    private EditText cause;//原因
    private EditText opinion;

    String imgUrl = "";

    String handover = "0";
    long count = 0;
    ArrayList bitmapList = new ArrayList();
    ArrayList imgList = new ArrayList();
    RadioGroup xingzhi_rg;
    RadioButton xingzhi_yes;
    RadioButton xingzhi_no;

    LinearLayout opinionLL;
    LinearLayout opinionL;
    LinearLayout shenheLL;
    Button bt01;
    Button bt02;
    Button bt03;

    /**
     * Identifies the existing process; it comes from the bundle and stays empty for a new
     * application, which is what the diagram URL, getOpinion and getProcessInfo send.
     */
    String processInstanceId = "";
    /**
     * Saved form values keyed by view id names; setEnable copies them into the matching views.
     */
    String jsonFormData = "";
    /**
     * Process record as JSON text; resubmission and sendPost read templateId, taskId, taskName and
     * the other request fields from it.
     */
    String allJSON = "";
    String id = "";
    String templateId = "";
    String taskId = "";
    /**
     * Mode code from the bundle: "1" review, "2" already approved, "3" view only, "4" resubmit; it
     * stays the initial "" when no bundle is passed, which getInfo relies on.
     */
    String leibie = "";

    /**
     * True while the form may be edited; it gates the post picker, the nature radio group and the
     * cause chooser.
     */
    boolean controlSwich = true;

    /**
     * Target task and user for a reject, stored from the action sheet choice in sendWorkFlow just
     * before the type-1 request is built.
     */
    String rejectTaskId = "";
    String rejectUserId = "";

    /**
     * Posts returned by the picker activity; onActivityResult joins them into postId and postName.
     */
    ArrayList<SelectDepBean> json;
    /**
     * Nature of the request sent as "type": "1" when xingzhi_yes is checked, "2" for the other
     * button.
     */
    String ptype = "1";
    /**
     * Comma-joined ids of the chosen posts; submission is refused while this is empty.
     */
    String postId = "";
    String postName = "";
    /**
     * Parallel lists filled by getProcessInfo: index i of each holds the name, task id and user id
     * of one reject target. They stay null until a non-empty list arrives, and the reject button
     * does nothing until then.
     */
    ArrayList huituilist;
    ArrayList huituilistValue;
    ArrayList huituilistUserValue;

    /**
     * Cause choices from getInfo; null until that request succeeds, so the cause chooser stays
     * inert until then.
     */
    ArrayList quitList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        StatusBarUtil.setImmersiveStatusBar(this, true);//设置状态栏黑色字体
        // Marks this form as open for the rest of the app; every exit path here (back arrow, back
        // key, successful submit or action) resets it to "".
        MainActivity.sqType = "quxiaoteshushenqing";
        title = findViewById(R.id.title);//标题
        title.setText("取消特殊考勤申请单");
        back = findViewById(R.id.back);//返回
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.sqType = "";
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        post_gw = findViewById(R.id.post_gw);
        // Opens the multiple post picker with request code 1, which onActivityResult handles;
        // peopleOrPost is set before launch and nothing opens while the form is locked.
        post_gw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    MainActivity.peopleOrPost = "1";
                    Intent intent = new Intent(CancelSpecialActivity.this, SelectPeopleOragnMultiplePost2.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });

        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Diagram URL of the process; getProces is made visible only in the bundle branch,
                // when processInstanceId has been filled.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(CancelSpecialActivity.this, url);
            }
        });

        xingzhi_rg = findViewById(R.id.xingzhi_rg);
        xingzhi_yes = findViewById(R.id.xingzhi_yes);
        xingzhi_no = findViewById(R.id.xingzhi_no);
        xingzhi_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // While locked, ptype is left unchanged and the group is disabled; for read-only
                // modes setEnable also disables both buttons.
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
                // Tapping does nothing until getInfo has filled quitList; picking an item replaces
                // the cause text and closes the list.
                if (controlSwich && quitList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CancelSpecialActivity.this);
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            cause.setText(titles[i]);
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        //提交
        login_btn = findViewById(R.id.login_btn);//加载按钮
        login_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order, so a missing post is reported before a missing remark;
                // cause is not checked and may be sent empty.
                if (postId.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择岗位", Toast.LENGTH_SHORT).show();
                } else if (remark.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog(CancelSpecialActivity.this);

                    // Form values are serialised into one JSON string that travels as the "datas"
                    // field of the outer request.
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    map.put("remark", remark.getText().toString());
                    map.put("cause", cause.getText().toString());
                    map.put("type", ptype);
                    map.put("postId", postId);
                    map.put("postName", postName);
                    String datas = new JSONObject(map).toString();

                    ArrayMap<String, Object> arrayMap = new ArrayMap<>();
                    // Nothing is sent without a logged-in user object; the progress dialog is
                    // hidden and the form stays open.
                    if (DefaultFragment.objUser != null) {
                        try {
                            arrayMap.put("startUserId", DefaultFragment.objUser.getString("id"));
                            arrayMap.put("startUserName", DefaultFragment.objUser.getString("label"));
                            arrayMap.put("branchId", DefaultFragment.objUser.getString("branchId"));
                            arrayMap.put("cause", "");//流程说明
                            arrayMap.put("tableType", "TABLE_QXTSKQD");
                            arrayMap.put("datas", datas);
                            arrayMap.put("clientType", "android");
                            String url = "/api/process/service/start";
                            // Resubmission sends the same payload plus the existing
                            // processInstanceId, taskId and templateId to a different endpoint
                            // instead of starting a new process.
                            if (leibie.equals("4")) {
                                arrayMap.put("processInstanceId", processInstanceId);
                                arrayMap.put("taskId", taskId);
                                arrayMap.put("templateId", templateId);
                                url = "/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(CancelSpecialActivity.this, url, arrayMap, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String returnDetail = info.getRetDetail();
                                    try {
                                        JSONObject data = new JSONObject(returnDetail);

                                        // Success is the string code "200": the form closes; any
                                        // other code shows the server message and keeps the form
                                        // open for changes.
                                        if (data.getString("code").equals("200")) {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                                            MainActivity.sqType = "";
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        } else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not valid JSON only hides the dialog;
                                        // the user stays on the form with no message.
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

        // A "Message" bundle means an existing process is being opened; without it the form is a
        // new, editable application.
        Bundle bundle = getIntent().getBundleExtra("Message");
        if (bundle != null) {
            //获取页面值

            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);

            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            // Existing processes start locked, with review buttons instead of submit; only leibie
            // "4" reverses this below.
            controlSwich = false;

            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);//提交与审核按钮切换
            if (leibie.equals("4")) {
                // Resubmission: fills the form but keeps it editable, and stores templateId and
                // taskId from allJSON for the submit request.
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(allJSON);
                    templateId = jsonObject.getString("templateId");
                    taskId = jsonObject.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (leibie.equals("2")) {
                //单已审批
                setEnable(false);
                try {
                    JSONObject process = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if (process.getString("actType").equals("1")) {
                        if (process.getString("isSuspended").equals("1") || process.getString("isRevoke").equals("2")) {//是否已经挂起 是否撤销
                        } else {
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");

                        }
                        if (process.getString("flowState").equals("2")) {//是否为结束节点
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hides the opinion input and the other two buttons, since withdrawing needs no
                // opinion.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("3")) {
                // View-only mode: every action is hidden and the form is filled read-only.
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {
                // Review mode keeps the layout's buttons; getProcessInfo loads the tasks a reject
                // can return to.
                setEnable(false);
                getProcessInfo();//获取流程信息，用于驳回任务列表的获取
            }
            // The approval chain is loaded in every bundle mode, including resubmission.
            getOpinion();

        }
        // Cause choices are loaded in every mode, so the list is available once the form becomes
        // editable.
        getInfo();//属性
        // bt01 hangs the process up (type 0).
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bt02 acts on its label: "流程回退" rejects (type 1), "流程撤回" withdraws (type 3), and
                // any other label does nothing. Only the already-approved branch sets the withdraw
                // label here.
                if (bt02.getText().toString().equals("流程回退")) {
                    sendWorkFlow(1);
                } else if (bt02.getText().toString().equals("流程撤回")) {
                    sendWorkFlow(3);
                }
            }
        });
        // bt03 completes the current task (type 2).
        bt03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWorkFlow(2);
            }
        });


    }

    /**
     * 获取流程信息
     */
    private void getProcessInfo() {
        // Loads the list of tasks the process can be rejected back to and fills the three parallel
        // reject lists used by sendWorkFlow.
        showProgressDialog(this);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("processInstanceId", processInstanceId);

        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", arrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String returnDetail = info.getRetDetail();
                try {
                    JSONObject data = new JSONObject(returnDetail);

                    if (data.getString("code").equals("200")) {
                        // Reading "list" with getString and parsing it again accepts the list
                        // either as a JSON array or as JSON text.
                        JSONArray dataList = new JSONArray(data.getString("list"));
                        if (dataList.length() > 0) {
                            // The lists are rebuilt only for a non-empty reply; an empty one
                            // leaves them as they were, null on first load.
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i = 0; i < dataList.length(); i++) {
                                JSONObject jsonObject = dataList.getJSONObject(i);
                                huituilist.add(jsonObject.getString("taskUserName"));
                                huituilistUserValue.add(jsonObject.getString("taskUserId"));
                                huituilistValue.add(jsonObject.getString("taskId"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * 获取审批链
     */
    private void getOpinion() {
        // Rebuilds the approval chain in opinionLL: one header row, then one row per handling
        // record.
        showProgressDialog(this);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("processInstanceId", processInstanceId);

        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", arrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String returnDetail = info.getRetDetail();
                try {
                    JSONObject data = new JSONObject(returnDetail);

                    if (data.getString("code").equals("200")) {
                        JSONArray dataList = new JSONArray(data.getString("list"));
                        // Clears old rows first so that a repeated call does not duplicate them;
                        // with an empty list the container is left empty and its visibility is not
                        // changed.
                        opinionLL.removeAllViews();
                        if (dataList.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(CancelSpecialActivity.this);
                            View titleView = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(titleView);

                            for (int i = 0; i < dataList.length(); i++) {
                                JSONObject jsonObject = dataList.getJSONObject(i);

                                View convertView = inflater.inflate(R.layout.item_opinion, null);
                                TextView name = convertView.findViewById(R.id.name);
                                TextView time = convertView.findViewById(R.id.time);
                                TextView demo = convertView.findViewById(R.id.demo);

                                // Shows the handler with the step in brackets, e.g. handlePeople
                                // "A" and examinationName "B" give "A (B)".
                                name.setText(jsonObject.getString("handlePeople") + " (" + jsonObject.getString("examinationName") + ")");
                                time.setText(jsonObject.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + jsonObject.getString("opinion"));
                                opinionLL.addView(convertView);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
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
     *
     * @param type 0挂起1驳回2完成3撤回
     */
    private void sendWorkFlow(final int type) {
        // Every action except withdraw needs an opinion; an empty field is filled with "通过", and
        // sendPost then reads it from the field.
        if (type != 3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }
        // Reject needs a target first; if getProcessInfo gave none, huituilist is null and nothing
        // happens.
        if (type == 1) {
            if (huituilist != null) {
                // The arrays keep the parallel order of the lists, so sheet item i stores task
                // values[i] and user userIds[i] before asking for confirmation.
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                String[] items = (String[]) huituilist.toArray(new String[huituilist.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(CancelSpecialActivity.this);
                // The sheet cannot be dismissed by tapping outside; the user must pick a target.
                dialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
                for (int i = 0; i < items.length; i++) {
                    final int finalI = i;
                    dialog.addSheetItem(items[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            rejectTaskId = values[finalI];
                            rejectUserId = userIds[finalI];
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
     * Confirmation step: only "确认" sends the request; "取消" just closes the dialog.
     */
    private void setAlert(final int type) {
        new com.renbevel.erp.util.AlertDialog(CancelSpecialActivity.this, 0, "").builder().
                setTitle("提示").
                setMsg("确定操作吗？").
                setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendPost(type);
                    }
                }).
                setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).
                show();
    }

    /**
     * 操作请求
     *
     * @param type 0挂起1驳回2完成3撤回
     */
    private void sendPost(int type) {
        // Builds the request for the chosen action from allJSON and the logged-in user, then posts
        // it. Any missing key throws JSONException, which hides the dialog and sends nothing.
        showProgressDialog(this);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();

        // Stays empty only for a type outside 0–3; every call in this class passes 0 to 3.
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(allJSON);
            // Hang-up: posts the current task with the opinion and the form record id.
            if (type == 0) {
                arrayMap.put("processInstanceId", processInstanceId);
                arrayMap.put("templateId", jsonObject.getString("templateId"));
                arrayMap.put("opinion", opinion.getText().toString());
                arrayMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                arrayMap.put("yesOrNo", "1");
                arrayMap.put("taskName", jsonObject.getString("taskName"));
                arrayMap.put("taskId", jsonObject.getString("taskId"));
                arrayMap.put("id", id);

                url = "/api/process/service/hangUp";
            } else if (type == 1) {
                arrayMap.put("piId", jsonObject.getString("processInstanceId"));
                arrayMap.put("userId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("taskId", jsonObject.getString("taskId"));
                arrayMap.put("type", "reject");
                arrayMap.put("rejectUserId", rejectUserId);
                arrayMap.put("rejectTaskId", rejectTaskId);
                arrayMap.put("opinion", opinion.getText().toString());
                arrayMap.put("processInstanceId", jsonObject.getString("processInstanceId"));
                arrayMap.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                arrayMap.put("cause", jsonObject.getString("cause"));
                arrayMap.put("title", jsonObject.getString("processName"));
                arrayMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                arrayMap.put("yesOrNo", "1");
                arrayMap.put("createTime", jsonObject.getString("createTime"));
                arrayMap.put("startUser", jsonObject.getString("startUserId"));
                arrayMap.put("startUserName", jsonObject.getString("startUserName"));
                arrayMap.put("taskName", jsonObject.getString("taskName"));
                arrayMap.put("taskId", jsonObject.getString("taskId"));

                url = "/api/process/service/RevokeRejectJump";
            } else if (type == 2) {
                arrayMap.put("templateId", jsonObject.getString("templateId"));
                arrayMap.put("opinion", opinion.getText().toString());
                arrayMap.put("processInstanceId", jsonObject.getString("processInstanceId"));
                arrayMap.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                arrayMap.put("cause", jsonObject.getString("cause"));
                arrayMap.put("title", jsonObject.getString("processName"));
                arrayMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                arrayMap.put("yesOrNo", "1");
                arrayMap.put("createTime", jsonObject.getString("createTime"));
                arrayMap.put("startUser", jsonObject.getString("startUserId"));
                arrayMap.put("startUserName", jsonObject.getString("startUserName"));
                arrayMap.put("taskName", jsonObject.getString("taskName"));
                arrayMap.put("taskId", jsonObject.getString("taskId"));
                arrayMap.put("id", id);

                arrayMap.put("dept", DefaultFragment.objUser.getString("plabel"));
                arrayMap.put("postName", DefaultFragment.objUser.getString("blabel"));
                arrayMap.put("user", DefaultFragment.objUser.getString("label"));

                url = "/api/process/service/complete";
            } else if (type == 3) {
                arrayMap.put("piId", jsonObject.getString("processInstanceId"));
                arrayMap.put("userId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("taskId", jsonObject.getString("taskId"));
                arrayMap.put("type", "revoke");

                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }

        Okhttp3.postJSON(this, url, arrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String returnDetail = info.getRetDetail();
                try {
                    JSONObject data = new JSONObject(returnDetail);
                    // Same result rule as submitting: code "200" closes the screen, and any other
                    // code shows the message and stays.
                    if (data.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                        MainActivity.sqType = "";
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else {
                        Toast.makeText(getApplicationContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Copies saved values into the form: each key of jsonFormData is looked up as a view id name
     * in the app package. A key with no matching view, or whose view is not an EditText, fails
     * inside the inner try and is skipped, so one bad key does not stop the others.
     */
    private void setEnable(final boolean editable) {
        try {
            JSONObject jsonObject = new JSONObject(jsonFormData);
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = null;
                try {
                    key = (String) iterator.next();
                    final String v = jsonObject.getString(key);
                    try {
                        int resId = getResources().getIdentifier(key, "id", "com.renbevel.erp");
                        EditText editText = findViewById(resId);
                        editText.setText(v);//value
                        // Read-only views lose focus and get the plain background; editable views
                        // keep their normal background.
                        editText.setFocusable(editable);//是否可编辑
                        if (!editable) {
                            editText.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Read again on each pass; if the keys are missing, the JSONException is
                    // caught for that key and the previous postId and postName stay.
                    postId = jsonObject.getString("postId");
                    postName = jsonObject.getString("postName");
                    post_gw.setText(postName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Restores the nature radio; a missing "type" key jumps to the outer catch and skips
            // radio setup, and any value other than "1" or "2" leaves both buttons unchecked.
            ptype = jsonObject.getString("type");
            if (ptype.equals("1")) {
                xingzhi_yes.setChecked(true);
            } else if (ptype.equals("2")) {
                xingzhi_no.setChecked(true);
            }
            // Both radio buttons are disabled directly, since the group listener only blocks
            // changes through controlSwich.
            if (!editable) {
                xingzhi_yes.setEnabled(false);
                xingzhi_no.setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取取消特殊考勤原因列表
    public void getInfo() {
        // Fetches the dictionary group "cancelspecialCause" and keeps the itemText of each entry
        // as a cause choice; unlike the other requests it shows no progress dialog.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("groupChars", "cancelspecialCause");

        Okhttp3.postJSON(CancelSpecialActivity.this, "/api/msg/findDdItmeByChars", arrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String returnDetail = info.getRetDetail();

                try {
                    JSONObject data = new JSONObject(returnDetail);

                    if (data.getString("code").equals("200")) {
                        JSONObject dataObj = new JSONObject(data.getString("data"));
                        JSONArray dList = new JSONArray(dataObj.getString("cancelspecialCause"));
                        quitList = new ArrayList();
                        for (int i = 0; i < dList.length(); i++) {
                            JSONObject resultkObj = dList.getJSONObject(i);
                            quitList.add(resultkObj.getString("itemText"));
                            // `==` compares references; the field's initial "" literal matches it,
                            // so a new application gets the first option as the cause.
                            if (leibie == "" && i == 0) {
                                cause.setText(resultkObj.getString("itemText"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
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

    public void showDialog() {
        // Asks for a permission and offers to open this app's details page in system settings;
        // cancelling does nothing.
        new com.renbevel.erp.util.AlertDialog(CancelSpecialActivity.this, 0, "").builder().
                setTitle("提示").
                setMsg("需要开启权限才能使用此功能").
                setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", CancelSpecialActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).
                setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).
                show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1) {
                try {
                    // A null list leaves the current choice; any error reading the extras is
                    // caught and logged.
                    json = data.getParcelableArrayListExtra("json");
                    if (json != null) {
                        String separator = "";
                        postId = postName = "";
                        for (int i = 0; i < json.size(); i++) {
                            // The selected posts replace the current postId and postName, joined
                            // with commas: picks with ids 5 and 9 give postId "5,9".
                            postId = postId + separator + json.get(i).postId;
                            postName = postName + separator + json.get(i).label;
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
        // Clears the open-form marker and leaves with the same slide animation as the back arrow.
        super.onBackPressed();
        MainActivity.sqType = "";
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
}
