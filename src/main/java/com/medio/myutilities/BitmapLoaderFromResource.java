/*
 * Decodes a drawable resource at a power-of-two sample size, reading only its bounds first and
 * then its pixels, so the bitmap stays no smaller than the requested size.
 */
package com.medio.myutilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoaderFromResource {

	/**
	 * Decodes a drawable halved as often as it stays at least reqWidth by reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context context, Resources res, int resId,
			int reqWidth, int reqHeight, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = 1;
		// Example: a 1000x800 source asked for 200x200 stops at 4, since halving again would give
		// 125x100.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight)
			options.inSampleSize *= 2;

		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
