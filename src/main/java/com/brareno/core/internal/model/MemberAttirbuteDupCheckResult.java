package com.brareno.core.internal.model;

/**
 * Server's verdict on a new email or nickname.
 */
public enum MemberAttirbuteDupCheckResult {
    AVAILABLE, DUPLICATED, NGWORD
}
