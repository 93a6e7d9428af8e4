/*
 * Runs the forgot-password flow on one screen in two stages, using the visibility of
 * forgotPhoneEditText to tell which stage is active. In the first stage the user enters a phone
 * number or email. The input is checked, a reset request is sent through
 * APIUtils.v2RequestPasswordReset, and an EnterCodeFragment is shown. The public onVerifyClicked
 * and onResendCodeClicked methods reuse the same mForgotRequest. After a successful verify, the
 * layout switches to a new-password form whose rule checks drive the continue button, and
 * submitting it sends that request, now holding the password, to APIUtils.v2ResetPassword.
 * requestForgotPassword must therefore run before verify, resend or reset, because it fills in
 * mForgotRequest.
 */
package org.quavero.app.safe.activities.onboarding;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.twilio.verification.TwilioVerification;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.EnterCodeDialog;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.dialogs.NewPasswordConfirmedDialog;
import org.quavero.app.safe.fragments.EnterCodeFragment;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.ForgotPasswordReq;
import org.quavero.app.safe.models.ForgotPasswordRequest;
import org.quavero.app.safe.models.ForgotPasswordResponse;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.PasswordValidationView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.EmailOrPhoneTextWatcher;
import org.quavero.app.safe.utils.ValidationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Listens to the header bar so its left icon can step back from the password stage to the contact
 * stage instead of leaving the screen.
 */
public class ForgotPasswordActivity extends BaseActivity implements ActionBarListener {

    /**
     * Holds the phone number or email in the first stage; hiding it is what marks the password
     * stage for the continue button.
     */
    EditText forgotPhoneEditText;
    TextView sublabel;
    private ForgotPasswordRequest mRequest;
    /**
     * Set on each continue tap in the first stage; it decides whether the request carries a phone
     * number or an email and which wording the failure dialog and code fragment use.
     */
    private boolean isPhoneNumber;
    private TextView tvContinue;
    String randomCode;
    private TwilioVerification twilioVerification;
    /**
     * Filled from the validate response, when that response carries an email, and shown in the
     * sub-label of the password stage.
     */
    String userEmail;
    private int yellowColor, greyColor;
    private ImageView mPwdShow;
    private EditText passwordEdit;
    /**
     * Toggled by onPasswordShow; false means the password is masked.
     */
    private boolean isPasswordShowModeOn = false;
    private PasswordValidationView passwordValidationView;
    private RelativeLayout mContainerPassword;
    private View mLinePassword;
    /**
     * Result of the last checkPasswordCombinations run; nextButtonState reads it to enable or dim
     * the continue button.
     */
    private boolean isValid = false;
    private HeaderView mHeaderView;
    /**
     * Kept so onVerifyClicked can tell whether a code fragment was added before popping it or
     * showing its error text.
     */
    private EnterCodeFragment enterCodeFragment;
    /**
     * Request shared by all v2 calls: the contact field is set at request time, the code at verify
     * time and the password at submit time.
     */
    private ForgotPasswordReq mForgotRequest;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        //initialize the screen components
        forgotPhoneEditText = findViewById(R.id.forgotPhoneEditText);
        tvContinue = findViewById(R.id.continueBtn);
        sublabel = findViewById(R.id.sublabel);
        passwordEdit = findViewById(R.id.passwordEditText);
        passwordValidationView = findViewById(R.id.layout_password);
        // The password rule indicators stay hidden until a code has been verified.
        passwordValidationView.setVisibility(View.GONE);
        mHeaderView = findViewById(R.id.header_view);
        mHeaderView.setActionBarListener(this);
        mPwdShow = findViewById(R.id.iv_password);
        // Tapping the eye icon flips between masked and plain text.
        mPwdShow.setOnClickListener(view -> onPasswordShow());
        yellowColor = ContextCompat.getColor(this, R.color.yellow);
        greyColor = ContextCompat.getColor(this, R.color.lightGrey);
        mContainerPassword = findViewById(R.id.container_pwd);
        mLinePassword = findViewById(R.id.line_password);

        forgotPhoneEditText.addTextChangedListener
                (new EmailOrPhoneTextWatcher(forgotPhoneEditText, null));
        // A single button serves both stages: while the contact field is visible it validates and
        // requests a code, otherwise it submits the new password.
        tvContinue.setOnClickListener(view -> {
            if (forgotPhoneEditText.getVisibility() == View.VISIBLE) {
                // If the text is null, the checks are skipped and the request is sent straight
                // away.
                if (forgotPhoneEditText.getText() != null) {
                    String test = AppUtil.removePhoneNumberFormat(forgotPhoneEditText.getText().toString());
                    // Formatting is stripped first, so an input that is all digits once the
                    // formatting is removed counts as a phone number; anything else is treated as
                    // an email.
                    isPhoneNumber = test.matches("\\d+");
                    if (isPhoneNumber) {
                        // The length test uses the formatted text, not the stripped digits: a
                        // ten-digit number written as (555) 123-4567 is 14 characters and passes,
                        // while the bare 5551234567 is 10 and is rejected.
                        if (forgotPhoneEditText.getText().toString().length() == 0 ||
                                (forgotPhoneEditText.getText().toString().length() != 14)) {
                            forgotPhoneEditText.setError(getString(R.string.number_invalid_text));
                            forgotPhoneEditText.requestFocus();
                            return;
                        }
                    } else if (!ValidationHelper.isValidEmail(test)) {
                        forgotPhoneEditText.setError(getString(R.string.email_invalid_text));
                        forgotPhoneEditText.requestFocus();
                        return;
                    }
                }
                requestForgotPassword();
            } else {
                // In the password stage, a new password equal to the one stored by SafeApp is
                // refused with a dialog before any network call.
                if (passwordEdit.getText().toString().equals(SafeApp.getUserPassword())) {
                    AppUtil.showDialogWithMessageWithTitle(this, getResources().getString(R.string.oops_try_again),
                            "Old password cannot be set as new. Please choose a new password to proceed!");
                } else {
                    updateFinalPassword();
                }
            }
        });
    }

    /**
     * Sends the final reset: the password is added to mForgotRequest, which already carries the
     * contact value and the verified code from the earlier steps.
     */
    private void updateFinalPassword() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingProgressDialog progressDialog = LoadingProgressDialog.show(this);
        // Must be set before the call below, since the request object itself is what gets sent.
        mForgotRequest.setPassword(passwordEdit.getText().toString());

        APIUtils.v2ResetPassword(mForgotRequest, new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                progressDialog.dismiss();
                final NewPasswordConfirmedDialog newPasswordConfirmedDialog = new NewPasswordConfirmedDialog();
                newPasswordConfirmedDialog.showDialog(ForgotPasswordActivity.this);
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                // On a network failure the progress dialog is closed and a generic retry message
                // is shown; the password form stays filled in so the user can tap submit again.
                Timber.e(t, "Error while trying to reset password");
                progressDialog.dismiss();
                AppUtil.showDialogWithMessage(ForgotPasswordActivity.this, "Something went wrong, please try again!");
            }
        });

    }

    private void startSMSDialog(String code, LoadingProgressDialog progressDialog) {
        twilioVerification = new TwilioVerification(this);
        String mobileNumber = AppUtil.cleanPhoneNumberString(forgotPhoneEditText.getText().toString());
        APIUtils.sendSMSTwilio(mobileNumber, "Your Safely Verification Code is " + code, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                showEnterCodeDialog(progressDialog);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t, "Error when sending SMS with Twilio");
                progressDialog.dismiss();
                Toast.makeText(ForgotPasswordActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private boolean isValidPassword(String text) {
        Pattern pattern;
        Matcher matcher;
        String PASSWORD_PATTERN =
                "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{4,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(text);
        return matcher.matches();
    }

    private String getRandomCode() {
        int count = 6;
        StringBuilder builder = new StringBuilder();
        SecureRandom random = new SecureRandom();
        while (count-- != 0) {
            int character = random.nextInt(9);
            builder.append(String.valueOf(character));
        }
        return builder.toString();
    }

    /**
     * In the password stage the left icon restores the contact stage: the label, the visible
     * fields, the button text and the header title all go back. Otherwise it behaves like the
     * system back action.
     */
    @Override
    public void onLeftIconClicked(View view) {
        if (mContainerPassword != null && mContainerPassword.getVisibility() == View.VISIBLE) {
            mContainerPassword.setVisibility(View.GONE);
            sublabel.setText(R.string.forgot_pwd_label);
            forgotPhoneEditText.setVisibility(View.VISIBLE);
            mContainerPassword.setVisibility(View.GONE);
            passwordValidationView.setVisibility(View.GONE);
            tvContinue.setText("CONTINUE");
            // The button may have been disabled and dimmed by nextButtonState during password
            // entry, so it is re-enabled here for the contact stage.
            tvContinue.setEnabled(true);
            tvContinue.setAlpha(1.0f);
            mHeaderView.setTitle(getString(R.string.header_forgot_password));
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    /**
     * Starts the flow after the continue button has validated the contact input. It builds the
     * shared request, then asks the server to send a code; on success the code-entry fragment
     * appears.
     */
    private void requestForgotPassword() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingProgressDialog progressDialog = LoadingProgressDialog.show(this);
        if (mRequest == null) {
            mForgotRequest = new ForgotPasswordReq();
        }
        // Phone numbers are sent cleaned of formatting, while email text is sent as typed.
        if (isPhoneNumber) {
            mForgotRequest.setPhoneNumber(AppUtil.cleanPhoneNumberString
                    (forgotPhoneEditText.getText().toString()));
        } else {
            mForgotRequest.setEmail(forgotPhoneEditText.getText().toString());
        }
        APIUtils.v2RequestPasswordReset(mForgotRequest, new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                progressDialog.dismiss();
                // The code fragment receives the same value that was just sent, so it can show
                // where the code went.
                initEnterCodeFragment();
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Timber.e(t, "Error while requesting password reset.");
                progressDialog.dismiss();
                // A failed request is reported as an unregistered phone or email, worded by
                // isPhoneNumber.
                failureRequestForgotPassword();
            }
        });
    }

    private void showEnterCodeDialog(LoadingProgressDialog progressDialog) {
        final EnterCodeDialog enterCodeDialog = new EnterCodeDialog();
        enterCodeDialog.showDialog(this, randomCode, getString(R.string.header_forgot_password));
        EditText verificationCode = enterCodeDialog.dialog
                .findViewById(R.id.verification_code_edit_text);
        TextView continueBtn = enterCodeDialog.dialog.findViewById(R.id.continueVerifyBtn);
        TextView sendCodeAgain = enterCodeDialog.dialog.findViewById(R.id.sendCodeAgainBtn);
        View valueLayout = enterCodeDialog.dialog.findViewById(R.id.value_layout);
        valueLayout.setVisibility(View.GONE);
        sendCodeAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                APIUtils.requestPasswordReset(mRequest, new Callback<ForgotPasswordResponse>() {
                    @Override
                    public void onResponse(Call<ForgotPasswordResponse> call,
                                           Response<ForgotPasswordResponse> response) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                        Timber.e(t);
                        progressDialog.dismiss();
                        AppUtil.showDialogWithMessageWithTitle(ForgotPasswordActivity.this,
                                "Oops, try again", "Either Phone is not registered or Invalid, " +
                                        "Please check the number and try again");
                    }
                });

            }
        });
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                mRequest.setCode(verificationCode.getText().toString());
                APIUtils.validatePassword(mRequest, new Callback<ForgotPasswordResponse>() {
                    @Override
                    public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                        progressDialog.dismiss();
                        if (response.body() != null && response.body().getForgotPasswordData() != null &&
                                response.body().getForgotPasswordData().getEmail() != null) {
                            userEmail = response.body().getForgotPasswordData().getEmail();
                        }
                        String subLabel = "Please enter your new password.\nAssociated E-Mail:\n" + userEmail;
                        sublabel.setText(subLabel);
                        forgotPhoneEditText.setVisibility(View.GONE);
                        mContainerPassword.setVisibility(View.VISIBLE);
                        passwordValidationView.setVisibility(View.VISIBLE);
                        tvContinue.setText("SUBMIT");
                        mHeaderView.setTitle(getString(R.string.reset_password_header));
                        enterCodeDialog.dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                        Timber.e(t, "Error while validating password");
                        progressDialog.dismiss();
                        verificationCode.setError("Invalid verification code");
                    }
                });
            }
        });
        verificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() >= 6) {
                    continueBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Adds the code-entry fragment over the screen. The contact value travels in the arguments
     * under the key extra_acc_data.
     */
    private void initEnterCodeFragment() {
        enterCodeFragment = new EnterCodeFragment();

        Bundle params = new Bundle();
        String stringExtra = isPhoneNumber ? mForgotRequest.getPhoneNumber() : mForgotRequest.getEmail() ;
        params.putString("extra_acc_data", stringExtra);
        enterCodeFragment.setArguments(params);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.container_code_fragment, enterCodeFragment);
        // Putting the transaction on the back stack is what lets onVerifyClicked remove the
        // fragment later with popBackStack.
        ft.addToBackStack(null);
        ft.commit();
        // The container starts hidden, so it has to be made visible for the fragment to show.
        findViewById(R.id.container_code_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Called with the code the user typed. The code is stored on the shared request and checked
     * with v2ValidatePassword; success moves the screen into the password stage.
     */
    public void onVerifyClicked(String code) {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        mForgotRequest.setCode(code);
        final LoadingProgressDialog progressDialog = LoadingProgressDialog.show(this);
        APIUtils.v2ValidatePassword(mForgotRequest, new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                progressDialog.dismiss();
                if (response.body() != null && response.body().getForgotPasswordData() != null &&
                        response.body().getForgotPasswordData().getEmail() != null) {
                    // The email from the response is kept only when every level of the body is
                    // present; otherwise userEmail keeps its previous value.
                    userEmail = response.body().getForgotPasswordData().getEmail();
                }
                String subLabel = "Please enter your new password.\nAssociated E-Mail:\n" + userEmail;
                sublabel.setText(subLabel);
                forgotPhoneEditText.setVisibility(View.GONE);
                mContainerPassword.setVisibility(View.VISIBLE);
                passwordValidationView.setVisibility(View.VISIBLE);
                // isValid has not yet been set by any rule check at this point, so the submit
                // button starts in the state from the last check, which is disabled until the
                // first password check passes.
                nextButtonState();
                // From here on every keystroke in the password field re-runs the rule checks.
                setTextWatcherOnPwd();
                tvContinue.setText("SUBMIT");
                mHeaderView.setTitle(getString(R.string.reset_password_header));
                if (enterCodeFragment != null) {
                    // Pops the fragment that initEnterCodeFragment put on the back stack and hides
                    // its container again.
                    getSupportFragmentManager().popBackStack();
                    findViewById(R.id.container_code_fragment).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Timber.e(t);
                progressDialog.dismiss();
                if (enterCodeFragment!= null) {
                    // On failure the screen stays in the code stage and the fragment shows its own
                    // error text.
                    enterCodeFragment.setErrorText();
                }
            }
        });
    }

    /**
     * Sends the same request again, with the same contact value, so the server issues a new code;
     * failures use the same not-registered dialog as the first request.
     */
    public void onResendCodeClicked() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingProgressDialog progressDialog = LoadingProgressDialog.show(this);
        APIUtils.v2RequestPasswordReset(mForgotRequest, new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call,
                                   Response<ForgotPasswordResponse> response) {
                progressDialog.dismiss();
                Toast.makeText(ForgotPasswordActivity.this, "Verification Code has been sent!",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Timber.e(t);
                progressDialog.dismiss();
                failureRequestForgotPassword();
            }
        });
    }

    /**
     * Flips the mask. A null transformation method shows plain text, and a new
     * PasswordTransformationMethod masks it again.
     */
    private void onPasswordShow() {
        isPasswordShowModeOn = !isPasswordShowModeOn;
        mPwdShow.setImageResource(isPasswordShowModeOn ? R.drawable.ic_show : R.drawable.ic_hide);
        passwordEdit.setTransformationMethod(isPasswordShowModeOn ? null : new PasswordTransformationMethod());
        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // text.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    /**
     * Checks the text against four rules, updating one indicator per rule. isValid starts true and
     * any failing rule clears it. For example, abcDEF12 passes all four, while abcdefgh fails both
     * the upper-case rule and the digit-or-special rule.
     */
    private void checkPasswordCombinations(String s) {
        boolean lowerCasePattern = true, upperCasePattern = true, specialCharPattern = true,
                EightCharPattern = true;
        isValid = true;
        // Only ASCII letters count here, so an accented lower-case letter alone does not satisfy
        // this rule.
        Pattern p = Pattern.compile(".*[a-z].*");
        Matcher m = p.matcher(s);
        if (!m.find()) {
            isValid = lowerCasePattern = false;
        }
        passwordValidationView.isLowerCharValid(lowerCasePattern);

        p = Pattern.compile(".*[A-Z].*");
        m = p.matcher(s);
        if (!m.find()) {
            isValid = upperCasePattern = false;
        }
        passwordValidationView.isUpperCharValid(upperCasePattern);

        // a digit or a special character satisfies this rule
        Matcher m1 = Pattern.compile(".*\\d.*").matcher(s);
        // Within the character class, the hyphen, backslash and square brackets are escaped so
        // that each stands for itself, and the caret is literal because it is not first.
        String customChars = "`~!@#$%^&*()\\-_=+\\\\|\\[{\\]};:'\",<.>/?";
        Matcher m2 = Pattern.compile(".*[" + customChars + "].*").matcher(s);
        if (!m1.find() && !m2.find()) {
            isValid = specialCharPattern = false;
        }
        passwordValidationView.isSpecialCharValid(specialCharPattern);

        // find() may start at any index, so this passes when the text ends in at least eight
        // characters with no whitespace; for example, ab cdefghij passes on its last eight.
        p = Pattern.compile("(?=\\S+$).{8,}$");
        m = p.matcher(s);
        if (!m.find()) {
            isValid = EightCharPattern = false;
        }
        passwordValidationView.isEightCharValid(EightCharPattern);

        // The underline turns grey only when all four rules pass.
        if (isValid) {
            mLinePassword.setBackgroundColor(greyColor);
        }
        // Re-evaluated on every check so the submit button follows the latest result.
        nextButtonState();
    }

    /**
     * Fills the shared not-registered message with either phone wording or email wording, chosen
     * by isPhoneNumber.
     */
    private void failureRequestForgotPassword() {
        AppUtil.showDialogWithMessageWithTitle(this,
                getResources().getString(R.string.oops_try_again),
                (isPhoneNumber ?
                        String.format(getResources().getString(R.string.forgot_phone_email_not_registered),
                                getResources().getString(R.string.phone_number),
                                getResources().getString(R.string.number)) :
                        String.format(getResources().getString(R.string.forgot_phone_email_not_registered),
                                getResources().getString(R.string.email_id),
                                getResources().getString(R.string.email_small))));
    }

    /**
     * Registers the listener that runs the rule checks in onTextChanged, so each edit is checked
     * against the full current text.
     */
    private void setTextWatcherOnPwd() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPasswordCombinations(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Enables the continue button at full opacity when isValid is true; otherwise it disables the
     * button and dims it to half opacity.
     */
    public void nextButtonState() {
        if (isValid) {
            tvContinue.setEnabled(true);
            tvContinue.setAlpha(1.0f);
        } else {
            tvContinue.setEnabled(false);
            tvContinue.setAlpha(0.5f);
        }
    }

}
