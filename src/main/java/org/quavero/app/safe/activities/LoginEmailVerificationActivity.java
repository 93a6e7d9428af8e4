/*
 * Hosts the email-code step of login and, once a code is verified, signs the user in and routes
 * them onward. v2VerifyEmail chains three calls: it verifies the code, logs in to the identity
 * server with the email and the stored password, then fetches the member. The result leads to a
 * sign-up resume step, a pending deep link, or MainActivity. If the member fetch reports that the
 * member does not exist, callCreateApiAfterMemberInfoFailed registers one from the decoded token.
 * registerAcc holds the email used throughout, and whichever callback ends the chain closes the
 * progress dialog.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.activities.statusreceive.ReceivedStatusConfirmation;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.fragments.LoginEmailVerificationFragment;
import org.quavero.app.safe.fragments.onboard.EmailVerifyNewFragment;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.models.EmailVerificationResponse;
import org.quavero.app.safe.models.MemberInfo;
import org.quavero.app.safe.models.TokenDecodeResponse;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.JWTUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LoginEmailVerificationActivity extends BaseActivity {

    /**
     * Read from the launching intent and passed on to each new code fragment.
     */
    private String title;
    /**
     * Email being verified; replaced by updatedEmailCodeFragment and used as the address in both
     * verification and registration.
     */
    private String registerAcc = "";

    private LoadingProgressDialog loadingProgressDialog;

    /**
     * After login the received-status flag is checked before the PDF flag, so if both are true the
     * received-status screen wins.
     */
    private boolean isCameFromReceivedStatus;
    private String receivedStatusURL = "";

    private boolean isCameFromDeeplinkPDF;
    private String deeplinkPDFURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_new);
        title = getIntent().getStringExtra("extra_verification_title");
        registerAcc = getIntent().getStringExtra("extra_acc_data");

        if (getIntent().getBooleanExtra("is_coming_from_received_status",false)) {
            isCameFromReceivedStatus = true;
            receivedStatusURL = getIntent().getStringExtra("received_status_url_for_login");
        }

        if (getIntent().getBooleanExtra("is_coming_from_deeplink_pdf",false)) {
            // Both deep-link flows read their URL from the same received_status_url_for_login
            // extra.
            isCameFromDeeplinkPDF = true;
            deeplinkPDFURL = getIntent().getStringExtra("received_status_url_for_login");
        }

        // On recreation the fragment manager restores the existing fragment, so one is added only
        // on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            updatedEmailCodeFragment(registerAcc);
        }
    }

    /**
     * Stores the account and adds a new code fragment carrying the title and account. Because it
     * uses add rather than replace, calling it while a fragment is shown places the new one over
     * the old.
     */
    public void updatedEmailCodeFragment(String acc) {
        registerAcc = acc;
        Bundle args = new Bundle();
        args.putString("extra_verification_title", title);
        args.putString("extra_acc_data", registerAcc);
        addCodeFragment(args);
    }

    private void addCodeFragment(Bundle args) {
        Fragment newFragment = new LoginEmailVerificationFragment();
        newFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.sign_up_container, newFragment);
        transaction.commit();
    }

    /**
     * Swaps the code fragment for the email-entry fragment and records the change on the back
     * stack, so Back returns to the code screen; only the account is passed, not the title.
     */
    public void editEmail(String acc) {
        Bundle args = new Bundle();
        args.putString("extra_acc_data", acc);
        Fragment newFragment = new EmailVerifyNewFragment();
        newFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sign_up_container, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Reuses one dialog instance: the first call creates and shows it, and later calls show the
     * same one again.
     */
    public void showProgressDialog() {
        if (null == loadingProgressDialog)
            loadingProgressDialog = LoadingProgressDialog.show(LoginEmailVerificationActivity.this);
        else
            loadingProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (null != loadingProgressDialog) loadingProgressDialog.dismiss();
    }


    /**
     * Hides the shared dialog on either outcome, so a caller that wants a spinner shows it first;
     * the request sends the current token as a Bearer header.
     */
    public void v2ResendEmailCode(EmailVerification acc) {
        APIUtils.v2ResendEmailVerification(acc, "Bearer " + SafeApp.getCurrentToken(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideProgressDialog();
                Toast.makeText(LoginEmailVerificationActivity.this, "Verification code has been sent successfully.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t);
                hideProgressDialog();
                Toast.makeText(LoginEmailVerificationActivity.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void v2VerifyEmail(String code) {

        // Returns before the dialog is shown, so an offline attempt leaves nothing to hide.
        if (!AppUtil.isConnectedToInternet(LoginEmailVerificationActivity.this)) {
            Toast.makeText(LoginEmailVerificationActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // The request pairs the stored account email with the code the user entered.
        EmailVerification emailVerification = new EmailVerification();
        emailVerification.setEmail(registerAcc);
        emailVerification.setCode(code);

        showProgressDialog();

        // Any reply to the verify call moves on to the identity login with the same email and the
        // password SafeApp holds; only onFailure reports an invalid code.
        APIUtils.v2VerifyEmail(emailVerification, "Bearer " + SafeApp.getCurrentToken(), new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                // Call login api (identity)

                APIUtils.loginIdentityServer(emailVerification.getEmail(), SafeApp.getUserPassword(), new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                        // Nothing past this point runs when the login reply has no body.
                        if (response.body() != null) {
                            if(response.body().getAccess_token() != null){
                                // The access token is saved as part of the credentials and as the
                                // auth token; each token is stored only when present, so a reply
                                // without a refresh token never calls setRefreshToken.
                                SafeApp.setCredentials(emailVerification.getEmail(), SafeApp.getUserPassword(), response.body().getAccess_token());
                                SafeApp.setAuthToken(response.body().getAccess_token());
                            }
                            if(response.body().getRefresh_token() != null){
                                SafeApp.setRefreshToken(response.body().getRefresh_token());
                            }

                            // Runs only after the tokens above are saved; a reply leads to
                            // routing, while a failure either registers the member or clears
                            // credentials.
                            APIUtils.getMember(new Callback<MemberInfo>() {
                                @Override
                                public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response1) {
                                    hideProgressDialog();
                                    //check did the member registration information is completed
                                    // EX; agree terms or enter personal info before
                                    if (response1.body() != null) {
                                        // Routing reads the cached user from SafeApp rather than
                                        // response1, then stores that same object back as the
                                        // current user.
                                        User user = SafeApp.getCurrentUser();
                                        SafeApp.setCurrentUser(user);
                                        Intent intent;
                                        // Checks run in order: a missing zip resumes personal
                                        // info, then a missing mobile number resumes mobile
                                        // verification, then the two deep-link flags, else
                                        // MainActivity. For example, a user with a zip but no
                                        // mobile number goes to mobile verification even when a
                                        // deep link is pending.
                                        if (TextUtils.isEmpty(user.getZip())) {
                                            // Sign up screen and component not done personal info
                                            intent = new Intent(LoginEmailVerificationActivity.this, SignUpNewActivity.class);
                                            intent.putExtra("resume_personal_info", true);
                                        } else if (TextUtils.isEmpty(user.getMobileNumber())) {
                                            // Sign up screen and component not done mobile verifiation
                                            intent = new Intent(LoginEmailVerificationActivity.this, SignUpNewActivity.class);
                                            intent.putExtra("resume_mobile_verification", true);
                                        } else if (isCameFromReceivedStatus) {
                                            intent = new Intent(LoginEmailVerificationActivity.this, ReceivedStatusConfirmation.class);
                                            intent.setData(Uri.parse(receivedStatusURL));
                                        } else if (isCameFromDeeplinkPDF) {
                                            intent = new Intent(LoginEmailVerificationActivity.this, DeepLinkPDFActivity.class);
                                            intent.setData(Uri.parse(deeplinkPDFURL));
                                        } else {
                                            intent = new Intent(LoginEmailVerificationActivity.this, MainActivity.class);
                                        }

                                        // The should-show-enable-dialog flag is raised only when
                                        // no passcode user key is stored.
                                        if (!SafeApp.isUserKeyForPassCodeExist()) {
                                            SafeApp.setShouldShowEnableDialog(true);
                                        }

                                        // New task plus clear task drops every activity in the
                                        // current task, so Back from the destination cannot reach
                                        // the login screens.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        LoginEmailVerificationActivity.this.startActivity(intent);
                                        setResultOk();
                                    }

                                }

                                @Override
                                public void onFailure(Call<MemberInfo> call, Throwable t) {
                                    Timber.e(t);
                                    // call MeberCreate api to complete member registration
                                    String errorMessage = t.getMessage() != null ? t.getMessage() : "Server Error";

                                    // Case-insensitive substring match. Only this message leads to
                                    // registration; any other failure shows its message, clears
                                    // credentials and hides the dialog.
                                    if (errorMessage.toLowerCase().contains("Member does not exists".toLowerCase())) {
                                        callCreateApiAfterMemberInfoFailed();
                                    } else {
                                        Toast.makeText(LoginEmailVerificationActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                                        SafeApp.resetCredentials();
                                        hideProgressDialog();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenResponse> call, Throwable t) {
                        Timber.e(t);
                        hideProgressDialog();
                        Toast.makeText(LoginEmailVerificationActivity.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                    }
                });


            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                // A failure of the verify call is always reported to the user as an invalid code.
                hideProgressDialog();

                Toast.makeText(LoginEmailVerificationActivity.this, "Invalid verification code", Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Builds a user from the account email and the first and last names in the decoded token, with
     * email and message notifications on, and registers it. This is reached only from the member
     * fetch after showProgressDialog ran, which is why loadingProgressDialog is dismissed directly
     * here.
     */
    private void callCreateApiAfterMemberInfoFailed() {
        try {
            // A token that cannot be decoded throws into the catch below, which dismisses the
            // dialog and clears credentials.
            TokenDecodeResponse tokenDecodeResponse = JWTUtils.decoded(SafeApp.getAuth0TokenWithoutBearer());
            final User user = new User();
            user.setEmail(registerAcc);
            user.setFirstName(tokenDecodeResponse.getFirstName());
            user.setLastName(tokenDecodeResponse.getLastName());
            user.setEmailNotification(true);
            user.setMessageNotification(true);

            APIUtils.register(SafeApp.getAuth0Token(), user, new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    FirebaseAnalyticsHelper.logSignInUserCreated(user.getFullName(), user.getEmail());
                    // Analytics
                    AppsFlyerLib.getInstance().trackEvent(LoginEmailVerificationActivity.this, FirebaseEventType.SignUpUserCreated.getTitle(), null);
                    // The analytics id falls back to -1 when the register reply has no body.
                    SafeApp.sendSegmentAnalytics(LoginEmailVerificationActivity.this, FirebaseEventType.SignUpUserCreated.getTitle(), response.body() != null ? response.body().getId() : -1);

                    SafeApp.setShouldShowEnableDialog(false);
                    // Stores the returned user, which is null when the reply has no body.
                    SafeApp.setCurrentUser(response.body());

                    // A newly created member always resumes at personal-info entry in sign-up.
                    Intent intent = new Intent(LoginEmailVerificationActivity.this, SignUpNewActivity.class);
                    intent.putExtra("resume_personal_info", true);
                    clearBackStack(intent);


                    // The sign-up screen is started before this activity finishes with RESULT_OK.
                    setResultOk();


                    loadingProgressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    loadingProgressDialog.dismiss();
                    SafeApp.resetCredentials();
                    Toast.makeText(LoginEmailVerificationActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });

        } catch (Exception e) {
            loadingProgressDialog.dismiss();
            SafeApp.resetCredentials();
            Toast.makeText(LoginEmailVerificationActivity.this, "Something went wrong, please contact us.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Returns RESULT_OK with an empty intent and finishes, so the launching screen learns that
     * login completed.
     */
    private void setResultOk(){
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack and the code fragment first in the list, Back finishes the
        // activity; popBackStack has no entry to pop in that case.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && getSupportFragmentManager().getFragments().get(0) instanceof LoginEmailVerificationFragment) {
            getSupportFragmentManager().popBackStack();
            finish();
        }
        // Credentials are reset only when back leaves this screen, not when leaving the edit-email screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            SafeApp.resetCredentials();
        }
        // When the edit-email entry is on the stack, super pops it and the code fragment returns.
        super.onBackPressed();
    }
}
