/*
 * Lets the user enter or edit the overtime, permit or sick-leave entry for one day, and stores it
 * as a row of the days content provider. onCreate picks the day from the Intent extras or the
 * saved state, then fillData loads the row (or saved default overtime preferences) into the fields
 * through setFields. The time fields open a TimePickerDialog; the shared currentTimePickerDialog
 * field tells the single listener which field gets the chosen time. On OK, saveState inserts or
 * updates the row, may store the entry as the new default, and adds or removes the matching
 * calendar event when calendar sync is on.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import mxb.projects.gcalendarUtils.GCalendarEventItem;
import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SetupOvertimeActivity extends Activity implements View.OnClickListener {

	private static final String tag = "SetupOvertimeActivity";
	
	/**
	 * Caller ids that route both the opening of a time dialog and the writing of its result; in
	 * both switches any other value falls to the default branch and acts like ORA_A_ID.
	 */
	private static final int ORA_DA_ID = 1;
	private static final int ORA_A_ID = 2;
	private static final int ORA_PERMESSO_ID = 3;
	
	/**
	 * Kept as a field so onPause can dismiss whichever dialog is showing.
	 */
	TimePickerDialog dialogTimePicker;
	
	private MyPreferences Pref;
	
	private TextView mGiorno_correnteTv;
	private TextView mOra_daTxt;
	private TextView mOra_aTxt;
	private TextView mOra_permessoTxt;
	private EditText mPaga;
	private EditText mNome;
	private TextView tipo_permessoTv;

	/**
	 * Selects the permit label in setTextPermesso: 0 and 1 are set by the exit and entry buttons,
	 * 2 by the sickness button; any other value is reset to 0 there.
	 */
	private int flag_malattia = 0;
	/**
	 * Row id of the day being edited; a value of 0 or less makes saveState insert a new row
	 * instead of updating.
	 */
	private int giorno_id;
	/**
	 * Day as a yyyyMMdd string; it is written to the row's giorno column and turned into the
	 * display date.
	 */
	private String giorno;
	/**
	 * Shift ids are not editable here: they are read from the loaded row or saved state and
	 * written back unchanged, with negatives stored as 0.
	 */
	private int turno_id;
	private int turno2_id;
	private int turno3_id;
	
	/**
	 * Records which field the open dialog edits, because one listener serves all three time
	 * fields.
	 */
	int currentTimePickerDialog = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Carica le preferenze utente
		Pref = new MyPreferences(this);
		//Imposta la lingua dell'applicazione
		Pref.setApplicationLanguage();
		
		// The layout must be set before any findViewById call below, or they would return null.
		setContentView(R.layout.activity_setup_overtime);

		mOra_daTxt = (TextView) findViewById(R.id.setup_overtime_fld_oraDa);
		mOra_daTxt.setOnClickListener(this);

		mOra_aTxt = (TextView) findViewById(R.id.setup_overtime_fld_oraA);
		mOra_aTxt.setOnClickListener(this);

		mPaga = (EditText) findViewById(R.id.setup_overtime_fld_paga_oraria);

		mNome = (EditText) findViewById(R.id.setup_overtime_fld_nome);

		mOra_permessoTxt = (TextView) findViewById(R.id.setup_overtime_fld_minuti_permesso);
		mOra_permessoTxt.setOnClickListener(this);
		
		tipo_permessoTv = (TextView) findViewById(R.id.setup_overtime_fld_minuti_permessoTv);
		
		ImageView button01 = (ImageView) findViewById(R.id.button_ok);
		button01.setOnClickListener(this);

		ImageView button02 = (ImageView) findViewById(R.id.button_cancel);
		button02.setOnClickListener(this);

		ImageView button03 = (ImageView) findViewById(R.id.button_clear);
		button03.setOnClickListener(this);

		ImageView setup_overtime_permesso_ingressoBtn = (ImageView) findViewById(R.id.setup_overtime_permesso_ingressoBtn);
		setup_overtime_permesso_ingressoBtn.setOnClickListener(this);
		
		ImageView setup_overtime_permesso_uscitaBtn = (ImageView) findViewById(R.id.setup_overtime_permesso_uscitaBtn);
		setup_overtime_permesso_uscitaBtn.setOnClickListener(this);
		
		ImageView setup_overtime_permesso_malattiaBtn = (ImageView) findViewById(R.id.setup_overtime_permesso_malattiaBtn);
		setup_overtime_permesso_malattiaBtn.setOnClickListener(this);
		
		TextView paga_orariaTV = (TextView) findViewById(R.id.setup_overtime_fld_paga_orariaTv);
		// The pay label gets the user's currency from the preferences appended after the localized
		// text.
		paga_orariaTV.setText(this.getResources().getString(R.string.setup_turni_fld_paga_oraria) + " " + Pref.getSettingCurrency());
		
		mGiorno_correnteTv = (TextView) findViewById(R.id.setup_overtime_giorno_corrente);

		Bundle extras = getIntent().getExtras();
		// Extras are keyed with the package name appended; getExtras returns null when the Intent
		// carries none, so this line expects the caller to pass extras.
		giorno_id = extras.getInt("giorno_id" + getPackageName());
		
		Uri todoUri = null;

		if (savedInstanceState != null) {
			
			//SE SALVO ST ATO DELLE ACTIVITY
			
			giorno = savedInstanceState.getString("data");
			mPaga.setText(savedInstanceState.getString("paga"));
			mNome.setText(savedInstanceState.getString("nome"));
			mOra_daTxt.setText(savedInstanceState.getString("oraDa"));
			mOra_aTxt.setText(savedInstanceState.getString("oraA"));
			// The title is kept in the view's tag, not its text, so the date line can be rebuilt
			// under it after a restore.
			mGiorno_correnteTv.setTag(savedInstanceState.getString("title"));
			turno_id = savedInstanceState.getInt("turno_id", 0);
			turno2_id = savedInstanceState.getInt("turno2_id", 0);
			turno3_id = savedInstanceState.getInt("turno3_id", 0);
			flag_malattia = savedInstanceState.getInt("flag_malattia", 0);
			mOra_permessoTxt.setText(savedInstanceState.getString("permesso"));
			
		} else {
			
			//SE NON VIENE RIPRISTINATO NULLA
			
			giorno = extras.getString("giorno" + getPackageName());
			// A missing day becomes an empty string so the length checks below do not hit null.
			if(giorno == null) giorno = "";
		
			if (giorno_id > 0) {

				// Builds the single-row URI by appending the id to the days content URI.
				todoUri = Uri.parse(ListProvider.GIORNI_CONTENT_URI + "/"+ giorno_id);// record id
				mGiorno_correnteTv.setTag(getResources().getString(R.string.setup_overtime_edit_comment));

			} else {
				
				mGiorno_correnteTv.setTag(getResources().getString(R.string.setup_overtime_comment));

				// With no id and no day, the entry defaults to today's date in the same yyyyMMdd
				// form the rows use.
				if (giorno.length()==0) {
					GregorianCalendar dataoggi = new GregorianCalendar();//prendo la data corrente
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
					giorno = formatter.format(dataoggi.getTime()).toString();
				}
				
				turno_id = 0;
				turno2_id = 0;
				turno3_id = 0;
				flag_malattia = 0;
				todoUri = null;
				
			}
			
		}

		// After a restore the fields already hold the user's edits, so only the title line is
		// rebuilt; calling fillData here would overwrite them with stored or default values.
		if (savedInstanceState == null) {
			fillData(todoUri);
		} else if (giorno != null && giorno.length() > 1) {
			mGiorno_correnteTv.setText( mGiorno_correnteTv.getTag().toString() + "\n" + DateTimeTools.convert_data_format(giorno, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY));
		}
		// Runs on both paths so the permit label matches the restored or loaded flag.
		setTextPermesso();
				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setup_overtime, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The back menu action ends the screen the same way as the cancel button.
		case R.id.action_back:
			go_back();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Every field is saved as the text on screen, so values the user has not confirmed yet
		// survive a restart.
		outState.putString("paga",mPaga.getText().toString());
		outState.putString("nome",mNome.getText().toString());
		outState.putString("oraDa",mOra_daTxt.getText().toString());
		outState.putString("oraA",mOra_aTxt.getText().toString());
		outState.putString("data",giorno);
		outState.putInt  ("turno_id",turno_id);
		outState.putInt  ("turno2_id",turno2_id);
		outState.putInt  ("turno3_id",turno3_id);
		outState.putString("permesso",mOra_permessoTxt.getText().toString());
		
		outState.putString("title",mGiorno_correnteTv.getTag().toString());
		outState.putInt ("flag_malattia",flag_malattia);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog's window from outliving the activity when it is paused
		// or recreated.
		if (dialogTimePicker != null) dialogTimePicker.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			go_back();
			break;

		case R.id.button_ok:
			saveData();
			break;

		case R.id.setup_overtime_fld_oraDa:
			start_TimePickerDialog(ORA_DA_ID);
			break;
			
		case R.id.setup_overtime_fld_oraA:
			start_TimePickerDialog(ORA_A_ID);
			break;

		case R.id.setup_overtime_fld_minuti_permesso:
			start_TimePickerDialog(ORA_PERMESSO_ID);
			break;
			
		// The three permit buttons only change the flag and its label; the minutes field keeps its
		// value.
		case R.id.setup_overtime_permesso_ingressoBtn:
			flag_malattia = 1;
			setTextPermesso();
			break;
		
		case R.id.setup_overtime_permesso_uscitaBtn:
			flag_malattia = 0;
			setTextPermesso();
			break;
			
		case R.id.setup_overtime_permesso_malattiaBtn:
			flag_malattia = 2;
			setTextPermesso();
			break;
		
		case R.id.button_clear:
			clear_fields();
			break;

		default:
			break;
		}
	}
	

	
	/**
	 * The day's display line is set first from the current giorno; a loaded row may replace it
	 * with the row's own date below.
	 */
	private void fillData(Uri uri) {
		
		//CARICA I DATI DI PREFERENZA
		
		//Se il giorno è stato specificato mostra la data
		if(giorno.length()>1){
			mGiorno_correnteTv.setText( mGiorno_correnteTv.getTag().toString() + "\n" + DateTimeTools.convert_data_format(giorno, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY));
		}
		
		//Se è stato inserito un nuovo orario nuovo vuoto
		if (uri == null) {
			//	Carica i preferiti come default
			setFields(null);

		//Altrimenti cerca l'orario indicato dall'URI
		} else {
			
			// Column names here must match the days table served by ListProvider, or
			// getColumnIndexOrThrow below throws IllegalArgumentException.
			String[] projection = new String[] { 
					"_id", 
					"giorno",
					"paga_oraria",
					"turno_id",
					"turno2_id",
					"turno3_id",
					"ora_da",
					"ora_a",
					"extra_nome",
					"minuti_permesso",
					"malattia_flag"};
			
			Cursor cursor = getContentResolver().query(uri, projection, null,
					null, null);

			//se l'URI non ritorna valori imposta i campi sui preferiti di default
			if (DatabaseTools.isCursorEmpty(cursor)) {

				//Carica le preferenze di default
				setFields(null);	
				
			} else {

				// Only the first row is read; the URI names a single record id.
				cursor.moveToFirst();
				
				//Se è stato specificato l'id
				if(giorno_id > 0){
					
					//Cerca l'ID ma non ha la data
					giorno = cursor.getString(cursor.getColumnIndexOrThrow("giorno"));

					// The date line is rebuilt because giorno has just been replaced by the stored
					// day.
					mGiorno_correnteTv.setText( mGiorno_correnteTv.getTag().toString() + "\n" + DateTimeTools.convert_data_format(giorno, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY));
					
				}else{
					
					//Cerca per data
					giorno_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					
				}

				//SETTA I CAMPI
				
				OvertimeData dati_extra = new OvertimeData();
				
				// The values are gathered into an OvertimeData first so setFields can check them
				// and fall back to defaults when the row has no overtime and no permit.
				dati_extra.nome = cursor.getString(cursor.getColumnIndexOrThrow("extra_nome"));
				dati_extra.oraDa = cursor.getString(cursor.getColumnIndexOrThrow("ora_da"));
				dati_extra.oraA = cursor.getString(cursor.getColumnIndexOrThrow("ora_a"));
				dati_extra.pagaOraria = cursor.getFloat(cursor.getColumnIndexOrThrow("paga_oraria"));
				dati_extra.minutiPermesso = cursor.getInt(cursor.getColumnIndexOrThrow("minuti_permesso"));
				dati_extra.malattiaFlag = cursor.getInt(cursor.getColumnIndexOrThrow("malattia_flag"));
				
				// Shift ids go straight to the fields so saveState writes them back with the row.
				turno_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno_id"));
				turno2_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));
				turno3_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno3_id"));

				cursor.close();

				//Imposta i valori trovati
				setFields(dati_extra);
				
			}

		}

	}

	/**
	 * A null argument, or a loaded entry that passes neither the overtime check nor the permit
	 * check, is replaced by the default entry from the preferences.
	 */
	private void setFields(OvertimeData dati_extra){
		
		//Se non è stato passato alcun parametro carica l'orario preferito dalle preferenze utente
		if (dati_extra == null) {
			
			//Carica i dati dalle preferenze utente e li imposta come straordinario di default
			dati_extra = MyPreferences.getSettingOvertimeData(this);
			
			//Altrimenti fai il check di validità
		} else {
			
			boolean extra_presente = Functions.check_overtime_presence(dati_extra.oraDa, dati_extra.oraA);
			boolean malattia_presente = Functions.check_early_exit_presence(dati_extra.minutiPermesso);
			
			if(!extra_presente && !malattia_presente){
				
				//Carica i dati dalle preferenze utente e li imposta come straordinario di default
				dati_extra = MyPreferences.getSettingOvertimeData(this);
				
			}
			
		}
		//Controllo se extra orari è vuoto
		if(TextUtils.isEmpty(dati_extra.oraDa)) dati_extra.oraDa = "00:00";
		// Blank times show as 00:00 so that start_TimePickerDialog can split them into hour and
		// minutes.
		if(TextUtils.isEmpty(dati_extra.oraA)) dati_extra.oraA = "00:00";
		if(TextUtils.isEmpty(dati_extra.nome)) dati_extra.nome = getResources().getString(R.string.overtime);

		// Float.toString shows the pay with a decimal point, so a pay of 0 appears as "0.0".
		mPaga.setText(Float.toString(dati_extra.pagaOraria));
		mNome.setText(dati_extra.nome);
		// Stored minutes are shown as a time string, the same form the permit time dialog reads
		// and writes.
		mOra_permessoTxt.setText(DateTimeTools.convertMinutesToTimeString(dati_extra.minutiPermesso));
		
		mOra_daTxt.setText(dati_extra.oraDa);
		mOra_aTxt.setText(dati_extra.oraA);
		
		flag_malattia = dati_extra.malattiaFlag;
		setTextPermesso();

	}
	
	/**
	 * Sets the label of the permit field from flag_malattia, and must run after every change to
	 * the flag.
	 */
	private void setTextPermesso(){
		
		switch(flag_malattia){
		case 0:
			tipo_permessoTv.setText(getResources().getString(R.string.fld_minuti_permesso));
			break;
		case 1:
			tipo_permessoTv.setText(getResources().getString(R.string.fld_minuti_permesso_post));
			break;
		case 2:
			tipo_permessoTv.setText(getResources().getString(R.string.fld_minuti_malattia));
			break;
		default:
			flag_malattia = 0;
			tipo_permessoTv.setText(getResources().getString(R.string.fld_minuti_permesso));
			break;
		}

	}

	/**
	 * Resets the fields to the blank values setFields would show for an empty entry; giorno, the
	 * row id and the shift ids stay, so a save still targets the same day.
	 */
	private void clear_fields(){
	
				mPaga.setText("0");
				mOra_permessoTxt.setText("00:00");
				mNome.setText(getResources().getString(R.string.overtime));
				mOra_aTxt.setText("00:00");
				mOra_daTxt.setText("00:00");
				flag_malattia = 0;
				setTextPermesso();
				
	}

	/**
	 * The result Intent carries the action under a key with the package name appended, so the
	 * caller can tell cancel from ok.
	 */
	public void go_back() {
		//imposta la risposta come parametri di ritorno
		Intent risposta = new Intent();
		risposta.putExtra("action" + getPackageName(), "cancel");
		setResult(RESULT_CANCELED, risposta);
		finish();
	}
	
	public void saveData() {
		//imposta la risposta come parametri di ritorno
		Intent risposta = new Intent();
		risposta.putExtra("action" + getPackageName(), "ok");
		// setResult only records the result, which is delivered when finish runs, so saving
		// between the two still happens before the caller resumes.
		setResult(RESULT_OK,risposta);
		saveState();
		finish();
	}

	private void saveState() {
		
		//DEFINIZIONE OGGETTI
		
		OvertimeData dati_extra = new OvertimeData();

		//IMPOSTAZIONE DATI
				
		String paga = mPaga.getText().toString();
		// An empty pay field is stored as 0. Other text is read as the shift editor reads its pay:
		// a decimal comma is accepted, and text that is not a number is stored as 0.
		if (TextUtils.isEmpty(paga)) paga = "0";
		
		// An empty permit field is taken as 0 minutes without calling the converter.
		String extra_permesso = mOra_permessoTxt.getText().toString();
		if(TextUtils.isEmpty(extra_permesso)){
			dati_extra.minutiPermesso = 0;
		}else{
			dati_extra.minutiPermesso = DateTimeTools.convertTimeStringToMinutes(extra_permesso);
		}
		
		dati_extra.pagaOraria = Functions.setStringValue(paga, 0.0F);
		dati_extra.nome = mNome.getText().toString();
		dati_extra.oraDa = mOra_daTxt.getText().toString();
		dati_extra.oraA = mOra_aTxt.getText().toString();

		// Blank name and times get the same defaults setFields uses, so stored rows never hold
		// empty values for these columns.
		if (TextUtils.isEmpty(dati_extra.nome)) dati_extra.nome = getResources().getString(R.string.overtime);
		if(TextUtils.isEmpty(dati_extra.oraDa)) dati_extra.oraDa = "00:00";
		if(TextUtils.isEmpty(dati_extra.oraA)) dati_extra.oraA = "00:00";
		
		dati_extra.malattiaFlag = flag_malattia;
		
		//SALVATAGGIO NEL DATABASE
		
		ContentValues values = new ContentValues();

		values.put("giorno", giorno);
		
		// Each row is tagged with the shift set currently chosen in the preferences.
		values.put("set_turni_id", MyPreferences.getSettingCurrentSetTurni(this));
		
		//I valori negativi di turno_id, turno2_id, turno3_id vengono salvati come 0
		values.put("turno_id", turno_id < 0 ? 0 : turno_id);
		values.put("turno2_id", turno2_id < 0 ? 0 : turno2_id);
		values.put("turno3_id", turno3_id < 0 ? 0 : turno3_id);
		values.put("paga_oraria", dati_extra.pagaOraria);
		values.put("minuti_permesso", dati_extra.minutiPermesso);
		values.put("ora_da", dati_extra.oraDa);
		values.put("ora_a", dati_extra.oraA);
		values.put("extra_nome", dati_extra.nome);
		// The alarm columns are set to fixed values on every save, both insert and update.
		values.put("alarm_ora", "00:00");
		values.put("alarm_on", "off");
		values.put("alarm_ringtone", "default");
		values.put("malattia_flag", dati_extra.malattiaFlag);
		
		// Row URI used for the update path; on insert the id comes back from the provider.
		Uri todoUri = Uri.parse(ListProvider.GIORNI_CONTENT_URI + "/" + giorno_id);
		int id = giorno_id;
		if (giorno_id <= 0) {
			
			Uri last_id = getContentResolver().insert(
						ListProvider.GIORNI_CONTENT_URI, values);
			
			// The provider returns the new row's URI, whose last segment is its id, for example
			// ".../42" gives 42; Integer.parseInt throws if that segment is not a number.
			id = Integer.parseInt(last_id.getLastPathSegment().toString());
			
		} else {
			
			// The update passes the selection from StoredProcedures.getSetTurniSelection with no
			// selection arguments.
			getContentResolver().update(todoUri, values,StoredProcedures.getSetTurniSelection(this), null);
			
		}
		
		//Salva l'ultimo straordinario nelle preferenze solo se sono stati specificati degli orari
		if(Functions.check_overtime_presence(dati_extra.oraDa, dati_extra.oraA)){
			MyPreferences.setSettingOvertimeData(this,dati_extra);
		}
		
		//GESTIONE CALENDARIO ANDROID
		
		//Se il calendario è abilitato
		if(GoogleCalendarTools.googleCalendarIsEnabled(this,GoogleCalendarTools.SYNC_SHIFTS)){

			// The same overtime check as for the preferences decides between deleting and
			// inserting the calendar event.
			boolean extra_presente = Functions.check_overtime_presence(dati_extra.oraDa, dati_extra.oraA);
			
			//Senza orari di straordinario elimina l'evento esistente
			if(!extra_presente){
				
				//Cancella l'evento straordinario esistente
				GoogleCalendarTools.deleteEventShift(this, id, GCalendarEventItem.TYPE_OVERTIME);
			
			}else{

				//classe eventi esistenti da cui caricherò dati
				GiorniData evento = new GiorniData();
				
				//Inserisci l'id del turno principale
				evento.id = id;
					
				//Salvo i campi del straordinario/permessi
				evento.extraNome = dati_extra.nome;
				evento.giorno = giorno;
				evento.extraOraDa = dati_extra.oraDa;
				evento.extraOraA = dati_extra.oraA;
				
				evento.extraAlarmOn = "on";
				
				evento.extraPagaOraria = dati_extra.pagaOraria;
				
				//Specifica il tipo
				evento.event_type = GCalendarEventItem.TYPE_OVERTIME;
				
				//Inserisce l'evento straordinario nel calendario
				GoogleCalendarTools.insertEventOvertime(this, evento);

				
			}
			
		}
		
	}
	
	//Popup timePicker
	
	public void start_TimePickerDialog() {

		TextView oraTv;
		String dialog_comment;

		oraTv = (TextView) findViewById(R.id.setup_note_sveglia_ora);
		dialog_comment = getResources().getString(
				R.string.setup_note_sveglia_ora_comment);

		String[] oraParts;
		oraParts = DateTimeTools.split_ora(oraTv.getText().toString());

		// Integer.parseInt throws NumberFormatException if either part of the split time is not an
		// integer.
		int pHour = Integer.parseInt(oraParts[0]);
		int pMins = Integer.parseInt(oraParts[1]);
				
		dialogTimePicker = new TimePickerDialog(SetupOvertimeActivity.this, mTimeSetListener, pHour,pMins, true);
		dialogTimePicker.setTitle(dialog_comment);
		dialogTimePicker.show();
		
	}
	
	/**
	 * Presets a 24-hour time dialog from the text of the chosen field, for example "00:00" opens
	 * at hour 0 and minute 0, and titles it for that field.
	 */
	public void start_TimePickerDialog(int caller_id) {

		TextView oraTv;
		String dialog_comment;

		switch(caller_id){
			case ORA_DA_ID:
				oraTv = (TextView) findViewById(R.id.setup_overtime_fld_oraDa);
				dialog_comment = getResources().getString(R.string.dalle);
				break;
			case ORA_PERMESSO_ID:
				oraTv = (TextView) findViewById(R.id.setup_overtime_fld_minuti_permesso);
				dialog_comment = getResources().getString(R.string.fld_minuti_permesso);
				break;
			default:
				oraTv = (TextView) findViewById(R.id.setup_overtime_fld_oraA);
				dialog_comment = getResources().getString(R.string.alle);
				break;
		}

		String[] oraParts;
		oraParts = DateTimeTools.split_ora(oraTv.getText().toString());

		int pHour = Integer.parseInt(oraParts[0]);
		int pMins = Integer.parseInt(oraParts[1]);
				
		dialogTimePicker = new TimePickerDialog(SetupOvertimeActivity.this, mTimeSetListener, pHour,pMins, true);
		dialogTimePicker.setTitle(dialog_comment);
		// Set before show so the shared listener knows where to write the result.
		currentTimePickerDialog = caller_id;
		dialogTimePicker.show();
		
	}
	
	/**
	 * Called when the user confirms the dialog; it relies on currentTimePickerDialog still naming
	 * the field that opened it.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int mins) {
			updateDisplayTime(currentTimePickerDialog,hour, mins);
		}
	};
	
	/**
	 * Writes the chosen time back to the field named by caller_id, using the same mapping as
	 * start_TimePickerDialog.
	 */
	private void updateDisplayTime(int caller_id,int pHour, int pMins) {
		
		TextView oraTv;
		
		switch(caller_id){
		case ORA_DA_ID:
			oraTv = (TextView) findViewById(R.id.setup_overtime_fld_oraDa);
			break;
		case ORA_PERMESSO_ID:
			oraTv = (TextView) findViewById(R.id.setup_overtime_fld_minuti_permesso);
			break;
		default:
			oraTv = (TextView) findViewById(R.id.setup_overtime_fld_oraA);
			break;
		}
		
		// The hour and minutes are passed to join_ora as decimal strings, so 9 and 5 arrive as "9"
		// and "5".
		oraTv.setText(DateTimeTools.join_ora("" + pHour,"" + pMins));
		
	}

	
}
