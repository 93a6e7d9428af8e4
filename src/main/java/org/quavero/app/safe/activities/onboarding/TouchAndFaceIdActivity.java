/*
 * Lets the user turn touch/face unlock on or off with a switch, then confirms account creation and
 * moves on to profile-picture selection. Turning the switch off saves the setting as disabled.
 * Turning it on calls FingerPrintHelper.execute(true) and either saves the setting or flips the
 * switch back. Continue shows a success dialog whose OK button opens ProfilePicSelectionActivity
 * and finishes this screen.
 */
package org.quavero.app.safe.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.helpers.FingerPrintHelper;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;

public class TouchAndFaceIdActivity extends BaseActivity implements ActionBarListener {

    private FingerPrintHelper mFingerPrintHelper;
    private CompoundButton mSwitchtouchFace;
    private TouchCheckedChangeListener mTouchCheckChangeListener;
    /**
     * Switch state to restore if enabling fails; set on every switch-on.
     */
    private boolean touchPreviousState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_touch_face);

        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);

        mFingerPrintHelper = new FingerPrintHelper(this, null);

        mSwitchtouchFace = findViewById(R.id.switch_touch);
        mTouchCheckChangeListener = new TouchCheckedChangeListener();
        mSwitchtouchFace.setOnCheckedChangeListener(mTouchCheckChangeListener);

        findViewById(R.id.continueBtn).setOnClickListener(view -> proceedToNextScreen());

    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }


    /**
     * The header's right option has no action on this screen.
     */
    @Override
    public void onRightOptionClicked(View view) {

    }

    //Checked change listener for touch switch
    private class TouchCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (!isChecked) {
                SafeApp.setTouchEnable(false);
            } else {
                // isChecked is true here, so the stored previous state is always false.
                touchPreviousState = !isChecked;
                enablingTouch();
            }
        }
    }

    /**
     * When execute(true) returns true, the setting is saved as true, the negation of the false
     * previous state. Otherwise the switch goes back to unchecked.
     */
    private void enablingTouch() {
        Boolean isSupportedFingerPrint = mFingerPrintHelper.execute(true);

        if (isSupportedFingerPrint) {
            SafeApp.setTouchEnable(!touchPreviousState);
        } else {
            // The listener is detached while resetting, so setChecked does not fire
            // onCheckedChanged again.
            mSwitchtouchFace.setOnCheckedChangeListener(null);
            mSwitchtouchFace.setChecked(touchPreviousState);
            mSwitchtouchFace.setOnCheckedChangeListener(mTouchCheckChangeListener);
        }
    }

    /**
     * The success dialog's other callbacks are empty, so only OK leaves this screen.
     */
    private void proceedToNextScreen() {
        ProcessingDialog processingDialog = new ProcessingDialog(this,
                "Your account has\n been created!");
        processingDialog.showSuccess("Your account has\n been created!");

        processingDialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
            @Override
            public void onSuccessOk() {
                Intent intent = new Intent(TouchAndFaceIdActivity.this,
                        ProfilePicSelectionActivity.class);
                startActivity(intent);

                // After the next screen starts, this one pops its fragment back stack and
                // finishes, so Back from profile-picture selection does not return here.
                getSupportFragmentManager().popBackStack();
                finish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onSuccessTopButton() {

            }

            @Override
            public void onAbortProcess() {

            }
        });
    }
}
