/*
 * Runs the app's main menu screen: it wires the menu buttons, a quick-note panel, a message panel
 * and a shift bar, then drives a one-time startup sequence. That sequence is a state machine in
 * manageStartupActivities keyed by startup_phase. Dialogs, downloads and returns from other
 * activities (through onRestart) resume it by calling it again. startup_phase and the done flags
 * go into the saved instance state, so a recreated activity continues instead of starting over.
 * The activity also binds the alarm service and schedules the next alarm. exit_state, set by
 * hide_app or quit_app, decides how onDestroy tears that down.
 */
package mxb.projects.wsagenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import mxb.projects.utils.AdMob;
import mxb.projects.utils.AppInfo;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.DownloadDevMessageTask;
import mxb.projects.utils.FileTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.NotificationTools;
import mxb.projects.utils.OnDownloadDevMessageListener;
import mxb.projects.utils.UserData;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.menubar.OnSetTurniBarEventListener;
import mxb.projects.wsagenda.menubar.SetTurniBar;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;
import mxb.projects.wsagenda.services.LocalAlarmService;
import mxb.projects.wsagenda.services.LocalAlarmServiceTester;
import mxb.projects.wsagenda.services.MyStartServiceReceiver;

public class MenuActivity extends Activity implements View.OnClickListener {
    private static final String tag = "MenuActivity";

	private RelativeLayout layout;
	private final Context context = this;
	/**
	 * Starts as EXIT_STATE_HW_BACK, so leaving with the back key counts as the first case.
	 * hide_app sets HIDE and quit_app sets QUIT. onDestroy unbinds the service for HW_BACK and
	 * HIDE, and reschedules the next alarm for every state except QUIT.
	 */
	public int exit_state = 1;
	public static final int EXIT_STATE_HW_BACK = 1;
	public static final int EXIT_STATE_HIDE = 2;
	public static final int EXIT_STATE_QUIT = 3;
	/**
	 * Restored from the "started" key, which onSaveInstanceState always writes as true. Any
	 * recreated instance therefore skips the rest of the startup sequence, and showNewVersionInfo
	 * only schedules the tips balloon.
	 */
	private boolean appAlreadyStarted = false;
	/**
	 * Both done flags are set before their download starts, so a recreated activity restored
	 * mid-download does not start the same check again.
	 */
	private boolean checkDevMessage_done = false;
	private boolean checkCloudUpdates_done = false;
	/**
	 * Set when this activity forwards straight to another screen at launch; the
	 * SHOW_START_ACTIVITY phase then skips showStartWindow.
	 */
	private boolean backFromOtherActivities = false;
	/**
	 * Set from the first-run check in showStartWindow and forced true by showNewVersionInfo.
	 * showInfoDialog reads it to choose the positive button and its action.
	 */
	private boolean newVersion;
	/**
	 * Static, so it is shared by every instance; onCreate replaces it each time. Dialogs that need
	 * a version name do nothing while it is null.
	 */
	private static AppInfo appInfo;
	private Functions F;
	private MyPreferences Pref;
	/**
	 * Filled from the dev-message download; the CHECK_NEW_VERSION phase shows the update dialog
	 * only when it is true.
	 */
	private boolean newVersionAvailable = false;
	/**
	 * Carried across recreation under the "httpMessageId" key.
	 */
	private String httpMessageId = "0";
	/**
	 * Ids handed to layout_message with a message. Its callbacks switch on them, and any other id
	 * only hides the panel.
	 */
	private static final int MSG_COOKIE_ID = 1;
	private static final int MSG_ALARM_TIMER_ERROR_ID = 2;
	AdMob adMob = null;
	Balloon balloon = null;
	Handler handler = null;
	NotaRapidaLayout layout_nota_rapida = null;
	MessageLayout layout_message = null;
	SetTurniBar setTurniBar = null;
	private ImageView button_menu_dev_message;
	private ImageView button_menu_cloud_message;
	private ImageView button_menu_credits;
	private ImageView button_menu_sveglie_attive;

	/**
	 * Phases run in increasing order, and each handled phase stores the next value before doing
	 * its work. No phase uses 9, and END (10) matches no case, so the switch does nothing once it
	 * is reached.
	 */
	private static final int STARTUP_PHASE_START = 0;
	private static final int STARTUP_PHASE_VERIFY_DATABASE = 1;
	private static final int STARTUP_PHASE_SHOW_START_ACTIVITY = 2;
	private static final int STARTUP_PHASE_CHECK_DEV_MESSAGE = 3;
	private static final int STARTUP_PHASE_CHECK_NEW_VERSION = 4;
	private static final int STARTUP_PHASE_CHECK_CLOUD_MESSAGE = 5;
	private static final int STARTUP_PHASE_SHOW_COOKIES_INFO = 6;
	private static final int STARTUP_PHASE_TEST_ALARM_SERVICE = 7;
	private static final int STARTUP_PHASE_SHOW_NEW_VERSION_INFO = 8;
	private static final int STARTUP_PHASE_END = 10;
	/**
	 * Saved and restored with the instance state, so after recreation the sequence resumes at the
	 * stored phase.
	 */
	int startup_phase = STARTUP_PHASE_START;

	/** Service */
	private LocalAlarmService s;

	/**
	 * Held in a field so onPause can dismiss it.
	 */
	private AlertDialog dialogConfirmQuit;

	/**
	 * Reused by every AlertDialog except the quit confirmation, so onPause can dismiss only the
	 * most recently shown one.
	 */
	private AlertDialog dialogInfo;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayTools.setScreenType(MenuActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		F = new Functions(this);
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		setContentView(R.layout.activity_menu);
		layout = (RelativeLayout) findViewById(R.id.main_layout);

		// Must run after setContentView, because adInit looks up ad_layout in the inflated view.
		adInit(getResources().getString(R.string.ad_main_unit_id));

		if (DisplayTools.getOrientation(this) == 0) {
		}
		layout_nota_rapida = new NotaRapidaLayout(this, this, 0, 1, 13, true);
		layout_nota_rapida.setNotaRapidaEventListener(new OnNotaRapidaEventListener() {
			@Override
			public void onChangeViewStatus(int view_status) {
			}

			@Override
			public void onSaveButtonClick(String message) {
				// Saving from the quick-note panel opens the note editor for today's date, in
				// yyyyMMdd form, with the typed text and no audio file.
				start_SetupNoteActivity(DateTimeTools.getCurrentDate("yyyyMMdd"), message, null);
			}

			@Override
			public void onSendButtonClick(String message) {
				// send_message reports failure by returning false; only then is the toast shown.
				if (!Functions.send_message(context, null, null, message, null, null)) {
					Functions.makeToast(context, getResources().getString(R.string.send_message_failure));
				}
			}

			@Override
			public void onRecordButtonClick(String message) {
				// The picked audio file comes back in onActivityResult under
				// AUDIOFILE_PICKER_ACTIVITY_ID, where it is joined with the panel's current text
				// into a new note.
				start_ringtoneDialog();
			}
		});
		if (DisplayTools.getOrientation(this) == 0) {
		}
		layout_message = new MessageLayout(this, this, 1, 14, true);
		layout_message.setMessageEventListener(new OnMessageEventListener() {
			@Override
			public void onChangeViewStatus(int view_status) {
			}

			@Override
			public void onInfoButtonClick(int message_id) {
				// Each startup message has its own help page, passed to HelpActivity under the
				// package-suffixed "idx" key.
				switch (message_id) {
				case MSG_COOKIE_ID: {
					Intent intent = new Intent(context, HelpActivity.class);
					intent.putExtra("idx" + getPackageName(), HelpActivity.HELP_COOKIES);
					startActivity(intent);
				}
					break;
				case MSG_ALARM_TIMER_ERROR_ID: {
					Intent intent = new Intent(context, HelpActivity.class);
					intent.putExtra("idx" + getPackageName(), HelpActivity.HELP_ALARM_SERVICE_ERROR);
					startActivity(intent);
				}
					break;
				}
			}

			@Override
			public void onOkButtonClick(int message_id) {
				// OK on either startup message records the acknowledgement, then resumes the
				// startup sequence that was waiting on the panel.
				switch (message_id) {
				case MSG_COOKIE_ID:
					MyPreferences.setCookiesInfoApproved(context, true);
					manageStartupActivities();
					break;
				case MSG_ALARM_TIMER_ERROR_ID:
					MyPreferences.setAlarmTimerErrorInfoRead(context, true);
					manageStartupActivities();
					break;
				default:
					layout_message.hideLayout(false);
					break;
				}
			}

			@Override
			public void onCloseButtonClick(int message_id) {
				// Closing the cookie message still records it as approved. Closing the alarm-timer
				// message does not record it as read, unlike OK; it only resumes the sequence.
				switch (message_id) {
				case MSG_COOKIE_ID:
					MyPreferences.setCookiesInfoApproved(context, true);
					manageStartupActivities();
					break;
				case MSG_ALARM_TIMER_ERROR_ID:
					manageStartupActivities();
					break;
				default:
					layout_message.hideLayout(false);
					break;
				}
			}
		});
		// The panel stays hidden until showCookieDialog or showAlarmServiceErrorDialog makes it
		// visible.
		layout_message.setVisibility(View.INVISIBLE);
		setTurniBar = new SetTurniBar(this, this, true, true);
		setTurniBar.setBarTextColor(
				Color.parseColor(F.getTitleColorForPlainView(true)),
				Color.parseColor(F.getTextColorForPlainView(true)));
		setTurniBar.setSetTurniBarEventListener(new OnSetTurniBarEventListener() {
			@Override
			public void onBarSet(int action, SetTurniData data) {
				Log.e(tag, "onBarSet ::: id=" + data.id);
				setTurniBar.setBarTextColor(
						Color.parseColor(F.getTitleColorForPlainView(true)),
						Color.parseColor(F.getTextColorForPlainView(true)));
				setLayoutColors();
			}

			@Override
			public void onBarClick(SetTurniData data) {
			}

			@Override
			public void onBarLongTouch(SetTurniData data) {
			}
		});

		TextView currentDateTv = (TextView) findViewById(R.id.currentDateTv);
		currentDateTv.setOnClickListener(this);
		button_menu_credits = (ImageView) findViewById(R.id.button_menu_credits);
		button_menu_credits.setOnClickListener(this);
		button_menu_sveglie_attive = (ImageView) findViewById(R.id.button_menu_sveglie_attive);
		button_menu_sveglie_attive.setOnClickListener(this);
		ImageView buttonSettings = (ImageView) findViewById(R.id.button_menu_settings);
		buttonSettings.setOnClickListener(this);
		ImageView button_help = (ImageView) findViewById(R.id.button_menu_help);
		button_help.setOnClickListener(this);
		// A long press on help resets the menu tips and shows them again from the first one.
		button_help.setOnLongClickListener(
				new View.OnLongClickListener() {
					public boolean onLongClick(View view) {
						showBalloon(true);
						return true;
					}
				}
		);

		ImageView buttonStart = (ImageView) findViewById(R.id.button_menu_start);
		buttonStart.setOnClickListener(this);
		ImageView buttonExit = (ImageView) findViewById(R.id.button_menu_exit);
		buttonExit.setOnClickListener(this);
		ImageView buttonQuit = (ImageView) findViewById(R.id.button_menu_quit);
		buttonQuit.setOnClickListener(this);
		ImageView buttonNote = (ImageView) findViewById(R.id.button_menu_note);
		buttonNote.setOnClickListener(this);
		// A long press opens the day list with no date, while a plain click passes today's date.
		buttonNote.setOnLongClickListener(
				new View.OnLongClickListener() {
					public boolean onLongClick(View view) {
						start_ListGiorniActivity();
						return true;
					}
				}
		);

		ImageView button_menu_context = (ImageView) findViewById(R.id.button_menu_context);
		button_menu_context.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		ImageView buttonReports = (ImageView) findViewById(R.id.button_menu_reports);
		buttonReports.setOnClickListener(this);
		// When reports are not allowed, the button keeps its listener but shows a different image;
		// onClick then sends the user to the buy page.
		if (!Limitations.canAccessToReport(this, false)) {
			buttonReports.setImageDrawable(getResources().getDrawable(R.drawable.button_menu_lite_version));
		}
		ImageView buttonShare = (ImageView) findViewById(R.id.button_menu_share);
		// The share button gets a listener only when sharing is allowed; otherwise it is removed
		// from the layout.
		if (Limitations.canAccessToShare(this, false)) {
			buttonShare.setOnClickListener(this);
		}
		else {
			buttonShare.setVisibility(View.GONE);
		}
		ImageView button_menu_backup = (ImageView) findViewById(R.id.button_menu_backup);
		button_menu_backup.setOnClickListener(this);

		getPackageManager();
		appInfo = new AppInfo(this, false);

		button_menu_dev_message = (ImageView) findViewById(R.id.button_menu_dev_message);
		button_menu_dev_message.setOnClickListener(this);
		// The icon comes from the stored new-message flag before any download runs.
		// readHttpMessage may update it later.
		setButtonDevMessage(Pref.checkForNewDevMessage());

		button_menu_cloud_message = (ImageView) findViewById(R.id.button_menu_cloud_message);
		button_menu_cloud_message.setOnClickListener(this);
		// The icon shows whether cloud updates are pending. The button is visible only when the
		// cloud-message check is enabled.
		setButtonCloudMessage(Pref.checkCloudUpdatesAvailable());
		button_menu_cloud_message.setVisibility(Pref.checkForNewCloudMessage() ? View.VISIBLE : View.GONE);

		setLayoutColors();

		TextView statusTv = (TextView) findViewById(R.id.statusTv);
		// Lite builds show trial days left. For example, 5 days gives "5 " followed by the expiry
		// text, at half opacity. A negative count shows the expired text fully opaque.
		if (LicenseTools.isLite()) {
			int days = LicenseTools.getTrialDaysToEnd(this);
			if (days < 0) {
				statusTv.setText(getResources().getString(R.string.trial_version_message_was_exipred));
				statusTv.setAlpha(1.0f);
			}
			else {
				String s = String.valueOf(days);
				statusTv.setText(s + " " + getResources().getString(R.string.trial_version_message_expires));
				statusTv.setAlpha(0.5f);
			}

			int textColor = Color.parseColor(F.getTextColorForPlainView(
				getResources().getString(R.color.title_color_light),
				getResources().getString(R.color.title_color_dark),
			true));
			statusTv.setTextColor(textColor);
			statusTv.setVisibility(View.VISIBLE);
		}
		else {
			statusTv.setVisibility(View.GONE);
		}
		// Also run on every onResume, so the active-alarm button tracks changes made in other
		// screens.
		checkSveglieAttive();

		// Every creation binds the alarm service and schedules the next alarm, whatever the launch
		// path.
		doBindService();
		start_receiver();

		// On recreation the urgent-intent handling is skipped, so rotating the screen does not
		// reopen the target screen. A fresh launch that forwards to another screen returns here
		// and leaves the startup sequence for onRestart.
		if (savedInstanceState != null) {
			appAlreadyStarted = savedInstanceState.getBoolean("started");
			httpMessageId = savedInstanceState.getString("httpMessageId");
			// The key must match the spelling used in onSaveInstanceState exactly, or the flag
			// always reads false.
			checkDevMessage_done = savedInstanceState.getBoolean("checkDevMEssage_done");
			checkCloudUpdates_done = savedInstanceState.getBoolean("checkCloudUpdates_done");
			backFromOtherActivities = savedInstanceState.getBoolean("backFromOtherActivities");
			startup_phase = savedInstanceState.getInt("startup_phase");
		}
		else {
			if (manageUrgentActivities()) {
				return;
			}
		}
		manageStartupActivities();
	}

	/**
	 * Handles launch intents whose extras are keyed by name plus package name. A reset value of 1
	 * resets preferences and returns false, so startup continues normally. A known "goto" id opens
	 * that screen, marks backFromOtherActivities and returns true. An unknown id, or no extras at
	 * all, returns false.
	 */
	private boolean manageUrgentActivities() {
		int reset_preferences = 0;
		Bundle bundle = getIntent().getExtras();
		// hasExtra is false when the intent has no extras, which keeps the possibly null bundle
		// from being read.
		if (getIntent().hasExtra("reset" + getPackageName())) {
			reset_preferences = bundle.getInt("reset" + getPackageName());
		}
		if (reset_preferences == 1) {
			Pref.resetPreferences();
			Functions.makeToast(this, "Preferences reset !");
		}
		else if (getIntent().hasExtra("goto" + getPackageName())) {
			int goto_activity = bundle.getInt("goto" + getPackageName());

			if (goto_activity == MainActivity.LIST_GIORNI_ACTIVITY_ID) {
				backFromOtherActivities = true;
				start_ListGiorniActivity(bundle.getString("data" + getPackageName()));
				return true;
			}
			else if (goto_activity == MainActivity.SETUP_NOTE_ACTIVITY_ID) {
				// An "id" extra opens that existing note; without it a new note is started for the
				// passed date.
				if (getIntent().hasExtra("id" + getPackageName())) {
					start_SetupNoteActivity(bundle.getInt("id" + getPackageName()));
				}
				else {
					start_SetupNoteActivity(bundle.getString("data" + getPackageName()), null, null);
				}
				backFromOtherActivities = true;
				return true;
			}
			else if (goto_activity == MainActivity.CALENDAR_ACTIVITY_ID) {
				Functions.start_CalendarActivity(this, MainActivity.MENU_ACTIVITY_ID, null);
				backFromOtherActivities = true;
				return true;
			}
			else if (goto_activity == MainActivity.LIST_SVEGLIE_ATTIVE_ACTIVITY_ID) {
				start_ListSveglieAttiveActivity(0);
				backFromOtherActivities = true;
				return true;
			}
		}
		return false;
	}

	// Each phase falls through to the next one unless it has to wait for a dialog or a download.
	private void manageStartupActivities() {
		// Dialog and download callbacks can arrive after finish(); this guard makes them do
		// nothing then.
		if (!this.isFinishing()) {
			// Once started, any phase from VERIFY_DATABASE up jumps to END, so onRestart or a late
			// callback cannot rerun startup steps.
			if (appAlreadyStarted && startup_phase >= STARTUP_PHASE_VERIFY_DATABASE) {
				startup_phase = STARTUP_PHASE_END;
			}
			switch(startup_phase) {
			case STARTUP_PHASE_START:
			case STARTUP_PHASE_VERIFY_DATABASE: {
				// Storing the next phase first means that re-entry from a callback continues after
				// this step instead of repeating it.
				startup_phase = STARTUP_PHASE_SHOW_START_ACTIVITY;
				verifyDatabase();
			}
			case STARTUP_PHASE_SHOW_START_ACTIVITY: {
				startup_phase = STARTUP_PHASE_CHECK_DEV_MESSAGE;
				if (!backFromOtherActivities) {
					// A true result means the calendar or day list was launched. The sequence then
					// waits, and onRestart calls back in at CHECK_DEV_MESSAGE.
					if (showStartWindow()) {
						return;
					}
				}
			}
			case STARTUP_PHASE_CHECK_DEV_MESSAGE: {
				startup_phase = STARTUP_PHASE_CHECK_NEW_VERSION;
				if (!checkDevMessage_done) {
					// A true result means a download is running; its listener calls this method
					// again on error or completion.
					if (readHttpMessage()) {
						return;
					}
				}
			}
			case STARTUP_PHASE_CHECK_NEW_VERSION: {
				startup_phase = STARTUP_PHASE_CHECK_CLOUD_MESSAGE;
				// This phase always returns. The recursive call continues at CHECK_CLOUD_MESSAGE
				// directly, while the dialog resumes the sequence only from its Cancel button.
				if (newVersionAvailable) {
					showNewVersionAvailableDialog();
				}
				else {
					manageStartupActivities();
				}
				return;
			}
			case STARTUP_PHASE_CHECK_CLOUD_MESSAGE: {
				startup_phase = STARTUP_PHASE_SHOW_COOKIES_INFO;
				if (!checkCloudUpdates_done) {
					// A false result means no check was started (disabled or no credentials), so
					// the sequence moves on at once.
					if (readHttpCloudUpdates()) {
						return;
					}
				}
				manageStartupActivities();
				return;
			}
			case STARTUP_PHASE_SHOW_COOKIES_INFO: {
				startup_phase = STARTUP_PHASE_TEST_ALARM_SERVICE;
				manageStartupActivities();
				return;
			}
			// showNewVersionInfo runs here and again in the next phase. The second run finds
			// appAlreadyStarted true and only schedules the tips balloon.
			case STARTUP_PHASE_TEST_ALARM_SERVICE: {
				startup_phase = STARTUP_PHASE_SHOW_NEW_VERSION_INFO;
				showNewVersionInfo();
				manageStartupActivities();
				return;
			}
			case STARTUP_PHASE_SHOW_NEW_VERSION_INFO: {
				startup_phase = STARTUP_PHASE_END;
				showNewVersionInfo();
				return;
			}
			}
		}
	}

	/**
	 * Swaps between the new-message and no-message images.
	 */
	private void setButtonDevMessage(boolean new_message) {
		if (new_message) {
			button_menu_dev_message.setImageDrawable(getResources().getDrawable(R.drawable.button_new_message));
		}
		else {
			button_menu_dev_message.setImageDrawable(getResources().getDrawable(R.drawable.button_no_message));
		}
	}

	private void setButtonCloudMessage(boolean new_message) {
		if (new_message) {
			button_menu_cloud_message.setImageDrawable(getResources().getDrawable(R.drawable.button_new_cloud));
		}
		else {
			button_menu_cloud_message.setImageDrawable(getResources().getDrawable(R.drawable.button_no_cloud));
		}
	}

	/**
	 * Reapplies the background, the bar text colors and the date label. The label is also
	 * refreshed with the current date, so calling this after a day change updates it.
	 */
	private void setLayoutColors() {
		Functions.setLayoutBackground(context, layout);
		if (setTurniBar != null) {
			setTurniBar.setBarTextColor(
				Color.parseColor(F.getTitleColorForPlainView(true)),
				Color.parseColor(F.getTextColorForPlainView(true)));
			setTurniBar.applyBarTextColor();
		}

		TextView currentDateTv = (TextView) findViewById(R.id.currentDateTv);
		int textColor = Color.parseColor(F.getTextColorForPlainView(
			getResources().getString(R.color.button_settings_text_color_light),
			getResources().getString(R.color.button_settings_text_color_dark),
		true));
		currentDateTv.setTextColor(textColor);
		currentDateTv.setText(DateTimeTools.getCurrentDate(DateTimeTools.FORMAT_DATE_DISPLAY_WITH_DAY_EXTENDED));
		currentDateTv.setAlpha(0.5f);
	}

	@SuppressWarnings("unused")
	private boolean verifyDatabase() {
		boolean verified = true;
		return verified;
	}

	/**
	 * Runs only before the first start. A first run of a new version forces the "info" start mode,
	 * so showNewVersionInfo later shows the info dialog. Otherwise "calendar" or "note" opens that
	 * screen and returns true. Any other value keeps the menu.
	 */
	private boolean showStartWindow() {
		boolean started = false;
		if (!appAlreadyStarted) {
			newVersion = Pref.isFirstRunOfThisVersion();
			if (newVersion) {
				Pref.setSettingStartWith("info");
			}
			else {
				String startWith = Pref.getSettingStartWith();
				if (startWith.equals("calendar")) {
					backFromOtherActivities = true;
					Functions.start_CalendarActivity(this, MainActivity.MENU_ACTIVITY_ID, null);
					started = true;
				}
				else if (startWith.equals("note")) {
					backFromOtherActivities = true;
					GregorianCalendar dataoggi = new GregorianCalendar();
					// Gives an eight-digit year-month-day string, the same form that
					// getCurrentDate("yyyyMMdd") produces elsewhere in this class.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
					String data_oggi = formatter.format(dataoggi.getTime()).toString();
					start_ListGiorniActivity(data_oggi);
					started = true;
				}
			}
		}
		return started;
	}

	@SuppressWarnings("all")
	private void showNewVersionInfo() {
		if (!appAlreadyStarted) {
			String startWith = Pref.getSettingStartWith();
			if (startWith.equals("info")
			|| LicenseTools.isBetaEnd()) {
				newVersion = true;
				showInfoDialog();
			}
			else {
				start_showBalloon();
			}
			appAlreadyStarted = true;
		}
		else {
			start_showBalloon();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always true, so any instance rebuilt from this bundle treats startup as already done.
		outState.putBoolean("started", true);
		outState.putBoolean("checkDevMEssage_done", checkDevMessage_done);
		outState.putBoolean("checkCloudUpdates_done", checkCloudUpdates_done);
		outState.putBoolean("backFromOtherActivities", backFromOtherActivities);
		outState.putString("httpMessageId", httpMessageId);
		outState.putInt("startup_phase", startup_phase);
	}

	private void removeNotifications() {
		// The notification is removed only when alarm notifications are enabled in preferences.
		if (Pref.checkAlarmNotification()) {
			NotificationTools.removeNotification(MenuActivity.this, 1971);
		}
	}

	/** Service **/
	public void showServiceData(View view) {
	}

	void doBindService() {
		// BIND_AUTO_CREATE creates the service if needed; mConnection receives the binder when it
		// connects.
		bindService(new Intent(this, LocalAlarmService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	void doUnBindService() {
		// The service is stopped before unbinding. Errors, such as unbinding a connection that is
		// not bound, are only printed.
		try {
			stopService(new Intent(this, LocalAlarmService.class));
			unbindService(mConnection);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start_receiver() {
		// Records the alarm service as on, then schedules the next alarm from stored data.
		MyPreferences.setAlarmServiceState(this, true);
		LocalAlarmFunctions.prepareForNextAlarm(this);
	}

	public void unregister_receiver() {
	}

	public void stop_receiver() {
		unregister_receiver();

		AlarmManager service = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, MyStartServiceReceiver.class);
		// The PendingIntent targets MyStartServiceReceiver with request code 0.
		// AlarmManager.cancel removes alarms whose intent matches it, then the service state is
		// stored as off.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		service.cancel(pending);
		MyPreferences.setAlarmServiceState(this, false);
		LocalAlarmServiceTester.resetDeltaTime();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		// The binder is cast to the service's own binder type; if the cast fails, the exception is
		// printed and s keeps its old value.
		public void onServiceConnected(ComponentName className, IBinder binder) {
			try {
				s = ((LocalAlarmService.MyBinder) binder).getService();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			s = null;
		}
	};

	/** End Service **/

	@SuppressWarnings("all")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The calendar returns an "action" string. "quit" asks for confirmation and "hide"
		// finishes the activity.
		if (requestCode == MainActivity.CALENDAR_ACTIVITY_ID) {
			if (data != null) {
				String stringa = data.getExtras().getString("action" + getPackageName());
				if (stringa.equals("quit")) {
					confirmQuitAction();
				}
				if (stringa.equals("hide")) {
					hide_app();
				}
			}
		}
		else if (resultCode == RESULT_OK && requestCode == MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID) {
			if (data != null) {
				// The picked audio file and the panel's current text become a new note for today.
				start_SetupNoteActivity(DateTimeTools.getCurrentDate("yyyyMMdd"), layout_nota_rapida.getNoteText(), data.getExtras().getString("ringtone" + getPackageName()));
			}
		}
		else if (requestCode == MainActivity.SETUP_SET_TURNI_ID) {
			// After shift setup the bar is reloaded and colors reapplied only on RESULT_OK, but
			// the quick-note panel is hidden in every case.
			if (resultCode == RESULT_OK) {
				setLayoutColors();
				setTurniBar.reloadList();
			}
			layout_nota_rapida.hideLayout(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);

		// Menu items are removed under the same limits that hide or change the share and reports
		// buttons.
		if (!Limitations.canAccessToShare(this, false)) {
			menu.removeItem(R.id.action_shot_and_share);
		}
		if (!Limitations.canAccessToReport(this, false)) {
			menu.removeItem(R.id.menu_action_report_turni);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_shot_and_share:
			// Checked again when the item is picked, this time with true as the second argument.
			if (Limitations.canAccessToShare(this, true)) {
				getScreenshotForReport();
			}
			break;
		case R.id.menu_action_help:
			start_HelpActivity();
			break;
		case R.id.menu_action_bug_report:
			start_BugReportActivity();
			break;
		case R.id.menu_action_info:
			showInfoDialog();
			break;
		case R.id.menu_action_vote:
			showVoteDialog();
			break;
		case R.id.menu_action_credits:
			start_CreditsActivity();
			break;
		case R.id.menu_action_start:
			Functions.start_CalendarActivity(this, MainActivity.MENU_ACTIVITY_ID, null);
			break;
		case R.id.menu_action_report_turni:
			if (Limitations.canAccessToReport(this, true)) {
				start_ReportTurniActivity();
			}
			break;
		case R.id.menu_action_note: {
			GregorianCalendar dataoggi = new GregorianCalendar();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			String data_oggi = formatter.format(dataoggi.getTime()).toString();
			start_ListGiorniActivity(data_oggi);
		}
			break;
		case R.id.menu_action_settings:
			start_SettingsActivity();
			break;
		case R.id.action_backup:
			start_ExportDataActivity(3);
			break;
		case R.id.menu_action_hide:
			hide_app();
			break;
		case R.id.menu_action_quit:
			confirmQuitAction();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Which of the two frames the blinking alarm button shows; each toggle flips it.
	 */
	boolean btnSveglieAttiveStatus = false;
	boolean sveglieAttive = false;

	/**
	 * Returns whether stored procedures report active alarms. When they do, the alarm button
	 * blinks in place of the credits button; when they do not, the credits button returns and
	 * blinking stops.
	 */
	private boolean checkSveglieAttive() {
		boolean result = true;
		if (StoredProcedures.checkSveglieAttive(this)) {
			sveglieAttive = true;
			button_menu_sveglie_attive.setVisibility(View.VISIBLE);
			button_menu_credits.setVisibility(View.GONE);
			start_ToggleButtonSveglieAttive();
		}
		else {
			sveglieAttive = false;
			button_menu_sveglie_attive.setVisibility(View.GONE);
			button_menu_credits.setVisibility(View.VISIBLE);
			stop_ToggleButtonSveglieAttive();
			result = false;
		}
		return result;
	}

	Handler btnSveglieAttiveHandle;
	/**
	 * Flips the frame, then reposts itself after 1000 ms. Removing pending callbacks first keeps
	 * one runnable queued, so repeated calls from onResume do not speed up the blinking.
	 */
	private void start_ToggleButtonSveglieAttive() {
		toggleButtonSveglieAttive();
		if (btnSveglieAttiveHandle == null) {
			btnSveglieAttiveHandle = new Handler();
		}
		btnSveglieAttiveHandle.removeCallbacksAndMessages(null);
		btnSveglieAttiveHandle.postDelayed(
			new Runnable() {
				@Override
				public void run() {
					start_ToggleButtonSveglieAttive();
				}
			}
		, 1000);
	}

	private void toggleButtonSveglieAttive() {
		btnSveglieAttiveStatus = !btnSveglieAttiveStatus;
		if (btnSveglieAttiveStatus) {
			button_menu_sveglie_attive.setImageResource(R.drawable.sveglie_attive);
		}
		else {
			button_menu_sveglie_attive.setImageResource(R.drawable.sveglie_attive_frame2);
		}
	}

	/**
	 * Called when no alarms are active and from onDestroy; with no handler created yet there is
	 * nothing to cancel.
	 */
	private void stop_ToggleButtonSveglieAttive() {
		if (btnSveglieAttiveHandle != null) {
			btnSveglieAttiveHandle.removeCallbacksAndMessages(null);
		}
	}

	@SuppressWarnings("all")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_menu_help:
			start_HelpActivity();
			break;
		case R.id.button_menu_quit:
			confirmQuitAction();
			break;
		case R.id.button_menu_backup:
			start_ExportDataActivity(1);
			break;
		case R.id.button_menu_share:
			getScreenshotForReport();
			break;
		case R.id.button_menu_credits:
			// The credits button opens the alarm list with type 1 and the alarm button with type
			// 0, passed through as "tipo_lista".
			start_ListSveglieAttiveActivity(1);
			break;
		case R.id.button_menu_sveglie_attive:
			start_ListSveglieAttiveActivity(0);
			break;
		case R.id.button_menu_exit:
			hide_app();
			break;
		case R.id.button_menu_dev_message:
			// The first line of the file is the title when a newline appears after index 0. For
			// example, "Hi\nBody" gives title "Hi" and message "Body". Text starting with a
			// newline is shown whole, under the default title. When the read returns null, no
			// dialog appears.
			String message = FileTools.readFromFile("MxbRoot/WSAgenda/.logs/dev_msgs.txt");
			String title = null;
			if (message != null) {
				if (message.indexOf("\n") > 0) {
					title = message.substring(0, message.indexOf("\n"));
					message = message.substring(message.indexOf("\n") + 1, message.length());
				}
				showHttpMessageDialog(title, message);
			}
			break;
		case R.id.button_menu_cloud_message:
			start_ExportDataActivity(2);
			break;
		case R.id.button_menu_start:
			Functions.start_CalendarActivity(this, MainActivity.MENU_ACTIVITY_ID, null);
			break;
		case R.id.button_menu_note: {
			GregorianCalendar dataoggi = new GregorianCalendar();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			String data_oggi = formatter.format(dataoggi.getTime()).toString();
			start_ListGiorniActivity(data_oggi);
		}
			break;
		case R.id.button_menu_settings:
			start_SettingsActivity();
			break;
		case R.id.button_menu_reports:
			if (Limitations.canAccessToReport(this, false)) {
				start_ReportTurniActivity();
			}
			else {
				Limitations.start_buyPage(this);
			}
			break;
		case R.id.currentDateTv:
			// Tapping the date label opens the calendar at today.
			Functions.start_CalendarActivity(this, MainActivity.MENU_ACTIVITY_ID, 
				DateTimeTools.getCurrentDate("yyyyMMdd"));
			break;
		}
	}

	/**
	 * Without a date; the two-argument overload adds the "data" extra.
	 */
	public void start_ListGiorniActivity() {
		Intent intent = new Intent(this, ListGiorniActivity.class);
		intent.putExtra("caller" + getPackageName(), MainActivity.MENU_ACTIVITY_ID);
		startActivityForResult(intent, MainActivity.LIST_GIORNI_ACTIVITY_ID);
	}

	public void start_ListGiorniActivity(String data) {
		Intent intent = new Intent(this, ListGiorniActivity.class);
		intent.putExtra("caller" + getPackageName(), MainActivity.MENU_ACTIVITY_ID);
		intent.putExtra("data" + getPackageName(), data);
		startActivityForResult(intent, MainActivity.LIST_GIORNI_ACTIVITY_ID);
	}

	public void start_ReportTurniActivity() {
		Intent intent = new Intent(this, ReportTurniActivity.class);
		intent.putExtra("caller" + getPackageName(), MainActivity.MENU_ACTIVITY_ID);
		startActivityForResult(intent, MainActivity.REPORT_TURNI_ACTIVITY_ID);
	}

	public void start_SettingsActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivityForResult(intent, MainActivity.SETTINGS_ACTIVITY_ID);
	}

	public void start_CreditsActivity() {
		Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
		// Opens the web home page from resources in an external viewer.
		myWebLink.setData(Uri.parse(getResources().getString(R.string.gen_app_web_home)));
		startActivity(myWebLink);
	}

	public void start_BugReportActivity() {
		// When appInfo is null, string concatenation puts "null" in the URL. "%20" is an already
		// encoded space between the title and the version.
		String versionName = null;
		if (appInfo != null) {
			versionName = appInfo.versionName;
		}
		Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
		myWebLink.setData(Uri.parse(getResources().getString(R.string.gen_app_web_bug_report) + "?lang="
				+ Pref.getSettingLanguage() + "&appname=" + getResources().getString(R.string.gen_app_title) + "%20" + versionName));
		startActivity(myWebLink);
	}

	public void start_HelpActivity() {
		Intent intent = new Intent(MenuActivity.this, HelpActivity.class);
		intent.putExtra("idx" + getPackageName(), HelpActivity.HELP_MAIN);
		startActivity(intent);
	}

	/**
	 * Stops and unbinds the service, cancels the scheduled alarm and removes the notification
	 * before finishing. EXIT_STATE_QUIT makes onDestroy skip both the unbinding and the
	 * rescheduling.
	 */
	public void quit_app() {
		exit_state = EXIT_STATE_QUIT;
		doUnBindService();
		stop_receiver();
		removeNotifications();
		this.finish();
	}

	/**
	 * Only finishes. onDestroy then sees EXIT_STATE_HIDE, unbinds the service and schedules the
	 * next alarm.
	 */
	public void hide_app() {
		exit_state = EXIT_STATE_HIDE;
		this.finish();
	}

	@SuppressWarnings("all")
	public void confirmQuitAction() {
		try {
			dialogConfirmQuit = new AlertDialog.Builder(MenuActivity.this)

					// set dialog icon
					.setIcon(android.R.drawable.ic_dialog_alert)

					// set dialog title
					.setTitle(getResources().getString(R.string.confirm_quit_title))

					// set dialog message
					.setMessage(getResources().getString(R.string.confirm_quit_message)).setPositiveButton(getResources().getString(R.string.confermaChiusura), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button quits; the negative button has no listener,
							// so it just closes the dialog.
							quit_app();
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), null) // do nothing
					.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("all")
	private void showInfoDialog() {
		if (appInfo != null && !this.isFinishing()) {
			String d = "";
			String title = "";
			// Beta builds that are not lite get the beta end date, plus a backup hint once the
			// beta has ended. Demo builds only get a title. Other builds get ad-supported and/or
			// lite notes. In the branches that assign d, it is still empty, so assigning and
			// appending give the same text.
			if (LicenseTools.isBeta() && !LicenseTools.isLite()) {
				d += getResources().getString(R.string.beta_version_info) + " " + LicenseTools.getBetaEndDate() + "\n" + getResources().getString(R.string.beta_version_info_post);
				if (LicenseTools.isBetaEnd()) {
					d += "\n\n" + getResources().getString(R.string.beta_version_how_to_backup);
				}
				title = getResources().getString(R.string.app_lite);
			}
			else if (LicenseTools.isDemo()) {
				title = getResources().getString(R.string.app_demo);
			}
			else {
				if (LicenseTools.isAdSupported() && LicenseTools.isLite()) {
					d = "\n\n" + getResources().getString(R.string.ad_supported_and_lite_version_info);
					title = getResources().getString(R.string.app_lite);
				}
				else if (LicenseTools.isAdSupported()) {
					d = "\n\n" + getResources().getString(R.string.ad_supported_version_info);
				}
				else if (LicenseTools.isLite()) {
					d += "\n\n" + getResources().getString(R.string.lite_version_info);
				}
			}
			String message = getResources().getString(R.string.gen_app_title);
			message += " " + title;
			message += "\n" + getResources().getString(R.string.gen_app_creator);
			message += "\n\n" + "E-mail" + ": " + getResources().getString(R.string.gen_app_email);
			message += "\n" + "Version" + ": " + appInfo.versionName + " " + title;
			message += "\n" + "Data" + ": " + getResources().getString(R.string.gen_app_date);
			message += "\n\n" + "News" + ": " + getResources().getString(R.string.gen_app_news) + d;
			message += "\n\n" + appInfo.deviceModel;
			message += "\n" + "Your display:" + "\n";
			message += DisplayTools.getDisplayInfoString(context);

			String posBtnMessage = "";
			// The positive label is "don't show again" for a new version outside plain demo
			// builds, "buy" for a licensed demo, and "vote" otherwise. The click handler below
			// repeats the first test to pick its action.
			if (newVersion && (!LicenseTools.isDemo() || LicenseTools.isAdSupported() || LicenseTools.isLite())) {
					posBtnMessage = getResources().getString(R.string.dont_show_again);
			}
			else if (LicenseTools.isDemo() && LicenseTools.isLicensed()) {
				posBtnMessage = getResources().getString(R.string.buy_button);
			}
			else {
				posBtnMessage = getResources().getString(R.string.action_vote);
			}
			try {
				dialogInfo = new AlertDialog.Builder(MenuActivity.this)

						// set dialog icon
						.setIcon(android.R.drawable.ic_dialog_alert)

						// set dialog title
						.setTitle(getResources().getString(R.string.app_name) + " " + appInfo.versionName)

						// set dialog message
						.setMessage(message).setPositiveButton(posBtnMessage, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// On the first branch the start mode becomes "menu", so the next
								// launch skips this dialog; in every other case the click calls
								// buyOnMarket.
								if (newVersion && (!LicenseTools.isDemo() || LicenseTools.isAdSupported() || LicenseTools.isLite())) {
									Pref.setSettingStartWith("menu");
									newVersion = false;
								}
								else {
									F.buyOnMarket();
								}
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), null) // do nothing
						.show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("all")
	private void showNewVersionAvailableDialog() {
		if (appInfo != null && !this.isFinishing()) {
			try {
				dialogInfo = new AlertDialog.Builder(MenuActivity.this)

						// set dialog icon
						.setIcon(android.R.drawable.ic_dialog_alert)

						// set dialog title
						.setTitle(getResources().getString(R.string.app_name) + " " + appInfo.versionName)

						// set dialog message
						.setMessage(getResources().getString(R.string.gen_app_new_version))
						.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Update hands off to the market and does not resume the startup
								// sequence; only Cancel does.
								Functions.updateOnMarket(context);
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								manageStartupActivities();
							}
						}).show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showAlarmServiceErrorDialog() {
		if (!this.isFinishing()) {
			
			// Reuses the message panel with the alarm-timer id, so its OK and close callbacks
			// resume the startup sequence.
			layout_message.showInfoButton();
			layout_message.setOkButtonText(getResources().getString(R.string.dont_show_again));
			layout_message.showMessage(getResources().getString(R.string.alarm_service_info), MSG_ALARM_TIMER_ERROR_ID, false);
			layout_message.setVisibility(View.VISIBLE);

			// Resets the tester's timing value after the message is shown.
			LocalAlarmServiceTester.resetDeltaTime();
		}
	}

	@SuppressWarnings("all")
	private void showCookieDialog() {
		if (!this.isFinishing()) {
			// The cookie message uses MSG_COOKIE_ID, so both OK and close record approval and
			// resume startup.
			layout_message.setOkButtonText(getResources().getString(R.string.close));
			layout_message.showInfoButton();
			layout_message.showMessage(getResources().getString(R.string.cookies_policy_info), MSG_COOKIE_ID, false);
			layout_message.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("all")
	private void showVoteDialog() {
		
		String message = getResources().getString(R.string.vote_dialog_text);
		message += "\n\n" + "E-mail" + ": " + getResources().getString(R.string.gen_app_email);
		String posBtnMessage = getResources().getString(R.string.vote_dialog_review);
		try {
			dialogInfo = new AlertDialog.Builder(MenuActivity.this)

					// set dialog icon
					.setIcon(android.R.drawable.ic_dialog_alert)

					// set dialog title
					.setTitle(getResources().getString(R.string.vote_dialog_title))

					// set dialog message
					.setMessage(message).setPositiveButton(posBtnMessage, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stores -1L as the vote setting before opening the vote page.
							Pref.setSettingVoteDialog(-1L);
							F.voteOnMarket();
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The activity is about to become visible.
		Functions.setLayoutBackground(context, layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity has become visible (it is now "resumed").
		if (adMob != null) {
			adMob.resume();
		}
		if (setTurniBar != null) {
			setTurniBar.resume();
		}
		// Rechecks active alarms, because other screens may have changed them while this one was
		// hidden.
		checkSveglieAttive();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Another activity is taking focus (this activity is about to be "paused").
		try {
			// Both dialogs are dismissed here so none stays attached to a window that is going
			// away; errors are only printed.
			if (dialogConfirmQuit != null) {
				dialogConfirmQuit.dismiss();
			}
			if (dialogInfo != null) {
				dialogInfo.dismiss();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (adMob != null) {
			adMob.pause();
		}
		if (balloon != null) {
			balloon.pause();
		}
		// Cancels the delayed tips balloon posted by start_showBalloon.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (setTurniBar != null) {
			setTurniBar.pause();
		}
		if (layout_nota_rapida != null) {
			// Unsaved quick-note text is saved and the panel closed whenever another activity
			// takes focus.
			layout_nota_rapida.hideLayoutAndSave();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The activity is no longer visible (it is now "stopped")
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// The activity has been stopped and is about to start again.
		layout = (RelativeLayout) findViewById(R.id.main_layout); // Reset dei riferimenti alla View dei Task
		Functions.setLayoutBackground(context, layout);
		manageStartupActivities();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The activity is about to be destroyed.
		MyPreferences.savePreferencesToDb(this);
		String old_backup_file = "db_mxb_wsa_bck_a_12";
		DatabaseTools.backupDatabase(context, old_backup_file, false);
		if (exit_state == EXIT_STATE_HW_BACK || exit_state == EXIT_STATE_HIDE) {
			try {
				unregister_receiver();
				doUnBindService();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For every exit except QUIT the next alarm is scheduled again, so alarms keep firing
		// after the menu is gone.
		if (exit_state != EXIT_STATE_QUIT) {
			LocalAlarmFunctions.prepareForNextAlarm(this);
		}
		if (adMob != null) {
			adMob.destroy();
		}
		if (balloon != null) {
			balloon.destroy();
		}
		if (setTurniBar != null) {
			setTurniBar.destroy();
		}
		// Stops the blinking runnable so it does not keep running after the activity is destroyed.
		stop_ToggleButtonSveglieAttive();
	}

	/**
	 * Returns true when a download started and false when dev messages are disabled. Both onError
	 * and onDownloaded resume the startup sequence, while onCancel does not.
	 */
	public boolean readHttpMessage() {
		boolean result = true;
		checkDevMessage_done = true;
		if (Pref.checkDevMessage()) {
			DownloadDevMessageTask task =
				new DownloadDevMessageTask(context, false);

			task.setDownloadDevMessageListener(new OnDownloadDevMessageListener() {
				@Override
				public void onError() {
					manageStartupActivities();
				}

				@Override
				public void onCancel() {
				}

				@Override
                public void onDownloaded(boolean new_version, boolean new_message, String message_id, String title, String message) {
					// An unread message already recorded keeps the button lit even when this
					// download reports none.
					if (!new_message && Pref.checkForNewDevMessage()) {
						setButtonDevMessage(true);
					}
					else {
						setButtonDevMessage(new_message);
					}
					newVersionAvailable = new_version;
					manageStartupActivities();
				}
			});
			task.execute(new String[] {
					getResources().getString(R.string.gen_app_web_msg) });
		}
		else {
			result = false;
		}
		return result;
	}

	@SuppressWarnings("all")
	private void showHttpMessageDialog(String title, String message) {
		if (appInfo != null && !this.isFinishing()) {
			try {
				String posBtnMessage = getResources().getString(R.string.dont_show_again);
				dialogInfo = new AlertDialog.Builder(MenuActivity.this)

						// set dialog icon
						.setIcon(android.R.drawable.ic_dialog_alert)

						// set dialog title
						.setTitle(title == null ? getResources().getString(R.string.app_name) + " " + appInfo.versionName : title)

						// set dialog message
						.setMessage(message.replace("<br>", "\n")).setPositiveButton(posBtnMessage, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Pref.setSettingDevMessageNewMessage("0");
								setButtonDevMessage(false);
								manageStartupActivities();
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								manageStartupActivities();
							}
						}).show();
			}
			catch (Exception e) {
				e.printStackTrace();
				manageStartupActivities();
			}
		}
	}

	@SuppressWarnings("all")
	public boolean readHttpCloudUpdates() {
		boolean result = true;
		final UserData userData = Pref.getSettingCloudUserData();
		checkCloudUpdates_done = true;
		if (userData.check_for_updates != 0 && !TextUtils.isEmpty(userData.user) && !TextUtils.isEmpty(userData.pw_guest)) {
			DownloadHttpTask task = new DownloadHttpTask(this, context, 13, new OnTaskListener() {
				@Override
				public void onTaskStart(int task_id) {
				}
				@Override
				public void onTaskProgress(int task_id, int progress) {
				}
				@Override
				public void onTaskCompleted(int task_id, int result, String message) {
					// Only result 1 with a non-null message updates the flag. The message is a
					// yyyyMMddkkmmss timestamp compared in minutes with the stored user datetime,
					// and a positive difference marks updates as available. Every result resumes
					// the startup sequence.
					if (result == 1) {
						if (message != null) {
							int diff = DateTimeTools.getDeltaMinutiFromDateTime("yyyyMMddkkmmss", message, userData.datetime);
							if (diff > 0) {
								Pref.setCloudUpdatesAvailable(true);
								setButtonCloudMessage(true);
							}
							else {
								Pref.setCloudUpdatesAvailable(false);
							}
						}
					}
					manageStartupActivities();
				}
			});
			// User and password are URL-encoded so reserved characters do not break the query
			// string.
			String param = "?u=" + Uri.encode(userData.user) + "&p=" + Uri.encode(userData.pw_guest) + "&slot=" + userData.slot_id;
			task.execute(new String[] { getResources().getString(R.string.gen_app_web_cloud_check_for_updates) + param });
		}
		else {
			result = false;
		}
		return result;
	}

	@SuppressWarnings("all")
	private void getScreenshotForReport() {
		Functions.getScreenshotForReport(
				this,
				MainActivity.MENU_ACTIVITY_ID,
				1,
				null, null, null);
	}

	@SuppressWarnings("all")
	public void start_ExportDataActivity(int layout) {
		Intent intent = new Intent(this, ExportDataActivity.class);
		intent.putExtra("startWithLayout" + getPackageName(), layout);
		startActivity(intent);
	}

	@SuppressWarnings("all")
	public void start_SetupNoteActivity(String giorno, String message, String ringtone) {
		// Nothing happens when the note limit check fails. Otherwise the quick-note panel is reset
		// and a new note (id 0) opens. An audio file without text gets the audio-note string as
		// its message.
		if (Limitations.canAddNewNote(this, true, giorno)) {
			layout_nota_rapida.resetNote();
			Intent intent = new Intent(this, SetupNoteActivity.class);
			intent.putExtra("data_sel" + getPackageName(), giorno);
			intent.putExtra("id" + getPackageName(), 0);
			if (!TextUtils.isEmpty(message)) {
				intent.putExtra("message" + getPackageName(), message);
			}
			if (!TextUtils.isEmpty(ringtone)) {
				intent.putExtra("audio_message" + getPackageName(), ringtone);
				if (TextUtils.isEmpty(message)) {
					intent.putExtra("message" + getPackageName(), getResources().getString(R.string.audio_note));
				}
			}
			startActivityForResult(intent, MainActivity.SETUP_NOTE_ACTIVITY_ID);
		}
	}

	public void start_SetupNoteActivity(long id) {
		Intent intent = new Intent(this, SetupNoteActivity.class);
		intent.putExtra("data_sel" + getPackageName(), "");
		// The id is cast to int, so a value above Integer.MAX_VALUE would wrap; the date is sent
		// empty.
		intent.putExtra("id" + getPackageName(), (int) id);
		startActivityForResult(intent, MainActivity.SETUP_NOTE_ACTIVITY_ID);
	}

	public void start_ListSveglieAttiveActivity(int tipo_lista) {
		Intent intent = new Intent(this, ListSveglieAttiveActivity.class);
		intent.putExtra("tipo_lista" + getPackageName(), tipo_lista);
		startActivityForResult(intent, MainActivity.LIST_SVEGLIE_ATTIVE_ACTIVITY_ID);
	}

	private class RepairDatabaseTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;
		/**
		 * The bar starts at 1 of 2, so it is half full before the repair and full after
		 * publishProgress.
		 */
		int progressCnt = 1;
		int progressMax = 2;

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			MyDatabase.repairDatabase(context);
			progressCnt += 1;
			publishProgress();
			return response;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MenuActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Reparing database:\n" +
				getResources().getString(R.string.wait));
			progressDialog.setTitle("Reparing database");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMax(progressMax);
			progressDialog.setProgress(progressCnt);
			progressDialog.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelWork();
					}
				}
			);

			try {
				progressDialog.show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			progressDialog.setProgress(progressCnt);
		}

		private void cancelWork() {
			progressCnt = 1000;
		}
	}

	private void adInit(String unit_id) {
		// The ad area is hidden both when the build has no ads and when ad setup reports failure.
		if (LicenseTools.isAdSupported()) {
			adMob = new AdMob(this, unit_id, getResources().getString(R.string.ad_main_test_device), "2");
			if (!adMob.adInit(this, (RelativeLayout) findViewById(R.id.ad_layout))) {
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
				adLayout.setVisibility(View.GONE);
			}
		}
		else {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		}
	}

	private void start_showBalloon() {
		// Only when tips are enabled; the balloon appears after Balloon.TIME_START_BALLOON_SECONDS
		// passed as the post delay. onPause cancels it through the shared handler.
		if (MyPreferences.checkTips(context)) {
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						showBalloon(false);
					}
				}
			, Balloon.TIME_START_BALLOON_SECONDS);
		}
	}

	private void showBalloon(boolean reset) {
		if (balloon == null) {
			balloon = new Balloon(this, this);
		}
		if (reset) {
			// With reset true, the stored tip progress for the menu balloons is cleared first, so
			// they start again from index 0.
			Balloon.resetPreferenceBalloon(this, 0, Balloon.BALLOON_MENU_IDS);
		}
		balloon.setAutoSlide(true);
		balloon.fixBalloonToCenter(true);
		balloon.showBalloon(Balloon.BALLOON_MENU_IDS, 0);
	}

	@SuppressWarnings("all")
	public void start_ringtoneDialog() {
		String ring = "default";
		Intent intent = new Intent(this, AudiofilePickerActivity.class);
		intent.putExtra("ringtone" + getPackageName(), ring);
		// The audio_note flag of 1 and the "default" ringtone are passed as extras; the picked
		// file comes back in onActivityResult.
		intent.putExtra("audio_note" + getPackageName(), 1);
		startActivityForResult(intent, MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID);
	}

	@Override
	public void onBackPressed() {
		// The first back press closes the quick-note panel and saves it; only when the panel is
		// hidden does back leave the activity with exit_state still HW_BACK.
		if (layout_nota_rapida.isLayoutVisible()) {
			layout_nota_rapida.hideLayoutAndSave();
		}
		else {
			super.onBackPressed();
		}
	}
}
