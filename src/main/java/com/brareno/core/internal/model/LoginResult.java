/*
 * Plain data holder for a login response: the member, access token, extra infos, adult-auth flags,
 * app list, SNS registrations, contact settings and current-app details. Only some fields have
 * setters. personCert, contact and the contact-related flags have none, so they keep their
 * defaults unless set by other means.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.List;
import java.util.Map;

public class LoginResult {

    private Member member;
    private String accessToken;
    private boolean requireAdultAuth;
    private JsonObjectWrapper extraInfos;
    private List<App> apps;
    private Map<String, SnsRegInfo> snsInfos;
    private Contact contact;

    private String currentAppPublisher;
    private String currentAppTitle;

    private PersonCert personCert;

    private boolean contactRequirePhoneAuth;
    private boolean contactRequirePhoneAuthConfirm;
    private boolean contactRequireImport;
    private boolean contactFriendMapping;
    private boolean expireAdultAuth;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Reads currentAppPublisher.
     */
    public String getAppPublisher() {
        return currentAppPublisher;
    }

    /**
     * Despite its name, this overload assigns currentAppPublisher. It is the only way to set that
     * field in this class.
     */
    public void getAppPublisher(String publisher) {
        this.currentAppPublisher = publisher;
    }

    public List<App> getApps() {
        return apps;
    }

    public Contact getContact() {
        return contact;
    }

    public String getCurrentAppTitle() {
        return currentAppTitle;
    }

    public JsonObjectWrapper getExtraInfos() {
        return extraInfos;
    }

    public Member getMember() {
        return member;
    }

    public PersonCert getPersonCert() {
        return personCert;
    }

    /**
     * Map values are SnsRegInfo entries. The map is returned as stored, without copying.
     */
    public Map<String, SnsRegInfo> getSnsInfos() {
        return snsInfos;
    }

    public boolean isContactFriendMapping() {
        return contactFriendMapping;
    }

    public boolean isContactRequireImport() {
        return contactRequireImport;
    }

    public boolean isContactRequirePhoneAuth() {
        return contactRequirePhoneAuth;
    }

    public boolean isContactRequirePhoneAuthConfirm() {
        return contactRequirePhoneAuthConfirm;
    }

    public boolean isExpireAdultAuth() {
        return expireAdultAuth;
    }

    public boolean isRequireAdultAuth() {
        return requireAdultAuth;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public void setCurrentAppTitle(String currentAppTitle) {
        this.currentAppTitle = currentAppTitle;
    }

    public void setExpireAdultAuth(boolean expireAdultAuth) {
        this.expireAdultAuth = expireAdultAuth;
    }

    public void setExtraInfos(JsonObjectWrapper extraInfos) {
        this.extraInfos = extraInfos;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public void setRequireAdultAuth(boolean requireAdultAuth) {
        this.requireAdultAuth = requireAdultAuth;
    }

    public void setSnsInfos(Map<String, SnsRegInfo> snsInfos) {
        this.snsInfos = snsInfos;
    }

    @Override
    public String toString() {
        // Covers member, token, extra infos, adult-auth requirement, apps, SNS infos and
        // publisher. currentAppTitle, contact, personCert and the contact and expiry flags are not
        // printed.
        return "LoginResult [member=" + member + ", accessToken=" + accessToken + ", extraInfos=" + extraInfos + ", requireAdultAuth="
                + requireAdultAuth + ", apps=" + apps + ", snsInfos=" + snsInfos + ", appPublisher=" + currentAppPublisher + "]";
    }

}
