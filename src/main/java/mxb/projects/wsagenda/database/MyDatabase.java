/*
 * Defines the app's SQLite schema and the helper that creates, migrates and opens it. On a fresh
 * install onCreate runs one CREATE statement per table plus an index. On a version change
 * onUpgrade calls upgradeDbToVersion once for each intermediate version, and each step adds only
 * the tables, columns or index of that version. Nested metadata classes hold the table names,
 * column names, sort clauses and projection arrays, and the CREATE strings are built from these
 * same constants. Two static helpers query through ListProvider content URIs instead of this
 * helper, and an instance keeps one handle in mDb, which open() sets and close() releases.
 */
package mxb.projects.wsagenda.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import mxb.projects.wsagenda.contentprovider.ListProvider;

/**
 * SQLiteOpenHelper subclass bound to DB_NAME and DB_VERSION. When the database is first opened,
 * the framework compares the stored version with DB_VERSION and then calls onCreate, onUpgrade or
 * onDowngrade.
 */
public class MyDatabase extends SQLiteOpenHelper {
	/**
	 * File name handed to SQLiteOpenHelper, so the working database is stored under this name in
	 * the app's database directory.
	 */
	public static final String DB_NAME = "db_mxb_wsa";
	/**
	 * The constructor only ever passes DB_NAME, so this helper never opens a file saved under any
	 * of the backup names.
	 */
	public static final String DB_NAME_BCK = "db_mxb_wsa_bck_12"; 			//Manual backup
	public static final String DB_NAME_BCK_AUTO = "db_mxb_wsa_bck_a_12"; 	//Automatic backup
	public static final String DB_NAME_BCK_IMPORT = "db_mxb_wsa_bck_x_12"; 	//Backup before db import (from another db)
	public static final String DB_NAME_BCK2 = "db_mxb_wsa_bck_s_12"; 		//Security backup
	/**
	 * The description strings include a leading and a trailing space in their values.
	 */
	public static final String DB_NAME_DESC = " Active database "; 			//Active (working) database
	public static final String DB_NAME_BCK_DESC = " Manual backup ";
	public static final String DB_NAME_BCK_AUTO_DESC = " Auto backup ";
	public static final String DB_NAME_BCK_IMPORT_DESC = " Pre-import backup ";
	public static final String DB_NAME_BCK2_DESC = " Security backup ";
	/**
	 * Relative path with forward slashes; no code here resolves it against a storage root.
	 */
	public static final String PATH_FOR_BACKUP_DB = "MxbRoot/WSAgenda/backupDb";
	
	public static final int DB_BCK_FILES = 4;

	/**
	 * Must match the highest case in upgradeDbToVersion. For example, raising it to 13 without
	 * adding a case 13 would still record version 13, but the switch has no default and so no
	 * schema would change.
	 */
	public static final int DB_VERSION = 12;
	/**
	 * Context received by the constructor, kept for the life of the instance.
	 */
	Context mContext;
	
	/**
	 * Full current schema of turni, used by onCreate on fresh installs. It already contains every
	 * column that the ALTER statements of versions 2, 4, 5 and 6 add. A new column therefore needs
	 * an entry both here and in an upgrade step, or new and upgraded databases will differ. IF NOT
	 * EXISTS makes a second run a no-op.
	 */
	private static final String TURNI_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS turni (_id integer primary key autoincrement, " +
            TurniMetaData.NOME_KEY + " text not null, " +
            TurniMetaData.ORA_DA_KEY + " text not null, " +                 // ora_da
            TurniMetaData.ORA_A_KEY + " text not null, " +                  // ora_a
            TurniMetaData.COLORE_KEY + " text not null, " +
            TurniMetaData.PAGA_ORARIA_KEY + " float default 0, " +          // paga_oraria
            TurniMetaData.SVEGLIA_ORA_KEY + " text not null, " +             // sveglia_ora
            TurniMetaData.ALARM_LOCK_KEY + " integer, " +
            TurniMetaData.SVEGLIA_RINGTONE_KEY + " text not null, " +        // sveglia_ringtone
            TurniMetaData.SVEGLIA_ON_FLAG_KEY + " text not null, " +         // sveglia_on_flag
            TurniMetaData.PAUSA_MINUTI_KEY + " integer default 0, " +        // pausa_minuti
            TurniMetaData.PAUSA_PAGA_ORARIA_KEY + " float default 0, " +     // pausa_paga_oraria
            TurniMetaData.HOLIDAY_PAGA_ORARIA_KEY + " float default 0, " +   // holiday_paga_oraria
            TurniMetaData.IMAGE_URL_KEY + " text, " +
            TurniMetaData.IS_HOLIDAY_KEY + " integer default 0, " +          // is_holiday
            TurniMetaData.PAUSA_DALLE_KEY + " text, " +                      // pausa_dalle
            TurniMetaData.PAUSA_ALLE_KEY + " text, " +                       // pausa_alle
            TurniMetaData.DISABLE_KEY + " integer default 0, " +             // disable
            TurniMetaData.ICON_ID_KEY + " integer default 0);";          // icon_id

    /**
     * Used only for migration. In SQLite, ADD COLUMN fills existing rows with the default (0
     * here). If the column already exists, the statement throws, and execSql catches the exception
     * and prints it.
     */
    private static final String TURNI_TABLE_ADD_COLUMN_PAUSA_MINUTI =
            "ALTER TABLE " + TurniMetaData.TURNI_TABLE +
            " ADD COLUMN " + TurniMetaData.PAUSA_MINUTI_KEY + " integer default 0;";

    private static final String TURNI_TABLE_ADD_COLUMN_PAUSA_PAGA_ORARIA =
            "ALTER TABLE " + TurniMetaData.TURNI_TABLE +
            " ADD COLUMN " + TurniMetaData.PAUSA_PAGA_ORARIA_KEY + " float default 0;";

	private static final String TURNI_TABLE_ADD_COLUMN_HOLIDAY_PAGA_ORARIA = 
			"ALTER TABLE " + TurniMetaData.TURNI_TABLE +
			" ADD COLUMN " + TurniMetaData.HOLIDAY_PAGA_ORARIA_KEY + " float default 0;";

	private static final String TURNI_TABLE_ADD_COLUMN_IS_HOLIDAY = 
			"ALTER TABLE " + TurniMetaData.TURNI_TABLE +
			" ADD COLUMN " + TurniMetaData.IS_HOLIDAY_KEY + " integer default 0;";
	
	/**
	 * Text column with no default, so after the version 5 step every existing turni row reads NULL
	 * here.
	 */
	private static final String TURNI_TABLE_ADD_COLUMN_PAUSA_DALLE = 
			"ALTER TABLE " + TurniMetaData.TURNI_TABLE +
			" ADD COLUMN " + TurniMetaData.PAUSA_DALLE_KEY + " text;";
	
	private static final String TURNI_TABLE_ADD_COLUMN_PAUSA_ALLE = 
			"ALTER TABLE " + TurniMetaData.TURNI_TABLE +
			" ADD COLUMN " + TurniMetaData.PAUSA_ALLE_KEY + " text;";
	
	private static final String TURNI_TABLE_ADD_COLUMN_DISABLE = 
			"ALTER TABLE " + TurniMetaData.TURNI_TABLE +
			" ADD COLUMN " + TurniMetaData.DISABLE_KEY + " integer default 0;";
    
    /**
     * Full schema of giorni for fresh installs. set_turni_id defaults to 1, so a day inserted
     * without a set id belongs to set 1. minuti_permesso and malattia_flag default to 0.
     */
    private static final String GIORNI_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS giorni (_id integer primary key autoincrement, " +
            GiorniMetaData.GIORNO_KEY + " text not null, " +              // giorno
            GiorniMetaData.EXTRA_PAGA_ORARIA_KEY + " float default 0, " + // paga_oraria
            GiorniMetaData.EXTRA_ORA_DA_KEY + " text, " +                 // ora_da
            GiorniMetaData.EXTRA_ORA_A_KEY + " text, " +                  // ora_a
            GiorniMetaData.EXTRA_NOME_KEY + " text, " +                   // extra_nome
            GiorniMetaData.EXTRA_ALARM_ORA_KEY + " text, " +              // alarm_ora
            GiorniMetaData.EXTRA_ALARM_RINGTONE_KEY + " text, " +         // alarm_ringtone
            GiorniMetaData.EXTRA_ALARM_ON_KEY + " text, " +               // alarm_on
            GiorniMetaData.TURNO_ID_KEY + " text not null, " +            // turno_id
            GiorniMetaData.TURNO2_ID_KEY + " text, " +
            GiorniMetaData.TURNO3_ID_KEY + " text, " +
            GiorniMetaData.SET_TURNI_ID_KEY + " integer default 1, " +    // set_turni_id (indexed by set_turni_id_idx)
            GiorniMetaData.MINUTI_PERMESSO_KEY + " integer default 0, " + // minuti_permesso
            GiorniMetaData.MALATTIA_FLAG_KEY + " integer default 0);";    // malattia_flag

    /**
     * Plain CREATE INDEX without IF NOT EXISTS, so it throws if set_turni_id_idx already exists.
     * It also needs giorni and its set_turni_id column to be present, which is why onCreate issues
     * it after GIORNI_TABLE_CREATE and the upgrade issues it at version 10, after version 3 added
     * the column.
     */
    private static final String GIORNI_TABLE_CREATE_INDEX_SET_TURNI_ID =
    		"CREATE INDEX " + GiorniMetaData.SET_TURNI_ID_INDEX_KEY + " ON " +
    		GiorniMetaData.GIORNI_TABLE + "(" + GiorniMetaData.SET_TURNI_ID_KEY + ");";

	/**
	 * Existing rows receive 1, the same default GIORNI_TABLE_CREATE uses, so after the version 3
	 * step every older day belongs to set 1.
	 */
	private static final String GIORNI_TABLE_ADD_COLUMN_SET_TURNI =
			"ALTER TABLE " + GiorniMetaData.GIORNI_TABLE +
			" ADD COLUMN " + GiorniMetaData.SET_TURNI_ID_KEY + " integer default 1;";

    private static final String GIORNI_TABLE_ADD_COLUMN_MINUTI_PERMESSO =
            "ALTER TABLE " + GiorniMetaData.GIORNI_TABLE +
            " ADD COLUMN " + GiorniMetaData.MINUTI_PERMESSO_KEY + " integer default 0;";

    private static final String GIORNI_TABLE_ADD_COLUMN_MALATTIA_FLAG =
            "ALTER TABLE " + GiorniMetaData.GIORNI_TABLE +
            " ADD COLUMN " + GiorniMetaData.MALATTIA_FLAG_KEY + " text;";

	/**
	 * giorno is the only column besides the key marked not null; every other note column accepts
	 * NULL.
	 */
	private static final String NOTE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS note (_id integer primary key autoincrement, " +
            NoteMetaData.GIORNO_KEY + " text not null, " +                  // giorno
            NoteMetaData.NOTA_ORA_KEY + " text null, " +                    // nota_ora
            NoteMetaData.NOTA_ALARM_ON_KEY + " text null, " +               // nota_alarm_on
            NoteMetaData.ALARM_LOCK_KEY + " integer, " +
            NoteMetaData.ORA_DA_KEY + " text, " +                           // ora_da
            NoteMetaData.ORA_A_KEY + " text, " +                            // ora_a
            NoteMetaData.LUOGO_KEY + " text, " +                            // luogo
            NoteMetaData.NOTA_KEY + " text null, " +
            NoteMetaData.IMAGE_URL_KEY + " text, " +
            NoteMetaData.CONTACT_URL_KEY + " text, " +                      // contact_url
            NoteMetaData.SVEGLIA_RINGTONE_KEY + " text, " +                 // sveglia_ringtone
            NoteMetaData.COD_REPEAT_KEY + " text, " +                       // cod_repeat
            NoteMetaData.COD_REPEAT_DETAILS_KEY + " text, " +               // cod_repeat_details
            NoteMetaData.PRIORITA_ID_KEY + " integer, " +                   // id_priorita
            NoteMetaData.GIORNO_BACKUP_KEY + " text);";                     // giorno_backup

	/**
	 * Only turno_id is required; the second and third shift id columns may be NULL.
	 */
	private static final String TURNI_PROJECTION_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS turniProjection (_id integer primary key autoincrement, " +
            TurniProjectionMetaData.TURNO_ID_KEY + " text not null, " +     // turno_id
            TurniProjectionMetaData.TURNO2_ID_KEY + " text, " +
            TurniProjectionMetaData.TURNO3_ID_KEY + " text);";

	/**
	 * Both columns are nullable, which matters for LuoghiMetaData.NOME_INDIRIZZO_CONCAT_KEY.
	 */
	private static final String LUOGHI_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS luoghi (_id integer primary key autoincrement, " +
            LuoghiMetaData.NOME_KEY + " text, " +                           // nome
            LuoghiMetaData.INDIRIZZO_KEY + " text);";                       // indirizzo

	private static final String TURNI_ALARM_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS turni_alarm (_id integer primary key autoincrement, " +
            TurniAlarmMetaData.TURNO_ID_KEY + " text not null, " +          // turno_id
            TurniAlarmMetaData.NOME_KEY + " text not null, " +              // nome
            TurniAlarmMetaData.DESCRIZIONE_KEY + " text, " +                // descrizione
            TurniAlarmMetaData.SVEGLIA_ORA_KEY + " text not null, " +       // sveglia_ora
            TurniAlarmMetaData.SVEGLIA_RINGTONE_KEY + " text not null, " +  // sveglia_ringtone
            TurniAlarmMetaData.SVEGLIA_ON_FLAG_KEY + " text not null, " +   // sveglia_on_flag
            TurniAlarmMetaData.ALARM_LOCK_KEY + " integer, " +
            TurniAlarmMetaData.CONTACT_URL_KEY + " text, " +                // contact_url
            TurniAlarmMetaData.IMAGE_URL_KEY + " text);";

	private static final String PRIORITA_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS priorita (_id integer primary key autoincrement, " +
            PrioritaMetaData.NOME_KEY + " text, " +                         // nome
            PrioritaMetaData.COLORE_KEY + " text, " +                       // colore
            PrioritaMetaData.RINGTONE_KEY + " text, " +                     // ringtone
            PrioritaMetaData.PRIORITA_ID_KEY + " integer);";                // id_priorita

	/**
	 * Built from SetTurniMetaData.SET_TURNI_TABLE, so onCreate and the version 3 step create the
	 * same table. IF NOT EXISTS lets either path run it safely.
	 */
	private static final String SET_TURNI_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + SetTurniMetaData.SET_TURNI_TABLE + " (_id integer primary key autoincrement, " +
            SetTurniMetaData.NOME_KEY + " text, " +                         // nome
            SetTurniMetaData.COLORE_KEY + " text, " +                       // colore
            SetTurniMetaData.INCLUDE_IN_REPORT_KEY + " integer default 0, " + // include_report
            SetTurniMetaData.ENABLE_ALARMS_KEY + " integer default 0, " +   // enable_alarms
            SetTurniMetaData.GCALENDAR_SYNC_KEY + " integer default 0, " +   // gcal_sync
            SetTurniMetaData.GCALENDAR_SYNC_WHAT_KEY + " integer default 0, " + // gcal_what
            SetTurniMetaData.GCALENDAR_ACCOUNT_KEY + " text, " +             // gcal_account
            SetTurniMetaData.GCALENDAR_NAME_KEY + " text, " +                // gcal_name
            SetTurniMetaData.GCALENDAR_ID_KEY + " integer default 0, " +     // gcal_id
            SetTurniMetaData.DEFAULT_SET_KEY + " integer);";                // default_set

	/**
	 * The time columns here are named oraDa and oraA in camel case, not ora_da and ora_a as in the
	 * other tables. Queries on this table must use the SveglieAttiveMetaData keys.
	 */
	private static final String SVEGLIE_ATTIVE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + SveglieAttiveMetaData.SVEGLIE_ATTIVE_TABLE + " (_id integer primary key autoincrement, " +
            SveglieAttiveMetaData.ALARM_TYPE_KEY + " text, " +              // alarm_type
            SveglieAttiveMetaData.RIMANDA_KEY + " integer default 0, " +    // rimanda
            SveglieAttiveMetaData.GIORNO_KEY + " text, " +                  // giorno
            SveglieAttiveMetaData.ORA_KEY + " text, " +                     // ora
            SveglieAttiveMetaData.ALARM_KIND_KEY + " text, " +              // alarm_kind
            SveglieAttiveMetaData.NOTA_KEY + " text, " +
            SveglieAttiveMetaData.RINGTONE_KEY + " text, " +                // ringtone
            SveglieAttiveMetaData.ORA_DA_KEY + " text, " +                  // oraDa
            SveglieAttiveMetaData.ORA_A_KEY + " text, " +                   // oraA
            SveglieAttiveMetaData.COLORE_KEY + " text, " +
            SveglieAttiveMetaData.NOME_KEY + " text, " +
            SveglieAttiveMetaData.NOTA_ID_KEY + " integer default 0, " +        // nota_id
            SveglieAttiveMetaData.CONTACT_KEY + " text, " +
            SveglieAttiveMetaData.LUOGO_KEY + " text, " +
            SveglieAttiveMetaData.ALARM_DATA_ORA_KEY + " integer default 0, " +  // alarm_data_ora
            SveglieAttiveMetaData.STATUS_KEY + " integer default 0, " +
            SveglieAttiveMetaData.IMAGE_PATH_KEY + " text);";

	/**
	 * Column names are written as literals because no metadata class exists for preferences. A
	 * renamed column must be changed here and in the matching ALTER statement below.
	 */
	private static final String PREFERENCES_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS preferences (" +
            "_id integer primary key autoincrement, " +
            "bg_color text, " +
            "alarm_note text, " +
            "alarm_turni text, " +
            "alarm_snooze text, " +
            "alarm_duration integer, " +
            "alarm_action integer, " +
            "alarm_snooze2 text, " +
            "alarm_duration2 integer, " +
            "alarm_action2 integer, " +
            "list_animation text, " +
            "show_tips text, " +
            "do_screenshot text, " +
            "start_with text, " +
            "version text, " +
            "language text, " +
            "auto_delete integer, " +
            "projection_days integer, " +
            "vote_dialog integer, " +
            "start_week_with integer, " +
            "override_alarm text, " +
            "alarm_volume integer, " +
            "send_sms text, " +
            "send_email text, " +
            "email_user text, " +
            "email_pw text, " +
            "cloud_user text, " +
            "cloud_pw text, " +
            "cloud_guest_user text, " +
            "cloud_guest_pw text, " +
            "cloud_last_sync text, " +
            "cloud_user_email text, " +
            "cloud_slot_id integer, " +
            "check_updates integer, " +
            "cloud_num_users integer, " +
            "cloud_name_users text, " +
            "cloud_upd_avail text, " +
            "alarm_icon text, " +
            "shift_icon text, " +
            "dev_message_last_id text, " +
            "dev_message_new_message_flag_id text, " +
            "send_log_email text, " +
            "overtime_nome text, " +
            "overtime_ora_a text, " +
            "overtime_ora_da text, " +
            "overtime_paga float default 0, " +
            "overtime_alarm_on text, " +
            "overtime_alarm_ora text, " +
            "overtime_ringtone text, " +
            "paga_base float default 0, " +
            "paga_base_flag integer default 0, " +
            "calcola_pausa integer default 0, " +
            "set_turni_current integer default 0, " +
            "set_turni_alarm integer default 0, " +
            "paga_permessi_tipo integer default 0, " +
            "paga_permessi float default 0, " +
            "paga_malattia_tipo integer default 0, " +
            "paga_malattia float default 0, " +
            "calendar_type integer default 0, " +
            "calendar_ext_shift_det integer default 0, " +
            "show_next_set_in_calendar integer default 0, " +
            "gcalendar_export_alarms integer default 0, " +
            "list_note_sort integer default 0, " +
            "widget_ext_shift_det integer default 0, " +
            "calendar_icon text, " +
            "giorni_ferie_anno integer default 0, " +
            "ore_permessi_anno integer default 0);";

	/**
	 * Applied at version 9. If the column is already present, SQLite throws a duplicate-column
	 * error, and execSql logs it and lets the upgrade continue.
	 */
	private static final String PREFERENCES_TABLE_ADD_COLUMN_EXT_SHIFT_DETT =
			"ALTER TABLE preferences ADD COLUMN calendar_ext_shift_det integer default 0;";

	private static final String PREFERENCES_TABLE_ADD_COLUMN_SHOW_NEXT_SET_IN_CALENDAR =
			"ALTER TABLE preferences ADD COLUMN show_next_set_in_calendar integer default 0;";

	private static final String PREFERENCES_TABLE_ADD_COLUMN_GCALENDAR_EXPORT_ALARMS =
			"ALTER TABLE preferences ADD COLUMN gcalendar_export_alarms integer default 0;";

	private static final String PREFERENCES_TABLE_ADD_COLUMN_LIST_NOTE_SORT =
			"ALTER TABLE preferences ADD COLUMN list_note_sort integer default 0;";

	private static final String PREFERENCES_TABLE_ADD_COLUMN_WIDGET_EXTENDED_SHIFT_DETAILS =
			"ALTER TABLE preferences ADD COLUMN widget_ext_shift_det integer default 0;";

	private static final String PREFERENCES_TABLE_ADD_COLUMN_CALENDAR_NOTIFICATION =
			"ALTER TABLE preferences ADD COLUMN calendar_icon text;";

	private static final String PREFERENCES_TABLE_ADD_COLUMN_GIORNI_FERIE_ANNO =
			"ALTER TABLE preferences ADD COLUMN giorni_ferie_anno integer default 0;";

	private static final String PREFERENCES_TABLE_ADD_COLUMN_ORE_PERMESSI_ANNO =
			"ALTER TABLE preferences ADD COLUMN ore_permessi_anno integer default 0;";

	/**
	 * set_turni_id defaults to 1, as it does in giorni.
	 */
	private static final String REPERIBILITA_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + ReperibilitaMetaData.REPERIBILITA_TABLE + " (_id integer primary key autoincrement, " +
            ReperibilitaMetaData.DATA_DA_KEY + " text, " +                  // data_da
            ReperibilitaMetaData.DATA_A_KEY + " text, " +                   // data_a
            ReperibilitaMetaData.ORA_DA_KEY + " text, " +                   // ora_da
            ReperibilitaMetaData.ORA_A_KEY + " text, " +                    // ora_a
            ReperibilitaMetaData.SET_TURNI_ID_KEY + " integer default 1, " + // set_turni_id
            ReperibilitaMetaData.TIPO_ID_KEY + " integer default 0, " +     // tipo_id
            ReperibilitaMetaData.NOTE_KEY + " text);";

    /**
     * Created both by onCreate and by the version 12 upgrade step, using the same statement.
     */
    private static final String FESTIVITA_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + FestivitaMetaData.TABLE + " (_id integer primary key autoincrement, " +
            FestivitaMetaData.NOME_KEY + " text, " +                            // nome
            FestivitaMetaData.ICON_ID_KEY + " integer default 0, " +            // icon_id
            FestivitaMetaData.DATA_DA_KEY + " text, " +                         // data_da
            FestivitaMetaData.DATA_A_KEY + " text);";                           // data_a


	/**
	 * Column-name constants for turni, also used to build TURNI_TABLE_CREATE. Renaming a constant
	 * changes the DDL for new installs, but existing databases keep the old column name.
	 */
	public static class TurniMetaData {
		public static final String ID = "_id";
		public static final String NOME_KEY = "nome";
		public static final String ORA_DA_KEY = "ora_da";
		public static final String ORA_A_KEY = "ora_a";
		public static final String COLORE_KEY = "colore";
		public static final String PAGA_ORARIA_KEY = "paga_oraria";
		public static final String SVEGLIA_ORA_KEY = "sveglia_ora";
		public static final String ALARM_LOCK_KEY = "alarm_lock";
		public static final String SVEGLIA_RINGTONE_KEY = "sveglia_ringtone";
		public static final String SVEGLIA_ON_FLAG_KEY = "sveglia_on_flag";
		public static final String PAUSA_MINUTI_KEY = "pausa_minuti";
		public static final String PAUSA_PAGA_ORARIA_KEY = "pausa_paga_oraria";
		public static final String HOLIDAY_PAGA_ORARIA_KEY = "holiday_paga_oraria";
		public static final String IMAGE_URL_KEY = "image_url";
		public static final String IS_HOLIDAY_KEY = "is_holiday";
		public static final String PAUSA_DALLE_KEY = "pausa_dalle";
		public static final String PAUSA_ALLE_KEY = "pausa_alle";
		public static final String DISABLE_KEY = "disable";
		public static final String ICON_ID_KEY = "icon_id";

		public static final String TURNI_TABLE = "turni";

		/**
		 * Cursor column positions follow this array, not the CREATE order. For example,
		 * paga_oraria is index 9 here but the sixth column after _id in the table.
		 */
		public static final String[] projection = {
			ID, NOME_KEY, ORA_DA_KEY, ORA_A_KEY, COLORE_KEY, SVEGLIA_ORA_KEY, 
			SVEGLIA_ON_FLAG_KEY, SVEGLIA_RINGTONE_KEY, ALARM_LOCK_KEY, 
			PAGA_ORARIA_KEY, IMAGE_URL_KEY, ICON_ID_KEY, PAUSA_MINUTI_KEY, 
			PAUSA_DALLE_KEY, PAUSA_ALLE_KEY, PAUSA_PAGA_ORARIA_KEY, HOLIDAY_PAGA_ORARIA_KEY, 
			IS_HOLIDAY_KEY, DISABLE_KEY
		};
	} // - TurniMetaData
	
	/**
	 * Several of these names (ora_da, ora_a, paga_oraria, giorno) also exist in turni or note. The
	 * *_AS_KEY values carry a giorni_ prefix so they stay distinct from those names.
	 */
	public static class GiorniMetaData {
		public static final String ID = "_id";
		public static final String ID_AS_KEY = "giorni__id";
		public static final String GIORNO_KEY = "giorno";
		public static final String GIORNO_AS_KEY = "giorni_giorno";
		public static final String EXTRA_ORA_DA_KEY = "ora_da";
		public static final String EXTRA_ORA_DA_AS_KEY = "giorni_ora_da";
		public static final String EXTRA_ORA_A_KEY = "ora_a";
		public static final String EXTRA_ORA_A_AS_KEY = "giorni_ora_a";
		public static final String EXTRA_PAGA_ORARIA_KEY = "paga_oraria";
		
		public static final String EXTRA_NOME_KEY = "extra_nome";
		public static final String EXTRA_ALARM_ORA_KEY = "alarm_ora";
		public static final String EXTRA_ALARM_RINGTONE_KEY = "alarm_ringtone";
		public static final String EXTRA_ALARM_ON_KEY = "alarm_on";
		public static final String TURNO_ID_KEY = "turno_id";
		public static final String TURNO2_ID_KEY = "turno2_id";
		public static final String TURNO3_ID_KEY = "turno3_id";
		
		public static final String SET_TURNI_ID_KEY = "set_turni_id";
		public static final String SET_TURNI_ID_INDEX_KEY = "set_turni_id_idx";
		public static final String MINUTI_PERMESSO_KEY = "minuti_permesso";
		public static final String MALATTIA_FLAG_KEY = "malattia_flag";
		
		public static final String GIORNI_TABLE = "giorni";
		
		/**
		 * Qualified with the table name, giving "giorni.giorno asc", so the clause stays
		 * unambiguous when note, which also has a giorno column, is joined.
		 */
		public static final String GIORNI_SORT_DATA_ASC = GIORNI_TABLE + "." + GIORNO_KEY + " asc";
		
		/**
		 * Covers all 15 columns of giorni, in an order that differs from the CREATE statement.
		 */
		public static final String[] projection = {
			ID, GIORNO_KEY, TURNO_ID_KEY, TURNO2_ID_KEY, TURNO3_ID_KEY, 
			EXTRA_ORA_DA_KEY, EXTRA_ORA_A_KEY, EXTRA_NOME_KEY, EXTRA_ALARM_ORA_KEY,
			EXTRA_ALARM_RINGTONE_KEY, EXTRA_ALARM_ON_KEY, EXTRA_PAGA_ORARIA_KEY,
			SET_TURNI_ID_KEY, MINUTI_PERMESSO_KEY, MALATTIA_FLAG_KEY
		};
		
	} // - GiorniMetaData
	
	public static class NoteMetaData {
		public static final String ID = "_id";
		/**
		 * Alias produced by NOTE_ID_JOIN_KEY, not a column of the note table.
		 */
		public static final String NOTE_ID = "note_id";
		public static final String GIORNO_KEY = "giorno";
		public static final String NOTA_ORA_KEY = "nota_ora";
		public static final String NOTA_ALARM_ON_KEY = "nota_alarm_on";
		public static final String ALARM_LOCK_KEY = "alarm_lock";
		public static final String ORA_DA_KEY = "ora_da";
		public static final String ORA_A_KEY = "ora_a";
		public static final String LUOGO_KEY = "luogo";
		public static final String NOTA_KEY = "nota";
		public static final String IMAGE_URL_KEY = "image_url";
		public static final String CONTACT_URL_KEY = "contact_url";
		public static final String SVEGLIA_RINGTONE_KEY = "sveglia_ringtone";
		public static final String COD_REPEAT_KEY = "cod_repeat";			//Codice ripetizione
		public static final String COD_REPEAT_DETAILS_KEY = "cod_repeat_details";
		public static final String GIORNO_BACKUP_KEY = "giorno_backup";
		public static final String PRIORITA_ID_KEY = "id_priorita";
		/**
		 * Every operand is a compile-time constant, so NUMERO_NOTE_KEY from the next line is
		 * folded in. The value is "count(note.giorno) as numero_note", and the qualifier keeps
		 * giorno unambiguous next to giorni.
		 */
		public static final String NUMERO_NOTE_COUNT_KEY = "count(" + NoteMetaData.NOTE_TABLE + "." + GIORNO_KEY + ") as " + NoteMetaData.NUMERO_NOTE_KEY;
		public static final String NUMERO_NOTE_KEY = "numero_note";
		
		public static final String NOTE_TABLE = "note";
		public static final String NOTE_TABLE_TMP = "note_tmp";
		
		/**
		 * These clauses use unqualified names, so they suit note-only queries. In a join with
		 * giorni, giorno would be ambiguous, which is why the _FOR_NOTE_E_GIORNI variants exist.
		 */
		public static final String NOTE_SORT_DATA_ORA_ASC = "giorno asc, nota_ora asc";
		/**
		 * Within the same day, asc puts lower id_priorita values first (1 before 3). The DESC
		 * variant on the next line reverses only that key.
		 */
		public static final String NOTE_SORT_PRIO_ASC_DATA_ORA_ASC = "giorno asc, id_priorita asc, nota_ora asc";
		public static final String NOTE_SORT_PRIO_DESC_DATA_ORA_ASC = "giorno asc, id_priorita desc, nota_ora asc";
		public static final String NOTE_SORT_DATA_ASC = NOTE_TABLE + "." + GIORNO_KEY + " asc";
		/**
		 * Within each day, later nota_ora values come first.
		 */
		public static final String NOTE_SORT_DATA_ASC_ORA_DESC = "giorno asc, nota_ora desc";
		
		/**
		 * Resolves to "note._id as note_id". Both joined tables have _id, so the table qualifier
		 * and the alias keep the note key separate from giorni._id.
		 */
		public static final String NOTE_ID_JOIN_KEY = NoteMetaData.NOTE_TABLE + "."+NoteMetaData.ID + " as " + NoteMetaData.NOTE_ID;
		
		//usati su join note+giorni
		public static final String NOTE_SORT_DATA_ORA_ASC_FOR_NOTE_E_GIORNI = "note_"+GiorniMetaData.GIORNO_KEY+" asc, nota_ora asc";
		/**
		 * ora_da is qualified as note.ora_da because giorni also has ora_da. The leading key
		 * note_giorno is not a column of either table, so the joined query must define it as an
		 * alias.
		 */
		public static final String NOTE_SORT_DATA_ORA_DA_ASC_FOR_NOTE_E_GIORNI = "note_"+GiorniMetaData.GIORNO_KEY+" asc, note."+ORA_DA_KEY+" asc";
		public static final String NOTE_SORT_PRIO_ASC_DATA_ORA_ASC_FOR_NOTE_E_GIORNI = "note_"+GiorniMetaData.GIORNO_KEY+" asc, id_priorita asc, nota_ora asc";
		
		/**
		 * Lists all 16 columns of the note table, with id_priorita last even though it comes
		 * before giorno_backup in the CREATE statement.
		 */
		public static final String[] projection = {
			ID, GIORNO_KEY, NOTA_ORA_KEY, NOTA_ALARM_ON_KEY, ALARM_LOCK_KEY, 
			NOTA_KEY, LUOGO_KEY, CONTACT_URL_KEY, IMAGE_URL_KEY, ORA_DA_KEY, 
			ORA_A_KEY, SVEGLIA_RINGTONE_KEY, COD_REPEAT_KEY, COD_REPEAT_DETAILS_KEY,
			GIORNO_BACKUP_KEY, PRIORITA_ID_KEY
		};
		
	} // - NoteMetaData
	
	public static class TurniProjectionMetaData {
		public static final String ID = "_id";
		public static final String TURNO_ID_KEY = "turno_id";
		public static final String TURNO2_ID_KEY = "turno2_id";
		public static final String TURNO3_ID_KEY = "turno3_id";
		
		public static final String TURNI_PROJECTION_TABLE = "turniProjection";
		
		/**
		 * AUTOINCREMENT ids only grow, so sorting by _id returns projection rows in insertion
		 * order.
		 */
		public static final String TURNI_PROJECTION_SORT_ID_ASC = TURNI_PROJECTION_TABLE + "." + ID + " asc";
		
	} // - TurniProjectionMetaData

	public static class LuoghiMetaData {
		public static final String ID = "_id";
		public static final String NOME_KEY = "nome";
		public static final String INDIRIZZO_KEY = "indirizzo";
		public static final String NOME_INDIRIZZO_KEY = "nome_indirizzo";
		/**
		 * Resolves to "(nome || ' ' || indirizzo) as nome_indirizzo". With nome "Office" and
		 * indirizzo "Main St 1" it yields "Office Main St 1". In SQLite, a NULL in either column
		 * makes the whole result NULL.
		 */
		public static final String NOME_INDIRIZZO_CONCAT_KEY = "(" + NOME_KEY+" || ' ' || " + INDIRIZZO_KEY + ") as " + NOME_INDIRIZZO_KEY; //metodo con cui viene unito nome e indirizzo
		
		public static final String LUOGHI_TABLE = "luoghi";
		
		/**
		 * Sorts by name, then by address for equal names.
		 */
		public static final String SORT_NOME_INDIRIZZO_ASC = NOME_KEY + " asc, " + INDIRIZZO_KEY + " asc";
		
		public static final String[] projection = {
			NOME_KEY, INDIRIZZO_KEY, NOME_INDIRIZZO_KEY, NOME_INDIRIZZO_CONCAT_KEY, ID
		};
	
	} // - LuoghiMetaData

	public static class TurniAlarmMetaData {
		public static final String ID = "_id";
		public static final String TURNO_ID_KEY = "turno_id";
		public static final String NOME_KEY = "nome";
		public static final String DESCRIZIONE_KEY = "descrizione";
		public static final String SVEGLIA_ORA_KEY = "sveglia_ora";
		public static final String SVEGLIA_RINGTONE_KEY = "sveglia_ringtone";
		public static final String SVEGLIA_ON_FLAG_KEY = "sveglia_on_flag";
		public static final String ALARM_LOCK_KEY = "alarm_lock";
		public static final String CONTACT_URL_KEY = "contact_url";
		public static final String IMAGE_URL_KEY = "image_url";
		
		public static final String TURNI_ALARM_TABLE = "turni_alarm";
		
		/**
		 * sveglia_ora is a text column, so the sort compares strings. Times order chronologically
		 * only when written with equal width; "07:30" sorts before "18:00", but "7:30" would sort
		 * after it.
		 */
		public static final String SORT_SVEGLIA_ORA_ASC = SVEGLIA_ORA_KEY + " asc";
		
		public static final String[] projection = {
			ID, NOME_KEY, TURNO_ID_KEY, DESCRIZIONE_KEY, SVEGLIA_ORA_KEY, SVEGLIA_ON_FLAG_KEY, 
			SVEGLIA_RINGTONE_KEY, ALARM_LOCK_KEY, IMAGE_URL_KEY, CONTACT_URL_KEY
		};
		
	} // - TurniAlarmMetaData

	/**
	 * PRIORITA_ID_KEY has the same name as note's id_priorita column, which the note priority sort
	 * clauses order on. It is separate from this table's own _id.
	 */
	public static class PrioritaMetaData {
		public static final String ID = "_id";
		public static final String NOME_KEY = "nome";
		public static final String COLORE_KEY = "colore";
		public static final String RINGTONE_KEY = "ringtone";
		public static final String PRIORITA_ID_KEY = "id_priorita";
		
		public static final String PRIORITA_TABLE = "priorita";
		
		public static final String[] projection = {
			ID, NOME_KEY, COLORE_KEY, 
			RINGTONE_KEY, PRIORITA_ID_KEY
		};
		
	} // - PrioritaMetaData

	public static class SetTurniMetaData {
		public static final String ID = "_id";
		public static final String NOME_KEY = "nome";
		public static final String COLORE_KEY = "colore";
		public static final String INCLUDE_IN_REPORT_KEY = "include_report";
		public static final String ENABLE_ALARMS_KEY = "enable_alarms";
		public static final String GCALENDAR_SYNC_KEY = "gcal_sync";		
		public static final String GCALENDAR_SYNC_WHAT_KEY = "gcal_what";
		public static final String GCALENDAR_ACCOUNT_KEY = "gcal_account";
		public static final String GCALENDAR_NAME_KEY = "gcal_name";
		public static final String GCALENDAR_ID_KEY = "gcal_id";
		public static final String DEFAULT_SET_KEY = "default_set";
		
		public static final String SET_TURNI_TABLE = "set_turni";
		
		/**
		 * Lists all 11 columns of set_turni in the same order as the CREATE statement.
		 */
		public static final String[] projection = {
			ID, NOME_KEY, COLORE_KEY, 
			INCLUDE_IN_REPORT_KEY, ENABLE_ALARMS_KEY, 
			GCALENDAR_SYNC_KEY, GCALENDAR_SYNC_WHAT_KEY, GCALENDAR_ACCOUNT_KEY,
			GCALENDAR_NAME_KEY, GCALENDAR_ID_KEY, DEFAULT_SET_KEY
		};
		
	} // - SetTurniMetaData

    public static class SveglieAttiveMetaData {
        public static final String ID = "_id";
        public static final String ALARM_TYPE_KEY = "alarm_type";
        public static final String RIMANDA_KEY = "rimanda";
        public static final String GIORNO_KEY = "giorno";
        public static final String ORA_KEY = "ora";
        public static final String ALARM_KIND_KEY = "alarm_kind";
        public static final String NOTA_KEY = "nota";
        public static final String RINGTONE_KEY = "ringtone";
        public static final String ORA_DA_KEY = "oraDa";
        public static final String ORA_A_KEY = "oraA";
        public static final String COLORE_KEY = "colore";
        public static final String NOME_KEY = "nome";
        public static final String NOTA_ID_KEY = "nota_id";
        public static final String CONTACT_KEY = "contact";
        public static final String LUOGO_KEY = "luogo";
        public static final String ALARM_DATA_ORA_KEY = "alarm_data_ora";
        public static final String STATUS_KEY = "status";
        public static final String IMAGE_PATH_KEY = "image_path";

        public static final String SVEGLIE_ATTIVE_TABLE = "sveglie_attive";

        /**
         * Lists all 18 columns. image_path comes before status here, the reverse of the CREATE
         * order, so status is the last cursor index.
         */
        public static final String[] projection = {
                ID, ALARM_TYPE_KEY, RIMANDA_KEY, GIORNO_KEY, ORA_KEY, ALARM_KIND_KEY, NOTA_KEY,
                RINGTONE_KEY, ORA_DA_KEY, ORA_A_KEY, COLORE_KEY, NOME_KEY,
                NOTA_ID_KEY, CONTACT_KEY, LUOGO_KEY, ALARM_DATA_ORA_KEY, IMAGE_PATH_KEY, STATUS_KEY
        };

    } // - SveglieAttiveMetaData


    public static class ReperibilitaMetaData {
        public static final String ID = "_id";
        public static final String DATA_DA_KEY = "data_da";
        public static final String DATA_A_KEY = "data_a";
        public static final String ORA_DA_KEY = "ora_da";
        public static final String ORA_A_KEY = "ora_a";
        public static final String SET_TURNI_ID_KEY = "set_turni_id";
        public static final String TIPO_ID_KEY = "tipo_id";
        public static final String NOTE_KEY = "note";

        public static final String REPERIBILITA_TABLE = "reperibilita";

        /**
         * _id is placed last, at index 7, unlike the other projections where it comes first.
         */
        public static final String[] projection = {
                DATA_DA_KEY, DATA_A_KEY, ORA_DA_KEY, ORA_A_KEY,
                SET_TURNI_ID_KEY, TIPO_ID_KEY, NOTE_KEY,
                ID
        };

    } // - ReperibilitaMetaData

    public static class FestivitaMetaData {
        public static final String ID = "_id";
        public static final String NOME_KEY = "nome";
        public static final String ICON_ID_KEY = "icon_id";
        public static final String DATA_DA_KEY = "data_da";
        public static final String DATA_A_KEY = "data_a";

        public static final String TABLE = "festivita";

        public static final String[] projection = {
                ID, NOME_KEY, ICON_ID_KEY, DATA_DA_KEY, DATA_A_KEY
        };

    } // - FestivitaMetaData


	
	/**
	 * Passes a null CursorFactory, so the default cursor is used. No database is opened here;
	 * SQLiteOpenHelper defers that to the first getWritableDatabase call in open().
	 */
	public MyDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * Handle assigned only by open(). It stays null until then, so calling close() first throws a
	 * NullPointerException.
	 */
	SQLiteDatabase mDb;

	/**
	 * Runs when the stored version is 0, meaning no schema exists yet. All statements share one
	 * try, so an exception skips every statement after it. Because the exception is caught and not
	 * rethrown, onCreate returns normally and the framework still records DB_VERSION.
	 */
	@Override
	public void onCreate(SQLiteDatabase _db) {
		try {
			_db.execSQL(TURNI_TABLE_CREATE);
			_db.execSQL(GIORNI_TABLE_CREATE);
			_db.execSQL(NOTE_TABLE_CREATE);
			_db.execSQL(TURNI_PROJECTION_TABLE_CREATE);
			_db.execSQL(LUOGHI_TABLE_CREATE);
			_db.execSQL(TURNI_ALARM_TABLE_CREATE);
			_db.execSQL(PRIORITA_TABLE_CREATE);
			_db.execSQL(SET_TURNI_TABLE_CREATE);
			_db.execSQL(SVEGLIE_ATTIVE_TABLE_CREATE);
			_db.execSQL(PREFERENCES_TABLE_CREATE);
			_db.execSQL(REPERIBILITA_TABLE_CREATE);
			// Placed after GIORNI_TABLE_CREATE because the index is on giorni.set_turni_id.
			_db.execSQL(GIORNI_TABLE_CREATE_INDEX_SET_TURNI_ID);
			_db.execSQL(FESTIVITA_TABLE_CREATE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the stored version is below DB_VERSION. Example: stored 9 and new 12 gives calls
	 * for 10, 11 and 12 in that order, each step relying on the ones before it. Failed statements
	 * are absorbed by execSql, so this method does not throw for them, and the framework then
	 * records newVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		if(oldVersion > 0 && oldVersion < newVersion) {
			//iterate for every upgrade
			for(int i = oldVersion + 1; i <= newVersion; i++) {
				upgradeDbToVersion(_db, i);
			}
		}
	}
	
	/**
	 * Overriding replaces SQLiteOpenHelper's default, which throws on a downgrade. After this
	 * returns the framework records the lower version. A later upgrade then reruns the steps above
	 * it and relies on execSql to absorb tables, columns and the index that already exist.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		repairDatabase(_db);
	}
	
	/**
	 * One migration step per version. Version 1 and anything above 12 have no case, so they do
	 * nothing. Each statement goes through execSql separately, so a failure does not stop the rest
	 * of the same step or the steps after it.
	 */
	private static void upgradeDbToVersion(SQLiteDatabase _db, int ver) {
		switch(ver) {
			case 2: 
				execSql(_db, TURNI_TABLE_ADD_COLUMN_PAUSA_PAGA_ORARIA);
				execSql(_db, TURNI_TABLE_ADD_COLUMN_PAUSA_MINUTI);
				execSql(_db, TURNI_TABLE_ADD_COLUMN_HOLIDAY_PAGA_ORARIA);
				break;
			case 3:
				execSql(_db, GIORNI_TABLE_ADD_COLUMN_SET_TURNI);
				execSql(_db, SET_TURNI_TABLE_CREATE);
				break;
			case 4:
				execSql(_db, GIORNI_TABLE_ADD_COLUMN_MINUTI_PERMESSO);
				execSql(_db, TURNI_TABLE_ADD_COLUMN_IS_HOLIDAY);
				break;
			case 5:
				execSql(_db, TURNI_TABLE_ADD_COLUMN_PAUSA_DALLE);
				execSql(_db, TURNI_TABLE_ADD_COLUMN_PAUSA_ALLE);
				break;
			case 6:
				// Uses the same IF NOT EXISTS statement as onCreate, so a table that already
				// exists is left as it is.
				execSql(_db, SVEGLIE_ATTIVE_TABLE_CREATE);
				execSql(_db, GIORNI_TABLE_ADD_COLUMN_MALATTIA_FLAG);
				execSql(_db, TURNI_TABLE_ADD_COLUMN_DISABLE);
                break;
            case 7:
                // Creates preferences with the full current column list. On a database that passes
                // through this step, the ALTER statements at steps 9 and 11 then meet existing
                // columns and fail inside execSql without stopping the upgrade.
                execSql(_db, PREFERENCES_TABLE_CREATE);
                break;
            case 8:
                execSql(_db, REPERIBILITA_TABLE_CREATE);
                break;
			case 9:
				execSql(_db, PREFERENCES_TABLE_ADD_COLUMN_EXT_SHIFT_DETT);
				break;
			case 10:
				// Must follow step 3, which added set_turni_id, the column this index covers.
				execSql(_db, GIORNI_TABLE_CREATE_INDEX_SET_TURNI_ID);
				break;
			case 11:
				execSql(_db, PREFERENCES_TABLE_ADD_COLUMN_SHOW_NEXT_SET_IN_CALENDAR);
				execSql(_db, PREFERENCES_TABLE_ADD_COLUMN_GCALENDAR_EXPORT_ALARMS);
				execSql(_db, PREFERENCES_TABLE_ADD_COLUMN_LIST_NOTE_SORT);
				execSql(_db, PREFERENCES_TABLE_ADD_COLUMN_WIDGET_EXTENDED_SHIFT_DETAILS);
				execSql(_db, PREFERENCES_TABLE_ADD_COLUMN_CALENDAR_NOTIFICATION);
				execSql(_db, PREFERENCES_TABLE_ADD_COLUMN_GIORNI_FERIE_ANNO);
				execSql(_db, PREFERENCES_TABLE_ADD_COLUMN_ORE_PERMESSI_ANNO);
				break;
			case 12:
				// Same statement onCreate uses, so the festivita schema is identical for new and
				// upgraded databases.
				execSql(_db, FESTIVITA_TABLE_CREATE);
				break;
		}
	}
	
	/**
	 * Returns true when the statement ran, and false after printing the stack trace.
	 * upgradeDbToVersion ignores the result and goes on with the next statement.
	 */
	private static boolean execSql(SQLiteDatabase _db, String sql) {
		try {
			_db.execSQL(sql);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void repairDatabase(SQLiteDatabase _db) {
	}
	/**
	 * Queries the provider's repair URI with only _ID in the projection. The "" + turns the
	 * constant into a String before parsing. The returned cursor is not read, so any effect comes
	 * from how the provider handles that URI. Only SQLiteException is caught; any other exception
	 * reaches the caller.
	 */
	public static void repairDatabase(Context context) {
		Uri mUri = Uri.parse("" + ListProvider.REPAIR_DATABASE_CONTENT_URI);
		String[] projection = { BaseColumns._ID };
	
		try {
			Cursor c = context.getContentResolver().query(mUri, projection, null, null, null);	
		} catch (SQLiteException sqle) {
			sqle.printStackTrace();
		}
	}
	/**
	 * Returns true as soon as a preferences query through ListProvider yields a non-null cursor,
	 * which is closed at once. A null cursor or an SQLiteException gives false. It checks only
	 * that the query succeeds and never compares a version number.
	 */
	public static boolean verifyDatabaseVersion(Context context) {
		Uri mUri = ListProvider.SELECT_PREFERENCES_CONTENT_URI;
		String[] projection = { BaseColumns._ID };
	
		try {
			Cursor c = context.getContentResolver().query(mUri, projection, null, null, null);	
			if(c != null) {
				c.close();
				return true;
			}
		} catch (SQLiteException sqle) {
			sqle.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Empty override, so opening the database does nothing beyond what SQLiteOpenHelper does
	 * itself.
	 */
	@Override
	public void onOpen(SQLiteDatabase _db) {
	}
	
	/**
	 * getWritableDatabase runs onCreate, onUpgrade or onDowngrade first if the stored version
	 * requires it. While the database is open, later calls return the helper's cached handle.
	 */
	public void open() {
		mDb = getWritableDatabase();
	}
	
	/**
	 * Closes only the handle stored by open(), without calling SQLiteOpenHelper.close(). open()
	 * must have run first, because mDb is null until then.
	 */
	@Override
	public void close() {
		mDb.close();
	}

}
