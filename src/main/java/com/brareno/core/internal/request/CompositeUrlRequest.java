/*
 * Bundles several sub-requests into one HTTPS POST to "/composite" and splits the JSON reply back
 * into per-request results. generateReq stamps locale and device codes into every
 * CompositeReqItem, fills their paths, and sends the list as JSON in a "req" form field next to
 * the caller's parameters. getResponseHandler returns a fresh Handler that maps each request id to
 * its response type. That handler produces either a JsonResult for an error or a map from request
 * id to CompositeRespItem. handleResponse then throws through RequestHelper for the error case and
 * otherwise returns the map.
 */
package com.brareno.core.internal.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CompositeUrlRequest implements UrlRequest<Map<String, CompositeRespItem>, Object> {

	private List<CompositeReqItem> reqList;
	
	private HttpMethod reqMethod;
	
	/**
	 * When true, the first failed sub-request fails the whole call; when false, failures are
	 * recorded per item.
	 */
	private boolean shouldAllRequestSuccess = true;
	
	/**
	 * Sequence number taken from REQ_COUNT and used to tag log lines.
	 */
	private int reqId;
	
	/**
	 * Process-wide counter; being atomic, it gives distinct ids to requests built concurrently.
	 */
	private static final AtomicInteger REQ_COUNT = new AtomicInteger();
	
	public CompositeUrlRequest(HttpMethod reqMethod) {
		this(new ArrayList<CompositeReqItem>(), reqMethod);
	}
	
	public CompositeUrlRequest(List<CompositeReqItem> reqList, HttpMethod reqMethod) {
		this.reqList = reqList;
		this.reqMethod = reqMethod;
		
		reqId = REQ_COUNT.getAndIncrement();
	}
	
	/**
	 * Items must be added before generateReq and getResponseHandler, since both read reqList.
	 */
	public void addReqItem(CompositeReqItem item) {
		reqList.add(item);
	}
	
	/**
	 * Parses a composite response; the id-to-type map is built once in the constructor, so items
	 * added to the request afterwards have no type entry in this handler.
	 */
	static class Handler implements ResponseHandler<Object> {
		
		/* Map<ReqId, response type> */
		private Map<String, Type> respType = Util.newMap();
		
		private boolean shouldAllRequestSuccess = true;
		private int reqCount;

		/**
		 * Request ids are the map keys, so for a duplicate id only the last item's type is kept.
		 */
		public Handler(int reqCount, List<CompositeReqItem> reqList, boolean shouldAllRequestSuccess) {
			this.shouldAllRequestSuccess = shouldAllRequestSuccess;
			for (CompositeReqItem reqItem : reqList) {
				respType.put(reqItem.getRequestId(), reqItem.getRespType());
			}
			this.reqCount = reqCount;
		}
		
		/**
		 * Turns the optional "error_params" object into a string map; a missing or JSON-null field
		 * gives an empty map, and a non-primitive value makes getAsString throw.
		 */
		private Map<String, String> getErrorParamMap(JsonObject result) {
			Map<String, String> params = Util.newMap();
			if (result.has("error_params") && !result.get("error_params").isJsonNull()) {
				for (Map.Entry<String, JsonElement> entry : result.get("error_params").getAsJsonObject().entrySet()) {
					params.put(entry.getKey(), entry.getValue().getAsString());
				}
			}
			return params;
		}
		
		private static String getStringOrNull(JsonObject obj, String key) {
			JsonElement value = obj.get(key);
			return (value == null || value.isJsonNull()) ? null : value.getAsString();
		}
		
		@Override
		public Object handleResponse(HttpResponse response) throws java.io.IOException {
			// Unlike the shared handler of the single requests, this one throws on a status other
			// than 200 without logging a warning.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new RequestFailException(response.getStatusLine());
			}
			
			String respStr = EntityUtils.toString(response.getEntity());
			PPLog.i("pplus_network", "[" + reqCount + "]request start...");
			PPLog.d("pplus_network", "[" + reqCount + "]resp str of composite req:" + respStr);
			
			// The whole body must be a JSON object; anything else makes parsing throw out of the
			// handler.
			JsonObject parser = new JsonParser().parse(respStr).getAsJsonObject();
			
			Gson gson = Util.getGson();
			Object result;
			/* 전체 요청에 대한 에러코드를 수신한 경우 */
			if (parser.has("error_params")) {
				// The whole batch was rejected, so the body is read as one JsonResult, and
				// handleResponse turns that into an exception.
				Type type = new TypeToken<JsonResult<Object>>(){}.getType();
				result = gson.fromJson(respStr, type);
			} else {
				Map<String, CompositeRespItem> resultMap = Util.newMap();
				// Every top-level key is treated as a request id, and each value must carry a
				// "result_code".
				for (Map.Entry<String, JsonElement> entry : parser.entrySet()) {
					String reqId = entry.getKey();
					try {
						Type type = respType.get(reqId);
						JsonObject compositeResp = entry.getValue().getAsJsonObject();
						String resultCode = compositeResp.get("result_code").getAsString();
						if (resultCode.equals(ErrorCode.API_OK.code)) {
							// Parsed with the response type registered for this id in the
							// constructor.
							JsonResult<Object> item = gson.fromJson(entry.getValue(), type);
							resultMap.put(reqId, CompositeRespItem.create(item, true));
						} else {
							// With ids a (OK) and b (failing): when the flag is false the map
							// holds a success for a and a failure for b; when it is true the
							// handler returns only b's error, and a's result is discarded.
							if (shouldAllRequestSuccess == false) {
								resultMap.put(reqId, CompositeRespItem.create(null, false));
								continue;
							}
							
							// A missing or JSON-null field is passed as null, so the error is
							// still returned.
							return new JsonResult<Object>(resultCode, getStringOrNull(compositeResp, "result_msg"),
									getErrorParamMap(compositeResp), getStringOrNull(compositeResp, "error_host"), 
									getStringOrNull(compositeResp, "error_timestamp"), getStringOrNull(compositeResp, "error_message"), 
									getStringOrNull(compositeResp, "error_message_detail"));
						}
					} catch (Exception e) {
						// Any exception for one entry, such as a missing result_code or a
						// non-object value, marks only that id as failed, even when all requests
						// must succeed.
						Log.w("pplus_network", "[" + reqCount + "]exception in composite req " + reqId, e);
						resultMap.put(reqId, new CompositeRespItem<Object>(null, false));
					}
				}
				result = resultMap;
			}
			return result;
		}
	}

	/* (non-Javadoc)
	 * @see com.brareno.core.internal.request.UrlRequest#generateReq(java.util.Map, java.lang.String)
	 */
	@Override
	public HttpUriRequest generateReq(Map<String, ? super Object> paramMap, String urlPrefix) {
		// The path is fixed; only path parameters from paramMap are applied, with false passed
		// where the single requests pass true.
		String url = urlPrefix + CompositeUrlRequest.url;
		url = Util.applyPathParam(url, paramMap, false);
		HttpPost httpPost = new HttpPost(url);
		// Changes the caller's map: req_method is added and then sent as a form field along with
		// the other entries.
		paramMap.put("req_method", reqMethod.name());
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// The locale is read from the outer parameters and copied into every item; it must be a
		// String or the cast throws.
		String localeCode = (String) paramMap.get("local_cd");
		for (CompositeReqItem item : reqList) {
			item.getParams().put("local_cd", localeCode);
			item.getParams().put("device_cd", "ANDROID");
			// Runs after the stamping, so path templates can use local_cd or device_cd; calling
			// generateReq again would refill paths that are already filled.
			item.generateReqPath();
		}
		// The whole item list, with ids, paths and params, goes out as one JSON string in "req".
		paramList.add(new BasicNameValuePair("req", Util.getGson().toJson(this.reqList)));
		for (Map.Entry<String, ? super Object> entry : paramMap.entrySet()) {
			// Values must be non-null, since each one is sent through toString.
			paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramList));
		} catch (Exception e) {
		}
		PPLog.d("pplus_network", "[" + getReqId() + "]composite req:" + this);
		return httpPost;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ApiAuthType getAuthType() {
		return ApiAuthType.TOKEN_AUTH;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRawUrl() {
		return url;
	}

	/**
	 * @return the reqId
	 */
	public int getReqId() {
		return reqId;
	}

	/**
	 * @return the reqList
	 */
	public List<CompositeReqItem> getReqList() {
		return reqList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseHandler<Object> getResponseHandler() {
		// Each call creates a new Handler from the current list and flag, so later changes to
		// either do not affect a handler already obtained.
		return new Handler(this.reqId, reqList, this.shouldAllRequestSuccess);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RequestScheme getScheme() {
		return RequestScheme.HTTPS;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, CompositeRespItem> handleResponse(Object result) {
		// Receives the handler's output: an error JsonResult makes processError throw, so only the
		// per-id map is ever returned.
		PPLog.d("pplus_network", "[" + this.reqId + "]respBody Str:" + result);
		if (result instanceof JsonResult<?>) {
			RequestHelper.processError((JsonResult<?>) result);
		}

		PPLog.i("pplus_network", "[" + this.reqId + "]composite json request success");
		return (Map<String, CompositeRespItem>) result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isExternalRequest() {
		return false;
	}
	
	/**
	 * @return the shouldAllRequestSuccess
	 */
	public boolean isShouldAllRequestSuccess() {
		return shouldAllRequestSuccess;
	}

	/**
	 * @param reqList the reqList to set
	 */
	public void setReqList(List<CompositeReqItem> reqList) {
		this.reqList = reqList;
	}

	/**
	 * @param shouldAllRequestSuccess the shouldAllRequestSuccess to set
	 */
	public void setShouldAllRequestSuccess(boolean shouldAllRequestSuccess) {
		this.shouldAllRequestSuccess = shouldAllRequestSuccess;
	}
	
	private static final String url = "/composite";

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CompositeUrlRequest [reqList=" + reqList + ", reqMethod=" + reqMethod + ", shouldAllRequestSuccess=" + shouldAllRequestSuccess + ", reqId=" + reqId + "]";
	}
	
}
