/*
 * Collects a phone number during sign-up and passes it to the host activity for the code-entry
 * step. PhoneTextWatcher reports whether the input is valid, and this turns the tick icon and the
 * Continue button on or off. canProceed and isErrorOccured are flags shared by the watcher
 * callback, the Continue handler and the public setError. An optional "mobile" argument fills the
 * field in advance. The cleaned input is compared with that argument so the activity learns
 * whether the number was left unchanged.
 */
package org.quavero.app.safe.fragments.onboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.interfaces.EmailValidationDialogListener;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PhoneTextWatcher;

public class AuthenticateDeviceFragment extends Fragment {

    /**
     * Host activity, set in onAttach when the context is a SignUpNewActivity, with
     * onActivityCreated as a fallback; the click handlers and emailValid all call into it.
     */
    private SignUpNewActivity mActivity;
    private EditText mEtPhone;
    private ImageView tickPhone;
    private TextView mContinue;
    private View mLinePhone;
    private TextView mErrorPhone;
    /**
     * Gate read by onContinueClicked; it becomes true only once the watcher reports valid input,
     * and starts as false.
     */
    private boolean canProceed;
    /**
     * Set by setError; the next change to the text clears it and restores the grey underline.
     */
    private boolean isErrorOccured;
    /**
     * Number from the "mobile" argument; it stays null when there was no such argument, and then
     * the comparison in onContinueClicked is always false.
     */
    private String preSavedNumber;

    private TextView mDoLaterTv;

    private int yellowColor, greyColor;

    /**
     * Dialog callbacks: keeping the entry shows progress and asks the activity to update the
     * phone, while modifying refocuses the phone field with the keyboard.
     */
    public EmailValidationDialogListener emailValid = new EmailValidationDialogListener() {
        @Override
        public void continueWithSameEmail() {
            mActivity.showProgressDialog();
            mActivity.updatePhone();
        }

        @Override
        public void modify() {
            AppUtil.showSoftKeyboard(mActivity, mEtPhone);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cast only when onAttach did not already store the activity.
        if(mActivity == null) {
            mActivity = (SignUpNewActivity) getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof SignUpNewActivity) {
            mActivity = (SignUpNewActivity) context;
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_authenticate, container, false);
        mEtPhone = view.findViewById(R.id.et_phone);
        tickPhone = view.findViewById(R.id.iv_phone);
        mContinue = view.findViewById(R.id.continueBtn);
        mLinePhone = view.findViewById(R.id.line_phone);
        mErrorPhone = view.findViewById(R.id.tv_error_phone);
        mDoLaterTv = view.findViewById(R.id.skip);
        mDoLaterTv.setOnClickListener(v -> {
            mActivity.proceedToEmailVerification();
        });

        // add the listener so it will tries to translate between the input and the value on the
        // EditText
        mEtPhone.addTextChangedListener(new PhoneTextWatcher(mEtPhone, isValid -> {
            // The first edit after setError resets the underline colour and hides the error text.
            if (isErrorOccured) {
                isErrorOccured = false;
                mLinePhone.setBackgroundColor(greyColor);
                mErrorPhone.setVisibility(View.INVISIBLE);
            }
            if (isValid) {
                tickPhone.setVisibility(View.VISIBLE);
                mContinue.setAlpha(1.0f);
                canProceed = true;
            } else {
                // Continue is disabled only when leaving a valid state (tick visible), so repeated
                // invalid input does no extra work.
                if (tickPhone.getVisibility() == View.VISIBLE) {
                    tickPhone.setVisibility(View.GONE);
                    mContinue.setAlpha(0.4f);
                    canProceed = false;
                }
            }
        }));

        mContinue.setOnClickListener(v -> onContinueClicked());

        // setError needs these colours, so it must not run before onCreateView.
        yellowColor = ContextCompat.getColor(getActivity(), R.color.yellow);
        greyColor = ContextCompat.getColor(getActivity(), R.color.lightGrey);

        Bundle b = getArguments();
        if(b!=null) {
            if(b.getString("mobile") != null) {
                preSavedNumber = b.getString("mobile");
                // The watcher is already attached, so this prefilled text goes through the same
                // validation as typed input.
                mEtPhone.setText(preSavedNumber);
            }
        }

        return view;
    }

    private void onContinueClicked() {

        // Taps are ignored until the input has been reported valid.
        if(!canProceed) return;

        AppUtil.hideSoftKeyboard(mActivity, mActivity.getCurrentFocus());


        // The second argument is true only when the cleaned text equals the prefilled number
        // string exactly.
        String cleaned = AppUtil.cleanPhoneNumberString(mEtPhone.getText().toString());
        mActivity.addEnterCodeFragment(AppUtil.cleanPhoneNumberString(mEtPhone.getText().toString()), cleaned.equals(preSavedNumber));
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

            if (isErrorOccured) {
                isErrorOccured = false;
                mLinePhone.setBackgroundColor(greyColor);
                mErrorPhone.setVisibility(View.INVISIBLE);
            }

            mEtPhone.removeTextChangedListener(this);

            String cleaned = AppUtil.cleanPhoneNumberString(s.toString());

            if (cleaned.length() == 10) {
                tickPhone.setVisibility(View.VISIBLE);
                mContinue.setAlpha(1.0f);
                canProceed = true;
            } else {
                if (tickPhone.getVisibility() == View.VISIBLE) {
                    tickPhone.setVisibility(View.GONE);
                    mContinue.setAlpha(0.4f);
                    canProceed = false;
                }
            }



            String formatted = cleaned.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
            mEtPhone.setText(formatted);
            mEtPhone.setSelection(formatted.length());

            mEtPhone.addTextChangedListener(this);
        }
    }

    /**
     * Marks the underline yellow until the next edit; unlike the email step, the error text is not
     * shown here.
     */
    public void setError() {
        isErrorOccured = true;
        mLinePhone.setBackgroundColor(yellowColor);
    }

}
