/*
 * Lets the user pick a place by panning the map under a pin fixed at the screen centre, then
 * returns that place's address. When the map activates location, activate asks for a single
 * high-accuracy fix. onLocationChanged shows that fix's address and moves the camera there at zoom
 * 16. Each time the camera stops, the centre point is reverse-geocoded and onRegeocodeSearched
 * overwrites the address text. The confirm button reads only that TextView, so the last address
 * written to it is what goes back under "address". The activity forwards its own lifecycle calls
 * to the MapView, and onPause also stops and discards the location client.
 */
package com.renbevel.erp.activity.manager;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.renbevel.erp.R;
import com.renbevel.erp.util.StatusBarUtil;

/**
 * 选择位置：地图中心点逆地理编码，确定后返回 "address"
 */
public class MapPositionActivity extends BaseActivity implements LocationSource, AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener {

    ImageView back;
    /**
     * address is filled both by the location fix and by each reverse-geocode result, and confirm
     * returns whatever it holds.
     */
    TextView confirm, address;
    private MapView mapView;
    private AMap aMap;
    /**
     * Set by the map in activate and cleared in deactivate; onLocationChanged forwards fixes only
     * while it is non-null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created in activate only when null, and stopped, destroyed and nulled in deactivate.
     */
    private AMapLocationClient mlocationClient;
    private GeocodeSearch geocoderSearch;
    private Marker locationMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_position);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        address = findViewById(R.id.address);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addr = address.getText().toString();
                // An empty field means neither a fix nor a lookup has filled it yet, so nothing is
                // returned and the screen stays open.
                if (addr.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The caller reads the picked address from the "address" extra with RESULT_OK; the
                // back button finishes without setting a result.
                setResult(RESULT_OK, new Intent().putExtra("address", addr));
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // The geocoder answers asynchronously through onRegeocodeSearched on this activity, so it
        // is wired before init lets camera events start lookups.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        init();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The map object is fetched once; the settings below are applied on every call of init.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // With this style the map is not centred on the blue dot, so the one-time camera move in
        // onLocationChanged does the centring.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            // Only finished moves trigger a lookup, so a drag sends one request when it settles
            // rather than one per frame.
            @Override
            public void onCameraChangeFinish(CameraPosition cpl) {
                // 地图中心即所选位置
                geoAddress(new LatLonPoint(cpl.target.latitude, cpl.target.longitude));
            }
        });
        // The pin is placed after load because converting the camera target to screen pixels needs
        // the laid-out map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter();
            }
        });
    }

    /**
     * 屏幕中心marker，不跟随地图移动
     */
    private void addMarkerInScreenCenter() {
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.dingwei)));
        // Pinning the marker by pixels keeps it at the screen point of the camera target while the
        // map pans beneath it, so it always sits over the point that gets geocoded.
        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        locationMarker.setZIndex(1);
    }

    /**
     * 逆地理编码
     */
    private void geoAddress(LatLonPoint point) {
        // 200 is the search radius in metres around the point, and GeocodeSearch.AMAP gives the
        // point's coordinate type; the answer arrives later in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A failed or empty lookup leaves the previous text in place, so confirm then returns the
        // address of an earlier centre.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null) {
            address.setText(result.getRegeocodeAddress().getFormatAddress());
        }
    }

    /**
     * Only reverse lookups are made, so forward geocoding results are ignored.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    /**
     * 定位成功后移到当前位置
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The client was set to locate once, so a successful fix moves the camera a single time
        // per activation.
        if (mListener != null && amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            // The fix's own address shows until a camera-finish lookup replaces it.
            address.setText(amapLocation.getAddress());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 16));
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client that already exists is kept, and only the listener is swapped; setNeedAddress
        // lets the fix carry the address shown in onLocationChanged.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(option);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Also called from onPause. Dropping the listener first means a late fix is not forwarded,
        // and nulling the client lets activate build a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location while the screen is hidden, in addition to pausing the map.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView saves its own state into the same bundle that onCreate passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
