/*
 * Call builder() first: it creates the views and the Dialog that setTitle, setView,
 * setNegativeButton and show all use, and without it those fields are null. The setters return
 * this for chaining and only change the views builder made.
 */
package com.fx.hrzkg.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A rounded dialog built in code: an optional title, a content view and one button that runs its
 * listener and then closes the dialog.
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private FrameLayout content;
	private TextView btn_neg;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		// Sizes are given in dp and scaled by screen density; at density 3.0 the 280 dp minimum
		// width is 840 px.
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setMinimumWidth((int) (280 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		root.setBackground(bg);
		txt_title = new TextView(context);
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setTextSize(18);
		txt_title.setTypeface(Typeface.DEFAULT_BOLD);
		txt_title.setTextColor(Color.BLACK);
		txt_title.setPadding(pad, pad, pad, 0);
		// The title and the button start hidden and appear only once they are set.
		txt_title.setVisibility(View.GONE);
		root.addView(txt_title);
		content = new FrameLayout(context);
		root.addView(content);
		btn_neg = new TextView(context);
		btn_neg.setGravity(Gravity.CENTER);
		btn_neg.setTextSize(16);
		btn_neg.setTextColor(0xFF037BFF);
		btn_neg.setPadding(pad, pad, pad, pad);
		btn_neg.setVisibility(View.GONE);
		root.addView(btn_neg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog = new Dialog(context);
		// The framework title bar is dropped because txt_title takes its place.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// A transparent window lets the rounded white background show its corners.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setText(title);
		// A null or empty title hides the title again.
		txt_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public MyAlertDialog setView(View view) {
		// Each call adds another child, so views given in several calls stack on top of each other
		// in the FrameLayout.
		content.addView(view);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setVisibility(View.VISIBLE);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog closes, and it is called without a null
				// check, so one must be passed.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
