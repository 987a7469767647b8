/*
 * Robolectric tests that drive the alarm flow end to end. They cover arming the next alarm through
 * AlarmManager, running LocalAlarmService to decide whether an alarm rings, opening AlarmActivity,
 * snoozes, SMS and mail sending, the snoozed and upcoming lists, the notifications, and the
 * settings' try-alarm button. setUp seeds one priority and one shift set and gives each media
 * source a 60000 ms length. The private helpers at the end insert notes, shifts, days and snoozed
 * alarms through StoredProcedures, then run the service and return the activity it started. Each
 * test builds only the data it needs and follows what the app starts next.
 */
package mxb.projects.wsagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.UserData;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;
import mxb.projects.wsagenda.services.LocalAlarmService;

/** Alarms (J30-J34): the scheduler chain, the ringing screen, snoozed/upcoming lists, notifications, try-alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
	private Application app;
	private String pkg;
	/**
	 * The yyyyMMdd date that note() stores. Tests move it before inserting when they need another
	 * day.
	 */
	private String today;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pkg = app.getPackageName();
		today = DateTimeTools.getCurrentDate("yyyyMMdd");
		// Gives every data source a 60000 ms length and no preparation delay so ShadowMediaPlayer
		// can play it. The broken-tone test replaces this provider so that only one source has
		// media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Seeds the priority and the shift set that the notes, shifts and days below rely on.
		StoredProcedures.insertPriorita(app, 6, "Normal", "#FF0000FF", "default");
		StoredProcedures.insertOrUpdateSetTurniData(app, new SetTurniData("Main", "#FFE3ECF5", true));
	}

	@Test
	public void j30_noteAndShiftScheduledThroughBroadcast_noteRingsOnceAtItsMinute() throws Exception {
		// The app checks alarm times against the wall clock by the minute: the note is due at the next one.
		if (Calendar.getInstance().get(Calendar.SECOND) >= 55) Thread.sleep(6000);
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 1);
		// today is set from the note's time, so the note lands on the right day even when the next
		// minute falls after midnight.
		today = DateTimeTools.getDate(at, "yyyyMMdd");
		int noteId = note(DateTimeTools.getDate(at, "kk:mm"), "Dentist", "", null);
		// The shift's alarm is two minutes after the note's, so the note is the first alarm armed.
		at.add(Calendar.MINUTE, 2);
		int shiftId = shift("Early", DateTimeTools.getDate(at, "kk:mm"));
		int dayId = day(DateTimeTools.getDate(at, "yyyyMMdd"), shiftId);
		// With auto-schedule on, ShadowAlarmManager fires a pending alarm once the main looper's
		// clock passes its trigger time.
		ShadowAlarmManager.setAutoSchedule(true);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		MyPreferences.setAlarmServiceState(app, true);
		LocalAlarmFunctions.prepareForNextAlarm(app);
		// Idling runs the work that prepareForNextAlarm queued on the main looper, so an alarm is
		// armed before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
		Intent armed = shadowOf(next.operation).getSavedIntent();
		assertEquals("nota", armed.getStringExtra("alarm_type" + pkg));
		assertEquals(noteId, armed.getIntExtra("nota_id" + pkg, 0));
		// Arming an alarm must not start the service by itself.
		assertNull(shadowOf(app).getNextStartedService());

		// The wall clock reaches the note's minute, then the host's clock the alarm it set.
		Thread.sleep(Math.max(0, armed.getLongExtra("alarm_time" + pkg, 0) + 1000 - System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idleFor(Math.max(0, next.getTriggerAtMs() - SystemClock.elapsedRealtime()), TimeUnit.MILLISECONDS);
		Intent work = shadowOf(app).getNextStartedService();
		assertEquals(LocalAlarmService.class.getName(), work.getComponent().getClassName());
		Intent ring = runAlarmService(work);
		assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());
		assertEquals("nota", ring.getStringExtra("alarm" + pkg));
		assertEquals(noteId, ring.getIntExtra("nota_id" + pkg, 0));
		assertEquals("Dentist", ring.getStringExtra("nota" + pkg));
		assertNull("the same alarm delivered again does not ring twice", runAlarmService(work));
		// Once rung, the note's own alarm flag is switched off.
		assertEquals("off", StoredProcedures.getNoteData(app, noteId).alarmOn);

		// After the note rings, the next armed alarm is the shift's, carrying both the shift id
		// and the day id.
		next = shadowOf(am).peekNextScheduledAlarm();
		armed = shadowOf(next.operation).getSavedIntent();
		assertEquals("turno", armed.getStringExtra("alarm_type" + pkg));
		assertEquals(shiftId, armed.getIntExtra("turno_id" + pkg, 0));
		assertEquals(dayId, armed.getIntExtra("giorno_id" + pkg, 0));
		next.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the shift's alarm delivered before its minute does not ring", shadowOf(app).getNextStartedService());
		// Running the service directly on the armed extras shows the shift alarm it rings, with
		// the shift's name.
		ring = runAlarmService(new Intent(app, LocalAlarmService.class).putExtras(armed));
		assertEquals("turno", ring.getStringExtra("alarm" + pkg));
		assertEquals("Early", ring.getStringExtra("nome" + pkg));
	}

	@Test
	public void j31_noteRings_sendsSms_snoozeWritesAlarmAndNotification_dragStops() throws Exception {
		// Turns SMS sending on. The note's contact field holds the number the message goes to.
		new MyPreferences(app).setSettingSendSms("1");
		// An empty file in the app folder is used as the note's ringtone; the provider from setUp
		// makes it playable.
		File tone = new File(Environment.getExternalStorageDirectory(), "MxbRoot/WSAgenda/alarm.mp3");
		tone.getParentFile().mkdirs();
		new FileOutputStream(tone).close();
		int noteId = note(DateTimeTools.getCurrentTime(), "Call the plumber", "333 1234567", tone.getPath());

		AlarmActivity alarm = ring(alarmBundle("nota", DateTimeTools.getCurrentTimeMillis(true), noteId));
		assertTrue(shadowOf(alarm.mMediaPlayer).isReallyPlaying());
		for (int caption : new int[] { R.id.alarm_remindTv, R.id.alarm_offTv })   // light on the dark-blue priority colour
			assertEquals(android.graphics.Color.WHITE, ((TextView) alarm.findViewById(caption)).getCurrentTextColor());
		SmsManager sms = SmsManager.getDefault();
		assertEquals("333 1234567", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Call the plumber", shadowOf(sms).getLastSentTextMessageParams().getText());
		shadowOf(sms).clearLastSentTextMessageParams();
		alarm.findViewById(R.id.button_spegni).performClick();
		assertTrue("a plain tap does not stop a ringing alarm", shadowOf(alarm.mMediaPlayer).isReallyPlaying());

		// The expected snooze time is taken both before and after the tap, because a minute change
		// between them shifts it. The check below accepts either value.
		long from = DateTimeTools.getCurrentTimeMillis(true) + 5 * 60000;
		alarm.findViewById(R.id.button_rimanda).performClick();
		assertNull(alarm.mMediaPlayer);
		ArrayList<SveglieAttiveData> snoozed = StoredProcedures.getSveglieAttive(app);
		assertEquals(1, snoozed.size());
		assertEquals(noteId, snoozed.get(0).NOTA_ID);
		// RIMANDA counts the snoozes, and the first tap stores 1.
		assertEquals(1, snoozed.get(0).RIMANDA);
		long due = snoozed.get(0).ALARM_DATA_ORA;
		assertTrue("snoozed for 5 minutes", due == from || due == DateTimeTools.getCurrentTimeMillis(true) + 5 * 60000);
		// The snoozed alarm is also posted as notification 1971, with the note's text.
		Notification shown = shadowOf(notificationManager()).getNotification(1971);
		assertEquals("Call the plumber", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// After the snooze, the screen finishes once the main looper runs its delayed work.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(alarm.isFinishing());

		// The snoozed entry rings as type alarm_reminded at its stored time, with note id 0.
		alarm = ring(alarmBundle("alarm_reminded", due, 0));
		assertNull("the snoozed alarm rang and left the list", StoredProcedures.getSveglieAttive(app));
		assertTrue(shadowOf(alarm.mMediaPlayer).isReallyPlaying());
		assertNull("the message goes on the first ring only", shadowOf(sms).getLastSentTextMessageParams());
		// Dragging stops the sound and removes the notification but leaves the screen open; the
		// tap that follows closes it.
		View stop = dragStop(alarm);
		assertNull(alarm.mMediaPlayer);
		assertNull(shadowOf(notificationManager()).getNotification(1971));
		assertFalse(alarm.isFinishing());
		stop.performClick();
		assertTrue(alarm.isFinishing());
	}

	@Test
	public void j31_aToneThePlayerCannotReadGivesWayToTheDefaultAlarmTone() throws Exception {
		// Only the system's default alarm tone gets media info. The empty broken.mp3 gets none,
		// and the player ends up on the default tone.
		DataSource alarmTone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(alarmTone) ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
		File tone = new File(Environment.getExternalStorageDirectory(), "MxbRoot/WSAgenda/broken.mp3");
		tone.getParentFile().mkdirs();
		new FileOutputStream(tone).close();
		int noteId = note(DateTimeTools.getCurrentTime(), "Call the plumber", "", tone.getPath());

		AlarmActivity alarm = ring(alarmBundle("nota", DateTimeTools.getCurrentTimeMillis(true), noteId));
		assertEquals(alarmTone, shadowOf(alarm.mMediaPlayer).getDataSource());
		assertTrue(shadowOf(alarm.mMediaPlayer).isReallyPlaying());
	}

	@Test
	public void j31_noteMailedToSmtpStandIn() throws Exception {
		// A local GreenMail SMTP server. The mail.smtp system properties point the app's sender at
		// its host and port, and the finally block clears them so later tests are not affected.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "3025");
		try {
			smtp.setUser("me@example.org", "me@example.org", "secret");
			MyPreferences pref = new MyPreferences(app);
			pref.setSettingSendEmail("1");
			UserData user = new UserData();
			user.user = "me@example.org";
			user.pw = "secret";
			pref.setSettingUserData(user);
			// The note's text has two lines and its contact holds the recipient. The checks below
			// expect the first line as the subject and the rest in the body.
			int noteId = note(DateTimeTools.getCurrentTime(), "Team meeting\nRoom 4", "boss@example.org", null);

			AlarmActivity alarm = ring(alarmBundle("nota", DateTimeTools.getCurrentTimeMillis(true), noteId));
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("Team meeting", mail.getSubject());
			assertEquals("boss@example.org", mail.getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(mail).contains("Room 4"));
			// The ringing screen's text ends with the mail recipient.
			assertTrue(((TextView) alarm.findViewById(R.id.alarm_notaTv)).getText().toString().endsWith("boss@example.org"));
		} finally {
			smtp.stop();
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
		}
	}

	@Test
	public void j31_unansweredAlarmSnoozesItselfAtMostFiveTimes() {
		long due = DateTimeTools.getCurrentTimeMillis(true);
		// Starts from an alarm already snoozed four times.
		snoozed(due, "Take pills", 4);
		ring(alarmBundle("alarm_reminded", due, 0));
		// Leaving the alarm unanswered for 21 seconds of looper time makes it snooze itself,
		// raising the count to 5.
		shadowOf(Looper.getMainLooper()).idleFor(21, TimeUnit.SECONDS);
		SveglieAttiveData fifth = StoredProcedures.getSveglieAttive(app).get(0);
		assertEquals(5, fifth.RIMANDA);

		AlarmActivity alarm = ring(alarmBundle("alarm_reminded", fifth.ALARM_DATA_ORA, 0));
		shadowOf(Looper.getMainLooper()).idleFor(21, TimeUnit.SECONDS);
		assertNull("no sixth snooze is stored", StoredProcedures.getSveglieAttive(app));
		alarm.findViewById(R.id.button_spegni).performClick();
		assertTrue("the alarm was stopped, so a tap leaves the screen", alarm.isFinishing());
	}

	@Test
	public void j32_snoozedAndUpcomingLists_deleteSnoozed() {
		long now = DateTimeTools.getCurrentTimeMillis(true);
		// The two snoozed alarms are inserted latest first; the list must still show the sooner
		// one first.
		int later = snoozed(now + 10 * 60000, "Later", 1);
		snoozed(now + 5 * 60000, "Sooner", 1);
		// today moves to tomorrow, so the note and the shift day count as upcoming.
		today = DateTimeTools.dateAdd(1, today, "yyyyMMdd");
		int noteId = note("09:00", "Dentist", "", null);
		day(today, shift("Early", "06:00"));

		ListSveglieAttiveActivity list = Robolectric.buildActivity(ListSveglieAttiveActivity.class).setup().get();
		ListView rows = list.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Sooner", ((SveglieAttiveData) rows.getAdapter().getItem(0)).NOTA);
		click(rows, 0);
		// The context item Menu.FIRST + 1 removes the snoozed alarm tapped just before, as the
		// counts below show.
		list.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		ArrayList<SveglieAttiveData> left = StoredProcedures.getSveglieAttive(app);
		assertEquals(1, left.size());
		assertEquals(later, left.get(0).id);
		assertEquals(1, rows.getAdapter().getCount());

		// Switches the list from snoozed alarms to upcoming ones. The 06:00 shift comes before the
		// 09:00 note.
		list.findViewById(R.id.button_tipo_sveglie).performClick();
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("turno", ((SveglieAttiveData) rows.getAdapter().getItem(0)).ALARM_TYPE);
		assertEquals("Dentist", ((SveglieAttiveData) rows.getAdapter().getItem(1)).NOTA);
		assertTrue(((TextView) list.findViewById(R.id.titleTv)).getText().toString().contains("until"));
		// The same menu item in the upcoming view leaves the stored snoozed alarm alone.
		list.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		assertEquals("the upcoming list deletes nothing", 1, StoredProcedures.getSveglieAttive(app).size());
		// Tapping the note row opens the note editor with its id. Tapping the shift row opens the
		// day list for its date.
		click(rows, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(SetupNoteActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(noteId, open.getIntExtra("id" + pkg, 0));
		click(rows, 0);
		open = shadowOf(list).getNextStartedActivity();
		assertEquals(ListGiorniActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(today, open.getStringExtra("data" + pkg));
	}

	@Test
	public void j33_notificationsShowNextAlarmShiftAndNote_tapOpensTarget() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox alarmBox = settings.findViewById(R.id.settings_alarm_notification_check);
		// Two clicks return the box to its starting state. The notification is checked after each
		// pair, first with no snoozed alarm and then with one.
		alarmBox.performClick();
		alarmBox.performClick();
		assertNull("no snoozed alarm, nothing to show", shadowOf(notificationManager()).getNotification(1971));
		snoozed(DateTimeTools.getCurrentTimeMillis(true) + 5 * 60000, "Take pills", 1);
		alarmBox.performClick();
		alarmBox.performClick();
		Notification alarmNote = shadowOf(notificationManager()).getNotification(1971);
		assertEquals("Take pills", alarmNote.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		today = DateTimeTools.dateAdd(1, today, "yyyyMMdd");
		// The calendar notification shows the day without the year, in the display format.
		String shown = DateTimeTools.convert_data_format(today, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR);
		note("10:00", "Dentist", "", null);
		day(today, shift("Late", "13:00"));
		settings.findViewById(R.id.settings_calendar_notification_check).performClick();
		Notification calendar = shadowOf(notificationManager()).getNotification(1972);
		// The shift line shows 14:00, the start time shift() stores, not the 13:00 alarm time.
		assertEquals(shown + ", 14:00: Late", calendar.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(shown + ", 10:00: Dentist", calendar.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Tapping either notification goes through MainActivity and MenuActivity to the matching
		// screen.
		assertEquals(ListSveglieAttiveActivity.class.getName(), tapThroughMenu(alarmNote));
		assertEquals(SimpleCalendarViewActivity.class.getName(), tapThroughMenu(calendar));
	}

	@Test
	public void j34_tryAlarmOpensRingingScreenWithSampleNote() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.button_settings_try_alarm_layout).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), open.getComponent().getClassName());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The ring volume before the test, compared again after the alarm stops.
		int before = audio.getStreamVolume(AudioManager.STREAM_RING);
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
		assertEquals("From 06:00 to 14:00\nThis is a test alarm.", ((TextView) alarm.findViewById(R.id.alarm_notaTv)).getText().toString());
		// Ringing raises the ring volume to 8/10 of the maximum under integer division; for
		// example, a maximum of 7 gives 56/10 = 5.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) * 8 / 10, audio.getStreamVolume(AudioManager.STREAM_RING));
		dragStop(alarm);
		assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	/**
	 * Sends two ACTION_MOVE events to the stop button, from (0,0) to (300,400), with no DOWN or
	 * UP. Returns the button so the caller can tap it next.
	 */
	private View dragStop(AlarmActivity alarm) {
		View stop = alarm.findViewById(R.id.button_spegni);
		stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0));
		return stop;
	}

	/**
	 * Fires the notification's PendingIntent and checks that it opens MainActivity with the
	 * notification icon as caller. It then builds MenuActivity with the same goto extra and
	 * returns the class that MenuActivity starts.
	 */
	private String tapThroughMenu(Notification n) throws Exception {
		n.contentIntent.send();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(MainActivity.NOTIFICATION_ICON_ID.intValue(), main.getIntExtra("caller" + pkg, 0));
		Intent menu = new Intent(app, MenuActivity.class).putExtra("goto" + pkg, main.getIntExtra("goto" + pkg, 0));
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
		return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
	}

	private void click(ListView rows, int position) {
		// performItemClick needs a row view, so one is built from the adapter first; the position
		// and id then go to the list's click handling.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
	}

	/**
	 * Inserts a snoozed note alarm due at time, with RIMANDA set to times, and returns the stored
	 * row's id.
	 */
	private int snoozed(long time, String text, int times) {
		SveglieAttiveData s = new SveglieAttiveData();
		s.ALARM_TYPE = "nota"; s.ALARM_KIND = "on"; s.RIMANDA = times; s.ALARM_DATA_ORA = time; s.NOTA = text; s.NOME = "";
		s.GIORNO = DateTimeTools.getDate(time, "yyyyMMdd"); s.ORA = DateTimeTools.getDate(time, "kk:mm"); s.ORA_DA = "00:00"; s.ORA_A = "00:00";
		s.RINGTONE = "default"; s.COLORE = "#FF8800"; s.CONTACT = ""; s.LUOGO = ""; s.IMAGE_PATH = "";
		return StoredProcedures.addSveglieAttive(app, s);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Bundle alarmBundle(String type, long time, int noteId) {
		Bundle b = new Bundle();
		b.putLong("alarm_time" + pkg, time);
		b.putString("alarm_type" + pkg, type);
		b.putInt("nota_id" + pkg, noteId);
		return b;
	}

	/**
	 * Runs the service on the extras and requires that it started an activity. It then builds
	 * AlarmActivity from that intent and runs the pending main-looper work.
	 */
	private AlarmActivity ring(Bundle alarm) {
		Intent ring = runAlarmService(new Intent(app, LocalAlarmService.class).putExtras(alarm));
		assertNotNull(ring);
		AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * The service can post work to loopers other than the main one, so each of those is idled
	 * before the started activity is read. The result is null when the alarm does not ring.
	 */
	private Intent runAlarmService(Intent work) {
		Robolectric.buildService(LocalAlarmService.class, work).create().startCommand(0, 1);
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l != Looper.getMainLooper()) shadowOf(l).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Inserts a note for today with its alarm on at time and returns the note's id. contact and
	 * ringtone are stored as given.
	 */
	private int note(String time, String text, String contact, String ringtone) {
		NoteData n = new NoteData();
		n.giorno = today; n.alarmOra = time; n.alarmOn = "on"; n.nota = text; n.contact = contact; n.ringtone = ringtone;
		n.oraDa = "00:00"; n.oraA = "00:00"; n.alarmRepeatString = "";
		return StoredProcedures.insertOrUpdateNota(app, 0, n);
	}

	/**
	 * Inserts a shift running 14:00 to 22:00 with its alarm on at alarmTime and returns its id.
	 */
	private int shift(String name, String alarmTime) {
		TurniData t = new TurniData();
		t.nome = name; t.oraDa = "14:00"; t.oraA = "22:00"; t.colore = "#FF8800"; t.svegliaOra = alarmTime; t.svegliaOn = "on"; t.ringtone = "default";
		return StoredProcedures.insertOrUpdateTurno(app, 0, t);
	}

	/**
	 * Puts the shift in the day's first slot, in set 1, and returns the day's id.
	 */
	private int day(String day, int shiftId) {
		GiorniData g = new GiorniData();
		g.giorno = day; g.turno1_id = shiftId; g.set_turni_id = 1;
		return StoredProcedures.addRecordGiorno(app, g);
	}
}
