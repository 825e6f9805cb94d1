/*
 * Maps one line of an order to the afinal table t_order_item. It stores the product's name,
 * prices, shop, weight and one image URL in its own columns rather than referencing a Goods. Its
 * order field is the side holding the orderId link that Order's item loader follows.
 */
package com.fx.hrzkg.pojo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.ManyToOne;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name="t_order_item")
public class OrderItem implements Serializable {

	@Transient
	private static final long serialVersionUID = 6950753650970683266L;
	private Integer id;
	private Integer cnt;//数量
	/**
	 * Integer, whereas Goods.goodsId is a String, so values copied across need converting.
	 */
	private Integer goods_id;//goods id
	private String goods_name;
	private Double goods_priceOld;//原价
	private Double goods_priceSale;//现价
	private String goods_shopName;
	private Integer goods_shopId;
	/**
	 * Holds one URL, unlike the list kept by Goods.
	 */
	private String goods_imageUrl;
	/**
	 * Stored as an Integer flag, like Order.selected.
	 */
	private Integer selected;
	private Integer goods_weight;
	/**
	 * The orderId column ties this row to its Order and must keep the same name as Order's
	 * manyColumn.
	 */
	@ManyToOne(column="orderId")
	private Order order;
	/**
	 * Not stored in the table; it lives only on the in-memory object.
	 */
	@Transient
	private Integer backCount;
	
	public Integer getBackCount() {
		return backCount;
	}
	public void setBackCount(Integer backCount) {
		this.backCount = backCount;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
	public Integer getCnt() {
		return cnt;
	}
	public void setCnt(Integer cnt) {
		this.cnt = cnt;
	}
	public Integer getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(Integer goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public Double getGoods_priceOld() {
		return goods_priceOld;
	}
	public void setGoods_priceOld(Double goods_priceOld) {
		this.goods_priceOld = goods_priceOld;
	}
	public Double getGoods_priceSale() {
		return goods_priceSale;
	}
	public void setGoods_priceSale(Double goods_priceSale) {
		this.goods_priceSale = goods_priceSale;
	}
	public String getGoods_shopName() {
		return goods_shopName;
	}
	public void setGoods_shopName(String goods_shopName) {
		this.goods_shopName = goods_shopName;
	}
	public Integer getGoods_shopId() {
		return goods_shopId;
	}
	public void setGoods_shopId(Integer goods_shopId) {
		this.goods_shopId = goods_shopId;
	}
	public String getGoods_imageUrl() {
		return goods_imageUrl;
	}
	public void setGoods_imageUrl(String goods_imageUrl) {
		this.goods_imageUrl = goods_imageUrl;
	}
	public Integer getSelected() {
		return selected;
	}
	public void setSelected(Integer selected) {
		this.selected = selected;
	}
	public Integer getGoods_weight() {
		return goods_weight;
	}
	public void setGoods_weight(Integer goods_weight) {
		this.goods_weight = goods_weight;
	}

}
