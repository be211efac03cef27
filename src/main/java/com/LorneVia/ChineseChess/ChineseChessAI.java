/*
 * Static bridge to the native ChineseChessAI library, which is loaded once when the class
 * initializes. Every method here is native, so all behaviour comes from that library.
 */
package com.LorneVia.ChineseChess;

public class ChineseChessAI
{
	static 
	{
		System.loadLibrary("ChineseChessAI");
	}
	
	public static native int Init(int listener);
	public static native void WritePgn(String fileName,byte[] pgnInfo);
	
	public static native String InputCommand(String command);
	public static native byte[] LoadXqf(String fileName);
	public static native byte[] ReadXqfComment(int movestep);
	public static native byte[] LoadPgn(String fileName);
	public static native byte[] ReadPgnComment(int movestep);

}
