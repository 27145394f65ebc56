package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK: anything that can be handed to setShareMedia. */
public interface UMediaObject {
}
