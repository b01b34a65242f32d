/*
 * LinearLayout that, on its first measure, rescales its top margin to the screen width, using a
 * base margin read from the first styled attribute.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.dratevan.base.StyleableIds;
import com.dratevan.base.helpers.ErrorHelper;

public class PropMarginLinearLayout extends LinearLayout {
	private final int baseMargin;
	private volatile boolean marginsApplied;

	public PropMarginLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.attrSecond, 0, 0);
		this.baseMargin = a.getInt(0, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A double-checked lock on a volatile flag makes the adjustment run once; the flag is set
		// in finally, so a failure is not retried.
		if (!marginsApplied) {
			synchronized (this) {
				if (!marginsApplied) {
					try {
						DisplayMetrics dm = getResources().getDisplayMetrics();
						// the top margin is designed for a 480px wide 1.5 density screen
						if ((dm.widthPixels != 480)
								|| (Math.abs(dm.density - 1.5f) > 0.1)) {
							MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
							// Example with width 1080, density 3, height 1920, topMargin 60 and
							// baseMargin 10: (20*1.5 + 15)/480*1080 gives 101, under the 1280 cap,
							// and subtracting 30 leaves 71.
							int topMargin = (int) (((params.topMargin
									/ dm.density * 1.5f + baseMargin * 1.5f) / 480f) * dm.widthPixels);
							int maxMargin = (int) ((2f * dm.heightPixels) / 3f);
							topMargin = topMargin > maxMargin ? maxMargin
									: topMargin;
							topMargin -= baseMargin * dm.density;
							params.setMargins(params.leftMargin, topMargin,
									params.rightMargin, params.bottomMargin);
							this.setLayoutParams(params);
						}
					} catch (Throwable t) {
						ErrorHelper.e("PropMarginTopLayout on measure", t);
					} finally {
						marginsApplied = true;
					}
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
