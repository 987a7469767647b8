/*
 * Lists the files of one folder and lets the user pick or delete one of them. The folder and
 * whether the select and delete entries appear come from the launching intent, or from the saved
 * state after a re-creation. Tapping a row stores that row's id and path in contextMenu_id and
 * contextMenu_path and opens the context menu. onContextItemSelected reads those fields back to
 * act on the chosen file: select returns the path as the activity result and finishes, while
 * delete removes the file and reloads. load_list rebuilds the list from disk in onCreate and again
 * on every onResume.
 */
package mxb.projects.wsagenda;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.FileTools;
import mxb.projects.wsagenda.pref.MyPreferences;

public class ListMediaActivity extends ListActivity {

	
	// variabili globali
	private static final String tag = "ListMediaActivity";
	/**
	 * Menu item ids for the context menu; the switch in onContextItemSelected tells the entries
	 * apart by these values.
	 */
	private static final int SELECT_ID = Menu.FIRST+1;
	private static final int DELETE_ID = Menu.FIRST+2;
	private static final int CANCEL_ID = Menu.FIRST+3;
    private MyPreferences Pref;    
	private String currentPath;
	private boolean select_menu=false;
	private boolean delete_menu=false;
    private ListMediaAdapter adapter;
	private ListView listView;
	/**
	 * A value of zero means no row was stored through openContextMenuFromButton, so
	 * onContextItemSelected falls back to the menu info for the path; the handlers reset it to
	 * zero after use.
	 */
	long contextMenu_id=0;
	String contextMenu_path = null;
	private final Context context = this;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// recuperiamo le preferenze
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		
		setContentView(R.layout.activity_list_media);
		listView = getListView();
		// Needed so that openContextMenu(listView) and long presses reach onCreateContextMenu.
		registerForContextMenu(listView);

		// gestiamo il click sull'imagebutton chiudi
		ImageView button_list_media_close = (ImageView)findViewById(R.id.button_list_media_close);
		button_list_media_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go_back(null);				
			}
			
		});
		
		// After a re-creation, the values come from onSaveInstanceState under plain keys. On a
		// first start, they come from the intent extras, whose keys end with the package name.
		if (savedInstanceState != null) {
			currentPath = savedInstanceState.getString("path");
			select_menu = savedInstanceState.getBoolean("select_menu");
			delete_menu = savedInstanceState.getBoolean("delete_menu");
		} else {
			Bundle bundle = getIntent().getExtras();
			currentPath = bundle.getString("path"+getPackageName());				
			
			if(bundle.containsKey("select_menu"+getPackageName())) 
				select_menu = bundle.getBoolean("select_menu"+getPackageName());
			else
				select_menu = false;

			if(bundle.containsKey("delete_menu"+getPackageName())) 
				delete_menu = bundle.getBoolean("delete_menu"+getPackageName());
			else
				delete_menu = false;				
		}		
		
		// popola la lista
		load_list();

	}
	
	/**
	 * Metodo per aprire il context menu
	 * @param _id
	 * @param _path
	 * @param view
	 */
	public void openContextMenuFromButton(View view, int _id, String _path) {
		
			// The id and path are stored before the menu opens because the chosen item is handled
			// later, in onContextItemSelected, which reads them from these fields.
			this.contextMenu_id=_id;
			this.contextMenu_path=_path;
			openContextMenu(listView);
				
	}
		
	@Override
	protected void onSaveInstanceState(Bundle _teBundle) {
		
	    super.onSaveInstanceState(_teBundle);
	    _teBundle.putString("path",currentPath);
	    _teBundle.putBoolean("select_menu",select_menu);
	    _teBundle.putBoolean("delete_menu",delete_menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = super.onOptionsItemSelected(item);
		
		return result;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean result=false;
		
		AdapterView.AdapterContextMenuInfo info;
		long _id;
		String w;		
		// With no stored id, the path is taken from the tag on the menu info's target view, which
		// is the row that was long-pressed.
		if(contextMenu_id == 0) {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			if (info != null) {
				_id = info.id;
				w = info.targetView.getTag(R.id.TAG_LIST_MEDIA_PATH_ID).toString();
				contextMenu_path=w;
			}
		}
		_id = contextMenu_id;
		
		switch (item.getItemId()) {
		case SELECT_ID:

			// Returns the chosen path to the caller, and go_back finishes the activity.
			go_back(contextMenu_path);
			contextMenu_path=null;
			contextMenu_id=0;
			
			result=true;
			break;
		case DELETE_ID:
			
			// cancelliamo il file
			if(contextMenu_path != null)
				FileTools.deleteFile(contextMenu_path);
			contextMenu_path=null;
			contextMenu_id=0;
			
			// ripopoliamo la lista
			load_list();
			
			result=true;
			break;			
		case CANCEL_ID:
			contextMenu_id=0;
			contextMenu_path=null;			
			result=true;
			break;
        default:    
        	result= super.onContextItemSelected(item);
	        break;
        
		}
		
		return result;
	}

	/**
	 * Clears the stored id whenever the menu closes, so the next menu does not reuse a stale
	 * selection.
	 */
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		contextMenu_id=0;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long _id) {
		super.onListItemClick(l, v, position, _id);
		
		// apriamo il context menu
		openContextMenuFromButton(v,(int)_id,null);
		
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// creale voci del context menu
		super.onCreateContextMenu(menu, v, menuInfo);
		// The select and delete entries appear only when the caller enabled them. The cancel entry
		// is always added.
		if(select_menu)
			menu.add(0, SELECT_ID, 0, R.string.action_select);
		if(delete_menu)
			menu.add(0, DELETE_ID,1, R.string.action_delete);
		menu.add(0, CANCEL_ID,2, R.string.action_back);
    }	
	
	
	/**
	 * Metodo per il riempimento della lista
	 */
	public void load_list() {
		
		TextView commentTv = (TextView) findViewById(R.id.list_media_no_recordTv);

		// impostiamo il messaggio di attesa
		commentTv.setText(getResources().getString(R.string.attendere));
		commentTv.setVisibility(View.VISIBLE);		
		listView.setAdapter(null);
		
		// impostiamo il titolo
		TextView titleTv = (TextView) findViewById(R.id.list_media_titleTv);
		// The title shows currentPath as it was passed in, not the absolute path resolved below.
		titleTv.setText(getResources().getString(R.string.list_media_path_title) +" "+ currentPath);
		
		ArrayList<ListMedia> data = new ArrayList<ListMedia>();
		 						
		// seleziona l'elenco dei files dalla directory currentPath
		String path = FileTools.getAbsolutePath(currentPath);
		File f = new File(path);
		if(!f.exists()) {
			
			// la cartella non esiste
			commentTv.setText(getResources().getString(R.string.list_media_no_record));
			
		} else {
		
			// listFiles returns null when the path is not a directory or cannot be read, and the
			// check below treats that like an empty folder.
			File[] file = f.listFiles();
			 
			if(file != null && file.length > 0) {
			 
				for(int i=0; i<file.length; i++){
					
					// Each row keeps the relative currentPath, the file name and the size in
					// bytes. The adapter later joins path and name into the value handed back on
					// select or delete.
					data.add(new ListMedia(currentPath,file[i].getName(),file[i].length()));
					
				}
				
				//controlliamo se dobbiamo gestire l'animazione della lista
				if(MyPreferences.checkAnimations(context))
					AnimationTools.setAnimationForList(listView);
				
				// The old rows are dropped on every load and a new adapter is built, so a reload
				// shows the current folder contents, and an empty or missing folder no rows.
				adapter = new ListMediaAdapter(this, R.layout.list_media_row,data);
				
				listView.setAdapter(adapter);
				
				// nascondiamo il messaggio
				commentTv.setVisibility(View.GONE);
			
			} else {
			 
				// directory vuota
				commentTv.setText(getResources().getString(R.string.list_media_no_record));
			 
			}
		
		}		
		
	}

	/**
	 * Metodo per la sparizione dell'activity
	 */
	public void go_back(String filename) {
		
		// predispone la risposta		
		Intent risposta = new Intent();
		
		// A non-null filename gives RESULT_OK with the name under a package-suffixed key. A null
		// filename, as from the close button or cancel, gives RESULT_CANCELED.
		if(filename != null) {
			risposta.putExtra("filename"+getPackageName(), filename);			
			setResult(RESULT_OK, risposta);
			
		} else {
		
			setResult(RESULT_CANCELED, risposta);
			
		}
		
		finish();	
		
	}

	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Reloading here means that files added or removed while the activity was in the
		// background show up when it returns.
		load_list();
		
	}

	@Override
	public void onPause() {
	
		super.onPause();
	
	}
	
	@Override
	public void onRestart() {
		
		super.onRestart();		
		
	}
}
