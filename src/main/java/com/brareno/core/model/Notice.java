/*
 * Holds read-only title, content and update time. getUpdDt returns the mutable Date field itself.
 */
package com.brareno.core.model;

import java.util.Date;

/**
 * A notice of the app.
 */
public class Notice {

    private String title;
    private String content;
    private Date updDt;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdDt() {
        return updDt;
    }

}
