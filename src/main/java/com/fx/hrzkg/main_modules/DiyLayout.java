/*
 * Builds the shop's custom home-page block from a tree of layout items and turns taps on its
 * images into navigation. showDiy records the screen width and the shop, then initUI hands the
 * root item to makeDiy. makeDiy walks the tree recursively, nesting a LinearLayout for each
 * container item and adding a sized image for each leaf. Each image carries its item as a tag, so
 * onClick can read the click type and action; for a goods action, GoodsTask fetches the product
 * before the detail screen opens.
 */
package com.fx.hrzkg.main_modules;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fx.hrzkg.R;
import com.fx.hrzkg.activity.ActivityGoodsByCate;
import com.fx.hrzkg.activity.ActivityProductDetail;
import com.fx.hrzkg.activity.ActivityWeb;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.base.BaseFragmentActivity;
import com.fx.hrzkg.pojo.Goods;
import com.fx.hrzkg.pojo.GoodsCate;
import com.fx.hrzkg.pojo.Shop;
import com.fx.hrzkg.pojo.ShopLayoutItem;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DiyLayout implements View.OnClickListener {
	private int screen_width;
	private Context mContext;
	private BaseApp baseApp;

	// 代码段启在广告部分
	public void showDiy(BaseApp base, Context context, View homeView, Shop shop) {
		this.mContext = context;
		this.baseApp = base;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Every image is scaled by the screen width in pixels, so the widths and heights sent by
		// the server are fractions of it.
		screen_width = wm.getDefaultDisplay().getWidth();
		sp = shop;
		initUI(homeView, shop);
	}

	private void makeDiy(ShopLayoutItem item, LinearLayout parent) {
		LinearLayout root = new LinearLayout(mContext);
		// Layout type 0 stacks children vertically; any other value lays them out in a row.
		root.setOrientation(item.getLayoutType() == 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams root_llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Padding values are doubled into pixels, so a left padding of 5 becomes 10.
		root.setPadding((int) (item.getP_left() * 2), (int) (item.getP_top() * 2), (int) (item.getP_right() * 2), (int) (item.getP_bottom() * 2));
		for (ShopLayoutItem tm : item.getItems()) {
			// View type 0 marks a container and recurses into its items; any other type becomes an
			// image.
			if (tm.getViewType() == 0) {
				makeDiy(tm, root);
			} else {
				ImageView button = new ImageView(mContext);
				button.setTag(tm);
				button.setClickable(true);
				baseApp.finalBitmap.display(button, tm.getImageUrl());
				button.setScaleType(ImageView.ScaleType.FIT_XY);
				// Height is also a fraction of screen width, which keeps the aspect ratio fixed:
				// on a 1080-pixel screen, wide 0.5 and height 0.25 give 540 by 270.
				LinearLayout.LayoutParams button_llp = new LinearLayout.LayoutParams((int) (screen_width * tm.getWide()),
						(int) (screen_width * tm.getHeight()));
				button.setBackgroundResource(R.drawable.diy_btn_select);
				button.setPadding((int) (tm.getP_left() * 2), (int) (tm.getP_top() * 2), (int) (tm.getP_right() * 2), (int) (tm.getP_bottom() * 2));
				root.addView(button, button_llp);
				button.setOnClickListener(this);
			}
		}
		// The container is attached to its parent only after all its children are built.
		parent.addView(root, root_llp);
	}

	@Override
	public void onClick(View v) {
		ShopLayoutItem item = (ShopLayoutItem) v.getTag();
		// Switches on the string type "web", "goods" or "cate", using the click action as a URL, a
		// goods code or a category id. Other values do nothing, and clickType must not be null.
		switch (item.getClickType()) {
		case "web":
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityWeb.class);
			intent.putExtra("url", item.getClickAction());
			mContext.startActivity(intent);
			break;
		case "goods":
			new GoodsTask().execute(sp.getShopId(), item.getClickAction());
			break;
		case "cate":
			GoodsCate gc = new GoodsCate();
			gc.setGcId(item.getClickAction());
			// The context must be a BaseFragmentActivity, because the category fragment is pushed
			// onto its back stack.
			BaseFragmentActivity bs = (BaseFragmentActivity) mContext;
			Bundle bundle = new Bundle();
			bundle.putSerializable("key", gc);
			bs.loadFragment(new ActivityGoodsByCate(), bundle);
			break;
		default:
			break;
		}
	}

	private LinearLayout diy_content;
	private Shop sp;

	private void initUI(View homeView, Shop shop) {
		diy_content = (LinearLayout) homeView.findViewById(R.id.diy_content);
		makeDiy(shop.getLayout(), diy_content);
	}

	private class GoodsTask extends AsyncTask<String, Void, Goods> {

		@Override
		protected Goods doInBackground(String... params) {
			String shopNo = params[0];
			String goodsCode = params[1];
			Goods ret = null;
			try {

				String url = mContext.getString(R.string.app_server) + "/goodsByCode.action";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("shopNo", shopNo));
				nameValuePairs.add(new BasicNameValuePair("goodsCode", goodsCode));
				JSONObject jb = NetUtil.getUNZIPPostXX(url, nameValuePairs, mContext, "UTF-8");

				if (jb != null) {
					JSONObject jhomegoods = jb.getJSONObject("goodsByCode");
					ret = Goods.instanceByJson(jhomegoods);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Goods result) {
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("goodsInfo", result);
				intent.setClass(mContext, ActivityProductDetail.class);
				mContext.startActivity(intent);
			} else
				Toast.makeText(mContext, "网络连接错误!", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}

}
