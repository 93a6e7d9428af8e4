/*
 * Exercises the status tab end to end under Robolectric. setUp points AppDriver at the backend and
 * seeds one member on StandInBackend; tests then place and complete lab orders there, log in, open
 * the tab and wait for the results list before reading its text and cards. The first test follows
 * a result into its details screen, plays its video and goes on to the testing screen. The second
 * covers a member without results, the footnote links, a refresh when the tab is reopened and a
 * tap while offline. Started activities are read from the application shadow's queue, so each test
 * takes them in the order they were started.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.StatusDetailsActivity;
import org.quavero.app.safe.api.APIClient;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.models.RecommendedTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The status tab's results from the backend, a result's details and its video. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        AppDriver.useBackend();
        // Empties the backend before the member is added, so no order or account from another test
        // carries over.
        StandInBackend.reset();
        StandInBackend.addMember(EMAIL, "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void showsTheResultsTheirDetailsAndVideo() {
        StandInBackend.placeOrderAtLab(EMAIL, 1, 2);
        // The assertions below expect the card of the test named here to be positive and the
        // order's other test to be negative.
        StandInBackend.completeLatestOrder(EMAIL, "HIV");
        MainActivity main = AppDriver.logIn(EMAIL, "Secret123!");
        RecyclerView grid = openStatus(main);
        AppDriver.waitUntil("the results", () -> grid.getAdapter().getItemCount() == 2);
        String status = AppDriver.texts(main.findViewById(R.id.main_container));
        // The order's date is checked in the short, two-digit-year form, so the test expects the
        // order to be dated the day it runs.
        assertTrue(status, status.contains(new SimpleDateFormat("M/dd/yy", Locale.US).format(new Date()) + "\n"));
        assertTrue(status, status.contains("HIV\n") && status.contains("SYPHILIS\n"));
        // a positive card and a negative card differ, each dated
        assertEquals(R.drawable.statuspositive, icon(grid, "HIV"));
        assertEquals(R.drawable.statusnegative, icon(grid, "SYPHILIS"));
        // The "As of" line uses a four-digit year and must follow the test's name directly, which
        // ties each date to its own card.
        String asOf = "As of " + new SimpleDateFormat("M/dd/yyyy", Locale.US).format(new Date()) + "\n";
        assertTrue(status, status.contains("HIV\n" + asOf) && status.contains("SYPHILIS\n" + asOf));

        // The first card is HIV's, and the details text and the video path checks below rely on
        // that.
        grid.getChildAt(0).performClick();
        AppDriver.waitUntil("the details", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Peeking leaves the intent queued, so it is still there when StatusDetailsActivity is
        // opened below.
        RecommendedTest test = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                .getParcelableExtra("extra_data_status");
        // the device plays the channel's video for this result: one second long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(test.getVideoUri().toString()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The media info is registered before this screen and its player exist, because
        // Robolectric's media player treats a data source without registered info as an error.
        StatusDetailsActivity details = AppDriver.next(StatusDetailsActivity.class);
        String shown = AppDriver.texts(details.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Positive\n") && shown.contains("About HIV\n") && shown.contains("GET RE-TESTED"));
        assertTrue(test.getVideoUri().getPath(), test.getVideoUri().getPath().endsWith("/hiv.mp4"));

        AppDriver.click(details, R.id.img_play);
        // Playing hides the play button, and it comes back once the one-second video ends, which
        // the wait below allows for.
        assertEquals(View.GONE, details.findViewById(R.id.img_play).getVisibility());
        AppDriver.waitUntil("the end of the video", () -> details.findViewById(R.id.img_play).getVisibility() == View.VISIBLE);

        AppDriver.click(details, R.id.get_tested_btn);
        // Robolectric does not deliver a finished activity's result on its own, so the test hands
        // the details screen's result code to the main screen by hand.
        shadowOf(main).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
        assertEquals("GetTestedActivity", nextScreen());
    }

    @Test
    public void anUntestedMemberIsOfferedATestAndOfflineNoDetailsOpen() {
        MainActivity main = AppDriver.logIn(EMAIL, "Secret123!");
        RecyclerView grid = openStatus(main);
        // both loads (the main screen's and the tab's) answered, so neither lands after the one below
        OkHttpClient http = (OkHttpClient) APIClient.getClient().callFactory();
        AppDriver.waitUntil("the results", () -> grid.getAdapter().getItemCount() > 0 && http.dispatcher().runningCallsCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_no_result_action_container).getVisibility());

        // the footnote links the terms (document 2) and the privacy policy (document 3)
        AppDriver.click(main, R.id.bottom_footnotes);
        Fragment status = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The footnote opens as a dialog fragment tagged "warning_dialog" inside the status tab's
        // fragment, so it is looked up through that fragment's child manager.
        TextView footnote = status.getChildFragmentManager().findFragmentByTag("warning_dialog").requireView().findViewById(R.id.termPrivacyTextView);
        Spanned text = (Spanned) footnote.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Spans are sorted by where they start, so index 0 is the first link in the text.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "Terms of Service" : "Privacy Policy",
                    text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(footnote);
            // getNextStartedActivity takes the intent off the queue, so each pass checks only the
            // start its own click caused. A missing extra gives 0 and fails the check.
            assertEquals(2 + i, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("doc_type", 0));
        }

        // results completed while the app is open show when the Status tab is opened again
        StandInBackend.placeOrderAtLab(EMAIL, 1);
        // The order is completed without naming HIV, so the new HIV result is the negative one the
        // wait below looks for.
        StandInBackend.completeLatestOrder(EMAIL);
        AppDriver.click(main, R.id.tab_home);
        RecyclerView reopened = openStatus(main);
        // icon gives 0 until an HIV card is laid out, so the wait keeps polling through the
        // reload.
        AppDriver.waitUntil("the new result", () -> reopened.getChildCount() > 0 && icon(reopened, "HIV") == R.drawable.statusnegative);

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap below is expected to show the no-internet toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        reopened.getChildAt(0).performClick();
        assertEquals(main.getString(R.string.err_no_internet), AppDriver.toast());

        AppDriver.click(main, R.id.txt_get_tested);
        assertEquals("GetTestedActivity", nextScreen());
    }

    /**
     * The greedy regex drops everything up to the last dot, whether the short name is relative or
     * full, leaving for example "GetTestedActivity". The intent is also taken off the queue, and a
     * screen that was never started gives a NullPointerException.
     */
    private static String nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", "");
    }

    /** The status icon on the card of the named test. */
    private static int icon(RecyclerView grid, String test) {
        // Scans only the cards currently laid out as children, not every adapter item. If no card
        // bears the name, it returns 0, which is never a resource id.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            if (test.equals(((TextView) card.findViewById(R.id.testName)).getText().toString())) {
                // getCreatedFromResId gives the resource the drawable was loaded from, so icons
                // are compared by resource and not by pixels.
                return shadowOf(((ImageView) card.findViewById(R.id.testImg)).getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    private static RecyclerView openStatus(MainActivity main) {
        // The list is looked up after each tab switch rather than kept, since reopening the tab
        // can show a new list.
        AppDriver.click(main, R.id.tab_status);
        return main.findViewById(R.id.testResultsRecyclerView);
    }
}
