/*
 * Bundles an email with a physician id in one request object; the constructor sets both, and the
 * setters let either be replaced later without any checks.
 */
package org.quavero.app.safe.models.physician;

public class PhysicianRequest {

    String Email;
    int PhysicianId;

    public PhysicianRequest(String email, int physicianId) {
        Email = email;
        PhysicianId = physicianId;
    }

    public int getPhysicianId() {
        return PhysicianId;
    }

    public void setPhysicianId(int physicianId) {
        PhysicianId = physicianId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }


}
