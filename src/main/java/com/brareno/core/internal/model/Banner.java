package com.brareno.core.internal.model;

/**
 * A banner of the miscellaneous banner list. No caller reads its fields.
 */
public class Banner {
}
