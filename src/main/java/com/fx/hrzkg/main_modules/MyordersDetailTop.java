/*
 * Shows an order's progress as four step labels. setData parses the order's log code and, for
 * codes 1–5, gives the steps already reached the "on" colour and an "on" icon above the text.
 * Codes 0, 6 and 7 leave the layout as inflated. The mapping is: 1 lights step 1; 2 and 3 light
 * steps 1–2; 4 lights steps 1–3; 5 lights all four. getStepDrawable supplies each icon with its
 * bounds already set.
 */
package com.fx.hrzkg.main_modules;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.pojo.Order;

// 订单顶部状态 
public class MyordersDetailTop extends LinearLayout {

	private Context mContext;
	private View view;
	private Order order;

	/**
	 * The four labels, each with a top compound icon that setData swaps for the "on" variant.
	 */
	private TextView step1;
	private TextView step2;
	private TextView step3;
	private TextView step4;

	public MyordersDetailTop(Context context) {
		this(context, null);
	}

	public MyordersDetailTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.myorders_detail_top, this);

		step1 = (TextView) view.findViewById(R.id.step1_txt);
		step2 = (TextView) view.findViewById(R.id.step2_txt);
		step3 = (TextView) view.findViewById(R.id.step3_txt);
		step4 = (TextView) view.findViewById(R.id.step4_txt);

	}

	public MyordersDetailTop(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only ever switches steps on, never back off. A second call with a lower code keeps the
	 * earlier highlights.
	 */
	public void setData(Order o) {
		this.order = o;
		// A non-numeric log string throws NumberFormatException; codes outside 0–7 match no case
		// and change nothing.
		int state = Integer.parseInt(order.getNetOrderLog());
		switch (state) {
		case 0:

			break;
		case 1:
			step1.setTextColor(mContext.getResources().getColor(
					R.color.step_on));
			step1.setCompoundDrawables(null, getStepDrawable(1, 1), null, null);
			break;
		case 2:
			step1.setTextColor(mContext.getResources().getColor(
					R.color.step_on));
			step1.setCompoundDrawables(null, getStepDrawable(1, 1), null, null);

			step2.setTextColor(mContext.getResources().getColor(R.color.step_on));
			step2.setCompoundDrawables(null, getStepDrawable(2, 1), null, null);
			break;
		// Code 3 lights the same two steps as code 2.
		case 3:
			step1.setTextColor(mContext.getResources().getColor(
					R.color.step_on));
			step1.setCompoundDrawables(null, getStepDrawable(1, 1), null, null);

			step2.setTextColor(mContext.getResources().getColor(R.color.step_on));
			step2.setCompoundDrawables(null, getStepDrawable(2, 1), null, null);
			break;
		case 4:
			step1.setTextColor(mContext.getResources().getColor(
					R.color.step_on));
			step1.setCompoundDrawables(null, getStepDrawable(1, 1), null, null);

			step2.setTextColor(mContext.getResources().getColor(R.color.step_on));
			step2.setCompoundDrawables(null, getStepDrawable(2, 1), null, null);

			step3.setTextColor(mContext.getResources().getColor(R.color.step_on));
			step3.setCompoundDrawables(null, getStepDrawable(3, 1), null, null);
			break;
		// Code 5 is the only case that reaches step 4.
		case 5:
			step1.setTextColor(mContext.getResources().getColor(
					R.color.step_on));
			step1.setCompoundDrawables(null, getStepDrawable(1, 1), null, null);

			step2.setTextColor(mContext.getResources().getColor(R.color.step_on));
			step2.setCompoundDrawables(null, getStepDrawable(2, 1), null, null);

			step3.setTextColor(mContext.getResources().getColor(R.color.step_on));
			step3.setCompoundDrawables(null, getStepDrawable(3, 1), null, null);

			step4.setTextColor(mContext.getResources().getColor(R.color.step_on));
			step4.setCompoundDrawables(null, getStepDrawable(4, 1), null, null);
			break;
		case 6:
			break;
		case 7:
			break;
		}
	}

	/**
	 * Maps a step 1–4 to its on or off drawable; on == 1 picks the on variant. Any other step
	 * leaves resId at 0, and getDrawable(0) throws. The callers here pass only steps 1–4 with on =
	 * 1.
	 */
	private Drawable getStepDrawable(int step, int on) {
		int resId = 0;
		switch (step) {
		case 1:
			if (on == 1)
				resId = R.drawable.step_1_on;
			else
				resId = R.drawable.step_1_off;
			break;
		case 2:
			if (on == 1)
				resId = R.drawable.step_2_on;
			else
				resId = R.drawable.step_2_off;
			break;
		case 3:
			if (on == 1)
				resId = R.drawable.step_3_on;
			else
				resId = R.drawable.step_3_off;
			break;
		case 4:
			if (on == 1)
				resId = R.drawable.step_4_on;
			else
				resId = R.drawable.step_4_off;
			break;
		}
		Drawable drawable = mContext.getResources().getDrawable(resId);
		// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}
}
