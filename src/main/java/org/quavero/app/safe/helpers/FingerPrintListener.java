package org.quavero.app.safe.helpers;

/**
 * Outcome of a fingerprint request started by FingerPrintHelper.execute(false).
 */
public interface FingerPrintListener {
    /**
     * An enrolled finger was recognised.
     */
    void onSuccess();

    /**
     * A finger was not recognised, or the request ended with an error or was cancelled.
     */
    void onFailure();
}
