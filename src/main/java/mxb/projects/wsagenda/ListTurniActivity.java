/*
 * Shows the shifts ("turni") stored in ListProvider, sorted by name, and lets the user open, add
 * or delete them. onCreate builds the screen and calls load_list, which installs an empty
 * ListTurniAdapter and starts a CursorLoader. onLoadFinished swaps the loaded cursor into the
 * adapter and records the row count in demo_numero_turni, which controls the delete menu entry and
 * the new-shift limit check. onResume restarts a loader through reload_list and onPause destroys
 * the list loader, so the list is queried again whenever the activity returns to the foreground. A
 * result of "ok" from SetupTurniActivity also triggers a reload.
 */
package mxb.projects.wsagenda;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mxb.projects.utils.AdMob;
import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;

public class ListTurniActivity extends ListActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Item ids for the row context menu, shared by onCreateContextMenu and onContextItemSelected.
	 */
	private static final int DELETE_ID = 2;
    private static final int EDIT_ID = 3;
    private static final int NEW_ID = 4;
 	private Functions F;
	private MyPreferences Pref;
	private ListView listViewTurni;
	private ListTurniAdapter adapter;
    private final Context context = this;
    /**
     * Stays null when the license has no ads, so every lifecycle method checks it before use.
     */
    AdMob adMob = null;
    Balloon balloon = null;
    /**
     * Created lazily in start_showBalloon only when tips are enabled; onPause clears its pending
     * callbacks.
     */
    Handler handler = null;
    /**
     * Row count of the last loaded cursor, 0 until the first load finishes.
     */
    private int demo_numero_turni;
    
 	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// getView in ListTurniAdapter looks up each of these columns by name, so a column removed
		// here is no longer found there.
		String[] projection = {
				"_id", 
				"nome", 
				"ora_da", 
				"ora_a", 
				"paga_oraria", 
				"sveglia_ora", 
				"sveglia_on_flag", 
				"colore",
				"icon_id"
		};
		// No selection, so all shifts are returned, ordered by nome ascending.
		CursorLoader cursorLoader = new CursorLoader(this, ListProvider.TURNI_CONTENT_URI, projection, null, null, "nome asc");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		TextView noRecord = (TextView) findViewById(R.id.list_turni_no_record);
        Button nuovo_turno_btn = (Button) findViewById(R.id.button_nuovo_turno);

        // Hides the waiting text that load_list shows while the query runs.
        noRecord.setVisibility(View.INVISIBLE);
		// With no shifts the standalone new-shift button is the empty-state action; otherwise it
		// stays hidden.
		if (cursor.getCount() == 0) {
			nuovo_turno_btn.setVisibility(View.VISIBLE);
 		} else {
 			nuovo_turno_btn.setVisibility(View.INVISIBLE);
 		}
        // Read by onCreateContextMenu and start_SetupTurniActivity; for example with 1 shift the
        // delete entry is not offered.
        demo_numero_turni = cursor.getCount();
		
		// Swap the new cursor in. (The framework will take care of closing the old cursor once we return.)
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished() above is about to be closed.
		// We need to make sure we are no longer using it.
		adapter.swapCursor(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Force the screen type
		DisplayTools.setScreenType(this);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		F = new Functions(this);
		Pref = new MyPreferences(this);
		
		// Applico la lingua
		Pref.setApplicationLanguage();
		
		setContentView(R.layout.activity_list_turni);
		
		listViewTurni = getListView();
		
		// setting the animation for the list
		if (MyPreferences.checkAnimations(context)) {
			AnimationTools.setAnimationForList(listViewTurni);
		}
				
		ImageView actionBar_back = (ImageView) findViewById(R.id.list_turni_actionbar_back);
		actionBar_back.setOnClickListener(this);
		ImageView actionBar_addTurno = (ImageView) findViewById(R.id.list_turni_actionbar_add_turno);
		actionBar_addTurno.setOnClickListener(this);

		// background
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		F.setLayoutBackground(context, layout);
		
		// ad
		adInit(getResources().getString(R.string.ad_list_turni_unit_id));
		
		// help longClick listener
		ImageView button_help = (ImageView) findViewById(R.id.button_menu_help);
		button_help.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showBalloon(true);
				return true;
			}
		});
		
		// balloon autostart
		start_showBalloon();

		// Long-pressing a row now calls onCreateContextMenu.
		registerForContextMenu(getListView());
		
        Button button01 = (Button) findViewById(R.id.button_nuovo_turno);
        button01.setOnClickListener(this);
 		load_list();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_turni, menu);	
		
		// limitations
		if (LicenseTools.isLite()) {
			// Lite licenses lose the screenshot-and-share action.
			menu.removeItem(R.id.action_shot_and_share);
		} 
	
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { 
		case R.id.list_turni_action_insert:
			// start the setup activity
	 		start_SetupTurniActivity(0);
	        return true;
		 case R.id.list_turni_action_back:
			go_back();
			return true;
		case R.id.action_shot_and_share:
			getScreenshotForReport();
			return true;
       default:
            return super.onOptionsItemSelected(item);
    }
}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_ID:
			// info.id is the row id the adapter took from the cursor's _id column, so it is the
			// shift's record id.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// Delete the turno
			Uri uri = Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + info.id);
			getContentResolver().delete(uri, null, null);
			// Delete the related turno alarm
			uri = Uri.parse(ListProvider.TURNI_ALARM_TURNO_CONTENT_URI + "/" + info.id);
			getContentResolver().delete(uri, null, null);
			// Setup the alarm for the next schedule
        	LocalAlarmFunctions.prepareForNextAlarm(this); 
			// reload the lists
			load_list();
			return true;
		case EDIT_ID:
			AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The long row id is narrowed to int, which is what the setup intent carries.
			start_SetupTurniActivity((int) info1.id);
			return true;
		case NEW_ID:
			start_SetupTurniActivity(0);
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
  		super.onListItemClick(l, v, position, id);
		// A tap on a row opens the editor for that shift's id.
		start_SetupTurniActivity((int) id);		
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
 	    super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, EDIT_ID, 0, R.string.action_edit);
		// Delete is offered only while more than one shift exists, so the last shift cannot be
		// removed from this menu.
		if (demo_numero_turni > 1) {
			menu.add(0, DELETE_ID, 1, R.string.action_delete);
		}
	    menu.add(0, NEW_ID, 1, R.string.action_insert_turno);
	}

	/**
	 * Shows the waiting text, hides the new-shift button, starts the loader and installs a new
	 * adapter with no cursor; the cursor arrives later in onLoadFinished.
	 */
	public void load_list() {
		
		TextView noRecord = (TextView) findViewById(R.id.list_turni_no_record);
        String msg = getResources().getString(R.string.attendere);
        noRecord.setText(msg);
        noRecord.setVisibility(View.VISIBLE);
        Button nuovo_turno_btn = (Button) findViewById(R.id.button_nuovo_turno);
        nuovo_turno_btn.setVisibility(View.INVISIBLE);

		// Prepare the loader. Either re-connect with an existing one, or start a new one.
		getLoaderManager().initLoader(MainActivity.LISTVIEW_LIST_TURNI_ID, null, this);
				
		// Create an empty adapter we will use to display the loaded data.
		adapter = new ListTurniAdapter(this,
				R.layout.list_turni_row,
				null,
				new String[] { 
						"nome", 
						"ora_da",
						"ora_a",
						"sveglia_ora",
						"sveglia_on_flag",
						"colore",
						"paga_oraria",
						"icon_id"
						},
				new int[] { 
						R.id.nomeTv,
						R.id.ora_daTv,
						R.id.ora_aTv,
						R.id.sveglia_oraTv,
						R.id.sveglia_onTv,
						R.id.coloreTv,
						R.id.paga_orariaTv,
						R.id.shift_icon
						},
				2, F, Pref);

		// Install the adapter in the listView
		setListAdapter(adapter);
	}

	// Restart the loader and refresh the list
	public void reload_list() {	 
 		// restartLoader drops any previous data for id 0 and runs a new query whose result comes
 		// back through onLoadFinished.
 		getLoaderManager().restartLoader(0, null, this);
		// restart the list animation
		if (MyPreferences.checkAnimations(context)) {
			AnimationTools.restartAnimation(listViewTurni);						
		}
		// Setting the adapter again makes the ListView rebuild its rows.
		setListAdapter(adapter);
 	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		String ret;
 		// The list is reloaded only when a result intent exists, came from the setup screen and
 		// reports "ok".
 		if (data != null) {
 			if (requestCode == MainActivity.SETUP_ACTIVITY_ID) {
	 			ret = data.getExtras().getString("action" + getPackageName());
	 			if (ret.equals("ok")) {
	 				reload_list();
	 			}
			}
  		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_turni_actionbar_add_turno:
 			start_SetupTurniActivity(0);
			break;
		case R.id.list_turni_actionbar_back:
			go_back();
			break;
 		case R.id.button_nuovo_turno:
 			start_SetupTurniActivity(0);
			break;
		}
	}

	public void start_SetupTurniActivity(int id) {
        // Editing an existing shift (id not 0) is always allowed; only a new shift is checked
        // against the current count by Limitations.canAddNewShift.
        if (id !=0 || Limitations.canAddNewShift(context, true, demo_numero_turni)){
			Intent intent = new Intent(this, SetupTurniActivity.class);
			// passo il parametro
			intent.putExtra("id" + getPackageName(), id);
	        startActivityForResult(intent, MainActivity.SETUP_ACTIVITY_ID);
 		}
   		 		
	}
	
	public void go_back() {
		// Close the activity and return to the main
		Intent risposta = new Intent();
		// The result code is LIST_TURNI_ACTIVITY_ID rather than RESULT_OK, and the intent carries
		// "back" under the package-specific action key.
		risposta.putExtra("action" + getPackageName(), "back");
		setResult(MainActivity.LIST_TURNI_ACTIVITY_ID, risposta);
		finish();
	}	
	
	/**
	 * Takes a View so it has the signature Android requires for a layout onClick attribute.
	 */
	public void start_HelpActivity(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		// passo il parametro
		intent.putExtra("idx" + getPackageName(), HelpActivity.HELP_LIST_TURNI);
		startActivity(intent);
	}
	
	private void getScreenshotForReport() {
		// The screenshot is taken only if report access is allowed for this license.
		if (Limitations.canAccessToReport(context, true)) {
			F.getScreenshotForReport(this, MainActivity.LIST_TURNI_ACTIVITY_ID, 4, null, null, null);
 		}
	}
	
	@Override
	public void onResume() {
		  super.onResume();
		  // reload the list
		  reload_list();
		  // ads
		  if (adMob != null) {
			  adMob.resume();
		  }
	}
 
	@Override
	public void onPause() {
		super.onPause();
		// release the loader			
    	getLoaderManager().destroyLoader(MainActivity.LISTVIEW_LIST_TURNI_ID);
    	// Altro
    	if (adMob != null) {
			adMob.pause();
		}
		if(balloon != null) {
			balloon.pause();
		}
		if (handler != null) {
			// Removes a pending delayed balloon so it cannot appear after the activity is paused.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
    @Override
    public void onDestroy() {
        // Destroy the AdView.
    	super.onDestroy();
        if (adMob != null) {
			adMob.destroy();
		}
        if (balloon != null) {
			balloon.destroy();
		}          
    }	
    
	private void adInit(String unit_id) {
		
		// The ad area is hidden both when ads are not supported and when adMob.adInit returns
		// false.
		if (!LicenseTools.isAdSupported()){
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		} else {
			// ad
			adMob = new AdMob(this, unit_id, getResources().getString(R.string.ad_main_test_device), "2");
 		
			if(!adMob.adInit(this, (RelativeLayout) findViewById(R.id.ad_layout))) {
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
				adLayout.setVisibility(View.GONE); 
			}
		}
	}
	
	// Funzioni per pilotare il balloon di help rapido 
	
	private void start_showBalloon() {
		// When tips are on, the help balloon appears after Balloon.TIME_START_BALLOON_SECONDS
		// instead of right away.
		if (MyPreferences.checkTips(context)) {
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(new Runnable() {
		        public void run() {
		        	showBalloon(false);
		        }
		    }, Balloon.TIME_START_BALLOON_SECONDS); // give a little time before showing the balloon
		}
	}
	
	private void showBalloon(boolean reset) {

		if (balloon == null) {
			balloon = new Balloon(this, this);
		}
		// reset is true only from the help button long-press, which resets the balloon preference
		// before showing it again.
		if (reset) {
			Balloon.resetPreferenceBalloon(this, 0, Balloon.BALLOON_LIST_TURNI_IDS);
 		}
		balloon.setAutoSlide(true);
		balloon.showBalloon(Balloon.BALLOON_LIST_TURNI_IDS, 0);
	}
	
}
