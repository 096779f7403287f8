package com.brareno.core.internal.model;

/**
 * The answer to a friend request. No caller reads its fields.
 */
public class FriendRequestResult {
}
