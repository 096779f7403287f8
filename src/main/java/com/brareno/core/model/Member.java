/*
 * Adds email, anonymous flag, registration path and feeling to BasicMember. Of these, only the
 * feeling has a setter.
 */
package com.brareno.core.model;

/**
 * The logged-in member as the login answers give it.
 */
public class Member extends BasicMember {

    private static final long serialVersionUID = -2410915360712239861L;

    private String email;
    private YN anonymousYn;
    private String regPath;
    private String feeling;

    public YN getAnonymousYn() {
        return anonymousYn;
    }

    public String getEmail() {
        return email;
    }

    public String getFeeling() {
        return feeling;
    }

    public String getRegPath() {
        return regPath;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    @Override
    public String toString() {
        // memberId and nickname come through the BasicMember getters because those fields are
        // private there. profileImgUrl and feeling are left out.
        return "Member [memberId=" + getMemberId() + ", nickname=" + getNickname() + ", email=" + email + ", anonymousYn="
                + anonymousYn + ", regPath=" + regPath + "]";
    }

}
