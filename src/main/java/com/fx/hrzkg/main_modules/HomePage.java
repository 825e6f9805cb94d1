/*
 * Fills the home page. showUI inflates a header, lets AdsLayout and DiyLayout fill it, and starts
 * HomeGoodsTask with the shop id. The task posts that id to the server's homeData action off the
 * main thread and parses the goods groups and categories. Back on the main thread, it hands the
 * groups, header and page view to a new GrideLayout, or shows a network error toast when no goods
 * came back. setUpMenu is called separately and wires the slide-in category menu to a list of
 * categories.
 */
package com.fx.hrzkg.main_modules;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.base.BaseSingleActivity;
import com.fx.hrzkg.main_modules.adapter.MenuListAdapter;
import com.fx.hrzkg.pojo.GoodsCate;
import com.fx.hrzkg.pojo.HomeGoods;
import com.fx.hrzkg.pojo.HomeGoodsVO;
import com.fx.hrzkg.pojo.Shop;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页：广告、DIY模块与首页商品的展示
 * */
public class HomePage {

	private BaseApp baseApp;
	private Context mContext;
	private View view, view_header, whiteScreen;
	private BaseSingleActivity main;
	private LinearLayout menu;
	private TextView allGoods;
	private RelativeLayout menuoff, rl;
	private ListView menu_list;
	private MenuListAdapter menuListAdapter;
	private Shop sp;

	/**
	 * shop must not be null, since its id is read to start the request; context is used both for
	 * inflation and by the task to read the server address.
	 */
	public void showUI(BaseApp base, Context context, View homeView, int position, Shop shop) {
		System.err.println("**************HomePage");
		baseApp = base;
		mContext = context;
		view = homeView;
		// The header is inflated without a parent so that GrideLayout can later add it as the list
		// header.
		view_header = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.home_page_header), null, false);
		sp = shop;
		new AdsLayout().showModules_1(baseApp, mContext, view_header, shop);
		new DiyLayout().showDiy(baseApp, mContext, view_header, shop);
		System.err.println("**************start");
		// The ads and DIY modules are filled before the request starts; the goods list appears
		// only when onPostExecute runs.
		new HomeGoodsTask().execute(shop.getShopId());
		System.err.println("**************end");
	}

	/**
	 * 显示菜单项列表
	 * */
	public void setUpMenu(final List<GoodsCate> gcs) {
		allGoods = (TextView) view.findViewById(R.id.allGoods);
		menu = (LinearLayout) view.findViewById(R.id.menu);
		allGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is made visible before the slide-in animation so that the animation
				// plays on a shown view.
				menu.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInLeft).duration(500).playOn(menu);
			}
		});

		menuoff = (RelativeLayout) menu.findViewById(R.id.menu_off);
		menuoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YoYo.with(Techniques.SlideOutLeft).duration(500).playOn(menu);
			}
		});

		menu_list = (ListView) menu.findViewById(R.id.menu_list);
		menuListAdapter = new MenuListAdapter(baseApp, mContext, gcs, menu_list);
		View header = LayoutInflater.from(mContext).inflate(R.layout.menu_close, null);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YoYo.with(Techniques.SlideOutLeft).duration(500).playOn(menu);
			}
		});
		// The close row is added as a header before setAdapter, so it takes position 0 in the
		// list.
		menu_list.addHeaderView(header);
		menu_list.setAdapter(menuListAdapter);
		menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Because the header takes position 0, the category index is position minus 1; for
				// example, tapping the row at position 2 selects gcs index 1.
				menuListAdapter.selectedPosition = position - 1;
				// Invalidating the data makes the list redraw its rows, so the new
				// selectedPosition is shown.
				menuListAdapter.notifyDataSetInvalidated();
				GoodsCate gctemp = gcs.get(position - 1);
			}
		});

		if (gcs != null && gcs.size() > 0) {
			GoodsCate gctemp = gcs.get(0);
		}
	}

	/**
	 * 加载首页商品
	 * */
	private class HomeGoodsTask extends AsyncTask<String, Void, HomeGoodsVO> {

		@Override
		protected HomeGoodsVO doInBackground(String... params) {
			String shopNo = params[0];
			HomeGoodsVO vo = new HomeGoodsVO();
			List<HomeGoods> ret = new ArrayList<HomeGoods>();
			List<GoodsCate> retCates = new ArrayList<GoodsCate>();
			try {
				String url = mContext.getString(R.string.app_server) + "/homeData.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("shopNo", shopNo));

				// A null response skips parsing and returns vo with neither list set.
				JSONObject jb = NetUtil.getZIPPostXX(url, nameValuePairs, mContext, "UTF-8");
				if (jb != null) {
					// Each entry of "homeGoods" becomes one HomeGoods, in server order; "allCates"
					// is then read the same way into categories.
					JSONArray jlist = jb.getJSONArray("homeGoods");
					for (int i = 0; i < jlist.size(); i++) {
						HomeGoods hg = HomeGoods.instanceByJson(jlist.getJSONObject(i));
						ret.add(hg);
					}
					vo.setHomeGoods(ret);

					JSONArray cateList = jb.getJSONArray("allCates");
					for (int i = 0; i < cateList.size(); i++) {
						GoodsCate gc = GoodsCate.instanceByJson(cateList.getJSONObject(i));
						retCates.add(gc);
					}
					vo.setCates(retCates);

					return vo;
				}
			}
			catch (Exception e) {
				// An exception in the request or in parsing returns vo with only the lists set
				// before the failure; for example, a failure while reading categories still keeps
				// the goods.
				e.printStackTrace();
				return vo;
			}
			return vo;
		}

		protected void onPostExecute(HomeGoodsVO result) {
			// Success requires at least one goods group; categories alone are not enough to build
			// the page.
			if (result.getHomeGoods() != null && result.getHomeGoods().size() > 0) {
				GrideLayout gl = new GrideLayout();
				gl.showHomeGoods(baseApp, mContext, view_header, view, result.getHomeGoods(), sp);
			}
			else {
				Toast.makeText(mContext, "网络连接错误!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
