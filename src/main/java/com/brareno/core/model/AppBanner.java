/*
 * Holds one banner's data for display. Every field has a getter and none has a setter, so nothing
 * in this class changes a value after the object is filled.
 */
package com.brareno.core.model;

import java.util.List;

/**
 * A promotion banner of the app: an image ("IMG") or an HTML page, with its link and display
 * rules.
 */
public class AppBanner {

    private long appBannerId;
    private String appBannerCd;
    private String imgUrl;
    private String htmlUrl;
    private String linkUrl;
    private YN innerWebViewYn;
    private YN singleYn;
    private int hideDays;
    private List<String> keywords;

    public String getAppBannerCd() {
        return appBannerCd;
    }

    public long getAppBannerId() {
        return appBannerId;
    }

    public int getHideDays() {
        return hideDays;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public YN getInnerWebViewYn() {
        return innerWebViewYn;
    }

    /**
     * Returns the field itself, which may be null, and not a copy, so changes to the returned list
     * change this banner's keywords.
     */
    public List<String> getKeywords() {
        return keywords;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public YN getSingleYn() {
        return singleYn;
    }

}
