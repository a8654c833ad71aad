/*
 * Drives the home tab of MainActivity and the screens its buttons open, all against TestBackend:
 * news, videos, weather with its city search, and the network portal page. open builds a fresh
 * MainActivity on each call, taps a button, checks which activity it asked for and builds that
 * activity from the same intent. The weather tests share the weather and search fields, which
 * openCitySearch fills and returnFrom reads, so the two must be called in that order. isOnTrain is
 * static and is reset after each test so one test's value does not carry into the next.
 */
package com.elvavia.gtonline;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavia.gtonline.entity.News;
import com.elvavia.gtonline.ui.AccessACActivity;
import com.elvavia.gtonline.ui.NewsActivity;
import com.elvavia.gtonline.ui.SerchCityForWeatherActivity;
import com.elvavia.gtonline.ui.ShowNewsActivity;
import com.elvavia.gtonline.ui.VideosActivity;
import com.elvavia.gtonline.ui.WeatherShowActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (tab 0 of MainActivity) and the screens its buttons open, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppRunTempStates.isOnTrain = false;
	}

	/** Taps a button of the home tab on the main screen and starts the screen it asks for. */
	private <A extends Activity> A open(int buttonId, Class<A> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View button = main.findViewById(buttonId);
		// The button's visibility is checked first, because performClick would still fire on a
		// hidden view.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static View tab(Activity a, int navId, int index) {
		// The tab bar holds one ViewGroup whose children are the tabs, so index picks a tab
		// counting from 0.
		return ((ViewGroup) ((ViewGroup) a.findViewById(navId)).getChildAt(0)).getChildAt(index);
	}

	private static String title(ListView list, int position) {
		return ((News) list.getAdapter().getItem(position)).getTitle();
	}

	@Test
	public void newsTypesListOlderNewsAndArticle() {
		NewsActivity news = open(R.id.ib_shouye_fragment_tonews, NewsActivity.class);
		ListView list = news.findViewById(R.id.lv_news_activity_newslist);
		// The first type's list is ready once its first title shows; tapping tab 1 switches to a
		// type with ten news items.
		TestBackend.await(() -> list.getAdapter() != null && "暑运客流创新高".equals(title(list, 0)));
		tab(news, R.id.nhs_news_activity_horizontal_scrollview, 1).performClick();
		TestBackend.await(() -> "京沪高铁加开夜间车".equals(title(list, 0)) && list.getAdapter().getCount() == 10);

		// at the end of the list, pull up: the news older than the last one shown follow it
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View container = news.findViewById(R.id.prl_news_activity_contrainer);
		TestBackend.drag(container, 100, 300, 100, 50);
		TestBackend.await(() -> list.getAdapter().getCount() == 12);
		assertEquals("动车组检修基地参观日", title(list, 11));

		// Row 0 opens ShowNewsActivity with the article's address in "url", and the page loads
		// exactly that address.
		list.performItemClick(null, 0, 0);
		Intent show = shadowOf(app).getNextStartedActivity();
		assertTrue(show.getStringExtra("url").endsWith("/news/r1.html"));
		ShowNewsActivity page = Robolectric.buildActivity(ShowNewsActivity.class, show).setup().get();
		assertEquals(show.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wv_shownews_activity_content)).getLastLoadedUrl());
	}

	@Test
	public void videosTypeListAndDetail() {
		VideosActivity videos = open(R.id.ib_shouye_fragment_video, VideosActivity.class);
		ListView list = videos.findViewById(R.id.lv_videos_activity_videolist);
		// The first video type lists three items and type 1 lists two.
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		tab(videos, R.id.nhs_videos_activity_horizontal_scrollview, 1).performClick();
		TestBackend.await(() -> list.getAdapter().getCount() == 2);
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_video_title);
		assertEquals("高铁时代", first.getText().toString());

		list.performItemClick(null, 1, 1);
		// A one-slot array holds the intent because a lambda can only capture effectively final
		// locals; each check stores the intent it took in the array.
		Intent[] view = new Intent[1];
		TestBackend.await(() -> (view[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertTrue(view[0].getDataString().endsWith("/html/video/v5.html"));
	}

	@Test
	public void videoTapAndWeatherWithoutServerShowFailure() throws Exception {
		VideosActivity videos = open(R.id.ib_shouye_fragment_video, VideosActivity.class);
		ListView list = videos.findViewById(R.id.lv_videos_activity_videolist);
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Inside offline, server requests fail, so both the video tap and the weather screen show
		// their failure toasts.
		TestBackend.offline(() -> {
			list.performItemClick(null, 0, 0);
			TestBackend.await(() -> app.getString(R.string.t_videos_activity_body_getvideosfail).equals(ShadowToast.getTextOfLatestToast()));
			open(R.id.ib_shouye_fragment_toweather, WeatherShowActivity.class);
			TestBackend.await(() -> app.getString(R.string.t_weathershow_activity_body_getweatherfail).equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	/** Opens the weather of 北京 from the home tab, then its city search screen. */
	private WeatherShowActivity weather;
	/**
	 * Set by openCitySearch to the intent that opened the search screen; returnFrom needs it to
	 * deliver the result.
	 */
	private Intent search;

	private SerchCityForWeatherActivity openCitySearch() {
		weather = open(R.id.ib_shouye_fragment_toweather, WeatherShowActivity.class);
		// The wait makes sure Beijing's weather has arrived before the city button is tapped.
		TestBackend.await(() -> "22℃~31℃".equals(text(weather, R.id.tv_weathershow_activity_todaytemp)));
		weather.findViewById(R.id.bt_weathershow_activity_changecity).performClick();
		search = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(SerchCityForWeatherActivity.class, search).setup().get();
	}

	private void returnFrom(SerchCityForWeatherActivity city) {
		// The city screen must already be finishing. Its result is delivered by hand, since
		// Robolectric does not route it back.
		assertTrue(city.isFinishing());
		shadowOf(weather).receiveResult(search, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void weatherTodayNextDaysAndPickedCity() {
		SerchCityForWeatherActivity city = openCitySearch();
		assertEquals("北京", text(weather, R.id.tv_weathershow_activity_city));
		// Each of the next two days is one line: weekday, sky, temperature range and wind.
		assertEquals("星期五  多云  21℃~30℃  微风", text(weather, R.id.tv_weathershow_activity_day2));
		assertEquals("星期六  小雨  20℃~28℃  3-4级", text(weather, R.id.tv_weathershow_activity_day3));
		AdapterView<?> grid = city.findViewById(R.id.gv_serchcityforweather_activity_allcitys);
		// Picking position 8 from the grid returns code 0. The weather screen then loads Shanghai
		// itself, which is why a wait follows.
		grid.performItemClick(null, 8, 8);
		assertEquals(0, shadowOf(city).getResultCode());
		returnFrom(city);
		TestBackend.await(() -> "上海".equals(text(weather, R.id.tv_weathershow_activity_city)));
		assertEquals("26℃~33℃", text(weather, R.id.tv_weathershow_activity_todaytemp));
	}

	@Test
	public void typedCityIsFetchedThenShown() {
		SerchCityForWeatherActivity city = openCitySearch();
		((TextView) city.findViewById(R.id.et_serchcityforweather_activity_cityname)).setText("广州");
		city.findViewById(R.id.ib_serchcityforweather_activity_serchaction).performClick();
		TestBackend.await(city::isFinishing);
		// A typed city is fetched on the search screen before it closes with code 1, so the
		// weather shows at once after the result, with no wait.
		assertEquals(1, shadowOf(city).getResultCode());
		returnFrom(city);
		assertEquals("广州", text(weather, R.id.tv_weathershow_activity_city));
		assertEquals("27℃~34℃", text(weather, R.id.tv_weathershow_activity_todaytemp));
	}

	@Test
	public void cityScreenClosedDuringSearchDropsItsDialog() {
		ActivityController<SerchCityForWeatherActivity> controller = Robolectric.buildActivity(SerchCityForWeatherActivity.class).setup();
		((TextView) controller.get().findViewById(R.id.et_serchcityforweather_activity_cityname)).setText("广州");
		controller.get().findViewById(R.id.ib_serchcityforweather_activity_serchaction).performClick();
		// The search shows a loading dialog; destroying the screen mid-search must dismiss it.
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		controller.pause().stop().destroy();
		assertTrue(!loading.isShowing());
	}

	@Test
	public void emptyCityIsRefused() {
		SerchCityForWeatherActivity city = Robolectric.buildActivity(SerchCityForWeatherActivity.class).setup().get();
		// With the name left empty, the search is refused by a toast and the screen stays open.
		city.findViewById(R.id.ib_serchcityforweather_activity_serchaction).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(city.getString(R.string.h_serchcityforweather_activity_body_cantnull), ShadowToast.getTextOfLatestToast());
		assertTrue(!city.isFinishing());
	}

	@Test
	public void connectOnTrainOpensPortalPage() throws Exception {
		// isOnTrain is set first, and the connect button then leads to the portal screen.
		AppRunTempStates.isOnTrain = true;
		AccessACActivity portal = open(R.id.bt_fragment_shouye_connectinter, AccessACActivity.class);
		String url = "http://127.0.0.1:" + TestBackend.start().getPort() + "/html/portal.html";
		((TextView) portal.findViewById(R.id.et_accessac_activity_url)).setText(url);
		portal.findViewById(R.id.bt_accessac_activity_submit).performClick();
		// Submitting loads the typed address into the web view unchanged.
		assertEquals(url, shadowOf((WebView) portal.findViewById(R.id.wv_accessac_activity_website)).getLastLoadedUrl());
	}

	@Test
	public void emptyAddressIsRefused() {
		AccessACActivity portal = Robolectric.buildActivity(AccessACActivity.class).setup().get();
		((TextView) portal.findViewById(R.id.et_accessac_activity_url)).setText("");
		// An empty address is refused with a toast and nothing is loaded; the back button then
		// closes the screen.
		portal.findViewById(R.id.bt_accessac_activity_submit).performClick();
		assertEquals("路径不合法，请检查路径", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) portal.findViewById(R.id.wv_accessac_activity_website)).getLastLoadedUrl());
		portal.findViewById(R.id.ib_accessac_activity_backbtn).performClick();
		assertTrue(portal.isFinishing());
	}
}
