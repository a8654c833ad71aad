/*
 * Plays songs from a list with one MediaPlayer and keeps its state machine. play resets the player
 * and prepares it asynchronously, setting PREPARING. onPrepared seeks and starts, setting PLAYING.
 * pauseOrPlayer toggles between PLAYING and PAUSE. onCompletion either moves to the next song or
 * marks the list as played over. While a song plays, a handler task repeats every
 * PROGRESS_INTERVAL to broadcast position and duration. The playlist is fetched only when
 * resetPlayerList runs, so that call must come before player, previousPlayer or nextPlayer can
 * find a song.
 */
package com.elvavia.gtonline.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.elvavia.gtonline.entity.Music;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.SPUtils;

import java.util.List;

/**
 * 音乐播放服务：持有MediaPlayer与播放列表（AppRunTempStates.musics中SPUtils "music_type"对应分类的歌曲），
 * 以广播"com.elvavia.gtonline.player.brocast"通知前台：flag 0 播放进度，1 准备中，2 播放信息，3 自动播放下一首，4 缓冲进度
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

	public static final String BROCAST_ACTION = "com.elvavia.gtonline.player.brocast";

	/** 播放器状态：0 无歌曲，1 准备中，2 暂停，3 播放中，5 列表已播完 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PLAYED_OVER = 5;

	/** 播放进度刷新间隔 */
	private static final int PROGRESS_INTERVAL = 500;

	private MediaPlayer mediaPlayer;
	private List<Music> playList;
	private Music currentMusic;
	private int playerState = STATE_IDLE;
	/** 准备完成后开始播放的位置 */
	private int startPosition;

	/**
	 * Created on the service's main thread, so the progress task and its MediaPlayer reads run
	 * there.
	 */
	private Handler handler = new Handler();
	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(BROCAST_ACTION);
			intent.putExtra("flag", 0);
			intent.putExtra("currentPosition", mediaPlayer.getCurrentPosition());
			intent.putExtra("duration", mediaPlayer.getDuration());
			sendBroadcast(intent);
			// The task reposts itself, so it runs until removeCallbacks. Every path that leaves
			// PLAYING removes it first: pause, stop, play, completion and destroy.
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public class PlayerBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a new binder, but each one returns this same service.
		return new PlayerBinder();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(progressTask);
		// Releasing frees the native player, so no player call may follow.
		mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * 播放列表换为最近收听的分类的歌曲
	 */
	public void resetPlayerList() {
		// Looks up the list by the stored category key. If the lookup gives null, indexOf returns
		// -1 for every song, and player, previousPlayer and nextPlayer do nothing.
		playList = AppRunTempStates.musics.get((String) SPUtils.get(this, "music_type", ""));
	}

	public Music getCurrentMusic() {
		return currentMusic;
	}

	public int getPlayerState() {
		return playerState;
	}

	/**
	 * 播放列表中的歌曲，从msec毫秒处开始
	 */
	public void player(String songId, int msec) {
		int index = indexOf(songId);
		// An unknown id is ignored and nothing is broadcast.
		if (index >= 0) {
			play(playList.get(index), msec);
		}
	}

	public void pauseOrPlayer() {
		// Only PLAYING and PAUSE toggle. In PREPARING, IDLE or PLAYED_OVER the call does nothing.
		if (playerState == STATE_PLAYING) {
			mediaPlayer.pause();
			handler.removeCallbacks(progressTask);
			playerState = STATE_PAUSE;
		} else if (playerState == STATE_PAUSE) {
			mediaPlayer.start();
			playerState = STATE_PLAYING;
			// Progress updates resume right after playback restarts.
			handler.post(progressTask);
		}
	}

	/**
	 * 上一首；已是第一首时返回false
	 */
	public boolean previousPlayer() {
		int index = indexOf(currentMusic == null ? null : currentMusic.getId());
		// Index 0 (the first song) and -1 (no current song, or a song not in this list) both fail.
		// For example, at index 2 the song at index 1 plays from the start.
		if (index <= 0) {
			return false;
		}
		play(playList.get(index - 1), 0);
		return true;
	}

	/**
	 * 下一首；已是最后一首时返回false
	 */
	public boolean nextPlayer() {
		int index = indexOf(currentMusic == null ? null : currentMusic.getId());
		// With 3 songs, indexes 0 and 1 move forward. Index 2 is the last song, since 2 >= 3 - 1,
		// and -1 also fails.
		if (index < 0 || index >= playList.size() - 1) {
			return false;
		}
		play(playList.get(index + 1), 0);
		return true;
	}

	public void stop() {
		handler.removeCallbacks(progressTask);
		// reset puts the player back into its idle state so it can take a new data source. No
		// broadcast is sent here.
		mediaPlayer.reset();
		currentMusic = null;
		playerState = STATE_IDLE;
	}

	/**
	 * 向前台发送当前歌曲的播放信息（flag 2）
	 */
	public void initPlayerMain_SongInfo() {
		Intent intent = new Intent(BROCAST_ACTION);
		intent.putExtra("flag", 2);
		// Position and duration are read only in PLAYING or PAUSE. In other states the player may
		// hold no prepared source, so 0 is sent instead.
		boolean prepared = playerState == STATE_PLAYING || playerState == STATE_PAUSE;
		intent.putExtra("currentPosition", prepared ? mediaPlayer.getCurrentPosition() : 0);
		intent.putExtra("duration", prepared ? mediaPlayer.getDuration() : 0);
		intent.putExtra("playerState", playerState);
		intent.putExtra("title", currentMusic == null ? "" : currentMusic.getMusicName());
		// albumPic is always sent empty.
		intent.putExtra("albumPic", "");
		sendBroadcast(intent);
	}

	private int indexOf(String songId) {
		if (playList != null) {
			for (int i = 0; i < playList.size(); i++) {
				// Compares each stored id with songId, so a null songId matches nothing and gives
				// -1.
				if (playList.get(i).getId().equals(songId)) {
					return i;
				}
			}
		}
		return -1;
	}

	private void play(Music music, int msec) {
		// Stops progress reports for the previous song before switching.
		handler.removeCallbacks(progressTask);
		currentMusic = music;
		// Kept for onPrepared, which seeks to this position once the new source is ready.
		startPosition = msec;
		try {
			// reset must come before setDataSource whenever the player already holds a source.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(music.getMusicUrl());
			// prepareAsync returns at once and playback begins in onPrepared, so the state stays
			// PREPARING until then.
			mediaPlayer.prepareAsync();
			playerState = STATE_PREPARING;
		} catch (Exception e) {
			// On failure the state falls back to IDLE, but the flag 1 broadcast below is still
			// sent with the requested title and position.
			L.i("播放失败" + e);
			playerState = STATE_IDLE;
		}
		Intent intent = new Intent(BROCAST_ACTION);
		intent.putExtra("flag", 1);
		intent.putExtra("title", music.getMusicName());
		intent.putExtra("albumPic", "");
		intent.putExtra("currentPosition", msec);
		intent.putExtra("duration", 0);
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Seeks only when the start is positive, so 0 or a negative value plays from the
		// beginning.
		if (startPosition > 0) {
			mp.seekTo(startPosition);
		}
		mp.start();
		playerState = STATE_PLAYING;
		// Sends flag 2 with the real duration now that it is known, then starts the progress loop.
		initPlayerMain_SongInfo();
		handler.post(progressTask);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only a song that was in PLAYING moves the list forward.
		if (playerState != STATE_PLAYING) {
			return;
		}
		handler.removeCallbacks(progressTask);
		// nextPlayer calls play, which already broadcasts flag 1 for the new song; the flag 3
		// broadcast follows it.
		if (nextPlayer()) {
			Intent intent = new Intent(BROCAST_ACTION);
			intent.putExtra("flag", 3);
			sendBroadcast(intent);
		} else {
			// 列表播完
			playerState = STATE_PLAYED_OVER;
			initPlayerMain_SongInfo();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent is the buffered share of the stream, from 0 to 100, passed on unchanged.
		Intent intent = new Intent(BROCAST_ACTION);
		intent.putExtra("flag", 4);
		intent.putExtra("percent", percent);
		sendBroadcast(intent);
	}

}
