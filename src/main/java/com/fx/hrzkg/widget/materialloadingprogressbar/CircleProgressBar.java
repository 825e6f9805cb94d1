package com.fx.hrzkg.widget.materialloadingprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The round loading spinner shown while a request runs (shown and hidden by its screen). */
public class CircleProgressBar extends ProgressBar {

	public CircleProgressBar(Context context) {
		super(context);
		// Spins with no progress value. Both constructors set it, so code and XML spinners behave
		// alike.
		setIndeterminate(true);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
