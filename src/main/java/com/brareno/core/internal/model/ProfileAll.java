package com.brareno.core.internal.model;

/**
 * The whole profile of the member as handed to the game: nickname, gender, image and area.
 */
public class ProfileAll {

    private String nickname;
    private String gender;
    private String profileImgUrl;
    private MyArea area;

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

}
