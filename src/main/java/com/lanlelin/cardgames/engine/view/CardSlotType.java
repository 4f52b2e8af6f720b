/*
 * Kinds of slot; GameView draws an extra sign on a card-less SLOT_DECK_EMPTY.
 */
package com.lanlelin.cardgames.engine.view;

public enum CardSlotType {
	SLOT_CARD, SLOT_EMPTY, SLOT_DECK_EMPTY, SLOT_NONE
}
