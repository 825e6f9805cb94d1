/*
 * Fills the home-page image slider with the shop's adverts and turns a tap on an advert into
 * navigation. showModules_1 must run first: it stores the app, context and shop that the click
 * listener and GoodsTask read later, then adds one slide per advert and keeps the advert in that
 * slide's bundle. A tap reads the advert back and, by its click type, opens a web page, fetches a
 * product before opening its detail screen, or pushes a category fragment onto the host activity.
 */
package com.fx.hrzkg.main_modules;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.fx.hrzkg.R;
import com.fx.hrzkg.activity.ActivityGoodsByCate;
import com.fx.hrzkg.activity.ActivityProductDetail;
import com.fx.hrzkg.activity.ActivityWeb;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.base.BaseFragmentActivity;
import com.fx.hrzkg.pojo.Advert;
import com.fx.hrzkg.pojo.Goods;
import com.fx.hrzkg.pojo.GoodsCate;
import com.fx.hrzkg.pojo.Shop;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdsLayout {

	private BaseApp baseApp;
	private Context mContext;
	private List<Advert> sads;
	private SliderLayout imageSlider;
	private Shop shop;

	// 代码段启在焦点图部分
	public void showModules_1(BaseApp base, final Context context, final View homeView, Shop sh) {
		this.baseApp = base;
		this.mContext = context;
		this.shop = sh;
		// The slider must sit inside homeView with id module1, and shop.getAds() must not be null.
		imageSlider = (SliderLayout) homeView.findViewById(R.id.module1);
		HashMap<String, String> url_maps = new HashMap<String, String>();
		sads = shop.getAds();
		for (int i = 0; i < sads.size(); i++) {
			Advert ad = sads.get(i);
			url_maps.put(i + "", ad.getImageUrl());
		}
		for (Advert advert : sads) {
			DefaultSliderViewDiy textSliderView = new DefaultSliderViewDiy(mContext, advert.getImageUrl());
			// The description shows the advert's number; each slide gets its own click listener,
			// but all of them read this object's fields.
			textSliderView.description(advert.getNum() + "").image(advert.getImageUrl())
					.setScaleType(BaseSliderView.ScaleType.CenterInside).setOnSliderClickListener(new mClickListener());

			// 把轮播图的类型存进bundle
			textSliderView.bundle(new Bundle());
			// Stored under "extra" so onSliderClick can recover which advert was tapped.
			textSliderView.getBundle().putSerializable("extra", advert);
			imageSlider.addSlider(textSliderView);
		}
		imageSlider.setPresetTransformer(SliderLayout.Transformer.Default);
		imageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		imageSlider.setCustomAnimation(new DescriptionAnimation());
		// Auto-advances every 5000 ms, so each slide shows for five seconds.
		imageSlider.setDuration(5000);
		imageSlider.addOnPageChangeListener(new mChangeListener());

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

	private class mClickListener implements BaseSliderView.OnSliderClickListener {

		@Override
		public void onSliderClick(BaseSliderView slider) {
			Advert extra = (Advert) slider.getBundle().get("extra");
			// Type 0 opens a web page with the advert's intent string as the URL. Type 1 treats
			// that string as a goods code in the current shop, and type 2 treats it as a category
			// id. Any other type does nothing.
			switch (extra.getClickType()) {
			case 0:
				// web
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityWeb.class);
				intent.putExtra("url", extra.getIntent());
				mContext.startActivity(intent);
				break;
			case 1:
				// goods
				new GoodsTask().execute(shop.getShopId(), extra.getIntent());
				break;
			case 2:
				// 商品分类
				GoodsCate gc = new GoodsCate();
				gc.setGcId(extra.getIntent());
				// The context must be a BaseFragmentActivity, because the category screen is
				// pushed as a fragment onto its back stack.
				BaseFragmentActivity bs = (BaseFragmentActivity) mContext;
				Bundle bundle = new Bundle();
				bundle.putSerializable("key", gc);
				bs.loadFragment(new ActivityGoodsByCate(), bundle);
				break;
			}

		}
	}

	private class mChangeListener implements ViewPagerEx.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	private class DefaultSliderViewDiy extends DefaultSliderView {
		private String url;

		public DefaultSliderViewDiy(Context context, String urlstr) {
			super(context);
			this.url = urlstr;
		}

		@Override
		public View getView() {
			View view = super.getView();
			ImageView iv = (ImageView) view.findViewById(R.id.daimajia_slider_image);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			baseApp.finalBitmap.display(iv, url);
			bindEventAndShow(view, iv);
			return view;
		}
	}

}
