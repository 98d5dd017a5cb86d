/*
 * Runs a 5×5 cell-flipping puzzle screen, either as a random puzzle it generates itself or as
 * arcade levels read from string resources. The board lives in logixMap, which the LogixPanel view
 * reads and changes through getVal, setVal and setOnceVal, while this class tracks the click
 * budget (clickCounter) and the clicks made (myclick). Each level string holds a two-digit click
 * budget and then 25 cell digits; setArcade splits it and loads the board, and setNewPuzzle builds
 * one by replaying random clicks. Board and counters go to the activity's private preferences in
 * onPause and are read back in onResume. A menu offers restart and a hint limited to once per 24
 * hours, and the handler hm shows the win or lose dialogs whose buttons reload a puzzle and then
 * send message 0 to the panel's handler.
 */
package com.dorbetro.logix2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Game extends Activity {
	
	// Create a share preference
    SharedPreferences prefs;
	/**
	 * con is this activity and is passed to each Something; c is the application context and is
	 * used only for toasts.
	 */
	Context con;
	Context c;
	/**
	 * Key of the intent extra read in onCreate: -1 resumes the saved puzzle, 0 starts a random
	 * puzzle and 1 starts arcade mode at level 0.
	 */
	protected static final String GAME_CONTINUE="NO";
	private static final String	LAST_HINT_DATE="lastHint";
	private static final String	LEVEL="level";
	private static final String	RND_PUZZLE="rndMap";
	private static final String MY_CLICK="myclc";
	private static final String CLICK_COUNTER="clc";
	/**
	 * The key text is "none", the same text used as the default when no solution is stored;
	 * parseHintString treats "none" as no hint available.
	 */
	private static final String SOLVE_MAP="none";
	private static final String MAP_PUZZLE="puzzleMap";
	private static final String ARCADE="arcade";
	private static final int IDM_RESTART=101;
	private static final int IDM_HINT=102;
	boolean onTouchEffect;
	boolean windEffect;
	boolean snowEffect;
	private MediaPlayer mp= null;
	private static MediaPlayer mp_wind= null;
	private int[] basesColors;
	private Logix2D L2D;
	/**
	 * Each entry is a two-digit click budget followed by 25 row-major cell digits, which is the
	 * format setArcade parses.
	 */
	private String[] levelsMap;
	/**
	 * Per-level solution strings of two-digit clicks; in random mode slot 0 is overwritten with
	 * the generated solution.
	 */
	private String[] clickMap;
	/**
	 * Cell values seen in level strings are 0 and 1; setVal and setPuzzleVal also write 2 and 3 as
	 * intermediate marks.
	 */
	private int[][] logixMap=new int[5][5]; 
	/**
	 * For each cell, the comma-separated order numbers of the hint clicks that land on it, or ""
	 * when none do.
	 */
	private String[][] hintMap=new String[5][5];
	private Map<Integer, String> _clickCache=new HashMap<Integer, String>();
	private boolean restorePuz=false;
	private String levMap="";
	/**
	 * Arcade level index; -1 marks the random puzzle when passed to setArcade.
	 */
	private int levCounter=0;
	private int clickCounter=0;
	private int myclick=0;
	private boolean isArcade=false;
	/**
	 * Set when onCreate starts a fresh puzzle and cleared by the first onResume, so that resume
	 * starts at zero clicks.
	 */
	private boolean newGame=false;
	private boolean showHint=false;
	private Date lastHintDate=null;
	private LogixPanel lp;
	private boolean gameOver=false;
	String mlevMap="";
	String solveMap="";
	boolean needSomething=true;
	private Something[][] somArray=new Something[5][5];
	Point somethingPoint;
	int diameterMAX;
	int W=0;
	int H=0;
	int wid;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        c = getApplicationContext();
        con=this;
        
        // Define preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        onTouchEffect=prefs.getBoolean(getString(R.string.touch_effect), true);
        snowEffect=prefs.getBoolean(getString(R.string.snow_effect), true);

        //create Point for Something
        somethingPoint=new Point();
        W=getResources().getDisplayMetrics().widthPixels;
        H=getResources().getDisplayMetrics().heightPixels;
        wid=W;
        // One seventh of the screen width minus 4, e.g. 720 px gives 720/7-4 = 98.
        diameterMAX=(wid/7-4);

        //play sound for click
		mp= MediaPlayer.create(this, R.raw.hit);
		
		mp.setLooping(false);
		mp.setVolume(50, 50);

        // Must come before setContentView below, because Android rejects window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
        //open color colection
        Resources r=getResources();
        basesColors=r.getIntArray(R.array.bkColors);
    	levelsMap=r.getStringArray(R.array.puzzleMap1);
    	clickMap=r.getStringArray(R.array.clickMap1);
    	
// there begin all the logic    	
        //add counters for score
        levCounter = getPreferences(MODE_PRIVATE).getInt(LEVEL, 0);
    	myclick = getPreferences(MODE_PRIVATE).getInt(MY_CLICK, 0);
    	
    	//handle show hint
    	Intent in = getIntent();
    	int cont=in.getIntExtra(GAME_CONTINUE, 0);   
    	// Same date format that the hint dialog writes; a string that fails to parse leaves no
    	// last-hint date, so no 24-hour limit applies.
    	String dateString=getPreferences(MODE_PRIVATE).getString(LAST_HINT_DATE, "");
    	if(!dateString.equals("")){
    		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    		try {
				lastHintDate=df.parse(dateString);
			} catch (ParseException e) {
				lastHintDate=null;
			}
    	}
    	
    	//first of all turn off show hint game over
    	gameOver=false;
    	showHint=false;
    	
    	// The board is not loaded here; restorePuz makes onResume load the saved MAP_PUZZLE
    	// string.
    	if(cont==-1){
    		//restore the last played puzzle
        	restorePuz=true;
        	isArcade=getPreferences(MODE_PRIVATE).getBoolean(ARCADE, false);
    	}
        //Ramdom map generation	
        if(cont==0){
        	restorePuz=false;
        	newGame=true;
        	isArcade=false;
        	// Generates the board now and saves it, so a later setArcade in random mode can replay
        	// this same puzzle from RND_PUZZLE.
        	setNewPuzzle();       	
        }
        //openning arcade levels on start 
        if(cont==1){
        	newGame=true;
        	restorePuz=false;
        	isArcade=true;
        	setArcade(0);
        }
       
        // In random mode slot 0 of clickMap is given the stored solution so the hint code can read
        // it.
        if(!isArcade){
        	solveMap=getPreferences(MODE_PRIVATE).getString(SOLVE_MAP, "none");
        	if(solveMap!="none"){
        		clickMap[0]=solveMap;
        	}else{
        		clickMap[0]="";	
        	}
        }
     	// The panel receives the screen height before the width.
     	LogixPanel lp= new LogixPanel(this,getResources().getDisplayMetrics().heightPixels,getResources().getDisplayMetrics().widthPixels,null);

        setContentView(lp);
    }

	public boolean getWindEffect(){
		return windEffect;
	}
	
	public boolean getOnTouchEffect(){
		return onTouchEffect;
	}
	
	public boolean getSnowEffect(){
		return snowEffect;
	}
	
    /**
     * Restarts the click sound when touch effects are on; otherwise stops the player.
     */
    public void playTouchEffect(){
    	if(onTouchEffect){
        	mp.start();
    	}else{
    		mp.stop();
    	}
    }
    
    public void playWindEffect(){
    	
    }

    /**
     * Places the object at the centre of cell (i, j) on a board that is one screen width square
     * and centred vertically; e.g. wid 500 and H 900 give y = 200+50+100·i and x = 50+100·j. The
     * last argument is a random value from 0 to 29.
     */
    public void createSomething(int i, int j){
    	somethingPoint.y=(H-wid)/2+wid/10+wid/5*i;
    	somethingPoint.x=wid/10+wid/5*j;
    	somArray[i][j]=new Something(con,H,wid,somethingPoint,Math.abs(new Random().nextInt()%30));
    	somArray[i][j].setIsOK(true);
    }
    
    /**
     * Only cells already filled by createSomething have an object; any other cell holds null here.
     */
    public Point getSomethingCoord(int i, int j){
    	return somArray[i][j].getCoord();
    }
    
    public Something retSomething(int i, int j){
    	return somArray[i][j]; 
    }
    
    
	/**
	 * Builds a solvable random board by starting from all zeros and applying a random number of
	 * clicks, then stores the two-digit budget, the board string and the click list so the puzzle
	 * can be replayed and hinted.
	 */
	private void setNewPuzzle() {
    	int clicks=0;
    	
    	myclick=0;
    	levCounter=0;
    	//must be at least 1 click per random puzzle
    	do{
    		// The remainder lies in 0..14, so the loop yields a budget from 1 to 14.
    		clicks=Math.abs(new Random().nextInt()%15);
    	}while(clicks==0);
    	
    	//get the clicks count string for text map to play and solve again 
		String clicksAsStr=Integer.toString(clicks);
		
		//bring the string to 2 symbols string, add "0" at first if one symbol
		if(clicksAsStr.length()==1){
			// Pads to two digits, e.g. 7 becomes "07", matching the level string prefix.
			clicksAsStr="0"+clicksAsStr;
		}
    	
		//clear logic map array values
    	for(int i=0; i<5; i++){
    		for(int j=0; j<5; j++){
    			logixMap[i][j]=0;
    		}
    	}
    	clickMap[0]="";
    	
    	//start puzzle generation
    	int tm_cl_x=0;
    	int tm_cl_y=0;
    	// Only the first click is stored in tm_cl_x and tm_cl_y, so each later click differs from
    	// the first one in both row and column, but later clicks may repeat each other.
    	for(int i=0; i<clicks; i++){ //total runs depends of clicks counts to solve the puzzle
			int cl_x;
			int cl_y;
    		if(i==0){
    			//get the first time random dots
        		cl_x=Math.abs(new Random().nextInt()%5);
        		cl_y=Math.abs(new Random().nextInt()%5);
        		tm_cl_x=cl_x;
        		tm_cl_y=cl_y;
    		}else{
        		//cl_x
    			do{
    				cl_x=Math.abs(new Random().nextInt()%5);
				}while(tm_cl_x==cl_x);
				//cl_y
    			do{
    				cl_y=Math.abs(new Random().nextInt()%5);
				}while(tm_cl_y==cl_y);
    		}
    		// Flips the clicked cell and each of its up to four edge neighbours on the board.
    		setPuzzleVal(1,cl_x,cl_y);
			//save a click in clicks history, it will be used for hint 
    		clickMap[0]=clickMap[0]+Integer.toString(cl_x)+Integer.toString(cl_y);
    	}
    	//the first two symbols of levMap are the number of clicks
        levMap=clicksAsStr;
        
        //fill map as string
        for(int i=0; i<5; i++){
    		for(int j=0; j<5; j++){
    			//cube dots display corrections
    			//for level map
    			if (logixMap[i][j]==2){
    				logixMap[i][j]=0;
    			}
    			if (logixMap[i][j]==3){
    				logixMap[i][j]=1;
    			}
    			// Appends 25 row-major digits after the budget, e.g. "07" plus 25 characters for a
    			// seven-click puzzle.
    			levMap=levMap+Integer.toString((logixMap[i][j]>=1)?1:0);
    		}
    	}
        	clickCounter=clicks;
        	gameOver=false;
        	// The board digits without the two-digit budget.
        	mlevMap=levMap.substring(2);
        	solveMap=clickMap[0];
        // Stored so that onResume reads the budget and so that setArcade can reload the puzzle on
        // restart or hint.
        getPreferences(MODE_PRIVATE).edit().putInt(CLICK_COUNTER, clickCounter).commit();
        getPreferences(MODE_PRIVATE).edit().putString(SOLVE_MAP, solveMap).commit();
        getPreferences(MODE_PRIVATE).edit().putString(RND_PUZZLE, levMap).commit();
    }
	
	private String getClickMapRandom(){
    	// Returns the stored random-puzzle solution, or "none" when nothing has been saved.
    	return getPreferences(MODE_PRIVATE).getString(SOLVE_MAP, "none");
    }

	
	/**
	 * Resets per-puzzle flags, loads the level string (arcade level l, or the saved random
	 * puzzle), takes the budget from its first two digits and fills the board from the remaining
	 * 25.
	 */
	private void setArcade(int l) {
		gameOver=false;
		showHint=false;
		myclick=0;
		if(isArcade){
			// l must be a valid index of levelsMap, so -1 can only be passed in random mode, where
			// l is ignored.
			levMap=getLevel(l);
			getPreferences(MODE_PRIVATE).edit().putInt(LEVEL, l).commit();
		}else{
			//all other in naw random puzzle
			levMap=getPreferences(MODE_PRIVATE).getString(RND_PUZZLE, "0000000000000000000000000000");
			getPreferences(MODE_PRIVATE).edit().putInt(LEVEL, -1).commit();
		}
    	myclick=0;
		
		// For example a prefix "12" gives a budget of 12 clicks.
		clickCounter = Integer.parseInt(levMap.substring(0, 2));
		getPreferences(MODE_PRIVATE).edit().putInt(CLICK_COUNTER, clickCounter).commit();
		levMap=levMap.substring(2);
        fromPuzzleStringMap(levMap);
	}
	
	
    
	/**
	 * Shows a short toast centred on the screen through the application context.
	 */
	public void showToast(String ste){
		CharSequence text = ste;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(c, text, duration);
		
		//set position
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
    
    /** Invoked when the activity creates the options menu */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
            // Both items use the ids that onOptionsItemSelected switches on.
            menu.add(Menu.NONE, IDM_RESTART, Menu.NONE, getResources().getString(R.string.restart_btn_title)).setIcon(R.drawable.restart);
            menu.add(Menu.NONE, IDM_HINT, Menu.NONE, getResources().getString(R.string.hint_title)).setIcon(R.drawable.hint);
            return super.onCreateOptionsMenu(menu);
    }
    
    
     /** Invoked when a menu item is selected */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	// Every menu choice zeroes the budget first. setArcade reloads it from the level prefix,
    	// and after a hint request that happens when a dialog button is pressed or the dialog is
    	// cancelled.
    	clickCounter=0;
       switch (item.getItemId()) {
	       //restart puzzle if menu item is pressed
	       case IDM_RESTART: {
	    	   //a random puzzle is replayed with levCounter -1, an arcade one with the current level
	    	   if(!isArcade){
	    		   // -1 sends setArcade to the saved random puzzle instead of an arcade level.
	    		   levCounter=-1;
	    		   setArcade(levCounter);
	    	   }else{
	    		   setArcade(levCounter);
	    	   }
	    	   break;
	       }
           case IDM_HINT:{
        		   LayoutInflater inflater = getLayoutInflater();
        		   // The dialog body comes from the same layout the win/lose dialogs use; its text
        		   // view is filled below.
        		   View layout = inflater.inflate(R.layout.winner_layout,
        				   	(ViewGroup) findViewById(R.id.winner_layout));
        		   
        		   TextView mtext=(TextView)layout.findViewById(R.id.winner_content);
        		   //add just custom dialog with content from the resources
        		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		   builder.setView(layout);         
                   Date today=new Date();
                   String dateString=getPreferences(MODE_PRIVATE).getString(LAST_HINT_DATE, "");
  
           	    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
           	    if(!dateString.equals("")){
               		try {
           				lastHintDate=df.parse(dateString);
           			} catch (ParseException e) {
           				lastHintDate=null;
           			}
               	}
           	    //a hint can be shown only once per 24 hours
        		   long hourFromHint=24;
        		   String txt="";
        		   String msg="";
        		       if((lastHintDate!=null) && ((hourFromHint+lastHintDate.getTime()/(60*60*1000))>(today.getTime()/(60*60*1000)))){
        		    	   txt=getResources().getString(R.string.win_cant_show_hint_text);
        		    	   mtext.setText(txt);
        		    	   msg=getResources().getString(R.string.win_cant_show_hint_title);
        		    	   builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        		   	            public void onClick(DialogInterface dialog, int id) {
        		   	            	setArcade(levCounter);
        		   	            }
        		   	        }
        		   	    );
        		       }else{
        		    	   txt=getResources().getString(R.string.win_show_hint_text);
        		    	   mtext.setText(txt);
        		    	   msg=getResources().getString(R.string.win_show_hint_title);
        		    	   builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		   	            public void onClick(DialogInterface dialog, int id) {
        		   	            	//save date to setting Date
        		    	    		SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        		    	    		// Saving the date before the replay makes any request within
        		    	    		// the next 24 hours take the refusal branch.
        		    	    		getPreferences(MODE_PRIVATE).edit().putString(LAST_HINT_DATE, f.format(today)).commit();
        		    	    		//now replay the last played level
        		    	    		
        		    	    		if(!isArcade){
        		    	    			levCounter=-1;
        		    	    		}
        		    	    		// setArcade clears showHint, so parseHintString has to run
        		    	    		// after it for the hint to stay on.
        		    	    		setArcade(levCounter);
        		    	    		
                		    	   	parseHintString();
        		   	            }
        		   	        }
        		   	    );
        		    	   builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        		   	            public void onClick(DialogInterface dialog, int id) {
        		   	            	setArcade(levCounter);
        		   	            }
        		   	        }
        		   	    );
        		       }
            	   builder.setMessage(msg);
            	   // Back, like Cancel, replays the level without a hint.
            	   builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            		   public void onCancel(DialogInterface dialog) {
            			   setArcade(levCounter);
            		   }
            	   });
                   builder.show();

                
            break;
	       }
       }
       return true;
    }
    
    /**
     * Turns the solution string into per-cell hint numbers: clicks are numbered from the last one
     * back, and each cell collects the numbers of the clicks that fall on it.
     */
    private void parseHintString() {
    	String strHint;
    	if(!isArcade){
    		strHint=getClickMapRandom();
    	}else{
    		strHint=getClickMap(getLevCounter());
    	}
    	
		if(!strHint.equals("none")){
			showHint=true;
			//work out hint
			for(int i=0; i<5; i++){
	    		for(int j=0; j<5; j++){
	    			hintMap[i][j]="";
	    		}
	    	}
			
			// Each click takes two characters, so "1203" holds two clicks.
			int clCount=strHint.length()/2;
			int step=0;
			
			/**we need to reverse the hints **/
			StringBuffer buf=new StringBuffer(strHint);
			// Reversing puts the clicks in reverse order and swaps each pair's digits; e.g. "1203"
			// becomes "3021", giving "30" and then "21".
			strHint=buf.reverse().toString();
			
			for(int ii=0; ii<(clCount); ii++){
				int b;
				int a;
				
				// step grows with ii, so this reads characters 2·ii and 2·ii+1.
				String subStr=strHint.substring(ii+step, ii+2+step);
				//get x to b
				b=Integer.parseInt(subStr.substring(0, 1));
				//get y to a
				a=Integer.parseInt(subStr.substring(1, 2));
				//save the #val to the cash array
				hintMap[a][b]=hintMap[a][b].equals("")?String.valueOf(ii+1):hintMap[a][b]+", "+String.valueOf(ii+1);
				// The cache keeps the pair in its reversed form, so hint click 1 above is stored
				// as "30".
				_clickCache.put(ii+1, subStr);
				step++;
			}
		}else{
			//if no hint zero it
			showHint=false;
		}
	}
    
    public String getHintValCache(int click){   	
    	return _clickCache.get(click);
    }
    
    /**
     * Matches when i and j equal the cached pair's two digits in order; click must be a number
     * already stored by parseHintString, since a missing key returns null.
     */
    public boolean hintHereCache(int i, int j, int click){
    	String point=String.valueOf(i)+String.valueOf(j);
    	return _clickCache.get(click).equals(point);
    }
    
    public String getHintValAt(int i, int j){   	
    	return hintMap[i][j];
    }
    
    public boolean getHint(){
    	return showHint;
    }

    public void setHint(boolean val){
    	showHint=val;
    }
    
	public int getVal(int i, int j){
		 return logixMap[i][j];
	 }
	
	public void setOnceVal(int val, int i, int j){
		logixMap[i][j]=val;
	}
	
	/**
	 * Sets one cell and updates its edge neighbours: for val 1 or 2 a neighbour holding 1 becomes
	 * 2 and any other becomes 1; for val 3 a neighbour holding 0 becomes 3 and any other becomes
	 * 2.
	 */
	public void setVal(int val, int i, int j){
			logixMap[i][j]=val;
		if(val==1||val==2){
			if(i>0&&i<5){
				logixMap[i-1][j]=(getVal(i-1,j)==1)?2:1;
			}
			if(j>0&&j<5){
				logixMap[i][j-1]=(getVal(i,j-1)==1)?2:1;
			}
			// i is never negative for a valid cell, so only i<4 limits the lower neighbour;
			// likewise i>0 alone limits the upper one.
			if(i>=0&&i<4){
				logixMap[i+1][j]=(getVal(i+1,j)==1)?2:1;
			}
			if(j>=0&&j<4){
				logixMap[i][j+1]=(getVal(i,j+1)==1)?2:1;
			}
		}
		if(val==3){
			if(i>0&&i<5){
				logixMap[i-1][j]=(getVal(i-1,j)==0)?3:2;
			}
			if(j>0&&j<5){
				logixMap[i][j-1]=(getVal(i,j-1)==0)?3:2;
			}
			if(i>=0&&i<4){
				logixMap[i+1][j]=(getVal(i+1,j)==0)?3:2;
			}
			if(j>=0&&j<4){
				logixMap[i][j+1]=(getVal(i,j+1)==0)?3:2;
			}
		}
	}
	
	/**
	 * val is not read: the centre goes 1→2 and otherwise to 1, and each neighbour goes 1→0 and
	 * otherwise to 1, so 0 and 1 swap while 2 ends up as 1.
	 */
	public void setPuzzleVal(int val,int i, int j){
		logixMap[i][j]=(getVal(i,j)==1)?2:1;
		if(i>0&&i<5){
			logixMap[i-1][j]=(getVal(i-1,j)==1)?0:1;
		}
		if(j>0&&j<5){
			logixMap[i][j-1]=(getVal(i,j-1)==1)?0:1;
		}
		if(i>=0&&i<4){
			logixMap[i+1][j]=(getVal(i+1,j)==1)?0:1;
		}
		if(j>=0&&j<4){
			logixMap[i][j+1]=(getVal(i,j+1)==1)?0:1;
		}
	}
	
	public int getColor(){
			// Picks a random index from 0 to 9, so bkColors needs at least ten entries.
			return basesColors[Math.abs(new Random().nextInt()%10)];
	}
			
	/**
	 * Reads the first 25 characters row by row; each must be a decimal digit, and a shorter string
	 * throws.
	 */
	protected void fromPuzzleStringMap(String map){
		// pack to 5*5 array
		int c=0;
		for(int i=0; i<5; i++){
			for(int j=0; j<5; j++){
				logixMap[i][j]=(Integer.parseInt(String.valueOf(map.charAt(c))));
			c=c+1;
			}
		}
	}

	/**
	 * Writes the board back as 25 row-major digits, the form fromPuzzleStringMap reads.
	 */
	private String toPuzzleString(int[][] pm){
		StringBuilder buf=new StringBuilder();
		for(int i=0; i<5; i++){
			for(int j=0; j<5; j++){
				buf.append(pm[i][j]);
			}
		}
		return buf.toString();
	}
	
	private void restorePuzzle(boolean need){
		//need to restore the puzzle ?
		if(need){
			//get a puzzle string from puzzle map
    		String puzMap=getPreferences(MODE_PRIVATE).getString(MAP_PUZZLE, "0000000000000000000000000000");
    		fromPuzzleStringMap(puzMap);
		}
	}
	
	/**
	 * Runs after onCreate, so for a resumed game it loads the board and counters that the last
	 * onPause saved.
	 */
	@Override
	protected void onResume() {
		//restore a saved puzzle
		super.onResume();
		
		restorePuzzle(restorePuz);
		myclick=getPreferences(MODE_PRIVATE).getInt(MY_CLICK, 0);
		solveMap=getPreferences(MODE_PRIVATE).getString(SOLVE_MAP, "none");
		// Holds the board digits without a budget prefix, unlike the level strings.
		levMap=getPreferences(MODE_PRIVATE).getString(MAP_PUZZLE, "");

		if(newGame){
	    	myclick=0;
	    }
		// The value saved by setNewPuzzle, setArcade or onPause; 10 only when nothing has been
		// stored.
		clickCounter = getPreferences(MODE_PRIVATE).getInt(CLICK_COUNTER, 10);
		if(!newGame&& !isArcade){
			isArcade=getPreferences(MODE_PRIVATE).getBoolean(ARCADE, false);
		}
		// From the second resume on, the game is an existing one and keeps its saved clicks.
		newGame=false;
    	// In arcade mode the level saved by setArcade, the Next button or onPause replaces the one
    	// read in onCreate.
    	if(isArcade) levCounter = getPreferences(MODE_PRIVATE).getInt(LEVEL, 0);
	}
       
	/**
	 * Stores the board, mode, clicks made, solution and budget so that onCreate with -1 and
	 * onResume can rebuild the game.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//save a puzzle as a string from puzzle map
		getPreferences(MODE_PRIVATE).edit().putString(MAP_PUZZLE, toPuzzleString(logixMap)).commit();
		getPreferences(MODE_PRIVATE).edit().putBoolean(ARCADE, isArcade).commit();
		//Save click count to internal storage 
		getPreferences(MODE_PRIVATE).edit().putInt(MY_CLICK, myclick).commit();
		getPreferences(MODE_PRIVATE).edit().putString(SOLVE_MAP, solveMap).commit();
		getPreferences(MODE_PRIVATE).edit().putInt(CLICK_COUNTER, clickCounter).commit();
		if(isArcade)getPreferences(MODE_PRIVATE).edit().putInt(LEVEL, levCounter).commit();
	}
	
	@Override
	public void onDestroy() {
	       super.onDestroy();
	       // The click sound player is released with the activity; the sound methods must not run
	       // after this.
	       mp.release();
	}

	public String getLevel(int lev){
		// lev must be a valid arcade index; -1 would throw.
		return levelsMap[lev];
	}
	
	public String getClickMap(int lev){
		return clickMap[lev];
	}
	
	public int getClickCounter(){
		return clickCounter;
	}
	
	public void setClickCounter(int click){
		clickCounter=click;
	}
	
	public int getLevCounter(){
		return levCounter;
	}

    // obtain the handler that shows the win/lose dialogs
    public Handler returnHandler() {
       // The button handlers of the dialogs it shows use lp, so setPanel must have been called
       // first.
       return hm;
    }
    
    /**
     * Plays the click sound when touch effects are on and counts one more click; the count is only
     * persisted in onPause or setMyClick.
     */
    public void incMyClick(){
    	
    	if(onTouchEffect)mp.start();
    	
    	myclick++;
    }
    
    public void setMyClick(int cl_count){
    	// Persists at once, unlike incMyClick.
    	myclick=cl_count;
    	getPreferences(MODE_PRIVATE).edit().putInt(MY_CLICK, myclick).commit();
    }
    
    public boolean isArcade(){
    	return isArcade;
    }
    public int getMyClick(){
    	return myclick;
    }
    
    /**
     * Stores the panel whose handler each dialog button notifies after loading a puzzle.
     */
    public void setPanel(LogixPanel _lp) {
        // LogixPanel is passed here
    	lp = _lp;
    }
    
    /**
     * The next message shows a lose dialog; setArcade and setNewPuzzle clear the flag again.
     */
    public void setGameOver() {
    	gameOver=true;
    }
    
 // handle the message here for the changes of board
    private Handler hm = new Handler() {
       // Any message builds a dialog: a win dialog while gameOver is false, otherwise a lose
       // dialog for the current mode; each button reloads a puzzle and sends message 0 to the
       // panel's handler.
       public void handleMessage(Message m) {
	       // reset the click
	       myclick=0;
	       
	       //inflate dialogs from xml
	       LayoutInflater inflater = getLayoutInflater();
	   	   View layout = inflater.inflate(R.layout.winner_layout,
	   				   (ViewGroup) findViewById(R.id.winner_layout));

		   //inflate title
		   AlertDialog.Builder builder = new AlertDialog.Builder(Game.this);
		   TextView mtext=(TextView)layout.findViewById(R.id.winner_content);
		   builder.setView(layout);
		   TextView view=(TextView)layout.findViewById(R.id.header_content);

	       String txt="";
	       String msg="";
	       if(!gameOver){
		       if(isArcade){
			       // Next is offered only while a level follows levCounter. After the last
			       // level the final win dialog is shown.
			       if(levCounter<levelsMap.length-1){
			    	   msg=getResources().getString(R.string.win_arcade_title);
			    	   // Next stores the new level before loading it, so a pause right after keeps
			    	   // the advanced level.
			    	   builder.setPositiveButton(getResources().getString(R.string.next_btn_title), new DialogInterface.OnClickListener() {
			 	            public void onClick(DialogInterface dialog, int id) {
								myclick=0;
			 	            	levCounter=levCounter+1;
				    	    	getPreferences(MODE_PRIVATE).edit().putInt(LEVEL, levCounter).commit();
			 	            	setArcade(levCounter);
			 	               	lp.returnHandler().sendEmptyMessage(0);
			 	            }
			 	        }
			 	    );
			   	    builder.setNegativeButton(getResources().getString(R.string.restart_btn_title), new DialogInterface.OnClickListener() {
			   	            public void onClick(DialogInterface dialog, int id) {
			   	            	setArcade(levCounter);
			  	            	lp.returnHandler().sendEmptyMessage(0);
			   	            }
			   	        }
			   	    );
			       }else{
			    	   //no more levels, game over as it is
			    	   msg=getResources().getString(R.string.win_game_text);
			    	   // OK only closes the dialog; no puzzle is reloaded.
			    	   builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			 	            public void onClick(DialogInterface dialog, int id) {
			 	            	dialog.cancel();
			 	            }
			 	        }
			 	    );
			       }
		       }else{
		    	   //in Random operation mode
		    	    msg=getResources().getString(R.string.win_arcade_title);
		 	    	builder.setPositiveButton(getResources().getString(R.string.next_btn_title), new DialogInterface.OnClickListener() {
		 	            public void onClick(DialogInterface dialog, int id) {
							myclick=0;
							// Next in random mode generates a fresh puzzle, which also replaces
							// the saved solution.
							setNewPuzzle();
							lp.returnHandler().sendEmptyMessage(0);
		 	            }
			 	        }
		 	    	);
		 	    	builder.setNegativeButton(getResources().getString(R.string.restart_btn_title), new DialogInterface.OnClickListener() {
			 	            public void onClick(DialogInterface dialog, int id) {
			 	            	if(!isArcade) levCounter=-1;
			 	            	// levCounter is -1 here, so setArcade replays the saved random
			 	            	// puzzle.
			 	            	setArcade(levCounter);
		 	            		lp.returnHandler().sendEmptyMessage(0);
		 	            	}	       	        }
			 	    );
		       }
	       }	       
	       // the game is lost in arcade mode
	       if(gameOver && isArcade) {
			    	// Saves the zero immediately so a resume does not bring back the clicks of the
			    	// lost game.
			    	setMyClick(0);
			    	
			    	txt=getResources().getString(R.string.win_loose_text);
			    	mtext.setText(txt);
			    	msg=getResources().getString(R.string.win_loose_title);
			    	builder.setNegativeButton(getResources().getString(R.string.restart_btn_title), new DialogInterface.OnClickListener() {
		 	            public void onClick(DialogInterface dialog, int id) {
							setArcade(levCounter);
		   	            	lp.returnHandler().sendEmptyMessage(0);
		 	            }
			 	        }
		 	        );
	       }
	       
	       // the game is lost in random mode
	       if(gameOver && !isArcade) {
		    	setMyClick(0);
		    	myclick=0;
		    	
		    	txt=getResources().getString(R.string.win_loose_text);
		    	mtext.setText(txt);
		    	msg=getResources().getString(R.string.win_loose_title);
		    	builder.setNegativeButton(getResources().getString(R.string.restart_btn_title), new DialogInterface.OnClickListener() {
	 	            public void onClick(DialogInterface dialog, int id) {
			    	   if(!isArcade) levCounter=-1;
			    	   setArcade(levCounter);
		               lp.returnHandler().sendEmptyMessage(0);
	 	            }
		 	        }
	 	    	);
	       }
       
	       // The title chosen in the branches above; the body text view keeps the layout's own
	       // text on a win.
	       builder.setMessage(msg);
	       builder.show();
       }
    };

    
}
