package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

/** Stand-in for Fresco's hierarchy builder. */
public class GenericDraweeHierarchyBuilder {
	private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();

	public static GenericDraweeHierarchyBuilder newInstance(Resources resources) {
		return new GenericDraweeHierarchyBuilder();
	}

	public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
		hierarchy.placeholderImage = drawable;
		// Fresco keeps a scale type per image; here placeholder and failure share one field, last
		// call wins, and progress and retry drop theirs.
		hierarchy.scaleType = scaleType;
		return this;
	}

	public GenericDraweeHierarchyBuilder setProgressBarImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
		hierarchy.progressBarImage = drawable;
		return this;
	}

	public GenericDraweeHierarchyBuilder setFailureImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
		hierarchy.failureImage = drawable;
		hierarchy.scaleType = scaleType;
		return this;
	}

	public GenericDraweeHierarchyBuilder setRetryImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
		hierarchy.retryImage = drawable;
		return this;
	}

	public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
		hierarchy.fadeDuration = fadeDuration;
		return this;
	}

	public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams roundingParams) {
		hierarchy.roundingParams = roundingParams;
		return this;
	}

	public GenericDraweeHierarchy build() {
		return hierarchy;
	}
}
