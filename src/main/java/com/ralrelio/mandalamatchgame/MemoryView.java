/*
 * Draws a memory board as a grid of equal cells and turns cards on touch, passing each result to
 * the MemoryActivity context for scores, players and the win. init must supply the game state
 * before the view gets a size, because bitmaps are loaded in onSizeChanged to fit a cell. A posted
 * runnable turns a mismatch back one second later. When the view's orientation disagrees with the
 * board's, rows and columns swap in drawing and in hit testing alike.
 */
package com.ralrelio.mandalamatchgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.medio.myutilities.BitmapLoaderFromResource;

/**
 * Draws the board of gameState.game and turns its cards on touch.
 */
public class MemoryView extends View {

	/** The card faces card1 to card35. */
	private static final int FACES = 35;
	/**
	 * Milliseconds a mismatch stays visible.
	 */
	private static final int TIMEOUT = 1000;

	GameState gameState;
	private SoundManager soundManager;
	private Bitmap[] photos;
	private Bitmap unknown;

	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			gameState.game.timeout();
			invalidate();
		}
	};

	public MemoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GameState gameState, SoundManager soundManager, Integer[][] gridSizes) {
		this.gameState = gameState;
		this.soundManager = soundManager;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (gameState == null || cardWidth() == 0 || cardHeight() == 0) return;
		// Bitmaps reload only when the cell size has changed, so a relayout at the same size keeps
		// them.
		if (unknown == null || unknown.getWidth() != cardWidth() || unknown.getHeight() != cardHeight()) {
			loadNextUnknownBitmaps(true);
			recycleBitmapNextLevel();
			loadPhotos();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (gameState == null || photos == null || unknown == null) return;
		MemoryHelper game = gameState.game;
		boolean turned = turned();
		// Cards are eight ninths of a cell and are shifted right and down by a sixteenth of the
		// card size.
		int columns = columns(), rows = rows(), left = cardWidth() / 16, top = cardHeight() / 16;
		for (int i = 0; i < game.cards.length; i++) {
			// A turned board reads card i column-wise: column i / columns, row i % columns.
			int column = turned ? i / game.columns : i % game.columns;
			int row = turned ? i % game.columns : i / game.columns;
			canvas.drawBitmap(game.faceUp[i] ? photos[game.cards[i]] : unknown,
					column * getWidth() / columns + left, row * getHeight() / rows + top, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN || gameState == null) return true;
		MemoryHelper game = gameState.game;
		// Example: on a view 300 pixels wide with 3 columns, x = 250 falls in column 2.
		int column = (int) (event.getX() * columns() / getWidth());
		int row = (int) (event.getY() * rows() / getHeight());
		if (event.getX() < 0 || event.getY() < 0 || column >= columns() || row >= rows()) return true;

		MemoryActivity activity = (MemoryActivity) getContext();
		// The screen cell maps back to a card index the same way onDraw lays cards out.
		switch (game.turn(turned() ? column * game.columns + row : row * game.columns + column)) {
		case MemoryHelper.FIRST:
			soundManager.playTurnSound();
			break;
		case MemoryHelper.PAIR:
			soundManager.playPairSound();
			// A pair is a move for one player, and a point for the active one of several.
			activity.incScore();
			if (game.isDone()) {
				activity.stopTimer();
				if (gameState.numberOfPlayers > 1)
					activity.markWinner();
				activity.showWin();
			}
			break;
		case MemoryHelper.MISMATCH:
			soundManager.playTurnSound();
			if (gameState.numberOfPlayers == 1) {
				activity.incScore();
			} else {
				activity.nextPlayer();
				activity.showActivePlayer();
			}
			startTimeoutCountdown();
			break;
		}
		invalidate();
		return true;
	}

	public void startTimeoutCountdown() {
		// Removing first keeps at most one timeout pending.
		removeCallbacks(timeoutRunnable);
		postDelayed(timeoutRunnable, TIMEOUT);
	}

	/**
	 * The faces of this board's pairs start at gameState.shufflePosition; the next board's
	 * start after them.
	 */
	public int getShufflePosition() {
		// Example: at position 33 with 6 pairs the next board starts at 4, wrapping over the 35
		// faces.
		return (gameState.shufflePosition + gameState.game.getPairs()) % FACES;
	}

	public void loadPhotos() {
		photos = new Bitmap[gameState.game.getPairs()];
		for (int i = 0; i < photos.length; i++) {
			// Faces are numbered from 1: position 34 loads card35, and 35 wraps to card1.
			photos[i] = loadCard("card" + ((gameState.shufflePosition + i) % FACES + 1));
		}
	}

	public void loadNextUnknownBitmaps(boolean recycleOld) {
		if (recycleOld && unknown != null) unknown.recycle();
		unknown = loadCard("card_back");
	}

	public void recycleBitmapNextLevel() {
		if (photos != null) {
			// Recycled bitmaps must not be drawn again, so photos is cleared right after.
			for (Bitmap photo : photos) photo.recycle();
		}
		photos = null;
	}

	public void recycleBitmap() {
		recycleBitmapNextLevel();
		if (unknown != null) unknown.recycle();
		unknown = null;
	}

	/**
	 * The board turns with the screen: a board kept from the other orientation is laid out with
	 * its columns as rows.
	 */
	private boolean turned() {
		// Example: a landscape view with a board of 3 columns and 4 rows is turned, and draws 4
		// columns by 3 rows.
		return (getWidth() > getHeight()) != (gameState.game.columns > gameState.game.rows);
	}

	private int columns() {
		return turned() ? gameState.game.rows : gameState.game.columns;
	}

	private int rows() {
		return turned() ? gameState.game.columns : gameState.game.rows;
	}

	private int cardWidth() {
		// Integer arithmetic: 1080 pixels over 3 columns is 360, and eight ninths of that is 320.
		return getWidth() / columns() * 8 / 9;
	}

	private int cardHeight() {
		return getHeight() / rows() * 8 / 9;
	}

	/**
	 * Null until the view has a size.
	 */
	private Bitmap loadCard(String name) {
		if (cardWidth() == 0 || cardHeight() == 0) return null;
		int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
		Bitmap source = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(getContext(), getResources(), id,
				cardWidth(), cardHeight(), Bitmap.Config.ARGB_8888);
		// The sampled decode is only an intermediate: the bitmap from scaleCenterCrop is kept and
		// the source is recycled.
		Bitmap card = ((MemoryActivity) getContext()).scaleCenterCrop(source, cardHeight(), cardWidth());
		source.recycle();
		return card;
	}
}
