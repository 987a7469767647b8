package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import mxb.projects.gcalendarUtils.GCalendarEventItem;
import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.LogTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

/**
 * Edits the reperibilita for one day, "giorno". Type 0 deletes the record on OK; types 1 and 2
 * store a date and time range.
 */
public class SetupReperibilitaActivity extends Activity implements View.OnClickListener {
	
	private static final String tag = "SetupReperibilitaActivity";
	/**
	 * This format is only for display. The date TextViews keep yyyyMMdd in their tags, and the
	 * tags are what get validated, compared and saved.
	 */
	private static final String dateFormatTemplate = DateTimeTools.FORMAT_DATE_DISPLAY_SHORT;
	
	// il context
	private final Context context =  this;
	// app settings
	private MyPreferences	Pref;
	// elementi della view
	private TextView ora_daTxt, ora_aTxt;
	private TextView data_daTxt, data_aTxt;
	private TextView tipo_reperibilitaTv;
	private TextView notaTxt;
	// giorno selezionato
	private String giorno;
	// id dei campi per i dialog di data e ora
	private  static final int ORA_DA_ID = 1;
	private  static final int ORA_A_ID = 2;
	private  static final int DATA_DA_ID = 3;
	private  static final int DATA_A_ID = 4;
    int current_date_textView_id;

	// record id
	private int record_id;
	// tipo reperibilita'
	private int tipo_reperibilita_id;
	
	/**
	 * COSTRUTTORE
	 */
	public SetupReperibilitaActivity() {
		record_id = 0;
		// Type 1 is the same default that setFields uses for a day without a record.
		tipo_reperibilita_id = 1;
	}

	/*****************************************************************************************
	 * life cycle
	 *****************************************************************************************/
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no saved state, the intent must carry extras with "giorno"+package, because
        // getExtras() is dereferenced without a null check.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		
        setContentView(R.layout.activity_setup_reperibilita);
        
        // gli elementi toccabili
        ora_daTxt = (TextView) findViewById(R.id.setup_reperibilita_oraDa);
        ora_aTxt = (TextView) findViewById(R.id.setup_reperibilita_oraA);
        data_daTxt = (TextView) findViewById(R.id.setup_reperibilita_dataDa);
        data_aTxt = (TextView) findViewById(R.id.setup_reperibilita_dataA);
        ora_daTxt.setOnClickListener(this);
        ora_aTxt.setOnClickListener(this);
        data_daTxt.setOnClickListener(this);
        data_aTxt.setOnClickListener(this);
		
        // i bottoni del tipo di reperibilita'
        // spento/non reperibile
        ImageView setup_reperibilita_non_reperibileBtn = (ImageView) findViewById(R.id.setup_reperibilita_non_reperibileBtn);
        setup_reperibilita_non_reperibileBtn.setOnClickListener(this);
        // reperibile
        ImageView setup_reperibilita_reperibileBtn = (ImageView) findViewById(R.id.setup_reperibilita_reperibileBtn);
        setup_reperibilita_reperibileBtn.setOnClickListener(this);
        // vice reperibile
        ImageView setup_reperibilita_vice_reperibileBtn = (ImageView) findViewById(R.id.setup_reperibilita_vice_reperibileBtn);
        setup_reperibilita_vice_reperibileBtn.setOnClickListener(this);
        
        // casella di testo per la nota
        notaTxt = (EditText) findViewById(R.id.setup_reperibilita_nota);
        tipo_reperibilitaTv = (TextView) findViewById(R.id.setup_reperibilita_tipoTv);
        
        // i bottoni in basso
        ImageView button01 = (ImageView) findViewById(R.id.button_ok);
        button01.setOnClickListener(this);
        ImageView button02 = (ImageView) findViewById(R.id.button_cancel);
        button02.setOnClickListener(this);
        ImageView button03 = (ImageView) findViewById(R.id.button_clear);
        button03.setOnClickListener(this);
        
        // riprendo le informazioni salvate, se esistono
        if(savedInstanceState != null) {
			// Tags are restored along with the text, because saving and the date pickers read the
			// tag, not the displayed date.
			giorno = savedInstanceState.getString("giorno");
        	notaTxt.setText(savedInstanceState.getString("nota"));
        	ora_daTxt.setText(savedInstanceState.getString("oraDa"));
        	ora_aTxt.setText(savedInstanceState.getString("oraA"));
            data_daTxt.setTag(savedInstanceState.getString("dataDa"));
            data_daTxt.setText(DateTimeTools.convert_data_format( savedInstanceState.getString("dataDa"),
					"yyyyMMdd", dateFormatTemplate ) );
            data_aTxt.setTag(savedInstanceState.getString("dataA"));
            data_aTxt.setText( DateTimeTools.convert_data_format( savedInstanceState.getString("dataA"),
					"yyyyMMdd", dateFormatTemplate ) );
        	tipo_reperibilita_id = savedInstanceState.getInt("tipo");
        	record_id = savedInstanceState.getInt("record_id");
        }
        // non c'era niente, prendo le info dell'intent
        else {
            // le informazioni aggiuntive possono contenere qualcosa
            Bundle bundle = getIntent().getExtras();
            // data selezionata
            giorno = bundle.getString("giorno" + this.getPackageName());
            // recupero il record
			ReperibilitaData data = StoredProcedures.getReperibilitaDelGiorno(context,
					Pref.getSettingCurrentSetTurni(), giorno);
	        // imposto i campi sulla view
	        setFields(data);
        }
		// imposto i testi
		setTextReperibilita();
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only action_back from this menu is handled here; other items go to the superclass.
        getMenuInflater().inflate(R.menu.setup_overtime, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean risposta = false;
        switch (item.getItemId()) {
	    case R.id.action_back:
	    	go_back();
	    	risposta = true;
	    	break;
	    default:
	    	risposta = super.onOptionsItemSelected(item);
	    	break;
        }
        return risposta;
    };

    /*****************************************************************************************
	 * Operazioni sui dati
	 *****************************************************************************************/
    // salvataggio e ripristino stato
  	@Override
  	protected void onSaveInstanceState(Bundle outState) {
  		super.onSaveInstanceState(outState);
  		outState.putInt("tipo", tipo_reperibilita_id);
		outState.putInt("record_id", record_id);
		outState.putString("oraDa", ora_daTxt.getText().toString());
		outState.putString("oraA", ora_aTxt.getText().toString());
		// The tags are always set before this runs, either by setFields or by the restore branch
		// in onCreate.
		outState.putString("dataDa", data_daTxt.getTag().toString());
		outState.putString("dataA", data_aTxt.getTag().toString());
		outState.putString("giorno", giorno);
		outState.putString("nota", notaTxt.getText().toString());
  	}
  	
	@Override
	protected void onPause() {
		// An open time picker is dismissed so its window does not outlive the activity.
		super.onPause();
		//distruggo eventuali dialog rimasti aperti
		if(dialogTimePicker != null)dialogTimePicker.dismiss();
	}

	@Override
	protected void onDestroy() {
		// An open date picker is dismissed so its window does not outlive the activity.
		if(dialogDatePicker != null)dialogDatePicker.dismiss();
		super.onDestroy();
	}

	/*****************************************************************************************
	 * Listener
	 *****************************************************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			go_back();
			break;
		case R.id.button_ok:
			saveData();
			break;
		case R.id.button_clear:
			deleteData();
			break;
		case R.id.setup_reperibilita_non_reperibileBtn:
			// Choosing type 0 only marks the record; nothing is deleted until OK is pressed.
			tipo_reperibilita_id = 0;
			setTextReperibilita();
			break;
		case R.id.setup_reperibilita_reperibileBtn:
			tipo_reperibilita_id = 1;
			setTextReperibilita();
			break;
		case R.id.setup_reperibilita_vice_reperibileBtn:
			tipo_reperibilita_id = 2;
			setTextReperibilita();
			break;
		case R.id.setup_reperibilita_dataDa:
			start_DatePickerDialog(DATA_DA_ID);
			break;
		case R.id.setup_reperibilita_dataA:
			start_DatePickerDialog(DATA_A_ID);
			break;
		case R.id.setup_reperibilita_oraDa:
			start_TimePickerDialog(ORA_DA_ID);
			break;
		case R.id.setup_reperibilita_oraA:
			start_TimePickerDialog(ORA_A_ID);
			break;
		}
	}
	
	/*****************************************************************************************
	 * bottoni
	 *****************************************************************************************/
	private void setTextReperibilita() {
		// il pulsante di reperibilita'
		tipo_reperibilitaTv.setText(mxb.projects.wsagenda.Functions.getTipoReperibilita(context, tipo_reperibilita_id));
	}

	/*****************************************************************************************
	 * Operazioni sui dati
	 *****************************************************************************************/
	// setto i campi del layout a partire del record in ingresso
	private void setFields(ReperibilitaData data) {
		// A null record means the day has none yet, so default values are filled in.
		if(data != null) {
			notaTxt.setText(data.nota);
			ora_daTxt.setText(data.oraDa);
			ora_aTxt.setText(data.oraA);
			data_daTxt.setText( DateTimeTools.convert_data_format( data.dataDa, "yyyyMMdd", dateFormatTemplate));
			data_aTxt.setText( DateTimeTools.convert_data_format( data.dataA, "yyyyMMdd", dateFormatTemplate));
			data_daTxt.setTag(data.dataDa);
			data_aTxt.setTag(data.dataA);
			// Keeping the existing id makes the save update this row instead of adding one.
			record_id = data.id;
			tipo_reperibilita_id = data.tipo_id; 
		}
		else {
			// Order matters. The start goes first while the end tag is still null, so its check is
			// skipped; the end is then checked against the new start. If giorno is already the
			// month's last day, both dates are equal, the end is refused and takes the start date,
			// which saveState refuses until a later end is picked.
			updateDisplayDate(DATA_DA_ID, 0, 0, 0); // reperibilita dal giorno selezionato
			if (updateDisplayDate(DATA_A_ID, 0, 0, 0) == null) { data_aTxt.setTag(data_daTxt.getTag()); data_aTxt.setText(data_daTxt.getText()); } // reperibilita fino a fine mese
			ora_daTxt.setText("00:00");				// dalle 00:00
			ora_aTxt.setText("00:00");				// alle 00:00
			record_id = 0;
			tipo_reperibilita_id = 1; // tipo reperibilita 1, reperibile
		}
	}

	public void go_back() {
		Intent risposta = new Intent();
		risposta.putExtra("action" + this.getPackageName(), "cancel");
		setResult(RESULT_CANCELED, risposta);
		finish();
	}

	public void saveData() {
		if(saveState()) {
			Intent risposta = new Intent();
			risposta.putExtra("action" + this.getPackageName(), "ok");
			setResult(RESULT_OK, risposta);
			finish();
		}
	}
	
	/**
	 * Clear saves type 0 right away, so the record is removed and the activity closes with
	 * RESULT_OK.
	 */
	public void deleteData() {
		//imposto i campi
		tipo_reperibilita_id = 0;
		saveData();
	}
 
	private boolean saveState() {
		boolean risposta = true;
		// se la reperibilita' e' zero la elimino
		if(tipo_reperibilita_id == 0) {
			// A new record with type 0 has nothing to delete, and the save still succeeds.
			if(record_id > 0) {
				StoredProcedures.deleteReperibilita(context, record_id);
				// Google Calendar
				//reperibilita
				if (GoogleCalendarTools.googleCalendarIsEnabled(this, GoogleCalendarTools.SYNC_SHIFTS))
					GoogleCalendarTools.deleteEventReperibilita(this, record_id);
			}
		}
		else {
			// creo un record per la reperibilita'
			ReperibilitaData data = new ReperibilitaData();
			data.tipo_id = tipo_reperibilita_id;
			// controllo le date
			data.dataDa = data_daTxt.getTag().toString();
			data.dataA = data_aTxt.getTag().toString();
			// If the day delta between the two tagged dates is zero or negative, the save stops
			// and the activity stays open.
			if(DateTimeTools.getDeltaGiorniFromDate("yyyyMMdd", data.dataA, data.dataDa, true) <= 0) {
				LogTools.makeToast(context, this.getResources().getString(R.string.setup_reperibilita_date_errate));
				return false;
			}
			// controllo le ore
			data.oraDa = ora_daTxt.getText().toString();
			data.oraA = ora_aTxt.getText().toString();
			// If the minute delta between the start and end times is zero or negative, the save
			// stops as well.
			if(DateTimeTools.getDeltaMinutiFromTime("kk:mm", data.oraDa, data.oraA, false) <= 0) {
				LogTools.makeToast(context, this.getResources().getString(R.string.setup_reperibilita_orari_errati));
				return false;
			}
			// controllo le date accavallate con altre reperibilita'
			ArrayList<ReperibilitaData> array_reperibilita = StoredProcedures.getReperibilita(context,
					Pref.getSettingCurrentSetTurni(), record_id, data.dataDa, data.dataA);
			// Any non-null list, even an empty one, counts as an overlap. Only the first entry is
			// shown in the message.
			if(array_reperibilita != null ) {
				LogTools.makeToast(context,
						getResources().getString(R.string.setup_reperibilita_accavallate) + " " +
								this.getResources().getString(R.string.dal) + " " +
								DateTimeTools.convert_data_format(array_reperibilita.get(0).dataDa, "yyyyMMdd",
								DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR) + " " +
								this.getResources().getString(R.string.al) + " " +
								DateTimeTools.convert_data_format(array_reperibilita.get(0).dataA, "yyyyMMdd",
										DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR) );
				return false;
			}
			//nota
			data.nota = notaTxt.getText().toString();
			// id del set di turni corrente
			data.set_turni_id = Pref.getSettingCurrentSetTurni();
			// prendo l'id della riga aggiornata
			data.id = StoredProcedures.insertOrUpdateReperibilita(context, record_id, data);
			// Google Calendar
			//reperibilita
			if (GoogleCalendarTools.googleCalendarIsEnabled(this, GoogleCalendarTools.SYNC_SHIFTS)) {
				// When editing, the calendar event stored under the old id is deleted before a new
				// one is inserted from data.
				if (record_id > 0)
					GoogleCalendarTools.deleteEventReperibilita(this, record_id);
				data.event_type = GCalendarEventItem.TYPE_REPERIBILITA;
				GoogleCalendarTools.insertEventReperibilita(this, data);
			}
		}
		return risposta;
	}

	/*****************************************************************************************
	 * Dialogo per l'ora
	 *****************************************************************************************/
	//variabile globale che indica, quando e' aperto, quale timepicker dialog e' attivo
	int currentTimePickerDialog = 0;
	
	/**
	 * listener dell'orario
	 */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int mins) {
            	updateDisplayTime(currentTimePickerDialog, hour, mins);
            }
        };

	TimePickerDialog dialogTimePicker;
	//avvio il timepicker per impostare la sveglia
	public void start_TimePickerDialog(){ 
		//recupero il testo corrente del campo tipo
    	TextView textView;
    	textView = (TextView)findViewById(R.id.setup_note_sveglia_ora);
        //default comment
        String titolo = this.getResources().getString(R.string.setup_note_sveglia_ora_comment);
    	//conversione in int dei valori di ora e minuti
        String[] orario = DateTimeTools.split_ora(textView.getText().toString());
        int pHour = Integer.parseInt(orario[0]);
        int pMins = Integer.parseInt(orario[1]);
        //avvio il dialog e quindi l'impostazione
        dialogTimePicker = new TimePickerDialog(this, mTimeSetListener, pHour, pMins, true);
        dialogTimePicker.setTitle(titolo);
        dialogTimePicker.show();
	}
	
	/**
	 * avvio il time picker 
	 */
	public void start_TimePickerDialog(int caller_id){ 
    	TextView textView;
    	String titolo;
    	switch (caller_id) {
    		case ORA_DA_ID:
    			textView = (TextView)findViewById(R.id.setup_reperibilita_oraDa);
    			titolo = this.getResources().getString(R.string.dalle);
    			break;
    		case ORA_A_ID:
    		default:
    			textView = (TextView)findViewById(R.id.setup_reperibilita_oraA);
    			titolo = this.getResources().getString(R.string.alle);
    			break;
        }
    	//conversione in int dei valori di ora e minuti
        String[] orario = DateTimeTools.split_ora(textView.getText().toString());
        int pHour = Integer.parseInt(orario[0]);
        int pMins = Integer.parseInt(orario[1]);
        //avvio il dialog e quindi l'impostazione
        dialogTimePicker = new TimePickerDialog(this, mTimeSetListener, pHour, pMins, true);
        dialogTimePicker.setTitle(titolo);
        // This must be set before the dialog can report back, because the shared listener reads
        // it.
        currentTimePickerDialog = caller_id;
        dialogTimePicker.show();
	}

    /**
     * update ora
     */
    private void updateDisplayTime(int caller_id, int pHour, int pMins) {
    	switch (caller_id) {
    		case ORA_DA_ID:
    			ora_daTxt.setText(DateTimeTools.join_ora(Integer.toString(pHour), Integer.toString(pMins)));
    			break;
    		case ORA_A_ID:
    		default:
    			ora_aTxt.setText(DateTimeTools.join_ora(Integer.toString(pHour), Integer.toString(pMins)));
    			break;
        }
    }

    /*****************************************************************************************
	 * Dialogo per il calendario
	 *****************************************************************************************/

    /**
     * listener del calendario
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	// DatePicker months are 0-based. Adding 1 gives the 1 to 12 range that
            	// updateDisplayDate expects, and start_DatePickerDialog subtracts 1 the other way.
            	updateDisplayDate(current_date_textView_id, year, monthOfYear+1, dayOfMonth);
            }
        };

	DatePickerDialog dialogDatePicker;
	/**
	 * avvio il date picker al click sulla text view che
	 * contiene la data corrente
	 * @param res_id DATA_DA_ID o DATA_A_ID, identifica il campo
	 * sul quale si sta operando
	 */
	public void start_DatePickerDialog(int res_id) {
		String day;
		if(res_id == DATA_DA_ID)
			day = data_daTxt.getTag().toString();
		else
			day = data_aTxt.getTag().toString();
    	int[] date_split = DateTimeTools.splitDate("yyyyMMdd", day);
    	// update solo sul campo attivo
    	current_date_textView_id = res_id;
		String titolo = context.getResources().getString(R.string.calendar_select_data_comment);
		dialogDatePicker = new DatePickerDialog(context, mDateSetListener, date_split[0], date_split[1]-1, date_split[2]);
		dialogDatePicker.setTitle(titolo);
		dialogDatePicker.show();
    }
	
    /**
     * update data
     */
    private String updateDisplayDate(int res_id, int pYear, int pMonth, int pDay) {
    	
		// Zero values mean "use a default" based on giorno. The start defaults to giorno itself
		// and the end to the last day of giorno's month.
		Calendar calendar;
    	//se i parametri non sono validi rileggo la data di default
    	if(pYear <= 0 || pMonth<= 0 || pYear<= 0)
    	{
			calendar = DateTimeTools.getDateFromString("yyyyMMdd", giorno, null);
    		/* se stiamo impostando la data finale imposto di default l'ultimo giorno del mese
    		 */
    		if(res_id == DATA_A_ID) {
    			// Next month, then day 1, then back one day. For example, 15 Feb in a leap year
    			// becomes 15 Mar, then 1 Mar, then 29 Feb.
    			calendar.add(Calendar.MONTH, 1);
    			calendar.set(Calendar.DAY_OF_MONTH, 1);
    			calendar.add(Calendar.DAY_OF_MONTH, -1);
    		}
    		// imposto il giorno, il mese e l'anno
			if(pDay <= 0) pDay = calendar.get(Calendar.DAY_OF_MONTH);
			if(pMonth <= 0) pMonth = calendar.get(Calendar.MONTH)+1;
			if(pYear <= 0) pYear = calendar.get(Calendar.YEAR);
    	}
    	// la data per la visualizzazione
    	String date = DateTimeTools.convert_data_format(Integer.toString(pDay) + "-" + pMonth + "-" +
				pYear, "d-MM-yyy", dateFormatTemplate );
    	// data per il DB
    	String dateDb = DateTimeTools.convert_data_format(Integer.toString(pDay) + "-" + pMonth + "-" +
				pYear, "d-MM-yyy", "yyyyMMdd" );
		// In yyyyMMdd, year, month and day run from most to least significant, so integer order is
		// date order. The start must be strictly before the end; an equal date is refused.
		String date_ok = dateDb;
    	// controllo che la data di ingresso sia inferiore alla data del cell opposta
    	// impostata in precedenza perche' le date non possono accavallarsi
    	if(res_id == DATA_DA_ID
    			&& data_aTxt.getTag() != null
    			&& Integer.parseInt(dateDb) >= Integer.parseInt( data_aTxt.getTag().toString() ) ) {
        	date_ok = null;
    	}
    	// The same rule applied from the end field: the stored start must be lower than the new
    	// end.
    	if(res_id == DATA_A_ID
    			&& data_daTxt.getTag() != null
    	    	&& Integer.parseInt( data_daTxt.getTag().toString() ) >= Integer.parseInt(dateDb) ) {
        	date_ok = null;
    	}
    	// se il parametro e' ok
    	if(date_ok != null) {
    		// data come valore del campo
    		if(res_id == DATA_DA_ID) {
    			data_daTxt.setText(date);
    			data_daTxt.setTag(dateDb);
    		} else {
    			data_aTxt.setText(date);
    			data_aTxt.setTag(dateDb);
    		}
    	}
    	// se il parametro non e' ok
    	else
    		// mostro un messaggio
    		Toast.makeText(context, context.getResources().getString(R.string.projection_turni_alert_date), Toast.LENGTH_SHORT).show();
    	
    	// Returns null when the date was refused, and then the field keeps its previous text and
    	// tag.
    	return date_ok;
    }
}
