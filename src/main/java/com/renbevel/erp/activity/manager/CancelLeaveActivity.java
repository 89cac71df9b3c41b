/*
 * Runs the leave-cancellation form, either as a new application or as a view of an existing
 * workflow task. In onCreate the intent's "Message" bundle decides which. Without it, the screen
 * loads the current user's leave records and cancel types, and the submit button starts a process.
 * With it, setEnable fills the fields from the saved form JSON, and the mode field leibie picks
 * which review buttons show. Those buttons pass through sendWorkFlow, setAlert and sendPost.
 * Network callbacks write the shared fields (the parallel option lists, the static user_id and
 * post_id, and imgList), and later clicks and the submit request read them, so a picker does
 * nothing until its list has loaded.
 */
package com.renbevel.erp.activity.manager;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.bumptech.glide.Glide;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.LQRPhotoSelectUtils;
import com.renbevel.erp.util.OssService;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelLeaveActivity extends BaseActivity {

    ImageView back, addimg;

    private EditText cancelDate;
    private EditText cancelType;
    /**
     * Option labels for the cancel-type picker; cancelTypeListValue holds the matching codes at
     * the same indexes. Both stay null until getInfo2 succeeds, and the picker checks for that.
     */
    ArrayList cancelTypeList;
    ArrayList cancelTypeListValue;

    private EditText cancelCause;
    private EditText leaveLabel;
    private EditText opinion;
    /**
     * Static, so its text can be set from outside an instance; getPeople writes the applicant's
     * label into it after each lookup.
     */
    public static EditText userId; //申请人的名字
    TextView getProces;

    Button login_btn, bt01, bt02, bt03;
    RadioGroup post_rg;
    //申请人的userid 和 postid
    public static String user_id = "";
    /**
     * The post the form is filed under. The radio listener, getPeople and the no-bundle branch of
     * onCreate all write it, and it is sent as postId both when leave records are loaded and when
     * the form is submitted.
     */
    public static String post_id = "";
    RadioButton postIdTxt;
    RadioButton conPostIdTxt;
    //照片所需功能
    String imgUrl = "";
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    String handover = "0";
    /**
     * Labels of the leave records returned by getInfo; quitListValue holds their ids at the same
     * indexes. getInfo clears and refills both lists on every successful call.
     */
    ArrayList quitList = new ArrayList();
    ArrayList quitListValue = new ArrayList();
    long count = 0;
    ArrayList bitmapList = new ArrayList();
    /**
     * Remote URLs of the attached images, in the order they were added. On submit they are joined
     * with commas into cancelImgUrls, and the delete buttons remove entries by the URL kept in
     * each image view's tag.
     */
    ArrayList imgList = new ArrayList();
    /**
     * "1" selects the concurrent post and "0" the main post. It is sent with the form, and
     * getPeople reads it to decide which radio button ends up checked.
     */
    String isConPost = "0";

    //审核界面
    String processInstanceId = "";
    String jsonFormData = "";
    /**
     * Three parallel lists built by getProcessInfo: display names, user ids and task ids of the
     * nodes a task can be sent back to. They stay null unless the server returns at least one
     * node.
     */
    ArrayList huituilist, huituilistUserValue, huituilistValue;
    /**
     * The raw task record from the bundle. sendPost re-parses it on every action to read the
     * template, task and process fields.
     */
    String allJSON = "";
    String id = "";
    String templateId = "";
    String taskId = "";
    /**
     * Mode string taken from the bundle. onCreate branches on "1", "2", "3" and "4", and submit
     * switches to the resubmit endpoint when it equals "4".
     */
    String leibie = "";
    /**
     * Gates every picker, the radio listener, image adding and image deletion. onCreate sets it to
     * false for bundle modes and back to true only for leibie "4".
     */
    boolean controlSwich = true;
    LinearLayout outLL, opinionLL, opinionL, shenheLL;
    /**
     * Set from the rollback sheet before flag 1 is confirmed, then sent as rejectTaskId and
     * rejectUserId.
     */
    String rejectTaskId = "";
    String rejectUserId = "";
    /**
     * Tells onResume whether to reload the applicant through getPeople. It starts true, so the
     * first resume fetches the user. It is cleared before picking or enlarging images, so coming
     * back from those screens does not reload, and it is set again when a person pick starts or an
     * upload finishes.
     */
    boolean swichPeo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelleave);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        MainActivity.pageName = "CancelLeaveActivity";

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static ids outlive this activity, so they are reset before leaving;
                // otherwise the next form would open with this applicant.
                clearData();
                CancelLeaveActivity.this.finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        //流程图
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The diagram is fetched from the server resource endpoint for the current
                // processInstanceId and shown zoomable.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(CancelLeaveActivity.this, url);
            }
        });

        addimg = findViewById(R.id.addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    // Suppresses the getPeople reload in onResume when the camera or gallery
                    // screen returns.
                    swichPeo = false;
                    selectUpload();
                }
            }
        });

        userId = findViewById(R.id.userId);
        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    MainActivity.peopleOrPost = "0";
                    // Marks the next onResume to reload the applicant through getPeople, so a
                    // person picked on the next screen replaces the displayed name and posts.
                    swichPeo = true;
                    startActivity(new Intent(CancelLeaveActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });

        //销假类型
        cancelType = findViewById(R.id.cancelType);
        cancelType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check keeps the picker closed until getInfo2 has filled the list.
                if (controlSwich && cancelTypeList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CancelLeaveActivity.this);
                    // Both arrays come from parallel lists, so the chosen row index addresses the
                    // same entry in each.
                    final String[] titles = (String[]) cancelTypeList.toArray(new String[cancelTypeList.size()]);
                    final String[] values = (String[]) cancelTypeListValue.toArray(new String[cancelTypeListValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelType.setText(titles[which]);
                            // The tag carries the code and the text the label; submit sends the
                            // tag as cancelType and the text as cancelTypeText.
                            cancelType.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        //选择任职
        post_rg = findViewById(R.id.post_rg);
        postIdTxt = findViewById(R.id.postIdTxt);
        conPostIdTxt = findViewById(R.id.conPostIdTxt);
        post_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (controlSwich) {
                    // The post ids are the tags getPeople put on the buttons, so this only works
                    // after getPeople has filled them.
                    if (i == postIdTxt.getId()) {
                        isConPost = "0";
                        post_id = postIdTxt.getTag().toString();

                    } else {
                        isConPost = "1";
                        post_id = conPostIdTxt.getTag().toString();
                    }
                    // The chosen leave record belongs to the old post, so the label is cleared
                    // before getInfo reloads the records.
                    leaveLabel.setText("");
                    getInfo();
                }
            }
        });
        cancelCause = findViewById(R.id.cancelCause);

        //请假记录
        leaveLabel = findViewById(R.id.leaveLabel);
        leaveLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // quitList is never null, so an empty list opens a dialog with no rows.
                if (controlSwich && quitList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CancelLeaveActivity.this);
                    // Index positions line up with quitListValue, so the tag gets the id of the
                    // chosen record.
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                    final String[] values = (String[]) quitListValue.toArray(new String[quitListValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leaveLabel.setText(titles[which]);
                            leaveLabel.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        cancelDate = findViewById(R.id.cancelDate);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Adding zero days leaves today, so the field starts at the current date, for example
        // "2024-03-05" in yyyy-MM-dd form.
        calendar.add(Calendar.DATE, 0);
        cancelDate.setText(formatter.format(calendar.getTime()));
        cancelDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    final DatePickDialog dialog = new DatePickDialog(CancelLeaveActivity.this);
                    // Limits how many years the picker offers.
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // Records are fetched for a date, so a new date clears the chosen
                            // record and reloads the list for that day.
                            leaveLabel.setText("");
                            cancelDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                            getInfo();
                        }
                    });
                    dialog.show();
                }
            }
        });

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two checks run in order, so only the first missing field is reported; the
                // other fields have defaults or are optional.
                if (leaveLabel.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择请假", Toast.LENGTH_SHORT).show();
                } else if (cancelCause.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入销假原因", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog(CancelLeaveActivity.this);
                    ArrayMap<String, Object> paras = new ArrayMap<>();
                    paras.put("userId", user_id);
                    // The leave record's id comes from the label's tag, which getInfo or the
                    // record picker set.
                    paras.put("id", leaveLabel.getTag().toString());
                    paras.put("cancelDate", cancelDate.getText().toString());
                    paras.put("cancelCause", cancelCause.getText().toString());
                    paras.put("leaveLabel", leaveLabel.getText().toString());
                    // Image URLs are joined with commas, so ["a.jpg","b.jpg"] becomes
                    // "a.jpg,b.jpg", and an empty imgList gives an empty string. setEnable splits
                    // on the same separator.
                    paras.put("cancelImgUrls", StringUtils.join(imgList.toArray(), ","));
                    paras.put("postId", post_id);
                    paras.put("isConPost", isConPost);
                    paras.put("cancelType", cancelType.getTag().toString());
                    paras.put("cancelTypeText", cancelType.getText().toString());
                    // The form fields are serialized to a string, which is sent as "datas" inside
                    // the workflow request rather than as nested JSON.
                    JSONObject object = new JSONObject(paras);
                    String jsonFormData = object.toString();

                    //发送工作流
                    ArrayMap<String, Object> paras1 = new ArrayMap<>();
                    // Without a cached user no request is sent; the progress dialog is simply
                    // hidden again.
                    if (DefaultFragment.objUser != null) {
                        try {
                            paras1.put("startUserId", DefaultFragment.objUser.getString("id"));
                            paras1.put("startUserName", DefaultFragment.objUser.getString("label"));
                            paras1.put("branchId", DefaultFragment.objUser.getString("branchId"));
                            paras1.put("cause", "");
                            paras1.put("tableType", "TABLE_XJD");
                            paras1.put("datas", jsonFormData);
                            paras1.put("clientType", "android");
                            String url = "/api/process/service/start";
                            // In resubmit mode the same form goes to a different endpoint with the
                            // existing instance, task and template ids, taken from the bundle in
                            // onCreate.
                            if (leibie.equals("4")) {
                                paras1.put("processInstanceId", processInstanceId);
                                paras1.put("taskId", taskId);
                                paras1.put("templateId", templateId);
                                url = "/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(CancelLeaveActivity.this, url, paras1, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String json = info.getRetDetail();
                                    try {
                                        JSONObject jb = new JSONObject(json);
                                        // Only code "200" counts as success; any other code shows
                                        // the server message and keeps the form open for another
                                        // try.
                                        if (jb.getString("code").equals("200")) {
                                            hideProgressDialog();
                                            clearData();
                                            Toast.makeText(getApplicationContext(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                                            CancelLeaveActivity.this.finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        } else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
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

        //审核界面
        outLL = findViewById(R.id.outLL);
        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);


        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("Message");
        // A bundle means the screen shows an existing process. The defaults set here (read-only
        // fields, no submit button, review panel shown) are then adjusted per leibie.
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

            // Mode "4" is the only bundle mode that keeps the form editable and submittable;
            // templateId and taskId are kept for the resubmit request.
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
                // setEnable(false) fills the fields read-only from jsonFormData.
                setEnable(false);
                try {
                    JSONObject jsonObject = new JSONObject(allJSON);
                    // bt02 starts hidden and is shown as the withdraw button only when actType is
                    // "1" and the process is neither suspended ("1") nor revoked ("2"). A
                    // flowState of "2" hides it again. Example: actType "1", isSuspended "0",
                    // isRevoke "0", flowState "1" shows it.
                    bt02.setVisibility(View.GONE);
                    if (jsonObject.getString("actType").equals("1")) {
                        if (!(jsonObject.getString("isSuspended").equals("1") || jsonObject.getString("isRevoke").equals("2"))) {
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if (jsonObject.getString("flowState").equals("2")) {
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only bt02 can remain in this mode; the opinion input and the other buttons are
                // hidden.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("3")) {
                setEnable(false);
                // Mode "3" hides the whole review panel, leaving a read-only view.
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {
                setEnable(false);
                // Mode "1" loads the rollback targets so flag 1 has nodes to offer.
                getProcessInfo();
            }

            // Past opinions are loaded in every bundle mode.
            getOpinion();

        } else {
            try {
                // New application: the cached user is the applicant, and their posts and leave
                // records are loaded.
                if (DefaultFragment.objUser != null) {
                    user_id = DefaultFragment.objUser.getString("id");
                    post_id = DefaultFragment.objUser.getString("postId");
                    userId.setText(DefaultFragment.objUser.getString("label"));
                    getInfo();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        bt01.setOnClickListener(new View.OnClickListener() {//挂起
            @Override
            public void onClick(View view) {
                // Flag 0 suspends the task through hangUp.
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {//流程回退
            @Override
            public void onClick(View view) {
                // The action depends on the button's current text: the rollback label maps to flag
                // 1 and the withdraw label set in mode "2" maps to flag 3.
                if (bt02.getText().toString().equals("流程回退")) {
                    sendWorkFlow(1);
                } else if (bt02.getText().toString().equals("流程撤回")) {
                    sendWorkFlow(3);
                }
            }
        });
        bt03.setOnClickListener(new View.OnClickListener() {//提交
            @Override
            public void onClick(View view) {
                // Flag 2 completes the task.
                sendWorkFlow(2);
            }
        });
        // Cancel types are needed in every mode, either for the picker or for the saved form's
        // labels.
        getInfo2();
    }

    public void getInfo2() {
        // Requests the dictionary group "destroyType" and fills the parallel cancel-type lists; a
        // new form also takes the first entry as its default.
        ArrayMap<String, Object> paras = new ArrayMap<>();
        paras.put("groupChars", "destroyType");//销假类型
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", paras, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        // The response nests its array twice: the data string is parsed as an
                        // object, then its destroyType string is parsed as an array.
                        JSONObject data = new JSONObject(object.getString("data"));
                        JSONArray items = new JSONArray(data.getString("destroyType"));
                        // New lists are created on each success, so a repeated call replaces the
                        // old options instead of appending to them.
                        cancelTypeList = new ArrayList();
                        cancelTypeListValue = new ArrayList();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject jsonObject = items.getJSONObject(i);
                            cancelTypeList.add(jsonObject.getString("itemText"));
                            cancelTypeListValue.add(jsonObject.getString("itemValue"));
                            if (leibie == "") {
                                if (i == 0) {
                                    cancelType.setText(jsonObject.getString("itemText"));
                                    cancelType.setTag(jsonObject.getString("itemValue"));
                                }
                            }
                        }
                    } else {
                        // A non-200 code leaves the lists unchanged and shows the server message.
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


    //获取流程可回退节点
    private void getProcessInfo() {
        // Fetches the nodes this process can be sent back to, for the rollback sheet in
        // sendWorkFlow.
        showProgressDialog(this);
        ArrayMap<String, Object> paras = new ArrayMap<>();
        paras.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", paras, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        JSONArray items = new JSONArray(object.getString("list"));
                        // An empty list leaves the three lists null, and sendWorkFlow then does
                        // nothing for flag 1.
                        if (items.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObject = items.getJSONObject(i);
                                huituilist.add(jsonObject.getString("taskUserName"));
                                huituilistUserValue.add(jsonObject.getString("taskUserId"));
                                huituilistValue.add(jsonObject.getString("taskId"));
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

    private void getOpinion() {
        // Loads the handling history of the process and renders it as a title row followed by one
        // row per opinion.
        showProgressDialog(this);
        ArrayMap<String, Object> paras = new ArrayMap<>();
        paras.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", paras, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        JSONArray items = new JSONArray(object.getString("list"));
                        // Existing rows are removed first, so a repeated call does not duplicate
                        // the history.
                        opinionLL.removeAllViews();
                        if (items.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater mInflater = LayoutInflater.from(CancelLeaveActivity.this);
                            View titleV = mInflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(titleV);
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObject = items.getJSONObject(i);
                                View itemV = mInflater.inflate(R.layout.item_opinion, null);
                                TextView name = itemV.findViewById(R.id.name);
                                TextView time = itemV.findViewById(R.id.time);
                                TextView demo = itemV.findViewById(R.id.demo);
                                // Each row shows the handler with the node name in parentheses,
                                // then the time, then the opinion text.
                                name.setText(jsonObject.getString("handlePeople") + " (" + jsonObject.getString("examinationName") + ")");
                                time.setText(jsonObject.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + jsonObject.getString("opinion"));
                                opinionLL.addView(itemV);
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

    private void sendWorkFlow(final int flag) {
        // Every action except withdraw (flag 3) needs an opinion, so an empty field is filled with
        // a default approval text before sending.
        if (flag != 3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }
        if (flag == 1) {
            // If no rollback nodes were loaded, the rollback click has no effect.
            if (huituilist != null) {
                final String[] strList = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] strListValue = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] strListUserValue = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
                for (int i = 0; i < strList.length; i++) {
                    // finalI captures the loop index, so each sheet item reads its own entries
                    // from the three parallel arrays.
                    final int finalI = i;
                    dialog.addSheetItem(strList[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The chosen node's task and user are stored in fields, because
                            // setAlert and sendPost receive only the flag.
                            rejectTaskId = strListValue[finalI];
                            rejectUserId = strListUserValue[finalI];
                            setAlert(flag);
                        }
                    });
                }
                dialog.show();
            }
        } else {
            // Every other flag goes straight to the confirmation dialog.
            setAlert(flag);
        }
    }

    private void setAlert(final int flag) {
        // Asks for confirmation; only the positive button sends the request, and cancel does
        // nothing.
        new com.renbevel.erp.util.AlertDialog(this, 0, "").builder()
                .setTitle("提示").setMsg("确定操作吗？").setPositiveButton("确认", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendPost(flag);
            }
        }).setNegativeButton("取消",

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }

        ).show();
    }

    private void sendPost(int i) {
        // Builds the request for the given flag from allJSON and the cached user. Flag 0 suspends,
        // flag 1 rejects to the chosen node, flag 2 completes and flag 3 revokes; flags 1 and 3
        // share one endpoint and differ by "type".
        showProgressDialog(this);
        ArrayMap<String, Object> paras = new ArrayMap<>();
        String url = "";
        try {
            // allJSON is parsed fresh on each call; if parsing fails, or any field the branch
            // reads is missing, the dialog is hidden and nothing is sent.
            JSONObject object = new JSONObject(allJSON);
            if (i == 0) {//挂起
                paras.put("processInstanceId", processInstanceId);
                paras.put("templateId", object.getString("templateId"));
                paras.put("opinion", opinion.getText().toString());
                paras.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                paras.put("handlePeople", DefaultFragment.objUser.getString("label"));
                paras.put("yesOrNo", "1");
                paras.put("taskName", object.getString("taskName"));
                paras.put("taskId", object.getString("taskId"));
                paras.put("id", id);
                url = "/api/process/service/hangUp";
            } else if (i == 1) {
                // Rejection needs the target chosen in sendWorkFlow (rejectUserId and
                // rejectTaskId) plus the full process context that the completion request also
                // carries.
                paras.put("piId", object.getString("processInstanceId"));
                paras.put("userId", DefaultFragment.objUser.getString("id"));
                paras.put("taskId", object.getString("taskId"));
                paras.put("type", "reject");
                paras.put("rejectUserId", rejectUserId);
                paras.put("rejectTaskId", rejectTaskId);
                paras.put("opinion", opinion.getText().toString());
                paras.put("processInstanceId", object.getString("processInstanceId"));
                paras.put("processDefinitionId", object.getString("processDefinitionId"));
                paras.put("cause", object.getString("cause"));
                paras.put("title", object.getString("processName"));
                paras.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                paras.put("handlePeople", DefaultFragment.objUser.getString("label"));
                paras.put("yesOrNo", "1");
                paras.put("createTime", object.getString("createTime"));
                paras.put("startUser", object.getString("startUserId"));
                paras.put("startUserName", object.getString("startUserName"));
                paras.put("taskName", object.getString("taskName"));
                paras.put("taskId", object.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            } else if (i == 2) {
                paras.put("templateId", object.getString("templateId"));
                paras.put("opinion", opinion.getText().toString());
                paras.put("processInstanceId", object.getString("processInstanceId"));
                paras.put("processDefinitionId", object.getString("processDefinitionId"));
                paras.put("cause", object.getString("cause"));
                paras.put("title", object.getString("processName"));
                paras.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                paras.put("handlePeople", DefaultFragment.objUser.getString("label"));
                paras.put("yesOrNo", "1");
                paras.put("createTime", object.getString("createTime"));
                paras.put("startUser", object.getString("startUserId"));
                paras.put("startUserName", object.getString("startUserName"));
                paras.put("taskName", object.getString("taskName"));
                paras.put("taskId", object.getString("taskId"));
                paras.put("id", id);
                // Completion also sends the handler's department, post name and display name from
                // the cached user.
                paras.put("dept", DefaultFragment.objUser.getString("plabel"));
                paras.put("postName", DefaultFragment.objUser.getString("blabel"));
                paras.put("user", DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            } else if (i == 3) {
                // Withdraw sends only the instance, user and task, and carries no opinion.
                paras.put("piId", object.getString("processInstanceId"));
                paras.put("userId", DefaultFragment.objUser.getString("id"));
                paras.put("taskId", object.getString("taskId"));
                paras.put("type", "revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }
        Okhttp3.postJSON(this, url, paras, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    // Success closes the screen; any other code keeps it open with the server
                    // message.
                    if (object.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        CancelLeaveActivity.this.finish();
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

    private void setEnable(boolean isEnable) {
        // Fills the form from jsonFormData, sets whether fields can be edited, rebuilds the image
        // strip and selects the saved post.
        try {
            JSONObject object = new JSONObject(jsonFormData);

            //遍历表单字段
            Iterator jsonKeys = object.keys();
            while (jsonKeys.hasNext()) {
                // Each key is handled inside its own try blocks, so a key without a matching view
                // or value is logged and the loop goes on.
                try {
                    String key = (String) jsonKeys.next();
                    String value = object.getString(key);
                    try {
                        // The view id is looked up by the JSON key's name, so a form key such as
                        // "cancelCause" fills the EditText with that id.
                        EditText v = findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                        if (key.equals("userId")) {//申请人
                            // The applicant's id and post type are restored first, and getPeople
                            // then loads the name and posts for that user.
                            user_id = object.getString("userId");
                            isConPost = object.getString("isConPost");
                            getPeople();
                        } else if (key.equals("id")) {//全局唯一编号
                            // The tag is the leave record id, the text its saved label.
                            leaveLabel.setTag(value);
                            leaveLabel.setText(object.getString("leaveLabel"));
                        } else if (key.equals("cancelType")) {//销假类型
                            // Same pattern: the type value as tag, with the visible text taken
                            // from "cancelTypeText".
                            cancelType.setTag(value);
                            cancelType.setText(object.getString("cancelTypeText"));
                        } else {
                            v.setText(value);
                        }
                        // The focus and background change follows the branch, so it applies to
                        // whatever view the key resolved to.
                        v.setFocusable(isEnable);
                        if (!isEnable) {
                            v.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //图片
            String[] strs = object.getString("cancelImgUrls").split(",");
            if (strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    String url = strs[i];
                    if (!url.equals("")) {
                        View view = LayoutInflater.from(this).inflate(R.layout.item_img, null);
                        final ImageView del = view.findViewById(R.id.del);
                        final ImageView img = view.findViewById(R.id.img);
                        outLL.addView(view);
                        Glide.with(CancelLeaveActivity.this).load(url).into(img);
                        del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (controlSwich) {
                                    outLL.removeView(view);
                                    // The view's tag holds its URL, so deleting removes the
                                    // matching entry from imgList; deletion only works in editable
                                    // mode.
                                    imgList.remove(view.getTag().toString());
                                }
                            }
                        });
                        // In read-only mode the delete icon is hidden, while tapping an image
                        // still enlarges it.
                        if (!isEnable) {
                            del.setVisibility(View.GONE);
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {//图片放大
                                ImageGesture.show(CancelLeaveActivity.this, url);
                                // Enlarging opens another screen, so the onResume reload is
                                // suppressed for the return.
                                swichPeo = false;
                            }
                        });
                        view.setTag(url);
                        // Saved images go back into imgList, so a resubmit in mode "4" sends them
                        // again unless they are deleted.
                        imgList.add(url);
                    }
                }
            }
            if (!isEnable) {
                addimg.setVisibility(View.GONE);
            }


            //申请人信息切换
            isConPost = object.getString("isConPost");
            if (isConPost.equals("0")) {
                postIdTxt.setChecked(true);
                postIdTxt.setVisibility(View.VISIBLE);
            } else if (isConPost.equals("1")) {
                conPostIdTxt.setChecked(true);
                conPostIdTxt.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void getInfo() {
        // Loads the leave records for the current date, post and user. With an empty list the
        // label and its tag are cleared, so submit validation will stop.
        ArrayMap<String, Object> paras = new ArrayMap<>();
        paras.put("cancelDate", cancelDate.getText().toString());
        paras.put("postId", post_id);
        paras.put("userId", user_id);
        Okhttp3.postJSON(this, "/api/ade/getLeaveRecords", paras, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        JSONArray items = new JSONArray(object.getString("list"));
                        // Lists are cleared before refilling, so records from an earlier date or
                        // post do not linger.
                        quitList.clear();
                        quitListValue.clear();
                        if (items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObject = items.getJSONObject(i);
                                quitList.add(jsonObject.getString("label"));
                                quitListValue.add(jsonObject.getString("id"));
                                if (leibie == "") {
                                    if (i == 0) {
                                        leaveLabel.setText(jsonObject.getString("label"));
                                        leaveLabel.setTag(jsonObject.getString("id"));
                                    }
                                }
                            }
                        } else {
                            leaveLabel.setText("");
                            leaveLabel.setTag("");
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
     * 上传图片
     */
    private void selectUpload() {
        // Offers camera or gallery, asks for the matching permissions, and prepares the photo
        // helper whose result callback previews, compresses and uploads the image.
        String[] strList = {"拍照", "从相册中选择"};
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
        for (int i = 0; i < strList.length; i++) {
            dialog.addSheetItem(strList[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // Item index 1 asks for storage and camera permissions under code 10001, which
                    // leads to takePhoto; any other index asks for storage only under code 10002,
                    // which leads to selectPhoto.
                    if (which == 1) {
                        PermissionGen.with(CancelLeaveActivity.this)
                                .addRequestCode(10001)
                                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                .request();
                    } else {
                        PermissionGen.needPermission(CancelLeaveActivity.this, 10002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                }
            });
        }
        dialog.show();

        //拍照选择的工具
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(final File outputFile, Uri outputUri) {
                try {
                    // The picked URI is turned into a file path, because compression and the
                    // upload file name both need a path.
                    String path = getRealFilePath(CancelLeaveActivity.this, outputUri);

                    //图片添加处理
                    View view = LayoutInflater.from(CancelLeaveActivity.this).inflate(R.layout.item_img, null);
                    final ImageView del = view.findViewById(R.id.del);
                    final ImageView img = view.findViewById(R.id.img);
                    // The preview is added before the upload, so the user sees the image at once;
                    // it joins imgList only when the upload completes.
                    outLL.addView(view);
                    Glide.with(CancelLeaveActivity.this).load(outputUri).into(img);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outLL.removeView(view);
                            // A view deleted before its upload finishes has no tag yet, so there
                            // is nothing to remove from imgList.
                            if (view.getTag() != null) {
                                imgList.remove(view.getTag().toString());
                            }
                        }
                    });

                    //图片上传
                    OssService ossService = new OssService(CancelLeaveActivity.this);
                    ossService.initOSSClient();
                    // The upload name is the last path segment, for example
                    // "/storage/DCIM/IMG_1.jpg" gives "IMG_1.jpg".
                    final String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                    // bitmapToString overwrites the local file with the compressed JPEG before it
                    // is handed to the upload.
                    ossService.beginupload(CancelLeaveActivity.this, filename, bitmapToString(path));
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progress) {
                            // The remote URL is recorded only at 100 percent and only if the view
                            // is still attached, so an image deleted during upload is never added
                            // to imgList.
                            if (progress == 100.0 && view.getParent() != null) {
                                // The remote URL is the configured image base plus the file name,
                                // for example base + "IMG_1.jpg".
                                imgUrl = getResources().getString(R.string.imgUrl) + filename;
                                view.setTag(imgUrl);
                                imgList.add(imgUrl);
                                swichPeo = true;
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure in this chain, such as a null path from getRealFilePath, is
                    // reported as an upload failure, and the preview already added stays on
                    // screen.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }


    /**
     * 以JPEG质量40重写图片文件，返回原路径
     */
    public static String bitmapToString(String filePath) {
        // getSmallBitmap samples the image down so its longer side is under 1600 px.
        Bitmap bm = getSmallBitmap(filePath);
        // The file is overwritten in place, so the original full-size image at that path is
        // replaced.
        File file = new File(filePath);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 40 of 100 trades detail for a smaller upload.
            bm.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The same path is returned even if writing failed, so the caller cannot tell whether
        // compression took place.
        return filePath;
    }


    /**
     * 获取真实的文件路径
     */
    private String getRealFilePath(Context context, Uri fileUrl) {
        // Resolves a URI to a file path: with no scheme or a file scheme the path comes straight
        // from the URI, with a content scheme it comes from the media DATA column, and any other
        // case returns null.
        String fileAbsolutePath = null;
        if (null == fileUrl) {
            return null;
        }
        String scheme = fileUrl.getScheme();
        if (null == scheme) {
            fileAbsolutePath = fileUrl.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            fileAbsolutePath = fileUrl.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(fileUrl, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                // An empty cursor or a missing column leaves the result null; the cursor is closed
                // either way.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        fileAbsolutePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return fileAbsolutePath;
    }


    /**
     * 解码图片
     */
    public static Bitmap getSmallBitmap(String filePath) {
        // Decodes the file twice: the first pass reads only the size, and the second decodes a
        // subsampled bitmap.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        //只读取原始尺寸，不加载图片
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // The sample size is the longer side divided by 800 with integer division, so a 4000x3000
        // image gives 5. Images whose longer side is under 800 give 0, which the decoder treats as
        // no subsampling.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        return BitmapFactory.decodeFile(filePath, options);
    }


    ///////////////////////////////////////统一处理权限
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        // Reached through PermissionGen when the camera permissions of request code 10001 are
        // granted.
        mLqrPhotoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        // Reached when the storage permissions of request code 10002 are granted.
        mLqrPhotoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        // When either request is denied, the user is pointed to the app settings.
        showDialog();
    }

    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant results are forwarded to PermissionGen, which calls the annotated success or
        // failure method for the request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results go to the photo helper, which then calls onFinish in
        // selectUpload.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    public void showDialog() {
        new com.renbevel.erp.util.AlertDialog(this, 0, "").builder()
                .setTitle("提示").setMsg("需要开启权限才能使用此功能").setPositiveButton("设置", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens this app's details page in system settings, where permissions can be
                // granted by hand.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", CancelLeaveActivity.this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }).setNegativeButton("取消",

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }

        ).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first launch, since swichPeo starts true; it is false only after the image
        // actions that turn it off.
        if (swichPeo) {
            getPeople();
        }
    }

    public void getPeople() {
        // Fetches the user for user_id, shows the name and the main and concurrent posts, settles
        // post_id by isConPost, then reloads the leave records through getInfo.
        showProgressDialog(CancelLeaveActivity.this);
        ArrayMap<String, Object> paras = new ArrayMap<>();
        paras.put("id", user_id);//全局唯一编号
        Okhttp3.get("/api/org/findSysUser", paras, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("200")) {
                        JSONObject data = new JSONObject(object.getString("data"));
                        userId.setText(data.getString("label"));
                        //兼职岗位
                        if (data.getString("conPostName").equals("")) {
                            conPostIdTxt.setVisibility(View.GONE);
                        } else {
                            conPostIdTxt.setText(data.getString("conPostName"));
                            // post_id is set to the concurrent post first and then to the main
                            // post; the isConPost check below settles which of the two it keeps.
                            post_id = data.getString("conPostId");
                            conPostIdTxt.setTag(post_id);
                            conPostIdTxt.setVisibility(View.VISIBLE);
                        }
                        if (data.getString("postName").equals("")) {
                            postIdTxt.setVisibility(View.GONE);
                        } else {
                            postIdTxt.setText(data.getString("postName"));
                            post_id = data.getString("postId");
                            postIdTxt.setTag(post_id);
                            postIdTxt.setVisibility(View.VISIBLE);
                        }
                        // isConPost decides which of the two posts ends up checked. A button
                        // that is checked already fires no listener, so post_id is set here too.
                        if (isConPost.equals("1")) {
                            conPostIdTxt.setChecked(true);
                            post_id = data.getString("conPostId");
                        } else {
                            postIdTxt.setChecked(true);
                        }
                        getInfo();
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure only the progress dialog is hidden; the fields keep their earlier
                // values.
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The static applicant fields are reset on back as well as with the back icon.
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    public void clearData() {
        // Only the two static ids are reset; the static userId view is left unchanged.
        user_id = "";
        post_id = "";
    }
}
