/*
 * Drives one form screen for a 暂待发文 record, either creating a new one or showing an existing
 * process instance. With no "Message" bundle the screen starts editable, fills the person from
 * DefaultFragment.objUser and posts a start request from login_btn. With a bundle, leibie picks
 * the mode: "4" refills the saved form editably and resubmits to a completion endpoint, while "1",
 * "2" and "3" refill it read-only and show review buttons that go through sendWorkFlow, then
 * setAlert, then sendPost. onCreate reads the bundle before getInfo runs, and onResume calls
 * getPeople, so person details follow the static user_id at each resume.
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

/**
 * 暂待发文
 */
public class TemporarySendActivity extends BaseActivity {

    ImageView back;

    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;//拍照/选图


    String uid = "";

    /**
     * Static, so it outlives this activity instance. It shows the handling person's label, set
     * from objUser for a new form, from the saved userName in setEnable, and again from
     * getPeople's reply on every resume.
     */
    public static EditText transactionalPerson;//办理人姓名 姓名
    private EditText occurrenceTime;//当月时间
    private EditText remark;//备注
    private EditText cause;//暂待发文原因
    TextView day;

    RadioGroup sex_rg;
    RadioButton sex_yes, sex_no;
    TextView getProces;

    String imgUrl = "";
    String handover = "0";
    long count = 0;

    Button login_btn;

    // 流程审核
    LinearLayout opinionLL, opinionL;//审批意见列表 父布局
    LinearLayout shenheLL;
    private EditText opinion;//审核意见
    Button bt01, bt02, bt03;

    /**
     * The fields from here to id come from the launching bundle or from allJSON. For a new form
     * they stay "", and getInfo tests leibie against "" to detect that case.
     */
    String processInstanceId = "";//审批id
    String jsonFormData = "";//表单值
    String allJSON = "";//全部
    String templateId = "", taskId = "", leibie = "", id = "";

    /**
     * Null until getInfo succeeds. Until then cause's click handler does nothing, so the reason
     * picker cannot open before the list arrives.
     */
    ArrayList quitList;//字符集合
    /**
     * Static and reset to "" by clearData on the back arrow, on onBackPressed and after a
     * successful start submit. getPeople queries the server with whatever it holds at resume time.
     */
    public static String user_id = "";//发文人id
    /**
     * Guards the radio group and the person, date and reason pickers. It is true for a new form,
     * set false for every bundle mode, and set true again only for leibie "4".
     */
    boolean controlSwich = true;
    /**
     * The three lists are filled only by getProcessInfo, which runs only for leibie "1". Otherwise
     * they stay null, and sendWorkFlow(1) then shows nothing.
     */
    ArrayList huituilist, huituilistValue, huituilistUserValue;//审批人列表
    /**
     * Set when an item in the rollback action sheet is tapped, then read by sendPost for action 1.
     */
    String rejectTaskId = "", rejectUserId = "";//被回退人Id
    /**
     * Mirrors the radio pair: "1" for sex_yes and "2" for sex_no. It is sent as the form's type
     * and restored by setEnable from the saved type key.
     */
    String sendType = "1";
    /**
     * These four details and branchName are filled by getPeople from the user lookup, or by
     * setEnable from the saved form. All of them are written into the form map that login_btn
     * submits.
     */
    String jobNumber = "";
    String branchId = "";
    String branchName = "";
    String postName = "";
    String entryDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporary_send);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        MainActivity.pageName = "TemporarySendActivity";

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the static user_id before leaving. onBackPressed and a successful start
                // submit close the screen with the same reset and the same exit animation.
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
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Edits apply only while controlSwich is true. That holds for a new form and for
                // leibie "4"; the other bundle modes set it false in onCreate's bundle branch.
                if (controlSwich) {
                    // Any checked id other than sex_yes, including sex_no, selects "2".
                    if (checkedId == sex_yes.getId()) {
                        sendType = "1";
                    } else {
                        sendType = "2";
                    }
                }
            }

        });

        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The process diagram is addressed by processInstanceId. It is shown only when the
                // screen was opened with a bundle (onCreate's bundle branch).
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(TemporarySendActivity.this, url);
            }
        });

        transactionalPerson = findViewById(R.id.transactionalPerson);
        transactionalPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    // peopleOrPost "0" is set on MainActivity before SelectPeopleOragn starts.
                    // When this screen returns to the foreground, onResume runs getPeople with the
                    // current user_id.
                    MainActivity.peopleOrPost = "0";
                    Intent intent = new Intent(TemporarySendActivity.this, SelectPeopleOragn.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });

        occurrenceTime = findViewById(R.id.occurrenceTime);
        // The default uses the same "yyyy-MM" pattern as the picker, which the submit handler
        // relies on in login_btn's click handler.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        // Adding zero days keeps today's date, and only its year and month reach the field. A
        // screen opened in March shows "YYYY-03".
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        ca.add(Calendar.DATE, 0);//当前时间
        occurrenceTime.setText(format.format(ca.getTime()));

        occurrenceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(TemporarySendActivity.this);
                    //设置上下年分限制
                    dialog.setYearLimt(5);
                    //设置标题
                    dialog.setTitle("选择时间");
                    //设置类型
                    dialog.setType(DateType.TYPE_YM);
                    //设置消息体的显示格式，日期格式
                    dialog.setMessageFormat("yyyy-MM");
                    //不设置滚动变化回调
                    dialog.setOnChangeLisener(null);


                    //设置点击确定按钮回调
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // The yyyy-MM pattern pads the month to two digits, so a picked date
                            // in March yields "...-03". For a four-digit year the text is seven
                            // characters, which the submit handler's substrings need.
                            occurrenceTime.setText(DateFormat.format("yyyy-MM", date).toString());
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
            public void onClick(View view) {
                // titles is copied from quitList at click time, so the which index from the dialog
                // points into the same array the dialog shows.
                if (controlSwich && quitList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TemporarySendActivity.this);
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

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the date and the remark are checked, and an empty date is reported first.
                // The person and cause fields may be sent empty.
                if (!occurrenceTime.getText().toString().equals("")) {
                    if (!remark.getText().toString().equals("")) {
                        showProgressDialog(TemporarySendActivity.this);
                        // These keys are the same ones setEnable reads back when the record is
                        // reopened: userName, userId, dateOfEntry, branchId, date, postName,
                        // jobNumber, branchName and type. Renaming a key here breaks the refill.
                        ArrayMap<String, Object> map = new ArrayMap<>();
                        map.put("userName", transactionalPerson.getText().toString());
                        map.put("userId", user_id);
                        map.put("branchId", branchId);
                        map.put("branchName", branchName);
                        map.put("postName", postName);
                        map.put("jobNumber", jobNumber);
                        map.put("dateOfEntry", entryDate);
                        map.put("date", occurrenceTime.getText().toString());
                        // Both substrings assume the exact "yyyy-MM" shape set in onCreate:
                        // characters 0–3 become the year, 5–6 the month, and index 4 is the dash.
                        // For a value like "YYYY-MM", year is "YYYY" and month is "MM". Text
                        // shorter than 7 characters throws here.
                        map.put("year", occurrenceTime.getText().toString().substring(0, 4));
                        map.put("month", occurrenceTime.getText().toString().substring(5, 7));
                        map.put("cause", cause.getText().toString());
                        map.put("remark", remark.getText().toString());
                        map.put("type", sendType);

                        // The form is turned into a string, so the request carries it under datas
                        // as a JSON string value rather than a nested object.
                        JSONObject json = new JSONObject(map);
                        String jsonData = json.toString();

                        ArrayMap<String, Object> datas = new ArrayMap<>();
                        // With no user object the request is not sent, and only the progress
                        // dialog is hidden, with no message shown.
                        if (DefaultFragment.objUser != null) {
                            try {
                                // A missing id, label or branchId makes getString throw. The outer
                                // catch then hides the dialog and nothing is posted.
                                datas.put("startUserId", DefaultFragment.objUser.getString("id"));
                                datas.put("startUserName", DefaultFragment.objUser.getString("label"));
                                datas.put("branchId", DefaultFragment.objUser.getString("branchId"));
                                datas.put("cause", "");
                                datas.put("tableType", "TABLE_ZKFD");
                                datas.put("datas", jsonData);
                                datas.put("clientType", "android");
                                String url = "/api/process/service/start";

                                // Completing a suspended item reuses the form data but needs the
                                // ids read from allJSON in the leibie "4" branch and posts to a different endpoint.
                                if (leibie.equals("4")) {
                                    datas.put("processInstanceId", processInstanceId);
                                    datas.put("taskId", taskId);
                                    datas.put("templateId", templateId);
                                    url = "/api/process/service/stayhairMatterCompl";
                                }

                                Okhttp3.postJSON(TemporarySendActivity.this, url, datas, new Callback() {
                                    @Override
                                    public void onSuccess(HttpInfo info) {
                                        String result = info.getRetDetail();
                                        try {
                                            JSONObject jObject = new JSONObject(result);
                                            // getString coerces a numeric code to text, so a code
                                            // sent as the number 200 also matches "200". A non-200
                                            // reply keeps the form open and shows the server's
                                            // msg.
                                            if (jObject.getString("code").equals("200")) {
                                                hideProgressDialog();
                                                clearData();
                                                Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                finish();
                                                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                            } else {
                                                hideProgressDialog();
                                                Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "时间不可为空", Toast.LENGTH_SHORT).show();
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
        // The presence of this bundle decides the mode. A missing bundle means a new, editable
        // form.
        Bundle bd = intent.getBundleExtra("Message");
        if (bd != null) {
            leibie = bd.getString("leibie");
            processInstanceId = bd.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bd.getString("jsonFormData");
            allJSON = bd.getString("all");
            id = bd.getString("id");
            // These are the defaults for every bundle mode: read-only pickers, the submit button
            // hidden and the review area shown. The leibie branches below then adjust them.
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);

            if (leibie.equals("4")) {//暂挂事务办结
                // Refills the saved values and leaves the fields focusable. controlSwich is turned
                // back on so the pickers and radio group work again for a resubmit.
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);

                try {
                    JSONObject object = new JSONObject(allJSON);
                    // These ids are needed only when the suspended item is resubmitted by login_btn. A
                    // missing key leaves them "".
                    templateId = object.getString("templateId");
                    taskId = object.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (leibie.equals("2")) {//待办事宜
                setEnable(false);

                try {
                    JSONObject object = new JSONObject(allJSON);
                    // bt02 starts hidden and becomes the 流程撤回 button only when actType is "1",
                    // isSuspended is not "1" and isRevoke is not "2". flowState "2" hides it
                    // again. For example, actType "1", isSuspended "0", isRevoke "0" and flowState
                    // "1" leave it visible.
                    bt02.setVisibility(View.GONE);
                    if (object.getString("actType").equals("1")) {
                        if (!object.getString("isSuspended").equals("1")) {
                            if (!object.getString("isRevoke").equals("2")) {
                                bt02.setVisibility(View.VISIBLE);
                                bt02.setText("流程撤回");
                            }
                        }

                        if (object.getString("flowState").equals("2")) {
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // In the to-do mode only bt02 can remain, and only as revoke. The opinion input
                // and the submit and complete buttons are hidden.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);

            } else if (leibie.equals("3")) {//已办事宜
                // For handled items the whole review area and all three buttons are hidden. Only
                // the opinion list loaded by getOpinion stays on screen.
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {//办件数据
                // Only this mode loads the rollback candidates. The buttons keep their layout
                // visibility, and bt02's text is not changed here.
                setEnable(false);
                getProcessInfo();//获取流程信息
            }
            // Runs for every bundle mode, including "3", so past opinions are always listed when a
            // record is opened.
            getOpinion();//获取流程意见
        } else {
            try {
                // If id is missing, getString throws before the label line runs, leaving user_id
                // "" and the person field empty.
                user_id = DefaultFragment.objUser.getString("id");
                transactionalPerson.setText(DefaultFragment.objUser.getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //提交审批
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(0);
            }
        });

        //流程回退/撤回
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch depends on bt02's current text. onCreate sets it to 流程撤回 only in mode
                // "2", and any text other than the two checked here makes the tap do nothing.
                if (bt02.getText().toString().equals("流程回退")) {
                    sendWorkFlow(1);
                } else if (bt02.getText().toString().equals("流程撤回")) {
                    sendWorkFlow(3);
                }
            }
        });

        //完成
        bt03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(2);
            }
        });

        // The reason list is fetched in every mode, but getInfo's preselection applies only to new
        // forms.
        getInfo();//获取暂待发文原因
    }

    //开启权限
    public void showDialog() {
        // Opens this app's system details page through ACTION_APPLICATION_DETAILS_SETTINGS with a
        // package: URI built from getPackageName. Cancel only closes the dialog. Both
        // PermissionFail handlers below call this.
        new com.renbevel.erp.util.AlertDialog(this, 0, "").builder().setTitle("提示").setMsg("需要开启权限才能使用此功能").setPositiveButton("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", TemporarySendActivity.this.getPackageName(), null));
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
        super.onResume();

        // This runs on every resume, including the return from the people picker transactionalPerson opens.
        // The branch, post, job number and entry date fields therefore follow whatever user_id
        // holds at that moment.
        getPeople();


    }


    //获取用户
    public void getPeople() {
        // Shows the progress dialog and looks up the user named by user_id. On code "200" the data
        // field is itself a JSON string and is parsed again. Its values then replace workNum,
        // label, branchId, branchName, postName and entryDate in that order. A missing key stops
        // the copy there, so the later fields keep their previous values.
        showProgressDialog(TemporarySendActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("id", user_id);
        Okhttp3.get("/api/org/findSysUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.getString("code").equals("200")) {
                        JSONObject obj = new JSONObject(jObject.getString("data"));
                        jobNumber = obj.getString("workNum");
                        transactionalPerson.setText(obj.getString("label"));

                        branchId = obj.getString("branchId");
                        branchName = obj.getString("branchName");
                        postName = obj.getString("postName");
                        entryDate = obj.getString("entryDate");


                    } else {
                        Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failed lookup only hides the dialog, with no toast, and the person fields keep
                // their previous values.
                hideProgressDialog();

            }
        });

    }

    //获取流程数据
    private void getProcessInfo() {
        // Posts processInstanceId and expects list as a string holding an array of tasks. Each
        // entry adds its taskUserName, taskUserId and taskId at the same index of the three lists.
        // An empty list leaves the lists null, so rollback then shows no sheet.
        showProgressDialog(TemporarySendActivity.this);
        ArrayMap<String, Object> dataMap = new ArrayMap<>();
        dataMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(TemporarySendActivity.this, "/api/process/service/getProcessInfo", dataMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.getString("code").equals("200")) {
                        JSONArray data = new JSONArray(jObject.getString("list"));

                        if (data.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.getJSONObject(i);

                                huituilist.add(obj.getString("taskUserName"));
                                huituilistUserValue.add(obj.getString("taskUserId"));
                                huituilistValue.add(obj.getString("taskId"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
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

    //获取流程意见
    private void getOpinion() {
        // Fetches the opinion history for processInstanceId and rebuilds opinionLL from the reply.
        showProgressDialog(TemporarySendActivity.this);
        ArrayMap<String, Object> dataMap = new ArrayMap<>();
        dataMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(TemporarySendActivity.this, "/api/process/service/findHandleOpinion", dataMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.getString("code").equals("200")) {
                        JSONArray data = new JSONArray(jObject.getString("list"));
                        // Clearing first keeps a repeated reply from stacking rows. With an empty
                        // list the container is emptied but its visibility is left unchanged.
                        opinionLL.removeAllViews();

                        if (data.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater layoutInflater = LayoutInflater.from(TemporarySendActivity.this);
                            View title = layoutInflater.inflate(R.layout.item_opinion_title, null);
                            // One title row goes first, then one row per opinion. A handlePeople
                            // of "A" with an examinationName of "B" renders as "A (B)".
                            opinionLL.addView(title);

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.getJSONObject(i);
                                View view2 = layoutInflater.inflate(R.layout.item_opinion, null);
                                TextView name = view2.findViewById(R.id.name);
                                TextView time = view2.findViewById(R.id.time);
                                TextView demo = view2.findViewById(R.id.demo);

                                name.setText(obj.getString("handlePeople") + " (" + obj.getString("examinationName") + ")");
                                time.setText(obj.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + obj.getString("opinion"));
                                opinionLL.addView(view2);

                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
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

    // 0提交，1回退，2完成，3撤回
    private void sendWorkFlow(int action) {
        // An empty opinion defaults to 通过 for submit, rollback and complete. Revoke (3) is skipped
        // because sendPost sends no opinion for it.
        if (action != 3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }

        // Rollback needs a target task first. The sheet cannot be dismissed by touch or cancel,
        // and tapping an item stores that task's ids before confirming. If huituilist is null
        // nothing is shown. Either way the method returns here, so setAlert is not reached
        // directly.
        if (action == 1) {//回退选择任务节点
            if (huituilist != null) {
                // The three arrays are parallel. They were filled together in getProcessInfo, so index i
                // names the same task, task id and user in each.
                final String[] list = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(TemporarySendActivity.this);
                dialog.builder().setTitle("请选择操作")
                        .setCancelable(false).setCanceledOnTouchOutside(false);
                for (int i = 0; i < list.length; i++) {
                    // Each listener captures its own index, so it reads the matching entries of
                    // values and userIds.
                    final int finalI = i;
                    dialog.addSheetItem(list[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            rejectTaskId = values[finalI];
                            rejectUserId = userIds[finalI];

                            setAlert(action);
                        }
                    });
                }
                dialog.show();
            }

            return;
        }

        // Submit, complete and revoke need no extra choice and go straight to the confirmation
        // dialog.
        setAlert(action);

    }

    //弹出通过确定取消
    private void setAlert(int action) {
        // Only the confirm button sends the request, while cancel closes the dialog with nothing
        // sent. action is captured unchanged from sendWorkFlow.
        new com.renbevel.erp.util.AlertDialog(TemporarySendActivity.this, 0, "").builder().setTitle("提示").setMsg("确定操作吗？").setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPost(action);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();

    }

    //跳转
    private void sendPost(int action) {
        showProgressDialog(TemporarySendActivity.this);
        String url = "";
        ArrayMap<String, Object> dataMap = new ArrayMap<>();

        try {
            // A missing key ends filling the map at that point. url is assigned last in each
            // branch, so in that case it stays "" and nothing is sent.
            JSONObject object = new JSONObject(allJSON);

            // Submit uses the field processInstanceId and the bundle id, but takes templateId,
            // taskName and taskId from allJSON. It posts to hangUp with yesOrNo "1".
            if (action == 0) {//提交审批
                dataMap.put("processInstanceId", processInstanceId);
                dataMap.put("templateId", object.getString("templateId"));
                dataMap.put("opinion", opinion.getText().toString());
                dataMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                dataMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                dataMap.put("yesOrNo", "1");
                dataMap.put("taskName", object.getString("taskName"));
                dataMap.put("taskId", object.getString("taskId"));
                dataMap.put("id", id);


                url = "/api/process/service/hangUp";
            } else if (action == 1) {//流程回退
                // Rollback and revoke share the RevokeRejectJump endpoint, and type "reject" or
                // "revoke" tells them apart. Rollback also sends the task and user picked in the
                // sheet, plus process and starter details read from allJSON.
                dataMap.put("piId", object.getString("processInstanceId"));
                dataMap.put("userId", DefaultFragment.objUser.getString("id"));
                dataMap.put("taskId", object.getString("taskId"));
                dataMap.put("type", "reject");
                dataMap.put("rejectUserId", rejectUserId);
                dataMap.put("rejectTaskId", rejectTaskId);
                dataMap.put("opinion", opinion.getText().toString());


                dataMap.put("processInstanceId", object.getString("processInstanceId"));
                dataMap.put("processDefinitionId", object.getString("processDefinitionId"));
                dataMap.put("cause", object.getString("cause"));
                dataMap.put("title", object.getString("processName"));
                dataMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                dataMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                dataMap.put("yesOrNo", "1");
                dataMap.put("createTime", object.getString("createTime"));
                dataMap.put("startUser", object.getString("startUserId"));
                dataMap.put("startUserName", object.getString("startUserName"));
                dataMap.put("taskName", object.getString("taskName"));
                dataMap.put("taskId", object.getString("taskId"));


                url = "/api/process/service/RevokeRejectJump";
            } else if (action == 2) {//完成
                // Complete repeats the process fields from allJSON. It adds dept, postName and
                // user taken from objUser's plabel, blabel and label.
                dataMap.put("templateId", object.getString("templateId"));
                dataMap.put("opinion", opinion.getText().toString());
                dataMap.put("processInstanceId", object.getString("processInstanceId"));
                dataMap.put("processDefinitionId", object.getString("processDefinitionId"));
                dataMap.put("cause", object.getString("cause"));
                dataMap.put("title", object.getString("processName"));
                dataMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                dataMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                dataMap.put("yesOrNo", "1");
                dataMap.put("createTime", object.getString("createTime"));
                dataMap.put("startUser", object.getString("startUserId"));
                dataMap.put("startUserName", object.getString("startUserName"));
                dataMap.put("taskName", object.getString("taskName"));
                dataMap.put("taskId", object.getString("taskId"));
                dataMap.put("id", id);
                dataMap.put("dept", DefaultFragment.objUser.getString("plabel"));
                dataMap.put("postName", DefaultFragment.objUser.getString("blabel"));
                dataMap.put("user", DefaultFragment.objUser.getString("label"));

                url = "/api/process/service/complete";
            } else if (action == 3) {//流程撤回
                // Revoke sends only the process id, current user, task id and type, with no
                // opinion.
                dataMap.put("piId", object.getString("processInstanceId"));
                dataMap.put("userId", DefaultFragment.objUser.getString("id"));
                dataMap.put("taskId", object.getString("taskId"));
                dataMap.put("type", "revoke");

                url = "/api/process/service/RevokeRejectJump";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }

        // On code "200" the screen shows msg and closes without calling clearData. Any other code
        // shows msg and stays open. A reply that is not JSON only logs the error, with no toast.
        Okhttp3.postJSON(this, url, dataMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else {
                        Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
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

    //回填表单数据并设置是否可编辑
    private void setEnable(boolean editable) {
        try {
            // jsonFormData carries the keys written by login_btn's map. A null or non-JSON string
            // throws here, and the outer catch skips the whole refill.
            JSONObject object = new JSONObject(jsonFormData);
            Iterator iterator = object.keys();

            while (iterator.hasNext()) {
                try {
                    String key = iterator.next().toString();
                    String value = object.getString(key);

                    try {
                        // Each key of the saved form is looked up as a view id of the same name. A
                        // key with no matching view still restores its field values. A key with a
                        // view that is not an EditText throws. The per-key catch below skips only
                        // that key, so the remaining fields are still filled.
                        EditText editText = findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));

                        // userName is handled by name. Its text goes to transactionalPerson and
                        // user_id takes the saved userId, so the getPeople call on resume looks up
                        // that person.
                        if (key.equals("userName")) {
                            transactionalPerson.setText(object.getString("userName"));
                            user_id = object.getString("userId");
                        } else if (editText != null) {
                            editText.setText(value);
                        }


                        // These keys feed the fields login_btn submits, so a mode "4" resubmit
                        // carries the saved branch, post, job number and entry date until
                        // getPeople's reply replaces them.
                        if (key.equals("dateOfEntry")) {
                            entryDate = object.getString("dateOfEntry");
                        }

                        if (key.equals("branchId")) {
                            branchId = object.getString("branchId");
                        }

                        // The saved key is "date" while the field is occurrenceTime, so the value
                        // is copied here by name.
                        if (key.equals("date")) {
                            occurrenceTime.setText(object.getString("date"));
                        }

                        if (key.equals("postName")) {
                            postName = object.getString("postName");
                        }

                        if (key.equals("jobNumber")) {
                            jobNumber = object.getString("jobNumber");
                        }
                        if (key.equals("branchName")) {
                            branchName = object.getString("branchName");
                        }

                        // Keys without a view keep the values copied above but skip the focus and
                        // background step.
                        if (editText == null) {
                            continue;
                        }
                        // Non-focusable fields block typing. The pickers are blocked separately by
                        // controlSwich.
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

            // type is read only after the loop. If the saved form has no type key, the jump to the catch
            // skips both the radio selection and the disabling below.
            sendType = object.getString("type");
            if (sendType.equals("1")) {
                sex_yes.setChecked(true);
            } else if (sendType.equals("2")) {
                sex_no.setChecked(true);
            }

            // Disabling both radio buttons keeps the type fixed in read-only modes. In mode "4"
            // they stay enabled and the change listener updates sendType.
            if (!editable) {
                sex_yes.setEnabled(false);
                sex_no.setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取基础信息
    public void getInfo() {
        // Fetches the reason list with no progress dialog. The reply's data is a JSON string whose
        // withholdCause entry is itself an array string, so each is parsed in turn.
        ArrayMap<String, Object> dataMap = new ArrayMap<>();
        dataMap.put("groupChars", "withholdCause");

        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", dataMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String result = info.getRetDetail();
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.getString("code").equals("200")) {
                        JSONObject obj = new JSONObject(jObject.getString("data"));
                        JSONArray data = new JSONArray(obj.getString("withholdCause"));

                        // Each itemText is appended in order. For a new form the first item also
                        // becomes the default cause, so a three-item list preselects its first
                        // entry.
                        quitList = new ArrayList();//暂待原因
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            quitList.add(object.getString("itemText"));

                            if ("".equals(leibie)) {//新增
                                if (i == 0) {
                                    cause.setText(object.getString("itemText"));
                                }
                            }

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failed fetch leaves quitList null, so the cause picker stays inert.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * PermissionGen calls these annotated methods by request code: 10001 goes with taking a photo
     * and 10002 with choosing one. A denial of either shows the settings prompt from showDialog.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        // Delegates to mLqrPhotoSelectUtils once permission 10001 is granted.
        mLqrPhotoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        // Delegates to mLqrPhotoSelectUtils once permission 10002 is granted.
        mLqrPhotoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        // Shows the settings prompt when permission 10001 is denied.
        showDialog();
    }

    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        // Shows the settings prompt when permission 10002 is denied.
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system's permission result to PermissionGen, which then calls the matching
        // success or fail method above.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, then the photo helper receives it.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Uses the same exit steps as the back arrow: reset user_id, finish and play the
        // right-slide animation.
        super.onBackPressed();
        clearData();
        finish();

        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    /**
     * Resets only the static user_id. The other form fields are rebuilt the next time the screen
     * opens.
     */
    public void clearData() {
        user_id = "";
    }

}
