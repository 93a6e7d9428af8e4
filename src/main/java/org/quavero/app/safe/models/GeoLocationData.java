/*
 * A plain holder with no JSON annotations, filled through its setters with a latitude, a longitude
 * and a formatted address, and read back through its getters.
 */
package org.quavero.app.safe.models;

/**
 * A place found for a location: its coordinates and address.
 */
public class GeoLocationData {

    private double lat;
    /**
     * Both coordinates default to 0.0 until set, which is itself a valid point.
     */
    private double longi;
    private String formattedAddress;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongi() {
        return longi;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }
}
