/*
 * Shopping-cart list with one row per shop order. Each row shows the shop name, a select-all
 * checkbox and a nested list of the order's items run by MListItemAdapter, with an
 * OrderItemFooterView added as that list's footer. When an order's last item is removed, the item
 * adapter calls back here to delete the order. The context must be ActivityShopCar, whose
 * null_cart view is shown once no order remains.
 */
package com.fx.hrzkg.widget.shopCarListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.activity.ActivityShopCar;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.widget.AutoHightListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MListAdapter extends BaseAdapter implements View.OnClickListener {

	List<Order> list = new ArrayList<Order>();
	LayoutInflater mInflater;
	Context context;
	FinalDb db;
	Address ads;
	BaseApp baseApp;

	public MListAdapter(BaseApp baseApp, Context c, List<Order> list, Address ads) {
		this.baseApp = baseApp;
		this.context = c;
		this.list = list;
		this.ads = ads;
		this.mInflater = LayoutInflater.from(c);
		db = FinalDb.create(c);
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
		final Order order = this.list.get(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.shopping_cart_list_item_group, null);
			holder = new Holder();
			// The footer is built with the order of the row that first inflated the view; a recycled
			// view hands it the order it now shows.
			holder.item_footer = new OrderItemFooterView(baseApp, context,
					order, ads);
			holder.list = (AutoHightListView) convertView
					.findViewById(R.id.list2);

			holder.shopping_cart_item_name = (TextView) convertView
					.findViewById(R.id.shopping_cart_item_name);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.shopping_cart_item_product_check);
			holder.list.setDividerHeight(0);
			// The footer is added only when the view is inflated; a recycled view keeps its
			// footer, so it is never added twice.
			holder.list.addFooterView(holder.item_footer);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			holder.item_footer.setOrder(order);
		}
		holder.shopping_cart_item_name.setText(order.getGoods_shopName());
		if (order != null) {
			// A new item adapter is built on each bind, which reloads the check states from the
			// items' selected flags.
			final MListItemAdapter adapter = new MListItemAdapter(holder.item_footer,
                    baseApp, context, order.getItems().getList(),
                    holder.checkbox, new MListItemAdapter.DoEnd() {

				@Override
				public void workCallBack(boolean delete) {
					db.delete(order);
					// position is the one captured at this bind; notifyDataSetChanged rebinds the
					// rows, so later rows get their shifted positions.
					list.remove(position);
					if(list.size()==0){
						baseApp.setCurrentCnt(0);
						baseApp.getFloatBtn().setText("");
						View v = ((ActivityShopCar) context)
								.findViewById(R.id.null_cart);
						v.setVisibility(View.VISIBLE);
					}
					notifyDataSetChanged();
				}
			});
			holder.list.setAdapter(adapter);
			// The tag carries this order's item adapter to onClick, which every row shares.
			holder.checkbox.setTag(adapter);
			holder.checkbox.setOnClickListener(this);
		}
		return convertView;
	}

	class Holder {
		TextView shopping_cart_item_name;
		CheckBox checkbox;
		AutoHightListView list;
		OrderItemFooterView item_footer;
	}

	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox) v;
		MListItemAdapter adapter = (MListItemAdapter) v.getTag();
		// isChecked already holds the state after the click. Every item of the shop is then set to
		// that state, each item is written to the database, and the item list is redrawn.
		if (cb.isChecked()) {
			adapter.configCheckMap(true);
			adapter.notifyDataSetChanged();
			cb.setChecked(true);
		} else {
			adapter.configCheckMap(false);
			adapter.notifyDataSetChanged();
			cb.setChecked(false);
		}
	}
}
