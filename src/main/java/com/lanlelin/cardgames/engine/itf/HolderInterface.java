package com.lanlelin.cardgames.engine.itf;

import java.util.List;

import com.lanlelin.cardgames.engine.view.HolderOrientationType;

/**
 * A pile on the table, drawn at its rect; its last slot is the top.
 */
public interface HolderInterface {

	boolean isCanMove();

	int getKey();

	List<CardSlotInterface> getCardSlots();

	int getX();

	int getY();

	float getWidth();

	float getHeight();

	CardSlotInterface getTop();

	HolderOrientationType getOrientation();

	int[] getOffsetOrientation();
}
