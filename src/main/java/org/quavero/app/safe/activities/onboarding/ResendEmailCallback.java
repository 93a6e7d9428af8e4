/*
 * Handles the reply to a verification-email resend. Toasts go through
 * AppUtil.showToastFromBackground, and the loading dialog is dismissed on success and on failure.
 */
package org.quavero.app.safe.activities.onboarding;

import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Reports the result of a resend started from LoginActivity's unverified-email dialog.
 */
class ResendEmailCallback implements Callback<Void> {
    final LoginActivity activity;
    final LoadingProgressDialog loadingProgressDialog;

    ResendEmailCallback(LoginActivity activity, LoadingProgressDialog loadingProgressDialog) {
        this.activity = activity;
        this.loadingProgressDialog = loadingProgressDialog;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        AppUtil.showToastFromBackground(activity, "Email sent successfully.");
        // The dialog may be null because showUnverifiedEmailDialog also accepts a null dialog;
        // both paths check before dismissing it.
        if (loadingProgressDialog != null) {
            loadingProgressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        Timber.e(t, "Resend email verification error");
        if (loadingProgressDialog != null) {
            loadingProgressDialog.dismiss();
        }
        AppUtil.showToastFromBackground(activity, "Something went wrong, please try again.");
    }

}
