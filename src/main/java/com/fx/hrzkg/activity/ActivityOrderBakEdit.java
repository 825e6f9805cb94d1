/*
 * Collects a free-text order remark and returns it to the activity that started this one. saveBak
 * puts the edit box text under the "bak" extra and finishes with result code 1. goBack finishes
 * without setting a result, so the caller receives the default cancelled code and keeps its
 * earlier remark.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;

public class ActivityOrderBakEdit extends Activity{
	
	private BaseApp baseApp;
	private EditText order_appraise_content_edit;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_appraise_content_main);
		
		baseApp = (BaseApp) getApplication();
		order_appraise_content_edit =(EditText) findViewById(R.id.order_appraise_content_edit);
	}
	
	
	public void goBack(View view){
		finish();
	}
	
	
	public void saveBak(View view){
		String bak = order_appraise_content_edit.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("bak", bak);
		// 将留言通过结果码1返回给调用页面
		setResult(1, intent);
		finish();
	}
}
