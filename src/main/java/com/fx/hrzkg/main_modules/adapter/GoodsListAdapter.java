/*
 * Builds the home page as a list of category sections. Each row shows a category title, a button
 * that opens that category's goods screen, and a grid of its goods backed by a new
 * GoodsGrideAdapter. The context must be a BaseFragmentActivity, because the button casts it to
 * load the category fragment and the grid adapter casts it to Activity.
 */
package com.fx.hrzkg.main_modules.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.activity.ActivityGoodsByCate;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.base.BaseFragmentActivity;
import com.fx.hrzkg.pojo.HomeGoods;
import com.fx.hrzkg.widget.AutoHightGridView;

import java.util.List;

/**
 * 商品整合适配器
 * */
public class GoodsListAdapter extends BaseAdapter {
	private Context mContext;
	private BaseApp baseApp;
	private List<HomeGoods> list;
	private int screen_width;
	public GoodsListAdapter(BaseApp baseApp,Context ct,List<HomeGoods> ls,int wide){
		this.baseApp=baseApp;
		this.mContext=ct;
		this.list=ls;
		// Passed through unchanged to every GoodsGrideAdapter this list creates.
		this.screen_width=wide;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomeGoods hg= list.get(position);
		Holder holder;
		if(convertView == null){
			// Inflated with no parent, so the row's root layout parameters from the XML are not
			// applied against the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.module5_item, null,false);
			holder=new Holder();
			holder.name=(TextView)convertView.findViewById(R.id.cateTitle);
			holder.shareButton=(Button)convertView.findViewById(R.id.shareBtn);
			holder.gridView=(AutoHightGridView)convertView.findViewById(R.id.goodsGrid);
			holder.grid_layout=(RelativeLayout)convertView.findViewById(R.id.grid_layout);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		holder.name.setText(hg.getGoodsCate().getCateName());
		// Set again on every bind, so a recycled row opens the category it shows now and not the
		// one it showed before.
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragmentActivity bs=(BaseFragmentActivity)mContext;
				Bundle bundle = new Bundle();
	    		bundle.putSerializable("key",hg.getGoodsCate());
				bs.loadFragment(new ActivityGoodsByCate(), bundle);
			}
		});	

		// A fresh grid adapter is made on every bind, recycled rows included, so the inner grid
		// always shows this row's goods.
		GoodsGrideAdapter gat = new GoodsGrideAdapter((Activity)mContext,mContext,baseApp,hg.getGoods(),screen_width);
		
		// A transparent selector hides the grid's press highlight. Making the grid non-focusable
		// keeps it from taking focus from the outer list row.
		holder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridView.setAdapter(gat);
		holder.gridView.setFocusable(false);
		return convertView;
	}
	/**
	 * 子项ViewHolder类
	 * */
	class Holder{
		TextView name;
		Button shareButton;
		AutoHightGridView gridView;
		RelativeLayout grid_layout;
	}
}
