package com.brareno.core.internal.model;

/**
 * An SNS account registered to the member. No caller reads its fields.
 */
public class SnsRegInfo {
}
