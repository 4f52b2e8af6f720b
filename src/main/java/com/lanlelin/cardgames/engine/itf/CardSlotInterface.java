/*
 * The slot contract that GameView reads to draw a holder's top and to decide whether a tap or a
 * drag reaches the game.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotSelectParams;
import com.lanlelin.cardgames.engine.view.CardSlotType;

/**
 * One place in a holder: a card, or a holder's card-less base slot.
 */
public interface CardSlotInterface {

	CardSlotType getType();

	int getParentHolder();

	void setParent(HolderInterface parent);

	float getWidth();

	float getHeight();

	Card getCard();

	boolean isDraw();

	boolean isHideCard();

	boolean isCanMove();

	boolean isCanClick();

	boolean isCanMoveHolder();

	/**
	 * GameView calls this on every tap of a holder's top slot, before any double click.
	 */
	void onSingleClick();

	void onDoubleClick();

	CardSlotSelectParams getSelectParams();

	HolderInterface getParentHolderInstance();

	int getIndex();

	void setIndex(int index);
}
