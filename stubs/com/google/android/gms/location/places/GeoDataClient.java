// Stand-in for the old Google Places API of play-services-places (GeoDataClient), which no registry serves. Places are an
// outside service: this client asks the Google Places web service at the address the app's
// setting names (system property "safe.google.url", default https://maps.googleapis.com/maps/api/,
// the setting GetLocationFromZipCode reads), which a run or a test points at the stand-in backend:
// GET place/autocomplete/json?input=... (predictions[].description, place_id) and
// GET place/details/json?placeid=... (result.geometry.location.lat, lng). The calls run off the
// main thread; their tasks fail on an HTTP error or a reply whose status is neither OK nor
// ZERO_RESULTS.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GeoDataClient {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "places");
        thread.setDaemon(true);
        return thread;
    });

    GeoDataClient() {
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                                   AutocompleteFilter filter) {
        return call(() -> {
            String text = query == null ? "" : query;
            JSONArray found = get("place/autocomplete/json?input=" + URLEncoder.encode(text, "UTF-8")).optJSONArray("predictions");
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (int i = 0; found != null && i < found.length(); i++) {
                JSONObject prediction = found.getJSONObject(i);
                predictions.add(new AutocompletePrediction(prediction.getString("description"), prediction.getString("place_id"), text));
            }
            return new AutocompletePredictionBufferResponse(predictions);
        });
    }

    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        return call(() -> {
            List<Place> places = new ArrayList<>();
            for (String placeId : placeIds) {
                JSONObject location = get("place/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8"))
                        .getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                places.add(new Place(new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
            }
            return new PlaceBufferResponse(places);
        });
    }

    private static <T> Task<T> call(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        EXECUTOR.execute(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static JSONObject get(String path) throws Exception {
        URL url = new URL(System.getProperty("safe.google.url", "https://maps.googleapis.com/maps/api/") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Places answered " + connection.getResponseCode() + " to " + path);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            String status = reply.optString("status", "OK");
            if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                throw new IOException("Places answered " + status + " to " + path);
            }
            return reply;
        } finally {
            connection.disconnect();
        }
    }
}
