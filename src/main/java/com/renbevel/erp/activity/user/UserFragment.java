/*
 * Runs the user's attendance home screen: it binds click handlers to views in the host activity,
 * loads the punch settings, today's schedule and unread counts from the server, and checks for a
 * newer app build. A punch goes from the daka button through a face or Wi-Fi-or-GPS range check to
 * the certificate camera. The photo comes back in onActivityResult, which checks the range again
 * and passes it to setSignin for upload. A successful upload starts TimeThread2, whose ticks to
 * handler keep the button locked for about five seconds through the shared fields chk, chk2 and
 * timeOut. The punch settings live in static fields, and UserMainActivity's flags are also read
 * here, so other screens see the same values.
 */
package com.renbevel.erp.activity.user;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.baidu.tts.client.TtsMode;
import com.renbevel.erp.R;
import com.renbevel.erp.activity.manager.InputFaceActivity;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.activity.manager.LeaveActivity;
import com.renbevel.erp.activity.manager.MesListActivity;
import com.renbevel.erp.activity.manager.MySchedulingActivity;
import com.renbevel.erp.activity.manager.NoticeListActivity;
import com.renbevel.erp.bean.MessageEvent;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.CustomDialog;
import com.renbevel.erp.util.CustomProgressDialog;
import com.renbevel.erp.util.DeviceInfo;
import com.renbevel.erp.version.DownLoadManager;
import com.renbevel.erp.util.MySyntherizer;
import com.renbevel.erp.util.SaveImageToRaw;
import com.renbevel.erp.util.TimeUtils;
import com.renbevel.erp.util.ToastUtil;
import com.renbevel.erp.util.playUtils;
import com.renbevel.erp.version.UpdataInfo;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import win.smartown.android.library.certificateCamera.CameraActivity;

public class UserFragment extends Fragment {

    TextView systime;
    LinearLayout outLL, team, signin;
    TextView notice, mes01;
    FrameLayout m_leave, m_mes, m_workflow;
    /**
     * Punch switch from the server's "status" field; the daka handler treats only "1" as face
     * recognition configured and otherwise sends the user to face input.
     */
    public static String status = "0";
    LinearLayout daka;
    public CustomProgressDialog progDialog;
    public static String branchLocation = "";
    /**
     * Allowed Wi-Fi access points as objects with a "mac" key; null until getInfo parses one, and
     * a parse failure leaves the earlier array in place.
     */
    public static JSONArray mac;
    public static JSONObject objUser;
    //合成
    protected MySyntherizer synthesizer;
    protected TtsMode ttsMode = TtsMode.MIX;
    protected String offlineVoice = "M";
    String oldFaceUrl = "";
    String faceState = "2";//人脸（1--已开启，2--未开启）
    String uid = "";
    SaveImageToRaw toRaw;
    String path = null;
    Bitmap bitmap = null;
    String faceUrl = "";
    /**
     * 更新提醒框
     */
    UpdataInfo updataInfo;
    /**
     * 人脸
     */
    private int afCode = -1;
    /**
     * Message codes for handler; the download dialogs post SDCARD_NOMOUNTED and DOWN_ERROR, and
     * handler shows the update dialog for both 0 and UPDATA_CLIENT.
     */
    private final int UPDATA_NONEED = 0;
    private final int UPDATA_CLIENT = 1;
    private final int GET_UNDATAINFO_ERROR = 2;
    private final int SDCARD_NOMOUNTED = 3;
    private final int DOWN_ERROR = 4;
    /**
     * 版本号
     */
    private int localVersion = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again for the same fragment instance when its view is recreated,
        // and EventBus throws if an object registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return inflater.inflate(R.layout.user_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Okhttp3.getToken(getActivity());
        toRaw = new SaveImageToRaw(getActivity());
        // Views are found through the activity rather than this fragment's view. Because onStart
        // runs on every return to the screen, listeners are rebound and every request below is
        // sent again each time.
        notice = getActivity().findViewById(R.id.notice);
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MesListActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        systime = getActivity().findViewById(R.id.systime);
        outLL = getActivity().findViewById(R.id.outLL);
        mes01 = getActivity().findViewById(R.id.mes01);
        m_leave = getActivity().findViewById(R.id.m_leave);
        m_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LeaveActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        m_mes = getActivity().findViewById(R.id.m_mes);
        m_mes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NoticeListActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        m_workflow = getActivity().findViewById(R.id.m_workflow);
        m_workflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MySchedulingActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });

        daka = getActivity().findViewById(R.id.daka);
        daka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chk is false during the cooldown after a successful punch, so taps only show a
                // wait toast.
                if (chk) {
                    if (status.equals("1")) {
                        // With Wi-Fi punching on, the current access point MAC is refreshed and
                        // compared with each allowed entry; a match opens the camera at once and
                        // skips the GPS test.
                        if (UserMainActivity.wifiStatus.equals("1")) {
                            boolean has = false;
                            try {
                                if (mac != null) {
                                    getMac();
                                    for (int i = 0; i < mac.length(); i++) {
                                        if (mac.getJSONObject(i).getString("mac").equals(UserMainActivity.macAddress)) {
                                            has = true;
                                        }
                                    }
                                }
                                if (has) {
                                    takePhoto(3);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // GPS fallback needs both the server's gpsStatus "1" and
                        // UserMainActivity.isOK. For example, with wifiStatus "1", an unmatched
                        // MAC, gpsStatus "1" and isOK true, the camera still opens.
                        if (UserMainActivity.gpsStatus.equals("1") && UserMainActivity.isOK) {
                            takePhoto(3);
                        } else {
                            // The button is disabled and message 33 re-enables it two seconds
                            // later, so repeated taps cannot replay the out-of-range sound back to
                            // back.
                            daka.setEnabled(false);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Message m = new Message();
                                    m.what = 33;
                                    handler.sendMessage(m);
                                }
                            }, 2000);
                            playUtils.playBuzaidakafanwei(getActivity());
                            ToastUtil.showToast(getActivity().getApplicationContext(), "不在打卡范围");
                        }
                    } else {
                        new AlertDialog(getActivity(), 0, "")
                                .builder()
                                .setTitle("提示")
                                .setMsg("请配置人脸识别功能")
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(getActivity(), InputFaceActivity.class));
                                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                                    }
                                })
                                .show();
                    }
                } else {
                    ToastUtil.showToast(getActivity().getApplicationContext(), "正在计算，请等待。");
                }
            }
        });
        uid = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("currentuser", "");
        //获取考勤位置json
        getMac();
        getInfo();
        // Counts, schedule and the version check run only once READ_PHONE_STATE is granted;
        // otherwise they are skipped on this start and happen on a later onStart.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 18);
        } else {
            getMesCount();
            getPaiban();
            try {
                localVersion = getVersionCode();
                getServerVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the installed build's versionCode, or 1 if the package lookup fails.
     */
    private int getVersionCode() {
        try {
            PackageInfo packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Needs updataInfo already filled by getServerVersion. It is reached through handler messages
     * 0 and UPDATA_CLIENT, and its non-cancelable confirm button leads to downLoadApk's own
     * dialog.
     */
    protected void showUpdataDialog() {
        android.app.AlertDialog.Builder builer = new android.app.AlertDialog.Builder(getActivity());
        builer.setTitle("版本升级");
        builer.setCancelable(false);
        builer.setMessage(updataInfo.getExplain());
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk();
            }
        });
        android.app.AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * Sends the device and app details and, on code "200", stores the reply in updataInfo. The
     * download dialog is offered only when the server build is newer: with localVersion 12, a
     * numberInt of "13" calls downLoadApk, while "12" or "11" does nothing. Network failures are
     * ignored.
     */
    public void getServerVersion() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("clientType", "android");
        map.put("deviceId", DeviceInfo.getDeviceId());
        map.put("deviceVersion", DeviceInfo.getDeviceVersion());
        map.put("sysVersion", DeviceInfo.getSysVersion());
        map.put("appVersion", DeviceInfo.getVersionName(getActivity()));
        Okhttp3.postJSON(getActivity(), "/api/msg/getNewVersionNumber/v2", map, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String ss = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(ss);
                    if (json.getString("code").equals("200")) {
                        JSONObject obj = new JSONObject(json.getString("data"));
                        updataInfo = new UpdataInfo();
                        updataInfo.setExplain(obj.getString("explain"));
                        updataInfo.setForce(obj.getString("force"));
                        updataInfo.setNumber(obj.getString("number"));
                        updataInfo.setUrl(obj.getString("url"));
                        updataInfo.setNumberInt(Integer.valueOf(obj.getString("numberInt")));
                        if (Integer.valueOf(obj.getString("numberInt")) != localVersion) {
                            if (Integer.valueOf(obj.getString("numberInt")) > localVersion) {
                                downLoadApk();
                            }
                        }
                    } else {
                        // A non-200 reply shows the server's msg text.
                        Toast.makeText(getActivity().getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void downLoadApk() {
        // MainActivity.checkAlert gates every prompt; once the user skips an optional update, it
        // stays false and later checks show nothing.
        if (MainActivity.checkAlert) {
            CustomDialog.Builder builer = new CustomDialog.Builder(getActivity());
            // force "2" builds a dialog with only the update button, so the user cannot dismiss it
            // without updating.
            if (updataInfo.getForce().equals("2")) {
                builer.setTitle("版本更新").setMessage(updataInfo.getExplain())
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                // The progress bar is a static on CustomDialog.Builder, shared
                                // with DownLoadManager so it can report download progress.
                                CustomDialog.Builder.pb.setVisibility(View.VISIBLE);

                                // Storage is checked on the main thread before any download
                                // starts; an unmounted card only produces a toast through handler.
                                String storageState = Environment.getExternalStorageState();
                                if (!storageState.equals(android.os.Environment.MEDIA_MOUNTED)) {
                                    Message msg = new Message();
                                    msg.what = SDCARD_NOMOUNTED;
                                    handler.sendMessage(msg);
                                    return;
                                }

                                // The download runs on its own thread because network I/O on the
                                // main thread throws. Errors are posted to handler so the toast is
                                // shown on the thread that created it.
                                new Thread() {
                                    public void run() {
                                        try {
                                            File file = DownLoadManager.getFileFromServer(updataInfo.getUrl(), CustomDialog.Builder.pb);
                                            sleep(1000);
                                            // The one-second sleep runs between finishing the file
                                            // and opening the installer.
                                            installApk(file);
                                        } catch (Exception e) {
                                            Message msg = new Message();
                                            msg.what = DOWN_ERROR;
                                            handler.sendMessage(msg);
                                            e.printStackTrace();
                                        }
                                    }

                                }.start();
                            }
                        }).create().show();
            } else {
                builer.setTitle("版本更新").setMessage(updataInfo.getExplain()).setNegativeButton("跳过更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Skipping clears the static flag shared with MainActivity, which
                        // suppresses further update prompts in this process.
                        MainActivity.checkAlert = false;
                        arg0.dismiss();
                    }
                }).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        CustomDialog.Builder.pb.setVisibility(View.VISIBLE);

                        String storageState = Environment.getExternalStorageState();
                        if (!storageState.equals(android.os.Environment.MEDIA_MOUNTED)) {
                            Message msg = new Message();
                            msg.what = SDCARD_NOMOUNTED;
                            handler.sendMessage(msg);
                            return;
                        }

                        // Same download path as the forced branch: fetch with progress, wait a
                        // second, then open the installer, or post DOWN_ERROR on any exception.
                        new Thread() {
                            public void run() {
                                try {
                                    File file = DownLoadManager.getFileFromServer(updataInfo.getUrl(), CustomDialog.Builder.pb);
                                    sleep(1000);
                                    installApk(file);
                                } catch (Exception e) {
                                    Message msg = new Message();
                                    msg.what = DOWN_ERROR;
                                    handler.sendMessage(msg);
                                    e.printStackTrace();
                                }
                            }

                        }.start();
                    }
                }).create().show();
            }
        }
    }

    /**
     * Opens the system package installer on the file through a file URI in a new task, then kills
     * this app's process, so no code after the call runs.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Calendar months start at 0, hence the +1; the month is not zero-padded, so March gives
     * "punch/<year>-3/".
     */
    private String getYearMonth() {
        Calendar c = Calendar.getInstance();
        return "punch/" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "/";
    }

    /**
     * Updates the static UserMainActivity.macAddress from the connected Wi-Fi; on failure the
     * previous value stays.
     */
    private void getMac() {
        try {
            UserMainActivity.macAddress = DeviceInfo.getConnectedWifiMacAddress(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPaiban() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        // Rows are cleared before the request so that repeated onStart calls do not stack
        // duplicate schedule lines.
        outLL.removeAllViews();
        Okhttp3.get("/api/ade/punchAttendancesByDay", map, new Callback() {

            @Override
            public void onSuccess(HttpInfo info) {
                String ss = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(ss);
                    if (json.getString("code").equals("200")) {
                        // "data" holds the server date, shown with the weekday that TimeUtils
                        // derives from the same string.
                        systime.setText(json.getString("data") + " " + TimeUtils.dateToWeek(json.getString("data")));
                        JSONArray csArr = new JSONArray(json.getString("list"));
                        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                        for (int i = 0; i < csArr.length(); i++) {
                            View layout0 = layoutInflater.inflate(R.layout.item_text2, null);
                            TextView qita = layout0.findViewById(R.id.qita);
                            JSONObject obj = csArr.getJSONObject(i);
                            // Each list entry becomes one item_text2 row reading "remark
                            // punchType".
                            qita.setText(obj.getString("remark") + " " + obj.getString("punchType"));
                            outLL.addView(layout0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * Fills the notice badge and the message count from the unread endpoint; failures leave the
     * old values.
     */
    private void getMesCount() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        Okhttp3.get("/api/msg/getUnReadMsg", map, new Callback() {

            @Override
            public void onSuccess(HttpInfo info) {
                String ss = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(ss);
                    if (json.getString("code").equals("200")) {
                        JSONObject obj = new JSONObject(json.getString("data"));
                        // A noticeUnRead of "0" hides the badge; any other value is shown as is.
                        if (obj.getString("noticeUnRead").equals("0")) {
                            mes01.setVisibility(View.GONE);
                        } else {
                            mes01.setText(obj.getString("noticeUnRead"));
                            mes01.setVisibility(View.VISIBLE);
                        }
                        // The unread message count is shown with the "条" count suffix.
                        notice.setText(obj.getString("msgUnRead") + "条");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * Safe to call before any dialog exists; the single dialog is only dismissed, never dropped,
     * so it is reused.
     */
    public void hideProgressDialog() {
        if (progDialog != null)
            progDialog.dismiss();
    }

    public void showProgressDialog(Context thisContext) {
        // The dialog is created once with the first context given and reused by getInfo and
        // setSignin.
        if (progDialog == null)
            progDialog = CustomProgressDialog.createDialog(thisContext);
        progDialog.setCancelable(false);
        progDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 19/20: request and result codes of the certificate camera
        if (requestCode == 19 && resultCode == 20) {
            path = CameraActivity.getResult(data);
            // An empty or null path, for example when the camera is closed without a shot, ends
            // the flow with nothing sent.
            if (!TextUtils.isEmpty(path)) {
                // The range is checked again because the device may have moved or changed networks
                // while the camera was open.
                if (UserMainActivity.wifiStatus.equals("1")) {
                    boolean has = false;
                    try {
                        if (mac != null) {
                            getMac();
                            for (int i = 0; i < mac.length(); i++) {
                                if (mac.getJSONObject(i).getString("mac").equals(UserMainActivity.macAddress)) {
                                    has = true;
                                }
                            }
                        }
                        if (has) {
                            // chk2 is set to true before uploading so the countdown thread started
                            // on success keeps looping.
                            chk2 = true;
                            setSignin(path);
                        } else if (UserMainActivity.gpsStatus.equals("1") && UserMainActivity.isOK) {
                            chk2 = true;
                            setSignin(path);
                        } else {
                            playUtils.playBuzaidakafanwei(getActivity());
                            ToastUtil.showToast(getActivity().getApplicationContext(), "不在打卡范围");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unlike the tap handler, this branch needs only isOK when Wi-Fi punching is
                    // off and does not check gpsStatus.
                    if (UserMainActivity.isOK) {
                        chk2 = true;
                        setSignin(path);
                    } else {
                        playUtils.playBuzaidakafanwei(getActivity());
                        ToastUtil.showToast(getActivity().getApplicationContext(), "不在打卡范围");
                    }
                }
            }
        }
    }

    /**
     * Uploads the photo as multipart field "faceUrl", with punchLocation from
     * MainActivity.address. The server's msg is shown whatever the outcome. Success plays the
     * success sound, reloads the settings and counts, and starts the cooldown; any other code or
     * unparsable body plays the failure sound.
     */
    private void setSignin(String path) {
        showProgressDialog(getActivity());
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("punchLocation", MainActivity.address);
        Okhttp3.uploadFile(getActivity(), "/api/ade/savePunch", map, "faceUrl", path, new ProgressCallback() {
            @Override
            public void onResponseMain(String filePath, HttpInfo info) {
                hideProgressDialog();
                String ss = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(ss);
                    ToastUtil.showToast(getActivity().getApplicationContext(), json.getString("msg"));
                    if (json.getString("code").equals("200")) {
                        playUtils.playDakachenggong(getActivity());
                        getInfo();
                        getMesCount();
                        // chk is cleared immediately so taps are blocked even before the first
                        // countdown tick arrives.
                        chk = false;
                        new TimeThread2().start();
                    } else {
                        playUtils.playDakashibai(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    playUtils.playDakashibai(getActivity());
                    ToastUtil.showToast(getActivity().getApplicationContext(), "打卡失败");
                }
            }

            @Override
            public void onProgressMain(int i, long l, long l1, boolean c) {
            }
        });
    }


    /**
     * Loads the punch settings into the static fields that the tap and camera-result checks read.
     * The progress dialog closes on both success and failure.
     */
    public void getInfo() {
        showProgressDialog(getActivity());
        ArrayMap<String, Object> map = new ArrayMap<>();
        Okhttp3.get("/api/ade/v2/punchAttendances", map, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getActivity().getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String ss = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(ss);
                    if (json.getString("code").equals("200")) {
                        JSONObject data = new JSONObject(json.getString("data"));
                        branchLocation = data.getString("branchLocation");
                        // The nested try lets a missing or malformed mac list be skipped while the
                        // GPS, Wi-Fi and status fields below are still read.
                        try {
                            mac = new JSONArray(data.getString("mac"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UserMainActivity.gpsStatus = data.getString("gpsStatus");
                        UserMainActivity.wifiStatus = data.getString("wifiStatus");
                        status = data.getString("status");
                        // faceState and status both come from the same "status" field.
                        faceState = data.getString("status");
                        oldFaceUrl = data.getString("faceUrl");
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPush(MessageEvent event) {
        if (event.getMesType().equals("action") && event.getMesValue().equals("1")) {//刷新
            getInfo();
        }

    }

    /**
     * Asks for one permission per call, in the order camera, write storage, read storage, all with
     * request code 18. The camera opens only when all three are already granted, so the user taps
     * again after each grant. The type is passed straight to the certificate camera.
     */
    private void takePhoto(int type) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 18);
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 18);
        } else {
            CameraActivity.openCertificateCamera(getActivity(), type);
        }
    }


    public class TimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 11;  //消息(一个整型值)
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (true);
        }
    }

    /**
     * Cleared on a successful punch and set again when timeOut reaches 0.
     */
    boolean chk = true;//打卡等待标识，默认为true
    boolean chk2 = true;//倒计时启动标识，默认为true

    /**
     * Posts message 44 once a second while chk2 holds. It exits on the first check after handler
     * clears chk2, so it may post one extra tick.
     */
    public class TimeThread2 extends Thread {
        @Override
        public void run() {
            super.run();
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 44;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (chk2);

        }

    }

    /**
     * Countdown from a successful punch: ticks take it 5, 4, 3, 2, 1, 0; at 0 the lock lifts, the
     * thread is told to stop, and it resets to 5.
     */
    int timeOut = 5;//计时器

    /**
     * Created with the fragment, so it delivers to that thread's looper; download threads and
     * timer threads post here to touch views and show toasts.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case UPDATA_CLIENT:
                    // 对话框通知用户升级程序
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(getActivity().getApplicationContext(), "服务器超时", Toast.LENGTH_SHORT).show();
                    break;
                case SDCARD_NOMOUNTED:
                    Toast.makeText(getActivity().getApplicationContext(), "SD卡不可用", Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_ERROR:
                    Toast.makeText(getActivity().getApplicationContext(), "下载apk失败", Toast.LENGTH_SHORT).show();
                    break;
                case 33:
                    daka.setEnabled(true);
                    break;
                // Ticks arriving after chk2 goes false change nothing, because timeOut has already
                // been reset to 5 and will not reach 0.
                case 44:
                    if (chk2) {
                        timeOut--;
                        chk = false;
                    }
                    if (timeOut == 0) {
                        chk = true;//倒计时结束
                        chk2 = false;//暂停倒计时线程
                        timeOut = 5;//时间复位
                    }
                    break;
            }

            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });

}
