/*
 * Holds one float-ball or menu entry: its icon, module type, dot tag, name and web URL. It
 * implements Serializable so it can be put into a Bundle or Intent extra.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

// 悬浮球/菜单项
public class FloatItemInfo implements Serializable {
    private String iconUrl;
    private String moduleType;
    /**
     * The only field with a setter, so it can be changed after loading while the other fields stay
     * as loaded.
     */
    private String dotTag;
    private String name;// 菜单名
    private String url;// 网页菜单的地址

    public String getIconUrl() {
        return iconUrl;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getDotTag() {
        return dotTag;
    }

    public String getName() {
        return name;
    }

    public void setDotTag(String dotTag) {
        this.dotTag = dotTag;
    }

    public String getUrl() {
        return url;
    }
}
