package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * The member's SNS single sign-on link: whether there is one and whether it may be removed.
 */
public class SnsSsoResult {

    private YN ssoYn;
    private boolean isAbleToDisconnect;

    public boolean getIsAbleToDisconnect() {
        return isAbleToDisconnect;
    }

    public YN getSsoYn() {
        return ssoYn;
    }

}
