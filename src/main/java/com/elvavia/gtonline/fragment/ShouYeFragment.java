/*
 * Home-screen fragment. It inflates its layout, binds its fields and click handlers through xUtils
 * injection, then shows or hides the connect button from the shared AppRunTempStates flags and
 * makes the system bars translucent. The button is recomputed in every onResume, so flag changes
 * made elsewhere appear when the screen returns. Each click starts another activity, and the
 * weather screen gets a fixed city name extra.
 */
package com.elvavia.gtonline.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.ui.AccessACActivity;
import com.elvavia.gtonline.ui.NewsActivity;
import com.elvavia.gtonline.ui.VideosActivity;
import com.elvavia.gtonline.ui.WeatherShowActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ShouYeFragment extends Fragment {

    /**
     * Reused for every launch; each click handler overwrites it before calling startActivity.
     */
    private Intent intent;
    @ViewInject(R.id.ib_shouye_fragment_tonews)
    private ImageButton m2News;
    @ViewInject(R.id.rl_fragment_shouye_title)
    private RelativeLayout llTitle;
    @ViewInject(R.id.bt_fragment_shouye_connectinter)
    private Button connectInter;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment on restore.
     */
    public ShouYeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_shouye, null);
        // Must run before showConnectBtn and setTitleBarTracefrm, which dereference the injected
        // connectInter and llTitle.
        ViewUtils.inject(this, v);
        showConnectBtn();//显示修改
        setTitleBarTracefrm();
        return v;
    }

    /**
     * The button is visible only while isOnTrain is set. Its label then follows
     * isConnectedInternet, showing the disconnect text when connected and the connect text
     * otherwise.
     */
    private void showConnectBtn() {
        if (AppRunTempStates.isOnTrain) {

            connectInter.setVisibility(View.VISIBLE);
            if (AppRunTempStates.isConnectedInternet) {
                connectInter.setText(getResources().getString(R.string.text_shouye_frgment_head_disconn));
            } else {
                connectInter.setText(getResources().getString(R.string.text_shouye_frgment_head_connbtn));
            }
        } else {
            connectInter.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bt_fragment_shouye_connectinter)
    public void onClick(View view) {
        // Opens AccessACActivity whichever label is shown; this handler never reads the connection
        // flags.
        intent = new Intent(getActivity(), AccessACActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        showConnectBtn();
    }

    @OnClick({R.id.ib_shouye_fragment_video, R.id.ib_shouye_fragment_tonews, R.id.ib_shouye_fragment_toweather})
    public void onViewsClicked(View v) {
        switch (v.getId()) {
            case R.id.ib_shouye_fragment_video:
                intent = new Intent(getActivity(), VideosActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ib_shouye_fragment_tonews:
                intent = new Intent(getActivity(), NewsActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ib_shouye_fragment_toweather:
                intent = new Intent(getActivity(), WeatherShowActivity.class);
                // The weather screen always receives the same fixed city under the "cityname" key.
                intent.putExtra("cityname", "北京");
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * 设置状态栏透明
     */
    private void setTitleBarTracefrm() {
        // Runs on API 19 and above only; on older versions the title keeps its layout padding.
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getActivity().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Moves the title below the translucent status bar. For example, a 48 px bar gives 53
            // px of top padding, and a failed lookup gives 5.
            llTitle.setPadding(0, getStatusBarHeight() + 5, 0, 0);
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int statusHeight = 0;
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection, then
            // resolves it to pixels. Any failure is printed and the method returns 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(o).toString());
            statusHeight = getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
