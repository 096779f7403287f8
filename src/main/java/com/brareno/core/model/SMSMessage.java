package com.brareno.core.model;

/**
 * The invitation text to send by SMS or share.
 */
public class SMSMessage {

    private String message;

    public String getMessage() {
        return message;
    }

}
