/*
 * Exercises the calendar screens on data made per test: the simple month view, the swipe and
 * agenda page views, the shift selector, and the overtime and on-call editors. Before each test
 * the same default shifts, priorities, shift set and holidays the app seeds are inserted, and
 * days, notes and on-call periods are written through StoredProcedures or the ListProvider.
 * Screens are driven by clicks and synthetic touches, with the main looper idled after each step.
 * Results between activities are passed by hand with receiveResult, because Robolectric only
 * queues started intents. Assertions read both the database rows and the rendered day cells, found
 * by their day tag.
 */
package mxb.projects.wsagenda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

/** J10-J16: the calendars and a day's shifts, overtime and on-call, on data made here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class CalendarJobsTest {
	/**
	 * Suffix of every intent extra key ("day", "type", "giorno", "data_sel" plus this) and the
	 * package searched by getIdentifier in str.
	 */
	private static final String PKG = "mxb.projects.wsagenda";
	private Context c;

	/** The default data MainActivity.verifyDatabase seeds, by the same inserts. */
	@Before
	public void seedLikeTheAppDoes() {
		c = RuntimeEnvironment.getApplication();
		// Each row gives a colour, two times, a third time and a number, in the order insertTurno
		// takes them; the colours are not decoded here.
		String[][] t = {{"#FF00C400", "10:00", "23:00", "13:30", "6"}, {"#FF3CFFF5", "06:00", "14:00", "04:30", "3"},
				{"#FFFF8C00", "14:00", "22:00", "13:00", "2"}, {"#FFFF3CAE", "22:00", "06:00", "21:00", "1"}};
		// Names come from the turno_1..turno_4 string resources, so the names the tests look up,
		// such as "Night", are whatever those resources hold. Only the first shift gets true as
		// the last argument.
		for (int i = 0; i < t.length; i++)
			StoredProcedures.insertTurno(c, str("turno_" + (i + 1)), t[i][0], t[i][1], t[i][2], t[i][3], "off", "default", Integer.parseInt(t[i][4]), i == 0);
		String[] p = {"#FFFF0000", "#FFFFBF00", "#FFFFFF00", "#FF8AFF78", "#FF78FFD2", "#FF0000FF", "#FF009CC3", "#FF78F8FF", "#FFF0F0F0"};
		// Ids run from 1 to 9, each with its colour and its name from prio_N.
		for (int i = 0; i < p.length; i++) StoredProcedures.insertPriorita(c, i + 1, str("prio_" + (i + 1)), p[i], "default");
		// The single default set; the tests below use set id 1 for it, both in day() and in their
		// "set_turni_id=1" queries.
		StoredProcedures.insertOrUpdateSetTurniData(c, new SetTurniData(c.getString(R.string.set_turni_default_set_name), new MyPreferences(c).getSettingLayoutBackground(), true));
		// Loads the built-in holiday list, which j10 reads back on 6 January.
		StoredProcedures.resetFestivitaToDefault(c);
	}

	private String str(String name) {
		// Resolves a string resource by name at run time, so the seed can loop over numbered
		// names; an unknown name gives id 0 and getString then throws.
		return c.getString(c.getResources().getIdentifier(name, "string", PKG));
	}

	private static void idle(long ms) {
		// Advances the paused main looper by simulated time, running every task due within it.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	private int shift(String name) {
		// Linear search by displayed name. A missing name throws AssertionError carrying the name,
		// so the test fails on it.
		for (TurniData t : StoredProcedures.getTurniData(c, null)) if (t.nome.equals(name)) return t.id;
		throw new AssertionError(name);
	}

	private void day(String giorno, int t1, int t2) {
		// Set 1 is the seeded default set.
		day(giorno, t1, t2, 1);
	}

	private void day(String giorno, int t1, int t2, int set) {
		ContentValues v = new ContentValues();
		// A second shift of 0 means none, as the tests pass it for single-shift days.
		v.put("giorno", giorno); v.put("turno_id", t1); v.put("turno2_id", t2); v.put("set_turni_id", set);
		c.getContentResolver().insert(ListProvider.GIORNI_CONTENT_URI, v);
	}

	private void note(String giorno, String text, String time) {
		NoteData n = new NoteData();
		// The alarm time and start time both take the given time, and every note ends at 23:00.
		// The agenda test reads "10:00 - 23:00 Call Anna" from exactly these values.
		n.giorno = giorno; n.nota = text; n.alarmOra = n.oraDa = time; n.oraA = "23:00";
		// Id 0 makes a new note; the tests rely on two calls for one day giving two notes.
		StoredProcedures.insertOrUpdateNota(c, 0, n);
	}

	private void onCall(String from, String to, int type) {
		ReperibilitaData r = new ReperibilitaData();
		// Every period is 08:00 to 20:00 in set 1; id 0 makes a new period.
		r.dataDa = from; r.dataA = to; r.oraDa = "08:00"; r.oraA = "20:00"; r.tipo_id = type; r.set_turni_id = 1;
		StoredProcedures.insertOrUpdateReperibilita(c, 0, r);
	}

	/** The grid cell (the view carrying the day tags) of a yyyyMMdd day; in the swipe calendar, on the page shown. */
	private static View cell(Activity a, String giorno) {
		// Idling first lets pending layout and page work finish, so the cells found are current.
		idle(200);
		View root = a.getWindow().getDecorView();
		ViewGroup pager = a.findViewById(R.id.viewpager);
		if (pager != null)
			for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) root = pager.getChildAt(i);
		View v = find(root, giorno);
		assertNotNull(giorno + " shown", v);
		return v;
	}

	private static View find(View v, String giorno) {
		// Depth-first search for the first attached view whose calendar-day tag equals the
		// yyyyMMdd string; detached views left from an earlier month are skipped.
		if (giorno.equals(v.getTag(R.id.TAG_CALENDAR_DATA_ID)) && v.isAttachedToWindow()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), giorno);
				if (f != null) return f;
			}
		return null;
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 10 ms apart at (2,2) inside the view make a real tap through the touch
		// pipeline, so touch listeners see it, unlike performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 2, 2, 0));
		idle(200);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private GiorniData row(String giorno) {
		return StoredProcedures.getGiornoData(c, giorno);
	}

	/** The activity the screen started last, checked by class. */
	private static Intent started(Activity a, Class<?> cls) {
		// Removes the intent from Robolectric's queue of started activities, so a later call
		// checks the next one.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Waits for the shift list's loader (a background thread) to change the count. */
	private static void loaded(ListView l, int before) throws InterruptedException {
		// Polls at most 200 times, 5 ms of real sleep plus 10 ms of looper time each. It returns
		// without failing if the count never changes, leaving the caller's assertion to report it.
		for (int k = 0; k < 200 && l.getCount() == before; k++) { Thread.sleep(5); idle(10); }
	}

	/** Opens SelectTurnoActivity with the caller's intent and taps a shift by name, or "reset" for null. */
	private Intent pick(Intent req, String name) throws Exception {
		SelectTurnoActivity s = Robolectric.buildActivity(SelectTurnoActivity.class, req).setup().get();
		ListView l = s.getListView();
		loaded(l, 0);
		// A null name presses the reset button, whose result clears the shift.
		if (name == null) s.findViewById(R.id.select_turno_button_reset_turno).performClick();
		else for (int i = 0; i < l.getCount(); i++) {
			Cursor row = (Cursor) l.getItemAtPosition(i);
			// Rows are matched on the cursor's nome column; clicking a row returns that shift.
			if (name.equals(row.getString(row.getColumnIndexOrThrow("nome")))) l.performItemClick(null, i, l.getItemIdAtPosition(i));
		}
		// Both paths must finish the selector; its result intent is what the caller hands back.
		assertTrue(s.isFinishing());
		return shadowOf(s).getResultIntent();
	}

	/** Clicks a view of the screen that opens the shift selector, picks, and hands the result back. */
	private void choose(Activity a, int button, String name) throws Exception {
		a.findViewById(button).performClick();
		Intent req = started(a, SelectTurnoActivity.class);
		// The result comes back under MainActivity.SELECT_TURNO_ACTIVITY_ID, so the calling screen
		// treats it as a shift pick. The idle then lets it save and redraw.
		shadowOf(a).receiveResult(req, MainActivity.SELECT_TURNO_ACTIVITY_ID, pick(req, name));
		idle(500);
	}

	private static void time(Activity a, int field, int h, int m) {
		a.findViewById(field).performClick();
		// The latest dialog is the picker the click just opened. updateTime and the positive
		// button apply the chosen time as a user would.
		TimePickerDialog d = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	private static void date(Activity a, int field, int y, int m, int d) {
		a.findViewById(field).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months are zero-based, so m is given as 1 to 12 and lowered here; for example
		// (2025, 2, 2) sets 2 February.
		dlg.updateDate(y, m - 1, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	private static String pin(Activity a, String giorno) {
		// In the simple calendar this pin shows the on-call mark, as j10 and j16 read it; an empty
		// string means the day has no on-call.
		return text(cell(a, giorno), R.id.calendar_day_turno2_pin);
	}

	private SimpleCalendarViewActivity simpleCalendar(String giorno) {
		// The day extra is the yyyyMMdd day the calendar opens on and selects.
		Intent i = new Intent(c, SimpleCalendarViewActivity.class).putExtra("day" + PKG, giorno);
		SimpleCalendarViewActivity a = Robolectric.buildActivity(SimpleCalendarViewActivity.class, i).setup().get();
		idle(500);
		return a;
	}

	@Test
	public void j10_simpleMonthShowsShiftsNotesHolidaysOnCallAndDetails() {
		int night = shift("Night"), afternoon = shift("Afternoon");
		day("20250115", night, afternoon);
		note("20250115", "Dentist", "09:00");
		note("20250115", "Gym", "18:00");
		note("20250120", "Call Anna", "10:00");
		onCall("20250120", "20250125", 1);

		SimpleCalendarViewActivity a = simpleCalendar("20250115");
		View d15 = cell(a, "20250115");
		// With Night first and Afternoon second, the cell's gradient holds Night's colour at index
		// 1.
		assertEquals(Color.parseColor(StoredProcedures.getTurniData(c, night).colore), ((GradientDrawable) d15.getBackground()).getColors()[1]);
		// Two notes were added on the 15th.
		assertEquals("2", text(d15, R.id.num_events_per_day));
		// The on-call period runs from the 20th to the 25th, so the 21st carries the type's mark
		// and the 19th has none.
		assertEquals(Functions.getTipoReperibilitaSigla(c, 1), pin(a, "20250121"));
		assertEquals("", pin(a, "20250119"));
		assertEquals("1", text(cell(a, "20250120"), R.id.num_events_per_day));
		// the day detail panel of the selected day
		assertTrue(text(a, R.id.calendar_giorno_turno_descrTv).startsWith("Night"));
		assertTrue(text(a, R.id.calendar_giorno_turno2_descrTv).startsWith("Afternoon"));
		assertTrue(text(a, R.id.calendar_giorno_note_presenti).contains("2"));
		// a tap selects another day: holiday name, then on-call mark in the panel
		tap(cell(a, "20250106"));
		// The 6th is a seeded holiday, so its name fills the panel's extra line.
		assertEquals(c.getString(R.string.festivita_epifania), text(a, R.id.calendar_giorno_extraTv));
		tap(cell(a, "20250121"));
		// The drawable is compared by the resource id it was created from, which is the on-call
		// state's icon.
		assertEquals(R.drawable.button_reperibilita_reperibile, shadowOf(((ImageView) a.findViewById(R.id.button_reperibilita)).getDrawable()).getCreatedFromResId());
		// next and previous month
		a.findViewById(R.id.datebar_nextMonth).performClick();
		// February 2025 has 28 days, so its last day must be shown.
		cell(a, "20250228");
		a.findViewById(R.id.datebar_prevMonth).performClick();
		a.findViewById(R.id.datebar_prevMonth).performClick();
		cell(a, "20241215");
		// Two steps back show December 2024, whose grid does not reach 15 January.
		assertNull(find(a.getWindow().getDecorView(), "20250115"));
	}

	@Test
	public void j10_stepsFromADayTheNextMonthOrYearLacksShowThatMonth() {
		SimpleCalendarViewActivity a = simpleCalendar("20240131");
		a.findViewById(R.id.datebar_nextMonth).performClick();
		// 31 January plus one month has no 31 February; the month shown is keyed on its first day,
		// so the tag is "20240201".
		assertEquals("20240201", a.findViewById(R.id.datebar_currentMonth).getTag());   // the calendar shows the month from its 1st
		a = simpleCalendar("20240229");
		a.viewNextYear();
		// From 29 February 2024, a year on has no 29 February; the calendar lands on February 2025
		// ("20250201") rather than rolling into March.
		assertEquals("20250201", a.findViewById(R.id.datebar_currentMonth).getTag());
	}

	@Test
	public void j13_assignChangeAndClearBothShiftsOfADay() throws Exception {
		int morning = shift("Morning"), afternoon = shift("Afternoon"), night = shift("Night");
		day("20250115", morning, 0);
		SimpleCalendarViewActivity a = simpleCalendar("20250115");
		// Setting the second shift leaves the first one as it was.
		choose(a, R.id.button_dettaglio_giorno_turno2, "Afternoon");
		assertEquals(morning, row("20250115").turno1_id);
		assertEquals(afternoon, row("20250115").turno2_id);
		choose(a, R.id.button_dettaglio_giorno, "Night");
		assertEquals(night, row("20250115").turno1_id);
		assertEquals(afternoon, row("20250115").turno2_id);
		assertTrue(text(a, R.id.calendar_giorno_turno_descrTv).startsWith("Night"));
		// a day without a row gets one
		tap(cell(a, "20250116"));
		choose(a, R.id.button_dettaglio_giorno, "Morning");
		assertEquals(morning, row("20250116").turno1_id);
		// clearing the first shift keeps the row while the second is set; clearing that one too drops it
		tap(cell(a, "20250115"));
		// A reset on the first shift stores 0 there and keeps the row, because the second shift is
		// still set.
		choose(a, R.id.button_dettaglio_giorno, null);
		assertEquals(0, row("20250115").turno1_id);
		assertEquals(afternoon, row("20250115").turno2_id);
		choose(a, R.id.button_dettaglio_giorno_turno2, null);
		// With both shifts cleared, the row is deleted and getGiornoData returns null.
		assertNull(row("20250115"));
		assertEquals(c.getString(R.string.calendar_click_insert_turno), text(a, R.id.calendar_giorno_turno_descrTv));
	}

	@Test
	public void j13_theShiftIsSavedAndClearedInTheCurrentShiftSetOnly() throws Exception {
		int morning = shift("Morning"), night = shift("Night");
		day("20250115", morning, 0);
		// A new set becomes current, so the Morning row, which belongs to set 1, shows no shift in
		// this calendar.
		MyPreferences.setSettingCurrentSetTurni(c, StoredProcedures.insertOrUpdateSetTurniData(c, new SetTurniData("Other", "#FF202020", false)));
		SimpleCalendarViewActivity a = simpleCalendar("20250115");
		assertEquals(c.getString(R.string.calendar_click_insert_turno), text(a, R.id.calendar_giorno_turno_descrTv));
		choose(a, R.id.button_dettaglio_giorno, "Night");
		assertEquals(night, row("20250115").turno1_id);
		// Saving in the current set leaves the set 1 row unchanged.
		assertEquals(morning, StoredProcedures.getCalendarData(c, null, null, "set_turni_id=1").get(0).turno1_id);
		choose(a, R.id.button_dettaglio_giorno, null);
		assertNull(row("20250115"));
		// The reset deleted only the current set's row; set 1 still has its one row.
		assertEquals(1, StoredProcedures.getCalendarData(c, null, null, "set_turni_id=1").size());
	}

	@Test
	public void j14_brushPaintsSeveralDaysAndTheClearingBrushOnlyTouchesStoredDays() throws Exception {
		int night = shift("Night"), morning = shift("Morning");
		SimpleCalendarViewActivity a = simpleCalendar("20250115");
		// A pick through the action-bar picker arms a brush, and each tapped day then gets that
		// first shift.
		choose(a, R.id.calendar_actionbar_shift_picker, "Night");
		for (String d : new String[] {"20250120", "20250121", "20250122"}) tap(cell(a, d));
		for (String d : new String[] {"20250120", "20250121", "20250122"}) assertEquals(night, row(d).turno1_id);
		// Clicking the armed picker again disarms it, so a tap only selects the day.
		a.findViewById(R.id.calendar_actionbar_shift_picker).performClick();
		tap(cell(a, "20250123"));
		assertNull("a disarmed brush only selects", row("20250123"));
		// The second-shift brush writes turno2 and keeps the day's first shift.
		choose(a, R.id.calendar_actionbar_shift2_picker, "Morning");
		tap(cell(a, "20250121"));
		assertEquals(night, row("20250121").turno1_id);
		assertEquals(morning, row("20250121").turno2_id);
		a.findViewById(R.id.calendar_actionbar_shift2_picker).performClick();
		// The second brush is disarmed first, then a reset pick arms a clearing brush for the
		// first shift.
		choose(a, R.id.calendar_actionbar_shift_picker, null);
		tap(cell(a, "20250120"));
		tap(cell(a, "20250124"));
		assertNull(row("20250120"));
		// The 20th had only a first shift, so its row goes. The 24th had no row and gets none. The
		// 21st was not tapped and keeps its second shift.
		assertNull("the clearing brush writes no empty day", row("20250124"));
		assertEquals(morning, row("20250121").turno2_id);
	}

	@Test
	public void j15_overtimePermitAndSickLeaveAreSavedOnTheDayAndShown() throws Exception {
		int morning = shift("Morning");
		day("20250115", morning, 0);
		SimpleCalendarViewActivity a = simpleCalendar("20250115");
		a.findViewById(R.id.button_giorno_extra).performClick();
		Intent req = started(a, SetupOvertimeActivity.class);
		SetupOvertimeActivity o = Robolectric.buildActivity(SetupOvertimeActivity.class, req).setup().get();
		((TextView) o.findViewById(R.id.setup_overtime_fld_nome)).setText("Extra");
		((TextView) o.findViewById(R.id.setup_overtime_fld_paga_oraria)).setText("12.5");
		time(o, R.id.setup_overtime_fld_oraDa, 18, 0);
		time(o, R.id.setup_overtime_fld_oraA, 20, 30);
		// The entry-permit button switches the minutes label to the late-arrival text and, as
		// checked below, sets malattiaFlag to 1.
		o.findViewById(R.id.setup_overtime_permesso_ingressoBtn).performClick();
		assertEquals("an entry permit is a late arrival", "Leave time, late arrival", text(o, R.id.setup_overtime_fld_minuti_permessoTv));
		// A time of 0:30 is read as 30 minutes of permit.
		time(o, R.id.setup_overtime_fld_minuti_permesso, 0, 30);
		o.findViewById(R.id.button_ok).performClick();
		GiorniData g = row("20250115");
		assertEquals("Extra", g.extraNome);
		assertEquals("18:00", g.extraOraDa);
		assertEquals("20:30", g.extraOraA);
		assertEquals(12.5f, g.extraPagaOraria, 0.001);
		assertEquals(30, g.minutiPermesso);
		assertEquals(1, g.malattiaFlag);
		assertEquals("the day keeps its shift", morning, g.turno1_id);
		// The editor's result is handed to the calendar by hand so it redraws the selected day.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, shadowOf(o).getResultIntent());
		idle(500);
		assertTrue(text(a, R.id.calendar_giorno_extraTv).startsWith("Extra"));
		ImageView p15 = cell(a, "20250115").findViewById(R.id.calendar_day_overtime_pin);
		assertEquals(View.VISIBLE, p15.getVisibility());
		// The overtime pin is drawn at 0.7 alpha for this day, and at 0.2 for the sick-leave-only
		// day below.
		assertEquals(0.7f, p15.getAlpha(), 0.01);
		// next day: opens on the last overtime; cleared, sick leave only and no name
		tap(cell(a, "20250116"));
		a.findViewById(R.id.button_giorno_extra).performClick();
		req = started(a, SetupOvertimeActivity.class);
		o = Robolectric.buildActivity(SetupOvertimeActivity.class, req).setup().get();
		// The editor for a new day opens with the last saved overtime filled in.
		assertEquals("Extra", text(o, R.id.setup_overtime_fld_nome));
		assertEquals("18:00", text(o, R.id.setup_overtime_fld_oraDa));
		o.findViewById(R.id.button_clear).performClick();
		((TextView) o.findViewById(R.id.setup_overtime_fld_nome)).setText("");
		o.findViewById(R.id.setup_overtime_permesso_malattiaBtn).performClick();
		time(o, R.id.setup_overtime_fld_minuti_permesso, 8, 0);
		o.findViewById(R.id.button_ok).performClick();
		g = row("20250116");
		// An empty name is saved as the overtime string, and after the clear both times are equal.
		assertEquals(c.getString(R.string.overtime), g.extraNome);
		assertEquals(g.extraOraDa, g.extraOraA);
		// 8:00 on the picker is 480 minutes; sick leave sets malattiaFlag to 2.
		assertEquals(480, g.minutiPermesso);
		assertEquals(2, g.malattiaFlag);
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, shadowOf(o).getResultIntent());
		idle(500);
		assertTrue(text(a, R.id.calendar_giorno_extraTv).startsWith(c.getString(R.string.minuti_malattia)));
		assertEquals(0.2f, ((ImageView) cell(a, "20250116").findViewById(R.id.calendar_day_overtime_pin)).getAlpha(), 0.01);
	}

	@Test
	public void j15_overtimePayTakesADecimalCommaAndALoneDotIsZero() throws Exception {
		SimpleCalendarViewActivity a = simpleCalendar("20250115");
		// Pay text with a decimal comma, "12,5", is saved as 12.5, and a lone "." is saved as 0.
		String[][] cases = {{"20250115", "12,5"}, {"20250116", "."}};
		float[] paid = {12.5f, 0f};
		for (int k = 0; k < cases.length; k++) {
			tap(cell(a, cases[k][0]));
			a.findViewById(R.id.button_giorno_extra).performClick();
			SetupOvertimeActivity o = Robolectric.buildActivity(SetupOvertimeActivity.class, started(a, SetupOvertimeActivity.class)).setup().get();
			((TextView) o.findViewById(R.id.setup_overtime_fld_nome)).setText("Extra");
			((TextView) o.findViewById(R.id.setup_overtime_fld_paga_oraria)).setText(cases[k][1]);
			time(o, R.id.setup_overtime_fld_oraDa, 18, 0);
			time(o, R.id.setup_overtime_fld_oraA, 20, 30);
			o.findViewById(R.id.button_ok).performClick();
			assertTrue(o.isFinishing());
			assertEquals("pay " + cases[k][1], paid[k], row(cases[k][0]).extraPagaOraria, 0.001);
		}
	}

	@Test
	public void j10_theNoteButtonOfADayWithoutNotesOpensTheNoteEditor() {
		note("20250115", "Dentist", "09:00");
		SimpleCalendarViewActivity a = simpleCalendar("20250115");
		a.findViewById(R.id.button_dettaglio_note).performClick();
		// A day that has notes opens the note list.
		started(a, ListGiorniActivity.class);
		tap(cell(a, "20250116"));
		assertEquals(c.getString(R.string.calendar_click_insert_nota), text(a, R.id.calendar_giorno_note_presenti));
		a.findViewById(R.id.button_dettaglio_note).performClick();
		// A day without notes opens the note editor for that day, passed in the data_sel extra.
		assertEquals("20250116", started(a, SetupNoteActivity.class).getStringExtra("data_sel" + PKG));
	}

	@Test
	public void j10_j11_calendarsReloadWithNoShiftsDefined() {
		for (TurniData t : StoredProcedures.getTurniData(c, null))
			c.getContentResolver().delete(android.net.Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + t.id), null, null);
		// With no shifts left, getTurniData returns null, not an empty list.
		assertNull(StoredProcedures.getTurniData(c, null));
		note("20250115", "Dentist", "09:00");
		// back to the simple calendar from another screen: onRestart reloads it
		Intent i = new Intent(c, SimpleCalendarViewActivity.class).putExtra("day" + PKG, "20250115");
		org.robolectric.android.controller.ActivityController<SimpleCalendarViewActivity> ctl = Robolectric.buildActivity(SimpleCalendarViewActivity.class, i).setup();
		idle(500);
		// Walks the lifecycle through restart so the reload on return is what gets tested.
		ctl.pause().stop().restart().start().resume();
		idle(500);
		assertEquals("1", text(cell(ctl.get(), "20250115"), R.id.num_events_per_day));
		assertEquals(c.getString(R.string.calendar_click_insert_turno), text(ctl.get(), R.id.calendar_giorno_turno_descrTv));
		// the swipe calendar reloads its pages' shifts on a month change
		CalendarPageViewActivity p = pageCalendar(2, "20250115");
		// A negative offset drags the pages left, moving one month forward; from January, March
		// then shows as the next page.
		swipe(p, -0.8f);
		assertTrue(titles(p).toString(), titles(p).contains("March 2025"));
		cell(p, "20250215");
	}

	private SetupReperibilitaActivity onCallScreen(SimpleCalendarViewActivity a, String giorno) {
		tap(cell(a, giorno));
		a.findViewById(R.id.button_reperibilita).performClick();
		return Robolectric.buildActivity(SetupReperibilitaActivity.class, started(a, SetupReperibilitaActivity.class)).setup().get();
	}

	@Test
	public void j16_onCallPeriodSavedShownOverlapRefusedAndDeleted() throws Exception {
		SimpleCalendarViewActivity a = simpleCalendar("20250110");
		SetupReperibilitaActivity r = onCallScreen(a, "20250110");
		r.findViewById(R.id.button_ok).performClick();
		assertEquals(c.getString(R.string.setup_reperibilita_orari_errati), ShadowToast.getTextOfLatestToast());
		time(r, R.id.setup_reperibilita_oraDa, 8, 0);
		time(r, R.id.setup_reperibilita_oraA, 20, 0);
		((TextView) r.findViewById(R.id.setup_reperibilita_nota)).setText("pager");
		r.findViewById(R.id.button_ok).performClick();
		assertTrue(r.isFinishing());
		ArrayList<ReperibilitaData> all = StoredProcedures.getReperibilita(c, 1);
		assertEquals(1, all.size());
		assertEquals("20250110", all.get(0).dataDa);
		assertEquals("20250131", all.get(0).dataA);
		assertEquals("pager", all.get(0).nota);
		shadowOf(a).receiveResult(r.getIntent(), Activity.RESULT_OK, shadowOf(r).getResultIntent());
		idle(500);
		String oc = Functions.getTipoReperibilitaSigla(c, 1);
		assertEquals(oc, pin(a, "20250110"));
		assertEquals(oc, pin(a, "20250131"));
		assertEquals("", pin(a, "20250109"));
		// an overlapping period is refused with its message; a range the wrong way round is refused
		r = onCallScreen(a, "20250105");
		time(r, R.id.setup_reperibilita_oraDa, 8, 0);
		time(r, R.id.setup_reperibilita_oraA, 20, 0);
		r.findViewById(R.id.button_ok).performClick();
		assertFalse(r.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(c.getString(R.string.setup_reperibilita_accavallate)));
		date(r, R.id.setup_reperibilita_dataA, 2025, 1, 3);
		assertEquals(c.getString(R.string.projection_turni_alert_date), ShadowToast.getTextOfLatestToast());
		date(r, R.id.setup_reperibilita_dataA, 2025, 1, 8);
		r.findViewById(R.id.button_ok).performClick();
		assertTrue(r.isFinishing());
		assertEquals(2, StoredProcedures.getReperibilita(c, 1).size());
		// delete the first one from one of its days
		r = onCallScreen(a, "20250115");
		r.findViewById(R.id.button_clear).performClick();
		assertTrue(r.isFinishing());
		all = StoredProcedures.getReperibilita(c, 1);
		assertEquals(1, all.size());
		assertEquals("20250108", all.get(0).dataA);
		shadowOf(a).receiveResult(r.getIntent(), Activity.RESULT_OK, shadowOf(r).getResultIntent());
		idle(500);
		assertEquals("", pin(a, "20250115"));
		assertEquals(oc, pin(a, "20250106"));
	}

	@Test
	public void j16_aPeriodFromTheLastDayOfTheMonthNeedsALaterEnd() throws Exception {
		SimpleCalendarViewActivity a = simpleCalendar("20250131");
		SetupReperibilitaActivity r = onCallScreen(a, "20250131");
		time(r, R.id.setup_reperibilita_oraDa, 8, 0);
		time(r, R.id.setup_reperibilita_oraA, 20, 0);
		r.findViewById(R.id.button_ok).performClick();
		assertFalse(r.isFinishing());
		assertEquals(c.getString(R.string.setup_reperibilita_date_errate), ShadowToast.getTextOfLatestToast());
		date(r, R.id.setup_reperibilita_dataA, 2025, 2, 2);
		r.findViewById(R.id.button_ok).performClick();
		assertTrue(r.isFinishing());
		assertEquals("20250202", StoredProcedures.getReperibilita(c, 1).get(0).dataA);
	}

	private CalendarPageViewActivity pageCalendar(int type, String giorno) {
		// Type 2 is the extended calendar and 4 the agenda, matching the radio buttons checked in
		// j12.
		Intent i = new Intent(c, CalendarPageViewActivity.class).putExtra("day" + PKG, giorno).putExtra("type" + PKG, type);
		CalendarPageViewActivity p = Robolectric.buildActivity(CalendarPageViewActivity.class, i).setup().get();
		idle(1000);
		return p;
	}

	/** The month titles of the three pages. */
	private static ArrayList<String> titles(Activity a) {
		ArrayList<String> t = new ArrayList<>();
		ViewGroup pager = a.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) t.add(text(pager.getChildAt(i), R.id.textView));
		return t;
	}

	private static void swipe(Activity a, float dx) {
		// Uses ViewPager's fake drag: five moves of a fifth of the offset each, with one 16 ms
		// frame after each move.
		android.support.v4.view.ViewPager vp = a.findViewById(R.id.viewpager);
		vp.beginFakeDrag();
		for (int k = 0; k < 5; k++) { vp.fakeDragBy(dx * vp.getWidth() / 5); idle(16); }
		vp.endFakeDrag();
		// Robolectric draws no frames, so 60 manual frames with computeScroll run the scroller
		// until the page settles.
		for (int k = 0; k < 60; k++) { idle(16); vp.computeScroll(); } // the frames that settle the page
		idle(1000);
	}

	private static ArrayList<String> agendaNotes(Activity a, String giorno) {
		// The tagged view's parent row holds note_layout; each TextView child there is one note,
		// trimmed of padding.
		ViewGroup notes = ((View) cell(a, giorno).getParent()).findViewById(R.id.note_layout);
		ArrayList<String> t = new ArrayList<>();
		for (int i = 0; i < notes.getChildCount(); i++)
			if (notes.getChildAt(i) instanceof TextView) t.add(((TextView) notes.getChildAt(i)).getText().toString().trim());
		return t;
	}

	@Test
	public void j11_swipeCalendarChangesMonthAndAgendaShowsTheDaysNotes() {
		day("20250102", shift("Night"), 0);
		note("20250102", "Gym", "18:00");
		note("20250102", "Dentist", "09:00");
		note("20250103", "Call Anna", "10:00");
		CalendarPageViewActivity p = pageCalendar(2, "20250102");
		// The pins and the count live in the parent of the tagged view.
		View d2 = (View) cell(p, "20250102").getParent();
		assertTrue(text(d2, R.id.calendar_day_turno1_pin).contains("Night"));
		assertEquals("2", text(d2, R.id.num_events_per_day));
		assertTrue(titles(p).toString(), titles(p).contains("January 2025"));
		swipe(p, -0.8f);
		assertTrue(titles(p).toString(), titles(p).contains("March 2025"));
		// After one forward swipe, December is no longer among the three pages.
		assertFalse(titles(p).contains("December 2024"));
		swipe(p, 0.8f);
		swipe(p, 0.8f);
		// Two swipes back make December current, with November as its previous page.
		assertTrue(titles(p).toString(), titles(p).contains("November 2024"));

		CalendarPageViewActivity agenda = pageCalendar(4, "20250102");
		ArrayList<String> n2 = agendaNotes(agenda, "20250102");
		assertEquals(n2.toString(), 2, n2.size());
		// Notes are listed by time, Dentist at 09:00 before Gym at 18:00, although Gym was
		// inserted first.
		assertTrue(n2.get(0).endsWith("Dentist"));
		assertTrue(n2.get(1).endsWith("Gym"));
		assertTrue(text((View) cell(agenda, "20250102").getParent(), R.id.calendar_day_turno1_pin).contains("Night"));
		assertEquals("[10:00 - 23:00 Call Anna]", agendaNotes(agenda, "20250103").toString());
		assertTrue(agendaNotes(agenda, "20250104").isEmpty());
	}

	@Test
	public void j12_theChosenCalendarTypeDecidesWhichCalendarOpens() {
		// With no calendar type stored, the start button asks for one in a dialog.
		new MyPreferences(c).setSettingCalendarType(MyPreferences.CALENDAR_TYPE_UNDEFINED);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		idle(500);
		// Drops the intents queued while the menu was set up, so started() below reads the
		// calendar intent.
		shadowOf(menu).clearNextStartedActivities();
		menu.findViewById(R.id.button_menu_start).performClick();
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// List item 1 chooses type 2, which is stored, as the settings screen's checked radio then
		// shows.
		chooser.getListView().performItemClick(null, 1, 1);
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(2, started(menu, CalendarPageViewActivity.class).getIntExtra("type" + PKG, 0));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.settings_calendar_type_extended_radio)).isChecked());
		// A settings radio changes the type read by the menu's next start click.
		settings.findViewById(R.id.settings_calendar_type_agenda_radio).performClick();
		menu.findViewById(R.id.button_menu_start).performClick();
		assertEquals(4, started(menu, CalendarPageViewActivity.class).getIntExtra("type" + PKG, 0));
		settings.findViewById(R.id.settings_calendar_type_normal_radio).performClick();
		menu.findViewById(R.id.button_menu_start).performClick();
		started(menu, SimpleCalendarViewActivity.class);
	}

	@Test
	public void j13_j14_pageCalendarLongPressAndBrushSaveTheShift() throws Exception {
		int morning = shift("Morning"), night = shift("Night");
		CalendarPageViewActivity p = pageCalendar(2, "20250102");
		// A long press, then a tap on the same day, makes the page calendar start the shift
		// selector with that day in the giorno extra.
		cell(p, "20250102").performLongClick();
		tap(cell(p, "20250102"));
		Intent req = started(p, SelectTurnoActivity.class);
		assertEquals("20250102", req.getStringExtra("giorno" + PKG));
		shadowOf(p).receiveResult(req, MainActivity.SELECT_TURNO_ACTIVITY_ID, pick(req, "Morning"));
		idle(500);
		assertEquals(morning, row("20250102").turno1_id);
		assertTrue(text((View) cell(p, "20250102").getParent(), R.id.calendar_day_turno1_pin).contains("Morning"));
		choose(p, R.id.calendar_actionbar_shift_picker, "Night");
		// The armed brush writes Night on each tapped day and leaves the Morning day alone.
		tap(cell(p, "20250106"));
		tap(cell(p, "20250107"));
		assertEquals(night, row("20250106").turno1_id);
		assertEquals(night, row("20250107").turno1_id);
		assertEquals(morning, row("20250102").turno1_id);
	}

	@Test
	public void j11_theNextSetOverlayKeepsTheDaysNotes() {
		note("20250102", "Dentist", "09:00");
		// Turns on the display of another set's shift on the page calendar.
		MyPreferences.setSettingShowNextSet(c, true);
		View d2 = (View) cell(pageCalendar(2, "20250102"), "20250102").getParent();
		assertEquals("with a single set", "1", text(d2, R.id.num_events_per_day));
		// Adds a day row in a second, new set; the cell then shows "M" in shift_set2 while the
		// note count stays 1.
		day("20250102", shift("Morning"), 0, StoredProcedures.insertOrUpdateSetTurniData(c, new SetTurniData("Other", "#FF202020", false)));
		d2 = (View) cell(pageCalendar(2, "20250102"), "20250102").getParent();
		assertEquals("1", text(d2, R.id.num_events_per_day));
		assertEquals("M", text(d2, R.id.shift_set2).trim());
	}

	@Test
	public void j13_disabledShiftsAreOfferedOnlyWhenAsked() throws Exception {
		ContentValues off = new ContentValues();
		off.put("disable", 1);
		// Sets the disable flag for Night through the provider, with a selection on its _id.
		c.getContentResolver().update(ListProvider.TURNI_CONTENT_URI, off, "_id=" + shift("Night"), null);
		SimpleCalendarViewActivity a = simpleCalendar("20250115");
		a.findViewById(R.id.button_dettaglio_giorno).performClick();
		SelectTurnoActivity s = Robolectric.buildActivity(SelectTurnoActivity.class, started(a, SelectTurnoActivity.class)).setup().get();
		ListView l = s.getListView();
		loaded(l, 0);
		// Only the three enabled shifts are listed by default.
		assertEquals(3, l.getCount());
		s.findViewById(R.id.select_turno_show_disabled_check).performClick();
		// Checking show-disabled reloads the list; loaded waits until the count leaves 3.
		loaded(l, 3);
		assertEquals(4, l.getCount());
	}
}
