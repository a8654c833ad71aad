/*
 * Stand-in for the Baidu location SDK's LocationClientOption (a device's location service, not to be had here):
 * how a LocationClient takes its fixes. Only the scan span changes what this stand-in does.
 */
package com.baidu.location;

public class LocationClientOption {

	/**
	 * The SDK's enum also has Battery_Saving and Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
