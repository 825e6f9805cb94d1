// Stand-in for melnykov's FloatingActionButton: the served library's button is an ImageButton, but
// the code sets text on it (the cart count), so this is a round text button; the code gives it its
// cart background and the layout its size and text style; the text is centred.
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class FloatingActionButton extends Button {
	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}
}
