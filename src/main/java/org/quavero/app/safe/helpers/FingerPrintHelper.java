package org.quavero.app.safe.helpers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

/**
 * Fingerprint unlock through Android's FingerprintManager: checks that the device can use it and
 * listens for a finger, reporting the outcome to the listener.
 */
public class FingerPrintHelper {

    private final Context mContext;
    private final FingerPrintListener mListener;
    private final FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;

    /**
     * listener may be null when the helper is used only to check support.
     */
    public FingerPrintHelper(Context context, FingerPrintListener listener) {
        mContext = context;
        mListener = listener;
        // The fingerprint API exists from Android 6.0 (API 23); below it there is no manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } else {
            mFingerprintManager = null;
        }
    }

    /**
     * True when the device has a fingerprint sensor.
     */
    public boolean isHardwareEnabled() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
    }

    /**
     * Returns whether fingerprint unlock can be used: the device has a sensor and at least one
     * enrolled finger; otherwise the user is told why and false is returned. With
     * checkOnly false it also starts listening for a finger, and the listener hears the outcome.
     */
    public boolean execute(boolean checkOnly) {
        if (!isHardwareEnabled()) {
            Toast.makeText(mContext, "Fingerprint is not supported on this device.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(mContext, "No fingerprint is set up on this device. Add one in the device settings first.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!checkOnly) {
            startAuth();
        }
        return true;
    }

    /**
     * Stops listening for a finger; the listener then hears onFailure.
     */
    public void cancelTouchRequestAuth() {
        if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
            mCancellationSignal.cancel();
        }
    }

    private void startAuth() {
        mCancellationSignal = new CancellationSignal();
        mFingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (mListener != null) {
                    mListener.onSuccess();
                }
            }

            /**
             * A finger that is not enrolled; the sensor keeps listening.
             */
            @Override
            public void onAuthenticationFailed() {
                if (mListener != null) {
                    mListener.onFailure();
                }
            }

            /**
             * The request is over: cancelled, locked out after too many tries, or a sensor error.
             */
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (mListener != null) {
                    mListener.onFailure();
                }
            }
        }, null);
    }
}
