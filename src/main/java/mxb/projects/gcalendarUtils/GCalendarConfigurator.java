/*
 * Holds calendar export settings as public fields: a method code (delete or update), a target
 * calendar id and name, and two copy flags. The no-argument constructor picks update with both
 * flags off.
 */
package mxb.projects.gcalendarUtils;

public class GCalendarConfigurator {
    public int method;
    public int calendar_id;
    public String calendar_name;
    public boolean copy_calendar;
    public boolean copy_notes;
    public static final int METHOD_DELETE=1;
    public static final int METHOD_UPDATE=2;
    public static final int COPY_CALENDAR=1;
    public static final int COPY_NOTES=2;
    public GCalendarConfigurator() {
        method=METHOD_UPDATE;
        calendar_id=0;
        copy_calendar=false;
        copy_notes=false;
        calendar_name=null;
    }
    /**
     * The method code is stored unchecked, and the calendar id starts at 0 until a caller sets it.
     */
    public GCalendarConfigurator(int m, boolean c, boolean n) {
        method=m;
        calendar_id=0;
        copy_calendar=c;
        copy_notes=n;
        calendar_name=null;
    }
}
