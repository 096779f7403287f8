/*
 * A serializable holder of seven optional String parts of a post, each with a getter only. With no
 * setters and no constructor arguments, the values arrive only when the whole object is filled.
 */
package com.brareno.core.model;

import java.io.Serializable;

/**
 * The parts of a post on an SNS feed. Fields left null are not posted.
 */
public class SnsBundle implements Serializable {

    private static final long serialVersionUID = 1874459220366513089L;

    private String message;
    private String name;
    private String caption;
    private String description;
    private String link;
    private String picture;
    private String actions;

    public String getActions() {
        return actions;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

}
