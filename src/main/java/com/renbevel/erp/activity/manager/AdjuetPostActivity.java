/*
 * Lets a user fill in and submit a salary-adjustment form for one or more chosen posts, and lets
 * approvers view and act on the same form when it arrives as a workflow item. Opened without a
 * "Message" bundle, the screen is a blank editable form, and its submit button posts the form
 * fields as one JSON string to the process start endpoint. Opened with the bundle, leibie picks
 * the mode: "4" refills the form as editable and resubmits it to a different endpoint, while "1",
 * "2" and "3" refill it read-only and show approval buttons that run through sendWorkFlow,
 * setAlert and sendPost. controlSwich gates the post, date, type and reason pickers. The lists
 * that getInfo and getProcessInfo fill back the pick dialogs, and every server call goes through
 * Okhttp3 and reports its result with a toast.
 */
package com.renbevel.erp.activity.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjuetPostActivity extends BaseActivity {

    ImageView back;

    Button login_btn;
    private EditText name;
    /**
     * Public and static, so this view can be reached without an instance. onDestroy clears it only
     * while it still points at this instance's view, which keeps a later instance's reference from
     * being wiped.
     */
    public  static EditText post_gw;
    ImageView addimg;
    private EditText opinion;

    Button bt01,bt02,bt03;
    LinearLayout opinionLL;
    LinearLayout opinionL,shenheLL;
    TextView getProces;
    LinearLayout outPost;

    private EditText salaryNum, effectiveDate;
    private EditText remark;

    private EditText salaryType,cause;

    LinearLayout outLL;

    /**
     * Id of the logged-in user, read in onCreate from the "login" preferences under "currentuser".
     * getPeople sends it to look up the display name.
     */
    String uid = "";
    String imgUrl = "";
    String handover = "0";
    long count = 0;
    RadioGroup updateType_rg;
    RadioButton updateType_yes, updateType_no;
    ArrayList bitmapList = new ArrayList();
    ArrayList imgList = new ArrayList();
    /**
     * huituilist, huituilistValue and huituilistUserValue are parallel lists, filled by
     * getProcessInfo, of task user names, task ids and task user ids. The same index in each
     * describes one step that the roll-back sheet can return to.
     */
    ArrayList huituilist;
    ArrayList huituilistValue;
    ArrayList huituilistUserValue;
    /**
     * Set from the "Message" bundle. It is sent by getProcessInfo, getOpinion and the resubmit
     * call, and it builds the process image URL.
     */
    String processInstanceId = "";
    /**
     * Raw JSON of saved form values, keyed by view id names. setEnable reads it to refill the
     * fields.
     */
    String jsonFormData = "";
    /**
     * Raw JSON of the workflow item. onCreate reads templateId and taskId from it for mode "4",
     * and sendPost reads every process field it sends from it.
     */
    String allJSON = "";
    String id = "";
    String templateId = "";
    String taskId = "";
    /**
     * Selected posts. They come from the picker in onActivityResult or are rebuilt from saved post
     * ids in setEnable. The submit button reads postId from each entry.
     */
    ArrayList<SelectDepBean> json;
    /**
     * Mode string taken from the bundle. It keeps its initial empty value when the screen opens as
     * a new form.
     */
    String leibie = "";
    /**
     * True while the form may be edited. onCreate sets it false for bundle modes and back to true
     * for mode "4".
     */
    boolean controlSwich = true;
    /**
     * quitList holds wage type texts and quitListValue holds their codes at the same indexes.
     * quitList2 holds reason texts only. All three stay null until getInfo succeeds.
     */
    ArrayList quitList;
    ArrayList quitList2;
    ArrayList quitListValue;
    /**
     * Chosen in the roll-back action sheet and sent by sendPost with flag 1.
     */
    String rejectTaskId = "";
    String rejectUserId = "";
    /**
     * JSON array of post ids. Submit rebuilds it from json, and setEnable loads it from saved form
     * data.
     */
    JSONArray posts;
    /**
     * "0" when the yes radio is checked and "1" otherwise. It is sent as-is in the form data.
     */
    String updateType ="0";

    /**
     * Wires every view and listener, then picks the screen mode from the optional "Message"
     * bundle. It starts getInfo in all cases, and in bundle modes it also starts getOpinion and,
     * for mode "1", getProcessInfo. The name field is filled later by onResume through getPeople.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjuet_post);
        // Applies an immersive status bar to this screen.
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The slide_right2/slide_left2 pair is used on every exit from this screen, so all
                // exits animate the same way.
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        post_gw = findViewById(R.id.post_gw);
        post_gw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    // A shared static flag is set before the picker is started. Request code 1 is
                    // the one onActivityResult matches to read back the chosen posts.
                    MainActivity.peopleOrPost = "1";
                    startActivityForResult(new Intent(AdjuetPostActivity.this, SelectPeopleOragnMultiplePost2.class), 1);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });

        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // processInstanceId is still empty on a new form, but this view is made visible
                // only in bundle modes, after the id has been read.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(AdjuetPostActivity.this, url);
            }
        });
        updateType_rg = findViewById(R.id.updateType_rg);
        updateType_yes = findViewById(R.id.updateType_yes);
        updateType_no = findViewById(R.id.updateType_no);
        updateType_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (controlSwich) {
                    // In setEnable, the radios are checked while controlSwich is still false, so
                    // this listener ignores those calls and the updateType loaded from form data
                    // is not overwritten.
                    if (checkedId == updateType_yes.getId()) {
                        updateType = "0";
                    } else {
                        updateType = "1";
                    }
                }
            }
        });
        salaryNum = findViewById(R.id.salaryNum);

        effectiveDate = findViewById(R.id.effectiveDate);

        // Effective date defaults to today as yyyy-MM-dd. Adding zero days leaves the calendar on
        // the current date.
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        effectiveDate.setText(sf.format(c.getTime()));
        effectiveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(AdjuetPostActivity.this);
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
                            // "Today" comes from c, which was captured when onCreate ran, not when
                            // the user picks. Both sides are formatted yyyy-MM-dd before
                            // TimeUtils.isDate2Bigger compares them. A rejected pick leaves the
                            // field's earlier text unchanged.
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


        name = findViewById(R.id.name);
        remark = findViewById(R.id.remark);
        // An empty default means getPeople sends an empty id if no user was stored.
        uid = getSharedPreferences("login", MODE_PRIVATE).getString("currentuser", "");


        outLL = findViewById(R.id.outLL);
        outPost = findViewById(R.id.outPost);
        salaryType = findViewById(R.id.salaryType);
        salaryType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping before getInfo has filled the lists does nothing, because both lists are
                // still null.
                if (controlSwich && quitList != null && quitListValue != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdjuetPostActivity.this);
                    // titles and values share indexes, so item i shows titles[i] as text and
                    // stores values[i] as the tag. The submit handler reads the tag to get the
                    // type code.
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    final String[] values = (String[]) quitListValue.toArray(new String[quitListValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            salaryType.setText(titles[i]);
                            salaryType.setTag(values[i]);
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        cause = findViewById(R.id.cause);
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reasons have no separate code, so only the text is kept and submitted.
                if (controlSwich && quitList2 != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdjuetPostActivity.this);

                    final String[] titles = (String[]) quitList2.toArray(new String[quitList2.size()]);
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
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one post must be chosen. Otherwise only the "select a post" toast is
                // shown.
                if (json != null && json.size()>0) {
                            // posts is rebuilt on every press so that it matches the current json.
                            // Each postId string is parsed as an integer.
                            posts = new JSONArray();
                            for (int i = 0; i < json.size(); i++) {
                                posts.put(Integer.valueOf(json.get(i).postId));
                            }
                            // Checks run in order: amount, then remark, then wage type tag. The
                            // first empty one shows its toast and stops. The reason field is not
                            // checked.
                            if (salaryNum.getText().toString().equals("")){
                                Toast.makeText(getApplicationContext(), "请输入调整金额", Toast.LENGTH_SHORT).show();
                            }else{
                                if (remark.getText().toString().equals("")){
                                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                                }else if (salaryType.getTag() == null){
                                    Toast.makeText(getApplicationContext(), "请选择工资类型", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Every path after this point hides the progress dialog again:
                                    // success, error code, parse failure, network failure, a
                                    // missing user key and a null user.
                                    showProgressDialog(AdjuetPostActivity.this);
                                        // Form values are gathered into map2 and serialized into
                                        // the single "datas" string. posts goes in as a JSONArray,
                                        // so it comes out as a nested array rather than as text.
                                        final ArrayMap<String, Object> map2 = new ArrayMap<String, Object>();
                                        map2.put("remark", remark.getText().toString());
                                        map2.put("effectiveDate", effectiveDate.getText().toString());
                                        map2.put("cause", cause.getText().toString());
                                        map2.put("salaryType", salaryType.getTag().toString());
                                        map2.put("salaryTypeLabel", salaryType.getText().toString());
                                        map2.put("salaryNum", salaryNum.getText().toString());
                                        map2.put("updateType", updateType);
                                        map2.put("posts", posts);
                                        JSONObject jsonObject = new JSONObject(map2);
                                        String datas = jsonObject.toString();
                                        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
                                        // Without the cached user object, the request is never
                                        // sent and the dialog is just hidden.
                                        if (DefaultFragment.objUser != null) {
                                            try {
                                                map.put("startUserId", DefaultFragment.objUser.getString("id"));
                                                map.put("startUserName", DefaultFragment.objUser.getString("label"));
                                                map.put("branchId", DefaultFragment.objUser.getString("branchId"));
                                                map.put("cause", "");
                                                map.put("tableType", "TABLE_GWTXD");
                                                map.put("datas", datas);
                                                map.put("clientType", "android");
                                                String api = "/api/process/service/start";
                                                // Mode "4" resubmits the same process. It adds the
                                                // ids read in onCreate and switches to the resubmit
                                                // endpoint, and the rest of the body stays the same.
                                                if (leibie.equals("4")) {//当被驳回的时候
                                                    map.put("processInstanceId", processInstanceId);
                                                    map.put("taskId", taskId);
                                                    map.put("templateId", templateId);
                                                    api = "/api/process/service/stayhairMatterCompl";
                                                }
                                                Okhttp3.postJSON(AdjuetPostActivity.this, api, map, new Callback() {
                                                    @Override
                                                    public void onSuccess(HttpInfo info) {
                                                        // This local json shadows the field of the same name
                                                        // inside the callback.
                                                        String json = info.getRetDetail();
                                                        try {
                                                            JSONObject object = new JSONObject(json);
                                                            // Only code "200" closes the screen. Any other code
                                                            // keeps the form open and shows the server's msg.
                                                            if (object.getString("code").equals("200")) {
                                                                hideProgressDialog();
                                                                Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                                                                finish();
                                                                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                                            } else {
                                                                hideProgressDialog();
                                                                Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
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
                                                // Reached when DefaultFragment.objUser lacks id,
                                                // label or branchId. No request is sent.
                                                e.printStackTrace();
                                                hideProgressDialog();
                                            }
                                        } else {
                                            hideProgressDialog();
                                        }

                                }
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
        // Presence of this bundle switches the screen from new-form mode into one of the workflow
        // modes.
        Bundle b = getIntent().getBundleExtra("Message");
        if (b != null) {
            leibie = b.getString("leibie");
            processInstanceId = b.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = b.getString("jsonFormData");
            allJSON = b.getString("all");
            id = b.getString("id");
            // Bundle modes start read-only with the submit button hidden and the approval area
            // shown. Mode "4" reverses these settings just below.
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            if (leibie.equals("4")) {
                // setEnable(true) runs while controlSwich is still false. It fills the fields and
                // leaves them focusable; controlSwich turns true only on the next line.
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    // templateId and taskId are kept for the resubmit request. If allJSON lacks
                    // either, they stay empty and the error is only logged.
                    JSONObject object = new JSONObject(allJSON);
                    templateId = object.getString("templateId");
                    taskId = object.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (leibie.equals("2")) {
                // Mode "2" hides bt02 by default. It shows bt02 as the withdraw button only when
                // actType is "1", isSuspended is not "1", isRevoke is not "2" and flowState is not
                // "2". Example: actType "1", isSuspended "0", isRevoke "0" and flowState "1" show
                // it, while the same values with flowState "2" hide it again.
                setEnable(false);

                try {
                    JSONObject object = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if (object.getString("actType").equals("1")) {//查看已办
                        if (object.getString("isSuspended").equals("1") || object.getString("isRevoke").equals("2")) {
                        } else {
                            bt02.setVisibility(View.VISIBLE);
                            // This exact text is what bt02's click handler compares to in order to
                            // run flag 3.
                            bt02.setText("流程撤回");
                        }
                        if (object.getString("flowState").equals("2")) {//已经被驳回，不显示撤回
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // In mode "2" the opinion input and the other two buttons are hidden, so withdraw
                // is the only possible action.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("3")) {//如果是已阅
                // Mode "3" hides the whole approval area and all three buttons, so the screen is
                // view-only.
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {//如果是待办
                setEnable(false);
                // Mode "1" loads the steps that roll-back can return to. Without them, the
                // roll-back action does nothing.
                getProcessInfo();
            }
            // The opinion history is loaded for every bundle mode, including "4".
            getOpinion();
        }

        // Runs in every mode because the pick dialogs need the lists. Default selections are
        // applied only on a new form.
        getInfo();
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bt01 and bt03 map straight to flags 0 and 2. bt02's flag depends on its text.
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action comes from bt02's current label. Any label other than these two makes
                // the tap do nothing.
                if (bt02.getText().toString().equals("流程回退")) {//如果状态文字为流程回退，就是驳回
                    sendWorkFlow(1);
                } else if (bt02.getText().toString().equals("流程撤回")) {//如果状态文字为流程撤回，就是撤回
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
     * Posts processInstanceId and rebuilds the three parallel roll-back lists from the response's
     * "list", one entry per task. If the list is empty, the fields keep their earlier value, which
     * is null the first time, and sendWorkFlow(1) then shows no sheet.
     */
    private void getProcessInfo() {
        showProgressDialog(this);
        final ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(AdjuetPostActivity.this, "/api/process/service/getProcessInfo", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        // getString returns the text of "list" whether it holds an array or a
                        // string, and that text is parsed again as an array.
                        JSONArray array = new JSONArray(object.getString("list"));
                        if (array.length() > 0) {
                            huituilist = new ArrayList<>();
                            huituilistUserValue = new ArrayList<>();
                            huituilistValue = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object1 = array.getJSONObject(i);
                                huituilist.add(object1.getString("taskUserName"));
                                huituilistUserValue.add(object1.getString("taskUserId"));
                                huituilistValue.add(object1.getString("taskId"));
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
     * Fetches the handling opinions for the process and rebuilds opinionLL as a title row followed
     * by one row per opinion. Each row shows "handlePeople (examinationName)", the handling time
     * and the opinion text.
     */
    private void getOpinion() {
        showProgressDialog(this);
        final ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(AdjuetPostActivity.this, "/api/process/service/findHandleOpinion", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        JSONArray array = new JSONArray(object.getString("list"));
                        // Clearing first keeps repeated calls from stacking duplicate rows. With
                        // an empty list, the container is left empty and its visibility is not
                        // changed.
                        opinionLL.removeAllViews();
                        if (array.length() > 0 ) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(AdjuetPostActivity.this);
                            View view1 = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view1);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object1 = array.getJSONObject(i);
                                View view = inflater.inflate(R.layout.item_opinion, null);
                                TextView name = view.findViewById(R.id.name);
                                TextView time = view.findViewById(R.id.time);
                                TextView demo = view.findViewById(R.id.demo);
                                name.setText(object1.getString("handlePeople") + " (" + object1.getString("examinationName") + ")");
                                time.setText(object1.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + object1.getString("opinion"));
                                opinionLL.addView(view);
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
     * Takes flag 0, 1, 2 or 3, fills in a default opinion where one is needed, and for flag 1
     * first asks which earlier task to return to. Every path ends in setAlert, which sends only
     * after the user confirms.
     */
    private void sendWorkFlow(final int flag) {
        //0流程流转 1流程回退 2流程完结 3流程撤回
        if (flag != 3 && opinion.getText().toString().equals("")) {//如果是3，流程撤回不用输入意见
            // The default text is written before the confirm dialog appears, so it stays in the
            // field even if the user cancels.
            opinion.setText("通过");
        }
        if (flag == 1) {
            // If getProcessInfo has not filled the lists, roll-back shows nothing and sends
            // nothing.
            if (huituilist != null) {
                String[] titles = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int i = 0; i < titles.length; i++) {
                    // finalI fixes this item's index for the listener. The sheet's own which
                    // argument is not used, and the index reads the task id and user id at the
                    // same position.
                    final int finalI = i;
                    dialog.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue,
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
     * Shows a confirm dialog. Only the positive button calls sendPost with the given flag, and the
     * negative button just closes the dialog.
     */
    private void setAlert(final int flag) {
        com.renbevel.erp.util.AlertDialog alertDialog = new com.renbevel.erp.util.AlertDialog(AdjuetPostActivity.this, 0, "");
        alertDialog.builder().setTitle("提示").setMsg("确定操作吗？").setPositiveButton("确认", new View.OnClickListener() {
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
     * Builds the request body for the flag from allJSON and the cached user, then posts it and
     * closes the screen on code "200". Flags 1 and 3 share the RevokeRejectJump endpoint and
     * differ by type "reject" or "revoke". A JSONException from any missing key hides the progress
     * dialog and returns before anything is sent.
     */
    private void sendPost(int flag) {
        showProgressDialog(this);
        String api = "";
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        JSONObject object = null;
        try {
            object = new JSONObject(allJSON);
            // Flag 0 is what bt01 sends, to the hangUp endpoint. It uses the bundle's
            // processInstanceId and id together with the task fields from allJSON.
            if (flag == 0) {//暂缓提交
                map.put("processInstanceId", processInstanceId);
                map.put("templateId", object.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("taskName", object.getString("taskName"));
                map.put("taskId", object.getString("taskId"));
                map.put("id", id);
                api = "/api/process/service/hangUp";
            } else if (flag == 1) {//流程回退
                map.put("piId", object.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", object.getString("taskId"));
                map.put("type", "reject");
                // These values come from the roll-back sheet that sendWorkFlow shows just before
                // this call.
                map.put("rejectUserId", rejectUserId);
                map.put("rejectTaskId", rejectTaskId);
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", object.getString("processInstanceId"));
                map.put("processDefinitionId", object.getString("processDefinitionId"));
                map.put("cause", object.getString("cause"));
                map.put("title", object.getString("processName"));
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", object.getString("createTime"));
                map.put("startUser", object.getString("startUserId"));
                map.put("startUserName", object.getString("startUserName"));
                map.put("taskName", object.getString("taskName"));
                map.put("taskId", object.getString("taskId"));
                api = "/api/process/service/RevokeRejectJump";
            } else if (flag == 2) {//流程完结
                map.put("templateId", object.getString("templateId"));
                map.put("opinion", opinion.getText().toString());
                map.put("processInstanceId", object.getString("processInstanceId"));
                map.put("processDefinitionId", object.getString("processDefinitionId"));
                map.put("cause", object.getString("cause"));
                map.put("title", object.getString("processName"));
                map.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                map.put("handlePeople", DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo", "1");
                map.put("createTime", object.getString("createTime"));
                map.put("startUser", object.getString("startUserId"));
                map.put("startUserName", object.getString("startUserName"));
                map.put("taskName", object.getString("taskName"));
                map.put("taskId", object.getString("taskId"));
                map.put("id", id);
                // Completion also sends the handler's plabel, blabel and label from the cached
                // user object.
                map.put("dept", DefaultFragment.objUser.getString("plabel"));
                map.put("postName", DefaultFragment.objUser.getString("blabel"));
                map.put("user", DefaultFragment.objUser.getString("label"));
                api = "/api/process/service/complete";
            } else if (flag == 3) {//流程撤回
                // Withdraw sends only the process, user and task ids, so it needs no opinion. That
                // matches sendWorkFlow skipping the default text for flag 3.
                map.put("piId", object.getString("processInstanceId"));
                map.put("userId", DefaultFragment.objUser.getString("id"));
                map.put("taskId", object.getString("taskId"));
                map.put("type", "revoke");
                api = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }

        Okhttp3.postJSON(AdjuetPostActivity.this, api, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    // The response handling is the same for all flags: code "200" closes the
                    // screen, and any other code shows the server's msg and stays open.
                    if (object.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Refills the form from jsonFormData. Each key is treated as a view id name looked up in the
     * app package, and the matching field's text is set. Focusability is toggled by the argument,
     * and read-only fields are greyed. It then restores updateType and the radios, and rebuilds
     * posts and json from the saved post ids. Finally it fetches each post's label and salary to
     * redraw the post rows.
     */
    private void setEnable(boolean editable) {//控制是否可以编辑
        try {
            JSONObject jsonObject = new JSONObject(jsonFormData);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                try {
                    String name = (String) iterator.next();
                    String value = jsonObject.getString(name);
                    int tempId = 0;
                    EditText editText = null;
                    try {
                        // A key with no matching view gives id 0, findViewById returns null, and
                        // the resulting exception is caught for that key alone, so the remaining
                        // keys still load.
                        tempId = getResources().getIdentifier(name, "id", "com.renbevel.erp");
                        editText = findViewById(tempId);
                        // For the salaryType key the visible text becomes salaryTypeLabel and the
                        // tag holds the code. This is the same text/tag split the type picker
                        // produces.
                        if (name.equals("salaryType")) {//需要设置Tag值
                            editText.setText(value);
                            salaryType.setTag(jsonObject.getString("salaryType"));
                            salaryType.setText(jsonObject.getString("salaryTypeLabel"));
                        } else {
                            editText.setText(value);
                        }
                        editText.setFocusable(editable);//是否可以编辑
                        if (!editable) {//只有是查看的时候，才需要变灰色
                            editText.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // If updateType or posts is missing from the form data, the outer catch skips the
            // rest, and the radios and post rows stay unset.
            updateType =  jsonObject.getString("updateType");
            if (updateType.equals("0")) {
                updateType_yes.setChecked(true);
            }else if (updateType.equals("1")) {
                updateType_no.setChecked(true);
            }
            if (!editable){
                updateType_yes.setEnabled(false);
                updateType_no.setEnabled(false);
            }
            posts = new JSONArray(jsonObject.getString("posts"));
            if (posts.length()>0){
                ArrayList posts2 = new ArrayList();
                json = new ArrayList<>();
                // Each saved id becomes a bean holding only postId. That is enough for the submit
                // handler, which reads nothing else from json.
                for (int j = 0; j < posts.length(); j++) {
                    posts2.add(posts.get(j));
                    SelectDepBean bean = new SelectDepBean();
                    bean.postId = posts.get(j).toString();
                    json.add(bean);
                }
                if (posts2.size()>0){
                    // Ids are joined with commas for the query. For example, saved posts [3, 7]
                    // are sent as postIds "3,7".
                    String ids = StringUtils.join(posts2.toArray(), ",");
                    ArrayMap<String, Object> map = new ArrayMap<String, Object>();
                    map.put("postIds", ids);
                    Okhttp3.get("/api/org/findPostSalaryInf", map, new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) throws IOException {
                            String retDetail = info.getRetDetail();
                            try {
                                JSONObject object1 = new JSONObject(retDetail);
                                if (object1.getString("code").equals("200")) {
                                    JSONArray array = new JSONArray(object1.getString("list"));
                                    // Rows are redrawn from the response, not from json, so the
                                    // labels and salaries shown come from the server.
                                    outPost.removeAllViews();
                                    LayoutInflater inflater = LayoutInflater.from(AdjuetPostActivity.this);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object2 = array.getJSONObject(i);
                                        View view = inflater.inflate(R.layout.item_linearlayout3, null);
                                        TextView postName = view.findViewById(R.id.postName);
                                        TextView postJob = view.findViewById(R.id.postJob);
                                        ImageView caozuo_del = view.findViewById(R.id.caozuo_del);
                                        caozuo_del.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Removing the same index from the rows, the
                                                // response array, posts and json keeps all four
                                                // aligned, provided the server returns one entry per
                                                // id in the order the ids were sent.
                                                if (controlSwich) {
                                                     // 按当前位置删除，前面的条目被删后下标会前移
                                                     int index = outPost.indexOfChild(view);
                                                     outPost.removeView(view);
                                                     array.remove(index);
                                                     posts.remove(index);
                                                     json.remove(index);
                                                }
                                            }
                                        });
                                        postName.setText(object2.getString("postLabel"));
                                        postJob.setText(object2.getString("postSalary"));
                                        outPost.addView(view);
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), object1.getString("msg"), Toast.LENGTH_SHORT).show();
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
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the "wages_type" and "postPay" dictionary groups in one call. It fills the wage
     * type text/code lists and the reason text list that the two pick dialogs read.
     */
    public void getInfo() {
        final ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("groupChars", "wages_type,postPay");
        Okhttp3.postJSON(AdjuetPostActivity.this, "/api/msg/findDdItmeByChars", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        JSONObject object1 = new JSONObject(object.getString("data"));

                        JSONArray array = new JSONArray(object1.getString("wages_type"));
                        quitList = new ArrayList();
                        quitListValue = new ArrayList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = array.getJSONObject(i);
                            quitList.add(object2.getString("itemText"));
                            quitListValue.add(object2.getString("itemValue"));
                            // On a new form the first wage type becomes the default selection,
                            // with both its text and code. In bundle modes, setEnable supplies the
                            // value instead.
                            if (leibie=="" && i==0){
                                salaryType.setText(object2.getString("itemText"));
                                salaryType.setTag(object2.getString("itemValue"));
                            }
                        }

                        JSONArray array1 = new JSONArray(object1.getString("postPay"));
                        quitList2 = new ArrayList();
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject object3 = array1.getJSONObject(j);
                            quitList2.add(object3.getString("itemText"));
                            // Likewise, the first reason text is pre-filled only for a new form.
                            if (leibie=="" && j==0){
                                cause.setText(object3.getString("itemText"));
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
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shows a dialog whose positive button opens the system app-details settings page for this
     * package, where permissions can be changed.
     */
    public void showDialog() {//提示打开权限框
        com.renbevel.erp.util.AlertDialog alertDialog = new com.renbevel.erp.util.AlertDialog(AdjuetPostActivity.this, 0, "");
        alertDialog.builder().setTitle("提示").setMsg("需要开启权限才能使用此功能").setPositiveButton("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The data URI uses the "package" scheme with this app's package name, which is
                // the form the app-details settings action expects.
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
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the post picker, so the name is fetched
        // again each time the screen comes back.
        getPeople();
    }

    /**
     * Looks up the current user by uid and shows the returned label in the name field. A non-200
     * code shows the server's msg, and a network failure only hides the progress dialog.
     */
    public void getPeople() {
        showProgressDialog(this);
        final ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("id", uid);
        Okhttp3.get("/api/org/findSysUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        JSONObject object1 = new JSONObject(object.getString("data"));
                        name.setText(object1.getString("label"));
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
            }
        });
    }


    /**
     * Handles the post picker started with request code 1. Returning without data keeps the
     * current selection and its rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1) {//选择的岗位
                try {
                    // The picker's list replaces json completely, and the rows are rebuilt from
                    // it. Each row shows the post label and its salary followed by the currency
                    // suffix.
                    json = data.getParcelableArrayListExtra("json");
                    outPost.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(AdjuetPostActivity.this);
                    if (json != null) {
                        for (int i = 0; i < json.size(); i++) {
                            View view = inflater.inflate(R.layout.item_linearlayout3, null);
                            TextView postName = view.findViewById(R.id.postName);
                            TextView postJob = view.findViewById(R.id.postJob);
                            ImageView caozuo_del = view.findViewById(R.id.caozuo_del);
                            // This delete handler removes only the row and the json entry. posts
                            // needs no change here, because submit rebuilds it from json.
                            caozuo_del.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 按当前位置删除，前面的条目被删后下标会前移
                                    int index = outPost.indexOfChild(view);
                                    outPost.removeView(view);
                                    json.remove(index);
                                }
                            });
                            postName.setText(json.get(i).label);
                            postJob.setText(json.get(i).postSalary + "元");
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
        // The static reference is cleared only if it still holds this instance's view, so a
        // reference set by another instance survives this one being destroyed.
        if (post_gw == findViewById(R.id.post_gw)) {
            post_gw = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling so that the same slide-out animation as
        // the other exits can be applied.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
}
