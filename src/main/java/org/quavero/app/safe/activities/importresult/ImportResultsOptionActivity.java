/*
 * Offers two ways to bring in results, syncing from a patient portal or entering testing details,
 * and logs each choice to Firebase and Segment before starting the matching screen. On the first
 * visit it marks the import tutorial as shown and launches it for a result, and a RESULT_OK from
 * that tutorial backs out of this screen. When opened from the home screen or a matching deep
 * link, the header's left icon becomes a cross, and pressing it acts as back.
 */
package org.quavero.app.safe.activities.importresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.segment.analytics.Properties;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.ImportResultsActivity;
import org.quavero.app.safe.activities.ImportTutorials;
import org.quavero.app.safe.activities.oneup.OneUpHealthActivity;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.firebase.analytics.OtherEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;

public class ImportResultsOptionActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {

    private HeaderView headerView;
    private RelativeLayout containerImport, containerTesting;
    /**
     * Request code that lets onActivityResult tell the tutorial's result apart from any other.
     */
    private static int TUTORIAL_ACT = 1001;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_result_option);
        if (!SafeApp.isImportTutorialShown()) {
            // The flag is set before launching rather than on the tutorial's result, so the check
            // does not depend on how the tutorial ends.
            SafeApp.setImportTutorialShown(true);
            startActivityForResult(new Intent(this, ImportTutorials.class), TUTORIAL_ACT);
        }
        // Views are still set up while the tutorial starts, so this screen is ready underneath it.
        initViews();
    }

    private void initViews() {
        headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);

        // getDataString returns null when the intent carries no URI, hence the null check before
        // looking for the import deep-link path.
        if (getIntent().getBooleanExtra("is_from_home_screen", false)
                || (getIntent().getDataString() != null && getIntent().getDataString().contains("stage.api.appservice.example/deeplink/import"))) {
            headerView.setLeftIcon(R.drawable.ic_cross);
        }

        containerImport = findViewById(R.id.container_import);
        containerTesting = findViewById(R.id.container_testing);

        containerImport.setOnClickListener(this);
        containerTesting.setOnClickListener(this);
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.container_import) {
            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.ImportRequestInitiatedSyncPatientPortal);
            // Segment receives user id 0 when no user is signed in.
            SafeApp.sendSegmentAnalytics(this, FirebaseEventType.ImportRequestInitiatedSyncPatientPortal.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);

            openImportFromPortal();

        } else if (view.getId() == R.id.container_testing) {
            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.ImportRequestInitiatedEnterPhysicianInfo);
            SafeApp.sendSegmentAnalytics(this, FirebaseEventType.ImportRequestInitiatedEnterPhysicianInfo.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);

            openEnterTestingScreen();

        }

    }

    private void openEnterTestingScreen() {
        Properties pp = new Properties();
        // The email is sent under the userId key, and the event title itself is also added as a
        // true flag before the event goes out.
        pp.putValue("userId", SafeApp.getCurrentUser().getEmail());
        pp.putValue("First Name", SafeApp.getCurrentUser().getFirstName());
        pp.putValue("Last Name", SafeApp.getCurrentUser().getLastName());
        pp.putValue(OtherEventType.IMPORT.getTitle(), true);
        SafeApp.sendSegmentAnalytics(this, OtherEventType.IMPORT.getTitle(), pp);
        Intent intent = new Intent(this, ImportResultsActivity.class);
        // Uses the same extra key this screen reads to decide whether the header shows a cross.
        intent.putExtra("is_from_home_screen", true);
        startActivity(intent);
    }

    private void openImportFromPortal() {
        startActivity(new Intent(this, OneUpHealthActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leave this screen when the tutorial reports success
        if (requestCode == TUTORIAL_ACT && resultCode == Activity.RESULT_OK) {
            onBackPressed();
        }
    }
}
