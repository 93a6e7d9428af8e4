/*
 * Bundles an email with a laboratory id in one request object; the constructor sets both, and the
 * setters let either be replaced later without any checks.
 */
package org.quavero.app.safe.models.laboratory;

public class LaboratoryRequest {

    String Email;
    int LaboratoryId;

    public LaboratoryRequest(String email, int laboratoryId) {
        Email = email;
        LaboratoryId = laboratoryId;
    }

    public int getLaboratoryId() {
        return LaboratoryId;
    }

    public void setLaboratoryId(int laboratoryId) {
        LaboratoryId = laboratoryId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }


}
