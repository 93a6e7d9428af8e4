package org.quavero.app.safe;

import android.Manifest;

import org.robolectric.Shadows;

/**
 * The app as a device installs it: the normal permissions its manifest asks for are granted before
 * it starts (Robolectric grants none by itself).
 */
public class TestSafeApp extends SafeApp {
    @Override
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
