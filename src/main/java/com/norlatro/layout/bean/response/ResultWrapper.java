/*
 * Generic envelope holding a numeric code and message text. The inLimit flag is a string, so
 * compare it with equals.
 */
package com.norlatro.layout.bean.response;

// 应答：code 1 成功；登录失败时 inLimit 为 1 表示需先通过安全验证
public class ResultWrapper {
    private int code;
    private String msg;
    private String inLimit;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getInLimit() {
        return inLimit;
    }
}
