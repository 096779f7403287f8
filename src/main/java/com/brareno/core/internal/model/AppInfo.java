package com.brareno.core.internal.model;

/**
 * An app as listed by the test info list. No caller reads its fields.
 */
public class AppInfo {
}
