/*
 * Support management menu. The back button closes the screen with a slide-out animation. Each of
 * the four rows opens its own support activity with a slide-in animation, and no data is loaded or
 * passed along.
 */
package com.renbevel.erp.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbevel.erp.R;
import com.renbevel.erp.util.StatusBarUtil;

/**
 * 支援管理
 */
public class SupportActivity extends BaseActivity {
    /**
     * Row views wired in order to SupportZhipaiActivity, SupportXuqiuActivity,
     * SupportShenheActivity and SupportWoyaoActivity.
     */
    LinearLayout supportzhipai, supportxuqiu, supportshenhe, woyaozhiyuan;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that the exit uses these slide animations instead
                // of the default transition.
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        supportzhipai = findViewById(R.id.supportzhipai);
        supportxuqiu = findViewById(R.id.supportxuqiu);
        supportshenhe = findViewById(R.id.supportshenhe);
        woyaozhiyuan = findViewById(R.id.woyaozhiyuan);
        supportzhipai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SupportActivity.this, SupportZhipaiActivity.class));
                // The same forward slide pair is applied after every startActivity on this screen.
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        supportxuqiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SupportActivity.this, SupportXuqiuActivity.class));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        supportshenhe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SupportActivity.this, SupportShenheActivity.class));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        woyaozhiyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SupportActivity.this, SupportWoyaoActivity.class));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });

    }
}
