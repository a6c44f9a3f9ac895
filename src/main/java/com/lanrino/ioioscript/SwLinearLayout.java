package com.lanrino.ioioscript;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A linear layout of a watch screen: children are added with the ids the script knows them by.
 */
public class SwLinearLayout extends LinearLayout {

	public SwLinearLayout(Context context, String options) {
		super(context);
		setOrientation(options);
	}

	/** "Horizontal", or vertical otherwise. */
	public void setOrientation(String orientation) {
		setOrientation(orientation != null && orientation.toLowerCase().indexOf("horiz") >= 0 ? HORIZONTAL : VERTICAL);
	}

	public void addChild(View child, String id) {
		child.setTag(id);
		addView(child);
	}

	public void removeChild(View child) {
		removeView(child);
	}
}
