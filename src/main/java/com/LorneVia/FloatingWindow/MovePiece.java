/*
 * Lets the user fit the overlay board to the board beneath by dragging two extra pieces. The first
 * press adds them as floating windows at opposite corners. Dragging either one moves its window
 * and calls MyPiece.changePieceSize with the other corner. The second press hands both windows'
 * params to MyPiece.movePiece, removes the two windows and redraws the pieces at their squares.
 */
package com.LorneVia.FloatingWindow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Fits the board to the one beneath: two pieces at opposite corners are dragged onto its corners,
 * and the next press keeps the fit.
 */
public class MovePiece {
	public static MovePiece instance = new MovePiece();
	public boolean isAdded = false;
	MyPiece corner1, corner2;

	public void OnClickButton(Context context) {
		if (!isAdded) {
			// Piece codes 23 and 40 are one red and one black code, placed at file -4 rank 0 and
			// at file 4 rank 9.
			corner1 = addCorner(context, 23, -4, 0);
			corner2 = addCorner(context, 40, 4, 9);
			isAdded = true;
		} else {
			MyPiece.movePiece(corner1.getParams(), corner2.getParams());
			removePieceList();
			FloatWinService.show();
		}
		FloatWinService.setting.setMovePieceText(isAdded);
	}

	private MyPiece addCorner(Context context, int pc, int x, int y) {
		final MyPiece piece = new MyPiece(context, pc);
		piece.setPosition(x, y);
		piece.setParamsFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		piece.setOnTouchListener((view, event) -> {
			int rawX = (int) event.getRawX(), rawY = (int) event.getRawY();
			// Only a move event shifts the window, by the finger's travel since the last event. A
			// down event just records the start point in lastX and lastY.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				piece.getParams().x += rawX - piece.lastX;
				piece.getParams().y += rawY - piece.lastY;
				MyPiece.changePieceSize(piece, piece == corner1 ? corner2 : corner1);
			}
			piece.lastX = rawX;
			piece.lastY = rawY;
			return true;
		});
		Game.instance.createFloatView(piece, piece.getParams());
		return piece;
	}

	public void hide() {
		if (isAdded) {
			corner1.hide();
			corner2.hide();
		}
	}

	public void removePieceList() {
		if (isAdded) {
			Game.instance.wm.removeView(corner1);
			Game.instance.wm.removeView(corner2);
			isAdded = false;
		}
	}
}
