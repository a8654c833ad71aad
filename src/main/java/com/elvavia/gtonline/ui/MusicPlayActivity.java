/*
 * Shows a music player screen that drives a bound playback service through MediaPlayerManager and
 * mirrors its state in the views. When opened with a "typedid" and a "position", onCreate takes
 * the playlist from AppRunTempStates and initViewsStates picks the song. Once the service
 * connects, the listener resets the player list and starts that song unless it is already the
 * current one. A registered broadcast receiver then feeds progress, preparation and init data into
 * the seek bar, time labels and play button, chosen by a "flag" extra. The previous, play/pause
 * and next buttons check the player state first and post toast messages to a Handler when playback
 * is over or idle.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.Music;
import com.elvavia.gtonline.music.MediaPlayerManager;
import com.elvavia.gtonline.music.PlayerService;
import com.elvavia.gtonline.music.uitls.Common;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_musicplay)
public class MusicPlayActivity extends Activity {

	/**
	 * Message codes handled by MyHandler, each of which shows a short toast.
	 */
	private static final int PLAYLIST_PLAYED_OVER = 3;

	private static final int PLAYLIST_IS_NULL = 4;

	/**
	 * True only while handling a launch that carried a non-empty typedid and a position; it makes
	 * initViewsStates pick the launch song and is cleared by the first onResume.
	 */
	private boolean isFirstIn = true;

	public static final int TIME_CHANGED = 0;

	public static final int TOTAL_TIME = 1;

	private String typedid;

	/**
	 * Index into playlist, -1 when absent; initViewsStates passes it straight to playlist.get, so
	 * it must lie within the list's bounds.
	 */
	private int position;

	private List<Music> playlist;

	private Music song;

	private MediaPlayerManager mediaPlayerManager;

	private MediaPlayerBroadcastReceiver mediaPlayerBroadcastReceiver;

	private MyHandler mHandler = new MyHandler();

	/**
	 * Id of the song this screen wants playing; onServiceConnected compares it with the service's
	 * current song to decide whether to start playback, and it is "" when neither the launch nor
	 * the player supplies one.
	 */
	private String songId;
	@ViewInject(R.id.ib_musicplay_activity_backbtn)
	private ImageButton mBackBtn;
	@ViewInject(R.id.tv_musicplay_activity_title)
	private TextView mTitle;
	@ViewInject(R.id.tv_musicplay_activity_singername)
	private TextView mSingerName;
	@ViewInject(R.id.tv_musicplay_activity_geci)
	private TextView mGeci;
	@ViewInject(R.id.iv_musicplay_activity_cover)
	private ImageView mCover;
	@ViewInject(R.id.tv_musicplay_activity_currenttime)
	private TextView mCurrentTime;
	@ViewInject(R.id.tv_musicplay_activity_totaltime)
	private TextView mTotalTime;
	@ViewInject(R.id.sb_musicplay_activity_seekbar)
	private SeekBar mSeekBar;
	@ViewInject(R.id.musicknow_widget)
	private LinearLayout mPlayerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("音乐播放器界面 onCreate");
		typedid = getIntent().getStringExtra("typedid");
		position = getIntent().getIntExtra("position", -1);
		// A missing or empty typedid, or no position, means no song was requested, so the screen
		// falls back to whatever the player already holds.
		if (typedid == null || "".equals(typedid) || position == -1) {
			isFirstIn = false;
		} else {
			// May still be null if no list is stored under typedid, in which case initViewsStates
			// picks no song.
			playlist = AppRunTempStates.musics.get(typedid);
			// 保存用户最近的收听
			SPUtils.put(MusicPlayActivity.this, "music_type", typedid);
		}
		// inject applies the @ContentView layout and fills every @ViewInject field, so it must run
		// before setTitleBarTracefrm and initViewsStates touch any view.
		ViewUtils.inject(this);
		// 系统版本>=4.4，即API>=19可以通过修改根布局间接的实现状态栏的透明
		setTitleBarTracefrm();

		initViewsStates();
	}

	/**
	 * Requires a non-null lyric: a lyric longer than 5 characters is cut to its first 4, so a
	 * 10-character lyric shows 4 and a 5-character one shows all 5.
	 */
	private void refreshMusicShowDitails() {
		if (song != null) {
			mTitle.setText(song.getMusicName());
			mSingerName.setText(song.getSinger());
			mGeci.setText(song.getLyric().length()>5 ? song.getLyric().substring(0, 4): song.getLyric());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i("音乐播放器界面 onResume");
		// Opened without playlist extras, or resumed again, the screen takes its song from whatever
		// the player holds.
		if (!isFirstIn) {
			if (mediaPlayerManager != null && mediaPlayerManager.getCurrentMusic() != null) {
				// 保持数据一致
				song = mediaPlayerManager.getCurrentMusic();
			}
		}
		refreshMusicShowDitails();
		refreshPlayBtn();
		// Later resumes show the song the player holds, which may have moved on.
		isFirstIn = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		L.i("音乐播放器界面 onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		L.i("音乐播放器界面 onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.i("音乐播放器界面 onDestroy");
		if (mediaPlayerBroadcastReceiver != null) {
			unregisterReceiver(mediaPlayerBroadcastReceiver);
		}
		if (mediaPlayerManager != null) {
			mediaPlayerManager.unbindService();
		}
		// 音乐播放器停止
		if (mediaPlayerManager != null && (mediaPlayerManager.getPlayerState() == PlayerService.STATE_PAUSE ||
				mediaPlayerManager.getPlayerState() == PlayerService.STATE_PLAYED_OVER)) {
			mediaPlayerManager.stop();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化部分控件状态及数据
	 */
	private void initViewsStates() {
		// 播放器初始化是禁止进度条滚动
		mSeekBar.setEnabled(false);
		// The play button stays unclickable until the flag 2 broadcast in the receiver re-enables
		// it.
		mPlay.setClickable(false);
		// A launch song is chosen only on first entry with a stored playlist; otherwise songId
		// comes from the player below.
		if (playlist != null && isFirstIn) {
			song = playlist.get(position);
			songId = song.getId();
		}
		mediaPlayerManager = new MediaPlayerManager(this);
		mediaPlayerManager.setConnectionListener(mConnectionListener);
		// The receiver lives from here until onDestroy unregisters it.
		mediaPlayerBroadcastReceiver = new MediaPlayerBroadcastReceiver();
		// 注册广播接收器
		registerReceiver(mediaPlayerBroadcastReceiver, new IntentFilter("com.elvavia.gtonline.player.brocast"));
		// 绑定服务并启动服务
		mediaPlayerManager.startAndBindService();
		if (AppRunTempStates.usePhoneNetWork && isFirstIn) {
			T.showShort(MusicPlayActivity.this, R.string.t_show_toast_notice_phonenet);
		}
		// Before the service connects, the player may have no current music, leaving songId as "";
		// onServiceConnected repeats this lookup.
		if (songId == null || "".equals(songId)) {
			songId = mediaPlayerManager.getCurrentMusic() == null ? "" : mediaPlayerManager.getCurrentMusic().getId();
		}
	}

	private MediaPlayerManager.ServiceConnectionListener mConnectionListener = new MediaPlayerManager.ServiceConnectionListener() {

		@Override
		public void onServiceDisconnected() {
		}

		@Override
		public void onServiceConnected() {
			// A launch with a typedid resets the player's list before the current song is read.
			if (typedid != null && !"".equals(typedid) && mediaPlayerManager != null) {
				// 代表这是首次进来
				mediaPlayerManager.resetPlayerList();
			}
			// 初始化即将播放音乐信息
			mediaPlayerManager.initPlayerMain_SongInfo();
			if (songId == null || "".equals(songId)) {
				songId = mediaPlayerManager.getCurrentMusic() == null ?
						"" : mediaPlayerManager.getCurrentMusic().getId();
			}
			// 正在播放的就是当前歌曲时不重新播放
			if (songId.equals(mediaPlayerManager.getCurrentMusic() == null ?
					"" : mediaPlayerManager.getCurrentMusic().getId())) {
				L.i("正在播放的就是这首歌");
			} else {
				L.i("播放" + songId);
				mPlay.setBackgroundResource(R.drawable.music_play_activity_stop_btn);
				mediaPlayerManager.player(songId, 0);
			}
			// A paused player is also given player(songId, 0), even when songId matched the
			// current song.
			if (mediaPlayerManager.getPlayerState() == PlayerService.STATE_PAUSE) {
				mediaPlayerManager.player(songId, 0);
			}
			refreshMusicShowDitails();
			refreshPlayBtn();
		}
	};
	@ViewInject(R.id.ib_musicplay_activity_premusic)
	private ImageView mPre;
	@ViewInject(R.id.ib_musicplay_activity_play)
	private ImageView mPlay;
	@ViewInject(R.id.ib_musicplay_activity_musicnext)
	private ImageView mNext;
	@ViewInject(R.id.ib_musicplay_activity_pause)
	private ImageView mPause;

	/**
	 * Dispatches on the "flag" extra: 0 carries progress, 1 preparation data, 2 initial playback
	 * info, while 3 and 4 only log or read an extra; a missing flag defaults to -1 and matches no
	 * branch.
	 */
	private class MediaPlayerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 0) {// 播放中
				int currentPosition = intent.getIntExtra("currentPosition", 0);
				int duration = intent.getIntExtra("duration", 0);
				refreshUI(currentPosition, duration);
			} else if (flag == 1) {// 准备中
				L.i("准备状态");
				String albumPic = intent.getStringExtra("albumPic");
				mTitle.setText(intent.getStringExtra("title"));
				TextUtils.isEmpty(albumPic);
				int duration = intent.getIntExtra("duration", 0);
				int currentPosition = intent.getIntExtra("currentPosition", 0);
				mCurrentTime.setText(Common.formatSecondTime(currentPosition));
				mTotalTime.setText(Common.formatSecondTime(duration));
				// Max is set before progress so the new position is not clamped to the previous
				// track's length.
				mSeekBar.setMax(duration);
				mSeekBar.setProgress(currentPosition);
				mSeekBar.setSecondaryProgress(0);
				refreshPlayBtn();
			} else if (flag == 2) {// 初始化播放信息
				mPlay.setClickable(true);
				L.i("初始化播放信息");
				int currentPosition = intent.getIntExtra("currentPosition", 0);
				int duration = intent.getIntExtra("duration", 0);
				mSeekBar.setMax(duration);
				mSeekBar.setProgress(currentPosition);
				mCurrentTime.setText(Common.formatSecondTime(currentPosition));
				mTotalTime.setText(Common.formatSecondTime(duration));
				mTitle.setText(intent.getStringExtra("title"));
				String albumPic = intent.getStringExtra("albumPic");
				TextUtils.isEmpty(albumPic);
				int playerState = intent.getIntExtra("playerState", 0);
				// The playing state or a raw state of 4 shows the stop icon; every other state
				// shows the play icon.
				if (playerState == PlayerService.STATE_PLAYING || playerState == 4) {
					mPlay.setBackgroundResource(R.drawable.music_play_activity_stop_btn);
				} else {
					mPlay.setBackgroundResource(R.drawable.music_play_activity_play_btn);
				}
			} else if (flag == 3) {// 可自动播放时，更新前台的列表状态
				L.i("自动播放时，更新前台的列表状态");
			} else if (flag == 4) {// 缓冲中
				intent.getIntExtra("percent", 0);
			}
		}

	}

	/**
	 * 更新当前时间、总时长及进度条
	 */
	private void refreshUI(int currentPosition, int duration) {
		// 当前时间 总时长 seekbar
		mCurrentTime.setText(Common.formatSecondTime(currentPosition));
		mTotalTime.setText(Common.formatSecondTime(duration));
		mSeekBar.setProgress(currentPosition);
		mSeekBar.setMax(duration);
	}

	/**
	 * Stop icon while playing or preparing, play icon otherwise; nothing changes before the
	 * manager exists.
	 */
	private void refreshPlayBtn() {
		// 暂停播放标记
		if (mediaPlayerManager != null) {
			if (mediaPlayerManager.getPlayerState() == PlayerService.STATE_PLAYING ||
					mediaPlayerManager.getPlayerState() == PlayerService.STATE_PREPARING) {
				mPlay.setBackgroundResource(R.drawable.music_play_activity_stop_btn);
			} else {
				mPlay.setBackgroundResource(R.drawable.music_play_activity_play_btn);
			}
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	private void PlayerOrPause(View v) {
		// An idle player is left alone; otherwise the toggle runs and the icon follows the
		// resulting state, while any state other than playing, 4 or paused keeps the current icon.
		if (mediaPlayerManager.getPlayerState() != PlayerService.STATE_IDLE) {
			mediaPlayerManager.pauseOrPlayer();
			int playerState = mediaPlayerManager.getPlayerState();
			if (playerState == PlayerService.STATE_PLAYING || playerState == 4) {
				mPlay.setBackgroundResource(R.drawable.music_play_activity_stop_btn);
			} else if (playerState == PlayerService.STATE_PAUSE) {
				mPlay.setBackgroundResource(R.drawable.music_play_activity_play_btn);
			}
		}
	}

	@OnClick({ R.id.ib_musicplay_activity_backbtn, R.id.ib_musicplay_activity_premusic,R.id.ib_musicplay_activity_play,R.id.ib_musicplay_activity_musicnext })
	public void OnViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_musicplay_activity_backbtn:
			finish();
			break;
		case R.id.ib_musicplay_activity_premusic://上一首
			startPre();
			break;
		case R.id.ib_musicplay_activity_play://播放||暂停
			play();
			break;
		case R.id.ib_musicplay_activity_musicnext://下一首
			startNext();
			break;
		}
	}

	/**
	 * Played-over and idle states post a toast message and return without toggling playback.
	 */
	private void play() {
		if (mediaPlayerManager != null) {
			if (mediaPlayerManager.getPlayerState() == PlayerService.STATE_PLAYED_OVER) {
				mHandler.sendEmptyMessage(PLAYLIST_PLAYED_OVER);
				return;
			} else if (mediaPlayerManager.getPlayerState() == PlayerService.STATE_IDLE) {
				mHandler.sendEmptyMessage(PLAYLIST_IS_NULL);
				return;
			}
		}
		PlayerOrPause(mPlayerView);
	}

	private void startPre() {
		if (mediaPlayerManager != null) {
			if (mediaPlayerManager.getPlayerState() == PlayerService.STATE_PLAYED_OVER) {
				mHandler.sendEmptyMessage(PLAYLIST_PLAYED_OVER);
			} else if (mediaPlayerManager.getPlayerState() == PlayerService.STATE_IDLE) {
				mHandler.sendEmptyMessage(PLAYLIST_IS_NULL);
			} else {
				// The new current song is read back to refresh title, singer and lyric; times and
				// the seek bar update from later broadcasts.
				mediaPlayerManager.previousPlayer();
				song=mediaPlayerManager.getCurrentMusic();
				refreshMusicShowDitails();
			}
		}
	}

	private void startNext() {
		if (mediaPlayerManager != null) {
			if (mediaPlayerManager.getPlayerState() == PlayerService.STATE_PLAYED_OVER) {
				mHandler.sendEmptyMessage(PLAYLIST_PLAYED_OVER);
			} else if (mediaPlayerManager.getPlayerState() == PlayerService.STATE_IDLE) {
				mHandler.sendEmptyMessage(PLAYLIST_IS_NULL);
			} else {
				// Mirrors startPre, but moves forward in the list.
				mediaPlayerManager.nextPlayer();
				song=mediaPlayerManager.getCurrentMusic();
				refreshMusicShowDitails();
			}
		}
	}

	private void stopPlay() {

	}

	/**
	 * Created during field initialization, so it uses the looper of the thread building the
	 * activity and shows its toasts there.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAYLIST_PLAYED_OVER:
				T.showShort(MusicPlayActivity.this, R.string.t_musicplay_activity_body_firstmusic);
				break;
			case PLAYLIST_IS_NULL:
				T.showShort(MusicPlayActivity.this, R.string.t_musicplay_activity_body_lastmusic);
				break;

			default:
				break;
			}
		}
	}

	private void setTitleBarTracefrm() {
		// 系统版本>=4.4，即API>=19可以通过修改根布局间接的实现状态栏的透明
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout title = (RelativeLayout) findViewById(R.id.rl_musicplay_activity_title);
			// Pads the title bar by the status bar height plus 5 px so it clears the translucent
			// status bar; if the height lookup fails, only the 5 px remain.
			title.setPadding(0, getStatusBarHeight() + 5, 0, 0);

		}

	}

	/**
	 * Reads the status_bar_height resource id from the platform's internal dimen class by
	 * reflection and converts it to pixels; any exception is printed and 0 is returned.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Class<?> class1 = o.getClass();
			int temp = Integer.parseInt(class1.getField("status_bar_height").get(o).toString());
			result = getResources().getDimensionPixelSize(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
