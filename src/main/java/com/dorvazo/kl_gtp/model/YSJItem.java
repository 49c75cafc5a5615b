/*
 * A description with a count; the count is a boxed Integer, so it can be null.
 */
package com.dorvazo.kl_gtp.model;

public class YSJItem {
    private String desc;
    private Integer count;

    public String getDesc() {
        return desc;
    }

    public Integer getCount() {
        return count;
    }
}
