/*
 * Robolectric tests that drive the agenda's note screens end to end: each test seeds the database
 * through StoredProcedures, starts real activities, clicks their views and then checks both the
 * widgets and the stored rows. Before each test the same shift, set and two priorities (ids 1 and
 * 2) are inserted, so every flow can refer to priority 1 or 2. Screen-to-screen flows keep one
 * order: click in the caller, next() to start the launched screen from the intent it sent, act
 * there, then back() to deliver its result to the caller. Loaders, AsyncTasks and the alarm
 * service finish off the main thread, so tests wait on them with await(), which advances the main
 * looper in small steps until a condition holds.
 */
package mxb.projects.wsagenda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mxb.projects.utils.AudioRecorder;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.PhotoSaver;
import mxb.projects.utils.msgDialog.EditTextWindow;
import mxb.projects.views.ZoomableImageView;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.services.LocalAlarmService;

/** Notes, places, priorities, recordings, images and the note text editor (jobs J21-J29). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteJobsTest {
	/**
	 * Two consecutive days in yyyyMMdd form, the form notes are stored and queried under; notes on
	 * NEXT_DAY must not show in DAY's list unless all notes are shown.
	 */
	private static final String DAY = "20300315", NEXT_DAY = "20300316";
	private Application app;
	/**
	 * Every intent extra key in these tests is a base name with this package name appended, e.g.
	 * "id" + pkg.
	 */
	private String pkg;

	/**
	 * Runs before each test, so each test starts from the same shift, set and priorities.
	 */
	@Before
	public void data() {
		app = RuntimeEnvironment.getApplication();
		pkg = app.getPackageName();
		StoredProcedures.insertTurno(app, "Early", "#FF3CFFF5", "06:00", "14:00", "04:30", "off", "default", 3, false);
		StoredProcedures.insertOrUpdateSetTurniData(app, new SetTurniData("Main", "#FFFFFFFF", true));
		// Priority ids 1 and 2 are the only ones the tests use; note() and the priority list both
		// expect exactly these two.
		StoredProcedures.insertPriorita(app, 1, "Urgent", "#FFFF0000", "default");
		StoredProcedures.insertPriorita(app, 2, "Normal", "#FF00FF00", "default");
	}

	/**
	 * Stores a minimal note with its alarm off and empty place, contact, image and repeat rule, so
	 * a test only sets the day, text, alarm time and priority it cares about.
	 */
	private int note(String day, String text, String ora, int prio) {
		NoteData n = new NoteData();
		// giorno_backup is set equal to giorno so the note starts with no pending day change.
		n.giorno = n.giorno_backup = day;
		n.nota = text;
		n.alarmOra = ora;
		n.alarmOn = "off";
		n.oraDa = n.oraA = "00:00";
		n.luogo = n.contact = n.imageUrl = n.alarmRepeatString = "";
		n.ringtone = "default";
		n.priority_id = prio;
		// Id 0 asks for an insert; the tests use the returned value as the new note's id for later
		// lookups.
		return StoredProcedures.insertOrUpdateNota(app, 0, n);
	}

	/**
	 * The day is appended as a path segment to NOTA_CONTENT_URI; j25 expects null, not an empty
	 * list, for a day that has no notes.
	 */
	private List<NoteData> notesOn(String day) {
		return StoredProcedures.getNoteData(app, Uri.parse(ListProvider.NOTA_CONTENT_URI + "/" + day));
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * idle() runs only tasks already due; delayed posts such as the undo timeout need idleFor().
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a loader or an AsyncTask on its background thread, by idling the main looper. */
	private static void await(BooleanSupplier done) {
		// At most 500 rounds of 10 ms of looper time, about 5 s in all, are tried before giving
		// up.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			// Yielding gives the background thread of a loader, AsyncTask or service a chance to
			// post its result before the next round.
			Thread.yield();
		}
		// A condition that never became true fails the test here rather than letting later asserts
		// report a confusing value.
		assertTrue(done.getAsBoolean());
	}

	private <T extends Activity> T start(Class<T> c, Intent in) {
		T a = Robolectric.buildActivity(c, in).setup().get();
		// One second of looper time lets delayed posts made during setup run before the test
		// touches the screen.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		return a;
	}

	/** The screen the caller started, checked by class and started as the system would. */
	private <T extends Activity> T next(Activity caller, Class<T> c) {
		// Robolectric removes the intent from the queue when it is read, so each launched intent
		// is consumed once and a later call returns null if nothing new was started.
		Intent in = shadowOf(caller).getNextStartedActivity();
		assertNotNull(c.getSimpleName() + " started", in);
		assertEquals(c.getName(), in.getComponent().getClassName());
		// The screen is built from the caller's own intent, so it sees the same extras the app
		// passed.
		return start(c, in);
	}

	/** Hands the callee's result back to the caller for the request that started it. */
	private static void back(Activity caller, Activity callee) {
		// A callee that did not call finish() has no result to hand back, so this fails early.
		assertTrue(callee.isFinishing());
		// The callee's intent is the very intent read by next(), which lets Robolectric match it
		// to the request code the caller used.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	private SetupNoteActivity newNote(String day) {
		// Id 0 opens the note screen for a new note on the given day.
		return start(SetupNoteActivity.class, new Intent(app, SetupNoteActivity.class).putExtra("data_sel" + pkg, day).putExtra("id" + pkg, 0));
	}

	private ListGiorniActivity listOf(String day) {
		// Only due tasks are run after setup, unlike start(), so delayed list work is left to the
		// test.
		ListGiorniActivity a = Robolectric.buildActivity(ListGiorniActivity.class, new Intent(app, ListGiorniActivity.class).putExtra("data" + pkg, day)).setup().get();
		idle();
		return a;
	}

	/** The texts of one view in every row of a list, all rows laid out. */
	private static List<String> rows(AbsListView lv, int textId) {
		// The width is fixed at 320 and the height may grow to 4000, so every row of these short
		// lists is laid out and becomes a child view.
		lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		lv.layout(0, 0, 320, lv.getMeasuredHeight());
		List<String> r = new ArrayList<>();
		// A hidden list yields no rows even if it still has children, so an empty or hidden list
		// both read as an empty list.
		for (int i = 0; lv.getVisibility() == View.VISIBLE && i < lv.getChildCount(); i++)
			r.add(text(lv.getChildAt(i), textId));
		return r;
	}

	private static List<String> rows(ListView lv) {
		return rows(lv, R.id.list_giorni_notaTv);
	}

	/** Clicks the item with this text in the latest dialog's list (context menus, single choice). */
	private static void pick(String item) {
		// Items are matched by their displayed text, so a menu whose labels come from string
		// resources is picked by the same resource text.
		ListView lv = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i).toString().equals(item)) {
				// A fresh row view is built for the click because dialog lists may not have laid
				// out their children yet.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
				idle();
				return;
			}
		// Reached only when no item text matched.
		fail("no item " + item);
	}

	private static void ok() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void search(Activity a, String words) {
		// The search dialog's content is a single EditText; the typed words are applied when ok()
		// confirms it.
		a.findViewById(R.id.list_giorni_actionbar_search_note).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(words);
		ok();
	}

	/**
	 * Covers the day list: row order, the alarm toggle, alarm-time sort, delete from the row menu,
	 * showing all days and text search.
	 */
	@Test
	public void j21_dayList_alarmToggle_sort_contextDelete_allNotes_search() {
		int bob = note(DAY, "Call Bob", "10:00", 1);
		int dentist = note(DAY, "Dentist", "09:00", 2);
		note(NEXT_DAY, "Gym", "18:00", 1);
		ListGiorniActivity a = listOf(DAY);
		ListView lv = a.getListView();
		// Before sorting, the two notes appear in insertion order, not by alarm time.
		assertEquals(List.of("Call Bob", "Dentist"), rows(lv));

		// Clicking the first row's alarm label turns that note's stored alarm from off to on.
		lv.getChildAt(0).findViewById(R.id.list_giorni_alarmTv).performClick();
		assertEquals("on", StoredProcedures.getNoteData(app, bob).alarmOn);

		a.findViewById(R.id.button_list_note_sort).performClick();
		pick(str(R.string.list_note_sort_order_alarm));
		ok();
		// Sorting by alarm time puts the 09:00 note before the 10:00 one.
		assertEquals(List.of("Dentist", "Call Bob"), rows(lv));

		// After the sort, row 0 holds the 09:00 note, which is the one the menu deletes.
		lv.getChildAt(0).findViewById(R.id.list_giorni_context_menuBtn).performClick();
		idle();
		pick(str(R.string.action_delete));
		assertNull(StoredProcedures.getNoteData(app, dentist));
		assertEquals(List.of("Call Bob"), rows(lv));

		View date = a.findViewById(R.id.datebar_currentMonth);
		// A long press then lifting the finger on the month label switches the list to the notes
		// of every day, including NEXT_DAY.
		date.performLongClick();
		date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertEquals("all notes", List.of("Call Bob", "Gym"), rows(lv));

		// The lower-case "gy" is expected to match the note text starting with an upper-case G.
		search(a, "gy");
		assertEquals(List.of("Gym"), rows(lv));
		search(a, "nothing like this");
		// No match leaves no rows, either because the list is empty or hidden.
		assertEquals(List.of(), rows(lv));
		a.findViewById(R.id.button_nuova_nota).performClick();
		// The new-note button must open SetupNoteActivity with id 0, the new-note case of
		// newNote().
		assertEquals(0, next(a, SetupNoteActivity.class).getIntent().getIntExtra("id" + pkg, -1));
	}

	/**
	 * A long press sent with no prior touch must still open the menu for the pressed row, so the
	 * middle of three rows is deleted and the others stay.
	 */
	@Test
	public void j21_rowMenuByLongPressWithoutTouch_deletesThatRowsNote() {
		int first = note(DAY, "Call Bob", "08:00", 1);
		int second = note(DAY, "Dentist", "09:00", 1);
		int third = note(DAY, "Gym", "10:00", 1);
		ListView lv = listOf(DAY).getListView();
		assertEquals(List.of("Call Bob", "Dentist", "Gym"), rows(lv));
		lv.getChildAt(1).performLongClick();
		idle();
		pick(str(R.string.action_delete));
		assertNull("the long-pressed row's note is deleted", StoredProcedures.getNoteData(app, second));
		assertNotNull(StoredProcedures.getNoteData(app, first));
		assertNotNull(StoredProcedures.getNoteData(app, third));
		assertEquals(List.of("Call Bob", "Gym"), rows(lv));
	}

	/** Drags a row of the list to the right as a finger would: raw (screen) and list coordinates. */
	private static void swipe(ListView lv, View row) {
		int[] loc = new int[2];
		lv.getLocationOnScreen(loc);
		// The row's centre in screen coordinates: the list's screen top plus the row's top plus
		// half its height.
		float y = loc[1] + row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// X positions measured from the list's left edge; 20 to 280 sweeps 260 px of the 320 px
		// width rows() lays out.
		float[] xs = {20, 60, 120, 200, 280};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, loc[0] + xs[i], y, 0);
			// Each event is built at its screen position and shifted back by the list's screen
			// offset, so the list receives coordinates relative to itself.
			e.offsetLocation(-loc[0], -loc[1]);
			lv.dispatchTouchEvent(e);
		}
		// One second of looper time lets the swipe animation and list update finish.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/**
	 * Covers swipe-to-delete: the row leaves the list at once, undo restores it, and without undo
	 * the note is deleted after a timeout.
	 */
	@Test
	public void j21_swipeAway_undo_thenTimeoutDeletes() {
		int bob = note(DAY, "Call Bob", "10:00", 1);
		int dentist = note(DAY, "Dentist", "09:00", 2);
		ListView lv = listOf(DAY).getListView();
		// Rows must be laid out before a swipe, or getChildAt() would return null.
		rows(lv);
		swipe(lv, lv.getChildAt(1));
		assertEquals(List.of("Call Bob"), rows(lv));
		PopupWindow undo = shadowOf(app).getLatestPopupWindow();
		assertTrue(undo.isShowing());
		// The undo popup names the swiped note's text after the swipe_deleted_note string and a
		// colon.
		assertEquals(str(R.string.swipe_deleted_note) + ": Dentist", text(undo.getContentView(), R.id.text));
		undo.getContentView().findViewById(R.id.undo).performClick();
		idle();
		assertEquals(List.of("Call Bob", "Dentist"), rows(lv));
		assertNotNull(StoredProcedures.getNoteData(app, dentist));

		// This second swipe removes the other note from the list while its stored row is still
		// kept.
		swipe(lv, lv.getChildAt(0));
		assertEquals(List.of("Dentist"), rows(lv));
		assertNotNull("kept while undo is offered", StoredProcedures.getNoteData(app, bob));
		// Six seconds of looper time outlast the undo offer, after which the popup is expected to
		// close and the note to be deleted; the other note is untouched.
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		assertFalse(undo.isShowing());
		assertNull(StoredProcedures.getNoteData(app, bob));
		assertNotNull(StoredProcedures.getNoteData(app, dentist));
	}

	/**
	 * Opens the time picker bound to this field, sets hour and minute, and confirms with ok().
	 */
	private static void setTime(View field, int h, int m) {
		field.performClick();
		((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateTime(h, m);
		ok();
	}

	/**
	 * Fills every field of a new note, saves it, checks the stored row and the kept place, then
	 * edits it and saves a copy as a new note.
	 */
	@Test
	public void j22_newNote_allFields_saved_thenEditAndSaveAsNew() {
		SetupNoteActivity a = newNote(DAY);
		// The test expects the note saved by this screen to land on NEXT_DAY after this click.
		a.findViewById(R.id.datebar_nextMonth).performClick();
		((EditText) a.findViewById(R.id.setup_note_nota)).setText("Meet Ann");
		((EditText) a.findViewById(R.id.setup_note_fld_luogo)).setText("Piazza Duomo 1 Milano");
		EditText contact = a.findViewById(R.id.setup_note_fld_contact);
		contact.setText("Ann");
		// Calling the focus listener directly simulates leaving the field; a value that is not an
		// address form shows the wrong-address toast.
		contact.getOnFocusChangeListener().onFocusChange(contact, false);
		assertEquals(str(R.string.setup_note_send_message_wrong_address_message), ShadowToast.getTextOfLatestToast());
		contact.setText("ann@example.com");
		setTime(a.findViewById(R.id.setup_note_fld_oraDa), 9, 30);
		assertEquals("the end follows an unset end", "09:30", text(a, R.id.setup_note_fld_oraA));
		setTime(a.findViewById(R.id.setup_note_fld_oraA), 11, 0);
		setTime(a.findViewById(R.id.setup_note_sveglia_ora), 9, 0);
		// Turns the alarm on, which the saved row is expected to show as "on".
		a.findViewById(R.id.setup_note_sveglia_on_check).performClick();

		a.findViewById(R.id.setup_note_fld_priorita).performClick();
		SelectPriorityActivity prio = next(a, SelectPriorityActivity.class);
		ListView pl = prio.getListView();
		// The priority list fills from a loader, so the test waits until both seeded priorities
		// are in its adapter.
		await(() -> pl.getAdapter() != null && pl.getAdapter().getCount() == 2);
		assertEquals(List.of("Urgent", "Normal"), rows(pl, R.id.nomeTv));
		pl.performItemClick(pl.getChildAt(0), 0, pl.getAdapter().getItemId(0));
		back(a, prio);
		// The chosen priority is shown as its id, a colon and its name.
		assertEquals("1: Urgent", text(a, R.id.setup_note_fld_priorita));

		a.findViewById(R.id.button_select_ringtone).performClick();
		AudiofilePickerActivity picker = next(a, AudiofilePickerActivity.class);
		// The ringtone picker is told the priority just chosen.
		assertEquals(1, picker.getIntent().getIntExtra("priority" + pkg, -1));
		picker.findViewById(R.id.audiofile_picker_pick_ringtoneBtn).performClick();
		Intent system = shadowOf(picker).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, system.getAction());
		String tone = "content://media/internal/audio/media/7";
		// The system ringtone picker is answered directly with a picked URI; that URI is what the
		// saved note must carry as its ringtone.
		shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(tone)));
		picker.findViewById(R.id.button_ok).performClick();
		back(a, picker);

		a.findViewById(R.id.button_ok).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		List<NoteData> saved = StoredProcedures.getNoteData(app, ListProvider.NOTE_CONTENT_URI);
		assertEquals(1, saved.size());
		NoteData n = saved.get(0);
		assertEquals(List.of(NEXT_DAY, "Meet Ann", "Piazza Duomo 1 Milano", "ann@example.com", "09:30", "11:00", "09:00", "on", tone),
				List.of(n.giorno, n.nota, n.luogo, n.contact, n.oraDa, n.oraA, n.alarmOra, n.alarmOn, n.ringtone));
		assertEquals(1, n.priority_id);
		// Saving a note with a new place also stores that place in the places table.
		android.database.Cursor places = app.getContentResolver().query(ListProvider.LUOGHI_CONTENT_URI, null, null, null, null);
		assertEquals("the new place is kept for later", 1, places.getCount());
		places.close();

		// An empty day with an existing id opens the stored note for editing.
		SetupNoteActivity edit = start(SetupNoteActivity.class, new Intent(app, SetupNoteActivity.class).putExtra("data_sel" + pkg, "").putExtra("id" + pkg, n.id));
		EditText text = edit.findViewById(R.id.setup_note_nota);
		assertEquals("Meet Ann", text.getText().toString());
		assertEquals("11:00", text(edit, R.id.setup_note_fld_oraA));
		text.setText("Meet Ann again");
		// Save-as-new inserts a copy with the changed text, so the original keeps its text and
		// NEXT_DAY now holds two notes.
		edit.findViewById(R.id.button_saveAsNewNote).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("Meet Ann", StoredProcedures.getNoteData(app, n.id).nota);
		assertEquals(2, StoredProcedures.getNoteCount(app, NEXT_DAY));

		// The previous note was saved with its alarm on, yet a new one must start with it off.
		SetupNoteActivity fresh = newNote(DAY);
		((EditText) fresh.findViewById(R.id.setup_note_nota)).setText("Call Bob");
		fresh.findViewById(R.id.button_ok).performClick();
		assertEquals("a new note starts with its alarm off", "off", notesOn(DAY).get(0).alarmOn);
	}

	/**
	 * In lite mode a day holds at most three notes: a fourth is refused both from the note screen
	 * and from the list's add button.
	 */
	@Test
	public void j22_liteRefusesFourthNoteOfADay() {
		// Starting MainActivity runs the licence check; after 500 ms of looper time the app is
		// expected to be in lite mode.
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertTrue("the licence stand-in refused: lite from here on", LicenseTools.isLite());
		for (int i = 0; i < 3; i++)
			note(DAY, "Note " + i, "08:00", 1);
		SetupNoteActivity a = newNote(DAY);
		((EditText) a.findViewById(R.id.setup_note_nota)).setText("One too many");
		a.findViewById(R.id.button_ok).performClick();
		// A refused note keeps the screen open, shows the lite_max_note toast and stores nothing.
		assertFalse(a.isFinishing());
		assertEquals(str(R.string.lite_max_note), ShadowToast.getTextOfLatestToast());
		assertEquals(3, StoredProcedures.getNoteCount(app, DAY));

		ListGiorniActivity list = listOf(DAY);
		list.findViewById(R.id.list_giorni_actionbar_add_nota).performClick();
		// In lite mode the add button on a full day starts no screen.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(3, rows(list.getListView()).size());
	}

	/**
	 * Three seconds of looper time let the menu finish its delayed setup before the test uses the
	 * quick-note pad.
	 */
	private MenuActivity menu() {
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		return m;
	}

	/**
	 * The quick-note pad keeps its text across new menu instances and turns into a note on today's
	 * date.
	 */
	@Test
	public void j23_quickNote_keptAcrossStarts_savedAsTodaysNote() {
		MenuActivity m = menu();
		// The close button is clicked both before and after typing; the test then expects the text
		// to be back in a fresh menu.
		m.findViewById(R.id.nota_rapida_closeBtn).performClick();
		((EditText) m.findViewById(R.id.nota_rapida_notaEt)).setText("Buy milk");
		m.findViewById(R.id.nota_rapida_closeBtn).performClick();

		m = menu();
		assertEquals("kept across starts", "Buy milk", text(m, R.id.nota_rapida_notaEt));
		m.findViewById(R.id.nota_rapida_closeBtn).performClick();
		m.findViewById(R.id.nota_rapida_saveAsNoteBtn).performClick();
		// Saving the pad as a note empties it at once.
		assertEquals("", text(m, R.id.nota_rapida_notaEt));
		String today = DateTimeTools.getCurrentDate("yyyyMMdd");
		// The launched note screen gets today's date in the form notes are stored under, and the
		// pad text as its note text.
		SetupNoteActivity a = next(m, SetupNoteActivity.class);
		assertEquals(today, a.getIntent().getStringExtra("data_sel" + pkg));
		assertEquals("Buy milk", text(a, R.id.setup_note_nota));
		a.findViewById(R.id.button_ok).performClick();
		assertEquals("Buy milk", notesOn(today).get(0).nota);

		m.findViewById(R.id.nota_rapida_saveAsNoteBtn).performClick();
		// An empty pad opens the note screen without a message extra.
		assertFalse("an empty pad opens an empty note", shadowOf(m).getNextStartedActivity().hasExtra("message" + pkg));
		assertEquals("", text(menu(), R.id.nota_rapida_notaEt));
	}

	/**
	 * audio_note opens the picker to record a note clip; priority 2 opens it to choose a ringtone
	 * for that priority.
	 */
	private AudiofilePickerActivity picker(boolean audioNote) {
		Intent in = new Intent(app, AudiofilePickerActivity.class).putExtra("ringtone" + pkg, "default");
		in.putExtra(audioNote ? "audio_note" + pkg : "priority" + pkg, audioNote ? 1 : 2);
		return start(AudiofilePickerActivity.class, in);
	}

	/**
	 * Makes any missing parent folders and writes a file of zero bytes of the given length.
	 */
	private static File write(String path, int bytes) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[bytes]);
		return f;
	}

	/**
	 * Records a clip, lists the recordings folder, deletes one recording, selects another as a
	 * ringtone, and deletes the last one.
	 */
	@Test
	public void j24_recordClip_listRecordings_deleteOne_giveOneBack() throws Exception {
		// Recordings live on external storage, so it is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// folder is passed to ListMediaActivity relative to external storage; root turns it into
		// absolute paths.
		String folder = "MxbRoot/WSAgenda/recordings", root = Environment.getExternalStorageDirectory() + "/";
		ListMediaActivity empty = start(ListMediaActivity.class, new Intent(app, ListMediaActivity.class).putExtra("path" + pkg, folder));
		assertEquals(str(R.string.list_media_no_record), text(empty, R.id.list_media_no_recordTv));

		AudiofilePickerActivity dropped = picker(true);
		// A file at the recorder's output path takes the place of a recorded take; cancel must
		// remove it.
		File take = write(dropped.recorder.path, 10);
		dropped.findViewById(R.id.button_cancel).performClick();
		assertFalse("cancel drops the take", take.exists());

		AudiofilePickerActivity rec = picker(true);
		assertEquals(str(R.string.rec_status_recording), text(rec, R.id.audiofile_picker_rec_statusTv));
		// Reflection reaches AudioRecorder's private MediaRecorder field so its shadow can report
		// source, state and output path.
		java.lang.reflect.Field f = AudioRecorder.class.getDeclaredField("recorder");
		f.setAccessible(true);
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) f.get(rec.recorder));
		assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		String clip = mic.getOutputPath();
		// Clip names start with "_not" in the recordings folder and end in .3gp.
		assertTrue(clip, clip.startsWith(root + folder + "/_not") && clip.endsWith(".3gp"));
		// Writing 3000 bytes at the clip path makes it appear in the folder listing.
		write(clip, 3000);
		rec.findViewById(R.id.button_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
		// The picker returns the clip's full path under the "ringtone" key.
		assertEquals(clip, shadowOf(rec).getResultIntent().getStringExtra("ringtone" + pkg));

		// A 1500-byte file is expected to show as "1Kb" in its row.
		File old = write(root + folder + "/old.3gp", 1500);
		AudiofilePickerActivity pick = picker(false);
		CheckBox byPriority = pick.findViewById(R.id.audiofile_picker_pick_defaultChk);
		// Opened for a priority, the picker starts with its use-priority box checked.
		assertTrue(byPriority.isChecked());
		pick.findViewById(R.id.audiofile_picker_pick_recordingBtn).performClick();
		ListMediaActivity media = next(pick, ListMediaActivity.class);
		ListView lv = media.getListView();
		String clipName = new File(clip).getName();
		List<String> names = rows(lv, R.id.list_media_row_filenameTv);
		// Compared as a set because the test does not fix the listing order.
		assertEquals(Set.of("old.3gp", clipName), new HashSet<>(names));
		assertEquals("1Kb", text(lv.getChildAt(names.indexOf("old.3gp")), R.id.list_media_row_filesizeTv));
		// A row click opens a menu dialog handled by pick().
		lv.getChildAt(names.indexOf("old.3gp")).performClick();
		pick(str(R.string.action_delete));
		assertFalse(old.exists());
		assertEquals(List.of(clipName), rows(lv, R.id.list_media_row_filenameTv));
		lv.getChildAt(0).performClick();
		pick(str(R.string.action_select));
		back(pick, media);
		assertEquals(clipName, text(pick, R.id.audiofile_picker_file_nameTv));
		// Selecting a recording clears the use-priority box.
		assertFalse(byPriority.isChecked());
		pick.findViewById(R.id.button_ok).performClick();
		assertEquals(clip, shadowOf(pick).getResultIntent().getStringExtra("ringtone" + pkg));

		// A fresh list from the same intent, to check the state left after the last recording is
		// deleted.
		media = start(ListMediaActivity.class, media.getIntent());
		ListView last = media.getListView();
		rows(last, R.id.list_media_row_filenameTv);
		last.getChildAt(0).performClick();
		pick(str(R.string.action_delete));
		assertEquals(str(R.string.list_media_no_record), text(media, R.id.list_media_no_recordTv));
		// Deleting the only recording shows the no-record text and leaves no visible row.
		assertEquals("the last recording deleted leaves no row", List.of(), rows(last, R.id.list_media_row_filenameTv));
	}

	/**
	 * Opens the repeat screen on an existing rule string.
	 */
	private SetupAlarmRepeatActivity repeat(String rule) {
		return start(SetupAlarmRepeatActivity.class, new Intent(app, SetupAlarmRepeatActivity.class).putExtra("repeat_string" + pkg, rule));
	}

	/**
	 * The weekly rule with two days and weekdays only comes back as one string plus flags; for
	 * every-N-days the weekdays-only box cannot be checked.
	 */
	@Test
	public void j25_repeatString_weekdaysOnlyRefusedForEveryNDays() {
		SetupAlarmRepeatActivity r = repeat("none");
		// Clicked in order: weekly box, two day buttons, weekdays only, delete-old, then OK.
		for (int id : new int[] {R.id.alarm_repeat_settimanaChk, R.id.alarm_repeat_sett_luBtn, R.id.alarm_repeat_sett_meBtn,
				R.id.alarm_repeat_ferialiChk, R.id.alarm_delete_oldChk, R.id.alarm_repeat_okBtn})
			r.findViewById(id).performClick();
		Intent out = shadowOf(r).getResultIntent();
		assertEquals("sett0101000", out.getStringExtra("repeat_string" + pkg));
		assertTrue(out.getBooleanExtra("feriali_flag" + pkg, false));
		// The delete flag comes back false after its box is clicked.
		assertFalse(out.getBooleanExtra("delete_flag" + pkg, true));

		r = repeat("ogni3");
		EditText days = r.findViewById(R.id.repeat_alarm_ogni_giorniEt);
		// The number after "ogni" fills the days field.
		assertEquals("3", days.getText().toString());
		CheckBox feriali = r.findViewById(R.id.alarm_repeat_ferialiChk);
		feriali.performClick();
		// The click on weekdays only is undone while every-N-days is set.
		assertFalse("weekdays only is refused for every N days", feriali.isChecked());
		days.setText("5");
		r.findViewById(R.id.alarm_repeat_okBtn).performClick();
		assertEquals("ogni5", shadowOf(r).getResultIntent().getStringExtra("repeat_string" + pkg));
		assertFalse(shadowOf(r).getResultIntent().getBooleanExtra("feriali_flag" + pkg, true));
	}

	/**
	 * Unchecking the box of the loaded rule checks the none box and returns "none", for the
	 * weekly, monthly and every-N-days rules alike.
	 */
	@Test
	public void j25_clearingTheCheckedRepeatBox_returnsNoRepeat() {
		// One rule per kind, paired by index with the checkbox that rule should check.
		String[] rules = {"sett0101000", "mese100000000001", "ogni3"};
		int[] boxes = {R.id.alarm_repeat_settimanaChk, R.id.alarm_repeat_meseChk, R.id.alarm_repeat_ogniChk};
		for (int i = 0; i < rules.length; i++) {
			SetupAlarmRepeatActivity r = repeat(rules[i]);
			CheckBox box = r.findViewById(boxes[i]);
			assertTrue(box.isChecked());
			box.performClick();
			assertFalse(box.isChecked());
			assertTrue(((CheckBox) r.findViewById(R.id.alarm_repeat_noneChk)).isChecked());
			r.findViewById(R.id.alarm_repeat_okBtn).performClick();
			assertEquals("cleared " + rules[i], "none", shadowOf(r).getResultIntent().getStringExtra("repeat_string" + pkg));
		}
	}

	/**
	 * Today plus offset days, formatted by DatabaseTools the way notes are stored.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return DatabaseTools.getDateDatabase(c);
	}

	/** A note as the alarm service leaves it once its alarm has gone off (alarm_lock 1). */
	private int rang(String day, String rule, boolean keepOld) {
		NoteData n = StoredProcedures.getNoteData(app, note(day, rule + " note", "07:00", 1));
		n.alarmRepeatString = rule;
		n.alarmOn = "on";
		n.alarmRepeatDeleteOldFlag = !keepOld;
		StoredProcedures.insertOrUpdateNota(app, n.id, n);
		// alarm_lock is written straight through the provider on the note's own URI after the
		// save, marking the note as already rung.
		ContentValues lock = new ContentValues();
		lock.put("alarm_lock", 1);
		app.getContentResolver().update(Uri.parse(ListProvider.NOTE_CONTENT_URI + "/" + n.id), lock, null, null);
		return n.id;
	}

	/**
	 * The alarm service moves rung repeating notes forward and, when asked, keeps a copy on the
	 * old day; a note without a rule stays put.
	 */
	@Test
	public void j25_alarmServiceMovesExpiredRepeatingNotes() {
		int weekly = rang(day(-10), "ogni7", true);
		int every3 = rang(day(-2), "ogni3", false);
		int once = rang(day(-1), "", false);
		// Creates the service and sends one start command with no flags and start id 1.
		Robolectric.buildService(LocalAlarmService.class, new Intent()).create().startCommand(0, 1);
		// The service works off the main thread; lock -1 on both repeating notes marks it done.
		await(() -> StoredProcedures.getNoteData(app, weekly).alarm_lock == -1 && StoredProcedures.getNoteData(app, every3).alarm_lock == -1);

		NoteData w = StoredProcedures.getNoteData(app, weekly);
		// Seven-day steps from ten days ago: -10+7 = -3 is still past, -3+7 = +4 is the expected
		// new day.
		assertEquals(List.of(day(4), "ogni7"), List.of(w.giorno, w.alarmRepeatString));
		// Three-day steps from two days ago: -2+3 = +1.
		assertEquals(day(1), StoredProcedures.getNoteData(app, every3).giorno);
		assertEquals(day(-1), StoredProcedures.getNoteData(app, once).giorno);
		// keepOld leaves one copy on the old day with no repeat rule and its alarm off.
		List<NoteData> past = notesOn(day(-10));
		assertEquals("the kept copy of the past occurrence", 1, past.size());
		assertEquals(List.of("ogni7 note", "", "off"), List.of(past.get(0).nota, past.get(0).alarmRepeatString, past.get(0).alarmOn));
		// With delete-old set, no note is left on the day the three-day note moved from.
		assertNull(notesOn(day(-2)));
	}

	/**
	 * An every-0-days rule is accepted by the repeat screen; the service then unlocks the note
	 * without moving it.
	 */
	@Test
	public void j25_everyZeroDays_alarmServiceLeavesTheNoteAndGoesOn() {
		SetupAlarmRepeatActivity r = repeat("none");
		((EditText) r.findViewById(R.id.repeat_alarm_ogni_giorniEt)).setText("0");
		r.findViewById(R.id.alarm_repeat_okBtn).performClick();
		String rule = shadowOf(r).getResultIntent().getStringExtra("repeat_string" + pkg);
		assertEquals("ogni0", rule);
		int zero = rang(day(-3), rule, false);
		Robolectric.buildService(LocalAlarmService.class, new Intent()).create().startCommand(0, 1);
		// Waiting on the lock also shows the service did not loop forever on a zero step.
		await(() -> StoredProcedures.getNoteData(app, zero).alarm_lock == -1);
		assertEquals(day(-3), StoredProcedures.getNoteData(app, zero).giorno);
	}

	/**
	 * Fills name and address, confirms, and delivers the result to the place list.
	 */
	private void savePlace(ListLuoghiActivity list, SetupLuoghiActivity setup, String name, String address) {
		((EditText) setup.findViewById(R.id.setup_luoghi_nomeEt)).setText(name);
		((EditText) setup.findViewById(R.id.setup_luoghi_indirizzoEt)).setText(address);
		setup.findViewById(R.id.button_ok).performClick();
		back(list, setup);
	}

	/** Waits for the place list's loader to show these addresses. */
	private static void places(ListView lv, String... addresses) {
		await(() -> rows(lv, R.id.list_luoghi_row_indirizzoTv).equals(List.of(addresses)));
	}

	/**
	 * Adds, edits and deletes places, then picks one into a new note.
	 */
	@Test
	public void j26_places_addEditDelete_pickOneForANote() {
		SetupNoteActivity noteScreen = newNote(DAY);
		noteScreen.findViewById(R.id.button_luoghi).performClick();
		ListLuoghiActivity list = next(noteScreen, ListLuoghiActivity.class);
		assertEquals(str(R.string.list_luoghi_no_record), text(list, R.id.list_luoghi_no_recordTv));

		list.findViewById(R.id.list_luoghi_nuovo_luogoBtn).performClick();
		SetupLuoghiActivity setup = next(list, SetupLuoghiActivity.class);
		// An empty address keeps the screen open with the setup_luoghi_error_indirizzo toast.
		setup.findViewById(R.id.button_ok).performClick();
		assertFalse("an empty address is refused", setup.isFinishing());
		assertEquals(str(R.string.setup_luoghi_error_indirizzo), ShadowToast.getTextOfLatestToast());
		// Saved with an empty name, so the name must come from the address.
		savePlace(list, setup, "", "Via Roma 10 Torino");
		list.findViewById(R.id.list_luoghi_nuovo_luogoBtn).performClick();
		savePlace(list, next(list, SetupLuoghiActivity.class), "Office", "Corso Italia 5");
		ListView lv = list.getListView();
		places(lv, "Corso Italia 5", " Roma 10 Torino");
		// The address's first word becomes the name and the row shows the rest, with its leading
		// space.
		assertEquals("a name made from the address", "Via", text(lv.getChildAt(1), R.id.list_luoghi_row_nomeTv));

		lv.getChildAt(1).performClick();
		pick(str(R.string.action_edit));
		setup = next(list, SetupLuoghiActivity.class);
		assertEquals("Via Roma 10 Torino", text(setup, R.id.setup_luoghi_indirizzoEt));
		// The edited place keeps its derived name and takes the new address.
		savePlace(list, setup, "Via", "Via Po 2 Torino");
		places(lv, "Corso Italia 5", " Po 2 Torino");

		lv.getChildAt(1).performClick();
		pick(str(R.string.action_delete));
		places(lv, "Corso Italia 5");

		lv.getChildAt(0).performClick();
		pick(str(R.string.action_select));
		back(noteScreen, list);
		// The note's place field gets the chosen place's name and address joined by a space.
		assertEquals("Office Corso Italia 5", text(noteScreen, R.id.setup_note_fld_luogo));
	}

	/**
	 * Sends only ACTION_DOWN, enough for the colour views to take a value.
	 */
	private static void touch(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** The colour drawn at the left edge of the first note row, where its priority band goes. */
	private int band() {
		ListView lv = listOf(DAY).getListView();
		rows(lv);
		View row = lv.getChildAt(0);
		Bitmap b = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(b));
		// X 3 falls inside the priority band, at the row's vertical middle.
		return b.getPixel(3, row.getHeight() / 2);
	}

	/**
	 * Renames and recolours priority 2 and checks that the note list draws the new colour.
	 */
	@Test
	public void j27_priority_renamedAndRecoloured_noteListShowsIt() {
		note(DAY, "Dentist", "09:00", 2);
		// The first note uses priority 2, so its band shows that priority's stored colour.
		assertEquals(0xFF00FF00, band());

		// The controller is kept so the screen can be driven through a lifecycle restart later.
		ActivityController<SelectPriorityActivity> select = Robolectric.buildActivity(SelectPriorityActivity.class).setup();
		ListView pl = select.get().getListView();
		await(() -> pl.getAdapter().getCount() == 2);
		rows(pl, R.id.nomeTv);
		// Row 1 holds priority 2; its edit button opens SetupPriorityActivity.
		pl.getChildAt(1).findViewById(R.id.edit_record_button).performClick();
		SetupPriorityActivity setup = next(select.get(), SetupPriorityActivity.class);
		EditText name = setup.findViewById(R.id.nomeEt);
		assertEquals("Normal", name.getText().toString());
		name.setText("");
		setup.findViewById(R.id.button_ok).performClick();
		// An empty name keeps the screen open with the setup_priority_error_nome toast.
		assertFalse("an empty name is refused", setup.isFinishing());
		assertEquals(str(R.string.setup_priority_error_nome), ShadowToast.getTextOfLatestToast());
		name.setText("Call back");
		setup.findViewById(R.id.colorBtn).performClick();
		idle();
		AlertDialog colours = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		View square = colours.findViewById(R.id.ambilwarna_viewSatBri);
		// Touches fixed points on the hue strip and at the top right of the square; the saved
		// colour is expected to be "#FFFF0000".
		touch(colours.findViewById(R.id.ambilwarna_viewHue), 1, 0);
		touch(square, square.getMeasuredWidth(), 0);
		ok();
		setup.findViewById(R.id.button_ok).performClick();
		assertTrue(setup.isFinishing());
		PrioritaData p = StoredProcedures.getPriorityData(app, 2);
		assertEquals(List.of("Call back", "#FFFF0000"), List.of(p.nome, p.colore));

		// Stopping and restarting reloads the priority list, which is awaited until it shows the
		// new name.
		select.pause().stop().restart().start().resume();
		await(() -> pl.getAdapter().getCount() == 2 && rows(pl, R.id.nomeTv).contains("Call back"));
		// The band now shows the new colour of priority 2.
		assertEquals(0xFFFF0000, band());
	}

	/** Two fingers on the view's centre line, moving apart from gap `from` to gap `to`. */
	private static void pinch(View v, float from, float to) {
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		pp[1].id = 1;
		long t = SystemClock.uptimeMillis();
		for (int step = 0; step <= 10; step++) {
			// The gap moves linearly in ten steps: from 100 to 250, step 5 gives 175, so the
			// pointers sit at centre minus and plus 87.5.
			float gap = from + (to - from) * step / 10f;
			MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
			a.x = cx - gap / 2;
			b.x = cx + gap / 2;
			a.y = b.y = cy;
			MotionEvent.PointerCoords[] pc = {a, b};
			if (step == 0) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
				// Pointer index 1 is packed into the action's pointer-index bits to mark the
				// second finger going down.
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
			} else
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	/**
	 * The image matrix's x scale, used as the current zoom.
	 */
	private static float zoom(ZoomableImageView image) {
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	/**
	 * A gallery photo is refused from the app's own folder, accepted from elsewhere, previewed
	 * with pinch zoom, and reachable from the note list.
	 */
	@Test
	public void j28_galleryPhoto_previewedAndZoomed_alsoFromTheNoteList() throws Exception {
		SetupNoteActivity a = newNote(DAY);
		// A picture inside the app's own .gallery folder must be refused.
		File own = new File(Environment.getExternalStorageDirectory(), "MxbRoot/WSAgenda/.gallery/p0.jpg");
		own.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(own)) {
			Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		a.findViewById(R.id.buttonLoadPicture).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("Pictures from the app's own folder can't be used.", ShadowToast.getTextOfLatestToast());
		// After a refused picture the delete button stays hidden.
		assertEquals("a refused picture leaves the note without it", View.GONE, a.findViewById(R.id.image_deleteBtn).getVisibility());

		a.findViewById(R.id.buttonLoadPicture).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// An 800x400 photo outside the app folder, saved as JPEG.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
		photo.getParentFile().mkdirs();
		Bitmap shot = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		String path = photo.getPath();
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_deleteBtn).getVisibility());
		// Accepting the photo also writes its thumbnail at PhotoSaver's thumbnail path.
		assertTrue("thumbnail kept", new File(PhotoSaver.getThumbImagePath(path, 0)).exists());

		a.findViewById(R.id.image_thumbnail).performClick();
		ImagePreviewActivity preview = next(a, ImagePreviewActivity.class);
		ZoomableImageView image = preview.findViewById(R.id.image_preview);
		assertEquals(View.VISIBLE, image.getVisibility());
		String info = text(preview, R.id.preview_image_infoTv);
		// The info text must name the original 800x400 size and end with the photo's path.
		assertTrue(info, info.contains("orig.dim: 800x400px") && info.endsWith(path));
		float fit = zoom(image);
		// The first scale fits the image's intrinsic width to the view's width, within one pixel.
		assertEquals("fitted to the view's width", image.getWidth(), image.getDrawable().getIntrinsicWidth() * fit, 1f);
		pinch(image, 100, 250);
		assertTrue("pinched open", zoom(image) / fit > 1.2f);
		pinch(image, 60, 3000);
		// A pinch from 60 to 3000 would zoom about 50 times; the view is expected to stop at 5
		// times the fitted scale.
		assertEquals("zoom stops at 5x", 5f, zoom(image) / fit, 0.01f);

		a.findViewById(R.id.button_ok).performClick();
		// Saving stores the photo's path as the note's imageUrl.
		assertEquals(path, notesOn(DAY).get(0).imageUrl);
		ListGiorniActivity list = listOf(DAY);
		rows(list.getListView());
		View thumb = list.getListView().getChildAt(0).findViewById(R.id.image_thumbnail_layout);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		thumb.performClick();
		// The list row's thumbnail opens the preview with the same path.
		assertEquals(path, next(list, ImagePreviewActivity.class).getIntent().getStringExtra("path" + pkg));

		photo.delete();
		preview = start(ImagePreviewActivity.class, new Intent(app, ImagePreviewActivity.class).putExtra("path" + pkg, path));
		// Once the photo file is gone, the preview shows the error_image_null text.
		assertEquals(str(R.string.error_image_null), text(preview, R.id.preview_image_infoTv));
	}

	/**
	 * The icon picker returns an icon that is saved with the note and shown in its list row.
	 */
	@Test
	public void j28_iconPicker_givesAnIconToTheNote() {
		SetupNoteActivity a = newNote(DAY);
		a.findViewById(R.id.buttonLoadIcon).performClick();
		SelectObjectActivity icons = next(a, SelectObjectActivity.class);
		GridView grid = icons.findViewById(R.id.gridView1);
		// The grid's adapter is set later, so the test waits for it.
		await(() -> grid.getAdapter() != null);
		assertEquals(ShiftIcons.shiftIcons_resources.length, grid.getAdapter().getCount());
		// The click passes no view; only the position and id are used.
		grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
		assertEquals(ShiftIcons.shiftIcons_resources[3], shadowOf(icons).getResultIntent().getIntExtra("resId" + pkg, 0));
		back(a, icons);
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_deleteBtn).getVisibility());
		a.findViewById(R.id.image_thumbnail).performClick();
		assertEquals("a tap on an icon reopens the picker", SelectObjectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.button_ok).performClick();
		// The stored imageUrl is the icon's index as text, not its resource id.
		assertEquals("3", notesOn(DAY).get(0).imageUrl);
		ListView lv = listOf(DAY).getListView();
		rows(lv);
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.image_thumbnail_layout).getVisibility());
	}

	/**
	 * Tapping the note text opens a full-window editor only in landscape, and the edited text
	 * comes back to the note.
	 */
	@Test
	public void j29_fullWindowEditor_givesItsTextBack_onlyWhenNotPortrait() {
		SetupNoteActivity portrait = newNote(DAY);
		portrait.findViewById(R.id.setup_note_nota).performClick();
		assertNull("no full-window editor in portrait", shadowOf(portrait).getNextStartedActivity());

		// Activities built after this run in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		SetupNoteActivity a = newNote(DAY);
		EditText note = a.findViewById(R.id.setup_note_nota);
		note.setText("Meet Ann at noon");
		note.performClick();
		EditTextWindow editor = next(a, EditTextWindow.class);
		EditText window = editor.findViewById(R.id.textEt);
		assertEquals("Meet Ann at noon", window.getText().toString());
		// Clicked in order: previous character, delete, previous word; then " today" is typed at
		// the cursor.
		for (int id : new int[] {R.id.button_prevChar, R.id.button_canc, R.id.button_prevWord})
			editor.findViewById(id).performClick();
		window.getText().insert(window.getSelectionEnd(), " today");
		// The expected text has lost its last character and has the inserted word just after the
		// third word.
		assertEquals("Meet Ann at today noo", window.getText().toString());
		editor.findViewById(R.id.button_ok).performClick();
		back(a, editor);
		assertEquals("Meet Ann at today noo", note.getText().toString());
	}
}
