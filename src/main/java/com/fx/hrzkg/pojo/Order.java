/*
 * Maps a shopping order to the afinal SQLite table t_order, with its line items linked through
 * OrderItem's orderId column. Fields marked @Transient are excluded from the table, so the
 * net-prefixed strings and the serial version exist only on the in-memory object. Id, shop name,
 * shop id, state and selected are stored columns. The class has no logic of its own; every method
 * is a plain getter or setter.
 */
package com.fx.hrzkg.pojo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.OneToMany;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;
import net.tsz.afinal.db.sqlite.OneToManyLazyLoader;

@Table(name="t_order")
public class Order implements Serializable {

	/**
	 * Marked transient so the ORM does not try to map the serialization constant to a column.
	 */
	@Transient
	private static final long serialVersionUID = 2366824323443269797L;
	/**
	 * Boxed, so it reads null until a value is assigned.
	 */
	private Integer id;
	private String goods_shopName;
	/**
	 * Integer here, while Goods keeps shopId as a String, so copying a shop id from a Goods needs
	 * a conversion.
	 */
	private Integer goods_shopId;
	private Integer state;
	private Integer selected;
	@OneToMany(manyColumn="orderId")
	private OneToManyLazyLoader<Order, OrderItem>  items;//一对多
	/**
	 * From here on every net field is a String and is not persisted, including counts, weights and
	 * prices, so whoever reads them must parse numeric values.
	 */
	@Transient
	private String netOrderNo;
	@Transient
	private String netOrderRemark;
	@Transient
	private String netOrderPriceSend;
	@Transient
	private String netOrderPhone;
	@Transient
	private String netOrderTime;
	@Transient
	private String netOrderState;
	@Transient
	private String netOrderLog;
	@Transient
	private String netOrderCount;
	@Transient
	private String netOrderTotalWeight;
	@Transient
	private String netOrderTotalPrice;
	@Transient
	private String netShopName;
	@Transient
	private String netShopId;
	@Transient
	private String netOrderAddress;
	public String getNetOrderTime() {
		return netOrderTime;
	}
	public void setNetOrderTime(String netOrderTime) {
		this.netOrderTime = netOrderTime;
	}
	public String getNetOrderCount() {
		return netOrderCount;
	}
	public void setNetOrderCount(String netOrderCount) {
		this.netOrderCount = netOrderCount;
	}
	public String getNetOrderTotalWeight() {
		return netOrderTotalWeight;
	}
	public void setNetOrderTotalWeight(String netOrderTotalWeight) {
		this.netOrderTotalWeight = netOrderTotalWeight;
	}
	public String getNetOrderTotalPrice() {
		return netOrderTotalPrice;
	}
	public void setNetOrderTotalPrice(String netOrderTotalPrice) {
		this.netOrderTotalPrice = netOrderTotalPrice;
	}
	public String getNetShopName() {
		return netShopName;
	}
	public void setNetShopName(String netShopName) {
		this.netShopName = netShopName;
	}
	public String getNetShopId() {
		return netShopId;
	}
	public void setNetShopId(String netShopId) {
		this.netShopId = netShopId;
	}
	public String getNetOrderState() {
		return netOrderState;
	}
	public void setNetOrderState(String netOrderState) {
		this.netOrderState = netOrderState;
	}
	public String getNetOrderLog() {
		return netOrderLog;
	}
	public void setNetOrderLog(String netOrderLog) {
		this.netOrderLog = netOrderLog;
	}
	public String getNetOrderNo() {
		return netOrderNo;
	}
	public void setNetOrderNo(String netOrderNo) {
		this.netOrderNo = netOrderNo;
	}
	public String getNetOrderAddress() {
		return netOrderAddress;
	}
	public void setNetOrderAddress(String netOrderAddress) {
		this.netOrderAddress = netOrderAddress;
	}
	public String getNetOrderPhone() {
		return netOrderPhone;
	}
	public void setNetOrderPhone(String netOrderPhone) {
		this.netOrderPhone = netOrderPhone;
	}
	public String getNetOrderRemark() {
		return netOrderRemark;
	}
	public void setNetOrderRemark(String netOrderRemark) {
		this.netOrderRemark = netOrderRemark;
	}
	public String getNetOrderPriceSend() {
		return netOrderPriceSend;
	}
	public void setNetOrderPriceSend(String netOrderPriceSend) {
		this.netOrderPriceSend = netOrderPriceSend;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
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
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Integer getSelected() {
		return selected;
	}
	public void setSelected(Integer selected) {
		this.selected = selected;
	}
	/**
	 * Returns the loader itself, not a list of items; callers go through it to fetch the OrderItem
	 * rows whose orderId refers to this order.
	 */
	public OneToManyLazyLoader<Order, OrderItem> getItems() {
		return items;
	}
	public void setItems(OneToManyLazyLoader<Order, OrderItem> items) {
		this.items = items;
	}

}
