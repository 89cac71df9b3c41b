package com.renbevel.erp.activity.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bumptech.glide.Glide;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.CustomDialog;
import com.renbevel.erp.util.CustomProgressDialog;
import com.renbevel.erp.util.DeviceInfo;
import com.renbevel.erp.version.DownLoadManager;
import com.renbevel.erp.util.SysApplication;
import com.renbevel.erp.util.TimeUtils;
import com.renbevel.erp.version.UpdataInfo;
import com.okhttplib.HttpInfo;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFragment extends Fragment {
    LinearLayout signin;
    LinearLayout team;
    FrameLayout mymes;
    TextView mes01,mes02,systime;
    TextView notice;
	FrameLayout mysignin;
    Banner banner;
    LinearLayout tellistll;
    public static JSONArray arrUser;
    public static JSONObject objUser;
    public CustomProgressDialog progDialog;

    private int localVersion = 1;    //设置当前版本号

    private final int UPDATA_NONEED = 0;    //更新>不需要
    private final int UPDATA_CLIENT = 1;    //更新>获取apk包
    private final int GET_UNDATAINFO_ERROR = 2;    //更新>获取服务器超时
    private final int SDCARD_NOMOUNTED = 3;        //更新>SDCARD不可用
    private final int DOWN_ERROR = 4;            //更新>下载apk失败
    UpdataInfo updataInfo;

    /**
     * 消息处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_NONEED:
                case UPDATA_CLIENT:
                    //对话框通知用户升级程序
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    //服务器超时
                    Toast.makeText(getActivity().getApplicationContext(), "服务器超时", Toast.LENGTH_SHORT).show();

                    break;
                case SDCARD_NOMOUNTED:
                    //sdcard不可用
                    Toast.makeText(getActivity().getApplicationContext(), "SD卡不可用", Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_ERROR:
                    //下载apk失败
                    Toast.makeText(getActivity().getApplicationContext(), "下载apk失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }


    };
    private CloudPushService mPushService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.default_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPushService = PushServiceFactory.getCloudPushService();
        signin = getActivity().findViewById(R.id.signin);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SigninActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        team = getActivity().findViewById(R.id.team);
        team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TeamSigninActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        mymes = getActivity().findViewById(R.id.mymes);
        mymes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NoticeListActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        notice = getActivity().findViewById(R.id.notice);
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MesListActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        tellistll = getActivity().findViewById(R.id.tellistll);
        tellistll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // peopleOrPost is a static on MainActivity and must be set before the list
                // activity starts, because that activity may read it.
                MainActivity.peopleOrPost = "0";
                startActivity(new Intent(getActivity(), SelectPeopleOragnTelList.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        mysignin = getActivity().findViewById(R.id.mysignin);
        mysignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AttendanceActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        mes01 = getActivity().findViewById(R.id.mes01);
        mes02 = getActivity().findViewById(R.id.mes02);
      systime = getActivity().findViewById(R.id.systime);
        banner = getActivity().findViewById(R.id.banner);
        //getToken
        Okhttp3.getToken(getActivity());
        initBanner();
        getMesCount();
        //取得版本号
        try {
            localVersion = getVersionCode();
            //从服务器端获取版本信息
            getServerVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            MainActivity.macAddress = DeviceInfo.getConnectedWifiMacAddress(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The weekday is derived from the same date string, so both parts always describe the
            // same day. Any formatting error only leaves the text unchanged.
            systime.setText(TimeUtils.getYMD() + " " + TimeUtils.dateToWeek(TimeUtils.getYMD()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取软件版本号
     */
    private int getVersionCode() {
        int versionCode = 1;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
        builer.setTitle("版本升级");
        // Back and outside taps cannot dismiss this dialog, and it offers no cancel button.
        builer.setCancelable(false);
        builer.setMessage(updataInfo.getExplain());
        //当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //下载apk
                downLoadApk();
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();

    }

    //获取版本号
    public void getServerVersion() {
        ArrayMap<String, Object> jsonParams = new ArrayMap<>();
        jsonParams.put("clientType", "android");
        jsonParams.put("deviceId", DeviceInfo.getDeviceId());
        jsonParams.put("deviceVersion", DeviceInfo.getDeviceVersion());
        jsonParams.put("sysVersion", DeviceInfo.getSysVersion());
        jsonParams.put("appVersion", DeviceInfo.getVersionName(getActivity()));
        Okhttp3.postJSON(getActivity(), "/api/msg/getNewVersionNumber/v2", jsonParams, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String detail = info.getRetDetail();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(detail);
                    if (obj.getString("code").equals("200")) {
                        JSONObject new_obj = new JSONObject(obj.getString("data"));
                        // updataInfo is only set here, after a 200 response. showUpdataDialog and
                        // downLoadApk read it without a null check.
                        updataInfo = new UpdataInfo();
                        updataInfo.setExplain(new_obj.getString("explain"));
                        updataInfo.setForce(new_obj.getString("force"));
                        updataInfo.setNumber(new_obj.getString("number"));
                        updataInfo.setUrl(new_obj.getString("url"));
                        updataInfo.setNumberInt(Integer.valueOf(new_obj.getString("numberInt")));
                        // Only a server numberInt strictly greater than the local versionCode
                        // starts an update. With a local version of 5, a server value of 6
                        // prompts, while 5 or 4 does nothing.
                        if (Integer.valueOf(new_obj.getString("numberInt")) != localVersion) {
                            if (Integer.valueOf(new_obj.getString("numberInt")) > localVersion) {
                                downLoadApk();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 9 retries the download only if the first permission was granted. A denial
        // under code 9 does nothing, and any other request code shows the manual-permission toast.
        switch (requestCode) {
            case 9:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downLoadApk();
                }
                break;
            default:
                Toast.makeText(getActivity().getApplicationContext(), "请手动打开文件操作权限", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /*
     *
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
        // Only runs while MainActivity.checkAlert is true. Choosing "skip" sets it to false, so
        // every later call in this process does nothing until something sets it back.
        if (MainActivity.checkAlert) {
            CustomDialog.Builder dialog = new CustomDialog.Builder(getActivity());
            // A force value of "2" builds the dialog with only the update button, so the user
            // cannot skip. Any other value also offers "skip".
            if (updataInfo.getForce().equals("2")) {
                dialog.setTitle("版本更新")
                        .setMessage(updataInfo.getExplain())
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The shared progress bar is made visible before the storage
                                // check, so it stays shown when the SD card branch posts its
                                // error.
                                CustomDialog.Builder.pb.setVisibility(View.VISIBLE);
                                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    Message message = new Message();
                                    message.what = SDCARD_NOMOUNTED;
                                    handler.sendMessage(message);
                                } else {
                                    // The download runs off the main thread. Any exception,
                                    // including the signature check failing inside installApk,
                                    // ends up as a DOWN_ERROR toast through the handler.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                File file = DownLoadManager.getFileFromServer(updataInfo.getUrl(), CustomDialog.Builder.pb);
                                                // Waits one second between finishing the download
                                                // and starting the install.
                                                sleep(1000);
                                                installApk(file);
                                            } catch (Exception e) {
                                                Message message = new Message();
                                                message.what = DOWN_ERROR;
                                                handler.sendMessage(message);
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                }
                            }
                        }).create().show();
            } else {
                dialog.setTitle("版本更新")
                        .setMessage(updataInfo.getExplain())
                        .setNegativeButton("跳过更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.checkAlert = false;
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CustomDialog.Builder.pb.setVisibility(View.VISIBLE);
                                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    Message message = new Message();
                                    message.what = SDCARD_NOMOUNTED;
                                    handler.sendMessage(message);
                                } else {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                File file = DownLoadManager.getFileFromServer(updataInfo.getUrl(), CustomDialog.Builder.pb);
                                                sleep(1000);
                                                installApk(file);
                                            } catch (Exception e) {
                                                Message message = new Message();
                                                message.what = DOWN_ERROR;
                                                handler.sendMessage(message);
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                }
                            }
                        }).create().show();
            }
        }

    }

    /*
     *  安装apk
     *
     */
    protected void installApk(File file) {
        // Any package whose signatures differ from the running app's is reported as a download
        // failure and never handed to the installer.
        if (!hasSameSignatureAsApp(file)) {
            Message message = new Message();
            message.what = DOWN_ERROR;
            handler.sendMessage(message);
            return;
        }
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        // The process is killed right after the installer is started, so nothing after this line
        // runs and the fragment's state is lost.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Compares the two signature lists as sets, so order and repeats are ignored: an archive
     * signed {A, B} matches an installed app signed {B, A}. A null archive (the file is not a
     * parseable package) or one with no signatures never matches.
     */
    private boolean hasSameSignatureAsApp(File file) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void getMesCount() {
        ArrayMap<String, Object> jsonParams = new ArrayMap<>();
        String url = "/api/msg/getUnReadMsg";
        Okhttp3.get(url, jsonParams, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String detail = info.getRetDetail();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(detail);
                    if (obj.getString("code").equals("200")) {
                        JSONObject new_obj = new JSONObject(obj.getString("data"));
                        // A count of "0" hides the badge instead of showing a zero.
                        if (new_obj.getString("noticeUnRead").equals("0")) {
                            mes01.setVisibility(View.GONE);
                        } else {
                            mes01.setText(new_obj.getString("noticeUnRead"));
                            mes01.setVisibility(View.VISIBLE);
                        }
                        notice.setText(new_obj.getString("msgUnRead") + "条");
                        // A backlog of "0" leaves the main marker at whatever value it already
                        // has.
                        if (!new_obj.getString("backlog").equals("0")) {
                            MainActivity.setMarker(Integer.valueOf(new_obj.getString("backlog")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                info.getRetDetail();
            }
        });
    }

    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(path).into(imageView);
        }
    }

    private void initBanner() {
        // The dialog is hidden in both onSuccess and onFailure, so each request closes it exactly
        // once.
        showProgressDialog(getActivity());
        ArrayMap<String, Object> jsonParams = new ArrayMap<>();
        String url = "/api/ade/getSlideShow";
        Okhttp3.get(url, jsonParams, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                hideProgressDialog();
                String detail = info.getRetDetail();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(detail);
                    if (obj.getString("code").equals("200")) {
                        JSONArray arr = new JSONArray(obj.getString("list"));
                        List<String> listAddress = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject objAddress = arr.getJSONObject(i);
                            // The key is spelled "adress" to match the response field. Renaming it
                            // here breaks every banner image.
                            listAddress.add(objAddress.getString("adress"));
                        }
                        //设置图片加载器
                        banner.setImageLoader(new GlideImageLoader());
                        //设置图片集合
                        banner.setImages(listAddress);
                        //banner设置方法全部调用完毕时最后调用
                        banner.start();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                String detail = info.getRetDetail();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(detail);
                    // Only a 401 in the failure body logs the user out. Other failure bodies just
                    // close the progress dialog.
                    if (obj.getString("code").equals("401")) {
                        // The local logout runs whether or not unbinding the push account
                        // succeeds, so a push failure never keeps a stale session.
                        mPushService.unbindAccount(new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                SharedPreferences settings = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                //清除currentuser
                                editor.putString("currentuser", null);
                                editor.commit();
                                // Application-wide exit is requested before LoginActivity is
                                // started.
                                SysApplication.getInstance().exit();
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                SharedPreferences settings = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                //清除currentuser
                                editor.putString("currentuser", null);
                                editor.commit();
                                SysApplication.getInstance().exit();
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 关闭等待框
     */
    public void hideProgressDialog() {
        // Safe to call before any dialog exists.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 打开等待框
     */
    public void showProgressDialog(Context context) {
        // One dialog is created on first use and reused afterwards. It is always made
        // non-cancelable before showing.
        if (progDialog == null) {
            progDialog = CustomProgressDialog.createDialog(context);
        }
        progDialog.setCancelable(false);
        progDialog.show();
    }

}
