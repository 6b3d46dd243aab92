/*
 * Read-only request result: an integer code, a message and a string-to-string data map, all
 * without setters.
 */
package com.dranolix.gamesdk.model.bean;

import java.util.Map;

/**
 * 更新接口的返回：code 1 成功，data 为更新信息
 */
public class ResultWrapper {

    private int code;
    private String msg;
    private Map<String, String> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getData() {
        return data;
    }
}
