/*
 * One entry of a dropdown filter. The text is fixed at construction, while the selected flag can
 * be toggled as the user picks entries.
 */
package com.norlatro.layout.bean;

// 下拉筛选框的一项：文字与是否选中
public class PullBoxInfo {
    private final String message;
    private boolean select;

    public PullBoxInfo(String message, boolean select) {
        this.message = message;
        this.select = select;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
