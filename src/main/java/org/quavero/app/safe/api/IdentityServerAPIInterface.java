/*
 * Retrofit declarations for the identity service: JSON calls for registration and for the password
 * change and reset steps, plus form-encoded calls to the token endpoint. Only userInfo and
 * changePassword take the Authorization header as a parameter.
 */
package org.quavero.app.safe.api;

import java.util.Map;

import org.quavero.app.safe.models.CreateUser;
import org.quavero.app.safe.models.Email;
import org.quavero.app.safe.models.ForgotPasswordRequest;
import org.quavero.app.safe.models.ForgotPasswordResponse;
import org.quavero.app.safe.models.PhonePass;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IdentityServerAPIInterface {

    @POST("account/mobile/register")
    Call<Void> register(
            @Body CreateUser user);

    @GET("connect/userinfo")
    Call<User> userInfo(@Header("Authorization") String tokenType);

    /**
     * login and refreshToken hit the same form-encoded endpoint with the same fixed headers, so
     * only the fields map passed in tells them apart.
     */
    @FormUrlEncoded
    @POST("connect/token")
    @Headers({"clientid: five", "tenantid: safe-01"})
    Call<TokenResponse> login(@FieldMap Map<String, String> fields);


    @FormUrlEncoded
    @POST("connect/token")
    @Headers({"clientid: five", "tenantid: safe-01"})
    Call<TokenResponse> refreshToken(@FieldMap Map<String, String> fields);


    @POST("account/mobile/changePassword")
    Call<Void> changePassword(@Header("Authorization") String tokenType,
                              @Body PhonePass phoneAuth);


    @POST("account/mobile/forgotPassword")
    Call<Void> forgotPassword(@Body Email email);

    /**
     * The three reset-code calls share the same request and response types.
     */
    @POST("account/mobile/sendresetpasswordcode")
    Call<ForgotPasswordResponse> requestPasswordReset(@Body ForgotPasswordRequest resetRequest);

    @POST("account/mobile/resetpassword")
    Call<ForgotPasswordResponse> resetPassword(@Body ForgotPasswordRequest resetRequest);

    @POST("account/mobile/validateresetpasswordcode")
    Call<ForgotPasswordResponse> validatePassword(@Body ForgotPasswordRequest resetRequest);


}
