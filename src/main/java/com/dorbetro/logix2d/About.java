package com.dorbetro.logix2d;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the about text and the version name.
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
