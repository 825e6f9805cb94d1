package com.fx.hrzkg.pojo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slide of a shop's ad slider. clickType 0 opens intent as a web address, 1 the goods whose code
 * is intent, 2 the category whose id is intent.
 */
public class Advert implements Serializable {

	private static final long serialVersionUID = -2230958271665043714L;
	private Integer num;
	private String imageUrl;
	private int clickType;
	private String intent;

	public static Advert instanceByJson(JSONObject o) throws JSONException{
		Advert ret = new Advert();
		ret.setNum(o.getInt("num"));
		ret.setImageUrl(o.getString("imageUrl"));
		// clickType is required, with no default. Only 0, 1 and 2 have a meaning.
		ret.setClickType(o.getInt("clickType"));
		// intent is always text, even when it holds a category id.
		ret.setIntent(o.getString("intent"));
		return ret;
	}

	public Integer getNum() {
		return num;
	}
	public void setNum(Integer num) {
		this.num = num;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public int getClickType() {
		return clickType;
	}
	public void setClickType(int clickType) {
		this.clickType = clickType;
	}
	public String getIntent() {
		return intent;
	}
	public void setIntent(String intent) {
		this.intent = intent;
	}
}
