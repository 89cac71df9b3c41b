/*
 * Shows an overtime request form and runs it through a server-side approval workflow. If the
 * launching intent has no "Message" bundle, the screen opens as a new form filled in with the
 * current user. If a bundle is present, setEnable loads the saved form JSON, and the "leibie"
 * value chooses the mode: resubmit ("4"), initiator view ("2"), copy view ("3") or approver ("1").
 * Submitting first posts to a check endpoint, and only a "200" reply lets setProcess start or
 * resubmit the process. Approval actions run through sendWorkFlow, then setAlert, then sendPost.
 * controlSwich gates every editing listener, and the static post_id and conPostId last until
 * clearData runs.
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
import com.renbevel.erp.bean.SelectDepBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加班单
 */
public class OverTimeActivity extends BaseActivity {

    //UI
    ImageView back,addimg;//返回键,添加图片
    /**
     * bt01, bt02 and bt03 send actions 0 (hangUp), 1 or 3 (reject or revoke, chosen by bt02's
     * text) and 2 (complete) through sendWorkFlow.
     */
    Button login_btn,bt01,bt02,bt03;//提交按钮
    /**
     * complete_yes and half_no set timeType to "0" and "1". exchangeType_yes gives exchangeType
     * "0" and the other button gives "1".
     */
    RadioButton complete_yes,half_no,exchangeType_yes,exchangeType_no;//是否轮休,调休
    RadioGroup rest_rg,exchangeType_rg;//轮休组件，调休组件
    /**
     * day shows "本次加班共 N 小时", where N is hourCount. Tapping getProces opens the process diagram
     * image for processInstanceId.
     */
    TextView day,getProces;//天数,流程
    /**
     * xiujiaLL is shown for timeType "0" and xiujiaLL2 for "1". opinionLL receives the rows added
     * by getOpinion. outLL holds the image thumbnails. shenheLL is the review panel used in
     * non-edit modes.
     */
    LinearLayout xiujiaLL,xiujiaLL2,opinionLL,opinionL,shenheLL,outLL;//时间类型布局,时间类型段布局,审核布局
    /**
     * These are three groups of parallel lists, where index i in each list of a group describes
     * the same entry. The rejection lists (name, user id, task id) are filled by getProcessInfo.
     * The type lists and the cause lists (text, value) are filled by getInfo. Each list stays null
     * until its response arrives.
     */
    ArrayList huituilist,huituilistUserValue,huituilistValue,quitList,quitListValue,leaveCauseList,leaveCauseListValue; //回退人员、加班类别、加班原因列表

    //变量
    String imgUrl = "",leibie = "",handover="0",processInstanceId = "",jsonFormData = "",id = "",templateId = "",allJSON = "",taskId = "",timeType = "0",exchangeType="0",rejectTaskId="",rejectUserId="";
    /**
     * Static, so the values outlive this instance until clearData empties them. post_id is filled
     * from the current user or the saved form and is sent with both the check request and the form
     * data.
     */
    public static String conPostId = "",post_id = "";//选择部门名字：Id
    /**
     * Static, and cleared in onDestroy only when this instance owns it. The selected workers'
     * names are shown here, and their IDs are kept separately in userIdss.
     */
    public static EditText userIds;//选择人员
    /**
     * startTime and endTime hold "yyyy-MM-dd HH:mm" text, and overTime holds "yyyy-MM-dd".
     * typeText and cause show the chosen label and keep the chosen code in their view tag.
     */
    private EditText remark,startTime,endTime,overTimePlace,overTime,cause,typeText,opinion;//加班备注,开始时间,结束时间
    /**
     * Reset to 0 whenever the time type changes or an end time is rejected. Recomputed when an end
     * time is picked, and restored from the saved form in setEnable.
     */
    float hourCount=0;//加班总时间
    /**
     * imgList holds the remote URLs of images attached to the form. Each thumbnail row in outLL
     * carries the same URL as its tag, so deleting the row can remove the matching entry.
     */
    ArrayList bitmapList = new ArrayList(),imgList = new ArrayList();//图片列表
    /**
     * IDs of the selected overtime workers, later joined with commas. On a bundle launch it is
     * filled only when setEnable finds a "userIds" key; on a new form it starts with the current
     * user.
     */
    ArrayList userIdss;//人员列表
    /**
     * True for new forms and for leibie "4". False for the other bundle modes, in which every
     * picker, dialog and delete handler below does nothing.
     */
    boolean controlSwich = true;//布局控制开关

    /**
     * Built in selectUpload each time the add-image sheet opens. The permission callbacks and the
     * fallback branch of onActivityResult use it afterwards.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtime);
        StatusBarUtil.setImmersiveStatusBar(this, true);

        // Records this screen's name in MainActivity's static pageName.
        MainActivity.pageName="OverTimeActivity";

        //返回
        back = findViewById(R.id.back);
        // clearData runs before finish so that the static department values are not carried into
        // the next form.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The diagram URL joins the configured server base with processInstanceId, which
                // stays empty on a new form.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId="+processInstanceId;
                ImageGesture.show(OverTimeActivity.this,url);
            }
        });
        //添加图片
        addimg = findViewById(R.id.addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding images is allowed only while the form is editable.
                if(controlSwich){
                    selectUpload();
                }
            }
        });

        //加班人员
        userIds = findViewById(R.id.userIds);
        userIds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(controlSwich){
                    // peopleOrPost is set to "0" before the picker opens. Request code 10 is read
                    // back in onActivityResult, which rebuilds userIdss and the name text.
                    MainActivity.peopleOrPost = "0";
                    intent = new Intent(OverTimeActivity.this, SelectPeopleOragnMultiplePost2.class);//跳转页面
                    startActivityForResult(intent, 10);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);//动画效果
                }
            }
        });

        //加班地点
        overTimePlace = findViewById(R.id.overTimePlace);
        overTimePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(controlSwich){
                    intent = new Intent(OverTimeActivity.this, SelectDep.class);//跳转页面
                    // Request code 11 comes back in onActivityResult, which copies the returned
                    // "label" extra into overTimePlace.
                    startActivityForResult(intent, 11);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);//动画效果
                }
            }
        });
        //调休
        exchangeType_rg = findViewById(R.id.exchangeType_rg);
        exchangeType_yes = findViewById(R.id.exchangeType_yes);
        exchangeType_no = findViewById(R.id.exchangeType_no);
        exchangeType_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only an editable form updates exchangeType. The value is "0" when the yes button
                // is checked and "1" for any other checked id.
                if(controlSwich){
                    if (i == exchangeType_yes.getId()) {
                        exchangeType="0";
                    } else {
                        exchangeType="1";
                    }
                }else{
                    // In read-only mode, a check change made by code (such as setEnable's
                    // setChecked) lands here and only disables the group; exchangeType is left as
                    // setEnable assigned it.
                    exchangeType_rg.setEnabled(false);
                }
            }
        });
        //加班时间布局
        xiujiaLL = findViewById(R.id.xiujiaLL);
        xiujiaLL2 = findViewById(R.id.xiujiaLL2);
        //加班时间
        rest_rg = findViewById(R.id.rest_rg);
        complete_yes = findViewById(R.id.complete_yes);
        half_no = findViewById(R.id.half_no);

        //是否轮休
        rest_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the time type clears endTime and hourCount, because the earlier total
                // belongs to the other time layout.
                if(controlSwich){
                    endTime.setText("");
                    hourCount = 0;
                    // Type "0" shows xiujiaLL and hides xiujiaLL2, and it also resets handover.
                    // Type "1" swaps the two layouts. Both branches set the shown total back to 0
                    // hours.
                    if (checkedId == complete_yes.getId()) {
                        handover="0";
                        timeType = "0";
                        xiujiaLL2.setVisibility(View.GONE);
                        xiujiaLL.setVisibility(View.VISIBLE);
                        day.setText("本次加班共 0 小时");
                    } else {
                        timeType = "1";
                        xiujiaLL2.setVisibility(View.VISIBLE);
                        xiujiaLL.setVisibility(View.GONE);
                        day.setText("本次加班共 0 小时");
                    }
                }else{
                    // Read-only branch, reached when setEnable checks half_no while controlSwich
                    // is still false; it leaves timeType, endTime and hourCount untouched.
                    rest_rg.setEnabled(false);
                }
            }
        });
        overTime = findViewById(R.id.overTime);
        remark = findViewById(R.id.remark);
        day = findViewById(R.id.day);
        outLL = findViewById(R.id.outLL);

        //加班原因
        cause = findViewById(R.id.cause);
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich){
                    AlertDialog.Builder builder = new AlertDialog.Builder(OverTimeActivity.this);
                    // getInfo fills these lists asynchronously, so a tap made before its response
                    // arrives does nothing.
                    if (leaveCauseList == null || leaveCauseListValue == null) {
                        return;
                    }
                    // titles and values share indexes, so the chosen row's label goes into the
                    // text and its code into the tag. setProcess sends cause's text and not this
                    // tag.
                    final String[] titles = (String[]) leaveCauseList.toArray(new String[leaveCauseList.size()]);//选择项显示的列表
                    final String[] values = (String[]) leaveCauseListValue.toArray(new String[leaveCauseListValue.size()]);//选择对应的值
                    DialogInterface.OnClickListener listener = new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 点击后弹出窗口选择了第几项
                                    cause.setText(titles[which]);
                                    cause.setTag(values[which]);//选择的值
                                    dialog.dismiss();
                                }
                            };
                    // 显示列表窗口
                    builder.setItems(titles, listener);
                    builder.show();
                }
            }
        });

        //加班类别
        typeText = findViewById(R.id.typeText);
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich){
                    AlertDialog.Builder builder = new AlertDialog.Builder(OverTimeActivity.this);
                    // Same guard as for cause: nothing happens until getInfo has loaded the
                    // overtime type dictionary.
                    if (quitList == null || quitListValue == null) {
                        return;
                    }
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);//选择项显示的列表
                    final String[] values = (String[]) quitListValue.toArray(new String[quitListValue.size()]);//选择对应的值
                    DialogInterface.OnClickListener listener = new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 点击后弹出窗口选择了第几项
                                    typeText.setText(titles[which]);
                                    // setProcess sends this tag as "type" and the label as
                                    // "typeText", and setEnable restores both on reload.
                                    typeText.setTag(values[which]);//选择的值
                                    dialog.dismiss();
                                }
                            };
                    // 显示列表窗口
                    builder.setItems(titles, listener);
                    builder.show();
                }
            }
        });

        //开始时间
        startTime = findViewById(R.id.startTime);
        //结束时间
        endTime = findViewById(R.id.endTime);
        //加班日期
        overTime = findViewById(R.id.overTime);
        //加班日期默认今日
        final SimpleDateFormat finalSf = new SimpleDateFormat("yyyy-MM-dd");//提交时格式
        // Adding 0 days leaves c at the moment the screen opened. c is reused below as the "today"
        // bound for the date picker and as the default start time.
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE,0);
        overTime.setText(finalSf.format(c.getTime()));
        overTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich){
                    final DatePickDialog dialog = new DatePickDialog(OverTimeActivity.this);
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            // The picked date is accepted only when TimeUtils.isDate2Bigger
                            // returns true for (today, picked); otherwise the toast refuses it and
                            // the old date stays.
                            boolean isYesOrNo = TimeUtils.isDate2Bigger(finalSf.format(c.getTime()), DateFormat.format("yyyy-MM-dd", date).toString());
                            if(isYesOrNo){
                                overTime.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                            }else{
                                Toast.makeText(getApplicationContext(), "只能选择今日或今日以后日期", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        //开始时间
        final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");//提交时格式
        // Another 0-day add, so the default start time is the same opening moment formatted to the
        // minute.
        c.add(Calendar.DATE,0);
        startTime.setText(format1.format(c.getTime()));
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich){
                    final DatePickDialog dialog = new DatePickDialog(OverTimeActivity.this);
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMDHM);
                    dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            startTime.setText(DateFormat.format("yyyy-MM-dd HH:mm", date).toString());
                        }
                    });
                    dialog.show();
                }
            }
        });

        //结束时间
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlSwich){
                    final DatePickDialog dialog = new DatePickDialog(OverTimeActivity.this);
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMDHM);
                    dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            endTime.setText(DateFormat.format("yyyy-MM-dd HH:mm", date).toString());
                            //加班时间
                            hourCount = TimeUtils.getTimeHour(endTime.getText().toString(),startTime.getText().toString(),1);
                            if(hourCount<0){
                                endTime.setText("");
                                hourCount = 0;
                                day.setText("本次加班共 0 小时");
                                Toast.makeText(getApplicationContext(),"结束时间选择错误",Toast.LENGTH_SHORT).show();
                            }else{
                                day.setText("本次加班共 "+hourCount+" 小时");
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        //提交
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start and end times are required only for time type "1". For type "0", the
                // overTime date is used as the start in the check request below.
                if(!timeType.equals("0")){
                    if (startTime.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "请选择开始日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (endTime.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "请选择结束日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The place and the remark are required for both time types.
                if (overTimePlace.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择加班地点", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (remark.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog stays up through the check request and into setProcess,
                // whose callback hides it. Each failure path here hides it directly.
                showProgressDialog(OverTimeActivity.this);
                ArrayMap<String, Object> objectArrayMap = new ArrayMap<>();
                // Worker IDs are joined with commas, so ["12", "34"] becomes "12,34".
                objectArrayMap.put("userId",StringUtils.join(userIdss.toArray(),","));
                if(timeType.equals("0")){
                    objectArrayMap.put("startTime",overTime.getText().toString());
                }else{
                    objectArrayMap.put("startTime",startTime.getText().toString());
                }
                // endTime is sent even for type "0", where it may be empty because that layout
                // hides the end field.
                objectArrayMap.put("endTime",endTime.getText().toString());
                objectArrayMap.put("postId",post_id);
                // This check request must return code "200" before the process is started. Any
                // other code shows the server's msg, and the form is not sent.
                Okhttp3.postJSON(OverTimeActivity.this, "/api/ade/overtime/prove", objectArrayMap, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        String result = info.getRetDetail();
                        try {
                            JSONObject jsnobject = new JSONObject(result);
                            String code = jsnobject.getString("code");
                            if (code.equals("200")) {
                                setProcess();
                            }else{
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(), jsnobject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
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
        });

        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);

        //审核意见
        opinion = findViewById(R.id.opinion);
        //3个按钮
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);

        //代办和个人进入才会拿到
        Bundle bundle = getIntent().getBundleExtra("Message");
        // A bundle means an existing process is being opened. Its saved form JSON, its instance id
        // and the full task JSON ("all") drive the modes below.
        if(bundle!=null) {
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            // Every bundle mode starts read-only with the submit button hidden and the review
            // panel shown; leibie "4" then turns both back.
            controlSwich = false;
            //除代办其它是不能编辑
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            //代办进入
            if(leibie.equals("4")){
                // setEnable runs while controlSwich is still false, so the check changes it makes
                // reach the listeners' read-only branches and do not clear endTime or hourCount.
                // Editing is switched on only afterwards.
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(allJSON);
                    // templateId and taskId are kept for setProcess's resubmission call. If the
                    // JSON cannot be parsed, they stay empty.
                    templateId = json.getString("templateId");
                    taskId = json.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(leibie.equals("2")) {//个人发起
                setEnable(false);
                try {
                    //判断流程状态，
                    JSONObject json = new JSONObject(allJSON);
                    // bt02 is hidden by default. It shows as revoke ("流程撤回") only when actType is
                    // "1", isSuspended is not "1", isRevoke is not "2" and flowState is not "2".
                    bt02.setVisibility(View.GONE);
                    if(json.getString("actType").equals("1")){
                        if(!json.getString("isSuspended").equals("1")&&!json.getString("isRevoke").equals("2")){
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if(json.getString("flowState").equals("2")){
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The initiator sees no opinion input and no approve or complete buttons, only the
                // optional revoke button.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if(leibie.equals("3")){ //抄送进入
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if(leibie.equals("1")){//待办进入
                setEnable(false);
                getProcessInfo();
            }
            //获取审核意见
            getOpinion();
        }else{
            try {
                // New form: the current user is the default worker and their postId the default
                // department, until the pickers change them.
                userIdss = new ArrayList();
                userIdss.add(DefaultFragment.objUser.getString("id"));
                userIds.setText(DefaultFragment.objUser.getString("label"));
                post_id = DefaultFragment.objUser.getString("postId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //各种类型获取
        getInfo();

        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWorkFlow(0);
            }
        });

        //流程回退或撤回
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bt02's label chooses the action: "流程回退" sends a rejection (1) and "流程撤回" sends a
                // revoke (3). Any other label does nothing.
                if(bt02.getText().toString().equals("流程回退")){
                    sendWorkFlow(1);
                }else if(bt02.getText().toString().equals("流程撤回")){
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
    }

    private void setProcess(){
        ArrayMap<Object, Object> map = new ArrayMap<>();
        // Builds the form JSON that setEnable reads back on a later launch, keyed by the same
        // names, such as userIds, typeText, timeType, hourCount and imgUrls.
        map.put("userIds",StringUtils.join(userIdss.toArray(),","));//人员ID
        map.put("userNames",userIds.getText().toString());//人员名字
        // The type code comes from typeText's tag, which getInfo's default, the type dialog or
        // setEnable sets.
        map.put("type",typeText.getTag().toString());//加班类别
        map.put("typeText",typeText.getText().toString());
        map.put("exchangeType",exchangeType);//调休
        map.put("timeType",timeType);//加班时间段
        map.put("overTimePlace",overTimePlace.getText().toString());//加班地点
        map.put("overTime",overTime.getText().toString());//加班日期
        map.put("startTime",startTime.getText().toString());//开始时间
        map.put("endTime",endTime.getText().toString());//结束时间
        map.put("hourCount",hourCount);//加班时间
        map.put("postId",post_id);//选择部门ID
        map.put("remark",remark.getText().toString());//备注
        map.put("cause",cause.getText().toString());//加班原因
        // The attached image URLs, which setEnable reads back from the "imgUrls" key as a JSON
        // array.
        map.put("imgUrls",imgList.toArray(new String[imgList.size()]));//图片路径集合

        JSONObject jsnobject = new JSONObject(map);
        // The form is sent as a JSON string nested inside the request body under "datas", not as a
        // nested object.
        String datas = jsnobject.toString();
        ArrayMap<String, Object> objectArrayMap = new ArrayMap<>();
        // The starting user is always the logged-in user from DefaultFragment.objUser, even when
        // the selected workers differ.
        if (DefaultFragment.objUser != null) {
            try {
                objectArrayMap.put("startUserId", DefaultFragment.objUser.getString("id"));
                objectArrayMap.put("startUserName", DefaultFragment.objUser.getString("label"));
                objectArrayMap.put("branchId", DefaultFragment.objUser.getString("branchId"));
                objectArrayMap.put("cause","");
                objectArrayMap.put("tableType","TABLE_JBD");
                objectArrayMap.put("datas", datas);
                objectArrayMap.put("clientType", "android");
                String url = "/api/process/service/start";
                // In resubmit mode, the same instance continues through stayhairMatterCompl with
                // the saved processInstanceId, taskId and templateId. For a new form, leibie is ""
                // and the start endpoint creates a new process.
                if(leibie.equals("4")){
                    objectArrayMap.put("processInstanceId",processInstanceId);
                    objectArrayMap.put("taskId",taskId);
                    objectArrayMap.put("templateId",templateId);
                    url = "/api/process/service/stayhairMatterCompl";
                }
                Okhttp3.postJSON(OverTimeActivity.this, url, objectArrayMap, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        String result = info.getRetDetail();
                        try {
                            JSONObject jsnobject = new JSONObject(result);
                            String code = jsnobject.getString("code");
                            if (code.equals("200")) {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(),jsnobject.getString("msg"), Toast.LENGTH_SHORT).show();
                                // On success the screen closes with the same slide-out animation
                                // as back. The static post_id is not cleared on this path.
                                finish();
                                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                            }else{
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(),jsnobject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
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
        }
    }

    /**
     * 拿到流程回退的人员列表
     */
    private void getProcessInfo() {
        showProgressDialog(OverTimeActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("processInstanceId", processInstanceId);
        // Asks for the tasks this process can be rejected back to. Each task's user name, user id
        // and task id go into the three parallel lists at the same index.
        Okhttp3.postJSON(OverTimeActivity.this, "/api/process/service/getProcessInfo", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        JSONArray list = new JSONArray(jsonObject.getString("list"));
                        // An empty list leaves the lists null, so sendWorkFlow(1) then shows no
                        // sheet and sends nothing.
                        if(list.length()>0){
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i=0;i<list.length();i++){
                                JSONObject jsonObject1 = list.getJSONObject(i);
                                huituilist.add(jsonObject1.getString("taskUserName"));
                                huituilistUserValue.add(jsonObject1.getString("taskUserId"));
                                huituilistValue.add(jsonObject1.getString("taskId"));
                            }
                        }
                    }else{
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

    //获取审核意见
    private void getOpinion(){
        showProgressDialog(OverTimeActivity.this);
        ArrayMap<String, Object> objectArrayMap = new ArrayMap<>();
        objectArrayMap.put("processInstanceId", processInstanceId);
        // Fetches the approval history and draws it into opinionLL as one title row followed by
        // one row per record.
        Okhttp3.postJSON(OverTimeActivity.this, "/api/process/service/findHandleOpinion", objectArrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsnobject = new JSONObject(result);
                    String code = jsnobject.getString("code");
                    if (code.equals("200")) {
                        JSONArray shenheJsonArray = new JSONArray(jsnobject.getString("list"));
                        // The old rows are removed first, so calling this again does not add
                        // duplicates.
                        opinionLL.removeAllViews();
                        if(shenheJsonArray.length()>0){
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(OverTimeActivity.this);
                            View view = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view);
                            for(int i=0;i<shenheJsonArray.length();i++){
                                JSONObject json = shenheJsonArray.getJSONObject(i);
                                view = inflater.inflate(R.layout.item_opinion, null);
                                TextView name = view.findViewById(R.id.name);
                                TextView time = view.findViewById(R.id.time);
                                TextView demo = view.findViewById(R.id.demo);
                                // Each row shows "handler (examinationName)", the handling time
                                // and "审批意见：" followed by the opinion.
                                name.setText(json.getString("handlePeople")+" ("+json.getString("examinationName")+")");
                                time.setText(json.getString("handlePeopleTime"));
                                demo.setText("审批意见："+json.getString("opinion"));
                                opinionLL.addView(view);
                            }
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), jsnobject.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * 流程操作，回退时先选择回退人员
     * @param num 操作类型
     */
    private void sendWorkFlow(final int num){
        // Every action except revoke sends an opinion, and a blank opinion becomes "通过" before
        // sending.
        if(num!=3){
            if(opinion.getText().toString().equals("")){
                opinion.setText("通过");
            }
        }

        // A rejection first needs a target: the sheet lists getProcessInfo's names, and the chosen
        // index selects the task and user to send back to.
        if(num==1){
            if(huituilist!=null){
                final String[] titles = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                // 显示菜单窗口
                ActionSheetDialog ac = new ActionSheetDialog(OverTimeActivity.this);
                ac.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
                for(int i=0;i<titles.length;i++){
                    // The click passes which, but the loop index captured here is used to read the
                    // parallel arrays.
                    final int finalI = i;
                    ac.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId = values[finalI];
                                    rejectUserId = userIds[finalI];
                                    // The chosen target is stored in fields so that sendPost can
                                    // read it after the confirmation dialog.
                                    setAlert(num);
                                }
                            });
                }
                ac.show();
            }
        }else{
            setAlert(num);
        }
    }

    /**
     * 弹出框确认
     * @param num 操作类型
     */
    private void setAlert(final int num){
        // sendPost runs only when the user confirms; cancelling does nothing.
        com.renbevel.erp.util.AlertDialog dialog = new com.renbevel.erp.util.AlertDialog(OverTimeActivity.this,0,"");
        dialog.builder().setTitle("提示").setMsg("确定操作吗？").
                setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPost(num);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }
    /**
     * Builds the request for action num from allJSON and the current user: 0 hangUp, 1 reject, 2
     * complete, 3 revoke. Reject and revoke share RevokeRejectJump and differ in "type".
     */
    private void sendPost(int num){
        showProgressDialog(OverTimeActivity.this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        String url = "";
        JSONObject json = null;
        try {
            // A missing key in allJSON or objUser throws here, and the catch below drops the
            // request.
            json = new JSONObject(allJSON);
            // Action 0 (bt01) sends the opinion with yesOrNo "1" and the main record id to hangUp.
            if(num==0){
                map.put("processInstanceId",processInstanceId);
                map.put("templateId",json.getString("templateId"));
                map.put("opinion",opinion.getText().toString());
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("taskName",json.getString("taskName"));
                map.put("taskId",json.getString("taskId"));
                map.put("id",id);//主表ID
                url = "/api/process/service/hangUp";
            }else if(num==1) {//回退
                // Reject sends the target chosen in sendWorkFlow as rejectTaskId and rejectUserId,
                // together with the process metadata copied from allJSON.
                map.put("piId",json.getString("processInstanceId"));
                map.put("userId",DefaultFragment.objUser.getString("id"));
                map.put("taskId",json.getString("taskId"));
                map.put("type","reject");
                map.put("rejectUserId",rejectUserId);
                map.put("rejectTaskId",rejectTaskId);
                //公用
                map.put("opinion",opinion.getText().toString());
                map.put("processInstanceId",json.getString("processInstanceId"));
                map.put("processDefinitionId",json.getString("processDefinitionId"));
                map.put("cause",json.getString("cause"));
                map.put("title",json.getString("processName"));
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("createTime",json.getString("createTime"));
                map.put("startUser",json.getString("startUserId"));
                map.put("startUserName",json.getString("startUserName"));
                map.put("taskName",json.getString("taskName"));
                map.put("taskId",json.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            }else if(num==2){
                // Complete sends the same process metadata as reject plus templateId and the
                // record id.
                map.put("templateId",json.getString("templateId"));
                map.put("opinion",opinion.getText().toString());
                //公用
                map.put("processInstanceId",json.getString("processInstanceId"));
                map.put("processDefinitionId",json.getString("processDefinitionId"));
                map.put("cause",json.getString("cause"));
                map.put("title",json.getString("processName"));
                map.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                map.put("handlePeople",DefaultFragment.objUser.getString("label"));
                map.put("yesOrNo","1");
                map.put("createTime",json.getString("createTime"));
                map.put("startUser",json.getString("startUserId"));
                map.put("startUserName",json.getString("startUserName"));
                map.put("taskName",json.getString("taskName"));
                map.put("taskId",json.getString("taskId"));
                map.put("id",id);
                //写入考勤数据
                map.put("dept",DefaultFragment.objUser.getString("plabel"));
                map.put("postName",DefaultFragment.objUser.getString("blabel"));
                map.put("user",DefaultFragment.objUser.getString("label"));
                //提交地址
                url = "/api/process/service/complete";
            }else if(num==3){//撤回
                // Revoke needs only the instance, the current user, the task and type "revoke"; no
                // opinion is sent.
                map.put("piId",json.getString("processInstanceId"));
                map.put("userId",DefaultFragment.objUser.getString("id"));
                map.put("taskId",json.getString("taskId"));
                map.put("type","revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The dialog is hidden and the method returns, so a malformed allJSON never reaches
            // the network.
            hideProgressDialog();
            return;
        }

        Okhttp3.postJSON(OverTimeActivity.this, url, map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // Success closes the screen. A non-200 code shows the server's msg and leaves
                    // the screen open for another try.
                    if (code.equals("200")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    }else{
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
     * 编辑状态，不可编辑
     */
    private void setEnable(boolean editable){
        // Fills the form from jsonFormData. Each key is looked up as a view id of the same name,
        // written into that field, and the field's focusability is set from editable.
        try {
            JSONObject json = new JSONObject(jsonFormData);
            //所有属性名
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    String value = json.getString(key);
                    try {
                        // getIdentifier maps a key such as "remark" to R.id.remark. Any exception
                        // for one key is caught inside the loop, so only that key is skipped;
                        // assignments already made for it stay.
                        int resId = getResources().getIdentifier(key, "id", "com.renbevel.erp");
                        EditText textView = findViewById(resId);
                        // The userIds view shows the stored names, while the IDs are split on
                        // commas into userIdss, so "12,34" becomes ["12", "34"].
                        if(key.equals("userIds")){
                            textView.setText(json.getString("userNames"));
                            userIdss = new ArrayList();
                            String[] array = json.getString("userIds").split(",");
                            for(int i=0;i<array.length;i++){
                                userIdss.add(array[i]);
                            }
                        }else if(key.equals("typeText")){
                            textView.setText(value);//加班类别
                            // The saved type code goes back into the tag so that a resubmission
                            // sends the same "type".
                            textView.setTag(json.getString("type"));
                        }  else if(key.equals("postId")){
                            // postId only restores the static post_id and does not change the
                            // view's text.
                            post_id = json.getString("postId");
                        }else{
                            textView.setText(value);
                        }
                        // Non-focusable fields cannot be typed into. The click handlers are still
                        // gated separately by controlSwich.
                        textView.setFocusable(editable); //编辑
                        if(!editable){
                            textView.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //图片读取
            JSONArray list = new JSONArray(json.getString("imgUrls"));
            if(list.length()>0){
                for(int j=0;j<list.length();j++){
                    final String url = list.get(j).toString();
                    final View view = LayoutInflater.from(OverTimeActivity.this).inflate(R.layout.item_img, null);
                    final ImageView del = view.findViewById(R.id.del);
                    ImageView img = view.findViewById(R.id.img);
                    outLL.addView(view);
                    Glide.with(OverTimeActivity.this).load(url).into(img);
                    //删除
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting only works while editable. It removes the row and the URL
                            // matching the row's tag.
                            if(controlSwich){
                                outLL.removeView(view);
                                imgList.remove(view.getTag().toString());
                            }
                        }
                    });
                    if(!editable){
                        del.setVisibility(View.GONE);
                    }
                    //查看详情
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageGesture.show(OverTimeActivity.this,url);
                        }
                    });
                    // The tag and the imgList entry hold the same URL, so a resubmission keeps
                    // every image that was not deleted.
                    view.setTag(url);
                    imgList.add(url);
                }
            }

            // Read-only mode also disables the four radio buttons and hides the add-image button.
            if(!editable){
                addimg.setVisibility(View.GONE);
                complete_yes.setEnabled(false);
                half_no.setEnabled(false);
                exchangeType_yes.setEnabled(false);
                exchangeType_no.setEnabled(false);
            }

            // Restores the time type and shows the matching layout. Values other than "0" and "1"
            // leave the radios and layouts unchanged.
            timeType = json.getString("timeType");
            if(timeType.equals("0")){
                complete_yes.setChecked(true);
                xiujiaLL2.setVisibility(View.GONE);
                xiujiaLL.setVisibility(View.VISIBLE);
            }else if(timeType.equals("1")){
                half_no.setChecked(true);
                xiujiaLL2.setVisibility(View.VISIBLE);
                xiujiaLL.setVisibility(View.GONE);
            }
            exchangeType = json.getString("exchangeType");
            if(exchangeType.equals("0")){
                exchangeType_yes.setChecked(true);
            }else if(exchangeType.equals("1")){
                exchangeType_no.setChecked(true);
            }
            //加班总时间
            hourCount = Float.valueOf(json.getString("hourCount"));
            day.setText("本次加班共 "+hourCount+" 小时");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void getInfo() {
        ArrayMap<String, Object> objectArrayMap = new ArrayMap<>();
        //加班类别，加班原因
        objectArrayMap.put("groupChars","overTime,overTimeCause");
        Okhttp3.postJSON(OverTimeActivity.this, "/api/msg/findDdItmeByChars", objectArrayMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String result = info.getRetDetail();
                try {
                    JSONObject jsnobject = new JSONObject(result);
                    String code = jsnobject.getString("code");
                    if (code.equals("200")) {
                        JSONObject jsonObject = new JSONObject(jsnobject.getString("data"));
                        //加班类别
                        JSONArray list = new JSONArray(jsonObject.getString("overTime"));
                        quitList = new ArrayList();
                        quitListValue = new ArrayList();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject json = list.getJSONObject(i);
                            quitList.add(json.getString("itemText"));
                            quitListValue.add(json.getString("itemValue"));
                            // leibie still holds its initial empty literal when no bundle was
                            // read, so only a new form gets the first entry as its default type.
                            if((leibie==""&&i==0)){
                                typeText.setText(json.getString("itemText"));
                                typeText.setTag(json.getString("itemValue"));
                            }
                        }

                        //加班原因
                        JSONArray arrayList = new JSONArray(jsonObject.getString("overTimeCause"));
                        leaveCauseList = new ArrayList();
                        leaveCauseListValue = new ArrayList();
                        for (int i = 0; i < arrayList.length(); i++) {
                            JSONObject json = arrayList.getJSONObject(i);
                            leaveCauseList.add(json.getString("itemText"));
                            leaveCauseListValue.add(json.getString("itemValue"));
                            // The same rule picks the first cause as the default for a new form.
                            // Opened forms keep the values setEnable restored.
                            if((leibie==""&&i==0)){
                                cause.setText(json.getString("itemText"));
                                cause.setTag(json.getString("itemValue"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsnobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the dictionary lists stay null, so the type and cause dialogs cannot
                // open.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void selectUpload() {
        // Offers camera or gallery through an action sheet. Each choice first asks for permissions
        // through PermissionGen, whose success handlers below start the chosen flow.
        final String[] titles = {"拍照", "从相册中选择"};
        final ActionSheetDialog ac = new ActionSheetDialog(OverTimeActivity.this);
        ac.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
        for (int i = 0; i < titles.length; i++) {
            ac.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // which == 1 asks for storage and camera permissions under
                            // REQUEST_CODE_PHONE, which leads to takePhoto. Any other item asks
                            // for storage only under SELECT_PHOTO, which leads to selectPhoto.
                            if (which == 1) {
                                PermissionGen.with(OverTimeActivity.this)
                                        .addRequestCode(REQUEST_CODE_PHONE)
                                        .permissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA)
                                        .request();
                            } else {
                                PermissionGen.needPermission(OverTimeActivity.this, SELECT_PHOTO, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        }
                    });
        }
        ac.show();
        // The helper is built right after the sheet opens and before any item can be tapped, so
        // the permission callbacks find it ready.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                try {
                    // The content or file Uri is resolved to a filesystem path, which both the
                    // compression and the upload name need.
                    String filepath = getRealFilePath(OverTimeActivity.this, outputUri);

                    //获取文件列表View
                    final View outView = LayoutInflater.from(OverTimeActivity.this).inflate(R.layout.item_img, null);
                    final ImageView out_del = outView.findViewById(R.id.del);
                    ImageView out_img = outView.findViewById(R.id.img);
                    outLL.addView(outView);
                    Glide.with(OverTimeActivity.this).load(outputUri).into(out_img);
                    //删除
                    out_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            outLL.removeView(outView);
                            // The tag is set only when the upload reaches 100, so deleting a row
                            // earlier removes nothing from imgList.
                            if (outView.getTag() != null) {
                                imgList.remove(outView.getTag().toString());
                            }
                        }
                    });

                    OssService ossservice = new OssService(OverTimeActivity.this);
                    ossservice.initOSSClient();
                    // The upload name is the part after the last "/", so "/sdcard/DCIM/a.jpg"
                    // becomes "a.jpg". The same name is appended to the imgUrl resource to form
                    // the stored URL.
                    final String picturePath = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length());
                    // bitmapToString shrinks and overwrites the file in place and returns the same
                    // path, so the compressed file is the one uploaded.
                    ossservice.beginupload(OverTimeActivity.this, picturePath, bitmapToString(filepath));
                    ossservice.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progress) {
                            // The URL is recorded only when progress reaches exactly 100.0 and the
                            // row is still attached, so a thumbnail removed during the upload
                            // never adds its URL.
                            if (progress == 100.0 && outView.getParent() != null) {
                                imgUrl = getResources().getString(R.string.imgUrl) + picturePath;
                                outView.setTag(imgUrl);
                                imgList.add(imgUrl);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * 压缩图片并覆盖原文件，返回文件路径
     */
    public static String bitmapToString(String filePatch) {
        // Decodes a downsampled copy and writes it back over the original path as a JPEG at
        // quality 40. The input path is returned whether or not the write succeeds.
        Bitmap bitmap = getSmallBitmap(filePatch);
        File file = new File(filePatch);
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates the original file, so the compressed bitmap replaces it
            // completely.
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);//向缓冲区之中压缩图片
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                // The stream is closed in finally, so it is also closed when compress or flush
                // fails.
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePatch;
    }

    //通过Uri获取文件路径
    private String getRealFilePath(final Context context, final Uri uri) {
        // A null Uri gives null.
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme or with a file scheme already holds the path. A content Uri is
        // looked up through the MediaStore DATA column. Other schemes give null.
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // A missing DATA column gives index -1, so data stays null.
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
     * 从文件读取Bitmap
     */
    public static Bitmap getSmallBitmap(String res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no pixels and only fills in the image
        // size.
        options.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(res, options);
        // The first pass only fills outWidth and outHeight. The second decode samples by the
        // longer side over 800, so it returns the image with that side under 1600 px.
        options.inJustDecodeBounds = false;
        // For example, 4000x3000 gives 4000 / 800 = 5. A 600 px image gives 0, which BitmapFactory
        // treats like 1, so it decodes at full size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        return BitmapFactory.decodeFile(res, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // PermissionGen calls the annotated method below whose requestCode matches and whose
        // success or failure matches the result.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = REQUEST_CODE_PHONE)
    private void takePhoto() {
        // Reached only after the camera and storage permissions are granted.
        mLqrPhotoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = SELECT_PHOTO)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = REQUEST_CODE_PHONE)
    private void showTip1() {
        // A denial in either flow opens the dialog that points to the app's settings page.
        showDialog();
    }

    @PermissionFail(requestCode = SELECT_PHOTO)
    private void showTip2() {
        showDialog();
    }

    /**
     * These codes differ from the picker codes 10 and 11, so onActivityResult and the permission
     * callbacks cannot mix them up.
     */
    private static final int REQUEST_CODE_PHONE = 10001;
    private static final int SELECT_PHOTO = 10002;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 is the location picker; with no returned intent, the old place text stays.
        if (requestCode == 11) {
            if (data != null) {
                overTimePlace.setText(data.getStringExtra("label"));
            }
        } else if (requestCode == 10) {
            try {
                // A null intent from a cancelled picker throws here, before userIdss is replaced,
                // so the previous selection stays.
                ArrayList<SelectDepBean> arrayList = data.getParcelableArrayListExtra("json");
                StringBuilder sb = new StringBuilder();
                userIdss = new ArrayList<>();
                for (int i = 0; i < arrayList.size(); i++) {
                    userIdss.add(arrayList.get(i).barchIds);
                    // Names are joined with a trailing space each, so two people show as "A B ".
                    sb.append(arrayList.get(i).label + " ");
                }
                userIds.setText(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other code is treated as a photo result and passed to the helper that
            // selectUpload created.
            mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
        }
    }

    public void showDialog() {
        com.renbevel.erp.util.AlertDialog dialog = new com.renbevel.erp.util.AlertDialog(this, 0, "");
        dialog.builder().setTitle("提示").setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens this app's system details page, where the user can grant the
                        // denied permission.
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
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is static, so it is cleared only when it still points into this activity,
        // which leaves another instance's field alone.
        if (userIds != null && userIds.getContext() == this) {
            userIds = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the same cleanup as the back arrow, clearing the static department values before
        // the screen closes.
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    public void clearData(){
        // Resets the static department values so that the next form starts empty. It is called
        // only from the back arrow and onBackPressed.
        post_id = "";
        conPostId = "";
    }
}
