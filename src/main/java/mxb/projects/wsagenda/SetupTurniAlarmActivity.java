/*
 * Edits one shift alarm record (name, description, time, on/off flag and ringtone) stored under
 * ListProvider's turni-alarm content URI, then inserts or updates it and returns "ok" or "cancel"
 * to the caller. onCreate reads the record id and shift id from intent extras whose keys end with
 * the package name. After a rotation it restores the screen from the saved bundle; otherwise it
 * builds the single-row URI that fillData queries. The string fields sveglia_on_check and
 * sveglia_ringtone are shared by the check toggle, the picker results and saveState. The time
 * label is the only store of the alarm time: the picker reads its start value from it and writes
 * the chosen time back.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.LogTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SetupTurniAlarmActivity extends Activity implements View.OnClickListener {

	//--- intent parameters (variabili standard)
	public String sveglia_on_check = "off";
	/**
	 * Ringtone reference as returned by a picker. Null or empty is saved as "default".
	 */
	public String sveglia_ringtone;

	// other 
	private static final int ORA_SVEGLIA_ID = 1;
	 
	private Functions F;
	private MyPreferences Pref;
	
	private EditText nomeTxt;
	private EditText descrizioneTxt;
	private TextView svegliaOraTxt;
	private ImageView sveglia_onCheck;
	private Button svegliaRingtoneBtn;
	/**
	 * Primary key of the edited row. A value of 0 or less makes saveState insert a new row instead
	 * of updating.
	 */
	private int record_id;
	/**
	 * Shift the alarm belongs to, taken from the intent. A negative value is saved as 0.
	 */
	private int turno_id;

	/**
	 * The last time picker shown, kept so onPause can dismiss it.
	 */
	TimePickerDialog dialogTimePicker;
	/**
	 * Caller id stored by start_TimePickerDialog(int) and passed to updateDisplayTime, which does
	 * not use it.
	 */
	int currentTimePickerDialog = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	// Remove title bar
		F = new Functions(this);
		Pref = new MyPreferences(this);
		
		// set language according to Preferences
		Pref .setApplicationLanguage();
				
        // content
		setContentView(R.layout.activity_setup_turni_alarm);

        //---
        svegliaOraTxt = (TextView) findViewById(R.id.setup_turni_alarm_sveglia_ora);        
        svegliaOraTxt.setOnClickListener(this);
        
        nomeTxt = (EditText) findViewById(R.id.setup_turni_alarm_fld_nome);
        descrizioneTxt = (EditText) findViewById(R.id.setup_turni_alarm_fld_descrizione);
        svegliaRingtoneBtn = (Button) findViewById(R.id.setup_turni_alarm_sveglia_ringtoneBtn);        
        svegliaRingtoneBtn.setOnClickListener(this);
        svegliaRingtoneBtn.setText("default");

        
        //--- bottoni cliccabili
        ImageView button01 = (ImageView) findViewById(R.id.button_ok);        
        button01.setOnClickListener(this);
        ImageView button02 = (ImageView) findViewById(R.id.button_cancel);
        button02.setOnClickListener(this);
       
        //--- recupera params
        Bundle bundle = getIntent().getExtras();
        record_id = bundle.getInt("id" + getPackageName());         
        
		// Wires the check before any state is restored, because setSvegliaOnOff, called from
		// fillData, draws into sveglia_onCheck.
		this.addListenerOnChkSvegliaOn();

        //---
        Uri todoUri = null;				// contentprovider
        
        if (savedInstanceState != null) {
        	// Giusto se ha girato lo schermo nel dialog! Recupero i dati che ho prima della bufera...
			//--- svegliaOn
			sveglia_on_check = savedInstanceState.getString("svegliaOn");
			sveglia_ringtone = savedInstanceState.getString("svegliaRingtone");
			svegliaRingtoneBtn.setText(savedInstanceState.getString("svegliaRingtoneBtn"));
			nomeTxt.setText(savedInstanceState.getString("nome"));
			descrizioneTxt.setText(savedInstanceState.getString("descrizione"));
			svegliaOraTxt.setText(savedInstanceState.getString("svegliaOra"));			
			record_id = savedInstanceState.getInt("record_id", 0);							
			turno_id = savedInstanceState.getInt("turno_id", 0);							
			// Rebuilds the ringtone button label from the restored ringtone reference.
			setRingtoneText(sveglia_ringtone);
        } else {
			//--- standard presentation
			record_id = bundle.getInt("id" + getPackageName());         
	        //--- turno id
			turno_id = bundle.getInt("turno_id" + getPackageName());         
					        
			// content provider record
			if (record_id > 0 ) { 
				// Single-row URI, e.g. the collection URI followed by "/5" for record 5.
				todoUri = Uri.parse(ListProvider.TURNI_ALARM_CONTENT_URI + "/" + record_id);
			} else {
				record_id = 0;
				svegliaOraTxt.setText("00:00");
			}
        }        
        
		//---
		fillData(todoUri);
    }

    /**
     * Opens AudiofilePickerActivity with the current ringtone, or "default" when none is set. The
     * choice comes back in onActivityResult under AUDIOFILE_PICKER_ACTIVITY_ID.
     */
    public void start_ringtoneDialog () {
		// recupera il path del ringtone, oppure il default		
		String ringtone = "default";	
		if (!TextUtils.isEmpty(sveglia_ringtone)) { ringtone = sveglia_ringtone;}
		
		Intent intent = new Intent(this, AudiofilePickerActivity.class);
		intent.putExtra("ringtone"+getPackageName(), ringtone);
		startActivityForResult(intent, MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID);
    }
    
	//--- set Ringtone text
	private void setRingtoneText(String sveglia_ringtone_name) {
		// Shows the title that Functions.getRingtoneTitle finds for the reference. A null
		// reference or a null title falls back to the label "default".
		String ringtone_name = "default";
		// Set ringtone name
		if (sveglia_ringtone_name != null) {
			ringtone_name = F.getRingtoneTitle(sveglia_ringtone_name);
			if(ringtone_name == null) { ringtone_name = "default"; }
		}
		if (ringtone_name != null) { 					
			svegliaRingtoneBtn.setText(ringtone_name);
		}					
	}
	
	
	 //======================
    //---
    // sveglia on toggled (global)
	public void addListenerOnChkSvegliaOn() {
		sveglia_onCheck = (ImageView) findViewById(R.id.setup_turni_alarm_sveglia_on_check);
		// Each tap flips the flag through setSvegliaOnOff(true, null).
		sveglia_onCheck.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				setSvegliaOnOff(true,null);
			  }
			}
		);
	}	
	
	/**
	 * With toggle true, the flag flips between "on" and "off" and value is ignored. With toggle
	 * false, value is copied as is. The check image is then redrawn from the new flag.
	 */
	private void setSvegliaOnOff(boolean toggle, String value) {
	    // set alarmOn flag
		if (toggle)	{
			// toggle
			if (!"on".equals(sveglia_on_check)) {
				sveglia_on_check = "on";
			} else {
				sveglia_on_check = "off";
			}
		} else {
			// pre-set
			sveglia_on_check = value;
		} 
		
		Functions.set_alarm_view(this, sveglia_onCheck, sveglia_on_check);
	}
	
	
	/**
	 * Returns true without inflating anything, so the options menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}	
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the editable state under the keys onCreate reads back after recreation. The
		// ringtone label is rebuilt there from svegliaRingtone.
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is killed and restarted.
        // My variables: all the status
		outState.putString("svegliaOn", sveglia_on_check);
		outState.putString("svegliaRingtone", sveglia_ringtone);
		outState.putString("nome", nomeTxt.getText().toString());
		outState.putString("descrizione", descrizioneTxt.getText().toString());
		outState.putString("svegliaOra", svegliaOraTxt.getText().toString());
		
		outState.putInt("record_id", record_id);	
		outState.putInt("turno_id", turno_id);	
	}

	 //======================


    @Override
    protected void onPause() 
    {
        super.onPause();
        // Assicura che il TimePicker, se aperto, sia chiuso
        if (dialogTimePicker != null) {
        dialogTimePicker.dismiss();
        }	
    }

	
	/***********************************************************
	 * 
	 * standard functions
	 * 
	 ***********************************************************/
    @Override
    public void onClick(View v) {
        // OK saves the row and then finishes; cancel finishes without writing anything.
        switch (v.getId()) {
        case R.id.setup_turni_alarm_sveglia_ora: {
            // richiama popup per l'input dell'ora della sveglia
            start_TimePickerDialog(ORA_SVEGLIA_ID);
            break;
        }
        case R.id.setup_turni_alarm_sveglia_ringtoneBtn: {
            // richiama popup per la scelta del suono di sveglia
            start_ringtoneDialog();
            break;
        }        
        //--- buttons (ok / cancel)
        case R.id.button_ok: {
            saveData();
            break;
        }
        case R.id.button_cancel: {
            go_back();
            break;
        }       
        }
    }


	/***********************************************************
	 * 
	 * get values to show
	 * 
	 ***********************************************************/
	private void fillData(Uri uri) {

		if (svegliaOraTxt.getText() == null) {
			svegliaOraTxt.setText("08:00");
		}
		
		// With no URI (a new record or restored state), only the ringtone label and the check are
		// redrawn from the current fields.
		if (uri == null) {
			// senza contentprovider
			setRingtoneText(sveglia_ringtone);
			setSvegliaOnOff(false, sveglia_on_check);
		} else {
		
			// recupera dati sveglia turno		
			String[] projection = { 
					"_id",
					"nome",
					"contact_url",
					"descrizione",
					"turno_id",
					"sveglia_ora",
					"sveglia_on_flag",
					"sveglia_ringtone",
					"alarm_lock",
					"image_url"
			};					
	
			// Of the projected columns, only nome, descrizione, sveglia_ora, sveglia_ringtone and
			// sveglia_on_flag are read.
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);	           
		    if (cursor != null) {
		        if(cursor.getCount()!=0) {
		            cursor.moveToFirst();
		            //--- get data from db
		            String ora = cursor.getString(cursor.getColumnIndexOrThrow("sveglia_ora"));
		            String nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
		            String descrizione = cursor.getString(cursor.getColumnIndexOrThrow("descrizione"));
					// Null columns fall back to "00:00" and empty text, so the label always holds
					// a time for the picker to split.
					if (ora == null) { ora = "00:00";	}
					if (nome == null) { nome = "";	}
					if (descrizione == null) { descrizione = "";	}												
		        	nomeTxt.setText(nome);
		        	descrizioneTxt.setText(descrizione);
		        	svegliaOraTxt.setText(ora);
		        	sveglia_ringtone = cursor.getString(cursor.getColumnIndexOrThrow("sveglia_ringtone"));
					if (sveglia_ringtone == null) { sveglia_ringtone = "default";	}
		        	
		        	//--- set Alarm ON/OFF
		            String sveglia_flag = cursor.getString(cursor.getColumnIndexOrThrow("sveglia_on_flag"));
		            // Takes the stored flag as is. The redraw after the cursor block then repeats
		            // it with the same value.
		            setSvegliaOnOff(false, sveglia_flag);			
		        }
		        cursor.close();
		    }					    
	
			// Runs even when the cursor is null or empty, so the label and check still match the
			// fields.
			setRingtoneText(sveglia_ringtone);
			setSvegliaOnOff(false, sveglia_on_check);
		}		
	}			




	/**
	 * Returns "cancel" under the package-suffixed action key without touching the database. The
	 * result code is SETUP_TURNI_ALARM_ACTIVITY_ID.
	 */
	public void go_back() {
		Intent risposta = new Intent();
		risposta.putExtra("action" + getPackageName() , "cancel");
		this.setResult(MainActivity.SETUP_TURNI_ALARM_ACTIVITY_ID, risposta);
		finish();
	}
	
	/***********************************************************
	 * 
	 * save and get answer
	 * 
	 ***********************************************************/

	public void saveData() {
		// Sets the "ok" result, writes the row, and then finishes.
		Intent risposta = new Intent();
		risposta.putExtra("action" + getPackageName() , "ok");
		this.setResult(MainActivity.SETUP_TURNI_ALARM_ACTIVITY_ID, risposta);
		saveState();
        finish();
	}
	
	//---
    private void saveState() {
		// Empty fields get defaults: an empty name is stored as "Alarm" and an empty time as
		// "00:00".
		String nome = nomeTxt.getText().toString();		
		String descrizione = descrizioneTxt.getText().toString();
		String sveglia_ora = svegliaOraTxt.getText().toString();
		  
		// valori di default
		if (TextUtils.isEmpty(nome)) { nome = "Alarm"; }
		if (TextUtils.isEmpty(descrizione)) { descrizione = ""; }
		if (TextUtils.isEmpty(sveglia_ora)) { sveglia_ora = "00:00"; }
		// Updates the field itself too, not just the stored value.
		if (TextUtils.isEmpty(sveglia_ringtone)) { sveglia_ringtone = "default"; }
		
	   	//---
	    // crea i content values con i dati da inserire nel record del DB
	 	// salva nel DB
		  ContentValues values = new ContentValues();
		  values.put("nome", nome);
		  values.put("descrizione", descrizione);
		  values.put("sveglia_ora", sveglia_ora);
		  values.put("sveglia_on_flag", sveglia_on_check);

		  // A negative shift id is stored as 0, e.g. -1 becomes 0.
		  int t_id = turno_id < 0 ? 0 : turno_id; 
		  values.put("turno_id", t_id);
		  
		  values.put("sveglia_ringtone", sveglia_ringtone);
		  // alarm_lock is written as -1 on both insert and update.
		  values.put("alarm_lock", -1);

		  //---
		  // crea l'uri per l'URI
		  Uri todoUri = Uri.parse(ListProvider.TURNI_ALARM_CONTENT_URI + "/" + record_id);
	
		  if (record_id <= 0) {
			  // new record
			  getContentResolver().insert(ListProvider.TURNI_ALARM_CONTENT_URI, values);
		  } else {
			  // update record
			  getContentResolver().update(todoUri, values, null, null);
		  }		  
		  // avvisa della sincronizzazione con Google Calendar
        if (GoogleCalendarTools.checkGcalendarShiftAlarmsMessage(this))
        {
            LogTools.makeToast(this, getResources().getString(R.string.gcalendar_sync_alarms_shift_change_message));
        }
             
	}
	

    
     
    //======================
    // TimePickerDialog
    
    public void start_TimePickerDialog () {
    	// timepicker dialog per le note
		TextView  tv = (TextView) findViewById(R.id.setup_note_sveglia_ora);
		//--- title
		String titolo = getResources().getString(R.string.setup_note_sveglia_ora_comment);
		//--- legge l'orario dalla etichetta
		String time_string = tv.getText().toString();
		String ora_minuti[] = DateTimeTools.split_ora(time_string);
		// Both parts from DateTimeTools.split_ora are parsed as integers, so a label like "07:30"
		// opens the 24-hour picker at 7 and 30.
		int pHour= Integer.parseInt(ora_minuti[0]);
		int pMins = Integer.parseInt(ora_minuti[1]);
		//---
		dialogTimePicker = new TimePickerDialog(this, mTimeSetListener, pHour, pMins, true);
		dialogTimePicker.setTitle(titolo);
		dialogTimePicker.show();
    }

    
    public void start_TimePickerDialog (int caller_id) {
    	// timepicker dialog generico
		TextView  tv = (TextView) findViewById(R.id.setup_turni_alarm_sveglia_ora);
		//--- etichetta
		String titolo = getResources().getString(R.string.dalle);
		//--- legge l'orario dalla etichetta
		String time_string =  tv.getText().toString();
		// The picker starts at the label's time, e.g. "06:45" gives hour 6 and minute 45. A part
		// that is not a number makes parseInt throw.
		String ora_minuti[] = DateTimeTools.split_ora(time_string);
		int pHour= Integer.parseInt(ora_minuti[0]);
		int pMins = Integer.parseInt(ora_minuti[1]);
		//---
		dialogTimePicker = new TimePickerDialog(this, mTimeSetListener, pHour, pMins, true);
		dialogTimePicker.setTitle(titolo);
		// Stored before show so the listener can pass it on to updateDisplayTime.
		currentTimePickerDialog = caller_id;
		dialogTimePicker.show();
    }

    /**
     * Shared by both picker methods. The result always goes to the alarm time label.
     */
    private  TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int mins) {
                updateDisplayTime(currentTimePickerDialog, hour, mins);
            }
    };
    
    //---
    private void updateDisplayTime (int caller_id, int pHour, int pMins) {
    	// riceve solo l'ora
    	// mette la stringa "ora minuti" nel field dell'ora sveglia
		TextView  tv = (TextView) findViewById(R.id.setup_turni_alarm_sveglia_ora);
		// Passes the raw numbers as strings, e.g. "7" and "5" for 07:05. Any zero padding is up to
		// join_ora.
		tv.setText(DateTimeTools.join_ora(""+pHour,""+pMins));
    }
 
    
    //======================
    // gestisce il ritorno dalla scelta del suono di sveglia
    @Override protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    	// Handles two request codes. RINGTONE_PICKER_ID reads the system picker's URI extra, and
    	// AUDIOFILE_PICKER_ACTIVITY_ID reads the package-suffixed string extra. A cancelled result
    	// or a missing intent leaves the ringtone unchanged.
    	if (data != null) {
            if (resultCode == RESULT_OK ) {
                //---
            	if (requestCode == MainActivity.RINGTONE_PICKER_ID) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                    	// A null URI from the system picker keeps the previous ringtone.
                    	sveglia_ringtone = uri.toString();
                    	setRingtoneText(sveglia_ringtone);
                    }
                }   else if (requestCode == MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID) {
					if (data != null) {
						sveglia_ringtone = data.getExtras().getString("ringtone" + getPackageName());
						setRingtoneText(sveglia_ringtone);
					}
                }                    
            }
        }
    }


}
