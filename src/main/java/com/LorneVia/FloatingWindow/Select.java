/*
 * Tracks the selected piece code, with 0 meaning none. Selecting highlights the piece and, for a
 * human-side piece, switches the Setting panel's window flags; cancelling reverts both.
 * FloatWinService.setting must exist when the singleton is created.
 */
package com.LorneVia.FloatingWindow;

public class Select {
	
	int selectPc = 0;

	public static Select instance = new Select();
	private Setting setting;
	public void cancelSelect() {
		MyPiece piece = getSelectPiece();
		if (piece != null) {
			piece.ShowSelect(false);
			setting.ShowSelect(false);
			selectPc = 0;
		}
	}
	Select(){
		setting = FloatWinService.setting;
	}

	public  void doSelect(MyPiece piece) {
		setPc(piece.pc);
		piece.ShowSelect(true);
		if(piece.isTouch(setting))
			setting.ShowSelect(true);
	}

	MyPiece getSelectPiece() {
		return Game.instance.getPiece(selectPc);
	}
	boolean isSelectPc(int pc) {
		return pc == selectPc;
	}
	boolean isSelected() {
		return selectPc !=0;
	}
	
	void setPc(int pc) {
        selectPc = pc;
    }
    int getPc() {
        return selectPc;
    }
}
