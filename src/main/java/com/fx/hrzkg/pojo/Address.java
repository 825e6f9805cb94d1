package com.fx.hrzkg.pojo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery address of the logged-in user, kept by afinal in t_address with the server's id. x is
 * the latitude and y the longitude; selected is 1 for the address in use.
 */
@Table(name="t_address")
public class Address implements Serializable {

	@Transient
	private static final long serialVersionUID = 3419731530127254811L;
	private Integer id;
	private String name;//收货人
	private String phoneNo;//收货电话
	private String address;
	private String addressDetail;
	private Double x;
	private Double y;
	/**
	 * ActivityShopCar sets it to 1 on the chosen address and to 0 on all others.
	 */
	private Integer selected;
	private String adminPhone;//所属用户手机号

	/**
	 * Every key is required; org.json throws JSONException if one is missing.
	 */
	public static Address instanceByJson(JSONObject o) throws JSONException{
		Address ret = new Address();
		// org.json's getInt and getDouble also take numbers sent as strings, such as "12".
		ret.setId(o.getInt("id"));
		ret.setName(o.getString("name"));
		ret.setPhoneNo(o.getString("phoneNo"));
		ret.setAddress(o.getString("address"));
		ret.setAddressDetail(o.getString("addressDetail"));
		ret.setX(o.getDouble("x"));
		ret.setY(o.getDouble("y"));
		// selected is required here too, so the server must send it on every address.
		ret.setSelected(o.getInt("selected"));
		ret.setAdminPhone(o.getString("adminPhone"));
		return ret;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddressDetail() {
		return addressDetail;
	}
	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}
	public Double getX() {
		return x;
	}
	public void setX(Double x) {
		this.x = x;
	}
	public Double getY() {
		return y;
	}
	public void setY(Double y) {
		this.y = y;
	}
	public Integer getSelected() {
		return selected;
	}
	public void setSelected(Integer selected) {
		this.selected = selected;
	}
	public String getAdminPhone() {
		return adminPhone;
	}
	public void setAdminPhone(String adminPhone) {
		this.adminPhone = adminPhone;
	}
}
