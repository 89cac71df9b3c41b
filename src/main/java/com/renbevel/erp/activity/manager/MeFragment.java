/*
 * Shows the signed-in user's profile on the "我的" tab and links its entries to the attendance, team
 * sign-in, workflow and settings screens. onStart binds every view through the host activity,
 * registers the listeners, reads the current user id and appModel from the "login" preferences and
 * then calls getInfo. getInfo fetches the user from the server, stores the parsed record in
 * DefaultFragment.objUser and fills the name, post, department and avatar. It logs out when the
 * appModel differs or the request fails, and outLogin clears the stored credentials and moves to
 * LoginActivity.
 */
package com.renbevel.erp.activity.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.SysApplication;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment {
    LinearLayout mes,workflow01,workflow02,workflow03,personal,attendance,teamattendance,setting;
    ImageView avatar;
    TextView name,unit,department;
    Button outlogin;
    String uid = "",appModel="";
    /**
     * When true, the next onStart clears it and switches the main tabs to index 1, so it takes
     * effect only once.
     */
    public static boolean xt = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.me_fragment,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are found through getActivity() rather than through the fragment's own view, which
        // works because this fragment's layout sits inside the activity. onStart runs on every
        // return to the screen, so the listeners are set again and getInfo repeats each time.
        personal = getActivity().findViewById(R.id.personal);
        attendance = getActivity().findViewById(R.id.attendance);
        attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),AttendanceActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        teamattendance = getActivity().findViewById(R.id.teamattendance);
        teamattendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),TeamSigninActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        workflow01 = getActivity().findViewById(R.id.workflow01);
        workflow01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three workflow entries open the same WorkflowActivity and differ only in the
                // "leibie" extra: "4" here, then "2" and "3".
                startActivity(new Intent(getActivity(),WorkflowActivity.class).putExtra("leibie","4"));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        workflow02 = getActivity().findViewById(R.id.workflow02);
        workflow02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),WorkflowActivity.class).putExtra("leibie","2"));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        workflow03 = getActivity().findViewById(R.id.workflow03);
        workflow03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),WorkflowActivity.class).putExtra("leibie","3"));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        outlogin = getActivity().findViewById(R.id.outlogin);
        outlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outLogin();
            }
        });
        setting = getActivity().findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),SettingActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        //个人选项
        avatar = getActivity().findViewById(R.id.m_avatar);
        name = getActivity().findViewById(R.id.m_name);
        unit = getActivity().findViewById(R.id.m_unit);
        department = getActivity().findViewById(R.id.m_department);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // An empty uid, when no user is stored, is still sent to the server as the id parameter.
        uid = sharedPreferences.getString("currentuser", "");
        appModel = sharedPreferences.getString("appModel", "");
        getInfo();
        // selectTab uses MainActivity's static controller, so this depends on a MainActivity
        // having been created first.
        if (xt){
            xt =false;
            MainActivity.selectTab(1);
        }

    }

    /*
    * 获取用户信息
    */
    public void getInfo() {
        // The reply is expected to be JSON with a "code" field. On "200" its "data" field is
        // itself a JSON string, which is parsed a second time into DefaultFragment.objUser and
        // replaces the envelope stored there a moment earlier.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("id", uid);
        Okhttp3.get("/api/org/findSysUser",params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                try {
                    DefaultFragment.objUser = new JSONObject(retDetail);
                    if (DefaultFragment.objUser.getString("code").equals("200")) {
                        DefaultFragment.objUser = new JSONObject(DefaultFragment.objUser.getString("data"));
                        if (DefaultFragment.objUser != null) {
                            // A record whose appModel differs from the value saved at login ends
                            // the session instead of being displayed.
                            if (DefaultFragment.objUser.getString("appModel").equals(appModel)) {
                                name.setText("姓名：" + DefaultFragment.objUser.getString("label"));
                                unit.setText("职位：" + DefaultFragment.objUser.getString("plabel"));
                                department.setText("部门：" + DefaultFragment.objUser.getString("blabel"));
                                RequestOptions options = new RequestOptions()
                                        .placeholder(R.mipmap.avatar)//加载成功前显示的图片
                                        .error(R.mipmap.avatar)//加载错误后的显示图片
                                        .fallback(R.mipmap.avatar);//url为空的时候,显示的图片
                                // The bundled avatar is shown while loading, on error and when the
                                // URL is null, and the loaded image is cropped to a circle.
                                Glide.with(getActivity()).load(DefaultFragment.objUser.getString("avatar")).apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatar);
                            } else {
                                outLogin();
                            }
                        }
                    } else {
                        // For a code other than "200", the server's msg is shown and the labels
                        // keep their previous text.
                        Toast.makeText(getActivity().getApplicationContext(), DefaultFragment.objUser.getString("msg"),  Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {            // JSON Error
                    // A malformed reply or a missing field is only logged, and no logout follows.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {      // Connect server Failure
                // Any failure to reach the server logs the user out.
                outLogin();
            }
        });
    }

    private void outLogin(){
        // putString with null removes the key, and commit writes synchronously, so the stored user
        // id is gone before the login screen starts.
        SharedPreferences.Editor shar = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).edit();
        shar.putString("currentuser", null);
        shar.commit();
        // The token and the shared user list are cleared so the next login starts without values
        // left over from this session.
        Okhttp3.token = "";
        DefaultFragment.arrUser = null;
        SysApplication.getInstance().exit();
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }

}
