/*
 * A falling particle whose position is recomputed from a time value T. Its owner calls PhysicsUp
 * to move it a step and draw to render it, and init restarts it at y 0 with the same x. The
 * position starts at (-50,-50), so draw shows nothing until PhysicsUp has run.
 */
package com.dorbetro.logix2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

public class PhysicalPoint extends View{
	
	// Gravity
	private static final int G = 10; 
	private Point currentCoord;
	private Point startCoord;
	private float windSpeed;
	private int startSpeed;
	private double T = 0.0d;
	private int mod = -1;
	private int diam = 0;
	RadialGradient shaderScin; 
	Paint scin;
	Paint paintSnow;
	
	public PhysicalPoint(Context context, Point coord0, float windSp, int V0, int startAngle, int module, int diam) {
        super(context);
        startCoord = coord0;
		windSpeed = windSp;
		startSpeed = V0;
		currentCoord = new Point(-50,-50);
		mod = module;
		this.diam = diam;
		paintSnow = new Paint();
		paintSnow.setColor(getResources().getColor(R.color.magnolia));
		paintSnow.setStrokeWidth(2);
		scin = new Paint();
	}
	
	public PhysicalPoint getThis(){return this;}
	
	//speed variant
	// we start without wind
	public void PhysicsUp(){						
			// With mod 1, mod*G/2 is 5, so y = (5T + V0*T + y0) * 0.3, linear in T: for V0 = 5 and
			// y0 = 100, T = 0 gives 30 and T = 3 gives 39.
			currentCoord.y=(int)((mod*G/2 * T + startSpeed * T + startCoord.y) * 0.3);
			// windSpeed 0, as LogixPanel passes, keeps x at its start.
			currentCoord.x=(int)(windSpeed * T + startCoord.x);						
		T+=0.3d;		 
	}
	
	
	public Point getCoord(){
		return currentCoord;
	}
	
	public int getCoordX(){
		return currentCoord.x;
	}
	
	public int getCoordY(){
		return currentCoord.y;
	}
	
	public void setCoordX(int val){
		currentCoord.x = val;
	}
	
	public void setCoordY(int val){
		currentCoord.y = val;
	}
	
	public int getDiam(){
		return diam;
	}
	
	public void init(){
		T = 0.0d;
		// Resets the speed to diam and T to 0, so the point falls again from the top.
		startSpeed = diam;
		int _x = currentCoord.x;
		currentCoord = new Point(_x,0);
		startCoord = new Point(_x,0);
	}
	
	@Override
	public void draw(Canvas canvas) {
        synchronized(this) {
		    if(canvas != null) {
			   	 // Diameters above 3 get a glow fading out at diam/2; smaller ones are a single
			   	 // 2-pixel point.
			   	 if(currentCoord.x>0 && currentCoord.y>0){
			   		if(diam>3){
			   			shaderScin = new RadialGradient(currentCoord.x, currentCoord.y, diam/2, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
						scin.setShader(shaderScin);						
						canvas.drawCircle(currentCoord.x, currentCoord.y, diam, scin);
		            }else{
		            	canvas.drawPoint(currentCoord.x, currentCoord.y, paintSnow);
		            }
			   	 }
		    }	    	
		}			
	}
}
