package com.fx.hrzkg.widget.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fx.hrzkg.base.BaseApp;
import com.melnykov.fab.FloatingActionButton;

/**
 * Flies a copy of a tapped goods image to the cart button, which then shows the cart count. One
 * shared instance, pointed at the calling activity and its cart button on each getInstance.
 */
public class FloatCarAnimUtil {

	private static FloatCarAnimUtil instance;
	private Activity activity;
	private FloatingActionButton floatBtn;

	private FloatCarAnimUtil() {
	}

	public static FloatCarAnimUtil getInstance(BaseApp baseApp, Activity activity, FloatingActionButton floatBtn) {
		if (instance == null) {
			instance = new FloatCarAnimUtil();
		}
		instance.activity = activity;
		instance.floatBtn = floatBtn;
		return instance;
	}

	/**
	 * start is the image's position in the window. The copy keeps the image's size when its
	 * params give one, otherwise it takes the cart button's size.
	 */
	public void doAnim(ViewGroup.LayoutParams params, Drawable drawable, int[] start, int count) {
		final FloatingActionButton btn = floatBtn;
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		final ImageView copy = new ImageView(activity);
		copy.setImageDrawable(drawable);
		copy.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int w = params.width > 0 ? params.width : btn.getWidth();
		int h = params.height > 0 ? params.height : btn.getHeight();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.leftMargin = start[0];
		lp.topMargin = start[1];
		decor.addView(copy, lp);
		int[] end = new int[2];
		btn.getLocationInWindow(end);
		// Centre of the copy ends on the centre of the button, shrunk to a third.
		float dx = end[0] + btn.getWidth() / 2f - (start[0] + w / 2f);
		float dy = end[1] + btn.getHeight() / 2f - (start[1] + h / 2f);
		final String text = String.valueOf(count);
		copy.animate().translationX(dx).translationY(dy).scaleX(0.3f).scaleY(0.3f).setDuration(600)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						decor.removeView(copy);
						btn.setText(text);
					}
				});
	}

	/** Lets go of the activity and button held between animations. */
	public void onLowMemory() {
		activity = null;
		floatBtn = null;
		instance = null;
	}
}
