package com.facebook;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK 3.x Graph API Response (a sign-in service, not rebuilt).
 */
public class Response {
	final GraphUser user;
	private final FacebookRequestError error;

	Response(GraphUser user, FacebookRequestError error) {
		this.user = user;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
