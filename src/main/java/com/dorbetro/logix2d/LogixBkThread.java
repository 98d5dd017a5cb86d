/*
 * Drives the menu surface's frames: while running, it locks the holder's canvas, lets the panel
 * update physics and draw, posts the frame, then sleeps 50 ms.
 */
package com.dorbetro.logix2d;

import android.graphics.Canvas;

public class LogixBkThread extends Thread 
{	
	/**
	 * Volatile, so a setRunning(false) from another thread is seen and ends the loop after its
	 * current pass.
	 */
	private volatile boolean _run;
	private LogixMainMenu _panel;

	public LogixBkThread(LogixMainMenu panel) 
	{
		_run = false;
		_panel = panel;
	}

	public void setRunning(boolean run) 
	{
		_run = run;
	}

	public boolean isRunning() 
	{
		return _run;
	}

	@Override
	public void run() 
	{
		Canvas canvas;
		long sleepTime = 50;
		
		while (_run) 
		{
			if(_panel.getHolder().getSurface().isValid())
			{
				canvas = _panel.getHolder().lockCanvas(null);
				
				if (canvas != null)
				{
					_panel.updatePhysics();  
					_panel.onDraw(canvas);
					_panel.getHolder().unlockCanvasAndPost(canvas); 
				}

				try
				{
					Thread.sleep(sleepTime);
				} 
				catch (InterruptedException iException) 
				{ 
				}
			}
		}  
	} 
}
