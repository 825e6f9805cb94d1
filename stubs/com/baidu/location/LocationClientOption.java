// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry); of its
// settings only the scan span changes what the stand-in LocationClient does.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000 a started client reports one fix only. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedLocationPoiList(boolean needPoiList) {
	}
}
