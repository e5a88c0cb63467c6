/*
 * Read-only holder for four Joda-Time values computed together: a current UTC time, a day-of-week
 * number and a service start and end. All of them are set once in the constructor and exposed only
 * through getters; nothing here compares or validates them.
 */
package com.drarimex.contact2.models;

import org.joda.time.DateTime;

public class CalculatedDateModel {

    private DateTime myUTCCurTime;
    private int myDayOfWeek;
    private DateTime srvcStart;
    private DateTime srvcEnd;

    public CalculatedDateModel(DateTime myUTCCurTime, int myDayOfWeek, DateTime srvcStart, DateTime srvcEnd){
        this.myUTCCurTime = myUTCCurTime;
        this.myDayOfWeek = myDayOfWeek;
        this.srvcStart = srvcStart;
        this.srvcEnd = srvcEnd;
    }

    public int getMyDayOfWeek(){
        return myDayOfWeek;
    }

    public DateTime getMyUTCCurTime(){
        return myUTCCurTime;
    }

    public DateTime getSrvcEnd(){
        return srvcEnd;
    }

    public DateTime getSrvcStart(){
        return srvcStart;
    }

}
