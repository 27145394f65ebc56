package com.facebook.drawee.generic;

/** Stand-in for Fresco's rounding settings; the values are kept as given. */
public class RoundingParams {
	private float cornersRadius;
	private int borderColor;
	private float borderWidth;
	private boolean roundAsCircle;

	public static RoundingParams fromCornersRadius(float radius) {
		RoundingParams params = new RoundingParams();
		params.cornersRadius = radius;
		return params;
	}

	/**
	 * A negative width is kept here, unlike Fresco, which throws an IllegalArgumentException.
	 */
	public RoundingParams setBorder(int color, float width) {
		borderColor = color;
		borderWidth = width;
		return this;
	}

	public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
		this.roundAsCircle = roundAsCircle;
		return this;
	}

	public boolean getRoundAsCircle() {
		return roundAsCircle;
	}

	public float getCornersRadius() {
		return cornersRadius;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public float getBorderWidth() {
		return borderWidth;
	}
}
