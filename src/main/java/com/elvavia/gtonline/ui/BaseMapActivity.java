/*
 * Shows one location on a Baidu map. The longitude, latitude and station name arrive as Intent
 * extras. A marker is placed at that point and the camera centres on it at zoom 14. The activity
 * forwards onResume, onPause and onDestroy to the MapView. On API levels above 18 the title bar is
 * padded to sit below a translucent status bar.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elvavia.gtonline.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

@ContentView(R.layout.activity_basemap)
public class BaseMapActivity extends Activity {

    @ViewInject(R.id.ib_basemap_activity_backbtn)
    private ImageButton mBackBtn;
    @ViewInject(R.id.bmp_basemap_activity_mapview)
    private MapView mMapView;
    @ViewInject(R.id.tv_basemap_activity_title)
    private TextView mTitle;
    private BaiduMap mBaiduMap;
    /**
     * Longitude and latitude are kept as text, read from the "log" and "lat" extras. Either one is
     * null when its extra is absent.
     */
    private String log;
    private String lat;
    private String mStationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = getIntent().getStringExtra("log");
        lat = getIntent().getStringExtra("lat");
        mStationName = getIntent().getStringExtra("st_name");
        // Views are injected only after the extras are read. initViewsStates needs mMapView, so it
        // runs last.
        ViewUtils.inject(this);
        setTitleBarTracefrm();
        initViewsStates();
    }

    private void initViewsStates() {
        mBaiduMap = mMapView.getMap();
        // Unless both coordinates are present, no marker is placed and the map keeps its default
        // view. The title is set in either case.
        if (log != null && lat != null) {
            setMarkerOnMap(log, lat);
        }
        mTitle.setText(mStationName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown runs.
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void setMarkerOnMap(String logText, String latText) {
        // Double.parseDouble throws NumberFormatException for text that is not a number, and
        // nothing here catches it.
        double mLog = Double.parseDouble(logText);
        double mLat = Double.parseDouble(latText);
        // LatLng takes latitude first, so the arguments are reversed from this method's
        // (longitude, latitude) order. For example, log "116.4" and lat "39.9" give LatLng(39.9,
        // 116.4).
        LatLng ll = new LatLng(mLat, mLog);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.train_location_onmap_train_pos);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(ll).icon(bitmap);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(14.0f).target(ll);
        // The camera is set before the marker is added, and both use the same point ll.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        mBaiduMap.addOverlay(option);
    }

    @OnClick({ R.id.ib_basemap_activity_backbtn })
    public void OnViewsClicked(View v) {
        switch (v.getId()) {
            case R.id.ib_basemap_activity_backbtn:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 设置标题栏沉浸式状态栏
     */
    private void setTitleBarTracefrm() {
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_basemap_activity_title);
            int sbh = getStatusBarHeight();
            // This title gets the status bar height plus 10 pixels on top, and 10 pixels below.
            relativeLayout.setPadding(0, sbh + 10, 0, 10);
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // If any step throws, the height stays 0 and the top padding falls back to 10 pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
