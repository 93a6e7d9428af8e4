/*
 * Shows the verification-code screen for an email login, where the user types a code, requests a
 * new one, or goes back to edit the email. initViews fills the header title and the "<email>
 * (Edit)" label from the fragment arguments and wires the buttons. Network calls and the progress
 * dialog belong to the host LoginEmailVerificationActivity: this fragment checks connectivity and
 * input, then hands off to v2VerifyEmail, v2ResendEmailCode or editEmail.
 */
package org.quavero.app.safe.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import org.quavero.app.safe.activities.LoginEmailVerificationActivity;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.PinEntryEditText;
import org.quavero.app.safe.utils.AppUtil;

public class LoginEmailVerificationFragment extends Fragment implements ActionBarListener {
    private PinEntryEditText          verificationCodeEditText;
    private TextView                  verificationCodeMsg;
    private TextView                  verificationCodeValue;
    /**
     * Assigned in onActivityCreated by casting the host activity, so any other host type throws
     * ClassCastException; the resend, verify and edit handlers all call through it.
     */
    private LoginEmailVerificationActivity         mActivity;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Account email read from the "extra_acc_data" argument; it is shown in the label, sent with a
     * resend request and passed back when editing.
     */
    private String registerAcc = "";
    private String title;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity == null) {
            mActivity = (LoginEmailVerificationActivity) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both arguments are read before initViews because the header title and label text depend on
     * them; getArguments() must be non-null or this throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.enter_code_dialog, container, false);
        title = getArguments().getString("extra_verification_title");
        registerAcc = this.getArguments().getString("extra_acc_data");
        initViews(contentView);
        return contentView;
    }

    private void initViews(View activityView) {
        HeaderView headerView = activityView.findViewById(R.id.header_view);
        headerView.setTitle(title);
        headerView.setActionBarListener(this);
        headerView.setLeftVisiblity(View.GONE);

        verificationCodeMsg = activityView.findViewById(R.id.verification_code_message);
        verificationCodeEditText = activityView.findViewById(R.id.verification_code_edit_text);
        verificationCodeEditText.setText("");

        TextView continueButton = activityView.findViewById(R.id.continueVerifyBtn);
        TextView sendCodeAgain = activityView.findViewById(R.id.sendCodeAgainBtn);

        verificationCodeValue = activityView.findViewById(R.id.verification_code_value);

        updateVerificationLabel();

        // On resend, the code field is cleared so a code typed for the earlier email cannot be
        // submitted with the new one. The progress dialog is shown before the activity call.
        sendCodeAgain.setOnClickListener(v -> {
            if (!AppUtil.isConnectedToInternet(mActivity)) {
                Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            } else {
                //sending code again.
                if (mActivity != null) {
                    EmailVerification email = new EmailVerification();
                    email.setEmail(registerAcc);
                    mActivity.showProgressDialog();
                    verificationCodeEditText.setText("");
                    mActivity.v2ResendEmailCode(email);
                }
            }
        });

        continueButton.setOnClickListener(v -> {
            //submitting code for verification
            if (!AppUtil.isConnectedToInternet(mActivity)) {
                Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            } else if (verificationCodeEditText.getText().toString().length() == 0) {
                verificationCodeEditText.requestFocus();
                verificationCodeEditText.setError("Enter verification code");
            } else if (verificationCodeEditText.getText().toString().length() < 6) {
                verificationCodeEditText.setText("");
                verificationCodeEditText.setError("Enter 6 digit verification code");
            } else {
                mActivity.v2VerifyEmail(verificationCodeEditText.getText().toString());
            }
        });
    }

/**
 * The label text must end with "(Edit)" because createLinksInText looks for that exact substring
 * to place the link.
 */
private void updateVerificationLabel() {
    //setting <email> (Edit) label for editing email ID
    verificationCodeValue.setText(registerAcc + " (Edit)");
    createLinksInText();
}

    /**
     * Turns the "(Edit)" part of the label into a link for editing the email ID.
     */
    private void createLinksInText() {
        String email = verificationCodeValue.getText().toString();
        String toggleText = "(Edit)";
        SpannableString ss = new SpannableString(email);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //editing email ID
                mActivity.editEmail(registerAcc);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(LoginEmailVerificationFragment.this.getResources().getColor(R.color.colorAccent));
            }
        };
        int email_length = email.lastIndexOf(toggleText);
        ss.setSpan(cs, email_length, email_length + toggleText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        verificationCodeValue.setText(ss);
        // LinkMovementMethod is required for the ClickableSpan to receive taps; without it the
        // text only looks like a link.
        verificationCodeValue.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Calls SafeApp.resetCredentials; the header's left icon is set GONE in initViews.
     */
    @Override
    public void onLeftIconClicked(View view) {
        SafeApp.resetCredentials();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }
}
