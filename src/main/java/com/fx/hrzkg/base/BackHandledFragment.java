package com.fx.hrzkg.base;

import android.support.v4.app.Fragment;

/**
 * Fragment that may consume back presses and is asked to load its data (lazyLoad) each time the
 * ViewPager shows it; subclasses keep their own state (view ready, loaded once).
 */
public abstract class BackHandledFragment extends Fragment {

	/** Whether the fragment is the one shown to the user (set by the ViewPager's adapter). */
	protected boolean isVisible;

	/** Returns true when the fragment consumed the back press. */
	public abstract boolean onBackPressed();

	/** Loads the page's data; subclasses check their own state (view ready, visible, loaded). */
	protected abstract void lazyLoad();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Kept before lazyLoad runs, so lazyLoad can read it.
		isVisible = isVisibleToUser;
		// Only becoming visible loads; being hidden loads nothing.
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	@Override
	public void onStart() {
		// The host activity must implement BackHandledInterface, or this cast throws
		// ClassCastException.
		super.onStart();
		// Tells the host that this fragment gets the back presses now.
		((BackHandledInterface) getActivity()).setSelectedFragment(this);
	}
}
