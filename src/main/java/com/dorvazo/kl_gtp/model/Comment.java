/*
 * A comment entry: the writer's head image and user name, the text, and an update time kept as a
 * string, all read-only.
 */
package com.dorvazo.kl_gtp.model;

public class Comment {
    private String headImg;
    private String userName;
    private String content;
    private String updatedAt;

    public String getHeadImg() {
        return headImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
