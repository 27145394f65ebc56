package com.facebook.drawee.interfaces;

/** Stand-in for Fresco's controller: what a drawee view loads. */
public interface DraweeController {
	String getUri();

	boolean isTapToRetryEnabled();
}
