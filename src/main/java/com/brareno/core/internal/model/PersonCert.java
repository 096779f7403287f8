package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * The member's identity certification: whether one is registered, whether it must be renewed,
 * and the days left.
 */
public class PersonCert {

    private YN regYn;
    private YN regNextYn;
    private int remainDay;

    public YN getRegNextYn() {
        return regNextYn;
    }

    public YN getRegYn() {
        return regYn;
    }

    public int getRemainDay() {
        return remainDay;
    }

    public void setRegYn(YN regYn) {
        this.regYn = regYn;
    }

}
