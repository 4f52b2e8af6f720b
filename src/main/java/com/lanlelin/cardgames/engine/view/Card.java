/*
 * Enumerates the 52 cards of one deck. Each constant takes its suit and value by splitting its own
 * name at the underscore, so SPADE_ACE gets Suit.SPADE and Value.ACE. Any constant must keep that
 * SUIT_VALUE shape, or valueOf throws while the enum loads.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * The 52 cards of one deck, each named SUIT_VALUE.
 */
public enum Card {
	SPADE_ACE, SPADE_TWO, SPADE_THREE, SPADE_FOUR, SPADE_FIVE, SPADE_SIX, SPADE_SEVEN, SPADE_EIGHT, SPADE_NINE, SPADE_TEN, SPADE_JACK, SPADE_QUEEN, SPADE_KING,
	HEART_ACE, HEART_TWO, HEART_THREE, HEART_FOUR, HEART_FIVE, HEART_SIX, HEART_SEVEN, HEART_EIGHT, HEART_NINE, HEART_TEN, HEART_JACK, HEART_QUEEN, HEART_KING,
	DIAMOND_ACE, DIAMOND_TWO, DIAMOND_THREE, DIAMOND_FOUR, DIAMOND_FIVE, DIAMOND_SIX, DIAMOND_SEVEN, DIAMOND_EIGHT, DIAMOND_NINE, DIAMOND_TEN, DIAMOND_JACK, DIAMOND_QUEEN, DIAMOND_KING,
	CLUB_ACE, CLUB_TWO, CLUB_THREE, CLUB_FOUR, CLUB_FIVE, CLUB_SIX, CLUB_SEVEN, CLUB_EIGHT, CLUB_NINE, CLUB_TEN, CLUB_JACK, CLUB_QUEEN, CLUB_KING;

	public final Suit mColor;
	public final Value mValue;

	Card() {
		String[] parts = name().split("_");
		mColor = Suit.valueOf(parts[0]);
		mValue = Value.valueOf(parts[1]);
	}

	/**
	 * Suit ordinal times 100 plus value: HEART_TEN gives 1 * 100 + 10 = 110, which Cards.cardsMap
	 * maps back to the card.
	 */
	public Integer getHash() {
		return Cards.getHash(mColor.getValue(), mValue.getValue());
	}
}
