/*
 * Holds a member's personal and contact details as plain strings, covering name, birth date, sex,
 * phone, address lines, state, zip, a password and two separate emails, with one getter and setter
 * pair per field.
 */
package org.quavero.app.safe.models.member;

public class MemberEmergencyInfo {
    /**
     * All twelve fields are package-private Strings declared in one statement, each null until
     * set; no format is checked, so birth date, zip and mobile number hold whatever text the
     * caller supplies.
     */
    String Email, FirstName, BirthDate, Sex, LastName, Password, MobileNumber, State, Address1, Address2, Zip, MemberEmail;

    /**
     * MemberEmail is a field separate from Email; neither accessor pair reads or writes the
     * other's value, so setting one leaves the other unchanged.
     */
    public String getMemberEmail() {
        return MemberEmail;
    }

    public void setMemberEmail(String memberEmail) {
        MemberEmail = memberEmail;
    }

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String zip) {
        Zip = zip;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
