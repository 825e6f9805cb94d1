/*
 * Describes a shop parsed from an org.json object: its name and id, the first root of its layout
 * tree and its list of adverts.
 */
package com.fx.hrzkg.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop implements Serializable {

	private static final long serialVersionUID = 2618553604846136801L;
	private String shopId;
	private String shopName;
	private ShopLayoutItem layout;
	private List<Advert> ads;
	
	public ShopLayoutItem getLayout() {
		return layout;
	}
	public void setLayout(ShopLayoutItem layout) {
		this.layout = layout;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public List<Advert> getAds() {
		return ads;
	}
	public void setAds(List<Advert> ads) {
		this.ads = ads;
	}
	
	public static Shop instanceByJson(JSONObject o) throws JSONException{
		Shop ret = new Shop();
		ret.setShopName(o.getString("shopName"));
		ret.setShopId(o.getString("id"));
		// Only the first entry of layout.items is parsed, and ShopLayoutItem recurses into its
		// children; with an empty array layout stays null. A missing layout object or items array
		// makes the getters throw JSONException.
		JSONArray ts = o.getJSONObject("layout").getJSONArray("items");
		if(ts.length()>0)
		ret.layout=ShopLayoutItem.instanceByJson(ts.getJSONObject(0));
		// Adverts keep the array's order.
		List<Advert> rads = new ArrayList<Advert>();
		JSONArray adses=o.getJSONArray("ads");
		for (int i = 0; i < adses.length(); i++) {
			JSONObject jo=adses.getJSONObject(i);
			rads.add(Advert.instanceByJson(jo));
		}
		ret.ads=rads;
		return ret;
	}
}
