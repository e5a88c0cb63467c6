/*
 * Holds one service definition as a mutable bean of mostly string values plus a fallback flag, and
 * orders definitions for display. ServicesTable filters a table of these by ServiceType,
 * R_Language and select_Location, checks opening hours and days, follows FallbackId to another
 * entry's ServiceDefinitionID, and sorts the result. The only logic here is compareTo, which
 * orders first by numeric showOrder and then by display name.
 */
package com.drarimex.contact2.models;

/**
 * @description: model class for a service definition
 */

public class ServiceDefinition implements Comparable{

    private String root;
    private String lastUpdate;
    private String path;
    private String id;
    /**
     * Starts false. ServicesTable sets it true on a definition it returns as a fallback, which
     * lets that entry pass the language check in getSubjects, and resetFallbackServices clears it
     * on every entry.
     */
    private boolean fallback = false;
    private String DisplayName;
    private String R_Customer;
    private String R_Language;
    private String R_service;
    private String R_ServiceFamily;
    private String LanguageName;
    /**
     * Matched with equals against another entry's ServiceDefinitionID. ServicesTable treats an
     * empty value as having no fallback and calls isEmpty on it, so it must not be null when a
     * fallback is looked up.
     */
    private String FallbackId;
    private String GVP_ROUTINGPREFIX;
    private String timezone_gmt;
    private String ServiceDefinitionID;
    /**
     * Parsed with the pattern HH:mm, as Opening_time is, and read as a clock time at the service's
     * location.
     */
    private String Closing_time;
    private String Opening_time;
    private String Port;
    /**
     * Comma-separated day numbers from 1 for Monday to 7 for Sunday. ServicesTable searches this
     * text for the current day's digit and also parses each item as an int.
     */
    private String Opening_days;
    private String GMS_Resource_Group;
    /**
     * Compared exactly against values such as VOICE, CHAT, CALLBACK and TECHBAR when the table is
     * filtered.
     */
    private String ServiceType;
    private String Secondary_language;
    private String Mailbox;
    private String ObjectId_trafficlight;
    /**
     * URL-encoded text, decoded as UTF-8 and searched with contains for the chosen location.
     * getSubjects skips entries whose value is empty.
     */
    private String select_Location;
    private String select_Company;
    /**
     * Integer held as text. sortSubjects treats null, empty, a single space or 0 as having no
     * order, and compareTo parses the rest.
     */
    private String showOrder;

    public String getClosing_time() {
        return Closing_time;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public String getFallbackId() {
        return FallbackId;
    }

    public String getGMS_Resource_Group() {
        return GMS_Resource_Group;
    }

    public String getGVP_ROUTINGPREFIX() {
        return GVP_ROUTINGPREFIX;
    }

    public String getId() {
        return id;
    }

    public String getLanguageName() {
        return LanguageName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getMailbox() {
        return Mailbox;
    }

    public String getObjectId_trafficlight() {
        return ObjectId_trafficlight;
    }

    public String getOpening_days() {
        return Opening_days;
    }

    public String getOpening_time() {
        return Opening_time;
    }

    public String getPath() {
        return path;
    }

    public String getPort() {
        return Port;
    }

    public String getR_Customer() {
        return R_Customer;
    }

    public String getR_Language() {
        return R_Language;
    }

    public String getR_ServiceFamily() {
        return R_ServiceFamily;
    }

    public String getR_service() {
        return R_service;
    }

    public String getRoot() {
        return root;
    }

    public String getSecondary_language() {
        return Secondary_language;
    }

    public String getSelect_Company() {
        return select_Company;
    }

    public String getSelect_Location() {
        return select_Location;
    }

    public String getServiceDefinitionID() {
        return ServiceDefinitionID;
    }

    public String getServiceType() {
        return ServiceType;
    }

    public String getShowOrder() {
        return showOrder;
    }

    public String getTimezone_gmt() {
        return timezone_gmt;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setClosing_time(String closing_time) {
        Closing_time = closing_time;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setFallback(boolean fallbackState) {
        this.fallback = fallbackState;
    }

    public void setFallbackId(String fallbackId) {
        FallbackId = fallbackId;
    }

    public void setGMS_Resource_Group(String GMS_Resource_Group) {
        this.GMS_Resource_Group = GMS_Resource_Group;
    }

    public void setGVP_ROUTINGPREFIX(String GVP_ROUTINGPREFIX) {
        this.GVP_ROUTINGPREFIX = GVP_ROUTINGPREFIX;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguageName(String languageName) {
        LanguageName = languageName;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setMailbox(String mailbox) {
        Mailbox = mailbox;
    }

    public void setObjectId_trafficlight(String objectId_trafficlight) {
        ObjectId_trafficlight = objectId_trafficlight;
    }

    public void setOpening_days(String opening_days) {
        Opening_days = opening_days;
    }

    public void setOpening_time(String opening_time) {
        Opening_time = opening_time;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPort(String port) {
        Port = port;
    }

    public void setR_Customer(String r_Customer) {
        R_Customer = r_Customer;
    }

    public void setR_Language(String r_Language) {
        R_Language = r_Language;
    }

    public void setR_ServiceFamily(String r_ServiceFamily) {
        R_ServiceFamily = r_ServiceFamily;
    }

    public void setR_service(String r_service) {
        R_service = r_service;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void setSecondary_language(String secondary_language) {
        Secondary_language = secondary_language;
    }

    public void setSelect_Company(String select_Company) {
        this.select_Company = select_Company;
    }

    public void setSelect_Location(String select_Location) {
        this.select_Location = select_Location;
    }

    public void setServiceDefinitionID(String serviceDefinitionID) {
        ServiceDefinitionID = serviceDefinitionID;
    }

    public void setServiceType(String serviceType) {
        ServiceType = serviceType;
    }

    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }

    public void setTimezone_gmt(String timezone_gmt) {
        this.timezone_gmt = timezone_gmt;
    }

    /**
     * The argument is cast without a check, so it must be a ServiceDefinition. When this showOrder
     * is non-empty and differs from the other's, the parsed values are subtracted: 2 against 10
     * gives -8, so 2 sorts first, where text order would put 10 first. Equal or empty orders fall
     * through to a case-insensitive name comparison, so alpha sorts before Beta.
     */
    @Override
    public int compareTo(Object o) {

        if (this.showOrder != null && !this.showOrder.isEmpty()) {
            if (!getShowOrder().equals(((ServiceDefinition) o).getShowOrder()))
                return Integer.parseInt(this.getShowOrder()) - Integer.parseInt(((ServiceDefinition) o).getShowOrder());
        }

        return this.getDisplayName().compareToIgnoreCase(((ServiceDefinition) o).getDisplayName());
    }

}
