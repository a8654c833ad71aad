/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (a renderer's SDK, not to be had here): names the drawable
 * resource a marker is drawn with.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
