/*
 * Scales view sizes by root width divided by device width, truncated to int; e.g. root 360, device
 * 720, 200x100 becomes 100x50.
 */
package com.caldero.library;

import android.view.View;
import android.widget.LinearLayout;

public class ViewLayoutAdjust {
	private double ratio;
	
	public ViewLayoutAdjust(int _rootWidth, int _rootHeight, int _deviceWidth) {
		ratio = (double) _rootWidth / (double) _deviceWidth;
	}
	
	public void adjustLinearLayout(View viewObj, int width, int height) {
		viewObj.setLayoutParams(new LinearLayout.LayoutParams((int) (width * ratio), (int) (height * ratio)));
	}
}
