/*
 * Shows one shop's block on the order-creation screen. setData fills in the shop name and keeps
 * only the order items marked selected. It lists those items through the inner adapter, fills in
 * the delivery fee and two count fields from a string array, and hooks a caller-supplied listener
 * to the delivery-time chooser. deal_item_time_content is public so the owner can write the time
 * it picks back into this view.
 */
package com.fx.hrzkg.main_modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.widget.util.Utilty;

import java.util.ArrayList;
import java.util.List;

public class OrderCreateCenter extends LinearLayout {

	private Context mContext;
	private View view;

	private ListView center_list;
	private OrderCenterAdapter adapter;
	private List<OrderItem> items;

	private TextView deal_item_shop_name;
	/**
	 * Public so the owner can show the chosen delivery time after the chooser's listener has run.
	 */
	public TextView deal_item_time_content;
	private TextView deal_item_products_total_count2;
	private TextView send_price;
	private TextView deal_item_products_total_count4;
	private View deal_item_choose_time;

	public OrderCreateCenter(Context context) {
		this(context, null);
	}

	public OrderCreateCenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.order_create_deal_item, this);
		center_list = (ListView) view.findViewById(R.id.center_list);
		deal_item_shop_name = (TextView) view
				.findViewById(R.id.deal_item_shop_name);
		send_price = (TextView) view.findViewById(R.id.send_price);
		deal_item_products_total_count2 = (TextView) view
				.findViewById(R.id.deal_item_products_total_count2);
		deal_item_products_total_count4 = (TextView) view
				.findViewById(R.id.deal_item_products_total_count4);
		deal_item_choose_time = view.findViewById(R.id.deal_item_choose_time);
		deal_item_time_content = (TextView) view
				.findViewById(R.id.deal_item_time_content);
	}

	public OrderCreateCenter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * data is read by position: 0 and 1 go to the two count fields, and 2 is the delivery fee,
	 * shown with a yuan sign. An array shorter than three throws.
	 */
	public void setData(Order order, String[] data,
			View.OnClickListener onClickListener) {
		deal_item_shop_name.setText(order.getGoods_shopName());
		// 选择购物车的某些商品
		List<OrderItem> selecteds = new ArrayList<OrderItem>();
		// Only items whose selected flag is 1 are listed; for example, 4 cart items with 2
		// selected give 2 rows.
		for (OrderItem one : order.getItems().getList()) {
			if (one.getSelected() == 1) {
				selecteds.add(one);
			}
		}
		this.items = selecteds;
		adapter = new OrderCenterAdapter();
		center_list.setAdapter(adapter);
		// Called after setAdapter, so the new adapter is already attached when the list is sized.
		Utilty.setListViewHeightBasedOnChildren(center_list);
		adapter.notifyDataSetInvalidated();

		send_price.setText("￥" + data[2]);
		deal_item_products_total_count2.setText(data[0]);
		deal_item_products_total_count4.setText(data[1]);
		deal_item_choose_time.setOnClickListener(onClickListener);
	}

	/**
	 * Reads the filtered items field, so it reflects the list from the latest setData.
	 */
	private class OrderCenterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The Holder is reused, but its views are looked up again on every call, recycled or not.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderItem oi = items.get(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_create_product_item, null);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.product_price = (TextView) convertView
					.findViewById(R.id.product_price);
			holder.product_count = (TextView) convertView
					.findViewById(R.id.product_count);
			holder.product_name.setText(oi.getGoods_name());
			holder.product_count.setText("x" + oi.getCnt());
			// The line total is unit price times count, formatted to two decimals, so 3.5 × 3
			// shows ￥10.50.
			holder.product_price.setText("￥"
					+ String.format(
							"%.2f",
							oi.getGoods_priceSale()
									* oi.getCnt()));
			return convertView;
		}

		class Holder {
			TextView product_name;
			TextView product_count;
			TextView product_price;

		}
	}
}
