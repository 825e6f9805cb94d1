/*
 * On creation, fills four labels from string extras and then, using the int extra orderId, deletes
 * that stored Order's selected items from the local afinal database. It also drops those items
 * from BaseApp's shopCarItem map, lowers the shared cart count by their quantities and relabels
 * the floating cart button.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 订单支付
 * Shows the order made on the server and takes its selected items out of the local cart.
 */
public class ActivityOrderPay extends Activity {
	private BaseApp baseApp;
	private FinalDb db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		baseApp = (BaseApp) getApplication();
		db = FinalDb.create(this);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.pay_order_no)).setText(intent.getStringExtra("orderNo"));
		((TextView) findViewById(R.id.pay_price_tt)).setText("￥" + intent.getStringExtra("price_tt"));
		((TextView) findViewById(R.id.pay_remain_out)).setText("-￥" + intent.getStringExtra("remain_out"));
		((TextView) findViewById(R.id.pay_price_last)).setText("￥" + intent.getStringExtra("price_last"));
		removeFromCart(intent.getIntExtra("orderId", 0));
	}

	/**
	 * The ordered (selected) items leave the cart; the local order goes too when none is left.
	 */
	private void removeFromCart(int oid) {
		Order odr = db.findById(oid, Order.class);
		// The order is used without a null check, so a stored Order must exist under oid.
		List<OrderItem> items = odr.getItems().getList();
		int left = 0;
		for (OrderItem oi : items) {
			if (oi.getSelected() == 1) {
				db.delete(oi);
				// shopCarItem is keyed by the goods id as text, hence the + "".
				baseApp.shopCarItem.remove(oi.getGoods_id() + "");
				// The count drops by each item's quantity; a count of 5 minus an item with cnt 2
				// leaves 3.
				baseApp.setCurrentCnt(baseApp.getCurrentCnt() - oi.getCnt());
			} else {
				left++;
			}
		}
		// Only unselected items add to left; with three items and one unselected, the order row
		// stays.
		if (left == 0) {
			db.delete(odr);
		}
		// A zero count shows an empty label rather than "0".
		baseApp.getFloatBtn().setText(baseApp.getCurrentCnt() == 0 ? "" : baseApp.getCurrentCnt() + "");
	}

	public void goBack(View view) {
		finish();
	}
}
