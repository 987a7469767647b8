/*
 * Shows alarms in one of two modes: the active alarms stored in the database, or the upcoming
 * alarms computed by LocalAlarmFunctions. A header button switches between the two modes.
 * load_listView rebuilds the data and a fresh adapter on every call, and load_list chooses the
 * data source. load_list can move from active to upcoming mode on its own when no active alarms
 * exist. In active mode a tap opens a context menu whose delete entry removes the record,
 * reschedules the next alarm and reloads. In upcoming mode a tap opens the linked note or day, and
 * returning from any child screen or restarting reloads the list.
 */
package mxb.projects.wsagenda;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.SveglieAttiveComparator;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;

public class ListSveglieAttiveActivity extends ListActivity implements View.OnClickListener {

	private static final String tag = "ListSveglieAttiveActivity";

	private final Context context = this;

	private static final int DELETE_ID = Menu.FIRST + 1;

	private MyPreferences Pref;
	
	private ListView listViewSveglie;
	
	/**
	 * Current mode, LIST_SVEGLIE_ATTIVE or LIST_SVEGLIE_IN_PROGRAMMA; kept across recreation via
	 * onSaveInstanceState and possibly changed by load_list or the header button.
	 */
	int tipo_lista = 0;
	/**
	 * Day (yyyyMMdd) of the last upcoming alarm, shown in the title as the end of the range;
	 * assigned only when an upcoming list is non-empty, otherwise it keeps its previous value.
	 */
	private String toDate = null;

	public static final int LIST_SVEGLIE_ATTIVE = 0;
	public static final int LIST_SVEGLIE_IN_PROGRAMMA = 1;

	/**
	 * Row id stored by onListItemClick before it opens the context menu itself; 0 means nothing is
	 * stored, so onContextItemSelected uses the long-pressed row's menu info instead.
	 */
	private long contextMenu_record_id = 0;

	/**
	 * Rows on screen; load_list replaces the whole list and load_listView hands the new reference
	 * to a new adapter.
	 */
	private ArrayList<SveglieAttiveData> list = new ArrayList<SveglieAttiveData>();

	private ListSveglieAttiveAdapter adapter;

	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		DisplayTools.setScreenType(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ---get preferences object---
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();

		setContentView(R.layout.activity_list_sveglie_attive);

		listViewSveglie = (ListView) getListView();

		if (MyPreferences.checkAnimations(context)) {
			AnimationTools.setAnimationForList(listViewSveglie);
		}

		// A saved mode wins over the launching intent, whose key carries the package name as a
		// suffix; with neither, the mode stays 0, the active list.
		if (savedInstanceState != null) {
			tipo_lista = savedInstanceState.getInt("tipo_lista");
		} else {
			if (getIntent().hasExtra("tipo_lista" + this.getPackageName())) {
				// ---get the Bundle that stores the data---
				Bundle extras = getIntent().getExtras();
				tipo_lista = extras.getInt("tipo_lista" + this.getPackageName());
			}
		}

		ImageView actionBar_back = (ImageView) findViewById(R.id.actionbar_back);
		actionBar_back.setOnClickListener(this);

		ImageView button_tipo_sveglie = (ImageView) findViewById(R.id.button_tipo_sveglie);
		
		// In upcoming mode the switch button appears only if there are active alarms to switch to;
		// in active mode it is always shown and clickable.
		if (tipo_lista == LIST_SVEGLIE_IN_PROGRAMMA) {
			if ( StoredProcedures.checkSveglieAttive(this) ) {
				button_tipo_sveglie.setOnClickListener(this);
				button_tipo_sveglie.setVisibility(View.VISIBLE);
			} else {
				button_tipo_sveglie.setVisibility(View.GONE);
			}
		}
		else {
			button_tipo_sveglie.setOnClickListener(this);
			button_tipo_sveglie.setVisibility(View.VISIBLE);
		}

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		String BG_COLOR = Functions.setLayoutBackground(context, layout);
		// Picks the light or dark title color resource to contrast with the background that
		// setLayoutBackground just applied.
		int titleColor = Color.parseColor(
				Functions.getTextColorForPlainView(context, BG_COLOR,
						getResources().getString(R.color.title_color_light), // light
						getResources().getString(R.color.title_color_dark), // dark
						450, true));

		TextView title = (TextView) findViewById(R.id.titleTv);
		title.setTextColor(titleColor);

		// Required both for long-presses and for the openContextMenu call in onListItemClick to
		// reach onCreateContextMenu.
		registerForContextMenu(getListView());

		load_listView(false);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tipo_lista", tipo_lista);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_sveglie_attive, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.action_back:
			go_back();
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		long record_id = contextMenu_record_id;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Example: a tap on record 7 stores 7, which is used even though menu info exists; after a
		// long-press the stored value is 0, so info.id is used. Resetting to 0 keeps a stale tap
		// id away from the next long-press.
		if ((info != null) && (contextMenu_record_id == 0)) {
			record_id = info.id;
		}
		contextMenu_record_id = 0;

		boolean retValue = true;
		switch (item.getItemId()) {

		case DELETE_ID:
			// Deletion applies only to active alarms; prepareForNextAlarm runs after the delete so
			// the next scheduled alarm is worked out from the remaining records.
			if (tipo_lista == LIST_SVEGLIE_ATTIVE) {
				StoredProcedures.deleteSveglieAttive(this, record_id);
				LocalAlarmFunctions.prepareForNextAlarm(this);
				reload_list();
			}
			break;

		default:
			retValue = super.onContextItemSelected(item);
			break;
		}

		return retValue;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		// The id is the adapter's record id, not the position; in upcoming mode a positive NOTA_ID
		// opens the note editor, otherwise the day list for GIORNO.
		if (tipo_lista == LIST_SVEGLIE_ATTIVE) {
			contextMenu_record_id = id;
			openContextMenu(listViewSveglie);
		} else {
			// open the note, or the day in ListGiorniActivity
			if (list.get(position).NOTA_ID > 0) {
				start_SetupNoteActivity(list.get(position).NOTA_ID);
			} else {
				start_ListGiorniActivity(list.get(position).GIORNO);
			}
		}

	}

	public void start_ListGiorniActivity(String day) {
		Intent intent = new Intent(this, ListGiorniActivity.class);
		intent.putExtra("caller" + this.getPackageName(),
				MainActivity.MENU_ACTIVITY_ID);
		intent.putExtra("data" + this.getPackageName(), day);
		startActivityForResult(intent, MainActivity.LIST_GIORNI_ACTIVITY_ID);
	}

	public void start_SetupNoteActivity(long id) {
		Intent intent = new Intent(this, SetupNoteActivity.class);
		intent.putExtra("data_sel" + this.getPackageName(), "");
		// The note id is narrowed to int for the extra; an empty data_sel is passed alongside it.
		intent.putExtra("id" + this.getPackageName(), (int) id);

		startActivityForResult(intent, MainActivity.SETUP_NOTE_ACTIVITY_ID);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// Only active mode gets a Delete entry, so in upcoming mode no item is added here.
		if (tipo_lista == LIST_SVEGLIE_ATTIVE) {
			menu.add(0, DELETE_ID, 1, R.string.action_delete);
		}

	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		// A dismissed menu must not leave the tapped row's id for a later long-press.
		contextMenu_record_id = 0;
	}

	/**
	 * Runs synchronously: shows the waiting text, loads data, attaches a new adapter, then
	 * onLoadFinished hides the text and sets the title. With reload true it also destroys the
	 * loader and restarts the list animation instead of setting it up.
	 */
	public void load_listView(boolean reload) {
		TextView textView = (TextView) findViewById(R.id.no_record);
		String message = getResources().getString(R.string.attendere);
		textView.setText(message);
		textView.setVisibility(View.VISIBLE);

		load_list();

		if (reload) {
			getLoaderManager().destroyLoader(
					MainActivity.LISTVIEW_LIST_SVEGLIE_ATTIVE_ID);
		}

		if (MyPreferences.checkAnimations(context)) {
			if (reload) {
				AnimationTools.restartAnimation(listViewSveglie);
			} else {
				AnimationTools.setAnimationForList(listViewSveglie);
			}
		}

		adapter = new ListSveglieAttiveAdapter(this,
				R.layout.list_sveglie_attive_row, list);

		listViewSveglie.setAdapter(adapter);

		onLoadFinished();

	}

	private void onLoadFinished() {

		((TextView) findViewById(R.id.no_record)).setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.titleTv);
		if (tipo_lista == LIST_SVEGLIE_ATTIVE) {
			title.setText(R.string.title_activity_sveglie_attive);
		} else {
			// Upcoming titles show the end date converted from yyyyMMdd to the short display
			// format, after a line break.
			if (toDate != null) {
				title.setText(
							getResources().getString(R.string.title_activity_sveglie_in_programma) +
							"\n" + getResources().getString(R.string.fino_al) +
							" " + DateTimeTools.convert_data_format(toDate, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_SHORT)
							);
			} else {
				title.setText(R.string.title_activity_sveglie_in_programma);
			}
		}

	}

	public void load_list() {

		// Two separate ifs, not if/else: when getSveglieAttive returns null the mode switches to
		// upcoming and the second block loads upcoming data in the same call.
		if (tipo_lista == LIST_SVEGLIE_ATTIVE) {
			list = StoredProcedures.getSveglieAttive(this);
			if (list == null) { // non ci sono sveglie attive
				tipo_lista = LIST_SVEGLIE_IN_PROGRAMMA;
			} else {
				Collections.sort(list, new SveglieAttiveComparator());
			}
		}
		if (tipo_lista == LIST_SVEGLIE_IN_PROGRAMMA) {
			list = LocalAlarmFunctions.getListAlarmsData(this, LocalAlarmFunctions.USAGE_FOR_ALARMS_LIST, true);
			if ( ( list != null ) && ( list.size() > 0 ) ) {
				// The last element's GIORNO becomes the range end shown in the title.
				toDate = list.get(list.size()-1).GIORNO;
			}
		}
	}
	
	/**
	 * After the flip, load_list may switch straight back to upcoming if there are no active
	 * alarms.
	 */
	private void toggleTipoSveglia(){
		if (tipo_lista == LIST_SVEGLIE_IN_PROGRAMMA) {
			tipo_lista = LIST_SVEGLIE_ATTIVE;
		} else {
			tipo_lista = LIST_SVEGLIE_IN_PROGRAMMA;
		}
		
		reload_list();
	}

	
	public void reload_list() {
		load_listView(true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for every returning child, whatever the request or result code.
		reload_list();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_tipo_sveglie:
			toggleTipoSveglia();
			break;
		case R.id.actionbar_back:
			go_back();
			break;
		}

	}

	public void go_back() {

		Intent risposta = new Intent();
		risposta.putExtra("action" + this.getPackageName(), "back");
		// The activity id is used as the result code, with action "back" in the extra.
		setResult(MainActivity.LIST_SVEGLIE_ATTIVE_ACTIVITY_ID, risposta);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Reloads when the user comes back to this screen, so changes made elsewhere appear.
		reload_list();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Destroys the loader on every pause; a handler, if one exists, has its pending callbacks
		// dropped.
		getLoaderManager().destroyLoader(
				MainActivity.LISTVIEW_LIST_SVEGLIE_ATTIVE_ID);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
