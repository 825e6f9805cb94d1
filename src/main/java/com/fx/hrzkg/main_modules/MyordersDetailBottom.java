/*
 * A compound view showing the bottom block of an order's details. Its constructors all chain to
 * the three-argument one, which inflates the layout into this view and looks up six text fields
 * once. setData then copies the order's number, time, address, phone and remark into those fields,
 * and puts a fixed payment label in the third field.
 */
package com.fx.hrzkg.main_modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.pojo.Order;

public class MyordersDetailBottom extends LinearLayout {

	private Context mContext;
	private Order order;
	private TextView field1, field2, field3, field4, field5, field6;
	private View view;

	public MyordersDetailBottom(Context context) {
		this(context, null);
	}

	public MyordersDetailBottom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyordersDetailBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Passing this as the root attaches the layout as this view's children, and inflate then
		// returns this view itself, so view is this layout.
		view = LayoutInflater.from(context).inflate(R.layout.myorders_detail_bottom, this);

		field1 = (TextView) view.findViewById(R.id.field1);
		field2 = (TextView) view.findViewById(R.id.field2);
		field3 = (TextView) view.findViewById(R.id.field3);
		field4 = (TextView) view.findViewById(R.id.field4);
		field5 = (TextView) view.findViewById(R.id.field5);
		field6 = (TextView) view.findViewById(R.id.field6);
	}

	public void setData(final Order detailOrder) {
		this.order = detailOrder;
		// The fields must already be looked up, which the constructor guarantees; each call
		// overwrites all six texts.
		field1.setText(detailOrder.getNetOrderNo());
		field2.setText(detailOrder.getNetOrderTime());
		field3.setText("支付宝");
		field4.setText(detailOrder.getNetOrderAddress());
		field5.setText(detailOrder.getNetOrderPhone());
		field6.setText(detailOrder.getNetOrderRemark());
	}

}
