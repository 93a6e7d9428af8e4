/*
 * Shows the test panel the server recommends for a finished questionnaire and lets the user adjust
 * it before choosing a facility. onCreate reads ScheduleTestingData from the intent through
 * initViews, then requests the panel with APIUtils.recommendedPanel. The callback passes the list
 * to updateRecommendedTestAdapter, which preselects recommended tests and keeps the ones
 * shouldDisplayTest accepts in panelValues, the list the grid adapter shows. A tap on a grid item
 * toggles its test, except that turning HSV2 on goes through a video dialog whose callback selects
 * it. The schedule button copies panelValues and the HSV2 video uri into the testing data and
 * starts SelectFacilityActivity.
 */
package org.quavero.app.safe.activities.gettested;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.facility.SelectFacilityActivity;
import org.quavero.app.safe.adapters.PanelTestsAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.db.DatabaseInstance;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.RecommendedPanelRequest;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.VideoPlayerDialog;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as its own listener for the schedule button, the grid items and the header icons.
 * panelValues is the same list instance given to PanelTestsAdapter, so it is changed in place and
 * each change is followed by notifyDataSetChanged rather than replacing the list.
 */
public class RecommendedPanelActivity extends BaseActivity implements View.OnClickListener, PanelTestsAdapter.OnItemClickListener, ActionBarListener {

    /**
     * Intent extra key whose presence alone makes back return RESULT_CANCELED instead of
     * RESULT_OK; its value is never read.
     */
    public static final String SET_CANCELED_ON_BACK = "sfob";
    public static final String IS_FROM_MAIN_ACTIVITY = "is_from_main_activity";

    private HeaderView mHeaderView;
    private ImageView panelPhysicianProfile;
    private TextView panelDescription;
    private RecyclerView panelTests;
    private TextView btnScheduleTesting;
    private ScheduleTestingData scheduleTestingData;
    private ArrayList<RecommendedTest> panelValues = new ArrayList<>();
    private PanelTestsAdapter panelTestsAdapter;
    private TextView mAddHSV2HelpTextTv;
    private VideoPlayerDialog mVideoDialog;
    /**
     * Video uri of the HSV2 test, set by parseVideoDialogUri while the panel loads. It stays null
     * when no HSV2 test with a media url arrives, and it is handed both to the video dialog and to
     * the testing data.
     */
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called before initViews, so any layout it returns must still contain
        // every view id that initViews looks up.
        setContentView(getLayoutId());

        initViews();

        // initViews finishes the activity when no testing data was passed
        if (scheduleTestingData == null) {
            return;
        }

        panelDescription.setText(getResources().getString(R.string.txt_recommended_panel_desc));
        if (!TextUtils.isEmpty(scheduleTestingData.getPhysicianImageUrl())) {
            Picasso.with(this)
                    .load(scheduleTestingData.getPhysicianImageUrl())
                    .placeholder(R.drawable.default_physician)
                    .into(panelPhysicianProfile);
        }

        // Without a connection the panel is never requested, so this method never makes the
        // container visible and the grid stays empty.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // fetch the recommended test panel for the questionnaire
        final ProcessingDialog progress = new ProcessingDialog(this, "Processing", true);
        final View container = findViewById(R.id.recommended_panel_container);
        // Built only after scheduleTestingData is set, because createNetworkRequestParams reads
        // its questionnaire.
        RecommendedPanelRequest request = createNetworkRequestParams();

        Callback<ArrayList<RecommendedTest>> callback = new Callback<ArrayList<RecommendedTest>>() {
            @Override
            public void onResponse(Call<ArrayList<RecommendedTest>> call, Response<ArrayList<RecommendedTest>> response) {

                // Retrofit gives a null body for non-2xx responses too, so server errors also end
                // here: no toast is shown and the container is not made visible.
                if (response.body() == null) {
                    Timber.d("Recommended Panel body was empty");
                    progress.dismiss();
                    return;
                }

                // The grid is filled before the container is shown, so it first appears with the
                // preselected tests.
                updateRecommendedTestAdapter(response.body());
                container.setVisibility(View.VISIBLE);
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<RecommendedTest>> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(RecommendedPanelActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                Timber.e(t, "Error getting the recommended panel.");
            }
        };

        APIUtils.recommendedPanel(callback, request);
    }

    /**
     * Requests the panel for the questionnaire held in scheduleTestingData, with lab test type and
     * test panel type both 0. It is protected so a subclass can send other values.
     */
    protected RecommendedPanelRequest createNetworkRequestParams() {
        RecommendedPanelRequest request = new RecommendedPanelRequest();
        request.setQuestionnaire(scheduleTestingData.getQuestionnaire());
        request.setLabTestType(0);
        request.setTestPanelType(0);
        return request;
    }

    private void initViews() {
        mHeaderView = findViewById(R.id.header_view);
        panelPhysicianProfile = findViewById(R.id.panel_physician_profile);
        panelDescription = findViewById(R.id.panel_description);
        panelTests = findViewById(R.id.panel_tests);
        btnScheduleTesting = findViewById(R.id.btn_schedule_testing);

        btnScheduleTesting.setOnClickListener(this);

        mHeaderView.setActionBarListener(this);
        mHeaderView.setLeftIcon(R.drawable.ic_cross);

        panelTests.setLayoutManager(new GridLayoutManager(this, 2));
        panelTestsAdapter = new PanelTestsAdapter(this, panelValues, this);
        panelTests.setAdapter(panelTestsAdapter);

        // The same key is used by onClick when it passes the data on to SelectFacilityActivity.
        if (getIntent().hasExtra("schedule_testing_data")) {
            scheduleTestingData = getIntent().getParcelableExtra("schedule_testing_data");

            TextView testPanelCostTextView = findViewById(R.id.testing_panel_cost);
            testPanelCostTextView.setText(R.string.activity_recommended_panel_test_panel_cost_label);
            if (getIntent().getBooleanExtra(IS_FROM_MAIN_ACTIVITY, false)) {
                mHeaderView.setLeftIcon(R.drawable.ic_cross);
            }
        } else {
            // Missing data ends the screen. The return below also skips the help text lookup and
            // createVideoDialog, so mVideoDialog stays null, which is why later uses check it.
            Toast.makeText(this, R.string.get_tested_data_null_error, Toast.LENGTH_SHORT).show();
            clearBackStack(MainActivity.class);
            finish();
            return;
        }
        mAddHSV2HelpTextTv = findViewById(R.id.add_hsv2);
        createVideoDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_schedule_testing:
                if (!AppUtil.isConnectedToInternet(this)) {
                    Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                //make sure that at least one test is selected
                if (!isAtLeastOneTestSelected()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_no_test_selected), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The testing data is changed in place and then parcelled into the intent. It
                // carries the full displayed list with each test's selected flag, not only the
                // selected tests.
                fillTestsForPurchase(scheduleTestingData);
                Intent intent = new Intent(this, SelectFacilityActivity.class);
                intent.putExtra("schedule_testing_data", scheduleTestingData);
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs from the video dialog callback: it selects the first test whose short name is HSV2
     * (ignoring case), refreshes the grid and hides the help text. It does nothing if the panel
     * has no such test.
     */
    private void enableHSV2Test() {
        for (RecommendedTest recommendedTest : this.panelValues) {
            if (recommendedTest.getShortName().equalsIgnoreCase("HSV2")) {
                recommendedTest.setSelected(true);
                panelTestsAdapter.notifyDataSetChanged();
                mAddHSV2HelpTextTv.setVisibility(View.GONE);
                break;
            }
        }
    }

    private boolean isAtLeastOneTestSelected() {
        for (RecommendedTest test : panelValues) {
            if (test.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLeftIconClicked(View v) {
        onCancelClicked();
    }

    /**
     * Reports the same quit event to Firebase, AppsFlyer and the segment analytics call; the last
     * one gets the current user's id, or 0 when nobody is signed in.
     */
    private void trackLabOrderQuitFromTestPanel() {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderQuitFromTestPanel);
        AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.LabOrderQuitFromTestPanel.getTitle(), null);
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LabOrderQuitFromTestPanel.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
    }

    /**
     * Back leaves without the confirmation that the header's cross icon asks for, but it still
     * logs the quit event.
     */
    @Override
    public void onBackPressed() {
        if (mVideoDialog != null) {
            mVideoDialog.destroyDialog();
        }
        trackLabOrderQuitFromTestPanel();
        // Only the presence of the extra matters. For example, a caller that puts
        // SET_CANCELED_ON_BACK with any value gets RESULT_CANCELED, and every other back exit
        // reports RESULT_OK.
        if (getIntent() != null && getIntent().hasExtra(SET_CANCELED_ON_BACK)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Looks up the current user's state by name in the local database. It returns 5 when no state
     * matches or when a NullPointerException occurs on the way, such as when there is no current
     * user.
     */
    public int getStateId() {
        State state = null;
        try {
            state = DatabaseInstance.getInstance(getApplicationContext()).stateDao().findByName(SafeApp.getCurrentUser().getState());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return state == null ? 5 : state.getId();
    }

    @Override
    public void onRightOptionClicked(View v) {
    }

    //Clear old items and add new recommended ones
    private void updateRecommendedTestAdapter(ArrayList<RecommendedTest> testArray) {
        // Clearing first means a later response replaces the panel instead of appending to it.
        panelValues.clear();

        for (RecommendedTest test : testArray) {
            // Selection starts from the server's recommendation, so recommended tests come
            // preselected and all others start unselected, whatever flag the objects carried.
            test.setSelected(test.isRecommended());
            // Tests are kept in server order, minus the ones shouldDisplayTest rejects.
            if (shouldDisplayTest(test)) {
                panelValues.add(test);
            }
        }
        panelTestsAdapter.notifyDataSetChanged();
    }

    /**
     * Rejects any test whose short name contains HEP-B, and the check is case-sensitive: "HEP-B
     * Core" is hidden but "hep-b core" is shown. As a side effect it stores the video uri of an
     * HSV2 test. A test with a null short name is kept.
     */
    protected boolean shouldDisplayTest(RecommendedTest test) {
        // Do not show hep-b tests to the user
        if (test.getShortName() != null && test.getShortName().contains("HEP-B")) {
            return false;
        }

        if (test.getShortName() != null && test.getShortName().equalsIgnoreCase("HSV2")) {
            parseVideoDialogUri(test);
        }

        return true;
    }

    @Override
    public void onItemClick(int position) {
        RecommendedTest test = panelValues.get(position);

        // A plain tap cannot switch HSV2 on. An unselected HSV2 opens the video and returns
        // without toggling, leaving enableHSV2Test to select it. A tap on a selected HSV2 falls
        // through to deselect it and shows the help text again.
        if (test.getShortName().equalsIgnoreCase("HSV2")) {
            if (!test.isSelected()) {
                showVideoDialog();
                return;
            } else {
                this.mAddHSV2HelpTextTv.setVisibility(View.VISIBLE);
            }
        }

        test.setSelected(!test.isSelected());
        // The hook runs after the flip, so it sees the new selection state.
        onTestSelectionChanged(test);

        panelTestsAdapter.notifyDataSetChanged();
    }

    /**
     * Hook called after each tap that toggles a test. It is not called when HSV2 is selected
     * through the video dialog.
     */
    protected void onTestSelectionChanged(RecommendedTest test) {
        // no-op
    }

    private void createVideoDialog() {

        // Built once per activity. Apart from the server's recommendation, its callback is the
        // only way HSV2 becomes selected.
        mVideoDialog = new VideoPlayerDialog(this, () -> enableHSV2Test());
    }

    private void showVideoDialog() {
        if (mVideoDialog != null) {
            // Plays whatever uri the panel supplied, which is still null if no HSV2 video was
            // found.
            mVideoDialog.showDialog(uri);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops playback when the screen leaves the foreground. The dialog itself lasts
        // until onBackPressed or onDestroy destroys it.
        if (mVideoDialog != null) {
            mVideoDialog.pausePlayer();
        }
    }

    /**
     * Will handle the cancellation of recommended panel to let users go back
     * to the main activity
     */
    private void onCancelClicked() {
        // Asks for confirmation before quitting. Only the positive button logs the quit, clears
        // activities back to MainActivity and finishes; the negative button just closes the
        // dialog.
        try {
            AlertDialog dialog = (new AlertDialog.Builder(this, R.style.AlertDialogStyle))
                    .setTitle("")
                    .setMessage(getString(R.string.activity_recommended_panel_cancel_process))
                    .setPositiveButton(R.string.yes, (dialog1, which) -> {
                        trackLabOrderQuitFromTestPanel();
                        clearActivities(MainActivity.class);
                        finish();
                    })
                    .setNegativeButton(R.string.no, (dialog1, which) -> {
                    })
                    .show();

            dialog.setCanceledOnTouchOutside(false);
            // Button colours are applied after show, because AlertDialog creates its buttons only
            // once it is shown.
            AppUtil.updateDialogButtonColor(dialog, this);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoDialog != null) {
            mVideoDialog.destroyDialog();
        }
        super.onDestroy();
    }

    protected TextView getScheduleTestingButton() {
        return btnScheduleTesting;
    }

    protected TextView getPanelDescriptionTextView() {
        return panelDescription;
    }

    /**
     * Overwrites the test list, the uri and the extensive flag on the shared testing data. Here
     * the flag is false and the uri stays null unless an HSV2 video was found.
     */
    protected void fillTestsForPurchase(ScheduleTestingData data) {
        data.setArrayRecommendedTest(panelValues);
        data.setHsv2Uri(uri);
        data.setExtensivePanel(false);
    }

    protected ScheduleTestingData getScheduleTestingData() {
        return scheduleTestingData;
    }

    /**
     * Uses only the first video's media url. Any exception is logged and leaves the previous uri
     * unchanged.
     */
    protected void parseVideoDialogUri(RecommendedTest test) {
        try {
            if (test.getTestVideos() != null
                    && test.getTestVideos().size() > 0
                    && test.getTestVideos().get(0).getMediaUrl() != null) {
                uri = Uri.parse(test.getTestVideos().get(0).getMediaUrl());
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    protected Uri getVideoDialogUri() {
        return uri;
    }

    protected int getLayoutId() {
        return R.layout.activity_recommended_panel;
    }
}
