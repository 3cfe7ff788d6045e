/*
 * Holds one picture's path, name, time and size in public fields that the constructor fills in a
 * single step.
 */
package com.sp.bean;

/**
 * 相册中的一张图片 (ImagePickDialog 扫描媒体库得到)
 */
public class ImageItem {

	public String path;
	public String name;
	public long time;
	public int size;

	public ImageItem(String path, String name, long time, int size) {
		this.path = path;
		this.name = name;
		this.time = time;
		this.size = size;
	}
}
