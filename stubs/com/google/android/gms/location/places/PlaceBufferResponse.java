// Stand-in for the old Google Places API of play-services-places (GeoDataClient), which no registry serves: the places
// looked up by id, in the order asked.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public class PlaceBufferResponse {
    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
        places.clear();
    }
}
