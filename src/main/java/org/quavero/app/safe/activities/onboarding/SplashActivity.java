/*
 * Holds the launch screen until two things are done: a fixed two-second delay and a check of the
 * store's stable version against the installed versionName. It then routes to the next screen. The
 * timer callback and each outcome of the version request except "store is newer" call
 * callNextActivityIfForceUpdateNotRequired. That method acts only once isTimerCompleted and
 * isForceUpdateAPIHitDone are both true, so whichever finishes last starts navigation. A newer
 * store version opens a dialog that cannot be dismissed and leaves the version flag false, so
 * navigation does not happen. The launch URI is parsed up front into fields that are later copied
 * as extras onto the outgoing intent.
 */
package org.quavero.app.safe.activities.onboarding;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.MessagesActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.models.ForceUpdateResponse;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {
    public String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set by the two-second handler in onCreate; one of the two gates checked before leaving this
     * screen.
     */
    private boolean isTimerCompleted;
    /**
     * True once the version check is settled as offline, failed, unparsable or not newer; stays
     * false while the update dialog is shown.
     */
    private boolean isForceUpdateAPIHitDone = false;
    /**
     * Set when the launch URI contains deeplink/status; forwarded as a boolean extra.
     */
    private boolean shouldShowStatusFromDeeplink;
    /**
     * Query parameters code, uid and confirmUrl of the launch URI; forwarded together only when
     * the code is non-empty.
     */
    private String codeEmailDeepLink, uidEmailDeeplinnk, urlEmailDeeplink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // Started before the timer. When offline it marks itself done at once, so the timer alone
        // drives navigation.
        hitApiToCheckLatestVersion();

        if (AppUtil.isConnectedToInternet(this)) {
            APIUtils.getApplicationVerbiage(null);
        }

        //receive deep links
        receiveBundleInCaseOfStatusDeeplink();
        // Both readers run before the delayed callback can fire, because navigation reads the
        // fields they set.
        receiveBundleInCaseOfEmailDeepLink();

        // The no-argument Handler posts to this thread's looper. After 2000 ms it sets the timer
        // gate and tries to navigate, which does nothing if the version check is still pending or
        // the update dialog is up.
        new Handler().postDelayed(() -> {
            isTimerCompleted = true;
            callNextActivityIfForceUpdateNotRequired();
        }, 2000);

    }


    private void hitApiToCheckLatestVersion() {
        if (!AppUtil.isConnectedToInternet(this)) {
            isForceUpdateAPIHitDone = true;
            return;
        }

        APIUtils.checkLatestVersion(new Callback<ForceUpdateResponse>() {
            @Override
            public void onResponse(Call<ForceUpdateResponse> call, Response<ForceUpdateResponse> response) {
                // A null response is treated like a failure: mark the check done and move on.
                if (response == null) {
                    isForceUpdateAPIHitDone = true;
                    callNextActivityIfForceUpdateNotRequired();
                    return;
                }

                // A null body or null version string throws inside this block and lands in the
                // catch, which lets the launch continue.
                try {
                    getVersionCode();
                    ForceUpdateResponse forceUpdateResponse = response.body();
                    String currentStoreVersion = forceUpdateResponse.getAndroidStoreAppStableVersion();

                    currentStoreVersion.split(".");

                    // Versions are compared as digit-weighted numbers: store 1.2.4 (124) over
                    // installed 1.2.3 (123) shows the dialog. In that branch the done flag stays
                    // false, which blocks navigation.
                    if (getVersionNumber(currentStoreVersion) > getVersionNumber(getVersionCode())) {
                        showForceUpdateDialog(currentStoreVersion);
                    } else {
                        isForceUpdateAPIHitDone = true;
                        callNextActivityIfForceUpdateNotRequired();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    isForceUpdateAPIHitDone = true;
                    callNextActivityIfForceUpdateNotRequired();
                }
            }

            @Override
            public void onFailure(Call<ForceUpdateResponse> call, Throwable t) {
                isForceUpdateAPIHitDone = true;
                callNextActivityIfForceUpdateNotRequired();
            }
        });
    }


    private void showForceUpdateDialog(String version) {
        // The builder's no-op listener only creates the positive button; its real handler is
        // attached after show().
        AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this, R.style.AlertDialogStyle)
                .setTitle(getString(R.string.dialog_title_update_available))
                .setMessage(getString(R.string.message_update_available, version))

                .setPositiveButton(getString(R.string.btn_update), (dialog1, which) -> {
                })
                .show();

        // Neither outside touches nor Back dismiss it, so the store button is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        AppUtil.updateDialogButtonColor(dialog, SplashActivity.this);

        // Replacing the button's click listener after show() bypasses AlertDialog's default
        // dismiss-on-click, so the dialog is still up after returning from the store.
        Button button_cancel = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button_cancel.setOnClickListener(v -> openPlayStore());
    }

    /**
     * Tries the Play Store app's market: URI first and falls back to the web store page when no
     * activity can handle it.
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Does nothing until both gates are set. Users without a stored email go to StartActivity on
     * first launch, otherwise LoginActivity. Signed-in users go to MessagesActivity when the
     * launch intent carries is_coming_from_push, else PinDialerActivity if a passcode is enabled,
     * else MainActivity.
     */
    public void callNextActivityIfForceUpdateNotRequired() {
        if (isForceUpdateAPIHitDone && isTimerCompleted) {
            Class mClassMain;


            Bundle extras = getIntent().getExtras();
            boolean isFromPush = false;
            if (extras != null) {
                // Only the key's presence matters, not its value.
                if (extras.containsKey("is_coming_from_push")) {
                    isFromPush = true;
                }
            }

            if (SafeApp.getUserEmail().equals("")) {
                if (SafeApp.isFirstTimeLaunch()) {
                    mClassMain = StartActivity.class;
                } else {
                    mClassMain = LoginActivity.class;
                }

            } else {
                if (isFromPush) {
                    mClassMain = MessagesActivity.class;
                } else {
                    if (SafeApp.isPasscodeEnabled()) {
                        mClassMain = PinDialerActivity.class;
                    } else {
                        mClassMain = MainActivity.class;
                    }
                }
            }


            Intent main = new Intent(SplashActivity.this, mClassMain);
            main.putExtra("is_coming_from_splash", true);

            if (shouldShowStatusFromDeeplink) {
                main.putExtra("deeplink_url_for_status_screen", true);
            }

            if (!TextUtils.isEmpty(codeEmailDeepLink)) {
                main.putExtra("email_deeplink_is_present", true);
                main.putExtra("email_deeplink_data",
                        new String[]{codeEmailDeepLink, uidEmailDeeplinnk, urlEmailDeeplink});
            }

            // Analytics login is recorded only for the MessagesActivity, PinDialerActivity and
            // MainActivity routes.
            if (mClassMain != StartActivity.class && mClassMain != LoginActivity.class)
                FirebaseAnalyticsHelper.login(SafeApp.getCurrentUser());

            // Finishing before starting the next screen keeps the splash off the back stack.
            // startActivity still works because the activity is not yet destroyed.
            finish();
            startActivity(main);
        }
    }


    /**
     * Returns the installed versionName, or an empty string if the package lookup fails, which
     * getVersionNumber turns into 0.
     */
    public String getVersionCode() {
        String version = "";
        try {
            PackageInfo pInfo = SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }

    /**
     * Treats each dot-separated part as one decimal position counted from the right: 1.2.3 gives
     * 3·1 + 2·10 + 1·100 = 123. A non-numeric part, an empty string or a null input throws and
     * yields 0.
     */
    private long getVersionNumber(String strVersion) {

        try {
            long versionNumber = 0;
            String[] ver = strVersion.split("[.]");
            for (int i = ver.length - 1; i >= 0; i--) {
                versionNumber += Long.parseLong(ver[i]) * (long) Math.pow(10, ver.length - 1 - i);
            }

            return versionNumber;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }


    /**
     * Asks Firebase Dynamic Links for a link attached to the launch intent; a failure is only
     * logged.
     */
    private void handleDynamicLinks() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Reads code, uid and confirmUrl from the launch URI. A missing parameter leaves its field
     * null, and the catch covers URIs that cannot be queried.
     */
    private void receiveBundleInCaseOfEmailDeepLink() {
        try {
            Uri urlData = getIntent().getData();
            if (urlData != null) {
                codeEmailDeepLink = urlData.getQueryParameter("code");
                uidEmailDeeplinnk = urlData.getQueryParameter("uid");
                urlEmailDeeplink = urlData.getQueryParameter("confirmUrl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A launch URI whose text contains deeplink/status anywhere turns on the status flag.
     */
    private void receiveBundleInCaseOfStatusDeeplink() {
        try {
            Uri urlData = getIntent().getData();
            if (urlData != null) {
                String strUrl = urlData.toString();
                if (strUrl.contains("deeplink/status")) {
                    shouldShowStatusFromDeeplink = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
