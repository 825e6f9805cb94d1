/*
 * Shows the signed-in user's delivery addresses in a swipe-menu list. The list is loaded from the
 * server for the admin's phone number and mirrored into the local FinalDb table. The list task and
 * the delete task both post to the server, rebuild Address objects from the returned addressList
 * array, replace every local Address row, then swap the addresses field that the adapter reads.
 * When the activity is started with the boolean extra "change", tapping a row returns that Address
 * to the caller with result code 1, and swiping is disabled. Otherwise tapping opens
 * ActivityAddressEdit, whose result code 1 carries the fresh list back.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.AdressListVO;
import com.fx.hrzkg.widget.swipemenulistview.BaseSwipListAdapter;
import com.fx.hrzkg.widget.swipemenulistview.SwipeMenu;
import com.fx.hrzkg.widget.swipemenulistview.SwipeMenuCreator;
import com.fx.hrzkg.widget.swipemenulistview.SwipeMenuItem;
import com.fx.hrzkg.widget.swipemenulistview.SwipeMenuListView;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址管理
 * @description ActivityAddress
 */
public class ActivityAddress extends Activity implements AdapterView.OnItemClickListener{
	private SwipeMenuListView address_list;
	/**
	 * Backing list for the adapter. It is replaced wholesale rather than changed in place, so each
	 * replacement is followed by a notify or by a rebuild of the list.
	 */
	private List<Address> addresses;
	private AddressAdapter adapter;
	private BaseApp baseApp;
	private FinalDb db;
	private TextView title;
	private View goedit;
	/**
	 * Set from the "change" extra in initSwipeListView. When true, the list acts as a picker and
	 * the adapter reports swiping as disabled for every row.
	 */
	private boolean isChange;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		baseApp=(BaseApp) getApplication();
		db=FinalDb.create(this);
		title = (TextView) findViewById(R.id.title);
		goedit=findViewById(R.id.goedit);
		address_list = (SwipeMenuListView) findViewById(R.id.address_list);
		// Starts empty, so the adapter reports zero rows until AddressListTask delivers data.
		addresses = new ArrayList<Address>();
		initSwipeListView();
		// getAdmin() is dereferenced directly, so this screen expects a signed-in user;
		// ActivityAdmin only opens it when getAdmin() is non-null.
		new AddressListTask().execute(new String[]{baseApp.getAdmin().getPhoneNo()});
	}
	
	/**
	 * Builds the swipe menu, the delete handler, a new adapter and the click mode. It also runs
	 * again after a delete, so the list is re-created around the new addresses list.
	 */
	public void initSwipeListView(){
		// Drops row views left from an earlier call before the adapter is replaced.
		address_list.removeAllViewsInLayout();
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Each row's menu receives a single item, the red delete button, 90 dp wide.
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("Open");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		address_list.setMenuCreator(creator);

		// step 2. listener item click event
		address_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// position indexes the current addresses list. The id is sent as text, and the
				// server's reply list replaces the local one.
				Address ad = addresses.get(position);
				new AddressDeleteTask().execute(new String[]{baseApp.getAdmin().getPhoneNo(),ad.getId()+""});
				// false : close the menu; true : not close the menu
				return false;
			}
		});
		
		adapter = new AddressAdapter();
		address_list.setAdapter(adapter);
		// Read here rather than in onCreate, so each rebuild re-applies picker or edit mode from
		// the launching intent.
		isChange = getIntent().getBooleanExtra("change", false);
		if(isChange){
			title.setText("配送地址切换");
			address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// In picker mode the caller gets the tapped Address under "address" with
					// result code 1, and this screen closes.
					Intent data=new Intent();
					data.putExtra("address", addresses.get(position));
					setResult(1, data);
					finish();
				}
			});
		}else{
			// Outside picker mode the activity itself handles taps, opening the editor for that
			// row.
			address_list.setOnItemClickListener(this);
		}
	}

	public void goEdit(View view) {
		Intent intent = new Intent();
		intent.setClass(ActivityAddress.this, ActivityAddressEdit.class);
		// Request code 1 with no extra opens the editor for a new address.
		startActivityForResult(intent, 1);
	}

	public void goBack(View view) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1, sent by ActivityAddressEdit after a save, is handled. The VO's list
		// already reflects the server state, so it replaces addresses directly.
		switch (resultCode) {
		case 1:
			AdressListVO vo=(AdressListVO) data.getSerializableExtra("vo");
			addresses=vo.getAds();
			adapter.notifyDataSetInvalidated();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Reads the outer addresses field on every call, so reassigning that field is enough for the
	 * next notify to show new data.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private class AddressAdapter extends BaseSwipListAdapter {

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Address ads = addresses.get(position);
			Holder holder;
			// Inflates once per recycled row and caches the three TextViews through the Holder
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityAddress.this).inflate(R.layout.address_list_item, null);
				holder = new Holder();
				convertView.setTag(holder);
				holder.ads_name = (TextView) convertView.findViewById(R.id.ads_name);
				holder.ads_phone = (TextView) convertView.findViewById(R.id.ads_phone);
				holder.ads_address = (TextView) convertView.findViewById(R.id.ads_address);
				
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.ads_name.setText(ads.getName());
			holder.ads_phone.setText(ads.getPhoneNo());
			// Shows the prefix, then the area address and the detail joined with no separator.
			holder.ads_address.setText("送至:"+ads.getAddress()+ads.getAddressDetail());
			return convertView;
		}

		class Holder {
			TextView ads_name;
			TextView ads_phone;
			TextView ads_address;
		}
		
		@Override
		public boolean getSwipEnableByPosition(int position) {
			// Swiping is allowed only outside picker mode.
			return !isChange;
		}

	}
	/**
	 * dp转换为px
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// Scales by screen density. For example, at a density of 2.0, 90 dp becomes 180 px,
		// truncated toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Address address=addresses.get(position);
		Intent intent = new Intent();
		intent.setClass(ActivityAddress.this, ActivityAddressEdit.class);
		intent.putExtra("update", address);
		startActivityForResult(intent, 1);
	}
	
	private class AddressListTask extends AsyncTask<String, Void, List<Address>> {

		@Override
		protected List<Address> doInBackground(String... params) {
			// Stays null when the response is null or parsing throws. That tells onPostExecute to
			// leave both the list and the database untouched.
			List<Address> ret = null;
			String phone = params[0];
			try {
				String url = getString(R.string.app_server) + "/addressList.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("phoneNo", phone));
				JSONObject jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityAddress.this, "UTF-8");
				if (jb != null) {
					ret = new ArrayList<Address>();
					JSONArray ads=jb.getJSONArray("addressList");
					for(int i=0;i<ads.length();i++){
						JSONObject jo=ads.getJSONObject(i);
						Address ad=Address.instanceByJson(jo);
						ret.add(ad);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(List<Address> result) {
			if (result != null) {
				// The local table is cleared and refilled, so it holds exactly the server's list.
				db.deleteAll(Address.class);
				for(int i=0;i<result.size();i++){
					Address ad=result.get(i);
					db.save(ad);
				}
				addresses=result;
				adapter.notifyDataSetInvalidated();
			} 
		}
	}
	/**
	 * Same flow as AddressListTask, but against the delete endpoint, whose reply holds the
	 * remaining addresses.
	 */
	private class AddressDeleteTask extends AsyncTask<String, Void, List<Address>> {

		@Override
		protected List<Address> doInBackground(String... params) {
			List<Address> ret = null;
			String phone = params[0];
			String adsId=params[1];
			try {
				String url = getString(R.string.app_server) + "/addressDelete.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("phoneNo", phone));
				nameValuePairs.add(new BasicNameValuePair("address_id", adsId));
				JSONObject jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityAddress.this, "UTF-8");
				if (jb != null) {
					ret = new ArrayList<Address>();
					JSONArray ads=jb.getJSONArray("addressList");
					for(int i=0;i<ads.length();i++){
						JSONObject jo=ads.getJSONObject(i);
						Address ad=Address.instanceByJson(jo);
						ret.add(ad);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(List<Address> result) {
			if (result != null) {
				db.deleteAll(Address.class);
				for(int i=0;i<result.size();i++){
					Address ad=result.get(i);
					db.save(ad);
				}
				addresses=result;
				// Rebuilds the adapter and listeners instead of only notifying, so the list is
				// re-created after a swipe menu was opened.
				initSwipeListView();
			} 
		}
	}
}
