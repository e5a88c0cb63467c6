/*
 * Keeps a single shared holder for the disruption, maintenance and news lists of InfoRow.
 * getInstance creates it on the first call and returns that same object afterwards. Each list is
 * null until it is set, and the setters store the reference they are given.
 */
package com.drarimex.contact2.models;

import java.util.List;

/**
 * @description: holds the disruption, maintenance and news lists
 */

public class TabSingleton {

    private static TabSingleton tabSingleton;
    private List<InfoRow> disruptionsList;
    private List<InfoRow> maintenanceList;
    private List<InfoRow> newsList;

    public static TabSingleton getInstance() {
        if (tabSingleton == null)
            tabSingleton = new TabSingleton();

        return tabSingleton;
    }

    public List<InfoRow> getDisruptionsList() {
        return disruptionsList;
    }

    public List<InfoRow> getMaintenanceList() {
        return maintenanceList;
    }

    public List<InfoRow> getNewsList() {
        return newsList;
    }

    public void setDisruptionsList(List<InfoRow> disruptionsList) {
        this.disruptionsList = disruptionsList;
    }

    public void setMaintenanceList(List<InfoRow> maintenanceList) {
        this.maintenanceList = maintenanceList;
    }

    public void setNewsList(List<InfoRow> newsList) {
        this.newsList = newsList;
    }
}
