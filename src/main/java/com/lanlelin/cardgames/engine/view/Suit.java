/*
 * Four suits, each with a display sign and a red flag; the ordinal is the suit's number in card
 * hashes.
 */
package com.lanlelin.cardgames.engine.view;

public enum Suit {
	SPADE("\u2660", false), HEART("\u2665", true), DIAMOND("\u2666", true), CLUB("\u2663", false);

	public final String mSign;
	public final boolean mRed;

	Suit(String sign, boolean red) {
		mSign = sign;
		mRed = red;
	}

	public int getValue() {
		return ordinal();
	}
}
