/*
 * Defines the contract that RequestProcessor.exec drives in order: generateReq builds the request,
 * getResponseHandler produces Response, and handleResponse maps it to Result. The auth type,
 * scheme and external flag decide headers, host and client.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;

public interface UrlRequest<Result, Response> {

    public abstract HttpUriRequest generateReq(Map<String, ? super Object> parameters, String serverPath);

    public abstract ResponseHandler<Response> getResponseHandler();

    public abstract Result handleResponse(Response response) throws JSONException;

    public abstract String getRawUrl();

    public abstract ApiAuthType getAuthType();

    public abstract RequestScheme getScheme();

    boolean isExternalRequest();
}
