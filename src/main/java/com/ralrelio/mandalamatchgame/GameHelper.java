/*
 * Shows the win window at the end of a board and submits scores to a Play Games leaderboard. init
 * must run first, since every method reads the activity, difficulty and client it stores.
 * showWinWindow fills the window through showWinWindowAtOnce and then animates it, and storeScore
 * picks the leaderboard by difficulty.
 */
package com.ralrelio.mandalamatchgame;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * The win window of a board and the leaderboards.
 */
public class GameHelper {

	private Activity activity;
	/**
	 * Index into the leaderboards string array in storeScore, so it must be a valid position
	 * there.
	 */
	private int gameDifficulty;
	private GoogleApiClient googleApiClient;

	public void init(Activity activity, int gameType, int gameDifficulty, GoogleApiClient googleApiClient) {
		this.activity = activity;
		this.gameDifficulty = gameDifficulty;
		this.googleApiClient = googleApiClient;
	}

	/**
	 * Zooms the win window in.
	 */
	public void showWinWindow(int score, int numberOfPlayers, String resultText, int time, int bestTime, int level) {
		showWinWindowAtOnce(score, numberOfPlayers, resultText, time, bestTime, level);
		AnimatorSet zoomin = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.zoom_memory_view);
		// The zoom animator runs on win_layout, which showWinWindowAtOnce has just made visible.
		zoomin.setTarget(activity.findViewById(R.id.win_layout));
		zoomin.start();
	}

	/**
	 * Shows the win window at once. After level 10 of single player there is no next level, and
	 * the score can be saved instead.
	 */
	public void showWinWindowAtOnce(int score, int numberOfPlayers, String resultText, int time, int bestTime, int level) {
		TextView clock = (TextView) activity.findViewById(R.id.win_clock_value);
		boolean lastLevel = numberOfPlayers == 1 && level == 10;

		((TextView) activity.findViewById(R.id.winscore)).setText(resultText);
		clock.setVisibility(numberOfPlayers == 1 ? View.VISIBLE : View.GONE);
		// The clock reads hours:minutes:seconds, with the best time on a second line only at the
		// last level.
		clock.setText(formatTime(time) + (lastLevel
				? "\n" + activity.getString(R.string.bestTime, formatTime(bestTime)) : ""));
		activity.findViewById(R.id.next).setVisibility(lastLevel ? View.GONE : View.VISIBLE);
		activity.findViewById(R.id.saveHighscore).setVisibility(lastLevel ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.win_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Submits the moves to the difficulty's leaderboard when signed in, else signs in.
	 */
	public void storeScore(int score) {
		// When not connected, connect is started and this call submits nothing.
		if (googleApiClient.isConnected())
			Games.Leaderboards.submitScore(googleApiClient,
					activity.getResources().getStringArray(R.array.leaderboards)[gameDifficulty], score);
		else
			googleApiClient.connect();
	}

	private static String formatTime(int seconds) {
		// Example: 3725 seconds gives 01:02:05; hours do not wrap, so 360000 seconds prints
		// 100:00:00.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
