/*
 * Shows a screen where the user enters a verification code and hands it to the hosting
 * ForgotPasswordActivity. The account string comes from the fragment arguments in
 * onActivityCreated. That callback runs after onCreateView, so the message view already exists
 * when updateVerificationLabel fills it in. Continue and resend taps are forwarded to the
 * activity, setErrorText lets the host mark a code as rejected, and the header's left icon pops
 * the back stack.
 */
package org.quavero.app.safe.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.onboarding.ForgotPasswordActivity;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.PinEntryEditText;
import org.quavero.app.safe.utils.AppUtil;

public class EnterCodeFragment extends Fragment implements ActionBarListener {
    /**
     * Argument key for the account text shown in the message; a missing value becomes an empty
     * string.
     */
    public static final String EXTRA_ACC_DATA = "extra_acc_data";
    /**
     * Holds the account as passed in, and is overwritten with the formatted phone number when it
     * is all digits.
     */
    private String registerAccount;
    private ForgotPasswordActivity mActivity;
    private TextView verificationCodeMsg;
    private PinEntryEditText verificationCodeEditText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be ForgotPasswordActivity; both click handlers check this
        // field for null before calling it.
        mActivity = (ForgotPasswordActivity) getActivity();
        //noinspection ConstantConditions
        registerAccount = getArguments().getString(EXTRA_ACC_DATA, "");
        // Has to run after onCreateView, because it writes into verificationCodeMsg, which is only
        // assigned there.
        updateVerificationLabel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.enter_code_dialog, container, false);

        HeaderView headerView = rootView.findViewById(R.id.header_view);
        headerView.setTitle(getString(R.string.header_forgot_password));
        headerView.setActionBarListener(this);

        verificationCodeMsg = rootView.findViewById(R.id.verification_code_message);
        verificationCodeEditText = rootView.findViewById(R.id.verification_code_edit_text);

        TextView continueButton = rootView.findViewById(R.id.continueVerifyBtn);
        TextView resendCodeButton = rootView.findViewById(R.id.sendCodeAgainBtn);

        View linearLayout = rootView.findViewById(R.id.value_layout);
        // The value_layout section of the shared layout is hidden on this screen.
        linearLayout.setVisibility(View.GONE);

        resendCodeButton.setOnClickListener(view -> {
            if (mActivity != null) {
                mActivity.onResendCodeClicked();
            }
        });

        continueButton.setOnClickListener(view -> {
            // Empty input only shows an error; nothing is sent to the activity.
            if (verificationCodeEditText.getText().toString().length() == 0) {
                verificationCodeEditText.setError("Enter verification code");
            } else {
                // Input shorter than six characters is cleared before the error is set, so the
                // user starts over; six or more characters are passed on as typed, e.g. "123456".
                if (verificationCodeEditText.getText().toString().length() < 6) {
                    verificationCodeEditText.setText("");
                    verificationCodeEditText.setError("Enter 6 digit verification code");
                    return;
                }

                if (mActivity != null) {
                    mActivity.onVerifyClicked(verificationCodeEditText.getText().toString());
                }
            }
        });

        return rootView;
    }

    @Override
    public void onLeftIconClicked(View v) {
        //noinspection ConstantConditions
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onRightOptionClicked(View v) {

    }

    /**
     * Public so the host can flag the entered code as rejected; the typed text is left in place.
     */
    public void setErrorText() {
        verificationCodeEditText.setError("Invalid verification code");
    }

    private void updateVerificationLabel() {
        // Only an all-digit account is reformatted as a phone number; any other account text is
        // shown exactly as given.
        if (TextUtils.isDigitsOnly(registerAccount)) {
            try {
                String cleanNumber = AppUtil.cleanPhoneNumberString(registerAccount);

                // For example, "5551234567" becomes "(555) 123-4567". With 11 or more digits only
                // the last ten are kept, so "15551234567" becomes "(555) 123-4567". Fewer than
                // seven digits don't match the pattern and stay unchanged.
                if (cleanNumber.length() < 11) {
                    registerAccount = cleanNumber.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
                } else {
                    registerAccount = cleanNumber.substring(cleanNumber.length() - 10)
                            .replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
                }
            } catch (Exception e) {
                // If cleaning or formatting throws, registerAccount keeps its previous value and
                // the message below is still set with it.
                e.printStackTrace();
            }
        }

        //noinspection ConstantConditions
        verificationCodeMsg.setText(
                String.format(getResources().getString(R.string.txt_enter_verification_code),
                        registerAccount));
    }
}
