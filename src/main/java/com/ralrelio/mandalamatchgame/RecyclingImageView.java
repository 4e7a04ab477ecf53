/*
 * An ImageView that recycles the outgoing bitmap only after the new drawable is set, so a recycled
 * bitmap is never on screen.
 */
package com.ralrelio.mandalamatchgame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Recycles the bitmap of a RecyclingBitmapDrawable it showed once another replaces it.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		// Setting the same drawable again keeps its bitmap.
		if (previous instanceof RecyclingBitmapDrawable && previous != drawable)
			((RecyclingBitmapDrawable) previous).getBitmap().recycle();
	}
}
