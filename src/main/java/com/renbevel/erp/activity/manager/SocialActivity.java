/*
 * Shows an application form that either starts a new workflow process or, when opened with a
 * "Message" bundle, redisplays an existing process's form for viewing, resubmitting or handling.
 * onCreate wires the views, reads the bundle's leibie mode, fills fields from jsonFormData through
 * setEnable and then calls getInfo, which fetches three dictionary groups and builds checkbox
 * lists whose selections are tracked in paired text and value lists. Submitting serializes those
 * lists with getYanglao, getYiliao and getShiye into JSON array strings and posts them with the
 * other fields. Handling buttons go through sendWorkFlow, setAlert and sendPost, which choose an
 * endpoint by an action code from 0 to 3.
 */
package com.renbevel.erp.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.AutoNextLineLinearLayout;
import com.renbevel.erp.util.StatusBarUtil;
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
 * Relies on BaseActivity for showProgressDialog and hideProgressDialog. Each network callback must
 * hide the dialog it showed, so every success, error-code, parse-failure and network-failure path
 * below calls hideProgressDialog.
 */
public class SocialActivity extends BaseActivity {

    ImageView back;
    /**
     * The six status lists work in pairs: each text list stays index-aligned with the value list
     * below it. Checkbox clicks and form prefill append to both lists together, and the JSON
     * builders read both at the same index i.
     */
    ArrayList endInsurStatusList = new ArrayList();//养老state集合
    ArrayList medicInsurStatusList = new ArrayList();//医疗state集合
    ArrayList unempInsurStatusList = new ArrayList();//失业state集合
    ArrayList endInsurStatusCharList = new ArrayList();//养老state数字集合
    ArrayList medicInsurStatusCharList = new ArrayList();//医疗state数字集合
    ArrayList unempInsurStatusCharList = new ArrayList();//失业state数字集合
    /**
     * The four qita fields are not in the layout; getInfo assigns them from inflated item_edittext
     * rows, so they stay null until getInfo succeeds. qita01, qita02 and qita03 hold the free text
     * for the endInsurStatus, medicInsurStatus and unempInsurStatus groups, and qita04 holds the
     * sincePayNum value of the medical item whose value is "1".
     */
    private EditText qita01;//其他
    private EditText qita02;//其他
    private EditText qita03;//其他
    private EditText qita04;//其他
    private EditText sfzh;
    private EditText num;
    private EditText userId;
    private EditText dep;
    private EditText gangwei;
    private EditText applyDate;
    private EditText entry;
    private EditText detailedAddress;
    private EditText remark;
    Button login_btn;
    /**
     * Static, so the value outlives this activity instance. It is set from the logged-in user for
     * a new form, or from the form's "userId" key in setEnable. getPeople queries with it, and
     * clearData resets it to "".
     */
    public static String user_id = "";
    /**
     * "0" while xingzhi_yes is checked and "1" otherwise; the default matches the yes button.
     */
    String householdRegister = "0";//户籍
    LinearLayout opinionLL, shenheLL, opinionL;
    private EditText opinion;
    /**
     * Comes from the bundle and is empty for a new form. It keys the process image URL,
     * getProcessInfo, getOpinion, and the resubmit and approve requests.
     */
    String processInstanceId = ""; //流程实例id
    TextView getProces;
    /**
     * Saved form values from the bundle, keyed by the resource names of the view ids plus
     * "householdRegister", "userId" and the three status arrays.
     */
    String jsonFormData = "";
    /**
     * The full task record from the bundle. sendPost reads templateId, taskId,
     * processDefinitionId, cause, processName, createTime and the start-user fields from it.
     */
    String allJSON = "";
    String templateId = "";
    String taskId = "";
    /**
     * Mode from the bundle: "1" shows all handling buttons, "2" offers only a possible withdraw,
     * "3" is view-only, and "4" makes the form editable for resubmission. It stays empty for a new
     * form.
     */
    String leibie = "";
    String id = "";
    /**
     * Gates the person picker and the date picker. It is false in the bundle modes except "4",
     * where onCreate sets it back to true.
     */
    boolean controlSwich = true;
    /**
     * getProcessInfo fills these three lists in parallel, so index i gives one candidate's display
     * name, task id and user id. They stay null until that call returns a non-empty list.
     */
    ArrayList huituilist;
    ArrayList huituilistValue;//回退id集合
    ArrayList huituilistUserValue;//回退人员id
    /**
     * Set when the user picks a rollback target in sendWorkFlow(1), and sent by sendPost(1).
     */
    String rejectTaskId = "";
    String rejectUserId = "";
    Button bt01, bt02, bt03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        StatusBarUtil.setImmersiveStatusBar(SocialActivity.this, true);
        // Publishes this page's name and application type through static fields of MainActivity.
        MainActivity.pageName = "SocialActivity";
        MainActivity.sqType = "shebaoshenqing";

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        // userId shows the person's display name, while the id itself is kept in the static
        // user_id.
        userId = findViewById(R.id.userId);
        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while controlSwich allows editing, and peopleOrPost is set
                // to "0" before launch. On return, onResume calls getPeople, which reloads the
                // person for whatever user_id holds then.
                if (controlSwich) {
                    MainActivity.peopleOrPost = "0";
                    startActivity(new Intent(SocialActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the process-image address from the server_url resource and
                // processInstanceId; ImageGesture loads and shows it.
                String xurl = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(SocialActivity.this, xurl);
            }
        });
        dep = findViewById(R.id.dep);
        num = findViewById(R.id.num);
        gangwei = findViewById(R.id.gangwei);
        sfzh = findViewById(R.id.sfzh);
        detailedAddress = findViewById(R.id.detailedAddress);
        remark = findViewById(R.id.remark);
        yanglaoLL = findViewById(R.id.yanglaoLL);
        yiliaoLL = findViewById(R.id.yiliaoLL);
        shiyeLL = findViewById(R.id.shiyeLL);
        xingzhi_rg = findViewById(R.id.xingzhi_rg);
        xingzhi_yes = findViewById(R.id.xingzhi_yes);
        xingzhi_no = findViewById(R.id.xingzhi_no);
        xingzhi_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the radio choice to householdRegister: the yes button gives "0", and any
                // other checked id gives "1".
                if (checkedId == xingzhi_yes.getId()) {
                    householdRegister = "0";
                } else {
                    householdRegister = "1";
                }
            }
        });
        applyDate = findViewById(R.id.applyDate);
        entry = findViewById(R.id.entry);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Adding zero days leaves the calendar on the current date, so the field defaults to today
        // in yyyy-MM-dd form.
        c.add(Calendar.DATE, 0); // 目前的天數
        applyDate.setText(simpleDateFormat.format(c.getTime()));
        applyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only modes the field ignores taps. The dialog allows a five-year range
                // either side and returns a year-month-day value.
                if (controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(SocialActivity.this);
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
                            // Writes the chosen date back in the same yyyy-MM-dd pattern used for
                            // the default.
                            applyDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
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
                // The checks run in order and each one returns at the first failure, so the user
                // sees one toast at a time.
                if (applyDate.getText().toString().equals("")) {
                    Toast.makeText(SocialActivity.this.getApplicationContext(), "请选择缴纳日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (detailedAddress.getText().toString().equals("")) {
                    Toast.makeText(SocialActivity.this.getApplicationContext(), "请输入户籍详细地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (remark.getText().toString().equals("")) {
                    Toast.makeText(SocialActivity.this.getApplicationContext(), "请输入申请说明", Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty status list means no checkbox in that group is selected, and submitting
                // is refused.
                if (endInsurStatusList.size() == 0) {
                    Toast.makeText(SocialActivity.this.getApplicationContext(), "请选择养老信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (medicInsurStatusList.size() == 0) {
                    Toast.makeText(SocialActivity.this.getApplicationContext(), "请选择医疗信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (unempInsurStatusList.size() == 0) {
                    Toast.makeText(SocialActivity.this.getApplicationContext(), "请选择失业信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each builder turns its pair of lists into a JSON array string and returns "" for
                // an empty list.
                String yanglao = getYanglao();
                String yiliao = getYiliao();
                String shiye = getShiye();
                if (yanglao.equals("")) {
                    Toast.makeText(SocialActivity.this.getApplicationContext(), "请选择养老信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (yiliao.equals("")) {
                    Toast.makeText(SocialActivity.this.getApplicationContext(), "请选择医疗信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (shiye.equals("")) {
                    Toast.makeText(SocialActivity.this.getApplicationContext(), "请选择失业信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog shown here is hidden on every outcome below, including the
                // path where objUser is null.
                showProgressDialog(SocialActivity.this);
                // The form fields go into datas, which becomes a JSON string nested as one value
                // of the request. The three status values are already JSON array strings, so they
                // end up as strings inside that string.
                ArrayMap datas = new ArrayMap();
                datas.put("applyDate", applyDate.getText().toString().trim());
                datas.put("householdRegister", householdRegister);
                datas.put("detailedAddress", detailedAddress.getText().toString().trim());
                datas.put("remark", remark.getText().toString().trim());
                datas.put("yanglao", yanglao);
                datas.put("yiliao", yiliao);
                datas.put("shiye", shiye);
                datas.put("userId", user_id);
                datas.put("userName", userId.getText().toString());
                JSONObject json = new JSONObject(datas);

                final ArrayMap parameters = new ArrayMap();
                // Without a logged-in user object, no request is sent and the dialog is closed
                // without a message.
                if (DefaultFragment.objUser != null) {
                    try {
                        parameters.put("startUserId", DefaultFragment.objUser.getString("id"));
                        parameters.put("startUserName", DefaultFragment.objUser.getString("label"));
                        parameters.put("branchId", DefaultFragment.objUser.getString("branchId"));
                        parameters.put("cause", "");
                        parameters.put("tableType", "TABLE_SBSQD");
                        parameters.put("datas", json.toString());
                        // A new form starts a process. Mode "4" resubmits instead, adding
                        // processInstanceId and the taskId and templateId read from allJSON in
                        // onCreate.
                        String url = "/api/process/service/start";
                        if (leibie.equals("4")) {
                            parameters.put("processInstanceId", processInstanceId);
                            parameters.put("taskId", taskId);
                            parameters.put("templateId", templateId);
                            url = "/api/process/service/stayhairMatterCompl";
                        }
                        Okhttp3.postJSON(SocialActivity.this, url, parameters, new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) {
                                String retDetail = info.getRetDetail();
                                try {
                                    JSONObject o = new JSONObject(retDetail);
                                    String code = o.getString("code");
                                    // The code is compared as text; org.json getString also turns
                                    // a numeric 200 into "200", so both forms match.
                                    if (code.equals("200")) {
                                        hideProgressDialog();
                                        // Success clears the shared user_id before closing the
                                        // screen, so the next screen does not inherit this person.
                                        clearData();
                                        Toast.makeText(SocialActivity.this.getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                                        finish();
                                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                    } else {
                                        hideProgressDialog();
                                        Toast.makeText(SocialActivity.this.getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    hideProgressDialog();
                                    Toast.makeText(SocialActivity.this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                hideProgressDialog();
                                Toast.makeText(SocialActivity.this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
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
        });

        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);
        // A missing "Message" bundle means a new application; otherwise the bundle's mode decides
        // what is editable and which buttons show.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("Message");
        if (bundle != null) {
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            // Baseline for any bundled screen: read-only, submit hidden and the handling panel
            // shown. The branches below adjust this per mode.
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // Mode "4" reverses the baseline to allow resubmission. setEnable(true) fills the
            // fields but keeps them focusable, and the ids needed by the resubmit request are read
            // from allJSON here.
            if (leibie.equals("4")) {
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
                // Mode "2" starts with bt02 hidden. bt02 reappears, labeled for withdrawal, only
                // when actType is "1", isSuspended is not "1" and isRevoke is not "2", and a
                // flowState of "2" hides it again. The opinion input and the other two buttons are
                // hidden.
                setEnable(false);
                try {
                    JSONObject json = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if (json.getString("actType").equals("1")) {

                        if (json.getString("isSuspended").equals("1") || json.getString("isRevoke").equals("2")) {

                        } else {
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if (json.getString("flowState").equals("2")) {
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
                // Mode "3" is view-only, so the whole handling panel and all three buttons are
                // hidden.
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {
                // Mode "1" keeps all three buttons with their layout text, and getProcessInfo
                // loads the rollback candidates that bt02 may need.
                setEnable(false);
                getProcessInfo();
            }
            // Every bundled mode shows the recorded approval opinions.
            getOpinion();
        } else {
            try {
                // A new form applies for the logged-in user by default; the picker can change
                // user_id later.
                user_id = DefaultFragment.objUser.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Action codes: bt01 sends 0 and bt03 sends 2. bt02 sends 1 or 3 depending on its current
        // text, which the mode "2" branch may have changed to the withdraw label.
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Runs after leibie and jsonFormData are set, because the checkbox prefill in getInfo
        // reads both.
        getInfo();
    }

    private void getProcessInfo() {
        // Posts processInstanceId and, on code 200, rebuilds the three parallel rollback lists
        // from the returned "list" array. An empty array leaves the lists as they were (null on
        // first load), so choosing rollback then shows no sheet.
        showProgressDialog(SocialActivity.this);
        final ArrayMap parameters = new ArrayMap();
        parameters.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(SocialActivity.this, "/api/process/service/getProcessInfo", parameters, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject o = new JSONObject(retDetail);
                    String code = o.getString("code");
                    if (code.equals("200")) {
                        JSONArray jsonArray = new JSONArray(o.getString("list"));
                        if (jsonArray.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                // Each entry contributes its taskUserName, taskUserId and taskId
                                // at the same index, which sendWorkFlow relies on when pairing a
                                // picked name with its ids.
                                huituilist.add(jo.getString("taskUserName"));
                                huituilistUserValue.add(jo.getString("taskUserId"));
                                huituilistValue.add(jo.getString("taskId"));
                            }
                        }
                    } else {
                        Toast.makeText(SocialActivity.this.getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(SocialActivity.this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取意见
    private void getOpinion() {
        // Posts processInstanceId and rebuilds the opinion list from the returned entries. Any
        // failure to parse leaves whatever views were there before.
        showProgressDialog(SocialActivity.this);
        final ArrayMap parameters = new ArrayMap();
        parameters.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(SocialActivity.this, "/api/process/service/findHandleOpinion", parameters, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject o = new JSONObject(retDetail);
                    String code = o.getString("code");
                    if (code.equals("200")) {
                        JSONArray jsonArray = new JSONArray(o.getString("list"));
                        // Clearing first means repeated calls do not stack duplicate rows. The
                        // container is made visible only when there is at least one opinion, and
                        // the title row is added once before the entries.
                        opinionLL.removeAllViews();
                        if (jsonArray.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(SocialActivity.this);
                            View childView1 = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(childView1);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                View view = inflater.inflate(R.layout.item_opinion, null);
                                TextView name = view.findViewById(R.id.name);
                                TextView time = view.findViewById(R.id.time);
                                TextView demo = view.findViewById(R.id.demo);
                                // For example, handlePeople "A" with examinationName "B" displays
                                // as "A (B)".
                                name.setText(jo.getString("handlePeople") + " (" + jo.getString("examinationName") + ")");
                                time.setText(jo.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + jo.getString("opinion"));
                                opinionLL.addView(view);
                            }
                        }
                    } else {
                        Toast.makeText(SocialActivity.this.getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(SocialActivity.this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendWorkFlow(int i) {
        // For every action except withdrawal (3), an empty opinion is filled with the default "通过"
        // before confirming, so approve, rollback and complete never send an empty opinion.
        if (i != 3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }
        // Rollback first asks which earlier task to return to. If the candidate lists are still
        // null, nothing happens.
        if (i == 1) {
            if (huituilist != null) {
                // The casts hold because getProcessInfo stores only the Strings returned by
                // getString.
                final String[] arr = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(SocialActivity.this);
                dialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
                for (int k = 0; k < arr.length; k++) {
                    final int finalK = k;
                    dialog.addSheetItem(arr[k], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // The sheet item at index k maps to values[k] and userIds[k],
                                    // because the three arrays share the order of the lists they
                                    // came from.
                                    rejectTaskId = values[finalK];
                                    rejectUserId = userIds[finalK];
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

    private void setAlert(final int i) {
        // Nothing is sent unless the user confirms; the cancel button does nothing more than close
        // the dialog.
        new AlertDialog(SocialActivity.this, 0, "").builder()
                .setTitle("提示").setMsg("确定操作吗？")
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

    private void sendPost(int i) {
        // Builds the request for action i from allJSON and the logged-in user, then posts it. 0
        // posts an approval to hangUp, 1 posts a "reject" with the chosen rollback target to
        // RevokeRejectJump, 2 posts to complete with the user's department and post labels, and 3
        // posts a "revoke" carrying only piId, userId and taskId.
        showProgressDialog(SocialActivity.this);
        final ArrayMap parameters = new ArrayMap();
        String url = "";
        try {
            // A missing key in allJSON or in the user object throws JSONException. The catch then
            // hides the dialog and returns before any request is sent.
            JSONObject jsonObject = new JSONObject(allJSON);
            if (i == 0) {
                parameters.put("processInstanceId", processInstanceId);
                // Approval sends yesOrNo "1" with the current task's name and id and the form's
                // record id.
                parameters.put("templateId", jsonObject.getString("templateId"));
                parameters.put("opinion", opinion.getText().toString());
                parameters.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                parameters.put("handlePeople", DefaultFragment.objUser.getString("label"));
                parameters.put("yesOrNo", "1");
                parameters.put("taskName", jsonObject.getString("taskName"));
                parameters.put("taskId", jsonObject.getString("taskId"));
                parameters.put("id", id);
                url = "/api/process/service/hangUp";
            } else if (i == 1) {
                // piId and processInstanceId carry the same value from allJSON; rejectTaskId and
                // rejectUserId come from the action sheet choice.
                parameters.put("piId", jsonObject.getString("processInstanceId"));
                parameters.put("userId", DefaultFragment.objUser.getString("id"));
                parameters.put("taskId", jsonObject.getString("taskId"));
                parameters.put("type", "reject");
                parameters.put("rejectUserId", rejectUserId);
                parameters.put("rejectTaskId", rejectTaskId);
                parameters.put("opinion", opinion.getText().toString());
                parameters.put("processInstanceId", jsonObject.getString("processInstanceId"));
                parameters.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                parameters.put("cause", jsonObject.getString("cause"));
                parameters.put("title", jsonObject.getString("processName"));
                parameters.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                parameters.put("handlePeople", DefaultFragment.objUser.getString("label"));
                parameters.put("yesOrNo", "1");
                parameters.put("createTime", jsonObject.getString("createTime"));
                parameters.put("startUser", jsonObject.getString("startUserId"));
                parameters.put("startUserName", jsonObject.getString("startUserName"));
                parameters.put("taskName", jsonObject.getString("taskName"));
                parameters.put("taskId", jsonObject.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            } else if (i == 2) {
                // Completion sends the process descriptors from allJSON and the handler's identity
                // and labels from objUser.
                parameters.put("templateId", jsonObject.getString("templateId"));
                parameters.put("opinion", opinion.getText().toString());
                parameters.put("processInstanceId", jsonObject.getString("processInstanceId"));
                parameters.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                parameters.put("cause", jsonObject.getString("cause"));
                parameters.put("title", jsonObject.getString("processName"));
                parameters.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                parameters.put("handlePeople", DefaultFragment.objUser.getString("label"));
                parameters.put("yesOrNo", "1");
                parameters.put("createTime", jsonObject.getString("createTime"));
                parameters.put("startUser", jsonObject.getString("startUserId"));
                parameters.put("startUserName", jsonObject.getString("startUserName"));
                parameters.put("taskName", jsonObject.getString("taskName"));
                parameters.put("taskId", jsonObject.getString("taskId"));
                parameters.put("id", id);
                parameters.put("dept", DefaultFragment.objUser.getString("plabel"));
                parameters.put("postName", DefaultFragment.objUser.getString("blabel"));
                parameters.put("user", DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            } else if (i == 3) {
                // Withdrawal sends no opinion, so sendWorkFlow also skips the default opinion for
                // this code.
                parameters.put("piId", jsonObject.getString("processInstanceId"));
                parameters.put("userId", DefaultFragment.objUser.getString("id"));
                parameters.put("taskId", jsonObject.getString("taskId"));
                parameters.put("type", "revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }
        // Callers pass only 0 to 3, so url is always one of the endpoints set above.
        Okhttp3.postJSON(SocialActivity.this, url, parameters, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject o = new JSONObject(retDetail);
                    String code = o.getString("code");
                    // On code 200 the screen closes; on any other code it stays open with the
                    // server's message.
                    if (code.equals("200")) {
                        Toast.makeText(SocialActivity.this.getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else {
                        Toast.makeText(SocialActivity.this.getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(SocialActivity.this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 将表单数据填入同名id的控件，并设置是否可编辑
     */
    private void setEnable(boolean editable) {
        // For each key in jsonFormData, looks up a view whose id resource name equals the key in
        // the app package, e.g. key "remark" resolves to R.id.remark and its text is set. A key
        // with no such view makes getIdentifier return 0 and findViewById return null, and the
        // inner catch then skips that key, so unrelated keys in the form data are ignored.
        try {
            JSONObject jsonObject = new JSONObject(jsonFormData);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                try {
                    String string = iterator.next();
                    String s = jsonObject.getString(string);
                    try {
                        EditText editText = findViewById(getResources().getIdentifier(string, "id", "com.renbevel.erp"));
                        // The "userId" key holds an id rather than display text, so it is stored
                        // in user_id and getPeople fetches the name to show. The focus and
                        // background rules below still apply to that field.
                        if (string.equals("userId")) {
                            user_id = s;
                            getPeople();
                        } else {
                            editText.setText(s);
                        }
                        // With editable false the field cannot take focus and gets the text_color
                        // background, which marks it read-only.
                        editText.setFocusable(editable);
                        if (!editable) {
                            editText.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The radio buttons are disabled only in read-only use; in mode "4" they stay enabled.
            if (!editable) {
                xingzhi_yes.setEnabled(false);
                xingzhi_no.setEnabled(false);
            }
            // Runs after the field loop, so a missing "householdRegister" key skips only the radio
            // setting. A value other than "0" or "1" leaves both buttons as they are.
            householdRegister = jsonObject.getString("householdRegister");
            if (householdRegister.equals("0")) {
                xingzhi_yes.setChecked(true);
            } else if (householdRegister.equals("1")) {
                xingzhi_no.setChecked(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private String getShiye() {

        // Builds the unempInsurStatus JSON array by hand. For example, text list ["A"], value list
        // ["0"] and qita03 text "x" give [{"groupChar":"0","groupText":"A","otherText":"x"}].
        StringBuilder json = new StringBuilder();
        json.append("[");
        // The separator is empty before the first element and "," afterwards, so elements are
        // comma-joined with no trailing comma.
        String douhao = "";
        for (int i = 0; i < unempInsurStatusList.size(); i++) {
            json.append(douhao + "{");
            json.append("\"groupChar\":");
            // groupChar and groupText are placed between literal quotes unescaped, while otherText
            // goes through JSONObject.quote, which escapes the typed text and supplies its own
            // quotes.
            json.append("\"" + unempInsurStatusCharList.get(i) + "\"");
            json.append(",");
            json.append("\"groupText\":");
            json.append("\"" + unempInsurStatusList.get(i) + "\"");
            json.append(",");
            json.append("\"otherText\":");
            // Only the entry whose value is "0" carries the free text; every other entry gets an
            // empty otherText.
            if (unempInsurStatusCharList.get(i).equals("0")) {
                json.append(JSONObject.quote(qita03.getText().toString()));
            } else {
                json.append("\"\"");
            }
            json.append("}");
            douhao = ",";
        }
        json.append("]");
        // An empty list yields "[]", which is returned as "" so the caller's empty check applies.
        if (json.toString().equals("[]")) {
            return "";
        }
        return json.toString();
    }


    private String getYiliao() {

        // Builds the medicInsurStatus array. Unlike the other two builders, every element has both
        // otherText and sincePayNum, and at most one of them is filled.
        StringBuilder json = new StringBuilder();
        json.append("[");
        String douhao = "";
        for (int i = 0; i < medicInsurStatusList.size(); i++) {
            json.append(douhao + "{");
            json.append("\"groupChar\":");
            json.append("\"" + medicInsurStatusCharList.get(i) + "\"");
            json.append(",");
            json.append("\"groupText\":");
            json.append("\"" + medicInsurStatusList.get(i) + "\"");
            json.append(",");
            // Value "0" takes its free text from qita02, value "1" takes sincePayNum from qita04,
            // and any other value leaves both empty. For example, value "1" with qita04 "12" gives
            // "otherText":"","sincePayNum":"12".
            if (medicInsurStatusCharList.get(i).equals("0")) {
                json.append("\"otherText\":");
                json.append(JSONObject.quote(qita02.getText().toString()));
                json.append(",");
                json.append("\"sincePayNum\":\"\"");
            } else if (medicInsurStatusCharList.get(i).equals("1")) {
                json.append("\"otherText\":\"\"");
                json.append(",");
                json.append("\"sincePayNum\":");
                json.append(JSONObject.quote(qita04.getText().toString()));
            } else {
                json.append("\"otherText\":\"\"");
                json.append(",");
                json.append("\"sincePayNum\":\"\"");
            }
            json.append("}");
            douhao = ",";
        }
        json.append("]");
        if (json.toString().equals("[]")) {
            return "";
        }
        return json.toString();
    }

    private String getYanglao() {

        // Builds the endInsurStatus array in the same shape as getShiye, taking the free text for
        // value "0" from qita01.
        StringBuilder json = new StringBuilder();
        json.append("[");
        String douhao = "";
        for (int i = 0; i < endInsurStatusList.size(); i++) {
            json.append(douhao + "{");
            json.append("\"groupChar\":");
            json.append("\"" + endInsurStatusCharList.get(i) + "\"");
            json.append(",");
            json.append("\"groupText\":");
            json.append("\"" + endInsurStatusList.get(i) + "\"");
            json.append(",");
            json.append("\"otherText\":");
            if (endInsurStatusCharList.get(i).equals("0")) {
                json.append(JSONObject.quote(qita01.getText().toString()));
            } else {
                json.append("\"\"");
            }
            json.append("}");
            douhao = ",";
        }
        json.append("]");
        if (json.toString().equals("[]")) {
            return "";
        }
        return json.toString();
    }

    @Override
    protected void onResume() {
        // Also runs after onCreate and whenever the screen returns to the front, such as after the
        // person picker, so the person fields always reflect the current user_id.
        super.onResume();
        getPeople();
    }

    public void getPeople() {
        // GETs the person record for user_id. On code 200 it fills six read-only fields from
        // "data"; a network failure only closes the dialog, without a toast.
        showProgressDialog(SocialActivity.this);
        ArrayMap parameters = new ArrayMap();
        parameters.put("id", user_id);
        Okhttp3.get("/api/org/findSysUser", parameters, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        // workNum goes to num, label to userId, plabel to gangwei, blabel to dep,
                        // idNumber to sfzh and entryDate to entry.
                        num.setText(data.getString("workNum"));//工号
                        userId.setText(data.getString("label"));//姓名
                        gangwei.setText(data.getString("plabel"));//岗位
                        dep.setText(data.getString("blabel"));//部门
                        sfzh.setText(data.getString("idNumber"));//身份证号码
                        entry.setText(data.getString("entryDate"));//入职日期
                    } else {
                        Toast.makeText(SocialActivity.this.getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; clearing the shared user_id keeps a
        // later screen from starting with this person.
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    public void clearData() {
        // Only the static person id needs resetting; everything else belongs to this instance.
        user_id = "";
    }

    /**
     * The three checkbox containers and the radio group are assigned in onCreate and filled by
     * getInfo.
     */
    AutoNextLineLinearLayout yanglaoLL, yiliaoLL, shiyeLL;
    RadioGroup xingzhi_rg;
    RadioButton xingzhi_yes, xingzhi_no;

    //获取医疗、养老、失业状态
    public void getInfo() {

        // Requests all three dictionary groups in one call as a comma-separated list. On code 200,
        // "data" holds one array per group name, each item having itemText and itemValue, and each
        // group gets one checkbox per item plus an edit row.
        final ArrayMap parameters = new ArrayMap();
        parameters.put("groupChars", "endInsurStatus,medicInsurStatus,unempInsurStatus");
        Okhttp3.postJSON(SocialActivity.this, "/api/msg/findDdItmeByChars", parameters, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String retDetail = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        JSONObject o = new JSONObject(jsonObject.getString("data"));
                        JSONArray jsonArray = new JSONArray(o.getString("endInsurStatus"));
                        LayoutInflater inflater = LayoutInflater.from(SocialActivity.this);
                        // The free-text row is created before the loop so the prefill can write
                        // into qita01, and it is added after the checkboxes so it appears last in
                        // the group.
                        View childView1 = inflater.inflate(R.layout.item_edittext, null);
                        qita01 = childView1.findViewById(R.id.qita);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject obj = jsonArray.getJSONObject(i);
                            View view = inflater.inflate(R.layout.item_check2, null);
                            final CheckBox ck = view.findViewById(R.id.ck);
                            ck.setText(obj.getString("itemText"));
                            try {
                                // For screens opened with a bundle, any item whose itemText equals
                                // a saved entry's groupText is checked and appended to both lists,
                                // so resubmitting keeps the prior selection. Matching is by
                                // display text, not by value. Parse errors are swallowed and leave
                                // the item unchecked, but the item is still added to the view.
                                if (leibie != "") {
                                    JSONObject jsonObject1 = new JSONObject(jsonFormData);
                                    JSONArray jsonArray1 = new JSONArray(jsonObject1.getString("yanglao"));
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject obj1 = jsonArray1.getJSONObject(j);
                                        if (obj1.getString("groupText").equals(obj.getString("itemText"))) {
                                            ck.setChecked(true);
                                            if (obj1.getString("groupText").equals("其他")) {
                                                qita01.setText(obj1.getString("otherText"));
                                            }
                                            endInsurStatusList.add(obj.getString("itemText"));//养老state集合
                                            endInsurStatusCharList.add(obj.getString("itemValue"));//养老state数字集合
                                        }
                                    }
                                    // Outside mode "4" the restored choices and their text are
                                    // locked.
                                    if (!leibie.equals("4")) {
                                        ck.setEnabled(false);
                                        qita01.setEnabled(false);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // Clicks keep the paired lists in step: checking appends the item's
                            // text and value, and unchecking removes the first equal entry from
                            // each list.
                            ck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        if (ck.isChecked()) {
                                            endInsurStatusList.add(obj.getString("itemText"));//养老state集合
                                            endInsurStatusCharList.add(obj.getString("itemValue"));//养老state数字集合
                                        } else {
                                            endInsurStatusList.remove(obj.getString("itemText"));
                                            endInsurStatusCharList.remove(obj.getString("itemValue"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            yanglaoLL.addView(view);
                        }
                        yanglaoLL.addView(childView1);

                        JSONArray jsonArray2 = new JSONArray(o.getString("medicInsurStatus"));
                        // The medical group needs two edit rows: childView2 for the free text and
                        // childView3 for the sincePayNum value.
                        View childView2 = inflater.inflate(R.layout.item_edittext, null);
                        View childView3 = inflater.inflate(R.layout.item_edittext, null);
                        qita02 = childView2.findViewById(R.id.qita);
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            final JSONObject obj = jsonArray2.getJSONObject(i);
                            View view = inflater.inflate(R.layout.item_check2, null);
                            final CheckBox ck = view.findViewById(R.id.ck);
                            ck.setText(obj.getString("itemText"));
                            qita04 = childView3.findViewById(R.id.qita);
                            try {
                                if (leibie != "") {
                                    JSONObject jsonObject1 = new JSONObject(jsonFormData);
                                    JSONArray jsonArray1 = new JSONArray(jsonObject1.getString("yiliao"));
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject obj1 = jsonArray1.getJSONObject(j);
                                        if (obj1.getString("groupText").equals(obj.getString("itemText"))) {
                                            ck.setChecked(true);
                                            if (obj1.getString("groupText").equals("其他")) {
                                                qita02.setText(obj1.getString("otherText"));
                                            }
                                            // A saved "自缴" entry restores its sincePayNum into
                                            // qita04, matching how getYiliao writes it for value
                                            // "1".
                                            if (obj1.getString("groupText").equals("自缴")) {
                                                qita04.setText(obj1.getString("sincePayNum"));
                                            }
                                            medicInsurStatusList.add(obj.getString("itemText"));//医疗state集合
                                            medicInsurStatusCharList.add(obj.getString("itemValue"));//医疗state数字集合
                                        }
                                    }
                                    if (!leibie.equals("4")) {
                                        ck.setEnabled(false);
                                        qita02.setEnabled(false);
                                        qita04.setEnabled(false);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            ck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        if (ck.isChecked()) {
                                            medicInsurStatusList.add(obj.getString("itemText"));//医疗state集合
                                            medicInsurStatusCharList.add(obj.getString("itemValue"));//医疗state数字集合
                                        } else {
                                            medicInsurStatusList.remove(obj.getString("itemText"));
                                            medicInsurStatusCharList.remove(obj.getString("itemValue"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            yiliaoLL.addView(view);
                            // The sincePayNum row is inserted directly below the item whose value
                            // is "1". If no item has that value, the row is never shown, though
                            // qita04 still exists.
                            if (obj.getString("itemValue").equals("1")) {
                                yiliaoLL.addView(childView3);
                            }
                        }
                        // The free-text row closes the medical group, after every checkbox.
                        yiliaoLL.addView(childView2);

                        // The unemployment group repeats the pension pattern with qita03 and the
                        // "shiye" key of the saved form.
                        JSONArray jsonArray3 = new JSONArray(o.getString("unempInsurStatus"));
                        View childView4 = inflater.inflate(R.layout.item_edittext, null);
                        qita03 = childView4.findViewById(R.id.qita);
                        for (int i = 0; i < jsonArray3.length(); i++) {
                            final JSONObject obj = jsonArray3.getJSONObject(i);
                            View view = inflater.inflate(R.layout.item_check2, null);
                            final CheckBox ck = view.findViewById(R.id.ck);
                            ck.setText(obj.getString("itemText"));
                            try {
                                if (leibie != "") {
                                    JSONObject jsonObject1 = new JSONObject(jsonFormData);
                                    JSONArray jsonArray1 = new JSONArray(jsonObject1.getString("shiye"));
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject obj1 = jsonArray1.getJSONObject(j);
                                        if (obj1.getString("groupText").equals(obj.getString("itemText"))) {
                                            ck.setChecked(true);
                                            if (obj1.getString("groupText").equals("其他")) {
                                                qita03.setText(obj1.getString("otherText"));
                                            }
                                            unempInsurStatusList.add(obj.getString("itemText"));//失业state集合
                                            unempInsurStatusCharList.add(obj.getString("itemValue"));//失业state数字集合
                                        }
                                    }
                                    if (!leibie.equals("4")) {
                                        ck.setEnabled(false);
                                        qita03.setEnabled(false);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            ck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        if (ck.isChecked()) {
                                            unempInsurStatusList.add(obj.getString("itemText"));//失业state集合
                                            unempInsurStatusCharList.add(obj.getString("itemValue"));//失业state数字集合
                                        } else {
                                            unempInsurStatusList.remove(obj.getString("itemText"));
                                            unempInsurStatusCharList.remove(obj.getString("itemValue"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            shiyeLL.addView(view);
                        }
                        shiyeLL.addView(childView4);
                    } else {
                        Toast.makeText(SocialActivity.this.getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // getInfo never shows a progress dialog, so its failure path only shows the toast.
                Toast.makeText(SocialActivity.this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
