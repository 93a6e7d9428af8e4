/*
 * Retrofit declarations for two GET lookups that pass an API key as a query parameter. One
 * searches by typed text, and the other fetches details for a chosen place id.
 */
package org.quavero.app.safe.api;

import org.quavero.app.safe.models.google.GoogleDoctorData;
import org.quavero.app.safe.models.physician.google.GooglePlaceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GooglePlaceAPIInterface {

    @GET("autocomplete/json?")
    Call<GooglePlaceResponse> getDoctorsList
            (@Query("key") String googleBrowserKey, @Query("input") String searchText);

    @GET("details/json?")
    Call<GoogleDoctorData> getGooglePlaceDetails
            (@Query("key") String googleBrowserKey, @Query("placeid") String placeId);
}
