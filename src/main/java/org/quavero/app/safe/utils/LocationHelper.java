/*
 * Gets the device position from the fused location client, gated on location permission and on the
 * system location mode. getCurrentLocation needs fine or coarse permission; without either it
 * requests fine permission and fetches nothing in that call. With permission it runs
 * requestLocation, which either shows a settings dialog or reads the last known location. That
 * location is reverse-geocoded with GetLocationFromLatLng and the result delivered through
 * onLocationReceived. requestForLatLong skips the location-mode check and geocoding and delivers
 * raw coordinates through onLatLongReceived. All results arrive asynchronously on the activity's
 * lifecycle-bound listeners.
 */
package org.quavero.app.safe.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.quavero.app.safe.models.GeoLocationData;

public class LocationHelper {

    /**
     * Created from the activity given to the constructor, and success and failure callbacks are
     * registered against that same activity.
     */
    private final FusedLocationProviderClient mFusedLocationClient;
    private final Activity mActivity;
    /**
     * May be null; every callback checks it before use.
     */
    final LocationListener mLocationListener;

    public interface LocationListener {
        void onLatLongReceived(double lat, double lng);

        void onLocationReceived(GeoLocationData address);
    }

    public LocationHelper(LocationListener locationListener, Activity activity) {
        this.mLocationListener = locationListener;
        mActivity = activity;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);
    }

    public void getCurrentLocation(Fragment fragment) {
        // Either permission is enough, but only fine location is requested. The answer goes to the
        // fragment's permission result with code REQ_PERMISSION_LOCATION (400).
        if (!PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtils.requestPermission(fragment, Manifest.permission.ACCESS_FINE_LOCATION, PermissionUtils.REQ_PERMISSION_LOCATION);
        } else {
            requestLocation();
        }
    }

    /**
     * Same check as the fragment overload, but the permission result is delivered to the activity.
     */
    public void getCurrentLocation(Activity activity) {
        if (!PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, PermissionUtils.REQ_PERMISSION_LOCATION);
        } else {
            requestLocation();
        }
    }

    /**
     * When LOCATION_MODE is off, shows a dialog and returns false. The positive button opens the
     * system location settings, and the negative one only dismisses.
     */
    private boolean checkForProvider() {
        if (!isLocationEnabled(mActivity)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
            alertDialog.setMessage("GPS not enabled");
            alertDialog.setPositiveButton("Open Location Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mActivity.startActivity(intent);
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
            return false;
        }
        return true;
    }

    /**
     * This method does not check permission itself, so it must only run once permission is held.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        if (checkForProvider())
            mFusedLocationClient.getLastLocation()
                    .addOnFailureListener(mActivity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    })
                    .addOnSuccessListener(mActivity, location -> {
                        // getLastLocation can give null when no cached fix exists; then nothing is
                        // delivered.
                        if (location != null) {
                            new GetLocationFromLatLng(new GetLocationFromLatLng.ReverseGeoCodingListener() {
                                @Override
                                public void onAddressReceived(GeoLocationData address) {
                                    if (mLocationListener != null)
                                        mLocationListener.onLocationReceived(address);
                                }

                                @Override
                                public void onGeoCodingStart() {

                                }
                            }).execute(location.getLatitude() + "," + location.getLongitude());
                        }
                    });
    }

    @SuppressLint("MissingPermission")
    public void requestForLatLong() {
        // Unlike requestLocation, this does not check the location mode or show a dialog.
        mFusedLocationClient.getLastLocation()
                .addOnFailureListener(mActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                })
                .addOnSuccessListener(mActivity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null && mLocationListener != null) {
                            mLocationListener.onLatLongReceived(location.getLatitude(), location.getLongitude());
                        }
                    }
                });
    }

    public static boolean isLocationEnabled(Context context) {
        // A missing LOCATION_MODE setting defaults to OFF, so it counts as disabled.
        return getLocationMode(context) != Settings.Secure.LOCATION_MODE_OFF;
    }

    private static int getLocationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * Returns true if fine or coarse permission is granted. Otherwise it fires a fine-location
     * request and returns false right away, with the answer coming later through the permission
     * callback.
     */
    public boolean hasLocationPermission(Activity activity) {
        if (!PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, PermissionUtils.REQ_PERMISSION_LOCATION);
        } else {
            return true;
        }
        return false;
    }
}
