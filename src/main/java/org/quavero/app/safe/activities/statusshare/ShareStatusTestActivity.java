/*
 * Welcome screen whose text depends on whether the user has an active status; from it the user
 * goes on to import results or order a test. The active flag comes from the intent. With it, a
 * server-provided welcome message is personalised with the user's first name. Without it, an error
 * icon and a share health status message are shown. Server text is looked up by key and replaced
 * by a bundled string when empty. Both action buttons open the next screen and finish this one, so
 * back does not return here.
 */
package org.quavero.app.safe.activities.statusshare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.gettested.GetTestedActivity;
import org.quavero.app.safe.activities.importresult.ImportResultsOptionActivity;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.helpers.FBEventsHandler;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.utils.AppUtil;

public class ShareStatusTestActivity extends BaseActivity {

    private String mContactName = "";
    private TextView mGreeting;
    private TextView mInfo;
    private ImageView mIcon;
    private boolean isActiveStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board);
        initBundle();
        initViews();
        // Logged on every onCreate, including recreation after a configuration change.
        FBEventsHandler.getFBEventsLogger(this).logEvent("fb_mobile_complete_registration");
    }

    private void initBundle() {
        if (getIntent().hasExtra("extra_has_active_status"))
            isActiveStatus = getIntent().getBooleanExtra("extra_has_active_status", false);
        // The contact name is read only when the status is active; otherwise it stays empty.
        if (isActiveStatus)
            mContactName = getIntent().getStringExtra("extra_contact_name");
    }

    private void initViews() {
        mIcon = findViewById(R.id.icon);
        mGreeting = findViewById(R.id.tv_greeting);
        mInfo = findViewById(R.id.info);
        if (isActiveStatus) {
            String active_status_message = SafeApp.getVerbiageValueFromKey("WelcomeMessage");
            if (TextUtils.isEmpty(active_status_message))
                active_status_message = getResources().getString(R.string.share_status_test_info_new);
            String helloMessage;
            User currentUser = SafeApp.getCurrentUser();
            // Personalising needs a first name; without one the welcome message is shown
            // unchanged.
            if (currentUser != null && currentUser.getFirstName() != null) {
                helloMessage = "Hi " + AppUtil.getCapsWords(currentUser.getFirstName()) + ", ";
                StringBuffer s = new StringBuffer(active_status_message);
                // Lowercases only the first character so the message continues the greeting. For
                // example, "Your results are ready" becomes "Hi " plus the formatted name plus ",
                // your results are ready".
                s.replace(0, 1, String.valueOf(active_status_message.charAt(0)).toLowerCase());
                helloMessage += s;
            } else
                helloMessage = active_status_message;
            mInfo.setText(helloMessage);
            mGreeting.setText("Welcome to " + getString(R.string.app_name));
        } else {
            String not_active_status_message = SafeApp.getVerbiageValueFromKey("ShareHealthStatusMessage");
            mInfo.setText(TextUtils.isEmpty(not_active_status_message) ? getResources().getString(R.string.share_status_test_info) : not_active_status_message);
            mIcon.setImageResource(R.drawable.ic_active_status_error);
            mGreeting.setText(getResources().getString(R.string.text_share_no_active_status));
        }


        findViewById(R.id.import_results_btn).setOnClickListener(v -> {
                    Intent intent = new Intent(ShareStatusTestActivity.this, ImportResultsOptionActivity.class);
                    intent.putExtra("is_from_home_screen", true);
                    startActivity(intent);
                    finish();
                }

        );

        findViewById(R.id.get_tested_btn).setOnClickListener(v -> {

                    // Records the lab order start with Firebase, AppsFlyer and the app's segment
                    // analytics helper before leaving. The helper's user id falls back to 0 when
                    // no user is signed in.
                    FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderInitiated);
                    AppsFlyerLib.getInstance().trackEvent(ShareStatusTestActivity.this, FirebaseEventType.LabOrderInitiated.getTitle(), null);
                    SafeApp.sendSegmentAnalytics(ShareStatusTestActivity.this, FirebaseEventType.LabOrderInitiated.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
                    startActivity(new Intent(ShareStatusTestActivity.this, GetTestedActivity.class));
                    finish();
                }
        );

        // The close icon behaves like the system back button.
        findViewById(R.id.cross_onboard).setOnClickListener(v -> onBackPressed());
    }
}
