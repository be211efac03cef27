/*
 * Robolectric tests that drive the chess overlay end to end. MainActivity starts FloatWinService,
 * and the tests then reach the board through static singletons such as FloatWinService.pos,
 * FloatWinService.setting, Game.instance, Select.instance and MovePiece.instance. Touches and
 * clicks go straight to overlay views, and results are read back from the Position, the piece
 * window params and the shadow window manager. These statics outlive a single test, so setUp
 * resets the Setting flags before each activity is built, and each test calls startOverlay before
 * it uses the helpers.
 */
package com.LorneVia.FloatingWindow;

import static com.LorneVia.ChineseChess.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.LorneVia.ChineseChess.MainActivity;
import com.LorneVia.ChineseChess.MyPreferences;
import com.LorneVia.ChineseChess.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatWinServiceTest {
	/**
	 * The FEN that pos.ToFen() must return at the start and after both moves are undone.
	 */
	private static final String START = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1";
	private MainActivity activity;

	@Before
	public void setUp() {
		// Static settings carry over between tests, so each test starts with the user on red, the
		// engine on black, no mirroring and faces shown.
		Setting.isRedComputer = false;
		Setting.isBlackComputer = true;
		Setting.isMirror = false;
		Setting.showPiece = true;
		Game.lastTime = 0;
		// Grants the overlay permission as the shadowed Settings reports it.
		ShadowSettings.setCanDrawOverlays(true);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The test grants time, then starts the overlay as the game does. */
	private FloatWinService startOverlay() {
		// The two-hour clock advance in the Go test uses this allowance up.
		MyPreferences.setFloat("time", 3600);
		activity.StartFloatWindow();
		// Robolectric records the started service without running it, so the recorded intent is
		// fed to buildService, and create() runs its onCreate.
		Intent intent = shadowOf(activity).getNextStartedService();
		return Robolectric.buildService(FloatWinService.class, intent).create().get();
	}

	private int windows() {
		// Counts the views currently added through the service's window manager, as its shadow
		// sees them.
		WindowManager wm = (WindowManager) FloatWinService.instance.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
	}

	private static void touch(View view, int action, int x, int y) {
		// Down and event times are zero, and x and y are local to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Touches the screen at square sq through the panel, which takes touches while a piece is selected. */
	private static void touchSquare(int sq) {
		// A throwaway piece (pc -1) turns the square into screen coordinates, and the half-cell
		// offset aims the tap at the cell's centre. For example, h2 = 170 gives x = 10 - 7 = 3 and
		// y = 12 - 10 = 2. This inverts only the unmirrored branch of square.
		MyPiece at = new MyPiece(FloatWinService.instance, -1);
		at.setPosition((sq & 15) - 7, 12 - (sq >> 4));
		touch(FloatWinService.setting, MotionEvent.ACTION_DOWN, at.getParamsX() + MyPiece.ScreenWidth / 2, at.getParamsY() + MyPiece.ScreenHeight / 2);
	}

	private static int square(MyPiece piece) {
		int x = piece.getPieceX(), y = piece.getPieceY();
		// With x = 3 and y = 2 unmirrored, (12 - 2) * 16 + 3 + 7 = 170. Mirroring flips both ranks
		// and files.
		return Setting.isMirror ? (3 + y) * 16 + 7 - x : (12 - y) * 16 + x + 7;
	}

	private static Bitmap face(int pc) {
		// The bitmap is null while the piece's face is hidden.
		return ((BitmapDrawable) Game.instance.getPiece(pc).getDrawable()).getBitmap();
	}

	private static void click(int id) {
		FloatWinService.setting.findViewById(id).performClick();
	}

	@Test
	public void theOverlayShowsTheStartPositionAndBackTakesItDown() {
		int before = windows();
		startOverlay();
		assertEquals(before + 35, windows());
		assertEquals(START, FloatWinService.pos.ToFen());
		for (int pc = 16; pc < 48; pc++)
			assertEquals(FloatWinService.pos.ucsqPieces[pc], square(Game.instance.getPiece(pc)));
		// 40 is FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL (8 + 32), so the user's piece takes
		// touches. The engine's piece 32 gets FLAG_NOT_TOUCHABLE (16).
		assertEquals(40, Game.instance.getPiece(16).getParams().flags);
		assertEquals(16, Game.instance.getPiece(32).getParams().flags);
		// Back on any piece window removes every view the overlay added.
		Game.instance.getPiece(32).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(before, windows());
	}

	@Test
	public void theUserMovesAndTheEngineAnswersThenUndoTakesBothBack() throws Exception {
		startOverlay();
		Position pos = FloatWinService.pos;
		int h2 = 10 * 16 + 10, h9 = 3 * 16 + 10;
		// Touching one of the user's pieces makes the panel touchable (flags 1024, without the
		// not-touchable bits), so later taps from touchSquare reach it.
		touch(Game.instance.getPiece(26), MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(1024, FloatWinService.setting.params.flags);
		touchSquare(pos.ucsqPieces[25]);
		assertEquals(25, Select.instance.getPc());
		// Touching another of the user's pieces switches the selection. The tap on h9 then moves
		// that piece there and takes piece 38.
		touchSquare(pos.ucsqPieces[26]);
		touchSquare(h9);
		assertEquals(h9, pos.ucsqPieces[26]);
		assertEquals(0, pos.ucsqPieces[38]);
		assertNull(face(38));
		assertEquals(40, FloatWinService.setting.params.flags);

		int[] before = pos.ucpcSquares.clone();
		// Move numbers start at 1, so 3 means the engine has answered.
		await(() -> pos.nMoveNum == 3);
		// Game.rect marks the square the engine moved from, which held one of its pieces (32 or
		// higher) and is now empty.
		int src = square(Game.rect.rect);
		assertTrue(before[src] >= 32);
		assertEquals(0, pos.ucpcSquares[src]);
		click(R.id.Undo);
		// Undo takes back both the engine's reply and the user's move, and it restores the taken
		// face.
		assertEquals(START, pos.ToFen());
		assertEquals(h2, square(Game.instance.getPiece(26)));
		assertNotNull(face(38));
	}

	@Test
	public void goStartsANewGameOnlyWhileTimeIsLeft() throws Exception {
		// With no time left, the activity shows a toast and starts no service.
		MyPreferences.setFloat("time", 0);
		activity.StartFloatWindow();
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals("时间不足", ShadowToast.getTextOfLatestToast());

		startOverlay();
		Button go = FloatWinService.setting.findViewById(R.id.Go);
		// Go makes the engine open, and piece 16 is then laid out on row 0.
		click(R.id.Go);
		assertEquals("后手", go.getText().toString());
		await(() -> FloatWinService.pos.nMoveNum == 2);
		assertEquals(0, Game.instance.getPiece(16).getPieceY());
		// A second press returns to a fresh game with the user moving first.
		click(R.id.Go);
		assertEquals("先手", go.getText().toString());
		assertEquals(1, FloatWinService.pos.nMoveNum);
		assertEquals(9, Game.instance.getPiece(16).getPieceY());

		int before = windows();
		// Two hours exceed the allowance, so Go reports the shortage and removes 33 views.
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		click(R.id.Go);
		assertEquals("时间不足", go.getText().toString());
		assertEquals(before - 33, windows());
	}

	@Test
	public void blindPlayHidesTheFaces() {
		startOverlay();
		// ShowPiece toggles blind play.
		click(R.id.ShowPiece);
		assertNull(face(16));
		click(R.id.ShowPiece);
		assertNotNull(face(16));
	}

	@Test
	public void fittingTheBoardKeepsTheCornersWhereTheyAreDropped() {
		startOverlay();
		// Enters board fitting. Each corner is dragged from (100, 100), corner1 by (+6, -4) and
		// corner2 by (-3, +8).
		click(R.id.MovePiece);
		MovePiece fit = MovePiece.instance;
		touch(fit.corner1, MotionEvent.ACTION_DOWN, 100, 100);
		touch(fit.corner1, MotionEvent.ACTION_MOVE, 106, 96);
		touch(fit.corner2, MotionEvent.ACTION_DOWN, 100, 100);
		touch(fit.corner2, MotionEvent.ACTION_MOVE, 97, 108);
		int x1 = fit.corner1.getParamsX(), y1 = fit.corner1.getParamsY(), x2 = fit.corner2.getParamsX(), y2 = fit.corner2.getParamsY();
		// A piece taken while the cell size is changing lets touches through
		Position pos = FloatWinService.pos;
		// Square 12 * 16 + 4 (x = -3, y = 0) holds the piece that b7b0 takes after h2e2.
		int knight = pos.ucpcSquares[12 * 16 + 4];
		pos.MakeMove(Position.IccsToMove("h2e2"));
		pos.MakeMove(Position.IccsToMove("b7b0"));
		FloatWinService.show();
		assertEquals(16, Game.instance.getPiece(knight).getParams().flags);
		// Leaving fitting stores the offsets in preferences and lays out the board so that pieces
		// 23 and 40 sit on the dropped corners, within one pixel.
		click(R.id.MovePiece);
		assertEquals(MyPiece.left, MyPreferences.getInt("left", 0));
		assertEquals(MyPiece.bottom, MyPreferences.getInt("bottom", 0));
		MyPiece a0 = Game.instance.getPiece(23), i9 = Game.instance.getPiece(40);
		assertEquals(x1, a0.getParamsX(), 1);
		assertEquals(y1, a0.getParamsY(), 1);
		assertEquals(x2, i9.getParamsX(), 1);
		assertEquals(y2, i9.getParamsY(), 1);

		// A fresh start reads the stored offsets back.
		startOverlay();
		assertEquals(x1, Game.instance.getPiece(23).getParamsX(), 1);
	}
}
