package com.brareno.core.model;

import java.util.List;

/**
 * One page of a list: the items from offset on, the page size asked for and the total count.
 */
public class PagingList<T> {

    private long offset;
    private long size;
    private int total;
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The page after this one, or null when this page reaches the total.
     */
    public PagingParam nextPageParam() {
        long next = offset + list.size();
        return next < total ? new PagingParam(next, size) : null;
    }

    @Override
    public String toString() {
        return "PagingList [offset=" + offset + ", size=" + size + ", total=" + total + ", list=" + list + "]";
    }

}
