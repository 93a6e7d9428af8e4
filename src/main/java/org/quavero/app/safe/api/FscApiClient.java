/*
 * Sends two yes/no status flags to member endpoints, each as a POST that carries the current auth
 * token and a SendStatusRequest. Calls run asynchronously, and SimpleNetworkCallback reduces each
 * outcome to one boolean that it passes to the listener.
 */
package org.quavero.app.safe.api;

import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.interfaces.ISimpleCompletionListener;
import org.quavero.app.safe.models.questionnaire.SendStatusRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FscApiClient {

    private final static String TAG = "FscApiClient";
    /**
     * Created when the class loads, so it shares the single Retrofit client from APIClient.
     */
    static FscRequestsInterface apiService = APIClient.getClient().create(FscRequestsInterface.class);


    public static void sendFscShareConsentStatus(boolean isFscShared, ISimpleCompletionListener listener) {
        Call<Void> call = apiService.shareFscStatus(SafeApp.getAuth0Token(), new SendStatusRequest(isFscShared));
        call.enqueue(new SimpleNetworkCallback(listener));
    }

    public static void sendOptInToPSFStatusStatus(boolean optInToPSF, ISimpleCompletionListener listener) {
        Call<Void> call = apiService.optInToPSF(SafeApp.getAuth0Token(), new SendStatusRequest(optInToPSF));
        call.enqueue(new SimpleNetworkCallback(listener));
    }

    public static class SimpleNetworkCallback implements Callback {

        private ISimpleCompletionListener listener;

        public SimpleNetworkCallback(ISimpleCompletionListener listener) {
            this.listener = listener;
        }

        public SimpleNetworkCallback() {
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Only HTTP 200 counts as success, so any other code, including 201 or 204, reports
            // false.
            listener.onComplete(response.code() == 200);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Transport errors such as timeouts land here and are reported as false after they are
            // logged.
            Timber.tag(TAG).e(t, "shareFscStatus failure");
            listener.onComplete(false);
        }
    }
}
