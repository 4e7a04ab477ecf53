/*
 * Keeps one memory board's cards and which of them are face up, and decides each turn. turn
 * reports what happened, and on a mismatch it holds both cards up until timeout turns them down;
 * every turn in between is ignored. The optional listener hears the first turn and the end, and
 * pause and resume only pass through to it.
 */
package com.ralrelio.mandalamatchgame;

import java.io.Serializable;
import java.util.Random;

/**
 * The rules of one board: pairs of cards, face down, two turned up a move.
 */
public class MemoryHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	public interface GameListener {
		void gameStarted(MemoryHelper game);
		void gameResumed(MemoryHelper game);
		void gamePaused(MemoryHelper game);
		void gameOver(MemoryHelper game);
	}

	/** What a turn did: nothing, turned the first card, found a pair, or turned a mismatch. */
	public static final int IGNORED = 0, FIRST = 1, PAIR = 2, MISMATCH = 3;

	public final int columns;
	public final int rows;
	/** The pair each card belongs to, 0 to pairs - 1. */
	final int[] cards;
	/** Cards face up: matched, or turned in this move. */
	final boolean[] faceUp;
	/**
	 * first is the card opened in this move, and second is the mismatching card waiting for
	 * timeout; -1 means none.
	 */
	private int first = -1;
	private int second = -1;
	private boolean started = false;
	private transient GameListener listener;

	public MemoryHelper(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		cards = new int[columns * rows];
		faceUp = new boolean[cards.length];
		restart();
	}

	public void setListener(GameListener listener) {
		this.listener = listener;
	}

	public int getPairs() {
		return cards.length / 2;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isDone() {
		for (boolean up : faceUp) {
			if (!up) return false;
		}
		return true;
	}

	public boolean isWaitingForTimeout() {
		return second != -1;
	}

	public void pause() {
		if (listener != null) listener.gamePaused(this);
	}

	public void resume() {
		if (listener != null) listener.gameResumed(this);
	}

	/**
	 * Deals the pairs anew, all face down.
	 */
	public void restart() {
		Random random = new Random();
		for (int i = 0; i < cards.length; i++) {
			// Inside-out shuffle: each i picks a slot j at or below it, moves that slot's value to
			// i and puts i / 2 in the slot, so the values 0, 0, 1, 1, ... end up in random order.
			int j = random.nextInt(i + 1);
			cards[i] = cards[j];
			cards[j] = i / 2;
			faceUp[i] = false;
		}
		first = second = -1;
		started = false;
	}

	/**
	 * Turns a card face up. A card already up, or any card while a mismatch waits, is ignored.
	 */
	public int turn(int index) {
		if (isWaitingForTimeout() || faceUp[index]) return IGNORED;

		faceUp[index] = true;
		if (!started) {
			started = true;
			if (listener != null) listener.gameStarted(this);
		}
		if (first == -1) {
			first = index;
			return FIRST;
		}
		if (cards[first] == cards[index]) {
			first = -1;
			// gameOver fires only on the pair that leaves no card face down.
			if (isDone() && listener != null) listener.gameOver(this);
			return PAIR;
		}
		second = index;
		return MISMATCH;
	}

	/**
	 * Turns a waiting mismatch face down again.
	 */
	public void timeout() {
		if (!isWaitingForTimeout()) return;
		faceUp[first] = faceUp[second] = false;
		first = second = -1;
	}
}
