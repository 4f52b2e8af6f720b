/*
 * Maps each card's hash, which is suit times 100 plus value, back to its Card, and is filled once
 * when the class loads.
 */
package com.lanlelin.cardgames.engine.view;

import java.util.HashMap;
import java.util.Map;

public class Cards {

	/** Every card by its hash. */
	public static final Map<Integer, Card> cardsMap = new HashMap<Integer, Card>();

	static {
		for (Card card : Card.values())
			cardsMap.put(card.getHash(), card);
	}

	public static int getHash(int color, int value) {
		return color * 100 + value;
	}
}
