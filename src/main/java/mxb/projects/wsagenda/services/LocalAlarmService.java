/*
 * Handles each wakeful alarm intent. It reads the alarm description from the intent extras and
 * dispatches on its type to one of four checkers, which load the matching note, shift, secondary
 * shift alarm or postponed alarm. When that record still qualifies, the checker locks or removes
 * it through the content provider and starts AlarmActivity with the record's fields as extras.
 * After dispatch it advances expired repeating notes and then refreshes calendar notification
 * 1972. The checkers and setRepeatableNotes share the showNotificationIcon flag, each setting it
 * true when it meets a live alarm, and a Binder exposes the service instance to bound clients.
 */
package mxb.projects.wsagenda.services;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mxb.projects.utils.AlarmRepeat;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.NotificationTools;
import mxb.projects.wsagenda.AlarmActivity;
import mxb.projects.wsagenda.Dedicated;
import mxb.projects.wsagenda.NoteData;
import mxb.projects.wsagenda.PrioritaData;
import mxb.projects.wsagenda.SveglieAttiveData;
import mxb.projects.wsagenda.TurniAlarmData;
import mxb.projects.wsagenda.TurniData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class LocalAlarmService extends WakefulIntentService {
    private static final String tag = "LocalAlarmService";
    /**
     * Assigned only at the start of doWakefulWork; stop_service also reads it, so that method
     * relies on at least one intent having been handled by this instance.
     */
    private MyPreferences Pref;

    private final IBinder mBinder = new MyBinder();
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Reset only when an intent carries a positive alarm time, so after a non-positive one it
     * keeps the value left by the previous intent on this instance.
     */
    private boolean showNotificationIcon = false;

    public LocalAlarmService() {
        // The name is handed to the IntentService base class, which uses it for its worker thread.
        super("LocalAlarmService");
    }

    /**
     * Runs on the WakefulIntentService worker thread while the library holds a wake lock, so the
     * whole check and relaunch completes before the device may sleep again.
     */
    @Override
    protected void doWakefulWork(Intent intent) {
        LogTools.printLog(tag, "doWakefulWork() called", 9, LogTools.DESTINATION_LOG_ALL);
        Pref = new MyPreferences(this);

        // If reading the extras throws, this default object is kept and its alarmTimeMillis
        // decides which branch below runs.
        NextAlarm nextAlarm = new NextAlarm();

        try {
            Bundle MyExtras = intent.getExtras();
            nextAlarm = LocalAlarmFunctions.getAlarmBundle(this, MyExtras);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean attivo = false;
        // Only a positive scheduled time is dispatched; zero or negative values fall to the
        // logging-only branch.
        if (nextAlarm.alarmTimeMillis > 0) {
            showNotificationIcon = false;
            String now = DateTimeTools.getCurrentTime();
            String ora = DateTimeTools.getDate(nextAlarm.alarmTimeMillis, "kk:mm");
            // Records the gap between the scheduled time (formatted as kk:mm) and the current
            // time, so callers of LocalAlarmServiceTester can tell whether this wake-up ran late.
            LocalAlarmServiceTester.setDeltaTime(ora, now);
            LogTools.printLog(tag, "onStartCommand ::: [lookForAlarms:] " +
                    LocalAlarmFunctions.getAlarmLogString(this, nextAlarm.alarmType,nextAlarm.alarmTimeMillis, nextAlarm.notaId, nextAlarm.turnoId, nextAlarm.turnoAlarmId, nextAlarm.giornoId)
                    , 9, LogTools.DESTINATION_LOG_ALL);
            // Dispatch is by exact string match; any other type leaves attivo false, and
            // "alarm_reminded" is the postponed alarm stored in the active-alarms table.
            if (nextAlarm.alarmType.equals("nota"))
                attivo = lookForAlarmNote(nextAlarm.alarmTimeMillis, nextAlarm.notaId);
            else if (nextAlarm.alarmType.equals("turno"))
                attivo = lookForAlarmTurno(nextAlarm.alarmTimeMillis, nextAlarm.giornoId, nextAlarm.turnoId);
            else if (nextAlarm.alarmType.equals("turno_sec"))
                attivo = lookForAlarmTurnoAlarm(nextAlarm.alarmTimeMillis, nextAlarm.giornoId, nextAlarm.turnoId, nextAlarm.turnoAlarmId);
            else if (nextAlarm.alarmType.equals("alarm_reminded")) //gestione sveglia rimandata
                attivo = lookForAlarmSveglieAttive(nextAlarm.alarmTimeMillis);
        } else {
            String now = DateTimeTools.getCurrentTime();
            LogTools.printLog(tag, "onStartCommand ::: alarm_time " + nextAlarm.alarmTimeMillis + " ora " + now, 10, LogTools.DESTINATION_LOG_ALL);
        }

        // attivo only selects which log line is written; each checker has already started the
        // activity when it returned true.
        if (attivo) {
            LogTools.printLog(tag, "onStartCommand ::: [chiamato AlarmActivity per allarme:] " +
                    LocalAlarmFunctions.getAlarmLogString(this,nextAlarm.alarmType, nextAlarm.alarmTimeMillis, nextAlarm.notaId, nextAlarm.turnoId, nextAlarm.turnoAlarmId, nextAlarm.giornoId),
                    2, LogTools.DESTINATION_LOG_ALL);
        } else {
            LogTools.printLog(tag, "onStartCommand ::: [no alarm found for:] " +
                    LocalAlarmFunctions.getAlarmLogString(this,nextAlarm.alarmType, nextAlarm.alarmTimeMillis, nextAlarm.notaId, nextAlarm.turnoId, nextAlarm.turnoAlarmId, nextAlarm.giornoId),
                    2, LogTools.DESTINATION_LOG_ALL);
        }

        // Repeating notes are advanced on every run, whether or not an alarm fired, and this may
        // set showNotificationIcon again.
        String today = DateTimeTools.getCurrentDate("yyyyMMdd");
        setRepeatableNotes(today);

        //visualizzazione notifica
        boolean showNot = Pref.checkCalendarNotification();
        // With calendar notifications enabled the flag is forced on here, so the update below is
        // taken; with them disabled, notification 1972 is left as it is.
        if (showNotificationIcon == false && showNot == true)
            showNotificationIcon = true;
        if (showNotificationIcon == true && showNot == true) //aggiorna notifica
            NotificationTools.updateNotification(this, 1972, "", "", 1, true);
        else if (showNot == true) //rimuove notifica
            NotificationTools.removeNotification(this, 1972);
    }




    /**
     * Computes HourDiff(now, alarm_time) and accepts any result below 10, negative values
     * included; the argument order matters because HourDiff is not symmetric in sign.
     */
    private boolean checkHourDiff(String alarm_time) {
        String ora = DateTimeTools.getCurrentTime();
        int diff = DateTimeTools.HourDiff(ora, alarm_time);
        if (diff < 10) //se allarme non scaduto da oltre 10 minuti è ok
            return true;
        else
            return false;
    }


    /**
     * Gates in order: the note exists, is unlocked (alarm_lock -1, restored by
     * setRepeatableNotes), is switched on, is dated today in yyyyMMdd form and is inside the time
     * window. Only then does it lock the note and launch AlarmActivity.
     */
    private boolean lookForAlarmNote(long alarm_time, int nota_id)
    {
        NoteData noteData = StoredProcedures.getNoteData(this, nota_id);
        if (noteData == null) return false;
        if (noteData.alarm_lock != -1)  return false;
        if (noteData.alarmOn.equals("off")) return false; //controllo on/off
        if (!noteData.giorno.equals(DateTimeTools.getCurrentDate("yyyyMMdd"))) return false; //controllo data
        if (!checkHourDiff(noteData.alarmOra)) return false;  //controllo orario


        //allarme valido
        showNotificationIcon = true;

        // Normalising an empty ringtone to "default" lets the priority substitution below treat
        // "no choice" and "default" the same way.
        if (TextUtils.isEmpty(noteData.ringtone)) noteData.ringtone = "default";

        // The priority's ringtone replaces the note's only when the note uses "default" or the
        // global note alarm setting, and only if the priority defines a non-empty ringtone of its
        // own.
        PrioritaData priority_data = StoredProcedures.getPriorityData(this, noteData.priority_id);
        if (priority_data != null) {
            //modifica suoneria allarme se con colore associato
            if (noteData.ringtone.equals("default") || noteData.ringtone.equals(Pref.getSettingAlarmNote()))
                if (!TextUtils.isEmpty(priority_data.ringtone)) {
                    noteData.ringtone = priority_data.ringtone;
                }
        } else {  //modalità senza priorità
            // Fallback priority built so that the colore and nome extras below never read from
            // null: layout background colour and an empty name.
            priority_data  = new PrioritaData();
            priority_data.colore = Pref.getSettingLayoutBackground();
            priority_data.nome = "";
        }

        //update x evitare loop e spegniamo se non ripetitiva
        ContentValues values = new ContentValues();
        // A note without a repeat string is switched off for good; a repeating note stays on and
        // relies on setRepeatableNotes clearing the lock when it moves to its next date.
        if(TextUtils.isEmpty(noteData.alarmRepeatString)) //solo spegnimento
            values.put("nota_alarm_on", "off");//questo spegne l'allarme e evita il loop in chiamata
        values.put("alarm_lock", 1); //lock sveglia
        Uri todoUri = Uri.parse(ListProvider.NOTE_CONTENT_URI + "/" + noteData.id);
        // The lock is written before the activity starts, so a later intent for the same note
        // fails the alarm_lock check instead of launching again.
        getContentResolver().update(todoUri, values, null, null);


        //lancio activity
        Intent dialogIntent = new Intent(this, AlarmActivity.class);
        //parametri per AlarmActivity
        dialogIntent.putExtra("alarm" + getPackageName(), "nota");
        // Every extra key is the field name followed by the package name, so AlarmActivity must
        // build its keys the same way to read them.
        dialogIntent.putExtra("contact" + getPackageName(), noteData.contact);
        dialogIntent.putExtra("luogo" + getPackageName(), noteData.luogo);
        dialogIntent.putExtra("ora_da" + getPackageName(), noteData.oraDa);
        dialogIntent.putExtra("ora_a" + getPackageName(), noteData.oraA);
        dialogIntent.putExtra("image_path" + getPackageName(), noteData.imageUrl);
        dialogIntent.putExtra("alarm_kind" + getPackageName(), noteData.alarmOn);
        dialogIntent.putExtra("ringtone" + getPackageName(), noteData.ringtone);
        dialogIntent.putExtra("giorno" + getPackageName(), noteData.giorno);
        dialogIntent.putExtra("ora" + getPackageName(), noteData.alarmOra);
        dialogIntent.putExtra("nota" + getPackageName(), noteData.nota);
        dialogIntent.putExtra("nota_id" + getPackageName(), noteData.id);
        dialogIntent.putExtra("colore" + getPackageName(), priority_data.colore);
        dialogIntent.putExtra("nome" + getPackageName(), priority_data.nome);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//questo flag è necessario solo quando chiamo activity da un service

        String msgLog = "lookForAlarmNote ::: CALL ALARM ACTIVITY] alarmOra:" + noteData.alarmOra + " nota " + noteData.nota +" ("+noteData.oraDa+"-"+noteData.oraA+") "+LocalAlarmFunctions.getAlarmLogString(this.getApplicationContext(), "nota", System.currentTimeMillis(), noteData.id, 0, 0, 0);
        LogTools.printLog(tag, msgLog, 7, LogTools.DESTINATION_LOG_ALL);
        // With LOG_ALARMS on, each alarm is also appended to alarms.txt, with newlines in the note
        // replaced so that the event text stays on one line.
        if (Dedicated.LOG_ALARMS)
        {
            msgLog = "\n\nAlarm at "+noteData.alarmOra+". Event: "+noteData.nota.replace("\n"," ")+" ("+noteData.oraDa+"-"+noteData.oraA+") ";
            LogTools.printCustomLog("Alarm found (note) : ", msgLog, 10, LogTools.DESTINATION_LOG_ALL, "alarms.txt");
        }
        startActivity(dialogIntent);
        return true;
    }




    /**
     * Main shift alarm: the shift must exist and its svegliaOra must pass the time window. Its
     * alarm_lock holds the minute of the last alarm that fired; for example, an alarm at 06:45
     * stores 45, so a repeat intent for that minute is dropped, while one whose minute differs
     * passes.
     */
    private boolean lookForAlarmTurno(long alarm_time, int giorno_id, int turno_id) {
        TurniData data = StoredProcedures.getTurniData(this, turno_id);
        if (data == null) return false;
        if (!checkHourDiff(data.svegliaOra)) return false;


        //minuto dell'allarme
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm_time);
        // Minute-of-hour, 0 to 59, of the scheduled time; this value is both the lock check and
        // the value written back.
        int diff = c.get(Calendar.MINUTE);

        //check se gia triggered
        if (data.alarmLock == diff)  return false;

        //*****************************************************
        // allarme valido
        //******************************************************
        showNotificationIcon = true;
        String today = DateTimeTools.getCurrentDate("yyyyMMdd");

        //update x evitare loop
        ContentValues values = new ContentValues();
        // The same TURNI row and column is written by lookForAlarmTurnoAlarm, so main and
        // secondary alarms of one shift share this lock.
        values.put("alarm_lock", diff);//questo serve x evitare loop in chiamata
        Uri todoUri = Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + turno_id);
        getContentResolver().update(todoUri, values, null, null);

        //lancio activity
        Intent dialogIntent2 = new Intent(this, AlarmActivity.class);
        //parametri per AlarmActivity
        dialogIntent2.putExtra("alarm" + getPackageName(), "turno");
        // The giorno extra is today's date in yyyyMMdd form, since a shift record carries no date
        // of its own.
        dialogIntent2.putExtra("giorno" + getPackageName(), today);
        dialogIntent2.putExtra("ora" + getPackageName(), data.svegliaOra);
        dialogIntent2.putExtra("colore" + getPackageName(), data.colore);
        dialogIntent2.putExtra("nome" + getPackageName(), data.nome);
        dialogIntent2.putExtra("ora_da" + getPackageName(), data.oraDa);
        dialogIntent2.putExtra("ora_a" + getPackageName(), data.oraA);
        dialogIntent2.putExtra("id" + getPackageName(), data.id);
        dialogIntent2.putExtra("ringtone" + getPackageName(), data.ringtone);
        dialogIntent2.putExtra("alarm_kind" + getPackageName(), data.svegliaOn);
        // The shift icon id travels as a string in the image_path extra.
        dialogIntent2.putExtra("image_path" + getPackageName(), Integer.toString(data.icon_id));
        dialogIntent2.putExtra("nota" + getPackageName(), "");
        dialogIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//questo flag è necessario solo quando chiamo activity da un service
        String msgLog = "lookForAlarmTurno ::: CALL ALARM ACTIVITY] alarmOra:" + data.svegliaOra + " turno " + data.nome + " ("+data.oraDa+"-"+data.oraA+") "+LocalAlarmFunctions.getAlarmLogString(this.getApplicationContext(), "turno", System.currentTimeMillis(), 0, data.id, 0, 0);
        LogTools.printLog(tag, msgLog, 7, LogTools.DESTINATION_LOG_ALL);

        //log esterno
        if (Dedicated.LOG_ALARMS)
        {
            msgLog = "\n\nAlarm at "+data.svegliaOra+". Event: "+data.nome+" ("+data.oraDa+"-"+data.oraA+") ";
            LogTools.printCustomLog("Alarm found (shift) : ", msgLog, 13, LogTools.DESTINATION_LOG_ALL, "alarms.txt");
        }

        startActivity(dialogIntent2);
        return true;
    }





    /**
     * Secondary shift alarm: the on/off state and the time window come from the alarm record
     * itself, while colour, name, times, icon and the minute lock come from the parent shift
     * loaded afterwards.
     */
    private boolean lookForAlarmTurnoAlarm(long alarm_time, int giorno_id, int turno_id, int turno_alarm_id) {
        int diff;
        TurniAlarmData data_alarm = StoredProcedures.getTurniAlarmData(this, turno_alarm_id);
        if (data_alarm == null) return false;
        if (data_alarm.svegliaOn.equals("off")) return false; //controllo on/off
        if (!checkHourDiff(data_alarm.svegliaOra)) return false;

        //check shift full data
        TurniData data = StoredProcedures.getTurniData(this, turno_id);
        if (data == null) return false;

        //minuto dell'allarme
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm_time);
        diff = c.get(Calendar.MINUTE);

        //check se gia triggered
        if (data.alarmLock == diff) return false;

        //*****************************************************
        // allarme valido
        //******************************************************
        showNotificationIcon = true;
        String today = DateTimeTools.getCurrentDate("yyyyMMdd");

        //update x evitare loop
        ContentValues values = new ContentValues();
        values.put("alarm_lock", diff);//questo serve x evitare loop in chiamata
        Uri todoUri = Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + turno_id);
        getContentResolver().update(todoUri, values, null, null);

        //lancio activity
        Intent dialogIntent2 = new Intent(this, AlarmActivity.class);
        //parametri per AlarmActivity
        dialogIntent2.putExtra("alarm" + getPackageName(), "turno_sec");
        dialogIntent2.putExtra("giorno" + getPackageName(), today);
        dialogIntent2.putExtra("ora" + getPackageName(), data_alarm.svegliaOra);
        dialogIntent2.putExtra("colore" + getPackageName(), data.colore);
        // Shift name and alarm name are shown on two lines.
        dialogIntent2.putExtra("nome" + getPackageName(), data.nome + "\n" + data_alarm.nome);
        dialogIntent2.putExtra("ora_da" + getPackageName(), data.oraDa);
        dialogIntent2.putExtra("ora_a" + getPackageName(), data.oraA);
        dialogIntent2.putExtra("id" + getPackageName(), data.id);
        dialogIntent2.putExtra("ringtone" + getPackageName(), data_alarm.ringtone);
        dialogIntent2.putExtra("alarm_kind" + getPackageName(), data_alarm.svegliaOn);
        dialogIntent2.putExtra("nota" + getPackageName(), data_alarm.descrizione);
        dialogIntent2.putExtra("image_path" + getPackageName(), Integer.toString(data.icon_id));
        dialogIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//questo flag è necessario solo quando chiamo activity da un service
        // The log passes the parent shift's id, not the secondary alarm's id.
        String msgLog = "lookForAlarmTurnoAlarm ::: CALL ALARM ACTIVITY] alarmOra:" + data_alarm.svegliaOra + " turno " + data.nome + "->" + data_alarm.nome + " (" + data.oraDa + "-" + data.oraA + ") " + LocalAlarmFunctions.getAlarmLogString(this.getApplicationContext(), "turno_sec", System.currentTimeMillis(), 0, data.id, 0, 0);
        LogTools.printLog(tag, msgLog, 7, LogTools.DESTINATION_LOG_ALL);

        //log esterno
        if (Dedicated.LOG_ALARMS)
        {
            msgLog = "\n\nAlarm at "+data_alarm.svegliaOra+". Event: "+data.nome+" ("+data.oraDa+"-"+data.oraA+") ";
            LogTools.printCustomLog("Alarm found (shift sec. alarm) : ", msgLog, 13, LogTools.DESTINATION_LOG_ALL, "alarms.txt");
        }

        startActivity(dialogIntent2);
        return true;
    }



    /**
     * Looks up the first postponed alarm for alarm_time and deletes its row before launching, so
     * each postponed alarm fires once. Every extra comes from the stored row, so the activity
     * receives the payload saved when the alarm was postponed.
     */
    private boolean lookForAlarmSveglieAttive(long alarm_time) {
        //cerca la prima sveglia rimandata da far partire; ritorna true se è stata lanciata
        SveglieAttiveData data = StoredProcedures.getSveglieAttiveFirstAlarm(this, alarm_time, true);
        if (data == null) return false;

        //cancella la sveglia dalla tabella
        StoredProcedures.deleteSveglieAttive(this, data.id);

        //lancio activity
        Intent dialogIntent2 = new Intent(this, AlarmActivity.class);
        //parametri per la downstream activity
        dialogIntent2.putExtra("alarm" + getPackageName(), data.ALARM_TYPE);
        dialogIntent2.putExtra("contact" + getPackageName(), data.CONTACT);
        dialogIntent2.putExtra("luogo" + getPackageName(), data.LUOGO);
        dialogIntent2.putExtra("ora_da" + getPackageName(), data.ORA_DA);
        dialogIntent2.putExtra("ora_a" + getPackageName(), data.ORA_A);
        dialogIntent2.putExtra("image_path" + getPackageName(), data.IMAGE_PATH);
        dialogIntent2.putExtra("alarm_kind" + getPackageName(), data.ALARM_KIND);
        dialogIntent2.putExtra("ringtone" + getPackageName(), data.RINGTONE);
        dialogIntent2.putExtra("giorno" + getPackageName(), data.GIORNO);
        dialogIntent2.putExtra("ora" + getPackageName(), data.ORA);
        dialogIntent2.putExtra("nota" + getPackageName(), data.NOTA);
        dialogIntent2.putExtra("nota_id" + getPackageName(), data.NOTA_ID);
        dialogIntent2.putExtra("colore" + getPackageName(), data.COLORE);
        dialogIntent2.putExtra("nome" + getPackageName(), data.NOME);
        // The rimanda extra is sent only on this postponed path.
        dialogIntent2.putExtra("rimanda" + getPackageName(), data.RIMANDA);
        dialogIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//questo flag è necessario solo quando chiamo activity da un service

        // ALARM_DATA_ORA is a millisecond time formatted for the log.
        String msgLog = "lookForAlarmSveglieAttive ::: CALL ALARM ACTIVITY] sveglia delle " + data.ORA + " rimandata alle " + DateTimeTools.getDate(data.ALARM_DATA_ORA, DateTimeTools.FORMAT_DATETIME_SHORT) + " nome "+data.NOME+" ("+data.ORA_DA+"-"+data.ORA_A+") "+LocalAlarmFunctions.getAlarmLogString(this.getApplicationContext(),data.ALARM_TYPE, System.currentTimeMillis(), data.NOTA_ID, 0, 0, 0);
        LogTools.printLog(tag, msgLog, 7, LogTools.DESTINATION_LOG_ALL);

        //log esterno
        if (Dedicated.LOG_ALARMS)
        {
            msgLog = "\n\nAlarm at "+data.ORA+" reminded at "+ DateTimeTools.getDate(data.ALARM_DATA_ORA, "kk:mm")+". Event: "+data.NOME+" ("+data.ORA_DA+"-"+data.ORA_A+") ";
        	LogTools.printCustomLog("Alarm found (reminded "+data.ALARM_TYPE+") : ", msgLog, 13, LogTools.DESTINATION_LOG_ALL, "alarms.txt");
        }

        startActivity(dialogIntent2);
        return true;
    }


    /*
    *  aggiorna allarmi ripetitivi
    *  NB il giorno della nota ripetitiva è sempre nella forma YYYYMMDD
    */
    private void setRepeatableNotes(String today) {
        //note con allarmi ripetitivi scaduti
        ArrayList<NoteData> arrayNote = StoredProcedures.getNoteData_ExpiredAlarmsRepeat(this, today);
        // Each entry is a repeating note whose alarm has expired as of today. A null result skips
        // the whole pass.
        if (arrayNote != null) {
            for (int i = 0; i < arrayNote.size(); i++) {
                // On the first pass giorno_backup is empty, so giorno is used and then saved as
                // the backup below. Later passes read that same saved date, so getRealAlarmDate
                // always computes from it.
                String nota_data = arrayNote.get(i).giorno_backup;  //data backup
                if (TextUtils.isEmpty(nota_data))  nota_data = arrayNote.get(i).giorno;
                //calcola prossima data nota
                String alarmDay = AlarmRepeat.getRealAlarmDate(this.getApplicationContext(),nota_data,arrayNote.get(i).alarmOra,arrayNote.get(i).alarmRepeatString, arrayNote.get(i).alarmRepeatFerialiFlag);

                // The icon flag is raised for each repeating note that is not off, whether or not
                // it is moved below.
                if (!arrayNote.get(i).alarmOn.equals("off")) showNotificationIcon = true;

                LogTools.printLog(tag, "setRepeatableNotes ::: nota " + (i) + ":  data:" + nota_data + " ora:" + arrayNote.get(i).alarmOra + " nextAlarmDay " + alarmDay+" alarmOn "+arrayNote.get(i).alarmOn, 13, LogTools.DESTINATION_LOG_CAT);
                // The note is moved when the next alarm day is not today, or when
                // HourDiff(alarmOra, now) is positive; otherwise today's occurrence is left in
                // place.
                if (alarmDay.equals(today) == false || DateTimeTools.HourDiff(arrayNote.get(i).alarmOra, DateTimeTools.getCurrentTime())>0) {

                    //update in note table
                    ContentValues values = new ContentValues();
                    values.put("giorno_backup", nota_data); //backup
                    values.put("giorno", alarmDay); //modifica allarme
                    // Restoring -1 is what lets lookForAlarmNote fire this note again on its new
                    // date.
                    values.put("alarm_lock", -1);//sblocca la sveglia per il prossimo giro
                    Uri todoUri = Uri.parse(ListProvider.NOTE_CONTENT_URI + "/" + arrayNote.get(i).id);
                    getContentResolver().update(todoUri, values, null, null);

                    //se non devo cancellare la vecchia nota la copio
                    if (arrayNote.get(i).alarmRepeatDeleteOldFlag == false) {
                        // The list element is changed only after its update was sent, so the
                        // stored row keeps its repeat settings while the copy is saved as a
                        // one-off note with no alarm.
                        arrayNote.get(i).id = 0; //new id
                        arrayNote.get(i).alarmRepeatString = ""; //resets repeat flags
                        arrayNote.get(i).alarmRepeatDeleteOldFlag = true;
                        arrayNote.get(i).alarmOn = "off";//nota senza allarme
                        StoredProcedures.insertOrUpdateNota(this, 0, arrayNote.get(i));
                    }
                }
            }
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns the MyBinder instance, through which a bound client gets this service object.
        return mBinder;
    }

    public List<String> getWordList() {
        return list;
    }

    /**
     * Removes notification 1971, a different id from the calendar notification 1972 handled above,
     * and only when alarm notifications are enabled in preferences.
     */
    public void stop_service() {
        if (Pref.checkAlarmNotification())
            NotificationTools.removeNotification(this, 1971);
    }

    public class MyBinder extends Binder {
        public LocalAlarmService getService() {
            return LocalAlarmService.this;
        }
    }
}
