/*
 * Id and text of one banner message, exposed through getters only.
 */
package com.norlatro.layout.bean;

// 顶部跑马灯消息
public class TopContentInfo {
    private int id;
    private String topContent;

    public int getId() {
        return id;
    }

    public String getTopContent() {
        return topContent;
    }
}
