package com.evrotia.bookv4.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * 书籍音频播放服务。startService 带 "path"(音频地址) 和 "position"(列表位置)；
 * 开始播放后发广播 "sendPlay"，带 "message"=1003 和同一个 "position"。
 * 播放器 mp 是静态的，调用方直接用它判断是否在播放、停止播放。
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	/**
	 * Shared by all callers; null before the first play and after onDestroy.
	 */
	public static MediaPlayer mp;
	/** 正在准备播放的列表位置 */
	private int position;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may restart the service with a null intent; nothing plays then.
		if (intent != null) {
			// Set before play, so the broadcast reports the latest request.
			position = intent.getIntExtra("position", 0);
			play(intent.getStringExtra("path"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 播放新的音频：已有的播放器先 reset，正在放或准备中的音频被换掉
	 */
	private void play(String path) {
		if (mp == null) {
			mp = new MediaPlayer();
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
		} else {
			// reset returns the player to idle so a new data source can be set.
			mp.reset();
		}
		try {
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
		// 通知列表：该位置已开始播放
		Intent intent = new Intent("sendPlay");
		intent.putExtra("message", 1003);
		intent.putExtra("position", position);
		sendBroadcast(intent);
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Stopping the service leads to onDestroy, which releases the player.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
			// Nulled so the next start builds a new player and callers stop using the released
			// one.
			mp = null;
		}
	}
}
