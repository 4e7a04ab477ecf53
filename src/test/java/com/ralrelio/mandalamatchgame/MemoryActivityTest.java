package com.ralrelio.mandalamatchgame;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MemoryActivityTest {

	private static String text(MemoryActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsSinglePlayerBoard() throws Exception {
		MemoryActivity activity = (MemoryActivity) StartGame.launch(new Intent()).get();
		GameState gameState = activity.mMemView.gameState;
		int time = gameState.timeCounter;
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		MemoryHelper game = gameState.game;
		assertEquals(3, game.columns);
		assertEquals(4, game.rows);
		assertEquals(View.VISIBLE, activity.mMemView.getVisibility());
		assertEquals("Moves: ", text(activity, R.id.player_1_text));
		assertEquals(time + 1, gameState.timeCounter);
	}
}
