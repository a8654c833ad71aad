/*
 * Drives the music screens and the jokes screen under Robolectric against the local test backend.
 * It checks what the list adapters render, which activity a tap starts and with which extras, and
 * how the player service steps through a category. Each test builds its activities fresh, but they
 * share static state. That state is the backend started in setUp and the AppRunTempStates.musics
 * cache, which openSong fills for category 1 and the player test reads to register media with
 * ShadowMediaPlayer. Asynchronous loads are waited for with TestBackend.await, and timed playback
 * is advanced by idling the main looper for set durations.
 */
package com.elvavia.gtonline;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvavia.gtonline.entity.Music;
import com.elvavia.gtonline.music.PlayerService;
import com.elvavia.gtonline.ui.GXDZActivity;
import com.elvavia.gtonline.ui.MusicActivity;
import com.elvavia.gtonline.ui.MusicListActivity;
import com.elvavia.gtonline.ui.MusicPlayActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.view.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicJokesTest {

	private Application app;

	/**
	 * TestBackend.start only creates the server on its first call in the JVM, so calling it before
	 * every test is cheap and still guarantees the host properties are set.
	 */
	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Looks the id up in the activity and reads its current text; the id must name a TextView in
	 * that activity's layout.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesShowFirstSongsAndOpenSongs() {
		MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_music_activity_newslist);
		// The adapter is set only once the category load returns, so the test waits for it before
		// counting rows; three rows means one per category.
		TestBackend.await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// one row recycled through a 5-song, an empty and a 2-song category
		View row = list.getAdapter().getView(0, null, list);
		// A fresh row at position 0, the 5-song category, shows the third song's number and name
		// followed by a dash in its third slot.
		assertEquals("3.列车-", ((TextView) row.findViewById(R.id.tv_item_musictype_name3)).getText().toString());
		// Reusing the same row for the empty category checks that the adapter hides the first slot
		// instead of leaving the earlier category's text in it.
		list.getAdapter().getView(2, row, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_item_musictype_name1).getVisibility());
		// Then the 2-song category: its second slot is filled, while the third slot, filled by the
		// 5-song category before, must turn invisible.
		list.getAdapter().getView(1, row, list);
		assertEquals("2.月光-", ((TextView) row.findViewById(R.id.tv_item_musictype_name2)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_item_musictype_name3).getVisibility());

		// The empty category must only show a toast; idle runs the main looper so the toast is
		// posted, and no activity may be started.
		list.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("该分类暂无音乐", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The first category's id and name travel to the song list as string extras.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MusicListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("typeid"));
		assertEquals("流行", next.getStringExtra("typename"));
	}

	/** Opens category 1's songs and taps the one at position; returns the player's intent. */
	private Intent openSong(int position) {
		// The song list reads its category from these extras; typeid 1 is also the key under which
		// the loaded songs are cached in AppRunTempStates.musics.
		Intent intent = new Intent(app, MusicListActivity.class).putExtra("typeid", "1").putExtra("typename", "流行");
		MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.lv_musiclist_activity_newslist);
		TestBackend.await(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(position, null, list);
		// The expected label is built from the cache, so position 3 gives "4." plus the fourth
		// song's name plus "-", which also shows the cache and the adapter share one order.
		assertEquals((position + 1) + "." + AppRunTempStates.musics.get("1").get(position).getMusicName() + "-",
				((TextView) row.findViewById(R.id.tv_item_musiclist_name1)).getText().toString());
		// getNextStartedActivity consumes the recorded intent, so each call returns only the
		// activity started by this click.
		list.performItemClick(row, position, position);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void songsOfACategory() {
		Intent next = openSong(3);
		// After the list has loaded, the cache for category 1 holds all five songs.
		assertEquals(5, AppRunTempStates.musics.get("1").size());
		assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());
		// The player receives the category under the key typedid and the tapped index under
		// position.
		assertEquals("1", next.getStringExtra("typedid"));
		assertEquals(3, next.getIntExtra("position", -1));
	}

	@Test
	public void playerPlaysPausesAndMovesOn() {
		Intent intent = openSong(3);
		// Every song URL is registered as 60000 ms long with zero preparation delay, so the shadow
		// player can prepare each song the service moves to without real media.
		for (Music m : AppRunTempStates.musics.get("1")) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getMusicUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		// The service is created directly and its binder registered for bindService, so the
		// activity binds to this very instance and the test can query its state.
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));

		ActivityController<MusicPlayActivity> controller = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
		MusicPlayActivity activity = controller.get();
		// Playback starts on its own after setup; idling 2000 ms of the fake clock then moves the
		// shown position to two seconds.
		TestBackend.await(() -> service.getPlayerState() == PlayerService.STATE_PLAYING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("站台", text(activity, R.id.tv_musicplay_activity_title));
		assertEquals("歌手丁", text(activity, R.id.tv_musicplay_activity_singername));
		assertEquals("00:02", text(activity, R.id.tv_musicplay_activity_currenttime));
		// 01:00 is the registered 60000 ms duration, which is also the seek bar's max.
		assertEquals("01:00", text(activity, R.id.tv_musicplay_activity_totaltime));
		SeekBar seekBar = activity.findViewById(R.id.sb_musicplay_activity_seekbar);
		assertEquals(60000, seekBar.getMax());
		// Integer division turns milliseconds into whole seconds, so any progress from 2000 to
		// 2999 passes.
		assertEquals(2, seekBar.getProgress() / 1000);

		View play = activity.findViewById(R.id.ib_musicplay_activity_play);
		play.performClick();
		assertEquals(PlayerService.STATE_PAUSE, service.getPlayerState());
		// While paused, another 2000 ms must leave the shown time at 00:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("00:02", text(activity, R.id.tv_musicplay_activity_currenttime));
		play.performClick();
		assertEquals(PlayerService.STATE_PLAYING, service.getPlayerState());

		// the list plays on by itself; left and come back to, the screen shows the song now playing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
		// Idling the full 60 s lets the fourth song end, and the service moves on to the fifth and
		// last song of the category.
		TestBackend.await(() -> "风景".equals(service.getCurrentMusic().getMusicName()));
		// Running pause through resume simulates leaving and returning; the title must then follow
		// the service's current song, not the one the activity was opened with.
		controller.pause().stop().restart().start().resume();
		assertEquals("风景", text(activity, R.id.tv_musicplay_activity_title));
		assertEquals("歌手甲", text(activity, R.id.tv_musicplay_activity_singername));
		// Previous from the last song goes back to the fourth.
		activity.findViewById(R.id.ib_musicplay_activity_premusic).performClick();
		assertEquals("站台", text(activity, R.id.tv_musicplay_activity_title));

		// reloading the same category leaves the player's list whole
		openSong(0);
		// After the reload, next from the fourth song still lands on the fifth; the singer updates
		// at once, while the title and the playing state are awaited.
		activity.findViewById(R.id.ib_musicplay_activity_musicnext).performClick();
		assertEquals("歌手甲", text(activity, R.id.tv_musicplay_activity_singername));
		TestBackend.await(() -> "风景".equals(text(activity, R.id.tv_musicplay_activity_title))
				&& service.getPlayerState() == PlayerService.STATE_PLAYING);
		// At the last song, next only shows a toast and keeps the current song.
		activity.findViewById(R.id.ib_musicplay_activity_musicnext).performClick();
		assertEquals("已经是最后一首了", ShadowToast.getTextOfLatestToast());
		assertEquals("风景", service.getCurrentMusic().getMusicName());
		// Letting the last song run out leaves the service in STATE_PLAYED_OVER instead of
		// wrapping around.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
		assertEquals(PlayerService.STATE_PLAYED_OVER, service.getPlayerState());
		// A tap on play in that state must post the toast from
		// t_musicplay_activity_body_firstmusic; idle lets it show.
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.t_musicplay_activity_body_firstmusic), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jokesListedRefreshedAndPaged() {
		// The jokes screen first loads a page of ten, which the await waits for.
		GXDZActivity activity = Robolectric.buildActivity(GXDZActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_gxdz_activity_newslist);
		PullToRefreshLayout container = activity.findViewById(R.id.prl_gxdz_activity_contrainer);
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// Selecting the last row and idling puts the list at its bottom, so the upward pull that
		// follows is a load-more, not a refresh.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// A negative dy drags upward; the next page adds five jokes, for 15 in all, the last at
		// position 14.
		TestBackend.pull(container, -400);
		TestBackend.await(() -> list.getAdapter().getCount() == 15);
		assertEquals("车厢里孩子哭了，全车人都当了一回哄娃高手。", ((TextView) list.getAdapter().getView(14, null, list)
				.findViewById(R.id.tv_item_gxdz_content)).getText().toString());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Back at the top, a downward pull of 400 px refreshes, and the list shrinks back to the
		// first ten jokes.
		TestBackend.pull(container, 400);
		TestBackend.await(() -> list.getAdapter().getCount() == 10);
		assertEquals("乘务员：请出示车票。我：我刷的是脸。", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_item_gxdz_content)).getText().toString());
	}
}
