/*
 * A single string payload that callers must decode before use.
 */
package com.norlatro.layout.bean.response;

// 实名认证中心的应答：加密的 responseData
public class ResponseData {
    private String responseData;

    public String getResponseData() {
        return responseData;
    }
}
