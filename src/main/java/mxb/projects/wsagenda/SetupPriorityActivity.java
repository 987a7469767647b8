/*
 * Edits one priority record's name, colour and ringtone, then finishes with RESULT_OK after a
 * successful save or RESULT_CANCELED otherwise. onCreate fills the fields either from the saved
 * instance state or, on a first start, by querying the content provider with the record id passed
 * in the intent. The colour comes back from an MxColorPicker dialog and the ringtone from
 * AudiofilePickerActivity. saveState checks the name and writes the three values back through the
 * provider.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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

import mxb.projects.utils.MxColorPicker;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SetupPriorityActivity extends Activity implements View.OnClickListener {

	// data retriever
	private Functions F;
	// app settings
	private MyPreferences	Pref;
	// contenuto del primo campo di testo
	private EditText nomeEt;
	// colore corrente
	private String current_color;
	// id priorita'
	private int priority_id;
	// id del record
	private int curID;
    // button colore
    private Button colorBtn;
	// casella di testo del ringtone
	private TextView ringtoneTv;
	// ringtone corrente
	private  String current_ringtone;
	// color picker
	MxColorPicker colorDialog;

	/*****************************************************************************************
	 * life cycle
	 *****************************************************************************************/
	
	public SetupPriorityActivity() {
		// Defaults used when neither saved state nor a matching record supplies values: no record
		// (0), opaque white, the "default" ringtone and priority number 6.
		curID = 0;
		current_color = "#FFFFFFFF";
		current_ringtone = "default";
		priority_id = 6;
	}
	
	/**
	 * The saved-state branch and the intent branch are exclusive, so a rotation never re-queries
	 * the provider and never overwrites edits the user has not saved.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		F = new Functions(this);
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();

        setContentView(R.layout.activity_setup_priority);

		//campo di testo del nome
		nomeEt = (EditText) findViewById(R.id.nomeEt);
		ImageView button_ok = (ImageView) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		ImageView button_cancel = (ImageView) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		ImageView button_close = (ImageView) findViewById(R.id.button_close);
		button_close.setOnClickListener(this);
		ImageView button_ringtone = (ImageView) findViewById(R.id.select_ringtoneBtn);
		button_ringtone.setOnClickListener(this);
		ringtoneTv = (TextView) findViewById(R.id.ringtoneTv);
		//pulsante colore
        colorBtn = (Button) findViewById(R.id.colorBtn);
        colorBtn.setOnClickListener(this);

		// riprendo le informazioni salvate, se esistono
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState, otherwise the
			// restored values fall back to Bundle defaults (0 or null).
			curID = savedInstanceState.getInt("id");
			priority_id = savedInstanceState.getInt("priority_id");
			nomeEt.setText(savedInstanceState.getString("nome"));
			current_color = savedInstanceState.getString("colore");
			current_ringtone = savedInstanceState.getString("ringtone");
		} else {
			// non c'è stata una rotazione e forse mi sono stati passati dei parametri
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				// The extra key is "id" followed by the package name, so callers must build it the
				// same way.
				if (bundle.containsKey("id" + this.getPackageName())) {
					curID = bundle.getInt("id" + this.getPackageName());
					if (curID > 0) {
						// Addresses a single row by appending the id to the priority content URI,
						// for example ".../5" for curID 5.
						Uri todoUri = Uri.parse(ListProvider.PRIORITA_CONTENT_URI + "/" + curID);
						// recupero le info correnti
						Cursor cursor = getContentResolver().query(todoUri, MyDatabase.PrioritaMetaData.projection,
								null, null, null);
						// When the cursor holds no rows, the constructor defaults remain and the
						// name field stays empty.
						if (!DatabaseTools.isCursorEmpty(cursor)) {
							cursor.moveToFirst();
							nomeEt.setText(cursor.getString(cursor.getColumnIndex("nome")));
							current_color = cursor.getString(cursor.getColumnIndex("colore"));
							priority_id = cursor.getInt(cursor.getColumnIndex("id_priorita"));
							current_ringtone = cursor.getString(cursor.getColumnIndex("ringtone"));
							cursor.close();
						}
					}
				}
			}
		}
		// imposto la label per il ringtone
		setButtonRingtoneText();
		// imposto la label del titolo, uso il priority_id per comodita'
		TextView titoloTv = (TextView) findViewById(R.id.titoloTv);
		// The title and the colour button both show the priority number (priority_id) rather than
		// the row id, for example "<title> 6" on a new screen.
		titoloTv.setText(getResources().getString(R.string.title_activity_setup_priority) + " " + priority_id);
		colorBtn.setText(Integer.toString(priority_id));
		// setting del colore
		setButtonColor(current_color);
	}
		
	/*****************************************************************************************
	 * ringtone stuff
	 *****************************************************************************************/
	/* label per il ringtone */
	private void setButtonRingtoneText(){
		// Functions turns the stored ringtone value, which may be "default", into the text shown
		// in the label.
		String title = F.getRingtoneTitle(current_ringtone);
		ringtoneTv.setText(title);
	}
	
	
	/*****************************************************************************************
	 * colore Stuff
	 *****************************************************************************************/

    /** setButtonColor
 	 * aggiorna il colore del button con il nuovo colore in ingresso
 	 * @param color
 	 */
    private void setButtonColor(String color) {
 	   //aggiorno il colore di sfondo
 	   current_color = color;

 	   //imposto il testo del colore
        colorBtn.setTextColor(Color.parseColor(
				mxb.projects.wsagenda.Functions.getTextColorForPlainView(this, current_color,
					this.getResources().getString(R.color.text_color_light),
					this.getResources().getString(R.color.text_color_dark),
					450, true)));
 	   //colore di sfondo
        colorBtn.setBackgroundColor(Color.parseColor(current_color));
    }

	/*****************************************************************************************
	 * menu delle opzioni
	 *****************************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/*****************************************************************************************
	 * Operazioni sui dati
	 *****************************************************************************************/
	// salvataggio e ripristino stato
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores every editable value so onCreate can rebuild the screen after a configuration
		// change without touching the database.
		super.onSaveInstanceState(outState);
		outState.putInt("id", curID);
		outState.putInt("priority_id", priority_id);
		outState.putString("nome", nomeEt.getText().toString());
		outState.putString("colore", current_color);
		outState.putString("ringtone", current_ringtone);
	}
	
	@Override
	protected void onPause() {
		// Dismissing the colour dialog here keeps its window from outliving the activity;
		// colorDialog stays null until the picker is first opened.
		super.onPause();
		//distruggo eventuali dialog rimasti aperti
		if(colorDialog != null)	colorDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Close and cancel share one path that discards edits, while OK finishes only when saving
		// succeeds.
		switch (v.getId()) {
		case R.id.button_close:
		case R.id.button_cancel:
			go_back(false);
			break;
		case R.id.button_ok:
			// salvo i dati
			saveData();
			break;
		case R.id.colorBtn:
			// seleziono il colore
			start_ColorPickerDialog(v, current_color);
			break;
		case R.id.select_ringtoneBtn:
			// seleziono il ringtone
			start_ringtoneDialog();
			break;
		}
	}

	/*****************************************************************************************
	 * Color Picker
	 *****************************************************************************************/

	/**
	 * avvio il color picker modificato
	 */
	public void start_ColorPickerDialog(View view, String color){ 
		// Color.parseColor throws IllegalArgumentException on a malformed string, so current_color
		// must keep the "#AARRGGBB" form that onOk produces.
		int initialColor = Color.parseColor(color);

		colorDialog = new MxColorPicker(this, initialColor, new MxColorPicker.OnAmbilWarnaListener() {
		   	// Masking with 0xFFFFFF keeps only the RGB bits and "#FF" forces full opacity, so a
		   	// picked 0x80123456 becomes "#FF123456".
		   	@Override
			public void onOk(MxColorPicker dialog, int color) {
				//in color ho il colore come integer, lo riporto a stringa
		   		String strColor = "#FF" + String.format("%06X", 0xFFFFFF & color);
		   		//aggiorno il pulsante
		   		setButtonColor(strColor);
		   	}                
		   	@Override
			public void onCancel(MxColorPicker dialog) {
		   	}
		});
		colorDialog.show();
	}
	
	/*****************************************************************************************
	 * Operazioni sui dati
	 *****************************************************************************************/

	public void go_back(boolean save) {
		// The reply intent carries no extras; callers can tell the outcome only from the result
		// code.
		Intent risposta = new Intent();
		int result;
		if(save) result = RESULT_OK;
		else result = RESULT_CANCELED;
		setResult(result, risposta);
		finish();
	}

	public void saveData() {
		// When validation fails the activity stays open, so the user can correct the input.
		if(saveState()) go_back(true);
	}
 
	private boolean saveState() {
		// recupero il nome
		String nome = nomeEt.getText().toString();
		// An empty name shows a toast and blocks the save; TextUtils.isEmpty treats both null and
		// "" as empty.
		if (TextUtils.isEmpty(nome)) {
			mxb.projects.wsagenda.Functions.makeToast(this, getResources().getString(R.string.setup_priority_error_nome));
			return false;
		}
		ContentValues valori = new ContentValues();
		valori.put("nome", nome);
		valori.put("colore", current_color);
		valori.put("ringtone", current_ringtone);
		// The row is written only when an existing id was loaded; with curID 0 nothing is stored,
		// yet saveState still returns true.
		if(curID >0) {
			Uri todoUri = Uri.parse(ListProvider.PRIORITA_CONTENT_URI + "/" + curID);
			getContentResolver().update(todoUri, valori, null, null);
		}
		return true;
	}
	
	/*****************************************************************************************
	 * Ringtone picker
	 *****************************************************************************************/

	// dialog per la scelta della suoneria
	public void start_ringtoneDialog() { 
		String ringt;
    	// An empty or null ringtone is sent as "default", so the picker always receives a value.
    	if(!TextUtils.isEmpty(current_ringtone)) ringt = current_ringtone;
    	else ringt = "default";

		Intent i = new Intent(SetupPriorityActivity.this, AudiofilePickerActivity.class);
        i.putExtra("ringtone" + this.getPackageName(), ringt);
        // The request code is shared with MainActivity, and onActivityResult matches on this same
        // value.
        startActivityForResult(i , MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID.intValue());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a missing reply intent leaves current_ringtone and its label
		// unchanged.
		if(null == data || resultCode != Activity.RESULT_OK) 
			return;
		else if (requestCode== MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID.intValue() && data!=null) {
			// The reply must use the same package-suffixed "ringtone" key that
			// start_ringtoneDialog sent.
			current_ringtone = data.getExtras().getString("ringtone" + this.getPackageName());
			setButtonRingtoneText();
		}
	}
}
