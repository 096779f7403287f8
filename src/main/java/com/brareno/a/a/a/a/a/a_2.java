package com.brareno.a.a.a.a.a;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * Named form part of a multipart entity; httpmime's FormBodyPart.
 */
@SuppressWarnings("deprecation")
public class a_2 extends FormBodyPart {

	public a_2(String name, ContentBody body) {
		super(name, body);
	}
}
