package com.brareno.core.internal.model;

/**
 * A comparison of two friends' records. No caller reads its fields.
 */
public class FriendCompare {
}
