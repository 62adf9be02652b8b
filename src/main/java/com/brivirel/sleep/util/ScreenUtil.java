/*
 * Reads the screen density through the WindowManager; the private constructor keeps the class
 * static-only.
 */
package com.brivirel.sleep.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

	private ScreenUtil() {
	}

	/**
	 * 获得屏幕密度
	 */

	public static float getDensity(Context activity) {
		Context context;
		// An Activity is swapped for its application context before the WindowManager is
		// requested.
		if (activity instanceof Activity) {
			context = activity.getApplicationContext();
		} else {
			context = activity;
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// density is dpi/160, so a 320 dpi screen gives 2.0.
		return outMetrics.density;
	}

}
