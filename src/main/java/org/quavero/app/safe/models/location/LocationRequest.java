/*
 * Bundles an email with a location id in one request object; the constructor sets both, and the
 * setters let either be replaced later without any checks.
 */
package org.quavero.app.safe.models.location;

public class LocationRequest {

    String Email;
    int LocationId;

    public LocationRequest(String email, int locationId) {
        Email = email;
        LocationId = locationId;
    }

    public int getLocationId() {
        return LocationId;
    }

    public void setLocationId(int locationId) {
        LocationId = locationId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }


}
