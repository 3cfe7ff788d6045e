package com.sp.sdk.view;

/**
 * 二级悬浮窗; FloatManager 只声明了这一字段, 未曾使用
 */
public class SecondFloatView {
}
