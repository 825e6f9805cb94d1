package com.fx.hrzkg.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logged-in user, kept by afinal in t_user with the server's id. The addresses are not a column;
 * they are stored as Address rows of their own.
 */
@Table(name="t_user")
public class User implements Serializable {

	@Transient
	private static final long serialVersionUID = -4713018853524470121L;
	private Integer id;
	private String phoneNo;
	private String userName;
	private String sex;//称谓
	private double remain;//余额
	@Transient
	private List<Address> addresses;

	/**
	 * userName and sex may be absent (null); addresses are read only when the reply carries
	 * them, otherwise they stay null.
	 */
	public static User instanceByJson(JSONObject o) throws JSONException{
		User ret = new User();
		ret.setId(o.getInt("id"));
		ret.setPhoneNo(o.getString("phoneNo"));
		// With null as fallback, a missing name stays null rather than "".
		ret.setUserName(o.optString("userName", null));
		ret.setSex(o.optString("sex", null));
		// remain is required; a missing key throws JSONException.
		ret.setRemain(o.getDouble("remain"));
		JSONArray ja = o.optJSONArray("addresses");
		if (ja != null) {
			List<Address> ads = new ArrayList<Address>();
			for (int i = 0; i < ja.length(); i++) {
				// Each entry needs every Address key, so one incomplete address fails the whole
				// user.
				ads.add(Address.instanceByJson(ja.getJSONObject(i)));
			}
			ret.setAddresses(ads);
		}
		return ret;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public double getRemain() {
		return remain;
	}
	public void setRemain(double remain) {
		this.remain = remain;
	}
	public List<Address> getAddresses() {
		return addresses;
	}
	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}
}
