/*
 * Dialog for browsing directories under sRoot and picking game files. The static mode chooses load
 * (0) or save (other). In load mode, tapping a file sends its path and name to the static
 * callback. In save mode, the static fileName and pgnInfo are written through the native library.
 * onCreateDialog builds the views and calls refreshFileList, which fills mInfo from the current
 * path; ListClickListener changes path and refreshes, or acts on a tapped file. The static fields
 * must be set before the dialog is shown.
 */
package com.LorneVia.ChineseChess;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class FileDialogFragment extends DialogFragment 
{
	/**
	 * Starting directory, also the fallback when moving up from a directory that has no parent.
	 */
	final static public String sRoot = "/sdcard/棋谱(象棋)/";
	final static public String sEmpty = "";
	final static public String sParent = "..";
	final static public String sFolder = ".";
	private static final String sOnErrorMsg = "No rights to access!";
	
	/**
	 * 0 means load: a tapped file closes the dialog and is reported. Any other value means save: a
	 * tapped file only becomes the target name.
	 */
	public static int mode = 0;
	/**
	 * Save target name inside path; Rename and file taps replace it.
	 */
	public static String fileName = "myChineseChess.pgn";
	public static String pgnInfo = "";
	public static String tag = "OpenFileDialog";
	
	/**
	 * Must be non-null in load mode, since onItemClick calls it without a check.
	 */
	public static CallbackBundle callback = null;
	 
	FileDialogAdapter adapter;
	ListView listView;
	private String path = sRoot;
	/**
	 * Rows shown in the list, cleared and reused on each refresh; a list position indexes it
	 * directly.
	 */
	private List<FileInfo> mInfo = null;
	Map<String, Integer> images = new HashMap<String, Integer>();
	/**
	 * Each extension is written as ".ext;", so the lookup of "." + ext + ";" matches whole
	 * extensions only: "pgn" finds ".pgn;", while "pg" gives ".pg;", which is absent.
	 */
	private String suffix = ".pgn;.xqf;";
	
	Dialog myDialog = null;
	TextView fileNameText = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Filled before refreshFileList runs because it looks up icons here; the sEmpty entry is
		// the fallback for unknown suffixes.
		images.put(sRoot, R.drawable.filedialog_root);
		images.put(sParent, R.drawable.filedialog_folder_up);
		images.put(sFolder, R.drawable.filedialog_folder);
		images.put("pgn", R.drawable.pgn);
		images.put("xqf", R.drawable.xqf);
		images.put(sEmpty, R.drawable.filedialog_root);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.filedialog, null);
		builder.setView(view);

		TextView title = (TextView) view.findViewById(R.id.title);
		fileNameText = (TextView) view.findViewById(R.id.fileName);
		
		// Load mode hides the save buttons and the file-name label.
		if(mode==0)
		{
			title.setText("加载对局");
			View buttonList = view.findViewById(R.id.buttonList);
			buttonList.setVisibility(View.GONE);
			fileNameText.setVisibility(View.GONE);
		}
		else
		{
			title.setText("保存对局");
			fileNameText.setText("文件名:"+fileName);
			
			Button OK = (Button) view.findViewById(R.id.OK);
			OK.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(myDialog!=null)
						myDialog.dismiss();
					try {
						// Writes GBK bytes to path/fileName; if getBytes throws, the trace is
						// printed and WritePgn is never reached.
						ChineseChessAI.WritePgn(new File(path, fileName).getPath(),pgnInfo.getBytes("gbk"));
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
			
			Button Rename = (Button) view.findViewById(R.id.Rename);
			Rename.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					final EditText inputServer = new EditText(getActivity());
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("重命名")
							.setView(inputServer).setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{  
							// ".pgn" is always appended, so empty input yields ".pgn".
							fileName = inputServer.getText().toString() + ".pgn";
							if(fileNameText!=null)
								fileNameText.setText("文件名:"+fileName);
						}
					});
					builder.show();
				}
			});
		}
		
		listView = (ListView) view.findViewById(R.id.listView);

		ListClickListener l = new ListClickListener();
		listView.setOnItemClickListener(l);
		listView.setDividerHeight(5);
		
		// Must follow the listView assignment, since refreshFileList sets its adapter.
		refreshFileList();

		// Create the AlertDialog object and return it
		myDialog = builder.create();
		// Kept so click handlers can dismiss the dialog.
		return myDialog;
	}

	class ListClickListener implements OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			String pt = mInfo.get(position).path;
			String fn = mInfo.get(position).name;
			// The ".." row stores the current directory, so its parent is the target: "/sdcard/x"
			// becomes "/sdcard", and a null parent falls back to sRoot.
			if(fn.equals(sRoot)||fn.equals(sParent))
			{
				File fl = new File(pt);
				String ppt = fl.getParent();
				if(ppt!=null)
					path = ppt;
				else
					path = sRoot;
			}
			else
			{
				File fl = new File(pt);
				if (fl.isFile())
				{
					// Load mode: closes the dialog and reports "path" and "name", returning
					// without a refresh.
					if(mode==0)
					{
						if(myDialog!=null)
							myDialog.dismiss();
						Bundle bundle = new Bundle();
						bundle.putString("path", pt);
						bundle.putString("name", fn);

						callback.callback(bundle);
						return;
					}
					else
					{
						// Save mode: a tapped existing file only supplies its name, with no
						// refresh.
						fileName = fn;
						if(fileNameText!=null)
							fileNameText.setText("文件名:"+fileName);
						return;
					}
				}
				else if (fl.isDirectory())
				{
					path = pt;
				}				
			}
			// Reached after moving up or into a directory; an entry that is now neither a file nor
			// a directory leaves path unchanged and just reloads.
			refreshFileList();
		}

	}
	/**
	 * Looks up an icon id, falling back to the sEmpty icon, or to 0 if neither key exists.
	 */
	private int getImageId(String s) {
		if (images != null) {
			if (images.containsKey(s)) {
				return images.get(s);
			} else if (images.containsKey(sEmpty)) {
				return images.get(sEmpty);
			}
		}
		return 0;
	}

	// 刷新文件列表
	private int refreshFileList() {
		File[] files = null;
		try 
		{
			// listFiles gives null for a non-directory or an I/O error, and thrown exceptions are
			// swallowed, so both failures reach the null check.
			files = new File(path).listFiles();
		} 
		catch (Exception e)
		{
			
		}

		if (files == null) 
		{
			// On failure the old rows and adapter stay in place, and -1 is returned.
			Toast.makeText(getActivity(), sOnErrorMsg, Toast.LENGTH_SHORT).show();
			return -1;
		}

		if (mInfo != null) 
		{
			mInfo.clear();
		}
		else 
		{
			mInfo = new ArrayList<FileInfo>(files.length);
		}

		ArrayList<FileInfo> lfolders = new ArrayList<FileInfo>();
		ArrayList<FileInfo> lfiles = new ArrayList<FileInfo>();

		{
			// The ".." row always comes first, even at sRoot.
			FileInfo fileInfo = new FileInfo();
			fileInfo.name = sParent;
			fileInfo.path = path;
			fileInfo.img = getImageId(sParent);
			mInfo.add(fileInfo);
		}

		for (File file : files) 
		{
			// Folders are listed only if their own contents can be read and their name does not
			// start with '.'.
			if (file.isDirectory() && file.listFiles() != null) 
			{// 文件夹
				String fileName = file.getName();
				char name[] = fileName.toCharArray();
				if (name.length > 0 && name[0] != '.')// 增加判断不让浏览隐藏文件夹
				{
					
					FileInfo f = new FileInfo();
					f.name = fileName;
					f.path = file.getPath();
					f.img = getImageId(sFolder);
					lfolders.add(f);

				}
			} 
			else if (file.isFile()) 
			{// 文件
				// Lowercased so "GAME.PGN" matches; a name with no dot gives "", which is excluded
				// unless the filter is empty.
				String sf = getSuffix(file.getName()).toLowerCase();
				if (suffix == null || suffix.length() == 0|| (sf.length() > 0 && suffix.indexOf("." + sf + ";") >= 0)) 
				{
					FileInfo f = new FileInfo();
					f.name = file.getName();
					f.path = file.getPath();
					f.img = getImageId(sf);
					lfiles.add(f);
				}
			}

		}

		// Final order is "..", then files, then folders, each group sorted by FileInfo's collator.
		Collections.sort(lfiles);
		mInfo.addAll(lfiles);
		Collections.sort(lfolders);
		mInfo.addAll(lfolders);
		
		adapter = new FileDialogAdapter(getActivity(), mInfo);
		listView.setAdapter(adapter);

		// Counts every raw directory entry, including the ones filtered out.
		return files.length;
	}
	
	/**
	 * Returns the text after the last dot: "a.b.pgn" gives "pgn", while "readme" and "x." give "".
	 */
	public static String getSuffix(String filename) 
	{
		int dix = filename.lastIndexOf('.');
		if (dix < 0) 
		{
			return "";
		} 
		else 
		{
			return filename.substring(dix + 1);
		}
	}
}
