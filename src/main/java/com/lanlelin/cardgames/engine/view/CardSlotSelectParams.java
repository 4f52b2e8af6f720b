package com.lanlelin.cardgames.engine.view;

/**
 * Whether a slot reacts to a tap and whether it can be picked up.
 */
public class CardSlotSelectParams {
	public boolean IsCanClicked;
	public boolean IsCanSelected;
}
