/*
 * Fills each row of the file dialog's list from one FileInfo. The item's icon resource, name and
 * path go into the row layout's image view and two text views.
 */
package com.LorneVia.ChineseChess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileDialogAdapter extends ArrayAdapter<FileInfo> {

	public FileDialogAdapter(Context context, List<FileInfo> list) {
		super(context, R.layout.list_filedialog_item, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it stands. Every field is set again below, so nothing from
		// its last item stays.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_filedialog_item, parent, false);
		FileInfo info = getItem(position);
		((ImageView) view.findViewById(R.id.filedialogitem_img)).setImageResource(info.img);
		((TextView) view.findViewById(R.id.filedialogitem_name)).setText(info.name);
		((TextView) view.findViewById(R.id.filedialogitem_path)).setText(info.path);
		return view;
	}
}
