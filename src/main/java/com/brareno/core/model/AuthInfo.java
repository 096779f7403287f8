/*
 * A serializable holder for a member's linked pmang ids, a flag and count for the id limit, an
 * adult-certification flag and a token. Only the id list, the limit flag and the token have
 * setters, and getPmangidListStr turns the list into a single string.
 */
package com.brareno.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The pmang ids tied to the member's identity certification, for merging accounts.
 */
public class AuthInfo implements Serializable {

    private static final long serialVersionUID = -5829431795532914408L;

    private boolean requireAdultAuth;
    private List<String> pmangidList;
    private boolean pmangidLimit;
    private int limitCount;
    private String token;

    public int getLimitCount() {
        return limitCount;
    }

    public boolean getPmangidLimit() {
        return pmangidLimit;
    }

    public List<String> getPmangidList() {
        return pmangidList;
    }

    /**
     * The ids joined with ",", or "" when there are none.
     */
    public String getPmangidListStr() {
        // A comma goes before every id after the first, so a list of "a", "b", "c" gives "a,b,c".
        // A null list and an empty list both give "", and a null element is appended as "null".
        StringBuilder sb = new StringBuilder();
        if (pmangidList != null) {
            for (String id : pmangidList) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    public boolean getRequireAdultAuth() {
        return requireAdultAuth;
    }

    public void setPmangidLimit(boolean pmangidLimit) {
        this.pmangidLimit = pmangidLimit;
    }

    public void setPmangidList(List<String> pmangidList) {
        this.pmangidList = pmangidList;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The token is read through this method, which has no "get" prefix unlike the other accessors.
     */
    public String token() {
        return token;
    }

    @Override
    public String toString() {
        // Leaves the token out, so the string form never shows it.
        return "AuthInfo [requireAdultAuth=" + requireAdultAuth + ", pmangidList=" + pmangidList + ", pmangidLimit=" + pmangidLimit
                + ", limitCount=" + limitCount + "]";
    }

}
