// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the IP
// liveness cloud. Whether the subscription includes it comes from the configuration (ip_liveness).
// A session it opens is answered once: passed when the token is one it issued, for the same user.
// No camera frame is kept, so the result's frame is empty. Listeners are answered on the main
// thread.
package com.norrilin.acuantipliveness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantipliveness.facialcapture.activity.FacialCaptureActivity;
import com.norrilin.acuantipliveness.facialcapture.model.FacialCaptureResult;
import com.norrilin.acuantipliveness.facialcapture.model.FacialSetupResult;
import com.norrilin.acuantipliveness.facialcapture.service.FacialCaptureCredentialListener;
import com.norrilin.acuantipliveness.facialcapture.service.FacialCaptureLisenter;
import com.norrilin.acuantipliveness.facialcapture.service.FacialSetupLisenter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NorrilinIPLiveness {
    public static final int ERROR_NOT_INITIALIZED = -1;

    /** Open sessions: token to user id. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private NorrilinIPLiveness() {
    }

    public static void getFacialCaptureCredential(FacialCaptureCredentialListener listener) {
        Credential credential = Credential.get();
        post(() -> {
            if (credential == null) {
                listener.onError(ERROR_NOT_INITIALIZED, "The SDK is not initialized");
            } else {
                listener.onDataReceived(credential.secureAuthorizations.ipLiveness);
            }
        });
    }

    public static void getFacialSetup(FacialSetupLisenter listener) {
        Credential credential = Credential.get();
        post(() -> {
            if (credential == null || !credential.secureAuthorizations.ipLiveness) {
                listener.onError(ERROR_NOT_INITIALIZED, "No IP liveness subscription");
                return;
            }
            FacialSetupResult setup = new FacialSetupResult();
            setup.url = credential.endpoints.idEndpoint;
            setup.token = UUID.randomUUID().toString();
            setup.userId = UUID.randomUUID().toString();
            SESSIONS.put(setup.token, setup.userId);
            listener.onDataReceived(setup);
        });
    }

    public static Intent getFacialCaptureIntent(Context context, FacialSetupResult setup) {
        return new Intent(context, FacialCaptureActivity.class)
                .putExtra("ipUrl", setup.url)
                .putExtra("userId", setup.userId)
                .putExtra("token", setup.token)
                .putExtra("ipScreenshots", setup.allowScreenshots);
    }

    public static void getFacialLiveness(String token, String userId, FacialCaptureLisenter listener) {
        String sessionUser = token == null ? null : SESSIONS.remove(token);
        FacialCaptureResult result = new FacialCaptureResult();
        result.isPassed = sessionUser != null && sessionUser.equals(userId);
        post(() -> listener.onDataReceived(result));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
