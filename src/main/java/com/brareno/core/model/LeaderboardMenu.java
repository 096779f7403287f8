package com.brareno.core.model;

/**
 * An entry of an app's leaderboard menu: either a leaderboard (boardSrl) or, when boardSrl is 0,
 * a folder whose entries are listed under its menuId.
 */
public class LeaderboardMenu {

    private long menuId;
    private String title;
    private long boardSrl;

    public long getBoardSrl() {
        return boardSrl;
    }

    public long getMenuId() {
        return menuId;
    }

    public String getTitle() {
        return title;
    }

}
