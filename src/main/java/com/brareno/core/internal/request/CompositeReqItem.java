/*
 * Describes one sub-request of a composite call: an id, a relative path and string parameters that
 * go into the composite body as Gson JSON, plus a response type and HTTP method that stay local.
 * CompositeUrlRequest adds shared parameters to each item, calls generateReqPath to fill path
 * parameters and serializes the list. Its handler then uses getRequestId and getRespType to parse
 * each item's part of the reply.
 */
package com.brareno.core.internal.request;

import com.google.gson.annotations.SerializedName;
import com.brareno.core.internal.util.Util;
import com.brareno.core.internal.util.NotSerialized;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class CompositeReqItem {

    /**
     * Key that ties this item to its entry in the composite response object.
     */
    @SerializedName("req_id")
    private String requestId = null;

    @SerializedName("req_path")
    private String reqPath = null;

    /* Below fields is not serialized as NotSerialized indicates */
    @NotSerialized
    private Type respType = null;

    @NotSerialized
    private HttpMethod method = null;

    /**
     * Holds stringified values; CompositeUrlRequest puts "local_cd" and "device_cd" into this map
     * before serialization, so it must stay mutable.
     */
    private Map<String, String> params = null;

    /**
     * Takes the path, response type and method from a BasicJsonUrlRequest by reading its
     * package-private fields.
     */
    public CompositeReqItem(String requestId, BasicJsonUrlRequest<?> req, Map<String, ? super Object> params) {
        this(requestId, req.getRawUrl(), params, req.type, req.method);
    }

    public CompositeReqItem(String requestId, String reqPath, Map<String, ? super Object> params, Type respType,
            HttpMethod method) {
        this.requestId = requestId;
        // Always a fresh map, so later additions never touch the caller's map; null input gives an
        // empty map, null values stay null and other values become their toString.
        this.params = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ? super Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                this.params.put(entry.getKey(), value == null ? null : value.toString());
            }
        }
        this.method = method;
        this.respType = respType;
        this.reqPath = reqPath;
    }

    /**
     * Renders params for logging, with values of secure keys replaced by "***".
     */
    private String toStringParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append("=")
                    .append(Util.isSecureAttribute(entry.getKey()) ? "***" : entry.getValue());
        }
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Overwrites reqPath with the template after path parameters from params are filled in, so a
     * second call works on the already-filled path.
     */
    public void generateReqPath() {
        this.reqPath = Util.applyPathParam(this.reqPath, this.params, true);
    }

    /**
     * @return the method
     */
    public HttpMethod getMethod() {
        return method;
    }

    /**
     * @return the params
     */
    public Map<String, String> getParams() {
        return params;
    }
    
    /**
     * @return the reqPath
     */
    public String getReqPath() {
        return reqPath;
    }

    /**
     * @return the requestId
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * @return the respType
     */
    public Type getRespType() {
        return respType;
    }
    
    public void setReqPath(String reqPath) {
        this.reqPath = reqPath;
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Uses toStringParams so that secure parameter values are masked in logs.
        return "CompositeReqItem [requestId=" + requestId + ", reqPath=" + reqPath + ", respType=" + respType
                + ", method=" + method + ", params=" + toStringParams(params) + "]";
    }
    
}
