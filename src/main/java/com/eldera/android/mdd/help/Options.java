/*
 * Builds Fresco drawee hierarchies for three kinds of image: a general image with a caller-given
 * drawable, a circular user avatar and a loading-page image. Each call constructs a new hierarchy
 * through GenericDraweeHierarchyBuilder, so each view can be given its own instance. Every
 * drawable set here uses FOCUS_CROP scaling, and each hierarchy fades in over 1000 ms.
 */
package com.eldera.android.mdd.help;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.eldera.android.mdd.ui.R;

public class Options {
	
	/**
	 * 设置加载动画和加载失败动画
	 * @param img 占位图片资源
	 */
	public static GenericDraweeHierarchy getGenericDraweeHierarchyToImage(Context context,int img) {
		GenericDraweeHierarchy placeholderImage = null;
		// The same drawable serves as placeholder, progress, failure and retry image, so the view
		// shows it until the real image arrives and again if loading fails.
		placeholderImage = GenericDraweeHierarchyBuilder.newInstance(context.getResources())
				.setPlaceholderImage(ContextCompat.getDrawable(context, img), ScalingUtils.ScaleType.FOCUS_CROP)
				.setProgressBarImage(ContextCompat.getDrawable(context, img), ScalingUtils.ScaleType.FOCUS_CROP)
				.setFailureImage(ContextCompat.getDrawable(context, img), ScalingUtils.ScaleType.FOCUS_CROP)
				.setRetryImage(ContextCompat.getDrawable(context, img), ScalingUtils.ScaleType.FOCUS_CROP)
				.setFadeDuration(1000).build();
		return placeholderImage;
	}
	
	
	/**
	 * 设置加载动画和加载失败动画
	 */
	public static GenericDraweeHierarchy getGenericDraweeHierarchyToUserLogo(Context context) {
		GenericDraweeHierarchy placeholderImage = null;
		// Circle rounding set below takes precedence over this 5 px corner radius; the 5 px border
		// in user_logo_border_color is drawn around the circle.
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f) ; 
		
		roundingParams.setBorder(context.getResources().getColor(R.color.user_logo_border_color), 5f) ; 
		roundingParams.setRoundAsCircle(true) ; 
		
		placeholderImage = GenericDraweeHierarchyBuilder.newInstance(context.getResources())
				.setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.defluat_user_logo), ScalingUtils.ScaleType.FOCUS_CROP)
				.setProgressBarImage(ContextCompat.getDrawable(context, R.drawable.defluat_user_logo), ScalingUtils.ScaleType.FOCUS_CROP)
				.setFailureImage(ContextCompat.getDrawable(context, R.drawable.defluat_user_logo), ScalingUtils.ScaleType.FOCUS_CROP)
				.setRetryImage(ContextCompat.getDrawable(context, R.drawable.defluat_user_logo), ScalingUtils.ScaleType.FOCUS_CROP)
				.setRoundingParams(roundingParams)
				.setFadeDuration(1000).build();
		return placeholderImage;
	}
	
	/**
	 * 设置加载失败图片
	 */
	public static GenericDraweeHierarchy getGenericDraweeHierarchyToLodingImage(Context context) {
		GenericDraweeHierarchy placeholderImage = null;
		// Only failure and retry images are set, so no placeholder is drawn while the image loads.
		placeholderImage = GenericDraweeHierarchyBuilder.newInstance(context.getResources())
				.setFailureImage(ContextCompat.getDrawable(context, R.drawable.loding_page_image), ScalingUtils.ScaleType.FOCUS_CROP)
				.setRetryImage(ContextCompat.getDrawable(context, R.drawable.loding_page_image), ScalingUtils.ScaleType.FOCUS_CROP)
				.setFadeDuration(1000).build();
		return placeholderImage;
	}
}
