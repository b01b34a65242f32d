/*
 * ImageView that sizes itself to its drawable's proportions: the height is the resolved width
 * times the drawable's height-to-width ratio, and default measuring is used when there is no
 * drawable or its width is not positive.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PropImageView extends ImageView {
	private float aspectRatio;

	public PropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			this.aspectRatio = (float) drawable.getIntrinsicHeight()
					/ (float) drawable.getIntrinsicWidth();
		} else {
			this.aspectRatio = -1;
		}
		super.setImageDrawable(drawable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.aspectRatio <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// The drawable's own width within the spec: the view's width is 0 before its first
			// layout.
			final int w = resolveSize(getDrawable().getIntrinsicWidth(), widthMeasureSpec);
			// A 200x100 drawable gives ratio 0.5, so an exact width of 600 measures 600x300.
			final int h = (int) (this.aspectRatio * (float) w);
			this.setMeasuredDimension(w, h);
		}
	}
}
