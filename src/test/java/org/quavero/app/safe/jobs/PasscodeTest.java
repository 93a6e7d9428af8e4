package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.quavero.app.safe.AppDriver.click;
import static org.quavero.app.safe.AppDriver.next;
import static org.quavero.app.safe.AppDriver.type;
import static org.quavero.app.safe.AppDriver.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.SettingsActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.onboarding.PasscodeLockActivity;
import org.quavero.app.safe.activities.onboarding.PinDialerActivity;
import org.quavero.app.safe.activities.onboarding.SplashActivity;
import org.quavero.app.safe.activities.onboarding.StartActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.fragments.StatusFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

/** Unlock with the passcode or a fingerprint; turn them on and off from Settings. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /** The screens the background test opened, kept so that they can be stopped and started. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Every test starts from an emptied backend holding only Ann's account.
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember("ann@example.com", "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void unlocksWithThePasscodeFromAStatusLink() {
        AppDriver.logIn("ann@example.com", "Secret123!");
        // The passcode is set straight into SafeApp rather than through Settings, so the next
        // launch must ask for it.
        passcodeOn();
        // A status deep link opened while the passcode is on must go through the PIN pad first,
        // then land on the main screen with the status fragment.
        AppDriver.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://stage.api.appservice.example/deeplink/status"),
                RuntimeEnvironment.getApplication(), SplashActivity.class));
        dial(next(PinDialerActivity.class), "1357");
        MainActivity main = next(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof StatusFragment);
    }

    @Test
    public void threeWrongPasscodesSignOut() {
        AppDriver.logIn("ann@example.com", "Secret123!");
        passcodeOn();
        AppDriver.launch();
        PinDialerActivity pin = next(PinDialerActivity.class);
        dial(pin, "2468");
        // One wrong passcode only changes the pad's label. After the third, the app goes to the
        // login screen, shows the toast and clears the stored email to "".
        assertEquals("Incorrect passcode.\nTry again.", ((TextView) pin.findViewById(R.id.label)).getText().toString());
        dial(pin, "2468");
        dial(pin, "2468");
        next(LoginActivity.class);
        assertEquals("Oops, you've entered incorrect pin 3 times. Please login to continue.", AppDriver.toast());
        assertEquals("", SafeApp.getUserEmail());
    }

    @Test
    public void comingBackFromTheBackgroundLocksAndAFingerprintUnlocks() {
        // The screens are built here instead of with AppDriver.open, so each controller is
        // recorded and can be paused, stopped and restarted below.
        show(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Activity login = showNext();
        // A start screen may come before the login screen; its login button leads on to it.
        if (login instanceof StartActivity) {
            click(login, R.id.loginButton);
            login = showNext();
        }
        type(login, R.id.et_email, "ann@example.com");
        type(login, R.id.et_password, "Secret123!");
        click(login, R.id.continueBtn);
        assertTrue(showNext() instanceof MainActivity);
        passcodeOn();
        SafeApp.setTouchEnable(true);
        ShadowFingerprintManager fingerprint = fingerprintReady();

        // Pausing and stopping every recorded screen imitates the app going to the background.
        // Restarting and resuming only the last one brings it back, and the lock screen must then
        // start with is_coming_for_lock set.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
        screens.get(screens.size() - 1).restart().resume();
        Activity lock = showNext();
        assertTrue(lock.getIntent().getBooleanExtra("is_coming_for_lock", false));
        // The shadow reports a matching fingerprint; the lock screen must finish without any
        // passcode.
        fingerprint.authenticationSucceeds();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void turnsThePasscodeAndFingerprintOnAndOffFromSettings() {
        // The fingerprint hardware is made available before Settings opens, and the touch option
        // is later expected to be visible.
        fingerprintReady();
        click(AppDriver.logIn("ann@example.com", "Secret123!"), R.id.menu_settings);
        click(next(SettingsActivity.class), R.id.txt_passcode_lock);
        PasscodeLockActivity settings = next(PasscodeLockActivity.class);

        flip(settings, R.id.switch_passcode);
        PinDialerActivity pin = next(PinDialerActivity.class);
        // A new passcode is entered twice. The second entry, 1375, differs from 1357 and shows the
        // mismatch label. The next 1357 is then taken as the confirmation, and the screen
        // finishes.
        dial(pin, "1357");
        dial(pin, "1375");
        assertEquals("Passcode doesn't match.\nPlease try again.", ((TextView) pin.findViewById(R.id.label)).getText().toString());
        dial(pin, "1357");
        // The PIN screen's result is handed to Settings here. Only after that do the stored flag
        // and the touch row change.
        returnResult(pin, settings);
        assertTrue(SafeApp.isPasscodeEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.container_touch).getVisibility());
        flip(settings, R.id.switch_touch);
        assertTrue(SafeApp.isTouchEnabled());

        // Turning the passcode off asks for the current one once. It also turns the touch row off
        // and hides it.
        flip(settings, R.id.switch_passcode);
        pin = next(PinDialerActivity.class);
        dial(pin, "1357");
        returnResult(pin, settings);
        assertFalse(SafeApp.isPasscodeEnabled());
        assertEquals(View.GONE, settings.findViewById(R.id.container_touch).getVisibility());
    }

    /** The signed-in member's passcode, as Settings stores it (turnsThePasscode...FromSettings). */
    private static void passcodeOn() {
        SafeApp.setPasscode("1357");
        SafeApp.setPasscodeEnable(true);
    }

    private static ShadowFingerprintManager fingerprintReady() {
        // Takes the shadow of the app's FingerprintManager, marks the hardware present with one
        // enrolled fingerprint, and returns it so a test can report an authentication later.
        ShadowFingerprintManager fingerprint = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        return fingerprint;
    }

    /** Taps the keys of the PIN pad: the keys 1 to 9 are its first nine cells, 0 the eleventh. */
    private static void dial(Activity pin, String digits) {
        GridView pad = pin.findViewById(R.id.pin_dialer);
        for (char digit : digits.toCharArray()) {
            // '1'..'9' map to cells 0..8 and '0' maps to cell 10, so cell 9 is never tapped.
            // "1357" taps cells 0, 2, 4, 6. Each view comes fresh from the adapter, with no view
            // to reuse, and is clicked.
            int cell = digit == '0' ? 10 : digit - '1';
            pad.getAdapter().getView(cell, null, pad).performClick();
        }
        waitUntil("the PIN pad", () -> true);
    }

    private static void flip(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitUntil("the switch", () -> true);
    }

    /** Hands the result a screen finished with back to the screen that started it for one. */
    private static void returnResult(Activity finished, Activity starter) {
        // A screen that has not finished has no result to hand back, so the assertion stops the
        // test early.
        assertTrue(finished.isFinishing());
        // The finished screen's own intent goes back as the request, with the result code and data
        // its shadow recorded.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitUntil("the result", () -> true);
    }

    /**
     * Builds the activity named by the intent's component, runs it through setup and records its
     * controller. A class name that cannot be loaded becomes an IllegalStateException.
     */
    private Activity show(Intent intent) {
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity showNext() {
        // Peeks until the app has queued a started activity, then takes it off the queue, so the
        // same start is not shown twice.
        waitUntil("a screen to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
