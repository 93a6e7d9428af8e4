/*
 * Settings screen that turns the app passcode and fingerprint unlock on or off. Every change to
 * the passcode switch goes through PinDialerActivity for a result. Turning it off, or turning it
 * on when a passcode is already stored, asks the user to confirm the stored passcode; turning it
 * on with none stored asks for a new one. onActivityResult then applies or rolls back the change.
 * The touch row is shown only while the passcode is enabled on hardware the fingerprint helper
 * accepts. Whenever a switch is set from code, its listener is detached first and reattached
 * after, so the change doesn't start another dialer round.
 */
package org.quavero.app.safe.activities.onboarding;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.helpers.FingerPrintHelper;
import org.quavero.app.safe.helpers.FingerPrintListener;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;

public class PasscodeLockActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult: the change-passcode
     * row, the passcode switch with a stored passcode, and the passcode switch with none stored.
     */
    private static final int EXTRA_FROM_SETTING = 1001;
    private static final int EXTRA_FROM_SWITCH = 1002;
    private static final int EXTRA_SET_PASSCODE = 1003;

    /**
     * Kept as fields so each switch's listener can be reattached after a programmatic setChecked.
     */
    private CheckChangedListener mCheckChangeListener;
    private TouchCheckedChangeListener mTouchCheckChangeListener;

    private SwitchCompat mSwitchPasscode;
    private SwitchCompat mSwitchtouchFace;
    /**
     * Checked state of the passcode switch before the user's last toggle; onActivityResult applies
     * its opposite on success or restores it on failure.
     */
    private boolean switchPreviousState;
    /**
     * Touch switch state before the user turned it on; always false when set, and used to roll the
     * switch back.
     */
    private boolean touchPreviousState;

    private TextView mTvPasscode;
    private View mLinePasscode;
    private View mLineTouch;
    private FingerPrintHelper mFingerPrintHelper;
    private RelativeLayout mTouchContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_lock);
        initViews();
    }

    private void initViews() {
        ((HeaderView) findViewById(R.id.header_view)).setActionBarListener(this);
        mTvPasscode = findViewById(R.id.tv_change_passcode);
        mLinePasscode = findViewById(R.id.line_passcode);
        mLineTouch = findViewById(R.id.line_finger_touch);
        mTouchContainer = findViewById(R.id.container_touch);
        mTvPasscode.setOnClickListener(this);
        mSwitchPasscode = findViewById(R.id.switch_passcode);
        mSwitchtouchFace = findViewById(R.id.switch_touch);
        // Initial checked states are set before the listeners are attached, so loading them opens
        // no dialer.
        mSwitchPasscode.setChecked(SafeApp.isPasscodeEnabled());

        mTvPasscode.setVisibility(SafeApp.isPasscodeEnabled() ? View.VISIBLE : View.GONE);
        mLinePasscode.setVisibility(SafeApp.isPasscodeEnabled() ? View.VISIBLE : View.GONE);

        mCheckChangeListener = new CheckChangedListener();
        mTouchCheckChangeListener = new TouchCheckedChangeListener();

        mSwitchtouchFace.setChecked(SafeApp.isTouchEnabled());
        mSwitchPasscode.setOnCheckedChangeListener(mCheckChangeListener);
        mSwitchtouchFace.setOnCheckedChangeListener(mTouchCheckChangeListener);

        // The fingerprint helper is created only on API 23 and above; below that the touch row
        // stays hidden and mFingerPrintHelper stays null, which onActivityResult checks for.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showHideTouchOption(View.GONE);
        } else {

            mFingerPrintHelper = new FingerPrintHelper(PasscodeLockActivity.this, new FingerPrintCallback());

            // The touch row is also hidden while no passcode is enabled or the helper reports no
            // usable hardware.
            if (!SafeApp.isPasscodeEnabled()  || !mFingerPrintHelper.isHardwareEnabled()) {
                showHideTouchOption(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Changing the passcode first confirms the current one; onActivityResult then opens a
        // plain dialer for the new one.
        if (view.getId() == R.id.tv_change_passcode) {
            Intent intent = new Intent(this, PinDialerActivity.class);
            intent.putExtra("is_coming_from_settings", true);
            startActivityForResult(intent, EXTRA_FROM_SETTING);
        }
    }

    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    @Override
    public void onRightOptionClicked(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXTRA_FROM_SETTING && resultCode == RESULT_OK) {
            // No extras are passed, so the dialer runs its two-step create mode and saves the new
            // passcode itself.
            startActivity(new Intent(this, PinDialerActivity.class));
        } else if (requestCode == EXTRA_FROM_SWITCH) {
            // The stored passcode was confirmed, so the new state, the opposite of
            // switchPreviousState, is applied. Example: turning the switch off sets
            // switchPreviousState to true, so the change row and touch row are hidden and the
            // passcode is disabled.
            if (resultCode == RESULT_OK) {
                mTvPasscode.setVisibility(switchPreviousState ? View.GONE : View.VISIBLE);
                mLinePasscode.setVisibility(switchPreviousState ? View.GONE : View.VISIBLE);
                SafeApp.setPasscodeEnable(!switchPreviousState);
                if (mFingerPrintHelper != null && mFingerPrintHelper.isHardwareEnabled()) {
                    showHideTouchOption(switchPreviousState ? View.GONE : View.VISIBLE);
                    // The touch switch is refreshed from the stored setting with its listener
                    // detached, so showing the row doesn't start fingerprint enrolment.
                    mSwitchtouchFace.setOnCheckedChangeListener(null);
                    mSwitchtouchFace.setChecked(SafeApp.isTouchEnabled());
                    mSwitchtouchFace.setOnCheckedChangeListener(mTouchCheckChangeListener);
                }
            } else {
                // Confirmation was cancelled or failed, so the switch is put back without firing
                // its listener again.
                mSwitchPasscode.setOnCheckedChangeListener(null);
                mSwitchPasscode.setChecked(switchPreviousState);
                mSwitchPasscode.setOnCheckedChangeListener(mCheckChangeListener);
            }
        } else if (requestCode == EXTRA_SET_PASSCODE) {
            // The dialer has already stored and enabled the new passcode, so only the rows are
            // shown here.
            if (resultCode == RESULT_OK) {
                mTvPasscode.setVisibility(View.VISIBLE);
                mLinePasscode.setVisibility(View.VISIBLE);

                if (mFingerPrintHelper != null && mFingerPrintHelper.isHardwareEnabled()) {
                    showHideTouchOption(View.VISIBLE);
                }
            } else {
                mSwitchPasscode.setOnCheckedChangeListener(null);
                mSwitchPasscode.setChecked(switchPreviousState);
                mSwitchPasscode.setOnCheckedChangeListener(mCheckChangeListener);
            }
        }
    }

    /**
     * Shows or hides the touch row and its divider together; takes a View visibility constant.
     */
    private void showHideTouchOption(int view) {
        mTouchContainer.setVisibility(view);
        mLineTouch.setVisibility(view);
    }

    private void enablingTouch() {
        // When execute(true) returns false, the switch is reverted at once; a later failure
        // reported through FingerPrintCallback.onFailure reverts it the same way. On true, the
        // saved value is !touchPreviousState, which is true.
        if(mFingerPrintHelper.execute(true)) {
            SafeApp.setTouchEnable(!touchPreviousState);

        } else {
            mSwitchtouchFace.setOnCheckedChangeListener(null);
            mSwitchtouchFace.setChecked(touchPreviousState);
            mSwitchtouchFace.setOnCheckedChangeListener(mTouchCheckChangeListener);
        }
    }

    private class CheckChangedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Records the state before this toggle so onActivityResult can apply or undo it.
            switchPreviousState = !isChecked;
            if (isChecked) {
                // Turning on with a passcode already stored only needs it confirmed; with none
                // stored, the dialer sets a new one under EXTRA_SET_PASSCODE.
                if (!SafeApp.getPasscode().isEmpty()) {
                    Intent intent = new Intent(PasscodeLockActivity.this, PinDialerActivity.class);
                    intent.putExtra("is_coming_from_settings", true);
                    startActivityForResult(intent, EXTRA_FROM_SWITCH);
                } else {
                    Intent intent = new Intent(PasscodeLockActivity.this, PinDialerActivity.class);
                    startActivityForResult(intent, EXTRA_SET_PASSCODE);
                }
            } else {
                // Turning off always requires the stored passcode.
                Intent intent = new Intent(PasscodeLockActivity.this, PinDialerActivity.class);
                intent.putExtra("is_coming_from_settings", true);
                startActivityForResult(intent, EXTRA_FROM_SWITCH);
            }
        }
    }

    private class TouchCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Turning touch off takes effect at once with no fingerprint check; turning it on goes
            // through enablingTouch.
            if(!isChecked) {
                SafeApp.setTouchEnable(false);
            } else {
                touchPreviousState = !isChecked;
                enablingTouch();
            }
        }
    }

    private class FingerPrintCallback implements FingerPrintListener {


        /**
         * Nothing to do here, because enablingTouch already saved the setting when execute
         * returned true.
         */
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure() {
            mSwitchtouchFace.setOnCheckedChangeListener(null);
            mSwitchtouchFace.setChecked(touchPreviousState);
            mSwitchtouchFace.setOnCheckedChangeListener(mTouchCheckChangeListener);
        }
    }
}
