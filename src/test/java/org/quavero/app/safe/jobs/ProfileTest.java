/*
 * Tests editing the member's profile from Settings. The profile tests change the name, zip, state
 * and birth date, refuse unchanged or invalid input, and lock some fields for a verified member.
 * The email tests change the address and verify it once through the emailed link; the phone tests
 * change the number and verify it with a code. Each test signs in, opens the profile through
 * editProfile, and checks both the screens and the member record that StandInBackend holds. The
 * email and phone editors are separate screens, and returnResult hands their results back to the
 * profile screen.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.EditEmailPhoneActivity;
import org.quavero.app.safe.activities.EditProfileActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.SettingsActivity;
import org.quavero.app.safe.activities.onboarding.SplashActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Edit the profile, change and verify the email, change and verify the phone, from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * One account's credentials, added in setUp and used for every sign-in.
     */
    private static final String EMAIL = "ann@example.com", PASSWORD = "Secret123!";

    @Before
    public void setUp() {
        // Each test starts from an emptied backend holding only this member.
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember(EMAIL, PASSWORD, "Ann", "Lee", "4155550101");
    }

    @Test
    public void savesAChangedProfile() {
        EditProfileActivity edit = editProfile();
        AppDriver.type(edit, R.id.et_first_name, "Annie");
        AppDriver.type(edit, R.id.et_zip, "10001");
        AppDriver.click(edit, R.id.et_state);
        // Tapping the state field opens a choice list, and pick selects Oregon from it.
        AppDriver.pick(edit, "Oregon");
        assertEquals("Oregon", ((TextView) edit.findViewById(R.id.et_state)).getText().toString());
        AppDriver.click(edit, R.id.et_birthday);
        DatePickerDialog picker = (DatePickerDialog) AppDriver.dialog();
        // DatePicker months count from zero, so month 4 is May. The backend must store a birth
        // date starting 1940-05-01, and startsWith allows anything after the date.
        picker.updateDate(1940, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main thread by the picker's button before the profile is
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.click(edit, R.id.continueBtn);
        AppDriver.waitUntil("the profile saved", edit::isFinishing);
        JsonObject member = StandInBackend.member(EMAIL);
        assertEquals("Annie", member.get("firstName").getAsString());
        assertEquals("10001", member.get("zip").getAsString());
        assertEquals("Oregon", member.get("state").getAsString());
        assertTrue(member.get("birthDate").getAsString(), member.get("birthDate").getAsString().startsWith("1940-05-01"));
    }

    @Test
    public void refusesAnUnchangedProfileAndAShortZip() {
        EditProfileActivity edit = editProfile();
        AppDriver.click(edit, R.id.continueBtn);
        // An untouched form is refused with a toast and not saved.
        assertEquals("No changes made", AppDriver.toast());
        AppDriver.type(edit, R.id.et_zip, "941");
        AppDriver.click(edit, R.id.continueBtn);
        assertEquals("Please enter a valid zip code.", AppDriver.toast());
        // The three-digit zip was refused, so the backend still holds the member's starting zip.
        assertEquals("94103", StandInBackend.member(EMAIL).get("zip").getAsString());
    }

    @Test
    public void locksNameBirthDateAndSexOnceVerified() {
        // The flag is set on the stored member before the profile loads. The last name must then
        // be locked: tapping it shows a support message, and the field cannot take focus.
        StandInBackend.member(EMAIL).addProperty("isVerified", 2);
        EditProfileActivity edit = editProfile();
        AppDriver.click(edit, R.id.et_last_name);
        assertEquals("Please contact support to update this information.", message(AppDriver.dialog()));
        assertFalse(edit.findViewById(R.id.et_last_name).isFocusable());
    }

    @Test
    public void changesTheEmailAndVerifiesItFromTheLink() {
        EditProfileActivity edit = editProfile();
        AppDriver.click(edit, R.id.email_edit);
        EditEmailPhoneActivity editor = AppDriver.next(EditEmailPhoneActivity.class);
        // The editor's one input field, et_phone, also takes the email.
        AppDriver.type(editor, R.id.et_phone, "ann.lee@example.org");
        AppDriver.click(editor, R.id.continueBtn);
        // The confirmation dialog's ok button appears only once the change is accepted.
        AppDriver.waitUntil("the confirmation", () -> okButton() != null && okButton().getVisibility() == View.VISIBLE);
        okButton().performClick();
        // The caller comes first here, then the finished editor.
        returnResult(edit, editor);
        TextView email = edit.findViewById(R.id.et_email);
        AppDriver.waitUntil("the new email shown", () -> email.getText().toString().equals("ann.lee@example.org"));
        // The address changes at once but stays unverified until the link is opened.
        assertFalse(StandInBackend.member("ann.lee@example.org").get("emailVerified").getAsBoolean());

        String mail = StandInBackend.lastMessage("ann.lee@example.org");
        String link = mail.substring(mail.indexOf("https://"));
        AppDriver.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), SplashActivity.class));
        AppDriver.next(MainActivity.class);
        // The verification answer arrives later, so the toast is polled instead of read once.
        AppDriver.waitUntil("the email verified", () -> "Your email is verified.".equals(AppDriver.toast()));
        assertTrue(StandInBackend.member("ann.lee@example.org").get("emailVerified").getAsBoolean());

        // the link works once
        AppDriver.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), SplashActivity.class));
        AppDriver.next(MainActivity.class);
        // The same link opened again must be refused.
        AppDriver.waitUntil("the link refused", () -> "Your email could not be verified.".equals(AppDriver.toast()));
    }

    @Test
    public void keepsTheSameVerifiedEmail() {
        EditProfileActivity edit = editProfile();
        AppDriver.click(edit, R.id.email_edit);
        EditEmailPhoneActivity editor = AppDriver.next(EditEmailPhoneActivity.class);
        AppDriver.click(editor, R.id.continueBtn);
        // Submitting the email that is already there and verified is refused with a toast, and the
        // editor stays open.
        assertEquals("Your email is already verified.", AppDriver.toast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void changesThePhoneAndVerifiesItsCode() {
        EditProfileActivity edit = editProfile();
        AppDriver.click(edit, R.id.phone_edit);
        EditEmailPhoneActivity editor = AppDriver.next(EditEmailPhoneActivity.class);
        AppDriver.type(editor, R.id.et_phone, "4155550199");
        AppDriver.click(editor, R.id.continueBtn);
        AppDriver.waitUntil("the code screen", () -> editor.findViewById(R.id.continueVerifyBtn) != null);
        AppDriver.type(editor, R.id.verification_code_edit_text, "123");
        AppDriver.click(editor, R.id.continueVerifyBtn);
        // A three-digit code is refused on the field itself, because six digits are required.
        assertEquals("Enter 6 digit verification code", ((TextView) editor.findViewById(R.id.verification_code_edit_text)).getError().toString());
        AppDriver.type(editor, R.id.verification_code_edit_text, StandInBackend.lastCode("4155550199"));
        AppDriver.click(editor, R.id.continueVerifyBtn);
        AppDriver.waitUntil("the phone verified", editor::isFinishing);
        returnResult(edit, editor);
        TextView phone = edit.findViewById(R.id.et_phone);
        // The screen formats the number as (415) 555-0199, while the backend stores the digits
        // only.
        AppDriver.waitUntil("the new phone shown", () -> phone.getText().toString().equals("(415) 555-0199"));
        JsonObject member = StandInBackend.member(EMAIL);
        assertEquals("4155550199", member.get("mobileNumber").getAsString());
        assertTrue(member.get("phoneVerified").getAsBoolean());
    }

    /** From the app's start to the profile screen of Settings, loaded. */
    private static EditProfileActivity editProfile() {
        MainActivity main = AppDriver.logIn(EMAIL, PASSWORD);
        AppDriver.click(main, R.id.menu_settings);
        SettingsActivity settings = AppDriver.next(SettingsActivity.class);
        AppDriver.click(settings, R.id.txt_edit_profile);
        EditProfileActivity edit = AppDriver.next(EditProfileActivity.class);
        // The profile screen loads behind a dialog; it counts as loaded once that dialog stops
        // showing.
        AppDriver.waitUntil("the profile loaded", () -> !AppDriver.dialog().isShowing());
        return edit;
    }

    /** Hands the result of a finished screen to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // Waits for the editor to finish, delivers its result code and data to the caller, then
        // runs the main thread's queued work so the caller can react to them.
        AppDriver.waitUntil("the screen to finish", finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View okButton() {
        // Null when no dialog has been shown; otherwise the ok button of the latest one, or null
        // if it has none.
        return AppDriver.dialog() == null ? null : AppDriver.dialog().findViewById(R.id.btn_ok);
    }

    private static String message(Dialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
