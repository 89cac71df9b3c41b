/*
 * Runs a map screen for out-of-office attendance punches, and also shows a saved punch for review
 * inside an approval workflow. A location client feeds the map's location dot, and configured
 * attendance ranges are drawn as polygons and registered as geofences. A punch goes from the
 * button to a camera capture, then a face-check upload, then a workflow start or resubmit request
 * that carries the form as a JSON string. When the screen is opened with a "Message" bundle,
 * leibie picks a mode that fills the form from saved data and shows hang-up, reject/revoke and
 * complete actions, which end in sendPost. A background thread ticks a main-thread handler every
 * second to show the clock on the punch button, and server messages are read aloud by a speech
 * synthesizer.
 */
package com.renbevel.erp.activity.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Constants;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.InitConfig;
import com.renbevel.erp.util.MySyntherizer;
import com.renbevel.erp.util.NonBlockSyntherizer;
import com.renbevel.erp.util.OfflineResource;
import com.renbevel.erp.util.SaveImageToRaw;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.ToastUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import win.smartown.android.library.certificateCamera.CameraActivity;

/**
 * 考勤打卡
 */
public class AttMapActivity extends BaseActivity implements LocationSource, AMapLocationListener {

    ImageView back;
    /**
     * local shows the in-range or out-of-range prefix from getLocal; name, time and blabel form a
     * header that setEnable fills and shows only in read-only modes.
     */
    TextView address, getProces, local, name, time, blabel;
    private MapView mapView;
    private AMapLocationClientOption mLocationOption;
    private AMap aMap;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    /**
     * Holds the last successful fix or the last camera centre, whichever came later; geoAddress
     * uses it as the reverse-geocoding point.
     */
    private LatLonPoint searchLatlonPoint;
    private EditText remark;
    Button login_btn;
    private Marker locationMarker;
    private GeocodeSearch geocoderSearch;
    /**
     * While either flag is true, the next camera stop skips reverse geocoding and the marker jump;
     * onCameraChangeFinish clears both, so each one suppresses at most one camera stop.
     */
    private boolean isItemClickAction;
    private boolean isInputKeySearch;
    private int afCode = -1;
    SaveImageToRaw toRaw;
    Bitmap bitmap = null;
    String path = null;
    /**
     * Current user id from the "login" preferences key "currentuser", or "" when that key is
     * absent; setSignin sends it as userId inside the punch data.
     */
    String uid = "";
    /**
     * ttsMode goes into InitConfig and offlineVoice into OfflineResource, so together they decide
     * how the synthesizer is built in initialTts.
     */
    protected TtsMode ttsMode = TtsMode.MIX;
    protected String offlineVoice = "M";
    /**
     * Created once by initialTts and released in onDestroy; speak reads server messages through
     * it.
     */
    protected MySyntherizer synthesizer;
    String processInstanceId = "";//流程实例ID
    String jsonFormData = "";//流程表单Json
    private EditText opinion;
    Button bt01, bt02, bt03;//流程操作按钮:挂起，回退/撤回，完成
    LinearLayout opinionLL, opinionL, shenheLL;
    /**
     * allJSON is the raw "all" string from the bundle and is parsed again on each sendPost. leibie
     * is the bundle's mode ("1" to "4") and stays "" for a fresh punch.
     */
    String allJSON = "", templateId = "", taskId = "", leibie = "", id = "";
    /**
     * All three lists are filled in one loop in getProcessInfo, so index i in each refers to the
     * same node: display name, user id and task id.
     */
    ArrayList huituilist, huituilistUserValue, huituilistValue;
    /**
     * Cleared for every bundle launch and set back to true only in mode "4".
     */
    boolean controlSwich = true;//流程权限
    /**
     * Set from the chosen action-sheet item just before the confirm dialog opens; only sendPost(1)
     * reads them.
     */
    String rejectTaskId = "", rejectUserId = "";//回退的节点

    /**
     * Wires the views and the map first, then either stops to ask for a permission or sets up the
     * punch button, then applies the bundle mode, and finally starts speech and the clock thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attmap);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        //初始化控件
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resource = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(AttMapActivity.this, resource);
            }
        });
        address = findViewById(R.id.address);
        local = findViewById(R.id.local);
        remark = findViewById(R.id.remark);
        name = findViewById(R.id.name);
        time = findViewById(R.id.time);
        blabel = findViewById(R.id.blabel);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // The user id must be read here because the punch flow can start as soon as the button
        // listener is set.
        SharedPreferences shared = getSharedPreferences("login",
                MODE_PRIVATE);
        uid = shared.getString("currentuser", "");
        // Sets up the map, the location source and the attendance geofences before any permission
        // check.
        init();
        toRaw = new SaveImageToRaw(this);
        // When READ_PHONE_STATE is missing, it is requested with code 18 and onCreate returns at
        // once, so on that pass the punch listener, bundle handling, action buttons, speech setup
        // and clock thread are all skipped.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//读取手机状态权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 18);
            return;
        } else {
            //打卡
            login_btn = findViewById(R.id.login_btn);
            login_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty reason is rejected with a toast before any camera or network step.
                    if (remark.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "请输入外出事由", Toast.LENGTH_SHORT).show();
                    } else {
                        // With the face switch at "1" the camera opens at once. Otherwise a fresh
                        // punch (leibie "") asks the user to set up face entry first, while any
                        // bundle mode still goes to capture.
                        if (SigninActivity.status.equals("1")) {//人脸开关开启
                            takePhoto(3);
                        } else {
                            if (leibie.equals("")) {
                                new AlertDialog(AttMapActivity.this, 0, "").builder().setTitle("提示")
                                        .setMsg("请配置人脸识别功能")
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            public void onClick(View v) {
                                                startActivity(new Intent(AttMapActivity.this, InputFaceActivity.class));
                                                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                                            }
                                        }).show();
                            } else {
                                takePhoto(3);
                            }
                        }
                    }
                }
            });
        }
        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);
        Intent intent = getIntent();
        Bundle b = intent.getBundleExtra("Message");
        // A bundle means the screen shows an existing record; without one it is a fresh punch and
        // the approval views keep their layout defaults.
        if (b != null) {
            leibie = b.getString("leibie");
            processInstanceId = b.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = b.getString("jsonFormData");
            allJSON = b.getString("all");
            id = b.getString("id");
            // Every bundle mode starts with the punch button hidden and the approval area shown;
            // mode "4" below turns both back.
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // Mode "4" makes the form editable again for a resubmit and keeps templateId and
            // taskId for the resubmit endpoint in setSignin; if parsing fails, both stay "".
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
                // Mode "2" is read-only. bt02 is shown as revoke only when actType is "1",
                // isSuspended is not "1" and isRevoke is not "2", and flowState "2" hides it
                // again. For example, "1", "0", "0" with flowState "1" shows the revoke button.
                setEnable(false);
                try {
                    JSONObject json = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if (json.getString("actType").equals("1")) {//展示撤回按钮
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
                // Mode "3" is read-only with the whole approval area hidden, so only the saved
                // data and the opinion history remain.
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {
                // Mode "1" is read-only and loads the process nodes that the reject action sheet
                // offers.
                setEnable(false);
                getProcessInfo();
            }
            // The opinion history loads for every bundle mode, including mode "4".
            getOpinion();
        }
        bt01.setOnClickListener(new View.OnClickListener() {//挂起
            @Override
            public void onClick(View v) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {//回退
            @Override
            public void onClick(View v) {
                // The flag comes from the button's label. This class only ever sets the label
                // "流程撤回", so any label other than these two leaves the click without effect.
                if (bt02.getText().toString().equals("流程回退")) {
                    sendWorkFlow(1);
                } else if (bt02.getText().toString().equals("流程撤回")) {
                    sendWorkFlow(3);
                }
            }
        });
        bt03.setOnClickListener(new View.OnClickListener() {//完成
            @Override
            public void onClick(View v) {
                sendWorkFlow(2);
            }
        });
        // The synthesizer must exist before any server reply reaches speak, and the clock thread
        // starts updating the punch button label from here.
        initialTts();
        new TimeThread().start();
    }

    //获取流程节点
    private void getProcessInfo() {
        // Loads the nodes this process can be rejected to. The lists are replaced only when the
        // server returns at least one node; otherwise they keep their earlier value, null at
        // first, and then sendWorkFlow(1) shows no sheet.
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo",
                params, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        hideProgressDialog();
                        String retDetail = info.getRetDetail();
                        try {
                            JSONObject json = new JSONObject(retDetail);
                            if (json.getString("code").equals("200")) {
                                // getString returns an array's JSON text, so this parse works
                                // whether "list" comes as an array or as a string that holds one.
                                JSONArray data = new JSONArray(json.getString("list"));
                                if (data.length() > 0) {
                                    huituilist = new ArrayList();
                                    huituilistUserValue = new ArrayList();
                                    huituilistValue = new ArrayList();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject obj = data.getJSONObject(i);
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

    //获取流程审批意见list
    private void getOpinion() {
        // Builds the approval history as one title row followed by one row per opinion.
        showProgressDialog(this);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("processInstanceId", processInstanceId);
        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion",
                params, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        hideProgressDialog();
                        String retDetail = info.getRetDetail();
                        try {
                            JSONObject json = new JSONObject(retDetail);
                            if (json.getString("code").equals("200")) {
                                JSONArray data = new JSONArray(json.getString("list"));
                                // Clearing before rebuilding keeps repeated calls from stacking
                                // rows. An empty list leaves the container empty and does not
                                // change its visibility.
                                opinionLL.removeAllViews();
                                if (data.length() > 0) {
                                    opinionLL.setVisibility(View.VISIBLE);
                                    LayoutInflater inflater = LayoutInflater.from(AttMapActivity.this);
                                    View row = inflater.inflate(R.layout.item_opinion_title, null);
                                    opinionLL.addView(row);
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject obj = data.getJSONObject(i);
                                        inflater = LayoutInflater.from(AttMapActivity.this);
                                        row = inflater.inflate(R.layout.item_opinion, null);
                                        TextView name = row.findViewById(R.id.name);
                                        TextView time = row.findViewById(R.id.time);
                                        TextView demo = row.findViewById(R.id.demo);
                                        // For example, handlePeople "P" with examinationName "N"
                                        // shows as "P (N)".
                                        name.setText(obj.getString("handlePeople") + " (" + obj.getString("examinationName") + ")");
                                        time.setText(obj.getString("handlePeopleTime"));
                                        demo.setText("审批意见：" + obj.getString("opinion"));
                                        opinionLL.addView(row);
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

    // 流程操作
    private void sendWorkFlow(final int flag) {
        // Revoke (3) sends no opinion. For the other flags an empty opinion box is filled with
        // "通过" and that text is what gets posted.
        if (flag != 3) {
            if (opinion.getText().toString().equals(""))
                opinion.setText("通过");
        }
        if (flag == 1) {//回退
            // Reject needs the node lists from getProcessInfo; while they are null the method does
            // nothing.
            if (huituilist != null) {
                // These casts hold because the lists only ever receive Strings from getString, and
                // the shared index keeps title, task and user paired.
                String[] titles = (String[]) huituilist.toArray(new String[huituilist.size()]);
                final String[] taskIds = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                final String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(AttMapActivity.this);
                dialog.builder().setTitle("请选择操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                for (int i = 0; i < titles.length; i++) {
                    // A final copy of i lets each sheet item's click pick its own task id and user
                    // id.
                    final int finalI = i;
                    dialog.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId = taskIds[finalI];
                                    rejectUserId = userIds[finalI];
                                    setAlert(flag);
                                }
                            });
                }
                dialog.show();
            }
        } else {
            // Hang-up, complete and revoke skip the sheet and go straight to confirmation.
            setAlert(flag);
        }
    }

    /**
     * Nothing is posted until the user confirms. Cancel only closes the dialog and keeps the
     * chosen reject target for the next try.
     */
    private void setAlert(final int flag) {
        new AlertDialog(AttMapActivity.this, 0, "").builder().setTitle("提示")
                .setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    public void onClick(View v) {
                        sendPost(flag);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
            }
        })
                .show();
    }

    /**
     * flag selects the action: 0 hangs up, 1 rejects, 2 completes and 3 revokes. Both 1 and 3
     * post to the same endpoint and are distinguished only by "type".
     */
    private void sendPost(int flag) {
        // The progress dialog goes up before parsing, so the JSON failure path below has to hide
        // it itself.
        showProgressDialog(this);
        String url = "";
        ArrayMap<String, Object> params = new ArrayMap<>();
        try {
            // Any key missing from allJSON (for example "cause" or "processDefinitionId") throws
            // here, and then no request is sent at all.
            JSONObject json = new JSONObject(allJSON);
            if (flag == 0) {//挂起流程
                params.put("processInstanceId", processInstanceId);
                params.put("templateId", json.getString("templateId"));
                params.put("opinion", opinion.getText().toString());
                // The handling person's id and label come from the shared DefaultFragment.objUser,
                // not from the record being shown.
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("taskName", json.getString("taskName"));
                params.put("taskId", json.getString("taskId"));
                params.put("id", id);
                url = "/api/process/service/hangUp";
            } else if (flag == 1) {//回退
                // Reject sends the target task and user picked in the action sheet, together with
                // the full process details that complete also sends.
                params.put("piId", json.getString("processInstanceId"));
                params.put("userId", DefaultFragment.objUser.getString("id"));
                params.put("taskId", json.getString("taskId"));
                params.put("type", "reject");
                params.put("rejectUserId", rejectUserId);
                params.put("rejectTaskId", rejectTaskId);
                params.put("opinion", opinion.getText().toString());

                params.put("processInstanceId", json.getString("processInstanceId"));
                params.put("processDefinitionId", json.getString("processDefinitionId"));
                params.put("cause", json.getString("cause"));
                params.put("title", json.getString("processName"));
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("createTime", json.getString("createTime"));
                params.put("startUser", json.getString("startUserId"));
                params.put("startUserName", json.getString("startUserName"));
                params.put("taskName", json.getString("taskName"));
                params.put("taskId", json.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            } else if (flag == 2) {
                params.put("templateId", json.getString("templateId"));
                params.put("opinion", opinion.getText().toString());

                params.put("processInstanceId", json.getString("processInstanceId"));
                params.put("processDefinitionId", json.getString("processDefinitionId"));
                params.put("cause", json.getString("cause"));
                params.put("title", json.getString("processName"));
                params.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                params.put("handlePeople", DefaultFragment.objUser.getString("label"));
                params.put("yesOrNo", "1");
                params.put("createTime", json.getString("createTime"));
                params.put("startUser", json.getString("startUserId"));
                params.put("startUserName", json.getString("startUserName"));
                params.put("taskName", json.getString("taskName"));
                params.put("taskId", json.getString("taskId"));
                params.put("id", id);
                // Only complete adds the handler's department, post and name taken from the shared
                // user object.
                params.put("dept", DefaultFragment.objUser.getString("plabel"));
                params.put("postName", DefaultFragment.objUser.getString("blabel"));
                params.put("user", DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            } else if (flag == 3) {//撤回
                params.put("piId", json.getString("processInstanceId"));
                params.put("userId", DefaultFragment.objUser.getString("id"));
                params.put("taskId", json.getString("taskId"));
                // Revoke sends only the process, user and task ids; type "revoke" is what tells it
                // apart from reject on the same endpoint.
                params.put("type", "revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }
        Okhttp3.postJSON(this, url,
                params, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        hideProgressDialog();
                        String retDetail = info.getRetDetail();
                        try {
                            JSONObject json = new JSONObject(retDetail);
                            // Only code "200" closes the screen with the slide-out animation; any
                            // other code shows the server message and keeps the screen open.
                            if (json.getString("code").equals("200")) {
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
     * Each key in jsonFormData is looked up as a view id of the same name. Its value is copied
     * into that EditText, and editable sets whether the field can take focus.
     */
    private void setEnable(boolean editable) {
        try {
            JSONObject json = new JSONObject(jsonFormData);
            Iterator iterator = json.keys();
            String key;
            String value = "";
            while (iterator.hasNext()) {
                try {
                    key = (String) iterator.next();
                    value = json.getString(key);
                    try {
                        // Ids are resolved in the package "com.renbevel.erp". A key with no matching
                        // id or no EditText fails only inside this inner catch, so the other keys
                        // are still applied.
                        int resId = getResources().getIdentifier(key, "id", "com.renbevel.erp");
                        EditText et = findViewById(resId);
                        et.setText(value);
                        et.setFocusable(editable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // In read-only modes the header is filled from the form keys label, punchTime and
            // blabel. If any of them is missing, the outer catch skips the rest, so the three
            // header views stay hidden.
            if (!editable) {
                name.setText("员工：" + json.getString("label"));
                time.setText("时间：" + json.getString("punchTime"));
                blabel.setText("部门：" + json.getString("blabel"));
                name.setVisibility(View.VISIBLE);
                time.setVisibility(View.VISIBLE);
                blabel.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化语音合成功能
     */
    protected void initialTts() {
        // The synthesizer is built from fixed parameters and the app's TTS keys; because of the
        // null check, repeated calls reuse the existing instance.
        LoggerProxy.printable(true); // 日志打印在logcat中
        Map<String, String> params = getParams_2();
        // appId appKey secretKey
        InitConfig initConfig = new InitConfig(Constants.appId, Constants.appKey, Constants.secretKey, ttsMode,
                params, null);
        // 若要开启离线或者混合功能，则需要这样初始化。
        if (synthesizer == null)
            synthesizer = new NonBlockSyntherizer(this, initConfig, null);
    }

    /**
     * Engine settings are passed as strings: speaker "0", volume "9", speed and pitch "5", and the
     * default mix mode; offline model paths are added only when the offline resource could be
     * created.
     */
    protected Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(SpeechSynthesizer.PARAM_SPEED, "5");
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        // 离线资源文件
        OfflineResource offlineResource = createOfflineResource(offlineVoice);
        // 声学模型文件路径 (离线引擎使用)
        try {
            // The try covers a null resource for the text and speech models.
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextFilename());
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                    offlineResource.getModelFilename());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Returns null when OfflineResource throws IOException, so callers must allow for a missing
     * offline voice.
     */
    protected OfflineResource createOfflineResource(String voiceType) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(this, voiceType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }

    /**
     * 合成并播放文本
     */
    private void speak(String luyinstr) {
        // Any exception, including a null synthesizer, is caught here, so a speech failure never
        // breaks the network callbacks that call this method.
        try {
            int result = synthesizer.speak(luyinstr);
            checkResult(result, "speak");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A result of 0 is treated as success. Any other code is logged as method=code, for example
     * "speak=" followed by the code.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            Log.e("aaaaaaaa", method + "=" + result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code 19 and result code 20 pair is handled. The captured image path is
        // uploaded as the multipart field "faceUrl" with no other form fields.
        if (requestCode == 19 && resultCode == 20) {//拍照
            path = CameraActivity.getResult(data);
            showProgressDialog(this);
            ArrayMap<String, Object> params = new ArrayMap<>();
            Okhttp3.uploadFile(this, "/api/ade/outPunchCheck",
                    params, "faceUrl", path, new ProgressCallback() {
                        @Override
                        public void onResponseMain(String filePath, HttpInfo info) {
                            hideProgressDialog();
                            String retDetail = info.getRetDetail();
                            try {
                                JSONObject json = new JSONObject(retDetail);
                                // On "200" the server's punchTime and stored faceUrl go on to
                                // setSignin; a non-200 reply is only spoken, and a body that is
                                // not JSON is spoken and shown as a server error.
                                if (json.getString("code").equals("200")) {
                                    JSONObject data = new JSONObject(json.getString("data"));
                                    setSignin(data.getString("punchTime"), data.getString("faceUrl"));
                                } else {
                                    speak(json.getString("msg"));
                                }
                            } catch (JSONException e) {
                                speak("服务器错误");
                                ToastUtil.showToast(getApplicationContext(), "服务器错误");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done) {
                        }
                    });
        }
    }

    /**
     * punchTime is the punch time and faceUrl is the face image URL, both taken from the upload response.
     */
    private void setSignin(String punchTime, String faceUrl) {
        // Builds the punch record. Its fields are serialized into a JSON string that travels
        // inside the request as the single value "datas".
        Map data = new ArrayMap();
        data.put("userId", uid);
        // Location text and coordinates come from static fields on MainActivity, not from this
        // screen's own fix.
        data.put("punchLocation", MainActivity.address);
        data.put("punchTime", punchTime);
        data.put("faceUrl", faceUrl);
        data.put("remark", remark.getText().toString());
        // Longitude comes first, for example longValue 120.1 and latValue 30.2 give "120.1,30.2".
        data.put("punchLongitude", MainActivity.longValue + "," + MainActivity.latValue);
        try {
            // If the user object lacks label or blabel, those two fields are left out and the
            // punch still goes ahead.
            data.put("label", DefaultFragment.objUser.getString("label"));
            data.put("blabel", DefaultFragment.objUser.getString("blabel"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject params = new JSONObject(data);
        String paramsNew = params.toString();
        ArrayMap<String, Object> param = new ArrayMap<>();
        String url = "/api/process/service/start";
        // With no logged-in user object, nothing is sent; the progress dialog was already hidden
        // by the upload callback.
        if (DefaultFragment.objUser != null) {
            try {
                param.put("startUserId", DefaultFragment.objUser.getString("id"));
                param.put("startUserName", DefaultFragment.objUser.getString("label"));
                param.put("branchId", DefaultFragment.objUser.getString("branchId"));
                param.put("cause", "");
                param.put("tableType", "TABLE_WCKQD");
                param.put("datas", paramsNew);
                param.put("clientType", "android");
                // Mode "4" switches to the resubmit endpoint and names the existing process, task
                // and template; every other case starts a new process.
                if (leibie.equals("4")) {
                    param.put("processInstanceId", processInstanceId);
                    param.put("taskId", taskId);
                    param.put("templateId", templateId);
                    url = "/api/process/service/stayhairMatterCompl";
                }
                Okhttp3.postJSON(this, url,
                        param, new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) {
                                String retDetail = info.getRetDetail();
                                try {
                                    JSONObject json = new JSONObject(retDetail);
                                    // The remark is cleared and the server message is spoken and
                                    // shown whatever code the server returns.
                                    remark.setText("");
                                    speak(json.getString("msg"));
                                    ToastUtil.showToast(getApplicationContext(), json.getString("msg"));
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
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //拍照
    private void takePhoto(int num) {
        // Checks camera, write and read permissions in that order and requests only the first one
        // missing, always with code 18, then returns; the camera opens only on a call made when
        // all three are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//相机权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 18);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//写入权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//读取权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 18);
        } else {
            CameraActivity.openCertificateCamera(this, num);
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The map object is fetched and set up only once, but the camera and load listeners are
        // registered on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cpl) {
                // A finished pan normally triggers reverse geocoding and the marker jump; after
                // that the new centre is saved and both suppress flags are reset.
                if (!isItemClickAction && !isInputKeySearch) {
                    geoAddress();
                    startJumpAnimation();
                }
                searchLatlonPoint = new LatLonPoint(cpl.target.latitude, cpl.target.longitude);
                isInputKeySearch = false;
                isItemClickAction = false;
            }
        });
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
            }
        });
    }

    /**
     * Places the pin at the current camera target's screen pixel and fixes it there by pixels, so
     * the map pans beneath it; startJumpAnimation needs this marker to exist.
     */
    private void addMarkerInScreenCenter(LatLng locationLatLng) {
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        // 在屏幕中心添加一个marker
        locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.dingwei)));
        //设置Marker在屏幕上,不跟随地图移动
        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        locationMarker.setZIndex(1);
    }

    /**
     * 设置一些amap的属性；设置定位蓝点
     */
    private void setUpMap() {
        // Makes this activity the map's location source, so the map calls activate and deactivate;
        // it then styles the location dot and loads the attendance ranges.
        try {
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // 自定义系统定位蓝点
            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.setMyLocationEnabled(true);
            //定位蓝点样式
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // The location dot refreshes every 2000 ms and follows the fix without moving it to
            // the screen centre.
            myLocationStyle.interval(2000);
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
            // Alpha 0 makes both the accuracy circle's border and its fill fully transparent.
            myLocationStyle.strokeColor(Color.argb(0, 30, 144, 255));// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(0, 135, 206, 250));// 设置圆形的填充颜色
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.getUiSettings().setLogoBottomMargin(-50);//隐藏logo

            mGeoFenceClient = new GeoFenceClient(getApplicationContext());
            // Fences report entering, leaving and staying inside.
            mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT | GeoFenceClient.GEOFENCE_STAYED);

            // An empty string or the text "null" means no attendance range is set, so no polygon
            // or fence is added.
            if (SigninActivity.branchLocation.equals("") || SigninActivity.branchLocation.equals("null")) {
                //没有配置考勤范围
            } else {
                try {
                    JSONArray json = new JSONArray(SigninActivity.branchLocation);
                    for (int m = 0; m < json.length(); m++) {
                        // Each array element is one polygon written as "x,y;x,y;...", with pairs
                        // split by ";" and the numbers by ",".
                        String[] arrlist = json.get(m).toString().split(";");
                        List<DPoint> list = new ArrayList<>();
                        com.amap.api.maps.model.PolygonOptions polygonOptions = new com.amap.api.maps.model.PolygonOptions();
                        for (int i = 0; i < arrlist.length; i++) {
                            String[] strs = arrlist[i].split(",");
                            // The second number is the latitude and the first the longitude, for
                            // example "120.1,30.2" becomes latitude 30.2, longitude 120.1 for both
                            // the fence and the drawn polygon.
                            DPoint point = new DPoint(Double.valueOf(strs[1]), Double.valueOf(strs[0]));
                            list.add(point);
                            polygonOptions.add(new LatLng(Double.valueOf(strs[1]), Double.valueOf(strs[0])));
                        }
                        polygonOptions.strokeWidth(2) // 多边形的边框
                                .strokeColor(Color.argb(255, 30, 144, 255)) // 边框颜色
                                .fillColor(Color.argb(200, 135, 206, 250));
                        aMap.addPolygon(polygonOptions);
                        // Every fence gets the same custom id, and the same listener is set again
                        // on each pass.
                        mGeoFenceClient.addGeoFence(list, "范围" + "");
                        mGeoFenceClient.setGeoFenceListener(fenceListenter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in setUpMap; holds one fence for each configured range.
     */
    private GeoFenceClient mGeoFenceClient;

    /**
     * Reacts only to a successful fence creation by refreshing the in/out label.
     */
    GeoFenceListener fenceListenter = new GeoFenceListener() {

        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
            // 地理围栏创建完成后刷新状态
            if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {
                getLocal();
            }
        }
    };

    /**
     * The label follows the static MainActivity.isOK flag, not the fence list received here.
     */
    private void getLocal() {
        if (MainActivity.isOK) {
            local.setText("(在");
        } else {
            local.setText("(不在");
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The map view must get each lifecycle call in step with the activity, as the existing
        // comments on these overrides require.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping the location client on pause means the next activate builds a new client and
        // takes a fresh single fix.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the clock loop and drops queued ticks first, so no tick reaches the label after
        // teardown.
        timeRunning = false;
        handler.removeMessages(1);
        // Errors during teardown, such as a synthesizer that was never created, are swallowed so
        // onDestroy always completes.
        try {
            mapView.onDestroy();
            synthesizer.release();
            if (mlocationClient != null) {
                mlocationClient.onDestroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are handled only while the map's listener is set, that is between activate and
        // deactivate.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // A good fix also moves the camera to zoom 16 around it and shows the address
                // text, which is present because the option asks for addresses.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                LatLng pos = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());
                searchLatlonPoint = new LatLonPoint(pos.latitude, pos.longitude);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 16));
                isInputKeySearch = false;
                address.setText(amapLocation.getAddress());

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The first activation creates a client that asks for a single high-accuracy fix with
        // addresses, cache and Wi-Fi scan, and a 30000 ms (30 s) HTTP timeout; the fix comes back
        // through onLocationChanged. Later activations only refresh the in/out label.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();

            // 设置定位回调监听
            mlocationClient.setLocationListener(this);
            mLocationOption.setOnceLocation(true);
            mLocationOption.setGpsFirst(false);
            mLocationOption.setHttpTimeOut(30000);
            mLocationOption.setInterval(3000);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocationLatest(false);
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
            mLocationOption.setSensorEnable(false);
            mLocationOption.setWifiScan(true);
            mLocationOption.setLocationCacheEnable(true);
            mLocationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        } else {
            getLocal();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Destroys the client and clears it along with the listener, so stray callbacks are
        // ignored and the next activate starts from scratch.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 响应逆地理编码
     */
    public void geoAddress() {
        // 逆地理编码对象未初始化时跳过
        if (searchLatlonPoint != null && geocoderSearch != null) {
            // Looks up addresses within 200 metres of the point; the result arrives asynchronously
            // on whatever listener is registered with geocoderSearch.
            RegeocodeQuery query = new RegeocodeQuery(searchLatlonPoint, 200,
                    GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * 屏幕中心marker 跳动
     */
    public void startJumpAnimation() {

        // Animates the pin toward a point 125 dp higher on screen, converted back to map
        // coordinates, and lets the interpolator bring it back.
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // For example, on a density-2.0 screen 125 dp is 250 px, so the target sits 250 px
            // above the pin.
            point.y -= dip2px(this, 125);
            LatLng target = aMap.getProjection()
                    .fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        // The curve rises from 0 to 0.5 and falls back to 0. For example input
                        // 0.25 gives 0.375, 0.5 gives the peak 0.5, 0.75 gives about 0.067 and 1
                        // gives 0, so the pin jumps about halfway up and lands where it started.
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            locationMarker.setAnimation(animation);
            //开始动画
            locationMarker.startAnimation();

        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    //dip和px转换
    private static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating, for example 125 dp at
        // density 1.5 is 187.5, which becomes 188.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Volatile so the clock thread sees the false written by onDestroy on the main thread.
     */
    private volatile boolean timeRunning = true;

    /**
     * Sleeps one second, then posts a what=1 message; the flag is checked before each sleep, so
     * the loop ends within about one tick after onDestroy.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (timeRunning) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so its callbacks may touch views that
     * TimeThread cannot.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Writes the current 24-hour time onto the punch button, for example "14:05:09
                    // 考勤打卡".
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    // HH表示24小时制；如果换成hh表示12小时制
                    Date curDate = new Date(System.currentTimeMillis());
                    String str = formatter.format(curDate);
                    login_btn.setText(str + " 考勤打卡");
                    break;
                // A what=2 message closes the progress dialog and asks the user to punch again.
                case 2:
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "请重新打卡", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false leaves the message to the Handler's own handling after this
            // callback.
            return false;
        }
    });

    //关键字输入提示
    private List<Tip> autoTips;
    /*******
     * 关键字搜索提示
     ********/
    Inputtips.InputtipsListener inputtipsListener = new Inputtips.InputtipsListener() {
        @Override
        public void onGetInputtips(List<Tip> tipList, int rCode) {
            // On success the tips are kept in autoTips and their names are gathered into a list;
            // any other code is shown as a toast with the raw error code.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
                autoTips = tipList;
                List<String> listString = new ArrayList<String>();
                for (int i = 0; i < tipList.size(); i++) {
                    listString.add(tipList.get(i).getName());
                }
            } else {
                Toast.makeText(AttMapActivity.this, "erroCode " + rCode, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
