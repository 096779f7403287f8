/*
 * Callback of the normal logout. On success it drops the stored login JSON, hands the result to
 * the caller, then marks the logout intentional and clears the session through onLogout.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

final class LogoutCallback extends WrappedApiCallback<Boolean> {
    final PPCore core;

    LogoutCallback(PPCore outer, ApiCallback callback) {
        super(callback);
        this.core = outer;
    }

    private void notifyLogoutSuccess(Boolean bool) {
        PPCore.getInstance().setJsonLoginResult(null);
        getOriginal().onSuccess(bool);
        this.core.intentionalLogout.set(true);
        this.core.onLogout();
    }

    @Override
    public final void onSuccess(Boolean bool) {
        PPCore.getInstance().setJsonLoginResult(null);
        // The caller is told before the session is cleared, so inside its onSuccess isLoggedIn can
        // still be true.
        getOriginal().onSuccess(bool);
        this.core.intentionalLogout.set(true);
        this.core.onLogout();
    }
}
