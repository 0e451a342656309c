/*
 * Provides time helpers: the current minute, localized date and time strings, and a sleep-interval
 * check. That check maps a stored start and end time of day onto today and handles intervals that
 * cross midnight. The formatting methods use the default locale and return null instead of
 * throwing.
 */
package com.quatator.batterysoundapp;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {
    /**
     * Truncates to the minute: 10:15:42.500 becomes 10:15:00.000, so elapsed-time checks against a
     * stored start count whole minutes.
     */
    public static long getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Produces the date followed by the time in parentheses, and any exception gives null.
     */
    public static String getDateTime(Context mContext, long when, int dateStyle, int timeStyle) {
        try {
            return getDate(mContext, when, dateStyle) + " (" + getTime(when, timeStyle)+ ")";
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDate(Context mContext, long when, int style) {
        try {
            mContext.getResources();
            Calendar today = Calendar.getInstance ();
            Calendar ondate = Calendar.getInstance ();
            ondate.setTimeInMillis(when);
            // The same year and day-of-year as now gives the literal "today". Any other day is
            // formatted with the given DateFormat style.
            return ondate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && ondate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) ? "today" : DateFormat.getDateInstance(style).format(ondate.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDateTime(long when, int dateStyle, int timeStyle) {
        try {
            Date custom = new Date();
            custom.setTime(when);
            return DateFormat.getDateTimeInstance(dateStyle, timeStyle).format(custom);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDate(long when, int style) {
        try {
            Date custom = new Date();
            custom.setTime(when);
            return DateFormat.getDateInstance(style).format(custom);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getTime(long when, int style) {
        try {
            Date custom = new Date();
            custom.setTime(when);
            return DateFormat.getTimeInstance(style).format(custom);
        } catch (Exception e) {
            return null;
        }
    }

    public static Calendar getCalendar(long dateInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        return calendar;
    }

    /**
     * Returns true when the current time falls inside the stored sleep interval, with both bounds
     * included. Both stored values are moved onto today's date while keeping their time of day. If
     * the start is later than the end, the interval crosses midnight, and the current half of the
     * day decides which bound moves.
     */
    public static boolean isSleepIntervalValidRange(Context context) {
        Calendar beginDate = Calendar.getInstance();
        beginDate.set(Calendar.HOUR_OF_DAY,0);
        beginDate.set(Calendar.MINUTE, 0);
        beginDate.set(Calendar.SECOND, 0);
        beginDate.set(Calendar.MILLISECOND, 0);

        Calendar endDate = Calendar.getInstance();
        // Hour 24 rolls over under the lenient Calendar to midnight at the start of tomorrow.
        endDate.set(Calendar.HOUR_OF_DAY,24);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);

        Calendar beginDateStandard = Calendar.getInstance();
        // Noon splits the day for intervals that cross midnight.
        beginDateStandard.set(Calendar.HOUR_OF_DAY, 12);
        beginDateStandard.set(Calendar.MINUTE, 0);
        beginDateStandard.set(Calendar.SECOND, 0);
        beginDateStandard.set(Calendar.MILLISECOND, 0);

        Calendar current = Calendar.getInstance();
        long startTimeInMillis = Globals.loadLongPreferences(Constants.SLEEP_INTERVAL_START_XML_KEY, Constants.GENERAL_XML_FILENAME, context, Constants.SLEEP_INTERVAL_START_DEFAULT);
        long endTimeInMillis = Globals.loadLongPreferences(Constants.SLEEP_INTERVAL_END_XML_KEY, Constants.GENERAL_XML_FILENAME, context, Constants.SLEEP_INTERVAL_END_DEFAULT);

        Calendar beginDateActualTime = Calendar.getInstance();
        beginDateActualTime.setTimeInMillis(startTimeInMillis);
        beginDateActualTime.set(Calendar.YEAR, current.get(Calendar.YEAR));
        beginDateActualTime.set(Calendar.MONTH, current.get(Calendar.MONTH));
        // Copies today's date onto the stored time, keeping only its hours, minutes, seconds and
        // milliseconds.
        beginDateActualTime.set(Calendar.DAY_OF_YEAR, current.get(Calendar.DAY_OF_YEAR));

        Calendar endDateActualTime = Calendar.getInstance();
        endDateActualTime.setTimeInMillis(endTimeInMillis);
        endDateActualTime.set(Calendar.YEAR, current.get(Calendar.YEAR));
        endDateActualTime.set(Calendar.MONTH, current.get(Calendar.MONTH));
        endDateActualTime.set(Calendar.DAY_OF_YEAR, current.get(Calendar.DAY_OF_YEAR));

        // interval spans midnight: move the end forward or the start back depending on the current half of the day
        if(beginDateActualTime.getTimeInMillis() > endDateActualTime.getTimeInMillis()) {
            // The comparisons are strict, so at exactly noon or midnight neither bound moves and
            // an interval that crosses midnight yields false.
            if(current.getTimeInMillis() > beginDateStandard.getTimeInMillis() && current.getTimeInMillis() < endDate.getTimeInMillis()) {
                endDateActualTime.add(Calendar.DAY_OF_MONTH, 1);
            }else if(current.getTimeInMillis() > beginDate.getTimeInMillis() && current.getTimeInMillis() < beginDateStandard.getTimeInMillis()){
                beginDateActualTime.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        // Equal start and end make the interval a single instant.
        return dateCompare(current.getTimeInMillis(), beginDateActualTime.getTimeInMillis()) >= 0 && dateCompare(current.getTimeInMillis(), endDateActualTime.getTimeInMillis()) <= 0;
    }

    /**
     * Returns what Date.compareTo gives: negative, zero or positive as date1 is before, equal to
     * or after date2. An exception yields 0.
     */
    public static int dateCompare(long date1, long date2) {
        try {
            Date date1Obj = new Date(date1);
            Date date2Obj = new Date(date2);
            return date1Obj.compareTo(date2Obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Requires a positive start strictly after the given current time, so a start equal to now is
     * rejected.
     */
    public static boolean isValidSchedulingDateStart(long currentDateTime, long schedulingDateStart) {
        return schedulingDateStart > 0 && schedulingDateStart > currentDateTime;
    }
}
