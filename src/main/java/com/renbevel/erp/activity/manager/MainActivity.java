/*
 * Hosts the app's five bottom-navigation tabs and runs continuous AMap location tracking that
 * decides whether the device counts as inside an attendance area. onCreate builds the tab bar and
 * registers a listener. setDefaultFragment then adds all five fragments to one container and shows
 * the first, and later tab selections only toggle visibility, so each fragment keeps its state.
 * onResume restarts a location client whose listener writes each fix into public static fields and
 * sets isOK, first by testing the fix against polygons from SigninActivity.branchLocation and then
 * by a MAC-address match. The static navigation controller lets other classes badge or switch tabs
 * once an instance has been created.
 */
package com.renbevel.erp.activity.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.renbevel.erp.R;
import com.renbevel.erp.util.CheckPermissionsActivity;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.SysApplication;
import com.renbevel.erp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends CheckPermissionsActivity {
    /**
     * Static so setMarker and selectTab can reach it without an instance; it holds the controller
     * of the most recently created activity and is null until onCreate has run.
     */
    static NavigationController navigationController;
    ShenqingFragment shenqingFragment;
    ApplyFragment applyFragment;
    WorkflowFragment workflowFragment;
    DefaultFragment approvalFragment;
    MeFragment meFragment;
    ImageView daka;
    PageNavigationView navigation;
    /**
     * The fragment last chosen through the tab listener, shenqingFragment until then;
     * onActivityResult forwards results only to it.
     */
    Fragment currentFragment;
    FragmentManager fragmentManager;

    /**
     * Process-wide results of the latest location callback; the listener overwrites them on every
     * successful fix, so readers see whichever fix arrived last.
     */
    public static boolean isOK = false;          // 是否在考勤范围
    public static String locationAddr = "";      // 位置名称
    public static String address = "";           // 地址信息描述
    public static String peopleOrPost = "0";     // 人员岗位
    /**
     * Neither this nor gpsStatus and wifiStatus is assigned in this class; the location listener
     * only reads them, comparing macAddress against the entries of SigninActivity.mac.
     */
    public static String macAddress = "";        //本机MAC地址

    public static double longValue = 0;          // 经度
    public static double latValue = 0;           // 纬度

    public static boolean checkAlert = true;
    /**
     * Compared with the exact string "1"; any other value, including the empty default, counts as
     * off in the listener.
     */
    public static String gpsStatus = "";                // GPS设置状态："1"为打开
    public static String wifiStatus = "";               // WiFi设置状态："1"为打开

    public static String sqType = "";           //申请类型
    public static String pageName = "";         //工作流页面

    //---------------------------定位--------------------------------//
    private AMapLocationClient locationClient = null;
    /**
     * Both location fields are recreated by initLocation on each onResume, and the client is
     * released in onDestroy, so at most one client from this activity delivers fixes at a time.
     */
    private AMapLocationClientOption locationOption = null;

    /**
     * Order matters: the tab listener is registered before setDefaultFragment, which creates
     * fragmentManager and the five fragments that the listener dereferences and then selects tab
     * 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SysApplication.getInstance().addActivity(this);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        daka = findViewById(R.id.daka);
        daka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        navigation= findViewById(R.id.navigation);
        // The item order fixes the indices used by onSelected, setMarker, selectTab and
        // currentPosition.
        navigationController=navigation.material()
                .addItem(R.mipmap.home_n,R.mipmap.home,"首页",getResources().getColor(R.color.actionsheet_blue))
                .addItem(R.mipmap.apply_n,R.mipmap.apply,"协同",getResources().getColor(R.color.actionsheet_blue))
                .addItem(R.mipmap.signin_n,R.mipmap.signin,"申请",getResources().getColor(R.color.actionsheet_blue))
                .addItem(R.mipmap.workflow_n,R.mipmap.workflow,"应用",getResources().getColor(R.color.actionsheet_blue))
                .addItem(R.mipmap.me_n,R.mipmap.me,"我的",getResources().getColor(R.color.actionsheet_blue))
                .build();
        // Each case shows exactly one fragment and hides the other four in a single transaction,
        // after recording the index and the fragment; indices outside 0–4 do nothing.
        navigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                switch (index) {
                    case 0:
                        currentPosition = 0;
                        currentFragment = approvalFragment;
                        transaction.show(approvalFragment);
                        transaction.hide(applyFragment);
                        transaction.hide(shenqingFragment);
                        transaction.hide(workflowFragment);
                        transaction.hide(meFragment);
                        // commit throws IllegalStateException when called after the activity has
                        // saved its state; the exception is dropped, so the visible fragment stays
                        // as it was even though currentPosition and currentFragment were already
                        // updated.
                        try {
                            transaction.commit();
                        } catch (Exception e) { }
                        break;
                    case 1:
                        currentPosition = 1;
                        currentFragment = applyFragment;
                        transaction.show(applyFragment);
                        transaction.hide(approvalFragment);
                        transaction.hide(shenqingFragment);
                        transaction.hide(workflowFragment);
                        transaction.hide(meFragment);
                        try {
                            transaction.commit();
                        } catch (Exception e) { }
                        break;
                    case 2:
                        currentPosition = 2;
                        currentFragment = shenqingFragment;
                        transaction.show(shenqingFragment);
                        transaction.hide(approvalFragment);
                        transaction.hide(applyFragment);
                        transaction.hide(workflowFragment);
                        transaction.hide(meFragment);
                        try {
                            transaction.commit();
                        } catch (Exception e) { }
                        break;
                    case 3:
                        currentPosition = 3;
                        currentFragment = workflowFragment;
                        transaction.show(workflowFragment);
                        transaction.hide(approvalFragment);
                        transaction.hide(applyFragment);
                        transaction.hide(shenqingFragment);
                        transaction.hide(meFragment);
                        try {
                            transaction.commit();
                        } catch (Exception e) { }
                        break;
                    case 4:
                        currentPosition = 4;
                        currentFragment = meFragment;
                        transaction.show(meFragment);
                        transaction.hide(approvalFragment);
                        transaction.hide(applyFragment);
                        transaction.hide(workflowFragment);
                        transaction.hide(shenqingFragment);
                        try {
                            transaction.commit();
                        } catch (Exception e) { }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeat(int index) {
            }
        });
        setDefaultFragment();
    }
    /**
     * Puts a count badge on tab 1 (协同). It needs a MainActivity to have finished onCreate,
     * otherwise navigationController is null.
     */
    public static void setMarker(int newCount){
        navigationController.setMessageNumber(1,newCount);
    }

    /**
     * Location restarts every time the activity returns to the foreground; initLocation tears down
     * the previous client first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //获取位置信息
        initLocation();
        SharedPreferences sharedPreferences = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        String currentuser = sharedPreferences.getString("currentuser", "");
        //通知获取，点击跳转
        getPush();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getPush();
    }
    //通知获取，点击跳转
    public void getPush(){
        try{
            getIntent().getStringExtra("action");
        } catch (Exception e) {}
    }

    /**
     * Only the pair requestCode 19 with resultCode 20 is passed on, and only to currentFragment
     * rather than to all five fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 19 && resultCode == 20) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 初始化定位
     *
     */
    private void initLocation() {
        // Destroying the old client before creating a new one keeps repeated onResume calls from
        // stacking clients and listeners.
        if (null != locationClient) {
            locationClient.onDestroy();
        }
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // 启动定位
        locationClient.startLocation();
    }
    /**
    *
     * 条件：  t = ((p2.y - p1.y) * (point.x - p1.x) / (p2.x - p1.x)) + p1.y
     * p1、p2是检测环侧面线段上的2个点，point是检测点。
    *
    **/

    public boolean PtInPolygon(LatLng point, List<LatLng> polygon){
        // Ray casting: counts the edges crossed by a ray from point toward higher latitude, and an
        // odd count means inside. j holds the count so far, k the count after the current edge,
        // and the loop header copies k back into j.
        int i=0;
        int j=0;
        int k;
        for(; i < polygon.size(); j = k)
        {
            LatLng localLatLng1 = polygon.get(i);
            // m wraps to 0 for the last vertex, so the final edge joins it back to the first and
            // closes the ring.
            int m = (i + 1) % polygon.size();
            LatLng localLatLng2 = polygon.get(m);
            k = j;
            // Edges whose two ends share a longitude are skipped, which also keeps the division
            // below from dividing by zero. The half-open test min <= longitude < max counts a
            // vertex shared by two edges once, not twice.
            if (localLatLng1.longitude != localLatLng2.longitude)
                if (point.longitude >= Math.min(localLatLng1.longitude, localLatLng2.longitude))
                {
                    k = j;
                    if (point.longitude < Math.max(localLatLng1.longitude, localLatLng2.longitude))
                    {
                        k = j;
                        // Interpolates the edge's latitude at the point's longitude and counts a
                        // crossing when it lies north of the point. Example with (lat,lng)
                        // vertices (0,0),(0,2),(2,2),(2,0) and point (1,1): edge (0,0)-(0,2) gives
                        // latitude 0, not above 1; edge (2,2)-(2,0) gives 2, above 1; the other
                        // two edges share longitudes and are skipped. j ends at 1, so the result
                        // is true.
                        if ((point.longitude - localLatLng1.longitude) * (localLatLng2.latitude - localLatLng1.latitude) / (localLatLng2.longitude - localLatLng1.longitude) + localLatLng1.latitude > point.latitude)
                            k = j + 1;
                    }
                }
            i++;
        }
        // An empty list skips the loop, leaves j at 0 and returns false.
        return j % 2 == 1;
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // With onceLocation false and a 5000 ms interval, the client reports a fix about every
        // five seconds until it is destroyed. setLocationProtocol is static and applies to every
        // client, not only to this option.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(5000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }
    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if(location.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
                    // Coordinates, address and AOI name are stored before the range check, so the
                    // new fix is published even when it falls outside every area.
                    longValue = location.getLongitude();
                    latValue = location.getLatitude();
                    address = location.getAddress();
                    locationAddr = location.getAoiName();
                    // isOK is reset on each successful fix and set true again only by a polygon or
                    // MAC match below; failed fixes leave it unchanged.
                    isOK = false;
                    try {
                        if (!SigninActivity.branchLocation.equals("") && SigninActivity.branchLocation != null) {
                            // branchLocation is a JSON array whose elements are strings of
                            // vertices separated by ';', each vertex written as
                            // longitude,latitude; for example "120.1,30.2;120.2,30.2;120.2,30.3"
                            // becomes a three-vertex polygon.
                            JSONArray array = new JSONArray(SigninActivity.branchLocation);
                            for (int i = 0; i < array.length(); i++) {
                                String[] str = array.get(i).toString().split(";");
                                List<LatLng> pts = new ArrayList<LatLng>();
                                for(int j=0;j<str.length;++j){
                                    String lonLat[]=str[j].split(",");
                                    // LatLng takes latitude first, hence lonLat[1] before lonLat[0]. A
                                    // vertex without a comma or with non-numeric text throws, the
                                    // catch below ends the polygon scan, and isOK stays false.
                                    LatLng point = new LatLng(Double.valueOf(lonLat[1]),Double.valueOf(lonLat[0]));
                                    pts.add(point);
                                }
                                // The current fix is tested against each polygon in array order.
                                LatLng point = new LatLng(latValue, longValue);
                                boolean isIn = PtInPolygon(point, pts);
                                if (isIn) {
                                    isOK = true;
                                    // The first polygon that holds the point ends the callback;
                                    // the MAC check below is then skipped for this fix.
                                    return;
                                } else {
                                    isOK = false;
                                }
                            }
                        }
                    } catch(Exception e) {}
                    // The MAC comparison runs whenever wifiStatus is "1", whatever gpsStatus
                    // holds, and it is reached only when no polygon contained the fix.
                    if (gpsStatus.equals("1") && wifiStatus.equals("1")) {
                        if (!isOK) {
                            try {
                                if (SigninActivity.mac!=null) {
                                    // Each entry's "mac" value must equal macAddress exactly,
                                    // including case. Any match sets isOK, and later entries are
                                    // still checked. A missing "mac" key throws JSONException,
                                    // which ends the scan with isOK as set so far.
                                    for (int i = 0; i < SigninActivity.mac.length(); i++) {
                                        JSONObject item = SigninActivity.mac.getJSONObject(i);
                                        if(item.getString("mac").equals(macAddress)){
                                            isOK = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (wifiStatus.equals("1")) {
                        try {
                            if (SigninActivity.mac!=null) {
                                for (int i = 0; i < SigninActivity.mac.length(); i++) {
                                    JSONObject item = SigninActivity.mac.getJSONObject(i);
                                    if(item.getString("mac").equals(macAddress)){
                                        isOK = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sb.append("定位成功").append("\n");
                    sb.append("定位类型: " + location.getLocationType()).append("\n");
                    sb.append("经    度    : " + location.getLongitude()).append("\n");
                    sb.append("纬    度    : " + location.getLatitude()).append("\n");
                    sb.append("精    度    : " + location.getAccuracy() + "米").append("\n");
                    sb.append("提供者    : " + location.getProvider()).append("\n");
                    sb.append("速    度    : " + location.getSpeed() + "米/秒").append("\n");
                    sb.append("角    度    : " + location.getBearing()).append("\n");
                    sb.append("星    数    : " + location.getSatellites()).append("\n");
                    sb.append("国    家    : " + location.getCountry()).append("\n");
                    sb.append("省            : " + location.getProvince()).append("\n");
                    sb.append("市            : " + location.getCity()).append("\n");
                    sb.append("城市编码 : " + location.getCityCode()).append("\n");
                    sb.append("区            : " + location.getDistrict()).append("\n");
                    sb.append("区域 码   : " + location.getAdCode()).append("\n");
                    sb.append("地    址    : " + location.getAddress()).append("\n");
                    sb.append("兴趣点    : " + location.getPoiName()).append("\n");
                    sb.append("定位时间: "+ Utils.formatUTC(location.getTime(), "yyyy-MM-dd HH:mm:ss") + "\n");
                }else {
                    //定位失败
                    sb.append("定位失败").append("\n");
                    sb.append("错误码:" + location.getErrorCode()).append("\n");
                    sb.append("错误信息:" + location.getErrorInfo()).append("\n");
                    sb.append("错误描述:" + location.getLocationDetail()).append("\n");
                }
                //定位质量报告
                sb.append("***定位质量报告***").append("\n");
                sb.append("* WIFI开关：").append(location.getLocationQualityReport().isWifiAble() ? "开启":"关闭").append("\n");
                sb.append("* GPS星数：").append(location.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + location.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + location.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");
                //定位之后的回调时间
                sb.append("回调时间: "+ Utils.formatUTC(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss") + "\n");
                String result = sb.toString();
            }
        }
    };

    private void setDefaultFragment()
    {
        // After the activity is recreated, the FragmentManager restores the old fragments into
        // R.id.content; removing them first keeps the five new instances from stacking over them.
        fragmentManager= getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment f : fragmentManager.getFragments()) {
            if (f != null && f.getId() == R.id.content) {
                transaction.remove(f);
            }
        }

        approvalFragment= new DefaultFragment();
        applyFragment= new ApplyFragment();
        workflowFragment= new WorkflowFragment();
        shenqingFragment= new ShenqingFragment();
        meFragment= new MeFragment();

        currentFragment= shenqingFragment;

        // All five are added once and afterwards only shown or hidden, so their views and state
        // survive tab switches.
        transaction.add(R.id.content, approvalFragment);
        transaction.add(R.id.content, applyFragment);
        transaction.add(R.id.content, workflowFragment);
        transaction.add(R.id.content, shenqingFragment);
        transaction.add(R.id.content, meFragment);

        transaction.show(approvalFragment);
        transaction.hide(shenqingFragment);
        transaction.hide(applyFragment);
        transaction.hide(workflowFragment);
        transaction.hide(meFragment);
        transaction.commit();
        // Selecting tab 0 here matches approvalFragment, the fragment just shown.
        navigationController.setSelect(0);
    }
    public static void selectTab(int index) {
        // Selects tab index (0–4) from outside the activity, with the same static precondition as
        // setMarker.
        navigationController.setSelect(index,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the client stops fixes from reaching the listener once the activity is gone.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }
    private int currentPosition = 2;    //0:首页;1:协同;2:申请;3:应用;4:我的
    private boolean isExit = false;
    /**
     * Created on the main thread, so it runs on the main looper; message 9 ends the two-second
     * window that exit() opens.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 9) {
                isExit = false;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed here, so the default back behaviour never closes the
        // activity and exit() decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;   //已经处理
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two back presses within 2000 ms quit the app. The first sets isExit, shows a toast and
     * schedules message 9 to clear it. A second press before then finishes the activity and calls
     * System.exit(0), which ends the whole process.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(9, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }
}
