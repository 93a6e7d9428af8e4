/*
 * Handles the token reply from the identity server. It stores any access and refresh tokens it
 * finds, then always goes on to the member lookup. It passes itself along so MemberInfoCallback
 * can reach the activity and the loading dialog. A network failure ends the flow here with a
 * toast.
 */
package org.quavero.app.safe.activities.onboarding;

import android.widget.Toast;

import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.models.TokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class LoginTokenCallback implements Callback<TokenResponse> {

    /**
     * Package-visible so MemberInfoCallback can read the activity and dialog through this object.
     */
    final LoginActivity activity;
    final String email;
    final String password;
    final LoadingProgressDialog loadingDialog;

    LoginTokenCallback(LoginActivity activity, String email, String password, LoadingProgressDialog loadingDialog) {
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {


        // Retrofit gives a null body for error statuses; nothing is stored then, yet the member
        // lookup still runs.
        if (response.body() != null) {
            if (response.body().getAccess_token() != null) {
                SafeApp.setCredentials(email, password, response.body().getAccess_token());
                SafeApp.setAuthToken(response.body().getAccess_token());
            }
            if (response.body().getRefresh_token() != null) {
                SafeApp.setRefreshToken(response.body().getRefresh_token());
            }
        }

        APIUtils.getMember(new MemberInfoCallback(this));
    }

    @Override
    public void onFailure(Call<TokenResponse> call, Throwable t) {
        loadingDialog.dismiss();
        Toast.makeText(activity, t.getMessage(), Toast.LENGTH_SHORT).show();
        Timber.e(t);
    }
}
