package com.lanlelin.cardgames.sultan;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The player's settings: the complexity that the next new game is dealt at.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
