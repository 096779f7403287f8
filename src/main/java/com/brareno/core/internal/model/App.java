/*
 * Data holder for one app: id, title, icon URL, publisher and launch package, readable only
 * through getters.
 */
package com.brareno.core.internal.model;

/**
 * An app (game) of the platform.
 */
public class App {

    private long appId;
    private String appTitle;
    private String iconUrl;
    private String publisher;
    private String mobileLaunchInfo;

    public long getAppId() {
        return appId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The Android package name that launches the app.
     */
    public String getMobileLaunchInfo() {
        return mobileLaunchInfo;
    }

    public String getPublisher() {
        return publisher;
    }

    @Override
    public String toString() {
        // Leaves out iconUrl and mobileLaunchInfo, so a log line names the app by its id, title
        // and publisher only.
        return "App [appId=" + appId + ", appTitle=" + appTitle + ", publisher=" + publisher + "]";
    }

}
