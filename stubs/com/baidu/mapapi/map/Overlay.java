/*
 * Stand-in for the Baidu map SDK's Overlay (a renderer's SDK, not to be had here): something put on a BaiduMap.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
