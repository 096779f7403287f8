/*
 * Logout callback for the dashboard. On success it clears the stored login JSON, marks the logout
 * as intentional and empties the core's token, member, login result and SNS connections itself,
 * then passes the result to the wrapped callback.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

final class DashboardLogoutCallback extends WrappedApiCallback<Boolean> {
    final PPCore core;

    DashboardLogoutCallback(PPCore outer, ApiCallback callback) {
        super(callback);
        this.core = outer;
    }

    private void clearSessionAndNotify(Boolean bool) {
        PPCore.getInstance().setJsonLoginResult(null);
        this.core.intentionalLogout.set(true);
        this.core.accessToken = null;
        this.core.loginMember = null;
        this.core.loginResult = null;
        this.core.snsConnStatus.clear();
        getOriginal().onSuccess(bool);
    }

    @Override
    public final void onSuccess(Boolean bool) {
        // The session is emptied before the caller is told, so in its onSuccess isLoggedIn already
        // returns false.
        PPCore.getInstance().setJsonLoginResult(null);
        this.core.intentionalLogout.set(true);
        this.core.accessToken = null;
        this.core.loginMember = null;
        this.core.loginResult = null;
        this.core.snsConnStatus.clear();
        getOriginal().onSuccess(bool);
    }
}
