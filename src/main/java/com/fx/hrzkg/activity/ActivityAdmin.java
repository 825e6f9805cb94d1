/*
 * Profile screen that switches between logged-in and logged-out layouts, depending on whether the
 * application holds a user. For a logged-in user it shows the name and phone and fetches the
 * current balance from the server; otherwise the balance reads zero. The order and address buttons
 * need a user and open the login screen when none is present. Returning from any started activity
 * re-runs initUI, so a new login or profile edit shows at once.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.User;
import com.fx.hrzkg.widget.util.NetUtil;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 管理页
 * @description ActivityAdmin
 */
public class ActivityAdmin extends Activity {
	private BaseApp baseApp;
	private RelativeLayout unlongin_state;
	private RelativeLayout longin_state;
	private User usr;
	private TextView name;
	private TextView phone;
	private TextView remain;
	private FinalDb db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_main_header);
		baseApp=(BaseApp) getApplication();
		unlongin_state=(RelativeLayout) findViewById(R.id.unlongin_state);
		longin_state=(RelativeLayout) findViewById(R.id.longin_state);
		name=(TextView) findViewById(R.id.name);
		phone=(TextView) findViewById(R.id.phone);
		remain=(TextView) findViewById(R.id.remain);
		db=FinalDb.create(this);
		initUI();
	}
	public void initUI(){
		if(baseApp.getAdmin()!=null){
			usr=baseApp.getAdmin();
			unlongin_state.setVisibility(View.GONE);
			longin_state.setVisibility(View.VISIBLE);
			// A null or blank user name falls back to a placeholder label.
			if(usr.getUserName()==null || "".equals(usr.getUserName().trim())){
				name.setText("新用户");
			}else{
				name.setText(usr.getUserName());
			}
			phone.setText(usr.getPhoneNo());
			// The balance arrives asynchronously; until then, remain keeps whatever text it
			// already had.
			new CheckUserMoneyTask().execute(new String[]{usr.getPhoneNo()});
		}else{
			longin_state.setVisibility(View.GONE);
			unlongin_state.setVisibility(View.VISIBLE);
			remain.setText("￥0.0");
		}
	}
	public void goLogin(View view){
		Intent intent=new Intent();
		intent.setClass(this, ActivityLogin.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_open_up, 0);
	}
	public void goEditAdmin(View view){
		Intent intent=new Intent();
		intent.setClass(this, ActivityAdminEdit.class);
		startActivityForResult(intent, 1);
	}
	public void goConfig(View view){
		Intent intent=new Intent();
		intent.setClass(this, ActivityConfig.class);
		startActivity(intent);
	}
	public void goBack(View view){
		finish();
	}
	public void goTo(View view){
		Intent intent=new Intent();
		// The service button is handled before the login check, so it works while logged out.
		// Confirming places a phone call through ACTION_CALL and closes the dialog.
		if(view.getId()==R.id.kf_btn){
			final AlertDialog alert=new AlertDialog(this).builder();
			alert.setTitle("联系客服")
				.setCancelable(false)
				.setMsg("呼叫客服:0100-5550123")
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "01005550123"));  
				        startActivity(intent);  
				        alert.dismiss();
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				})
				.show();
			return;
		}
		// Ids other than the two listed do nothing while logged in.
		if(baseApp.getAdmin()!=null){
			switch (view.getId()) {
			case R.id.wddd_btn:
				intent.setClass(this, ActivityMyOrders.class);
				startActivity(intent);
				break;
			case R.id.dzgl_btn:
				intent.setClass(this, ActivityAddress.class);
				startActivity(intent);
				break;
			}
		}else{
			// goLogin ignores its View argument, so passing null is enough here.
			goLogin(null);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code, including a cancelled login, and refreshes the
		// layout from BaseApp's current user.
		initUI();
	}
	
	private class CheckUserMoneyTask extends AsyncTask<String, Void, User> {

		@Override
		protected User doInBackground(String... params) {
			User ret = null;
			String userPhone = params[0];
			try {
				String url = getString(R.string.app_server) + "/checkUserMoney.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("phoneNo", userPhone));
				JSONObject jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityAdmin.this, "UTF-8");
				if (jb != null) {
					// The balance comes from the response's "user" object, which is parsed into a
					// full User.
					JSONObject jo=jb.getJSONObject("user");
					ret=User.instanceByJson(jo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(User result) {
			if (result != null) {
				// Shown with two decimals; for example, 12.5 becomes ￥12.50. A null result leaves
				// the text unchanged.
				remain.setText(String.format("￥%.2f", result.getRemain()));
			} 
			super.onPostExecute(result);
		}
	
	}
}
