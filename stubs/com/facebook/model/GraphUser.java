package com.facebook.model;

import java.util.Map;

/**
 * Stand-in for the Facebook SDK 3.x Graph API user (a sign-in service, not rebuilt).
 */
public interface GraphUser {
	String getName();

	Map<String, Object> asMap();
}
