/*
 * Attendance punch screen. On creation, getInfo loads the punch settings and the punch list from
 * the server, filling the static fields status, mac, branchLocation and oldFaceUrl plus the
 * MainActivity Wi‑Fi and GPS flags. A tap on the punch area checks face enrolment, then whether
 * the connected Wi‑Fi MAC is in the allowed list or GPS mode is on with MainActivity.isOK, and
 * only then opens the certificate camera. The photo path comes back through onActivityResult,
 * which runs the same location checks again and uploads the image with setSignin. One main-thread
 * Handler drives the clock (what 1), button re-enabling (3) and the post-punch countdown (4). Two
 * background threads feed it and stop through timeRunning and chk2.
 */
package com.renbevel.erp.activity.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.renbevel.erp.R;
import com.renbevel.erp.bean.MessageEvent;
import com.renbevel.erp.net.Constants;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.DeviceInfo;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import win.smartown.android.library.certificateCamera.CameraActivity;

/**
 * 考勤打卡
 */
public class SigninActivity extends BaseActivity {
    /**
     * Server "status" set by getInfo. "1" allows punching and "0" asks for face enrolment. Any
     * other value, including the initial empty string before the first reply, shows the network
     * message.
     */
    public static String status = "";
    /**
     * Copied from the server field "faceUrl" each time getInfo succeeds.
     */
    public static String oldFaceUrl = "";
    TextView time, dwtext;
    ImageView back;
    SaveImageToRaw toRaw;
    //合成
    protected TtsMode ttsMode = TtsMode.MIX;
    /**
     * Voice name passed to createOfflineResource to pick the offline text and speech model files.
     */
    protected String offlineVoice = "M";
    protected MySyntherizer synthesizer;
    /**
     * Mirrors status after each successful getInfo.
     */
    String faceState = "2";
    ImageView mykaoqin;
    TextView daka, name, unit;
    ImageView avatar;
    Button dwtext2;
    RelativeLayout rlDaka;
    String remarksStr = "", remarksStr2 = "";
    String uid = "";
    LinearLayout rl01;
    private int afCode = -1;
    Bitmap bitmap = null;
    String path = null;
    String faceUrl = "";
    /**
     * Seconds left in the post-punch lock. Handler case 4 counts it down from 5 to 0, then resets
     * it to 5.
     */
    int timeOut = 5;
    /**
     * chk gates the punch tap and is false during the countdown. chk2 keeps TimeThread2 looping
     * and lets case 4 decrement; it is set true just before each upload.
     */
    boolean chk = true, chk2 = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_fragment);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        // EventBus throws if the same subscriber registers twice. Any such exception is swallowed
        // here.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        daka = findViewById(R.id.daka);
        dwtext = findViewById(R.id.dwtext);
        time = findViewById(R.id.time);
        rl01 = findViewById(R.id.rl01);
        mykaoqin = findViewById(R.id.mykaoqin);
        mykaoqin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SigninActivity.this, MySchedulingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        rlDaka = findViewById(R.id.rlDaka);
        rlDaka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chk stays false from a successful punch until the countdown reaches zero.
                if (chk) {
                    if (status.equals("1")) {
                        // Disabled so repeated taps cannot open the camera twice. It is re-enabled
                        // by onResume or by message 3 two seconds after an out-of-range tap.
                        rlDaka.setEnabled(false);
                        //判断wifi方法,当为true时拍照
                        if (MainActivity.wifiStatus.equals("1")) {
                            try {
                                Boolean has = false;
                                // Refreshes the MAC, then compares it with the "mac" field of
                                // every allowed entry. A null list, no match, or any JSON error
                                // falls through to the GPS check.
                                if (mac != null) {
                                    getMac();
                                    for (int i = 0; i < mac.length(); i++) {
                                        JSONObject json = mac.getJSONObject(i);
                                        if (json.getString("mac").equals(MainActivity.macAddress)) {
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
                        //判断gps方法,当为true时拍照
                        if (MainActivity.gpsStatus.equals("1") && MainActivity.isOK) {
                            takePhoto(3);
                            return;
                        }
                        // Neither location check matched, so the button is re-enabled after 2000
                        // ms by posting what=3 to the handler.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        }, 2000);
                        speak("不在打卡范围");
                        ToastUtil.showToast(getApplicationContext(), "不在打卡范围");
                    } else if (status.equals("0")) {
                        AlertDialog dialog = new AlertDialog(SigninActivity.this, 0, "").builder().setTitle("提示")
                                .setMsg("请配置人脸识别功能").setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(SigninActivity.this, InputFaceActivity.class));
                                        overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                                    }
                                });
                        dialog.show();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "网络不畅通");
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "正在计算，请等待。");
                }

            }
        });
        dwtext2 = findViewById(R.id.dwtext2);
        dwtext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SigninActivity.this, AttMapActivity.class));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        name = findViewById(R.id.name);
        unit = findViewById(R.id.unit);
        avatar = findViewById(R.id.avatar);
        new TimeThread().start();

        // Reads the current user id from the "login" preferences. It is an empty string when
        // nothing is stored.
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        uid = preferences.getString("currentuser", "");
        getInfo();

        toRaw = new SaveImageToRaw(this);

        // The request uses code 18. When the permission is not yet granted, this method skips
        // getMac and initialTts, so synthesizer can remain null; speak then catches the resulting
        // exception.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 18);
        } else {
            getMac();
            initialTts();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the punch area that the tap disabled, for example after coming back from the
        // camera or a permission dialog.
        rlDaka.setEnabled(true);
    }

    /**
     * Builds a folder-like prefix "punch/<year>-<month>/". Calendar.MONTH is zero-based, hence the
     * +1, and the month is not zero-padded: month index 2 yields "-3/", not "-03/".
     */
    private String getYearMonth() {
        String str = "punch/";
        Calendar now = Calendar.getInstance();  //当前日期
        String year = now.get(Calendar.YEAR) + "";  //获取年份
        int monthInt = now.get(Calendar.MONTH) + 1;
        String month = monthInt + "";   //获取月份
        return str + year + "-" + month + "/";
    }

    /**
     * Stores the connected Wi‑Fi MAC in the static MainActivity.macAddress. On failure the trace
     * is printed and the previous value stays.
     */
    private void getMac() {
        try {
            MainActivity.macAddress = DeviceInfo.getConnectedWifiMacAddress(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the TTS config from the Constants credentials, MIX mode and getParams_2. The
     * synthesizer is created only when none exists yet.
     */
    protected void initialTts() {
        LoggerProxy.printable(true); // 日志打印在logcat中
        Map<String, String> params = getParams_2();
        final InitConfig initConfig = new InitConfig(Constants.appId, Constants.appKey, Constants.secretKey, ttsMode, params, null);
        if (synthesizer == null) {
            synthesizer = new NonBlockSyntherizer(this, initConfig, null);
        }
    }

    /**
     * Values are passed as strings: speaker 0, volume 9, speed 5, pitch 5. If
     * createOfflineResource returned null, the getter call throws; that exception is caught, and
     * the map is returned without the two model file entries.
     */
    protected Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<>();
        // 设置发音人
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9"); // 设置合成的音量
        params.put(SpeechSynthesizer.PARAM_SPEED, "5"); // 设置合成的语速
        params.put(SpeechSynthesizer.PARAM_PITCH, "5"); // 设置合成的语调
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        OfflineResource offlineResource = createOfflineResource(offlineVoice);
        try {
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextFilename());//文本模型
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getModelFilename());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Returns null when the OfflineResource constructor throws IOException.
     */
    protected OfflineResource createOfflineResource(String voiceName) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(this, voiceName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }

    /**
     * Any exception, including a null synthesizer, is printed and ignored, so a voice failure
     * never blocks the punch flow.
     */
    private void speak(String s) {
        try {
            int result = synthesizer.speak(s);
            checkResult(result, "speak");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only non-zero codes, as "method=code". For example, a result of 5 from speak logs
     * "speak=5".
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            Log.e("aaaaaaaa", method + "=" + result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request/result pair is handled. CameraActivity.getResult extracts the saved
        // photo path from the returned intent.
        if (requestCode == 19 && resultCode == 20) {
            path = CameraActivity.getResult(data);
            if (!TextUtils.isEmpty(path)) {
                //判断wifi方法,当为true时提交数据
                if (MainActivity.wifiStatus.equals("1")) {
                    try {
                        Boolean has = false;
                        if (mac != null) {
                            getMac();
                            for (int i = 0; i < mac.length(); i++) {
                                JSONObject json = mac.getJSONObject(i);
                                if (json.getString("mac").equals(MainActivity.macAddress)) {
                                    has = true;
                                }
                            }
                        }
                        if (has) {
                            // chk2 is set before the upload so that TimeThread2, started on
                            // success, keeps looping and case 4 counts down.
                            chk2 = true;
                            setSignin(path);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //判断gps方法,当为true时提交数据
                if (MainActivity.gpsStatus.equals("1") && MainActivity.isOK) {
                    chk2 = true;
                    setSignin(path);
                    return;
                }
            }
        }
    }

    /**
     * Uploads the photo as multipart field "faceUrl", with punchLocation taken from
     * MainActivity.address. The progress dialog stays up until the response arrives.
     */
    private void setSignin(String path) {
        showProgressDialog(SigninActivity.this);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("punchLocation", MainActivity.address);
        Okhttp3.uploadFile(SigninActivity.this,"/api/ade/savePunch", params, "faceUrl", path, new ProgressCallback() {
            @Override
            public void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done) {

            }

            @Override
            public void onResponseMain(String filePath, HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(result);
                    speak(json.getString("msg"));
                    ToastUtil.showToast(getApplicationContext(), json.getString("msg"));
                    if (json.getString("code").equals("200")) {
                        getInfo();
                        chk = false;
                        new TimeThread2().start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    speak("打卡失败");
                    ToastUtil.showToast(getApplicationContext(), "打卡失败");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The flag makes TimeThread exit after its current sleep, and removeMessages drops clock
        // ticks still queued. Unregister and release share one try, so an exception from
        // unregister skips release.
        timeRunning = false;
        handler.removeMessages(1);
        try {
            EventBus.getDefault().unregister(this);
            synthesizer.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPush(MessageEvent event) {
        String mesType = event.getMesType();
        String mesValue = event.getMesValue();
        if (mesType.equals("action") && mesValue.equals("1")) {
            getInfo();
        }
    }

    /**
     * Volatile so that TimeThread sees the write made by onDestroy on the main thread.
     */
    private volatile boolean timeRunning = true;

    /**
     * Posts what=1 about every second. The flag is tested after each post, so at least one tick is
     * always sent.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (timeRunning);
        }
    }

    /**
     * Created at field initialisation without an explicit Looper, so it binds to the thread that
     * constructs the activity and runs all cases there. Returning false lets the Handler's own
     * handleMessage also run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clock tick: shows month-day and 24-hour time, for example "03-07 14:05:09".
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
                    time.setText(format.format(new Date(System.currentTimeMillis()))); //使用handler更新UI
                    break;
                // Hides any progress dialog and asks the user, by voice and toast, to punch again.
                case 2:
                    hideProgressDialog();
                    speak("请重新打卡");
                    Toast.makeText(getApplicationContext(), "请重新打卡", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    rlDaka.setEnabled(true);
                    break;
                // Countdown tick. Starting from timeOut 5, the first tick shows "打卡等待 4 秒"; the
                // fifth reaches 0, restores "打卡", re-enables taps through chk, and clears chk2 so
                // TimeThread2 stops. timeOut is then back at 5 for the next punch.
                case 4:
                    if (chk2) {
                        timeOut--;
                        daka.setText("打卡等待 " + timeOut + " 秒");
                        chk = false;
                    }
                    if (timeOut == 0) {
                        daka.setText("打卡");
                        chk = true;
                        chk2 = false;
                        timeOut = 5;
                    }
                    break;
            }

            return false;
        }
    });

    /**
     * Requests at most one missing permission per call, in the order camera, write storage, read
     * storage, all with code 18. It returns without opening the camera, so another tap is needed
     * once the permission is granted.
     */
    private void takePhoto(int type) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 18);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 18);
        } else {
            CameraActivity.openCertificateCamera(this, type);
        }
    }

    /**
     * GET with no parameters. On code "200" the "data" string is parsed again as JSON. A missing
     * key throws JSONException partway through, leaving the fields set before it updated and the
     * rest unchanged.
     */
    public void getInfo() {
        showProgressDialog(this);
        ArrayMap<String, String> params = new ArrayMap<>();
        Okhttp3.get("/api/ade/v2/punchAttendances", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                // The address label is refreshed before the reply is parsed, so it updates even
                // when the code is not "200".
                dwtext.setText(MainActivity.address);
                String result = info.getRetDetail();
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    if (json.getString("code").equals("200")) {
                        JSONObject data = new JSONObject(json.getString("data"));
                        if (data.getString("branchLocation") != null) {
                            branchLocation = data.getString("branchLocation");
                        }
                        // If "mac" cannot be parsed as an array, mac keeps its previous value and
                        // the rest of the parse continues.
                        try {
                            mac = new JSONArray(data.getString("mac"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity.gpsStatus = data.getString("gpsStatus");
                        MainActivity.wifiStatus = data.getString("wifiStatus");
                        status = data.getString("status");
                        faceState = data.getString("status");
                        oldFaceUrl = data.getString("faceUrl");
                        // Cleared first so that each refresh, including the one triggered after a
                        // punch, rebuilds the rows instead of appending duplicates.
                        rl01.removeAllViews();
                        if (data.getString("lists") != null) {
                            JSONArray array = new JSONArray(data.getString("lists"));
                            LayoutInflater mInflater = LayoutInflater.from(SigninActivity.this);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                // Inflated with no parent. Each list entry becomes one row showing
                                // remark, punchType and punchLabel.
                                View view = mInflater.inflate(R.layout.item_text_kaoqin, null);
                                TextView tv01 = view.findViewById(R.id.tv01);
                                TextView tv02 = view.findViewById(R.id.tv02);
                                TextView tv03 = view.findViewById(R.id.tv03);
                                tv01.setText(item.getString("remark"));
                                tv02.setText(item.getString("punchType"));
                                tv03.setText(item.getString("punchLabel"));
                                rl01.addView(view);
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
                ToastUtil.showToast(getApplicationContext(), "网络错误");
            }
        });
    }

    /**
     * Allowed Wi‑Fi entries, each read by its "mac" field. While it is null, the Wi‑Fi check never
     * matches and only GPS can permit a punch.
     */
    public static JSONArray mac;

    /**
     * Posts what=4 about every second and stops once case 4 has cleared chk2. Because the flag is
     * tested after the post, one extra tick may arrive; case 4 ignores it.
     */
    public class TimeThread2 extends Thread {
        @Override
        public void run() {
            super.run();
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (chk2);
        }
    }

    /**
     * Filled from the server field "branchLocation" on each successful getInfo.
     */
    public static String branchLocation = "";
}
