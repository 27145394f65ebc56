package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/**
 * Stand-in for Fresco's entry point (Fresco is served only as native Android libraries that do not
 * load here). Images are fetched by SimpleDraweeView itself.
 */
public class Fresco {
	public static void initialize(Context context) {
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
