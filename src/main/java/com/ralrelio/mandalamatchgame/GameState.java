/*
 * Holds everything a game screen needs in order to resume, and saves it by Java serialization to
 * one private file, which is read back whole or not at all.
 */
package com.ralrelio.mandalamatchgame;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GameState implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String FILE_NAME = "gamestate";

	public int gameType;
	public int category;
	public int gameDifficulty;
	public int numberOfPlayers = 1;
	public int playerVolume = 100;
	public boolean signInClicked;
	public boolean isGameOver;
	/**
	 * Serialized along with the rest, but its listener is transient and must be set again after
	 * reading.
	 */
	public MemoryHelper game;
	public int[] playersScore = new int[4];
	public int activePlayer;
	public int timeCounter;
	public int levelCounter = 1;
	public boolean timerControl;
	public int shufflePosition;

	/**
	 * Returns null when there is no saved game or it cannot be read.
	 */
	public static GameState readFromFile(Context context) {
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
			return (GameState) in.readObject();
		} catch (Exception e) {
			// Any failure ends in null: a missing file, a broken stream or an incompatible class.
			return null;
		}
	}

	public void writeToFile(Context context, int playerVolume) {
		// Stored before writing, so the saved copy carries the current volume.
		this.playerVolume = playerVolume;
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
			out.writeObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
