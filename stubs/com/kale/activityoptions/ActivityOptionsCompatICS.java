// Stand-in for the kale ActivityOptionsCompatICS library (not served by any registry): the scene
// transition is handed on to android.app.ActivityOptions as a scale-up from the shared view.
package com.kale.activityoptions;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionsCompatICS {
	private final ActivityOptions options;

	private ActivityOptionsCompatICS(ActivityOptions options) {
		this.options = options;
	}

	/** sharedElementId names the view that takes the shared element in the started activity. */
	public static ActivityOptionsCompatICS makeSceneTransitionAnimation(Activity activity, View sharedElement,
			int sharedElementId) {
		return new ActivityOptionsCompatICS(ActivityOptions.makeScaleUpAnimation(sharedElement, 0, 0,
				sharedElement.getWidth(), sharedElement.getHeight()));
	}

	public Bundle toBundle() {
		return options.toBundle();
	}
}
