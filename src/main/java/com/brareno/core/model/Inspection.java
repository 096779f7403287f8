package com.brareno.core.model;

import java.util.List;

/**
 * Server maintenance state: whether it is on, the notice page, and the app ids it leaves alone or
 * lets keep running.
 */
public class Inspection {

    private YN openYn;
    private String notiUrl;
    private List<String> disableApps;
    private List<String> nonKillApps;

    public String getNotiUrl() {
        return notiUrl;
    }

    public YN getOpenYn() {
        return openYn;
    }

    /**
     * True when the maintenance does not apply to this app.
     */
    public boolean isDisableApps(String appId) {
        return disableApps != null && disableApps.contains(appId);
    }

    /**
     * True when this app may keep running during the maintenance.
     */
    public boolean isNonKillApps(String appId) {
        return nonKillApps != null && nonKillApps.contains(appId);
    }

}
