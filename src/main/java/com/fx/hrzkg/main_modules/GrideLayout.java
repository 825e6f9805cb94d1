/*
 * Builds the sectioned goods list on the home screen. showHomeGoods stores the context, screen
 * width, header and shop, then init_ui finds the list, attaches the optional header, turns the
 * goods groups into per-section cursors through Dataset and hands them to
 * SectionedGridViewAdapter. A scroll listener then compares the screen positions of the search bar
 * inside the header and the fixed top search bar, and shows the top bar only once the inner one
 * has scrolled above it. The other two private loaders either fill a LinearLayout with one grid
 * per group or fill a single grid with the first group.
 */
package com.fx.hrzkg.main_modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.base.BaseSingleActivity;
import com.fx.hrzkg.main_modules.adapter.Dataset;
import com.fx.hrzkg.main_modules.adapter.GoodsGrideAdapter;
import com.fx.hrzkg.main_modules.adapter.SectionedGridViewAdapter;
import com.fx.hrzkg.pojo.GoodsCate;
import com.fx.hrzkg.pojo.HomeGoods;
import com.fx.hrzkg.pojo.Shop;
import com.fx.hrzkg.widget.AutoHightGridView;

import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("NewApi")
public class GrideLayout {

	private WindowManager wm;
	private Context mContext;
	private int screen_width;
	private Shop sp;
	private ListView listview;
	private Dataset dataSet;
	private SectionedGridViewAdapter adapter = null;
	private LinkedHashMap<String, Cursor> cursorMap;
	private View header, search_center, search_top;
	private BaseApp baseApp;
	/**
	 * Reused buffers for getLocationOnScreen, which writes x into index 0 and y into index 1, so
	 * each scroll event fills them in place instead of allocating new arrays.
	 */
	private int[] location_top = new int[2];
	private int[] location_center = new int[2];

	public void showHomeGoods(BaseApp base, Context context, View header, View homeView, List<HomeGoods> hgs, Shop shop) {
		mContext = context;
		baseApp = base;
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels from the default display; it is passed on to the adapters for
		// sizing their cells.
		screen_width = wm.getDefaultDisplay().getWidth();
		this.header = header;
		sp = shop;
		// init_ui reads the fields assigned above, so they must be set before it runs.
		init_ui(homeView, hgs);
	}

	private void init_ui(View homeView, List<HomeGoods> hgs) {
		listview = (ListView) homeView.findViewById(R.id.module5);
		search_top = homeView.findViewById(R.id.search_top);
		// The header is added before setAdapter because older platform versions reject header
		// views added after an adapter is set. With no header, search_center stays null and the
		// scroll listener below does nothing.
		if (header != null) {
			listview.addHeaderView(header);
			search_center = header.findViewById(R.id.module2);
			TextView tv1 = (TextView) search_top.findViewById(R.id.search_top_edit);
			tv1.setText("搜索 " + sp.getShopName() + " 的商品");
			TextView tv2 = (TextView) search_center.findViewById(R.id.search_center_edit);
			tv2.setText("搜索 " + sp.getShopName() + " 的商品");
		}
		dataSet = new Dataset();
		cursorMap = dataSet.getSectionCursorMap(hgs);
		// The last argument is a third of the list width less 3 pixels; for example, a width of
		// 1080 gives 357.
		adapter = new SectionedGridViewAdapter(baseApp, mContext, cursorMap, hgs, screen_width, listview.getHeight(), (listview.getWidth() / 3) - 3);
		listview.setAdapter(adapter);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Both bars must exist, which is only the case when a header was supplied.
				if (search_top != null && search_center != null) {
					search_top.getLocationOnScreen(location_top);
					search_center.getLocationOnScreen(location_center);
					// Compares only the y values. For example, with the top bar at y = 100 and the
					// inner bar scrolled to y = 40, 40 < 100 shows the top bar; with the inner bar
					// at y = 300 it is hidden.
					if (location_center[1] < location_top[1])// 中部搜索栏滚过顶部搜索栏时显示顶部搜索栏
						search_top.setVisibility(View.VISIBLE);
					else
						search_top.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 多个GRIDVIEW的加载
	 * */
	private void initUI(View homeView, List<HomeGoods> hgs) {
		LinearLayout ll = (LinearLayout) homeView.findViewById(R.id.module5);
		for (int i = 0; i < hgs.size(); i++) {
			final HomeGoods hg = hgs.get(i);
			View view = LayoutInflater.from(mContext).inflate(R.layout.module5_item, null);
			AutoHightGridView goodsGrid = (AutoHightGridView) view.findViewById(R.id.goodsGrid);
			TextView cateTitle = (TextView) view.findViewById(R.id.cateTitle);
			cateTitle.getPaint().setFakeBoldText(true);
			cateTitle.setText(hg.getGoodsCate().getCateName());
			Button shareBtn = (Button) view.findViewById(R.id.shareBtn);
			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click handler casts the context, so this path requires the context to be
					// a BaseSingleActivity.
					BaseSingleActivity bs = (BaseSingleActivity) mContext;
					Intent intent = new Intent();
					// The target activity is named by string, and the group's category is passed
					// under the extra "key".
					intent.setClassName(mContext, "com.fx.hrzkg.activity.ActivityGoodsByCate");
					GoodsCate gc = hg.getGoodsCate();
					intent.putExtra("key", gc);
					bs.startActivity(intent);
				}
			});
			ll.addView(view);
		}
	}

	/**
	 * 首组商品的网格加载
	 * */
	private void initUI2(View homeView, List<HomeGoods> hgs) {
		// Only the first group is shown; a null or empty list leaves the grid untouched.
		if (hgs != null && hgs.size() > 0) {
			HomeGoods hg = hgs.get(0);
			GridView agv = (GridView) homeView.findViewById(R.id.goodsGrid);
			GoodsGrideAdapter gat = new GoodsGrideAdapter((Activity) mContext, mContext, baseApp, hg.getGoods(), screen_width);
			agv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			agv.setAdapter(gat);
		}
	}
}
