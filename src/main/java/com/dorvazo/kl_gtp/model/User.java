/*
 * The logged-in user as MineFragment reads it: name and headImg are shown, and remark is carried
 * along.
 */
package com.dorvazo.kl_gtp.model;

public class User {
    private String name;
    private String remark;
    private String headImg;

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getHeadImg() {
        return headImg;
    }
}
