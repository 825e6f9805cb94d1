/*
 * Contract for a detector that consumes motion events, reports scaling or dragging, and notifies
 * an OnGestureListener.
 */
package com.fx.hrzkg.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public boolean isDragging();

    public void setOnGestureListener(OnGestureListener listener);
}
