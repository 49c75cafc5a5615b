/*
 * Server reply envelope holding a code, a message and untyped data. data has no setter, so only
 * reflection, such as Gson's, fills it.
 */
package com.dorvazo.kl_utils.model;

public class ResponseDto {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }
}
