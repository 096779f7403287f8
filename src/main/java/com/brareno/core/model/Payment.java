package com.brareno.core.model;

/**
 * A payment record. No caller reads its fields.
 */
public class Payment {
}
