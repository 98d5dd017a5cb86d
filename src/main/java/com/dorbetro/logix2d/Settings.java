package com.dorbetro.logix2d;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The effect check boxes of R.xml.settings, kept in the default shared preferences under the keys
 * that Logix2D and Game read.
 */
public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
