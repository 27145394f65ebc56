package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;

/** Stand-in for Fresco's controller builder. */
public class PipelineDraweeControllerBuilder {
	private String uri = "";
	private boolean tapToRetry;

	public PipelineDraweeControllerBuilder setUri(String uri) {
		this.uri = uri;
		return this;
	}

	public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
		tapToRetry = enabled;
		return this;
	}

	/**
	 * Unlike Fresco's, this controller only keeps both values; it loads nothing.
	 */
	public DraweeController build() {
		final String builtUri = uri;
		final boolean builtTapToRetry = tapToRetry;
		return new DraweeController() {
			public String getUri() {
				return builtUri;
			}

			public boolean isTapToRetryEnabled() {
				return builtTapToRetry;
			}
		};
	}
}
