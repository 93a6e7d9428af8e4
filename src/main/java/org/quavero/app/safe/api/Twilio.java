/*
 * Wraps one form-encoded POST to Twilio's Messages endpoint. initTwilioServerApi builds an OkHttp
 * client that adds basic authentication from the account SID and token to each request and logs
 * full bodies, then creates the TwilioServerApi proxy in the public field. That field is null
 * until the method runs, and each further call replaces it with a new client.
 */
package org.quavero.app.safe.api;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sends an SMS through Twilio's Messages resource. initTwilioServerApi() must run before
 * twilioServerApi is used.
 */
public class Twilio {

    private static final String ACCOUNT_SID = "YOUR_ACCOUNT_SID";
    private static final String AUTH_TOKEN = "YOUR_AUTH_TOKEN";

    public TwilioServerApi twilioServerApi;

    public interface TwilioServerApi {
        @FormUrlEncoded
        @POST("Accounts/" + ACCOUNT_SID + "/Messages.json")
        Call<ResponseBody> twilio(@Field("From") String from, @Field("To") String to, @Field("Body") String body);
    }

    public void initTwilioServerApi() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The auth interceptor is added before logging, so the logged request already carries the
        // Authorization header. Redacting it keeps the credentials out of the log, while BODY
        // still logs the message text and phone numbers.
        logging.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", Credentials.basic(ACCOUNT_SID, AUTH_TOKEN))
                        .build()))
                .addInterceptor(logging)
                .build();

        // No converter factory is added, so this interface can only return a raw ResponseBody,
        // which Retrofit handles by itself.
        twilioServerApi = new Retrofit.Builder()
                .client(client)
                .baseUrl(System.getProperty("safe.twilio.url", "https://api.twilio.com/2010-04-01/"))
                .build()
                .create(TwilioServerApi.class);
    }
}
