// Stand-in for emilsjolander's StickyScrollViewItems StickyScrollView (not served by any registry):
// the code only places it in layouts and keeps a reference, so it is a plain ScrollView.
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Children tagged "sticky" never pin to the top in this stub, unlike the library's
 * StickyScrollView, which holds them there while the content scrolls.
 */
public class StickyScrollView extends ScrollView {
	public StickyScrollView(Context context) {
		super(context);
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
