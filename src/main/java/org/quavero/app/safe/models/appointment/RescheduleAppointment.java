/*
 * Pairs an appointment id with an AppointmentRequest, read or written as JSON under the keys
 * appointmentId and createAppointmentDto. The class is not Parcelable.
 */
package org.quavero.app.safe.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RescheduleAppointment {

    @Expose
    @SerializedName("appointmentId")
    private int appointmentId;
    @Expose
    @SerializedName("createAppointmentDto")
    private AppointmentRequest createAppointmentDto;

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public AppointmentRequest getCreateAppointmentDto() {
        return createAppointmentDto;
    }

    public void setCreateAppointmentDto(AppointmentRequest createAppointmentDto) {
        this.createAppointmentDto = createAppointmentDto;
    }

}
