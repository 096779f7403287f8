/*
 * Uploads a profile image as a multipart POST. It overrides request building from
 * BasicJsonUrlRequest but keeps that class's response parsing, so a successful call yields the
 * Boolean from JsonResult<Boolean>.
 */
package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;

import java.io.File;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ImageUploadRequest extends BasicJsonUrlRequest {

	/**
	 * Holds the file from the most recent generateReq call.
	 */
	File tempFile = null;
	
	public ImageUploadRequest() {
		super(RequestScheme.HTTP, HttpMethod.POST, "/accounts/profile/update",
				new TypeToken<JsonResult<Boolean>>() {}.getType(), ApiAuthType.TOKEN_AUTH);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public HttpUriRequest generateReq(Map paramMap, String urlPrefix) {
		// Only "image", a local file path, is read; other parameters are not sent and no path
		// parameters are applied to the URL.
		String filePath = (String) paramMap.get("image");
		
		tempFile = new File(filePath);
		HttpPost req = new HttpPost(urlPrefix + url);
		// The body always has two parts: "format", fixed to PNG, and "file", typed image/png.
		MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.STRICT);
		try {
			FormBodyPart format = 
					new FormBodyPart("format", new StringBody("PNG", ContentType.DEFAULT_TEXT));
			FormBodyPart file = new FormBodyPart("file", 
					new FileBody(tempFile, tempFile.getName(), "image/png", "UTF-8"));
			multipart.addPart(format);
			multipart.addPart(file);
			req.setEntity(multipart);
		} catch (Exception e) {
			// On any failure while building the parts, null is returned after a warning.
			req = null;
			PPLog.w("pplus", "generate image upload request failed", e);
		} 
		return req;
	}
}
