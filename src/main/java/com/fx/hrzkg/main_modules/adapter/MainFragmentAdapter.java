package com.fx.hrzkg.main_modules.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.main_modules.HomePageFragment;
import com.fx.hrzkg.pojo.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * One home page per shop, titled with the shop's name.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

	private List<Shop> shops;
	/**
	 * Page i holds shops.get(i), and the fragment gets that index.
	 */
	private List<HomePageFragment> fragments = new ArrayList<HomePageFragment>();

	public MainFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void initAdapter(BaseApp baseApp, Context context, List<Shop> shops) {
		this.shops = shops;
		for (int i = 0; i < shops.size(); i++) {
			fragments.add(new HomePageFragment(i, baseApp, context, shops.get(i)));
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Fragments are made once in initAdapter and handed back as they are.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Pages are tagged by shop, so after the shops are reloaded for another place a page shows
	 * its own shop and not the old page that had the same position.
	 */
	@Override
	public long getItemId(int position) {
		// Built from the shop id, so the same shop keeps the same id across reloads.
		return shops.get(position).getShopId().hashCode();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return shops.get(position).getShopName();
	}
}
