/*
 * Holds an agreement's title and content text.
 */
package com.norlatro.layout.bean;

// 用户协议
public class AgreementInfo {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
