/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain holder of what the app's code calls,
 * not a renderer. The base of the options an overlay is added with.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
