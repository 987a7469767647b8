/*
 * Android screen that creates or edits one stored shift: its name, start and end times, break
 * times, hourly, holiday and break pay, colour, icon, alarm time, alarm on/off flag and ringtone.
 * onCreate binds the views, then fills them from a saved instance bundle, from the database record
 * whose id arrives in the intent extras, or from defaults; setupData then brings the checkboxes,
 * alarm icon, colour button and icon image in line with the fields. The time and colour pickers
 * write their results straight into view texts, and those texts are the state that
 * onSaveInstanceState and saveState read back. Pressing OK checks the name, sets the result,
 * writes the record through StoredProcedures and finishes, while the ringtone and icon pickers
 * report back through onActivityResult.
 */
package mxb.projects.wsagenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.utils.AdMob;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.MxColorPicker;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;

@SuppressLint("NewApi")
public class SetupTurniActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as a field so anonymous listeners and the static helpers can be given the activity as a
	 * Context.
	 */
	private final Context context = this;

	private static final String tag = "SetupTurniActivity";
	/**
	 * Mirrors the holiday checkbox; set by its click listener and by restore or fillData, and
	 * pushed back to the checkbox in setupData.
	 */
	private boolean isHoliday = false;
	private boolean disabled = false;
	/**
	 * Zero for a shift not yet stored; start_ListTurniAlarmsActivity refuses ids of zero or less,
	 * and saveState shows the calendar message only for ids above zero.
	 */
	private int turno_id = 0;
	/**
	 * Icon id chosen for the shift, read from the record, the saved bundle or the icon picker
	 * result, and stored as icon_id.
	 */
	private int currentObjectId = 0;

	private TextView mOraDa;
	private TextView mOraA;
	private TextView mSvegliaOra;
	private TextView mPausaOraDa;
	private TextView mPausaOraA;
	private EditText mNome;
	private EditText mPaga;
	private EditText mPagaHoliday;
	private EditText mPagaPausa;

	private ImageView buttonSelectObject;
	private ImageView buttonSelectObject_image;

	private CheckBox check_is_holiday;
	private CheckBox check_disabled;

	private Functions F;
	
	String BG_COLOR;

	/**
	 * The button's text holds the shift colour as a string such as "#1E90FF"; onCreate makes that
	 * text transparent, so the text serves only as storage for saveState, the colour picker and
	 * the saved bundle.
	 */
	private Button mColore;
	private ImageView sveglia_onCheck;
	/**
	 * Per screen, so a new shift starts "off", as its alarm icon shows, and not with the flag the
	 * last shift opened left behind.
	 */
	private String sveglia_on_check = "off";

	/**
	 * Tell start_TimePickerDialog and updateDisplayTime which field a picker edits; SVEGLIA_ORA_ID
	 * is handled by the default branch of both switches, so any unknown id also targets the alarm
	 * time.
	 */
	private static final int ORA_DA_ID = 1;
	private static final int ORA_A_ID = 2;
	private static final int SVEGLIA_ORA_ID = 3;
	private static final int PAUSA_ORA_DA_ID = 4;
	private static final int PAUSA_ORA_A_ID = 5;

	public String SVEGLIA_ON;
	public String SVEGLIA_OFF;
	/**
	 * Starts as the ringtone from preferences and is replaced by the record's value, the saved
	 * bundle or the picker result; saveState falls back to the preference again when it is null.
	 */
	private String sveglia_ringtone;

	AdMob adMob = null;
	Balloon balloon = null;
	Handler handler = null;
	private MyPreferences Pref;

	MxColorPicker dialogColorPicker;
	TimePickerDialog dialogTimePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		DisplayTools.setScreenType(this);
		
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		F = new Functions(this);
		Pref = new MyPreferences(this);
		// Called before setContentView, so the layout is inflated after the language setting is
		// applied.
		Pref.setApplicationLanguage();
		setContentView(R.layout.activity_setup_turni);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		BG_COLOR = Functions.setLayoutBackground(this, layout);

		adInit(getResources().getString(R.string.ad_setup_turni_unit_id));

		ImageView  button_help = (ImageView) findViewById(R.id.button_menu_help);
		// A long press shows the tips balloon with reset set, so the tips appear again even if
		// they were shown before.
		button_help.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View arg0) {
		    	showBalloon(true);
				return true;
		    }
		});
		
		// Schedules the tips balloon after a delay when tips are enabled; onPause removes that
		// pending callback.
		start_showBalloon();

		mNome = (EditText) findViewById(R.id.setup_turni_fld_nome);

		mPaga = (EditText) findViewById(R.id.setup_turni_fld_paga_oraria);

		mOraDa = (TextView) findViewById(R.id.setup_turni_fld_oraDa);
		mOraDa.setOnClickListener(this);

		mOraA = (TextView) findViewById(R.id.setup_turni_fld_oraA);
		mOraA.setOnClickListener(this);

		mPausaOraDa = (TextView) findViewById(R.id.setup_turni_fld_pausa_oraDa);
		mPausaOraDa.setOnClickListener(this);

		mPausaOraA = (TextView) findViewById(R.id.setup_turni_fld_pausa_oraA);
		mPausaOraA.setOnClickListener(this);

		mColore = (Button) findViewById(R.id.setup_turni_button_colore);

		mPagaHoliday = (EditText) findViewById(R.id.setup_turni_fld_paga_oraria_holiday);

		mPagaPausa = (EditText) findViewById(R.id.setup_turni_fld_paga_oraria_pausa);

		mSvegliaOra = (TextView) findViewById(R.id.alarm_ora);
		mSvegliaOra.setOnClickListener(this);

		// Default ringtone for a new shift; the branches below may overwrite it.
		this.sveglia_ringtone = this.Pref.getSettingAlarmTurni();

		SVEGLIA_ON = getResources().getString(R.string.sveglia_on);
		SVEGLIA_OFF = getResources().getString(R.string.sveglia_off);
		
		ImageView button_select_ringtone = (ImageView) findViewById(R.id.button_select_ringtone);
		button_select_ringtone.setOnClickListener(this);

		ImageView button_setup_turni_ok = (ImageView) findViewById(R.id.button_ok);
		button_setup_turni_ok.setOnClickListener(this);

		ImageView button_setup_turni_cancel = (ImageView) findViewById(R.id.button_cancel);
		button_setup_turni_cancel.setOnClickListener(this);

		LinearLayout button_setup_turni_alarms = (LinearLayout) findViewById(R.id.button_alarms);
		button_setup_turni_alarms.setOnClickListener(this);


		TextView pagaOrariaTv = (TextView) findViewById(R.id.paga_orariaTv);
		TextView pagaOrariaPausaTv = (TextView) findViewById(R.id.paga_oraria_pausaTv);
		TextView dati_pausaTv = (TextView) findViewById(R.id.dati_pausaTv);
		TextView pagaOrariaFerialiTv = (TextView) findViewById(R.id.paga_oraria_ferialiTv);
		TextView pagaOrariaHolidayTv = (TextView) findViewById(R.id.paga_oraria_holidayTv);

		// Must run before setupData or fillData, which call setSvegliaOnOff and so need
		// sveglia_onCheck already bound.
		addListenerOnChkSvegliaOn();

		// remove default color
		this.mColore.setTextColor(Color.parseColor("#00FFFFFF"));

		this.mColore.setOnClickListener(this);

		buttonSelectObject = (ImageView) findViewById(R.id.select_objectButton);
		buttonSelectObject.setOnClickListener(this);
		
		buttonSelectObject_image = (ImageView) findViewById(R.id.select_objectImage);

		check_is_holiday = (CheckBox) findViewById(R.id.setup_turni_is_holiday_check);
		check_is_holiday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHoliday = ((CheckBox) v).isChecked();
			}
		});

		check_disabled = (CheckBox) findViewById(R.id.setup_turni_disabled_check);
		check_disabled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disabled = ((CheckBox) v).isChecked();
			}
		});


		// get extras
		Bundle extras = getIntent().getExtras();

		// A saved bundle takes priority over the intent extras, so after a rotation the unsaved
		// edits are restored instead of the record being reloaded from the database.
		if (savedInstanceState != null) {
			this.turno_id = savedInstanceState.getInt("turno_id");

			this.sveglia_ringtone = savedInstanceState.getString("sveglia_ringtone");
			this.mNome.setText(savedInstanceState.getString("mNome"));
			this.mPaga.setText(savedInstanceState.getString("mPaga"));
			this.mOraDa.setText(savedInstanceState.getString("mOraDa"));
			this.mOraA.setText(savedInstanceState.getString("mOraA"));
			this.mColore.setText(savedInstanceState.getString("mColore"));
			this.mSvegliaOra.setText(savedInstanceState.getString("mSvegliaOra"));
			// Only restores the flag; setupData, called below, redraws the alarm icon from it.
			sveglia_on_check = savedInstanceState.getString("sveglia");
			this.mPagaHoliday.setText(savedInstanceState.getString("mPagaHoliday"));
			this.mPagaPausa.setText(savedInstanceState.getString("mPagaPausa"));
			this.mPausaOraDa.setText(savedInstanceState.getString("mPausaOraDa"));
			this.mPausaOraA.setText(savedInstanceState.getString("mPausaOraA"));


			this.isHoliday = savedInstanceState.getBoolean("isHoliday");
			this.disabled = savedInstanceState.getBoolean("disabled");
			this.currentObjectId = savedInstanceState.getInt("currentObjectId");
			// Runs after all fields are restored so the checkboxes, colour button and icon show
			// the restored values.
			setupData();

		} else if (extras != null) {
			// The record id is read under "id" plus the package name, the same key scheme used by
			// every extra in this screen.
			turno_id = extras.getInt("id"+getPackageName());
			fillData(turno_id);
		}
		else {
			setupData();
		}

		// Each colour is chosen between a light and a normal resource colour by
		// Functions.getTextColorForPlainView, judged against the layout background from
		// preferences, so labels stay readable on both dark and light backgrounds.
		String text_color = getResources().getString(R.color.text_color);
		String title_color = getResources().getString(R.color.title_color_dark);
		String text_color_light = getResources().getString(R.color.text_color_light);
		String title_color_light = getResources().getString(R.color.title_color_light);
		text_color = Functions.getTextColorForPlainView(this, MyPreferences.getSettingLayoutBackground(context), text_color_light, text_color, 450, true);
		title_color = Functions.getTextColorForPlainView(this, MyPreferences.getSettingLayoutBackground(context), title_color_light, title_color, 450, true);

		TextView dalleTv = (TextView) findViewById(R.id.dalleTv);
		TextView alleTv = (TextView) findViewById(R.id.alleTv);
		TextView pausaDalleTv = (TextView) findViewById(R.id.pausaDalleTv);
		TextView pausaAlleTv = (TextView) findViewById(R.id.pausaAlleTv);
		TextView shift_alarmsTv = (TextView) findViewById(R.id.shift_alarmsTv);
		TextView alarm_oraTv = (TextView) findViewById(R.id.alarm_oraTv);
		TextView turno_corrente_tv = (TextView) findViewById(R.id.setup_turni_turno_corrente);

		dalleTv.setTextColor(Color.parseColor(text_color));
		alleTv.setTextColor(Color.parseColor(text_color));
		pausaDalleTv.setTextColor(Color.parseColor(text_color));
		pausaAlleTv.setTextColor(Color.parseColor(text_color));
		shift_alarmsTv.setTextColor(Color.parseColor(text_color));
		alarm_oraTv.setTextColor(Color.parseColor(text_color));
		pagaOrariaFerialiTv.setTextColor(Color.parseColor(text_color));
		pagaOrariaHolidayTv.setTextColor(Color.parseColor(text_color));
		pagaOrariaPausaTv.setTextColor(Color.parseColor(text_color));

		mNome.setTextColor(Color.parseColor(text_color));
		mPaga.setTextColor(Color.parseColor(text_color));
		mOraDa.setTextColor(Color.parseColor(text_color));
		mOraA.setTextColor(Color.parseColor(text_color));
		mPausaOraDa.setTextColor(Color.parseColor(text_color));
		mPausaOraA.setTextColor(Color.parseColor(text_color));
		mSvegliaOra.setTextColor(Color.parseColor(text_color));
		mPagaHoliday.setTextColor(Color.parseColor(text_color));
		mPagaPausa.setTextColor(Color.parseColor(text_color));
		check_is_holiday.setTextColor(Color.parseColor(text_color));
		check_disabled.setTextColor(Color.parseColor(text_color));

		turno_corrente_tv.setTextColor(Color.parseColor(title_color));
		pagaOrariaTv.setTextColor(Color.parseColor(title_color));
		dati_pausaTv.setTextColor(Color.parseColor(title_color));

		// Pay labels are suffixed with the currency set in preferences.
		pagaOrariaTv.setText(getResources().getString(R.string.setup_turni_fld_paga_oraria) + " " + Pref.getSettingCurrency());
		pagaOrariaPausaTv.setText(getResources().getString(R.string.setup_turni_fld_paga_oraria_pausa) + " " + Pref.getSettingCurrency()+":");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setup_turni, menu);

		return true;
	}

	/**
	 * Binds the alarm icon and makes each tap flip the on/off flag.
	 */
	public void addListenerOnChkSvegliaOn() {
		sveglia_onCheck = (ImageView) findViewById(R.id.alarm_on_check);
		sveglia_onCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSvegliaOnOff(true, null);
			}
		});
	}



	/**
	 * With toggle, "off" becomes "on" and any other value becomes "off"; without it, value is
	 * stored as given. Either way the icon is then redrawn through Functions.set_alarm_view.
	 */
	private void setSvegliaOnOff(boolean toggle, String value) {
		if (toggle) {
			if (sveglia_on_check.equals("off")) {
				sveglia_on_check = "on";
			} else {
				sveglia_on_check = "off";
			}
		} else {
			sveglia_on_check = value;
		}
		Functions.set_alarm_view(this, sveglia_onCheck, sveglia_on_check);
	}

	/**
	 * Pushes the field state into the widgets, so the fields must be set before it is called; the
	 * colour comes from the button's own text.
	 */
	private void setupData() {

		setSvegliaOnOff(false, sveglia_on_check);

		check_is_holiday.setChecked(isHoliday);
		check_disabled.setChecked(disabled);

		TextView turno_corrente_tv = (TextView) findViewById(R.id.setup_turni_turno_corrente);
		turno_corrente_tv.setText(getResources().getString(R.string.setup_turni_turno_corrente));

		setButtonColor(this.mColore, this.mColore.getText().toString());

		ShiftIcons.setObjectIcon(currentObjectId, buttonSelectObject_image, false);
	}


	/**
	 * Builds a gradient from the given colour and the background start colour resource, with a
	 * stroke whose width is parsed from a string resource and whose colour is the readable text
	 * colour. A null colour falls back to the layout background from preferences.
	 */
	private void setButtonColor(Button button, String color) {
		String col = color;
		if (col == null) {
			col = Pref.getSettingLayoutBackground();
		}
		int colors[] = F.getIntGradientsFromStrings(col, getResources().getString(R.color.background_shape_startColor), true);

		int strokeWidth = Integer.parseInt(getResources().getString(R.string.button_shape_settings_stroke_width));

		String text_color = getResources().getString(R.color.text_color);
		String text_color_light = getResources().getString(R.color.text_color_light);
		text_color = Functions.getTextColorForPlainView(context, MyPreferences.getSettingLayoutBackground(context), text_color_light, text_color, 450, true);
		int strokeColor = Color.parseColor(text_color);

		button.setBackgroundResource(R.drawable.calendar_button_selector);

		Functions.setBackgroundGradientSample(button , colors, strokeWidth, strokeColor);

	}


	/**
	 * Loads the record and copies it into the views and fields; if StoredProcedures returns null,
	 * nothing changes and setupData is not called. Pay values are shown with Float.toString, so
	 * 12.5 appears as "12.5" and 10 as "10.0".
	 */
	private void fillData(int id) {
		TurniData turni = StoredProcedures.getTurniData(this, id);
		if (turni != null) {
			this.sveglia_ringtone = turni.ringtone;
			this.mNome.setText(turni.nome);
			this.mPaga.setText(Float.toString(turni.pagaOraria));
			this.mOraDa.setText(turni.oraDa);
			this.mOraA.setText(turni.oraA);
			this.mColore.setText(turni.colore);
			this.mSvegliaOra.setText(turni.svegliaOra);
			this.currentObjectId = turni.icon_id;
			this.mPagaHoliday.setText(Float.toString(turni.holidayPagaOraria));
			this.mPagaPausa.setText(Float.toString(turni.pausaPagaOraria));
			this.isHoliday = turni.isHolyday;
			this.disabled = turni.disabled;
			this.mPausaOraDa.setText(turni.pausaOraDa);
			this.mPausaOraA.setText(turni.pausaOraA);
			setSvegliaOnOff(false, turni.svegliaOn);
			setupData();
		}
	}

	/**
	 * Only two request codes are handled; both need RESULT_OK and non-null data, and any other
	 * result, such as the alarms list returning, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if ((resultCode == RESULT_OK) && (requestCode == MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID)) {
				if(data != null) {
					// The picker returns the ringtone under "ringtone" plus the package name, the
					// same key start_ringtoneDialog sends it.
					this.sveglia_ringtone = data.getExtras().getString("ringtone"+getPackageName());
				}
			} else if ((requestCode == MainActivity.SELECT_OBJECTS_ACTIVITY_ID)) {
				if (resultCode == RESULT_OK) {
					if (data != null) {
						Bundle extras = data.getExtras();
						currentObjectId = extras.getInt("id"+getPackageName());
						// The icon is redrawn at once, because setupData is not called again here.
						ShiftIcons.setObjectIcon(currentObjectId, buttonSelectObject_image, false);
					}
				}
			}
		}
	}

	/**
	 * Routes each click by view id; the alarm icon and the checkboxes have their own listeners and
	 * are not routed here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			go_back();
			break;
		case R.id.button_ok:
			saveData();
			break;
		case R.id.button_select_ringtone:
			start_ringtoneDialog();
			break;
		case R.id.setup_turni_fld_oraDa:
			start_TimePickerDialog(ORA_DA_ID);
			break;
		case R.id.setup_turni_fld_oraA:
			start_TimePickerDialog(ORA_A_ID);
			break;
		case R.id.setup_turni_button_colore:
			start_ColorPickerDialog(v);
			break;
		case R.id.select_objectButton:
			start_SelectObjectsActivity();
			break;
		case R.id.setup_turni_fld_pausa_oraDa:
			start_TimePickerDialog(PAUSA_ORA_DA_ID);
			break;
		case R.id.setup_turni_fld_pausa_oraA:
			start_TimePickerDialog(PAUSA_ORA_A_ID);
			break;
		case R.id.alarm_ora:
			start_TimePickerDialog(SVEGLIA_ORA_ID);
			break;
		case R.id.button_alarms:
			start_ListTurniAlarmsActivity();
			break;

		default:
			break;
		}
	}


	/**
	 * The result code is SETUP_ACTIVITY_ID rather than RESULT_OK or RESULT_CANCELED; the caller
	 * tells cancel and OK apart by the "action" extra, "cancel" here and "ok" in saveData.
	 */
	public void go_back() {
		Intent risposta = new Intent();
		risposta.putExtra("action"+getPackageName(), "cancel");

		setResult(MainActivity.SETUP_ACTIVITY_ID, risposta);

		finish();
	}

	/**
	 * An empty name shows a toast and keeps the screen open; otherwise the result is set, the
	 * record written and the activity finished, in that order.
	 */
	public void saveData() {
		if (TextUtils.isEmpty(mNome.getText().toString())) {
			makeToast();
		} else {
			Intent risposta = new Intent();
			risposta.putExtra("action"+getPackageName(), "ok");

			setResult(MainActivity.SETUP_ACTIVITY_ID, risposta);
			saveState();
			finish();
		}

	}

	/**
	 * Keys must match the ones onCreate reads back; view texts are saved as shown, including the
	 * colour string held in the button text.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("turno_id", this.turno_id);
		outState.putString("mNome", this.mNome.getText().toString());
		outState.putString("mPaga", this.mPaga.getText().toString());
		outState.putString("mOraDa", this.mOraDa.getText().toString());
		outState.putString("mOraA", this.mOraA.getText().toString());
		outState.putString("mColore", this.mColore.getText().toString());
		outState.putString("mSvegliaOra", this.mSvegliaOra.getText().toString());
		outState.putString("sveglia_ringtone", this.sveglia_ringtone);
		outState.putString("sveglia", sveglia_on_check);
		outState.putString("mPagaHoliday", this.mPagaHoliday.getText().toString());
		outState.putString("mPagaPausa", this.mPagaPausa.getText().toString());
		outState.putBoolean("isHoliday", this.isHoliday);
		outState.putBoolean("disabled", this.disabled);
		outState.putString("mPausaOraDa", this.mPausaOraDa.getText().toString());
		outState.putString("mPausaOraA", this.mPausaOraA.getText().toString());
		outState.putInt("currentObjectId", currentObjectId);
	}

	/**
	 * Rechecks the name itself, so it writes nothing when called with an empty name. Each text
	 * goes through Functions.setStringValue with a fallback: "00:00" for every time, "#000000" for
	 * the colour and 0.0F for the three pay fields.
	 */
	private void saveState() {
		if (!TextUtils.isEmpty(mNome.getText().toString())) {
			TurniData turno = new TurniData();
			turno.id = this.turno_id;
			turno.nome = this.mNome.getText().toString();
			turno.oraDa = Functions.setStringValue(this.mOraDa.getText().toString(), "00:00");
			turno.oraA = Functions.setStringValue(this.mOraA.getText().toString(), "00:00");
			turno.svegliaOra = Functions.setStringValue(this.mSvegliaOra.getText().toString(), "00:00");
			turno.colore = Functions.setStringValue(this.mColore.getText().toString(), "#000000");
			turno.pausaOraDa = Functions.setStringValue(this.mPausaOraDa.getText().toString(), "00:00");
			turno.pausaOraA = Functions.setStringValue(this.mPausaOraA.getText().toString(), "00:00");
			turno.ringtone = this.sveglia_ringtone != null ? this.sveglia_ringtone : this.Pref
					.getSettingAlarmTurni();

			turno.pagaOraria = Functions.setStringValue(this.mPaga.getText().toString(),0.0F);
			turno.holidayPagaOraria = Functions.setStringValue(this.mPagaHoliday.getText().toString(),0.0F);
			turno.pausaPagaOraria = Functions.setStringValue(this.mPagaPausa.getText().toString(),0.0F);
			turno.isHolyday = this.isHoliday;
			turno.disabled = this.disabled;
			turno.icon_id = this.currentObjectId;
			turno.svegliaOn = sveglia_on_check;
			// turno_id is passed along with the record; for a new shift it is still zero at this
			// point.
			StoredProcedures.insertOrUpdateTurno(this, turno_id, turno);
			if (GoogleCalendarTools.checkGcalendarShiftAlarmsMessage(this)){
				// The calendar sync message is shown only when editing a shift that was already
				// stored and GoogleCalendarTools allows it.
				if (turno_id > 0) {
					LogTools.makeToast(this, getResources().getString(R.string.gcalendar_sync_alarms_shift_change_message));
				}
			}
		}
	}

	private void makeToast() {

		Toast.makeText(this,
				getResources().getString(R.string.error_insert_nome_turno_hint),
				Toast.LENGTH_LONG).show();

	}

	/**
	 * Passes the current ringtone to the picker, or "default" when it is null or empty.
	 */
	public void start_ringtoneDialog() {
		String s = !TextUtils.isEmpty(this.sveglia_ringtone) ? this.sveglia_ringtone
				: "default";

		Intent intent = new Intent(this, AudiofilePickerActivity.class);
		intent.putExtra("ringtone"+getPackageName(), s);

		startActivityForResult(intent, MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID);
	}


	
	/**
	 * On OK the picked int colour is converted to a string, stored as the button text and painted;
	 * cancel leaves the colour unchanged.
	 */
	MxColorPicker.OnAmbilWarnaListener mItemColorClickListener = new MxColorPicker.OnAmbilWarnaListener() {

		@Override
		public void onOk(MxColorPicker dialog, int color) {
			String strColor = Functions.getColorStringFromInt(color);
			mColore.setText(strColor);
			setButtonColor(mColore, strColor);
		}

		@Override
		public void onCancel(MxColorPicker dialog) {
		}
	};


	/**
	 * The button text must be a colour string that Color.parseColor accepts, such as "#1E90FF";
	 * any other text makes parseColor throw IllegalArgumentException.
	 */
	public void start_ColorPickerDialog(View view) {
		String color = this.mColore.getText().toString();
		int initialColor = Color.parseColor(color);
		
		dialogColorPicker = new MxColorPicker(this, initialColor,mItemColorClickListener);
		dialogColorPicker.show();
	}
	/**
	 * Remembers which field the open time picker edits; shared with mTimeSetListener, so only one
	 * picker at a time can be tracked.
	 */
	private int currentTimePickerDialog = 0;

	/**
	 * Opens a 24-hour picker seeded from the field's current text: DateTimeTools.split_ora splits
	 * it and the first two parts are parsed as hour and minute, so the text must parse as numbers
	 * or Integer.parseInt throws.
	 */
	public void start_TimePickerDialog(int caller_id) {

		String titolo;
		TextView textView;

		switch (caller_id) {
		case ORA_DA_ID:
			textView = (TextView) findViewById(R.id.setup_turni_fld_oraDa);
			titolo = getResources().getString(R.string.dalle);
			break;
		case ORA_A_ID:
			textView = (TextView) findViewById(R.id.setup_turni_fld_oraA);
			titolo = getResources().getString(R.string.alle);
			break;
		case PAUSA_ORA_DA_ID:
			textView = (TextView) findViewById(R.id.setup_turni_fld_pausa_oraDa);
			titolo = getResources().getString(R.string.dalle);
			break;
		case PAUSA_ORA_A_ID:
			textView = (TextView) findViewById(R.id.setup_turni_fld_pausa_oraA);
			titolo = getResources().getString(R.string.alle);
			break;

		default:
			textView = (TextView) findViewById(R.id.alarm_ora);
			titolo = getResources()
					.getString(R.string.setup_turni_fld_sveglia_ora);
			break;
		}

		String ora_attuale = textView.getText().toString();
		String ore_minuti_array[] = DateTimeTools.split_ora(ora_attuale);

		int pHour = Integer.parseInt(ore_minuti_array[0]);
		int pMins = Integer.parseInt(ore_minuti_array[1]);

		dialogTimePicker = new TimePickerDialog(this, mTimeSetListener, pHour,
				pMins, true);

		dialogTimePicker.setTitle(titolo);

		// Set before show so that the listener, which gets only hour and minutes, knows which
		// field to update.
		this.currentTimePickerDialog = caller_id;

		dialogTimePicker.show();
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int mins) {
			updateDisplayTime(currentTimePickerDialog, hour, mins);
		}
	};

	/**
	 * Uses the same id-to-field mapping as start_TimePickerDialog; hour and minutes reach join_ora
	 * as plain decimal strings, so 7:05 is passed as "7" and "5".
	 */
	private void updateDisplayTime(int caller_id, int pHour, int pMins) {

		TextView textView;

		switch (caller_id) {
		case ORA_DA_ID:
			textView = (TextView) findViewById(R.id.setup_turni_fld_oraDa);
			break;
		case ORA_A_ID:
			textView = (TextView) findViewById(R.id.setup_turni_fld_oraA);
			break;
		case PAUSA_ORA_DA_ID:
			textView = (TextView) findViewById(R.id.setup_turni_fld_pausa_oraDa);
			break;
		case PAUSA_ORA_A_ID:
			textView = (TextView) findViewById(R.id.setup_turni_fld_pausa_oraA);
			break;
		default:
			textView = (TextView) findViewById(R.id.alarm_ora);
			break;
		}
		textView.setText(DateTimeTools.join_ora("" + pHour,
				"" + pMins));

	}

	/**
	 * The alarms list works on a stored shift, so it needs a positive id; the name passed is the
	 * current text, which may hold an unsaved edit.
	 */
	private void start_ListTurniAlarmsActivity() {
		if (this.turno_id <= 0) {
			// means no turno created
			Functions.makeToast(context, getResources().getString(R.string.error_save_turno_first_hint));
		} else {
			Intent intent = new Intent(this, ListTurniAlarmActivity.class);
			intent.putExtra("turno_id"+getPackageName(), this.turno_id);
			intent.putExtra("turno_name"+getPackageName(), this.mNome.getText().toString());

			startActivityForResult(intent, MainActivity.LIST_TURNI_ALARM_ACTIVITY_ID);
		}
	}

	public void start_HelpActivity(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("idx"+getPackageName(), HelpActivity.HELP_LIST_TURNI);
		startActivity(intent);
	}

	private void start_SelectObjectsActivity() {
		System.gc();
		Intent intent = new Intent(this, SelectObjectActivity.class);
		startActivityForResult(intent, MainActivity.SELECT_OBJECTS_ACTIVITY_ID);
	}


	/**
	 * Open pickers are dismissed, so a choice not yet confirmed is lost; removing the handler
	 * callbacks keeps the delayed tips balloon from firing after the screen is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (dialogColorPicker != null){
			dialogColorPicker.dismiss();
		}
		if (dialogTimePicker != null){
			dialogTimePicker.dismiss();
		}
		if (adMob != null) {
			adMob.pause();
		}
		if (balloon != null) {
			balloon.pause();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (adMob != null) {
			adMob.resume();
		}
	}

	/**
	 * prepareForNextAlarm runs on every destroy, including cancel and configuration changes, and
	 * before super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		LocalAlarmFunctions.prepareForNextAlarm(this);
		super.onDestroy();
		if (adMob != null) {
			adMob.destroy();
		}
		if (balloon != null) {
			balloon.destroy();
		}
	}


	/**
	 * When ads are unsupported, adMob stays null, so the lifecycle methods skip it; when AdMob
	 * setup fails, the ad area is hidden the same way.
	 */
	private void adInit(String unit_id){

		if (!LicenseTools.isAdSupported()) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			// GONE, so the ad area takes no space when ads are unsupported or fail to initialize.
			adLayout.setVisibility(View.GONE);
			return;
		}

		adMob = new AdMob(this, unit_id, getResources().getString(R.string.ad_main_test_device), "2");
		if (!adMob.adInit(this, (RelativeLayout) findViewById(R.id.ad_layout))) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs only when tips are enabled in preferences; the handler is created once and kept in a
	 * field so onPause can clear its pending callback.
	 */
	private void start_showBalloon() {
		if (MyPreferences.checkTips(context)) {
			
			if (handler == null) {
				handler = new Handler();
			}

			handler.postDelayed(new Runnable() {
				public void run() {
					showBalloon(false);
				}
			}, Balloon.TIME_START_BALLOON_SECONDS);
		}
	}

	/**
	 * Creates the balloon on first use; with reset, it first resets the balloon preference for
	 * BALLOON_EDIT_TURNO_IDS from index 0, then shows those tips with auto slide on.
	 */
	private void showBalloon(boolean reset) {
		if (balloon == null) {
			balloon = new Balloon(this, this);
		}
		if (reset) {
			Balloon.resetPreferenceBalloon(this, 0, Balloon.BALLOON_EDIT_TURNO_IDS);
		}
		balloon.setAutoSlide(true);
		balloon.showBalloon(Balloon.BALLOON_EDIT_TURNO_IDS, 0);

	}
}
