/*
 * Lets the user enter or change their phone number and starts phone verification for it. A
 * PhoneTextWatcher enables or disables Continue as the user types. On Continue, an unchanged and
 * unverified number only gets a fresh code. Any other number is first checked by the server, then
 * saved on the shared current user, and the token is refreshed when needed. Each path ends at the
 * activity's phoneCodeFragment. canProceed gates Continue, isErrorOccured tracks the yellow error
 * underline until the next edit, and oldNumber and isEdit decide what the field shows when the
 * view is rebuilt.
 */
package org.quavero.app.safe.fragments;

import android.os.Bundle;
import android.text.TextUtils;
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
import org.quavero.app.safe.activities.EditEmailPhoneActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.interfaces.EmailValidationDialogListener;
import org.quavero.app.safe.models.EmailPhoneVerificationRes;
import org.quavero.app.safe.models.PhoneVerificationRequest;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PhoneTextWatcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPhoneFragment extends Fragment {
    private EditEmailPhoneActivity mActivity;
    private User user;
    private EditText mEtPhone;
    private TextView mDoLaterTv,mContinue, mPhoneLable, mErrorPhone;
    private View mLinePhone;
    /**
     * canProceed is only changed by the text watcher. isErrorOccured is set by setError and
     * cleared on the next text change. isEdit is set after a saved update so the next view shows
     * the number just saved.
     */
    private boolean canProceed, isErrorOccured, isEdit;
   private int yellowColor,greyColor;
    private ImageView tickPhone;

    /**
     * Number the user had when the view was first built (not after an edit); used to spot that the
     * entered number is unchanged.
     */
    private String oldNumber;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mActivity == null){
            // Filled here because the listeners and API callbacks below use it to show dialogs and
            // navigate.
            mActivity = (EditEmailPhoneActivity)getActivity();
        }
    }



   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_authenticate,
                container, false);
       // The shared current user object; later steps write the new number into it and send it as
       // the update body.
       user = SafeApp.getCurrentUser();
       TextView deviceLabel = view.findViewById(R.id.device_label);
       deviceLabel.setText("Enter Phone Number");
       mEtPhone =  view.findViewById(R.id.et_phone);
       tickPhone =  view.findViewById(R.id.iv_phone);
        mContinue =  view.findViewById(R.id.continueBtn);
        mPhoneLable = view.findViewById(R.id.phone_msg);
        mLinePhone = view.findViewById(R.id.line_phone);
       mErrorPhone = view.findViewById(R.id.tv_error_phone);
       mDoLaterTv = view.findViewById(R.id.skip);
       mDoLaterTv.setVisibility(View.INVISIBLE);
       // The watcher reports whether the text is a valid number; any edit first clears a pending
       // server-side error state.
       mEtPhone.addTextChangedListener(new PhoneTextWatcher(mEtPhone, valid -> {
           if(isErrorOccured)
                {
                    isErrorOccured=false;
                    mLinePhone.setBackgroundColor(greyColor);
                    mErrorPhone.setVisibility(View.INVISIBLE);
                }
                if (valid) {
                    tickPhone.setVisibility(View.VISIBLE);
                    mContinue.setAlpha(1);
                    canProceed=true;
                } else if (tickPhone.getVisibility() == View.VISIBLE) {
                    tickPhone.setVisibility(View.GONE);
                    mContinue.setAlpha(0.4f);
                    canProceed=false;
                }
            }));
       mPhoneLable.setText(getResources().getString(R.string.phone_num_text));
        // After a successful update the user already holds the new number, so it is shown as is
        // and oldNumber keeps the number from before.
        if(isEdit){
            mEtPhone.setText(user.getMobileNumber());
        }else{
            oldNumber=user.getMobileNumber();
            mEtPhone.setText(TextUtils.isEmpty(oldNumber)?"":oldNumber);
        }
        // Reset so that only the first rebuild after an update takes the edit branch.
        isEdit = false;
      mContinue.setOnClickListener( v ->  onContinueClicked());
          // Colours are read here but are only used by setError and the watcher after the view
          // exists.
          yellowColor = ContextCompat.getColor(getActivity(), R.color.yellow);
          greyColor = ContextCompat.getColor(getActivity(), R.color.lightGrey);
       return view;
    }

    /**
     * Order matters: connectivity, then the watcher's validity flag, then hiding the keyboard
     * before any dialog or navigation.
     */
    private void onContinueClicked() {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        if(!canProceed){
            return;
        }
        AppUtil.hideSoftKeyboard(mActivity,mActivity.getCurrentFocus());
        // All three must hold to treat the number as unchanged: a stored number exists, it still
        // equals oldNumber, and the cleaned field text equals oldNumber. Changing a single digit
        // makes the last test fail and sends the number for validation instead.
        if (!TextUtils.isEmpty(user.getMobileNumber()) && user.getMobileNumber().equals(oldNumber) && AppUtil.cleanPhoneNumberString(mEtPhone.getText().toString().trim()).equalsIgnoreCase(oldNumber)) {
            if (user.isPhoneVerified()) {
                AppUtil.showToastFromBackground(mActivity,"Your phone number is already verified.");
            } else {
                v2ResendPhoneCode();
            }
        } else {
            newSendVerificationCodeOnMobileApi();
        }
    }

    /**
     * Marks the field with a yellow underline; the watcher turns it grey again on the next edit.
     */
    public void setError(){
        isErrorOccured=true;
        mLinePhone.setBackgroundColor(yellowColor);
    }
    public void newSendVerificationCodeOnMobileApi() {
        mActivity.showProgressDialog();
        // The cleaned number is written into the user before validation, so updatePhone, whether
        // reached directly or through the dialog's continue button, sends it.
        user.setMobileNumber(AppUtil.cleanPhoneNumberString(mEtPhone.getText().toString()));
        PhoneVerificationRequest phoneVerificationRequest = new PhoneVerificationRequest();
        phoneVerificationRequest.setPhoneNumber(user.getMobileNumber());
        APIUtils.verifyPhoneValid(phoneVerificationRequest, new Callback<EmailPhoneVerificationRes>() {
            @Override
            public void onResponse(Call<EmailPhoneVerificationRes> call, Response<EmailPhoneVerificationRes> response) {
                // A missing body counts as an error; the progress dialog is hidden here because no
                // later step will do it.
                if (response == null || response.body() == null) {
                    mActivity.hideProgressDialog();
                    Toast.makeText(mActivity, R.string.something_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                EmailPhoneVerificationRes res = response.body();
                if(!res.isSuccess()){
                    mActivity.hideProgressDialog();
                    setError();
                    // When the server allows it, the dialog offers both Modify and Continue;
                    // Continue saves the number anyway through emailValid. Otherwise only Modify
                    // is offered.
                    if(res.getData()!=null&&res.getData().isAllowToProceed()) {
                        AppUtil.showValidationDialogWithTwoBtn(mActivity,getString(R.string.safe),res.getMessage(),getString(R.string.modify),getString(R.string.continue_txt),emailValid);
                    }else{
                            AppUtil.showValidationDialogWithOneBtn(mActivity,getString(R.string.safe),res.getMessage(),getString(R.string.modify),emailValid);
                    }
                }
                else{
                    // The progress dialog stays up; updatePhone's callbacks hide it.
                    updatePhone();
                }
            }
            @Override
            public void onFailure(Call<EmailPhoneVerificationRes> call, Throwable t) {
                mActivity.hideProgressDialog();
                AppUtil.showToastFromBackground(mActivity,t.getMessage());
            }
        });
    }

   /**
    * Shared by both validation dialogs. continueWithSameEmail shows progress again because the
    * failure path already hid it. modify reopens the keyboard on the phone field.
    */
   public EmailValidationDialogListener emailValid = new EmailValidationDialogListener() {
        @Override
        public void continueWithSameEmail() {
            mActivity.showProgressDialog();
            updatePhone();

        }
        @Override
        public void modify() {
            AppUtil.showSoftKeyboard(mActivity,mEtPhone);
        }
    };

    /**
     * Stores whichever of the access and refresh tokens came back and then opens the code screen.
     * If the request fails, the user is logged out and credentials are reset.
     */
    private void fetchRefreshToken(){
        APIUtils.refreshToken(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response != null && response.body() != null) {
                    if (response.body().getAccess_token() != null) {
                        SafeApp.setAuthToken(String.valueOf(response.body().getAccess_token()));
                    }
                    if (response.body().getRefresh_token() != null) {
                        SafeApp.setRefreshToken(String.valueOf(response.body().getRefresh_token()));
                    }
                }
                mActivity.hideProgressDialog();
                mActivity.phoneCodeFragment(user.getMobileNumber());

            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                SafeApp.getInstance().startLoginActivity();
                SafeApp.resetCredentials();
            }
        });
    }

    /**
     * Sends the whole user, with its new number, as a bearer-authorised update. Any delivered
     * response counts as saved: isEdit is set and the flow moves on.
     */
    private void updatePhone() {
        APIUtils.v2UpdateExplicitely(user, "Bearer "+ SafeApp.getAuth0TokenWithoutBearer(),
                new Callback<UserDataResponse>() {
                    @Override
                    public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                        isEdit = true;
                        if(!user.isPhoneVerified()) {
                            // For an unverified phone the token is refreshed first, and
                            // fetchRefreshToken's callback hides progress and opens the code
                            // screen.
                            fetchRefreshToken();
                            mActivity.isEditPerformedForOld(true,"");
                        }else{
                            mActivity.hideProgressDialog();
                            mActivity.phoneCodeFragment(user.getMobileNumber());
                        }
                    }

                    @Override
                    public void onFailure(Call<UserDataResponse> call, Throwable t) {
                        mActivity.hideProgressDialog();
                        if (!TextUtils.isEmpty(t.getMessage())) {
                            Toast.makeText(mActivity, t.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Asks the server to resend the code for the number already on the account, then opens the
     * code screen for the user's number.
     */
    private void v2ResendPhoneCode() {
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        mActivity.showProgressDialog();
        APIUtils.v2ResendPhoneVerification("Bearer "+SafeApp.getAuth0TokenWithoutBearer(),
                new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        mActivity.hideProgressDialog();
                        mActivity.phoneCodeFragment(user.getMobileNumber());
                    }
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        mActivity.hideProgressDialog();
                        AppUtil.showDialogWithMessage(mActivity,t.getMessage());
                    }
                });
    }
}
