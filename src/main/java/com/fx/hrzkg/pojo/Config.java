package com.fx.hrzkg.pojo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Latest app version from the server: key1 version code, key2 version text, key3 download
 * address, key6 update type ("0" optional, anything else forced).
 */
public class Config implements Serializable {

	private static final long serialVersionUID = 5206942712318849413L;
	private String key1;
	private String key2;
	private String key3;
	private String key6;

	public static Config instanceByJson(JSONObject o) throws JSONException{
		Config ret = new Config();
		// key1 stays text. As strings "10" sorts before "9", so version codes compare only once
		// parsed.
		ret.setKey1(o.getString("key1"));
		ret.setKey2(o.getString("key2"));
		ret.setKey3(o.getString("key3"));
		// key6 is compared as text: only "0" means optional.
		ret.setKey6(o.getString("key6"));
		return ret;
	}

	public String getKey1() {
		return key1;
	}
	public void setKey1(String key1) {
		this.key1 = key1;
	}
	public String getKey2() {
		return key2;
	}
	public void setKey2(String key2) {
		this.key2 = key2;
	}
	public String getKey3() {
		return key3;
	}
	public void setKey3(String key3) {
		this.key3 = key3;
	}
	public String getKey6() {
		return key6;
	}
	public void setKey6(String key6) {
		this.key6 = key6;
	}
}
