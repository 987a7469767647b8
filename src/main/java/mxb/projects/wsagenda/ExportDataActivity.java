/*
 * Drives a screen with four panels (export, import, backup and Google Calendar sync), chosen by
 * giving focus to a label whose listener calls setCurrentLayout. Export writes shifts, shift
 * alarms, calendar days and notes from StoredProcedures into a fixed text file on a background
 * task. That file can then be shared, or uploaded to a cloud slot once CloudLoginActivity returns
 * credentials. Import reads a chosen or downloaded file section by section, clears existing tables
 * in delete mode, and inserts shifts first, rewriting alarm and day references to the new shift
 * ids before inserting those. Backup and restore go through DatabaseTools. The checkboxes,
 * keepRecords, exportFile_path and dataToImport are shared between the dialogs and the two
 * AsyncTasks.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mxb.projects.gcalendarUtils.GCalendarConfigurator;
import mxb.projects.gcalendarUtils.GCalendarItem;
import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.gcalendarUtils.SelectGCalendarActivity;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.FileTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.UserData;
import mxb.projects.utils.fileChooser.FileChooser;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseBackupInfo;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

/**
 * Activity that is also the click listener for the export, import, share, cloud and backup
 * buttons, each routed through onClick by view id.
 */
public class ExportDataActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the activity itself so anonymous listeners and the inner tasks can pass it where a
	 * Context is needed, since inside them `this` is the listener.
	 */
	private final Context context = this;
	// constants
	private static final String tag = "ExportDataActivity";
	/**
	 * Request code for the file picker; onActivityResult uses it to tell this result apart from
	 * the cloud login and the calendar picker.
	 */
	private static final int FILE_CHOOSER = 0;
	/**
	 * Panel ids kept in currentLayout; a caller can pass one as the int extra "startWithLayout"
	 * followed by the package name to open that panel first.
	 */
	public static final int LAYOUT_EXPORT = 1;
	public static final int LAYOUT_IMPORT = 2;
	public static final int LAYOUT_BACKUP = 3;
	public static final int LAYOUT_SYNC = 4;
	// controls
	private LinearLayout export_data_import_layout;  
	private LinearLayout export_data_export_layout;  
	private LinearLayout export_data_backup_layout;  
	private LinearLayout export_data_sync_layout;  
	private LinearLayout export_data_check_what_layout;  
	private TextView export_data_label_exportBtn;
	private TextView export_data_label_importBtn;
	private TextView export_data_label_backupBtn;
	private TextView export_data_label_syncBtn;
	private Button shareBtn;
	private Button sendToCloudBtn;
	private Button importFromCloudBtn;
	private RadioGroup radio_importType;  
	private RadioButton rb_type_delete;
	private RadioButton rb_type_update;
	private RadioGroup radio_gcal_exportType;
	private RadioButton rb_gcal_type_delete;
	private RadioButton rb_gcal_type_update;
	private CheckBox check_gcalendar_sync;
	private CheckBox check_gcalendar_sync_notes;
	private CheckBox check_gcalendar_sync_alarms;
	private CheckBox shiftChk;
	private CheckBox calendarChk;
	private CheckBox noteChk;
	private Button exportBtn;
	private Button importBtn;
	/**
	 * Last alarm-sync info dialog, stored here when showSyncAlarmsDialog builds it.
	 */
	Dialog dialogInfo;  

	// Variables
	private boolean keepRecords = false;
	/**
	 * Google Calendar export method, copied into the GCalendarConfigurator when a calendar comes
	 * back for export.
	 */
	private int gcal_method = 0;
	/**
	 * Panel currently shown; drives setCurrentLayout, setFocusOnLayout and the help page chosen in
	 * start_HelpActivity.
	 */
	private int currentLayout = LAYOUT_EXPORT;
	private MyPreferences Pref;
	/**
	 * Id of the backup selected in the restore list; it starts at the first entry and changes as
	 * the user taps another item.
	 */
	private int database_backup_file_id = 0;
	/**
	 * Path of the file being imported; set by confirmImportDataAction and read by ImportDataTask
	 * from this field rather than from its execute argument.
	 */
	private String exportFile_path = null;
	/**
	 * Per-section presence flags from ExportData.checkFile, paired in confirmImportDataAction as
	 * index 0 shifts, 1 calendar days and 2 notes.
	 */
	private boolean[] exportFile_what;
	/**
	 * Bulleted list of the sections to import, built for the confirm dialog and reused in the
	 * import progress message.
	 */
	private String dataToImport = null;
	private GoogleCalendarTools gCal;
	/**
	 * Time of a cloud download; set only when a cloud reply is saved, then written to preferences
	 * and cleared when the next import finishes.
	 */
	private String datetime_cloud_update = null;


	/**
	 * Wires every control, restores the saved state or the requested start panel, and greys out
	 * buttons the Limitations checks deny. It ends by focusing the label of the current panel so
	 * that panel is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayTools.setScreenType(this);
		// requestWindowFeature has to run before setContentView; the language is also applied
		// before the layout is inflated.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		setContentView(R.layout.activity_export_data);
		// action for close btn
		ImageView export_data_closeBtn = (ImageView) findViewById(R.id.export_data_closeBtn);
		export_data_closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go_back();
			}
		});
		export_data_import_layout = (LinearLayout) findViewById(R.id.export_data_import_layout);
		export_data_export_layout = (LinearLayout) findViewById(R.id.export_data_export_layout);
		export_data_backup_layout = (LinearLayout) findViewById(R.id.export_data_backup_layout);
		export_data_sync_layout = (LinearLayout) findViewById(R.id.export_data_sync_layout);
		export_data_check_what_layout = (LinearLayout) findViewById(R.id.export_data_check_what_layout);
		export_data_label_exportBtn = (TextView) findViewById(R.id.export_data_label_exportBtn);
		// Panels switch on focus rather than on click: when a label gains focus, its panel is
		// shown, and setFocusOnLayout at the end of onCreate relies on this to show the first
		// panel.
		export_data_label_exportBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setCurrentLayout(LAYOUT_EXPORT);
				}
			}
		});
		export_data_label_importBtn = (TextView) findViewById(R.id.export_data_label_importBtn);
		export_data_label_importBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setCurrentLayout(LAYOUT_IMPORT);
				}
			}
		});
		export_data_label_backupBtn = (TextView) findViewById(R.id.export_data_label_backupBtn);
		export_data_label_backupBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setCurrentLayout(LAYOUT_BACKUP);
				}
			}
		});
		export_data_label_syncBtn = (TextView) findViewById(R.id.export_data_label_syncBtn);
		export_data_label_syncBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setCurrentLayout(LAYOUT_SYNC);
				}
			}
		});
		// setup google calendar
		gCal = new GoogleCalendarTools(this, this);
		Button export_data_google_calendarBtn = (Button) findViewById(R.id.export_data_google_calendarBtn);
		// When this returns false, the sync label is hidden and the sync radio buttons and
		// checkboxes are never looked up, so they stay null.
		boolean enableGCalendar = gCal.setButton_selectGCalendar_forExport(export_data_google_calendarBtn, export_data_sync_layout);
		if (enableGCalendar) {
			// Get radiobuttons from xml file
			radio_gcal_exportType = (RadioGroup) findViewById(R.id.export_data_gcalendar_type_radio);
			rb_gcal_type_delete = (RadioButton) findViewById(R.id.export_data_gcalendar_type_radio_delete);
			rb_gcal_type_update = (RadioButton) findViewById(R.id.export_data_gcalendar_type_radio_update);
			// default choice
			rb_gcal_type_update.setChecked(true);
			// Matches the update button checked above; METHOD_DELETE would match delete.
			this.gcal_method = GCalendarConfigurator.METHOD_UPDATE;

			// controls for google calendar sync
			check_gcalendar_sync = (CheckBox) findViewById(R.id.settings_gcalendar_sync_check);
			check_gcalendar_sync_notes = (CheckBox) findViewById(R.id.settings_gcalendar_sync_notes_check);
			check_gcalendar_sync_alarms = (CheckBox) findViewById(R.id.settings_gcalendar_sync_alarms_check);
			// Each checkbox starts from its stored preference; when LicenseTools.isDemo reports
			// demo mode, a click changes no preference.
			if (GoogleCalendarTools.googleCalendarIsSupported()) {
				// control for calendar
				check_gcalendar_sync.setChecked(GoogleCalendarTools.getPreferenceCalendarSync(this));
				set_gcalendar_sync_check_text(check_gcalendar_sync.isChecked());
				check_gcalendar_sync.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checking does not store the preference at once: it opens the calendar
						// picker with target 1, and the flag becomes true only when a calendar
						// comes back in onActivityResult; unchecking clears the flag and the
						// calendar name immediately.
						if (!LicenseTools.isDemo(context, true, null)) {
							if (((CheckBox) v).isChecked()) {
								start_SelectGCalendarActivity(1);
							} else {
								GoogleCalendarTools.setPreferenceCalendarSync(context, false);
								set_gcalendar_sync_check_text(false);
							}
						}
					}
				});
				check_gcalendar_sync.setVisibility(View.VISIBLE);

				// control for notes
				check_gcalendar_sync_notes.setChecked(GoogleCalendarTools.getPreferenceCalendarSync_forNotes(this));
				set_gcalendar_sync_notes_check_text(check_gcalendar_sync_notes.isChecked());
				check_gcalendar_sync_notes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!LicenseTools.isDemo(context, true, null)) {
							if (((CheckBox) v).isChecked()) {
								// Same flow with target 2, which onActivityResult stores as the
								// notes calendar.
								start_SelectGCalendarActivity(2);
							} else {
								GoogleCalendarTools.setPreferenceCalendarSync_forNotes(context, false);
								set_gcalendar_sync_notes_check_text(false);
							}
						}
					}
				});
				check_gcalendar_sync_notes.setVisibility(View.VISIBLE);

				// control for export alarms
				check_gcalendar_sync_alarms.setChecked(GoogleCalendarTools.getGcalendarExportAlarms(this));
				check_gcalendar_sync_alarms.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!LicenseTools.isDemo(context, true, null)) {						
							// The alarm-export preference follows the checkbox directly; turning
							// it on also shows an explanatory dialog.
							GoogleCalendarTools.setGcalendarExportAlarms(context, ((CheckBox) v).isChecked());
							if (((CheckBox) v).isChecked()) {
								showSyncAlarmsDialog();
							}
						}
					}
				});
				check_gcalendar_sync_alarms.setVisibility(View.VISIBLE);
			} else {  // google calendar not supported
				check_gcalendar_sync.setVisibility(View.GONE);
				check_gcalendar_sync_notes.setVisibility(View.GONE);
			}
		} else {
			export_data_label_syncBtn.setVisibility(View.GONE);
		}

		// Check box
		shiftChk = (CheckBox) findViewById(R.id.export_data_shift_check);
		shiftChk.setChecked(true);    // active by default
		// Calendar export depends on shifts: unchecking shifts also unchecks calendar, and
		// checking calendar re-checks shifts. For example, with both on, unchecking shifts turns
		// both off, and checking calendar turns both back on.
		shiftChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If uncheck turni, then uncheck calendario too
				if (!((CheckBox) v).isChecked()) {
					calendarChk.setChecked(false);
				}	
			}
		});
		calendarChk = (CheckBox) findViewById(R.id.export_data_calendar_check);
		calendarChk.setChecked(true);   // active by default
		calendarChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If check calendario, then check turni too
				if (((CheckBox) v).isChecked() ) {
					shiftChk.setChecked(true);
				}	
			}
		});
		noteChk = (CheckBox) findViewById(R.id.export_data_note_check);
		noteChk.setChecked(true);   // active by default

		// Button
		exportBtn = (Button) findViewById(R.id.export_data_exportBtn);
		exportBtn.setOnClickListener(this);
		importBtn = (Button) findViewById(R.id.export_data_importBtn);
		importBtn.setOnClickListener(this);
		shareBtn = (Button) findViewById(R.id.export_data_shareBtn);
		shareBtn.setOnClickListener(this);
		sendToCloudBtn = (Button) findViewById(R.id.export_data_cloudBtn);
		sendToCloudBtn.setOnClickListener(this);
		importFromCloudBtn = (Button) findViewById(R.id.export_data_import_cloudBtn);
		importFromCloudBtn.setOnClickListener(this);

		Button button_backup_db = (Button) findViewById(R.id.export_data_backup_db);
		button_backup_db.setOnClickListener(this);
		Button button_restore_db = (Button) findViewById(R.id.export_data_restore_db);
		button_restore_db.setOnClickListener(this);

		// import dialog, get radiobuttons from xml file
		radio_importType = (RadioGroup) findViewById(R.id.export_data_import_type_radio);
		rb_type_delete = (RadioButton) findViewById(R.id.export_data_import_type_radio_delete);
		rb_type_update = (RadioButton) findViewById(R.id.export_data_import_type_radio_update);
		// Import starts in delete mode, matching keepRecords starting as false.
		rb_type_delete.setChecked(true);  // DEFAULT DELETE BUTTON IS CHECKED

		// IF COMING BACK FROM BACKGROUND, RESTORE SAVED VALUES
		if (savedInstanceState != null) {
			shiftChk.setChecked(savedInstanceState.getBoolean("shiftChk"));
			calendarChk.setChecked(savedInstanceState.getBoolean("calendarChk"));
			noteChk.setChecked(savedInstanceState.getBoolean("noteChk"));
			keepRecords = savedInstanceState.getBoolean("keepRecords");
			currentLayout = savedInstanceState.getInt("currentLayout");
			if (keepRecords) {
				rb_type_update.setChecked(true);
			} else {
				rb_type_delete.setChecked(true);
			}
			gcal_method = savedInstanceState.getInt("gcal_method");
			// The calendar radio buttons exist only when Google Calendar export was enabled above,
			// hence the null check.
			if (rb_gcal_type_update != null) {
				if (gcal_method == GCalendarConfigurator.METHOD_UPDATE) {
					rb_gcal_type_update.setChecked(true);
				} else {
					rb_gcal_type_delete.setChecked(true);
				}
			}
		} else {
			// the caller may choose the starting layout
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				// The extra key is "startWithLayout" plus the package name, and its value is one
				// of the LAYOUT_ constants.
				if (bundle.containsKey("startWithLayout"+this.getPackageName())) {
					currentLayout = bundle.getInt("startWithLayout"+this.getPackageName());
				}
			}
		}
		// Passing false here only greys the buttons; they keep their listeners, and the same
		// checks run again with true when the buttons are clicked.
		if(!Limitations.canAccessToExport(this, false))  exportBtn.setBackgroundResource(R.drawable.button_shape_list_plain_inactive);
		if(!Limitations.canAccessToImport(this, false))  importBtn.setBackgroundResource(R.drawable.button_shape_list_plain_inactive);
		if(!Limitations.canAccessToCloud(this, false)) 	{
			sendToCloudBtn.setBackgroundResource(R.drawable.button_shape_list_plain_inactive);
			importFromCloudBtn.setBackgroundResource(R.drawable.button_shape_list_plain_inactive);
		}
		// Share and cloud upload are shown only when an exported file already exists.
		checkEnableShareBtn();
		setFocusOnLayout(currentLayout);		
	}

	/**
	 * Adds the chosen sync calendar name on a second line when sync is on, and shows the plain
	 * label otherwise.
	 */
	private void set_gcalendar_sync_check_text(boolean check) {
		if (check) {
			check_gcalendar_sync.setText(getResources().getString(R.string.gcalendar_settings_sync_check)+
					"\n("+GoogleCalendarTools.getPreferenceCalendarName(this)+")");
		} else {
			check_gcalendar_sync.setText(getResources().getString(R.string.gcalendar_settings_sync_check));
		}
	}

	private void set_gcalendar_sync_notes_check_text(boolean check) {
		if (check) {
			check_gcalendar_sync_notes.setText(getResources().getString(R.string.gcalendar_settings_sync_notes_check)+
					"\n("+GoogleCalendarTools.getPreferenceCalendarName_forNotes(this)+")");
		} else {
			check_gcalendar_sync_notes.setText(getResources().getString(R.string.gcalendar_settings_sync_notes_check));
		}
	}


	/**
	 * Requests focus on the label of the panel in currentLayout, which shows that panel through
	 * the label's focus listener; an unknown value leaves focus as it is.
	 */
	private void setFocusOnLayout(int layout_id) {
		switch (currentLayout) {
		case LAYOUT_EXPORT:		export_data_label_exportBtn.requestFocus();    break;   
		case LAYOUT_IMPORT:		export_data_label_importBtn.requestFocus();    break;
		case LAYOUT_BACKUP:	    export_data_label_backupBtn.requestFocus();    break;
		case LAYOUT_SYNC:	    export_data_label_syncBtn.requestFocus();    break;
		default:		break;   
		}
	}

	/**
	 * Records the panel and shows only its section. The what-to-transfer checkboxes appear for
	 * export, import and sync but not for backup, and sync hides the shift box because only
	 * calendar days and notes are copied to Google Calendar.
	 */
	private void setCurrentLayout(int layout_id) {
		currentLayout = layout_id;
		switch (currentLayout) {
		case LAYOUT_EXPORT:		
			export_data_export_layout.setVisibility(View.VISIBLE);
			export_data_check_what_layout.setVisibility(View.VISIBLE);
			shiftChk.setVisibility(View.VISIBLE);  // SHIFTCHK VIENE NASCOSTO IN export_data_sync_layout
			export_data_import_layout.setVisibility(View.GONE);
			export_data_backup_layout.setVisibility(View.GONE);
			export_data_sync_layout.setVisibility(View.GONE);
			export_data_check_what_layout.setVisibility(View.VISIBLE);
			break;   
		case LAYOUT_IMPORT:		
			export_data_import_layout.setVisibility(View.VISIBLE);
			export_data_check_what_layout.setVisibility(View.VISIBLE);
			shiftChk.setVisibility(View.VISIBLE);  // SHIFTCHK VIENE NASCOSTO IN export_data_sync_layout
			export_data_export_layout.setVisibility(View.GONE);
			export_data_backup_layout.setVisibility(View.GONE);
			export_data_sync_layout.setVisibility(View.GONE);
			export_data_check_what_layout.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_BACKUP:		
			export_data_backup_layout.setVisibility(View.VISIBLE);
			export_data_check_what_layout.setVisibility(View.GONE);
			export_data_export_layout.setVisibility(View.GONE);
			export_data_import_layout.setVisibility(View.GONE);
			export_data_sync_layout.setVisibility(View.GONE);
			break;
		case LAYOUT_SYNC:		
			export_data_sync_layout.setVisibility(View.VISIBLE);
			export_data_check_what_layout.setVisibility(View.VISIBLE);
			shiftChk.setVisibility(View.GONE);
			export_data_export_layout.setVisibility(View.GONE);
			export_data_import_layout.setVisibility(View.GONE);
			export_data_backup_layout.setVisibility(View.GONE);
			export_data_check_what_layout.setVisibility(View.VISIBLE);
			break;
		default:		break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:	return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Saves the checkboxes, import mode, calendar method and panel; onCreate reads the same keys
	 * when the bundle is not null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save elements that need not initialize data every time you come back from background
		outState.putBoolean("shiftChk", shiftChk.isChecked());
		outState.putBoolean("calendarChk", calendarChk.isChecked());
		outState.putBoolean("noteChk", noteChk.isChecked());
		outState.putBoolean("keepRecords", keepRecords);
		outState.putInt("gcal_method", gcal_method);
		outState.putInt("currentLayout", currentLayout);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Export, import and both cloud actions run only when the matching Limitations check
		// passes, called here with true; share, backup and restore have no such check.
		switch (v.getId()) {
		case R.id.export_data_exportBtn:
			if( Limitations.canAccessToExport(this, true)) confirmExportDataAction();
			break;
		case R.id.export_data_shareBtn:
			shareData();
			break;
		case R.id.export_data_cloudBtn:
			if( Limitations.canAccessToCloud(this, true)) start_CloudLoginActivity(CloudLoginActivity.MODE_LOGIN_ADMIN);
			break;
		case R.id.export_data_importBtn:
			if( Limitations.canAccessToImport(this, true)) showFileChooser();
			break;
		case R.id.export_data_import_cloudBtn:
			if( Limitations.canAccessToCloud(this, true)) start_CloudLoginActivity(CloudLoginActivity.MODE_LOGIN_GUEST);
			break;
		case R.id.export_data_backup_db:	    confirmBackupDbAction();    break;   
		case R.id.export_data_restore_db:	    selectBackupFileToRestore();    break;
		default:
			break;
		}
	}

	/**
	 * Handles four radio buttons by id: the import pair sets keepRecords and shows a tip, and the
	 * calendar pair sets gcal_method.
	 */
	public void onRGClick(View v) {
		switch (v.getId()) {
		case R.id.export_data_import_type_radio_delete:	keepRecords = false;
		Functions.makeToast(context, getResources().getString(R.string.export_data_import_type_radio_delete_tip));
		break;
		case R.id.export_data_import_type_radio_update:
		Functions.makeToast(context, getResources().getString(R.string.export_data_import_type_radio_update_tip));
		keepRecords = true;
		break;
		case R.id.export_data_gcalendar_type_radio_delete:	gcal_method = GCalendarConfigurator.METHOD_DELETE;
		break;
		case R.id.export_data_gcalendar_type_radio_update:	gcal_method = GCalendarConfigurator.METHOD_UPDATE;
		break;
		default:	break;		}
	}	

	/**
	 * To GO back
	 */
	public void go_back() {
		finish();
	}

	/**
	 * Show confirm message before to export data
	 */
	public void confirmExportDataAction() {
		// With all three boxes cleared there is nothing to export, so only a toast is shown.
		if (!shiftChk.isChecked() && !calendarChk.isChecked() && !noteChk.isChecked()){
			Functions.makeToast(context, getResources().getString(R.string.export_data_message_nothing_to_export));
		} else {
			String dataToExport = "";
			if (shiftChk.isChecked()) { dataToExport += "\n- "+getResources().getString(R.string.export_data_turni);}
			if (calendarChk.isChecked()) { dataToExport += "\n- "+getResources().getString(R.string.export_data_calendar);  }
			if (noteChk.isChecked()) { dataToExport += "\n- "+getResources().getString(R.string.export_data_note);  }

			// When the current shift set is found, its name heads the dialog message; otherwise
			// that line is left out.
			SetTurniData setTurniData = StoredProcedures.getSetTurniData(context, MyPreferences.getSettingCurrentSetTurni(context));

			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getResources().getString(R.string.export_data_confirm_dialog_title))
			.setMessage("" +
					((setTurniData != null) ? 
							getResources().getString(R.string.export_data_confirm_dialog_message_set_turni) +" "+setTurniData.nome+"\n\n" : "") +
							getResources().getString(R.string.export_data_confirm_dialog_message)+"\n\n"+
							getResources().getString(R.string.export_data_confirm_dialog_message_selection) + dataToExport+"\n\n"+
							getResources().getString(R.string.export_data_confirm_dialog_message_filepath)+"\n"+ "MxbRoot/WSAgenda/export"+"/"+"wsa_exported_data.txt"     )
							.setPositiveButton(getResources().getString(R.string.export_data_export), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									// The task reads the checkboxes itself and does not use its
									// string argument.
									ExportDataTask task = new ExportDataTask();
									task.execute(new String[] { "" });
								}
							})
							.setNegativeButton(getResources().getString(R.string.cancel), null).show();
		}
	}


	/**
	 * Show confirm message before to backup the database
	 */
	public void confirmBackupDbAction() {

		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getResources().getString(R.string.confirm_backup_title))
		.setMessage(getResources().getString(R.string.confirm_backup_message)+
				"MxbRoot/WSAgenda/backupDb"+"/"+"db_mxb_wsa_bck_12"+"\n"+     
				getResources().getString(R.string.confirm_backup_message_post))
				.setPositiveButton(getResources().getString(R.string.backup), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Preferences are copied into the database first, so the backup also
						// carries them; restoreDatabase reads them back with
						// importPreferencesFromDb.
						MyPreferences.savePreferencesToDb(context);   // save preferences before backup db 
						DatabaseTools.backupDatabase(context, null, true);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	public void selectBackupFileToRestore() {
		// A null list is reported by a toast. Otherwise index 0 is preselected and its id stored,
		// so pressing restore without tapping an item restores the first listed backup.
		final DatabaseBackupInfo[] itemsInfo = DatabaseTools.getDatabaseBackupList();
		if ( itemsInfo == null) {
			Functions.makeToast(this, "NO BACKUP FILES AVAILABLE");
		} else {

			CharSequence[] items = DatabaseTools.getDatabaseBackupFileDescriptionList(itemsInfo, true);
			database_backup_file_id = itemsInfo[0].id;
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getResources().getString(R.string.select_backup_file_title))
			.setPositiveButton(getResources().getString(R.string.restore), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					confirmRestoreDbAction(database_backup_file_id);
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), null)
			.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					database_backup_file_id = itemsInfo[item].id;
				}
			}).show();
		}
	}


	/**
	 * Show confirm message before to restore db
	 */
	public void confirmRestoreDbAction(final int database_backup_file_id) {

		// Shows the backup's description and file name and asks once more before the database is
		// replaced.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getResources().getString(R.string.confirm_restore_title))
		.setMessage("Backup file: "+DatabaseTools.getDatabaseBackupDescription(database_backup_file_id)+"\n\n"+
				getResources().getString(R.string.confirm_restore_message)+"MxbRoot/WSAgenda/backupDb/"+
				DatabaseTools.getDatabaseBackupFileName(database_backup_file_id)+"\n\n"+
				getResources().getString(R.string.confirm_restore_message_post))
				.setPositiveButton(getResources().getString(R.string.restore), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						restoreDatabase(database_backup_file_id);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	/**
	 * Nothing happens when the id has no file name. Preferences are imported only when the restore
	 * reports success, while the version check and repair run whatever the restore returned.
	 */
	private void restoreDatabase(int database_backup_file_id) {
		String dbname =  DatabaseTools.getDatabaseBackupFileName(database_backup_file_id);
		if (dbname != null) {
			if (DatabaseTools.restoreDatabase(context, dbname, true)) {
				MyPreferences.importPreferencesFromDb(this);   // move data from db to preferences after restore
			}
			if (!MyDatabase.verifyDatabaseVersion(context)) {
				MyDatabase.repairDatabase(context);
			}
		}
	}


	/**
	 * Sends the exported file through Functions.send_message with the share subject and text, and
	 * shows a toast when that call reports failure.
	 */
	private void shareData() {
		if (!Functions.send_message(this, "", 
				getResources().getString(R.string.export_data_share_subject), getResources().getString(R.string.export_data_share_message),
				"MxbRoot/WSAgenda/export/wsa_exported_data.txt", null)) {
			Functions.makeToast(this, getResources().getString(R.string.send_message_failure));
		}

	}

	/**
	 * The mode goes in the "mode"+package extra and comes back in onActivityResult under
	 * MainActivity.CLOUD_LOGIN_ACTIVITY_ID with the same key.
	 */
	private void start_CloudLoginActivity(int mode) {
		Intent intent = new Intent(this, CloudLoginActivity.class);
		intent.putExtra("mode"+getPackageName(), mode);
		startActivityForResult(intent, MainActivity.CLOUD_LOGIN_ACTIVITY_ID);
	}

	/**
	 * Called at creation and after each export, because sharing and uploading both need the
	 * exported file.
	 */
	private void checkEnableShareBtn() {
		if (FileTools.fileExists("MxbRoot/WSAgenda/export/wsa_exported_data.txt")) {
			shareBtn.setVisibility(View.VISIBLE);
			sendToCloudBtn.setVisibility(View.VISIBLE);
		} else {
			shareBtn.setVisibility(View.GONE);
			sendToCloudBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * The picker is limited to .txt files; onActivityResult reads the chosen path from the
	 * "fileSelected" extra.
	 */
	private void showFileChooser() {
		Intent intent = new Intent(this, FileChooser.class);

		ArrayList<String> extensions = new ArrayList<String>();
		extensions.add(".txt");
		intent.putStringArrayListExtra("filterFileExtension", extensions);
		intent.putExtra("mode", 0);
		startActivityForResult(intent, FILE_CHOOSER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three result sources are told apart here: the file picker, the cloud login, and the
		// Google Calendar picker, which gCal.checkActivityResult recognises.
		if (requestCode == FILE_CHOOSER) {
			if (resultCode == RESULT_OK) {
				String fileSelected = data.getStringExtra("fileSelected");
				confirmImportDataAction(fileSelected);
			}
		} else if (requestCode == MainActivity.CLOUD_LOGIN_ACTIVITY_ID && resultCode == RESULT_OK) {
			if (data != null) {
				// Starts from the stored cloud user data and overlays the fields returned by the
				// login screen. Each sender saves userData back to preferences only when its task
				// reports result 1.
				UserData userData = Pref.getSettingCloudUserData();
				userData.user = data.getExtras().getString("user"+getPackageName());
				final int mode = data.getExtras().getInt("mode"+getPackageName());
				// Admin login uploads the exported file to the chosen slot, user creation
				// registers an account, and guest login downloads a slot's data for import.
				if (mode == CloudLoginActivity.MODE_LOGIN_ADMIN) {
					userData.pw = data.getExtras().getString("pw"+getPackageName());
					userData.slot_id = data.getExtras().getInt("slot_id"+getPackageName());
					sendHttpExportFile(userData);
				} else if (mode == CloudLoginActivity.MODE_CREATE_USER) {
					userData.pw = data.getExtras().getString("pw"+getPackageName());
					userData.pw_guest = data.getExtras().getString("pw_guest"+getPackageName());
					sendHttpUserRegistration(userData);
				} else if (mode == CloudLoginActivity.MODE_LOGIN_GUEST) {
					final String pw_guest = data.getExtras().getString("pw_guest"+getPackageName());
					// If the typed guest password equals the stored main password, the stored
					// guest password is left unchanged.
					if (!userData.pw.equals(pw_guest)) userData.pw_guest = pw_guest; // override only if different
					userData.slot_id = data.getExtras().getInt("slot_id"+getPackageName());
					userData.check_for_updates = data.getExtras().getInt("check_updates"+getPackageName());
					sendHttpImportFileRequest(userData);
				}

			}
		} else if (gCal.checkActivityResult(requestCode, resultCode)) {
			GCalendarItem cal = gCal.getActivityResult(data);
			// MODE_FOR_SELECT results come from the sync checkboxes: target 1 stores the main sync
			// calendar and any other target stores the notes calendar. Any other mode exports to
			// the returned calendar.
			if (cal.mode == GoogleCalendarTools.MODE_FOR_SELECT) {
				// it is a request to set a sync calendar 
				if (cal.target == 1) {
					GoogleCalendarTools.setPreferenceCalendarId(context, cal.id);
					GoogleCalendarTools.setPreferenceCalendarName(context, cal.name);
					GoogleCalendarTools.setPreferenceCalendarSync(context, true);
					set_gcalendar_sync_check_text(true);
				} else {
					GoogleCalendarTools.setPreferenceCalendarId_forNotes(context, cal.id);
					GoogleCalendarTools.setPreferenceCalendarName_forNotes(context, cal.name);
					GoogleCalendarTools.setPreferenceCalendarSync_forNotes(context, true);
					set_gcalendar_sync_notes_check_text(true);
				}
				// Refreshes the main checkbox label from the stored flag, whichever target was
				// set.
				set_gcalendar_sync_check_text(GoogleCalendarTools.getPreferenceCalendarSync(context));
			} else {
				// Only calendar days and notes are selected here, together with the delete or
				// update method from the radio group.
				GCalendarConfigurator conf = new GCalendarConfigurator();
				conf.method = gcal_method;
				conf.copy_calendar = calendarChk.isChecked();
				conf.copy_notes = noteChk.isChecked();
				gCal.exportToGCalendar(cal, conf);
			}
		}
		// The superclass call runs for every request code, after the handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Import file
	public void confirmImportDataAction_uiThread(final String filepath) {
		// Posts the call to the UI thread, so code running elsewhere, such as the cloud download
		// callback, can open the confirm dialog.
		runOnUiThread(new Runnable() {
			public void run() {
				confirmImportDataAction(filepath);
			}
		});
	}

	// Import file
	public void confirmImportDataAction(final String filepath) {
		if (!shiftChk.isChecked() && !calendarChk.isChecked() && !noteChk.isChecked()){
			Functions.makeToast(context, getResources().getString(R.string.import_data_message_nothing_to_import));
		} else {
			exportFile_path = filepath;

			// A section counts only if the file contains it and its checkbox is on. For example, a
			// file with shifts and notes, with calendar unchecked, lists shifts and notes; if no
			// section remains, the file is reported as wrong.
			exportFile_what = ExportData.checkFile(exportFile_path);
			dataToImport = "";
			boolean deleteTurni = false;
			if (exportFile_what[0] && shiftChk.isChecked()) {
				dataToImport += "\n- "+getResources().getString(R.string.export_data_turni);
				// deleteTurni becomes true when shifts or calendar days will be imported. It adds
				// a dialog line saying shifts will be deleted or updated, depending on
				// keepRecords.
				deleteTurni = true;
			}
			if (exportFile_what[1] && calendarChk.isChecked()) {
				dataToImport += "\n- "+getResources().getString(R.string.export_data_calendar);  
				deleteTurni = true;
			}
			if (exportFile_what[2] && noteChk.isChecked()) {
				dataToImport += "\n- "+getResources().getString(R.string.export_data_note);  
			}
			if(TextUtils.isEmpty(dataToImport)) {
				Functions.makeToast(this, getResources().getString(R.string.import_data_wrong_file));
			} else {

				// show confirm dialog
				SetTurniData setTurniData = StoredProcedures.getSetTurniData(context, MyPreferences.getSettingCurrentSetTurni(context));
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getResources().getString(R.string.import_data_confirm_dialog_title))
				.setMessage("" +
						((setTurniData != null) ? 
								getResources().getString(R.string.import_data_confirm_dialog_message_set_turni) +" "+setTurniData.nome+"\n\n" : "") +
								getResources().getString(R.string.import_data_confirm_dialog_message)+
								((deleteTurni) ? 
										((keepRecords) ? "\n\n"+getResources().getString(R.string.import_data_confirm_dialog_message_update_shifts) : 
											"\n\n"+getResources().getString(R.string.import_data_confirm_dialog_message_delete_shifts)) : "" )+
											"\n\n"+getResources().getString(R.string.import_data_confirm_dialog_message_selection) + dataToImport+"\n\n"+
											getResources().getString(R.string.import_data_confirm_dialog_message_filepath)+
											"\n"+ exportFile_path)
											.setPositiveButton(getResources().getString(R.string.export_data_import), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													// As with export, the task ignores its array and
													// reads exportFile_path.
													ImportDataTask task = new ImportDataTask();
													task.execute(new String[] { exportFile_path });
												}
											})
											.setNegativeButton(getResources().getString(R.string.cancel), null).show();
			}
		}
	}

	public void start_HelpActivity(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		// HELP_MAIN stays for any value outside the four panels.
		int hlp = HelpActivity.HELP_MAIN;
		switch (currentLayout) {
		// Export and import share the HELP_EXPORT page.
		case LAYOUT_EXPORT:			hlp = HelpActivity.HELP_EXPORT;    break;
		case LAYOUT_IMPORT:			hlp = HelpActivity.HELP_EXPORT;    break;
		case LAYOUT_BACKUP:			hlp = HelpActivity.HELP_BACKUP;    break;
		case LAYOUT_SYNC:			hlp = HelpActivity.HELP_SYNC;    break;
		default:	break;
		}
		intent.putExtra("idx"+getPackageName(), hlp);
		startActivity(intent);
	}


	/**
	 * Writes the export file off the UI thread: a version block, then the selected sections, each
	 * wrapped in start and end tag lines, advancing the progress bar once per record.
	 * doInBackground returns an error text when the file cannot be opened or closed, and an empty
	 * string otherwise.
	 */
	private class ExportDataTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		/**
		 * Progress counter and limit; onPreExecute resets the limit to 1, and each written table
		 * raises it by its row count.
		 */
		int progressCnt = 1;
		int progressMax = 10;

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			ExportData exportData = new ExportData(context);
			boolean res = exportData.openFileForWrite("MxbRoot/WSAgenda/export/wsa_exported_data.txt");
			// If the file cannot be opened, only the error text is returned and nothing is
			// written.
			if (!res) {
				response = "Error creating file";
			} else {
				// The integer in the version block is read back by the import as the format
				// version passed to the record readers.
				exportData.writeHeader("<version>");
				exportData.writeLine(Integer.toString(12));
				exportData.writeHeader("</version>");
				// shift alarm must be written right after shift
				if (shiftChk.isChecked()) { 
					writeTurniData(exportData); 
					writeTurniAlarmData(exportData);
				}
				if (calendarChk.isChecked()) { writeCalendarData(exportData);  }
				if (noteChk.isChecked()) { writeNoteData(exportData);  }

				if (!exportData.closeFileForWrite()) {
					response = "Error writing file";
				}
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			String dataToExport = "";
			if (shiftChk.isChecked()) { dataToExport += "\n- "+getResources().getString(R.string.export_data_turni);}
			if (calendarChk.isChecked()) { dataToExport += "\n- "+getResources().getString(R.string.export_data_calendar);  }
			if (noteChk.isChecked()) { dataToExport += "\n- "+getResources().getString(R.string.export_data_note);  }

			progressDialog = new ProgressDialog(ExportDataActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getResources().getString(R.string.export_data_message_exporting) + "\n"+
					"MxbRoot/WSAgenda/export"+"/"+
					"wsa_exported_data.txt"+ dataToExport+"\n"+getResources().getString(R.string.wait));
			progressDialog.setTitle(getResources().getString(R.string.export_data_confirm_dialog_title));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMax(progressMax); 
			progressDialog.setProgress(progressCnt); 
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelWork();
				}
			});    	  

			// Example: 3 shifts, 2 alarms and 10 days raise the limit to 1+3+2+10 = 16, and the
			// counter, starting at 1, ends at 16.
			progressMax = 1;  // progress max is increased while writing each table
			// An exception from show() is only logged, and doInBackground still runs.
			try {
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Refreshes the share and upload buttons now that the file may exist, then closes
				// the dialog.
				checkEnableShareBtn();
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			progressDialog.setProgress(progressCnt); 
		}

		/**
		 * Sets the counter to the current limit, filling the bar.
		 */
		private void cancelWork() {
			progressCnt = progressMax;
		}

		/**
		 * When a query returns null, its writer adds nothing, not even the tags. Otherwise it
		 * raises the limit by the row count before writing, so each row's step stays within the
		 * bar's maximum.
		 */
		private void writeTurniData(ExportData exportData) {
			// write turni data
			ArrayList<TurniData> turni = StoredProcedures.getTurniData(context, null);
			if (turni != null) {
				exportData.writeHeader("<shift_list>");
				progressMax += turni.size();
				progressDialog.setMax(progressMax); 
				for (int i=0; i<turni.size(); i++) {
					exportData.writeTurno(turni.get(i));
					progressCnt++;
					publishProgress();
				}
				exportData.writeHeader("</shift_list>");
			}
		}

		/**
		 * Alarms get their own section, written only when shifts are selected.
		 */
		private void writeTurniAlarmData(ExportData exportData) {
			// write turni alarm data
			ArrayList<TurniAlarmData> turni = StoredProcedures.getTurniAlarmData(context, null);
			if (turni != null) {
				exportData.writeHeader("<shift_alarms_list>");
				progressMax += turni.size();
				progressDialog.setMax(progressMax); 
				for (int i=0; i<turni.size(); i++) {
					exportData.writeTurnoAlarm(turni.get(i));
					progressCnt++;
					publishProgress();
				}
				exportData.writeHeader("</shift_alarms_list>");
			}
		}

		private void writeCalendarData(ExportData exportData) {
			// write calendar data
			ArrayList<GiorniData> giorni = StoredProcedures.getCalendarData(context, null, null, null);
			if (giorni != null) {
				exportData.writeHeader("<calendar_list>");
				progressMax += giorni.size();
				progressDialog.setMax(progressMax); 
				for (int i=0; i<giorni.size(); i++) {
					exportData.writeGiorno(giorni.get(i));
					progressCnt++;
					publishProgress();
				}
				exportData.writeHeader("</calendar_list>");
			}
		}

		private void writeNoteData(ExportData exportData) {
			// write note data
			ArrayList<NoteData> note = StoredProcedures.getNoteData(context, ListProvider.NOTE_CONTENT_URI);
			if (note != null) {
				exportData.writeHeader("<note_list>");
				progressMax += note.size();
				progressDialog.setMax(progressMax); 
				for (int i=0; i<note.size(); i++) {
					exportData.writeNota(note.get(i));
					progressCnt++;
					publishProgress();
				}
				exportData.writeHeader("</note_list>");
			}
		}

	}

	/**
	 * Reads exportFile_path, splits it into lines and collects the records of the checked sections
	 * into lists. It then backs up the database, clears tables in delete mode, and writes shifts,
	 * alarms, days and notes, rewriting shift ids between those steps. The bar's limit is the
	 * file's line count, and each written record advances it by one.
	 */
	private class ImportDataTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		int progressCnt = 1;
		int progressMax = 10;
		String fileString = null;
		/**
		 * Format version taken from the file's version block; it stays 0 for data lines read
		 * before that block.
		 */
		public int version = 0;

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			fileString = FileTools.readFromFile(exportFile_path);

			// Each line holds one record or one tag.
			String[] records = fileString.split("\n");
			progressMax = records.length;
			progressDialog.setMax(progressMax); 
			int row, i;
			int curDb = -1;
			ArrayList<TurniData> turniArray = new ArrayList<TurniData>();
			ArrayList<TurniAlarmData> turniAlarmArray = new ArrayList<TurniAlarmData>();
			ArrayList<GiorniData> giorniArray = new ArrayList<GiorniData>();
			ArrayList<NoteData> noteArray = new ArrayList<NoteData>();
			// Tag lines set curDb to the section: 0 shifts, 11 alarms, 1 days, 2 notes and 12
			// version. Any closing tag sets -1, so lines outside a section are ignored, and tags
			// are matched with contains, so a tag anywhere in a line counts.
			for (row=0; row<records.length; row++) {
				// Each line is parsed in its own try, so a line that fails is logged and skipped
				// and parsing continues with the next one.
				try {
					if (records[row].contains("<shift_list>")) { curDb = 0; }	
					else if (records[row].contains("<shift_alarms_list>")) { curDb = 11; }	
					else if (records[row].contains("<calendar_list>")) { curDb = 1; }	
					else if (records[row].contains("<note_list>")) 	curDb = 2;	

					else if (records[row].contains("<version>")) curDb = 12;
					else if (records[row].contains("</shift_list>") || records[row].contains("</shift_alarms_list>") || 
							 records[row].contains("</calendar_list>") || records[row].contains("</note_list>") ||
							 records[row].contains("</version>")) {
						curDb = -1;                    
					} else {
						switch (curDb) {
						// Records of an unchecked section are read past but not kept.
						case 0:	if (shiftChk.isChecked()) turniArray.add(ExportData.readTurno(records[row], version));	break;
						case 11: 	if (shiftChk.isChecked()) turniAlarmArray.add(ExportData.readTurnoAlarm(records[row], version));	break;
						case 1:	if (calendarChk.isChecked()) giorniArray.add(ExportData.readGiorno(records[row], version));	break;
						case 2:		if (noteChk.isChecked()) noteArray.add(ExportData.readNota(records[row], version));	break;
						case 12:			version = Integer.parseInt(records[row]);	break; // must be the first record
						default: 	break; 
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Fare un backup db per sicurezza 
			DatabaseTools.backupDatabase(context, "db_mxb_wsa_bck_x_12", false);

			// DELETE RECORDS
			if (!keepRecords) {
				// In delete mode, the shift and alarm tables are emptied only when the file
				// yielded at least one shift, and the day table only when it yielded at least one
				// day; notes are not deleted here.
				if (turniArray.size() > 0) {
					getContentResolver().delete(ListProvider.TURNI_CONTENT_URI, null, null);
					getContentResolver().delete(ListProvider.TURNI_ALARM_CONTENT_URI, null, null);
				}
				if (giorniArray.size() > 0)  getContentResolver().delete(ListProvider.GIORNI_CONTENT_URI, null, null);
			}
			// Every imported day is moved into the currently selected shift set.
			int currentSetTurniId = MyPreferences.getSettingCurrentSetTurni(context);
			// TURNI
			TurniData turno = null;
			boolean[] alarmRemapped = new boolean[turniAlarmArray.size()];
			if (turniArray.size() > 0) {
				for (row=0; row<turniArray.size(); row++) {
					turno = turniArray.get(row);
					// new_id takes the id returned by the add call, or by the update-by-name call
					// in update mode.
					if (!keepRecords)	turno.new_id = StoredProcedures.addRecordTurno(context, turno);   
					else						turno.new_id = StoredProcedures.updateRecordTurnoByName(context, turno);
					progressCnt++;
					publishProgress();   // update progress bar

					// NOW I must change,for the new id of turno, alarms assigned to it
					// IMPORTANT TURNI MUST BE UPDATED BEFORE ALARMS!!! ==================
					for (i=0; i<turniAlarmArray.size(); i++) {
						// alarmRemapped marks alarms already rewritten, so an alarm moved to a new
						// id is not moved again when a later shift has that number as its old id.
						// Example: shift 3 becomes 8 and its alarm's turno_id becomes 8; when old
						// shift 8 is processed later, the flag keeps the alarm on 8.
						if (!alarmRemapped[i] && turniAlarmArray.get(i).turno_id == turno.id) {
							turniAlarmArray.get(i).turno_id = turno.new_id;
							alarmRemapped[i] = true;
						}
					}
					// NOW I must change,for the new id of turno, days assigned to it
					// IMPORTANT TURNI MUST BE UPDATED BEFORE GIORNI!!! ==================
					for (i=0; i<giorniArray.size(); i++) {
						// The set id is assigned on every pass through this loop, so days are
						// reassigned only when at least one shift was read.
						giorniArray.get(i).set_turni_id = currentSetTurniId;
						// new_id works here as a two-bit mark: 1 means turno1_id was rewritten, 2
						// means turno2_id was, 3 means both. Example: a day with turno1_id 5 and
						// turno2_id 7; shift 5 becomes 40, giving turno1_id 40 and new_id 1; shift
						// 7 becomes 41, and since new_id is 1, turno2_id becomes 41 and new_id 3.
						// A slot already rewritten is never matched again by a later shift whose
						// old id equals the new value.
						if ((giorniArray.get(i).new_id == 0 || giorniArray.get(i).new_id == 2) && giorniArray.get(i).turno1_id == turno.id) {
							giorniArray.get(i).turno1_id = turno.new_id;
							giorniArray.get(i).new_id++;
						}
						if ((giorniArray.get(i).new_id == 0 || giorniArray.get(i).new_id == 1) && giorniArray.get(i).turno2_id == turno.id) {
							giorniArray.get(i).turno2_id = turno.new_id;
							giorniArray.get(i).new_id+=2;
						}
					}
				}

				// ALARMS (because IMPORTANT must come after relations with turni!!!)
				if (turniAlarmArray.size() > 0) {
					for (row=0; row<turniAlarmArray.size(); row++) {
						if (!keepRecords)	turniAlarmArray.get(row).new_id = StoredProcedures.addRecordTurnoAlarm(context, turniAlarmArray.get(row));
						else						turniAlarmArray.get(row).new_id = StoredProcedures.updateRecordTurnoAlarmByName(context, turniAlarmArray.get(row));
						progressCnt++;
						publishProgress();   // update progress bar
					}
				}

				// GIORNI (because IMPORTANT must come after relations with turni!!!)
				if (giorniArray.size() > 0) {  
					for (row=0; row<giorniArray.size(); row++) {
						// new_id now takes the database id, replacing the two-bit mark used above.
						if (!keepRecords)	giorniArray.get(row).new_id = StoredProcedures.addRecordGiorno(context, giorniArray.get(row));
						else						giorniArray.get(row).new_id = StoredProcedures.updateRecordGiornoByDay(context, giorniArray.get(row));
						progressCnt++;
						publishProgress();   // update progress bar
					}
				}
			}

			// NOTES
			NoteData note = null;
			// Notes are always added, in delete and update mode alike.
			if (noteArray.size() > 0) {
				for (row=0; row<noteArray.size(); row++) {
					note = noteArray.get(row);
					note.new_id = StoredProcedures.addRecordNota(context, note);
					progressCnt++;
					publishProgress();   // update progress bar
				}
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			// progressMax is still 10 here; doInBackground replaces it with the file's line count.
			progressDialog = new ProgressDialog(ExportDataActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getResources().getString(R.string.import_data_message_importing) + "\n"+
					exportFile_path+ dataToImport +"\n"+getResources().getString(R.string.wait));
			progressDialog.setTitle(getResources().getString(R.string.import_data_confirm_dialog_title));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMax(progressMax); 
			progressDialog.setProgress(progressCnt); 
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelWork();
				}
			});
			try {
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// Only a cloud download sets the timestamp, so only an import after one updates the
			// stored cloud time and clears the updates-available flag.
			if (!TextUtils.isEmpty(datetime_cloud_update)) {
				Pref.setSettingCloudDateTime(datetime_cloud_update);
				datetime_cloud_update = null;
				Pref.setCloudUpdatesAvailable(false);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			progressDialog.setProgress(progressCnt); 
		}

		/**
		 * Sets the counter to the current limit, filling the bar.
		 */
		private void cancelWork() {
			progressCnt = progressMax;
		}


	}

	/**
	 * Send the exported data file to the cloud slot of the user
	 * @param userData cloud user, password and slot
	 * @return true if the request was started
	 */
	public boolean sendHttpExportFile(final UserData userData) {
		// Returns false and shows a toast when the user or password is empty or the exported file
		// cannot be read. Otherwise it starts task 10 and returns true without waiting for the
		// reply.
		boolean started = false;
		if (TextUtils.isEmpty(userData.user) || TextUtils.isEmpty(userData.pw)) {
			Functions.makeToast(context, "User//password error");
		} else {
			final String fileString = FileTools.readFromFile("MxbRoot/WSAgenda/export/wsa_exported_data.txt");
			if (fileString == null) {
				Functions.makeToast(context, getResources().getString(R.string.cloud_export_data_no_file_to_export));
			} else {
				DownloadHttpTask task = new DownloadHttpTask(this, context, 10,
						new OnTaskListener() {
					@Override public void onTaskStart(int task_id) { }
					@Override public void onTaskProgress(int task_id, int progress) { }
					// A reply counts as success only when result is 1 and the text contains
					// "!ok!". With result 1 the user data are saved even when the text reports an
					// error, and other results show the task's result text followed by the reply.
					@Override public void onTaskCompleted(int task_id, int result, String message) {
						if (result == 1 && message != null) {
							if (message.contains("!ok!")) {
								Functions.makeToast(context, getResources().getString(R.string.cloud_export_data_success_message));
							} else {
								Functions.makeToast(context, "ERROR! "+message);
							}
							Pref.setSettingCloudUserData(userData);
						} else {
							String msg = null;
							msg = DownloadHttpTask.getTaskResultString(context, result);
							if (message != null && msg != null) msg += "\n" + message;
							if (msg != null) Functions.makeToast(context, msg);
						}
					}
				});	
				// The file body is sent as parameter "msg", together with user, password and slot.
				task.resetParams();
				task.setParam("u", userData.user);
				task.setParam("p", userData.pw);
				task.setParam("slot", Integer.toString(userData.slot_id));
				task.setParam("msg", fileString);
				task.execute(new String[] {  getResources().getString(R.string.gen_app_web_cloud_send_data)  });		
				started =  true;				
			}
		}
		return started;
	}

	/**
	 * Register a new cloud user; on success the login is opened to send data
	 * @return true if the request was started
	 */
	public boolean sendHttpUserRegistration(final UserData userData) {
		// Rejects empty fields and a guest password equal to the main one. Otherwise it sends the
		// three values, URL-encoded, as a query string with task id 12.
		boolean started = false;
		if (TextUtils.isEmpty(userData.user) || TextUtils.isEmpty(userData.pw) || TextUtils.isEmpty(userData.pw_guest)) {
			Functions.makeToast(context, getResources().getString(R.string.cloud_login_msg_insert_data));
		} else if (userData.pw.equals(userData.pw_guest)) {
			Functions.makeToast(context, getResources().getString(R.string.cloud_login_msg_pw_must_be_different));
		} else {
			DownloadHttpTask task = new DownloadHttpTask(this, context, 12,
					new OnTaskListener() {
				@Override public void onTaskStart(int task_id) { }
				@Override public void onTaskProgress(int task_id, int progress) { }
				@Override public void onTaskCompleted(int task_id, int result, String message) {
					// On success the user data are stored, the count of users created is
					// incremented for this user, and the admin login opens so data can be uploaded
					// next.
					if (result == 1 && message != null) {
						Functions.makeToast(context, getResources().getString(R.string.cloud_user_registration_success_message));
						Pref.setSettingCloudUserData(userData);
						Pref.incrementCloudUsersCreated(userData.user);
						start_CloudLoginActivity(CloudLoginActivity.MODE_LOGIN_ADMIN);
					} else {
						String msg = null;
						msg = DownloadHttpTask.getTaskResultString(context, result);
						if (msg != null) Functions.makeToast(context, msg);
					}
				}
			});	
			String param = "?u="+Uri.encode(userData.user)+"&p="+Uri.encode(userData.pw)+"&pg="+Uri.encode(userData.pw_guest);
			task.execute(new String[] {  getResources().getString(R.string.gen_app_web_cloud_send_user_data)+param  });				
			started = true;
		}
		return started;
	}
	/**
	 * Request the data file stored in a cloud slot; when received it is saved and its import is proposed
	 * @return true if the request was started
	 */
	public boolean sendHttpImportFileRequest(final UserData userData) {
		// started begins true and becomes false only when the user or guest password is missing.
		boolean started = true;
		if (TextUtils.isEmpty(userData.user) || TextUtils.isEmpty(userData.pw_guest)) {
			Functions.makeToast(context, "you miss some data !");
			started = false;
		} else {
			DownloadHttpTask task = new DownloadHttpTask(this, context, 11,
					new OnTaskListener() {
				@Override public void onTaskStart(int task_id) { }
				@Override public void onTaskProgress(int task_id, int progress) { }
				@Override public void onTaskCompleted(int task_id, int result, String message) {
					if (result == 1 && message != null) {
						// The reply carries "&sect;" in place of line breaks. Restoring them is
						// needed because the import splits records on "\n".
						FileTools.writeToFile("MxbRoot/WSAgenda/export/wsa_cloud_imported_data.txt", message.replace("&sect;", "\n"), false);
						// The download time is kept until the import finishes, when ImportDataTask
						// stores it in preferences.
						datetime_cloud_update =  DateTimeTools.getCurrentDate("yyyyMMddkkmmss");
						Pref.setSettingCloudUserData(userData);
						confirmImportDataAction_uiThread("MxbRoot/WSAgenda/export/wsa_cloud_imported_data.txt");   // dialogs must be shown on the UI thread
					} else {
						String msg = null;
						msg = DownloadHttpTask.getTaskResultString(context, result);
						if (msg != null) Functions.makeToast(context, msg);
					}
				}
			});	
			// The guest password is sent as "p", and the slot number is appended without encoding.
			String param = "?u="+Uri.encode(userData.user)+"&p="+Uri.encode(userData.pw_guest)+"&slot="+userData.slot_id;
			task.execute(new String[] {  getResources().getString(R.string.gen_app_web_cloud_get_data)+param  });				
		}
		return started;
	}

	/**
	 * The target (1 for the main calendar, 2 for notes) comes back in GCalendarItem.target and
	 * decides which preferences onActivityResult sets.
	 */
	private void start_SelectGCalendarActivity(int what) {
		// get a calendar to sync with
		Intent intent = new Intent(context, SelectGCalendarActivity.class);
		intent.putExtra("mode"+this.getPackageName(), GoogleCalendarTools.MODE_FOR_SELECT);
		intent.putExtra("target"+this.getPackageName(), what);
		startActivityForResult(intent, GoogleCalendarTools.SELECT_GCALENDAR_ACTIVITY);			

	}

	@SuppressWarnings("deprecation")
	private void showSyncAlarmsDialog() { 
		// Skips the dialog when the activity is finishing; any exception while building or showing
		// it is only logged.
		if(!this.isFinishing()){
			final String title = getResources().getString(R.string.gcalendar_sync_alarms_now_title);
			final String message = getResources().getString(R.string.gcalendar_sync_alarms_now_message)+"\n\n"+   
					getResources().getString(R.string.gcalendar_sync_alarms_message);
			final String posBtnMessage = getResources().getString(R.string.ok);

			try {
				dialogInfo = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message)
				.setPositiveButton(posBtnMessage, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// nothing to do
					}
				})
				.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
