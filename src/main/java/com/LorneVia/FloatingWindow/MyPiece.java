/*
 * Shows each Xiangqi piece as its own floating overlay window and holds the shared board geometry
 * that places them. Static init must run first: it loads the screen size, stored margins and cell
 * size into static fields that constructors, setPosition and getX/getY all use. setPosition maps a
 * square to window offsets from the screen centre, and getX/getY invert that mapping with
 * rounding. movePiece recomputes and persists the margins from two corner pieces. Setters only
 * report a change, so changePosition and hide push a single layout update.
 */
package com.LorneVia.FloatingWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.LorneVia.ChineseChess.MyPreferences;
import com.LorneVia.ChineseChess.R;

public class MyPiece extends ImageView {
	 /**
	  * Seven red images come first, then seven black ones in the same type order, so a black piece
	  * adds qizi.length / 2 (7) to its type index.
	  */
	 static final int[] qizi = { R.drawable.rk, R.drawable.ra, R.drawable.rb,
		R.drawable.rn, R.drawable.rr, R.drawable.rc, R.drawable.rp, R.drawable.bk,
		R.drawable.ba, R.drawable.bb, R.drawable.bn, R.drawable.br, R.drawable.bc,
		R.drawable.bp };
	/**
	 * Maps a piece code 0–47 to a type 0–6 for qizi. Entries 16–31 and 32–47 repeat the same
	 * pattern: one 0, pairs of 1–5, then five 6s. For example, code 17 gives 1 and code 43 gives
	 * 6.
	 */
	static final int[] cnPieceTypes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6, 0, 1, 1, 2, 2, 3, 3,
		4, 4, 5, 5, 6, 6, 6, 6, 6  };
	public static int ScreenWidth,ScreenHeight;
	public static int left,right,bottom;
	public static float width,height;
	private WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private static WindowManager wm;
	static Context context;
    static Bitmap whiteBitmap;
	public static boolean isAdded = false;
    
    int pc = 0;
    public int lastX;
    public int lastY;
    Bitmap qiziBitmap;
    
	/**
	 * The margin defaults depend only on screen width. At 1080 pixels, left and right are 25 and
	 * bottom is 54, and the integer division gives square cells of 114 pixels.
	 */
	public static void init(Context context, WindowManager wm) {
		MyPiece.context = context;
		MyPiece.wm = wm;
    	setting = FloatWinService.setting;
    	
    	DisplayMetrics outMetrics = new DisplayMetrics  ();   
    	wm.getDefaultDisplay().getMetrics(outMetrics);   

		ScreenWidth = outMetrics.widthPixels; 
		ScreenHeight = outMetrics.heightPixels;   
		left = MyPreferences.getInt("left", ScreenWidth / 42);
		right = MyPreferences.getInt("right", ScreenWidth / 42);
		bottom = MyPreferences.getInt("bottom", ScreenWidth / 20);
		width = (ScreenWidth - left - right) / 9;
		height = width;
		whiteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.white);
	}
    /**
     * A code of -1 builds a bare, cell-sized view with no image. A real piece gets its image
     * centred on the white backdrop and is parked in a row above the board (black) or below it
     * (red), one column per type, until setPosition places it.
     */
    public MyPiece(Context context,int pc) {
      super(context);
      this.pc = pc;
   	  
      if(pc != -1){
	      int type = PIECE_TYPE(pc);
	      int index = type;
	      if(isBlack())
	    	  index += qizi.length / 2;
	      Bitmap qiziBmp = BitmapFactory.decodeResource(getResources(), qizi[index]);
	      qiziBitmap = combineBitmap(whiteBitmap,qiziBmp);
	      qiziBmp.recycle();
	      if(Setting.showPiece)
	    	  setImageBitmap(qiziBitmap);
	      params.x = (int) ((type + 0.5f) * width - ScreenWidth / 2.0f) + left;
   	      if(isBlack(pc)){
		      params.y = (int) (-height * 4.5f - bottom);
   	      }else{
		      params.y = (int) (+height * 4.5f - bottom);
   	      }
      }
      params.width = (int) width;
      params.height = (int) height;
    }
   /**
    * The result has the background's size with the foreground centred on it; for example, an 80x80
    * image on a 100x100 backdrop lands at (10,10). A null background returns null.
    */
   public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
      if (background == null) {
           return null;
      }
      int bgWidth = background.getWidth();
      int bgHeight = background.getHeight();
      int fgWidth = foreground.getWidth();
      int fgHeight = foreground.getHeight();
      Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(newmap);
      canvas.drawBitmap(background, 0, 0, null);
      canvas.drawBitmap(foreground, (bgWidth - fgWidth) / 2, (bgHeight - fgHeight) / 2, null);
      canvas.save();
      canvas.restore();

      return newmap;
 }
   
	// Resizes the cells so that the two pieces span the board's opposite corners
	public static void changePieceSize(MyPiece touchView, MyPiece movedView) {
		// Each axis is ordered so that x1/y1 holds the larger value, then clamped so that a cell
		// centred there stays on screen. The spans are divided by 8 gaps across 9 files and 9 gaps
		// across 10 ranks; x from -400 to 400 gives a width of 100.
		WindowManager.LayoutParams params1 = touchView.params;
		WindowManager.LayoutParams params2 = movedView.params;
		int x1, x2, y1, y2;
		if (params1.x > params2.x) {
			x1 = params1.x;
			x2 = params2.x;
		} else {
			x1 = params2.x;
			x2 = params1.x;
		}
		if (params1.y > params2.y) {
			y1 = params1.y;
			y2 = params2.y;
		} else {
			y1 = params2.y;
			y2 = params1.y;
		}
		int w = params1.width;
		if (x1 > (ScreenWidth - w) / 2)
			x1 = (ScreenWidth - w) / 2;
		if (x2 < -(ScreenWidth - w) / 2)
			x2 = -(ScreenWidth - w) / 2;
		width = (x1 - x2) / 8.0f;
		int h = params1.height;
		if (y1 > (ScreenHeight - h) / 2)
			y1 = (ScreenHeight - h) / 2;
		if (y2 < -(ScreenHeight - h) / 2)
			y2 = -(ScreenHeight - h) / 2;
		height = (y1 - y2) / 9.0f;
		params1.width = (int) width;
		params1.height = (int) height;
		params2.width = (int) width;
		params2.height = (int) height;
		wm.updateViewLayout(touchView, params1);
		wm.updateViewLayout(movedView, params2);
	}

	// Recomputes and stores the board margins from two corner pieces
	public static void movePiece(WindowManager.LayoutParams params1, WindowManager.LayoutParams params2) {
		// Uses the same span calculation as changePieceSize, then solves the setPosition formula
		// so that x2 becomes column -4 and y1 becomes row 0. The stored margins are the values
		// init reads back.
		int x1, x2, y1, y2;
		if (params1.x > params2.x) {
			x1 = params1.x;
			x2 = params2.x;
		} else {
			x1 = params2.x;
			x2 = params1.x;
		}
		if (params1.y > params2.y) {
			y1 = params1.y;
			y2 = params2.y;
		} else {
			y1 = params2.y;
			y2 = params1.y;
		}
		int w = params1.width;
		if (x1 > (ScreenWidth - w) / 2)
			x1 = (ScreenWidth - w) / 2;
		if (x2 < -(ScreenWidth - w) / 2)
			x2 = -(ScreenWidth - w) / 2;
		width = (x1 - x2) / 8.0f;
		int h = params1.height;
		if (y1 > (ScreenHeight - h) / 2)
			y1 = (ScreenHeight - h) / 2;
		if (y2 < -(ScreenHeight - h) / 2)
			y2 = -(ScreenHeight - h) / 2;
		height = (y1 - y2) / 9.0f;
		left = (int) (x2 + (ScreenWidth - width) / 2.0f);
		right = (int) (ScreenWidth - left - width * 9);
		bottom = (int) (+height * 4.5f - y1);
		MyPreferences.setInt("left", left);
		MyPreferences.setInt("right", right);
		MyPreferences.setInt("bottom", bottom);
	}
	
	public void ShowSelect(boolean isSelect) {
		if(isSelect)
			setBackgroundResource(R.drawable.rect);
		else
			setBackgroundResource(0);
	}

	static int PIECE_TYPE(int pc) {
		return cnPieceTypes[pc];
	}
	
	boolean isBlack(int pc) {
		return pc >= 32;
	}
	
	public boolean setSize() {
		if (params.width != (int) width || params.height != (int) height) {
			params.width = (int) width;
			params.height = (int) height;
			return true;
		}
		return false;
	}

	/**
	 * Columns run from -4 to 4 around the centre and rows count up from 0. With the init example,
	 * column 0 gives 513 - 540 + 25 = -2. Returns true only when the offset changed, so callers
	 * update the window once.
	 */
	public boolean setPosition(int x,int y) {
		int ParamsX = (int) ((x + 4.5f) * width - ScreenWidth / 2.0f) + left;
        int ParamsY = (int) (height * (4.5f-y)) -bottom;
		if (params.x != ParamsX || params.y != ParamsY) {
			params.x = ParamsX;
			params.y = ParamsY;
			return true;
		}
		return false;
	}

	
	/**
	 * Inverts setPosition and rounds to the nearest column, so -2 maps back to column 0; getY does
	 * the same for rows.
	 */
	public static int getX(int px) {
		return Math.round((px - left + ScreenWidth / 2.0f) / width - 4.5f);
	}

	public static int getY(int py) {
		return Math.round(4.5f - (bottom + py) / height);
	}
	
   public WindowManager.LayoutParams getParams(){
	   return params;
   }

	public int getParamsX() {
		return params.x;
	}

	public int getParamsY() {
		return params.y;
	}
	public int getPieceX() {
		return getX(params.x);
	}

	public int getPieceY() {
		return getY(params.y);
	}
	
	public boolean setParamsFlags(int flags) {
		if (params.flags != flags) {
			params.flags = flags;
			return true;
		}
		return false;
	}


	public void show() {
	  if(Setting.showPiece)
	 	setImageBitmap(qiziBitmap);
	  else
		setImageBitmap(null);
	}

	/**
	 * The layout is pushed to the window manager only when size or flags actually changed. Both
	 * setters always run.
	 */
	public void hide() {
		setBackgroundResource(0);
		setImageBitmap(null);
	    if (setSize() | setParamsFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE))
		  wm.updateViewLayout(this, getParams());
	}
	
	private boolean isBlack() {
		return isBlack(pc);
	}

    private static Setting setting;
    /**
     * A piece is touchable only when the static Setting flags say its side is not played by the
     * computer.
     */
    boolean isTouch(Setting setting){
    	if(isBlack()){
    		if(Setting.isBlackComputer)
    			return false;
    	}else{
    		if(Setting.isRedComputer)
    			return false;
    	}
    	return true;
    }
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back triggers Game's removeAll, and the event still reaches the default handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			Log.i("KEYCODE_BACK", "KEYCODE_BACK");
			Game.instance.removeAll();
			break;
		}
		return super.dispatchKeyEvent(event);
	}
	public void changePosition(int x,int y) {
		boolean isChange = false;

		if(setPosition(x,y))
			isChange = true;
		if(setSize())
			isChange = true;
		// Human-side pieces take touches without focus, computer-side pieces let touches pass
		// through, and the -1 view keeps its flags. All changes go out in one updateViewLayout.
		if(pc != -1)
			if(isTouch(setting)){
				if(setParamsFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL))
					isChange = true;
			}else
				if(setParamsFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE))
					isChange = true;
		if(isChange)
			wm.updateViewLayout(this, getParams());
	}	
}
