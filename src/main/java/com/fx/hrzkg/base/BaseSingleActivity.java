/*
 * Activity base that only casts the application to BaseApp and keeps it when created.
 */
package com.fx.hrzkg.base;

import android.app.Activity;
import android.os.Bundle;

import com.fx.hrzkg.widget.materialloadingprogressbar.CircleProgressBar;

public class BaseSingleActivity extends Activity {

	private CircleProgressBar loadingView;// 网络加载器

	private BaseSingleActivity requestSubActivity;
	private BaseApp baseApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseApp = (BaseApp) getApplication();
	}

}
