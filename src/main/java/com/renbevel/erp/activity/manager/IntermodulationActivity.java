/*
 * Screen for a workflow form that pairs two users with their posts, called side A and side B. It
 * either starts a new request or, when opened with a "Message" bundle, shows an existing process
 * instance in one of four modes chosen by leibie. The selected users and post ids live in static
 * fields. getPeople turns each post id into the A-side or B-side fields, and onResume repeats
 * those lookups. Submitting packs the selections into JSON for the start endpoint, or for the
 * resubmit endpoint in mode "4". Approval buttons go through sendWorkFlow, then the confirmation
 * in setAlert, then sendPost; clearData resets the static selections on back navigation and after
 * a successful request.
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
 * Every network call except getInfo and getPeople is wrapped in BaseActivity's showProgressDialog
 * and hideProgressDialog; those two run without a dialog.
 */
public class IntermodulationActivity extends BaseActivity {
    ImageView back;
    TextView getProces;
    LinearLayout opinionLL, opinionL, shenheLL;
    /**
     * Approval buttons: bt01 sends flag 0 and bt03 sends flag 2, while bt02 sends flag 1 or 3
     * depending on its label.
     */
    Button bt01, bt02, bt03;

    /**
     * Public and static, so they are reached through the class rather than an instance. getPeople
     * writes the looked-up user names into them, and tapping either opens the people picker after
     * setting an A or B page name on MainActivity.
     */
    public static EditText name, afterposition;
    private EditText oldposition, positiontype, servicetype, level1, level2, wages, blabel2, dep2, servicetype2, blabel, level3, level4, wages2, remark, cause, opinion, effectiveDate;
    Button login_btn;

    /**
     * Selected user and post for sides A and B, where an empty string means not selected. Static,
     * so they outlive this instance: clearData must run on each exit or the next opening starts
     * with old selections, and onResume looks up details for any post id already set.
     */
    public static String useraid = "", useraname = "", userapostid = "", userapostname = "",
            userbid = "", userbname = "", userbpostid = "", userbpostname = "";
    /**
     * State of an opened process taken from the launch bundle: jsonFormData is the saved form,
     * allJSON the task record read by sendPost, and leibie the mode "1" to "4". All stay empty for
     * a new request.
     */
    String processInstanceId = "", jsonFormData = "", allJSON = "", id = "", templateId = "", taskId = "", leibie = "";

    /**
     * True while the form may be edited; the cause, user and date click handlers do nothing when
     * it is false. It is set false for any opened process and back to true only in mode "4".
     */
    boolean controlSwich = true;
    /**
     * huituilist, huituilistValue and huituilistUserValue are parallel lists filled by
     * getProcessInfo: index i of each holds the name, task id and user id of the same target.
     * quitList holds cause texts from getInfo, and all of them stay null until their response
     * arrives.
     */
    ArrayList huituilist, huituilistValue, huituilistUserValue, quitList;
    /**
     * Reject target picked in sendWorkFlow and sent by sendPost for flag 1.
     */
    String rejectTaskId = "", rejectUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intermodulation);

        StatusBarUtil.setImmersiveStatusBar(this, true);
        // Records this screen's type in a static on MainActivity before any picker can be opened.
        MainActivity.sqType = "gangweihutiao";

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static selections are cleared before leaving, so the next opening starts blank.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Diagram for this instance. processInstanceId is empty for a new request, and
                // this link is made visible only when a launch bundle is present.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(IntermodulationActivity.this, url);
            }
        });

        name = findViewById(R.id.name);
        oldposition = findViewById(R.id.oldposition);
        positiontype = findViewById(R.id.positiontype);
        servicetype = findViewById(R.id.servicetype);
        level1 = findViewById(R.id.level1);
        level2 = findViewById(R.id.level2);
        wages = findViewById(R.id.wages);

        afterposition = findViewById(R.id.afterposition);
        blabel2 = findViewById(R.id.blabel2);
        dep2 = findViewById(R.id.dep2);
        servicetype2 = findViewById(R.id.servicetype2);
        blabel = findViewById(R.id.blabel);
        level3 = findViewById(R.id.level3);
        level4 = findViewById(R.id.level4);
        wages2 = findViewById(R.id.wages2);
        remark = findViewById(R.id.remark);
        cause = findViewById(R.id.cause);
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list opens only once getInfo has filled quitList and the form is editable;
                // until then the tap is ignored.
                if (controlSwich && quitList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IntermodulationActivity.this);
                    // toArray with a String array argument returns a String[], so the cast holds,
                    // and the tapped index maps straight to the displayed text.
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    builder.setItems(titles,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    cause.setText(titles[which]);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    // Both pickers share these MainActivity statics; the page name ending in A or
                    // B is the only difference between this handler and the afterposition one.
                    MainActivity.peopleOrPost = "0";
                    MainActivity.pageName = "IntermodulationActivityA";
                    startActivity(new Intent(IntermodulationActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        afterposition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    MainActivity.peopleOrPost = "0";
                    MainActivity.pageName = "IntermodulationActivityB";
                    startActivity(new Intent(IntermodulationActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });

        effectiveDate = findViewById(R.id.effectiveDate);
        // Today's date in yyyy-MM-dd fills the field, and c stays as the lower bound the picker
        // checks against.
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar c = Calendar.getInstance();
        // Adding zero days leaves c at the current moment.
        c.add(Calendar.DATE, 0);
        effectiveDate.setText(sf.format(c.getTime()));
        effectiveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(IntermodulationActivity.this);
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // Both dates are passed to TimeUtils.isDate2Bigger as yyyy-MM-dd
                            // strings, today first. A false result leaves the field unchanged and
                            // only shows a toast.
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
                // Checks run in order and stop at the first failure: user A, user B, effective
                // date, then remark. The cause is not checked, so an empty cause is sent as an
                // empty string.
                if (useraid.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择用户", Toast.LENGTH_SHORT).show();
                } else if (userbid.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择用户", Toast.LENGTH_SHORT).show();
                } else if (effectiveDate.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择生效日期", Toast.LENGTH_SHORT).show();
                } else if (remark.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog(IntermodulationActivity.this);
                    ArrayMap<String, Object> map01 = new ArrayMap<String, Object>();
                    map01.put("useraid", useraid);
                    map01.put("useraname", useraname);
                    map01.put("userapostid", userapostid);
                    map01.put("userapostname", userapostname);
                    map01.put("userbid", userbid);
                    map01.put("userbname", userbname);
                    map01.put("userbpostid", userbpostid);
                    map01.put("userbpostname", userbpostname);
                    map01.put("effectiveDate", effectiveDate.getText().toString());
                    map01.put("remark", remark.getText().toString());
                    map01.put("cause", cause.getText().toString());
                    // The form is serialized to text here and sent as the value of datas, so the
                    // body holds JSON text inside JSON rather than a nested object, with datas
                    // arriving as a quoted string.
                    final String userJson = new JSONObject(map01).toString();

                    final ArrayMap<String, Object> map = new ArrayMap<String, Object>();
                    try {
                        // The request is built and sent only when the signed-in user record is
                        // loaded; its id, label and branchId become the starter fields.
                        if (DefaultFragment.objUser != null) {
                            map.put("startUserId", DefaultFragment.objUser.getString("id"));
                            map.put("startUserName", DefaultFragment.objUser.getString("label"));
                            map.put("branchId", DefaultFragment.objUser.getString("branchId"));
                            // The top-level cause stays empty; the chosen cause travels inside
                            // datas.
                            map.put("cause", "");
                            map.put("tableType", "TABLE_GWHTD");
                            map.put("datas", userJson);
                            map.put("clientType", "android");
                            String url = "/api/process/service/start";
                            // Mode "4" resubmits an existing instance: the same body, plus the
                            // instance, task and template ids read in onCreate, goes to a
                            // different endpoint.
                            if (leibie.equals("4")) {
                                map.put("processInstanceId", processInstanceId);
                                map.put("taskId", taskId);
                                map.put("templateId", templateId);
                                url = "/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(IntermodulationActivity.this, url, map, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) throws IOException {
                                    String wjl_s = info.getRetDetail();
                                    try {
                                        JSONObject json = new JSONObject(wjl_s);
                                        // Only code "200" counts as success. Any other code keeps
                                        // the screen open with the server message so the user can
                                        // correct the form and retry.
                                        if (json.getString("code").equals("200")) {
                                            hideProgressDialog();
                                            clearData();
                                            Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        } else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // A body that is not JSON, or lacks code or msg, only
                                        // hides the dialog.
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
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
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

        Intent intent = getIntent();
        Bundle bun = intent.getBundleExtra("Message");
        // With no bundle this is a new request: the form stays editable, the submit button shows
        // and no process data is loaded.
        if (bun != null) {
            leibie = bun.getString("leibie");
            processInstanceId = bun.getString("processInstanceId");
            // Any opened process starts read-only, with the approval area shown and the submit
            // button hidden; the mode branches below adjust this.
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bun.getString("jsonFormData");
            allJSON = bun.getString("all");
            id = bun.getString("id");

            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            try {
                // The saved form supplies both users and both post ids, and getPeople fetches
                // current details for each side. If any key is missing, the keys after it are not
                // read and the later getPeople call does not run.
                JSONObject object = new JSONObject(jsonFormData);
                useraid = object.getString("useraid");
                userapostid = object.getString("userapostid");
                useraname = object.getString("useraname");
                userapostname = object.getString("userapostname");
                getPeople(userapostid, 1);
                userbid = object.getString("userbid");
                userbpostid = object.getString("userbpostid");
                userbname = object.getString("userbname");
                userbpostname = object.getString("userbpostname");
                getPeople(userbpostid, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Mode "4": the form is filled from the saved data and made editable again, and the
            // submit button replaces the approval area. templateId and taskId are kept for the
            // resubmission endpoint.
            if (leibie.equals("4")) {
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(allJSON);
                    templateId = json.getString("templateId");
                    taskId = json.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (leibie.equals("2")) {
                setEnable(false);
                try {
                    JSONObject json = new JSONObject(allJSON);
                    // Hidden before the checks, so an actType other than "1", or a missing key in
                    // the checks that follow, leaves it hidden.
                    bt02.setVisibility(View.GONE);
                    if (json.getString("actType").equals("1")) {
                        if (!json.getString("isSuspended").equals("1") && !json.getString("isRevoke").equals("2")) {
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
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {
                setEnable(false);
                getProcessInfo();
            }

            // Handling history is fetched for every opened process, whatever the mode.
            getOpinion();
        }

        // The cause list is loaded in every case, for new and opened processes alike.
        getInfo();

        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 leads sendPost to the hangUp endpoint.
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the button's label. Changing the text set in the mode "2" branch, or the
                // label given to bt02 elsewhere, changes which request is sent.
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
                // Flag 2 leads sendPost to the complete endpoint.
                sendWorkFlow(2);
            }
        });
    }

    /**
     * Loads the steps the current task can be sent back to. The lists are replaced only when the
     * response has entries; an empty list leaves them as they were, which is null on a fresh
     * screen, so flag 1 then offers no choice.
     */
    private void getProcessInfo() {
        showProgressDialog(this);
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // The dialog is hidden before parsing, so a malformed body still releases it.
                hideProgressDialog();
                String wjl_s = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(wjl_s);
                    if (json.getString("code").equals("200")) {
                        // list is read as a string and parsed again, which works whether the
                        // server sends an array or text holding one.
                        JSONArray arry = new JSONArray(json.getString("list"));
                        if (arry.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            // The three adds run together for each entry, keeping the lists
                            // aligned by index for sendWorkFlow.
                            for (int i = 0; i < arry.length(); i++) {
                                JSONObject obj = arry.getJSONObject(i);
                                huituilist.add(obj.getString("taskUserName"));
                                huituilistUserValue.add(obj.getString("taskUserId"));
                                huituilistValue.add(obj.getString("taskId"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Rebuilds the opinion list from scratch. Existing rows are removed first so a repeat call
     * does not duplicate them, then one title row is added, followed by one row per entry; two
     * entries leave opinionLL with three children. With no entries the container is emptied but
     * its visibility is left as it was.
     */
    private void getOpinion() {
        showProgressDialog(this);
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String wjl_s = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(wjl_s);
                    if (json.getString("code").equals("200")) {
                        JSONArray arry = new JSONArray(json.getString("list"));
                        opinionLL.removeAllViews();
                        if (arry.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(IntermodulationActivity.this);
                            View view = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view);
                            for (int i = 0; i < arry.length(); i++) {
                                JSONObject obj = arry.getJSONObject(i);
                                View layout = inflater.inflate(R.layout.item_opinion, null);
                                // This local name TextView shadows the static name field inside
                                // the loop.
                                TextView name = layout.findViewById(R.id.name);
                                TextView time = layout.findViewById(R.id.time);
                                TextView demo = layout.findViewById(R.id.demo);
                                // Each row shows the handler with the step name in parentheses,
                                // then the time, then the opinion after a fixed label.
                                name.setText(obj.getString("handlePeople") + " (" + obj.getString("examinationName") + ")");
                                time.setText(obj.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + obj.getString("opinion"));
                                opinionLL.addView(layout);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Entry point for the approval buttons. For flags 0 to 2 an empty opinion is first filled with
     * a fixed default text, which stays even if the confirmation is later cancelled; flag 3 leaves
     * the opinion untouched. Flag 1 first asks which step to send back to, and every other flag
     * goes straight to the confirmation.
     */
    private void sendWorkFlow(final int flag) {
        if (flag != 3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }
        if (flag == 1) {
            // Without a loaded target list the tap does nothing, which is the case outside mode
            // "1" or when getProcessInfo returned no entries.
            if (huituilist != null) {
                final String[] item = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(IntermodulationActivity.this);
                dialog.builder().setTitle("请选择操作")
                        .setCancelable(false).setCanceledOnTouchOutside(false);
                for (int i = 0; i < item.length; i++) {
                    // finalI captures the loop index so each item writes its own target; picking
                    // the entry at index 2 sets rejectTaskId to values[2] and rejectUserId to
                    // userIds[2] before the confirmation opens.
                    final int finalI = i;
                    dialog.addSheetItem(item[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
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
     * Asks for confirmation before any workflow request. Only the positive button calls sendPost;
     * cancelling does nothing and leaves any chosen reject target in place for the next try.
     */
    private void setAlert(final int flag) {
        com.renbevel.erp.util.AlertDialog alert = new com.renbevel.erp.util.AlertDialog(IntermodulationActivity.this, 0, "");
        alert.builder().setTitle("提示")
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
     * Builds the body for the given flag from allJSON, the signed-in user and the opinion field,
     * then posts it. Flag 0 goes to hangUp, flags 1 and 3 share RevokeRejectJump and differ by
     * type (reject or revoke), and flag 2 goes to complete. A key missing from allJSON or the user
     * record aborts before sending and hides the dialog.
     */
    private void sendPost(int flag) {
        showProgressDialog(this);
        // url stays empty only for a flag outside 0 to 3, which the shown buttons never pass.
        String url = "";
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        try {
            JSONObject json = new JSONObject(allJSON);
            if (flag == 0) {
                map.put("processInstanceId", processInstanceId);
                map.put("templateId", json.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("taskName", json.getString("taskName"));
                map.put("taskId", json.getString("taskId"));
                map.put("id", id);
                url = "/api/process/service/hangUp";
            } else if (flag == 1) {
                // Reject sends the instance id twice, as piId and as processInstanceId, together
                // with the target picked in sendWorkFlow.
                map.put("piId", json.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", json.getString("taskId"));
                map.put("type", "reject");
                map.put("rejectUserId", rejectUserId);
                map.put("rejectTaskId", rejectTaskId);
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", json.getString("processInstanceId"));
                map.put("processDefinitionId", json.getString("processDefinitionId"));
                map.put("cause", json.getString("cause"));
                map.put("title", json.getString("processName"));
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", json.getString("createTime"));
                map.put("startUser", json.getString("startUserId"));
                map.put("startUserName", json.getString("startUserName"));
                map.put("taskName", json.getString("taskName"));
                map.put("taskId", json.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            } else if (flag == 2) {
                map.put("templateId", json.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", json.getString("processInstanceId"));
                map.put("processDefinitionId", json.getString("processDefinitionId"));
                map.put("cause", json.getString("cause"));
                map.put("title", json.getString("processName"));
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", json.getString("createTime"));
                map.put("startUser", json.getString("startUserId"));
                map.put("startUserName", json.getString("startUserName"));
                map.put("taskName", json.getString("taskName"));
                map.put("taskId", json.getString("taskId"));
                map.put("id", id);
                // complete also fills dept, postName and user from the user record's plabel,
                // blabel and label.
                map.put("dept", DefaultFragment.objUser.getString("plabel"));
                map.put("postName", DefaultFragment.objUser.getString("blabel"));
                map.put("user", DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            } else if (flag == 3) {
                // Revoke carries only the instance, user and task ids, with no opinion.
                map.put("piId", json.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", json.getString("taskId"));
                map.put("type", "revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }
        // The url chosen by the flag is posted, and the response is handled the same way for all
        // four flags.
        Okhttp3.postJSON(IntermodulationActivity.this, url, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String wjl_s = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(wjl_s);
                    if (json.getString("code").equals("200")) {
                        // On success the static selections are cleared and the screen closes;
                        // otherwise it stays open showing the server message.
                        clearData();
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Copies the saved form into the screen and sets whether fields take focus. With enable false
     * each filled field also gets the read-only background; with true the layout's background is
     * left alone.
     */
    private void setEnable(boolean enable) {
        try {
            JSONObject object = new JSONObject(jsonFormData);
            Iterator it = object.keys();
            // Each form key is looked up as a view id and its value written into that field
            while (it.hasNext()) {
                try {
                    String key = (String) it.next();
                    String value = object.getString(key);
                    try {
                        // getIdentifier returns 0 for a key with no matching id, so findViewById
                        // gives null and setText throws; the catch then skips that key, and a
                        // matching view that is not an EditText is skipped the same way. Only keys
                        // named like a field here are shown; for example, a key remark fills
                        // R.id.remark.
                        EditText editText = findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                        editText.setText(value);
                        editText.setFocusable(enable);
                        if (!enable) {
                            editText.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * 获取字典
     */
    public void getInfo() {
        // Requests the postExchangeCause dictionary group. data comes as a string holding an
        // object whose postExchangeCause field is the array of items.
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("groupChars", "postExchangeCause");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String wjl_s = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(wjl_s);
                    if (json.getString("code").equals("200")) {
                        JSONObject json2 = new JSONObject(json.getString("data"));
                        JSONArray arry = new JSONArray(json2.getString("postExchangeCause"));
                        // quitList is replaced on each success rather than appended to.
                        quitList = new ArrayList();
                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject item = arry.getJSONObject(i);
                            quitList.add(item.getString("itemText"));
                            // While leibie still holds its initial empty value, as for a new
                            // request, the first item prefills the cause field; opened processes
                            // keep the cause written by setEnable.
                            if (leibie == "" && i == 0) {
                                cause.setText(item.getString("itemText"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // No dialog was shown for this call, so failure only shows a toast.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!userapostid.equals("")) {
            getPeople(userapostid, 1);
        }
        if (!userbpostid.equals("")) {
            getPeople(userbpostid, 2);
        }
    }

    /**
     * Fetches a post's details by id with a GET and fills side A for type 1, or side B for any
     * other type. Side A gets eight fields and side B four; type 2, for example, writes userName
     * into afterposition and label into dep2. Failures change nothing, but a missing key stops the
     * writes after it, and the fields written before it keep their new text.
     */
    public void getPeople(String postId, final int type) {
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();//需要传递的参数
        map.put("postId", postId);
        Okhttp3.get("/api/org/findPostByPostId", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String wjl_s = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(wjl_s);
                    if (json.getString("code").equals("200")) {
                        JSONObject json2 = new JSONObject(json.getString("data"));
                        if (type == 1) {
                            name.setText(json2.getString("userName"));
                            oldposition.setText(json2.getString("label"));
                            positiontype.setText(json2.getString("post_category_text"));
                            servicetype.setText(json2.getString("service_category_text"));
                            level1.setText(json2.getString("rank_name"));
                            level2.setText(json2.getString("level_name"));
                            wages.setText(json2.getString("post_salary"));
                            blabel.setText(json2.getString("blabel"));
                        } else {
                            afterposition.setText(json2.getString("userName"));
                            blabel2.setText(json2.getString("blabel"));
                            wages2.setText(json2.getString("post_salary"));
                            dep2.setText(json2.getString("label"));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    /**
     * Resets only the eight static selection strings. Text already in name, afterposition and the
     * other fields stays, and instance fields such as leibie are not touched.
     */
    public void clearData() {
        useraid = "";
        useraname = "";
        userapostid = "";
        userapostname = "";
        userbid = "";
        userbname = "";
        userbpostid = "";
        userbpostname = "";
    }
}
