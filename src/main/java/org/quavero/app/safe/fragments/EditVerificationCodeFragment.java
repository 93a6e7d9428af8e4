/*
 * Accepts a six-digit verification code for either an email address or a phone number, chosen by
 * the "extra_verification_email" argument. It shows the target account with a tappable "(Edit)"
 * suffix that returns to the previous screen. Verify checks the code length and then calls the
 * matching v2 verify endpoint; on success the activity's setResultOk is told which kind was
 * verified. Resend calls the matching v2 resend endpoint, and every request is wrapped in the
 * activity's progress dialog.
 */
package org.quavero.app.safe.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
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

import androidx.fragment.app.Fragment;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.EditEmailPhoneActivity;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.EnterCodeListener;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.models.EmailVerificationResponse;
import org.quavero.app.safe.models.PhoneVerificationCodeRequest;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.PinEntryEditText;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class EditVerificationCodeFragment extends Fragment implements ActionBarListener {

    private EditEmailPhoneActivity mActivity;
    private TextView verificationCodeMsg,verificationCodeValue;
    private PinEntryEditText verificationCodeEditText;
    /**
     * Not assigned in this class.
     */
    private EnterCodeListener listener;

    /**
     * Not assigned in this class.
     */
    private String password;
    private String registerAccount;

    /**
     * Used as the exact minimum length: codes shorter than this are rejected before any request.
     */
    private static int verificationCodeMaxLength = 6;
    private User user;
    /**
     * Chooses the email or phone branch for the label, resend, verify and edit-link actions.
     */
    private boolean isVerifyingEmail;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mActivity == null){
            // Filled when onAttach has not set it; every network callback relies on it.
            mActivity = (EditEmailPhoneActivity)getActivity();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_code_dialog, container, false);
        Bundle args = getArguments();
        // getArguments() is dereferenced directly, so this fragment expects to be created with an
        // arguments bundle.
        if(args.getBoolean("extra_verification_email")){
            isVerifyingEmail=true;
        }
        // The email address or phone number being verified; it is shown in the label and resent to
        // for email.
        registerAccount = args.getString("extra_acc_data", "");
        HeaderView headerView = view.findViewById(R.id.header_view);
        headerView.setTitle(getArguments().getString("extra_verification_title"));
        headerView.setActionBarListener(this);
        verificationCodeMsg = view.findViewById(R.id.verification_code_message);
        verificationCodeEditText = view.findViewById(R.id.verification_code_edit_text);
        TextView verifyBtn = view.findViewById(R.id.continueVerifyBtn);
        TextView sendCodeAgain =  view.findViewById(R.id.sendCodeAgainBtn);
        verificationCodeValue =  view.findViewById(R.id.verification_code_value);
        // Must run after registerAccount, isVerifyingEmail and verificationCodeValue are set,
        // since it reads all three.
        updateVerificationLabel();
        sendCodeAgain.setOnClickListener(v -> {
            if (!AppUtil.isConnectedToInternet(mActivity)) {
                Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mActivity != null) {
                if(isVerifyingEmail) {
                    if (!AppUtil.isConnectedToInternet(mActivity)) {
                        Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    EmailVerification emailVerification = new EmailVerification();
                    emailVerification.setEmail(registerAccount);
                    mActivity.showProgressDialog();
                    // The progress dialog is shown here, before the call, because
                    // v2ResendEmailCode only hides it.
                    v2ResendEmailCode(emailVerification);
                }else{
                    v2ResendPhoneCode();
                }
            }
        });
        // Length is checked in the same way for both kinds: empty text only shows an error, while
        // a short code such as "1234" (4 < 6) is also cleared. Only six or more characters reach
        // the server.
        verifyBtn.setOnClickListener(v -> {
            if (!AppUtil.isConnectedToInternet(mActivity)) {
                Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            if(isVerifyingEmail) {
                if (verificationCodeEditText.getText().toString().length() == 0)
                    verificationCodeEditText.setError("Enter verification code");
                else if (verificationCodeEditText.getText().toString().length() < verificationCodeMaxLength) {
                    verificationCodeEditText.setText("");
                    verificationCodeEditText.setError("Enter 6 digit verification code");
                } else {
                    v2VerifyEmail();
                }
            }else{
                if (verificationCodeEditText.getText().toString().length() == 0)
                    verificationCodeEditText.setError("Enter verification code");
                else if (verificationCodeEditText.getText().toString().length() < verificationCodeMaxLength) {
                    verificationCodeEditText.setText("");
                    verificationCodeEditText.setError("Enter 6 digit verification code");
                } else {
                    v2VerifyPhone();
                }
            }
        });
       return view;
    }

    /**
     * There is no right-hand action in this header.
     */
    @Override
    public void onRightOptionClicked(View v) {

    }
    @Override
    public void onLeftIconClicked(View v) {
        // Back returns to the previous fragment on the back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Assigns only when the context is a SignUpNewActivity; otherwise onActivityCreated
            // fills mActivity.
            if (context instanceof SignUpNewActivity)
                mActivity = (EditEmailPhoneActivity) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the code with a null email, so the server matches it through the bearer token.
     * Any delivered response is treated as verified and passes registerAccount back to the
     * activity.
     */
    private void v2VerifyEmail() {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        EmailVerification emailVerification = new EmailVerification();
        emailVerification.setEmail(null);
        emailVerification.setCode(verificationCodeEditText.getText().toString());
        mActivity.showProgressDialog();
        APIUtils.v2VerifyEmail(emailVerification,"Bearer "
                +SafeApp.getAuth0TokenWithoutBearer(), new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                mActivity.hideProgressDialog();
                mActivity.setResultOk(true,registerAccount);


            }
            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                // On a network failure the code is cleared so the user can retype it.
                verificationCodeEditText.setError("Invalid verification code");
            }
        });
    }

    /**
     * Resends the phone code for the account behind the bearer token. The field is cleared either
     * way, and a failure shows a message dialog.
     */
    private void v2ResendPhoneCode() {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        mActivity.showProgressDialog();
        APIUtils.v2ResendPhoneVerification("Bearer "+SafeApp.getAuth0TokenWithoutBearer(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                Toast.makeText(mActivity, "Verification code has been sent on your phone number.", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                AppUtil.showDialogWithMessage(mActivity,t.getMessage());
            }
        });
    }
    /**
     * Any delivered response logs the phone-verified event to Firebase and Segment, passing the
     * user id or 0 when there is no current user, then reports a phone result with an empty
     * account to the activity.
     */
    private void v2VerifyPhone() {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        PhoneVerificationCodeRequest phoneVerificationCodeRequest = new PhoneVerificationCodeRequest();
        phoneVerificationCodeRequest.setCode(verificationCodeEditText.getText().toString());
        mActivity.showProgressDialog();
        APIUtils.v2VerifyPhone(phoneVerificationCodeRequest,"Bearer "
                +SafeApp.getAuth0TokenWithoutBearer(), new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                FirebaseAnalyticsHelper.logEvent(FirebaseEventType.SignUpPhoneVerified);
                SafeApp.sendSegmentAnalytics(mActivity,FirebaseEventType.SignUpPhoneVerified.getTitle(),SafeApp.getCurrentUser()!=null?SafeApp.getCurrentUser().getId():0);
                mActivity.hideProgressDialog();
                mActivity.setResultOk(false,"");
            }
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
     * Uses the non-v2 resend endpoint; unlike v2ResendPhoneCode it shows a generic toast on
     * failure instead of a dialog.
     */
    private void resendPhoneCode() {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        mActivity.showProgressDialog();
        APIUtils.resendPhoneVerification("Bearer "+SafeApp.getAuth0TokenWithoutBearer(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                Toast.makeText(mActivity, "Verification code has been sent on your phone number.", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Email addresses are shown unchanged; only phone numbers are reformatted.
     */
    private void updateVerificationLabel() {
        String modifiedUsername = registerAccount;
        if(!isVerifyingEmail) {
            // Shows the number as (XXX) XXX-XXXX, using at most the last 10 digits
            if (registerAccount.length() < 11)
                modifiedUsername = registerAccount.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
            else {
                // For example, "15551234567" is cut to "5551234567" and shown as "(555) 123-4567".
                modifiedUsername = registerAccount.substring(registerAccount.length() - 10).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
            }
        }
        // The " (Edit)" suffix must be appended here because createLinksInText looks for that
        // exact text.
        verificationCodeValue.setText(modifiedUsername+" (Edit)");
        createLinksInText();
    }

    /**
     * The caller must show the progress dialog first; both callbacks hide it and clear the code
     * field.
     */
    private void v2ResendEmailCode(EmailVerification emailVerification) {
        APIUtils.v2ResendEmailVerification(emailVerification, "Bearer "+SafeApp.getAuth0TokenWithoutBearer(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                Toast.makeText(mActivity, "Verification code has been sent on your email ID.", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mActivity.hideProgressDialog();
                verificationCodeEditText.setText("");
                Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Makes the trailing "(Edit)" tappable. For "(555) 123-4567 (Edit)", lastIndexOf gives start
     * 15 and end 21. Using the last match means an account string that itself contains "(Edit)"
     * still gets the span on the suffix.
     */
    private void createLinksInText() {
        String txt = verificationCodeValue.getText().toString();
        Spannable spannable = new SpannableString(txt);
        String checkText = "(Edit)";
        int startIndex = txt.lastIndexOf(checkText);
        int endIndex = startIndex + checkText.length();
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Both kinds go back the same way, to the screen where the address or number was
                // entered.
                if(isVerifyingEmail){
                    mActivity.getSupportFragmentManager().popBackStack();
                }else{
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the base link styling, then removes the underline and uses the accent
                // colour.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.colorAccent));
            }
        };


        spannable.setSpan(cs, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        verificationCodeValue.setText(spannable);
        // Without LinkMovementMethod, taps are not passed to the ClickableSpan.
        verificationCodeValue.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
