/*
 * Response handler of the device unregister request. It ignores the HTTP response and clears every
 * SDK shared preference, deletes the brareno.uuid file and forgets the core's cached udid, so the
 * next getUdid call goes back to DeviceUuidStore.
 */
package com.brareno.core.internal;

import android.content.SharedPreferences;

import com.brareno.core.internal.util.PPLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

final class DeviceUnregisterHandler implements ResponseHandler<String> {
    final DeviceUnregisterRequest owner;

    DeviceUnregisterHandler(DeviceUnregisterRequest parent) {
        this.owner = parent;
    }

    private String clearDeviceRegistration() {
        SharedPreferences.Editor editor = this.owner.core.getSharedPref().edit();
        editor.clear();
        editor.commit();
        this.owner.core.ctx.deleteFile("brareno.uuid");
        this.owner.core.udid = null;
        PPLog.w(PPConstant.LOG_TAG, "succeeded unregister device");
        return null;
    }

    /**
     * Returns null because there is no body to pass on; the request's own handleResponse then
     * yields null too.
     */
    @Override
    public final String handleResponse(HttpResponse httpResponse) {
        SharedPreferences.Editor editor = this.owner.core.getSharedPref().edit();
        // commit() writes synchronously, so the preferences are already empty before the uuid file
        // is removed.
        editor.clear();
        editor.commit();
        this.owner.core.ctx.deleteFile("brareno.uuid");
        // Resetting the field matters because getUdid only goes back to DeviceUuidStore while it
        // is null.
        this.owner.core.udid = null;
        PPLog.w(PPConstant.LOG_TAG, "succeeded unregister device");
        return null;
    }
}
