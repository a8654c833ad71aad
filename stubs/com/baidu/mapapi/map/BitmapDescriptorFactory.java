/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory (a renderer's SDK, not to be had here): makes a
 * BitmapDescriptor from a drawable resource; MapView decodes it when it draws.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
