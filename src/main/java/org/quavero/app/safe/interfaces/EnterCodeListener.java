/*
 * Single callback to resend a code, handed the caller's loading dialog.
 */
package org.quavero.app.safe.interfaces;

import org.quavero.app.safe.dialogs.LoadingProgressDialog;

public interface EnterCodeListener {
    void resendCode(LoadingProgressDialog mLoadingDialog);
}
