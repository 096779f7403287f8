package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a registration: the new member and, when the registration merged accounts, the apps
 * of the merged members (null otherwise).
 */
public class RegisterResult {

    private final Member member;
    private ArrayList<App> apps;

    public RegisterResult(Member member) {
        this.member = member;
    }

    public ArrayList<App> getApps() {
        return apps;
    }

    public void setApps(List<App> apps) {
        this.apps = (apps == null) ? null : new ArrayList<App>(apps);
    }

    @Override
    public String toString() {
        return "RegisterResult [member=" + member + ", apps=" + apps + "]";
    }

}
