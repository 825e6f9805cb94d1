/*
 * Loads nearby shops for a location and shows them in a tabbed pager on the main screen. The
 * location comes from `baseApp`'s cached fix, a fresh Baidu fix, an address tapped in the popup,
 * or a place returned by a child screen. Each source posts the coordinates to the server through
 * `ShopListTask`, and `setUpHomeTabs` then rebuilds the pager and keeps `baseApp`'s current shop
 * in step with the selected tab. Alongside this, the activity shows a cart button whose badge sums
 * item counts from the local `FinalDb` orders. It also reports a chosen address to the server and
 * replaces the local `Address` table with the reply, and it checks for an app update at start-up.
 */
package com.fx.hrzkg.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseFragmentActivity;
import com.fx.hrzkg.main_modules.adapter.MainFragmentAdapter;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.AdressListVO;
import com.fx.hrzkg.pojo.GoodsCate;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.pojo.Shop;
import com.fx.hrzkg.widget.CheckUpdt;
import com.fx.hrzkg.widget.PopWindow;
import com.fx.hrzkg.widget.materialloadingprogressbar.CircleProgressBar;
import com.fx.hrzkg.widget.smarttablayout.SmartTabLayout;
import com.fx.hrzkg.widget.util.BaiduLocationUtil;
import com.fx.hrzkg.widget.util.FloatCarAnimUtil;
import com.fx.hrzkg.widget.util.NetUtil;
import com.melnykov.fab.FloatingActionButton;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Taps on the popup's address list arrive in `onItemClick`, whose row positions index into
 * `baseApp.getPois()`.
 */
public class MainActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener {

	private TextView current_logo;

	public FloatingActionButton floatBtn;

	private PopWindow pop;

	/**
	 * Created in `onCreate` and read later by `onItemClick` and `SelectAddressTask.onPostExecute`,
	 * so both rely on `onCreate` having run.
	 */
	private FinalDb db;

	private View empty_view;

	/**
	 * Both views are looked up again and rewired each time a shop list arrives, not in `onCreate`.
	 */
	private ViewPager mViewPager;
	private SmartTabLayout viewPagerTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_base_sub);
		db = FinalDb.create(this);
		// The order matters: `findR` assigns `floatBtn` and `empty_view`, which `setupFab` and the
		// shop task's callback (`setUpHomeTabs`) use.
		step_initUI();
		step_location();
		setupFab();// 购物车按钮
		showUpdateDialog(this);
	}

	private void findR() {
		current_logo = (TextView) findViewById(R.id.current_logo);
		floatBtn = (FloatingActionButton) findViewById(R.id.fab);
		loadingView = (CircleProgressBar) findViewById(R.id.progressBar);
		empty_view = findViewById(R.id.empty_view);
	}

	private void step_initUI() {
		findR();
		Drawable drawable = getResources().getDrawable(
				R.drawable.icon_mylocation);
		// `setCompoundDrawables` draws a drawable at its own bounds, so without these 70×70 pixel
		// bounds the icon would not appear.
		drawable.setBounds(0, 0, 70, 70);
		current_logo.setCompoundDrawables(drawable, null, null, null);
		TextView area = (TextView) findViewById(R.id.current_area);

		// The first address with `selected == 1` titles the area. If the user has addresses but
		// none is selected, the label is left as is, and `locationStr` is not used because it sits
		// in the else branch.
		if (baseApp.getAdmin() != null && baseApp.getAdmin().getAddresses()!=null) {
			for (Address address : baseApp.getAdmin().getAddresses()) {
				if (address.getSelected() == 1) {
					area.setText(address.getAddress());
					break;
				}
			}
			
		}else if(baseApp.locationStr!=null){
			area.setText(baseApp.locationStr);
		}
		// Kept on `baseApp` so the popup handlers can retitle the area after the user picks a
		// place.
		baseApp.locationTitle = area;
	}

	private void step_location() {
		// Any running location request is stopped before a new one starts. The callback stops
		// updates again, so only the first fix triggers a shop load.
		if (baseApp.getLocation() == null) {// 重新定位
			BaiduLocationUtil.stopLocation();
			BaiduLocationUtil.startLocation(MainActivity.this,
					new BaiduLocationUtil.DoEnd() {

						@Override
						public void workCallBack(BDLocation location) {
							new ShopListTask().execute(location.getLatitude()
									+ "", location.getLongitude() + "");

							BaiduLocationUtil.stopLocation();
						}
					});
		} else {// 缓存位置信息
			BDLocation location = baseApp.getLocation();
			new ShopListTask().execute(location.getLatitude() + "",
					location.getLongitude() + "");
		}

	}

	/**
	 * A null or empty list shows the empty view but still builds the pager from that list. The
	 * first shop becomes current because page 0 is selected at first.
	 */
	private void setUpHomeTabs(final List<Shop> shops) {
		if (shops != null && shops.size() > 0) {
			empty_view.setVisibility(View.GONE);
			baseApp.setCurrentShop(shops.get(0));
		} else {
			empty_view.setVisibility(View.VISIBLE);
		}
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPagerTab = (SmartTabLayout) findViewById(R.id.home_tabs);

		mViewPager.setOffscreenPageLimit(1);
		MainFragmentAdapter mainadapter = new MainFragmentAdapter(
				getSupportFragmentManager());

		mainadapter.initAdapter(baseApp, this, shops);

		mViewPager.setAdapter(mainadapter);

		// 切换页面时更新当前店铺
		viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				// Assumes page `i` corresponds to `shops.get(i)`, so the adapter's page order must
				// match the list order.
				baseApp.setCurrentShop(shops.get(i));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPagerTab.setViewPager(mViewPager);
	}

	/**
	 * Sums `getCnt()` over every item of every stored order. For example, orders holding items of
	 * 2 and 3, and of 1, give a badge of 6. When the sum is 0, neither the badge text nor
	 * `baseApp`'s count is updated.
	 */
	public void setupFab() {

		FinalDb db = FinalDb.create(this);
		List<Order> orders = db.findAllByWhere(Order.class, null);
		int cnt = 0;
		for (int i = 0; i < orders.size(); i++) {
			Order order = orders.get(i);
			List<OrderItem> items = order.getItems().getList();
			for (int j = 0; j < items.size(); j++) {
				OrderItem item = items.get(j);
				cnt += item.getCnt();
			}
		}
		if (cnt != 0) {
			baseApp.setCurrentCnt(cnt);
			floatBtn.setText(cnt + "");
		}
		floatBtn.setBackgroundResource(R.drawable.floating_cart_icon_selector);
		floatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ActivityShopCar.class);
				// Request code 1. `onActivityResult` switches on the result code, not on this
				// value.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.activity_open_up, 0);
			}
		});
		// Published on `baseApp` so that other code, such as `onLowMemory` here, can reach the
		// button.
		baseApp.setFloatBtn(floatBtn);
	}

	public void goAdmin(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityAdmin.class);
		startActivity(intent);

	}

	public void selectAddress(View view) {
		// Built once and reused; `onItemClick` and the 999 result branch dismiss this same
		// instance.
		if (pop == null) {
			pop = new PopWindow(this, baseApp, this);
		}
		pop.showAtLocation((View) findViewById(R.id.layout_base_main),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void goSearch(View view) {
		loadFragment(new ActivitySearch());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaiduLocationUtil.stopLocation();
	}

	@Override
	public void onLowMemory() {
		FloatCarAnimUtil.getInstance(baseApp, this, baseApp.getFloatBtn()).onLowMemory();
		System.out.println("内存紧张。。。。");
		super.onLowMemory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<PoiInfo> infos = baseApp.getPois();
		// Position 0 is the current choice, so tapping it only closes the popup. Any other row
		// moves to the front: tapping index 3 puts that place at 0 and shifts the old 0–2 to 1–3.
		if (position > 0) {
			PoiInfo poiInfo = infos.get(position);
			infos.remove(position);
			infos.add(0, poiInfo);
			((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			// Without coordinates the popup stays open and only a toast is shown.
			if (poiInfo.location != null) {
				baseApp.locationTitle.setText(poiInfo.name);
				// 置换店铺
				new ShopListTask()
						.execute(poiInfo.location.latitude + "",
								poiInfo.location.longitude + "");
				pop.dismiss();

				// The place is matched to a stored address by exact name equality, and only the
				// first match is reported to the server.
				List<Address> ads = db.findAll(Address.class);
				for (Address address : ads) {
					if (address.getAddress().equals(poiInfo.name)) {
						new SelectAddressTask().execute(address);
						break;
					}
				}

			} else {
				Toast.makeText(this, poiInfo.name + "坐标为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			pop.dismiss();
		}
	}

	/**
	 * Turns a latitude/longitude pair into a list of shops from the server, or null on any
	 * failure.
	 */
	private class ShopListTask extends AsyncTask<String, Void, List<Shop>> {

		@Override
		protected List<Shop> doInBackground(String... params) {
			String latitude = params[0];
			String longitude = params[1];
			List<Shop> ret = null;
			try {
				String url = getString(R.string.app_server) + "/shopList.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Latitude goes as `location_x` and longitude as `location_y`. The phone number
				// and OS tag are added only for a logged-in user who has a phone number.
				nameValuePairs.add(new BasicNameValuePair("location_x",
						latitude));
				nameValuePairs.add(new BasicNameValuePair("location_y",
						longitude));
				if (baseApp.getAdmin() != null && baseApp.getAdmin().getPhoneNo() != null) {
					nameValuePairs.add(new BasicNameValuePair("phoneNo", baseApp.getAdmin().getPhoneNo()));
					nameValuePairs.add(new BasicNameValuePair("os", "android" +"_" + Build.VERSION.RELEASE));
				}
				
				JSONObject json = NetUtil.getUNZIPPost(url, nameValuePairs,
						MainActivity.this, "UTF-8");

				// A null response yields null, which shows the network error toast. A missing
				// `shops` key or bad shop JSON throws and also ends in null, while an empty array
				// yields an empty list and the empty view.
				if (json != null) {
					ret = new ArrayList<Shop>();
					JSONArray shops = json.getJSONArray("shops");
					for (int i = 0; i < shops.length(); i++) {
						JSONObject jsonShop = shops.getJSONObject(i);
						ret.add(Shop.instanceByJson(jsonShop));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = null;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(List<Shop> result) {
			if (result != null) {
				setUpHomeTabs(result);
			} else {
				Toast.makeText(MainActivity.this, "网络连接错误!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	/** 向服务端提交选中的地址，并用返回的地址列表刷新本地数据 */
	private class SelectAddressTask extends
			AsyncTask<Address, Void, AdressListVO> {

		private Address ads;

		@Override
		protected AdressListVO doInBackground(Address... params) {
			// `doInBackground` always returns a non-null VO. Its address list is set only when the
			// response parses, so `onPostExecute` can check that list without a null check on the
			// VO.
			this.ads = params[0];

			String phone = params[0].getAdminPhone();
			String address_id = params[0].getId() + "";

			AdressListVO vo = new AdressListVO();
			System.err.println(phone + "," + address_id);
			try {
				String url = getString(R.string.app_server)
						+ "/addressSelect.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("phoneNo", phone));
				nameValuePairs.add(new BasicNameValuePair("address_id",
						address_id));

				JSONObject json = NetUtil.getUNZIPPost(url, nameValuePairs,
						MainActivity.this, "UTF-8");

				if (json != null) {
					List<Address> ret = new ArrayList<Address>();
					JSONArray ads = json.getJSONArray("addressList");
					for (int i = 0; i < ads.length(); i++) {
						JSONObject jsonAddress = ads.getJSONObject(i);
						Address ad = Address.instanceByJson(jsonAddress);
						ret.add(ad);
					}
					vo.setAds(ret);// 返回地址对象LIST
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
				// The table is deleted before saving so the local addresses mirror the server's
				// list exactly; an empty list from the server clears every stored address.
				db.deleteAll(Address.class);
				for (int i = 0; i < result.getAds().size(); i++) {
					Address ad = result.getAds().get(i);
					db.save(ad);
				}
			}
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		// Branches on the result code the child screen set. 999 carries a picked place as a
		// `PoiInfo`, and 888 carries a `GoodsCate` that opens the category fragment under the key
		// "key".
		switch (resultCode) {
		case 999:
			if (data != null && data.getParcelableExtra("location") != null) {
				PoiInfo poi = data.getParcelableExtra("location");
				if (poi.location == null) {
					Toast.makeText(this, poi.name + "坐标为空", Toast.LENGTH_SHORT).show();
					break;
				}
				new ShopListTask().execute(poi.location.latitude + "",
						poi.location.longitude + "");
				baseApp.locationTitle.setText(poi.name);
				pop.dismiss();
			}
			break;

		case 777:
			if (data != null&&data.getStringExtra("shopid")!=null) {
				data.getStringExtra("shopid");
			}
			break;
		case 888:
			if (data != null && data.getSerializableExtra("cate") != null) {
				GoodsCate goodsCate = (GoodsCate) data.getSerializableExtra("cate");
				Bundle bundle = new Bundle();
				bundle.putSerializable("key", goodsCate);
				loadFragment(new ActivityGoodsByCate(), bundle);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A `goodsCode` extra opens the category fragment with the code under "key2" instead of a
		// category object.
		String goodsCode = intent.getStringExtra("goodsCode");
		if(goodsCode !=null){
			Bundle bundle = new Bundle();
			bundle.putString("key2", goodsCode);
			loadFragment(new ActivityGoodsByCate(),bundle);
		}else{
			intent.getSerializableExtra("shopid");
		}
	}

	/**
	 * 系统检查更新
	 */
	@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
	private void showUpdateDialog(Context context) {
		// The handler is created here on the main thread, so `handleMessage`, and the dialog it
		// builds, run on the UI thread.
		new CheckUpdt(this,baseApp, new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == CheckUpdt.TO_DOWNLOAD) {
					// TO_DOWNLOAD means a newer version is available. Name, download URI and update
					// type come from baseApp.getApk().
					final AlertDialog alert = new AlertDialog(MainActivity.this)
							.builder();
					alert.setTitle("检测到新版本").setCancelable(false)
							.setMsg(baseApp.getApk().getKey2() + "是否下载更新?");
					// Update type "0" marks an optional update; any other value, or null, is
					// treated as mandatory.
					final String updatetype = baseApp.getApk().getKey6();
					alert.setPositiveButton("下载", new View.OnClickListener() {
						public void onClick(View v) {
							Uri uri = Uri.parse(baseApp.getApk().getKey3());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							// For an optional update, starting the download just closes the
							// dialog. For a mandatory one, it finishes the activity and exits the
							// process after handing the URI to the viewer.
							if (updatetype != null
									&& Integer.parseInt(updatetype) == 0) {
								alert.dismiss();
							} else {
								finish();
								System.exit(0);
							}
						}
					});
					// The cancel button exists only for optional updates. Because the dialog is
					// also not cancelable, a mandatory update leaves download as the only way out.
					if (updatetype != null && Integer.parseInt(updatetype) == 0) {
						alert.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
					}
					alert.show();
				}

			}
		}).start();
	}

}
