/*
 * Shows a subsidy request form that is sent through a server-side approval process, and lets the
 * user handle that process. Without a "Message" bundle it starts a new form: the handling person
 * is filled from DefaultFragment.objUser, and login_btn posts the form to the start endpoint. With
 * a bundle, leibie picks a mode. In "4" the stored form is reloaded for editing and resubmitted.
 * In "1", "2" and "3" the form is read-only, and the approval buttons lead through sendWorkFlow,
 * then setAlert, then sendPost. The field controlSwich gates every picker. getInfo fills quitList,
 * which the ldaType picker reads.
 */
package com.renbevel.erp.activity.manager;

import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class SubsidyActivity extends BaseActivity {
    ImageView back;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    Button login_btn;
    String uid="";
    private EditText remark, ldaMoney;
    TextView day;
    private EditText ldaType;
    String imgUrl = "";
    String handover = "0";
    long count = 0;
    /**
     * Comes from the bundle and is used as-is in the diagram URL, getProcessInfo, getOpinion and
     * the resubmit body. It stays empty for a new form.
     */
    String processInstanceId = "";
    TextView getProces;
    /**
     * Holds the saved form values as a JSON string, keyed by view id names. Only setEnable reads
     * it.
     */
    String jsonFormData = "";
    /**
     * Holds the process record as a JSON string. Mode "4" reads templateId and taskId from it,
     * mode "2" reads the bt02 visibility flags, and sendPost reads every field it sends for an
     * action.
     */
    String allJSON = "";
    Button bt01;
    Button bt02;
    Button bt03;
    LinearLayout opinionL;
    LinearLayout opinionLL;
    LinearLayout shenheLL;
    String templateId = "";
    String taskId = "";
    /**
     * Holds the mode from the bundle, one of "1" to "4". It stays "" when the screen opens without
     * a bundle, and login_btn and getInfo both branch on it.
     */
    String leibie = "";
    /**
     * Sent as "id" only by the hangUp (action 0) and complete (action 2) requests.
     */
    String id = "";
    /**
     * While false, the date, person and type pickers ignore taps, and the radio listener ignores
     * check changes. It is true for new forms and mode "4", and false for the read-only modes.
     */
    boolean controlSwich=true;
    private EditText opinion;
    /**
     * Set together with rejectUserId when the user picks a row in the reject action sheet, and
     * read by sendPost for action 1 only.
     */
    String rejectTaskId="";
    String rejectUserId="";
    /**
     * Three parallel lists built by getProcessInfo, one entry per task at the same index: display
     * name, user id and task id. They stay null if that request returns no rows.
     */
    ArrayList huituilist;
    ArrayList huituilistUserValue;
    ArrayList huituilistValue;
    /**
     * Public and static, so code outside this activity can reach the field. onDestroy clears it
     * only while it still refers to this activity's view.
     */
    public static EditText transactionalPerson;
    /**
     * Stays null until getInfo succeeds. While it is null, tapping ldaType does nothing.
     */
    ArrayList quitList;
    RadioGroup sex_rg;
    RadioButton sex_yes, sex_no;
    /**
     * Set to "0" when sex_yes is checked and "1" otherwise. It is sent as "isAundertakes" and
     * restored by setEnable.
     */
    String undertakeFlag = "0";
    /**
     * Holds the id sent as transactionalPersonId. It is static, so it outlives the activity, and
     * clearData resets it whenever the screen closes through the back arrow, the back key or a
     * successful submit.
     */
    public static String user_id="";
    private EditText occurrenceTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsidy);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        MainActivity.pageName = "SubsidyActivity";
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static user_id is cleared before finishing, so the next form doesn't pick up
                // this handler's id.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        sex_rg = findViewById(R.id.sex_rg);
        sex_yes = findViewById(R.id.sex_yes);
        sex_no = findViewById(R.id.sex_no);
        sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                // While controlSwich is false, checking a button leaves undertakeFlag alone. setEnable
                // sets undertakeFlag itself before calling setChecked, and it runs while controlSwich is
                // still false, so the stored value is what remains.
                if(controlSwich){
                    if (checkedId == sex_yes.getId()) {
                        undertakeFlag = "0";
                    } else {
                        undertakeFlag = "1";
                    }
                }
            }
        });

        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String processUrl = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                // The process resource for the current instance is fetched from this URL and
                // displayed by ImageGesture.show. The request carries processInstanceId, which is
                // empty for a new form.
                ImageGesture.show(SubsidyActivity.this, processUrl);
            }
        });
        transactionalPerson = findViewById(R.id.transactionalPerson);
        transactionalPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich) {
                    // peopleOrPost is set to "0" in MainActivity before the people picker opens.
                    // The picker runs only while the form is editable.
                    MainActivity.peopleOrPost = "0";
                    startActivity(new Intent(SubsidyActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        occurrenceTime = findViewById(R.id.occurrenceTime);
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Adding zero days leaves the calendar at now, so the field starts at today's date in
        // yyyy-MM-dd form.
        c.add(Calendar.DATE, 0);
        occurrenceTime.setText(s.format(c.getTime()));
        occurrenceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(SubsidyActivity.this);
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
                            occurrenceTime.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                        }
                    });
                    dialog.show();
                }
            }
        });
        remark = findViewById(R.id.remark);
        day = findViewById(R.id.day);
        ldaType = findViewById(R.id.ldaType);
        ldaType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich && quitList != null) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SubsidyActivity.this);
                    // The titles array keeps the order of quitList, so the clicked index picks the
                    // matching item text.
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    alertBuilder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ldaType.setText(titles[which]);
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.show();
                }
            }
        });
        ldaMoney = findViewById(R.id.ldaMoney);
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the date, amount and remark are required. The handling person and type are
                // sent even when empty.
                if (occurrenceTime.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "时间不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ldaMoney.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "金额不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (remark.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog(SubsidyActivity.this);
                String urls = "";
                ArrayMap<String, Object> arrayMap = new ArrayMap<>();
                arrayMap.put("transactionalPerson", transactionalPerson.getText().toString());
                arrayMap.put("transactionalPersonId", user_id);
                // typeId is always "3" in this form's data.
                arrayMap.put("typeId","3");
                arrayMap.put("occurrenceTime", occurrenceTime.getText().toString());
                arrayMap.put("ldaType", ldaType.getText().toString());
                arrayMap.put("ldaMoney", ldaMoney.getText().toString());
                arrayMap.put("remark", remark.getText().toString());
                arrayMap.put("isAundertakes", undertakeFlag);
                // The form data is turned into a JSON string and sent under "datas". The server
                // therefore receives it as a string value inside the outer JSON body, not as a
                // nested object.
                JSONObject jsonObjects = new JSONObject(arrayMap);
                String cs = jsonObjects.toString();
                ArrayMap<String, Object> arrayMapss = new ArrayMap<>();
                // If no user is logged in, the progress dialog is hidden and nothing is sent, with
                // no message shown.
                if (DefaultFragment.objUser != null) {
                    try {
                        arrayMapss.put("startUserId", DefaultFragment.objUser.getString("id"));
                        arrayMapss.put("startUserName", DefaultFragment.objUser.getString("label"));
                        arrayMapss.put("branchId", DefaultFragment.objUser.getString("branchId"));
                        arrayMapss.put("cause", "");
                        arrayMapss.put("tableType", "TABLE_BZD");
                        arrayMapss.put("datas", cs);//业务数据
                        arrayMapss.put("clientType", "android");
                        urls = "/api/process/service/start";
                        // In mode "4" the same form data resubmits the existing instance. The
                        // instance, task and template ids are added, and the endpoint changes from
                        // start to stayhairMatterCompl.
                        if (leibie.equals("4")) {
                            arrayMapss.put("processInstanceId", processInstanceId);
                            arrayMapss.put("taskId", taskId);
                            arrayMapss.put("templateId", templateId);
                            urls = "/api/process/service/stayhairMatterCompl";
                        }
                        Okhttp3.postJSON(SubsidyActivity.this, urls, arrayMapss, new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) {
                                String resulttest = info.getRetDetail();
                                try {
                                    JSONObject obj = new JSONObject(resulttest);
                                    // Success is the string code "200". On success the static
                                    // handler id is cleared and the screen closes. Any other code
                                    // keeps the screen open and shows the server message.
                                    if (obj.getString("code").equals("200")) {
                                        hideProgressDialog();
                                        clearData();
                                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                        finish();
                                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                    } else {
                                        hideProgressDialog();
                                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
        });
        opinionLL = findViewById(R.id.opinionLL);
        opinionL=findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("Message");
        // Any bundle first makes the screen read-only: controlSwich is false, login_btn is hidden
        // and the approval area is shown. Each leibie branch below then adjusts that state.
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
            if (leibie.equals("4")) {
                // setEnable runs before controlSwich turns back on, and that order matters for the
                // radio listener. The ids needed by the resubmit request are then read from the
                // process record.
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
                // Read-only. Only bt02 can appear, labelled "流程撤回" (action 3), and only when
                // actType is "1", isSuspended is not "1", isRevoke is not "2" and flowState is not
                // "2". For example, with actType "1", isSuspended "0", isRevoke "0" and flowState
                // "1", the button shows. With flowState "2" it is hidden again.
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
                // Read-only with the whole approval area hidden, so no action is possible.
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {
                // Read-only with all three approval buttons left as they are. getProcessInfo loads
                // the tasks offered in the reject sheet. bt02 keeps its existing label here, and
                // its click handler acts on that label.
                setEnable(false);
                getProcessInfo();
            }
            // The recorded opinions are loaded for every bundle mode, including "4".
            getOpinion();
        } else {
            try {
                // New form: the logged-in user is preset as the handling person, and their id goes
                // into the static user_id.
                user_id = DefaultFragment.objUser.getString("id");
                transactionalPerson.setText(DefaultFragment.objUser.getString("label"));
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
                // bt02 chooses its action by its current label. A label other than these two does
                // nothing.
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
        // The subsidy types are loaded in every mode, without a progress dialog.
        getInfo();

    }
    /**
     * Fills the three parallel reject lists from the instance's tasks. If the list comes back
     * empty, the lists keep their previous value, null on first load, and the reject action shows
     * nothing.
     */
    private void getProcessInfo() {
        showProgressDialog(SubsidyActivity.this);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(SubsidyActivity.this, "/api/process/service/getProcessInfo", arrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String resulttest = info.getRetDetail();
                try {
                    JSONObject jO = new JSONObject(resulttest);
                    if (jO.getString("code").equals("200")) {
                        JSONArray jsonArray = new JSONArray(jO.getString("list"));
                        if (jsonArray.length() > 0) {
                            huituilist = new ArrayList<>();
                            huituilistUserValue = new ArrayList<>();
                            huituilistValue = new ArrayList<>();
                            // The name, user id and task id are added at the same index n, which
                            // is what lets the action sheet use one index for all three lists.
                            for (int n = 0; n < jsonArray.length(); n++) {
                                JSONObject obj = jsonArray.getJSONObject(n);
                                huituilist.add(obj.getString("taskUserName"));
                                huituilistUserValue.add(obj.getString("taskUserId"));
                                huituilistValue.add(obj.getString("taskId"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jO.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Renders the opinion history for the instance into opinionLL: one title row, then one row per
     * entry showing the handler with their step name, the time and the opinion.
     */
    private void getOpinion() {
        showProgressDialog(SubsidyActivity.this);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(SubsidyActivity.this, "/api/process/service/findHandleOpinion", arrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String resulttest = info.getRetDetail();
                try {
                    JSONObject jO = new JSONObject(resulttest);
                    if (jO.getString("code").equals("200")) {
                        JSONArray jsonArray = new JSONArray(jO.getString("list"));
                        // The old rows are removed first, so a repeated call doesn't duplicate
                        // them. An empty list leaves the container empty but doesn't change its
                        // visibility.
                        opinionLL.removeAllViews();
                        if (jsonArray.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater layoutInflater = LayoutInflater.from(SubsidyActivity.this);
                            View layout = layoutInflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(layout);
                            for (int n = 0; n < jsonArray.length(); n++) {
                                JSONObject obj = jsonArray.getJSONObject(n);
                                View layout2 = layoutInflater.inflate(R.layout.item_opinion, null);
                                TextView name = layout2.findViewById(R.id.name);
                                TextView time = layout2.findViewById(R.id.time);
                                TextView demo = layout2.findViewById(R.id.demo);
                                name.setText(obj.getString("handlePeople") + " (" + obj.getString("examinationName") + ")");
                                time.setText(obj.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + obj.getString("opinion"));
                                opinionLL.addView(layout2);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jO.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * action is the action code: 0 goes to hangUp (bt01), 1 to reject through RevokeRejectJump, 2
     * to complete (bt03) and 3 to revoke through RevokeRejectJump. Every action except revoke
     * sends "通过" when the opinion is left empty.
     */
    private void sendWorkFlow(int action) {
        if (action != 3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }
        if (action == 1) {
            // If getProcessInfo hasn't filled the lists, the reject request does nothing.
            if (huituilist != null) {
                final String[] items = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] huituilistValues = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] huituilistUserValues = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(SubsidyActivity.this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int n = 0; n < items.length; n++) {
                    // The loop index is copied into a final variable so each sheet item's listener
                    // keeps its own row.
                    final int x = n;
                    dialog.addSheetItem(items[n], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId = huituilistValues[x];
                                    rejectUserId = huituilistUserValues[x];
                                    // The confirmation opens only after the chosen task and user
                                    // ids are stored, so sendPost(1) reads the ids the user
                                    // picked.
                                    setAlert(action);
                                }
                            });
                }
                dialog.show();
            }
        } else {
            setAlert(action);
        }
    }

    /**
     * Asks for confirmation. Only the positive button calls sendPost with the same action, and the
     * negative button just closes the dialog.
     */
    private void setAlert(int action) {
        new com.renbevel.erp.util.AlertDialog(SubsidyActivity.this, 0, "").builder()
                .setTitle("提示")
                .setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendPost(action);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();
    }

    /**
     * Builds the request body from allJSON (the process record) and DefaultFragment.objUser
     * according to action, then posts it. On code "200" the screen closes; otherwise the server
     * message is shown.
     */
    private void sendPost(int action) {
        showProgressDialog(SubsidyActivity.this);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        String url = "";
        try {
            // If allJSON can't be parsed, or any key read below is missing, the dialog is hidden
            // and no request is sent.
            JSONObject TJobject = new JSONObject(allJSON);
            if (action == 0) {
                arrayMap.put("processInstanceId", processInstanceId);
                arrayMap.put("templateId", TJobject.getString("templateId"));
                arrayMap.put("opinion", opinion.getText().toString());
                arrayMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                arrayMap.put("yesOrNo", "1");
                arrayMap.put("taskName", TJobject.getString("taskName"));
                arrayMap.put("taskId", TJobject.getString("taskId"));
                arrayMap.put("id", id);
                url = "/api/process/service/hangUp";
            } else if (action == 1) {
                // The reject request sends the instance id twice, as piId and as
                // processInstanceId, both taken from the record.
                arrayMap.put("piId", TJobject.getString("processInstanceId"));
                arrayMap.put("userId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("taskId", TJobject.getString("taskId"));
                arrayMap.put("type", "reject");
                arrayMap.put("rejectUserId", rejectUserId);
                arrayMap.put("rejectTaskId", rejectTaskId);
                arrayMap.put("opinion", opinion.getText().toString());
                arrayMap.put("processInstanceId", TJobject.getString("processInstanceId"));
                arrayMap.put("processDefinitionId", TJobject.getString("processDefinitionId"));
                arrayMap.put("cause", TJobject.getString("cause"));
                arrayMap.put("title", TJobject.getString("processName"));
                arrayMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                arrayMap.put("yesOrNo", "1");
                arrayMap.put("createTime", TJobject.getString("createTime"));
                arrayMap.put("startUser", TJobject.getString("startUserId"));
                arrayMap.put("startUserName", TJobject.getString("startUserName"));
                arrayMap.put("taskName", TJobject.getString("taskName"));
                arrayMap.put("taskId", TJobject.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            } else if (action == 2) {
                // Complete sends the same record fields as reject, plus the template id, the row
                // id and the current user's plabel, blabel and label.
                arrayMap.put("templateId", TJobject.getString("templateId"));
                arrayMap.put("opinion", opinion.getText().toString());
                arrayMap.put("processInstanceId", TJobject.getString("processInstanceId"));
                arrayMap.put("processDefinitionId", TJobject.getString("processDefinitionId"));
                arrayMap.put("cause", TJobject.getString("cause"));
                arrayMap.put("title", TJobject.getString("processName"));
                arrayMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                arrayMap.put("yesOrNo", "1");
                arrayMap.put("createTime", TJobject.getString("createTime"));
                arrayMap.put("startUser", TJobject.getString("startUserId"));
                arrayMap.put("startUserName", TJobject.getString("startUserName"));
                arrayMap.put("taskName", TJobject.getString("taskName"));
                arrayMap.put("taskId", TJobject.getString("taskId"));
                arrayMap.put("id", id);
                arrayMap.put("dept", DefaultFragment.objUser.getString("plabel"));
                arrayMap.put("postName", DefaultFragment.objUser.getString("blabel"));
                arrayMap.put("user", DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            } else if (action == 3) {
                // Revoke sends only the instance, user and task ids plus the type. No opinion is
                // included, which is why sendWorkFlow leaves the opinion field alone for action 3.
                arrayMap.put("piId", TJobject.getString("processInstanceId"));
                arrayMap.put("userId", DefaultFragment.objUser.getString("id"));
                arrayMap.put("taskId", TJobject.getString("taskId"));
                arrayMap.put("type", "revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }
        // The request goes out only after the whole body was built without a JSON error.
        Okhttp3.postJSON(SubsidyActivity.this, url, arrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String resultTs = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(resultTs);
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
     * Copies every key of jsonFormData into the EditText whose id resource name equals that key.
     * Keys with no matching EditText fail on the cast or null view and are skipped by the inner
     * catch. If editable is false, each field becomes unfocusable and gets the read-only background.
     */
    private void setEnable(boolean editable) {
        try {
            JSONObject jsonObject = new JSONObject(jsonFormData);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    try {
                        // The id resource is looked up by name in the package "com.renbevel.erp".
                        // An unknown name yields 0, so findViewById returns null and the inner
                        // catch skips that key.
                        EditText editText = findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                        if (key.equals("transactionalPerson")) {
                            // For the handling person, the static user_id is also restored from
                            // transactionalPersonId. If that key is missing, the text is already
                            // set before the inner catch skips the remaining steps for this key.
                            editText.setText(value);
                            user_id=jsonObject.getString("transactionalPersonId");
                        } else {
                            editText.setText(value);
                        }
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
            // isAundertakes is read after the loop. If it is missing, the outer catch skips both
            // the radio restore and the disabling below. A value other than "0" or "1" is stored
            // but checks neither button.
            undertakeFlag = jsonObject.getString("isAundertakes");
            if (undertakeFlag.equals("0")) {
                sex_yes.setChecked(true);
            } else if (undertakeFlag.equals("1")) {
                sex_no.setChecked(true);
            }
            // The radio buttons are disabled only in read-only use. In mode "4" they stay active.
            if (!editable) {
                sex_yes.setEnabled(false);
                sex_no.setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 补贴类型数据获取
     */
    public void getInfo() {
        // Fetches the dictionary group "subsidyType" and rebuilds quitList from each item's
        // itemText, keeping the server's order.
        ArrayMap<String, Object> arrayMap = new ArrayMap<String, Object>();
        arrayMap.put("groupChars", "subsidyType");
        Okhttp3.postJSON(SubsidyActivity.this, "/api/msg/findDdItmeByChars", arrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String resulttest = info.getRetDetail();
                try {
                    JSONObject obj = new JSONObject(resulttest);
                    if (obj.getString("code").equals("200")) {
                        JSONObject data = new JSONObject(obj.getString("data"));
                        JSONArray list = new JSONArray(data.getString("subsidyType"));
                        // quitList is replaced only on a "200" reply, so a failed load leaves it
                        // null and the type picker stays inert.
                        quitList = new ArrayList<>();
                        for (int n = 0; n < list.length(); n++) {
                            JSONObject jsonObject = list.getJSONObject(n);
                            quitList.add(jsonObject.getString("itemText"));
                            // With no bundle, leibie still holds its initial "", so the first type
                            // is preset as the default. Other modes keep the value restored by
                            // setEnable.
                            if (leibie == "" && n == 0) {
                                ldaType.setText(jsonObject.getString("itemText"));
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
     * PermissionGen calls these annotated methods by request code once onRequestPermissionsResult
     * forwards the result. Success on 10001 or 10002 opens the camera or the gallery, and failure
     * on either shows the settings prompt.
     */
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
        /**PermissionGen needs to be added**/
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the camera or gallery are passed to the photo helper for handling.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Offers to open this app's system details page, where the user can grant the refused
     * permission.
     */
    public void showDialog() {
        new com.renbevel.erp.util.AlertDialog(SubsidyActivity.this, 0, "").builder()
                .setTitle("提示")
                .setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();
    }
    @Override

    public void onBackPressed() {
        // Closes the screen the same way as the back arrow, including clearing the static handler
        // id.
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
    /**
     * Only the static user_id is reset here. The static transactionalPerson view is released in
     * onDestroy.
     */
    public void clearData(){
        user_id="";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The context check clears the static view only if it belongs to this activity. A view set
        // by a newer SubsidyActivity's onCreate is left alone, while this destroyed activity is no
        // longer held through the field.
        if (transactionalPerson != null && transactionalPerson.getContext() == this) {
            transactionalPerson = null;
        }
    }
}
