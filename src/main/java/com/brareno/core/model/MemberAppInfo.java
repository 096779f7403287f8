package com.brareno.core.model;

/**
 * A member's record in one app. No caller reads its fields.
 */
public class MemberAppInfo {
}
