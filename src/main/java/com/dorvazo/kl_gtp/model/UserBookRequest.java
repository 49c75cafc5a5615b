/*
 * Request holder whose page size starts at 15 and has no setter, so it stays 15.
 */
package com.dorvazo.kl_gtp.model;

public class UserBookRequest {
    private Integer pageSize = 15;

    public Integer getPageSize() {
        return pageSize;
    }
}
