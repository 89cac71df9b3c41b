/*
 * Builds a job-post request form, submits it as a new workflow process, and can reopen an existing
 * process to view it, edit and resubmit it, or act on it as an approver. onCreate wires the fields
 * and buttons, then reads an optional "Message" bundle whose leibie value picks the mode and
 * whether setEnable fills the form as editable or read-only. The selected posts are kept in the
 * json list, and the rows in outPost mirror it; both are filled either from the picker result or
 * from the saved form data. Approval buttons run sendWorkFlow, then setAlert, then sendPost, which
 * builds the request from allJSON and closes the screen when the response code is "200".
 */
package com.renbevel.erp.activity.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.bean.SelectDepBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainActivity.sqType is set to a fixed tag while this screen is open, and is reset to "" on the
 * back paths and after a successful submit or workflow action.
 */
public class SubPostActivity extends BaseActivity {
    ImageView back;
    TextView getProces;
    Button login_btn;
    LinearLayout outPost;
    /**
     * Static, so other classes can reach the post field without a reference to this activity;
     * onDestroy clears it only when it still belongs to this instance.
     */
    public static EditText post_gw;
    private EditText effectiveDate;
    private EditText name;
    private EditText remark;
    private EditText cause;

    /**
     * Posts chosen by the user, in display order; each entry has one row in outPost, and a delete
     * button on a row removes the matching entry.
     */
    ArrayList<SelectDepBean> json;
    /**
     * Stays null until getInfo succeeds; the cause picker cannot open before then.
     */
    ArrayList quitList;
    String uid = "";
    ImageView addimg;
    String imgUrl = "";
    String handover = "0";
    long count = 0;
    ArrayList bitmapList = new ArrayList<>();
    ArrayList imgList = new ArrayList<>();
    LinearLayout outLL;
    EditText opinion;
    LinearLayout opinionLL;
    LinearLayout opinionL;
    Button bt01;
    Button bt02;
    Button bt03;
    String processInstanceId = "";
    String jsonFormData = "";
    String allJSON = "";
    String id = "";
    LinearLayout shenheLL;
    String templateId = "";
    String taskId = "";
    String leibie = "";//接收上个页面传递的类别
    /**
     * When false, the post picker, the date picker, the cause picker and the delete buttons on
     * rows built by setEnable all do nothing.
     */
    boolean controlSwich = true;
    /**
     * Rebuilt from json on each submit; in setEnable it instead holds the saved posts array, which
     * row deletion trims at the same index as json.
     */
    JSONArray posts;
    /**
     * Parallel lists filled by getProcessInfo: index i of huituilist, huituilistUserValue and
     * huituilistValue all describe the same reject target. Each stays null when the server returns
     * no entries.
     */
    ArrayList huituilist;
    ArrayList huituilistUserValue;
    ArrayList huituilistValue;
    /**
     * Set from the action sheet in sendWorkFlow just before the confirm dialog, and read only by
     * sendPost for flag 1.
     */
    String rejectTaskId = "";
    String rejectUserId = "";

    /**
     * Wires every view, sets the form's defaults, and then picks the screen mode from the
     * launching bundle. With no bundle the form is a new, editable request. getInfo runs in all
     * cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subpost);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        MainActivity.sqType = "jiangangshenqing";

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sqType = "";
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The process diagram image is loaded by URL from the server, keyed by
                // processInstanceId, which is "" for a new form.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(SubPostActivity.this, url);
            }
        });

        post_gw = findViewById(R.id.post_gw);
        post_gw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    MainActivity.peopleOrPost = "1";
                    Intent intent = new Intent(SubPostActivity.this, SelectPeopleOragnMultiplePost2.class);
                    // Request code 1 is the only code that onActivityResult handles, so it must
                    // match there.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        effectiveDate = findViewById(R.id.effectiveDate);
        // The field starts at today's date; adding 0 days leaves the calendar at the current
        // moment.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);
        effectiveDate.setText(dateFormat.format(calendar.getTime()));

        effectiveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    final DatePickDialog dialog = new DatePickDialog(SubPostActivity.this);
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
                            // The picked date is accepted only when TimeUtils.isDate2Bigger
                            // returns true for today's date (formatted at creation) followed by
                            // the picked date; otherwise a toast rejects it and the field keeps
                            // its old value.
                            if (TimeUtils.isDate2Bigger(dateFormat.format(calendar.getTime()), DateFormat.format("yyyy-MM-dd", date).toString())) {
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

        name = findViewById(R.id.name);
        remark = findViewById(R.id.remark);

        outLL = findViewById(R.id.outLL);
        outPost = findViewById(R.id.outPost);
        cause = findViewById(R.id.cause);
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubPostActivity.this);
                    // If the cause list has not arrived yet, this tap only starts another fetch
                    // and returns without a dialog; the user must tap again once the response has
                    // filled quitList.
                    if (quitList == null) {
                        getInfo();
                        return;
                    }
                    // The titles array keeps quitList's order, so the clicked index which maps
                    // straight back to the item text.
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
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
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // The current user id comes from the "login" preferences and defaults to "" when missing;
        // getPeople sends it to load the user's name.
        uid = sp.getString("currentuser", "");

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs at least one selected post; otherwise only a toast is shown.
                if (json != null && json.size() > 0) {
                    posts = new JSONArray();
                    // Each SelectDepBean becomes one JSON object: label goes to postName, barchIds
                    // to postJob, name to postJobText and postId to postId. setEnable reads the
                    // same keys back in the reverse direction.
                    for (int i = 0; i < json.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("postName", json.get(i).label);
                            jsonObject.put("postJob", json.get(i).barchIds);
                            jsonObject.put("postJobText", json.get(i).name);
                            jsonObject.put("postId", json.get(i).postId);
                            posts.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Remark is required. This check runs after posts has already been rebuilt, so
                    // an early return still leaves posts updated.
                    if (remark.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The progress dialog is shown here, and each branch below hides it, whether
                    // the request succeeds, fails, throws or is never sent.
                    showProgressDialog(SubPostActivity.this);
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    map.put("remark", remark.getText().toString());
                    map.put("effectiveDate", effectiveDate.getText().toString());
                    map.put("cause", cause.getText().toString());
                    map.put("posts", posts);
                    // The form fields and the posts array are nested into one object and then sent
                    // as a string in the "datas" field, not as nested JSON.
                    JSONObject datas = new JSONObject(map);

                    ArrayMap<String, Object> map1 = new ArrayMap<>();
                    // Without a loaded user object nothing is sent: the dialog is hidden and no
                    // message is shown.
                    if (DefaultFragment.objUser != null) {
                        try {
                            map1.put("startUserId", DefaultFragment.objUser.getString("id"));
                            map1.put("startUserName", DefaultFragment.objUser.getString("label"));
                            map1.put("branchId", DefaultFragment.objUser.getString("branchId"));
                            map1.put("cause", "");
                            map1.put("tableType", "TABLE_JGD");
                            map1.put("datas", datas.toString());
                            map1.put("clientType", "android");
                            String typeUrl = "/api/process/service/start";
                            // In mode "4" the same form is resubmitted against the existing
                            // process: its ids are added and the endpoint changes from start to
                            // stayhairMatterCompl.
                            if (leibie.equals("4")) {
                                map1.put("processInstanceId", processInstanceId);
                                map1.put("taskId", taskId);
                                map1.put("templateId", templateId);
                                typeUrl = "/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(SubPostActivity.this, typeUrl, map1, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String result = info.getRetDetail();
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        // Only code "200" counts as success; the server's msg is
                                        // shown in both cases, and only success clears sqType and
                                        // closes the screen.
                                        if (obj.getString("code").equals("200")) {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                            MainActivity.sqType = "";
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        } else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hideProgressDialog();
                                        Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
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
                } else {
                    Toast.makeText(getApplicationContext(), "请选择岗位", Toast.LENGTH_SHORT).show();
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

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("Message");
        // A bundle means an existing process is being opened: the form starts read-only, without
        // the submit button, and with the approval area shown. The branches below then change this
        // per mode.
        if (bundle != null) {
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // Mode "4" reopens the form for editing and resubmission; templateId and taskId are
            // read here because the submit handler sends them. If allJSON lacks either key they
            // stay "".
            if (leibie.equals("4")) {
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(allJSON);
                    templateId = obj.getString("templateId");
                    taskId = obj.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (leibie.equals("2")) {
                setEnable(false);
                try {
                    JSONObject obj = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if (obj.getString("actType").equals("1")) {
                        if (!obj.getString("isSuspended").equals("1") && !obj.getString("isRevoke").equals("2")) {
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if (obj.getString("flowState").equals("2")) {
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
            // Handling opinions are loaded for every bundled mode; a new form has no process to
            // ask about.
            getOpinion();
        }
        // Runs in every mode; it fills the cause choices and, for a new form only, sets the first
        // choice as the default cause.
        getInfo();

        // Flags passed to sendWorkFlow: 0 is hangUp, 1 is reject, 2 is complete and 3 is revoke.
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bt02 has two roles, chosen by its current label; a label other than these two
                // does nothing.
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
     * Fetches the process's earlier task handlers, used as reject targets. The "list" field
     * arrives as a string and is parsed a second time. When it is empty, the three lists stay
     * null, so the reject button then does nothing.
     */
    private void getProcessInfo() {
        showProgressDialog(SubPostActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(SubPostActivity.this, "/api/process/service/getProcessInfo", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals("200")) {
                        JSONArray list = new JSONArray(obj.getString("list"));
                        if (list.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject obj1 = list.getJSONObject(i);
                                huituilist.add(obj1.getString("taskUserName"));
                                huituilistUserValue.add(obj1.getString("taskUserId"));
                                huituilistValue.add(obj1.getString("taskId"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Shows the approval history. Rows are removed before refilling, so a repeat call does not
     * duplicate them. A non-empty list adds one header row and then one row per opinion. An empty
     * list clears the rows but leaves the container's visibility unchanged.
     */
    private void getOpinion() {
        showProgressDialog(SubPostActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(SubPostActivity.this, "/api/process/service/findHandleOpinion", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals("200")) {
                        JSONArray list = new JSONArray(obj.getString("list"));
                        opinionLL.removeAllViews();
                        if (list.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(SubPostActivity.this);
                            View view = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view);
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject obj1 = list.getJSONObject(i);
                                View view1 = inflater.inflate(R.layout.item_opinion, null);
                                TextView name = view1.findViewById(R.id.name);
                                TextView time = view1.findViewById(R.id.time);
                                TextView demo = view1.findViewById(R.id.demo);
                                // Each row shows the handler with the step name in brackets, the
                                // handling time, and the opinion text after a fixed prefix.
                                name.setText(obj1.getString("handlePeople") + " (" + obj1.getString("examinationName") + ")");
                                time.setText(obj1.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + obj1.getString("opinion"));
                                opinionLL.addView(view1);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * An empty opinion is filled with a default approval text before any action except revoke. The
     * text is written into the visible field, so it is also what sendPost sends.
     */
    private void sendWorkFlow(final int flag) {
        if (opinion.getText().toString().equals("") && flag != 3) {
            opinion.setText("通过");
        }
        // The reject path needs the target lists from getProcessInfo; when they are null, nothing
        // happens at all, not even the confirm dialog.
        if (flag == 1) {
            if (huituilist != null) {
                final String[] items = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(SubPostActivity.this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int i = 0; i < items.length; i++) {
                    // The loop index is captured per item because the listener's own argument is
                    // not used. For example, tapping the second item sets rejectTaskId to
                    // values[1] and rejectUserId to userIds[1], the same entry whose name was
                    // shown.
                    final int finalI = i;
                    dialog.addSheetItem(items[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int ii) {
                            rejectTaskId = values[finalI];
                            rejectUserId = userIds[finalI];
                            setAlert(flag);
                        }
                    });
                }
                dialog.show();
            }
        } else {
            setAlert(flag);
        }
    }

    /**
     * Asks for confirmation; only the positive button goes on to sendPost, and cancel just closes
     * the dialog.
     */
    private void setAlert(final int flag) {
        new com.renbevel.erp.util.AlertDialog(SubPostActivity.this, 0, "").builder()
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
     * Builds the request for the chosen workflow action from allJSON, the current user and the
     * opinion field, then posts it. Any missing key in allJSON or in the user object throws
     * JSONException, which hides the dialog, shows a failure toast and sends nothing.
     */
    private void sendPost(int flag) {
        showProgressDialog(SubPostActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        String typeUrl = "";
        try {
            JSONObject obj = new JSONObject(allJSON);
            if (flag == 0) {//挂起流程
                map.put("processInstanceId", processInstanceId);
                map.put("templateId", obj.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                // yesOrNo is sent as "1" by hangUp, reject and complete alike.
                map.put("yesOrNo", "1");
                map.put("taskName", obj.getString("taskName"));
                map.put("taskId", obj.getString("taskId"));
                map.put("id", id);
                typeUrl = "/api/process/service/hangUp";
            } else if (flag == 1) {//退回流程
                map.put("piId", obj.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", obj.getString("taskId"));
                map.put("type", "reject");
                map.put("rejectUserId", rejectUserId);
                map.put("rejectTaskId", rejectTaskId);
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", obj.getString("processInstanceId"));
                map.put("processDefinitionId", obj.getString("processDefinitionId"));
                map.put("cause", obj.getString("cause"));
                map.put("title", obj.getString("processName"));
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", obj.getString("createTime"));
                map.put("startUser", obj.getString("startUserId"));
                map.put("startUserName", obj.getString("startUserName"));
                map.put("taskName", obj.getString("taskName"));
                map.put("taskId", obj.getString("taskId"));
                typeUrl = "/api/process/service/RevokeRejectJump";
            } else if (flag == 2) {//完成流程
                map.put("templateId", obj.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", obj.getString("processInstanceId"));
                map.put("processDefinitionId", obj.getString("processDefinitionId"));
                map.put("cause", obj.getString("cause"));
                map.put("title", obj.getString("processName"));
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", obj.getString("createTime"));
                map.put("startUser", obj.getString("startUserId"));
                map.put("startUserName", obj.getString("startUserName"));
                map.put("taskName", obj.getString("taskName"));
                map.put("taskId", obj.getString("taskId"));
                map.put("id", id);
                map.put("dept", DefaultFragment.objUser.getString("plabel"));
                map.put("postName", DefaultFragment.objUser.getString("blabel"));
                map.put("user", DefaultFragment.objUser.getString("label"));
                typeUrl = "/api/process/service/complete";
            } else if (flag == 3) {//撤回流程
                map.put("piId", obj.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", obj.getString("taskId"));
                map.put("type", "revoke");
                typeUrl = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // On success the screen closes and sqType is reset. On a non-200 code only the msg is
        // shown. A body that is not JSON is just logged, and the dialog has already been hidden.
        Okhttp3.postJSON(SubPostActivity.this, typeUrl, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        MainActivity.sqType = "";
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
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

    //填充表单并设置是否可以编辑
    private void setEnable(boolean editable) {
        // Fields that are filled here and the post rows built below both come from the same
        // jsonFormData; if jsonFormData itself cannot be parsed, nothing is filled.
        try {
            // Fills each EditText whose view id equals a form key. editable controls whether the fields
            // can be focused and edited. Read-only fields also get the text_color background.
            JSONObject obj = new JSONObject(jsonFormData);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    String value = obj.getString(key);
                    try {
                        // The local id hides the id field. Each form key is looked up as a view id
                        // in package com.renbevel.erp. A key with no matching EditText fails inside
                        // this try and is skipped, and the remaining keys are still filled.
                        int id = getResources().getIdentifier(key, "id", "com.renbevel.erp");
                        EditText ed = findViewById(id);
                        ed.setText(value);
                        ed.setFocusable(editable);
                        if (!editable) {
                            ed.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The "posts" value is stored as a string and parsed again. If it is missing, the
            // fields above stay filled but no post rows are built.
            posts = new JSONArray(obj.getString("posts"));
            if (posts.length() > 0) {
                outPost.removeAllViews();
                final LayoutInflater inflater = LayoutInflater.from(SubPostActivity.this);
                // json is rebuilt from the saved posts, so a mode "4" resubmit sends them unless
                // the user picks new ones.
                json = new ArrayList<>();
                for (int i = 0; i < posts.length(); i++) {
                    final JSONObject obj1 = posts.getJSONObject(i);
                    final SelectDepBean selectDepBean = new SelectDepBean();
                    // This reverses the mapping used at submit: postName goes back to label,
                    // postJob to barchIds and postJobText to name.
                    selectDepBean.postId = obj1.getString("postId");
                    selectDepBean.label = obj1.getString("postName");
                    selectDepBean.barchIds = obj1.getString("postJob");
                    selectDepBean.name = obj1.getString("postJobText");
                    json.add(selectDepBean);
                    View view = inflater.inflate(R.layout.item_linearlayout3, null);
                    TextView postName = view.findViewById(R.id.postName);
                    TextView postJob = view.findViewById(R.id.postJob);
                    ImageView caozuo_del = view.findViewById(R.id.caozuo_del);
                    caozuo_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (controlSwich) {
                                // 按当前位置删除，前面的条目可能已被删掉
                                int index = json.indexOf(selectDepBean);
                                outPost.removeView(view);
                                if (index >= 0) {
                                    // posts and json are trimmed at the same index to stay
                                    // parallel. For example, with three rows, deleting the first
                                    // removes index 0 from both; the old third row then sits at
                                    // index 1.
                                    posts.remove(index);
                                    json.remove(index);
                                }
                            }
                        }
                    });
                    // The row's postName view shows the job text and its postJob view shows the
                    // post name, the same layout used for picker results.
                    postName.setText(obj1.getString("postJobText"));
                    postJob.setText(obj1.getString("postName"));
                    outPost.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the cause choices from the dictionary group "subPost". A successful response replaces
     * quitList with the itemText values in server order. A failed request shows only a toast,
     * leaving quitList as it was.
     */
    public void getInfo() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("groupChars", "subPost");
        Okhttp3.postJSON(SubPostActivity.this, "/api/msg/findDdItmeByChars", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String result = info.getRetDetail();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals("200")) {
                        // This local json shadows the selected-post field of the same name.
                        JSONObject json = new JSONObject(obj.getString("data"));
                        JSONArray subPost = new JSONArray(json.getString("subPost"));
                        quitList = new ArrayList<>();
                        for (int i = 0; i < subPost.length(); i++) {
                            JSONObject item = subPost.getJSONObject(i);
                            quitList.add(item.getString("itemText"));
                            // The default cause is written only while leibie is still the field's
                            // initial empty literal, which holds when no bundle was given.
                            if (leibie == "" && i == 0) {
                                cause.setText(item.getString("itemText"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Offers to open the system app-details settings for this package, so the user can grant a
     * permission there; cancel does nothing.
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
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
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
        // Runs on the first show and again after each return from the post picker, so the
        // applicant name is reloaded every time.
        super.onResume();
        getPeople();
    }

    /**
     * Looks up the user stored in uid and writes their label into the name field. A failed request
     * only hides the progress dialog, without a toast.
     */
    public void getPeople() {
        showProgressDialog(SubPostActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("id", uid);
        Okhttp3.get("/api/org/findSysUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals("200")) {
                        JSONObject json = new JSONObject(obj.getString("data"));
                        name.setText(json.getString("label"));
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as a picker closed without returning one, leaves the current
        // selection and rows untouched.
        if (data != null) {
            if (requestCode == 1) {
                try {
                    // The picker's list replaces the whole selection; old rows are cleared first.
                    // If the extra is missing, json becomes null, no rows are drawn, and a later
                    // submit asks for a post.
                    json = data.getParcelableArrayListExtra("json");
                    outPost.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(SubPostActivity.this);
                    if (json != null) {
                        for (int i = 0; i < json.size(); i++) {
                            View view = inflater.inflate(R.layout.item_linearlayout3, null);
                            TextView postName = view.findViewById(R.id.postName);
                            TextView postJob = view.findViewById(R.id.postJob);
                            ImageView caozuo_del = view.findViewById(R.id.caozuo_del);
                            // The bean is captured so that delete removes it by identity, not by
                            // position; earlier deletions that shift indexes do not affect which
                            // entry goes.
                            final SelectDepBean bean = json.get(i);
                            caozuo_del.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    outPost.removeView(view);
                                    // Only json is trimmed here; posts is rebuilt from json at
                                    // submit time, so it needs no change.
                                    json.remove(bean);
                                }
                            });
                            postName.setText(json.get(i).name);
                            postJob.setText(json.get(i).label);
                            outPost.addView(view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field is cleared only if it still points at this instance's view, so a newer
        // instance that already set it is not wiped.
        if (post_gw != null && post_gw.getContext() == this) {
            post_gw = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the back icon: sqType is reset and the same exit animation is used.
        super.onBackPressed();
        MainActivity.sqType = "";
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
}
