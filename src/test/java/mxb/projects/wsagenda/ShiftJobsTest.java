/*
 * Drives the shift screens end to end under Robolectric: each test seeds the database through
 * StoredProcedures, starts activities from the intents their parents recorded, clicks views and
 * dialogs, then checks both stored rows and what the screens show. A child activity is started by
 * hand and its result is handed back to the parent with receiveResult, so both stay alive on the
 * paused main looper. The helpers share that looper and the latest alert dialog, so a dialog must
 * be shown before dialog or press reads it. Intent extras are keyed by their name plus the package
 * name, which key builds.
 */
package mxb.projects.wsagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

/** Shift sets (J17), shift types (J18), a shift's extra alarms (J19) and the pattern projection (J20). */
@RunWith(RobolectricTestRunner.class)
public class ShiftJobsTest {
	/**
	 * Application of the current test, refreshed before each test so every helper writes to the
	 * same database.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Moves the paused main looper's clock forward one second, which runs queued and delayed tasks
	 * due within it. Dialogs, toasts and posted list refreshes only appear after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/**
	 * Inserts a shift with fixed times and the alarm off. The id is then found by scanning every
	 * shift for the name, so with duplicate names the first match wins. The test fails if the name
	 * is missing.
	 */
	private int shift(String name, String color) {
		StoredProcedures.insertTurno(app, name, color, "08:00", "16:00", "07:00", "off", "default", 1, false);
		for (TurniData t : StoredProcedures.getTurniData(app, null)) if (t.nome.equals(name)) return t.id;
		throw new AssertionError(name);
	}

	/**
	 * Returns null when no shift has the name, which lets a test check that a refused edit left
	 * the stored name alone.
	 */
	private TurniData shiftNamed(String name) {
		for (TurniData t : StoredProcedures.getTurniData(app, null)) if (t.nome.equals(name)) return t;
		return null;
	}

	/**
	 * Queries by a URI ending in the shift id and turns a null result into an empty list, so a
	 * size of zero can be asserted after the alarms are deleted.
	 */
	private List<TurniAlarmData> alarms(int shiftId) {
		List<TurniAlarmData> l = StoredProcedures.getTurniAlarmData(app, android.net.Uri.parse(ListProvider.TURNI_ALARM_TURNO_CONTENT_URI + "/" + shiftId));
		return l == null ? new ArrayList<>() : l;
	}

	/**
	 * Joins four fields with single spaces. An empty description leaves two spaces, as in "Alarm
	 * 05:30 off".
	 */
	private String alarmText(int id) {
		TurniAlarmData a = StoredProcedures.getTurniAlarmData(app, id);
		return a.nome + " " + a.descrizione + " " + a.svegliaOra + " " + a.svegliaOn;
	}

	/**
	 * Stores an extra alarm that is switched on, with the default ringtone.
	 */
	private void alarm(int shiftId, String name, String time) {
		TurniAlarmData a = new TurniAlarmData();
		a.turno_id = shiftId;
		a.nome = name;
		a.svegliaOra = time;
		a.svegliaOn = "on";
		a.ringtone = "default";
		StoredProcedures.addRecordTurnoAlarm(app, a);
	}

	/**
	 * Returns the id that insertOrUpdateSetTurniData reports for the new set.
	 */
	private int set(String name, String color) {
		return StoredProcedures.insertOrUpdateSetTurniData(app, new SetTurniData(name, color, false));
	}

	/**
	 * Writes the first shift of one day within one set. Days are "yyyyMMdd" strings, so two sets
	 * can each hold their own row for the same date.
	 */
	private void day(String day, int setId, int shiftId) {
		GiorniData g = new GiorniData();
		g.giorno = day;
		g.turno1_id = shiftId;
		g.set_turni_id = setId;
		StoredProcedures.updateRecordGiornoByDay(app, g);
	}

	/**
	 * setup() takes the activity through create, start and resume. The idle that follows lets its
	 * first posted work run before the test reads views.
	 */
	private <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** Lets background loaders and tasks finish, running what they post to the main thread. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times with a 10 ms sleep, about ten seconds in all, idling the main
		// looper each round so results that loaders post from other threads are delivered. The
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * For example key("id") gives "id" followed by the package name, the form the activities read
	 * their extras under.
	 */
	private String key(String k) {
		return k + app.getPackageName();
	}

	private static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/**
	 * Clicking the field must open a TimePickerDialog that becomes the latest alert dialog. The
	 * positive button then commits the hour and minute to the field.
	 */
	private static void time(Activity a, int id, int h, int m) {
		a.findViewById(id).performClick();
		((TimePickerDialog) dialog()).updateTime(h, m);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Opens the context menu of a list row and picks the item with that title, if offered. */
	private static boolean contextItem(ListView list, int position, int title) {
		// The context menu appears as a dialog holding a list. Items are matched by their toString
		// against the title string. When nothing matches, the menu is cancelled and false tells
		// the caller the item was not offered.
		list.showContextMenuForChild(list.getChildAt(position));
		idle();
		ListView items = dialog().getListView();
		String wanted = list.getContext().getString(title);
		for (int i = 0; i < items.getCount(); i++)
			if (wanted.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
				idle();
				return true;
			}
		dialog().cancel();
		return false;
	}

	/**
	 * Returns the most recently shown alert dialog, even if it has since closed. The cast fails if
	 * the latest one is not an AlertDialog.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks a dialog button and idles, so the click's effects and any follow-up dialog or toast
	 * are in place.
	 */
	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Sends only an ACTION_DOWN at view-relative coordinates with event time 0. The colour views
	 * react to it without a matching ACTION_UP.
	 */
	private static void touch(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Picks pure red in the colour dialog the view opens: top of the hue strip, then the full-colour corner. */
	private static void pickRed(View colourButton) {
		// After the click, the colour dialog becomes the latest alert dialog, which both view
		// lookups rely on.
		colourButton.performClick();
		idle();
		View hue = dialog().findViewById(R.id.ambilwarna_viewHue), satBri = dialog().findViewById(R.id.ambilwarna_viewSatBri);
		// y = 0 is the top row of the hue strip. The saturation/brightness square is then touched
		// at its measured right edge on the top row. Tests expect the stored colour to be
		// "#FFFF0000".
		touch(hue, 1, 0);
		touch(satBri, satBri.getMeasuredWidth(), 0);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * DatePickerDialog months start at zero, so callers pass calendar months: (2090, 3, 1) sets 1
	 * March 2090.
	 */
	private static void date(Activity a, int id, int y, int m, int d) {
		a.findViewById(id).performClick();
		((DatePickerDialog) dialog()).updateDate(y, m - 1, d);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** A set's stored days before a date, as "MMdd" and the first letter of the day's shift. */
	private String days(int setId, String before) {
		// The giorno filter compares strings, which works because "yyyyMMdd" sorts the same way as
		// dates. No rows, or a null list, gives "".
		StringBuilder b = new StringBuilder();
		List<GiorniData> l = StoredProcedures.getCalendarData(app, null, "giorno asc", "set_turni_id=" + setId + " and giorno<'" + before + "'");
		// substring(4) keeps "MMdd". For example, day "20900301" with shift Early appends "0301E
		// ", so every entry, the last included, ends with a space.
		if (l != null) for (GiorniData g : l) b.append(g.giorno.substring(4)).append(StoredProcedures.getTurniData(app, g.turno1_id).nome.charAt(0)).append(' ');
		return b.toString();
	}

	/** Fills the pattern grid cell by cell through SelectTurnoActivity; END_OF_PATTERN ends it. */
	private void pattern(ProjectionTurniActivity proj, int... shifts) throws Exception {
		// Cell i of the grid is the i-th pattern step. A value equal to END_OF_PATTERN is taken as
		// the end button and never as a shift id.
		GridView grid = proj.findViewById(R.id.calendar);
		for (int i = 0; i < shifts.length; i++) {
			View cell = grid.getChildAt(i).findViewById(R.id.calendar_day_gridcell);
			// ACTION_UP on the cell is what makes the projection screen start SelectTurnoActivity.
			// The recorded intent is then started by hand.
			cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			Intent pick = shadowOf(proj).getNextStartedActivity();
			SelectTurnoActivity select = start(SelectTurnoActivity.class, pick);
			if (shifts[i] == SelectTurnoActivity.END_OF_PATTERN) {
				select.findViewById(R.id.select_turno_button_end_pattern).performClick();
			} else {
				// The shift list loads in the background, so rows are searched only once the
				// adapter has items. The row whose id equals the wanted shift is clicked, with
				// that id passed along.
				until(() -> select.getListAdapter().getCount() > 0);
				ListView rows = select.getListView();
				for (int r = 0; r < rows.getCount(); r++)
					if (rows.getItemIdAtPosition(r) == shifts[i]) rows.performItemClick(null, r, shifts[i]);
			}
			// Hands the picker's result code and intent back to the projection screen. The idle
			// lets the grid redraw before the next cell is touched.
			shadowOf(proj).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
			idle();
		}
	}

	/** Sets the range through the date bar's pickers, applies in the given mode and waits for the end toast. */
	private void apply(ProjectionTurniActivity proj, int button, int[] from, int[] to) throws Exception {
		// The end date is set first, so the start is then checked against the new end. A start
		// after the end is refused, as the monthly test shows.
		date(proj, R.id.datebar2x_to, to[0], to[1], to[2]);
		date(proj, R.id.datebar2x_from, from[0], from[1], from[2]);
		// The apply button asks for confirmation first. The end-of-work toast comes later from
		// background work, so the helper waits for it rather than just idling.
		proj.findViewById(button).performClick();
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		String done = app.getString(R.string.projection_turni_end_working_text);
		until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The shift id the month calendar shows on a day, read from the cell tags its adapter sets. */
	private int shownShift(SimpleCalendarViewActivity cal, String day) {
		// Each cell is built fresh through the adapter with no recycled view, so every date's tags
		// are read even for cells the grid has not laid out.
		Adapter ad = ((GridView) cal.findViewById(R.id.calendar)).getAdapter();
		for (int p = 0; p < ad.getCount(); p++) {
			View cell = ad.getView(p, null, (GridView) cal.findViewById(R.id.calendar)).findViewById(R.id.calendar_day_layout);
			// The day tag is compared with a "yyyyMMdd" string. Unboxing the shift tag throws if
			// that day's cell has no shift id.
			if (day.equals(cell.getTag(R.id.TAG_CALENDAR_DATA_ID))) return (Integer) cell.getTag(R.id.TAG_CALENDAR_TURNO_ID);
		}
		throw new AssertionError("no cell " + day);
	}

	@Test
	public void j17_setBarMovesBetweenSetsAndDaysFollowTheSet() {
		// Today holds Early in Home and Late in Night, so the calendar's cell for today shows
		// which set is current.
		int home = set("Home", "#FF303F9F");
		int night = set("Night", "#FF004D40");
		set("Away", "#FF6D4C41");
		int early = shift("Early", "#FF00C400");
		int late = shift("Late", "#FFFF8C00");
		String today = DateTimeTools.getCurrentDate("yyyyMMdd");
		day(today, home, early);
		day(today, night, late);

		MenuActivity menu = start(MenuActivity.class, new Intent(app, MenuActivity.class));
		TextView label = menu.findViewById(R.id.setturnibar_current);
		assertEquals("Home", label.getText().toString());
		// Moving to another set also stores it as current and copies the set's colour to the
		// layout background preference.
		menu.findViewById(R.id.setturnibar_next).performClick();
		assertEquals("Night", label.getText().toString());
		assertEquals(night, MyPreferences.getSettingCurrentSetTurni(app));
		assertEquals("#FF004D40", MyPreferences.getSettingLayoutBackground(app));
		menu.findViewById(R.id.setturnibar_next).performClick();
		menu.findViewById(R.id.setturnibar_next).performClick();
		assertEquals("Away", label.getText().toString());
		// A long press followed by a release on the label brings back Home, the set that was
		// current at the start.
		label.performLongClick();
		label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("Home", label.getText().toString());
		assertEquals(home, MyPreferences.getSettingCurrentSetTurni(app));

		// The same calendar intent is started twice. The second start shows Late, so the calendar
		// reads the current set each time it starts rather than from the intent.
		menu.findViewById(R.id.button_menu_start).performClick();
		Intent calIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(SimpleCalendarViewActivity.class.getName(), calIntent.getComponent().getClassName());
		assertEquals(early, shownShift(start(SimpleCalendarViewActivity.class, calIntent), today));
		menu.findViewById(R.id.setturnibar_next).performClick();
		assertEquals(late, shownShift(start(SimpleCalendarViewActivity.class, calIntent), today));
	}

	@Test
	public void j17_setEditorRenamesRecoloursCopiesAndDeletes() {
		// Only one set exists here, and the editor hides its clear button. It shows the button
		// once a second set is stored.
		int home = set("Home", "#FF303F9F");
		int shiftId = shift("Early", "#FF00C400");
		MenuActivity menu = start(MenuActivity.class, new Intent(app, MenuActivity.class));
		TextView label = menu.findViewById(R.id.setturnibar_current);

		label.performClick();
		Intent edit = shadowOf(menu).getNextStartedActivity();
		assertEquals(SetupSetTurniActivity.class.getName(), edit.getComponent().getClassName());
		SetupSetTurniActivity editor = start(SetupSetTurniActivity.class, edit);
		assertEquals(View.GONE, editor.findViewById(R.id.button_clear).getVisibility());
		TextView name = editor.findViewById(R.id.setup_set_turni_nomeEt);
		assertEquals("Home", name.getText().toString());
		// An empty name is refused with a toast, and the editor stays open.
		name.setText("");
		editor.findViewById(R.id.button_ok).performClick();
		assertEquals(app.getString(R.string.setup_set_error_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		name.setText("House");
		pickRed(editor.findViewById(R.id.colorBtn));
		editor.findViewById(R.id.button_ok).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		SetTurniData saved = StoredProcedures.getSetTurniData(app, home);
		assertEquals("House", saved.nome);
		assertEquals("#FFFF0000", saved.color);
		assertEquals("#FFFF0000", MyPreferences.getSettingLayoutBackground(app));
		// The menu bar refreshes its label only when it receives the editor's result.
		shadowOf(menu).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("House", label.getText().toString());

		label.performClick();
		edit = shadowOf(menu).getNextStartedActivity();
		editor = start(SetupSetTurniActivity.class, edit);
		((TextView) editor.findViewById(R.id.setup_set_turni_nomeEt)).setText("Second");
		// Save-as-new asks for confirmation. After it, the copy becomes the current set and the
		// original keeps the name House.
		editor.findViewById(R.id.button_saveAsNew).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, StoredProcedures.getSetTurniCount(app));
		int second = MyPreferences.getSettingCurrentSetTurni(app);
		assertEquals("Second", StoredProcedures.getSetTurniData(app, second).nome);
		assertEquals("House", StoredProcedures.getSetTurniData(app, home).nome);
		shadowOf(menu).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("Second", label.getText().toString());

		// The same date is filled in both sets, so clearing Second can be seen to remove only that
		// set's day: one row for 20300101 remains.
		day("20300101", second, shiftId);
		day("20300101", home, shiftId);
		label.performClick();
		edit = shadowOf(menu).getNextStartedActivity();
		editor = start(SetupSetTurniActivity.class, edit);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.button_clear).getVisibility());
		editor.findViewById(R.id.button_clear).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, StoredProcedures.getSetTurniCount(app));
		assertEquals(home, MyPreferences.getSettingCurrentSetTurni(app));
		assertEquals(1, StoredProcedures.getCalendarData(app, null, null, "giorno='20300101'").size());
		shadowOf(menu).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("House", label.getText().toString());
	}

	@Test
	public void j18_shiftListCreatesAShiftWithEveryField() throws Exception {
		// Early is stored directly with its own times and alarm, so the list starts at two rows.
		StoredProcedures.insertTurno(app, "Early", "#FF00C400", "06:00", "14:00", "05:00", "on", "default", 2, false);
		shift("Late", "#FFFF8C00");
		SettingsActivity settings = start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
		settings.findViewById(R.id.button_settings_turni).performClick();
		ListTurniActivity list = start(ListTurniActivity.class, shadowOf(settings).getNextStartedActivity());
		until(() -> list.getListAdapter().getCount() == 2);
		list.getListView().getChildAt(0).findViewById(R.id.edit_record_button).performClick();
		// The first row's editor is opened and cancelled before the add, which then runs from the
		// same list.
		start(SetupTurniActivity.class, shadowOf(list).getNextStartedActivity()).findViewById(R.id.button_cancel).performClick();

		list.findViewById(R.id.list_turni_actionbar_add_turno).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		// An id of 0 in the extra marks the editor as creating a new shift.
		assertEquals(0, add.getIntExtra(key("id"), -1));
		SetupTurniActivity setup = start(SetupTurniActivity.class, add);
		text(setup, R.id.setup_turni_fld_nome, "Night");
		// 22:00 to 06:00 crosses midnight: the stored total is 480 minutes, eight hours, and the
		// 02:00 to 02:30 break gives 30 pause minutes.
		time(setup, R.id.setup_turni_fld_oraDa, 22, 0);
		time(setup, R.id.setup_turni_fld_oraA, 6, 0);
		time(setup, R.id.setup_turni_fld_pausa_oraDa, 2, 0);
		time(setup, R.id.setup_turni_fld_pausa_oraA, 2, 30);
		time(setup, R.id.alarm_ora, 21, 15);
		// The alarm check starts off, so one click stores "on" with the 21:15 time.
		setup.findViewById(R.id.alarm_on_check).performClick();
		pickRed(setup.findViewById(R.id.setup_turni_button_colore));
		setup.findViewById(R.id.select_objectButton).performClick();
		Intent pick = shadowOf(setup).getNextStartedActivity();
		SelectObjectActivity icons = start(SelectObjectActivity.class, pick);
		GridView grid = icons.findViewById(R.id.gridView1);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == ShiftIcons.shiftIcons_resources.length);
		// Position 5 in the icon grid is stored as icon_id 5.
		grid.performItemClick(null, 5, 5);
		shadowOf(setup).receiveResult(pick, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		// Pay fields are parsed as numbers, so "20" and "5" come back as 20.0 and 5.0.
		text(setup, R.id.setup_turni_fld_paga_oraria, "12.5");
		text(setup, R.id.setup_turni_fld_paga_oraria_holiday, "20");
		text(setup, R.id.setup_turni_fld_paga_oraria_pausa, "5");
		setup.findViewById(R.id.button_ok).performClick();

		assertEquals("ok", shadowOf(setup).getResultIntent().getStringExtra(key("action")));
		TurniData t = shiftNamed("Night");
		assertEquals("22:00-06:00 02:00-02:30 30 480 21:15 on", t.oraDa + "-" + t.oraA + " " + t.pausaOraDa + "-" + t.pausaOraA + " " + t.pausaMinuti + " " + t.minutiTotali + " " + t.svegliaOra + " " + t.svegliaOn);
		assertEquals("#FFFF0000 5 12.5 20.0 5.0", t.colore + " " + t.icon_id + " " + t.pagaOraria + " " + t.holidayPagaOraria + " " + t.pausaPagaOraria);
		// The list is given MainActivity.SETUP_ACTIVITY_ID as the result code along with the
		// editor's intent, after which it reloads to three rows.
		shadowOf(list).receiveResult(add, MainActivity.SETUP_ACTIVITY_ID, shadowOf(setup).getResultIntent());
		until(() -> list.getListAdapter().getCount() == 3);
	}

	@Test
	public void j18_editRefusesAnEmptyNameAndDeleteTakesTheAlarmsButKeepsTheLastShift() throws Exception {
		// Early gets one alarm and Late gets two, so the delete below can be checked to remove
		// only the deleted shift's alarms.
		int early = shift("Early", "#FF00C400");
		int late = shift("Late", "#FFFF8C00");
		alarm(early, "Coffee", "07:30");
		alarm(late, "Bus", "07:00");
		alarm(late, "Call", "07:10");
		ListTurniActivity list = start(ListTurniActivity.class, new Intent(app, ListTurniActivity.class));
		until(() -> list.getListAdapter().getCount() == 2);

		// Tapping a row opens its editor with the row's shift id under the keyed "id" extra.
		list.getListView().performItemClick(list.getListView().getChildAt(1), 1, late);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(late, edit.getIntExtra(key("id"), 0));
		SetupTurniActivity setup = start(SetupTurniActivity.class, edit);
		assertEquals("Late", ((TextView) setup.findViewById(R.id.setup_turni_fld_nome)).getText().toString());
		text(setup, R.id.setup_turni_fld_nome, "");
		setup.findViewById(R.id.button_ok).performClick();
		assertEquals(app.getString(R.string.error_insert_nome_turno_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
		assertNotNull(shiftNamed("Late"));
		text(setup, R.id.setup_turni_fld_nome, "Late shift");
		// The shift was inserted with its alarm off, so this click stores "on". The times set by
		// the shift helper stay unchanged.
		setup.findViewById(R.id.alarm_on_check).performClick();
		setup.findViewById(R.id.button_ok).performClick();
		TurniData t = StoredProcedures.getTurniData(app, late);
		assertEquals("Late shift on 08:00 16:00", t.nome + " " + t.svegliaOn + " " + t.oraDa + " " + t.oraA);

		// Deleting Late also removes both of its alarms, while Early's alarm stays.
		assertTrue(contextItem(list.getListView(), 1, R.string.action_delete));
		assertEquals(1, StoredProcedures.getTurniData(app, null).size());
		assertEquals(0, alarms(late).size());
		assertEquals(1, alarms(early).size());
		until(() -> list.getListAdapter().getCount() == 1);
		// With one shift left, the context menu offers no delete item, so contextItem cancels the
		// menu and Early survives.
		assertFalse(contextItem(list.getListView(), 0, R.string.action_delete));
		assertNotNull(StoredProcedures.getTurniData(app, early));
	}

	@Test
	public void j19_aShiftsExtraAlarmsAreAddedEditedSwitchedOffAndDeleted() throws Exception {
		int late = shift("Late", "#FFFF8C00");
		// Id 0 means the shift was never saved. Its alarms button only shows a toast and starts no
		// activity.
		SetupTurniActivity unsaved = start(SetupTurniActivity.class, new Intent(app, SetupTurniActivity.class).putExtra(key("id"), 0));
		unsaved.findViewById(R.id.button_alarms).performClick();
		assertEquals(app.getString(R.string.error_save_turno_first_hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(unsaved).getNextStartedActivity());

		SetupTurniActivity setup = start(SetupTurniActivity.class, new Intent(app, SetupTurniActivity.class).putExtra(key("id"), late));
		setup.findViewById(R.id.button_alarms).performClick();
		Intent open = shadowOf(setup).getNextStartedActivity();
		assertEquals(ListTurniAlarmActivity.class.getName(), open.getComponent().getClassName());
		// The controller is kept so the list can be paused and resumed later, which makes it
		// reload after the editors close.
		ActivityController<ListTurniAlarmActivity> ctl = Robolectric.buildActivity(ListTurniAlarmActivity.class, open).setup();
		ListTurniAlarmActivity list = ctl.get();
		// An empty list shows the no-record text once loading finishes. The title shows the
		// shift's name.
		until(() -> app.getString(R.string.list_turni_alarm_no_record).equals(((TextView) list.findViewById(R.id.list_no_recordTv)).getText().toString()));
		assertEquals("Late", ((TextView) list.findViewById(R.id.list_titleTv)).getText().toString());

		list.findViewById(R.id.list_newBtn).performClick();
		SetupTurniAlarmActivity alarm = start(SetupTurniAlarmActivity.class, shadowOf(list).getNextStartedActivity());
		text(alarm, R.id.setup_turni_alarm_fld_nome, "Bus");
		text(alarm, R.id.setup_turni_alarm_fld_descrizione, "line 4");
		time(alarm, R.id.setup_turni_alarm_sveglia_ora, 6, 40);
		alarm.findViewById(R.id.setup_turni_alarm_sveglia_on_check).performClick();
		alarm.findViewById(R.id.button_ok).performClick();
		// The second alarm keeps the editor's defaults apart from its time: name "Alarm", an empty
		// description and the alarm off.
		list.findViewById(R.id.list_newBtn).performClick();
		alarm = start(SetupTurniAlarmActivity.class, shadowOf(list).getNextStartedActivity());
		time(alarm, R.id.setup_turni_alarm_sveglia_ora, 5, 30);
		alarm.findViewById(R.id.button_ok).performClick();
		List<TurniAlarmData> saved = alarms(late);
		assertEquals(2, saved.size());
		// The query returns Bus first, but the list shows it at position 1, after the 05:30 alarm.
		int bus = saved.get(0).id, other = saved.get(1).id;
		assertEquals("Bus line 4 06:40 on", alarmText(bus));
		assertEquals("Alarm  05:30 off", alarmText(other));

		ctl.pause().resume();
		until(() -> list.getListAdapter().getCount() == 2);
		idle();
		ListView rows = list.getListView();
		assertEquals(bus, rows.getItemIdAtPosition(1));
		// Tapping a row's on/off text switches the stored alarm off without opening the editor.
		rows.getChildAt(1).findViewById(R.id.list_turni_alarm_sveglia_onTv).performClick();
		assertEquals("Bus line 4 06:40 off", alarmText(bus));

		rows.performItemClick(rows.getChildAt(1), 1, bus);
		alarm = start(SetupTurniAlarmActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("Bus", ((TextView) alarm.findViewById(R.id.setup_turni_alarm_fld_nome)).getText().toString());
		// Editing only the time keeps the off state set from the list.
		time(alarm, R.id.setup_turni_alarm_sveglia_ora, 6, 50);
		alarm.findViewById(R.id.button_ok).performClick();
		assertEquals("Bus line 4 06:50 off", alarmText(bus));

		// Row 0 is the 05:30 alarm, so only Bus is left afterwards.
		assertTrue(contextItem(rows, 0, R.string.action_delete));
		assertNull(StoredProcedures.getTurniAlarmData(app, other));
		assertEquals(1, alarms(late).size());
	}

	@Test
	public void j20_patternAppliedOverARangeWritesTheCurrentSetsDays() throws Exception {
		// Night is made current and both sets hold a row on 20900303, so applying the pattern can
		// be seen to change only the current set.
		int home = set("Home", "#FF303F9F");
		int night = set("Night", "#FF004D40");
		int early = shift("Early", "#FF00C400");
		int late = shift("Late", "#FFFF8C00");
		MyPreferences.setSettingCurrentSetTurni(app, night);
		new MyPreferences(app).setSettingProjectionDays(7);
		day("20900303", night, early);
		day("20900303", home, late);

		SettingsActivity settings = start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
		settings.findViewById(R.id.button_settings_projection_days).performClick();
		// Confirming the number picker unchanged keeps the 7 days set just before, which then
		// sizes the pattern grid to 7 cells.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_number_picker_ok).performClick();
		idle();
		assertEquals(7, MyPreferences.getSettingProjectionDays(app));
		settings.findViewById(R.id.button_settings_turni_projection).performClick();
		ProjectionTurniActivity proj = start(ProjectionTurniActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals(7, ((GridView) proj.findViewById(R.id.calendar)).getAdapter().getCount());
		// The pattern is Early, Late, then the end marker, which the third cell shows as "END".
		pattern(proj, early, late, SelectTurnoActivity.END_OF_PATTERN);
		assertEquals("END", ((TextView) ((GridView) proj.findViewById(R.id.calendar)).getChildAt(2).findViewById(R.id.calendar_day_gridcell)).getText().toString());
		// Over 1 to 8 March the three-step pattern repeats from the start date: day 0 Early, day 1
		// Late, day 2 the end with no row. Night's old Early on 0303 is removed, and the 8th, day
		// 7, gets Late.
		apply(proj, R.id.button_projection_turni_ok, new int[] {2090, 3, 1}, new int[] {2090, 3, 8});

		assertEquals("the end day too", "0301E 0302L 0304E 0305L 0307E 0308L ", days(night, "20900309"));
		assertEquals("0303L ", days(home, "20900309"));
		// The day extra opens the calendar on that date. It shows Late for the 5th from Night, the
		// current set.
		assertEquals(late, shownShift(start(SimpleCalendarViewActivity.class, new Intent(app, SimpleCalendarViewActivity.class).putExtra(key("day"), "20900305")), "20900305"));
	}

	@Test
	public void liteLimitsRefuseAFifthShiftAndAThirdSetWithTheirMessages() throws Exception {
		// MainActivity shows a dialog at start. Pressing its negative button and idling leaves the
		// app in lite mode, which the assert checks before any limit is tried.
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		press(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue("the licence stand-in refused, so the app runs as lite", LicenseTools.isLite());
		// Drains the activity MainActivity started, so the list's own intents are the next ones
		// read.
		shadowOf(app).getNextStartedActivity();
		while (StoredProcedures.getTurniData(app, null).size() < 5) shift("Extra" + StoredProcedures.getTurniData(app, null).size(), "#FF00C400");

		// Lite mode holds five shifts: the add button then shows the lite toast and starts
		// nothing, and after one delete it opens the editor again.
		ListTurniActivity list = start(ListTurniActivity.class, new Intent(app, ListTurniActivity.class));
		until(() -> list.getListAdapter().getCount() == 5);
		list.findViewById(R.id.list_turni_actionbar_add_turno).performClick();
		assertEquals(app.getString(R.string.lite_max_turni), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(contextItem(list.getListView(), 0, R.string.action_delete));
		until(() -> list.getListAdapter().getCount() == 4);
		list.findViewById(R.id.list_turni_actionbar_add_turno).performClick();
		assertEquals(SetupTurniActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		assertEquals(1, StoredProcedures.getSetTurniCount(app));
		Intent edit = new Intent(app, SetupSetTurniActivity.class).putExtra(key("id"), MyPreferences.DEFAULT_SET_TURNI_ID);
		// Saving the default set as new makes two sets. A third save-as-new shows the lite toast
		// before any confirmation, so the latest dialog is still the first confirmation.
		start(SetupSetTurniActivity.class, edit).findViewById(R.id.button_saveAsNew).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, StoredProcedures.getSetTurniCount(app));
		AlertDialog confirm = dialog();
		start(SetupSetTurniActivity.class, edit).findViewById(R.id.button_saveAsNew).performClick();
		assertEquals(app.getString(R.string.lite_max_set_turni), ShadowToast.getTextOfLatestToast());
		assertSame(confirm, dialog());
		assertEquals(2, StoredProcedures.getSetTurniCount(app));
	}

	@Test
	public void j20_monthlyApplyRestartsThePatternEachMonthAndAWrongRangeIsRefused() throws Exception {
		// checkDbProjection runs before the day rows are written. The rows on 20 March and 5 and
		// 10 April are there to show which days the monthly apply replaces or clears.
		int home = set("Home", "#FF303F9F");
		int early = shift("Early", "#FF00C400");
		int late = shift("Late", "#FFFF8C00");
		new MyPreferences(app).setSettingProjectionDays(7);
		new Functions(app).checkDbProjection();
		day("20900320", home, early);
		day("20900405", home, late);
		day("20900410", home, late);
		ProjectionTurniActivity proj = start(ProjectionTurniActivity.class, new Intent(app, ProjectionTurniActivity.class));
		pattern(proj, early, late, SelectTurnoActivity.END_OF_PATTERN);

		// With the end on 10 April, a start on the 12th is refused with a toast, and the start's
		// tag keeps its earlier value.
		date(proj, R.id.datebar2x_to, 2090, 4, 10);
		String from = (String) proj.findViewById(R.id.datebar2x_from).getTag();
		date(proj, R.id.datebar2x_from, 2090, 4, 12);
		assertEquals(app.getString(R.string.projection_turni_alert_date), ShadowToast.getTextOfLatestToast());
		assertEquals(from, proj.findViewById(R.id.datebar2x_from).getTag());

		// The result requires the pattern to start again on the 1st of each month: 1 March Early,
		// 2 March Late, 3 March the end, then the same in April. March is filled from its 1st
		// although the start is the 15th, and the old rows on 20 March and 5 and 10 April are gone
		// up to the end day.
		apply(proj, R.id.button_projection_turni_ok_month, new int[] {2090, 3, 15}, new int[] {2090, 4, 10});
		assertEquals("the end day cleared too", "0301E 0302L 0401E 0402L ", days(home, "20900411"));
	}
}
