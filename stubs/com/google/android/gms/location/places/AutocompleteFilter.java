// Stand-in for the old Google Places API of play-services-places (GeoDataClient), which no registry serves: a filter on
// the kind of place; the app passes none.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
