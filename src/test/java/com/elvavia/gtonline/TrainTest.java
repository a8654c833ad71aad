/*
 * Exercises the train screens of OnTrainLocationActivity and the activities it opens: the current
 * train and its stations, following stations, the followed-train list, the timetable, two map
 * views and station details. setUp clears the static AppRunTempStates train data. start then sets
 * a stored uid and the isOnTrain flag, so each test begins from a known user whose follows the
 * backend has seeded. Server results are awaited with TestBackend.await, and Baidu map overlays
 * and status are read straight from the MapView's map. Popup and activity hand-offs are followed
 * through the intents the shadow application records.
 */
package com.elvavia.gtonline;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.elvavia.gtonline.ui.BaseMapActivity;
import com.elvavia.gtonline.ui.OnTrainLocationActivity;
import com.elvavia.gtonline.ui.ShowNewsActivity;
import com.elvavia.gtonline.ui.StationInfosActivity;
import com.elvavia.gtonline.ui.TrainLineOnMapActivity;
import com.elvavia.gtonline.ui.TrainLocationOnMapActivity;
import com.elvavia.gtonline.ui.TrainTimeLineShowActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.view.CustomTrainLineDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The train screens against the backend stand-in (its trains G101, G102, D301 and seeded follows). */
@RunWith(RobolectricTestRunner.class)
public class TrainTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		// These statics outlive a test; clearing them makes each activity load the train and
		// followed lines from the backend instead of reusing an earlier test's data.
		AppRunTempStates.isOnTrain = false;
		AppRunTempStates.train = null;
		AppRunTempStates.gzLines = null;
	}

	private OnTrainLocationActivity start(String uid, boolean onTrain) {
		// The uid picks which user's follows the backend returns; it is stored before the activity
		// is built.
		SPUtils.put(app, "uid", uid);
		AppRunTempStates.isOnTrain = onTrain;
		OnTrainLocationActivity a = Robolectric.buildActivity(OnTrainLocationActivity.class).setup().get();
		// With isOnTrain set, the current train loads asynchronously; a non-empty train number
		// shows it has arrived, so callers can read the rest of the header straight away.
		if (onTrain) {
			TextView no = a.findViewById(R.id.tv_currenttrainnum_trainnum);
			TestBackend.await(() -> no.getText().length() > 0);
		}
		return a;
	}

	private static View row(ListView list, int position) {
		// Building a fresh row with no convertView makes it reflect the adapter's data at the time
		// of the call.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Clicks an item of the popup just shown and returns the activity intent it started. */
	private Intent popupItem(int id) {
		// Searches the latest popup's content for the item; getNextStartedActivity then returns
		// and consumes the intent that click started, or null if none.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private boolean followed(ListView stations, int position) {
		View heart = row(stations, position).findViewById(R.id.iv_item_trainline_attention);
		// A station counts as followed when its heart's background was created from
		// item_trainline_stations_guanzhu01; rebuilding the row on every call lets an await see
		// the adapter's updated data.
		return shadowOf(heart.getBackground()).getCreatedFromResId() == R.drawable.item_trainline_stations_guanzhu01;
	}

	@Test
	public void currentTrainFollowsAndUnfollowsStation() {
		OnTrainLocationActivity a = start("2", true);
		// For uid 2 the header shows G101 with a suffix after the number, its departure station
		// and its end time.
		assertEquals("G101次", text(a, R.id.tv_currenttrainnum_trainnum));
		assertEquals("北京南", text(a, R.id.tv_currenttrainnum_startstation));
		assertEquals("11:33", text(a, R.id.tv_currenttrainnum_endtime));
		ListView stations = a.findViewById(R.id.lv_currenttrainnum_stations);
		assertEquals(5, stations.getAdapter().getCount());

		// Each tap on station 2's heart sends a request; the await polls until the rebuilt row
		// shows the new icon, and the second tap reverses the first.
		row(stations, 2).findViewById(R.id.iv_item_trainline_attention).performClick();
		TestBackend.await(() -> followed(stations, 2));
		row(stations, 2).findViewById(R.id.iv_item_trainline_attention).performClick();
		TestBackend.await(() -> !followed(stations, 2));

		// on the followed-trains page, typing the current train's number switches back to page 0
		a.findViewById(R.id.rl_ontrainlocation_traininfo).performClick();
		a.findViewById(R.id.bt_traininfos_fragment_addnewtrainline).performClick();
		((EditText) a.findViewById(R.id.et_traininfos_fragment_trainnum)).setText(" g101 ");
		a.findViewById(R.id.tv_traininfos_fragment_serchsubmit).performClick();
		assertEquals(0, ((android.support.v4.view.ViewPager) a.findViewById(R.id.nsv_ontrainlocation_activity_viewpager)).getCurrentItem());
	}

	@Test
	public void mapLabelWithoutCurrentTrainDoesNothing() throws Exception {
		// The flag is set before the server goes down, so the activity tries to load a current
		// train and fails; the map label must then start no activity.
		AppRunTempStates.isOnTrain = true;
		TestBackend.offline(() -> {
			OnTrainLocationActivity a = Robolectric.buildActivity(OnTrainLocationActivity.class).setup().get();
			a.findViewById(R.id.tv_currenttrainnum_map).performClick();
			assertNull(shadowOf(app).getNextStartedActivity());
		});
	}

	@Test
	public void followedTrainsSearchPickFollowAndUnfollow() {
		// User 5 follows one train, G102, which appears as the single row once loaded.
		OnTrainLocationActivity a = start("5", false);
		ListView lines = a.findViewById(R.id.lv_traininfos_trainlinelist);
		TestBackend.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
		assertEquals("G102", text(row(lines, 0), R.id.tv_trainlistlineview_item_trainno));

		a.findViewById(R.id.bt_traininfos_addnewline).performClick();
		((EditText) a.findViewById(R.id.et_traininfos_fragment_trainnum)).setText("D3");
		a.findViewById(R.id.tv_traininfos_fragment_serchsubmit).performClick();
		TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof CustomTrainLineDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView names = dialog.findViewById(R.id.lv_dialog_trainlinenames_list);
		assertEquals("D301", names.getAdapter().getItem(0));
		// Picking a name loads that train into the page and closes the dialog.
		names.performItemClick(row(names, 0), 0, 0);
		TestBackend.await(() -> "D301次".equals(text(a, R.id.tv_traininfos_trainnum)));
		assertTrue(!dialog.isShowing());

		ListView stations = a.findViewById(R.id.lv_traininfos_gztrainlinelist);
		// Following a station of D301 adds the train to the followed lines, so the static gzLines
		// grows from one entry to two.
		row(stations, 3).findViewById(R.id.iv_item_trainline_attention).performClick();
		TestBackend.await(() -> followed(stations, 3));
		assertEquals(2, AppRunTempStates.gzLines.size());

		// unfollowing its only station drops the train from the list
		row(stations, 3).findViewById(R.id.iv_item_trainline_attention).performClick();
		TestBackend.await(() -> !followed(stations, 3));
		// Back on the line list, idle lets it refresh, and only G102 must remain.
		a.findViewById(R.id.bt_traininfos_back2linelist).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, lines.getAdapter().getCount());
	}

	@Test
	public void longPressDeletesFollowedTrain() {
		OnTrainLocationActivity a = start("4", false);
		ListView lines = a.findViewById(R.id.lv_traininfos_trainlinelist);
		TestBackend.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
		// The long-click listener is called directly with the row, which opens an AlertDialog
		// whose positive button confirms the delete.
		lines.getOnItemLongClickListener().onItemLongClick(lines, row(lines, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View empty = a.findViewById(R.id.ll_traininfos_fragment_noitemview);
		// The empty-state view becomes visible once the delete has gone through.
		TestBackend.await(() -> empty.getVisibility() == View.VISIBLE);

		// the server no longer lists it either
		AppRunTempStates.gzLines = null;
		OnTrainLocationActivity again = start("4", false);
		TestBackend.await(() -> AppRunTempStates.gzLines != null && AppRunTempStates.gzLines.isEmpty());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_traininfos_fragment_noitemview).getVisibility());
	}

	@Test
	public void timetableGreysPassedStops() {
		OnTrainLocationActivity a = start("1", true);
		// The more-info button opens a popup; its timeline item's intent is used to build
		// TrainTimeLineShowActivity.
		a.findViewById(R.id.lv_currenttrainnum_moretraininfos).performClick();
		Intent intent = popupItem(R.id.ll_poplinedetail_timeline);
		TrainTimeLineShowActivity t = Robolectric.buildActivity(TrainTimeLineShowActivity.class, intent).setup().get();
		ListView list = t.findViewById(R.id.lv_traintimeline_activity_stations);
		assertEquals(5, list.getAdapter().getCount());
		// Row 1 is a stop already passed and row 2 one still to come.
		View passed = row(list, 1), coming = row(list, 2);
		assertEquals("天津南", text(passed, R.id.tv_stationtimeline_item_stationname));
		assertEquals("07:33", text(passed, R.id.tv_stationtimeline_item_arrivetime));
		assertEquals("07:35", text(passed, R.id.tv_stationtimeline_item_leavetime));
		// The stay time is leave minus arrive: 07:35 minus 07:33 gives 2 minutes.
		assertEquals("2分", text(passed, R.id.tv_stationtimeline_item_staytime));
		// Passed stops use train_location_textgray and coming ones maincolor, compared as resolved
		// color ints.
		int grey = app.getResources().getColor(R.color.train_location_textgray);
		assertEquals(grey, ((TextView) passed.findViewById(R.id.tv_stationtimeline_item_stationname)).getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.maincolor),
				((TextView) coming.findViewById(R.id.tv_stationtimeline_item_stationname)).getCurrentTextColor());
	}

	@Test
	public void routeOnMapDrawsLineEndsAndTrain() {
		OnTrainLocationActivity a = start("1", true);
		a.findViewById(R.id.lv_currenttrainnum_moretraininfos).performClick();
		Intent intent = popupItem(R.id.ll_poplinedetail_xcsytu);
		ActivityController<TrainLineOnMapActivity> c = Robolectric.buildActivity(TrainLineOnMapActivity.class, intent).setup();
		TrainLineOnMapActivity m = c.get();
		BaiduMap map = ((MapView) m.findViewById(R.id.bmp_trainline_onmap_mapview)).getMap();
		// Four overlays are expected: the route polyline, two end markers and the train marker;
		// the speed label shows that the train position has loaded too.
		TestBackend.await(() -> map.getOverlays().size() == 4 && "300km/h".equals(text(m, R.id.activity_trainmap_tv_speed)));
		c.pause();
		List<LatLng> ends = new ArrayList<>(), train = new ArrayList<>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				assertEquals(6, ((Polyline) o).getPoints().size());
			} else {
				Marker mk = (Marker) o;
				(mk.getIcon().getResourceId() == R.drawable.dot_bg ? ends : train).add(mk.getPosition());
			}
		}
		// The start lies at latitude 39.865 and the end at 31.194, and the train sits at 37.8
		// between them.
		assertEquals(39.865, ends.get(0).latitude, 1e-9);
		assertEquals(31.194, ends.get(1).latitude, 1e-9);
		assertEquals(37.8, train.get(0).latitude, 1e-9);
		// The map bounds reach 39.865 to the north and 116.379 to the west, so the whole route
		// fits on screen.
		assertEquals(39.865, map.getMapStatus().bound.northeast.latitude, 1e-9);
		assertEquals(116.379, map.getMapStatus().bound.southwest.longitude, 1e-9);
		assertEquals("济南西", text(m, R.id.activity_trainmap_tv_nextstation));
	}

	@Test
	public void trainOnMapShowsMarkerAndInfoWindow() {
		OnTrainLocationActivity a = start("1", true);
		// The intent the map label started is used to build the train location map.
		a.findViewById(R.id.tv_currenttrainnum_map).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<TrainLocationOnMapActivity> c = Robolectric.buildActivity(TrainLocationOnMapActivity.class, intent).setup();
		BaiduMap map = ((MapView) c.get().findViewById(R.id.bmp_trainlocation_onmap_mapview)).getMap();
		// The info window appears only once the train position has loaded, so it serves as the
		// await condition.
		TestBackend.await(() -> map.getInfoWindow() != null);
		c.pause();
		// The train marker is the first overlay, and the map centers on latitude 37.8, the same
		// train position as on the route map.
		assertEquals(116.7, ((Marker) map.getOverlays().get(0)).getPosition().longitude, 1e-9);
		assertEquals(37.8, map.getMapStatus().target.latitude, 1e-9);
		View info = map.getInfoWindow().getView();
		assertEquals("G101次", text(info, R.id.tv_marker_checi));
		assertEquals("300km/h", text(info, R.id.tv_marker_speed));
		// The time line carries a text prefix before the arrival time at the next station.
		assertEquals("到达下站时间：08:32", text(info, R.id.tv_marker_time));
	}

	@Test
	public void stationFromPopupWithSameCityAndPosition() {
		OnTrainLocationActivity a = start("1", true);
		ListView stations = a.findViewById(R.id.lv_currenttrainnum_stations);
		// Tapping the first station's time and name opens a station popup; each popupItem call
		// clicks an item of the latest popup.
		row(stations, 0).findViewById(R.id.tv_item_trainline_timeandname).performClick();
		Intent city = popupItem(R.id.ll_popstationdetail_city);
		assertEquals(ShowNewsActivity.class.getName(), city.getComponent().getClassName());
		// The city item opens ShowNewsActivity with a page URL ending in /html/city/VNP.html.
		assertTrue(city.getStringExtra("url").endsWith("/html/city/VNP.html"));
		// The same popup is clicked again, this time its station item, and that intent builds
		// StationInfosActivity.
		Intent intent = popupItem(R.id.ll_popstationdetail_trainstation);
		StationInfosActivity s = Robolectric.buildActivity(StationInfosActivity.class, intent).setup().get();
		TestBackend.await(() -> "北京南".equals(text(s, R.id.activity_station_tv_stationname)));
		assertEquals("北京市丰台区永外大街", text(s, R.id.activity_station_tv_location));
		assertEquals("京沪高铁始发站", text(s, R.id.activity_station_tv_stationjianjie));

		ListView same = s.findViewById(R.id.lv_station_infos_samecitystation);
		// The test does not rely on row order; it uses row 0 if that row shows the wanted station,
		// otherwise row 1.
		int bxp = "北京西".equals(text(row(same, 0), R.id.tv_trainstaiotn_name_name)) ? 0 : 1;
		same.performItemClick(row(same, bxp), bxp, bxp);
		// Clicking a same-city station reloads the details in place, so the name label changes.
		TestBackend.await(() -> "北京西".equals(text(s, R.id.activity_station_tv_stationname)));
		// The position icon starts BaseMapActivity for the station now shown; its marker, map
		// center and title must match that station.
		s.findViewById(R.id.iv_stationinfos_activity_pos).performClick();
		BaseMapActivity b = Robolectric.buildActivity(BaseMapActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		BaiduMap map = ((MapView) b.findViewById(R.id.bmp_basemap_activity_mapview)).getMap();
		assertEquals(39.895, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(116.322, map.getMapStatus().target.longitude, 1e-9);
		assertEquals("北京西", text(b, R.id.tv_basemap_activity_title));
	}
}
