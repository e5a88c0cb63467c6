/*
 * Holds a location's offset from UTC as separate hour and minute parts. ServicesTable adds both
 * parts to the current UTC time to get the location's clock, and subtracts them from opening
 * times. With 5 and 30, an opening at 09:00 becomes 03:30 UTC.
 */
package com.drarimex.contact2.models;

/**
 * @description: model class for a location's time offset
 */

public class ServiceTime {

    private String location;
    private int    offsetHours;
    private int    offsetMinutes;

    public ServiceTime(int offsetHours, int offsetMinutes, String location) {
        this.offsetHours = offsetHours;
        this.offsetMinutes = offsetMinutes;
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public int getOffsetHours() {
        return offsetHours;
    }

    public int getOffsetMinutes() {
        return offsetMinutes;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOffsetHours(int offsetHours) {
        this.offsetHours = offsetHours;
    }

    public void setOffsetMinutes(int offsetMinutes) {
        this.offsetMinutes = offsetMinutes;
    }
}
