package com.brareno.core.internal.model;

/**
 * One entry of the profile area list.
 */
public class AreaItem {

    private long srl;
    private String name;

    public String getName() {
        return name;
    }

    public long getSrl() {
        return srl;
    }

}
