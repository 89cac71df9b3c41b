/*
 * Settings screen offering a password change and logout. Logout clears the stored current user in
 * the "login" preferences and resets the in-memory token and cached user list. It then calls
 * SysApplication's exit, opens the login screen and finishes itself.
 */
package com.renbevel.erp.activity.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.SysApplication;

/**
 * 设置：修改密码、退出登录
 */
public class SettingActivity extends BaseActivity {
    ImageView back;
    LinearLayout editpwd;
    Button outlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        editpwd = findViewById(R.id.editpwd);
        editpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, EditPwdActivity.class));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        outlogin = findViewById(R.id.outlogin);
        outlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outLogin();
            }
        });
    }

    /**
     * 退出登录：清除当前用户，关闭主页面，回到登录页
     */
    private void outLogin() {
        // commit writes synchronously, so the cleared user is stored before the login screen
        // starts.
        SharedPreferences.Editor shar = getSharedPreferences("login", Context.MODE_PRIVATE).edit();
        shar.putString("currentuser", null);
        shar.commit();
        // The shared request token and DefaultFragment's cached user list are reset, so neither
        // keeps the previous account in static state.
        Okhttp3.token = "";
        DefaultFragment.arrUser = null;
        SysApplication.getInstance().exit();
        // The login screen is started only after exit has been called on the registered screens.
        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
        // This screen is not in SysApplication's list, so it closes itself.
        finish();
        overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }
}
