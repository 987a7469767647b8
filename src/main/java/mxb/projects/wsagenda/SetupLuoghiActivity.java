/*
 * Edits or creates a place record holding a name and an address through the content provider.
 * onCreate fills the two fields from the saved bundle after a recreation, or from the row whose
 * positive id arrives in the intent extras. OK runs saveState, which requires an address, derives
 * a missing name from it, and then updates or inserts before finishing with RESULT_OK; cancel and
 * close finish with RESULT_CANCELED.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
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

import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SetupLuoghiActivity extends Activity implements View.OnClickListener {
	
	private EditText nomeEt, indirizzoEt;
	/**
	 * Id of the place being edited; 0 means a new row is inserted on save.
	 */
	private int curID = 0; 
	
	private MyPreferences Pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//no title activity
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// initialize Pref
		Pref = new MyPreferences(this);

		// Called before setContentView so any language setting it applies is in place when the
		// layout is inflated.
		Pref.setApplicationLanguage();
		
		setContentView(R.layout.activity_setup_luoghi);
		
		nomeEt = 	(EditText)	findViewById(R.id.setup_luoghi_nomeEt);
		indirizzoEt = 	(EditText)	findViewById(R.id.setup_luoghi_indirizzoEt);
		
		// listeners
		ImageView button_setup_luoghi_ok = 		(ImageView) findViewById(R.id.button_ok);
		button_setup_luoghi_ok.setOnClickListener(this);

		ImageView button_setup_luoghi_cancel = 	(ImageView) findViewById(R.id.button_cancel);
		button_setup_luoghi_cancel.setOnClickListener(this);
		
		ImageView button_setup_luoghi_close = 	(ImageView) findViewById(R.id.button_close);
		button_setup_luoghi_close.setOnClickListener(this);		
		
		// Saved state takes precedence over the intent so unsaved edits survive recreation; the
		// address travels under the key "descrizione" both when saved and when restored.
		if (savedInstanceState != null) {
			curID = savedInstanceState.getInt("id"); 
			nomeEt.setText(savedInstanceState.getString("nome"));
			indirizzoEt.setText(savedInstanceState.getString("descrizione"));

		} else {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
            // The id extra is keyed with the package name appended; without it curID stays 0 and
            // the form starts empty.
            if ( bundle.containsKey("id" + getPackageName()) ) {

            	curID = bundle.getInt("id" + getPackageName());
            	if ( curID > 0 ) {
        			Uri todoUri = Uri.parse(ListProvider.LUOGHI_CONTENT_URI + "/" + curID);
        			// Only the columns this form shows are requested.
        			String[] projection = { "_id", "nome", "indirizzo"};
        			Cursor cursor = getContentResolver().query(todoUri, projection, null, null, null);
        			if( !DatabaseTools.isCursorEmpty(cursor) ) {
        				cursor.moveToFirst();
        				nomeEt.setText(cursor.getString(cursor.getColumnIndex("nome")));
        				indirizzoEt.setText(cursor.getString(cursor.getColumnIndex("indirizzo")));
        				cursor.close();
                	}
                }
        	} 
		}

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
		outState.putString("descrizione", indirizzoEt.getText().toString());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Close and cancel share one path that finishes without saving.
		switch ( v.getId() )	{
			case R.id.button_close: 
			case R.id.button_cancel: 	go_back(false);
										break;
			case R.id.button_ok:		saveData();
										break;
	    }
	}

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
	 * Returns true only when the row was written; an empty address shows a toast and keeps the
	 * activity open, because saveData finishes only on true. The name may be empty, since one is
	 * then built from the address.
	 */
	private boolean saveState() {
		String nome = nomeEt.getText().toString();
		String indirizzo 		= indirizzoEt.getText().toString();

		boolean ris 				= false;
		
		if ( TextUtils.isEmpty(indirizzo) ) {
			Functions.makeToast(this, getResources().getString(R.string.setup_luoghi_error_indirizzo));

		} else {
			ContentValues values = new ContentValues();

			// without a name, one is derived from the address
			if ( TextUtils.isEmpty(nome) ) {
				nome = Functions.creaNomeLuogo(indirizzo);
			}			
			values.put("nome", nome);
			values.put("indirizzo", indirizzo);

			// A positive curID updates that row through the id-suffixed URI; otherwise a new row
			// is inserted.
			if ( curID > 0 ) {
				Uri todoUri = Uri.parse(ListProvider.LUOGHI_CONTENT_URI + "/" + curID);
				getContentResolver().update(todoUri, values, null, null); 
			} else {
				getContentResolver().insert(ListProvider.LUOGHI_CONTENT_URI, values);
			}
			ris = true;
		}
		return ris;
	}
}
