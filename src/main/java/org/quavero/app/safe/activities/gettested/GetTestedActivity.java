/*
 * Runs the first step of getting tested. The user picks a state in an embedded
 * StatePickerFragment, which triggers a network lookup of a primary physician for that state. On
 * success the physician card fades in, the header changes style, and a new ScheduleTestingData is
 * seeded with the physician and state. The start button then opens the questionnaire with that
 * data. When the questionnaire returns RESULT_OK, a no-recommendation message is shown and
 * isNoRecommendation makes the same button close the screen. Back first collapses the physician
 * card to the state picker and exits only from there. Analytics events go to several services
 * along the way.
 */
package org.quavero.app.safe.activities.gettested;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.squareup.picasso.Picasso;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.LearnMoreActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.firebase.analytics.OtherEventType;
import org.quavero.app.safe.fragments.StatePickerFragment;
import org.quavero.app.safe.helpers.FBEventsHandler;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.OnStateSelectedListener;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.LetterImageUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class GetTestedActivity extends BaseActivity implements View.OnClickListener, ActionBarListener, OnStateSelectedListener {

    /**
     * Matched in onActivityResult to recognise the questionnaire's result.
     */
    private static final int REQUEST_CODE_QUESTIONNAIRE_ACT = 1001;
    private HeaderView mHeaderView;
    private RelativeLayout mConsultationContainer, mBottomContainer;
    private LinearLayout stateFragmentContainer;
    /**
     * Set when the questionnaire returns RESULT_OK, making the start button finish the screen.
     * Reset to false each time a physician loads.
     */
    private boolean isNoRecommendation;

    private TextView txtScreenDescription, physicianName, physicianLocation, mButtonStart;
    private ImageView physicianProfile;

    /**
     * Null until a physician has loaded, then replaced on every successful lookup and passed to
     * the questionnaire.
     */
    private ScheduleTestingData scheduleTestingData;
    private StatePickerFragment mStatePickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_tested);
        // The flag is saved before the tutorial starts, so the tutorial is not shown again even if
        // the user leaves it early. The tutorial opens on top of this screen.
        if (!SafeApp.isGetTestedTutorialShown()) {
            SafeApp.setGetTestedTutorialShown(true);
            startActivity(new Intent(this, GetTestedTutorials.class));
        }
        initViews();
    }

    private void initViews() {

        mHeaderView = findViewById(R.id.header_view);
        physicianName = findViewById(R.id.physician_name);
        physicianLocation = findViewById(R.id.physician_location);
        physicianProfile = findViewById(R.id.physician_profile);
        txtScreenDescription = findViewById(R.id.txt_screen_description);
        mButtonStart = findViewById(R.id.start_questionnaire);
        mConsultationContainer = findViewById(R.id.container_sex_health_exam);
        mHeaderView.setActionBarListener(this);
        mButtonStart.setOnClickListener(this);
        updateHeaderColor();
        // The state flow depends on the picker being declared in this layout under this id, since
        // the listener and title are set on it straight away.
        mStatePickerFragment = (StatePickerFragment) getSupportFragmentManager().findFragmentById(R.id.state_selection_fragment);
        stateFragmentContainer = findViewById(R.id.state_fragment_container);
        mStatePickerFragment.setOnStateSelectedListener(this);
        stateFragmentContainer.setVisibility(View.VISIBLE);
        mStatePickerFragment.setTitle(getString(R.string.state_title_get_tested));
        mBottomContainer = findViewById(R.id.rl_bottom);
        mBottomContainer.setOnClickListener(this);
        // Segment event marking that the flow has started, with INITIATED true and COMPLETED false
        // plus the user's email and name.
        Properties properties = new Properties();
        properties.putValue("userId", SafeApp.getCurrentUser().getEmail());
        properties.putValue("First Name", SafeApp.getCurrentUser().getFirstName());
        properties.putValue("Last Name", SafeApp.getCurrentUser().getLastName());
        properties.putValue(OtherEventType.INITIATED.getTitle(), true);
        properties.putValue(OtherEventType.COMPLETED.getTitle(), false);
        SafeApp.sendSegmentAnalytics(this, OtherEventType.INITIATED.getTitle(),properties);
    }

    /**
     * When offline, only a toast is shown. When online, a processing dialog stays up during the
     * request. A null body and a failure both turn it into the same no-physician error with an
     * abort button, and only the success path dismisses it.
     */
    private void getPrimaryPhysician(final State state) {
        if (AppUtil.isConnectedToInternet(this)) {

            final ProcessingDialog loadingProcessingDialog = new ProcessingDialog(GetTestedActivity.this, "Processing", true);

            APIUtils.getPrimaryPhysician(state.getId(), new Callback<Physician>() {
                @Override
                public void onResponse(Call<Physician> call, Response<Physician> response) {
                    Physician physician = response.body();
                    // A successful HTTP response with an empty body is treated as no physician for
                    // the state.
                    if (physician != null) {

                        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderSafePhysicianSelected);
                        AppsFlyerLib.getInstance().trackEvent(GetTestedActivity.this, FirebaseEventType.LabOrderSafePhysicianSelected.getTitle(), null);
                        SafeApp.sendSegmentAnalytics(GetTestedActivity.this, FirebaseEventType.LabOrderSafePhysicianSelected.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);

                        // Hides the learn-more area while the card is shown; onBackPressed makes
                        // it visible again.
                        mBottomContainer.setVisibility(View.GONE);

                        String fullName = physician.getFirstName() + " " + physician.getLastName();
                        physicianName.setText(fullName);
                        physicianLocation.setText(physician.getCity() + ", " + physician.getState());
                        // Without an image URL the image is cleared, so the initials drawable set
                        // as background below is what shows.
                        if (!TextUtils.isEmpty(physician.getProfileImageUrl())) {
                            Picasso.with(GetTestedActivity.this)
                                    .load(physician.getProfileImageUrl())
                                    .into(physicianProfile);
                        } else {
                            physicianProfile.setImageResource(0);
                        }
                        physicianProfile.setBackground(LetterImageUtil.getLetterImageUtil(GetTestedActivity.this)
                                .getTextDrawable(AppUtil.getNameLetters(physician.getFirstName(), physician.getLastName()), 75));
                        txtScreenDescription.setText(getString(R.string.txt_new_meet_your_physician));
                        mButtonStart.setText(getString(R.string.begin_consulation_caps));
                        // defaultHeaderColor, called a few lines below, replaces this icon with
                        // ic_cross, so that is the icon that remains.
                        mHeaderView.setLeftIcon(R.drawable.ic_cross_white);
                        // Cleared so the start button opens the questionnaire again after an
                        // earlier no-recommendation outcome.
                        isNoRecommendation = false;
                        animationScreen(true);
                        mHeaderView.setTitle(getString(R.string.sexual_health_exam));
                        defaultHeaderColor();
                        stateFragmentContainer.setVisibility(View.GONE);
                        // Built fresh on each lookup, so picking another state discards the
                        // earlier physician. The id is stored as a string via Long.toString.
                        scheduleTestingData = new ScheduleTestingData();
                        scheduleTestingData.setSelectedPhysicianId(Long.toString(physician.getId()));
                        scheduleTestingData.setPhysicianImageUrl(physician.getProfileImageUrl());
                        scheduleTestingData.setPhysicianName(fullName);
                        scheduleTestingData.setStateCode(state.getTwoLetterCode());

                        loadingProcessingDialog.dismiss();
                    } else {
                        // On this path the dialog stays open showing the error with its abort
                        // button.
                        String errorMessage = "Unfortunately we have no physicians available in " + state.getName() +
                                " at this time. Please check back again soon.";
                        loadingProcessingDialog.showErrorWithAbortButton(errorMessage);
                        Timber.i("Body Response is Null. Physicians not available in %s", state.getName());
                    }
                }

                @Override
                public void onFailure(Call<Physician> call, Throwable t) {
                    String errorMessage = "Unfortunately we have no physicians available in " + state.getName() +
                            " at this time. Please check back again soon.";
                    loadingProcessingDialog.showErrorWithAbortButton(errorMessage);
                    Timber.e(t, "Error while trying to get physicians in %s (%s)", state.getName(), state.getId());
                }
            });
        } else {
            Toast.makeText(GetTestedActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Header style while the physician card is shown: white background, red title, divider line
     * visible.
     */
    private void defaultHeaderColor() {
        mHeaderView.setBackground(ContextCompat.getColor(this, R.color.white));
        mHeaderView.setTitleTextColor(ContextCompat.getColor(this, R.color.profile_pic_red));
        mHeaderView.setHeaderLineVisiblity(View.VISIBLE);
        mHeaderView.setLeftIcon(R.drawable.ic_cross);
    }

    /**
     * Header style for state picking: red background, white title, the default title and no
     * divider. Used at start and when back collapses the card.
     */
    private void updateHeaderColor() {
        mHeaderView.setBackground(ContextCompat.getColor(this, R.color.profile_pic_red));
        mHeaderView.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        mHeaderView.setTitle(getString(R.string.txt_get_tested));
        mHeaderView.setLeftIcon(R.drawable.ic_cross_white);
        mHeaderView.setHeaderLineVisiblity(View.GONE);
    }

    /**
     * Alpha is set to 0 before the container becomes visible, so it does not flash at full opacity
     * before fading in over 700 ms.
     */
    private void animationScreen(boolean enable) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mConsultationContainer, "alpha", 1f);
        animator.setDuration(700);
        mConsultationContainer.setAlpha(0);
        mConsultationContainer.setVisibility(View.VISIBLE);
        animator.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_questionnaire:

                // After a no-recommendation result the button acts as close.
                if (isNoRecommendation) {
                    finish();
                } else {
                    if (AppUtil.isConnectedToInternet(GetTestedActivity.this)) {

                        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderQuestionnaireStarted);
                        AppsFlyerLib.getInstance().trackEvent(GetTestedActivity.this, FirebaseEventType.LabOrderQuestionnaireStarted.getTitle(), null);
                        FBEventsHandler.getFBEventsLogger(GetTestedActivity.this).logEvent("fb_mobile_add_to_cart");
                        // Any exception from these analytics calls, such as one from reading the
                        // current user, is logged and does not stop the questionnaire from
                        // opening.
                        try {
                            SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LabOrderQuestionnaireStarted.getTitle(),SafeApp.getCurrentUser()!=null?SafeApp.getCurrentUser().getId():0);
                            Analytics.with(this).identify(Integer.toString(SafeApp.getCurrentUser().getId()), new Traits()
                                    .putFirstName(SafeApp.getCurrentUser().getFirstName())
                                    .putLastName(SafeApp.getCurrentUser().getLastName())
                                    .putEmail( SafeApp.getCurrentUser().getEmail())
                                    .putValue("INITIATED",true)
                                    .putValue("COMPLETED",false), null);

                        }catch (Exception e)
                        {
                            Timber.e(e);
                        }

                        Intent intent = new Intent(this, QuestionnaireActivity.class);
                        intent.putExtra("schedule_testing_data", scheduleTestingData);
                        startActivityForResult(intent, REQUEST_CODE_QUESTIONNAIRE_ACT);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The bottom area opens the learn-more screen.
            case R.id.rl_bottom:
                Intent intent = new Intent(this, LearnMoreActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onStateSelected(State state) {
        // Each selection starts a new physician lookup.
        getPrimaryPhysician(state);
    }

    @Override
    public void onLeftIconClicked(View view) {
        // The left icon always exits and is tracked as a quit, even when the physician card is
        // open.
        trackLabOrderQuiteSafePhysician();
        finish();
    }

    @Override
    public void onRightOptionClicked(View view) {
        // The right option behaves exactly like back.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With the card open, back returns to state picking and restores the red header instead of
        // leaving. The description and button text set for the physician are left as they are.
        if (mConsultationContainer.getVisibility() == View.VISIBLE) {
            mBottomContainer.setVisibility(View.VISIBLE);
            mConsultationContainer.setVisibility(View.GONE);
            stateFragmentContainer.setVisibility(View.VISIBLE);
            updateHeaderColor();
        } else {
            trackLabOrderQuiteSafePhysician();
            super.onBackPressed();
        }
    }

    /**
     * Sends the quit event to Firebase, AppsFlyer and Segment, using user id 0 when no user is
     * signed in.
     */
    private void trackLabOrderQuiteSafePhysician() {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderQuitFromSafePhysician);
        AppsFlyerLib.getInstance().trackEvent(GetTestedActivity.this, FirebaseEventType.LabOrderQuitFromSafePhysician.getTitle(), null);
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LabOrderQuitFromSafePhysician.getTitle(),SafeApp.getCurrentUser()!=null?SafeApp.getCurrentUser().getId():0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the questionnaire changes the screen. The server-provided
        // verbiage is used unless it is null or empty, in which case the string resource is used.
        if (requestCode == REQUEST_CODE_QUESTIONNAIRE_ACT && resultCode == RESULT_OK) {
            isNoRecommendation = true;
            String noRecommendationsMessage = SafeApp.getVerbiageValueFromKey("NoTestRequired");
            if (TextUtils.isEmpty(noRecommendationsMessage))
                noRecommendationsMessage = getString(R.string.no_recommendation_question_title);

            txtScreenDescription.setText(noRecommendationsMessage);
            mButtonStart.setText(getString(R.string.close_caps));
            mHeaderView.setLeftIcon(R.drawable.ic_back_arrow);
        }
    }
}
