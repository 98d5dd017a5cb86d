/*
 * Runs the main menu screen. onCreate styles the title and five buttons and sizes their text from
 * the screen width. It then reads three effect flags from the default shared preferences and fills
 * a map of snowflakes for the LogixMainMenu surface placed in the logix_widget layout. Button
 * clicks go through onClick, which opens the game, settings, about or store screens; the game is
 * started with an extra that tells it how to begin. The class also holds a 5x5 int board, where
 * setVal writes a cell and changes its four neighbours, and getColor picks a random entry from a
 * color resource.
 */
package com.dorbetro.logix2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Logix2D extends Activity implements View.OnClickListener 
{
	/**
	 * Colors loaded from the bkColors array resource; getColor indexes it from 0 to 9, so the
	 * array needs at least ten entries.
	 */
	private int[] basesColors;
	
	SurfaceView sv;
	Animation animation;
	private static MediaPlayer mp = null;
	private Typeface tf;
	/**
	 * Board of cell states indexed [i][j], with both indexes in 0..4; onCreate sets every cell to
	 * 1.
	 */
	private int[][] logixMap = new int[5][5];

	Logix2D L2D;

	SharedPreferences prefs;
	/**
	 * Effect flags default to true and are overwritten from preferences in onCreate; other code
	 * reads them through the getters below.
	 */
	private boolean windEffect = true;
	private boolean onTouchEffect = true;
	private boolean snowEffect = true;

	/** Snowflakes drawn on the menu background. */
    private Map<Integer, PhysicalPoint> physicalPoints = new HashMap<Integer, PhysicalPoint>();
    
    /** Last snowflake created. */
    private PhysicalPoint physicalPoint = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // Not show apps name.
		animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
	
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				logixMap[i][j] = 1;

		Resources res = Logix2D.this.getResources();

		basesColors = res.getIntArray(R.array.bkColors);
		
    	setContentView(R.layout.main);    	
   
		tf = Typeface.defaultFromStyle(Typeface.BOLD);

		sv = new LogixMainMenu(Logix2D.this);
		
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.logix_widget);
		ll.addView(sv);		

		TextView headerTxt = (TextView) findViewById(R.id.header_content);
		headerTxt.setTypeface(tf);
		// Text sizes are fractions of the screen width in pixels: 15% for the header and 10% for
		// each button. A 480-pixel-wide screen gives 72 px and 48 px.
		headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Logix2D.this.getResources().getDisplayMetrics().widthPixels*0.15f);
		headerTxt.setTextColor(Color.WHITE);
	
		Button continueButton = (Button) findViewById(R.id.continue_button);
		continueButton.setTypeface(tf);
		continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Logix2D.this.getResources().getDisplayMetrics().widthPixels*0.10f);
		continueButton.setTextColor(Logix2D.this.getResources().getColor(R.color.magnolia));
		continueButton.setText(Logix2D.this.getResources().getString(R.string.contBtnTxt));
		continueButton.setBackgroundColor(Color.TRANSPARENT);

		continueButton.setOnClickListener(this);
		// One Animation instance loaded from R.anim.alpha is started on all five buttons.
		continueButton.startAnimation(animation);
	
       	Button newButton = (Button) findViewById(R.id.new_button);
        newButton.setTypeface(tf);
        newButton.setTextColor(Logix2D.this.getResources().getColor(R.color.magnolia));
        newButton.setBackgroundColor(Color.TRANSPARENT);
        newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Logix2D.this.getResources().getDisplayMetrics().widthPixels*0.10f);
        newButton.setText(Logix2D.this.getResources().getString(R.string.newBtnTxt));

		newButton.setOnClickListener(this);
        newButton.startAnimation(animation);
        
		Button moreButton = (Button) findViewById(R.id.more_button);
		moreButton.startAnimation(animation);
		moreButton.setTypeface(tf);
		moreButton.setTextColor(Logix2D.this.getResources().getColor(R.color.magnolia));
		moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Logix2D.this.getResources().getDisplayMetrics().widthPixels*0.10f);
		moreButton.setText(Logix2D.this.getResources().getString(R.string.moreBtnTxt));		
		moreButton.setBackgroundColor(Color.TRANSPARENT);
		moreButton.setOnClickListener(this);

		Button aboutButton = (Button) findViewById(R.id.about_button);
		aboutButton.setTypeface(tf);
		aboutButton.setTextColor(Logix2D.this.getResources().getColor(R.color.magnolia));
		aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Logix2D.this.getResources().getDisplayMetrics().widthPixels*0.10f);
		aboutButton.setText(Logix2D.this.getResources().getString(R.string.aboutBtnTxt));
		aboutButton.setBackgroundColor(Color.TRANSPARENT);
		aboutButton.setOnClickListener(this);
		aboutButton.startAnimation(animation);
		
		Button settingsButton = (Button) findViewById(R.id.settings_button);
		settingsButton.setTypeface(tf);
		settingsButton.setTextColor(Logix2D.this.getResources().getColor(R.color.magnolia));
		settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Logix2D.this.getResources().getDisplayMetrics().widthPixels*0.10f);
		settingsButton.setText(Logix2D.this.getResources().getString(R.string.settingsBtnTxt));
		settingsButton.setBackgroundColor(Color.TRANSPARENT);
		
		settingsButton.setOnClickListener(this);
		settingsButton.startAnimation(animation);
		
		// Keys come from string resources, and a key that has never been stored reads as true.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		windEffect = prefs.getBoolean(getString(R.string.wind_effect),true);
		onTouchEffect = prefs.getBoolean(getString(R.string.touch_effect), true);
		snowEffect = prefs.getBoolean(getString(R.string.snow_effect), true);
	
    	// Scatters flakes over candidate points every 6 pixels across the width and down three
    	// screen heights. Each candidate becomes a flake with about a 1 in 110 chance, because
    	// nextInt()%110 is zero only for multiples of 110. On a 480x800 screen that is 80 by 400 =
    	// 32000 candidates, giving about 290 flakes keyed 0, 1, 2 and upward.
    	int _index = 0;
	    for (int i = 0; i < Logix2D.this.getResources().getDisplayMetrics().widthPixels; i+=6)
	    {
        	for (int j = 0; j < (Logix2D.this.getResources().getDisplayMetrics().heightPixels*3); j+=6)
        	{
        		if (Math.abs(new Random().nextInt()%110) == 0)
            	{
        			// abs(nextInt()%15) is 0..14, so the diameter is 1 to 15; the same value is
        			// also passed as the last constructor argument.
        			int diam = Math.abs(new Random().nextInt() % 15) + 1;
        			
    				physicalPoint = new PhysicalPoint(this, new Point(i, j), 0, diam, 0, 1, diam);        				
    				physicalPoints.put(_index, physicalPoint);
    				_index++;
            	}
        	}
        }		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
    @Override
    public void onPause()
    {
    	super.onPause();
    }
	
    @Override
    protected void onResume()
    {
        super.onResume();
		// Rereads the touch and snow flags, so changes made in the settings screen apply on
		// return; the wind flag keeps the value read in onCreate.
		onTouchEffect = prefs.getBoolean(getString(R.string.touch_effect), true);
		snowEffect = prefs.getBoolean(getString(R.string.snow_effect), true);
    }
	
    /**
     * Returns the map itself rather than a copy, so callers share the flakes held here.
     */
    public Map getSnows()
    {
		return physicalPoints;
	}
    
    public boolean getWindEffect()
    {
    	return windEffect;
    }

    public boolean getOnTouchEffect()
    {
    	return onTouchEffect;
    }

    public boolean getSnowEffect()
    {
    	return snowEffect;
    }
    
	private void openSettingsDialog()
	{
		startActivity(new Intent(this, Settings.class));
	}

	/**
	 * Starts Game without the GAME_CONTINUE extra, unlike startGame.
	 */
	public void cont()
	{
		Intent intent = new Intent(this, Game.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) 
	{		
		// Clicks are handled while holding this activity's monitor, so they are serialised with
		// any other code that synchronizes on the activity.
		synchronized (this)
		{
			switch (v.getId()) 
			{
				case R.id.new_button: 
					// The row picked from the puzzleType array is passed as the index to
					// startGame, so rows 0 and 1 become extras 1 and 0.
					new AlertDialog.Builder(Logix2D.this)
					.setInverseBackgroundForced(true)
					.setTitle(R.string.new_game_title)
					.setIcon(R.drawable.icon)
					.setItems(R.array.puzzleType, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialoginterface, int i) 
						{
							startGame(i);
						}
					}).show();
					break;
			
				case R.id.continue_button:
					// Continue uses index 2, which startGame turns into extra -1.
					startGame(2);
					break;
					
				// Opens the developer's store page with an ACTION_VIEW intent on the URL.
				case R.id.more_button:
					String url="https://play.google.com/store/apps/developer?id=Example.Developer";

					Intent i_url = new Intent(Intent.ACTION_VIEW);
					i_url.setData(Uri.parse(url));
				
					startActivity(i_url);						
					break;
			
				case R.id.settings_button:
					openSettingsDialog();						
					break;
			
				case R.id.about_button:
					Intent i = new Intent(this, About.class);
					startActivity(i);

					break;
			     
			 	default: 
			 		break;
			}
		}
	}

	/**
	 * Maps a choice index to the GAME_CONTINUE extra: 0 gives 1, 1 gives 0 and 2 gives -1. Any
	 * other index starts nothing.
	 */
	private void startGame(int i)
	{
		Intent intent = new Intent(this, Game.class);

		switch(i)
		{
			case 0:					
				intent.putExtra(Game.GAME_CONTINUE, 1);
				startActivity(intent);
				break;
			    
			case 1:
				intent.putExtra(Game.GAME_CONTINUE, 0);
				startActivity(intent);
				break;
			    
			case 2:
				intent.putExtra(Game.GAME_CONTINUE, -1);
				startActivity(intent);
				break;
					
			default: 
		  		break;
		}
	}

	public int getVal(int i, int j)
	{			
		return logixMap[i][j];
	}

    /**
     * Sets one cell without touching its neighbours, unlike setVal.
     */
    public void setOnceVal(int val, int i, int j)
    {
    	logixMap[i][j] = val;
    }	

	/**
	 * Writes a cell, then changes each of its up to four orthogonal neighbours that lie on the
	 * board; i and j must be 0..4 or the first write throws. For val 1 or 2, a neighbour that is 1
	 * becomes 2 and any other becomes 1. For val 3, a neighbour that is 0 becomes 3 and any other
	 * becomes 2. Other values change only the cell. Example: setVal(1, 0, 0) on the all-1 board
	 * sets (0,0) to 1, skips the absent upper and left neighbours, and turns (1,0) and (0,1) into
	 * 2.
	 */
	public void setVal(int val, int i, int j)
	{
		logixMap[i][j] = val;

		if (val == 1 || val == 2)
		{
			// The lower bound keeps i-1 on the board; the upper bound holds for any valid i.
			if ((i > 0) && (i < 5))
				logixMap[i-1][j] = getVal(i-1,j)==1? 2:1;
	
			if ((j > 0) && (j < 5))
				logixMap[i][j-1] = getVal(i,j-1)==1? 2:1;
	
			// i < 4 keeps i+1 on the board.
			if ((i >= 0) && (i < 4))
				logixMap[i+1][j] = getVal(i+1,j)==1? 2:1;
	
			if ((j >= 0) && (j < 4))
				logixMap[i][j+1] = getVal(i,j+1)==1? 2:1;					
		}
		
		if (val == 3)
		{
			if ((i > 0) && (i < 5))
				logixMap[i-1][j] = getVal(i-1,j)==0? 3:2;

			if ((j > 0) && (j < 5))
				logixMap[i][j-1] = getVal(i,j-1)==0? 3:2;

			if((i >= 0) && (i < 4))
				logixMap[i+1][j] = getVal(i+1,j)==0? 3:2;

			if((j >= 0) && (j < 4))
				logixMap[i][j+1] = getVal(i,j+1)==0? 3:2;					
		}
	}

	public int getColor()
	{
		// nextInt()%10 lies in -9..9, so its absolute value is an index from 0 to 9.
		int i = Math.abs(new Random().nextInt()%10);
		
		return basesColors[i];
	}
}
