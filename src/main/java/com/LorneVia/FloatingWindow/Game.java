package com.LorneVia.FloatingWindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.LorneVia.ChineseChess.MyPreferences;

/** The piece windows and the user's play on them. */
public class Game {
	public static Game instance;
	public static Rect rect;
	static long lastTime = 0;
	WindowManager wm;
	private final MyPiece[] pieces = new MyPiece[48];

	Game(Context context, WindowManager wm) {
		instance = this;
		this.wm = wm;
		for (int pc = 16; pc < 48; pc++) {
			pieces[pc] = new MyPiece(context, pc);
			pieces[pc].setOnTouchListener(this::onTouchPiece);
			createFloatView(pieces[pc], pieces[pc].getParams());
		}
		MyPiece.isAdded = true;
		FloatWinService.setting.setOnTouchListener(this::onTouchBoard);
	}

	/**
	 * The time left is kept in MyPreferences under "time", in seconds; each call takes off the
	 * time used since the last one and says whether any is left.
	 */
	public static boolean CalTime() {
		long now = SystemClock.elapsedRealtime();
		float time = MyPreferences.getFloat("time", 0);
		if (lastTime != 0)
			time -= (now - lastTime) / 1000f;
		lastTime = now;
		MyPreferences.setFloat("time", time);
		return time > 0;
	}

	public void createFloatView(View view, WindowManager.LayoutParams params) {
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		params.format = PixelFormat.RGBA_8888;
		wm.addView(view, params);
	}

	/** File -4..4 and rank 0 (bottom) ..9 on the screen; black is at the bottom when mirrored. */
	public void changePosition(MyPiece piece, int sq) {
		int x = (sq & 15) - 7, y = 12 - (sq >> 4);
		if (Setting.isMirror) {
			x = -x;
			y = 9 - y;
		}
		piece.changePosition(x, y);
	}

	public MyPiece getPiece(int pc) {
		return pieces[pc];
	}

	public void removePieceList() {
		if (MyPiece.isAdded)
			for (int pc = 16; pc < 48; pc++)
				wm.removeView(pieces[pc]);
		MyPiece.isAdded = false;
	}

	public void removeAll() {
		removePieceList();
		MovePiece.instance.removePieceList();
		rect.remove();
		FloatWinService.setting.remove();
		FloatWinService.instance.topSetting.remove();
	}

	// Only pieces of the user's side take touches
	private boolean onTouchPiece(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Select.instance.cancelSelect();
			Select.instance.doSelect((MyPiece) view);
		}
		return true;
	}

	// While a piece is selected the Setting panel takes every touch on the screen
	private boolean onTouchBoard(View view, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN || !Select.instance.isSelected())
			return false;
		int x = MyPiece.getX((int) event.getRawX() - MyPiece.ScreenWidth / 2);
		int y = MyPiece.getY((int) event.getRawY() - MyPiece.ScreenHeight / 2);
		if (Setting.isMirror) {
			x = -x;
			y = 9 - y;
		}
		Position pos = FloatWinService.pos;
		int sq = (12 - y) * 16 + x + 7;
		if (x < -4 || x > 4 || y < 0 || y > 9) {
			Select.instance.cancelSelect();
		} else if (pos.ucpcSquares[sq] != 0 && pieces[pos.ucpcSquares[sq]].isTouch(FloatWinService.setting)) {
			onTouchPiece(pieces[pos.ucpcSquares[sq]], event);
		} else {
			pos.MakeMove(pos.ucsqPieces[Select.instance.getPc()] + (sq << 8));
			Select.instance.cancelSelect();
			FloatWinService.show();
			if (FloatWinService.setting.isComputerGo())
				FloatWinService.instance.OnStartCal();
		}
		return true;
	}
}
