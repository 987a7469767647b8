/*
 * Drives the app's screens in Robolectric the way a person would, through clicks, picker dialogs
 * and activity results, then checks what they left behind: database rows, preferences, calendar
 * events, notifications, a sent SMS, received mail and a log file. setUp seeds one shift set, two
 * shifts and two priorities before each test and makes async tasks run inline, so every result is
 * ready when the next assertion runs. startFrom clicks a button, launches the activity it asked
 * for and keeps that intent in lastStarted. returnTo hands the child's result back against that
 * kept intent, so each returnTo must follow the startFrom of its own child.
 */
package mxb.projects.wsagenda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.gcalendarUtils.SelectGCalendarActivity;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.pref.PreferencesData;
import mxb.stubs.CalendarStandIn;

/** Calendar sync (J43, J44), holidays (J46), settings (J47) and auto-messages (J48), on data made here. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * Suffix of every extra key: the app names its extras key plus package, so "data" is sent as
	 * "datamxb.projects.wsagenda".
	 */
	private static final String PKG = "mxb.projects.wsagenda";
	private Context app;

	/**
	 * Each test starts from the same rows. The shift set gets id 1 and the priorities ids 1 and 6,
	 * and the tests and helpers below refer to them by those numbers.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Async tasks run on the calling thread, so an export or a send has finished before the
		// click that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Registered before any seeding or screen, so every calendar query in the tests already
		// sees it.
		CalendarStandIn.register();
		// The colour given here is the layout background that the colour test later changes; that
		// test also expects the set's own colour to follow.
		StoredProcedures.insertOrUpdateSetTurniData(app, new SetTurniData("Main", "#FFE3ECF5", true));
		// Morning and Night are inserted in this order; day() later passes shift ids 1 and 2 to
		// its two slots.
		StoredProcedures.insertTurno(app, "Morning", "#FF3CFFF5", "06:00", "14:00", "05:30", "off", "default", 3, false);
		StoredProcedures.insertTurno(app, "Night", "#FFFF3CAE", "22:00", "06:00", "21:00", "off", "default", 1, false);
		StoredProcedures.insertPriorita(app, 1, "Urgent", "#FFFF0000", "default");
		StoredProcedures.insertPriorita(app, 6, "Normal", "#FF0000FF", "default");
	}

	/**
	 * Both sync boxes get a calendar, and the shift calendar id is kept on the shift set. Four
	 * items saved from the day list become events: three in the shift calendar and one in the
	 * notes calendar. Clearing items removes only their own events.
	 */
	@Test
	public void j43_calendarsChosenThenSavedItemsBecomeEventsAndClearedOnesGo() throws Exception {
		SettingsActivity settings = start(SettingsActivity.class, null);
		int shifts = pickCalendar(settings, R.id.settings_gcalendar_sync_check, "Shifts");
		int notes = pickCalendar(settings, R.id.settings_gcalendar_sync_notes_check, "Notes");
		assertTrue(GoogleCalendarTools.getPreferenceCalendarSync(app) && GoogleCalendarTools.getPreferenceCalendarSync_forNotes(app));
		assertEquals(shifts, GoogleCalendarTools.getPreferenceCalendarId(app));
		assertEquals(notes, GoogleCalendarTools.getPreferenceCalendarId_forNotes(app));
		assertTrue(((TextView) settings.findViewById(R.id.settings_gcalendar_sync_check)).getText().toString().endsWith("(Shifts)"));
		assertTrue(((TextView) settings.findViewById(R.id.settings_gcalendar_sync_notes_check)).getText().toString().endsWith("(Notes)"));
		// the shift set keeps the shift calendar, and selecting the set again restores it
		assertEquals(shifts, StoredProcedures.getSetTurniData(app, 1).gCalendar_id);
		// Selecting set 1 again copies the calendar id stored on the set back into the sync
		// preference.
		MyPreferences.setSettingCurrentSetTurni(app, 1);
		assertEquals(shifts, GoogleCalendarTools.getPreferenceCalendarId(app));

		// from the day list: a shift, an on-call period, an overtime and a note
		ListGiorniActivity days = start(ListGiorniActivity.class, intent(ListGiorniActivity.class, "data", "20250313"));
		Activity picker = startFrom(days, R.id.button_dettaglio_giorno);
		// Row 0 of the shift picker is Morning, the shift named in the expected event below.
		shadowOf(((ListView) picker.findViewById(android.R.id.list))).performItemClick(0);
		returnTo(days, picker);
		Activity onCall = startFrom(days, R.id.button_reperibilita);
		((TextView) onCall.findViewById(R.id.setup_reperibilita_oraDa)).setText("08:00");
		((TextView) onCall.findViewById(R.id.setup_reperibilita_oraA)).setText("20:00");
		click(onCall, R.id.button_ok);
		returnTo(days, onCall);
		Activity overtime = startFrom(days, R.id.button_giorno_extra);
		((TextView) overtime.findViewById(R.id.setup_overtime_fld_oraDa)).setText("18:00");
		((TextView) overtime.findViewById(R.id.setup_overtime_fld_oraA)).setText("20:00");
		click(overtime, R.id.button_ok);
		returnTo(days, overtime);
		Activity note = startFrom(days, R.id.list_giorni_actionbar_add_nota);
		((EditText) note.findViewById(R.id.setup_note_nota)).setText("Dentist\nbring the card");
		click(note, R.id.button_ok);
		returnTo(days, note);

		// Only one day row exists at this point, the one the shift pick created, so item 0 gives
		// its id for the markers.
		int day = StoredProcedures.getCalendarData(app, null, null, null).get(0).id;
		// events() orders by _ID, so this list is in save order: shift, on-call, overtime. Each
		// description ends with a marker made of a prefix and the row id, e.g. "[wsarp1]" for
		// on-call row 1 and "[wsant1]" for note 1.
		assertEquals(List.of("[S]Morning | Morning From 06:00 to 14:00   [wsasa" + day + "]",
				"[O]On call  |  From 08:00 to 20:00   [wsarp1]",
				"[O]Overtime | Overtime From 18:00 to 20:00   [wsaot" + day + "]"), events(shifts));
		assertEquals(List.of("Dentist | Dentist\nbring the card   [wsant1]"), events(notes));

		// the on-call period and the overtime cleared, then the shift taken off
		click(startFrom(days, R.id.button_reperibilita), R.id.button_clear);
		Activity cleared = startFrom(days, R.id.button_giorno_extra);
		click(cleared, R.id.button_clear);
		click(cleared, R.id.button_ok);
		returnTo(days, cleared);
		assertEquals(List.of("[S]Morning | Morning From 06:00 to 14:00   [wsasa" + day + "]"), events(shifts));
		picker = startFrom(days, R.id.button_dettaglio_giorno);
		// Resetting the shift removes its event; the note event in the other calendar is left, as
		// the last check shows.
		click(picker, R.id.select_turno_button_reset_turno);
		returnTo(days, picker);
		assertEquals(List.of(), events(shifts));
		assertNull(StoredProcedures.getReperibilitaDelGiorno(app, 1, "20250313"));
		assertEquals(1, events(notes).size());
	}

	/**
	 * Ticking a sync box opens the calendar picker. Leaving it without a choice, by its close
	 * button or by Back, must leave sync off and untick the box again.
	 */
	@Test
	public void j43_calendarPickerLeftWithoutChoosingUnticksTheSyncBoxes() throws Exception {
		SettingsActivity settings = start(SettingsActivity.class, null);
		CheckBox shifts = settings.findViewById(R.id.settings_gcalendar_sync_check);
		CheckBox notes = settings.findViewById(R.id.settings_gcalendar_sync_notes_check);
		// the shift box ticked, then the picker closed with its own button
		Activity picker = startFrom(settings, R.id.settings_gcalendar_sync_check);
		click(picker, R.id.closeBtn);
		returnTo(settings, picker);
		assertFalse("the shift box follows the sync left off", shifts.isChecked());
		assertFalse(GoogleCalendarTools.getPreferenceCalendarSync(app));
		// the notes box ticked, then the picker left with Back
		picker = startFrom(settings, R.id.settings_gcalendar_sync_notes_check);
		// Back is pressed directly on the picker, so idle() runs whatever it posts before its
		// result is handed back.
		picker.onBackPressed();
		idle();
		returnTo(settings, picker);
		assertFalse("the notes box follows the sync left off", notes.isChecked());
		assertFalse(GoogleCalendarTools.getPreferenceCalendarSync_forNotes(app));
	}

	/**
	 * Exports stored data to one calendar three times. With both boxes unticked nothing is
	 * written. A second export updates events in place, so the count does not grow and events the
	 * app never wrote stay. Delete mode removes events that carry the app's marker and writes them
	 * all again.
	 */
	@Test
	public void j44_bulkExportUpdatesInPlaceAndDeleteFirstClearsOldEvents() throws Exception {
		// d1 has a shift in slot 1 and an overtime from 18:00 to 20:00, so it yields two events.
		// d2 has a shift only in slot 2 and an overtime from 00:00 to 00:00, and no overtime
		// marker is expected for it.
		int d1 = day("20250401", 1, 0, "18:00", "20:00"), d2 = day("20250402", 0, 2, "00:00", "00:00");
		ReperibilitaData onCall = new ReperibilitaData();
		onCall.dataDa = "20250405"; onCall.dataA = "20250407"; onCall.oraDa = "08:00"; onCall.oraA = "20:00";
		onCall.nota = "pager"; onCall.tipo_id = 1; onCall.set_turni_id = 1;
		// The on-call period covers three days but yields a single event, "[wsarp" + rp + "]".
		int rp = StoredProcedures.insertOrUpdateReperibilita(app, 0, onCall);
		int n1 = note("20250403", "Meeting", 1), n2 = note("20250404", "Call mum", 6);

		// startWithLayout 4 opens the export screen on the layout that holds the calendar and note
		// boxes used here.
		ExportDataActivity export = start(ExportDataActivity.class, intent(ExportDataActivity.class, "startWithLayout", 4));
		((CheckBox) export.findViewById(R.id.export_data_calendar_check)).setChecked(false);
		((CheckBox) export.findViewById(R.id.export_data_note_check)).setChecked(false);
		int work = pickCalendar(export, R.id.export_data_google_calendarBtn, "Work");
		assertEquals(app.getString(R.string.export_data_message_nothing_to_export), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), events(work));

		((CheckBox) export.findViewById(R.id.export_data_calendar_check)).setChecked(true);
		((CheckBox) export.findViewById(R.id.export_data_note_check)).setChecked(true);
		exportTo(export, "Work");
		// Expected order after the first export: day 1's shift and overtime, day 2's slot-2 shift,
		// the on-call period, then both notes.
		List<String> ids = List.of("[wsasa" + d1 + "]", "[wsaot" + d1 + "]", "[wsasb" + d2 + "]", "[wsarp" + rp + "]",
				"[wsant" + n1 + "]", "[wsant" + n2 + "]");
		assertEquals(ids, identifiers(work));
		// an event of a note deleted since, and one the app never wrote
		event(work, "Old note", "Old note   [wsant99]");
		event(work, "Birthday", "cake");
		exportTo(export, "Work");
		List<String> updated = new ArrayList<>(ids);
		updated.addAll(List.of("[wsant99]", "cake"));
		// Six app events plus the two added by hand make eight: the update wrote no duplicates.
		assertEquals(updated.size(), events(work).size());
		assertTrue(identifiers(work).containsAll(updated));

		click(export, R.id.export_data_gcalendar_type_radio_delete);
		exportTo(export, "Work");
		// "cake" now comes first: it kept its lower _ID, while the app's events were deleted and
		// inserted again with higher ones.
		List<String> fresh = new ArrayList<>(List.of("cake"));
		fresh.addAll(ids);
		assertEquals(fresh, identifiers(work));
	}

	/**
	 * Covers the holiday list: the missing-name check, a yearly holiday and a single-year one,
	 * editing, deleting, and a reset to the defaults.
	 */
	@Test
	public void j46_holidaysAddedEditedDeletedAndReset() throws Exception {
		SettingsActivity settings = start(SettingsActivity.class, null);
		Activity list = startFrom(settings, R.id.button_settings_festivita);
		ListView rows = list.findViewById(android.R.id.list);
		assertEquals(0, rows.getCount());
		// a yearly one, first without a name
		Activity setup = startFrom(list, R.id.newRecordBtn);
		click(setup, R.id.button_ok);
		// An OK without a name shows a toast and the screen stays open.
		assertEquals(app.getString(R.string.setup_festivita_error_name), ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
		((EditText) setup.findViewById(R.id.setup_festivita_nomeEt)).setText("Patron saint");
		// Months are 1-based here, so 7 is July and the holiday falls on 4 July.
		pickDate(setup, R.id.setup_festivita_data_daEt, 2025, 7, 4);
		click(setup, R.id.button_ok);
		returnTo(list, setup);
		// one for a single year, over two days
		setup = startFrom(list, R.id.newRecordBtn);
		((EditText) setup.findViewById(R.id.setup_festivita_nomeEt)).setText("Town fair");
		// Ticking the year box limits this holiday to 2025: 21 Sept 2025 matches, 20 Sept 2026
		// does not.
		click(setup, R.id.setup_festivita_anno_check);
		pickDate(setup, R.id.setup_festivita_data_daEt, 2025, 9, 20);
		pickDate(setup, R.id.setup_festivita_data_aEt, 2025, 9, 21);
		click(setup, R.id.button_ok);
		returnTo(list, setup);
		assertEquals(2, rows.getCount());
		// as the calendars ask, day by day
		for (String d : new String[] { "20250704", "20270704", "20310704" })
			assertEquals("Patron saint", StoredProcedures.getFestivita(app, d).nome);
		assertEquals("Town fair", StoredProcedures.getFestivita(app, "20250921").nome);
		assertNull(StoredProcedures.getFestivita(app, "20260920"));
		assertNull(StoredProcedures.getFestivita(app, "20250705"));

		// edit the first row (the yearly one), then delete the other
		contextMenu(rows, 0, 1);
		// The editor was launched by the menu, not by startFrom, so lastStarted is set here for
		// returnTo to answer it.
		setup = start(SetupFestivitaActivity.class, lastStarted = shadowOf(list).getNextStartedActivity());
		assertEquals("Patron saint", ((EditText) setup.findViewById(R.id.setup_festivita_nomeEt)).getText().toString());
		((EditText) setup.findViewById(R.id.setup_festivita_nomeEt)).setText("Saint Roch");
		pickDate(setup, R.id.setup_festivita_data_daEt, 2025, 8, 16);
		click(setup, R.id.button_ok);
		returnTo(list, setup);
		assertEquals("Saint Roch", StoredProcedures.getFestivita(app, "20280816").nome);
		// Moving the date replaces the old one: 4 July no longer matches in any year.
		assertNull(StoredProcedures.getFestivita(app, "20280704"));
		contextMenu(rows, 1, 2);
		assertEquals(1, rows.getCount());
		assertNull(StoredProcedures.getFestivita(app, "20250920"));

		// The reset restores the stored defaults, so the list shows as many rows as
		// getFestivitaData returns and the edited holiday is gone.
		click(list, R.id.resetBtn);
		confirm();
		List<FestivitaData> defaults = StoredProcedures.getFestivitaData(app, null);
		assertEquals(defaults.size(), rows.getCount());
		assertNull(StoredProcedures.getFestivita(app, "20280816"));
		assertNotNull(StoredProcedures.getFestivita(app, "20271225"));
		// 17 April 2017 is the Monday after Easter that year, so the default list includes a
		// holiday whose date moves with Easter. The Saturday before has none.
		assertEquals(app.getString(R.string.festivita_pasquetta), StoredProcedures.getFestivita(app, "20170417").nome);
		assertNull(StoredProcedures.getFestivita(app, "20170415"));
	}

	/**
	 * Changes nearly every setting, restarts the screen and checks what it shows, then copies the
	 * preferences into the preferences table and checks the stored values.
	 */
	@Test
	public void j47_settingsKeptAcrossRestartAndCopiedToPreferencesTable() throws Exception {
		SettingsActivity s = start(SettingsActivity.class, null);
		// Each of these is clicked once. After the restart the last three check boxes read
		// unticked, so they start ticked, while the others now read ticked.
		for (int id : new int[] { R.id.settings_start_with_radio_calendar, R.id.settings_start_week_with_monday_radio,
				R.id.settings_calendar_type_extended_radio, R.id.settings_paga_base_radio_giorno, R.id.settings_paga_permessi_ora_radio,
				R.id.settings_shift_icon_check, R.id.settings_note_icon_check, R.id.settings_tips_check,
				R.id.settings_alarm_notification_check, R.id.settings_calendar_notification_check })
			click(s, id);
		type(s, R.id.edittext_settings_paga_base, "12.5");
		type(s, R.id.edittext_settings_paga_permessi, "9");
		type(s, R.id.edittext_settings_paga_malattia, "80");
		type(s, R.id.edittext_settings_ore_permessi_anno, "32");
		type(s, R.id.edittext_settings_giorni_ferie_anno, "26");
		// An invalid number only brings up the toast; after the restart the field still shows 26,
		// the last valid value. No idle runs between typing and the check, so the screen reacts to
		// the text change itself.
		type(s, R.id.edittext_settings_giorni_ferie_anno, "2x");
		assertEquals("invalid number format !", ShadowToast.getTextOfLatestToast());
		// a picker confirmed without turning keeps the value it shows
		numberPicker(s, R.id.button_settings_snooze, 1);
		numberPicker(s, R.id.button_settings_alarm_duration, 0);
		numberPicker(s, R.id.button_settings_snooze2, 0);
		numberPicker(s, R.id.button_settings_projection_days, 0);
		assertEquals(28, MyPreferences.getSettingProjectionDays(app));
		// Two steps up from 28 gives the 30 days asserted after the restart.
		numberPicker(s, R.id.button_settings_projection_days, 2);
		click(s, R.id.settings_auto_delete_check);
		// Ticking auto-delete opens a number picker itself; buttonId 0 confirms that open one
		// unturned, which gives the 36 months shown later.
		numberPicker(s, 0, 0);
		click(s, R.id.button_settings_alarm_turni);
		Intent ringtone = shadowOf(s).getNextStartedActivity();
		// The sound picker is told which sound it sets (target 1), and its result sends that
		// target back together with the file path.
		assertEquals(1, ringtone.getIntExtra("target" + PKG, -1));
		shadowOf(s).receiveResult(ringtone, Activity.RESULT_OK, new Intent().putExtra("ringtone" + PKG, "MxbRoot/bell.mp3").putExtra("target" + PKG, 1));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1971));
		assertNotNull(shadowOf(nm).getNotification(1972));

		// A new SettingsActivity reads everything back, so these checks cover what was stored, not
		// just what the old views showed.
		s.finish();
		s = start(SettingsActivity.class, null);
		for (int id : new int[] { R.id.settings_start_with_radio_calendar, R.id.settings_start_week_with_monday_radio,
				R.id.settings_calendar_type_extended_radio, R.id.settings_paga_base_radio_giorno, R.id.settings_paga_permessi_ora_radio,
				R.id.settings_paga_malattia_perc_radio, R.id.settings_shift_icon_check, R.id.settings_calendar_notification_check,
				R.id.settings_auto_delete_check })
			assertTrue(((CompoundButton) s.findViewById(id)).isChecked());
		for (int id : new int[] { R.id.settings_note_icon_check, R.id.settings_tips_check, R.id.settings_alarm_notification_check })
			assertFalse(((CompoundButton) s.findViewById(id)).isChecked());
		// Pay fields are shown back as floats ("9" becomes "9.0"), while the yearly hours and days
		// stay whole numbers.
		assertEquals(List.of("12.5", "9.0", "80.0", "32", "26"), texts(s, R.id.edittext_settings_paga_base, R.id.edittext_settings_paga_permessi,
				R.id.edittext_settings_paga_malattia, R.id.edittext_settings_ore_permessi_anno, R.id.edittext_settings_giorni_ferie_anno));
		// The sound label shows only the file name; the stored preference keeps the full path, as
		// asserted below.
		assertEquals(List.of("Snooze: 6 minutes", "Alarm duration: 20 seconds", "Snooze: 5 minutes", "Days shown in the shift pattern: 30",
				"Shift alarm sound: bell.mp3"), texts(s, R.id.button_settings_snooze, R.id.button_settings_alarm_duration,
				R.id.button_settings_snooze2, R.id.button_settings_projection_days, R.id.button_settings_alarm_turni));
		assertEquals("Delete notes older than 36 months", ((TextView) s.findViewById(R.id.settings_auto_delete_check)).getText().toString());

		MyPreferences.savePreferencesToDb(app); // as the menu does when it closes
		PreferencesData p = StoredProcedures.getPreferencesData(app);
		assertEquals("calendar", p.START_PREFERENCE);
		assertEquals(2, p.START_WEEK_PREFERENCE);
		assertEquals(2, p.CALENDAR_TYPE_PREFERENCE);
		assertEquals(1, p.PAGA_BASE_FLAG_PREFERENCE);
		assertEquals(12.5f, p.PAGA_BASE_PREFERENCE, 0);
		assertEquals(0, p.PAGA_PERMESSI_TIPO_PREFERENCE);
		assertEquals(9f, p.PAGA_PERMESSI_PREFERENCE, 0);
		assertEquals(26, p.GIORNI_FERIE_ANNO_PREFERENCE);
		assertEquals(32, p.ORE_PERMESSI_ANNO_PREFERENCE);
		assertEquals("6", p.ALARM_SNOOZE_PREFERENCE);
		// The 20 seconds shown on screen are stored as 20000, i.e. in milliseconds.
		assertEquals(20000, p.ALARM_DURATION_PREFERENCE);
		assertEquals(30, p.PROJECTION_DAYS_PREFERENCE);
		assertEquals(36, p.AUTO_DELETE_PREFERENCE);
		assertEquals("MxbRoot/bell.mp3", p.ALARM_TURNI_PREFERENCE);
		// Toggle settings are stored as the strings "0" and "1".
		assertEquals("0", p.TIPS_PREFERENCE);
		assertEquals("0", p.ALARM_NOTIFICATION_PREFERENCE);
		assertEquals("1", p.CALENDAR_NOTIFICATION_PREFERENCE);
		assertEquals("1", p.SHIFT_ICON_PREFERENCE);
	}

	/**
	 * A backup and a restore must keep the alarm notification setting on when it was never
	 * changed.
	 */
	@Test
	public void j47_alarmIconNeverSetStaysOnAfterBackupAndRestore() throws Exception {
		assertEquals("1", MyPreferences.getSettingAlarmNotification(app));
		ExportDataActivity data = start(ExportDataActivity.class, intent(ExportDataActivity.class, "startWithLayout", ExportDataActivity.LAYOUT_BACKUP));
		click(data, R.id.export_data_backup_db);
		confirm();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("BACKUP CREATED IN:"));
		click(data, R.id.export_data_restore_db);
		// A restore asks twice: first a check of the backup just made, then the restore itself.
		confirm();   // the backup just made, checked first
		confirm();   // the restore
		assertEquals("the icon nobody switched off is still on", "1", MyPreferences.getSettingAlarmNotification(app));
		SettingsActivity s = start(SettingsActivity.class, null);
		assertTrue(((CompoundButton) s.findViewById(R.id.settings_alarm_notification_check)).isChecked());
	}

	/**
	 * Changing the language or the background colour finishes the settings screen and starts it
	 * again. The new screen must show the new language in its labels, dates and help pages, and
	 * the new colour.
	 */
	@Test
	public void j47_languageAndBackgroundRestartTheScreen() throws Exception {
		SettingsActivity s = start(SettingsActivity.class, null);
		click(s, R.id.button_settings_language);
		Dialog d = ShadowDialog.getLatestDialog();
		((Spinner) d.findViewById(R.id.language_spinner)).setSelection(1);
		idle();
		click(d.findViewById(R.id.button_language_picker_ok));
		assertTrue(s.isFinishing());
		// The restarted screen is built from the intent the finished one started.
		s = start(SettingsActivity.class, shadowOf(s).getNextStartedActivity());
		assertEquals("it", s.getResources().getConfiguration().locale.getLanguage());
		assertEquals("the labels are Italian too", "Lingua", ((TextView) s.findViewById(R.id.button_settings_language)).getText().toString());
		// Date formatting follows the new locale too, with Italian month names.
		assertEquals("10 marzo 2025", DateTimeTools.convert_data_format("20250310", "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY));
		Activity help = startFrom(s, R.id.button_menu_help);
		assertTrue(shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("file:///android_asset/help/it/"));

		click(s, R.id.button_settings_colors);
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		View hue = picker.findViewById(R.id.ambilwarna_viewHue);
		// A touch half way down the hue strip chooses the hue at its middle.
		hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 2f, 0));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// half way down the hue strip: the pale blue-grey default turns pale cyan, on the shift set too
		String after = MyPreferences.getSettingLayoutBackground(app);
		// The chosen colour goes both into the preference and onto shift set 1.
		assertEquals("#FFE3F5F5", after);
		assertEquals(after, StoredProcedures.getSetTurniData(app, 1).color);
		s = start(SettingsActivity.class, shadowOf(s).getNextStartedActivity());
		assertEquals(Color.parseColor(after), ((ColorDrawable) s.findViewById(R.id.main_layout).getBackground()).getColor());
	}

	/**
	 * Runs the test message by SMS and by mail against a local SMTP server. Sends are refused
	 * while sending is off, for a bad phone address and without a mail user. Then a wrong password
	 * fails, real sends go through, and the log file is shown, deleted and reported missing.
	 */
	@Test
	public void j48_testMessageBySmsAndMailThenLogShownAndDeleted() throws Exception {
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.setUser("me@example.org", "me@example.org", "secret");
		smtp.start();
		// These properties point the app's mail at the local GreenMail server; the finally block
		// clears them so other tests do not see them.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "" + ServerSetupTest.SMTP.getPort());
		try {
			SettingsActivity s = start(SettingsActivity.class, null);
			ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
			testMessage(s, "333 1234567", R.string.send_message_check_sms_message);
			testMessage(s, "boss@example.org", R.string.send_message_check_email_message);
			// Turning on both sending options changes the refusals: the number with a "+39" prefix
			// is rejected as a wrong address, and mail is rejected without a user.
			click(s, R.id.settings_send_sms_check);
			click(s, R.id.settings_send_email_check);
			testMessage(s, "+39 333 1234567", R.string.send_message_check_wrong_address_message);
			testMessage(s, "boss@example.org", R.string.send_message_check_email_user_message);
			// None of the four refused attempts reached the SMS manager or the server.
			assertNull(sms.getLastSentTextMessageParams());
			assertEquals(0, smtp.getReceivedMessages().length);

			type(s, R.id.edittext_user_name, "me@example.org");
			type(s, R.id.edittext_user_pw, "wrong");
			// Refusal 0 skips the toast check here, because the toast text carries the exception,
			// checked by prefix on the next line.
			testMessage(s, "boss@example.org", 0);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("EMAIL ERROR: see log file for info.\njavax.mail.AuthenticationFailedException"));
			type(s, R.id.edittext_user_pw, "secret");
			testMessage(s, "333 1234567", 0);
			assertEquals("333 1234567", sms.getLastSentTextMessageParams().getDestinationAddress());
			assertEquals("This is a test message", sms.getLastSentTextMessageParams().getText());
			testMessage(s, "boss@example.org", 0);
			assertEquals(app.getString(R.string.send_email_ok) + " boss@example.org", ShadowToast.getTextOfLatestToast());
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("Test message", got[0].getSubject());
			assertEquals("me@example.org", got[0].getFrom()[0].toString());
			assertEquals("boss@example.org", got[0].getAllRecipients()[0].toString());
			// The sending options and the user's mail name and password are stored as preferences.
			assertEquals(List.of("1", "1", "me@example.org", "secret"), List.of(MyPreferences.getSettingSendSms(app),
					MyPreferences.getSettingSendEmail(app), MyPreferences.getSettingUserData(app).user, MyPreferences.getSettingUserData(app).pw));

			click(s, R.id.button_settings_show_message_log);
			Intent view = shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The log screen is opened by a VIEW intent whose data path is the log file itself, so
			// the file can be read directly.
			File log = new File(view.getData().getPath());
			String text = new String(Files.readAllBytes(log.toPath()));
			// The log has one line for each outcome: the failed login, the SMS and the sent mail.
			assertTrue(text, text.contains("EMAIL ERROR: javax.mail.AuthenticationFailedException") && text.contains("SMS sent to 333 1234567")
					&& text.contains("EMAIL sent to boss@example.org"));
			click(s, R.id.button_settings_delete_message_log);
			confirm();
			assertFalse(log.exists());
			click(s, R.id.button_settings_show_message_log);
			// Once the file is gone, showing the log starts nothing and shows a toast instead.
			assertNull(shadowOf(s).getNextStartedActivity());
			assertEquals("No Log file yet", ShadowToast.getTextOfLatestToast());
		} finally {
			smtp.stop();
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
		}
	}

	// ---------------------------------------------------------------------------------------------

	private static void idle() {
		// Advances the paused main looper by one second and runs every task due by then, so posted
		// work and delayed dialogs settle before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/**
	 * setup() takes the activity through create, start, resume and visible. A null intent is
	 * passed for screens that need no extras.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/**
	 * Takes key/value pairs and adds PKG to each key, e.g. ("startWithLayout", 4) becomes an int
	 * extra named "startWithLayout" + PKG. Values other than Integer are cast to String, so any
	 * other type throws.
	 */
	private Intent intent(Class<?> c, Object... keyValues) {
		Intent i = new Intent(app, c);
		for (int k = 0; k < keyValues.length; k += 2) {
			Object v = keyValues[k + 1];
			if (v instanceof Integer) i.putExtra(keyValues[k] + PKG, (Integer) v);
			else i.putExtra(keyValues[k] + PKG, (String) v);
		}
		return i;
	}

	/**
	 * Written by startFrom, or directly as in the holiday test, and read by returnTo to say which
	 * request a result answers.
	 */
	private Intent lastStarted;

	private Activity startFrom(Activity caller, int buttonId) throws Exception {
		click(caller, buttonId);
		lastStarted = shadowOf(caller).getNextStartedActivity();
		// The class is loaded by name from the started intent's component, so the child is the
		// activity the app asked for, built with that same intent and its extras.
		return start((Class<? extends Activity>) Class.forName(lastStarted.getComponent().getClassName()), lastStarted);
	}

	private void returnTo(Activity caller, Activity child) {
		// Delivers the child's result code and data to the caller as the answer to lastStarted. A
		// startFrom in between would replace that intent, so the result would go to the wrong
		// request.
		shadowOf(caller).receiveResult(lastStarted, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	private static void click(View v) {
		v.performClick();
		idle();
	}

	/**
	 * Presses the positive button of the most recent alert dialog. It is used for every yes-or-no
	 * question in these tests.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** From a caller's button, picks the named calendar in the picker, creating it first (after an empty name) if absent. */
	private int pickCalendar(Activity caller, int buttonId, String name) throws Exception {
		// A missing calendar is created first. Pressing create with an empty name must give the
		// no-name toast and add no row; then the name is typed, created and confirmed. The row is
		// then picked, and the picker's result hands back the calendar id under "id" + PKG, or -1
		// if it has none.
		SelectGCalendarActivity picker = (SelectGCalendarActivity) startFrom(caller, buttonId);
		ListView list = picker.getListView();
		if (calendarRow(list, name) < 0) {
			int before = list.getCount();
			click(picker, R.id.new_gcalendarBtn);
			assertEquals(app.getString(R.string.gcalendar_new_calendar_error_noname_message), ShadowToast.getTextOfLatestToast());
			assertEquals(before, list.getCount());
			((EditText) picker.findViewById(R.id.new_gcalendar_nameEt)).setText(name);
			click(picker, R.id.new_gcalendarBtn);
			confirm();
		}
		shadowOf(list).performItemClick(calendarRow(list, name));
		returnTo(caller, picker);
		return shadowOf(picker).getResultIntent().getIntExtra("id" + PKG, -1);
	}

	/**
	 * Column 1 of each row's cursor is compared to the name; the result is -1 when no row matches.
	 */
	private static int calendarRow(ListView list, String name) {
		for (int p = 0; p < list.getCount(); p++)
			if (name.equals(((Cursor) list.getItemAtPosition(p)).getString(1))) return p;
		return -1;
	}

	/**
	 * After the calendar is picked, the export asks to be confirmed. Since async tasks run inline,
	 * the dialog must be closed once the export is done.
	 */
	private void exportTo(ExportDataActivity export, String calendar) throws Exception {
		pickCalendar(export, R.id.export_data_google_calendarBtn, calendar);
		confirm();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** A day of the main set with shift ids in both slots and an overtime from-to; returns its id. */
	private int day(String giorno, int turno1, int turno2, String extraDa, String extraA) {
		// The row is inserted through the provider, not a screen, and its id is read from the last
		// path segment of the returned URI.
		ContentValues v = new ContentValues();
		v.put("giorno", giorno); v.put("turno_id", turno1); v.put("turno2_id", turno2); v.put("set_turni_id", 1);
		v.put("ora_da", extraDa); v.put("ora_a", extraA); v.put("extra_nome", "Extra");
		return Integer.parseInt(app.getContentResolver().insert(ListProvider.GIORNI_CONTENT_URI, v).getLastPathSegment());
	}

	/**
	 * The stored id is returned; it is the number the note's exported marker carries, e.g.
	 * "[wsant" + n1 + "]".
	 */
	private int note(String giorno, String text, int priority) {
		NoteData n = new NoteData();
		n.giorno = n.giorno_backup = giorno; n.nota = text; n.priority_id = priority;
		n.oraDa = "09:00"; n.oraA = "10:00"; n.alarmOra = "08:30"; n.alarmOn = "off"; n.luogo = ""; n.alarmRepeatString = "";
		return StoredProcedures.insertOrUpdateNota(app, 0, n);
	}

	/**
	 * Writes straight to the calendar provider, like an event from another app, to see what the
	 * export does with events it did not make.
	 */
	private void event(int calendarId, String title, String description) {
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, calendarId); v.put(Events.TITLE, title); v.put(Events.DESCRIPTION, description);
		app.getContentResolver().insert(Events.CONTENT_URI, v);
	}

	/** The app's event identifier (or the whole description) of each event in a calendar, in insert order. */
	private List<String> identifiers(int calendarId) {
		// Keeps the part after " | ", and within it the text from the last "[wsa" on. E.g.
		// "[S]Morning | Morning From 06:00 to 14:00   [wsasa5]" gives "[wsasa5]", while "Birthday
		// | cake" gives "cake".
		List<String> out = new ArrayList<>();
		for (String e : events(calendarId)) {
			String d = e.substring(e.indexOf(" | ") + 3);
			out.add(d.contains("[wsa") ? d.substring(d.lastIndexOf("[wsa")) : d);
		}
		return out;
	}

	/** Types an address in the test-message dialog and presses OK; expects the toast of a refusal (0: none). */
	private void testMessage(Activity s, String address, int refusal) {
		// Toasts are cleared first, so a toast left by an earlier attempt cannot pass the check.
		// The dialog's own view is the address field.
		ShadowToast.reset();
		click(s, R.id.button_settings_test_send_message);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(address);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		if (refusal != 0) assertEquals(app.getString(refusal), ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static List<String> texts(Activity a, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) out.add(((TextView) a.findViewById(id)).getText().toString());
		return out;
	}

	/** Opens a number picker (buttonId 0: one already open), turns its wheel by steps and presses OK. */
	private static void numberPicker(Activity a, int buttonId, int steps) {
		// setValue would not tell the picker's listener, so setValueInternal is called with notify
		// true, as a turn of the wheel would do.
		if (buttonId != 0) click(a, buttonId);
		Dialog d = ShadowDialog.getLatestDialog();
		NumberPicker np = d.findViewById(R.id.number_picker_number);
		if (steps != 0)
			ReflectionHelpers.callInstanceMethod(np, "setValueInternal", ClassParameter.from(int.class, np.getValue() + steps),
					ClassParameter.from(boolean.class, true));
		d.findViewById(R.id.button_number_picker_ok).performClick();
		idle();
	}

	private static void pickDate(Activity a, int fieldId, int year, int month, int day) {
		// Months are passed 1-based and converted for the dialog's 0-based month, e.g. (2025, 7,
		// 4) becomes updateDate(2025, 6, 4), i.e. 4 July.
		click(a, fieldId);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps a row of a list whose tap opens its context menu, and chooses the menu item at a position. */
	private static void contextMenu(ListView list, int row, int item) {
		// The tap opens a list dialog, and the item is chosen by its position in it.
		shadowOf(list).performItemClick(row);
		idle();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** "title | description" of each event in a calendar. */
	private List<String> events(int calendarId) {
		List<String> out = new ArrayList<>();
		// Ordered by _ID, so events come in insert order. The calendar id is passed as a text
		// selection argument.
		try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.TITLE, Events.DESCRIPTION },
				Events.CALENDAR_ID + "=?", new String[] { "" + calendarId }, Events._ID)) {
			while (c.moveToNext()) out.add(c.getString(0) + " | " + c.getString(1));
		}
		return out;
	}
}
