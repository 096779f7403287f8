package com.brareno.core.internal.model;

/**
 * A member attribute that the member may set or change.
 */
public enum MemberAttribute {
    EMAIL, NICKNAME, PASSWORD
}
