/*
 * Runs a sample session against MainActivity under Robolectric, with a listener that prints each
 * call it gets. It asks the engine for a move after h2e2 and waits for bestmove. It then saves a
 * PGN through the save dialog, lists the load dialog's rows and picks one, and prints the loaded
 * record's first move comment. Last, it starts the floating window and prints any toast shown.
 */
package com.LorneVia.ChineseChess;

import static com.LorneVia.ChineseChess.MainActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start: plays the part of the game's Unity scripts (not rebuilt) against the app under
 * Robolectric and prints what the app tells the game. Not part of the test suite; run it with
 * mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private String output = "";

	@Test
	public void play() throws Exception {
		MainActivity.listener = new ExActivityListener() {
			public void onPause() {
				System.out.println("game told: onPause");
			}

			public void onResume(String mod, String currentFileName, boolean machineFirst, boolean isLoadGame, boolean goToApp, int level) {
				System.out.println("game told: onResume mod=" + mod + " currentFileName=" + currentFileName + " machineFirst=" + machineFirst
						+ " isLoadGame=" + isLoadGame + " goToApp=" + goToApp + " level=" + level);
			}

			public void OutputCommand(String command) {
				System.out.println("game told: OutputCommand\n" + command);
				// Kept so await can poll for the engine's reply, which is delivered from the
				// engine's executor.
				output = command;
			}
		};
		// Set before the activity starts because onResume passes mod to the game.
		MainActivity.mod = "pve";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.SendCommand("position fen rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1 moves h2e2");
		activity.SendCommand("go depth 8");
		// The two commands run in order on the single engine thread, and the check waits for the
		// reply that carries bestmove.
		await(() -> output.contains("bestmove"));

		// The save dialog takes this name, and the saved file is then looked for under sRoot.
		FileDialogFragment.fileName = "example.pgn";
		activity.ShowFileDialog(1, "[Game \"Chinese Chess\"]\n1. h2e2 {中炮} h9g7\n");
		// Idling the main looper lets the dialog fragment be shown before it is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		FileDialogFragment dialog = (FileDialogFragment) activity.getFragmentManager().findFragmentByTag(FileDialogFragment.tag);
		dialog.getDialog().findViewById(R.id.OK).performClick();
		File saved = new File(FileDialogFragment.sRoot, "example.pgn");
		System.out.println("saved " + saved + ": " + saved.length() + " bytes");

		activity.ShowFileDialog(0, "");
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (FileDialogFragment) activity.getFragmentManager().findFragmentByTag(FileDialogFragment.tag);
		for (int i = 0; i < dialog.adapter.getCount(); i++)
			System.out.println("load dialog row: " + dialog.adapter.getItem(i).name);
		// Clicking row 1 runs the dialog's item handler; for a file, this sets
		// MainActivity.currentFileName through the callback.
		dialog.listView.performItemClick(null, 1, 0);
		ChineseChessAI.LoadPgn(MainActivity.currentFileName);
		// Comments come back as GBK bytes, the encoding the save wrote.
		System.out.println("comment after move 1: " + new String(ChineseChessAI.ReadPgnComment(1), "gbk"));
		saved.delete();

		// With overlay permission granted, StartFloatWindow skips the settings screen and either
		// starts the service or shows a toast when no time is left.
		ShadowSettings.setCanDrawOverlays(true);
		activity.StartFloatWindow();
		System.out.println("floating window: " + ShadowToast.getTextOfLatestToast());
	}
}
