package com.fx.hrzkg.widget.pickerview.utils;

import android.view.Gravity;

import com.fx.hrzkg.R;

/**
 * Picks the default dialog animation from gravity.
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get default animation resource when not defined by the user
     *
     * @param gravity   the gravity of the dialog
     * @param animIn    determines if is animation in or out
     * @return the resource id of the animation resource
     */
    public static int getAnimationResource(int gravity, boolean animIn) {
        int animID = INVALID;
        // Only BOTTOM has an animation; every other gravity returns INVALID (-1), which callers
        // must treat as no animation.
        switch (gravity) {
            case Gravity.BOTTOM:
                animID = animIn ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return animID;
    }
}
