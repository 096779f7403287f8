/*
 * Shared log tags and timing constants in milliseconds for this package.
 */
package com.brareno.core.internal;

public interface PPConstant
{
    String INSPECTION_URL_PATH = "/inspection/check.json";
    String LOG_TAG = "pplus";
    String LOG_TAG_TEMP = "pplus_temp";
    String LOG_TAG_LOGIN = "pplus_login";
    String LOG_TAG_GCM = "pplus_gcm";
    String LOG_TAG_UI = "pplus_ui";
    String LOG_TAG_NETWORK = "pplus_network";
    String LOG_TAG_CACHE = "pplus_cache";
    String LOG_TAG_IAP = "pplus_iap";
    String LOG_TAG_APPROVE = "pplus_approve";

    /**
     * 14000 ms; the process timeout adds one second, giving 15000 ms.
     */
    int EXTERN_API_TIMEOUT = 7000 * 2;
    int DEFAULT_API_PROCESS_TIMEOUT = EXTERN_API_TIMEOUT + 1000;
    /**
     * 결제 팝업 Timeout, API 타임아웃보다 5초 길다.
     */
    int PURCHASE_POPUP_TIMEOUT = EXTERN_API_TIMEOUT + 5000;

    int HTTP_TIMEOUT = 7000 * 2;
}
