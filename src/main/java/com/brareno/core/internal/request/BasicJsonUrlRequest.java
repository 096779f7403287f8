/*
 * Builds Apache HttpClient GET or POST requests for a JSON API endpoint and turns the response
 * body into a typed value. A caller gets the HTTP request from generateReq and runs it with the
 * shared response handler, which rejects any status other than 200 and yields the body text. It
 * then passes that text to handleResponse. handleResponse deserializes the body with Gson into the
 * JsonResult type given at construction, sends any non-OK result code to
 * RequestHelper.processError, and otherwise returns the wrapped value. All fields are final, and
 * the one handler is static and shared by every instance.
 */
package com.brareno.core.internal.request;

import com.brareno.core.LogLevel;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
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

public class BasicJsonUrlRequest<T> implements UrlRequest {

    /**
     * Charset name used both for query-string encoding and for the POST form entity.
     */
    private static final String utf8 = "utf-8";

    /**
     * Stateless handler shared by every instance: a status other than 200 is logged and raised as
     * RequestFailException, and otherwise the entity is read to a String with EntityUtils for
     * handleResponse.
     */
    private static ResponseHandler<String> handler = new ResponseHandler<String>() {
        @Override
        public final String handleResponse(final HttpResponse response) throws java.io.IOException {
            if (response.getStatusLine().getStatusCode() != 200) {
                PPLog.w("pplus_network", "http response invalid in basic json url req:" + response.getStatusLine().getStatusCode());
                throw new RequestFailException(response.getStatusLine());
            }
            return EntityUtils.toString(response.getEntity());
        }
    };

    final RequestScheme scheme;

    final HttpMethod method;

    final String url;

    /**
     * Full generic type that Gson deserializes into; it must be a JsonResult type because
     * handleResponse casts the parse result to JsonResult, and its first type argument also
     * decides the login-result side effect.
     */
    final Type type;

    final ApiAuthType authType;

    /**
     * Package-private, so instances come from this package or from subclasses such as
     * ImageUploadRequest.
     */
    BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String url, Type type, ApiAuthType authType) {
        super();
        this.scheme = scheme;
        this.method = method;
        this.url = url;
        this.type = type;
        this.authType = authType;
    }

    /**
     * Builds reqUrl + "?" + key=value pairs joined by "&", URL-encoding values in UTF-8 but
     * appending keys as given; for {page=2, q="a b"} the result is "...?page=2&q=a+b", in the
     * map's iteration order, and an entry whose encoding fails is left out.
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
        // Deletes the trailing "&"; with an empty map it deletes the lone "?" instead, so the URL
        // comes back unchanged.
        builder.deleteCharAt(builder.length() - 1); // remove last "&"
        return builder.toString();
    }

    
    /* (non-Javadoc)
     * @see com.brareno.core.internal.request.UrlRequest#generateReq(java.util.Map, java.lang.String)
     */
    @SuppressWarnings("unchecked")
    @Override
    public HttpUriRequest generateReq(Map paramMap, String urlPrefix) {
        // Path parameters from paramMap are filled into prefix + relative URL before the query
        // string or form body is built.
        String url = Util.applyPathParam(urlPrefix + this.url, paramMap, true);
        HttpUriRequest req = null;

        // Only GET and POST are handled; any other method leaves req null, so null is returned.
        if (method == HttpMethod.GET) {
            req = new HttpGet(appendParam(url, paramMap));
        } else if (method == HttpMethod.POST) {
            req = new HttpPost(url);
            
            // A null map becomes an empty form, so the POST is still sent with an empty body.
            Map<String, Object> realParamMap = paramMap == null ? new HashMap<String, Object>() : paramMap;
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            for (Map.Entry<String, Object> entry : realParamMap.entrySet()) {
                Object value = entry.getValue();
                // Null values are kept as pairs with a null value rather than dropped.
                params.add(new BasicNameValuePair(entry.getKey(),
                        value == null ? null : value.toString()));
                // Values of keys that Util.isSecureAttribute flags are logged as "***".
                PPLog.d(
                        "pplus_network",
                        "post req pairs:" + entry.getKey() + "/"
                                + (Util.isSecureAttribute(entry.getKey()) ? "***" : (value == null ? null : value.toString())));
            }

            // If the entity cannot be built, the request is returned without a body after a
            // warning.
            try {
                ((HttpPost) req).setEntity(new UrlEncodedFormEntity(params, utf8));
            } catch (UnsupportedEncodingException e) {
                PPLog.w("pplus_network", "generate post request failed", e);
            }
        }
        return req;
    }

    
    /* (non-Javadoc)
     * @see com.brareno.core.internal.request.UrlRequest#getAuthType()
     */
    @Override
    public ApiAuthType getAuthType() {
        return authType;
    }

    
    /* (non-Javadoc)
     * @see com.brareno.core.internal.request.UrlRequest#getRawUrl()
     */
    @Override
    public String getRawUrl() {
        return url;
    }

    
    /* (non-Javadoc)
     * @see com.brareno.core.internal.request.UrlRequest#getResponseHandler()
     */
    @Override
    public ResponseHandler<String> getResponseHandler() {
        return handler;
    }

    
    /* (non-Javadoc)
     * @see com.brareno.core.internal.request.UrlRequest#getScheme()
     */
    @Override
    public RequestScheme getScheme() {
        return scheme;
    }

    
    /* (non-Javadoc)
     * @see com.brareno.core.internal.request.UrlRequest#handleResponse(java.lang.Object)
     */
    @Override
    public Object handleResponse(Object respBody) {
        String respBodyStr = (String) respBody;
        return handleResponse(respBodyStr);
    }

    /**
     * The body is logged only in debug or forced-debug mode, through the secure-log printer.
     * Because processError always throws, a value is returned only for the OK result code, and
     * other codes reach the caller as TokenExpiredException or ApiFailException.
     */
    public T handleResponse(String respBodyStr) {
        if (PPCore.isLoggable(LogLevel.DEBUG) || PPLog.checkForcedDebugMode()) {
            PPLog.printRemovedSecureLog(respBodyStr);
        }

        // When the type's first type argument is LoginResult, as for JsonResult<LoginResult>, the
        // raw body is stored on PPCore before parsing; a non-parameterized type skips this.
        if (type instanceof ParameterizedType) {
            ParameterizedType t = (ParameterizedType) type;
            Type[] ts = t.getActualTypeArguments();
            // XXX unsafe comparison
            if (ts[0] != null && ts[0].equals(LoginResult.class)) {
                PPCore.getInstance().setJsonLoginResult(respBodyStr);
            }
        }

        JsonResult <?> jsonResult = (JsonResult<?>) Util.getGson().fromJson(respBodyStr, type);
        // The raw body is kept on the result so that error handling can see the original text.
        jsonResult.setRespBody(respBodyStr);

        if (!jsonResult.getResultCode().equals(ErrorCode.API_OK.code)) {
            RequestHelper.processError(jsonResult);
        }
        // The payload is cast to T without a check, so a mismatch between T and the configured
        // type shows up only where the caller uses the value.
        return (T) jsonResult.getValue();
    }

    
    /* (non-Javadoc)
     * @see com.brareno.core.internal.request.UrlRequest#isExternalRequest()
     */
    @Override
    public boolean isExternalRequest() {
        return false;
    }
    
}
