package com.fx.hrzkg.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Address list returned by the server after an address change; travels back in an intent.
 */
public class AdressListVO implements Serializable {

	private static final long serialVersionUID = -6052791863398203714L;
	/**
	 * The list travels in an intent as Serializable, so Address must stay Serializable.
	 */
	private List<Address> ads;

	public List<Address> getAds() {
		return ads;
	}
	public void setAds(List<Address> ads) {
		this.ads = ads;
	}
}
