/*
 * Takes a fresh member from Get tested to the checkout, then through terms, billing address, card,
 * coupons, consents, e-signature and finally the order in My orders. The flow is built on
 * GetTestedTest's helpers and on its static main screen. startGetTested stores that screen while
 * toCheckout runs, and the paid-order test later opens My orders from it. A screen started for a
 * result does not report back here on its own, so after each sub-screen finishes, returnTo hands
 * its result to the caller before the checkout is read.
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
import static org.quavero.app.safe.jobs.GetTestedTest.confirmSlotNextMonth;
import static org.quavero.app.safe.jobs.GetTestedTest.returnTo;
import static org.quavero.app.safe.jobs.GetTestedTest.settle;
import static org.quavero.app.safe.jobs.GetTestedTest.tap;
import static org.quavero.app.safe.jobs.GetTestedTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.AddCardActivity;
import org.quavero.app.safe.activities.BillingAddressActivity;
import org.quavero.app.safe.activities.CheckoutConsentsActivity;
import org.quavero.app.safe.activities.CheckoutNewActivity;
import org.quavero.app.safe.activities.CreditCardsActivity;
import org.quavero.app.safe.activities.gettested.ESignatureActivity;
import org.quavero.app.safe.activities.gettested.InsuranceOptionActivity;
import org.quavero.app.safe.activities.oneup.OneUpHealthActivity;
import org.quavero.app.safe.activities.orders.MyOrdersActivity;
import org.quavero.app.safe.activities.orders.OrderDetailsActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Checkout, consents, e-signature and payment, from Get tested to the order in My orders. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() {
        // Uses the same fresh member as GetTestedTest, because its helpers all log in with
        // GetTestedTest.EMAIL.
        GetTestedTest.newMember();
    }


    @Test
    public void paidOrderIsPlacedAndShowsInMyOrders() {
        Activity checkout = toCheckout();
        assertEquals("$99.00", text(checkout, R.id.tv_total_charge));
        assertEquals("@ 12:30 PM", text(checkout, R.id.tv_time));
        // Continue is pressed before the terms box is ticked so that the refusal is seen. Each
        // later press moves on one section: billing address, then payment method, then consents.
        click(checkout, R.id.continueBtn);
        assertEquals("Please agree to the terms & conditions!", toast());
        tick(checkout, R.id.checkbox_terms_n_condition);
        click(checkout, R.id.continueBtn);
        assertEquals(checkout.getString(R.string.add_billing_address), text(checkout, R.id.tv_billing_title));
        saveAddress(checkout, addressForm(checkout));
        click(checkout, R.id.continueBtn);
        assertEquals(checkout.getString(R.string.add_payement_method), text(checkout, R.id.tv_payment_title));
        addCard(checkout);
        assertEquals("Visa ending in 4242", text(checkout, R.id.tv_card));

        click(checkout, R.id.continueBtn);
        Activity consents = next(CheckoutConsentsActivity.class);
        click(consents, R.id.continueBtn);
        assertEquals("Please agree to the consent to continue.", toast());
        tick(consents, R.id.checkbox_agree);
        click(consents, R.id.continueBtn);
        ESignatureActivity signature = next(ESignatureActivity.class);
        assertFalse("Done waits for a signature", signature.findViewById(R.id.doneBtn).isEnabled());
        // Done starts disabled and is pressed only after a stroke has been drawn on the pad.
        sign(signature.findViewById(R.id.signature_pad));
        click(signature, R.id.doneBtn);
        waitUntil("the order", () -> "Appointment\nConfirmed!".equals(
                ((TextView) AppDriver.dialog().findViewById(R.id.tv_status)).getText().toString()));
        // OK closes the status dialog. The Yes that follows answers a calendar question, and that
        // answer asks for calendar permissions with request code 1101.
        GetTestedTest.clickIn(AppDriver.dialog(), R.id.btn_ok);
        tap(AppDriver.dialog(), "Yes");
        assertEquals(1101, shadowOf(signature).getLastRequestedPermission().requestCode);
        // Robolectric only records the request. The test therefore grants both calendar
        // permissions itself and calls the result callback by hand with both granted, after which
        // the app shows its calendar toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        signature.onRequestPermissionsResult(1101, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Appointment added to your calendar.", toast());
        // nextScreen skips started intents that have no component, such as the permission request,
        // and so reaches OneUpHealthActivity.
        GetTestedTest.nextScreen(OneUpHealthActivity.class);

        // main is the screen that startGetTested stored when this test logged in through
        // toCheckout.
        click(GetTestedTest.main, R.id.menu_my_orders);
        Activity orders = next(MyOrdersActivity.class);
        // The orders list comes from the backend, and settle waits out its spinner before the row
        // is tapped.
        settle();
        tap(orders, "Sacramento Testing Center");
        Activity details = next(OrderDetailsActivity.class);
        assertEquals("$99.00", text(details, R.id.tv_total_charge));
        assertEquals("Visa ending in 4242", text(details, R.id.tv_card));
        assertEquals("Scheduled", text(details, R.id.tv_order_status));
    }

    @Test
    public void couponsChangeThePriceAndAFreeOrderNeedsNoCard() {
        Activity checkout = toCheckout();
        applyCoupon(checkout, "SAVE20");
        // $79.20 is $99.00 less 20 percent, and the later $84.00 is $99.00 less $15. One code
        // takes off a share and the other a fixed amount.
        assertEquals("$79.20", text(checkout, R.id.tv_total_charge));
        // Clearing the code field brings the total back to $99.00 without any click.
        type(checkout, R.id.et_enter_code, "");
        assertEquals("$99.00", text(checkout, R.id.tv_total_charge));
        applyCoupon(checkout, "TAKE15");
        assertEquals("$84.00", text(checkout, R.id.tv_total_charge));
        // Pressing apply while a coupon is applied removes it, as the total back at $99.00 shows.
        click(checkout, R.id.tv_coupon_apply);
        assertEquals("$99.00", text(checkout, R.id.tv_total_charge));
        applyCoupon(checkout, "SPRING10");
        assertEquals(checkout.getString(R.string.invalid_coupon), text(checkout, R.id.tv_invalid_coupon));
        assertEquals("$99.00", text(checkout, R.id.tv_total_charge));
        click(checkout, R.id.tv_coupon_apply);
        applyCoupon(checkout, "FREETEST");
        assertEquals("$0.00", text(checkout, R.id.tv_total_charge));

        // The free order's form is first sent with a three-digit zip, which the form refuses with
        // a toast. saveAddress then types the five-digit zip.
        Activity form = addressForm(checkout);
        type(form, R.id.et_zip, "941");
        click(form, R.id.continueBtn);
        assertEquals(form.getString(R.string.zip_invalid_text), toast());
        saveAddress(checkout, form);
        assertTrue(text(checkout, R.id.tv_billing_address).endsWith("Sacramento, California, 95814"));
        tick(checkout, R.id.checkbox_terms_n_condition);
        // With a $0.00 total no card is added, and continue still moves straight on to the
        // consents.
        click(checkout, R.id.continueBtn);
        next(CheckoutConsentsActivity.class);
    }

    @Test
    public void anUnverifiedPhoneIsAskedForBeforeTheAddress() {
        // The flag is set on the backend's member record before toCheckout logs in, so the app
        // loads the member with the flag already false.
        StandInBackend.member(GetTestedTest.EMAIL).addProperty("phoneVerified", false);
        Activity checkout = toCheckout();
        tick(checkout, R.id.checkbox_terms_n_condition);
        click(checkout, R.id.continueBtn);
        // The phone line asks for verification, and the billing title stays text_billing_address
        // instead of the add_billing_address title that the paid test sees at this step.
        assertEquals(checkout.getString(R.string.verify_phone), text(checkout, R.id.tv_user_phone_number));
        assertEquals(checkout.getString(R.string.text_billing_address), text(checkout, R.id.tv_billing_title));
    }

    /** Get tested to the checkout: the standard panel at Sacramento Testing Center next month, no insurance. */
    static Activity toCheckout() {
        Activity schedule = GetTestedTest.toSchedule();
        // confirmSlotNextMonth returns the confirmation dialog, whose Confirm leads to the
        // insurance question. Answering no leads on to the checkout.
        tap(confirmSlotNextMonth(schedule, "12:30 PM"), "Confirm");
        click(next(InsuranceOptionActivity.class), R.id.noBtn);
        Activity checkout = next(CheckoutNewActivity.class);
        settle();
        return checkout;
    }

    static void applyCoupon(Activity checkout, String code) {
        type(checkout, R.id.et_enter_code, code);
        click(checkout, R.id.tv_coupon_apply);
        settle();
    }

    /** The billing address form from checkout, filled but for a right zip. */
    static Activity addressForm(Activity checkout) {
        // The zip is left to the caller, so a test can try a wrong one before saveAddress types
        // 95814.
        click(checkout, R.id.container_billing_address);
        Activity form = next(BillingAddressActivity.class);
        type(form, R.id.et_street, "1 Capitol Mall");
        type(form, R.id.et_city, "Sacramento");
        type(form, R.id.et_state, "California");
        return form;
    }

    static void saveAddress(Activity checkout, Activity form) {
        type(form, R.id.et_zip, "95814");
        click(form, R.id.continueBtn);
        // isFinishing turns true only once the form has accepted the address. Only then is the
        // form's result handed back to the checkout.
        waitUntil("the address saved", form::isFinishing);
        returnTo(checkout, form);
    }

    /** From checkout: the saved cards, a new Visa card, and that card picked for the order. */
    static void addCard(Activity checkout) {
        click(checkout, R.id.container_card);
        Activity cards = next(CreditCardsActivity.class);
        settle();
        click(cards, R.id.btn_save_card);
        Activity form = next(AddCardActivity.class);
        // The number is typed with spaces, as a person would type it. The list later shows the
        // card as VISA • 4242 and the checkout as Visa ending in 4242.
        type(form, R.id.et_card_number, "4242 4242 4242 4242");
        type(form, R.id.et_expiry, "12/40");
        type(form, R.id.et_cvc, "123");
        click(form, R.id.btn_save_card);
        waitUntil("the card saved", form::isFinishing);
        returnTo(cards, form);
        settle();
        // Tapping the new row picks the card, and returnTo then hands the card list's result to
        // the checkout.
        tap(cards, "VISA \u2022 4242");
        returnTo(checkout, cards);
    }

    static void tick(Activity screen, int id) {
        ((CompoundButton) screen.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws one stroke on the signature pad with a finger. */
    static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        // The down, move and up events share the down time t and have event times 50 ms apart.
        // They go through dispatchTouchEvent, so the pad's own touch handling draws the stroke
        // that enables Done.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
