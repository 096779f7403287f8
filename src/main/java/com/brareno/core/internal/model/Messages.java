package com.brareno.core.internal.model;

import java.util.Date;
import java.util.List;

/**
 * The messages exchanged with a friend, oldest first.
 */
public class Messages {

    private List<Message> list;

    public List<Message> getList() {
        return list;
    }

    /**
     * One message: who sent it, its text and when.
     */
    public static class Message {

        private long fromMemberId;
        private String content;
        private Date regDt;

        public String getContent() {
            return content;
        }

        public long getFromMemberId() {
            return fromMemberId;
        }

        public Date getRegDt() {
            return regDt;
        }

    }

}
