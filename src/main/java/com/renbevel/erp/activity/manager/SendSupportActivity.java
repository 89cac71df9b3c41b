/*
 * Provides a form for creating or editing a support request of one of three kinds. Each kind is
 * chosen by typeStr "1", "2" or "3" and has its own visible section and fields. onCreate wires the
 * pickers and the save handler, then calls getInfo to load the serviceType dictionary; when an
 * "obj" extra is present, it fills the form from that JSON and switches to edit mode. On save, the
 * active type's fields are checked in order, packed into a map and posted to the send or update
 * endpoint, and a "200" code closes the page. Third-type job rows live only in outPost2, where
 * addView creates them and collectJobRows reads them back into arr.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every exit path (the back icon, system back and a successful save) sets pageStatus to false
 * before leaving. Only the edit branch of onCreate sets it to true.
 */
public class SendSupportActivity extends BaseActivity {
    ImageView back;
    private EditText type,post,startDate,endDate,costOutBranchName,remark,postNum,
            activityLocation,activityContent,startDate2,workTime2,postNum3,startDate3,workTime3;
    Button add,save_btn;
    LinearLayout quanyuanLL ,kaihuangLL,huodongLL,outPost,outPost2;
    ImageView addimg;
    /**
     * Posts chosen for the first type. They come from the request-code-1 picker result or, in edit
     * mode, from the one post of the loaded order, and they are read by getPostStr and the type-1
     * checks.
     */
    ArrayList<SelectDepBean> json;
    /**
     * Type labels in menu order. Position plus one gives the typeStr code, so index 0 is "1" and
     * index 2 is "3".
     */
    ArrayList typeList=new ArrayList();
    /**
     * Parallel lists from the serviceType dictionary: serviceType holds display texts and
     * serviceValue holds the values at the same index. Both stay null until getInfo succeeds, and
     * the row selectors check for that before opening.
     */
    ArrayList serviceType,serviceValue;
    /**
     * typeStr starts at "1" to match the first section shown on a new form. BranchId and
     * BranchName come from the accounting-branch picker or the loaded order. defName and defValue
     * are the first dictionary entry and prefill new job rows.
     */
    String typeStr="1",BranchId="",BranchName="",defName="",defValue="";
    /**
     * Third-type job rows. It is rebuilt from outPost2 at save time; in edit mode it briefly holds
     * the saved rows while they are redrawn.
     */
    JSONArray arr = null;
    /**
     * Id of the order being edited. It stays empty for a new order, and a non-empty value locks
     * the type selector.
     */
    String orderIds="";
    /**
     * Status of the loaded order, sent back unchanged with an update request.
     */
    String status="";
    private EditText postLabel,postLabel2;
    /**
     * Static, so the value outlives this instance: true while an existing order is being edited,
     * false otherwise.
     */
    public static boolean pageStatus;
    /**
     * Order of setup matters. The listeners and views are bound first. getInfo then starts the
     * dictionary request, and edit mode fills the fields last, overwriting defaults such as
     * today's date.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_support);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is cleared before finishing so it does not remain true after an
                // edit page closes.
                pageStatus=false;
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });

        // Position in this list is what both the selector and edit mode map to and from typeStr,
        // so the order must match the codes 1, 2, 3.
        typeList.add("缺员");
        typeList.add("开荒");
        typeList.add("活动");
        quanyuanLL=findViewById(R.id.quanyuanLL);
        kaihuangLL=findViewById(R.id.kaihuangLL);
        huodongLL=findViewById(R.id.huodongLL);
        outPost=findViewById(R.id.outPost);
        outPost2=findViewById(R.id.outPost2);
        type=findViewById(R.id.type);
        type.setText(typeList.get(0).toString());
        // A new form starts on the first type, so only its section is made visible here; the other
        // two sections are not touched.
        quanyuanLL.setVisibility(View.VISIBLE);
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode fills orderIds, so the type can be changed only while creating a new
                // order.
                if(orderIds.equals("")){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SendSupportActivity.this);
                    final String[] titles = (String[]) typeList.toArray(new String[typeList.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            //此处处理点击时的响应
                            type.setText(titles[position]);
                            // Exactly one of the three sections is shown, and the code the save
                            // handler branches on is set. Fields in hidden sections keep whatever
                            // was typed, but only the active type's fields are sent.
                            if(position==0){
                                quanyuanLL.setVisibility(View.VISIBLE);
                                kaihuangLL.setVisibility(View.GONE);
                                huodongLL.setVisibility(View.GONE);
                                typeStr="1";
                            }else if(position==1){
                                quanyuanLL.setVisibility(View.GONE);
                                kaihuangLL.setVisibility(View.VISIBLE);
                                huodongLL.setVisibility(View.GONE);
                                typeStr="2";
                            }else if(position==2){
                                quanyuanLL.setVisibility(View.GONE);
                                kaihuangLL.setVisibility(View.GONE);
                                huodongLL.setVisibility(View.VISIBLE);
                                typeStr="3";
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        post=findViewById(R.id.post);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared static flag, then opens the multi-post picker. Its result
                // returns under request code 1 and is handled in onActivityResult.
                MainActivity.peopleOrPost = "1";
                startActivityForResult(new Intent(SendSupportActivity.this,SelectPeopleOragnMultiplePost.class),1);
                overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
            }
        });
        workTime2=findViewById(R.id.workTime2);
        // Same dialog style as the date pickers, but in hours and minutes, producing a start-end
        // range for the second type.
        workTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(SendSupportActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_HM);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(final Date date) {
                        // Two chained pickers build a range. The first confirm writes the start,
                        // e.g. "08:30", and opens a second picker whose confirm replaces the text
                        // with "08:30-17:00". If the second one is dismissed, the field keeps only
                        // "08:30".
                        final String str = DateFormat.format("HH:mm", date).toString();
                        workTime2.setText(str);
                        DatePickDialog dialog2 = new DatePickDialog(SendSupportActivity.this);
                        //设置上下年分限制
                        dialog2.setYearLimt(5);
                        //设置标题
                        dialog2.setTitle("选择时间");
                        //设置类型
                        dialog2.setType(DateType.TYPE_HM);
                        //设置消息体的显示格式，日期格式
                        dialog2.setMessageFormat("yyyy-MM-dd");
                        //设置选择回调
                        dialog2.setOnChangeLisener(null);
                        //设置点击确定按钮回调
                        dialog2.setOnSureLisener(new OnSureLisener() {
                            @Override
                            public void onSure(final Date date) {
                                // str is captured from the first pick, so the start part is kept
                                // while the end is chosen.
                                workTime2.setText(str+"-"+DateFormat.format("HH:mm", date).toString());
                            }
                        });
                        dialog2.show();
                    }
                });
                dialog.show();
            }
        });
        startDate2=findViewById(R.id.startDate2);
        startDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(SendSupportActivity.this);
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
                        // Written as yyyy-MM-dd, the same form as the default date filled in
                        // further down and the form sent to the server.
                        startDate2.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                    }
                });
                dialog.show();
            }
        });

        workTime3=findViewById(R.id.workTime3);
        // Same two-step start and end time flow as workTime2, used by the third type.
        workTime3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(SendSupportActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_HM);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(final Date date) {
                        final String str = DateFormat.format("HH:mm", date).toString();
                        workTime3.setText(str);
                        DatePickDialog dialog2 = new DatePickDialog(SendSupportActivity.this);
                        //设置上下年分限制
                        dialog2.setYearLimt(5);
                        //设置标题
                        dialog2.setTitle("选择时间");
                        //设置类型
                        dialog2.setType(DateType.TYPE_HM);
                        //设置消息体的显示格式，日期格式
                        dialog2.setMessageFormat("yyyy-MM-dd");
                        //设置选择回调
                        dialog2.setOnChangeLisener(null);
                        //设置点击确定按钮回调
                        dialog2.setOnSureLisener(new OnSureLisener() {
                            @Override
                            public void onSure(final Date date) {
                                // Result looks like "09:00-18:00", the same shape edit mode builds
                                // from startTime and endTime.
                                workTime3.setText(str+"-"+DateFormat.format("HH:mm", date).toString());
                            }
                        });
                        dialog2.show();
                    }
                });
                dialog.show();
            }
        });
        startDate3=findViewById(R.id.startDate3);
        startDate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(SendSupportActivity.this);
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
                        startDate3.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                    }
                });
                dialog.show();
            }
        });

        postNum=findViewById(R.id.postNum);
        postNum3=findViewById(R.id.postNum3);
        postLabel=findViewById(R.id.postLabel);
        postLabel2=findViewById(R.id.postLabel2);
        activityLocation=findViewById(R.id.activityLocation);
        activityContent=findViewById(R.id.activityContent);
        // If the key is missing, getString throws before either label is set, and the exception is
        // only logged.
        try {
            postLabel.setText(DefaultFragment.objUser.getString("blabel"));
            postLabel2.setText(DefaultFragment.objUser.getString("blabel"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startDate=findViewById(R.id.startDate);
        //获取系统日期
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); //设置时间格式
        Calendar cal = Calendar.getInstance();
        // Adding zero days leaves the calendar on the current date, so today is simply the system
        // date.
        cal.add(Calendar.DATE, 0);
        String today = format.format(cal.getTime());
        startDate.setText(today);
        // Only the first two types get today as a default start date. startDate3 starts empty and
        // must be picked.
        startDate2.setText(today);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(SendSupportActivity.this);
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
                        startDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                    }
                });
                dialog.show();
            }
        });
        endDate=findViewById(R.id.endDate);
        // End date of the first type. Nothing here compares it with startDate, so any order of the
        // two is accepted.
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(SendSupportActivity.this);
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
                        endDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                    }
                });
                dialog.show();
            }
        });
        costOutBranchName=findViewById(R.id.costOutBranchName);
        costOutBranchName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accounting-branch picker, shared by all three types. onActivityResult reads
                // costOutBranchId and costOutBranchName back under request code 2.
                startActivityForResult(new Intent(SendSupportActivity.this,SelectPeopleOragnCheck.class),2);
                overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
            }
        });
        remark=findViewById(R.id.remark);

        add=findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends one more job row prefilled with the default service type.
                addView();
            }
        });

        save_btn=findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request body. Only keys for the active type are added, plus id and status when
                // updating.
                ArrayMap<String,Object> jsonStr=new ArrayMap<>();
                // Checks run in a fixed order, and the first empty field shows a toast and
                // returns. Because this happens before the progress dialog appears, nothing is
                // sent and no dialog is left open.
                if(typeStr.equals("1")){
                    if(json==null){
                        Toast.makeText(getApplicationContext(),"请选择岗位",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(json.size()==0){
                        Toast.makeText(getApplicationContext(),"请选择岗位",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(startDate.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"支援日期不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(endDate.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"支援日期不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(costOutBranchName.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"核算部门不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(remark.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"备注不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The progress dialog is shown only after every check passes. The request
                    // callbacks hide it on both success and failure.
                    showProgressDialog(SendSupportActivity.this);
                    jsonStr.put("type",typeStr);
                    // BranchId is not checked itself. The check on the branch name field stands in
                    // for it, since both are set together.
                    jsonStr.put("costOutBranchId", BranchId);
                    jsonStr.put("costOutBranchName",BranchName);
                    jsonStr.put("remark",remark.getText().toString());
                    jsonStr.put("startDate",startDate.getText().toString());
                    jsonStr.put("endDate",endDate.getText().toString());
                    // posts is sent as a JSON-formatted string built by getPostStr, not as a
                    // JSONArray as in the third type.
                    jsonStr.put("posts",getPostStr());
                }else if(typeStr.equals("2")){

                    // The second type sends one date, a time range and a head count in place of a
                    // post list.
                    if(startDate2.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"支援日期不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(workTime2.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"支援时间不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // postNum is checked only for emptiness and sent as the typed text.
                    if(postNum.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"支援人数不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(costOutBranchName.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"核算部门不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(remark.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"备注不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showProgressDialog(SendSupportActivity.this);
                    jsonStr.put("type",typeStr);
                    jsonStr.put("costOutBranchId", BranchId);
                    jsonStr.put("costOutBranchName",BranchName);
                    jsonStr.put("remark",remark.getText().toString());
                    // The second type's date goes under the same startDate key the first type
                    // uses, so the server tells them apart only by type.
                    jsonStr.put("startDate",startDate2.getText().toString());
                    jsonStr.put("workTime",workTime2.getText().toString());
                    jsonStr.put("postNum",postNum.getText().toString());
                }else if(typeStr.equals("3")){
                    // collectJobRows runs before the checks so the row count is known. If it throws,
                    // arr keeps whatever rows were added before the exception.
                    try {
                        // arr must be a fresh array before collectJobRows fills it. Otherwise rows
                        // from an earlier save attempt, or the jobValue loaded in edit mode, would
                        // be appended twice. The length check further down relies on this reset.
                        arr = new JSONArray();
                        collectJobRows(outPost2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(activityContent.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"活动内容不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(startDate3.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"支援日期不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(workTime3.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"支援时间不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A row counts whenever it holds a number field, even an empty one, so this
                    // check fails only when no rows remain in outPost2.
                    if(arr.length()==0){
                        Toast.makeText(getApplicationContext(),"支援类型不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(activityLocation.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"活动地点不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(costOutBranchName.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"核算部门不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(remark.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"备注不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showProgressDialog(SendSupportActivity.this);
                    jsonStr.put("type",typeStr);
                    jsonStr.put("costOutBranchId", BranchId);
                    jsonStr.put("costOutBranchName",BranchName);
                    jsonStr.put("remark",remark.getText().toString());
                    jsonStr.put("startDate",startDate3.getText().toString());
                    jsonStr.put("workTime",workTime3.getText().toString());
                    // postNum3 has no check above, so it may be sent as an empty string.
                    jsonStr.put("postNum",postNum3.getText().toString());
                    jsonStr.put("activityLocation",activityLocation.getText().toString());
                    jsonStr.put("activityContent",activityContent.getText().toString());
                    // Unlike the first type, posts here is the JSONArray itself, filled by
                    // collectJobRows a few lines earlier.
                    jsonStr.put("posts",arr);
                }

                String action = "";
                // Update versus create depends on whether the obj extra is present, not on
                // orderIds.
                if(getIntent().getStringExtra("obj")!=null){
                    action = "/api/ade/updateSupOrder";
                    // id and status are added after the type fields, so they go with an update of
                    // any type.
                    jsonStr.put("id",orderIds);
                    jsonStr.put("status",status);
                }else {
                    action = "/api/ade/sendSupOrder";
                }
                Okhttp3.postJSON(SendSupportActivity.this,action, jsonStr, new Callback() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onSuccess(HttpInfo info) {
                        hideProgressDialog();
                        // The response body is parsed as JSON with a string code and a msg field.
                        String dataStr = info.getRetDetail();
                        try {
                            JSONObject jsonObject = new JSONObject(dataStr);
                            // getString coerces non-string values, so a numeric 200 in the body
                            // also equals "200" here.
                            if(jsonObject.getString("code").equals("200")){
                                Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                // On success the page closes. On any other code the message is
                                // shown and the form stays filled for another try.
                                pageStatus=false;
                                finish();
                                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
                            }else {
                                Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged. The dialog is already hidden, so
                            // the form stays usable.
                            e.printStackTrace();
                        }
                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Transport failure: the dialog is hidden and a generic toast shown. The
                        // form keeps its contents, and arr holds the last collected rows.
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        // Loads the service types after the listeners exist. For a new order, its response also
        // adds the first job row.
        getInfo();
        // The obj extra is the JSON of an existing order, and its presence switches the page into
        // edit mode.
        if(getIntent().getStringExtra("obj")!=null){
            try {
                pageStatus=true;
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("obj"));
                orderIds = jsonObject.getString("id");
                // type is 1-based, so "3" maps to typeList index 2. A value outside 1 to 3, or one
                // that is not a number, throws an exception the JSONException catch below does not
                // handle.
                type.setText(typeList.get(Integer.valueOf(jsonObject.getString("type"))-1).toString());
                typeStr=jsonObject.getString("type");
                status=jsonObject.getString("status");
                // Each branch mirrors the selector: it shows one section and fills only that
                // section's fields from the order.
                if(typeStr.equals("1")){
                    BranchId = jsonObject.getString("branchId");
                    BranchName = jsonObject.getString("branchName");
                    costOutBranchName.setText(BranchName);
                    startDate.setText(jsonObject.getString("sDate"));
                    endDate.setText(jsonObject.getString("eDate"));
                    remark.setText(jsonObject.getString("remark"));
                    // The loaded order carries one post, so a single bean is built from its flat
                    // fields. getPostStr then sends that post unchanged unless the picker replaces
                    // the list.
                    SelectDepBean selectDepBean = new SelectDepBean();
                    selectDepBean.barchIds = jsonObject.getString("branchId");
                    selectDepBean.name = jsonObject.getString("branchName");
                    selectDepBean.postId = jsonObject.getString("postId");
                    selectDepBean.label = jsonObject.getString("postName");
                    json = new ArrayList<>();
                    json.add(selectDepBean);
                    // Clears previous rows so the post list shows exactly the entries in json.
                    outPost.removeAllViews();
                    LayoutInflater layoutInflater = LayoutInflater.from(SendSupportActivity.this);
                    if(json!=null){
                        for (int i = 0; i <json.size() ; i++) {
                            View inflate = layoutInflater.inflate(R.layout.item_text3,null);
                            TextView dep = inflate.findViewById(R.id.dep);
                            // This local TextView shadows the post field inside the loop.
                            TextView post = inflate.findViewById(R.id.post);
                            dep.setText(json.get(i).name);
                            post.setText(json.get(i).label);
                            outPost.addView(inflate);
                        }
                    }
                    quanyuanLL.setVisibility(View.VISIBLE);
                    kaihuangLL.setVisibility(View.GONE);
                    huodongLL.setVisibility(View.GONE);
                }else if(typeStr.equals("2")){
                    quanyuanLL.setVisibility(View.GONE);
                    kaihuangLL.setVisibility(View.VISIBLE);
                    huodongLL.setVisibility(View.GONE);
                    startDate2.setText(jsonObject.getString("sDate"));
                    // startTime and endTime are joined with a hyphen to match what the time
                    // pickers write; e.g. "08:00" and "12:00" give "08:00-12:00".
                    workTime2.setText(jsonObject.getString("startTime")+"-"+jsonObject.getString("endTime"));
                    // needPostCount fills postNum, the field the second type validates and sends
                    // back as postNum.
                    postNum.setText(jsonObject.getString("needPostCount"));
                    BranchId = jsonObject.getString("branchId");
                    BranchName = jsonObject.getString("branchName");
                    costOutBranchName.setText(BranchName);
                    remark.setText(jsonObject.getString("remark"));
                }else if(typeStr.equals("3")){
                    quanyuanLL.setVisibility(View.GONE);
                    kaihuangLL.setVisibility(View.GONE);
                    huodongLL.setVisibility(View.VISIBLE);
                    activityContent.setText(jsonObject.getString("activityContent"));
                    activityLocation.setText(jsonObject.getString("activityLocation"));
                    startDate3.setText(jsonObject.getString("sDate"));
                    // Same joined form as the second type, so an unchanged value is sent back as
                    // it was loaded.
                    workTime3.setText(jsonObject.getString("startTime")+"-"+jsonObject.getString("endTime"));
                    BranchId = jsonObject.getString("branchId");
                    BranchName = jsonObject.getString("branchName");
                    costOutBranchName.setText(BranchName);
                    remark.setText(jsonObject.getString("remark"));
                    // jobValue holds the saved rows as JSON text. Each row is rebuilt with its
                    // value as the tag, so collectJobRows reads them back on save just like rows added
                    // by hand.
                    arr = new JSONArray(jsonObject.getString("jobValue"));
                    outPost2.removeAllViews();
                    for (int i = 0; i <arr.length() ; i++) {
                        JSONObject jsonObject2=arr.getJSONObject(i);
                        // Each saved row is inflated from the same layout addView uses, so
                        // collectJobRows treats old and new rows alike.
                        View view = LayoutInflater.from(SendSupportActivity.this).inflate(R.layout.item_linearlayout2, null);
                        EditText num = view.findViewById(R.id.num);
                        final TextView xuanze = view.findViewById(R.id.xuanze);
                        xuanze.setText(jsonObject2.getString("jobTypeName"));
                        // The tag holds jobTypeValue and the text holds jobTypeName, exactly what
                        // collectJobRows reads back.
                        xuanze.setTag(jsonObject2.getString("jobTypeValue"));
                        num.setText(jsonObject2.getString("needNum"));
                        ImageView del = view.findViewById(R.id.caozuo_del);
                        del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing the row from outPost2 is enough, because collectJobRows
                                // reads rows straight from the layout.
                                outPost2.removeView(view);
                            }
                        });
                        xuanze.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(SendSupportActivity.this);
                                // Tapping a selector before getInfo has filled the lists does
                                // nothing.
                                if(serviceType==null){
                                    return;
                                }
                                final String[] titles = (String[]) serviceType.toArray(new String[serviceType.size()]);
                                final String[] values = (String[]) serviceValue.toArray(new String[serviceValue.size()]);
                                builder.setItems(titles, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int position) {
                                        //此处处理点击时的响应
                                        xuanze.setText(titles[position]);
                                        // Text and tag change together, so the name and value sent
                                        // for a row always come from the same dictionary index.
                                        xuanze.setTag(values[position]);
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        });
                        outPost2.addView(view);
                    }
                }
            } catch (JSONException e) {
                // A missing key stops filling at that point; fields set before it keep their
                // values and the rest stay at their defaults.
                e.printStackTrace();
            }
        }else {
            // New order: the static flag is cleared, since as a static it may still hold the value
            // set by an earlier instance.
            pageStatus=false;
        }

    }

    /**
     * Fetches the serviceType dictionary and rebuilds both parallel lists. The first entry becomes
     * the default for new rows, and only in create mode is one row added, once the defaults are
     * set at index 0. An empty dictionary adds no row and leaves the defaults empty, and a non-200
     * code only shows the server message.
     */
    public void getInfo() {
        showProgressDialog(SendSupportActivity.this);
        ArrayMap<String,Object> jsonStr=new ArrayMap<>();
        jsonStr.put("groupChars","serviceType");
        Okhttp3.postJSON(SendSupportActivity.this, "/api/msg/findDdItmeByChars", jsonStr, new Callback() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String dataStr = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(dataStr);
                    if(jsonObject.getString("code").equals("200")){
                        // data is itself read as a string and parsed again, and serviceType inside
                        // it likewise, so both layers are nested JSON.
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                        JSONArray serviceTypeArr = new JSONArray(jsonObject2.getString("serviceType"));
                        // Fresh lists replace any earlier ones, so a repeated call does not
                        // duplicate entries.
                        serviceType = new ArrayList();
                        serviceValue = new ArrayList();
                        for (int i = 0; i <serviceTypeArr.length() ; i++) {
                            JSONObject jsonObject3=serviceTypeArr.getJSONObject(i);
                            serviceType.add(jsonObject3.getString("itemText"));
                            serviceValue.add(jsonObject3.getString("itemValue"));
                            if(i==0){
                                defName = jsonObject3.getString("itemText");
                                defValue = jsonObject3.getString("itemValue");
                                // In edit mode the saved rows are drawn by onCreate, so no extra
                                // default row is added.
                                if(getIntent().getStringExtra("obj")==null){
                                    addView();
                                }
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Walks the row tree depth first. Each ViewGroup level builds its own object from its direct
     * non-group children and appends it to arr only if one of them was an EditText, so outPost2
     * itself adds nothing and each row group adds one entry. A tagged TextView gives jobTypeValue
     * from its tag and jobTypeName from its text, unless that text is exactly "人". The EditText
     * gives needNum, which may be empty.
     */
    @SuppressLint("LongLogTag")
    private void collectJobRows(ViewGroup viewGroup) throws JSONException {
        int childCount = viewGroup.getChildCount();
        JSONObject jsonObject2=new JSONObject();
        for (int i = 0; i < childCount; i++) {
            View childview = viewGroup.getChildAt(i);
            // Nested groups are handled by recursion, with their own object, before this level's
            // object is appended.
            if (childview instanceof ViewGroup) {
                collectJobRows((ViewGroup) childview);
            }else{
                // Also true for the EditText, since EditText is a TextView subclass; it adds a
                // type only if it carries a tag.
                if(childview instanceof TextView){
                    TextView childview2 =(TextView) childview;
                    if(!childview2.getText().toString().equals("人")){
                        if(childview2.getTag()!=null){
                            jsonObject2.put("jobTypeValue", childview2.getTag().toString());
                            jsonObject2.put("jobTypeName", childview2.getText().toString());
                        }
                    }
                }
                if(childview instanceof EditText){
                    EditText childview2 =(EditText) childview;
                    jsonObject2.put("needNum", childview2.getText().toString());
                }
            }
        }
        // Example: a row with selector text "A" tagged "2" and number "3" appends
        // {"jobTypeValue":"2","jobTypeName":"A","needNum":"3"}. A row whose selector has no tag
        // still appends with only needNum.
        if(jsonObject2.has("needNum")){
            arr.put(jsonObject2);
        }
    }

    /**
     * Inflates one job row prefilled with the default type, whose tag carries the value
     * collectJobRows sends. It is called by the add button and once by getInfo for a new order. If
     * it runs before the dictionary arrives, the row starts with defName and defValue as they
     * stand then.
     */
    @SuppressLint("WrongConstant")
    public void addView() {
        View view = LayoutInflater.from(SendSupportActivity.this).inflate(R.layout.item_linearlayout2, null);
        EditText num = view.findViewById(R.id.num);
        final TextView xuanze = view.findViewById(R.id.xuanze);
        xuanze.setText(defName);
        xuanze.setTag(defValue);
        ImageView del = view.findViewById(R.id.caozuo_del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the view is all that is needed, since rows are read from outPost2 only
                // at save time.
                outPost2.removeView(view);
            }
        });
        xuanze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(SendSupportActivity.this);
                // Same parallel-array selection as the edit-mode rows. A row's tag is what
                // collectJobRows sends as jobTypeValue.
                if(serviceType==null){
                    return;
                }
                // Built from the lists at tap time, so rows made before getInfo finished still
                // offer the full dictionary later.
                final String[] titles = (String[]) serviceType.toArray(new String[serviceType.size()]);
                final String[] values = (String[]) serviceValue.toArray(new String[serviceValue.size()]);
                builder.setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        //此处处理点击时的响应
                        xuanze.setText(titles[position]);
                        xuanze.setTag(values[position]);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // Rows are appended at the end, and that order is kept in arr at save time.
        outPost2.addView(view);
    }

    /**
     * Builds a JSON array string by hand from json. Labels pass through JSONObject.quote, which
     * escapes them, and postId is wrapped in plain quotes as it is. Two posts A/5 and B/7 give
     * [{"postLabel":"A","postId":"5"},{"postLabel":"B","postId":"7"}].
     */
    private String getPostStr() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        String split = "";
        if(json!=null){
            for (int i = 0; i <json.size() ; i++) {
                builder.append(split + "{");
                builder.append("\"postLabel\":");
                builder.append(JSONObject.quote(json.get(i).label));
                builder.append(",");
                builder.append("\"postId\":");
                builder.append("\"" + json.get(i).postId + "\"");
                builder.append("}");
                // The separator is set after the first entry, so commas appear only between
                // objects.
                split = ",";
            }
        }
        builder.append("]");
        // A null or empty list yields an empty string rather than "[]". The type-1 checks stop
        // such a save before this is reached.
        if (builder.toString().equals("[]")) {
            return "";
        }
        return builder.toString();
    }

    /**
     * Results without an Intent are ignored, so earlier choices stay. Request 2 sets the
     * accounting branch, and request 1 replaces the post list and redraws its rows.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null){
            if(requestCode==2){
                try {
                    BranchId = data.getStringExtra("costOutBranchId");
                    BranchName = data.getStringExtra("costOutBranchName");
                    // BranchId and BranchName are set together, so the visible name and the id
                    // sent on save stay in step.
                    costOutBranchName.setText(BranchName);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(requestCode==1){
                try {
                    // A missing extra gives null. That clears outPost and leaves json null, so the
                    // type-1 check asks for a post again.
                    json = data.getParcelableArrayListExtra("json");
                    outPost.removeAllViews();
                    LayoutInflater layoutInflater = LayoutInflater.from(SendSupportActivity.this);
                    if(json!=null){
                        StringBuilder builder = new StringBuilder();
                        String split = "";
                        for (int i = 0; i <json.size() ; i++) {
                            View inflate = layoutInflater.inflate(R.layout.item_text3,null);
                            TextView dep = inflate.findViewById(R.id.dep);
                            TextView post = inflate.findViewById(R.id.post);
                            dep.setText(json.get(i).name);
                            post.setText(json.get(i).label);
                            outPost.addView(inflate);
                            builder.append(split);
                            builder.append(json.get(i).label);
                            split = ",";
                        }
                        // The post field shows the labels joined by commas, e.g. "A,B". Here post
                        // is the field, since the loop's local TextView is out of scope.
                        post.setText(builder.toString());
                    }
                } catch (Exception e) {
                    // Any failure is only logged, and whatever was assigned before it stays.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Clears the static flag and plays the same exit animation as the back icon.
        pageStatus=false;
        overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
    }
}
