package com.brareno.core.internal.model;

/**
 * Answer of the SNS OAuth authorization: either an error, or the account and the provider's
 * tokens to log in or register with.
 */
public class OAuthAuthorizeResult {

    private String mode;
    private String errorCode;
    private String errorMessageDetail;
    private String accountSrl;
    private String code;
    private String userid;
    private String provider;
    private String providerAccessToken;
    private String offline;

    public String getAccountSrl() {
        return accountSrl;
    }

    public String getCode() {
        return code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }

    public String getMode() {
        return mode;
    }

    public String getOffline() {
        return offline;
    }

    public String getProvider() {
        return provider;
    }

    public String getProviderAccessToken() {
        return providerAccessToken;
    }

    public String getUserid() {
        return userid;
    }

}
