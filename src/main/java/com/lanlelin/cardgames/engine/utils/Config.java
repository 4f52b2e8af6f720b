package com.lanlelin.cardgames.engine.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player's settings, in the app's default shared preferences.
 */
public class Config {

	private static Config instance;
	private final Context context;

	private Config(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Called when the app starts. */
	public static void init(Context context) {
		instance = new Config(context);
	}

	public static Config get() {
		return instance;
	}

	/** The setting stored under the string keyRes, or the string defRes. */
	public String getString(int keyRes, int defRes) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(context.getString(keyRes), context.getString(defRes));
	}
}
