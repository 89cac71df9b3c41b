/*
 * Runs the form for an employee-leaving request in a server-side approval process. With no
 * "Message" bundle it starts a new request for the logged-in user; with one it shows a saved
 * request, and the leibie value decides what may be edited and which review buttons appear.
 * onCreate wires the views and pickers, reads the bundle, and calls getInfo last, which builds the
 * leave-type checkboxes and pre-checks saved ones from jsonFormData. The submit button turns the
 * fields and the parallel leaveTypeList/leaveTypeValueList into a JSON string and posts it, while
 * the review buttons run sendWorkFlow, then setAlert, then sendPost. Person fields are fetched by
 * getPeople from the static user_id on each onResume while swichPeo is true, and the image goes
 * through selectUpload, the PermissionGen callbacks, LQRPhotoSelectUtils and OssService, which
 * sets imgUrl when progress reaches 100.
 */
package com.renbevel.erp.activity.manager;

import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.AutoNextLineLinearLayout;
import com.renbevel.erp.util.LQRPhotoSelectUtils;
import com.renbevel.erp.util.OssService;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.TimeUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call here except getInfo is wrapped in BaseActivity's showProgressDialog and
 * hideProgressDialog, and each callback closes the dialog before or while handling the response.
 */
public class QuitActivity extends BaseActivity{

    ImageView back;
    AutoNextLineLinearLayout lizhiLL;
    CheckBox ckqita;

    private EditText num;//员工编号
    private EditText positiontype;//岗位
    private EditText dep;//部门
    private EditText intime;//入职时间
    private EditText opinion;//意见
    private EditText remark;//离职备注
    private EditText changeTime;//变更日期
    /**
     * Static, so one view reference is shared by every instance of this screen and stays after it
     * closes; getPeople writes the fetched person's label into it.
     */
    public static EditText userId;//变更人员
    /**
     * The person id sent as userId on submit and as id to findSysUser. clearData resets it to
     * empty when the screen is left by the back arrow, by the back key or after a successful
     * submit.
     */
    public static String user_id = "";
    private EditText qita01;//其他原因
    private EditText stopSalaryDate;//停薪日期

    Button bt01,bt02,bt03,login_btn;
    /**
     * Empty until an OSS upload reports 100 or setEnable restores a saved URL; submit refuses to
     * send while it is empty.
     */
    String imgUrl = "";
    String handover = "0";
    String isConPost = "0";
    LinearLayout outLL,opinionLL,opinionL,shenheLL;
    ImageView addimg;
    /**
     * processInstanceId, jsonFormData, allJSON and id are copied from the "Message" bundle.
     * templateId and taskId are read from allJSON only when leibie is "4"; otherwise they stay
     * empty.
     */
    String processInstanceId = "";
    String jsonFormData = "";
    String allJSON = "";
    String id = "";
    String templateId = "";
    String taskId = "";
    /**
     * Empty when no bundle is given; onCreate, getInfo and the submit handler branch on its value.
     */
    String leibie = "";
    /**
     * Gates the image, person and date pickers. Any bundle sets it false, and leibie "4" sets it
     * back to true.
     */
    boolean controlSwich = true;
    /**
     * Filled by getProcessInfo as parallel lists, so the name shown in the sheet, the task id and
     * the user id sit at the same index. They stay null until a non-empty list arrives.
     */
    ArrayList huituilist,huituilistValue,huituilistUserValue;
    /**
     * Set from the item chosen in the sheet of sendWorkFlow(1) and sent by sendPost only for flag
     * 1.
     */
    String rejectTaskId = "";
    String rejectUserId = "";
    TextView getProces;
    /**
     * While false, onResume skips getPeople. It is cleared before the camera, gallery or image
     * viewer is opened, so coming back from them does not reload the person fields. It is set back
     * to true when an upload reports 100 or the person picker is opened.
     */
    boolean swichPeo = true;

    /**
     * Both lists change only through the checkbox listeners in getInfo and the restore step there;
     * an empty leaveTypeList blocks submit.
     */
    ArrayList leaveTypeList = new ArrayList();
    ArrayList leaveTypeValueList = new ArrayList();


    /**
     * Without a bundle, user_id becomes the logged-in user's id and every field stays editable.
     * With one, the fields are filled by setEnable and the leibie branch sets the button and edit
     * state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        MainActivity.pageName = "QuitActivity";
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the static user_id before closing, so the person picked here is not left
                // behind in the shared field.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the process diagram image for processInstanceId through ImageGesture.
                // processInstanceId is only filled from the bundle, which is also the only path in
                // this class that makes this view visible.
                String imgUrl1 = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;

                ImageGesture.show(QuitActivity.this,imgUrl1);
            }
        });
        addimg = findViewById(R.id.addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When controlSwich is false the tap does nothing, so a read-only request cannot
                // replace its image here; setEnable may install a viewer listener in place of this
                // one.
                if (controlSwich){
                    swichPeo = false;
                    selectUpload();
                }
            }
        });
        dep = findViewById(R.id.dep);
        lizhiLL = findViewById(R.id.lizhiLL);
        userId = findViewById(R.id.userId);
        userId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich){
                    MainActivity.peopleOrPost = "0";
                    // With swichPeo true, the onResume that follows the picker's return calls
                    // getPeople with whatever user_id holds at that time.
                    swichPeo = true;
                    startActivity(new Intent(QuitActivity.this,SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        num = findViewById(R.id.num);
        positiontype = findViewById(R.id.positiontype);
        intime = findViewById(R.id.intime);
        remark = findViewById(R.id.remark);
        changeTime = findViewById(R.id.changeTime);
        // Both date pickers below capture sf and c. c holds the moment onCreate ran, so the lower
        // limit does not move forward if the screen stays open past midnight.
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Adding 0 days leaves c at today, so changeTime starts at today's date in yyyy-MM-dd
        // form.
        c.add(Calendar.DATE, 0);
        changeTime.setText(sf.format(c.getTime()));
        changeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(QuitActivity.this);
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
                            // Both sides are formatted as yyyy-MM-dd before
                            // TimeUtils.isDate2Bigger compares them. When it returns false, the
                            // field keeps its previous value and only the toast appears.
                            if (TimeUtils.isDate2Bigger(sf.format(c.getTime()), DateFormat.format("yyyy-MM-dd", date).toString())) {
                                changeTime.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                            } else {
                                Toast.makeText(getApplicationContext(), "只能选择今日或今日以后日期", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
        stopSalaryDate = findViewById(R.id.stopSalaryDate);
        stopSalaryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(QuitActivity.this);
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
                            // Same check as changeTime. This field gets no default here, so unless
                            // a date is picked or setEnable fills it, it is sent as an empty
                            // string.
                            if (TimeUtils.isDate2Bigger(sf.format(c.getTime()), DateFormat.format("yyyy-MM-dd", date).toString())) {
                                stopSalaryDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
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
                // The checks run in this order and stop at the first failure: at least one leave
                // type, a non-empty remark, then an uploaded image. The person and the two dates
                // are not checked.
                if (leaveTypeList.size() == 0){
                    Toast.makeText(getApplicationContext(), "请选择离职类型", Toast.LENGTH_SHORT).show();
                }else if (remark.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请输入离职备注", Toast.LENGTH_SHORT).show();
                }else if (imgUrl.equals("")){
                    Toast.makeText(getApplicationContext(), "请上传离职申请表", Toast.LENGTH_SHORT).show();
                }else {
                    showProgressDialog(QuitActivity.this);
                    ArrayMap<String,Object> map = new ArrayMap<>();
                    // For a new request this is the logged-in user's id set in onCreate, unless
                    // the person picker changed it. For leibie "4" it comes from the saved form
                    // through setEnable.
                    map.put("userId", user_id);
                    map.put("changeTime",changeTime.getText().toString());
                    map.put("stopSalaryDate",stopSalaryDate.getText().toString());
                    map.put("remark",remark.getText().toString());
                    map.put("imgUrl",imgUrl);

                    JSONArray array = new JSONArray();
                    // leaveTypeList and leaveTypeValueList are parallel lists. Index i of
                    // one is the item text and index i of the other is its value, so every add or
                    // remove must touch both lists in the same order. For the "其他" entry the
                    // stored value is an empty placeholder, and the text typed into qita01 is read
                    // here at submit time instead.
                    for (int i=0;i< leaveTypeList.size();i++){
                        JSONObject obj = new JSONObject();
                        try {
                            if (leaveTypeList.get(i).equals("其他")){
                                obj.put("itemValue",qita01.getText().toString());
                            }else {
                                obj.put("itemValue",leaveTypeValueList.get(i));
                            }
                            // For example, a checked item "A" with value "1" plus "其他" with "x"
                            // typed in produce two objects: itemText "A" with itemValue "1", and
                            // itemText "其他" with itemValue "x".
                            obj.put("itemText",leaveTypeList.get(i));
                            array.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    map.put("leaveType",array);

                    // new JSONObject(Map) keeps the leaveType JSONArray as a nested array, and
                    // toString then turns the whole form into one string.
                    JSONObject obj = new JSONObject(map);
                    String jsonValue = obj.toString();

                    ArrayMap<String,Object> map01 = new ArrayMap<>();
                    // With no logged-in user object, the dialog is closed and nothing is sent,
                    // with no message shown.
                    if(DefaultFragment.objUser != null){
                        try {
                            map01.put("startUserId",DefaultFragment.objUser.getString("id"));
                            map01.put("startUserName",DefaultFragment.objUser.getString("label"));
                            map01.put("branchId",DefaultFragment.objUser.getString("branchId"));
                            map01.put("cause","");
                            map01.put("tableType","TABLE_LZSQD");

                            // datas carries the form as a JSON string, not as a nested object.
                            map01.put("datas",jsonValue);
                            map01.put("clientType","android");

                            String url = "/api/process/service/start";
                            // Resubmitting an existing instance adds the ids read from allJSON in
                            // onCreate and sends the request to a different endpoint; any other
                            // leibie starts a new process.
                            if (leibie.equals("4")){
                                map01.put("processInstanceId",processInstanceId);
                                map01.put("taskId",taskId);
                                map01.put("templateId",templateId);
                                url = "/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(QuitActivity.this, url, map01, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String resultStr = info.getRetDetail();  //响应的Json字符串
                                    try {
                                        JSONObject obj = new JSONObject(resultStr);
                                        if (obj.getString("code").equals("200")) {
                                            hideProgressDialog();
                                            // On code "200" the static user_id is cleared and the
                                            // screen closes; any other code keeps the screen open
                                            // and shows the server's msg.
                                            clearData();
                                            Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        }else {
                                            hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // An unreadable response only closes the dialog; the
                                        // screen stays as it is, with no message.
                                        hideProgressDialog();
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onFailure(HttpInfo info) throws IOException {
                                    // The form is kept, so the user can press submit again.
                                    hideProgressDialog();
                                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                        }
                    }else {
                        hideProgressDialog();
                    }
                }
            }
        });
        outLL = findViewById(R.id.outLL);
        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);



        Intent intent = getIntent();//找到意图
        Bundle b = intent.getBundleExtra("Message");
        // Any bundle first makes the screen read-only: pickers blocked, submit hidden and review
        // area shown. The leibie branches below then adjust that. A leibie matching none of them
        // keeps this state and never calls setEnable, so the fields stay unfilled.
        if (b != null) {
            leibie = b.getString("leibie");
            processInstanceId = b.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = b.getString("jsonFormData");
            allJSON = b.getString("all");
            id = b.getString("id");
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // Editable mode: setEnable(true) fills the fields from jsonFormData while keeping them
            // focusable, and templateId and taskId are kept for the resubmit endpoint. A JSON
            // error leaves both empty.
            if (leibie.equals("4")){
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
            }else if (leibie.equals("2")){
                setEnable(false);
                try {
                    JSONObject object  = new JSONObject(allJSON);
                    // bt02 is hidden first and shown as "流程撤回" only when actType is "1",
                    // isSuspended is not "1", isRevoke is not "2" and flowState is not "2". For
                    // example, actType "1", isSuspended "0", isRevoke "0" and flowState "1" show
                    // it; the same values with flowState "2" hide it again.
                    bt02.setVisibility(View.GONE);
                    if (object.getString("actType").equals("1")){
                        if (!object.getString("isSuspended").equals("1") && !object.getString("isRevoke").equals("2")){
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if (object.getString("flowState").equals("2")){
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only bt02 can remain, so this mode offers at most a withdraw. The opinion input
                // is hidden, and flag 3 is the one action that skips the default opinion.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if (leibie.equals("3")){
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if(leibie.equals("1")){
                setEnable(false);
                getProcessInfo();
            }
            // Runs for every bundle, including a leibie matching no branch, so the handling
            // history is shown in each mode.
            getOpinion();
        }else {
            try {
                // Without a user object, user_id keeps whatever the static field already held.
                if(DefaultFragment.objUser != null){
                    user_id = DefaultFragment.objUser.getString("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button serves two actions, chosen by its current text; any other text
                // makes the tap do nothing.
                if (bt02.getText().toString().equals("流程回退")){
                    sendWorkFlow(1);
                }else if (bt02.getText().toString().equals("流程撤回")){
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
        // Called last because it reads leibie and jsonFormData, which the bundle branch above has
        // just set, to pre-check and lock the saved leave types.
        getInfo();
    }

    /**
     * Loads the dictionary items for "reasonsForLeaving" and builds one checkbox row per item,
     * followed by a "其他" row with a text field. Each checkbox adds or removes its text and value
     * in leaveTypeList and leaveTypeValueList. When a bundle was given, the saved selection is
     * restored from jsonFormData first. A failed request or a non-200 code only shows a toast and
     * leaves the list area empty.
     */
    public void getInfo(){
        ArrayMap<String,Object> map = new ArrayMap<>();
        map.put("groupChars","reasonsForLeaving");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String resultStr = info.getRetDetail();  //响应的Json字符串
                try {
                    JSONObject object  = new JSONObject(resultStr);
                    if (object.getString("code").equals("200")) {
                        JSONObject allObject  = new JSONObject(object.getString("data"));
                        JSONArray array = new JSONArray(allObject.getString("reasonsForLeaving"));

                        LayoutInflater inflater = LayoutInflater.from(QuitActivity.this);
                        // The "其他" row is inflated before the loop so the loop can restore qita01
                        // and ckqita, but it is added after the loop so it appears last.
                        View view = inflater.inflate(R.layout.item_edittext2,null);
                        qita01 = view.findViewById(R.id.qita);
                        ckqita = view.findViewById(R.id.ckqita);
                        ckqita.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The "其他" entry stores an empty value; the typed text is only
                                    // read at submit time.
                                    if (ckqita.isChecked()) {
                                        leaveTypeList.add("其他");
                                        leaveTypeValueList.add("");
                                    } else {
                                        leaveTypeList.remove("其他");
                                        leaveTypeValueList.remove("");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        for (int i=0;i<array.length();i++){
                            final JSONObject obj  = array.getJSONObject(i);

                            View view1 = inflater.inflate(R.layout.item_check2,null);
                            CheckBox ck = view1.findViewById(R.id.ck);
                            ck.setText(obj.getString("itemText"));
                            // Each saved leaveType entry whose itemText equals this item's text
                            // checks the box and appends this item's text and its current
                            // dictionary value, not the saved value. Any exception here, including
                            // unreadable jsonFormData, is swallowed and leaves the box unchecked
                            // and unlocked.
                            if (leibie != ""){
                                try {
                                    JSONObject objs  = new JSONObject(jsonFormData);
                                    JSONArray arrays = new JSONArray(objs.getString("leaveType"));
                                    for (int j=0;j<arrays.length();j++){
                                        JSONObject obj1  = arrays.getJSONObject(j);
                                        if (obj1.getString("itemText").equals(obj.getString("itemText"))){
                                            ck.setChecked(true);
                                            leaveTypeList.add(obj.getString("itemText"));
                                            leaveTypeValueList.add(obj.getString("itemValue"));
                                        }
                                        // A saved "其他" entry restores the free text from its
                                        // itemValue and checks the "其他" box, once (first item).
                                        if (i == 0 && obj1.getString("itemText").equals("其他")){
                                            leaveTypeList.add("其他");
                                            leaveTypeValueList.add("");
                                            qita01.setText(obj1.getString("itemValue"));
                                            ckqita.setChecked(true);
                                        }
                                    }
                                    //leibie 不为 4 时不可编辑
                                    if (!leibie.equals("4")){
                                        ck.setEnabled(false);
                                        ckqita.setEnabled(false);
                                        qita01.setEnabled(false);
                                    }
                                }catch (Exception e){}
                            }
                            // obj is final, so each listener reads its own item's text and value
                            // when tapped.
                            ck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (ck.isChecked()) {
                                            leaveTypeList.add(obj.getString("itemText"));
                                            leaveTypeValueList.add(obj.getString("itemValue"));
                                        } else {
                                            // ArrayList.remove(Object) drops only the first equal
                                            // element from each list.
                                            leaveTypeList.remove(obj.getString("itemText"));
                                            leaveTypeValueList.remove(obj.getString("itemValue"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            lizhiLL.addView(view1);
                        }
                        lizhiLL.addView(view);
                    }else {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure no checkboxes are built, so leaveTypeList stays empty and submit is
                // refused.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the tasks offered for "流程回退" into the three parallel huitui lists. For example, one
     * entry with taskUserName "A", taskUserId "u1" and taskId "t1" gives huituilist ["A"],
     * huituilistUserValue ["u1"] and huituilistValue ["t1"]. An empty list leaves the fields null,
     * so sendWorkFlow(1) then shows nothing.
     */
    private void getProcessInfo() {
        showProgressDialog(QuitActivity.this);
        ArrayMap<String,Object> map = new ArrayMap<>();
        map.put("processInstanceId",processInstanceId);

        Okhttp3.postJSON(QuitActivity.this, "/api/process/service/getProcessInfo", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String resultStr = info.getRetDetail();  //响应的Json字符串
                try {
                    JSONObject object  = new JSONObject(resultStr);
                    if (object.getString("code").equals("200")) {
                        JSONArray array = new JSONArray(object.getString("list"));
                        if (array.length() >0){
                            // Fresh lists are made on each non-empty response, so a repeated call
                            // replaces the entries instead of appending to them.
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i=0;i<array.length();i++){
                                JSONObject obj  = array.getJSONObject(i);
                                huituilist .add(obj.getString("taskUserName"));
                                huituilistUserValue.add(obj.getString("taskUserId"));
                                huituilistValue.add(obj.getString("taskId"));
                            }
                        }
                    }else {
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
     * Rebuilds opinionLL from findHandleOpinion: a title row, then one row per entry with the
     * handler and step name, the time and the opinion. For example, handlePeople "A" and
     * examinationName "B" show as "A (B)".
     */
    private void getOpinion() {
        showProgressDialog(QuitActivity.this);

        ArrayMap<String,Object> map = new ArrayMap<>();
        map.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(QuitActivity.this, "/api/process/service/findHandleOpinion", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String resultStr = info.getRetDetail();  //响应的Json字符串
                try {
                    JSONObject object  = new JSONObject(resultStr);
                    if (object.getString("code").equals("200")) {
                        JSONArray array = new JSONArray(object.getString("list"));
                        // Views are removed first so a second call does not stack rows; an empty
                        // list leaves the area cleared with its visibility unchanged.
                        opinionLL.removeAllViews();
                        if (array.length() >0){
                            opinionLL.setVisibility(View.VISIBLE);

                            LayoutInflater inflater = LayoutInflater.from(QuitActivity.this);
                            View view = inflater.inflate(R.layout.item_opinion_title,null);
                            opinionLL.addView(view);

                            for (int i=0;i<array.length();i++){
                                JSONObject obj  = array.getJSONObject(i);
                                View view1 = inflater.inflate(R.layout.item_opinion,null);
                                TextView name = view1.findViewById(R.id.name);
                                TextView time = view1.findViewById(R.id.time);
                                TextView demo = view1.findViewById(R.id.demo);
                                name.setText(obj.getString("handlePeople")+" ("+obj.getString("examinationName")+")");
                                time.setText(obj.getString("handlePeopleTime"));
                                demo.setText("审批意见："+obj.getString("opinion"));
                                opinionLL.addView(view1);
                            }
                        }
                    }else {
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
     * flag 0 posts to hangUp, 1 and 3 post to RevokeRejectJump, and 2 posts to complete. Flag 3
     * skips the default opinion because its request carries no opinion.
     */
    private void sendWorkFlow(final int flag) {
        if (flag!=3){
            //意见为空时默认填写“通过”
            if (opinion.getText().toString().equals("")){
                opinion.setText("通过");
            }
        }
        // Flag 1 first asks which task to return to; while huituilist is null the tap does nothing
        // and shows nothing.
        if (flag == 1){
            if (huituilist != null){
                final String[] stringItems = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                final ActionSheetDialog dialog = new ActionSheetDialog(this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int i=0;i<stringItems.length;i++){
                    // Each item captures its own index, so the sheet's which argument is not
                    // needed to find the matching task and user id.
                    final int finalI = i;
                    dialog.addSheetItem(stringItems[i], ActionSheetDialog.SheetItemColor.Blue,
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
        }else {
            setAlert(flag);
        }
    }

    /**
     * Only the confirm button calls sendPost; cancel just closes the dialog.
     */
    private void setAlert(final int flag) {
        AlertDialog alertDialog = new AlertDialog(QuitActivity.this,0,"");
        alertDialog.builder().setTitle("提示").setMsg("确定操作吗？")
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
     * Builds the request body for flag from allJSON, the logged-in user and the opinion text, then
     * posts it to the endpoint for that flag. A key missing from allJSON or from the user object
     * ends the method before sending, with only the dialog closed.
     */
    private void sendPost(final int flag) {
        showProgressDialog(QuitActivity.this);
        ArrayMap<String,Object> map = new ArrayMap<>();
        String url = "";

        try {
            JSONObject object  = new JSONObject(allJSON);
            if (flag == 0){
                // 挂起
                map.put("processInstanceId",processInstanceId);
                map.put("templateId",object.getString("templateId"));
                map.put("opinion",opinion.getText().toString());
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");

                map.put("taskName",object.getString("taskName"));
                map.put("taskId",object.getString("taskId"));
                map.put("id",id);

                url = "/api/process/service/hangUp";
            }else if (flag == 1){
                //回退
                map.put("piId",object.getString("processInstanceId"));
                map.put("userId",DefaultFragment.objUser.getString("id"));
                map.put("taskId",object.getString("taskId"));
                map.put("type","reject");

                // Chosen in the sheet of sendWorkFlow(1). Withdraw uses the same endpoint and is
                // told apart by the type key.
                map.put("rejectUserId",rejectUserId);
                map.put("rejectTaskId",rejectTaskId);

                map.put("opinion",opinion.getText().toString());
                map.put("processInstanceId",object.getString("processInstanceId"));
                map.put("processDefinitionId",object.getString("processDefinitionId"));
                map.put("cause",object.getString("cause"));
                map.put("title",object.getString("processName"));
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");

                map.put("createTime",object.getString("createTime"));
                map.put("startUser",object.getString("startUserId"));
                map.put("startUserName",object.getString("startUserName"));
                map.put("taskName",object.getString("taskName"));
                map.put("taskId",object.getString("taskId"));

                url = "/api/process/service/RevokeRejectJump";
            }else if (flag == 2){
                //通过
                map.put("templateId",object.getString("templateId"));
                map.put("opinion",opinion.getText().toString());
                map.put("processInstanceId",object.getString("processInstanceId"));
                map.put("processDefinitionId",object.getString("processDefinitionId"));
                map.put("cause",object.getString("cause"));
                map.put("title",object.getString("processName"));
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");

                map.put("createTime",object.getString("createTime"));
                map.put("startUser",object.getString("startUserId"));
                map.put("startUserName",object.getString("startUserName"));
                map.put("taskName",object.getString("taskName"));
                map.put("taskId",object.getString("taskId"));
                map.put("id",id);
                map.put("dept",DefaultFragment.objUser.getString("plabel"));
                map.put("postName",DefaultFragment.objUser.getString("blabel"));
                map.put("user",DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            }else if (flag == 3){
                //撤回
                map.put("piId",object.getString("processInstanceId"));
                map.put("userId",DefaultFragment.objUser.getString("id"));
                map.put("taskId",object.getString("taskId"));
                // Withdraw sends only these four keys.
                map.put("type","revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }

        Okhttp3.postJSON(QuitActivity.this, url, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String resultStr = info.getRetDetail();  //响应的Json字符串
                try {
                    JSONObject obj = new JSONObject(resultStr);
                    // Code "200" shows the server msg and closes the screen; any other code shows
                    // the msg and keeps it open.
                    if (obj.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    }else {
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
     * Copies jsonFormData into the matching fields. When enable is false it locks them and gives
     * them the text_color background. The userId key is handled separately: it sets user_id and
     * calls getPeople, so the person fields come from the server rather than from the saved text.
     * A saved imgUrl is kept and loaded into addimg.
     */
    private void setEnable(boolean enable) {
        try {
            JSONObject object  = new JSONObject(jsonFormData);
            // Each key is looked up as a view id in the com.renbevel.erp package. A key with no
            // matching EditText, such as imgUrl or leaveType, gets a null view, throws in the
            // inner try and is skipped, so the loop still reaches the remaining keys.
            for(Iterator<String> it = object.keys(); it.hasNext();) {
                try {
                    String key = it.next();
                    String vulues = object.getString(key);
                    try {
                        EditText eid = findViewById(getResources().getIdentifier(key,"id","com.renbevel.erp"));
                        // The saved text for userId is not written here; getPeople fills the
                        // person fields.
                        if (key.equals("userId")){
                            user_id = object.getString("userId");
                            getPeople();
                        }else {
                            eid.setText(vulues);
                        }
                        // With enable true (leibie "4") the fields stay focusable, so the filled
                        // values can be edited before resubmitting.
                        eid.setFocusable(enable);
                        if(!enable){
                            eid.setBackgroundResource(R.color.text_color);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A form without imgUrl throws into the outer catch, but only after every field above
            // has been filled.
            if (!object.getString("imgUrl").equals("")){
                imgUrl = object.getString("imgUrl");
                final String url = object.getString("imgUrl");
               Glide.with(this).load(url).into(addimg);
                // In read-only mode, tapping the image opens a viewer instead of the upload sheet;
                // in editable mode the listener from onCreate stays.
                if (!enable){
                    addimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            swichPeo = false;
                            ImageGesture.show(QuitActivity.this,url);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers a photo or gallery choice, requests permissions through PermissionGen, and prepares
     * LQRPhotoSelectUtils, whose onFinish uploads the picked file to OSS.
     */
    private void selectUpload() {
        //图片获取方式
        final String[] stringItems = {"拍照", "从相册中选择"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder()
                .setTitle("请选择操作")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        for (int i = 0; i < stringItems.length; i++) {
            dialog.addSheetItem(stringItems[i], ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // which 1 requests storage and camera under code 10001, handled by
                            // takePhoto; any other which requests storage only under 10002,
                            // handled by selectPhoto.
                            if (which == 1) {
                                PermissionGen.with(QuitActivity.this)
                                        .addRequestCode(10001)
                                        .permissions(
                                                "android.permission.READ_EXTERNAL_STORAGE",
                                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                                "android.permission.CAMERA"
                                        )
                                        .request();
                            } else {
                                PermissionGen.needPermission(QuitActivity.this, 10002, new String[]{
                                        "android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE"
                                });
                            }
                        }
                    });
        }
        // The util is assigned right after show, before the user can tap an item, so the
        // permission success methods find it set.
        dialog.show();
        //初始化获取图片工具类
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(final File outputFile, final Uri outputUri) {
                try {
                    String path = getRealFilePath(QuitActivity.this,outputUri);
                    // The preview appears as soon as a file is picked, before the upload starts;
                    // imgUrl changes only later, in the progress callback.
                    Glide.with(QuitActivity.this).load(outputUri).into(addimg);
                    //执行上传
                    OssService ossService = new OssService(QuitActivity.this);
                    ossService.initOSSClient();
                    // The stored file name is the last path segment. The public URL is that name
                    // appended to the imgUrl string resource, e.g. a base ending in "/" plus
                    // "IMG_1.jpg". A null path from getRealFilePath throws here and lands in the
                    // catch, which leaves imgUrl unchanged and tells the user.
                    final String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                    // bitmapToString is evaluated first, so the file is downsized and rewritten in
                    // place before the upload starts with that same path.
                    ossService.beginupload(QuitActivity.this, filename, bitmapToString(path));
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progress) {
                            // imgUrl is set only when progress equals 100, so submit stays blocked
                            // while the upload is running.
                            if (progress == 100) {
                                swichPeo = true;
                                imgUrl = getResources().getString(R.string.imgUrl) + filename;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }

    /**
     * Despite the name, it returns filePath unchanged after overwriting that file with a
     * quality-40 JPEG of the downsized bitmap from getSmallBitmap. A file that cannot be opened
     * for writing only logs the error.
     */
    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        File file = new File(filePath);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // 把位图输出到指定的文件中
            bm.compress(Bitmap.CompressFormat.JPEG, 40, outStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The caller gets the same path back, now pointing at the recompressed file.
        return filePath;
    }

    /**
     * Turns a picked image URI into a file path. A null or "file" scheme gives uri.getPath(), and
     * a "content" URI gives the MediaStore DATA column of the first row. Any other scheme, a
     * missing column or an empty result gives null.
     */
    private String getRealFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) data = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * The first decode reads only the bounds. inSampleSize is the longer side over 800, so the
     * second decode returns the image with its longer side under 1600 px.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // For a 3000 by 2000 image this is 3000 / 800 = 3. A longer side under 800 gives 0, which
        // BitmapFactory treats as 1, so the image is decoded at full size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        return BitmapFactory.decodeFile(filePath, options);
    }




    /**
     * Created by selectUpload; takePhoto, selectPhoto and onActivityResult use it.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;

    // 指定方法，拍照按钮点击时调用
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }

    // 指定方法，相册按钮点击时调用
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    // 指定方法，拍照的权限申请被拒绝时调用
    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        // Both denials share one dialog that offers the app's settings page.
        showDialog();
    }

    // 指定方法，相册的权限申请被拒绝时调用
    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 必须调用
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the photo util pick up the camera or gallery result and call the onFinish set in
        // selectUpload.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    public void showDialog(){
        AlertDialog alertDialog = new AlertDialog(QuitActivity.this,0,"");
        alertDialog.builder().setTitle("提示").setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI with this app's name opens its details page in system
                        // settings.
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
        super.onResume();
       // This also runs right after onCreate, so the first person fetch happens here. With a
       // bundle, setEnable has already called getPeople once, so the fetch runs twice.
       if (swichPeo){
           getPeople();
       }
    }

    /**
     * Fetches the user with id user_id by GET and fills the number, name, post, department and
     * entry-date fields. A failure closes the dialog without a message; a non-200 code shows the
     * server msg.
     */
    public void getPeople(){
        showProgressDialog(QuitActivity.this);
        ArrayMap<String,Object> map = new ArrayMap<>();
        map.put("id",user_id);
        Okhttp3.get("/api/org/findSysUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String resultStr = info.getRetDetail();  //响应的Json字符串
                try {
                    JSONObject obj = new JSONObject(resultStr);
                    if (obj.getString("code").equals("200")) {
                        JSONObject objs = new JSONObject(obj.getString("data"));
                        num.setText(objs.getString("workNum"));
                        // Writes the label into the static userId field, so the shown name follows
                        // user_id.
                        userId.setText(objs.getString("label"));
                        positiontype.setText(objs.getString("plabel"));
                        dep.setText(objs.getString("blabel"));
                        intime.setText(objs.getString("entryDate"));
                    }else {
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
    public void onBackPressed() {

        super.onBackPressed();
        // Clears user_id as the back arrow does and uses the same exit animation.
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    /**
     * Only user_id is reset; the static userId EditText keeps its text.
     */
    public void clearData() {
       user_id = "";
    }
}
