/*
 * A tab book with counters and file details. Only id, name, gtpUrl and gtpFormat have setters,
 * which is enough to build one by hand for GtpUtils.showGtp. The counts are boxed Integers and can
 * be null.
 */
package com.dorvazo.kl_gtp.model;

public class GBookDto {
    private String id;
    private String name;
    private String remark;
    private String createdAt;
    private Integer lookCount;
    private Integer likeCount;
    /**
     * GtpUtils.showGtp downloads from this URL and names the local file name + "." + gtpFormat, so
     * both fields must be set, along with id, before that call.
     */
    private String gtpUrl;
    private String gtpFormat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getLookCount() {
        return lookCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public String getGtpUrl() {
        return gtpUrl;
    }

    public void setGtpUrl(String gtpUrl) {
        this.gtpUrl = gtpUrl;
    }

    public String getGtpFormat() {
        return gtpFormat;
    }

    public void setGtpFormat(String gtpFormat) {
        this.gtpFormat = gtpFormat;
    }
}
