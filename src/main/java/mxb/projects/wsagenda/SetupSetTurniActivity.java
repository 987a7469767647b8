/*
 * Edits one shift set's name and colour. onCreate loads the whole set row for the id in the intent
 * and closes at once if none is found. It then restores any unsaved name and colour from the saved
 * state and paints colorBtn with the colour. OK writes the edited row back, save-as-new inserts a
 * fresh set with the typed name and colour, and delete removes the set after a confirmation. Each
 * of these, when it succeeds, also changes the current-set preference and ends with RESULT_OK;
 * close and cancel end with RESULT_CANCELED.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import mxb.projects.utils.MxColorPicker;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

/**
 * Edits the name and colour of the shift set given by the "id"+package extra, saves it as a new
 * set or deletes it. Any change returns RESULT_OK, so the caller reloads the bar and the colours.
 */
public class SetupSetTurniActivity extends Activity implements View.OnClickListener {

	private final Context context = this;
	// app settings
	private MyPreferences Pref;
	// campo di testo del nome
	private EditText nomeEt;
	// button colore
	private Button colorBtn;
	// colore corrente
	private String current_color;
	// id del set
	private int curID = 0;
	// set caricato dal db
	private SetTurniData setTurni;
	// color picker
	MxColorPicker colorDialog;
	// dialog di conferma
	private AlertDialog dialogAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();

		setContentView(R.layout.activity_setup_set_turni);

		nomeEt = (EditText) findViewById(R.id.setup_set_turni_nomeEt);
		ImageView button_ok = (ImageView) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		ImageView button_cancel = (ImageView) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		ImageView button_close = (ImageView) findViewById(R.id.button_close);
		button_close.setOnClickListener(this);
		ImageView button_delete = (ImageView) findViewById(R.id.button_clear);
		button_delete.setOnClickListener(this);
		Button button_saveAsNew = (Button) findViewById(R.id.button_saveAsNew);
		button_saveAsNew.setOnClickListener(this);
		colorBtn = (Button) findViewById(R.id.colorBtn);
		colorBtn.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// The extra's key is "id" followed by the package name.
		if (bundle != null && bundle.containsKey("id" + getPackageName()))
			curID = bundle.getInt("id" + getPackageName());

		// The whole row is kept, so saving does not reset the report and calendar settings.
		setTurni = StoredProcedures.getSetTurniData(context, curID);
		if (setTurni == null) {
			// go_back finishes the activity. The return keeps the rest of onCreate from using the
			// null set.
			go_back(false);
			return;
		}

		// After a recreation the edited text and colour replace the stored ones, so unsaved edits
		// survive.
		if (savedInstanceState != null) {
			nomeEt.setText(savedInstanceState.getString("nome"));
			current_color = savedInstanceState.getString("colore");
		} else {
			nomeEt.setText(setTurni.nome);
			current_color = setTurni.color;
		}
		// A set without a stored colour shows the current background.
		if (TextUtils.isEmpty(current_color))
			current_color = Pref.getSettingLayoutBackground();

		TextView titoloTv = (TextView) findViewById(R.id.titoloTv);
		titoloTv.setText(getResources().getString(R.string.title_activity_setup_set_turni));
		// The button shows the stored name, not the edited one, even when state is restored.
		colorBtn.setText(setTurni.nome);
		// Sets current_color again and paints the button, so the text colour is chosen for that
		// background.
		setButtonColor(current_color);

		// the first set cannot be deleted
		if (curID <= MyPreferences.DEFAULT_SET_TURNI_ID)
			button_delete.setVisibility(View.GONE);
	}

	/*****************************************************************************************
	 * colore Stuff
	 *****************************************************************************************/

	private void setButtonColor(String color) {
		// The string has to be in a form Color.parseColor accepts; any other form throws
		// IllegalArgumentException. Both the text colour and the background are parsed from it.
		current_color = color;
		colorBtn.setTextColor(Color.parseColor(
				Functions.getTextColorForPlainView(this, current_color,
					this.getResources().getString(R.color.text_color_light),
					this.getResources().getString(R.color.text_color_dark),
					450, true)));
		colorBtn.setBackgroundColor(Color.parseColor(current_color));
	}

	public void start_ColorPickerDialog(String color) {
		// The picker opens at the current colour. onOk passes the chosen colour through
		// setButtonColor, and cancel leaves everything as it was.
		int initialColor = Color.parseColor(color);
		colorDialog = new MxColorPicker(this, initialColor, new MxColorPicker.OnAmbilWarnaListener() {
			@Override
			public void onOk(MxColorPicker dialog, int color) {
				setButtonColor(Functions.getColorStringFromInt(color));
			}
			@Override
			public void onCancel(MxColorPicker dialog) {
			}
		});
		colorDialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the unsaved name and colour so onCreate can restore them after a recreation.
		outState.putString("nome", nomeEt.getText().toString());
		outState.putString("colore", current_color);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//distruggo eventuali dialog rimasti aperti
		if (colorDialog != null) colorDialog.dismiss();
		if (dialogAlert != null) dialogAlert.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close and cancel both return without saving.
		case R.id.button_close:
		case R.id.button_cancel:
			go_back(false);
			break;
		case R.id.button_ok:
			saveData();
			break;
		case R.id.button_saveAsNew:
			confirmSaveAsNew();
			break;
		case R.id.button_clear:
			confirmDelete();
			break;
		case R.id.colorBtn:
			start_ColorPickerDialog(current_color);
			break;
		}
	}

	/*****************************************************************************************
	 * Operazioni sui dati
	 *****************************************************************************************/

	public void go_back(boolean save) {
		Intent risposta = new Intent();
		// RESULT_OK is used only when something was saved or deleted.
		setResult(save ? RESULT_OK : RESULT_CANCELED, risposta);
		finish();
	}

	/**
	 * Shows a toast and returns null when the field is empty. Every caller stops on null, so
	 * nothing is saved without a name.
	 */
	private String getNome() {
		String nome = nomeEt.getText().toString();
		if (TextUtils.isEmpty(nome)) {
			Functions.makeToast(this, getResources().getString(R.string.setup_set_error_name_empty));
			return null;
		}
		return nome;
	}

	public void saveData() {
		String nome = getNome();
		if (nome == null) return;
		// Only the name and the colour change on the loaded row; its other fields are written back
		// as they were.
		setTurni.nome = nome;
		setTurni.color = current_color;
		StoredProcedures.insertOrUpdateSetTurniData(context, setTurni);
		// Selecting the set again copies its colour into the background preference.
		MyPreferences.setSettingCurrentSetTurni(context, setTurni.id);
		go_back(true);
	}

	private void confirmSaveAsNew() {
		// Returns before any dialog when Limitations.canAddNewSetTurni refuses another set. The
		// name is checked next, also before the dialog.
		if (!Limitations.canAddNewSetTurni(context, true)) return;
		// The name is read now, so edits typed while the dialog is open are not used.
		// current_color is read later, when the user confirms.
		final String nome = getNome();
		if (nome == null) return;
		dialogAlert = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.setup_set_turni_new_dialog_title))
		.setMessage(getResources().getString(R.string.setup_set_turni_new_dialog_message) + "\n" + nome)
		.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A result above 0 is taken as the new set's id and becomes the current set. On 0
				// or less the activity stays open.
				int newId = StoredProcedures.insertOrUpdateSetTurniData(context, new SetTurniData(nome, current_color, false));
				if (newId > 0) {
					MyPreferences.setSettingCurrentSetTurni(context, newId);
					go_back(true);
				}
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), null)
		.show();
	}

	private void confirmDelete() {
		dialogAlert = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getResources().getString(R.string.setup_set_turni_delete_dialog_title))
		.setMessage(getResources().getString(R.string.setup_set_turni_delete_dialog_message) + "\n" + setTurni.nome)
		.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// deleteSetTurni refuses the first set; its days are deleted with it.
				if (StoredProcedures.deleteSetTurni(context, curID, true) > 0) {
					// After a delete, the current set falls back to the default id.
					MyPreferences.setSettingCurrentSetTurni(context, MyPreferences.DEFAULT_SET_TURNI_ID);
					go_back(true);
				}
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), null)
		.show();
	}
}
