/*
 * Footer for one cart order. It totals the selected items and enables the confirm button only once
 * the total reaches 29.00. On confirm it asks the server whether the shop delivers to the address.
 * The constructor and setOrder rebuild the total from the item list, while changeData moves it by
 * one unit price. Both share the money field and the same tip and button rules. A click starts
 * CheckSendTask, which on success opens the order-creation screen with the order id and the user's
 * remain value.
 */
package com.fx.hrzkg.widget.shopCarListView;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.pojo.User;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderItemFooterView extends RelativeLayout {

	private Context mContext;
	private Order odr;
	private Address address;
	private View footer;
	private TextView tt_price;// 商品总价钱
	private TextView lb_tip;// 提示信息
	private Button order_confirm_btn;
	private BaseApp baseApp;
	/**
	 * Running total of selected lines; changeData edits it in place, so initFooterData must set it
	 * first.
	 */
	private double money = 0.00;

	public OrderItemFooterView(BaseApp app, Context context, Order order,
			Address ads) {
		super(context);
		baseApp = app;
		mContext = context;
		odr = order;
		address = ads;
		// With a non-null root, inflate attaches the layout to this view and returns this view, so
		// footer is this view itself.
		footer = LayoutInflater.from(context).inflate(
				R.layout.shopping_cart_list_item_footer, this);
		tt_price = (TextView) footer.findViewById(R.id.tt_price);
		lb_tip = (TextView) footer.findViewById(R.id.lb_tip);
		order_confirm_btn = (Button) footer
				.findViewById(R.id.order_confirm_btn);
		order_confirm_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are read at click time, so an order set later through setOrder is the one
				// checked; the address stays the one passed to the constructor.
				new CheckSendTask()
						.execute(new String[] { address.getX() + "",
								address.getY() + "", odr.getGoods_shopId() + "",
								baseApp.getAdmin().getPhoneNo() });
			}
		});
		initFooterData(order.getItems().getList());
	}

	/** Shows the given order instead, as a recycled cart row does. */
	public void setOrder(Order order) {
		odr = order;
		initFooterData(order.getItems().getList());
	}

	/**
	 * Rebuilds the total from scratch, adding price times count for lines whose selected flag is
	 * 1. For example, 12.50 x 2 selected plus an unselected 5.00 line gives 25.00, which is under
	 * 29.00, so the tip shows 4.00 and the button is disabled.
	 */
	public void initFooterData(List<OrderItem> items) {
		money = 0;
		for (OrderItem oi : items) {
			if (oi.getSelected() == 1)
				money += (oi.getGoods_priceSale() * oi.getCnt());
		}
		tt_price.setText("￥" + String.format("%.2f", money));
		if (money < 29.00) {
			lb_tip.setVisibility(View.VISIBLE);
			lb_tip.setText("还差￥" + String.format("%.2f", 29 - money) + "起送");
			order_confirm_btn.setEnabled(false);
		} else {
			lb_tip.setVisibility(View.INVISIBLE);
			order_confirm_btn.setEnabled(true);
		}
	}

	/**
	 * Shifts the total by exactly one unit price per call without rereading the item list, so
	 * callers must call it once per unit changed.
	 */
	public void changeData(OrderItem oi, boolean isAdd) {
		if (isAdd) {
			money += oi.getGoods_priceSale();
		} else {
			money -= oi.getGoods_priceSale();
		}
		// Formatting with Locale.US keeps a dot decimal separator that parseDouble accepts, and
		// the round trip clears float drift, e.g. 0.1 + 0.2 = 0.30000000000000004 becomes 0.3.
		money = Double.parseDouble(String.format(Locale.US, "%.2f", money));
		if (money < 29.00) {
			lb_tip.setVisibility(View.VISIBLE);
			lb_tip.setText("还差￥" + String.format("%.2f", 29 - money) + "起送");
			order_confirm_btn.setEnabled(false);
		} else {
			lb_tip.setVisibility(View.INVISIBLE);
			order_confirm_btn.setEnabled(true);
		}
		tt_price.setText("￥" + String.format("%.2f", money));
	}

	/**
	 * Runs the delivery check off the UI thread; params must be x, y, shop id and phone number, in
	 * that order.
	 */
	private class CheckSendTask extends AsyncTask<String, Void, User> {
		/** Whether the server gave a readable answer. */
		private boolean answered;

		@Override
		protected User doInBackground(String... params) {
			String lx = params[0];
			String ly = params[1];
			String shopNo = params[2];
			String phoneNo = params[3];
			User ret = null;
			String url = null;
			try {
				url = mContext.getString(R.string.app_server)
						+ "/checkSendAndRemain.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("location_x", lx));
				nameValuePairs.add(new BasicNameValuePair("location_y", ly));
				nameValuePairs.add(new BasicNameValuePair("shopNo", shopNo));
				nameValuePairs.add(new BasicNameValuePair("phoneNo", phoneNo));
				JSONObject jb = NetUtil.getUNZIPPost(url, nameValuePairs,
						mContext, "UTF-8");
				// Only errorCode 0 yields a user; a null response, another code or a parse
				// exception all leave ret null; answered is set only when a reply was read.
				if (jb != null && jb.getInt("errorCode") == 0) {
					ret = User.instanceByJson(jb.getJSONObject("user"));
				}
				answered = jb != null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(User result) {
			// A refusal is reported as an out-of-range address, anything else as a network error.
			if (result == null) {
				Toast.makeText(mContext, answered ? "当前配送地址未在店铺配送范围内,请更换！" : "网络连接错误!",
						Toast.LENGTH_SHORT).show();
			} else {
				// The target activity is named by a string, so a wrong name only shows up at run
				// time.
				Intent intent = new Intent();
				intent.setClassName(mContext,
						"com.fx.hrzkg.activity.ActivityOrderCreate");
				intent.putExtra("orderId", odr.getId().intValue());
				intent.putExtra("user_remain", result.getRemain());
				mContext.startActivity(intent);
			}
			super.onPostExecute(result);
		}
	}

}
