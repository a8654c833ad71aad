/*
 * Shows and edits the user's profile. On creation, values read through SPUtils fill the avatar and
 * text fields, and each tapped row opens an editing screen. Edited values come back as broadcasts
 * on one action. MyNickNameBroadcastReceiver turns them into MyHandler messages, which update the
 * view and write the value back through SPUtils. A new avatar goes through a chain of activity
 * results: a camera or gallery pick, then ClipActivity, then a multipart upload whose returned URL
 * flows through the same handler. The receiver is registered in onCreate and unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from this annotation. Fields marked ViewInject are filled by ViewUtils.inject
 * in onCreate, so they stay null until that call.
 */
@ContentView(R.layout.activity_selfinfos)
public class SelfInfosActivity extends Activity {
    private LayoutInflater layoutInflater;
    /**
     * Built on the first avatar tap and reused after that, so initPop wires its buttons only once.
     */
    private PopupWindow popWindow;
    private TextView photograph;
    private TextView albums;
    private LinearLayout cancel;
    /**
     * Request codes that onActivityResult uses to route results; PHOTOZOOM marks the gallery pick
     * and PHOTOTAKE the camera capture.
     */
    public final static int PHOTOZOOM = 0; // 相册
    public final static int PHOTOTAKE = 1; // 拍照

    /**
     * Request code for ClipActivity; its result carries the cropped file path under the "path"
     * extra.
     */
    public static final int IMAGE_COMPLETE = 2;
    /**
     * Path of the image last handed to ClipActivity, set by the gallery or camera branch of
     * onActivityResult.
     */
    private String path;//临时路径
    /**
     * Ends with a slash, so file names are appended to it directly.
     */
    private String photoSavePath;// 保存路径
    /**
     * Replaced on every camera launch. The PHOTOTAKE result rebuilds the path from it, so it must
     * not change between the launch and the result.
     */
    private String photoSaveName;// 图pian名
    public static final int CROPREQCODE = 3;
    @ViewInject(R.id.iv_selfinfos_activity_backbtn)
    private ImageView mBackBtn;
    @ViewInject(R.id.tv_selfinfos_activity_title)
    private TextView mTitle;
    @ViewInject(R.id.civ_selfinfos_activity_txicon)
    private CircleImageView mTXIcon;
    @ViewInject(R.id.tv_selfinfos_activity_nickname)
    private TextView mNickName;
    @ViewInject(R.id.tv_selfinfos_activity_phonenum)
    private TextView mPhoneNum;
    @ViewInject(R.id.tv_selfinfos_activity_sextural)
    private TextView mSex;
    @ViewInject(R.id.tv_selfinfos_activity_signatrue)
    private TextView mSignatural;
    @ViewInject(R.id.tv_selfinfos_activity_loaclarea)
    private TextView mArea;
    /**
     * Built during construction on the main thread, so handleMessage runs there and may touch
     * views; both the receiver and the upload callbacks post through it.
     */
    private MyHandler mHandler = new MyHandler();
    /**
     * What codes for MyHandler. ICON_HAS_CHANGED and UPDATE_ICON_FAIL come from the upload
     * callbacks, and the other four come from the receiver; every text code carries the new value
     * as msg.obj.
     */
    public static final int ICON_HAS_CHANGED = 6;
    public static final int NICKNAME_HAS_CHANGED = 1;
    public static final int GENDER_HAS_CHANGED = 2;
    public static final int AREA_HAS_CHANGED = 3;
    public static final int SIGNATURE_HAS_CHANGED = 4;
    public static final int UPDATE_ICON_FAIL = 5;

    /**
     * 地区
     */
    @ViewInject(R.id.ll_selfinfos_activity_area)
    private LinearLayout mAreaArea;
    @ViewInject(R.id.tv_selfinfos_activity_area)
    private TextView mAreaTitle;
    private IntentFilter filter;
    /**
     * This same instance must be passed to unregisterReceiver in onDestroy.
     */
    private MyNickNameBroadcastReceiver nickReceiver = new MyNickNameBroadcastReceiver();

    class MyNickNameBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Message.obtain starts with what set to 0. A field value that matches none of the
            // four names below, such as the "icon" broadcast this activity sends itself, leaves it
            // at 0, and MyHandler's default case ignores that.
            Message msg = Message.obtain();
            // The field name is read from the "filed" extra, the same key that
            // sendTXIconHasChanged writes.
            if ("userName".equals(intent.getStringExtra("filed"))) {
                msg.what = NICKNAME_HAS_CHANGED;
            } else if ("gender".equals(intent.getStringExtra("filed"))) {
                msg.what = GENDER_HAS_CHANGED;
            } else if ("area".equals(intent.getStringExtra("filed"))) {
                msg.what = AREA_HAS_CHANGED;
            } else if ("signature".equals(intent.getStringExtra("filed"))) {
                msg.what = SIGNATURE_HAS_CHANGED;
            }
            // The new value travels under the "nickname" key for every field, not just the user
            // name.
            msg.obj = intent.getStringExtra("nickname");
            mHandler.sendMessage(msg);
        }
    }

    private Dialog dialog;
    private String addressUrl; // 上传地址
    private BitmapUtils bitmapUtils;  // 获取网络图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first. It sets the content view that setTitleBarTracefrm searches with
        // findViewById, and it fills the fields that initViewsStates writes to.
        ViewUtils.inject(this);
        setTitleBarTracefrm();
        initViewsStates();
        registBroadCast();
    }

    private void registBroadCast() {
        filter = new IntentFilter();
        filter.addAction("com.crsc.gtonline.registnicknamesucess");
        // Listens on one action for all field updates, including the icon broadcast sent by
        // sendTXIconHasChanged.
        registerReceiver(nickReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calling unregisterReceiver without an earlier registration throws
        // IllegalArgumentException; onCreate always registers first.
        unregisterReceiver(nickReceiver);
    }

    private void initViewsStates() {
        // Falls back to the default avatar drawable if loading fails, and caches the image in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.self_fragment_touxicon).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // Shows whatever URL is stored under "headImg", with an empty string as the default.
        ImageLoader.getInstance().displayImage((String) SPUtils.get(SelfInfosActivity.this, "headImg", ""), mTXIcon, options);

        // The directory must exist before the camera output or a gallery copy is written into it.
        // The boolean that mkdirs returns is not checked.
        File file = new File(Environment.getExternalStorageDirectory(), "gtonline/cache");//这个是文件夹
        if (!file.exists()) {
            file.mkdirs();
        }

        photoSavePath = Environment.getExternalStorageDirectory() + "/gtonline/cache/";
        // A starting name only; the camera button assigns a new one on every launch.
        photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mNickName.setText((String) SPUtils.get(SelfInfosActivity.this, "userName", ""));
        String phone = (String) SPUtils.get(SelfInfosActivity.this, "phoneNum", "");
        mPhoneNum.setText(CommonUtil.phone2hidenphone(phone));
        mSex.setText((String) SPUtils.get(SelfInfosActivity.this, "gender", ""));
        mArea.setText((String) SPUtils.get(SelfInfosActivity.this, "area", ""));
        mSignatural.setText((String) SPUtils.get(SelfInfosActivity.this, "signature", ""));
    }

    @OnClick({R.id.iv_selfinfos_activity_backbtn, R.id.tv_selfinfos_activity_title, R.id.civ_selfinfos_activity_txicon,
            R.id.ll_selfinfos_activity_registnickname, R.id.tv_selfinfos_activity_nickname, R.id.tv_selfinfos_activity_registtitle,
            R.id.ll_selfinfos_activity_registgender, R.id.tv_selfinfos_activity_gender, R.id.tv_selfinfos_activity_sextural,
            R.id.ll_selfinfos_activity_area, R.id.tv_selfinfos_activity_area, R.id.tv_selfinfos_activity_loaclarea,
            R.id.ll_selfinfos_activity_registsignature, R.id.tv_selfinfos_activity_signaturetitle,
            R.id.tv_selfinfos_activity_signatrue})
    public void OnViewsClicked(View view) {
        // Several ids share each case, so a whole row, its title and its value all react the same
        // way. The back button falls through to the title case, so both of them finish the
        // activity.
        switch (view.getId()) {
            case R.id.iv_selfinfos_activity_backbtn: // 返回按钮
                // 点击返回上个页面
            case R.id.tv_selfinfos_activity_title:
                finish();
                break;
            case R.id.civ_selfinfos_activity_txicon:
                showPopupWindow(mTXIcon);
                break;
            case R.id.ll_selfinfos_activity_registnickname:
            case R.id.tv_selfinfos_activity_nickname:
            case R.id.tv_selfinfos_activity_registtitle:
                // The editor chooses its field from the "field" extra and starts from the current
                // value under "oldname". No result is awaited here; updates reach this screen only
                // through the broadcast receiver.
                Intent intent = new Intent(this, RegistNickNameActivity.class);
                intent.putExtra("field", "userName");
                // The user name is seeded from storage, while gender and signature are seeded from
                // the text on screen.
                intent.putExtra("oldname",(String) SPUtils.get(SelfInfosActivity.this, "userName", ""));
                startActivity(intent);
                break;
            case R.id.ll_selfinfos_activity_registgender:
            case R.id.tv_selfinfos_activity_gender:
            case R.id.tv_selfinfos_activity_sextural:
                Intent intent1 = new Intent(this, RegistNickNameActivity.class);
                intent1.putExtra("field", "gender");
                intent1.putExtra("oldname", mSex.getText().toString().trim());
                startActivity(intent1);
                break;
            case R.id.ll_selfinfos_activity_area:
            case R.id.tv_selfinfos_activity_area:
            case R.id.tv_selfinfos_activity_loaclarea:
                // Starts with no extras and without asking for a result; this screen picks up area
                // changes only through the receiver's "area" case.
                Intent intent2 = new Intent(this, ChoseAreaActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_selfinfos_activity_registsignature:
            case R.id.tv_selfinfos_activity_signaturetitle:
            case R.id.tv_selfinfos_activity_signatrue:
                Intent intent3 = new Intent(this, RegistNickNameActivity.class);
                intent3.putExtra("field","signature");
                intent3.putExtra("oldname", mSignatural.getText().toString().trim());
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    /**
     * 底部弹出框
     *
     * @param parent
     */
    private void showPopupWindow(View parent) {
        if (popWindow == null) {
            // Inflated once, inside the null check, so the listeners set in initPop are attached
            // exactly once.
            View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
            // Fills the screen, and the last argument makes it focusable so it can take the back
            // key.
            popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop(view);
        }

        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background drawable lets outside touches and the back key dismiss the popup on older
        // platform releases.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Centered in the parent's window; the parent view only supplies the window token.
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 底部弹出框上的监听
     *
     * @param view
     */
    public void initPop(View view) {
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        /**
         * Listener
         */
        photograph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                // A new timestamp name keeps each capture in its own file; the PHOTOTAKE branch
                // rebuilds the same path from this field.
                photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
                openCameraIntent.putExtra("orientation", 0);
                // The camera writes the full image to this file, so the result intent's data is
                // not needed.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, PHOTOTAKE);
            }
        });

        albums.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                Intent openAlbumIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                // The picked image may come back as a content Uri without a file path;
                // onActivityResult copies those into the cache directory.
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(openAlbumIntent, PHOTOZOOM);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled camera, gallery or crop step does
        // nothing.
        if (resultCode == Activity.RESULT_OK)//resultCode = -1;
        {
            L.i("requestCode:" + requestCode);
            switch (requestCode) {
                case PHOTOZOOM:// 相册
                    if (data == null) {
                        return;
                    }

                    Uri uri = data.getData();
                    L.i("data:" + uri);
                    String[] proj = {MediaStore.Images.Media.DATA};

                    // managedQuery lets the activity manage the cursor's lifecycle. The cursor can
                    // be null, or it can lack the DATA column.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // When the column is missing, getColumnIndex returns -1 and path becomes null;
                    // the same happens when the cursor is null or has no first row. A null path
                    // triggers the copy below.
                    path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                    if (path == null) {
                        // 没有文件路径的图片（如文档选择器给出的）先存到缓存目录
                        path = photoSavePath + System.currentTimeMillis() + ".png";
                        try {
                            FileOutputStream out = new FileOutputStream(path);
                            BitmapFactory.decodeStream(getContentResolver().openInputStream(uri)).compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                        } catch (IOException e) {
                            L.i(e.toString());
                            // On an I/O failure the crop step is skipped and the avatar stays
                            // unchanged.
                            return;
                        }
                    }
                    Intent intent = new Intent(SelfInfosActivity.this, ClipActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, IMAGE_COMPLETE);

                    break;
                case PHOTOTAKE:// 照相

                    // The camera wrote to photoSavePath plus photoSaveName through EXTRA_OUTPUT,
                    // so the path is rebuilt from those fields instead of read from data.
                    path = photoSavePath + photoSaveName;
                    L.i("data1:" + path);
                    Uri uri2 = Uri.fromFile(new File(path));
                    Intent intent1 = new Intent(SelfInfosActivity.this, ClipActivity.class);
                    intent1.putExtra("path", path);
                    startActivityForResult(intent1, IMAGE_COMPLETE);

                    break;
                case IMAGE_COMPLETE:
                    String temppath = data.getStringExtra("path");
                    L.i("data2:" + temppath);
                    // Keeps the text from the last "gtonline" onward; for example,
                    // /sdcard/gtonline/cache/1.png gives gtonline/cache/1.png.
                    String xdPath = temppath.substring(temppath.lastIndexOf("gtonline"), temppath.length());
                    L.i("xdPath:" + xdPath);
                    uploadIcon(temppath);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 上传头像
     *
     * @param temppath
     */
    private void uploadIcon(String temppath) {
        // The loading dialog stays up until onSuccess or onFailure dismisses it.
        showDialog();
        RequestParams params = new RequestParams();
        // Sends "-1" as the uid when none is stored.
        params.addBodyParameter("uid", (String) SPUtils.get(SelfInfosActivity.this, "uid", "-1"));
        File file = new File(temppath);
        params.addBodyParameter("imgComFile", file);
        // The base URL depends on AppRunTempStates.isOnTrain. The send call repeats the same
        // expression, so the two must be changed together or the logged URL will not match the one
        // used.
        String url = (AppRunTempStates.isOnTrain ? ConstantStrings.cast_intro_trainurl_base :
                ConstantStrings.cast_intro_weburl_base) + "trainland/file-upload/upload";
        L.i("上传头像的地址：" + url);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                (AppRunTempStates.isOnTrain ? ConstantStrings.cast_intro_trainurl_base :
                        ConstantStrings.cast_intro_weburl_base) + "trainland/file-upload/upload",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        L.i("开始上传头像");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        L.i("正在上传头像");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        L.i("上传头像成功:" + responseInfo.result);
                        try {
                            // Expects a body such as {"error":"0","info":"{\"url\":\"…\"}"}, where
                            // info is itself a JSON string that holds the new image URL.
                            JSONObject js = new JSONObject(responseInfo.result);
                            String error = js.optString("error");
                            String infos = js.optString("info");
                            // Any other error value ends here without a message, so neither the
                            // icon nor the stored value changes.
                            if ("0".equals(error)) {
                                String url = new JSONObject(infos).optString("url");
                                Message msg = Message.obtain();
                                msg.what = ICON_HAS_CHANGED;
                                msg.obj = url;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON is reported like an HTTP failure.
                            mHandler.sendEmptyMessage(UPDATE_ICON_FAIL);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissDialog();
                        L.i("上传头像失败");
                        mHandler.sendEmptyMessage(UPDATE_ICON_FAIL);
                    }
                });
    }

    /**
     * 加载本地图片
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null on any IOException, including a missing file. decodeStream can also return
        // null for data it cannot decode.
        try {
            FileInputStream fis = new FileInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
            fis.close();
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the new URL, tells other listeners about it, then stores it so that the
                // next initViewsStates loads the same image.
                case ICON_HAS_CHANGED:
                    upDateIconShow((String) msg.obj);
                    // This broadcast also reaches this activity's own receiver, where "icon"
                    // matches no case and is ignored.
                    sendTXIconHasChanged((String) msg.obj);
                    SPUtils.put(SelfInfosActivity.this, "headImg", (String) msg.obj);
                    break;
                case NICKNAME_HAS_CHANGED:
                    mNickName.setText((String) msg.obj);
                    SPUtils.put(SelfInfosActivity.this, "userName", (String) msg.obj);
                    break;
                case SIGNATURE_HAS_CHANGED:
                    mSignatural.setText((String) msg.obj);
                    SPUtils.put(SelfInfosActivity.this, "signature", (String) msg.obj);
                    break;
                case GENDER_HAS_CHANGED:
                    mSex.setText((String) msg.obj);
                    SPUtils.put(SelfInfosActivity.this, "gender", (String) msg.obj);
                    break;
                case AREA_HAS_CHANGED:
                    mArea.setText((String) msg.obj);
                    SPUtils.put(SelfInfosActivity.this, "area", (String) msg.obj);
                    break;
                case UPDATE_ICON_FAIL:
                    // Shown for both an HTTP failure and an unparseable response.
                    T.showShort(SelfInfosActivity.this, R.string.text_selfinfos_activity_body_fail2uploadicon);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 图片加载,更新头像显示
     *
     * @param uri
     */
    private void upDateIconShow(String uri) {
        // Uses the same options as initViewsStates, so a failed load shows the same fallback
        // drawable.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.self_fragment_touxicon).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        ImageLoader.getInstance().displayImage(uri, mTXIcon, options);
    }

    /**
     * 更换了头像信息
     *
     * @param url 图片地址
     */
    private void sendTXIconHasChanged(String url) {
        // Uses the action and extra keys that MyNickNameBroadcastReceiver reads, with the URL
        // carried under "nickname".
        Intent intent = new Intent("com.crsc.gtonline.registnicknamesucess");
        intent.putExtra("filed", "icon");
        intent.putExtra("nickname", url);
        sendBroadcast(intent);
    }

    private void setTitleBarTracefrm() {
        // Runs only on API 19 and above, where the translucent status and navigation flags exist.
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            // Translucent status bar 透明状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucent navigation bar 透明导航栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_activity_selfinfos_title);
            // Pushes the title bar below the now translucent status bar. For example, a 72 px
            // status bar gives a top padding of 77.
            relativeLayout.setPadding(0, (getStatusBarHeight() + 5), 0, 0);
        }
    }

    /**
     * 获取状态栏的高度
     *
     * @return
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            // Reads the platform's internal status_bar_height dimen id by reflection and converts
            // it to pixels. Any failure is caught and 0 is returned, which leaves only the 5 px
            // padding.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 加载动画
     */
    private void showDialog() {
        // Created once and reused on later uploads.
        if (dialog == null) {
            dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining), true);
        }
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            // cancel also fires any cancel listener the dialog has, which dismiss alone would not
            // do.
            dialog.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading dialog is showing, back closes only the dialog and consumes the key;
        // otherwise the default handling applies, which finishes the activity.
        boolean isprocessed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dismissDialog();
                    isprocessed = true;
                } else {
                    isprocessed = super.onKeyDown(keyCode, event);
                }
            } else {
                isprocessed = super.onKeyDown(keyCode, event);
            }
        } else {
            isprocessed = super.onKeyDown(keyCode, event);
        }
        return isprocessed;
    }

}
