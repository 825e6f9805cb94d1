/*
 * Shows the order confirmation screen for an order loaded from the local FinalDb by the "orderId"
 * extra, and submits that order to the server. onCreate runs sumTotalPrice first because the price
 * fields it fills are read by setUp_center, setUp_bottom and the pay screen. The user picks a
 * delivery slot in a picker dialog, which sets timetxt, and enters a remark in
 * ActivityOrderBakEdit, which comes back through onActivityResult into bak. goPay checks for an
 * address and a slot, builds the item payload and runs MakeOrderTask. That task posts the order
 * and, when it gets an order number, opens ActivityOrderPay.
 */
package com.fx.hrzkg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.main_modules.OrderCreateBottom;
import com.fx.hrzkg.main_modules.OrderCreateCenter;
import com.fx.hrzkg.main_modules.ShopCarHeader;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.widget.pickerview.MyAlertDialog;
import com.fx.hrzkg.widget.pickerview.OptionsPickerView;
import com.fx.hrzkg.widget.pickerview.PickerBean;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 确认订单页面
 * 
 */
public class ActivityOrderCreate extends Activity {

	/**
	 * Stays null until a slot is confirmed in the picker, and goPay refuses to submit while it is
	 * null or blank.
	 */
	private String timetxt;
	private int oid;
	private Intent intent;
	private BaseApp baseApp;
	private FinalDb db;
	private Order odr;
	private ShopCarHeader order_ly_top;// 订单顶部Layout,显示送货地址联系电话信息
	private OrderCreateCenter order_ly_center;// 订单中间Layout,显示购买物品列表信息
	private OrderCreateBottom order_ly_bottom;// 订单底部Layout,显示订单总额信息
	private TextView order_bottom_total_price;

	// pick
	private ArrayList<PickerBean> options1Items = new ArrayList<PickerBean>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	private Address address;

	/**
	 * Sent as the remark parameter, so an order without a remark sends an empty string.
	 */
	private String bak = "";

	/**
	 * These totals accumulate across calls and are never reset, so sumTotalPrice must run only
	 * once per activity. price_sd starts as the base delivery fee of 3.
	 */
	int weight_tt = 0;
	double price_result = 0;
	double price_tt = 0;
	double price_sd = 3;
	double price_dj = 0;
	double price_95z = 0;
	double remain_out = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_create_main);

		baseApp = (BaseApp) getApplication();
		order_bottom_total_price = (TextView) findViewById(R.id.order_bottom_total_price);
		intent = getIntent();
		db = FinalDb.create(this);
		// 获取订单
		oid = intent.getIntExtra("orderId", 0);
		odr = db.findById(oid, Order.class);
		// A missing extra gives 0, which means no balance is deducted.
		double userRemain = intent.getDoubleExtra("user_remain", 0.00d);

		sumTotalPrice(userRemain);
		order_bottom_total_price.setText("￥" + String.format("%.2f", price_result));

		setUp_top();
		setUp_center();
		setUp_bottom();

	}

	/**
	 * Worked example: one selected item at price 30 and weight 6000 with count 2 gives price_tt 60
	 * and weight_tt 12000. 60 is not above 69, so the fee stays 3, and the overweight part of 2000
	 * adds 0.5, making the fee 3.5. With a balance of 100 the deduction is 63.5 and the result is
	 * 0. With a balance of 20 the deduction is 20 and the result is 43.5.
	 */
	private void sumTotalPrice(double remainPrice_in) {
		price_dj = remainPrice_in;

		List<OrderItem> items = odr.getItems().getList();
		Iterator<OrderItem> it = items.iterator();
		while (it.hasNext()) {

			OrderItem oi = it.next();
			// Only items flagged as selected count toward the totals, the same filter goPay uses
			// for the payload.
			if (oi.getSelected() == 1) {
				price_tt += (oi.getGoods_priceSale() * oi.getCnt());
				weight_tt += (oi.getGoods_weight() * oi.getCnt());

			}

		}
		// 配送费
		if (price_tt > 69) {
			// The check is strictly greater than 69, so a subtotal of exactly 69 still pays the
			// fee.
			price_sd = 0;
		}

		// 额外的重量

		if (weight_tt > 10000) {
			// Integer division drops partial thousands: weight 10999 adds nothing and 11000 adds
			// 0.5. This runs after the free-delivery check, so an overweight order pays the
			// surcharge even when the base fee was waived.
			int overNum = weight_tt - 10000;
			price_sd += (overNum / 1000) * 0.5;
		}

		// 计算抵扣额

		if (price_dj <= 0) {
			remain_out = 0;
		} else {

			// The deduction is capped at the order total, so price_result never goes below zero.
			if (price_dj - (price_tt + price_sd) >= 0) {
				remain_out = price_tt + price_sd;
			} else {
				remain_out = price_dj;
			}
		}

		// 计算总额

		price_result = (price_tt + price_sd) - remain_out;
	}

	public void setUp_top() {
		// Takes the first address marked selected; if there is none, address stays null, the header
		// stays blank and goPay asks for one.
		List<Address> adss = db.findAllByWhere(Address.class, "selected = 1");
		if (adss != null && adss.size() > 0) {
			address = adss.get(0);
		}
		order_ly_top = (ShopCarHeader) findViewById(R.id.order_ly_top);
		order_ly_top.disableClick();
		if (address != null) {
			order_ly_top.setAddress(address);
		}
	}

	public void setUp_center() {
		order_ly_center = (OrderCreateCenter) findViewById(R.id.order_ly_center);
		// Passed in this order: total weight, total including delivery, and delivery fee.
		String[] datas = { weight_tt + "", String.format("%.2f", price_tt + price_sd),
				String.format("%.2f", price_sd) };

		// 选择器
		OptionsPickerView pvOptions = new OptionsPickerView(this);
		// Appended to the field lists, which stay correct only because setUp_center runs once.
		options1Items.add(new PickerBean(0, "今天"));
		options1Items.add(new PickerBean(1, "明天"));

		// 选项2
		ArrayList<String> options2Items_01 = new ArrayList<String>();
		options2Items_01.add("上午(08:00--11:30)");
		options2Items_01.add("下午(13:00--17:00)");
		options2Items_01.add("傍晚(17:00--19:00)");

		// A single slot list is used for both days, which is why the listener always reads index
		// 0.
		options2Items.add(options2Items_01);
		pvOptions.setPicker(options1Items, options2Items, null, false);
		pvOptions.setCyclic(false);
		// 设置默认选中的项目
		pvOptions.setSelectOptions(0, 0);
		// 监听确定选择按钮
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// 返回的分别是三个级别的选中位置
				timetxt = options1Items.get(options1).getPickerViewText() + options2Items.get(0).get(option2);

				order_ly_center.deal_item_time_content.setText(timetxt);
				System.err.println("-=-=-=-=-=-=..");
			}
		});

		View contentview = pvOptions.makeView();
		// The dialog is built once here and shown again each time the center layout's click
		// listener fires.
		MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle("").setView(contentview)
				.setNegativeButton("确定", pvOptions);

		order_ly_center.setData(odr, datas, new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
	}

	public void setUp_bottom() {
		order_ly_bottom = (OrderCreateBottom) findViewById(R.id.order_ly_bottom);
		// In order: subtotal, delivery fee, balance deduction, price_95z and the final amount.
		String[] datas = { "￥" + String.format("%.2f", price_tt), "+￥" + String.format("%.2f", price_sd),
				"-￥" + String.format("%.2f", remain_out), "-￥" + String.format("%.2f", price_95z),
				"￥" + String.format("%.2f", price_result) };
		order_ly_bottom.setData(datas);
		// 留言
		order_ly_bottom.order_remark_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityOrderCreate.this, ActivityOrderBakEdit.class);
				// 打开留言编辑页,结果在onActivityResult中处理
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 去付款
	 */
	public void goPay(View view) {
		// The address is checked before the delivery time, so a user missing both sees only the
		// address message.
		if (address == null) {
			Toast.makeText(this, "请先选择收货地址!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (timetxt != null && !"".equals(timetxt.trim())) {
			StringBuffer orderJson = new StringBuffer();

			List<OrderItem> items = new ArrayList<OrderItem>();
			for (OrderItem oi : odr.getItems().getList()) {
				if (oi.getSelected() == 1) {
					items.add(oi);
				}
			}
			Iterator<OrderItem> it = items.iterator();

			// The payload is built by hand with unquoted keys, so the server has to accept that
			// loose JSON form; only the selected items are sent.
			orderJson.append("{items:[");
			while (it.hasNext()) {
				OrderItem oi = it.next();
				// Each entry looks like
				// {count:2,goods:{shopId:5,goodsId:9,priceSale:30.00,weight:6000}}, and a comma is
				// added only between entries.
				orderJson.append("{count:" + oi.getCnt() + ",goods:{shopId:" + oi.getGoods_shopId() + ",goodsId:"
						+ oi.getGoods_id() + ",priceSale:" + String.format("%.2f", oi.getGoods_priceSale()) + ",weight:"
						+ oi.getGoods_weight() + "}}");
				if (it.hasNext()) {
					orderJson.append(",");
				}
			}
			orderJson.append("]}");

			// The array order must match the indexes read in doInBackground. Address and detail
			// are joined with no separator.
			new MakeOrderTask().execute(new String[] {address.getAddress() + address.getAddressDetail(),
					address.getPhoneNo(), address.getName(), address.getAdminPhone(), timetxt, odr.getGoods_shopId() + "",
					bak, orderJson.toString() });

		} else {
			Toast.makeText(this, "请先选择配送时间!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 返回
	 */
	public void goBack(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child activities are started with request code 1, so only the result code is
		// checked, and a result of 1 is read as a remark.
		switch (resultCode) {
		case 1:
			bak = data.getStringExtra("bak");// 留言编辑页返回的留言
			// When the extra is absent the label keeps its old text.
			if(bak!=null){
				order_ly_bottom.order_remark_view.setText(bak);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 提交订单到服务器端
	 */
	private class MakeOrderTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String userAddress = params[0];
			String userPhone = params[1];
			String userName = params[2];
			String adminPhone = params[3];
			String sendTime = params[4];
			String shopId = params[5];
			String remark = params[6];
			String orderJson = params[7];
			String ret = null;

			try {
				String url = getString(R.string.app_server) + "/makeOrder.action";

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// 将要传递参数存储起来
				nameValuePairs.add(new BasicNameValuePair("orderJson", orderJson));
				nameValuePairs.add(new BasicNameValuePair("userAddress", userAddress));
				nameValuePairs.add(new BasicNameValuePair("userPhone", userPhone));
				nameValuePairs.add(new BasicNameValuePair("userName", userName));
				nameValuePairs.add(new BasicNameValuePair("adminPhone", adminPhone));
				nameValuePairs.add(new BasicNameValuePair("sendTime", sendTime));
				nameValuePairs.add(new BasicNameValuePair("shopId", shopId));
				nameValuePairs.add(new BasicNameValuePair("remark", remark));
				JSONObject jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityOrderCreate.this, "UTF-8");
				if (jb != null) {
					// getString throws if orderNo is missing; the catch below handles that and ret
					// stays null.
					ret = jb.getString("orderNo");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Intent itt = new Intent();
				itt.setClass(ActivityOrderCreate.this, ActivityOrderPay.class);
				itt.putExtra("orderNo", result);
				itt.putExtra("orderId", oid);
				// Amounts go to the pay screen as two-decimal strings, and price_last repeats the
				// price_result calculation.
				itt.putExtra("price_tt", String.format("%.2f", price_tt + price_sd));
				itt.putExtra("remain_out", String.format("%.2f", remain_out));
				itt.putExtra("price_last", String.format("%.2f", (price_tt + price_sd) - remain_out));
				startActivityForResult(itt, 1);
			} else {
				Toast.makeText(ActivityOrderCreate.this, "网络连接错误!", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

}
