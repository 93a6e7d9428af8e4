/*
 * Tests the forgot-password flow from the login screen: ask for a code by email, enter the code,
 * set a new password, then sign in with it. The first test takes the real code from
 * StandInBackend.lastCode and enters a wrong one first, to see the field error. The second checks
 * that an unregistered email gets a dialog and never reaches the code step. loginScreen passes the
 * optional start screen; askForACode submits the email; dialogWith waits for a dialog showing
 * given text.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.quavero.app.safe.AppDriver.click;
import static org.quavero.app.safe.AppDriver.next;
import static org.quavero.app.safe.AppDriver.type;
import static org.quavero.app.safe.AppDriver.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.onboarding.ForgotPasswordActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.onboarding.StartActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;

/** Forgot and reset the password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        // Each test starts from an emptied backend where only Ann is registered.
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember("ann@example.com", "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void resetsThePasswordAndLogsInWithTheNewOne() {
        Activity login = loginScreen();
        ForgotPasswordActivity forgot = askForACode(login, "ann@example.com");
        waitUntil("the code screen", () -> forgot.findViewById(R.id.verification_code_edit_text) != null);

        String code = StandInBackend.lastCode("ann@example.com");
        TextView codeField = forgot.findViewById(R.id.verification_code_edit_text);
        // The wrong code keeps the first five characters and changes the sixth: a '9' becomes '0',
        // anything else becomes '9', so it always differs from the real code. For example, 123456
        // becomes 123459.
        type(forgot, R.id.verification_code_edit_text, code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : '9'));
        click(forgot, R.id.continueVerifyBtn);
        // The error is set only after the check answers, so the test waits for it before reading
        // it.
        waitUntil("the wrong code refused", () -> codeField.getError() != null);
        assertEquals("Invalid verification code", codeField.getError().toString());

        type(forgot, R.id.verification_code_edit_text, code);
        click(forgot, R.id.continueVerifyBtn);
        waitUntil("the new password form", () -> forgot.findViewById(R.id.passwordEditText).isShown());
        type(forgot, R.id.passwordEditText, "Fresh456!");
        click(forgot, R.id.continueBtn);
        Dialog confirmed = dialogWith("Your new password is set.");
        // The dialog's login button finishes the forgot screen, and the earlier login screen is
        // used again below.
        confirmed.findViewById(R.id.loginBtn).performClick();
        assertTrue(forgot.isFinishing());

        type(login, R.id.et_email, "ann@example.com");
        type(login, R.id.et_password, "Fresh456!");
        click(login, R.id.continueBtn);
        next(MainActivity.class);
        assertEquals("ann@example.com", SafeApp.getUserEmail());
    }

    @Test
    public void anUnregisteredEmailIsToldSo() {
        ForgotPasswordActivity forgot = askForACode(loginScreen(), "bob@example.com");
        dialogWith("This Email is not registered. Please enter a registered email.");
        // With the email refused, the code part of the screen stays hidden.
        assertEquals(View.GONE, forgot.findViewById(R.id.container_code_fragment).getVisibility());
    }

    private static Activity loginScreen() {
        // After launch, a start screen may come first; its login button leads to the login screen.
        AppDriver.launch();
        Activity screen = next();
        if (screen instanceof StartActivity) {
            click(screen, R.id.loginButton);
            screen = next(LoginActivity.class);
        }
        return screen;
    }

    private static ForgotPasswordActivity askForACode(Activity login, String email) {
        click(login, R.id.forgot_password);
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        type(forgot, R.id.forgotPhoneEditText, email);
        click(forgot, R.id.continueBtn);
        return forgot;
    }

    /** Waits until the latest dialog is showing with the text in it. */
    private static Dialog dialogWith(String text) {
        // Polls until the latest dialog exists, is showing and holds the text somewhere in its
        // window.
        waitUntil("a dialog with " + text, () -> AppDriver.dialog() != null && AppDriver.dialog().isShowing()
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(text));
        return AppDriver.dialog();
    }
}
