/*
 * Collects cloud credentials in one of three modes: admin login, guest login or user creation.
 * setMode switches which fields and labels are visible for each mode. The starting mode comes from
 * saved state, or else from the launching intent's "mode"+package extra, and defaults to guest.
 * fillFields then preloads stored user data from preferences. The spinner and checkbox keep
 * slot_id and check_updates current. confirmLoginAction validates the input and returns it with
 * RESULT_OK under package-suffixed keys, while the close button returns RESULT_CANCELED.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.UserData;
import mxb.projects.wsagenda.pref.MyPreferences;

public class CloudLoginActivity extends Activity implements View.OnClickListener {
	
	private static final String tag = "CloudLoginActivity";

	/**
	 * slot_id is the zero-based spinner position. check_updates mirrors the checkbox as 1
	 * (checked) or 0 (unchecked).
	 */
	private int slot_id = 0;
	private int check_updates = 0;
	
	private final Context context = this;
	private MyPreferences Pref;

	/**
	 * Mode values that are passed in and out through the "mode"+package extra.
	 */
	public static final int MODE_LOGIN_ADMIN = 1;
	public static final int MODE_LOGIN_GUEST = 2;
	public static final int MODE_CREATE_USER = 3;
	
	private int mode = MODE_LOGIN_GUEST;
	
	private Button loginBtn;
	private Button newUserBtn;
	private EditText userEt;
	private EditText pwEt;
	private EditText pwGuestEt;
	private Spinner slot_id_spinner;
	private CheckBox updatesChk;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        DisplayTools.setScreenType(this);

		// requestWindowFeature must run before setContentView, or the platform throws an
		// AndroidRuntimeException.
		CloudLoginActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		
		setContentView(R.layout.activity_cloud_login);
		
		ImageView closeBtn = (ImageView) findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						go_back();
					}
				});
		
		loginBtn = (Button) this.findViewById(R.id.cloud_login_confirmBtn);
		loginBtn.setOnClickListener(this);
		
		newUserBtn = (Button) this.findViewById(R.id.cloud_login_createUserBtn);
		newUserBtn.setOnClickListener(this);
		
		userEt = (EditText) this.findViewById(R.id.edittext_user_name);
		pwEt = (EditText) this.findViewById(R.id.edittext_user_pw);
		pwGuestEt = (EditText) this.findViewById(R.id.edittext_user_pw_guest);
		
		// Se lo stato è stato ripristinato dopo aver distrutto per ruotare lo schermo
		if(savedInstanceState != null) { 							
			// Saved state wins over the intent, so the intent's mode is only read on a fresh
			// start.
			userEt.setText(savedInstanceState.getString("user"));
			pwEt.setText(savedInstanceState.getString("pw"));
			pwGuestEt.setText(savedInstanceState.getString("pw_guest"));
			mode = savedInstanceState.getInt("mode");
			slot_id = savedInstanceState.getInt("slot_id");
			check_updates = savedInstanceState.getInt("check_updates");
		} else if(getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			// Keys are suffixed with the package name, the same convention used for the result
			// extras.
			if(b.containsKey("mode" + getPackageName())) {
				mode = b.getInt("mode" + getPackageName());
			}
		}
		
		slot_id_spinner = (Spinner) findViewById(R.id.slot_id_spinner);
		slot_id_spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		
		updatesChk = (CheckBox) this.findViewById(R.id.cloud_login_updateCheck);
		// The preference is written on every click, not only on confirm. For example, checking the
		// box sets check_updates to 1 and stores true right away.
		updatesChk.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
		        if(((CheckBox)v).isChecked()) {
		        	check_updates = 1;
		        } else {
		        	check_updates = 0;
		        }
		        Pref.setCheckForNewCloudMessage(check_updates == 1 ? true : false);
        	} 
        }); 
		

		// Runs after the saved-state restore. If stored data has a non-empty user, it overwrites
		// the restored texts, slot and checkbox, but leaves mode unchanged.
		fillFields();

		// Called last so that visibility matches the final mode.
		setMode();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returns true without inflating anything, so the options menu has no items.
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    //Salvo lo stato prima di perderlo al cambiamento di orientazione
	    outState.putString("user", userEt.getText().toString());
	    outState.putString("pw", pwEt.getText().toString());
	    outState.putString("pw_guest", pwGuestEt.getText().toString());
	    outState.putInt("mode", mode);
	    outState.putInt("slot_id", slot_id);
	    outState.putInt("check_updates", check_updates);
	}
	
	@Override
	protected void onPause() {
	  super.onPause();
	}
	

	@Override
	public void onClick(View v) {
		// Only the two buttons registered in onCreate route here. The close icon and the checkbox
		// have their own listeners.
		switch (v.getId()) {
		case R.id.cloud_login_confirmBtn: 
			confirmLoginAction();
			break;
		case R.id.cloud_login_createUserBtn:
			// Create mode is entered only when the preference check passes. Otherwise a toast
			// appends the names of the users already created.
			if(Pref.checkCloudUsersCreated()) {
				mode = MODE_CREATE_USER;
				setMode();
			} else {
				Functions.makeToast(context, getResources().getString(R.string.cloud_create_user_max_users_reached) + "\n" + Pref.getCloudUsersCreatedNames());
			}
			break;
		default: break;
		}
	}

	
	/**
	 * Does nothing when the stored user name is empty, so the fields keep their restored or blank
	 * text. setSelection also fires the spinner listener, which assigns slot_id again with the
	 * same position.
	 */
	private void fillFields() {
		UserData userData = Pref.getSettingCloudUserData();
		if(!TextUtils.isEmpty(userData.user)) {
			userEt.setText(userData.user);
			pwEt.setText(userData.pw);
			pwGuestEt.setText(userData.pw_guest);
			slot_id = userData.slot_id;
			slot_id_spinner.setSelection(userData.slot_id);
			check_updates = userData.check_for_updates;
			updatesChk.setChecked(check_updates == 1 ? true : false);
		}
	}
	

	/**
	 * Admin mode shows only the main password. Guest mode shows only the guest password and the
	 * updates checkbox. Create mode shows both passwords and hides the slot spinner. A mode value
	 * outside the three constants matches no case, so the layout defaults stay as they are.
	 */
	private void setMode() {
		TextView pwTv = (TextView) findViewById(R.id.user_pwTv);
		TextView pw_guestTv = (TextView) findViewById(R.id.user_pw_guestTv);
		
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		
		LinearLayout slot_id_spinnerLayout = (LinearLayout) findViewById(R.id.slot_id_spinnerLayout);
		TextView slot_id_spinnerTv = (TextView) findViewById(R.id.slot_id_spinnerTv);
		
		switch(mode) {
		case MODE_LOGIN_ADMIN:
			pwEt.setVisibility(View.VISIBLE);
			pwGuestEt.setVisibility(View.GONE);
			pwTv.setVisibility(View.VISIBLE);
			pw_guestTv.setVisibility(View.GONE);
			titleTv.setText(getResources().getString(R.string.cloud_login_admin_title));
			loginBtn.setText(getResources().getString(R.string.cloud_login_ok_btn));
			loginBtn.setVisibility(View.VISIBLE);
			newUserBtn.setText(getResources().getString(R.string.cloud_login_new_user_btn));
			newUserBtn.setVisibility(View.VISIBLE);
			slot_id_spinnerLayout.setVisibility(View.VISIBLE);
			slot_id_spinnerTv.setText(getResources().getString(R.string.cloud_login_slot_id_put_spinner));
			
			updatesChk.setVisibility(View.GONE);
			
			break;
		case MODE_LOGIN_GUEST:
			pwEt.setVisibility(View.GONE);
			pwGuestEt.setVisibility(View.VISIBLE);
			pwTv.setVisibility(View.GONE);
			pw_guestTv.setVisibility(View.VISIBLE);
			titleTv.setText(getResources().getString(R.string.cloud_login_guest_title));
			loginBtn.setText(getResources().getString(R.string.cloud_login_guest_ok_btn));
			loginBtn.setVisibility(View.VISIBLE);
			newUserBtn.setVisibility(View.GONE);
			slot_id_spinnerLayout.setVisibility(View.VISIBLE);
			slot_id_spinnerTv.setText(getResources().getString(R.string.cloud_login_slot_id_get_spinner));

			updatesChk.setVisibility(View.VISIBLE);

			break;
		case MODE_CREATE_USER:
			pwEt.setVisibility(View.VISIBLE);
			pwGuestEt.setVisibility(View.VISIBLE);
			pwTv.setVisibility(View.VISIBLE);
			pw_guestTv.setVisibility(View.VISIBLE);
			titleTv.setText(getResources().getString(R.string.cloud_login_create_user_title));
			loginBtn.setText(getResources().getString(R.string.cloud_login_create_user_ok_btn));
			loginBtn.setVisibility(View.VISIBLE);
			newUserBtn.setVisibility(View.GONE);
			slot_id_spinnerLayout.setVisibility(View.GONE);
			
			
			updatesChk.setVisibility(View.GONE);

			break;
		}
	}
	
	/**
	 * Returns an empty intent, so the caller receives no data along with RESULT_CANCELED.
	 */
	private void go_back() {
		Intent risposta = new Intent();
		setResult(RESULT_CANCELED, risposta);
		finish();
	}
	
	/**
	 * The user name is always required, pw is required unless in guest mode, and pw_guest is
	 * required unless in admin mode, so create mode needs all three. Create mode also rejects
	 * equal passwords: pw "abc" with pw_guest "abc" gives the "must be different" toast.
	 */
	private void confirmLoginAction() {
		String msg = "";
		boolean ok = true;
		
		if(	   TextUtils.isEmpty(userEt.getText().toString()) 
			|| (mode != MODE_LOGIN_GUEST && TextUtils.isEmpty(pwEt.getText().toString()))
			|| (mode != MODE_LOGIN_ADMIN && TextUtils.isEmpty(pwGuestEt.getText().toString()))
		    ) {
			ok = false;
			msg = getResources().getString(R.string.cloud_login_msg_insert_data);
			
		} else if(	mode == MODE_CREATE_USER && 
					pwEt.getText().toString().equals( pwGuestEt.getText().toString() )) {
			ok = false;
			msg = getResources().getString(R.string.cloud_login_msg_pw_must_be_different);			
		}
		
		if(!ok) {
			Functions.makeToast(context, msg);
			
		} else {
			// All six extras are sent whatever the mode, including text from fields hidden by
			// setMode.
			Intent risposta = new Intent();
			risposta.putExtra("user" + getPackageName(), userEt.getText().toString());
			risposta.putExtra("pw" + getPackageName(), pwEt.getText().toString());
			risposta.putExtra("pw_guest" + getPackageName(), pwGuestEt.getText().toString());
			risposta.putExtra("mode" + getPackageName(), mode);
			risposta.putExtra("slot_id" + getPackageName(), slot_id);
			risposta.putExtra("check_updates" + getPackageName(), check_updates);
			setResult(RESULT_OK, risposta);
			finish();

		}
	}
	
	/**
	 * Takes a View so it can act as a click handler. It opens HelpActivity on the section selected
	 * by the "idx"+package extra.
	 */
	public void start_HelpActivity(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("idx" + getPackageName(), HelpActivity.HELP_EXPORT);
		startActivity(intent);
	}
	
	public void start_InfoActivity(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("idx" + getPackageName(), HelpActivity.HELP_CLOUD_LICENSE);
		startActivity(intent);
	}
	
	/**
	 * Acts only when the event comes from the slot spinner, and stores the selected position
	 * directly as slot_id.
	 */
	private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		     int spin_id = parent.getId();
		     switch(spin_id) {
		     case R.id.slot_id_spinner:
			     slot_id = pos;
		    	break;
		     }
		}
	     
	    @Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
		
}
