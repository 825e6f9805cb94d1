/*
 * Item source for a wheel: count, lookup by index, reverse index.
 */
package com.fx.hrzkg.widget.pickerview.adapter;

public interface WheelAdapter<T> {

	int getItemsCount();

	T getItem(int index);

	int indexOf(T o);

}
