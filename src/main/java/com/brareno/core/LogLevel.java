package com.brareno.core;

/**
 * SDK log level. DEBUG prints every log, ERROR only errors.
 */
public enum LogLevel {
	DEBUG,
	ERROR
}
