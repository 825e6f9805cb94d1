/*
 * Lists the items of one shop order, each with a name, price, image, count, plus and minus buttons
 * and a checkbox. Check states are held per position in isCheckMap and mirrored to each item's
 * selected flag, which is saved through FinalDb; the footer is refreshed, and the owner's
 * select-all box follows whether every row is checked. The plus and minus buttons act only on
 * checked rows and update the item, the app-wide count, the app's shopCarItem map and an EventBus
 * post. Tapping an image loads the goods in GoodsTask and opens the product page.
 */
package com.fx.hrzkg.widget.shopCarListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fx.hrzkg.R;
import com.fx.hrzkg.activity.ActivityProductDetail;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Goods;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.widget.util.NetUtil;
import com.kale.activityoptions.ActivityCompatICS;
import com.kale.activityoptions.ActivityOptionsCompatICS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

public class MListItemAdapter extends BaseAdapter {
	List<OrderItem> list;
	LayoutInflater mInflater;
	Context context;
	/**
	 * Keyed by position, so it is loaded again from the items after a removal.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	FinalDb db;
	BaseApp baseApp;
	OrderItemFooterView footer;
	DoEnd doEnd;
	CheckBox allCheck;
	ImageView icon;

	public MListItemAdapter(OrderItemFooterView footer, BaseApp baseApp,
			Context c, List<OrderItem> list, CheckBox allCheck, DoEnd doEnd) {
		this.baseApp = baseApp;
		this.footer = footer;
		this.context = c;
		this.list = list;
		this.mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.db = FinalDb.create(baseApp);
		this.doEnd = doEnd;
		this.allCheck = allCheck;
		configCheckMap(null);
	}

	/**
	 * Passing null reloads the map from each item's selected flag, with non-zero meaning checked,
	 * so items with 1 and 0 give {0: true, 1: false}. Passing true or false sets every position to
	 * that value and writes each item to the database. An empty list leaves the map untouched.
	 */
	public void configCheckMap(Boolean bool) {
		for (int i = 0; i < list.size(); i++) {
			OrderItem orderItem = list.get(i);
			if (bool != null) {
				isCheckMap.put(i, bool);
				orderItem.setSelected(bool ? 1 : 0);
				db.update(orderItem);
			} else {
				isCheckMap.put(i, orderItem.getSelected() != 0);
			}
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shopping_cart_list_item,
					null);
			holder = new Holder();
			holder.shopping_cart_item_name = (TextView) convertView
					.findViewById(R.id.shopping_cart_item_name);
			holder.shopping_cart_item_price = (TextView) convertView
					.findViewById(R.id.shopping_cart_item_price);
			holder.shopping_cart_item_avater = (ImageView) convertView
					.findViewById(R.id.shopping_cart_item_avater);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.shopping_cart_item_product_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final OrderItem orderItem = this.list.get(position);
		holder.shopping_cart_item_name.setText(orderItem.getGoods_name());
		// Formats with two decimals in the default locale, so 12.5 shows as 12.50.
		String price = String.format("%.2f",
				orderItem.getGoods_priceSale());
		holder.shopping_cart_item_price.setText("￥" + price);
		baseApp.finalBitmap.display(holder.shopping_cart_item_avater,
				orderItem.getGoods_imageUrl() + "A.jpg");

		final Holder holder1 = holder;

		holder.shopping_cart_item_avater
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tapped image is remembered for the transition in onPostExecute; a
						// second tap before the task finishes replaces it.
						icon = holder1.shopping_cart_item_avater;
						new GoodsTask().execute(orderItem.getGoods_shopId()
								+ "", orderItem.getGoods_id() + "");
					}
				});

		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// All-checked holds only when every position in the map is true; with three items
				// and the first two already checked, checking the third sets the select-all box.
				isCheckMap.put(position, isChecked);
				boolean ret = true;
				for (int i = 0; i < list.size(); i++) {
					if (!isCheckMap.get(i)) {
						ret = false;
						break;
					}
				}
				allCheck.setChecked(ret);
				orderItem.setSelected(isChecked ? 1 : 0);
				db.update(orderItem);
				// The footer is handed the whole list after the flag is saved, so it sees the new
				// selection.
				footer.initFooterData(list);
			}
		});
		// A position not yet in the map counts as unchecked.
		if (isCheckMap.get(position) == null) {
			isCheckMap.put(position, false);
		}
		// The listener is attached before this call, so it fires whenever the recycled box's state
		// differs, writing that state back to the item and refreshing the footer.
		holder.checkbox.setChecked(isCheckMap.get(position));
		// These three views are looked up on every bind instead of being cached at inflation.
		holder.count = (TextView) convertView.findViewById(R.id.count);
		holder.count.setText(orderItem.getCnt() + "");
		holder.bt_in = (Button) convertView.findViewById(R.id.bt_in);
		holder.bt_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is read from the TextView, not from the item: "3" becomes 4 on screen
				// and in the item, and the app-wide count rises by one.
				if (holder1.checkbox.isChecked()) {
					String cnt_o = holder1.count.getText().toString();
					holder1.count.setText(Integer.parseInt(cnt_o) + 1 + "");
					baseApp.setCurrentCnt(baseApp.getCurrentCnt() + 1);
					baseApp.getFloatBtn().setText(baseApp.getCurrentCnt() + "");
					orderItem.setCnt(Integer.parseInt(cnt_o) + 1);
					db.update(orderItem);
					footer.changeData(orderItem, true);
					baseApp.shopCarItem.put(orderItem.getGoods_id() + "",
							orderItem);
					EventBus.getDefault().post(orderItem);
				}
			}
		});
		holder.bt_out = (Button) convertView.findViewById(R.id.bt_out);
		holder.bt_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder1.checkbox.isChecked()) {
					String cnt_o = holder1.count.getText().toString();
					// Above one, the count drops; at exactly one, the item is instead removed from
					// the list, the database and the app's map.
					if (Integer.parseInt(cnt_o) > 1) {
						holder1.count.setText(Integer.parseInt(cnt_o) - 1 + "");
						orderItem.setCnt(Integer.parseInt(cnt_o) - 1);
						db.update(orderItem);
						footer.changeData(orderItem, false);
						baseApp.shopCarItem.put(orderItem.getGoods_id() + "",
								orderItem);
						EventBus.getDefault().post(orderItem);
					} else if (Integer.parseInt(cnt_o) == 1) {
						list.remove(position);
						// The check states follow their items to their new positions.
						isCheckMap.clear();
						configCheckMap(null);
						db.delete(orderItem);
						footer.changeData(orderItem, false);
						MListItemAdapter.this.notifyDataSetChanged();
						baseApp.shopCarItem.remove(orderItem.getGoods_id() + "");
						// The count is zeroed before posting, so EventBus subscribers see the item
						// as removed.
						orderItem.setCnt(0);
						EventBus.getDefault().post(orderItem);
					}
					// The app-wide count drops by one in both branches.
					baseApp.setCurrentCnt(baseApp.getCurrentCnt() - 1);
					baseApp.getFloatBtn().setText(baseApp.getCurrentCnt() + "");
					// Once the last item is gone, DoEnd lets the owner delete the whole order.
					if (list.size() == 0) {
						doEnd.workCallBack(true);
					}
				}
			}
		});
		return convertView;
	}

	private class Holder {
		TextView shopping_cart_item_name;
		TextView shopping_cart_item_price;
		ImageView shopping_cart_item_avater;
		Button bt_in;
		Button bt_out;
		CheckBox checkbox;
		TextView count;
	}

	/**
	 * Takes the shop number and goods code as strings, posts them to goodsByCode.action and parses
	 * the goodsByCode object into Goods.
	 */
	private class GoodsTask extends AsyncTask<String, Void, Goods> {

		@Override
		protected Goods doInBackground(String... params) {
			String shopNo = params[0];
			String goodsCode = params[1];
			Goods ret = null;
			try {
				String url = context.getString(R.string.app_server)
						+ "/goodsByCode.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("shopNo", shopNo));
				nameValuePairs.add(new BasicNameValuePair("goodsCode",
						goodsCode));
				// A null response or a parse failure leaves ret null, and onPostExecute then
				// shows the network-error toast.
				JSONObject jb = NetUtil.getUNZIPPostXX(url, nameValuePairs,
						context, "UTF-8");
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
				Intent intent = new Intent();
				intent.putExtra("goodsInfo", result);
				intent.setClass(context, ActivityProductDetail.class);
				// The remembered image is passed as the shared element together with
				// anim_product_slider; both casts need the context to be an Activity.
				ActivityOptionsCompatICS options = ActivityOptionsCompatICS
                        .makeSceneTransitionAnimation((Activity) context, icon,
                                R.id.anim_product_slider);
				ActivityCompatICS.startActivity((Activity) context, intent,
						options.toBundle());
			} else {
				Toast.makeText(context, "网络连接错误!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Called when the list becomes empty; this adapter always passes true.
	 */
	public interface DoEnd {
		public void workCallBack(boolean delete);
	}
}
