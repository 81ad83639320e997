/*
 * Parses and normalises text in yyyy-MM-dd and yyyy-MM-dd HH:mm:ss form. It answers two questions
 * against the device clock: is a date-time already past, and is a date at least one calendar day
 * back. Each check first runs the text through a format method and then parses the result. Any
 * failed parse becomes null, and each check maps null to a fixed answer. Calendar-day distances
 * come from daysBetween, which works across year boundaries.
 */
package cc.raltanix.backtopast.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    /**
     * Returns the absolute count of calendar days between the two, ignoring time of day. It takes
     * the later date's day of year minus the earlier's, then adds the length of each year from the
     * earlier date's year up to the later's. Example: Dec 31 2023 and Jan 2 2024 give 2 - 365 +
     * 365 = 2.
     */
    private static int daysBetween(Calendar first, Calendar second) {
        Calendar calst = first;
        Calendar caled = second;

        // Swaps so that calst is the later one. Equal instants get swapped too, which gives the
        // same result.
        if (!calst.after(caled)) {
            Calendar tmp = calst;
            calst = caled;
            caled = tmp;
        }

        int days = calst.get(Calendar.DAY_OF_YEAR) - caled.get(Calendar.DAY_OF_YEAR);
        int y2 = calst.get(Calendar.YEAR);
        if (caled.get(Calendar.YEAR) != y2) {
            // Cloned so that adding years does not change the caller's Calendar.
            caled = (Calendar) caled.clone();
            do {
                days += caled.getActualMaximum(Calendar.DAY_OF_YEAR);
                caled.add(Calendar.YEAR, 1);
            } while (caled.get(Calendar.YEAR) != y2);
        }

        return days;
    }

    /**
     * Returns null when the text is null or does not start with yyyy-MM-dd. A new formatter per
     * call avoids sharing a SimpleDateFormat between threads.
     */
    public static Date parseDate(String datetime) {
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = datetime == null ? null : myFmt.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Text that does not begin with a full date and time to the second gives null.
     */
    public static Date parseDateTime(String datetime) {
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = datetime == null ? null : myFmt.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Text of exactly 10 characters is returned untouched. Anything else is parsed and formatted
     * again, so "2024-01-05 08:30:00" becomes "2024-01-05". Text that cannot be read gives null.
     */
    public static String formatDate(String datetime) {
        String result = datetime;
        if (datetime == null || datetime.length() != 10) {
            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
            try {
                result = myFmt.format(myFmt.parse(datetime));
            } catch (ParseException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    /**
     * Text of exactly 8 characters is returned as is. Anything else must parse as a full
     * date-time; text that cannot, such as a bare date, gives null.
     */
    public static String formatDateTime(String datetime) {
        String result = datetime;
        if (datetime == null || datetime.length() != 8) {
            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                result = myFmt.format(myFmt.parse(datetime));
            } catch (ParseException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    /**
     * Null or empty input, or a date that cannot be read, counts as before now.
     */
    public static boolean isDateBeforeNow(String date) {
        boolean retval = true;
        if (date != null && !date.equals("")) {
            // A bare date with no time fails formatDateTime, so it also counts as before now.
            Date dateTime = DateTimeUtil.parseDateTime(DateTimeUtil.formatDateTime(date));
            Calendar now = Calendar.getInstance();
            Calendar temp = Calendar.getInstance();
            temp.clear();
            if (dateTime != null) {
                temp.setTime(dateTime);
                retval = temp.before(now);
            }
        }
        return retval;
    }

    /**
     * Compares calendar days only, since the time is cut off. At 00:10 on the 2nd, a date of the
     * 1st is one day and gives true. Null, empty or a date that cannot be read gives true.
     */
    public static boolean isOverOneDayAgo(String datetime) {//判断Datetime是否超过当前时间一天
        boolean retval = false;
        if (datetime != null && !datetime.equals("")) {
            Date date = DateTimeUtil.parseDate(DateTimeUtil.formatDate(datetime));
            Calendar now = Calendar.getInstance();
            Calendar temp = Calendar.getInstance();
            temp.clear();
            if (date != null) {
                temp.setTime(date);
            }
            // now.before(temp) is tested first because daysBetween is symmetric: without that
            // test, a date two days ahead would count as 2 days and give true.
            if (date != null && (now.before(temp) || daysBetween(now, temp) < 1)) {//当前时间在目标时间之前,或时间间隔不到一天
                retval = false;
            } else {
                retval = true;
            }
        } else {
            retval = true;
        }
        return retval;
    }
}
