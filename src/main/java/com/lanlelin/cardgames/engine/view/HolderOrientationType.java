package com.lanlelin.cardgames.engine.view;

/**
 * How a holder fans its cards; NONE stacks them, so only the top shows.
 */
public enum HolderOrientationType {
	NONE
}
