/*
 * Wraps a piece-less MyPiece (code -1) as a non-touchable frame that marks the source square of a
 * move. add and remove use isAdded so the window is registered or unregistered at most once in a
 * row.
 */
package com.LorneVia.FloatingWindow;

import android.content.Context;
import android.view.WindowManager;

public class Rect  {
	public boolean isAdded = false;
	public MyPiece rect;
	private WindowManager wm;
	Rect(Context context, WindowManager wm) {
		this.wm  = wm;
		rect = new MyPiece(context,-1);
		rect.setParamsFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		Game.instance.createFloatView(rect,rect.getParams());
		isAdded = true;
	}

	public void Show(int mv) {
		int src = Position.SRC(mv);
		Game.instance.changePosition(rect,src);
		 rect.ShowSelect(true);
		
	}

	void remove() {
		if (isAdded) {
			wm.removeView(rect);
			isAdded = false;
		}

	}

	public void add() {
		if (!isAdded) {
			wm.addView(rect, rect.getParams());
			isAdded = true;
		}
	}

}
