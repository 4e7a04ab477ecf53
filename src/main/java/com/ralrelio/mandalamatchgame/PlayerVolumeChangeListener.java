/*
 * Receives the new player volume, 0 to 100, each time VolumeControl sets it.
 */
package com.ralrelio.mandalamatchgame;

public interface PlayerVolumeChangeListener {
	void onPlayerVolumeChangeListener(int playerVolume);
}
