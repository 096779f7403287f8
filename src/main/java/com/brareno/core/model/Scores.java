package com.brareno.core.model;

import java.util.List;

/**
 * The ranking of a leaderboard, best first.
 */
public class Scores {

    private List<Score> list;

    public List<Score> getList() {
        return list;
    }

    /**
     * A member's place on the leaderboard.
     */
    public static class Score extends BasicMember {

        private static final long serialVersionUID = -5930432377410568723L;

        private int rank;
        private long score;

        public int getRank() {
            return rank;
        }

        public long getScore() {
            return score;
        }

    }

}
