package org.quavero.app.safe;

import android.Manifest;

import com.segment.analytics.Analytics;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app as a device installs it: the normal permissions its manifest asks for are granted before
 * it starts (Robolectric grants none by itself). Robolectric creates the app once per test in one
 * process, where Segment allows one client per write key: the client of the test before is
 * forgotten first.
 */
public class TestSafeApp extends SafeApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Analytics.class, "singleton", null);
        ReflectionHelpers.<List<?>>getStaticField(Analytics.class, "INSTANCES").clear();
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
