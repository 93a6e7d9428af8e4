/*
 * Exercises login paths against StandInBackend: a normal login, the store update check at start, a
 * wrong password, field validation, session renewal after expiry, a changed password, and an
 * identity account without a member. setUp resets the backend and adds one member, and each test
 * starts the app through AppDriver, so nothing carries over between tests. logInWith goes from
 * launch to the login screen, passing the start screen when it appears, and returns that screen
 * for checks. AppDriver.logIn is used where only the main screen is needed.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.MessagesActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.activities.onboarding.StartActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in from the app's start; an expired session; a member missing on login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        // The password registered here is the one the stored-password renewal and the
        // changed-password test rely on.
        StandInBackend.addMember("ann@example.com", "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void logsInToTheMainScreen() {
        AppDriver.logIn("ann@example.com", "Secret123!");
        // After login, SafeApp holds the member loaded from the backend as the current user.
        assertEquals("Ann", SafeApp.getCurrentUser().getFirstName());
    }

    /** A newer stable version in the store keeps the start on the update dialog. */
    @Test
    public void aNewerStoreVersionAsksForTheUpdate() {
        // The store reports a version newer than the app's, and the dialog quotes it in brackets.
        StandInBackend.setStoreVersion("2.0.0");
        AppDriver.launch();
        AppDriver.waitUntil("the update dialog", () -> AppDriver.dialog() != null);
        TextView message = AppDriver.dialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("(2.0.0)"));
        // Three seconds of looper time pass with no activity queued, showing that the start does
        // not move on behind the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = logInWith("ann@example.com", "Secret123?");
        // Only the last character of the password differs. The refusal arrives as a toast.
        AppDriver.waitUntil("the refusal", () -> "Invalid username or password".equals(AppDriver.toast()));
        // An empty stored email shows that no session was kept, and the login screen stays open.
        assertEquals("", SafeApp.getUserEmail());
        assertFalse(login.isFinishing());
    }

    /** ValidationHelper's email rule and the 10-digit phone rule stop the request on the login screen. */
    @Test
    public void checksTheEmailOrPhoneBeforeSending() {
        // An address with no domain suffix fails the email rule before any request is made.
        LoginActivity login = logInWith("ann@example", "Secret123!");
        EditText email = login.findViewById(R.id.et_email);
        assertEquals(login.getString(R.string.email_invalid_text), String.valueOf(email.getError()));
        // Nine digits is one short of the 10-digit rule, so the phone error appears on the same
        // field, which accepts either an email or a phone number.
        AppDriver.type(login, R.id.et_email, "415555010");
        AppDriver.click(login, R.id.continueBtn);
        assertEquals(login.getString(R.string.phone_invalid_text), String.valueOf(email.getError()));
    }

    /** TokenAuth answers a 401 with the stored password: the request goes through on a new session. */
    @Test
    public void anExpiredSessionIsRenewed() {
        MainActivity main = AppDriver.logIn("ann@example.com", "Secret123!");
        // The token is kept so the renewed session can be told apart from the old one.
        String token = SafeApp.getAuth0Token();
        // Expiring sessions makes the next authenticated request answer 401.
        StandInBackend.expireSessions();
        AppDriver.click(main, R.id.menu_messages);
        RecyclerView list = AppDriver.next(MessagesActivity.class).findViewById(R.id.messagesRecyclerView);
        AppDriver.waitUntil("the conversations", () -> list.getAdapter().getItemCount() > 0);
        // Conversations loaded and the token changed, so the request was retried on a new session.
        assertNotEquals(token, SafeApp.getAuth0Token());
    }

    /** The password changed elsewhere: the new password grant fails and the app goes back to login. */
    @Test
    public void anExpiredSessionWithAChangedPasswordGoesBackToLogin() {
        MainActivity main = AppDriver.logIn("ann@example.com", "Secret123!");
        // Reset drops the session and the member. Re-adding the member with another password makes
        // the stored-password grant fail.
        StandInBackend.reset();
        StandInBackend.addMember("ann@example.com", "Changed123!", "Ann", "Lee", "4155550101");
        AppDriver.click(main, R.id.menu_messages);
        // Messages opens first, and its failed request then leads to the login screen.
        AppDriver.next(MessagesActivity.class);
        LoginActivity login = AppDriver.next(LoginActivity.class);
        // Login is told by an extra and a toast that the session expired, and the stored email is
        // cleared.
        assertTrue(login.getIntent().getBooleanExtra("extra_expired_session", false));
        assertTrue(ShadowToast.showedToast(login.getString(R.string.sessin_expired)));
        assertEquals("", SafeApp.getUserEmail());
    }

    /** An identity account with no member: login creates the member from the token's names and resumes sign-up. */
    @Test
    public void aMemberMissingOnLoginIsCreated() {
        // The account exists for identity only, with names but no member record.
        StandInBackend.addAccountOnly("cal@example.com", "Secret123!", "Cal", "Diaz");
        logInWith("cal@example.com", "Secret123!");
        SignUpNewActivity resumed = AppDriver.next(SignUpNewActivity.class);
        assertTrue(resumed.getIntent().getBooleanExtra("resume_personal_info", false));
        // The member's full name comes from the token's first and last names.
        assertEquals("Cal Diaz cal@example.com", resumed.getLocalUser().getFullName() + " " + resumed.getLocalUser().getEmail());
        // A positive id shows the member was created on the backend, not only built locally.
        assertTrue(resumed.getLocalUser().getId() > 0);
        // Sign-up resumes at personal info, whose zip field exists once that step is laid out.
        AppDriver.waitUntil("personal info", () -> resumed.findViewById(R.id.et_zip) != null);
    }

    /** From the app's start to the login screen, the email and password typed and sent. */
    private static LoginActivity logInWith(String email, String password) {
        AppDriver.launch();
        // The first screen may be the start screen, which needs its login button, or the login
        // screen itself.
        Activity screen = AppDriver.next();
        if (screen instanceof StartActivity) {
            AppDriver.click(screen, R.id.loginButton);
            screen = AppDriver.next(LoginActivity.class);
        }
        AppDriver.type(screen, R.id.et_email, email);
        AppDriver.type(screen, R.id.et_password, password);
        AppDriver.click(screen, R.id.continueBtn);
        // The cast expects both branches to end on the login screen.
        return (LoginActivity) screen;
    }
}
