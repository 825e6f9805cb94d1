/*
 * A LinearLayout for one order's detail. setData puts the shop name and order status in a list
 * header, the item rows in the list through the inner adapter, and the delivery fee and total in a
 * footer. Tapping an item row starts a background request that looks the goods up by shop and
 * goods code. On success it opens the product detail screen with a shared-element transition from
 * that row's icon. setData must run before any tap, because the click handler and the adapter both
 * read the items list it stores, and the Context must be an Activity.
 */
package com.fx.hrzkg.main_modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fx.hrzkg.R;
import com.fx.hrzkg.activity.ActivityProductDetail;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Goods;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.widget.AutoHightListView;
import com.fx.hrzkg.widget.SquaredImageView;
import com.fx.hrzkg.widget.util.NetUtil;
import com.kale.activityoptions.ActivityCompatICS;
import com.kale.activityoptions.ActivityOptionsCompatICS;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 订单在售商品展示
public class MyordersDetailCenter extends LinearLayout implements
		AdapterView.OnItemClickListener {

	/**
	 * Used to inflate views, read resources and the server URL, and, cast to Activity, to launch
	 * the product screen.
	 */
	private Context mContext;
	private View view;
	private BaseApp baseApp;
	private Order order;

	private AutoHightListView listview;
	private ListAdapter adapter;
	private ImageView icon;

	/**
	 * Set by setData and read by both the adapter and onItemClick, so both index the same list.
	 */
	private List<OrderItem> items;

	public MyordersDetailCenter(Context context) {
		this(context, null);
	}

	/**
	 * Inflating with this as the root attaches the layout as a child at once, so the list lookup
	 * that follows finds it.
	 */
	public MyordersDetailCenter(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.myorders_detail_center, this);
		listview = (AutoHightListView) view.findViewById(R.id.center_list);

	}

	public MyordersDetailCenter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every call adds another header and footer to the list, so the expected use is one call per
	 * view.
	 */
	public void setData(BaseApp baseApp, Order o, List<OrderItem> is) {
		this.baseApp = baseApp;
		this.items = is;
		adapter = new ListAdapter();

		// 头
		View header = LayoutInflater.from(mContext).inflate(
				mContext.getResources().getLayout(
						R.layout.myorders_detail_center_header), null);
		TextView sp_name = (TextView) header.findViewById(R.id.sp_name);
		TextView state = (TextView) header.findViewById(R.id.state);
		sp_name.setText(o.getNetShopName());
		// A non-numeric log string throws NumberFormatException here; codes outside 0–7 leave the
		// state text as the layout gave it. For example, "4" shows 配送中.
		switch (Integer.parseInt(o.getNetOrderLog())) {
		case 0:
			state.setText("未付款");
			break;
		case 1:
			state.setText("未接单");
			break;
		case 2:
			state.setText("已接单");
			break;
		case 3:
			state.setText("理货中");
			break;
		case 4:
			state.setText("配送中");
			break;
		case 5:
			state.setText("送达");
			break;
		case 6:
			state.setText("已取消");
			break;
		case 7:
			state.setText("退货");
			break;
		}
		// Header and footer go in before setAdapter, which older ListView versions require.
		listview.addHeaderView(header);

		// 尾
		View footer = LayoutInflater.from(mContext).inflate(
				mContext.getResources().getLayout(
						R.layout.myorders_detail_center_footer), null);
		TextView footer_send_money = (TextView) footer
				.findViewById(R.id.send_price);
		TextView footer_total_money = (TextView) footer
				.findViewById(R.id.total_money);
		// The prices are shown as the raw strings from the order with a yuan sign in front; no
		// rounding or formatting is done.
		footer_send_money.setText("￥" + o.getNetOrderPriceSend());
		footer_total_money.setText("￥" + o.getNetOrderTotalPrice());
		listview.addFooterView(footer);

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Positions count the header as 0, so item i sits at position i+1. With 3 items, positions 1–3
	 * are items and 4 is the footer, which the range check drops.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳过头和尾
		if (position < 1 || position > items.size()) {
			return;
		}
		OrderItem item = items.get(position - 1);
		// Only item rows carry a Holder tag, which is why header and footer taps are filtered out
		// before this cast.
		ListAdapter.Holder h = (ListAdapter.Holder) view.getTag();
		// Kept in a field because onPostExecute runs later and needs it as the shared element for
		// the transition.
		icon = h.icon;
		GoodsTask goodsTask = new GoodsTask();
		goodsTask.execute("" + item.getGoods_shopId(), "" + item.getGoods_id());
	}

	private class GoodsTask extends AsyncTask<String, Void, Goods> {

		/**
		 * Posts shopNo and goodsCode to goodsByCode.action. A null response or any exception
		 * leaves the result null, which onPostExecute reports as a network error.
		 */
		@Override
		protected Goods doInBackground(String... params) {
			Goods ret = null;
			String shopNo = params[0];
			String goodsCode = params[1];
			try {
				String url = mContext.getString(R.string.app_server)
						+ "/goodsByCode.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("shopNo", shopNo));
				nameValuePairs
						.add(new BasicNameValuePair("goodsCode", goodsCode));
				JSONObject jb = NetUtil.getUNZIPPostXX(url, nameValuePairs,
						mContext, "UTF-8");
				if (jb != null) {
					JSONObject jhomegoods = jb.getJSONObject("goodsByCode");
					ret = Goods.instanceByJson(jhomegoods);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Goods result) {
			if (result != null) {
				final Intent intent = new Intent();
				intent.putExtra("goodsInfo", result);
				intent.setClass(mContext, ActivityProductDetail.class);
				ActivityOptionsCompatICS options = ActivityOptionsCompatICS
						.makeSceneTransitionAnimation((Activity) mContext, icon,
								R.id.anim_product_slider);
				ActivityCompatICS.startActivity((Activity) mContext, intent,
						options.toBundle());

			} else {
				Toast.makeText(mContext, "网络连接错误!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * getCount covers only the items. The ListView adds header and footer around these positions
	 * itself.
	 */
	private class ListAdapter extends BaseAdapter {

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
			// Every id is 0; the click handler goes by position, not id.
			return 0;
		}

		/**
		 * Rows are recycled through the Holder tag. The price shown is unit price times count, so
		 * 12.5 × 2 shows ￥25.0, with no fixed decimals.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderItem item = items.get(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.myorders_detail_center_item, null);
				holder = new Holder();
				convertView.setTag(holder);
				holder.icon = (SquaredImageView) convertView
						.findViewById(R.id.icon);
				holder.product_name = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.product_count = (TextView) convertView
						.findViewById(R.id.product_count);
				holder.product_price = (TextView) convertView
						.findViewById(R.id.product_price);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The thumbnail URL is the item's image URL with "A.jpg" appended.
			baseApp.finalBitmap.display(holder.icon, item.getGoods_imageUrl()
					+ "A.jpg");
			holder.product_name.setText(item.getGoods_name());
			holder.product_count.setText("x" + item.getCnt());
			holder.product_price.setText("￥"
					+ (item.getGoods_priceSale() * item.getCnt()));

			return convertView;
		}

		class Holder {
			SquaredImageView icon;
			TextView product_name;
			TextView product_count;
			TextView product_price;
		}
	}
}
