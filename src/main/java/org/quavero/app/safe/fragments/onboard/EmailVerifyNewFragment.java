/*
 * Lets the user confirm or change the email on their account, either during sign-up or during
 * login verification. Each edit re-validates the text and sets a flag that enables the continue
 * button. On continue, an unverified account whose prefilled address is unchanged gets a new
 * verification code. Any other address is checked with the server, saved, used to log in again for
 * fresh tokens, and then the host activity shows the code-entry screen. The host activity type
 * decides where the user, password, token and progress dialog come from, and mActivity must be set
 * before any of these calls run.
 */
package org.quavero.app.safe.fragments.onboard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.LoginEmailVerificationActivity;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.enums.EmailValidationEnum;
import org.quavero.app.safe.interfaces.EmailValidationDialogListener;
import org.quavero.app.safe.models.EmailPhoneVerificationRes;
import org.quavero.app.safe.models.EmailValidationRequest;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.models.EmailVerificationResponse;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.ValidationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailVerifyNewFragment extends Fragment {

    private BaseActivity mActivity;
    private EditText mEtEmail;

    private ImageView tickEmail;
    private View mLineEmail;
    private TextView mErrorEmail;

    private TextView mContinue;

    /**
     * Written only by TextObserver, true while the field holds a syntactically valid email;
     * onContinueClicked does nothing while it is false.
     */
    private boolean canProceed;
    /**
     * Address passed in the "extra_acc_data" argument, or empty if absent; it prefills the field
     * and is compared with the trimmed input to choose between resending a code and changing the
     * email.
     */
    private String registerAccount;
    private int greyColor;
    private int yellowColor;
    /**
     * Set by setError after a server rejection; the next edit clears it and returns the underline
     * to grey.
     */
    private boolean isErrorOccured;
    /**
     * Filled by setUserData; its getEmailVerified value decides whether an unchanged address leads
     * to a resend.
     */
    private User mUser;

    /**
     * Shared by all three validation dialogs. Choosing continue skips further validation and goes
     * straight to updateEmail with the progress dialog shown; choosing modify only reopens the
     * keyboard on the field.
     */
    EmailValidationDialogListener emailValid = new EmailValidationDialogListener() {
        @Override
        public void continueWithSameEmail() {
            showProgress();
            updateEmail();
        }

        @Override
        public void modify() {
            AppUtil.showSoftKeyboard(mActivity, mEtEmail);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned here, which runs after onCreateView, so code in onCreateView uses getActivity()
        // rather than this field.
        mActivity = (BaseActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.f_email_verify, container, false);
        // getArguments() must be non-null here, otherwise this line throws.
        registerAccount = getArguments().getString("extra_acc_data", "");
        setUserData();
        mEtEmail = rootView.findViewById(R.id.et_phone);
        tickEmail = rootView.findViewById(R.id.iv_phone);
        mContinue = rootView.findViewById(R.id.continueBtn);
        mLineEmail = rootView.findViewById(R.id.line_phone);
        mErrorEmail = rootView.findViewById(R.id.tv_error_email);
        rootView.findViewById(R.id.why_this_necessary_text).setVisibility(View.GONE);
        rootView.findViewById(R.id.skip_label).setVisibility(View.GONE);

        mContinue.setOnClickListener(v -> onContinueClicked());
        yellowColor = ContextCompat.getColor(getActivity(), R.color.yellow);
        greyColor = ContextCompat.getColor(getActivity(), R.color.lightGrey);
        mEtEmail.addTextChangedListener(new TextObserver());
        mEtEmail.setText(registerAccount);
        return rootView;
    }

    private void onContinueClicked() {

        // Blocks taps while the text is not a valid email; the dimmed 0.4 alpha is only a visual
        // hint.
        if (!canProceed)
            return;

        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        AppUtil.hideSoftKeyboard(mActivity, mActivity.getCurrentFocus());

        if (!mUser.getEmailVerified() && mEtEmail.getText().toString().trim().equalsIgnoreCase(registerAccount)) {
            // Resend the email verification code.
            if (!AppUtil.isConnectedToInternet(mActivity)) {
                Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            EmailVerification emailVerification = new EmailVerification();
            emailVerification.setEmail((mEtEmail.getText().toString().trim()));
            showProgress();
            // The progress dialog stays up until the resend callback hides it.
            v2ResendEmailCode(emailVerification);
        } else {
            checkIsEmailValid();
        }

    }


    /**
     * Only marks the error state and colours the underline yellow; mErrorEmail is not made visible
     * here.
     */
    public void setError() {
        isErrorOccured = true;
        mLineEmail.setBackgroundColor(yellowColor);
    }

    // Call Api to make sure that the email is valid and not already in use
    private void checkIsEmailValid() {
        showProgress();

        final EmailValidationRequest emailValidationRequest = new EmailValidationRequest();
        // The untrimmed text is sent here, unlike the resend path, which trims the address.
        emailValidationRequest.setEmail(mEtEmail.getText().toString());
        emailValidationRequest.setOverrideValidation(false);

        APIUtils.verifyEmailValid(emailValidationRequest, new Callback<EmailPhoneVerificationRes>() {
            @Override
            public void onResponse(Call<EmailPhoneVerificationRes> call, Response<EmailPhoneVerificationRes> response) {

                // A null parse result is reported as an invalid email, and the flow stops.
                EmailPhoneVerificationRes emailPhoneVerificationRes = AppUtil.getEmailPhoneVerificationParse(response);
                if (emailPhoneVerificationRes == null) {
                    AppUtil.showToastFromBackground(mActivity, "Please enter a valid email!");
                    hideProgress();
                    return;
                }

                if (!emailPhoneVerificationRes.isSuccess()) {
                    hideProgress();
                    setError();

                    // A failed check is mapped by code. ALREADY_EXISTS shows a one-button notice.
                    // VALIDATION_FAILED shows a modify/continue choice with the address inserted,
                    // and its continue button triggers updateEmail. Any other code shows the
                    // server's own message.
                    if (emailPhoneVerificationRes.getCode() == EmailValidationEnum.ALREADY_EXISTS.getValue()) {
                        AppUtil.showValidationDialogWithOneBtn(mActivity, mActivity.getString(R.string.dialog_title_oops), mActivity.getString(R.string.email_exists_msg), mActivity.getString(R.string.ok), emailValid);
                    } else if (emailPhoneVerificationRes.getCode() == EmailValidationEnum.VALIDATION_FAILED.getValue()) {
                        AppUtil.showValidationDialogWithTwoBtn(mActivity, mActivity.getString(R.string.safe), String.format(mActivity.getString(R.string.email_validation_msg), emailValidationRequest.getEmail()), mActivity.getString(R.string.modify), mActivity.getString(R.string.continue_txt), emailValid);
                    } else {
                        AppUtil.showValidationDialogWithOneBtn(mActivity, mActivity.getString(R.string.safe), response.body().getMessage(), mActivity.getString(R.string.ok), emailValid);
                    }
                } else {
                    // On success the progress dialog stays up; it is hidden later by fetchToken's
                    // callbacks or on a failure.
                    updateEmail();
                }

            }

            @Override
            public void onFailure(Call<EmailPhoneVerificationRes> call, Throwable t) {
                hideProgress();
                AppUtil.showToastFromBackground(mActivity, t.getMessage());
            }
        });
    }

    private void updateEmail() {
        EmailVerification emailVerification = new EmailVerification();
        emailVerification.setEmail(mEtEmail.getText().toString());
        // The authorization header comes from getUserToken, so the token source depends on the
        // host activity.
        APIUtils.v2UpdateEmail(emailVerification, getUserToken(), new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                // Only the presence of a body is checked before moving on; its contents are not
                // inspected.
                if (response == null || response.body() == null) {
                    hideProgress();
                    Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                } else {
                    fetchToken();
                }
            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                hideProgress();
                Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchToken() {
        // Logs in again with the new email and the host's password, so the tokens stored next
        // belong to the updated account.
        APIUtils.loginIdentityServer(mEtEmail.getText().toString(), getPassword(), new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response != null && response.body() != null) {
                    if (response.body().getAccess_token() != null && mActivity != null) {
                        // A sign-up host keeps the tokens on the activity. A login-verification
                        // host stores them globally through SafeApp, together with the new email
                        // and the stored password.
                        if (mActivity instanceof SignUpNewActivity) {
                            ((SignUpNewActivity)mActivity).setUserToken(response.body().getAccess_token());
                            ((SignUpNewActivity)mActivity).setRefreshToken(response.body().getRefresh_token());
                        } else if (mActivity instanceof LoginEmailVerificationActivity) {
                            if (response.body().getAccess_token() != null) {
                                SafeApp.setCredentials(mEtEmail.getText().toString(), SafeApp.getUserPassword(), response.body().getAccess_token());
                                SafeApp.setAuthToken(response.body().getAccess_token());
                            }
                            if (response.body().getRefresh_token() != null) {
                                SafeApp.setRefreshToken(response.body().getRefresh_token());
                            }
                        }
                    }
                    // Navigation runs whenever a body is present, even if no access token came
                    // back: the current screen is removed, then the code screen for the new email
                    // is shown.
                    mActivity.getSupportFragmentManager().popBackStack();
                    callCodeFragment(mEtEmail.getText().toString());
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                hideProgress();
                Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void v2ResendEmailCode(EmailVerification emailVerification) {
        APIUtils.v2ResendEmailVerification(emailVerification, getUserToken(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Retrofit calls onResponse for HTTP error statuses too, so the screen is removed
                // whether or not the server accepted the resend.
                mActivity.getSupportFragmentManager().popBackStack();
                hideProgress();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                hideProgress();
                Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hosts other than the two known activities get no progress dialog; hideProgress follows the
     * same rule.
     */
    private void showProgress() {
        if (mActivity instanceof SignUpNewActivity) {
            ((SignUpNewActivity)mActivity).showProgressDialog();
        } else if (mActivity instanceof LoginEmailVerificationActivity) {
            ((LoginEmailVerificationActivity)mActivity).showProgressDialog();
        }
    }

    private void hideProgress() {
        if (mActivity instanceof SignUpNewActivity) {
            ((SignUpNewActivity)mActivity).hideProgressDialog();
        } else if (mActivity instanceof LoginEmailVerificationActivity) {
            ((LoginEmailVerificationActivity)mActivity).hideProgressDialog();
        }
    }

    /**
     * A sign-up host supplies the password just entered; any other host falls back to the stored
     * password in SafeApp.
     */
    private String getPassword() {
        if (mActivity instanceof SignUpNewActivity) {
            return ((SignUpNewActivity)mActivity).getPassword();
        } else {
            return SafeApp.getUserPassword();
        }
    }

    /**
     * Adds the bearer scheme to the raw token; for example a token "abc" becomes "Bearer abc".
     */
    private String getUserToken() {
        if (mActivity instanceof SignUpNewActivity) {
            return "Bearer " + ((SignUpNewActivity)mActivity).getUserToken();
        } else {
            return "Bearer " + SafeApp.getCurrentToken();
        }
    }

    private void callCodeFragment(String email) {
        if (mActivity instanceof SignUpNewActivity) {
            ((SignUpNewActivity)mActivity).updatedEmailCodeFragment(email);
        } else if (mActivity instanceof LoginEmailVerificationActivity) {
            ((LoginEmailVerificationActivity)mActivity).updatedEmailCodeFragment(email);
        }
    }

    /**
     * Uses getActivity() because this runs from onCreateView, before mActivity is assigned.
     */
    private void setUserData() {
        if (getActivity() instanceof SignUpNewActivity) {
            mUser = ((SignUpNewActivity)getActivity()).getLocalUser();
        } else {
            mUser = SafeApp.getCurrentUser();
        }
    }

    private class TextObserver implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The first edit after a server rejection clears the error underline and the error
            // text.
            if (isErrorOccured) {
                isErrorOccured = false;
                mLineEmail.setBackgroundColor(greyColor);
                mErrorEmail.setVisibility(View.INVISIBLE);
            }

            // Valid input shows the tick and enables continue at full opacity; invalid input hides
            // the tick, dims the button to 0.4 and blocks continue.
            if (ValidationHelper.isValidEmail(s.toString())) {
                tickEmail.setVisibility(View.VISIBLE);
                mContinue.setAlpha(1.0f);
                canProceed = true;
            } else {
                tickEmail.setVisibility(View.GONE);
                mContinue.setAlpha(0.4f);
                canProceed = false;
            }
        }
    }
}
