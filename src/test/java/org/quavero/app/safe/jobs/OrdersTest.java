/*
 * Drives the app's card, order and import-request screens end to end under Robolectric, through
 * the AppDriver helpers and the StandInBackend. Before every test, setUp calls
 * GetTestedTest.newMember. Most tests seed orders or requests straight into the backend, then sign
 * in and walk the screens as a user would. The fields main and orders are set by orderDetails or
 * by the test itself, and later steps return to them. Assertions read screen text, toasts,
 * dialogs, view visibility, or the bytes handed to the PDF viewer.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.quavero.app.safe.AppDriver.click;
import static org.quavero.app.safe.AppDriver.next;
import static org.quavero.app.safe.AppDriver.toast;
import static org.quavero.app.safe.AppDriver.type;
import static org.quavero.app.safe.AppDriver.waitUntil;
import static org.quavero.app.safe.jobs.GetTestedTest.EMAIL;
import static org.quavero.app.safe.jobs.GetTestedTest.returnTo;
import static org.quavero.app.safe.jobs.GetTestedTest.settle;
import static org.quavero.app.safe.jobs.GetTestedTest.shown;
import static org.quavero.app.safe.jobs.GetTestedTest.tap;
import static org.quavero.app.safe.jobs.GetTestedTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.AddCardActivity;
import org.quavero.app.safe.activities.AddressConfirmActivity;
import org.quavero.app.safe.activities.CreditCardsActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.PdfViewerActivity;
import org.quavero.app.safe.activities.SettingsActivity;
import org.quavero.app.safe.activities.facility.SelectFacilityActivity;
import org.quavero.app.safe.activities.orders.ImportTestResultsActivity;
import org.quavero.app.safe.activities.orders.MyOrdersActivity;
import org.quavero.app.safe.activities.orders.OrderDetailsActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Saved cards, order history and its actions, import requests. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * The last main screen and My orders screen opened; orderDetails sets both, and the tests
     * return to orders after a details screen finishes.
     */
    private MainActivity main;
    private Activity orders;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from whatever state newMember sets up rather
        // than from the previous test's cards or orders.
        GetTestedTest.newMember();
    }


    @Test
    public void cardIsAddedAndDeletedBySwipe() {
        click(AppDriver.logIn(EMAIL, "Secret123!"), R.id.menu_settings);
        click(next(SettingsActivity.class), R.id.txt_credit_cards);
        Activity cards = next(CreditCardsActivity.class);
        settle();
        click(cards, R.id.btn_save_card);
        Activity form = next(AddCardActivity.class);
        // The first number differs from the valid one only in its last digit (1 instead of 2), so
        // the save must be refused with the invalid-number toast; the retype below changes only
        // the number, and the expiry and CVC stay as typed.
        type(form, R.id.et_card_number, "4242 4242 4242 4241");
        type(form, R.id.et_expiry, "12/40");
        type(form, R.id.et_cvc, "123");
        click(form, R.id.btn_save_card);
        assertEquals("Your card number is invalid.", toast());
        type(form, R.id.et_card_number, "4242 4242 4242 4242");
        click(form, R.id.btn_save_card);
        // The form finishing is the sign that the card was saved; waitUntil polls until it is.
        waitUntil("the card saved", form::isFinishing);
        // Goes back from the finished form to the cards screen before its list is read.
        returnTo(cards, form);
        settle();
        // A saved card is listed by brand and last four digits, so the 4242 number appears as
        // "VISA • 4242".
        assertTrue(shown(cards, R.id.credit_cards_list).contains("VISA \u2022 4242"));

        // The swipe on the first row is what asks for the delete confirmation; no delete button is
        // clicked.
        swipeLeft(cards.findViewById(R.id.credit_cards_list));
        waitUntil("the confirmation", () -> AppDriver.dialog() != null && AppDriver.dialog().isShowing()
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("Are you sure you want to delete this card?"));
        tap(AppDriver.dialog(), "Yes");
        settle();
        // The one saved card is gone, so the screen falls back to its no-card placeholder.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.container_no_card).getVisibility());
    }

    @Test
    public void labReportAndRequisitionOpenAsPdfs() {
        // The order is seeded on the backend before sign-in, so My orders already lists it when it
        // first loads.
        StandInBackend.placeOrderAtLab(EMAIL, 1, 2);
        // A completed order must show the Completed status and must hide its cancel button.
        StandInBackend.completeLatestOrder(EMAIL);
        Activity details = orderDetails("Montgomery Testing Center");
        assertEquals("Completed", text(details, R.id.tv_order_status));
        assertEquals(View.GONE, details.findViewById(R.id.cancel_btn).getVisibility());

        // Tapping the row opens a chooser dialog, and the view option starts the PDF viewer. The
        // test checks the raw bytes that the viewer received in its intent, not the rendered page.
        click(details, R.id.rv_lab_download);
        tap(AppDriver.dialog(), details.getString(R.string.activity_order_details_view_report));
        assertTrue(new String(pdf(next(PdfViewerActivity.class))).contains("HIV: Negative"));
        click(details, R.id.rv_lab_download_requisition);
        tap(AppDriver.dialog(), details.getString(R.string.activity_order_details_view_requisition));
        Activity requisition = next(PdfViewerActivity.class);
        assertTrue(new String(pdf(requisition)).contains("Lab requisition"));
        // Besides the PDF bytes, the viewer window shows its own title text.
        assertTrue(AppDriver.texts(requisition.getWindow().getDecorView()).contains("Lab Requisition"));
    }

    @Test
    public void openOrderIsCanceled() {
        StandInBackend.placeOrderAtLab(EMAIL, 1, 2);
        Activity details = orderDetails("Montgomery Testing Center");
        click(details, R.id.cancel_btn);
        tap(AppDriver.dialog(), "Yes, cancel");
        // After the cancel is confirmed, a result dialog shows; its cross button closes it before
        // the test goes back to the list.
        settle();
        AppDriver.dialog().findViewById(R.id.cross_dialog).performClick();
        returnTo(orders, details);
        // The list is reloaded after returning, so the row shows the new Canceled status.
        settle();
        assertTrue(shown(orders, R.id.my_orders_recycler_view).contains("Canceled"));
    }

    @Test
    public void anOrderTheLabFinishedCanNoLongerBeCanceled() {
        StandInBackend.placeOrderAtLab(EMAIL, 1, 2);
        Activity details = orderDetails("Montgomery Testing Center");
        // The order is completed only after the details screen has loaded. The screen still offers
        // cancel, and the refusal must come from the backend's answer.
        StandInBackend.completeLatestOrder(EMAIL);
        click(details, R.id.cancel_btn);
        tap(AppDriver.dialog(), "Yes, cancel");
        waitUntil("the refusal", () -> AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
                .contains("This order can no longer be canceled."));
    }

    @Test
    public void orderIsRescheduledOnceTheAddressIsConfirmed() {
        StandInBackend.placeOrderAtLab(EMAIL, 1, 2);
        // Continue on an open order's details starts a new booking: choose the facility, then a
        // slot.
        click(orderDetails("Montgomery Testing Center"), R.id.continueBtn);
        Activity schedule = GetTestedTest.bookAtSacramento(next(SelectFacilityActivity.class));
        GetTestedTest.slotNextMonth(schedule, "12:30 PM");
        click(schedule, R.id.continueBtn);
        Activity form = next(AddressConfirmActivity.class);
        type(form, R.id.et_street, "1 Capitol Mall");
        type(form, R.id.et_city, "Sacramento");
        type(form, R.id.et_state, "California");
        type(form, R.id.et_zip, "95814");
        // The address is confirmed on its own screen; once it finishes, the schedule screen shows
        // the Confirm dialog.
        click(form, R.id.continueBtn);
        waitUntil("the address saved", form::isFinishing);
        returnTo(schedule, form);
        tap(AppDriver.dialog(), "Confirm");
        // The ok button appears only when the reschedule is done, so the test waits for it to be
        // present and visible.
        waitUntil("the reschedule", () -> AppDriver.dialog().findViewById(R.id.btn_ok) != null
                && AppDriver.dialog().findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);
        GetTestedTest.clickIn(AppDriver.dialog(), R.id.btn_ok);
        // "No" answers the dialog that follows, and the app then moves on to the main screen.
        tap(AppDriver.dialog(), "No");
        main = GetTestedTest.nextScreen(MainActivity.class);
        click(main, R.id.menu_my_orders);
        orders = next(MyOrdersActivity.class);
        settle();
        String shown = shown(orders, R.id.my_orders_recycler_view);
        // The list text is passed as the failure message. Lab name and status sit on consecutive
        // lines of the row.
        assertTrue(shown, shown.contains("Sacramento Testing Center\nRescheduled"));
    }

    @Test
    public void importRequestIsShownAndCanceled() {
        // The import request is seeded on the backend before sign-in, so the imports tab lists it.
        StandInBackend.requestRecords(EMAIL, 51);
        click(AppDriver.logIn(EMAIL, "Secret123!"), R.id.menu_my_orders);
        orders = next(MyOrdersActivity.class);
        settle();
        click(orders, R.id.title_imports);
        settle();
        tap(orders, "Priya Johnson");
        Activity request = next(ImportTestResultsActivity.class);
        assertEquals("Requested", text(request, R.id.status_field));

        // The active network's capabilities are saved first. An empty NetworkCapabilities then
        // stands in for them, so the app sees no connection and cancel shows the no-internet toast
        // without calling the backend. The saved capabilities are put back before the real cancel.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = network.getNetworkCapabilities(network.getActiveNetwork());
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        click(request, R.id.cancelBtn);
        assertEquals(request.getString(R.string.err_no_internet), toast());
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        click(request, R.id.cancelBtn);
        tap(AppDriver.dialog(), "Yes, cancel");
        waitUntil("the cancel", request::isFinishing);
        returnTo(orders, request);
        settle();
        assertTrue(shown(orders, R.id.my_imports_recycler_view).contains("Canceled"));

        // a second screen, opened while the request was open, is refused and stays
        Activity stale = AppDriver.open(request.getIntent());
        click(stale, R.id.cancelBtn);
        tap(AppDriver.dialog(), "Yes, cancel");
        settle();
        assertEquals("Import cancel failed.", toast());
        assertFalse(stale.isFinishing());
    }

    /** From the main screen: My orders, and the order at the named lab. */
    private Activity orderDetails(String lab) {
        // Sets main and orders as a side effect, so that callers can later go back to the list.
        main = AppDriver.logIn(EMAIL, "Secret123!");
        click(main, R.id.menu_my_orders);
        orders = next(MyOrdersActivity.class);
        settle();
        tap(orders, lab);
        return next(OrderDetailsActivity.class);
    }

    /**
     * The viewer gets its PDF as a byte array in the "Temp_pdf" extra; the call returns null if
     * that extra is absent.
     */
    private static byte[] pdf(Activity viewer) {
        return viewer.getIntent().getByteArrayExtra("Temp_pdf");
    }

    /** A finger drags the first row from the right edge to the left. */
    private static void swipeLeft(RecyclerView list) {
        // Lays the views out first, so the first child has a real position and height.
        GetTestedTest.layOut(list.getRootView());
        // The touch runs along the vertical middle of the first row.
        float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All events share downTime t, so they form one gesture. Down at x 1000, nine moves of 100
        // px each, 10 ms apart (x 900 down to 100), then up at x 100 at t + 100: 900 px leftward
        // in 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, y, 0));
        for (int i = 1; i <= 9; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 1000 - 100 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
    }
}
