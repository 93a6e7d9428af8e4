/*
 * Collects the choices made while scheduling a test, plus the AppointmentRequest being built.
 * These include the recommended tests, the chosen facility and physician, price and coupon,
 * insurance, payment card, questionnaire answers, a Uri, a state code and several opt-in flags.
 * Many setters return this so several values can be set in one chained call, while the rest return
 * nothing. writeToParcel and the Parcel constructor walk all seventeen fields in one fixed order.
 * A field added to one must be added at the same position in the other.
 */
package org.quavero.app.safe.models.appointment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.quavero.app.safe.models.CreditCard;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.models.facility.Facility;

public class ScheduleTestingData implements Parcelable {
    /**
     * Parcelled with writeTypedList, which writes no class names, so every element must be a
     * RecommendedTest. The read side rebuilds them through RecommendedTest.CREATOR.
     */
    private ArrayList<RecommendedTest> arrayRecommendedTest;
    private Facility selectedFacility;
    /**
     * Kept as a float and parcelled with writeFloat, so it carries float precision only.
     */
    private float price;
    private String couponCode;
    private String insuranceName;
    private String selectedPhysicianId;
    private String physicianImageUrl;
    private String stateCode;
    /**
     * Like selectedFacility, creditCard and hsv2Uri, this is written with writeParcelable. That
     * call records the class name and accepts null, so a missing value round-trips as null.
     */
    private AppointmentRequest appointmentRequest;
    private CreditCard creditCard;
    private String questionnaire;
    private boolean isInsuranceApplied;
    private String physicianName;
    private Uri hsv2Uri;
    private boolean isExtensivePanel;
    private boolean shareStatusWithFSC;
    private boolean optInToPSF;

    public ScheduleTestingData() {
    }

    public ArrayList<RecommendedTest> getArrayRecommendedTest() {
        return arrayRecommendedTest;
    }

    /**
     * Returns this for chaining. The setters for insurance, physician, state, the Uri and the
     * flags return nothing and must be called as separate statements.
     */
    public ScheduleTestingData setArrayRecommendedTest(ArrayList<RecommendedTest> arrayRecommendedTest) {
        this.arrayRecommendedTest = arrayRecommendedTest;
        return this;
    }

    public Facility getSelectedFacility() {
        return selectedFacility;
    }

    public ScheduleTestingData setSelectedFacility(Facility selectedFacility) {
        this.selectedFacility = selectedFacility;
        return this;
    }

    public AppointmentRequest getAppointmentRequest() {
        return appointmentRequest;
    }

    public ScheduleTestingData setAppointmentRequest(AppointmentRequest appointmentRequest) {
        this.appointmentRequest = appointmentRequest;
        return this;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public ScheduleTestingData setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
        return this;
    }

    public String getQuestionnaire() {
        return questionnaire;
    }

    public ScheduleTestingData setQuestionnaire(String questionnaire) {
        this.questionnaire = questionnaire;
        return this;
    }

    public boolean isInsuranceApplied() {
        return isInsuranceApplied;
    }

    public void setInsuranceApplied(boolean insuranceApplied) {
        isInsuranceApplied = insuranceApplied;
    }

    public String getPhysicianName() {
        return physicianName;
    }

    public void setPhysicianName(String physicianName) {
        this.physicianName = physicianName;
    }

    public float getPrice() {
        return price;
    }

    public ScheduleTestingData setPrice(float price) {
        this.price = price;
        return this;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public ScheduleTestingData setCouponCode(String couponCode) {
        this.couponCode = couponCode;
        return this;
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public void setInsuranceName(String insuranceName) {
        this.insuranceName = insuranceName;
    }

    public String getSelectedPhysicianId() {
        return selectedPhysicianId;
    }

    public void setSelectedPhysicianId(String selectedPhysicianId) {
        this.selectedPhysicianId = selectedPhysicianId;
    }

    public String getPhysicianImageUrl() {
        return physicianImageUrl;
    }

    public void setPhysicianImageUrl(String physicianImageUrl) {
        this.physicianImageUrl = physicianImageUrl;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public Uri getHsv2Uri() {
        return hsv2Uri;
    }

    public void setHsv2Uri(Uri hsv2Uri) {
        this.hsv2Uri = hsv2Uri;
    }

    public boolean isExtensivePanel() {
        return isExtensivePanel;
    }

    public void setExtensivePanel(boolean isExtensivePanel) {
        this.isExtensivePanel = isExtensivePanel;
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
     * The order here is the parcel layout: the list, three parcelables, questionnaire, insurance
     * flag, physician name, price, five strings, the Uri, then three flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(arrayRecommendedTest);
        // flags is passed on so the nested parcelables see the same write flags.
        dest.writeParcelable(selectedFacility, flags);
        dest.writeParcelable(appointmentRequest, flags);
        dest.writeParcelable(creditCard, flags);
        dest.writeString(questionnaire);
        // Each boolean goes out as one byte, 1 or 0, and reads back as true for any non-zero byte.
        dest.writeByte((byte) (isInsuranceApplied ? 1 : 0));
        dest.writeString(physicianName);
        dest.writeFloat(price);
        dest.writeString(couponCode);
        dest.writeString(insuranceName);
        dest.writeString(selectedPhysicianId);
        dest.writeString(physicianImageUrl);
        dest.writeString(stateCode);
        dest.writeParcelable(hsv2Uri, flags);
        dest.writeByte((byte) (isExtensivePanel ? 1 : 0));
        dest.writeByte((byte) (shareStatusWithFSC ? 1 : 0));
        dest.writeByte((byte) (optInToPSF ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors writeToParcel step for step; reading one field out of order would misread every
     * field after it.
     */
    protected ScheduleTestingData(Parcel in) {
        // Returns null if the list was null when written, otherwise a new ArrayList of
        // RecommendedTest objects.
        arrayRecommendedTest = in.createTypedArrayList(RecommendedTest.CREATOR);
        // Each readParcelable passes the loader of the expected class, so the stored class name
        // can be resolved to that type's CREATOR.
        selectedFacility = in.readParcelable(Facility.class.getClassLoader());
        appointmentRequest = in.readParcelable(AppointmentRequest.class.getClassLoader());
        creditCard = in.readParcelable(CreditCard.class.getClassLoader());
        questionnaire = in.readString();
        isInsuranceApplied = in.readByte() != 0;
        physicianName = in.readString();
        price = in.readFloat();
        couponCode = in.readString();
        insuranceName = in.readString();
        selectedPhysicianId = in.readString();
        physicianImageUrl = in.readString();
        stateCode = in.readString();
        hsv2Uri = in.readParcelable(Uri.class.getClassLoader());
        isExtensivePanel = in.readByte() != 0;
        shareStatusWithFSC = in.readByte() != 0;
        optInToPSF = in.readByte() != 0;

    }

    /**
     * Android finds this static field by name when recreating the object, or arrays of it, from a
     * parcel.
     */
    public static final Creator<ScheduleTestingData> CREATOR = new Creator<ScheduleTestingData>() {
        @Override
        public ScheduleTestingData createFromParcel(Parcel in) {
            return new ScheduleTestingData(in);
        }

        @Override
        public ScheduleTestingData[] newArray(int size) {
            return new ScheduleTestingData[size];
        }
    };
}
