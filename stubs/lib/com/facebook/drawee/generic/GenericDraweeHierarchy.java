package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Stand-in for Fresco's hierarchy: the images a drawee view shows while loading and after a
 * failure, with their scale type, the fade duration and the rounding.
 */
public class GenericDraweeHierarchy {
	Drawable placeholderImage, progressBarImage, failureImage, retryImage;
	ScalingUtils.ScaleType scaleType;
	int fadeDuration;
	RoundingParams roundingParams;

	public Drawable getPlaceholderImage() {
		return placeholderImage;
	}

	public Drawable getFailureImage() {
		return failureImage;
	}

	public ScalingUtils.ScaleType getScaleType() {
		return scaleType;
	}

	public int getFadeDuration() {
		return fadeDuration;
	}

	public RoundingParams getRoundingParams() {
		return roundingParams;
	}
}
