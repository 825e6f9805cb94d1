package com.fx.hrzkg.widget.swipemenulistview;

/**
 * Builds the menu of a SwipeMenuListView item.
 */
public interface SwipeMenuCreator {

	/**
	 * Called to fill the given menu with its items.
	 */
	public void create(SwipeMenu menu);
}
