package com.brareno.core.internal;

import com.brareno.core.internal.request.CustomUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.request.dto.ApiAuthType;

import org.apache.http.client.ResponseHandler;

/**
 * Device unregister request of PPCore.resetDevice(). Whatever the server answers, its handler
 * (DeviceUnregisterHandler) clears the SDK preferences and the device uuid file, so the next start is a new
 * device.
 */
final class DeviceUnregisterRequest extends CustomUrlRequest<String> {
    final PPCore core;

    DeviceUnregisterRequest(PPCore outer) {
        super(RequestScheme.HTTPS, HttpMethod.POST, "/device/unregister", null, ApiAuthType.APP_AUTH);
        this.core = outer;
    }

    @Override
    public ResponseHandler<String> getResponseHandler() {
        return new DeviceUnregisterHandler(this);
    }

    /**
     * The handler returns no body, so there is nothing to parse.
     */
    @Override
    public Object handleResponse(Object response) {
        return null;
    }
}
