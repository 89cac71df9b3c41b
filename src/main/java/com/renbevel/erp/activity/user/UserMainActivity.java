/*
 * Staff home screen: it hosts UserFragment, loads the current user's record, and keeps repeating
 * location running while visible to decide whether the user is inside the attendance area. Each
 * good fix stores its address in MainActivity.address. It sets the static isOK to true when the
 * point lies inside a polygon from UserFragment.branchLocation, or, with WiFi on, when macAddress
 * matches an entry in UserFragment.mac. macAddress and wifiStatus are only read here. Location
 * starts in onResume, stops in onPause, and the client is destroyed in onDestroy.
 */
package com.renbevel.erp.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.renbevel.erp.R;
import com.renbevel.erp.activity.manager.DefaultFragment;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.CheckPermissionsActivity;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.SysApplication;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工模式首页：承载 UserFragment，定位并判断是否在考勤范围
 */
public class UserMainActivity extends CheckPermissionsActivity {

    public static boolean isOK = false;          // 是否在考勤范围
    public static String macAddress = "";        // 本机连接的WiFi MAC地址
    public static String gpsStatus = "";         // GPS设置状态："1"为打开
    public static String wifiStatus = "";        // WiFi设置状态："1"为打开

    //---------------------------定位--------------------------------//
    private AMapLocationClient locationClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);
        // Registered so that SysApplication's exit, called on logout, can reach this screen.
        SysApplication.getInstance().addActivity(this);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new UserFragment())
                    .commit();
        }
        getInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取位置信息
        initLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only updates stop here; the client and its options are kept so that onResume restarts
        // the same client.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 19/20: the certificate camera was opened with this activity, so its photo is handed on
        if (requestCode == 19 && resultCode == 20) {
            // The content fragment is looked up when the result arrives, so a fragment restored by
            // the fragment manager is found too.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 获取用户信息：表单（请假等）从 DefaultFragment.objUser 读取申请人
     */
    private void getInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The stored "currentuser" id is sent, or the default when none is stored.
        params.put("id", sharedPreferences.getString("currentuser", ""));
        Okhttp3.get("/api/org/findSysUser", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                try {
                    JSONObject json = new JSONObject(info.getRetDetail());
                    // On any other code or a network failure, objUser keeps its previous value.
                    if (json.getString("code").equals("200")) {
                        DefaultFragment.objUser = new JSONObject(json.getString("data"));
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

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Options are set only when the client is first created; later resumes just restart it.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
            option.setGpsFirst(false);
            option.setHttpTimeOut(30000);
            option.setInterval(5000);//定位间隔
            option.setNeedAddress(true);//返回逆地理地址信息
            // Repeating mode with the 5000 ms interval, so isOK is recomputed about every five
            // seconds while the screen is resumed.
            option.setOnceLocation(false);
            option.setOnceLocationLatest(false);
            // setLocationProtocol is static, so it applies to every location client in the
            // process, not only this one.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
            option.setSensorEnable(false);
            option.setWifiScan(true);
            option.setLocationCacheEnable(true);
            option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(locationListener);
        }
        locationClient.startLocation();
    }

    /**
     * 定位监听：在考勤范围多边形内，或连接的WiFi在考勤MAC列表中，即为在范围
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Failed fixes return early, leaving isOK and the address as they were.
            if (location == null || location.getErrorCode() != 0) {
                return;
            }
            // UserFragment sends this address as punchLocation
            MainActivity.address = location.getAddress();
            boolean in = false;
            try {
                // branchLocation: JSON array of polygons, "lng,lat;lng,lat;..."
                if (UserFragment.branchLocation != null && !UserFragment.branchLocation.equals("")) {
                    JSONArray array = new JSONArray(UserFragment.branchLocation);
                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    // Stops at the first polygon that contains the point.
                    for (int i = 0; i < array.length() && !in; i++) {
                        String[] str = array.get(i).toString().split(";");
                        List<LatLng> pts = new ArrayList<LatLng>();
                        for (int j = 0; j < str.length; ++j) {
                            String[] temp = str[j].split(",");
                            // Example: "120.1,30.2;120.3,30.2;120.3,30.4" gives three vertices,
                            // each split as lng,lat and stored as LatLng(30.2, 120.1) and so on.
                            pts.add(new LatLng(Double.valueOf(temp[1]), Double.valueOf(temp[0])));
                        }
                        in = ptInPolygon(point, pts);
                    }
                }
            } catch (Exception e) {
                // An exception can only happen while in is still false, so a bad JSON value, a
                // vertex without a comma or a non-number drops to the WiFi check.
                e.printStackTrace();
            }
            // WiFi is consulted only when no polygon matched and wifiStatus is "1".
            if (!in && wifiStatus.equals("1") && UserFragment.mac != null) {
                try {
                    for (int i = 0; i < UserFragment.mac.length(); i++) {
                        // Matching uses exact string equality, so case and separators must agree
                        // with macAddress.
                        if (UserFragment.mac.getJSONObject(i).getString("mac").equals(macAddress)) {
                            in = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Written on every successful fix, so leaving the area clears the flag on the next
            // update.
            isOK = in;
        }
    };

    /**
     * 射线法判断点是否在多边形内
     */
    private static boolean ptInPolygon(LatLng point, List<LatLng> pts) {
        // Casts a ray from the point towards higher latitude and counts the edges it crosses; an
        // odd count means inside.
        boolean inside = false;
        for (int i = 0; i < pts.size(); i++) {
            LatLng p1 = pts.get(i);
            // The modulo closes the ring by joining the last vertex back to the first.
            LatLng p2 = pts.get((i + 1) % pts.size());
            // Edges of constant longitude run parallel to the ray and are skipped, which also
            // keeps the division below from dividing by zero.
            if (p1.longitude == p2.longitude) {
                continue;
            }
            // The half-open range counts a vertex shared by two edges only once.
            if (point.longitude >= Math.min(p1.longitude, p2.longitude)
                    && point.longitude < Math.max(p1.longitude, p2.longitude)) {
                // Example: a square with corners (lat, lng) (0,0), (0,2), (2,2), (2,0) and the
                // point lat 1, lng 1. The lat-0 edge gives 0, which is not above 1. The lat-2 edge
                // gives 2, which is above 1, so there is one crossing and the point is inside.
                double lat = (point.longitude - p1.longitude) * (p2.latitude - p1.latitude)
                        / (p2.longitude - p1.longitude) + p1.latitude;
                if (lat > point.latitude) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            // The client is released only here; onPause merely stops it.
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
