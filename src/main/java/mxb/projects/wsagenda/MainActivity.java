/*
 * Launch screen that prepares the app and then hands off to MenuActivity. onCreate sets up
 * logging, the layout and calendar colors. It then starts either the license checker or the
 * trial-license HTTP task, and their callbacks call run_MenuActivity on most outcomes.
 * run_MenuActivity shows a loading message, schedules the database checks at 200 ms, and schedules
 * the menu launch at SPLASH_TIMER ms, both on the main looper. The flags timer_started (kept
 * across recreation) and menuActivity_started stop that work from being scheduled or launched
 * twice. Any result coming back from a started activity refreshes the widgets and finishes this
 * activity.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.OnLicenseEventListener;
import mxb.projects.utils.OnTrialLicenseTaskListener;
import mxb.projects.utils.TrialLicenseHttpTask;
import mxb.projects.utils.msgDialog.MsgDialog;
import mxb.projects.utils.msgDialog.OnMsgDialogEventListener;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.widget.WidgetFunctions;

public class MainActivity extends Activity {
	
	private Functions F;
	private MyPreferences Pref;
	/**
	 * Application context assigned in onCreate. The trial-license callbacks read it, so it is null
	 * until onCreate has run.
	 */
	public Context context;
	private TextView main_messageTv;
    private final String tag = "MainActivity";
	
	public static final String ALARM_TURNO = "turno";
	public static final String ALARM_TURNO_SECONDARIO = "turno_sec";
	public static final String ALARM_NOTA = "nota";
	public static final String ALARM_RIMANDATO = "alarm_reminded";
	public static final int ALARM_RIMANDA_MINUTI = 1;
	public static final String INPUT_COLORE_COLORE_FLD_ID = "colore";
	public static final String SETTINGS_SNOOZE_ALARM_ID = "snooze";
	
	
	/**
	 * Set by start_MenuActivity so the delayed runnable does not launch the menu a second time.
	 */
	public boolean menuActivity_started = false;
	/**
	 * Saved in onSaveInstanceState and restored in onCreate. A recreated activity with this
	 * already true schedules neither the initial tests nor the menu launch.
	 */
	public boolean timer_started = false;
	/**
	 * Set to true only after verifyDatabase has finished inside the delayed initial tests.
	 */
	public boolean canStart = false;
	
	/**
	 * Becomes 1 when the message text is tapped during the splash. Any value above 0 is forwarded
	 * to MenuActivity as the "reset"+package extra.
	 */
	private int reset_preferences = 0;
	
	/**
	 * Extra keys for the setup screens. Several names across the three groups share the same
	 * string, for example "giorno", "id" and "svegliaOra", so they are interchangeable as keys.
	 */
	public static final String SETUP_GIORNI_GIORNO = "giorno";
	public static final String SETUP_GIORNI_ID = "id";
	public static final String SETUP_GIORNI_DATA_SEL = "data_sel";
	public static final String SETUP_GIORNI_SVEGLIA_ORA = "svegliaOra";

	public static final String SETUP_NOTE_GIORNO = "giorno";
	public static final String SETUP_NOTE_ID = "id";
	public static final String SETUP_NOTE_DATA_SEL = "data_sel";
	public static final String SETUP_NOTE_SVEGLIA_ORA = "svegliaOra";
	public static final String SETUP_NOTE_MESSAGE = "message";
	public static final String SETUP_NOTE_AUDIO_MESSAGE = "audio_message";
	
	public static final String SETUP_TURNI_SVEGLIA_ORA = "svegliaOra";
	public static final String SETUP_TURNI_ORA_A = "oraA";
	public static final String SETUP_TURNI_ORA_DA = "oraDa";
	
	
	
	Runnable menuRun;
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI looper.
	 * start_MenuActivity removes menuRun from this same handler.
	 */
	Handler menuHandler = new Handler();;
	/**
	 * Delay before MenuActivity starts. It is longer than the 200 ms delay of the initial tests,
	 * so the database work queued on the same looper runs first.
	 */
	public static final int SPLASH_TIMER = 500;	// millisecondi
	
	/**
	 * Request codes, grouped by hundreds. Some also travel as "caller" extras: start_MenuActivity
	 * compares the caller against WIDGET_ACTIVITY_ID and NOTIFICATION_ICON_ID.
	 */
	public static final Integer MENU_ACTIVITY_ID = 101;
	public static final Integer CALENDAR_ACTIVITY_ID = 201;
	public static final Integer LIST_TURNI_ACTIVITY_ID = 202;
	public static final Integer LIST_GIORNI_ACTIVITY_ID = 203;
	public static final Integer REPORT_TURNI_ACTIVITY_ID = 204;
	public static final Integer LIST_TURNI_ALARM_ACTIVITY_ID = 205;
	public static final Integer CALENDAR_PAGE_VIEW_ACTIVITY_ID = 206;
	public static final Integer SETTINGS_ACTIVITY_ID = 302;
	
	
	public static final Integer SETUP_ACTIVITY_ID = 401;
	public static final Integer SETUP_GIORNI_ACTIVITY_ID = 501;
	public static final Integer SETUP_NOTE_ACTIVITY_ID = 502;
	public static final Integer ALARM_ACTIVITY_ID = 503;
	public static final Integer SETUP_OVERTIME_ACTIVITY_ID = 504;
	public static final Integer PROJECTION_TURNI_ACTIVITY_ID = 505;
	public static final Integer SETUP_TURNI_ALARM_ACTIVITY_ID = 506;
	public static final Integer LIST_SVEGLIE_ATTIVE_ACTIVITY_ID = 507;
	public static final Integer SETUP_REPERIBILITA_ACTIVITY_ID = 508;
	
	public static final Integer INPUT_ORA_ACTIVITY_ID = 601;
	public static final Integer INPUT_DATA_ACTIVITY_ID = 602;
	public static final Integer INPUT_NUM_ACTIVITY_ID = 603;
	public static final Integer INPUT_COLORE_ACTIVITY_ID = 604;
	public static final Integer SELECT_TURNO_ACTIVITY_ID = 605;
	public static final Integer RINGTONE_PICKER_ID = 606;
	public static final Integer WIDGET_ACTIVITY_ID = 607;
	public static final Integer SELECT_SHARE_ACTIVITY_ID = 608;
	public static final Integer AUDIOFILE_PICKER_ACTIVITY_ID = 609;
	public static final Integer LIST_MEDIA_ACTIVITY_ID = 610;
	public static final Integer LIST_LUOGHI_ACTIVITY_ID = 611;
	public static final Integer SELECT_OBJECTS_ACTIVITY_ID = 612;
	public static final Integer PICK_AUDIOFILE_DIALOG_ID = 613;
	public static final Integer SETUP_LUOGHI_ACTIVITY_ID = 614;
	public static final Integer SETUP_ALARM_REPEAT_ACTIVITY_ID = 615;
	public static final Integer SELECT_PRIORITY_ACTIVITY_ID = 616;
	public static final Integer CLOUD_LOGIN_ACTIVITY_ID = 617;
	public static final Integer SELECT_GCALENDAR_ACTIVITY_ID = 618;
	public static final Integer SETUP_SET_TURNI_ID = 619;
	public static final Integer EDIT_TEXT_WINDOW_ID = 620;
	public static final Integer NOTIFICATION_ICON_ID = 621;
	public static final Integer LIST_FESTIVITA_ACTIVITY_ID = 622;
	public static final Integer SETUP_FESTIVITA_ACTIVITY_ID = 623;
	
	
	
	public static final Integer LISTVIEW_LIST_GIORNI_ID = 701;
	public static final Integer LISTVIEW_LIST_TURNI_ID = 702;
	public static final Integer LISTVIEW_LIST_TURNI_ALARM_ID = 703;
	public static final Integer LISTVIEW_SELECT_TURNI_ID = 704;
	public static final Integer LISTVIEW_LIST_LUOGHI_ID = 705;
	public static final Integer LISTVIEW_SELECT_PRIORITY_ID = 706;
	public static final Integer LISTVIEW_SELECT_GCALENDAR_ID = 707;
	public static final Integer LISTVIEW_LIST_SVEGLIE_ATTIVE_ID = 708;
	public static final Integer LISTVIEW_LIST_FESTIVITA_ID = 709;
	
	/**
	 * Receives this activity as both arguments. Its license objects are released in onDestroy.
	 */
	private final LicenseTools lt = new LicenseTools(this, this);
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both log outputs are switched off unless Dedicated.isDebug() returns true.
        if(!Dedicated.isDebug()) {
        	LogTools.ENABLE_LOG_CAT = false;
        	LogTools.ENABLE_LOG_FILE = false;
        }
        DisplayTools.setScreenType(this);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        F = new Functions(this);
        Pref = new MyPreferences(this);
        Pref.setApplicationLanguage();
        setContentView(R.layout.activity_main);

        context = getApplicationContext();
        // The static flag means the colors are loaded once per process, not once per launch.
        if(!CalendarColors.colorsLoaded) CalendarColors.setCalendarColors(context);
        
        main_messageTv = (TextView) findViewById(R.id.main_messageTv);
        // Stays hidden until showHideMessage shows it with a status text.
        main_messageTv.setVisibility(View.GONE);
        
        
        
        main_messageTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reset_preferences = 1;
			}
		});
        
        if(savedInstanceState!=null) {
        	timer_started = savedInstanceState.getBoolean("timer_started");
        }
        
        // Both branches lead to run_MenuActivity from their callbacks, not directly from here.
        if(Limitations.mustCheckLicense(this)) start_LicenseChecker();
        else readTrialLicenseDateHttpMessage();
    }

	
	/**
	 * May be called from license or HTTP task callbacks. Posting to the UI thread also lets the
	 * Handlers created later bind to the main looper.
	 */
	public void run_MenuActivity() {
		runOnUiThread(new Runnable() {
			public void run() {
				_run_MenuActivity();	
			}
		});
	}
	
	private void _run_MenuActivity() {
		showHideMessage(true, getResources().getString(R.string.loading_menu));
		// Called before timer_started becomes true, so its own guard passes on the first run.
		run_initialTests();
		
        if(!timer_started) {
        	timer_started = true;
        	menuRun = new Runnable() {
			    public void run() {
			        if(!menuActivity_started) start_MenuActivity();
			    }
			};
			menuHandler.postDelayed(menuRun, SPLASH_TIMER);
        }
	}
	
	/**
	 * Defers verifyDatabase and autoDeleteCalendar by 200 ms. canStart is set between them, so it
	 * flips to true only after the database checks have run.
	 */
	private void run_initialTests() {
		if(!timer_started) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					verifyDatabase();
					canStart = true;
					autoDeleteCalendar();
				}
			}, 200);
		}
	}
	
	
	/**
	 * Repairs preferences first. If the preferences check fails, it tries the named backup and
	 * imports preferences only if the restore succeeds, then writes preferences back in either
	 * case. After that, each table whose getter returns null is filled with defaults.
	 */
	private void verifyDatabase() {
		LogTools.printLog("MainActivity", "verifyDatabase()", 1);
		
		if(!StoredProcedures.checkPreferencesData(this)) {
			if(DatabaseTools.restoreDatabase(this, "db_mxb_wsa_bck_a_12", false)) {
				MyPreferences.importPreferencesFromDb(this);
			}
			MyPreferences.savePreferencesToDb(this);
		}
		if(StoredProcedures.getTurniData(this, null)==null) {
			// Four default shifts. Only the first is passed true in the last argument.
			StoredProcedures.insertTurno(this, getResources().getString(R.string.turno_1), "#FF00C400", "10:00", "23:00", "13:30", "off", "default", 6, true);
			StoredProcedures.insertTurno(this, getResources().getString(R.string.turno_2), "#FF3CFFF5", "06:00", "14:00", "04:30", "off", "default", 3, false);
			StoredProcedures.insertTurno(this, getResources().getString(R.string.turno_3), "#FFFF8C00", "14:00", "22:00", "13:00", "off", "default", 2, false);
			StoredProcedures.insertTurno(this, getResources().getString(R.string.turno_4), "#FFFF3CAE", "22:00", "06:00", "21:00", "off", "default", 1, false);
		}
		if(StoredProcedures.getPriorityData(this, null)==null) {
			// Nine priority levels, 1 to 9, each with an ARGB hex color.
			StoredProcedures.insertPriorita(this, 1, getResources().getString(R.string.prio_1), "#FFFF0000", "default");
			StoredProcedures.insertPriorita(this, 2, getResources().getString(R.string.prio_2), "#FFFFBF00", "default");
			StoredProcedures.insertPriorita(this, 3, getResources().getString(R.string.prio_3), "#FFFFFF00", "default");
			StoredProcedures.insertPriorita(this, 4, getResources().getString(R.string.prio_4), "#FF8AFF78", "default");
			StoredProcedures.insertPriorita(this, 5, getResources().getString(R.string.prio_5), "#FF78FFD2", "default");
			StoredProcedures.insertPriorita(this, 6, getResources().getString(R.string.prio_6), "#FF0000FF", "default");
			StoredProcedures.insertPriorita(this, 7, getResources().getString(R.string.prio_7), "#FF009CC3", "default");
			StoredProcedures.insertPriorita(this, 8, getResources().getString(R.string.prio_8), "#FF78F8FF", "default");
			StoredProcedures.insertPriorita(this, 9, getResources().getString(R.string.prio_9), "#FFF0F0F0", "default");
		}
		if(StoredProcedures.getSetTurniData(this, null)==null) {			
			// The single default set takes the layout background currently stored in preferences.
			StoredProcedures.insertOrUpdateSetTurniData(this, new SetTurniData(getResources().getString(R.string.set_turni_default_set_name), Pref.getSettingLayoutBackground(), true));
		}
		if(StoredProcedures.getFestivitaData(this, null)==null) StoredProcedures.resetFestivitaToDefault(this);
		F.checkDbProjection();
	}
	
	
	/**
	 * Deletes old day entries. A setting of 0 disables it. With 3, the calendar moves back three
	 * months and is formatted as yyyyMMdd, and that cutoff becomes the last path segment of the
	 * day URI. The toast appears only when a deletion is issued.
	 */
	private void autoDeleteCalendar() {
		int months = Pref.getSettingAutoDelete();
		if(months!=0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_reset_note_reset_toast), Toast.LENGTH_LONG).show();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			GregorianCalendar cal = new GregorianCalendar();
			cal.add(Calendar.MONTH, months*-1);
			String prevDay = formatter.format(cal.getTime()).toString();
			Uri todoUri = Uri.parse(ListProvider.GIORNO_CONTENT_URI + "/" + prevDay);
			getContentResolver().delete(todoUri, null, null);
		}
	}
	
	/**
	 * Builds the 15th of the previous month and the 15th of the next month, then deletes days and
	 * notes from the previous cutoff URI where giorno is on or after the next date.
	 */
	private void demo_autoDeleteCalendar() {
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_reset_note_reset_toast), Toast.LENGTH_LONG).show();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		GregorianCalendar cal = new GregorianCalendar();
		int currentMonth = cal.get(Calendar.MONTH)+1;
		int currentYear = cal.get(Calendar.YEAR);
		
		int prevMonth = currentMonth-1;
		int prevYear = currentYear;
		// In month 1 the previous month becomes 12 of the prior year.
		if(prevMonth==0) {
			prevMonth = 12;
			prevYear--;
		}
		// Calendar months are 0-based, hence the -1. Day 15 exists in every month, so set never
		// rolls into another month.
		cal.set(prevYear, prevMonth-1, 15);
		String prevDay = formatter.format(cal.getTime()).toString();
		
		int nextMonth = currentMonth+1;
		int nextYear = currentYear;
		// In month 12 the next month becomes 1 of the following year.
		if(nextMonth==13) {
			nextMonth = 1;
			nextYear++;
		}
		cal.set(nextYear, nextMonth-1, 15);
		String nextDay = formatter.format(cal.getTime()).toString();
		
		// This is a string comparison. It matches date order only because yyyyMMdd sorts the same
		// way lexically.
		String where = "giorno>='"+nextDay+"'";
		Uri todoUri = Uri.parse(ListProvider.GIORNO_CONTENT_URI + "/" + prevDay);		
		getContentResolver().delete(todoUri, where, null);
		
		where = "giorno>='"+nextDay+"'";
		todoUri = Uri.parse(ListProvider.NOTA_CONTENT_URI + "/" + prevDay);		
		getContentResolver().delete(todoUri, where, null);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);		
		icicle.putBoolean("timer_started", timer_started);
	}
	
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	/**
	 * Fires for any request code and result, so returning from MenuActivity closes the launcher
	 * after the widgets are updated.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		updateWidget();
		finish();
	}
	

	public void start_MenuActivity() {
		// Skips the launch when the activity is already closing. removeCallbacks drops a pending
		// menuRun, so a direct call cannot be followed by a second, delayed launch.
		if(!this.isFinishing()) {
	        menuActivity_started = true;
	        menuHandler.removeCallbacks(menuRun);
			Bundle bundle = getIntent().getExtras();
			Intent intent = new Intent(this, MenuActivity.class);	        
	        if(bundle!=null) {
	        	int caller = 0;
            	// The caller defaults to 0, which matches no ID, so an intent without a caller
            	// forwards no goto, data or id extras.
            	if(bundle.containsKey("caller"+getPackageName())) caller = bundle.getInt("caller"+getPackageName());
	        	// Only widget and notification launches pass their navigation extras through.
	        	// Every key carries the package name as a suffix.
	        	if(caller==WIDGET_ACTIVITY_ID || caller==NOTIFICATION_ICON_ID) {
	            	if(bundle.containsKey("goto"+getPackageName())) intent.putExtra("goto"+getPackageName(), bundle.getInt("goto"+getPackageName()));
	            	if(bundle.containsKey("data"+getPackageName())) intent.putExtra("data"+getPackageName(), bundle.getString("data"+getPackageName()));
	            	if(bundle.containsKey("id"+getPackageName())) intent.putExtra("id"+getPackageName(), bundle.getInt("id"+getPackageName()));
	        	}
	        }
	        if(reset_preferences>0) intent.putExtra("reset"+getPackageName(), reset_preferences);
	        startActivityForResult(intent, MENU_ACTIVITY_ID);
		}
	}
	

	/**
	 * Opens the day list for the given day and passes MENU_ACTIVITY_ID as its caller.
	 */
	public void start_ListGiorniActivity(String day) {
		Intent intent = new Intent(this, ListGiorniActivity.class);
		intent.putExtra("data"+getPackageName(), day);
		intent.putExtra("caller"+getPackageName(), MENU_ACTIVITY_ID);
		startActivityForResult(intent, LIST_GIORNI_ACTIVITY_ID);
	}
	

	public void start(View v){
	}
	
	
	/**
	 * Both quit_app and hide_app only finish this activity.
	 */
	public void quit_app(){
	    finish();
	}
	
	public void hide_app(){
		finish();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
		// Releases the objects set up by the license checker.
		if(lt!=null) lt.destroyLicenseObjects();
	}
	
	private void updateWidget() {
		WidgetFunctions.updateAllWidget(this, null, "MainActivity");
	}
	
	
	/**
	 * Runs on the UI thread so it can be called from any thread. A null or empty message leaves
	 * the previous text and only changes visibility.
	 */
	private void showHideMessage(final boolean show, final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(!TextUtils.isEmpty(message)) main_messageTv.setText(message);
				main_messageTv.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	
	
	/***** TRIAL LICENSE *****/
	private void retry_readTrialLicenseDateHttpMessage() {
		// Waits 50 ms before starting a new trial-license request.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				readTrialLicenseDateHttpMessage();
			}
		}, 50);
	}
	
	/**
	 * Starts task 0. Result 1 with a message stores the trial start date and opens the menu.
	 * Result -2 opens the menu at once when a start date is already stored. Otherwise it shows a
	 * dialog where button 2 retries and any other button proceeds. Any other result leaves the
	 * menu unopened. The method always returns true.
	 */
	public boolean readTrialLicenseDateHttpMessage() {
		TrialLicenseHttpTask task = new TrialLicenseHttpTask(MainActivity.this, context, 0, new OnTrialLicenseTaskListener() {
			@Override
			public void onTaskStart(int task_id) { }
			
			@Override
			public void onTaskProgress(int task_id, int progress) { }

			@Override
			public void onTaskCompleted(int task_id, int result, String message) {
				if(result==1 && message!=null) {
					LicenseTools.setTrialStartDate(context, message);
					run_MenuActivity();
				} else if(result==-2) {
					// in questo caso result equivale a codice di errore (-2)
					if(LicenseTools.getTrialStartDate(context)==null) {
						new MsgDialog(MainActivity.this, "7 "+context.getResources().getString(R.string.trial_version_http_title), context.getResources().getString(R.string.trial_version_http_message_no_internet), 5, new OnMsgDialogEventListener() {
							public void onButtonAction(int button_id) {
								if(button_id==2) retry_readTrialLicenseDateHttpMessage();
								else run_MenuActivity();	// in questo caso ho cliccato su CHIUDI
							}
						});
					} else {
						run_MenuActivity();
					}
				}
			}
		});
		// The task receives a single endpoint string.
		task.execute(new String[] { "http://www.license-server.example/mobile/android/registerDevice.asp" });
		return true;
	}
	
	/**
	 * Shows the license message and registers the listener before starting the check. Allow,
	 * don't-allow and cancel all continue to the menu, while upgrade does nothing.
	 */
	private void start_LicenseChecker() {
		showHideMessage(true, getResources().getString(R.string.check_license));
		lt.setLicenseEventListener(new OnLicenseEventListener() {
			public void onAllow(int policyReason) { run_MenuActivity(); }
			
			public void onDontAllow(int policyReason) { run_MenuActivity(); }
			
			public void onUpgrade() { }
			
			public void onCancel() { run_MenuActivity(); }
		});
		lt.startLicenseChecker();
	}
}
