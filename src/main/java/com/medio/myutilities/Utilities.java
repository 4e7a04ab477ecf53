/*
 * Locks small screens to portrait and lets larger ones rotate with the sensor, judging size by the
 * display's smallest side in density-independent pixels.
 */
package com.medio.myutilities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Utilities {

	/**
	 * Holds phones, under 600dp at their smallest width, in portrait; larger screens follow the
	 * sensor.
	 */
	public static void setScreenOrientation(WindowManager windowManager, Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Example: 1080x1920 pixels at density 3 gives 360dp, under 600, so portrait.
		if (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density < 600)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
