/*
 * Control panel overlay whose buttons undo, restart with the sides swapped, toggle piece images,
 * and start or confirm board adjustment. Its static flags record which side the computer plays and
 * whether piece images are drawn, and MyPiece and Select read them. Most buttons end by hiding the
 * move frame, clearing the selection and hiding MovePiece.
 */
package com.LorneVia.FloatingWindow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.LorneVia.ChineseChess.R;

public class Setting  extends RelativeLayout {
	/**
	 * Each swap sets the black flag to the opposite of the red one, so exactly one side stays
	 * computer-controlled.
	 */
	public static boolean isRedComputer = false;
	public static boolean isBlackComputer = true;
	public static boolean isMirror = false;
	public static boolean showPiece = true;

	public WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	public boolean isAdded = false;
	WindowManager wm;
	Button UndoButton,GoButton,ShowPieceButton,MovePieceButton;

	public Setting(final Context context, WindowManager wm) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.setting, this);
		UndoButton = (Button) findViewById(R.id.Undo);
		UndoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Needs more than two moves. The first pass always undoes one move, and the second
				// undoes another only if the computer is now to move, which hands the turn back to
				// the human.
				if(FloatWinService.pos.nMoveNum > 2){
					for(int i=0;i<2;i++)
						if(isComputerGo() || i == 0)
							FloatWinService.Undo();
					FloatWinService.show();
					Game.rect.rect.hide();
					Select.instance.cancelSelect();
					MovePiece.instance.hide();
				}
			}
		});
		GoButton = (Button) findViewById(R.id.Go);
		GoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When Game.CalTime allows it, the sides swap, mirroring is turned on when the
				// human plays red, and the game restarts; if the computer now plays red, it starts
				// calculating at once. Otherwise the piece windows and the frame are removed.
				if(Game.CalTime()){
					isRedComputer = !isRedComputer;
					isBlackComputer = !isRedComputer;
					isMirror = !isRedComputer;
					if(!isRedComputer)
						GoButton.setText("先手");
					else
						GoButton.setText("后手");
					// The standard Xiangqi starting position in FEN, with red to move.
					String fen = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1";
					FloatWinService.Init(fen);
					FloatWinService.show();
					if(isRedComputer)
						FloatWinService.instance.OnStartCal();
					Game.rect.rect.hide();
					Select.instance.cancelSelect();
					MovePiece.instance.hide();
				}else{
					Game.instance.removePieceList();
					MovePiece.instance.removePieceList();
					Game.rect.remove();
					GoButton.setText("时间不足");
				}
			}
		});
		ShowPieceButton = (Button) findViewById(R.id.ShowPiece);
		ShowPieceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPiece = !showPiece;
				if(!showPiece)
					ShowPieceButton.setText("明棋");
				else
					ShowPieceButton.setText("盲棋");
				FloatWinService.show();
				MovePiece.instance.hide();
			}
		});
		MovePieceButton = (Button) findViewById(R.id.MovePiece);
		MovePieceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MovePiece.instance.OnClickButton(context);
				Game.rect.rect.hide();
			}
		});
		this.wm = wm;
        
		DisplayMetrics outMetrics = new DisplayMetrics();   
		wm.getDefaultDisplay().getMetrics(outMetrics);   

	    int ScreenWidth = outMetrics.widthPixels;   
	    int ScreenHeight = outMetrics.heightPixels;   
        // The panel is two thirds of the screen wide and 120 pixels high, offset half a screen
        // right and down from the centre. Its flags let it take touches without focus while
        // touches outside it fall through.
        params.width  = 2 * ScreenWidth / 3;
        params.height = 120;
        params.x = ScreenWidth / 2;
        params.y = ScreenHeight / 2;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}
	
	/**
	 * Setting FLAG_FULLSCREEN alone drops NOT_FOCUSABLE and NOT_TOUCH_MODAL while a human-side
	 * piece is selected, and deselecting restores the constructor's flags. The view must already
	 * be added, because updateViewLayout is called directly.
	 */
	public void ShowSelect(boolean isSelected) {
		if(isSelected)
			params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		else
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wm.updateViewLayout(this, params);
	}
	
	public void change(Position pos){
		isRedComputer = !isRedComputer;
		isBlackComputer = !isRedComputer;
		pos.changeSide();
	}

	void remove() {
		if (isAdded) {
			wm.removeView(this);
			isAdded = false;
		}
	}

	/**
	 * Refreshes the button labels from the current state before adding, so the panel shows any
	 * changes made while it was hidden.
	 */
	public  void add() {
		if (!isAdded) {
			setMovePieceText(MovePiece.instance.isAdded);
			if(!isRedComputer)
				GoButton.setText("先手");
			else
				GoButton.setText("后手");
			wm.addView(this, params);
			isAdded = true;
		}
	}
	public  void setMovePieceText(boolean isAdded) {
		if(isAdded)
			MovePieceButton.setText("确认");
		else
			MovePieceButton.setText("移动");
	}

	public boolean isComputerGo() {
		// sdPlayer 0 pairs with the red flag and 1 with the black flag; any other value counts as
		// a human turn.
		switch (FloatWinService.pos.sdPlayer) {
		case 0:
			if(isRedComputer)
				return true;
             break;
		case 1:
			if(isBlackComputer)
				return true;
			break;
         }
		return false;
	}
}
