/*
 * Runs the sign-in screen. It checks the email-or-phone and password fields, then sends them to
 * the identity-server login. The reply passes through LoginTokenCallback and then
 * MemberInfoCallback, which read this activity's deep-link fields to pick the next screen. Text
 * watchers recolor the continue button on every edit. When the member lookup finds no member,
 * callCreateApiAfterMemberInfoFailed registers one from the token's names and sends the user to
 * sign-up. The email-verification helpers open a verification screen for result, and this screen
 * closes once that screen returns OK.
 */
package org.quavero.app.safe.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.LoginEmailVerificationActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.models.TokenDecodeResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.JWTUtils;
import org.quavero.app.safe.utils.ValidationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LoginActivity extends BaseActivity {


    private String TAG = LoginActivity.class.getSimpleName();
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView continueBtn;
    /**
     * Last outcome of validateInputs, written only through updateGoodToGo.
     */
    private boolean isGoodToGo;
    private int colorActivated;
    private int colorDeactivated;
    private TextView passcodeBtn;
    private ImageView mPwdShow;
    /**
     * Starts false, so the password stays masked until the eye icon is tapped the first time.
     */
    private boolean isPasswordShowModeOn;
    /**
     * Package-private because MemberInfoCallback reads these deep-link fields directly to choose
     * its target screen.
     */
    boolean isCameFromReceivedStatus;
    boolean isComingFromDeeplinkPDF;
    /**
     * Defaults to empty, while deeplinkPDFURL defaults to null; onCreate overwrites the URL only
     * when the matching flag extra is true.
     */
    String receivedStatusURL = "";
    String deeplinkPDFURL;
    private LinearLayout linearJoinNowContainer;
    /**
     * Request code for the verification screen; onActivityResult matches against it.
     */
    private int LOGIN_VERIFY_ACTIVITY = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailEdit = findViewById(R.id.et_email);
        passwordEdit = findViewById(R.id.et_password);
        passcodeBtn = findViewById(R.id.passcode_btn);

        // If the flag is true but the URL extra is absent, getStringExtra returns null, which
        // replaces the empty default.
        if (getIntent().getBooleanExtra("is_coming_from_received_status", false)) {
            isCameFromReceivedStatus = true;
            receivedStatusURL = getIntent().getStringExtra("received_status_url_for_login");
        }

        if (getIntent().getBooleanExtra("is_coming_from_deeplink_pdf", false)) {
            isComingFromDeeplinkPDF = true;
            deeplinkPDFURL = getIntent().getStringExtra("deeplink_url_for_login");
        }

        emailEdit.clearFocus();

        TextView forgotBtn = findViewById(R.id.forgot_password);
        continueBtn = findViewById(R.id.continueBtn);

        TextView signUphint = findViewById(R.id.signuphint);
        linearJoinNowContainer = findViewById(R.id.linear_join_now_container);
        // Sign-up and forgot-password open on top of this screen without finishing it, so Back
        // returns here.
        signUphint.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, SignUpNewActivity.class)));
        forgotBtn.setOnClickListener(view -> startActivity(new Intent(this, ForgotPasswordActivity.class)));

        mPwdShow = findViewById(R.id.iv_password);
        mPwdShow.setOnClickListener(view -> {
            onPasswordShow();
        });

        passcodeBtn.setOnClickListener(view -> {

        });

        // Both watchers re-run validateInputs after every edit, so the button color follows the
        // current pair of field values.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateInputs();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateInputs();
            }
        });

        colorActivated = ContextCompat.getColor(this, R.color.colorPrimary);
        colorDeactivated = ContextCompat.getColor(this, R.color.color_red_alpha_less);

        continueBtn.setOnClickListener(v -> {

            String email = emailEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            // String.matches needs the whole string to match, so "5551234567" counts as a phone
            // number while "555-1234" and an empty string do not.
            boolean isphoneNumber = email.matches("\\d+"); // digits only: treated as a phone number


            // Checks run in this order: empty identifier, empty password, then format. The first
            // failure marks its field, focuses it and stops the click.
            if (TextUtils.isEmpty(email)) {
                emailEdit.setError(getString(R.string.empty_email_phone_invalid_text));
                emailEdit.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                passwordEdit.setError(getString(R.string.password_invalid_text));
                passwordEdit.requestFocus();
                return;
            }
            if (isphoneNumber) {
                // Requires exactly ten digits: "5551234567" passes, while a nine-digit "555123456"
                // gets the phone error.
                if (email.length() < 10 || email.length() > 10) {
                    emailEdit.setError(getString(R.string.phone_invalid_text));
                    emailEdit.requestFocus();
                    return;
                }
            } else {
                if (!ValidationHelper.isValidEmail(email)) {
                    emailEdit.setError(getString(R.string.email_invalid_text));
                    emailEdit.requestFocus();
                    return;
                }
            }


            // Connectivity is checked before the loading dialog is created, so an offline tap
            // leaves no dialog on screen.
            if (!AppUtil.isConnectedToInternet(this)) {
                Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            // This dialog travels down the callback chain, and whichever callback ends the flow
            // dismisses it.
            LoadingProgressDialog loadingDialog = LoadingProgressDialog.show(LoginActivity.this);


            // The callback keeps a reference to this activity and the raw credentials so later
            // steps can store them and route the user.
            APIUtils.loginIdentityServer(email, password, new LoginTokenCallback(this, email, password, loadingDialog));

        });


        // Set by whatever launched this screen after a session ended; it only shows a toast and
        // does not change the login flow.
        if (getIntent().getBooleanExtra("extra_expired_session", false)) {
            Toast.makeText(this, R.string.sessin_expired, Toast.LENGTH_SHORT).show();
            Timber.i("Session expired");
        }
    }

    /**
     * Reached from MemberInfoCallback when the server reports no member. Builds a User from the
     * email field, the first and last names decoded from the stored token, and both notification
     * settings on, then registers it with the bearer token. Retrofit calls onResponse for any HTTP
     * reply, so the success branch also runs on error statuses. There the current user becomes the
     * body, which may be null.
     */
    final void callCreateApiAfterMemberInfoFailed(LoadingProgressDialog loadingDialog) {
        try {

            // If the token cannot be decoded, the exception goes to the catch below, which resets
            // credentials and shows a generic toast.
            final TokenDecodeResponse tokenDecodeResponse = JWTUtils.decoded(SafeApp.getAuth0TokenWithoutBearer());

            final User user = new User();
            user.setEmail(emailEdit.getText().toString());
            user.setFirstName(tokenDecodeResponse.getFirstName());
            user.setLastName(tokenDecodeResponse.getLastName());
            user.setEmailNotification(true);
            user.setMessageNotification(true);

            APIUtils.register(SafeApp.getAuth0Token(), user, new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, final Response<User> response) {
                    FirebaseAnalyticsHelper.logSignInUserCreated(user.getFullName(), user.getEmail());
                    AppsFlyerLib.getInstance().trackEvent(LoginActivity.this, FirebaseEventType.SignUpUserCreated.getTitle(), null);
                    // Falls back to id 0 when the register reply has no body.
                    SafeApp.sendSegmentAnalytics(LoginActivity.this, FirebaseEventType.SignUpUserCreated.getTitle(), response.body() != null ? response.body().getId() : 0);
                    SafeApp.setShouldShowEnableDialog(false);
                    SafeApp.setCurrentUser(response.body());
                    Intent intent = new Intent(LoginActivity.this, SignUpNewActivity.class);
                    // Tells the sign-up screen to resume at the personal-info step for the account
                    // that was just created.
                    intent.putExtra("resume_personal_info", true);
                    clearBackStack(intent);
                    finish();
                    loadingDialog.dismiss();

                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    Timber.e(t, "Error when registering user");
                    loadingDialog.dismiss();
                    SafeApp.resetCredentials();
                    Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // Every failure path dismisses the dialog and clears stored credentials, so the next
            // attempt starts from a clean login.
            loadingDialog.dismiss();
            SafeApp.resetCredentials();
            Toast.makeText(LoginActivity.this, "Something went wrong, please contact us.", Toast.LENGTH_SHORT).show();
            Timber.e(e);
        }

    }


    /**
     * The join-now link shows only while both fields are empty. INVISIBLE still keeps its space in
     * the layout, unlike GONE.
     */
    private void checkJoinNowContainer() {
        if (emailEdit.getText().toString().length() == 0 && passwordEdit.getText().toString().length() == 0) {
            linearJoinNowContainer.setVisibility(View.VISIBLE);
        } else {
            linearJoinNowContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Flips the mask on each tap: a null transformation shows plain text and a new
     * PasswordTransformationMethod hides it. The cursor is then moved back to the end of the text.
     */
    private void onPasswordShow() {
        isPasswordShowModeOn = !isPasswordShowModeOn;
        mPwdShow.setImageResource(isPasswordShowModeOn ? R.drawable.ic_show : R.drawable.ic_hide);
        passwordEdit.setTransformationMethod(isPasswordShowModeOn ?
                null : new PasswordTransformationMethod());
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    /**
     * Offers to resend the verification email using the token passed in. The resend button
     * re-checks connectivity and shows the loading dialog again, and ResendEmailCallback dismisses
     * it. BadTokenException is caught for when the activity window is already gone.
     */
    private void showUnverifiedEmailDialog(String token, String email, LoadingProgressDialog loadingDialog) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage(getResources().getString(R.string.unverfied_email_text))
                    .setNegativeButton("RESEND VERIFICATION EMAIL", (dialogInterface, i) -> {
                        if (!AppUtil.isConnectedToInternet(LoginActivity.this)) {
                            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        EmailVerification emailVerification = new EmailVerification();
                        emailVerification.setEmail(email);
                        APIUtils.resendEmailVerification(emailVerification, token,
                                new ResendEmailCallback(this, loadingDialog));
                    })
                    .setPositiveButton("CANCEL", (dialogInterface, i) -> {

                    })
                    .show();
            // A touch outside the dialog does not close it; the user must pick one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            AppUtil.updateDialogButtonColor(dialog, LoginActivity.this);
        } catch (WindowManager.BadTokenException e) {
            Timber.e(e);
        }
    }

    /**
     * Mirrors the click handler's order but accepts only input that ValidationHelper.isValidEmail
     * approves. A ten-digit phone number therefore leaves the button in colorDeactivated, while
     * the click handler will still submit it.
     */
    private void validateInputs() {
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(email)) {
            updateGoodToGo(false);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            updateGoodToGo(false);
            return;
        }

        if (!ValidationHelper.isValidEmail(email)) {
            updateGoodToGo(false);
            return;
        }

        updateGoodToGo(true);
    }

    /**
     * Only the text color and the flag change; the click handler runs its own checks whatever this
     * state is.
     */
    private void updateGoodToGo(boolean isGoodToGo) {
        this.isGoodToGo = isGoodToGo;
        continueBtn.setTextColor(isGoodToGo ? colorActivated : colorDeactivated);
    }

    /**
     * Clears both fields before sending, so the email comes from the EmailVerification object
     * rather than the field. Every reply dismisses the dialog and opens the verification screen,
     * and only a network failure shows the toast.
     */
    private void v2ResendEmailCode(EmailVerification emailVerification, LoadingProgressDialog loadingDialog) {
        emailEdit.requestFocus();
        passwordEdit.setText("");
        emailEdit.setText("");

        APIUtils.v2ResendEmailVerification(emailVerification, "Bearer " + SafeApp.getCurrentToken(),
                new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        loadingDialog.dismiss();
                        addEmailCodeActivity(emailVerification.getEmail());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        loadingDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Something went wrong, please contact us.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Passes the received-status and PDF deep-link state on so the verification screen can route
     * the user the same way. It starts for result under LOGIN_VERIFY_ACTIVITY.
     */
    public void addEmailCodeActivity(String email) {
        Intent intent = new Intent(this, LoginEmailVerificationActivity.class);
        intent.putExtra("extra_verification_email", true);
        intent.putExtra("extra_verification_title", "Verify Your Email");
        intent.putExtra("extra_acc_data", email);
        intent.putExtra("is_coming_from_received_status", isCameFromReceivedStatus);
        intent.putExtra("received_status_url_for_login", receivedStatusURL);
        intent.putExtra("is_coming_from_deeplink_pdf", isComingFromDeeplinkPDF);
        intent.putExtra("deeplink_url_for_login", deeplinkPDFURL);
        startActivityForResult(intent, LOGIN_VERIFY_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the verification screen closes this one; a cancelled verification
        // leaves the login form open.
        if (requestCode == LOGIN_VERIFY_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }


}
