/*
 * Edits or creates a festivity record with a name, an icon id and a start/end date pair. The dates
 * are kept as yyyyMMdd strings in dataDa and dataA, which every display, picker and save step
 * reads and rewrites. onCreate restores them from a saved bundle, or loads them through the
 * content provider when the intent carries a positive id, and then renders both date fields
 * through setFieldData. Tapping a date field opens a DatePickerDialog whose callback goes through
 * updateDisplayDate, which keeps the start no later than the end. With the year checkbox off,
 * dates are pinned to DEFAULT_YEAR; OK validates, updates or inserts, and finishes with a result
 * code.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SetupFestivitaActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Identify which date field a picker was opened for; the value is stored in
	 * current_date_textView_id and compared in updateDisplayDate.
	 */
	public static final int 	DATA_DA_ID 			= 1,
								DATA_A_ID 			= 2;
	
	// year used for dates stored without a meaningful year
	private static final int DEFAULT_YEAR = 2000;
	
	private EditText nomeEt; 
	private TextView data_daEt, data_aEt;
	private static final String tag = "SetupFestivitaActivity";
	/**
	 * Id of the record being edited; 0 means a new record, so saveState inserts instead of
	 * updating.
	 */
	private int curID 				= 0; 
	/**
	 * Carried from the loaded row or the saved bundle into the saved values; no control on this
	 * screen changes it.
	 */
	private int iconID 				= 0;
	
	private CheckBox setup_festivita_anno_check;
	
	private MyPreferences Pref;

	/**
	 * Dates in yyyyMMdd form, the single source for display, the picker's starting values and
	 * saving.
	 */
	private String  dataDa, 
					dataA;
	
	/**
	 * Whether the year part of the dates counts; when false the year is forced to DEFAULT_YEAR and
	 * left out of the displayed text.
	 */
	private boolean showYear		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//no title activity
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// initialize Pref
		Pref = new MyPreferences(this);

		// Called before setContentView so any language setting it applies is in place when the
		// layout's strings are loaded.
		Pref.setApplicationLanguage();
		
		setContentView(R.layout.activity_setup_festivita);
		
		nomeEt = 	(EditText)	findViewById(R.id.setup_festivita_nomeEt);
		
		data_daEt = (TextView) findViewById(R.id.setup_festivita_data_daEt);
		data_daEt.setOnClickListener(new View.OnClickListener() {				
            @Override
			public void onClick(View v) {
            	// Opens the date picker
				start_DatePickerDialog(DATA_DA_ID);
				
			}

		});
		
		data_aEt = (TextView) findViewById(R.id.setup_festivita_data_aEt);
		data_aEt.setOnClickListener(new View.OnClickListener() {				
            @Override
			public void onClick(View v) {
            	// Opens the date picker
				start_DatePickerDialog(DATA_A_ID);
				
			}

		});
		
		// Defaults for a new record: 1 January of DEFAULT_YEAR, "20000101"; replaced below by
		// saved state or the loaded row.
		dataDa 		= Integer.toString(DEFAULT_YEAR) + "0101";
		dataA 		= Integer.toString(DEFAULT_YEAR) + "0101";
		
		// listeners
		ImageView button_setup_festa_ok = 		(ImageView) findViewById(R.id.button_ok);
		button_setup_festa_ok.setOnClickListener(this);

		ImageView button_setup_festa_cancel = 	(ImageView) findViewById(R.id.button_cancel);
		button_setup_festa_cancel.setOnClickListener(this);
		
		ImageView button_setup_festa_close = 	(ImageView) findViewById(R.id.button_close);
		button_setup_festa_close.setOnClickListener(this);
		
		setup_festivita_anno_check = (CheckBox)	findViewById(R.id.setup_festivita_anno_check);
		setup_festivita_anno_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        CheckBox cb = (CheckBox) v;
		        if( cb.isChecked() ){
		        	// Unchecking rewrites both stored dates to DEFAULT_YEAR at once (e.g. 20231225
		        	// becomes 20001225), so the year is discarded, not only hidden; checking
		        	// leaves the dates as they are.
		        	showYear = true;
		        } else {
					showYear = false;
					dataDa = correctDate(dataDa);
					dataA = correctDate(dataA);
		        }
		        
		        data_daEt.setText( setFieldData(dataDa) );
				data_aEt.setText( setFieldData(dataA) );
		    }
			
		});
		
		// A saved bundle takes precedence over the intent, so a recreation keeps unsaved edits
		// instead of reloading the row.
		if (savedInstanceState != null) {
			curID = savedInstanceState.getInt("id"); 
			nomeEt.setText(savedInstanceState.getString("nome"));
			iconID = savedInstanceState.getInt("icon_id");
			dataDa = savedInstanceState.getString("data_da"); 
			dataA = savedInstanceState.getString("data_a");
			showYear = savedInstanceState.getBoolean("showYear");
		} else {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
            // The id extra is keyed with the package name appended; a missing bundle or key leaves
            // curID at 0 and the defaults in place.
            if ( bundle != null && bundle.containsKey("id" + getPackageName()) ) {

            	curID = bundle.getInt("id" + getPackageName());
            	if ( curID > 0 ) {
        			Uri todoUri = Uri.parse(ListProvider.FESTIVITA_CONTENT_URI + "/" + curID);
        			Cursor cursor = getContentResolver().query(todoUri, 
        					MyDatabase.FestivitaMetaData.projection, null, null, null);
        			if( !DatabaseTools.isCursorEmpty(cursor) ) {
        				cursor.moveToFirst();
        				nomeEt.setText(cursor.getString(cursor.getColumnIndex("nome")));
        				dataDa = cursor.getString(cursor.getColumnIndex("data_da"));
        				dataA = cursor.getString(cursor.getColumnIndex("data_a"));
        				iconID = cursor.getInt(cursor.getColumnIndex("icon_id"));
        				
        				cursor.close();
        				// The year checkbox starts ticked unless FestivitaData.isDefaultYear
        				// reports the stored start date as carrying the default year.
        				showYear = !FestivitaData.isDefaultYear(dataDa);
                	}
                }
        	} 
		}
		
		data_daEt.setText( setFieldData(dataDa) );
		data_aEt.setText( setFieldData(dataA) );
        
		// setChecked does not fire the checkbox's click listener, so restoring the box here does
		// not rewrite the dates.
		setup_festivita_anno_check.setChecked(showYear);
	}
	
	/**
	 * Formats a yyyyMMdd string for display, with or without the year depending on showYear.
	 */
	private String setFieldData(String data_db){
		String formato_pattern = showYear ? DateTimeTools.FORMAT_DATE_DISPLAY : DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR;
		return DateTimeTools.convert_data_format(data_db, "yyyyMMdd", formato_pattern);
	}
	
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
		super.onSaveInstanceState(outState);
		outState.putInt("id", curID) ;
		outState.putString("nome", nomeEt.getText().toString());
		outState.putString("data_da", dataDa);
		outState.putString("data_a", dataA);
		outState.putInt("icon_id", iconID);
		outState.putBoolean("showYear", showYear);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// An open date picker is dismissed so its window does not outlive the activity.
		if(dialogDatePicker != null)dialogDatePicker.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() )	{
			case R.id.button_close: 
			case R.id.button_cancel: 	go_back(false);
										break;
			case R.id.button_ok:		saveData();
										break;
	    }
	}

	/**
	 * The result intent carries no data, so the caller learns only whether the edit was confirmed.
	 */
	public void go_back( boolean risp_ok) {
		Intent risposta = new Intent();
		setResult( risp_ok? RESULT_OK : RESULT_CANCELED, risposta); 
		this.finish();
	}

	
	public void saveData(){
		if (saveState()) {
			go_back(true);
		}
	}
	
	/**
	 * Returns true only when the record was written. The name must be non-empty and the start must
	 * not follow the end; because both are yyyyMMdd, comparing them as integers orders them by
	 * date, so 20001225 against 20000101 is rejected with a toast.
	 */
	private boolean saveState() {
		String nome 		= nomeEt.getText().toString();
		String data_da 		= correctDate(dataDa);
		String data_a 		= correctDate(dataA);

		boolean ris 				= false;
		
		if ( TextUtils.isEmpty(nome) ) {
			Functions.makeToast(this, getResources().getString(R.string.setup_festivita_error_name));

		} else if ( Integer.parseInt(data_da) > Integer.parseInt(data_a) ) {
			Functions.makeToast(this, getResources().getString(R.string.setup_festivita_error_date));
				
		} else {
			ContentValues values = new ContentValues();

			values.put("nome", nome);
			values.put("data_da", data_da);
			values.put("data_a", data_a);
			values.put("icon_id", iconID);
			
			// A positive curID updates that row through the id-suffixed URI; otherwise a new row
			// is inserted.
			if ( curID > 0 ) {
				Uri todoUri = Uri.parse(ListProvider.FESTIVITA_CONTENT_URI + "/" + curID);
				getContentResolver().update(todoUri, values, null, null); 
			} else {
				getContentResolver().insert(ListProvider.FESTIVITA_CONTENT_URI, values);
			}
			ris = true;
		}
		return ris;
	}
	
	/**
	 * With showYear false, replaces the first four characters (the year) with DEFAULT_YEAR, e.g.
	 * 20230315 becomes 20000315; otherwise returns the string unchanged. Expects at least four
	 * characters.
	 */
	private String correctDate(String dataDb){
		if( !showYear){
			dataDb = Integer.toString(DEFAULT_YEAR) + dataDb.substring(4, dataDb.length());
		}
		return dataDb;
	}
	
	/**
	 * Field that the open picker belongs to, read back by mDateSetListener because the dialog
	 * callback carries no such id.
	 */
	int current_date_textView_id;
	DatePickerDialog dialogDatePicker;

	public void start_DatePickerDialog(int res_id){
		String data;

		// Normalising both dates first makes the picker open on DEFAULT_YEAR when the year is
		// hidden.
		dataDa = correctDate(dataDa);
		dataA = correctDate(dataA);		
		
		// prepara l'oggetto
		data = res_id == DATA_DA_ID ? dataDa : dataA;
		
		int date_split[] = DateTimeTools.splitDate("yyyyMMdd", data); 
		
		current_date_textView_id = res_id;

		String titolo = getResources().getString(R.string.calendar_select_data_comment);
		// DatePickerDialog months are 0-based, hence the -1 here and the +1 in mDateSetListener;
		// 20000315 opens on year 2000, month index 2, day 15.
		dialogDatePicker = new DatePickerDialog(this, mDateSetListener, date_split[0], date_split[1]-1, date_split[2]);
		dialogDatePicker.setTitle(titolo);
		dialogDatePicker.show();
	}
	// the callback received when the user "sets" the Date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int monthOfYear,
	                    int dayOfMonth) {
	                updateDisplayDate(current_date_textView_id, year, monthOfYear+1, dayOfMonth);
	            }
	        };
	
	/**
	 * Stores a picked date into the field chosen by res_id and returns it as yyyyMMdd, or null
	 * when an end before the start was refused. With the year hidden, the picked year becomes
	 * DEFAULT_YEAR. A start after the current end pulls the end up to match, with a warning; an
	 * end before the start leaves dataA unchanged.
	 */
	private String updateDisplayDate(int res_id, int pYear, int pMonth, int pDay) {

		int[] dataArr = {0, 0, 0};
		
		if( !showYear){
			pYear = DEFAULT_YEAR;
		}
		
		dataArr[0] = pYear;
		dataArr[1] = pMonth;
		dataArr[2] = pDay;

		// When the year or month is not positive, a non-positive day or month is filled in from
		// the current date.
		if ( pYear <= 0 || pMonth <= 0 || pYear <= 0){
			GregorianCalendar calendar = new GregorianCalendar();

			// Set day according to da_a (beginning after or end before now)
			int days_period = 0;
			if( res_id == DATA_DA_ID){
				if( days_period < 0){
					calendar.add(Calendar.DATE, days_period);
				} 
		    } else if ( res_id == DATA_A_ID){
		    	if( days_period > 0){
					calendar.add(Calendar.DATE, days_period);
				} 
		    }

			if( pDay <= 0){
				dataArr[2] = calendar.get(Calendar.DAY_OF_MONTH);
			}

			if( pMonth <= 0){
				dataArr[1] = calendar.get(Calendar.MONTH) + 1;
			}
		}
		

		String date_format = "d-MM-yyy";
		// Joins the parts as day-month-year and converts them to the stored yyyyMMdd form.
		String dateDb = DateTimeTools.convert_data_format(dataArr[2]+"-"+dataArr[1]+"-"+dataArr[0], date_format, "yyyyMMdd");	// converte la data nel formato del database
		String data_da, data_a;
		if( res_id == DATA_DA_ID){
			data_da = dateDb;
			data_a = dataA;

			// Example: picking a start of 20000610 while the end is 20000601 sets both to
			// 20000610.
			if( Integer.parseInt(data_da) > Integer.parseInt(data_a) ){
				Functions.makeToast(this, getResources().getString(R.string.setup_festivita_error_date));
				
				data_a = data_da;
				data_aEt.setText( setFieldData(data_a) );
				dataA = data_a;
			}
			data_daEt.setText( setFieldData(data_da) );
			dataDa = data_da;
			
		} else if ( res_id == DATA_A_ID){
			data_da = dataDa;
			data_a = dateDb;
			if( Integer.parseInt(data_da) > Integer.parseInt(data_a) ){
				Functions.makeToast(this, getResources().getString(R.string.setup_festivita_error_date));
				dateDb = null;
			} else {
				data_aEt.setText( setFieldData(data_a) );
				dataA = data_a;
			}
			
		} 
		return dateDb;
	}
}
