/*
 * Robolectric tests that drive the memory game screen as a player would: they launch it through
 * StartGame, tap board cells by coordinates and advance the main looper so timers, mismatch
 * timeouts and posted work run. The helpers read the board from the view's game state, so every
 * tap hits a card whose value is already known. Each test checks what the screen shows and what
 * the game state holds after the taps.
 */
package com.ralrelio.mandalamatchgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MemoryActivityTest {

	static MemoryActivity launch(Intent extras) throws Exception {
		MemoryActivity activity = (MemoryActivity) StartGame.launch(extras).get();
		// Three idle seconds let the work posted during start-up run before any tap.
		idle(3);
		return activity;
	}

	static void idle(int seconds) {
		// Runs main-looper tasks due within the given time, advancing the clock, so posted timers
		// and timeouts fire.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	static String text(MemoryActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static GameState state(MemoryActivity activity) {
		return activity.mMemView.gameState;
	}

	static void tap(MemoryActivity activity, int card) {
		MemoryView view = activity.mMemView;
		MemoryHelper game = state(activity).game;
		// Taps the centre of a card's cell on an unturned board; example: card 4 on 3 columns is
		// column 1, row 1.
		float x = (card % game.columns + .5f) * view.getWidth() / game.columns;
		float y = (card / game.columns + .5f) * view.getHeight() / game.rows;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Two face-down cards that are a pair, or that are not. */
	static int[] findCards(MemoryActivity activity, boolean pair) {
		MemoryHelper game = state(activity).game;
		for (int i = 0; i < game.cards.length; i++) {
			for (int j = i + 1; j < game.cards.length; j++) {
				// The == comparison selects a matching or a non-matching couple according to pair.
				if (!game.faceUp[i] && !game.faceUp[j] && (game.cards[i] == game.cards[j]) == pair)
					return new int[] { i, j };
			}
		}
		return null;
	}

	static void turnTwo(MemoryActivity activity, boolean pair) {
		int[] cards = findCards(activity, pair);
		tap(activity, cards[0]);
		tap(activity, cards[1]);
		// After a mismatch, one second lets the timeout turn both cards down again.
		if (!pair) idle(1);
	}

	static void playBoard(MemoryActivity activity) {
		while (!state(activity).game.isDone()) turnTwo(activity, true);
		idle(1);
	}

	static void click(MemoryActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle(2);
	}

	@Test
	public void launchShowsSinglePlayerBoard() throws Exception {
		MemoryActivity activity = launch(new Intent());
		GameState gameState = state(activity);
		int time = gameState.timeCounter;
		idle(1);

		// The default game is a 3 by 4 board, and one idle second adds one to the clock.
		assertEquals(3, gameState.game.columns);
		assertEquals(4, gameState.game.rows);
		assertEquals(View.VISIBLE, activity.mMemView.getVisibility());
		assertEquals("Moves: ", text(activity, R.id.player_1_text));
		assertEquals(time + 1, gameState.timeCounter);
	}

	@Test
	public void playingBoardShowsWinWindow() throws Exception {
		MemoryActivity activity = launch(new Intent());
		playBoard(activity);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.win_layout).getVisibility());
		// Six pairs cost six moves, since in single player each pair counts as one move.
		assertEquals("Moves: 6", text(activity, R.id.winscore));
		assertFalse(state(activity).timerControl);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void nextPlaysNextLevelUpToTen() throws Exception {
		MemoryActivity activity = launch(new Intent());
		GameState gameState = state(activity);
		playBoard(activity);
		click(activity, R.id.next);

		assertEquals(2, gameState.levelCounter);
		// 6 is the next position after a 6-pair board that started at 0.
		assertEquals(6, gameState.shufflePosition);
		assertFalse(gameState.game.isStarted());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.win_layout).getVisibility());

		// Setting the counter to 9 jumps straight to the last board.
		gameState.levelCounter = 9;
		playBoard(activity);
		activity.findViewById(R.id.next).performClick();
		// level_nr is checked before idling, while the level change still shows it.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.level_nr).getVisibility());
		idle(2);
		// Level 10 is played on a 5 by 6 board.
		assertEquals(5, gameState.game.columns);
		assertEquals(6, gameState.game.rows);
		playBoard(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.saveHighscore).getVisibility());
	}

	@Test
	public void tapsTurnCardsByTheRules() throws Exception {
		MemoryActivity activity = launch(new Intent());
		MemoryHelper game = state(activity).game;
		int[] pair = findCards(activity, true);
		int other = 0;
		while (game.cards[other] == game.cards[pair[0]]) other++;

		tap(activity, pair[0]);
		// A second tap on an open card is ignored and does not close it.
		tap(activity, pair[0]);
		assertTrue(game.faceUp[pair[0]]);
		tap(activity, other);
		// While the mismatch waits, pair[1] stays down and only one move is counted.
		tap(activity, pair[1]);
		assertFalse(game.faceUp[pair[1]]);
		assertEquals("1", text(activity, R.id.player_1_score));
		idle(1);
		assertFalse(game.faceUp[pair[0]] || game.faceUp[other]);

		tap(activity, pair[0]);
		tap(activity, pair[1]);
		idle(1);
		// Matched cards stay up after the timeout, and the pair adds the second move.
		assertTrue(game.faceUp[pair[0]] && game.faceUp[pair[1]]);
		assertEquals("2", text(activity, R.id.player_1_score));
	}

	@Test
	public void playersTakeTurnsAndTheBestWins() throws Exception {
		MemoryActivity activity = launch(new Intent().putExtra("numberOfPlayers", 2));
		// Two pairs give player 1 two points, and the mismatch passes the turn to index 1.
		turnTwo(activity, true);
		turnTwo(activity, true);
		turnTwo(activity, false);
		assertEquals(1, state(activity).activePlayer);
		// The active player's label is shown in white.
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.player_2_text)).getCurrentTextColor());
		turnTwo(activity, true);
		assertEquals("1", text(activity, R.id.player_2_score));
		turnTwo(activity, false);
		playBoard(activity);
		// After the second mismatch player 1 takes the last three pairs, ending 5 to 1.
		assertEquals("Player 1 wins!", text(activity, R.id.winscore));

		click(activity, R.id.next);
		// Three pairs, a mismatch, then the other player's three pairs make a 3 to 3 tie.
		for (int i = 0; i < 3; i++) turnTwo(activity, true);
		turnTwo(activity, false);
		playBoard(activity);
		assertEquals("A tie between players 1, 2", text(activity, R.id.winscore));
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.player_1_text)).getCurrentTextColor());
	}

	/** Pauses and closes the activity, then launches the game again. */
	static ActivityController<Activity> relaunch(ActivityController<Activity> controller) throws Exception {
		// The relaunched activity must take its game from what the closing one saved.
		controller.pause().stop().destroy();
		return StartGame.launch(new Intent());
	}

	@Test
	public void pausedGameComesBackOnRelaunch() throws Exception {
		ActivityController<Activity> controller = StartGame.launch(new Intent());
		MemoryActivity activity = (MemoryActivity) controller.get();
		GameState saved = state(activity);
		turnTwo(activity, true);
		int[] mismatch = findCards(activity, false);
		tap(activity, mismatch[0]);
		tap(activity, mismatch[1]);
		controller.pause();
		int time = saved.timeCounter;
		// Two idle seconds while paused must not move the clock, and one second after resume moves
		// it by one.
		idle(2);
		assertEquals(time, saved.timeCounter);
		controller.resume();
		idle(1);
		assertEquals(time + 1, saved.timeCounter);
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds; the check allows for seconds that pass
		// after the change.
		saved.timeCounter = 3725;

		controller = relaunch(controller);
		activity = (MemoryActivity) controller.get();
		GameState restored = state(activity);
		assertArrayEquals(saved.game.cards, restored.game.cards);
		assertEquals("01:02:0" + (restored.timeCounter - 3720), text(activity, R.id.clock_value));
		idle(1);
		// The mismatch saved while it waited is turned down after relaunch, and the score counts
		// the pair and the mismatch as two moves.
		assertFalse(restored.game.faceUp[mismatch[0]] || restored.game.faceUp[mismatch[1]]);
		assertEquals("2", text(activity, R.id.player_1_score));

		playBoard(activity);
		controller = relaunch(controller);
		activity = (MemoryActivity) controller.get();
		// A finished board comes back with its win window; home then ends it, so the next launch
		// starts a fresh board.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.win_layout).getVisibility());
		click(activity, R.id.home);
		activity = (MemoryActivity) relaunch(controller).get();
		assertFalse(state(activity).game.isStarted());
		assertEquals("0", text(activity, R.id.player_1_score));
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp")
	public void recreationKeepsGameAndTurnsBoardInLandscape() throws Exception {
		ActivityController<Activity> controller = StartGame.launch(new Intent());
		idle(3);
		MemoryHelper game = state((MemoryActivity) controller.get()).game;
		// Landscape with the portrait board's 3 columns by 4 rows makes the view draw the board
		// turned.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		MemoryActivity activity = (MemoryActivity) controller.get();
		MemoryView view = activity.mMemView;
		assertArrayEquals(game.cards, state(activity).game.cards);
		assertEquals(View.GONE, activity.findViewById(R.id.level_nr).getVisibility());

		idle(1);
		// The last screen column at the top of the turned board is board row rows - 1, column 0:
		// card 9 on the 3 by 4 board.
		float x = (game.rows - .5f) * view.getWidth() / game.rows;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		assertTrue(state(activity).game.faceUp[(game.rows - 1) * game.columns]);
	}

	@Test
	public void bestTimeIsKeptAtLevelTenWhenLower() throws Exception {
		MemoryActivity activity = launch(new Intent());
		GameState gameState = state(activity);
		gameState.levelCounter = 9;
		playBoard(activity);
		// Level 9 stores no best time, and 0 is the default when none is saved.
		assertEquals(0, activity.preferences.getInt("bestTimeEasy", 0));

		int[] times = { 100, 120, 90 };
		// The best time keeps the lowest: 100, then 100 against 120, then 90.
		int[] best = { 100, 100, 90 };
		for (int i = 0; i < times.length; i++) {
			gameState.levelCounter = 10;
			gameState.timeCounter = times[i];
			gameState.game.restart();
			playBoard(activity);
			assertEquals(best[i], activity.preferences.getInt("bestTimeEasy", 0));
		}
		// 90 seconds shows as 00:01:30 on the win clock.
		assertTrue(text(activity, R.id.win_clock_value).endsWith("Best time: 00:01:30"));
	}

	@Test
	public void leavingReturnsTalkSetAndVolume() throws Exception {
		MemoryActivity activity = launch(new Intent().putExtra("numberOfPlayers", 1).putExtra("playerVolume", 40));
		click(activity, R.id.button_say);
		// Item 3 is the French talk set, matching fr at position 3 of LOCALES.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("Français", text(activity, R.id.button_say));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Back returns, in the result intent, the chosen talk set and the volume given at launch,
		// without ending the game.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(3, result.getIntExtra("talkSet", -1));
		assertEquals(40, result.getIntExtra("playerVolume", -1));
		assertFalse(state(activity).isGameOver);
		click(activity, R.id.home);
		assertTrue(state(activity).isGameOver);
	}

	@Test
	public void muteTogglesMusicStream() throws Exception {
		AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Muting the stream before launch checks that the toggle reads the system state.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
		MemoryActivity activity = launch(new Intent());
		ToggleButton mute = (ToggleButton) activity.findViewById(R.id.mute);
		assertTrue(mute.isChecked());
		mute.performClick();
		assertFalse(mute.isChecked());
		assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
		mute.performClick();
		assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void signInFailureShowsMessage() throws Exception {
		// Auto sign-in at launch is expected to fail here and show signin_other_error without
		// counting as a click.
		MemoryActivity activity = launch(new Intent().putExtra("numberOfPlayers", 1).putExtra("gAutoSignIn", true));
		assertFalse(state(activity).signInClicked);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.signin_other_error), shadowOf(dialog).getMessage());
	}
}
