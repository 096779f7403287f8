package com.brareno.core.model;

/**
 * The answer to a contact invitation that was sent. No caller reads its fields.
 */
public class ContactInvitation {
}
