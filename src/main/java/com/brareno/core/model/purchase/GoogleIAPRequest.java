package com.brareno.core.model.purchase;

/**
 * The server's answer when a Google in-app purchase starts: the developer payload to hand to the
 * purchase flow.
 */
public class GoogleIAPRequest {
    String developerPayload;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "GoogleIAPRequest [developerPayload=" + developerPayload + "]";
    }
}
