package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * What the server knows of this device: whether it was used before, whether by its IMEI, and
 * whether it may register an anonymous member.
 */
public class DeviceUsed {

    private YN used;
    private YN imeiUsed;
    private YN allowAnonymousRegister;

    public YN getAllowAnonymousRegister() {
        return allowAnonymousRegister;
    }

    public YN getImeiUsed() {
        return imeiUsed;
    }

    public YN getUsed() {
        return used;
    }

}
