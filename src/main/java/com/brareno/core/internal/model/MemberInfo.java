/*
 * Extends BasicMember with profile and activity details: achievement summary, recent app and
 * login, last message time, adult-auth state and date, a feeling text, and contact. Most fields
 * start as null; adultAuthYn defaults to N and recentAppId to 0. friendAcceptCd has no accessor
 * here and appears only in toString.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.YN;

import java.util.Date;

public class MemberInfo extends BasicMember {

    /**
     * A fixed serialVersionUID keeps serialized MemberInfo data readable across builds as long as
     * this value is not changed.
     */
    private static final long serialVersionUID = -8331472709205694160L;
    private MemberAchvSummary summary = null;
    private long recentAppId;
    private Date lastMsgDt = null;
    private YN adultAuthYn = YN.N;
    private Date recentLoginDt = null;
    private Date adultAuthDt = null;
    private String recentAppTitle = null;

    private String feeling = null;

    private String friendAcceptCd = null;

    /**
     * Has a getter but no setter in this class.
     */
    private Contact contact = null;

    public MemberInfo() {
        super();
    }

    public Date getAdultAuthDt() {
        return adultAuthDt;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public Contact getContact() {
        return contact;
    }

    public String getFeeling() {
        // Never returns null or empty: both null and "" become three spaces ("   "). toString
        // prints the raw field instead.
        return (feeling != null && feeling.length() > 0) ? feeling : "   ";
    }

    public Date getLastMsgDt() {
        return lastMsgDt;
    }

    public long getRecentAppId() {
        return recentAppId;
    }

    public String getRecentAppTitle() {
        return recentAppTitle;
    }

    public Date getRecentLoginDt() {
        return recentLoginDt;
    }

    public MemberAchvSummary getSummary() {
        return summary;
    }

    public void setAdultAuthDt(Date d) {
        this.adultAuthDt = d;
    }

    public void setAdultAuthYn(YN yn) {
        this.adultAuthYn = yn;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public void setLastMsgDt(Date d) {
        this.lastMsgDt = d;
    }

    public void setRecentAppId(long id) {
        this.recentAppId = id;
    }

    public void setRecentAppTitle(String title) {
        this.recentAppTitle = title;
    }

    public void setRecentLoginDt(Date d) {
        this.recentLoginDt = d;
    }

    public void setSummary(MemberAchvSummary archievementSummary) {
        this.summary = archievementSummary;
    }

    @Override
    public String toString() {
        return "MemberInfo [summary=" + summary + ", recentAppId=" + recentAppId + ", lastMsgDt=" + lastMsgDt + ", adultAuthYn="
                + adultAuthYn + ", recentLoginDt=" + recentLoginDt + ", adultAuthDt=" + adultAuthDt + ", recentAppTitle=" + recentAppTitle
                + ", feeling=" + feeling + ", friendAcceptCd=" + friendAcceptCd + ", contact=" + contact + "]";
    }


}
