package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.quavero.app.safe.AppDriver.click;
import static org.quavero.app.safe.AppDriver.next;
import static org.quavero.app.safe.AppDriver.type;
import static org.quavero.app.safe.AppDriver.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.SettingsActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Sign out, switch account and delete the account, from Settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember("ann@example.com", "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void signsOutButNotOffline() {
        SettingsActivity settings = settings();
        // The current capabilities are saved, then replaced by an empty set, so the app sees no
        // usable network. The first sign-out must therefore be refused with a toast and must leave
        // the member's email stored.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = network.getNetworkCapabilities(network.getActiveNetwork());
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        click(settings, R.id.txt_signout);
        confirm("Are you sure you want to sign out?");
        assertEquals("No internet connection. Please try again.", AppDriver.toast());
        assertEquals("ann@example.com", SafeApp.getUserEmail());

        // Putting the saved capabilities back lets the same sign-out go through to the login
        // screen, and the stored email becomes empty.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        click(settings, R.id.txt_signout);
        confirm("Are you sure you want to sign out?");
        next(LoginActivity.class);
        assertEquals("", SafeApp.getUserEmail());
    }

    @Test
    public void switchesToAnotherAccount() {
        // A second member is added only in this test, so the switch logs into another account that
        // already exists.
        StandInBackend.addMember("bob@example.com", "Other456!", "Bob", "Ray", "4155550102");
        click(settings(), R.id.txt_switch_account);
        confirm("Are you sure you want to switch accounts?");
        logInAgain("bob@example.com", "Other456!");
        next(MainActivity.class);
        assertEquals("Bob", SafeApp.getCurrentUser().getFirstName());
    }

    @Test
    public void aDeletedAccountCanNoLongerLogIn() {
        click(settings(), R.id.txt_delete_account);
        confirm("Are you sure you want to delete your account?");
        // After the deletion the app is on the login screen, and the credentials that settings()
        // used are entered again.
        logInAgain("ann@example.com", "Secret123!");
        // The toast is polled with waitUntil rather than read once, because the refusal may come
        // after the click returns.
        waitUntil("the login refused", () -> "Invalid username or password".equals(AppDriver.toast()));
    }

    private static SettingsActivity settings() {
        // Logs in through AppDriver and opens Settings from the drawer of the main screen that
        // logIn returns.
        click(AppDriver.logIn("ann@example.com", "Secret123!"), R.id.menu_settings);
        return next(SettingsActivity.class);
    }

    /** Taps Yes on the confirmation dialog that asks the question. */
    private static void confirm(String question) {
        // Each poll checks the dialog's type, whether it is showing and its text. A loading dialog
        // or an earlier question is therefore not taken as the one to answer.
        waitUntil("the question " + question, () -> AppDriver.dialog() instanceof AlertDialog && AppDriver.dialog().isShowing()
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(question));
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the answer", () -> true);
    }

    private static void logInAgain(String email, String password) {
        // Expects the login screen to be the next one started, then fills it in and presses
        // continue. Nothing waits afterwards, so each caller waits for the outcome it expects.
        Activity login = next(LoginActivity.class);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        click(login, R.id.continueBtn);
    }
}
