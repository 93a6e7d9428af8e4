/*
 * Drives the app's insurance screens through Robolectric against StandInBackend: manual entry,
 * card scanning, the policy-holder form, and the eligibility, discount and checkout outcomes.
 * setUp clears the backend and registers one member, and each test then reaches an insurance
 * screen through myInsurance or another test class's flow. The helpers share no fields. They chain
 * through AppDriver.next, which takes the next screen of a given class, and returnTo, which goes
 * back from a child screen to its host, so steps must be called in the order the screens open.
 * shown() reads the latest dialog, and idle() drains the main looper so that dialog callbacks run
 * before the next check.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.quavero.app.safe.AppDriver.click;
import static org.quavero.app.safe.AppDriver.next;
import static org.quavero.app.safe.AppDriver.texts;
import static org.quavero.app.safe.AppDriver.type;
import static org.quavero.app.safe.AppDriver.waitUntil;
import static org.quavero.app.safe.jobs.GetTestedTest.returnTo;
import static org.quavero.app.safe.jobs.GetTestedTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.norrilin.acuantcamera.camera.NorrilinCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.FindInsuranceActivity;
import org.quavero.app.safe.activities.InsuranceInfoActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.MyInsuranceActivityNew;
import org.quavero.app.safe.activities.SettingsActivity;
import org.quavero.app.safe.activities.gettested.InsuranceOptionActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.helpers.StatePickerActivity;
import org.quavero.app.safe.models.insurance.InsuranceDiscountActivity;
import org.quavero.app.safe.models.insurance.InsuranceEligibilityFailedActivity;
import org.quavero.app.safe.norrilin.ConfirmInsuranceActivity;
import org.quavero.app.safe.norrilin.ConfirmationActivity;
import org.quavero.app.safe.norrilin.NorrilinSDKManager;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Insurance entered by hand or scanned from the card, and its eligibility outcomes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsuranceTest {

    /**
     * One address serves login, the backend setup and the saved-record lookups, so every record
     * read belongs to the member who logged in.
     */
    static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        // useBackend comes first, then reset drops records from earlier tests, so each test starts
        // with only the member added here.
        AppDriver.useBackend();
        StandInBackend.reset();
        // This password must match the one myInsurance logs in with.
        StandInBackend.addMember(EMAIL, "Secret123!", "Ann", "Lee", "4155550101");
    }

    /**
     * The add button does nothing until a policy number is typed. A coverage date is then picked,
     * the plan is confirmed covered, and the saved record survives a restart of the app.
     */
    @Test
    public void insuranceEnteredByHandIsCovered() {
        MyInsuranceActivityNew screen = myInsurance();
        click(screen, R.id.manual_add_insurance);
        choosePayer(screen, "California", "Acme Health Plan");
        click(screen, R.id.addInsuranceBtn);
        // shown() reads the latest dialog, so this proves only that no eligibility dialog opened
        // after the first tap.
        assertFalse("the add button waits for the policy number", shown().contains("Verifying Eligibility"));

        type(screen, R.id.policy_number_edit_text, "ACM-1001");
        click(screen, R.id.coverage_date_et);
        DatePickerDialog coverage = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March, which the restarted screen later
        // shows as 03 in its MM/dd/yy text.
        coverage.updateDate(2024, 2, 1);
        coverage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback fill the field before the add button reads it.
        idle();
        click(screen, R.id.addInsuranceBtn);
        waitUntil("covered", () -> shown().contains("Your insurance provider has been added."));
        // The OK button finishes the insurance screen, which the next assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        // The backend keeps the state as its two-letter code, CA for California.
        JsonObject saved = StandInBackend.insurance(EMAIL);
        assertEquals("CA", saved.get("insuranceState").getAsString());
        assertTrue(saved.get("isEligible").getAsBoolean());

        // the app started again: Insurance shows the saved record with its coverage date
        AppDriver.launch();
        click(next(MainActivity.class), R.id.menu_settings);
        click(next(SettingsActivity.class), R.id.txt_insurance);
        MyInsuranceActivityNew again = next(MyInsuranceActivityNew.class);
        waitUntil("the saved insurance", () -> again.findViewById(R.id.linear_insurance_exist_container).isShown());
        assertEquals("03/01/24", text(again, R.id.coverage_date_et));
    }

    @Test
    public void policyHolderDetailsFailEligibilityFirstOfferingTestingFor99ThenProceedAnyway() {
        // The policy-holder form refuses a partial entry. Eligibility then fails twice: the first
        // failure offers a $99 test, the second offers to proceed anyway.
        MyInsuranceActivityNew screen = myInsurance();
        click(screen, R.id.manual_add_insurance);
        choosePayer(screen, "California", "Harbor Benefits");
        type(screen, R.id.policy_number_edit_text, "HB-77");
        // Tapping the not-policy-holder container opens the holder's own details form.
        click(screen, R.id.container_not_policy_holder);
        InsuranceInfoActivity holder = next(InsuranceInfoActivity.class);
        type(holder, R.id.edit_first_name, "Bob");
        // Only the first name is filled, so continue is refused with a dialog asking for the
        // holder's details.
        click(holder, R.id.btn_continue);
        assertTrue(shown().contains("Please enter the policy holder's details."));

        type(holder, R.id.edit_last_name, "Lee");
        type(holder, R.id.edit_phone_number, "4155550199");
        // The birthday field opens its date picker on focus rather than on click, so focus is
        // requested and the looper idled before the dialog is read.
        holder.findViewById(R.id.edit_birthday).requestFocus();
        idle();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1960, 4, 20);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(holder, R.id.btn_continue);
        // The holder details are sent with the insurance even though eligibility fails, as the
        // backend record read below shows.
        Activity failed = next(InsuranceEligibilityFailedActivity.class);
        assertEquals("Get tested for $99", text(failed, R.id.txt_get_tested));
        assertEquals("Bob", StandInBackend.insurance(EMAIL).getAsJsonObject("dependantPolicyHolderDetail").get("firstName").getAsString());

        // Back from the failure screen returns to the holder form, and a second continue runs the
        // check again.
        click(failed, R.id.icon_back);
        click(holder, R.id.btn_continue);
        Activity again = next(InsuranceEligibilityFailedActivity.class);
        // A repeat failure swaps the $99 offer for the option to proceed anyway.
        assertEquals("Proceed anyway", text(again, R.id.txt_get_tested));
    }

    @Test
    public void scannedCardIsCheckedAndGetsTheDiscount() {
        MyInsuranceActivityNew screen = myInsurance();
        // At 317 by 200 pixels, a ratio of about 1.59, the card passes classification. The next
        // test uses 200 by 200, which fails.
        ConfirmInsuranceActivity confirm = scan(screen, 317, 200);
        assertNotNull(((ImageView) confirm.findViewById(R.id.iv_back)).getDrawable());
        // The provider field opens the payer search. choosePayer picks Texas there as well,
        // matching the state chosen before scanning.
        click(confirm, R.id.insurance_provider_edit_text);
        choosePayer(confirm, "Texas", "Pinnacle Insurance");
        type(confirm, R.id.insurance_id_edit_text, "PIN-42");
        click(confirm, R.id.continueBtn);
        Activity discount = next(InsuranceDiscountActivity.class);
        // The scanned plan does not cover the test, so the discount screen follows the confirm
        // step.
        assertEquals("Your policy does not cover this test.", text(discount, R.id.txt_msg));
        JsonObject saved = StandInBackend.insurance(EMAIL);
        assertEquals("TX", saved.get("insuranceState").getAsString());
        // Both scanned sides are stored on the member's insurance record alongside the typed
        // fields.
        assertNotNull(saved.get("imageFront"));
        assertNotNull(saved.get("imageBack"));
    }

    @Test
    public void aPictureThatIsNoCardFailsClassification() {
        MyInsuranceActivityNew screen = myInsurance();
        // scanSides is used instead of scan because a failed classification never opens the
        // confirm screen, only an error dialog.
        scanSides(screen, 200, 200);
        waitUntil("the error", () -> shown().contains("The document could not be classified"));
    }

    @Test
    public void discountWhileGettingTestedLowersThePriceAndCancelEmailsTheCoupon() {
        // A slot is booked through the get-tested flow, and answering yes to insurance opens the
        // insurance screen from that booking.
        Activity schedule = GetTestedTest.toSchedule();
        GetTestedTest.tap(GetTestedTest.confirmSlotNextMonth(schedule, "12:30 PM"), "Confirm");
        click(next(InsuranceOptionActivity.class), R.id.yesBtn);
        MyInsuranceActivityNew screen = next(MyInsuranceActivityNew.class);
        // Queued starts such as the facility question are dropped, so the payer search is the next
        // started screen.
        unansweredQuestionsAside();
        click(screen, R.id.manual_add_insurance);
        choosePayer(screen, "California", "Summit Care");
        type(screen, R.id.policy_number_edit_text, "SUM-5");
        click(screen, R.id.addInsuranceBtn);
        Activity discount = next(InsuranceDiscountActivity.class);
        assertEquals("Get tested for $79", text(discount, R.id.txt_get_tested));
        // The discounted price is kept in a static field on the insurance screen, which later
        // steps of the booking read.
        assertEquals(79, MyInsuranceActivityNew.price);

        click(discount, R.id.txt_cancel);
        // The confirmation dialog appears only after the coupon message has been sent, so the
        // message can be checked before answering.
        waitUntil("the coupon sent", () -> shown().contains("Are you sure you want to cancel test schedule?"));
        assertTrue(StandInBackend.lastMessage(EMAIL).contains("$20 off"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the cancel ends the booking on the main screen.
        next(MainActivity.class);
    }

    @Test
    public void insuranceAddedAtCheckoutReturnsToThatCheckout() {
        Activity checkout = CheckoutTest.toCheckout();
        // Dropping the queued facility question keeps the insurance screen, started by the tap
        // below, as the next screen.
        unansweredQuestionsAside();
        click(checkout, R.id.container_insurance);
        MyInsuranceActivityNew screen = next(MyInsuranceActivityNew.class);
        click(screen, R.id.manual_add_insurance);
        choosePayer(screen, "California", "Golden Coast Health");
        type(screen, R.id.policy_number_edit_text, "GCH-3");
        click(screen, R.id.addInsuranceBtn);
        waitUntil("covered", () -> shown().contains("Your insurance provider has been added."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The insurance screen's result goes back to the same checkout instance rather than
        // starting a new one.
        returnTo(checkout, screen);
        // No activity is left queued, which shows the checkout was not started a second time.
        assertNull("no second checkout", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Golden Coast Health", text(checkout, R.id.tv_insurance_name));
    }

    /** The card reader stand-in reads no printed text: what a reader found is handed on as the manager does. */
    @Test
    public void scannedProviderAndGroupNumberFillTheirOwnFields() {
        // The callback is given a reader's results directly: provider, id, group, plan type, date,
        // name, two bitmaps and a processing dialog. The second bitmap is an immutable copy, so
        // the two sides are different objects.
        MyInsuranceActivityNew screen = myInsurance();
        Bitmap side = Bitmap.createBitmap(317, 200, Bitmap.Config.ARGB_8888);
        new NorrilinSDKManager(screen, true).showHealthCardResults("Acme Health Plan", "ACM-7", "GRP-9", "PPO", "03/05/21",
                "Ann Lee", side, side.copy(Bitmap.Config.ARGB_8888, false), new ProcessingDialog(screen, "Processing"));
        ConfirmInsuranceActivity confirm = next(ConfirmInsuranceActivity.class);
        // A dialog quotes the provider that was found, and confirming it copies the value into the
        // form.
        waitUntil("the provider found", () -> shown().contains("\"Acme Health Plan\""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Acme Health Plan", text(confirm, R.id.insurance_provider_edit_text));
        // The group number lands in its own field, not in the insurance id field.
        assertEquals("GRP-9", text(confirm, R.id.group_number_edit_text));
    }

    // ---- steps ----

    /** From the app's start: log in, Settings, Insurance, with nothing saved yet. */
    private static MyInsuranceActivityNew myInsurance() {
        // logIn returns the main screen, whose drawer holds the settings entry.
        Activity main = AppDriver.logIn(EMAIL, "Secret123!");
        click(main, R.id.menu_settings);
        Activity settings = next(SettingsActivity.class);
        click(settings, R.id.txt_insurance);
        MyInsuranceActivityNew screen = next(MyInsuranceActivityNew.class);
        // Waiting for the empty-state container ties this helper to a member with no saved
        // insurance.
        waitUntil("no insurance yet", () -> screen.findViewById(R.id.linear_no_insurance_container).isShown());
        return screen;
    }

    /** The payer search the screen opened: the state (unless given already), then the payer, handed back. */
    private static void choosePayer(Activity host, String state, String payer) {
        // The caller's click must already have started the payer search, because next() only takes
        // the screen that was started.
        Activity find = next(FindInsuranceActivity.class);
        // A null state skips the picker, for a search whose state is already known.
        if (state != null) GetTestedTest.pickState(find, state);
        // Payers load asynchronously, so tapping by text waits until the list has rows.
        waitUntil("the payers", () -> GetTestedTest.rows(find, R.id.insurancesRecyclerView) > 0);
        GetTestedTest.tap(find, payer);
        // returnTo hands the chosen payer back to the screen that opened the search.
        returnTo(host, find);
    }

    /** Scans both sides of a card of the given size in pixels, confirms each, and gives the confirm screen. */
    private static ConfirmInsuranceActivity scan(Activity host, int width, int height) {
        scanSides(host, width, height);
        return next(ConfirmInsuranceActivity.class);
    }

    private static void scanSides(Activity host, int width, int height) {
        // Camera permission is granted before the scan button, so no permission prompt comes
        // between the steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(host, R.id.scan_add_insurance);
        // Scanning asks for the state first. It is always Texas, which is why a scanned card is
        // saved as TX.
        Activity state = next(StatePickerActivity.class);
        GetTestedTest.pickState(state, "Texas");
        returnTo(host, state);
        // Two passes, one per card side. Each side is photographed and confirmed on its own screen
        // before the next one.
        for (int side = 0; side < 2; side++) {
            photograph(host, width, height);
            Activity confirmation = next(ConfirmationActivity.class);
            click(confirmation, R.id.confirmButton);
            returnTo(host, confirmation);
        }
    }

    /** The document camera asks the device's camera app, which answers with a card lying on a white table. */
    private static void photograph(Activity host, int width, int height) {
        // The document camera starts the device's capture intent, which Robolectric records on the
        // application rather than running.
        Activity camera = next(NorrilinCameraActivity.class);
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The picture is 60 pixels larger each way, leaving a 30-pixel white margin. For 317 by
        // 200 it is 377 by 260, with the blue card covering 30,30 to 347,230.
        Bitmap picture = Bitmap.createBitmap(width + 60, height + 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint card = new Paint();
        card.setColor(Color.rgb(21, 101, 192));
        new Canvas(picture).drawRect(30, 30, 30 + width, 30 + height, card);
        // The image goes back in the "data" extra, the thumbnail form ACTION_IMAGE_CAPTURE returns
        // when no output URI is given.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // Returning to the host lets the camera's result reach the screen that started the scan.
        returnTo(host, camera);
    }

    /** The facility screen's question for the location stays unanswered. */
    private static void unansweredQuestionsAside() {
        // Clearing every queued start also drops any other pending screen, so callers clear only
        // before the tap they want to follow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The texts of the dialog on top. */
    private static String shown() {
        // The latest dialog may already be dismissed, so callers check its text, not whether it is
        // showing.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including dialog callbacks posted by button
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
