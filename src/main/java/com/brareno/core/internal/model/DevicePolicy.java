package com.brareno.core.internal.model;

/**
 * The server's policy for this device. No caller reads its fields.
 */
public class DevicePolicy {
}
