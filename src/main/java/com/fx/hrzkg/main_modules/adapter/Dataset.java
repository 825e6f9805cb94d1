package com.fx.hrzkg.main_modules.adapter;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.fx.hrzkg.pojo.HomeGoods;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Turns the home goods sections into one cursor each, in the given order.
 */
public class Dataset {

	/**
	 * Keys are "index:category name"; each cursor has one row per goods of the section, its _id
	 * being the goods' index in HomeGoods.getGoods().
	 */
	public LinkedHashMap<String, Cursor> getSectionCursorMap(List<HomeGoods> hgs) {
		// LinkedHashMap keeps the sections in list order.
		LinkedHashMap<String, Cursor> map = new LinkedHashMap<String, Cursor>();
		for (int i = 0; i < hgs.size(); i++) {
			HomeGoods hg = hgs.get(i);
			// Cursor adapters need an _id column; the row index is enough here.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
			for (int j = 0; j < hg.getGoods().size(); j++) {
				cursor.addRow(new Object[] { j });
			}
			// The index keeps keys apart when two sections share a category name, e.g. "0:Fruit"
			// and "3:Fruit".
			map.put(i + ":" + hg.getGoodsCate().getCateName(), cursor);
		}
		return map;
	}
}
