/*
 * Holds one product read from a JSON payload, with its shop, prices, stock and image list. The
 * static factory instanceByJson fills every field except gc and pick_num from a fastjson object.
 * Some values come from the outer object and some from its nested "goods" and "shop" objects.
 * HomeGoods later attaches the category through setGc; the remaining getters and setters only
 * store and return values.
 */
package com.fx.hrzkg.pojo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Goods implements Serializable {

	private static final long serialVersionUID = -1676134261983042623L;
	private String goodsId;
	private String goodsName;
	private String shopId;
	private String shopName;
	private GoodsCate gc;
	private Integer stock;
	private Integer weight;
	private Double priceOld;
	private Double priceSale;
	private String standard;
	private List<String> imageUrl;
	private String imageIco;
	private Integer pick_num;
	private String tag;
	private String info;
	private Integer remainFlag;
	
	public Integer getRemainFlag() {
		return remainFlag;
	}
	public void setRemainFlag(Integer remainFlag) {
		this.remainFlag = remainFlag;
	}
	/**
	 * Builds a Goods from an entry whose top level carries stock, prices, standard, tag, info and
	 * remainFlag. Name, id, weight and images come from the nested "goods" object, and shop name
	 * and id from the nested "shop" object. Both nested objects and the "imageUrl" array must be
	 * present, because a missing one leaves a null reference that is then dereferenced.
	 */
	public static Goods instanceByJson(JSONObject o) throws JSONException{
		Goods ret = new Goods();
		JSONObject jgoods=o.getJSONObject("goods");
		ret.setGoodsId(jgoods.getString("id"));
		ret.setGoodsName(jgoods.getString("goodsName"));
		// getIntValue yields a primitive, so a missing stock or weight becomes 0 rather than null.
		// remainFlag below differs: getInteger leaves it null when absent.
		ret.setStock(o.getIntValue("stock"));
		ret.setWeight(jgoods.getIntValue("weight"));
		ret.setPriceOld(o.getDouble("priceOld"));
		ret.setPriceSale(o.getDouble("priceSale"));
		JSONObject jshop=o.getJSONObject("shop");
		ret.setShopName(jshop.getString("shopName"));
		ret.setShopId(jshop.getString("id"));
		ret.setStandard(o.getString("standard"));
		ret.setTag(o.getString("tag"));
		ret.setInfo(o.getString("info"));
		ret.setRemainFlag(o.getInteger("remainFlag"));
		// Each array element is an object whose "url" field is kept in array order; for
		// [{"url":"a.png"},{"url":"b.png"}] the list is [a.png, b.png].
		List<String> urls = new ArrayList<String>();
		JSONArray jurls = jgoods.getJSONArray("imageUrl");
		for(int i=0;i<jurls.size();i++){
			JSONObject ju=jurls.getJSONObject(i);
			String url=ju.getString("url");
			urls.add(url);
		}
		ret.setImageUrl(urls);
		// The icon is the first image (a.png in the example above), or the literal "image_default"
		// when the array is empty; the field is assigned directly rather than through setImageIco.
		if(urls.size()>0)
			ret.imageIco=urls.get(0);
		else
			ret.imageIco = "image_default";
		return ret;
	}
	
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public GoodsCate getGc() {
		return gc;
	}
	public void setGc(GoodsCate gc) {
		this.gc = gc;
	}
	public Integer getStock() {
		return stock;
	}
	public void setStock(Integer stock) {
		this.stock = stock;
	}
	public Double getPriceOld() {
		return priceOld;
	}
	public void setPriceOld(Double priceOld) {
		this.priceOld = priceOld;
	}
	public Double getPriceSale() {
		return priceSale;
	}
	public void setPriceSale(Double priceSale) {
		this.priceSale = priceSale;
	}
	public Integer getWeight() {
		return weight;
	}
	public void setWeight(Integer weight) {
		this.weight = weight;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getStandard() {
		return standard;
	}
	public void setStandard(String standard) {
		this.standard = standard;
	}
	public String getImageIco() {
		return imageIco;
	}
	public void setImageIco(String imageIco) {
		this.imageIco = imageIco;
	}
	public Integer getPick_num() {
		return pick_num;
	}
	public void setPick_num(Integer pick_num) {
		this.pick_num = pick_num;
	}
	public List<String> getImageUrl() {
		return imageUrl;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setImageUrl(List<String> imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
