package mxb.projects.wsagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mxb.projects.utils.FileTools;
import mxb.projects.utils.fileChooser.FileChooser;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.stubs.WebStandIn;

/** Report, share, export, import, cloud, database backup and calendar reset (J36-J42, J45). */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private final String pkg = app.getPackageName();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** Idles the main looper until the condition holds, while an AsyncTask works on its own thread. */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		idle();
		assertTrue(what, done.getAsBoolean());
	}

	private int shift(String name, String from, String to, String pauseFrom, String pauseTo, float pay) {
		TurniData t = new TurniData();
		t.nome = name;
		t.oraDa = from;
		t.oraA = to;
		t.pausaOraDa = pauseFrom;
		t.pausaOraA = pauseTo;
		t.pagaOraria = pay;
		t.colore = "#FF336699";
		t.svegliaOra = "00:00";
		t.svegliaOn = "off";
		t.ringtone = "default";
		return StoredProcedures.insertOrUpdateTurno(app, 0, t);
	}

	/** A day of the current set; permit is a clock time in minutes, flag 0 exit, 1 entry, 2 sickness. */
	private void day(String giorno, int t1, int t2, int permit, int flag, String otFrom, String otTo, float otPay) {
		GiorniData g = new GiorniData();
		g.giorno = giorno;
		g.turno1_id = t1;
		g.turno2_id = t2;
		g.minutiPermesso = permit;
		g.malattiaFlag = flag;
		g.extraOraDa = otFrom;
		g.extraOraA = otTo;
		g.extraPagaOraria = otPay;
		g.extraNome = "extra";
		g.set_turni_id = MyPreferences.getSettingCurrentSetTurni(app);
		StoredProcedures.addRecordGiorno(app, g);
	}

	private int note(String giorno, String text) {
		NoteData n = new NoteData();
		n.giorno = giorno;
		n.nota = text;
		n.oraDa = "09:00";
		n.oraA = "10:00";
		n.alarmOra = "00:00";
		n.alarmOn = "off";
		n.luogo = "";
		n.ringtone = "default";
		n.priority_id = 1;
		return StoredProcedures.insertOrUpdateNota(app, 0, n);
	}

	/** Opens FileChooser as the caller asked, walks down the named folders and taps the last name. */
	private void choose(Activity caller, String... names) {
		Intent ask = shadowOf(caller).getNextStartedActivity();
		assertEquals(FileChooser.class.getName(), ask.getComponent().getClassName());
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, ask).setup().get();
		android.widget.ListView list = chooser.getListView();
		for (String name : names) {
			int row = -1;
			for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++)
				if (text(list.getAdapter().getView(i, null, list), R.id.TextView01).equals(name))
					row = i;
			assertTrue(name + " is listed", row >= 0);
			list.performItemClick(null, row, row);
		}
		shadowOf(caller).receiveResult(ask, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
	}

	/** The export tab, as the menu's backup button opens it: export everything, wait for the file. */
	private ExportDataActivity export() throws InterruptedException {
		Intent in = new Intent(app, ExportDataActivity.class).putExtra("startWithLayout" + pkg, ExportDataActivity.LAYOUT_EXPORT);
		ExportDataActivity export = Robolectric.buildActivity(ExportDataActivity.class, in).setup().get();
		assertEquals(View.GONE, export.findViewById(R.id.export_data_shareBtn).getVisibility());
		export.findViewById(R.id.export_data_exportBtn).performClick();
		confirmAndWait("the export ends");
		assertEquals(View.VISIBLE, export.findViewById(R.id.export_data_shareBtn).getVisibility());
		return export;
	}

	private void emptyApp() {
		for (android.net.Uri table : new android.net.Uri[] { ListProvider.TURNI_CONTENT_URI, ListProvider.TURNI_ALARM_CONTENT_URI, ListProvider.GIORNI_CONTENT_URI, ListProvider.NOTE_CONTENT_URI })
			app.getContentResolver().delete(table, null, null);
	}

	/** Confirms, then waits until the task the confirmation started has closed its progress dialog. */
	private static void confirmAndWait(String what) throws InterruptedException {
		confirm();
		android.app.Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress instanceof android.app.ProgressDialog);
		waitFor(what, () -> !progress.isShowing());
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private ArrayList<String> shiftNames() {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<TurniData> list = StoredProcedures.getTurniData(app, null);
		if (list != null)
			for (TurniData t : list)
				names.add(t.nome);
		return names;
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String money(float f) {
		return Functions.moneyFormat.format(f);
	}

	// J36: the report of a month and of a year, every figure worked out by hand from the days entered.
	@Test
	public void reportOfMonthAndYear() {
		Calendar now = Calendar.getInstance();
		String ym = String.format("%04d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		String otherMonth = String.format("%04d%02d10", now.get(Calendar.YEAR), now.get(Calendar.MONTH) == 0 ? 2 : 1);
		int day = shift("Day", "08:00", "16:00", "12:00", "12:30", 12f);   // 480 min, 30 min pause: 450 paid
		int night = shift("Night", "22:00", "06:00", null, null, 15f);    // over midnight: 480 min
		MyPreferences.setSettingPagaPermessi(app, 50f, 1);                 // permits at 50% of the shift's rate
		MyPreferences.setSettingPagaMalattia(app, 10f, 0);                 // sickness at 10 an hour
		day(ym + "02", day, 0, 0, 0, "00:00", "00:00", 0);                 // 450 min = 90.00
		day(ym + "03", day, 0, 14 * 60, 0, "00:00", "00:00", 0);           // exit 14:00: 120 permit, 330 worked = 66.00, permit 120 x 6/h = 12.00
		day(ym + "04", night, 0, 2 * 60, 2, "00:00", "00:00", 0);          // sick from 02:00: 240 sick, 240 worked = 60.00, sick 240 x 10/h = 40.00
		day(ym + "05", day, night, 0, 0, "16:00", "18:00", 20f);           // double shift 90.00 + 120.00, overtime 120 min x 20/h = 40.00
		day(otherMonth, day, 0, 0, 0, "00:00", "00:00", 0);                // only in the year: 90.00

		Intent in = new Intent(app, ReportTurniActivity.class).putExtra("caller" + pkg, MainActivity.MENU_ACTIVITY_ID);
		ReportTurniActivity report = Robolectric.buildActivity(ReportTurniActivity.class, in).setup().get();
		report.findViewById(R.id.setMonthReportBtn).performClick();
		idle();
		int monthDays = now.getActualMaximum(Calendar.DAY_OF_MONTH);
		assertEquals(monthDays + " " + app.getString(R.string.giorni_abbrev), text(report, R.id.report_col_tot_giorni));
		assertEquals("32h 30m", text(report, R.id.report_col_turni_ore));   // 450 + 330 + 240 + 450 + 480
		assertEquals("€" + money(426f), text(report, R.id.report_col_turni_paga));
		assertEquals("2h", text(report, R.id.report_col_permessi_ore));
		assertEquals("€" + money(12f), text(report, R.id.report_col_permessi_paga));
		assertEquals("4h", text(report, R.id.report_col_malattia_ore));
		assertEquals("€" + money(40f), text(report, R.id.report_col_malattia_paga));
		assertEquals("2h", text(report, R.id.report_col_overtime_ore));
		assertEquals("€" + money(40f), text(report, R.id.report_col_overtime_paga));
		// the total is the sum of the rows above it: 1950 + 120 + 240 + 120 minutes
		assertEquals("40h 30m", text(report, R.id.report_col_tot_ore));
		assertEquals("€" + money(518f), text(report, R.id.report_col_tot_paga));
		ReportTurniAdapter rows = (ReportTurniAdapter) report.getListView().getAdapter();
		assertEquals(6, rows.getCount());   // Day, Night, overtime, permits, sickness, spacer
		ReportTurni dayRow = rows.getItem(0);
		assertEquals(day, dayRow.turno_id);
		assertEquals(3, dayRow.num_giorni);
		assertEquals(450 * 3 - 120, dayRow.num_minuti);
		assertEquals(246f, dayRow.paga_tot, 0.001f);
		assertEquals(2, rows.getItem(1).num_giorni);
		report.getListView().performItemClick(null, 1, 1);   // the Night row's detail
		String detail = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(detail, detail.contains(": 2 ") && detail.contains("4h = " + money(40f)));   // 2 days, sick 4h paid 40.00

		report.findViewById(R.id.setYearReportBtn).performClick();
		idle();
		int yearDays = now.getActualMaximum(Calendar.DAY_OF_YEAR);
		assertEquals(yearDays + " " + app.getString(R.string.giorni_abbrev), text(report, R.id.report_col_tot_giorni));
		assertEquals("40h", text(report, R.id.report_col_turni_ore));
		assertEquals("€" + money(608f), text(report, R.id.report_col_tot_paga));

		// a range without days: the toast says so
		Intent empty = new Intent(in).putExtra("dataDa" + pkg, "20010101").putExtra("dataA" + pkg, "20010131");
		Robolectric.buildActivity(ReportTurniActivity.class, empty).setup();
		assertEquals(app.getString(R.string.report_no_data), ShadowToast.getTextOfLatestToast());
	}

	// J37: from the report's share item to the text and HTML report of calendar, notes, report and shifts,
	// saved elsewhere through FileChooser and shared.
	@Test
	public void shareReportAsTextAndHtml() {
		int day = shift("Day", "08:00", "16:00", null, null, 10f);
		StoredProcedures.insertPriorita(app, 1, "Normal", "#FFFFFFFF", "default");
		day("20240304", day, 0, 0, 0, "00:00", "00:00", 0);
		day("20240305", day, 0, 14 * 60, 0, "00:00", "00:00", 0);   // permit from 14:00: 6h worked + 2h permit
		note("20240305", "Dentist");
		note("20240410", "Outside the range");
		Intent in = new Intent(app, ReportTurniActivity.class).putExtra("dataDa" + pkg, "20240301").putExtra("dataA" + pkg, "20240331");
		ReportTurniActivity report = Robolectric.buildActivity(ReportTurniActivity.class, in).setup().get();
		shadowOf(report).clickMenuItem(R.id.action_shot_and_share);
		Intent toShare = shadowOf(report).getNextStartedActivity();
		assertEquals(SelectShareActivity.class.getName(), toShare.getComponent().getClassName());
		assertEquals(SelectShareActivity.SHARE_CONTENT_REPORT, toShare.getIntExtra("content" + pkg, 0));
		String shot = toShare.getStringExtra("image_path" + pkg);
		assertTrue("the screenshot is written", new File(shot).length() > 0);

		SelectShareActivity share = Robolectric.buildActivity(SelectShareActivity.class, toShare).setup().get();
		String message = text(share, R.id.message_fld);
		assertTrue(message, message.contains(app.getString(R.string.report_row_tot) + ": " + app.getString(R.string.report_col_ore) + " 16h,"));
		for (int id : new int[] { R.id.share_calendar_check, R.id.share_note_check, R.id.share_turni_check })
			share.findViewById(id).performClick();
		message = text(share, R.id.message_fld);
		assertTrue(message, message.contains("04/03: ") && message.contains("Dentist") && !message.contains("Outside the range"));
		assertTrue(message, message.contains("- Day 08:00 - 16:00"));
		File html = new File(FileTools.getAbsolutePath("MxbRoot/WSAgenda/reports/wsa_report.html"));
		String page = FileTools.readFromFile(html.getPath());
		assertTrue(page.contains("Dentist") && page.contains("Day 08:00 - 16:00"));

		// the text goes out with the screenshot
		share.findViewById(R.id.button_share).performClick();
		Intent send = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(shot, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// the HTML page: save as, through FileChooser, under a name without extension
		share.findViewById(R.id.html_viewer_closeBtn).performClick();   // shows the hidden viewer
		share.findViewById(R.id.saveHtmlfileBtn).performClick();
		Intent choose = shadowOf(share).getNextStartedActivity();
		assertEquals(FileChooser.class.getName(), choose.getComponent().getClassName());
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, choose).setup().get();
		((TextView) chooser.findViewById(R.id.textEt)).setText("march");
		chooser.findViewById(R.id.okBtn).performClick();
		shadowOf(share).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals(page, FileTools.readFromFile("MxbRoot/WSAgenda/march.html"));
		share.findViewById(R.id.button_share).performClick();
		send = shadowOf(share).getNextStartedActivity();
		assertEquals("text/html", send.getType());
		assertEquals(html.getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	// J37: with the calendar ticked next to the report and the HTML page on, the report's totals still
	// count each day once, in the text that goes out and in the HTML page.
	@Test
	public void shareCalendarWithReportCountsEachDayOnce() {
		int day = shift("Day", "08:00", "16:00", null, null, 10f);
		day("20240304", day, 0, 0, 0, "00:00", "00:00", 0);
		day("20240305", day, 0, 14 * 60, 0, "00:00", "00:00", 0);   // permit from 14:00: 6h worked + 2h permit
		Intent in = new Intent(app, ReportTurniActivity.class).putExtra("dataDa" + pkg, "20240301").putExtra("dataA" + pkg, "20240331");
		ReportTurniActivity report = Robolectric.buildActivity(ReportTurniActivity.class, in).setup().get();
		shadowOf(report).clickMenuItem(R.id.action_shot_and_share);
		SelectShareActivity share = Robolectric.buildActivity(SelectShareActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
		share.findViewById(R.id.share_calendar_check).performClick();
		share.findViewById(R.id.button_share).performClick();
		String sent = shadowOf(share).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		String hours = ": " + app.getString(R.string.report_col_ore) + " ", pay = ", " + app.getString(R.string.report_col_paga) + " €";
		assertTrue(sent, sent.contains(app.getString(R.string.report_row_turni) + hours + "14h" + pay + money(140f) + ","));
		assertTrue(sent, sent.contains(app.getString(R.string.report_row_tot) + hours + "16h" + pay + money(160f) + ","));
		String page = FileTools.readFromFile(FileTools.getAbsolutePath("MxbRoot/WSAgenda/reports/wsa_report.html")).replaceAll(">\\s+<", "><");
		assertTrue(page, page.contains("<b>" + app.getString(R.string.report_row_tot) + "</b></td><td class=\"tdtxt\" >16h</td><td class=\"tdtxt\" >&euro;" + money(160f) + "</td>"));
	}

	// J38-J40: export to the text file, share it, and import it (chosen through FileChooser) into an
	// emptied app, first keeping what is there, then deleting it; a file that is not an export is refused.
	@Test
	public void exportShareAndImport() throws Exception {
		int day = shift("Day", "08:00", "16:00", null, null, 10f);
		int night = shift("Night", "22:00", "06:00", null, null, 15f);
		TurniAlarmData alarm = new TurniAlarmData();
		alarm.nome = "Wake up";
		alarm.descrizione = "early";
		alarm.svegliaOra = "05:00";
		alarm.svegliaOn = "on";
		alarm.ringtone = "default";
		alarm.turno_id = day;
		StoredProcedures.addRecordTurnoAlarm(app, alarm);
		day("20240304", day, 0, 0, 0, "00:00", "00:00", 0);
		day("20240305", night, day, 0, 0, "16:00", "18:00", 20f);
		note("20240305", "Line one\nline two");

		ExportDataActivity export = export();
		String file = FileTools.readFromFile("MxbRoot/WSAgenda/export/wsa_exported_data.txt");
		assertTrue(file, file.startsWith("<version>\n12\n</version>\n<shift_list>\n"));
		assertTrue(file, file.contains("§Day§08:00§16:00§") && file.contains("<shift_alarms_list>\n") && file.contains("§" + day + "§Wake up§05:00§on§early\n"));
		assertTrue(file, file.contains("§20240305§" + night + "§" + day + "§extra§16:00§18:00§20.0\n"));
		assertTrue(file, file.contains("§Line one<br>line two\n</note_list>"));

		// J40: the file goes to the share chooser as an attachment
		export.findViewById(R.id.export_data_shareBtn).performClick();
		Intent chooser = shadowOf(export).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(FileTools.getAbsolutePath("MxbRoot/WSAgenda/export/wsa_exported_data.txt"),
				((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// J39: an emptied app with one shift of its own
		emptyApp();
		shift("Local", "07:00", "13:00", null, null, 9f);
		FileTools.writeToFile("MxbRoot/WSAgenda/export/shopping.txt", "milk\nbread", false);
		Intent in = new Intent(app, ExportDataActivity.class).putExtra("startWithLayout" + pkg, ExportDataActivity.LAYOUT_IMPORT);
		ExportDataActivity imp = Robolectric.buildActivity(ExportDataActivity.class, in).setup().get();
		imp.findViewById(R.id.export_data_importBtn).performClick();
		choose(imp, "export", "shopping.txt");
		assertEquals(app.getString(R.string.import_data_wrong_file), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shiftNames().size());

		imp.findViewById(R.id.export_data_import_type_radio_update).performClick();   // keep what is there
		imp.findViewById(R.id.export_data_importBtn).performClick();
		choose(imp, "export", "wsa_exported_data.txt");
		confirmAndWait("the import ends");
		assertEquals(Arrays.asList("Day", "Local", "Night"), shiftNames());   // sorted by name
		checkImported(2, 1);

		imp.findViewById(R.id.export_data_import_type_radio_delete).performClick();
		imp.findViewById(R.id.export_data_importBtn).performClick();
		choose(imp, "export", "wsa_exported_data.txt");
		confirmAndWait("the import ends");
		assertEquals(Arrays.asList("Day", "Night"), shiftNames());
		checkImported(2, 2);   // notes are always added
		assertTrue(FileTools.fileExists("MxbRoot/WSAgenda/backupDb/db_mxb_wsa_bck_x_12"));
	}

	// J39, J42: a file exported, then the database restored from a backup made before its shifts existed,
	// a shift of its own added, and the file imported keeping it: the new ids move on by one (Day 1 -> 2,
	// Night 2 -> 3), and the alarm stays with Day.
	@Test
	public void importKeepsAlarmOnItsShiftWhenIdsMoveOn() throws Exception {
		StoredProcedures.insertOrUpdateSetTurniData(app, new SetTurniData("Default", "#FF336699", true));   // as the first start makes it
		Intent in = new Intent(app, ExportDataActivity.class).putExtra("startWithLayout" + pkg, ExportDataActivity.LAYOUT_BACKUP);
		ExportDataActivity data = Robolectric.buildActivity(ExportDataActivity.class, in).setup().get();
		data.findViewById(R.id.export_data_backup_db).performClick();
		confirm();
		TurniAlarmData alarm = new TurniAlarmData();
		alarm.nome = "Wake up";
		alarm.svegliaOra = "05:00";
		alarm.svegliaOn = "on";
		alarm.ringtone = "default";
		alarm.turno_id = shift("Day", "08:00", "16:00", null, null, 10f);
		shift("Night", "22:00", "06:00", null, null, 15f);
		StoredProcedures.addRecordTurnoAlarm(app, alarm);
		export();
		data.findViewById(R.id.export_data_restore_db).performClick();
		confirm();   // the manual backup, checked first
		confirm();   // the restore
		assertEquals(1, shift("Local", "07:00", "13:00", null, null, 9f));

		data.findViewById(R.id.export_data_label_importBtn).performClick();
		data.findViewById(R.id.export_data_import_type_radio_update).performClick();   // keep what is there
		data.findViewById(R.id.export_data_importBtn).performClick();
		choose(data, "export", "wsa_exported_data.txt");
		confirmAndWait("the import ends");
		assertEquals(Arrays.asList("Day", "Local", "Night"), shiftNames());
		ArrayList<TurniAlarmData> alarms = StoredProcedures.getTurniAlarmData(app, null);
		assertEquals(1, alarms.size());
		assertEquals("Day", StoredProcedures.getTurniData(app, alarms.get(0).turno_id).nome);
	}

	// J38-J42: a tap on each tab label, as a finger gives it in touch mode, opens that label's panel.
	@Test
	public void tapOnEachTabOpensItsPanel() {
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ExportDataActivity data = Robolectric.buildActivity(ExportDataActivity.class).setup().get();
		int[][] tabs = { { R.id.export_data_label_importBtn, R.id.export_data_import_layout }, { R.id.export_data_label_backupBtn, R.id.export_data_backup_layout },
				{ R.id.export_data_label_syncBtn, R.id.export_data_sync_layout }, { R.id.export_data_label_exportBtn, R.id.export_data_export_layout } };
		for (int[] tab : tabs) {
			View label = data.findViewById(tab[0]);
			long t = android.os.SystemClock.uptimeMillis();
			label.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
			label.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
			idle();
			assertEquals(data.getResources().getResourceEntryName(tab[0]), View.VISIBLE, data.findViewById(tab[1]).getVisibility());
		}
	}

	/** The imported days, alarm and notes point at the shifts now in the database, by name. */
	private void checkImported(int days, int notes) {
		ArrayList<TurniData> shifts = StoredProcedures.getTurniData(app, null);
		java.util.Map<String, Integer> id = new java.util.HashMap<String, Integer>();
		for (TurniData t : shifts)
			id.put(t.nome, t.id);
		ArrayList<GiorniData> list = StoredProcedures.getCalendarData(app, null, "giorno", null);
		assertEquals(days, list.size());
		assertEquals("20240305", list.get(1).giorno);
		assertEquals((int) id.get("Night"), list.get(1).turno1_id);
		assertEquals((int) id.get("Day"), list.get(1).turno2_id);
		assertEquals("16:00", list.get(1).extraOraDa);
		assertEquals((int) id.get("Day"), StoredProcedures.getTurniAlarmData(app, null).get(0).turno_id);
		ArrayList<NoteData> n = StoredProcedures.getNoteData(app, ListProvider.NOTE_CONTENT_URI);
		assertEquals(notes, n.size());
		assertEquals("Line one\nline two", n.get(0).nota);
	}

	// J42: a manual backup, a change, a restore that brings data and settings back; the automatic
	// backup when the menu goes; with no backup yet, restore says so; the first row listed is the
	// one restored.
	@Test
	public void backupAndRestoreDatabase() {
		StoredProcedures.insertOrUpdateSetTurniData(app, new SetTurniData("Default", "#FF336699", true));   // as the first start makes it
		int day = shift("Day", "08:00", "16:00", null, null, 10f);
		day("20240304", day, 0, 0, 0, "00:00", "00:00", 0);
		MyPreferences.setSettingPagaBase(app, 11f);
		Intent in = new Intent(app, ExportDataActivity.class).putExtra("startWithLayout" + pkg, ExportDataActivity.LAYOUT_BACKUP);
		ExportDataActivity data = Robolectric.buildActivity(ExportDataActivity.class, in).setup().get();
		data.findViewById(R.id.export_data_restore_db).performClick();
		assertEquals("NO BACKUP FILES AVAILABLE", ShadowToast.getTextOfLatestToast());

		data.findViewById(R.id.export_data_backup_db).performClick();
		confirm();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("BACKUP CREATED IN:"));

		shift("Extra", "10:00", "12:00", null, null, 0f);
		app.getContentResolver().delete(ListProvider.GIORNI_CONTENT_URI, null, null);
		MyPreferences.setSettingPagaBase(app, 22f);
		data.findViewById(R.id.export_data_restore_db).performClick();
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, list.getListView().getCount());
		confirm();   // the manual backup, checked first
		confirm();   // the restore
		assertEquals(Arrays.asList("Day"), shiftNames());
		assertEquals("20240304", StoredProcedures.getCalendarData(app, null, null, null).get(0).giorno);
		assertEquals(11f, MyPreferences.getSettingPagaBase(app), 0f);
		assertTrue(MyDatabase.verifyDatabaseVersion(app));

		// leaving the menu writes the automatic backup; the restore list now offers it, next to the
		// security copy the restore made of the database it replaced
		Robolectric.buildActivity(MenuActivity.class).setup().destroy();
		data.findViewById(R.id.export_data_restore_db).performClick();
		list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, list.getListView().getCount());
		assertTrue(list.getListView().getAdapter().getItem(2).toString().startsWith(" Auto backup "));

		// with the manual backup gone, Restore takes the row checked first: the security copy
		list.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(FileTools.deleteFile("MxbRoot/WSAgenda/backupDb/db_mxb_wsa_bck_12"));
		data.findViewById(R.id.export_data_restore_db).performClick();
		list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(list.getListView().getAdapter().getItem(0).toString().startsWith(" Security backup "));
		confirm();
		confirm();
		assertEquals(Arrays.asList("Day", "Extra"), shiftNames());
	}

	/** Runs CloudLoginActivity as the caller started it, fills what is given, confirms, and hands the result back. */
	private CloudLoginActivity login(Activity caller, String user, String pw, String guest, int slot) {
		Intent ask = shadowOf(caller).getNextStartedActivity();
		assertEquals(CloudLoginActivity.class.getName(), ask.getComponent().getClassName());
		CloudLoginActivity login = Robolectric.buildActivity(CloudLoginActivity.class, ask).setup().get();
		if (user != null) {
			login.findViewById(R.id.cloud_login_createUserBtn).performClick();
			((TextView) login.findViewById(R.id.edittext_user_name)).setText(user);
			((TextView) login.findViewById(R.id.edittext_user_pw)).setText(pw);
		}
		if (guest != null)
			((TextView) login.findViewById(R.id.edittext_user_pw_guest)).setText(guest);
		((android.widget.Spinner) login.findViewById(R.id.slot_id_spinner)).setSelection(slot);
		idle();
		login.findViewById(R.id.cloud_login_confirmBtn).performClick();
		if (login.isFinishing())
			shadowOf(caller).receiveResult(ask, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return login;
	}

	// J41: register a cloud user on the web stand-in, upload the export in chunks, download it into an
	// emptied app and import it; equal passwords and a wrong guest password are refused.
	@Test
	public void cloudRegisterUploadDownloadImport() throws Exception {
		WebStandIn web = new WebStandIn(new File("target/web-stand-in"));
		for (int i = 0; ; i++) {   // the stand-in's port is fixed by the app's URLs: wait if another run holds it
			try {
				web.start();
				break;
			} catch (java.net.BindException e) {
				if (i == 240)
					throw e;
				Thread.sleep(250);
			}
		}
		try {
			int day = shift("Day", "08:00", "16:00", null, null, 10f);
			for (int d = 1; d <= 28; d++)
				day(String.format("202403%02d", d), day, 0, 0, 0, "00:00", "00:00", 0);
			note("20240305", "Cloud note");
			ExportDataActivity data = export();
			assertTrue(FileTools.readFromFile("MxbRoot/WSAgenda/export/wsa_exported_data.txt").length() > 1000);   // sent in 3 pieces

			data.findViewById(R.id.export_data_cloudBtn).performClick();
			CloudLoginActivity login = login(data, "anna", "secret", "secret", 0);
			assertFalse(login.isFinishing());
			assertEquals(app.getString(R.string.cloud_login_msg_pw_must_be_different), ShadowToast.getTextOfLatestToast());
			((TextView) login.findViewById(R.id.edittext_user_pw_guest)).setText("guest");
			login.findViewById(R.id.cloud_login_confirmBtn).performClick();
			shadowOf(data).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
			waitFor("registered, the login opens again to send", () -> shadowOf(data).peekNextStartedActivity() != null);
			assertEquals(app.getString(R.string.cloud_user_registration_success_message), ShadowToast.getTextOfLatestToast());

			login(data, null, null, null, 2);   // user and password come filled in
			waitFor("the upload ends", () -> app.getString(R.string.cloud_export_data_success_message).equals(ShadowToast.getTextOfLatestToast()));

			emptyApp();
			data.findViewById(R.id.export_data_import_cloudBtn).performClick();
			login(data, null, null, "wrong", 2);
			waitFor("a wrong guest password is refused", () -> app.getString(R.string.msg_http_error_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
			data.findViewById(R.id.export_data_import_cloudBtn).performClick();
			assertEquals("guest", text(login(data, null, null, null, 2), R.id.edittext_user_pw_guest));
			waitFor("the download asks to import", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
			confirmAndWait("the download is imported");
			assertEquals(Arrays.asList("Day"), shiftNames());
			assertEquals(28, StoredProcedures.getCalendarData(app, null, null, null).size());
			assertEquals("Cloud note", StoredProcedures.getNoteData(app, ListProvider.NOTE_CONTENT_URI).get(0).nota);
		} finally {
			web.stop();
		}
	}

	/** The reset button, its explanation, the date picker set to 10 March 2024: returns the last question. */
	private static AlertDialog askToReset(SettingsActivity settings) {
		settings.findViewById(R.id.button_settings_reset_note).performClick();
		confirm();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.updateDate(2024, Calendar.MARCH, 10);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(picker, sure);
		return sure;
	}

	// J45: reset the calendar up to a date from the settings, then the clean-up of days whose shift is gone.
	@Test
	public void resetCalendarUpToDateAndCleanOrphanDays() throws Exception {
		StoredProcedures.insertOrUpdateSetTurniData(app, new SetTurniData("Default", "#FF336699", true));
		int day = shift("Day", "08:00", "16:00", null, null, 10f);
		int gone = shift("Gone", "10:00", "12:00", null, null, 10f);
		day("20240301", day, 0, 0, 0, "00:00", "00:00", 0);
		day("20240310", day, 0, 0, 0, "00:00", "00:00", 0);
		day("20240320", gone, 0, 0, 0, "00:00", "00:00", 0);          // its shift goes: removed
		day("20240321", gone, 0, 0, 0, "18:00", "19:00", 20f);        // but overtime keeps this one
		day("20240322", gone, day, 0, 0, "00:00", "00:00", 0);        // and a shift still there this one
		note("20240305", "Old");
		note("20240325", "New");
		app.getContentResolver().delete(android.net.Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + gone), null, null);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		askToReset(settings).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // not yet: nothing goes
		idle();
		assertEquals(5, StoredProcedures.getCalendarData(app, null, null, null).size());
		askToReset(settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		waitFor("the orphan day goes", () -> StoredProcedures.getCalendarData(app, null, null, null).size() == 2);
		ArrayList<GiorniData> left = StoredProcedures.getCalendarData(app, null, "giorno", null);
		assertEquals(Arrays.asList("20240321", "20240322"), Arrays.asList(left.get(0).giorno, left.get(1).giorno));
		ArrayList<NoteData> notes = StoredProcedures.getNoteData(app, ListProvider.NOTE_CONTENT_URI);
		assertEquals(1, notes.size());
		assertEquals("New", notes.get(0).nota);
	}
}
