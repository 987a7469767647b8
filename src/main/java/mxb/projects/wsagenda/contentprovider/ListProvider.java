/*
 * Exposes the app's SQLite tables (turni, giorni, note, turniProjection, turni_alarm, luoghi,
 * priorita, set_turni, sveglie_attive, preferences, reperibilita, festivita) to other components
 * through one content authority, and maps each URI shape to a table and a filter. A static
 * UriMatcher turns each incoming URI into an integer code. Query, insert, delete and update each
 * switch on that code to pick the table, read key values from path segments and build the WHERE
 * text. They then run it on the database from the MyDatabase helper created in onCreate. Query
 * first checks any requested projection against a per-table column list in checkColumns. Query
 * registers each returned cursor for notifications on its URI, and each write that reaches the end
 * of its switch calls notifyChange on the URI it was given, which links reads and writes through
 * the ContentResolver.
 */
package mxb.projects.wsagenda.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.pref.PreferencesMetaData;

/**
 * Apart from the static matcher, the only state is the single database helper, so every method
 * depends on onCreate having run first.
 */
public class ListProvider extends ContentProvider {

  private static final String tag = "ListProvider";


  /**
   * Match codes that sURIMatcher returns for each registered pattern; query, insert, delete,
   * update and checkColumns all branch on them, so each value must stay distinct from the others
   * and from UriMatcher.NO_MATCH (-1). An unmatched URI yields NO_MATCH, which falls to the
   * default branches that throw IllegalArgumentException.
   */
  public static final int TURNI = 100;
  public static final int TURNO_ID = 110;
  public static final int GIORNI = 200;
  public static final int GIORNO_ID = 201;
  public static final int GIORNO_GIORNO = 202;
  public static final int GIORNI_GIORNO = 203;
  public static final int GIORNI_DAL_AL = 204;
  public static final int GIORNI_TURNI_SENZA_NOTE_DAL_AL = 205;
  public static final int NOTE = 400;
  public static final int NOTA_ID = 401;
  public static final int NOTE_NOTA = 402;
  public static final int NOTE_GIORNO_ORA_ALARM = 403;
  public static final int NOTE_GROUPED = 404;
  public static final int NOTE_DAL_AL = 405;
  public static final int NOTE_AND_GIORNI_DAL_AL = 406;
  public static final int NOTE_GIORNO_DA_ORA_A_ORA_ALARM = 407;
  public static final int NOTE_FOR_AGENDA = 408;
  public static final int TURNI_PROJECTION = 501;
  public static final int TURNI_PROJECTION_ID = 502;
  public static final int TURNI_PROJECTION_APPLY = 503;
  public static final int TURNI_ALARM_ID = 600;
  public static final int TURNI_ALARM_SELECT_ALL_ID = 601;
  public static final int TURNI_ALARM_SELECT_TURNO_ID = 602;
  public static final int TURNI_ALARM_SELECT_ACTIVE_ALARMS = 603;
  public static final int LUOGHI_ID = 700;
  public static final int LUOGHI_SELECT_ALL_ID = 701;
  public static final int PRIORITA_ID = 800;
  public static final int PRIORITA_SELECT_ALL_ID = 801;
  public static final int PRIORITA_PRIORITY_ID = 802;
  public static final int SET_TURNI_ID = 850;
  public static final int SET_TURNI_SELECT_ALL_ID = 851;
  public static final int REPAIR_DATABASE_ID = 999;
  public static final int SVEGLIE_ATTIVE_ID = 900;
  public static final int SVEGLIE_ATTIVE_SELECT_ALL_ID = 901;
  public static final int SVEGLIE_ATTIVE_ALARM_ID = 902;
  public static final int SELECT_PREFERENCES_ID = 300;
  public static final int INSERT_PREFERENCES_ID = 301;
  public static final int UPDATE_PREFERENCES_ID = 302;
  public static final int DELETE_PREFERENCES_ID = 303;
  public static final int REPERIBILITA_ID = 920;
  public static final int REPERIBILITA_ALL_ID = 921;
  public static final int REPERIBILITA_DEL_GIORNO_ID = 922;
  public static final int REPERIBILITA_CHECK_GIORNI_ID = 923;
  public static final int FESTIVITA_ID = 930;
  public static final int FESTIVITA_ALL_ID = 931;
  public static final int FESTIVITA_DEL_GIORNO_ID = 932;

  /**
   * Path prefixes that follow the authority; the static block adds # or * segments to them, and
   * the number and position of those segments decide which getPathSegments() index query reads.
   * NOTA_BASE_PATH and NOTA_ALARM_BASE_PATH span two segments, which moves their variable segments
   * to index 2 and later.
   */
  private static final String TURNI_BASE_PATH = "turni";
  private static final String GIORNI_BASE_PATH = "giorni";
  private static final String GIORNO_BASE_PATH = "giorno";
  private static final String GIORNI_GIORNO_BASE_PATH = "giorni_giorno";
  private static final String GIORNI_DAL_AL_BASE_PATH = "giorni_dal_al";
  private static final String GIORNI_TURNI_SENZA_NOTE_DAL_AL_BASE_PATH = "giorni_turni_senza_note";
  private static final String NOTE_BASE_PATH = "note";
  private static final String NOTA_BASE_PATH = "note" + "/" + "day";
  private static final String NOTA_ALARM_BASE_PATH = "note" + "/" + "alarm";
  private static final String NOTE_DAL_AL_BASE_PATH = "note_dal_al";
  private static final String NOTE_GROUPED_BASE_PATH = "note_group";
  private static final String NOTE_AND_GIORNI_DAL_AL_BASE_PATH = "note_and_giorni";
  private static final String NOTE_FOR_AGENDA_BASE_PATH = "note_agenda";
  private static final String SET_TURNI_BASE_PATH = "set_turni";
  private static final String TURNI_PROJECTION_BASE_PATH = "turniProjection";
  private static final String TURNI_PROJECTION_APPLY_BASE_PATH = "turniProjectionApply";
  private static final String LUOGHI_BASE_PATH = "luoghi";
  private static final String TURNI_ALARM_BASE_PATH = "turni_alarm";
  private static final String TURNI_ALARM_TURNO_BASE_PATH = "turni_alarm_turno";
  /**
   * Resolves to turni_alarm_active, a separate first segment, so it cannot collide with the
   * turni_alarm/# pattern.
   */
  private static final String TURNI_ALARM_ACTIVE_ALARMS_BASE_PATH = TURNI_ALARM_BASE_PATH + "_active";
  private static final String PRIORITA_BASE_PATH = "priorita";
  private static final String PRIORITA_PRIORITY_BASE_PATH = "priorita_prio_id";
  private static final String REPAIR_DATABASE_BASE_PATH = "repair_db";
  private static final String SVEGLIE_ATTIVE_BASE_PATH = "sveglie_attive";
  private static final String SVEGLIE_ATTIVE_ALARM_BASE_PATH = "sveglie_attive_alarm";
  private static final String SELECT_PREFERENCES_BASE_PATH = "select_preferences";
  private static final String INSERT_PREFERENCES_BASE_PATH = "insert_preferences";
  private static final String UPDATE_PREFERENCES_BASE_PATH = "update_preferences";
  private static final String DELETE_PREFERENCES_BASE_PATH = "delete_preferences";
  private static final String REPERIBILITA_BASE_PATH = "reperibilita";
  private static final String REPERIBILITA_DEL_GIORNO_BASE_PATH = "reperibilita_del_giorno";
  private static final String REPERIBILITA_CHECK_GIORNI_BASE_PATH = "reperibilita_check_giorni";
  private static final String FESTIVITA_BASE_PATH = "festivita";
  private static final String FESTIVITA_DEL_GIORNO_BASE_PATH = "festivita_del_giorno";

  public static final Uri TURNI_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + TURNI_BASE_PATH);
  public static final Uri GIORNI_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + GIORNI_BASE_PATH);
  public static final Uri GIORNO_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + GIORNO_BASE_PATH);
  public static final Uri GIORNI_GIORNO_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + GIORNI_GIORNO_BASE_PATH);
  public static final Uri GIORNI_DAL_AL_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + GIORNI_DAL_AL_BASE_PATH);
  public static final Uri NOTE_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + NOTE_BASE_PATH);
  public static final Uri NOTA_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + NOTA_BASE_PATH);
  public static final Uri NOTA_ALARM_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + NOTA_ALARM_BASE_PATH);
  public static final Uri NOTE_DAL_AL_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + NOTE_DAL_AL_BASE_PATH);
  public static final Uri NOTE_GROUPED_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + NOTE_GROUPED_BASE_PATH);
  public static final Uri NOTE_FOR_AGENDA_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + NOTE_FOR_AGENDA_BASE_PATH);
  public static final Uri NOTE_AND_GIORNI_DAL_AL_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + NOTE_AND_GIORNI_DAL_AL_BASE_PATH);
  public static final Uri GIORNI_TURNI_SENZA_NOTE_DAL_AL_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + GIORNI_TURNI_SENZA_NOTE_DAL_AL_BASE_PATH);
  public static final Uri TURNI_PROJECTION_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + TURNI_PROJECTION_BASE_PATH);
  public static final Uri TURNI_PROJECTION_APPLY_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + TURNI_PROJECTION_APPLY_BASE_PATH);
  public static final Uri TURNI_ALARM_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + TURNI_ALARM_BASE_PATH);
  public static final Uri TURNI_ALARM_TURNO_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + TURNI_ALARM_TURNO_BASE_PATH);
  public static final Uri TURNI_ALARM_ACTIVE_ALARMS_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + TURNI_ALARM_ACTIVE_ALARMS_BASE_PATH);
  public static final Uri LUOGHI_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + LUOGHI_BASE_PATH);
  public static final Uri PRIORITA_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + PRIORITA_BASE_PATH);
  public static final Uri PRIORITA_PRIORITY_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + PRIORITA_PRIORITY_BASE_PATH);
  public static final Uri SET_TURNI_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + SET_TURNI_BASE_PATH);
  public static final Uri REPAIR_DATABASE_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + REPAIR_DATABASE_BASE_PATH);
  public static final Uri SVEGLIE_ATTIVE_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + SVEGLIE_ATTIVE_BASE_PATH);
  public static final Uri SVEGLIE_ATTIVE_ALARM_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + SVEGLIE_ATTIVE_ALARM_BASE_PATH);
  public static final Uri SELECT_PREFERENCES_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + SELECT_PREFERENCES_BASE_PATH);
  public static final Uri INSERT_PREFERENCES_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + INSERT_PREFERENCES_BASE_PATH);
  public static final Uri DELETE_PREFERENCES_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + DELETE_PREFERENCES_BASE_PATH);
  public static final Uri UPDATE_PREFERENCES_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + UPDATE_PREFERENCES_BASE_PATH);
  public static final Uri REPERIBILITA_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + REPERIBILITA_BASE_PATH);
  public static final Uri REPERIBILITA_DEL_GIORNO_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + REPERIBILITA_DEL_GIORNO_BASE_PATH);
  public static final Uri REPERIBILITA_CHECK_GIORNI_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + REPERIBILITA_CHECK_GIORNI_BASE_PATH);
  public static final Uri FESTIVITA_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + FESTIVITA_BASE_PATH);
  public static final Uri FESTIVITA_DEL_GIORNO_CONTENT_URI = Uri.parse("content://mxb.projects.wsagenda.contentprovider.ListProvider/" + FESTIVITA_DEL_GIORNO_BASE_PATH);

  /**
   * MIME type strings made from the platform's vnd.android.cursor.dir and vnd.android.cursor.item
   * prefixes plus a table-named suffix.
   */
  public static final String GIORNI_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/giorni";
  public static final String GIORNI_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/giorni";
  public static final String TURNI_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/turni";
  public static final String TURNI_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/turni";
  public static final String NOTE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/note";
  public static final String NOTE_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/note";
  public static final String TURNI_PROJECTION_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/turniProjection";
  public static final String TURNI_PROJECTION_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/turniProjection";
  public static final String TURNI_ALARM_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/turni_alarm";
  public static final String TURNI_ALARM_TURNO_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/turni_alarm_turno";
  public static final String TURNI_ALARM_ACTIVE_ALARMS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/turni_alarm_active";
  public static final String LUOGHI_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/luoghi";
  public static final String PRIORITA_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/priorita";
  public static final String PRIORITA_PRIORITY_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/priorita_prio_id";
  public static final String SET_TURNI_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/set_turni";
  public static final String REPAIR_DATABASE_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/repair_db";
  public static final String SVEGLIE_ATTIVE_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/sveglie_attive";
  public static final String SVEGLIE_ATTIVE_ALARM_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/sveglie_attive_alarm";
  public static final String REPERIBILITA_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/reperibilita";
  public static final String REPERIBILITA_DEL_GIORNO_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/reperibilita_del_giorno";
  public static final String REPERIBILITA_CHECK_GIORNI_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/reperibilita_check_giorni";
  public static final String FESTIVITA_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/festivita";
  public static final String FESTIVITA_DEL_GIORNO_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/festivita_del_giorno";

  /**
   * Helper created in onCreate; each operation asks it for a writable database on every call, and
   * no SQLiteDatabase is cached on this object.
   */
  private MyDatabase mDB;

  /**
   * Maps authority plus path to a match code and starts from NO_MATCH, so unregistered URIs yield
   * -1. In the patterns, # matches one segment of digits and * one segment of any text. That lets
   * #-captured values go into SQL unquoted as numbers, while *-captured values are quoted with
   * sqlEscapeString or passed as bind arguments before they reach SQL.
   */
  private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", TURNI_BASE_PATH, TURNI);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", TURNI_BASE_PATH + "/#", TURNO_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", GIORNI_BASE_PATH, GIORNI);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", GIORNI_BASE_PATH + "/#", GIORNO_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", GIORNO_BASE_PATH + "/*", GIORNO_GIORNO); // wild card valore stringa -> *
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", GIORNI_GIORNO_BASE_PATH + "/*", GIORNI_GIORNO);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", GIORNI_DAL_AL_BASE_PATH + "/*/*", GIORNI_DAL_AL);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", NOTE_BASE_PATH, NOTE);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", NOTE_BASE_PATH + "/#", NOTA_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", NOTA_BASE_PATH + "/*", NOTE_NOTA);
    // note/alarm/<day>/<time> and note/alarm/<day>/<from>/<to> differ only in segment count, which
    // is enough for UriMatcher to keep them apart; the day segment must be all digits.
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", NOTA_ALARM_BASE_PATH + "/#/*", NOTE_GIORNO_ORA_ALARM);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", NOTA_ALARM_BASE_PATH + "/#/*/*", NOTE_GIORNO_DA_ORA_A_ORA_ALARM);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", NOTE_DAL_AL_BASE_PATH + "/*/*", NOTE_DAL_AL);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", NOTE_GROUPED_BASE_PATH, NOTE_GROUPED);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", NOTE_FOR_AGENDA_BASE_PATH, NOTE_FOR_AGENDA);
    // These take three trailing segments: a set_turni id, then the first and last day of the
    // range, which query reads at index 1, index 2 and the last segment.
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", NOTE_AND_GIORNI_DAL_AL_BASE_PATH + "/*/*/*", NOTE_AND_GIORNI_DAL_AL);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", GIORNI_TURNI_SENZA_NOTE_DAL_AL_BASE_PATH + "/*/*/*", GIORNI_TURNI_SENZA_NOTE_DAL_AL);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", TURNI_PROJECTION_BASE_PATH, TURNI_PROJECTION);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", TURNI_PROJECTION_BASE_PATH + "/#", TURNI_PROJECTION_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", TURNI_PROJECTION_APPLY_BASE_PATH + "/*", TURNI_PROJECTION_APPLY);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", TURNI_ALARM_BASE_PATH, TURNI_ALARM_SELECT_ALL_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", TURNI_ALARM_BASE_PATH + "/#", TURNI_ALARM_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", TURNI_ALARM_TURNO_BASE_PATH + "/#", TURNI_ALARM_SELECT_TURNO_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", TURNI_ALARM_ACTIVE_ALARMS_BASE_PATH + "/#/*/*", TURNI_ALARM_SELECT_ACTIVE_ALARMS);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", LUOGHI_BASE_PATH, LUOGHI_SELECT_ALL_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", LUOGHI_BASE_PATH + "/#", LUOGHI_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", PRIORITA_BASE_PATH, PRIORITA_SELECT_ALL_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", PRIORITA_BASE_PATH + "/#", PRIORITA_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", PRIORITA_PRIORITY_BASE_PATH + "/#", PRIORITA_PRIORITY_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", SET_TURNI_BASE_PATH, SET_TURNI_SELECT_ALL_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", SET_TURNI_BASE_PATH + "/#", SET_TURNI_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", REPAIR_DATABASE_BASE_PATH, REPAIR_DATABASE_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", SVEGLIE_ATTIVE_BASE_PATH, SVEGLIE_ATTIVE_SELECT_ALL_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", SVEGLIE_ATTIVE_BASE_PATH + "/#", SVEGLIE_ATTIVE_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", SVEGLIE_ATTIVE_ALARM_BASE_PATH + "/#", SVEGLIE_ATTIVE_ALARM_ID);
    // The bare path and path/# both map to SELECT_PREFERENCES_ID, and query never reads the
    // numeric segment, so it filters only by the caller's selection.
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", SELECT_PREFERENCES_BASE_PATH+"/#", SELECT_PREFERENCES_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", SELECT_PREFERENCES_BASE_PATH, SELECT_PREFERENCES_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", INSERT_PREFERENCES_BASE_PATH, INSERT_PREFERENCES_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", UPDATE_PREFERENCES_BASE_PATH+"/#", UPDATE_PREFERENCES_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", DELETE_PREFERENCES_BASE_PATH+"/#", DELETE_PREFERENCES_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", REPERIBILITA_BASE_PATH+"/#", REPERIBILITA_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", REPERIBILITA_BASE_PATH, REPERIBILITA_ALL_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", REPERIBILITA_DEL_GIORNO_BASE_PATH +"/#/*", REPERIBILITA_DEL_GIORNO_ID);
    // reperibilita_check_giorni/<own _id>/<set id>/<from>/<to>: the two # segments go unquoted
    // into the WHERE clause and the two * segments are escaped.
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", REPERIBILITA_CHECK_GIORNI_BASE_PATH +"/#/#/*/*", REPERIBILITA_CHECK_GIORNI_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", FESTIVITA_BASE_PATH+"/#", FESTIVITA_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", FESTIVITA_BASE_PATH, FESTIVITA_ALL_ID);
    sURIMatcher.addURI("mxb.projects.wsagenda.contentprovider.ListProvider", FESTIVITA_DEL_GIORNO_BASE_PATH +"/*", FESTIVITA_DEL_GIORNO_ID);
  }

  /**
   * Only builds the helper; no database is opened until the first operation calls
   * getWritableDatabase.
   */
  @Override
  public boolean onCreate() {
    mDB = new MyDatabase(getContext());
    return false;
  }


  /**
   * Builds a cursor for the matched URI in one of two ways. Most cases give queryBuilder a table
   * and a WHERE fragment. The join and group cases build a full SQL string in rawQuery, which
   * takes precedence and ignores projection and selectionArgs. REPAIR_DATABASE_ID runs the repair
   * routine instead and returns null. The method also returns null when the database cannot be
   * opened or SQLite rejects the statement, so callers must null-check the result.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    int uriType = sURIMatcher.match(uri);

    // Set only by the join and group branches; a non-null value means queryBuilder is bypassed
    // when the statement runs.
    String rawQuery = null;
    String groupBy = null;

    // Throws IllegalArgumentException before any SQL runs when a requested column is not in the
    // list checkColumns picks for this URI type; a null projection skips the check and selects
    // every column.
    if(projection!=null)
      checkColumns(projection, uriType);

    switch (uriType) {
      case TURNI:
        queryBuilder.setTables("turni");
        if (!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere(selection);
        break;
      // The # pattern guarantees the last segment is digits, so it goes into the clause unquoted;
      // the caller's selection is not appended here but still reaches queryBuilder.query below.
      case TURNO_ID:
        queryBuilder.setTables("turni");
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      case GIORNI:
        queryBuilder.setTables("giorni");
        if(!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere(selection);
        break;
      // The caller's selection is ANDed after the id test as raw text, so it must be a valid SQL
      // condition on its own.
      case GIORNO_ID:
        queryBuilder.setTables("giorni");
        if(!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere("_id=" + uri.getLastPathSegment()+" AND "+selection);
        else
          queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      // Exact-day lookup. sqlEscapeString wraps the segment in single quotes and doubles any quote
      // inside it, so ab'c becomes 'ab''c'.
      case GIORNO_GIORNO:
        queryBuilder.setTables("giorni");
        if(!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere("giorno="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())+" AND "+selection);
        else
          queryBuilder.appendWhere("giorno="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        break;
      // Path giorni_dal_al/<from>/<to>: getPathSegments() returns [giorni_dal_al, from, to], so
      // index 1 is the lower bound and the last segment is the upper bound, both inclusive. For
      // example, giorni_dal_al/105/230 produces giorno>='105' AND giorno<='230'.
      case GIORNI_DAL_AL:
        List<String> segmentsGiorniDalAl=uri.getPathSegments();
        queryBuilder.setTables("giorni");
        if(!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere("giorno>="+DatabaseUtils.sqlEscapeString(segmentsGiorniDalAl.get(1))+" AND giorno<="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())+" AND "+selection);
        else
          queryBuilder.appendWhere("giorno>="+DatabaseUtils.sqlEscapeString(segmentsGiorniDalAl.get(1))+" AND giorno<="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        break;
      // Finds the days of one shift set, within a range, that have no note. The LEFT OUTER JOIN
      // keeps every giorni row, and note.giorno IS NULL keeps only those with no matching note.
      // Segments are [base, set id, from, to]. The caller's selection is wrapped in parentheses
      // and ANDed, and a non-null sortOrder replaces the default day order. Readers must use the
      // aliased names giorni__id, giorni_giorno, giorni_ora_da and giorni_ora_a.
      case GIORNI_TURNI_SENZA_NOTE_DAL_AL:
        List<String> segmentsGiorniTurniSenzaNoteDalAl=uri.getPathSegments();
        rawQuery = "SELECT giorni._id AS giorni__id, giorni.giorno AS giorni_giorno, turno_id, turno2_id, set_turni_id, giorni.ora_da AS giorni_ora_da, giorni.ora_a AS giorni_ora_a, extra_nome " +
                " from giorni LEFT OUTER JOIN note ON note.giorno=giorni.giorno" +
                " WHERE giorni.set_turni_id=" + DatabaseUtils.sqlEscapeString(segmentsGiorniTurniSenzaNoteDalAl.get(1)) +
                " AND (giorni.giorno>=" + DatabaseUtils.sqlEscapeString(segmentsGiorniTurniSenzaNoteDalAl.get(2)) + " AND giorni.giorno<=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()) + ")" +
                " AND note.giorno IS NULL " +
                (selection != null ? " AND (" + selection + ")" : "") +
                " ORDER BY " + (sortOrder == null ? "giorni.giorno asc" : sortOrder);
        break;
      // Only the table is set; the caller's selection, selectionArgs and sortOrder are applied by
      // queryBuilder.query after the switch, as for the other table-only branches.
      case NOTE:
        queryBuilder.setTables("note");
        break;
      case NOTA_ID:
        queryBuilder.setTables("note");
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      // Path note/day/<day> returns the notes of exactly that day, with the caller's selection
      // ANDed when present, while delete on this same URI removes every note up to that day.
      case NOTE_NOTA:
        queryBuilder.setTables("note");
        if(!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere("giorno="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())+" AND "+selection);
        else
          queryBuilder.appendWhere("giorno="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        break;
      // Path note/alarm/<day>/<time>: segments are [note, alarm, day, time], so the day is index 2
      // and the time is the last segment. Only notes whose alarm_lock equals the text '-1' match.
      case NOTE_GIORNO_ORA_ALARM:
        List<String> segmentsNoteOraAlarm=uri.getPathSegments();
        queryBuilder.setTables("note");
        queryBuilder.appendWhere("giorno="+DatabaseUtils.sqlEscapeString(segmentsNoteOraAlarm.get(2))+
                                 " AND nota_ora="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())+
                                 " AND alarm_lock='-1'");
        break;
      // Adds a time window to the case above: index 3 is the inclusive start and the last segment
      // the inclusive end. So note/alarm/7/10/20 selects the day-7 notes with nota_ora from '10'
      // to '20' and alarm_lock '-1'.
      case NOTE_GIORNO_DA_ORA_A_ORA_ALARM:
        List<String> segmentsNoteGiornoDaOraAOraAlarm=uri.getPathSegments();
        queryBuilder.setTables("note");
        queryBuilder.appendWhere("giorno="+DatabaseUtils.sqlEscapeString(segmentsNoteGiornoDaOraAOraAlarm.get(2))+
                                 " AND nota_ora>="+DatabaseUtils.sqlEscapeString(segmentsNoteGiornoDaOraAOraAlarm.get(3))+" AND "+
                                         "nota_ora<="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())+
                                 " AND alarm_lock='-1'");
        break;
      // Returns one row per day. The inner SELECT orders all notes, GROUP BY giorno collapses each
      // day, and count(giorno) puts that day's note total in numero_note. The non-aggregated
      // columns come from one of that day's notes, as SQLite chooses it. The caller's projection,
      // selection and sortOrder have no effect on this branch.
      case NOTE_GROUPED:
        rawQuery = "SELECT count(giorno) as numero_note" +
                ", _id, giorno, " +
                "nota, luogo, " +
                "ora_da, ora_a, " +
                "nota_ora, image_url, " +
                "id_priorita, nota_alarm_on" +
                " FROM (" + "SELECT * FROM note ORDER BY " +
                      "giorno asc, id_priorita desc, nota_ora asc) AS note_TMP" +
                " GROUP BY giorno" +
                " ORDER BY giorno asc, " +
                            "id_priorita desc, " +
                            "nota_ora asc";
        break;
      // Lists every note with no grouping; _id is also exposed as numero_note, so the cursor has
      // the same column names as the NOTE_GROUPED result.
      case NOTE_FOR_AGENDA:
        rawQuery = "SELECT _id as numero_note" +
                ", _id, giorno, " +
                "nota, luogo, " +
                "ora_da, ora_a, " +
                "nota_ora, image_url, " +
                "id_priorita, nota_alarm_on" +
                " FROM note" +
                " ORDER BY giorno asc, id_priorita desc, nota_ora asc";
          break;
      // Segments are [note_dal_al, from, to], with both bounds inclusive; the caller's selection
      // is not appended here but still reaches queryBuilder.query.
      case NOTE_DAL_AL:
        List<String> segmentsNoteDalAl=uri.getPathSegments();
        queryBuilder.setTables("note");
        queryBuilder.appendWhere("giorno>=" + DatabaseUtils.sqlEscapeString(segmentsNoteDalAl.get(1)) + " AND " +
                "giorno<="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        break;
      // Lists the notes in a day range together with that day's giorni row for the chosen shift
      // set, if there is one. Putting set_turni_id in the ON clause rather than WHERE keeps notes
      // whose day has no row for that set; their giorni columns come back NULL. Segments are
      // [base, set id, from, to].
      case NOTE_AND_GIORNI_DAL_AL:
        List<String> segmentsNoteAndGiorniDalAl=uri.getPathSegments();
        // Both tables have _id and giorno, so these aliases give each a distinct cursor name.
        // Likewise note.ora_da and note.ora_a are left unaliased, while giorni's copies are
        // renamed giorni_ora_da and giorni_ora_a.
        String alias = "note._id AS note__id, " +
                       "giorni._id AS giorni__id, " +
                       "note.giorno AS note_giorno, " +
                       "giorni.giorno AS giorni_giorno";
        rawQuery = "SELECT " + alias +
                ", nota, nota_ora, " +
                "nota_alarm_on, cod_repeat, " +
                "cod_repeat_details, image_url, " +
                "note.ora_da, " +
                "note.ora_a, " +
                "luogo, contact_url, " +
                "id_priorita, sveglia_ringtone, " +
                "turno_id, turno2_id, set_turni_id, " +
                "giorni.ora_da AS giorni_ora_da, " +
                "giorni.ora_a AS giorni_ora_a, " +
                "extra_nome " +
                " from note LEFT OUTER JOIN giorni ON note.giorno=giorni.giorno AND giorni.set_turni_id=" + DatabaseUtils.sqlEscapeString(segmentsNoteAndGiorniDalAl.get(1)) +
                      " WHERE note.giorno>="+DatabaseUtils.sqlEscapeString(segmentsNoteAndGiorniDalAl.get(2))+" AND note.giorno<="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())+
                      (selection != null ? " AND (" + selection + ")" : "") +
                      " ORDER BY " + (sortOrder == null ? "note.giorno asc, nota_ora desc" : sortOrder);
        break;
      case TURNI_PROJECTION:
        queryBuilder.setTables("turniProjection");
        break;
      case TURNI_PROJECTION_ID:
        queryBuilder.setTables("turniProjection");
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      case TURNI_ALARM_ID:
        queryBuilder.setTables("turni_alarm");
        queryBuilder.appendWhere("_id="+uri.getLastPathSegment());
        break;
      case TURNI_ALARM_SELECT_ALL_ID:
        queryBuilder.setTables("turni_alarm");
        if (!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere(selection);
        break;
      // Filters one shift's alarms by the numeric last segment, compared with turno_id rather than
      // _id.
      case TURNI_ALARM_SELECT_TURNO_ID:
        List<String> SegmentTurnoAlarm = uri.getPathSegments();
        queryBuilder.setTables("turni_alarm");
        queryBuilder.appendWhere("turno_id=" + uri.getLastPathSegment());
        break;
      // Path turni_alarm_active/<turno>/<from>/<to>: returns that shift's alarms with
      // sveglia_on_flag 'on' whose sveglia_ora lies in the inclusive window from index 2 to the
      // last segment.
      case TURNI_ALARM_SELECT_ACTIVE_ALARMS:
        List<String> segmentsActiveTurnoAlarms=uri.getPathSegments();
        queryBuilder.setTables("turni_alarm");
        queryBuilder.appendWhere("turno_id=" + DatabaseUtils.sqlEscapeString(segmentsActiveTurnoAlarms.get(1)) + " AND sveglia_on_flag='on'" + " AND sveglia_ora>=" + DatabaseUtils.sqlEscapeString(segmentsActiveTurnoAlarms.get(2)) + " AND sveglia_ora<=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        break;
      case LUOGHI_SELECT_ALL_ID:
        queryBuilder.setTables("luoghi");
        break;
      case LUOGHI_ID:
        queryBuilder.setTables("luoghi");
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      case SET_TURNI_SELECT_ALL_ID:
        queryBuilder.setTables("set_turni");
        break;
      case SET_TURNI_ID:
        queryBuilder.setTables("set_turni");
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      case PRIORITA_ID:
        queryBuilder.setTables("priorita");
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      // Matches on id_priorita rather than _id, so priorita_prio_id/3 returns the rows with
      // id_priorita=3.
      case PRIORITA_PRIORITY_ID:
        queryBuilder.setTables("priorita");
        queryBuilder.appendWhere("id_priorita=" + uri.getLastPathSegment());
        break;
      case PRIORITA_SELECT_ALL_ID:
        queryBuilder.setTables("priorita");
        break;
      // No table is set because the repair branch after the switch handles this code and never
      // uses queryBuilder.
      case REPAIR_DATABASE_ID:
        break;
      case SVEGLIE_ATTIVE_ID:
        queryBuilder.setTables("sveglie_attive");
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      case SVEGLIE_ATTIVE_SELECT_ALL_ID:
        queryBuilder.setTables("sveglie_attive");
        if (!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere(selection);
        break;
      // Returns the stored alarms whose alarm_data_ora is at or below the numeric last segment;
      // delete on the same URI removes only those strictly below it.
      case SVEGLIE_ATTIVE_ALARM_ID:
        queryBuilder.setTables("sveglie_attive");
        queryBuilder.appendWhere("alarm_data_ora<=" + uri.getLastPathSegment());
        break;
      case SELECT_PREFERENCES_ID:
        queryBuilder.setTables("preferences");
        if (!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere(selection);
        break;
      case REPERIBILITA_ID:
        queryBuilder.setTables("reperibilita");
        if(!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere("_id=" + uri.getLastPathSegment()+" AND "+selection);
        else
          queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      case REPERIBILITA_ALL_ID:
        queryBuilder.setTables("reperibilita");
        if (!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere(selection);
        break;
      // Path reperibilita_del_giorno/<set id>/<day>: returns the periods of that set whose
      // inclusive range data_da..data_a contains the day. The set id is digits by the # pattern
      // and goes in unquoted, while the day is quoted.
      case REPERIBILITA_DEL_GIORNO_ID:
        List<String> segmentsReperibilitaDelGiorno = uri.getPathSegments();
        queryBuilder.setTables("reperibilita");
        String reperibilitaGiorno = DatabaseUtils.sqlEscapeString(segmentsReperibilitaDelGiorno.get(2));
        if(!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere("set_turni_id=" + segmentsReperibilitaDelGiorno.get(1) + " AND "
                                 + "data_da<=" + reperibilitaGiorno + " AND "
                                 + "data_a>=" + reperibilitaGiorno + " AND "
                                 + selection);
        else
          queryBuilder.appendWhere("set_turni_id=" + segmentsReperibilitaDelGiorno.get(1) + " AND "
                                 + "data_da<=" + reperibilitaGiorno + " AND "
                                 + "data_a>=" + reperibilitaGiorno
                                   );
        break;
      // Path reperibilita_check_giorni/<_id>/<set id>/<from>/<to>: finds other periods of the same
      // set that overlap from..to, leaving out the row with the given _id. Two ranges are disjoint
      // only if one ends before the other starts, so NOT (data_a < from OR data_da > to) tests for
      // overlap. For example, a stored 10..20 checked against 15..25 gives NOT (20<15 OR 10>25),
      // which is true, so the row is returned.
      case REPERIBILITA_CHECK_GIORNI_ID:
        List<String> segmentsReperibilitaCheckGiorni = uri.getPathSegments();
        queryBuilder.setTables("reperibilita");
        String reperibilitaCheckDa = DatabaseUtils.sqlEscapeString(segmentsReperibilitaCheckGiorni.get(3));
        String reperibilitaCheckA = DatabaseUtils.sqlEscapeString(segmentsReperibilitaCheckGiorni.get(4));
        if(!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere("_id<>" + segmentsReperibilitaCheckGiorni.get(1) + " AND "
                                 + "set_turni_id=" + segmentsReperibilitaCheckGiorni.get(2)
                                 + " AND NOT (data_a<" + reperibilitaCheckDa
                                 + " OR data_da>" + reperibilitaCheckA + ") AND "
                                 + selection);
        else
          queryBuilder.appendWhere("_id<>" + segmentsReperibilitaCheckGiorni.get(1) + " AND "
                                 + "set_turni_id=" + segmentsReperibilitaCheckGiorni.get(2)
                                 + " AND NOT (data_a<" + reperibilitaCheckDa
                                 + " OR data_da>" + reperibilitaCheckA + ")");
        break;
      case FESTIVITA_ID:
        queryBuilder.setTables("festivita");
        if (!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere("_id=" + uri.getLastPathSegment()+" AND "+selection);
        else
          queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
      case FESTIVITA_ALL_ID:
        queryBuilder.setTables("festivita");
        if (!TextUtils.isEmpty(selection))
          queryBuilder.appendWhere(selection);
        break;
      // Path festivita_del_giorno/<day>: the first four characters act as the year. For any other
      // year the day is also rewritten with year 2000, so 12345678 becomes 20005678, and a row
      // matches if its range covers either form. A day whose first four characters are already
      // 2000 tests only itself. A segment shorter than four characters throws
      // StringIndexOutOfBoundsException.
      case FESTIVITA_DEL_GIORNO_ID:
        List<String> segmentsFestivitaDelGiorno = uri.getPathSegments();
        queryBuilder.setTables("festivita");
        String FESTIVITA_DELGIORNO = segmentsFestivitaDelGiorno.get(1);
        // year 2000 marks festivities that recur every year
        String FESTIVITA_DELGIORNO_ANNO = Integer.toString(2000);
        // substring(4, length) keeps everything after the first four characters, so only the year
        // part changes.
        String FESTIVITA_DELGIORNO_DEFAULT = FESTIVITA_DELGIORNO_ANNO + FESTIVITA_DELGIORNO.substring(4, FESTIVITA_DELGIORNO.length());
        String festivitaGiornoLiteral = DatabaseUtils.sqlEscapeString(FESTIVITA_DELGIORNO);
        String festivitaDefaultLiteral = DatabaseUtils.sqlEscapeString(FESTIVITA_DELGIORNO_DEFAULT);
        if(!TextUtils.isEmpty(selection)) {
          if (FESTIVITA_DELGIORNO.substring(0, 4).equals(Integer.toString(2000)))
            queryBuilder.appendWhere(   "data_da<=" + festivitaGiornoLiteral + " AND " +
                                        "data_a>=" + festivitaGiornoLiteral + " AND " +
                                        selection);
          else
            queryBuilder.appendWhere("(" + "data_da<=" + festivitaGiornoLiteral + " AND " +
                                           "data_a>=" + festivitaGiornoLiteral + ") OR " +
                                     "(" + "data_da<=" + festivitaDefaultLiteral + " AND " +
                                           "data_a>=" + festivitaDefaultLiteral + ")" + " AND " +
                                     selection);
        }
        else {
          if (FESTIVITA_DELGIORNO.substring(0, 4).equals(Integer.toString(2000)))
            queryBuilder.appendWhere("data_da<=" + festivitaGiornoLiteral + " AND " +
                                     "data_a>=" + festivitaGiornoLiteral);
          else
            queryBuilder.appendWhere("(" + "data_da<=" + festivitaGiornoLiteral + " AND " +
                                           "data_a>=" + festivitaGiornoLiteral + ") OR " +
                                     "(" + "data_da<=" + festivitaDefaultLiteral + " AND " +
                                           "data_a>=" + festivitaDefaultLiteral + ")");
        }
        break;
      // Reached for NO_MATCH and for matched codes that have no read branch here, such as
      // GIORNI_GIORNO, TURNI_PROJECTION_APPLY and the insert, update and delete preference shapes.
      default:
        throw new IllegalArgumentException("SELECT: Unknown URI: "+uriType+", "+uri);
    }
    SQLiteDatabase db;
    // The database is opened after the switch, so an unknown URI throws before touching it; if
    // opening fails, the stack trace is printed and the caller gets a null cursor.
    try { db = mDB.getWritableDatabase(); }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    Cursor cursor = null;
    // A repair request returns null even when it succeeds; repair errors are printed and
    // swallowed.
    if (uriType == REPAIR_DATABASE_ID) {
      try {
        MyDatabase.repairDatabase(db);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      try {
        // A non-null rawQuery wins and runs with no bind arguments. Otherwise queryBuilder.query
        // ANDs its appended WHERE text with selection, binds selectionArgs and applies sortOrder.
        // groupBy is null on every path.
        cursor = rawQuery != null ? db.rawQuery(rawQuery, null) : queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
        // Makes the cursor report a change whenever notifyChange is called for this URI, as the
        // insert, update and delete methods below do after writing.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
      } catch (SQLiteException e) {
        e.printStackTrace();
        cursor = null;
      }
    }
    return cursor;
  }


  /**
   * Returns null for every URI.
   */
  @Override
  public String getType(Uri uri) {
    return null;
  }


  /**
   * Inserts values into the table chosen by the match code and returns a relative URI made of a
   * base path and the new row id, such as turni/42. It has no scheme or authority, so callers take
   * the id from its last segment. SQLiteDatabase.insert returns -1 on failure, which gives a path
   * ending in /-1, and observers are notified either way.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    String PATH;
    long id;
    int uriType = sURIMatcher.match(uri);
    SQLiteDatabase sqlDB = mDB.getWritableDatabase();
    switch (uriType) {
      case TURNI:
        id = sqlDB.insert("turni", null, values);
        PATH = TURNI_BASE_PATH;
        break;
      case GIORNI:
        id = sqlDB.insert("giorni", null, values);
        PATH = GIORNI_BASE_PATH;
        break;
      case NOTE:
        id = sqlDB.insert("note", null, values);
        PATH = NOTE_BASE_PATH;
        break;
      case TURNI_PROJECTION:
        id = sqlDB.insert("turniProjection", null, values);
        PATH = TURNI_PROJECTION_BASE_PATH;
        break;
      // The bare path and path/<id> both insert into the same table, and the id in the path is not
      // used; the same holds for the paired cases below.
      case TURNI_ALARM_ID:
      case TURNI_ALARM_SELECT_ALL_ID:
        id = sqlDB.insert("turni_alarm", null, values);
        PATH = TURNI_ALARM_BASE_PATH;
        break;
      case LUOGHI_ID:
      case LUOGHI_SELECT_ALL_ID:
        id = sqlDB.insert("luoghi", null, values);
        PATH = LUOGHI_BASE_PATH;
        break;
      case PRIORITA_ID:
      case PRIORITA_SELECT_ALL_ID:
        id = sqlDB.insert("priorita", null, values);
        PATH = PRIORITA_BASE_PATH;
        break;
      case SET_TURNI_ID:
      case SET_TURNI_SELECT_ALL_ID:
        id = sqlDB.insert("set_turni", null, values);
        PATH = SET_TURNI_BASE_PATH;
        break;
      case SVEGLIE_ATTIVE_ID:
      case SVEGLIE_ATTIVE_SELECT_ALL_ID:
        id = sqlDB.insert("sveglie_attive", null, values);
        PATH = SVEGLIE_ATTIVE_BASE_PATH;
        break;
      case INSERT_PREFERENCES_ID:
        id = sqlDB.insert("preferences", null, values);
        // The returned path uses insert_preferences, so the result reads insert_preferences/<id>
        // rather than a select path.
        PATH = INSERT_PREFERENCES_BASE_PATH;
        break;
      case REPERIBILITA_ALL_ID:
        id = sqlDB.insert("reperibilita", null, values);
        PATH = REPERIBILITA_BASE_PATH;
        break;
      case FESTIVITA_ALL_ID:
        id = sqlDB.insert("festivita", null, values);
        PATH = FESTIVITA_BASE_PATH;
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: "+"("+uriType+") "+uri);
    }
    // Notifies on the URI passed in, not on the returned row path, so cursors registered on that
    // URI are told to reload.
    getContext().getContentResolver().notifyChange(uri, null);
    return Uri.parse(PATH + "/" + id);
  }


  /**
   * Deletes the rows chosen by the match code and returns the count from SQLiteDatabase.delete.
   * Most id-style codes build a key test from the last segment and AND the caller's selection onto
   * it, binding selectionArgs only when a selection is present. Base-path codes pass selection
   * straight through, so a null selection removes every row of the table.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int uriType = sURIMatcher.match(uri);
    SQLiteDatabase sqlDB = mDB.getWritableDatabase();
    int numberRowsDeleted;
    switch (uriType) {
      case TURNI:
        numberRowsDeleted = sqlDB.delete("turni", selection, selectionArgs);
        break;
      case TURNI_PROJECTION:
        numberRowsDeleted = sqlDB.delete("turniProjection", selection, selectionArgs);
        break;
      case GIORNI:
        numberRowsDeleted = sqlDB.delete("giorni", selection, selectionArgs);
        break;
      case NOTE:
        numberRowsDeleted = sqlDB.delete("note", selection, selectionArgs);
        break;
      // The numeric last segment is compared with alarm_data_ora using strict less-than, while
      // query on this URI uses <=, so a row equal to the value is listed but not removed.
      case SVEGLIE_ATTIVE_ALARM_ID:
        String strIdSveglieAttiveAlarmId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete(
                  ("sveglie_attive"),
                  "alarm_data_ora<" + strIdSveglieAttiveAlarmId,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete(("sveglie_attive"),
                  selection + " and " + "alarm_data_ora<" + strIdSveglieAttiveAlarmId,
                  selectionArgs);
        }
        break;
      case SVEGLIE_ATTIVE_ID:
        String strIdSveglieAttiveId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete(("sveglie_attive"),
                  "_id=" + strIdSveglieAttiveId,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete(("sveglie_attive"),
                  selection + " and " + "_id=" + strIdSveglieAttiveId,
                  selectionArgs);
        }
        break;
      case TURNO_ID:
        String id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("turni",
                  "_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("turni",
                  selection + " and " + "_id=" + id,
                  selectionArgs);
        }
        break;
      case GIORNO_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("giorni",
                  "_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("giorni",
                  selection + " and " + "_id=" + id,
                  selectionArgs);
        }
        break;
      case GIORNO_GIORNO:
        // removes every day up to the given one
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("giorni",
                  "giorno<=" + DatabaseUtils.sqlEscapeString(id),
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("giorni",
                  selection + " or " + "giorno<=" + DatabaseUtils.sqlEscapeString(id),
                  selectionArgs);
        }
        break;
      // Removes only the rows whose giorno equals the quoted last segment.
      case GIORNI_GIORNO:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("giorni",
                  "giorno=" + DatabaseUtils.sqlEscapeString(id),
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("giorni",
                  selection + " and " + "giorno=" + DatabaseUtils.sqlEscapeString(id),
                  selectionArgs);
        }
        break;
      case NOTA_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("note",
                  "_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("note",
                  selection + " and " + "_id=" + id,
                  selectionArgs);
        }
        break;
      case NOTE_NOTA:
        // removes every note up to the given day
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("note",
                  "giorno<=" + DatabaseUtils.sqlEscapeString(id),
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("note",
                  selection + " or " + "giorno<=" + DatabaseUtils.sqlEscapeString(id),
                  selectionArgs);
        }
        break;
      case TURNI_PROJECTION_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("turniProjection",
                  "_id=" + id, null);
        } else {
          numberRowsDeleted = sqlDB.delete("turniProjection",
                  selection + " and " + "_id=" + id, selectionArgs);
        }
        break;
      case TURNI_ALARM_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("turni_alarm",
                  "_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("turni_alarm",
                  selection + " and " + "_id=" + id,
                  selectionArgs);
        }
        break;
      case TURNI_ALARM_SELECT_ALL_ID:
        numberRowsDeleted = sqlDB.delete("turni_alarm", selection, selectionArgs);
        break;
      // Removes every alarm of one shift, keyed by turno_id rather than _id.
      case TURNI_ALARM_SELECT_TURNO_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("turni_alarm",
                  "turno_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("turni_alarm",
                  selection + " and " + "turno_id=" + id,
                  selectionArgs);
        }
        break;
      case LUOGHI_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("luoghi",
                  "_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("luoghi",
                  selection + " and " + "_id=" + id,
                  selectionArgs);
        }
        break;
      case PRIORITA_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("priorita",
                  "_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("priorita",
                  selection + " and " + "_id=" + id,
                  selectionArgs);
        }
        break;
      case SET_TURNI_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("set_turni",
                  "_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("set_turni",
                  selection + " and " + "_id=" + id,
                  selectionArgs);
        }
        break;
      // Deletes the preferences row whose numeric _id is in the path; the caller's selection is
      // not applied.
      case DELETE_PREFERENCES_ID:
        String idRow = uri.getLastPathSegment();
        if (idRow != null) {
          numberRowsDeleted = sqlDB.delete("preferences", "_id=" + idRow, selectionArgs);
        } else {
          numberRowsDeleted = sqlDB.delete("preferences", null, selectionArgs);
        }
        break;
      case REPERIBILITA_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("reperibilita",
                  "_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("reperibilita",
                  selection + " and " + "_id=" + id,
                  selectionArgs);
        }
        break;
      case FESTIVITA_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("festivita",
                  "_id=" + id,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("festivita",
                  selection + " and " + "_id=" + id,
                  selectionArgs);
        }
        break;
      // With an empty selection every festivita row is removed; otherwise selection and
      // selectionArgs are passed through unchanged.
      case FESTIVITA_ALL_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsDeleted = sqlDB.delete("festivita",
                  null,
                  null);
        } else {
          numberRowsDeleted = sqlDB.delete("festivita",
                  selection,
                  selectionArgs);
        }
        break;
      // Codes without a delete branch, such as GIORNI_DAL_AL and the other range and join shapes,
      // throw here before anything is deleted or notified.
      default:
        throw new IllegalArgumentException("DELETE: Unknown or Invalid URI ("+uriType+") " + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return numberRowsDeleted;
  }


  /**
   * Updates the rows of the table chosen by the match code with values and returns the affected
   * row count. Id codes put the key test first and AND the caller's selection after it. Base-path
   * codes (TURNI, TURNI_PROJECTION, GIORNI, NOTE) pass selection through, so a null selection
   * updates every row of the table.
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    int uriType = sURIMatcher.match(uri);
    SQLiteDatabase sqlDB = mDB.getWritableDatabase();
    int numberRowsUpdated;
    switch (uriType) {
      case TURNI:
          numberRowsUpdated = sqlDB.update("turni",
                  values,
                  selection,
                  selectionArgs);
          break;
      case TURNI_PROJECTION:
        numberRowsUpdated = sqlDB.update("turniProjection",
                values,
                selection,
                selectionArgs);
        break;
      case TURNO_ID:
          String id = uri.getLastPathSegment();
          if (TextUtils.isEmpty(selection)) {
            numberRowsUpdated = sqlDB.update("turni",
                    values,
                    "_id=" + id,
                    null);
          } else {
            numberRowsUpdated = sqlDB.update("turni",
                    values,
                    "_id=" + id
                            + " and "
                            + selection,
                    selectionArgs);
          }
          break;
      case TURNI_PROJECTION_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsUpdated = sqlDB.update("turniProjection",
                  values,
                  "_id=" + id,
                  null);
        } else {
          numberRowsUpdated = sqlDB.update("turniProjection",
                  values,
                  "_id=" + id
                          + " and "
                          + selection,
                  selectionArgs);
        }
        break;
      // Writes one giorni row for the day in the last segment, with turno_id taken from values,
      // and binds both as arguments. With INSERT OR REPLACE, an existing row that violates a
      // uniqueness constraint is deleted and the new row inserted, so columns other than giorno
      // and turno_id take their defaults rather than keeping old values. The count is fixed at 1
      // because execSQL returns no row count.
      case TURNI_PROJECTION_APPLY:
        String strQuery = "INSERT OR REPLACE INTO giorni (giorno, turno_id) VALUES (?, ?);";
        sqlDB.execSQL(strQuery, new Object[] { uri.getLastPathSegment(), values.get("turno_id") });
        numberRowsUpdated = 1;
        break;
      case TURNI_ALARM_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsUpdated = sqlDB.update("turni_alarm",
                  values,
                  "_id="+ id,
                  null);
        } else {
          numberRowsUpdated = sqlDB.update("turni_alarm",
                  values,
                  "_id="+ id
                          + " and "
                          + selection,
                  selectionArgs);
        }
        break;
      case LUOGHI_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsUpdated = sqlDB.update("luoghi",
                  values,
                  "_id="+ id,
                  null);
        } else {
          numberRowsUpdated = sqlDB.update("luoghi",
                  values,
                  "_id="+ id
                          + " and "
                          + selection,
                  selectionArgs);
        }
        break;
      case PRIORITA_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsUpdated = sqlDB.update("priorita",
                  values,
                  "_id="+ id,
                  null);
        } else {
          numberRowsUpdated = sqlDB.update("priorita",
                  values,
                  "_id="+ id
                          + " and "
                          + selection,
                  selectionArgs);
        }
        break;
      case SET_TURNI_ID:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsUpdated = sqlDB.update("set_turni",
                  values,
                  "_id="+ id,
                  null);
        } else {
          numberRowsUpdated = sqlDB.update("set_turni",
                  values,
                  "_id="+ id
                          + " and "
                          + selection,
                  selectionArgs);
        }
        break;
      case GIORNI:
        numberRowsUpdated = sqlDB.update("giorni",
                                          values,
                                          selection,
                                          selectionArgs);
        break;
      case GIORNO_ID:
          id = uri.getLastPathSegment();
          if (TextUtils.isEmpty(selection)) {
            numberRowsUpdated = sqlDB.update("giorni",
                    values,
                    "_id=" + id,
                    null);
          } else {
            numberRowsUpdated = sqlDB.update("giorni",
                    values,
                    "_id=" + id
                            + " and "
                            + selection,
                    selectionArgs);
          }
          break;
      case GIORNI_GIORNO:
        id = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
          numberRowsUpdated = sqlDB.update("giorni",
                  values,
                  "giorno=" + DatabaseUtils.sqlEscapeString(id),
                  null);
        } else {
          numberRowsUpdated = sqlDB.update("giorni",
                  values,
                  "giorno=" + DatabaseUtils.sqlEscapeString(id)
                          + " and "
                          + selection,
                  selectionArgs);
        }
        break;
      case NOTE:
        numberRowsUpdated = sqlDB.update("note",
                values,
                selection,
                selectionArgs);
        break;
      case NOTA_ID:
          id = uri.getLastPathSegment();
          if (TextUtils.isEmpty(selection)) {
            numberRowsUpdated = sqlDB.update("note",
                    values,
                    "_id=" + id,
                    null);
          } else {
            numberRowsUpdated = sqlDB.update("note",
                    values,
                    "_id=" + id
                            + " and "
                            + selection,
                    selectionArgs);
          }
          break;
      // Args are passed only when a selection exists, so a call that supplies args with an empty
      // selection binds nothing; the same rule holds for the two cases below.
      case UPDATE_PREFERENCES_ID:
          numberRowsUpdated = sqlDB.update("preferences",
                  values,
                  "_id=" + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " and " + selection),
                  TextUtils.isEmpty(selection) ? null : selectionArgs);
          break;
      case REPERIBILITA_ID:
        id = uri.getLastPathSegment();
        numberRowsUpdated = sqlDB.update("reperibilita",
                values,
                "_id=" + id + (TextUtils.isEmpty(selection) ? "" : " and " + selection),
                TextUtils.isEmpty(selection) ? null : selectionArgs);
        break;
      case FESTIVITA_ID:
        id = uri.getLastPathSegment();
        numberRowsUpdated = sqlDB.update("festivita",
                values,
                "_id=" + id + (TextUtils.isEmpty(selection) ? "" : " and " + selection),
                TextUtils.isEmpty(selection) ? null : selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    // Notifies even when no row changed, so observers may requery after a zero-count update.
    getContext().getContentResolver().notifyChange(uri, null);
    return numberRowsUpdated;
  }


  /**
   * Picks the allowed column list for the URI type and rejects the projection unless every
   * requested name is in it. Matching is exact string equality on whole entries, so an expression
   * such as count(note.giorno) as numero_note passes only if spelled exactly as listed. Any type
   * not named in the branches falls back to the note columns.
   */
  private void checkColumns(String[] projection, int uriType) {
    String[] available;
    // REPAIR_DATABASE_ID is checked against the turni columns, although query reads no table for
    // it.
    if (uriType == TURNI || uriType == TURNO_ID || uriType == REPAIR_DATABASE_ID) {
      available = MyDatabase.TurniMetaData.projection;
    } else if (uriType == TURNI_ALARM_ID || uriType == TURNI_ALARM_SELECT_TURNO_ID || uriType == TURNI_ALARM_SELECT_ACTIVE_ALARMS || uriType == TURNI_ALARM_SELECT_ALL_ID) {
      available = MyDatabase.TurniAlarmMetaData.projection;
    } else if (uriType == GIORNI || uriType == GIORNO_ID ||  uriType == GIORNO_GIORNO ||  uriType == GIORNI_GIORNO ||  uriType == GIORNI_DAL_AL ||  uriType == TURNI_PROJECTION_APPLY ||  uriType == GIORNI_TURNI_SENZA_NOTE_DAL_AL) {
      available = MyDatabase.GiorniMetaData.projection;
    } else if ((uriType == NOTE_GROUPED) || (uriType == NOTE_FOR_AGENDA)) {
      // Literal list for the grouped and agenda queries. It includes numero_note and the count
      // expression as they may appear in a projection, but those queries run as raw SQL and ignore
      // the projection once it passes this check.
      available = new String[] {
              "giorno",
              "nota_ora",
              "nota_alarm_on",
              "nota",
              "luogo",
              "ora_da",
              "ora_a",
              "alarm_lock",
              "_id",
              "numero_note",
              "image_url",
              "contact_url",
              "count(note.giorno) as numero_note",
              "sveglia_ringtone",
              "cod_repeat",
              "cod_repeat_details",
              "giorno_backup"
      };
    } else if ((uriType == TURNI_PROJECTION) || (uriType == TURNI_PROJECTION_ID)) {
      available = new String[] {"turno_id", "turno2_id", "turno3_id", "_id"};
    } else if ((uriType == SET_TURNI_ID) || (uriType == SET_TURNI_SELECT_ALL_ID)) {
        available = MyDatabase.SetTurniMetaData.projection;
    } else if ((uriType == LUOGHI_ID) || (uriType == LUOGHI_SELECT_ALL_ID)) {
      available = MyDatabase.LuoghiMetaData.projection;
    } else if ((uriType == PRIORITA_ID) || (uriType == PRIORITA_PRIORITY_ID) || (uriType == PRIORITA_SELECT_ALL_ID)) {
      available = MyDatabase.PrioritaMetaData.projection;
    } else if ((uriType == SVEGLIE_ATTIVE_ID) || (uriType == SVEGLIE_ATTIVE_SELECT_ALL_ID) || (uriType == SVEGLIE_ATTIVE_ALARM_ID)) {
      available = MyDatabase.SveglieAttiveMetaData.projection;
    } else if ((uriType == SELECT_PREFERENCES_ID) || (uriType == DELETE_PREFERENCES_ID) || (uriType == INSERT_PREFERENCES_ID) || (uriType == UPDATE_PREFERENCES_ID)) {
      available = PreferencesMetaData.projection;
    } else if ((uriType == REPERIBILITA_ID) || (uriType == REPERIBILITA_ALL_ID) || (uriType == REPERIBILITA_DEL_GIORNO_ID) || (uriType == REPERIBILITA_CHECK_GIORNI_ID)) {
      available = MyDatabase.ReperibilitaMetaData.projection;
    } else if ((uriType == FESTIVITA_ID) || (uriType == FESTIVITA_ALL_ID) || (uriType == FESTIVITA_DEL_GIORNO_ID)) {
      available = MyDatabase.FestivitaMetaData.projection;
    } else {
      available = MyDatabase.NoteMetaData.projection;
    }

    if (projection != null) {
      // The sets drop duplicate names and order. An empty projection gives an empty set, which
      // containsAll accepts, so it passes.
      HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
      HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
      if (!availableColumns.containsAll(requestedColumns))
        throw new IllegalArgumentException("Unknown columns in projection");
    }
  }

}
