package com.fx.hrzkg.main_modules.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.HomeGoods;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The home goods list: one row per section cursor, showing the section's category title, its
 * button to the category page and its goods three to a row. Row and cell binding are
 * GoodsListAdapter's and GoodsGrideAdapter's.
 */
public class SectionedGridViewAdapter extends GoodsListAdapter {

	/**
	 * One cursor per section, in order; only their number is used here.
	 */
	private LinkedHashMap<String, Cursor> sections;
	private int colWidth;

	public SectionedGridViewAdapter(BaseApp baseApp, Context context, LinkedHashMap<String, Cursor> sections, List<HomeGoods> hgs,
			int screenWidth, int listHeight, int colWidth) {
		super(baseApp, context, hgs, screenWidth);
		this.sections = sections;
		this.colWidth = colWidth;
	}

	@Override
	public int getCount() {
		// One list row per section, not per goods.
		return sections.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The row and its Holder tag come from GoodsListAdapter.
		Holder holder = (Holder) row.getTag();
		// Three goods to a grid row.
		holder.gridView.setNumColumns(3);
		// The grid stretches the columns to fill its width; colWidth is the width each is asked for.
		holder.gridView.setColumnWidth(colWidth);
		return row;
	}
}
