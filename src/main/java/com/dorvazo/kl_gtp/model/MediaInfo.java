/*
 * An image URL together with a length; length is a boxed Integer and may be null.
 */
package com.dorvazo.kl_gtp.model;

public class MediaInfo {
    private String imgUrl;
    private Integer length;

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getLength() {
        return length;
    }
}
