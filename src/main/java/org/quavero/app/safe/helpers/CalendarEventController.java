package org.quavero.app.safe.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.TimeZone;

import timber.log.Timber;

/**
 * Puts an appointment into the device calendar.
 */
public class CalendarEventController {
    /**
     * Request code of the calendar permission prompt; the screens that add events handle its
     * result in onRequestPermissionsResult and call setCalenderEvent again when it is granted.
     */
    private static final int CALENDAR_PERMISSION_REQUEST = 1101;

    /**
     * Adds an event from startMillis to endMillis to the first calendar on the device and returns
     * true. Without calendar permission it asks for it with request code 1101 instead and returns
     * false, and nothing is added yet. A non-empty orderId is added to the description.
     */
    public static boolean setCalenderEvent(Activity activity, long startMillis, long endMillis,
                                           String title, String description, String orderId) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                    CALENDAR_PERMISSION_REQUEST);
            return false;
        }

        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, getFirstCalendarId(resolver));
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION,
                TextUtils.isEmpty(orderId) ? description : description + "\nOrder ID: " + orderId);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, 1);

        try {
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            if (eventUri != null) {
                Toast.makeText(activity, "Appointment added to your calendar.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Couldn't add the appointment to your calendar.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Timber.e(e);
            Toast.makeText(activity, "Couldn't add the appointment to your calendar.", Toast.LENGTH_SHORT).show();
        }
        // The flow goes on whether or not the calendar took the event.
        return true;
    }

    /**
     * The id of the first calendar the device lists, or 1 when it lists none.
     */
    private static long getFirstCalendarId(ContentResolver resolver) {
        long calendarId = 1;
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null,
                    CalendarContract.Calendars._ID + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendarId;
    }
}
