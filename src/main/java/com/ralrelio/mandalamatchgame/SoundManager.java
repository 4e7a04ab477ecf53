/*
 * Loads three short sounds into a SoundPool of up to four streams and plays each one once at full
 * volume. initMemorySounds must run before any play call, and nothing may play after
 * releaseAllSounds.
 */
package com.ralrelio.mandalamatchgame;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The short sounds of the board, from res/raw.
 */
public class SoundManager {

	private Context context;
	private SoundPool soundPool;
	private int turnSound, pairSound, winSound;

	public SoundManager(Context context) {
		this.context = context;
	}

	public void initMemorySounds() {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		turnSound = soundPool.load(context, R.raw.flip, 1);
		pairSound = soundPool.load(context, R.raw.pair, 1);
		winSound = soundPool.load(context, R.raw.win, 1);
	}

	public void playTurnSound() {
		// Left and right volume 1, priority 1, no loop, normal rate.
		soundPool.play(turnSound, 1, 1, 1, 0, 1);
	}

	public void playPairSound() {
		soundPool.play(pairSound, 1, 1, 1, 0, 1);
	}

	public void playWinSound() {
		soundPool.play(winSound, 1, 1, 1, 0, 1);
	}

	public void pauseAllSounds() {
		soundPool.autoPause();
	}

	public void releaseAllSounds() {
		soundPool.release();
	}
}
