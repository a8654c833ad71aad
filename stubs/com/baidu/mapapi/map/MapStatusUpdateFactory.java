/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory (a renderer's SDK, not to be had here): the status changes
 * the app asks for.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(final MapStatus status) {
		return new MapStatusUpdate() {
			@Override
			MapStatus applyTo(MapStatus old) {
				return status;
			}
		};
	}

	/** Moves the camera to the point, keeping the zoom. */
	public static MapStatusUpdate newLatLng(final LatLng target) {
		return new MapStatusUpdate() {
			@Override
			MapStatus applyTo(MapStatus old) {
				return new MapStatus(target, old.zoom, null);
			}
		};
	}

	/** Fits the camera to the box: its centre becomes the target. */
	public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
		return new MapStatusUpdate() {
			@Override
			MapStatus applyTo(MapStatus old) {
				LatLng centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
						(bounds.northeast.longitude + bounds.southwest.longitude) / 2);
				// The zoom is kept as it was, unlike the SDK, which also zooms so the whole box
				// fits.
				return new MapStatus(centre, old.zoom, bounds);
			}
		};
	}
}
