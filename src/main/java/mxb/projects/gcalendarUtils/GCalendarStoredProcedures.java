/*
 * Wraps the Android CalendarContract provider to create local calendars, insert events with
 * reminders, and find or delete events. Events are located by the identifier marker that
 * GCalendarEventItem writes into each description, matched with LIKE. insertEvent can call
 * readEvent first to find an earlier copy by that marker, delete it, then insert the new row.
 * deleteAllEvents removes every event in a calendar whose description contains the app prefix.
 */
package mxb.projects.gcalendarUtils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import mxb.projects.wsagenda.database.DatabaseTools;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GCalendarStoredProcedures {
    /**
     * Negative so they cannot be confused with the positive row ids insertEvent returns.
     */
    public static final int ERROR_GENERIC=-10;
    public static final int ERROR_QUERY_WRITE=-11;


    /**
     * Sets the calendar's sync flag to enable and always forces it visible.
     */
    public static void setCalendarSync(Context context, int id,int enable) {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.SYNC_EVENTS, enable);
            values.put(CalendarContract.Calendars.VISIBLE,1);
            Uri calUri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, id);
            cr.update(calUri, values, null, null);
    }

    /**
     * Returns the new event row id, or ERROR_QUERY_WRITE if the delete or insert throws.
     */
    public static int insertEvent(Context context, GCalendarEventItem eventitem, boolean delete_old) {
        int id=-1;
        // eventitem.id is the agenda record id from setEventIdentity. When it is positive, the
        // earlier calendar copy is looked up by identifier and its row id kept for deletion.
        if (delete_old && eventitem.id>0) {
            GCalendarEventItem evx=readEvent(context, eventitem.calendar_id, eventitem.identifier);
            if (evx!=null)
                id=evx.id;
        }
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, eventitem.startMillis);
        // Recurring events get RRULE plus an ISO duration instead of DTEND. An 8-hour span of
        // 28,800,000 ms becomes "P28800S".
        if (!TextUtils.isEmpty(eventitem.rrule)) {
            values.put(Events.RRULE, eventitem.rrule);
            values.put(Events.DURATION, "P"+Long.toString((eventitem.endMillis-eventitem.startMillis)/1000)+"S");
        } else
            values.put(Events.DTEND, eventitem.endMillis);

        values.put(Events.EVENT_TIMEZONE, eventitem.event_timezone);
        values.put(Events.TITLE, eventitem.title);
        values.put(Events.DESCRIPTION, eventitem.description);
         // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", as in "#FFFFFF99".
         if (!TextUtils.isEmpty(eventitem.color))
                values.put(Events.EVENT_COLOR, Color.parseColor(eventitem.color));
        values.put(Events.CALENDAR_ID, eventitem.calendar_id);
        if (!TextUtils.isEmpty(eventitem.location))
            values.put(Events.EVENT_LOCATION, eventitem.location);
        values.put(Events.HAS_ALARM, eventitem.hasAlarm);
        try {
            // The old copy is deleted before the insert, so the calendar never holds both.
            if (id>0) {
                Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,id);
                cr.delete(deleteUri,null, null);
            }
            Uri newUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The new row id is the last path segment of the returned URI.
            long eventID =  Integer.parseInt(newUri.getLastPathSegment().toString());

            id=(int) eventID;
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_QUERY_WRITE;
        }
        /* Add Reminder to it */
        if (eventitem.hasAlarm>0 && GoogleCalendarTools.getGcalendarExportAlarms(context))  {
            int i=0;
            while (i < eventitem.reminderMinutes.length) {
                if (eventitem.reminderMinutes[i]==0)
                    break;
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, id);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                reminders.put(CalendarContract.Reminders.MINUTES, eventitem.reminderMinutes[i]);
                cr.insert(CalendarContract.Reminders.CONTENT_URI,reminders);
                i=i+1;
            }
        }

        return id;
    }

    /**
     * The eventTitle argument is matched as a substring of the description, not the title. Returns
     * null when nothing matches; otherwise reads only the first row.
     */
    public static GCalendarEventItem readEvent(Context context, int calendar_id, String eventTitle){
        GCalendarEventItem eventItem=null;
        Uri eventUri = Uri.parse(Events.CONTENT_URI.toString());
        String projection[] = {Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.EVENT_TIMEZONE, Events.EVENT_LOCATION, Events.RRULE, Events.DTSTART, Events.DTEND};
        // Submit the query
        String selection = Events.CALENDAR_ID + " = ? AND " + Events.DESCRIPTION + " LIKE ?";
        // calendar_id+"" turns the int into the string argument the selection needs.
        String[] selectionArgs = new String[]{calendar_id+"", "%"+eventTitle+"%"};
        Cursor cursor;
        cursor = context.getContentResolver().query(eventUri, projection, selection, selectionArgs, null);
        if (!DatabaseTools.isCursorEmpty(cursor)) {
            eventItem=new GCalendarEventItem();
            cursor.moveToFirst();
            eventItem.id = cursor.getInt(cursor.getColumnIndexOrThrow(Events._ID));
            eventItem.calendar_id = cursor.getInt(cursor.getColumnIndexOrThrow(Events.CALENDAR_ID));
            eventItem.title = cursor.getString(cursor.getColumnIndexOrThrow(Events.TITLE));
            eventItem.description = cursor.getString(cursor.getColumnIndexOrThrow(Events.DESCRIPTION));
            eventItem.startMillis = cursor.getLong(cursor.getColumnIndexOrThrow(Events.DTSTART));
            eventItem.endMillis = cursor.getLong(cursor.getColumnIndexOrThrow(Events.DTEND));
            eventItem.event_timezone = cursor.getString(cursor.getColumnIndexOrThrow(Events.EVENT_TIMEZONE));
            eventItem.location = cursor.getString(cursor.getColumnIndexOrThrow(Events.EVENT_LOCATION));
            // hasAlarm, reminders, identifier and event_type are not read back and keep their
            // constructor defaults.
            eventItem.rrule = cursor.getString(cursor.getColumnIndexOrThrow(Events.RRULE));
            cursor.close();
        }
        return eventItem;
    }

    /**
     * Returns the number of rows deleted. Any event in the calendar whose description contains the
     * app prefix counts, whatever its type or id.
     */
    public static int deleteAllEvents(Context context, int calendar_id){
        String selection = "(" + Events.CALENDAR_ID + " = ? AND " + Events.DESCRIPTION + " LIKE ? )";
        String [] selectionArgs = {Integer.toString(calendar_id),"%"+GCalendarEventItem.APP_PIN+"%"};
        Uri deleteUri = Uri.parse(Events.CONTENT_URI.toString());
        return context.getContentResolver().delete(deleteUri, selection, selectionArgs) ;
    }
    /**
     * Deletes by the identifier marker and returns the row count, 0 when nothing matched.
     */
    public static int deleteEvent(Context context, int calendar_id, String eventIdentifier){
        String selection = "(" + Events.CALENDAR_ID + " = ? AND " + Events.DESCRIPTION + " LIKE ? )";
        String [] selectionArgs = {Integer.toString(calendar_id),"%"+eventIdentifier+"%"};
        Uri deleteUri = Uri.parse(Events.CONTENT_URI.toString());
        return context.getContentResolver().delete(deleteUri, selection, selectionArgs) ;
    }

    /**
     * Returns the new calendar's row id, or -1 if the insert throws.
     */
    public static long insertCalendar(Context context, GCalendarItem cal) {
        Uri calUri = CalendarContract.Calendars.CONTENT_URI;
        ContentValues cv = new ContentValues();
        String myAccountName;
        // An empty account name falls back to "DUMMY", which also becomes the owner account.
        if (TextUtils.isEmpty(cal.account_name))
            myAccountName = "DUMMY";
        else
            myAccountName = cal.account_name;
        cv.put(Calendars.ACCOUNT_NAME, myAccountName);
        cv.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        cv.put(Calendars.NAME, cal.name);
        cv.put(Calendars.CALENDAR_DISPLAY_NAME, cal.display_name);
        cv.put(Calendars.CALENDAR_COLOR, Color.parseColor(cal.color));
        cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        cv.put(Calendars.OWNER_ACCOUNT, myAccountName);
        cv.put(Calendars.VISIBLE, 1);
        cv.put(Calendars.SYNC_EVENTS, 1);
        // Inserting into Calendars requires acting as a sync adapter, with the account name and
        // type repeated as query parameters.
        calUri = calUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, myAccountName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        try {
            Uri result = context.getContentResolver().insert(calUri, cv) ;
            return Long.parseLong(result.getLastPathSegment());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
