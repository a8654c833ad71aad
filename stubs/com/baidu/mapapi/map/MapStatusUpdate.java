/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (a renderer's SDK, not to be had here): a change of the map status.
 */
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {

	abstract MapStatus applyTo(MapStatus status);
}
