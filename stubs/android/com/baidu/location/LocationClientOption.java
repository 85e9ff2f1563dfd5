package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options, read by LocationClient.
 */
public class LocationClientOption {

	private String coorType = "gcj02";
	private int scanSpan = 0;
	private boolean openGps = false;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}
}
