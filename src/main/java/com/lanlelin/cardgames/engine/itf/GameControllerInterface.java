/*
 * Commands that a screen sends to a game: moves between holder keys, button taps, new or resumed
 * play, byte-buffer saves and loads, sizing and a clock tick each second.
 */
package com.lanlelin.cardgames.engine.itf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The rules of one game, driven by the engine.
 */
public interface GameControllerInterface {

	/**
	 * True when the move was made; only then does GameView call stepEnded.
	 */
	boolean tryToMove(int fromKey, int toKey);

	void actionPerformed();

	void setCallbacks(GameCallbacksInterface callbacksIfs);

	void newGame(boolean random);

	void continueGame();

	void buttonClicked(String type);

	ByteBuffer save() throws IOException;

	void load(ByteBuffer buf) throws IOException;

	void increaseTime();

	void setCardInitSize(int width, int height);

	void setGameFieldSize(int width, int height);

	ArrayList<HolderInterface> getHolders();

	float getCardCoef();

	void closeGame();
}
