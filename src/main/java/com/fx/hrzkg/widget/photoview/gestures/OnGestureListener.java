/*
 * Callbacks for drag deltas, flings with their start point and velocities, and scales with a
 * factor and focus point.
 */
package com.fx.hrzkg.widget.photoview.gestures;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
                        float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

}
