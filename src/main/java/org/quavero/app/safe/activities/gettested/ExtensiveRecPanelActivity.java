/*
 * Extends the recommended-panel screen into an extensive-panel variant. It shows a fixed price and
 * description, requests panel type 1, and collects every test passed to shouldDisplayTest so
 * fillTestsForPurchase can hand them to the schedule data. A switch controls sharing with FSC.
 * Turning it on goes through a ConsentDialogFragment added over the panel container, and that
 * fragment reports back through the IConsentDialogListener callbacks, which set the share and PSF
 * flags. A basic-panel button opens the parent RecommendedPanelActivity with those flags cleared.
 * Any non-cancelled result from that screen also closes this one with RESULT_OK.
 */
package org.quavero.app.safe.activities.gettested;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.dialogs.FscInfoDialog;
import org.quavero.app.safe.models.RecommendedPanelRequest;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;

import timber.log.Timber;

public class ExtensiveRecPanelActivity extends RecommendedPanelActivity implements IConsentDialogListener {

    /**
     * Request code for the basic-panel launch. onActivityResult does not compare it and reacts to
     * any non-cancelled result.
     */
    private static final int CODE_OLD_RECOMMENDED_PANEL = 1032;
    private static final String TAG = ExtensiveRecPanelActivity.class.getSimpleName();

    private SwitchCompat switchFscShare;
    private View btnBasicPanel;

    private ConsentDialogFragment consentDialogFragment;

    /**
     * Filled by shouldDisplayTest with each test it is asked about, including the HSV2 and hidden
     * ones it does not show, and read by fillTestsForPurchase.
     */
    private ArrayList<RecommendedTest> testsToPassForPurchase;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_extensive_rec_panel;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        testsToPassForPurchase = new ArrayList<>();
        initExtensiveViews();
    }

    private void initExtensiveViews() {
        ((TextView)findViewById(R.id.testing_panel_cost)).setText("$195");
        getPanelDescriptionTextView().setText(R.string.txt_extensive_panel_desc);

        switchFscShare = findViewById(R.id.switch_fsc_share);
        switchFscShare.setOnCheckedChangeListener(this::onFscShareCheckedChanged);

        // Tapping the row does not simply toggle the switch. When the switch is on, it is turned
        // off, and the change listener then clears the share and PSF flags. When it is off, only
        // the consent flow opens, and the switch is checked later by onConsentFinished or by a
        // cancel on the PSF screen.
        findViewById(R.id.switch_fsc_share_container).setOnClickListener(v -> {
            if (switchFscShare.isChecked()) {
                switchFscShare.setChecked(false);
            }
            else {
                showConsentFragment();
            }
        });

        findViewById(R.id.info_icon).setOnClickListener(v -> new FscInfoDialog().showDialog(this));

        btnBasicPanel = findViewById(R.id.btn_schedule_base);
        // Clears the share, PSF and extensive flags on this screen's own schedule data before
        // attaching it to the intent. onActivityResult below keeps this screen open only when the
        // result comes back as RESULT_CANCELED.
        btnBasicPanel.setOnClickListener(v -> {
            Intent intent = new Intent(this, RecommendedPanelActivity.class);
            ScheduleTestingData scheduleTestingData = getScheduleTestingData();
            scheduleTestingData.setShareStatusWithFSC(false);
            scheduleTestingData.setOptInToPSF(false);
            scheduleTestingData.setExtensivePanel(false);
            intent.putExtra("schedule_testing_data", scheduleTestingData);
            intent.putExtra(RecommendedPanelActivity.SET_CANCELED_ON_BACK, true);
            startActivityForResult(intent, CODE_OLD_RECOMMENDED_PANEL);
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag(TAG).d("onActivityResult, request_code:%d, result:%d", requestCode, resultCode);

        //in case some other screen finished with a non-cancelled result - close this screen too
        if (resultCode != RESULT_CANCELED) {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Turning the switch on does not itself set the share flag; the consent callbacks do that.
     * Turning it off clears both flags. INVISIBLE rather than GONE keeps the basic-panel button's
     * space in the layout.
     */
    void onFscShareCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            getScheduleTestingButton().setText(R.string.schedule_pass_panel_caps);
            btnBasicPanel.setVisibility(View.INVISIBLE);
        }
        else {
            getScheduleTestingButton().setText(R.string.schedule_testing_caps);
            getScheduleTestingData().setShareStatusWithFSC(false);
            getScheduleTestingData().setOptInToPSF(false);
            btnBasicPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item clicks are ignored on this screen.
     */
    @Override
    public void onItemClick(int position) {
    }

    /**
     * Reuses the held fragment if there is one. It is put on the back stack under its class name
     * so that super.onBackPressed in the consent callbacks pops it.
     */
    private void showConsentFragment() {
        if (consentDialogFragment == null) {
            consentDialogFragment = new ConsentDialogFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.recommended_panel_container, consentDialogFragment);
        transaction.addToBackStack(ConsentDialogFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * While a consent fragment is held, back goes to handleDialogClose and the reference is
     * dropped, instead of popping the stack directly.
     */
    @Override
    public void onBackPressed() {
        if (consentDialogFragment != null) {
            consentDialogFragment.handleDialogClose();
            consentDialogFragment = null;
        }
        else {
            super.onBackPressed();
        }
    }

    //IConsentDialogListener
    @Override
    public void onConsentCancelled(ConsentScreen screen) {
        // Cancelling on the first consent screen turns sharing off. Cancelling from the PSF screen
        // still keeps FSC sharing on and checks the switch, so only the PSF opt-in is declined.
        if (screen == ConsentScreen.SCREEN_CONSENT) {
            getScheduleTestingData().setShareStatusWithFSC(false);
        }
        else {
            getScheduleTestingData().setShareStatusWithFSC(true);
            switchFscShare.setChecked(true);
        }

        getScheduleTestingData().setOptInToPSF(false);
        consentDialogFragment = null;
        // Calls the superclass handler directly, bypassing this class's onBackPressed, so the
        // consent fragment is popped from the back stack without handleDialogClose being called
        // again.
        super.onBackPressed();
    }

    @Override
    public void onConsentFinished(boolean psfConsent) {
        // If the switch was off, checking it runs onFscShareCheckedChanged, which relabels the
        // button and hides the basic option. That listener does not touch the flags when checked,
        // so setting them afterwards is not overwritten.
        switchFscShare.setChecked(true);
        consentDialogFragment = null;
        getScheduleTestingData().setShareStatusWithFSC(true);
        getScheduleTestingData().setOptInToPSF(psfConsent);
        super.onBackPressed();
    }

    /**
     * Records every test for purchase, whether or not it is shown. A test whose short name
     * contains HSV2 has its video URI parsed for fillTestsForPurchase and is deselected and
     * hidden. A hidden-from-UI test is selected exactly when it is recommended. For example, a
     * hidden recommended test ends up selected but not listed.
     */
    @Override
    protected boolean shouldDisplayTest(RecommendedTest recommendedTest) {
        testsToPassForPurchase.add(recommendedTest);
        if (recommendedTest.getShortName() != null && recommendedTest.getShortName().contains("HSV2")) {
            parseVideoDialogUri(recommendedTest);
            recommendedTest.setSelected(false);
            return false;
        }
        else if (recommendedTest.isHiddenFromUI()) {
            recommendedTest.setSelected(recommendedTest.isRecommended());
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    protected void fillTestsForPurchase(ScheduleTestingData stData) {
        stData.setArrayRecommendedTest(testsToPassForPurchase);
        stData.setExtensivePanel(true);
        stData.setHsv2Uri(getVideoDialogUri());
    }

    @Override
    protected RecommendedPanelRequest createNetworkRequestParams() {
        RecommendedPanelRequest request = super.createNetworkRequestParams();
        // Takes the parent's request and sets panel type 1 on it for this screen.
        request.setTestPanelType(1);
        return request;
    }

    /**
     * Selection changes need no handling here.
     */
    @Override
    protected void onTestSelectionChanged(RecommendedTest recommendedTest) {

    }

}
