/*
 * Groups one category with the goods listed under it, parsed from a fastjson object whose "cate"
 * entry is optional and whose "goods" array is required.
 */
package com.fx.hrzkg.pojo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HomeGoods implements Serializable {

	private static final long serialVersionUID = 4115110038990901009L;
	private GoodsCate goodsCate;
	private List<Goods> goods;
	public static HomeGoods instanceByJson(JSONObject o) throws JSONException{
		HomeGoods ret = new HomeGoods();
		// cate stays null when "cate" is absent, so every parsed Goods then gets a null gc and
		// goodsCate is left unset.
		GoodsCate cate=null;
		if(o.getJSONObject("cate")!=null){
			JSONObject jcate=o.getJSONObject("cate");
			cate = GoodsCate.instanceByJson(jcate);
			ret.setGoodsCate(cate);
		}
		List<Goods> list = new ArrayList<Goods>();
		JSONArray jlist=o.getJSONArray("goods");
		// Goods keep the array's order, and each one shares the same GoodsCate instance.
		for(int i=0;i<jlist.size();i++){
			Goods g = Goods.instanceByJson(jlist.getJSONObject(i));
			g.setGc(cate);
			list.add(g);
		}
		ret.setGoods(list);
		return ret;
	}
	
	public GoodsCate getGoodsCate() {
		return goodsCate;
	}
	public void setGoodsCate(GoodsCate goodsCate) {
		this.goodsCate = goodsCate;
	}
	public List<Goods> getGoods() {
		return goods;
	}
	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}
	
}
