/*
 * Runs one form that starts or continues a server workflow process with table type TABLE_KKD: the
 * user fills in a responsible person, project, date, type, amount, remark and photos. onCreate
 * wires the views and then reads an optional "Message" Bundle. Its leibie value picks the mode: a
 * new editable form, an editable resubmission, or a read-only view with approval buttons. getInfo
 * fills the type choices, getOpinion and getProcessInfo load process history and reject targets,
 * and approval buttons go through sendWorkFlow, setAlert and sendPost. controlSwich gates every
 * edit action, imgList collects the photo URLs that are submitted, and the static user_id holds
 * the chosen person's id until clearData resets it.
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
import java.text.DecimalFormat;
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

public class DeductionActivity extends BaseActivity {

    /**
     * addimg opens the photo source sheet; back leaves the screen the same way onBackPressed does.
     */
    ImageView back, addimg;
    /**
     * login_btn submits the form. bt01, bt02 and bt03 are the approval actions, mapped to
     * sendWorkFlow types 0, 1 or 3, and 2.
     */
    Button login_btn,bt01,bt02,bt03;
    TextView getProces;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    LinearLayout outLL,clothesLL,opinionL,opinionLL,shenheLL;
    String uid="";
    /**
     * Public and static, so its value lives outside this instance. It is filled from the logged-in
     * user on a new form or from transactionalPersonId in setEnable, and sent as
     * transactionalPersonId. clearData blanks it on every exit path here.
     */
    public static String user_id="";
    String imgUrl="";
    String handover="0";
    long count=0;
    /**
     * imgList holds one URL per image that will be sent as relevantPhoto. An upload adds its URL
     * only after it completes, and a delete button removes its URL again.
     */
    ArrayList<String> bitmapList=new ArrayList<>(), imgList=new ArrayList<>();
    /**
     * Public and static like user_id, so the person-picking screen started from its click can
     * reach it without a reference to this instance.
     */
    public static EditText transactionalPerson;
    /**
     * All of these come from the Bundle except templateId and taskId, which are parsed from
     * allJSON in the leibie "4" mode. allJSON is parsed again in sendPost for every approval
     * request.
     */
    String processInstanceId="",jsonFormData="",allJSON="",templateId="",taskId="",leibie="",id="";
    /**
     * True while the form is editable. It starts true, the Bundle path sets it false, and leibie
     * "4" sets it back to true. The image add, person pick, date pick, type pick and
     * preloaded-image delete handlers all check it first.
     */
    boolean controlSwich=true;
    /**
     * quitList is filled by getInfo and is null until that reply arrives, so the type dialog
     * cannot open before then. The three huitui lists are parallel: index i holds one reject
     * target's user name, user id and task id.
     */
    ArrayList<String> quitList,huituilist,huituilistUserValue,huituilistValue;
    /**
     * Set from the reject sheet choice in sendWorkFlow and read only by sendPost type 1.
     */
    String rejectTaskId="",rejectUserId="";
    /**
     * Compared with the chosen ldaType text: only this value shows clothesLL, the price and months
     * inputs used by getPrice.
     */
    private String fz="服装折旧";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deduction);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        // Records the current screen name in a static field on MainActivity before anything else
        // runs.
        MainActivity.pageName="DeductionActivity";
        /**
         * 监听返回按钮
         */
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the static user_id before finishing, so the next form does not inherit
                // this person id.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        /**
         * 添加图片
         */
        addimg=findViewById(R.id.addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only modes the add button does nothing, and setEnable(false) also hides
                // it.
                if(controlSwich) {
                    selectUpload();//添加图片
                }
            }
        });
        /**
         * 查看流程图
         */
        getProces=findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the process diagram URL from the server base string and the current
                // processInstanceId. The button is only made visible on the Bundle path, where
                // that id is set.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(DeductionActivity.this,url);
            }
        });

        /**
         * 责任人
         */
        transactionalPerson=findViewById(R.id.transactionalPerson);
        transactionalPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich) {
                    // Sets a static flag on MainActivity before starting the picker, so the picker
                    // can read which kind of selection to offer.
                    MainActivity.peopleOrPost="0";
                    startActivity(new Intent(DeductionActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });

        deductionProject=findViewById(R.id.deductionProject);//项目

        /**
         * 服装折旧金额
         */
        depreciation=findViewById(R.id.depreciation);
        clothesprice=findViewById(R.id.clothesprice);
        // Leaving either the price field or the months field recomputes ldaMoney, so the amount
        // follows whichever input changed last.
        clothesprice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getPrice();
                }
            }
        });
        depreciation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getPrice();
                }
            }
        });
        clothesLL=findViewById(R.id.clothesLL);

        //发生时间
        occurrenceTime=findViewById(R.id.occurrenceTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Adding zero days leaves the calendar at now, so the field defaults to today's date in
        // yyyy-MM-dd form.
        c.add(Calendar.DATE, 0);
        occurrenceTime.setText(format.format(c.getTime()));
        occurrenceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlSwich) {
                    // The picker shows year, month and day within five years each way. Confirming
                    // writes the chosen date back in the same yyyy-MM-dd format used as the
                    // default.
                    final DatePickDialog dialog = new DatePickDialog(DeductionActivity.this);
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
        remark=findViewById(R.id.remark);//备注
        day=findViewById(R.id.day);//天

        outLL=findViewById(R.id.outLL);//图片容器

        //扣款类型
        ldaType=findViewById(R.id.ldaType);
        ldaType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs quitList from getInfo. Before that reply, or if it failed, tapping the
                // type field does nothing.
                if(controlSwich && quitList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeductionActivity.this);//创建对话框
                    final String[] titles = quitList.toArray(new String[quitList.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen title is written into the field, and clothesLL is shown
                            // only when it equals fz. For example, picking fz reveals the price
                            // and months inputs so getPrice can fill ldaMoney.
                            ldaType.setText(titles[which]);
                            if (titles[which].equals(fz)) {
                                clothesLL.setVisibility(View.VISIBLE);
                            } else {
                                clothesLL.setVisibility(View.GONE);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        //金额
        ldaMoney=findViewById(R.id.ldaMoney);

        login_btn=findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first empty field, showing one toast:
                // project, time, amount, remark. The person and type fields are not checked.
                if(deductionProject.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "项目不可为空", Toast.LENGTH_SHORT).show();

                }else if(occurrenceTime.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "时间不可为空", Toast.LENGTH_SHORT).show();

                }else if(ldaMoney.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "金额不可为空", Toast.LENGTH_SHORT).show();

                }else if(remark.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();

                }else {
                    showProgressDialog(DeductionActivity.this);//显示进度条

                    // These keys double as layout view ids. setEnable later maps each key back to
                    // the view of the same name when the form is reopened, so renaming a key
                    // breaks that round trip.
                    final ArrayMap<String, Object> paramsMap = new ArrayMap<>();//创建集合
                    paramsMap.put("transactionalPerson", transactionalPerson.getText().toString());//责任人
                    paramsMap.put("transactionalPersonId", user_id);//责任人id
                    paramsMap.put("typeId", "2");//类型
                    paramsMap.put("occurrenceTime", occurrenceTime.getText().toString());//发生时间
                    paramsMap.put("deductionProject", deductionProject.getText().toString());//项目
                    // Sent as an array. setEnable reads relevantPhoto back with new JSONArray, so
                    // the stored form has to carry it as a JSON array.
                    paramsMap.put("relevantPhoto", imgList.toArray(new String[imgList.size()]));//相关图片
                    paramsMap.put("ldaType", ldaType.getText().toString());//扣款类型
                    paramsMap.put("ldaMoney", ldaMoney.getText().toString());//金额
                    paramsMap.put("remark", remark.getText().toString());//备注

                    //json的参数值
                    JSONObject js = new JSONObject(paramsMap);
                    // The form fields are serialized to one JSON string and sent as the single
                    // "datas" value of the outer request.
                    String jsonStr = js.toString();

                    ArrayMap<String, Object> params = new ArrayMap<>();//创建集合
                    // Starter id, name and branch come from the logged-in user object. Without
                    // that object no request is sent.
                    if (DefaultFragment.objUser != null) {
                        try {
                            params.put("startUserId", DefaultFragment.objUser.getString("id"));//人员id
                            params.put("startUserName", DefaultFragment.objUser.getString("label"));//用户名
                            params.put("branchId", DefaultFragment.objUser.getString("branchId"));//机构id
                            params.put("cause", "");//申请理由
                            params.put("tableType", "TABLE_KKD");//表模型
                            params.put("datas", jsonStr);//数据
                            params.put("clientType", "android");//客户端类型

                            String url="/api/process/service/start";
                            // In leibie "4" mode the request goes to a different endpoint and also
                            // carries the existing process, task and template ids from the Bundle
                            // and allJSON.
                            if(leibie.equals("4")){
                                params.put("processInstanceId",processInstanceId);
                                params.put("taskId",taskId);
                                params.put("templateId",templateId);
                                url="/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(DeductionActivity.this, url, params, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String data = info.getRetDetail();
                                    try {
                                        JSONObject result = new JSONObject(data);
                                        // On code "200" the static person id is cleared and the
                                        // screen closes. Any other code keeps the form open and
                                        // shows the server's msg.
                                        if (result.getString("code").equals("200")) {
                                            hideProgressDialog();//隐藏进度条
                                            clearData();//清空数据
                                            Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
                                        } else {
                                            hideProgressDialog();//隐藏进度条
                                            Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        hideProgressDialog();//隐藏进度条
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpInfo info) throws IOException {
                                    hideProgressDialog();//隐藏进度条
                                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        opinionLL=findViewById(R.id.opinionLL);
        opinionL=findViewById(R.id.opinionL);
        shenheLL=findViewById(R.id.shenheLL);
        opinion=findViewById(R.id.opinion);
        bt01=findViewById(R.id.bt01);
        bt02=findViewById(R.id.bt02);
        bt03=findViewById(R.id.bt03);

        // No Bundle means a new form: the else branch below fills the person from the logged-in
        // user. With a Bundle the form starts read-only, with login_btn hidden and the approval
        // area shown, and the leibie branches then adjust that.
        Bundle b=getIntent().getBundleExtra("Message");
        if (b!=null){
            leibie=b.getString("leibie");
            processInstanceId=b.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData=b.getString("jsonFormData");
            allJSON=b.getString("all");
            id=b.getString("id");
            controlSwich=false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);

            // leibie "4" fills the form as editable, shows login_btn again and hides the approval
            // area. It keeps templateId and taskId for the resubmit call.
            if(leibie.equals("4")){
                setEnable(true);
                controlSwich=true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject js=new JSONObject(allJSON);
                    templateId=js.getString("templateId");
                    taskId=js.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(leibie.equals("2")){
                setEnable(false);
                try {
                    JSONObject js=new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if(js.getString("actType").equals("1")){
                        if(!js.getString("isSuspended").equals("1") && !js.getString("isRevoke").equals("2")){
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if(js.getString("flowState").equals("2")){
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if(leibie.equals("3")){
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if(leibie.equals("1")){
                setEnable(false);
                getProcessInfo();
            }
            // Every Bundle mode loads the opinion history, including leibie values not handled
            // above.
            getOpinion();//获取流程意见
        }else{
            try {
                user_id=DefaultFragment.objUser.getString("id");
                transactionalPerson.setText(DefaultFragment.objUser.getString("label"));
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
                // bt02 decides by its current label: the reject label leads to type 1 and the
                // revoke label set above leads to type 3. Any other label does nothing.
                if(bt02.getText().toString().equals("流程回退")) {
                    sendWorkFlow(1);
                }else if (bt02.getText().toString().equals("流程撤回")) {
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

        // The type dictionary loads in every mode. Its reply sets the default type only on a new
        // form.
        getInfo();//获字典项
    }

    /**
     * ldaMoney becomes price / 12 * months, formatted with "#.0". For example, price 240 and
     * months 3 give 20 * 3 = 60, shown as "60.0". Price 6 and months 1 give 0.5, shown as ".5",
     * because "#" drops a leading zero.
     */
    private void getPrice() {
        String priceText = clothesprice.getText().toString().trim();
        String monthsText = depreciation.getText().toString().trim();
        try {
            // If either field is empty ldaMoney keeps its current value. A value that does not
            // parse as a float sets it to "0" through the catch.
            if (!priceText.equals("") && !monthsText.equals("")) {
                float amount = Float.valueOf(priceText);//衣服单价
                amount = amount / 12;//每月折旧
                amount = amount * Float.valueOf(monthsText);
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                ldaMoney.setText(decimalFormat.format(amount));
            }
        } catch (Exception e) {

            ldaMoney.setText("0");
        }
    }

    /**
     * Loads the reject targets for the current process. The lists are only created when the reply
     * has at least one entry, so with an empty list huituilist stays null and the reject sheet
     * never opens.
     */
    private void getProcessInfo(){
        showProgressDialog(DeductionActivity.this);//显示进度条
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(DeductionActivity.this, "/api/process/service/getProcessInfo", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();//隐藏进度条
                String data = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(data);
                    if (result.getString("code").equals("200")) {

                        JSONArray list = new JSONArray(result.getString("list"));
                        if(list.length()>0){
                            huituilist = new ArrayList<String>();
                            huituilistUserValue = new ArrayList<String>();
                            huituilistValue = new ArrayList<String>();
                            // All three lists are filled in the same loop, so one index refers to
                            // the same entry in each. sendWorkFlow depends on this pairing.
                            for(int i=0;i<list.length();i++){
                                JSONObject js=list.getJSONObject(i);
                                huituilist.add(js.getString("taskUserName"));
                                huituilistUserValue.add(js.getString("taskUserId"));
                                huituilistValue.add(js.getString("taskId"));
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
                hideProgressDialog();//隐藏进度条
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the opinion history each time it runs: the container is cleared first, then a title
     * row and one row per entry are added. An empty list leaves the container empty and its
     * visibility unchanged.
     */
    private void getOpinion(){
        showProgressDialog(DeductionActivity.this);//显示进度条
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(DeductionActivity.this, "/api/process/service/findHandleOpinion", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();//隐藏进度条
                String data = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(data);
                    if (result.getString("code").equals("200")) {

                        JSONArray list = new JSONArray(result.getString("list"));
                        opinionLL.removeAllViews();
                        if(list.length()>0){
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(DeductionActivity.this);
                            View title=inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(title);
                            for(int i=0;i<list.length();i++){
                                JSONObject js=list.getJSONObject(i);
                                View item=inflater.inflate(R.layout.item_opinion, null);
                                TextView name=item.findViewById(R.id.name);
                                TextView time=item.findViewById(R.id.time);
                                TextView demo=item.findViewById(R.id.demo);
                                // Each row shows the handler with the step name in brackets, the
                                // handle time, and the opinion after a label prefix.
                                name.setText(js.getString("handlePeople")+" ("+js.getString("examinationName")+")");
                                time.setText(js.getString("handlePeopleTime"));
                                demo.setText("审批意见："+js.getString("opinion"));
                                opinionLL.addView(item);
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
                hideProgressDialog();//隐藏进度条
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * type picks the action sent by sendPost: 0 hang-up, 1 reject to a chosen task, 2 complete, 3
     * revoke. For every type except 3 an empty opinion is filled with the default pass text, so
     * the request always carries an opinion.
     */
    private void sendWorkFlow(int type){//流程处理
        if(type!=3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }
        if(type==1){
            // Reject needs huituilist from getProcessInfo. When it is null the button does nothing
            // and no confirmation appears.
            if(huituilist!=null) {
                final String[] itemArray = huituilist.toArray(new String[huituilist.size()]);
                final String[] itemArrayValue = huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] itemArrayUserValue = huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(DeductionActivity.this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int i = 0; i < itemArray.length; i++) {
                    // finalI is captured per item, so each sheet entry stores its own task and
                    // user id from the parallel lists no matter what value the sheet passes as
                    // which.
                    final int finalI = i;
                    dialog.addSheetItem(itemArray[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId = itemArrayValue[finalI];
                                    rejectUserId = itemArrayUserValue[finalI];
                                    setAlert(type);
                                }
                            });
                }
                dialog.show();
            }
        }else{
            setAlert(type);
        }
    }

    /**
     * Asks for confirmation. Only the positive button sends the request; cancel just closes the
     * dialog.
     */
    private void setAlert(int type){
        new com.renbevel.erp.util.AlertDialog(DeductionActivity.this, 0, "").builder()
                .setTitle("提示")
                .setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//确定
                        sendPost(type);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消

            }
        }).show();
    }

    /**
     * Builds the parameters from allJSON, the opinion text and the logged-in user. A missing key
     * in any of these throws JSONException, which hides the progress dialog and returns before any
     * request is sent.
     */
    private void sendPost(final int type) {
        showProgressDialog(DeductionActivity.this);//显示进度条
        String url="";

        ArrayMap<String, Object> paramsMap = new ArrayMap<>();

        try {
            JSONObject js=new JSONObject(allJSON);
            // Type 0 posts to hangUp with yesOrNo "1" and the record id.
            if(type==0){
                paramsMap.put("processInstanceId",processInstanceId);
                paramsMap.put("templateId",js.getString("templateId"));
                paramsMap.put("opinion",opinion.getText().toString());
                paramsMap.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                paramsMap.put("handlePeople",DefaultFragment.objUser.getString("label"));
                paramsMap.put("yesOrNo","1");
                paramsMap.put("taskName",js.getString("taskName"));
                paramsMap.put("taskId",js.getString("taskId"));
                paramsMap.put("id",id);
                url="/api/process/service/hangUp";
            }else if(type==1){
                paramsMap.put("piId",js.getString("processInstanceId"));
                paramsMap.put("userId",DefaultFragment.objUser.getString("id"));
                paramsMap.put("taskId",js.getString("taskId"));
                paramsMap.put("type","reject");
                paramsMap.put("rejectUserId",rejectUserId);
                paramsMap.put("rejectTaskId",rejectTaskId);
                paramsMap.put("opinion", opinion.getText().toString());
                paramsMap.put("processInstanceId",js.getString("processInstanceId"));
                paramsMap.put("processDefinitionId",js.getString("processDefinitionId"));
                paramsMap.put("cause",js.getString("cause"));
                paramsMap.put("title",js.getString("processName"));
                paramsMap.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                paramsMap.put("handlePeople",DefaultFragment.objUser.getString("label"));
                paramsMap.put("yesOrNo","1");
                paramsMap.put("createTime",js.getString("createTime"));
                paramsMap.put("startUser",js.getString("startUserId"));
                paramsMap.put("startUserName",js.getString("startUserName"));
                paramsMap.put("taskName",js.getString("taskName"));
                paramsMap.put("taskId",js.getString("taskId"));
                url="/api/process/service/RevokeRejectJump";
            }else if(type==2){
                paramsMap.put("templateId",js.getString("templateId"));
                paramsMap.put("opinion", opinion.getText().toString());
                paramsMap.put("processInstanceId",js.getString("processInstanceId"));
                paramsMap.put("processDefinitionId",js.getString("processDefinitionId"));
                paramsMap.put("cause",js.getString("cause"));//申请理由
                paramsMap.put("title",js.getString("processName"));//流程标题
                paramsMap.put("handlePeopleId",DefaultFragment.objUser.getString("id"));//办理人id
                paramsMap.put("handlePeople",DefaultFragment.objUser.getString("label"));//办理人姓名
                paramsMap.put("yesOrNo","1");
                paramsMap.put("createTime",js.getString("createTime"));//申请时间
                paramsMap.put("startUser",js.getString("startUserId"));//申请人id
                paramsMap.put("startUserName",js.getString("startUserName"));//申请人姓名
                paramsMap.put("taskName",js.getString("taskName"));//当前任务名
                paramsMap.put("taskId",js.getString("taskId"));//当前任务id
                paramsMap.put("id",id);
                paramsMap.put("dept",DefaultFragment.objUser.getString("plabel"));//办理人机构名称
                paramsMap.put("postName",DefaultFragment.objUser.getString("blabel"));//办理人岗位名称
                paramsMap.put("user",DefaultFragment.objUser.getString("label"));//人员名称
                url="/api/process/service/complete";
            }else if(type==3){
                paramsMap.put("piId",js.getString("processInstanceId"));
                paramsMap.put("userId",DefaultFragment.objUser.getString("id"));
                paramsMap.put("taskId",js.getString("taskId"));
                paramsMap.put("type","revoke");
                url="/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();//隐藏进度条
            return;
        }

        Okhttp3.postJSON(DeductionActivity.this, url, paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();//隐藏进度条
                String data = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(data);
                    // Success closes the screen with the back animation. Other codes stay and show
                    // the server's msg.
                    if (result.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
                    } else {
                        Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();//隐藏进度条
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the form from jsonFormData by treating each JSON key as a view id name in the
     * com.renbevel.erp package, so form keys must match layout ids. A key with no matching view, or
     * one whose view is not an EditText, throws inside the inner try and is skipped without
     * stopping the loop.
     */
    private void setEnable(boolean editable){

        //赋值
        try {
            // Parses jsonFormData, the same shape that the submit button builds, so each form
            // field key comes back here.
            JSONObject js=new JSONObject(jsonFormData);
            @SuppressWarnings("unchecked")
            Iterator<String> iterator = js.keys();
            //遍历
            while(iterator.hasNext()){
                // Each key has its own try blocks, so a bad key is skipped and the rest of the
                // form is still filled.
                try {
                    //键
                    String key = iterator.next();
                    //值
                    String value=js.getString(key);

                    try {
                        int id = getResources().getIdentifier(key, "id", "com.renbevel.erp");
                        EditText ed = findViewById(id);
                        // The person field also restores user_id from transactionalPersonId in the
                        // same data. A resubmission then sends the original person id unless a new
                        // one is picked.
                        if (key.equals("transactionalPerson")) {
                            ed.setText(value);
                            user_id=js.getString("transactionalPersonId");
                        } else {
                            ed.setText(value);
                        }
                        // Focus follows editable, so read-only fields cannot be typed into. In
                        // editable mode the ldaType value decides clothesLL exactly as the type
                        // dialog does.
                        ed.setFocusable(editable);

                        if (editable && key.equals("ldaType")) {
                            if (value.equals(fz)) {
                                clothesLL.setVisibility(View.VISIBLE);
                            } else {
                                clothesLL.setVisibility(View.GONE);
                            }
                        }

                        if(!editable){
                            ed.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception r) {
                        r.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            //赋值图片
            JSONArray list= new JSONArray(js.getString("relevantPhoto"));

            if(list.length()>0){
                for (int i = 0; i < list.length(); i++) {
                    // Each stored URL becomes a thumbnail tagged with that URL and is added to
                    // imgList. A resubmission keeps these images unless they are deleted.
                    final String url=list.get(i).toString();
                    View item=LayoutInflater.from(DeductionActivity.this).inflate(R.layout.item_img, null);
                    ImageView del=item.findViewById(R.id.del);
                    ImageView img=item.findViewById(R.id.img);
                    outLL.addView(item);
                    Glide.with(DeductionActivity.this).load(url).into(img);

                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete works only while controlSwich is true. It removes both the
                            // thumbnail and its URL through the tag set below.
                            if(controlSwich) {
                                outLL.removeView(item);
                                imgList.remove(item.getTag().toString());
                            }
                        }
                    });

                    if(!editable){
                        del.setVisibility(View.GONE);
                    }

                    // Tapping a thumbnail opens the full image from its stored URL.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageGesture.show(DeductionActivity.this,url);
                        }
                    });

                    item.setTag(url);
                    imgList.add(url);
                }
            }

            // Read-only views cannot add images, and the relevantPhoto loop above hides each delete
            // button.
            if(!editable){//详情不显示添加按钮
                addimg.setVisibility(View.GONE);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * These fields are declared after the methods but work like the ones at the top. ldaType is an
     * EditText used as a tap target for the type dialog.
     */
    private EditText ldaMoney,remark,opinion;
    private EditText deductionProject,depreciation,clothesprice,occurrenceTime;
    TextView day;
    private EditText ldaType;

    /**
     * 获取字典项
     */
    public void getInfo() {
        // Requests the dictionary group moneyCutType. Its itemText values become quitList, the
        // choices in the type dialog.
        showProgressDialog(DeductionActivity.this);//显示进度条
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("groupChars", "moneyCutType");
        Okhttp3.postJSON(DeductionActivity.this, "/api/msg/findDdItmeByChars", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String data = info.getRetDetail();
                try {
                    JSONObject job = new JSONObject(data);
                    String code = job.getString("code");
                    if (code.equals("200")) {
                        JSONObject result =new JSONObject( job.getString("data"));//数组

                        JSONArray items = new JSONArray(result.getString("moneyCutType"));
                        quitList = new ArrayList<String>();
                        for (int i=0;i<items.length();i++){
                            JSONObject mjb=items.getJSONObject(i);
                            quitList.add(mjb.getString("itemText"));

                            // Only on a new form, where leibie still holds its initial value, the
                            // first item becomes the default type. Loaded forms keep the value
                            // that setEnable wrote.
                            if (leibie==""&&i==0) {
                                ldaType.setText(mjb.getString("itemText"));//扣款类型
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), job.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();//隐藏进度条
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();//隐藏进度条
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 点击选择上传图片
     *
     * */
    private void selectUpload() {
        // Builds the two-choice source sheet. Each choice requests its own permissions, and
        // PermissionGen then calls the method annotated with that request code.
        String[] stringItems = {"拍照", "从相册中选择"};
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder()
                .setTitle("请选择操作")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        for (int i = 0; i < stringItems.length; i++) {
            dialog.addSheetItem(stringItems[i], ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // which == 1 asks for storage and camera with code 10001, which leads
                            // to takePhoto. Every other value asks for storage only with code
                            // 10002, which leads to selectPhoto.
                            if (which == 1) {
                                PermissionGen.with(DeductionActivity.this)
                                        .addRequestCode(10001)
                                        .permissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA)
                                        .request();
                            } else {
                                PermissionGen.needPermission(DeductionActivity.this, 10002, new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        }
                    });
        }
        dialog.show();
        // Created right after the sheet is shown and before any permission callback fires, so
        // takePhoto and selectPhoto find it set. A new instance replaces the previous one each
        // time the add button is used.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {

                try {

                    // Any exception in this block is printed, and the steps after it are skipped
                    // for this image.
                    final String filePath = getRealFilePath(DeductionActivity.this, outputUri);
                    View item = LayoutInflater.from(DeductionActivity.this).inflate(R.layout.item_img, null);
                    ImageView del = item.findViewById(R.id.del);
                    ImageView img = item.findViewById(R.id.img);
                    // The thumbnail appears right away from the local URI, but its tag stays null
                    // until the upload completes. Until then tapping it does nothing, and deleting
                    // it removes no URL from imgList.
                    outLL.addView(item);
                    Glide.with(DeductionActivity.this).load(outputUri).into(img);

                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outLL.removeView(item);
                            imgList.remove(item.getTag());
                        }
                    });

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getTag() != null) {
                                ImageGesture.show(DeductionActivity.this, item.getTag().toString());
                            }
                        }
                    });

                    OssService ossService = new OssService(DeductionActivity.this);
                    ossService.initOSSClient();


                    // The upload name is the last path segment. The file is first rewritten as a
                    // reduced JPEG by bitmapToString, then uploaded.
                    final String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    ossService.beginupload(DeductionActivity.this, filename, bitmapToString(filePath));
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progress) {
                            // At 100 percent the public URL (imgUrl base plus file name) becomes
                            // the tag and joins imgList. The parent check skips images that were
                            // deleted before the upload finished.
                            if (progress == 100 && item.getParent() != null) {
                                imgUrl=getResources().getString(R.string.imgUrl) + filename;
                                item.setTag(imgUrl);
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
     * Decodes a reduced bitmap and writes it back over the same file as JPEG at quality 40. If
     * decoding fails the file is left as it is. The same path is returned in every case.
     */
    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        if (bm == null) return filePath;
        File file = new File(filePath);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Turns a picker URI into a file path. A URI with no scheme or a file scheme gives its path,
     * and a content URI is looked up through the media DATA column. Any other scheme, a failed
     * query or a missing column returns null.
     */
    private String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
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
     * The first decode reads only the image bounds. inSampleSize is the longer side over 800, so
     * the second decode returns the image with its longer side under 1600 px.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // Integer division sets the factor. For example, a 4000 x 3000 image gives 4000 / 800 = 5.
        // An image under 800 px gives 0, which BitmapFactory treats as 1, so it is decoded at full
        // size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Called by PermissionGen once the camera request (code 10001) is granted.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }

    /**
     * Called by PermissionGen once the storage request (code 10002) is granted.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    /**
     * A refused request for either code shows the same dialog offering the app settings screen.
     */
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
        // Permission results must be forwarded to PermissionGen, or none of the annotated success
        // or fail methods would run.
        PermissionGen.onRequestPermissionsResult(DeductionActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * 把拍照或选图的结果交给 mLqrPhotoSelectUtils 处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo helper reads the camera or gallery result here and then calls onFinish, which
        // was set in selectUpload.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    public void showDialog() {

        new com.renbevel.erp.util.AlertDialog(DeductionActivity.this, 0, "").builder()
                .setTitle("提示")
                .setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens the system details screen for this app's own package, where the
                        // user can grant the missing permissions.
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
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the static person id like the back button does, then finishes with the same exit
        // animation.
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
    }

    /**
     * Resets only user_id. The other fields belong to this instance and go away with it.
     */
    public void clearData(){
        user_id="";
    }

}
