package org.quavero.app.safe.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * The Timber tree the app plants: verbose and debug lines are dropped, every other line goes to
 * the crash report's log, and a throwable logged as a warning or an error is recorded as a
 * non-fatal exception.
 */
public class CrashReportingTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return;
        }

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(tag == null ? message : tag + ": " + message);

        if (t != null && priority >= Log.WARN) {
            crashlytics.recordException(t);
        }
    }
}
