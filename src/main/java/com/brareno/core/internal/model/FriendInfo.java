package com.brareno.core.internal.model;

/**
 * A friend's record. No caller reads its fields.
 */
public class FriendInfo {
}
