/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain holder of what the app's code calls,
 * not a renderer. A point of interest on the map; the stand-in has none, so it holds nothing.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
