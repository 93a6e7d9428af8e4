/*
 * Retrofit declarations for two POST endpoints. Each takes the raw Authorization header value and
 * a JSON status body, and returns no content.
 */
package org.quavero.app.safe.api;

import org.quavero.app.safe.models.questionnaire.SendStatusRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface FscRequestsInterface {

    @POST("member/shareStatus")
    Call<Void> shareFscStatus(@Header("Authorization") String token, @Body SendStatusRequest sendStatusRequest);

    @POST("member/optInToPSF")
    Call<Void> optInToPSF(@Header("Authorization") String token, @Body SendStatusRequest sendStatusRequest);
}
