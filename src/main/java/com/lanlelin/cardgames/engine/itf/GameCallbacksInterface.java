/*
 * Events that a game reports to its screen: table setup, card moves, button states, counters and
 * the end of play; SultanActivity forwards step ends to GameView.
 */
package com.lanlelin.cardgames.engine.itf;

import java.util.List;

/**
 * What a game tells the screen.
 */
public interface GameCallbacksInterface {

	void initHolders();

	void moveCardBegin(int fromKey, int toKey);

	void moveCardEnd(int fromKey, int toKey);

	void updateCards(List<CardSlotInterface> slots);

	void updateTopCards(boolean animate);

	void undoredo();

	void updateButtonEnabled(String type, boolean enabled);

	void backlightCards(int fromKey, int toKey);

	void setTotalMoves(int moves);

	void setTotalTime(int seconds);

	void winGame();

	void gameOver();
}
