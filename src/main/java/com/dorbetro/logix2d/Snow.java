/*
 * A View that stores the display's pixel width and height in W and H when created; the constructor
 * hands only the context to the superclass.
 */
package com.dorbetro.logix2d;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

public class Snow extends View {
	
	int W = getResources().getDisplayMetrics().widthPixels;
	int H = getResources().getDisplayMetrics().heightPixels;

	public Snow(Context context, Point coord, int diam) {
		super(context);
	}

}
