package com.brareno.a.a.a.a.a;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart request entity; httpmime's MultipartEntity.
 */
@SuppressWarnings("deprecation")
public class g extends MultipartEntity {

	/**
	 * The byte carries nothing: the entity is set by its mode alone.
	 */
	public g(d mode, byte unused) {
		super(mode.mode);
	}

	/**
	 * Adds a part.
	 */
	public void a(a_2 part) {
		addPart(part);
	}
}
