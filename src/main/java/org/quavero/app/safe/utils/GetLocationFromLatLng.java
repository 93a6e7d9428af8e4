package org.quavero.app.safe.utils;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.quavero.app.safe.models.GeoLocationData;

/**
 * Reverse geocodes a "latitude,longitude" string off the main thread through the same geocoding
 * service GetLocationFromZipCode asks, and hands back the first result's formatted address with
 * the coordinates that were asked about.
 */
public class GetLocationFromLatLng extends AsyncTask<String, Void, GeoLocationData> {

    private static final String REVERSE_GEOCODE_API = System.getProperty("safe.google.url", "https://maps.googleapis.com/maps/api/") + "geocode/json?key=YOUR_API_KEY";

    private final ReverseGeoCodingListener mReverseGeoCodingListener;

    public GetLocationFromLatLng(ReverseGeoCodingListener reverseGeoCodingListener) {
        mReverseGeoCodingListener = reverseGeoCodingListener;
    }

    public interface ReverseGeoCodingListener {
        void onAddressReceived(GeoLocationData address);

        void onGeoCodingStart();
    }

    /**
     * Runs on the main thread before doInBackground, so onGeoCodingStart can safely touch the UI.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mReverseGeoCodingListener != null)
            mReverseGeoCodingListener.onGeoCodingStart();
    }

    @Override
    protected GeoLocationData doInBackground(String... params) {
        try {
            // params[0] is "latitude,longitude", for example "37.78,-122.40".
            String[] latLng = params[0].split(",");
            URL url = new URL(REVERSE_GEOCODE_API + "&latlng=" + URLEncoder.encode(params[0], "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            StringBuilder buffer = new StringBuilder();
            try (InputStream stream = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            } finally {
                connection.disconnect();
            }

            // Only the first result is read; an empty result list throws and gives null below.
            JSONArray results = new JSONObject(buffer.toString()).getJSONArray("results");
            GeoLocationData locationData = new GeoLocationData();
            locationData.setFormattedAddress(results.getJSONObject(0).getString("formatted_address"));
            locationData.setLat(Double.parseDouble(latLng[0].trim()));
            locationData.setLongi(Double.parseDouble(latLng[1].trim()));
            return locationData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only after an exception, so onAddressReceived must accept null.
        return null;
    }

    @Override
    protected void onPostExecute(GeoLocationData address) {
        super.onPostExecute(address);
        if (mReverseGeoCodingListener != null)
            mReverseGeoCodingListener.onAddressReceived(address);
    }
}
