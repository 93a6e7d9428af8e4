/*
 * Asks whether insurance should be applied to a scheduled test and routes the user onward. Both
 * answers forward the ScheduleTestingData that arrived in the launching intent under
 * "schedule_testing_data". "No" marks that data as uninsured, adds a no_insurance flag and opens
 * checkout. "Yes" sends one checkout-selected event to three analytics channels, then opens the
 * insurance screen. The disclaimer opens an information screen, and the header's left icon acts as
 * back.
 */
package org.quavero.app.safe.activities.gettested;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.CheckoutNewActivity;
import org.quavero.app.safe.activities.LearnMoreActivity;
import org.quavero.app.safe.activities.MyInsuranceActivityNew;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.helpers.FBEventsHandler;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.ui.HeaderView;

/**
 * The activity is itself the single listener for its buttons, the disclaimer and the header, so
 * every tap lands in onClick or in the ActionBarListener methods below.
 */
public class InsuranceOptionActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {
    public static final String IS_FROM_EDIT_PROFILE = "is_from_edit_profile";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_option);
        // onCreate also runs when the activity is recreated, for example after rotation, so this
        // "Schedule" event is logged again each time.
        FBEventsHandler.getFBEventsLogger(this).logEvent("Schedule");
        // This must come after setContentView, because findViewById searches the inflated layout
        // and would return null before it.
        initViews();
    }

    private void initViews() {
        TextView yesButton = findViewById(R.id.yesBtn);
        TextView noButton = findViewById(R.id.noBtn);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        findViewById(R.id.bottom_disclaimer).setOnClickListener(this);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.bottom_disclaimer:
                Intent intent = new Intent(this, LearnMoreActivity.class);
                startActivity(intent);
                break;
            case R.id.noBtn:
                Intent intentCheckoutNewActivity;
                intentCheckoutNewActivity = new Intent(this, CheckoutNewActivity.class);
                // The launching intent must carry this parcelable. Without it, getParcelableExtra
                // returns null and the next line throws a NullPointerException.
                ScheduleTestingData scheduleTestingData = getIntent().getParcelableExtra
                        ("schedule_testing_data");
                // The flag is set on the data object before it is put into the checkout intent, so
                // checkout receives both this flag and the separate no_insurance extra.
                scheduleTestingData.setInsuranceApplied(false);
                intentCheckoutNewActivity.putExtra("schedule_testing_data", scheduleTestingData);
                intentCheckoutNewActivity.putExtra("no_insurance", true);
                startActivity(intentCheckoutNewActivity);
                break;
            case R.id.yesBtn:
                FirebaseAnalyticsHelper.logEvent(FirebaseEventType.InsuranceLabOrderCheckOutSelected);
                AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.InsuranceLabOrderCheckOutSelected.getTitle(), null);
                // When no user is signed in, the Segment call falls back to an id of 0.
                SafeApp.sendSegmentAnalytics(this, FirebaseEventType.InsuranceLabOrderCheckOutSelected.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
                Intent myInsuranceIntent = new Intent(this, MyInsuranceActivityNew.class);
                // The scheduling data is passed on unchanged. The cast only selects the generic
                // type parameter of getParcelableExtra, and a missing extra is forwarded as null.
                myInsuranceIntent.putExtra("schedule_testing_data", (ScheduleTestingData) getIntent().getParcelableExtra(
                        "schedule_testing_data"));
                startActivity(myInsuranceIntent);
                break;
        }
    }

    @Override
    public void onLeftIconClicked(View view) {
        // The header's left icon behaves exactly like the system back action.
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    /**
     * Returns true only when a user is signed in, the user's state is non-empty, and it equals one
     * of the eleven listed names, ignoring case. For example, "MAINE" matches, while "Maine " with
     * a trailing space does not.
     */
    private boolean isUserFromDefinedState() {
        if (SafeApp.getCurrentUser() != null && !TextUtils.isEmpty(SafeApp.getCurrentUser().getState())) {
            String state = SafeApp.getCurrentUser().getState();
            if (state.equalsIgnoreCase("Wyoming") ||
                    state.equalsIgnoreCase("Vermont") ||
                    state.equalsIgnoreCase("south dakota") ||
                    state.equalsIgnoreCase("rhode island") ||
                    state.equalsIgnoreCase("north dakota") ||
                    state.equalsIgnoreCase("new hampshire") ||
                    state.equalsIgnoreCase("nebraska") ||
                    state.equalsIgnoreCase("mississipi") ||
                    state.equalsIgnoreCase("massachusetts") ||
                    state.equalsIgnoreCase("maine") ||
                    state.equalsIgnoreCase("delaware")) {
                return true;
            }
        }
        return false;
    }
}
