/*
 * Describes one order as a single object with two transports: Gson maps most fields to JSON keys
 * for a request body, and the Parcelable methods copy every field into and out of an Android
 * Parcel so the order can be passed between components. A Parcel holds no field names, so
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * with matching types. The platform uses CREATOR to rebuild instances. Each setter is plain except
 * setSignature, which returns the instance.
 */
package org.quavero.app.safe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderRequest implements Parcelable {

    @SerializedName("reference")
    @Expose
    private String reference;

    @SerializedName("comment")
    @Expose
    private String comment;

    @SerializedName("created")
    @Expose
    private String created;

    /**
     * Null until setTestTypes is called, but an instance rebuilt from a Parcel always has a
     * non-null list, filled in the order it was written.
     */
    @SerializedName("testTypes")
    @Expose
    private List<Integer> testTypes = null;

    @SerializedName("facilityId")
    @Expose
    private int facilityId;

    @SerializedName("appointmentId")
    @Expose
    private int appointmentId;

    @SerializedName("facilityVisitType")
    @Expose
    private int facilityVisitType;

    @SerializedName("paymentType")
    @Expose
    private int paymentType;

    @SerializedName("paymentStatus")
    @Expose
    private int paymentStatus;

    @SerializedName("paymentId")
    @Expose
    private String paymentId;

    @SerializedName("paymentAmount")
    @Expose
    private float paymentAmount;

    @SerializedName("questionnaire")
    @Expose
    private String questionnaire;

    @SerializedName("tax")
    @Expose
    private float tax;

    private String signature;

    @SerializedName("orderId")
    @Expose
    private int orderId;

    @SerializedName("cardType")
    @Expose
    private String cardType;

    /**
     * This JSON key starts with a capital letter, as do SafeSelectedPhysicianId,
     * ShareStatusWithFSC and OptInToPSF below, so the exact casing must be kept when renaming.
     */
    @SerializedName("CreditCard")
    @Expose
    private String CreditCard;

    @SerializedName("SafeSelectedPhysicianId")
    @Expose
    private String SafeSelectedPhysicianId;

    @SerializedName("ShareStatusWithFSC")
    @Expose
    private boolean shareStatusWithFSC;

    @SerializedName("OptInToPSF")
    @Expose
    private boolean optInToPSF;

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    /**
     * Leaves every field at its Java default: strings and the list are null, numbers are 0 and
     * flags are false.
     */
    public OrderRequest() {
    }


    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public List<Integer> getTestTypes() {
        return testTypes;
    }

    public void setTestTypes(List<Integer> testTypes) {
        this.testTypes = testTypes;
    }

    public int getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId;
    }

    public int getFacilityVisitType() {
        return facilityVisitType;
    }

    public void setFacilityVisitType(int facilityVisitType) {
        this.facilityVisitType = facilityVisitType;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public float getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(float paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(String questionnaire) {
        this.questionnaire = questionnaire;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Returns this so the signature can be set inline, as in new OrderRequest().setSignature(s),
     * unlike the void setters.
     */
    public OrderRequest setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCreditCard() {
        return CreditCard;
    }

    public void setCreditCard(String creditCard) {
        CreditCard = creditCard;
    }

    public String getSafeSelectedPhysicianId() {
        return SafeSelectedPhysicianId;
    }

    public void setSafeSelectedPhysicianId(String safeSelectedPhysicianId) {
        SafeSelectedPhysicianId = safeSelectedPhysicianId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public boolean isShareStatusWithFSC() {
        return shareStatusWithFSC;
    }

    public void setShareStatusWithFSC(boolean shareStatusWithFSC) {
        this.shareStatusWithFSC = shareStatusWithFSC;
    }

    public boolean isOptInToPSF() {
        return optInToPSF;
    }

    public void setOptInToPSF(boolean optInToPSF) {
        this.optInToPSF = optInToPSF;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: three strings, then the
     * list, then five ints, and so on. Adding or moving a field on only one side shifts every
     * later read onto the wrong bytes.
     */
    protected OrderRequest(Parcel in) {
        reference = in.readString();
        comment = in.readString();
        created = in.readString();
        // A new list is assigned first because readList appends into an existing list rather than
        // creating one; the Integer class loader is passed for the elements.
        testTypes = new ArrayList<Integer>();
        in.readList(testTypes, Integer.class.getClassLoader());
        facilityId = in.readInt();
        appointmentId = in.readInt();
        facilityVisitType = in.readInt();
        paymentType = in.readInt();
        paymentStatus = in.readInt();
        paymentId = in.readString();
        paymentAmount = in.readFloat();
        questionnaire = in.readString();
        tax = in.readFloat();
        signature = in.readString();
        orderId = in.readInt();
        cardType = in.readString();
        CreditCard = in.readString();
        SafeSelectedPhysicianId = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads back as true, which matches
        // the 1 or 0 that writeToParcel writes.
        shareStatusWithFSC = in.readByte() != 0;
        optInToPSF = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reference);
        dest.writeString(comment);
        dest.writeString(created);
        dest.writeList(testTypes);
        dest.writeInt(facilityId);
        dest.writeInt(appointmentId);
        dest.writeInt(facilityVisitType);
        dest.writeInt(paymentType);
        dest.writeInt(paymentStatus);
        dest.writeString(paymentId);
        dest.writeFloat(paymentAmount);
        dest.writeString(questionnaire);
        dest.writeFloat(tax);
        dest.writeString(signature);
        dest.writeInt(orderId);
        dest.writeString(cardType);
        dest.writeString(CreditCard);
        dest.writeString(SafeSelectedPhysicianId);
        // Encodes each flag as 1 or 0; for example, shareStatusWithFSC set to true writes byte 1.
        dest.writeByte((byte) (shareStatusWithFSC ? 1 : 0));
        dest.writeByte((byte) (optInToPSF ? 1 : 0));
    }

    /**
     * The platform looks up this static field by name to rebuild instances: createFromParcel
     * delegates to the protected Parcel constructor, and newArray makes a typed array of the
     * requested size.
     */
    public static final Creator<OrderRequest> CREATOR = new Creator<OrderRequest>() {
        @Override
        public OrderRequest createFromParcel(Parcel in) {
            return new OrderRequest(in);
        }

        @Override
        public OrderRequest[] newArray(int size) {
            return new OrderRequest[size];
        }
    };


}
