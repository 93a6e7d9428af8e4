/*
 * Collects sex, birth date, a five-digit zip code and a phone number during sign-up, and enables
 * continuing only when all four pass local checks. Every field listener ends in
 * updateContinueButton, which recomputes shouldJoinSAFE and the button's alpha; the click handler
 * reads that flag. Continuing first asks the server to validate the phone number. On success,
 * executeContinue copies the fields onto the activity's local user, registers the device token if
 * needed, sends the update and moves the activity to the verification-code step. When the number
 * is rejected, a validation dialog calls back into modify or continueWithSameEmail.
 */
package org.quavero.app.safe.fragments.onboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.segment.analytics.Properties;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.firebase.analytics.OtherEventType;
import org.quavero.app.safe.interfaces.EmailValidationDialogListener;
import org.quavero.app.safe.models.AddDeviceTokenRequest;
import org.quavero.app.safe.models.EmailPhoneVerificationRes;
import org.quavero.app.safe.models.PhoneVerificationRequest;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PhoneTextWatcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Implements EmailValidationDialogListener so the dialogs opened from isValidMobile can report the
 * user's choice back to this fragment.
 */
public class PersonalInfoFragment extends Fragment implements EmailValidationDialogListener {

    /**
     * Host activity shared by the dialogs, network callbacks and navigation; the process dialog,
     * local user and user token all live there.
     */
    private SignUpNewActivity mActivity;

    private EditText mEtSex;
    private EditText mEtBirthday;
    private EditText mEtZipcode;

    /**
     * Only year, month and day are overwritten by the date picker, so the time of day stays as it
     * was at creation; updateLabel's format drops it.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private List<String> mSexList;

    private ImageView tickSex;
    private ImageView tickBirthday;
    private ImageView tickZipcode;

    private TextView mContinueButton;
    /**
     * Gate for both continue handlers; false until updateContinueButton sees all four fields
     * valid.
     */
    private boolean shouldJoinSAFE;

    private EditText mEtPhone;
    private ImageView tickPhone;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only assigns when the host is the sign-up activity; otherwise onActivityCreated fills
        // the field in.
        if (context instanceof SignUpNewActivity)
            mActivity = (SignUpNewActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fallback cast; a host of any other activity type throws ClassCastException here.
        if (mActivity == null)
            mActivity = (SignUpNewActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.f_personal_info, container, false);

        mEtSex = mView.findViewById(R.id.et_sex);
        mEtBirthday = mView.findViewById(R.id.et_birthday);
        mEtZipcode = mView.findViewById(R.id.et_zip);

        // Phone number field
        mEtPhone = mView.findViewById(R.id.et_phone);

        tickSex = mView.findViewById(R.id.iv_sex);
        tickBirthday = mView.findViewById(R.id.iv_birthday);
        tickZipcode = mView.findViewById(R.id.iv_zip);

        // Tick for phone number
        tickPhone = mView.findViewById(R.id.iv_phone);

        mContinueButton = mView.findViewById(R.id.continueBtn);

        // Sex field
        // Add all sex
        mSexList = new ArrayList<>();
        // Order matters: showSexListDialog treats positions 2 and 3 specially, so inserting or
        // reordering entries changes which choices open the explanation dialog.
        mSexList.add("Male");
        mSexList.add("Female");
        mSexList.add("Intersex");
        mSexList.add("Other");
        mEtSex.setOnClickListener(v -> showSexListDialog(mSexList));

        // Birthday
        DatePickerFragmentDialog datePickerFrag = DatePickerFragmentDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            // Process calendar value
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel(mEtBirthday);
        });
        //   - Set maximum date
        long maxDiffTime = TimeUnit.DAYS.toMillis(18 * 365 + 4); // Add 4 days, to calculate leap year
        long maxDate = System.currentTimeMillis() - maxDiffTime;
        datePickerFrag.setMaxDate(maxDate);
        mEtBirthday.setOnClickListener(v -> datePickerFrag.show(mActivity.getSupportFragmentManager(), "nothing"));

        // Zipcode
        mEtZipcode.addTextChangedListener(new TextObserver());

        // Phone number
        mEtPhone.addTextChangedListener(new PhoneTextWatcher(mEtPhone, isValidNumber -> {
            // The watcher reports validity on each edit; the tick is shown for a valid number and
            // hidden otherwise, then the button state is refreshed.
            if (isValidNumber) {
                tickPhone.setVisibility(View.VISIBLE);
            } else {
                if (tickPhone.getVisibility() == View.VISIBLE) {
                    tickPhone.setVisibility(View.GONE);
                }
            }
            updateContinueButton();
        }));

        // The button stays clickable even when dimmed; v2OnContinueClicked itself returns early
        // while shouldJoinSAFE is false.
        mContinueButton.setOnClickListener(v -> v2OnContinueClicked());

        return mView;
    }

    /**
     * Shows the choices in a custom dialog; a choice at position 0 or 1 fills the field, marks it
     * valid and moves focus to the zip code.
     */
    private void showSexListDialog(List<String> mSexList) {
        AppUtil.hideSoftKeyboard(mActivity, mActivity.getCurrentFocus());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.listitem_dialog_sex, mSexList);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_sex_list, null, false);
        ListView listView = layout.findViewById(R.id.zips_listview);

        AlertDialog builder = new AlertDialog.Builder(mActivity)
                .setView(layout)
                .show();
        // getWindow is read after show(), once the dialog has a window to style.
        builder.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shap);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            builder.dismiss();
            // Display why sex dialog for Intersex and Other
            if (position == 2 || position == 3) {
                showWhySexDialog();
            } else {
                mEtSex.setText(mSexList.get(position));
                tickSex.setVisibility(View.VISIBLE);
                // Removes any compound drawables and clears a shown error so the filled field
                // looks valid.
                mEtSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mEtSex.setError(null);
                mEtZipcode.requestFocus();
                updateContinueButton();
            }
        });

        listView.setAdapter(adapter);

        // Close dialog
        layout.findViewById(R.id.zip_dialog_close).setOnClickListener(v -> builder.dismiss());
    }

    /**
     * Explanation dialog opened for the two special sex choices; it can be dismissed only with its
     * OK button.
     */
    private void showWhySexDialog() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_why_sex, null, false);
        TextView txtOk = layout.findViewById(R.id.txt_ok);

        AlertDialog builder = new AlertDialog.Builder(mActivity)
                .setView(layout)
                .show();
        builder.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shap);
        // Touching outside does not close it, so the OK button is the way out.
        builder.setCanceledOnTouchOutside(false);

        txtOk.setOnClickListener(v -> builder.dismiss());
    }

    /**
     * Writes myCalendar into the field as MM/dd/yyyy. Calendar months are zero-based, so a picked
     * monthOfYear of 0 is printed as 01; the formatter uses the default locale.
     */
    private void updateLabel(EditText edt) {
        String format = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        edt.setText(sdf.format(myCalendar.getTime()));
        tickBirthday.setVisibility(View.VISIBLE);

        updateContinueButton();
    }

    /**
     * Watches the zip code field and toggles its tick on length alone.
     */
    private class TextObserver implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any five characters count; the digit check, if any, is left to the field's input
            // type.
            if (editable.length() == 5) {
                tickZipcode.setVisibility(View.VISIBLE);
            } else {
                if (tickZipcode.getVisibility() == View.VISIBLE) {
                    tickZipcode.setVisibility(View.GONE);
                }
            }
            updateContinueButton();
        }
    }

    /**
     * Recomputes the gate from the current text of all four fields, so it gives the same result
     * whichever listener calls it.
     */
    private void updateContinueButton() {
        // Phone number needs more than 9 digits
        String phoneNumber = AppUtil.cleanPhoneNumberString(mEtPhone.getText().toString());

        // The phone must have at least ten characters after cleanPhoneNumberString: ten passes,
        // nine fails. Sex and birthday only need to be non-empty, and the zip code needs exactly
        // five characters.
        shouldJoinSAFE = !TextUtils.isEmpty(mEtSex.getText().toString()) && !TextUtils.isEmpty(mEtBirthday.getText().toString())
                && mEtZipcode.getText().toString().length() == 5
                && !TextUtils.isEmpty(phoneNumber) && (phoneNumber.length() > 9);
        // Alpha is only a visual hint: 1 when enabled, 0.4 when not.
        mContinueButton.setAlpha(shouldJoinSAFE ? 1f : 0.4f);
    }

    private void onContinueClicked() {
        if (!shouldJoinSAFE) {
            return;
        }

        AppUtil.hideSoftKeyboard(mActivity, mActivity.getCurrentFocus());

        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        User user = mActivity.getLocalUser();
        String userToken = mActivity.getUserToken();
        if (user == null || userToken == null) {
            mActivity.onUserNull();
            return;
        }
        // Update user details and validate
        user.setZip(mEtZipcode.getText().toString());
        user.setBirthDate(mEtBirthday.getText().toString());
        user.setGender(mEtSex.getText().toString());

        mActivity.showProgressDialog();
        APIUtils.updateWithToken(user, "Bearer " + userToken, new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                mActivity.addAuthenticateFragment();
                if (response.body() != null) {
                    mActivity.setLocalUser(response.body());
                }
                mActivity.hideProgressDialog();
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                mActivity.hideProgressDialog();
            }
        });
    }

    /**
     * Order: gate check, hide keyboard, connectivity check with a toast when offline, then
     * server-side phone validation, which continues asynchronously.
     */
    private void v2OnContinueClicked() {
        if (!shouldJoinSAFE) {
            return;
        }

        AppUtil.hideSoftKeyboard(mActivity, mActivity.getCurrentFocus());

        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        isValidMobile();
    }

    /**
     * Registers this device's push token with the server once, tracked by SafeApp's added flag;
     * called with the already prefixed "Bearer" token.
     */
    private void checkIsDeviceTokenAddedOnServer(String userToken) {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            return;
        }

        if (!SafeApp.isDeviceTokenAdded()) {
            // When the instance ID has no token yet, nothing is sent and the flag stays unset, so
            // a later call tries again.
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            if (deviceToken != null) {
                // The token is stored locally before the request result is known.
                SafeApp.setDeviceToken(deviceToken);
                AddDeviceTokenRequest request = new AddDeviceTokenRequest();
                request.setDeviceToken(deviceToken);
                request.setLoggedIn(true);
                request.setDeviceType("android");
                APIUtils.addDeviceDetailFromSignUp(mActivity, userToken, request, new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // Success - device token added
                        Log.e("FIREBASE", "Device token added to server.");
                        SafeApp.setDeviceTokenAdded(true);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        // Error - device token did not add
                        Log.e("FIREBASE", "Device token add request failed.");
                        // Setting the flag false lets the next call from executeContinue retry the
                        // registration.
                        SafeApp.setDeviceTokenAdded(false);
                    }
                });
            }
        }
    }

    /**
     * Shows the progress dialog and sends the cleaned phone number for validation. On success the
     * dialog stays up, because executeContinue keeps it showing until the profile update responds.
     */
    public void isValidMobile() {
        if (mActivity != null) mActivity.showProgressDialog();

        PhoneVerificationRequest request = new PhoneVerificationRequest();
        request.setPhoneNumber(AppUtil.cleanPhoneNumberString(mEtPhone.getText().toString()));

        APIUtils.verifyPhoneValid(request, new Callback<EmailPhoneVerificationRes>() {
            @Override
            public void onResponse(@NonNull Call<EmailPhoneVerificationRes> call, @NonNull Response<EmailPhoneVerificationRes> response) {
                // Three outcomes: success continues, a rejected number opens a dialog, and a
                // missing body shows a generic error toast.
                if (response != null && response.body() != null) {
                    EmailPhoneVerificationRes responseBody = response.body();
                    if (responseBody.isSuccess()) {
                        executeContinue();
                    } else {
                        if (mActivity != null) mActivity.hideProgressDialog();
                        // When the server still allows proceeding, the dialog offers both modify
                        // and continue; otherwise only modify. This fragment is passed as the
                        // listener for the choice.
                        if (responseBody.getData() != null && responseBody.getData().isAllowToProceed()) {
                            AppUtil.showValidationDialogWithTwoBtn(mActivity, getString(R.string.safe), responseBody.getMessage(),
                                    getString(R.string.modify), getString(R.string.continue_txt), PersonalInfoFragment.this);
                        } else {
                            AppUtil.showValidationDialogWithOneBtn(mActivity, getString(R.string.safe), responseBody.getMessage(),
                                    getString(R.string.modify), PersonalInfoFragment.this);
                        }
                    }
                } else {
                    Toast.makeText(mActivity, R.string.something_error, Toast.LENGTH_SHORT).show();
                    if (mActivity != null) mActivity.hideProgressDialog();
                }
            }

            @Override
            public void onFailure(@NonNull Call<EmailPhoneVerificationRes> call, @NonNull Throwable t) {
                if (mActivity != null) mActivity.hideProgressDialog();
                // Transport failures show the throwable's message as a toast.
                AppUtil.showToastFromBackground(mActivity, t.getMessage());
            }
        });
    }

    /**
     * Copies the four fields onto the activity's local user in place, then starts the token
     * registration and the profile update side by side; the registration result does not affect
     * the update.
     */
    private void executeContinue() {
        User user = mActivity.getLocalUser();
        String userToken = mActivity.getUserToken();
        // A missing user or token is handed to the activity's onUserNull handler and nothing is
        // sent.
        if (user == null || userToken == null) {
            mActivity.onUserNull();
            return;
        }

        // Update user details and validate
        String mobileNumber = AppUtil.cleanPhoneNumberString(mEtPhone.getText().toString());
        user.setZip(mEtZipcode.getText().toString());
        user.setBirthDate(mEtBirthday.getText().toString());
        user.setGender(mEtSex.getText().toString());
        user.setMobileNumber(mobileNumber);

        // Add device token
        checkIsDeviceTokenAddedOnServer("Bearer " + mActivity.getUserToken());
        APIUtils.v2UpdateWithToken(user, "Bearer " + mActivity.getUserToken(), new Callback<UserDataResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserDataResponse> call, @NonNull Response<UserDataResponse> response) {
                // The local user is replaced only when the response carries data, but the
                // verification step is opened for any response, including error statuses with no
                // body.
                if (response.body() != null && response.body().getData() != null) {
                    mActivity.setLocalUser(response.body().getData());
                }
                // The phone number is read again from the field when the response arrives, not
                // taken from the request.
                mActivity.proceedToVerificationCodeFragment(AppUtil.cleanPhoneNumberString(mEtPhone.getText().toString()));
                // Hide loading
                if (mActivity != null) mActivity.hideProgressDialog();

                // Analytics run after navigation, and any exception is logged, so tracking
                // problems cannot block sign-up.
                if (mActivity != null && mActivity.getLocalUser() != null) {
                    User user = mActivity.getLocalUser();
                    try {
                        Properties userSignUpProp = new Properties();
                        // The Segment "userId" property is filled with the user's email.
                        userSignUpProp.putValue("userId", user.getEmail());
                        userSignUpProp.putValue("First Name", user.getFirstName());
                        userSignUpProp.putValue("Last Name", user.getLastName());
                        userSignUpProp.putValue(OtherEventType.SIGNUP.getTitle(), true);
                        SafeApp.sendSegmentAnalytics(mActivity, OtherEventType.SIGNUP.getTitle(), userSignUpProp);
                        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.SignUpUserInfoAdded, null);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserDataResponse> call, @NonNull Throwable t) {
                // On failure the progress dialog is hidden and the user stays on this screen to
                // try again.
                Timber.e(t);
                if (mActivity != null) mActivity.hideProgressDialog();
            }
        });
    }

    @Override
    public void continueWithSameEmail() {
        if (mActivity != null) mActivity.showProgressDialog();
        executeContinue();
    }

    @Override
    public void modify() {
        mEtPhone.requestFocus();
    }

}
