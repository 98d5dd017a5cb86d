/*
 * A View that draws the snow drawable centred on a given point and, after each draw, moves a
 * pulsing diameter one unit toward its bound. The constructor clamps the requested diameter to the
 * shorter screen side and scales the bitmap once, so the drawn size stays fixed while getDiameter
 * changes.
 */
package com.dorbetro.logix2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.view.View;

public class Something extends View {
	float diameter, _diameter;
	Point coordinates;
	int diamVector=1;
	boolean _isOK=false;

	Bitmap puzzleImage= null, _puzzleImage = null;
	Paint scin;
	RadialGradient shaderScin;

	int W, H;
	float diameterMAX, diameterMIN;
	public Something(Context context, int sH, int sW, Point coord, int diam) {
		super(context);
		W = sW;
		H = sH;
		// With 480 by 800, W becomes 480, giving diameterMAX 236 and diameterMIN 118.
		if (W>H)W = H;

		diameterMAX = W/2-4;
		diameterMIN = diameterMAX/2;

		coordinates = coord;
		diameter = diam;
		if (diam<diameterMIN)diameter = diameterMIN;	
		if (diam>diameterMAX)diameter = diameterMAX;
		
		_isOK = true;
		scin=new Paint();

		_diameter = (int)(diameter*0.8);

		puzzleImage = Bitmap.createBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.snow)); 
		// The image is only ever shrunk; one no wider than diameter keeps its own size, yet draw
		// still centres it by _diameter.
		if ( puzzleImage.getWidth() > diameter ) {
			puzzleImage = Bitmap.createScaledBitmap(puzzleImage, (int)_diameter, (int)_diameter, false);
		}
	}

	public Point getCoord() {
		return coordinates;
	}
	// Pulses the diameter between half of diameterMAX and diameterMAX.
	public void setDiameter() {
		if (diamVector==1 && diameter<=diameterMAX)diameter +=1;
		if (diameter>=diameterMAX)diamVector = -1;
		if (diamVector==-1 && diameter>=diameterMAX/2)diameter -=1;
		if (diameter<=diameterMAX/2)diamVector = 1;
	}

	public float getDiameter() {

		return diameter;
	}

	public void setIsOK(boolean val) {
		_isOK = val;
	}
	public boolean isOK() {
		return _isOK;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(puzzleImage, coordinates.x - (_diameter/2 ), coordinates.y - (_diameter/2 ), null);

		setDiameter();
	}
}
