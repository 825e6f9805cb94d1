package com.fx.hrzkg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fx.hrzkg.R;

/**
 * 网页
 * Shows the page at extra "url" under the title in extra "name".
 */
public class ActivityWeb extends Activity {
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("name"));
		web_view = (WebView) findViewById(R.id.web_view);
		// Links open in this view rather than in a browser.
		web_view.setWebViewClient(new WebViewClient());
		web_view.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Back closes the screen; it does not step back through the page history.
	 */
	public void goBack(View view) {
		finish();
	}
}
