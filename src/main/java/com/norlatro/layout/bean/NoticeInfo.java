/*
 * One server notice plus two fields that the notice list sets locally: whether the entry is
 * selected and its index. Only selected and position have setters; the server fields stay
 * read-only.
 */
package com.norlatro.layout.bean;

// 公告：服务器下发的 noticeId、title、detailUrl（公告页），selected / position 为公告列表里的状态
public class NoticeInfo {
    private int noticeId;
    private String title;
    private String detailUrl;
    private boolean selected;
    private int position;

    public int getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
