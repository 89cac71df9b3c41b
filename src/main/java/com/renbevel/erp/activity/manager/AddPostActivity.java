/*
 * Lets a user fill in and submit a new post record, then carries that record through an approval
 * process on the server. Without a "Message" bundle the screen is an empty editable form: getInfo
 * loads the two picker lists, the department comes back from SelectDep, images are uploaded one at
 * a time, and the submit button runs addPostCheck and then setProcess, which saves the form and
 * starts the process. With a bundle, leibie picks a mode, setEnable fills the views from
 * jsonFormData, getOpinion lists earlier decisions, and the approval buttons go through
 * sendWorkFlow, setAlert and sendPost. The controlSwich field decides whether the editing handlers
 * respond at all.
 */
package com.renbevel.erp.activity.manager;

import android.Manifest;
import android.annotation.SuppressLint;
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
 * Several inputs hold a shown text plus a code in the view tag: postJob's tag is the picked
 * itemValue, branchLabel's tag is the department id, and each image item's tag is its uploaded
 * URL. Submission reads these tags, so each tag must be set together with its text.
 */
public class AddPostActivity extends BaseActivity {

    ImageView back;
    /**
     * Opens the photo source sheet; setEnable(false) hides it in read-only modes.
     */
    ImageView addimg;
    TextView getProces;
    /**
     * Holds one item_img view per image, each tagged with its URL once that URL is known; removing
     * a view here must be paired with removing that URL from imgList.
     */
    LinearLayout outLL;
    /**
     * Filled by getOpinion with a header row and one row per recorded decision, and cleared on
     * each load.
     */
    LinearLayout opinionLL;
    LinearLayout opinionL;
    /**
     * Created anew by every selectUpload call; takePhoto, selectPhoto and onActivityResult for
     * codes other than 1 all rely on it already existing.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    /**
     * Last URL built in the upload progress callback from the imgUrl string resource plus the file
     * name.
     */
    String imgUrl = "";
    private EditText postLabel;
    private EditText postJob;
    private EditText remark;
    private EditText postSalary;
    private EditText kqms;
    private EditText responsibility;
    private EditText branchLabel;
    private EditText yrtj;
    Button login_btn;
    private EditText zgsxDate;
    private EditText zgsy;
    String handover = "0";
    long count = 0L;
    ArrayList<Bitmap> bitmapList = new ArrayList<>();
    /**
     * URLs sent as imgArr. Entries come from finished uploads and from setEnable, and delete
     * buttons remove them by the view tag.
     */
    ArrayList<String> imgList = new ArrayList<>();
    /**
     * Set from the bundle; used for the diagram URL, getProcessInfo, getOpinion and, in mode "4",
     * the resubmission request.
     */
    String processInstanceId = "";
    /**
     * Stored form JSON from the bundle; setEnable maps its keys onto view ids, and sendPost sends
     * it on as datas after a successful action.
     */
    String jsonFormData = "";
    /**
     * Task record JSON from the bundle's "all" entry; onCreate reads its flags in modes "2" and
     * "4", and sendPost reads task fields from it on every action.
     */
    String allJSON = "";
    /**
     * Filled only in mode "4", from allJSON, and sent together with taskId when setProcess
     * resubmits; empty until then.
     */
    String templateId = "";
    String taskId = "";
    /**
     * Mode from the bundle: "1", "2", "3" and "4" each pick a branch in onCreate, setProcess
     * checks for "4", and getInfo applies default picks only while it is still the initial "".
     */
    String leibie = "";
    /**
     * Id from the bundle, sent with the hangUp and complete actions.
     */
    String id = "";
    /**
     * True means editable. It starts true, is set false in bundle mode and back to true only for
     * mode "4"; the image, job, department, date and zgsy handlers, and the delete buttons built
     * by setEnable, do nothing while it is false.
     */
    boolean controlSwich = true;
    /**
     * Area with the opinion input and bt01 to bt03; shown in bundle mode except in modes "3" and
     * "4".
     */
    LinearLayout shenheLL;
    private EditText opinion;
    /**
     * Names shown in the reject sheet; huituilistValue holds the task ids and huituilistUserValue
     * the user ids at the same indexes. All three stay null until getProcessInfo receives a
     * non-empty list.
     */
    ArrayList huituilist;
    ArrayList huituilistValue;
    /**
     * Picked in the reject sheet just before the confirm dialog; sendPost(1) sends them.
     */
    String rejectTaskId = "";
    String rejectUserId = "";
    ArrayList huituilistUserValue;
    /**
     * bt01 sends flag 0 (hangUp), bt03 flag 2 (complete), and bt02 flag 1 or 3 depending on its
     * label.
     */
    Button bt01;
    Button bt02;
    Button bt03;
    /**
     * Titles for the zgsy picker from the addPost dictionary group; null until getInfo succeeds,
     * which keeps that picker inert.
     */
    ArrayList zgsyList;
    /**
     * Titles and values of the positionType dictionary group, kept at matching indexes; null until
     * getInfo succeeds.
     */
    ArrayList postJobList;
    ArrayList postJobListValue;
    /**
     * Binds every view and handler, then picks the mode from the "Message" bundle, and always ends
     * with getInfo. The handlers registered before the bundle is read check controlSwich at click
     * time, so the mode set later still governs them.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpost);
        StatusBarUtil.setImmersiveStatusBar(this, true);

        back = findViewById(R.id.back);
        // Leaves the screen with the same slide pair used after a successful submit or action.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AddPostActivity.this.overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        outLL = findViewById(R.id.outLL);
        addimg = findViewById(R.id.addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing gate; in read-only modes setEnable also hides this button.
                if (controlSwich) {
                    selectUpload();
                }
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a processInstanceId of "p1" this yields server_url +
                // "/api/process/service/resource?processInstanceId=p1", which ImageGesture.show
                // opens. The link is made visible only in bundle mode.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(AddPostActivity.this, url);
            }
        });

        postLabel = findViewById(R.id.postLabel);
        postJob = findViewById(R.id.postJob);
        postJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until getInfo has filled the lists. The picked index reads the
                // title and the value at the same position, since both lists are built in one
                // loop; the value goes into the tag that the submit check and setProcess read.
                if (controlSwich && postJobList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddPostActivity.this);
                    // toArray on the raw list has Object[] as its static type, so the cast is
                    // needed even though the runtime array is a String[].
                    final String[] titles = (String[]) postJobList.toArray(new String[postJobList.size()]);
                    final String[] values = (String[]) postJobListValue.toArray(new String[postJobListValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postJob.setText(titles[which]);
                            postJob.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        remark = findViewById(R.id.remark);
        yrtj = findViewById(R.id.yrtj);
        postSalary = findViewById(R.id.postSalary);
        kqms = findViewById(R.id.kqms);
        responsibility = findViewById(R.id.responsibility);
        branchLabel = findViewById(R.id.branchLabel);
        branchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only code that onActivityResult routes to the department
                // field.
                if (controlSwich) {
                    Intent mIntent = new Intent(AddPostActivity.this, SelectDep.class);
                    startActivityForResult(mIntent, 1);
                    AddPostActivity.this.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        zgsxDate = findViewById(R.id.zgsxDate);
        @SuppressLint("SimpleDateFormat")
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is computed once here; adding 0 days leaves the calendar at now, and the
        // field starts with today as yyyy-MM-dd. The picker below compares against this same
        // instant, so a screen left open past midnight still treats the earlier day as today.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        zgsxDate.setText(sf.format(c.getTime()));
        zgsxDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    DatePickDialog dialog = new DatePickDialog(AddPostActivity.this);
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
                            // The picked date is kept only when TimeUtils.isDate2Bigger, given
                            // today's string and the pick in the same yyyy-MM-dd format, returns
                            // true; otherwise the field keeps its old value and a toast says only
                            // today or a later date may be chosen.
                            if (TimeUtils.isDate2Bigger(sf.format(c.getTime()), DateFormat.format("yyyy-MM-dd", date).toString())) {
                                zgsxDate.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                            } else {
                                Toast.makeText(AddPostActivity.this.getApplicationContext(), "只能选择今日或今日以后日期", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
        zgsy = findViewById(R.id.zgsy);
        zgsy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the job picker, but only the text is stored; there is no tag, and
                // submission reads the text.
                if (controlSwich && zgsyList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddPostActivity.this);
                    final String[] titles = (String[]) zgsyList.toArray(new String[zgsyList.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            zgsy.setText(titles[which]);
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
                // Checks run in this order and stop at the first empty field with its own toast.
                // The job type is tested by its tag rather than its text because setProcess sends
                // the tag; zgsy is not checked here.
                if (postLabel.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "岗位名称不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (postJob.getTag() == null) {
                    Toast.makeText(getApplicationContext(), "岗位类型不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (branchLabel.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "部门名称不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (zgsxDate.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "生效日期不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (postSalary.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "工资标准不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (kqms.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "考勤描述不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (responsibility.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "岗位职责不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (yrtj.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "用人条件不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (remark.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog stays up through addPostCheck and the requests inside
                // setProcess; every end branch of that chain hides it.
                showProgressDialog(AddPostActivity.this);
                ArrayMap<String, Object> params = new ArrayMap<>();
                // Only the post name goes to addPostCheck; code "200" lets setProcess run, and any
                // other code shows the server msg and stops.
                params.put("postNames", postLabel.getText().toString());
                Okhttp3.postJSON(AddPostActivity.this, "/api/org/addPostCheck", params, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        String retDetail = info.getRetDetail();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(retDetail);
                            if (jsonObject.getString("code").equals("200")) {
                                setProcess();
                            } else {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks "code" ends here.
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
            }
        });
        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);
        // Present only when the screen is opened for an existing record; without it every field
        // below keeps its new-record default.
        Bundle bundle = getIntent().getBundleExtra("Message");
        if (bundle != null) {
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            // Defaults for every bundle mode: read-only, submit hidden, approval area shown. The
            // branches below adjust this per mode.
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // Mode "4": the fields are filled and editable again, submit returns and the approval
            // area is hidden, and templateId and taskId are kept so that setProcess resubmits to
            // stayhairMatterCompl instead of starting a new process.
            if (leibie.equals("4")) {
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(allJSON);
                    templateId = jsonObject.getString("templateId");
                    taskId = jsonObject.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (leibie.equals("2")) {
                setEnable(false);
                try {
                    JSONObject jsonObject = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    // bt02 becomes the revoke button only when actType is "1", isSuspended is not
                    // "1" and isRevoke is not "2"; a flowState of "2" then hides it again. For
                    // example, actType "1", isSuspended "0", isRevoke "0" and flowState "1" leave
                    // it shown as 流程撤回.
                    if (jsonObject.getString("actType").equals("1")) {
                        if (!jsonObject.getString("isSuspended").equals("1") && !jsonObject.getString("isRevoke").equals("2")) {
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
                // The opinion input and the other two buttons have no use in this mode.
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("3")) {
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            }else if (leibie.equals("1")) {
                setEnable(false);
                getProcessInfo();
            }
            // Runs for every bundle mode, including leibie values that match no branch.
            getOpinion();
        }
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 leads to the hangUp request in sendPost.
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action: 流程回退 sends flag 1 (reject), 流程撤回 sends flag 3
                // (revoke), and any other label does nothing.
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
                // Flag 2 leads to the complete request.
                sendWorkFlow(2);
            }
        });
        // Runs in every mode; in bundle modes it only fills the picker lists and leaves the values
        // restored by setEnable alone.
        getInfo();

    }

    /**
     * Saves the form, then starts or resubmits its process. The three requests form a chain in
     * which each runs only after the previous one returned code "200", and the same serialized
     * datas string goes to both savePostByForm and the process request. The progress dialog from
     * the submit click is hidden on every branch, and on full success the screen closes.
     */
    private void setProcess() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("postLabel", postLabel.getText().toString());
        // Preconditions from the submit check and the pickers: postJob has a tag, and branchLabel
        // must have one too, which comes from onActivityResult or setEnable.
        params.put("postJob", postJob.getTag().toString());
        params.put("postJobText", postJob.getText().toString());
        params.put("branchLabel", branchLabel.getText().toString());
        params.put("branchId", branchLabel.getTag().toString());
        params.put("postSalary", postSalary.getText().toString());
        params.put("remark", remark.getText().toString());
        // Images still uploading have no URL in imgList yet, so they are left out.
        params.put("imgArr", imgList.toArray(new String[imgList.size()]));
        params.put("responsibility", responsibility.getText().toString());
        params.put("yrtj", yrtj.getText().toString());
        params.put("zgsy", zgsy.getText().toString());
        params.put("zgsxDate", zgsxDate.getText().toString());
        params.put("kqms", kqms.getText().toString());
        // The map is turned into JSON text and then placed, as a string, under "datas", so the
        // server gets JSON text inside a JSON field.
        JSONObject json = new JSONObject(params);
        final String datas = json.toString();
        ArrayMap<String, Object> params1 = new ArrayMap<>();
        params1.put("datas", datas);
        Okhttp3.postJSON(AddPostActivity.this, "/api/org/savePostByForm", params1, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String retDetail = info.getRetDetail();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        ArrayMap<String, Object> params = new ArrayMap<>();
                        // The process request needs the signed-in user from
                        // DefaultFragment.objUser; when that is null, the dialog is hidden with no
                        // message and nothing more is sent, although savePostByForm has already
                        // answered "200".
                        if (DefaultFragment.objUser != null) {
                            try {
                                params.put("startUserId", DefaultFragment.objUser.getString("id"));
                                params.put("startUserName", DefaultFragment.objUser.getString("label"));
                                params.put("branchId", DefaultFragment.objUser.getString("branchId"));
                                params.put("cause", "");
                                params.put("tableType", "TABLE_ZGD");
                                params.put("datas", datas);
                                params.put("clientType", "android");
                                String url = "/api/process/service/start";
                                // In mode "4" the same data resubmits the existing process with
                                // its ids rather than starting a new one.
                                if (leibie.equals("4")) {
                                    params.put("processInstanceId", processInstanceId);
                                    params.put("taskId", taskId);
                                    params.put("templateId", templateId);
                                    url = "/api/process/service/stayhairMatterCompl";
                                }
                                Okhttp3.postJSON(AddPostActivity.this, url, params, new Callback() {
                                    @Override
                                    public void onSuccess(HttpInfo info) {
                                        String retDetail = info.getRetDetail();
                                        try {
                                            JSONObject jsonObject = new JSONObject(retDetail);
                                            if (jsonObject.getString("code").equals("200")) {

                                                hideProgressDialog();
                                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                // Finish followed by the slide pair, as on every
                                                // successful exit.
                                                finish();
                                                AddPostActivity.this.overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                            } else {
                                                hideProgressDialog();
                                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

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

    }


    /**
     * Used only in mode "1". Fills the three reject lists by index from the list entries, taking
     * taskUserName, taskUserId and taskId; two entries, for example, give lists of size two whose
     * index 1 holds the second entry's name, user and task. An empty list or a code other than
     * "200" leaves the lists as they were, so the reject sheet stays unavailable.
     */
    private void getProcessInfo() {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // The dialog is hidden before parsing, so a JSON error ends quietly with the
                // dialog already gone.
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                        if (jsonArray.length() > 0) {
                            huituilist = new ArrayList<>();
                            huituilistUserValue = new ArrayList<>();
                            huituilistValue = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                huituilist.add(jsonObject1.getString("taskUserName"));
                                huituilistUserValue.add(jsonObject1.getString("taskUserId"));
                                huituilistValue.add(jsonObject1.getString("taskId"));
                            }
                        }

                    } else {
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
     * Rebuilds opinionLL from findHandleOpinion: it clears the old rows and, for a non-empty list,
     * shows the area and adds one header followed by one row per entry. An empty list leaves the
     * area empty with its visibility unchanged, and a JSON error part way through keeps the rows
     * already added.
     */
    private void getOpinion() {
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                        opinionLL.removeAllViews();
                        if (jsonArray.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater factory = LayoutInflater.from(AddPostActivity.this);
                            View view = factory.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                LayoutInflater factory2 = LayoutInflater.from(AddPostActivity.this);
                                View view1 = factory2.inflate(R.layout.item_opinion, null);
                                TextView name = view1.findViewById(R.id.name);
                                TextView time = view1.findViewById(R.id.time);
                                TextView demo = view1.findViewById(R.id.demo);
                                // An entry with handlePeople "A" and examinationName "B" gives the
                                // name line "A (B)".
                                name.setText(jsonObject1.getString("handlePeople") + " (" + jsonObject1.getString("examinationName") + ")");
                                time.setText(jsonObject1.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + jsonObject1.getString("opinion"));
                                opinionLL.addView(view1);
                            }
                        }

                    } else {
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

    private void sendWorkFlow(final int flag) {
        // For every flag except revoke (3), an empty opinion becomes 通过 before sending, so the
        // hangUp, reject and complete requests always carry an opinion.
        if (flag != 3) {
            if (opinion.getText().toString().equals("")) {
                opinion.setText("通过");
            }
        }

        // Reject first asks which earlier task to return to. If getProcessInfo has not filled
        // huituilist, the button does nothing at all.
        if (flag == 1) {
            if (huituilist != null) {
                final String[] items = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] values = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(this);
                dialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
                for (int i = 0; i < items.length; i++) {
                    // Each item captures its own index, which picks the task id and user id at the
                    // same position in the parallel arrays before the confirm dialog opens.
                    final int finalI = i;
                    dialog.addSheetItem(items[i], ActionSheetDialog.SheetItemColor.Blue,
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
            // Hang up, complete and revoke go straight to the confirm dialog.
            setAlert(flag);
        }

    }

    /**
     * Every workflow action passes through this confirm dialog; only the confirm button calls
     * sendPost, and cancel just closes it.
     */
    private void setAlert(final int flag) {
        new com.renbevel.erp.util.AlertDialog(AddPostActivity.this, 0, "").builder().setTitle("提示").setMsg("确定操作吗？").setPositiveButton("确认", new View.OnClickListener() {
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
     * Maps the flag to an endpoint and its fields: 0 to hangUp, 1 to RevokeRejectJump with type
     * reject, 2 to complete, and 3 to RevokeRejectJump with type revoke. Task fields come from
     * allJSON and user fields from DefaultFragment.objUser, so both must be present when an action
     * is confirmed.
     */
    private void sendPost(int i) {

        showProgressDialog(AddPostActivity.this);
        String url = "";
        ArrayMap<String, Object> params = new ArrayMap<>();
        try {
            // Any key missing from allJSON or objUser throws here; the dialog is then hidden and
            // no request is sent.
            JSONObject jsonObject = new JSONObject(allJSON);
            if (i == 0) {
                params.put("processInstanceId", processInstanceId);
                params.put("templateId", jsonObject.getString("templateId"));
                params.put("opinion", opinion.getText().toString());
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("taskName", jsonObject.getString("taskName"));
                params.put("taskId", jsonObject.getString("taskId"));
                params.put("id", id);
                url = "/api/process/service/hangUp";
            }else  if (i == 1) {
                // Reject sends the same process id as both piId and processInstanceId, plus the
                // target task and user picked in the sheet.
                params.put("piId", jsonObject.getString("processInstanceId"));
                params.put("userId", DefaultFragment.objUser.getString("id"));
                params.put("taskId", jsonObject.getString("taskId"));
                params.put("type", "reject");
                params.put("rejectUserId", rejectUserId);
                params.put("rejectTaskId", rejectTaskId);
                params.put("opinion", opinion.getText().toString());
                params.put("processInstanceId", jsonObject.getString("processInstanceId"));
                params.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                params.put("cause", jsonObject.getString("cause"));
                params.put("title", jsonObject.getString("processName"));
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("createTime", jsonObject.getString("createTime"));
                params.put("startUser", jsonObject.getString("startUserId"));
                params.put("startUserName", jsonObject.getString("startUserName"));
                params.put("taskName", jsonObject.getString("taskName"));
                params.put("taskId", jsonObject.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            }else if (i == 2) {
                params.put("templateId", jsonObject.getString("templateId"));
                params.put("opinion", opinion.getText().toString());
                params.put("processInstanceId", jsonObject.getString("processInstanceId"));
                params.put("processDefinitionId", jsonObject.getString("processDefinitionId"));
                params.put("cause", jsonObject.getString("cause"));
                params.put("title", jsonObject.getString("processName"));
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("createTime", jsonObject.getString("createTime"));
                params.put("startUser", jsonObject.getString("startUserId"));
                params.put("startUserName", jsonObject.getString("startUserName"));
                params.put("taskName", jsonObject.getString("taskName"));
                params.put("taskId", jsonObject.getString("taskId"));
                params.put("id", id);
                // Complete also sends the handler's plabel, blabel and label as dept, postName and
                // user.
                params.put("dept", DefaultFragment.objUser.getString("plabel"));
                params.put("postName", DefaultFragment.objUser.getString("blabel"));
                params.put("user", DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            }else if (i == 3) {
                // Revoke sends only the process id, the user and the current task.
                params.put("piId", jsonObject.getString("processInstanceId"));
                params.put("userId", DefaultFragment.objUser.getString("id"));
                params.put("taskId", jsonObject.getString("taskId"));
                params.put("type", "revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }
        // Reached only after every field above was read without error.
        Okhttp3.postJSON(this, url, params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // Hidden before parsing, so every reply ends with the dialog gone; a code other
                // than "200" shows msg and keeps the screen open for another try.
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {

                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Every action except complete (2) also posts the stored form data to
                        // delOrgPostByLabel once the main request succeeds. Its result is ignored.
                        if (i != 2 ){
                            ArrayMap<String, Object> params1 = new ArrayMap<>();
                            params1.put("datas", jsonFormData);
                            Okhttp3.postJSON(AddPostActivity.this, "/api/org/delOrgPostByLabel", params1, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {

                                }

                                @Override
                                public void onFailure(HttpInfo info) throws IOException {

                                }
                            });
                        }
                        // The screen closes on every successful action without waiting for the
                        // delOrgPostByLabel request.
                        finish();
                        AddPostActivity.this.overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else {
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
     * Copies jsonFormData into the views and sets whether they can be edited. Each key is looked
     * up as a view id name in the com.renbevel.erp package; postJob and branchLabel also restore
     * their tags, from postJobText/postJob and branchLabel/branchId. A key with no view of that
     * name, or whose view is not an EditText, fails inside the inner try and is skipped with a
     * stack trace.
     */
    private void setEnable(boolean flag) {
        try {
            JSONObject jsonObject = new JSONObject(jsonFormData);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                try {
                    String key = (String) it.next();
                    final String value = jsonObject.getString(key);
                    try {
                        EditText editText = findViewById(getResources().getIdentifier(key, "id", "com.renbevel.erp"));
                        if (key.equals("postJob")) {
                            editText.setText(jsonObject.getString("postJobText"));
                            editText.setTag(jsonObject.getString("postJob"));
                        } else if (key.equals("branchLabel")) {
                            editText.setText(jsonObject.getString("branchLabel"));
                            editText.setTag(jsonObject.getString("branchId"));
                        } else {
                            editText.setText(value);
                        }
                        // Read-only is done by removing focus and changing the background, not by
                        // disabling the view; click handlers stay attached and rely on
                        // controlSwich instead.
                        editText.setFocusable(flag);
                        if (!flag) {
                            editText.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A missing imgArr throws to the outer catch here, before the add button is hidden.
            final JSONArray jsonArray = new JSONArray(jsonObject.getString("imgArr"));
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final String url = jsonArray.get(i).toString();
                    final View view = LayoutInflater.from(AddPostActivity.this).inflate(R.layout.item_img, null);
                    ImageView del = view.findViewById(R.id.del);
                    ImageView img = view.findViewById(R.id.img);
                    outLL.addView(view);
                    Glide.with(AddPostActivity.this).load(url).into(img);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (controlSwich) {
                                // Removes the view and its URL together, so the next submit no
                                // longer sends that image.
                                outLL.removeView(view);
                                imgList.remove(view.getTag().toString());
                            }
                        }
                    });
                    if (!flag) {
                        del.setVisibility(View.GONE);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageGesture.show(AddPostActivity.this, url);
                        }
                    });
                    // The tag and the imgList entry are the same URL, which is what the delete
                    // handler removes.
                    view.setTag(url);
                    imgList.add(url);
                }
            }

            if (!flag) {
                addimg.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the positionType and addPost dictionary groups in one request and rebuilds
     * postJobList, postJobListValue and zgsyList from them. For a new record, the first item of
     * each group becomes the shown default, and for positionType its value also becomes the tag,
     * so the job check passes without a pick. A failure only shows a toast and leaves the lists
     * null, which keeps both pickers inert.
     */
    public void getInfo() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("groupChars", "addPost,positionType");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String retDetail = info.getRetDetail();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(retDetail);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                        JSONArray ddItemInfo = new JSONArray(dataObj.getString("positionType"));
                        postJobList = new ArrayList<>();
                        postJobListValue = new ArrayList<>();
                        for (int i = 0; i < ddItemInfo.length(); i++) {
                            JSONObject itemObj = ddItemInfo.getJSONObject(i);
                            postJobList.add(itemObj.getString("itemText"));
                            postJobListValue.add(itemObj.getString("itemValue"));
                            // leibie is compared by reference; it is still the initial "" literal
                            // only when onCreate found no bundle, so defaults never overwrite
                            // values restored by setEnable.
                            if (leibie == "") {
                                if (i == 0) {
                                    postJob.setText(itemObj.getString("itemText"));
                                    postJob.setTag(itemObj.getString("itemValue"));
                                }
                            }
                        }

                        JSONArray ddItemInfo1 = new JSONArray(dataObj.getString("addPost"));
                        zgsyList = new ArrayList<>();
                        for (int i = 0; i < ddItemInfo1.length(); i++) {
                            JSONObject itemObj = ddItemInfo1.getJSONObject(i);
                            zgsyList.add(itemObj.getString("itemText"));
                            if (leibie == "") {
                                if (i == 0) {
                                    zgsy.setText(itemObj.getString("itemText"));
                                }
                            }
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Shows the photo source sheet, asks for permissions, and sets up the helper whose callback
     * adds and uploads each picked image. Position 1 asks for camera and storage under code 10001,
     * which leads to takePhoto; any other position asks for storage only under code 10002, which
     * leads to selectPhoto.
     */
    private void selectUpload() {
        String[] str = {"拍照", "从相册中选择"};
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder().setTitle("请选择操作").setCancelable(false)
                .setCanceledOnTouchOutside(false);
        for (int i = 0; i < str.length; i++) {
            dialog.addSheetItem(str[i], ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            if (position != 1) {
                                PermissionGen.needPermission(AddPostActivity.this, 10002,
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        });
                            } else {
                                PermissionGen.with(AddPostActivity.this)
                                        .addRequestCode(10001)
                                        .permissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA)
                                        .request();
                            }
                        }
                    });
        }
        dialog.show();
        // Created right after the sheet is shown, so it exists before any sheet click can reach
        // the permission callbacks.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, final Uri outputUri) {
                // Any exception from here on leaves the added view untagged and out of imgList, so
                // that image is shown but never submitted.
                try {
                    String photoPath = getRealFilePath(AddPostActivity.this, outputUri);
                    // The view appears at once with the local image; its tag and URL come later
                    // from the progress callback.
                    final View view = LayoutInflater.from(AddPostActivity.this).inflate(R.layout.item_img, null);
                    ImageView del = view.findViewById(R.id.del);
                    ImageView img = view.findViewById(R.id.img);
                    outLL.addView(view);
                    Glide.with(AddPostActivity.this).load(outputUri).into(img);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outLL.removeView(view);
                            // A view deleted before its upload finished has no tag, so nothing is
                            // removed from imgList.
                            if (view.getTag() != null) {
                                imgList.remove(view.getTag().toString());
                            }
                        }
                    });
                    final OssService ossService = new OssService(AddPostActivity.this);
                    ossService.initOSSClient();
                    // The file name is the text after the last slash; for /sdcard/a/IMG_1.jpg it
                    // is IMG_1.jpg, which also becomes the end of the stored URL.
                    final String filename = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());

                    // bitmapToString shrinks and recompresses the file in place before its path is
                    // handed to the upload.
                    ossService.beginupload(AddPostActivity.this, filename, AddPostActivity.bitmapToString(photoPath));
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progess) {
                            // An image URL is recorded only when the upload reports exactly 100,
                            // and only while the image is still shown. Until then the view has no
                            // tag and the image is not in imgList, so it is not submitted.
                            if (progess == 100 && view.getParent() != null) {
                                imgUrl = getResources().getString(R.string.imgUrl) + filename;
                                view.setTag(imgUrl);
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
     * Shrinks the image at filePath with getSmallBitmap, writes it back over the same file as JPEG
     * at quality 40, and returns the same path. The bitmap is decoded before the stream opens,
     * which matters because opening a FileOutputStream empties the file. An IOException only
     * prints a stack trace, and the path is still returned.
     */
    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        File file = new File(filePath);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 40, fOut);
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Turns a picked image's Uri into a file path. A null Uri gives null, a Uri with no scheme or
     * with the file scheme gives its path, and a content Uri gives the DATA column of the first
     * row when present. Any other scheme, an empty cursor or a missing column gives null.
     */
    private String getRealFilePath(Context context, Uri uri) {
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
                cursor.close();
            }
        }
        return data;
    }

    /**
     * The first decode only fills the options with the image bounds. The second decode reads the
     * pixels sampled down by the longer side over 800, so that side comes back under 1600 px.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // For a 4000×3000 image this is 4000 / 800 = 5; the decoder rounds down to the power of
        // two 4, giving 1000×750. Under 800 px the result is 0, which the decoder treats as 1, so
        // the image keeps its full size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        return BitmapFactory.decodeFile(filePath, options);
    }

    //权限授予后调用
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        // mLqrPhotoSelectUtils is already set here, because selectUpload creates it before any
        // sheet click can request permission.
        mLqrPhotoSelectUtils.takePhoto();

    }

    /**
     * Uses the same helper, reached once code 10002 is granted.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    /**
     * A denied request under either code shows the same settings dialog.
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
        // PermissionGen needs the result forwarded here so it can call the annotated methods above
        // for the matching code.
        PermissionGen.onRequestPermissionsResult(AddPostActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 1 is the SelectDep result: label becomes the text and id the tag that is read as
        // branchId, and a null intent leaves the field unchanged. Every other code goes to the
        // photo helper, which must already have been created by selectUpload.
        if (requestCode == 1) {
            if (intent != null) {
                branchLabel.setText(intent.getStringExtra("label"));
                branchLabel.setTag(intent.getStringExtra("id"));
            }
        } else {
            mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Offers to open this app's details page in system settings so the permission can be granted
     * there; cancel does nothing.
     */
    public void showDialog() {
        new com.renbevel.erp.util.AlertDialog(AddPostActivity.this, 0, "").builder().setTitle("提示").setMsg("需要开启权限才能使用此功能").setPositiveButton("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri packageUri = Uri.fromParts("package", AddPostActivity.this.getPackageName(), null);
                mIntent.setData(packageUri);
                AddPostActivity.this.startActivity(mIntent);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // Calls finish after super as well, so the same slide-out pair plays as on the back arrow.
        super.onBackPressed();
        finish();
        AddPostActivity.this.overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }
}
