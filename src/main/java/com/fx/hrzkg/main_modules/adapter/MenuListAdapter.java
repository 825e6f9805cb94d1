/*
 * Builds each row in code as a plain TextView, reusing the recycled one when given. A row is
 * painted white with the step_on text colour when its position equals the public selectedPosition,
 * otherwise with the bg and text_dark colours. Changing selectedPosition repaints nothing by
 * itself; rows take the new state only when the list redraws them, as after notifyDataSetChanged.
 */
package com.fx.hrzkg.main_modules.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.GoodsCate;

import java.util.List;

/**
 * The category menu's left column: one row per top category, the chosen one marked.
 */
public class MenuListAdapter extends BaseAdapter {

	/** Index in the category list of the marked row; the menu starts on the first category. */
	public int selectedPosition = 0;
	private Context mContext;
	private List<GoodsCate> cates;

	public MenuListAdapter(BaseApp baseApp, Context context, List<GoodsCate> cates, ListView listView) {
		this.mContext = context;
		this.cates = cates;
	}

	@Override
	public int getCount() {
		return cates.size();
	}

	@Override
	public Object getItem(int position) {
		return cates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come from this adapter, so the cast holds; only new rows get padding,
		// gravity and size.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(mContext);
			// Converts 12 dp to pixels; at density 2.0 that is 24 px.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			row.setGravity(Gravity.CENTER);
			// The one-argument form takes the size in sp.
			row.setTextSize(15);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		row.setText(cates.get(position).getCateName());
		boolean selected = position == selectedPosition;
		// Both colours are set on every bind because a recycled row may still carry the other
		// state.
		row.setBackgroundColor(selected ? Color.WHITE : mContext.getResources().getColor(R.color.bg));
		row.setTextColor(selected ? mContext.getResources().getColor(R.color.step_on)
				: mContext.getResources().getColor(R.color.text_dark));
		return row;
	}
}
