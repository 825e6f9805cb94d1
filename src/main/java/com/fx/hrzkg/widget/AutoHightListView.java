package com.fx.hrzkg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that takes the height of all its rows, for use inside a scrolling parent. */
public class AutoHightListView extends ListView {

	public AutoHightListView(Context context) {
		super(context);
	}

	public AutoHightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a size no screen reaches makes the list measure all rows. ">> 2" keeps it
		// within MeasureSpec's 30 size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
