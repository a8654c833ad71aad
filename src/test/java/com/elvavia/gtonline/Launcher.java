/*
 * Runs the app as one scripted session rather than as a check of results. `launch` wraps the
 * console, prepares the device, and pushes the first screen. It then alternates each step with
 * `settle`. `settle` is the only place that picks up started activities and services and pops
 * finished screens, so a step's effect on navigation shows only after it runs. `stack` and
 * `requestCodes` are pushed and popped together, so the top code always belongs to the top screen.
 * `shoot` captures a screen just before it is covered or closed.
 */
package com.elvavia.gtonline;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app the way a user does, with Robolectric as the Android host.
 * It starts the backend stand-in, joins the phone to a Wi-Fi network (-Dlaunch.ssid, "crsc-G101" puts it on the
 * train), launches SplishActivity (or -Dlaunch.activity with -Dlaunch.extras=k=v;k=v), lets messages and
 * background work run, follows each activity and service that is started, and writes a PNG of every screen shown
 * to target/screens/ with the texts on it. -Dlaunch.steps acts on the screen shown, one step after another:
 * click:ID, type:ID=TEXT (TEXT @sms types the last login code the stand-in printed), item:LIST_ID=POSITION,
 * popup:ID (a view of the popup shown), start:CLASS (opens a screen directly), shot, back, wait:MS.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * Counts written screenshots so that file names sort in the order taken, for example
	 * 01-SplishActivity.png and then 02-LoginActivity.png.
	 */
	private int shots;
	/**
	 * Collects every line passed to the wrapped System.out.println(String), including lines
	 * printed from background threads. StringBuffer's synchronized appends keep those lines whole.
	 */
	private final StringBuffer printed = new StringBuffer();
	/**
	 * Controllers of the open screens, with the shown screen on top; the bottom one is never
	 * popped by settle.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * Request codes parallel to stack: -1 for a screen started without a result, otherwise the
	 * code its opener passed to startActivityForResult.
	 */
	private final Deque<Integer> requestCodes = new ArrayDeque<>();
	/**
	 * Service controllers keyed by class name, so each service is created once and the instance
	 * that served onBind also receives later start commands.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launch() throws Exception {
		final PrintStream console = System.out;
		// Only println(String) is captured; the other print methods write straight through to the
		// real console without being recorded.
		System.setOut(new PrintStream(console, true) {
			@Override
			public void println(String line) {
				printed.append(line).append('\n');
				console.println(line);
			}
		});
		TestBackend.start();
		hostDevice();
		Intent intent = new Intent();
		// Parses launch.extras such as a=1;b=x=y into string extras a="1" and b="x=y", since only
		// the first '=' splits. Pairs with no '=' or a leading '=' (eq <= 0) are skipped, which
		// also covers the empty default.
		for (String pair : System.getProperty("launch.extras", "").split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		intent.setClassName(app, System.getProperty("launch.activity", "com.elvavia.gtonline.ui.SplishActivity"));
		// -1 marks the first screen as opened without a result.
		start(intent, -1);
		settle(4000);
		for (String step : System.getProperty("launch.steps", "").split(";")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("step: " + step);
			Activity current = stack.peek().get();
			// Text after the first ':'. For "shot" and "back" indexOf gives -1, so arg is the
			// whole step and is not used.
			String arg = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("click:")) {
				current.findViewById(id(arg)).performClick();
			} else if (step.startsWith("type:")) {
				String[] kv = arg.split("=", 2);
				// Scans everything printed so far and keeps the last match, so "@sms" types the
				// newest code; with no match, code stays null.
				Matcher sms = Pattern.compile("SMS code for \\d+: (\\d+)").matcher(printed.toString());
				String code = null;
				while (sms.find()) {
					code = sms.group(1);
				}
				((TextView) current.findViewById(id(kv[0]))).setText(kv[1].equals("@sms") ? code : kv[1]);
			} else if (step.startsWith("item:")) {
				String[] kv = arg.split("=", 2);
				AdapterView<?> list = (AdapterView<?>) current.findViewById(id(kv[0]));
				int position = Integer.parseInt(kv[1]);
				// Builds a fresh row view for the position from the adapter, since
				// performItemClick needs a view and the list may not have laid that row out.
				list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
			} else if (step.startsWith("popup:")) {
				shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id(arg)).performClick();
			} else if (step.startsWith("start:")) {
				start(new Intent().setClassName(app, arg), -1);
			} else if (step.equals("shot")) {
				shoot(current);
			} else if (step.equals("back")) {
				current.onBackPressed();
			} else if (step.startsWith("wait:")) {
				settle(Long.parseLong(arg));
				// A wait step is the whole settle, so it skips the extra 1500 ms that follows
				// every other step, including unrecognised ones.
				continue;
			}
			settle(1500);
		}
		// Captures the final screen, which settle does not capture unless it is covered or
		// finishes.
		shoot(stack.peek().get());
	}

	/**
	 * The device's part: a connected Wi-Fi network, a media player that plays what it is given, and the app's
	 * services, created at start, started when asked and bound to whoever binds them.
	 */
	private void hostDevice() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID(System.getProperty("launch.ssid", "home"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// Every media source is reported as 60000 ms long with no preparation delay, so players
		// can prepare and play whatever URI they get.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Walks the services declared in the package and creates each one now. Its onBind result
		// is registered for its component, so any later bindService call receives that binder
		// without going through settle.
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			ComponentName name = new ComponentName(app, info.name);
			shadowOf(app).setComponentNameAndServiceForBindService(name, service(name).get().onBind(new Intent().setComponent(name)));
		}
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> service(ComponentName name) throws Exception {
		if (!services.containsKey(name.getClassName())) {
			System.out.println("== service " + name.getShortClassName());
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name.getClassName());
			services.put(name.getClassName(), Robolectric.buildService(cls).create());
		}
		return services.get(name.getClassName());
	}

	/**
	 * Resolves a view id by its resource name in the app package; the framework returns 0 for a
	 * name it does not know.
	 */
	private static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.elvavia.gtonline");
	}

	/**
	 * Pauses the current top screen before pushing the new one, as Android does when a screen is
	 * covered. setup() takes the new screen through create, start and resume. requestCodes is
	 * pushed in the same call to stay aligned with stack.
	 */
	private void start(Intent intent, int requestCode) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("== start " + cls.getSimpleName());
		if (!stack.isEmpty()) {
			stack.peek().pause();
		}
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.push(requestCode);
	}

	/**
	 * Runs the main looper and background work for a while, following started activities and services, and going
	 * back to the screen below one that finishes, with its result.
	 */
	private void settle(long millis) throws Exception {
		// The deadline is moved forward whenever the shown screen changes, so each new screen gets
		// the full settle time from its own start.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// the device's clock moves on with real time, so delayed messages come due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Activity current = stack.peek().get();
			Intent next = shadowOf(app).getNextStartedActivity();
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				// A started service gets onStartCommand with flags 0 and start id 1; it was
				// already created by hostDevice.
				service(service.getComponent()).startCommand(0, 1);
			}
			if (next != null) {
				// Captures the screen the user was on before it is covered.
				shoot(current);
				// Read from the current screen, because only an activity records
				// startActivityForResult calls. It is null when the new screen was started without
				// a result.
				IntentForResult forResult = shadowOf(current).getNextStartedActivityForResult();
				// Only explicit intents for this package become screens. Implicit intents, such as
				// browser or install views, are just logged.
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					start(next, forResult == null ? -1 : forResult.requestCode);
					end = System.currentTimeMillis() + millis;
				} else {
					System.out.println("== intent to the system: " + next);
				}
			} else if (current.isFinishing() && stack.size() > 1) {
				shoot(current);
				// Pops the request code together with the controller to keep both deques aligned.
				// current still refers to the finished screen, which supplies the result code and
				// data below.
				int requestCode = requestCodes.pop();
				stack.pop().pause().stop().destroy();
				System.out.println("== back to " + stack.peek().get().getClass().getSimpleName());
				// A result is delivered only to a screen that asked for one (code >= 0). It
				// arrives before the revealed screen resumes, matching Android's order.
				if (requestCode >= 0) {
					shadowOf(stack.peek().get()).callOnActivityResult(requestCode, shadowOf(current).getResultCode(),
							shadowOf(current).getResultIntent());
				}
				stack.peek().resume();
				end = System.currentTimeMillis() + millis;
			}
			Thread.sleep(50);
		}
	}

	private void shoot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view with zero width has not been laid out, so no file is written and the shot
		// number is not used.
		if (root.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		// Prints the file and the visible texts on one line, for example "screen
		// target/screens/03-MainActivity.png: [Home] [Login]".
		System.out.println("screen " + file + ":" + texts);
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
	 * with all its children. Buttons and edit fields are TextViews too, so their texts are
	 * included; empty texts are left out.
	 */
	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
