/*
 * Lets the logged-in user capture a face photo, upload it to OSS storage and submit it with a
 * chosen entry reason. Once READ_PHONE_STATE is granted, the user id is loaded and two requests
 * run: getInfo fills the parallel reason lists and preselects the first reason, and getInfo2 shows
 * the stored face image. Tapping the image passes takePhoto's permission checks to the certificate
 * camera; onActivityResult then rotates, shows and uploads the result. faceUrl is set only when
 * the upload reports completion, and submitting needs it plus a reason.
 */
package com.renbevel.erp.activity.manager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.OssService;
import com.renbevel.erp.util.SaveImageToRaw;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.TimeUtils;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import win.smartown.android.library.certificateCamera.CameraActivity;

public class InputFaceActivity extends BaseActivity {
    ImageView back;
    ImageView inputface;
    private EditText describe;
    Button login_btn;
    private EditText dep;
    private int afCode = -1;
    SaveImageToRaw toRaw;
    Bitmap bitmap = null;
    /**
     * path is the file returned by the camera; faceUrl stays empty until an upload finishes, which
     * keeps the submit button rejecting the form.
     */
    String path = null, uid = "", faceUrl = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputface);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        inputface = findViewById(R.id.inputface);
        inputface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument is handed unchanged to CameraActivity.openCertificateCamera once
                // every needed permission is held.
                takePhoto(3);
            }
        });
        describe = findViewById(R.id.describe);
        dep = findViewById(R.id.dep);
        dep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(InputFaceActivity.this);
                // These arrays are built from the lists at tap time, so the dialog has no items
                // until getInfo has loaded; one index picks both the text shown and the value kept
                // in the tag.
                final String[] titles = (String[]) textList.toArray(new String[textList.size()]);
                final String[] values = (String[]) valueList.toArray(new String[valueList.size()]);
                builder.setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dep.setText(titles[which]);
                        // The tag holds the value later sent as inputCauseValue; only this handler
                        // and getInfo's first item set it.
                        dep.setTag(values[which]);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a finished upload sets faceUrl, and the face shown by getInfo2 does not
                // count, so a new photo must be taken on each visit before submitting.
                if (faceUrl.equals("") || faceUrl == null) {
                    Toast.makeText(getApplicationContext(), "人脸照片不可为空", Toast.LENGTH_SHORT).show();
                } else if (dep.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择录入原因", Toast.LENGTH_SHORT).show();
                } else {
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    map.put("userId", uid);
                    map.put("faceImgUrl", faceUrl);
                    map.put("inputCauseType", dep.getText().toString());
                    // inputCauseType carries the displayed text and inputCauseValue the tag, both
                    // taken from the same list index.
                    map.put("inputCauseValue", dep.getTag().toString());
                    map.put("inputCauseText", describe.getText().toString());
                    Okhttp3.postJSON(InputFaceActivity.this, "/api/ade/saveAdeFaceEntry", map, new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) {
                            String retDetail = info.getRetDetail();
                            try {
                                JSONObject object = new JSONObject(retDetail);
                                if (object.getString("code").equals("200")) {
                                    SharedPreferences infoPreferences = getSharedPreferences("login", MODE_PRIVATE);
                                    SharedPreferences.Editor edit = infoPreferences.edit();
                                    edit.putString("faceurl", faceUrl);
                                    // commit writes synchronously, so the stored face URL is in
                                    // place before the screen finishes.
                                    edit.commit();
                                    Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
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

            }
        });
        // uid, toRaw and the two loads run only when the permission is already granted; on first
        // launch the method returns right after requesting it, and they run once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 18);
            return;
        } else {
            SharedPreferences infoPreferences = getSharedPreferences("login", MODE_PRIVATE);
            uid = infoPreferences.getString("currentuser", "");
            toRaw = new SaveImageToRaw(getApplication());
            getInfo();
            getInfo2();
        }
    }

    public void getInfo2() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        // Sends no parameters. On a 200 response the faceUrl in the data object is loaded, with
        // the default avatar as placeholder, error and fallback image; it is only displayed and is
        // never copied into the faceUrl field.
        Okhttp3.get("/api/ade/v2/punchAttendances", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // Hides the dialog that getInfo showed, because getInfo's own callbacks do not
                // hide it.
                hideProgressDialog();
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        JSONObject object2 = new JSONObject(object.getString("data"));
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.default_avatar)
                                .error(R.mipmap.default_avatar)
                                .fallback(R.mipmap.default_avatar);
                        Glide.with(InputFaceActivity.this).load(object2.getString("faceUrl")).apply(options).into(inputface);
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
     * Parallel lists: index i of textList is the text and index i of valueList its value.
     */
    ArrayList textList = new ArrayList<>(), valueList = new ArrayList<>();

    public void getInfo() {
        // The dialog opened here is closed by getInfo2's callbacks.
        showProgressDialog(this);
        ArrayMap<String, Object> map = new ArrayMap<>();
        // The same key names the array that is read back from the response data.
        map.put("groupChars", "luruyuanyin");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(retDetail);
                    if (object.getString("code").equals("200")) {
                        JSONObject object1 = new JSONObject(object.getString("data"));
                        JSONArray array = new JSONArray(object1.getString("luruyuanyin"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object5 = array.getJSONObject(i);
                            // The first item is preselected so a reason is set without opening the
                            // dialog; an empty array leaves dep empty, and the submit check then
                            // asks for a reason.
                            if (i == 0) {
                                dep.setText(object5.getString("itemText"));
                                dep.setTag(object5.getString("itemValue"));
                            }
                            // Items are appended, so the lists grow if this method runs again.
                            textList.add(object5.getString("itemText"));
                            valueList.add(object5.getString("itemValue"));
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
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request and result codes of the certificate camera
        if (requestCode == 19 && resultCode == 20) {
            path = CameraActivity.getResult(data);
            if (!TextUtils.isEmpty(path)) {
                // The decoded image is copied to a mutable RGB_565 bitmap, two bytes per pixel,
                // before any rotation.
                bitmap = BitmapFactory.decodeFile(path);
                bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                // A landscape capture, such as 1920 by 1080, is passed to toRaw.rotateBitmap; a
                // square or portrait image is shown as it is.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    bitmap = toRaw.rotateBitmap(bitmap);
                }
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.default_avatar)
                        .error(R.mipmap.default_avatar)
                        .fallback(R.mipmap.default_avatar);
                Glide.with(this).load(bitmap).apply(options).into(inputface);
                OssService ossService = new OssService(this);
                ossService.initOSSClient();
                // The upload key joins the uid, an underscore, the time from
                // TimeUtils.getCurTimeLong and the file name after the last slash, with no
                // separator between the last two. For uid 42 and a path ending in /a.jpg this
                // gives 42_<time>a.jpg.
                String filename = uid + "_" + TimeUtils.getCurTimeLong() + path.substring(path.lastIndexOf("/") + 1, path.length());
                // The file uploaded is the original at path, not the rotated bitmap shown above,
                // and it is stored under the face/ folder.
                ossService.beginupload(this, "face/" + filename, path);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double progress) {
                        // Only a progress value of exactly 100 sets faceUrl, built from the imgUrl
                        // string resource plus the same face/ key; until then the submit check
                        // rejects the form.
                        if (progress == 100) {
                            faceUrl = getResources().getString(R.string.imgUrl) + "face/" + filename;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera and storage requests from takePhoto share code 18 but fail the READ_PHONE_STATE
        // test, so after granting them the user must tap the image again to open the camera.
        if (requestCode == 18 && permissions.length > 0 && grantResults.length > 0
                && Manifest.permission.READ_PHONE_STATE.equals(permissions[0])
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences infoPreferences = getSharedPreferences("login", MODE_PRIVATE);
            uid = infoPreferences.getString("currentuser", "");
            toRaw = new SaveImageToRaw(getApplication());
            getInfo();
            getInfo2();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks for camera, then write storage, then read storage, requesting only the first missing
     * one per call. Up to three taps can be needed before openCertificateCamera is reached, since
     * all three permissions must be held.
     */
    private void takePhoto(int afCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 18);
            return;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //应用没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
            return;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //应用没有读的权限，去申请读的权限，会弹出对话框
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 18);
            return;
        } else {
            CameraActivity.openCertificateCamera(this, afCode);
        }
    }
}
