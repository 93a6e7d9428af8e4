/*
 * Drives a logged-in member through the Settings screen against StandInBackend, which each test
 * resets and then seeds with one member, Ann, before logging in. Each test reaches Settings
 * through settings(), which waits for the loading dialog to close, so the switches and fields hold
 * the member's stored values before anything is tapped. Switch and dialog-button presses go
 * through tap(), which drains the main looper so their listeners have run before the backend
 * record or the dialog text is checked. The emergency-contact tests open that screen with
 * emergencyContact() and read results from the backend record and from the current dialog's
 * message view.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.EditEmailPhoneActivity;
import org.quavero.app.safe.activities.EmergencyContactActivity;
import org.quavero.app.safe.activities.SettingsActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notification and badge switches, emergency contact, share and rate the app, from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Ann's credentials are used both to seed the backend and to log in, so the two always agree.
     */
    private static final String EMAIL = "ann@example.com", PASSWORD = "Secret123!";

    @Before
    public void setUp() {
        AppDriver.useBackend();
        // Clearing the backend before adding Ann means no member record carries changes from an
        // earlier test.
        StandInBackend.reset();
        StandInBackend.addMember(EMAIL, PASSWORD, "Ann", "Lee", "4155550101");
    }

    @Test
    public void switchesOffEmailNotificationsAndBadgeSharing() {
        SettingsActivity settings = settings();
        tap(settings.findViewById(R.id.switch_email));
        // Each switch change is checked on the backend record rather than on the switch, so the
        // test passes only once the change has reached the server.
        AppDriver.waitUntil("email off", () -> !StandInBackend.member(EMAIL).get("emailNotification").getAsBoolean());
        tap(settings.findViewById(R.id.switch_safe_badge));
        AppDriver.waitUntil("badge off", () -> !StandInBackend.member(EMAIL).get("badgesharingenabled").getAsBoolean());
        // Text notifications are still on, which shows that the two taps changed only their own
        // settings.
        assertTrue(StandInBackend.member(EMAIL).get("messageNotification").getAsBoolean());
    }

    @Test
    public void textNotificationsNeedAVerifiedPhone() {
        JsonObject member = StandInBackend.member(EMAIL);
        // Both flags are set on the stored record before settings() logs in, so the screen loads
        // with text notifications off and the phone unverified.
        member.addProperty("messageNotification", false);
        member.addProperty("phoneVerified", false);
        SettingsActivity settings = settings();
        tap(settings.findViewById(R.id.switch_message));
        AppDriver.next(EditEmailPhoneActivity.class);
        // Both the switch and the stored flag stay off, because turning texts on with an
        // unverified phone leads to EditEmailPhoneActivity instead of saving.
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_message)).isChecked());
        assertFalse(StandInBackend.member(EMAIL).get("messageNotification").getAsBoolean());
    }

    @Test
    public void savesAnEmergencyContactAfterConfirmationAndAChange() {
        SettingsActivity settings = settings();
        EmergencyContactActivity contact = emergencyContact(settings);
        AppDriver.type(contact, R.id.edit_first_name, "Bob");
        AppDriver.type(contact, R.id.edit_phone_number, "4155550123");
        AppDriver.type(contact, R.id.edit_email, "bob@example.com");
        // A ZIP+4 value such as 94103-1234 is accepted by the form.
        AppDriver.type(contact, R.id.edit_zip_code, "94103-1234");
        AppDriver.click(contact, R.id.et_state);
        AppDriver.pick(contact, "Oregon");
        // Sending the form raises a confirmation dialog, and the contact is saved only after its
        // positive button is tapped.
        AppDriver.click(contact, R.id.linear_right_container);
        tap(((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.waitUntil("the contact saved", () -> "Your emergency contact has been saved.".equals(message()));
        JsonObject saved = StandInBackend.emergencyContact(EMAIL);
        assertEquals("Bob", saved.get("firstName").getAsString());
        assertEquals("4155550123", saved.get("phone").getAsString());
        assertEquals("Oregon", saved.get("state").getAsString());

        // The positive button of the "saved" dialog that follows closes the contact screen.
        tap(((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(contact.isFinishing());
        // Reopening the screen reloads the stored contact, so the phone saved as 4155550123 is
        // shown formatted as (415) 555-0123.
        contact = emergencyContact(settings);
        assertEquals("(415) 555-0123", ((TextView) contact.findViewById(R.id.edit_phone_number)).getText().toString());
        assertEquals("Oregon", ((TextView) contact.findViewById(R.id.et_state)).getText().toString());
        // Sending the reloaded form unchanged gives a toast and no dialog.
        AppDriver.click(contact, R.id.linear_right_container);
        assertEquals("No changes made", AppDriver.toast());
    }

    @Test
    public void refusesABadPhoneAndEmail() {
        EmergencyContactActivity contact = emergencyContact(settings());
        // Six phone digits and an email with nothing after the @ fail together with one combined
        // message, and no contact is stored.
        AppDriver.type(contact, R.id.edit_phone_number, "415555");
        AppDriver.type(contact, R.id.edit_email, "bob@");
        AppDriver.type(contact, R.id.edit_zip_code, "94103");
        AppDriver.click(contact, R.id.linear_right_container);
        assertEquals("Please enter correct phone number and a valid email.", message());
        assertNull(StandInBackend.emergencyContact(EMAIL));
    }

    @Test
    public void sharesTheReferralLinkOnceOnline() {
        SettingsActivity settings = settings();
        ConnectivityManager connectivity = settings.getSystemService(ConnectivityManager.class);
        // The current network is kept so the connection can be restored after the offline attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.click(settings, R.id.txt_share_app);
        assertEquals("No internet connection. Please try again.", AppDriver.toast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppDriver.click(settings, R.id.txt_share_app);
        // The chooser may start only after a backend round trip, so the test waits until some
        // activity has started before taking it.
        AppDriver.waitUntil("the chooser", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("Get tested privately and share your status\\. Join me: http://127\\.0\\.0\\.1:\\d+/r/\\w+"));
    }

    @Test
    public void ratesTheAppInTheStoreOrElseOnTheWeb() {
        SettingsActivity settings = settings();
        AppDriver.click(settings, R.id.txt_rate_app);
        // Started activities are not checked against installed apps at this point, so the first
        // attempt's recorded intent carries the store's market URI.
        assertEquals(Uri.parse("market://details?id=com.example.app"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // no store app on the device: the store's web page in a browser
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checking on, starting an intent that nothing resolves throws an exception. The
        // market intent therefore fails, and the app falls back to the web URI, which is the only
        // one given a browser above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppDriver.click(settings, R.id.txt_rate_app);
        assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    /** From the app's start to Settings, with the member loaded. */
    private static SettingsActivity settings() {
        AppDriver.click(AppDriver.logIn(EMAIL, PASSWORD), R.id.menu_settings);
        SettingsActivity settings = AppDriver.next(SettingsActivity.class);
        // A dialog stays up while the member loads, and its closing marks that the switches hold
        // stored values.
        AppDriver.waitUntil("the member loaded", () -> !AppDriver.dialog().isShowing());
        return settings;
    }

    private static EmergencyContactActivity emergencyContact(SettingsActivity settings) {
        AppDriver.click(settings, R.id.txt_emergency_contact);
        EmergencyContactActivity contact = AppDriver.next(EmergencyContactActivity.class);
        // This waits in the same way for the contact's own loading dialog, so the fields hold the
        // stored contact before anything is typed.
        AppDriver.waitUntil("the contact loaded", () -> !AppDriver.dialog().isShowing());
        return contact;
    }

    /** A tap on a switch or a dialog button: their listeners run after the tap (a switch has no click listener). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the text of the current dialog's message view, or null when that dialog has no such
     * view.
     */
    private static String message() {
        TextView message = AppDriver.dialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
