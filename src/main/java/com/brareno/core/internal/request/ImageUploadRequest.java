package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.a.a.a.a.a.a.e;
import com.brareno.a.a.a.a.a.a_2;
import com.brareno.a.a.a.a.a.d;
import com.brareno.a.a.a.a.a.g;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;

import java.io.File;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends a profile image as a multipart POST. paramMap's "image" must be a file path, and no other
 * parameter is sent.
 */
public class ImageUploadRequest extends BasicJsonUrlRequest {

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
		String filePath = (String) paramMap.get("image");
		
		tempFile = new File(filePath);
		// Path parameters are not applied here, unlike in the superclass.
		HttpPost req = new HttpPost(urlPrefix + url);
		g multipart = new g(d.STRICT, (byte) 0);
		try {
			com.brareno.a.a.a.a.a.a_2 format = 
					new a_2("format", new com.brareno.a.a.a.a.a.a.g("PNG"));
			com.brareno.a.a.a.a.a.a_2 file = new a_2("file", 
					new e(tempFile, tempFile.getName(), "image/png", "UTF-8"));
			multipart.a(format);
			multipart.a(file);
			req.setEntity(multipart);
		} catch (Exception e) {
			// Any failure while building the body returns a null request.
			req = null;
			PPLog.w("pplus", "generate image upload request failed", e);
		} 
		return req;
	}
}
