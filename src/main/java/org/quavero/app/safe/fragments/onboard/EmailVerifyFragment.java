/*
 * Runs the email step of sign-up. It shows the local user's current email, validates input with
 * ValidationHelper and, on Continue, either resends a code to the unchanged email or checks, saves
 * and logs in with a new one. Retrofit callbacks chain checkIsEmailValid, updateEmail and
 * loginUserAfterEmailUpdate, ending in the activity's email-code fragment. The progress dialog is
 * shown at the start of the chain and hidden where a branch finishes. canProceed is set by
 * TextObserver and gates Continue. isErrorOccured is set by setError and cleared by the next edit.
 * mUser is the local user, whose email is replaced after a successful server update.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.models.EmailVerificationResponse;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.ValidationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailVerifyFragment extends Fragment {

    /**
     * Assigned in onActivityCreated, which runs after onCreateView, so onCreateView must not rely
     * on it.
     */
    private SignUpNewActivity mActivity;
    private EditText mEtEmail;
    private ImageView tickEmail;
    private TextView mContinue;
    private View mLineEmail;
    private TextView mErrorEmail;
    private boolean canProceed;
    private boolean isErrorOccured;
    private User mUser;

    private int yellowColor, greyColor;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = (SignUpNewActivity) getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_email_verify, container, false);
        // This layout reuses the phone-named view ids for the email field, tick and underline.
        mEtEmail = view.findViewById(R.id.et_phone);
        tickEmail = view.findViewById(R.id.iv_phone);
        mContinue = view.findViewById(R.id.continueBtn);
        mLineEmail = view.findViewById(R.id.line_phone);
        mErrorEmail = view.findViewById(R.id.tv_error_email);

        View llWhyThisNescessary = view.findViewById(R.id.why_this_necessary_text);
        llWhyThisNescessary.setOnClickListener(v -> {
            showWhyThisNescessary();
        });

        mContinue.setOnClickListener(v -> onContinueClicked());

        yellowColor = ContextCompat.getColor(getActivity(), R.color.yellow);
        greyColor = ContextCompat.getColor(getActivity(), R.color.lightGrey);


        // mActivity is not set yet at this point, so the activity is taken from getActivity()
        // directly.
        mUser = ((SignUpNewActivity) getActivity()).getLocalUser();

        // The watcher is added before setText so that a valid stored email enables Continue at
        // once.
        mEtEmail.addTextChangedListener(new TextObserver());
        mEtEmail.setText(mUser.getEmail());

        view.findViewById(R.id.skip_label).setOnClickListener(v -> {
            onEmailSkip();
        });

        return view;
    }

    /**
     * Asks for confirmation before skipping. Yes opens the profile picture step and No only closes
     * the dialog. Touching outside does not dismiss it, and any exception is printed rather than
     * thrown.
     */
    private void onEmailSkip() {
        try {


            AlertDialog alertDialog = new AlertDialog.Builder(mActivity,R.style.AlertDialogStyle).setTitle("")
                    .setMessage("Email confirmation is required to schedule a test. Are you sure you want to skip?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        if(mActivity != null) mActivity.startProfilePicActivity();
                    })
                    .setNegativeButton("No", (dialog, which) -> {

                    }).show();

            alertDialog.setCanceledOnTouchOutside(false);
            AppUtil.updateDialogButtonColor(alertDialog, mActivity);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onContinueClicked() {

        // Does nothing until TextObserver has accepted the email.
        if(!canProceed) return;

        // When offline, a toast is shown and the method stops before any progress dialog appears.
        if(!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();

            return;
        }

        AppUtil.hideSoftKeyboard(mActivity, mActivity.getCurrentFocus());

        if(mEtEmail.getText().toString().trim().equalsIgnoreCase(mUser.getEmail())) {
            mActivity.showProgressDialog();
            EmailVerification emailVerification = new EmailVerification();
            emailVerification.setEmail(mUser.getEmail());
            sendEmailCode(emailVerification);
            return;
        } else {
            // check if email is valid
            checkIsEmailValid();
            return;
        }
    }

    /**
     * Shows the yellow underline and the error text until the next edit clears them.
     */
    public void setError() {
        isErrorOccured = true;
        mLineEmail.setBackgroundColor(yellowColor);
        mErrorEmail.setVisibility(View.VISIBLE);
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
            // Any edit first removes a previous server-side error.
            if (isErrorOccured) {
                isErrorOccured = false;
                mLineEmail.setBackgroundColor(greyColor);
                mErrorEmail.setVisibility(View.INVISIBLE);
            }
            // Both branches set every field, so the state always follows the current text.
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

    /**
     * A null body shows a toast. A body equal to "false" in any case marks the field as an error.
     * Any other body moves on to updateEmail with the progress dialog still showing.
     */
    private void checkIsEmailValid() {
        mActivity.showProgressDialog();
        APIUtils.isEmailValid(mEtEmail.getText().toString(), new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.body() == null) {
                    mActivity.hideProgressDialog();
                    Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(response.body() != null && response.body().equalsIgnoreCase("false")) {
                    mActivity.hideProgressDialog();
                    setError();
                } else {
                    updateEmail();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mActivity.hideProgressDialog();
                AppUtil.showToastFromBackground(mActivity, "Something went wrong. Pleas try again.");
            }
        });
    }

    private void updateEmail() {
        EmailVerification emailVerification = new EmailVerification();
        emailVerification.setEmail(mEtEmail.getText().toString());
        // The saved access token is sent as a Bearer authorization header.
        APIUtils.updateEmail(emailVerification, "Bearer " + mActivity.getUserToken(), new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                // The local user takes the raw field text only when the body is not null. A login
                // follows so that new tokens are fetched for the changed email.
                if(response != null && response.body() != null ) {
                    mUser.setEmail(mEtEmail.getText().toString());
                    loginUserAfterEmailUpdate();
                }
            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                mActivity.hideProgressDialog();
                Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendEmailCode(EmailVerification emailVerification) {
        // onResponse moves to the code fragment without inspecting the response; only onFailure
        // shows an error.
        APIUtils.resendEmailVerification(emailVerification, "Bearer " + mActivity.getUserToken(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                mActivity.hideProgressDialog();
                mActivity.addEmailCodeFragment();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mActivity.hideProgressDialog();
                Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Explains why an email is needed. The dialog ignores outside touches and closes only through
     * its Ok view.
     */
    private void showWhyThisNescessary() {
        LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.dialog_why_email, null, false);
        TextView txtOk = promptsView.findViewById(R.id.txt_ok);
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setView(promptsView).show();

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shap);
        alertDialog.setCanceledOnTouchOutside(false);
        txtOk.setOnClickListener(v1 -> {
            alertDialog.dismiss();
        });
    }

    private void loginUserAfterEmailUpdate() {
        APIUtils.loginIdentityServer(
                mUser.getEmail(),
                mActivity.getPassword(),
                new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {

                        // Each token is replaced only when the server returned it, and the flow
                        // goes on to the code fragment even when the body is null.
                        if (response != null && response.body() != null) {
                            if(response.body().getAccess_token() != null)
                            mActivity.setUserToken(response.body().getAccess_token());
                            if(response.body().getRefresh_token() != null)
                            mActivity.setRefreshToken(response.body().getRefresh_token());
                        }

                        mActivity.hideProgressDialog();
                        mActivity.addEmailCodeFragment();
                    }

                    @Override
                    public void onFailure(Call<TokenResponse> call, Throwable t) {
                        mActivity.hideProgressDialog();
                        // The failure's own message is shown as the toast text.
                        String text = t.getMessage();
                        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }


    private void v2updateUser() {
        APIUtils.v2Update(mUser, new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if(response.body() != null) {
                    if(mActivity != null) mActivity.setLocalUser(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {

            }
        });
    }

}
