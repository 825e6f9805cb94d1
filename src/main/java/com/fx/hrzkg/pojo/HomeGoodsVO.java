package com.fx.hrzkg.pojo;

import java.util.List;

/**
 * A shop's home page data: the goods blocks and the whole category tree for the menu.
 */
public class HomeGoodsVO {

	private List<HomeGoods> homeGoods;
	/**
	 * The top categories; their children hold the lower levels.
	 */
	private List<GoodsCate> cates;

	public List<HomeGoods> getHomeGoods() {
		return homeGoods;
	}
	public void setHomeGoods(List<HomeGoods> homeGoods) {
		this.homeGoods = homeGoods;
	}
	public List<GoodsCate> getCates() {
		return cates;
	}
	public void setCates(List<GoodsCate> cates) {
		this.cates = cates;
	}
}
