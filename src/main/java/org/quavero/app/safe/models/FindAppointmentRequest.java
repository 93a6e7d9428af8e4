/*
 * Appointment search body that Gson serialises from three strings fixed by the constructor: a
 * provider id, a start date and an end date.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of Appointment/FindAvailableAppointmentV2.
 */
public class FindAppointmentRequest {

    @SerializedName("providerId")
    @Expose
    private String providerId;
    /**
     * The dates are plain strings sent as the caller formatted them; nothing here checks their
     * format or that start comes before end.
     */
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("endDate")
    @Expose
    private String endDate;

    public FindAppointmentRequest(String providerId, String startDate, String endDate) {
        this.providerId = providerId;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
