/*
 * Carries an email address and a clinic id together, set by the constructor and read or replaced
 * afterwards through plain getters and setters.
 */
package org.quavero.app.safe.models.clinic;

public class ClinicRequest {

    String Email;
    int ClinicId;

    public ClinicRequest(String email, int clinicId) {
        Email = email;
        ClinicId = clinicId;
    }

    public int getClinicId() {
        return ClinicId;
    }

    public void setClinicId(int clinicId) {
        ClinicId = clinicId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

}
