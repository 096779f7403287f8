package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Which page of a list to ask for: the first item's offset and the page size.
 */
public class PagingParam {

    private static final int DEFAULT_SIZE = 20;

    private final long offset;
    private final long size;

    public PagingParam(long offset) {
        this(offset, DEFAULT_SIZE);
    }

    public PagingParam(long offset, long size) {
        this.offset = offset;
        this.size = size;
    }

    /**
     * The request parameters "offset" and "size", in a map the caller may add to.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("offset", offset);
        map.put("size", size);
        return map;
    }

    @Override
    public String toString() {
        return "PagingParam [offset=" + offset + ", size=" + size + "]";
    }

}
