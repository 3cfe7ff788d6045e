/*
 * Turns resource names into ids by type through Resources.getIdentifier, always searching the
 * running app's own package. SDK resources therefore have to be merged into the host app, and an
 * unknown name gives 0, the platform's value for no resource.
 */
package com.sp.sdk.utils;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class XResourceUtil {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static int getMipmapId(Context context, String name) {
		return getIdentifier(context, name, "mipmap");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
