/*
 * Runs the sign-up flow in one container, swapping fragments for the sign-up form, personal info,
 * phone entry and code entry. The new user, access token, password and refresh token live in
 * fields that fragments read and write through public getters and setters. Launch extras choose
 * where the flow starts: resuming loads the user and credentials from SafeApp, otherwise the blank
 * form opens and a start event is logged. Phone checks run in three steps: validate the number,
 * update the user on the server, then show the code screen. After the PIN screen returns, the held
 * credentials go back to SafeApp and MainActivity replaces the task.
 */
package org.quavero.app.safe.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.twilio.verification.TwilioVerification;

import okhttp3.ResponseBody;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.fragments.VerificationCodeFragment;
import org.quavero.app.safe.fragments.onboard.AuthenticateDeviceFragment;
import org.quavero.app.safe.fragments.onboard.EmailVerifyNewFragment;
import org.quavero.app.safe.fragments.onboard.PersonalInfoFragment;
import org.quavero.app.safe.fragments.onboard.SignUpNewFragment;
import org.quavero.app.safe.models.EmailPhoneVerificationRes;
import org.quavero.app.safe.models.PhoneVerificationRequest;
import org.quavero.app.safe.models.SmsRequest;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Fragments call its public methods to move between steps and to share the user and tokens it
 * holds.
 */
public class SignUpNewActivity extends BaseActivity {

    /**
     * Last value from AppUtil.getRandomCode. Each send or resend replaces it, and the same value
     * goes into the SMS text and, on resend, to the code fragment.
     */
    private String randomCode;

    /**
     * Kept so network callbacks can mark the phone field in error; it is reassigned whenever a new
     * phone step is shown.
     */
    private AuthenticateDeviceFragment authenticateDeviceFragment;
    /**
     * Latest code-entry fragment; the resend paths hand it the new code.
     */
    private VerificationCodeFragment verificationCodeFragment;

    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private LoadingProgressDialog loadingProgressDialog;

    /**
     * The token is held without the Bearer prefix; each request that needs a header adds it.
     */
    private String mUserToken, mPassword, mRefreshToken;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_new);

        // Resume at personal info: the values are read from SafeApp before resetCredentials runs.
        // startProfilePicActivity and proceedToPinScreen later hand them back to SafeApp.
        if (getIntent().getBooleanExtra("resume_personal_info", false)) {
            mUser = SafeApp.getCurrentUser();
            mUserToken = SafeApp.getAuth0TokenWithoutBearer();
            mPassword = SafeApp.getUserPassword();
            SafeApp.resetCredentials();
            addPersonalInfoFragment();
        }else if(getIntent().getBooleanExtra("resume_mobile_verification", false)){
            mUser = SafeApp.getCurrentUser();
            mUserToken = SafeApp.getAuth0TokenWithoutBearer();
            mPassword = SafeApp.getUserPassword();
            SafeApp.resetCredentials();
            addAuthenticateFragment();
        } else {
            // Fresh sign-up: the form is added rather than replaced, since the container starts
            // empty, and the start event goes to Firebase, AppsFlyer and Segment.
            addSignUpFragment();

            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.SignUpInitiated);
            //Segment & AppsFlyer Call
            AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.SignUpInitiated.getTitle(), null);
            SafeApp.sendSegmentAnalytics(this, FirebaseEventType.SignUpInitiated.getTitle(),0);

        }
    }

    private void addSignUpFragment() {
        SignUpNewFragment signUpNewFragment = new SignUpNewFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.sign_up_container,signUpNewFragment);
        // commitAllowingStateLoss runs the transaction even after state is saved, but the change
        // can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();

    }

    public void addAccountInfoFragment() {
    }

    /**
     * Swaps whatever is in the container for the personal-info form using replace with no
     * back-stack entry, so Back cannot return to the previous step.
     */
    public void addPersonalInfoFragment() {
        //AppsFlyer Call
        AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.SignUpUserInfoAdded.getTitle(), null);
        PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sign_up_container, personalInfoFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the phone step prefilled with mUser's number; mUser must be non-null here.
     */
    public void addAuthenticateFragment() {

        Bundle bundle = new Bundle();
        bundle.putString("mobile", mUser.getMobileNumber());

        authenticateDeviceFragment = new AuthenticateDeviceFragment();
        authenticateDeviceFragment.setArguments(bundle);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sign_up_container, authenticateDeviceFragment);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Entry point from the phone step. Without a user or token it shows the re-login dialog and
     * stops, and an empty number does nothing. Otherwise the number is stored on mUser first,
     * because the first-send path reads it from there. A resend then asks the server to resend,
     * while a first send validates the number before updating the user.
     */
    public void addEnterCodeFragment(String number, boolean is_resend) {
        if (mUser == null || getUserToken() == null) {
            onUserNull();
            return;
        }

        if (!TextUtils.isEmpty(number)) {
            mUser.setMobileNumber(number);
            if (is_resend)
                v2ResendPhoneCode(number);
            else
            newSendVerificationCodeOnMobileApi(); // update mobile no.
        }
    }

    /**
     * Reusing one instance means repeated show and hide pairs act on the same dialog.
     */
    public void showProgressDialog() {
        if(loadingProgressDialog == null)
            loadingProgressDialog = LoadingProgressDialog.show(this);
        else
            loadingProgressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    public void hideProgressDialog(){
        if(loadingProgressDialog != null)
            loadingProgressDialog.dismiss();
    }

    /**
     * Fragments store what they collect through these accessors. The values stay only in this
     * activity until startProfilePicActivity or proceedToPinScreen copies them to SafeApp.
     */
    public void setLocalUser(User user) {
        this.mUser = user;
    }

    public User getLocalUser() {
        return this.mUser;
    }

    public void setUserToken(String userToken) {
        this.mUserToken = userToken;
    }

    /**
     * Returns the token without the Bearer prefix; addEnterCodeFragment treats null as missing.
     */
    public String getUserToken() {
        return this.mUserToken;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getPassword() {
        return this.mPassword;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    /**
     * With back-stack entries, Back only pops the top one, such as a code screen stacked over the
     * phone step. With none, the first listed fragment decides: the sign-up form gets default Back
     * behaviour, and any other step closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // get(0) needs at least one fragment attached, which every start path in onCreate
            // provides.
            boolean isSignUpFragment = getSupportFragmentManager().getFragments().get(0) instanceof SignUpNewFragment;
            if (isSignUpFragment)
                super.onBackPressed();
            else {
                if (!isSignUpFragment) {
                    getSupportFragmentManager().popBackStack();
                    finish();
                }
            }
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Saves mUser to the server, then opens the code screen for any HTTP response, since Retrofit
     * calls onResponse for error statuses too. Only a transport failure shows a toast and marks
     * the phone field.
     */
    public void sendVerificationCodeOnMobileApi() {
        showProgressDialog();
        APIUtils.updateExplicitely(mUser, "Bearer " + getUserToken(), new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideProgressDialog();
                proceedToVerificationCodeFragment(mUser.getMobileNumber());
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                hideProgressDialog();
                // Falls back to a fixed message when the throwable carries none.
                String message = "Something went wrong, please try again.";
                if (t != null && t.getMessage() != null) {
                    message = t.getMessage();
                }
                Toast.makeText(SignUpNewActivity.this, message, Toast.LENGTH_SHORT).show();
                authenticateDeviceFragment.setError();
            }
        });
    }

    /**
     * Step one of the phone check: asks the server whether the number in mUser is valid. On
     * success the dialog stays up, because updatePhone continues the chain and hides it.
     */
    public void newSendVerificationCodeOnMobileApi() {
        showProgressDialog();

        PhoneVerificationRequest req = new PhoneVerificationRequest();
        req.setPhoneNumber(mUser.getMobileNumber());
        APIUtils.verifyPhoneValid(req, new Callback<EmailPhoneVerificationRes>() {
            @Override
            public void onResponse(Call<EmailPhoneVerificationRes> call, Response<EmailPhoneVerificationRes> response) {
                // An empty body, as on an HTTP error, ends the chain with a generic toast.
                if (response.body() == null) {
                    hideProgressDialog();
                    Toast.makeText(SignUpNewActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                EmailPhoneVerificationRes repBody = response.body();

                // On rejection the phone field is marked and the server message is shown. When the
                // data allows proceeding, the dialog offers both modify and continue, otherwise
                // only modify; both pass the fragment's emailValid as the handler.
                if (!repBody.isSuccess()) {
                    hideProgressDialog();
                    authenticateDeviceFragment.setError();
                    if ((repBody.getData() != null) && repBody.getData().isAllowToProceed()) {
                        AppUtil.showValidationDialogWithTwoBtn(SignUpNewActivity.this, getString(R.string.safe), repBody.getMessage(), getString(R.string.modify), getString(R.string.continue_txt), authenticateDeviceFragment.emailValid);
                    } else
                        AppUtil.showValidationDialogWithOneBtn(SignUpNewActivity.this, getString(R.string.safe), repBody.getMessage(), getString(R.string.modify), authenticateDeviceFragment.emailValid);
                    return;
                }

                updatePhone();
            }

            @Override
            public void onFailure(Call<EmailPhoneVerificationRes> call, Throwable t) {
                // Transport failure: logs, hides the dialog and shows the throwable's message
                // through AppUtil.showToastFromBackground.
                Timber.e(t);
                hideProgressDialog();
                AppUtil.showToastFromBackground(SignUpNewActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Logs the user-info event, then stacks a code-entry fragment over the current step with a
     * back-stack entry, so Back returns to the phone step. The bundle marks it as a sign-up phone
     * check and passes the number to display.
     */
    public void proceedToVerificationCodeFragment(String number) {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.SignUpUserInfoAdded);

        //Segment call
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.SignUpUserInfoAdded.getTitle(),0);

        Bundle bundle = new Bundle();
        bundle.putString("extra_verification_title", "Verify Phone Number");
        bundle.putString("extra_acc_data", number);
        bundle.putBoolean("is_from_signup", true);

        verificationCodeFragment = new VerificationCodeFragment();
        verificationCodeFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, then the same pair reused for pop enter and pop
        // exit.
        transaction.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
        transaction.add(R.id.sign_up_container, verificationCodeFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Makes a new random code and texts it through the server. On resend the code fragment first
     * receives the new code. On a first send, a successful call opens a code fragment without the
     * number or sign-up flag. On failure, a first send marks the phone field and a resend toasts.
     */
    public void sendSMSViaServer(boolean is_resend) {

        randomCode = AppUtil.getRandomCode();

        if(is_resend && verificationCodeFragment != null) {
            verificationCodeFragment.releaseLoadingDialog(randomCode);
        }

        showProgressDialog();

        // The SMS text and the fragment must share this one getRandomCode result, or the entered
        // code would not match.
        String smsText = "Your Safely Verification Code is " + randomCode;

        SmsRequest smsRequest = new SmsRequest();
        smsRequest.setText(smsText);
        smsRequest.setMobileNumber(mUser.getMobileNumber());
        APIUtils.sendSMSToUserSignup(smsRequest, SafeApp.getAuth0Token(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                SignUpNewActivity.this.hideProgressDialog();
                if(is_resend){
                    Toast.makeText(SignUpNewActivity.this, "Safely Verification Code has been sent successfully.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("extra_verification_title", "Verify Phone Number");

                verificationCodeFragment = new VerificationCodeFragment();
                verificationCodeFragment.setArguments(bundle);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
                transaction.add(R.id.sign_up_container, verificationCodeFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                SignUpNewActivity.this.hideProgressDialog();
                if(is_resend) {
                    Toast.makeText(SignUpNewActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    return;
                }
                authenticateDeviceFragment.setError();
            }
        });
    }

    /**
     * Same flow as a first send in sendSMSViaServer, but sent through APIUtils.sendSMSTwilio with
     * mUser's number, after a TwilioVerification is constructed with this activity.
     */
    private void sendSmsToUser() {
        randomCode = AppUtil.getRandomCode();

        new TwilioVerification(this);
        showProgressDialog();
        APIUtils.sendSMSTwilio(mUser.getMobileNumber(), "Your Safely Verification Code is " + randomCode, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                SignUpNewActivity.this.hideProgressDialog();

                Bundle bundle = new Bundle();
                bundle.putString("extra_verification_title", "Verify Phone Number");

                verificationCodeFragment = new VerificationCodeFragment();
                verificationCodeFragment.setArguments(bundle);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
                transaction.add(R.id.sign_up_container, verificationCodeFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                SignUpNewActivity.this.hideProgressDialog();

                authenticateDeviceFragment.setError();
            }
        });
    }

    /**
     * Makes a fresh code, passes it to the current code fragment if one exists, then texts it.
     * Success only hides the dialog; failure also toasts.
     */
    public void resendCode() {

        randomCode = AppUtil.getRandomCode();

        if(verificationCodeFragment != null) {
            verificationCodeFragment.releaseLoadingDialog(randomCode);
        }

        showProgressDialog();
        APIUtils.sendSMSTwilio(mUser.getMobileNumber(), "Your Safely Verification Code is " + randomCode, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                SignUpNewActivity.this.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                SignUpNewActivity.this.hideProgressDialog();
                Toast.makeText(SignUpNewActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Email variant of the code screen: the flag marks an email check, and this overload passes no
     * address.
     */
    public void addEmailCodeFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_verification_email", true);
        bundle.putString("extra_verification_title", "Verify Your Email");

        verificationCodeFragment = new VerificationCodeFragment();
        verificationCodeFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
        transaction.add(R.id.sign_up_container, verificationCodeFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }


    /**
     * Goes straight to PIN setup through proceedToPinScreen; no email step runs here.
     */
    public void proceedToEmailVerification() {
        proceedToPinScreen();
    }

    /**
     * Replaces the container with the email edit form and records a back-stack entry, so Back
     * returns to the previous step.
     */
    public void editEmail(String email) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_acc_data", email);

        EmailVerifyNewFragment emailVerifyFragment = new EmailVerifyNewFragment();
        emailVerifyFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sign_up_container, emailVerifyFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as the overload above, plus the address to show.
     */
    public void addEmailCodeFragment(String email) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_verification_email", true);
        bundle.putString("extra_verification_title", "Verify Your Email");
        bundle.putString("extra_acc_data", email);

        verificationCodeFragment = new VerificationCodeFragment();
        verificationCodeFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
        transaction.add(R.id.sign_up_container, verificationCodeFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Pops the top entry, then stacks a fresh email code screen for the new address; both
     * transactions are queued and run in that order.
     */
    public void updatedEmailCodeFragment(String email) {
        getSupportFragmentManager().popBackStack();
        addEmailCodeFragment(email);
    }

    /**
     * Starts PIN setup without asking for a result and closes this activity, so the held
     * credentials are not copied to SafeApp here.
     */
    public void startPinDialerActivity() {
        Intent intent = new Intent(this, PinDialerActivity.class);
        intent.putExtra("is_from_signup", true);
        startActivity(intent);
        getSupportFragmentManager().popBackStack();
        finish();
    }

    /**
     * Final step: copies the held user, password and both tokens into SafeApp and identifies the
     * user to Segment, so MainActivity finds them at start. The two flags start it in a new task
     * and clear every earlier activity from it.
     */
    public void startProfilePicActivity() {
        SafeApp.setCurrentUser(mUser);
        SafeApp.setCredentials(mUser.getEmail(), mPassword, "");
        SafeApp.setAuthToken(mUserToken);
        SafeApp.setRefreshToken(mRefreshToken);
        SafeApp.segmentIdentify(this, mUser);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("is_from_signup", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        getSupportFragmentManager().popBackStack();
        finish();
    }

    /**
     * Request code that ties the PIN screen's result back to onActivityResult.
     */
    private final int REQUEST_PIN_SET_UP = 1001;

    /**
     * Writes the credentials to SafeApp before PIN setup starts, then waits for its result;
     * startProfilePicActivity writes the same values again.
     */
    private void proceedToPinScreen() {
        SafeApp.setCurrentUser(mUser);
        SafeApp.setCredentials(mUser.getEmail(), mPassword, "");
        SafeApp.setAuthToken(mUserToken);
        SafeApp.setRefreshToken(mRefreshToken);

        //Go by PIn screen
        Intent intent = new Intent(this, PinDialerActivity.class);
        intent.putExtra("is_from_signup", true);
        startActivityForResult(intent,REQUEST_PIN_SET_UP);
    }

    /**
     * The dialog cannot be cancelled by touch or Back, so OK is the only exit; it calls
     * clearBackStack with LoginActivity and closes this screen. Any exception while building the
     * dialog is printed and swallowed.
     */
    public void onUserNull() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage("Oops, unable to get your details due to network error, please login to continue.")
                    .setPositiveButton("OK", (dialog, which) -> {
                        clearBackStack(LoginActivity.class);
                        finish();
                    })
                    .show();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            AppUtil.updateDialogButtonColor(alertDialog, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step two: saves mUser, which now holds the new number, with the Bearer header. Any HTTP
     * response opens the code screen; only a transport failure toasts and marks the phone field.
     */
    public void updatePhone() {
        APIUtils.v2UpdateExplicitely(mUser, "Bearer " + getUserToken(), new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                hideProgressDialog();
                proceedToVerificationCodeFragment(mUser.getMobileNumber());
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Timber.e(t);
                hideProgressDialog();
                String message = "Something went wrong, please try again.";
                if (t.getMessage() != null) {
                    message = t.getMessage();
                }
                Toast.makeText(SignUpNewActivity.this, message, Toast.LENGTH_SHORT).show();
                authenticateDeviceFragment.setError();
            }
        });
    }

    /**
     * Any result for the PIN request, including a cancel, finishes sign-up, since resultCode is
     * not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_PIN_SET_UP)
            startProfilePicActivity();

    }

    /**
     * Rebuilds the phone step with the number to edit, replacing the current fragment without a
     * back-stack entry and updating the field the callbacks use.
     */
    public void onNumberEdit(String number) {
        Bundle bundle = new Bundle();
        bundle.putString("mobile",number);

        authenticateDeviceFragment = new AuthenticateDeviceFragment();
        authenticateDeviceFragment.setArguments(bundle);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sign_up_container, authenticateDeviceFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Resend path: checks connectivity first and stops with a toast when offline. The request
     * carries only the token. After any HTTP response the number is passed on to the code screen,
     * while a failure shows its message in a dialog.
     */
    private void v2ResendPhoneCode(String number){
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();
        APIUtils.v2ResendPhoneVerification("Bearer " + getUserToken(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideProgressDialog();
                proceedToVerificationCodeFragment(number);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                hideProgressDialog();
                AppUtil.showDialogWithMessage(SignUpNewActivity.this, t.getMessage());
            }
        });
    }

}
