package com.drarimex.contact2.models;

import android.content.SharedPreferences;

import com.drarimex.contact2.App;
import com.drarimex.contact2.utils.Log;
import com.drarimex.contact2.utils.StringUtils;
import com.drarimex.contact2.utils.TimeHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * @description: model class for the table of service definitions
 */

public class ServicesTable {

    /**
     * Read once at construction from App.instance. Only the "location" and "lang" keys are used,
     * and both default to "".
     */
    SharedPreferences prefs = App.instance.getPreferences();

    /**
     * Must be set through setTable before any lookup, since every method iterates it directly.
     */
    private   List<ServiceDefinition> Table;

    /**
     * Reset to null by getSubjects. calculateNearAvailableSlot then keeps the earliest future
     * opening found during that run.
     */
    public DateTime      nearServiceDate;   //near available time for callback if needed
    public DateTime      nsd;               //near available time in the device's default timezone
    public ServiceDefinition nearServiceDef;
    /*
     * Result of the traffic light service availability check:
     * NO_AVAILABLE, AVAILABLE or NO_SERVICE.
     */
    public enum Availability {
        NO_SERVICE,
        AVAILABLE,
        NO_AVAILABLE;
    }
    /*
    * Return structure for service availability traffic light job.
    */
    public static class ServiceAvType {
      private final  List<ServiceDefinition> subjects;
      private final Availability      availability;

        public ServiceAvType(List<ServiceDefinition> subjects, Availability availability) {
            this.subjects = subjects;
            this.availability = availability;
        }

        public Availability getAvailability() {
            return availability;
        }

        public List<ServiceDefinition> getSubjects() {
            return subjects;
        }
    }

    /**
     * Returns the current UTC time, the weekday at the service location, and today's opening and
     * closing times shifted into UTC. A null serviceTime, or hours that are not "HH:mm", throw
     * here. Both callers catch this, so the definition is skipped.
     */
    private CalculatedDateModel calculateDate(ServiceTime serviceTime,ServiceDefinition sd) {
        int offsetHours = serviceTime.getOffsetHours();
        int offsetMinutes = serviceTime.getOffsetMinutes();
        Log.logDebug("SPXGetSubjects","SD-open: " + sd.getDisplayName() + "\t" + sd.getOpening_time() + "\t"+ sd.getClosing_time() + "\t" + sd.getOpening_days());
        Log.logDebug("SPXGetSubjects","ServTime-hrs: " + offsetHours);
        Log.logDebug("SPXGetSubjects","ServTime-min: " + offsetMinutes);
        Log.logDebug("SPXGetSubjects","ServTime-loc: " + serviceTime.getLocation());


        DateTimeZone   timeZone                   = DateTimeZone.getDefault();
        Log.logDebug("SPXGetSubjects","MyTimeZone: " + timeZone.getID() + "\t" + TimeHelper.getTimezoneOffsetHours() + ":" + TimeHelper.getTimezoneOffsetMinutes());
        DateTime      curUTCTimeGMT               = new DateTime(DateTimeZone.UTC);   // Capture current time in UTC GMT
        DateTime      curLocalTime                = curUTCTimeGMT.withZone(timeZone);


        // A UTC-zoned time shifted by the offset, so its fields read as the location's wall clock.
        // Its weekday is ISO, 1 = Monday to 7 = Sunday.
        DateTime         curServLocTime           = curUTCTimeGMT.plusHours(serviceTime.getOffsetHours()).plusMinutes(serviceTime.getOffsetMinutes());
        int              myDayOfWeek              = curServLocTime.getDayOfWeek(); //1:Mon...7:Sun represent weekly offers of service

        Log.logDebug("SPXGetSubjects","MyLocalTime: " + curLocalTime.toString());
        Log.logDebug("SPXGetSubjects","MyUTCTime: " + curUTCTimeGMT.toString());
        Log.logDebug("SPXGetSubjects","MyDayOfWeek: " + myDayOfWeek);

        DateTimeFormatter formatterTime = DateTimeFormat.forPattern("HH:mm");
        // The date part is today's UTC date. Only the time of day comes from the definition.
        DateTime startServHrsTime       = new DateTime(DateTimeZone.UTC).withTime(formatterTime.parseLocalTime(sd.getOpening_time()));
        DateTime endServHrsTime         = new DateTime(DateTimeZone.UTC).withTime(formatterTime.parseLocalTime(sd.getClosing_time()));

        //Applying time correction due to location time difference from the user current local
        DateTime startServTimeLT      = startServHrsTime.minusHours(offsetHours).minusMinutes(offsetMinutes); // Time corrected for LOCAL time
        DateTime endServTimeLT        = endServHrsTime.minusHours(offsetHours).minusMinutes(offsetMinutes); //Time corrected for LOCAL time

        Log.logDebug("SPXGetSubjects","StartOf-open: " + startServTimeLT.toString());
        Log.logDebug("SPXGetSubjects","StartOf-close: " + endServTimeLT.toString());
        Log.logDebug("SPXGetSubjects","Compare to end: " +curUTCTimeGMT.compareTo(endServTimeLT));
        Log.logDebug("SPXGetSubjects","Compare to start"+curUTCTimeGMT.compareTo(startServTimeLT));


        // Moves the window so that it only contains now when now lies between start and end. For
        // example, at 20:00 a 08:00–17:00 window becomes tomorrow's, so the start lies ahead for
        // the near-slot search. At 05:00 it becomes yesterday's, so the window has already ended.
        if((curUTCTimeGMT.compareTo(endServTimeLT)>0) && (curUTCTimeGMT.compareTo(startServTimeLT)>0)){
            Log.logDebug("SPXGetSubjects","Add one day");
            startServTimeLT = startServTimeLT.plusDays(1);
            endServTimeLT = endServTimeLT.plusDays(1);
        }else{
            if((curUTCTimeGMT.compareTo(endServTimeLT)<0) && (curUTCTimeGMT.compareTo(startServTimeLT)<0)){
                Log.logDebug("SPXGetSubjects","Minus one day");
                startServTimeLT = startServTimeLT.minusDays(1);
                endServTimeLT = endServTimeLT.minusDays(1);
            }
        }

        Log.logDebug("SPXGetSubjects","curGMT " + curUTCTimeGMT.toString() + " before end(" + endServTimeLT.toString() + "): " + curUTCTimeGMT.isBefore(endServTimeLT));
        Log.logDebug("SPXGetSubjects","curGMT " + curUTCTimeGMT.toString() + " after start(" + startServTimeLT.toString() + "): " + curUTCTimeGMT.isAfter(startServTimeLT));

        return new CalculatedDateModel(curUTCTimeGMT,myDayOfWeek,startServTimeLT,endServTimeLT);
    }
    /*
    * Calculates the nearest available slot of a service that is out of its working hours
    * @param sd contains particular information about the service like opening hours, days and available languages
    * @param startServTimeLT start of the service hours for the current day
    */
    private void calculateNearAvailableSlot(ServiceDefinition sd,int myDayOfWeek,DateTime curUTCTimeGMT,DateTime startServTimeLT)
    {
        //get nearest available timeslot in the nearest week

        Log.logDebug("SPXGetSubjects","No fallback.");
        if (nearServiceDate == null) {
            // A placeholder ten weeks ahead, so that any real slot replaces it. The first
            // definition checked becomes nearServiceDef even if no slot beats it.
            nearServiceDate = new DateTime(DateTimeZone.UTC).plusWeeks(10); // Some time in future
            nearServiceDef = sd;
        }
        List<String> openingDays = Arrays.asList(sd.getOpening_days().split(","));
        DateTime nearDTime;

        for(int i = 0; i<openingDays.size(); i++){
            nearDTime = startServTimeLT.dayOfWeek().setCopy(Integer.parseInt(openingDays.get(i)));
            if(curUTCTimeGMT.compareTo(nearDTime) > 0){
                nearDTime = nearDTime.plusWeeks(1);
            }
            if((curUTCTimeGMT.compareTo(nearDTime) < 0) && (nearDTime.compareTo(nearServiceDate) < 0)) {
                DateTimeZone timeZone = DateTimeZone.getDefault();
                nearServiceDate = nearDTime;
                nsd = nearDTime.withZone(timeZone);
                nearServiceDef = sd;
            }
        }
    }
    
    /*
    * Returns service definition which timings are already valid
    * @param sd contains particular information about the service like opening hours, days and available languages
    */
    private ServiceDefinition getFallbackSubject(ServiceDefinition sd, Set<String> followed) {

        String myLocation = prefs.getString("location", "");
        ServiceTime servTime = App.instance.serviceTimes.get(myLocation);

        String fallbackId = sd.getFallbackId();
        // FallbackId must be non-null. An empty id ends the chain, and so does one already
        // followed, as services naming each other would otherwise be followed for ever.
        if (fallbackId.isEmpty() || !followed.add(fallbackId))
            return null; // No Fallback used in this subject

        // Get fallback service
        for(ServiceDefinition  _sd: Table) {
            String serviceDefinitionID = _sd.getServiceDefinitionID();

            if (serviceDefinitionID.equals(fallbackId) &&
                    _sd.getServiceType().equals(sd.getServiceType()) &&
                    (_sd.getServiceType().equals("VOICE") || _sd.getServiceType().equals("CHAT"))) {

                try {

                    CalculatedDateModel dateData = calculateDate( servTime, _sd);
                    int              myDayOfWeek = dateData.getMyDayOfWeek();
                    DateTime         curUTCTime  = dateData.getMyUTCCurTime();
                    DateTime         startTime   = dateData.getSrvcStart();
                    DateTime         endTime     = dateData.getSrvcEnd();

                    // Check if Fallback also not available

                    if (_sd.getOpening_days().contains("" + myDayOfWeek) && curUTCTime.isBefore(endTime) && curUTCTime.isAfter(startTime)) {

                        // Changes the shared Table entry. The flag lets it pass getSubjects'
                        // language check until resetFallbackServices runs.
                        _sd.setFallback(true);
                        return _sd;

                    } else {

                        return getFallbackSubject(_sd, followed);

                    }

                } catch (Exception e) {
                }
            }
        }
        // No Service or fallbacks
        return null;
    }
    /*
    * Removes duplicated services - subjects
    * @param subjects contains subjects data
    */
    private ArrayList<ServiceDefinition> removeDuplicates(ArrayList<ServiceDefinition> subjects ) {

        Set<ServiceDefinition> set = new HashSet<>(subjects);
        subjects.clear();
        subjects.addAll(set);

        List<ServiceDefinition> itemsDelete = new ArrayList<>();

        // Drops every subject that another subject in the list names as its fallback. If both A
        // and A's fallback B are present, B is removed. Deletions are collected first because
        // removing during iteration would throw ConcurrentModificationException.
        for (ServiceDefinition sub1 : subjects)
            for(ServiceDefinition sub2 : subjects)
                if (sub1.getServiceDefinitionID().equals(sub2.getFallbackId()))
                    itemsDelete.add(sub1);
        for (ServiceDefinition d: itemsDelete)
            subjects.remove(d);

        return subjects;
    }
    /*
     * Returns sorted subjects
     *  @param subjects subject list to be sorted
     */
    private ArrayList<ServiceDefinition> sortSubjects(ArrayList<ServiceDefinition> subjects) {
        ArrayList<ServiceDefinition> withOrder    = new ArrayList<>();
        ArrayList<ServiceDefinition> withoutOrder = new ArrayList<>();
        for (ServiceDefinition d: subjects) {
            if (d.getShowOrder() != null) {
                if ( d.getShowOrder().isEmpty() || d.getShowOrder().equals(" ") || d.getShowOrder().equals("0")) {
                        withoutOrder.add(d);
                }else{
                    withOrder.add(d);
                }
            } else withoutOrder.add(d);
        }

        // Every entry here has a non-empty showOrder, so compareTo always compares the parsed
        // numbers first.
        Collections.sort(withOrder);

        Collections.sort(withoutOrder, new Comparator<ServiceDefinition>() {

            @Override
            public int compare(ServiceDefinition o1, ServiceDefinition o2) {
                return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
            }
        });

        withOrder.addAll(withoutOrder);

        return withOrder;
    }
    /*
    * Returns the string representation of service names based on serviceType
    * @param  serviceType determines by which service type should the results be filtered
    */
    public static List<String> toSubjectsTxt(List<ServiceDefinition> subjects, String serviceType) {
        List<String> res = new ArrayList<>();
        for (ServiceDefinition obj : subjects) {
            if (obj.getServiceType().equals(serviceType))
                res.add(obj.getDisplayName());
        }
        return res;
    }
    /*
     * Returns chat service definition from service table
     */
    public ServiceDefinition getChatServ() {
        for (ServiceDefinition obj : Table) {
            if (obj.getServiceType().contentEquals("CHAT")) {
                return obj;
            }
        }
        return null;
    }
    /*
     * Returns list of services definitions that are matching the serviceType and are active in the moment
     */
    public List<ServiceDefinition> getSubjects(String serviceType) {

        Log.logDebug("SPXGetSubjects","entered class");
        ArrayList<ServiceDefinition> res = new ArrayList<>();
        ServiceDefinition sdef = null;
        // Cleared so that the nearest slot reflects only this run.
        nearServiceDate = null;
        nearServiceDef = null;
        String myLang = prefs.getString("lang", "");
        String myLocation = prefs.getString("location", "");

        ServiceTime servTime = App.instance.serviceTimes.get(prefs.getString("location", ""));

        Log.logDebug("SPXGetSubjects","Location:" + prefs.getString("location", "" ));

        for (ServiceDefinition obj : Table) {

            if(obj.getSelect_Location().isEmpty())
                continue;
            if(((serviceType.equals("CALLBACK") && obj.getServiceType().equals("CALLBACK"))||(serviceType.equals("TECHBAR") && obj.getServiceType().equals("TECHBAR"))) && StringUtils.decodeUrl(obj.getSelect_Location()).contains(myLocation) && myLang.contentEquals(obj.getR_Language())){
                res.add(obj);
            }else{

                // Entries flagged as fallback pass regardless of language.
                if (serviceType.contentEquals(obj.getServiceType()) && (obj.isFallback() || myLang.contentEquals(obj.getR_Language()))) {
                    sdef = obj;

                    try {
                        String decodedLocation = URLDecoder.decode(sdef.getSelect_Location(),"UTF-8");
                        if(decodedLocation.isEmpty()){decodedLocation = "\"default\"";} //default marker when the location is missing
                        // With no ServiceTime for the location, this filter is skipped.
                        if (servTime != null && !decodedLocation.contains(URLDecoder.decode(servTime.getLocation(),"UTF-8")))
                            continue;
                        CalculatedDateModel datesData = calculateDate( servTime, sdef);
                        int              myDayOfWeek = datesData.getMyDayOfWeek();
                        DateTime         curUTCTime  = datesData.getMyUTCCurTime();
                        DateTime         startTime   = datesData.getSrvcStart();
                        DateTime         endTime     = datesData.getSrvcEnd();

                        // This is a substring test on Opening_days. For example, "1,2,3,4,5"
                        // contains "3". The time comparisons are strict, so the exact opening and
                        // closing instants count as closed.
                        if ((sdef.getOpening_days().contains(( "" + myDayOfWeek))) && curUTCTime.isBefore(endTime) && curUTCTime.isAfter(startTime)) {
                            Log.logDebug("SPXGetSubjects","Added: " + sdef.getDisplayName());
                            res.add(sdef);
                        } else {
                            // Check next available slot and add to res if found (fallback)
                            Log.logDebug("SPXGetSubjects","Not Added: " + sdef.getDisplayName() + " checking fallback...");
                            ServiceDefinition fallback = getFallbackSubject(sdef, new HashSet<String>());
                            if (fallback != null) {
                                Log.logDebug("SPXGetSubjects","Added fallback: " + fallback.getDisplayName());
                                res.add(fallback);
                            }else {
                            //Find nearest available time to present in main menu
                            //setting up nearServiceDate, nsd and nearServiceDef class variables
                            calculateNearAvailableSlot(sdef, myDayOfWeek, curUTCTime, startTime);
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }
        }

        // The sort has to come after removeDuplicates, because that step loses the order.
        res = removeDuplicates(res);
        res = sortSubjects(res);
        return res;
    }

    public List<ServiceDefinition> getTable() {
        return Table;
    }
    /*
     * Traffic light job creates service availability entity
     * showing which services are active in the moment
     * and which are out of their working hours
     */
    public ServiceAvType isServiceAvailable(String serviceType) 
    {        
                boolean isListed = false;

                for (ServiceDefinition ses : Table) {
                    String location = null;
                    try {
                        location = URLDecoder.decode(ses.getSelect_Location(),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if ((serviceType.contentEquals(ses.getServiceType())) &&
                            location.contains(prefs.getString("location","")) &&
                            ses.getR_Language().contains(prefs.getString("lang","")) ) {
                        isListed = true;
                        break;
                    }
                }

                if (isListed) {
                    // This also resets and recomputes that table's nearest-slot fields.
                    List<ServiceDefinition> patternSubjects = App.instance.services.getSubjects(serviceType);
                    Log.logDebug("SPXPrePreCHAT", "subjects length: " +  patternSubjects.size() );

                    if (patternSubjects.size() == 0) {

                        return new ServiceAvType(patternSubjects,Availability.NO_AVAILABLE);
                    } else {

                        return new ServiceAvType(patternSubjects,Availability.AVAILABLE);

                    }

                } else {

                    return new ServiceAvType(new ArrayList<>(),Availability.NO_SERVICE);

                }
    }
    /*
     * Sets fallback flag to false for all services in main application service table
     */
    public void resetFallbackServices()
    {
        for (ServiceDefinition s : Table)
            s.setFallback(false);
    }
    /*
    * Sets application service table with prepared information
    */
    public void setTable(List<ServiceDefinition> table) {
        // Stored by reference, so fallback flags set later are visible to the list's other
        // holders.
        Table = table;
    }
}
