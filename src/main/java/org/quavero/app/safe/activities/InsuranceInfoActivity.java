/*
 * Collects a dependent policy holder's details (name, phone, relationship, address, state and
 * birth date) and submits them, together with insurance data passed in through the launching
 * intent, to check eligibility. On creation it restores any birth date already chosen, loads the
 * relationship list and the card image bytes, binds the fields, and then fetches saved insurance
 * to prefill the form. The relationship, state and birthday fields act as buttons that open
 * pickers, and the choices are kept as list indices and a Calendar. Submitting sends a V4 request,
 * and the reply shows success, opens the discount screen or opens the eligibility-failed screen;
 * an OK result from either of those screens closes this one with OK.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.api.ApiCallManagerReceiver;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.enums.InsuranceEligibleReturnType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.InsuranceDiscountResponse;
import org.quavero.app.safe.models.insurance.Insurance;
import org.quavero.app.safe.models.insurance.InsuranceDiscountActivity;
import org.quavero.app.safe.models.insurance.InsuranceEligibilityFailedActivity;
import org.quavero.app.safe.models.insurance.InsuranceResponseV4;
import org.quavero.app.safe.models.insurance.SetInsurance;
import org.quavero.app.safe.models.insurance.SetInsuranceRequestV4;
import org.quavero.app.safe.models.insurance.SetInsuranceResponse;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.BottomSheetDialog;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PhoneTextWatcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity serves as its own header listener, as the focus listener for the three picker
 * fields and as the bottom-sheet dismiss listener, so all picker results come back through
 * onFocusChange and onDismiss.
 */
public class InsuranceInfoActivity extends BaseActivity implements ActionBarListener, View.OnFocusChangeListener, BottomSheetDialog.OnBottomSheetDismmissListener {
    /**
     * The two request codes tell onActivityResult which child screen is returning; both are
     * handled the same way.
     */
    public static final int REQ_CODE_DISCOUNT = 600;
    public static final int REQ_CODE_FAILED = 700;

    private EditText editFirstName, editLastName, editPhNo, editRelationship, editAddress1, editAddress2;
    private EditText editZipCode, editCity, editState, editBirthDay;
    /**
     * Stays null until a date is picked, restored or loaded from saved insurance. Both request
     * builders format it without a null check, so they depend on the birthday field being filled
     * only together with this calendar.
     */
    private Calendar selectedBirthDate = null;
    private ArrayList<String> arrayListRelationship;
    /**
     * Index into arrayListRelationship; it starts at 0, so the relationship sheet preselects the
     * first entry until a value is matched or picked.
     */
    private int selectedRelationshipPosition = 0;
    /**
     * Loaded lazily by getAllStates and null until the states call succeeds; several methods take
     * a different path while it is null.
     */
    private ArrayList<State> arrayStates;
    /**
     * Index into arrayStates used both to preselect the state sheet and to read the two-letter
     * code when submitting; it defaults to 0, which is the first state in the list.
     */
    private int selectedStatePos = 0;
    /**
     * The saved insurance returned by fetchInsuranceInfo; it is null when nothing was saved or the
     * fetch failed.
     */
    private SetInsuranceRequestV4 insuranceAlreadySaved;
    /**
     * Raw bytes of the card images read from paths in the intent; they are Base64-encoded only
     * when the V4 request is built.
     */
    private byte[] frontImageArray;
    private byte[] backImageArray;

    /**
     * The picker callback overwrites only year, month and day, so any time of day already in the
     * calendar is kept, and the new date is then shown right away through updateBirthDay.
     */
    final DatePickerFragmentDialog dateDialog = DatePickerFragmentDialog.newInstance((datePickerDialog, year, month, dayOfMonth) -> {
        if (selectedBirthDate == null) selectedBirthDate = Calendar.getInstance();
        selectedBirthDate.set(Calendar.YEAR, year);
        selectedBirthDate.set(Calendar.MONTH, month);
        selectedBirthDate.set(Calendar.DATE, dayOfMonth);
        updateBirthDay();
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_info);
        // Rebuilds the birth date from the millisecond value that onSaveInstanceState stored under
        // the same key, so a picked date survives recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("selected_birth_date")) {
            selectedBirthDate = Calendar.getInstance();
            selectedBirthDate.setTimeInMillis(savedInstanceState.getLong("selected_birth_date"));
        }
        // The order matters here. The relationship list and images must exist before the views are
        // bound, and the views must be bound before fetchInsuranceInfo can prefill them.
        initData();
        initViews();
        fetchInsuranceInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedBirthDate != null) {
            // The date is stored as epoch milliseconds because a Calendar cannot be put into a
            // Bundle directly.
            outState.putLong("selected_birth_date", selectedBirthDate.getTimeInMillis());
        }
    }

    /**
     * Prefills the form from the saved dependant details. Each field is set only when its value is
     * non-empty, so anything the user has already typed is not cleared.
     */
    private void populateDataInViews() {
        if (insuranceAlreadySaved == null) return;
        if (insuranceAlreadySaved.getDependantPolicyHolderDetail() != null) {
            Insurance detail = insuranceAlreadySaved.getDependantPolicyHolderDetail();
            if (!TextUtils.isEmpty(detail.getFirstName())) {
                editFirstName.setText(detail.getFirstName());
            }
            if (!TextUtils.isEmpty(detail.getLastName())) {
                editLastName.setText(detail.getLastName());
            }
            if (!TextUtils.isEmpty(detail.getPhone())) {
                editPhNo.setText(detail.getPhone());
            }
            String relationship = detail.getRelationship();
            if (!TextUtils.isEmpty(relationship)) {
                // Only the picker index needs matching here; the text field takes the raw saved
                // value on the next line whatever its case.
                initializeRelationshipIndex(relationship);
            }
            editRelationship.setText(relationship);
            if (!TextUtils.isEmpty(detail.getAddress1())) {
                editAddress1.setText(detail.getAddress1());
            }
            if (!TextUtils.isEmpty(detail.getAddress2())) {
                editAddress2.setText(detail.getAddress2());
            }
            if (!TextUtils.isEmpty(detail.getCity())) {
                editCity.setText(detail.getCity());
            }
            if (!TextUtils.isEmpty(detail.getZipCode())) {
                editZipCode.setText(detail.getZipCode());
            }
            // When the states list is not loaded yet, it is fetched without a loader, and the
            // success callback applies the saved state code once the list arrives.
            if (!TextUtils.isEmpty(detail.getState())) {
                if (arrayStates != null) {
                    setStateHavingStateCode(detail.getState());
                } else {
                    getAllStates(false);
                }
            }
            if (!TextUtils.isEmpty(detail.getBirthDate())) {
                // Saved dates arrive in the same pattern the request builders send, for example
                // 1990-03-14T00:00:00. A value that does not parse leaves the previous birth date
                // unchanged.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    Date myDate = format.parse(detail.getBirthDate());
                    if (selectedBirthDate == null) selectedBirthDate = Calendar.getInstance();
                    selectedBirthDate.setTime(myDate);
                    updateBirthDay();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Case-insensitive match against the resource list. When nothing matches, the previous index
     * is kept.
     */
    private void initializeRelationshipIndex(String relationship) {
        for (int i = 0; i < arrayListRelationship.size(); i++) {
            if (relationship.equalsIgnoreCase(arrayListRelationship.get(i))) {
                selectedRelationshipPosition = i;
                break;
            }
        }
    }

    /**
     * Finds the state whose two-letter code matches, ignoring case, then shows its full name and
     * records its index. An unmatched code changes nothing.
     */
    private void setStateHavingStateCode(String code) {
        for (int i = 0; i < arrayStates.size(); i++) {
            State state = arrayStates.get(i);
            if (state.getTwoLetterCode().equalsIgnoreCase(code)) {
                editState.setText(state.getName());
                selectedStatePos = i;
                break;
            }
        }
    }

    private void initData() {
        String[] array = getResources().getStringArray(R.array.array_relationship);
        arrayListRelationship = new ArrayList<>(Arrays.asList(array));
        // The images are read only when their path extras are present; otherwise the byte arrays
        // stay null and the request leaves the image fields unset.
        if (getIntent().getStringExtra("norrilin_front_image") != null) {
            frontImageArray = AppUtil.getFileFromPhone(getIntent().getStringExtra("norrilin_front_image"));
        }
        if (getIntent().getStringExtra("norrilin_back_image") != null) {
            backImageArray = AppUtil.getFileFromPhone(getIntent().getStringExtra("norrilin_back_image"));
        }
    }

    private void initViews() {
        editFirstName = findViewById(R.id.edit_first_name);
        editLastName = findViewById(R.id.edit_last_name);
        editPhNo = findViewById(R.id.edit_phone_number);
        editRelationship = findViewById(R.id.edit_relationship);
        editAddress1 = findViewById(R.id.edit_address1);
        editAddress2 = findViewById(R.id.edit_address2);
        editCity = findViewById(R.id.edit_city);
        editZipCode = findViewById(R.id.edit_zip_code);
        editState = findViewById(R.id.edit_state);
        editBirthDay = findViewById(R.id.edit_birthday);
        // Focus listeners rather than click listeners are used for these three fields, so a tap
        // that focuses them opens the matching picker.
        editRelationship.setOnFocusChangeListener(this);
        editState.setOnFocusChangeListener(this);
        editBirthDay.setOnFocusChangeListener(this);
        ((HeaderView) findViewById(R.id.header_view)).setActionBarListener(this);
        // PhoneTextWatcher formats the phone field as the user types, which the length check in
        // onDoneClicked depends on.
        editPhNo.addTextChangedListener(new PhoneTextWatcher(editPhNo, null));
        findViewById(R.id.btn_continue).setOnClickListener(v -> onDoneClicked());
    }

    @Override
    public void onLeftIconClicked(View v) {
        finish();
    }

    /**
     * Requires first name, last name, phone and birthday, then checks phone length and
     * connectivity before starting the V4 eligibility request. Relationship, address and state are
     * not required here.
     */
    private void onDoneClicked() {
        if (!TextUtils.isEmpty(editFirstName.getText().toString()) && !TextUtils.isEmpty(editLastName.getText().toString())
                && !TextUtils.isEmpty(editPhNo.getText().toString()) && !TextUtils.isEmpty(editBirthDay.getText().toString())) {
            // The check counts displayed characters including formatting, so a formatted ten-digit
            // number such as (555) 123-4567 has exactly 14 and passes, while 13 or fewer is
            // rejected.
            if (editPhNo.getText().toString().length() < 14) {
                AppUtil.showDialogWithMessage(this, "Please enter a valid phone number.");
                return;
            }
            if (!AppUtil.isConnectedToInternet(this)) {
                Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            verifyingEligibilityV4();
        } else {
            AppUtil.showDialogWithMessageWithTitle(this, "Missing Fields", getString(R.string.not_policy_error_msg));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus is cleared before the picker opens so that the next tap focuses the field again
        // and fires this listener once more.
        if (v == editRelationship && hasFocus) {
            editRelationship.clearFocus();
            onRelationshipClicked();
        } else if (v == editState && hasFocus) {
            editState.clearFocus();
            onStateClicked();
        } else if (v == editBirthDay && hasFocus) {
            editBirthDay.clearFocus();
            openDatePickerDialog();
        }
    }

    /**
     * When the states are not loaded, the sheet cannot open yet, so the list is fetched with a
     * loader and this method is called again from the success callback.
     */
    private void onStateClicked() {
        if (arrayStates != null) {
            BottomSheetDialog.show("", arrayStates, selectedStatePos, this, editState, this, false);
        } else {
            getAllStates(true);
        }
    }

    private void onRelationshipClicked() {
        BottomSheetDialog.show("", arrayListRelationship, selectedRelationshipPosition, this, editRelationship, this, false);
    }

    @Override
    public void onRightOptionClicked(View v) {
    }

    // Formats the phone field as "(xxx) xxx-xxxx" while typing.
    private class TextObserver implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * The watcher removes itself before setText and adds itself back after, because setText
         * would otherwise call afterTextChanged again without end. For a cleaned string 5551234567
         * the pattern gives (555) 123-4567, and the cursor is moved to the end.
         */
        @Override
        public void afterTextChanged(Editable s) {
            editPhNo.removeTextChangedListener(this);
            String cleanString = AppUtil.cleanPhoneNumberString(s.toString());
            String formattedPhNo = cleanString.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
            editPhNo.setText(formattedPhNo);
            editPhNo.setSelection(formattedPhNo.length());
            editPhNo.addTextChangedListener(this);
        }
    }

    ;

    private void openDatePickerDialog() {
        if (selectedBirthDate == null)
            Calendar.getInstance();
        // The maximum date is today, so a future birth date cannot be picked.
        dateDialog.setMaxDate(new Date().getTime());
        dateDialog.show(getSupportFragmentManager(), "nothing");
    }

    private void updateBirthDay() {
        // Display format only; for 14 March 1990 the field shows 03/14/90. The requests format the
        // same calendar separately.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
        editBirthDay.setText(sdf.format(selectedBirthDate.getTime()));
    }

    @Override
    public void onDismiss(int position, Object value, View widget) {
        if (widget == editRelationship) {
            selectedRelationshipPosition = position;
            editRelationship.setText(value.toString());
        } else if (widget == editState) {
            selectedStatePos = position;
            editState.setText(value.toString());
        }
    }

    /**
     * The flag picks one of two modes. When true, a loader is shown and the state sheet opens once
     * the list arrives. When false, the list is loaded quietly and the saved state code is
     * applied.
     */
    private void getAllStates(boolean isToShowLoader) {
        LoadingProgressDialog dialog = null;
        if (isToShowLoader) {
            dialog = LoadingProgressDialog.show(InsuranceInfoActivity.this);
        }
        LoadingProgressDialog finalDialog = dialog;
        APIUtils.getAllStates(new ApiCallManagerReceiver() {
            @Override
            public void success(Object object) {
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                // The receiver passes an untyped object, so it is cast to the list of states that
                // the states call is expected to deliver.
                List<State> list = (List<State>) object;
                arrayStates = new ArrayList<>(list);
                if (isToShowLoader) {
                    onStateClicked();
                } else {
                    // The catch covers the case where the saved insurance or its dependant detail
                    // is missing when the list arrives.
                    try {
                        setStateHavingStateCode(insuranceAlreadySaved.getDependantPolicyHolderDetail().getState());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(Object object) {
                // On failure arrayStates stays null, so a later tap on the state field tries the
                // fetch again.
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
            }
        }, getApplicationContext());
    }

    private void fetchInsuranceInfo() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        final LoadingProgressDialog dialog = LoadingProgressDialog.show(InsuranceInfoActivity.this);
        APIUtils.insuranceInfoV4(new Callback<InsuranceResponseV4>() {
            @Override
            public void onResponse(Call<InsuranceResponseV4> call, Response<InsuranceResponseV4> response) {
                dialog.dismiss();
                // Saved data is used only when the body, its data and the dependant detail are all
                // present; any other reply leaves the form empty.
                if (response.body() != null && response.body().getDataResponse() != null && response.body().getDataResponse()
                        .getDependantPolicyHolderDetail() != null) {
                    insuranceAlreadySaved = response.body().getDataResponse();
                    populateDataInViews();
                }
            }

            @Override
            public void onFailure(Call<InsuranceResponseV4> call, Throwable t) {
                dialog.dismiss();
            }
        });
    }

    private void setInsuranceFail() {
        openInsuranceEligibilityFailedScreen();
    }

    /**
     * Takes over the eligibility dialog and keeps it open until the discount reply arrives. With
     * no body it only dismisses the dialog and the user stays on this screen.
     */
    private void discountApi(ProcessingDialog dialog) {
        APIUtils.v3GetInsuranceDiscount(new Callback<InsuranceDiscountResponse>() {
            @Override
            public void onResponse(Call<InsuranceDiscountResponse> call, Response<InsuranceDiscountResponse> response) {
                if (response.body() != null) {
                    openInsuranceDiscountScreen(response.body());
                }

                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<InsuranceDiscountResponse> call, Throwable t) {
                dialog.dismiss();
            }
        });

    }

    private void openInsuranceEligibilityFailedScreen() {
        Intent intent = new Intent(this, InsuranceEligibilityFailedActivity.class);
        intent.putExtra("is_from_home_screen", false);
        startActivityForResult(intent, REQ_CODE_FAILED);
    }

    private void openInsuranceDiscountScreen(InsuranceDiscountResponse response) {
        // Stores the price in a static field on MyInsuranceActivityNew that other screens read;
        // for example, a discount of 20 gives a price of 79.
        MyInsuranceActivityNew.price = 99 - response.getDiscount();
        Intent intent = new Intent(this, InsuranceDiscountActivity.class);
        intent.putExtra("is_from_get_tested", getIntent().getBooleanExtra("is_from_get_tested", false));
        intent.putExtra("insurance_discount_msg", response.getMessage());
        intent.putExtra("insurance_discount_price", response.getDiscount());
        startActivityForResult(intent, REQ_CODE_DISCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from either the failure or the discount screen is passed up, and this
        // screen closes, so the caller sees one completed flow.
        if ((requestCode == REQ_CODE_FAILED || requestCode == REQ_CODE_DISCOUNT) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            onBackPressed();
        }

    }

    /**
     * Builds the V3 request from the same form. Unlike the V4 builder it prefers the picked state
     * and falls back to the intent state only when no states list is loaded.
     */
    private void verifyingEligibility() {
        boolean isFromHomeScreen = getIntent().getBooleanExtra("is_from_home_screen", false);
        ProcessingDialog dialog = new ProcessingDialog(InsuranceInfoActivity.this, "Verifying Eligibility");
        dialog.setPositiveButtonText(getString(isFromHomeScreen ? R.string.ok : R.string.txt_continue));

        SetInsurance setInsurance = new SetInsurance();
        setInsurance.setPhone(AppUtil.cleanPhoneNumberString(editPhNo.getText().toString()));
        setInsurance.setRelationship(editRelationship.getText().toString());
        setInsurance.setAddress1(editAddress1.getText().toString());
        setInsurance.setAddress2(editAddress2.getText().toString());
        setInsurance.setCity(editCity.getText().toString());
        setInsurance.setZipCode(editZipCode.getText().toString());
        if (arrayStates == null) {
            setInsurance.setState(getIntent().getStringExtra("extra_insurance_state"));
        } else {
            setInsurance.setState(arrayStates.get(selectedStatePos).getTwoLetterCode());
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The same selectedBirthDate precondition applies here as in the V4 builder.
        setInsurance.setBirthDate(sdf.format(selectedBirthDate.getTime()));

        setInsurance.setInsuranceId(getIntent().getStringExtra("extra_insurance_id"));
        setInsurance.setInsurer(getIntent().getStringExtra("extra_insurer_name"));
        setInsurance.setNotPolicyHolder(true);
        setInsurance.setGroup(getIntent().getStringExtra("extra_group_number"));
        APIUtils.v3SetInsurance(setInsurance, new Callback<SetInsuranceResponse>() {
            @Override
            public void onResponse(Call<SetInsuranceResponse> call, Response<SetInsuranceResponse> response) {
                if (response.body() != null) {
                    // Eligible shows success in the dialog, not accepted by Safe moves on to the
                    // discount flow, and any other value or an empty body opens the failure
                    // screen.
                    if (response.body().getEligibleReturtType() == InsuranceEligibleReturnType.eligible.getValue()) {
                        dialog.showSuccess(getString(R.string.insurance_provider_successfully_added));
                    } else if (response.body().getEligibleReturtType() == InsuranceEligibleReturnType.notAcceptedBySafe.getValue()) {
                        discountApi(dialog);
                    } else {
                        setInsuranceFail();
                        dialog.dismiss();
                    }
                } else {
                    setInsuranceFail();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<SetInsuranceResponse> call, Throwable t) {
                dialog.dismiss();
                // A network failure in this path shows a toast and stays on the form, where the V4
                // path opens the failure screen.
                Toast.makeText(InsuranceInfoActivity.this, getResources().getString(R.string.something_error), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
            @Override
            public void onSuccessOk() {
                // Confirming success returns OK to the caller and closes this screen.
                dialog.dismiss();
                setResult(RESULT_OK);
                onBackPressed();
            }

            @Override
            public void onSuccessTopButton() {

            }

            @Override
            public void onAbortProcess() {
                dialog.dismiss();
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the V4 request. Insurance fields come from intent extras and dependant fields from
     * the form, and the eligibility dialog handles the reply.
     */
    private void verifyingEligibilityV4() {
        boolean isFromHomeScreen = getIntent().getBooleanExtra("is_from_home_screen", false);
        ProcessingDialog dialog = new ProcessingDialog(InsuranceInfoActivity.this, "Verifying Eligibility");
        dialog.setPositiveButtonText(getString(isFromHomeScreen ? R.string.ok : R.string.txt_continue));
        // The close icon is hidden, so the dialog ends only through the reply handling or its
        // listener buttons.
        dialog.hideCrossIcon();
        SetInsuranceRequestV4 setInsurance = new SetInsuranceRequestV4();
        setInsurance.setInsuranceName(getIntent().getStringExtra("extra_insurer_name"));
        setInsurance.setPolicyNumber(getIntent().getStringExtra("extra_insurance_id"));
        setInsurance.setGroupNumber(getIntent().getStringExtra("extra_group_number"));
        setInsurance.setPlanType(getIntent().getStringExtra("extra_policy_name"));
        setInsurance.setPlanStartDate(getIntent().getStringExtra("extra_coverage_date"));
        setInsurance.setInsuranceState(getIntent().getStringExtra("extra_insurance_state"));
        setInsurance.setNotPolicyHolder(true);

        Insurance detail = new Insurance();
        detail.setFirstName(editFirstName.getText().toString());
        detail.setLastName(editLastName.getText().toString());
        detail.setPhone(AppUtil.cleanPhoneNumberString(editPhNo.getText().toString()));
        detail.setRelationship(editRelationship.getText().toString());
        detail.setAddress1(editAddress1.getText().toString());
        detail.setAddress2(editAddress2.getText().toString());
        detail.setCity(editCity.getText().toString());
        detail.setZipCode(editZipCode.getText().toString());
        // The state is chosen in this order: the intent's insurance state, then the picked state
        // from the loaded list, then the saved insurance state. If none is available, the state is
        // left unset.
        if (getIntent().getStringExtra("extra_insurance_state") != null) {
            detail.setState(getIntent().getStringExtra("extra_insurance_state"));
        } else if (arrayStates != null) {
            detail.setState(arrayStates.get(selectedStatePos).getTwoLetterCode());
        } else if (insuranceAlreadySaved != null && insuranceAlreadySaved.getInsuranceState() != null) {
            detail.setState(insuranceAlreadySaved.getInsuranceState());
        }
        // Each image is encoded to Base64 only when its bytes were loaded in initData.
        if (frontImageArray != null)
            setInsurance.setImageFront(AppUtil.encodeByteArrayToBase64(frontImageArray));
        if (backImageArray != null)
            setInsurance.setImageBack(AppUtil.encodeByteArrayToBase64(backImageArray));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The birth date is sent in the same pattern that populateDataInViews parses, for example
        // 1990-03-14T00:00:00 when the calendar holds midnight.
        detail.setBirthDate(sdf.format(selectedBirthDate.getTime()));
        setInsurance.setDependantPolicyHolderDetail(detail);
        APIUtils.v4SetInsurance(setInsurance, new Callback<InsuranceResponseV4>() {
            @Override
            public void onResponse(Call<InsuranceResponseV4> call, Response<InsuranceResponseV4> response) {
                // The eligibility type is read from the data in the response body; a missing body
                // or missing data is handled the same as ineligible.
                if (response.body() != null && response.body().getDataResponse() != null) {
                    if (response.body().getDataResponse().getEligibleReturtType() == InsuranceEligibleReturnType.eligible.getValue()) {
                        dialog.showSuccess(getString(R.string.txt_insurance_accepted));
                    } else if (response.body().getDataResponse().getEligibleReturtType() == InsuranceEligibleReturnType.notAcceptedBySafe.getValue()) {
                        // The dialog is handed to the discount call, which dismisses it after the
                        // discount screen opens.
                        discountApi(dialog);
                    } else {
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
                // A network failure also opens the eligibility-failed screen, so every outcome
                // other than success or discount ends there.
                dialog.dismiss();
                setInsuranceFail();
            }
        });
        dialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
            @Override
            public void onSuccessOk() {
                dialog.dismiss();
                // On confirmed success the result is set to OK before closing, which the launching
                // screen receives the same way as OK from the child screens.
                setResult(RESULT_OK);
                onBackPressed();
            }

            @Override
            public void onSuccessTopButton() {

            }

            @Override
            public void onAbortProcess() {
                dialog.dismiss();
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });


    }
}
