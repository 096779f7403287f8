/*
 * A serializable base that Member, Friend and Scores.Score extend. memberId has no setter, so it
 * keeps the value it was filled with, while the nickname and the profile image URL can be changed
 * later.
 */
package com.brareno.core.model;

import java.io.Serializable;

/**
 * Public part of a member: id, nickname and profile image.
 */
public class BasicMember implements Serializable {

    private static final long serialVersionUID = 3546021583927016372L;

    private long memberId;
    private String nickname;
    private String profileImgUrl;

    public long getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

}
