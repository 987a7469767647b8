/*
 * Static data-access helpers that move the app's agenda records (shifts, shift alarms, calendar
 * days, notes, priorities, places, shift sets, active alarms, on-call periods, holidays and the
 * preferences row) between plain data objects and the ListProvider content provider through the
 * Context's ContentResolver. Writers copy object fields into ContentValues and either insert, then
 * parse the new id from the returned URI's last path segment, or update a row addressed as base
 * URI plus "/" plus id. Readers query with a MyDatabase projection, position on the first row and
 * hand each row to a per-type FromCursor mapper. List readers return null rather than an empty
 * list when nothing matches or the query throws SQLiteException. Calendar-day reads are scoped to
 * one shift set through a "set_turni_id=N" selection built from MyPreferences, so the current-set
 * and alarm-set preferences decide which days callers see.
 */
package mxb.projects.wsagenda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import mxb.projects.utils.AlarmRepeat;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.FestivitaData;
import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.GiorniData;
import mxb.projects.wsagenda.NoteData;
import mxb.projects.wsagenda.PrioritaData;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.ReperibilitaData;
import mxb.projects.wsagenda.SetTurniData;
import mxb.projects.wsagenda.SveglieAttiveData;
import mxb.projects.wsagenda.TurniAlarmData;
import mxb.projects.wsagenda.TurniData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.pref.PreferencesData;
import mxb.projects.wsagenda.pref.PreferencesMetaData;

public class StoredProcedures {
	private final static String tag = "StoredProcedures";

	/**
	 * Inserts a shift and returns the new row id taken from the last path segment of the URI that
	 * insert returns. If insert returns null or that segment is not a number, the exception is
	 * printed and 0 is returned, so callers can treat 0 as a failed insert. pausa_dalle and
	 * pausa_alle are not written here, so a new row gets whatever defaults the table defines for
	 * them.
	 */
	public static int addRecordTurno(Context c, TurniData turno) {
		ContentValues cv = new ContentValues();
		cv.put("nome", turno.nome);
		cv.put("ora_da", turno.oraDa);
		cv.put("ora_a", turno.oraA);
		cv.put("colore", turno.colore);
		cv.put("sveglia_ora", turno.svegliaOra);
		cv.put("sveglia_on_flag", turno.svegliaOn);
		cv.put("sveglia_ringtone", turno.ringtone);
		// Every shift write in this class sets alarm_lock to -1, so inserting or saving a shift
		// always resets that column regardless of its earlier value.
		cv.put("alarm_lock", -1);
		cv.put("icon_id", turno.icon_id);
		cv.put("paga_oraria", turno.pagaOraria);
		cv.put("image_url", turno.imageUrl);
		cv.put("pausa_minuti", turno.pausaMinuti);
		cv.put("pausa_paga_oraria", turno.pausaPagaOraria);
		cv.put("holiday_paga_oraria", turno.holidayPagaOraria);
		// Boolean fields are handed to ContentValues as Booleans. When SQLite binds them they are
		// stored as 1 or 0, which is what the val == 1 tests in getTurniDataFromCursor expect.
		cv.put("is_holiday", turno.isHolyday);
		cv.put("disable", turno.disabled);

		Uri insertUri = c.getContentResolver().insert(ListProvider.TURNI_CONTENT_URI, cv);
		int newId = 0;
		try {
			// getLastPathSegment throws NullPointerException here when insert returned null, and
			// that exception is caught just below.
			String temp = insertUri.getLastPathSegment();
			newId = Integer.parseInt(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newId;
	}

	/**
	 * Rewrites the shift addressed by turno.id with the same columns addRecordTurno writes. The
	 * affected-row count from update is overwritten by turno.id at once, so the result is turno.id
	 * whenever update does not throw, even if no row had that id. It is 0 only when an exception
	 * was caught. pausa_dalle and pausa_alle are left as they are in the table.
	 */
	public static int updateRecordTurno(Context c, TurniData turno) {
		ContentValues cv = new ContentValues();
		cv.put("nome", turno.nome);
		cv.put("ora_da", turno.oraDa);
		cv.put("ora_a", turno.oraA);
		cv.put("colore", turno.colore);
		cv.put("sveglia_ora", turno.svegliaOra);
		cv.put("sveglia_on_flag", turno.svegliaOn);
		cv.put("sveglia_ringtone", turno.ringtone);
		cv.put("alarm_lock", -1);
		cv.put("icon_id", turno.icon_id);
		cv.put("paga_oraria", turno.pagaOraria);
		cv.put("image_url", turno.imageUrl);
		cv.put("pausa_minuti", turno.pausaMinuti);
		cv.put("pausa_paga_oraria", turno.pausaPagaOraria);
		cv.put("holiday_paga_oraria", turno.holidayPagaOraria);
		cv.put("is_holiday", turno.isHolyday);
		cv.put("disable", turno.disabled);
		int rec = 0;
		try {
			rec = c.getContentResolver().update(
					Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + turno.id),
					cv, null, null);
			// The row count is discarded here. Callers get the id back, not the number of rows
			// changed.
			rec = turno.id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Upsert keyed on the shift name. It asks only for _id of rows whose nome equals turno.nome.
	 * If the query throws SQLiteException or finds nothing, the shift is inserted. Otherwise the
	 * first returned id is written into the caller's turno.id and that row is updated. No sort
	 * order is given, so with two shifts of the same name which one is updated is up to the
	 * database. String.valueOf turns a null name into the text "null", so a null name matches a
	 * shift literally named null.
	 */
	public static int updateRecordTurnoByName(Context c, TurniData turno) {
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					ListProvider.TURNI_CONTENT_URI,
					new String[] { "_id" },
					"nome=" + DatabaseUtils.sqlEscapeString(String.valueOf(turno.nome)),
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return addRecordTurno(c, turno);
		}
		// Both the no-rows case and the query-failure case above fall back to an insert, so this
		// method always ends in either addRecordTurno or updateRecordTurno.
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return addRecordTurno(c, turno);
		}

		cursor.moveToFirst();
		// This changes the caller's object: after the call, turno.id holds the id of the row that
		// was updated.
		turno.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		cursor.close();
		return updateRecordTurno(c, turno);
	}

	/**
	 * Inserts an alarm entry linked to a shift through turno_id and returns the new id, or 0 when
	 * the returned URI is null or its last segment is not numeric. Like the shift writers, it
	 * always resets alarm_lock to -1.
	 */
	public static int addRecordTurnoAlarm(Context c, TurniAlarmData turno) {
		ContentValues cv = new ContentValues();
		cv.put("nome", turno.nome);
		cv.put("descrizione", turno.descrizione);
		cv.put("sveglia_ora", turno.svegliaOra);
		cv.put("sveglia_on_flag", turno.svegliaOn);
		cv.put("sveglia_ringtone", turno.ringtone);
		cv.put("alarm_lock", -1);
		cv.put("turno_id", turno.turno_id);
		cv.put("image_url", turno.imageUrl);
		cv.put("contact_url", turno.contact);

		Uri insertUri = c.getContentResolver().insert(ListProvider.TURNI_ALARM_CONTENT_URI,
				cv);
		int newId = 0;
		try {
			String temp = insertUri.getLastPathSegment();
			newId = Integer.parseInt(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newId;
	}

	/**
	 * Updates the alarm entry addressed by turno.id. As in updateRecordTurno, the row count is
	 * replaced by turno.id, so the result is the id unless update throws, in which case it is 0.
	 */
	public static int updateRecordTurnoAlarm(Context c, TurniAlarmData turno) {
		ContentValues cv = new ContentValues();
		cv.put("nome", turno.nome);
		cv.put("descrizione", turno.descrizione);
		cv.put("sveglia_ora", turno.svegliaOra);
		cv.put("sveglia_on_flag", turno.svegliaOn);
		cv.put("sveglia_ringtone", turno.ringtone);
		cv.put("alarm_lock", -1);
		cv.put("turno_id", turno.turno_id);
		cv.put("image_url", turno.imageUrl);
		cv.put("contact_url", turno.contact);

		int rec = 0;
		try {
			rec = c.getContentResolver().update(
					Uri.parse(ListProvider.TURNI_ALARM_CONTENT_URI + "/" + turno.id), cv,
					null, null);
			rec = turno.id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Same name-keyed upsert as updateRecordTurnoByName, applied to the shift-alarm table. A
	 * missing name or a failed query leads to an insert. Otherwise the first matching _id is
	 * copied into turno.id before the update.
	 */
	public static int updateRecordTurnoAlarmByName(Context c, TurniAlarmData turno) {
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					ListProvider.TURNI_ALARM_CONTENT_URI,
					new String[] { "_id" },
					"nome=" + DatabaseUtils.sqlEscapeString(String.valueOf(turno.nome)),
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return addRecordTurnoAlarm(c, turno);
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return addRecordTurnoAlarm(c, turno);
		}

		cursor.moveToFirst();
		turno.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		cursor.close();
		return updateRecordTurnoAlarm(c, turno);
	}

	/**
	 * Inserts one calendar day. The row holds up to three shift ids, the extra-time fields,
	 * permission minutes, a sickness flag, and set_turni_id, which says which shift set the day
	 * belongs to. Returns the new id, or 0 if it cannot be parsed from the returned URI.
	 */
	public static int addRecordGiorno(Context c, GiorniData giorno) {
		ContentValues cv = new ContentValues();
		cv.put("giorno", giorno.giorno);
		cv.put("paga_oraria", giorno.extraPagaOraria);
		cv.put("minuti_permesso", giorno.minutiPermesso);
		cv.put("ora_da", giorno.extraOraDa);
		cv.put("ora_a", giorno.extraOraA);
		cv.put("extra_nome", giorno.extraNome);
		cv.put("turno_id", giorno.turno1_id);
		cv.put("turno2_id", giorno.turno2_id);
		cv.put("turno3_id", giorno.turno3_id);
		cv.put("set_turni_id", giorno.set_turni_id);
		cv.put("malattia_flag", giorno.malattiaFlag);

		Uri insertUri = c.getContentResolver().insert(ListProvider.GIORNI_CONTENT_URI, cv);
		int newId = 0;
		try {
			String temp = insertUri.getLastPathSegment();
			newId = Integer.parseInt(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newId;
	}

	/**
	 * Updates the day addressed by giorno.id. Unlike the shift and alarm updaters, it returns
	 * giorno.id only when update reports at least one changed row. A missing row or an exception
	 * gives 0.
	 */
	public static int updateRecordGiorno(Context c, GiorniData giorno) {
		ContentValues cv = new ContentValues();
		cv.put("giorno", giorno.giorno);
		cv.put("paga_oraria", giorno.extraPagaOraria);
		cv.put("minuti_permesso", giorno.minutiPermesso);
		cv.put("ora_da", giorno.extraOraDa);
		cv.put("ora_a", giorno.extraOraA);
		cv.put("extra_nome", giorno.extraNome);
		cv.put("turno_id", giorno.turno1_id);
		cv.put("turno2_id", giorno.turno2_id);
		cv.put("turno3_id", giorno.turno3_id);
		cv.put("set_turni_id", giorno.set_turni_id);
		cv.put("malattia_flag", giorno.malattiaFlag);

		int rec = 0;
		try {
			int ret = c.getContentResolver().update(
					Uri.parse(ListProvider.GIORNI_CONTENT_URI + "/" + giorno.id), cv,
					null, null);
			// A result of 0 here means no row with that id exists, so callers can tell a missing
			// day from a successful save.
			if (ret > 0) {
				rec = giorno.id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Upsert keyed on the pair (day string, set_turni_id). The day is put in the GIORNO URI path
	 * and the set is filtered in the selection, so the same day in two different sets is two
	 * separate rows. If the query throws or finds no row, the day is inserted. Otherwise the found
	 * id is written into giorno.id and updateRecordGiorno is used, which returns 0 if that row
	 * disappears in between.
	 */
	public static int updateRecordGiornoByDay(Context c, GiorniData giorno) {
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					Uri.parse(ListProvider.GIORNO_CONTENT_URI + "/" + giorno.giorno),
					new String[] { "_id" },
					"set_turni_id=" + giorno.set_turni_id,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return addRecordGiorno(c, giorno);
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return addRecordGiorno(c, giorno);
		}

		cursor.moveToFirst();
		giorno.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		cursor.close();
		return updateRecordGiorno(c, giorno);
	}

	/**
	 * Inserts a note and returns its new id, or 0 on a null or non-numeric insert URI. The two
	 * repeat flags are packed into cod_repeat_details by AlarmRepeat.getCodRepeatDetailsString.
	 * getNoteDataFromCursor unpacks them with the matching AlarmRepeat getters, so both sides must
	 * keep using the same encoding. alarm_lock starts at -1 for every new note.
	 */
	public static int addRecordNota(Context c, NoteData nota) {
		ContentValues cv = new ContentValues();
		cv.put("giorno", nota.giorno);
		cv.put("nota_ora", nota.alarmOra);
		cv.put("nota_alarm_on", nota.alarmOn);
		cv.put("alarm_lock", -1);
		cv.put("ora_da", nota.oraDa);
		cv.put("ora_a", nota.oraA);
		cv.put("luogo", nota.luogo);
		cv.put("nota", nota.nota);
		cv.put("image_url", nota.imageUrl);
		cv.put("contact_url", nota.contact);
		cv.put("sveglia_ringtone", nota.ringtone);
		cv.put("cod_repeat", nota.alarmRepeatString);
		cv.put("cod_repeat_details",
				AlarmRepeat.getCodRepeatDetailsString(nota.alarmRepeatFerialiFlag,
						nota.alarmRepeatDeleteOldFlag));
		cv.put("giorno_backup", nota.giorno_backup);
		cv.put("id_priorita", nota.priority_id);
		Uri insertUri = c.getContentResolver().insert(ListProvider.NOTE_CONTENT_URI, cv);
		int noteId = 0;
		try {
			String temp = insertUri.getLastPathSegment();
			noteId = Integer.parseInt(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noteId;
	}

	public static ArrayList<TurniData> getTurniData(Context c, Uri todoUri) {
		ArrayList<TurniData> array_turno = new ArrayList<TurniData>();

		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri != null ? todoUri : ListProvider.TURNI_CONTENT_URI,
					MyDatabase.TurniMetaData.projection,
					null,
					null,
					"nome"
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			// The pre-built empty list is dropped on purpose, so "no shifts" always reaches
			// callers as null.
			array_turno = null;
		}
		else {
			cursor.moveToFirst();
			do {
				TurniData turno = getTurniDataFromCursor(c, cursor);
				array_turno.add(turno);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_turno;
	}

	/**
	 * Linear search for the list position of the shift whose id equals the argument. Returns the
	 * first match, or -1 for an empty list or no match. For example, shifts with ids [4, 7, 9] and
	 * id 7 give position 1, and id 8 gives -1.
	 */
	public static int getArrayTurniIndex(ArrayList<TurniData> array_turni, int id) {
		if (array_turni.size() == 0) {
			return -1;
		}
		int position = -1;
		for (int i = 0; i < array_turni.size(); i++) {
			if (array_turni.get(i).id == id) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Loads a single shift by id through the TURNI URI with the id appended. Returns null when no
	 * row exists or the query throws SQLiteException. Otherwise the first row is mapped with
	 * getTurniDataFromCursor and the cursor is closed.
	 */
	public static TurniData getTurniData(Context c, int turno_id) {
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + turno_id);
			cursor = c.getContentResolver().query(
					uri,
					MyDatabase.TurniMetaData.projection,
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return null;
		}

		cursor.moveToFirst();
		TurniData turno = getTurniDataFromCursor(c, cursor);
		cursor.close();
		return turno;
	}

	/**
	 * Maps the cursor's current row to a TurniData. The cursor must already be positioned on a row
	 * and must include every column named here. getColumnIndexOrThrow throws
	 * IllegalArgumentException for a missing column, so any projection passed in must cover at
	 * least these columns, as TurniMetaData.projection does for the readers above. The derived
	 * fields are computed last, after every raw column has been copied in, so anything they read
	 * from the object is already loaded.
	 */
	public static TurniData getTurniDataFromCursor(Context c, Cursor cursor) {
		TurniData turno = new TurniData();
		turno.id = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		// The stored colour string is passed through Functions.setColorTransparency with "FF"
		// before use, so the object never holds the raw column value.
		turno.colore = Functions.setColorTransparency(cursor.getString(cursor
				.getColumnIndexOrThrow("colore")), "FF");
		turno.nome = cursor.getString(cursor
				.getColumnIndexOrThrow("nome"));
		turno.icon_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("icon_id"));
		turno.oraDa = cursor.getString(cursor
				.getColumnIndexOrThrow("ora_da"));
		turno.oraA = cursor.getString(cursor
				.getColumnIndexOrThrow("ora_a"));
		turno.svegliaOn = cursor.getString(cursor
				.getColumnIndexOrThrow("sveglia_on_flag"));
		turno.svegliaOra = cursor.getString(cursor
				.getColumnIndexOrThrow("sveglia_ora"));
		turno.pagaOraria = cursor.getFloat(cursor
				.getColumnIndexOrThrow("paga_oraria"));
		turno.ringtone = cursor.getString(cursor
				.getColumnIndexOrThrow("sveglia_ringtone"));
		turno.pausaMinuti = cursor.getInt(cursor
				.getColumnIndexOrThrow("pausa_minuti"));
		turno.pausaPagaOraria = cursor.getFloat(cursor
				.getColumnIndexOrThrow("pausa_paga_oraria"));
		turno.holidayPagaOraria = cursor.getFloat(cursor
				.getColumnIndexOrThrow("holiday_paga_oraria"));
		// Only the stored value 1 counts as true. Any other number, including 0, gives false. The
		// disable column below follows the same rule.
		int val = cursor.getInt(cursor.getColumnIndexOrThrow("is_holiday"));
		turno.isHolyday = (val == 1);
		val = cursor.getInt(cursor.getColumnIndexOrThrow("disable"));
		turno.disabled = (val == 1);
		turno.alarmLock = cursor.getInt(cursor
				.getColumnIndexOrThrow("alarm_lock"));
		turno.pausaOraDa = cursor.getString(cursor
				.getColumnIndexOrThrow("pausa_dalle"));
		turno.pausaOraA = cursor.getString(cursor
				.getColumnIndexOrThrow("pausa_alle"));
		// setField_pausaMinuti is called here for its effect on the object and its return value is
		// ignored. insertOrUpdateTurno stores that return value in pausa_minuti.
		turno.setField_pausaMinuti();
		// The from/to label is built from the localized R.string.dalle and R.string.alle
		// resources, so the text depends on the device language.
		turno.dalleAlle = turno.setField_dalleAlle(c.getResources().getString(R.string.dalle),
				c.getResources().getString(R.string.alle));
		// minutiTotali is the span between oraDa and oraA, computed by DateTimeTools from the
		// "kk:mm" pattern and these two time strings.
		turno.minutiTotali = DateTimeTools.getDeltaMinutiFromTime("kk:mm",
				turno.oraDa, turno.oraA, true);

		return turno;
	}

	public static ArrayList<TurniAlarmData> getTurniAlarmData(Context c, Uri todoUri) {
		ArrayList<TurniAlarmData> array_turno = new ArrayList<TurniAlarmData>();

		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri != null ? todoUri : ListProvider.TURNI_ALARM_CONTENT_URI,
					MyDatabase.TurniAlarmMetaData.projection,
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			array_turno = null;
		}
		else {
			cursor.moveToFirst();
			do {
				TurniAlarmData turno = new TurniAlarmData();
				turno.id = cursor.getInt(cursor
						.getColumnIndexOrThrow("_id"));
				turno.turno_id = cursor.getInt(cursor
						.getColumnIndexOrThrow("turno_id"));
				turno.nome = cursor.getString(cursor
						.getColumnIndexOrThrow("nome"));
				turno.descrizione = cursor.getString(cursor
						.getColumnIndexOrThrow("descrizione"));
				turno.svegliaOn = cursor.getString(cursor
						.getColumnIndexOrThrow("sveglia_on_flag"));
				turno.svegliaOra = cursor
						.getString(cursor
								.getColumnIndexOrThrow("sveglia_ora"));
				array_turno.add(turno);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_turno;
	}

	/**
	 * Single-row version of getTurniAlarmData, addressed by id. It fills the same six fields and
	 * returns null when the row is missing or the query throws.
	 */
	public static TurniAlarmData getTurniAlarmData(Context c, int id) {
		Uri todoUri = Uri.parse(ListProvider.TURNI_ALARM_CONTENT_URI + "/" + id);
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri,
					MyDatabase.TurniAlarmMetaData.projection,
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return null;
		}

		cursor.moveToFirst();
		TurniAlarmData turno = new TurniAlarmData();
		turno.id = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		turno.turno_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("turno_id"));
		turno.nome = cursor.getString(cursor
				.getColumnIndexOrThrow("nome"));
		turno.descrizione = cursor.getString(cursor
				.getColumnIndexOrThrow("descrizione"));
		turno.svegliaOn = cursor.getString(cursor
				.getColumnIndexOrThrow("sveglia_on_flag"));
		turno.svegliaOra = cursor.getString(cursor
				.getColumnIndexOrThrow("sveglia_ora"));
		cursor.close();
		return turno;
	}

	/**
	 * Builds the selection for the shift set currently chosen in preferences. For example, a
	 * current set of 3 gives "set_turni_id=3". getCalendarData and getGiornoData use it as their
	 * default filter.
	 */
	public static String getSetTurniSelection(Context c) {
		return "set_turni_id=" +
				MyPreferences.getSettingCurrentSetTurni(c);
	}

	/**
	 * Same selection for an explicit set id, so callers can read a set other than the current one.
	 */
	public static String getSetTurniSelection(int id) {
		return "set_turni_id=" + id;
	}

	/**
	 * Chooses which set alarms are drawn from, based on the alarm-set preference. Any value other
	 * than 1 or 0 leaves the selection null. Passed to a query, a null selection applies no
	 * filter, so days from every set are returned.
	 */
	public static String getSetTurniSelectionForAlarms(Context c) {
		int pref = MyPreferences.getSettingSetTurniAlarm(c);
		String selection = null;
		if (pref == 1) {
			// alarms follow the current set
			selection = "set_turni_id=" +
					MyPreferences.getSettingCurrentSetTurni(c);
		} else if (pref == 0) {
			// alarms always come from the first set
			selection = "set_turni_id=1";
		}
		return selection;
	}

	public static ArrayList<GiorniData> getCalendarData(Context c, Uri todoUri,
			String sort, String select) {
		ArrayList<GiorniData> array_giorni = new ArrayList<GiorniData>();

		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri != null ? todoUri : ListProvider.GIORNI_CONTENT_URI,
					MyDatabase.GiorniMetaData.projection,
					select != null ? select : getSetTurniSelection(c),
					null,
					sort
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			array_giorni = null;
		}
		else {
			cursor.moveToFirst();
			do {
				GiorniData giorno = getGiorniDataFromCursor(c, cursor);
				array_giorni.add(giorno);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_giorni;
	}

	/**
	 * Same as getCalendarData, except that the default filter comes from
	 * getSetTurniSelectionForAlarms. When that returns null, days of all sets are returned.
	 */
	public static ArrayList<GiorniData> getCalendarDataForAlarms(Context c,
			Uri todoUri, String sort, String select) {
		ArrayList<GiorniData> array_giorni = new ArrayList<GiorniData>();

		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri != null ? todoUri : ListProvider.GIORNI_CONTENT_URI,
					MyDatabase.GiorniMetaData.projection,
					select != null ? select : getSetTurniSelectionForAlarms(c),
					null,
					sort
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			array_giorni = null;
		}
		else {
			cursor.moveToFirst();
			do {
				GiorniData giorno = getGiorniDataFromCursor(c, cursor);
				array_giorni.add(giorno);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_giorni;
	}

	/**
	 * Reads the day row for data_db inside the current set. data_db goes into the GIORNO URI path
	 * and the set goes into the selection. If several rows match, only the first is returned.
	 * Returns null when nothing matches or the query throws.
	 */
	public static GiorniData getGiornoData(Context c, String data_db) {
		Uri todoUri = Uri.parse(ListProvider.GIORNO_CONTENT_URI + "/" + data_db);
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri,
					MyDatabase.GiorniMetaData.projection,
					getSetTurniSelection(c),
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return null;
		}

		cursor.moveToFirst();
		GiorniData giorno = getGiorniDataFromCursor(c, cursor);
		cursor.close();
		return giorno;
	}

	/**
	 * Maps the current row to a GiorniData. turno3_id and set_turni_id are written by
	 * addRecordGiorno but are not loaded here, so objects read this way keep the default values
	 * for those fields. Empty extra times and an empty extra name are replaced with usable
	 * defaults so display code never sees them blank.
	 */
	public static GiorniData getGiorniDataFromCursor(Context c, Cursor cursor) {
		GiorniData giorno = new GiorniData();
		giorno.id = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		giorno.giorno = cursor.getString(cursor
				.getColumnIndexOrThrow("giorno"));
		giorno.turno1_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("turno_id"));
		giorno.turno2_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("turno2_id"));
		giorno.extraNome = cursor.getString(cursor
				.getColumnIndexOrThrow("extra_nome"));
		giorno.extraOraDa = cursor.getString(cursor
				.getColumnIndexOrThrow("ora_da"));
		giorno.extraOraA = cursor.getString(cursor
				.getColumnIndexOrThrow("ora_a"));
		giorno.extraPagaOraria = cursor.getFloat(cursor
				.getColumnIndexOrThrow("paga_oraria"));
		giorno.minutiPermesso = cursor.getInt(cursor
				.getColumnIndexOrThrow("minuti_permesso"));
		giorno.malattiaFlag = cursor.getInt(cursor
				.getColumnIndexOrThrow("malattia_flag"));
		// TextUtils.isEmpty is true for both null and "", so a column that was never filled and
		// one saved as an empty string both end up as "00:00".
		if (TextUtils.isEmpty(giorno.extraOraDa)) {
			giorno.extraOraDa = "00:00";
		}
		if (TextUtils.isEmpty(giorno.extraOraA)) {
			giorno.extraOraA = "00:00";
		}
		if (TextUtils.isEmpty(giorno.extraNome)) {
			// The default extra name is the localized R.string.overtime text, so it changes with
			// the device language and is not stored back in the database.
			giorno.extraNome = c.getResources().getString(R.string.overtime);
		}
		return giorno;
	}

	public static ArrayList<NoteData> getNoteData(Context c, Uri todoUri) {
		ArrayList<NoteData> array_note = new ArrayList<NoteData>();

		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri != null ? todoUri : ListProvider.NOTE_CONTENT_URI,
					MyDatabase.NoteMetaData.projection,
					null,
					null,
					"note.giorno asc"
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			array_note = null;
		}
		else {
			cursor.moveToFirst();
			do {
				NoteData nota = getNoteDataFromCursor(cursor);
				array_note.add(nota);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_note;
	}

	/**
	 * Loads one note by id. Returns null when the row is missing or the query throws.
	 */
	public static NoteData getNoteData(Context c, int nota_id) {
		Uri todoUri = Uri.parse(ListProvider.NOTE_CONTENT_URI + "/" + nota_id);
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri,
					MyDatabase.NoteMetaData.projection,
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return null;
		}

		cursor.moveToFirst();
		NoteData nota = getNoteDataFromCursor(cursor);
		cursor.close();
		return nota;
	}

	/**
	 * Finds the note alarm for a day and time. The URI carries the day, the time one hour earlier
	 * from DateTimeTools.HourBefore, and the requested time, and the provider decides which rows
	 * that window matches. With the sort by day and then alarm time, the first row is the earliest
	 * match and is the only one returned.
	 */
	public static NoteData getNoteAlarm(Context c, String giorno, String ora) {
		String prev_ora = DateTimeTools.HourBefore(ora);
		Uri todoUri = Uri.parse(ListProvider.NOTA_ALARM_CONTENT_URI + "/" + giorno + "/"
				+ prev_ora + "/" + ora);
		String sortBy = "giorno asc, nota_ora asc";
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri,
					MyDatabase.NoteMetaData.projection,
					null,
					null,
					sortBy
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return null;
		}

		cursor.moveToFirst();
		NoteData nota = getNoteDataFromCursor(cursor);
		cursor.close();
		return nota;
	}

	/**
	 * Returns the first note on the given day whose alarm time comes strictly after ora. The
	 * comparison is done on text, so it only orders correctly for zero-padded times of the same
	 * width. "09:05" sorts after "08:30", but "9:05" would also sort after "10:00".
	 */
	public static NoteData getNextNoteAlarm(Context c, String giorno, String ora) {
		Uri todoUri = Uri.parse(ListProvider.NOTA_CONTENT_URI + "/" + giorno);
		String where = "nota_ora>'" + ora + "'";
		String sort = "giorno asc, nota_ora asc";
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri,
					MyDatabase.NoteMetaData.projection,
					where,
					null,
					sort
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return null;
		}

		cursor.moveToFirst();
		NoteData nota = getNoteDataFromCursor(cursor);
		cursor.close();
		return nota;
	}

	/**
	 * Finds the earliest repeating note whose alarm is already due: the note is on a day before
	 * day, or on day itself with nota_ora at or before the current time, and it has alarm_lock=1.
	 * The current time is element 1 of DatabaseTools.getCurrentTimeDatabase. Both day and time are
	 * compared as text, so day must use the same format stored in giorno, such as the yyyyMMdd
	 * form getNoteCount builds. For example, with a current time of "14:00", a note on day at
	 * "13:59" matches and one at "14:01" does not.
	 */
	public static NoteData getNoteData_FirstExpiredAlarmRepeat(Context c, String day) {
		Uri todoUri = Uri.parse("" + ListProvider.NOTE_CONTENT_URI);
		String ora[] = DatabaseTools.getCurrentTimeDatabase();
		// cod_repeat>' ' keeps only notes with a repeat code. An empty string sorts below a single
		// space and a NULL comparison is never true, so notes without a repeat code are left out.
		String select = // search nota for this day with past alarm time
				"cod_repeat>' ' AND " +
				"(giorno<'" + day + "' OR " +
				"(giorno='" + day + "' AND " +
				"nota_ora <= '" + ora[1] + "')) AND " +
				"alarm_lock=1";
		// Only the day is sorted. Among several due notes on the same day, which one comes first
		// is not fixed.
		String sort = "giorno asc";
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri,
					MyDatabase.NoteMetaData.projection,
					select,
					null,
					sort
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return null;
		}

		cursor.moveToFirst();
		NoteData nota = getNoteDataFromCursor(cursor);
		cursor.close();
		return nota;
	}

	/**
	 * List version of getNoteData_FirstExpiredAlarmRepeat with the same due-and-locked selection
	 * and the same day ordering. Returns every matching note, or null when none match or the query
	 * throws.
	 */
	public static ArrayList<NoteData> getNoteData_ExpiredAlarmsRepeat(Context c, String day) {
		ArrayList<NoteData> array_note = new ArrayList<NoteData>();

		Uri todoUri = Uri.parse("" + ListProvider.NOTE_CONTENT_URI);
		String ora[] = DatabaseTools.getCurrentTimeDatabase();
		String select = // search nota for this day with past alarm time
				"cod_repeat>' ' AND " +
				"(giorno<'" + day + "' OR " +
				"(giorno='" + day + "' AND " +
				"nota_ora <= '" + ora[1] + "')) AND " +
				"alarm_lock=1";
		String sort = "giorno asc";
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri,
					MyDatabase.NoteMetaData.projection,
					select,
					null,
					sort
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			array_note = null;
		}
		else {
			cursor.moveToFirst();
			do {
				NoteData nota = getNoteDataFromCursor(cursor);
				array_note.add(nota);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_note;
	}

	/**
	 * Maps the current row to a NoteData. The two repeat flags are decoded from cod_repeat_details
	 * with the AlarmRepeat getters that mirror the encoder used on insert. cod_repeat, contact,
	 * place and note text are normalised from null to "", so callers can call string methods on
	 * them directly. oraDa, oraA, the image path and the ringtone can still be null.
	 */
	public static NoteData getNoteDataFromCursor(Cursor cursor) {
		NoteData nota = new NoteData();
		nota.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		nota.giorno = cursor.getString(cursor
				.getColumnIndexOrThrow("giorno"));
		nota.giorno_backup = cursor.getString(cursor
				.getColumnIndexOrThrow("giorno_backup"));
		nota.alarmOn = cursor
				.getString(cursor
						.getColumnIndexOrThrow("nota_alarm_on"));
		nota.alarmOra = cursor.getString(cursor
				.getColumnIndexOrThrow("nota_ora"));
		String alarmRepeat = cursor.getString(cursor
				.getColumnIndexOrThrow("cod_repeat_details"));
		nota.alarmRepeatFerialiFlag = AlarmRepeat.getAlarmRepeatFerialiFlag(alarmRepeat);
		nota.alarmRepeatDeleteOldFlag = AlarmRepeat.getAlarmRepeatDeleteOldFlag(alarmRepeat);
		String cod_repeat = cursor.getString(cursor
				.getColumnIndexOrThrow("cod_repeat"));
		// Normalising an empty or null code to "" keeps alarmRepeatString from ever being null,
		// which matters because insertOrUpdateNota writes it straight back.
		if (TextUtils.isEmpty(cod_repeat)) {
			cod_repeat = "";
		}
		nota.alarmRepeatString = cod_repeat;
		nota.contact = cursor.getString(cursor
				.getColumnIndexOrThrow("contact_url"));
		nota.luogo = cursor.getString(cursor
				.getColumnIndexOrThrow("luogo"));
		nota.oraDa = cursor.getString(cursor
				.getColumnIndexOrThrow("ora_da"));
		nota.oraA = cursor.getString(cursor
				.getColumnIndexOrThrow("ora_a"));
		nota.nota = cursor.getString(cursor
				.getColumnIndexOrThrow("nota"));
		nota.priority_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("id_priorita"));
		nota.imageUrl = cursor.getString(cursor
				.getColumnIndexOrThrow("image_url"));
		nota.alarm_lock = cursor.getInt(cursor
				.getColumnIndexOrThrow("alarm_lock"));
		nota.ringtone = cursor.getString(cursor
				.getColumnIndexOrThrow("sveglia_ringtone"));
		if (nota.contact == null) {
			nota.contact = "";
		}
		if (nota.luogo == null) {
			nota.luogo = "";
		}
		if (nota.nota == null) {
			nota.nota = "";
		}
		return nota;
	}

	/**
	 * Counts the notes of one day. A null or empty data falls back to today's date in yyyyMMdd
	 * form. Returns -1 when the query gives no cursor or throws SQLiteException. Otherwise it
	 * returns the row count, where 0 is a valid answer. Unlike the readers, it does not treat an
	 * empty cursor as a failure.
	 */
	public static int getNoteCount(Context c, String data) {
		int count = -1;
		String[] projection = { "_id" };

		Uri todoUri = Uri.parse(ListProvider.NOTA_CONTENT_URI + "/"
				+ (TextUtils.isEmpty(data) ? DateTimeTools.getCurrentDate("yyyyMMdd") : data));
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(todoUri, projection, null,
					null, null);
			if (null == cursor) {
				return count;
			}
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return count;
		}

		count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Loads one priority through the PRIORITA_PRIORITY URI with priority_id appended. There is no
	 * try/catch here, so an SQLiteException from the query reaches the caller instead of producing
	 * null. An empty result still returns null.
	 */
	public static PrioritaData getPriorityData(Context c, int priority_id) {
		Uri todoUri = Uri.parse(ListProvider.PRIORITA_PRIORITY_CONTENT_URI + "/" + priority_id);
		Cursor cursor = null;
		cursor = c.getContentResolver().query(
				todoUri,
				MyDatabase.PrioritaMetaData.projection,
				null,
				null,
				null
		);
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return null;
		}

		PrioritaData priority = null;
		cursor.moveToFirst();
		priority = new PrioritaData();
		priority.id = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		priority.priorita_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("id_priorita"));
		priority.nome = cursor.getString(cursor
				.getColumnIndexOrThrow("nome"));
		priority.colore = cursor.getString(cursor
				.getColumnIndexOrThrow("colore"));
		priority.ringtone = cursor.getString(cursor
				.getColumnIndexOrThrow("ringtone"));
		cursor.close();
		return priority;
	}

	public static ArrayList<PrioritaData> getPriorityData(Context c, Uri todoUri) {
		ArrayList<PrioritaData> array_priorita = null;

		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri != null ? todoUri : ListProvider.PRIORITA_CONTENT_URI,
					MyDatabase.PrioritaMetaData.projection,
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return array_priorita;
		}
		if (false == DatabaseTools.isCursorEmpty(cursor)) {
			array_priorita = new ArrayList<PrioritaData>();
			cursor.moveToFirst();
			do {
				PrioritaData data = new PrioritaData();
				data.id = cursor.getInt(cursor
						.getColumnIndexOrThrow("_id"));
				data.priorita_id = cursor.getInt(cursor
						.getColumnIndexOrThrow("id_priorita"));
				data.nome = cursor.getString(cursor
						.getColumnIndexOrThrow("nome"));
				data.colore = cursor.getString(cursor
						.getColumnIndexOrThrow("colore"));
				data.ringtone = cursor.getString(cursor
						.getColumnIndexOrThrow("ringtone"));
				array_priorita.add(data);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_priorita;
	}

	/**
	 * Linear search by the _id value held in PrioritaData.id, not by priorita_id. Returns the
	 * first match, or -1 for an empty list or no match. For example, priorities with ids [2, 5]
	 * and id 5 give position 1.
	 */
	public static int getArrayPrioritaIndex(ArrayList<PrioritaData> array_priorita, int id) {
		if (array_priorita.size() == 0) {
			return -1;
		}
		int position = -1;
		for (int i = 0; i < array_priorita.size(); i++) {
			if (array_priorita.get(i).id == id) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Inserts one priority row from loose values. The resulting id is not returned.
	 */
	public static void insertPriorita(Context c, int priorita_id, String nome,
			String colore, String ringtone) {
		ContentValues cv = new ContentValues();
		cv.put("nome", nome);
		cv.put("id_priorita", priorita_id);
		cv.put("colore", colore);
		cv.put("ringtone", ringtone);
		c.getContentResolver().insert(ListProvider.PRIORITA_CONTENT_URI, cv);
	}

	/**
	 * Inserts a shift from loose values with neutral defaults: zero pay rates, zero pause minutes,
	 * pause window "00:00" to "00:00", not disabled. isHoliday is turned into 1 or 0 explicitly.
	 * The new id is not returned.
	 */
	public static void insertTurno(Context c, String nome, String color,
			String oraDa, String oraA, String svegliaOra, String svegliaOn,
			String ringtone, int iconId, boolean isHoliday) {
		ContentValues cv = new ContentValues();
		cv.put("nome", nome);
		cv.put("ora_da", oraDa);
		cv.put("ora_a", oraA);
		cv.put("colore", color);
		cv.put("sveglia_ora", svegliaOra);
		cv.put("sveglia_on_flag", svegliaOn);
		cv.put("sveglia_ringtone", ringtone);
		cv.put("alarm_lock", -1);
		cv.put("icon_id", iconId);
		cv.put("paga_oraria", 0);
		cv.put("pausa_paga_oraria", 0);
		cv.put("holiday_paga_oraria", 0);
		cv.put("is_holiday", isHoliday?1:0);
		cv.put("disable", 0);
		cv.put("pausa_minuti", 0);
		cv.put("pausa_dalle", "00:00");
		cv.put("pausa_alle", "00:00");
		c.getContentResolver().insert(ListProvider.TURNI_CONTENT_URI, cv);
	}

	/**
	 * Saves a shift according to turno_id, not turno.id. A value of 0 or less inserts and returns
	 * the new id. A positive value updates that row and returns turno_id whether or not a row
	 * changed. Any exception, such as a null insert URI or a non-numeric id segment, is printed
	 * and the original turno_id is returned, so a failed insert gives back the same value of 0 or
	 * less that was passed in. Unlike the other shift writers, it also stores pausa_dalle and
	 * pausa_alle.
	 */
	public static int insertOrUpdateTurno(Context c, int turno_id, TurniData turno) {
		Uri uri;
		int rec = turno_id;

		ContentValues cv = new ContentValues();
		cv.put("nome", turno.nome);
		cv.put("ora_da", turno.oraDa);
		cv.put("ora_a", turno.oraA);
		cv.put("paga_oraria", turno.pagaOraria);
		cv.put("colore", turno.colore);
		cv.put("sveglia_ora", turno.svegliaOra);
		cv.put("sveglia_on_flag", turno.svegliaOn);
		cv.put("sveglia_ringtone", turno.ringtone);
		cv.put("alarm_lock", -1);
		cv.put("icon_id", turno.icon_id);
		cv.put("holiday_paga_oraria", turno.holidayPagaOraria);
		cv.put("pausa_paga_oraria", turno.pausaPagaOraria);
		// pausa_minuti is stored from the return value of setField_pausaMinuti rather than from
		// turno.pausaMinuti, so the stored value is whatever that method works out at save time.
		cv.put("pausa_minuti", turno.setField_pausaMinuti());
		cv.put("is_holiday", turno.isHolyday);
		cv.put("disable", turno.disabled);
		cv.put("pausa_dalle", turno.pausaOraDa);
		cv.put("pausa_alle", turno.pausaOraA);

		try {
			// The id URI is built before the branch but is used only for the update.
			uri = Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + turno_id);
			if (turno_id <= 0) {
				// add turno
				rec = Integer
						.parseInt(c.getContentResolver()
								.insert(ListProvider.TURNI_CONTENT_URI, cv)
								.getLastPathSegment().toString());
			} else {
				// update turno
				c.getContentResolver().update(uri, cv, null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Deletes a note together with its attached files. The image path and ringtone are read first,
	 * and any that are set are removed through Functions before the row is deleted, because the
	 * paths can no longer be read once the row is gone. Returns the row count from delete, which
	 * is 0 when no note had that id.
	 */
	public static int deleteNota(Context context, int nota_id) {
		Uri uri = Uri.parse(ListProvider.NOTE_CONTENT_URI + "/" + nota_id);
		// check if there are images and/or ringtones to care about
		String[] projection = { "image_url", "sveglia_ringtone" };
		Cursor cursor = context.getContentResolver().query(uri,
				projection, null, null, null);
		if (true != DatabaseTools.isCursorEmpty(cursor)) {
			cursor.moveToFirst();
			String path = cursor.getString(cursor
					.getColumnIndexOrThrow("image_url"));
			if (!TextUtils.isEmpty(path)) {
				Functions.deleteNoteImage(path);
			}
			String snd = cursor.getString(cursor
					.getColumnIndexOrThrow("sveglia_ringtone"));
			if (!TextUtils.isEmpty(snd)) {
				Functions.deleteNoteRingtone(snd);
			}
			cursor.close();
		}
		return context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Saves a note using the same rule as insertOrUpdateTurno. An id of 0 or less inserts and
	 * returns the new id. A positive id updates that row and returns it unchanged. An exception
	 * leaves the input id as the result. alarm_lock is reset to -1 on every save, and the repeat
	 * flags are re-encoded with AlarmRepeat.
	 */
	public static int insertOrUpdateNota(Context c, int nota_id, NoteData nota) {
		Uri uri;
		int rec = nota_id;

		ContentValues cv = new ContentValues();
		cv.put("giorno", nota.giorno);
		cv.put("giorno_backup", nota.giorno_backup);
		cv.put("nota_ora", nota.alarmOra);
		cv.put("nota_alarm_on", nota.alarmOn);
		cv.put("alarm_lock", -1);
		cv.put("ora_da", nota.oraDa);
		cv.put("ora_a", nota.oraA);
		cv.put("luogo", nota.luogo);
		cv.put("nota", nota.nota);
		cv.put("image_url", nota.imageUrl);
		cv.put("contact_url", nota.contact);
		cv.put("sveglia_ringtone", nota.ringtone);
		cv.put("cod_repeat", nota.alarmRepeatString);
		cv.put("cod_repeat_details",
				AlarmRepeat.getCodRepeatDetailsString(nota.alarmRepeatFerialiFlag,
						nota.alarmRepeatDeleteOldFlag));
		cv.put("giorno_backup", nota.giorno_backup);
		cv.put("id_priorita", nota.priority_id);

		try {
			uri = Uri.parse(ListProvider.NOTE_CONTENT_URI + "/" + nota_id);
			if (nota_id <= 0) {
				// add nota
				rec = Integer
						.parseInt(c.getContentResolver()
								.insert(ListProvider.NOTE_CONTENT_URI, cv)
								.getLastPathSegment().toString());
			} else {
				// update nota
				c.getContentResolver().update(uri, cv, null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Adds a place only when no existing place already contains the address. An empty or null
	 * address returns 0 at once. When any stored place matches, nothing is inserted and 0 is
	 * returned, so a positive result only ever means a new place was just created. The new place's
	 * name is built from the address by Functions.creaNomeLuogo.
	 */
	public static int insertLuogoIfNew(Context c, String indirizzo) {
		int luogoId = 0;
		if (!TextUtils.isEmpty(indirizzo)) {
			Uri uri = ListProvider.LUOGHI_CONTENT_URI;
			// The address is matched as a substring with LIKE and %...%. sqlEscapeString only
			// doubles quotes, so a % or _ typed in the address still acts as a LIKE wildcard. For
			// example, a stored name "Casa" with address "Via Roma 1" gives nome_indirizzo "Casa
			// Via Roma 1", and the input "Roma 1" matches it.
			String where = "nome_indirizzo LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + indirizzo + "%");
			// The WHERE clause filters on the computed alias nome_indirizzo. SQLite lets a WHERE
			// clause refer to an alias from the result columns, which is why the concatenation is
			// declared in the projection.
			String[] columns = { "_id",
					"nome",
					"indirizzo",
					"(nome || ' ' || indirizzo) as nome_indirizzo"
			};
			Cursor cursor = c.getContentResolver().query(
					uri,
					columns,
					where,
					null,
					null
			);
			if (true == DatabaseTools.isCursorEmpty(cursor)) {
				// indirizzo is new, add it to the list
				String nome = Functions.creaNomeLuogo(indirizzo);
				ContentValues cv = new ContentValues();
				cv.put("indirizzo", indirizzo);
				cv.put("nome", nome);
				luogoId = Integer.parseInt(c.getContentResolver()
						.insert(ListProvider.LUOGHI_CONTENT_URI, cv)
						.getLastPathSegment().toString());
			}
			else {
				cursor.close();
			}
		}
		return luogoId;
	}

	/**
	 * Counts shift sets. The result is 0 when the table is empty or the query throws
	 * SQLiteException, so a return of 0 cannot tell those two cases apart.
	 */
	public static int getSetTurniCount(Context c) {
		int setTurniCount = 0;
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					ListProvider.SET_TURNI_CONTENT_URI,
					MyDatabase.SetTurniMetaData.projection,
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return setTurniCount;
		}

		if (false == DatabaseTools.isCursorEmpty(cursor)) {
			cursor.moveToFirst();
			setTurniCount = cursor.getCount();
			cursor.close();
		}
		return setTurniCount;
	}

	public static ArrayList<SetTurniData> getSetTurniData(Context c, Uri todoUri) {
		ArrayList<SetTurniData> array_setTurni = null;

		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri != null ? todoUri : ListProvider.SET_TURNI_CONTENT_URI,
					MyDatabase.SetTurniMetaData.projection,
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return array_setTurni;
		}
		if (false == DatabaseTools.isCursorEmpty(cursor)) {
			array_setTurni = new ArrayList<SetTurniData>();
			cursor.moveToFirst();
			do {
				SetTurniData data = new SetTurniData();
				data.id = cursor.getInt(cursor
						.getColumnIndexOrThrow("_id"));
				data.gCalendar_syncWhat = cursor.getInt(cursor
						.getColumnIndexOrThrow("gcal_what"));
				data.gCalendar_id = cursor.getInt(cursor
						.getColumnIndexOrThrow("gcal_id"));
				data.nome = cursor.getString(cursor
						.getColumnIndexOrThrow("nome"));
				data.gCalendar_name = cursor.getString(cursor
						.getColumnIndexOrThrow("gcal_name"));
				data.gCalendar_account = cursor.getString(cursor
						.getColumnIndexOrThrow("gcal_account"));
				int val = cursor.getInt(cursor
						.getColumnIndexOrThrow("include_report"));
				data.includeInReport = (val == 1);
				val = cursor.getInt(cursor
						.getColumnIndexOrThrow("gcal_sync"));
				data.gCalendar_sync = (val == 1);
				val = cursor.getInt(cursor
						.getColumnIndexOrThrow("default_set"));
				data.defaultSet = (val == 1);

				array_setTurni.add(data);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_setTurni;
	}

	/**
	 * Loads one shift set by id, including its colour. Returns null when the row is missing. There
	 * is no try/catch, so an SQLiteException reaches the caller.
	 */
	public static SetTurniData getSetTurniData(Context c, int id) {
		SetTurniData data = null;
		Uri todoUri = Uri.parse(ListProvider.SET_TURNI_CONTENT_URI + "/" + id);
		Cursor cursor = null;
		cursor = c.getContentResolver().query(
				todoUri,
				MyDatabase.SetTurniMetaData.projection,
				null,
				null,
				null
		);
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return null;
		}

		cursor.moveToFirst();
		data = new SetTurniData();
		data.id = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		data.gCalendar_syncWhat = cursor.getInt(cursor
				.getColumnIndexOrThrow("gcal_what"));
		data.gCalendar_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("gcal_id"));
		data.nome = cursor.getString(cursor
				.getColumnIndexOrThrow("nome"));
		data.color = cursor.getString(cursor
				.getColumnIndexOrThrow("colore"));
		data.gCalendar_name = cursor.getString(cursor
				.getColumnIndexOrThrow("gcal_name"));
		data.gCalendar_account = cursor.getString(cursor
				.getColumnIndexOrThrow("gcal_account"));
		int val = cursor.getInt(cursor
				.getColumnIndexOrThrow("include_report"));
		data.includeInReport = (val == 1);
		val = cursor.getInt(cursor
				.getColumnIndexOrThrow("gcal_sync"));
		data.gCalendar_sync = (val == 1);
		val = cursor.getInt(cursor
				.getColumnIndexOrThrow("default_set"));
		data.defaultSet = (val == 1);
		cursor.close();
		return data;
	}

	/**
	 * Saves a shift set. A positive id updates that row and returns the id. Otherwise it inserts
	 * and returns the new id. Any exception on either path gives 0, unlike insertOrUpdateTurno,
	 * which keeps the input id. gcal name, gcal account and colour are written only when they are
	 * not null, so an update with a null value leaves the stored value in place rather than
	 * clearing it.
	 */
	public static int insertOrUpdateSetTurniData(Context c, SetTurniData setTurniData) {
		Uri uri;
		int rec = setTurniData.id;

		ContentValues cv = new ContentValues();
		cv.put("nome", setTurniData.nome);
		if(setTurniData.gCalendar_name != null)
			cv.put("gcal_name", setTurniData.gCalendar_name);
		if(setTurniData.gCalendar_account != null)
			cv.put("gcal_account", setTurniData.gCalendar_account);
		if(setTurniData.color != null)
			cv.put("colore", setTurniData.color);
		// The three flags are stored as 1 or 0 to match the val == 1 checks in both
		// getSetTurniData readers.
		cv.put("include_report", setTurniData.includeInReport?1:0);
		cv.put("gcal_sync", setTurniData.gCalendar_sync?1:0);
		cv.put("default_set", setTurniData.defaultSet?1:0);
		cv.put("gcal_what", setTurniData.gCalendar_syncWhat);
		cv.put("gcal_id", setTurniData.gCalendar_id);

		if (rec > 0) {
			// update
			try {
				uri = Uri.parse(ListProvider.SET_TURNI_CONTENT_URI + "/"
						+ rec);
				c.getContentResolver().update(uri, cv, null, null);
			} catch (Exception e) {
				rec = 0;
				e.printStackTrace();
			}
		} else {
			// add
			try {
				Uri inserted_uri = c.getContentResolver().insert(
						ListProvider.SET_TURNI_CONTENT_URI, cv);
				String idStr = inserted_uri.getLastPathSegment();
				rec = Integer.parseInt(idStr);
			} catch (Exception e) {
				rec = 0;
				e.printStackTrace();
			}
		}
		return rec;
	}

	/**
	 * Deletes a shift set. Any id of 1 or less is refused with -1, which keeps set 1 in place as
	 * the set alarms fall back to when the alarm-set preference is 0. The set's days are removed
	 * through deleteGiorni only when the set row was really deleted and delete is true. With
	 * delete false, the days stay and still carry the removed set's id. For example, id 3 with
	 * delete true and 1 row deleted also removes every day with set_turni_id=3.
	 */
	public static int deleteSetTurni(Context context, int set_turni_id, boolean delete) {
		int rowsAffected;
		// the first set cannot be deleted
		if (set_turni_id <= 1) {
			rowsAffected = -1;
		} else {
			Uri uri = Uri.parse(ListProvider.SET_TURNI_CONTENT_URI + "/" + set_turni_id);
			rowsAffected = context.getContentResolver().delete(uri, null, null);
			if (rowsAffected > 0 && delete) {
				deleteGiorni(context, set_turni_id);
			}
		}
		return rowsAffected;
	}

	/**
	 * Read-modify-write on the set currently chosen in preferences. It needs that set's row to
	 * exist, because getSetTurniData returns null for a missing set and the field assignment needs
	 * an object. The five setters that follow work the same way.
	 */
	public static void setCurrentSetTurniColor(Context c, String color) {
		int set_turni_id = MyPreferences.getSettingCurrentSetTurni(c);
		SetTurniData data = getSetTurniData(c, set_turni_id);
		data.color = color;
		insertOrUpdateSetTurniData(c, data);
	}

	public static void setCurrentSetTurniGCal_sync(Context c, boolean gCalendar_sync) {
		int set_turni_id = MyPreferences.getSettingCurrentSetTurni(c);
		SetTurniData data = getSetTurniData(c, set_turni_id);
		data.gCalendar_sync = gCalendar_sync;
		insertOrUpdateSetTurniData(c, data);
	}

	/**
	 * Passing null here leaves the stored gcal name unchanged, because insertOrUpdateSetTurniData
	 * skips null strings, so this setter cannot clear the name.
	 */
	public static void setCurrentSetTurniGCal_name(Context c, String gCalendar_name) {
		int set_turni_id = MyPreferences.getSettingCurrentSetTurni(c);
		SetTurniData data = getSetTurniData(c, set_turni_id);
		data.gCalendar_name = gCalendar_name;
		insertOrUpdateSetTurniData(c, data);
	}

	/**
	 * As with the name, a null account is skipped on save, so the stored account stays as it was.
	 */
	public static void setCurrentSetTurniGCal_account_name(Context c, String account_name) {
		int set_turni_id = MyPreferences.getSettingCurrentSetTurni(c);
		SetTurniData data = getSetTurniData(c, set_turni_id);
		data.gCalendar_account = account_name;
		insertOrUpdateSetTurniData(c, data);
	}

	public static void setCurrentSetTurniGCal_id(Context c, int gCalendar_id) {
		int set_turni_id = MyPreferences.getSettingCurrentSetTurni(c);
		SetTurniData data = getSetTurniData(c, set_turni_id);
		data.gCalendar_id = gCalendar_id;
		insertOrUpdateSetTurniData(c, data);
	}

	public static void setCurrentSetTurniGCal_sync_what(Context c, int gCalendar_syncWhat) {
		int set_turni_id = MyPreferences.getSettingCurrentSetTurni(c);
		SetTurniData data = getSetTurniData(c, set_turni_id);
		data.gCalendar_syncWhat = gCalendar_syncWhat;
		insertOrUpdateSetTurniData(c, data);
	}

	/**
	 * Deletes every calendar day of one shift set, across all dates, and returns the number of
	 * rows removed.
	 */
	public static int deleteGiorni(Context context, int set_turni_id) {
		return context.getContentResolver().delete(ListProvider.GIORNI_CONTENT_URI,
				"set_turni_id=" + set_turni_id, null);
	}

	/**
	 * Deletes a single calendar day by row id and returns the number of rows removed, 0 or 1.
	 */
	public static int deleteGiorno(Context context, int id) {
		Uri uri = Uri.parse(ListProvider.GIORNI_CONTENT_URI + "/" + id);
		return context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Removes calendar days that no longer carry useful data and returns how many it deleted. It
	 * scans every day of every set. A day is kept if it has overtime or an early exit, as judged
	 * by the Functions checks. Otherwise it is deleted only when both shift slots are orphaned. A
	 * slot id of 0 or less counts as orphaned without a lookup, and a positive id is judged by
	 * Functions.isOrphanShift against the shift list loaded once before the loop. For example,
	 * turno_id 0 and turno2_id 0 with no overtime or early exit leaves both flags true, so the row
	 * is deleted.
	 */
	public static int cleanCalendar(Context c) {
		int deleted = 0;
		String[] columns = new String[] {
				"_id",
				"turno_id",
				"turno2_id",
				"ora_da",
				"ora_a",
				"minuti_permesso",
				"malattia_flag"
				};
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					ListProvider.GIORNI_CONTENT_URI,
					columns,
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return 0;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return 0;
		}
		// The shift list is loaded once rather than per row. It is null when there are no shifts,
		// and that null is what isOrphanShift receives.
		ArrayList<TurniData> array_turno = getTurniData(c, null);

		cursor.moveToFirst();
		do {
			GiorniData giorno = new GiorniData();
			giorno.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			giorno.turno1_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno_id"));
			giorno.turno2_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));
			giorno.extraOraDa = cursor.getString(cursor.getColumnIndexOrThrow("ora_da"));
			giorno.extraOraA = cursor.getString(cursor.getColumnIndexOrThrow("ora_a"));
			giorno.minutiPermesso = cursor.getInt(cursor.getColumnIndexOrThrow("minuti_permesso"));
			giorno.malattiaFlag = cursor.getInt(cursor.getColumnIndexOrThrow("malattia_flag"));

			if (!Functions.check_overtime_presence(giorno.extraOraDa, giorno.extraOraA) &&
					!Functions.check_early_exit_presence(giorno.minutiPermesso)) {
				boolean isOrphan1 = true;
				boolean isOrphan2 = true;
				// Only the first two shift slots are considered. turno3_id is not part of this
				// check.
				if (giorno.turno1_id > 0) {
					isOrphan1 = Functions.isOrphanShift(array_turno, giorno.turno1_id);
				}
				if (giorno.turno2_id > 0) {
					isOrphan2 = Functions.isOrphanShift(array_turno, giorno.turno2_id);
				}
				if (isOrphan1 && isOrphan2) {
					deleteGiorno(c, giorno.id);
					deleted++;
				}
			}
		} while (cursor.moveToNext());
		cursor.close();
		return deleted;
	}

	/**
	 * Records an active alarm with a copy of the details needed to show it: type, snooze count,
	 * day and time, text, ringtone, colour, name, linked note, contact, place and image.
	 * alarm_data_ora is the key that the first, next and old-alarm lookups use. Returns the new
	 * id, or 0 when the insert URI is null or not numeric.
	 */
	public static int addSveglieAttive(Context c, SveglieAttiveData sveglieAttive) {
		ContentValues cv = new ContentValues();
		cv.put("alarm_type", sveglieAttive.ALARM_TYPE);
		cv.put("rimanda", sveglieAttive.RIMANDA);
		cv.put("giorno", sveglieAttive.GIORNO);
		cv.put("ora", sveglieAttive.ORA);
		cv.put("alarm_kind", sveglieAttive.ALARM_KIND);
		cv.put("nota", sveglieAttive.NOTA);
		cv.put("ringtone", sveglieAttive.RINGTONE);
		cv.put("oraDa", sveglieAttive.ORA_DA);
		cv.put("oraA", sveglieAttive.ORA_A);
		cv.put("colore", sveglieAttive.COLORE);
		cv.put("nome", sveglieAttive.NOME);
		cv.put("nota_id", sveglieAttive.NOTA_ID);
		cv.put("contact", sveglieAttive.CONTACT);
		cv.put("luogo", sveglieAttive.LUOGO);
		cv.put("image_path", sveglieAttive.IMAGE_PATH);
		cv.put("alarm_data_ora", sveglieAttive.ALARM_DATA_ORA);
		Uri insertUri = c.getContentResolver().insert(ListProvider.SVEGLIE_ATTIVE_CONTENT_URI, cv);
		int newId = 0;
		try {
			String temp = insertUri.getLastPathSegment();
			newId = Integer.parseInt(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newId;
	}

	/**
	 * Deletes one active alarm by row id and returns the number of rows removed.
	 */
	public static int deleteSveglieAttive(Context context, long record_id) {
		Uri uri = Uri.parse(ListProvider.SVEGLIE_ATTIVE_CONTENT_URI + "/" + record_id);
		return context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Deletes through the SVEGLIE_ATTIVE_ALARM URI with the given key appended. Which rows that
	 * key selects is decided by the provider for this URI.
	 */
	public static int deleteSveglieAttiveOldAlarms(Context context, long alarm_date_time) {
		Uri uri = Uri.parse(ListProvider.SVEGLIE_ATTIVE_ALARM_CONTENT_URI + "/" + alarm_date_time);
		return context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Returns the first active alarm that the provider matches for alarm_date_time, or null when
	 * there is none or the query throws. Only when an alarm was found and deleteOldAlarms is true
	 * does it then call deleteSveglieAttiveOldAlarms with a smaller key, so an empty lookup never
	 * triggers a delete. The alarm is read and the cursor closed before the delete runs.
	 */
	public static SveglieAttiveData getSveglieAttiveFirstAlarm(Context c, long alarm_date_time,
			boolean deleteOldAlarms) {
		SveglieAttiveData svegliaAttiva = null;
		Uri uri = null;
		Cursor cursor = null;
		try {
			uri = Uri.parse(ListProvider.SVEGLIE_ATTIVE_ALARM_CONTENT_URI + "/" + alarm_date_time);
			cursor = c.getContentResolver().query(
					uri,
					MyDatabase.SveglieAttiveMetaData.projection,
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return svegliaAttiva;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return svegliaAttiva;
		}
		cursor.moveToFirst();
		svegliaAttiva = getSveglieAttiveFromCursor(cursor);
		cursor.close();
		if (deleteOldAlarms) {
			// The cleanup key is 10000 below the requested one. For example, a key K deletes
			// through the alarm URI with K - 10000.
			long old_alarm_date_time = alarm_date_time - 10000L;
			deleteSveglieAttiveOldAlarms(c, old_alarm_date_time);
		}
		return svegliaAttiva;
	}

	/**
	 * Returns the active alarm with the smallest alarm_data_ora strictly greater than
	 * alarm_date_time. The ascending sort puts that alarm first. Returns null when none is later
	 * or the query throws.
	 */
	public static SveglieAttiveData getSveglieAttiveNextAlarm(Context c, long alarm_date_time) {
		SveglieAttiveData svegliaAttiva = null;
		Uri uri = null;
		Cursor cursor = null;
		try {
			uri = Uri.parse("" + ListProvider.SVEGLIE_ATTIVE_CONTENT_URI);
			String where = "alarm_data_ora>'" + alarm_date_time + "'";
			cursor = c.getContentResolver().query(uri, MyDatabase.SveglieAttiveMetaData.projection, where,
					null, "alarm_data_ora asc");
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return svegliaAttiva;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return svegliaAttiva;
		}
		cursor.moveToFirst();
		svegliaAttiva = getSveglieAttiveFromCursor(cursor);
		cursor.close();
		return svegliaAttiva;
	}

	/**
	 * Returns true when the active-alarm table has at least one row, and false when it is empty or
	 * the query throws SQLiteException.
	 */
	public static boolean checkSveglieAttive(Context c) {
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					ListProvider.SVEGLIE_ATTIVE_CONTENT_URI,
					new String[] { "_id" },
					null,
					null,
					null
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return false;
		}
		cursor.close();
		return true;
	}

	/**
	 * Lists all active alarms with the latest alarm_data_ora first. Returns null, not an empty
	 * list, when there are none or the query fails.
	 */
	public static ArrayList<SveglieAttiveData> getSveglieAttive(Context c) {
		ArrayList<SveglieAttiveData> array_sveglie = null;
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					ListProvider.SVEGLIE_ATTIVE_CONTENT_URI,
					MyDatabase.SveglieAttiveMetaData.projection,
					null,
					null,
					"alarm_data_ora desc"
			);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return array_sveglie;
		}
		if (false == DatabaseTools.isCursorEmpty(cursor)) {
			array_sveglie = new ArrayList<SveglieAttiveData>();
			cursor.moveToFirst();
			do {
				SveglieAttiveData sveglia = getSveglieAttiveFromCursor(cursor);
				array_sveglie.add(sveglia);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_sveglie;
	}

	/**
	 * Maps the current row of an active-alarm cursor. Every column below must be in the
	 * projection, because getColumnIndexOrThrow throws for a missing one.
	 */
	private static SveglieAttiveData getSveglieAttiveFromCursor(Cursor cursor) {
		SveglieAttiveData sveglia = new SveglieAttiveData();
		sveglia.id = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		sveglia.ALARM_TYPE = cursor.getString(cursor
				.getColumnIndexOrThrow("alarm_type"));
		sveglia.RIMANDA = cursor.getInt(cursor
				.getColumnIndexOrThrow("rimanda"));
		sveglia.GIORNO = cursor.getString(cursor
				.getColumnIndexOrThrow("giorno"));
		sveglia.ORA = cursor.getString(cursor
				.getColumnIndexOrThrow("ora"));
		sveglia.ALARM_KIND = cursor.getString(cursor
				.getColumnIndexOrThrow("alarm_kind"));
		sveglia.NOTA = cursor.getString(cursor
				.getColumnIndexOrThrow("nota"));
		sveglia.RINGTONE = cursor.getString(cursor
				.getColumnIndexOrThrow("ringtone"));
		sveglia.ORA_DA = cursor.getString(cursor
				.getColumnIndexOrThrow("oraDa"));
		sveglia.ORA_A = cursor.getString(cursor
				.getColumnIndexOrThrow("oraA"));
		sveglia.COLORE = cursor.getString(cursor
				.getColumnIndexOrThrow("colore"));
		sveglia.NOME = cursor.getString(cursor
				.getColumnIndexOrThrow("nome"));
		sveglia.NOTA_ID = cursor.getInt(cursor
				.getColumnIndexOrThrow("nota_id"));
		sveglia.CONTACT = cursor.getString(cursor
				.getColumnIndexOrThrow("contact"));
		sveglia.LUOGO = cursor.getString(cursor
				.getColumnIndexOrThrow("luogo"));
		sveglia.IMAGE_PATH = cursor.getString(cursor
				.getColumnIndexOrThrow("image_path"));
		sveglia.ALARM_DATA_ORA = cursor.getLong(cursor
				.getColumnIndexOrThrow("alarm_data_ora"));
		return sveglia;
	}

	/**
	 * Deletes one on-call record by id and returns the number of rows removed.
	 */
	public static int deleteReperibilita(Context context, int id) {
		Uri uri = Uri.parse(ListProvider.REPERIBILITA_CONTENT_URI + "/" + id);
		return context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Saves an on-call record with the same id rule as the other insertOrUpdate methods. An id of
	 * 0 or less inserts and returns the new id. A positive id updates and returns it unchanged. An
	 * exception keeps the input id.
	 */
	public static int insertOrUpdateReperibilita(Context c, int repId, ReperibilitaData data) {
		Uri uri;
		int rec = repId;

		ContentValues cv = new ContentValues();
		cv.put("data_a", data.dataA);
		cv.put("data_da", data.dataDa);
		cv.put("ora_a", data.oraA);
		cv.put("ora_da", data.oraDa);
		cv.put("set_turni_id", data.set_turni_id);
		cv.put("tipo_id", data.tipo_id);
		cv.put("note", data.nota);

		try {
			uri = Uri.parse(ListProvider.REPERIBILITA_CONTENT_URI + "/" + repId);
			if (repId <= 0) {
				// add
				rec = Integer
						.parseInt(c.getContentResolver()
								.insert(ListProvider.REPERIBILITA_CONTENT_URI, cv)
								.getLastPathSegment().toString());
			} else {
				// update
				c.getContentResolver().update(uri, cv, null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Returns the first on-call record that the provider matches for this set and day, both passed
	 * as URI path segments. Returns null when none matches or the query throws.
	 */
	public static ReperibilitaData getReperibilitaDelGiorno(Context c,
			int set_turni_id, String data_db) {
		ReperibilitaData giorno = null;
		Uri uri = null;
		uri = Uri.parse(ListProvider.REPERIBILITA_DEL_GIORNO_CONTENT_URI
				+ "/" + set_turni_id + "/" + data_db);
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(uri,
					MyDatabase.ReperibilitaMetaData.projection, null, null, null);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return giorno;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return giorno;
		}
		cursor.moveToFirst();
		giorno = getReperibilitaFromCursor(cursor);
		cursor.close();
		return giorno;
	}

	/**
	 * Looks up the on-call type for a set and day. It returns the tipo_id of the first match, 0
	 * when there is none and -1 when the query throws. A stored tipo_id of 0 therefore looks the
	 * same as "no record".
	 */
	public static int checkReperibilita_delGiorno(Context c, int set_turni_id, String data_db) {
		int rep_ID = 0;
		Uri uri = null;
		uri = Uri.parse(ListProvider.REPERIBILITA_DEL_GIORNO_CONTENT_URI
				+ "/" + set_turni_id + "/" + data_db);
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(uri,
					MyDatabase.ReperibilitaMetaData.projection, null, null, null);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return -1;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return rep_ID;
		}
		cursor.moveToFirst();
		rep_ID = cursor.getInt(cursor
				.getColumnIndexOrThrow("tipo_id"));
		cursor.close();
		return rep_ID;
	}

	/**
	 * Asks the provider's range-check URI, built from rep_id, set and the two dates, for a
	 * conflicting on-call record. It returns the _id of the first row found, 0 when nothing
	 * conflicts and -1 when the query throws. Which rows count as a conflict is decided by the
	 * provider for that URI.
	 */
	public static int checkReperibilita_dateAccavallate(
			Context c, int set_turni_id, int rep_id, String dataDa, String dataA) {
		int rep_ID = 0;
		Uri uri = null;
		uri = Uri.parse(ListProvider.REPERIBILITA_CHECK_GIORNI_CONTENT_URI
				+ "/" + rep_id + "/" + set_turni_id + "/" + dataDa + "/" + dataA);
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(uri,
					MyDatabase.ReperibilitaMetaData.projection, null, null, null);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return -1;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return rep_ID;
		}
		cursor.moveToFirst();
		rep_ID = cursor
				.getInt(cursor.getColumnIndexOrThrow("_id"));
		cursor.close();
		return rep_ID;
	}

	/**
	 * List form of the same range-check URI, sorted by data_da so records come in starting order.
	 * Returns null when nothing is found or the query fails.
	 */
	public static ArrayList<ReperibilitaData> getReperibilita(Context c,
			int set_turni_id, int rep_id, String dataDa, String dataA) {
		ArrayList<ReperibilitaData> array_data = null;
		Uri uri = null;
		uri = Uri.parse(ListProvider.REPERIBILITA_CHECK_GIORNI_CONTENT_URI
				+ "/" + rep_id + "/" + set_turni_id + "/" + dataDa + "/" + dataA);
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(uri,
					MyDatabase.ReperibilitaMetaData.projection, null, null,
					"data_da asc");
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return array_data;
		}
		if (false == DatabaseTools.isCursorEmpty(cursor)) {
			array_data = new ArrayList<ReperibilitaData>();
			cursor.moveToFirst();
			do {
				ReperibilitaData data = getReperibilitaFromCursor(cursor);
				array_data.add(data);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_data;
	}

	/**
	 * Lists every on-call record of one set, ordered by start date. Returns null when the set has
	 * none or the query fails.
	 */
	public static ArrayList<ReperibilitaData> getReperibilita(Context c, int set_turni_id) {
		ArrayList<ReperibilitaData> array_data = null;

		Cursor cursor = null;
		try {
			Uri uri = ListProvider.REPERIBILITA_CONTENT_URI;
			cursor = c.getContentResolver().query(uri,
					MyDatabase.ReperibilitaMetaData.projection,
					"set_turni_id=" + set_turni_id, null,
					"data_da asc");
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return array_data;
		}
		if (false == DatabaseTools.isCursorEmpty(cursor)) {
			array_data = new ArrayList<ReperibilitaData>();
			cursor.moveToFirst();
			do {
				ReperibilitaData data = getReperibilitaFromCursor(cursor);
				array_data.add(data);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array_data;
	}

	private static ReperibilitaData getReperibilitaFromCursor(Cursor cursor) {
		ReperibilitaData data = new ReperibilitaData();
		data.id = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		data.tipo_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("tipo_id"));
		data.set_turni_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("set_turni_id"));
		data.oraDa = cursor.getString(cursor
				.getColumnIndexOrThrow("ora_da"));
		data.oraA = cursor.getString(cursor
				.getColumnIndexOrThrow("ora_a"));
		data.dataDa = cursor.getString(cursor
				.getColumnIndexOrThrow("data_da"));
		data.dataA = cursor.getString(cursor
				.getColumnIndexOrThrow("data_a"));
		data.nota = cursor.getString(cursor
				.getColumnIndexOrThrow("note"));
		return data;
	}

	public static ArrayList<FestivitaData> getFestivitaData(Context c, Uri todoUri) {
		ArrayList<FestivitaData> array = null;

		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(
					todoUri != null ? todoUri : ListProvider.FESTIVITA_CONTENT_URI,
					MyDatabase.FestivitaMetaData.projection, null, null, null);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return array;
		}
		if (false == DatabaseTools.isCursorEmpty(cursor)) {
			array = new ArrayList<FestivitaData>();
			cursor.moveToFirst();
			do {
				FestivitaData data = getFestivitaDataFromCursor(cursor);
				array.add(data);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return array;
	}

	/**
	 * Returns the first holiday that the provider matches for the day in data_db, or null when
	 * none matches or the query fails.
	 */
	public static FestivitaData getFestivita(Context c, String data_db) {
		FestivitaData data = null;
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(ListProvider.FESTIVITA_DEL_GIORNO_CONTENT_URI
					+ "/" + data_db);
			cursor = c.getContentResolver().query(uri,
					MyDatabase.FestivitaMetaData.projection, null, null, null);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return data;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return data;
		}
		cursor.moveToFirst();
		data = getFestivitaDataFromCursor(cursor);
		cursor.close();
		return data;
	}

	/**
	 * Same lookup as getFestivita but only reports whether a match exists. A failed query is
	 * reported as false.
	 */
	public static boolean checkFestivita(Context c, String data_db) {
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(ListProvider.FESTIVITA_DEL_GIORNO_CONTENT_URI
					+ "/" + data_db);
			cursor = c.getContentResolver().query(uri,
					MyDatabase.FestivitaMetaData.projection, null, null, null);
		} catch (android.database.sqlite.SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		if (true == DatabaseTools.isCursorEmpty(cursor)) {
			return false;
		}
		cursor.close();
		return true;
	}

	public static FestivitaData getFestivitaDataFromCursor(Cursor cursor) {
		FestivitaData data = new FestivitaData();
		data.id = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		data.icon_id = cursor.getInt(cursor
				.getColumnIndexOrThrow("icon_id"));
		data.nome = cursor.getString(cursor
				.getColumnIndexOrThrow("nome"));
		data.data_da = cursor.getString(cursor
				.getColumnIndexOrThrow("data_da"));
		data.data_a = cursor.getString(cursor
				.getColumnIndexOrThrow("data_a"));
		return data;
	}

	/**
	 * Inserts one holiday with a name, start and end day, and icon id. Every default entry uses
	 * the same day for start and end.
	 */
	public static void insertFestivita(Context c, String nome, String data_da,
			String data_a, int icon_id) {
		ContentValues cv = new ContentValues();
		cv.put("nome", nome);
		cv.put("icon_id", icon_id);
		cv.put("data_da", data_da);
		cv.put("data_a", data_a);
		c.getContentResolver().insert(ListProvider.FESTIVITA_CONTENT_URI, cv);
	}

	/**
	 * Restores the built-in holiday list. The whole table is emptied first, including any holidays
	 * the user added, and then the defaults are inserted. Fixed-date holidays are written once
	 * with a constant year prefix followed by the month and day. The movable ones are written as
	 * separate full-date rows for each year listed, so no movable holiday exists for years outside
	 * that list.
	 */
	public static void resetFestivitaToDefault(Context c) {
		// delete all records
		Uri uri = Uri.parse("" + ListProvider.FESTIVITA_CONTENT_URI);
		// A delete with no selection removes every row, so calling this method always discards
		// custom holidays.
		c.getContentResolver().delete(uri, null, null);

		// add fixes
		insertFestivita(c, c.getResources().getString(R.string.festivita_capodanno),
				Integer.toString(2000) + "0101", Integer.toString(2000) + "0101", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_epifania),
				Integer.toString(2000) + "0106", Integer.toString(2000) + "0106", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_liberazione),
				Integer.toString(2000) + "0425", Integer.toString(2000) + "0425", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_lavoro),
				Integer.toString(2000) + "0501", Integer.toString(2000) + "0501", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_repubblica),
				Integer.toString(2000) + "0602", Integer.toString(2000) + "0602", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_ferragosto),
				Integer.toString(2000) + "0815", Integer.toString(2000) + "0815", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_tuttiisanti),
				Integer.toString(2000) + "1101", Integer.toString(2000) + "1101", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_immacolata),
				Integer.toString(2000) + "1208", Integer.toString(2000) + "1208", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_natale),
				Integer.toString(2000) + "1225", Integer.toString(2000) + "1225", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_santo_stefano),
				Integer.toString(2000) + "1226", Integer.toString(2000) + "1226", 0);
		// From here on, each movable holiday is inserted as one explicit row per year, three rows
		// per year. Adding a year means adding three more rows in the same way.
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20140420",
				"20140420", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20140421",
				"20140421", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20140609",
				"20140609", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20150405",
				"20150405", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20150406",
				"20150406", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20150525",
				"20150525", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20160327",
				"20160327", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20160328",
				"20160328", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20160516",
				"20160516", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20170416",
				"20170416", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20170417",
				"20170417", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20170605",
				"20170605", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20180401",
				"20180401", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20180402",
				"20180402", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20180521",
				"20180521", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20190421",
				"20190421", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20190422",
				"20190422", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20190610",
				"20190610", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20200412",
				"20200412", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20200413",
				"20200413", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20200601",
				"20200601", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20210404",
				"20210404", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20210405",
				"20210405", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20210524",
				"20210524", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20220417",
				"20220417", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20220418",
				"20220418", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20220606",
				"20220606", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20230409",
				"20230409", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20230410",
				"20230410", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20230529",
				"20230529", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20240331",
				"20240331", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20240401",
				"20240401", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20240520",
				"20240520", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20250420",
				"20250420", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20250421",
				"20250421", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20250609",
				"20250609", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20260405",
				"20260405", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20260406",
				"20260406", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20260525",
				"20260525", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20270328",
				"20270328", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20270329",
				"20270329", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20270517",
				"20270517", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20280416",
				"20280416", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20280417",
				"20280417", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20280605",
				"20280605", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20290401",
				"20290401", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20290402",
				"20290402", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20290521",
				"20290521", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasqua),
				"20300421",
				"20300421", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pasquetta),
				"20300422",
				"20300422", 0);
		insertFestivita(c, c.getResources().getString(R.string.festivita_pentecoste),
				"20300610",
				"20300610", 0);
	}

	/**
	 * Builds a PreferencesData from the first row the preferences URI returns. It returns null
	 * when the cursor is null or has no rows, closing the cursor in the second case. Each field
	 * reads one column, so adding a preference means adding the column to
	 * PreferencesMetaData.projection, reading it here and writing it in setPreferencesData, or it
	 * will not survive a save.
	 */
	public static PreferencesData getPreferencesData(Context c) {
		PreferencesData preferencesData = new PreferencesData();
		Uri uri = Uri.parse("" + ListProvider.SELECT_PREFERENCES_CONTENT_URI);
		Cursor cursor = c.getContentResolver().query(uri, PreferencesMetaData.projection, null, null, null);

		if (cursor == null) {
			return null;
		}
		else if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();

		preferencesData.ID = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		preferencesData.BACKGROUND_COLOR_PREFERENCE = cursor
				.getString(cursor
						.getColumnIndexOrThrow("bg_color"));
		preferencesData.ALARM_NOTE_PREFERENCE = cursor
				.getString(cursor
						.getColumnIndexOrThrow("alarm_note"));
		preferencesData.ALARM_TURNI_PREFERENCE = cursor
				.getString(cursor
						.getColumnIndexOrThrow("alarm_turni"));
		preferencesData.ALARM_SNOOZE_PREFERENCE = cursor
				.getString(cursor
						.getColumnIndexOrThrow("alarm_snooze"));
		preferencesData.ALARM_DURATION_PREFERENCE = cursor
				.getInt(cursor
						.getColumnIndexOrThrow("alarm_duration"));
		preferencesData.ALARM_ACTION_PREFERENCE = cursor
				.getInt(cursor
						.getColumnIndexOrThrow("alarm_action"));
		preferencesData.ALARM_SNOOZE_PREFERENCE2 = cursor
				.getString(cursor
						.getColumnIndexOrThrow("alarm_snooze2"));
		preferencesData.ALARM_DURATION_PREFERENCE2 = cursor
				.getInt(cursor
						.getColumnIndexOrThrow("alarm_duration2"));
		preferencesData.ALARM_ACTION_PREFERENCE2 = cursor
				.getInt(cursor
						.getColumnIndexOrThrow("alarm_action2"));
		preferencesData.ANIMATIONS_PREFERENCE = cursor
				.getString(cursor
						.getColumnIndexOrThrow("list_animation"));
		preferencesData.TIPS_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("show_tips"));
		preferencesData.SCREENSHOT_PREFERENCE = cursor
				.getString(cursor
						.getColumnIndexOrThrow("do_screenshot"));
		preferencesData.START_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("start_with"));
		preferencesData.VERSION_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("version"));
		preferencesData.LANGUAGE_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("language"));
		preferencesData.AUTO_DELETE_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("auto_delete"));
		preferencesData.PROJECTION_DAYS_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("projection_days"));
		preferencesData.VOTE_DIALOG_PREFERENCE = cursor.getLong(cursor
				.getColumnIndexOrThrow("vote_dialog"));
		preferencesData.START_WEEK_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("start_week_with"));
		preferencesData.OVERRIDE_ALARM_PREFERENCE = cursor
				.getString(cursor
						.getColumnIndexOrThrow("override_alarm"));
		preferencesData.ALARM_VOLUME_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("alarm_volume"));
		preferencesData.SEND_SMS_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("send_sms"));
		preferencesData.SEND_EMAIL_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("send_email"));
		preferencesData.SEND_EMAIL_USER_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("email_user"));
		preferencesData.SEND_EMAIL_PW_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("email_pw"));
		preferencesData.CLOUD_USER_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("cloud_user"));
		preferencesData.CLOUD_PW_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("cloud_pw"));
		preferencesData.CLOUD_GUEST_USER_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("cloud_guest_user"));
		preferencesData.CLOUD_GUEST_PW_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("cloud_guest_pw"));
		preferencesData.CLOUD_LAST_SYNC_DATETIME_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("cloud_last_sync"));
		preferencesData.CLOUD_USER_EMAIL_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("cloud_user_email"));
		preferencesData.CLOUD_SLOT_ID_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("cloud_slot_id"));
		preferencesData.CLOUD_CHECK_UPDATES_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("check_updates"));
		preferencesData.CLOUD_USER_CREATED_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("cloud_num_users"));
		preferencesData.CLOUD_USER_CREATED_NAMES_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("cloud_name_users"));
		preferencesData.CLOUD_UPDATES_AVAILABLE_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("cloud_upd_avail"));
		preferencesData.ALARM_NOTIFICATION_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("alarm_icon"));
		preferencesData.SHIFT_ICON_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("shift_icon"));
		preferencesData.DEV_MESSAGE_LAST_ID_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("dev_message_last_id"));
		preferencesData.DEV_MESSAGE_NEW_MESSAGE_FLAG_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("dev_message_new_message_flag_id"));
		preferencesData.SEND_LOG_EMAIL_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("send_log_email"));
		preferencesData.OVERTIME_NOME_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("overtime_nome"));
		preferencesData.OVERTIME_ORA_A_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("overtime_ora_a"));
		preferencesData.OVERTIME_ORA_DA_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("overtime_ora_da"));
		preferencesData.OVERTIME_PAGA_PREFERENCE = cursor.getFloat(cursor
				.getColumnIndexOrThrow("overtime_paga"));
		preferencesData.OVERTIME_ALARM_ON_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("overtime_alarm_on"));
		preferencesData.OVERTIME_ALARM_ORA_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("overtime_alarm_ora"));
		preferencesData.OVERTIME_RINGTONE_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("overtime_ringtone"));
		preferencesData.PAGA_BASE_PREFERENCE = cursor.getFloat(cursor
				.getColumnIndexOrThrow("paga_base"));
		preferencesData.PAGA_BASE_FLAG_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("paga_base_flag"));
		// Three preferences are stored as integers and turned into booleans by comparing with 1,
		// so any stored value other than 1 reads as false.
		preferencesData.REPORT_CALCOLA_PAUSA_FLAG_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("calcola_pausa")) == 1;
		preferencesData.SET_TURNI_CURRENT_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("set_turni_current"));
		preferencesData.SET_TURNI_ALARM_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("set_turni_alarm"));
		preferencesData.PAGA_PERMESSI_TIPO_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("paga_permessi_tipo"));
		preferencesData.PAGA_PERMESSI_PREFERENCE = cursor.getFloat(cursor
				.getColumnIndexOrThrow("paga_permessi"));
		preferencesData.PAGA_MALATTIA_TIPO_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("paga_malattia_tipo"));
		preferencesData.PAGA_MALATTIA_PREFERENCE = cursor.getFloat(cursor
				.getColumnIndexOrThrow("paga_malattia"));
		preferencesData.CALENDAR_TYPE_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("calendar_type"));
		preferencesData.CALENDAR_EXTENDED_SHIFT_DETAILS = cursor.getInt(cursor
				.getColumnIndexOrThrow("calendar_ext_shift_det"));
		preferencesData.SHOW_NEXT_SET_IN_CALENDAR = cursor.getInt(cursor
				.getColumnIndexOrThrow("show_next_set_in_calendar")) == 1;
		preferencesData.GCALENDAR_EXPORT_ALARMS = cursor.getInt(cursor
				.getColumnIndexOrThrow("gcalendar_export_alarms")) == 1;
		preferencesData.LIST_NOTE_SORT_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("list_note_sort"));
		preferencesData.WIDGET_EXTENDED_SHIFT_DETAILS = cursor.getInt(cursor
				.getColumnIndexOrThrow("widget_ext_shift_det"));
		preferencesData.CALENDAR_NOTIFICATION_PREFERENCE = cursor.getString(cursor
				.getColumnIndexOrThrow("calendar_icon"));
		preferencesData.GIORNI_FERIE_ANNO_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("giorni_ferie_anno"));
		preferencesData.ORE_PERMESSI_ANNO_PREFERENCE = cursor.getInt(cursor
				.getColumnIndexOrThrow("ore_permessi_anno"));
		cursor.close();
		return preferencesData;
	}

	/**
	 * Reports whether the preferences row with id 1 exists. setPreferencesData uses it to choose
	 * between update and insert.
	 */
	public static boolean checkPreferencesData(Context c) {
		Uri uri = Uri.parse(ListProvider.SELECT_PREFERENCES_CONTENT_URI + "/1");
		Cursor cursor = c.getContentResolver().query(
				uri,
				PreferencesMetaData.projection,
				null,
				null,
				null);
		if (DatabaseTools.isCursorEmpty(cursor)) {
			return false;
		}

		cursor.close();
		return true;
	}

	/**
	 * Writes every preference back in one ContentValues. If the row with id 1 exists it is
	 * updated. Otherwise a new row is inserted without an explicit _id. Every column is written on
	 * each call, so fields the caller left at their default values overwrite what was stored.
	 */
	public static void setPreferencesData(Context c, PreferencesData preferences) {
		// create a set of attributes
		final ContentValues values = new ContentValues();
		values.put("bg_color",
				preferences.BACKGROUND_COLOR_PREFERENCE);
		values.put("alarm_note",
				preferences.ALARM_NOTE_PREFERENCE);
		values.put("alarm_turni",
				preferences.ALARM_TURNI_PREFERENCE);
		values.put("alarm_snooze",
				preferences.ALARM_SNOOZE_PREFERENCE);
		values.put("alarm_duration",
				preferences.ALARM_DURATION_PREFERENCE);
		values.put("alarm_action",
				preferences.ALARM_ACTION_PREFERENCE);
		values.put("alarm_snooze2",
				preferences.ALARM_SNOOZE_PREFERENCE2);
		values.put("alarm_duration2",
				preferences.ALARM_DURATION_PREFERENCE2);
		values.put("alarm_action2",
				preferences.ALARM_ACTION_PREFERENCE2);
		values.put("list_animation",
				preferences.ANIMATIONS_PREFERENCE);
		values.put("show_tips",
				preferences.TIPS_PREFERENCE);
		values.put("do_screenshot",
				preferences.SCREENSHOT_PREFERENCE);
		values.put("start_with",
				preferences.START_PREFERENCE);
		values.put("version",
				preferences.VERSION_PREFERENCE);
		values.put("language",
				preferences.LANGUAGE_PREFERENCE);
		values.put("auto_delete",
				preferences.AUTO_DELETE_PREFERENCE);
		values.put("projection_days",
				preferences.PROJECTION_DAYS_PREFERENCE);
		values.put("vote_dialog",
				preferences.VOTE_DIALOG_PREFERENCE);
		values.put("start_week_with",
				preferences.START_WEEK_PREFERENCE);
		values.put("override_alarm",
				preferences.OVERRIDE_ALARM_PREFERENCE);
		values.put("alarm_volume",
				preferences.ALARM_VOLUME_PREFERENCE);
		values.put("send_sms",
				preferences.SEND_SMS_PREFERENCE);
		values.put("send_email",
				preferences.SEND_EMAIL_PREFERENCE);
		values.put("email_user",
				preferences.SEND_EMAIL_USER_PREFERENCE);
		values.put("email_pw",
				preferences.SEND_EMAIL_PW_PREFERENCE);
		values.put("cloud_user",
				preferences.CLOUD_USER_PREFERENCE);
		values.put("cloud_pw",
				preferences.CLOUD_PW_PREFERENCE);
		values.put("cloud_guest_user",
				preferences.CLOUD_GUEST_USER_PREFERENCE);
		values.put("cloud_guest_pw",
				preferences.CLOUD_GUEST_PW_PREFERENCE);
		values.put("cloud_last_sync",
		    preferences.CLOUD_LAST_SYNC_DATETIME_PREFERENCE);
		values.put("cloud_user_email",
			preferences.CLOUD_USER_EMAIL_PREFERENCE);
		values.put("cloud_slot_id",
				preferences.CLOUD_SLOT_ID_PREFERENCE);
		values.put("check_updates",
				preferences.CLOUD_CHECK_UPDATES_PREFERENCE);
		values.put("cloud_num_users",
				preferences.CLOUD_USER_CREATED_PREFERENCE);
		values.put("cloud_name_users",
				preferences.CLOUD_USER_CREATED_NAMES_PREFERENCE);
		values.put("cloud_upd_avail",
				preferences.CLOUD_UPDATES_AVAILABLE_PREFERENCE);
		values.put("alarm_icon",
				preferences.ALARM_NOTIFICATION_PREFERENCE);
		values.put("shift_icon",
				preferences.SHIFT_ICON_PREFERENCE);
		values.put("dev_message_last_id",
				preferences.DEV_MESSAGE_LAST_ID_PREFERENCE);
		values.put("dev_message_new_message_flag_id",
				preferences.DEV_MESSAGE_NEW_MESSAGE_FLAG_PREFERENCE);
		values.put("send_log_email",
				preferences.SEND_LOG_EMAIL_PREFERENCE);
		values.put("overtime_nome",
				preferences.OVERTIME_NOME_PREFERENCE);
		values.put("overtime_ora_a",
				preferences.OVERTIME_ORA_A_PREFERENCE);
		values.put("overtime_ora_da",
				preferences.OVERTIME_ORA_DA_PREFERENCE);
		values.put("overtime_paga",
				preferences.OVERTIME_PAGA_PREFERENCE);
		values.put("overtime_alarm_on",
				preferences.OVERTIME_ALARM_ON_PREFERENCE);
		values.put("overtime_alarm_ora",
				preferences.OVERTIME_ALARM_ORA_PREFERENCE);
		values.put("overtime_ringtone",
				preferences.OVERTIME_RINGTONE_PREFERENCE);
		values.put("paga_base",
				preferences.PAGA_BASE_PREFERENCE);
		values.put("paga_base_flag",
				preferences.PAGA_BASE_FLAG_PREFERENCE);
		// Unlike show_next_set_in_calendar and gcalendar_export_alarms below, this flag is passed
		// as a Boolean. SQLite still binds it as 1 or 0, which getPreferencesData reads back with
		// == 1.
		values.put("calcola_pausa",
				preferences.REPORT_CALCOLA_PAUSA_FLAG_PREFERENCE);
		values.put("set_turni_current",
				preferences.SET_TURNI_CURRENT_PREFERENCE);
		values.put("set_turni_alarm",
				preferences.SET_TURNI_ALARM_PREFERENCE);
		values.put("paga_permessi_tipo",
				preferences.PAGA_PERMESSI_TIPO_PREFERENCE);
		values.put("paga_permessi",
				preferences.PAGA_PERMESSI_PREFERENCE);
		values.put("paga_malattia_tipo",
				preferences.PAGA_MALATTIA_TIPO_PREFERENCE);
		values.put("paga_malattia",
				preferences.PAGA_MALATTIA_PREFERENCE);
		values.put("calendar_type",
				preferences.CALENDAR_TYPE_PREFERENCE);
		values.put("calendar_ext_shift_det",
				preferences.CALENDAR_EXTENDED_SHIFT_DETAILS);
		values.put("show_next_set_in_calendar",
				preferences.SHOW_NEXT_SET_IN_CALENDAR?1:0);
		values.put("gcalendar_export_alarms",
				preferences.GCALENDAR_EXPORT_ALARMS?1:0);
		values.put("list_note_sort",
				preferences.LIST_NOTE_SORT_PREFERENCE);
		values.put("widget_ext_shift_det",
				preferences.WIDGET_EXTENDED_SHIFT_DETAILS);
		values.put("calendar_icon",
				preferences.CALENDAR_NOTIFICATION_PREFERENCE);
		values.put("giorni_ferie_anno",
				preferences.GIORNI_FERIE_ANNO_PREFERENCE);
		values.put("ore_permessi_anno",
				preferences.ORE_PERMESSI_ANNO_PREFERENCE);
		// flush values in database
		boolean pref_exist = checkPreferencesData(c);
		// The update is sent specifically to id 1, while getPreferencesData reads whichever row
		// the query returns first.
		if (pref_exist) {
			Uri uri = Uri.parse(ListProvider.UPDATE_PREFERENCES_CONTENT_URI + "/1");
			c.getContentResolver().update(uri, values, null, null);
		} else {
			Uri uri = Uri.parse("" + ListProvider.INSERT_PREFERENCES_CONTENT_URI);
			c.getContentResolver().insert(uri, values);
		}

	}
}
