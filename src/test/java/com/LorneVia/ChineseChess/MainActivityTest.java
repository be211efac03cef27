/*
 * Drives MainActivity under Robolectric with a listener that records each call as a string in
 * told. The tests check four things. Start-up creates the record folder and tells the game to
 * resume. Engine commands answer through the listener in the order sent. The save dialog writes a
 * PGN in GBK that the engine reads back. The load dialog hands the chosen path to the game, and
 * the floating window's GoToAPP button reopens the app with goToApp set. Each test that needs
 * files builds its own folder under sRoot, and the folder is deleted afterwards.
 */
package com.LorneVia.ChineseChess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.LorneVia.FloatingWindow.TopSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Synchronized because engine replies are added from the engine thread while the test thread
	 * reads the list.
	 */
	private final List<String> told = Collections.synchronizedList(new ArrayList<>());
	/**
	 * A new name each run keeps tests from seeing each other's files.
	 */
	private final File dir = new File(FileDialogFragment.sRoot, "test" + System.nanoTime());

	/** Runs the main looper until done, for what the engine answers off the UI thread. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 50 ms, about 15 seconds. The main looper is idled each round so work
		// posted to it runs.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never held within the rounds.
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void setUp() {
		// These static fields outlive each test, so each one is reset here.
		MainActivity.mod = "pve";
		MainActivity.machineFirst = true;
		MainActivity.level = 3;
		MainActivity.currentFileName = "";
		MainActivity.isLoadGame = false;
		MainActivity.listener = new ExActivityListener() {
			public void onPause() {
				told.add("pause");
			}

			public void onResume(String mod, String currentFileName, boolean machineFirst, boolean isLoadGame, boolean goToApp, int level) {
				told.add("resume " + mod + " " + currentFileName + " " + machineFirst + " " + isLoadGame + " " + goToApp + " " + level);
			}

			public void OutputCommand(String command) {
				told.add(command);
			}
		};
	}

	@After
	public void removeRecords() {
		// Children come before dir so that dir is already empty when its own delete runs, as
		// File.delete only removes an empty folder.
		for (File file : new File[] { new File(dir, "sub"), new File(dir, ".hidden"), new File(dir, "a.XQF"), new File(dir, "b.pgn"),
				new File(dir, "notes.txt"), new File(dir, "mine.pgn"), dir })
			file.delete();
	}

	@Test
	public void startReadiesTheAppAndTellsTheGame() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(new File(FileDialogFragment.sRoot).isDirectory());
		MyPreferences.setInt("left", 9);
		assertEquals(9, MyPreferences.getInt("left", 0));
		controller.pause();
		// Reads as mod pve, an empty file name, machineFirst true, not a load, no goToApp and
		// level 3. The resume comes from setup and the pause after it.
		assertEquals(Arrays.asList("resume pve  true false false 3", "pause"), told);
		controller.get().SendCommand("isready");
		await(() -> told.contains("readyok"));
	}

	@Test
	public void theEngineAnswersEachPositionThroughTheListener() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Start-up already told the game to resume; clearing leaves only the engine replies.
		told.clear();
		activity.SendCommand("ucci");
		// Each position has one legal move only: the red king's e0e1, then the black king's e9e8
		activity.SendCommand("position fen 3k5/9/9/9/3r1r3/9/9/9/9/4K4 w - - 0 1");
		activity.SendCommand("go depth 5");
		activity.SendCommand("position fen 4k4/9/9/9/9/3R1R3/9/9/9/5K3 w - - 0 1 moves f0f1");
		activity.SendCommand("go depth 5");
		// One reply per command, five in all. The position commands answer with an empty string.
		await(() -> told.size() == 5);
		assertTrue(told.get(0).endsWith("ucciok"));
		assertEquals("", told.get(1));
		assertTrue(told.get(2).contains("\nbestmove e0e1"));
		assertTrue(told.get(4).contains("\nbestmove e9e8"));
	}

	/**
	 * The fragment's show commits later, so the looper is idled before the lookup by tag.
	 */
	private FileDialogFragment showDialog(MainActivity activity, int mode, String pgnInfo) {
		activity.ShowFileDialog(mode, pgnInfo);
		shadowOf(Looper.getMainLooper()).idle();
		return (FileDialogFragment) activity.getFragmentManager().findFragmentByTag(FileDialogFragment.tag);
	}

	private List<String> rows(FileDialogFragment dialog) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < dialog.adapter.getCount(); i++)
			names.add(dialog.adapter.getItem(i).name);
		return names;
	}

	private void tap(FileDialogFragment dialog, String name) {
		dialog.listView.performItemClick(null, rows(dialog).indexOf(name), 0);
	}

	private void makeFolder() throws Exception {
		new File(dir, "sub").mkdirs();
		// The hidden folder and the .txt file exist so the listing can be checked to leave them
		// out.
		new File(dir, ".hidden").mkdirs();
		for (String name : new String[] { "b.pgn", "a.XQF", "notes.txt" })
			new File(dir, name).createNewFile();
	}

	@Test
	public void saveWritesTheRecordAsGbkIntoTheFolderShown() throws Exception {
		makeFolder();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String pgn = "[Game \"Chinese Chess\"]\n{开局} 1. h2e2 {中炮} h9g7 2. h0g2 {跳马}\n";
		FileDialogFragment dialog = showDialog(activity, 1, pgn);
		tap(dialog, dir.getName());
		// The listing has '..' first and leaves out .hidden and notes.txt, while a.XQF is kept.
		assertEquals(Arrays.asList("..", "a.XQF", "b.pgn", "sub"), rows(dialog));
		tap(dialog, "b.pgn");
		// In save mode, tapping a file only picks its name, shown after the 文件名: label.
		assertEquals("文件名:b.pgn", dialog.fileNameText.getText().toString());
		dialog.getDialog().findViewById(R.id.Rename).performClick();
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(rename).getView()).setText("mine");
		// The name is entered without an extension; the label below shows .pgn added.
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("文件名:mine.pgn", dialog.fileNameText.getText().toString());
		dialog.getDialog().findViewById(R.id.OK).performClick();

		String path = new File(dir, "mine.pgn").getPath();
		// LoadPgn returns the file's bytes, which must equal the GBK encoding of the text handed
		// to the dialog.
		assertArrayEquals(pgn.getBytes("gbk"), ChineseChessAI.LoadPgn(path));
		String[] comments = new String[4];
		for (int step = 0; step < 4; step++)
			comments[step] = new String(ChineseChessAI.ReadPgnComment(step), "gbk");
		// Step 0 is the comment before the first move. The reply h9g7 has no comment, so its step
		// reads empty.
		assertArrayEquals(new String[] { "开局", "中炮", "", "跳马" }, comments);
		// A file that doesn't exist gives null.
		assertNull(ChineseChessAI.LoadPgn(new File(dir, "none.pgn").getPath()));
	}

	@Test
	public void loadHandsTheChosenRecordToTheGame() throws Exception {
		makeFolder();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FileDialogFragment dialog = showDialog(activity, 0, "");
		// Load mode hides the button list.
		assertEquals(android.view.View.GONE, dialog.getDialog().findViewById(R.id.buttonList).getVisibility());
		tap(dialog, dir.getName());
		tap(dialog, "sub");
		// An empty folder shows only '..'.
		assertEquals(Arrays.asList(".."), rows(dialog));
		tap(dialog, "..");
		tap(dialog, "b.pgn");
		String path = new File(dir, "b.pgn").getPath();
		// Choosing a file sets currentFileName and isLoadGame and calls resume, so the last record
		// shows isLoadGame as true.
		assertEquals("resume pve " + path + " true true false 3", told.get(told.size() - 1));
		assertEquals(path, MainActivity.currentFileName);

		dialog = showDialog(activity, 0, "");
		tap(dialog, dir.getName());
		// The folder is deleted while it is shown, so tapping its old subfolder fails and a toast
		// is shown instead.
		removeRecords();
		tap(dialog, "sub");
		assertEquals("No rights to access!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goToAppBringsTheAppBackAndTellsTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		TopSetting top = new TopSetting(app, (WindowManager) app.getSystemService(Application.WINDOW_SERVICE));
		// GoToAPP starts an activity, and that intent builds the next MainActivity so its goToApp
		// extra reaches onResume.
		top.findViewById(R.id.GoToAPP).performClick();
		Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// Unlike at start-up, goToApp is true here.
		assertEquals("resume pve  true false true 3", told.get(0));
	}
}
