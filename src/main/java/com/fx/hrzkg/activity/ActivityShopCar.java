package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.main_modules.ShopCarHeader;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.widget.shopCarListView.MListAdapter;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 购物车
 * Lists the stored orders, one group per shop, under the selected delivery address.
 */
public class ActivityShopCar extends Activity {
	private BaseApp baseApp;
	private FinalDb db;
	private ListView shopcar_list;
	private View null_cart;
	private ShopCarHeader header;
	private Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_car);
		baseApp = (BaseApp) getApplication();
		db = FinalDb.create(this);
		shopcar_list = (ListView) findViewById(R.id.shopcar_list);
		null_cart = findViewById(R.id.null_cart);
		initUI();
	}

	/**
	 * An empty cart only shows null_cart; otherwise a user and a delivery address come first.
	 */
	private void initUI() {
		// A null where clause lists every stored order.
		List<Order> orders = db.findAllByWhere(Order.class, null);
		if (orders.isEmpty()) {
			null_cart.setVisibility(View.VISIBLE);
			return;
		}
		// Login is checked after the empty check, so an empty cart never asks for a login.
		if (baseApp.getAdmin() == null) {
			goLogin();
			return;
		}
		// A chosen address is kept between calls. The stored selected one is read only while none
		// is chosen.
		if (address == null) {
			List<Address> adss = db.findAllByWhere(Address.class, "selected = 1");
			if (!adss.isEmpty()) {
				address = adss.get(0);
			} else {
				goAddress();
				return;
			}
		}
		null_cart.setVisibility(View.GONE);
		// The header is added only once, since each addHeaderView adds another row. Later calls
		// only change its address.
		if (header == null) {
			header = new ShopCarHeader(this, address);
			header.findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goAddress();
				}
			});
			shopcar_list.addHeaderView(header);
		} else {
			header.setAddress(address);
		}
		// A new adapter each time, so the list matches the orders and address just read.
		shopcar_list.setAdapter(new MListAdapter(baseApp, this, orders, address));
	}

	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityLogin.class);
		// Request code 1 is login and 2 is the address book; onActivityResult tells them apart by
		// these.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_open_up, 0);
	}

	private void goAddress() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityAddress.class);
		intent.putExtra("change", true);
		startActivityForResult(intent, 2);
	}

	public void goBack(View view) {
		finish();
		// Both ways out use the same close animation.
		overridePendingTransition(0, R.anim.activity_close_down);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.activity_close_down);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 with an "address" extra means an address was picked.
		if (resultCode == 1 && data != null && data.getSerializableExtra("address") != null) {
			address = (Address) data.getSerializableExtra("address");
			// The chosen address becomes the stored selected one, which ActivityOrderCreate reads.
			for (Address ad : db.findAll(Address.class)) {
				ad.setSelected(ad.getId().equals(address.getId()) ? 1 : 0);
				db.update(ad);
			}
			initUI();
		}
		// Leaving login or the address book without a user or an address closes the cart.
		if (baseApp.getAdmin() == null || (requestCode == 2 && address == null)) {
			goBack(null);
		}
	}

	/**
	 * Coming back (from login, the address book or an order) lists the stored cart again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onActivityResult may already be closing the cart; a finishing screen is not rebuilt.
		if (!isFinishing()) {
			initUI();
		}
	}
}
