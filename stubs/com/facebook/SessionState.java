package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x session states (a sign-in service, not rebuilt).
 */
public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
