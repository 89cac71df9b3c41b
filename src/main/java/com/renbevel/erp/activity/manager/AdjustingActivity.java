/*
 * Drives one screen for a post and pay adjustment request. It either starts a new request for the
 * user held in DefaultFragment.objUser or shows an existing one passed in a Message bundle, whose
 * leibie value selects resubmit, in-review, done or approver mode. The employee's current post and
 * the target post are looked up by post id through the same endpoint and written into two halves
 * of the form. Those ids live in static fields that outlive the screen and are reread in onResume.
 * A new or resubmitted form goes to a start or resubmit endpoint, while an approver acts through
 * sendWorkFlow, then setAlert to confirm, then sendPost. A reply with code "200" to a submission
 * or a workflow action closes the screen.
 */
package com.renbevel.erp.activity.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.TimeUtils;
import com.okhttplib.HttpInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjustingActivity extends BaseActivity {

    ImageView back;
    private EditText work_num;
    private EditText blabel;
    private EditText wages2;
    private EditText wages;
    private EditText specialAllowance;
    /**
     * Form fields: those ending in 2, 3 or 4, together with wages2 and afterposition, hold the
     * target post, and the others hold the current post and the request itself; remark, cause,
     * specialAllowance and effectiveDate go into the submitted datas.
     */
    private EditText dep, oldposition, positiontype, servicetype, level1, level2, dep2, positiontype2, servicetype2, level3, level4, remark, cause, effectiveDate;

    /**
     * Shared ids that outlive this screen: user_id and post_id name the employee and current post,
     * and newPostId names the target post. onResume reloads the post details whenever post_id or
     * newPostId is non-empty, and branchId is only cleared here.
     */
    public static String user_id = "", post_id = "", branchId = "", newPostId = "";

    /**
     * These fields are static, so they refer to the views of the most recently created instance of
     * this screen while it is alive, and are null after it is destroyed.
     */
    public static EditText name;
    public static EditText afterposition;
    Button login_btn;
    TextView getProces;
    /**
     * Set only from the bundle: jsonFormData holds the submitted form values, allJSON holds the
     * task record that sendPost reads its workflow ids from, and id is the document id sent with
     * hang-up and approval.
     */
    String processInstanceId = "", jsonFormData = "", allJSON = "", id = "";
    LinearLayout opinionL, opinionLL, shenheLL;
    private EditText opinion;
    Button bt01, bt02, bt03;
    /**
     * Read from allJSON only in resubmit mode (leibie "4") and sent with the resubmission.
     */
    String templateId = "", taskId = "";
    /**
     * Parallel lists filled by getProcessInfo, one entry per send-back target at the same index:
     * display name, task id and user id. They stay null when there are no targets.
     */
    ArrayList huituilist, huituilistValue,huituilistUserValue;
    /**
     * Cause choices from the postPay dictionary; null until getInfo succeeds, and the cause picker
     * stays inert until then.
     */
    ArrayList quitList;
    /**
     * Empty for a new request; otherwise "1" approver, "2" in review, "3" done or "4" resubmit, as
     * taken from the bundle.
     */
    String leibie = "";
    /**
     * Gates every picker on the form (user, target post, cause, date); false in the bundled modes
     * except resubmit.
     */
    boolean controlSwich = true;
    /**
     * Set by the send-back sheet in sendWorkFlow and read only by sendPost type 1.
     */
    String rejectTaskId="",rejectUserId="";

    /**
     * Binds views and wires listeners, then branches on the Message bundle. Without one, the form
     * starts on objUser's own post; with one, fields are filled from jsonFormData and then locked
     * or opened according to leibie. getInfo runs in both cases, and the approval buttons are
     * wired last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjusting);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        // Records this screen in static fields of MainActivity; nothing here resets them when the
        // screen closes.
        MainActivity.pageName = "AdjustingActivity";
        MainActivity.sqType = "tiaogangtiaoxin";
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static ids before closing, so the next opening of this screen does
                // not reload this form's posts in onResume.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the diagram URL from server_url and processInstanceId; this button is
                // made visible only when a bundle supplies the process id.
                String imgUrl = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(AdjustingActivity.this, imgUrl);
            }
        });
        specialAllowance = findViewById(R.id.specialAllowance);
        dep = findViewById(R.id.dep);
        name = findViewById(R.id.name);
        oldposition = findViewById(R.id.oldposition);
        positiontype = findViewById(R.id.positiontype);
        servicetype = findViewById(R.id.servicetype);
        level1 = findViewById(R.id.level1);
        level2 = findViewById(R.id.level2);
        wages = findViewById(R.id.wages);
        afterposition = findViewById(R.id.afterposition);
        dep2 = findViewById(R.id.dep2);
        positiontype2 = findViewById(R.id.positiontype2);
        servicetype2 = findViewById(R.id.servicetype2);
        work_num = findViewById(R.id.work_num);
        blabel = findViewById(R.id.blabel);
        level3 = findViewById(R.id.level3);
        level4 = findViewById(R.id.level4);
        wages2 = findViewById(R.id.wages2);
        remark = findViewById(R.id.remark);
        cause = findViewById(R.id.cause);
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the form is locked, or before getInfo has filled quitList.
                if (controlSwich && quitList != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AdjustingActivity.this);
                    // The same array supplies the dialog items and, by the clicked index, the text
                    // written into cause.
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //把选中的原因写到cause上面
                            cause.setText(titles[which]);
                            dialog.dismiss();
                        }
                    });
                    //显示对话框
                    builder.show();
                }

            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    // Both the name field and the target-post field open the same selection
                    // screen, marking MainActivity.peopleOrPost "0" here and "1" for the target
                    // post; when this screen returns, onResume reloads the posts from the static
                    // ids.
                    MainActivity.peopleOrPost = "0";
                    Intent in = new Intent(AdjustingActivity.this, SelectPeopleOragn.class);
                    startActivity(in);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }

            }
        });
        afterposition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    MainActivity.peopleOrPost = "1";
                    Intent in = new Intent(AdjustingActivity.this, SelectPeopleOragn.class);
                    startActivity(in);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }

            }
        });
        effectiveDate = findViewById(R.id.effectiveDate);
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 0);
        // The effective date defaults to the day the screen was created, formatted yyyy-MM-dd.
        effectiveDate.setText(sf.format(c.getTime()));
        effectiveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(AdjustingActivity.this);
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
                            // Accepts the pick only when TimeUtils.isDate2Bigger(today, picked)
                            // returns true; otherwise the field keeps its value and a toast asks
                            // for today or later. Today comes from c, captured at creation, so the
                            // bound does not move while the screen stays open.
                            if (TimeUtils.isDate2Bigger(sf.format(c.getTime()), DateFormat.format("yyyy-MM-dd", date).toString())) {
                                effectiveDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                            } else {
                                Toast.makeText(getApplicationContext(), "只能选择今日或今日以后日期", Toast.LENGTH_SHORT).show();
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
                // Checks run in order and stop at the first failure: a chosen user, an effective
                // date, then remark. Cause and specialAllowance may be empty.
                if (user_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择用户", Toast.LENGTH_SHORT).show();
                } else if (effectiveDate.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择生效日期", Toast.LENGTH_SHORT).show();
                } else if (remark.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入调岗原因", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog(AdjustingActivity.this);
                    // All form values go into one JSON object as strings, which is then sent as
                    // text in the datas field of the outer request rather than as a nested object.
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("userId", user_id);
                    params.put("postId", post_id);
                    params.put("newPostId", newPostId);
                    params.put("effectiveDate", effectiveDate.getText().toString());
                    params.put("remark", remark.getText().toString());
                    params.put("cause", cause.getText().toString());
                    params.put("specialAllowance", specialAllowance.getText().toString());
                    JSONObject jsonStr = new JSONObject(params);

                    ArrayMap<String, Object> params2 = new ArrayMap<>();
                    try {
                        // Without objUser nothing is sent, and the progress dialog is closed with
                        // no message.
                        if (DefaultFragment.objUser != null) {
                            params2.put("startUserId", DefaultFragment.objUser.getString("id"));
                            params2.put("startUserName", DefaultFragment.objUser.getString("label"));
                            params2.put("branchId", DefaultFragment.objUser.getString("branchId"));
                            // The outer cause is always empty; the chosen cause travels only
                            // inside datas.
                            params2.put("cause", "");
                            params2.put("tableType", "TABLE_TGTXD");
                            params2.put("datas", jsonStr.toString());
                            params2.put("clientType", "android");
                            // New requests go to start. A resubmission (leibie "4") adds the
                            // existing process, task and template ids and goes to
                            // stayhairMatterCompl instead.
                            String url="/api/process/service/start";
                            //退回重申
                            if (leibie.equals("4")) {
                                params2.put("processInstanceId", processInstanceId);
                                params2.put("taskId", taskId);
                                params2.put("templateId", templateId);
                                url="/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(AdjustingActivity.this, url, params2, new com.okhttplib.callback.Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String retDetail = info.getRetDetail();
                                    JSONObject result;
                                    try {
                                        result = new JSONObject(retDetail);
                                        String code = result.getString("code");
                                        // Only code "200" closes the screen; any other code shows
                                        // the server's msg and leaves the form open for another
                                        // try.
                                        if (code.equals("200")) {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        } else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        // A reply that is not JSON, or lacks code or msg, is
                                        // reported the same way as a network failure.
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
        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);
        // The bundle carries an existing request; its absence means a new request is being filled.
        Bundle bundle = getIntent().getBundleExtra("Message");
        if (bundle != null) {
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            //是否可以点击
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(jsonFormData);
                // user_id and post_id are set, and getPeople started, before newPostId is read, so
                // form data without newPostId still loads the current post while the exception
                // skips getDep.
                user_id = jsonObject.getString("userId");
                post_id = jsonObject.getString("postId");
                getPeople();
                newPostId = jsonObject.getString("newPostId");
                getDep();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //退回重申
            if (leibie.equals("4")) {
                // Resubmit mode fills the fields and keeps them focusable, reopens the pickers and
                // swaps the approval bar for the submit button. The task ids kept from allJSON go
                // out with the resubmission.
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
                //审核中
                setEnable(false);
                try {
                    JSONObject jsonObject = new JSONObject(allJSON);
                    // bt02 is hidden first and shown as withdraw only for a process (actType "1")
                    // that is not suspended and not marked isRevoke "2". The flowState check runs
                    // after and wins. Example: isSuspended "0", isRevoke "1", flowState "1" shows
                    // it; the same with flowState "2" hides it. A missing isSuspended or isRevoke
                    // key throws before it is shown.
                    bt02.setVisibility(View.GONE);
                    //流程
                    if (jsonObject.getString("actType").equals("1")) {
                        //是否是流程撤回 1.可撤回 2.不可撤回
                        if (! jsonObject.getString("isSuspended").equals("1") && ! jsonObject.getString("isRevoke").equals("2")) {
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        //流程状态 1.审批中，2审批完成
                        if (jsonObject.getString("flowState").equals("2")) {
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // In review the requester can at most withdraw, so the opinion box and the other
                // two buttons are hidden.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("3")) {
                //已办
                setEnable(false);
                // Done mode is read only, and the whole approval bar is hidden.
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {
                //读取可回退的节点
                setEnable(false);
                // Approver mode keeps the buttons as the layout has them and loads the send-back
                // targets that bt02 needs.
                getProcessInfo();
            }
            // Approval history is loaded in every bundled mode, whatever leibie is.
            getOpinion();
        } else {
            try {
                // For a new request the employee defaults to objUser's own id and post. The name
                // shows objUser's label until getPeople returns the post holder's name.
                user_id = DefaultFragment.objUser.getString("id");
                post_id = DefaultFragment.objUser.getString("postId");
                name.setText(DefaultFragment.objUser.getString("label"));
                getPeople();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The cause choices are loaded in every mode; only a new request takes the first one as
        // its default.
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
                // bt02's action follows its current text: the withdraw text set in review mode
                // sends type 3, the send-back text sends type 1, and any other text does nothing.
                if (bt02.getText().toString().equals("流程回退")) {
                    sendWorkFlow(1);
                } else if (bt02.getText().toString().equals("流程撤回")) {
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
     * Loads the nodes this task can be sent back to into the three parallel lists. An empty list,
     * an error code or a parse failure leaves huituilist null, and the send-back button then opens
     * nothing.
     */
    private void getProcessInfo() {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(AdjustingActivity.this, "/api/process/service/getProcessInfo", params, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                JSONObject result;
                try {
                    result = new JSONObject(retDetail);
                    String code = result.getString("code");
                    if (code.equals("200")) {
                        // The list value is read as text and parsed again into an array.
                        JSONArray jsonArray = new JSONArray(result.getString("list"));
                        if (jsonArray.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);

                                //可回退到的节点：名称、处理人、任务id
                                huituilist.add(item.getString("taskUserName"));
                                huituilistUserValue.add(item.getString("taskUserId"));
                                huituilistValue.add(item.getString("taskId"));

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
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Rebuilds the approval history under opinionLL: one header view, then one row per opinion
     * showing handler and node, time, and the opinion text.
     */
    private void getOpinion() {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(AdjustingActivity.this, "/api/process/service/findHandleOpinion", params, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                JSONObject result;
                try {
                    result = new JSONObject(retDetail);
                    String code = result.getString("code");
                    if (code.equals("200")) {
                        JSONArray jsonArray = new JSONArray(result.getString("list"));
                        // Clearing first keeps a repeated call from duplicating rows; an empty
                        // list leaves the container empty with its visibility unchanged.
                        opinionLL.removeAllViews();
                        if (jsonArray.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(AdjustingActivity.this);
                            View view = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                View opinionView = inflater.inflate(R.layout.item_opinion, null);
                                // This local name shadows the static name field, so the form's
                                // name is untouched.
                                TextView name = opinionView.findViewById(R.id.name);
                                TextView time = opinionView.findViewById(R.id.time);
                                TextView demo = opinionView.findViewById(R.id.demo);
                                name.setText(item.getString("handlePeople") + " (" + item.getString("examinationName") + ")");
                                time.setText(item.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + item.getString("opinion"));
                                opinionLL.addView(opinionView);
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
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Types map to endpoints in sendPost: 0 hangUp, 1 send back, 2 complete, 3 withdraw. Send back
     * first asks for a target; every type then goes through setAlert for confirmation.
     */
    private void sendWorkFlow(int i) {
        // Every type except withdraw turns an empty opinion into "通过". It is written into the
        // field itself, so sendPost reads it from there.
        if (i != 3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }
        if (i == 1) {
            // Without targets from getProcessInfo, send back shows nothing and sends nothing.
            if (huituilist != null) {
                final String[] huituilistItem = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] huituilistValueItem = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] huituilistUserItem = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(AdjustingActivity.this);
                dialog.builder().setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int j = 0; j < huituilistItem.length; j++) {
                    // Each sheet item keeps its own index into the three parallel arrays, so the
                    // stored task id and user id belong to the chosen name.
                    final int finalI = j;
                    dialog.addSheetItem(huituilistItem[j], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId =huituilistValueItem[finalI];
                                    rejectUserId=huituilistUserItem[finalI];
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
     * Only the confirm button calls sendPost; cancel runs an empty handler, so nothing is posted.
     */
    private void setAlert(final int i) {
        com.renbevel.erp.util.AlertDialog alert = new com.renbevel.erp.util.AlertDialog(AdjustingActivity.this, 0, "");
        alert.builder().setTitle("提示")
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
     * Withdraw (3) and send back (1) share the RevokeRejectJump endpoint and differ by type. A
     * JSONException while building the params sends nothing.
     */
    private void sendPost(int i) {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        String url="";
        try {
            // Workflow ids and names come from allJSON, the task record in the bundle, not from
            // the form; the acting approver is objUser.
            JSONObject jsonObject = new JSONObject(allJSON);
            // Hang-up sends the opinion with yesOrNo "1", the task and the document id.
            if(i==0){
                params.put("processInstanceId", processInstanceId);//流程实例id
                params.put("templateId", jsonObject.getString("templateId"));
                params.put("opinion", opinion.getText().toString());
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("taskName", jsonObject.getString("taskName"));
                params.put("taskId", jsonObject.getString("taskId"));
                params.put("id", id);
                url="/api/process/service/hangUp";
            }else if(i==1){
                // Send back carries the target chosen in sendWorkFlow through rejectTaskId and
                // rejectUserId, plus the task record's process, start user and task details.
                params.put("piId",jsonObject.getString("processInstanceId"));
                params.put("userId",DefaultFragment.objUser.getString("id"));
                params.put("taskId",jsonObject.getString("taskId"));
                params.put("type","reject");
                params.put("rejectUserId",rejectUserId);
                params.put("rejectTaskId",rejectTaskId);
                params.put("opinion",opinion.getText().toString());
                params.put("processInstanceId", jsonObject.getString("processInstanceId"));
                params.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                params.put("cause", jsonObject.getString("cause"));
                params.put("title", jsonObject.getString("processName"));
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("createTime", jsonObject.getString("createTime"));
                params.put("startUser", jsonObject.getString("startUserId"));
                params.put("startUserName", jsonObject.getString("startUserName"));
                params.put("taskName", jsonObject.getString("taskName"));
                params.put("taskId",jsonObject.getString("taskId"));
                url="/api/process/service/RevokeRejectJump";
            }else if(i==2){
                //审批通过
                params.put("templateId", jsonObject.getString("templateId"));
                params.put("opinion", opinion.getText().toString());
                params.put("processInstanceId", jsonObject.getString("processInstanceId"));
                params.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                params.put("cause", jsonObject.getString("cause"));
                params.put("title", jsonObject.getString("processName"));
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("createTime", jsonObject.getString("createTime"));
                params.put("startUser", jsonObject.getString("startUserId"));
                params.put("startUserName", jsonObject.getString("startUserName"));
                params.put("taskName", jsonObject.getString("taskName"));
                params.put("taskId", jsonObject.getString("taskId"));
                //单据id
                params.put("id", id);
                // Approval also sends objUser's plabel, blabel and label as dept, postName and
                // user.
                params.put("dept", DefaultFragment.objUser.getString("plabel"));
                params.put("postName", DefaultFragment.objUser.getString("blabel"));
                params.put("user", DefaultFragment.objUser.getString("label"));
                url="/api/process/service/complete";
            }else if(i==3){
                // Withdraw needs only the process, user and task ids, so no opinion is read.
                params.put("piId",jsonObject.getString("processInstanceId"));
                params.put("userId",DefaultFragment.objUser.getString("id"));
                params.put("taskId",jsonObject.getString("taskId"));
                params.put("type","revoke");
                url="/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }

        Okhttp3.postJSON(AdjustingActivity.this, url, params, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                JSONObject result;
                try {
                    result = new JSONObject(retDetail);
                    String code = result.getString("code");
                    // On "200" the screen closes; other codes show the server's msg and keep it
                    // open. An unparsable reply is only logged, with the dialog already closed.
                    if (code.equals("200")) {
                        Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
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
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the form from jsonFormData by name: each key is looked up as a view id in package
     * com.renbevel.erp and written into that EditText. A key with no such id gives id 0, findViewById
     * returns null and the call throws; a view that is not an EditText fails the cast. The inner
     * catch skips that key either way, so only keys matching an EditText id are shown.
     */
    private void setEnable(boolean editable) {
        JSONObject jsonObject;
        try {
            // A null or unparsable jsonFormData skips the whole fill, leaving every field as the
            // layout has it.
            jsonObject = new JSONObject(jsonFormData);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                try {
                    // A key whose value cannot be read is skipped alone; the loop goes on with the
                    // next key.
                    String key = (String) it.next();
                    String value = jsonObject.getString(key);
                    try {
                        //按表单字段名查找同名的输入框
                        EditText text = findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                        text.setText(value);
                        // Focusability follows editable, but the background changes only when
                        // locking, so unlocking keeps the layout's own background.
                        text.setFocusable(editable);
                        if (! editable) {
                            text.setBackgroundResource(R.color.text_color);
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
     * Loads the cause choices from dictionary group postPay into quitList, replacing any earlier
     * list. The reply's data is text holding an object whose postPay entry is an array of items
     * with itemText. No progress dialog is shown for this call.
     */
    public void getInfo() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("groupChars", "postPay");
        Okhttp3.postJSON(AdjustingActivity.this, "/api/msg/findDdItmeByChars", params, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String retDetail = info.getRetDetail();
                JSONObject result;
                try {
                    result = new JSONObject(retDetail);
                    String code = result.getString("code");
                    if (code.equals("200")) {
                        JSONObject object = new JSONObject(result.getString("data"));
                        JSONArray array = new JSONArray(object.getString("postPay"));
                        quitList = new ArrayList();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject obj = array.getJSONObject(j);
                            quitList.add(obj.getString("itemText"));
                            // leibie is compared with == against the literal its field starts
                            // with, so this holds when no bundle replaced it, as on a new request.
                            if (leibie == "") {
                                if (j == 0) {
                                    cause.setText(obj.getString("itemText"));
                                }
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
                // Only a toast: the form stays usable, but the cause picker stays inert without
                // quitList.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs right after onCreate as well as on every return, so on first display getPeople (and
     * getDep in bundled modes) runs twice and the later reply's values stay. On any return it
     * reloads whichever ids are non-empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (! post_id.equals("")) {
            getPeople();
        }
        if (! newPostId.equals("")) {
            getDep();
        }

    }

    /**
     * The static views are cleared only while they still point at this instance's own views, so a
     * newer instance that already replaced them keeps them. Afterwards getPeople and getDep skip
     * those fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (name == findViewById(R.id.name)) {
            name = null;
        }
        if (afterposition == findViewById(R.id.afterposition)) {
            afterposition = null;
        }
    }

    /**
     * Fills the current-post half of the form, including the holder's name, from the post record
     * for post_id, using a GET on the endpoint getDep also uses. Failures and error codes show
     * nothing beyond the msg toast.
     */
    public void getPeople() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("postId", post_id);
        Okhttp3.get("/api/org/findPostByPostId", params, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                JSONObject result;
                try {
                    result = new JSONObject(retDetail);
                    String code = result.getString("code");
                    if (code.equals("200")) {
                        JSONObject jsonObject = new JSONObject(result.getString("data"));
                        // name is static and may already be null when the reply arrives after this
                        // screen was destroyed; the other fields belong to this instance.
                        if (name != null) {
                            name.setText(jsonObject.getString("userName"));
                        }
                        oldposition.setText(jsonObject.getString("label"));
                        dep.setText(jsonObject.getString("post_job_text"));
                        positiontype.setText(jsonObject.getString("post_category_text"));
                        servicetype.setText(jsonObject.getString("service_category_text"));
                        level1.setText(jsonObject.getString("rank_name"));
                        level2.setText(jsonObject.getString("level_name"));
                        wages.setText(jsonObject.getString("post_salary"));
                        work_num.setText(jsonObject.getString("work_num"));
                        blabel.setText(jsonObject.getString("blabel"));
                    } else {
                        Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * Same lookup for newPostId, filling the target-post half; the target post's label goes into
     * afterposition, and a failed request is silent.
     */
    public void getDep() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("postId", newPostId);
        Okhttp3.get("/api/org/findPostByPostId", params, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                JSONObject result;
                try {
                    result = new JSONObject(retDetail);
                    String code = result.getString("code");
                    if (code.equals("200")) {
                        JSONObject jsonObject = new JSONObject(result.getString("data"));
                        // Same null guard as in getPeople, since afterposition is static too.
                        if (afterposition != null) {
                            afterposition.setText(jsonObject.getString("label"));
                        }
                        dep2.setText(jsonObject.getString("post_job_text"));
                        positiontype2.setText(jsonObject.getString("post_category_text"));
                        servicetype2.setText(jsonObject.getString("service_category_text"));
                        level3.setText(jsonObject.getString("rank_name"));
                        level4.setText(jsonObject.getString("level_name"));
                        wages2.setText(jsonObject.getString("post_salary"));
                    } else {
                        Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * Clears the static ids on system back, as the toolbar back button does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    /**
     * Resets the shared ids to empty. It is called from both back paths but not from the finish
     * after a successful submission or workflow action, so those leave the ids set for the next
     * opening.
     */
    public void clearData() {
        post_id = "";
        user_id = "";
        branchId = "";
        newPostId = "";
    }
}
