/*
 * Draws an animated main-menu scene on a SurfaceView: a black-to-steel sky, a crescent moon, snowy
 * hills, a grid and a 5x5 map of cells whose value-1 entries are shown as Something sprites. The
 * constructor measures the screen, builds the paints and moon geometry, and seeds one random cell.
 * surfaceCreated takes the snow particles from the Logix2D activity and starts a LogixBkThread,
 * and surfaceDestroyed stops and joins it. onDraw holds a lock on this view while it moves
 * particles, clears value-2 cells and redraws value-1 cells. It also, at random, seeds a new cell
 * together with a particle burst from clickBall.
 */
package com.dorbetro.logix2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class LogixMainMenu extends SurfaceView implements SurfaceHolder.Callback {
	
  //data

  private Something something;

  int W = 0;
  int H = 0;
  
  int X0 = 50;
  int windVector=1;
  int windTimer = 1;
  float WI=0;
  float tmpWI=0;

  boolean gridDraw = false;
  /**
   * Snow particles keyed by id. surfaceCreated replaces this map with the activity's map, so this
   * empty one is only seen until the surface exists.
   */
  private Map<Integer, PhysicalPoint> physicalPoints = new HashMap<Integer, PhysicalPoint>();
  private Map<Integer, PhysicalPoint> physicalPointsClickBall = new HashMap<Integer, PhysicalPoint>();
	private PhysicalPoint physicalPoint = null;
	private int clickBalls = 0;
  
	private Something somArray[][] = new Something[5][5];


  int rnd=0; //random
  /**
   * Cell states by row i and column j: 0 is empty, 1 draws a Something, and 2 is reset to 0 by the
   * next onDraw. Value 3 comes only from setVal(3, ...).
   */
  private int logixMap[][] = new int[5][5];
  boolean needSomething = true;
  int moonCoordX = 0;
  int moonCoordY = 0;
  int moonD = 0;
  boolean isSnow = false;
  private Logix2D L2D;
  //Context
  Context con;
  int wid;
  Point startPoint;

  private Paint background_hill;
  LinearGradient shaderHill ;

  private Paint background;
  LinearGradient shaderSky ;
  Paint paintSnow;
  
  
  //thread
  private LogixBkThread _thread;
  //Grid
  private LogixGrid grid = null;
  Point somethingPoint;
  
  int diameterMAX;
  float diameter; 
  Paint scin; 
  RadialGradient shaderScin;
  RadialGradient shaderMoon;
  RadialGradient shaderMoonBlack;
  private Paint background_moon;
  private Paint yellow_eyes;
  private Paint background_moonBlack;
  
  public LogixMainMenu(Context context) {
    super(context);


    L2D = (Logix2D) context;
    isSnow = L2D.getSnowEffect();

    
    
    con = context;
    
    // wid keeps the real screen width, which is the side of the square grid. W is doubled, so W/2
    // equals wid in the moon and hill bounds.
    W = getResources().getDisplayMetrics().widthPixels ;
    wid = W;
    W*=2;
    H = getResources().getDisplayMetrics().heightPixels;
    
    WI = Math.abs(new Random().nextInt()%10);	
    if(WI<2)WI=2;//no less 2 | max 9
    
	  
    
    startPoint = new Point(0,0);
	background_hill = new Paint();
	// The hill fill fades from white at 90% of the height to dark gray at the bottom edge.
	shaderHill=
	  new LinearGradient(
	    0,(int)(H * 0.9),
	    0,H,
	    Color.WHITE, 
	    Color.DKGRAY, 
	    TileMode.CLAMP
	  );
	  background_hill.setShader(
	    shaderHill
	  );

    background = new Paint();
    // Above H/8 the clamped sky stays black, and below it the sky fades to steel at the bottom.
    shaderSky =
      new LinearGradient(
        0,H/8,
        0,H,
        Color.BLACK, 
        getResources().getColor(R.color.steel), 
        TileMode.CLAMP
      );
      background.setShader(
        shaderSky
      );
    paintSnow = new Paint();      
    paintSnow.setColor(
    		getResources().getColor(R.color.magnolia)
    );
    paintSnow.setStrokeWidth(2);
    // добавляем коллбек (указываем, что класс LogixMainMenu - обработчик событий)
    getHolder().addCallback(this);

    // создаем поток
    _thread = new LogixBkThread(this);


    // делаем фокус на LogixMainMenu
    setFocusable(true);
    
    grid = new LogixGrid(getContext(), startPoint);
	somethingPoint = new Point();
	somethingPoint.x = Math.abs(new Random().nextInt()%5);
	somethingPoint.y = Math.abs(new Random().nextInt()%5);	

    // Sets the burst glow size: for example, wid 1080 gives diameterMAX 150 and diameter 75.
    diameterMAX = wid/7-4;
    diameter = diameterMAX/2;
    scin = new Paint();
	for(int i=0;i<5;i++)for(int j=0;j<5;j++)somArray[i][j]=null;//FreeAll
	
	setNewPuzzle();
	setVal(1, Math.abs(new Random().nextInt()%5), Math.abs(new Random().nextInt()%5));

	// The moon diameter is a quarter of the height. The random centre keeps X below W/2 - moonD
	// and Y below H/3 - moonD, so for H 1920 and wid 1080, moonD is 480, X lies in 0..599 and Y
	// lies in 0..159.
	moonD = (int)(H * 0.25);
	moonCoordX = Math.abs(new Random().nextInt()%(W/2-moonD));
	moonCoordY = Math.abs(new Random().nextInt()%(H/3-moonD));

	
	shaderMoon =
			  new RadialGradient(
			    moonCoordX, moonCoordY,moonD/2,
			    Color.YELLOW, 
			    Color.BLACK, 
			    TileMode.CLAMP
			  );
	shaderMoonBlack =
			  new RadialGradient(
			    moonCoordX, moonCoordY,moonD/2,
			    Color.BLACK, 
			    Color.BLACK, 
			    TileMode.CLAMP
			  );
	background_moon = new Paint();
		background_moon.setShader(
    shaderMoon
  );
	yellow_eyes = new Paint();
	yellow_eyes.setColor(Color.YELLOW);
	background_moonBlack = new Paint();
	background_moonBlack.setShader(
	    shaderMoonBlack
	  );
	// Makes a black full-circle disk of side moonD, centred moonD/4 left of and above the moon
	// centre. Drawn after the moon, it hides the upper-left part and leaves a crescent. With moonD
	// 480 and centre (300,100), the bounds are (-60,-260)-(420,220).
	dd = new ShapeDrawable(new ArcShape(360,360));
    dd.setIntrinsicHeight(moonD  + moonD/4);
    dd.setIntrinsicWidth( moonD + moonD/4);
    dd.getPaint().setColor(Color.BLACK);
    dd.setBounds(moonCoordX  - moonD + moonD/4, moonCoordY - moonD + moonD/4, moonCoordX + moonD/4, moonCoordY + moonD/4);
    
    physicalPointsClickBall = new HashMap<Integer, PhysicalPoint>();
  }
  
  ShapeDrawable dd;
  /**
   * Spawns a particle burst over the cell in row _X and column _Y, but only when snow is on. It
   * scans a square delta wide around the same centre createSomething uses, and each step adds a
   * particle with a one-in-twenty chance. Each particle's y is shifted down by delta*5 +
   * delta*2*i. For example, wid 1080 and H 1920 at cell (0,0) give delta 216, _x 0 and _y 420, so
   * the first particle sits at y 1500.
   */
  private void clickBall(int _X, int _Y) {
	  boolean isSet=false;
	int delta = wid/5;
	int _x = 0;
	int _y = 0;	
	for(int i=0;i<5 && !isSet;i++)for(int j=0;j<5;j++)if(_X==i && _Y==j) {
			_x = (wid/10+wid/5*j) - delta/2;
			_y = ((H-wid)/2+wid/10+wid/5*i) - delta/2;
		    if(isSnow) {
				// Adding the float diameter/2 to an int truncates each sum. With diameter 75, l
				// runs 0, 37, 74, 111, 148, 185, which gives 36 tries per cell.
				for(int l=_x; l< _x + delta; l+= diameter/2)
				for(int m=_y; m< _y + delta; m+= diameter/2)
				if(Math.abs(new Random().nextInt() % 20) ==0)
				{
			  		physicalPoint = new PhysicalPoint(getContext(),
	                		new Point(l,
	                				delta*5+delta*2*i+m),
	                		0,
	                		(Math.abs(new Random().nextInt() % 20))+50,
	                		0, 
	                		1, 
	                		1);
	                		// Keys count up, so they stay unique while fallen particles are removed.
	                		physicalPointsClickBall.put(++clickBalls,physicalPoint);
			  		
			  		physicalPoint = null;
				}
			}
				// Leaves the column loop once the matching cell is handled.
				break;
					
			}
	}
	
	/**
	 * Clears all 25 cells to 0. The constructor calls it before seeding the first cell.
	 */
	private void setNewPuzzle() {
		for(int i=0;i<5;i++)for(int j=0;j<5;j++)logixMap[i][j] = 0;		
	}
	int getVal(int i, int j) {
		return logixMap[i][j];
	}
	/**
	 * Builds a fresh Something centred on cell (i, j). Centres are wid/5 apart, starting wid/10
	 * in, and the grid square is centred vertically. With wid 1080 and H 1920, cell (0,0) sits at
	 * (108,528) and cell (4,4) at (972,1392). It runs every frame for each value-1 cell and
	 * replaces the previous object.
	 */
	void createSomething(int i, int j) {
		somethingPoint.y = (H-wid)/2+wid/10+wid/5*i;
		somethingPoint.x = wid/10+wid/5*j;
		somArray[i][j] = new Something(con, H, wid, somethingPoint, Math.abs(new Random().nextInt()%30));
		somArray[i][j].setIsOK(true);
		
	}
	// sets the cell and updates its four neighbours that lie inside the 5x5 grid
	void setVal(int val, int i, int j) {
		logixMap[i][j] = val;
		// For values 1 and 2, each neighbour flips: a 1 becomes 2 and any other value becomes 1.
		// Value 0 writes only the cell itself, which is how onDraw clears a 2 without touching
		// neighbours.
		if(val==1 || val==2){
			if(i>0 && i<5) //check min and max
			logixMap[i-1][j] = getVal(i-1,j)==1?2:1;
			if(j>0 && j<5)
			logixMap[i][j-1] = getVal(i,j-1)==1?2:1;
			if(i>=0 && i<4)
			logixMap[i+1][j] = getVal(i+1,j)==1?2:1;
			if(j>=0 && j<4)
			logixMap[i][j+1] = getVal(i,j+1)==1?2:1;
		}
		// For value 3, an empty neighbour becomes 3 and any other neighbour becomes 2. The i>0 and
		// j>0 guards protect the minus-one indices, and the <4 guards protect the plus-one
		// indices.
		if(val==3){
			if(i>0 && i<5) //check min and max
			logixMap[i-1][j] = getVal(i-1,j)==0?3:2;
			if(j>0 && j<5)
			logixMap[i][j-1] = getVal(i,j-1)==0?3:2;
			if(i>=0 && i<4)
			logixMap[i+1][j] = getVal(i+1,j)==0?3:2;
			if(j>=0 && j<4)
			logixMap[i][j+1] = getVal(i,j+1)!=0?2:3;
		}
			
	}
  //
  // Обработчики классов-обработчиков событий
  //

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  /**
   * A Thread can be started only once, so a thread that is not alive is replaced before start.
   * This also covers the return after surfaceDestroyed has joined the old thread.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // стартуем наш поток

    
    if(!_thread.isAlive()){
      _thread = new LogixBkThread(LogixMainMenu.this);
    }
    
// Fetches the activity's snow map each time the surface appears, so onDraw moves and draws those
// shared particles.
physicalPoints = L2D.getSnows();
    

    _thread.setRunning(true);
    _thread.start();
    
    
  }

  /**
   * Clears the running flag, then joins and retries after each interruption, so this method
   * returns only after the thread has ended.
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // завершение работы потока
    // будем пытаться остановить наш поток
    boolean retry = true;
    _thread.setRunning(false);
    while (retry) {
      try {
        _thread.join();
        retry = false;
      } catch (InterruptedException e) {
        // будем пытаться снова и снова...
      }
    }
  }


  @Override
  public void onDraw(Canvas canvas) {
    
    synchronized(this){
      if(canvas!=null){
        super.onDraw(canvas);
        canvas.drawRect(0 , 0 , getWidth() , getHeight() , background);
        canvas.drawCircle(moonCoordX,moonCoordY,moonD/2, background_moon);
        
        dd.draw(canvas);
        
	 
	            
	            if(L2D.getSnowEffect()) {
		           
            if(!physicalPoints.isEmpty()) {
	            
            	Iterator<Integer> keys = physicalPoints.keySet().iterator();
            	
            	while(keys.hasNext()){
            	
            		 int id = keys.next();
            		 
            		 physicalPoint = physicalPoints.get(
                			id
                	).getThis();
                	
                	// A snow particle that reaches 95% of the height is reset with init() before
                	// it is drawn, so the snowfall loops.
                	if(physicalPoint.getCoordY() >= (H * 0.95))
                	{
             		 	physicalPoint.init();
                	}  		  
                		
            		physicalPoint.draw(canvas);
                	physicalPoint.PhysicsUp();	                	
	            }
	            
            }
        Iterator<Integer> _k;
        // Bursts are drawn only while the snow effect is on, because this block sits inside that
        // check.
        if(!physicalPointsClickBall.isEmpty()) {
        	_k = physicalPointsClickBall.keySet().iterator();
        	while(_k.hasNext())
        	{
        		int i = _k.next();
        		int currX = physicalPointsClickBall.get(i).getCoordX();
        		int currY = physicalPointsClickBall.get(i).getCoordY();
        	    // The gradient reaches transparent at diameter/2 and CLAMP keeps that colour, so
        	    // only the inner half of the circle of radius diameter glows. Each shader is
        	    // centred on its own particle, so one is built per particle.
        	    shaderScin =
        		new RadialGradient(currX, currY ,(int)(diameter/2),
        		    Color.WHITE, 
        		    Color.TRANSPARENT, 
        		    TileMode.CLAMP
        		  );
        	    
        	scin.setShader(shaderScin);
            canvas.drawCircle(currX, currY ,diameter, scin);
	            // Particles that pass 2*diameter below the bottom edge are removed.
	            if(currY<H + diameter*2) {
	            	physicalPointsClickBall.get(i).PhysicsUp();
	            	
	            } else
	            {
	            	physicalPoint = physicalPointsClickBall.get(i).getThis();
	            	physicalPoint = null;
	            	// Removing through the iterator keeps the key-set iteration valid while
	            	// entries are dropped.
	            	_k.remove();
	            }
        	}
                	
        }
}        
        
              
        
        // Four overlapping ovals reach past the bottom edge, so only their tops show as hills.
        // Because W is twice the screen width, the last oval runs off the right side.
        RectF hillRect = new RectF(0, (int)(H * 0.93), W/4, (int)(H * 1.45));
        canvas.drawOval(hillRect, background_hill);

	    RectF hillRect1 = new RectF(-50, (int)(H * 0.9), W/6, (int)(H * 1.5));
	    canvas.drawOval(hillRect1, background_hill);
	
	    hillRect = new RectF(0, (int)(H * 0.95), W/2, (int)(H * 1.65));
	    canvas.drawOval(hillRect, background_hill);
	    
	    hillRect = new RectF(W/6, (int)(H * 0.9), W, (int)(H * 1.5));
	    canvas.drawOval(hillRect, background_hill);
	    
	             
        //MUST Grid
        grid.draw(canvas);
        int _cX, _cY;
        windTimer++;
        //random value
        for(int i=0;i<W;i++) {
          for(int j=0;j<5;j++) 
        	  if(i<5){
        	 	  // A cell left at 2 by a neighbour's update is cleared on the next frame.
        	 	  if(getVal(i,j) == 2) setVal(0,i,j);
        	if(getVal(i,j) == 1) {
        		createSomething(i,j);
        		somArray[i][j].draw(canvas);
        	}
          }
        rnd = Math.abs(new Random().nextInt()%10000); 
        
        // Seeds a random cell with 1, which flips its neighbours, and spawns a burst over it.
        if(rnd==0) {
        	_cX = Math.abs(new Random().nextInt()%5); 
        	_cY = Math.abs(new Random().nextInt()%5);
        	setVal(1,_cX,_cY);
        	clickBall(_cX,_cY);
        	
        }
        }
      } 
    }
  }
      /**
       * Does nothing; onDraw advances particle motion itself through PhysicsUp.
       */
      public void updatePhysics() {
 
      };



  }
