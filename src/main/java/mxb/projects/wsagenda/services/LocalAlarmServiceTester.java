/*
 * Keeps, in process-wide static state, the last gap between an alarm's scheduled time and its
 * handling time, and tests it against a limit of 1.
 */
package mxb.projects.wsagenda.services;

import mxb.projects.utils.DateTimeTools;

public class LocalAlarmServiceTester {
    private static final int timeMaxDeltaMinutes = 1;
    private static int timeDelta = 0;
    public static int getDeltaTime() {
        return timeDelta;
    }
    public static void resetDeltaTime() {
         timeDelta = 0;
    }
    public static boolean isDeltaTimeTooHigh()
    {
        return  (timeDelta > timeMaxDeltaMinutes);
    }
    /**
     * Stores the absolute HourDiff, so early and late runs count alike; null input, RETURN_ERROR
     * or an exception leaves the previous value.
     */
    public static void setDeltaTime(String hourGet, String hourStart)
    {
        if(hourGet!=null && hourStart!=null) {
            try {
                int diff = DateTimeTools.HourDiff(hourGet, hourStart);
                // RETURN_ERROR segnala un errore di formato
                if (diff != DateTimeTools.RETURN_ERROR)
                    timeDelta = Math.abs(diff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
