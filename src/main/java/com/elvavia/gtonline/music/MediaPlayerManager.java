/*
 * Starts PlayerService so that playback outlives the screen, binds to it, and forwards player
 * commands to it. The service reference is held only while the connection exists. Until
 * onServiceConnected fires, the state queries return defaults, but the command methods need the
 * connection. When the previous or next step fails, the user is told through T.showShort.
 */
package com.elvavia.gtonline.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.Music;
import com.elvavia.gtonline.utils.T;

/**
 * 播放器界面与播放服务PlayerService之间的桥：启动并绑定服务，转交播放操作
 */
public class MediaPlayerManager {

	public interface ServiceConnectionListener {
		void onServiceConnected();

		void onServiceDisconnected();
	}

	private Context context;
	private PlayerService service;
	private ServiceConnectionListener connectionListener;

	/**
	 * Receives the binder when binding completes and keeps the service. The reference is cleared
	 * on disconnect, so the queries fall back to defaults.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((PlayerService.PlayerBinder) binder).getService();
			if (connectionListener != null) {
				connectionListener.onServiceConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			if (connectionListener != null) {
				connectionListener.onServiceDisconnected();
			}
		}
	};

	public MediaPlayerManager(Context context) {
		this.context = context;
	}

	public void setConnectionListener(ServiceConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	/**
	 * 启动服务（界面关闭后继续播放）并绑定
	 */
	public void startAndBindService() {
		Intent intent = new Intent(context, PlayerService.class);
		// Starting the service before binding keeps it running after unbindService, so the music
		// continues when the screen goes away.
		context.startService(intent);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public void unbindService() {
		// Unbinding only detaches this screen; the started service keeps running.
		context.unbindService(connection);
	}

	public int getPlayerState() {
		// Before the connection exists, this reports STATE_IDLE instead of querying the service.
		return service == null ? PlayerService.STATE_IDLE : service.getPlayerState();
	}

	public Music getCurrentMusic() {
		return service == null ? null : service.getCurrentMusic();
	}

	public void resetPlayerList() {
		// Forwards straight to the service, so this method and the commands below it need the
		// connection to exist.
		service.resetPlayerList();
	}

	public void initPlayerMain_SongInfo() {
		service.initPlayerMain_SongInfo();
	}

	public void player(String songId, int msec) {
		service.player(songId, msec);
	}

	public void pauseOrPlayer() {
		service.pauseOrPlayer();
	}

	public void previousPlayer() {
		// A false result means there is no earlier song: either the first song is playing or no
		// song is current.
		if (!service.previousPlayer()) {
			T.showShort(context, R.string.t_musicplay_activity_body_firstmusic);
		}
	}

	public void nextPlayer() {
		// A false result means there is no later song, or no song is current.
		if (!service.nextPlayer()) {
			T.showShort(context, R.string.t_musicplay_activity_body_lastmusic);
		}
	}

	public void stop() {
		service.stop();
	}

}
