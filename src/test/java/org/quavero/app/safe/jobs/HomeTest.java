/*
 * Robolectric tests of MainActivity's home tab: the member header, the promotional banner's links,
 * the switch to the status tab, and the profile photo flow. Each test logs in the single member
 * added in setUp and acts on MainActivity directly. Screens and apps the home tab starts (camera,
 * image filter) are answered by hand with Robolectric's receiveResult. The photo test then checks
 * StandInBackend for the uploaded and removed avatar. Connectivity and camera permission are set
 * per test on the application's shadows.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.ImageFilterActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.ui.dialog.AvatarDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home dashboard and the profile photo, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The member is stored with lower-case names, and the header is expected to show them
     * capitalised.
     */
    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember(EMAIL, "Secret123!", "ann", "lee", "4155550101");
    }

    @Test
    public void showsTheMemberAndEachBannerOpensItsScreen() {
        MainActivity main = AppDriver.logIn(EMAIL, "Secret123!");
        // the first banner shows: a newer banner with each link id 0 to 5 in turn
        String[] routes = {"GetTestedActivity", "ImportResultsOptionActivity", "ResourcesActivity",
                "MyInsuranceActivityNew", "MyOrdersActivity", "https://www.example.org/sexual-health-week"};
        // Each pass adds a newer banner whose link id equals the loop index, and the home tab
        // shows the newest one. Ids 0 to 4 must start the named activity, and id 5 must open the
        // URL held as the intent's data.
        for (int linkId = 0; linkId < routes.length; linkId++) {
            String route = routes[linkId];
            StandInBackend.addBanner("Banner " + linkId, "Link " + linkId, linkId);
            AppDriver.click(main, R.id.tab_home);
            // Having a click listener shows the banner has been bound to the newly loaded data.
            AppDriver.waitUntil("the banner", () -> main.findViewById(R.id.container_banner).hasOnClickListeners());
            AppDriver.click(main, R.id.container_banner);
            // getNextStartedActivity consumes the intent, so each pass inspects only the launch
            // its own click caused. The package is stripped from the short class name, so
            // ".activities.GetTestedActivity" becomes "GetTestedActivity".
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(route, started.getComponent() != null
                    ? started.getComponent().getShortClassName().replaceAll(".*\\.", "") : started.getDataString());
        }
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());

        // HOME then STATUS at once: the home tab's answers land on a fragment no longer shown
        main.findViewById(R.id.tab_home).performClick();
        // Home is clicked without waiting and Status straight after. The grid filling shows the
        // status tab still loads even though the home tab's answers arrive late.
        AppDriver.click(main, R.id.tab_status);
        RecyclerView grid = main.findViewById(R.id.testResultsRecyclerView);
        AppDriver.waitUntil("the status tab", () -> grid.getAdapter().getItemCount() > 0);
    }

    @Test
    public void offlineThePhotoCannotBeChanged() {
        MainActivity main = AppDriver.logIn(EMAIL, "Secret123!");
        AppDriver.click(main, R.id.tab_home);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver.click(main, R.id.profile_pic);
        assertEquals(main.getString(R.string.err_no_internet), AppDriver.toast());
        // Offline, the tap must show the error toast instead of opening the avatar dialog.
        assertFalse(AppDriver.dialog() instanceof AvatarDialog);
    }

    @Test
    public void takesFiltersUploadsAndRemovesTheProfilePhoto() throws IOException {
        MainActivity main = AppDriver.logIn(EMAIL, "Secret123!");
        AppDriver.click(main, R.id.tab_home);
        // Camera permission is granted up front, so Take Photo starts the camera at once instead
        // of requesting permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        AppDriver.click(main, R.id.profile_pic);
        AppDriver.dialog().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the camera writes its photo to the file behind the URI it was given
        File photo = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK arrives with no data intent, because the app reads the picture from the file
        // it created.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        ImageFilterActivity filter = AppDriver.next(ImageFilterActivity.class);
        RecyclerView thumbnails = filter.findViewById(R.id.thumbnails);
        // The thumbnail row fills asynchronously, and child 1 exists only once more than one child
        // has been laid out.
        AppDriver.waitUntil("the filters", () -> thumbnails.getChildCount() > 1);
        thumbnails.getChildAt(1).performClick();
        // the first filter, Mono, turns the red photo grey
        int shown = ((BitmapDrawable) ((ImageView) filter.findViewById(R.id.place_holder_imageview)).getDrawable()).getBitmap().getPixel(40, 30);
        assertEquals(Color.red(shown), Color.blue(shown));
        AppDriver.click(filter, R.id.okButton);
        // The filter's own starting intent, result code and result intent are handed back to
        // MainActivity, as the finished screen would deliver them.
        shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppDriver.waitUntil("the upload", () -> SafeApp.getCurrentUser().getAvatarUrl() != null);
        // The avatar URL the app stored for the current user must match the one StandInBackend
        // saved for the member.
        assertEquals(SafeApp.getCurrentUser().getAvatarUrl(), StandInBackend.member(EMAIL).get("avatarUrl").getAsString());

        AppDriver.click(main, R.id.profile_pic);
        // Removing needs a second step: the confirmation AlertDialog's positive button. Only then
        // does the backend drop avatarUrl.
        AppDriver.dialog().findViewById(R.id.tv_remove_image).performClick();
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the removal", () -> !StandInBackend.member(EMAIL).has("avatarUrl"));
    }

    @Test
    public void aDeniedCameraLeadsToTheSettings() {
        MainActivity main = AppDriver.logIn(EMAIL, "Secret123!");
        AppDriver.click(main, R.id.tab_home);
        AppDriver.click(main, R.id.profile_pic);
        AppDriver.dialog().findViewById(R.id.tv_take_photo).performClick();
        // The request code the activity actually used is read from the shadow, so the denial
        // answers that same request.
        int request = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the app explains itself in an AlertDialog, whose text must contain the
        // permission-denied message.
        AppDriver.waitUntil("the explanation", () -> AppDriver.dialog() instanceof AlertDialog);
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
                .contains(main.getString(R.string.image_permission_denied_text)));
    }
}
