/*
 * Settings screen that loads each stored preference into its widget and writes changes back
 * through MyPreferences as the user edits. Text fields save on every keystroke and again when they
 * lose focus. Checkboxes save on click, and radio buttons save through onRGClick. Pickers for
 * numbers, language, colour, ringtone and Google calendar return their choice through dialog
 * buttons or onActivityResult. Several actions are refused in demo mode by LicenseTools.isDemo. A
 * reset picks a day, deletes that day's records through the content provider, then runs
 * CleanCalendarTask in the background to remove day rows whose shifts no longer exist.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.gcalendarUtils.SelectGCalendarActivity;
import mxb.projects.utils.AdMob;
import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.FileTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.MxColorPicker;
import mxb.projects.utils.NotificationTools;
import mxb.projects.utils.UserData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SettingsActivity
	extends Activity
	implements View.OnClickListener
{

	/**
	 * Log tag for this screen; nothing in this class reads it.
	 */
	public static String tag = "SettingsActivity";
	
	/**
	 * Intent extra keys; onCreate appends the package name to them, following the same "key +
	 * package name" pattern used for every extra this screen sends.
	 */
	public static String EXTRA_NAME = "name";
	public static String EXTRA_LASTNAME = "lastname";

	/**
	 * Kept so that the anonymous listeners below can pass the activity as a Context without
	 * writing SettingsActivity.this.
	 */
	private final Context context = this;
	private Functions F;
	private MyPreferences Pref;
	private RadioGroup radio_startWith;
	private RadioButton rb_note, rb_calendar, rb_menu;
	/**
	 * Background colour string returned by F.setLayoutBackground in onCreate; it is later passed
	 * to Functions.getTextColorForPlainView to choose the title colour.
	 */
	String BG_COLOR;
	private RadioGroup radio_extendedShiftTag;
	private RadioButton rb_extendedShiftIcon, rb_extendedShiftName, rb_extendedShiftHour,
		rb_widget_extendedShiftName, rb_widget_extendedShiftHour, rb_widget_extendedNote;
	private RadioGroup radio_widget_extendedShiftTag;
	private RadioGroup radio_startWeekWith;
	private RadioButton rb_sunday, rb_monday;
	private TextView button_language, text_currency;
	private TextView text_paga_base, text_paga_permessi, text_paga_malattia;
	private TextView button_snooze, button_ringtone_turni;
	private TextView button_alarm_duration, button_alarm_action, button_projection_days, button_delete_msg_log;
	private TextView button_snooze2, button_alarm_duration2, button_alarm_action2;
	private CheckBox check_send_email, check_send_sms;
	private TextView button_show_msg_log, button_settings_test_send_message;
	private CheckBox check_animations;
	private CheckBox check_tips;
	private CheckBox check_screenshot;
	private EditText edit_currency, edit_giorni_ferie_anno, edit_ore_permessi_anno,
		edit_user_name, edit_user_pw, edit_paga_base, edit_paga_permessi, edit_paga_malattia;
	private CheckBox check_auto_delete, check_override_alarm;
	private CheckBox check_alarm_notification;
	private CheckBox check_calendar_notification;
	private CheckBox check_gcalendar_sync, check_gcalendar_sync_notes, check_gcalendar_sync_alarms;
	private CheckBox check_shift_icon, check_note_icon;
	private CheckBox check_calcola_pausa;
	private CheckBox check_settings_show_next_set;
	private Button button_bgColor;
	private RadioGroup radio_pagaBase;
	private RadioButton rb_paga_giorno, rb_paga_ora;
	private RadioGroup radio_pagaPermessi, radio_pagaMalattia;
	private RadioButton rb_paga_permessi_perc, rb_paga_permessi_ora, rb_paga_malattia_perc, rb_paga_malattia_ora;
	private RadioButton rb_calendarType_normal, rb_calendarType_extended, rb_calendarType_agenda;
	private RadioGroup radio_calendarType;
	private RadioGroup radio_set_turni_alarm;
	private RadioButton rb_set_turni_alarm_all, rb_set_turni_alarm_main, rb_set_turni_alarm_current;

	/**
	 * Dialog references are kept in fields so onPause can dismiss whichever ones are open; each
	 * start_ method replaces the reference with a new dialog.
	 */
	MxColorPicker colorDialog;
	Dialog dialogSnooze;
	Dialog dialogProjection;
	Dialog dialogLanguage;
	Dialog dialogInfo;
	Dialog dialogAutoDelete;
	DatePickerDialog dialogResetDate;
	AlertDialog dialogAlertResetDate;
	AlertDialog dialogConfirmResetDate;
	private Spinner language_spinner;
	
	/**
	 * Values for the tipo argument of start_NumberPickerDialog; any value other than
	 * NUMBER_PICKER_SET_SNOOZE is treated as a duration.
	 */
	public static final int NUMBER_PICKER_SET_SNOOZE = 1;
	public static final int NUMBER_PICKER_SET_DURATION = 2;
	/**
	 * The picker's current value between a wheel change and the OK click. The snooze and duration
	 * pickers share this field because only one of them is open at a time.
	 */
	int currentSelection = 0;
	int currentSelection_projectionDays = 0;
	int currentSelection_autoDelete = 0;
	/**
	 * Language picker state. start_LanguagePickerDialog fills these from the stored code, and
	 * CustomOnItemSelectedListener overwrites them each time the spinner selection changes.
	 */
	private int lang_idx = 0;
	private String[] languageArray;
	private String[] languageCodeArray;
	private String currentSelectedLanguage;
	private String currentSelectedLanguageCode;
	
	private SeekBar seek_alarm_volume = null;
	private AudioManager audioManager = null;
	
	AdMob adMob = null;
	Balloon balloon = null;
	/**
	 * Used only for the delayed help balloon. onPause clears its queue; other delays in this class
	 * post on their own local Handler objects.
	 */
	Handler handler = null;
	private UserData userData;
	
	/**
	 * Last address typed in the test-message dialog, reused as the pre-filled text the next time
	 * that dialog opens.
	 */
	String currentTestAddress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must run before any content view is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DisplayTools.setScreenType(this);
		
		// Each call appends the package name to these static strings.
		EXTRA_NAME += this.getPackageName();
		EXTRA_LASTNAME += this.getPackageName();
		
		F = new Functions(this);
		Pref = new MyPreferences(this);
		// Runs before setContentView, so whatever locale it applies is already in force when the
		// layout's strings are inflated.
		Pref.setApplicationLanguage();
		setContentView(R.layout.activity_settings);
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.main_layout);
		// The returned colour string is stored in BG_COLOR for the title colour computed near the
		// end of onCreate.
		BG_COLOR = F.setLayoutBackground(context, layout);

		if(MyPreferences.checkAnimations(context))
		{
			AnimationTools.setAnimationForLayout(layout, 0);
		}

		// **************************************************************
		adInit(getResources().getString(R.string.ad_help_unit_id));
		// A long press on the help icon restarts the help balloons from the first one;
		// showBalloon(true) resets their stored progress first.
		ImageView button_help = (ImageView) findViewById(R.id.button_menu_help);
		button_help.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View arg0)
			{
			    showBalloon(true);
			    return true;
			}
		});
		
		// **************************************************************
		start_showBalloon();

		// The AudioManager is fetched here, but the alarm volume slider below stores its value
		// only in preferences.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// INTENT TURNI
		final ImageView actionBar_back = (ImageView) findViewById(R.id.settings_actionbar_back);
		// Every button from here on shares this activity as its OnClickListener; onClick tells
		// them apart by view id.
		actionBar_back.setOnClickListener(this);
		
		TextView button_setting_turni = (TextView) findViewById(R.id.button_settings_turni);
		button_setting_turni.setOnClickListener(this);

		TextView button_reset_note = (TextView) findViewById(R.id.button_settings_reset_note);
		button_reset_note.setOnClickListener(this);

		TextView button_try_alarm_text = (TextView) findViewById(R.id.button_settings_try_alarm);
		RelativeLayout button_try_alarm = (RelativeLayout) findViewById(R.id.button_settings_try_alarm_layout);
		button_try_alarm.setOnClickListener(this);
		
		TextView button_settings_turni_projection = (TextView) findViewById(R.id.button_settings_turni_projection);
		button_settings_turni_projection.setOnClickListener(this);

		TextView button_backup_db = (TextView) findViewById(R.id.button_settings_backup_db);
		button_backup_db.setOnClickListener(this);

		TextView button_settings_festivita = (TextView) findViewById(R.id.button_settings_festivita);
		button_settings_festivita.setOnClickListener(this);

		button_language = (TextView) findViewById(R.id.button_settings_language); 
		button_language.setOnClickListener(this);
		
		// Each numeric and text field below follows the same pattern: it is filled from
		// preferences, and its setter runs on every keystroke and again on focus loss, so the
		// stored value is current even if focus never leaves the field.
		text_currency = (TextView) findViewById(R.id.settings_currencyTv);
		edit_currency = (EditText) findViewById(R.id.edittext_settings_currency);
		edit_currency.setText(Pref.getSettingCurrency());
		edit_currency.setFocusable(true);
		edit_currency.setFocusableInTouchMode(true);
		edit_currency.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					String cur = edit_currency.getText().toString();
					setCurrentCurrency(cur);
				}
			}
		});
		edit_currency.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// An empty string is ignored by setCurrentCurrency, so clearing the field keeps
				// the previous currency stored rather than storing "".
				setCurrentCurrency(s.toString());
			}
        });

		edit_giorni_ferie_anno = (EditText) findViewById(R.id.edittext_settings_giorni_ferie_anno);
		edit_giorni_ferie_anno.setText(String.valueOf(Pref.getSettingGiorniFerieAnno()));
		edit_giorni_ferie_anno.setFocusable(true);
		edit_giorni_ferie_anno.setFocusableInTouchMode(true);
		edit_giorni_ferie_anno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					setGiorniFerieAnno(edit_giorni_ferie_anno.getText().toString());
				}
			}
		});
		edit_giorni_ferie_anno.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// While the user types, every partial value is saved; an empty field stores 0 and
				// text that is not an integer shows a toast and keeps the old value.
				setGiorniFerieAnno(s.toString());
			}
        });

		edit_ore_permessi_anno = (EditText) findViewById(R.id.edittext_settings_ore_permessi_anno);
		edit_ore_permessi_anno.setText(String.valueOf(Pref.getSettingOrePermessiAnno()));
		edit_ore_permessi_anno.setFocusable(true);
		edit_ore_permessi_anno.setFocusableInTouchMode(true);
		edit_ore_permessi_anno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					setOrePermessiAnno(edit_ore_permessi_anno.getText().toString());
				}
			}
		});
		edit_ore_permessi_anno.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setOrePermessiAnno(s.toString());
			}
        });

		text_paga_base = (TextView) findViewById(R.id.settings_paga_baseTv);
		// The label shows the currency as stored when the screen opened; editing the currency
		// field does not rebuild this text.
		text_paga_base.setText(getResources().getString(R.string.settings_paga_base).toString() +
			" " + Pref.getSettingCurrency() + " ");
		edit_paga_base = (EditText) findViewById(R.id.edittext_settings_paga_base);
		edit_paga_base.setText(String.valueOf(Pref.getSettingPagaBase()));
		edit_paga_base.setFocusable(true);
		edit_paga_base.setFocusableInTouchMode(true);
		edit_paga_base.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					setCurrentPagaBase(edit_paga_base.getText().toString());
				}
			}
		});
		edit_paga_base.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setCurrentPagaBase(s.toString());
			}
        });

		text_paga_permessi = (TextView) findViewById(R.id.settings_paga_permessiTv);
		// setActiveRadioButton later replaces this text through setPagaPermessiText whenever the
		// stored type is 0 or 1.
		text_paga_permessi.setText(getResources().getString(R.string.settings_paga_permessi).toString() +
			" " + Pref.getSettingCurrency() + " " +
			getResources().getString(R.string.ora).toString());
		edit_paga_permessi = (EditText) findViewById(R.id.edittext_settings_paga_permessi);
		edit_paga_permessi.setText(String.valueOf(Pref.getSettingPagaPermessi()));
		edit_paga_permessi.setFocusable(true);
		edit_paga_permessi.setFocusableInTouchMode(true);
		edit_paga_permessi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					setCurrentPagaPermessi(edit_paga_permessi.getText().toString());
				}
			}
		});
		edit_paga_permessi.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setCurrentPagaPermessi(s.toString());
			}
        });
		
		text_paga_malattia = (TextView) findViewById(R.id.settings_paga_malattiaTv);
		text_paga_malattia.setText(getResources().getString(R.string.settings_paga_malattia).toString() +
			" " + Pref.getSettingCurrency() + " " +
			getResources().getString(R.string.ora).toString());
		edit_paga_malattia = (EditText) findViewById(R.id.edittext_settings_paga_malattia);
		edit_paga_malattia.setText(String.valueOf(Pref.getSettingPagaMalattia()));
		edit_paga_malattia.setFocusable(true);
		edit_paga_malattia.setFocusableInTouchMode(true);
		edit_paga_malattia.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					setCurrentPagaMalattia(edit_paga_malattia.getText().toString());
				}
			}
		});
		edit_paga_malattia.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setCurrentPagaMalattia(s.toString());
			}
        });
		
		// One UserData object is shared by both account fields. Each listener changes its own
		// member and then saves the whole object, so the other member keeps the value it last
		// received.
		userData = Pref.getSettingUserData();
		edit_user_name = (EditText) findViewById(R.id.edittext_user_name);
		edit_user_name.setText(userData.user);
		edit_user_name.setFocusable(true);
		edit_user_name.setFocusableInTouchMode(true);
		edit_user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					userData.user = edit_user_name.getText().toString();
					Pref.setSettingUserData(userData);
				}
			}
		});
		edit_user_name.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Saved on every keystroke, so the stored value tracks the field even while it is
				// being edited; onDestroy saves both fields once more.
				userData.user = s.toString();
				Pref.setSettingUserData(userData);
			}
        });
		
		edit_user_pw = (EditText) findViewById(R.id.edittext_user_pw);
		edit_user_pw.setText(userData.pw);
		edit_user_pw.setFocusable(true);
		edit_user_pw.setFocusableInTouchMode(true);
		edit_user_pw.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					userData.pw = edit_user_pw.getText().toString();
					Pref.setSettingUserData(userData);
				}
			}
		});
		edit_user_pw.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				userData.pw = s.toString();
				Pref.setSettingUserData(userData);
			}
        });

		button_bgColor = (Button) findViewById(R.id.button_settings_colors);
		// The button's text is made fully transparent, so only the gradient set by setButtonColor
		// shows.
		button_bgColor.setTextColor(Color.parseColor("#00FFFFFF"));
		button_bgColor.setOnClickListener(this);
		
		TextView button_bgColorTv = (TextView) findViewById(R.id.settings_colorsTv);
		button_bgColorTv.setOnClickListener(this);

		// Passing null makes setButtonColor read the background colour from preferences.
		setButtonColor(button_bgColor,null);

		button_snooze = (TextView) findViewById(R.id.button_settings_snooze);
		button_snooze.setOnClickListener(this);
		button_alarm_duration = (TextView) findViewById(R.id.button_settings_alarm_duration);
		button_alarm_duration.setOnClickListener(this);
		button_alarm_action = (TextView) findViewById(R.id.button_settings_alarm_action);
		button_alarm_action.setOnClickListener(this);
		
		button_snooze2 = (TextView) findViewById(R.id.button_settings_snooze2);
		button_snooze2.setOnClickListener(this);
		button_alarm_duration2 = (TextView) findViewById(R.id.button_settings_alarm_duration2);
		button_alarm_duration2.setOnClickListener(this);
		button_alarm_action2 = (TextView) findViewById(R.id.button_settings_alarm_action2);
		button_alarm_action2.setOnClickListener(this);
		
		button_ringtone_turni = (TextView) findViewById(R.id.button_settings_alarm_turni);
		button_ringtone_turni.setOnClickListener(this);

		button_projection_days = (TextView) findViewById(R.id.button_settings_projection_days);
		button_projection_days.setOnClickListener(this);
		
		button_settings_test_send_message = (TextView) findViewById(R.id.button_settings_test_send_message);
		button_settings_test_send_message.setOnClickListener(this);
		
		button_show_msg_log = (TextView) findViewById(R.id.button_settings_show_message_log);
		button_show_msg_log.setOnClickListener(this);

		button_delete_msg_log = (TextView) findViewById(R.id.button_settings_delete_message_log);
		button_delete_msg_log.setOnClickListener(this);

		check_send_sms = (CheckBox) findViewById(R.id.settings_send_sms_check);
		// Boolean settings of this kind are stored as the strings "1" and "0", and any stored
		// value other than "1" shows the box unchecked.
		check_send_sms.setChecked(Pref.getSettingSendSms().equals("1"));
		check_send_sms.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingSendSms("1");
				}
				else
				{
					Pref.setSettingSendSms("0");
				}
			}
		});

		check_send_email = (CheckBox) findViewById(R.id.settings_send_email_check);
		check_send_email.setChecked(Pref.getSettingSendEmail().equals("1"));
		check_send_email.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingSendEmail("1");
				}
				else
				{
					Pref.setSettingSendEmail("0");
				}
			}
		});
		
		check_animations = (CheckBox) findViewById(R.id.settings_animations_check);
		check_animations.setChecked(Pref.getSettingAnimations().equals("1"));
		check_animations.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingAnimations("1");
				}
				else
				{
					Pref.setSettingAnimations("0");
				}
			}
		});
		
		check_tips = (CheckBox) findViewById(R.id.settings_tips_check);
		check_tips.setChecked(Pref.getSettingTips().equals("1"));
		check_tips.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingTips("1");
				}
				else
				{
					Pref.setSettingTips("0");
				}
			}
		});
		
		check_screenshot = (CheckBox) findViewById(R.id.settings_screenshot_check);
		check_screenshot.setChecked(Pref.getSettingScreenshotForReport().equals("1"));
		check_screenshot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingScreenshotForReport("1");
				}
				else
				{
					Pref.setSettingScreenshotForReport("0");
				}
			}
		});
		
		check_auto_delete = (CheckBox) findViewById(R.id.settings_auto_delete_check);
		// Stored as a number of months, where 0 means off; the box is checked whenever the value
		// is above 0.
		check_auto_delete.setChecked(Pref.getSettingAutoDelete() > 0);
		check_auto_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
		        // When demo mode is active nothing is saved here. Checking the box opens the month
		        // picker, whose Cancel unchecks the box again, and whose OK saves the months and
		        // redraws the box through setButtonAutoDelete.
		        if (!LicenseTools.isDemo(context, true, null))
		        {
					if (((CheckBox) v).isChecked())
					{
						start_AutoDeleteMonthPickerDialog(v);
					}
					else
					{
						Pref.setSettingAutoDelete(0);
						setButtonAutoDelete();
					}
		        }
			}
		});
		
		// GOOGLE CALENDAR
		
		check_gcalendar_sync = (CheckBox) findViewById(R.id.settings_gcalendar_sync_check);
		check_gcalendar_sync_notes = (CheckBox) findViewById(R.id.settings_gcalendar_sync_notes_check);
		check_gcalendar_sync_alarms = (CheckBox) findViewById(R.id.settings_gcalendar_sync_alarms_check);
		// On devices without Google Calendar support the three sync boxes are hidden and get no
		// listeners; the colouring code later guards on the same check before touching them.
		if(GoogleCalendarTools.googleCalendarIsSupported())
		{
			// turni
			check_gcalendar_sync.setChecked(GoogleCalendarTools.getPreferenceCalendarSync(this));
			// When sync is on, the checkbox text also shows the name of the chosen calendar.
			set_gcalendar_sync_check_text(check_gcalendar_sync.isChecked());
			check_gcalendar_sync.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
			        if (!LicenseTools.isDemo(context, true, null))
			        {
						if (((CheckBox) v).isChecked())
						{
							// Checking the box does not turn sync on. The preference is set to
							// true only in onActivityResult, once a calendar comes back with
							// request code SELECT_GCALENDAR_ACTIVITY and target 1.
							start_SelectGCalendarActivity(1);
						}
						else
						{
							GoogleCalendarTools.setPreferenceCalendarSync(context, false);
							set_gcalendar_sync_check_text(false);
						}
			        }
				}
			});
			check_gcalendar_sync.setVisibility(View.VISIBLE);
			
			// notes
			check_gcalendar_sync_notes.setChecked(GoogleCalendarTools.getPreferenceCalendarSync_forNotes(this));
			// Notes use their own calendar id, name and sync flag; the picker is sent out with
			// target 2, and onActivityResult sends every target other than 1 to the notes branch.
			set_gcalendar_sync_notes_check_text(check_gcalendar_sync_notes.isChecked());
			check_gcalendar_sync_notes.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
			        if (!LicenseTools.isDemo(context, true, null))
			        {
						if (((CheckBox) v).isChecked())
						{
							start_SelectGCalendarActivity(2);
						}
						else
						{
							GoogleCalendarTools.setPreferenceCalendarSync_forNotes(context, false);
							set_gcalendar_sync_notes_check_text(false);
						}
			        }
				}
			});
			check_gcalendar_sync_notes.setVisibility(View.VISIBLE);

			// alarms
			check_gcalendar_sync_alarms.setChecked(GoogleCalendarTools.getGcalendarExportAlarms(this));
			// Unlike the two sync boxes, the alarm-export flag is stored immediately on click,
			// before the explanatory dialog opens.
			check_gcalendar_sync_alarms.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
			        if (!LicenseTools.isDemo(context, true, null))
			        {
						GoogleCalendarTools.setGcalendarExportAlarms(context, ((CheckBox) v).isChecked());
						if(((CheckBox) v).isChecked())
						{
							showSyncAlarmsDialog();
						}
			        }
				}
			});
			check_gcalendar_sync_alarms.setVisibility(View.VISIBLE);
		}
		else
		{
			check_gcalendar_sync.setVisibility(View.GONE);
			check_gcalendar_sync_notes.setVisibility(View.GONE);
			check_gcalendar_sync_alarms.setVisibility(View.GONE);
		}
		
		radio_set_turni_alarm = (RadioGroup) findViewById(R.id.settings_set_turni_alarm_radio);
		rb_set_turni_alarm_all = (RadioButton) findViewById(R.id.settings_set_turni_alarm_all);
		rb_set_turni_alarm_main = (RadioButton) findViewById(R.id.settings_set_turni_alarm_main);
		rb_set_turni_alarm_current = (RadioButton) findViewById(R.id.settings_set_turni_alarm_current);
		
		
		check_override_alarm = (CheckBox) findViewById(R.id.settings_override_alarm_check);
		// checkOverrideAlarm reads the preference as a boolean, while the listener below writes it
		// as the string "1" or "0".
		check_override_alarm.setChecked(Pref.checkOverrideAlarm());
		check_override_alarm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingOverrideAlarm("1");
				}
				else
				{
					Pref.setSettingOverrideAlarm("0");
				}
			}
		});
					
		check_alarm_notification = (CheckBox) findViewById(R.id.settings_alarm_notification_check);
		check_alarm_notification.setChecked(Pref.checkAlarmNotification());
		check_alarm_notification.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingAlarmNotification("1");
					// The same notification id is passed to updateNotification and
					// removeNotification, so the notification shown when the box is checked is the
					// one removed when it is cleared.
					NotificationTools.updateNotification(context, 1971,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.notification_alarm_is_active), 1, true);
				}
				else
				{
					Pref.setSettingAlarmNotification("0");
					NotificationTools.removeNotification(context, 1971);
				}
			}
		});
		
		check_calendar_notification = (CheckBox) findViewById(R.id.settings_calendar_notification_check);
		check_calendar_notification.setChecked(Pref.checkCalendarNotification());
		check_calendar_notification.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingCalendarNotification("1");
					// This notification uses a separate id from the alarm one, so both can be
					// shown and removed on their own.
					NotificationTools.updateNotification(context, 1972,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.notification_alarm_is_active), 1, true);
				}
				else
				{
					Pref.setSettingCalendarNotification("0");
					NotificationTools.removeNotification(context, 1972);
				}
			}
		});
				
		check_shift_icon = (CheckBox) findViewById(R.id.settings_shift_icon_check);
		check_shift_icon.setChecked(Pref.checkShiftIcon());
		check_shift_icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingShiftIcon("1");
				}
				else
				{
					Pref.setSettingShiftIcon("0");
				}
			}
		});
		
		check_note_icon = (CheckBox) findViewById(R.id.settings_note_icon_check);
		check_note_icon.setChecked(Pref.checkNoteIcon());
		check_note_icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Pref.setSettingNoteIcon("1");
				}
				else
				{
					Pref.setSettingNoteIcon("0");
				}
			}
		});
		
		check_calcola_pausa = (CheckBox) findViewById(R.id.settings_calcola_pausa_check);
		// Like show-next-set below, this preference is stored as a boolean instead of the "1"/"0"
		// strings used by the other checkboxes.
		check_calcola_pausa.setChecked(Pref.getSettingCalcolaOrePausaInReport());
		check_calcola_pausa.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Pref.setSettingCalcolaOrePausaInReport(((CheckBox) v).isChecked());
			}
		});
		
		check_settings_show_next_set = (CheckBox) findViewById(R.id.settings_show_next_set_check);
		check_settings_show_next_set.setChecked(Pref.getSettingShowNextSet());
		check_settings_show_next_set.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Pref.setSettingShowNextSet(((CheckBox) v).isChecked());
			}
		});

		seek_alarm_volume = (SeekBar)findViewById(R.id.settings_alarm_volume_seek);
		// The slider runs from 0 to 10 and each move is stored as the alarm volume; the stream
		// argument is passed in, but initBar does not use it.
		initBar(seek_alarm_volume, AudioManager.STREAM_ALARM, Pref.getSettingAlarmVolume());

		// RADIO BUTTONS        
		radio_startWith = (RadioGroup) findViewById(R.id.settings_start_with_radio);
		// All radio buttons are looked up before setActiveRadioButton runs, because that method
		// checks them from preferences and relabels the leave and sick pay texts.
		rb_note = (RadioButton) findViewById(R.id.settings_start_with_radio_note);
		rb_calendar = (RadioButton) findViewById(R.id.settings_start_with_radio_calendar);
		rb_menu = (RadioButton) findViewById(R.id.settings_start_with_radio_menu);

		radio_extendedShiftTag = (RadioGroup) findViewById(R.id.settings_extended_shift_tag_radio);
		rb_extendedShiftIcon = (RadioButton) findViewById(R.id.settings_extended_shift_icon_radio);
		rb_extendedShiftName = (RadioButton) findViewById(R.id.settings_extended_shift_name_radio);
		rb_extendedShiftHour = (RadioButton) findViewById(R.id.settings_extended_shift_hour_radio);
		
		radio_widget_extendedShiftTag = (RadioGroup) findViewById(R.id.settings_widget_extended_shift_tag_radio);
		rb_widget_extendedNote = (RadioButton) findViewById(R.id.settings_widget_extended_note_radio);
		rb_widget_extendedShiftName = (RadioButton) findViewById(R.id.settings_widget_extended_shift_name_radio);
		rb_widget_extendedShiftHour = (RadioButton) findViewById(R.id.settings_widget_extended_shift_hour_radio);
		
		radio_startWeekWith = (RadioGroup) findViewById(R.id.settings_start_week_with_radio);
		rb_sunday = (RadioButton) findViewById(R.id.settings_start_week_with_sunday_radio);
		rb_monday = (RadioButton) findViewById(R.id.settings_start_week_with_monday_radio);
		
		radio_pagaBase = (RadioGroup) findViewById(R.id.settings_paga_base_radio);
		rb_paga_ora = (RadioButton) findViewById(R.id.settings_paga_base_radio_ora);
		rb_paga_giorno = (RadioButton) findViewById(R.id.settings_paga_base_radio_giorno);
		
		radio_pagaPermessi = (RadioGroup) findViewById(R.id.settings_paga_permessi_radio);
		rb_paga_permessi_ora = (RadioButton) findViewById(R.id.settings_paga_permessi_ora_radio);
		rb_paga_permessi_perc = (RadioButton) findViewById(R.id.settings_paga_permessi_perc_radio);

		radio_pagaMalattia = (RadioGroup) findViewById(R.id.settings_paga_malattia_radio);
		rb_paga_malattia_ora = (RadioButton) findViewById(R.id.settings_paga_malattia_ora_radio);
		rb_paga_malattia_perc = (RadioButton) findViewById(R.id.settings_paga_malattia_perc_radio);

		radio_calendarType = (RadioGroup) findViewById(R.id.settings_calendar_type_radio);
		rb_calendarType_normal = (RadioButton) findViewById(R.id.settings_calendar_type_normal_radio);
		rb_calendarType_extended = (RadioButton) findViewById(R.id.settings_calendar_type_extended_radio);
		rb_calendarType_agenda = (RadioButton) findViewById(R.id.settings_calendar_type_agenda_radio);

		setActiveRadioButton();
		
		// Each alarm setting has two sets of buttons, id 1 and id 2, and every text helper is
		// called once for each id.
		setButtonRingtoneText();
		setButtonSnoozeText(1);
		setButtonSnoozeText(2);
		setButtonAlarmDurationText(1);
		setButtonAlarmDurationText(2);
		setButtonAlarmActionText(1);
		setButtonAlarmActionText(2);
		setButtonProjectionDaysText();
		setButtonAutoDelete();
		
		// Each settings category title toggles the visibility of its content layout, and every
		// layout starts collapsed.
		final LinearLayout settings_category_turni_layout = (LinearLayout)findViewById(R.id.settings_category_turni_layout);
		TextView settings_category_turni_title = (TextView)findViewById(R.id.settings_category_turni_title);
		settings_category_turni_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(settings_category_turni_layout.getVisibility() == View.VISIBLE)
				{
					settings_category_turni_layout.setVisibility(View.GONE);
				}
				else
				{
					settings_category_turni_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		settings_category_turni_layout.setVisibility(View.GONE);
		
		final LinearLayout settings_category_report_layout = (LinearLayout)findViewById(R.id.settings_category_report_layout);
		TextView settings_category_report_title = (TextView)findViewById(R.id.settings_category_report_title);
		settings_category_report_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(settings_category_report_layout.getVisibility() == View.VISIBLE)
				{
					settings_category_report_layout.setVisibility(View.GONE);
				}
				else
				{
					settings_category_report_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		settings_category_report_layout.setVisibility(View.GONE);
		
		final LinearLayout settings_category_maintenance_layout = (LinearLayout)findViewById(R.id.settings_category_maintenance_layout);
		TextView settings_category_maintenance_title = (TextView)findViewById(R.id.settings_category_maintenance_title);
		settings_category_maintenance_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(settings_category_maintenance_layout.getVisibility() == View.VISIBLE)
				{
					settings_category_maintenance_layout.setVisibility(View.GONE);
				}
				else
				{
					settings_category_maintenance_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		settings_category_maintenance_layout.setVisibility(View.GONE);

		final LinearLayout settings_category_alarm_layout = (LinearLayout)findViewById(R.id.settings_category_alarm_layout);
		TextView settings_category_alarm_title = (TextView)findViewById(R.id.settings_category_alarm_title);
		settings_category_alarm_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(settings_category_alarm_layout.getVisibility() == View.VISIBLE)
				{
					settings_category_alarm_layout.setVisibility(View.GONE);
				}
				else
				{
					settings_category_alarm_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		settings_category_alarm_layout.setVisibility(View.GONE);
		
		final LinearLayout settings_category_send_message_layout = (LinearLayout)findViewById(R.id.settings_category_send_message_layout);
		TextView settings_category_send_message_title = (TextView)findViewById(R.id.settings_category_send_message_title);
		settings_category_send_message_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(settings_category_send_message_layout.getVisibility() == View.VISIBLE)
				{
					settings_category_send_message_layout.setVisibility(View.GONE);
				}
				else
				{
					settings_category_send_message_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		settings_category_send_message_layout.setVisibility(View.GONE);

		final LinearLayout settings_category_preferences_layout = (LinearLayout)findViewById(R.id.settings_category_preferences_layout);
		TextView settings_category_preferences_title = (TextView)findViewById(R.id.settings_category_preferences_title);
		settings_category_preferences_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(settings_category_preferences_layout.getVisibility() == View.VISIBLE)
				{
					settings_category_preferences_layout.setVisibility(View.GONE);
				}
				else
				{
					settings_category_preferences_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		settings_category_preferences_layout.setVisibility(View.GONE);

		final LinearLayout settings_category_calendar_layout = (LinearLayout)findViewById(R.id.settings_category_calendar_layout);
		TextView settings_category_calendar_title = (TextView)findViewById(R.id.settings_category_calendar_title);
		settings_category_calendar_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(settings_category_calendar_layout.getVisibility() == View.VISIBLE)
				{
					settings_category_calendar_layout.setVisibility(View.GONE);
				}
				else
				{
					settings_category_calendar_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		settings_category_calendar_layout.setVisibility(View.GONE);
		
		final LinearLayout settings_category_gcalendar_sync_layout = (LinearLayout)findViewById(R.id.settings_category_gcalendar_sync_layout);
		TextView settings_category_gcalendar_sync_title = (TextView)findViewById(R.id.settings_category_gcalendar_sync_title);
		settings_category_gcalendar_sync_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(settings_category_gcalendar_sync_layout.getVisibility() == View.VISIBLE)
				{
					settings_category_gcalendar_sync_layout.setVisibility(View.GONE);
				}
				else
				{
					settings_category_gcalendar_sync_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		settings_category_gcalendar_sync_layout.setVisibility(View.GONE);
		
		// textColor is chosen between a light and a dark resource colour and is applied to every
		// label, button and field below; the title colour is computed from BG_COLOR through the
		// static helper.
		int textColor = Color.parseColor(F.getTextColorForPlainView(getResources().getString(R.color.button_settings_text_color_light),
			getResources().getString(R.color.button_settings_text_color_dark), true));
		int titleColor = Color.parseColor(Functions.getTextColorForPlainView(context, BG_COLOR,
			getResources().getString(R.color.title_color_light),
			getResources().getString(R.color.title_color_dark), 450, true));
		
		TextView alarm_volumeTv = (TextView)findViewById(R.id.settings_alarm_volumeTv);
		alarm_volumeTv.setTextColor(textColor);
		TextView settings_user_dataTv = (TextView)findViewById(R.id.settings_user_dataTv);
		settings_user_dataTv.setTextColor(textColor);
		TextView settings_user_nameTv = (TextView)findViewById(R.id.settings_user_nameTv);
		settings_user_nameTv.setTextColor(textColor);
		TextView settings_user_pwTv = (TextView)findViewById(R.id.settings_user_pwTv);
		settings_user_pwTv.setTextColor(textColor);
		TextView settings_calendar_type_radioTv = (TextView)findViewById(R.id.settings_calendar_type_radioTv);
		settings_calendar_type_radioTv.setTextColor(textColor);
		TextView button_settings_alarm_details1 = (TextView)findViewById(R.id.button_settings_alarm_details1);
		button_settings_alarm_details1.setTextColor(textColor);
		TextView button_settings_alarm_details2 = (TextView)findViewById(R.id.button_settings_alarm_details2);
		button_settings_alarm_details2.setTextColor(textColor);
		
		TextView settings_extended_start_with_radioTv = (TextView)findViewById(R.id.settings_extended_start_with_radioTv);
		settings_extended_start_with_radioTv.setTextColor(textColor);
		TextView settings_widget_extended_start_with_radioTv = (TextView)findViewById(R.id.settings_widget_extended_start_with_radioTv);
		settings_widget_extended_start_with_radioTv.setTextColor(textColor);
		TextView settings_set_turni_alarmTv = (TextView)findViewById(R.id.settings_set_turni_alarmTv);
		settings_set_turni_alarmTv.setTextColor(textColor);
		TextView settings_ore_permessi_annoTv = (TextView)findViewById(R.id.settings_ore_permessi_annoTv);
		settings_ore_permessi_annoTv.setTextColor(textColor);
		TextView settings_giorni_ferie_annoTv = (TextView)findViewById(R.id.settings_giorni_ferie_annoTv);
		settings_giorni_ferie_annoTv.setTextColor(textColor);
		
		button_settings_test_send_message.setTextColor(textColor);
		button_show_msg_log.setTextColor(textColor);
		button_delete_msg_log.setTextColor(textColor);
		button_language.setTextColor(textColor);
		button_bgColorTv.setTextColor(textColor);
		button_snooze.setTextColor(textColor);
		button_alarm_duration.setTextColor(textColor);
		button_alarm_action.setTextColor(textColor);
		button_snooze2.setTextColor(textColor);
		button_alarm_duration2.setTextColor(textColor);
		button_alarm_action2.setTextColor(textColor);
		button_ringtone_turni.setTextColor(textColor);
		button_projection_days.setTextColor(textColor);
		rb_note.setTextColor(textColor);
		rb_calendar.setTextColor(textColor);
		rb_menu.setTextColor(textColor);
		rb_sunday.setTextColor(textColor);
		rb_monday.setTextColor(textColor);
		
		rb_extendedShiftIcon.setTextColor(textColor);
		rb_extendedShiftName.setTextColor(textColor);
		rb_extendedShiftHour.setTextColor(textColor);
		
		rb_widget_extendedNote.setTextColor(textColor);
		rb_widget_extendedShiftName.setTextColor(textColor);
		rb_widget_extendedShiftHour.setTextColor(textColor);
		
		rb_paga_ora.setTextColor(textColor);
		rb_paga_giorno.setTextColor(textColor);
		rb_paga_permessi_ora.setTextColor(textColor);
		rb_paga_permessi_perc.setTextColor(textColor);
		rb_paga_malattia_ora.setTextColor(textColor);
		rb_paga_malattia_perc.setTextColor(textColor);
		
		check_animations.setTextColor(textColor);
		check_auto_delete.setTextColor(textColor);
		
		rb_set_turni_alarm_all.setTextColor(textColor);
		rb_set_turni_alarm_main.setTextColor(textColor);
		rb_set_turni_alarm_current.setTextColor(textColor);
		
		rb_calendarType_normal.setTextColor(textColor);
		rb_calendarType_extended.setTextColor(textColor);
		rb_calendarType_agenda.setTextColor(textColor);
		
		if(GoogleCalendarTools.googleCalendarIsSupported())
		{
			check_gcalendar_sync.setTextColor(textColor);
			check_gcalendar_sync_notes.setTextColor(textColor);
			check_gcalendar_sync_alarms.setTextColor(textColor);
		}
		
		check_tips.setTextColor(textColor);
		check_screenshot.setTextColor(textColor);
		check_send_sms.setTextColor(textColor);
		check_send_email.setTextColor(textColor);
		text_currency.setTextColor(textColor);
		text_paga_base.setTextColor(textColor);
		text_paga_permessi.setTextColor(textColor);
		text_paga_malattia.setTextColor(textColor);

		check_override_alarm.setTextColor(textColor);
		check_alarm_notification.setTextColor(textColor);
		check_calendar_notification.setTextColor(textColor);
		check_shift_icon.setTextColor(textColor);
		check_note_icon.setTextColor(textColor);
		check_calcola_pausa.setTextColor(textColor);
		check_settings_show_next_set.setTextColor(textColor);
		
		button_setting_turni.setTextColor(textColor);
		button_reset_note.setTextColor(textColor);
		button_try_alarm_text.setTextColor(textColor);
		button_settings_turni_projection.setTextColor(textColor);
		button_backup_db.setTextColor(textColor);
		button_settings_festivita.setTextColor(textColor);
		
		TextView startWithRadioTv = (TextView) findViewById(R.id.settings_start_with_radioTv);
		startWithRadioTv.setTextColor(textColor);
		TextView startWeekWithRadioTv = (TextView) findViewById(R.id.settings_start_week_with_radioTv);
		startWeekWithRadioTv.setTextColor(textColor);

		TextView settings_title = (TextView) findViewById(R.id.settings_title);
		settings_title.setTextColor(titleColor);

		edit_currency.setTextColor(textColor);
		edit_paga_base.setTextColor(textColor);
		edit_paga_permessi.setTextColor(textColor);
		edit_paga_malattia.setTextColor(textColor);
		edit_user_name.setTextColor(textColor);
		edit_user_pw.setTextColor(textColor);
		
		// DEMO
		if(LicenseTools.isDemo())
		{
			// Runs after the general colouring, so the demo colour overrides textColor on the
			// controls that demo mode blocks.
			int demoTextColor = getResources().getColor(R.color.demo_text_color);
			rb_calendar.setTextColor(demoTextColor);
			rb_monday.setTextColor(demoTextColor);
			rb_note.setTextColor(demoTextColor);
			check_auto_delete.setTextColor(demoTextColor);
			button_projection_days.setTextColor(demoTextColor);
			
			rb_extendedShiftIcon.setTextColor(demoTextColor);
			rb_extendedShiftName.setTextColor(demoTextColor);
			rb_extendedShiftHour.setTextColor(demoTextColor);
			
			rb_widget_extendedNote.setTextColor(demoTextColor);
			rb_widget_extendedShiftName.setTextColor(demoTextColor);
			rb_widget_extendedShiftHour.setTextColor(demoTextColor);

			if(GoogleCalendarTools.googleCalendarIsSupported())
			{
				check_gcalendar_sync.setTextColor(demoTextColor);
				check_gcalendar_sync_notes.setTextColor(demoTextColor);
				check_gcalendar_sync_alarms.setTextColor(demoTextColor);
			}
		}
	}// onCreate

	
	/**
	 * The seek bar's range is 0 to progress maximum 10, and each move, user-driven or not, writes
	 * the new value to the alarm volume preference.
	 */
	private void initBar(SeekBar bar, int stream, int progress)
	{
		bar.setMax(10);
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar bar){}
			public void onStartTrackingTouch(SeekBar bar){}
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
			{
				Pref.setSettingAlarmVolume(progress);
			}
		});
	}
	
	/**
	 * With check true, the calendar name from preferences is added on a second line in brackets;
	 * with check false, only the plain label is shown.
	 */
	private void set_gcalendar_sync_check_text(boolean check)
	{
		if(check)
		{
			check_gcalendar_sync.setText(getResources().getString(R.string.gcalendar_settings_sync_check)+
				"\n("+GoogleCalendarTools.getPreferenceCalendarName(this)+")");
		}
		else
		{
			check_gcalendar_sync.setText(getResources().getString(R.string.gcalendar_settings_sync_check));
		}
	}

	private void set_gcalendar_sync_notes_check_text(boolean check)
	{
		if(check)
		{
			check_gcalendar_sync_notes.setText(getResources().getString(R.string.gcalendar_settings_sync_notes_check)+
				"\n("+GoogleCalendarTools.getPreferenceCalendarName_forNotes(this)+")");
		}
		else
		{
			check_gcalendar_sync_notes.setText(getResources().getString(R.string.gcalendar_settings_sync_notes_check));
		}
	}
	
	/**
	 * An empty field counts as "0", so clearing it stores 0. A value that is not an integer, such
	 * as "7.5", throws in Integer.parseInt; the exception is caught, a toast is shown and the
	 * preference keeps its old value. The returned string is the value that was tried.
	 */
	private String setOrePermessiAnno(String ore)
	{
		if(TextUtils.isEmpty(ore))
			ore = "0";
		
		try
		{
			Pref.setSettingOrePermessiAnno(Integer.parseInt(ore));
		} catch (Exception e) {
			e.printStackTrace();
			Functions.makeToast(this, "invalid number format !");
		}

		return ore;
	}

	/**
	 * Same rules as setOrePermessiAnno: empty becomes "0", and input that is not an integer shows
	 * a toast and leaves the stored number unchanged.
	 */
	private String setGiorniFerieAnno(String giorni)
	{
		if(TextUtils.isEmpty(giorni))
			giorni = "0";
		
		try
		{
			Pref.setSettingGiorniFerieAnno(Integer.parseInt(giorni));
		} catch (Exception e) {
			e.printStackTrace();
			Functions.makeToast(this, "invalid number format !");
		}

		return giorni;
	}

	/**
	 * Only non-empty text is stored, so an empty field leaves the last currency in place.
	 */
	private void setCurrentCurrency(String currency)
	{
		if(!TextUtils.isEmpty(currency))
		{
			Pref.setSettingCurrency(currency);
		}
	}

	/**
	 * Parsed as a float, so "12.5" is stored as 12.5. A comma decimal such as "12,5" fails
	 * Float.parseFloat and only shows the toast.
	 */
	private String setCurrentPagaBase(String paga)
	{
		if(TextUtils.isEmpty(paga))
			paga = "0";

		try
		{
			Pref.setSettingPagaBase(Float.parseFloat(paga));
		} catch (Exception e) {
			e.printStackTrace();
			Functions.makeToast(this, "invalid number format !");
		}
		
		return paga;
	}

	/**
	 * The label follows whichever radio button is checked, not the isPercentage argument. With
	 * percentage checked it reads "<label> %"; otherwise it reads "<label> <currency>/<hour
	 * string>".
	 */
	private void setPagaPermessiText(boolean isPercentage)
	{
		if(rb_paga_permessi_perc.isChecked())
		{
			text_paga_permessi.setText(getResources().getString(R.string.settings_paga_permessi).toString() +
				" %");
		}
		else
		{
			text_paga_permessi.setText(getResources().getString(R.string.settings_paga_permessi).toString() +
				" " + Pref.getSettingCurrency() + "/" + getResources().getString(R.string.ora).toString());
		}
	}

	private void setPagaMalattiaText(boolean isPercentage)
	{
		if(rb_paga_malattia_perc.isChecked())
		{
			text_paga_malattia.setText(getResources().getString(R.string.settings_paga_malattia).toString() +
				" %");
		}
		else
		{
			text_paga_malattia.setText(getResources().getString(R.string.settings_paga_malattia).toString() +
				" " + Pref.getSettingCurrency() + "/" + getResources().getString(R.string.ora).toString());
		}
	}

	/**
	 * The pay type is stored together with the amount: 1 when the percentage button is checked, 0
	 * otherwise. Switching the radio button only relabels the text; the new type is saved the next
	 * time this method runs, on a keystroke or on focus loss.
	 */
	private String setCurrentPagaPermessi(String paga)
	{
		if(TextUtils.isEmpty(paga))
			paga = "0";

		try
		{
			Pref.setSettingPagaPermessi(Float.parseFloat(paga),(rb_paga_permessi_perc.isChecked() ? 1:0));
		} catch (Exception e) {
			e.printStackTrace();
			Functions.makeToast(this, "invalid number format !");
		}

		return paga;
	}

	/**
	 * Same as setCurrentPagaPermessi for sick pay: empty input stores 0, and the type stored is 1
	 * when rb_paga_malattia_perc is checked, else 0.
	 */
	private String setCurrentPagaMalattia(String paga)
	{
		if(TextUtils.isEmpty(paga))
			paga = "0";

		try
		{
			Pref.setSettingPagaMalattia(Float.parseFloat(paga),(rb_paga_malattia_perc.isChecked() ? 1:0));
		} catch (Exception e) {
			e.printStackTrace();
			Functions.makeToast(this, "invalid number format !");
		}

		return paga;
	}

	
	/**
	 * Maps stored codes to radio buttons. Start screen: "note" or "calendar", anything else
	 * selects menu. Week start: 1 Sunday, 2 Monday. Shift alarm: 0 main, 2 all, anything else
	 * current. Calendar type: 1 or less normal, 2 extended, 4 agenda. Shift details and widget
	 * details: 0, 1 or 2. A value with no match leaves that group unchanged.
	 */
	public void setActiveRadioButton()
	{
		int intValue;
		String stringValue;

		stringValue = Pref.getSettingStartWith();
		if(stringValue.equals("note"))
			rb_note.setChecked(true);
		else if(stringValue.equals("calendar"))
			rb_calendar.setChecked(true);
		else
			rb_menu.setChecked(true);
		
		intValue = Pref.getSettingStartWeekWith();
		if(intValue == 1)
			rb_sunday.setChecked(true);
		else if(intValue == 2)
			rb_monday.setChecked(true);
		
		intValue = Pref.getSettingPagaBaseTipo();
		if(intValue == 0)
			rb_paga_ora.setChecked(true);
		else if(intValue == 1)
			rb_paga_giorno.setChecked(true);
		
		intValue = Pref.getSettingSetTurniAlarm();
		if(intValue == 0)
			rb_set_turni_alarm_main.setChecked(true);
		else if(intValue == 2)
			rb_set_turni_alarm_all.setChecked(true);
		else
			rb_set_turni_alarm_current.setChecked(true);
		
		intValue = Pref.getSettingPagaPermessiTipo();
		if(intValue == 0)
		{
			rb_paga_permessi_ora.setChecked(true);
			setPagaPermessiText(false);
		}
		else if(intValue == 1)
		{
			rb_paga_permessi_perc.setChecked(true);
			setPagaPermessiText(true);
		}
		
		intValue = Pref.getSettingPagaMalattiaTipo();
		if(intValue == 0)
		{
			rb_paga_malattia_ora.setChecked(true);
			setPagaMalattiaText(false);
		}
		else if(intValue == 1)
		{
			rb_paga_malattia_perc.setChecked(true);
			setPagaMalattiaText(true);
		}

		intValue = Pref.getSettingCalendarType();
		// Stored values 0 and below also select the normal calendar, while 3 or any value above 4
		// leaves no calendar-type button checked.
		if(intValue <= 1)
			rb_calendarType_normal.setChecked(true);
		else if(intValue == 2)
			rb_calendarType_extended.setChecked(true);
		else if(intValue == 4)
			rb_calendarType_agenda.setChecked(true);
		
		intValue = Pref.getSettingCalendarExtendedShiftDetails();
		if(intValue == 0)
			rb_extendedShiftName.setChecked(true);
		else if(intValue == 1)
			rb_extendedShiftHour.setChecked(true);
		else if(intValue == 2)
			rb_extendedShiftIcon.setChecked(true);
			
		intValue = Pref.getSettingWidgetExtendedShiftDetails();
		if(intValue == 0)
			rb_widget_extendedShiftName.setChecked(true);
		else if(intValue == 1)
			rb_widget_extendedShiftHour.setChecked(true);
		else if(intValue == 2)
			rb_widget_extendedNote.setChecked(true);
		
	}// set from preferences
		
	/**
	 * Receives clicks from the radio buttons, matched by view id. The codes written here are the
	 * ones setActiveRadioButton reads back, so the two methods must change together.
	 */
	public void onRGClick(View v)
	{
		switch (v.getId())
		{
			case R.id.settings_paga_base_radio_ora:
				Pref.setSettingPagaBaseTipo(0);
				break;
			case R.id.settings_paga_base_radio_giorno:
				Pref.setSettingPagaBaseTipo(1);
				break;
			// The leave and sick pay type buttons only relabel the text here; the type itself is
			// saved later by setCurrentPagaPermessi or setCurrentPagaMalattia.
			case R.id.settings_paga_permessi_perc_radio:
				setPagaPermessiText(true);
				break;
			case R.id.settings_paga_permessi_ora_radio:
				setPagaPermessiText(false);
				break;
			case R.id.settings_paga_malattia_perc_radio:
				setPagaMalattiaText(true);
				break;
			case R.id.settings_paga_malattia_ora_radio:
				setPagaMalattiaText(false);
				break;
			case R.id.settings_set_turni_alarm_all:
				Pref.setSettingSetTurniAlarm(2);
				break;
			case R.id.settings_set_turni_alarm_main:
				Pref.setSettingSetTurniAlarm(0);
				break;
			case R.id.settings_set_turni_alarm_current:
				Pref.setSettingSetTurniAlarm(1);
				break;
			// In demo mode the week-start and start-screen choices are not saved, whatever the
			// button now shows.
			case R.id.settings_start_week_with_sunday_radio:
		        if (!LicenseTools.isDemo(context, true, null))
		        {
					Pref.setSettingStartWeekWith(1);
		        }
				break;
			case R.id.settings_start_week_with_monday_radio:
		        if (!LicenseTools.isDemo(context, true, null))
		        {
					Pref.setSettingStartWeekWith(2);
		        }
				break;
			// Normal is written as 1, and setActiveRadioButton also treats 0 and below as normal.
			case R.id.settings_calendar_type_normal_radio:
				Pref.setSettingCalendarType(1);
				break;
			case R.id.settings_calendar_type_extended_radio:
				Pref.setSettingCalendarType(2);
				break;
			case R.id.settings_calendar_type_agenda_radio:
				Pref.setSettingCalendarType(4);
				break;
			case R.id.settings_extended_shift_name_radio:
				Pref.setSettingCalendarExtendedShiftDetails(0);
				break;
			case R.id.settings_extended_shift_hour_radio:
				Pref.setSettingCalendarExtendedShiftDetails(1);
				break;
			case R.id.settings_extended_shift_icon_radio:
				Pref.setSettingCalendarExtendedShiftDetails(2);
				break;
			case R.id.settings_widget_extended_shift_name_radio:
				Pref.setSettingWidgetExtendedShiftDetails(0);
				break;
			case R.id.settings_widget_extended_shift_hour_radio:
				Pref.setSettingWidgetExtendedShiftDetails(1);
				break;
			case R.id.settings_widget_extended_note_radio:
				Pref.setSettingWidgetExtendedShiftDetails(2);
				break;
			case R.id.settings_start_with_radio_menu:
		        if (!LicenseTools.isDemo(context, true, null))
		        {
					Pref.setSettingStartWith("menu");
		        }
				break;
			case R.id.settings_start_with_radio_calendar:
		        if (!LicenseTools.isDemo(context, true, null))
		        {
					Pref.setSettingStartWith("calendar");
		        }
				break;
			case R.id.settings_start_with_radio_note:
		        if (!LicenseTools.isDemo(context, true, null))
		        {
					Pref.setSettingStartWith("note");
		        }
				break;
		}// switch
	}// radio button clicked


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	/**
	 * The back menu item leaves the screen the same way as the action bar back icon.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;

		switch (item.getItemId())
		{
			case R.id.setting_action_back:
				go_back();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	
	/*
	 * Gestione buttons
	 */
	public void onClick(View v)
	{
		// Dispatches the shared click listener by view id. The colour label and the colour button
		// both open the colour picker, and the projection-days picker is blocked in demo mode.
		switch (v.getId())
		{
			case R.id.settings_actionbar_back:
				go_back();
				break;
			case R.id.button_settings_language:
				start_LanguagePickerDialog(v);
				break;
			case R.id.button_settings_turni:
				start_ListTurniActivity();
				break;
			case R.id.button_settings_turni_projection:
				start_ProjectionTurniActivity();
				break;
			case R.id.button_settings_projection_days:
		        if (!LicenseTools.isDemo(context, true, null))
		        {
		        	start_ProjectionDaysPickerDialog(v);
		        }
				break;
			case R.id.button_settings_reset_note:
				explainResetCalendar();
				break;
			case R.id.button_settings_backup_db:
				start_ExportDataActivity();
				break;
			case R.id.button_settings_snooze:
				start_NumberPickerDialog(v,NUMBER_PICKER_SET_SNOOZE,1);
				break;
			case R.id.button_settings_alarm_duration:
				start_NumberPickerDialog(v,NUMBER_PICKER_SET_DURATION,1);
				break;
			case R.id.button_settings_alarm_action:
				toggle_alarmAction(1);
				break;
			case R.id.button_settings_snooze2:
				start_NumberPickerDialog(v,NUMBER_PICKER_SET_SNOOZE,2);
				break;
			case R.id.button_settings_alarm_duration2:
				start_NumberPickerDialog(v,NUMBER_PICKER_SET_DURATION,2);
				break;
			case R.id.button_settings_alarm_action2:
				toggle_alarmAction(2);
				break;
			case R.id.button_settings_try_alarm_layout:
				start_alarmActivity();
				break;
			case R.id.button_settings_alarm_turni:
				start_ringtoneDialog(1);
				break;
			case R.id.button_settings_test_send_message:
				start_InputAddressDialog();
				break;
			case R.id.button_settings_show_message_log:
				start_ShowLogFileWindows();
				break;
			case R.id.button_settings_delete_message_log:
				confirmDeleteLogFileAction();
				break;
			case R.id.button_settings_festivita:
				start_ListFestivitaActivity();
				break;
			case R.id.settings_colorsTv:
			case R.id.button_settings_colors:
				start_ColorPickerDialog(v);
				break;
		}
	}// click

	/**
	 * A null color means the stored background colour is used. The stored colour is turned into
	 * gradient colours, and the stroke colour is chosen as light or dark text for that background.
	 */
	private void setButtonColor(Button button, String color)
	{
		String col = color;
		if(color == null)
		{
			col = Pref.getSettingLayoutBackground();
		}
		int[] colors = F.getIntGradientsFromStrings(col,
			getResources().getString(R.color.background_shape_startColor),true);
		// The stroke width is stored as a string resource, so it must hold an integer or
		// Integer.parseInt throws here.
		int strokeWidth = Integer.parseInt(getResources().getString(R.string.button_shape_settings_stroke_width));
		int strokeColor = Color.parseColor(Functions.getTextColorForPlainView(context,
				MyPreferences.getSettingLayoutBackground(context),
				getResources().getString(R.color.text_color_light),
				getResources().getString(R.color.text_color), 450, true));

		button.setBackgroundResource(R.drawable.calendar_button_selector);
		Functions.setBackgroundGradientSample(button,colors,strokeWidth,strokeColor);
	}
	
	/**
	 * Handles two requests: the ringtone picker and the Google calendar picker. Each reads its
	 * result from extras whose keys end with the package name, and each uses the target it sent
	 * out to decide which preference set to update.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result without data is not read for any request, including a cancelled picker.
		if (data != null)
		{
			// target 0 stores the note ringtone and any other value stores the shift ringtone;
			// start_ringtoneDialog sends the target, and the picker returns it.
			if (resultCode == RESULT_OK && requestCode == MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID.intValue())
			{
				if (data != null)
				{
					String chosenRingtone = data.getExtras().getString("ringtone" + this.getPackageName());
					int target = data.getExtras().getInt("target" + this.getPackageName());
					
					if(target == 0)
						Pref.setSettingAlarmNote(chosenRingtone);
					else
						Pref.setSettingAlarmTurni(chosenRingtone);
					
					setButtonRingtoneText();
				}
			}
			else if (resultCode == RESULT_OK && requestCode == GoogleCalendarTools.SELECT_GCALENDAR_ACTIVITY)
			{
				if (data != null)
				{
					// SELECT_GCALENDAR_ACTIVITY must match the request code used in
					// start_SelectGCalendarActivity. The extras carry the chosen calendar's id and
					// name, and the target that was sent out.
					int calendar_id = data.getExtras().getInt("id" + this.getPackageName());
					// calendar_id, name and target are read with the same package-name suffix that
					// start_SelectGCalendarActivity used for its target extra.
					String name = data.getExtras().getString("name" + this.getPackageName());
					int target = data.getExtras().getInt("target" + this.getPackageName());
					
					if(target == 1)
					{
						GoogleCalendarTools.setPreferenceCalendarId(context, calendar_id);
						GoogleCalendarTools.setPreferenceCalendarName(context, name);
						GoogleCalendarTools.setPreferenceCalendarSync(context, true);
						set_gcalendar_sync_check_text(true);
					}
					else
					{
						GoogleCalendarTools.setPreferenceCalendarId_forNotes(context, calendar_id);
						GoogleCalendarTools.setPreferenceCalendarName_forNotes(context, name);
						GoogleCalendarTools.setPreferenceCalendarSync_forNotes(context, true);
						set_gcalendar_sync_notes_check_text(true);
					}
				}
			}
		}
		// The sync checkboxes follow the stored preferences once the picker returns.
		if (requestCode == GoogleCalendarTools.SELECT_GCALENDAR_ACTIVITY && GoogleCalendarTools.googleCalendarIsSupported())
		{
			// Because of this resync, a cancelled picker unchecks the box the user just checked:
			// no data arrives, the sync preference stays false, and setChecked(false) follows.
			check_gcalendar_sync.setChecked(GoogleCalendarTools.getPreferenceCalendarSync(context));
			check_gcalendar_sync_notes.setChecked(GoogleCalendarTools.getPreferenceCalendarSync_forNotes(context));
		}
	}

	/**
	 * Stores a picked colour as the layout background; nothing in this class calls it.
	 */
	public void colorChanged(String key, int color)
	{
		Pref.setSettingLayoutBackground(color);
	}
	
	// switches between snooze (1) and close (2)
	private void toggle_alarmAction(int alarm_details_id)
	{
		// Any stored action other than 2 becomes 2, and 2 becomes 1; so 1 gives 2, 2 gives 1, and
		// 0 gives 2.
		int action = 2;
		if(Pref.getSettingAlarmAction(alarm_details_id) == action)
			action = 1;

		Pref.setSettingAlarmAction(action, alarm_details_id);
		
		setButtonAlarmActionText(alarm_details_id);
	}
	
	
	/**
	 * Shared picker for snooze and duration. The range comes from string resources. Snooze is
	 * stored as minutes in a string, and duration is stored in milliseconds but shown in seconds;
	 * for example a stored 30000 opens the wheel at 30, and OK on 45 stores 45000.
	 */
	public void start_NumberPickerDialog(View view, final int tipo, final int alarm_details_id)
	{
		String  num, tip, titolo;
		final int NP_MIN, NP_MAX;
		
		switch(tipo)
		{
			case NUMBER_PICKER_SET_SNOOZE:
				num = Pref.getSettingAlarmSnooze(alarm_details_id);
				titolo = getResources().getString(R.string.input_alarm_snooze_title);
				tip = getResources().getString(R.string.input_alarm_snooze_tip);
				NP_MIN = Integer.parseInt(getResources().getString(R.string.alarm_snooze_min));
				NP_MAX = Integer.parseInt(getResources().getString(R.string.alarm_snooze_max));
				break;
			default:
				num = Integer.toString(Pref.getSettingAlarmDuration(alarm_details_id)/1000);
				titolo = getResources().getString(R.string.input_alarm_duration_title);
				tip = getResources().getString(R.string.input_alarm_duration_tip);
				NP_MIN = Integer.parseInt(getResources().getString(R.string.alarm_duration_min));
				NP_MAX = Integer.parseInt(getResources().getString(R.string.alarm_duration_max));
				break;
		}
		dialogSnooze = new Dialog(context);
		dialogSnooze.setContentView(R.layout.dialog_number_picker);
		TextView tipTv = (TextView) dialogSnooze.findViewById(R.id.number_picker_tip);
		tipTv.setText(tip);
		dialogSnooze.setTitle(titolo);

		final NumberPicker numberTv = (NumberPicker) dialogSnooze.findViewById(R.id.number_picker_number);
		numberTv.setMinValue(NP_MIN);
		numberTv.setMaxValue(NP_MAX);
		// num must parse as an integer within the resource range, or parseInt throws here.
		numberTv.setValue(Integer.parseInt(num));
		// Seeded from the initial value, so pressing OK without moving the wheel stores the value
		// that was already there.
		currentSelection = numberTv.getValue();
		numberTv.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberTv.setWrapSelectorWheel(true);
		numberTv.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				currentSelection =  newVal;
			}
		});
		
		Button dialogButtonCancel = (Button) dialogSnooze.findViewById(R.id.button_number_picker_cancel);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogSnooze.dismiss();
			}
		});
		Button dialogButton = (Button) dialogSnooze.findViewById(R.id.button_number_picker_ok);
		dialogButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch(tipo)
				{
					case NUMBER_PICKER_SET_SNOOZE:
						Pref.setSettingAlarmSnooze(""+currentSelection, alarm_details_id);
						setButtonSnoozeText(alarm_details_id);
						break;
					default:
						Pref.setSettingAlarmDuration(currentSelection*1000, alarm_details_id);
						setButtonAlarmDurationText(alarm_details_id);
						break;
				}
				dialogSnooze.dismiss();
			}
		});
		dialogSnooze.show();
	}// snooze number picker

	
	/**
	 * OK stores the number of days. After 200 ms it runs F.checkDbProjection on a Handler local to
	 * this click, and shows a please-wait toast.
	 */
	public void start_ProjectionDaysPickerDialog(View view)
	{
		String  tip, titolo;
		final int NP_MIN, NP_MAX;
		
		int num = Pref.getSettingProjectionDays();
		titolo = getResources().getString(R.string.input_projection_days_title);
		tip = getResources().getString(R.string.input_projection_days_tip);
		NP_MIN = Integer.parseInt(getResources().getString(R.string.projection_days_min));
		NP_MAX = Integer.parseInt(getResources().getString(R.string.projection_days_max));

		dialogProjection = new Dialog(context);
		dialogProjection.setContentView(R.layout.dialog_number_picker);
		TextView tipTv = (TextView) dialogProjection.findViewById(R.id.number_picker_tip);
		tipTv.setText(tip);
		dialogProjection.setTitle(titolo);

		final NumberPicker numberTv = (NumberPicker) dialogProjection.findViewById(R.id.number_picker_number);
		numberTv.setMinValue(NP_MIN);
		numberTv.setMaxValue(NP_MAX);
		numberTv.setValue(num);
		currentSelection_projectionDays = numberTv.getValue();
		numberTv.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberTv.setWrapSelectorWheel(true);
		numberTv.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				currentSelection_projectionDays = newVal;
			}
		});
		
		Button dialogButtonCancel = (Button) dialogProjection.findViewById(R.id.button_number_picker_cancel);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogProjection.dismiss();
			}
		});
		
		Button dialogButton = (Button) dialogProjection.findViewById(R.id.button_number_picker_ok);
		dialogButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Pref.setSettingProjectionDays(currentSelection_projectionDays);
				setButtonProjectionDaysText();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						F.checkDbProjection();
					}
				}, 200);
				Toast.makeText(context, getResources().getString(R.string.input_projection_days_wait), Toast.LENGTH_SHORT).show();
				dialogProjection.dismiss();
			}
		});
		dialogProjection.show();
	}// projection days number picker
	
	
	/**
	 * Opened when the auto-delete box is checked. Cancel unchecks the box without saving. OK
	 * stores the month count, and setButtonAutoDelete then checks the box only if that count is
	 * above 0.
	 */
	public void start_AutoDeleteMonthPickerDialog(View view)
	{
		String  tip, titolo;
		final int NP_MIN, NP_MAX;
		
		int num = Pref.getSettingAutoDelete();
		titolo = getResources().getString(R.string.input_auto_delete_title);
		tip = getResources().getString(R.string.input_auto_delete_tip);
		NP_MIN = Integer.parseInt(getResources().getString(R.string.auto_delete_min));
		NP_MAX = Integer.parseInt(getResources().getString(R.string.auto_delete_max));

		dialogAutoDelete = new Dialog(context);
		dialogAutoDelete.setContentView(R.layout.dialog_number_picker);
		TextView tipTv = (TextView) dialogAutoDelete.findViewById(R.id.number_picker_tip);
		tipTv.setText(tip);
		dialogAutoDelete.setTitle(titolo);

		final NumberPicker numberTv = (NumberPicker) dialogAutoDelete.findViewById(R.id.number_picker_number);
		numberTv.setMinValue(NP_MIN);
		numberTv.setMaxValue(NP_MAX);
		numberTv.setValue(num);
		currentSelection_autoDelete = numberTv.getValue();
		numberTv.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberTv.setWrapSelectorWheel(true);
		numberTv.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				currentSelection_autoDelete = newVal;
			}
		});
		
		Button dialogButtonCancel = (Button) dialogAutoDelete.findViewById(R.id.button_number_picker_cancel);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				check_auto_delete.setChecked(false);
				dialogAutoDelete.dismiss();
			}
		});
		
		Button dialogButton = (Button) dialogAutoDelete.findViewById(R.id.button_number_picker_ok);
		dialogButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Pref.setSettingAutoDelete(currentSelection_autoDelete);
				setButtonAutoDelete();
				dialogAutoDelete.dismiss();
			}
		});
		dialogAutoDelete.show();
	}// auto delete months picker


	/**
	 * The stored background must be a string Color.parseColor accepts. OK saves the colour and
	 * restarts the activity, so the whole layout is rebuilt with the new background.
	 */
	public void start_ColorPickerDialog(View view)
	{		
		String color = Pref.getSettingLayoutBackground();
		int initialColor = Color.parseColor(color);
		colorDialog = new MxColorPicker(this, initialColor, new MxColorPicker.OnAmbilWarnaListener()
		{
			@Override
		    public void onOk(MxColorPicker dialog, int color)
			{
				Pref.setSettingLayoutBackground(color);
				restartActivity();
		    }

			@Override
		    public void onCancel(MxColorPicker dialog)
			{
		    }
		});
		colorDialog.show();
	}

	
	/**
	 * Always returns RESULT_CANCELED with an empty intent, whatever was changed; settings are
	 * already saved as they change.
	 */
	public void go_back()
	{
		Intent risposta = new Intent();
		setResult(RESULT_CANCELED, risposta);
		finish();
	}// go back to main activity

	public void start_ListTurniActivity()
	{
		Intent intent = new Intent(this, ListTurniActivity.class);
		startActivity(intent);
	}// start ListTurniActivity

	public void start_ProjectionTurniActivity()
	{
		Intent intent = new Intent(this, ProjectionTurniActivity.class);
		startActivity(intent);
	}// start ProjectionTurniActivity

	
	public void start_ListFestivitaActivity()
	{
		Intent intent = new Intent(this, ListFestivitaActivity.class);
		startActivity(intent);
	}// start ListFestivitaActivity

	
	/**
	 * note_o_turni 0 opens the picker on the note ringtone and any other value opens it on the
	 * shift ringtone. The target is sent along and read back in onActivityResult.
	 */
	public void start_ringtoneDialog(int note_o_turni)
	{
		String s = (note_o_turni == 0) ? Pref.getSettingAlarmNote() : Pref.getSettingAlarmTurni();

		Intent intent = new Intent(this, AudiofilePickerActivity.class);
		intent.putExtra("ringtone" + this.getPackageName(), s);
		intent.putExtra("target" + this.getPackageName(), note_o_turni);
		startActivityForResult(intent, MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID.intValue());
	}// ringtone search dialog

	/**
	 * Only the shift ringtone has a button on this screen, so only its title is shown.
	 */
	private void setButtonRingtoneText()
	{
		String alarm_note = Pref.getSettingAlarmTurni();
		String title = F.getRingtoneTitle(alarm_note);
		button_ringtone_turni.setText(getResources().getString(R.string.button_settings_alarm_turni) + ": " + title);
	}// setButtonRingtoneText
	
	private void setButtonSnoozeText(int alarm_details_id)
	{
		String snooze = Pref.getSettingAlarmSnooze(alarm_details_id);
		
		if(alarm_details_id == 1)
			button_snooze.setText(getResources().getString(R.string.button_settings_snooze) + ": " + snooze +
				" " + getResources().getString(R.string.minuti));
		else
			button_snooze2.setText(getResources().getString(R.string.button_settings_snooze) + ": " + snooze +
				" " + getResources().getString(R.string.minuti));
	}// setButtonSnoozeText
	
	/**
	 * The stored duration is in milliseconds and is shown in whole seconds by integer division;
	 * 30000 shows 30, and 1500 shows 1.
	 */
	private void setButtonAlarmDurationText(int alarm_details_id)
	{
		int duration = Pref.getSettingAlarmDuration(alarm_details_id);
		duration /= 1000;

		if(alarm_details_id == 1)
			button_alarm_duration.setText(getResources().getString(R.string.button_settings_alarm_duration) + ": " + duration +
					" " + getResources().getString(R.string.secondi));
		else
			button_alarm_duration2.setText(getResources().getString(R.string.button_settings_alarm_duration) + ": " + duration +
					" " + getResources().getString(R.string.secondi));
	}// AlarmDuration
	
	/**
	 * Action 1 shows the snooze label and every other value shows the close label, matching the
	 * 1/2 values that toggle_alarmAction writes.
	 */
	private void setButtonAlarmActionText(int alarm_details_id)
	{
		String action;
		if(Pref.getSettingAlarmAction(alarm_details_id) == 1)
			action = getResources().getString(R.string.settings_alarm_action_snooze);
		else
			action = getResources().getString(R.string.settings_alarm_action_close);

		if(alarm_details_id == 1)
			button_alarm_action.setText(getResources().getString(R.string.button_settings_alarm_action) + ": " + action);
		else
			button_alarm_action2.setText(getResources().getString(R.string.button_settings_alarm_action) + ": " + action);
	}// AlarmAction
	
	private void setButtonProjectionDaysText()
	{
		int days = Pref.getSettingProjectionDays();

		button_projection_days.setText(getResources().getString(R.string.button_settings_projection_days) +
				": " + days);
	}
	
	/**
	 * Uses the singular month string only when the count is exactly 1. The text is set even when
	 * the count is 0, and the box is then unchecked.
	 */
	private void setButtonAutoDelete()
		{		
		int auto_delete;
		auto_delete = Pref.getSettingAutoDelete();
		
		String mesiTxt;
		if (auto_delete == 1)
			mesiTxt = getResources().getString(R.string.mese);
		else
			mesiTxt = getResources().getString(R.string.mesi);
		
		check_auto_delete.setText(getResources().getString(R.string.button_settings_auto_delete) + " " +
			auto_delete + " " + mesiTxt);
		check_auto_delete.setChecked(auto_delete > 0);
	}
	
	/**
	 * First step of the reset: explains what will happen, and the confirm button opens the date
	 * picker.
	 */
	private void explainResetCalendar()
	{
		dialogAlertResetDate = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getResources().getString(R.string.settings_reset_note_dialog_title))
			.setMessage(getResources().getString(R.string.settings_reset_note_explain_dialog_text) +
						"\n\n" +
						getResources().getString(R.string.settings_reset_note_explain_dialog_text2))
			.setPositiveButton(getResources().getString(R.string.settings_reset_note_explain_dialog_button_confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					start_DatePickerDialog();
				}
			})
			.setNegativeButton(getResources().getString(R.string.settings_reset_note_dialog_button_cancel), null)
			.show();
	}
	
	/**
	 * The picker opens on the 1st of a month. pMonth is first made 1-based, then turned back into
	 * the 0-based month DatePickerDialog expects. For March, MONTH 2 becomes 3 and then 2, giving
	 * the 1st of March; in January, pMonth is 1, so the picker opens on the 1st of December of the
	 * previous year.
	 */
	public void start_DatePickerDialog()
	{
		final String titolo = getResources().getString(R.string.setup_note_data_comment);
		
		GregorianCalendar _calendar = new GregorianCalendar();
		int pMonth = _calendar.get(GregorianCalendar.MONTH) + 1,
				pYear = _calendar.get(GregorianCalendar.YEAR);

		if(pMonth == 1)
		{
			pMonth = 11;
			pYear--;
		}
		else
		{
			pMonth--;
		}

		dialogResetDate = new DatePickerDialog(this, mDateSetListener, pYear, pMonth, 1);
		dialogResetDate.setTitle(titolo);
		dialogResetDate.show();
	}
	/**
	 * The chosen date goes straight to a confirmation dialog; nothing is deleted until that
	 * dialog's confirm button is pressed.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	 new DatePickerDialog.OnDateSetListener() {

		 @Override
		 public void onDateSet(DatePicker view, int year, int monthOfYear,
		   int dayOfMonth) {

			 confirmResetCalendar(year, monthOfYear, dayOfMonth);
		 }
	};
	
	/**
	 * The confirmed day in yyyyMMdd form. It is set by confirmResetCalendar and read later by
	 * resetCalendar, so the confirm click uses the date shown in the dialog.
	 */
	private String reset_day;
	/**
	 * monthOfYear from the picker is 0-based, hence the +1. For day 5 and monthOfYear 2 the string
	 * is "5-3-" plus the year, which is converted to yyyyMMdd with month and day padded to two
	 * digits, and to the display format for the message.
	 */
	private void confirmResetCalendar(int pYear, int pMonth, int pDay)
	{
		reset_day = pDay + "-" + (pMonth + 1) + "-" + pYear;
		reset_day = DateTimeTools.convert_data_format(reset_day, "d-M-yyy", "yyyyMMdd");
		String giorno = DateTimeTools.convert_data_format(reset_day, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY);
		dialogConfirmResetDate = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getResources().getString(R.string.settings_reset_note_dialog_title))
			.setMessage(getResources().getString(R.string.settings_reset_note_dialog_text) + " " + giorno)
			.setPositiveButton(getResources().getString(R.string.settings_reset_note_dialog_button_confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The deletion runs first, and the orphan-day cleanup is queued afterwards.
					resetCalendar();
					cleanCalendar();
				}
			})
			.setNegativeButton(getResources().getString(R.string.settings_reset_note_dialog_button_cancel), null)
			.show();
	}
	
	/**
	 * Deletes the records of two content URIs, each built from the provider base URI plus "/" plus
	 * reset_day; what those URIs match is decided by ListProvider.
	 */
	private void resetCalendar()
	{
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_reset_note_reset_toast), Toast.LENGTH_LONG).show();

		Uri todoUri = Uri.parse(ListProvider.GIORNO_CONTENT_URI + "/" + reset_day);
		this.getContentResolver().delete(todoUri, null, null);

		todoUri = Uri.parse(ListProvider.NOTA_CONTENT_URI + "/" + reset_day);
		this.getContentResolver().delete(todoUri, null, null);
	}
	
	/**
	 * Launches the alarm screen with a sample alarm built from the current database time, fixed
	 * 06:00 to 14:00 hours and the shift ringtone. Each extra key ends with the package name, as
	 * AlarmActivity reads them.
	 */
	private void start_alarmActivity()
	{
		String[] dataOra = DatabaseTools.getCurrentTimeDatabase();
		Intent dialogIntent2 = new Intent(this, AlarmActivity.class);
		
		dialogIntent2.putExtra("alarm" + this.getPackageName(), "nota");
		dialogIntent2.putExtra("giorno" + this.getPackageName(), dataOra[0]);
		dialogIntent2.putExtra("ora" + this.getPackageName(), dataOra[1]);
		dialogIntent2.putExtra("rimanda" + this.getPackageName(), 0);
		dialogIntent2.putExtra("alarm_kind" + this.getPackageName(), "on");
		dialogIntent2.putExtra("ringtone" + this.getPackageName(), Pref.getSettingAlarmTurni());

		dialogIntent2.putExtra("ora_da" + this.getPackageName(), "06:00");
		dialogIntent2.putExtra("ora_a" + this.getPackageName(), "14:00");
		dialogIntent2.putExtra("nota" + this.getPackageName(), getResources().getString(R.string.settings_try_alarm_nota_text));
		dialogIntent2.putExtra("contact" + this.getPackageName(), "");
		dialogIntent2.putExtra("luogo" + this.getPackageName(), "");
		dialogIntent2.putExtra("image_path" + this.getPackageName(), "");
		dialogIntent2.putExtra("nota_id" + this.getPackageName(), 0);
		dialogIntent2.putExtra("colore" + this.getPackageName(), Pref.getSettingLayoutBackground());
		dialogIntent2.putExtra("nome" + this.getPackageName(), "");
		
		dialogIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(dialogIntent2);
	}// start alarm activity


	/*
	 * add language
	 */
	public void start_LanguagePickerDialog(View view)
	{
		// The code array and the display array are read together, and the same index selects a
		// code and its name.
		languageCodeArray = context.getResources().getStringArray(R.array.language_code_array);
		languageArray = context.getResources().getStringArray(R.array.language_array);

		currentSelectedLanguageCode = Pref.getSettingLanguage();
		// If the stored code is not in the array, index 0 is used.
		lang_idx = get_languageIdx(currentSelectedLanguageCode);
		currentSelectedLanguage = get_language(lang_idx);
		
		String titolo = getResources().getString(R.string.language_picker_title);
		dialogLanguage = new Dialog(context);
		dialogLanguage.setContentView(R.layout.dialog_language_picker);
		dialogLanguage.setTitle(titolo);
		
		language_spinner = (Spinner)dialogLanguage.findViewById(R.id.language_spinner);
		language_spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		language_spinner.setSelection(lang_idx);
		
		
		Button dialogButtonCancel = (Button) dialogLanguage.findViewById(R.id.button_language_picker_cancel);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogLanguage.dismiss();
			}
		});
		
		Button dialogButton = (Button) dialogLanguage.findViewById(R.id.button_language_picker_ok);
		dialogButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The code saved here is the one last set by the spinner listener. The activity
				// then restarts so the new language is applied to the layout.
				Pref.setSettingLanguage(currentSelectedLanguageCode);
				Toast.makeText(context,"Current language: "+currentSelectedLanguage+"("+currentSelectedLanguageCode+")", Toast.LENGTH_SHORT).show();
				dialogLanguage.dismiss();
				restartActivity();
			}
		});
		dialogLanguage.show();
	}// languages dialog

	
	// For Email address, send message
	public void start_InputAddressDialog()
	{
		// The typed address is first tested as an email, then as a phone number. Email also needs
		// the email setting on and both account fields non-empty on screen; SMS needs the SMS
		// setting on. Anything else only shows a toast.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		final EditText edittext = new EditText(this);
		if(!TextUtils.isEmpty(currentTestAddress))
			edittext.setText(currentTestAddress);
		
		alert.setMessage(getResources().getString(R.string.input_address_message));
		alert.setTitle(getResources().getString(R.string.input_address_title));

		alert.setView(edittext);

		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Saved before validation, so even a rejected address is offered again the next
				// time the dialog opens.
				currentTestAddress = edittext.getText().toString();
				if(Functions.isEmailAddress(currentTestAddress))
				{
					if(!MyPreferences.checkSendEmail(context))
					{
						LogTools.makeToast(context,
							context.getResources().getString(R.string.send_message_check_email_message));
					}
					else if(TextUtils.isEmpty(edit_user_name.getText().toString())
						|| TextUtils.isEmpty(edit_user_pw.getText().toString()))
					{
						LogTools.makeToast(context,
							context.getResources().getString(R.string.send_message_check_email_user_message));
					}
					else
					{
						Functions.send_message_Now(context,
							currentTestAddress,
							"Test message",
							"This is a test message",
							null);
					}
				}
				else if(Functions.isPhoneNumber(currentTestAddress))
				{
					if(!MyPreferences.checkSendSms(context))
					{
						LogTools.makeToast(context,
							context.getResources().getString(R.string.send_message_check_sms_message));
					}
					else
					{
						Functions.send_message_Now(context,
							currentTestAddress,
							"Test message",
							"This is a test message",
							null);
					}
				}
				else
				{
					LogTools.makeToast(context,
						context.getResources().getString(R.string.send_message_check_wrong_address_message));
				}
			}// onclick
		});

		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Canceled.
			}
		});
		alert.show();
	}
	// show address input dialog
	
	
	private void restartActivity()
	{
		// The same launch intent is reused, so the restarted screen starts with the same extras.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	
	// add language
	private int get_languageIdx(String lang_code)
	{
		// Linear search; the first matching code wins, and an unknown code returns 0.
		int idx = 0;
		String lc = lang_code;
		for (int i = 0; i < languageCodeArray.length; i++)
		{
			if (lc.equals(languageCodeArray[i]))
			{
				idx = i;
				break;
			}
		}
		return idx;
	}

	private String get_language(int idx)
	{
		String language = languageArray[idx];
		return language;
	}

	/**
	 * Opens the help screen with the settings help index; nothing in this class calls it, so it is
	 * reached from outside this code.
	 */
	public void start_HelpActivity(View v)
	{
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("idx" + this.getPackageName(), HelpActivity.HELP_SETTINGS);
		startActivity(intent);
	}// start HelpActivity


	
	public void start_ExportDataActivity()
	{
		Intent intent = new Intent(this, ExportDataActivity.class);
		startActivity(intent);
	}// start ExportDataActivity

	
	/**
	 * Asks before writing a database backup; the message shows the backup path under the app's
	 * root folder.
	 */
	public void confirmBackupDbAction()
	{
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getResources().getString(R.string.confirm_backup_title))
			.setMessage(getResources().getString(R.string.confirm_backup_message) +
				"MxbRoot/WSAgenda/" +
				"backupDb" + "/" + "db_mxb_wsa" + "\n" +
				getResources().getString(R.string.confirm_backup_message_post))
			.setPositiveButton(getResources().getString(R.string.backup), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					DatabaseTools.backupDatabase(context,null,true);
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), null)
			.show();
	}
	
	/**
	 * On confirmation, the message log is deleted through LogTools.deleteLog.
	 */
	public void confirmDeleteLogFileAction()
	{
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getResources().getString(R.string.button_settings_delete_message_log))
			.setMessage(getResources().getString(R.string.button_settings_delete_message_log) + " ?")
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					LogTools.deleteLog(0);
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), null)
			.show();
	}

	private void start_ShowLogFileWindows()
	{
		try
		{
			if (FileTools.fileExists("MxbRoot/WSAgenda/.logs/log_msgs.txt"))
			{
				File file = new File(FileTools.getAbsolutePath("MxbRoot/WSAgenda/.logs/log_msgs.txt"));

				MimeTypeMap map = MimeTypeMap.getSingleton();
				String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
				String type = map.getMimeTypeFromExtension(ext);

				if (type == null)
					type = "*/*";

				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.fromFile(file);

				intent.setDataAndType(data, type);

				startActivity(intent);
			}
			else
			{
				Functions.makeToast(this, "No Log file yet");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Functions.makeToast(this, "error opening file MxbRoot/WSAgenda/.logs/log_msgs.txt (empty file?)");
		}
	}

	
	/**
	 * The task starts 100 ms later, on a Handler local to this method, so onPause's
	 * removeCallbacksAndMessages on the field handler does not reach it.
	 */
	private void cleanCalendar()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				CleanCalendarTask task = new CleanCalendarTask();
				task.execute(new String[] { "" });
			}
		}, 100);
	}
	
	/**
	 * Dismisses the open dialogs so none is left on the window when the activity goes to the
	 * background, pauses ads and the balloon, and drops the pending balloon start.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (colorDialog != null) colorDialog.dismiss();
		if (dialogSnooze != null) dialogSnooze.dismiss();
		if (dialogProjection != null) dialogProjection.dismiss();
		if (dialogAutoDelete != null) dialogAutoDelete.dismiss();
		if (dialogResetDate != null) dialogResetDate.dismiss();
		if (dialogAlertResetDate != null) dialogAlertResetDate.dismiss();
		if (dialogConfirmResetDate != null) dialogConfirmResetDate.dismiss();
		if (dialogLanguage != null) dialogLanguage.dismiss();
		if (adMob != null) adMob.pause();
		if (balloon != null) balloon.pause();
		if (handler != null) handler.removeCallbacksAndMessages(null);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (adMob != null) adMob.resume();
	}

	/**
	 * Saves the account fields one last time, covering text that never triggered a listener,
	 * before releasing ads and the balloon.
	 */
	@Override
	public void onDestroy()
	{
	    super.onDestroy();

		userData.user = edit_user_name.getText().toString();
		userData.pw = edit_user_pw.getText().toString();
		Pref.setSettingUserData(userData);
		
        if (adMob != null) adMob.destroy();
	    if (balloon != null) balloon.destroy();
	}
	
	// **********************************************************
	// Google AdMob
	// **********************************************************
	private void adInit(String unit_id)
	{
		// The ad area is hidden both when ads are not supported and when adMob.adInit returns
		// false.
		if (!LicenseTools.isAdSupported())
		{
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		    // hide
		    adLayout.setVisibility(View.GONE);
		}
		else
		{
			adMob = new AdMob(this, unit_id, getResources().getString(R.string.ad_main_test_device), "2");
	    	if(!adMob.adInit(this, (RelativeLayout) findViewById(R.id.ad_layout)))
			{
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			    // hide
			    adLayout.setVisibility(View.GONE);
			}
		}
	}	
	// **********************************************************
	// HELP BALLOON
	// **********************************************************
	private void start_showBalloon()
	{
		// Schedules the first help balloon only when tips are enabled; the field handler is
		// created once and reused, so onPause can cancel it.
		if (MyPreferences.checkTips(context))
		{
			if(handler == null)
				handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					showBalloon(false);
				}
			}, Balloon.TIME_START_BALLOON_SECONDS);
		}
	}

	/**
	 * reset true clears the stored progress of the settings balloons, so they show again from
	 * index 0.
	 */
	private void showBalloon(boolean reset)
	{
	    if (balloon == null)
		    balloon = new Balloon(this, this);
	    if(reset)
	    	Balloon.resetPreferenceBalloon(this, 0, Balloon.BALLOON_SETTINGS_IDS);
	    
	    balloon.setAutoSlide(true);
	    balloon.showBalloon(Balloon.BALLOON_SETTINGS_IDS, 0);
	}

	
	/**
	 * what is echoed back as the target extra: 1 for shifts, 2 for notes.
	 */
	private void start_SelectGCalendarActivity(int what)
	{
		Intent intent = new Intent(context, SelectGCalendarActivity.class);
		intent.putExtra("target" + this.getPackageName(), what);
		startActivityForResult(intent, GoogleCalendarTools.SELECT_GCALENDAR_ACTIVITY);
	}
	
	/**
	 * Does nothing while the activity is finishing. Building and showing the dialog is wrapped in
	 * try, so a failure is only logged; the positive button opens the export screen with layout 4.
	 */
	private void showSyncAlarmsDialog()
	{
		if(!isFinishing())
		{
			String titolo = getResources().getString(R.string.gcalendar_sync_alarms_now_title);
			String msg = getResources().getString(R.string.gcalendar_sync_alarms_now_message);
				msg += "\n\n";
			String msg2 = getResources().getString(R.string.gcalendar_sync_alarms_message);
			msg += msg2;
			String positiveMessage = getResources().getString(R.string.gcalendar_sync_alarms_now_open_button);
			try
			{
			dialogInfo = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(titolo)
				.setMessage(msg)
				.setPositiveButton(positiveMessage, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						start_ExportDataActivity(4);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens ExportDataActivity with the given layout number in an extra whose key ends with the
	 * package name.
	 */
	public void start_ExportDataActivity(int layout)
	{
		Intent intent = new Intent(this, ExportDataActivity.class);
		intent.putExtra("startWithLayout" + this.getPackageName(), layout);
		startActivity(intent);
	}
	// *********************************************************************************************************
	// custom spinner listener
	// *********************************************************************************************************
			private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		 
			/**
			 * pos indexes languageCodeArray directly, so the spinner's items must be in the same
			 * order as that array. lang_idx is then recomputed from the code, which gives the
			 * first index holding that code.
			 */
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
			{
				currentSelectedLanguage=(parent.getItemAtPosition(pos)).toString();
				currentSelectedLanguageCode=languageCodeArray[pos];
				lang_idx = get_languageIdx(currentSelectedLanguageCode);
			}
		 
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	}

	
	//*********************************************************************
	// CleanCalendar asynctask
	//*********************************************************************
	private class CleanCalendarTask
		extends AsyncTask<String, Void, String>
	{
		/**
		 * progressCnt starts at 1, and progressMax is replaced by the row count once the query
		 * returns. Both are written on the background thread and read in onProgressUpdate.
		 */
		ProgressDialog progressDialog;
		int progressCnt = 1, progressMax = 3;
		volatile boolean cancelled = false;

		/**
		 * Runs the cleanup off the UI thread and always returns an empty string; the number of
		 * deleted rows is not passed on.
		 */
		@Override
		protected String doInBackground(String... urls)
		{
			String response = "";
			cleanCalendar(context);
			return response;
		}

		// onPreExecute() called before doInBackground() is started
		@Override
		protected void onPreExecute()
		{
			// Created before the work starts, so the dialog can be cancelled while the loop runs;
			// cancelling calls cancelWork, which stops the loop after the current row.
			progressDialog = new ProgressDialog(SettingsActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Looking for orphan days:\n" + getResources().getString(R.string.wait));
			progressDialog.setTitle("Orphan days");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMax(progressMax);
			progressDialog.setProgress(progressCnt);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
				{
					cancelWork();
				}
			});

			try
			{
				progressDialog.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// onPostExecute() called after doInBackground() finishes
		@Override
		protected void onPostExecute(String result)
		{
			// Dismiss is wrapped in try because the dialog may no longer be attached to a window.
			try
			{
				progressDialog.dismiss();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			// Redraws with the latest counter and maximum; after cancelWork the counter is
			// 1000000, so the bar shows full.
			progressDialog.setProgress(progressCnt);
			progressDialog.setMax(progressMax);
		}

		// pushes the counter past the loop limit and sets the flag, so the cleaning stops
		private void cancelWork()
		{
			// 1000000 matches the loop limit in cleanCalendar; setting both this counter and the
			// flag makes the loop stop whichever is checked.
			progressCnt = 1000000;
			cancelled = true;
		}

		/**
		 * Reads every day row and deletes a row only if it has no overtime and neither shift id
		 * points to an existing shift. For example, turno1_id 3 missing from the shift list with
		 * turno2_id 0 is deleted, while turno1_id 3 still present keeps the row. It returns the
		 * number of deleted rows, or 0 if the query throws SQLiteException.
		 */
		private int cleanCalendar(Context c)
		{
			int deletedRecords = 0;
			String[] projection = { "_id",
				"turno_id", "turno2_id", "ora_da", "ora_a" };
			Cursor cursor;
			try
			{
				cursor = c.getContentResolver().query(ListProvider.GIORNI_CONTENT_URI, projection, null, null, null);
			} catch (SQLiteException e)
			{
				e.printStackTrace();
				return 0;
			}

			try
			{
			if (!DatabaseTools.isCursorEmpty(cursor))
			{
				// The shift list is loaded once and checked for every row, so shifts removed while
				// the loop runs are not seen.
				ArrayList<TurniData> turni = StoredProcedures.getTurniData(c, null);
				this.progressMax = cursor.getCount();
				cursor.moveToFirst();
				do
				{
					GiorniData giorno = new GiorniData();
					giorno.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					giorno.turno1_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno_id"));
					giorno.turno2_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));
					giorno.extraOraDa = cursor.getString(cursor.getColumnIndexOrThrow("ora_da"));
					giorno.extraOraA = cursor.getString(cursor.getColumnIndexOrThrow("ora_a"));
					// a day without overtime whose shifts no longer exist is deleted
					if(!Functions.check_overtime_presence(giorno.extraOraDa, giorno.extraOraA))
					{
						// An id of 0 or below counts as no shift, so a row whose shifts are both
						// empty is also deleted when it has no overtime.
						if (giorno.turno1_id <= 0 || Functions.isOrphanShift(turni, giorno.turno1_id))
						{
							if (giorno.turno2_id <= 0 || Functions.isOrphanShift(turni, giorno.turno2_id))
							{
								StoredProcedures.deleteGiorno(c, giorno.id);
								deletedRecords++;
							}
						}
					}
					// Progress is published once per row, whether or not the row was deleted.
					progressCnt++;
					this.publishProgress();

				} while (cursor.moveToNext() && progressCnt < 1000000 && !cancelled);
			}
			} finally
			{
				// The cursor is closed in finally, so it is released even if a column lookup
				// throws inside the loop.
				if (cursor != null)
					cursor.close();
			}
			return deletedRecords;
		}
	}


}
