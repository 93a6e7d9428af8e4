/*
 * Callbacks reporting a consent flow's cancellation, with the screen it stopped on, or its
 * completion.
 */
package org.quavero.app.safe.activities.gettested;

public interface IConsentDialogListener {
    void onConsentCancelled(ConsentScreen sourceScreen);
    void onConsentFinished(boolean psfConsent);

    enum ConsentScreen {
        SCREEN_CONSENT,
        SCREEN_PSF
    }

}
