package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.main_modules.ProductOperationBar;
import com.fx.hrzkg.pojo.Goods;

/**
 * 商品详情
 * Shows the goods in extra "goodsInfo"; its ProductOperationBar adds it to the cart and closes
 * the screen with result 99.
 */
public class ActivityProductDetail extends Activity {
	private BaseApp baseApp;
	private Goods goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		baseApp = (BaseApp) getApplication();
		// Every field on this screen comes from this goods object.
		goods = (Goods) getIntent().getSerializableExtra("goodsInfo");

		SliderLayout slider = (SliderLayout) findViewById(R.id.anim_product_slider);
		// One slide per image; as on the list screens, the image is the goods path plus "A.jpg".
		for (String url : goods.getImageUrl()) {
			// The caller adds "A.jpg", so the slide view gets the full image address.
			slider.addSlider(new GoodsSliderView(this, url + "A.jpg"));
		}
		((TextView) findViewById(R.id.product_detail_name)).setText(goods.getGoodsName());
		((TextView) findViewById(R.id.product_detail_price_sale)).setText("￥" + goods.getPriceSale());
		TextView priceOld = (TextView) findViewById(R.id.product_detail_price_old);
		priceOld.setText("￥" + goods.getPriceOld());
		// Strikes through the old price so it reads as the original beside the sale price.
		priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) findViewById(R.id.product_detail_standard)).setText(goods.getStandard());
		((TextView) findViewById(R.id.product_detail_info)).setText(goods.getInfo());

		ProductOperationBar bar = (ProductOperationBar) findViewById(R.id.product_operation_bar);
		// The current cart count is passed to the bar as text.
		bar.setData(baseApp, goods, baseApp.getCurrentCnt() + "");
	}

	public void goBack(View view) {
		finish();
	}

	/**
	 * Loads the slide's image through FinalBitmap, as AdsLayout does.
	 */
	private class GoodsSliderView extends DefaultSliderView {
		/**
		 * Holds the full image address, suffix included.
		 */
		private String url;

		public GoodsSliderView(Context context, String urlstr) {
			super(context);
			this.url = urlstr;
		}

		@Override
		public View getView() {
			// The default view is built first so its image view exists before FinalBitmap fills
			// it.
			View view = super.getView();
			ImageView iv = (ImageView) view.findViewById(R.id.daimajia_slider_image);
			baseApp.finalBitmap.display(iv, url);
			return view;
		}
	}
}
