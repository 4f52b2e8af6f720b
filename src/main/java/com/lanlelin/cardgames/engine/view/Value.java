package com.lanlelin.cardgames.engine.view;

public enum Value {
	ACE("A"), TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9"), TEN("10"),
	JACK("J"), QUEEN("Q"), KING("K");

	public final String mSign;

	Value(String sign) {
		mSign = sign;
	}

	/** 1 for the ace up to 13 for the king. */
	public int getValue() {
		return ordinal() + 1;
	}
}
