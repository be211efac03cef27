package com.LorneVia.ChineseChess;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.LorneVia.FloatingWindow.FloatWinService;
import com.LorneVia.FloatingWindow.Game;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's scripts hand in the listener and set mod, machineFirst and level; the load dialog's
 * choice sets currentFileName and isLoadGame.
 */
public class MainActivity extends Activity implements CallbackBundle {
	public static ExActivityListener listener = null;
	public static String mod = "";
	public static boolean machineFirst = false;
	public static int level = 0;
	public static String currentFileName = "";
	public static boolean isLoadGame = false;
	/** Engine commands run here one after another, off the UI thread. */
	public static final ExecutorService engine = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyPreferences.init(this);
		new File(FileDialogFragment.sRoot).mkdirs();
		FileDialogFragment.callback = this;
		engine.execute(() -> ChineseChessAI.Init(0));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (listener != null)
			listener.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeGame();
	}

	private void resumeGame() {
		// goToApp is set by the floating window's GoToAPP button
		if (listener != null)
			listener.onResume(mod, currentFileName, machineFirst, isLoadGame, getIntent().getBooleanExtra("goToApp", false), level);
	}

	@Override
	public void callback(Bundle out) {
		currentFileName = out.getString("path");
		isLoadGame = true;
		resumeGame();
	}

	/** Mode 0 shows the load dialog, any other mode the save dialog for pgnInfo. */
	public void ShowFileDialog(final int mode, final String pgnInfo) {
		runOnUiThread(() -> {
			FileDialogFragment.mode = mode;
			FileDialogFragment.pgnInfo = pgnInfo;
			new FileDialogFragment().show(getFragmentManager(), FileDialogFragment.tag);
		});
	}

	/** The engine's reply reaches the game through OutputCommand. */
	public void SendCommand(final String command) {
		engine.execute(() -> listener.OutputCommand(ChineseChessAI.InputCommand(command)));
	}

	public void StartFloatWindow() {
		runOnUiThread(() -> {
			if (!Settings.canDrawOverlays(this))
				startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
			else if (Game.CalTime())
				startService(new Intent(this, FloatWinService.class));
			else
				Toast.makeText(this, "时间不足", Toast.LENGTH_SHORT).show();
		});
	}
}
