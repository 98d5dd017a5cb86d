/*
 * Draws a square grid of five by five cells with a black-to-white gradient paint, sized to the
 * shorter screen side and centred vertically.
 */
package com.dorbetro.logix2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.view.View;

public class LogixGrid extends View
{
	Point startPoint;
	Point somethingPoint;	
	Point step;
	int diam = 0;
	int x, y;

	Paint hilite;
	boolean needSomething = true;

	int W = this.getResources().getDisplayMetrics().widthPixels;
	int H = this.getResources().getDisplayMetrics().heightPixels;

	public LogixGrid(Context context, Point startCoord)
    {		
    	super(context);
    	
    	// W becomes the shorter side so the square fits. On 480x800, W is 480, each step is 96,
    	// the grid top (H-W)/2 is 160 and its bottom y is 640.
    	if (W > H) 
    		W = H;
    	
    	LinearGradient shader = new LinearGradient(0, 0, W, H, Color.BLACK, Color.WHITE, Shader.TileMode.MIRROR);

    	hilite = new Paint();
    	
    	hilite.setShader(shader);
    	hilite.setStrokeWidth(2);

    	// Keeps the caller's Point object, so the y assignment below also changes the caller's
    	// point.
    	startPoint = startCoord;
    	
    	step = new Point();
       	step.x = W/5;
       	step.y = W/5;
       	
       	// Center the square grid vertically.
       	startPoint.y = (H - W)/2;
       	
       	y = startPoint.y + W;
       	somethingPoint = new Point();
    }
				
	@Override
	public void draw(Canvas canvas) 
	{
       	// Six horizontal and six vertical lines bound the five cells. Horizontal lines run from x
       	// 0 to W, and vertical ones run from the grid top down to y.
       	for (int i = 0; i < 6; i++)
       		for (int j = 0; j < 6; j++)
       		{
	            canvas.drawLine(0, startPoint.y + step.y*i, W, startPoint.y + step.y*i, hilite);
           
  	            canvas.drawLine(startPoint.x + step.x*j, startPoint.y, startPoint.x + step.x*j, y, hilite);
           	}			
	}   	
}
