/*
 * Callbacks an activity exposes for pausing, resuming with game settings and sending command
 * strings.
 */
package com.LorneVia.ChineseChess;

public interface ExActivityListener {
	public void onPause();
	public void onResume(String mod,String currentFileName,boolean machineFirst,boolean isLoadGame,boolean goToApp,int level);
	public void OutputCommand(String command);
}
