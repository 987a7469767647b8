/*
 * Robolectric tests that drive the launcher, the main menu, help, hide and quit, and the crash
 * handler through real clicks and dialog buttons. They then check the started intents,
 * preferences, content-provider rows, files and scheduled alarms. Each test gets a new
 * application, a MyPreferences over it and a WebStandIn server rooted in a temporary folder, which
 * tests either fill with files or call over HTTP. Helpers chain in a fixed pattern: launch or
 * menuController starts a screen, click or item acts on it, and started pops and checks the next
 * started intent, so expected classes must follow the order in which the app starts activities.
 * Background work is awaited by idling the main looper, either for a set clock span or in
 * waitFor's poll loop.
 */
package mxb.projects.wsagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mxb.projects.utils.FileTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.SendLog;
import mxb.projects.utils.UserData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmService;
import mxb.projects.wsagenda.services.MyStartServiceReceiver;
import mxb.stubs.WebStandIn;

/** Start, menu, help and the app-level jobs J01-J09 and J57, run from their starts on data made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppJobsTest {
	/**
	 * Gives each test a fresh folder that the rule deletes afterwards; it holds the web server's
	 * files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Reassigned in j57 after a deliberate stop, so tearDown always stops whichever server is
	 * current.
	 */
	private WebStandIn web;
	private File webDir;
	/**
	 * Captured when JUnit builds the instance, which it does once per test, so it is the default
	 * locale from before the test changed the language.
	 */
	private final Locale locale = Locale.getDefault();
	private Application app;
	private MyPreferences pref;
	/**
	 * Every intent extra key in these tests is a word plus this package name, for example "idx" +
	 * pkg.
	 */
	private String pkg;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		pref = new MyPreferences(app);
		pkg = app.getPackageName();
		// The server is given this directory; writeMsg puts msg.txt here and j57 reads
		// bug_report_1.txt back from it.
		webDir = tmp.newFolder("web");
		web = new WebStandIn(webDir);
		web.start();
	}

	@After
	public void tearDown() {
		web.stop();
		// the language setting rewrites the process's locale and date formats
		pref.setSettingLanguage(locale.getLanguage());
		// Restored after the language preference, since setting the language can itself change the
		// default locale.
		Locale.setDefault(locale);
	}

	// ---------------------------------------------------------------- J01-J04: MainActivity

	@Test
	public void j01_secondStartSeedsNothingAgain() {
		// The first start on an empty database seeds the tables: 4 shifts and a non-empty holiday
		// table.
		launch();
		assertEquals(4, count(ListProvider.TURNI_CONTENT_URI));
		int festivita = count(ListProvider.FESTIVITA_CONTENT_URI);
		assertTrue(festivita > 0);
		// the user drops one shift: the next start leaves the tables as they are
		app.getContentResolver().delete(Uri.withAppendedPath(ListProvider.TURNI_CONTENT_URI, "" + StoredProcedures.getTurniData(app, null).get(0).id), null, null);
		launch();
		// 4 seeded minus 1 deleted gives 3, so the second start did not reseed; the other counts
		// equal the seed sizes.
		assertEquals(3, count(ListProvider.TURNI_CONTENT_URI));
		assertEquals(9, count(ListProvider.PRIORITA_CONTENT_URI));
		assertEquals(1, count(ListProvider.SET_TURNI_CONTENT_URI));
		assertEquals(festivita, count(ListProvider.FESTIVITA_CONTENT_URI));
	}

	@Test
	public void j02_autoDeleteRemovesDaysOlderThanItsMonths() {
		// Keeps 2 months of days.
		pref.setSettingAutoDelete(2);
		// Builds four dates: 5 months back, exactly 2 months back, 2 months back plus one day, and
		// today.
		String[] days = { monthsAgo(5, 0), monthsAgo(2, 0), monthsAgo(2, 1), monthsAgo(0, 0) };
		for (String d : days) {
			GiorniData g = new GiorniData();
			g.giorno = d;
			g.turno1_id = 1;
			g.set_turni_id = 1;
			// Each day gets shift 1 in set 1 so it is a complete row for the auto-delete to act
			// on.
			StoredProcedures.addRecordGiorno(app, g);
		}
		addNote(days[0], "old note");
		launch();
		assertEquals(app.getString(R.string.settings_reset_note_reset_toast), ShadowToast.getTextOfLatestToast());
		// Only the last two survive, so a day exactly 2 months old is already removed and one a
		// day newer stays. column sorts by giorno, and yyyyMMdd text sorts in date order.
		assertEquals("[" + days[2] + ", " + days[3] + "]", column(ListProvider.GIORNI_CONTENT_URI, "giorno").toString());
		assertEquals("notes are not touched", 1, count(ListProvider.NOTE_CONTENT_URI));
	}

	@Test
	public void j03_refusalBuyGoesOnToTheLiteMenu() {
		// Builds the activity directly instead of calling launch(), so that this test can press
		// the positive (buy) button on the licence dialog.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// 500 ms of looper time lets the licence dialog appear.
		idleFor(500);
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(licence.isShowing());
		press(licence, DialogInterface.BUTTON_POSITIVE);
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("http://market.android.com/details?id=" + app.getString(R.string.app_full_version_package_name), buy.getDataString());
		// 10 s of looper clock runs the delayed step that starts the menu.
		idleFor(10000);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertFalse("no tap on the splash text, no reset", next.hasExtra("reset" + pkg));

		assertTrue(LicenseTools.isLite());
		MenuActivity menu = startMenu(next);
		TextView status = menu.findViewById(R.id.statusTv);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals("no trial date: the trial counts as ended", app.getString(R.string.trial_version_message_was_exipred), status.getText().toString());
		assertEquals(View.GONE, menu.findViewById(R.id.button_menu_share).getVisibility());
		assertFalse("the share label goes with its button", shows(menu.getWindow().getDecorView(), app.getString(R.string.action_shot_and_share)));
		// More than one opaque colour means the set bar's arrow draws text over its shape.
		assertTrue("the set bar's arrow carries its word", colours(menu.findViewById(R.id.setturnibar_prev)) > 1);
		menu.findViewById(R.id.button_menu_reports).performClick();
		Intent buyPage = shadowOf(menu).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), buyPage.getComponent().getClassName());
		assertEquals(HelpActivity.HELP_FULL_VERSION, buyPage.getIntExtra("idx" + pkg, -1));
		// The lite menu drops share and report but keeps help.
		android.view.Menu options = optionsMenu(menu);
		assertNull(options.findItem(R.id.action_shot_and_share));
		assertNull(options.findItem(R.id.menu_action_report_turni));
		assertNotNull(options.findItem(R.id.menu_action_help));
	}

	@Test
	public void j04_tapOnSplashTextResetsPreferences() {
		// Sets non-default values so that the reset checked below is visible.
		pref.setSettingAutoDelete(5);
		pref.setSettingSendSms("1");
		pref.setSettingSendEmail("1");
		pref.setSettingShiftIcon("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(500);
		TextView splash = main.findViewById(R.id.main_messageTv);
		assertEquals(View.VISIBLE, splash.getVisibility());
		splash.performClick();
		// Same negative press as launch(), so the start goes on to the menu.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		idleFor(10000);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Only the splash tap adds reset=1; j03 asserts the extra is absent without it.
		assertEquals(1, next.getIntExtra("reset" + pkg, 0));
		startMenu(next);
		// The menu acts on that extra: it shows this toast and puts the four settings back to 0 or
		// "0".
		assertEquals("Preferences reset !", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pref.getSettingAutoDelete());
		assertEquals("0", pref.getSettingSendSms());
		assertEquals("0", pref.getSettingSendEmail());
		assertEquals("0", pref.getSettingShiftIcon());
	}

	// ---------------------------------------------------------------- J05: the menu

	@Test
	public void j05_everyMenuEntryOpensItsScreen() {
		// menuController first makes sure a shift set exists, which the set bar's click at the end
		// relies on.
		ActivityController<MenuActivity> c = menuController(null);
		MenuActivity menu = c.get();
		// Today as yyyyMMdd, the form of each day extra checked below.
		String today = new SimpleDateFormat("yyyyMMdd").format(new GregorianCalendar().getTime());
		// Each click pops the next started intent, so the expected classes follow the order of the
		// clicks.
		Intent i = click(menu, R.id.currentDateTv, SimpleCalendarViewActivity.class);
		assertEquals(today, i.getStringExtra("day" + pkg));
		click(menu, R.id.button_menu_start, SimpleCalendarViewActivity.class);
		assertEquals(today, click(menu, R.id.button_menu_note, ListGiorniActivity.class).getStringExtra("data" + pkg));
		menu.findViewById(R.id.button_menu_note).performLongClick();
		// A long press opens the note list with no day, and so with no date filter extra.
		assertFalse("long press: every note", started(menu, ListGiorniActivity.class).hasExtra("data" + pkg));
		if (LicenseTools.isLite()) {
			// a licence refused earlier in this test process (the flag is static); j03 tests that refusal
			assertEquals(HelpActivity.HELP_FULL_VERSION, click(menu, R.id.button_menu_reports, HelpActivity.class).getIntExtra("idx" + pkg, -1));
		} else {
			click(menu, R.id.button_menu_reports, ReportTurniActivity.class);
			click(menu, R.id.button_menu_share, SelectShareActivity.class);
		}
		// The menu button opens the backup screen on layout 1; the options entry below opens it on
		// layout 3.
		assertEquals(1, click(menu, R.id.button_menu_backup, ExportDataActivity.class).getIntExtra("startWithLayout" + pkg, 0));
		click(menu, R.id.button_menu_settings, SettingsActivity.class);
		assertEquals(0, click(menu, R.id.button_menu_help, HelpActivity.class).getIntExtra("idx" + pkg, -1));
		// tipo_lista 1 marks the upcoming list; the snoozed list below uses 0.
		assertEquals("upcoming alarms", 1, click(menu, R.id.button_menu_credits, ListSveglieAttiveActivity.class).getIntExtra("tipo_lista" + pkg, -1));
		// The current-set button opens the set editor for the first stored set's id.
		assertEquals(StoredProcedures.getSetTurniData(app, null).get(0).id, click(menu, R.id.setturnibar_current, SetupSetTurniActivity.class).getIntExtra("id" + pkg, -1));

		// a snoozed alarm swaps the upcoming-alarms button for the snoozed one
		SveglieAttiveData s = new SveglieAttiveData();
		s.ALARM_TYPE = MainActivity.ALARM_RIMANDATO;
		s.GIORNO = today;
		s.ORA = "10:00";
		StoredProcedures.addSveglieAttive(app, s);
		// Pause and resume make the menu read the alarm table again, so the new snoozed row takes
		// effect.
		c.pause().resume();
		assertEquals(View.GONE, menu.findViewById(R.id.button_menu_credits).getVisibility());
		assertEquals(0, click(menu, R.id.button_menu_sveglie_attive, ListSveglieAttiveActivity.class).getIntExtra("tipo_lista" + pkg, -1));

		// options menu
		assertEquals(0, item(menu, R.id.menu_action_help, HelpActivity.class).getIntExtra("idx" + pkg, -1));
		item(menu, R.id.menu_action_start, SimpleCalendarViewActivity.class);
		assertEquals(today, item(menu, R.id.menu_action_note, ListGiorniActivity.class).getStringExtra("data" + pkg));
		item(menu, R.id.menu_action_settings, SettingsActivity.class);
		assertEquals(3, item(menu, R.id.action_backup, ExportDataActivity.class).getIntExtra("startWithLayout" + pkg, 0));
		if (!LicenseTools.isLite()) {
			item(menu, R.id.menu_action_report_turni, ReportTurniActivity.class);
			item(menu, R.id.action_shot_and_share, SelectShareActivity.class);
		}

		// quick-note panel: save, record (and its result), send
		EditText text = menu.findViewById(R.id.nota_rapida_notaEt);
		text.setText("buy milk");
		// Saving opens a new note, marked by id 0, carrying today and the typed text.
		i = click(menu, R.id.nota_rapida_saveAsNoteBtn, SetupNoteActivity.class);
		assertEquals(today, i.getStringExtra("data_sel" + pkg));
		assertEquals("buy milk", i.getStringExtra("message" + pkg));
		assertEquals(0, i.getIntExtra("id" + pkg, -1));
		assertEquals("the panel is emptied once the note opens", "", text.getText().toString());
		i = click(menu, R.id.nota_rapida_recordAudioNoteBtn, AudiofilePickerActivity.class);
		assertEquals(1, i.getIntExtra("audio_note" + pkg, 0));
		// Feeds the recorder's result back to the menu, which then opens a note carrying the
		// recording path and the audio-note label as its text.
		shadowOf(menu).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("ringtone" + pkg, "MxbRoot/WSAgenda/recordings/r1.3gp"));
		i = started(menu, SetupNoteActivity.class);
		assertEquals("MxbRoot/WSAgenda/recordings/r1.3gp", i.getStringExtra("audio_message" + pkg));
		assertEquals(app.getString(R.string.audio_note), i.getStringExtra("message" + pkg));
		text.setText("call back");
		// Sending wraps an ACTION_SEND with the typed text in a chooser intent.
		menu.findViewById(R.id.nota_rapida_sendAsSmsBtn).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("call back", send.getStringExtra(Intent.EXTRA_TEXT));
		// opened, the panel keeps its text for the next start
		menu.findViewById(R.id.nota_rapida_closeBtn).performClick();
		text.setText("draft");
		// Pausing writes the panel's text to istant_note.txt, and a new menu reads it back into
		// the panel.
		c.pause();
		assertEquals("draft", FileTools.readFromFile("MxbRoot/WSAgenda/istant_note.txt"));
		assertEquals("draft", ((EditText) startMenu(null).findViewById(R.id.nota_rapida_notaEt)).getText().toString());
	}

	// ---------------------------------------------------------------- J06, J07: web checks at start

	@Test
	public void j06_newDeveloperMessageLightsEnvelopeAndNewerVersionOffersUpdate() throws Exception {
		// "0" means no new message is flagged yet.
		pref.setSettingDevMessageNewMessage("0");
		// Fields split by "&sect;": message id 5, a version field, title, body. Here it comes with
		// an update offer; in the next test, 3 against version code 5 drops the message.
		writeMsg("5&sect;2&sect;Hello&sect;News<br>here");
		MenuActivity menu = startMenu(null);
		// The web check runs on a background thread, so the test polls until the update dialog
		// shows.
		AlertDialog update = waitForDialog(app.getString(R.string.gen_app_new_version));
		assertEquals(R.drawable.button_new_message, imageRes(menu, R.id.button_menu_dev_message));
		// The stored id lets a later start tell that the same message is not new.
		assertEquals("5", pref.getLastHttpMessageId());
		// The log keeps the body as received; the dialog below shows <br> as a line break.
		assertEquals("Hello\nNews<br>here", FileTools.readFromFile("MxbRoot/WSAgenda/.logs/dev_msgs.txt"));
		press(update, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals("http://market.android.com/details?id=" + pkg, store.getDataString());

		menu.findViewById(R.id.button_menu_dev_message).performClick();
		AlertDialog msg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(msg).getTitle().toString());
		assertEquals("News\nhere", shadowOf(msg).getMessage().toString());
		press(msg, DialogInterface.BUTTON_POSITIVE);
		assertFalse(pref.checkForNewDevMessage());
		assertEquals(R.drawable.button_no_message, imageRes(menu, R.id.button_menu_dev_message));

		// the same message again is nothing new: the envelope stays dark
		menu = startMenu(null);
		waitForDialog(app.getString(R.string.gen_app_new_version));
		assertEquals(R.drawable.button_no_message, imageRes(menu, R.id.button_menu_dev_message));
	}

	@Test
	public void j06_messageForAnOlderVersionIsDroppedAndTheStartGoesOn() throws Exception {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
		// Raises the installed version code to 5, above the message's version field of 3.
		info.versionCode = 5;
		pref.setSettingDevMessageNewMessage("0");
		writeMsg("9&sect;3&sect;Old&sect;for version 3");
		MenuActivity menu = startMenu(null);
		// No update offer: the start goes on to the creator dialog.
		waitForDialog(app.getString(R.string.gen_app_creator));
		assertEquals(R.drawable.button_no_message, imageRes(menu, R.id.button_menu_dev_message));
		// The dropped message's id is not stored, so "0" stays.
		assertEquals("0", pref.getLastHttpMessageId());
	}

	@Test
	public void j07_newerCloudUploadLightsTheCloudIcon() throws Exception {
		get("/cloud/send_user_data?u=anna&p=pw1&pg=guest1");
		assertEquals("!ok!", get("/cloud/send_data?u=anna&p=pw1&slot=2&msg=data"));
		UserData u = new UserData("anna", "pw1");
		u.pw_guest = "guest1";
		u.slot_id = 2;
		u.check_for_updates = 1;
		// A local timestamp later than any upload, so the upload counts as older.
		u.datetime = "20991231235959";
		pref.setSettingCloudUserData(u);
		MenuActivity menu = startMenu(null);
		waitForDialog(app.getString(R.string.gen_app_creator));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.button_menu_cloud_message).getVisibility());
		assertEquals("local copy newer than the upload", R.drawable.button_no_cloud, imageRes(menu, R.id.button_menu_cloud_message));
		assertFalse(pref.checkCloudUpdatesAvailable());

		// An old local time makes the server's upload newer, which lights the icon.
		pref.setSettingCloudDateTime("20120101010101");
		menu = startMenu(null);
		final MenuActivity m = menu;
		// The cloud check is asynchronous, so the test polls instead of asserting at once.
		waitFor("cloud icon lit", () -> imageRes(m, R.id.button_menu_cloud_message) == R.drawable.button_new_cloud);
		assertTrue(pref.checkCloudUpdatesAvailable());
		Screens.save(menu.getWindow().getDecorView(), "j07_menu_cloud_lit");
		assertEquals("import tab", 2, click(menu, R.id.button_menu_cloud_message, ExportDataActivity.class).getIntExtra("startWithLayout" + pkg, 0));
	}

	// ---------------------------------------------------------------- J08: help and the menu's info entries

	@Test
	public void j08_helpShowsEachPageFromAssetsInEnglishAndItalian() throws Exception {
		// Index idx of this array is the page HelpActivity shows for that idx.
		String[] pages = app.getResources().getStringArray(R.array.help_array_pages);
		for (String lang : new String[] { "en", "it" }) {
			// The language setting picks the help/<lang> asset folder checked below.
			pref.setSettingLanguage(lang);
			for (int idx = 0; idx < pages.length; idx++) {
				WebView web = startHelp(idx);
				if (idx == HelpActivity.HELP_BUG_REPORT) {
					// The bug-report page is remote: the app's bug-report address with lang and
					// appname queries, fetched from the server.
					assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(app.getString(R.string.gen_app_web_bug_report) + "?lang=" + lang + "&appname="));
					assertTrue("the stand-in opens the form", page(shadowOf(web).getLastLoadedUrl()).contains("value=\"WSAgenda 1.0\""));
					continue;
				}
				assertEquals("file:///android_asset/help/" + lang + "/" + pages[idx], shadowOf(web).getLastLoadedUrl());
				try (InputStream in = app.getAssets().open("help/" + lang + "/" + pages[idx])) {
					// read() returns -1 only at end of stream, so this proves the asset exists and
					// has at least one byte.
					assertTrue(in.read() >= 0);
				}
			}
		}
		// links: buy, outside pages, inner pages
		WebView web = startHelp(HelpActivity.HELP_FULL_VERSION);
		Activity help = (Activity) web.getContext();
		// Calls the WebViewClient as the WebView would on a link tap: the #buyfullversion link
		// opens the store.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/help/en/full_version.html#buyfullversion");
		assertEquals("http://market.android.com/details?id=" + app.getString(R.string.app_full_version_package_name), shadowOf(help).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/page");
		assertEquals("https://example.org/page", shadowOf(help).getNextStartedActivity().getDataString());
		// Inner help pages stay in the WebView: nothing is started and the page is loaded in
		// place.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/help/en/alarms.html");
		assertNull(shadowOf(help).getNextStartedActivity());
		assertEquals("file:///android_asset/help/en/alarms.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void j08_infoVoteBugReportAndCreditsFromTheMenu() throws Exception {
		MenuActivity menu = startMenu(null);
		// The first start of this version shows the info dialog; its start-with setting is "info"
		// until the positive press.
		AlertDialog info = waitForDialog(app.getString(R.string.gen_app_creator));
		assertTrue(shadowOf(info).getMessage().toString().contains("Version: 1.0"));
		assertEquals("first start of this version", "info", pref.getSettingStartWith());
		press(info, DialogInterface.BUTTON_POSITIVE);
		assertEquals("don't show again", "menu", pref.getSettingStartWith());

		shadowOf(menu).clickMenuItem(R.id.menu_action_info);
		info = ShadowAlertDialog.getLatestAlertDialog();
		// Opened from the options menu, the same dialog offers Vote as its positive button.
		assertEquals(app.getString(R.string.action_vote), info.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		shadowOf(menu).clickMenuItem(R.id.menu_action_vote);
		AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.vote_dialog_title), shadowOf(vote).getTitle().toString());
		press(vote, DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://market.android.com/details?id=" + pkg, shadowOf(menu).getNextStartedActivity().getDataString());
		// Voting stores -1 in the vote-dialog setting.
		assertEquals(-1L, pref.getSettingVoteDialog());

		shadowOf(menu).clickMenuItem(R.id.menu_action_bug_report);
		Intent bug = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, bug.getAction());
		assertTrue(bug.getDataString().startsWith(app.getString(R.string.gen_app_web_bug_report) + "?lang="));
		assertTrue("the stand-in opens the form", page(bug.getDataString()).contains("value=\"WSAgenda 1.0\""));
		shadowOf(menu).clickMenuItem(R.id.menu_action_credits);
		assertEquals(app.getString(R.string.gen_app_web_home), shadowOf(menu).getNextStartedActivity().getDataString());
	}

	// ---------------------------------------------------------------- J09: hide and quit

	@Test
	public void j09_hideKeepsAlarmsArmedQuitStopsThem() {
		ActivityController<MenuActivity> c = menuController(null);
		// Exit only hides: the menu finishes while the alarm service flag and scheduler stay set.
		c.get().findViewById(R.id.button_menu_exit).performClick();
		assertTrue(c.get().isFinishing());
		// Destroy runs the activity's teardown; idling lets any work it posts run before the
		// checks.
		c.pause().stop().destroy();
		idleFor(100);
		assertTrue(MyPreferences.checkAlarmServiceState(app));
		assertTrue("the scheduler is armed", startServiceAlarmSet());

		c = menuController(null);
		MenuActivity menu = c.get();
		menu.findViewById(R.id.button_menu_quit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels the quit and the menu stays open.
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		shadowOf(menu).clickMenuItem(R.id.menu_action_quit);
		// Quit from the options menu, confirmed, does stop the service and cancel the scheduler
		// alarm.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
		c.pause().stop().destroy();
		idleFor(100);
		assertFalse(MyPreferences.checkAlarmServiceState(app));
		assertFalse("the scheduler is cancelled", startServiceAlarmSet());
		// getNextStoppedService pops the first stop request recorded on the application.
		assertEquals(LocalAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- J57: crash report

	@Test
	public void j57_crashOpensSendLogWhichPostsTheTrace() throws Exception {
		// The handler the process has at this point, expected to start SendLog and then call
		// exit(1).
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		SecurityManager old = System.getSecurityManager();
		// checkExit turns System.exit into a SecurityException the test can catch, and the empty
		// checkPermission allows everything else, including restoring the old manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
			// Reached only if the handler returns without trying to exit.
			fail("the handler exits the process");
		} catch (SecurityException expected) {
			assertEquals("exit 1", expected.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		Intent crash = shadowOf(app).getNextStartedActivity();
		assertEquals(Dedicated.SEND_LOG_ACTION, crash.getAction());
		// The crash action resolves through the package manager to the SendLog activity.
		assertEquals(SendLog.class.getName(), app.getPackageManager().resolveActivity(crash, 0).activityInfo.name);
		String trace = crash.getStringExtra("message" + pkg);
		assertTrue(trace.contains("boom in test"));

		SendLog log = Robolectric.buildActivity(SendLog.class, crash).setup().get();
		String date = new SimpleDateFormat("yyyyMMdd").format(new GregorianCalendar().getTime());
		// SendLog saves the trace to a file named error_ plus today as yyyyMMdd.
		assertEquals(trace, FileTools.readFromFile("MxbRoot/WSAgenda/error_" + date + ".txt"));
		Screens.save(log.getWindow().getDecorView(), "j57_send_log");

		// Stops the server so that the first send fails.
		web.stop();
		((EditText) log.findViewById(R.id.error_report_emailEt)).setText("me@example.org");
		log.findViewById(R.id.button_ok).performClick();
		// A failed send shows the status text and relabels the OK button as retry.
		waitFor("error shown", () -> log.findViewById(R.id.error_report_statusTv).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.send_log_button_retry), ((TextView) log.findViewById(R.id.button_ok)).getText().toString());

		// A new server on the same folder; the field now holds it, so tearDown stops this one.
		web = new WebStandIn(webDir);
		web.start();
		log.findViewById(R.id.button_ok).performClick();
		waitFor("report sent", log::isFinishing);
		assertEquals(app.getString(R.string.error_report_send_ok), ShadowToast.getTextOfLatestToast());
		// The server stores the first report as bug_report_1.txt; it must hold the email, the
		// header and the trace.
		String stored = new String(Files.readAllBytes(new File(webDir, "bug_report_1.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(stored.contains("email: me@example.org"));
		assertTrue(stored.contains("UNCAUGHT APPLICATION ERROR"));
		assertTrue(stored.contains("boom in test"));
		// The email typed for the report is kept in the preferences.
		assertEquals("me@example.org", MyPreferences.getSettingSendLogEmail(app));
	}

	// ---------------------------------------------------------------- helpers

	/** The launcher through the licence stand-in's refusal and Quit to the menu's intent. */
	private Intent launch() {
		// Waits 500 ms for the licence dialog, then gives 10 s of clock for the delayed start of
		// the menu.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(500);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		idleFor(10000);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Starts the menu through setup(); if no shift set exists it first inserts one named "Main",
	 * since the menu's set bar uses the first set.
	 */
	private ActivityController<MenuActivity> menuController(Intent intent) {
		if (StoredProcedures.getSetTurniData(app, null) == null)
			StoredProcedures.insertOrUpdateSetTurniData(app, new SetTurniData("Main", "#FF336699", true));
		ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class, intent).setup();
		// Zero-length idle runs tasks already due, such as ones posted during create and resume.
		idleFor(0);
		return c;
	}

	private MenuActivity startMenu(Intent intent) {
		return menuController(intent).get();
	}

	/**
	 * Opens help at page idx and returns its WebView once pending looper tasks have run.
	 */
	private WebView startHelp(int idx) {
		Intent i = new Intent(app, HelpActivity.class).putExtra("idx" + pkg, idx);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
		idleFor(0);
		return help.findViewById(R.id.webview);
	}

	/**
	 * Clicks a dialog button and runs what the click posts.
	 */
	private void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idleFor(0);
	}

	/**
	 * Clicks a view and returns the intent it started, checked against the expected activity.
	 */
	private Intent click(Activity a, int id, Class<?> expected) {
		a.findViewById(id).performClick();
		return started(a, expected);
	}

	/**
	 * Like click, but through an options-menu item.
	 */
	private Intent item(Activity a, int id, Class<?> expected) {
		shadowOf(a).clickMenuItem(id);
		return started(a, expected);
	}

	/**
	 * Pops the next started intent, so each call consumes exactly one; a null or a different class
	 * fails the test.
	 */
	private Intent started(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(expected.getSimpleName() + " started", i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Fills a RoboMenu through onCreateOptionsMenu without showing it, so absent items come back
	 * null from findItem.
	 */
	private android.view.Menu optionsMenu(Activity a) {
		android.view.Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		return m;
	}

	/**
	 * Returns the drawable resource id the ImageView's drawable was created from, to compare with
	 * R.drawable ids.
	 */
	private int imageRes(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * True when any scheduled alarm's PendingIntent targets MyStartServiceReceiver; alarms with no
	 * operation are skipped.
	 */
	private boolean startServiceAlarmSet() {
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (s.operation == null) continue;
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(MyStartServiceReceiver.class.getName()))
				return true;
		}
		return false;
	}

	/**
	 * Polls until the latest dialog is showing with a message containing text, then returns that
	 * dialog.
	 */
	private AlertDialog waitForDialog(String text) {
		waitFor("a dialog with " + text, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getMessage() != null && shadowOf(d).getMessage().toString().contains(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** AsyncTasks run on real threads: idle the main looper until their result shows. */
	private void waitFor(String what, BooleanSupplier done) {
		// Up to 1500 rounds of idle then a 10 ms sleep, about 15 s of sleeping before the test
		// fails.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Interruption ends the test as a failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Whether a shown TextView under root reads text. */
	private static boolean shows(View root, String text) {
		// isShown is false when the view or any ancestor is not visible, so a label under a GONE
		// parent does not count.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
			return true;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			if (shows(((ViewGroup) root).getChildAt(i), text))
				return true;
		return false;
	}

	/** The opaque colours a view draws: a plain shape draws one, a shape with its word more. */
	private static int colours(View v) {
		// Needs a laid-out view: a zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.alpha(b.getPixel(x, y)) == 255)
					seen.add(b.getPixel(x, y));
		return seen.size();
	}

	private void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Writes msg.txt into the server folder; j06 reads it back as the developer message.
	 */
	private void writeMsg(String body) throws Exception {
		Files.write(new File(webDir, "msg.txt").toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	private String get(String path) throws Exception {
		// Calls the server on the local host at its default port.
		return page("http://127.0.0.1:" + WebStandIn.DEFAULT_PORT + path);
	}

	/** What the web stand-in answers for a whole address, as a browser or the help page asks it. */
	private String page(String url) throws Exception {
		// getInputStream throws on an error status, so a failed request fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void addNote(String day, String text) {
		NoteData n = new NoteData();
		n.giorno = day;
		n.nota = text;
		StoredProcedures.addRecordNota(app, n);
	}

	/**
	 * Steps back whole months first, then adds days; if the target month is shorter, Calendar
	 * clamps the day, so going back one month from a 31st into a 30-day month gives the 30th.
	 */
	private String monthsAgo(int months, int days) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.MONTH, -months);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	private int count(Uri uri) {
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
			// A null cursor counts as 0 rows.
			return c == null ? 0 : c.getCount();
		}
	}

	private java.util.List<String> column(Uri uri, String name) {
		java.util.List<String> values = new java.util.ArrayList<String>();
		// Passes the column name as sort order, so values come back ordered by that column.
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, name)) {
			while (c.moveToNext())
				values.add(c.getString(c.getColumnIndexOrThrow(name)));
		}
		return values;
	}
}
