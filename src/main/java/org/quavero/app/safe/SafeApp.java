/*
 * Holds process-wide app state and serves as the static store for session, per-user and cached
 * data. onCreate opens the two SharedPreferences files, sets up Segment, AppsFlyer, Crashlytics
 * and Timber, and registers lifecycle and foreground listeners. The static getters and setters
 * read and write those files, turning objects to and from JSON with Gson. Created activities are
 * tracked in a list and going to the background sets a flag, so that coming back to the foreground
 * with a passcode enabled launches the PIN screen. Per-user keys are prefixed with whatever email
 * is stored at call time.
 */
package org.quavero.app.safe;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.onboarding.PinDialerActivity;
import org.quavero.app.safe.activities.onboarding.SplashActivity;
import org.quavero.app.safe.activities.statusreceive.ReceivedStatusConfirmation;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.helpers.FBEventsHandler;
import org.quavero.app.safe.helpers.Foreground;
import org.quavero.app.safe.models.TestResultResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.VerbiageResponse;
import org.quavero.app.safe.models.referral.CIDAFIDByIP;
import org.quavero.app.safe.utils.CrashReportingTree;

import timber.log.Timber;

public class SafeApp extends MultiDexApplication {
    /**
     * Preference key for the flag that records whether the device token has been added; stored in
     * the main preferences, so resetCredentials wipes it.
     */
    private static final String DEVICE_TOKEN_ADDED = "is_device_token_added";


    /**
     * Activities in creation order, minus destroyed ones; the last element is treated as the
     * current activity. It is only touched from lifecycle callbacks and getCurrentActivity.
     */
    private final ArrayList<Activity> mCreatedActivities = new ArrayList<Activity>();
    /**
     * Only create and destroy matter here: they keep mCreatedActivities in step with the live
     * activities. The other callbacks are empty on purpose.
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mCreatedActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mCreatedActivities.remove(activity);
        }
    };

    /**
     * Set when the app leaves the foreground (listener or onTrimMemory) and cleared only after the
     * PIN screen is actually launched, so a return that skips the lock leaves it set for the next
     * return.
     */
    private boolean isAppWentBackground;


    /**
     * instance, firebaseAnalytics, preferences and cachePref are all assigned in onCreate; any
     * static accessor that runs before that sees null fields.
     */
    private static SafeApp instance;
    private static FirebaseAnalytics firebaseAnalytics;
    private static Gson gson = new Gson();
    /**
     * preferences holds session data that resetCredentials clears; cachePref holds per-user and
     * cached data that survives that reset.
     */
    private static SharedPreferences preferences, cachePref;

    /**
     * Kept only in memory, so it falls back to false whenever the process is recreated.
     */
    private static boolean isFromOrderHistory;

    /**
     * Only logs what AppsFlyer sends: each conversion or attribution attribute as key = value, or
     * the error text. Nothing is stored.
     */
    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            for (String attrName : conversionData.keySet())
                Timber.tag("LOG_TAG").d("attribute: " + attrName + " = " + conversionData.get(attrName));
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
            Timber.tag("LOG_TAG").d("error getting conversion data: %s", errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
            for (String attrName : conversionData.keySet())
                Timber.tag("LOG_TAG").d("attribute: " + attrName + " = " + conversionData.get(attrName));
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Timber.tag("LOG_TAG").d("error onAttributionFailure : %s", errorMessage);
        }
    };

    public static void setCurrentUser(User user) {
        String serialized = gson.toJson(user);
        // commit writes synchronously, so a getCurrentUser right after this sees the new value.
        preferences.edit().putString("current_user", serialized).commit();
    }

    public static User getCurrentUser() {
        // With nothing stored, Gson parses the empty default to null, so callers must handle a
        // null User.
        String serialized = preferences.getString("current_user", "");
        return gson.fromJson(serialized, User.class);
    }


    public static void setCurrentStatus(TestResultResponse currentStatus) {
        String serialized = gson.toJson(currentStatus);
        preferences.edit().putString("current_status", serialized).commit();
    }

    public static TestResultResponse getCurrentStatus() {
        String serialized = preferences.getString("current_status", "");
        return gson.fromJson(serialized, TestResultResponse.class);
    }


    /**
     * The flag is set once and never cleared here; only resetCredentials wipes it along with the
     * rest of preferences.
     */
    public static void setGetStartedScreenShown() {
        preferences.edit().putBoolean("is_get_started_screen_shown", true).commit();
    }

    public static boolean isGetStartedScreenShown() {
        return preferences.getBoolean("is_get_started_screen_shown", false);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so getInstance works for any code that onCreate triggers.
        instance = this;


        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        preferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        cachePref = getSharedPreferences(getString(R.string.cache_pref_file_key), Context.MODE_PRIVATE);

        // NONE silences Segment's own logging; the singleton set below is what later
        // Analytics.with calls return.
        Analytics.LogLevel logLevel = Analytics.LogLevel.NONE;
        // Set up Analytics for use in your app.
        com.segment.analytics.Analytics analytics = new com.segment.analytics.Analytics.Builder(this, "YOUR_SEGMENT_WRITE_KEY") // Pass reference to the app instance.
                .trackApplicationLifecycleEvents() // Record certain application events automatically
                .recordScreenViews() // Record screen views automatically
                .logLevel(logLevel)
                .build();

        // Set the initialized instance as a globally accessible instance.
        com.segment.analytics.Analytics.setSingletonInstance(analytics);


        final Foreground.Listener listener = new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                // Checks the lock first, then asks the API for the campaign/affiliate ids for this
                // IP on every return to the foreground.
                verifyPinLockScreenVisibility();
                APIUtils.callAPIToGetCIDAFIDByIP();
            }

            @Override
            public void onBecameBackground() {
                // A system permission dialog on top does not count as leaving the app
                try {
                    // Reads the top activity of the running task; if it is the system
                    // permission-grant screen, the early return leaves isAppWentBackground
                    // untouched, so granting a permission does not trigger the PIN lock.
                    if (((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).size() > 0) {
                        ComponentName componentInfo = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
                        String packageName = componentInfo.getClassName();

                        if (!TextUtils.isEmpty(packageName) && packageName.equalsIgnoreCase("com.android.packageinstaller.permission.ui.GrantPermissionsActivity")) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    // A failed lookup falls through to the line below, so the app is still marked
                    // as backgrounded.
                    e.printStackTrace();
                }
                isAppWentBackground = true;
            }
        };

        Foreground.get(this).addListener(listener);

        // Registered after the Foreground listener; together they feed
        // verifyPinLockScreenVisibility both the flag and the current activity.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);


        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);


        // FB logger
        FBEventsHandler.getFBEventsLogger(this);


        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();


        // Crashlytics is tagged with the stored user's email, or "anonymous" when no user or email
        // is saved, as on a fresh install.
        String email = (getCurrentUser() != null && getCurrentUser().getEmail() != null) ? (getCurrentUser().getEmail()) : "anonymous";
        String productFlavor = "production";

        crashlytics.setUserId(email);
        crashlytics.setCustomKey("product_flavor", productFlavor);

        // From here on, Timber calls across the app go through CrashReportingTree.
        Timber.plant(new CrashReportingTree());


    }

    public static void setCredentials(String email, String password, String token) {
        // Each field gets its own editor and asynchronous apply; all three end up in the main
        // preferences.
        preferences.edit().putString("email", email).apply();
        preferences.edit().putString("password", password).apply();
        preferences.edit().putString("token", token).apply();
    }

    public static void resetCredentials() {
        // Only the main preferences are cleared; cachePref keeps the per-user passcode and
        // tutorial flags, which come back when the same email is stored again.
        preferences.edit().clear().commit();
    }

    public static String getUserEmail() {
        return preferences.getString("email", "");
    }

    public static String getUserPassword() {
        return preferences.getString("password", "");
    }

    public static String getCurrentToken() {
        return preferences.getString("token", "");
    }

    public static String getAuth0Token() {
        // When no token is stored this yields "Bearer 0", never an empty string.
        return "Bearer " + preferences.getString("auth0token", "0");
    }

    public static void setAuthToken(String token) {
        preferences.edit().putString("auth0token", token).apply();
    }


    /**
     * Same stored value as getAuth0Token, including the "0" default, but without the prefix.
     */
    public static String getAuth0TokenWithoutBearer() {
        return preferences.getString("auth0token", "0");
    }

    public static void setPasscode(String code) {
        // The key depends on the current email, so set the email before the passcode or it is
        // filed under "_passcode".
        cachePref.edit().putString(generateKeyForUser("passcode"), code).apply();
    }

    public static String getPasscode() {
        return cachePref.getString(generateKeyForUser("passcode"), "");
    }

    public static boolean isPasscodeEnabled() {
        return cachePref.getBoolean(generateKeyForUser("is_enable"), false);
    }

    public static void setPasscodeEnable(boolean isEnable) {
        cachePref.edit().putBoolean(generateKeyForUser("is_enable"), isEnable).apply();
    }

    public static boolean isTouchEnabled() {
        return cachePref.getBoolean(generateKeyForUser("is_touch_enable"), false);
    }

    public static void setTouchEnable(boolean isEnable) {
        cachePref.edit().putBoolean(generateKeyForUser("is_touch_enable"), isEnable).apply();
    }

    public static SafeApp getInstance() {
        return instance;
    }

    public static String getRefreshToken() {
        return preferences.getString("refresh_token", "");
    }

    public static void setRefreshToken(String refreshToken) {
        preferences.edit().putString("refresh_token", refreshToken).apply();
    }


    // Per-user preference key: "<email>_<key>"
    private static String generateKeyForUser(String key) {
        return SafeApp.getUserEmail() + "_" + key;
    }

    /**
     * Resets all passcode settings for the current email and sets the enable-dialog flag to true,
     * which also makes isUserKeyForPassCodeExist return true.
     */
    public static void clearUserPasscode() {
        setPasscode("");
        setPasscodeEnable(false);
        setTouchEnable(false);
        setShouldShowEnableDialog(true);

    }

    public static void clearCampainType() {

        // Gson writes null as the JSON text "null", which the matching getters read back as null.
        setCIDAFIDByIPForGetPurchase(null);
        setCIDAFIDByIPForSignUp(null);
    }


    public static void setDeviceToken(String token) {
        preferences.edit().putString("device_token", token).apply();
    }

    public static String getDevicetoken() {
        return preferences.getString("device_token", "");
    }

    public static void setFirstTimeLaunch() {
        // Stores false, so isFirstTimeLaunch is true only until this is first called; cachePref
        // keeps it through resetCredentials.
        cachePref.edit().putBoolean("first_time_launch", false).apply();
    }

    public static boolean isFirstTimeLaunch() {
        return cachePref.getBoolean("first_time_launch", true);
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public static boolean isDeviceTokenAdded() {
        return preferences.getBoolean(DEVICE_TOKEN_ADDED, false);
    }

    public static void setDeviceTokenAdded(boolean isTokenAdded) {
        preferences.edit().putBoolean(DEVICE_TOKEN_ADDED, isTokenAdded).apply();
    }


    public static boolean shouldShowEnableDialog() {
        return cachePref.getBoolean(generateKeyForUser("should_show_enable_dialog"), false);
    }

    public static void setShouldShowEnableDialog(boolean isShowDialog) {
        cachePref.edit().putBoolean(generateKeyForUser("should_show_enable_dialog"), isShowDialog).apply();
    }

    public static boolean isUserKeyForPassCodeExist() {
        // Checks only that the key exists, not its value, so a stored false still counts as
        // existing.
        return cachePref.contains(generateKeyForUser("should_show_enable_dialog"));
    }

    public static boolean isToSetEnablePassCode() {
        return preferences.getBoolean("is_to_set_enable_passcode", false);
    }

    public static void setIsToEnablePassCode(boolean shouldEnable) {
        preferences.edit().putBoolean("is_to_set_enable_passcode", shouldEnable).apply();
    }

    public static void setIsFromOrderHistory(boolean b) {
        isFromOrderHistory = b;
    }

    public static boolean isFromOrderHistory() {
        return isFromOrderHistory;
    }

    protected void verifyPinLockScreenVisibility() {
        // All three conditions must hold: a stored email, passcode enabled for that email, and a
        // background flag set. The flag is only cleared once the lock screen is shown. When no
        // activity is tracked, getCurrentActivity is null and the instanceof checks pass.
        if (!SafeApp.getUserEmail().equals("") && isPasscodeEnabled()) {
            if (!(getCurrentActivity() instanceof PinDialerActivity) && !(getCurrentActivity() instanceof SplashActivity) && !(getCurrentActivity() instanceof ReceivedStatusConfirmation)) {
                if (isAppWentBackground) {
                    showPinLockActivity();
                    isAppWentBackground = false;
                }
            }
        }
    }

    public Activity getCurrentActivity() {
        // Returns the most recently created activity that has not been destroyed, which is not
        // always the one on screen.
        Activity currentActivity = null;
        if (mCreatedActivities.size() > 0) {
            currentActivity = mCreatedActivities.get(mCreatedActivities.size() - 1);
        }
        return currentActivity;
    }


    private void showPinLockActivity() {
        Intent intentSplashActivity = new Intent(getApplicationContext(), PinDialerActivity.class);
        // The extra tells PinDialerActivity it opened as a lock; NEW_TASK is needed because the
        // start comes from the application context.
        intentSplashActivity.putExtra("is_coming_for_lock", true);
        intentSplashActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentSplashActivity);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        //app in background

        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isAppWentBackground = true;

        } else if (level == TRIM_MEMORY_COMPLETE) {
            isAppWentBackground = true;

        }
    }

    public static boolean isOrderConsentAsked() {
        return preferences.getBoolean("is_order_consent_asked", false);
    }

    public static void setOrderConsentAsked(boolean isShownNow) {
        preferences.edit().putBoolean("is_order_consent_asked", isShownNow).apply();
    }

    public static boolean isGetTestedTutorialShown() {
        return cachePref.getBoolean(generateKeyForUser("get_tested_tutorial"), false);
    }

    public static void setGetTestedTutorialShown(boolean status) {
        cachePref.edit().putBoolean(generateKeyForUser("get_tested_tutorial"), status).apply();
    }

    public static boolean isImportTutorialShown() {
        return cachePref.getBoolean(generateKeyForUser("import_tutorial"), false);
    }

    public static void setImportTutorialShown(boolean status) {
        cachePref.edit().putBoolean(generateKeyForUser("import_tutorial"), status).apply();
    }

    public static boolean isOnBoardingShown() {

        return cachePref.getBoolean(generateKeyForUser("onboarding_shown"), false);
    }

    public static void setOnBoardingShown(boolean shown) {
        cachePref.edit().putBoolean(generateKeyForUser("onboarding_shown"), shown).apply();

    }

    // Method to redirect login screen.
    public void startLoginActivity() {
        User currentUser = SafeApp.getCurrentUser();
        // Does nothing when no user is stored. Otherwise it logs a logout to Firebase and Segment,
        // then opens LoginActivity flagged as an expired session, clearing the task so Back cannot
        // return to screens that needed a login.
        if (currentUser != null) {
            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.UserLoggedOut);
            Analytics.with(SafeApp.this).track(FirebaseEventType.UserLoggedOut.getTitle());

            Intent loginActivityIntent = new Intent(this.getApplicationContext(), LoginActivity.class);
            loginActivityIntent.putExtra("extra_expired_session", true);
            loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startActivity(loginActivityIntent);
        }
    }

    public static boolean getPreviousAppUser() {
        return preferences.getBoolean("previous_user", false);
    }

    public static void setPreviousAppUser(boolean previousUser) {
        preferences.edit().putBoolean("previous_user", previousUser).commit();
    }

    public static boolean isSignUpSuccessfully() {
        return preferences.getBoolean("member_created", false);
    }

    public static void setSignUpSuccessfully(boolean isSignUpSuccessfully) {
        preferences.edit().putBoolean("member_created", isSignUpSuccessfully).apply();
    }

    public static void setCIDAFIDByIPForSignUp(CIDAFIDByIP cidafidByIP) {

        // Serialised with commit so a read right after returns the new value; passing null stores
        // "null".
        String serializedObject = new Gson().toJson(cidafidByIP);
        cachePref.edit().putString("cid_afid_ip_signup", serializedObject).commit();


    }

    public static void setCIDAFIDByIPForGetPurchase(CIDAFIDByIP cidafidByIP) {

        String serializedObject = new Gson().toJson(cidafidByIP);

        cachePref.edit().putString("cid_afid_ip_get_purchase", serializedObject).commit();
    }

    public static CIDAFIDByIP getCIDAFIDByIPForSignUp() {
        // Empty default or stored "null" both come back as null.
        return new Gson().fromJson(cachePref.getString("cid_afid_ip_signup", ""), CIDAFIDByIP.class);
    }

    public static CIDAFIDByIP getCIDAFIDByIPForGetPurchase() {
        return new Gson().fromJson(cachePref.getString("cid_afid_ip_get_purchase", ""), CIDAFIDByIP.class);
    }

    public static String getReferralLink() {
        return preferences.getString("referral_link", "");
    }

    public static void setReferralLink(String link) {
        preferences.edit().putString("referral_link", link).commit();
    }

    public static void segmentIdentify(Context context, User user) {
        try {

            // The Segment user id is the numeric id as a string (id 42 gives "42"); any exception,
            // such as a null user, is printed and the identify is skipped.
            Analytics.with(context)
                    .identify(Integer.toString(user.getId()), new Traits().
                                    putFirstName(user.getFirstName()).
                                    putLastName(user.getLastName()).
                                    putEmail(user.getEmail()),
                            null
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveVerbiage(ArrayList<VerbiageResponse> verbiageResponses) {
        // The whole list is stored as one JSON string and replaced on each save.
        String serializedObject = new Gson().toJson(verbiageResponses);
        cachePref.edit().putString("verbiage_response", serializedObject).commit();

    }


    public static ArrayList<VerbiageResponse> getVerbiage() {
        Type type = new TypeToken<ArrayList<VerbiageResponse>>() {
        }.getType();

        // Parses the full cached list again on every call; it is null if nothing was saved.
        ArrayList<VerbiageResponse> verbiageResponses = new Gson().fromJson(cachePref.getString("verbiage_response", ""), type);
        return verbiageResponses;


    }

    public static String getVerbiageValueFromKey(String key) {

        Type type = new TypeToken<ArrayList<VerbiageResponse>>() {
        }.getType();

        // Without a break the loop keeps the last case-insensitive match: for entries
        // ("Title","A") and ("TITLE","B"), the key "title" returns "B". A null list throws in the
        // loop, the exception is caught, and "" is returned.
        ArrayList<VerbiageResponse> verbiageResponses = new Gson().fromJson(cachePref.getString("verbiage_response", ""), type);

        String verbiageValue = "";
        try {
            for (VerbiageResponse verbiageResponse : verbiageResponses) {
                if (verbiageResponse.getKey() != null && verbiageResponse.getKey().equalsIgnoreCase(key)) {
                    verbiageValue = verbiageResponse.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verbiageValue;


    }


    public static VerbiageResponse getVerbiageItemFromKey(String key) {
        Type type = new TypeToken<ArrayList<VerbiageResponse>>() {
        }.getType();

        ArrayList<VerbiageResponse> verbiageResponses = new Gson().fromJson(cachePref.getString("verbiage_response", ""), type);

        try {
            // Unlike getVerbiageValueFromKey, this returns the first match. Null is returned when
            // there is no match or nothing is cached, since the loop's exception is caught.
            for (VerbiageResponse verbiageResponse : verbiageResponses) {
                if (verbiageResponse.getKey() != null && verbiageResponse.getKey().equalsIgnoreCase(key)) {
                    return verbiageResponse;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    public static void sendSegmentAnalytics(Context context, String event, Properties properties) {
        // No exception handling here, unlike the int overload.
        Analytics.with(context).track(event, properties);
    }

    public static void sendSegmentAnalytics(Context context, String event, int userId) {
        try {
            // Only positive ids are attached: 42 sends the property userId "42", while 0 or a
            // negative id sends the event with no properties.
            if (userId > 0)
                Analytics.with(context).track(event, new Properties().putValue("userId", Integer.toString(userId)));
            else
                Analytics.with(context).track(event);
        } catch (Exception e) {
            Timber.e(e);

        }

    }


}
