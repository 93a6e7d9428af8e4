/*
 * Holds a patient's insurance plan and, when the user is not the policy holder, the holder's
 * identity and contact details. It moves these between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor share one fixed field order, and CREATOR is how the
 * platform rebuilds instances from a parcel. Most setters return the object, so calls can be
 * chained.
 */
package org.quavero.app.safe.models.insurance;

import android.os.Parcel;
import android.os.Parcelable;

public class Insurance implements Parcelable {

    private String name, insurer;
    private String network;
    private String type;
    private String insuranceId;
    private String group;
    private String state;
    private String firstName;
    private String lastName;
    private String birthDate;
    private String relationship;
    private String address1;
    private String address2;
    private String city;
    private String zipCode;
    private String phone;
    private boolean notPolicyHolder;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Inserting or reordering a field
     * in only one of the two shifts every later value, for example insuranceId landing in network.
     */
    protected Insurance(Parcel in) {
        name = in.readString();
        insurer = in.readString();
        insuranceId = in.readString();
        network = in.readString();
        type = in.readString();
        group = in.readString();
        state = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        birthDate = in.readString();
        relationship = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        zipCode = in.readString();
        phone = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        notPolicyHolder = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getInsurer() {
        return insurer;
    }

    public String getNetwork() {
        return network;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInsuranceId() {
        return insuranceId;
    }

    public String getGroup() {
        return group;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns this so calls like new Insurance().setState(s).setFirstName(f) can be chained.
     * setType and setNotPolicyHolder return nothing, so they cannot sit inside such a chain.
     */
    public Insurance setState(String state) {
        this.state = state;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public Insurance setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public Insurance setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public Insurance setBirthDate(String birthDate) {
        this.birthDate = birthDate;
        return this;
    }

    public String getRelationship() {
        return relationship;
    }

    public Insurance setRelationship(String relationship) {
        this.relationship = relationship;
        return this;
    }

    public String getAddress1() {
        return address1;
    }

    public Insurance setAddress1(String address1) {
        this.address1 = address1;
        return this;
    }

    public String getAddress2() {
        return address2;
    }

    public Insurance setAddress2(String address2) {
        this.address2 = address2;
        return this;
    }

    public String getCity() {
        return city;
    }

    public Insurance setCity(String city) {
        this.city = city;
        return this;
    }

    public String getZipCode() {
        return zipCode;
    }

    public Insurance setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public Insurance setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public boolean isNotPolicyHolder() {
        return notPolicyHolder;
    }

    public void setNotPolicyHolder(boolean notPolicyHolder) {
        this.notPolicyHolder = notPolicyHolder;
    }

    /**
     * Leaves every string null and notPolicyHolder false until the setters fill them.
     */
    public Insurance() {
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor reads back, so keep both lists in step
        // when adding a field.
        dest.writeString(name);
        dest.writeString(insurer);
        dest.writeString(insuranceId);
        dest.writeString(network);
        dest.writeString(type);
        dest.writeString(group);
        dest.writeString(state);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(birthDate);
        dest.writeString(relationship);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(zipCode);
        dest.writeString(phone);
        // Written last, so the constructor must read it last with readByte.
        dest.writeByte((byte) (notPolicyHolder ? 1 : 0));
    }

    /**
     * The platform looks up this static CREATOR by name to rebuild Insurance objects and arrays
     * when unparcelling.
     */
    public static final Creator<Insurance> CREATOR = new Creator<Insurance>() {
        @Override
        public Insurance createFromParcel(Parcel in) {
            return new Insurance(in);
        }

        @Override
        public Insurance[] newArray(int size) {
            return new Insurance[size];
        }
    };

}
