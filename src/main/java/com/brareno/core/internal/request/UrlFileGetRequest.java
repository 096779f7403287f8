package com.brareno.core.internal.request;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Downloads a file from a full URL (not from the API host) into a temporary file.
 */
public class UrlFileGetRequest implements UrlRequest<UrlFile, UrlFile> {

	private final String url;

	public UrlFileGetRequest(String url) {
		this.url = url;
	}

	@Override
	public HttpUriRequest generateReq(Map<String, ? super Object> parameters, String serverPath) {
		return new HttpGet(url);
	}

	/**
	 * Any status other than 200 throws RequestFailException. The body goes to a new file in the
	 * cache's temporary directory, named in the UrlFile with the URL's cache file name.
	 */
	@Override
	public ResponseHandler<UrlFile> getResponseHandler() {
		return new ResponseHandler<UrlFile>() {
			@Override
			public UrlFile handleResponse(HttpResponse response) throws IOException {
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new RequestFailException(response.getStatusLine());
				}
				File tempFile = File.createTempFile("url_file", ".tmp", Cache.getTmpDir());
				FileOutputStream out = new FileOutputStream(tempFile);
				try {
					response.getEntity().writeTo(out);
				} catch (IOException e) {
					tempFile.delete();
					throw e;
				} finally {
					Util.closeQuietly(out);
				}
				return new UrlFile(Cache.getCacheFileName(url), tempFile);
			}
		};
	}

	@Override
	public UrlFile handleResponse(UrlFile response) {
		return response;
	}

	@Override
	public String getRawUrl() {
		return url;
	}

	@Override
	public ApiAuthType getAuthType() {
		return ApiAuthType.NO_AUTH;
	}

	@Override
	public RequestScheme getScheme() {
		return url.startsWith("https:") ? RequestScheme.HTTPS : RequestScheme.HTTP;
	}

	@Override
	public boolean isExternalRequest() {
		return true;
	}
}
