package com.brareno.core.internal.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The member's contact-list settings: the certified phone number and when the contacts were last
 * sent.
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = 2262305118513004467L;

    private String phoneNumber;
    private Date refreshDt;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Date getRefreshDt() {
        return refreshDt;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

}
