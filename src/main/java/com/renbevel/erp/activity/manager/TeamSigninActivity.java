package com.renbevel.erp.activity.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renbevel.erp.R;
import com.renbevel.erp.util.StatusBarUtil;

/**
 * 团队考勤：承载 TeamDayFragment。
 * The fragment starts SelectDep itself, so its result comes back to it through the fragment
 * manager without being handed on here.
 */
public class TeamSigninActivity extends BaseActivity {
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_signin);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new TeamDayFragment())
                    .commit();
        }
    }
}
