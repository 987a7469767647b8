/*
 * Keeps the settings that tie the app's shifts and notes to a chosen device calendar, and writes
 * those records into that calendar as events. The settings live in the private "preferences"
 * SharedPreferences file. The shift-calendar setters also pass each value to StoredProcedures,
 * while the notes-calendar setters only write the file. A screen wires a button through
 * setButton_selectGCalendar_forExport, which opens SelectGCalendarActivity for a result; the
 * caller checks that result with checkActivityResult, reads it with getActivityResult and hands it
 * to exportToGCalendar, which asks for confirmation and then runs ExportDataTask. The static
 * insert and delete helpers apply single-record changes to the calendar ids stored in preferences.
 */
package mxb.projects.gcalendarUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.GiorniData;
import mxb.projects.wsagenda.NoteData;
import mxb.projects.wsagenda.PrioritaData;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.ReperibilitaData;
import mxb.projects.wsagenda.SetTurniData;
import mxb.projects.wsagenda.TurniData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class GoogleCalendarTools {

    private final static String tag="GoogleCalendarTools";

    /**
     * Mode values; getActivityResult copies a mode extra from the selection result into
     * GCalendarItem.mode.
     */
    public final static int MODE_FOR_SELECT = 1;
    public final static int MODE_FOR_EXPORT = 2;

    /**
     * Request code used both by start_SelectGCalendarActivity and by checkActivityResult; the two
     * must agree or a finished selection is never recognised.
     */
    public final static int SELECT_GCALENDAR_ACTIVITY = 9121;

    /**
     * Values stored under CALENDAR_SYNC_WHAT_PREFERENCE and passed to googleCalendarIsEnabled.
     * SYNC_ALL is also what getPreferenceCalendarSyncWhat returns when nothing is stored.
     */
    public final static int SYNC_ALL = 0;
    public final static int SYNC_SHIFTS = 1;
    public final static int SYNC_NOTES = 2;
    public final static int SYNC_NONE = -1;

    private final Context context;
    private final Activity activity;
    /**
     * Set by exportToGCalendar before the confirmation dialog appears, and read later by sendData
     * and ExportDataTask, so the task works on the configuration of the latest export request.
     */
    GCalendarConfigurator configuration;

    /**
     * Keys in the "preferences" file. The setters for the shift-calendar keys also update
     * StoredProcedures; the setters for the *_NOTES keys do not.
     */
    private static final String CALENDAR_SYNC_PREFERENCE = "GCALENDAR_SYNC";
    private static final String CALENDAR_ID_PREFERENCE = "GCALENDAR_ID";
    private static final String CALENDAR_CALENDAR_NAME_PREFERENCE = "GCALENDAR_NAME";
    private static final String CALENDAR_ACCOUNT_NAME_PREFERENCE = "GCALENDAR_ACCOUNT_NAME";
    private static final String CALENDAR_SYNC_WHAT_PREFERENCE = "GCALENDAR_SYNC_WHAT";
    private static final String CALENDAR_SYNC_FOR_NOTES_PREFERENCE = "GCALENDAR_SYNC_NOTES";
    private static final String CALENDAR_ID_FOR_NOTES_PREFERENCE = "GCALENDAR_ID_NOTES";
    private static final String CALENDAR_CALENDAR_NAME_FOR_NOTES_PREFERENCE = "GCALENDAR_NAME_NOTES";

    /**
     * Negative codes that displayError turns into a toast.
     */
    public static final int ERROR_GENERIC = -10;
    public static final int ERROR_QUERY_WRITE = -11;

    /**
     * The context supplies resources, preferences and dialogs, so it must be one that can show an
     * AlertDialog. The activity receives startActivityForResult, so its onActivityResult gets the
     * calendar selection.
     */
    public GoogleCalendarTools(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
    }

    /**
     * Returns -1 when no shift calendar has been chosen. Callers pass this id straight to the
     * insert and delete calls.
     */
    public static int getPreferenceCalendarId(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getInt(CALENDAR_ID_PREFERENCE, -1);
    }
    /**
     * The id is written with commit, which returns only after the value is stored. It is then
     * passed to StoredProcedures.setCurrentSetTurniGCal_id.
     */
    public static void setPreferenceCalendarId(Context context, int calendar_id)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(CALENDAR_ID_PREFERENCE, calendar_id);
        editor.commit();
        StoredProcedures.setCurrentSetTurniGCal_id(context,calendar_id);
    }

    /**
     * Falls back to SYNC_ALL when the key is unset.
     */
    public static int getPreferenceCalendarSyncWhat(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getInt(CALENDAR_SYNC_WHAT_PREFERENCE, SYNC_ALL);
    }
    public static void setPreferenceCalendarSyncWhat(Context context, int sync_what)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(CALENDAR_SYNC_WHAT_PREFERENCE, sync_what);
        editor.commit();
        StoredProcedures.setCurrentSetTurniGCal_sync_what(context,sync_what);
    }

    /**
     * The account name and the calendar name both default to the empty string when unset.
     */
    public static String getPreferenceCalendarAccountName(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString(CALENDAR_ACCOUNT_NAME_PREFERENCE, "");
    }
    public static void setPreferenceCalendarAccountName(Context context, String account_name)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CALENDAR_ACCOUNT_NAME_PREFERENCE, account_name);
        editor.commit();
        StoredProcedures.setCurrentSetTurniGCal_account_name(context,account_name);
    }
    public static String getPreferenceCalendarName(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString(CALENDAR_CALENDAR_NAME_PREFERENCE, "");
    }
    public static void setPreferenceCalendarName(Context context, String calendar_name)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CALENDAR_CALENDAR_NAME_PREFERENCE, calendar_name);
        editor.commit();
        StoredProcedures.setCurrentSetTurniGCal_name(context,calendar_name);
    }
    /**
     * Shift sync is off by default; googleCalendarIsEnabled reads this flag for SYNC_SHIFTS.
     */
    public static boolean getPreferenceCalendarSync(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(CALENDAR_SYNC_PREFERENCE, false);
    }
    public static void setPreferenceCalendarSync(Context context, boolean enable)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CALENDAR_SYNC_PREFERENCE, enable);
        editor.commit();
        StoredProcedures.setCurrentSetTurniGCal_sync(context,enable);
    }

// ----------------- calendar for notes -----------------------------
    public static int getPreferenceCalendarId_forNotes(Context context)
    {
        // Notes have their own calendar id, -1 when unset. insertEventNote and deleteEventNote
        // read it, so notes can go to a different calendar from shifts.
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getInt(CALENDAR_ID_FOR_NOTES_PREFERENCE, -1);
    }
    /**
     * Unlike setPreferenceCalendarId, nothing is forwarded to StoredProcedures here.
     */
    public static void setPreferenceCalendarId_forNotes(Context context, int calendar_id)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(CALENDAR_ID_FOR_NOTES_PREFERENCE, calendar_id);
        editor.commit();
    }
    public static String getPreferenceCalendarName_forNotes(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString(CALENDAR_CALENDAR_NAME_FOR_NOTES_PREFERENCE, "");
    }
    public static void setPreferenceCalendarName_forNotes(Context context, String calendar_name)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CALENDAR_CALENDAR_NAME_FOR_NOTES_PREFERENCE, calendar_name);
        editor.commit();
    }
    /**
     * googleCalendarIsEnabled reads this flag for SYNC_NOTES; it is off by default.
     */
    public static boolean getPreferenceCalendarSync_forNotes(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(CALENDAR_SYNC_FOR_NOTES_PREFERENCE, false);
    }
    public static void setPreferenceCalendarSync_forNotes(Context context, boolean enable)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CALENDAR_SYNC_FOR_NOTES_PREFERENCE, enable);
        editor.commit();
    }
// ----------------- other settings ---------------------------------
    public static boolean getGcalendarExportAlarms(Context context)
    {
        // Whether alarms are exported with events. Both check methods below combine this flag with
        // the sync-what setting.
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean("gcalendar_export_alarms", false);
    }
    public static void setGcalendarExportAlarms(Context context, boolean export)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("gcalendar_export_alarms", export);
        editor.commit();
    }
    /**
     * True only when alarm export is on and the stored sync-what covers shifts. Here the sync-what
     * value defaults to -1 rather than SYNC_ALL, so an unset value makes the result false: with
     * alarms on and nothing stored, sync is -1 and matches neither SYNC_SHIFTS nor SYNC_ALL.
     */
    public static boolean checkGcalendarShiftAlarmsMessage(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int sync = preferences.getInt(CALENDAR_SYNC_WHAT_PREFERENCE, -1);
        boolean alarm = preferences.getBoolean("gcalendar_export_alarms", false);

        return (alarm && (sync == SYNC_SHIFTS || sync == SYNC_ALL));
    }

    /**
     * Same test for notes. With alarms on, a sync-what of SYNC_NOTES (2) or SYNC_ALL (0) gives
     * true and SYNC_SHIFTS (1) gives false.
     */
    public static boolean checkGcalendarNoteAlarmsMessage(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int sync = preferences.getInt(CALENDAR_SYNC_WHAT_PREFERENCE, -1);
        boolean alarm = preferences.getBoolean("gcalendar_export_alarms", false);

        return (alarm && (sync == SYNC_NOTES || sync == SYNC_ALL));
    }



    /**
     * Below API 14 it hides the whole root row and returns false. With a null button it returns
     * true and leaves the row's visibility as it was; otherwise it attaches the click handler and
     * makes the row visible.
     */
    public boolean setButton_selectGCalendar_forExport(Button button, LinearLayout root){
        if (!googleCalendarIsSupported()){
            root.setVisibility(View.GONE);
            return false;
        }
        if (button == null) return true;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_SelectGCalendarActivity();
            }
        });
        root.setVisibility(View.VISIBLE);
        return true;
    }

        public static boolean googleCalendarIsSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    /**
     * Only SYNC_SHIFTS and SYNC_NOTES read a preference. Any other value, SYNC_ALL included, falls
     * through to false, and so does any platform below API 14.
     */
    public static boolean googleCalendarIsEnabled(Context context, int sync_what) {
        if (googleCalendarIsSupported()) {
            switch (sync_what) {
                case SYNC_SHIFTS:
                    return getPreferenceCalendarSync(context);
                case SYNC_NOTES:
                    return getPreferenceCalendarSync_forNotes(context);
            }
        }
        return false;
    }

     /**
      * The selection comes back to the activity's onActivityResult under
      * SELECT_GCALENDAR_ACTIVITY.
      */
     private void start_SelectGCalendarActivity(){

        Intent intent=new Intent(context,SelectGCalendarActivity.class);
        activity.startActivityForResult(intent, SELECT_GCALENDAR_ACTIVITY);

    }

    /**
     * Both the request code and RESULT_OK must match, so a cancelled selection gives false.
     */
    public boolean checkActivityResult(int requestCode, int resultCode){
        if (requestCode == GoogleCalendarTools.SELECT_GCALENDAR_ACTIVITY && resultCode == Activity.RESULT_OK) return true;
        return false;
    }

    public GCalendarItem getActivityResult(Intent data){
        return getActivityResult(context,data);
    }

    /**
     * Each extra key is a field name followed by the package name, for example "id" plus the
     * package. If there is no id extra the method returns null. Otherwise the other fields are
     * filled only when their extras are present, and the rest keep their GCalendarItem defaults.
     */
    public static GCalendarItem getActivityResult(Context context, Intent data){
        GCalendarItem cal = null;
        if (data != null && data.hasExtra("id"+ context.getPackageName())){
            cal = new GCalendarItem();
            cal.id = data.getExtras().getInt("id"+ context.getPackageName());
            if (data.hasExtra("mode"+ context.getPackageName()))
                cal.mode = data.getExtras().getInt("mode"+ context.getPackageName());
            if (data.hasExtra("name"+ context.getPackageName()))
                cal.name = data.getExtras().getString("name"+ context.getPackageName());
            if (data.hasExtra("account_name"+ context.getPackageName()))
                cal.account_name = data.getExtras().getString("account_name"+ context.getPackageName());
            if (data.hasExtra("target"+ context.getPackageName()))
                cal.target = data.getExtras().getInt("target"+ context.getPackageName());
        }
        return cal;
    }


    /**
     * Writes calendar_id and calendar_name onto the configuration the caller passed in, because
     * ExportDataTask reads the target only from this.configuration. If neither shifts nor notes
     * are selected it only shows a toast. Otherwise it builds a summary of the shift set, the
     * target calendar, what will be copied and the method, and starts the task only when the user
     * confirms.
     */
    public void exportToGCalendar(GCalendarItem cal, GCalendarConfigurator configuration){
        this.configuration = configuration;
        this.configuration.calendar_id = cal.id;
        this.configuration.calendar_name = cal.name;

        if (configuration.copy_calendar == false && configuration.copy_notes == false){
            Functions.makeToast(context, context.getResources().getString(R.string.export_data_message_nothing_to_export));
        }
        else{
            String message = "";
            // The shift-set line is left out when no set matches the current setting.
            SetTurniData set_turni = StoredProcedures.getSetTurniData(context, MyPreferences.getSettingCurrentSetTurni(context));
            if (set_turni != null){
                message += context.getResources().getString(R.string.export_data_confirm_dialog_message_set_turni)+" "+ set_turni.nome+"\n\n";
            }

            message += context.getResources().getString(R.string.export_data_gcalendar_dialog_message_target) + ": " + cal.name + "\n\n";
            message += context.getResources().getString(R.string.export_data_gcalendar_dialog_message_what) + ": ";
            if (configuration.copy_calendar)
                message += "\n- "+context.getResources().getString(R.string.export_data_calendar);
            if (configuration.copy_notes)
                message += "\n- "+context.getResources().getString(R.string.export_data_note);

            message += "\n\n" + context.getResources().getString(R.string.export_data_gcalendar_dialog_message_method) + ": ";
            // method 1: delete existing events before export
            if (configuration.method == GCalendarConfigurator.METHOD_DELETE){
                message += context.getResources().getString(R.string.export_data_gcalendar_type_radio_delete) +"\n"+
                        context.getResources().getString(R.string.export_data_gcalendar_delete_alert_message);
            }
            else{
                // Every method value other than METHOD_DELETE is described as an update.
                message += context.getResources().getString(R.string.export_data_gcalendar_type_radio_update);
            }

            // The cancel button has no listener, so dismissing the dialog changes nothing. Only
            // the positive button creates and runs the task.
            new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(context.getResources().getString(R.string.gcalendar_export_dialog_title))
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.export_data_export), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ExportDataTask task = new ExportDataTask();
                        // doInBackground ignores this argument.
                        task.execute(new String[] { "" });

                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                .show();

        }

    }

    /**
     * insertEvent receives true for update only under METHOD_UPDATE. The export phases ignore the
     * code it returns.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int sendData(GCalendarEventItem item){

        return GCalendarStoredProcedures.insertEvent(context, item, (configuration.method == GCalendarConfigurator.METHOD_UPDATE));

    }

    /**
     * These single-record helpers always pass true for update. A note event goes to the notes
     * calendar and is built with no priority.
     */
    public static int insertEventNote(Context context, NoteData noteData) {

        GCalendarEventItem googleCalendarEventItem = GCalendarEventItem.setEventNote(context, getPreferenceCalendarId_forNotes(context), noteData, null);
        return GCalendarStoredProcedures.insertEvent(context, googleCalendarEventItem, true);

    }

    /**
     * An event of type TYPE_OVERTIME is built as overtime. Every other event_type is built as a
     * shift of that type with no TurniData.
     */
    public static int insertEventShift(Context context, GiorniData giornoData) {

        GCalendarEventItem gcalendarEventItem;
        switch (giornoData.event_type){
            case GCalendarEventItem.TYPE_OVERTIME: // overtime
                gcalendarEventItem = GCalendarEventItem.setEventOvertime(context, GoogleCalendarTools.getPreferenceCalendarId(context), giornoData);
                break;
            default:
                gcalendarEventItem = GCalendarEventItem.setEventShift(context, GoogleCalendarTools.getPreferenceCalendarId(context), giornoData.event_type, giornoData, null);
                break;
        }
        return GCalendarStoredProcedures.insertEvent(context, gcalendarEventItem, true);

    }

    /**
     * Builds the same event as the overtime branch of insertEventShift.
     */
    public static int insertEventOvertime(Context context, GiorniData giornoData) {

        GCalendarEventItem googleCalendarEventItem = GCalendarEventItem.setEventOvertime(context, GoogleCalendarTools.getPreferenceCalendarId(context), giornoData);
        return GCalendarStoredProcedures.insertEvent(context, googleCalendarEventItem, true);

    }

    public static int insertEventReperibilita(Context context, ReperibilitaData reperibilitaData) {

        GCalendarEventItem googleCalendarEventItem = GCalendarEventItem.setEventReperibilita(context, getPreferenceCalendarId(context), reperibilitaData);
        return GCalendarStoredProcedures.insertEvent(context, googleCalendarEventItem, true);

    }

    /**
     * The event is found by the identifier GCalendarEventItem derives from the record id and the
     * event type, so a deletion needs the same id and type that were used when the event was
     * written. Notes are looked up in the notes calendar.
     */
    public static int deleteEventNote(Context context, int note_id) {

        // event type 3: note
        return GCalendarStoredProcedures.deleteEvent(context, getPreferenceCalendarId_forNotes(context), GCalendarEventItem.getEventIdentifier(note_id, GCalendarEventItem.TYPE_NOTE));

    }

    /**
     * Shift, overtime and on-call deletions all use the shift calendar id.
     */
    public static int deleteEventShift(Context context, int giorno_id, int event_type) {

        return GCalendarStoredProcedures.deleteEvent(context, getPreferenceCalendarId(context), GCalendarEventItem.getEventIdentifier(giorno_id, event_type));

    }

    public static int deleteEventOvertime(Context context, int giorno_id) {

        // event type 4: overtime
        return GCalendarStoredProcedures.deleteEvent(context, getPreferenceCalendarId(context), GCalendarEventItem.getEventIdentifier(giorno_id, GCalendarEventItem.TYPE_OVERTIME));

    }

    public static int deleteEventReperibilita(Context context, int record_id) {

        // event type 5: on-call
        return GCalendarStoredProcedures.deleteEvent(context, getPreferenceCalendarId(context), GCalendarEventItem.getEventIdentifier(record_id, GCalendarEventItem.TYPE_REPERIBILITA));

    }

    /**
     * Both known codes show the same write-error string; any other code shows nothing.
     */
    public static void displayError(Context context, int errorCode){
        switch (errorCode){
            case ERROR_QUERY_WRITE:
                Functions.makeToast(context, context.getResources().getString(R.string.gcalendar_query_error_write));
                break;
            case ERROR_GENERIC:
                Functions.makeToast(context, context.getResources().getString(R.string.gcalendar_query_error_write));
                break;
        }
    }

    /**
     * Runs the export off the UI thread while a horizontal progress dialog shows counts. The
     * worker writes message, progressCnt and progressMax inside blocks synchronized on the task.
     * The synchronized onProgressUpdate then applies them on the UI thread, so the dialog sees the
     * three values as a consistent set.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class ExportDataTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        int progressCnt = 1;
        int progressMax = 10;
        /**
         * Pending dialog text. onProgressUpdate applies it once and then clears it, so the text
         * changes only when a phase sets a new message.
         */
        String message = null;

        @Override
        protected String doInBackground(String... urls) {
            String response = "";

            GCalendarStoredProcedures.setCalendarSync(context, configuration.calendar_id, 1);

            if (configuration.method == GCalendarConfigurator.METHOD_DELETE) deleteGoogleCalendar();

            if (configuration.copy_calendar)  writeCalendarData();
            if (configuration.copy_notes)  writeNoteData();

            return response;
        }


        @Override
        protected void onPreExecute() {

            // The dialog starts at 1 of 10. Just below, progressMax is reset to 1, so the real
            // maximum becomes 1 plus whatever each phase adds, and the first onProgressUpdate
            // replaces the 10. Cancelling the dialog calls cancelWork.
            message = context.getResources().getString(R.string.export_data_gcalendar_exporting_message) + "\n" + context.getResources().getString(R.string.wait);

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(message);
            progressDialog.setTitle(context.getResources().getString(R.string.export_data_confirm_dialog_title));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(progressMax);
            progressDialog.setProgress(progressCnt);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancelWork();
                }
            });
            progressMax = 1;

            // If show throws, the exception is printed and the export still runs.
            try {
                progressDialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // An exception from dismiss is printed rather than thrown.
            try {
                progressDialog.dismiss();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected synchronized void onProgressUpdate(Void... values) {
            progressDialog.setProgress(progressCnt);
            progressDialog.setMax(progressMax);
            if (message != null) progressDialog.setMessage(message);
            message = null;
        }

        /**
         * Sets the counter to the current maximum so the bar shows full. It changes only the
         * counter.
         */
        private synchronized void cancelWork(){
            progressCnt = progressMax;
        }


        /**
         * Loads every shift type and every calendar day. For each day it writes up to three
         * events, and each day advances progress by one. Example: with the delete phase and 30
         * days, progressMax is 1 + 1 + 30 = 32, and progressCnt climbs from 1 to 31 over the days.
         * On-call events are written only when the day list itself is not null.
         */
        private void writeCalendarData(){
            ArrayList<TurniData> turni_list = StoredProcedures.getTurniData(context, null);

            ArrayList<GiorniData> calendar_list = StoredProcedures.getCalendarData(context, null, null, null);
            if (calendar_list != null){

                synchronized (this) {
                message = context.getResources().getString(R.string.export_data_gcalendar_exporting_message) + " " + context.getResources().getString(R.string.export_data_calendar) + "-> "+ configuration.calendar_name + "\n\n"+
                        context.getResources().getString(R.string.wait);

                progressMax += calendar_list.size();
                }
                publishProgress();

                for (int i=0;i<calendar_list.size();i++){

                    // Overtime is detected from the day's extraOraDa and extraOraA values.
                    boolean ho_extra = Functions.check_overtime_presence(calendar_list.get(i).extraOraDa, calendar_list.get(i).extraOraA);

                    // A result of -1 means the day's shift id is not in turni_list, and no event
                    // is written for that slot.
                    int idx_turno = StoredProcedures.getArrayTurniIndex(turni_list, calendar_list.get(i).turno1_id);
                    if (idx_turno > -1){
                        // event type 1: first shift
                        GCalendarEventItem eventItem = GCalendarEventItem.setEventShift(context, configuration.calendar_id, GCalendarEventItem.TYPE_SHIFT1, calendar_list.get(i), turni_list.get(idx_turno));
                        sendData(eventItem);
                    }

                    idx_turno = StoredProcedures.getArrayTurniIndex(turni_list, calendar_list.get(i).turno2_id);
                    if (idx_turno > -1){
                        // event type 2: second shift
                        GCalendarEventItem eventItem = GCalendarEventItem.setEventShift(context, configuration.calendar_id, GCalendarEventItem.TYPE_SHIFT2, calendar_list.get(i), turni_list.get(idx_turno));
                        sendData(eventItem);
                    }

                    if (ho_extra){
                        GCalendarEventItem eventItem = GCalendarEventItem.setEventOvertime(context, configuration.calendar_id, calendar_list.get(i));
                        sendData(eventItem);
                    }

                    synchronized (this) { progressCnt += 1; }
                    publishProgress();

                }

                // On-call records are read for the current shift set. event_type is forced to
                // TYPE_REPERIBILITA before each event is built, which is the same type
                // deleteEventReperibilita uses to find it.
                ArrayList<ReperibilitaData> onCallData = StoredProcedures.getReperibilita(context, MyPreferences.getSettingCurrentSetTurni(context));
                if (onCallData != null){
                    for (int i = 0; i < onCallData.size(); i++){
                        // event type 5: on-call
                        onCallData.get(i).event_type = GCalendarEventItem.TYPE_REPERIBILITA;
                        GCalendarEventItem eventItem = GCalendarEventItem.setEventReperibilita(context, configuration.calendar_id, onCallData.get(i));
                        sendData(eventItem);
                        synchronized (this) { progressCnt += 1; }
                        publishProgress();
                    }
                }

            }
        }


        /**
         * Notes are read from NOTE_CONTENT_URI and priorities from StoredProcedures. Each note
         * becomes one event and advances progress by one.
         */
        private void writeNoteData(){
            ArrayList<NoteData> note_list = StoredProcedures.getNoteData(context, ListProvider.NOTE_CONTENT_URI);

            ArrayList<PrioritaData> priority_list = StoredProcedures.getPriorityData(context, null);
            if (note_list != null){

                synchronized (this) {
                message = context.getResources().getString(R.string.export_data_gcalendar_exporting_message) + " " + context.getResources().getString(R.string.export_data_note) + " -> "+ configuration.calendar_name + "\n\n"+
                        context.getResources().getString(R.string.wait);

                progressMax += note_list.size();
                }
                publishProgress();

                for (int i=0;i<note_list.size();i++){

                    int idx_priorita = StoredProcedures.getArrayPrioritaIndex(priority_list, note_list.get(i).priority_id);
                    // notes without a known priority are exported without one
                    PrioritaData priorita = (priority_list != null && idx_priorita > -1) ? priority_list.get(idx_priorita) : null;
                    GCalendarEventItem eventItem = GCalendarEventItem.setEventNote(context, configuration.calendar_id, note_list.get(i), priorita);

                    sendData(eventItem);

                    synchronized (this) { progressCnt += 1; }
                    publishProgress();

                }
            }
        }

        /**
         * Adds one step to progressMax and then removes every event in the target calendar through
         * deleteAllEvents. doInBackground does not use the returned code.
         */
        private int deleteGoogleCalendar(){
            synchronized (this) {
            message = context.getResources().getString(R.string.export_data_gcalendar_deleting_message) + " " + context.getResources().getString(R.string.export_data_calendar) + "\n\n"+
                    context.getResources().getString(R.string.wait);

            progressMax += 1;
            }
            publishProgress();

            return GCalendarStoredProcedures.deleteAllEvents(context, configuration.calendar_id);
        }

    }

}
