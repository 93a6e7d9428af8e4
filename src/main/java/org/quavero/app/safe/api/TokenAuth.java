/*
 * Re-authenticates when a request is rejected with 401. Under a lock, it either retries with a
 * token another thread has already stored, or logs in again with the saved email and password.
 * After a fresh login it stores the new access and refresh tokens and retries the original request
 * with the new token. A failed login or an exception clears the credentials, opens the login
 * screen and returns null, which makes OkHttp give up and hand the 401 to the caller.
 */
package org.quavero.app.safe.api;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.models.TokenResponse;

import timber.log.Timber;

public class TokenAuth implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) {

        Timber.i("START AUTH CODE %s", response.code());

        // Other codes, such as 407, are not handled and return null.
        if (response.code() == 401) {
            try {

                // Serializes refreshes, so parallel 401s from the same expired token run one at a
                // time and later ones can reuse the first refresh.
                synchronized (this) {
                    String currentToken = response.request().headers().get("Authorization");

                    // another request already refreshed the token; retry with the current one
                    if (!currentToken.equalsIgnoreCase(SafeApp.getAuth0Token())) {
                        Timber.e("RETURN FROM SYNC %s", response.code());
                        return response.request().newBuilder()
                                .header("Authorization", SafeApp.getAuth0Token())
                                .build();
                    }


                    Map<String, String> fields = new HashMap<>();
                    fields.put("client_Id", "five");
                    fields.put("grant_type", "password");
                    fields.put("scope", "openid profile fiver_auth_api offline_access");
                    fields.put("response_type", "id_token token");
                    fields.put("client_secret", "YOUR_CLIENT_SECRET");
                    fields.put("username", SafeApp.getUserEmail());
                    fields.put("password", SafeApp.getUserPassword());
                    // execute() blocks this OkHttp thread while the lock is held.
                    retrofit2.Response<TokenResponse> tokenResponse = APIUtils.identityApiServiceFormEncoded.login(fields).execute();

                    if (tokenResponse.code() == 200 && tokenResponse.body() != null) {
                        SafeApp.setRefreshToken(tokenResponse.body().getRefresh_token());
                        SafeApp.setAuthToken(tokenResponse.body().getAccess_token());
                        Timber.i("Token Refreshed Successfully, trying original request again");
                    } else {
                        SafeApp.getInstance().startLoginActivity();
                        SafeApp.resetCredentials();
                        Timber.i("TOKEN CONDITION NOT MATCHED %s", tokenResponse.code());
                        return null;
                    }
                    // Rebuilds the original request with the freshly stored token, and OkHttp
                    // sends it again.
                    return response.request().newBuilder()
                            .header("Authorization", SafeApp.getAuth0Token())
                            .build();

                }

            } catch (Exception e) {
                Timber.e(e, "Refreshing Auth Token Exception");
                SafeApp.getInstance().startLoginActivity();
                SafeApp.resetCredentials();
            }
        }
        return null;
    }

}
