/*
 * Lists saved places from the content provider, sorted by name and then address, and lets the user
 * select, edit, delete, add or open one in Google Maps through a context menu. A CursorLoader
 * feeds a ListLuoghiAdapter; the loader is destroyed in onPause and recreated through load_list
 * from onRestart or onResume. Row taps and openContextMenuFromButton store a record id before
 * opening the menu, and onContextItemSelected prefers that id over the menu info. Selecting a
 * place finishes with RESULT_OK and the address in an extra, while closing finishes with
 * RESULT_CANCELED.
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
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mxb.projects.utils.AnimationTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.pref.MyPreferences;

public class ListLuoghiActivity extends ListActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	private final Context context = this;
	private MyPreferences Pref;
	private ListLuoghiAdapter adapter;

	/**
	 * onCreateContextMenu adds these in the order select, edit, delete, new, maps, back.
	 */
	private static final int DELETE_ID = Menu.FIRST+1;
	private static final int EDIT_ID = Menu.FIRST+2;
	private static final int NEW_ID = Menu.FIRST+3;
	private static final int CANCEL_ID = Menu.FIRST+4;
	private static final int MAPS_ID = Menu.FIRST+5;
	private static final int SELECT_ID = Menu.FIRST+6;
	
	private ListView listView;
	
	/**
	 * Holds the record id stored by openContextMenuFromButton, where 0 means none and
	 * onContextItemSelected falls back to the menu info. Each handled menu action resets it to 0.
	 */
	long contextMenu_id = 0;
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri todoUri = ListProvider.LUOGHI_CONTENT_URI;
		String[] projection = {
			BaseColumns._ID, 
			"nome",
			"indirizzo",
		};
		String selection = null;
		String sortOrder = "nome" + " asc" + ", " + "indirizzo" + " asc";
	    
		return new CursorLoader(this, todoUri, projection, selection, null, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		TextView no_recordTv = (TextView) findViewById(R.id.list_luoghi_no_recordTv);
		Button newBtn = (Button) findViewById(R.id.list_luoghi_nuovo_luogoBtn);
		newBtn.setVisibility(View.VISIBLE);

		if (data.getCount() == 0) {
			no_recordTv.setVisibility(View.VISIBLE);
  			no_recordTv.setText(getResources().getText(R.string.list_luoghi_no_record));
  			listView.setVisibility(View.GONE);
		}
		else {
	  		no_recordTv.setVisibility(View.GONE);
		    listView.setVisibility(View.VISIBLE);
		}
        adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	    adapter.swapCursor(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		setContentView(R.layout.activity_list_luoghi);
		listView = getListView();
		registerForContextMenu(listView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press opens the menu with its own menu info, so clearing the stored id
				// first makes that info win; returning false lets the menu open.
				contextMenu_id = 0;
				return false;
			}
		});
		if (MyPreferences.checkAnimations(context))
			AnimationTools.setAnimationForList(listView);

		ImageView button_list_luoghi_close = (ImageView) findViewById(R.id.button_list_luoghi_close);
		button_list_luoghi_close.setOnClickListener(this);

		Button list_luoghi_nuovo_luogoBtn = (Button) findViewById(R.id.list_luoghi_nuovo_luogoBtn);
		list_luoghi_nuovo_luogoBtn.setOnClickListener(this);
		
		load_list();
	}
	
    /**
     * Stores the id for onContextItemSelected and opens the same context menu that long presses
     * use.
     */
    public void openContextMenuFromButton(View v, int id) {
        contextMenu_id = id;
        openContextMenu(listView); 
    }
	
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
	    super.onSaveInstanceState(icicle);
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
	public boolean onContextItemSelected(MenuItem item) { 
		
		long id = 0;
	    // The menu info id is used only when no id was stored; otherwise the stored id is used.
	    // With null info and nothing stored, id stays 0.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    if (info != null && contextMenu_id == 0)
	    	id = info.id;
	    else
	    	id = contextMenu_id;
	    
	    switch (item.getItemId()) {
		    case SELECT_ID:
			{			
				String selectedIndirizzo = null;
				String selectedName = null;
				// When the place has a name and the address does not already begin with it, the
				// result is the name, a space, then the address; for example, name Casa with
				// address Via Roma 1 gives Casa Via Roma 1. A missing row leaves null, which
				// go_back treats as a cancel.
				Uri luoghiUri = Uri.parse(ListProvider.LUOGHI_CONTENT_URI+"/"+id);
		    	String[] projection = {
		    			BaseColumns._ID, 
		    			"indirizzo",
		    			"nome",
		    	};
		    	
		    	Cursor cursor = this.getContentResolver().query(luoghiUri, projection, null, null, null);
		 	    if (null != cursor) {
		 	        if (cursor.getCount() != 0) {
		 	        	cursor.moveToFirst();
		 	        	selectedName = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
		 	        	selectedIndirizzo = cursor.getString(cursor.getColumnIndexOrThrow("indirizzo"));
		 	        	if (!TextUtils.isEmpty(selectedName)){
		 	        		if (!selectedIndirizzo.startsWith(selectedName))
		 	        			selectedIndirizzo = selectedName + " " + selectedIndirizzo;
		 	        	}
		 	        }
		 		    cursor.close();
		 	    }
	            go_back(selectedIndirizzo);
	            contextMenu_id = 0;
	            return true;
			}
		    case DELETE_ID:
			{			
	            Uri uri = Uri.parse(ListProvider.LUOGHI_CONTENT_URI+"/"+id);
	            this.getContentResolver().delete(uri, null, null);
	            contextMenu_id = 0;
	            // Reloads so the deleted row disappears from the list.
	            reload_list();
	            return true;
			}
		    case EDIT_ID:
			{
	            contextMenu_id = 0;
	            start_SetupLuoghiActivity(id);
	            return true;
			}    	
		    case NEW_ID:
			{
				// Id 0 tells the setup screen to create a new place.
				start_SetupLuoghiActivity(0);
	            contextMenu_id = 0;
	            return true; 
			}
		    case CANCEL_ID:
		    {
	            contextMenu_id = 0;
	            return true; 
		    }
		    case MAPS_ID:
		    {
		    	//check if App Installed
	    		if (!Functions.isAppInstalled(this, "com.google.android.apps.maps"))
	    			Functions.makeToast(this, getResources().getString(R.string.navigator_missing).toString());
		    	else {
					// A missing row does nothing. An address of 3 characters or fewer shows an
					// error toast instead of opening Maps.
					String indirizzo = null;    
					Uri luoghiUri = Uri.parse(ListProvider.LUOGHI_CONTENT_URI+"/"+id);
			    	String[] projection = {
			    			BaseColumns._ID, 
			    			"indirizzo",
			    	};
			    	
			    	Cursor cursor = this.getContentResolver().query(luoghiUri, projection, null, null, null);
			 	    if (null != cursor) {
			 	        if (cursor.getCount() != 0) {
			 	        	cursor.moveToFirst();
			 	        	indirizzo = cursor.getString(cursor.getColumnIndexOrThrow("indirizzo"));
			 	        }
			 		    cursor.close();
			 	    }
			 	    if (indirizzo != null) {
						if (indirizzo.length() > 3)
							Functions.start_googleMaps(this, indirizzo);
						else
							Functions.makeToast(this, getResources().getString(R.string.navigator_address_error).toString());
			 	    }
		    	}
	            contextMenu_id = 0;
	            return true; 
		    }
		    default: 
	        	return super.onContextItemSelected(item);
	    }
	}
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
        // A plain tap also opens the context menu, with the row id narrowed to int.
        openContextMenuFromButton(v, (int) id);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	   super.onCreateContextMenu(menu, v, menuInfo);
       menu.add(0, SELECT_ID, 0, R.string.action_select);
       menu.add(0, EDIT_ID, 1, R.string.action_edit);
       menu.add(0, DELETE_ID, 2, R.string.action_delete);
       menu.add(0, NEW_ID, 3, R.string.action_new);
	   menu.add(0, MAPS_ID, 4, R.string.navigator_name);
       menu.add(0, CANCEL_ID, 5, R.string.action_back);      
	}

	/**
	 * Shows a waiting message and hides the new button until onLoadFinished. initLoader reuses an
	 * existing loader with this id or creates one. The adapter starts with a null cursor, which
	 * onLoadFinished swaps out.
	 */
	public void load_list(){
	    //Strutture ed Oggeti utilizzati per il collegamento alla lista
    	TextView no_recordTv = (TextView) findViewById(R.id.list_luoghi_no_recordTv);
  		no_recordTv.setText(getResources().getString(R.string.attendere).toString());
  		no_recordTv.setVisibility(View.VISIBLE);
  		Button newBtn = (Button) findViewById(R.id.list_luoghi_nuovo_luogoBtn);
  		newBtn.setVisibility(View.GONE);

	    //Collegamento e chiamata alla lista
	    getLoaderManager().initLoader(MainActivity.LISTVIEW_LIST_LUOGHI_ID, null, this);
	    String[] from = new String[] { "nome", "indirizzo"};
	    int[] to = new int[] { R.id.list_luoghi_row_nomeTv, R.id.list_luoghi_row_indirizzoTv };
	    adapter = new ListLuoghiAdapter(this, R.layout.list_luoghi_row, null, from, to, 2);
		setListAdapter(adapter);
	}
	
	/**
	 * Restarts the loader so the query runs again after a delete or edit, replays the list
	 * animation when animations are on, then redraws the list.
	 */
	public void reload_list(){
	    getLoaderManager().restartLoader(0, null, this);
	    if (MyPreferences.checkAnimations(context))
	    	AnimationTools.restartAnimation(listView);
	    adapter.notifyDataSetChanged();
	    listView.invalidateViews();
	    listView.scrollBy(0, 0);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the setup screen reloads the list, whatever the result code.
		if (requestCode == MainActivity.SETUP_LUOGHI_ACTIVITY_ID) {
			reload_list();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_list_luoghi_close:		
				{go_back(null);}
				break;
			case R.id.list_luoghi_nuovo_luogoBtn:		
				{start_SetupLuoghiActivity(0);}
				break;
		}
	}
	
	/**
	 * Id 0 means a new place. The id goes under the extra key "id" plus the package name and is
	 * narrowed to int.
	 */
	public void start_SetupLuoghiActivity(long id){
		Intent setupIntent = new Intent(this, SetupLuoghiActivity.class);
		setupIntent.putExtra("id"+getPackageName(), (int) id);
		startActivityForResult(setupIntent, MainActivity.SETUP_LUOGHI_ACTIVITY_ID);
	}

	
	/**
	 * A null address finishes with RESULT_CANCELED; otherwise it finishes with RESULT_OK and the
	 * address under "luogo" plus the package name.
	 */
	public void go_back(String selectedIndirizzo){
		Intent risposta = new Intent();
		
		if (selectedIndirizzo != null) {
			risposta.putExtra("luogo"+getPackageName(), selectedIndirizzo);
			setResult(RESULT_OK, risposta);
		}
		else 
			setResult(RESULT_CANCELED, risposta);
		
		finish();
	}
	
	@Override
	public void onResume() {
    	super.onResume();
    	// Rebuilds the list only when no loader exists, which is the case after onPause destroyed
    	// it.
    	if (getLoaderManager().getLoader(MainActivity.LISTVIEW_LIST_LUOGHI_ID) == null)
    		load_list();
   }

	@Override
	public void onPause() {
    	super.onPause();
    	// The loader is dropped on pause. onRestart or onResume calls load_list to create it again.
    	getLoaderManager().destroyLoader(MainActivity.LISTVIEW_LIST_LUOGHI_ID);
    }
	

	/**
	 * load_list runs here before onResume, which then finds the loader and skips a second load.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		load_list();
	}

}
