/*
 * Lets the user pick a day and a time slot at the chosen facility for a lab test appointment, then
 * either passes the choice on in the new-order flow or reschedules an existing order. Available
 * dates are fetched from the server one month range at a time. Each response selects the first day
 * that has future slots, and tapping a day fills the slot list from the cached response without a
 * new request. Continue opens a confirmation dialog whose confirm button builds an
 * AppointmentRequest. For reschedules it then chains rescheduleAppointment, executeReschedule,
 * updateOrder and executeUpdateOrder under one ProcessingDialog, and offers a calendar event
 * before returning to MainActivity.
 */
package org.quavero.app.safe.activities.gettested;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;
import com.segment.analytics.Properties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.AddressConfirmActivity;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.CheckoutNewActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.adapters.AppointmentsAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.AppointmentConfirmationDialog;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.firebase.analytics.OtherEventType;
import org.quavero.app.safe.helpers.CalendarEventController;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.MyOrder;
import org.quavero.app.safe.models.OrderRequest;
import org.quavero.app.safe.models.OrderTest;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.appointment.Appointment;
import org.quavero.app.safe.models.appointment.AppointmentRequest;
import org.quavero.app.safe.models.appointment.AvailableDate;
import org.quavero.app.safe.models.appointment.RescheduleAppointment;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.models.appointment.Slot;
import org.quavero.app.safe.models.facility.Facility;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.DateUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The activity is its own slot-row click listener, header listener and click listener for the
 * continue button, so onItemClick, onLeftIconClicked and onClick all run here.
 */
public class ScheduleAppointmentActivity extends BaseActivity implements AppointmentsAdapter.OnItemClickListener, ActionBarListener, View.OnClickListener {

    /**
     * Read from the "schedule_testing_data" extra. In the new-order flow it receives the
     * AppointmentRequest and is then passed on to the next screen or returned as the result.
     */
    private ScheduleTestingData scheduleTestingData;
    private Facility selectedFacility;
    private TextView continueBtn;
    private RecyclerView appointmentList;
    private AppointmentsAdapter appointmentsAdapter;
    /**
     * Backing list shared with AppointmentsAdapter. It is always changed in place and followed by
     * notifyDataSetChanged, so replacing it with a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<Slot> slotList = new ArrayList<>();
    /**
     * The slot the user has marked, or null when none is chosen. Every path that sets it to null
     * also passes false to enableContinueBtn, and onContinueClicked reads it to build the time
     * strings.
     */
    private Slot currentSlot;
    private MaterialCalendarView calendarView;
    private boolean isFirstTimeSlotSet = true;
    /**
     * Latest availability response for the displayed month range. setTimeSlots and getInitialSlots
     * read from this cache, so a day tap needs no network call.
     */
    private Appointment appointmentResponse;
    private View emptyLayout;
    /**
     * Kept separately from the widget's own selection so that a second tap on the same day can be
     * recognised and treated as a deselect.
     */
    private CalendarDay selectedCalendarDay;
    /**
     * Assigned only when adding the calendar event returned false, so that
     * onRequestPermissionsResult can dismiss the processing dialog that is still on screen.
     */
    private ProcessingDialog processingDialog;
    /**
     * The start time and the order id are saved when the user accepts the calendar prompt, so
     * onRequestPermissionsResult can create the event later with the same values.
     */
    private long timeForSchedule;
    private int orderId;
    /**
     * Request code for AddressConfirmActivity, matched in onActivityResult to resume the continue
     * flow.
     */
    public static final int REQUEST_ADD_ADDRESS  = 1011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_appointment);
        initViews();
    }

    private void initViews() {
        // There is no null check here, so the activity needs this extra. The facility it holds
        // supplies the site key for every availability request and the address shown in the
        // confirmation dialog.
        scheduleTestingData = getIntent().getParcelableExtra("schedule_testing_data");
        selectedFacility = scheduleTestingData.getSelectedFacility();

        HeaderView headerView = findViewById(R.id.header_view);
        continueBtn = findViewById(R.id.continueBtn);
        appointmentList = findViewById(R.id.appointment_list);
        emptyLayout = findViewById(R.id.empty_layout);
        calendarView = findViewById(R.id.calendar_view);

        headerView.setActionBarListener(this);
        continueBtn.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        appointmentList.setLayoutManager(layoutManager);
        // The adapter gets this activity as its click listener, and row taps arrive in onItemClick
        // with the adapter position.
        appointmentsAdapter = new AppointmentsAdapter(this, slotList, this);
        appointmentList.setAdapter(appointmentsAdapter);

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull final CalendarDay date, boolean selected) {
                // Any day tap drops the chosen slot. Both branches then disable continue, so the
                // button state stays in line with currentSlot being null.
                currentSlot = null;

                //click on the selected date
                //date is unselect after clicking this
                if(selectedCalendarDay!=null && selectedCalendarDay.equals(date)){
                    // Tapping the already selected day clears it. Both the list and the empty
                    // layout are hidden, so with no day chosen the area under the calendar stays
                    // blank.
                    selectedCalendarDay = null;
                    calendarView.setDateSelected(date,false);

                    appointmentList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    enableContinueBtn(false);
                }else{
                    selectedCalendarDay = date;
                    // Slots come from the cached appointmentResponse, so this shows nothing until
                    // the month's fetch has completed.
                    setTimeSlots(date.getDate());
                    enableContinueBtn(false);
                }
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // The range runs from the date passed for the new month to the last day of that
                // same month. Each month page therefore sends one request, and its response
                // replaces the cache.
                fetchAppointmentDates(getAPIReqDateFormat(date.getDate()), getAPIReqDateFormat(getLastDateOfMonth(date.getDate())));
            }
        });

        //first fetch For the current date
        fetchAppointmentDates(getAPIReqDateFormat(new Date()), getAPIReqDateFormat(getLastDateOfMonth(new Date())) );

        // Today is the minimum date, so earlier days can't be selected. SHOW_OUT_OF_RANGE still
        // draws those days, but they can't be tapped.
        calendarView.state().edit()
                .setMinimumDate(Calendar.getInstance())
                .commit();
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_OUT_OF_RANGE);

        // Single-letter weekday headers. Any value outside Calendar.SUNDAY through
        // Calendar.SATURDAY falls to the default branch and returns null.
        WeekDayFormatter weekDayFormatter = new WeekDayFormatter() {
            @Override
            public String format(int dayOfWeek) {
                switch (dayOfWeek) {
                    case Calendar.SUNDAY:
                        return "S";
                    case Calendar.MONDAY:
                        return "M";
                    case Calendar.TUESDAY:
                        return "T";
                    case Calendar.SATURDAY:
                        return "S";
                    case Calendar.WEDNESDAY:
                        return "W";
                    case Calendar.THURSDAY:
                        return "T";
                    case Calendar.FRIDAY:
                        return "F";
                    default:
                        return null;
                }
            }
        };
        calendarView.setWeekDayFormatter(weekDayFormatter);

        ((HeaderView) findViewById(R.id.header_view)).setActionBarListener(this);
    }

    /**
     * The state lives in the view tag, not in setEnabled, so the button always stays clickable.
     * onContinueClicked looks for "false" in the tag and shows a toast instead of proceeding, and
     * the text colour is the only visible cue.
     */
    private void enableContinueBtn(boolean enable){
        if(enable){
            continueBtn.setTag("true");
            continueBtn.setTextColor(getResources().getColor(R.color.white));
        }else{
            continueBtn.setTag("false");
            continueBtn.setTextColor(getResources().getColor(R.color.white_disable));
        }
    }

    /**
     * Moves to the last day of the same month and keeps the time of day. getActualMaximum respects
     * month length and leap years, so a day in a 30-day month becomes the 30th and a February day
     * becomes the 28th or 29th.
     */
    private Date getLastDateOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfMonth = calendar.getTime();
        return lastDateOfMonth;
    }

    /**
     * Without a connection it only shows a toast and returns, so the previous response, slot list
     * and selection stay as they were.
     */
    private void fetchAppointmentDates(String startDate, String endDate) {
        if(!AppUtil.isConnectedToInternet(this)){
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.findAvailableAppointment(selectedFacility.getKey(), startDate, endDate, new Callback<Appointment>() {
            @Override
            public void onResponse(Call<Appointment> call, Response<Appointment> response) {
                dialog.dismiss();
                if (response.body() != null) {
                    // The new response replaces the cache and the list is emptied first, because
                    // getInitialSlots appends to slotList without clearing it.
                    appointmentResponse = response.body();

                    slotList.clear();
                    appointmentsAdapter.notifyDataSetChanged();
                    enableContinueBtn(false);
                    getInitialSlots();
                } else {
                    // A null body shows the empty state but leaves the previous
                    // appointmentResponse in place, so later day taps still read the old month's
                    // data.
                    appointmentList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Appointment> call, Throwable t) {
                appointmentList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
                // Logs the failure with the requested range and the facility's name and id. The
                // user only sees the empty layout.
                Timber.e(t, "Error while trying to get available appointments. From: %s, To: %s, Facility: %s (%s)", startDate, endDate, selectedFacility.getName(), selectedFacility.getId());

            }
        });
    }

    /**
     * Toggles the mark. Tapping a new slot moves it there, and tapping the marked slot again
     * clears it. For example, with A marked, tapping B unmarks A, marks B and enables continue;
     * tapping B again leaves nothing marked and disables continue.
     */
    @Override
    public void onItemClick(int position) {
        Slot slot = slotList.get(position);
        if (currentSlot == null) {
            currentSlot = slot;
            slot.setSelected(true);
            enableContinueBtn(true);
        } else {
            currentSlot.setSelected(false);
            // This is a reference comparison, which works because both values are the same Slot
            // objects held in slotList.
            if (slot != currentSlot) {
                currentSlot = slot;
                slot.setSelected(true);
                enableContinueBtn(true);
            } else {
                currentSlot = null;
                enableContinueBtn(false);
            }
        }
        // A full refresh, since up to two rows change: the old mark and the new one.
        appointmentsAdapter.notifyDataSetChanged();
    }



    /**
     * Builds the 24-hour "HH:mm" string sent in the request. Hour and minute below 10 each get a
     * leading zero, so hour 9 minute 5 gives "09:05" and hour 14 minute 30 gives "14:30".
     */
    public String getTime(Slot slot) {
        String firstDigit = "";
        if (slot.getHour() < 10) {
            firstDigit = "0";
        }
        String time = firstDigit + String.valueOf(slot.getHour());
        String firstDigitMin = "";
        if (slot.getMin() < 10) {
            firstDigitMin = "0";
            time += ":" + firstDigitMin
                    + String.valueOf(slot.getMin());
        } else {
            time += ":" + firstDigitMin + String.valueOf(slot.getMin());
        }
        return time;
    }

    @Override
    public void onLeftIconClicked(View view) {
        // The header back icon goes through onBackPressed so that the quit analytics are logged on
        // this path too.
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    /**
     * Asks for confirmation. Yes calls clearActivities with MainActivity and then finishes, and No
     * just closes the dialog. Touching outside doesn't close it, and any exception while building
     * or showing it is logged rather than thrown.
     */
    private void onCancelClicked() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(ScheduleAppointmentActivity.this, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage("Are you sure you want to cancel this process?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        clearActivities(MainActivity.class);
                        finish();
                    })
                    .setNegativeButton("No", (dialog, which) -> {

                    })
                    .show();
            alertDialog.setCanceledOnTouchOutside(false);
            AppUtil.updateDialogButtonColor(alertDialog, this);
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    @Override
    public void onBackPressed() {
        // The quit event is sent to Firebase, AppsFlyer and Segment before the default back
        // handling. Segment receives user id 0 when no user is signed in.
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderQuitFromAppointmentDateSelection);
        AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.LabOrderQuitFromAppointmentDateSelection.getTitle(), null);
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LabOrderQuitFromAppointmentDateSelection.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.continueBtn:
                onContinueClicked();
                break;
            default:
        }
    }

    private void onContinueClicked() {
        // The checks run in order: first the tag set by enableContinueBtn, then whether the
        // calendar has a selected day. Both failures show the same toast and stop here.
        if(continueBtn.getTag()!=null && continueBtn.getTag().toString().contains("false")){
            Toast.makeText(this, "Please choose a time slot to continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        if(calendarView==null || calendarView.getSelectedDate()==null){
            Toast.makeText(this, "Please choose a time slot to continue.", Toast.LENGTH_SHORT).show();
            return;
        }

        {
            // Sends a Segment appointment event that uses the user's email as "userId", plus the
            // first and last name.
            Properties properties = new Properties();
            properties.putValue("userId", SafeApp.getCurrentUser().getEmail())
                    .putValue("First Name", SafeApp.getCurrentUser().getFirstName())
                    .putValue("Last Name", SafeApp.getCurrentUser().getLastName())
                    .putValue(OtherEventType.APPOINTMENT.getTitle(), true);
            SafeApp.sendSegmentAnalytics(this, OtherEventType.APPOINTMENT.getTitle(), properties);
        }

        
        User user = SafeApp.getCurrentUser();
        // Only the reschedule flow requires a complete address. If state, city, street or zip is
        // empty, the user goes to AddressConfirmActivity. On RESULT_OK, onActivityResult calls
        // this method again, so every check, this one included, runs once more.
        if (getIntent().getBooleanExtra("is_reschedule_order", false) && (TextUtils.isEmpty(user.getState()) || TextUtils.isEmpty(user.getCity()) || TextUtils.isEmpty(user.getStreet()) || TextUtils.isEmpty(user.getZip()))) {
            startActivityForResult(new Intent(this, AddressConfirmActivity.class), REQUEST_ADD_ADDRESS);
            return;
        }

        Date selectedDateTemp = calendarView.getSelectedDate().getDate();
        // The request uses "dd MMM yyyy" in the US locale, the same format as the availability
        // fetch. The display text uses the long month form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        SimpleDateFormat simpleDateFormatToShow = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        AppointmentConfirmationDialog appointmentConfirmationDialog = new AppointmentConfirmationDialog();
        // The dialog shows the long-form date, the 12-hour time from getTimeToShow and the
        // facility's name and address. One listener handles both the confirm button and the
        // location bar.
        appointmentConfirmationDialog.showDialog(this, simpleDateFormatToShow.format(selectedDateTemp), getTimeToShow(currentSlot), selectedFacility.getName() + "\n" + selectedFacility.getAddress1()+ ", " + selectedFacility.getCity() + ", " + selectedFacility.getState() + " " + selectedFacility.getZip(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.confirmBtn) {
                    // The dialog is dismissed before the analytics and the request, so a slow
                    // reschedule call doesn't leave it open behind the processing dialog.
                    appointmentConfirmationDialog.dialog.dismiss();
                    FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderAppointmentDateSelected);
                    AppsFlyerLib.getInstance().trackEvent(ScheduleAppointmentActivity.this, FirebaseEventType.LabOrderAppointmentDateSelected.getTitle(), null);
                    SafeApp.sendSegmentAnalytics(ScheduleAppointmentActivity.this, FirebaseEventType.LabOrderAppointmentDateSelected.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);

                    AppointmentRequest appointmentRequest = new AppointmentRequest();
                    appointmentRequest.setDate(simpleDateFormat.format(selectedDateTemp));
                    appointmentRequest.setDateToShow(simpleDateFormatToShow.format(selectedDateTemp));
                    appointmentRequest.setTime(getTime(currentSlot));
                    appointmentRequest.setSiteCode(selectedFacility.getKey());
                    appointmentRequest.setSiteId("");
                    appointmentRequest.setFirstName(user.getFirstName());
                    appointmentRequest.setLastName(user.getLastName());
                    appointmentRequest.setPhone(user.getMobileNumber());
                    appointmentRequest.setExternalId("SAFE:" + user.getPatientPid());
                    // Start time in milliseconds is the selected day's Date plus the slot's hours
                    // and minutes. For hour 14 minute 30 it adds 14×3,600,000 + 30×60,000 =
                    // 52,200,000 ms. These products are int arithmetic, and at most 23×3,600,000 +
                    // 59×60,000 = 86,340,000, which fits.
                    long timeInLong = selectedDateTemp.getTime() + (currentSlot.getHour()*60*60*1000) + (currentSlot.getMin()*60*1000);
                    appointmentRequest.setSelectedTimeInMili(timeInLong);

                    // A reschedule goes straight to the server. Otherwise the request only travels
                    // inside scheduleTestingData.
                    if(getIntent().getBooleanExtra("is_reschedule_order", false)){
                        rescheduleAppointment(appointmentRequest);
                    }else{//for new Appointment
                        scheduleTestingData.setAppointmentRequest(appointmentRequest);

                        // When this screen was opened from checkout, it hands the updated data
                        // back with setResult and finishes instead of starting another screen.
                        if(getIntent().getBooleanExtra("extra_is_from_checkout", false)){
                            Intent intent = new Intent();
                            intent.putExtra("schedule_testing_data", scheduleTestingData);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }

                        // An extensive panel skips insurance choice. Insurance is marked as not
                        // applied, "no_insurance" is set, and the user goes directly to
                        // CheckoutNewActivity.
                        if(scheduleTestingData.isExtensivePanel()){

                            Intent intent = new Intent(ScheduleAppointmentActivity.this, CheckoutNewActivity.class);
                            scheduleTestingData.setInsuranceApplied(false);
                            intent.putExtra("schedule_testing_data", scheduleTestingData);
                            intent.putExtra("no_insurance", true);
                            startActivity(intent);
                            return;
                        }

                        //Other will go to insurance option selection activity
                        Intent intent = new Intent(ScheduleAppointmentActivity.this, InsuranceOptionActivity.class);
                        intent.putExtra("schedule_testing_data", scheduleTestingData);
                        startActivity(intent);
                    }

                } else if (v.getId() == R.id.location_bar) {
                    // A tap on the dialog's location bar opens the facility in a map app, and the
                    // confirmation dialog isn't dismissed.
                    onLocationIconClicked();
                }
            }
        });


    }

    /**
     * Builds the 12-hour display time: hour 0 shows as 12 AM, 1–11 as AM, 12 as 12 PM and 13–23
     * minus 12 as PM. For example, hour 13 gives "1:" plus the minutes and " PM".
     */
    private String getTimeToShow(Slot slot) {
        String time = "";
        if(slot.getHour() >= 12){
            time = (slot.getHour() == 12 ? 12 : slot.getHour() - 12) + ":" + AppUtil.getTwoDigitNumber(slot.getMin()) + " PM";
        }else{
            time = (slot.getHour() == 0 ? 12 : slot.getHour()) +":" + AppUtil.getTwoDigitNumber(slot.getMin()) + " AM";
        }

        return time;
    }

    private String getAPIReqDateFormat(Date date) {
        // Format for both bounds of the availability request. Locale.US keeps English month
        // abbreviations whatever the device language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        return simpleDateFormat.format(date);
    }

    /**
     * Fills the list for a tapped day from the cached response. It returns without touching the
     * views while no response has arrived.
     */
    private void setTimeSlots(Date date) {
        if(appointmentResponse==null || date == null){
            return;
        }

        for (AvailableDate availableDate : appointmentResponse.getAvailableDates()) {
            String dateStr =  availableDate.getDate();
            // Server dates are parsed as "yyyy-MM-dd". A parse failure prints the stack trace and
            // leaves dateObj null.
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
            Date dateObj = null;
            try {
                dateObj = curFormater.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only the entry whose day difference from the tapped date is 0 is used, and every
            // other entry is skipped.
            if(DateUtil.getDaysBetweenDate(date, dateObj)!=0){
                continue;
            }

            List<Slot> slots = availableDate.getSlots();
            if (slots == null || slots.size() == 0) {
                // A matching day with no slots shows the empty state and returns.
                emptyLayout.setVisibility(View.VISIBLE);
                appointmentList.setVisibility(View.GONE);
                return;
            }

            slotList.clear();

            // Slots for today are kept only if they are later than the current hour and minute. At
            // 10:30, for example, 9:45 and 10:30 are dropped and 10:45 is kept.
            boolean isToday = DateUtil.getDaysBetweenDate(date, new Date()) == 0;

            for (Slot slot : slots) {
                // Clears any mark left from an earlier selection, since currentSlot was already
                // set to null by the date listener.
                slot.setSelected(false);
                //show only future time slot for the current date
                if (isToday && (slot.getHour() < Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                        || (slot.getHour() == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                        && slot.getMin() <= Calendar.getInstance().get(Calendar.MINUTE)))) {
                    continue;
                }
                slotList.add(slot);
            }
            appointmentsAdapter.notifyDataSetChanged();

            if (slotList.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                appointmentList.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                appointmentList.setVisibility(View.VISIBLE);
            }
            // The first matching entry ends the method, so a duplicate date later in the response
            // is never read.
            return;

        }

        // No entry matched the tapped day, so the list is emptied and the empty state is shown.
        slotList.clear();
        appointmentsAdapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.VISIBLE);
        appointmentList.setVisibility(View.GONE);
    }

    /**
     * Walks the response in order and takes the first date that has at least one future slot. It
     * fills the list and selects that day in the calendar, and it relies on the caller having
     * cleared slotList beforehand.
     */
    private void getInitialSlots() {
        ArrayList<Slot> initSlots = new ArrayList<>();
        Date firstValidDate = null;
        if(appointmentResponse == null){
            return;
        }

        //traverse through the date list to get the date of the first slot for the initial selection
        for (AvailableDate availableDate : appointmentResponse.getAvailableDates()) {
            String dateStr =  availableDate.getDate();
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
            Date dateObj = null;
            try {
                dateObj = curFormater.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // This is updated on every pass before the slot check. The loop breaks only after
            // slots are collected, so whenever initSlots is non-empty this holds the date those
            // slots came from.
            firstValidDate = dateObj;


            List<Slot> slots = availableDate.getSlots();
            if (slots == null || slots.size() == 0) {
                continue;
            }


            // Uses the same rule as setTimeSlots: on today's date, only slots later than the
            // current hour and minute count.
            boolean isToday = DateUtil.getDaysBetweenDate(dateObj, new Date()) == 0;
            //extract the slot as per requirement

            for (Slot slot : slots) {
                //show only future time slot for the current date
                if (isToday && (slot.getHour() < Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                        || (slot.getHour() == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                        && slot.getMin() <= Calendar.getInstance().get(Calendar.MINUTE)))) {
                    continue;
                }
                initSlots.add(slot);
            }

            // Stop at the first date that yielded a future slot, so later dates add nothing.
            if(initSlots.size()!=0)
                break;
        }

        if (initSlots.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            appointmentList.setVisibility(View.GONE);
        } else {
            slotList.addAll(initSlots);
            // Both the field and the widget are set, so a user tap on this day afterwards is
            // handled as a deselect.
            selectedCalendarDay = CalendarDay.from(firstValidDate);
            calendarView.setDateSelected(firstValidDate, true);

            isFirstTimeSlotSet = false;
            emptyLayout.setVisibility(View.GONE);
            appointmentList.setVisibility(View.VISIBLE);

            // Runs an extra step only when the screen was opened from checkout.
            if (getIntent().getBooleanExtra("extra_is_from_checkout", false)) {
                setDateFromCheckout();
            }
        }
    }

    private void setDateFromCheckout() {
    }

    private void rescheduleAppointment(final AppointmentRequest appointmentRequest) {
        // The order to reschedule arrives as JSON in the "reschedule_order_order_no" extra. A
        // missing extra gives null, which shows a toast and stops before any request.
        final MyOrder order = new Gson().fromJson(getIntent().getStringExtra("reschedule_order_order_no"), MyOrder.class);
        if (order == null) {
            Toast.makeText(this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            return;
        }


        // A single ProcessingDialog covers the whole reschedule chain, and its listener handles
        // success, retry and cancellation.
        ProcessingDialog processingDialog = new ProcessingDialog(this, "Processing\nYour Order");
        processingDialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
            @Override
            public void onSuccessOk() {
                // After success, asks whether to add a calendar event. The buttons start with null
                // listeners and are replaced in onShow, so the dialog closes only through the
                // explicit dismiss calls below.
                AlertDialog dialog = new AlertDialog.Builder(ScheduleAppointmentActivity.this, R.style.AlertDialogStyle).setMessage(R.string.add_to_calender_event_text)
                        .setPositiveButton("Yes", null)
                        .setNegativeButton("No", null)
                        .setCancelable(false).create();

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        Button yesBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button noBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                timeForSchedule = appointmentRequest.getSelectedTimeInMili();
                                orderId = order.getId();

                                // The event lasts one hour (3,600,000 ms) and carries the order
                                // id. On true the app goes to MainActivity at once. On false the
                                // processing dialog is kept in the field, and
                                // onRequestPermissionsResult later dismisses it and navigates.
                                if (CalendarEventController.setCalenderEvent(ScheduleAppointmentActivity.this, appointmentRequest.getSelectedTimeInMili(), appointmentRequest.getSelectedTimeInMili() + 3600000L, "Safely Testing Appointment", "STD Panel lab test appointment", Integer.toString(order.getId()))) {
                                    finishOnCompleteGetTested();
                                    processingDialog.dismiss();
                                } else {
                                    ScheduleAppointmentActivity.this.processingDialog = processingDialog;
                                }
                                dialog.dismiss();
                            }
                        });

                        noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Declining the calendar event goes straight back to MainActivity
                                // without creating one.
                                finishOnCompleteGetTested();
                                dialog.dismiss();
                                processingDialog.dismiss();
                            }
                        });
                    }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                AppUtil.updateDialogButtonColor(dialog, ScheduleAppointmentActivity.this);
            }

            @Override
            public void onRetry() {
                // Retry resets the dialog text and runs the reschedule again with the same request
                // and order.
                processingDialog.onRetryClicked("Processing\nYour Order");
                executeReschedule(appointmentRequest, processingDialog, order);
            }

            @Override
            public void onCancel() {
                processingDialog.dismiss();
            }

            @Override
            public void onSuccessTopButton() {

            }

            @Override
            public void onAbortProcess() {
                processingDialog.dismiss();
            }
        });

        // The first attempt starts only after the listener is attached, so its result can reach
        // onSuccessOk or onRetry.
        executeReschedule(appointmentRequest, processingDialog, order);
    }

    private void finishOnCompleteGetTested() {
        Intent intent = new Intent(ScheduleAppointmentActivity.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK leaves MainActivity as the only activity in a new
        // task, so back can't return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Wraps the request with the order id as the appointment id and the user's email. The response
     * body is expected to hold the numeric id of the new appointment, which is handed to
     * updateOrder.
     */
    private void executeReschedule(AppointmentRequest appointmentRequest, final ProcessingDialog processingDialog, final MyOrder order) {
        final RescheduleAppointment rescheduleAppointment = new RescheduleAppointment();
        rescheduleAppointment.setAppointmentId(order.getId());

        appointmentRequest.setEmail(SafeApp.getUserEmail());
        rescheduleAppointment.setCreateAppointmentDto(appointmentRequest);

        APIUtils.rescheduleAppointment(rescheduleAppointment, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                int appointmentId;
                try{
                    // A null or non-numeric body is reported as a failure, and the order is not
                    // updated.
                    appointmentId = Integer.parseInt(response.body());
                }catch (Exception e){
                    processingDialog.showError("Re-schedule Failed.");
                    return;
                }

                updateOrder(processingDialog, order, appointmentId);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                processingDialog.showError("Re-schedule Failed.");
            }
        });
    }

    /**
     * Resends the order with the new facility and appointment id. Payment type and amount are
     * copied from the order, tax is 0 and payment status is 1, and test ids are taken from the
     * order. If the order has no physician, it shows an error and a toast instead of calling the
     * server.
     */
    private void updateOrder(ProcessingDialog processingDialog, MyOrder order, int appointmentId) {
        OrderRequest orderRequest = new OrderRequest();

        if (order != null && order.getPhysician() != null) {
            orderRequest.setOrderId(order.getId());
            orderRequest.setReference("Safely Test");
            orderRequest.setFacilityVisitType(1);
            orderRequest.setFacilityId(selectedFacility.getId());

            orderRequest.setTax(0);
            //For payment update
            orderRequest.setPaymentType(order.getPaymentType());
            orderRequest.setPaymentAmount(order.getPaymentAmount());
            orderRequest.setPaymentStatus(1);

            orderRequest.setQuestionnaire("");
            orderRequest.setAppointmentId(appointmentId);
            orderRequest.setSafeSelectedPhysicianId(Long.toString(order.getPhysician().getId()));

            List<Integer> list = new ArrayList<>();
            // Test ids are collected in the order's own test order.
            for (OrderTest orderTest : order.getTests()) {
                list.add(orderTest.getId());
            }
            orderRequest.setTestTypes(list);

            executeUpdateOrder(processingDialog, orderRequest);
        } else {
            processingDialog.showError("Re-schedule Failed.");
            Toast.makeText(this, "Physician not found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any response that reaches onResponse shows the success message, which leads on to the
     * calendar prompt in onSuccessOk. Only onFailure shows the error.
     */
    public void executeUpdateOrder(final ProcessingDialog processingDialog, OrderRequest orderRequest) {
        APIUtils.updateOrder(orderRequest, new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                processingDialog.showSuccess(getResources().getString(R.string.reschedule_appointment_confirm));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t);
                processingDialog.showError("Re-schedule Failed.");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On request code 1101 with the first permission granted, the event is created from the
        // saved time and order id. For any request code or result, the saved processing dialog is
        // then dismissed and the app returns to MainActivity.
        if (requestCode == 1101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CalendarEventController.setCalenderEvent(this, timeForSchedule, timeForSchedule + 3600000L, "Safely Testing Appointment", "STD Panel lab test appointment", Integer.toString(orderId));
        }

        if (processingDialog != null) {
            processingDialog.dismiss();
        }

        finishOnCompleteGetTested();
    }

    private void onLocationIconClicked() {
        // Builds a geo URI from latitude, longitude and a URI-encoded address query.
        // Locale.ENGLISH keeps a decimal point in %f, and encoding keeps commas and spaces from
        // breaking the URI. ACTION_VIEW hands it to whichever app handles geo links.
        Locale locale = Locale.ENGLISH;
        String formatString = "geo:%f,%f?q=%s";

        String latLongText = (String.format(locale, formatString, selectedFacility.getLatitude(), selectedFacility.getLongitude(), Uri.encode(selectedFacility.getAddress1() + ", " + selectedFacility.getCity() + ", " + selectedFacility.getState() + " " + selectedFacility.getZip())));
        Uri gmmIntentUri = Uri.parse(latLongText);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the address screen resumes the continue flow, and any other result
        // leaves the user on this screen.
        if (requestCode == REQUEST_ADD_ADDRESS && resultCode == RESULT_OK) {
            onContinueClicked();
        }
    }
}
