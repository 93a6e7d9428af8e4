/*
 * Robolectric tests that drive the signed-in app from Settings and the Get Tested tab into help,
 * feedback, legal documents, disclosures, education videos and Learn More. Each test starts from a
 * StandInBackend holding exactly one member. AppDriver steps through the screens: click a view,
 * take the screen that opened with AppDriver.next, and poll a condition with waitUntil until
 * asynchronous loading finishes. Going offline means clearing the active network on the shadow
 * ConnectivityManager. The tests then expect the app's "No internet connection" toast instead of
 * the screen's content. The settings() helper is the shared entry point, and it waits out the
 * member-loading dialog.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.DisclosuresDetailActivity;
import org.quavero.app.safe.activities.FAQActivity;
import org.quavero.app.safe.activities.HelpCenterDetailsActivity;
import org.quavero.app.safe.activities.LearnMoreActivity;
import org.quavero.app.safe.activities.DisclosuresActivity;
import org.quavero.app.safe.activities.ResourceActivity;
import org.quavero.app.safe.activities.ResourcesActivity;
import org.quavero.app.safe.activities.SendFeedbackActivity;
import org.quavero.app.safe.activities.SettingsActivity;
import org.quavero.app.safe.activities.TermsConditionActivity;
import org.quavero.app.safe.activities.WebViewActivity;
import org.quavero.app.safe.activities.gettested.GetTestedActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.models.Resource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Help center and feedback, legal documents and disclosures, education resources and learn more. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Credentials of the one member created in setUp; every login in this class uses them.
     */
    private static final String EMAIL = "ann@example.com", PASSWORD = "Secret123!";

    /**
     * Runs before each test, so counts asserted later (FAQ rows, tickets) never include rows left
     * by an earlier test.
     */
    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember(EMAIL, PASSWORD, "Ann", "Lee", "4155550101");
    }

    @Test
    public void pagesSearchesAndOpensAnAnswer() {
        AppDriver.click(settings(), R.id.txt_help_center);
        FAQActivity faq = AppDriver.next(FAQActivity.class);
        RecyclerView list = faq.findViewById(R.id.faq_recy_view);
        // The FAQ list loads in pages, and 20 rows arrive first. Scrolling far past the end
        // (100000 px) makes the list fetch more, so a count of 25 shows the second page arrived.
        AppDriver.waitUntil("the first page", () -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        AppDriver.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 25);

        // An unmatched query must first empty the list (0 rows). The later count of 2 therefore
        // comes from the "insurance" search and not from rows left over from paging.
        AppDriver.type(faq, R.id.txt_search_bar, "no such topic");
        AppDriver.waitUntil("nothing found", () -> list.getAdapter().getItemCount() == 0);
        AppDriver.type(faq, R.id.txt_search_bar, "insurance");
        AppDriver.waitUntil("the answers found", () -> list.getAdapter().getItemCount() == 2);
        // Row 0 of the search result is opened. The details screen must show its question and an
        // answer whose rendered HTML begins with the expected sentence.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        HelpCenterDetailsActivity answer = AppDriver.next(HelpCenterDetailsActivity.class);
        assertEquals("Can I use insurance?", text(answer, R.id.tv_question));
        assertTrue(text(answer, R.id.html_text).startsWith("Yes. Add your insurance"));
    }

    @Test
    public void sendsFeedbackOnlyWithText() {
        AppDriver.click(settings(), R.id.txt_send_feedback);
        SendFeedbackActivity feedback = AppDriver.next(SendFeedbackActivity.class);
        // Text made only of spaces must leave Send disabled, so blank feedback counts as empty.
        AppDriver.type(feedback, R.id.edit_feedback, "   ");
        assertFalse(feedback.findViewById(R.id.txt_send).isEnabled());
        // The purpose field opens a wheel-picker dialog. Position 6 is selected and Done pressed,
        // and the ticket subject asserted below is the label the app stores for that pick.
        AppDriver.click(feedback, R.id.et_purpose_inquiry);
        com.aigestudio.wheelpicker.WheelPicker wheel = AppDriver.dialog().findViewById(R.id.wheel_picker);
        wheel.setSelectedItemPosition(6);
        AppDriver.dialog().findViewById(R.id.done).performClick();
        AppDriver.type(feedback, R.id.edit_feedback, "The map is slow to open.");
        AppDriver.click(feedback, R.id.txt_send);
        // A successful send finishes the screen. The member's first ticket in StandInBackend must
        // then carry the chosen subject and the typed body unchanged.
        AppDriver.waitUntil("the feedback sent", feedback::isFinishing);
        assertEquals("Your message has been sent.", AppDriver.toast());
        List<JsonObject> tickets = StandInBackend.tickets(EMAIL);
        assertEquals("Bug Report", tickets.get(0).get("subject").getAsString());
        assertEquals("The map is slow to open.", tickets.get(0).get("body").getAsString());
    }

    @Test
    public void opensLegalDocumentsAndDisclosures() {
        // Settings is kept because the test returns to it twice after other screens have opened on
        // top.
        SettingsActivity settings = settings();
        AppDriver.click(settings, R.id.txt_terms_of_service);
        AppDriver.click(AppDriver.next(TermsConditionActivity.class), R.id.privacy_practices);
        // The privacy practices document opens in WebViewActivity, which loads its HTML through
        // loadDataWithBaseURL. The shadow's record of that call is polled until it exists, and
        // then its content is checked.
        WebViewActivity document = AppDriver.next(WebViewActivity.class);
        WebView page = document.findViewById(R.id.htmlTxt);
        AppDriver.waitUntil("the document", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("This notice of privacy practices explains"));
        assertEquals("Notice of Privacy Practices", text(document, R.id.e_header_title));
        // The header's left icon must be the cross drawable, compared through the resource id the
        // drawable was created from.
        assertEquals(R.drawable.ic_cross, shadowOf(((ImageView) document.findViewById(R.id.icon_left)).getDrawable()).getCreatedFromResId());

        AppDriver.click(settings, R.id.txt_disclosures);
        // The third disclosure option opens its detail screen with the matching title.
        AppDriver.click(AppDriver.next(DisclosuresActivity.class), R.id.txt_option3);
        assertEquals("Medical Record Authorization", text(AppDriver.next(DisclosuresDetailActivity.class), R.id.txt_title));

        // offline the document screen says so and stays empty
        shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The network was cleared through the Settings context, and the test relies on that state
        // reaching the WebViewActivity opened here.
        AppDriver.click(settings, R.id.txt_hiv_consent);
        WebViewActivity offline = AppDriver.next(WebViewActivity.class);
        assertEquals("No internet connection. Please try again.", AppDriver.toast());
        // No loadDataWithBaseURL call was recorded, so no document content was ever handed to the
        // page.
        assertNull(shadowOf((WebView) offline.findViewById(R.id.htmlTxt)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void playsAnEducationVideoToItsEnd() {
        AppDriver.click(settings(), R.id.txt_resource_name);
        ResourcesActivity resources = AppDriver.next(ResourcesActivity.class);
        RecyclerView list = resources.findViewById(R.id.resourcesRecyclerView);
        // The resource list must load all 8 videos before a row is tapped.
        AppDriver.waitUntil("the videos", () -> list.getAdapter().getItemCount() == 8);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The started intent is peeked, not consumed, so AppDriver.next can still take the same
        // ResourceActivity. Its Resource extra gives the media URL. That URL is registered with
        // ShadowMediaPlayer (3000 ms long, 0 ms preparation delay) before the screen exists,
        // because the shadow player needs media info for any data source it is given.
        Resource item = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getParcelableExtra("resource_item");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getMediaURL()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ResourceActivity resource = AppDriver.next(ResourceActivity.class);
        assertEquals("About Syphilis - Understanding your syphilis result", text(resource, R.id.resource_title));
        AppDriver.click(resource, R.id.img_play);
        // Play hides both the cover view and the play button. The button becoming visible again is
        // the sign that the 3000 ms video reached its end.
        assertEquals(View.GONE, resource.findViewById(R.id.video_proxy_view).getVisibility());
        assertEquals(View.GONE, resource.findViewById(R.id.img_play).getVisibility());
        AppDriver.waitUntil("the end of the video", () -> resource.findViewById(R.id.img_play).getVisibility() == View.VISIBLE);
    }

    @Test
    public void learnMoreLeadsToTheResources() {
        // Learn More is reached from the Get Tested tab through its bottom block.
        AppDriver.click(AppDriver.logIn(EMAIL, PASSWORD), R.id.menu_get_tested);
        AppDriver.click(AppDriver.next(GetTestedActivity.class), R.id.rl_bottom);
        LearnMoreActivity learnMore = AppDriver.next(LearnMoreActivity.class);
        TextView description = learnMore.findViewById(R.id.txt_learn_more_desc);
        Spanned text = (Spanned) description.getText();
        // The link sits on the last occurrence of "Resources" in the description. The clickable
        // span covering its first character is the one clicked.
        int at = text.toString().lastIndexOf("Resources");
        ClickableSpan resources = text.getSpans(at, at + 1, ClickableSpan.class)[0];
        ConnectivityManager connectivity = learnMore.getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored after the offline click. The second
        // click on the same span must then open ResourcesActivity.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        resources.onClick(description);
        assertEquals("No internet connection. Please try again.", AppDriver.toast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        resources.onClick(description);
        AppDriver.next(ResourcesActivity.class);
    }

    /** From the app's start to Settings, with the member loaded. */
    private static SettingsActivity settings() {
        AppDriver.click(AppDriver.logIn(EMAIL, PASSWORD), R.id.menu_settings);
        SettingsActivity settings = AppDriver.next(SettingsActivity.class);
        // Settings shows a dialog while it loads the member, so the screen is returned only after
        // that dialog stops showing.
        AppDriver.waitUntil("the member loaded", () -> !AppDriver.dialog().isShowing());
        return settings;
    }

    /**
     * Reads a view's current text. The id must belong to a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
