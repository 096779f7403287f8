package com.brareno.core.model;

/**
 * An achievement of an app, with whether the logged-in member has achieved it.
 */
public class Achievement {

    private String title;
    private String description;
    private int point;
    private YN achievedYn;

    public YN getAchievedYn() {
        return achievedYn;
    }

    public String getDescription() {
        return description;
    }

    public int getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

}
