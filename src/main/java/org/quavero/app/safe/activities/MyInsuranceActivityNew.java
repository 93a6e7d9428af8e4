/*
 * Collects a user's insurance details, checks them with the server, and sends the user on to the
 * next step. On create it loads any saved insurance record. A record with a front image is handed
 * to ConfirmInsuranceActivity, a record without one fills the form, and no record shows an
 * empty-state view; from there a provider is picked through FindInsuranceActivity or scanned with
 * NorrilinSDKManager. Submitting sends a SetInsuranceRequestV4, and its eligibility result leads
 * to a success dialog, a discount lookup or the eligibility-failed screen. Child screens report
 * back through onActivityResult, and onAddUpdate finishes or forwards the schedule data according
 * to the launch extras.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback;
import com.appsflyer.AppsFlyerLib;
import com.google.android.material.textfield.TextInputLayout;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.norrilin.NorrilinSDKManager;
import org.quavero.app.safe.norrilin.ConfirmInsuranceActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.enums.InsuranceEligibleReturnType;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.PermissionReceivedListener;
import org.quavero.app.safe.models.InsuranceDiscountResponse;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.models.insurance.Insurance;
import org.quavero.app.safe.models.insurance.InsuranceDiscountActivity;
import org.quavero.app.safe.models.insurance.InsuranceEligibilityFailedActivity;
import org.quavero.app.safe.models.insurance.InsuranceResponseV4;
import org.quavero.app.safe.models.insurance.SetInsuranceRequestV4;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as the click listener for the provider field, the add button and the not-policy-holder
 * container, and as the action bar listener for the outer header.
 */
public class MyInsuranceActivityNew extends BaseActivity implements
        View.OnClickListener, ActionBarListener {

    private static final int REQ_CODE_SETTINGS_ACT = 2354;
    /**
     * Request code for FindInsuranceActivity; on RESULT_OK, onActivityResult reads an Insurance
     * parcel from the "insurance_result" extra.
     */
    public static final int REQ_CODE_FIND_INSURANCE = 1;
    /**
     * Request code for InsuranceInfoActivity, which onNotPolicyHolderClicked launches.
     */
    private static final int REQ_CODE_NOT_POLICY = 1100;
    /**
     * Static, so the value outlives this instance; onCreate resets both,
     * openInsuranceDiscountScreen writes price, and onAddUpdate passes price to checkout.
     */
    public static int price = 0;
    public static int failedCount = 0;

    /**
     * Holds the coverage date, set by the date picker or parsed from the server record;
     * updateLabel formats it for display and verifyingEligibility formats it for the request.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private EditText groupNum, insuranceProvider, insuranceId;

    private TextView addInsuranceBtn, mEditPolicyHolder;
    private HeaderView mHeaderView;
    /**
     * Last record returned by the server; stays null until fetchInsuranceInfo finds data, and
     * supplies the unchanged-edit check, the fallback state and the dependant policy holder
     * details.
     */
    private SetInsuranceRequestV4 insuranceDataFromServer;
    /**
     * State code from the picked Insurance or the server record; verifyingEligibility uses it
     * first and falls back to the server record's state when it is empty.
     */
    private String selectedTwoDigitStateCode;
    /**
     * Set once the fetch returns a record; it decides which provider input is shown after picking
     * and whether back returns to the empty state.
     */
    private boolean isInsuranceDataSavedOnServer;
    private View linearInsuranceExistContainer;
    private TextInputLayout mInputLayoutInsuranceProvider;
    private View linearNoInsuranceContainer;
    private EditText mPlanName, mEtCoverageDate;
    private RelativeLayout mTemplateTopInsuranceProvider;
    private RelativeLayout mContainerScanCard;
    private LinearLayout mOrLayout;
    private NorrilinSDKManager mNorrilinSDKManager;
    /**
     * Goes true only in the init-success callback; while false, each scan tap builds a new
     * manager.
     */
    private boolean isNorrilinInitialized;
    private CheckBoxListener mCheckListener;
    private CheckBox mCheckBoxNotPolicyHolder;
    private static final int PERMISSION_REQUEST_CODE_NETVERIFY = 20;
    private TextView mTvTemplateProvider;
    private boolean isFromHomeScreen;
    /**
     * Points back to onScanCardClicked, so a retry after a permission grant runs the whole path
     * again, including the connectivity check.
     */
    private PermissionReceivedListener mPermissionListener = this::onScanCardClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_insurance_new);
        // Static fields keep values from an earlier instance, so they are cleared before this
        // screen uses them.
        price = 0;
        failedCount = 0;
        // Must run before initViews, which reads isFromHomeScreen to choose the header's left
        // icon.
        initIntentData();
        initViews();
        // Runs after initViews because its callbacks write into the views found there.
        fetchInsuranceInfo();
    }

    private void initViews() {
        linearNoInsuranceContainer = findViewById(R.id.linear_no_insurance_container);
        linearInsuranceExistContainer = findViewById(R.id.linear_insurance_exist_container);
        insuranceProvider = findViewById(R.id.insurance_provider_edit_text);
        addInsuranceBtn = findViewById(R.id.addInsuranceBtn);
        groupNum = findViewById(R.id.group_number_edit_text);
        insuranceId = findViewById(R.id.policy_number_edit_text);

        mTemplateTopInsuranceProvider = findViewById(R.id.template_insurance_provider);
        mContainerScanCard = findViewById(R.id.container_scan_card);

        mInputLayoutInsuranceProvider = findViewById(R.id.input_layout_insurance_provider_input);
        mTvTemplateProvider = findViewById(R.id.tv_insurance_provider_template);
        mEtCoverageDate = findViewById(R.id.coverage_date_et);
        mPlanName = findViewById(R.id.plan_name_edit_text);
        mOrLayout = findViewById(R.id.or_layout);

        addInsuranceBtn.setOnClickListener(this);
        mEditPolicyHolder = findViewById(R.id.tv_edit_enable);
        findViewById(R.id.container_not_policy_holder).setOnClickListener(this);

        mHeaderView = findViewById(R.id.header_view);
        mHeaderView.setActionBarListener(this);
        mHeaderView.setBackground(ContextCompat.getColor(this, R.color.white));

        mCheckBoxNotPolicyHolder = findViewById(R.id.checkbox_not_policy);
        mCheckListener = new CheckBoxListener();

        // One picker is built here and shown on every tap of the coverage field; its callback
        // copies year, month and day into myCalendar, so the shown label and the submitted date
        // come from the same value.
        DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance((view, year1, month1, day) -> {
            myCalendar.set(Calendar.YEAR, year1);
            myCalendar.set(Calendar.MONTH, month1);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateLabel(mEtCoverageDate);
        });
        mEtCoverageDate.setOnClickListener(v -> dialog.show(getSupportFragmentManager(), "nothing"));
        mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(mCheckListener);

        // Provider text, policy ID and template provider each rerun enableDisableButton on every
        // change, so the button's dimming follows the required fields; the group number is not
        // watched because it is not required.
        insuranceProvider.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableDisableButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        insuranceId.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableDisableButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Watched as well because, when the template row is visible, the provider name is read
        // from this view instead of the edit text.
        mTvTemplateProvider.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableDisableButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The back arrow is shown only when the screen was opened from the home screen.
        if (isFromHomeScreen) mHeaderView.setLeftIcon(R.drawable.ic_back_arrow);
        HeaderView headerView = findViewById(R.id.header_view_inner);
        // The inner header's back icon goes through onBackPressed, so the container slide-back
        // logic applies here too.
        headerView.setActionBarListener(new ActionBarListener() {
            @Override
            public void onLeftIconClicked(View view) {
                onBackPressed();
            }

            @Override
            public void onRightOptionClicked(View view) {

            }
        });

        // Both empty-state choices lead to the same picker and scan paths used by the filled form.
        findViewById(R.id.manual_add_insurance).setOnClickListener(v -> callFindInsuranceActivity());
        findViewById(R.id.scan_add_insurance).setOnClickListener(v -> onScanCardClicked());

        mContainerScanCard.setOnClickListener(v -> onScanCardClicked());
        // Tapping the provider field opens the picker through onClick, which checks connectivity
        // first.
        insuranceProvider.setOnClickListener(this);
    }

    /**
     * The SDK is set up lazily on first use. If permission is missing, the method returns, and the
     * manager can call it again through mPermissionListener. If initialization fails,
     * isNorrilinInitialized stays false, so the next tap builds a fresh manager.
     */
    private void onScanCardClicked() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before branching; each branch dismisses it, the init branch only from inside the
        // SDK callbacks.
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        if (mNorrilinSDKManager == null || !isNorrilinInitialized) {
            mNorrilinSDKManager = new NorrilinSDKManager(this, true);
            mNorrilinSDKManager.setPermissionListener(mPermissionListener);
            // When permission is lacking, the dialog is closed and nothing starts.
            if (!mNorrilinSDKManager.checkForPermission()) {
                dialog.dismiss();
                return;
            }

            // Asynchronous; onStartSdk runs and the initialized flag is set only in the success
            // callback.
            mNorrilinSDKManager.initializeNorrilinSdk(new INorrilinPackageCallback() {

                @Override
                public void onInitializeSuccess() {
                    mNorrilinSDKManager.onStartSdk();
                    isNorrilinInitialized = true;
                    dialog.dismiss();
                }

                @Override
                public void onInitializeFailed(List<? extends com.norrilin.acuantcommon.model.Error> list) {
                    dialog.dismiss();
                }
            });
        } else if (!mNorrilinSDKManager.checkForPermission()) {
            dialog.dismiss();
            return;
        } else {
            // An already initialized manager is reused, and the scan starts at once.
            mNorrilinSDKManager.onStartSdk();
            dialog.dismiss();
        }
    }

    private void callFindInsuranceActivity() {
        Intent intent = new Intent(this, FindInsuranceActivity.class);
        startActivityForResult(intent, REQ_CODE_FIND_INSURANCE);
    }

    private void initIntentData() {
        isFromHomeScreen = getIntent().getBooleanExtra("is_from_home_screen", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 9898 finishes this screen; the checks below still run.
        if (requestCode == 9898 && resultCode == RESULT_OK) {
            finish();
        }
        // Every result reaches the SDK manager, so it can handle the request codes of its own
        // flow.
        if (mNorrilinSDKManager != null) mNorrilinSDKManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_FIND_INSURANCE && resultCode == RESULT_OK) {
            // On RESULT_OK the picker is expected to put an Insurance parcel under
            // "insurance_result".
            Insurance insurance = data.getParcelableExtra("insurance_result");
            // With no saved record the input layout becomes GONE and the template row shows, so
            // the name goes to mTvTemplateProvider; with a saved record it goes to the editable
            // field.
            setInsuranceProviderContainerVisibility(isInsuranceDataSavedOnServer);
            if (mInputLayoutInsuranceProvider.getVisibility() == View.GONE)
                mTvTemplateProvider.setText(insurance.getName());
            else insuranceProvider.setText(insurance.getName());
            selectedTwoDigitStateCode = insurance.getState();
            // Moves from the empty state to the form with a left slide, then hides the empty state
            // and shows the header.
            slideOutToLeft(linearNoInsuranceContainer);
            slideInToLeft(linearInsuranceExistContainer);
            setNoDataContainerVisible(false);
        } else if (requestCode == REQ_CODE_NOT_POLICY && resultCode == RESULT_OK) {
            if (isFromHomeScreen) finish();
            else onAddUpdate(false);
        } else if ((requestCode == 700 || requestCode == 600) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            onAddUpdate(false);
        }
    }

    private void fetchInsuranceInfo() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);

        APIUtils.insuranceInfoV4(new Callback<InsuranceResponseV4>() {
            @Override
            public void onResponse(Call<InsuranceResponseV4> call, Response<InsuranceResponseV4> response) {
                dialog.dismiss();
                // Retrofit's body() is null for unsuccessful responses, so errors and empty data
                // both fall to the no-data branch.
                if (response.body() != null && response.body().getDataResponse() != null) {
                    isInsuranceDataSavedOnServer = true;
                    // Without a front image the record is shown for editing here; with one the
                    // user is sent to the confirmation screen, and this screen finishes.
                    if (TextUtils.isEmpty(response.body().getDataResponse().getImageFront())) {
                        setInsuranceData(response.body().getDataResponse());
                        setInsuranceDetailsVisibility(View.VISIBLE);
                        setInsuranceProviderContainerVisibility(true);
                        setNoDataContainerVisible(false);
                        enableDisableButton();
                    } else {
                        Intent intent = new Intent(MyInsuranceActivityNew.this, ConfirmInsuranceActivity.class);
                        intent.putExtra("is_insurance_data", true);
                        intent.putExtra("is_from_home_screen", isFromHomeScreen);
                        ScheduleTestingData data = getIntent().getParcelableExtra("schedule_testing_data");
                        // Schedule data is forwarded only when this screen received it.
                        if (data != null)
                            intent.putExtra("schedule_testing_data", data);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    setNoDataContainerVisible(true);
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<InsuranceResponseV4> call, Throwable t) {
                Timber.e(t, "Error while getting insurance info.");
                // A network failure shows the same empty state as a missing record.
                setNoDataContainerVisible(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the record and fills the form from it.
     */
    public void setInsuranceData(SetInsuranceRequestV4 data) {
        insuranceDataFromServer = data;
        mHeaderView.setTitle(getString(R.string.insurance_provider_txt));
        insuranceProvider.setText(data.getInsuranceName());
        insuranceId.setText(data.getPolicyNumber());
        groupNum.setText(data.getGroupNumber());
        selectedTwoDigitStateCode = insuranceDataFromServer.getInsuranceState();
        // The listener is detached while checking, so CheckBoxListener does not open
        // InsuranceInfoActivity or undo the check for this programmatic change.
        if (data.getNotPolicyHolder()) {
            mEditPolicyHolder.setVisibility(View.VISIBLE);
            mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(null);
            mCheckBoxNotPolicyHolder.setChecked(true);
            mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(mCheckListener);
        }
        if (!TextUtils.isEmpty(data.getPlanStartDate())) {
            // Server dates use the ISO-like pattern here, unlike the MM/dd/yy display pattern in
            // updateLabel; a parse failure is logged and leaves the coverage field unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            try {
                Date testingDate = sdf.parse(data.getPlanStartDate());
                if (myCalendar == null)
                    myCalendar = Calendar.getInstance();
                myCalendar.setTime(testingDate);
                updateLabel(mEtCoverageDate);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        // This later title is the one left on the header.
        mHeaderView.setTitle(getString(R.string.my_insurance_provider));
    }

    @Override
    public void onClick(View v) {
        // The provider field is matched by reference and the others by view id.
        if (v == insuranceProvider) {
            if (!AppUtil.isConnectedToInternet(this)) {
                Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            callFindInsuranceActivity();
        } else if (v.getId() == R.id.addInsuranceBtn) {
            onAddInsuranceClicked();
        } else if (v.getId() == R.id.container_not_policy_holder) {
            onNotPolicyHolderClicked();
        }
    }


    /**
     * Hides the view, then animates it from its place to one screen width left over 500 ms.
     */
    private void slideOutToLeft(View view) {
        view.setVisibility(View.GONE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TranslateAnimation animate = new TranslateAnimation(
                0, // fromX
                0 - dm.widthPixels, // toX
                0, // fromY
                0); // toY
        animate.setDuration(500);
        view.startAnimation(animate);
    }

    /**
     * Shows the view and slides it in from one screen width to the right.
     */
    private void slideInToLeft(View view) {
        view.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TranslateAnimation animate = new TranslateAnimation(
                dm.widthPixels, // fromX
                0, // toX
                0, // fromY
                0); // toY
        animate.setDuration(500);
        view.startAnimation(animate);
    }

    /**
     * Hides the view and slides it one screen width to the right; with slideInToRight it reverses
     * the forward pair used after picking.
     */
    private void slideOutToRight(View view) {
        view.setVisibility(View.GONE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TranslateAnimation animate = new TranslateAnimation(
                0, // fromX
                dm.widthPixels, // toX
                0, // fromY
                0); // toY
        animate.setDuration(500);
        view.startAnimation(animate);
    }

    /**
     * Shows the view and slides it in from one screen width to the left.
     */
    private void slideInToRight(View view) {
        view.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TranslateAnimation animate = new TranslateAnimation(
                0 - dm.widthPixels, // fromX
                0, // toX
                0, // fromY
                0); // toY
        animate.setDuration(500);
        view.startAnimation(animate);
    }

    private void onAddInsuranceClicked() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is dimmed, not disabled, so this validation is what blocks a submit with
        // missing fields.
        if (!enableDisableButton()) return;
        // For a home-screen launch, compares provider, policy number and group number
        // case-insensitively, plus the policy-holder flag, against the saved record; if all match,
        // no request is sent.
        if (isFromHomeScreen
                && insuranceDataFromServer != null
                && insuranceProvider.getText().toString().equalsIgnoreCase(insuranceDataFromServer.getInsuranceName())
                && insuranceId.getText().toString().equalsIgnoreCase(insuranceDataFromServer.getPolicyNumber())
                && groupNum.getText().toString().equalsIgnoreCase(insuranceDataFromServer.getGroupNumber())
                && insuranceDataFromServer.getNotPolicyHolder() == mCheckBoxNotPolicyHolder.isChecked()) {
            AppUtil.showDialogWithMessage(this, "No changes made in insurance info");
            return;
        }
        verifyingEligibility();
    }

    /**
     * Sends analytics only in the get-tested flow, then always opens the eligibility-failed
     * screen.
     */
    private void setInsuranceFail() {
        if (isFromGetTested()) {
            sendEventOnFireBase(FirebaseEventType.LaborderInsuranceFailed, FirebaseEventType.LaborderInsuranceFailed.getTitle());
            SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LaborderInsuranceFailed.getTitle(),
                    SafeApp.getCurrentUser().getId());
        }
        openInsuranceEligibilityFailedScreen();
    }

    /**
     * Dismisses the processing dialog on either outcome; the discount screen opens only when a
     * body is present.
     */
    private void discountApi(ProcessingDialog processingDialog) {
        APIUtils.v3GetInsuranceDiscount(new Callback<InsuranceDiscountResponse>() {
            @Override
            public void onResponse(Call<InsuranceDiscountResponse> call, Response<InsuranceDiscountResponse> response) {
                if (response.body() != null) openInsuranceDiscountScreen(response.body());
                else Timber.i("Get insurance discount returned a null body.");
                processingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<InsuranceDiscountResponse> call, Throwable t) {
                Timber.e(t, "Error while getting insurance discount");
                processingDialog.dismiss();
            }
        });
    }

    /**
     * Analytics are skipped when the screen was opened from the home screen.
     */
    private void sendEventOnFireBase(FirebaseEventType event, String name) {
        if (!isFromHomeScreen) {
            FirebaseAnalyticsHelper.logEvent(event);
            AppsFlyerLib.getInstance().trackEvent(this, name, null);
        }
    }

    private void verifyingEligibility() {
        ProcessingDialog dialog = new ProcessingDialog(this, "Verifying Eligibility");
        // The dialog's positive button reads OK for a home-screen launch and Continue otherwise.
        dialog.setPositiveButtonText(getString(isFromHomeScreen ? R.string.ok : R.string.txt_continue));
        dialog.hideCrossIcon();

        SetInsuranceRequestV4 setInsuranceRequestV4 = new SetInsuranceRequestV4();
        // The provider name comes from whichever provider view is visible.
        setInsuranceRequestV4.setInsuranceName(getProviderName());
        setInsuranceRequestV4.setPolicyNumber(insuranceId.getText().toString());
        setInsuranceRequestV4.setGroupNumber(groupNum.getText().toString());
        setInsuranceRequestV4.setPlanType(mPlanName.getText().toString());

        // State order: picked or saved code first, then the server record's state, otherwise none
        // is sent.
        if (!TextUtils.isEmpty(selectedTwoDigitStateCode))
            setInsuranceRequestV4.setInsuranceState(selectedTwoDigitStateCode);
        else if (insuranceDataFromServer != null && insuranceDataFromServer.getInsuranceState() != null)
            setInsuranceRequestV4.setInsuranceState(insuranceDataFromServer.getInsuranceState());

        // The date is sent only when the coverage field has text, and it is formatted from
        // myCalendar, not from the field's MM/dd/yy text.
        if (!TextUtils.isEmpty(mEtCoverageDate.getText().toString())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String str = sdf.format(myCalendar.getTime());
            setInsuranceRequestV4.setPlanStartDate(str);
        }

        // The not-policy-holder flag and dependant details are sent only when the box is checked,
        // a record was saved, and that record has dependant details.
        if (mCheckBoxNotPolicyHolder.isChecked() && isInsuranceDataSavedOnServer &&
                insuranceDataFromServer.getDependantPolicyHolderDetail() != null) {
            setInsuranceRequestV4.setDependantPolicyHolderDetail(insuranceDataFromServer.getDependantPolicyHolderDetail());
            setInsuranceRequestV4.setNotPolicyHolder(true);
        }

        APIUtils.v4SetInsurance(setInsuranceRequestV4, new Callback<InsuranceResponseV4>() {
            @Override
            public void onResponse(Call<InsuranceResponseV4> call, Response<InsuranceResponseV4> response) {
                // Eligible shows success in the dialog, notAcceptedBySafe fetches a discount
                // (which dismisses the dialog), and any other type or missing data opens the
                // failed screen.
                if (response.body() != null && response.body().getDataResponse() != null) {
                    SetInsuranceRequestV4 dataResponse = response.body().getDataResponse();
                    if (dataResponse.getEligibleReturtType() == InsuranceEligibleReturnType.eligible.getValue()) {
                        if (isFromGetTested()) {
                            SafeApp.sendSegmentAnalytics(MyInsuranceActivityNew.this,
                                    FirebaseEventType.LaborderInsuranceVerified.getTitle(), SafeApp.getCurrentUser().getId());
                            sendEventOnFireBase(FirebaseEventType.LaborderInsuranceVerified, FirebaseEventType.LaborderInsuranceVerified.getTitle());
                        }
                        dialog.showSuccess(getString(R.string.insurance_provider_successfully_added));
                    } else if (dataResponse.getEligibleReturtType() == InsuranceEligibleReturnType.notAcceptedBySafe.getValue())
                        discountApi(dialog);
                    else {
                        setInsuranceFail();
                        dialog.dismiss();
                    }
                } else {
                    setInsuranceFail();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<InsuranceResponseV4> call, Throwable t) {
                Timber.e(t, "Error while setting insurance.");
                dialog.dismiss();
                setInsuranceFail();
            }
        });
        // Success OK continues with insurance marked as applied; abort and cancel only close the
        // dialog.
        dialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
            @Override
            public void onAbortProcess() {
                dialog.dismiss();
            }

            @Override
            public void onSuccessOk() {
                dialog.dismiss();
                onAddUpdate(true);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onSuccessTopButton() {
            }
        });
    }

    private void openInsuranceEligibilityFailedScreen() {
        Intent intent = new Intent(this, InsuranceEligibilityFailedActivity.class);
        intent.putExtra("is_from_home_screen", isFromHomeScreen);
        // Request code 700 is handled in onActivityResult as a continue-without-insurance result.
        startActivityForResult(intent, 700);
    }

    @Override
    public void onRightOptionClicked(View view) {
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // While the form is shown for an unsaved entry, back slides to the empty state instead of
        // leaving; in all other cases back behaves normally.
        if (linearInsuranceExistContainer.getVisibility() == View.VISIBLE &&
                !isInsuranceDataSavedOnServer) {
            slideOutToRight(linearInsuranceExistContainer);
            slideInToRight(linearNoInsuranceContainer);
            setNoDataContainerVisible(true);
        } else super.onBackPressed();
    }

    /**
     * Returns true only when the visible provider source and the policy ID both have text; for
     * example, with the template row visible and empty it returns false even if the edit text
     * holds a name.
     */
    private boolean enableDisableButton() {
        if ((mTemplateTopInsuranceProvider.getVisibility() == View.GONE &&
                TextUtils.isEmpty(insuranceProvider.getText().toString())) ||
                (mTemplateTopInsuranceProvider.getVisibility() == View.VISIBLE &&
                        TextUtils.isEmpty(mTvTemplateProvider.getText().toString()))) {
            // Dimmed to 0.4 alpha while invalid and full alpha when valid; the button stays
            // clickable.
            addInsuranceBtn.setAlpha(0.4f);
            return false;
        }


        if (TextUtils.isEmpty(insuranceId.getText().toString())) {
            addInsuranceBtn.setAlpha(0.4f);
            return false;
        }

        addInsuranceBtn.setAlpha(1f);
        return true;
    }

    private void setInsuranceDetailsVisibility(int visible) {
        linearInsuranceExistContainer.setVisibility(visible);

    }

    /**
     * Shows the view and slides it up from one screen height below over 250 ms.
     */
    private void translateUp(View newView) {
        newView.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        TranslateAnimation animate = new TranslateAnimation(0, 0, dm.heightPixels, 0f);
        animate.setDuration(250);
        newView.startAnimation(animate);
    }

    /**
     * A home-screen launch only finishes; otherwise the launch intent is expected to carry
     * "schedule_testing_data".
     */
    private void onAddUpdate(Boolean insuranceApplied) {
        if (isFromHomeScreen) {
            finish();
            return;
        }
        ScheduleTestingData data = getIntent().getParcelableExtra("schedule_testing_data");
        data.setInsuranceApplied(insuranceApplied);
        // The insurance name is cleared when insurance is not applied.
        data.setInsuranceName(insuranceApplied ? getProviderName() : "");
        // Opened from checkout, the updated schedule data is returned to the caller; otherwise a
        // new CheckoutNewActivity is started with it and the static price.
        if (getIntent().getBooleanExtra("extra_is_from_checkout", false)) {
            Intent intent = new Intent();
            intent.putExtra("schedule_testing_data", data);
            setResult(RESULT_OK, intent);
            finish();
        } else {

            Intent intent = new Intent(MyInsuranceActivityNew.this, CheckoutNewActivity.class);
            intent.putExtra("schedule_testing_data", data);
            intent.putExtra("schedule_testing_after_discount_api", price);
            intent.putExtra("no_insurance", insuranceApplied);

            startActivity(intent);
            finish();
        }
    }

    private boolean onNotPolicyHolderClicked() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Same required-field rules as enableDisableButton, but reported with a toast.
        if ((mTemplateTopInsuranceProvider.getVisibility() == View.GONE &&
                TextUtils.isEmpty(insuranceProvider.getText().toString())) ||
                (mTemplateTopInsuranceProvider.getVisibility() == View.VISIBLE &&
                        TextUtils.isEmpty(mTvTemplateProvider.getText().toString()))) {
            Toast.makeText(this, "Please enter insurance info first!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(insuranceId.getText().toString())) {
            Toast.makeText(this, "Please enter insurance info first!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        Intent intent = new Intent(this, InsuranceInfoActivity.class);

        intent.putExtra("extra_insurance_id", insuranceId.getText().toString());
        intent.putExtra("extra_insurer_name", getProviderName());
        intent.putExtra("extra_group_number", groupNum.getText().toString());
        intent.putExtra("extra_policy_name", mPlanName.getText().toString());
        // The coverage date is passed as the displayed MM/dd/yy text.
        intent.putExtra("extra_coverage_date", mEtCoverageDate.getText().toString());

        intent.putExtra("is_from_get_tested", isFromGetTested());
        intent.putExtra("is_from_home_screen", isFromHomeScreen);
        intent.putExtra("extra_insurance_state", selectedTwoDigitStateCode);
        startActivityForResult(intent, REQ_CODE_NOT_POLICY);
        return true;
    }


    private void openInsuranceDiscountScreen(InsuranceDiscountResponse body) {
        // The price is 99 minus the server discount; for example, a discount of 25 stores 74 in
        // the static price for checkout.
        int realPrice = 99;
        price = realPrice - body.getDiscount();
        Intent intent = new Intent(this, InsuranceDiscountActivity.class);
        intent.putExtra("is_from_get_tested", isFromGetTested());
        intent.putExtra("insurance_discount_msg", body.getMessage());
        intent.putExtra("insurance_discount_price", body.getDiscount());
        startActivityForResult(intent, 600);
    }

    private boolean isFromGetTested() {
        // The get-tested flow is recognized only by the presence of the schedule extra.
        return getIntent().getParcelableExtra("schedule_testing_data") != null;
    }

    private void setNoDataContainerVisible(boolean visible) {
        // The empty state and the header are never visible together.
        linearNoInsuranceContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        mHeaderView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void setInsuranceProviderContainerVisibility(boolean visible) {
        // When true, the template row is hidden and the input layout, scan container and "or" row
        // are shown with a Continue label; when false, the reverse, with the add-provider label.
        mTemplateTopInsuranceProvider.setVisibility(visible ? View.GONE : View.VISIBLE);
        mContainerScanCard.setVisibility(visible ? View.VISIBLE : View.GONE);
        mOrLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mInputLayoutInsuranceProvider.setVisibility(visible ? View.VISIBLE : View.GONE);
        addInsuranceBtn.setText(visible ? R.string.continue_txt : R.string.add_insurance_provider);
    }

    private void updateLabel(EditText editText) {
        // Display format only; the request uses the pattern in verifyingEligibility.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
        editText.setText(sdf.format(myCalendar.getTime()));
    }

    private String getProviderName() {
        // The edit text is read when the template row is GONE, otherwise the template text view.
        return mTemplateTopInsuranceProvider.getVisibility() == View.GONE ? insuranceProvider.getText().toString() :
                mTvTemplateProvider.getText().toString();
    }

    /**
     * A user check never sticks: it tries to open InsuranceInfoActivity, then silently unchecks. A
     * checked state therefore comes only from setInsuranceData, and unchecking hides the edit
     * label.
     */
    private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                onNotPolicyHolderClicked();
                mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(null);
                mCheckBoxNotPolicyHolder.setChecked(false);
                mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(mCheckListener);
            } else if (mEditPolicyHolder.getVisibility() == View.VISIBLE)
                mEditPolicyHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mNorrilinSDKManager != null) {
            // Forwarded so the SDK manager can act on the grant, as it asked for the permission.
            mNorrilinSDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
