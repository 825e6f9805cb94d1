/*
 * Represents one node of a shop's page layout tree: position and size parameters, an optional
 * image, a click type and action, and child nodes of the same type. instanceByJson builds the
 * whole tree by calling itself on every element of a node's "items" array, so parsing the root
 * yields the full nested structure.
 */
package com.fx.hrzkg.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopLayoutItem implements Serializable {
	private static final long serialVersionUID = -8198379053797799526L;
	/**
	 * All numeric fields are boxed, but instanceByJson fills each of them from primitive getters,
	 * so after parsing they are non-null.
	 */
	private Integer id;
	private Integer layoutType;//view父布局类型
	private Integer viewType;//自身功能
	private Double p_top;//页面参数
	private Double p_right;
	private Double p_bottom;
	private Double p_left;
	private Double height;
	private Double wide;
	private String imageUrl;//若需要图片填充url
	private String clickType;//点击功能类型
	private String clickAction;//点击功能动作
	private List<ShopLayoutItem> items;//子元素
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getLayoutType() {
		return layoutType;
	}
	public void setLayoutType(Integer layoutType) {
		this.layoutType = layoutType;
	}
	public Integer getViewType() {
		return viewType;
	}
	public void setViewType(Integer viewType) {
		this.viewType = viewType;
	}
	public Double getP_top() {
		return p_top;
	}
	public void setP_top(Double p_top) {
		this.p_top = p_top;
	}
	public Double getP_right() {
		return p_right;
	}
	public void setP_right(Double p_right) {
		this.p_right = p_right;
	}
	public Double getP_bottom() {
		return p_bottom;
	}
	public void setP_bottom(Double p_bottom) {
		this.p_bottom = p_bottom;
	}
	public Double getP_left() {
		return p_left;
	}
	public void setP_left(Double p_left) {
		this.p_left = p_left;
	}
	public Double getHeight() {
		return height;
	}
	public void setHeight(Double height) {
		this.height = height;
	}
	public Double getWide() {
		return wide;
	}
	public void setWide(Double wide) {
		this.wide = wide;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getClickType() {
		return clickType;
	}
	public void setClickType(String clickType) {
		this.clickType = clickType;
	}
	public String getClickAction() {
		return clickAction;
	}
	public void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}
	public List<ShopLayoutItem> getItems() {
		return items;
	}
	public void setItems(List<ShopLayoutItem> items) {
		this.items = items;
	}
	/**
	 * Every key read here must be present: org.json's getInt, getDouble, getString and
	 * getJSONArray throw JSONException for a missing key, which aborts the whole tree, not just
	 * this node.
	 */
	public static ShopLayoutItem instanceByJson(JSONObject o) throws JSONException{
		ShopLayoutItem ret=new ShopLayoutItem();
		ret.setId(o.getInt("id"));
		ret.setLayoutType(o.getInt("layoutType"));
		ret.setViewType(o.getInt("viewType"));
		ret.setP_top(o.getDouble("p_top"));
		ret.setP_right(o.getDouble("p_right"));
		ret.setP_bottom(o.getDouble("p_bottom"));
		ret.setP_left(o.getDouble("p_left"));
		ret.setWide(o.getDouble("wide"));
		ret.setHeight(o.getDouble("height"));
		ret.setImageUrl(o.getString("imageUrl"));
		ret.setClickType(o.getString("clickType"));
		ret.setClickAction(o.getString("clickAction"));
		// Recursion ends at nodes whose "items" array is empty. A root with items [A, B], where A
		// and B each have items [], yields a root with two childless children, in the array's
		// order.
		List<ShopLayoutItem> ts = new ArrayList<ShopLayoutItem>();
		JSONArray list = o.getJSONArray("items");
		for (int i = 0; i < list.length(); i++) {
			ts.add(ShopLayoutItem.instanceByJson(list.getJSONObject(i)));
		}
		ret.setItems(ts);
		return ret;
	}
}
