package com.dorbetro.logix2d;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

/**
 * Render loop: about one frame per 50 ms plus work. Checks run before drawing so each frame shows
 * the state just decided.
 */
@SuppressLint("WrongCall")
public class LogixThread extends Thread {
    private LogixPanel _panel;
    private volatile boolean _run = false; 
    
	public LogixThread(LogixPanel panel) {
            _panel = panel;
    }
    
    public void setRunning(boolean run) {
            _run = run;
    }
    
    public boolean isRunning()
    {
    	return _run; 
    }
 
    @Override
    public void run() {
    	Canvas c = null;

            while (_run) {     
                if(_panel.getHolder().getSurface().isValid()) {
	                    try {
	                            /*
	                             * Get a lock on the canvas from the surface view.
	                             * The purpose of this is to let you edit its pixels
	                             * Only one Canvas can exist at any instance, if a second one should be acquired
	                             * an exception is thrown telling you that a surface has already been locked.
	                             */
	                    		c = _panel.getHolder().lockCanvas();
	                           
	                    		// lockCanvas can return null, for example while the surface is
	                    		// going away. The canvas is only posted when it was locked.
	                    		if(c != null) {	                            
		                            // This sees canClick as set by the previous frame's
		                            // checkForClicks.
		                            _panel.checkForWinners();
		                            _panel.updatePhysics();
		                            _panel.checkForClicks();	                            
		                            _panel.onDraw(c);
	                                
	                                _panel.getHolder().unlockCanvasAndPost(c);
	                            }
	                            Thread.sleep(50);
	                    } catch (InterruptedException e) {
	                            // interrupted while sleeping; continue with the next frame
	                    }
                } 
            }             
        }
 }
