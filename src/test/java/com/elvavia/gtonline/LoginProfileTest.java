/*
 * Robolectric tests drive the login screen, the profile screens and the avatar picker against
 * TestBackend. They check what reaches the screen, SharedPreferences (through SPUtils) and the
 * server. The login helper is shared by most tests. It reads the code that sending prints, logs
 * in, and runs the resend countdown to its end so that the static AppRunTempStates flag is reset
 * for the next use. Tests that check server state clear the preferences and log in again, so the
 * values they read can only have come back from the server.
 */
package com.elvavia.gtonline;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavia.gtonline.ui.ChoseAreaActivity;
import com.elvavia.gtonline.ui.ClipActivity;
import com.elvavia.gtonline.ui.LoginActivity;
import com.elvavia.gtonline.ui.RegistNickNameActivity;
import com.elvavia.gtonline.ui.SelfInfosActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login from a refused tab, refused login input, profile edits, avatar crop and upload. */
@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// TestBackend.start runs before every test so each one talks to a running backend.
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the current text of a TextView on the given screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in on the login screen with the code the backend stand-in printed; lets the countdown run out. */
	private LoginActivity login(Intent intent, String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_login_activity_phonenum)).setText(phone);
		// System.out is swapped only around sending the code, so the captured text holds just the
		// lines printed for this request. The finally block restores it even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			login.findViewById(R.id.btn_login_activity_sendcode).performClick();
			// The send-code flag turning false shows the request was accepted and the countdown
			// began.
			TestBackend.await(() -> !AppRunTempStates.isSendCodeCanClick);
		} finally {
			System.setOut(out);
		}
		// Matches only a four-digit code printed for this exact phone, so codes printed for other
		// numbers are ignored.
		Matcher code = Pattern.compile("SMS code for " + phone + ": (\\d{4})").matcher(printed.toString());
		assertTrue(code.find());
		assertEquals("60秒后重新获取", text(login, R.id.btn_login_activity_sendcode));
		((EditText) login.findViewById(R.id.et_login_activity_yzcode)).setText(code.group(1));
		login.findViewById(R.id.btn_login_activity_login).performClick();
		// Success is seen as the login screen finishing.
		TestBackend.await(login::isFinishing);
		// Moves the main looper clock on by the full 60 seconds of the countdown. The button label
		// is then back to its start text and the flag is true again for the next login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(AppRunTempStates.isSendCodeCanClick);
		assertEquals("获取验证码", text(login, R.id.btn_login_activity_sendcode));
		return login;
	}

	@Test
	public void logsInFromARefusedTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_activity_content);
		// While logged out, tapping this tab starts the login screen instead of switching pages.
		main.findViewById(R.id.main_bottom_menu_haoyou).performClick();
		// Runs posted work so the started activity is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
		login(opened, "13900000101");
		assertTrue(SPUtils.isLogin(app));
		assertEquals("13900000101", SPUtils.get(app, "phoneNum", ""));
		// The default user name ends in the phone's last four digits.
		assertEquals("用户0101", SPUtils.get(app, "userName", ""));
		main.findViewById(R.id.main_bottom_menu_haoyou).performClick();
		// Once logged in, the same tap switches the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void refusesWrongLoginInput() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_activity_phonenum)).setText("1390000");
		// A seven-digit number is refused on the screen before any request is made.
		login.findViewById(R.id.btn_login_activity_sendcode).performClick();
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_login_activity_phonenum)).setText("13900000199");
		// Login with an empty code is refused locally with its own toast.
		login.findViewById(R.id.btn_login_activity_login).performClick();
		assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_login_activity_yzcode)).setText("0000");
		// A well-formed but wrong code goes to the server. Its refusal arrives as a toast some
		// time later, so the test waits for that text rather than reading the latest toast at
		// once.
		login.findViewById(R.id.btn_login_activity_login).performClick();
		TestBackend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(SPUtils.isLogin(app));
	}

	/** Opens the edit screen from a profile row. */
	private RegistNickNameActivity openEdit(SelfInfosActivity self, int row) {
		// Each profile row starts the same edit screen, with an intent that tells it which field
		// to edit; building from that intent gives the screen that field.
		self.findViewById(row).performClick();
		return Robolectric.buildActivity(RegistNickNameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/**
	 * Saves the edit and waits for the screen to close, which it does only after the change is
	 * accepted.
	 */
	private static void submit(RegistNickNameActivity edit) {
		edit.findViewById(R.id.tv_registnickname_activity_registnickname).performClick();
		TestBackend.await(edit::isFinishing);
	}

	@Test
	public void profileEditsReachServerAndScreen() {
		login(new Intent(app, LoginActivity.class), "13900000102");
		// After login, the profile screen fills from stored preferences.
		SelfInfosActivity self = Robolectric.buildActivity(SelfInfosActivity.class).setup().get();
		assertEquals("用户0102", text(self, R.id.tv_selfinfos_activity_nickname));
		// The phone is shown with its first three and last four digits kept and the middle four
		// masked.
		assertEquals("139****0102", text(self, R.id.tv_selfinfos_activity_phonenum));

		RegistNickNameActivity edit = openEdit(self, R.id.ll_selfinfos_activity_registnickname);
		((EditText) edit.findViewById(R.id.et_registnickname_activity_change)).setText("");
		edit.findViewById(R.id.tv_registnickname_activity_registnickname).performClick();
		// Lets any posted work run so that a finish, if one came, would show up.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(edit.isFinishing()); // an empty name is not sent
		((EditText) edit.findViewById(R.id.et_registnickname_activity_change)).setText("小周");
		submit(edit);
		// The profile screen, still open beneath, shows the new name without being rebuilt.
		assertEquals("小周", text(self, R.id.tv_selfinfos_activity_nickname));

		edit = openEdit(self, R.id.ll_selfinfos_activity_registsignature);
		((EditText) edit.findViewById(R.id.et_registnickname_activity_change)).setText("一路向南");
		submit(edit);
		assertEquals("一路向南", text(self, R.id.tv_selfinfos_activity_signatrue));

		edit = openEdit(self, R.id.ll_selfinfos_activity_registgender);
		// Gender is chosen by tapping an item rather than typing, and then saved the same way.
		edit.findViewById(R.id.ll_registnickname_activity_nvitem).performClick();
		submit(edit);
		assertEquals("女", text(self, R.id.tv_selfinfos_activity_sextural));

		self.findViewById(R.id.ll_selfinfos_activity_area).performClick();
		ChoseAreaActivity area = Robolectric.buildActivity(ChoseAreaActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = area.findViewById(R.id.lv_chosearea_activity_datalist);
		// Provinces load from the backend; their count is kept to check that going back restores
		// the full list.
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int provinces = list.getAdapter().getCount();
		// The area screen goes from provinces to cities within one activity; its title says which
		// level is shown.
		list.performItemClick(null, 0, 0);
		TestBackend.await(() -> "选择城市".equals(text(area, R.id.tv_chosearea_activity_title)));
		area.findViewById(R.id.iv_chosearea_activity_backbtn).performClick(); // back to the provinces
		TestBackend.await(() -> "选择省份".equals(text(area, R.id.tv_chosearea_activity_title)));
		assertEquals(provinces, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		TestBackend.await(() -> "选择城市".equals(text(area, R.id.tv_chosearea_activity_title)));
		// Taking the first city's name from the adapter keeps the test independent of the
		// backend's data.
		String city = (String) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		// Picking a city closes the area screen, and the profile screen shows that city.
		TestBackend.await(area::isFinishing);
		assertEquals(city, text(self, R.id.tv_selfinfos_activity_loaclarea));

		// what the server holds comes back with a new login
		app.getSharedPreferences(SPUtils.FILE_NAME, 0).edit().clear().commit();
		login(new Intent(app, LoginActivity.class), "13900000102");
		assertEquals("小周", SPUtils.get(app, "userName", ""));
		assertEquals("一路向南", SPUtils.get(app, "signature", ""));
		assertEquals("女", SPUtils.get(app, "gender", ""));
		assertEquals(city, SPUtils.get(app, "area", ""));
	}

	@Test
	public void cropsAndUploadsTheAvatar() throws Exception {
		// Each avatar test logs in with its own phone, so backend state for one user does not leak
		// into another test.
		login(new Intent(app, LoginActivity.class), "13900000103");
		SelfInfosActivity self = Robolectric.buildActivity(SelfInfosActivity.class).setup().get();
		self.findViewById(R.id.civ_selfinfos_activity_txicon).performClick();
		// Tapping the avatar opens a popup; its albums entry starts a picker for a result.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.albums).performClick();

		// the gallery answers with a picture made here and put in the media store
		ShadowActivity.IntentForResult gallery = shadowOf(self).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Inserting a row in the media store gives a content URI and a DATA path. A 150x100 PNG is
		// written at that path, so the screen can resolve the picked URI to a real file.
		ContentValues media = new ContentValues();
		media.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		media.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri item = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
		Cursor row = app.getContentResolver().query(item, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File picture = new File(row.getString(0));
		picture.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(self).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(item));

		// Receiving the picture makes the profile screen open the cropper for a result.
		ShadowActivity.IntentForResult clipIntent = shadowOf(self).getNextStartedActivityForResult();
		ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, clipIntent.intent).setup().get();
		clip.findViewById(R.id.tv_clip_activity_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		String path = shadowOf(clip).getResultIntent().getStringExtra("path");
		assertTrue(path.contains("/gtonline/cache/"));
		Bitmap square = BitmapFactory.decodeFile(path);
		// The crop is square on the shorter side: 150x100 gives 100x100.
		assertEquals(100, square.getWidth());
		assertEquals(100, square.getHeight());

		// Hands the cropper's result to the profile screen, which then shows and uploads the
		// picture.
		shadowOf(self).receiveResult(clipIntent.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
		ImageView icon = self.findViewById(R.id.civ_selfinfos_activity_txicon);
		// The avatar is read by the width of its bitmap, 100, which only the cropped file has.
		TestBackend.await(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 100);
		// the screen's own icon broadcast is sent once, not again and again
		long iconBroadcasts = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "icon".equals(i.getStringExtra("filed"))).count();
		assertEquals(1, iconBroadcasts);
		// A newly built profile screen also shows the cropped picture, so it was kept beyond the
		// first screen.
		ImageView reopened = Robolectric.buildActivity(SelfInfosActivity.class).setup().get().findViewById(R.id.civ_selfinfos_activity_txicon);
		TestBackend.await(() -> reopened.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) reopened.getDrawable()).getBitmap().getWidth() == 100);

		app.getSharedPreferences(SPUtils.FILE_NAME, 0).edit().clear().commit();
		login(new Intent(app, LoginActivity.class), "13900000103");
		// After clearing preferences and logging in again, the server's avatar path contains
		// /uploads/u followed by the user's id, which proves the upload reached it.
		assertTrue(((String) SPUtils.get(app, "headImg", "")).contains("/uploads/u" + SPUtils.get(app, "uid", "")));
	}

	@Test
	public void cameraPhotoGoesToTheCropper() throws Exception {
		// the device's media store, which Android asks to scan a file:// camera output (as it does for target SDK 23)
		ContentProvider media = new ContentProvider() {
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		// Registered under the media store authority, the provider takes the place of the system's
		// media store for this test's content resolver.
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(app, info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		SelfInfosActivity self = Robolectric.buildActivity(SelfInfosActivity.class).setup().get();
		self.findViewById(R.id.civ_selfinfos_activity_txicon).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.photograph).performClick();

		// the camera writes its picture where it was asked to
		ShadowActivity.IntentForResult camera = shadowOf(self).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent carries a file URI; the test writes an 80x120 PNG at its path, as a
		// camera app would.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// No result data is sent, so the screen has to use the output path it chose itself.
		shadowOf(self).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Intent clip = shadowOf(self).getNextStartedActivityForResult().intent;
		assertEquals(ClipActivity.class.getName(), clip.getComponent().getClassName());
		// The cropper is given the camera file's own path, not a copy.
		assertEquals(photo.getPath(), clip.getStringExtra("path"));

		// a picked picture that has no file path in the media store goes to the cropper as a copy
		self.findViewById(R.id.civ_selfinfos_activity_txicon).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.albums).performClick();
		Intent gallery = shadowOf(self).getNextStartedActivityForResult().intent;
		File picked = new File(app.getCacheDir(), "picked.png");
		out = new FileOutputStream(picked);
		Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result is a file URI in the app's cache directory rather than a media store row.
		shadowOf(self).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		clip = shadowOf(self).getNextStartedActivityForResult().intent;
		// A width of 90 proves the cropper's file decodes to the picked picture.
		assertEquals(90, BitmapFactory.decodeFile(clip.getStringExtra("path")).getWidth());
	}
}
