/*
 * Shows a contact card built from the launching Intent's extras: img_url for the round avatar,
 * label for the name, blabel for the unit, post_name for the position and account for the phone
 * number. The only loading done here is Glide fetching the avatar. Tapping the avatar opens the
 * image viewer when a URL was passed, and tapping the phone line hands the account to call.
 */
package com.renbevel.erp.activity.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.renbevel.erp.R;
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.SysApplicationSub;

public class PersonalHome extends BaseActivity {
    ImageView back;

    ImageView m_avatar;

    TextView m_name,m_unit,m_department,m_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_home);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        // Registers this screen with the SysApplicationSub singleton during setup.
        SysApplicationSub.getInstance().addActivity(this);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_right2,R.anim.slide_left2);
            }
        });
        m_avatar=findViewById(R.id.m_avatar);
        m_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without img_url there is nothing to enlarge, so the tap does nothing.
                    if (getIntent().getStringExtra("img_url")!=null)
                    {
                        ImageGesture.show(PersonalHome.this, getIntent().getStringExtra("img_url"));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        m_name=findViewById(R.id.m_name);
        m_unit=findViewById(R.id.m_unit);
        m_department=findViewById(R.id.m_department);
        m_tel=findViewById(R.id.m_tel);

        try{
            // The same avatar image serves as placeholder while loading, as error image when the
            // load fails and as fallback when img_url is null; CircleCrop then rounds whichever
            // image ends up shown.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.avatar)
                    .error(R.mipmap.avatar)
                    .fallback(R.mipmap.avatar);
            Glide.with(this).load(getIntent().getStringExtra("img_url")).apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(m_avatar);

            m_name.setText(getIntent().getStringExtra("label"));
            m_unit.setText("单位："+getIntent().getStringExtra("blabel"));
            m_department.setText("职位："+getIntent().getStringExtra("post_name"));
            m_tel.setText("电话："+getIntent().getStringExtra("account"));
            m_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Reads the account extra again at tap time rather than the label text, so
                        // the number passed to call has no prefix.
                        call(getIntent().getStringExtra("account"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
