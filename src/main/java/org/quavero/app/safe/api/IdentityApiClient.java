/*
 * Builds one Retrofit instance on the first getClient call and returns that same instance on every
 * later call. Each request is sent with JSON Content-Type and Accept headers, and replies are
 * parsed by a lenient Gson. The base URL comes from the system property safe.identity.url, with a
 * default used when it is unset.
 */
package org.quavero.app.safe.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the identity server's JSON calls (register, change and reset password).
 * It has no token authenticator: a 401 here is the caller's answer, not a reason to log in again.
 */
public class IdentityApiClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // Only the first call builds the client, so the base URL property is read just once and
        // later changes to it have no effect.
        if (retrofit == null) {
            // Lenient parsing accepts JSON that strict Gson rejects, such as unquoted names or
            // single-quoted strings.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // HEADERS logs request and response lines and headers but no bodies.
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            // keep auth tokens out of the logs
            interceptor.redactHeader("Authorization");
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // Each phase may take up to 60 seconds before the call fails with a timeout.
            httpClient.connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS);
            httpClient.addInterceptor(interceptor);
            // A network interceptor runs after OkHttp has set the body's own Content-Type, so
            // these headers replace it, including a form body's type. Form posts therefore need
            // IdentityApiFormEncodedClient.
            httpClient.networkInterceptors().add(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    request.header("Content-Type", "application/json");
                    request.header("Accept", "application/json");
                    return chain.proceed(request.build());
                }
            });

            // Retrofit rejects a base URL that does not end in '/', so the property value must end
            // with one too.
            retrofit = new Retrofit.Builder().client(httpClient.build())
                    .baseUrl(System.getProperty("safe.identity.url", "https://identity.health-portal.example/"))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
}
