package com.fx.hrzkg.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, width in px, optional title (size in sp, colour) and icon.
 * SwipeMenuListView reads the fields to build the button's view.
 */
public class SwipeMenuItem {
	private Context mContext;
	Drawable background;
	Drawable icon;
	String title;
	int titleSize;
	int titleColor;
	int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	@SuppressWarnings("deprecation")
	public void setIcon(int resId) {
		this.icon = mContext.getResources().getDrawable(resId);
	}
}
