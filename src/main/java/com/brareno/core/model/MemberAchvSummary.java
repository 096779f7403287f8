/*
 * A serializable holder of four int totals, two counts and two point figures, read through getters
 * only. None has a setter, and each stays 0 until the object is filled.
 */
package com.brareno.core.model;

import java.io.Serializable;

/**
 * A member's achievement totals over all games.
 */
public class MemberAchvSummary implements Serializable {

    private static final long serialVersionUID = 7120365870162412231L;

    private int totalCount;
    private int achievedCount;
    private int totalPoint;
    private int earnedPoint;

    public int getAchievedCount() {
        return achievedCount;
    }

    public int getEarnedPoint() {
        return earnedPoint;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

}
