/*
 * Logs a fresh member in, opens My chart from the main screen and checks that the vitals header
 * toggles its own section only.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.MyChartActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;

/** My chart: its sections open and close from their headers. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember("ann@example.com", "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void chartSectionsOpenAndCloseFromTheirHeaders() {
        AppDriver.click(AppDriver.logIn("ann@example.com", "Secret123!"), R.id.menu_my_chart);
        Activity chart = AppDriver.next(MyChartActivity.class);
        // Both sections are looked up once, and every later visibility check reads these same view
        // objects.
        View vitals = chart.findViewById(R.id.layoutVitals), allergies = chart.findViewById(R.id.layoutalergies);
        AppDriver.click(chart, R.id.layoutMainVitals);
        assertEquals(View.VISIBLE, vitals.getVisibility());
        assertEquals(View.GONE, allergies.getVisibility());
        // The second tap on the same header closes vitals again, so the header acts as a toggle
        // rather than opening once.
        AppDriver.click(chart, R.id.layoutMainVitals);
        assertEquals(View.GONE, vitals.getVisibility());
    }
}
