/*
 * Lets the user confirm or change an email address. If the address is unchanged and unverified,
 * the verification link is resent; otherwise the new address is validated on the server and then
 * saved. A TextWatcher enables Continue only for a well-formed address, and onContinueClicked
 * picks the branch. Network callbacks chain checkIsEmailValid into updateEmail, and then into
 * fetchToken for users whose stored email is unverified, ending in showConfirmationDialog. The
 * isFromCheckout flag chooses the progress UI throughout: a reused LoadingProgressDialog with an
 * alert, or a ProcessingDialog with its own success state.
 */
package org.quavero.app.safe.fragments;

import android.app.Activity;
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
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.EditEmailPhoneActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.enums.EmailValidationEnum;
import org.quavero.app.safe.interfaces.EmailValidationDialogListener;
import org.quavero.app.safe.models.EmailPhoneVerificationRes;
import org.quavero.app.safe.models.EmailValidationRequest;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.models.EmailVerificationResponse;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.ValidationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class EditEmailFragment extends Fragment {
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // onActivityCreated runs after onCreateView, so mActivity is still null while the view is
    // built; only click handlers and network callbacks use it.
    mActivity = getActivity();
  }

  private EditText mEtEmail;
  private ImageView tickEmail;
  private TextView mContinue;
  private View mLineEmail;
  private TextView mErrorEmail;
  private int yellowColor;
  private int greyColor;
  /**
   * Set by setError when the server rejects the address; the next text change clears it and
   * restores the grey underline.
   */
  private boolean isErrorOccured;
  private User user;
  private LoadingProgressDialog loadingProgressDialog;
  private Activity mActivity;
  /**
   * Kept in step with the field by TextObserver; onContinueClicked does nothing while it is false.
   */
  private boolean canProceed;
  private EmailEditListener mListener;
  /**
   * When true, loadingProgressDialog and an AlertDialog are used; when false, processingDialog and
   * its success view are used.
   */
  private boolean isFromCheckout;
  private boolean isFromNotification;
  /**
   * The email passed in the arguments: it prefills the field and is compared with the typed text
   * to tell a resend from a change.
   */
  private String registerAcc = "";
  private ProcessingDialog processingDialog;

  @Nullable
  @Override
  public View onCreateView(
          @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.f_email_verify, container, false);
    // getArguments() must be non-null; all three keys are read without a check.
    registerAcc = getArguments().getString("extra_acc_data");
    isFromCheckout = getArguments().getBoolean("is_from_checkout");
    isFromNotification = getArguments().getBoolean("is_coming_from_settings");
    user = SafeApp.getCurrentUser();
    mEtEmail = view.findViewById(R.id.et_phone);
    tickEmail = view.findViewById(R.id.iv_phone);
    mContinue = view.findViewById(R.id.continueBtn);
    mLineEmail = view.findViewById(R.id.line_phone);
    mErrorEmail = view.findViewById(R.id.tv_error_email);
    if (isFromCheckout || isFromNotification) {
      ((TextView)view.findViewById(R.id.email_label)).setText("Confirm your email");
      ((TextView)view.findViewById(R.id.edit_email_info)).setText(R.string.checkout_email_info);
      TextView skipLabel = view.findViewById(R.id.tv_proceed_without_email);
      // The skip link appears only for checkout, not for the settings case. It calls proceedNow
      // without any validation and does nothing if no listener is set.
      if (!isFromNotification) {
        skipLabel.setVisibility(View.VISIBLE);
        skipLabel.setOnClickListener(v -> {
          if (mListener!=null) {
            mListener.proceedNow();
          }
        });
      }
    } else {
      ((TextView)view.findViewById(R.id.email_label)).setText("Enter your email");
    }
    mContinue.setOnClickListener(v -> onContinueClicked());
    // Colours come from getActivity() because mActivity is not assigned yet.
    yellowColor = ContextCompat.getColor(getActivity(), R.color.yellow);
    greyColor = ContextCompat.getColor(getActivity(), R.color.lightGrey);
    mEtEmail.addTextChangedListener(new TextObserver());
    // Set after the watcher is attached, so afterTextChanged runs on the prefilled address and
    // sets the tick and canProceed before any typing.
    mEtEmail.setText(registerAcc);
    view.findViewById(R.id.skip_label).setVisibility(View.GONE);
    return view;
  }

  private void onContinueClicked() {
    if (!canProceed) return;

    if (!AppUtil.isConnectedToInternet(mActivity)) {
      Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
      return;
    }

    AppUtil.hideSoftKeyboard(mActivity, mActivity.getCurrentFocus());

    if (user.getEmail().equals(registerAcc) && user.getEmailVerified()
            && mEtEmail.getText().toString().trim().equalsIgnoreCase(registerAcc)) {
      AppUtil.showToastFromBackground(mActivity, "Your email is already verified.");
    }else if (!user.getEmailVerified()&& mEtEmail.getText().toString().trim().equalsIgnoreCase(registerAcc)) {
      if (!AppUtil.isConnectedToInternet(mActivity)) {
        Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
        return;
      }
      EmailVerification email = new EmailVerification();
      email.setEmail(mEtEmail.getText().toString().trim());
      // The progress UI opened here must match the one that the confirmation and failure paths
      // dismiss.
      if (isFromCheckout) {
        showProgressDialog();
      } else {
        showProcessingDialog();
      }
      v2ResendEmailCode(email);
    } else {
      checkIsEmailValid();
    }
  }

  /**
   * Only colours the underline yellow and sets the flag; the error text view is not made visible
   * here.
   */
  public void setError() {
    isErrorOccured = true;
    mLineEmail.setBackgroundColor(yellowColor);
  }

  private void checkIsEmailValid() {
    showProgressDialog();
    EmailValidationRequest emailValidationRequest = new EmailValidationRequest();
    // The untrimmed text is sent here, unlike the trimmed comparisons in onContinueClicked.
    emailValidationRequest.setEmail(mEtEmail.getText().toString());
    emailValidationRequest.setOverrideValidation(false);
    APIUtils.verifyEmailValid(emailValidationRequest, new Callback<EmailPhoneVerificationRes>() {
      @Override
      public void onResponse(@NonNull Call<EmailPhoneVerificationRes> call, @NonNull Response<EmailPhoneVerificationRes> response) {
        EmailPhoneVerificationRes res = AppUtil.getEmailPhoneVerificationParse(response);
        if(res == null){
          AppUtil.showToastFromBackground(mActivity,"Please enter a valid email!");
          hideProgressDialog();
        } else if (res.isSuccess()) {
          updateEmail();
        } else {
            hideProgressDialog();
            setError();
            if(res.getCode() == EmailValidationEnum.ALREADY_EXISTS.getValue()){
              AppUtil.showValidationDialogWithOneBtn(mActivity, mActivity.getString(R.string.dialog_title_oops),
                            mActivity.getString(R.string.email_exists_msg), mActivity.getString(R.string.ok),
                            emailValid);
            }else if(res.getCode() == EmailValidationEnum.VALIDATION_FAILED.getValue()){
              // Only this rejection offers Modify and Continue buttons; Continue leads to
              // emailValid.continueWithSameEmail, which saves the address anyway.
              AppUtil.showValidationDialogWithTwoBtn(mActivity,mActivity.getString(R.string.safe),
                                String.format(mActivity.getString(R.string.email_validation_msg),emailValidationRequest.getEmail()),
                            mActivity.getString(R.string.modify),mActivity.getString(R.string.continue_txt),
                            emailValid);
            }else {
                AppUtil.showValidationDialogWithOneBtn(mActivity, mActivity.getString(R.string.safe),
                        response.body().getMessage(), mActivity.getString(R.string.ok),
                        emailValid);
            }
          }
      }

      @Override
      public void onFailure(@NonNull Call<EmailPhoneVerificationRes> call, @NonNull Throwable t) {
        Timber.e(t);
        hideProgressDialog();
        AppUtil.showToastFromBackground(mActivity, t.getMessage());
      }
    });
  }

  EmailValidationDialogListener emailValid = new EmailValidationDialogListener() {
    @Override
    public void continueWithSameEmail() {
      showProgressDialog();
      updateEmail();
    }

    @Override
    public void modify() {
      AppUtil.showSoftKeyboard(mActivity, mEtEmail);
    }
  };

  private void updateEmail() {
    // Outside checkout, the loading dialog is replaced by a new ProcessingDialog, which
    // showConfirmationDialog later switches to its success state.
    if (!isFromCheckout) {
      hideProgressDialog();
      showProcessingDialog();
    }
    EmailVerification email = new EmailVerification();
    email.setEmail(mEtEmail.getText().toString());
    // The address is sent with overrideEmail true and the current access token as a Bearer header.
    email.setOverrideEmail(true);
    APIUtils.v2UpdateEmail(email, "Bearer " + SafeApp.getAuth0TokenWithoutBearer(), new Callback<EmailVerificationResponse>() {
      @Override
      public void onResponse(@NonNull Call<EmailVerificationResponse> call, @NonNull Response<EmailVerificationResponse> response) {
        if (response.body() != null) {
          // user was read in onCreateView, so this flag reflects that moment. Unverified users log
          // in again through fetchToken, which shows the confirmation; verified users see it at
          // once.
          if (!user.getEmailVerified()) {
            //old user just updating email
            fetchToken(email);
            if (mActivity instanceof EditEmailPhoneActivity) {
              ((EditEmailPhoneActivity) mActivity).isEditPerformedForOld(true, email.getEmail());
            }
          } else {
            String message = "We have sent you an email confirmation link on your email address " + email.getEmail();
            showConfirmationDialog(message, email.getEmail());
          }
        }
      }

      @Override
      public void onFailure(@NonNull Call<EmailVerificationResponse> call, @NonNull Throwable t) {
        Timber.e(t);
        if (isFromCheckout) {
          hideProgressDialog();
        } else {
          if (processingDialog != null) processingDialog.dismiss();
        }
        Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void fetchToken(EmailVerification email) {
    // Logs in with the newly typed address and the saved password; on success, the stored
    // credentials are rewritten with that address and the new access token.
    APIUtils.loginIdentityServer(mEtEmail.getText().toString(), SafeApp.getUserPassword(), new Callback<TokenResponse>() {
      @Override
      public void onResponse(@NonNull Call<TokenResponse> call, @NonNull Response<TokenResponse> response) {
        if (response.body() != null) {
          if (response.body().getAccess_token() != null) {
            SafeApp.setCredentials(mEtEmail.getText().toString(), SafeApp.getUserPassword(),
                    response.body().getAccess_token()
                    );
            SafeApp.setAuthToken(response.body().getAccess_token());
          }

          // A refresh token is stored only when present; otherwise this code leaves the stored one
          // untouched.
          if (response.body().getRefresh_token() != null) {
            SafeApp.setRefreshToken(response.body().getRefresh_token());
          }
          // The confirmation follows any non-null body, even when neither token came back.
          String message = "We have sent you an email confirmation link on your email address " + email.getEmail();
          showConfirmationDialog(message, email.getEmail());
          hideProgressDialog();
        }
      }

      @Override
      public void onFailure(@NonNull Call<TokenResponse> call, @NonNull Throwable t) {
        Timber.e(t);
        hideProgressDialog();
        // A failed login opens the login screen and clears the saved credentials.
        SafeApp.getInstance().startLoginActivity();
        SafeApp.resetCredentials();
      }
    });
  }

  private void v2ResendEmailCode(EmailVerification email) {
    APIUtils.v2ResendEmailVerification(email, "Bearer " + SafeApp.getAuth0TokenWithoutBearer(), new Callback<Void>() {
      @Override
      public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
        // Retrofit calls onResponse for any HTTP reply, so this confirmation appears without the
        // status code being checked.
        String message = "We have sent you an email confirmation link on your email address " + email.getEmail();
        showConfirmationDialog(message, email.getEmail());
      }

      @Override
      public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
        Timber.e(t, "Error when trying to resend email verification: %s", email.getEmail());
        if (isFromCheckout) {
          hideProgressDialog();
        } else {
          if (processingDialog != null) processingDialog.dismiss();
        }
        Toast.makeText(mActivity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
      }
    });
  }

  public void setEmailEditListener(EmailEditListener listener) {
    this.mListener = listener;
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
      // The first edit after setError restores the grey underline and hides the error text.
      if (isErrorOccured) {
        isErrorOccured = false;
        mLineEmail.setBackgroundColor(greyColor);
        mErrorEmail.setVisibility(View.INVISIBLE);
      }
      // A valid address shows the tick and a fully opaque Continue. Otherwise Continue is dimmed
      // to 0.4, and canProceed makes clicks on it do nothing.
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
   * Called to move on from the skip link, from the processing dialog's success button and from the
   * checkout confirmation.
   */
  public interface EmailEditListener {
    void proceedNow();
  }

  public void showProgressDialog() {
    // Created on first use and reused afterwards, so show and hide always act on the same dialog.
    if (loadingProgressDialog == null) {
      loadingProgressDialog = LoadingProgressDialog.show(mActivity);
    } else {
      loadingProgressDialog.show();
    }
  }

  private void showProcessingDialog() {
    processingDialog = new ProcessingDialog(mActivity, "Processing");
    processingDialog.hideAbortBtn();
    processingDialog.setListener(processingDialogListener);
  }

  private ProcessingDialog.ProcessingDialogListener processingDialogListener = new ProcessingDialog.ProcessingDialogListener() {
    @Override
    public void onSuccessOk() {
      processingDialog.dismiss();
      if (processingDialog != null) processingDialog.dismiss();
      // Hands off to the listener if one is set; otherwise it passes the field's current trimmed
      // text to EditEmailPhoneActivity.
      if (mListener != null) {
        mListener.proceedNow();
      } else {
        if (mActivity instanceof EditEmailPhoneActivity) {
          ((EditEmailPhoneActivity) mActivity).emailCodeFragment(mEtEmail.getText().toString().trim());
        }
      }
    }

    @Override
    public void onCancel() {
      processingDialog.dismiss();
    }

    @Override
    public void onSuccessTopButton() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onAbortProcess() {
      processingDialog.dismiss();
    }
  };

  private void showConfirmationDialog(String success, String email) {
    // Outside checkout, the processing dialog switches to its success state, and its OK button
    // reaches onSuccessOk.
    if (!isFromCheckout) {
      if (processingDialogListener != null) processingDialog.showSuccess(success);
    } else {
      hideProgressDialog();
      // In checkout, a plain alert is shown; its OK proceeds through the listener, or else passes
      // the given email to the activity.
      AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.AlertDialogStyle)
          .setTitle("")
          .setMessage(success)
          .setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (mListener != null) {
              mListener.proceedNow();
            } else {
              if (mActivity instanceof EditEmailPhoneActivity) {
                ((EditEmailPhoneActivity) mActivity).emailCodeFragment(email);
              }
            }
          })
          .show();
      // Touches outside the dialog do not close it.
      dialog.setCanceledOnTouchOutside(false);
      AppUtil.updateDialogButtonColor(dialog, mActivity);
    }
  }

  public void hideProgressDialog() {
    // Does nothing if no loading dialog was ever created.
    if (loadingProgressDialog != null) {
      loadingProgressDialog.dismiss();
    }
  }

}
