/*
 * Sends API calls through Apache HttpClient. exec first has prepareParam add the device, locale
 * and app id values, then lets the UrlRequest build the HttpUriRequest with the host's URL prefix.
 * setHeader then attaches the auth, signature, timestamp and device headers, and the request runs
 * on one of two Client fields before the UrlRequest converts the response. External requests run
 * on externClient using the URI as built; internal ones run on client against an HttpHost chosen
 * by server and scheme. ApiHost keeps host, port and prefix as mutable enum state that every
 * processor shares.
 */
package com.brareno.core.internal.request;

import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.internal.util.b;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;

public class RequestProcessor {
    private static final String API_VERSION = "4";

    /**
     * These names serve both as parameter keys and as HTTP header names; PARAM_USER_AGENT is taken
     * out of the caller's parameters and sent only as a header.
     */
    public static final String PARAM_APP_ID = "app_id";

    public static final String PARAM_APP_KEY = "app_key";

    public static final String PARAM_APP_SECRET = "app_secret";

    public static final String PARAM_LOCAL_CD = "local_cd";

    public static final String PARAM_DEVICE_CD = "device_cd";

    public static final String PARAM_DEVICE_CD_VAL = "ANDROID";

    public static final String PARAM_ACCESS_TOKEN = "access_token";

    public static final String PARAM_PACKET_FP = "fp";

    public static final String PARAM_PACKET_TS = "ts";

    public static final String PARAM_PACKET_VER = "ver";

    public static final String PARAM_USER_AGENT = "User-Agent";

    public static final String PARAM_PG_CODE = "pg_code";

    public static final String PARAM_SECURE_ID = "cp-ud";

    public static final String PARAM_PACKET_UD = "pp-ud";

    public static final String PARAM_IMEI = "pp-imei";

    /**
     * Fixed per processor; its host and port are read once into the two HttpHost fields below, but
     * urlPrefix is read again on every exec.
     */
    private final ApiHost hostInfo;

    private final HttpHost httpHost;

    /**
     * Uses the HTTPS scheme's own port, not hostInfo.port, so a custom port given to the second
     * constructor reaches only the plain HTTP host.
     */
    private final HttpHost httpsHost;

    private Client client = Client.getClient();

    /**
     * Only this client gets the timeout settings from the constructors.
     */
    private Client externClient = Client.getClient();

    /**
     * An ApiServer value not handled in getHostByApiServer falls back to REAL.
     */
    public RequestProcessor(PPConfig.ApiServer apiServer) {
        this.hostInfo = ApiHost.getHostByApiServer(apiServer);
        this.httpHost = new HttpHost(hostInfo.host, hostInfo.port, RequestScheme.HTTP.name());
        this.httpsHost = new HttpHost(hostInfo.host, RequestScheme.HTTPS.port, RequestScheme.HTTPS.name());

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // 14000 ms each for connecting, for waiting on socket reads and for getting a connection
        // from the manager.
        HttpConnectionParams.setConnectionTimeout(params, 14000);
        HttpConnectionParams.setSoTimeout(params, 14000);
        ConnManagerParams.setTimeout(params, 14000);
        externClient.setParams(params);
    }

    /**
     * Points at a custom server by rewriting the shared DEV constant, so every later user of DEV
     * also gets apiDomain, serverPath and apiPort. Because the host is DEV, internal requests here
     * always use plain HTTP.
     */
    public RequestProcessor(String apiDomain, String serverPath, int apiPort) {
        this.hostInfo = ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
        this.hostInfo.setApiHost(PPConfig.ApiServer.DEV, apiDomain, serverPath, apiPort);
        this.httpHost = new HttpHost(hostInfo.host, hostInfo.port, RequestScheme.HTTP.name());
        this.httpsHost = new HttpHost(hostInfo.host, RequestScheme.HTTPS.port, RequestScheme.HTTPS.name());

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(params, 14000);
        HttpConnectionParams.setSoTimeout(params, 14000);
        ConnManagerParams.setTimeout(params, 14000);
        externClient.setParams(params);
    }

    @SuppressWarnings("unchecked")
    private <Result, Response> Response executeExternalRequest(UrlRequest<Result, Response> reqCommand, HttpUriRequest requestMessage) throws IOException {
        PPLog.i("pplus_network", "processing external request:" + requestMessage.getURI().toString());
        // No HttpHost is passed, so the target is taken from the request URI itself, with a new
        // BasicHttpContext for each call.
        return (Response) externClient.execute(requestMessage, reqCommand.getResponseHandler(), new BasicHttpContext());
    }

    @SuppressWarnings("unchecked")
    private <Response, Result> Response executeInternalRequest(UrlRequest<Result, Response> reqCommand, HttpUriRequest requestMessage) throws IOException, ClientProtocolException {
        // Only REAL switches to httpsHost, and only when the request asks for HTTPS; DEV, QA and
        // TQ always use httpHost, even for an HTTPS request.
        HttpHost host = httpHost;
        if (hostInfo != ApiHost.DEV && hostInfo != ApiHost.QA && hostInfo != ApiHost.TQ) {

            if (reqCommand.getScheme() == RequestScheme.HTTPS) {
                host = httpsHost;
            }
        }

        PPLog.d("pplus_network", "processing api request:" + requestMessage.getURI().toString());
        try {
            return (Response) client.execute(host, requestMessage, reqCommand.getResponseHandler(), new BasicHttpContext());
        }
        catch (Throwable e) {
            if (e instanceof ConnectException || e instanceof UnknownHostException) {
                PPLog.w("pplus_network", "network error.", e);
                StatusLine statusLine = new BasicStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_REQUEST_TIMEOUT, e.getMessage());
                throw new RequestFailException(statusLine);
            }
            else {
                throw e;
            }
        }
    }

    /**
     * Builds the map given to generateReq: Util.newMap when the caller passed null, otherwise
     * Util.copyMap of the caller's map with User-Agent dropped, since exec sends that value as a
     * header.
     */
    @SuppressWarnings("unchecked")
    private <Result, Response> Map<String, Object> prepareParam(UrlRequest<Result, Response> reqCommand, Map<String, Object> parameters) {
        Map<String, Object> sendParam;

        if (parameters == null) {
            sendParam = Util.newMap();
        }
        else {
            sendParam = Util.copyMap(parameters);
            sendParam.remove(PARAM_USER_AGENT);
        }

        // Device and locale codes go only to the platform API, never to external URLs, and they
        // replace any caller value under the same key.
        if (!reqCommand.isExternalRequest()) {
            sendParam.put(PARAM_DEVICE_CD, PARAM_DEVICE_CD_VAL);
            sendParam.put(PARAM_LOCAL_CD, Util.getLocaleCode().name());
        }

        // An app_id the caller supplied wins; otherwise the configured one is added for the two
        // app-auth types. TOKEN_AUTH and NO_AUTH get none here.
        if ((reqCommand.getAuthType() == ApiAuthType.APP_AUTH || reqCommand.getAuthType() == ApiAuthType.TOKEN_APP_AUTH)
            && !sendParam.containsKey(PARAM_APP_ID)) {
            sendParam.put(PARAM_APP_ID, PPCore.getInstance().getConfig().appId);
        }

        return sendParam;
    }

    /**
     * The auth type picks the first headers: TOKEN_AUTH sends the access token, APP_AUTH sends the
     * config entries, TOKEN_APP_AUTH sends both, and NO_AUTH sends neither. All headers after the
     * auth branches go on every request.
     */
    @SuppressWarnings({ "unchecked" })
    private <Result, Response> void setHeader(UrlRequest<Result, Response> reqCommand, HttpUriRequest requestMessage, String userAgent) {
        if (reqCommand.getAuthType() == ApiAuthType.TOKEN_AUTH) {
            requestMessage.addHeader(PARAM_ACCESS_TOKEN, PPCore.getInstance().getAccessToken());
        }
        else if (reqCommand.getAuthType() == ApiAuthType.APP_AUTH) {
            Map<String, String> appParam = PPCore.getInstance().getConfig().toMap();
            for (Entry<String, String> pair : appParam.entrySet()) {
                // The literal equals PARAM_APP_KEY, so that entry stays out of the headers; which
                // other entries are sent depends wholly on what toMap returns.
                if (!pair.getKey().equals("app_key")) {
                    requestMessage.addHeader(pair.getKey(), pair.getValue());
                }
            }
        }
        else if (reqCommand.getAuthType() == ApiAuthType.TOKEN_APP_AUTH) {
            requestMessage.addHeader(PARAM_ACCESS_TOKEN, PPCore.getInstance().getAccessToken());
            Map<String, String> appParam = PPCore.getInstance().getConfig().toMap();
            for (Entry<String, String> pair : appParam.entrySet()) {
                if (!pair.getKey().equals("app_key")) {
                    requestMessage.addHeader(pair.getKey(), pair.getValue());
                }
            }
        }

        // cp-ud is added for any CustomUrlRequest, whatever its auth type.
        if (reqCommand instanceof CustomUrlRequest) {
            requestMessage.addHeader(PARAM_SECURE_ID, Util.getSaltSecureId(PPCore.getInstance().getCtx()));
        }

        requestMessage.addHeader(PARAM_PG_CODE, PPCore.getInstance().getConfig().optionalConfig.pg.name());

        // 현재 시각과 앱 시크릿으로 패킷 서명을 만든다.
        long now = System.currentTimeMillis();
        // fp and ts share one reading of now, so fp is computed from exactly the timestamp sent
        // with it.
        requestMessage.addHeader(PARAM_PACKET_FP, b.a(now, PPCore.getInstance().getConfig().appSecret));
        requestMessage.addHeader(PARAM_PACKET_TS, Long.toString(now));
        requestMessage.addHeader(PARAM_PACKET_VER, API_VERSION);

        // exec passes an empty string when the caller gave no User-Agent, and then no User-Agent
        // header is added here.
        if (!userAgent.equals("")) {
            requestMessage.addHeader(PARAM_USER_AGENT, userAgent);
        }

        requestMessage.addHeader(PARAM_IMEI, PPCore.getInstance().getTelephonyDeviceId());
    }

    /**
     * The order matters: parameters are prepared before User-Agent is removed from the caller's
     * map, and headers are added only after generateReq returns a non-null request. As a side
     * effect, the caller's map loses its User-Agent entry. Both paths hand the response to
     * handleResponse and return its Result.
     */
    @SuppressWarnings("unchecked")
    public <Result, Response> Result exec(UrlRequest<Result, Response> reqCommand, Map<String, Object> parameters) throws PPException, JSONException,
        IOException, ClientProtocolException {
        HttpUriRequest requestMessage = reqCommand.generateReq(prepareParam(reqCommand, parameters), hostInfo.urlPrefix);
        if (requestMessage == null) {
            throw new PPException("failed to generate request");
        }
        if (parameters != null && parameters.containsKey(PARAM_USER_AGENT)) {
            String userAgent = (String) parameters.get(PARAM_USER_AGENT);
            parameters.remove(PARAM_USER_AGENT);

            setHeader(reqCommand, requestMessage, userAgent);
        }
        else {
            setHeader(reqCommand, requestMessage, "");
        }

        Result result;
        Response response;
        // External requests skip the host choice and the network-error mapping done in
        // executeInternalRequest.
        if (reqCommand.isExternalRequest()) {
            response = executeExternalRequest(reqCommand, requestMessage);
            result = reqCommand.handleResponse(response);
        }
        else {
            response = executeInternalRequest(reqCommand, requestMessage);
            result = reqCommand.handleResponse(response);
        }

        return result;
    }

    /**
     * Enum constants are single shared instances, so a change that setApiHost makes to host, port
     * or urlPrefix is seen by every user of that constant.
     */
    public enum ApiHost {
        DEV("dev.gameplatform.example", "", 80),

        QA("qa.gameplatform.example", "", 80),

        REAL("gameplatform.example", "", 80),

        TQ("tq.gameplatform.example", "", 80);

        public String host;

        public int port;

        public String urlPrefix;

        /**
         * This form fixes the port at 80; all four constants use the three-argument form.
         */
        ApiHost(String host, String urlPrefix) {
            this.host = host;
            this.urlPrefix = urlPrefix;
            this.port = 80;
        }

        ApiHost(String host, String urlPrefix, int port) {
            this.host = host;
            this.urlPrefix = urlPrefix;
            this.port = port;
        }

        /**
         * Maps each ApiServer to the constant of the same name, with REAL as the fallback; a null
         * apiServer makes the switch throw NullPointerException.
         */
        public static ApiHost getHostByApiServer(PPConfig.ApiServer apiServer) {
            ApiHost host;

            switch (apiServer) {
            case DEV:
                host = DEV;
                break;
            case QA:
                host = QA;
                break;
            case REAL:
                host = REAL;
                break;
            case TQ:
                host = TQ;
                break;
            default:
                host = REAL;
                break;
            }

            return host;
        }

        /**
         * Acts only when apiServer is DEV, and then writes into whichever constant it is called
         * on; for any other server value nothing changes.
         */
        public final void setApiHost(PPConfig.ApiServer apiServer, String apiDomain, String serverPath, int apiPort) {
            if (apiServer == PPConfig.ApiServer.DEV) {
                this.host = apiDomain;
                this.urlPrefix = serverPath;
                this.port = apiPort;
            }
        }
    }

}
