/*
 * Shows the business-cooperation screen: a banner image loaded from assets, plus a phone number
 * and email fetched in the background by GetBusinessInfoAsyncTask. The task reports through
 * MyHandler. On GETBUSINESSINFOS_SUCESS, a BusinessInfos in msg.obj fills the two text views. A
 * null payload is turned into a GETBUSINESSINFOS_FAIL message carrying an error text. On API
 * levels above 18 the title bar is padded to sit below a translucent status bar.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.BusinessInfos;
import com.elvavia.gtonline.tasks.GetBusinessInfoAsyncTask;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * 商务合作页
 */
@ContentView(R.layout.activity_buseniss)
public class BusenissActivity extends Activity {

    @ViewInject(R.id.tv_buseniss_activity_tel)
    private TextView mTel;
    @ViewInject(R.id.tv_buseniss_activity_email)
    private TextView mEmail;
    @ViewInject(R.id.ib_buseniss_activity_backbtn)
    private ImageButton mBackBtn;
    @ViewInject(R.id.iv_buseniss_activity_banner)
    private ImageView mBanner;
    private GetBusinessInfoAsyncTask task;
    /**
     * The handler is built with the activity, so it runs on the creating thread's looper. The task
     * is given it so it can post its result.
     */
    private MyHandler mHandler = new MyHandler();
    /**
     * These are the result codes the handler expects from the task. The fail code is also posted
     * by the handler itself when the payload is null.
     */
    public static final int GETBUSINESSINFOS_SUCESS = 71001;
    public static final int GETBUSINESSINFOS_FAIL = 71002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTitleBarTracefrm();
        initViews();
    }

    private void initViews() {
        // The fetch is started before the banner is set, and neither step waits for the other.
        getBussinessInfos();
        setBannerBg();
    }

    private void setBannerBg() {
        ImageLoader.getInstance().displayImage("assets://business_top_banner.png", mBanner);
    }

    /**
     * 获取商务信息
     */
    private void getBussinessInfos() {
        // A new task starts only if none is running. onCreate calls this once, so each activity
        // instance makes a single fetch.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new GetBusinessInfoAsyncTask(this, mHandler);
            task.execute();
        }
    }

    @OnClick({ R.id.ib_buseniss_activity_backbtn })
    public void onViewsClicked(View v) {
        switch (v.getId()) {
            case R.id.ib_buseniss_activity_backbtn:// 返回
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
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_buseniss_activity_title);
            int sbh = getStatusBarHeight();
            // The title is pushed down by the status bar height plus 5 pixels.
            relativeLayout.setPadding(0, sbh + 5, 0, 0);
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // Any failure here leaves the height at 0, so only the extra 5 pixels of padding
            // remain.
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

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETBUSINESSINFOS_SUCESS:
                    // The cast expects the task to put a BusinessInfos, or null, in msg.obj.
                    BusinessInfos infos = (BusinessInfos) msg.obj;
                    if (infos != null) {
                        mTel.setText(infos.getTel());
                        mEmail.setText(infos.getEmail());
                    } else {
                        // The parameter is replaced with a new Message and sent. The failure is
                        // handled on a later pass of the message loop, the same way as a failure
                        // reported by the task.
                        msg = Message.obtain();
                        msg.what = GETBUSINESSINFOS_FAIL;
                        msg.obj = getResources().getText(R.string.text_selfinfos_activity_about_error);
                        mHandler.sendMessage(msg);
                    }
                    break;
                case GETBUSINESSINFOS_FAIL:
                    T.showShort(BusenissActivity.this, (CharSequence) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

}
