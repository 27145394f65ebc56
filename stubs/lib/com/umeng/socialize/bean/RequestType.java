package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK: the kind of service asked of the factory. */
public enum RequestType {
	SOCIAL
}
