package com.fx.hrzkg.widget.pickerview.listener;

/**
 * Listener to know when a dialog is dismissed.
 */
public interface OnDismissListener {
    /**
     * Called when a dialog has been dismissed.
     *
     * @param o
     */
    void onDismiss(Object o);
}
