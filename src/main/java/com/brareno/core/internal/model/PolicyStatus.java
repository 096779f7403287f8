/*
 * Holds agreement flags for four policies as YN values and reports whether the required ones are
 * accepted.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

public class PolicyStatus {

    YN pmangEulaYn;
    YN mobileServiceEulaYn;
    YN privacyEulaYn;
    YN marketingEulaYn;

    public YN getMarketingEulaYn() {
        return marketingEulaYn;
    }

    public YN getMobileServiceEulaYn() {
        return mobileServiceEulaYn;
    }

    public YN getPmangEulaYn() {
        return pmangEulaYn;
    }

    public YN getPrivacyEulaYn() {
        return privacyEulaYn;
    }

    /**
     * Only mobile service and privacy count as required; pmang and marketing are ignored. A null
     * flag counts as not agreed, so mobile Y with privacy null gives false.
     */
    public boolean isAgreeRequirePolicy() {
        return mobileServiceEulaYn == YN.Y && privacyEulaYn == YN.Y;
    }

    public void setMarketingEulaYn(YN marketingEulaYn) {
        this.marketingEulaYn = marketingEulaYn;
    }

    public void setMobileServiceEulaYn(YN mobileServiceEulaYn) {
        this.mobileServiceEulaYn = mobileServiceEulaYn;
    }

    public void setPmangEulaYn(YN pmangEulaYn) {
        this.pmangEulaYn = pmangEulaYn;
    }

    public void setPrivacyEulaYn(YN privacyEulaYn) {
        this.privacyEulaYn = privacyEulaYn;
    }

    @Override
    public String toString() {
        return "PolicyStatus [pmangEulaYn=" + pmangEulaYn + ", mobileServiceEulaYn=" + mobileServiceEulaYn + ", privacyEulaYn="
                + privacyEulaYn + ", marketingEulaYn=" + marketingEulaYn + "]";
    }

}
