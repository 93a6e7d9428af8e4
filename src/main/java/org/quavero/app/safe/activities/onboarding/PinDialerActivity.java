/*
 * Four-digit passcode screen that runs in one of two modes, chosen from intent extras. With the
 * splash, settings or lock extra, it checks input against the stored passcode, and from splash or
 * lock it may offer fingerprint unlock first. Without them, it creates a passcode by asking for it
 * twice and saving it once both entries match. Each digit from PinDialerView goes through
 * onDialPin, which grows enteredPin, redraws the dots with changeDotColor and acts once four
 * digits are in. Results reach the caller through setResult, a MainActivity launch or finish, and
 * three wrong passcodes in a verify mode clear the stored passcode and credentials.
 */
package org.quavero.app.safe.activities.onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.helpers.FingerPrintHelper;
import org.quavero.app.safe.helpers.FingerPrintListener;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.PinDialerListener;
import org.quavero.app.safe.ui.PinDialerView;
import org.quavero.app.safe.utils.AppUtil;

public class PinDialerActivity extends BaseActivity implements View.OnClickListener,
        PinDialerListener, ActionBarListener {

    private PinDialerView pinDialerView;
    private ImageView imgDot1, imgDot2, imgDot3, imgDot4;
    private TextView txtCancel, label;
    private HeaderView headerView;

    /**
     * Digits typed so far, never more than four; replaced with an empty builder after a first
     * entry or a wrong one.
     */
    private StringBuilder enteredPin = new StringBuilder();
    /**
     * The initializer is replaced in initIntentData, where a missing extra gives false.
     */
    private boolean isFromSignup = true;
    private boolean isComingFromSettings = false;
    private boolean isComingFromSettingsForLogout = false;
    private boolean isComingFromSplash = false;
    private FingerPrintHelper mFingerPrintHelper;
    private boolean shouldShowTouchIdLock = false;
    private AlertDialog touchIdDialog;

    /**
     * In verify modes this holds the stored passcode; in create mode it is empty until the first
     * entry, then holds that entry for the second to be compared against.
     */
    private String previouslyEnteredPin = "";
    /**
     * True once the first of the two create-mode entries is stored.
     */
    private boolean mRenterModeEnabled;
    private boolean isComingForLock = false;
    /**
     * Wrong entries in this activity instance; the third one ends the session.
     */
    private int incorrectAttempt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_dialer);
        // Must run before initViews, which reads the mode flags set here.
        initIntentData();
        initViews();
    }

    private void initIntentData() {
        isFromSignup = getIntent().getBooleanExtra("is_from_signup", false);
        isComingFromSplash = getIntent().getBooleanExtra("is_coming_from_splash", false);
        isComingFromSettings = getIntent().getBooleanExtra("is_coming_from_settings", false);
        isComingFromSettingsForLogout = getIntent().getBooleanExtra("is_coming_from_settings_for_logout", false);
        isComingForLock = getIntent().getBooleanExtra("is_coming_for_lock", false);
        // Only the verify modes load the stored passcode; fingerprint unlock is offered only from
        // splash or lock, and only if the user turned it on.
        if(isComingFromSplash || isComingFromSettings || isComingForLock) {
            previouslyEnteredPin = SafeApp.getPasscode();
            if(isComingFromSplash || isComingForLock) {
                shouldShowTouchIdLock = SafeApp.isTouchEnabled();
                if(shouldShowTouchIdLock) {
                    mFingerPrintHelper = new FingerPrintHelper(this, new FingerPrintListener() {
                        // Fingerprint success closes the prompt and continues as a correct
                        // passcode would: back to the locked screen, or into MainActivity from
                        // splash.
                        @Override
                        public void onSuccess() {
                            if (touchIdDialog != null && touchIdDialog.isShowing()) {
                                touchIdDialog.dismiss();
                            }
                            if(isComingForLock) {
                                finish();
                            } else {
                                startMainActivity();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });

                    // Authentication starts before the prompt is shown; the prompt's button
                    // cancels it so the user can type the passcode instead.
                    mFingerPrintHelper.execute(false);
                    showTouchIdDialog(PinDialerActivity.this);
                }
            }
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Deep-link data is forwarded only when its flag is set; the status-screen flag is always
        // forwarded, as false when absent.
        if (getIntent().getBooleanExtra("email_deeplink_is_present", false)) {
            intent.putExtra("email_deeplink_is_present", true);
            intent.putExtra("email_deeplink_data", getIntent().getStringArrayExtra("email_deeplink_data"));
        }
        intent.putExtra("deeplink_url_for_status_screen",
                getIntent().getBooleanExtra("deeplink_url_for_status_screen", false));
        startActivity(intent);
        finish();
    }

    private void initViews() {
        pinDialerView = findViewById(R.id.pin_dialer);
        txtCancel = findViewById(R.id.txt_cancel);
        headerView = findViewById(R.id.header_view);
        imgDot1 = findViewById(R.id.img_dot1);
        imgDot2 = findViewById(R.id.img_dot2);
        imgDot3 = findViewById(R.id.img_dot3);
        imgDot4 = findViewById(R.id.img_dot4);
        label = findViewById(R.id.label);
        pinDialerView.setPinDialerListener(this);
        txtCancel.setOnClickListener(this);
        headerView.setActionBarListener(this);
        // Draws the empty dots and sets the cancel/delete text before any digit arrives.
        changeDotColor();
        setActivityTheme();

        if(isComingFromSplash || isComingFromSettings || isComingForLock) {
            label.setText(R.string.txt_enter_passcode);
        }
    }

    private void setActivityTheme() {
        // Create mode from signup shows a header with a title and a right option, which calls
        // signupProcess, and hides the cancel text and icon; every other mode hides the header.
        // All modes then get the same primary background and white theme.
        if (!isFromSignup) {
            headerView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setTitle("Set Passcode");
            headerView.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
            headerView.setLeftVisiblity(View.GONE);
            headerView.setRightTextVisiblity(View.VISIBLE);
            headerView.setRightTextColor(ContextCompat.getColor(this, R.color.white));
            txtCancel.setVisibility(View.INVISIBLE);
            findViewById(R.id.icon_safe_pin).setVisibility(View.INVISIBLE);


        }

        findViewById(R.id.relative_parent).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        txtCancel.setTextColor(getResources().getColor(R.color.white));
        label.setTextColor(getResources().getColor(R.color.white));
        pinDialerView.showWhiteTheme();
    }

    @Override
    public void onDialPin(int num) {

        // Digits past the fourth are dropped.
        if (enteredPin != null && enteredPin.length() < 4) {
            enteredPin.append(num);
            changeDotColor();
        }

        // Checked on every digit, but the stored first entry has four digits, so a match can only
        // happen on the fourth. Example: with a first entry of 1234, typing 1, 2, 3, 4 saves 1234
        // and enables the passcode here.
        if (mRenterModeEnabled && enteredPin.toString().equals(previouslyEnteredPin)) {
            SafeApp.setPasscode(enteredPin.toString());
            SafeApp.setPasscodeEnable(true);
            if (isFromSignup) {
                signupProcess();
            } else {
                Toast.makeText(this, "Passcode has been set successfully.", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        } else if (enteredPin != null && enteredPin.length() == 4) {

            // Create mode. A first entry is stored and the screen switches to re-entry, hiding the
            // header's right option. A four-digit second entry that reaches this point differs
            // from the first, so the user retries the second entry while the first is kept.
            if(!isComingFromSplash && !isComingFromSettings && !isComingForLock) {
                if (previouslyEnteredPin.isEmpty()) {
                    previouslyEnteredPin = enteredPin.toString();
                    label.setText("Re-enter Passcode");
                    headerView.setRightTextVisiblity(View.GONE);
                    mRenterModeEnabled = true;
                } else if(!isComingFromSplash && !isComingFromSettings && !isComingForLock) {
                    label.setText("Passcode doesn't match.\nPlease try again.");
                    startErrorAnimation(label);
                }

                // Both create-mode outcomes start the next entry from empty.
                enteredPin = new StringBuilder();
                changeDotColor();
            } else {

                if(enteredPin.toString().equals(previouslyEnteredPin)) {

                    if(isComingFromSplash || isComingForLock) {
                        if(isComingForLock) {
                            finish();
                            return;
                        }
                        startMainActivity();

                    } else {
                        // A caller that asked for logout gets result code 200 instead of
                        // RESULT_OK, so it can tell the two requests apart.
                        if(isComingFromSettingsForLogout) {
                            setResult(200);
                        } else {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                } else {
                    // Example: the first two wrong entries clear the dots and shake the label; the
                    // third clears the stored passcode, credentials and campaign type and passes
                    // LoginActivity to clearBackStack.
                    incorrectAttempt++;
                    if(incorrectAttempt == 3) {
                        SafeApp.clearUserPasscode();
                        SafeApp.resetCredentials();
                        SafeApp.clearCampainType();
                        clearBackStack(LoginActivity.class);
                        Toast.makeText(this, "Oops, you've entered incorrect pin 3 times." +
                                " Please login to continue.", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        enteredPin = new StringBuilder();
                        changeDotColor();
                        label.setText("Incorrect passcode.\nTry again.");
                        startErrorAnimation(label);
                    }
                }
            }

        }
    }

    /**
     * Fills one dot per digit. Unfilled dots use the thin white outline when nothing is typed and
     * the grey outline once a digit is in.
     */
    private void changeDotColor() {
        if (enteredPin == null) {
            return;
        }
        int length = enteredPin.length();

        switch (length) {
            case 0:
                imgDot1.setImageResource(R.drawable.circle_hollow_white_thin);
                imgDot2.setImageResource(R.drawable.circle_hollow_white_thin);
                imgDot3.setImageResource(R.drawable.circle_hollow_white_thin);
                imgDot4.setImageResource(R.drawable.circle_hollow_white_thin);
                break;
            case 1:
                imgDot1.setImageResource(R.drawable.circle_solid_white);
                imgDot2.setImageResource(R.drawable.circle_hollow_grey);
                imgDot3.setImageResource(R.drawable.circle_hollow_grey);
                imgDot4.setImageResource(R.drawable.circle_hollow_grey);
                break;
            case 2:
                imgDot1.setImageResource(R.drawable.circle_solid_white);
                imgDot2.setImageResource(R.drawable.circle_solid_white);
                imgDot3.setImageResource(R.drawable.circle_hollow_grey);
                imgDot4.setImageResource(R.drawable.circle_hollow_grey);
                break;
            case 3:
                imgDot1.setImageResource(R.drawable.circle_solid_white);
                imgDot2.setImageResource(R.drawable.circle_solid_white);
                imgDot3.setImageResource(R.drawable.circle_solid_white);
                imgDot4.setImageResource(R.drawable.circle_hollow_grey);
                break;
            case 4:
                imgDot1.setImageResource(R.drawable.circle_solid_white);
                imgDot2.setImageResource(R.drawable.circle_solid_white);
                imgDot3.setImageResource(R.drawable.circle_solid_white);
                imgDot4.setImageResource(R.drawable.circle_solid_white);
                break;
        }
        // Signup mode has no cancel: the text is hidden when empty and acts as delete otherwise.
        // Other modes show cancel when empty and delete once a digit is typed.
        if (isFromSignup) {
            if (enteredPin.length() == 0) {
                txtCancel.setVisibility(View.INVISIBLE);
            } else {
                txtCancel.setText(getString(R.string.delete));
                txtCancel.setVisibility(View.VISIBLE);
            }
        } else {
            if (enteredPin.length() == 0)
                txtCancel.setText(getString(R.string.cancel));
            else
                txtCancel.setText(getString(R.string.delete));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txt_cancel) {
            // In signup mode the text only deletes digits; this click never closes the screen
            // there.
            if (isFromSignup) {
                removeOnePinDigit();
                return;
            }
            // Cancel with nothing typed leaves the screen. From settings, the caller gets
            // RESULT_CANCELED so PasscodeLockActivity rolls its switch back. From splash or lock,
            // credentials and campaign type are reset and LoginActivity is passed to
            // clearBackStack.
            if (enteredPin.length() == 0) {
                if(!isComingFromSplash && !isComingForLock) {
                    if (isComingFromSettings) {
                        setResult(RESULT_CANCELED);
                    }
                } else {
                    SafeApp.resetCredentials();
                    SafeApp.clearCampainType();
                    clearBackStack(LoginActivity.class);
                }
                finish();
            } else {
                removeOnePinDigit();
            }
        }
    }

    private void removeOnePinDigit() {
        // Guards against deleting from an empty entry.
        if (enteredPin.length() == 0) return;
        enteredPin.deleteCharAt(enteredPin.length() - 1);
        changeDotColor();
    }

    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    @Override
    public void onRightOptionClicked(View view) {
        signupProcess();
    }

    @Override
    public void onBackPressed() {
        // From splash or lock, back is ignored because super is not called; elsewhere it reports
        // RESULT_CANCELED and closes.
        if(!isComingFromSplash && !isComingForLock) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showTouchIdDialog(Context context) {
        // A BadTokenException from show() is caught and logged, and passcode entry stays usable
        // without the prompt.
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage(R.string.txt_touch_unlock)
                    .setPositiveButton("Use Passcode", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mFingerPrintHelper != null) {
                                mFingerPrintHelper.cancelTouchRequestAuth();
                            }
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
            // Kept so fingerprint success can dismiss the prompt.
            touchIdDialog = alertDialog;
            // Touching outside doesn't close the prompt; only its button does, which also cancels
            // fingerprint authentication.
            alertDialog.setCanceledOnTouchOutside(false);
            AppUtil.updateDialogButtonColor(alertDialog, this);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private void startErrorAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(animation);
    }

    private void signupProcess() {
        // Reached both when the user skips from the header and after a matching second entry in
        // signup mode.
        SafeApp.setShouldShowEnableDialog(false);
        proceedToNextScreen();
    }

    private void proceedToNextScreen() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("is_from_signup", true);
        // NEW_TASK with CLEAR_TASK replaces the whole task, so back from MainActivity doesn't
        // return to onboarding.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }
}
