/*
 * Keeps the in-game player volume and tells one listener when it changes, and separately drives
 * the system music stream. Setting the player volume changes no system setting.
 */
package com.ralrelio.mandalamatchgame;

import android.content.Context;
import android.media.AudioManager;

/**
 * The player's own volume, 0 to 100, and the system's music stream.
 */
public class VolumeControl {

	private AudioManager audioManager;
	private int playerVolume = 100;
	/**
	 * Only one listener; setting a new one replaces the old.
	 */
	private PlayerVolumeChangeListener listener;

	public VolumeControl(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public int getPlayerVolume() {
		return playerVolume;
	}

	public void setPlayerVolume(int playerVolume) {
		this.playerVolume = playerVolume;
		if (listener != null)
			listener.onPlayerVolumeChangeListener(playerVolume);
	}

	public void setOnPlayerVolumeChangeListener(PlayerVolumeChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the music stream to sysVolume when setVolume is given, and toggles its mute when
	 * toggleMute is given.
	 */
	public void controlSysVolume(int sysVolume, boolean setVolume, boolean toggleMute) {
		if (setVolume)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sysVolume, 0);
		// Mute is read first so the adjustment flips it: muted becomes unmuted, and the reverse.
		if (toggleMute)
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.isStreamMute(AudioManager.STREAM_MUSIC) ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
	}
}
