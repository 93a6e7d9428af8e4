/*
 * Opens lab report links the way the system would hand them to the app. view builds a view intent
 * and makes it explicit for the activity that the manifest's filter resolves. One test follows a
 * link taken from the backend's last message through login to the PDF viewer. The other gives a
 * link whose encounter id is not a number and expects the screen to refuse it.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.DeepLinkPDFActivity;
import org.quavero.app.safe.activities.PdfViewerActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.utils.PermissionUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Open a lab report from its link. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember("ann@example.com", "Secret123!", "Ann", "Lee", "4155550101");
        // Every permission the app lists as needed is granted up front, so the flow does not have
        // to ask for any of them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getAllPermissionsNeeded());
    }

    @Test
    public void labReportOpensFromItsLinkAfterLoggingIn() {
        StandInBackend.placeOrderAtLab("ann@example.com", 1, 3);
        StandInBackend.completeLatestOrder("ann@example.com", "Chlamydia");
        String text = StandInBackend.lastMessage("ann@example.com");
        AppDriver.open(view(Uri.parse(text.substring(text.indexOf("https://")))));

        // The test has not logged in, so the link first reaches the login screen. After login the
        // app goes on to the deep-link screen and then to the PDF viewer.
        Activity login = AppDriver.next(LoginActivity.class);
        AppDriver.type(login, R.id.et_email, "ann@example.com");
        AppDriver.type(login, R.id.et_password, "Secret123!");
        AppDriver.click(login, R.id.continueBtn);
        AppDriver.next(DeepLinkPDFActivity.class);

        // The viewer's file bytes are read as text to check the PDF header and two lines of the
        // report.
        String report = new String(AppDriver.next(PdfViewerActivity.class).getFile());
        assertTrue(report.startsWith("%PDF"));
        assertTrue(report.contains("Patient: Ann Lee"));
        assertTrue(report.contains("Chlamydia: Positive"));
    }

    @Test
    public void aLinkWhoseEncounterIsNotANumberIsRefused() {
        // The encounter id 12a cannot be read as a number, so the screen shows the generic error
        // toast and finishes.
        Uri link = Uri.parse("https://stage.api.appservice.example/deeplink/labreport?labResultDocumentUrl="
                + Uri.encode("https://api.example/Results?encounterid=12a"));
        Activity screen = AppDriver.open(view(link));
        assertEquals(screen.getString(R.string.went_wront_msg), AppDriver.toast());
        assertTrue(screen.isFinishing());
    }

    /** The link as the device hands it on: the activity the manifest's intent filter names. */
    private static Intent view(Uri link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // resolveActivity picks the activity whose intent filter matches the action and the link,
        // and setClassName then points the intent at that activity directly.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return intent.setClassName(RuntimeEnvironment.getApplication(), name);
    }
}
