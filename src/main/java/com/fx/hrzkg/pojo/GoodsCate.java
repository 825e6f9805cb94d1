/*
 * Holds one category node parsed from a fastjson object. instanceByJson stores the JSON key "id"
 * as gcId and calls itself on each child, so one call on a top node builds its whole subtree,
 * depth first. After instanceByJson, children is always a list, empty at a leaf, so callers can
 * iterate it without a null check. Setters exist for every field, but nothing else is computed
 * here.
 */
package com.fx.hrzkg.pojo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Goods category, a node of the shop's three-level category tree. parentId and parentName name
 * the node above ("0" and "" at the top).
 */
public class GoodsCate implements Serializable {

	private static final long serialVersionUID = 8306121937462618852L;
	private String gcId;
	private String cateName;
	private String imageUrl;
	private String parentId;
	private String parentName;
	private List<GoodsCate> children;

	/**
	 * Reads the node and, recursively, its "children"; a node without that array gets an empty
	 * list.
	 */
	public static GoodsCate instanceByJson(JSONObject o) {
		GoodsCate ret = new GoodsCate();
		// The server sends the id under "id", not "gcId".
		ret.setGcId(o.getString("id"));
		ret.setCateName(o.getString("cateName"));
		ret.setImageUrl(o.getString("imageUrl"));
		ret.setParentId(o.getString("parentId"));
		ret.setParentName(o.getString("parentName"));
		// Each node gets its own new list, so siblings never share one.
		List<GoodsCate> list = new ArrayList<GoodsCate>();
		// The null check covers a node whose JSON has no children array.
		JSONArray jc = o.getJSONArray("children");
		if (jc != null) {
			for (int i = 0; i < jc.size(); i++) {
				// Children keep the order of the JSON array; recursion goes as deep as the tree
				// does.
				list.add(GoodsCate.instanceByJson(jc.getJSONObject(i)));
			}
		}
		ret.setChildren(list);
		return ret;
	}

	public String getGcId() {
		return gcId;
	}
	public void setGcId(String gcId) {
		this.gcId = gcId;
	}
	public String getCateName() {
		return cateName;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public List<GoodsCate> getChildren() {
		return children;
	}
	public void setChildren(List<GoodsCate> children) {
		this.children = children;
	}
}
