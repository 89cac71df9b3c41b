/*
 * Signs a user in with phone number and password through an OAuth password-grant request, then
 * binds the returned user id to the cloud push service before leaving the screen. Saved
 * credentials from the private "login" preferences fill the two fields when the screen opens. On a
 * successful token response, the tokens, their expiry and the app model are written to
 * preferences, and the token is also set on Okhttp3. The credentials and current user are saved,
 * and the next screen is chosen by appModel, only after push binding succeeds.
 */
package com.renbevel.erp.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.renbevel.erp.R;
import com.renbevel.erp.activity.user.UserMainActivity;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.DeviceInfo;
import com.renbevel.erp.util.SPUtils;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.TimeUtils;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    EditText username, password;
    Button login_btn;

    //阿里云推送
    private CloudPushService mPushService;
    /**
     * Set inside the token callback and read later by the push-binding callback, which runs
     * asynchronously, so it has to live in a field rather than a local.
     */
    String userId = "";

    /**
     * Also read by the binding callback: "0" leads to MainActivity, "1" to UserMainActivity.
     */
    String appModel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setImmersiveStatusBar(LoginActivity.this, true);

        // The push service is fetched once here so that bindAccount can be called as soon as a
        // token arrives.
        mPushService = PushServiceFactory.getCloudPushService();

        login_btn = findViewById(R.id.login_btn);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);

        //保存登录账号密码
        SharedPreferences pref = getSharedPreferences("login", Activity.MODE_PRIVATE);
        // Both default to "", so on first launch the fields start empty and the click handler's
        // empty checks apply.
        String appUser = pref.getString("appUser", "");
        String appPwd = pref.getString("appPwd", "");
        username.setText(appUser);
        password.setText(appPwd);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is checked before the password, so only one toast shows at a
                // time. Only a truly empty string is rejected; spaces pass.
                if (username.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"请输入手机号",Toast.LENGTH_SHORT).show();
                }else if(password.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"请输入密码",Toast.LENGTH_SHORT).show();
                }else {
                    showProgressDialog(LoginActivity.this);
                    // Sent as an OAuth password grant. "type" marks the client platform as
                    // android.
                    ArrayMap<String, Object> paramMap = new ArrayMap<>();
                    paramMap.put("grant_type", "password");
                    paramMap.put("username", username.getText().toString());
                    paramMap.put("password", password.getText().toString());
                    paramMap.put("type","android");

                    // Device and app version details travel with every login request alongside the
                    // credentials.
                    paramMap.put("deviceId", DeviceInfo.getDeviceId());
                    paramMap.put("deviceVersion", DeviceInfo.getDeviceVersion());
                    paramMap.put("sysVersion", DeviceInfo.getSysVersion());
                    paramMap.put("appVersion", DeviceInfo.getVersionName(LoginActivity.this));

                    Okhttp3.firstPost(LoginActivity.this, "/oauth/token", paramMap, new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) throws IOException {
                            hideProgressDialog();
                            String result = info.getRetDetail();

                            try {
                                JSONObject jsonobj = new JSONObject(result);
                                // The code is compared as a string, so "200" must arrive exactly.
                                // A missing "code", or any other key read below, throws
                                // JSONException and lands in the catch.
                                if (jsonobj.getString("code").equals("200")) {
                                    SPUtils.put(LoginActivity.this,"access_token",jsonobj.getString("access_token"));
                                    SPUtils.put(LoginActivity.this,"refresh_token",jsonobj.getString("refresh_token"));
                                    // What is stored is the value TimeUtils.getCurTimeLong derives
                                    // from the server's expires_in, not the raw field.
                                    SPUtils.put(LoginActivity.this,"expires_in",TimeUtils.getCurTimeLong(jsonobj.getString("expires_in")));
                                    appModel = jsonobj.getString("appModel");
                                    SPUtils.put(LoginActivity.this,"appModel",appModel);
                                    // Kept in memory on Okhttp3 as well as in preferences.
                                    Okhttp3.token = jsonobj.getString("access_token");
                                    userId = jsonobj.getString("userId");
                                    //绑定阿里云通知
                                    mPushService.bindAccount(userId, new CommonCallback() {
                                        @Override
                                        public void onSuccess(String s) {
                                            SharedPreferences pref = getSharedPreferences("login", Activity.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = pref.edit();

                                            // Credentials are written only on a successful bind.
                                            // If a login's binding fails, the values prefilled
                                            // next time stay unchanged.
                                            editor.putString("currentuser", userId);
                                            editor.putString("appModel", appModel);
                                            editor.putString("appUser", username.getText().toString());
                                            editor.putString("appPwd", password.getText().toString());
                                            editor.commit();

                                            // If appModel is neither "0" nor "1", no activity
                                            // starts, but finish() below still closes this screen.
                                            if (appModel.equals("0")){
                                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                            }else if (appModel.equals("1")){
                                                startActivity(new Intent(LoginActivity.this, UserMainActivity.class));
                                            }
                                            finish();
                                            overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
                                        }
                                        @Override
                                        public void onFailed(String s, String s1) {
                                            // By this point the tokens and appModel are already
                                            // saved, yet the user stays on the login screen.
                                            Toast.makeText(getApplicationContext(),"通知消息绑定失败，请联系管理员",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(),jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            }catch (JSONException e) {
                                // Reached when the body is not JSON or lacks an expected key; the
                                // user sees the same server-error toast as on a network failure.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),"服务器错误",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            // The dialog is dismissed first so that a failed request does not
                            // leave the spinner on screen.
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(),"服务器错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }
}
