/*
 * Creates or edits one delivery address. With an "update" extra, the form is filled from that
 * Address, and its stored X/Y become the chosen location. Otherwise a place must be picked through
 * ActivityLocation, which returns a PoiInfo with result code 999. Saving posts the form fields,
 * the coordinates and, for updates, the address id. It then replaces the local Address table with
 * the server's "addresses" array and hands that list back in an AdressListVO with result code 1. A
 * newly added place is also inserted into the application's POI list.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.AdressListVO;
import com.fx.hrzkg.widget.util.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址编辑
 * @description ActivityAddressEdit
 */
public class ActivityAddressEdit extends Activity {
	private BaseApp baseApp;
	private FinalDb db;
	private EditText address_name_edit;
	private EditText address_phone_edit;
	private TextView address_address_edit;
	private EditText address_detail_edit;
	/**
	 * Chosen location. It is null until an existing address is loaded or a place is picked, and
	 * saveAddress refuses to submit while it is null.
	 */
	private PoiInfo info;
	/**
	 * Set only for new addresses. SaveAddressTask reads it to add the place to the app-wide POI
	 * list.
	 */
	private PoiInfo inserted;
	private Address update;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		baseApp=(BaseApp) getApplication();
		db=FinalDb.create(this);
		address_name_edit=(EditText) findViewById(R.id.address_name_edit);
		address_phone_edit=(EditText) findViewById(R.id.address_phone_edit);
		address_address_edit=(TextView) findViewById(R.id.address_address_edit);
		address_detail_edit=(EditText) findViewById(R.id.address_detail_edit);
		Serializable o=getIntent().getSerializableExtra("update");
		if(o!=null){
			update=(Address) o;
			address_name_edit.setText(update.getName());
			address_phone_edit.setText(update.getPhoneNo());
			address_address_edit.setText(update.getAddress());
			address_detail_edit.setText(update.getAddressDetail());
			info=new PoiInfo();
			// X is treated as latitude and Y as longitude, matching the location_x/location_y
			// values sent on save.
			info.location=new LatLng(update.getX(),update.getY());
		}
	}

	public void location(View view) {
		Intent intent = new Intent();
		intent.setClass(ActivityAddressEdit.this, ActivityLocation.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_open_up, 0);
	}
	public void goBack(View view) {
		finish();
	}
	public void saveAddress(View view){
		if(info==null){
			Toast.makeText(this, "请先选择地址!", Toast.LENGTH_SHORT).show();
			return;
		}
		String phone = baseApp.getAdmin().getPhoneNo();
		String address_phone = address_phone_edit.getText().toString();
		String address_user = address_name_edit.getText().toString();
		String address_address = address_address_edit.getText().toString();
		String address_addressDetail = address_detail_edit.getText().toString();
		String location_x = info.location.latitude+"";
		String location_y = info.location.longitude+"";
		// An empty id submits a new address; a non-empty id updates the existing record.
		String address_id="";
		if(update!=null){
			address_id=update.getId()+"";
		}else{
			// inserted refers to the same PoiInfo object as info, so the next line changes info
			// too. Its address becomes the place name followed by the detail text.
			inserted=info;
			inserted.address=info.name+address_addressDetail;
		}
		// The order of these values must match the params indexes read in doInBackground.
		new SaveAddressTask().execute(new String[]{phone,address_phone,address_user,address_address,address_addressDetail,location_x,location_y,address_id});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Only result code 999 from ActivityLocation is handled. The picked PoiInfo replaces any
		// location loaded from an existing address.
		case 999:
			info=data.getParcelableExtra("location");
			address_address_edit.setText(info.name);
			break;

		default:
			break;
		}
		
	}
	
	private class SaveAddressTask extends AsyncTask<String, Void, AdressListVO> {

		@Override
		protected AdressListVO doInBackground(
				String... params) {
			String phone = params[0];
			String address_phone = params[1];
			String address_user = params[2];
			String address_address = params[3];
			String address_addressDetail = params[4];
			String location_x = params[5];
			String location_y = params[6];
			String address_id = params[7];
			// The VO is always returned non-null. Its list stays null when the response is null or
			// parsing fails, and onPostExecute treats that as a failed submit.
			AdressListVO vo = new AdressListVO();
			try {
				String url = getString(R.string.app_server) + "/addressAdd.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("phoneNo", phone));
				nameValuePairs.add(new BasicNameValuePair("address_phone", address_phone));
				nameValuePairs.add(new BasicNameValuePair("address_user", address_user));
				nameValuePairs.add(new BasicNameValuePair("address_address", address_address));
				nameValuePairs.add(new BasicNameValuePair("address_addressDetail", address_addressDetail));
				nameValuePairs.add(new BasicNameValuePair("location_x", location_x));
				nameValuePairs.add(new BasicNameValuePair("location_y", location_y));
				nameValuePairs.add(new BasicNameValuePair("address_id", address_id));
				
				JSONObject jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityAddressEdit.this, "UTF-8");
				if (jb != null) {
					List<Address> ret = new ArrayList<Address>();
					JSONArray ads=jb.getJSONArray("addresses");
					for(int i=0;i<ads.length();i++){
						JSONObject jo=ads.getJSONObject(i);
						Address ad=Address.instanceByJson(jo);
						ret.add(ad);
					}
					vo.setAds(ret);
					return vo;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vo;
		}

		@Override
		protected void onPostExecute(AdressListVO result) {
			if (result.getAds() != null) {
				db.deleteAll(Address.class);
				for(int i=0;i<result.getAds().size();i++){
					Address ad=result.getAds().get(i);
					System.err.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>><><><><><><:"+ad.getId());
					db.save(ad);
				}
				// The new place goes first in an empty list and at index 1 otherwise, so the
				// existing first entry keeps its slot: [A, B] becomes [A, new, B].
				if(inserted!=null&&baseApp.getPois()!=null){
					if(baseApp.getPois().size()==0){
						baseApp.getPois().add(0, inserted);
					}else{
						baseApp.getPois().add(1, inserted);
					}
				}
				// Reuses the launching intent as the result, so ActivityAddress can read "vo"
				// under result code 1.
				Intent intent = getIntent();
				intent.putExtra("vo", result);
				setResult(1, intent);
				finish();
			} else {
				Toast.makeText(ActivityAddressEdit.this, "提交错误!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
