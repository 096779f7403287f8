package com.brareno.a.a.a.a.a.a;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Plain text part body; httpmime's StringBody.
 */
public class g extends StringBody {

	public g(String text) {
		super(text, ContentType.DEFAULT_TEXT);
	}
}
