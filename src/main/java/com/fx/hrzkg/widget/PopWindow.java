/*
 * Full-screen popup that lists delivery addresses to pick from. The constructor turns the admin
 * user's saved addresses into PoiInfo rows, merges in the app's current POIs, stores the merged
 * list back on the app and shows it through PopAdapter. List positions given to the caller's item
 * listener therefore match baseApp.getPois(). Touching the content dismisses the popup, and the
 * other-address entry opens ActivityLocation for a result.
 */
package com.fx.hrzkg.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.fx.hrzkg.R;
import com.fx.hrzkg.activity.ActivityLocation;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.User;

import java.util.ArrayList;
import java.util.List;

public class PopWindow extends PopupWindow {

	private Activity mContext;
	private View mMenuView;
	private ListView address_address_list;
	private BaseApp baseApp;
	private List<PoiInfo> ads = new ArrayList<PoiInfo>();
	private PopAdapter popAdapter;

	public PopWindow(Activity context, BaseApp baseApp,
			AdapterView.OnItemClickListener itemsOnClick) {
		super(context);
		this.mContext = context;
		this.baseApp = baseApp;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.address_choose_address_main, null);
		address_address_list = (ListView) mMenuView
				.findViewById(R.id.address_address_list);
		address_address_list.setOnItemClickListener(itemsOnClick);
		if (baseApp.getAdmin() != null
				&& baseApp.getAdmin().getAddresses() != null) {
			User admin = baseApp.getAdmin();
			for (Address address : admin.getAddresses()) {
				if (address.getSelected() == 1) {
					PoiInfo poi = new PoiInfo();
					// A null address part is joined as the text "null" rather than throwing.
					poi.address = address.getAddress() + address.getAddressDetail();
					poi.name = address.getAddress();
					poi.location = new LatLng(address.getX(), address.getY());
					// Selected addresses go to the front and unselected ones to the end; with A
					// selected, B not and C selected, the order becomes C, A, B.
					ads.add(0, poi);
				} else {
					PoiInfo poi = new PoiInfo();
					poi.address = address.getAddress() + address.getAddressDetail();
					poi.name = address.getAddress();
					poi.location = new LatLng(address.getX(), address.getY());
					ads.add(poi);
				}
			}
		}
		// Existing POIs are appended after the saved addresses, and the merged list replaces them
		// on the app. Saved addresses that an earlier popup already put there are not added again.
		if (baseApp.getPois() != null) {
			// Only the first saved entries are compared, so a POI is dropped only when a saved
			// address has the same name and address; repeats among the app's POIs themselves are
			// all kept.
			int saved = ads.size();
			for (PoiInfo poi : baseApp.getPois()) {
				boolean again = false;
				for (int i = 0; i < saved; i++) {
					again |= TextUtils.equals(ads.get(i).name, poi.name) && TextUtils.equals(ads.get(i).address, poi.address);
				}
				if (!again) {
					ads.add(poi);
				}
			}
		}
		// The merged list is what the next popup reads back through getPois.
		baseApp.setPois(ads);
		popAdapter = new PopAdapter();
		address_address_list.setAdapter(popAdapter);
		initUI();
	}

	/**
	 * Makes the popup fill the screen and take focus so it receives touches and key events, with
	 * the AnimBottom style and a transparent background.
	 */
	private void initUI() {
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.transparent));
		// Every touch that reaches the root view dismisses the popup and is consumed by returning
		// true.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PopWindow.this.dismiss();
				return true;
			}
		});
		View search_other_address = mMenuView
				.findViewById(R.id.address_search_other_address);
		search_other_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityLocation.class);
				// Request code 999 delivers ActivityLocation's result to the host activity's
				// onActivityResult.
				mContext.startActivityForResult(intent, 999);
				mContext.overridePendingTransition(R.anim.activity_open_up, 0);
			}
		});
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public Object getItem(int position) {
			return ads.get(position);
		}

		/**
		 * Every row reports id 0, so the item listener has to identify the choice by position.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PoiInfo poi = ads.get(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.address_manager_list_view, null);
				holder = new Holder();
				holder.address_user_name = (TextView) convertView
						.findViewById(R.id.address_user_name);
				holder.address_user_detail = (TextView) convertView
						.findViewById(R.id.address_user_detail);
				holder.address_header_icon = (ImageView) convertView
						.findViewById(R.id.address_header_icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Only the first row, which is the selected address when one exists, shows the header
			// icon. Both branches are needed because a recycled view keeps the previous row's
			// visibility, and INVISIBLE keeps the icon's space so the text stays aligned.
			if (position == 0) {
				holder.address_header_icon.setVisibility(View.VISIBLE);
			} else {
				holder.address_header_icon.setVisibility(View.INVISIBLE);
			}
			holder.address_user_name.setText(poi.name);
			holder.address_user_detail.setText(poi.address);
			return convertView;
		}

		class Holder {
			TextView address_user_name;
			TextView address_user_detail;
			ImageView address_header_icon;
		}
	}
}
