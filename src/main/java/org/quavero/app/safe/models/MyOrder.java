/*
 * An order that Gson builds from JSON: its ids and status, the ordered tests, the facility and
 * physician, an appointment and the payment details. Every field except dateText is read-only;
 * dateText has a setter so the app can attach display text after parsing. The nested
 * OrderAppointment serves only to reach the appointment's start time.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.quavero.app.safe.models.facility.Facility;
import org.quavero.app.safe.models.physician.Physician;

/**
 * An order of Order/myOrders.
 */
public class MyOrder {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("encounterId")
    @Expose
    private int encounterId;
    @SerializedName("encounterStatus")
    @Expose
    private int encounterStatus;
    @SerializedName("encounterStatusString")
    @Expose
    private String encounterStatusString;
    @SerializedName("tests")
    @Expose
    private List<OrderTest> tests;
    /**
     * facility and facilityInfo are two separate JSON keys of the same type; each is filled only
     * from its own key, so either can be null while the other is set.
     */
    @SerializedName("facility")
    @Expose
    private Facility facility;
    @SerializedName("facilityInfo")
    @Expose
    private Facility facilityInfo;
    @SerializedName("physician")
    @Expose
    private Physician physician;
    @SerializedName("physicianName")
    @Expose
    private String physicianName;
    @SerializedName("appointment")
    @Expose
    private OrderAppointment appointment;
    @SerializedName("paymentType")
    @Expose
    private int paymentType;
    /**
     * paymentAmount and tax are floats, so they carry binary rounding, and each defaults to 0 when
     * its key is absent.
     */
    @SerializedName("paymentAmount")
    @Expose
    private float paymentAmount;
    @SerializedName("tax")
    @Expose
    private float tax;
    @SerializedName("cardType")
    @Expose
    private String cardType;
    /**
     * Declared as Object, so Gson fills it with whatever shape the JSON holds, such as a map for
     * an object or a String for text, and callers must check its type before use.
     */
    @SerializedName("creditCard")
    @Expose
    private Object creditCard;
    @SerializedName("dateText")
    @Expose
    private String dateText;

    public int getId() {
        return id;
    }

    public int getEncounterId() {
        return encounterId;
    }

    public int getEncounterStatus() {
        return encounterStatus;
    }

    public String getEncounterStatusString() {
        return encounterStatusString;
    }

    public List<OrderTest> getTests() {
        return tests;
    }

    public Facility getFacility() {
        return facility;
    }

    public Facility getFacilityInfo() {
        return facilityInfo;
    }

    public Physician getPhysician() {
        return physician;
    }

    public String getPhysicianName() {
        return physicianName;
    }

    public OrderAppointment getAppointment() {
        return appointment;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public float getPaymentAmount() {
        return paymentAmount;
    }

    public float getTax() {
        return tax;
    }

    public String getCardType() {
        return cardType;
    }

    public Object getCreditCard() {
        return creditCard;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public static class OrderAppointment {
        @SerializedName("appointmentStart")
        @Expose
        private String appointmentStart;

        public String getAppointmentStart() {
            return appointmentStart;
        }
    }
}
