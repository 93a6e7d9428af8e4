/*
 * Robolectric tests of importing test results: choosing a state (by search or by location),
 * picking or adding a physician, signing consent, and verifying identity with an ID-card photo and
 * a selfie. Robolectric does not return a finished screen's result to its caller, so answer() does
 * that by hand. It passes the started screen's result code and intent to the caller's
 * receiveResult and idles the main looper. photograph() and confirm() build on answer() to walk
 * the document-capture screens in the exact order each test expects. The ID card, selfie and blank
 * photos are painted pixel by pixel, and tapRow/row find RecyclerView rows by their text.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.provider.MediaStore;
import android.widget.ListView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norrilin.acuantcamera.camera.NorrilinCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.CheckoutConsentsActivity;
import org.quavero.app.safe.activities.ImportResultsActivity;
import org.quavero.app.safe.activities.ImportTutorials;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.gettested.ESignatureActivity;
import org.quavero.app.safe.activities.importresult.ImportResultsOptionActivity;
import org.quavero.app.safe.activities.orders.MyOrdersActivity;
import org.quavero.app.safe.activities.physician.ImportResultsFromPhysicianActivity;
import org.quavero.app.safe.activities.physician.SelectPhysicianActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.models.GeoLocationData;
import org.quavero.app.safe.norrilin.ClassificationFailureActivity;
import org.quavero.app.safe.norrilin.ConfirmationActivity;
import org.quavero.app.safe.utils.LocationHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Import results from a provider; verify identity. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Every test logs in with this address and the same password.
     */
    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember(EMAIL, "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void importFromASearchedPhysicianShowsInMyOrders() {
        // The member's isVerified is set to 2 before login. With that value the import goes
        // straight to consents, while scanScreen leaves it unset and gets the ID scan instead.
        StandInBackend.member(EMAIL).addProperty("isVerified", 2);
        Activity physicians = selectPhysicianIn(AppDriver.logIn(EMAIL, "Secret123!"), "Oregon");
        // The first line of the tapped row is the physician's name. That name must appear on the
        // physician screen and later among the imports in My Orders.
        String name = tapRow(physicians, R.id.physicians_list, "Salem");
        Activity physician = AppDriver.next(ImportResultsFromPhysicianActivity.class);
        assertTrue(AppDriver.texts(physician.getWindow().getDecorView()).contains(name));
        AppDriver.click(physician, R.id.import_results_btn);
        Activity consents = AppDriver.next(CheckoutConsentsActivity.class);
        AppDriver.click(consents, R.id.continueBtn);
        Activity signature = AppDriver.next(ESignatureActivity.class);
        assertFalse("Done waits for a signature", signature.findViewById(R.id.doneBtn).isEnabled());
        // A single stroke on the pad is enough to enable Done.
        sign(signature.findViewById(R.id.signature_pad));
        AppDriver.click(signature, R.id.doneBtn);
        tapOk("the request");
        MainActivity main = AppDriver.next(MainActivity.class);
        AppDriver.click(main, R.id.menu_my_orders);
        Activity orders = AppDriver.next(MyOrdersActivity.class);
        // title_imports switches My Orders to the imports list, where the imported physician must
        // be listed.
        AppDriver.click(orders, R.id.title_imports);
        tapRow(orders, R.id.my_imports_recycler_view, name);
    }

    @Test
    public void addsAProviderByHandWithThePlaceLookUp() {
        Activity physicians = selectPhysicianIn(AppDriver.logIn(EMAIL, "Secret123!"), "Oregon");
        AppDriver.click(physicians, R.id.txt_add_provider);
        AppDriver.type(physicians, R.id.et_search, "Salem hospital");
        // Searching by text runs the place lookup, which lists matching places in the same list as
        // physicians.
        AppDriver.click(physicians, R.id.btn_search);
        tapRow(physicians, R.id.physicians_list, "Salem Community Hospital");
        AppDriver.waitUntil("the provider types", () -> AppDriver.dialog() instanceof AlertDialog && AppDriver.dialog().isShowing());
        ListView types = ((AlertDialog) AppDriver.dialog()).getListView();
        // Tapping a place opens an AlertDialog listing provider types, and the item is picked with
        // position 2 and id 2.
        types.performItemClick(null, 2, 2); // Hospital
        Activity provider = AppDriver.next(ImportResultsFromPhysicianActivity.class);
        // The provider screen's texts must show the place name and its city and state on two
        // lines.
        assertTrue(AppDriver.texts(provider.getWindow().getDecorView()).contains("Salem Community Hospital\nSalem, OR"));
    }

    @Test
    public void theCurrentLocationPicksItsState() {
        Activity states = openStates(AppDriver.logIn(EMAIL, "Secret123!"));
        // The Alabama row only shows that the state list has loaded before the location arrives.
        AppDriver.waitUntil("the states", () -> row(states.findViewById(R.id.statesRecyclerView), "Alabama") != null);
        Address address = new Address(Locale.US);
        address.setCountryName("United States");
        address.setCountryCode("US");
        address.setAddressLine(0, "1 Court St NE, Salem, OR 97301, USA");
        // The screen's private geocoder is fetched by reflection, and its shadow is set to return
        // this address for any location lookup.
        shadowOf((Geocoder) ReflectionHelpers.getField(states, "geocoder")).setFromLocation(List.of(address));
        GeoLocationData location = new GeoLocationData();
        location.setFormattedAddress(address.getAddressLine(0));
        // the device's location, as the location helper hands it on
        LocationHelper helper = ReflectionHelpers.getField(states, "mLocationHelper");
        ((LocationHelper.LocationListener) ReflectionHelpers.getField(helper, "mLocationListener")).onLocationReceived(location);
        Activity physicians = AppDriver.next(SelectPhysicianActivity.class);
        assertEquals("Oregon", ((State) physicians.getIntent().getParcelableExtra("extra_state")).getName());
    }

    @Test
    public void verifiesIdentityWithTheIdAndASelfieThenGoesToConsent() {
        Activity physician = scanScreen();
        // The screens must come in exactly this order. After the first card photo there are two
        // confirmations, then a second card photo and its confirmation, then the selfie.
        photograph(physician, idCard());
        confirm(physician);
        confirm(physician);
        photograph(physician, idCard());
        confirm(physician);
        photograph(physician, selfie());
        tapOk("the identity check");
        AppDriver.next(CheckoutConsentsActivity.class);
        // After the check, StandInBackend must record the member with isVerified 1.
        assertEquals(1, StandInBackend.member(EMAIL).get("isVerified").getAsInt());
    }

    @Test
    public void aPhotoOfNoDocumentAsksForAnotherOne() {
        Activity physician = scanScreen();
        // A blank 300x300 white photo holds no card, so confirming it leads to the classification
        // failure screen.
        photograph(physician, photo(300, 300));
        confirm(physician);
        ClassificationFailureActivity failure = AppDriver.next(ClassificationFailureActivity.class);
        assertTrue(AppDriver.texts(failure.getWindow().getDecorView()).contains("We could not read this card."));
        // Retry finishes the failure screen. Once its result reaches the physician screen, the
        // document camera must start again.
        failure.retryClassificationClicked(failure.findViewById(R.id.classificationErrorImage));
        answer(physician, failure);
        AppDriver.next(NorrilinCameraActivity.class);
    }

    /** A verified-less member at the import screen of a physician, the ID scan started with the camera allowed. */
    private static Activity scanScreen() {
        // The camera permission is granted first, so tapping Results opens the scan without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity physicians = selectPhysicianIn(AppDriver.logIn(EMAIL, "Secret123!"), "Oregon");
        tapRow(physicians, R.id.physicians_list, "Salem");
        Activity physician = AppDriver.next(ImportResultsFromPhysicianActivity.class);
        AppDriver.click(physician, R.id.import_results_btn);
        // With isVerified unset, Import shows the ID layout instead of leaving the screen.
        AppDriver.waitUntil("the ID scan", () -> physician.findViewById(R.id.ll_id_layout).getVisibility() == View.VISIBLE);
        AppDriver.click(physician, R.id.results_btn);
        return physician;
    }

    /** The camera app answers the screen the caller started (document camera, face capture) with the picture, which answers the caller. */
    private static void photograph(Activity caller, Bitmap picture) {
        // AppDriver.next() with no class takes whichever capture screen was opened.
        Activity camera = AppDriver.next();
        // That capture screen must itself launch an image-capture intent. The picture comes back
        // as the "data" extra, the small bitmap that capture intent returns.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        answer(caller, camera);
    }

    /** Taps the confirm button of the confirmation screen the SDK shows. */
    private static void confirm(Activity caller) {
        // Confirm finishes the confirmation screen, and answer then hands its result to the
        // caller.
        Activity confirmation = AppDriver.next(ConfirmationActivity.class);
        AppDriver.click(confirmation, R.id.confirmButton);
        answer(caller, confirmation);
    }

    /**
     * The started screen must already be finishing, or it has no final result to pass on. Idling
     * the main looper runs the caller's result handling before the test takes the next screen.
     */
    static void answer(Activity caller, Activity started) {
        assertTrue(started.isFinishing());
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo of an ID card (85.6 x 54 mm) on a white table, the portrait at the card's left. */
    private static Bitmap idCard() {
        // The card is 428x270, about 1.585:1 like 85.6x54 mm, with a 20 px white margin. The
        // portrait oval sits in a 119x162 box at (37, 74).
        Bitmap photo = photo(468, 310);
        fill(photo, 20, 20, 428, 270, Color.rgb(70, 130, 180), false);
        fill(photo, 37, 74, 119, 162, Color.DKGRAY, true);
        return photo;
    }

    private static Bitmap selfie() {
        Bitmap photo = photo(238, 324);
        // The whole 238x324 frame is the bounding box, so the oval face fills most of the picture.
        fill(photo, 0, 0, 238, 324, Color.DKGRAY, true);
        return photo;
    }

    /**
     * Every photo starts as solid white, the table and background the painted shapes sit on.
     */
    private static Bitmap photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        return photo;
    }

    /** Paints the box, or the oval (a face) within it. */
    private static void fill(Bitmap photo, int left, int top, int width, int height, int color, boolean oval) {
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                // u and v run from about -0.5 to 0.5 across the box, measured at pixel centres.
                // The oval keeps points with u²+v² < 0.16, a normalised radius under 0.4. The
                // centre (0, 0) is painted, and a corner (0.5, 0.5) gives 0.5, so it is left
                // white.
                double u = (x - left + 0.5) / width - 0.5, v = (y - top + 0.5) / height - 0.5;
                if (!oval || u * u + v * v < 0.16) photo.setPixel(x, y, color);
            }
        }
    }

    /** Waits for the OK of the processing dialog's success, and taps it. */
    static void tapOk(String what) {
        // ok() is searched again on each poll, because the success dialog may appear only after
        // processing ends.
        AppDriver.waitUntil(what, () -> ok() != null);
        ok().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View ok() {
        // Only a dialog still showing, whose btn_ok is visible, counts. The first match among all
        // dialogs shown so far is returned, or null if none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View ok = dialog.findViewById(R.id.btn_ok);
            if (dialog.isShowing() && ok != null && ok.isShown()) {
                return ok;
            }
        }
        return null;
    }

    /** From the main screen through the import options (the tutorial first) to the state list. */
    private static Activity openStates(MainActivity main) {
        // The options screen opens the tutorial on top of itself. next(ImportTutorials) takes it,
        // and the option underneath is then clicked.
        AppDriver.click(main, R.id.menu_import_results);
        Activity option = AppDriver.next(ImportResultsOptionActivity.class);
        AppDriver.next(ImportTutorials.class);
        AppDriver.click(option, R.id.container_testing);
        return AppDriver.next(ImportResultsActivity.class);
    }

    /** From the main screen through the state list to the physician search. */
    private static Activity selectPhysicianIn(MainActivity main, String state) {
        Activity states = openStates(main);
        // Typing the state name filters the list, so the matching row is among the few shown.
        AppDriver.type(states, R.id.txt_search_bar, state);
        tapRow(states, R.id.statesRecyclerView, state);
        return AppDriver.next(SelectPhysicianActivity.class);
    }

    /** Waits for a row of the list that shows the text, taps it and gives the row's first line. */
    static String tapRow(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // The row is looked up again after the wait, because the lambda's result is not kept. The
        // looper is idled after the click so its handling finishes first. For "Salem Community
        // Hospital\nSalem, OR", the returned name is "Salem Community Hospital".
        AppDriver.waitUntil("a row with " + text, () -> row(list, text) != null);
        View row = row(list, text);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.texts(row).split("\n")[0];
    }

    static View row(RecyclerView list, String text) {
        // Only children currently attached to the RecyclerView are searched, so a row scrolled out
        // of view yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A stroke drawn across the pad with a finger. */
    private static void sign(View pad) {
        // All three events share the down time t, so they form one gesture: down at (10, 10), a
        // move to (60, 40) after 50 ms, and up at (90, 20) after 100 ms. The looper is then idled
        // so the pad's callbacks run before Done is checked.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
