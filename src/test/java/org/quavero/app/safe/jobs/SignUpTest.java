/*
 * Runs the onboarding flows from a fresh launch against an emptied StandInBackend: the tutorial
 * carousel on the Start screen, a full sign-up, an email already on file, and a sign-up left after
 * its first step and resumed at the next login. signUp() fills and sends the first step, and
 * personalInfo() fills the second. The full sign-up then goes through the phone code, the passcode
 * keypad, the fingerprint and profile-photo screens, and finally sign-out. Results are checked on
 * SafeApp's stored user, passcode and email, and on the backend's member and device records.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.synnapps.carouselview.CarouselView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.SettingsActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.onboarding.PinDialerActivity;
import org.quavero.app.safe.activities.onboarding.ProfilePicSelectionActivity;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.activities.onboarding.StartActivity;
import org.quavero.app.safe.activities.onboarding.TouchAndFaceIdActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.models.User;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


/** The first-run intro, sign-up and resuming an unfinished sign-up, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() {
        AppDriver.useBackend();
        // No members are seeded, so each test creates its account through the screens; only the
        // registered-email test adds one itself.
        StandInBackend.reset();
    }

    @Test
    public void firstLaunchShowsTheTutorialsLastFirst() {
        AppDriver.launch();
        CarouselView carousel = AppDriver.next(StartActivity.class).findViewById(R.id.carouselView);
        // The carousel becomes visible only once the tutorials have loaded.
        AppDriver.waitUntil("the tutorials", () -> carousel.getVisibility() == View.VISIBLE);
        // The carousel's first child is its ViewPager, and pages are built straight from the
        // pager's adapter without scrolling.
        ViewPager pager = (ViewPager) carousel.getChildAt(0);
        assertEquals(3, carousel.getPageCount());
        // Page 0 holds the last tutorial and page 2 the first, so the two titles show the reversed
        // order.
        assertEquals("Share your status", title(pager.getAdapter().instantiateItem(pager, 0)));
        assertEquals("Get tested privately", title(pager.getAdapter().instantiateItem(pager, 2)));
    }

    /** Offline, the Start screen says so and keeps the carousel hidden; its buttons still work. */
    @Test
    public void offlineTheStartScreenHasNoCarousel() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Null capabilities for the active network make the device count as having no internet.
        Shadows.shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), null);
        AppDriver.launch();
        StartActivity start = AppDriver.next(StartActivity.class);
        assertEquals(start.getString(R.string.err_no_internet), AppDriver.toast());
        // The carousel is GONE rather than just invisible, so it takes up no room.
        assertEquals(View.GONE, start.findViewById(R.id.carouselView).getVisibility());
        AppDriver.click(start, R.id.loginButton);
        AppDriver.next(LoginActivity.class);
    }

    @Test
    public void signsUpWithPhoneCodeAndPasscode() throws IOException {
        SignUpNewActivity signUp = signUp("bea@example");
        // An address with no top-level part is refused with a toast; the email is then retyped and
        // the step sent again.
        assertEquals("Please enter a valid email", AppDriver.toast());
        AppDriver.type(signUp, R.id.et_email, "bea@example.com");
        AppDriver.click(signUp, R.id.continueBtn);
        personalInfo(signUp, "4155550123");

        AppDriver.waitUntil("the phone code", () -> signUp.findViewById(R.id.continueVerifyBtn) != null);
        // This is the code the backend texted to the new number.
        String code = StandInBackend.lastCode("4155550123");
        // Only the first digit is changed, to 0 if it was 9 and to 9 otherwise, so the typed code
        // always differs. For example, 123456 becomes 923456 and 912345 becomes 012345.
        AppDriver.type(signUp, R.id.verification_code_edit_text, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        AppDriver.click(signUp, R.id.continueVerifyBtn);
        AppDriver.waitUntil("the wrong code's message", () -> "The verification code is invalid or has expired.".equals(AppDriver.toast()));
        AppDriver.type(signUp, R.id.verification_code_edit_text, code);
        AppDriver.click(signUp, R.id.continueVerifyBtn);

        PinDialerActivity pin = AppDriver.next(PinDialerActivity.class);
        // The eight digits are the same four dialed twice, and the stored passcode is 2580.
        dial(pin, "25802580");
        AppDriver.next(MainActivity.class);
        assertEquals("2580", SafeApp.getPasscode());
        User user = SafeApp.getCurrentUser();
        assertEquals("bea@example.com", SafeApp.getUserEmail());
        // The expected line joins four fields: Female from list position 1, the birth date from
        // the picker, and the zip and phone as typed.
        assertEquals("Female 1990-05-20T00:00:00 94107 4155550123",
                user.getGender() + " " + user.getBirthDate() + " " + user.getZip() + " " + user.getMobileNumber());

        // once after sign-up: fingerprint, then a profile photo picked from the gallery and uploaded
        AppDriver.click(AppDriver.next(TouchAndFaceIdActivity.class), R.id.continueBtn);
        // After continuing on the fingerprint screen, the dialog's OK button moves on to the photo
        // screen.
        AppDriver.dialog().findViewById(R.id.btn_ok).performClick();
        ProfilePicSelectionActivity photo = AppDriver.next(ProfilePicSelectionActivity.class);
        AppDriver.click(photo, R.id.add_profile_pic);
        ((android.app.AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A small JPEG written to the app's files directory is the image that gets picked.
        Uri picked = Uri.fromFile(jpeg(new File(photo.getFilesDir(), "beach.jpg")));
        // Answers the gallery request with the file's URI, as a gallery would.
        Shadows.shadowOf(photo).receiveResult(Shadows.shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The pick starts the filter screen and passes it the picked URI as a string extra.
        Intent filter = Shadows.shadowOf(photo).getNextStartedActivity();
        assertEquals(picked.toString(), filter.getStringExtra("image_uri_string"));
        // the filter screen answers with the photo as it saved it
        Shadows.shadowOf(photo).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("image_uri_string", picked.toString()));
        // A second tap on the same button sends the filtered photo, and the screen finishes once
        // the upload is done.
        AppDriver.click(photo, R.id.add_profile_pic);
        AppDriver.waitUntil("the upload", photo::isFinishing);
        MainActivity main = AppDriver.next(MainActivity.class);
        // The member record gains an avatar URL only from the upload.
        assertTrue(StandInBackend.member("bea@example.com").has("avatarUrl"));

        // signing out tells the server that this device's token is logged out
        AppDriver.click(main, R.id.menu_settings);
        AppDriver.click(AppDriver.next(SettingsActivity.class), R.id.txt_signout);
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.next(LoginActivity.class);
        JsonObject device = StandInBackend.device("bea@example.com");
        // The device record holds the same token Firebase gives this app, and loggedIn is false
        // after sign-out.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("deviceToken").getAsString());
        assertFalse(device.get("loggedIn").getAsBoolean());
    }

    private static File jpeg(File file) throws IOException {
        // An 80x60 ARGB bitmap is compressed to JPEG at quality 90, and the try block closes the
        // stream before the file is returned.
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Account/ValidateEmail answers an error status; its JSON code ALREADY_EXISTS gives the one-button dialog. */
    @Test
    public void aRegisteredEmailGetsTheOneButtonDialog() {
        StandInBackend.addMember("ann@example.com", "Secret123!", "Ann", "Lee", "4155550101");
        SignUpNewActivity signUp = signUp("ann@example.com");
        // The wait is for a showing androidx AlertDialog specifically, since the current dialog
        // may first be of another kind.
        AppDriver.waitUntil("the dialog", () -> AppDriver.dialog() instanceof AlertDialog && AppDriver.dialog().isShowing());
        AlertDialog dialog = (AlertDialog) AppDriver.dialog();
        assertEquals(signUp.getString(R.string.email_exists_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // With the negative button gone, only the positive one is left.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // There is no zip field, so sign-up stayed on its first step.
        assertTrue(signUp.findViewById(R.id.et_zip) == null);
    }

    /** Sign-up stopped after the first step; the next login resumes at personal info (no zip yet). */
    @Test
    public void resumesAnUnfinishedSignUpAtPersonalInfo() {
        SignUpNewActivity first = signUp("cal@example.com");
        // Personal info is showing, so the first step's account exists; the test stops the sign-up
        // here.
        AppDriver.waitUntil("personal info", () -> first.findViewById(R.id.et_zip) != null);

        // Relaunching starts over at the login, where the password is the same one signUp() typed.
        AppDriver.launch();
        LoginActivity login = AppDriver.next(LoginActivity.class);
        AppDriver.type(login, R.id.et_email, "cal@example.com");
        AppDriver.type(login, R.id.et_password, "Secret123!");
        AppDriver.click(login, R.id.continueBtn);
        SignUpNewActivity resumed = AppDriver.next(SignUpNewActivity.class);
        // This extra tells the resumed screen to open at personal info.
        assertTrue(resumed.getIntent().getBooleanExtra("resume_personal_info", false));

        // A number starting with 1 is rejected with a dialog, and after its OK the phone is
        // retyped.
        personalInfo(resumed, "1155550123");
        AppDriver.waitUntil("the phone check", () -> AppDriver.dialog() instanceof AlertDialog && AppDriver.dialog().isShowing());
        assertEquals("This doesn't look like a US phone number.",
                ((TextView) AppDriver.dialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.type(resumed, R.id.et_phone, "4155550177");
        AppDriver.click(resumed, R.id.continueBtn);
        AppDriver.waitUntil("the phone code", () -> resumed.findViewById(R.id.continueVerifyBtn) != null);
        // This control leaves the code screen without a code and then the passcode screen without
        // dialing, so the phone stays unverified while the zip from the resumed step is kept.
        AppDriver.click(resumed, R.id.linear_right_container);
        AppDriver.click(AppDriver.next(PinDialerActivity.class), R.id.linear_right_container);
        AppDriver.next(MainActivity.class);
        assertEquals("94107", SafeApp.getCurrentUser().getZip());
        assertFalse(SafeApp.getCurrentUser().isPhoneVerified());
    }

    /** From the Start screen to sign-up's first step, filled in and sent. */
    private static SignUpNewActivity signUp(String email) {
        AppDriver.launch();
        AppDriver.click(AppDriver.next(StartActivity.class), R.id.signupButton);
        SignUpNewActivity signUp = AppDriver.next(SignUpNewActivity.class);
        AppDriver.type(signUp, R.id.et_first_name, "Bea");
        AppDriver.type(signUp, R.id.et_last_name, "Cruz");
        AppDriver.type(signUp, R.id.et_email, email);
        AppDriver.type(signUp, R.id.et_password, "Secret123!");
        signUp.findViewById(R.id.checkbox_terms_n_condition).performClick(); // a CheckBox's click is handled by its check listener
        AppDriver.click(signUp, R.id.continueBtn);
        return signUp;
    }

    /** Sex from its list, birth date from the picker, zip and phone typed, then Continue. */
    private static void personalInfo(SignUpNewActivity signUp, String phone) {
        AppDriver.waitUntil("personal info", () -> signUp.findViewById(R.id.et_zip) != null);
        AppDriver.click(signUp, R.id.et_sex);
        // The sex choices appear in a dialog's list with id zips_listview, and position 1 picks
        // Female, as the full sign-up's assertion shows.
        ListView sexes = AppDriver.dialog().findViewById(R.id.zips_listview);
        sexes.performItemClick(null, 1, 1);
        AppDriver.click(signUp, R.id.et_birthday);
        DatePickerDialog picker = (DatePickerDialog) AppDriver.dialog();
        // DatePicker months count from 0, so 4 is May, giving 1990-05-20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.type(signUp, R.id.et_zip, "94107");
        AppDriver.type(signUp, R.id.et_phone, phone);
        AppDriver.click(signUp, R.id.continueBtn);
    }

    /** Taps the keypad's keys: positions 0-8 are 1-9, position 10 is 0. */
    private static void dial(Activity pin, String digits) {
        android.widget.GridView keypad = pin.findViewById(R.id.pin_dialer);
        for (char c : digits.toCharArray()) {
            // The digits '1' to '9' map to positions 0 to 8 by subtracting '1', and '0' maps to
            // 10; for example, 2580 taps positions 1, 4, 7 and 10. Position 9 is never tapped.
            int position = c == '0' ? 10 : c - '1';
            // Builds a fresh key view from the adapter and clicks it, so the click reaches
            // whatever listener the adapter sets on the view it returns.
            keypad.getAdapter().getView(position, null, keypad).performClick();
        }
    }

    private static String title(Object page) {
        // Reads the title shown on a tutorial page's view.
        return ((TextView) ((View) page).findViewById(R.id.titleTextView)).getText().toString();
    }
}
