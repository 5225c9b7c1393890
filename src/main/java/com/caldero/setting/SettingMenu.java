/*
 * Holds one row of a settings menu: a title, optional sub text, and flags for an arrow, a group
 * header and the last item. The two constructors create either a normal row or a group header row.
 */
package com.caldero.setting;

public class SettingMenu {
    public String title;
    public String subText;
    private Boolean isArrow = false;
    private Boolean isGroupHeader = false;
    public Boolean isEndItem;

    /**
     * Creates a normal row. _isEndItem and _isArrow must not be null, because getEndItem and
     * isArrowStatus unbox them.
     */
    public SettingMenu(String _title, String _subText, Boolean _isEndItem, Boolean _isArrow) {

        this.title = _title;
        this.subText = _subText;
        this.isEndItem = _isEndItem;
        this.isArrow = _isArrow;
    }

    /**
     * Creates a header row with no sub text, no arrow, not marked as the end item, and
     * isGroupHeader set to true.
     */
    public SettingMenu(String _groupHeader) {
        title = _groupHeader;
        subText = null;
        isEndItem = false;
        isArrow = false;
        isGroupHeader = true;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public boolean isArrowStatus() {
        return isArrow;
    }
    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public void setGroupHeader(boolean groupHeader) {
        isGroupHeader = groupHeader;
    }

    /**
     * Unboxes the public Boolean field, so it throws if that field has been set to null directly.
     */
    public boolean getEndItem() {
        return isEndItem;
    }

    public void setEndItem(boolean endItem) {
        isEndItem = endItem;
    }
}
