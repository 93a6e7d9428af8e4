/*
 * Maps one geocode result, keeping only its address_components array as a list of
 * AddressComponent; Gson skips every other key of the result.
 */
package org.quavero.app.safe.models.google;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One result of a Google geocode reply.
 */
public class ResultGoogleZipData {

    @SerializedName("address_components")
    @Expose
    private List<AddressComponent> addressComponentList;

    public List<AddressComponent> getAddressComponentList() {
        return addressComponentList;
    }
}
