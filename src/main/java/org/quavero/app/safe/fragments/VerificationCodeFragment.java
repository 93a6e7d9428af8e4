/*
 * Shows a code-entry screen inside the sign-up activity and checks a six-digit code sent to either
 * an email address or a phone number. Fragment arguments choose the mode, the account value shown,
 * the header title and whether a Skip option appears. The continue button checks the code length,
 * then calls the email or phone verify endpoint with the activity's bearer token; the resend
 * button asks the server for a fresh code. After an email code is verified the fragment logs in
 * again to get new tokens and opens the account info step, while a verified phone code, or Skip,
 * moves on to email verification. Every network call depends on the hosting SignUpNewActivity,
 * captured in onAttach, for tokens, the password and the progress dialog.
 */
package org.quavero.app.safe.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.onboarding.PinDialerActivity;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.EnterCodeListener;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.models.EmailVerificationResponse;
import org.quavero.app.safe.models.PhoneVerificationCodeRequest;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.PinEntryEditText;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class VerificationCodeFragment extends Fragment implements ActionBarListener {
    private TextView verificationCodeMsg;
    private TextView verificationSentToVal;
    private PinEntryEditText verificationCodeEditText;
    private EnterCodeListener listener;
    private User user;
    private String password;
    /**
     * Set from the extra_verification_email argument; it picks the endpoints, hides the header's
     * left icon and decides how the account label is formatted and edited.
     */
    private boolean isVerifyingEmail;
    /**
     * Required code length: the continue button rejects anything shorter, and the error text names
     * the same six digits.
     */
    private static int verificationCodeMaxLength = 6;
    /**
     * Host activity that owns the tokens, password, progress dialog and next-step navigation;
     * every callback dereferences it, so it must be set before any button is pressed.
     */
    private SignUpNewActivity mActivity;
    /**
     * Email address or phone number being verified, taken from extra_acc_data.
     */
    private String registerAccount;
    private HeaderView headerView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fallback for when onAttach did not store a host; the cast throws if the activity is not
        // a SignUpNewActivity.
        if (mActivity == null) {
            mActivity = (SignUpNewActivity) getActivity();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.enter_code_dialog, container, false);
        Bundle bundle = getArguments();
        headerView = v.findViewById(R.id.header_view);
        headerView.setTitle(getArguments().getString("extra_verification_title"));
        headerView.setActionBarListener(this);
        if (bundle != null) {
            if (bundle.getBoolean("extra_verification_email")) {
                isVerifyingEmail = true;
            }
            // The empty default keeps registerAccount non-null, which updateVerificationLabel
            // needs when it measures the string.
            registerAccount = bundle.getString("extra_acc_data", "");

            // Skip appears only when the fragment is opened from sign-up; tapping it runs
            // onRightOptionClicked.
            if (bundle.getBoolean("is_from_signup", false))
            {
                headerView.setRightOptionText("Skip");
                headerView.setRightTextVisiblity(View.VISIBLE);
            }
        }
        verificationCodeMsg = v.findViewById(R.id.verification_code_message);
        verificationSentToVal = v.findViewById(R.id.verification_code_value);
        verificationCodeEditText = v.findViewById(R.id.verification_code_edit_text);
        TextView continueVerifyBtn = v.findViewById(R.id.continueVerifyBtn);
        TextView sendCodeAgainBtn = v.findViewById(R.id.sendCodeAgainBtn);

        // Email mode hides the left header icon; onLeftIconClicked does nothing in either mode.
        if (isVerifyingEmail) {
            headerView.setLeftVisiblity(View.GONE);
        }

        // Must run after verificationSentToVal is found and registerAccount is set, because it
        // formats and links that text.
        updateVerificationLabel();
        // Email resend checks connectivity and shows the progress dialog here, whereas the phone
        // path does both inside v2ResendPhoneCode; each resend callback hides the dialog again.
        sendCodeAgainBtn.setOnClickListener(v1 -> {
            if (mActivity != null) {
                if (isVerifyingEmail) {
                    // api to send verification code to email
                    if (!AppUtil.isConnectedToInternet(mActivity)) {
                        Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    EmailVerification emailVerification = new EmailVerification();
                    emailVerification.setEmail(registerAccount);
                    mActivity.showProgressDialog();
                    v2ResendEmailCode(emailVerification);
                } else {
                    // api to send verification code to phone
                    v2ResendPhoneCode();
                }
            }
        });

        // Both branches apply the same checks: an empty field gets focus and an error, a short
        // entry such as 1234 is cleared and told to use six digits, and only a length of six or
        // more reaches the mode's verify call.
        continueVerifyBtn.setOnClickListener(view -> {
            if (isVerifyingEmail) {
                if (verificationCodeEditText.getText().toString().length() == 0) {
                    verificationCodeEditText.requestFocus();
                    verificationCodeEditText.setError("Enter verification code");
                } else if (verificationCodeEditText.getText().toString().length() < verificationCodeMaxLength) {
                    verificationCodeEditText.setText("");
                    verificationCodeEditText.setError("Enter 6 digit verification code");
                } else {
                    v2VerifyEmail();
                }
            } else {
                if (verificationCodeEditText.getText().toString().length() == 0) {
                    verificationCodeEditText.requestFocus();
                    verificationCodeEditText.setError("Enter verification code");
                } else if (verificationCodeEditText.getText().toString().length() < verificationCodeMaxLength) {
                    verificationCodeEditText.setText("");
                    verificationCodeEditText.setError("Enter 6 digit verification code");
                } else {
                    v2VerifyPhone();
                }
            }
        });

        return v;
    }

    @Override
    public void onLeftIconClicked(View v) {

    }

    /**
     * Skip handler: logs the quit event to Firebase and Segment, sending user id 0 when no local
     * user is known, then continues exactly as after a successful phone verification.
     */
    @Override
    public void onRightOptionClicked(View v) {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.SignUpQuitFromPhoneVerification);
        SafeApp.sendSegmentAnalytics(mActivity, FirebaseEventType.SignUpQuitFromPhoneVerification.getTitle(),
                (mActivity != null && mActivity.getLocalUser() != null) ? mActivity.getLocalUser().getId() : 0);
        proceedToNextScreen();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // Only a SignUpNewActivity host is stored; otherwise mActivity stays null until
            // onActivityCreated tries its cast.
            if (context instanceof SignUpNewActivity) {
                this.mActivity = (SignUpNewActivity) context;

            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the user and password on the application, with an empty third credential, then opens
     * the PIN screen flagged as coming from sign-up.
     */
    private void saveUser() {
        SafeApp.setCurrentUser(user);
        SafeApp.setCredentials(user.getEmail(), password, "");

        Intent intent = new Intent(getActivity(), PinDialerActivity.class);
        intent.putExtra("is_from_signup", true);
        startActivity(intent);
    }

    /**
     * Shared by Skip and by successful phone verification; both continue to the host's email
     * verification step.
     */
    private void proceedToNextScreen()
    {
        mActivity.proceedToEmailVerification();
    }

    /**
     * Clears the entered code so the user can type it again.
     */
    public void releaseLoadingDialog(String message) {
        verificationCodeEditText.setText("");
    }

    /**
     * Sends the email being verified with the typed code; on a reply it logs in to the identity
     * server with that email and the password held by the activity to obtain fresh tokens.
     */
    private void v2VerifyEmail()
    {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        EmailVerification emailVerification = new EmailVerification();
        emailVerification.setEmail(registerAccount);
        emailVerification.setCode(verificationCodeEditText.getText().toString());
        mActivity.showProgressDialog();
        APIUtils.v2VerifyEmail(emailVerification, "Bearer " + mActivity.getUserToken(), new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {

                APIUtils.loginIdentityServer(emailVerification.getEmail(), mActivity.getPassword(), new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {

                        // The access token goes to both the app and the activity, so later calls
                        // in this flow send it as the bearer token; the refresh token is saved on
                        // the app whenever the body carries one.
                        if (response.body() != null) {
                            if (response.body().getAccess_token() != null) {
                                SafeApp.setAuthToken(response.body().getAccess_token());
                                mActivity.setUserToken(response.body().getAccess_token());
                                mActivity.setPassword(mActivity.getPassword());
                                mActivity.setRefreshToken(response.body().getRefresh_token());
                            }
                            if (response.body().getRefresh_token() != null) {
                                SafeApp.setRefreshToken(response.body().getRefresh_token());
                            }
                            // move to add account info fragment
                            mActivity.hideProgressDialog();
                            // Next step after email verification is the account info fragment.
                            mActivity.addAccountInfoFragment();
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenResponse> call, Throwable t) {
                        Timber.e(t);
                        mActivity.hideProgressDialog();
                        verificationCodeEditText.setText("");
                        Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // A failed verify call is reported on the field as an invalid code, and the field is
            // cleared for another try.
            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                Timber.e(t);
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                verificationCodeEditText.setError("Invalid verification code");
            }
        });
    }

    /**
     * Sends only the typed code with the bearer token; unlike the email request, no account value
     * is included.
     */
    private void v2VerifyPhone()
    {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        PhoneVerificationCodeRequest requestObj = new PhoneVerificationCodeRequest();
        requestObj.setCode(verificationCodeEditText.getText().toString());
        mActivity.showProgressDialog();
        APIUtils.v2VerifyPhone(requestObj, "Bearer " + mActivity.getUserToken(), new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                mActivity.hideProgressDialog();
                FirebaseAnalyticsHelper.logEvent(FirebaseEventType.SignUpPhoneVerified);
                SafeApp.sendSegmentAnalytics(mActivity, FirebaseEventType.SignUpPhoneVerified.getTitle(),
                        mActivity.getLocalUser() != null ? mActivity.getLocalUser().getId() : 0);
                proceedToNextScreen();
            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                Timber.e(t);
                // Falls back to a generic message when the throwable has none.
                String errorString = t.getMessage() != null ? t.getMessage() : "Something went wrong, please try again.";
                mActivity.hideProgressDialog();
                AppUtil.showToastFromBackground(mActivity, errorString);
            }
        });
    }
    /**
     * Requests a new phone code; both outcomes hide the dialog and clear the field, and a failure
     * shows the throwable's message in a dialog.
     */
    private void v2ResendPhoneCode()
    {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        mActivity.showProgressDialog();
        APIUtils.v2ResendPhoneVerification("Bearer " + mActivity.getUserToken(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                Toast.makeText(mActivity,  "Verification code has been sent on your phone number.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t);
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                AppUtil.showDialogWithMessage(mActivity, t.getMessage());
            }
        });
    }
    /**
     * Builds the sent-to label: email addresses are shown as they are, phone numbers are
     * formatted. With fewer than 11 characters, 5551234567 becomes (555) 123-4567, while a value
     * without seven digits in a row, such as 12345, has no match and stays unchanged.
     */
    private void updateVerificationLabel() {
        String phone = registerAccount;
        if (!isVerifyingEmail) {
            if (phone.length() < 11) {
                phone = phone.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
            } else {
                // With 11 or more characters, only the last 10 are kept. For example, 15551234567
                // becomes 5551234567 and then (555) 123-4567.
                phone = phone.substring(phone.length() - 10);
                phone = phone.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
            }
        }
        // The (Edit) suffix becomes the clickable link added by createLinksInText.
        verificationSentToVal.setText(phone + " (Edit)");
        createLinksInText();
    }

    private void createLinksInText() {
        String text = verificationSentToVal.getText().toString();
        SpannableString ss = new SpannableString(text);
        // lastIndexOf picks the suffix appended by updateVerificationLabel even if the account
        // text also contains (Edit); 6 is the length of (Edit), so for (555) 123-4567 (Edit) the
        // span covers indices 15 to 21.
        int startIndexText = text.lastIndexOf("(Edit)");
        int lastIndexText = startIndexText + 6;
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (!isVerifyingEmail) {
                    // Phone edit passes the raw argument value rather than the formatted label
                    // back to the activity; email edit passes registerAccount.
                    String registerAccount = getArguments().getString("extra_acc_data");
                    mActivity.onNumberEdit(registerAccount);

                } else {
                    mActivity.editEmail(registerAccount);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.colorAccent));
            }

        };
        ss.setSpan(clickableSpan, startIndexText, lastIndexText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        verificationSentToVal.setText(ss);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        verificationSentToVal.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * The caller has already checked connectivity and shown the progress dialog; both outcomes
     * hide the dialog and clear the field.
     */
    private void v2ResendEmailCode(EmailVerification emailVerification)
    {
        APIUtils.v2ResendEmailVerification(emailVerification, "Bearer " + mActivity.getUserToken(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                Toast.makeText(mActivity, "Verification code has been sent on your email ID.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t);
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
