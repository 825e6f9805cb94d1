/*
 * Adapter base that lets every row swipe unless a subclass overrides getSwipEnableByPosition.
 */
package com.fx.hrzkg.widget.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position){
		return true;
	}
}
