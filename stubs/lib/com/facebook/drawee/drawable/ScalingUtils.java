package com.facebook.drawee.drawable;

import android.widget.ImageView;

/** Stand-in for Fresco's scaling types; each maps to the ImageView scale type that shows it. */
public class ScalingUtils {
	public enum ScaleType {
		FOCUS_CROP(ImageView.ScaleType.CENTER_CROP);

		public final ImageView.ScaleType imageScaleType;

		ScaleType(ImageView.ScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
		}
	}
}
