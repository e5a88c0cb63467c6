/*
 * Describes one menu tab as mutable state: icon, name, label, type, link, screen title,
 * notification count, selection flag and display order. The four-argument constructor fills icon,
 * name, label and type and sets showOrder to 1. The empty constructor leaves showOrder at 0 and
 * every reference field null. A static counter sits beside this per-tab state and is shared by all
 * tabs.
 */
package com.drarimex.contact2.models;

public class HomeTab {
    /**
     * Shared by every HomeTab in the process and starts at 0. Only setLastMenuId changes it, so
     * any numbering depends on callers reading and updating it themselves.
     */
    private static int lastMenuId = 0;
    /**
     * This is a Boolean object rather than a boolean, so getSelected returns null until
     * setSelected is called. Unboxing that null into a boolean throws NullPointerException.
     */
    private Boolean isSelected;
    private String fontawesomeicon;
    private String label;
    private String link;
    private String name;
    private int numNotif = 0;
    private String screenTitle;
    private int showOrder;
    private String type;

    public HomeTab() {
    }

    public HomeTab(String fontawesomeicon2, String name2, String label2, String type2) {
        this.fontawesomeicon = fontawesomeicon2;
        this.name = name2;
        this.label = label2;
        this.type = type2;
        this.showOrder = 1;
    }

    public static int getLastMenuId() {
        return lastMenuId;
    }

    public static void setLastMenuId(int menuId) {
        lastMenuId = menuId;
    }

    public String getFontawesomeicon() {
        return this.fontawesomeicon;
    }

    public String getLabel() {
        return this.label;
    }

    public String getLink() {
        return this.link;
    }

    public String getName() {
        return this.name;
    }

    public int getNumNotif() {
        return this.numNotif;
    }

    public String getScreenTitle() {
        return this.screenTitle;
    }

    public Boolean getSelected() {
        return this.isSelected;
    }

    public int getShowOrder() {
        return this.showOrder;
    }

    public String getType() {
        return this.type;
    }

    public void setFontawesomeicon(String fontawesomeicon2) {
        this.fontawesomeicon = fontawesomeicon2;
    }

    public void setLabel(String label2) {
        this.label = label2;
    }

    public void setLink(String link2) {
        this.link = link2;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public void setNumNotif(int numNotif2) {
        this.numNotif = numNotif2;
    }

    public void setScreenTitle(String screenTitle2) {
        this.screenTitle = screenTitle2;
    }

    public void setSelected(Boolean selected) {
        this.isSelected = selected;
    }

    public void setShowOrder(int showOrder2) {
        this.showOrder = showOrder2;
    }

    public void setType(String type2) {
        this.type = type2;
    }
}
