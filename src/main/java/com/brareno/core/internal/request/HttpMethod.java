package com.brareno.core.internal.request;

/**
 * HTTP method of an API request.
 */
public enum HttpMethod {
	GET,
	POST
}
