/*
 * One entry of a likes list: id, name, type, remark, an image path and URL, and a tab file's URL
 * and format. Every field has a getter only, and nothing in the class sets a field.
 */
package com.dorvazo.kl_gtp.model;

public class CaiNiLikeItem {
    private String id;
    private String name;
    private String type;
    private String remark;
    private String imgPath;
    private String imgUrl;
    private String gtpUrl;
    private String gtpFormat;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getGtpUrl() {
        return gtpUrl;
    }

    public String getGtpFormat() {
        return gtpFormat;
    }
}
