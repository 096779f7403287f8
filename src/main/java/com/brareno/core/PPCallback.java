package com.brareno.core;

/**
 * Result of a public SDK call, as the message string sent on to the game.
 */
public interface PPCallback {

	void onSuccess(String message);

	void onError(String message);
}
