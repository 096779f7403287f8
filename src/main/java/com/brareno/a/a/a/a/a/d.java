package com.brareno.a.a.a.a.a;

import org.apache.http.entity.mime.HttpMultipartMode;

/**
 * Multipart mode; hands on to httpmime's HttpMultipartMode.
 */
public enum d {
	STRICT(HttpMultipartMode.STRICT);

	final HttpMultipartMode mode;

	d(HttpMultipartMode mode) {
		this.mode = mode;
	}
}
