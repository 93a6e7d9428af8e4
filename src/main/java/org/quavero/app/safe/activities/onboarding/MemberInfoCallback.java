/*
 * Completes a login after the member lookup. It reads the current user from SafeApp, not from the
 * response body, dismisses the loading dialog and chooses the next screen. When the lookup fails
 * with a "Member does not exists" message, it hands off to LoginActivity's registration path. Any
 * other failure clears credentials, dismisses the dialog and shows the error.
 */
package org.quavero.app.safe.activities.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.DeepLinkPDFActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.statusreceive.ReceivedStatusConfirmation;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.models.MemberInfo;
import org.quavero.app.safe.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class MemberInfoCallback implements Callback<MemberInfo> {

    final LoginTokenCallback tokenCallback;

    MemberInfoCallback(LoginTokenCallback callback) {
        this.tokenCallback = callback;
    }


    @Override
    public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response) {
        // Returns before dismissing anything when the body or its user is missing.
        if (response.body() == null || response.body().getUser() == null) return;

        User user = SafeApp.getCurrentUser();
        tokenCallback.loadingDialog.dismiss();
        SafeApp.segmentIdentify(tokenCallback.activity, user);

        Intent intent;
        // Routing order: missing zip goes to sign-up personal info, then received-status, then PDF
        // deep link, else MainActivity. A user with a zip who came from received status skips the
        // PDF check.
        if (TextUtils.isEmpty(user.getZip())) {
            intent = new Intent(tokenCallback.activity, SignUpNewActivity.class);
            intent.putExtra("resume_personal_info", true);
        } else if (tokenCallback.activity.isCameFromReceivedStatus) {
            intent = new Intent(tokenCallback.activity, ReceivedStatusConfirmation.class);
            intent.setData(Uri.parse(tokenCallback.activity.receivedStatusURL));
        } else {
            if (tokenCallback.activity.isComingFromDeeplinkPDF) {
                intent = new Intent(tokenCallback.activity, DeepLinkPDFActivity.class);
                intent.setData(Uri.parse(tokenCallback.activity.deeplinkPDFURL));
            } else {
                intent = new Intent(tokenCallback.activity, MainActivity.class);
            }
        }

        // Asks for the passcode-enable prompt only when no passcode key exists yet.
        if (!SafeApp.isUserKeyForPassCodeExist()) {
            SafeApp.setShouldShowEnableDialog(true);
        }
        FirebaseAnalyticsHelper.login(user);
        FirebaseCrashlytics.getInstance().setUserId(user.getEmail());
        // NEW_TASK with CLEAR_TASK replaces the whole task, so Back cannot return to the login
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        tokenCallback.activity.startActivity(intent);

        tokenCallback.activity.finish();
    }

    @Override
    public void onFailure(Call<MemberInfo> call, Throwable t) {
        Timber.e(t);

        String errorMessage = t.getMessage() != null ? t.getMessage() : "Server Error";
        // No member yet for this account: create one
        if (errorMessage.toLowerCase().contains("Member does not exists".toLowerCase())) {
            tokenCallback.activity.callCreateApiAfterMemberInfoFailed(tokenCallback.loadingDialog);
        } else {
            Toast.makeText(tokenCallback.activity, t.getMessage(), Toast.LENGTH_SHORT).show();
            SafeApp.resetCredentials();
            tokenCallback.loadingDialog.dismiss();
        }
    }
}
