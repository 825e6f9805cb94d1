/*
 * A LinearLayout footer for order creation that shows five price figures, which setData fills from
 * a string array. The remark view is public so the owner can fill it or attach a listener.
 */
package com.fx.hrzkg.main_modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fx.hrzkg.R;

public class OrderCreateBottom extends LinearLayout {

	private Context mContext;
	private View view;

	private TextView order_goods_price;
	private TextView order_server_price;

	private TextView order_coupon_price;
	private TextView order_privilege_price;
	private TextView order_total_price;
	public TextView order_remark_view;

	public OrderCreateBottom(Context context) {
		this(context, null);
	}

	public OrderCreateBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.order_create_footer_view, this);
		order_goods_price = (TextView) view
				.findViewById(R.id.order_goods_price);
		order_server_price = (TextView) view
				.findViewById(R.id.order_server_price);

		order_coupon_price = (TextView) view
				.findViewById(R.id.order_coupon_price);
		order_privilege_price = (TextView) view
				.findViewById(R.id.order_privilege_price);
		order_total_price = (TextView) view
				.findViewById(R.id.order_total_price);
		order_remark_view = (TextView) view.findViewById(R.id.order_remark_view);

	}

	public OrderCreateBottom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * datas is read by position: 0 goods, 1 service, 2 coupon, 3 privilege, 4 total. An array
	 * shorter than five throws ArrayIndexOutOfBoundsException, and the strings are shown exactly
	 * as given.
	 */
	public void setData(String[] datas) {
		order_goods_price.setText(datas[0]);
		order_server_price.setText(datas[1]);
		order_coupon_price.setText(datas[2]);
		order_privilege_price.setText(datas[3]);
		order_total_price.setText(datas[4]);
	}
}
