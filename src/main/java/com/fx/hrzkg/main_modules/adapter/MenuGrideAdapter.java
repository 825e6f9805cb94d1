/*
 * Shows goods categories in a grid with sticky section headers. setDatas flattens each parent
 * category into its children; each cell shows a child's image and name, and children are grouped
 * under a header carrying the parent's name. The same object acts as the grid's item click
 * listener and opens the goods screen for the tapped child category inside the hosting
 * BaseFragmentActivity.
 */
package com.fx.hrzkg.main_modules.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.activity.ActivityGoodsByCate;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.base.BaseFragmentActivity;
import com.fx.hrzkg.pojo.GoodsCate;
import com.fx.hrzkg.widget.SquaredImageView;
import com.fx.hrzkg.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MenuGrideAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter,AdapterView.OnItemClickListener{
	private Context mContext;
	private List<GoodsCate> cates;
	private BaseApp baseApp;
	/**
	 * Starts with an empty list, so the grid shows nothing until setDatas is called.
	 */
	public MenuGrideAdapter(BaseApp app,Context context){
		baseApp=app;
		this.mContext = context;
		cates=new ArrayList<GoodsCate>();
		
	}
	
	/**
	 * Replaces the list instead of appending to it, and a parent with no children adds nothing.
	 * For example, parent A with children a1 and a2 plus parent B with child b1 gives a1, a2, b1.
	 * notifyDataSetChanged then redraws the grid.
	 */
	public void setDatas(List<GoodsCate> cates) {
		this.cates=new ArrayList<GoodsCate>();
		for (GoodsCate parent : cates) {
			for (GoodsCate child : parent.getChildren()) {
				this.cates.add(child);
			}
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
			return cates.size();
	}

	@Override
	public Object getItem(int position) {
		return cates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0; the click handler finds the category by position, not by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodsCate cate=cates.get(position);
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_gride_item, parent, false);
			holder.name=(TextView)convertView.findViewById(R.id.product_name);
			holder.appicon=(SquaredImageView)convertView.findViewById(R.id.product_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.appicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		baseApp.finalBitmap.display(holder.appicon, cate.getImageUrl());
		holder.name.setText(cate.getCateName());
		return convertView;
	}
	/**
	 * Children with the same parent id share one header, so the parent id must parse as an
	 * integer. setDatas adds each parent's children next to each other, so each header id covers
	 * one unbroken run of cells.
	 */
	@Override
	public long getHeaderId(int i) {
		 return Integer.parseInt(cates.get(i).getParentId());
	}

	@Override
	public View getHeaderView(int i, View view, ViewGroup viewGroup) {
		String text=cates.get(i).getParentName();
		HeaderHolder holder;
		if(view==null){
			holder=new HeaderHolder();
		  	view = LayoutInflater.from(mContext).inflate(R.layout.menu_gride_item_header, null);	  	
		  	holder.name=(TextView)view.findViewById(R.id.cateTitle);
		  	view.setTag(holder);
		}else{
			holder=(HeaderHolder)view.getTag();
		}
		holder.name.setText(text);
		return view;
	}

	/**
	 * The position indexes the flattened child list. The context must be a BaseFragmentActivity,
	 * which loads the category screen with the child category under "key".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BaseFragmentActivity bs=(BaseFragmentActivity)mContext;
		Bundle bundle = new Bundle();
		bundle.putSerializable("key",cates.get(position));
		bs.loadFragment(new ActivityGoodsByCate(), bundle);
	}
	
	class ViewHolder{
		TextView name;
		SquaredImageView appicon;
	}
	
	class HeaderHolder{
		TextView name;
	}
}
