/*
 * Feeds the gallery square thumbnails for the first section's steps, taking the count and the
 * drawables from the host's engine. Positions serve as both items and ids. The constructor needs a
 * context that implements EditorHost, or the cast fails.
 */
package com.dratevan.base.imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dratevan.base.AppResources;
import com.dratevan.base.activities.EditorHost;

public final class GalleryAdapter extends BaseAdapter {

	private final EditorHost host;

	private int thumbSize;

	public GalleryAdapter(Context context) {
		this.host = (EditorHost) context;

		if (context instanceof Activity) {
			DisplayMetrics m = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(m);
			// Thumbnails are 89.333336 dp, truncated to whole pixels: density 1.5 gives 134 and
			// density 2.0 gives 178.
			thumbSize = (int) (m.density * 89.333336F);
		} else {
			thumbSize = 89;
		}
	}
	
	private ImageService getService() {
		return host.getEngine();
	}

	/**
	 * With no engine yet, the gallery shows nothing.
	 */
	public final int getCount() {
		ImageService s = getService();
		if (s == null) {
			return 0;
		} else {
			return s.getImageCount();
		}
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ImageView iv = new ImageView(parent.getContext());
			convertView = iv;
			iv.setBackgroundResource(android.R.color.transparent);
			Gallery.LayoutParams params = new Gallery.LayoutParams(thumbSize, thumbSize);
			iv.setLayoutParams(params);

			Drawable drawable = null;
			ImageService s = getService();
			if (s != null) {
				// loadDrawable returns the placeholder icon and queues a download when the
				// thumbnail is not on disk; the icon below covers a missing engine.
				drawable = s.loadDrawable(parent.getContext(), convertView, position);
			}
			if (drawable == null) {
				drawable = parent.getContext().getResources().getDrawable(AppResources.icon);
			}

			iv.setImageDrawable(drawable);
		}

		return convertView;
	}
}
