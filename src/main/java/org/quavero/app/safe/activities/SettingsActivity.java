/*
 * Shows the account settings screen, sends each tapped row to its own screen, dialog or network
 * action, and keeps three notification and badge switches in step with the server. On start, the
 * screen fetches the member record; updateUserInfo then copies the cached user's flags onto the
 * switches and attaches their listeners. Each switch change goes through one network request, and
 * on failure the switch is flipped back with its listener detached, so the revert does not fire
 * another request. Sign-out, account switch and account deletion all end in openLoginScreen, which
 * clears stored credentials and restarts at the login screen. An email edit runs as a fragment in
 * a container on this screen, and a phone edit runs as a separate activity.
 */
package org.quavero.app.safe.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.onboarding.PasscodeLockActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.enums.NotificationPrefType;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.firebase.analytics.OtherEventType;
import org.quavero.app.safe.fragments.EditEmailFragment;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.AddDeviceTokenRequest;
import org.quavero.app.safe.models.BadgeStatusRequest;
import org.quavero.app.safe.models.MemberInfo;
import org.quavero.app.safe.models.NotificationUpdateRequest;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.models.referral.ReferralLink;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {

    /**
     * Request code for the profile editor; a RESULT_OK reply only marks refreshMainScreen and does
     * not reload anything here.
     */
    private static final int REQUEST_CODE_EDIT_PROFILE = 1001;
    /**
     * Request code for the phone editor opened when a text-notification change is refused; a
     * RESULT_OK reply starts a token refresh followed by a member reload.
     */
    private static final int REQUEST_CODE_PHONE = 1044;

    /**
     * Hosts EditEmailFragment; it is made visible when that fragment is added and hidden again
     * when the fragment is popped, either by back or by the fragment's listener.
     */
    private FrameLayout mfragmentContainer;
    /**
     * Set once the profile editor returns RESULT_OK, and turned into this activity's own RESULT_OK
     * when back finally closes the screen.
     */
    private boolean refreshMainScreen;

    /**
     * Bound in initViews but given listeners only by updateUserInfo, so they send nothing until
     * the first member fetch has finished.
     */
    private SwitchCompat messageSwitch,emailSwitch,badgeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    /**
     * Wires every row to onClick, then binds the switches before calling fetchUpdatedUserApi,
     * because its callback writes to those fields; calling it earlier would reach null switches.
     */
    private void initViews() {
        findViewById(R.id.txt_edit_profile).setOnClickListener(this);
        findViewById(R.id.txt_credit_cards).setOnClickListener(this);
        findViewById(R.id.txt_insurance).setOnClickListener(this);
        findViewById(R.id.txt_emergency_contact).setOnClickListener(this);
        findViewById(R.id.txt_passcode_lock).setOnClickListener(this);
        findViewById(R.id.txt_remembered_devices).setOnClickListener(this);
        findViewById(R.id.txt_help_center).setOnClickListener(this);
        findViewById(R.id.txt_send_feedback).setOnClickListener(this);
        findViewById(R.id.txt_disclosures).setOnClickListener(this);
        findViewById(R.id.txt_user_agreement).setOnClickListener(this);
        findViewById(R.id.txt_terms_of_service).setOnClickListener(this);
        findViewById(R.id.txt_privacy_policy).setOnClickListener(this);
        findViewById(R.id.txt_notice_of_privacy_practices).setOnClickListener(this);
        findViewById(R.id.txt_telehealth_services).setOnClickListener(this);
        findViewById(R.id.txt_hipaa_consent).setOnClickListener(this);
        findViewById(R.id.txt_informed_consent).setOnClickListener(this);
        findViewById(R.id.txt_hiv_consent).setOnClickListener(this);
        findViewById(R.id.txt_delete_account).setOnClickListener(this);
        findViewById(R.id.txt_rate_app).setOnClickListener(this);
        findViewById(R.id.txt_signout).setOnClickListener(this);
        findViewById(R.id.txt_switch_account).setOnClickListener(this);
        findViewById(R.id.txt_resource_name).setOnClickListener(this);
        findViewById(R.id.txt_share_app).setOnClickListener(this);

        mfragmentContainer = findViewById(R.id.sign_up_container);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        setVersionName();

        messageSwitch = findViewById(R.id.switch_message);
        emailSwitch = findViewById(R.id.switch_email);
        badgeSwitch = findViewById(R.id.switch_safe_badge);

        fetchUpdatedUserApi(LoadingProgressDialog.show(this));

    }

    /**
     * Writes the version name after a fixed prefix into the footer label.
     */
    private void setVersionName() {
        final TextView textViewVersion = findViewById(R.id.txt_version_name);
        textViewVersion.setText("ver.:" + AppUtil.getVersionName(this));
    }

    /**
     * Dispatches on the view id. Only credit cards, insurance and switch account check
     * connectivity here and toast instead of proceeding. Delete account and sign-out check later,
     * inside their API methods, after the user confirms. Legal documents all open the same web
     * view and are told apart only by the doc_type extra.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_edit_profile) {
            startActivityForResult(new Intent(this, EditProfileActivity.class), REQUEST_CODE_EDIT_PROFILE);
        } else if (id == R.id.txt_credit_cards) {
            if(!AppUtil.isConnectedToInternet(SettingsActivity.this))
            {
                Toast.makeText(SettingsActivity.this,getString(R.string.err_no_internet),Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(this, CreditCardsActivity.class));
        } else if (id == R.id.txt_insurance) {
            if(!AppUtil.isConnectedToInternet(SettingsActivity.this))
            {
                Toast.makeText(SettingsActivity.this,getString(R.string.err_no_internet),Toast.LENGTH_SHORT).show();
                return;
            }

            Intent mainIntent = new Intent(SettingsActivity.this, MyInsuranceActivityNew.class);
            mainIntent.putExtra("is_from_home_screen", true);
            startActivity(mainIntent);
        } else if (id == R.id.txt_emergency_contact) {
            startActivity(new Intent(this, EmergencyContactActivity.class));
        } else if (id == R.id.txt_passcode_lock) {
            startActivity(new Intent(this, PasscodeLockActivity.class));
        } else if (id == R.id.txt_remembered_devices) {
            Toast.makeText(getApplicationContext(), getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.txt_help_center) {
            startActivity(new Intent(this, FAQActivity.class));
        } else if (id == R.id.txt_send_feedback) {
            startActivity(new Intent(this, SendFeedbackActivity.class));
        } else if (id == R.id.txt_disclosures) {
            startActivity(new Intent(this, DisclosuresActivity.class));
        } else if (id == R.id.txt_user_agreement) {
            // The user agreement item has no action.
        } else if (id == R.id.txt_terms_of_service) {
            Intent intent = new Intent(this, TermsConditionActivity.class);
            intent.putExtra("is_coming_from_settings", true);
            startActivity(intent);
        } else if (id == R.id.txt_privacy_policy) {
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent.putExtra("doc_type", WebViewActivity.PRIVACY_POLICY);
            startActivity(intent);
        } else if (id == R.id.txt_notice_of_privacy_practices) {
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent.putExtra("doc_type", WebViewActivity.NOTICE_OF_PRIVACY_PRACTICES);
            startActivity(intent);
        } else if (id == R.id.txt_telehealth_services) {
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent.putExtra("doc_type", WebViewActivity.TELEHEALTH_SERVICES);
            startActivity(intent);
        } else if (id == R.id.txt_hipaa_consent) {
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent.putExtra("doc_type", WebViewActivity.HIPAA_CONSENT);
            startActivity(intent);
        } else if (id == R.id.txt_informed_consent) {
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent.putExtra("doc_type", WebViewActivity.INFORMED_CONSENT);
            startActivity(intent);
        } else if (id == R.id.txt_hiv_consent) {
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent.putExtra("doc_type", WebViewActivity.HIV_CONSENT);
            startActivity(intent);
        } else if (id == R.id.txt_delete_account) {
            onAccountDeleteClicked();
        } else if (id == R.id.txt_rate_app) {
            rateApp();
        } else if (id == R.id.txt_signout) {
            onSignOutClicked();
        } else if (id == R.id.txt_switch_account) {
            if(!AppUtil.isConnectedToInternet(SettingsActivity.this))
            {
                Toast.makeText(SettingsActivity.this,getString(R.string.err_no_internet),Toast.LENGTH_SHORT).show();
                return;
            }

            onSwitchAccountClicked();
        } else if (id == R.id.txt_resource_name) {
            startActivity(new Intent(this, ResourcesActivity.class));
        }else if (id == R.id.txt_share_app) {
            getReferralLink();
        }
    }

    /**
     * Logs the event once, then tries the store app's market scheme; if no app handles it,
     * startActivity throws ActivityNotFoundException and the same request is retried as a web
     * page, which any browser can open.
     */
    public void rateApp() {
        try {
            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.Love_SAFE_YES);
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    /**
     * Appends the fixed application id as an id query parameter to the given base, for example the
     * market base becomes base?id= plus that id. NO_HISTORY keeps the store page off the back
     * stack. On API 21 and above, MULTIPLE_TASK with NEW_DOCUMENT opens it as its own document
     * task. Older versions use CLEAR_WHEN_TASK_RESET instead.
     */
    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, "com.example.app")));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Asks for confirmation in a dialog that outside taps cannot dismiss. On Yes, the logout is
     * recorded in both analytics services before the logout request is sent, so it is counted even
     * if that request later fails or the device is offline.
     */
    private void onSignOutClicked() {
        String app_name="SAFELY";

        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(app_name)
                .setMessage(getString(R.string.confirm_logout))
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();

                    FirebaseAnalyticsHelper.logEvent(FirebaseEventType.UserLoggedOut);
                    Analytics.with(SettingsActivity.this).track(FirebaseEventType.UserLoggedOut.getTitle());

                    onConfirmSignOut();

                }).setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                }).show();

        alertDialog.setCanceledOnTouchOutside(false);
        AppUtil.updateDialogButtonColor(alertDialog, this);

    }

    /**
     * Sign-out and account switch share hitApiToLogout; only sign-out sends the analytics events
     * first.
     */
    private void onConfirmSignOut() {
        hitApiToLogout();
    }

    /**
     * A profile edit only flags a refresh for the caller, while a confirmed phone change refreshes
     * tokens before the member is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 200) {
                hitApiToLogout();
            }
        }
        else if(requestCode == REQUEST_CODE_EDIT_PROFILE){
            if(resultCode == RESULT_OK){
                refreshMainScreen = true;
            }
        }else if (requestCode == REQUEST_CODE_PHONE) {
            if (resultCode == RESULT_OK) {
                fetchRefreshToken();
            }
        }
    }

    /**
     * Switching accounts means logging out to the login screen after a Yes; unlike sign-out, no
     * analytics events are sent.
     */
    private void onSwitchAccountClicked() {
        String app_name="SAFELY";

        AlertDialog alertDialog=new AlertDialog.Builder(this,R.style.AlertDialogStyle)
                .setTitle(app_name)
                .setMessage(getString(R.string.confirm_account_switch))
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();

                    hitApiToLogout();

                }).setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                }).show();

        alertDialog.setCanceledOnTouchOutside(false);
        AppUtil.updateDialogButtonColor(alertDialog, this);

    }

    /**
     * Marks this device's token as logged out on the server and then clears local state. Any HTTP
     * response, including an error status, counts as done and leads to openLoginScreen. Only a
     * transport failure leaves the user signed in, with the spinner dismissed.
     */
    private void hitApiToLogout() {

        if(!AppUtil.isConnectedToInternet(SettingsActivity.this))
        {
            Toast.makeText(SettingsActivity.this,getString(R.string.err_no_internet),Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);

        AddDeviceTokenRequest request = new AddDeviceTokenRequest();
        request.setDeviceToken(SafeApp.getDevicetoken());
        request.setLoggedIn(false);
        request.setDeviceType("android");

        // Tell the server this device is no longer logged in
        APIUtils.addDeviceDetail(this, request, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Timber.i("Log out successfully.");
                dialog.dismiss();

                // clear user data from firebase analytics
                FirebaseAnalyticsHelper.resetSafelyUserData(SafeApp.getFirebaseAnalytics());
                // An empty id detaches later crash reports from the signed-out user.
                FirebaseCrashlytics.getInstance().setUserId("");
                // Open Login Screen.
                openLoginScreen();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t, "Error while trying to log out.");
                dialog.dismiss();
            }
        });
    }

    /**
     * Settles passcode prompts before wiping the session. A pending enable request is replaced by
     * a request to show the enable dialog. A stored passcode that is not enabled is erased
     * together with the touch setting, and the dialog is requested as well. NEW_TASK with
     * CLEAR_TASK removes every activity under the login screen, so back cannot return to a
     * signed-in screen, and finish closes this one.
     */
    private void openLoginScreen() {

        if (SafeApp.isToSetEnablePassCode()) {
            SafeApp.setIsToEnablePassCode(false);
            SafeApp.setShouldShowEnableDialog(true);
        }

        if(!SafeApp.isPasscodeEnabled() && !TextUtils.isEmpty(SafeApp.getPasscode())) {
            SafeApp.setPasscode("");
            SafeApp.setPasscodeEnable(false);
            SafeApp.setTouchEnable(false);
            SafeApp.setShouldShowEnableDialog(true);
        }


        // Clear all existing credentials from app.
        SafeApp.resetCredentials();
        SafeApp.clearCampainType();
        Intent mainIntent = new Intent(SettingsActivity.this, LoginActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Same confirmation pattern as sign-out; the delete request runs only after Yes.
     */
    private void onAccountDeleteClicked() {
        String app_name="SAFELY";

        AlertDialog alertDialog=new AlertDialog.Builder(this,R.style.AlertDialogStyle)
                .setTitle(app_name)
                .setMessage(getString(R.string.confirm_account_delete))
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();

                    hitApiToDeleteAccount();

                }).setNegativeButton("No", (dialog, which) -> dialog.dismiss()).show();

        alertDialog.setCanceledOnTouchOutside(false);
        AppUtil.updateDialogButtonColor(alertDialog, this);

    }


    /**
     * Only a successful HTTP status deletes locally. The user's email and names are read into the
     * analytics properties before openLoginScreen resets credentials, so this order must stay. An
     * error status or a transport failure just closes the spinner and leaves the user signed in.
     */
    private void hitApiToDeleteAccount() {

        if(!AppUtil.isConnectedToInternet(SettingsActivity.this))
        {
            Toast.makeText(SettingsActivity.this,getString(R.string.err_no_internet),Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);

        APIUtils.deleteAccount(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (!response.isSuccessful()) {
                    Timber.e("Delete account request returned status %d.", response.code());
                    dialog.dismiss();
                    return;
                }

                FirebaseAnalyticsHelper.logEvent(FirebaseEventType.UserDeletedAccount);

                Properties properties = new Properties();
                // The email is sent as the userId property.
                properties.putValue("userId", SafeApp.getCurrentUser().getEmail());
                properties.putValue("First Name", SafeApp.getCurrentUser().getFirstName());
                properties.putValue("Last Name", SafeApp.getCurrentUser().getLastName());
                properties.putValue(OtherEventType.DELETE.getTitle(), true);
                SafeApp.sendSegmentAnalytics(SettingsActivity.this,OtherEventType.DELETE.getTitle(),properties);

                Analytics.with(SettingsActivity.this).track(FirebaseEventType.UserDeletedAccount.getTitle());

                dialog.dismiss();
                openLoginScreen();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t, "Failure when trying to delete account.");
                dialog.dismiss();
            }
        });
    }

    /**
     * Routes the header back icon through onBackPressed, so it also pops the email fragment and
     * passes on refreshMainScreen.
     */
    @Override
    public void onLeftIconClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View v) {

    }

    /**
     * Takes share text from server-supplied verbiage when present and turns its placeholder into
     * %s for String.format. For example, "Join me <Refferal URL>" becomes "Join me %s", and the
     * link fills the gap. Empty verbiage falls back to the string resource, which gets the link
     * only if it contains a format slot.
     */
    private void shareApplication(String link) {

        String diaplayString = SafeApp.getVerbiageValueFromKey("AppShareMessageAndroid");

        String shareMessage = TextUtils.isEmpty(diaplayString) ? getString(R.string.share_label) : diaplayString.replace("<Refferal URL>","%s");

        String messageBody = String.format(shareMessage, link);

        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setSubject(getString(R.string.application_share_message_title))
                .setText(messageBody)
                .startChooser();
    }

    /**
     * popBackStackImmediate returns true only when a fragment was removed, and then the container
     * is hidden and the activity stays open. Otherwise the result is set before super closes the
     * activity, since the caller receives the result at finish.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().popBackStackImmediate()) {
            mfragmentContainer.setVisibility(View.GONE);
        } else {
            if(refreshMainScreen){
                setResult(RESULT_OK);
            }
            super.onBackPressed();
        }
    }

    /**
     * Sends the new badge-sharing value. Any HTTP response triggers a member reload with no
     * callback. A transport failure restores the previous checked state, and detaching the
     * listener during setChecked stops that restore from sending another request.
     */
    private void updateBadgeStatus(final boolean isChecked, final CompoundButton buttonView,
                                   final CompoundButton.OnCheckedChangeListener listener) {
        BadgeStatusRequest request = new BadgeStatusRequest();
        request.setBadgeSharingEnabled(isChecked);
        APIUtils.updateBadgeSharingStatus(request, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                APIUtils.getMember(null);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t);
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(listener);
            }
        });
    }

    /**
     * On any HTTP response, stores the new state on the cached user as either the message flag or
     * the email flag, chosen by isMessageUpdate. A transport failure reverts the switch the same
     * way as the other handlers.
     */
    private void v2UpdateUserPreference(User user,final boolean isMessageUpdate,final boolean state,
                                        final CompoundButton buttonView, final CompoundButton.OnCheckedChangeListener listener) {
        APIUtils.v2Update(user, new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if(isMessageUpdate){
                    SafeApp.getCurrentUser().setMessageNotification(state);
                }else{
                    SafeApp.getCurrentUser().setEmailNotification(state);
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Timber.e(t);
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!state);
                buttonView.setOnCheckedChangeListener(listener);
            }
        });
    }

    /**
     * Shares the cached referral link straight away when one exists; otherwise it fetches one,
     * caches it in SafeApp so later taps skip the network, and shares it.
     */
    private void getReferralLink() {
        if (!TextUtils.isEmpty(SafeApp.getReferralLink())) {
            shareApplication(SafeApp.getReferralLink());
        } else {

            if (!AppUtil.isConnectedToInternet(SettingsActivity.this)) {
                Toast.makeText(SettingsActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            final LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
            APIUtils.callAPIToGetReferralLink(new Callback<ReferralLink>() {
                @Override
                public void onResponse(Call<ReferralLink> call, Response<ReferralLink> response) {
                    loadingProgressDialog.dismiss();
                    // A null body or an empty URL both end in onFailure: a null body throws inside
                    // the try, and the catch sends it there.
                    try {
                        ReferralLink mReferralLink = response.body();
                        if (!TextUtils.isEmpty(mReferralLink.getReferralURL())) {
                            SafeApp.setReferralLink(mReferralLink.getReferralURL());
                            shareApplication(mReferralLink.getReferralURL());
                        } else {
                            onFailure(call, new Throwable(""));
                        }
                    } catch (Exception e) {
                        onFailure(call, new Throwable(""));
                    }
                }

                @Override
                public void onFailure(Call<ReferralLink> call, Throwable t) {
                    Timber.e(t);
                    loadingProgressDialog.dismiss();
                    Toast.makeText(SettingsActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sends one preference change and reads the response code. Code 1 means accepted, and the
     * member is reloaded. Any other code opens the matching editor and reverts the switch. For
     * example, turning email on with code 0 opens the email fragment and sets the switch back to
     * off. A null body changes nothing. Offline, only a toast is shown, because the listeners have
     * already checked connectivity.
     */
    private void updateNotificationPreferences(final NotificationPrefType notificationPrefType, final boolean isEnable) {
        if (AppUtil.isConnectedToInternet(this)) {
            final LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
            NotificationUpdateRequest notificationUpdateRequest = new NotificationUpdateRequest(notificationPrefType.getValue(), isEnable);
            APIUtils.notificationEnable(notificationUpdateRequest, new Callback<UserDataResponse>() {
                @Override
                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                    loadingProgressDialog.dismiss();
                    if (response.body() != null) {
                        if (response.body().getCode() == 1) {
                            // update member
                            APIUtils.getMember(null);
                        } else {
                            if (notificationPrefType == NotificationPrefType.EMAIL) {
                                openEditEmail();
                            } else {
                                onPhoneClicked();
                            }
                            resetNotificationPrefOnFailed(notificationPrefType, isEnable);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    loadingProgressDialog.dismiss();
                    Toast.makeText(SettingsActivity.this, getString(R.string.something_error), Toast.LENGTH_SHORT).show();
                    resetNotificationPrefOnFailed(notificationPrefType, isEnable);
                }
            });
        } else {
            Toast.makeText(SettingsActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores the opposite of the requested state with the listener detached, then attaches a new
     * listener instance; either listener class carries no state, so a new instance works the same.
     */
    private void resetNotificationPrefOnFailed(final NotificationPrefType notificationPrefType, final boolean isEnable) {
        if (notificationPrefType == NotificationPrefType.EMAIL) {
            emailSwitch.setOnCheckedChangeListener(null);
            emailSwitch.setChecked(!isEnable);
            emailSwitch.setOnCheckedChangeListener(new EmailCheckedChangeListener());
        } else {
            messageSwitch.setOnCheckedChangeListener(null);
            messageSwitch.setChecked(!isEnable);
            messageSwitch.setOnCheckedChangeListener(new MessageCheckedChangeListener());
        }
    }

    /**
     * Adds the email editor on top of this screen with the current email and a settings flag. It
     * goes on the back stack so back removes it. The listener it is given pops the fragment and
     * hides the container once the edit is done.
     */
    public void openEditEmail() {
        EditEmailFragment editEmailFragment = new EditEmailFragment();

        editEmailFragment.setEmailEditListener(() -> {
            getSupportFragmentManager().popBackStackImmediate();
            findViewById(R.id.sign_up_container).setVisibility(View.GONE);
        });

        Bundle bundle = new Bundle();
        bundle.putString("extra_acc_data", SafeApp.getCurrentUser().getEmail());
        bundle.putBoolean("is_coming_from_settings", true);
        editEmailFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.sign_up_container, editEmailFragment);
        fragmentTransaction.addToBackStack("");
        // Shown before commit so the container is visible when the fragment's view is attached.
        mfragmentContainer.setVisibility(View.VISIBLE);
        fragmentTransaction.commit();
    }

    /**
     * Opens the phone editor in phone mode, with edit_email set to false and the current number.
     * Its result comes back in onActivityResult under REQUEST_CODE_PHONE.
     */
    private void onPhoneClicked() {
        Intent intent = new Intent(this, EditEmailPhoneActivity.class);
        intent.putExtra("edit_email", false);
        intent.putExtra("extra_acc_data", SafeApp.getCurrentUser().getMobileNumber());
        startActivityForResult(intent, REQUEST_CODE_PHONE);
    }

    /**
     * Stores each returned token that is present and leaves the other stored token unchanged. The
     * same spinner is then passed to fetchUpdatedUserApi, which dismisses it, so one spinner
     * covers both calls. On a transport failure the session is ended and the login screen is
     * started.
     */
    private void fetchRefreshToken() {
        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.refreshToken(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response.body() != null) {
                    if (response.body().getAccess_token() != null) {
                        SafeApp.setAuthToken(response.body().getAccess_token());
                    }
                    if (response.body().getRefresh_token() != null) {
                        SafeApp.setRefreshToken(response.body().getRefresh_token());
                    }
                }
                fetchUpdatedUserApi(dialog);
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Timber.e(t);
                dialog.dismiss();
                SafeApp.getInstance().startLoginActivity();
                SafeApp.resetCredentials();
            }
        });
    }


    /**
     * Dismisses the given dialog on either outcome. The switches are refreshed even on failure,
     * using whatever user is already cached, so their listeners are always attached after the
     * first fetch. The error toast goes through a helper meant to be called from a background
     * thread.
     */
    private void fetchUpdatedUserApi(final LoadingProgressDialog dialog) {
        APIUtils.getMember(new Callback<MemberInfo>() {
            @Override
            public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response) {
                updateUserInfo();
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<MemberInfo> call, Throwable t) {
                Timber.e(t);
                dialog.dismiss();
                updateUserInfo();
                AppUtil.showToastFromBackground(SettingsActivity.this, "Something went wrong. Pleas try again.");
            }
        });
    }

    /**
     * Listeners are removed before setChecked so that syncing from the cached user does not send
     * change requests. With no cached user the switches keep their current state. Listeners are
     * attached again in every case.
     */
    private void updateUserInfo() {
       User currentUser = SafeApp.getCurrentUser();
        messageSwitch.setOnCheckedChangeListener(null);
        emailSwitch.setOnCheckedChangeListener(null);
        badgeSwitch.setOnCheckedChangeListener(null);
        if (currentUser != null) {
            messageSwitch.setChecked(currentUser.isMessageNotification());
            emailSwitch.setChecked(currentUser.isEmailNotification());
            badgeSwitch.setChecked(currentUser.isBadgesharingenabled());
        }

        messageSwitch.setOnCheckedChangeListener(new MessageCheckedChangeListener());
        emailSwitch.setOnCheckedChangeListener(new EmailCheckedChangeListener());
        badgeSwitch.setOnCheckedChangeListener(new BadgeCheckedChangeListener());
    }

    /**
     * Offline, the toggle is undone with this same listener detached and then reattached. Online,
     * this listener is passed along so a failed request can reattach it after reverting.
     */
    private class BadgeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (AppUtil.isConnectedToInternet(SettingsActivity.this)) {
                updateBadgeStatus(isChecked, buttonView,this);
            }else {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(this);
            }
        }
    }

    /**
     * Handles the text-notification switch: online, it sends the TEXT preference change; offline,
     * it undoes the toggle without sending anything.
     */
    private class MessageCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (AppUtil.isConnectedToInternet(SettingsActivity.this)) {
                updateNotificationPreferences(NotificationPrefType.TEXT, isChecked);
            }else {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(this);
            }
        }
    }

    /**
     * Handles the email switch the same way, sending the EMAIL preference change instead; a
     * refused change opens the email editor.
     */
    private class EmailCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (AppUtil.isConnectedToInternet(SettingsActivity.this)) {
                updateNotificationPreferences(NotificationPrefType.EMAIL, isChecked);
            }else {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(this);
            }
        }
    }

}
