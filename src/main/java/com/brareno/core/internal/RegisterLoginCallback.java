/*
 * Reuses the login callback flow for registration: getResult turns the LoginResult into a
 * RegisterResult holding the same member and a copy of its apps.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.RegisterResult;

final class RegisterLoginCallback extends PPCore.LoginCallback {
    final PPCore core;

    RegisterLoginCallback(PPCore outer, ApiCallback callback) {
        // LoginCallback is an inner class of PPCore, so its super constructor needs the enclosing
        // instance explicitly.
        outer.super(callback);
        this.core = outer;
    }

    private static RegisterResult toRegisterResult(LoginResult loginResult) {
        RegisterResult registerResult = new RegisterResult(loginResult.getMember());
        registerResult.setApps(loginResult.getApps());
        return registerResult;
    }

    @Override
    public final Object getResult(LoginResult loginResult) {
        RegisterResult registerResult = new RegisterResult(loginResult.getMember());
        registerResult.setApps(loginResult.getApps());
        return registerResult;
    }
}
