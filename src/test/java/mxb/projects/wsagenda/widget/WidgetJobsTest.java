/*
 * Checks seven home-screen widget providers under Robolectric by drawing them, tapping them and
 * following the intents they start. setUp clears the widgets' static state and writes two shifts,
 * a priority, a shift set and today's day record with one note. place binds a widget id with the
 * initial layout read from the provider's manifest XML. Each test then calls a provider's
 * updateMyWidgets, drains the main looper and reads the drawn view back through the shadow widget
 * manager; screen-opening intents are followed through MainActivity and MenuActivity. The timer
 * tests find the alarm aimed at WidgetStartServiceReceiver, fire it, and run WidgetAlarmService by
 * hand.
 */
package mxb.projects.wsagenda.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.FileTools;
import mxb.projects.wsagenda.AudiofilePickerActivity;
import mxb.projects.wsagenda.GiorniData;
import mxb.projects.wsagenda.ListGiorniActivity;
import mxb.projects.wsagenda.MainActivity;
import mxb.projects.wsagenda.MenuActivity;
import mxb.projects.wsagenda.NoteData;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.SetTurniData;
import mxb.projects.wsagenda.SetupNoteActivity;
import mxb.projects.wsagenda.TurniData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.services.MyScheduleReceiver;
import mxb.projects.wsagenda.services.OnRestartReceiver;
import mxb.projects.wsagenda.services.WidgetAlarmService;
import mxb.projects.wsagenda.services.WidgetStartServiceReceiver;

/**
 * The seven home-screen widgets (J49-J55) and their refresh (J56), placed on Robolectric's widget host with
 * the provider info the manifest declares, on shifts and notes made here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.Host.class)
public class WidgetJobsTest {

	/** The home screen's part Robolectric leaves out: an update by provider reaches each placed widget of it. */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		/**
		 * Sends the provider-wide update through the per-id overload below, so every id of the
		 * provider gets the same null check.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			for (int id : getAppWidgetIds(provider)) updateAppWidget(id, views);
		}

		/**
		 * A null RemoteViews is skipped, so a widget keeps the view it last drew, or stays without
		 * one if it was never drawn.
		 */
		@Implementation
		protected void updateAppWidget(int id, RemoteViews views) {
			if (views != null) super.updateAppWidget(id, views); // null only clears the views on a device
		}
	}

	private Application app;
	private AppWidgetManager awm;
	private String today;
	/**
	 * morning and night hold the database ids setUp finds for the two shifts. nextId gives widget
	 * ids from 1, and JUnit builds a fresh instance for each test.
	 */
	private int morning, night, nextId = 1;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		awm = AppWidgetManager.getInstance(app);
		// the widgets keep their shown day and last tap in statics, which outlive a test in this process
		ReflectionHelpers.setStaticField(WidgetFunctions.class, "yesterday", null);
		ReflectionHelpers.setStaticField(WidgetFunctions.class, "last_date", null);
		ReflectionHelpers.setStaticField(WidgetFunctions.class, "last_idx", -1);
		ReflectionHelpers.setStaticField(WidgetFunctions.class, "layoutId", 0);
		// Starting from the invisible status makes the first timer tick with the home screen
		// showing count as coming into view, which is what draws the widget there.
		WidgetAlarmService.setLastWidgetStatus(WidgetAlarmService.WIDGET_STATUS_INVISIBLE);
		// Night runs from 22:00 to 06:00 and so crosses midnight; the two colours come back later
		// as the ARGB ints 0xFF00C400 and 0xFF3C00F5.
		StoredProcedures.insertTurno(app, "Morning", "#FF00C400", "06:00", "14:00", "05:00", "off", "default", 1, false);
		StoredProcedures.insertTurno(app, "Night", "#FF3C00F5", "22:00", "06:00", "21:00", "off", "default", 2, false);
		// Priority 1 is the priority_id seed gives every note.
		StoredProcedures.insertPriorita(app, 1, "High", "#FFFF0000", "default");
		// seed gives every day record set_turni_id 1, which refers to this shift set.
		StoredProcedures.insertOrUpdateSetTurniData(app, new SetTurniData("Default", "#FF333333", true));
		// With only the two shifts inserted above, any shift not named Morning is taken to be
		// Night.
		for (TurniData t : StoredProcedures.getTurniData(app, null)) {
			if (t.nome.equals("Morning")) morning = t.id; else night = t.id;
		}
		today = DateTimeTools.getCurrentDate("yyyyMMdd");
		// Today gets both shifts and the note "Dentist", which most tests look for.
		seed(today, morning, night, "Dentist");
	}

	/**
	 * Writes a day record with up to two shift ids, 0 standing for no second shift. If a note text
	 * is given, it also adds a note with its alarm off and returns what insertOrUpdateNota
	 * returns.
	 */
	private int seed(String day, int shift1, int shift2, String note) {
		GiorniData g = new GiorniData();
		g.giorno = day;
		g.turno1_id = shift1;
		g.turno2_id = shift2;
		g.set_turni_id = 1;
		StoredProcedures.addRecordGiorno(app, g);
		// Callers pass a null note for days that carry shifts only; 0 is then returned.
		if (note == null) return 0;
		NoteData n = new NoteData();
		n.giorno = n.giorno_backup = day;
		n.nota = note;
		n.alarmOra = "23:59";
		n.alarmOn = "off";
		n.oraDa = n.oraA = "00:00";
		n.luogo = n.imageUrl = n.contact = n.alarmRepeatString = "";
		n.ringtone = "default";
		n.priority_id = 1;
		return StoredProcedures.insertOrUpdateNota(app, 0, n);
	}

	/** Binds a widget of this provider with the initial layout of the provider info its manifest entry names. */
	private int place(Class<? extends AppWidgetProvider> provider) throws Exception {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, provider);
		// The receiver's meta-data holds the resource id of its appwidget-provider XML under the
		// standard widget key.
		ActivityInfo receiver = app.getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA);
		XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		// Skips to the first start tag, the root element, which carries the initialLayout
		// attribute read next; 0 is used if it is absent.
		while (xml.next() != XmlPullParser.START_TAG) { }
		info.initialLayout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
		int id = nextId++;
		// Binding alone draws nothing: view(id) stays null until an update reaches this id.
		shadowOf(awm).addBoundWidget(id, info);
		return id;
	}

	private void idle() {
		// Runs all queued main-looper work, such as delivered broadcasts and click handlers,
		// before anything is read back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(int id) {
		return shadowOf(awm).getViewFor(id);
	}

	private View cell(View widget, int i) {
		ViewGroup rows = widget.findViewById(R.id.calendar_widget_container);
		// Cells are counted row by row, seven to a row: i = 9 is row 1, column 2.
		return ((ViewGroup) rows.getChildAt(i / 7)).getChildAt(i % 7);
	}

	/**
	 * The week widgets have a single row, and the month grids have 5 or 6.
	 */
	private int rows(View widget) {
		return ((ViewGroup) widget.findViewById(R.id.calendar_widget_container)).getChildCount();
	}

	/** The month grids' cell for day 15 of the shown month: the only "15" a 5- or 6-week grid holds. */
	private View day15(View widget) {
		for (int i = 0; i < rows(widget) * 7; i++) {
			if (text(cell(widget, i), R.id.widget_day).equals("15")) return cell(widget, i);
		}
		// Failing here means the grid is not showing the expected month.
		throw new AssertionError("no day 15");
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private int color(View v, int id) {
		// A background colour set on a view reads back as a ColorDrawable, and its ARGB int is
		// compared directly.
		return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
	}

	private void click(View v, int id) {
		v.findViewById(id).performClick();
		idle();
	}

	private Intent started() {
		// Each call takes the next started intent off the queue and gives null when there is none,
		// so every tap's intent must be read once, in order.
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertGoto(Intent i, int target, String day) {
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// Every extra key is a word with the package name appended; caller marks the widget as the
		// source, and goto names the screen MainActivity should lead to.
		assertEquals(MainActivity.WIDGET_ACTIVITY_ID.intValue(), i.getIntExtra("caller" + app.getPackageName(), 0));
		assertEquals(target, i.getIntExtra("goto" + app.getPackageName(), 0));
		assertEquals(day, i.getStringExtra("data" + app.getPackageName()));
	}

	/** What a widget's MainActivity intent opens: MainActivity hands its extras to the menu, which opens the screen. */
	private Intent throughMain(Intent fromWidget) {
		// The activity is only created, not resumed. start_MenuActivity is called directly to pass
		// the widget's extras on, and the menu's own create then starts the target screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, fromWidget).create().get();
		main.start_MenuActivity();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
		return shadowOf(menu).getNextStartedActivity();
	}

	private String monthOffset(int months) {
		Calendar c = DateTimeTools.getDateFromString("yyyyMMdd", today, null);
		// Setting day 15 before adding months keeps the result on the 15th. Calendar.add carries
		// into the year: months = 1 in the twelfth month gives day 15 of the next year's first
		// month.
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.add(Calendar.MONTH, months);
		return DateTimeTools.getDate(15, c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), "yyyyMMdd");
	}

	/** Rows a month grid needs with the week starting on Sunday (the default): leading cells plus days over 35. */
	private int rowsFor(String day) {
		Calendar c = DateTimeTools.getDateFromString("yyyyMMdd", day, null);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the leading blank cells. A 31-day
		// month starting on Saturday gives 6 + 31 = 37 > 35, so 6 rows; a 30-day month starting on
		// Sunday gives 0 + 30, so 5.
		return c.get(Calendar.DAY_OF_WEEK) - 1 + c.getActualMaximum(Calendar.DAY_OF_MONTH) > 35 ? 6 : 5;
	}

	@Test
	public void weekWidgetShowsShiftsAndNotesAndASecondTapOpensTheDayNotes() throws Exception {
		int id = place(MxbWidgetWeekProvider.class);
		MxbWidgetWeekProvider.updateMyWidgets(app, null);
		idle();
		View w = view(id);
		assertEquals(1, rows(w));
		View todayCell = cell(w, 1); // the week starts yesterday
		assertEquals("Morning", text(todayCell, R.id.widget_shift1_tv));
		assertEquals("Night", text(todayCell, R.id.widget_shift2_tv));
		assertEquals(View.VISIBLE, todayCell.findViewById(R.id.widget_shift2_bgcolor).getVisibility());
		// Tomorrow has no day record, so its second shift strip is hidden.
		assertEquals(View.GONE, cell(w, 2).findViewById(R.id.widget_shift2_bgcolor).getVisibility());
		// The events field counts today's notes; here there is one.
		assertEquals("1", text(todayCell, R.id.widget_events));
		assertTrue(text(w, R.id.widget_last_note).contains("Dentist"));

		// Tomorrow has no note, so the note area is left blank or whitespace.
		click(cell(w, 2), R.id.widget_day_layout); // first tap on tomorrow: selected, its empty note shown
		assertEquals("", text(view(id), R.id.widget_last_note).trim());
		click(cell(view(id), 1), R.id.widget_day_layout); // another cell: again a first tap
		assertNull(started());
		assertTrue(text(view(id), R.id.widget_last_note).contains("Dentist"));
		// A second tap on the same cell opens that day's list; a tap that only switches cells
		// starts nothing.
		click(cell(view(id), 1), R.id.widget_day_layout);
		Intent open = started();
		assertGoto(open, MainActivity.LIST_GIORNI_ACTIVITY_ID, today);
		Intent list = throughMain(open);
		assertEquals(ListGiorniActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(today, list.getStringExtra("data" + app.getPackageName()));
	}

	@Test
	public void bigWeekWidgetShowsTheWeekAndItsButtonOpensTheDayList() throws Exception {
		int id = place(MxbWidgetWeekBigProvider.class);
		MxbWidgetWeekBigProvider.updateMyWidgets(app, null);
		idle();
		View w = view(id);
		// The parent of cell 0 is one week row, which holds seven day cells.
		assertEquals(7, ((ViewGroup) cell(w, 0).getParent()).getChildCount());
		assertEquals("Morning", text(cell(w, 1), R.id.widget_shift1_tv));
		assertEquals("Night", text(cell(w, 1), R.id.widget_shift2_tv));
		assertEquals("1", text(cell(w, 1), R.id.widget_events));
		click(w, R.id.widget_start_button);
		assertGoto(started(), MainActivity.LIST_GIORNI_ACTIVITY_ID, today);
	}

	@Test
	public void monthWidgetShowsTheMonthAndItsButtonsMoveIt() throws Exception {
		String day15 = monthOffset(0);
		// When today is the 15th, setUp's record already covers this day.
		if (!day15.equals(today)) seed(day15, morning, night, "Dentist");
		// Next month's 15th gets Night as its first shift and no note, so its colour and empty
		// events field tell the two months apart.
		seed(monthOffset(1), night, 0, null);
		int id = place(MxbWidgetMonthProvider.class);
		MxbWidgetMonthProvider.updateMyWidgets(app, null);
		idle();
		// The month widget's grid is drawn with 5 rows here, whatever the month.
		assertEquals(5, rows(view(id)));
		assertEquals(0xFF00C400, color(day15(view(id)), R.id.widget_shift1_bgcolor));
		assertEquals(0xFF3C00F5, color(day15(view(id)), R.id.widget_shift2_bgcolor));
		assertEquals("1", text(day15(view(id)), R.id.widget_events));

		click(view(id), R.id.widget_nextMonth_button);
		assertEquals(0xFF3C00F5, color(day15(view(id)), R.id.widget_shift1_bgcolor));
		assertEquals("", text(day15(view(id)), R.id.widget_events));
		click(view(id), R.id.widget_prevMonth_button);
		assertEquals(0xFF00C400, color(day15(view(id)), R.id.widget_shift1_bgcolor));
		// The previous month's 15th has no note, so its events field is empty.
		click(view(id), R.id.widget_prevMonth_button);
		assertEquals("", text(day15(view(id)), R.id.widget_events));
		click(view(id), R.id.widget_thisMonth_button);
		assertEquals("1", text(day15(view(id)), R.id.widget_events));
		// The selected-day label is expected to show today again after returning to this month.
		assertEquals(DateTimeTools.convert_data_format(today, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR_WITH_DAY),
				text(view(id), R.id.widget_selected_day));
	}

	@Test
	public void extendedWidgetShowsTheMonthTheQuickNoteAndAddsANote() throws Exception {
		String day15 = monthOffset(0);
		if (!day15.equals(today)) seed(day15, morning, night, "Dentist");
		// The quick note is read from this file, and its two lines are expected to appear joined
		// by a space after "R: ".
		FileTools.writeToFile("MxbRoot/WSAgenda/istant_note.txt", "buy\nmilk", false);
		int id = place(MxbWidgetExtendedProvider.class);
		MxbWidgetExtendedProvider.updateMyWidgets(app, null);
		idle();
		View w = view(id);
		// This grid follows the month's own row count, unlike the month widget.
		assertEquals(rowsFor(today), rows(w));
		assertEquals("Morning", text(day15(w), R.id.widget_shift1_tv));
		assertEquals("Night", text(day15(w), R.id.widget_shift2_tv));
		assertEquals("1", text(day15(w), R.id.widget_events));
		assertEquals(View.VISIBLE, w.findViewById(R.id.widget_nota_rapida).getVisibility());
		assertTrue(text(w, R.id.widget_nota_rapida).endsWith("\nR: buy milk"));
		click(w, R.id.widget_addNote_button);
		Intent add = started();
		assertGoto(add, MainActivity.SETUP_NOTE_ACTIVITY_ID, today);
		Intent setup = throughMain(add);
		assertEquals(SetupNoteActivity.class.getName(), setup.getComponent().getClassName());
		assertEquals(today, setup.getStringExtra("data_sel" + app.getPackageName()));
	}

	@Test
	public void largeWidgetFollowsEachMonthsRowCountAndShowsTheQuickNote() throws Exception {
		FileTools.writeToFile("MxbRoot/WSAgenda/istant_note.txt", "call Anna", false);
		int id = place(MxbWidgetLargeProvider.class);
		MxbWidgetLargeProvider.updateMyWidgets(app, null);
		idle();
		assertEquals(rowsFor(today), rows(view(id)));
		assertTrue(text(view(id), R.id.widget_nota_rapida).endsWith("R: call Anna"));
		click(view(id), R.id.widget_addNote_button);
		assertGoto(started(), MainActivity.SETUP_NOTE_ACTIVITY_ID, today);
		// twelve months on, the grid switches between its five- and six-week layouts as each month needs
		List<Integer> seen = new ArrayList<>();
		// Each click moves the shown month forward by one, so step m has to match the month m
		// months after today.
		for (int m = 1; m <= 12; m++) {
			click(view(id), R.id.widget_nextMonth_button);
			assertEquals("month +" + m, rowsFor(monthOffset(m)), rows(view(id)));
			seen.add(rows(view(id)));
		}
		// Twelve months in a row are expected to include both a 5-row month and a 6-row month, so
		// both layouts get exercised.
		assertTrue(seen.contains(5) && seen.contains(6));
	}

	/** A list row as the launcher's collection adapter shows it: the factory's views, marked as a collection item, in the list. */
	private View row(ListView list, int position) {
		// Each adapter item is the RemoteViews that the widget's list factory built for that
		// position.
		RemoteViews rv = (RemoteViews) list.getAdapter().getItem(position);
		// The flag and addFlags are hidden from the SDK, hence the reflection. The flag marks the
		// row as a collection child, the way a launcher's adapter builds it.
		int collectionChild = ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD");
		ReflectionHelpers.callInstanceMethod(rv, "addFlags", ClassParameter.from(int.class, collectionChild));
		View row = rv.apply(app, list);
		// addViewInLayout attaches the row under the list without asking for a layout pass.
		ReflectionHelpers.callInstanceMethod(ViewGroup.class, list, "addViewInLayout", ClassParameter.from(View.class, row),
				ClassParameter.from(int.class, 0), ClassParameter.from(ViewGroup.LayoutParams.class, row.getLayoutParams()));
		return row;
	}

	@Test
	public void dayNotesWidgetListsNotesFromTheServiceStepsDaysAndOpensANote() throws Exception {
		// Today's only note is the "Dentist" note from setUp, found through the note content URI
		// with the day appended.
		int noteId = StoredProcedures.getNoteData(app, Uri.parse(ListProvider.NOTA_CONTENT_URI + "/" + today)).get(0).id;
		// a launcher's host view takes a new list adapter on each update; Robolectric's reapply drops it
		shadowOf(awm).setAlwaysRecreateViewsDuringUpdate(true);
		int id = place(MxbWidgetNoteProvider.class);
		MxbWidgetNoteProvider.updateMyWidgets(app, null);
		idle();
		ListView list = view(id).findViewById(R.id.widget_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertTrue(text(row, R.id.widget_events).contains("Dentist"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.widget_shift2_bgcolor).getVisibility());
		String shown = DateTimeTools.convert_data_format(today, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_SHORT);
		// The header shows the viewed day in the short display format.
		assertEquals(shown, text(view(id), R.id.widget_thisMonth_tv));

		click(view(id), R.id.widget_nextMonth_button); // next day: nothing from tomorrow on
		assertNotEquals(shown, text(view(id), R.id.widget_thisMonth_tv));
		// Views are recreated on each update, so the list has to be looked up again after every
		// click.
		list = view(id).findViewById(R.id.widget_listview);
		assertEquals(0, list.getAdapter().getCount());
		click(view(id), R.id.widget_prevMonth_button);
		assertEquals(shown, text(view(id), R.id.widget_thisMonth_tv));
		list = view(id).findViewById(R.id.widget_listview);
		assertEquals(1, list.getAdapter().getCount());

		// Clicking the row should start an intent that asks MainActivity for the note setup screen
		// and carries the note's id.
		list.performItemClick(row(list, 0), 0, 0);
		idle();
		Intent edit = started();
		assertEquals(MainActivity.SETUP_NOTE_ACTIVITY_ID.intValue(), edit.getIntExtra("goto" + app.getPackageName(), 0));
		assertEquals(noteId, edit.getIntExtra("id" + app.getPackageName(), 0));
		Intent setup = throughMain(edit);
		assertEquals(SetupNoteActivity.class.getName(), setup.getComponent().getClassName());
		assertEquals(noteId, setup.getIntExtra("id" + app.getPackageName(), 0));
	}

	@Test
	public void recordNoteWidgetRecordsANoteForTodayAndOpensTheOtherScreens() throws Exception {
		// The recording is saved to external storage, under the recordings path checked below, so
		// storage must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int id = place(MxbWidgetRecNoteProvider.class);
		MxbWidgetRecNoteProvider.updateMyWidgets(app, null);
		idle();
		click(view(id), R.id.widget_recNote_button);
		Intent rec = started();
		assertEquals(AudiofilePickerActivity.class.getName(), rec.getComponent().getClassName());
		// setup() creates, starts and resumes the picker, which is when recording begins.
		AudiofilePickerActivity picker = Robolectric.buildActivity(AudiofilePickerActivity.class, rec).setup().get();
		picker.findViewById(R.id.button_ok).performClick(); // recording started on opening; OK stops and saves
		assertTrue(picker.isFinishing());
		List<NoteData> notes = StoredProcedures.getNoteData(app, Uri.parse(ListProvider.NOTA_CONTENT_URI + "/" + today));
		assertEquals(2, notes.size());
		// The two notes come back in no fixed order, so the audio note is whichever one is not
		// "Dentist".
		NoteData audio = notes.get(0).nota.equals("Dentist") ? notes.get(1) : notes.get(0);
		// The saved recording's path is stored in the note's ringtone field and is also the
		// failure message.
		assertTrue(audio.ringtone, audio.ringtone.contains("MxbRoot/WSAgenda/recordings/_not") && audio.ringtone.endsWith(".3gp"));

		click(view(id), R.id.widget_addNote_button);
		assertGoto(started(), MainActivity.SETUP_NOTE_ACTIVITY_ID, today);
		click(view(id), R.id.widget_listNote_button);
		assertGoto(started(), MainActivity.LIST_GIORNI_ACTIVITY_ID, today);
		click(view(id), R.id.widget_calendar_button);
		assertGoto(started(), MainActivity.CALENDAR_ACTIVITY_ID, today);
	}

	/** Home screen on top (or not): the launcher's process in the foreground. */
	private void homeShowing(boolean showing) {
		// Registers a launcher that answers the HOME intent. Removing it first keeps repeated
		// calls from stacking a second entry.
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = ri.activityInfo.processName = "com.example.home";
		ri.activityInfo.name = "Home";
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(home, "com.example.home");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, ri);
		// A single foreground process: the launcher's when the home screen is showing, otherwise
		// this app's own.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
				showing ? "com.example.home" : app.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	private ShadowAlarmManager.ScheduledAlarm widgetTimer() {
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Only alarms whose pending intent targets WidgetStartServiceReceiver count. A second
			// match fails the test, so re-scheduling must replace the timer rather than add
			// another.
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(WidgetStartServiceReceiver.class.getName())) {
				assertNull("one widget timer", found);
				found = a;
			}
		}
		return found;
	}

	/** The timer fires: the receiver runs, and a service it starts runs as the system would run it. */
	private boolean tick(ShadowAlarmManager.ScheduledAlarm timer) throws Exception {
		// Sending the pending intent delivers the broadcast, and draining the looper runs the
		// receiver.
		timer.operation.send();
		idle();
		Intent svc = shadowOf(app).getNextStartedService();
		// No started service means the receiver chose not to refresh on this tick.
		if (svc == null) return false;
		assertEquals(WidgetAlarmService.class.getName(), svc.getComponent().getClassName());
		// Robolectric does not run started services itself, so the service is created and given
		// one start command, with flags 0 and start id 1.
		Robolectric.buildService(WidgetAlarmService.class, svc).create().startCommand(0, 1);
		idle();
		return true;
	}

	@Test
	public void receiversSetTheFiveMinuteTimerWhoseTickRefreshesTheWidgets() throws Exception {
		int id = place(MxbWidgetWeekProvider.class);
		homeShowing(true);
		// This app-defined broadcast action is expected to set the widget timer.
		app.sendBroadcast(new Intent("mxb.projects.wsagenda.android.action.broadcast"));
		idle();
		ShadowAlarmManager.ScheduledAlarm timer = widgetTimer();
		// The timer repeats every five minutes as an RTC_WAKEUP alarm.
		assertEquals(AlarmManager.RTC_WAKEUP, timer.type);
		assertEquals(5 * 60 * 1000L, timer.interval);
		assertNull("the timer alone draws nothing", view(id));

		assertTrue(tick(timer));
		// The first tick with the home screen showing draws the week widget.
		assertEquals("Morning", text(cell(view(id), 1), R.id.widget_shift1_tv));

		// The boot intent is made explicit so that it reaches OnRestartReceiver.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app, OnRestartReceiver.class));
		int other = place(MxbWidgetMonthProvider.class);
		app.sendBroadcast(boot);
		idle();
		// The month widget placed after the first tick is drawn by the restart itself, without
		// waiting for a tick.
		assertEquals("restart refreshes at once", 5, rows(view(other)));
		timer = widgetTimer();
		assertEquals(5 * 60 * 1000L, timer.interval);
	}

	@Test
	public void timerRefreshesOnlyWhenTheHomeScreenComesBackIntoView() throws Exception {
		int id = place(MxbWidgetWeekProvider.class);
		// The receiver is called directly with a boot intent to set the timer.
		new MyScheduleReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm timer = widgetTimer();
		homeShowing(false);
		assertFalse("no service while another app is on top", tick(timer));
		assertNull(view(id));
		homeShowing(true);
		assertTrue(tick(timer));
		assertEquals("Morning", text(cell(view(id), 1), R.id.widget_shift1_tv));

		Calendar c = DateTimeTools.getDateFromString("yyyyMMdd", today, null);
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow gets Night only after the widget has already been drawn, so the widget only
		// shows it once it is redrawn.
		seed(DateTimeTools.getDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), "yyyyMMdd"), night, 0, null);
		assertTrue(tick(timer)); // still in view: no redraw
		// An empty shift is drawn as a single space.
		assertEquals(" ", text(cell(view(id), 2), R.id.widget_shift1_tv));
		homeShowing(false);
		// This tick only records that the home screen is out of view; its result is not needed.
		tick(timer);
		homeShowing(true);
		assertTrue(tick(timer)); // back in view: redrawn
		assertEquals("Night", text(cell(view(id), 2), R.id.widget_shift1_tv));
	}

	@Test
	public void returningToMainActivityAfterASaveRefreshesTheWidgets() throws Exception {
		int id = place(MxbWidgetExtendedProvider.class);
		MxbWidgetExtendedProvider.updateMyWidgets(app, null);
		idle();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		main.start_MenuActivity();
		Intent menu = shadowOf(main).getNextStartedActivity();
		String day15 = monthOffset(0);
		// Removes the record setUp wrote (the first, id 1), so day 15 reads the new Night shift
		// even when day 15 is today.
		StoredProcedures.deleteGiorni(app, 1);
		seed(day15, night, 0, null); // a shift saved meanwhile
		// The menu returning RESULT_OK to MainActivity is what should refresh the widgets, which
		// the next check reads.
		shadowOf(main).receiveResult(menu, android.app.Activity.RESULT_OK, null);
		idle();
		assertEquals("Night", text(day15(view(id)), R.id.widget_shift1_tv));
	}
}
