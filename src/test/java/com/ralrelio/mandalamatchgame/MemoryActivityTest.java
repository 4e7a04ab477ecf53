package com.ralrelio.mandalamatchgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MemoryActivityTest {

	static MemoryActivity launch(Intent extras) throws Exception {
		MemoryActivity activity = (MemoryActivity) StartGame.launch(extras).get();
		idle(3);
		return activity;
	}

	static void idle(int seconds) {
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
		float x = (card % game.columns + .5f) * view.getWidth() / game.columns;
		float y = (card / game.columns + .5f) * view.getHeight() / game.rows;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Two face-down cards that are a pair, or that are not. */
	static int[] findCards(MemoryActivity activity, boolean pair) {
		MemoryHelper game = state(activity).game;
		for (int i = 0; i < game.cards.length; i++) {
			for (int j = i + 1; j < game.cards.length; j++) {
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
		assertEquals(6, gameState.shufflePosition);
		assertFalse(gameState.game.isStarted());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.win_layout).getVisibility());

		gameState.levelCounter = 9;
		playBoard(activity);
		activity.findViewById(R.id.next).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.level_nr).getVisibility());
		idle(2);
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
		tap(activity, pair[0]);
		assertTrue(game.faceUp[pair[0]]);
		tap(activity, other);
		tap(activity, pair[1]);
		assertFalse(game.faceUp[pair[1]]);
		assertEquals("1", text(activity, R.id.player_1_score));
		idle(1);
		assertFalse(game.faceUp[pair[0]] || game.faceUp[other]);

		tap(activity, pair[0]);
		tap(activity, pair[1]);
		idle(1);
		assertTrue(game.faceUp[pair[0]] && game.faceUp[pair[1]]);
		assertEquals("2", text(activity, R.id.player_1_score));
	}

	@Test
	public void playersTakeTurnsAndTheBestWins() throws Exception {
		MemoryActivity activity = launch(new Intent().putExtra("numberOfPlayers", 2));
		turnTwo(activity, true);
		turnTwo(activity, true);
		turnTwo(activity, false);
		assertEquals(1, state(activity).activePlayer);
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.player_2_text)).getCurrentTextColor());
		turnTwo(activity, true);
		assertEquals("1", text(activity, R.id.player_2_score));
		turnTwo(activity, false);
		playBoard(activity);
		assertEquals("Player 1 wins!", text(activity, R.id.winscore));

		click(activity, R.id.next);
		for (int i = 0; i < 3; i++) turnTwo(activity, true);
		turnTwo(activity, false);
		playBoard(activity);
		assertEquals("A tie between players 1, 2", text(activity, R.id.winscore));
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.player_1_text)).getCurrentTextColor());
	}
}
