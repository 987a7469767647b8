/*
 * A plain holder of a calendar's id, color, names, account, and target and mode codes.
 */
package mxb.projects.gcalendarUtils;

public class GCalendarItem {
    public int id;
    public String color;
    public String name;
    public String display_name;
    public String account_name;
    public int target;
    public int mode;
    public GCalendarItem() {
        id=0;
        target=0;
        mode=0;
    }
}
