package org.quavero.app.safe.utils;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date arithmetic for the appointment calendar.
 */
public class DateUtil {

    /**
     * Counts calendar days in the device's time zone from startDate to endDate, whatever the time
     * of day: 10 May 23:59 to 11 May 00:01 is 1, and two times on the same day give 0. Negative
     * when endDate falls on an earlier day. A missing date is never the same day as another, so
     * it gives Integer.MAX_VALUE.
     */
    public static int getDaysBetweenDate(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return Integer.MAX_VALUE;
        }
        return (int) (localDayNumber(endDate) - localDayNumber(startDate));
    }

    /**
     * Days since the epoch of the local calendar day the date falls on.
     */
    private static long localDayNumber(Date date) {
        long time = date.getTime();
        long localTime = time + TimeZone.getDefault().getOffset(time);
        return Math.floorDiv(localTime, TimeUnit.DAYS.toMillis(1));
    }
}
