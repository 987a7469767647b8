/*
 * Converts, parses and compares dates and times, mostly among compact "yyyyMMdd" date strings,
 * "hh:mm" time strings, Calendar objects and epoch milliseconds. getDateFromString is the central
 * parser: splitDate turns the date string into year, month and day, and the time is read by fixed
 * substring positions. dateAdd, timeAdd, getMillisFromString and getTimeMillisDates all build on
 * that parser. The difference helpers return minutes or days as ints and fall back to 0, or to
 * RETURN_ERROR, on some bad input instead of throwing. The holiday and weekday checks combine
 * day-of-week tests with StoredProcedures.checkFestivita, and the only shared state is the public
 * static format strings.
 */
package mxb.projects.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.database.StoredProcedures;

public class DateTimeTools {

    public static final String tag = "DateTimeTools";

    /**
     * Compact date pattern used as the storage form; for example 15 March 2024 is "20240315",
     * which is what splitDate and getDateFromString expect.
     */
    public static final String FORMAT_DATE_DATABASE = "yyyyMMdd";
    public static final String FORMAT_DATETIME_DATABASE = "yyyyMMddkkmmss";
    public static final String FORMAT_TIME_DATABASE = "kk:mm";
    public static final String FORMAT_DATE_FROM_INT = "d-M-yyyy";

    /**
     * Positions in the array returned by splitDate, which is always ordered year, month, day.
     */
    public static final int DATA_SPLIT_ANNO_IDX  = 0;
    public static final int DATA_SPLIT_MESE_IDX  = 1;
    public static final int DATA_SPLIT_GIORNO_IDX  = 2;

    public static final int ORA_SPLIT_ORE_IDX  = 0;
    public static final int ORA_SPLIT_MINUTI_IDX  = 1;


    /**
     * These display patterns are public and not final, so any caller can reassign them for every
     * later formatting call.
     */
    public static String FORMAT_DATE_DISPLAY   = "d MMMM yyy";
    public static String FORMAT_DATE_DISPLAY_SHORT   = "d MMM yyy";
    public static String FORMAT_DATE_DISPLAY_WITH_DAY   = "EEE d MMMM yyy";
    public static String FORMAT_DATE_DISPLAY_SHORT_WITH_DAY   = "EEE d MMM yyy";
    public static String FORMAT_DATE_DISPLAY_VERY_SHORT_WITH_DAY   = "EE d MMM yy";
    public static String FORMAT_DATE_DISPLAY_WITH_DAY_EXTENDED   = "EEEE d MMMM yyy";
    public static String FORMAT_DATE_DISPLAY_NO_YEAR   = "d MMM";
    public static String FORMAT_DATE_DISPLAY_NO_YEAR_WITH_DAY   = "EEE d MMM";
    public static String FORMAT_DATE_DISPLAY_ONLY_DAY   = "EEEE d";
    public static String FORMAT_DATE_DISPLAY_NO_DAY   = "MMMM yyy";
    public static String FORMAT_DATETIME_SHORT = "d MMM yyy, kk:mm";
    public static String FORMAT_DATETIME = "d MMM yyy, kk:mm:ss";

    /**
     * Month lengths for a non-leap year, indexed by month minus one; February is corrected to 29
     * in getNumberOfDaysOfMonth.
     */
    public static final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Sentinel returned by HourDiff on bad input; with two-digit fields a real difference stays
	 * within plus or minus 6039 minutes, so it cannot collide with this value.
	 */
	public final static int RETURN_ERROR = -90000;

    /**
     * Parses with one SimpleDateFormat pattern and reformats with another, both in the default
     * locale; for example "20240315" from "yyyyMMdd" to "d-M-yyyy" gives "15-3-2024". If parsing
     * fails, the stack trace is printed and the input string comes back unchanged.
     */
    public static String convert_data_format(String data, String  formatDataFrom, String  formatDataTo) {
        SimpleDateFormat sdf1 = new SimpleDateFormat(formatDataFrom);
        SimpleDateFormat sdf2 = new SimpleDateFormat(formatDataTo);
        try {
            Date d = sdf1.parse (data);
            data = sdf2.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        return data;
    }


    public static String getCurrentDate(String format) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        return DateFormat.format(format, c.getTime()).toString();
    }

    /**
     * Month is 1-based. A day beyond the month's length is clamped to the last day, so (31, 4,
     * 2024) formats 30 April 2024. The time of day stays the current one.
     */
    public static String getDate(int giorno, int mese, int anno, String format) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        int d = getNumberOfDaysOfMonth(mese, anno);
        if (giorno < d) d = giorno;
        c.set(Calendar.DAY_OF_MONTH, d);
        c.set(Calendar.MONTH, mese - 1);
        c.set(Calendar.YEAR, anno);
        return DateFormat.format(format, c.getTime()).toString();
    }

    public static String getDate(Calendar calendar, String format) {
        return DateFormat.format(format, calendar.getTime()).toString();
    }

    public static String getDate(long timemillis, String format) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(timemillis);
        return DateFormat.format(format, c.getTime()).toString();
    }

    /**
     * Offsets today by the given number of days; negative values go back in time, and month or
     * year boundaries roll over through Calendar.add.
     */
    public static String getDate(int add_days, String format) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.add(Calendar.DAY_OF_MONTH, add_days);//add(m) giorni alla data
        return DateFormat.format(format, c.getTime()).toString();
    }

    /**
     * The input date must be in "yyyyMMdd" form whatever format says, because getDateFromString
     * ignores its format argument; format only shapes the output. For example (1, "20240229",
     * "yyyyMMdd") gives "20240301".
     */
    public static String dateAdd(int add_days, String date, String format) {
        Calendar c = getDateFromString(format, date, null);
        c.add(Calendar.DAY_OF_MONTH, add_days);//add(m) giorni alla data
        return DateFormat.format(format, c.getTime()).toString();
    }

    public static String timeAdd(int add_minutes, String time, String format) {
        // The day is fixed at 1 January 2000 and only the time is used, given as "hh:mm" or
        // "hhmm". Adding past midnight rolls into 2 January, so "23:50" plus 20 minutes formats as
        // 00:10.
        Calendar c = getDateFromString(FORMAT_DATETIME_DATABASE, "20000101", time);
        c.add(Calendar.MINUTE, add_minutes);//add(m) minuti alla data
        return DateFormat.format(format, c.getTime()).toString();
    }

    // restituisce un array di tre elementi come segue: anno, mese, giorno
    // (la data viene sempre letta nel formato del database, il parametro format non è usato)
    public static int[] splitDate(String format, String data) {
        String anno;
        String mese;
        String giorno;
        int[] date_int = new int[3];
        // Strings shorter than eight characters leave the array as three zeros.
        if (data.length() >= 8) {
            anno  = convert_data_format(data, FORMAT_DATE_DATABASE, "yyy");
            mese  = convert_data_format(data, FORMAT_DATE_DATABASE, "MM");
            giorno  = convert_data_format(data, FORMAT_DATE_DATABASE,"dd");

            date_int = new int[]{Integer.parseInt(anno), Integer.parseInt(mese), Integer.parseInt(giorno)};
        }
        return date_int;
    }

    /**
     * Month must be 1 to 12, since it indexes daysOfMonth directly. Leap years use the Gregorian
     * rule, so (2, 2024) gives 29 and (2, 1900) gives 28.
     */
    public static int getNumberOfDaysOfMonth(int month, int year) {
        int days;
        days = daysOfMonth[month - 1];
        if (month == 2) {
            GregorianCalendar cal = new GregorianCalendar();
            if (cal.isLeapYear(year)) days = 29;
        }
        return days;
    }

    /**
     * Returns the minutes from ora_da to ora_a, both parsed with format. If either is null the
     * result is 0. If either fails to parse, diff stays 0 and so does the result.
     */
    public static int getDeltaMinutiFromTime(String format, String ora_da, String ora_a, boolean add24HoursIfNegative) {
        int result = 0;
        if (ora_da != null && ora_a != null) {
            SimpleDateFormat df = new SimpleDateFormat(format);
            Date dateOne;
            Date dateTwo;
            long diff = 0;
            try {
                dateOne = df.parse(ora_da);
                dateTwo = df.parse(ora_a);
                diff = dateTwo.getTime() - dateOne.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Treats the end as falling on the next day; for "23:30" to "00:15" the raw -1395
            // minutes plus 1440 gives 45.
            if (add24HoursIfNegative && diff < 0) diff += 24 * 60 * 60 * 1000;
            result = (int)(diff / (60 * 1000)); // minuti
        }
        return result;
    }

    /**
     * Subtracts a from da, so a later da gives a positive count. Without allowNegative the
     * absolute value is taken, and integer division truncates partial days toward zero; "20240310"
     * and "20240301" give 9.
     */
    public static int getDeltaGiorniFromDate(String format, String da, String a, boolean allowNegative) {
        int result = 0;
        if (da != null && a != null) {
            SimpleDateFormat df = new SimpleDateFormat(format);
            Date dateOne;
            Date dateTwo;
            long diff = 0;
            try {
                dateOne = df.parse(da);
                dateTwo = df.parse(a);
                if (allowNegative) diff = dateOne.getTime() - dateTwo.getTime();
                else diff = Math.abs(dateOne.getTime() - dateTwo.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            result = (int)(diff / (24 * 60 * 60 * 1000)); // giorni
        }
        return result;
    }

    /**
     * Minutes from dataora_2 to dataora_1, which is the reverse of the argument order in
     * getDeltaMinutiFromTime. Null or unparsable input gives 0.
     */
    public static int getDeltaMinutiFromDateTime(String format, String dataora_1, String dataora_2) {
        int result = 0;
        if (dataora_1 != null && dataora_2 != null) {
            SimpleDateFormat df = new SimpleDateFormat(format);
            Date dateOne;
            Date dateTwo;
            long diff = 0;
            try {
                dateOne = df.parse(dataora_1);
                dateTwo = df.parse(dataora_2);
                diff = dateOne.getTime() - dateTwo.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            result = (int)(diff / (60 * 1000)); // minuti
        }
        return result;
    }


    /**
     * Formats a signed minute count as hours and minutes and drops a zero minute part; -135 gives
     * "-2h 15m" and 120 gives "2h".
     */
    public static String getOreFromMinuti(long minuti) {
        String sign = "";
        if (minuti < 0) {
            sign = "-";
            minuti *= -1;
        }
        int ore = (int)minuti / 60;
        int mins = (int)minuti % 60;
        if (mins > 0) return sign + Integer.toString(ore) + "h " + Integer.toString(mins) + "m";
		else return sign + Integer.toString(ore) + "h";
	}


    /**
     * Rebuilds the date into a Calendar that keeps the current time of day, then delegates to the
     * Calendar overload. A null or too-short string counts as not a holiday.
     */
    public static boolean isHoliday(Context c, String giorno_db) {
        // controlla se la data indicata è un festivo (oppure una domenica)
        boolean result = false;
        if (giorno_db != null) {
            if (giorno_db.length() >= 8) {
                GregorianCalendar cal = new GregorianCalendar();
                int[] data = DateTimeTools.splitDate(FORMAT_DATE_DATABASE, giorno_db);
                cal.set(Calendar.YEAR, data[0]);
                cal.set(Calendar.MONTH, data[1] - 1);
                cal.set(Calendar.DAY_OF_MONTH, data[2]);
                result = isHoliday(c, cal);
            }
        }
        return result;
    }

    public static boolean isSunday(Calendar calendar) {
        return (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
    }

    /**
     * Sundays return true without calling checkFestivita; other days pass their "yyyyMMdd" form to
     * it and return its result.
     */
    public static boolean isHoliday(Context c, Calendar calendar) {
        // controlla se la data indicata è un festivo (oppure una domenica)
        if (isSunday(calendar)) return true;
        else return StoredProcedures.checkFestivita(c, DateTimeTools.getDate(calendar, FORMAT_DATE_DATABASE));
    }


    /**
     * Mirrors the string overload of isHoliday. A null or too-short string gives false.
     */
    public static boolean isWeekday(Context c, String giorno_db) {
        // controlla se la data indicata è un giorno feriale (né festivo, né domenica, né sabato)
        boolean result = false;
        if (giorno_db != null) {
            if (giorno_db.length() >= 8) {
                GregorianCalendar cal = new GregorianCalendar();
                int[] data = DateTimeTools.splitDate(FORMAT_DATE_DATABASE, giorno_db);
                cal.set(Calendar.YEAR, data[0]);
                cal.set(Calendar.MONTH, data[1] - 1);
                cal.set(Calendar.DAY_OF_MONTH, data[2]);
                result = isWeekday(c, cal);
            }
        }
        return result;
    }

    /**
     * Saturday is rejected only after the holiday check, so the result is false for Saturdays,
     * Sundays and any day checkFestivita reports.
     */
    public static boolean isWeekday(Context c, Calendar calendar) {
        // Controlla se la data indicata è un giorno feriale.
        // Ritorna FALSE per i festivi, la DOMENICA e il SABATO.
        if (isHoliday(c, calendar)) return false;
        else return (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
    }


    /**
     * Expects "hh:mm" with the hour at positions 0-1 and minutes at 3-4, and returns the first
     * time minus the second in minutes; "10:30" and "08:15" give 135. Null, short or non-numeric
     * input returns RETURN_ERROR.
     */
    public static int HourDiff(String hour1, String hour2) {
        int result;
        result = RETURN_ERROR;
        if (hour1 != null && hour2 != null && hour1.length() >= 5 && hour2.length() >= 5) {
            int h1;
            int h2;
            int m1;
            int m2;
            int mins1;
            int mins2;
            try {
                h1 = Integer.parseInt(hour1.substring(0, 2));
                h2 = Integer.parseInt(hour2.substring(0, 2));
                m1 = Integer.parseInt(hour1.substring(3, 5));
                m2 = Integer.parseInt(hour2.substring(3, 5));

                mins1 = h1 * 60 + m1;//Durata1 in minuti
                mins2 = h2 * 60 + m2; //Durata2 in minuti

                result = mins1 - mins2;
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static String HourBefore(String hours) {
        return hours;
    }

    public static int MinuteBefore(int minute) {
        return minute;
    }

    /**
     * A len from 1 to 4 cuts the localized day name to that many characters, so each name resource
     * must be at least len characters long. Any other len returns the full name.
     */
    public static String getDayOfWeekString(Context c, Calendar calendar, int len) {
        int dayOfWeek;
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String s;
        if (len > 0 && len <= 4) {
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    s = c.getResources().getString(R.string.calendar_domenica).substring(0, len);
                    break;
                case Calendar.MONDAY:
                    s = c.getResources().getString(R.string.calendar_lunedi).substring(0, len);
                    break;
                case Calendar.TUESDAY:
                    s = c.getResources().getString(R.string.calendar_martedi).substring(0, len);
                    break;
                case Calendar.WEDNESDAY:
                    s = c.getResources().getString(R.string.calendar_mercoledi).substring(0, len);
                    break;
                case Calendar.THURSDAY:
                    s = c.getResources().getString(R.string.calendar_giovedi).substring(0, len);
                    break;
                case Calendar.FRIDAY:
                    s = c.getResources().getString(R.string.calendar_venerdi).substring(0, len);
                    break;
                case Calendar.SATURDAY:
                    s = c.getResources().getString(R.string.calendar_sabato).substring(0, len);
                    break;
                default:
                    s = "-";
                    break;
            }
        } else {
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    s = c.getResources().getString(R.string.calendar_domenica);
                    break;
                case Calendar.MONDAY:
                    s = c.getResources().getString(R.string.calendar_lunedi);
                    break;
                case Calendar.TUESDAY:
                    s = c.getResources().getString(R.string.calendar_martedi);
                    break;
                case Calendar.WEDNESDAY:
                    s = c.getResources().getString(R.string.calendar_mercoledi);
                    break;
                case Calendar.THURSDAY:
                    s = c.getResources().getString(R.string.calendar_giovedi);
                    break;
                case Calendar.FRIDAY:
                    s = c.getResources().getString(R.string.calendar_venerdi);
                    break;
                case Calendar.SATURDAY:
                    s = c.getResources().getString(R.string.calendar_sabato);
                    break;
                default:
                    s = "-";
                    break;
            }
        }
        return s;
    }

    /**
     * Returns a new Calendar in the default time zone at local midnight of the given date, so
     * later comparisons ignore the time of day.
     */
    public static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);                           // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    /**
     * Counts calendar days by stepping the start forward one day at a time until it reaches the
     * end. An end on or before the start gives 0, and 1 March 23:00 to 2 March 01:00 gives 1. The
     * loop runs once per day in the span.
     */
    public static int daysBetween(Date startDate, Date endDate) {
        Calendar sDate = getDatePart(startDate);
        Calendar eDate = getDatePart(endDate);

        int daysBetween = 0;
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    public static String[] split_ora(String stringa) {
        String delims = ":";
        // Without a colon, both elements are the whole input, so "9" gives hour 9 and minute 9 in
        // convertTimeStringToMinutes.
        String[] separated = { stringa, stringa };
        if (stringa.contains(delims)) {
            // Only the first two pieces are trimmed and used; "9: 05" gives "9" and "05".
            separated = stringa.split(delims);
            separated[0] = separated[0].trim();
            separated[1] = separated[1].trim();
        }
        return separated;
    }

    /**
     * Pads one-character parts with a leading zero, so "9" and "5" give "09:05".
     */
    public static String join_ora(String ora, String minuto) {
        String delim = ":";
        if (ora.length() == 1) ora = "0" + ora;
        if (minuto.length() == 1) minuto = "0" + minuto;
        return ora + delim + minuto;
    }

    /**
     * Returns the day of the month as an int, for example 15 for "20240315" with "yyyyMMdd".
     */
    public static int getDayFromDate(String data, String format) {
        String myDay = DateTimeTools.convert_data_format(data, format, "d");
        return Integer.parseInt(myDay);
    }

    public static String getCurrentDateTime() {
        return getCurrentDate(FORMAT_DATETIME);
    }

    public static String getCurrentTime() {
        return getCurrentDate("kk:mm");
    }


    /**
     * With zero_seconds, seconds and milliseconds are cleared, so the value lands on the start of
     * the current minute.
     */
    public static long getCurrentTimeMillis(boolean zero_seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (zero_seconds) {
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
        }
        long millis = calendar.getTimeInMillis();
        return millis;
    }
    /**
     * Modifies the caller's Calendar in place when zero_seconds is true, as well as returning its
     * millis.
     */
    public static long getCurrentTimeMillis(Calendar calendar, boolean zero_seconds) {
        if (zero_seconds) {
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
        }
        long millis = calendar.getTimeInMillis();
        return millis;
    }
    /**
     * Truncates the given instant to the start of its minute in the default time zone; without
     * zero_seconds the value passes through untouched.
     */
    public static long getCurrentTimeMillis(long timeMillis, boolean zero_seconds) {
        if (zero_seconds) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            timeMillis = calendar.getTimeInMillis();
        }
        return timeMillis;
    }


    public static Calendar getCurrentTimeCalendar(boolean zero_seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (zero_seconds) {
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
        }
        return calendar;
    }


    /**
     * date_format is only forwarded to splitDate, which ignores it, so date_database must be
     * "yyyyMMdd". The result is null for a null or too-short date. A missing time means midnight,
     * and seconds and milliseconds are always zero.
     */
    public static Calendar getDateFromString(String date_format, String date_database, String time_database) {
        Calendar cal = null;
        if (date_database != null) {
            if (date_database.length() >= 8) {
                cal = new GregorianCalendar();

                int[] data;
                data = DateTimeTools.splitDate(date_format, date_database);
                cal.set(Calendar.YEAR, data[0]);
                cal.set(Calendar.MONTH, data[1] - 1);
                cal.set(Calendar.DAY_OF_MONTH, data[2]);
                int h;
                int m;

                if (!TextUtils.isEmpty(time_database)) {
                    // l'orario può essere "hh:mm" oppure "hhmm"
                    int offset;
                    // With a colon the minutes start at index 3, otherwise at index 2; "09:30" and
                    // "0930" both give 9 hours and 30 minutes.
                    if (time_database.contains(":")) offset = 3;
                    else offset = 2;
                    h = Integer.parseInt(time_database.substring(0, 2));
                    m = Integer.parseInt(time_database.substring(offset, offset + 2));
                    cal.set(Calendar.HOUR_OF_DAY, h);
                    cal.set(Calendar.MINUTE, m);
                } else {
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                }
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
            }
        }
        return cal;
    }

    /**
     * Needs a date string of at least eight characters, since getDateFromString returns null
     * otherwise and getTimeInMillis is called on the result.
     */
    public static long getMillisFromString(String date_format, String date_database, String time_database) {
        Calendar cal = getDateFromString(date_format, date_database, time_database);
        return cal.getTimeInMillis();
    }



    /**
     * Returns the start and end instants as {startMillis, endMillis} from "yyyyMMdd" days and
     * "hh:mm" times. With dontAllowEquals, a start and end at the same time are pulled apart
     * first, and a non-midnight start with a "00:00" end becomes an end of "23:59" on giornoA.
     */
    public static long[] getTimeMillisDates(String giornoDa, String giornoA, String oraDa, String oraA, boolean dontAllowEquals) {
        if (dontAllowEquals) {
            // controlla se l'orario di partenza è uguale a quello di fine,
            // e in caso modifica di un po' l'orario di uno dei due in modo che ci sia almeno una durata minima tra i due orari
            if (!oraDa.equals("00:00") && oraA.equals("00:00")) {
                // evento da una certa ora alla mezzanotte successiva.
                // non modifico l'orario iniziale
                // ma trasformo l'orario di fine da "00:00" a "23:59"
                oraA = "23:59";
            } else {
                // Equal times get a gap: "23:59" moves the start to "23:50", and "00:00" moves the
                // end to "00:10".
                if (oraDa.equals(oraA)) {
                    if (oraA.equals("23:59")) {
                        oraDa = "23:50";
                    } else {
                        if (oraA.equals("00:00")) {
                            oraA = "00:10";
                        } else {
                            // --> 10 minuti di differenza
                            try {
                                int h;
                                int m;
                                h = Integer.parseInt(oraA.substring(0, 2));
                                m = Integer.parseInt(oraA.substring(3, 5));
                                // From minute 50 on, the end jumps to the next full hour, so
                                // "14:55" becomes "15:00", which is only five minutes later.
                                if (m >= 50) {
                                    if (h < 23) {
                                        h += 1;
                                        m = 00;
                                        oraA = ConversionTools.getStringFromInt(h, "0", 2) + ":" + ConversionTools.getStringFromInt(m, "0", 2);
                                    } else {
                                        // In the 23:50-23:58 range the start moves back ten
                                        // minutes instead, so "23:55" gives a start of "23:45" and
                                        // the hour of the start is kept.
                                        m -= 10;
                                        oraDa = oraDa.substring(0, 2) + ":" + ConversionTools.getStringFromInt(m, "0", 2);
                                    }
                                } else {
                                    // Below minute 50 the end simply moves ten minutes later, so
                                    // "14:20" becomes "14:30".
                                    m += 10;
                                    oraA = oraA.substring(0, 2) + ":" + ConversionTools.getStringFromInt(m, "0", 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        Calendar cal;
        // Both instants are built from the times after any adjustment above.
        cal = getDateFromString(FORMAT_DATE_DATABASE, giornoDa, oraDa);
        long startMillis = cal.getTimeInMillis();
        cal = getDateFromString(FORMAT_DATE_DATABASE, giornoA, oraA);

        // se il giorno iniziale è uguale al finale ma l'orario finale precede quello iniziale,
        // l'evento termina di fatto il giorno successivo
        if (giornoDa.equals(giornoA)) {
            // Compares the adjusted times; on the same day, "22:00" to "01:00" gives -1260 and
            // moves the end to the next day.
            int diff = getDeltaMinutiFromTime("kk:mm", oraDa, oraA, false);
            if (diff < 0) {
                // allora sposta la data finale di + 1 giorno
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        long endMillis = cal.getTimeInMillis();
        return new long[] { startMillis, endMillis };
    }


    /**
     * Converts "hh:mm" to minutes past midnight; "08:30" gives 510.
     */
    public static int convertTimeStringToMinutes(String time) {
        String[] timeArray = split_ora(time);
        int hour = Integer.parseInt(timeArray[0]);
        int min = Integer.parseInt(timeArray[1]);
        return hour * 60 + min;
    }
    /**
     * Inverse of convertTimeStringToMinutes; 510 gives hours 8 and minutes 30, which are joined as
     * "08:30".
     */
    public static String convertMinutesToTimeString(int minutes) {
        int h = minutes / 60;
        int m = minutes - h * 60;
        String myTime = ConversionTools.getStringFromInt(h, "0", 2) + ":" + ConversionTools.getStringFromInt(m, "0", 2);
        return myTime;
    }


}
