/*
 * Binds a list of goods to grid cells that show an image, a name, a sale price and a badge with
 * how many of that goods have been picked. Tapping the image opens the product detail screen with
 * a shared-element transition. Tapping the cart button raises the app-wide count in BaseApp, plays
 * the float-to-cart animation and records the pick in the local FinalDb database through
 * dbAddItem. dbAddItem keeps one Order per shop and one OrderItem per goods id, then copies every
 * stored OrderItem into baseApp.shopCarItem, so the badge, the database and the in-memory cart
 * change together.
 */
package com.fx.hrzkg.main_modules.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.activity.ActivityProductDetail;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Goods;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.widget.SquaredImageView;
import com.fx.hrzkg.widget.util.FloatCarAnimUtil;
import com.kale.activityoptions.ActivityCompatICS;
import com.kale.activityoptions.ActivityOptionsCompatICS;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 商品适配器
 * */
@SuppressLint("NewApi")
public class GoodsGrideAdapter extends BaseAdapter{
	/**
	 * Must be an Activity, because the image click handler casts it to start the detail screen.
	 */
	private Context mContext;
	private Activity act;
	private BaseApp baseApp;
	private List<Goods> items;
	private int screen_width;
	/**
	 * Local database built from the context; dbAddItem reads and writes its Order and OrderItem
	 * rows.
	 */
	private FinalDb db;
	private List<OrderItem> orderitems;
	
	public GoodsGrideAdapter(Activity activ,Context context,BaseApp baseApp,List<Goods> items,int screen_width){
		this.mContext = context;
		this.baseApp = baseApp;
		act=activ;
		this.items =items;
		this.screen_width=screen_width;
		db=FinalDb.create(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Goods goods=items.get(position);
		final Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_list_item, parent, false);
			holder=new Holder();
			holder.name=(TextView)convertView.findViewById(R.id.product_name);
			holder.price=(TextView)convertView.findViewById(R.id.real_price);
			holder.addcart=(ImageView)convertView.findViewById(R.id.add_to_cart);
			holder.count=(TextView)convertView.findViewById(R.id.count_badge);
			holder.appicon = (SquaredImageView)convertView.findViewById(R.id.product_img);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		holder.appicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.appicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("goodsInfo", goods);
				intent.setClass(mContext, ActivityProductDetail.class);
				// The cell image is handed over as the shared element under anim_product_slider,
				// so the detail screen can animate from it.
				ActivityOptionsCompatICS options = ActivityOptionsCompatICS.makeSceneTransitionAnimation(
	                    (Activity) mContext,holder.appicon,R.id.anim_product_slider);
				ActivityCompatICS.startActivity((Activity) mContext,intent,options.toBundle());
			}
		});
		// A null or zero pick count hides the badge but still writes "0", because dbAddItem parses
		// the badge text to increment it and keeps the result as the goods' pick count.
		if(goods.getPick_num()!=null && goods.getPick_num()!=0){
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(""+goods.getPick_num());
		}else{
			holder.count.setVisibility(View.INVISIBLE);
			holder.count.setText("0");
		}
		holder.addcart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The global count goes up before the animation, so doAnim gets the new total: a
				// count of 3 becomes 4, and 4 is passed in.
				int cnt=baseApp.getCurrentCnt();
				cnt++;
				baseApp.setCurrentCnt(cnt);
				int[] start_location = new int[2];
				// The flying image starts from the cell image's position in the window.
				holder.appicon.getLocationInWindow(start_location);
				Drawable drawable = holder.appicon.getDrawable();
				FloatCarAnimUtil floatCarAnim = FloatCarAnimUtil.getInstance(baseApp,act,baseApp.getFloatBtn());
				floatCarAnim.doAnim(
						holder.appicon.getLayoutParams(), drawable, start_location,cnt);
				dbAddItem(holder.count,goods);
			}
		});
		// The image URL is the icon path with "A.jpg" appended.
		baseApp.finalBitmap.display(holder.appicon,goods.getImageIco()+"A.jpg");
		holder.name.setText(goods.getGoodsName());
		holder.price.setText("￥"+goods.getPriceSale());
		return convertView;
	}
	
	/**
	 * Traced with a badge showing "2": the badge becomes "3", and 3 is stored as the goods' pick
	 * count. The badge text must therefore be a whole number. The method then finds or creates the
	 * shop's Order and the goods' OrderItem.
	 */
	private void dbAddItem(TextView count_badge,Goods goods){
		count_badge.setVisibility(View.VISIBLE);
		String cnt=count_badge.getText().toString();
		count_badge.setText(""+(Integer.parseInt(cnt)+1));
		goods.setPick_num(Integer.parseInt(cnt)+1);
		String shopId = goods.getShopId();
		// The shop id is joined straight into the where clause and later parsed with
		// Integer.parseInt, so it must be a numeric string.
		List<Order> orders = db.findAllByWhere(Order.class, "goods_shopId="+shopId);
		Order o;
		// Only the first matching Order is used. A new Order starts with selected 1 and state 0,
		// and saveBindId stores it and gives it its id, so the OrderItem below can link to it.
		if(orders!=null && orders.size()>0){
			o=orders.get(0);
		}else{
			o=new Order();
			o.setGoods_shopId(Integer.parseInt(goods.getShopId()));
			o.setGoods_shopName(goods.getShopName());
			o.setSelected(1);
			o.setState(0);
			db.saveBindId(o);
		}
		List<OrderItem> items = db.findAllByWhere(OrderItem.class,"goods_id="+goods.getGoodsId());
		// An existing row for this goods id gains one in cnt. Otherwise a new row starts at 1,
		// copies the goods' name, image, prices, shop and weight, and links to the Order.
		if(items!=null && items.size()>0){
			OrderItem i=items.get(0);
			i.setCnt(i.getCnt()+1);
			db.update(i);
		}else{
			OrderItem i=new OrderItem();
			i.setCnt(1);
			i.setGoods_id(Integer.parseInt(goods.getGoodsId()));
			i.setGoods_imageUrl(goods.getImageIco());
			i.setGoods_name(goods.getGoodsName());
			i.setGoods_priceOld(goods.getPriceOld());
			i.setGoods_priceSale(goods.getPriceSale());
			i.setGoods_shopId(Integer.parseInt(goods.getShopId()));
			i.setGoods_shopName(goods.getShopName());
			i.setGoods_weight(goods.getWeight());
			i.setOrder(o);
			i.setSelected(1);
			db.save(i);
		}
		// Copies all stored items into the shared cart map, keyed by goods id as a string. A key
		// already present is overwritten; entries are only added or replaced here, never removed.
		List<OrderItem> temps = db.findAll(OrderItem.class);
		for (OrderItem orderItem : temps) {
			baseApp.shopCarItem.put(orderItem.getGoods_id() + "", orderItem);
		}
	}
	
	private void setPickNum(){
		System.err.println("^^^**^^^^");
		if(items!=null && items.size()>0){
			Goods first=items.get(0);
			orderitems=db.findAllByWhere(OrderItem.class, "goods_shopId = "+first.getShopId());
		}
		for(int i=0;i<items.size();i++){
			Goods g=items.get(i);
			g.setPick_num(0);
			for(int j=0;j<orderitems.size();j++){
				OrderItem oi=orderitems.get(j);
				if(Integer.parseInt(g.getGoodsId()) == oi.getGoods_id()){
					g.setPick_num(oi.getCnt());
					break;
				}
			}
		}
	}
	
	/**
	 * Views of one cell, kept in the view's tag so a recycled cell skips findViewById.
	 */
	class Holder{
		TextView name;
		TextView price;
		ImageView addcart;
		TextView count;
		SquaredImageView appicon;
	}
	
	public interface RefreshDoEnd{
		public void workCallBack(boolean success);
	}
}
