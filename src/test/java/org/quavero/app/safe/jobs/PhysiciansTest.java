/*
 * Tests two physician features. One connects a patient portal found through the import options'
 * health-system search, checking paging and search results, and after the connect step the portal
 * shows as connected. The other adds a primary physician by state and name, then removes it.
 * Screens are driven through AppDriver, with ImportTest's helpers for finding and tapping list
 * rows, closing ok dialogs and passing results back to earlier screens. portals leads from the
 * main screen to the search and passes the tutorial when one is expected.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.ImportTutorials;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.importresult.ImportResultsOptionActivity;
import org.quavero.app.safe.activities.oneup.OneUpHealthActivity;
import org.quavero.app.safe.activities.oneup.OneUpWebViewActivity;
import org.quavero.app.safe.activities.physician.MyPhysiciansActivity;
import org.quavero.app.safe.activities.physician.PhysicianDetailsActivity;
import org.quavero.app.safe.activities.physician.SelectPhysicianActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.RobolectricTestRunner;

/** Connect a patient portal; my physicians. */
@RunWith(RobolectricTestRunner.class)
public class PhysiciansTest {
    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        // Each test starts from an emptied backend with only this member.
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember(EMAIL, "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void connectsAPortalFoundBySearch() {
        Activity portals = portals(AppDriver.logIn(EMAIL, "Secret123!"), true);
        RecyclerView list = portals.findViewById(R.id.physiciansRecyclerView);
        // The search loads ten results at first. Scrolling far past the end must load one more
        // page, for twenty in all.
        AppDriver.waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 10000);
        AppDriver.waitUntil("the next page", () -> list.getAdapter().getItemCount() == 20);
        // A search that matches nothing shows the no-provider view instead of rows.
        AppDriver.type(portals, R.id.txt_search_bar, "Nowhere");
        AppDriver.waitUntil("no health system", () -> portals.findViewById(R.id.no_provider_found).isShown());
        AppDriver.type(portals, R.id.txt_search_bar, "Salem");
        AppDriver.waitUntil("Salem's", () -> ImportTest.row(list, "Salem Health System") != null);
        ImportTest.row(list, "Salem Health System").findViewById(R.id.tv_connect).performClick();
        Activity portal = AppDriver.next(OneUpWebViewActivity.class);
        WebView page = portal.findViewById(R.id.htmlTxt);
        // The page's WebViewClient is called directly with a connect-done URL, as if the portal
        // had loaded it at the end of sign-in. A dialog about the demographics follows and is
        // closed with ok.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://quick.1up.health/connect/done?success=true");
        ImportTest.tapOk("the demographics");

        // On the second visit, no tutorial is expected. The connected system's row must then show
        // Connected.
        Activity again = portals(AppDriver.next(MainActivity.class), false);
        AppDriver.type(again, R.id.txt_search_bar, "Salem");
        RecyclerView found = again.findViewById(R.id.physiciansRecyclerView);
        AppDriver.waitUntil("Salem's connected", () -> ImportTest.row(found, "Salem Health System") != null
                && AppDriver.texts(ImportTest.row(found, "Salem Health System")).contains("Connected"));
    }

    @Test
    public void addsAPrimaryPhysicianAndRemovesIt() {
        AppDriver.click(AppDriver.logIn(EMAIL, "Secret123!"), R.id.menu_my_physicians);
        Activity mine = AppDriver.next(MyPhysiciansActivity.class);
        AppDriver.waitUntil("no physician yet", () -> mine.findViewById(R.id.add_physician_layout).isShown());
        AppDriver.click(mine, R.id.add_physician);
        // The misspelled state matches nothing and shows the no-state view.
        AppDriver.type(mine, R.id.txt_search_bar, "Oregno");
        AppDriver.waitUntil("no such state", () -> mine.findViewById(R.id.no_state_found).isShown());
        AppDriver.type(mine, R.id.txt_search_bar, "Oregon");
        ImportTest.tapRow(mine, R.id.recycler_states, "Oregon");
        Activity select = AppDriver.next(SelectPhysicianActivity.class);
        // Whatever tapRow returns for the Salem row is kept, and is compared at the end with what
        // it returns for the Primary row on My physicians.
        String name = ImportTest.tapRow(select, R.id.physicians_list, "Salem");
        Activity details = AppDriver.next(PhysicianDetailsActivity.class);
        AppDriver.click(details, R.id.makePrimaryPhysician);
        AppDriver.waitUntil("the primary physician", details::isFinishing);
        // Results go back one screen at a time, from details to the physician list, then from the
        // list to My physicians.
        ImportTest.answer(select, details);
        ImportTest.answer(mine, select);

        assertEquals(name, ImportTest.tapRow(mine, R.id.my_physicians_recycler_view, "Primary"));
        Activity primary = AppDriver.next(PhysicianDetailsActivity.class);
        AppDriver.click(primary, R.id.addremovephysician);
        AppDriver.waitUntil("the removal", primary::isFinishing);
        ImportTest.answer(mine, primary);
        // With the only physician removed, the empty add layout shows again.
        AppDriver.waitUntil("no physician left", () -> mine.findViewById(R.id.add_physician_layout).isShown());
    }

    /** From the main screen to the health system search of the import options (the tutorial shows the first time). */
    private static Activity portals(MainActivity main, boolean firstTime) {
        AppDriver.click(main, R.id.menu_import_results);
        Activity option = AppDriver.next(ImportResultsOptionActivity.class);
        // The tutorial starts on top of the options screen and is only consumed here; the options
        // screen is still used below.
        if (firstTime) {
            AppDriver.next(ImportTutorials.class);
        }
        AppDriver.click(option, R.id.container_import);
        return AppDriver.next(OneUpHealthActivity.class);
    }
}
