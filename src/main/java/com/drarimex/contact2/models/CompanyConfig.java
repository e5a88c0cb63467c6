/*
 * Holds one company's display configuration as plain text: a lastUpdate value, the select_Company
 * value, a top-bar logo url, a home background image url, and colours for the top bar, home
 * buttons, history entries, selected and unselected buttons, icons and OK/NOK status. Colours are
 * kept as strings, so a caller must parse each into an int colour before passing it to view
 * methods such as setBackgroundColor. Every field has a getter and setter that store and return
 * the value unchanged; unset fields are null. Accessors are ordered alphabetically, not in field
 * order.
 */
package com.drarimex.contact2.models;

public class CompanyConfig {

    /**
     * lastUpdate is kept as text; nothing here parses or compares it.
     */
    private String lastUpdate;
    private String select_Company;
    /**
     * Top-bar logo url, followed by the top-bar background and text colours.
     */
    private String topBarLogoUrl;
    private String topBarBackgroundColor;
    private String topbarTextColor;
    /**
     * Home screen: button background and text colours, then the url of the background image.
     */
    private String homeButtonBackgroundColor;
    private String homeButtonTextColor;
    private String homeBackgroundImageUrl;
    /**
     * History entries: content background, action button background and colour, icon colour and
     * icon background, and content text colour.
     */
    private String historyContentBackgroundColor;
    private String historyActionButtonBackgroundColor;
    private String historyActionButtonColor;
    private String historyIconColor;
    private String historyIconbgColor;
    private String historyContentTextColor;
    /**
     * Buttons have separate unselected and selected colour pairs, each made of a background and a
     * text colour.
     */
    private String buttonUnselectedBackgroundColor;
    private String buttonUnselectedTextColor;
    private String buttonBackgroundColor;
    private String buttonTextColor;
    /**
     * Icon background and text colours.
     */
    private String iconBackgroundColor;
    private String iconTextColor;
    /**
     * Colours for the NOK and OK status indicators.
     */
    private String statusNOKColor;
    private String statusOKColor;

    /**
     * Getters return null for any field that was never set, so a caller has to supply a default
     * before parsing a colour.
     */
    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getButtonUnselectedBackgroundColor() {
        return buttonUnselectedBackgroundColor;
    }

    public String getButtonUnselectedTextColor() {
        return buttonUnselectedTextColor;
    }

    public String getHistoryActionButtonBackgroundColor() {
        return historyActionButtonBackgroundColor;
    }

    public String getHistoryActionButtonColor() {
        return historyActionButtonColor;
    }

    public String getHistoryContentBackgroundColor() {
        return historyContentBackgroundColor;
    }

    public String getHistoryContentTextColor() {
        return historyContentTextColor;
    }

    public String getHistoryIconColor() {
        return historyIconColor;
    }

    public String getHistoryIconbgColor() {
        return historyIconbgColor;
    }

    public String getHomeBackgroundImageUrl() {
        return homeBackgroundImageUrl;
    }

    public String getHomeButtonBackgroundColor() {
        return homeButtonBackgroundColor;
    }

    public String getHomeButtonTextColor() {
        return homeButtonTextColor;
    }

    public String getIconBackgroundColor() {
        return iconBackgroundColor;
    }

    public String getIconTextColor() {
        return iconTextColor;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getSelect_Company() {
        return select_Company;
    }

    public String getStatusNOKColor() {
        return statusNOKColor;
    }

    public String getStatusOKColor() {
        return statusOKColor;
    }

    public String getTopBarBackgroundColor() {
        return topBarBackgroundColor;
    }

    public String getTopBarLogoUrl() {
        return topBarLogoUrl;
    }

    public String getTopbarTextColor() {
        return topbarTextColor;
    }

    /**
     * Setters accept null or any text, including a value that is not a valid colour; any check has
     * to happen where the value is parsed.
     */
    public void setButtonBackgroundColor(String buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setButtonUnselectedBackgroundColor(String buttonUnselectedBackgroundColor) {
        this.buttonUnselectedBackgroundColor = buttonUnselectedBackgroundColor;
    }

    public void setButtonUnselectedTextColor(String buttonUnselectedTextColor) {
        this.buttonUnselectedTextColor = buttonUnselectedTextColor;
    }

    public void setHistoryActionButtonBackgroundColor(String historyActionButtonBackgroundColor) {
        this.historyActionButtonBackgroundColor = historyActionButtonBackgroundColor;
    }

    public void setHistoryActionButtonColor(String historyActionButtonColor) {
        this.historyActionButtonColor = historyActionButtonColor;
    }

    public void setHistoryContentBackgroundColor(String historyContentBackgroundColor) {
        this.historyContentBackgroundColor = historyContentBackgroundColor;
    }

    public void setHistoryContentTextColor(String historyContentTextColor) {
        this.historyContentTextColor = historyContentTextColor;
    }

    public void setHistoryIconColor(String historyIconColor) {
        this.historyIconColor = historyIconColor;
    }

    public void setHistoryIconbgColor(String historyIconbgColor) {
        this.historyIconbgColor = historyIconbgColor;
    }

    public void setHomeBackgroundImageUrl(String homeBackgroundImageUrl) {
        this.homeBackgroundImageUrl = homeBackgroundImageUrl;
    }

    public void setHomeButtonBackgroundColor(String homeButtonBackgroundColor) {
        this.homeButtonBackgroundColor = homeButtonBackgroundColor;
    }

    public void setHomeButtonTextColor(String homeButtonTextColor) {
        this.homeButtonTextColor = homeButtonTextColor;
    }

    public void setIconBackgroundColor(String iconBackgroundColor) {
        this.iconBackgroundColor = iconBackgroundColor;
    }

    public void setIconTextColor(String iconTextColor) {
        this.iconTextColor = iconTextColor;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setSelect_Company(String select_Company) {
        this.select_Company = select_Company;
    }

    public void setStatusNOKColor(String statusNOKColor) {
        this.statusNOKColor = statusNOKColor;
    }

    public void setStatusOKColor(String statusOKColor) {
        this.statusOKColor = statusOKColor;
    }

    public void setTopBarBackgroundColor(String topBarBackgroundColor) {
        this.topBarBackgroundColor = topBarBackgroundColor;
    }

    public void setTopBarLogoUrl(String topBarLogoUrl) {
        this.topBarLogoUrl = topBarLogoUrl;
    }

    public void setTopbarTextColor(String topbarTextColor) {
        this.topbarTextColor = topbarTextColor;
    }

}
