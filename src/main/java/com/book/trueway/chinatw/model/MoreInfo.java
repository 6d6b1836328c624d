package com.book.trueway.chinatw.model;

/**
 * An entry of the "more apps" grid from ta_getParentApplicationList.do: its name, icon and where
 * it leads (an http address or "native:...:<screen>").
 */
public class MoreInfo {

    private String name;
    private String iconPath;
    /**
     * Public as well: MoreAppFragment reads the field directly.
     */
    public String accessPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getAccessPath() {
        return accessPath;
    }

    public void setAccessPath(String accessPath) {
        this.accessPath = accessPath;
    }
}
