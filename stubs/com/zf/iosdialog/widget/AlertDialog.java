// Stand-in for the iosdialog library's AlertDialog (not served by any registry): an iOS-style alert
// on android.app.Dialog, built in code (title, message, negative and positive buttons side by side).
// A button runs its listener and then closes the dialog.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {
	private final Context context;
	private Dialog dialog;
	private TextView title;
	private TextView msg;
	private Button negative;
	private Button positive;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * dp);
		root.setBackground(bg);
		int pad = (int) (15 * dp);
		title = text(18, pad);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		msg = text(16, pad);
		root.addView(title);
		root.addView(msg);
		LinearLayout buttons = new LinearLayout(context);
		negative = button(buttons);
		positive = button(buttons);
		root.addView(buttons);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(root, new ViewGroup.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	private TextView text(int sp, int pad) {
		TextView tv = new TextView(context);
		tv.setTextSize(sp);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad, pad, pad, 0);
		tv.setVisibility(View.GONE);
		return tv;
	}

	private Button button(LinearLayout parent) {
		Button b = new Button(context);
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setTextColor(Color.rgb(0x03, 0x7b, 0xff));
		b.setVisibility(View.GONE);
		parent.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	public AlertDialog setTitle(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String text) {
		msg.setText(text);
		msg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		bind(positive, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		bind(negative, text, listener);
		return this;
	}

	private void bind(Button b, String text, final View.OnClickListener listener) {
		b.setText(text);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	/**
	 * With no title and no message set, this stub shows neither, and with no button set it shows
	 * none. The iosdialog library instead fills in a default title and a default confirm button
	 * that only closes the dialog.
	 */
	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
