/*
 * Holds a place name, location name and place id for a searched location. Each setter returns the
 * instance, so all three can be set in one chained expression such as new
 * SearchedLocation().setPlaceName(a).setPlaceId(b).
 */
package org.quavero.app.safe.models;

public class SearchedLocation {

    private String placeName;

    private String locationName;

    private String placeId;

    public String getPlaceName() {
        return placeName;
    }

    public String getLocationName() {
        return locationName;
    }

    public SearchedLocation setPlaceName(String placeName) {
        this.placeName = placeName;
        return this;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SearchedLocation setPlaceId(String placeId) {
        this.placeId = placeId;
        return this;
    }

    public SearchedLocation setLocationName(String locationName) {
        this.locationName = locationName;
        return this;
    }
}
