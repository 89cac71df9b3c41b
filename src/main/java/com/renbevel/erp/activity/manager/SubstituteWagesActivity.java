/*
 * Shows a form for a wage payment request: a month, a cause picked from a server list, a remark,
 * and a list of payees. Each payee is held as a SubstituteBean in json and shown as a row in
 * outPost. Without a Bundle the form starts empty and submit starts a new process. With a Bundle,
 * leibie picks a mode: setEnable fills the form from jsonFormData, then the screen either allows
 * resubmitting (4) or shows approval controls and the opinion history (1, 2, 3). controlSwich
 * gates adding and deleting rows and the two pickers, and jsq tracks the row count so a new row
 * indexes the end of json. Approval buttons go through sendWorkFlow, setAlert and sendPost, which
 * read task fields from allJSON; a successful submit or action clears MainActivity.sqType and
 * closes the screen.
 */
package com.renbevel.erp.activity.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.bean.SubstituteBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.AlertAddDialog2;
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
 * Activity for one wage request, both creating it and acting on it as an approver; all state lives
 * in the fields below and is shared by the click handlers.
 */
public class SubstituteWagesActivity extends BaseActivity {
    ImageView back,addimg;
    TextView getProces;
    public Button post_gw;
    Button login_btn;
    private EditText effectiveDate,name,remark,cause,opinion;
    /**
     * outPost holds one row view per payee, in the same order as json; opinionLL is rebuilt by
     * getOpinion with the handling history.
     */
    LinearLayout shenheLL,opinionL,outLL,outPost,opinionLL;
    Button bt01,bt02,bt03;
    String uid = "", imgUrl = "", handover = "0";
    long count = 0L;
    ArrayList bitmapList = new ArrayList<>(), imgList = new ArrayList<>();
    /**
     * These four values come from the Bundle; allJSON is parsed again on each sendPost call to
     * read the task details.
     */
    String processInstanceId="",jsonFormData="",allJSON="",id="";
    /**
     * leibie is the mode code from the Bundle and stays at its initial value for a new request;
     * templateId and taskId are read from allJSON only in mode 4.
     */
    String templateId="",taskId="",leibie="";
    /**
     * controlSwich gates adding and deleting rows and the month and cause pickers; it is false in
     * the read-only modes 1, 2 and 3.
     */
    boolean controlSwich=true;
    /**
     * huituilist, huituilistUserValue and huituilistValue are parallel lists filled by
     * getProcessInfo, so one index gives a reject target's user name, user id and task id.
     * quitList holds the cause choices from getInfo. Each list stays null until its request
     * succeeds.
     */
    ArrayList huituilist, huituilistValue,huituilistUserValue, quitList;
    /**
     * Set when a reject target is chosen in sendWorkFlow and sent by sendPost(1).
     */
    String rejectTaskId="",rejectUserId="";
    /**
     * posts is rebuilt from json on every submit; in the prefilled modes it first holds the saved
     * list parsed in setEnable.
     */
    JSONArray posts;
    /**
     * json is the model behind outPost: entry i belongs to the row at child index i, and submit
     * sends these entries in this order.
     */
    ArrayList<SubstituteBean> json=new ArrayList<SubstituteBean>();
    /**
     * sbadd is shared by alertWindow: it holds the entry being edited when the dialog opens, and
     * the new entry built on save.
     */
    SubstituteBean sbadd;
    /**
     * jsq counts rows and is the json index given to the next new row.
     */
    int jsq=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitutewages);
        StatusBarUtil.setImmersiveStatusBar(SubstituteWagesActivity.this,true);

        // This static flag marks this request screen as active. It is cleared on every exit path:
        // the back icon, the back key and a successful action.
        MainActivity.sqType="jiangangshenqing";
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sqType = "";
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL carries the current processInstanceId. The link is made visible in
                // onCreate only when a Bundle was passed, so the id is set by then.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId="+processInstanceId;
                ImageGesture.show(SubstituteWagesActivity.this, url);
            }
        });
        // Adding a row inflates a row view, opens the editor for index jsq, and only then appends
        // the view to outPost.
        post_gw = findViewById(R.id.post_gw);
        post_gw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the read-only modes this button does nothing.
                if(controlSwich){
                    final View view = LayoutInflater.from(SubstituteWagesActivity.this).inflate(R.layout.item_linearlayout4, null);
                    final TextView postName = view.findViewById(R.id.postName);
                    final ImageView caozuo_del=view.findViewById(R.id.caozuo_del);
                    // jsq must equal json.size() whenever a row is added: the new row's entry goes
                    // at that index.
                    caozuo_del.setTag(jsq);
                    // The editor opens straight away for the new slot. Nothing is put into json
                    // until the user presses save; cancelling removes the row again.
                    alertWindow(jsq,postName);
                    // Incremented after the call because alertWindow has already captured the
                    // index; a cancel undoes it there. Example: with two saved rows jsq is 2, the
                    // editor works on slot 2, and jsq becomes 3.
                    ++jsq;
                    // postJob reopens the editor for this row. The index is looked up on each
                    // click because deleting an earlier row shifts it.
                    ImageView postJob = view.findViewById(R.id.postJob);
                    postJob.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The row's current position is its index into json.
                            int wz=outPost.indexOfChild((View) view.getParent());
                            alertWindow(wz,postName);
                        }
                    });
                    caozuo_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            if(controlSwich) {
                                try {
                                    // Decrementing first keeps jsq equal to the number of entries,
                                    // so the next new row points at the end of json. Any
                                    // exception in this block, including a bad index, is
                                    // swallowed.
                                    jsq--;
                                    // Example: with rows A, B, C, deleting B finds index 1 and
                                    // removes it from both outPost and json, so C becomes index 1
                                    // in both.
                                    int index = outPost.indexOfChild(view);
                                    outPost.removeView(view);
                                    json.remove(index);
                                } catch (Exception ex) {

                                }
                            }
                        }
                    });
                    // The row is attached after the dialog opens; the dialog's cancel finds the
                    // row through postName's parent.
                    outPost.addView(view);
                }
            }
        });
        effectiveDate=findViewById(R.id.effectiveDate);
        // The month field uses yyyy-MM, the same format as the picker's result in onSure and the
        // "month" value sent on submit.
        SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        // The field starts at the current month, so submitting without opening the picker sends
        // this month.
        effectiveDate.setText(dateFormat.format(c.getTime()));
        effectiveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when editing is allowed, so a saved month cannot be
                // changed in the read-only modes.
                if(controlSwich){
                    //选择时间
                    DatePickDialog dialog = new DatePickDialog(SubstituteWagesActivity.this);
                    //设置上下年分限制
                    dialog.setYearLimt(5);
                    //设置标题
                    dialog.setTitle("选择时间");
                    //设置类型
                    dialog.setType(DateType.TYPE_YM);
                    //设置消息体的显示格式，日期格式
                    dialog.setMessageFormat("yyyy-MM");
                    //设置选择回调
                    dialog.setOnChangeLisener(null);
                    //设置点击确定按钮回调
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            effectiveDate.setText(DateFormat.format("yyyy-MM", date).toString());
                        }
                    });
                    dialog.show();
                }
            }
        });
        name=findViewById(R.id.name);
        remark=findViewById(R.id.remark);
        outLL = findViewById(R.id.outLL);
        outPost = findViewById(R.id.outPost);
        cause = findViewById(R.id.cause);
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until getInfo succeeds quitList is null and taps do nothing. A pick writes the
                // chosen text into cause, and submit sends whatever cause holds.
                if(controlSwich && quitList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubstituteWagesActivity.this);
                    final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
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
        // uid is the stored current user, or empty when none was saved.
        SharedPreferences pref = getSharedPreferences("login", MODE_PRIVATE);
        uid = pref.getString("currentuser", "");
        login_btn = findViewById(R.id.login_btn);
        // Submit checks the payee list and remark, wraps the form as JSON, and posts it. The
        // button is visible for a new request and in mode 4.
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty payee list stops submission with a toast before the remark is checked.
                if(json!=null&&json.size()>0){
                    // posts is rebuilt from json on every press, replacing whatever setEnable
                    // parsed. Each entry becomes an object with the seven SubstituteBean fields;
                    // if a put throws, that entry is left out.
                    posts = new JSONArray();
                    for (int i = 0; i < json.size(); i++){
                        JSONObject m = new JSONObject();
                        try {
                            m.put("name",json.get(i).name);
                            m.put("idNumber",json.get(i).idNumber);
                            m.put("bankNum",json.get(i).bankNum);
                            m.put("jbMoney",json.get(i).jbMoney);
                            m.put("bzMoney",json.get(i).bzMoney);
                            m.put("kkMoney",json.get(i).kkMoney);
                            m.put("totalMoney",json.get(i).totalMoney);
                            posts.put(m);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The remark is required. The check runs after posts is built, so a rejected
                    // press still leaves posts updated.
                    if(remark.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"请输入备注",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SubstituteWagesActivity.this.showProgressDialog(SubstituteWagesActivity.this);
                    // The form values go into one JSON object whose text becomes datas, so the
                    // server receives the form as nested JSON text rather than as fields.
                    ArrayMap<String, Object> param = new ArrayMap<String, Object>();
                    param.put("remark",remark.getText().toString());
                    param.put("month",effectiveDate.getText().toString());
                    param.put("cause",cause.getText().toString());
                    param.put("list",posts);
                    String datas = new JSONObject(param).toString();
                    ArrayMap<String, Object> arrayMap = new ArrayMap<String, Object>();
                    // Without a logged-in user object nothing is sent, and the progress dialog is
                    // hidden without a message.
                    if (DefaultFragment.objUser != null){
                        try {
                            arrayMap.put("startUserId",DefaultFragment.objUser.getString("id"));
                            arrayMap.put("startUserName",DefaultFragment.objUser.getString("label"));
                            arrayMap.put("branchId",DefaultFragment.objUser.getString("branchId"));
                            // The top-level cause is sent empty; the chosen cause travels inside
                            // datas.
                            arrayMap.put("cause","");
                            arrayMap.put("tableType", "TABLE_DFGZSQD");
                            arrayMap.put("datas",datas);
                            arrayMap.put("clientType","android");
                            String url = "/api/process/service/start";
                            // Mode 4 resubmits an existing process: it adds the process, task and
                            // template ids and posts to another endpoint instead of starting a new
                            // process.
                            if(leibie.equals("4")){
                                arrayMap.put("processInstanceId",processInstanceId);
                                arrayMap.put("taskId",taskId);
                                arrayMap.put("templateId",templateId);
                                url = "/api/process/service/stayhairMatterCompl";
                            }
                            Okhttp3.postJSON(SubstituteWagesActivity.this, url, arrayMap, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo httpInfo) {
                                    String ret = httpInfo.getRetDetail();
                                    try {
                                        JSONObject jobj = new JSONObject(ret);
                                        // Only code 200 closes the screen; other codes show the
                                        // server message and keep the form for another try.
                                        if (jobj.getString("code").equals("200")) {
                                            SubstituteWagesActivity.this.hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                                            MainActivity.sqType = "";
                                            finish();
                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                        }
                                        else {
                                            SubstituteWagesActivity.this.hideProgressDialog();
                                            Toast.makeText(getApplicationContext(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not the expected JSON only hides the
                                        // progress dialog, and the form stays open.
                                        e.printStackTrace();
                                        SubstituteWagesActivity.this.hideProgressDialog();
                                    }
                                }
                                @Override
                                public void onFailure(HttpInfo info) throws IOException {
                                    // On network failure the form stays as it is, so the user can
                                    // press submit again.
                                    SubstituteWagesActivity.this.hideProgressDialog();
                                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        catch (JSONException ex){
                            ex.printStackTrace();
                            SubstituteWagesActivity.this.hideProgressDialog();
                        }
                    }
                    else {
                        SubstituteWagesActivity.this.hideProgressDialog();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"请填写事物人",Toast.LENGTH_SHORT).show();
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
        // A Bundle under the key Message means an existing process is being opened; without one
        // the screen is a new request.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("Message");
        if(bundle != null){
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON  = bundle.getString("all");
            id = bundle.getString("id");
            // Every Bundle mode starts read-only, with submit hidden and the approval block shown;
            // the branches below adjust from there.
            controlSwich=false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // Mode 4 is the editable resubmit: the form is filled but stays editable, submit comes
            // back, and the approval block is hidden.
            if(leibie.equals("4")){
                setEnable(true);
                controlSwich=true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                // A parse failure leaves templateId and taskId empty, and they are then sent empty
                // on resubmit.
                try {
                    JSONObject pp = new JSONObject(allJSON);
                    templateId = pp.getString("templateId");
                    taskId = pp.getString("taskId");
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            else if(leibie.equals("2"))
            {
                // Mode 2 is the initiator's read-only view, where bt02 can at most act as the
                // revoke button.
                setEnable(false);
                try {
                    JSONObject pp = new JSONObject(allJSON);
                    // bt02 starts hidden. It is shown with the revoke label only when actType is
                    // 1, the process is not suspended, has not been revoked, and flowState is not
                    // 2.
                    bt02.setVisibility(View.GONE);
                    if(pp.getString("actType").equals("1")){
                        // 如果没有挂起 并且没有撤回过 就显示撤回
                        if(!pp.getString("isSuspended").equals("1")
                                && !pp.getString("isRevoke").equals("2"))
                        {
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        // flowState 2 hides the button again, whatever the checks above decided.
                        if(pp.getString("flowState").equals("2"))
                        {
                            bt02.setVisibility(View.GONE);
                        }
                    }
                }catch (JSONException e){
                    // A missing key throws here, leaving bt02 in whatever state it had reached.
                    e.printStackTrace();
                }
                // The opinion input and the other two buttons are hidden, so mode 2 offers nothing
                // else.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }
            else if(leibie.equals("3")) {
                // Mode 3 is view only: no approval block and no action buttons, only the filled
                // form and the history.
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }
            else if(leibie.equals("1")){
                // Mode 1 is the approver's view: the fields are read-only, the buttons keep their
                // layout state, and getProcessInfo loads the reject targets used by
                // sendWorkFlow(1).
                setEnable(false);
                getProcessInfo();
            }
            // The opinion history loads for every Bundle mode, including mode 4.
            getOpinion();
        }
        // Cause choices are fetched for every mode. The cause picker reads quitList, which
        // is only set once this call succeeds.
        getInfo();
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bt01 sends flag 0, which sendPost posts to the hangUp endpoint with yesOrNo set
                // to 1.
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the button's visible label, so these strings must match
                // exactly the text set in the leibie "2" branch or in the layout. Any other label does nothing.
                if(bt02.getText().toString().equals("流程回退"))
                    sendWorkFlow(1);
                else if(bt02.getText().toString().equals("流程撤回"))
                    sendWorkFlow(3);
            }
        });
        bt03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bt03 sends flag 2, which sendPost posts to the complete endpoint with the
                // handler's department and post labels.
                sendWorkFlow(2);
            }
        });
    }

    /**
     * Opens the payee editor for index wz and keeps json and the row label in step with it. wz
     * equal to json.size() means a row that has no entry yet.
     */
    private void alertWindow(final int wz,final TextView postName){
        try {
            // For a new slot wz equals json.size(), so get throws and the dialog opens empty with
            // a null bean.
            sbadd = json.get(wz);
        }
        catch (Exception ex){
            sbadd = null;
        }
        // The true argument keeps the dialog fields editable. AlertAddDialog2 exposes its input
        // fields as static members, which the save handler reads back.
        AlertAddDialog2 ca = new AlertAddDialog2(SubstituteWagesActivity.this, true, sbadd);
        ca.builder().setTitle("编辑信息").setMsg("")
                .setPositiveButton("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row label shows the entered name, even when it is empty.
                        postName.setText(AlertAddDialog2.name.getText().toString());
                        // A new bean replaces the old one, so an entry is never changed in place.
                        sbadd = new SubstituteBean();
                        sbadd.name=AlertAddDialog2.name.getText().toString();
                        sbadd.idNumber=AlertAddDialog2.idNumber.getText().toString();
                        sbadd.bankNum=AlertAddDialog2.bankNum.getText().toString();
                        sbadd.jbMoney=AlertAddDialog2.jbMoney.getText().toString();
                        sbadd.bzMoney=AlertAddDialog2.bzMoney.getText().toString();
                        sbadd.kkMoney=AlertAddDialog2.kkMoney.getText().toString();
                        sbadd.totalMoney=AlertAddDialog2.totalMoney.getText().toString();
                        try {
                            // set succeeds for an existing row; for a new slot it throws and add
                            // appends instead. Example: with 2 entries and wz 2, set(2) fails and
                            // add puts the entry at index 2.
                            json.set(wz, sbadd);
                        }
                        catch (Exception ex){
                            json.add(sbadd);
                        }
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 新增的行取消时没有数据，去掉这一行
                        if(wz >= json.size()){
                            outPost.removeView((View) postName.getParent());
                            jsq--;
                        }
                    }
                }).show();
    }

    /**
     * Loads the tasks the process can be sent back to and stores them in the three parallel lists
     * that sendWorkFlow(1) turns into a choice sheet.
     */
    private void getProcessInfo() {
        showProgressDialog(SubstituteWagesActivity.this);
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        param.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(SubstituteWagesActivity.this, "/api/process/service/getProcessInfo", param, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // Progress is hidden before parsing, so a bad reply never leaves the dialog open.
                SubstituteWagesActivity.this.hideProgressDialog();
                String ret = info.getRetDetail();
                try {
                    JSONObject o = new JSONObject(ret);
                    if (o.getString("code").equals("200")) {
                        JSONArray acts = new JSONArray(o.getString("list"));
                        // An empty list leaves the lists null, and the reject action then does
                        // nothing.
                        if(acts.length() > 0) {
                            huituilist = new ArrayList<String>();
                            huituilistUserValue = new ArrayList<String>();
                            huituilistValue = new ArrayList<String>();
                            for (int i = 0; i < acts.length(); i++) {
                                JSONObject q = acts.getJSONObject(i);
                                // The three adds run together for each entry, so the lists keep
                                // the same length and order; a missing key stops the loop with
                                // them still aligned up to that point.
                                huituilist.add(q.getString("taskUserName"));
                                huituilistUserValue.add(q.getString("taskUserId"));
                                huituilistValue.add(q.getString("taskId"));
                            }
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                SubstituteWagesActivity.this.hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the handling history of the process and rebuilds opinionLL from it.
     */
    private void getOpinion() {
        SubstituteWagesActivity.this.showProgressDialog(SubstituteWagesActivity.this);
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        param.put("processInstanceId",processInstanceId);
        Okhttp3.postJSON(SubstituteWagesActivity.this, "/api/process/service/findHandleOpinion", param, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                SubstituteWagesActivity.this.hideProgressDialog();
                String ret = info.getRetDetail();
                try {
                    JSONObject o = new JSONObject(ret);
                    if (o.getString("code").equals("200")) {
                        JSONArray acts = new JSONArray(o.getString("list"));
                        // Cleared first, so a repeated call does not duplicate entries.
                        opinionLL.removeAllViews();
                        // With no entries the section keeps its layout visibility; otherwise it is
                        // shown with one header and one row per opinion, in server order.
                        if(acts.length() > 0){
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(SubstituteWagesActivity.this);
                            final View view = inflater.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view);
                            for (int i = 0; i < acts.length(); i++) {
                                JSONObject q = acts.getJSONObject(i);
                                final View view2 = inflater.inflate(R.layout.item_opinion, null);
                                TextView name = view2.findViewById(R.id.name);
                                TextView time = view2.findViewById(R.id.time);
                                TextView demo = view2.findViewById(R.id.demo);
                                // Each row shows handler, step name, time and opinion. A missing
                                // key stops the loop, keeping the rows already added.
                                name.setText(q.getString("handlePeople")+" ("+ q.getString("examinationName")+")");
                                time.setText(q.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + q.getString("opinion"));
                                opinionLL.addView(view2);
                            }
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                SubstituteWagesActivity.this.hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps a button to an action code: 0 hangUp, 1 reject, 2 complete, 3 revoke. Reject first asks
     * which task to return to; the others go straight to confirmation.
     */
    private void sendWorkFlow(final int flag) {
        // An empty opinion is filled with a default text before any action except revoke, and that
        // text is what sendPost sends.
        if(flag!=3&&opinion.getText().toString().equals("")){
            opinion.setText("通过");
        }
        if(flag == 1){
            // Without loaded reject targets the press does nothing, with no message.
            if(huituilist != null){
                final String[] Values = (String []) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] Names = (String []) huituilist.toArray(new String[huituilist.size()]);
                final String[] UserValues = (String []) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog =  new ActionSheetDialog(SubstituteWagesActivity.this);
                dialog.builder()
                        .setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for(int i=0;i<Names.length;i++){
                    // finalI captures the loop index, so each sheet item picks its own task and
                    // user.
                    final int finalI = i;
                    dialog.addSheetItem( Names[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // The chosen task and user are stored in fields because
                                    // setAlert and sendPost receive only the flag.
                                    rejectTaskId = Values[finalI];
                                    rejectUserId = UserValues[finalI];
                                    setAlert(flag);
                                }
                            });
                }
                dialog.show();
            }
        }
        else
            setAlert(flag);
    }

    /**
     * Asks for confirmation; only the confirm button calls sendPost, and cancel just closes the
     * dialog.
     */
    private void setAlert(final int flag) {
        new com.renbevel.erp.util.AlertDialog(SubstituteWagesActivity.this, 0, "")
                .builder()
                .setTitle("提示")
                .setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPost(flag);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * Builds the request body for the action code from allJSON, the logged-in user and the opinion
     * field, then posts it to the matching workflow endpoint.
     */
    private void sendPost(int i){
        showProgressDialog(SubstituteWagesActivity.this);
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        String url = "";
        // A key missing from allJSON or the user object throws, hides the progress dialog, and
        // sends nothing.
        try{
            JSONObject o = new JSONObject(allJSON);
            // Flag 0 uses the processInstanceId field and the id from the Bundle, plus the
            // template and task from allJSON.
            if(i==0){
                param.put("processInstanceId",processInstanceId);
                param.put("templateId",o.getString("templateId"));
                param.put("opinion",opinion.getText().toString());
                param.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                param.put("handlePeople",DefaultFragment.objUser.getString("label"));
                param.put("yesOrNo","1");
                param.put("taskName",o.getString("taskName"));
                param.put("taskId",o.getString("taskId"));
                param.put("id",id);
                url = "/api/process/service/hangUp";
            }
            else if(i==1){
                // Reject sends the chosen rejectTaskId and rejectUserId with the process details;
                // the process id goes out as both piId and processInstanceId.
                param.put("piId",o.getString("processInstanceId"));
                param.put("userId",DefaultFragment.objUser.getString("id"));
                param.put("taskId",o.getString("taskId"));
                param.put("type","reject");
                param.put("rejectUserId",rejectUserId);
                param.put("rejectTaskId",rejectTaskId);
                param.put("opinion",opinion.getText().toString());
                param.put("processInstanceId",o.getString("processInstanceId"));
                param.put("processDefinitionId",o.getString("processDefinitionId"));
                param.put("cause",o.getString("cause"));
                param.put("title",o.getString("processName"));
                param.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                param.put("handlePeople",DefaultFragment.objUser.getString("label"));
                param.put("yesOrNo","1");
                param.put("createTime",o.getString("createTime"));
                param.put("startUser",o.getString("startUserId"));
                param.put("startUserName",o.getString("startUserName"));
                param.put("taskName",o.getString("taskName"));
                param.put("taskId",o.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            }
            else if(i==2){
                // Complete sends the process details plus the handler's department, post and name
                // labels from the user object.
                param.put("templateId",o.getString("templateId"));
                param.put("opinion",opinion.getText().toString());
                param.put("processInstanceId",o.getString("processInstanceId"));
                param.put("processDefinitionId",o.getString("processDefinitionId"));
                param.put("cause",o.getString("cause"));
                param.put("title",o.getString("processName"));
                param.put("handlePeopleId",DefaultFragment.objUser.getString("id"));
                param.put("handlePeople",DefaultFragment.objUser.getString("label"));
                param.put("yesOrNo","1");
                param.put("createTime",o.getString("createTime"));
                param.put("startUser",o.getString("startUserId"));
                param.put("startUserName",o.getString("startUserName"));
                param.put("taskName",o.getString("taskName"));
                param.put("taskId",o.getString("taskId"));
                param.put("id",id);
                param.put("dept", DefaultFragment.objUser.getString("plabel"));
                param.put("postName", DefaultFragment.objUser.getString("blabel"));
                param.put("user",  DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            }
            else if(i==3){
                // Revoke uses the same endpoint as reject, told apart by type, and sends no
                // opinion.
                param.put("piId",o.getString("processInstanceId"));
                param.put("userId",DefaultFragment.objUser.getString("id"));
                param.put("taskId",o.getString("taskId"));
                param.put("type","revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        }catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }

        Okhttp3.postJSON(SubstituteWagesActivity.this,url , param, new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) {
                // Progress is hidden first, so a parse error below still leaves the screen usable.
                SubstituteWagesActivity.this.hideProgressDialog();
                String ret = httpInfo.getRetDetail();
                try {
                    JSONObject jobj = new JSONObject(ret);
                    // Success closes the screen the same way as the back paths; other codes keep
                    // it open with the server message.
                    if (jobj.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                        MainActivity.sqType = "";
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                SubstituteWagesActivity.this.hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This fills the form from saved data. editable decides whether the fields and the row edit dialogs
     * can be changed.
     */
    private void setEnable(final boolean editable){
        try {
            // Each key of jsonFormData names a view id, and its value is written into the EditText
            // with that id.
            JSONObject jb = new JSONObject(jsonFormData);
            Iterator<String> iterator = jb.keys();
            while (iterator.hasNext()) {
                try {
                    final String name = iterator.next();
                    String value = jb.getString(name);
                    try{
                        // A key with no matching id, or one naming a view that is not an EditText,
                        // throws inside the inner try and is skipped.
                        int resId = getResources().getIdentifier(name, "id", "com.renbevel.erp");
                        EditText tv = findViewById(resId);
                        tv.setText(value);
                        // Not focusable means the text still shows but cannot be typed into.
                        tv.setFocusable(editable);
                        if(!editable)
                            tv.setBackgroundResource(R.color.text_color);
                    }
                    catch (Exception ex){ex.printStackTrace();}
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            // The saved payee list comes from the list key; if it is missing, the outer catch
            // skips all row building.
            posts = new JSONArray(jb.getString("list"));
            // An empty list leaves outPost and json as they were.
            if(posts.length() > 0){
                // jsq starts at the row count, so a row added later in mode 4 takes the next
                // index.
                jsq = posts.length();
                outPost.removeAllViews();
                final LayoutInflater inflater = LayoutInflater.from(SubstituteWagesActivity.this);
                // json is replaced, so the rows built below and json share positions from index 0.
                json=new ArrayList<SubstituteBean>();
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject m = posts.getJSONObject(i);
                    final SubstituteBean sb=new SubstituteBean();
                    // A missing field throws and stops at that entry, keeping the rows already
                    // built.
                    sb.name=m.getString("name");
                    sb.idNumber=m.getString("idNumber");
                    sb.bankNum=m.getString("bankNum");
                    sb.jbMoney=m.getString("jbMoney");
                    sb.bzMoney=m.getString("bzMoney");
                    sb.kkMoney=m.getString("kkMoney");
                    sb.totalMoney=m.getString("totalMoney");
                    json.add(sb);
                    final View view = inflater.inflate(R.layout.item_linearlayout4, null);
                    final TextView postName = view.findViewById(R.id.postName);
                    final ImageView postJob = view.findViewById(R.id.postJob);
                    // The edit dialog and its save pick the entry at the row's current position.
                    postJob.setTag(i);
                    postJob.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // editable is passed on, so the fields inside the dialog are editable only
                            // in the resubmit case (leibie "4").
                            AlertAddDialog2 ca = new AlertAddDialog2(SubstituteWagesActivity.this, editable, json.get(outPost.indexOfChild((View) postJob.getParent())));
                            ca.builder().setTitle("编辑信息").setMsg("")
                                    .setPositiveButton("保存", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Save rebuilds the bean from the dialog fields, as in
                                            // alertWindow.
                                            postName.setText(AlertAddDialog2.name.getText().toString());
                                            SubstituteBean s=new SubstituteBean();
                                            s.name=AlertAddDialog2.name.getText().toString();
                                            s.idNumber=AlertAddDialog2.idNumber.getText().toString();
                                            s.bankNum=AlertAddDialog2.bankNum.getText().toString();
                                            s.jbMoney=AlertAddDialog2.jbMoney.getText().toString();
                                            s.bzMoney=AlertAddDialog2.bzMoney.getText().toString();
                                            s.kkMoney=AlertAddDialog2.kkMoney.getText().toString();
                                            s.totalMoney=AlertAddDialog2.totalMoney.getText().toString();
                                            // The index is taken from the row's position at save
                                            // time, not from the tag set above.
                                            json.set(outPost.indexOfChild((View) postJob.getParent()),s);
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        }
                    });
                    final ImageView caozuo_del=view.findViewById(R.id.caozuo_del);
                    // The delete handler removes the row's current position from both posts and json.
                    caozuo_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            // Deletion runs only when editing is allowed, which after setEnable
                            // means mode 4. posts and json are both shortened so they stay aligned
                            // with outPost.
                            if(controlSwich) {
                                int index = outPost.indexOfChild(view);
                                outPost.removeView(view);
                                posts.remove(index);
                                json.remove(index);
                            }
                        }
                    });
                    // The row label starts as the saved name.
                    postName.setText(m.getString("name"));
                    outPost.addView(view);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the cause choices from the dictionary group named SubstituteWagesCause into
     * quitList.
     */
    public void getInfo() {
        ArrayMap<String, Object> mm = new ArrayMap<String, Object>();
        mm.put("groupChars","SubstituteWagesCause");
        Okhttp3.postJSON(SubstituteWagesActivity.this, "/api/msg/findDdItmeByChars", mm, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String ret = info.getRetDetail();
                try {
                    JSONObject o = new JSONObject(ret);
                    if (o.getString("code").equals("200")) {
                        JSONObject jq = new JSONObject(o.getString("data"));
                        // The choices sit under data, in a key with the same group name.
                        JSONArray acts = new JSONArray(jq.getString("SubstituteWagesCause"));
                        quitList = new ArrayList<String>();
                        for (int i = 0; i < acts.length(); i++) {
                            JSONObject q = acts.getJSONObject(i);
                            quitList.add(q.getString("itemText"));
                            // In the new-request case, where leibie keeps its initial empty
                            // literal, the first choice prefills cause; in the other modes the
                            // saved value stays.
                            if(leibie=="" && i ==0) cause.setText(q.getString("itemText"));
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure quitList keeps its previous value, null on first load, so the cause
                // picker stays inactive.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Explains that a permission is needed and offers to open this app's system settings page,
     * where the user can grant it.
     */
    public void showDialog(){
        com.renbevel.erp.util.AlertDialog dialog = new com.renbevel.erp.util.AlertDialog(SubstituteWagesActivity.this, 0, "");
        dialog.builder().setTitle("提示").setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI selects this app's details page.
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
        // The flag is cleared and the same slide animation as the back icon is applied.
        MainActivity.sqType = "";
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
}
