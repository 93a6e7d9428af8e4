package org.quavero.app.safe.helpers;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.quavero.app.safe.interfaces.AdvertisingIdThreadListener;

import timber.log.Timber;

/**
 * Reads the device's advertising id off the main thread (Play services does not allow the call on
 * it) and hands it to the listener on this thread. When the id can't be had, as without Play
 * services, the listener gets null, so the caller still goes on.
 */
public class AdvertisingIdThread extends Thread {
    private final Context mContext;
    private AdvertisingIdThreadListener mListener;

    public AdvertisingIdThread(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setListener(AdvertisingIdThreadListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        String advertisingId = null;
        try {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
        } catch (Exception e) {
            Timber.e(e, "Advertising id not available");
        }
        if (mListener != null) {
            mListener.onAdvertisingIdInfo(advertisingId);
        }
    }
}
