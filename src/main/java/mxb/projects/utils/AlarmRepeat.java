/*
 * Encodes, decodes and evaluates alarm repeat rules kept in one string: a prefix that picks the
 * kind, followed by its payload. Examples are "sett" plus seven 0/1 characters, "mese" plus
 * twelve, "ogni" plus a day count, or "none". The set* methods build these strings and the get*
 * methods parse them back; malformed input falls back to all-off flags or zero. getRealAlarmDate
 * uses the parsed rule to move a past alarm date to its next occurrence, and getGCalendarFormat
 * turns the same rule into recurrence-rule text. A separate two-character details string carries
 * the weekday-only and delete-old flags.
 */
package mxb.projects.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;

import java.util.Calendar;

import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.database.DatabaseTools;

public class AlarmRepeat {
    public static final String tag = "AlarmRepeat";

    /**
     * Kind codes returned by getType; NONE is also the result for empty or unrecognised strings.
     */
    public static final int ALARM_REPEAT_NONE = 0;
    public static final int ALARM_REPEAT_OGNI = 1;
    public static final int ALARM_REPEAT_MESE = 2;
    public static final int ALARM_REPEAT_SETTIMANA = 3;

    /**
     * Every repeat string opens with one of these prefixes, and the payload follows with no
     * separator.
     */
    public static final String ALARM_REPEAT_ROOT_NONE = "none";
    public static final String ALARM_REPEAT_ROOT_OGNI = "ogni";
    public static final String ALARM_REPEAT_ROOT_MESE = "mese";
    public static final String ALARM_REPEAT_ROOT_SETTIMANA = "sett";
    /**
     * Each flag in a payload is one character; only "1" reads as set, and any other character
     * counts as off.
     */
    public static final String ALARM_REPEAT_STRING_FLAG_ON = "1";
    public static final String ALARM_REPEAT_STRING_FLAG_OFF = "0";

    /**
     * These ids equal the Calendar.DAY_OF_WEEK values, so Sunday is 1; the week flag arrays used
     * by getRealAlarmDate put Sunday at index 0, that is, id minus one.
     */
    public static final int ALARM_REPEAT_DOMENICA_ID = 1;
    public static final int ALARM_REPEAT_LUNEDI_ID = 2;
    public static final int ALARM_REPEAT_MARTEDI_ID = 3;
    public static final int ALARM_REPEAT_MERCOLEDI_ID = 4;
    public static final int ALARM_REPEAT_GIOVEDI_ID = 5;
    public static final int ALARM_REPEAT_VENERDI_ID = 6;
    public static final int ALARM_REPEAT_SABATO_ID = 7;

    public static final String ALARM_REPEAT_FERIALI = "1";


    /**
     * Classifies by prefix only, so "mese" followed by anything counts as the twelve-flag kind;
     * "none", null and empty all give ALARM_REPEAT_NONE.
     */
    public static int getType(String repeat_string) {
        int ret = 0;
        if (! TextUtils.isEmpty(repeat_string)) {
            if (repeat_string.startsWith(ALARM_REPEAT_ROOT_MESE))
                ret = ALARM_REPEAT_MESE;
            else if (repeat_string.startsWith(ALARM_REPEAT_ROOT_SETTIMANA))
                ret = ALARM_REPEAT_SETTIMANA;
            else if (repeat_string.startsWith(ALARM_REPEAT_ROOT_OGNI))
                ret = ALARM_REPEAT_OGNI;
            else
                ret = 0;
        }
        return ret;
    }

    /**
     * Seven flags with Sunday at index 0, the order getRealAlarmDate and gCalendarDays expect.
     */
    public static boolean[] getContent_settimana(String repeat_string) {
        return getContent_flags(repeat_string,ALARM_REPEAT_ROOT_SETTIMANA, 7);
    }

    /**
     * Twelve flags with January at index 0, matching Calendar.MONTH as used in getRealAlarmDate.
     */
    public static boolean[] getContent_mese(String repeat_string) {
        return getContent_flags(repeat_string,ALARM_REPEAT_ROOT_MESE, 12);
    }

    /**
     * Parses the text after the prefix: "ogni3" gives 3. Non-numeric text such as "ogniX" makes
     * parseInt throw; the exception is printed and 0 is returned. A bare "ogni" or any other kind
     * also gives 0.
     */
    public static int getContent_ogni(String repeat_string) {
        int ret = 0;

        try {
            if ((! TextUtils.isEmpty(repeat_string)) && (repeat_string.startsWith(ALARM_REPEAT_ROOT_OGNI)) && (repeat_string.length() >= ALARM_REPEAT_ROOT_OGNI.length() + 1)) {
                String days = repeat_string.substring(ALARM_REPEAT_ROOT_OGNI.length(), repeat_string.length());
                ret = Integer.parseInt(days);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Because substitute_other is true, the earlier content of repeat_string does not survive:
     * {false, true} yields "sett0100000" whatever was stored before.
     */
    public static String setContent_settimana(String repeat_string, boolean[] days) {
        return ALARM_REPEAT_ROOT_SETTIMANA + setContent_flags(repeat_string, days, ALARM_REPEAT_ROOT_SETTIMANA, 7, true);
    }

    /**
     * days is written as given, with no range check: 3 gives "ogni3".
     */
    public static String setContent_ogni(int days) {
        return ALARM_REPEAT_ROOT_OGNI + Integer.toString(days);
    }

    public static String setContent_none() {
        return ALARM_REPEAT_ROOT_NONE;
    }

    public static String setContent_mese(String repeat_string, boolean[] months) {
        return ALARM_REPEAT_ROOT_MESE + setContent_flags(repeat_string, months, ALARM_REPEAT_ROOT_MESE, 12, true);
    }

    /**
     * Builds the payload of max characters, without prefix. Existing flags are reused only when
     * repeat_string is the prefix plus exactly max characters, or a bare payload of exactly max
     * characters; otherwise the base is all "0". A true flag always writes "1". A false flag
     * writes "0" when substitute_other is set, else it keeps the existing character. Shorter
     * arrays are padded with "0" up to max, and a null array returns the base unchanged.
     */
    private static String setContent_flags(String repeat_string, boolean[] flags, String type_root, int max, boolean substitute_other) {
        String ret = "";
        String flags_string = "";
        int i = 0;

        for (i = 0; i < max; i++)
            flags_string += ALARM_REPEAT_STRING_FLAG_OFF;

        try {
            if (! TextUtils.isEmpty(repeat_string)) {
                if ((repeat_string.startsWith(type_root)) && (repeat_string.length() == type_root.length() + max))
                    flags_string = repeat_string.substring(type_root.length(), type_root.length()+max);
                else if (repeat_string.length() == max)
                    flags_string = repeat_string;
            }

            if (flags != null) {
                for (i = 0; i < flags.length; i++) {
                    if (flags[i])
                        ret += ALARM_REPEAT_STRING_FLAG_ON;
                    else
                        ret += substitute_other ? ALARM_REPEAT_STRING_FLAG_OFF : flags_string.substring(i, i + 1);
                }

                if (flags.length < max) {
                    for (i = flags.length; i < max; i++)
                        ret += ALARM_REPEAT_STRING_FLAG_OFF;
                }
            }
            else
                ret += flags_string;
        }
        catch (Exception e) {
            // On any exception the whole result falls back to the base payload. One case is an
            // array longer than max with substitute_other false, which reads past the base string.
            e.printStackTrace();
            ret = flags_string;
        }

        return ret;
    }

    /**
     * The array starts all false, so malformed input yields all-off flags of length max. The
     * payload must follow the right prefix and be at least max characters long; characters past
     * max are ignored.
     */
    private static boolean[] getContent_flags(String repeat_string, String type_root, int max) {
        boolean[] ret = new  boolean[max];
        int i = 0;

        for (i = 0; i < max; i++)
            ret[i] = false;

        try {
            if (! TextUtils.isEmpty(repeat_string)) {
                if (repeat_string.startsWith(type_root) && (repeat_string.length() >= type_root.length() + max)) {
                    String sett = repeat_string.substring(type_root.length(), type_root.length()+max);
                    for (i = 0; i < max; i++) {
                        if (sett.substring(i, i+1).equals(ALARM_REPEAT_STRING_FLAG_ON))
                            ret[i] = true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void setCellFlag(boolean set, Button btn, int res_on, int res_off) {
        // Shows a toggle's state by swapping the button background between the two drawable
        // resources.
        int res_id = set ? res_on : res_off;
        btn.setBackgroundResource(res_id);
    }

    /**
     * flag_id is a zero-based index into the parsed flags. An "ogni" or "none" string, or an index
     * past the end of the array, returns false.
     */
    public static boolean getCellFlag(String repeat_string, int flag_id) {
        boolean ret = false;
        boolean[] flags = null;
        int type = getType(repeat_string);

        switch (type) {
            case ALARM_REPEAT_SETTIMANA:
                flags = getContent_flags(repeat_string,ALARM_REPEAT_ROOT_SETTIMANA, 7);
                break;

            case ALARM_REPEAT_MESE:
                flags = getContent_flags(repeat_string,ALARM_REPEAT_ROOT_MESE, 12);
                break;
        }

        if (flags != null) {
            if (flags.length > flag_id)
                ret = flags[flag_id];
        }

        return ret;
    }

    /**
     * Writes state at position flag_id of the payload and returns the payload without its prefix,
     * so the caller must add one back. For example, "sett0000000" with flag 2 set to true gives
     * "0010000". An index equal to the payload length appends the character instead of replacing
     * one.
     */
    public static String setContent_flag(int type, String repeat_string, int flag_id, boolean state) {
        String ret = "";

        String flags_string = getContent(repeat_string);

        String s = state ? ALARM_REPEAT_STRING_FLAG_ON : ALARM_REPEAT_STRING_FLAG_OFF;

        if (flag_id > 0)
            ret = flags_string.substring(0, flag_id);

        ret += s;

        if (flag_id < flags_string.length())
            ret += flags_string.substring(flag_id+1,flags_string.length());

        return ret;
    }

    /**
     * Strips whichever known prefix leads the string; "none", unknown strings, null and empty come
     * back unchanged.
     */
    public static String getContent(String repeat_string) {
        String ret = repeat_string;
        if (! TextUtils.isEmpty(repeat_string)) {
            if (repeat_string.startsWith(ALARM_REPEAT_ROOT_MESE))
                ret = repeat_string.substring(ALARM_REPEAT_ROOT_MESE.length(), repeat_string.length());
            else if (repeat_string.startsWith(ALARM_REPEAT_ROOT_SETTIMANA))
                ret = repeat_string.substring(ALARM_REPEAT_ROOT_SETTIMANA.length(), repeat_string.length());
            else if (repeat_string.startsWith(ALARM_REPEAT_ROOT_OGNI))
                ret = repeat_string.substring(ALARM_REPEAT_ROOT_OGNI.length(), repeat_string.length());
        }
        return ret;
    }

    /**
     * Returns day unchanged when the stored date and hour still lie in the future. Otherwise it
     * computes the next matching date and returns it formatted by DatabaseTools.getDateDatabase.
     * The hour argument is used to decide whether today's slot has already passed.
     */
    public static String getRealAlarmDate(Context c, String day, String hour, String repeat_string, boolean flag_feriali) {
        String ret = day;

        int type = getType(repeat_string);
        boolean found = false;

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        Calendar date_alarm = DateTimeTools.getDateFromString("yyyyMMdd", day, hour);
        if (! date_alarm.after(today)) {
            // The switch reads a positive difference as the alarm hour still to come today, and
            // zero or less as already passed.
            int hourMinutesTenthsDiff = DateTimeTools.HourDiff(hour, DatabaseTools.getTimeDatabase(today));
            switch (type) {
                case ALARM_REPEAT_NONE:
                    return day;

                case ALARM_REPEAT_OGNI:
                    int ogni_days = getContent_ogni(repeat_string);
                    if (ogni_days == 1) {
                        // date_alarm now refers to the same Calendar object as today, so a later
                        // add moves both. An interval of 1 gives today if the hour is still ahead,
                        // else tomorrow.
                        date_alarm = today;
                        if (hourMinutesTenthsDiff <= 0)
                            date_alarm.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    else {
                        // Steps forward by whole intervals until the date is no longer before now.
                        // Starting on the 1st with interval 3 and today the 8th, it goes to the
                        // 4th, the 7th, then the 10th. A zero or negative interval leaves the date
                        // unchanged.
                        while (ogni_days > 0 && date_alarm.before(today)) {
                            date_alarm.add(Calendar.DAY_OF_MONTH, ogni_days);
                        }
                    }
                    break;

                case ALARM_REPEAT_MESE:
                    boolean[] months = getContent_mese(repeat_string);
                    // i is the zero-based month index; month is 1-based and only seeds i.
                    int month = today.get(Calendar.MONTH) + 1;
                    int year = today.get(Calendar.YEAR);
                    int i = month - 1;

                    // If this month's occurrence is already past, by day or by hour on the same
                    // day, the scan starts at next month. December wraps to January of the next
                    // year.
                    if (date_alarm.get(Calendar.DAY_OF_MONTH) < today.get(Calendar.DAY_OF_MONTH)
                            || (date_alarm.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) && hourMinutesTenthsDiff <= 0)) {
                        if (i<11)
                            i += 1;
                        else {
                            i = 0;
                            year += 1;
                        }
                    }
                    int cnt = 0;
                    // Checks at most 12 months from the start index, bumping year on each wrap.
                    // Example: alarm day 15, today 20 March, only March and June set. The start
                    // moves to April, April and May are off, and June is found, giving 15 June.
                    while (true) {
                        if (months[i]) {
                            found = true;
                            break;
                        } else {
                            if (i < 11)
                                i += 1;
                            else {
                                i = 0;
                                year += 1;
                            }
                        }
                        cnt += 1;
                        if (cnt >= 12)
                            break;
                    }

                    // If no month flag is set, date_alarm keeps the stored past date, and that is
                    // what gets formatted.
                    if (found) {
                        date_alarm.set(Calendar.YEAR, year);
                        date_alarm.set(Calendar.MONTH, i);
                        // the day overflowed into the next month: clamp to the last day of the wanted one
                        if (date_alarm.get(Calendar.MONTH) > i) {
                            date_alarm.set(Calendar.DAY_OF_MONTH, Functions.daysOfMonth[i]);
                            date_alarm.set(Calendar.MONTH, i);
                        }

                        // With the weekday-only flag, moves forward one day at a time until
                        // DateTimeTools.isWeekday accepts the date.
                        while (flag_feriali && (!DateTimeTools.isWeekday(c, date_alarm))) {
                            date_alarm.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                    break;

                case ALARM_REPEAT_SETTIMANA:
                    boolean[] days = getContent_settimana(repeat_string);
                    int day_of_week = today.get(Calendar.DAY_OF_WEEK);
                    // t indexes the seven flags with Sunday at 0; date_alarm again shares the
                    // today object.
                    int t = day_of_week - 1;

                    date_alarm = today;

                    // Today qualifies only if its flag is set and the hour is still ahead.
                    if (days[t] && hourMinutesTenthsDiff > 0)
                        found = true;

                    if (! found) {
                        if (t < 6)
                            t += 1;
                        else
                            t = 0;

                        // tolta is the day offset from today of candidate t, starting at tomorrow.
                        // Example: today is Wednesday (t 3) with only Friday set; Thursday misses,
                        // tolta becomes 2 at Friday, and two days are added. If only today's flag
                        // is set but its hour has passed, the scan wraps to today with tolta 7,
                        // giving next week. With no flag set, the scan stops once tolta passes 7.
                        int tolta = 1;
                        while (true) {
                            if (days[t]) {
                                found = true;
                            } else {
                                if (t < 6)
                                    t += 1;
                                else
                                    t = 0;

                                tolta++;
                                if (tolta > 7)
                                    break;
                            }
                            if (found)
                                break;
                        }

                        date_alarm.add(Calendar.DAY_OF_MONTH, tolta);
                    }

                    if (found) {
                        while (flag_feriali && (!DateTimeTools.isWeekday(c, date_alarm))) {
                            date_alarm.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                    else {
                        // No week flag is set at all, so the stored day is returned unchanged.
                        return day;
                    }
                    break;
            }
            ret = DatabaseTools.getDateDatabase(date_alarm);
        }

        return ret;
    }

    /**
     * Builds recurrence-rule text, which is empty for the no-repeat kind. January and June set
     * gives "FREQ=YEARLY;BYMONTH=1,6"; Monday and Friday set gives "FREQ=MONTHLY;BYDAY=MO,FR".
     * With no flag set, the text ends at "FREQ=YEARLY;" or "FREQ=MONTHLY;".
     */
    public static String getGCalendarFormat(String alarm_repeat_string, boolean solo_feriali) {
        String RRULE = "";

        int type = AlarmRepeat.getType(alarm_repeat_string);
        boolean[] content;
        boolean has_start = false;

        switch (type) {
            case ALARM_REPEAT_NONE:
                RRULE = "";
                break;

            case ALARM_REPEAT_OGNI:
                int ogni_days = AlarmRepeat.getContent_ogni(alarm_repeat_string);
                RRULE = "FREQ=DAILY;INTERVAL=" + ogni_days;
                break;

            case ALARM_REPEAT_MESE:
                content = AlarmRepeat.getContent_mese(alarm_repeat_string);
                RRULE = "FREQ=YEARLY;";
                // has_start makes the first set flag open with its key and each later one with a
                // comma.
                has_start = true;
                for (int i = 0; i < content.length; i++) {
                    if (content[i]) {
                        RRULE += (has_start ? "BYMONTH=" : ",") + Integer.toString(i+1);
                        has_start = false;
                    }
                }
                break;

            case ALARM_REPEAT_SETTIMANA:
                content = AlarmRepeat.getContent_settimana(alarm_repeat_string);
                RRULE = "FREQ=MONTHLY;";
                has_start = true;
                // With solo_feriali the loop starts at index 1, so a set Sunday flag is left out.
                int i = solo_feriali ? 1 : 0;
                for (; i < content.length; i++) {
                    if (content[i]) {
                        RRULE += (has_start ? "BYDAY=" : ",") + gCalendarDays[i];
                        has_start = false;
                    }
                }
                break;
        }

        return RRULE;
    }


    /**
     * Ordered like the week flags, Sunday first, so entry i names the day of flag i.
     */
    public static String[] gCalendarDays = {"SU","MO","TU","WE","TH","FR","SA"};

    public static boolean getAlarmRepeatFerialiFlag(String cod_repeat_details) {
        // The first character of the details string is the weekday-only flag; null or empty means
        // off.
        boolean ret = ! TextUtils.isEmpty(cod_repeat_details) && cod_repeat_details.substring(0, 1).equals(ALARM_REPEAT_STRING_FLAG_ON);
        return ret;
    }

    public static boolean getAlarmRepeatDeleteOldFlag(String cod_repeat_details) {
        // The second character is the delete-old flag; a missing or one-character string defaults
        // to true.
        if (TextUtils.isEmpty(cod_repeat_details) || cod_repeat_details.length() <= 1)
            return true;
        else {
            boolean ret = cod_repeat_details.substring(1, 2).equals(ALARM_REPEAT_STRING_FLAG_ON);
            return ret;
        }
    }

    public static String getCodRepeatDetailsString(boolean alarmRepeatFerialiFlag, boolean alarmRepeatDeleteOldFlag) {
        // Inverse of the two readers above: (true, false) gives "10".
        String ret = (alarmRepeatFerialiFlag ? "1" : "0") + (alarmRepeatDeleteOldFlag ? "1" : "0");
        return ret;
    }
}
