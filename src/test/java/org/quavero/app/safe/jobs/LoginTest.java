package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;

/** J4: log in from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember("ann@example.com", "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void logsInToTheMainScreen() {
        AppDriver.logIn("ann@example.com", "Secret123!");
        assertEquals("Ann", SafeApp.getCurrentUser().getFirstName());
    }
}
