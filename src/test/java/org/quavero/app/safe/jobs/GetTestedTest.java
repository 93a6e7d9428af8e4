/*
 * Runs Get tested from the main screen through state, physician, questionnaire, panel, facility
 * and time slot, and holds the helpers that CheckoutTest builds on. The helpers chain together:
 * startGetTested logs in and stores the main screen, startQuestionnaire, toPanel, toSchedule and
 * bookAtSacramento each go one step further, and confirmSlotNextMonth reaches the booking dialog.
 * Screens pass the booking forward in the schedule_testing_data extra, which data reads back.
 * Lower helpers tap visible text, wait out the loading spinner, lay views out so that lists get
 * rows, and hand results between screens by hand.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.quavero.app.safe.AppDriver.click;
import static org.quavero.app.safe.AppDriver.next;
import static org.quavero.app.safe.AppDriver.texts;
import static org.quavero.app.safe.AppDriver.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.facility.FacilityDetailsActivity;
import org.quavero.app.safe.activities.facility.SelectFacilityActivity;
import org.quavero.app.safe.activities.gettested.ExtensiveRecPanelActivity;
import org.quavero.app.safe.activities.gettested.InsuranceOptionActivity;
import org.quavero.app.safe.activities.gettested.ScheduleAppointmentActivity;
import org.quavero.app.safe.activities.gettested.GetTestedActivity;
import org.quavero.app.safe.activities.gettested.QuestionnaireActivity;
import org.quavero.app.safe.activities.gettested.RecommendedPanelActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.models.appointment.AppointmentRequest;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.ui.VideoPlayerDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Get tested from the main screen: state, physician, questionnaire, panel, facility and slot. */
@RunWith(RobolectricTestRunner.class)
public class GetTestedTest {

    /**
     * CheckoutTest uses this constant too, for example to look the member up on the backend.
     */
    static final String EMAIL = "ann@example.com";
    /** The main screen of the last log-in. */
    static MainActivity main;

    @Before
    public void setUp() {
        newMember();
    }


    @Test
    public void questionnaireWithAPopUpFollowUpLeadsToThePanel() {
        Activity questionnaire = startQuestionnaire(startGetTested("California"));
        tap(questionnaire, "A routine check-up, I have no symptoms");
        tap(questionnaire, "A partner diagnosed with an STD");
        // This answer opens a follow-up pop-up, which is answered in the dialog before the
        // questionnaire continues.
        tap(AppDriver.dialog(), "Hepatitis");
        click(questionnaire, R.id.txt_continue);
        assertEquals(66, ((ProgressBar) questionnaire.findViewById(R.id.progress_bar_question)).getProgress());
        tap(questionnaire, "No, the standard panel");

        Activity panel = next(RecommendedPanelActivity.class);
        ScheduleTestingData data = data(panel);
        assertEquals("1:101:1,2:203:2,31:313:31,39:126:39", data.getQuestionnaire());
        assertEquals("Priya Johnson", data.getPhysicianName());
        // The rows arrive after the panel screen starts, so the test waits for them before reading
        // the list.
        waitUntil("the panel", () -> rows(panel, R.id.panel_tests) > 0);
        String shown = shown(panel, R.id.panel_tests);
        // shown is also the assertion message, so a failure prints the whole list. The hepatitis
        // follow-up brings HEP-C into the panel and leaves HEP-B out.
        assertTrue(shown, shown.contains("HEP-C"));
        assertFalse(shown, shown.contains("HEP-B"));
    }

    @Test
    public void recentTestMeansNoTestIsNeeded() {
        Activity getTested = startGetTested("California");
        Activity questionnaire = startQuestionnaire(getTested);
        tap(questionnaire, "I was tested in the last 3 months");
        // This answer ends the questionnaire at once. returnTo hands its result back to Get
        // tested, which then shows the no-test-required text, and the start button then finishes
        // Get tested instead of opening a questionnaire.
        assertTrue(questionnaire.isFinishing());
        returnTo(getTested, questionnaire);
        assertEquals(SafeApp.getVerbiageValueFromKey("NoTestRequired"),
                ((TextView) getTested.findViewById(R.id.txt_screen_description)).getText().toString());
        click(getTested, R.id.start_questionnaire);
        assertTrue(getTested.isFinishing());
    }

    @Test
    public void aStateWithoutPhysiciansIsRefused() {
        startGetTested("Alaska");
        // A state with no physician gets a refusal dialog. The dialog is polled for, because it
        // may appear after the pick returns.
        waitUntil("the refusal", () -> texts(AppDriver.dialog().getWindow().getDecorView())
                .contains("Unfortunately we have no physicians available in Alaska at this time."));
    }

    @Test
    public void hsv2IsAddedOnlyFromItsVideo() {
        Activity panel = toPanel("No, the standard panel");
        // These five tests start out selected, and each tap clears one. The toast after schedule
        // shows that no test is left selected.
        for (String test : new String[]{"HIV", "SYPHILIS", "CHLAMYDIA", "GONORRHEA", "TRICHOMONIASIS"}) {
            tap(panel, test);
        }
        click(panel, R.id.btn_schedule_testing);
        assertEquals(panel.getString(R.string.err_no_test_selected), AppDriver.toast());

        // Tapping HSV2 opens its video dialog instead of selecting it. Only the dialog's add
        // button selects it, so HSV2 is the one test selected afterwards.
        tap(panel, "HSV2");
        assertTrue(AppDriver.dialog() instanceof VideoPlayerDialog);
        tap(AppDriver.dialog(), "Add HSV-2 test");
        click(panel, R.id.btn_schedule_testing);
        assertEquals(List.of("HSV2"), selected(data(next(SelectFacilityActivity.class))));
    }

    @Test
    public void extensivePanelSharesTheStatusAfterConsent() {
        Activity panel = toPanel("Yes, the extensive panel");
        assertTrue(panel instanceof ExtensiveRecPanelActivity);
        assertEquals("$195", ((TextView) panel.findViewById(R.id.testing_panel_cost)).getText().toString());
        // The share switch brings up a consent, and OK and then Yes accept it. That sets the share
        // flag and the opt-in flag checked below.
        click(panel, R.id.switch_fsc_share_container);
        click(panel, R.id.btn_ok);
        click(panel, R.id.btn_yes);
        click(panel, R.id.btn_schedule_testing);

        ScheduleTestingData data = data(next(SelectFacilityActivity.class));
        assertTrue(data.isExtensivePanel() && data.isShareStatusWithFSC() && data.isOptInToPSF());
        assertTrue(selected(data).contains("HIV RNA"));
        assertFalse(selected(data).contains("HSV2"));
    }

    @Test
    public void slotIsBookedInTwelveHourTime() {
        Activity schedule = toSchedule();
        click(schedule, R.id.continueBtn);
        assertEquals("Please choose a time slot to continue.", AppDriver.toast());

        Dialog confirmation = confirmSlotNextMonth(schedule, "12:30 PM");
        MaterialCalendarView calendar = schedule.findViewById(R.id.calendar_view);
        // The expected date is formatted from the calendar's selected day in the long US form that
        // the dialog and the request's display date both use.
        String day = new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(calendar.getSelectedDate().getDate());
        assertEquals(day, ((TextView) confirmation.findViewById(R.id.date_text)).getText().toString());
        assertEquals("12:30 PM", ((TextView) confirmation.findViewById(R.id.time_text)).getText().toString());
        tap(confirmation, "Confirm");

        AppointmentRequest appointment = data(next(InsuranceOptionActivity.class)).getAppointmentRequest();
        // The 12:30 PM slot is sent as 12:30, while the display date keeps the long form.
        assertEquals("12:30", appointment.getTime());
        assertEquals(day, appointment.getDateToShow());
    }

    @Test
    public void todaysPastSlotsAreNotOffered() {
        Activity schedule = toSchedule();
        MaterialCalendarView calendar = schedule.findViewById(R.id.calendar_view);
        // The first slot still ahead at LAB-CA-1: weekdays 8:00-17:00, Saturdays 9:00-13:00.
        Calendar day = Calendar.getInstance();
        // now counts minutes since midnight. first stays -1 until a day with a slot is found, and
        // the loop's update sets today to false after the first pass.
        int now = day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE), first = -1;
        for (boolean today = true; first < 0; today = false) {
            // Times are in minutes: Saturday runs from 540 to 780 and other weekdays from 480 to
            // 1020. Sunday opens at its closing time, so it never has a slot.
            int weekDay = day.get(Calendar.DAY_OF_WEEK), close = weekDay == Calendar.SATURDAY ? 780 : 1020;
            int open = weekDay == Calendar.SUNDAY ? close : weekDay == Calendar.SATURDAY ? 540 : 480;
            // Today's first slot is the next half hour strictly after now. At 10:15, 615 / 30 + 1
            // = 21 gives 630, which is 10:30. At exactly 10:00 it is also 630, so a slot starting
            // right now does not count.
            first = today ? Math.max(open, (now / 30 + 1) * 30) : open;
            // A slot lasts 30 minutes and must end by closing time. At 16:45 on a weekday first is
            // 1020, and 1020 + 30 > 1020, so the search moves to the next day from its opening
            // time.
            if (first + 30 > close) {
                first = -1;
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // If the first day with slots is in the next month, the calendar is paged forward so that
        // day can be selected there.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            calendar.goToNext();
        }
        // The screen selects the day itself once its slots are known. The test only waits for that
        // and compares the result with the day computed above.
        waitUntil("the first day with slots", () -> calendar.getSelectedDate() != null);
        assertEquals(CalendarDay.from(day), calendar.getSelectedDate());
        // first is always a multiple of 30, so the minutes are 00 or 30. 630 gives 10:30 AM, and
        // 750 gives 12:30 PM, because only hours above 12 lose 12 and anything from 720 on is PM.
        String firstSlot = (first / 60 > 12 ? first / 60 - 12 : first / 60) + ":" + (first % 60 == 0 ? "00" : "30")
                + (first >= 720 ? " PM" : " AM");
        assertTrue(shown(schedule, R.id.appointment_list).startsWith(firstSlot + "\n"));
    }

    /** A day the facility is closed (Sundays) shows the empty view, not the slots of the day picked before. */
    @Test
    public void aClosedDayOffersNoSlots() {
        Activity schedule = toSchedule();
        // A slot is picked next month first, so slots are listed before the Sunday is tapped.
        slotNextMonth(schedule, "12:30 PM");
        MaterialCalendarView calendar = schedule.findViewById(R.id.calendar_view);
        Calendar sunday = calendar.getCurrentDate().getCalendar();
        // Steps a day at a time from the shown month's current date until it reaches a Sunday.
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            sunday.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The month shown is the pager's second page, after this month's.
        tap(((ViewGroup) calendar.getChildAt(1)).getChildAt(1), String.valueOf(sunday.get(Calendar.DAY_OF_MONTH)));
        assertEquals(CalendarDay.from(sunday), calendar.getSelectedDate());
        assertEquals("another day's slots stay listed", View.GONE, schedule.findViewById(R.id.appointment_list).getVisibility());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.empty_layout).getVisibility());
    }

    // ---- shared with the checkout and order tests ----

    /** A member with a finished sign-up: verified email and phone, zip, no street address and no card. */
    static void newMember() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember(EMAIL, "Secret123!", "Ann", "Lee", "4155550101");
    }


    /** Logs in, opens Get tested from the drawer and picks the state. */
    static Activity startGetTested(String state) {
        // The main screen is kept in main so that CheckoutTest can later open My orders from it.
        main = AppDriver.logIn(EMAIL, "Secret123!");
        click(main, R.id.menu_get_tested);
        Activity getTested = next(GetTestedActivity.class);
        // getNextStartedActivity takes the tutorial's intent off the application's queue of
        // started activities, so it is not mistaken for a later screen.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the first-time tutorial
        pickState(getTested, state);
        return getTested;
    }

    static Activity startQuestionnaire(Activity getTested) {
        // Start is pressed only after the physician for the picked state has been filled in.
        waitUntil("the physician", () -> ((TextView) getTested.findViewById(R.id.physician_name)).length() > 0);
        click(getTested, R.id.start_questionnaire);
        Activity questionnaire = next(QuestionnaireActivity.class);
        // The question container is empty until the first question is added. Waiting for text
        // there avoids tapping an answer that is not on screen yet.
        waitUntil("the first question", () -> texts(questionnaire.findViewById(R.id.frame_questions_container)).length() > 0);
        return questionnaire;
    }

    /** The shortest way through the questionnaire to a panel, in California. */
    static Activity toPanel(String panelAnswer) {
        Activity questionnaire = startQuestionnaire(startGetTested("California"));
        tap(questionnaire, "A routine check-up, I have no symptoms");
        click(questionnaire, R.id.txt_continue);
        tap(questionnaire, panelAnswer);
        // next() is called without a class because the answer decides which panel screen opens.
        // The extensive answer leads to ExtensiveRecPanelActivity.
        Activity panel = next();
        waitUntil("the panel", () -> rows(panel, R.id.panel_tests) > 0);
        return panel;
    }

    /** The standard panel as recommended, booked at Sacramento Testing Center: the appointment screen. */
    static Activity toSchedule() {
        Activity panel = toPanel("No, the standard panel");
        click(panel, R.id.btn_schedule_testing);
        return bookAtSacramento(next(SelectFacilityActivity.class));
    }

    /** From the facility search: Sacramento Testing Center, its details, and its appointment screen. */
    static Activity bookAtSacramento(Activity facilities) {
        AppDriver.type(facilities, R.id.txt_search_bar, "Sacramento");
        ((TextView) facilities.findViewById(R.id.txt_search_bar)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the facilities", () -> rows(facilities, R.id.searchFacilitiesListRecyclerView) > 0);
        tap(facilities, "Sacramento Testing Center");
        Activity details = next(FacilityDetailsActivity.class);
        click(details, R.id.book_facility_btn);
        Activity schedule = next(ScheduleAppointmentActivity.class);
        // The day shown may have slots or may show the empty view, so the wait ends on either
        // outcome.
        waitUntil("the slots", () -> rows(schedule, R.id.appointment_list) > 0
                || schedule.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        return schedule;
    }

    /** Next month has every slot free: picks one there and continues to the confirmation. */
    static Dialog confirmSlotNextMonth(Activity schedule, String time) {
        slotNextMonth(schedule, time);
        click(schedule, R.id.continueBtn);
        return AppDriver.dialog();
    }

    static void slotNextMonth(Activity schedule, String time) {
        MaterialCalendarView calendar = schedule.findViewById(R.id.calendar_view);
        calendar.goToNext();
        // The wait ends only when the selected day is in the month now shown, so a day still
        // selected from this month does not count.
        waitUntil("next month's slots", () -> calendar.getSelectedDate() != null
                && calendar.getSelectedDate().getMonth() == calendar.getCurrentDate().getMonth());
        tap(schedule, time);
    }

    /** Waits for the loading spinner a screen shows while it asks the backend. */
    static void settle() {
        // The condition holds when there is no dialog, when the dialog is another kind, or when
        // the loading dialog is no longer showing.
        waitUntil("the backend", () -> !(AppDriver.dialog() instanceof LoadingProgressDialog) || !AppDriver.dialog().isShowing());
    }

    /** The next screen, past the system's permission prompts (a test answers those itself). */
    static <T extends Activity> T nextScreen(Class<T> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitUntil("a screen to start", () -> {
            // Intents with no component, such as a permission request, are dropped from the head
            // of the queue. The wait ends once an intent that names a screen is queued.
            while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null) {
                app.getNextStartedActivity();
            }
            return app.peekNextStartedActivity() != null;
        });
        return next(cls);
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    static void returnTo(Activity caller, Activity finished) {
        // The finished screen's own intent serves as the request, together with its result code
        // and result data. Idling the main looper runs whatever the caller does with them.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickState(Activity screen, String state) {
        // The states arrive after the screen starts, so the list must have rows before anything is
        // typed or tapped.
        waitUntil("the states", () -> rows(screen, R.id.recycler_states) > 0);
        AppDriver.type(screen, R.id.txt_search_bar, state);
        tap(screen, state);
    }

    static ScheduleTestingData data(Activity screen) {
        return screen.getIntent().getParcelableExtra("schedule_testing_data");
    }

    static List<String> selected(ScheduleTestingData data) {
        List<String> names = new ArrayList<>();
        // Keeps list order and only the selected tests. The list comes back empty when no test is
        // selected.
        for (RecommendedTest test : data.getArrayRecommendedTest()) {
            if (test.isSelected()) {
                names.add(test.getShortName());
            }
        }
        return names;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // Counts 0 while the list has no adapter yet, so a wait can poll it before the data
        // arrive.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown text as a person would: the nearest view around it that handles clicks. */
    static void tap(View root, String text) {
        // The root is laid out first so that list rows exist and can be found.
        layOut(root);
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" in\n" + texts(root), view);
        // The matched label may have no listener of its own. The loop climbs to the nearest parent
        // that has one, such as the row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Hidden and gone views are skipped along with all their children, so text that is not on
        // screen is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Edit fields are excluded: pickState types the state into the search bar and then taps
        // the row with the same text, and that tap must not land on the field.
        if (view instanceof TextView && !(view instanceof android.widget.EditText) && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth first in order, so when a text appears twice the first
            // visible match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of a view after a layout pass, which gives lists their rows. */
    static String shown(Activity screen, int id) {
        layOut(screen.getWindow().getDecorView());
        return texts(screen.findViewById(id));
    }

    /** Lists get their rows on a layout pass. */
    static void layOut(View root) {
        // Both sizes are exact, 1080 wide and 4000 tall, which leaves a list room for many rows in
        // one pass. The pass runs again on every tap and every call to shown.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }
}
