// Stand-in for the kale ActivityOptionsCompatICS library's ActivityCompatICS (not served by any
// registry): starts the activity with the options bundle.
package com.kale.activityoptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompatICS {
	public static void startActivity(Activity activity, Intent intent, Bundle options) {
		activity.startActivity(intent, options);
	}
}
