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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one post-change request. As a new form, it collects selected posts, an effective
 * date, a cause, a remark and a type flag, then starts a process. When opened with a "Message"
 * bundle, it shows an existing process instance and drives its workflow actions (hang up, roll
 * back, recall, submit) through sendWorkFlow, setAlert and sendPost in that order.
 */
public class PostSwichActivity extends BaseActivity {
    ImageView back, addimg;
    public static EditText post_gw;
    TextView getProces;
    Button login_btn,bt01,bt02,bt03;
    RadioGroup xingzhi_rg;
    RadioButton xingzhi_yes, xingzhi_no;
    String imgUrl = "";
    /**
     * Not read or written anywhere else in this class.
     */
    String handover = "0"; //交接人
    private EditText remark,effectiveDate,opinion,cause;
    long count=0;
    ArrayList bitmapList=new ArrayList();
    ArrayList imgList=new ArrayList();
    LinearLayout outLL,opinionLL,opinionL,outPost,shenheLL;
    /**
     * Filled only from the "Message" bundle in onCreate. For a new form they keep these
     * empty-string defaults, so the process image URL and sendPost have no instance to work with.
     */
    String processInstanceId="",jsonFormData="",allJSON="",id="";
    /**
     * leibie selects the view mode: empty for a new form, "1", "2", "3" or "4" when opened from a
     * message. templateId and taskId are read from allJSON only in mode "4" and are resent on
     * resubmit.
     */
    String templateId="",taskId="",leibie="";
    /**
     * Gates every editing path: the post picker, radio changes, date and cause pickers, and row
     * deletion. It is set false for message views and back to true only for mode "4".
     */
    boolean controlSwich=true;
    String rejectTaskId="",rejectUserId="";
    /**
     * huituilist, huituilistUserValue and huituilistValue are index-aligned: entry i holds a
     * display name, a user id and a task id from the same getProcessInfo row. They stay null until
     * that call returns rows.
     */
    ArrayList quitList,huituilist,huituilistUserValue,huituilistValue;
    /**
     * JSON array sent as the "posts" field. On submit it is rebuilt from json. In setEnable it is
     * parsed from saved form data and kept parallel to json so row deletion can remove the same
     * index from both.
     */
    JSONArray posts;
    /**
     * Selected posts shown as rows in outPost. onActivityResult replaces it from the picker,
     * setEnable rebuilds it from saved data, and the delete icons shrink it.
     */
    ArrayList<SelectDepBean> json;
    /**
     * "0" or "1", mirrored from the xingzhi radio group and sent inside datas. Saved data restores
     * it in setEnable.
     */
    String ptype="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postswich);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        // Global marker for the current request type. It is cleared by the back arrow,
        // onBackPressed and every successful submit or workflow action, and switched by the radio
        // group while editable.
        MainActivity.sqType="gangweiqiyong";
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sqType="";
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        // post_gw is static, so the reference outlives this activity. onDestroy clears it only
        // when it still belongs to this instance.
        post_gw = findViewById(R.id.post_gw);
        post_gw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multi-select post picker with request code 1. The chosen list comes
                // back through onActivityResult. peopleOrPost is set first so the picker reads it
                // as post mode.
                if (controlSwich){
                    MainActivity.peopleOrPost="1";
                    Intent intent=new Intent(PostSwichActivity.this,SelectPeopleOragnMultiplePost2.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        getProces=findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a new form processInstanceId is empty, so this link only shows something
                // once the screen was opened from a message.
                String url=getString(R.string.server_url) + "/api/process/service/resource?processInstanceId="+processInstanceId;
                ImageGesture.show(PostSwichActivity.this,url);
            }
        });
        xingzhi_rg = findViewById(R.id.xingzhi_rg);
        xingzhi_yes = findViewById(R.id.xingzhi_yes);
        xingzhi_no = findViewById(R.id.xingzhi_no);
        xingzhi_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When controlSwich is false, ptype and sqType are left alone. That matters
                // because setEnable checks a radio button after restoring ptype from saved data,
                // which fires this listener: the loaded value survives and the group is disabled
                // instead.
                if (controlSwich){
                    if (checkedId == xingzhi_yes.getId()) {
                        ptype = "0";
                        MainActivity.sqType="gangweiqiyong";
                    } else {
                        ptype = "1";
                        MainActivity.sqType="gangweitingyong";
                    }
                }else {
                    xingzhi_rg.setEnabled(false);
                }

            }
        });
        effectiveDate = findViewById(R.id.effectiveDate);
        // Builds today's date in the same yyyy-MM-dd format used for the field, the request and
        // the comparison in onSure. Adding zero days leaves the calendar on today.
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        effectiveDate.setText(sf.format(c.getTime()));
        effectiveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(PostSwichActivity.this);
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
                            // Both sides are formatted as yyyy-MM-dd strings, today from c and the
                            // picked date from the dialog. The picked value replaces the field
                            // only when TimeUtils.isDate2Bigger accepts it; otherwise the field
                            // keeps its old value and a toast explains the rule.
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
        remark = findViewById(R.id.remark);
        outLL=findViewById(R.id.outLL);
        outPost=findViewById(R.id.outPost);
        cause = findViewById(R.id.cause);
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quitList is filled by getInfo's response. Until that arrives, or if it failed,
                // tapping the cause field does nothing.
                if (controlSwich && quitList!=null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(PostSwichActivity.this);    // 创建构造器
                    // quitList holds only itemText strings from getInfo, so the cast array lines
                    // up index for index with the dialog rows. The chosen row's text becomes the
                    // cause.
                    final String[] titles=(String[])quitList.toArray(new String[quitList.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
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

                // posts is rebuilt from json on every tap, so rows deleted since the last pick or
                // load are left out. Each bean maps label to postName, barchIds to postJob, name
                // to postJobText, plus postId. These are the same keys setEnable reads back when
                // it restores rows.
                if (json!=null && json.size()>0){
                    posts=new JSONArray();
                    for (int i=0;i<json.size();i++){
                        JSONObject obj=new JSONObject();
                        try {
                            obj.put("postName",json.get(i).label);
                            obj.put("postJob",json.get(i).barchIds);
                            obj.put("postJobText",json.get(i).name);
                            obj.put("postId",json.get(i).postId);
                            posts.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Remark is mandatory. An empty post list is rejected earlier with the
                    // select-post toast in the outer else. Cause and date are sent as they stand.
                    if (remark.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"请输入备注",Toast.LENGTH_SHORT).show();
                    }else {
                        showProgressDialog(PostSwichActivity.this);
                        // Form fields are nested as one serialized string under "datas". The keys
                        // remark, effectiveDate and cause match EditText ids, which lets setEnable
                        // later push them back into the views by name.
                        ArrayMap map=new ArrayMap();
                        map.put("remark",remark.getText().toString());
                        map.put("effectiveDate",effectiveDate.getText().toString());
                        map.put("cause",cause.getText().toString());
                        map.put("posts",posts);
                        map.put("ptype",ptype);
                        String datas=new JSONObject(map).toString();
                        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
                        // Without a logged-in user object, the spinner is dismissed and no request
                        // is sent.
                        if (DefaultFragment.objUser!=null) {
                            try {
                                paramsMap.put("startUserId", DefaultFragment.objUser.getString("id"));
                                paramsMap.put("startUserName", DefaultFragment.objUser.getString("label"));
                                paramsMap.put("branchId", DefaultFragment.objUser.getString("branchId"));
                                // The top-level cause is sent empty; the chosen cause travels
                                // inside datas.
                                paramsMap.put("cause", "");
                                paramsMap.put("tableType", "TABLE_GWQTD");
                                paramsMap.put("datas", datas);
                                paramsMap.put("clientType", "android");
                                String http = "/api/process/service/start";
                                // Mode "4" (rejected back to the starter) resubmits the existing
                                // instance to a different endpoint. It adds the instance, task and
                                // template ids read from allJSON in onCreate.
                                if (leibie.equals("4")){
                                    paramsMap.put("processInstanceId",processInstanceId);
                                    paramsMap.put("taskId",taskId);
                                    paramsMap.put("templateId",templateId);
                                    http = "/api/process/service/stayhairMatterCompl";
                                }
                                Okhttp3.postJSON(PostSwichActivity.this, http, paramsMap, new Callback() {
                                    @Override
                                    public void onSuccess(HttpInfo info) {
                                        String ret = info.getRetDetail();
                                        try {
                                            JSONObject object = new JSONObject(ret);
                                            // The response code is compared as a string.
                                            // org.json's getString also coerces a numeric 200.
                                            // Only this branch closes the screen; any other code
                                            // just shows the server message.
                                            if (object.getString("code").equals("200")) {
                                                hideProgressDialog();
                                                Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                                                MainActivity.sqType="";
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
                                e.printStackTrace();
                                hideProgressDialog();
                            }
                        } else {
                            hideProgressDialog();
                        }
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"请选择岗位",Toast.LENGTH_SHORT).show();
                }



            }
        });
        //审核部分
        opinionLL=findViewById(R.id.opinionLL);
        opinionL=findViewById(R.id.opinionL);
        shenheLL=findViewById(R.id.shenheLL);
        opinion=findViewById(R.id.opinion);
        bt01=findViewById(R.id.bt01);
        bt02=findViewById(R.id.bt02);
        bt03=findViewById(R.id.bt03);

        //接收传递过来的信息
        Bundle message=getIntent().getBundleExtra("Message");
        if (message!=null) {
            leibie=message.getString("leibie");
            processInstanceId=message.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData=message.getString("jsonFormData");
            allJSON=message.getString("all");
            id=message.getString("id");
            controlSwich=false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // setEnable(true) runs while controlSwich is still false, so the radio listener it
            // triggers keeps the loaded ptype. Editing is re-enabled only afterwards, and submit
            // then goes to the resubmit endpoint because leibie is "4".
            if (leibie.equals("4")){//被打回 可操作
                setEnable(true);
                controlSwich=true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject data=new JSONObject(allJSON);
                    templateId=data.getString("templateId");
                    taskId=data.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if (leibie.equals("2")){//待审核
                setEnable(false);
                try {
                    JSONObject data=new JSONObject(allJSON);
                    // bt02 becomes a recall button only when every check passes. Example: actType
                    // "1", isSuspended "0", isRevoke "0", flowState "1" shows it. The same values
                    // with flowState "2" hide it again, and any missing key throws and leaves it
                    // hidden.
                    bt02.setVisibility(View.GONE);
                    if (data.getString("actType").equals("1")) {
                        if (!data.getString("isSuspended").equals("1")) {
                            if (!data.getString("isRevoke").equals("2")) {
                                bt02.setVisibility(View.VISIBLE);
                                bt02.setText("流程撤回");
                            }
                        }
                        //当结束时不显示
                        if (data.getString("flowState").equals("2")){
                            bt02.setVisibility(View.GONE);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // In this mode only the recall button can remain; the opinion input and the other
                // two actions are hidden.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if (leibie.equals("3")){//已审核
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if (leibie.equals("1")){//待提交
                setEnable(false);
                getProcessInfo();
            }
            // The approval history is loaded for every message mode, after the mode branches.
            getOpinion();
        }
        // Runs for new and message views alike. It fills quitList for the cause picker and may
        // preset the first cause.
        getInfo();//获取表单下拉列表
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(0);//挂起
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by bt02's current label. Any other label makes the tap a
                // no-op.
                if (bt02.getText().toString().equals("流程回退")){
                    sendWorkFlow(1);//回退
                }else if (bt02.getText().toString().equals("流程撤回")){
                    sendWorkFlow(3);//撤回
                }
            }
        });
        bt03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(2);//提交
            }
        });
    }

    /**
     * Asks the server for the tasks this instance can return to. Each row adds its taskUserName,
     * taskUserId and taskId at the same index of the three lists. An empty list leaves them null,
     * so rollback then shows no sheet.
     */
    private void getProcessInfo() {
        showProgressDialog(PostSwichActivity.this);
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(PostSwichActivity.this, "/api/process/service/getProcessInfo", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // The spinner is dismissed before parsing. A malformed body is only logged, and
                // the lists keep their previous state.
                hideProgressDialog();
                String ret = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("code").equals("200")) {
                        JSONArray list=new JSONArray(object.getString("list"));
                        if (list.length()>0){
                            huituilist=new ArrayList();
                            huituilistUserValue=new ArrayList();
                            huituilistValue=new ArrayList();
                            for (int i=0;i<list.length();i++){
                                JSONObject jsonObject=list.getJSONObject(i);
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

    /**
     * Rebuilds the opinion panel from the server history: a title row, then one row per entry
     * showing handler, node name, time and opinion. An empty list clears the panel without
     * changing its visibility.
     */
    private void getOpinion() {
        showProgressDialog(PostSwichActivity.this);
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(PostSwichActivity.this, "/api/process/service/findHandleOpinion", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String ret = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("code").equals("200")) {
                        JSONArray list = new JSONArray(object.getString("list"));
                        // Cleared before adding, so a repeated call replaces the rows rather than
                        // appending duplicates.
                        opinionLL.removeAllViews();
                        if (list.length()>0){
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater linf = LayoutInflater.from(PostSwichActivity.this);
                            View title = linf.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(title);
                            for(int i=0;i<list.length();i++){
                                JSONObject mapSign=list.getJSONObject(i);
                                View convertView = linf.inflate(R.layout.item_opinion, null);
                                TextView name = convertView.findViewById(R.id.name);
                                TextView time = convertView.findViewById(R.id.time);
                                TextView demo = convertView.findViewById(R.id.demo);
                                name.setText(mapSign.getString("handlePeople")+" ("+mapSign.getString("examinationName")+")");
                                time.setText(mapSign.getString("handlePeopleTime"));
                                demo.setText("审批意见："+mapSign.getString("opinion"));
                                opinionLL.addView(convertView);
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
     * flag values: 0 hang up, 1 roll back, 2 submit, 3 recall. All but recall fill an empty
     * opinion with the default approval text before the request is built. Rollback first asks
     * which earlier task to return to; the others go straight to confirmation.
     */
    private void sendWorkFlow(final int flag) {
        if (flag!=3){
            if (opinion.getText().toString().equals("")){
                opinion.setText("通过");
            }
        }
        if (flag==1){//回退
            // With no rollback targets loaded, the tap does nothing.
            if (huituilist!=null) {
                final String[] modles = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(PostSwichActivity.this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int i = 0; i < modles.length; i++) {
                    // The sheet's own index argument is not used. The loop index is captured so
                    // the chosen name's task id and user id come from the same position in the
                    // parallel arrays.
                    final int finalI = i;
                    dialog.addSheetItem(modles[i], ActionSheetDialog.SheetItemColor.Blue,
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
     * Asks for confirmation. Only the confirm button sends the request; cancel just closes the
     * dialog.
     */
    private void setAlert(final int flag) {
        new com.renbevel.erp.util.AlertDialog(PostSwichActivity.this, 0, "").builder().setTitle("提示").setMsg("确定操作吗？")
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
     * Re-parses allJSON on each call and builds the parameter set and endpoint for the flag. If
     * any required key is missing, the JSONException dismisses the spinner and returns before any
     * request is made.
     */
    private void sendPost(int flag) {
        showProgressDialog(PostSwichActivity.this);
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        String http2="";
        JSONObject data =null;
        try {
            data=new JSONObject(allJSON);
            // Hang up takes the instance id from the field set in onCreate, while the other
            // actions read it from allJSON.
            if (flag==0){//暂存 流程挂起
                paramsMap.put("processInstanceId", processInstanceId);
                paramsMap.put("templateId", data.getString("templateId"));
                paramsMap.put("opinion", opinion.getText().toString());
                paramsMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                paramsMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                paramsMap.put("yesOrNo", "1");
                paramsMap.put("taskName", data.getString("taskName"));
                paramsMap.put("taskId", data.getString("taskId"));
                paramsMap.put("id", id);
                http2 = "/api/process/service/hangUp";
            }else if (flag==1){//回退 流程跳转
                // Rollback and recall share one endpoint and are told apart by "type". Rollback
                // also carries the target user and task chosen in sendWorkFlow.
                paramsMap.put("piId", data.getString("processInstanceId"));
                paramsMap.put("userId", DefaultFragment.objUser.getString("id"));
                paramsMap.put("taskId", data.getString("taskId"));
                paramsMap.put("type", "reject");
                paramsMap.put("rejectUserId",rejectUserId);
                paramsMap.put("rejectTaskId",rejectTaskId);
                paramsMap.put("opinion", opinion.getText().toString());
                paramsMap.put("processInstanceId", data.getString("processInstanceId"));
                paramsMap.put("processDefinitionId", data.getString("processDefinitionId"));
                paramsMap.put("cause", data.getString("cause"));
                paramsMap.put("title",data.getString("processName"));
                paramsMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                paramsMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                paramsMap.put("yesOrNo", "1");
                paramsMap.put("createTime", data.getString("createTime"));
                paramsMap.put("startUser", data.getString("startUserId"));
                paramsMap.put("startUserName", data.getString("startUserName"));
                paramsMap.put("taskName", data.getString("taskName"));
                paramsMap.put("taskId", data.getString("taskId"));
                http2 = "/api/process/service/RevokeRejectJump";
            }else if (flag==2){//提交
                paramsMap.put("templateId", data.getString("templateId"));
                paramsMap.put("opinion", opinion.getText().toString());
                paramsMap.put("processInstanceId", data.getString("processInstanceId"));
                paramsMap.put("processDefinitionId", data.getString("processDefinitionId"));
                paramsMap.put("cause", data.getString("cause"));
                paramsMap.put("title",data.getString("processName"));
                paramsMap.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                paramsMap.put("handlePeople", DefaultFragment.objUser.getString("label"));
                paramsMap.put("yesOrNo", "1");
                paramsMap.put("createTime", data.getString("createTime"));
                paramsMap.put("startUser", data.getString("startUserId"));
                paramsMap.put("startUserName", data.getString("startUserName"));
                paramsMap.put("taskName", data.getString("taskName"));
                paramsMap.put("taskId", data.getString("taskId"));
                paramsMap.put("id", id);
                //当前登录人的岗位信息
                paramsMap.put("dept", DefaultFragment.objUser.getString("plabel"));//plabel
                paramsMap.put("postName", DefaultFragment.objUser.getString("blabel"));//blabel
                paramsMap.put("user", DefaultFragment.objUser.getString("label"));//label
                http2 = "/api/process/service/complete";
            }else if (flag==3){//撤回
                // Recall needs only the instance, the current user, the task and the type.
                paramsMap.put("piId", data.getString("processInstanceId"));
                paramsMap.put("userId", DefaultFragment.objUser.getString("id"));
                paramsMap.put("taskId", data.getString("taskId"));
                paramsMap.put("type", "revoke");
                http2 = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }

        // On a "200" code the screen closes and sqType is cleared. Any other code leaves the
        // screen open with the server message. A body that fails to parse is only logged, because
        // the spinner was already hidden.
        Okhttp3.postJSON(PostSwichActivity.this, http2, paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String ret = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        MainActivity.sqType = "";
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
     * Fills the form from jsonFormData and, when editable is false, makes it read-only. It also rebuilds
     * the post rows, json and posts from the saved "posts".
     */
    private void setEnable(boolean editable) {
        try {
            // jsonFormData is expected to have the shape of the datas string built on submit.
            JSONObject data =new JSONObject(jsonFormData);
            Iterator iterator = data.keys();
            while(iterator.hasNext()){
                try {
                    String key = (String) iterator.next();
                    String value = data.getString(key);
                    try {
                        // Each key is looked up as a view id in the app package. For example, key
                        // "remark" fills R.id.remark. Keys with no matching EditText, such as
                        // posts or ptype, fail inside this try and are skipped, so one bad key
                        // does not stop the loop.
                        EditText e=findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                        e.setText(value);
                        // Read-only fields are made unfocusable and given the text_color
                        // background; editable ones keep their background.
                        e.setFocusable(editable);
                        if(editable==false){
                            e.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception wx) {
                        wx.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // ptype is restored before a radio is checked, so the listener fired by setChecked
            // leaves it alone. A value other than "0" or "1" checks neither button.
            ptype=data.getString("ptype");
            if (ptype.equals("0")){
                xingzhi_yes.setChecked(true);
            }else if (ptype.equals("1")){
                xingzhi_no.setChecked(true);
            }
            if (!editable){
                xingzhi_yes.setEnabled(false);
                xingzhi_no.setEnabled(false);
            }

            // posts and json are rebuilt in the same order, so index i refers to the same post in
            // both. The delete handler relies on this. When the saved array is empty, the rows,
            // json and posts from before are not cleared.
            posts=new JSONArray(data.getString("posts"));
            if (posts.length()>0){
                outPost.removeAllViews();
                final LayoutInflater linf = LayoutInflater.from(PostSwichActivity.this);
                json = new ArrayList<>();
                for (int i=0;i<posts.length();i++){
                    final JSONObject object=posts.getJSONObject(i);
                    final SelectDepBean selectDepBean=new SelectDepBean();
                    selectDepBean.postId=object.getString("postId");
                    selectDepBean.label=object.getString("postName");
                    selectDepBean.barchIds=object.getString("postJob");
                    selectDepBean.name=object.getString("postJobText");
                    json.add(selectDepBean);
                    final View convertView = linf.inflate(R.layout.item_linearlayout3, null);
                    TextView postName=convertView.findViewById(R.id.postName);
                    TextView postJob=convertView.findViewById(R.id.postJob);
                    ImageView caozuo_del=convertView.findViewById(R.id.caozuo_del);
                    caozuo_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion only works in an editable mode. In read-only modes the icon
                            // is shown but has no effect.
                            if (controlSwich){
                                outPost.removeView(convertView);
                                // posts and json are kept in parallel; look up the current position
                                int index = json.indexOf(selectDepBean);
                                if (index >= 0) {
                                    posts.remove(index);
                                    json.remove(index);
                                }
                            }
                        }
                    });
                    // Rows show postJobText on the left and postName on the right, matching the
                    // name/label order used in onActivityResult.
                    postName.setText(object.getString("postJobText"));
                    postJob.setText(object.getString("postName"));
                    outPost.addView(convertView);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the cause dictionary group. Each itemText is added to quitList, and for a new form the
     * first one is written into the cause field as the default.
     */
    public void getInfo(){

        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("groupChars","postSwitchCause");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String ret = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("code").equals("200")) {
                        JSONObject jsonObject = new JSONObject(object.getString("data"));
                        JSONArray causes=new JSONArray(jsonObject.getString("postSwitchCause"));
                        quitList=new ArrayList();
                        for (int i = 0; i < causes.length(); i++) {
                            JSONObject jsonObject1=causes.getJSONObject(i);
                            quitList.add(jsonObject1.getString("itemText"));
                            // Only when leibie still holds its initial empty literal, that is a
                            // fresh form; otherwise a restored cause would be overwritten.
                            if (leibie=="") {
                                if (i == 0) {
                                    cause.setText(jsonObject1.getString("itemText"));
                                }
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
                // No spinner was shown for this call, so failure only shows a toast.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Offers to open this app's system settings page, built from the package name. Cancel does
     * nothing.
     */
    public void showDialog() {

        new com.renbevel.erp.util.AlertDialog(PostSwichActivity.this, 0, "").builder().setTitle("提示").setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);//此处可跳转到权限设置界面
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the post picker's request code 1 and ignores a null intent. The returned
        // list replaces json entirely, and the rows are rebuilt from it.
        if (data != null && requestCode == 1) {
            try {
                json = data.getParcelableArrayListExtra("json");
                outPost.removeAllViews();
                final LayoutInflater linf = LayoutInflater.from(PostSwichActivity.this);

                if(json!=null){
                    for(int i=0;i<json.size();i++){
                        final View convertView = linf.inflate(R.layout.item_linearlayout3, null);
                        TextView postName=convertView.findViewById(R.id.postName);
                        TextView postJob=convertView.findViewById(R.id.postJob);
                        ImageView caozuo_del=convertView.findViewById(R.id.caozuo_del);
                        // Each delete handler captures its own bean and removes it by identity, so
                        // later deletions don't depend on shifted indexes. posts is not touched
                        // here because submit rebuilds it from json.
                        final SelectDepBean bean = json.get(i);
                        caozuo_del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                outPost.removeView(convertView);
                                json.remove(bean);
                            }
                        });
                        postName.setText(json.get(i).name);
                        postJob.setText(json.get(i).label);
                        outPost.addView(convertView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference, so only this instance's
        // own view is cleared.
        if (post_gw != null && post_gw.getContext() == this) {
            post_gw = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back path also clears sqType, like the back arrow and the successful submits.
        super.onBackPressed();
        MainActivity.sqType="";
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
}
