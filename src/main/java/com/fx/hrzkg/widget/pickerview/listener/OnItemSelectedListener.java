package com.fx.hrzkg.widget.pickerview.listener;

/**
 * <p>
 * Listener to listen when a value is selected on the wheel view
 * </p>
 */
public interface OnItemSelectedListener {

    /**
     * On wheel item is selected.
     *
     * @param index The item index.
     */
    void onItemSelected(int index);
}
