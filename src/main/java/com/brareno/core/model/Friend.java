package com.brareno.core.model;

/**
 * A friend in a friend list.
 */
public class Friend extends BasicMember {

    private static final long serialVersionUID = 4781201196357302219L;

}
