/*
 * Lets the user pick a date, a time window, a subject and a phone number, then fetches open slots
 * from a backend, lists them in a picker and sends the chosen slot as a new request or as a
 * reschedule of an existing history entry. onCreate wires views, listeners and defaults in a fixed
 * order. okClicked validates the input, computeTimeWindow turns the window into UTC strings, and
 * fetchNiceSlots or fetchTimetables fill four parallel slot lists through parseSlotsNice or
 * parseSlotsJson before showSlotPicker. submitSlot then picks one of four request methods, based
 * on the customer value and on whether a History was passed in. New requests end in returnResult,
 * which finishes with RESULT_OK, while reschedules open MainActivity after a three-second delay.
 * The selected date and time fields, the slot lists and loadingDialog are shared across these
 * asynchronous callbacks.
 */
package com.drarimex.contact2.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.ActionBarActivity;
import com.drarimex.contact2.models.CallbackRequestCallNice;
import com.drarimex.contact2.models.CallbackSlotsNice;
import com.drarimex.contact2.models.History;
import com.drarimex.contact2.models.RequestCallback;
import com.drarimex.contact2.models.ServiceDefinition;
import com.drarimex.contact2.models.ServicesTable;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.weekcalendar.WeekCalendar;
import com.drarimex.contact2.ui.widget.LoadingDialog;
import com.drarimex.contact2.ui.widget.NoDefaultSpinner;
import com.drarimex.contact2.ui.widget.ToastCV;
import com.drarimex.contact2.utils.StringUtils;
import com.drarimex.contact2.utils.TimeHelper;
import com.drarimex.contact2.utils.Utils;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.hbb20.CountryCodePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Scheduling or rescheduling a callback
 */
public class RequestCallActivity extends ActionBarActivity {

    /**
     * Set to this in onCreate and used by every callback for toasts, dialogs and keyboard calls.
     */
    private Context context;
    /**
     * Parallel lists that share one index per slot: starts hold the raw server start text sent on
     * submit, labels are the rows shown in showSlotPicker, and descriptions become selectedSlot
     * and later the "reqDate" result.
     */
    private ArrayList<String> slotStarts, slotLabels, slotDescriptions;
    /**
     * Filled only by parseSlotsNice, where it stays index-aligned with slotStarts; parseSlotsJson
     * neither clears nor fills it. requestNiceCall reads it at the picker position.
     */
    private ArrayList<Integer> slotIds;
    /**
     * subjects and subjectTexts are built together in initViewData, so a spinner position indexes
     * both lists; okClicked uses it to choose serviceDefinition.
     */
    private List<ServiceDefinition> subjects;
    private List<String> subjectTexts;

    /**
     * serviceType holds "CALLBACK" or "TECHBAR". The parsers and setLabels compare it exactly, and
     * the request callbacks compare it in lower case. startTime and endTime bound the requested
     * window as UTC text, and searchStart and searchEnd bound the three-day fallback search that
     * follows it.
     */
    private String serviceType, title, selectedSlot, startTime, endTime, searchStart, searchEnd;
    /**
     * selectedMonth is zero-based, as in java.util.Calendar. Hours run 0–23 and minutes sit on the
     * 30-minute grid used by the time pickers.
     */
    private int fromMinute, toMinute, fromHour, toHour, selectedYear, selectedMonth, selectedDay;
    /**
     * today is captured in initViewData; initDefaultTime later advances it by 90 minutes, and
     * showDatePicker opens on its date. startCal and endCal are rebuilt on every okClicked.
     */
    private Calendar today, startCal, endCal;

    /**
     * Chosen in okClicked from the subject spinner. It supplies URLs and routing fields to every
     * request method and decides the nice branch through getR_Customer.
     */
    private ServiceDefinition serviceDefinition;
    private SimpleDateFormat dateFormat;
    /**
     * Non-null only when the screen was opened with a "history" extra; that switches the screen
     * into reschedule mode in initViewData and submitSlot.
     */
    private History history;
    private TextView timeFrom, timeTo, dateView, mobileLabel, okButton, cancelButton, callMeAgainText,
            callMeBackInText, andText, callMeAboutText, callMeBackAtText, plusBehindNumber;
    private CountryCodePicker countryCodePicker;
    private RadioButton defaultRadio, otherRadio;
    private WeekCalendar weekCalendar;
    private NoDefaultSpinner subjectSpinner;
    private LoadingDialog loadingDialog;
    private EditText otherNumber;
    private SharedPreferences prefs;

    //Icon and label view ids
    private final int[] iconIds = {R.id.rc_phone_icon, R.id.callMeBackAt,
            R.id.rc_calendar_icon, R.id.callMeAgain,
            R.id.rc_clock_icon, R.id.callMeBackIn,
            R.id.rc_about_icon, R.id.callMeAbout};

    /** This method creates a calendar with the start or end of the selected time slot */
    private Calendar createSlotCalendar(boolean isStart) {
        // Starts from the current instant and overwrites every date and time field, so only the
        // selected values remain. Zeroing seconds and milliseconds lets start and end compare
        // exactly and format as ":00.000".
        Calendar temp = Calendar.getInstance();
        temp.set(Calendar.YEAR, selectedYear);
        temp.set(Calendar.MONTH, selectedMonth);
        temp.set(Calendar.DAY_OF_MONTH, selectedDay);
        temp.set(Calendar.HOUR_OF_DAY, isStart ? fromHour : toHour);
        temp.set(Calendar.MINUTE, isStart ? fromMinute : toMinute);
        temp.set(Calendar.SECOND, 0);
        temp.set(Calendar.MILLISECOND, 0);
        return temp;
    }

    /** This method sends the selected time slot to the callback backend */
    private void submitSlot(int pos) {
        // Re-reads the raw intent extra, replacing the upper-cased value initViewData may have
        // taken from the history. That is why the callbacks lower-case it before comparing.
        serviceType = getIntent().getStringExtra("serviceType");
        // The customer value (compared case-insensitively) and the presence of a history pick one
        // of four paths: new or rescheduled, each on the nice or the default backend.
        boolean isNice = serviceDefinition.getR_Customer().equalsIgnoreCase("nice");
        // pos is the picker row. It indexes slotStarts here and slotIds in requestNiceCall.
        String slot = slotStarts.get(pos);
        // Only failures thrown while the request is being built land here. They dismiss the
        // loading dialog that showSlotPicker showed, and network failures are handled inside each
        // callback instead.
        try {
            if (isNice && history == null) {
                requestNiceCall(slot, pos);
            } else if (isNice) {
                rescheduleNiceCallback(slot);
            } else if (history == null) {
                scheduleCallback(slot);
            } else {
                rescheduleCallback(slot);
            }
        } catch (Exception e) {
            loadingDialog.dismiss();
            Utils.showGenericError(context);
        }
    }

    //This method requests a call at the Nice center
    private void requestNiceCall(final String slot, int pos) {
        // TimeHelper reformats the start from the seconds pattern that parseSlotsNice reads into
        // the millisecond pattern with a literal 'Z' that this request sends.
        final String timeslot = TimeHelper.convertFormat(slot, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        final String SPtoken = prefs.getString("token", "");
        final String SPorganization = prefs.getString("organization","");
        final String SPlanguage = prefs.getString("lang","");
        final String SPlocation = prefs.getString("location", "");
        final String SPdisplayName = serviceDefinition.getDisplayName();
        final String SPemail = prefs.getString("email","");

        // With the "other" radio checked, the country picker's full number is sent; otherwise the
        // number stored in preferences is sent. The same rule is repeated in addHistoryEntry,
        // scheduleCallback and updateHistoryStatus.
        final String SPmobileNumber = otherRadio.isChecked() ? countryCodePicker.getFullNumber() : prefs.getString("phoneNumber","");

        Callback<CallbackRequestCallNice> callBack = new Callback<CallbackRequestCallNice>() {

            @Override
            public void success(CallbackRequestCallNice response, Response response2) {
                // A null body only hides the loading dialog and shows no message.
                if(response != null){
                    // A non-null payload message marks a refusal. Code 410 gets the no-slots text
                    // and every other code gets the generic error, and the screen stays open in
                    // both cases.
                    if(response.getPayload().getMsg() != null) {
                        loadingDialog.dismiss();
                        if(response.getPayload().getCode() == 410) {
                            String msg = Utils.getLocalizedString("Sorrytherearecurrentlynoavailabletimeslots", prefs);
                            ToastCV.show(context, msg);
                        } else {
                            Utils.showGenericError(context);
                        }

                    } else {
                        loadingDialog.dismiss();
                        if (serviceType.toLowerCase().equals("techbar")) {
                            String msg = Utils.getLocalizedString("YourAppointmentIsScheduledFor", prefs);
                            ToastCV.show(context, msg + " " + TimeHelper.toDisplayFormat(slot));
                        } else if (serviceType.toLowerCase().equals("callback")) {
                            String msg = Utils.getLocalizedString("Youwillreceiveacallfromtheagent", prefs);
                            ToastCV.show(context, msg);
                        }
                        // Finishes the screen with the callback id from the payload; this path
                        // makes no addHistoryEntry call.
                        returnResult(String.valueOf(response.getPayload().getCallbackId()));
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                handleError();
            }
        };

        // The base URL is root plus path with no port, unlike the default-backend calls, which
        // insert ":" and the port.
        ApiService service = new RestClient(serviceDefinition.getRoot() + serviceDefinition.getPath()).getApiService();
        // slotIds.get(pos) pairs the slot id with the start string through the shared index set in
        // parseSlotsNice.
        service.requestACallNice(SPemail, SPtoken, SPmobileNumber, SPorganization, timeslot, SPdisplayName,
                App.instance.platform, App.instance.osVersion, App.instance.appVersion,
                serviceDefinition.getGMS_Resource_Group(), SPlanguage, SPlocation, TimeHelper.currentTimeZone(),
                serviceDefinition.getObjectId_trafficlight(), String.valueOf(slotIds.get(pos)), callBack);
    }

    //This method adds a history entry
    private void addHistoryEntry(String requestId, final String slot) {
        // An empty requestId records a failed attempt: success "0" and an empty callID. Any other
        // id gives "1" and the service URL root:port+path.
        String success = requestId.equals("") ? "0" : "1";
        String callID = requestId.equals("") ? "" : serviceDefinition.getRoot()+":"+serviceDefinition.getPort()+serviceDefinition.getPath();
        String organization = prefs.getString("organization", "");
        String Spnumber = prefs.getString("phoneNumber","");
        String Spmobile = otherRadio.isChecked() ? countryCodePicker.getFullNumber() : prefs.getString("phoneNumber","");
        String token = prefs.getString("token", "");
        String Spuserid = prefs.getString("email", "");
        String location = prefs.getString("location", "");

        // Sent with no result handling: both callbacks are empty, so a failed history write
        // changes nothing on screen.
        new RestClient().getApiService().addHistoryOneContact("AddHistoryOneContact", token, requestId,
                success, organization, serviceDefinition.getR_Language(), Spnumber, Spuserid, serviceType.toLowerCase(),
                serviceDefinition.getDisplayName(), Spmobile, callID, slot, location,
                TimeHelper.currentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), new Callback<Response>() {

                    @Override
                    public void success(Response historyResponse, Response response) { }

                    @Override
                    public void failure(RetrofitError error) { }
                });
    }

    /**
     * Clears all four lists, sorts the given list in place by start text and adds one row for each
     * slot that parses and still has a count above zero.
     */
    private void parseSlotsNice(List<CallbackSlotsNice> slots) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("EEEE MMM d", Locale.US);
        SimpleDateFormat dd = new SimpleDateFormat("dd", Locale.US);
        SimpleDateFormat MM = new SimpleDateFormat("MM", Locale.US);
        SimpleDateFormat EEE = new SimpleDateFormat("EEE", new Locale("en_EN"));

        //Reset arrays
        slotDescriptions.clear();
        slotLabels.clear();
        slotStarts.clear();
        slotIds.clear();

        // The lists are filled in time order, each index naming the same slot in all four.
        Collections.sort(slots, (a, b) -> a.getStart().compareTo(b.getStart()));
        // Counts every slot kept by the count check. Only TECHBAR reads it, keeping positions 0,
        // 2, 4 and so on. With open slots 09:00, 09:15 and 09:30 it lists 09:00 and 09:30, and a
        // full slot does not advance the count, so later parity shifts.
        int skipBytwo = 0;
        Date start, end;
        for (CallbackSlotsNice slot : slots) {
            // A start or end that TimeHelper cannot bring into the "yyyy-MM-dd'T'HH:mm:ss" pattern
            // throws ParseException out to the caller's catch, which shows the generic error
            // toast.
            start = in.parse(TimeHelper.toShortFormat(slot.getStart()));
            end = in.parse(TimeHelper.toShortFormat(slot.getEnd()));
            if (start != null && end != null && slot.getCount() > 0) {
                // The end label comes from the slot's own end time, while parseSlotsJson adds a
                // fixed 15 or 30 minutes.
                Calendar cal = Calendar.getInstance(); cal.setTime(end);

                // The prefix looks up the capitalised weekday abbreviation, such as "Mon", as a
                // localisation key, then appends the two-digit day and month numbers, a colon and
                // two spaces.
                String date = Utils.getLocalizedString(StringUtils.capitalize(EEE.format(start)),prefs) + ", "
                        + dd.format(start) + " " + StringUtils.capitalize(MM.format(start)) + ":  ";

                // Any serviceType other than the two exact upper-case values adds no rows, so the
                // lists stay empty and the callers go to their fallbacks.
                if ("CALLBACK".equals(serviceType)) {
                    slotLabels.add(date + hm.format(start) + " - " + hm.format(cal.getTime()));
                    slotDescriptions.add(hm.format(start) + " - " + hm.format(cal.getTime()) + " on " + day.format(start));
                    slotStarts.add(slot.getStart());
                    slotIds.add(slot.getSlot());
                }
                else if ("TECHBAR".equals(serviceType)) {
                    if (skipBytwo % 2 == 0) {
                        slotLabels.add(date + hm.format(start) + " - " + hm.format(cal.getTime()));
                        slotDescriptions.add(hm.format(start) + " - " + hm.format(cal.getTime()) + " on " + day.format(start));
                        slotStarts.add(slot.getStart());
                        slotIds.add(slot.getSlot());
                    }
                }
                skipBytwo++;
            }
        }
    }

    //Parse JSON to slots list
    private void parseSlotsJson(JSONObject json) throws ParseException {
        // Each key of the JSON object is one slot start, and the values are never read.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("EEEE MMM d", Locale.US);
        SimpleDateFormat dd = new SimpleDateFormat("dd", Locale.US);
        SimpleDateFormat MM = new SimpleDateFormat("MM", Locale.US);
        SimpleDateFormat EEE = new SimpleDateFormat("EEE", new Locale("en_EN"));

        //Reset arrays
        slotDescriptions.clear();
        slotLabels.clear();
        slotStarts.clear();

        // JSONObject keys come in no defined order; ISO start text sorts chronologically, so the
        // keys are sorted first and the lists are filled in step.
        List<String> keys = new ArrayList<>();
        // Copies the keys so they can be sorted, since the object's own iteration order is not
        // defined.
        json.keys().forEachRemaining(keys::add);
        Collections.sort(keys, String::compareToIgnoreCase);
        Iterator<String> timeslots = keys.iterator();

        // The counter for the TECHBAR every-second rule; it moves once for each key that parses.
        int skipBytwo = 0;
        while (timeslots.hasNext()) {
            String slot = timeslots.next();
            // A key that TimeHelper cannot turn into the millisecond ISO pattern throws
            // ParseException, which fetchTimetables catches and reports.
            Date temp = in.parse(TimeHelper.toIsoFormat(slot));
            Calendar cal = Calendar.getInstance();
            if (temp != null) {
                cal.setTime(temp);
                String date = Utils.getLocalizedString(StringUtils.capitalize(EEE.format(temp)), prefs) + ", "
                        + dd.format(temp) + " " + StringUtils.capitalize(MM.format(temp)) + ":  ";
                if ("CALLBACK".equals(serviceType)) {
                    // CALLBACK rows are fixed 15-minute spans; a key at 09:00 is labelled "09:00 -
                    // 09:15".
                    cal.add(Calendar.MINUTE, 15);
                    slotLabels.add(date + hm.format(temp) + " - " + hm.format(cal.getTime()));
                    slotDescriptions.add(hm.format(temp) + " - " + hm.format(cal.getTime()) + " on " + day.format(temp));
                    slotStarts.add(slot);
                } else if ("TECHBAR".equals(serviceType)) {
                    // Same every-second rule as in parseSlotsNice, applied in time order.
                    if (skipBytwo % 2 == 0) {
                        // TECHBAR rows are 30-minute spans; keys 09:00, 09:15 and 09:30 give
                        // 09:00–09:30 and 09:30–10:00.
                        cal.add(Calendar.MINUTE, 30);
                        slotLabels.add(date + hm.format(temp) + " - " + hm.format(cal.getTime()));
                        slotDescriptions.add(hm.format(temp) + " - " + hm.format(cal.getTime()) + " on " + day.format(temp));
                        slotStarts.add(slot);
                    }
                }
                skipBytwo++;
            }
        }
    }

    private void openMainAfterDelay(final String requestDateTime) {
        // After 3000 ms this stores the new time on the history as "yyyy-MM-dd HH:mm:ss", the
        // pattern initFromHistory parses, publishes it as App.instance.currentHistory and starts
        // MainActivity. This screen is not finished.
        new Handler(getMainLooper()).postDelayed(() -> {
            String dateTime = TimeHelper.convertFormat(requestDateTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss");
            history.setRequestDateTime(dateTime);
            App.instance.currentHistory = history;
            startActivity(new Intent(context, MainActivity.class));
        }, 3000L);

    }

    /**
     * Both radio listeners call this. Its setChecked calls fire the other radio's listener once,
     * with the same value, and that second pass changes nothing, so the calls stop there.
     */
    private void setOtherNumberMode(boolean other) {
        int themeSel = getResources().getColor(R.color.textColorSelected);
        // Highlighted text uses textColorSelected, and the other label uses textColor in dark mode
        // or black otherwise.
        int themeDef = prefs.getBoolean("darkMode", false) ? getResources().getColor(R.color.textColor) : Color.BLACK;
        defaultRadio.setTextColor(other ? themeDef : themeSel);
        plusBehindNumber.setTextColor(other ? themeDef : themeSel);
        mobileLabel.setTextColor(other ? themeDef : themeSel);
        otherRadio.setTextColor(other ? themeSel : themeDef);
        otherRadio.setChecked(other);
        defaultRadio.setChecked(!other);
        // Only "other" mode enables the field, focuses it with the cursor at the end and shows the
        // keyboard, while default mode disables it and hides the keyboard.
        if(other) {
            otherNumber.requestFocus();
            otherNumber.setSelection(otherNumber.getText().length());
            otherNumber.setEnabled(true);
            Utils.showKeyboard(context, otherNumber);
        } else {
            otherNumber.clearFocus();
            otherNumber.setEnabled(false);
            Utils.hideKeyboard(context, otherNumber);
        }
        // The country list opens only while the custom number is active.
        countryCodePicker.setCcpClickable(other);
    }

    //Reschedule an existing callback
    private void rescheduleCallback(final String slot) {
        // The reschedule URL is the history's message content joined with its request id by "/".
        RestClient restClient = new RestClient(history.getMsgContent()+"/"+history.getGenesysRequestID());
        restClient.getApiService().rescheduleCallbackRequest(slot, new ResponseCallback() {

            @Override
            public void failure(RetrofitError error) {
                handleError();
            }

            @Override
            public void success(Response response) {
                loadingDialog.dismiss();
                if (serviceType != null) {
                    if (serviceType.toLowerCase().equals("techbar")) {
                        String str = Utils.getLocalizedString("YourAppointmentIsScheduledFor", prefs);
                        ToastCV.show(context, str + " " + TimeHelper.toDisplayFormat(slot));
                    } else if (serviceType.toLowerCase().equals("callback")) {
                        String str = Utils.getLocalizedString("Youwillreceiveacallfromtheagent",prefs);
                        ToastCV.show(context, str);
                    }
                }
                // Marks the history entry and then schedules the switch to MainActivity; the
                // screen is not finished with a result here.
                updateHistoryStatus(slot);
            }
        });
    }

    private void computeTimeWindow() {
        // in writes local wall time behind a literal 'Z'. Re-parsing with in and formatting with
        // the UTC out shifts each string to UTC, so at UTC+2 a 10:00 start becomes
        // "…T08:00:00.000Z".
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));

        startCal = createSlotCalendar(true);
        endCal = createSlotCalendar(false);

        startTime = in.format(startCal.getTime());
        // An end earlier than the start is moved to the next day; a 23:00–00:30 window ends at
        // 00:30 the following day. Calendar is lenient, so selectedDay + 1 past the month's end
        // rolls into the next month. Equal times are left as they are and rejected in okClicked.
        if (endCal.compareTo(startCal) < 0) {
            endCal.set(Calendar.DAY_OF_MONTH, selectedDay + 1);
        }

        // The fallback search covers three days starting at the end of the requested window.
        // fetchFirstAvailableSlot and fetchSlotsNice use it when the window itself has no slots.
        Calendar calendar = (Calendar) endCal.clone();
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        // endTime is formatted after the possible day shift; startTime was formatted earlier, but
        // startCal never changes.
        endTime = in.format(endCal.getTime());
        searchStart = in.format(endCal.getTime());
        searchEnd = in.format(calendar.getTime());
        // Parse errors are ignored, leaving the strings in local time.
        try {
            startTime = out.format(in.parse(startTime));
            endTime = out.format(in.parse(endTime));
            searchStart = out.format(in.parse(searchStart));
            searchEnd = out.format(in.parse(searchEnd));
        } catch (Exception ignore) {
        }
    }

    private void rescheduleNiceCallback(final String slot) {
        final String token = prefs.getString("token", "");
        String subject = history.getSubject();
        // The stored request id is split on "-" and its first three parts go out as separate
        // fields, uuid, uuidCustom and uuidNiceCallback.
        String[] idParts = history.getGenesysRequestID().split("-");
        String uuid = history.getGenesysRequestID(), uuidCustom = history.getGenesysRequestID(), uuidNiceCallback = history.getGenesysRequestID();
        if (idParts.length > 0) {
            uuid = idParts[0];
            uuidCustom = idParts[1];
            uuidNiceCallback = idParts[2];
        }
        String historyId = history.getId();

        // Same conversion to the millisecond pattern as in requestNiceCall; the result is both
        // sent and handed to openMainAfterDelay.
        final String timeslot = TimeHelper.convertFormat(slot, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Posts to a fixed "/api/nice/rescheduleCallback" path on the service root. Most of the
        // fields come from the stored history rather than from serviceDefinition.
        ApiService service = new RestClient(serviceDefinition.getRoot() + "/api/nice/rescheduleCallback").getApiService();
        service.rescheduleCallbackNice(history.getEmail(), token, history.getTarget(), history.getCustomer(), timeslot, subject,
                App.instance.platform, App.instance.osVersion, App.instance.appVersion, history.getMsgContent(),
                history.getR_Language(), history.getLocation(), TimeHelper.currentTimeZone(), uuidCustom, uuid, uuidNiceCallback, historyId,
                new Callback<CallbackRequestCallNice>() {

                    @Override
                    public void success(CallbackRequestCallNice response, Response response2) {

                        // A missing body or payload, or a payload message, shows the generic error
                        // and the screen stays. Only a clean payload shows the toast and moves to
                        // MainActivity.
                        if(response != null && response.getPayload() != null) {
                            if(response.getPayload().getMsg() != null) {
                                Utils.showGenericError(context);
                            } else {
                                if (serviceType != null) {
                                    if (serviceType.toLowerCase().equals("techbar")) {
                                        String str = Utils.getLocalizedString("YourAppointmentIsScheduledFor", prefs);
                                        ToastCV.show(context, str + " " + TimeHelper.toDisplayFormat(slot));
                                    } else if (serviceType.toLowerCase().equals("callback")) {
                                        String str = Utils.getLocalizedString("Youwillreceiveacallfromtheagent", prefs);
                                        ToastCV.show(context, str);
                                    }
                                }
                                openMainAfterDelay(timeslot);
                            }
                        } else {
                            Utils.showGenericError(context);
                        }
                        // Dismissed here after whichever branch ran.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError();
                    }
                });
    }

    //Show date picker dialog
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar temp = Calendar.getInstance();
                    temp.set(year, monthOfYear, dayOfMonth);
                    String str = dateFormat.format(temp.getTime());
                    dateView.setText(str);
                    selectedYear = year;
                    selectedMonth = monthOfYear;
                    selectedDay = dayOfMonth;
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setTitle(Utils.getLocalizedString("Selectdate",prefs));
        // Selectable dates run from today to seven days ahead.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
        Calendar maxDate = Calendar.getInstance();
        // Lenient Calendar rolls DAY_OF_MONTH + 7 into the next month, so the day 28 of a 30-day
        // month allows up to the 5th.
        maxDate.set(Calendar.DAY_OF_MONTH, maxDate.get(Calendar.DAY_OF_MONTH) + 7);
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        datePickerDialog.show();
    }

    //Send request to backend
    private void scheduleCallback(final String slot) {

        final String displayName = serviceDefinition.getDisplayName();
        final String email = prefs.getString("email", "");
        final String number = otherRadio.isChecked() ? countryCodePicker.getFullNumber() : prefs.getString("phoneNumber", "");
        // Builds the free-text info field as first and last name, the language in parentheses,
        // then email, display name and number, separated by ", ".
        String info = prefs.getString("firstName", "") + " "
                + prefs.getString("lastName", "") + " ("
                + serviceDefinition.getR_Language()+"), "
                + email + ", "
                + displayName + ", "
                + number;

        Callback<RequestCallback> callBack = new Callback<RequestCallback>() {

            @Override
            public void success(RequestCallback response, Response e) {
                // On success this toasts by service type, records the history entry with the
                // returned id and closes with that id.
                loadingDialog.dismiss();
                if (serviceType.toLowerCase().equals("techbar")) {
                    String msg = Utils.getLocalizedString("YourAppointmentIsScheduledFor", prefs);
                    ToastCV.show(context, msg + " " + TimeHelper.toDisplayFormat(slot));
                } else if (serviceType.toLowerCase().equals("callback")) {
                    String msg = Utils.getLocalizedString("Youwillreceiveacallfromtheagent", prefs);
                    ToastCV.show(context, msg);
                }
                addHistoryEntry(response.get_id(), slot);
                returnResult(response.get_id());
            }

            @Override
            public void failure(RetrofitError error) {
                // After the error message, an online device records the failed attempt with an
                // empty id, which addHistoryEntry stores as success "0".
                handleError();
                if (Utils.isOnline()) {
                    addHistoryEntry("", slot);
                }
            }
        };

        // The default backend URL is root, ":" plus the port, then the path.
        ApiService service = new RestClient(serviceDefinition.getRoot()+":"+serviceDefinition.getPort() +serviceDefinition.getPath()).getApiService();
        String r_Customer = serviceDefinition.getR_Customer();
        String r_ServiceFamily = serviceDefinition.getR_ServiceFamily();
        String r_service = serviceDefinition.getR_service();
        String r_Language = serviceDefinition.getR_Language();
        // "1" is sent as a fixed field, and the number goes out twice, once with "00" in front;
        // "491701234" is sent as "00491701234" and as "491701234".
        service.scheduleCallback(r_Customer, r_ServiceFamily, r_service, r_Language,
                "1", App.instance.platform, App.instance.osVersion, App.instance.appVersion,
                "00" + number, email, serviceDefinition.getGVP_ROUTINGPREFIX(), number, slot, info, displayName,
                serviceDefinition.getGMS_Resource_Group(), callBack);
    }

    //Hide keyboard
    private void hideKeyboard() {
        Utils.hideKeyboard(context, otherNumber);
        otherNumber.clearFocus();
    }

    //Successful callback registration, return result to the caller
    private void returnResult(String requestId) {
        // The caller receives the request id as "requestCallId" and the chosen slot's description
        // as "reqDate"; finish then returns RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("requestCallId", requestId);
        intent.putExtra("reqDate", selectedSlot);
        setResult(RESULT_OK, intent);
        finish();
    }

    //Fetch first available callback slot of any later date
    private void fetchFirstAvailableSlot() {

        // Asks the default backend for slots in the fallback window and reports only the first
        // key, formatted as "dd MM HH:mm". It shows no picker.
        Callback<Response> callBack = new Callback<Response>() {

            @Override
            public void success(Response response, Response response2) {
                try {
                    String json = Utils.readStream(response.getBody().in());
                    JSONObject jObj = new JSONObject(json);
                    Iterator<String> timeslots = jObj.keys();

                    SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    SimpleDateFormat out = new SimpleDateFormat("dd MM HH:mm", Locale.US);

                    // No keys means no slot in the next three days either, so only the no-slots
                    // text is shown.
                    if (timeslots.hasNext()) {
                        Date temp = in.parse(TimeHelper.toIsoFormat(timeslots.next()));
                        if (temp != null) {
                            String slot = out.format(temp);
                            String text = Utils.getLocalizedString("Sorrytherearecurrentlynoavailabletimeslots", prefs) + ", "
                                    + Utils.getLocalizedString("thefirstavailableslotis", prefs);
                            ToastCV.show(context, text  + slot);
                        }
                    } else {
                        String message = Utils.getLocalizedString("Sorrytherearecurrentlynoavailabletimeslots",prefs);
                        ToastCV.show(context, message);
                    }

                } catch (Exception e) {
                    String message = Utils.getLocalizedString("Anerroroccurredpleasetryagainlater",prefs);
                    ToastCV.show(context, message);
                }
                // Runs after every success branch, including the catch, and finishes the loading
                // state that fetchTimetables left open.
                loadingDialog.dismiss();
            }

            @Override
            public void failure(final RetrofitError error) {
                handleError();
            }
        };

        // The device's time zone id, such as "Europe/Paris", is sent with the window bounds.
        String tz = TimeZone.getDefault().getID();

        RestClient restClient = new RestClient(serviceDefinition.getRoot()+":"+serviceDefinition.getPort() +serviceDefinition.getPath());
        restClient.getApiService().getTimetables(searchStart, searchEnd, tz, callBack);
    }

    //Update depending history entry action status
    private void updateHistoryStatus(final String slot) {
        // Marks the history entry "SUCCESS" with the new slot. The request's result is ignored,
        // and the move to MainActivity is scheduled right away without waiting for it.
        final String organization = prefs.getString("organization","");
        final String mobileNumber = otherRadio.isChecked() ? countryCodePicker.getFullNumber() : prefs.getString("phoneNumber", "");
        final String token = prefs.getString("token", "");
        final String email = prefs.getString("email", "");
        new RestClient().getApiService().updateHistoryOneContact("UpdateHistoryOneContact", token, organization,
                mobileNumber, email, history.getId(), "SUCCESS", slot, history.getLocation(),
                TimeHelper.currentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), new Callback<Response>() {

                    @Override
                    public void success(Response status, Response response) { }

                    @Override
                    public void failure(RetrofitError error) { }
                });

        openMainAfterDelay(slot);
    }

    //Fetch all available slot at the Nice call center
    private void fetchSlotsNice() {
        // The fallback for the nice branch when the requested window has no open slot. It searches
        // the three-day window and reports the earliest start by toast only.
        Callback<List<CallbackSlotsNice>> callBack = new Callback<List<CallbackSlotsNice>>() {

            @Override
            public void success(final List<CallbackSlotsNice> response, Response e) {
                // Dismissed before parsing, so a null response just ends the loading state
                // silently.
                loadingDialog.dismiss();
                if (response != null) {
                    try {
                        parseSlotsNice(response);
                        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                        SimpleDateFormat out = new SimpleDateFormat("dd MM HH:mm", Locale.US);

                        if (!slotStarts.isEmpty()) {

                            Collections.sort(slotStarts, String::compareToIgnoreCase);
                            Collections.sort(slotLabels, String::compareToIgnoreCase);

                            // After sorting, index 0 holds the earliest start, and it is shown in
                            // "dd MM HH:mm" form.
                            Date temp = in.parse(TimeHelper.toShortFormat(slotStarts.get(0)));
                            if (temp != null) {
                                String slot = out.format(temp);
                                String text = Utils.getLocalizedString("Sorrytherearecurrentlynoavailabletimeslots", prefs) + ", "
                                        + Utils.getLocalizedString("thefirstavailableslotis", prefs);
                                ToastCV.show(context, text  + slot);
                            }
                        } else {
                            String message = Utils.getLocalizedString("Sorrytherearecurrentlynoavailabletimeslots",prefs);
                            ToastCV.show(context, message);
                        }

                    } catch (Exception ex) {
                        String message = Utils.getLocalizedString("Anerroroccurredpleasetryagainlater",prefs);
                        ToastCV.show(context, message);
                    }
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                // Failures show the generic text directly rather than going through handleError,
                // so the connectivity message is never shown on this path.
                String message = Utils.getLocalizedString("Anerroroccurredpleasetryagainlater",prefs);
                ToastCV.show(context, message);
                loadingDialog.dismiss();
            }
        };

        RestClient restClient = new RestClient();
        String token = prefs.getString("token", "");
        String userId = prefs.getString("email", "");
        // Uses the default RestClient base and the "getCallBackAgentAvailability" action,
        // identified by token and email, over searchStart to searchEnd.
        restClient.getApiService().getSlotsNice("getCallBackAgentAvailability", token, userId, searchStart, searchEnd, callBack);
    }

    //Fetch all available slot at the included call center
    private void fetchTimetables() {
        // Shown before the request; every later branch, including the fallback call, ends by
        // dismissing it.
        loadingDialog.show();
        Callback<Response> callBack = new Callback<Response>() {

            @Override
            public void success(Response response, Response response2) {
                try {
                    String json = Utils.readStream(response.getBody().in());
                    JSONObject jObj = new JSONObject(json);
                    parseSlotsJson(jObj);
                    // An empty list hands over to the three-day search, and the loading dialog
                    // stays visible until that search finishes.
                    if (slotStarts.size() <= 0) {
                        fetchFirstAvailableSlot();
                    } else {
                        showSlotPicker();
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    String message = Utils.getLocalizedString("Anerroroccurredpleasetryagainlater", prefs);
                    ToastCV.show(context, message);
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                handleError();
            }
        };

        String tz = TimeZone.getDefault().getID();
        RestClient restClient = new RestClient(serviceDefinition.getRoot()+":"+serviceDefinition.getPort() +serviceDefinition.getPath());
        // The window is sent as the UTC strings built by computeTimeWindow, together with the
        // device time zone id.
        restClient.getApiService().getTimetables(startTime, endTime, tz, callBack);
        loadingDialog.show();
    }

    //Initialize all components
    private void initComponents() {
        // Must run before setupListeners and initViewData, which dereference these fields.
        callMeAgainText = findViewById(R.id.callMeAgain);
        callMeBackInText = findViewById(R.id.callMeBackIn);
        andText = findViewById(R.id.and);
        callMeAboutText = findViewById(R.id.callMeAbout);
        okButton = findViewById(R.id.buttonOk);
        cancelButton = findViewById(R.id.buttonCancel);
        callMeBackAtText = findViewById(R.id.callMeBackAt);
        weekCalendar = findViewById(R.id.weekCalendar);
        defaultRadio = findViewById(R.id.radioDefaultButton);
        mobileLabel = findViewById(R.id.request_mobile);
        otherRadio = findViewById(R.id.radioOtherButton);
        plusBehindNumber = findViewById(R.id.plusBehindNumber);
        countryCodePicker = findViewById(R.id.ccp);
        otherNumber = findViewById(R.id.otherNumber);
        subjectSpinner = findViewById(R.id.subject);
        timeFrom = findViewById(R.id.request_time_from);
        timeTo = findViewById(R.id.request_time_to);
        dateView = findViewById(R.id.request_date);
    }

    /**
     * The nice-branch slot fetch for the requested window, using the same action as fetchSlotsNice
     * but startTime and endTime.
     */
    private void fetchNiceSlots() {
        loadingDialog.show();
        String token = prefs.getString("token", "");
        String userId = prefs.getString("email", "");

        new RestClient().getApiService().getSlotsNice("getCallBackAgentAvailability", token, userId, startTime, endTime, new Callback<List<CallbackSlotsNice>>() {

            @Override
            public void success(final List<CallbackSlotsNice> slots, Response e) {
                // A null or empty list shows the generic error, not the no-slots text.
                if(slots==null || slots.isEmpty()) {
                    String message = Utils.getLocalizedString("Anerroroccurredpleasetryagainlater",prefs);
                    ToastCV.show(context, message);
                    loadingDialog.dismiss();
                } else {
                    try {
                        parseSlotsNice(slots);
                        // Slots that all have a count of zero parse to nothing and trigger the
                        // three-day search.
                        if (!slotStarts.isEmpty()) {
                            showSlotPicker();
                            loadingDialog.dismiss();
                        } else {
                            fetchSlotsNice();
                        }
                    } catch (Exception ex) {
                        String message = Utils.getLocalizedString("Anerroroccurredpleasetryagainlater", prefs);
                        ToastCV.show(context, message);
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                handleError();
            }
        });
    }

    //Initialize view data
    private void initViewData() {
        Bundle extras = getIntent().getExtras();
        // serviceType comes from the extras and is then replaced by the history's action type in
        // upper case, so "callback" becomes "CALLBACK" and matches the exact checks in setLabels
        // and the parsers.
        serviceType = "";
        if (extras != null) {
            history = (History) extras.getSerializable("history");
            serviceType = extras.getString("serviceType");
        }
        if (history != null) {
            serviceType = history.getActionType().toUpperCase();
        }
        // Runs after serviceType is known. It also sets title, which setupToolbar reads later in
        // onCreate.
        setLabels();
        // Created here; okClicked and the parsers assume these lists exist.
        slotStarts = new ArrayList<>();
        slotLabels = new ArrayList<>();
        slotDescriptions = new ArrayList<>();
        slotIds = new ArrayList<>();

        // Falls back to the device locale's country when no code is stored.
        String defaultCode = prefs.getString("countryCode", "");
        if (defaultCode == null || defaultCode.isEmpty()) {
            defaultCode = getResources().getConfiguration().locale.getCountry();
        }
        countryCodePicker.setCountryForNameCode(defaultCode);
        // Binds the EditText to the picker, so getFullNumber and isValidFullNumber read what the
        // user typed there.
        countryCodePicker.registerCarrierNumberEditText(otherNumber);
        defaultRadio.setText(" " + Utils.getLocalizedString("Mobile", prefs));
        defaultRadio.setChecked(true);
        mobileLabel.setText(Utils.getLocalizedString("phoneNumber", prefs));
        otherRadio.setText(" " + Utils.getLocalizedString("Other", prefs));

        ServicesTable servicesTable = App.instance.services;
        if (servicesTable != null) {
            // The subject list and its display texts line up, so the spinner position picks the
            // matching ServiceDefinition.
            subjects = servicesTable.getSubjects(serviceType);
            subjectTexts = ServicesTable.toSubjectsTxt(subjects, serviceType);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, subjectTexts);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            subjectSpinner.setAdapter(adapter);
            subjectSpinner.setPrompt(Utils.getLocalizedString("Chooseasubject",prefs));
            if (subjectTexts.size() > 0) {
                subjectSpinner.setSelection(0);
            }

            // With zero or one subject there is nothing to choose, so the spinner is locked.
            if (subjectTexts.size() <= 1) {
                subjectSpinner.setEnabled(false);
                subjectSpinner.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // The date and time defaults are set only when a services table exists. Otherwise the
            // screen is handed to Utils.redirectToLogin.
            today = Calendar.getInstance();
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            String dateToday = dateFormat.format(new Date());
            dateView.setText(dateToday);

            selectedYear = today.get(Calendar.YEAR);
            selectedMonth = today.get(Calendar.MONTH);
            selectedDay = today.get(Calendar.DAY_OF_MONTH);
            // Defaults to now; initFromHistory replaces it with the stored request time.
            weekCalendar.setSelectedDate(new DateTime());
            if (history != null) {
                initFromHistory();
            } else {
                initDefaultTime();
            }

            // Shows whichever from and to values initFromHistory or initDefaultTime produced, as
            // zero-padded HH:mm.
            timeFrom.setText(String.format(Locale.US, "%02d:%02d", fromHour, fromMinute));
            timeTo.setText(String.format(Locale.US, "%02d:%02d", toHour, toMinute));
        } else {
            // Without a services table the date and time fields stay unset, and setupListeners
            // attaches no date or time handlers either.
            Utils.redirectToLogin(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility") //Sets all OnClick, etc. listeners
    private void setupListeners() {
        countryCodePicker.setOnCountryChangeListener(() -> {
            // Changing the country clears the typed number, and the keyboard is shown again 50 ms
            // later.
            otherNumber.setText("");
            new Handler(getMainLooper()).postDelayed(() -> Utils.showKeyboard(context, otherNumber), 50);
        });
        otherNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        // Each radio reports its own state, so both map to the same "other number" flag.
        defaultRadio.setOnCheckedChangeListener((buttonView, isChecked) -> setOtherNumberMode(!isChecked));
        otherRadio.setOnCheckedChangeListener((buttonView, isChecked) -> setOtherNumberMode(isChecked));

        // Mirrors initViewData: these handlers exist only when a services table was loaded.
        if (App.instance.services != null) {
            subjectSpinner.setOnTouchListener((v, m) -> {
                hideKeyboard();
                return false;
            });

            dateView.setOnClickListener(v -> showDatePicker());

            weekCalendar.setOnDateClickListener(date -> {
                selectedYear = date.getYear();
                // Joda months are 1-based and Calendar months are 0-based, so March arrives as 3
                // and is stored as 2. The date text is not updated here.
                selectedMonth = date.getMonthOfYear() - 1;
                selectedDay = date.getDayOfMonth();
                hideKeyboard();
            });

            timeFrom.setOnClickListener(v -> showFromTimePicker());

            timeTo.setOnClickListener(v -> showToTimePicker());
        }
    }

    //Initialize from and to time slot
    private void initDefaultTime() {
        // Rounds now up to the half-hour grid. At 10:20 the start is 10:30 and toHour is the hour
        // of 11:50, giving 10:30–11:30; 10:45 gives 11:00–12:00, 10:00 gives 10:00–11:00, and
        // 10:30 gives 10:30–12:00. Between 23:31 and 23:59 fromHour becomes 24, which the lenient
        // createSlotCalendar reads as midnight of the next day.
        fromHour = today.get(Calendar.HOUR_OF_DAY);

        if (today.get(Calendar.MINUTE) > 0 && today.get(Calendar.MINUTE) <= 30) {
            fromMinute = 30;
            toMinute = 30;
        } else {
            if (today.get(Calendar.MINUTE) != 0) {
                fromHour++;
            }
            fromMinute = 0;
            toMinute = 0;
        }

        // Mutates the shared today field, which showDatePicker later uses as its default date.
        today.add(Calendar.HOUR_OF_DAY, 1);
        today.add(Calendar.MINUTE, 30);
        toHour = today.get(Calendar.HOUR_OF_DAY);
    }

    //Initialize if history is not empty
    private void initFromHistory() {
        // In reschedule mode the subject and number sections are hidden.
        findViewById(R.id.frameSubject).setVisibility(View.GONE);
        findViewById(R.id.layoutNumber).setVisibility(View.GONE);

        // When the stored target differs from the profile number, the default radio is disabled
        // and the target is loaded into the country picker.
        if (!history.getTarget().contentEquals(prefs.getString("phoneNumber", ""))) {
            defaultRadio.setEnabled(false);
            countryCodePicker.setFullNumber(history.getTarget());
        }
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The date text is converted to local time before display.
            String dateColumn = TimeHelper.reformatDateToLocal(history.getRequestDateTime(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy");

            dateView.setText(dateColumn);

            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            // The week strip gets the stored text parsed as it stands, with no local conversion.
            DateTime date = formatter.parseDateTime(history.getRequestDateTime());
            weekCalendar.setSelectedDate(date);

            Calendar cal = Calendar.getInstance();
            // The selected date and time come from the local-converted text. If parsing fails, cal
            // keeps the current time.
            Date temp = sf.parse(TimeHelper.reformatDateToLocal(history.getRequestDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
            if (temp != null) {
                cal.setTime(temp);
            }
            selectedYear = cal.get(Calendar.YEAR);
            selectedMonth = cal.get(Calendar.MONTH);
            selectedDay = cal.get(Calendar.DAY_OF_MONTH);
            fromHour = cal.get(Calendar.HOUR_OF_DAY);
            fromMinute = cal.get(Calendar.MINUTE);
            // Same rounding as initDefaultTime, again giving a one-hour window. A request at 10:20
            // gives 10:30–11:30, at 10:35 or 10:50 gives 11:00–12:00, and at 10:00 gives 10:00–11:00.
            // The 29 minutes added here land in the hour of the rounded start, and the toHour++
            // below places the end hour one hour after it.
            cal.add(Calendar.MINUTE, 29);
            toHour = cal.get(Calendar.HOUR_OF_DAY);
            toMinute = cal.get(Calendar.MINUTE);

            if (fromMinute > 0 && fromMinute <= 30) {
                fromMinute = 30;
                toMinute = 30;
            } else {
                if (fromMinute != 0) {
                    fromHour++;
                }
                fromMinute = 0;
                toMinute = 0;
            }
            toHour++;

        } catch (Exception e) {
            // An exception here leaves the date selection from initViewData, and any of the hour
            // and minute fields not yet set stay at zero.
            e.printStackTrace();
        }

        // Selects the spinner row whose text matches the stored subject; with duplicates the last
        // match wins.
        int position = 0;
        for (String item : subjectTexts) {
            if (item.contentEquals(history.getSubject())) {
                subjectSpinner.setSelection(position);
            }
            position++;
        }
    }

    //Set the texts of the buttons depending on the service type
    private void setLabels() {
        // Exact upper-case checks; any other type keeps the layout's texts and leaves title null.
        if ("CALLBACK".equals(serviceType)) {
            title = Utils.getLocalizedString("Requestacall",prefs);
            callMeAgainText.setText(Utils.getLocalizedString("callmebackon",prefs));
            callMeBackInText.setText(Utils.getLocalizedString("Callmebackbetween",prefs));
            andText.setText(Utils.getLocalizedString("and",prefs));
            callMeAboutText.setText(Utils.getLocalizedString("Callmeabout",prefs));
            okButton.setText(Utils.getLocalizedString("Ok",prefs));
            cancelButton.setText(Utils.getLocalizedString("Cancel",prefs));
            callMeBackAtText.setText(Utils.getLocalizedString("Callmebackat",prefs));
        } else if ("TECHBAR".equals(serviceType)) {
            title = "Schedule with Techbar";
            callMeBackAtText.setText(Utils.getLocalizedString("ContactInformation",prefs));
            callMeAgainText.setText(Utils.getLocalizedString("ScheduleApointmentOn",prefs));
            callMeBackInText.setText(Utils.getLocalizedString("ScheduleApointmentBetween",prefs));
            andText.setText(Utils.getLocalizedString("and",prefs));
            callMeAboutText.setText(Utils.getLocalizedString("TalkAbout",prefs));
            okButton.setText(Utils.getLocalizedString("Ok",prefs));
            cancelButton.setText(Utils.getLocalizedString("Cancel",prefs));
        }
    }

    private void handleError() {
        // Offline failures get the connectivity message, and online ones get the generic error.
        loadingDialog.dismiss();
        if (!Utils.isOnline()) {
            Utils.showPoorConnectivityError(context);
        } else {
            Utils.showGenericError(context);
        }
    }

    //Setups the toolbar (colors)
    private void setupToolbar() {
        // ToolBar
        findViewById(R.id.toolbar).setBackgroundColor(App.instance.topBarBackgroundColor);
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
        // The status bar takes the same color as the toolbar.
        getWindow().setStatusBarColor(App.instance.topBarBackgroundColor);

        // ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        View viewBack = findViewById(R.id.toolbar_back);
        viewBack.setOnClickListener(v -> onBackPressed());
    }

    //Show slot picker for available callback slots
    @SuppressLint("InflateParams")
    private void showSlotPicker() {
        // The dialog rows are the labels, so the clicked index also addresses slotStarts,
        // slotDescriptions and slotIds.
        String[] slots = new String[slotStarts.size()];
        slots = slotLabels.toArray(slots);
        View customTitle = LayoutInflater.from(context).inflate(R.layout.custom_alert_title, null);
        LinearLayout linearTitle = customTitle.findViewById(R.id.ll_alert_title);
        linearTitle.setBackgroundColor(App.instance.topBarBackgroundColor);
        TextView tv = customTitle.findViewById(R.id.tv_alert_title);
        tv.setText(Utils.getLocalizedString("Selectatimeslotwhenyouwanttobecalled",prefs));
        // The title gets the accent color only in light mode.
        if (!prefs.getBoolean("darkMode", false)) {
            tv.setTextColor(App.instance.accentColor);
        }
        ImageView img = customTitle.findViewById(R.id.atosLogo);
        img.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setCustomTitle(customTitle);
        builder.setItems(slots, (dialog, which) -> {
            // The description is kept for returnResult, which returns it as "reqDate".
            selectedSlot = slotDescriptions.get(which);
            // Every request path dismisses this dialog in its success or failure callback, and
            // submitSlot when the request can't be built.
            loadingDialog.show();
            submitSlot(which);
        });

        AlertDialog dialog = builder.create();
        // Needed for setStatusBarColor on the dialog window to take effect.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dialog.getWindow().setStatusBarColor(App.instance.topBarBackgroundColor);
        dialog.getWindow().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.lightGreyBackground, null));
        // The back arrow cancels the picker without submitting anything.
        customTitle.findViewById(R.id.dialog_back).setOnClickListener(v -> dialog.cancel());
        ListView listView = dialog.getListView();
        listView.setBackgroundColor(getResources().getColor(R.color.lightGreyBackground));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.dividerTimeSlot)));
        listView.setDividerHeight(2);
        dialog.show();
    }

    //Show from time picker
    private void showFromTimePicker() {
        Calendar tempCal = Calendar.getInstance();
        // The picker opens on the current from time and moves in 30-minute steps.
        tempCal.set(Calendar.HOUR_OF_DAY, fromHour);
        tempCal.set(Calendar.MINUTE, fromMinute);
        hideKeyboard();

        SingleDateAndTimePickerDialog.Builder timePickerDialogFrom = new SingleDateAndTimePickerDialog.Builder(context);

        timePickerDialogFrom.minutesStep(30);
        timePickerDialogFrom.displayDays(false);
        timePickerDialogFrom.displayListener(null);
        timePickerDialogFrom.bottomSheet();
        timePickerDialogFrom.curved();

        timePickerDialogFrom.defaultDate(tempCal.getTime());
        timePickerDialogFrom.title(Utils.getLocalizedString("Selecttime",prefs));
        timePickerDialogFrom.listener(date -> {
            tempCal.setTime(date);
            fromHour = tempCal.get(Calendar.HOUR_OF_DAY);
            fromMinute = tempCal.get(Calendar.MINUTE);
            timeFrom.setText(String.format(Locale.US, "%02d:%02d", fromHour, fromMinute));
            // Keeps the end after the start. From 10:30 against a 10:00 end gives 10:30–11:00, and
            // from 14:00 against a 12:00 end gives 14:00–15:00.
            if (fromHour == toHour && fromMinute > toMinute) {
                toHour = fromHour + 1;
                timeTo.setText(String.format(Locale.US, "%02d:%02d", toHour, toMinute));
            } else {
                if (fromHour > toHour || (fromHour == toHour && fromMinute == toMinute)) {
                    toHour = fromHour + 1;
                    toMinute = fromMinute;
                    // A start of 22:00 or later clamps the end to 23:59, so 22:30 gives
                    // 22:30–23:59.
                    if (toHour >= 23) {
                        toHour = 23;
                        toMinute = 59;
                    }
                    timeTo.setText(String.format(Locale.US, "%02d:%02d", toHour, toMinute));
                }
            }
        });
        timePickerDialogFrom.display();
    }

    //Show to time picker
    private void showToTimePicker() {
        Calendar tempCal = Calendar.getInstance();
        // The picker opens on the current to time and moves in 30-minute steps.
        tempCal.set(Calendar.HOUR_OF_DAY, toHour);
        tempCal.set(Calendar.MINUTE, toMinute);
        hideKeyboard();

        SingleDateAndTimePickerDialog.Builder timePickerDialogTo = new SingleDateAndTimePickerDialog.Builder(context);

        timePickerDialogTo.minutesStep(30);
        timePickerDialogTo.bottomSheet();
        timePickerDialogTo.curved();
        timePickerDialogTo.displayDays(false);

        timePickerDialogTo.defaultDate(tempCal.getTime());
        timePickerDialogTo.displayListener(null);
        timePickerDialogTo.title(Utils.getLocalizedString("Selecttime",prefs));
        timePickerDialogTo.listener(date -> {
            tempCal.setTime(date);
            toHour = tempCal.get(Calendar.HOUR_OF_DAY);
            toMinute = tempCal.get(Calendar.MINUTE);
            timeTo.setText(String.format(Locale.US, "%02d:%02d", toHour, toMinute));
            // Keeps the start before the end. To 10:00 against a 10:30 start gives 09:30–10:00,
            // and to 08:00 against a 09:00 start gives 07:00–08:00.
            if (toHour == fromHour && toMinute < fromMinute) {
                fromHour = toHour - 1;
                timeFrom.setText(String.format(Locale.US, "%02d:%02d", fromHour, fromMinute));
            } else {
                if (toHour < fromHour || (toHour == fromHour && toMinute == fromMinute)) {
                    fromHour = toHour - 1;
                    fromMinute = toMinute;
                    // An end at 01:00 or earlier clamps the start to 00:00, so to 00:30 gives
                    // 00:00–00:30.
                    if (fromHour <= 0) {
                        fromHour = 0;
                        fromMinute = 0;
                    }
                    timeFrom.setText(String.format(Locale.US, "%02d:%02d", fromHour, fromMinute));
                }
            }
        });
        timePickerDialogTo.display();
    }

    //Sets text color for all icons and labels
    private void applyTextColors() {
        // Each id in iconIds must resolve to a TextView, or the cast fails at runtime.
        for (int id : iconIds) {
            ((TextView) findViewById(id)).setTextColor(App.instance.iconTextColor);
        }
    }

    public void cancelClicked(View view) {
        // Closes without calling setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    public void okClicked(View view) {
        // The checks run in order: connectivity, then a valid custom number, then a chosen
        // subject, then the time window.
        if(Utils.isOnline()) {
            // A custom number must pass both the picker's own validation and
            // PhoneNumberUtils.isGlobalPhoneNumber.
            if(otherRadio.isChecked() && (!countryCodePicker.isValidFullNumber() || !PhoneNumberUtils.isGlobalPhoneNumber(countryCodePicker.getFullNumber()))) {
                String message = Utils.getLocalizedString("Pleaseenteravalidphonenumber",prefs);
                ToastCV.show(context, message);
            } else if (subjectSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                serviceDefinition = subjects.get(subjectSpinner.getSelectedItemPosition());
                // Also fills startTime, endTime and the fallback search bounds used by the fetch
                // methods.
                computeTimeWindow();
                // Compared as text; both strings use the same fixed-width pattern, so text order
                // matches time order.
                if (startTime.compareTo(TimeHelper.currentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) < 0) {
                    String mess = Utils.getLocalizedString("Selectedtimecannotbebeforenow",prefs);
                    ToastCV.show(context, mess);
                } else if (startTime.compareTo(endTime) != 0) {
                    // The customer value decides which backend is asked for slots, matching the
                    // choice submitSlot makes later.
                    if(serviceDefinition.getR_Customer().equalsIgnoreCase("nice")) {
                        fetchNiceSlots();
                    } else {
                        fetchTimetables();
                    }
                } else {
                    String mess = Utils.getLocalizedString("Starttimemustbebeforeendtime",prefs);
                    ToastCV.show(context, mess);
                }
            } else {
                String mes = Utils.getLocalizedString("Pleaseselectasubject",prefs);
                ToastCV.show(context, mes);
            }
        } else {
            Utils.showPoorConnectivityError(context);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard first, since the number field may still hold focus.
        Utils.hideKeyboard(context, otherNumber);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before LoadingDialog and every helper that shows toasts.
        context = this;

        setContentView(R.layout.activity_request_call);

        // Preferences are read by initViewData and the listeners, so they are loaded before
        // either.
        prefs = App.instance.getPreferences();

        loadingDialog = new LoadingDialog(context);

        // Views must be bound before setupListeners and initViewData touch them.
        initComponents();

        setupListeners();

        initViewData();

        // Runs after initViewData because setLabels sets the title this reads.
        setupToolbar();

        // Colors every icon and label id listed in iconIds with the app's icon text color.
        applyTextColors();
    }
}
