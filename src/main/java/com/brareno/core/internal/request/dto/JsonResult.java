/*
 * Carries one backend API result as plain fields read through getters: the result code and
 * message, error details, the raw response body and a typed value.
 */
package com.brareno.core.internal.request.dto;

import java.util.Map;

/**
 * 백엔드 API 결과 파싱 객체
 */
public class JsonResult<T> {

    /**
     * These are key names matching the result and error fields below.
     */
    public static final String RESP_KEY_RESULT_CODE = "result_code";
    public static final String RESP_KEY_RESULT_MSG = "result_msg";
    public static final String RESP_KEY_ERROR_PARAMS = "error_params";
    public static final String RESP_KEY_ERROR_HOST = "error_host";
    public static final String RESP_KEY_ERROR_TIMESTAMP = "error_timestamp";
    public static final String RESP_KEY_ERROR_MESSAGE = "error_message";
    public static final String RESP_KEY_ERROR_MESSAGE_DETAIL = "error_message_detail";

    private String resultCode;
    private String resultMsg;
    private Map<String, String> errorParams;
    private String errorHost;
    private String errorTimestamp;
    private String errorMessage;
    private String errorMessageDetail;
    private String respBody;
    private T value;

    /**
     * Leaves every field null; of all the fields, only respBody can be set afterwards, through
     * setRespBody.
     */
    public JsonResult() {
    }

    /**
     * Sets every field except respBody and value; value is not assigned by any member of this
     * class.
     */
    public JsonResult(String resultCode, String resultMsg, Map<String, String> errorParams, String errorHost, String errorTimestamp,
        String errorMessage, String errorMessageDetail) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.errorParams = errorParams;
        this.errorHost = errorHost;
        this.errorTimestamp = errorTimestamp;
        this.errorMessage = errorMessage;
        this.errorMessageDetail = errorMessageDetail;
    }

    public String getErrorHost() {
        return errorHost;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }

    public Map<String, String> getErrorParams() {
        return errorParams;
    }

    public String getErrorTimestamp() {
        return errorTimestamp;
    }

    public String getRespBody() {
        return respBody;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public T getValue() {
        return value;
    }

    public void setRespBody(String respBody) {
        this.respBody = respBody;
    }

    @Override
    public String toString() {
        // Prints only the raw body, so a result built with the seven-argument constructor and no
        // body prints "JsonResult : null".
        return "JsonResult : " + respBody;
    }
}
