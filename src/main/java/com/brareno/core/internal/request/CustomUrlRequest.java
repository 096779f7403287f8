/*
 * Builds GET or POST requests the same way as BasicJsonUrlRequest but returns the response as a
 * JSON string instead of a deserialized value. The static handler rejects statuses other than 200
 * and yields the body. handleResponse parses that body with org.json. A non-OK result_code is
 * turned into a JsonResult for RequestHelper.processError, which throws. Otherwise the parsed
 * object is handed back as text.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomUrlRequest<T> implements UrlRequest {

	private static final String utf8 = "utf-8";

	/**
	 * Shared by all instances; a status other than 200 is logged and raised as
	 * RequestFailException, and otherwise the body text is returned.
	 */
	private static ResponseHandler<String> handler = new ResponseHandler<String>() {
		@Override
		public final String handleResponse(final HttpResponse response) throws java.io.IOException {
			if (response.getStatusLine().getStatusCode() != 200) {
				PPLog.w("pplus_network", "http response invalid in basic json url req:"
						+ response.getStatusLine().getStatusCode());
				throw new RequestFailException(response.getStatusLine());
			}
			return EntityUtils.toString(response.getEntity());
		}
	};

	final RequestScheme scheme;

	final HttpMethod method;

	final String url;

	final String extraInfo;

	final ApiAuthType authType;

	/**
	 * Public, unlike the BasicJsonUrlRequest constructor, so code outside this package can create
	 * instances.
	 */
	public CustomUrlRequest(RequestScheme scheme, HttpMethod method, String url, String extraInfo, ApiAuthType authType) {
		super();
		this.scheme = scheme;
		this.method = method;
		this.url = url;
		this.extraInfo = extraInfo;
		this.authType = authType;
	}

	/**
	 * Same query builder as the JSON request: encoded values joined with "&"; an empty map yields
	 * the URL unchanged because the lone "?" is deleted, and values must be non-null for toString.
	 */
	private String appendParam(String reqUrl, Map<String, Object> params) {
		StringBuilder builder = new StringBuilder(reqUrl);
		builder.append("?");
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			try {
				builder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), utf8) + "&");
			} catch (UnsupportedEncodingException e) {
				PPLog.w("pplus_network", "parameter url encode failed", e);
			}
		}
		builder.deleteCharAt(builder.length() - 1); // remove last "&"
		return builder.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public HttpUriRequest generateReq(Map paramMap, String urlPrefix) {
		// Path parameters are filled first, then GET adds a query string and POST a UTF-8 form
		// body; any other method returns null.
		String url = Util.applyPathParam(urlPrefix + this.url, paramMap, true);
		HttpUriRequest req = null;

		if (method == HttpMethod.GET) {
			req = new HttpGet(appendParam(url, paramMap));
		} else if (method == HttpMethod.POST) {
			req = new HttpPost(url);

			// A null map becomes an empty form; null values are sent as pairs with a null value,
			// and values of secure keys are logged as "***".
			Map<String, Object> realParamMap = (paramMap == null) ? new HashMap<String, Object>() : paramMap;
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			for (Map.Entry<String, Object> entry : realParamMap.entrySet()) {
				Object value = entry.getValue();
				params.add(new BasicNameValuePair(entry.getKey(), (value == null) ? null : value.toString()));
				PPLog.d("pplus_network", "post req pairs:" + entry.getKey() + "/"
						+ (Util.isSecureAttribute(entry.getKey()) ? "***" : (value == null ? null : value.toString())));
			}

			try {
				((HttpPost) req).setEntity(new UrlEncodedFormEntity(params, utf8));
			} catch (UnsupportedEncodingException e) {
				PPLog.w("pplus_network", "generate post request failed", e);
			}
		}
		return req;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ApiAuthType getAuthType() {
		return authType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRawUrl() {
		return url;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseHandler<String> getResponseHandler() {
		return handler;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RequestScheme getScheme() {
		return scheme;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object handleResponse(Object respBodyStr) throws JSONException {
		return handleResponse((String) respBodyStr);
	}

	/**
	 * Logs the body, then checks result_code; a non-OK code always ends in an exception from
	 * processError, so only successful bodies are returned.
	 */
	@SuppressWarnings("unchecked")
	public T handleResponse(String respBodyStr) throws JSONException {
		PPLog.d("pplus_network", "resp body:" + respBodyStr);

		// A body that is not a JSON object raises JSONException to the caller.
		JSONObject json = new JSONObject(respBodyStr);
		PPLog.d("pplus_network", "handleRespose: " + json.optString("result_code"));
		// optString gives "" for a missing key, so a body without result_code is treated as an
		// error.
		if (!json.optString("result_code").equals(ErrorCode.API_OK.code)) {

			// Missing fields become "" here, not null as in the composite handler.
			JsonResult<String> jsonResult = new JsonResult<String>(json.optString(("result_code")),
					json.optString(("result_msg")), getErrorParams(json), 
					json.optString("error_host"), json.optString("error_timestamp"), json.optString("error_message"), 
					json.optString("error_message_detail"));
			RequestHelper.processError(jsonResult);
		}

		// The parsed object is serialized again rather than returning the input, so whitespace and
		// formatting can differ from respBodyStr.
		return (T) json.toString();
	}

	/**
	 * A missing or JSON-null "error_params" yields an empty map; a non-object value makes
	 * getJSONObject throw, and each value is read with optString.
	 */
	private static Map<String, String> getErrorParams(JSONObject json) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		if (!json.isNull("error_params")) {
			JSONObject param = json.getJSONObject("error_params");
			for (Iterator<String> iter = param.keys(); iter.hasNext();) {
				String key = iter.next();
				String value = param.optString(key);
				params.put(key, value);
			}
		}
		return params;
	}

	/* (non-Javadoc)
	 * @see com.brareno.core.internal.request.UrlRequest#isExternalRequest()
	 */
	@Override
	public boolean isExternalRequest() {
		return false;
	}
	
}
