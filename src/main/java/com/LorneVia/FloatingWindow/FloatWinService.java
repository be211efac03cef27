package com.LorneVia.FloatingWindow;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;

import com.LorneVia.ChineseChess.ChineseChessAI;
import com.LorneVia.ChineseChess.MainActivity;

/** Lays the board over another chess app: the user plays one side, the engine the other. */
public class FloatWinService extends Service {
	public static Setting setting;
	public static Position pos;
	public static FloatWinService instance;
	TopSetting topSetting;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// MyPiece.init and Select read setting, and Rect adds itself through Game.instance
		setting = new Setting(this, wm);
		topSetting = new TopSetting(this, wm);
		setting.params.type = topSetting.params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		MyPiece.init(this, wm);
		Select.instance = new Select();
		MovePiece.instance = new MovePiece();
		setting.add();
		new Game(this, wm);
		Game.rect = new Rect(this, wm);
		topSetting.add();
		Init("rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1");
		show();
		if (setting.isComputerGo())
			OnStartCal();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void Init(String fen) {
		pos = new Position();
		pos.FromFen(fen);
	}

	/** Every piece at its square; captured ones are hidden. */
	public static void show() {
		for (int pc = 16; pc < 48; pc++) {
			MyPiece piece = Game.instance.getPiece(pc);
			if (pos.ucsqPieces[pc] == 0) {
				piece.hide();
			} else {
				Game.instance.changePosition(piece, pos.ucsqPieces[pc]);
				piece.show();
			}
		}
	}

	public static void Undo() {
		pos.UndoMakeMove();
	}

	/** The engine's bestmove is played unless the position has changed meanwhile. */
	public void OnStartCal() {
		final Position p = pos;
		final int moveNum = p.nMoveNum;
		final String fen = p.ToFen();
		MainActivity.engine.execute(() -> {
			ChineseChessAI.InputCommand("position fen " + fen);
			String reply = ChineseChessAI.InputCommand("go depth 8");
			// "bestmove h2e2 ponder ...", or "bestmove (none)" when the side has no move
			final String move = reply.substring(reply.lastIndexOf("bestmove") + 9).split(" ")[0];
			handler.post(() -> {
				if (p == pos && p.nMoveNum == moveNum && !move.startsWith("(")) {
					int mv = Position.IccsToMove(move);
					p.MakeMove(mv);
					show();
					Game.rect.Show(mv);
				}
			});
		});
	}
}
