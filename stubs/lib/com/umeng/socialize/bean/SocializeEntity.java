package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK: the entity a share result reports; it carries the descriptor. */
public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
