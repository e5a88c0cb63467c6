/*
 * Carries user identity values, session values such as token and password, and many colour and
 * image-address strings for the top bar, bottom bar, buttons, cards, history list, home screen and
 * status marks. Every field is a String with a getter and setter that store and return it
 * unchanged. There is no parsing, default or check, so each field reads null until set. Colour
 * values stay text, so they pass on in whatever format they arrived.
 */
package com.drarimex.contact2.models;

public class Login {
    /**
     * DataAccessList, Location and Organization start with a capital letter, while their accessors
     * use the usual getDataAccessList, getLocation and getOrganization forms.
     */
    private String DataAccessList;
    private String Location;
    private String Organization;
    /**
     * bool_quickSwitch holds its value as text, not a boolean, so callers must compare the string
     * themselves. Nothing here turns it into true or false.
     */
    private String bool_quickSwitch;
    /**
     * bottomActiveColor, bottomBackgroundColor and bottomInactiveColor are independent strings.
     * Nothing ties the active and inactive values together or checks that they differ.
     */
    private String bottomActiveColor;
    private String bottomBackgroundColor;
    private String bottomInactiveColor;
    /**
     * The four button fields form two pairs, buttonBackgroundColor with buttonTextColor and the
     * two unselected variants, and each is stored on its own.
     */
    private String buttonBackgroundColor;
    private String buttonTextColor;
    private String buttonUnselectedBackgroundColor;
    private String buttonUnselectedTextColor;
    /**
     * The card fields give one background, one icon and two text colours, primary and secondary,
     * as separate strings.
     */
    private String cardBackgroundColor;
    private String cardIconColor;
    private String cardTextPrimaryColor;
    private String cardTextSecondaryColor;
    private String email;
    private String firstName;
    /**
     * historyIconbgColor writes bg in lower case, unlike the Background spelling in
     * historyContentBackgroundColor and historyActionButtonBackgroundColor, so accessor names must
     * be matched letter for letter.
     */
    private String historyActionButtonBackgroundColor;
    private String historyActionButtonColor;
    private String historyContentBackgroundColor;
    private String historyContentTextColor;
    private String historyIconColor;
    private String historyIconbgColor;
    /**
     * homeBackgroundImageUrl is an address stored as text, not a colour, and nothing checks that
     * it forms a valid URL.
     */
    private String homeBackgroundImageUrl;
    private String homeButtonBackgroundColor;
    private String homeButtonTextColor;
    private String iconBackgroundColor;
    private String iconTextColor;
    /**
     * lang is a free string, and nothing limits it to a known set of codes.
     */
    private String lang;
    private String lastName;
    /**
     * password and token are kept as plain strings with ordinary getters, so any code holding this
     * object can read them.
     */
    private String password;
    private String report;
    /**
     * select_Menu and bool_quickSwitch keep their underscores in both field and accessor names.
     */
    private String select_Menu;
    /**
     * statusNOKColor and statusOKColor are a separate pair of colour strings, one for each status.
     */
    private String statusNOKColor;
    private String statusOKColor;
    private String survey;
    private String token;
    /**
     * The three topbar fields hold a background colour, a logo address and a text colour.
     */
    private String topbarBackgroundColor;
    private String topbarLogoUrl;
    private String topbarTextColor;
    private String urlGenesys;

    public String getBool_quickSwitch() {
        return this.bool_quickSwitch;
    }

    public String getBottomActiveColor() {
        return this.bottomActiveColor;
    }

    public String getBottomBackgroundColor() {
        return this.bottomBackgroundColor;
    }

    public String getBottomInactiveColor() {
        return this.bottomInactiveColor;
    }

    public String getButtonBackgroundColor() {
        return this.buttonBackgroundColor;
    }

    public String getButtonTextColor() {
        return this.buttonTextColor;
    }

    public String getButtonUnselectedBackgroundColor() {
        return this.buttonUnselectedBackgroundColor;
    }

    public String getButtonUnselectedTextColor() {
        return this.buttonUnselectedTextColor;
    }

    public String getCardBackgroundColor() {
        return this.cardBackgroundColor;
    }

    public String getCardIconColor() {
        return this.cardIconColor;
    }

    public String getCardTextPrimaryColor() {
        return this.cardTextPrimaryColor;
    }

    public String getCardTextSecondaryColor() {
        return this.cardTextSecondaryColor;
    }

    public String getDataAccessList() {
        return this.DataAccessList;
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * firstName and lastName are kept apart, and nothing here joins them into a full name.
     */
    public String getFirstName() {
        return this.firstName;
    }

    public String getHistoryActionButtonBackgroundColor() {
        return this.historyActionButtonBackgroundColor;
    }

    public String getHistoryActionButtonColor() {
        return this.historyActionButtonColor;
    }

    public String getHistoryContentBackgroundColor() {
        return this.historyContentBackgroundColor;
    }

    public String getHistoryContentTextColor() {
        return this.historyContentTextColor;
    }

    public String getHistoryIconColor() {
        return this.historyIconColor;
    }

    public String getHistoryIconbgColor() {
        return this.historyIconbgColor;
    }

    public String getHomeBackgroundImageUrl() {
        return this.homeBackgroundImageUrl;
    }

    public String getHomeButtonBackgroundColor() {
        return this.homeButtonBackgroundColor;
    }

    public String getHomeButtonTextColor() {
        return this.homeButtonTextColor;
    }

    public String getIconBackgroundColor() {
        return this.iconBackgroundColor;
    }

    public String getIconTextColor() {
        return this.iconTextColor;
    }

    /**
     * Returns lang exactly as set, with no default, so code that needs a fallback language must
     * supply one itself.
     */
    public String getLang() {
        return this.lang;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getLocation() {
        return this.Location;
    }

    public String getOrganization() {
        return this.Organization;
    }

    /**
     * Returns the stored password string exactly as set; nothing here hashes or masks it.
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * report and survey are plain strings, and nothing here parses them into numbers or flags.
     */
    public String getReport() {
        return this.report;
    }

    /**
     * Returns the menu selection string as stored, with no splitting or parsing.
     */
    public String getSelect_Menu() {
        return this.select_Menu;
    }

    public String getStatusNOKColor() {
        return this.statusNOKColor;
    }

    public String getStatusOKColor() {
        return this.statusOKColor;
    }

    public String getSurvey() {
        return this.survey;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * The getter spells TopBar with a capital B while setTopbarBackgroundColor spells Topbar, so a
     * search or tool that pairs accessors by exact name does not link the two.
     */
    public String getTopBarBackgroundColor() {
        return this.topbarBackgroundColor;
    }

    /**
     * The same split applies to getTopBarLogoUrl and setTopbarLogoUrl, while getTopbarTextColor
     * and setTopbarTextColor share one spelling.
     */
    public String getTopBarLogoUrl() {
        return this.topbarLogoUrl;
    }

    public String getTopbarTextColor() {
        return this.topbarTextColor;
    }

    /**
     * Returns urlGenesys unchanged; it is null until setUrlGenesys is called.
     */
    public String getUrlGenesys() {
        return this.urlGenesys;
    }

    /**
     * Setters assign their argument as given, null included. Each parameter name ends in 2, except
     * in setDataAccessList, setLocation and setOrganization, which use the lower-case field name.
     */
    public void setBool_quickSwitch(String bool_quickSwitch2) {
        this.bool_quickSwitch = bool_quickSwitch2;
    }

    public void setBottomActiveColor(String bottomActiveColor2) {
        this.bottomActiveColor = bottomActiveColor2;
    }

    public void setBottomBackgroundColor(String bottomBackgroundColor2) {
        this.bottomBackgroundColor = bottomBackgroundColor2;
    }

    public void setBottomInactiveColor(String bottomInactiveColor2) {
        this.bottomInactiveColor = bottomInactiveColor2;
    }

    public void setButtonBackgroundColor(String buttonBackgroundColor2) {
        this.buttonBackgroundColor = buttonBackgroundColor2;
    }

    public void setButtonTextColor(String buttonTextColor2) {
        this.buttonTextColor = buttonTextColor2;
    }

    public void setButtonUnselectedBackgroundColor(String buttonUnselectedBackgroundColor2) {
        this.buttonUnselectedBackgroundColor = buttonUnselectedBackgroundColor2;
    }

    public void setButtonUnselectedTextColor(String buttonUnselectedTextColor2) {
        this.buttonUnselectedTextColor = buttonUnselectedTextColor2;
    }

    public void setCardBackgroundColor(String cardBackgroundColor2) {
        this.cardBackgroundColor = cardBackgroundColor2;
    }

    public void setCardIconColor(String cardIconColor2) {
        this.cardIconColor = cardIconColor2;
    }

    public void setCardTextPrimaryColor(String cardTextPrimaryColor2) {
        this.cardTextPrimaryColor = cardTextPrimaryColor2;
    }

    public void setCardTextSecondaryColor(String cardTextSecondaryColor2) {
        this.cardTextSecondaryColor = cardTextSecondaryColor2;
    }

    public void setDataAccessList(String dataAccessList) {
        this.DataAccessList = dataAccessList;
    }

    public void setEmail(String email2) {
        this.email = email2;
    }

    public void setFirstName(String firstName2) {
        this.firstName = firstName2;
    }

    public void setHistoryActionButtonBackgroundColor(String historyActionButtonBackgroundColor2) {
        this.historyActionButtonBackgroundColor = historyActionButtonBackgroundColor2;
    }

    public void setHistoryActionButtonColor(String historyActionButtonColor2) {
        this.historyActionButtonColor = historyActionButtonColor2;
    }

    public void setHistoryContentBackgroundColor(String historyContentBackgroundColor2) {
        this.historyContentBackgroundColor = historyContentBackgroundColor2;
    }

    public void setHistoryContentTextColor(String historyContentTextColor2) {
        this.historyContentTextColor = historyContentTextColor2;
    }

    public void setHistoryIconColor(String historyIconColor2) {
        this.historyIconColor = historyIconColor2;
    }

    public void setHistoryIconbgColor(String historyIconbgColor2) {
        this.historyIconbgColor = historyIconbgColor2;
    }

    public void setHomeBackgroundImageUrl(String homeBackgroundImageUrl2) {
        this.homeBackgroundImageUrl = homeBackgroundImageUrl2;
    }

    public void setHomeButtonBackgroundColor(String homeButtonBackgroundColor2) {
        this.homeButtonBackgroundColor = homeButtonBackgroundColor2;
    }

    public void setHomeButtonTextColor(String homeButtonTextColor2) {
        this.homeButtonTextColor = homeButtonTextColor2;
    }

    public void setIconBackgroundColor(String iconBackgroundColor2) {
        this.iconBackgroundColor = iconBackgroundColor2;
    }

    public void setIconTextColor(String iconTextColor2) {
        this.iconTextColor = iconTextColor2;
    }

    public void setLang(String lang2) {
        this.lang = lang2;
    }

    public void setLastName(String lastName2) {
        this.lastName = lastName2;
    }

    public void setLocation(String location) {
        this.Location = location;
    }

    public void setOrganization(String organization) {
        this.Organization = organization;
    }

    public void setPassword(String password2) {
        this.password = password2;
    }

    public void setReport(String report2) {
        this.report = report2;
    }

    public void setSelect_Menu(String select_Menu2) {
        this.select_Menu = select_Menu2;
    }

    public void setStatusNOKColor(String statusNOKColor2) {
        this.statusNOKColor = statusNOKColor2;
    }

    public void setStatusOKColor(String statusOKColor2) {
        this.statusOKColor = statusOKColor2;
    }

    public void setSurvey(String survey2) {
        this.survey = survey2;
    }

    public void setToken(String token2) {
        this.token = token2;
    }

    public void setTopbarBackgroundColor(String topbarBackgroundColor2) {
        this.topbarBackgroundColor = topbarBackgroundColor2;
    }

    public void setTopbarLogoUrl(String topbarLogoUrl2) {
        this.topbarLogoUrl = topbarLogoUrl2;
    }

    public void setTopbarTextColor(String topbarTextColor2) {
        this.topbarTextColor = topbarTextColor2;
    }

    public void setUrlGenesys(String urlGenesys2) {
        this.urlGenesys = urlGenesys2;
    }
}
