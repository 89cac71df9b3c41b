/*
 * Lets the logged-in user set a new password. The user id is read once from the "login"
 * preferences when the screen opens. Tapping the button checks that the new password is non-empty
 * and matches its confirmation, then posts both values as JSON to the update endpoint behind a
 * progress dialog. The server's "msg" is shown as a toast, and the screen closes only when "code"
 * is "200".
 */
package com.renbevel.erp.activity.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPwdActivity extends BaseActivity {
    Button login_btn;
    ImageView back;
    EditText username,password,password2;
    /**
     * Stays "" if no "currentuser" is stored, and is then sent as-is.
     */
    String userId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        //沉浸式状态栏
        StatusBarUtil.setImmersiveStatusBar(EditPwdActivity.this, true);
        login_btn=findViewById(R.id.login_btn);
        username=findViewById(R.id.username);
        password=findViewById(R.id.password);
        password2=findViewById(R.id.password2);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish() so the exit plays the slide animations instead of the
                // default transition.
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = prefs.getString("currentuser", "");
        //修改密码
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exact emptiness is rejected, so a password of spaces passes.
                if(password.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
                }else {
                    if(!password2.getText().toString().equals(password.getText().toString())){
                        Toast.makeText(getApplicationContext(), "密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
                        // Only the confirmation is cleared; the first entry is kept for retyping.
                        password2.setText("");
                    }else {
                        // Both callbacks hide this dialog, so it does not stay up once the request
                        // ends.
                        showProgressDialog(EditPwdActivity.this);
                        ArrayMap<String, Object> jsonParams = new ArrayMap<>();
                        jsonParams.put("pwd", password.getText().toString());
                        jsonParams.put("userId", userId);
                        String url = "/api/org/updatePwd";
                        Okhttp3.postJSON(EditPwdActivity.this, url, jsonParams, new Callback() {

                            @Override
                            public void onSuccess(HttpInfo info) throws IOException {
                                hideProgressDialog();
                                String detail = info.getRetDetail();
                                JSONObject obj = null;
                                try {
                                    // A body such as {"code":200,"msg":"ok"} works because
                                    // getString turns the number 200 into "200".
                                    obj = new JSONObject(detail);
                                    Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                    if (obj.getString("code").equals("200")) {
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "服务器返回异常,请确认密码是否已修改", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // Only the dialog is hidden; no message is shown and the inputs
                                // stay filled.
                                hideProgressDialog();
                            }
                        });
                    }
                }
            }
        });
    }


}
