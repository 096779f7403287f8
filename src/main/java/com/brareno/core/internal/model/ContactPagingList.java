package com.brareno.core.internal.model;

import java.util.List;

/**
 * One page of the contact friend list.
 */
public class ContactPagingList<T> {

    private MoreList<T> morelist;

    public MoreList<T> getMorelist() {
        return morelist;
    }

    /**
     * The items of the page and whether more follow.
     */
    public static class MoreList<T> {

        private List<T> list;
        private boolean hasMore;

        public List<T> getList() {
            return list;
        }

        public boolean isHasMore() {
            return hasMore;
        }

    }

}
