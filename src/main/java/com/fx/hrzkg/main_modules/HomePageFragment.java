/*
 * A home page fragment that fetches its content only once its view exists and it is visible.
 * lazyLoad checks isPrepared, set in onCreateView, and the base class's isVisible flag, then
 * starts HomeGoodsTask and fills the header with the ads and DIY modules. The view is inflated
 * once and reused across onCreateView calls. When the task returns goods, GrideLayout fills the
 * list, the first-load background fades, the loading view is hidden and setUpMenu builds the
 * category menu. In that menu, the left list picks which child categories appear in the sticky
 * grid. A failed load clears the loaded flag so that the next lazyLoad call retries.
 */
package com.fx.hrzkg.main_modules;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BackHandledFragment;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.base.BaseFragmentActivity;
import com.fx.hrzkg.main_modules.adapter.MenuGrideAdapter;
import com.fx.hrzkg.main_modules.adapter.MenuListAdapter;
import com.fx.hrzkg.pojo.GoodsCate;
import com.fx.hrzkg.pojo.HomeGoods;
import com.fx.hrzkg.pojo.HomeGoodsVO;
import com.fx.hrzkg.pojo.Shop;
import com.fx.hrzkg.widget.stickygridheaders.StickyGridHeadersGridView;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomePageFragment extends BackHandledFragment {

	private BaseApp baseApp;
	private BaseFragmentActivity activity;
	private Context mContext;
	private String key;
	private TextView allGoods_center, allGoods_top, cateTop;
	private LinearLayout menu;
	private RelativeLayout menuoff, rl;
	private ListView menu_list;
	private MenuGrideAdapter menuGrideAdapter;
	private MenuListAdapter menuListAdapter;
	private Shop shop;
	private StickyGridHeadersGridView menu_gride_one;
	private View view_header, myView;
	private EditText search_view;
	private FinalDb db;
	/**
	 * isPrepared becomes true only once myView exists, so lazyLoad never starts loading before
	 * inflation.
	 */
	private boolean isPrepared;// 页面辅助加载变量
	private boolean mHasLoadedOnce;// 页面辅助加载变量
	private StickyScrollView mainScroll;

	/**
	 * Bundle key under which the index is stored and read back.
	 */
	private static final String FRAGMENT_INDEX = "0";
	private final int FIRST_FRAGMENT = 0;
	private final int SECOND_FRAGMENT = 1;
	private final int THIRD_FRAGMENT = 2;
	/**
	 * Stays -1 until onCreateView reads an index from the arguments.
	 */
	private int mCurIndex = -1;

	/** Used when the system restores the page; onAttach then takes the rest from the arguments. */
	public HomePageFragment() {
	}

	/**
	 * The index and shop are put in the arguments so they can be read back in onCreateView and
	 * onAttach. The header is inflated here so it outlives any rebuilt view, and the context must
	 * be a BaseFragmentActivity.
	 */
	public HomePageFragment(int index, BaseApp base, Context context, Shop shop) {
		Bundle bundle = new Bundle();
		bundle.putInt(FRAGMENT_INDEX, index);// 设置索引
		bundle.putSerializable("shop", shop);
		this.setArguments(bundle);
		baseApp = base;
		mContext = context;
		// The cast requires the context to be a BaseFragmentActivity; the loading view and the
		// network task both go through it.
		activity = (BaseFragmentActivity) mContext;
		view_header = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.home_page_header), null, false);
		this.shop = shop;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A null shop means the four-argument constructor did not set the fields, so they are
		// rebuilt here from the attached context and the arguments. The application object must be
		// a BaseApp.
		if (shop == null) {
			baseApp = (BaseApp) context.getApplicationContext();
			mContext = context;
			activity = (BaseFragmentActivity) context;
			view_header = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.home_page_header), null, false);
			shop = (Shop) getArguments().getSerializable("shop");
		}
	}

	/**
	 * 控制懒加载的方法
	 * */
	@Override
	protected void lazyLoad() {
		// Both conditions are needed. If the fragment becomes visible before onCreateView, the
		// call returns here, and the later call from onCreateView starts the load.
		if (!isPrepared || !isVisible) {
			return;
		}
		// mHasLoadedOnce is set when a load starts and cleared when it fails, so a failed load runs
		// again the next time this is called.
		if (mHasLoadedOnce) {
			return;
		}
		mHasLoadedOnce = true;
		// The loading view is hidden in onPostExecute, after success or error.
		activity.showNetLoadingView(true);
		// The task runs in the background, so the ads and DIY modules fill the header while the
		// goods are fetched. shop must already be set, either by the constructor or by onAttach.
		new HomeGoodsTask().execute(shop.getShopId());
		new AdsLayout().showModules_1(baseApp, mContext, view_header, shop);
		new DiyLayout().showDiy(baseApp, mContext, view_header, shop);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only the first inflation reads the arguments and triggers lazyLoad; later calls return
		// the cached view.
		if (myView == null) {
			myView = inflater.inflate(R.layout.activity_main, null);
			Bundle bundle = this.getArguments();
			if (bundle != null) {
				mCurIndex = bundle.getInt(FRAGMENT_INDEX);
			}
			isPrepared = true;
			this.lazyLoad();
		}
		// rl is the first-load background that onPostExecute fades out after a successful load.
		rl = (RelativeLayout) myView.findViewById(R.id.first_loading_bg);
		// The cached view may still be attached to the container from an earlier onCreateView.
		// Removing it first lets the new container add it, since a view that already has a parent
		// cannot be added to another.
		ViewGroup parent = (ViewGroup) myView.getParent();
		if (parent != null) {
			parent.removeView(myView);
		}
		return myView;
	}

	/**
	 * 显示菜单项列表
	 * */
	public void setUpMenu(final List<GoodsCate> gcs) {
		allGoods_center = (TextView) myView.findViewById(R.id.allGoods);
		// This second entry button lives in the header, so the menu can be opened from either
		// place.
		allGoods_top = (TextView) view_header.findViewById(R.id.allGoods2);
		menu = (LinearLayout) myView.findViewById(R.id.menu);
		allGoods_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInLeft).duration(300).playOn(menu);
			}
		});
		allGoods_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInLeft).duration(300).playOn(menu);
			}
		});
		menuoff = (RelativeLayout) menu.findViewById(R.id.menu_off);
		menuoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(menu);
			}
		});
		menu_list = (ListView) menu.findViewById(R.id.menu_list);
		menuListAdapter = new MenuListAdapter(baseApp, mContext, gcs, menu_list);
		View header = LayoutInflater.from(mContext).inflate(R.layout.menu_close, null);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(menu);
			}
		});
		menu_list.addHeaderView(header);
		menu_list.setAdapter(menuListAdapter);
		menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The close row added as a header takes position 0, so category indexes are offset
				// by one; for example, position 1 is gcs index 0.
				menuListAdapter.selectedPosition = position - 1;
				menuListAdapter.notifyDataSetInvalidated();
				GoodsCate gctemp = gcs.get(position - 1);
				// menuGrideAdapter is created further down in this method, but this listener only
				// runs on a tap, after setUpMenu has finished.
				menuGrideAdapter.setDatas(gctemp.getChildren());
			}
		});
		menu_gride_one = (StickyGridHeadersGridView) menu.findViewById(R.id.menu_gride_one);
		menuGrideAdapter = new MenuGrideAdapter(baseApp, mContext);
		menu_gride_one.setAdapter(menuGrideAdapter);
		// The first category's children fill the grid at start; a null or empty list leaves the
		// grid empty.
		if (gcs != null && gcs.size() > 0) {
			GoodsCate gctemp = gcs.get(0);
			menuGrideAdapter.setDatas(gctemp.getChildren());
		}
		// The adapter also serves as the grid's item click listener.
		menu_gride_one.setOnItemClickListener(menuGrideAdapter);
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
				// The server address and the network call both use the activity as their context.
				String url = activity.getString(R.string.app_server) + "/homeData.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("shopNo", shopNo));

				JSONObject jb = NetUtil.getZIPPostXX(url, nameValuePairs, activity, "UTF-8");
				// A null response skips parsing and returns vo with neither list set; each JSON
				// entry becomes one object, in server order.
				if (jb != null) {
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
				// Any exception returns vo with only the lists set before the failure.
				e.printStackTrace();
				return vo;
			}
			return vo;
		}

		protected void onPostExecute(HomeGoodsVO result) {
			// Success requires at least one goods group; categories alone take the error branch.
			if (result.getHomeGoods() != null && result.getHomeGoods().size() > 0) {
				GrideLayout gl = new GrideLayout();
				gl.showHomeGoods(baseApp, activity, view_header, myView, result.getHomeGoods(), shop);
				YoYo.with(Techniques.FadeOut).duration(1000).playOn(rl);
				activity.showNetLoadingView(false);
				// The menu is built only after a successful load, using the categories from that
				// same response.
				setUpMenu(result.getCates());
			}
			else {
				// Cleared so that lazyLoad tries again.
				mHasLoadedOnce = false;
				activity.showNetLoadingView(false);
				Toast.makeText(activity, "网络连接错误!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
