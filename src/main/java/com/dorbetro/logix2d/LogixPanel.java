/*
 * Draws a night scene with a 5x5 puzzle grid on a SurfaceView and turns touches into cell clicks.
 * A LogixThread calls checkForWinners, checkForClicks and onDraw with a locked canvas each frame,
 * while touches reach clickBall through onTouchEvent, and both sides lock the panel. Cell states
 * live in the Game context (0 empty, 1 frozen, 2 history, 3 just clicked): clickBall writes 2 or
 * 3, onDraw turns 2 into 0 and draws state-1 cells, checkForClicks blocks touches while a 2 or 3
 * remains, and checkForWinners ends the level or the game through the Game handler. Snow particles
 * are PhysicalPoint objects kept in two maps.
 */
package com.dorbetro.logix2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class LogixPanel extends SurfaceView implements SurfaceHolder.Callback {
	private String clickText =  "";
	int 	my_click = 0;
	/**
	 * Top-left pixel of each grid cell, row first; filled during the first onDraw, after which
	 * isFillCoord turns true.
	 */
	private Point[][] pCoord = new Point[5][5]; //point coordinates
    private boolean isFillCoord = false;
    /**
     * Set by checkForClicks: false while any cell holds 2 or 3, and checkForWinners only counts
     * cells while it is false.
     */
    private boolean canClick = true;	//can UI register click
    /**
     * Each accepted click appends its row and column digits, so a click at row 1, column 2 adds
     * "12".
     */
    private String clickMap = "";		//string with all clicks
    /**
     * Background flakes built in the constructor; onDraw restarts each one from the top once it
     * passes 95% of the height.
     */
    private Map<Integer, PhysicalPoint> physicalPoints = new HashMap<Integer, PhysicalPoint>();
    /**
     * Particles spawned by clicks when snow is on; keys start at 1 and come from the map size at
     * insertion, and surfaceDestroyed drops those that fell below the screen.
     */
    private Map<Integer, PhysicalPoint> physicalPointsClickBall = new HashMap<Integer, PhysicalPoint>();
    private PhysicalPoint physicalPoint; 
    
    int 	W               = 0;
    int 	H               = 0;
    int 	W1              = 0;
    int 	X0              = 50;
	int 	windVector 		= 1;
	int		windTimer 		= 1;
	int		diameterMAX 	= 0;
	Bitmap 	_b;
	float 	WI 				= 0;
	float 	tmpWI 			= 0;
	int		moonCoordX 		= 0;
	int		moonCoordY 		= 0;
	int		moonD			= 0;
    
    private boolean windEffect = false;
    private boolean onTouchEffect = false;
    private boolean snowEffect = false;
    boolean 	wasClick = false;    
    boolean 	isSnow = false;
	
    int 	_myClick = 0;  				// user clicks accumulator 
    /**
     * Restarts drawing after a level ends. surfaceCreated may have started a thread meanwhile, so
     * the thread is stopped and waited for. A Thread can be started only once, so the one that has
     * finished is replaced before start().
     */
    private final Handler hdlr = new Handler() { 
    	@Override
    	public void handleMessage(Message m) {
    		_thread.setRunning(false);
    		try { _thread.join(); } catch (InterruptedException e) { }
    		if (!_thread.isAlive()) {
    			_thread = new LogixThread(LogixPanel.this);
            }       			
            _thread.setRunning(true);
            _thread.start();
            my_click = 1;
    	}
    };
    RadialGradient shaderScin;
    Paint scin = new Paint();	//paint the snow		
    private LogixGrid grid;
    private Paint background;
    private Game game;	
    float diameter;
    int wid;
	private Paint background_hill;
	LinearGradient shaderHill;
	LinearGradient shaderSky;
    Paint paintSnow;
	private int c1;
	private int c2;

	private LogixThread _thread;
    private Typeface tf;
    private int width;
    private int height;
	RadialGradient shaderMoon;
	RadialGradient shaderMoonBlack;
	private Paint background_moon;
	private Paint background_moonBlack;
	ShapeDrawable dd;
	private Paint yellow_eyes;
	Point _clickPoint;
	Paint foreground;
					

	/**
	 * Reads effect flags and colours from the context, which must be a Game, and derives sizes
	 * from the display metrics rather than the view size, since the view has no size yet.
	 */
	public LogixPanel(Context context, int minH, int minW, Map pp) {
        super(context);
        setFocusable(true);
   		setFocusableInTouchMode(true);
        setMinimumHeight(minH);
        setMinimumWidth(minW);		 
		_b = BitmapFactory.decodeResource(getResources(), R.drawable.imprint_o);
		grid = new LogixGrid(getContext(), new Point(0,0));
        background = new Paint();       
        game = (Game) context;
        onTouchEffect = game.getOnTouchEffect();
        snowEffect = game.getSnowEffect();
        windEffect = false;
        isSnow = game.getSnowEffect();             
        getHolder().addCallback(this); 
        background = new Paint();
		background.setColor(getResources().getColor(R.color.steel));
		W1 = this.getWidth(); 
		W = getResources().getDisplayMetrics().widthPixels; // width
		// For a 720-pixel-wide display: diameterMAX = 720/7 - 4 = 98 and diameter = 49 after
		// integer halving, while wid keeps 720 and W becomes 1440.
		diameterMAX = W/7 - 4;
		diameter = diameterMAX/2;
		wid = W;
		W = 2*W;
		H = getResources().getDisplayMetrics().heightPixels; // height
		
		// background hill
		background_hill = new Paint();
		// Fades white to dark grey over the bottom tenth of the height and clamps outside it.
		shaderHill = new LinearGradient(0, (int)(H*0.9), 0, H, 
				 Color.WHITE, Color.DKGRAY, Shader.TileMode.CLAMP);
		background_hill.setShader(shaderHill);
				
		// sky
		WI = Math.abs(new Random().nextInt() % 10);
		shaderSky = new LinearGradient(0, H/8, 0, H, 
										Color.BLACK, getResources().getColor(R.color.steel), 
										Shader.TileMode.CLAMP);
		background.setShader(shaderSky);
		if(WI<2.0f) WI = 2.0f; 
		my_click = 1; 		
		paintSnow = new Paint();
		paintSnow.setColor(getResources().getColor(R.color.magnolia));
		paintSnow.setStrokeWidth(2);		
		
		//"banner" colors
		c1 = game.getColor();
		// Draws colours until the second differs from the first.
		do{
			c2 = game.getColor();
		}while(c1==c2);
		// Created here but started only in surfaceCreated.
		_thread = new LogixThread(this);

		// With W doubled, width is two fifths of the display width: 1440/5 = 288, and for H = 1280
		// height = 256.
		width = (int)(W/5.0f);
        height = (int)(H/5.0f);
				
		// moonD is a quarter of the height; the centre's x falls in [0, W/2 - moonD) and y in [0,
		// H/3 - moonD), e.g. for W = 1440 and H = 1280, x in 0..399 and y in 0..106.
		moonD = (int)(H*0.25);
		moonCoordX = Math.abs(new Random().nextInt() % (W/2 - moonD));
		moonCoordY = Math.abs(new Random().nextInt() % (H/3 - moonD));
		shaderMoon = new RadialGradient(moonCoordX,moonCoordY,moonD/2,Color.YELLOW,Color.BLACK, Shader.TileMode.CLAMP);
		shaderMoonBlack = new RadialGradient(moonCoordX,moonCoordY,moonD/2,Color.BLACK,Color.BLACK, Shader.TileMode.CLAMP);
		
				
		background_moon = new Paint();
		background_moon.setShader(shaderMoon);
		
		background_moonBlack = new Paint();
		background_moonBlack.setShader(shaderMoonBlack);
		
		// A black full oval of diameter moonD centred moonD/4 up and left of the moon centre;
		// drawn over the moon disc of the same size it leaves a crescent on the lower right.
		// setBounds fixes the drawn rectangle, so the intrinsic size does not change it.
		dd = new ShapeDrawable(new ArcShape(360.0f, 360.0f));
		dd.setIntrinsicHeight(moonD+moonD/4);
		dd.setIntrinsicWidth(moonD+moonD/4);
		dd.getPaint().setColor(Color.BLACK);
		dd.setBounds(moonCoordX - moonD + moonD/4, moonCoordY - moonD + moonD/4, moonCoordX + moonD/4, moonCoordY + moonD/4);

		yellow_eyes = new Paint();
		yellow_eyes.setColor(Color.YELLOW);
		
		_clickPoint = new Point();
	
		
		foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
        foreground.setColor(getResources().getColor(R.color.magnolia));
        foreground.setStyle(Paint.Style.FILL);
        foreground.setTextSize(height*0.25f);
        // width/height is integer division, so 288/256 gives a scale of 1.
        foreground.setTextScaleX(width/height);
        foreground.setTextAlign(Paint.Align.CENTER);
        foreground.setTypeface(tf);

		int _index = 0;
		
 		// Each 6-pixel step in x up to minW and y up to 3*minH gets a flake with about a 1-in-110
 		// chance; PhysicsUp scales y by 0.3, so start heights up to 3*minH show up to 0.9*minH.
 		// Each flake's diameter of 1..15 is also its start speed.
 		for(int i=0;i<minW;i=i+6){			
			for(int j=0;j<minH*3;j=j+6){					
				if(Math.abs(new Random().nextInt() % 110)==0){
					int diam = Math.abs(new Random().nextInt() % 15) + 1;
					physicalPoint = new PhysicalPoint(getContext(),
								 new Point(i,j),
								 0f,
								 diam,
								 0, 1, diam);

					physicalPoints.put(_index, physicalPoint);
					_index++;
				}
			}
		} 		 
	}
	public Handler returnHandler(){return hdlr;}
    
	 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Hints the panel how big it should be.
        setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    }
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {		
		// A finished thread is replaced because a Thread starts only once; the click count saved
		// by surfaceDestroyed is reloaded, and click particles start over empty.
		if (!_thread.isAlive()) {
			_thread = new LogixThread(this);
        }
		_myClick = game.getMyClick();
        _thread.setRunning(true);
        _thread.start();  
		physicalPointsClickBall = new HashMap<Integer, PhysicalPoint> ();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Saved so surfaceCreated can restore it.
		game.setMyClick(_myClick);
						
		// clear physical points that have left the screen
		if(!physicalPointsClickBall.isEmpty()){				
			Iterator<Integer> 
			_k = physicalPointsClickBall.keySet().iterator();
				while(_k.hasNext()){				
					int i=_k.next();
					if(physicalPointsClickBall.get(i).getCoordY()>=H+diameter+1){
						synchronized(this)
						{
							// Removing through the iterator keeps iteration over the key set
							// valid, and the panel lock keeps onDraw from iterating meanwhile.
							_k.remove();
						}
					}
				}			
		}
		
		// Stops the loop and waits for run() to return so no frame is drawn on the released
		// surface; join is retried after an interrupt.
		_thread.setRunning(false);
		while (retry) {
			try {
				_thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// try again shutting down the thread
			}
		}
	}
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
       super.onSizeChanged(w, h, oldw, oldh);
    }
	
	/**
	 * Hit-tests a touch against the pCoord cells. pCoord is only filled by the first onDraw, and
	 * until then its entries are null, so onTouchEvent waits for isFillCoord. Cell states: 0 empty,
	 * 1 frozen, 2 history, 3 just clicked.
	 */
	private void clickBall(Point clickPoint)
	{
		//0/1/2/3 - empty/frozen/history/just clicked	
		int delta = wid/5;
		boolean isSet = false;
		
		 // Plays on every touch that reaches clickBall, even one outside the grid.
		 if(onTouchEffect) game.playTouchEffect();
		
		// The outer loop stops once a cell accepts the click, and break leaves the matched row;
		// edges are inclusive, so a touch on a shared edge goes to the first cell in scan order.
		// With wid = 720 and H = 1280: delta = 144, and cell (1,2) spans x 288..432, y 424..568.
		for(int i=0;i<5 && !isSet;++i)		
			for(int j=0;j<5;++j)
			{
				if(clickPoint.x >= pCoord[i][j].x &&
								   clickPoint.x <= pCoord[i][j].x + delta  && 
								   clickPoint.y >= pCoord[i][j].y &&
								   clickPoint.y <= pCoord[i][j].y + delta )
				{
					_clickPoint.x = pCoord[i][j].x;
					_clickPoint.y = pCoord[i][j].y;
					wasClick = true;
					// The cell centre minus delta/2, close to its top-left corner; these bound the
					// area where click particles spawn.
					int _x = wid/10 + wid/5*j - delta/2;
					int _y = (H -wid)/2 + wid/10 + wid/5*i - delta/2;
					// Without hints any cell is accepted; with hints only the cell hintHereCache
					// marks for the next click number. A cell already in use becomes 2, an empty
					// one 3.
					if(!game.getHint())
					{						
						clickMap += String.valueOf(i)+ String.valueOf(j);
						if(game.getVal(i, j)==0)//just created thing
							game.setVal(3, i, j);
						else
							game.setVal(2, i, j);//old thing
						isSet=true;						
					}
					else
					{
						if(game.hintHereCache(j,i,game.getMyClick()+1))										
						{
							clickMap += String.valueOf(i)+ String.valueOf(j);
							if(game.getVal(i, j)==0)//just created thing
								game.setVal(3, i, j);
							else
								game.setVal(2, i, j);//old thing							
							isSet = true;
						}
					}
					if(snowEffect){
						// Steps of diameter/2 over the cell, about 1 in 20 spawning a particle
						// with speed 50..69; its start y is inflated because PhysicsUp multiplies
						// y by 0.3.
						for(int l=_x; l<_x + delta; l+=diameter/2){
							for(int m=_y; m<_y + delta; m+=diameter/2){							
								if(Math.abs(new Random().nextInt() % 20)==0){
									physicalPoint = new PhysicalPoint(getContext(),
											new Point(l,delta*5+ i*delta*2 + m), 
											0f,
											Math.abs(new Random().nextInt() % 20)+50,
											0, 1, 1);											
									physicalPointsClickBall.put (physicalPointsClickBall.size()+1, physicalPoint);
									physicalPoint = null;
								}
							}
						}
					} 	
					break;
				}
			}
		// Only an accepted click counts, both here and in the game.
		if(isSet){
			++_myClick;
			game.incMyClick();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Locks the panel so a click never lands while onDraw runs; only ACTION_DOWN counts, and
		// returning true keeps the gesture's later events coming.
		synchronized(this) {		
		    if (event.getAction() == MotionEvent.ACTION_DOWN && canClick && isFillCoord)
		 	{
			    clickBall(new Point((int)event.getX(), (int)event.getY()));
		 	}		  			  
		 	return true;
		}
	}
	@Override 
	public void onDraw(Canvas canvas) { 
		// LogixThread calls this directly with its locked canvas each frame. Layers go back to
		// front: sky, moon, crescent mask, snow, grid, hills, text, then cells.
		synchronized(this) {
			if(canvas != null) {
				super.onDraw(canvas);
				
				// background
				canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), background);
				
				canvas.drawCircle(moonCoordX, moonCoordY, moonD/2, background_moon);
				dd.draw(canvas);
				
				if(snowEffect){
						// draw temporary points
					if(!physicalPoints.isEmpty()){				
						Iterator<Integer> 
						_k = physicalPoints.keySet().iterator();
						while(_k.hasNext()){				
							int i=_k.next();
							physicalPoint = physicalPoints.get(i).getThis();
							
							int currY = physicalPoint.getCoordY();
							
							// reset physical point
							if(currY >= H*0.95)
								physicalPoint.init();
							
							physicalPoint.draw(canvas);
							physicalPoint.PhysicsUp();
						}
						
					}
					
					// draw ball points					
					if(!physicalPointsClickBall.isEmpty()){				
						Iterator<Integer> 
						_k = physicalPointsClickBall.keySet().iterator();
						while(_k.hasNext()){				
							int i=_k.next();
							int currX = physicalPointsClickBall.get(i).getCoordX();
							int currY = physicalPointsClickBall.get(i).getCoordY();
							
							// The gradient fades to transparent at diameter/2 and clamps, so only
							// the inner half of the radius-diameter circle shows.
							shaderScin = new RadialGradient(currX, currY, (int)(diameter/2), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
							scin.setShader(shaderScin);						
							canvas.drawCircle(currX, currY, diameter, scin);
							
							// Particles past H + 2*diameter stop moving but stay in the map until
							// surfaceDestroyed.
							if(currY < H + diameter*2){
								physicalPointsClickBall.get(i).PhysicsUp();
							}else{
								physicalPoint = physicalPointsClickBall.get(i).getThis();
								physicalPoint = null;
							}								
						}			
					}
				}
				
				grid.draw(canvas);				
				
				// The ovals reach below the screen, so only their tops show as hills; with W twice
				// the display width, the last one runs past the right edge.
				RectF hillRect = new RectF(0, (int)(H*0.93), W/4, (int)(H*1.45)); 
				canvas.drawOval(hillRect, background_hill);
				
				hillRect = new RectF(-50, (int)(H*0.9), W/6, (int)(H*1.50)); 
				canvas.drawOval(hillRect, background_hill);
				
				hillRect = new RectF(0, (int)(H*0.95), W/2, (int)(H*1.65)); 
				canvas.drawOval(hillRect, background_hill);
				
				hillRect = new RectF(W/6, (int)(H*0.90), W, (int)(H*1.50)); 
				canvas.drawOval(hillRect, background_hill);
				
				// E.g. 3 clicks with a limit of 10 on the first of 20 arcade levels appends "3/10
				// Level: 1/20" to the label.
				clickText =  getResources().getString(R.string.click_counter_text) + 
						_myClick + (game.getClickCounter()>0?"/"+ String.valueOf(game.getClickCounter()):"")
						+ (game.isArcade() ? " Level: " + 
								String.valueOf(game.getLevCounter()+1) + "/" + 
								getResources().getStringArray(R.array.puzzleMap1).length  : "");
				canvas.drawText(clickText, this.getWidth()/2, height/2, foreground);	
				
			    // Only rows 0..4 do work, as the inner loop also needs i < 5. Per cell: state 1 is
			    // drawn, 2 is cleared to 0, the imprint marks the next hinted cell, any nonzero
			    // cell gets setOnceVal(1), and pCoord is filled on the first pass only.
			    for(int i=0;i<W;i++)
				{
	                for(int j=0;j<5 && i<5;j++)
					{
	                	if(game.getVal(i,j)==1)
	                	{
	                		game.createSomething(i,j);
	                		game.retSomething(i,j).draw(canvas);
	                	}
	                
	                	if(game.getVal(i,j)==2)//old puzzle + just set
	                		game.setVal(0, i,j);//just created thing
	                	if(game.getHint() && 
	                	 !game.getHintValAt(i, j).equals("") && 
	                	 (game.getMyClick()+1)<=game.getClickCounter() &&
	                	 game.hintHereCache(j,i,game.getMyClick()+1)) {
	                 		// Centred on the cell, using _b's width for both axes.
	                 		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.imprint_o),
	                 				(wid/5*j + wid/10 - _b.getWidth()/2),
	                 				(H - wid)/2 +wid/5*i + wid/10 - _b.getWidth()/2,  background);	           		
	                	}	
	                
	                 	if(game.getVal(i,j)!=0)
	                	{
	                		game.setOnceVal(1, i,j);
	                	}
					
	                 	if(!isFillCoord){
	                		pCoord[i][j] = new Point(wid/5*j, (H - wid)/2 +wid/5*i);
	                	}		 		
					}
				}
			    isFillCoord = true; 				
		
				
			}
		}
	}
		
	public void updateFrames(){
		
	}
	
	public void updatePhysics(){
		
	}
	
	/**
	 * Touches wait while any cell holds 2 or 3, a click that onDraw has not settled yet.
	 */
	public void checkForClicks(){
		synchronized(this) {
			canClick = true;
			for(int i=0;i<5;i++)
		    {
				for(int j=0; j<5;j++)
				{
					if(game.getVal(i,j)==3 ||
					   game.getVal(i,j)==2)
					    //click just was done and nothing was shown
						canClick = false;
				}
		    }	
			if(canClick)
			{
				String _map = "";
				for(int i=0;i<5;i++)
			    {
					for(int j=0; j<5;j++)
					{
						_map += game.getVal(i,j)==1 ? "1" : "0";											    					
					}
			    }	
			}
		}
	}
	
	
	/**
	 * LogixThread calls this before checkForClicks, so canClick comes from the previous frame and
	 * cells are counted only after a click has gone through one onDraw.
	 */
	public void checkForWinners(){
		synchronized(this) {
			// The game's count is the one that Restart and the dialogs reset.
			_myClick = game.getMyClick();
			if(!canClick){ 			
				int summ = 0;
		
				for(int i=0;i<5;i++)
			    {
					for(int j=0; j<5;j++)
					{
						//0/1/2/3 - empty/frozen/history/just clicked
						summ +=game.getVal(i,j)==1 ? 1 : 0;
					}
			    }
								
				// No frozen cell left ends the level: the panel goes to the game, the draw loop
				// stops and the game's handler is told.
				if(summ==0){
					_myClick = 0;
					game.setHint(false);
					game.setPanel(this);				
					_thread.setRunning(false);	
					canClick = false;				
					game.returnHandler().sendEmptyMessage(0);						
				}				
				// Frozen cells remain and the click limit is used up, so the game ends the same
				// way plus setGameOver.
				if(summ!=0 && game.getClickCounter()>0 && game.getMyClick()>=game.getClickCounter()){
					_myClick = 0;
					game.setHint(false);
					game.setPanel(this);
					game.setGameOver();
					_thread.setRunning(false);	
					canClick = false;				
					game.returnHandler().sendEmptyMessage(0);				
				}
			}
		}
	}
}
