package com.sp.bean;

/**
 * 相册中的一个图片目录; ImagePickDialog 只用它作为目录集合的元素类型
 */
public class ImageFloder {
}
