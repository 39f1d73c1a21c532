/*
 * Describes one wallpaper choice, either a built-in resource id or a file path, told apart by
 * type.
 */
package com.peltatec.applockex.locker.model;

public class WallpaperItem {
	public String path;
	// 0 = built-in resource, 1 = file
	public int type;
	public int resId;
}
