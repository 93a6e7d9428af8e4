/*
 * Builds one shared Retrofit instance on first use, with a lenient Gson converter, an OkHttp
 * client that logs request lines, TokenAuth as the authenticator, and JSON headers on every
 * request. Later calls return the same object, so the base URL property is read only once.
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

public class APIClient {

    private static Retrofit retrofit ;


    public static Retrofit getClient() {
        if (retrofit == null) {
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // keep auth tokens out of the logs
            interceptor.redactHeader("Authorization");
            TokenAuth tokenAuth = new TokenAuth();
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS);
            httpClient.addInterceptor(interceptor);  // Add this line for logs
            // OkHttp asks the authenticator for a retry request when a response challenges for
            // credentials, such as a 401.
            httpClient.authenticator(tokenAuth); // Auto Refresh if Token Expired
            // As a network interceptor it also sets these headers on the retry requests that the
            // authenticator builds.
            httpClient.networkInterceptors().add(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    request.header("Content-Type", "application/json");
                    request.header("Accept", "application/json");
                    return chain.proceed(request.build());
                }
            });

            // The system property, when set, overrides the built-in base URL, and Retrofit
            // requires that URL to end with a slash.
            retrofit = new Retrofit.Builder().client(httpClient.build())
                    .baseUrl(System.getProperty("safe.api.url", "https://api.health-portal.example/api/"))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
}
