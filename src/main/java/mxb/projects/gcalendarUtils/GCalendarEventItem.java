/*
 * Builds calendar event records from the agenda's notes, overtime, on-call (reperibilita) and
 * shift data, ready for insertion into the device calendar. Each builder fills the same fields: a
 * title and a description from composeItemField, start and end millis for the record's day or date
 * range, a color, and up to ten reminder offsets. The description ends with an identifier marker
 * such as "[wsasa42]", the same string getEventIdentifier returns. That marker is how the stored
 * procedures find, replace or delete the event later. composeItemField rewrites the static pin
 * strings on every call, so titles depend on the current localized resources.
 */
package mxb.projects.gcalendarUtils;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.TimeZone;

import mxb.projects.utils.AlarmRepeat;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.GiorniData;
import mxb.projects.wsagenda.NoteData;
import mxb.projects.wsagenda.PrioritaData;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.ReperibilitaData;
import mxb.projects.wsagenda.TurniAlarmData;
import mxb.projects.wsagenda.TurniData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;

/**
 * One event as built from agenda data or as read back from the calendar provider.
 */
public class GCalendarEventItem {

    /**
     * Holds the agenda record id when set by setEventIdentity, but the calendar provider's event
     * row id when filled by readEvent.
     */
    public int id;
    public int calendar_id;
    public String title;
    public String description;
    public String event_timezone;
    public String identifier;
    public String color;
    public long startMillis;
    public long endMillis;
    public String startDate;
    public String endDate;
    public String rrule;
    public String location;
    /**
     * 0 or 1, written straight into the provider's HAS_ALARM column.
     */
    public int hasAlarm;
    /**
     * Reminder offsets in minutes, ten slots. A 0 marks the end of the list, because insertEvent
     * stops at the first zero slot.
     */
    public int [] reminderMinutes;
    public static String SHIFT_PIN = "[S] ";
    public static String OVERTIME_PIN = "[O] ";
    public static String REPERIBILITA_PIN = "[R] ";
    public static final String APP_PIN = "[wsa";


    public static final String TYPE_SHIFT1_ID = "sa";
    public static final String TYPE_SHIFT2_ID = "sb";
    public static final String TYPE_NOTE_ID = "nt";
    public static final String TYPE_OVERTIME_ID = "ot";
    public static final String TYPE_REPERIBILITA_ID = "rp";

    public static final int FIELD_TITLE = 1;
    public static final int FIELD_DESCRIPTION = 2;
    public static final int TYPE_SHIFT1 = 1;
    public static final int TYPE_SHIFT2 = 2;
    public static final int TYPE_NOTE = 3;
    public static final int TYPE_OVERTIME = 4;
    public static final int TYPE_REPERIBILITA = 5;

    public static final int TITLE_MAX_LEN = 100;

    public int event_type;

    /**
     * rrule starts empty so insertEvent uses DTEND rather than RRULE plus DURATION.
     */
    public GCalendarEventItem() {
        id=0;
        rrule="";
        hasAlarm=0;
        reminderMinutes =new int[10];
    }

    /**
     * Returns the text for one event field, chosen by fieldtype and event type.
     */
    public static String composeItemField(Context context, int fieldtype, int type, int id, String nome, String hfrom, String hto) {
        String str="";
        // Rebuilds the static pins from the upper-cased first letter of each localized string,
        // with no trailing space. A string starting with "t" gives "[T]".
        SHIFT_PIN="["+context.getResources().getString(R.string.turno).substring(0,1).toUpperCase()+"]";
        OVERTIME_PIN="["+ context.getResources().getString(R.string.overtime).substring(0,1).toUpperCase()+"]";
        REPERIBILITA_PIN="["+ context.getResources().getString(R.string.reperibilita).substring(0,1).toUpperCase()+"]";
        switch (fieldtype) {
            // Example: TYPE_SHIFT1, id 42, nome "Morning", hours "06:00" and "14:00" give "Morning
            // <dalle> 06:00 <alle> 14:00   [wsasa42]". Unknown types fall into the note form,
            // matching getEventIdentifier's default.
            case FIELD_DESCRIPTION:
                // the description carries the event identifier used to find the event again
                if (type==TYPE_SHIFT1 || type==TYPE_SHIFT2)
                    str=nome+" "+context.getResources().getString(R.string.dalle)+" "+hfrom+" "+context.getResources().getString(R.string.alle)+" "+hto
                            +"   "+APP_PIN+(type==TYPE_SHIFT1 ? TYPE_SHIFT1_ID : TYPE_SHIFT2_ID)+Integer.toString(id)+"]";
                else if (type==TYPE_OVERTIME)
                    str=nome+" "+context.getResources().getString(R.string.dalle)+" "+hfrom+" "+context.getResources().getString(R.string.alle)+" "+hto
                            +"   "+APP_PIN+TYPE_OVERTIME_ID+Integer.toString(id)+"]";
                else if (type==TYPE_REPERIBILITA)
                    str=nome+" "+context.getResources().getString(R.string.dalle)+" "+hfrom+" "+context.getResources().getString(R.string.alle)+" "+hto
                            +"   "+APP_PIN+TYPE_REPERIBILITA_ID+Integer.toString(id)+"]";
                else
                    str=nome+"   "+APP_PIN+TYPE_NOTE_ID+Integer.toString(id)+"]";
                break;
            // Shift and overtime titles are not shortened. On-call and note titles are cut to 100
            // characters plus "...", so a 150-character name becomes 103 characters.
            case FIELD_TITLE:
                if (type==TYPE_SHIFT1 || type==TYPE_SHIFT2)
                    str=SHIFT_PIN+nome;
                else if (type==TYPE_OVERTIME)
                    str=OVERTIME_PIN+nome;
                else if (type==TYPE_REPERIBILITA) {
                    if (nome.length()>TITLE_MAX_LEN)
                        str=REPERIBILITA_PIN+nome.substring(0,TITLE_MAX_LEN) + "...";
                    else
                        str=REPERIBILITA_PIN+nome;
                }

                else {
                    // A note keeps only its first line as the title; the full text stays in the
                    // description.
                    if (nome.contains("\n")) {
                        String[] tmp=nome.split("\n");
                        nome=tmp[0];
                    }
                    if (nome.length()>TITLE_MAX_LEN)
                        str=nome.substring(0,TITLE_MAX_LEN) + "...";
                    else
                        str=nome;
                }
                break;
            default:
                // Any other field type returns nome unchanged.
                str=nome;
                break;
        }
        return str;
    }

    /**
     * pdata may be null; the priority is then loaded by data.priority_id. If that also yields
     * nothing, color stays null and insertEvent leaves the event color unset.
     */
    public static GCalendarEventItem setEventNote(Context context, int calendar_id, NoteData data, PrioritaData pdata) {
        String pcolor=null;
        TimeZone tz = TimeZone.getDefault();
        if (pdata==null)
            pdata = StoredProcedures.getPriorityData(context, data.priority_id);
        if (pdata!=null)
            pcolor=pdata.colore;
        GCalendarEventItem eventItem = new GCalendarEventItem();
        eventItem.calendar_id = calendar_id;
        eventItem.setEventIdentity(data.id,TYPE_NOTE);
        eventItem.description = composeItemField(context, FIELD_DESCRIPTION, TYPE_NOTE, data.id, data.nota, null,null);
        eventItem.title = composeItemField(context, FIELD_TITLE, TYPE_NOTE, data.id, data.nota, null,null);
        eventItem.event_timezone = tz.getID();
        eventItem.location = data.luogo;
        eventItem.color = pcolor;
        // The note starts and ends on the same day, data.giorno.
        long[] timemillis=DateTimeTools.getTimeMillisDates(data.giorno, data.giorno, data.oraDa, data.oraA, true);
        eventItem.startMillis = timemillis[0];
        eventItem.endMillis = timemillis[1];
        if (data.alarmOn.equals("off"))
            eventItem.hasAlarm=0;
        else {
            eventItem.hasAlarm=1;
            // The offset is HourDiff plus one. If that sum is 0, it becomes 1, since a 0 in slot 0
            // would stop insertEvent before adding any reminder.
            eventItem.reminderMinutes[0]=DateTimeTools.HourDiff(data.oraDa, data.alarmOra)+1;
            if (eventItem.reminderMinutes[0]==0)
                eventItem.reminderMinutes[0]=1;
        }
        // A non-empty rule makes insertEvent store a recurring event with a duration instead of an
        // end time.
        eventItem.rrule = AlarmRepeat.getGCalendarFormat(data.alarmRepeatString, data.alarmRepeatFerialiFlag);
        return eventItem;
    }

    /**
     * Overtime events always get the fixed color and one 10-minute reminder in slot 0.
     */
    public static GCalendarEventItem setEventOvertime(Context context, int calendar_id, GiorniData data) {
        TimeZone tz = TimeZone.getDefault();
        GCalendarEventItem eventItem = new GCalendarEventItem();
        eventItem.calendar_id = calendar_id;
        eventItem.setEventIdentity(data.id,TYPE_OVERTIME);
        eventItem.description = composeItemField(context, FIELD_DESCRIPTION, TYPE_OVERTIME, data.id, data.extraNome, data.extraOraDa,data.extraOraA);
        eventItem.title = composeItemField(context, FIELD_TITLE, TYPE_OVERTIME, data.id, data.extraNome, data.extraOraDa,data.extraOraA);
        eventItem.event_timezone = tz.getID();
        eventItem.color = "#FFFFFF99";
        long[] timemillis=DateTimeTools.getTimeMillisDates(data.giorno, data.giorno, data.extraOraDa, data.extraOraA, true);
        eventItem.startMillis = timemillis[0];
        eventItem.endMillis = timemillis[1];
        eventItem.hasAlarm = 1;
        eventItem.reminderMinutes[0]=10;
        return eventItem;
    }

    public static GCalendarEventItem setEventReperibilita(Context context, int calendar_id, ReperibilitaData data) {
        TimeZone tz = TimeZone.getDefault();
        GCalendarEventItem eventItem = new GCalendarEventItem();
        eventItem.calendar_id = calendar_id;
        eventItem.setEventIdentity(data.id,TYPE_REPERIBILITA);
        eventItem.description = composeItemField(context, FIELD_DESCRIPTION, TYPE_REPERIBILITA, data.id, data.nota, data.oraDa,data.oraA);
        // The title is prefixed with the on-call type name, while the description uses the note
        // alone.
        eventItem.title = composeItemField(context, FIELD_TITLE, TYPE_REPERIBILITA, data.id, Functions.getTipoReperibilita(context,data.tipo_id)+" "+data.nota, data.oraDa,data.oraA);
        eventItem.event_timezone = tz.getID();
        // tipo_id 1 gets one green; every other type gets the darker one.
        if (data.tipo_id==1)
            eventItem.color = "#FF00FF00";
        else
            eventItem.color = "#FF008800";
        // Unlike the other builders, the span can cover several days, from dataDa to dataA.
        long[] timemillis=DateTimeTools.getTimeMillisDates(data.dataDa, data.dataA, data.oraDa, data.oraA, true);
        eventItem.startMillis = timemillis[0];
        eventItem.endMillis = timemillis[1];
        eventItem.hasAlarm = 0;
        return eventItem;
    }

    /**
     * Returns null when no shift data is passed and none is found for the chosen shift id, so
     * callers must check for null.
     */
    public static GCalendarEventItem setEventShift(Context context, int calendar_id, int type, GiorniData data, TurniData tdata) {
        TurniData turno;
        TimeZone tz = TimeZone.getDefault();
        int turno_id;
        // TYPE_SHIFT1 selects turno1_id; any other type selects turno2_id.
        if (type==TYPE_SHIFT1)
            turno_id=data.turno1_id;
        else
            turno_id=data.turno2_id;

        if (tdata==null)
            turno = StoredProcedures.getTurniData(context, turno_id);
        else
            turno = tdata;

        if (turno==null)
            return null;

        GCalendarEventItem eventItem = new GCalendarEventItem();
        eventItem.calendar_id = calendar_id;
        eventItem.setEventIdentity(data.id,type);
        eventItem.description = composeItemField(context,FIELD_DESCRIPTION, type,data.id, turno.nome, turno.oraDa, turno.oraA);
        eventItem.title = composeItemField(context, FIELD_TITLE,type, data.id, turno.nome, turno.oraDa, turno.oraA);
        eventItem.event_timezone = tz.getID();
        eventItem.color = turno.colore;
        long[] timemillis=DateTimeTools.getTimeMillisDates(data.giorno, data.giorno, turno.oraDa, turno.oraA, true);
        eventItem.startMillis = timemillis[0];
        eventItem.endMillis = timemillis[1];
        if (turno.svegliaOn.equals("off"))
            eventItem.hasAlarm=0;
        else  {
            eventItem.hasAlarm=1;
            // The main wake alarm goes in slot 0 with no +1, unlike notes. A 0 still becomes 1 so
            // the reminder list is not cut short.
            eventItem.reminderMinutes[0]=DateTimeTools.HourDiff(turno.oraDa, turno.svegliaOra);
            if (eventItem.reminderMinutes[0]==0)
                eventItem.reminderMinutes[0]=1;
            // Extra alarms for this shift go in slots 1 and up, each kept entry into the next free slot.
            if (turno_id>0) {
                Uri todoUri=Uri.parse(ListProvider.TURNI_ALARM_TURNO_CONTENT_URI+"/"+turno_id);
                ArrayList<TurniAlarmData> alarmList = StoredProcedures.getTurniAlarmData(context, todoUri);
                if (alarmList!=null) {
                    boolean alarm = true;
                    int slot = 1;
                    for (int i = 0; i<alarmList.size(); i++) {
                        // The flag is set again for each entry, so one "off" entry does not affect
                        // the next.
                        if (alarmList.get(i).svegliaOn.equals("off"))
                            alarm = false;
                        else
                            alarm = true;
                        if (alarm) {
                            // Keeps the next slot within the ten slots, so at most nine extra alarms are
                            // used.
                            if (slot < eventItem.reminderMinutes.length) {
                                int diff = DateTimeTools.HourDiff(turno.oraDa, alarmList.get(i).svegliaOra);
                                int diff1=DateTimeTools.HourDiff(alarmList.get(i).svegliaOra,turno.oraDa);
                                // When the reverse difference is below minus 120 minutes and the
                                // shift's start-to-end difference is positive, the alarm is kept
                                // only if its difference from the shift end is non-negative. Its
                                // offset is then moved back 1440 minutes, one day.
                                if (diff1<-60*2 && DateTimeTools.HourDiff(turno.oraDa,turno.oraA)>0) {
                                    int diffa = DateTimeTools.HourDiff(turno.oraA, alarmList.get(i).svegliaOra);
                                    alarm = diffa >= 0;
                                    diff=diff-24*60;
                                }
                                else  {
                                    // Otherwise the alarm is kept only when its difference to the
                                    // shift end is under 120 minutes.
                                    int diffb=DateTimeTools.HourDiff(alarmList.get(i).svegliaOra, turno.oraA);
                                    if (diffb < 60 * 2)
                                        alarm = true;
                                    else
                                        alarm = false;
                                }
                                if (alarm) {
                                    // Only kept alarms advance slot, so the filled slots stay
                                    // contiguous and the unused tail stays 0.
                                    eventItem.reminderMinutes[slot] = diff;
                                    if (eventItem.reminderMinutes[slot] == 0)
                                        eventItem.reminderMinutes[slot] = 1;
                                    slot++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return eventItem;
    }

    /**
     * Sets the record id, type and identifier together, so the description marker and identifier
     * agree when both use the same id and type.
     */
    public String setEventIdentity (int id, int type) {
        this.id=id;
        this.event_type=type;
        this.identifier=getEventIdentifier(id, type);
        return identifier;
    }
    /**
     * Example: id 7 with TYPE_OVERTIME gives "[wsaot7]". The closing bracket keeps a LIKE search
     * for id 4 from matching id 42. Unknown types use the note prefix.
     */
    public static String getEventIdentifier (int id, int type) {
        String str="";
        switch (type) {
            case TYPE_SHIFT1:
                str=TYPE_SHIFT1_ID;
                break;
            case TYPE_SHIFT2:
                str=TYPE_SHIFT2_ID;
                break;
            case TYPE_NOTE:
                str=TYPE_NOTE_ID;
                break;
            case TYPE_OVERTIME:
                str=TYPE_OVERTIME_ID;
                break;
            case TYPE_REPERIBILITA:
                str=TYPE_REPERIBILITA_ID;
                break;
            default:
                str=TYPE_NOTE_ID;
                break;
        }
        return APP_PIN+str+Integer.toString(id)+"]";
    }
    /**
     * Null for items filled by readEvent, which does not set the identifier.
     */
    public String getEventIdentifier() {
        return identifier;
    }
}
