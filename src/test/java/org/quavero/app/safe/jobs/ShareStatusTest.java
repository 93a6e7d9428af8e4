/*
 * Plays a status share end to end between two members seeded in StandInBackend: Ann picks Bob from
 * a fake device address book and shares, and the link the backend texted to Bob's number is then
 * opened as the device would open it. DeviceContacts stands in for the system contacts provider;
 * it is registered under the contacts authority with the read permission granted, so the contact
 * search reads Bob alone. contacts() and shareWithFirstContact() carry Ann from the main screen to
 * the texted link, and view() turns that link into the intent the manifest routes it to. Between
 * sender and receiver, SafeApp.resetCredentials() drops the current login so the second member
 * signs in fresh.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.gettested.GetTestedActivity;
import org.quavero.app.safe.activities.importresult.ImportResultsOptionActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.statusreceive.ReceivedStatusConfirmation;
import org.quavero.app.safe.activities.statusreceive.ReceivedStatusDetailsActivity;
import org.quavero.app.safe.activities.statusreceive.ReceivedStatusSuccessActivity;
import org.quavero.app.safe.activities.statusshare.ContactDetailsActivity;
import org.quavero.app.safe.activities.statusshare.ContactSearchActivity;
import org.quavero.app.safe.activities.statusshare.ShareStatusActivity;
import org.quavero.app.safe.activities.statusshare.ShareStatusSuccessActivity;
import org.quavero.app.safe.activities.statusshare.ShareStatusTestActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share my status with a contact; receive a shared status from its link. */
@RunWith(RobolectricTestRunner.class)
public class ShareStatusTest {

    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember("ann@example.com", "Secret123!", "Ann", "Lee", "4155550101");
        StandInBackend.addMember("bob@example.com", "Secret456!", "Bob", "Ray", "4155550102");
        // READ_CONTACTS is granted before any screen starts, so the contact search can read the
        // provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers DeviceContacts under ContactsContract.AUTHORITY, so the app's queries on the
        // contacts URIs reach it.
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
    }

    @Test
    public void statusSharedByOneMemberIsReceivedThroughItsLinkByAnother() {
        // Ann gets a completed lab order so that she has a status to share.
        StandInBackend.placeOrderAtLab("ann@example.com", 1, 2, 3);
        StandInBackend.completeLatestOrder("ann@example.com");
        ContactSearchActivity search = contacts(AppDriver.logIn("ann@example.com", "Secret123!"));
        // A search for "zed" must show the no-contact view, even though DeviceContacts returns Bob
        // for every query.
        AppDriver.type(search, R.id.txt_search_bar, "zed");
        AppDriver.waitUntil("no contact", () -> search.findViewById(R.id.no_contact_found).getVisibility() == View.VISIBLE);
        // "bo" matches Bob Ray, who must then be the only item listed.
        AppDriver.type(search, R.id.txt_search_bar, "bo");
        Uri link = shareWithFirstContact(search);

        SafeApp.resetCredentials();
        // The link opens with nobody signed in, so the login screen comes first, and signing in
        // continues on to the confirmation.
        AppDriver.open(view(link));
        Activity login = AppDriver.next(LoginActivity.class);
        AppDriver.type(login, R.id.et_email, "bob@example.com");
        AppDriver.type(login, R.id.et_password, "Secret456!");
        AppDriver.click(login, R.id.continueBtn);

        ReceivedStatusConfirmation confirm = AppDriver.next(ReceivedStatusConfirmation.class);
        // The confirmation names the sender given in the link.
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("Ann Lee"));
        View accept = confirm.findViewById(R.id.btn_allow);
        accept.performClick();
        // A plain click starts nothing; only the long press that follows accepts the status.
        assertNull("a tap does not accept", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        accept.performLongClick();

        ReceivedStatusDetailsActivity status = AppDriver.next(ReceivedStatusDetailsActivity.class);
        // Ann's results arrive after a load, and the container becomes visible once they do.
        AppDriver.waitUntil("Ann's results", () -> status.findViewById(R.id.container_status).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.texts(status.getWindow().getDecorView()).contains("HIV"));
        // Bob has no status of his own to share back: the countdown leaves after half its time.
        ReceivedStatusSuccessActivity seen = AppDriver.next(ReceivedStatusSuccessActivity.class);
        assertTrue(AppDriver.texts(seen.getWindow().getDecorView()).contains(seen.getString(R.string.hope_successfully_seen)));
    }

    @Test
    public void aReceiverWithAStatusSharesItBack() {
        StandInBackend.placeOrderAtLab("ann@example.com", 1, 2, 3);
        StandInBackend.completeLatestOrder("ann@example.com");
        // Bob now has a completed order too, so he has a status to offer back.
        StandInBackend.placeOrderAtLab("bob@example.com", 1, 2, 3);
        StandInBackend.completeLatestOrder("bob@example.com", "HIV");
        Uri link = shareWithFirstContact(contacts(AppDriver.logIn("ann@example.com", "Secret123!")));
        SafeApp.resetCredentials();
        MainActivity bob = AppDriver.logIn("bob@example.com", "Secret456!");
        // Bob's own status is loaded on the main screen before the link is opened.
        AppDriver.waitUntil("Bob's status", () -> bob.getTestResultResponse() != null);

        // Bob is already signed in, so the link goes straight to the confirmation, where a long
        // press accepts.
        AppDriver.open(view(link)).findViewById(R.id.btn_allow).performLongClick();
        ReceivedStatusDetailsActivity status = AppDriver.next(ReceivedStatusDetailsActivity.class);
        View shareBack = status.findViewById(R.id.btn_allow);
        // The test waits for the button to be both visible and enabled before clicking it.
        AppDriver.waitUntil("the share-back button", () -> shareBack.getVisibility() == View.VISIBLE && shareBack.isEnabled());
        // Two clicks on the same button come before the success screen.
        AppDriver.click(status, R.id.btn_allow);
        AppDriver.click(status, R.id.btn_allow);
        ReceivedStatusSuccessActivity done = AppDriver.next(ReceivedStatusSuccessActivity.class);
        assertTrue(AppDriver.texts(done.getWindow().getDecorView()).contains(done.getString(R.string.shared_status_succesfully)));
        // The text sent back goes to Ann's seeded number and starts with Bob's full name.
        assertTrue(StandInBackend.lastMessage("4155550101").startsWith("Bob Ray shared a health status with you: https://"));
    }

    @Test
    public void withoutAStatusSharingOffersGettingTestedOrImporting() {
        // Bob has no order in this test, so sharing offers the no-active-status screen.
        MainActivity main = AppDriver.logIn("bob@example.com", "Secret456!");
        AppDriver.waitUntil("the status", () -> main.getTestResultResponse() != null);
        AppDriver.click(main, R.id.menu_share_status);
        Activity offer = AppDriver.next(ShareStatusTestActivity.class);
        assertTrue(AppDriver.texts(offer.getWindow().getDecorView()).contains(offer.getString(R.string.text_share_no_active_status)));
        AppDriver.click(offer, R.id.get_tested_btn);
        // Each start is checked by class name only; started() pops the recorded intent, so the
        // next check sees the next start.
        assertEquals(GetTestedActivity.class.getName(), started());

        // The drawer is opened again from the main screen, which stays under the offer screen.
        AppDriver.click(main, R.id.menu_share_status);
        AppDriver.click(AppDriver.next(ShareStatusTestActivity.class), R.id.import_results_btn);
        assertEquals(ImportResultsOptionActivity.class.getName(), started());
    }

    @Test
    public void aLinkWithoutItsIdIsRefusedAndARejectionIsConfirmed() {
        AppDriver.logIn("bob@example.com", "Secret456!");
        // This link has the names but no linkid parameter.
        Uri link = Uri.parse("https://stage.api.appservice.example/deeplink/sharedstatus?fname=Ann&lname=Lee");
        Activity broken = AppDriver.open(view(link));
        assertEquals(broken.getString(R.string.went_wront_msg), AppDriver.toast());
        // The error toast comes with the opened screen finishing.
        assertTrue(broken.isFinishing());

        // Adding linkid=abc is enough for the link to reach the confirmation screen.
        Activity confirm = AppDriver.open(view(link.buildUpon().appendQueryParameter("linkid", "abc").build()));
        AppDriver.click(confirm, R.id.btn_reject_status);
        // Rejecting asks first, so the screen stays until the dialog's positive button is pressed;
        // it then closes without starting anything.
        assertFalse(confirm.isFinishing());
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the link closed", confirm::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** From the main screen's drawer to the device's contacts, once the member's status is in. */
    private static ContactSearchActivity contacts(MainActivity main) {
        // The drawer entry is clicked only after the member's status has loaded.
        AppDriver.waitUntil("the status", () -> main.getTestResultResponse() != null);
        AppDriver.click(main, R.id.menu_share_status);
        ContactSearchActivity search = AppDriver.next(ContactSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.contactsRecyclerView);
        // The adapter is set once the contacts have been read, so its presence marks the list as
        // filled.
        AppDriver.waitUntil("the contacts", () -> list.getAdapter() != null);
        return search;
    }

    /** Picks the first contact listed and its first number, shares, and gives the link the backend texted to Bob. */
    private static Uri shareWithFirstContact(ContactSearchActivity search) {
        RecyclerView list = search.findViewById(R.id.contactsRecyclerView);
        // Exactly one item must be listed, meaning the search has narrowed to Bob.
        AppDriver.waitUntil("Bob listed", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its item views only during layout; measuring and laying it out in
        // a 1000x1000 area creates the first row so that it can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        ContactDetailsActivity details = AppDriver.next(ContactDetailsActivity.class);
        ((ViewGroup) details.findViewById(R.id.ll_contact_no)).getChildAt(0).performClick();
        AppDriver.click(AppDriver.next(ShareStatusActivity.class), R.id.btn_allow);
        ShareStatusSuccessActivity shared = AppDriver.next(ShareStatusSuccessActivity.class);
        AppDriver.waitUntil("shared", () -> shared.findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE);
        // This is Bob's seeded number, and the text the backend recorded for it holds the link.
        String text = StandInBackend.lastMessage("4155550102");
        return Uri.parse(text.substring(text.indexOf("https://")));
    }

    /** The link as the device hands it on: the activity the manifest's intent filter names. */
    private static Intent view(Uri link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // The package manager resolves the link through the manifest's filters as the system
        // would, and the intent is then made explicit so it starts that activity directly.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return intent.setClassName(RuntimeEnvironment.getApplication(), name);
    }

    private static String started() {
        // Pops the next started intent, so successive calls see successive starts, and returns the
        // name of its target class.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** The device's contacts: Bob with a mobile number. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The phone lookup URI's path ends in "phones", so it gets the number row; any other
            // contacts query gets the contact row.
            if (uri.getPath().endsWith("phones")) {
                // data1 holds the number and data2 its type, while contact_id 7 ties the row to
                // the contact whose _id is 7.
                MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data1", "data2"});
                phones.addRow(new Object[]{7, "(415) 555-0102", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number", "photo_thumb_uri"});
            // has_phone_number 1 marks Bob as having a number, the one the phones row supplies,
            // and the null photo means no thumbnail.
            contacts.addRow(new Object[]{7, "Bob Ray", 1, null});
            return contacts;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: type lookup and every write do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
