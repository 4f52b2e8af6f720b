package com.lanlelin.cardgames.engine.utils;

import java.util.concurrent.ThreadLocalRandom;

public class Random {

	/** A number from 0 to n - 1. */
	public static int random(int n) {
		return ThreadLocalRandom.current().nextInt(n);
	}
}
