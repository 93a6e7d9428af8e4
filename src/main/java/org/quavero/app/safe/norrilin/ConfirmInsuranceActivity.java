/*
 * Shows an insurance card form that the user checks and then submits for an eligibility check. The
 * form is filled either from saved insurance loaded from the server or from card-scan results
 * passed as intent extras. On the scan path, images come from file paths and the scanned provider
 * name is matched against a server search before it is accepted. Continue sends the fields through
 * verifyingEligibility, whose answer leads to a success dialog and onAddUpdate, to a discount
 * lookup and the discount screen, or to the failure screen. The activity's fields are shared by
 * all these steps: myCalendar holds the coverage date, frontImageBytes and backImageBytes hold the
 * scanned images, twoDigitStateCode holds the state, and mSavedData holds the loaded record.
 */
package org.quavero.app.safe.norrilin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback;
import com.appsflyer.AppsFlyerLib;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.CheckoutNewActivity;
import org.quavero.app.safe.activities.FindInsuranceActivity;
import org.quavero.app.safe.activities.InsuranceInfoActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.enums.InsuranceEligibleReturnType;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.EmailValidationDialogListener;
import org.quavero.app.safe.interfaces.PermissionReceivedListener;
import org.quavero.app.safe.models.InsuranceDiscountResponse;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.models.insurance.Insurance;
import org.quavero.app.safe.models.insurance.InsuranceDiscountActivity;
import org.quavero.app.safe.models.insurance.InsuranceEligibilityFailedActivity;
import org.quavero.app.safe.models.insurance.InsuranceResponse;
import org.quavero.app.safe.models.insurance.InsuranceResponseV4;
import org.quavero.app.safe.models.insurance.SetInsuranceRequestV4;
import org.quavero.app.safe.ui.CustomTextView;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ConfirmInsuranceActivity extends BaseActivity implements ActionBarListener {

    /**
     * Stays 0 unless openInsuranceDiscountScreen runs; onAddUpdate then passes it to
     * CheckoutNewActivity as the price after the discount.
     */
    private int price = 0;
    /**
     * Results for this code are handled in onActivityResult, which copies the chosen provider's
     * name and state into the form.
     */
    public static final int REQ_CODE_FIND_INSURANCE = 1234;
    private HeaderView headerView;
    private EditText insuranceProvider;
    private EditText insuranceId;
    private EditText groupNumber;
    private EditText planName;
    private EditText policyHolder;
    private EditText mEtCoverageDate;
    private ImageView backImg;
    private ImageView frontImg;
    private CustomTextView noPolicy;
    private CustomTextView continueBtn;
    private NorrilinSDKManager mNorrilinSDKManager;
    private static final int PERMISSION_REQUEST_CODE_NETVERIFY = 20;
    /**
     * The one holder of the coverage date. The date picker, the scanned start date and the saved
     * plan date all write into it, and verifyingEligibility sends its value whenever the date
     * field is not empty.
     */
    private Calendar myCalendar =  Calendar.getInstance();
    /**
     * Filled only from scan file paths in initData. setAPIData shows the saved images without
     * filling these, so a request built after loading saved data carries no images.
     */
    private byte[] frontImageBytes, backImageBytes;
    private boolean isNorrilinInitialized;
    /**
     * The policy-holder screen; RESULT_OK from it either finishes the home flow or continues with
     * onAddUpdate(false).
     */
    private static int REQ_CODE_NOT_POLICY = 1001;
    private static final int REQ_CODE_SETTINGS_ACT = 2354;
    private boolean isFromHomeScreen;
    private CheckBox mCheckBoxNotPolicyHolder;
    /**
     * Set to true together with mSavedData only when the server returns saved insurance, so a true
     * value means mSavedData is non-null.
     */
    private boolean isInsuranceAlreadyAdded;
    private SetInsuranceRequestV4 mSavedData;
    private CheckBoxListener mCheckListener;
    private TextView mEditPolicyHolder;
    /**
     * Set from the intent extra, from saved data, or from a find-insurance result, and the latest
     * write wins; it is used both for the provider search and for the request.
     */
    private String twoDigitStateCode;

    /**
     * A permission result from the SDK manager calls onScanCardClicked again, so the scan resumes
     * once the permission is granted.
     */
    private PermissionReceivedListener mPermissionListener = this::onScanCardClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_insurance);
        // Decides where results go: the home flow returns RESULT_OK and finishes, while other
        // flows continue toward checkout.
        isFromHomeScreen = getIntent().getBooleanExtra("is_from_home_screen", false);
        initViews();
    }

    private void initViews() {
        // This loader is handed to initData, which dismisses it at once on the scan path or inside
        // the network callback on the saved-data path.
        LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
        headerView = findViewById(R.id.header_view);
        insuranceProvider = findViewById(R.id.insurance_provider_edit_text);
        insuranceId = findViewById(R.id.insurance_id_edit_text);
        groupNumber = findViewById(R.id.group_number_edit_text);
        planName = findViewById(R.id.plan_name_edit_text);
        policyHolder  = findViewById(R.id.policy_holder_edit_text);
        mEtCoverageDate = findViewById(R.id.coverage_name_edit_text);
        backImg = findViewById(R.id.iv_back);
        frontImg = findViewById(R.id.iv_front);
        noPolicy  = findViewById(R.id.text_no_policy_holder);
        continueBtn = findViewById(R.id.continueBtn);
        mCheckBoxNotPolicyHolder = findViewById(R.id.checkbox_not_policy);
        mEditPolicyHolder = findViewById(R.id.tv_edit_enable);

        headerView.setActionBarListener(this);

        // Runs before the text watchers and the checkbox listener are attached, so the scan
        // prefill triggers neither. The enableDisableButton call at the end of this method sets
        // the first button state instead.
        initData(loadingProgressDialog);

        mCheckListener = new CheckBoxListener();
        // A tap on an image with no drawable does nothing. A drawable that is not a BitmapDrawable
        // throws on the cast, and the catch swallows it.
        frontImg.setOnClickListener(view -> {
            try{
                BitmapDrawable abdDrawable=(BitmapDrawable)frontImg.getDrawable();
                if (abdDrawable != null) {
                    Bitmap frontBitmap = abdDrawable.getBitmap();
                    showCardImageEditDialog("Front", frontBitmap);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        backImg.setOnClickListener(view -> {
            try{
                BitmapDrawable abdDrawable=(BitmapDrawable)backImg.getDrawable();
                if (abdDrawable != null) {
                    Bitmap backBitmap = abdDrawable.getBitmap();
                    showCardImageEditDialog("Back", backBitmap);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        // The picked day goes into the shared calendar, keeping its time-of-day fields, and the
        // field text is then rewritten from that calendar.
        DatePickerFragmentDialog insurancePlanDatePicker = DatePickerFragmentDialog.newInstance((view, year, month, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel(mEtCoverageDate);

        });

        mEtCoverageDate.setOnClickListener(view -> {
            insurancePlanDatePicker.show(getSupportFragmentManager(), "nothing");


        });

        mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(mCheckListener);

        // The dimmed button is still clickable, so the required-field check is repeated here. When
        // offline the tap is ignored with no message.
        continueBtn.setOnClickListener(view -> {
            if (!AppUtil.isConnectedToInternet(this))
                return;
            if (!enableDisableButton()) {
                return;
            }

            verifyingEligibility();

        });

        // Recomputes the button state on every change, including programmatic setText from the
        // provider match, from saved data or from a find-insurance result.
        insuranceProvider.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                enableDisableButton();
            }

            @Override public void afterTextChanged(Editable editable) {}
        });
        insuranceId.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                enableDisableButton();
            }

            @Override public void afterTextChanged(Editable editable) {}
        });
        // The provider field is filled by choosing from the search screen rather than by typing.
        insuranceProvider.setOnClickListener(view -> {
            callFindInsuranceActivity();
        });

        enableDisableButton();
    }

    private void initData(LoadingProgressDialog loadingProgressDialog) {
        // The saved-data path loads everything from the server; otherwise every value comes from
        // scan extras, and each is applied only when its extra is present.
        if (getIntent().getBooleanExtra("is_insurance_data", false)) {
            fetchInsuranceInfo(loadingProgressDialog);

        } else {
            // Read first because matchProviderNameFromServer searches within this state.
            twoDigitStateCode= getIntent().getStringExtra("extra_state_name");

            if (getIntent().getStringExtra("norrilin_front_image") != null) {
                // The extra holds a file path. The bytes are kept for the request and a bitmap
                // decoded from them is shown; if no bytes are returned, both stay unset.
                frontImageBytes =  AppUtil.getFileFromPhone(getIntent().getStringExtra("norrilin_front_image"));
                if (frontImageBytes != null) {
                    Bitmap frontBitmap = BitmapFactory.decodeByteArray(frontImageBytes, 0, frontImageBytes.length);
                    frontImg.setImageBitmap(frontBitmap);
                }
            }

            if (getIntent().getStringExtra("norrilin_back_image") != null) {
                backImageBytes =  AppUtil.getFileFromPhone(getIntent().getStringExtra("norrilin_back_image"));
                if (backImageBytes != null) {
                    Bitmap backBitmap = BitmapFactory.decodeByteArray(backImageBytes, 0, backImageBytes.length);
                    backImg.setImageBitmap(backBitmap);
                }
            }

            if (getIntent().getStringExtra("norrilin_provider_name") != null) {
                // The scanned name is not written into the field directly. It appears only after
                // the server search finds a matching provider and the user confirms it.
                matchProviderNameFromServer(getIntent().getStringExtra("norrilin_provider_name"));
            }

            if (getIntent().getStringExtra("norrilin_insurance_id") != null) {
                String insuranceIdFromScan = getIntent().getStringExtra("norrilin_insurance_id");
                insuranceId.setText(insuranceIdFromScan);
            }

            if (getIntent().getStringExtra("norrilin_group_number") != null) {
                String insuranceGroupNumber = getIntent().getStringExtra("norrilin_group_number");
                groupNumber.setText(insuranceGroupNumber);
            }

            if (getIntent().getStringExtra("norrilin_plan_name") != null) {
                String planNameFromScan = getIntent().getStringExtra("norrilin_plan_name");
                planName.setText(planNameFromScan);
            }

            if (getIntent().getStringExtra("norrilin_policy_start_date") != null) {
                try {
                    String planStartDate = getIntent().getStringExtra("norrilin_policy_start_date");
                    // Uses the same two-digit month/day/year pattern that updateLabel writes. A
                    // parse failure leaves the calendar and the field unchanged, so no date is
                    // sent.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
                    Date d = sdf.parse(planStartDate);
                    myCalendar.setTimeInMillis(d.getTime());
                    updateLabel(mEtCoverageDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (getIntent().getStringExtra("norrilin_member_name") != null) {
                String memberNameFromScan = getIntent().getStringExtra("norrilin_member_name");
                policyHolder.setText(memberNameFromScan);
            }

            // Shown and dismissed at once, while the provider search started above uses its own
            // loader.
            findViewById(R.id.container_confirm_insurance).setVisibility(View.VISIBLE);
            loadingProgressDialog.dismiss();
        }
    }

    private void fetchInsuranceInfo(LoadingProgressDialog loadingProgressDialog) {
        // When offline the loader is closed and the form is not filled. The container is made
        // visible only in setAPIData, never by this method.
        if(!AppUtil.isConnectedToInternet(this)){
            Toast.makeText(this, getString(R.string.err_no_internet),
                    Toast.LENGTH_SHORT).show();
            loadingProgressDialog.dismiss();
            return;
        }

        APIUtils.insuranceInfoV4(new Callback<InsuranceResponseV4>() {
            @Override
            public void onResponse(@NonNull Call<InsuranceResponseV4> call, @NonNull Response<InsuranceResponseV4> response) {
                loadingProgressDialog.dismiss();
                if ((response.body() != null) && (response.body().getDataResponse() != null)) {
                    // The flag and the saved copy are stored before the form is filled, so later
                    // calls can reuse the saved state and dependant details.
                    isInsuranceAlreadyAdded = true;
                    mSavedData = response.body().getDataResponse();
                    setAPIData(response.body().getDataResponse());
                }
                loadingProgressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<InsuranceResponseV4> call, @NonNull Throwable t) {
                Timber.e(t, "Error while trying to get insurance information.");
                loadingProgressDialog.dismiss();
            }
        });
    }

    /**
     * All steps run inside one try. An exception in an earlier step, such as decoding a malformed
     * image, skips every later step, including the state, the date and the policy-holder restore.
     */
    private void setAPIData(SetInsuranceRequestV4 data) {
        try {
            insuranceProvider.setText(data.getInsuranceName());
            insuranceId.setText(data.getPolicyNumber());
            groupNumber.setText(data.getGroupNumber());
            planName.setText(data.getPlanType());
            // The raw server string is written first. It is replaced by the month/day/year form
            // only if it parses with the pattern below; otherwise the raw text stays in the field.
            mEtCoverageDate.setText(data.getPlanStartDate());

            String base64Image = data.getImageFront();
            // A missing image is skipped, so the later steps still run.
            if (base64Image != null) {
                byte[] imageAsBytes = Base64.decode(base64Image, Base64.DEFAULT);
                Bitmap imageFront = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                frontImg.setImageBitmap(imageFront);
            }

            base64Image = data.getImageBack();
            if (base64Image != null) {
                byte[] imageAsBytes = Base64.decode(base64Image, Base64.DEFAULT);
                Bitmap imageBack = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                backImg.setImageBitmap(imageBack);
            }

            findViewById(R.id.container_confirm_insurance).setVisibility(View.VISIBLE);
            headerView.setTitle(getString(R.string.insurance_provider_txt));

            // The saved state replaces any state that was taken from the intent.
            twoDigitStateCode = data.getInsuranceState();

            if (!TextUtils.isEmpty(data.getPlanStartDate())) {
                // The same pattern that verifyingEligibility uses when it sends the start date.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    Date date = fmt.parse(data.getPlanStartDate());

                    if (myCalendar == null) {
                        myCalendar = Calendar.getInstance();
                    }

                    myCalendar.setTime(date);

                    updateLabel(mEtCoverageDate);

                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The listener is detached while checking the box. Otherwise CheckBoxListener would
            // open the policy-holder screen and uncheck the box at once.
            if(data.getNotPolicyHolder()) {
                mEditPolicyHolder.setVisibility(View.VISIBLE);
                mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(null);
                mCheckBoxNotPolicyHolder.setChecked(true);
                mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(mCheckListener);
            }

            enableDisableButton();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLeftIconClicked(View leftIcon) {
        // The header's left icon acts as back.
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View rightOption) {

    }


    private void verifyingEligibility() {
        ProcessingDialog processingDialog = new ProcessingDialog(this, "Verifying Eligibility");
        // The success button reads OK in the home flow and Continue otherwise.
        processingDialog.setPositiveButtonText(isFromHomeScreen ? getString(R.string.ok) : getString(R.string.txt_continue));
        processingDialog.hideCrossIcon();
        // Built from the current fields. Group number and plan name may be empty strings, since
        // only provider and ID are required.
        SetInsuranceRequestV4 requestV4 = new SetInsuranceRequestV4();
        requestV4.setInsuranceName(insuranceProvider.getText().toString());
        requestV4.setPolicyNumber(insuranceId.getText().toString());
        requestV4.setGroupNumber(groupNumber.getText().toString());
        requestV4.setPlanType(planName.getText().toString());
        if (frontImageBytes != null) {
            requestV4.setImageFront(AppUtil.encodeByteArrayToBase64(frontImageBytes));
        }
        if (backImageBytes != null) {
            requestV4.setImageBack(AppUtil.encodeByteArrayToBase64(backImageBytes));
        }

        // The current state code wins; the saved record's state is only a fallback when the
        // current one is empty.
        if (!TextUtils.isEmpty(twoDigitStateCode)) {
            requestV4.setInsuranceState(twoDigitStateCode);
        } else if(mSavedData != null && mSavedData.getInsuranceState() != null) {
            requestV4.setInsuranceState(mSavedData.getInsuranceState());
        }


        // The sent value comes from myCalendar, not from the field text, and is formatted to the
        // same pattern setAPIData parses.
        if (!TextUtils.isEmpty(mEtCoverageDate.getText().toString())) {
            // Format the new startDate
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            requestV4.setPlanStartDate(fmt.format(myCalendar.getTime()));
        }

        // Dependant details are reused only when the box is checked and saved insurance was
        // loaded. Since CheckBoxListener unchecks after a user tap, the box is checked here only
        // when setAPIData checked it.
        if(mCheckBoxNotPolicyHolder.isChecked() && isInsuranceAlreadyAdded) {
            if (mSavedData.getDependantPolicyHolderDetail() != null) {
                requestV4.setDependantPolicyHolderDetail(mSavedData.getDependantPolicyHolderDetail());
                requestV4.setNotPolicyHolder(true);
            }
        }

        APIUtils.v4SetInsurance(requestV4, new Callback<InsuranceResponseV4>() {
            @Override
            public void onResponse(@NonNull Call<InsuranceResponseV4> call, @NonNull Response<InsuranceResponseV4> response) {
                if ((response.body() != null) && (response.body().getDataResponse() != null)) {
                    SetInsuranceRequestV4 insuranceResponse = response.body().getDataResponse();
                    // Eligible: analytics are sent only in the get-tested flow, then the success
                    // dialog shows, and its OK runs onAddUpdate(true).
                    if (insuranceResponse.getEligibleReturtType() == InsuranceEligibleReturnType.eligible.getValue()) {
                        if (isFromGetTested()) {
                            SafeApp.sendSegmentAnalytics(ConfirmInsuranceActivity.this, FirebaseEventType.LaborderInsuranceVerified.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
                            sendEventOnFireBase(FirebaseEventType.LaborderInsuranceVerified, FirebaseEventType.LaborderInsuranceVerified.getTitle());
                        }
                        processingDialog.showSuccess(getString(R.string.insurance_provider_successfully_added));
                    } else if (insuranceResponse.getEligibleReturtType() == InsuranceEligibleReturnType.notAcceptedBySafe.getValue()) {
                        discountApi(processingDialog);
                    } else {
                        // Any other return type, a missing body or a network failure opens the
                        // eligibility-failed screen.
                        setInsuranceFail();
                        processingDialog.dismiss();
                    }
                } else {
                    setInsuranceFail();
                    processingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<InsuranceResponseV4> call, @NonNull Throwable t) {
                Timber.e(t, "Error while trying to set insurance information.");
                processingDialog.dismiss();
                setInsuranceFail();
            }
        });

        // Attached after the call is enqueued. Retrofit on Android delivers callbacks on the main
        // thread, so no response can arrive before this runs.
        processingDialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
            @Override
            public void onRetry() {

            }

            @Override
            public void onAbortProcess() {
                processingDialog.dismiss();
            }

            @Override
            public void onSuccessTopButton() {

            }

            @Override
            public void onSuccessOk() {
                processingDialog.dismiss();
                onAddUpdate(true);
            }

            @Override
            public void onCancel() {
                processingDialog.dismiss();
            }
        });

    }

    private void openInsuranceEligibilityFailedScreen() {
        Intent intent = new Intent(this, InsuranceEligibilityFailedActivity.class);
        intent.putExtra("is_from_home_screen", isFromHomeScreen);
        // Request code 700 is not matched in onActivityResult, so only the SDK manager and the
        // superclass see its result.
        startActivityForResult(intent, 700);
    }

    private void sendEventOnFireBase(FirebaseEventType titleType, String appFlyerTitle) {
        // Events are sent to Firebase and AppsFlyer only outside the home flow.
        if (!isFromHomeScreen) {
            FirebaseAnalyticsHelper.logEvent(titleType);
            AppsFlyerLib.getInstance().trackEvent(this, appFlyerTitle, null);
        }
    }


    private void discountApi(ProcessingDialog processingDialog) {
        APIUtils.v3GetInsuranceDiscount(new Callback<InsuranceDiscountResponse>() {
            @Override
            public void onResponse(@NonNull Call<InsuranceDiscountResponse> call, @NonNull Response<InsuranceDiscountResponse> response) {
                // A null body dismisses the dialog and leaves the user on this screen with nothing
                // opened.
                if(response.body() != null) {
                    openInsuranceDiscountScreen(response.body());
                }
                processingDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<InsuranceDiscountResponse> call, @NonNull Throwable t) {
                Timber.e(t, "Error while trying to gte insurance discount.");
                processingDialog.dismiss();
            }
        });
    }

    private void openInsuranceDiscountScreen(InsuranceDiscountResponse insuranceDiscountResponse) {
        // Example: a discount of 20 gives price 79. The intent carries the discount itself, while
        // price waits for onAddUpdate.
        price = 99 - insuranceDiscountResponse.getDiscount();

        Intent intent = new Intent(this, InsuranceDiscountActivity.class);
        intent.putExtra("is_from_get_tested", isFromGetTested());
        intent.putExtra("insurance_discount_msg", insuranceDiscountResponse.getMessage());
        intent.putExtra("insurance_discount_price", insuranceDiscountResponse.getDiscount());
        startActivityForResult(intent, 600);
    }

    private boolean isFromGetTested() {
        // The get-tested flow is recognised by the presence of the schedule_testing_data extra.
        return getIntent().getParcelableExtra("schedule_testing_data") != null;
    }

    private void onAddUpdate(Boolean isInsuranceApplied) {
        // The home flow only reports success to its caller.
        if (isFromHomeScreen) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        ScheduleTestingData testingData = getIntent().getParcelableExtra("schedule_testing_data");
        // Without testing data the flow cannot continue; the dialog's button clears the stack back
        // to MainActivity.
        if (testingData == null) {
            AppUtil.showValidationDialogWithOneBtn(this, "Error occurred!"
                    , "Something went wrong! Please restart the process!", "Ok", new EmailValidationDialogListener() {
                        @Override
                        public void continueWithSameEmail() {
                        }

                        @Override
                        public void modify() {
                            clearActivities(MainActivity.class);
                        }
                    });
            return;
        }

        testingData.setInsuranceApplied(isInsuranceApplied);
        // When insurance was not applied the name is cleared, so checkout does not show the
        // provider.
        testingData.setInsuranceName(isInsuranceApplied ? insuranceProvider.getText().toString() : "");

        // When opened from checkout, the updated data is returned to it instead of starting a new
        // checkout screen.
        if (getIntent().getBooleanExtra("extra_is_from_checkout", false)) {
            Intent intent = new Intent();
            intent.putExtra("schedule_testing_data", testingData);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        Intent intent = new Intent(this, CheckoutNewActivity.class);
        intent.putExtra("schedule_testing_data", testingData);
        // 0 unless the discount screen was opened earlier in this activity's life.
        intent.putExtra("schedule_testing_after_discount_api", price);
        intent.putExtra("no_insurance", false);
        startActivity(intent);
        finish();
    }

    private void setInsuranceFail() {
        // Failure analytics are sent only in the get-tested flow, but the failure screen opens in
        // every flow.
        if (isFromGetTested()) {
            sendEventOnFireBase(FirebaseEventType.LaborderInsuranceFailed, FirebaseEventType.LaborderInsuranceFailed.getTitle());
            SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LaborderInsuranceFailed.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
        }
        openInsuranceEligibilityFailedScreen();
    }

    private boolean enableDisableButton() {
        // Example: provider filled but ID empty gives alpha 0.4 and false; both filled gives alpha
        // 1 and true.
        if (TextUtils.isEmpty(insuranceProvider.getText().toString())) {
            continueBtn.setAlpha(0.4f);
            return false;
        }
        if (TextUtils.isEmpty(insuranceId.getText().toString())) {
            continueBtn.setAlpha(0.4f);
            return false;
        }
        continueBtn.setAlpha(1f);
        return true;
    }

    private boolean onNotPolicyHolderClicked (){
        // Each failed check shows a toast and returns false before anything is opened.
        // CheckBoxListener ignores the return value and unchecks the box anyway.
        if(!AppUtil.isConnectedToInternet(this)){
            Toast.makeText(this, getString(R.string.err_no_internet),
                    Toast.LENGTH_SHORT).show();
            return false;

        }

        if (TextUtils.isEmpty(insuranceProvider.getText().toString())) {
            Toast.makeText(this, "Please enter insurance info first!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(insuranceId.getText().toString())) {
            Toast.makeText(this, "Please enter insurance info first!", Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent(this, InsuranceInfoActivity.class);
        intent.putExtra("extra_insurance_id", insuranceId.getText().toString());
        intent.putExtra("extra_insurer_name", insuranceProvider.getText().toString());
        intent.putExtra("extra_group_number", groupNumber.getText().toString());
        intent.putExtra("extra_policy_name", planName.getText().toString());
        intent.putExtra("extra_coverage_date", mEtCoverageDate.getText().toString());
        intent.putExtra("is_from_get_tested", isFromGetTested());
        intent.putExtra("is_from_home_screen", isFromHomeScreen);
        intent.putExtra("extra_insurance_state", twoDigitStateCode);

        // Images are handed over as file paths under the same "norrilin_front_image" and
        // "norrilin_back_image" extras that initData reads back with getFileFromPhone.
        if (frontImageBytes != null) {
            // The bytes are written to a file, and only its path goes into the intent.
            String imageFrontPath = AppUtil.createFile(frontImageBytes, "front");
            intent.putExtra("norrilin_front_image", imageFrontPath);
        }

        if (backImageBytes != null) {
            String imageBackPath = AppUtil.createFile(backImageBytes, "back");
            intent.putExtra("norrilin_back_image", imageBackPath);
        }

        startActivityForResult(intent, REQ_CODE_NOT_POLICY);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the SDK manager first, whatever its request code, so scan
        // results reach it.
        if (mNorrilinSDKManager != null) {
            mNorrilinSDKManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQ_CODE_NOT_POLICY && resultCode == RESULT_OK) {
            if (isFromHomeScreen) {
                finish();
            } else {
                onAddUpdate(false);
            }
        } else if (requestCode == REQ_CODE_FIND_INSURANCE && resultCode == RESULT_OK) {
            // The chosen provider replaces both the field text and the state code.
            Insurance insurance = data.getParcelableExtra("insurance_result");
            insuranceProvider.setText(insurance.getName());
            twoDigitStateCode = insurance.getState();
        }
    }

    private void updateLabel(EditText etCoverageDate) {
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        // Formats the shared calendar as two-digit month/day/year; this is the field text that
        // updateLabel's callers show.
        etCoverageDate.setText(sdf.format(myCalendar.getTime()));
    }

    private void showCardImageEditDialog(String side, Bitmap bitmap) {
        final Dialog mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.d_insurance_card_image, null);
        ImageView photoFile = dialogView.findViewById(R.id.iv_insurance_card);
        photoFile.setImageBitmap(bitmap);
        dialogView.findViewById(R.id.upload_new_card_button).setOnClickListener(v -> {
            // When offline the tap is ignored and the dialog stays open.
            if (!AppUtil.isConnectedToInternet(this))
                return;
            mFullScreenDialog.dismiss();
            // The preview closes before the scan flow starts, and the scan result is then
            // delivered through onActivityResult.
            onScanCardClicked();
        });

       final HeaderView headerViewCard = dialogView.findViewById(R.id.header_view);

        headerViewCard.setActionBarListener(new ActionBarListener() {
            @Override
            public void onLeftIconClicked(View leftIcon) {
                mFullScreenDialog.dismiss();
            }

            @Override
            public void onRightOptionClicked(View rightOption) {

            }
        });

        mFullScreenDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenDialog.show();
    }

    private void matchProviderNameFromServer(String insuranceProvider) {
        // When offline it returns silently, and the provider field stays empty because the scanned
        // name is never written.
        if(!AppUtil.isConnectedToInternet(this)){
            return;
        }
        LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
        // Searches within the current state code with arguments 0 and 10, and compares each
        // result's name with the scanned name.
        APIUtils.searchInsurances(twoDigitStateCode, insuranceProvider, 0, 10, new Callback<InsuranceResponse>() {
            @Override
            public void onResponse(@NonNull Call<InsuranceResponse> call, @NonNull Response<InsuranceResponse> response) {
                if ((response.body() != null) && (response.body().getResult() != null) && (response.body()
                        .getResult()
                        .size() > 0)) {
                    for (Insurance provider : response.body().getResult()) {
                        // Trimmed and case-insensitive: " Blue Plan " matches "blue plan". The
                        // first match shows the confirm dialog with the scanned spelling, not the
                        // server's spelling.
                        if (!TextUtils.isEmpty(provider.getName()) && (provider.getName().toLowerCase().trim().equals(insuranceProvider.trim().toLowerCase()))) {
                            showDialogForProviderMatchFound(insuranceProvider);
                            loadingProgressDialog.dismiss();
                            return;
                        }
                    }

                    // A non-empty result with no match clears the field. An empty or null result
                    // reaches neither branch, and the field keeps whatever it holds.
                    noMatchFoundInProvider();
                }
                loadingProgressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<InsuranceResponse> call, @NonNull Throwable t) {
                Timber.e(t, "Error while trying to get insurances from State: %s, Provider: %s", twoDigitStateCode, insuranceProvider);
                // A failed search is treated like no match and clears the field.
                noMatchFoundInProvider();
                loadingProgressDialog.dismiss();
            }
        });

    }

    private void showDialogForProviderMatchFound(String name) {
        try {
            // "It's Fine" writes the scanned name into the field, and "Change Provider" opens the
            // search screen instead. A tap outside cannot dismiss it.
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).setTitle("")
                    .setMessage(
                            "Your insurance provider name is  \"" + name + "\". If not please select correct one from below option.")
                    .setPositiveButton("It's Fine", (dialogInterface, i) -> {
                        insuranceProvider.setText(name);
                    })
                    .setNegativeButton("Change Provider", (dialogInterface, i) -> {
                        callFindInsuranceActivity();
                    })
                    .show();
            alertDialog.setCanceledOnTouchOutside(false);

            AppUtil.updateDialogButtonColor(alertDialog, this);
        } catch (WindowManager.BadTokenException badTokenException) {
            Timber.e(badTokenException);
        }
    }

    private void noMatchFoundInProvider() {
        insuranceProvider.setText("");
    }

    private void callFindInsuranceActivity() {
        if(!AppUtil.isConnectedToInternet(this)){
            Toast.makeText(this, getString(R.string.err_no_internet),
                    Toast.LENGTH_SHORT).show();
            return;

        }
        Intent intent = new Intent(this, FindInsuranceActivity.class);
        startActivityForResult(intent, REQ_CODE_FIND_INSURANCE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the SDK manager can act on its own permission request.
        if (mNorrilinSDKManager != null) {
            mNorrilinSDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The SDK manager is created and initialized lazily. If initialization fails,
     * isNorrilinInitialized stays false, so the next tap builds a fresh manager and tries again.
     * After a successful init, later taps only recheck the permission and start the SDK.
     */
    private void onScanCardClicked() {
        if(!AppUtil.isConnectedToInternet(this)){
            Toast.makeText(this, getString(R.string.err_no_internet),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
        if (mNorrilinSDKManager == null || !isNorrilinInitialized) {
            mNorrilinSDKManager = new NorrilinSDKManager(this, true);
            mNorrilinSDKManager.setPermissionListener(mPermissionListener);
            // When the permission check fails, the loader closes and nothing starts; the
            // permission listener reruns this method when the manager calls it.
            if(!mNorrilinSDKManager.checkForPermission()) {
                loadingProgressDialog.dismiss();
                return;
            }
            mNorrilinSDKManager.initializeNorrilinSdk(new INorrilinPackageCallback() {
                @Override
                public void onInitializeSuccess() {
                    // The SDK starts before the flag is set, and the flag then sends later taps to
                    // the else branch.
                    mNorrilinSDKManager.onStartSdk();
                    isNorrilinInitialized = true;
                    loadingProgressDialog.dismiss();
                }

                @Override
                public void onInitializeFailed(List<? extends com.norrilin.acuantcommon.model.Error> list) {
                    loadingProgressDialog.dismiss();
                }
            });
        } else {
            if(!mNorrilinSDKManager.checkForPermission()) {
                loadingProgressDialog.dismiss();
                return;
            }

            mNorrilinSDKManager.onStartSdk();
            loadingProgressDialog.dismiss();
        }
    }

    // Opens the policy holder screen when checked and resets the box, since its state is driven by the saved data
    private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The box is unchecked again even if onNotPolicyHolderClicked refused. Detaching the
            // listener for the reset keeps the else branch from running and hiding the edit link.
            if (isChecked) {
                onNotPolicyHolderClicked();
                mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(null);
                mCheckBoxNotPolicyHolder.setChecked(false);
                mCheckBoxNotPolicyHolder.setOnCheckedChangeListener(mCheckListener);
            } else {
                // A user uncheck hides the edit link that setAPIData showed for saved dependant
                // details.
                if (mEditPolicyHolder.getVisibility() == View.VISIBLE) {
                    mEditPolicyHolder.setVisibility(View.GONE);
                }

            }
        }
    }

}
