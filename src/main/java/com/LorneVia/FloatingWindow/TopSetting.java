/*
 * Small overlay with one button that starts MainActivity, adding an extra that marks the launch as
 * coming from this panel. add and remove use isAdded so the view is added to or removed from the
 * window manager at most once in a row.
 */
package com.LorneVia.FloatingWindow;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.LorneVia.ChineseChess.MainActivity;
import com.LorneVia.ChineseChess.R;

public class TopSetting extends RelativeLayout {
    public WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	public boolean isAdded = false;
	WindowManager wm;
	Button GoToAPPButton;
	public TopSetting(final Context context, WindowManager wm) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.top_setting, this);
		GoToAPPButton = (Button) findViewById(R.id.GoToAPP);
		GoToAPPButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("topSetting", "GoToAPPButton");
				Intent dialogIntent = new Intent(context, MainActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the stored context is not necessarily
				// an activity.
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtra("goToApp", true);
				context.startActivity(dialogIntent);
			}
		});
		this.wm = wm;
		DisplayMetrics outMetrics = new DisplayMetrics();   
		wm.getDefaultDisplay().getMetrics(outMetrics);   

	    int ScreenWidth = outMetrics.widthPixels;   
	    int ScreenHeight = outMetrics.heightPixels;   
        params.width  = 1 * ScreenWidth / 6;
        params.height = 120;
        // Offsets of minus half the screen on both axes push the panel toward the top-left corner.
        // It is one sixth of the screen wide and 120 pixels high, with the same pass-through touch
        // flags as Setting.
        params.x = - ScreenWidth / 2;
	    params.y = - ScreenHeight / 2;
	    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}
	
	void remove() {
		if (isAdded) {
			wm.removeView(this);
			isAdded = false;
		}

	}

	public void add() {
		if (!isAdded) {
			wm.addView(this, params);
			isAdded = true;
		}
	}
	
}
