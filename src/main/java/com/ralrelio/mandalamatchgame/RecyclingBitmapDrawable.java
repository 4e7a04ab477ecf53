/*
 * A BitmapDrawable marked by its type so RecyclingImageView may recycle its bitmap, which
 * therefore must not be shared with other views.
 */
package com.ralrelio.mandalamatchgame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap that belongs to the RecyclingImageView showing it, which recycles it when replaced.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
}
