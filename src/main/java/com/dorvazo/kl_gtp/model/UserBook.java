/*
 * A user-published book with its author, its state flags, its counters and its review state. The
 * flags and counters are strings, and only these six fields have setters, so a screen can update
 * them in place after an action. Dialogchoosephoto does this after a purchase.
 */
package com.dorvazo.kl_gtp.model;

public class UserBook {
    private String id;
    private String title;
    private String name;
    private String remark;
    private String useRemark;
    private String userName;
    private String headImg;
    private String belong;
    private String isLike;
    private String isColl;
    /**
     * After a successful purchase Dialogchoosephoto stores "1" here.
     */
    private String isBuy;
    private String likeCount;
    private String collCount;
    /**
     * Must hold a decimal integer when a purchase succeeds: Dialogchoosephoto parses it with
     * Integer.valueOf, adds one and stores the result back, so "4" becomes "5".
     */
    private String buyCount;
    /**
     * The price shown by the purchase dialog, followed by " G币".
     */
    private Integer saleAmount;
    private String mediaUrl;
    private String videoInfo;
    private String gtpUrl;
    private String gtpFormat;
    private String examineStatus;
    private String examineReason;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getUseRemark() {
        return useRemark;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getBelong() {
        return belong;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsColl() {
        return isColl;
    }

    public void setIsColl(String isColl) {
        this.isColl = isColl;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCollCount() {
        return collCount;
    }

    public void setCollCount(String collCount) {
        this.collCount = collCount;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(String buyCount) {
        this.buyCount = buyCount;
    }

    public Integer getSaleAmount() {
        return saleAmount;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getVideoInfo() {
        return videoInfo;
    }

    public String getGtpUrl() {
        return gtpUrl;
    }

    public String getGtpFormat() {
        return gtpFormat;
    }

    public String getExamineStatus() {
        return examineStatus;
    }

    public String getExamineReason() {
        return examineReason;
    }
}
