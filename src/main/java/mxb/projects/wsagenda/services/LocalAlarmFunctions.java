/*
 * Works out which alarm should ring next, drawing on notes, the main alarms of shifts and the
 * secondary alarms of shifts, and passes it to other components. getListAlarmsData gathers
 * candidates through the content provider and StoredProcedures, drops those that are locked,
 * switched off or already past, and sorts them. getNextAlarm takes the first candidate and
 * setNextAlarmStaticData stores it as a NextAlarm record in MyPreferences. prepareForNextAlarm
 * later reads that record back and copies it into a broadcast bundle through fillAlarmBundle, but
 * only when the separately stored next-alarm time matches the current time value; getAlarmBundle
 * turns such a bundle back into a NextAlarm. The last check time, the next alarm time and the next
 * alarm record all live in MyPreferences, so the record sent is whatever setNextAlarmStaticData
 * last stored.
 */
package mxb.projects.wsagenda.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

import mxb.projects.utils.ConversionTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.SveglieAttiveComparator;
import mxb.projects.wsagenda.GiorniData;
import mxb.projects.wsagenda.NoteData;
import mxb.projects.wsagenda.PrioritaData;
import mxb.projects.wsagenda.SveglieAttiveData;
import mxb.projects.wsagenda.TurniAlarmData;
import mxb.projects.wsagenda.TurniData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

/**
 * Holds only static helpers and no state of its own; anything kept between calls goes through
 * MyPreferences or the content provider.
 */
public class LocalAlarmFunctions {
    /**
     * Log tag that prepareForNextAlarm passes to LogTools.printLog.
     */
    private static final String tag = "LocalAlarmFunctions";


    /**
     * Reads the last check time from MyPreferences; getAlarmLogString formats it as kk:mm for log
     * lines.
     */
    public static long getLastCheckTimeMillis(Context ctx){
        return MyPreferences.getLastCheckTimeMillis(ctx);
    }
    /**
     * Stores the value that canCheck compares with; storing the current time value here makes
     * canCheck return false until that value changes.
     */
    public static void setLastCheckTimeMillis(Context ctx, long lastCheck){
        MyPreferences.setLastCheckTimeMillis(ctx, lastCheck);
    }

    /**
     * Returns true when the stored last check differs from
     * DateTimeTools.getCurrentTimeMillis(true). Equal values mean a check already ran for that
     * same time value, and prepareForNextAlarm then withholds the alarm data.
     */
    public static boolean canCheck(Context ctx){
        if (MyPreferences.getLastCheckTimeMillis(ctx)!=DateTimeTools.getCurrentTimeMillis(true)) return true;
        else return false;
    }

    /**
     * Reads the next alarm time through its own preference getter, which is separate from the time
     * inside the record returned by getNextAlarmData; prepareForNextAlarm compares this value, not
     * the record's, with the current time.
     */
    public static long getNextAlarmTimeMillis(Context ctx){
        return MyPreferences.getNextAlarmDataTimeMillis(ctx);
    }
    /**
     * Stores the time that prepareForNextAlarm must find equal to the current time value before it
     * sends any alarm data.
     */
    public static void setNextAlarmTimeMillis(Context ctx, long alarmTimeMillis){
        MyPreferences.setNextAlarmDataTimeMillis(ctx, alarmTimeMillis);
    }
    /**
     * Writes zero through setNextAlarmDataTimeMillis only; resetNextAlarmCollection is the call
     * that writes a zeroed NextAlarm record.
     */
    public static void resetNextAlarmTimeMillis(Context ctx){
        MyPreferences.setNextAlarmDataTimeMillis(ctx, 0);
    }

    public static void setNextAlarmData(Context ctx, NextAlarm data){
        MyPreferences.setNextAlarmData(ctx, data);
    }
    public static NextAlarm getNextAlarmData(Context ctx){
        return MyPreferences.getNextAlarmData(ctx);
    }
    /**
     * Writes a fresh NextAlarm whose alarmTimeMillis is 0 while its other fields keep their
     * constructor defaults, so a later fillAlarmBundle sends a zero time.
     */
    public static void resetNextAlarmCollection(Context ctx){
        NextAlarm nextAlarm = new NextAlarm();
        nextAlarm.alarmTimeMillis = 0;
        MyPreferences.setNextAlarmData(ctx,nextAlarm);
    }
    /**
     * Recomputes the next alarm from the database and saves it as a NextAlarm record; when there
     * is no candidate it saves the zeroed record instead.
     */
    public static void setNextAlarmStaticData(Context ctx){
        SveglieAttiveData svegliaAttiva = getNextAlarm(ctx); //get next alarm date

        if (svegliaAttiva!=null){
            // Passes ALARM_DATA_ORA through the same DateTimeTools.getCurrentTimeMillis(..., true)
            // helper that canCheck and prepareForNextAlarm apply to the current time.
            long nextAlarmTime = DateTimeTools.getCurrentTimeMillis(svegliaAttiva.ALARM_DATA_ORA, true);
            NextAlarm nextAlarm = new NextAlarm();
            nextAlarm.alarmTimeMillis = nextAlarmTime;
            // An entry flagged SVEGLIA_RIMANDATA is stored with the type "alarm_reminded" instead
            // of its own ALARM_TYPE; getListAlarmsData sets that flag on the entry returned by the
            // next-alarm query.
            nextAlarm.alarmType = (svegliaAttiva.SVEGLIA_RIMANDATA)? "alarm_reminded" : svegliaAttiva.ALARM_TYPE;
            nextAlarm.turnoId = svegliaAttiva.TURNO_ID;
            nextAlarm.turnoAlarmId = svegliaAttiva.TURNO_ALARM_ID;
            nextAlarm.notaId = svegliaAttiva.NOTA_ID;
            nextAlarm.giornoId = svegliaAttiva.GIORNO_ID;
            setNextAlarmData(ctx,nextAlarm);
        }
        else{
            resetNextAlarmCollection(ctx);
        }
    }
    /**
     * Always broadcasts the action with a "connected" marker, and adds the alarm fields only when
     * both checks below pass. getAlarmBundle tests for the alarm_time key, so for a broadcast that
     * carries only the marker it yields a NextAlarm with defaults.
     */
    public static void prepareForNextAlarm(Context ctx){
        Intent intent = new Intent("mxb.projects.wsagenda.android.action.broadcast");
        Bundle extras = new Bundle();
        // Every key carries the package name as a suffix; fillAlarmBundle and getAlarmBundle build
        // their keys the same way, so all three places must change together.
        extras.putString("send_data"+ ctx.getPackageName(),"connected");
        //send alarm data only if is the check when alarm actually rings
        if (canCheck(ctx) && getNextAlarmTimeMillis(ctx)==DateTimeTools.getCurrentTimeMillis(true)){
            fillAlarmBundle(ctx,extras);

            String extra_str = ConversionTools.bundle2string(extras);
            LogTools.printLog(tag, "prepareForNextAlarm ::: " + extra_str, 10, LogTools.DESTINATION_LOG_ALL);
        }
        else{
            // canCheck is evaluated a second time here only for the log text, and the next alarm
            // time is printed as kk:mm.
            LogTools.printLog(tag, "prepareForNextAlarm ::: no bundle, canCheck=" +canCheck(ctx)+ " nextAlarm=" + DateTimeTools.getDate(getNextAlarmTimeMillis(ctx), "kk:mm"), 10, LogTools.DESTINATION_LOG_ALL);
        }
        intent.putExtras(extras);
        ctx.sendBroadcast(intent);
    }
    /**
     * Copies the stored NextAlarm record, not the standalone next-alarm time, into the bundle,
     * using the same keys that getAlarmBundle reads back.
     */
    public static void fillAlarmBundle(Context ctx, Bundle extras){
        NextAlarm nextAlarm = MyPreferences.getNextAlarmData(ctx);
        extras.putLong("alarm_time"+ ctx.getPackageName(),nextAlarm.alarmTimeMillis);
        extras.putString("alarm_type"+ ctx.getPackageName(),nextAlarm.alarmType);
        extras.putInt("nota_id"+ ctx.getPackageName(),nextAlarm.notaId);
        extras.putInt("giorno_id"+ ctx.getPackageName(),nextAlarm.giornoId);
        extras.putInt("turno_id"+ ctx.getPackageName(),nextAlarm.turnoId);
        extras.putInt("turno_alarm_id"+ ctx.getPackageName(),nextAlarm.turnoAlarmId);
    }
    /**
     * Returns a NextAlarm with constructor defaults when extras is null or has no alarm_time key,
     * so callers get a non-null object in every case.
     */
    public static NextAlarm getAlarmBundle(Context ctx, Bundle extras){
        NextAlarm nextAlarm = new NextAlarm();
        if (extras!=null && extras.containsKey("alarm_time"+ ctx.getPackageName())){
            nextAlarm.alarmTimeMillis = extras.getLong("alarm_time"+ ctx.getPackageName());
            nextAlarm.alarmType = extras.getString("alarm_type"+ ctx.getPackageName());
            nextAlarm.notaId = extras.getInt("nota_id"+ ctx.getPackageName());
            nextAlarm.turnoId = extras.getInt("turno_id"+ ctx.getPackageName());
            nextAlarm.turnoAlarmId = extras.getInt("turno_alarm_id"+ ctx.getPackageName());
            nextAlarm.giornoId = extras.getInt("giorno_id"+ ctx.getPackageName());
        }
        return nextAlarm;
    }
    /**
     * Holds the pair of shift ids read from the turno_id and turno2_id columns of one day row;
     * both ids default to 0.
     */
    public static class TurniDelGiornoHolder{
        int turno1 = 0;
        int turno2 = 0;
    }
    /**
     * Reads the shift ids for one day key from the GIORNO provider URI and makes one holder per
     * returned row, in cursor order. It returns null, not an empty array, when the query gives no
     * rows.
     */
    public static TurniDelGiornoHolder[] getTurniDelGiorno(Context ctx, String day){
        TurniDelGiornoHolder[] turni = null;
        TurniDelGiornoHolder turno;

        //selezione giornata
        Uri todoUri;
        Cursor cursor;
        String selection=null;
        todoUri = Uri.parse(ListProvider.GIORNO_CONTENT_URI + "/" + day);

        //Using projection
        final String[] projection = new String[] {
                "_id",
                "giorno",
                "turno_id",
                "turno2_id",
        };
        // A preference value of 1 filters on the shift set currently selected, and 0 filters on
        // set 1; any other value leaves selection null, so no set_turni_id filter is applied.
        int setTurniAlarm = MyPreferences.getSettingSetTurniAlarm(ctx);
        if (setTurniAlarm==1){
            //current set of shifts
            selection = "set_turni_id=" +
                    MyPreferences.getSettingCurrentSetTurni(ctx);
        }
        else if (setTurniAlarm==0){
            //fixed first set of shifts
            selection = "set_turni_id=1";
        }
        cursor = ctx.getContentResolver().query(todoUri, projection, selection, null, null);
        if (!DatabaseTools.isCursorEmpty(cursor)){
            cursor.moveToFirst();
            // The array length equals the row count and each row goes in at its cursor position,
            // so the indexes run from 0 to count-1 with no gaps.
            turni = new TurniDelGiornoHolder[cursor.getCount()];
            do{
                int thisIndex = cursor.getPosition();
                turni[thisIndex] = new TurniDelGiornoHolder();
                turno = turni[thisIndex];
                turno.turno1 = cursor.getInt(cursor.getColumnIndexOrThrow("turno_id"));
                turno.turno2 = cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));
            }
            while (cursor!=null && cursor.moveToNext());
            cursor.close();
        }

        return turni;
    }
    /**
     * Relies on getListAlarmsData returning the list already sorted, so element 0 is taken as the
     * next alarm; it returns null when there are no candidates.
     */
    public static SveglieAttiveData getNextAlarm(Context ctx){
        SveglieAttiveData nProxSveglia = null;

        ArrayList<SveglieAttiveData> listAttive = getListAlarmsData(ctx, USAGE_FOR_NEXT_ALARM_CHECK,true);
        if (listAttive != null && listAttive.size() > 0) nProxSveglia = listAttive.get(0);

        return nProxSveglia;
    }
    /**
     * Holds the raw fields of one shift row from the TURNI provider, mostly as strings; turno_id
     * stays -1 when getTurnoData finds no shift.
     */
    public static class TurnoHolder{
        int turno_id = 0;
        int alarm_locked = 0;
        String turno_alarm_on = null;
        String turno_alarm_ora = null;
        String turno_colore = null;
        String turno_nome = null;
        String turno_oraDa = null;
        String turno_oraA = null;
        String turno_ringtone = null;
    }
    /**
     * Looks up one shift by id. When nothing matches, the holder comes back with turno_id -1 and
     * every other field at its default, so callers should test turno_id before they use the rest.
     */
    public static TurnoHolder getTurnoData(Context ctx, int turno_id){
        TurnoHolder turno = new TurnoHolder();
        turno.turno_id=-1;

        //SELEZIONE DATI TURNI
        Uri todoUri;
        Cursor cursor;

        todoUri = Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + turno_id);

        //Using projection
        final String[] projection_turni = new String[] {
                "_id",
                "nome",
                "colore",
                "ora_da",
                "ora_a",
                "sveglia_ora",
                "sveglia_on_flag",
                "sveglia_ringtone",
                "alarm_lock"

        };
        cursor = ctx.getContentResolver().query(todoUri, projection_turni, null, null, null);
        if (!DatabaseTools.isCursorEmpty(cursor)){
            cursor.moveToFirst();
            turno.turno_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            turno.alarm_locked = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_lock"));
            turno.turno_alarm_on = cursor.getString(cursor.getColumnIndexOrThrow("sveglia_on_flag"));
            turno.turno_alarm_ora = cursor.getString(cursor.getColumnIndexOrThrow("sveglia_ora"));
            turno.turno_colore = cursor.getString(cursor.getColumnIndexOrThrow("colore"));
            turno.turno_nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
            turno.turno_oraDa = cursor.getString(cursor.getColumnIndexOrThrow("ora_da"));
            turno.turno_oraA = cursor.getString(cursor.getColumnIndexOrThrow("ora_a"));
            turno.turno_ringtone = cursor.getString(cursor.getColumnIndexOrThrow("sveglia_ringtone"));
            cursor.close();
        }

        return turno;
    }
    /**
     * USAGE_FOR_ALARMS_LIST selects a 30-day window and fills the display fields.
     * USAGE_FOR_NEXT_ALARM_CHECK uses a 1-day window, fills only the fields needed for scheduling,
     * and adds the result of the next-alarm query.
     */
    public static final int USAGE_FOR_ALARMS_LIST = 0;
    public static final int USAGE_FOR_NEXT_ALARM_CHECK = 1;
    /**
     * Builds candidate alarms from notes, from the main alarms of each day's first and second
     * shift, and from those shifts' secondary alarms, then sorts them. For today an alarm is kept
     * only when its time is after now, and any alarm mapped to yesterday is dropped. The method
     * also writes to the TURNI table to clear alarm locks, so it is not a pure read.
     */
    public static ArrayList<SveglieAttiveData> getListAlarmsData(Context ctx, int usage, boolean sort){
        ArrayList<SveglieAttiveData> list = new ArrayList<SveglieAttiveData>();
        ArrayList<TurniData> array_turni;
        ArrayList<PrioritaData> array_priorita = null;
        ArrayList<NoteData> arrayNote;
        boolean alarmOn_nota;
        int nota_index;
        Uri todoUri;

        String today, yesterday, tomorrow, now, tmpDate;
        today = DateTimeTools.getCurrentDate("yyyyMMdd");
        // For the list, the upper bound is today plus 30 days; for the next-alarm check, it is
        // today plus 1, which is enough to reach the next day's alarms.
        if (usage==USAGE_FOR_ALARMS_LIST) {
            tomorrow = DateTimeTools.dateAdd(30, today, "yyyyMMdd");
        }
        else {
            tomorrow = DateTimeTools.dateAdd(1, today, "yyyyMMdd");
        }
        now = DateTimeTools.getCurrentDate("kk:mm");
        // yesterday is the lower bound of the shift-day query, because the alarm of a shift dated
        // yesterday can be moved forward one day onto today.
        yesterday = DateTimeTools.dateAdd(-1, today, "yyyyMMdd");

        SveglieAttiveData item;
        //TURNI DATA ARRAY
        array_turni = StoredProcedures.getTurniData(ctx, ListProvider.TURNI_CONTENT_URI);

        //priority colors for notes alarm icons
        if (usage==USAGE_FOR_ALARMS_LIST) array_priorita = StoredProcedures.getPriorityData(ctx,null);

        // Takes the characters after "kk:", that is the minute of the hour; for now = "14:05" this
        // gives 5, which the lock check below compares with each shift's alarmLock.
        int currentDayMinute = Integer.parseInt(now.substring(3));

        //NOTE DATA
        boolean alarmLocked;
        // Notes are fetched over the same today-to-tomorrow window chosen above.
        todoUri = Uri.parse(ListProvider.NOTE_DAL_AL_CONTENT_URI + "/" + today + "/" + tomorrow);

        arrayNote = StoredProcedures.getNoteData(ctx, todoUri);
        if (arrayNote != null && arrayNote.size()>0) {
            for (int i = 0; i < arrayNote.size(); i++) {
                alarmLocked=false;
                // A note is treated as locked when its alarm_lock holds any value other than -1,
                // or when its alarm is "off".
                if (arrayNote.get(i).alarm_lock != -1 || arrayNote.get(i).alarmOn.equals("off")){
                    alarmLocked=true;
                }
                // Only notes dated today are compared with the clock, and they survive only when
                // HourDiff(alarmOra, now) is positive; notes on later days in the window are kept
                // whatever their time.
                if (alarmLocked==false && arrayNote.get(i).giorno.equals(today)) {
                    if (DateTimeTools.HourDiff(arrayNote.get(i).alarmOra, now) > 0) alarmLocked=false;
                    else alarmLocked=true;
                }

                alarmOn_nota = (!alarmLocked)? true : false;
                if (alarmOn_nota){
                    item = new SveglieAttiveData();
                    // Builds the alarm instant from the note's day and alarm time with the
                    // yyyyMMddkkmmss pattern; setNextAlarmStaticData later converts this value for
                    // storage.
                    item.ALARM_DATA_ORA = DateTimeTools.getMillisFromString("yyyyMMddkkmmss", arrayNote.get(i).giorno, arrayNote.get(i).alarmOra);
                    item.ALARM_TYPE = "nota";
                    item.NOTA_ID = arrayNote.get(i).id;
                    if (usage==USAGE_FOR_ALARMS_LIST){
                        item.GIORNO = arrayNote.get(i).giorno;
                        item.ORA = arrayNote.get(i).alarmOra;
                        item.ORA_DA = arrayNote.get(i).oraDa;
                        item.ORA_A = arrayNote.get(i).oraA;
                        item.ALARM_KIND = arrayNote.get(i).alarmOn;
                        item.COD_REPEAT = arrayNote.get(i).alarmRepeatString;

                        //color is used only in alarms list, not for next alarm check
                        nota_index = StoredProcedures.getArrayPrioritaIndex(array_priorita, arrayNote.get(i).priority_id);
                        // A priority_id not present in array_priorita gives -1, and then the
                        // fallback colour below is used.
                        if (nota_index>-1) item.COLORE = array_priorita.get(nota_index).colore;
                        else item.COLORE = "#00FFFFFF"; //ARGB transparent white

                        item.CONTACT = arrayNote.get(i).contact;
                        item.LUOGO = arrayNote.get(i).luogo;
                        item.NOME = "";
                        item.NOTA = arrayNote.get(i).nota;
                    }
                    list.add(item);

                }
            }
        }
        //FINE NOTE DATA
        int at1_idx, at2_idx;
        // When getTurniData returns null, all shift alarms are skipped, and only notes (plus, for
        // the next-alarm check, the next-alarm query) reach the list.
        if (array_turni!=null){
            //controllo lock sveglie turno
            for (int i = 0; i < array_turni.size(); i++) {
                // A shift's alarmLock survives only while it equals the current minute of the
                // hour; in any other minute it is written back to -1 through the provider. For
                // example, a lock of 5 is kept at 14:05 and cleared at 14:06. Shifts whose lock is
                // already -1 also get this update on every call.
                if (array_turni.get(i).alarmLock!=currentDayMinute){ //riattivo eventuale lock silencio
                    ContentValues values = new ContentValues();
                    values.put("alarm_lock", -1);
                    todoUri = Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + array_turni.get(i).id);
                    ctx.getContentResolver().update(todoUri, values, null, null);
                }
            }

            //selezione giornata
            todoUri = Uri.parse(ListProvider.GIORNI_DAL_AL_CONTENT_URI + "/" + yesterday + "/" + tomorrow);
            // Loads day rows from yesterday to tomorrow in ascending day order; rows with a null
            // giorno are skipped below.
            ArrayList<GiorniData> giorniData = StoredProcedures.getCalendarDataForAlarms(ctx, todoUri,
                    "giorni.giorno asc",null);
            if (giorniData != null && giorniData.size()>0) {
                for (int i = 0; i < giorniData.size(); i++) {
                    if (giorniData.get(i).giorno!=null) {
                        // An index of -1 means the day's first shift id is not among the loaded
                        // shifts, and in that case neither its main alarm nor its secondary alarms
                        // are produced.
                        at1_idx = StoredProcedures.getArrayTurniIndex(array_turni, giorniData.get(i).turno1_id);
                        if (at1_idx>-1){
                            boolean alarmOn_turno1 = (array_turni.get(at1_idx).svegliaOn.equals("off")) ? false : true;
                            tmpDate = giorniData.get(i).giorno;
                            // When HourDiff(oraDa, oraA) is positive and HourDiff(svegliaOra,
                            // oraA) is negative, the shift's alarm is placed on the following day;
                            // from here on, tmpDate holds the date actually used.
                            if (alarmOn_turno1 && DateTimeTools.HourDiff(array_turni.get(at1_idx).oraDa, array_turni.get(at1_idx).oraA) > 0 &&
                                    DateTimeTools.HourDiff(array_turni.get(at1_idx).svegliaOra, array_turni.get(at1_idx).oraA) < 0) {
                                tmpDate = DateTimeTools.dateAdd(1,giorniData.get(i).giorno,"yyyyMMdd");
                            }
                            // After the date is chosen, an alarm on today must still be ahead of
                            // now, an alarm on yesterday is dropped, and an alarm on any later
                            // date is kept.
                            if (alarmOn_turno1){ //solo se attivo...
                                if (tmpDate.equals(today)){
                                    if (DateTimeTools.HourDiff(array_turni.get(at1_idx).svegliaOra, now) > 0) alarmOn_turno1=true;
                                    else alarmOn_turno1=false;
                                }
                                else if (!tmpDate.equals(yesterday)) alarmOn_turno1=true;
                                else alarmOn_turno1=false;
                            }

                            if (alarmOn_turno1){
                                item = new SveglieAttiveData();
                                // The instant uses tmpDate, which may be the day after the
                                // calendar row, while GIORNO below keeps the row's own day.
                                item.ALARM_DATA_ORA = DateTimeTools.getMillisFromString("yyyyMMddkkmmss", tmpDate, array_turni.get(at1_idx).svegliaOra);
                                item.ALARM_TYPE = "turno";
                                item.GIORNO_ID = giorniData.get(i).id;
                                item.TURNO_ID = array_turni.get(at1_idx).id;
                                if (usage==USAGE_FOR_ALARMS_LIST){
                                    item.GIORNO = giorniData.get(i).giorno;
                                    item.ORA = array_turni.get(at1_idx).svegliaOra;
                                    item.ORA_DA = array_turni.get(at1_idx).oraDa;
                                    item.ORA_A = array_turni.get(at1_idx).oraA;
                                    item.ALARM_KIND = array_turni.get(at1_idx).svegliaOn;
                                    item.COLORE = array_turni.get(at1_idx).colore;
                                    item.CONTACT = "";
                                    item.LUOGO = "";
                                    item.NOME = array_turni.get(at1_idx).nome;
                                    item.NOTA = "";
                                    item.NOTA_ID = 0;
                                    item.COD_REPEAT = "";
                                }
                                list.add(item);
                            }
                        }

                        // Handles the second shift of the same day with the same rules as the
                        // first.
                        at2_idx = StoredProcedures.getArrayTurniIndex(array_turni, giorniData.get(i).turno2_id);
                        if (at2_idx>-1){
                            boolean alarmOn_turno2 = (array_turni.get(at2_idx).svegliaOn.equals("off")) ? false : true;
                            tmpDate = giorniData.get(i).giorno;
                            if (alarmOn_turno2 && DateTimeTools.HourDiff(array_turni.get(at2_idx).oraDa, array_turni.get(at2_idx).oraA) > 0 &&
                                    DateTimeTools.HourDiff(array_turni.get(at2_idx).svegliaOra, array_turni.get(at2_idx).oraA) < 0) {
                                tmpDate = DateTimeTools.dateAdd(1,giorniData.get(i).giorno,"yyyyMMdd");
                            }
                            if (alarmOn_turno2) {//solo se attivo...
                                if (tmpDate.equals(today)){
                                    if (DateTimeTools.HourDiff(array_turni.get(at2_idx).svegliaOra, now) > 0) alarmOn_turno2=true;
                                    else alarmOn_turno2=false;
                                }
                                else if (!tmpDate.equals(yesterday)) alarmOn_turno2=true;
                                else alarmOn_turno2=false;
                            }
                            if (alarmOn_turno2){
                                item = new SveglieAttiveData();
                                item.ALARM_DATA_ORA = DateTimeTools.getMillisFromString("yyyyMMddkkmmss", tmpDate, array_turni.get(at2_idx).svegliaOra);
                                item.ALARM_TYPE = "turno";
                                item.GIORNO_ID = giorniData.get(i).id;
                                item.TURNO_ID = array_turni.get(at2_idx).id;
                                if (usage==USAGE_FOR_ALARMS_LIST){
                                    item.GIORNO = giorniData.get(i).giorno;
                                    item.ORA = array_turni.get(at2_idx).svegliaOra;
                                    item.ORA_DA = array_turni.get(at2_idx).oraDa;
                                    item.ORA_A = array_turni.get(at2_idx).oraA;
                                    item.ALARM_KIND = array_turni.get(at2_idx).svegliaOn;
                                    item.ALARM_TYPE = "turno";
                                    item.COLORE = array_turni.get(at2_idx).colore;
                                    item.CONTACT = "";
                                    item.LUOGO = "";
                                    item.NOME = array_turni.get(at2_idx).nome;
                                    item.NOTA = "";
                                    item.NOTA_ID = 0;
                                    item.COD_REPEAT = "";
                                }
                                list.add(item);
                            }
                        }

                        //TURNI ALARM DATA

                        //sveglie secondarie T1
                        ArrayList<TurniAlarmData> turniAlarm;
                        // Secondary alarms for the first shift are loaded only when its id is
                        // positive and the shift was also found in array_turni.
                        if (giorniData.get(i).turno1_id > 0 && at1_idx>-1) {
                            todoUri = Uri.parse(ListProvider.TURNI_ALARM_TURNO_CONTENT_URI + "/" + giorniData.get(i).turno1_id);
                            turniAlarm = StoredProcedures.getTurniAlarmData(ctx, todoUri);
                            if (turniAlarm!=null){
                                for (int t = 0; t < turniAlarm.size(); t++) {
                                    boolean turnoAlarmOn = (turniAlarm.get(t).svegliaOn.equals("off"))? false : true;
                                    tmpDate = giorniData.get(i).giorno;
                                    if (turnoAlarmOn){
                                        // When the secondary alarm's HourDiff against oraDa is
                                        // below -120 and the shift meets the same oraDa/oraA
                                        // condition as above, the alarm moves to the next day and
                                        // is kept only if HourDiff(oraA, svegliaOra) is zero or
                                        // more. Otherwise it stays on the row's day and is kept
                                        // only if HourDiff(svegliaOra, oraA) is below 120.
                                        if (DateTimeTools.HourDiff(turniAlarm.get(t).svegliaOra, array_turni.get(at1_idx).oraDa)<-120 &&
                                                DateTimeTools.HourDiff(array_turni.get(at1_idx).oraDa, array_turni.get(at1_idx).oraA)>0){ //turno_da ## turno_a
                                            //sveglia certamente oltre mezzanotte
                                            turnoAlarmOn = (DateTimeTools.HourDiff(array_turni.get(at1_idx).oraA, turniAlarm.get(t).svegliaOra)>=0)? true : false;
                                            tmpDate = DateTimeTools.dateAdd(1, giorniData.get(i).giorno, "yyyyMMdd");
                                        }
                                        else{
                                            turnoAlarmOn = (DateTimeTools.HourDiff(turniAlarm.get(t).svegliaOra, array_turni.get(at1_idx).oraA)<120)? true : false;
                                        }
                                        if (turnoAlarmOn){
                                            // Then applies the same past-time filter as for main
                                            // alarms: the alarm is dropped if it falls on today
                                            // and is not after now, or if it is mapped to
                                            // yesterday.
                                            if ((DateTimeTools.HourDiff(turniAlarm.get(t).svegliaOra, now) <=0 && tmpDate.equals(today)) || tmpDate.equals(yesterday)) {
                                                turnoAlarmOn = false;
                                            }
                                            else {
                                                turnoAlarmOn=true;
                                            }
                                        }
                                    }
                                    if (turnoAlarmOn){
                                        item = new SveglieAttiveData();
                                        item.ALARM_DATA_ORA = DateTimeTools.getMillisFromString("yyyyMMddkkmmss", tmpDate, turniAlarm.get(t).svegliaOra);
                                        // The type "turno_sec" and TURNO_ALARM_ID identify the
                                        // secondary alarm, and setNextAlarmStaticData copies both
                                        // into the stored NextAlarm.
                                        item.ALARM_TYPE = "turno_sec";
                                        item.GIORNO_ID = giorniData.get(i).id;
                                        item.TURNO_ID = array_turni.get(at1_idx).id;
                                        item.TURNO_ALARM_ID = turniAlarm.get(t).id;
                                        if (usage==USAGE_FOR_ALARMS_LIST){
                                            item.GIORNO = giorniData.get(i).giorno;
                                            item.ORA = array_turni.get(at1_idx).svegliaOra;
                                            item.ORA_DA = array_turni.get(at1_idx).oraDa;
                                            item.ORA_A = array_turni.get(at1_idx).oraA;
                                            item.ALARM_KIND = turniAlarm.get(t).svegliaOn;
                                            item.COLORE = array_turni.get(at1_idx).colore;
                                            item.CONTACT = "";
                                            item.LUOGO = "";
                                            item.NOME = turniAlarm.get(t).nome;
                                            item.NOTA = turniAlarm.get(t).descrizione;
                                            item.NOTA_ID = 0;
                                            item.COD_REPEAT = "";
                                        }
                                        list.add(item);
                                    }
                                }
                            }
                        }

                        //sveglie secondarie T2
                        if (giorniData.get(i).turno2_id>0 && at2_idx>-1) {
                            // Loads the second shift's secondary alarms under the same rules as
                            // the first shift's, only when turno2_id is positive and the shift was
                            // found.
                            todoUri = Uri.parse(ListProvider.TURNI_ALARM_TURNO_CONTENT_URI + "/" + giorniData.get(i).turno2_id);
                            turniAlarm = StoredProcedures.getTurniAlarmData(ctx, todoUri);
                            if (turniAlarm!=null){
                                for (int t = 0; t < turniAlarm.size(); t++) {
                                    boolean turnoAlarmOn = (turniAlarm.get(t).svegliaOn.equals("off"))? false : true;
                                    tmpDate = giorniData.get(i).giorno;
                                    if (turnoAlarmOn){
                                        // Uses the same next-day rule and 120 thresholds as the
                                        // first shift's secondary alarms, applied to the second
                                        // shift's hours.
                                        if (DateTimeTools.HourDiff(turniAlarm.get(t).svegliaOra, array_turni.get(at2_idx).oraDa)<-120 &&
                                                DateTimeTools.HourDiff(array_turni.get(at2_idx).oraDa, array_turni.get(at2_idx).oraA)>0){ //turno_da ## turno_a
                                            //sveglia certamente oltre mezzanotte
                                            turnoAlarmOn = (DateTimeTools.HourDiff(array_turni.get(at2_idx).oraA, turniAlarm.get(t).svegliaOra)>=0)? true : false;
                                            tmpDate = DateTimeTools.dateAdd(1, giorniData.get(i).giorno, "yyyyMMdd");
                                        }
                                        else{
                                            turnoAlarmOn = (DateTimeTools.HourDiff(turniAlarm.get(t).svegliaOra, array_turni.get(at2_idx).oraA)<120)? true : false;
                                        }
                                        if (turnoAlarmOn){ //settato ok e su oggi oppure su domani
                                            if ((DateTimeTools.HourDiff(turniAlarm.get(t).svegliaOra, now) <=0 && tmpDate.equals(today)) || tmpDate.equals(yesterday)) {
                                                turnoAlarmOn = false;
                                            }
                                            else{
                                                turnoAlarmOn=true;
                                            }
                                        }
                                    }
                                    if (turnoAlarmOn){
                                        item = new SveglieAttiveData();
                                        item.ALARM_DATA_ORA = DateTimeTools.getMillisFromString("yyyyMMddkkmmss", tmpDate, turniAlarm.get(t).svegliaOra);
                                        item.ALARM_TYPE = "turno_sec";
                                        item.GIORNO_ID = giorniData.get(i).id;
                                        item.TURNO_ID = array_turni.get(at2_idx).id;
                                        item.TURNO_ALARM_ID = turniAlarm.get(t).id;
                                        if (usage==USAGE_FOR_ALARMS_LIST){
                                            item.GIORNO = giorniData.get(i).giorno;
                                            item.ORA = array_turni.get(at2_idx).svegliaOra;
                                            item.ORA_DA = array_turni.get(at2_idx).oraDa;
                                            item.ORA_A = array_turni.get(at2_idx).oraA;
                                            item.ALARM_KIND = turniAlarm.get(t).svegliaOn;
                                            item.ALARM_TYPE = "turno_sec";
                                            item.COLORE = array_turni.get(at2_idx).colore;
                                            item.CONTACT = "";
                                            item.LUOGO = "";
                                            item.NOME = turniAlarm.get(t).nome;
                                            item.NOTA = turniAlarm.get(t).descrizione;
                                            item.NOTA_ID = 0;
                                            item.COD_REPEAT = "";
                                        }
                                        list.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        //NEXT ALARM QUERY
        if (usage==USAGE_FOR_NEXT_ALARM_CHECK){
            // Adds the entry that StoredProcedures returns for the current wall-clock time and
            // flags it SVEGLIA_RIMANDATA, which setNextAlarmStaticData turns into the type
            // "alarm_reminded". It goes through the same sort, so it becomes the next alarm only
            // when it is the earliest.
            item = StoredProcedures.getSveglieAttiveNextAlarm(ctx, System.currentTimeMillis());
            if (item!=null){
                item.SVEGLIA_RIMANDATA=true;
                list.add(item);
            }
        }



        // Sorting happens for both usages, and getNextAlarm depends on it when it reads index 0.
        Collections.sort(list, new SveglieAttiveComparator()); //data crescente

        return list;
    }
    /**
     * Formats a one-line summary for logs: the last check and next alarm as kk:mm, the current
     * time, the type, and each id only when it is positive, so an id of 0 or -1 is left out. For
     * example, notaId 0 with turnoId 3 gives ", turnoId=3" and no notaId part.
     */
    public static String getAlarmLogString(Context ctx, String alarmType, long alarmTime, int notaId, int turnoId, int turnoAlarmId, int giornoId){
        return
            " -> lastCheck: " + DateTimeTools.getDate(getLastCheckTimeMillis(ctx), "kk:mm")
            + ", next at " + DateTimeTools.getDate(alarmTime, "kk:mm")
            + " (now: " + DateTimeTools.getCurrentTime() + ")"
            + ", tipo="+alarmType
            +          ((notaId>0)? ", notaId=" + notaId : "")
            +          ((turnoId>0)? ", turnoId=" + turnoId : "")
            +          ((turnoAlarmId>0)? ", turnoAlarmId=" + turnoAlarmId : "")
            +          ((giornoId>0)? ", giornoId=" +giornoId : "");
    }
}
