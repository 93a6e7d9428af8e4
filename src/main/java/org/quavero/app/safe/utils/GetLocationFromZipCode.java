/*
 * Resolves a postal code or address to a locality name and a first-level administrative area code,
 * working on a background thread. The flow is onPreExecute, then doInBackground, then
 * onPostExecute. onPreExecute tells the optional listener that work has started. doInBackground
 * calls the geocoding JSON endpoint, parses the reply with Gson and reads the components of the
 * first result. onPostExecute hands the two-element array back on the main thread, or null if
 * anything failed.
 */
package org.quavero.app.safe.utils;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.quavero.app.safe.models.google.AddressComponent;
import org.quavero.app.safe.models.google.PlaceAPIDataFromZip;

public class GetLocationFromZipCode extends AsyncTask<String, Void, String[]> {

    /**
     * The base URL can be overridden with the safe.google.url system property. The key parameter
     * is already in the query string, so every later parameter is appended with a leading "&".
     */
    private static final String REVERSE_GEOCODE_API = System.getProperty("safe.google.url", "https://maps.googleapis.com/maps/api/") + "geocode/json?key=YOUR_API_KEY";

    private final GetLocationFromZipListener mReverseGeoCodingListener;

    public GetLocationFromZipCode(GetLocationFromZipListener reverseGeoCodingListener) {
        mReverseGeoCodingListener = reverseGeoCodingListener;
    }

    public interface GetLocationFromZipListener {
        void onAddressReceived(String[] strings);

        void onGeoCodingStart();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (mReverseGeoCodingListener != null)
            mReverseGeoCodingListener.onGeoCodingStart();
    }

    @Override
    protected String[] doInBackground(String... params) {
        try {
            // Only params[0] is used. It is UTF-8 URL-encoded so spaces and symbols survive, and
            // region=us biases matches; for example "10001" becomes "&address=10001&region=us".
            String latLng = "&address=" + URLEncoder.encode(params[0], "UTF-8") + "&region=us";

            URL url = new URL(REVERSE_GEOCODE_API + latLng);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            String line;
            StringBuffer buffer = new StringBuffer("");
            // Try-with-resources closes the reader and the stream, and the finally block
            // disconnects even when reading throws.
            try (InputStream stream = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            } finally {
                connection.disconnect();
            }
            PlaceAPIDataFromZip zipDataFromZip = new Gson().fromJson(buffer.toString(), PlaceAPIDataFromZip.class);
            // Slot 0 gets the long name of a "locality" component and slot 1 the short name of an
            // "administrative_area_level_1" component. A slot stays null if no component matches.
            // Only each component's first type is compared, and a later match overwrites an
            // earlier one.
            String results[] = new String[2];
            for (AddressComponent addressComponent : zipDataFromZip.getGoogleZipDataList().get(0).getAddressComponentList()) {
                if (addressComponent.getTypes().get(0).equalsIgnoreCase("locality")) {
                    results[0] = addressComponent.getLongName();
                } else if (addressComponent.getTypes().get(0).equalsIgnoreCase("administrative_area_level_1")) {
                    results[1] = addressComponent.getShortName();
                }
            }
            return results;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String[] address) {
        super.onPostExecute(address);
        // Runs on the main thread, so the listener can update views directly.
        if (mReverseGeoCodingListener != null)
            mReverseGeoCodingListener.onAddressReceived(address);
    }
}
