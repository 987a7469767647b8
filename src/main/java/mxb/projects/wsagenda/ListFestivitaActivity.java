/*
 * Shows the festivity records from the content provider in a list, loaded by a CursorLoader sorted
 * by start date and bound through ListFestivitaAdapter. Tapping a row, or a row layout's click
 * handler in the adapter, stores the record id in contextMenu_id and opens a context menu offering
 * new, edit, delete or back. New and edit start SetupFestivitaActivity for a result. Its return, a
 * delete or a confirmed reset to defaults reloads the list. The loader is set up by load_list on
 * create, on restart or on resume, and onPause tears it down.
 */
package mxb.projects.wsagenda;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class ListFestivitaActivity extends ListActivity 
			implements View.OnClickListener,
			LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Kept so the dialog listener and the static preference checks can reach the activity without
	 * qualifying this.
	 */
	private final Context context = this;	
	private ListView listView;
	private ListFestivitaAdapter adapter;
	/**
	 * Context menu item ids. The order the items appear in comes from the order argument in
	 * onCreateContextMenu, not from these values.
	 */
	private static final int DELETE_ID = Menu.FIRST + 1;
	private static final int EDIT_ID = Menu.FIRST + 2;
	private static final int NEW_ID = Menu.FIRST + 3;
	private static final int CANCEL_ID = Menu.FIRST + 4;

    /**
     * Record id chosen by a row or button click before the context menu opens; 0 means none is
     * stored. It is reset to 0 after every handled menu item except the default case, and when
     * the context menu closes.
     */
    long contextMenu_id=0;
    private MyPreferences Pref;

	/**
	 * Holds the last reset confirmation dialog built by resetFestivita.
	 */
	AlertDialog dialogAlertReset;

	    /**
	     * Queries every festivity row with the projection from MyDatabase and no selection,
	     * ordered ascending on data_da so the earliest start date comes first.
	     */
	    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		Uri todoUri = ListProvider.FESTIVITA_CONTENT_URI;
		
		CursorLoader cursorLoader = new CursorLoader(this,
	                todoUri, MyDatabase.FestivitaMetaData.projection, 
	                null, null, "data_da asc");
		return cursorLoader;
	}
	    /**
	     * Runs when a query completes. The new-record button, hidden by load_list while waiting,
	     * is shown again. With zero rows the placeholder switches from the waiting message to the
	     * no-record message and the list is hidden.
	     */
	    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			TextView no_recordTv=(TextView)findViewById(R.id.no_recordTv);
			
			Button newBtn=((Button)findViewById(R.id.newRecordBtn));
			newBtn.setVisibility(View.VISIBLE);
			if (cursor.getCount()==0){
				no_recordTv.setVisibility(View.VISIBLE);
				no_recordTv.setText(getResources().getText(R.string.list_festivita_no_record));
				listView.setVisibility(View.GONE);
				
				}
			else{
				no_recordTv.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

			}
				
			// swapCursor replaces the bound cursor without closing the old one; the loader owns
			// and closes the cursors it delivers.
			adapter.swapCursor(cursor);
			}
	    
	     public void onLoaderReset(Loader<Cursor> loader) {

			// Dropping the cursor here keeps the adapter from reading one the loader is about to
			// close.
			adapter.swapCursor(null);
			}
	
	 
	 
	 
	 
	 
     
    @Override
     protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           // The title feature must be requested before setContentView, or the framework throws.
           requestWindowFeature(Window.FEATURE_NO_TITLE);
   		Pref= new MyPreferences(ListFestivitaActivity.this);
		Pref.setApplicationLanguage();
           setContentView(R.layout.activity_list_festivita);

               listView = getListView();
               // Registering the list lets openContextMenu(listView) and long presses build the
               // menu in onCreateContextMenu.
               registerForContextMenu(listView); 
   			if (MyPreferences.checkAnimations(context)){		

               	AnimationTools.setAnimationForList(listView);
   			}
           ImageView closeBtn=(ImageView)findViewById(R.id.closeBtn);
           closeBtn.setOnClickListener(this);
           Button newRecordBtn= (Button)findViewById(R.id.newRecordBtn);
           newRecordBtn.setOnClickListener(this);
           Button resetBtn= (Button)findViewById(R.id.resetBtn);
           resetBtn.setOnClickListener(this);
           load_list();
           
       }

	
	/** Funzioni Standard Activity list */
	
	public void openContextMenuFromButton(View view,final int id) {
        // The id is stored before the menu opens, so onContextItemSelected acts on this record.
        // The view argument is not used.
        contextMenu_id=id;
        openContextMenu(listView );
	}	

	protected void onSaveInstanceState(Bundle icicle)
    {	
	   super.onSaveInstanceState(icicle);
    }

	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
    	 
    	  return true;
     }

	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }

 		@Override
		public boolean onContextItemSelected(MenuItem item) {
		    // The result starts true, so every handled item reports the click as consumed; only
		    // unknown ids fall through to the superclass.
		    boolean R=true;
		    Long id=null;
           id=contextMenu_id;

	 		// Se il menu è aperto da un tasto (info null) si usa l'id memorizzato
 	 		// in contextMenu_id; se è aperto da una riga e contextMenu_id è 0
 	 		// si prende l'id della riga.

 	 		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
 	 		if (info==null){

	 		}
	 		else{
			
	 			if (contextMenu_id==0) id=info.id;
	 		}
		    
		    switch (item.getItemId()) {
	            case NEW_ID:
	            	// Passing 0 as the id opens the setup screen for a new record, the same as the
	            	// newRecordBtn path.
	            	start_SetupFestivitaActivity(0);
		    		contextMenu_id=0;

		    		break;
	            case EDIT_ID:
		    		contextMenu_id=0;
	            	// The local id was captured before contextMenu_id is cleared, so clearing it
	            	// first does not change which record is edited.
	            	start_SetupFestivitaActivity(id);
	            	break;
	            
	            case DELETE_ID:
	            	// The record URI is the list URI followed by a slash and the id, e.g. id 7
	            	// gives the festivity content URI plus /7.
	            	Uri uri = Uri.parse(ListProvider.FESTIVITA_CONTENT_URI + "/" + id);
	            	getContentResolver().delete(uri, null, null);
		    		contextMenu_id=0;
	            	reload_list();
	            	break;
	            case CANCEL_ID:
		    		contextMenu_id=0;
		    		break;
	            default:
		            R= super.onContextItemSelected(item);
		            break;
	    	}
	    	return R;

		}

		
		
		
		
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			// Tapping a row goes through the same path as the adapter's row click: its id is
			// stored and the menu is opened.
			openContextMenuFromButton(v, (int) id);
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, 
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
		    // The fourth argument sets display order, so the menu reads new, edit, delete, back.
		    menu.add(0, NEW_ID, 0, R.string.action_new);
		    menu.add(0, EDIT_ID, 1, R.string.action_edit);
		    menu.add(0, DELETE_ID, 2, R.string.action_delete);
		    menu.add(0, CANCEL_ID, 3, R.string.action_back);
		}

		@Override
		public void onContextMenuClosed(Menu menu) {
			super.onContextMenuClosed(menu);
			// Clearing here means a menu later opened by long press, with no stored id, falls back
			// to the row id from its menu info.
			contextMenu_id=0;
		}

		/**
		 * Shows the waiting text and hides the new-record button until onLoadFinished restores
		 * them. It then starts or reuses the loader and binds a fresh adapter with no cursor yet;
		 * data arrives later through swapCursor. The from/to arrays map nome and data_da, though
		 * the adapter's getView fills both views itself.
		 */
		public void load_list(){
			TextView no_recordTv=(TextView)findViewById(R.id.no_recordTv);
			no_recordTv.setText(getResources().getString(R.string.attendere).toString());
			no_recordTv.setVisibility(View.VISIBLE);
			Button newBtn=((Button)findViewById(R.id.newRecordBtn));
			newBtn.setVisibility(View.GONE);
			getLoaderManager().initLoader(MainActivity.LISTVIEW_LIST_LUOGHI_ID,
					null,
					this);
			adapter = new ListFestivitaAdapter(this,
					R.layout.list_festivita_row,
					null,
					
                   new String[] { "nome", "data_da" },
                   new int[] { R.id.list_festivita_row_nomeTv, R.id.list_festivita_row_dataTv },
                   2);

	      	setListAdapter(adapter);
		}
        @Override
		public void onResume(){
	   	 super.onResume();
	   	 // After a pause without a stop, such as behind a dialog, onRestart is skipped and this
	   	 // check recreates the loader that onPause removed. After onCreate or onRestart the loader
	   	 // already exists, so it is not set up twice.
	   	 if (getLoaderManager().getLoader(MainActivity.LISTVIEW_LIST_LUOGHI_ID) == null)
	   		 load_list();
		}
	   @Override
		public void onPause(){
	   	 super.onPause();
		 // The loader is destroyed on every pause, so onRestart or onResume calls load_list to
		 // create it again.
		 getLoaderManager().destroyLoader(MainActivity.LISTVIEW_LIST_LUOGHI_ID);

		}
		
        public void reload_list(){
	   		// restartLoader with id 0 runs a fresh query through onCreateLoader, and its result
	   		// reaches the same adapter through onLoadFinished.
	   		getLoaderManager().restartLoader(0, null, ListFestivitaActivity.this);
			if (MyPreferences.checkAnimations(context)){
		   		AnimationTools.restartAnimation(listView);
			}
            // These calls redraw the rows currently bound while the new query runs.
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
            listView.scrollBy(0, 0);
	   	   
		}

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        	// Any return from the setup screen triggers a reload, whatever its result code.
        	if (requestCode==MainActivity.SETUP_FESTIVITA_ACTIVITY_ID)
        	{
	   	     reload_list();
	   	}
        }

        @Override
		public void onClick(View v) {
			switch (v.getId()) {
	        case R.id.closeBtn:
	        	go_back();
	        	break;
	        case R.id.newRecordBtn:
	        	start_SetupFestivitaActivity(0);
	        	break;
	        case R.id.resetBtn:
	        	resetFestivita();
	        	break;
			} 		 
			
		}

       private void resetFestivita(){

			// Confirming resets the festivities to defaults through StoredProcedures and then
			// reloads. The negative button has no listener, so it only closes the dialog.
			dialogAlertReset=new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getResources().getString(R.string.list_festivita_dialog_reset_title))
			.setMessage(getResources().getString(R.string.list_festivita_dialog_reset_text))
			.setPositiveButton(getResources().getString(R.string.confirm), 
					new DialogInterface.OnClickListener() {
				          @Override
				       public void onClick(DialogInterface dialog, int which) {
				        	   StoredProcedures.resetFestivitaToDefault(context);
							   reload_list();
				          	}
	
	        })
			.setNegativeButton(getResources().getString(R.string.cancel), null)
			.show();

      }
       
       public void start_SetupFestivitaActivity(long id)
       {
   		Intent intent = new Intent(ListFestivitaActivity.this,SetupFestivitaActivity.class);
   		// The id is passed as an int extra under a key made of "id" plus the package name, so the
   		// setup screen must read it with the same key and type; 0 marks a new record.
   		int int_id=(int)id;
		intent.putExtra("id"+this.getPackageName(), int_id);
   		startActivityForResult(intent, MainActivity.SETUP_FESTIVITA_ACTIVITY_ID);
   	}


       public void go_back() {
    	   // Finishes with RESULT_CANCELED and an empty intent, whatever was edited here.
    	   Intent risposta = new Intent();
      	   setResult(RESULT_CANCELED,risposta);
	       finish();
	}
	       
	@Override
   	public void onRestart(){
   		super.onRestart();
   		// Runs before onStart and onResume when the activity returns from the stopped state,
   		// recreating the loader that onPause removed.
   		load_list();
   	}
	       
}
