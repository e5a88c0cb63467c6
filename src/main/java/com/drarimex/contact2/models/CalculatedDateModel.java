package com.drarimex.contact2.models;

import org.joda.time.DateTime;

public class CalculatedDateModel {

    private DateTime myUTCCurTime;
    private int myDayOfWeek;
    private DateTime srvcStart;
    private DateTime srvcEnd;

    public CalculatedDateModel(DateTime aUnCurTme, int daOfWk, DateTime srStrt, DateTime srvcEnd){
        this.myUTCCurTime = aUnCurTme;
        this.myDayOfWeek = daOfWk;
        this.srvcStart = srStrt;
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
