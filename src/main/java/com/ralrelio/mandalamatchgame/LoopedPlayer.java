/*
 * Wraps a MediaPlayer for a raw resource found by name. It keeps the applied volume in volume and
 * the target in playerVolume, and fades in with a Handler runnable that reposts itself. stop and
 * release remove any pending fade step before touching the player, so no step runs on a paused or
 * released player.
 */
package com.ralrelio.mandalamatchgame;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Plays a sound of res/raw at the player volume, 0 to 100, and can fade it in from the minimum.
 */
public class LoopedPlayer {

	private static final int FADE_STEP = 5;
	private static final int FADE_DELAY = 100;

	private MediaPlayer mediaPlayer;
	private int playerVolume = 100;
	private int volume = 100;
	/**
	 * Bound to the looper of the creating thread, so fade steps run there.
	 */
	private Handler handler = new Handler();

	private Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			// Example: from 0 to a player volume of 40 the fade takes 8 steps of 5, 100 ms apart,
			// and stops once volume reaches playerVolume.
			if (volume < playerVolume) {
				setVolume(Math.min(volume + FADE_STEP, playerVolume));
				handler.postDelayed(this, FADE_DELAY);
			}
		}
	};

	private LoopedPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * Plays at the player volume of the game screen that creates it, 100 elsewhere.
	 */
	public static LoopedPlayer create(Context context, String rawName, boolean looping) {
		MediaPlayer mediaPlayer = MediaPlayer.create(context,
				context.getResources().getIdentifier(rawName, "raw", context.getPackageName()));
		mediaPlayer.setLooping(looping);
		LoopedPlayer player = new LoopedPlayer(mediaPlayer);
		if (context instanceof ParallaxActivity)
			player.playerVolume = ((ParallaxActivity) context).mVolumeControl.getPlayerVolume();
		return player;
	}

	public void start() {
		mediaPlayer.start();
	}

	/**
	 * Stops and rewinds; start plays again from the beginning.
	 */
	public void stop() {
		handler.removeCallbacks(fadeRunnable);
		mediaPlayer.pause();
		mediaPlayer.seekTo(0);
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void release() {
		handler.removeCallbacks(fadeRunnable);
		mediaPlayer.release();
	}

	public void setPlayerVolume(int playerVolume) {
		this.playerVolume = playerVolume;
		setVolume(playerVolume);
	}

	public void setMinPlayerVolume() {
		setVolume(0);
	}

	/**
	 * Raises the volume step by step from where it is to the player volume.
	 */
	public void fadeIn() {
		handler.removeCallbacks(fadeRunnable);
		handler.post(fadeRunnable);
	}

	private void setVolume(int volume) {
		this.volume = volume;
		// MediaPlayer takes 0.0 to 1.0 per channel, so 40 becomes 0.4.
		mediaPlayer.setVolume(volume / 100f, volume / 100f);
	}
}
