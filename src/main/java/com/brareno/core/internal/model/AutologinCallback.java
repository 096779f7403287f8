package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

/**
 * Outcome of an automatic login.
 */
public interface AutologinCallback {

    void onLoginSuccess(Member member);

    /**
     * Logged in, but the member must pass adult certification first.
     */
    void onAdultAuthRequired(Member member);

    void onFail(Throwable e);
}
