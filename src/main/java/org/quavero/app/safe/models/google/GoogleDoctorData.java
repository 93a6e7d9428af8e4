/*
 * Maps a Google place details reply: Gson reads the top-level "result" object into the nested
 * Result, which carries the place name, the formatted phone number and a list of AddressComponent
 * entries.
 */
package org.quavero.app.safe.models.google;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the Google place details call.
 */
public class GoogleDoctorData {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * The place: its name, phone and address parts.
     */
    public static class Result {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("formatted_phone_number")
        @Expose
        private String formattedPhoneNumber;
        /**
         * Null when the reply has no address_components key; Gson does not substitute an empty
         * list.
         */
        @SerializedName("address_components")
        @Expose
        private List<AddressComponent> addressComponents;

        public String getName() {
            return name;
        }

        public String getFormattedPhoneNumber() {
            return formattedPhoneNumber;
        }

        public List<AddressComponent> getAddressComponents() {
            return addressComponents;
        }
    }
}
