package com.dorvazo.kl_gtp.model;

public class UserBookRequest {
    private Integer pageNum = 1;
    private Integer pageSize = 15;

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }
}
