/*
 * Shows the notes of one day, of all days, or of a text search, with a header above the list for
 * that day's first shift, second shift and overtime, early exit or holiday panel. The fields
 * currentDay and currentTextSearch select the mode. load_list_giorni_Lv repaints the header
 * through load_giorno_data, refills list from the note provider in load_list, and then updates the
 * empty state and the datebar in onLoadFinished. Edits happen in other activities started for a
 * result, and onActivityResult always reloads afterwards. A note removed by swipe is held in
 * deletedNotesArray until the undo is discarded, and only then is it deleted from the database.
 */
package mxb.projects.wsagenda;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import mxb.projects.gcalendarUtils.GCalendarEventItem;
import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.swipe.SwipeDismissListViewTouchListenerWithUndo;
import mxb.projects.swipe.SwipeDismissUtils;
import mxb.projects.utils.AdMob;
import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.menubar.Datebar;
import mxb.projects.wsagenda.menubar.Menubar;
import mxb.projects.wsagenda.menubar.OnDatebarEventListener;
import mxb.projects.wsagenda.menubar.OnMenubarEventListener;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;

/**
 * Implements View.OnClickListener so that the header panels, the action bar icons, the sort icon
 * and the empty-list button are all handled in onClick.
 */
public class ListGiorniActivity extends ListActivity implements View.OnClickListener {

    /**
     * The activity's ListView; onCreate attaches the context menu, the swipe listener and the
     * animations to it.
     */
    private ListView listViewNote; 
    /**
     * Context menu item ids offset from Menu.FIRST; onCreateContextMenu adds them and
     * onContextItemSelected switches on them.
     */
    private static final int DELETE_ID = Menu.FIRST + 1;
    private static final int EDIT_ID = Menu.FIRST + 2;
    private static final int NEW_ID = Menu.FIRST + 3;
    private static final int CANCEL_ID = Menu.FIRST + 4;
    private static final int MAPS_ID = Menu.FIRST + 5;
    private static final String tag = "ListGiorniActivity";
    private final Context context = this;
    /**
     * The selected day as an eight-digit string of year, month and day, in the form onLoadFinished
     * parses; null means every note is listed.
     */
    private String currentDay;
    /**
     * Text from the search dialog; while it is non-null it takes priority over currentDay, so the
     * list spans all dates filtered by this text and the day header is hidden.
     */
    private String currentTextSearch = null;
    private String lastDay;
    /**
     * Rebuilt on every load_list_giorni_Lv; onPause and onDestroy call into it, so they depend on
     * the first load done in onCreate.
     */
    private ListGiorniAdapter adapter;
	/**
	 * The background colour returned by Functions.setLayoutBackground; the header text colours are
	 * chosen against it.
	 */
	String BG_COLOR;
	private MyPreferences Pref;
	private Functions F;
	LinearLayout button_dettaglio_giorno;
	LinearLayout button_dettaglio_giorno_turno2;
	LinearLayout button_giorno_extra;
	ImageView button_reperibilita;
	private Datebar datebar;
	GregorianCalendar calendar;
	/**
	 * The stored record for currentDay, or null when that day has none; saveTurno and the start_
	 * methods read its id and shift ids.
	 */
	private GiorniData giornoData;		
	AdMob adMob     = null;
	private Menubar menubar = null;
	Balloon balloon				= null;
	/**
	 * The row count after the last load, delete or undo, set in onLoadFinished.
	 */
	private int demo_currentDay_numero_note;
	/**
	 * Created lazily by start_showBalloon; onPause removes its pending callbacks so a tip does not
	 * appear after the screen is left.
	 */
	Handler handler            	= null;
	/**
	 * Notes removed by swipe whose database delete is still pending, kept in swipe order so that
	 * undo restores the newest one first.
	 */
	ArrayList<DeletedNotes> deletedNotesArray = new ArrayList<DeletedNotes>();
	/**
	 * Null when SwipeDismissUtils reports no support; every use is guarded by a null check.
	 */
	SwipeDismissListViewTouchListenerWithUndo touchListener = null;
	/**
	 * The note and row targeted by a row's buttons; an id of zero tells onContextItemSelected to
	 * take the row from the long-press info instead.
	 */
	long contextMenu_record_id = 0;
	int contextMenu_position = 0;
	/**
	 * The rows behind the adapter; load_list fills this list in place, and deletes and undo edit
	 * it in place before calling swapItems.
	 */
	ArrayList<NoteData> list = new ArrayList<NoteData>();

	/**
	 * The choice last tapped in the sort dialog, saved when OK is pressed.
	 */
	int selectListNoteSortOrder_id = 0;
	
	/**
	 * Builds the screen and settles currentDay before the Datebar is created and the first load
	 * runs, because both of them read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		DisplayTools.setScreenType(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		F = new Functions(this);
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		setContentView(R.layout.activity_list_giorni);
		adInit(getResources().getString(R.string.ad_list_note_unit_id));
		start_showBalloon();
		if (DisplayTools.getOrientation(this) == 0) {
		}
		// Menubar buttons are handled by this listener, not by onClick.
		menubar = new Menubar(this, this, R.id.menubar_openBtn, 1, 12, true);
		menubar.setMenubarEventListener(new OnMenubarEventListener() {
	        @Override public void onButtonAction(int button_id) {
	        	switch (button_id) {
	        	case Menubar.BUTTON_BACK:
	        		go_back();
	        		break;
	        	case Menubar.BUTTON_HELP:
	        		start_HelpActivity(null);
	        		break;
	        	case Menubar.BUTTON_SETTINGS:
	        		start_SettingsActivity();
	        		break;
	        	case Menubar.BUTTON_REPORT:
	        		if (Limitations.canAccessToReport(context, true)) {
	        			start_ReportTurniActivity();
	        		}
	        		break;
	        	case Menubar.BUTTON_CALENDAR:
	        		start_CalendarActivity(MyPreferences.getSettingCalendarType(context));
	        		break;
	        	case Menubar.BUTTON_ADD_NOTA:
	        		start_SetupNoteActivity(currentDay);
	        		break;
	        	case Menubar.BUTTON_BALLOON:
	        		showBalloon(true);
	        		break;
	        	case Menubar.BUTTON_SHARE:
	        		getScreenshotForReport();
	        		break;
				default:
					break;
	        	}
	        }
		});
		
		// BUTTON_LIST_NOTE and BUTTON_AGENDA are hidden, and the listener above has no case for
		// them.
		menubar.setButtonVisibility(Menubar.BUTTON_LIST_NOTE, View.GONE);
		menubar.setButtonVisibility(Menubar.BUTTON_AGENDA, View.GONE);
		
		Button button01 = (Button) findViewById(R.id.button_nuova_nota);
		button01.setOnClickListener(this);
		ImageView actionBar_searchNote = (ImageView) findViewById(R.id.list_giorni_actionbar_search_note);
		actionBar_searchNote.setOnClickListener(this);
		ImageView actionbar_add_nota = (ImageView) findViewById(R.id.list_giorni_actionbar_add_nota);
		actionbar_add_nota.setOnClickListener(this);

		// Panels the user cannot access are hidden here, and load_giorno_data and
		// clear_giorno_fields check the same limits again so that they stay hidden.
		button_giorno_extra = (LinearLayout) findViewById(R.id.button_giorno_extra);
		if (Limitations.canAccessToOvertime(context, false)) {
			button_giorno_extra.setOnClickListener(this);
		}
		else {
			button_giorno_extra.setVisibility(View.GONE);
		}
		button_dettaglio_giorno = (LinearLayout) findViewById(R.id.button_dettaglio_giorno);
		button_dettaglio_giorno.setOnClickListener(this);
		button_dettaglio_giorno_turno2 = (LinearLayout) findViewById(R.id.button_dettaglio_giorno_turno2);		
		if (Limitations.canAccessToSecondaryShift(context, false)) {
			button_dettaglio_giorno_turno2.setOnClickListener(this);
		}
		else {
			button_dettaglio_giorno_turno2.setVisibility(View.GONE);
		}
		
		RelativeLayout layout   = (RelativeLayout) findViewById(R.id.main_layout);
		BG_COLOR = Functions.setLayoutBackground(context, layout);

		listViewNote = getListView();
		// Registering the list lets a long press on a row open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(listViewNote);
		if (SwipeDismissUtils.isSupported()) {
			// Create a ListView-specific touch listener. ListViews are given special treatment because
			// by default they handle touches for their list items... i.e. they're in charge of drawing
			// the pressed state (the list selector), handling list item clicks, etc.
			SwipeDismissListViewTouchListenerWithUndo.OnDismissCallback dismissCallback = new SwipeDismissListViewTouchListenerWithUndo.OnDismissCallback() {

			    // discards the pending undo
			    @Override
			    public SwipeDismissListViewTouchListenerWithUndo.Undoable onConfirm(final AbsListView listView, final int position) {
			    	discardUndoDelete();
			    	return null;
			    }
			    // removes the note from the list; the database delete happens on discard
			    @Override
			    public SwipeDismissListViewTouchListenerWithUndo.Undoable onDismiss(final AbsListView listView, final int position) {
			    	// The row to remove comes from contextMenu_position and contextMenu_record_id,
			    	// which setCurrentItemId stores; the note is recorded in deletedNotesArray so
			    	// that undo can put it back.
			    	deleteNotaFromList(contextMenu_position, contextMenu_record_id);
			    	return new SwipeDismissListViewTouchListenerWithUndo.Undoable() {
			    		@Override
			    		public void undo() {
			    			undeleteLastNotaFromList();
			    		}
			    		@Override
			    		public String getTitle() {
			    			// The undo text is the label followed by the newest removed note,
			    			// shortened as in getLastNotaTextFromDeletedNotesArray.
			    			String title = getResources().getString(R.string.swipe_deleted_note) + ": " + getLastNotaTextFromDeletedNotesArray();
			    			return title;
			    		}
			    		@Override
			    		public void discard() {
			    			// Writes every pending swipe delete to the database and empties the
			    			// array.
			    			removeDeletedNotesFromDatabase();
			    		}
			    	};
			    }
			};
			touchListener = new SwipeDismissListViewTouchListenerWithUndo(listViewNote, dismissCallback, false);
			listViewNote.setOnTouchListener(touchListener);
			// Setting this scroll listener is required to ensure that during ListView scrolling,
			// we don't look for swipes.
			listViewNote.setOnScrollListener(touchListener.makeScrollListener());
		}
		if (MyPreferences.checkAnimations(context)) {
			AnimationTools.setAnimationForList(listViewNote);
		}
		ImageView button_list_note_sort = (ImageView) findViewById(R.id.button_list_note_sort);
		button_list_note_sort.setOnClickListener(this);
				
		button_reperibilita = (ImageView) findViewById(R.id.button_reperibilita);
		if (Limitations.canAccessToReperibilita(context, false)) {
			button_reperibilita.setOnClickListener(this);
		}
		else {
			button_reperibilita.setVisibility(View.GONE);
		}
		
		// After the activity is recreated, the saved day and search take priority over the
		// launching intent.
		if (savedInstance != null) {
			currentDay        = savedInstance.getString("currentDay");
			currentTextSearch = savedInstance.getString("currentTextSearch");
		}
		else {
		    Bundle extras = getIntent().getExtras(); 
		    // Extras keys carry the package name as a suffix, as they do throughout this class;
		    // getExtras() must be non-null here.
		    currentDay = extras.getString("data" + getPackageName());
		}

        lastDay  = currentDay;
        calendar = new GregorianCalendar();
	    datebar = new Datebar(this, this, currentDay, true, false);
	    datebar.setDateFormat(DateTimeTools.FORMAT_DATE_DISPLAY_VERY_SHORT_WITH_DAY);
	    datebar.setStep(20);
	    datebar.setDateTextColor(Color.parseColor(F.getTextColorForPlainView(true)));
	    datebar.setDatebarEventListener(new OnDatebarEventListener() {
	        @Override public void onDateSet(int option, String newDate) {
	        	// A null date leaves the list unchanged.
	        	if (newDate != null) {
	        		lastDay 	  = newDate;
	        		currentDay 		  = newDate;
	        		// Picking a date always leaves search mode.
	        		currentTextSearch = null;
	        		reload_list_giorni_Lv();
	        	}
	        }
	        @Override public void onDateClick(String date) {
	        }
	        @Override public void onDateLongTouch(String date) {
	        	toggleCurrentDay();
	        }
	    });		
		
		// The first load passes false, which keeps the loader and sets up the list animation
		// instead of restarting it.
		load_list_giorni_Lv(false);
	}

	 /**
	  * Called from a row's button: stores the target note, then opens the list's context menu;
	  * because contextMenu_record_id is now non-zero, onContextItemSelected acts on this note
	  * rather than on the menu info.
	  */
	 public void openContextMenuFromButton(View v, int position, int nota_id) {
		 	contextMenu_record_id = nota_id;
		 	contextMenu_position = position;
    	 	openContextMenu(listViewNote);
    }
	 /**
	  * Only records the target; the swipe callbacks in onCreate read these two fields.
	  */
	 public void setCurrentItemId(View v, int position, int nota_id) {
		 	contextMenu_record_id = nota_id;
		 	contextMenu_position = position;
    }
	 /**
	  * Records the target and opens the note editor on it.
	  */
	 public void editCurrentItem(View v, int position, int nota_id) {
		 	contextMenu_record_id = nota_id;
		 	contextMenu_position = position;
		 	start_SetupNoteActivity(nota_id);
	 }
		 

	@Override
	protected void onSaveInstanceState (Bundle icicle) {
	    super.onSaveInstanceState(icicle);
	    icicle.putString("currentDay", currentDay);
	    icicle.putString("currentTextSearch", currentTextSearch);
	}
	
	// Create the menu based on the XML definition
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.list_giorni, menu);
	    // The share item is removed when Limitations denies access, so it cannot be chosen.
	    if (!Limitations.canAccessToShare(context, false)) {
	    	menu.removeItem(R.id.action_shot_and_share);
	    }
		return true;
	}
	
	// Reaction to the menu selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean success = true;
	    switch (item.getItemId()) {
			case R.id.list_giorni_action_sort:
				selectListNoteSortOrder();
				break;
	    	case R.id.list_giorni_action_insert:
	    		start_SetupNoteActivity(currentDay);
	    		break;
			case R.id.list_giorni_action_calendar:
				start_CalendarActivity(MyPreferences.getSettingCalendarType(context));
				break;
			case R.id.action_shot_and_share:
				getScreenshotForReport();
				break;
	        case R.id.list_giorni_action_settings:
	        	start_SettingsActivity();
	            break;
			case R.id.list_giorni_action_turni:
				start_ListTurniActivity();
				break;
			case R.id.list_giorni_action_search:
				start_SearchDialog();
				break;
			case R.id.list_giorni_action_back:
				go_back();
				break;
			default:
	            success = super.onOptionsItemSelected(item);
	            break;
		}
		return success;
	}
	
	// Reaction to the context menu selection
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    boolean success = true;
	    long id = 0;
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    // If a row button stored a target, or no menu info is present, the stored id and position
	    // are used instead.
	    if ((info != null) && (contextMenu_record_id == 0)) {
	    	// menu opened by a long press on the row
	    	id = adapter.getItemRecordId(info.position);
	    	contextMenu_position = info.position;
	    }
	    else {
	    	// menu opened from the row button
	    	id = contextMenu_record_id;
	    }
	    switch (item.getItemId()) {
	    	case DELETE_ID:
	    		// Deletes at once with no undo, unlike a swipe.
	    		deleteNota(contextMenu_position, id);
	    		success = true;
	            break;
	    	case EDIT_ID:
	    		contextMenu_record_id = 0;
	    		start_SetupNoteActivity(id);
	    		success = true;
	            break;
	    	case NEW_ID:
	    		start_SetupNoteActivity(currentDay);
	    		contextMenu_record_id = 0;
	    		success = true;
	    		break;
	    	case CANCEL_ID:
	    		contextMenu_record_id = 0;
	    		success = true;
	    		break;
	    	case MAPS_ID:
 	    		// Runs only when the maps app package is installed; otherwise a toast says it is
 	    		// missing.
 	    		if (Functions.isAppInstalled(this, "com.google.android.apps.maps")) {
 	    			String luogo = null;
 	    			Uri luogoUri = Uri.parse(ListProvider.NOTE_CONTENT_URI + "/" + id);  // the current listview row id
 	    			String[] projectionLuogo = {"_id", 
 	    										"luogo"};
 	    			Cursor c = getContentResolver().query(luogoUri, projectionLuogo, null, null, null);
 	    			if (c != null) {
	    				if (c.getCount() != 0) {
	    					c.moveToFirst();
	    					luogo = c.getString(c.getColumnIndexOrThrow("luogo"));
	    				}
	    				c.close();
 	    			}
 	    			if (luogo != null) {
 	    				// A place of three characters or fewer only shows an error toast; a null
 	    				// place shows nothing.
 	    				if (luogo.length() > 3) {
 	    					Functions.start_googleMaps(this, luogo);	    					
 	    				}
 	    				else {
 	    					Functions.makeToast(this, getResources().getString(R.string.navigator_address_error).toString()); 
 	    				}
 	    			}
 	    		}
 	    		else {
 	    			Functions.makeToast(this, getResources().getString(R.string.navigator_missing).toString());
 	    		}
 	    		contextMenu_record_id = 0;
	    		success = true;
	    		break;
	    	default:
	    	    success = super.onContextItemSelected(item);
	    }
	    return success;
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	    // Opens the editor with the note id stored at this index of list.
	    this.start_SetupNoteActivity(list.get(position).id);
	}
	
	/**
	 * The immediate delete path: clears the context targets, removes the row with -1 so nothing is
	 * kept for undo, then deletes the record and, when note sync is enabled, its calendar event.
	 */
	private void deleteNota(int position, long record_id) {
		contextMenu_record_id = 0;
		contextMenu_position  = 0;
		deleteNotaFromList(position, -1);
		deleteNotaFromDatabase(record_id);		
	}
	
	// DELETE SINGLE NOTA FROM LIST (fast)
	private void deleteNotaFromList(int position, long record_id_for_array) {
		// A negative position is ignored; a record id of -1 removes the row without recording it
		// for undo.
		if (position > -1) {
			if (record_id_for_array > -1) {
				addNotaToDeletedNotesArray(list.get(position), position, record_id_for_array);
			}
			list.remove(position);
			// Pushes the edited list to the adapter, then onLoadFinished shows the new-note button
			// if that was the last row.
			adapter.swapItems(list);
			onLoadFinished();
		}
	}
	// UNDELETE SINGLE NOTA FROM LIST
	private void undeleteLastNotaFromList() {
		if (deletedNotesArray.size() > 0) {
			int last_idx    = deletedNotesArray.size() - 1;
			NoteData nota 	= deletedNotesArray.get(last_idx).nota;
			int position  	= deletedNotesArray.get(last_idx).position;
			list.add(position, nota);
			removeNotaFromDeletedNotesArray(last_idx);
			adapter.swapItems(list);
			onLoadFinished();
		}
	}

	// DELETE SINGLE NOTA FROM DATABASE (slow)
	private void deleteNotaFromDatabase(long record_id) {
		// A negative id is skipped; ids are narrowed to int for the store and calendar calls.
		if (record_id > -1) {
			StoredProcedures.deleteNota(this, (int) record_id);
			if (GoogleCalendarTools.googleCalendarIsEnabled(this, GoogleCalendarTools.SYNC_NOTES)) {
				GoogleCalendarTools.deleteEventNote(this, (int) record_id);
			}
		}
	}
	// DELETE ALL NOTAS DELETED FROM DATABASE (slow)
	private void removeDeletedNotesFromDatabase() {
		// Runs when the swipe undo is discarded: deletes each pending note in swipe order, then
		// clears the array so that a later discard does not delete them again.
		int i;
		if (deletedNotesArray.size() > 0) {
			for (i=0; i<deletedNotesArray.size(); i++) {
				deleteNotaFromDatabase(deletedNotesArray.get(i).record_id);
			}
			clearDeletedNotesArray();
		}
	}
	
	
	// deleted notes store in the array
	private class DeletedNotes {
		NoteData nota;
		int position;
		long record_id;
	}
	private void addNotaToDeletedNotesArray(NoteData nota, int position, long record_id) {
		DeletedNotes deleted = new DeletedNotes();
		deleted.nota 	   = nota;
		deleted.position   = position;
		deleted.record_id  = record_id;
		deletedNotesArray.add(deleted);
	}
	private void removeNotaFromDeletedNotesArray(int idx) {
		deletedNotesArray.remove(idx);
	}
	/**
	 * Builds the undo text from the newest pending delete. A note longer than 40 characters is cut
	 * to its first 40 plus " ...", so a 55-character note shows 40 characters and the dots. An
	 * empty note falls back to the note's place and time line. Returns an empty string when
	 * nothing is pending.
	 */
	private String getLastNotaTextFromDeletedNotesArray() {
		String text = "";
		if (deletedNotesArray.size() > 0) {
			int last_idx=deletedNotesArray.size()-1;
			text =deletedNotesArray.get(last_idx).nota.nota;
			if (text.length() > 40) {
				text = text.substring(0, 40) + " ...";
			}
			else {
				text = deletedNotesArray.get(last_idx).nota.nota;
			}
			if (TextUtils.isEmpty(text)) {
				text = deletedNotesArray.get(last_idx).nota.setField_luogo_e_ora("", "-");
			}
		}
		return text; 
	}
	private void clearDeletedNotesArray() {
		deletedNotesArray.clear();
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    	menu.add(Menu.NONE, EDIT_ID, Menu.NONE, R.string.action_edit);
	        menu.add(Menu.NONE, DELETE_ID, 1, R.string.action_delete);
	        menu.add(Menu.NONE, NEW_ID, 2, R.string.action_insert_nota);
	        menu.add(Menu.NONE, MAPS_ID, 2, R.string.navigator_name);
	        menu.add(Menu.NONE, CANCEL_ID, 4, R.string.action_back);
	}
		
	/**
	 * A full refresh: repaints the day header, shows the wait text, refills list from the provider
	 * in the same thread, and installs a new adapter; onLoadFinished then hides the wait text. The
	 * undo array is cleared at the end, so reload_list_giorni_Lv commits pending swipe deletes
	 * before calling this, or they would be dropped without being saved.
	 */
	public void load_list_giorni_Lv(boolean recollectDataFlag) {
    	load_giorno_data();
		TextView text  = (TextView) findViewById(R.id.list_giorni_no_record);
		String loading = getResources().getString(R.string.attendere);
		text.setText(loading);
		text.setVisibility(View.VISIBLE);
		Button nuovo_giorno_btn = (Button) findViewById(R.id.button_nuova_nota);
		nuovo_giorno_btn.setVisibility(View.GONE);
		load_list();
		if (recollectDataFlag) {
			// With recollectDataFlag set, the loader with this id is destroyed and the list
			// animation is restarted rather than set up.
			getLoaderManager().destroyLoader(MainActivity.LISTVIEW_LIST_GIORNI_ID);
		}
		if (MyPreferences.checkAnimations(context)) {
			if (recollectDataFlag == true) {
				AnimationTools.restartAnimation(listViewNote);
			}
			else {
				AnimationTools.setAnimationForList(listViewNote);
			}
		}
		// The adapter gets the day only in single-day mode; in all-notes mode and search mode it
		// gets null.
		adapter = new ListGiorniAdapter(this, R.layout.list_giorni_row, list, ((currentDay!=null && currentTextSearch==null) ? currentDay: null));
		listViewNote.setAdapter(adapter);
		onLoadFinished();
		clearDeletedNotesArray();
	}

	public void reload_list_giorni_Lv() {
		discardUndoDelete();
		load_list_giorni_Lv(true);
	}


	/**
	 * Queries the note provider for the current mode and copies each row into a NoteData. The
	 * shift name and colour and the priority colour come from lookup arrays read once before the
	 * loop.
	 */
	public void load_list() {
		// list is cleared rather than replaced, so anything holding this object sees the new rows.
		if (list == null) {
			list = new ArrayList<NoteData>();
		}
		else {
			list.clear();
		}
		// ----------------------------------------------------
		// get turni array and priorita' array
		// ----------------------------------------------------
		ArrayList<TurniData> array_turni = StoredProcedures.getTurniData(context, ListProvider.TURNI_CONTENT_URI);
		ArrayList<PrioritaData> array_priorita = StoredProcedures.getPriorityData(context, null);
		// ----------------------------------------------------
		boolean searchPresent = false;
		Uri todoUri;
		if (currentDay != null && currentTextSearch == null) {
        	// In single-day mode the URI carries the current shift set and the same day as both
        	// start and end.
        	todoUri = Uri.parse(ListProvider.NOTE_AND_GIORNI_DAL_AL_CONTENT_URI + "/" + MyPreferences.getSettingCurrentSetTurni(this) + "/" + currentDay + "/" + currentDay);
        }
        else {
        	// cerco tutte le note, oppure la lista filtrata da searchtext
        	todoUri = Uri.parse(ListProvider.NOTE_AND_GIORNI_DAL_AL_CONTENT_URI + "/" + MyPreferences.getSettingCurrentSetTurni(this) + "/19000101/21001231");
        	if (currentTextSearch != null) {
        		searchPresent = true;
        	}
        }
		String search = null;
		// The filter becomes the selection clause on both note text and place; searching for l'ora
		// produces LIKE '%l''ora%'. An empty query still selects search mode and matches every row
		// whose text or place is not null.
		if (searchPresent) {
			// quotes are doubled so the text stays inside the SQL literal
			String searchText = currentTextSearch.replace("'", "''");
			search = "note.nota LIKE '%" + searchText + "%' OR " + "note.luogo LIKE '%" + searchText + "%'";
		}
		String sort;
		// Sort orders 0, 1 and 2 match the item indexes of the dialog in selectListNoteSortOrder;
		// any other stored value falls back to priority order.
		switch(MyPreferences.getListNoteSortOrder(context)) {
			case 0:
				// sort by priority
				sort = "note_giorno asc, id_priorita asc, nota_ora asc";
				break;
			case 1:
				// sort by note time
				sort = "note_giorno asc, note.ora_da asc";
				break;
			case 2:
				// sort by alarm
				sort = "note_giorno asc, nota_ora asc";
				break;
			default:
				sort = "note_giorno asc, id_priorita asc, nota_ora asc";
				break;
		}
		Cursor c = context.getContentResolver().query(todoUri, MyDatabase.NoteMetaData.projection, search, null, sort);
		if (!DatabaseTools.isCursorEmpty(c)) {
			c.moveToFirst();
			do {
				NoteData item = new NoteData();
				String note              = c.getString(c.getColumnIndex("nota"));
				item.nota                = note;  
				item.giorno              = c.getString(c.getColumnIndexOrThrow("note_giorno"));
				int id                   = c.getInt(c.getColumnIndex("note__id"));
				item.id                  = id;  
				item.alarmOra            = c.getString(c.getColumnIndex("nota_ora"));
				item.ringtone            = c.getString(c.getColumnIndex("sveglia_ringtone"));
				item.turno1_id           = c.getInt(c.getColumnIndex("turno_id"));
				item.turno2_id           = c.getInt(c.getColumnIndex("turno2_id"));
				// set turno and color ------------------------------------------
				int at_idx = StoredProcedures.getArrayTurniIndex(array_turni, item.turno1_id); 
				if (at_idx > -1) {
					item.turno1_name = array_turni.get(at_idx).nome;
					item.turno1_color = array_turni.get(at_idx).colore;
				}
				// --------------------------------------------------------------
				item.alarmOn             = c.getString(c.getColumnIndex("nota_alarm_on"));
				item.luogo               = c.getString(c.getColumnIndex("luogo"));
		        item.oraDa               = c.getString(c.getColumnIndex("ora_da"));
		        item.oraA                = c.getString(c.getColumnIndex("ora_a"));
		        item.alarmRepeatString   = c.getString(c.getColumnIndex("cod_repeat"));
		        item.imageUrl            = c.getString(c.getColumnIndex("image_url"));
				item.priority_id         = c.getInt(c.getColumnIndex("id_priorita")); 
				// set priority and color ---------------------------------------
				int p_idx = StoredProcedures.getArrayPrioritaIndex(array_priorita, item.priority_id);
				if (p_idx > -1) {
					item.priority_color = array_priorita.get(p_idx).colore;
				}
				// --------------------------------------------------------------
				list.add(item);
			} while (c.moveToNext());
			c.close();
		}
	}
	// FINE caricamento in arraylist

	private void onLoadFinished() {
		// svuoto la vista e la riempio con i risultati
		TextView text = (TextView) findViewById(R.id.list_giorni_no_record);
		Button nuovo_giorno_btn = (Button) findViewById(R.id.button_nuova_nota);
		text.setVisibility(View.GONE);
		if (currentDay != null && currentTextSearch == null) {
			int anno, mese, giorno;
			try {
				// currentDay holds the year in four digits, then the month in two and the day in
				// two; the month is lowered by one because GregorianCalendar counts months from 0,
				// so "03" sets MONTH to 2. All three parses run before any set, so a malformed day
				// is only logged and leaves calendar untouched.
				anno = Integer.parseInt(currentDay.substring(0, 4));
				mese = Integer.parseInt(currentDay.substring(4, 6));
				giorno = Integer.parseInt(currentDay.substring(6, 8));
				calendar.set(GregorianCalendar.DAY_OF_MONTH, giorno);
				calendar.set(GregorianCalendar.MONTH, mese-1);
				calendar.set(GregorianCalendar.YEAR, anno);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// if the list is empty -hide listView and show new button
		if (list.size() == 0) {
			nuovo_giorno_btn.setVisibility(View.VISIBLE);
			nuovo_giorno_btn.setOnClickListener(this);
			listViewNote.setVisibility(View.GONE);
		} else {
			nuovo_giorno_btn.setVisibility(View.GONE);
			listViewNote.setVisibility(View.VISIBLE);
		}
		// set data on datebar
        if (currentDay != null && currentTextSearch == null) {
        	datebar.setDate(currentDay);
        }
        else {
        	if (currentTextSearch != null) {
                // Search mode shows the query where the date would be; all-notes mode shows a
                // fixed label.
                datebar.setDateFieldText("search: " + currentTextSearch);
        	}
        	else {
                datebar.setDateFieldText(getResources().getString(R.string.list_giorni_tutte_le_note));
        	}
        }
		demo_currentDay_numero_note = list.size();
	}
	
	/**
	 * Fills the three header panels for currentDay: the extra panel (overtime, early exit or
	 * holiday), the first shift and the second shift. With no day record the extra panel shows a
	 * holiday or a placeholder and both shifts show placeholders; outside single-day mode all
	 * three panels are hidden.
	 */
	private void load_giorno_data() {
		int text_color_neutro = Color.parseColor(Functions.getTextColorForPlainView(context, BG_COLOR, getResources().getString(R.color.calendar_month_text_color),  getResources().getString(R.color.calendar_month_text_color_dark), 450, true));
		int strokeColor = Color.parseColor(Functions.getTextColorForPlainView(context, BG_COLOR, getResources().getString(R.color.button_shape_calendar_day_color),  getResources().getString(R.color.button_shape_calendar_day_color_dark), 450, true));
		int strokeWidth = 1;
		int[] colors;
		if (currentDay != null && currentTextSearch == null) {
			if (Limitations.canAccessToReperibilita(context, false)) {
				// The on-call status is fetched only when that feature is allowed.
				int tipo = StoredProcedures.checkReperibilita_delGiorno(context, Pref.getSettingCurrentSetTurni(), currentDay);
				setButtonReperibilita(tipo);
			}
			ArrayList<TurniData> array_turni = StoredProcedures.getTurniData(context, null);
			giornoData = StoredProcedures.getGiornoData(context, currentDay);
			if (giornoData == null) {
				FestivitaData festa =  StoredProcedures.getFestivita(context, currentDay);
				if (festa != null) {
					colors = F.getIntGradients(CalendarColors.DAY_DETAIL_SHAPE_START_COLOR_INT, CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true); 
					button_giorno_extra.setBackgroundResource(R.drawable.button_shape_calendar_day_detail_selector);
					Functions.setBackgroundGradient(button_giorno_extra, colors, strokeWidth, strokeColor);
					TextView overtimeTv = (TextView) findViewById(R.id.calendar_giorno_extraTv);
					overtimeTv.setText(festa.nome);
					overtimeTv.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context, BG_COLOR, getResources().getString(R.color.calendar_sunday_text_color_light),  getResources().getString(R.color.calendar_sunday_text_color), 450, true)));
				}
				else {
					clear_giorno_fields(0, false, text_color_neutro, strokeColor, strokeWidth);
				}
				clear_giorno_fields(1, false, text_color_neutro, strokeColor, strokeWidth);
				clear_giorno_fields(2, false, text_color_neutro, strokeColor, strokeWidth);
			}
			else {
				int turno1_array_idx = -1;
				int turno2_array_idx = -1;
				String turno1_color = null;
				String turno2_color = null;
				// A single pass finds the array index and colour of both shifts; a zero id, or an
				// id missing from array_turni, leaves the index at -1 and the colour null.
				if (array_turni.size() > 0 && (giornoData.turno1_id > 0 || giornoData.turno2_id > 0)) {
					for (int i=0;i<array_turni.size();i++) {
						if (array_turni.get(i).id == giornoData.turno1_id) {
							turno1_array_idx = i;
							turno1_color = array_turni.get(turno1_array_idx).colore;
						}
						if (array_turni.get(i).id == giornoData.turno2_id) {
							turno2_array_idx = i;
							turno2_color = array_turni.get(turno2_array_idx).colore;
						}
					}
				}
				//****************************
				//OVERTIME/EARLY_EXIT/HOLIDAY
				//****************************
				boolean isOvertime = Functions.check_overtime_presence(giornoData.extraOraDa, giornoData.extraOraA);
				boolean isEarlyExit = Functions.check_early_exit_presence(giornoData.minutiPermesso);
				if (!Limitations.canAccessToOvertime(context, false)) {
					button_giorno_extra.setVisibility(View.GONE);
				}
				else {
					if (isOvertime || isEarlyExit) {
						TextView overtimeTv = (TextView) findViewById(R.id.calendar_giorno_extraTv);
						String text = "";
						if (isOvertime) {
							text = giornoData.extraNome + " " + getResources().getString(R.string.dalle) + " " + giornoData.extraOraDa + " " + getResources().getString(R.string.alle) + " " + giornoData.extraOraA;
						}
						if (isEarlyExit) {
							if (text.length() > 0) {
								text = text + ", ";
							}
							// malattiaFlag picks the label: 0 uses minuti_permesso, 1 uses
							// minuti_permesso_post, and any other value uses minuti_malattia; all
							// three show the same minutes value.
							if (giornoData.malattiaFlag == 0) {
								text = text + getResources().getString(R.string.minuti_permesso) + ": " + DateTimeTools.convertMinutesToTimeString(giornoData.minutiPermesso);
							}
							else
								if (giornoData.malattiaFlag == 1) {
									text = text + getResources().getString(R.string.minuti_permesso_post) + ": " + DateTimeTools.convertMinutesToTimeString(giornoData.minutiPermesso);
								}
								else {
									text = text + getResources().getString(R.string.minuti_malattia) + ": " + DateTimeTools.convertMinutesToTimeString(giornoData.minutiPermesso);
								}
						}
						overtimeTv.setText(text);
						colors = F.getIntGradients(CalendarColors.DAY_DETAIL_SHAPE_START_COLOR_INT, CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true); 
						button_giorno_extra.setBackgroundResource(R.drawable.button_shape_calendar_day_detail_selector);
						Functions.setBackgroundGradient(button_giorno_extra, colors, strokeWidth, strokeColor);
						overtimeTv.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context, BG_COLOR, getResources().getString(R.color.title_color_light),  getResources().getString(R.color.title_color_dark), 450, true)));
						button_giorno_extra.setVisibility(View.VISIBLE);
					}
					else {
						// Without overtime or an early exit, a holiday name fills the panel; if
						// there is none, the placeholder is shown.
						FestivitaData festa =  StoredProcedures.getFestivita(context, currentDay);
						if (festa != null) {
							colors = F.getIntGradients(CalendarColors.DAY_DETAIL_SHAPE_START_COLOR_INT, CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true); 
							button_giorno_extra.setBackgroundResource(R.drawable.button_shape_calendar_day_detail_selector);
							Functions.setBackgroundGradient(button_giorno_extra, colors, strokeWidth, strokeColor);
							TextView overtimeTv = (TextView) findViewById(R.id.calendar_giorno_extraTv);
							overtimeTv.setText(festa.nome);
							overtimeTv.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context, BG_COLOR, getResources().getString(R.color.calendar_sunday_text_color_light),  getResources().getString(R.color.calendar_sunday_text_color), 450, true)));
						}
						else {
							clear_giorno_fields(0, false, text_color_neutro, strokeColor, strokeWidth);
						}
					}
				}
				//****************************
				//TURNO 1
				//****************************
				if (Functions.isLinkedShift(giornoData.turno1_id, turno1_color)) {
					String turno_ora;
					// With an early exit, the hours text includes the minutes value and
					// malattiaFlag; otherwise it is the shift's plain from-to text.
					if (isEarlyExit) {
						turno_ora = Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(giornoData.minutiPermesso), array_turni.get(turno1_array_idx).oraDa, array_turni.get(turno1_array_idx).oraA, giornoData.malattiaFlag, null, null, false, null);
					}
					else {
						turno_ora = array_turni.get(turno1_array_idx).setField_dalleAlle(null, null);
					}
					TextView t_turno      = (TextView) findViewById(R.id.calendar_giorno_turno_descrTv);
					TextView t_ora        = (TextView) findViewById(R.id.calendar_giorno_turno_alarmTv);
					ImageView shift_icon  = (ImageView) findViewById(R.id.turno_shift_icon);
					ImageView t_sveglia   = (ImageView) findViewById(R.id.calendar_giorno_turno_alarmOnTv);
					F.set_alarm_view(t_sveglia, array_turni.get(turno1_array_idx).svegliaOn);
					t_sveglia.setVisibility(View.VISIBLE);
					t_turno.setText(array_turni.get(turno1_array_idx).nome + "\n" + turno_ora);
					t_ora.setText(array_turni.get(turno1_array_idx).svegliaOra);
					t_turno.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context, turno1_color, getResources().getString(R.color.calendar_month_text_color),  getResources().getString(R.color.calendar_month_text_color_dark), 450, true)));
					t_ora.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context, turno1_color, getResources().getString(R.color.calendar_month_text_color),  getResources().getString(R.color.calendar_month_text_color_dark), 450, true)));
					// The panel gradient runs from the shift's colour to the shared end colour.
					colors = F.getIntGradients(Color.parseColor(turno1_color), CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true); 
					if (Pref.checkShiftIcon()) {
						ShiftIcons.setObjectIcon(array_turni.get(turno1_array_idx).icon_id, shift_icon, true);
					}
					else {
						shift_icon.setVisibility(View.GONE);
					}
					button_dettaglio_giorno.setBackgroundResource(R.drawable.button_shape_calendar_day_detail_selector);
					Functions.setBackgroundGradient(button_dettaglio_giorno, colors, strokeWidth, strokeColor);
					button_dettaglio_giorno.setVisibility(View.VISIBLE);
				}
				else {
					clear_giorno_fields(1, false, text_color_neutro, strokeColor, strokeWidth);
				}
				//******************
				//TURNO 2
				//******************
				if (!Limitations.canAccessToSecondaryShift(context, false)) {
					button_dettaglio_giorno_turno2.setVisibility(View.GONE);
				}
				else {
					if (Functions.isLinkedShift(giornoData.turno2_id, turno2_color)) {
						String turno_ora;
						if (isEarlyExit) {
							turno_ora = Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(giornoData.minutiPermesso), array_turni.get(turno2_array_idx).oraDa, array_turni.get(turno2_array_idx).oraA, giornoData.malattiaFlag, null, null, false, null);
						}
						else {
							turno_ora = array_turni.get(turno2_array_idx).setField_dalleAlle(null, null);
						}
						TextView t2_turno 	  = (TextView) findViewById(R.id.calendar_giorno_turno2_descrTv);
						TextView t2_ora       = (TextView) findViewById(R.id.calendar_giorno_turno2_alarmTv);
						ImageView shift2_icon = (ImageView) findViewById(R.id.turno2_shift_icon);
						ImageView t2_sveglia  = (ImageView) findViewById(R.id.calendar_giorno_turno2_alarmOnTv);
						F.set_alarm_view(t2_sveglia, array_turni.get(turno2_array_idx).svegliaOn);
						t2_sveglia.setVisibility(View.VISIBLE);
						t2_turno.setText(array_turni.get(turno2_array_idx).nome + "\n" + turno_ora);
						t2_ora.setText(array_turni.get(turno2_array_idx).svegliaOra);
						t2_turno.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context, turno2_color, getResources().getString(R.color.calendar_month_text_color),  getResources().getString(R.color.calendar_month_text_color_dark), 450, true)));
						t2_ora.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context, turno2_color, getResources().getString(R.color.calendar_month_text_color),  getResources().getString(R.color.calendar_month_text_color_dark), 450, true)));
						colors = F.getIntGradients(Color.parseColor(turno2_color), CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true); 
						if (Pref.checkShiftIcon()) {
							ShiftIcons.setObjectIcon(array_turni.get(turno2_array_idx).icon_id, shift2_icon, true);
						}
						else {
							shift2_icon.setVisibility(View.GONE);
						}
						button_dettaglio_giorno_turno2.setBackgroundResource(R.drawable.button_shape_calendar_day_detail_selector);
						Functions.setBackgroundGradient(button_dettaglio_giorno_turno2, colors, strokeWidth, strokeColor);
						button_dettaglio_giorno_turno2.setVisibility(View.VISIBLE);
					}
					else {
						clear_giorno_fields(2, false, text_color_neutro, strokeColor, strokeWidth);
					}
				}
			}
		}
		else {
			clear_giorno_fields(0, true, text_color_neutro, strokeColor, strokeWidth);
			clear_giorno_fields(1, true, text_color_neutro, strokeColor, strokeWidth);
			clear_giorno_fields(2, true, text_color_neutro, strokeColor, strokeWidth);
		}
	}
	
	/**
	 * Unknown tipo values fall through to the off icon; nothing changes when the feature is not
	 * allowed.
	 */
	private void setButtonReperibilita(int tipo) {
		if (Limitations.canAccessToReperibilita(context, false)) {
			//
			// 0: nessuna reperibilità
			// 1: reperibile
			// 2: vice reperibile
			//
			switch (tipo) {
				case 1:
					button_reperibilita.setImageDrawable(context.getResources().getDrawable(R.drawable.button_reperibilita_reperibile));
					break;
				case 2:
					button_reperibilita.setImageDrawable(context.getResources().getDrawable(R.drawable.button_reperibilita_vice_reperibile));
					break;
				case 0:
				default:
					button_reperibilita.setImageDrawable(context.getResources().getDrawable(R.drawable.button_reperibilita_off));
					break;
			}
		}
	}
	
	/**
	 * Resets one header panel: what 0 is the extra panel, 1 the first shift, 2 the second shift.
	 * hide set to true makes the panel GONE; false shows a tap-to-insert placeholder in neutral
	 * colours. Panel 0 is touched only with overtime access and panel 2 only with secondary shift
	 * access, so a feature the user cannot use is never shown again.
	 */
	private void clear_giorno_fields(int what, boolean hide, int textColor_neutro, int strokeColor, int strokeWidth) {
		if (Limitations.canAccessToOvertime(context, false) || what != 0) {
			if (Limitations.canAccessToSecondaryShift(context, false) || what != 2) {
				TextView turno;
				TextView ora;
				TextView overtimeTv;
				ImageView sveglia;
				String turnoString;
				int[] colors;
				switch (what) {
				case 0: 
						if (hide) {
							button_giorno_extra.setVisibility(View.GONE);
						}
						else {
							overtimeTv	= (TextView) findViewById(R.id.calendar_giorno_extraTv);
							colors = F.getIntGradients(CalendarColors.DAY_DETAIL_SHAPE_START_COLOR_INT, CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true); 
							button_giorno_extra.setBackgroundResource(R.drawable.button_shape_calendar_day_detail_selector);
							Functions.setBackgroundGradient(button_giorno_extra, colors, strokeWidth, strokeColor);
							overtimeTv.setTextColor(textColor_neutro);
							overtimeTv.setText(getResources().getString(R.string.calendar_click_insert_extra));
							button_giorno_extra.setVisibility(View.VISIBLE);
						}
						break;
				case 1: if (hide) {
							button_dettaglio_giorno.setVisibility(View.GONE);
						}
						else {
							turno		= (TextView) findViewById(R.id.calendar_giorno_turno_descrTv);
							ora			= (TextView) findViewById(R.id.calendar_giorno_turno_alarmTv);
							ImageView shift_icon	= (ImageView) findViewById(R.id.turno_shift_icon);
							sveglia		= (ImageView) findViewById(R.id.calendar_giorno_turno_alarmOnTv);
							turnoString = context.getResources().getString(R.string.calendar_click_insert_turno);
							turno.setText(turnoString);
							turno.setTextColor(textColor_neutro);
							ora.setTextColor(textColor_neutro);
							ora.setText("");
							shift_icon.setVisibility(View.GONE);
							sveglia.setVisibility(View.GONE);
							colors = F.getIntGradients(CalendarColors.DAY_DETAIL_SHAPE_START_COLOR_INT, CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true); 
							button_dettaglio_giorno.setBackgroundResource(R.drawable.button_shape_calendar_day_detail_selector);
							Functions.setBackgroundGradient(button_dettaglio_giorno, colors, strokeWidth, strokeColor);
							button_dettaglio_giorno.setVisibility(View.VISIBLE);
						}
						break;
				case 2: if (hide) {
							button_dettaglio_giorno_turno2.setVisibility(View.GONE);
						}
						else {
							turno		= (TextView) findViewById(R.id.calendar_giorno_turno2_descrTv);
							ora			= (TextView) findViewById(R.id.calendar_giorno_turno2_alarmTv);
							ImageView shift_icon	= (ImageView) findViewById(R.id.turno2_shift_icon);
							sveglia		= (ImageView) findViewById(R.id.calendar_giorno_turno2_alarmOnTv);
							turnoString = context.getResources().getString(R.string.calendar_click_insert_turno2);
							turno.setText(turnoString);
							turno.setTextColor(textColor_neutro);
							ora.setTextColor(textColor_neutro);
							ora.setText("");
							shift_icon.setVisibility(View.GONE);
							sveglia.setVisibility(View.GONE);
							colors = F.getIntGradients(CalendarColors.DAY_DETAIL_SHAPE_START_COLOR_INT, CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true); 
							button_dettaglio_giorno_turno2.setBackgroundResource(R.drawable.button_shape_calendar_day_detail_selector);
							Functions.setBackgroundGradient(button_dettaglio_giorno_turno2, colors, strokeWidth, strokeColor);
							button_dettaglio_giorno_turno2.setVisibility(View.VISIBLE);
						}
						break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int giorno_id;
		if (data != null) {
			if ((requestCode==MainActivity.SELECT_TURNO_ACTIVITY_ID) &&
				(data.getExtras().getString("action" + getPackageName()).equals("ok"))) {
				int turno_id =      data.getExtras().getInt("turno_id" + getPackageName());
				giorno_id =      data.getExtras().getInt("giorno_id" + getPackageName());
				int dest  =      data.getExtras().getInt("destination" + getPackageName());
				// A turno_id of zero is ignored; negative values are passed on and mean clearing
				// in saveTurno.
				if (turno_id != 0) {
					saveTurno(giorno_id, turno_id, dest);
				}
			}
		}
		reload_list_giorni_Lv();
	}

	/**
	 * Writes the chosen shift into slot dest of currentDay, where 1 is the first shift and any
	 * other value the second, and keeps the other slot as read from giornoData.
	 */
	private void saveTurno(int giorno_id, int turno_id, int dest) {
		ContentValues values = new ContentValues();
		values.put("giorno", currentDay);
		values.put("set_turni_id", Pref.getSettingCurrentSetTurni());
		int turno1_id = 0;
		int turno2_id = 0;
		boolean overtime = false;
		boolean dontDelete = false;
		if (giornoData != null) {
			turno1_id = giornoData.turno1_id;
			turno2_id = giornoData.turno2_id;
			overtime = Functions.check_overtime_presence(giornoData.extraOraDa, giornoData.extraOraA);
		}
		// Clearing a slot (turno_id <= 0) must not delete the day row while it still holds
		// overtime or the other slot. Example: dest 1, turno_id -1 and turno2_id 5 make dontDelete
		// true, so the row is updated with turno_id 0 and turno2_id 5.
		if (turno_id <= 0 && (overtime || (dest==1 && turno2_id > 0) || (dest==2 && turno1_id > 0))) {
			dontDelete = true;
		}
		if (dest == 1) {
			// Negative ids are stored as 0.
			values.put("turno_id", ((turno_id<0) ? 0: turno_id));
			values.put("turno2_id", turno2_id);
		}
		else {
			values.put("turno_id", turno1_id);
			values.put("turno2_id", ((turno_id<0) ? 0: turno_id));
		}
		
		Uri todoUri = Uri.parse(ListProvider.GIORNI_CONTENT_URI + "/" + giorno_id);
		int id = giorno_id; 
        // With no existing row (giorno_id <= 0) the day is inserted and its new id is read from
        // the last segment of the returned URI, so that the calendar sync below uses it.
        if (giorno_id <= 0) {
        	Uri uri = getContentResolver().insert(ListProvider.GIORNI_CONTENT_URI, values);
        	id = Integer.parseInt(uri.getLastPathSegment().toString());
        }
        else if (turno_id <= 0 && !dontDelete) {
            getContentResolver().delete(todoUri, null, null);
        }
        else {
            getContentResolver().update(todoUri, values, null, null);
        }
		//******************
		// GOOGLE CALENDAR
		//******************
		if (GoogleCalendarTools.googleCalendarIsEnabled(this, GoogleCalendarTools.SYNC_SHIFTS)) {
			// Clearing removes the calendar event for the matching slot; setting a shift builds a
			// minimal GiorniData holding only the id, slot type, shift and day for the calendar
			// insert.
			if (turno_id <= 0) {
				GoogleCalendarTools.deleteEventShift(context, id,(dest==1 ? GCalendarEventItem.TYPE_SHIFT1 : GCalendarEventItem.TYPE_SHIFT2));
			}
			else {
				GiorniData giorno = new GiorniData();
				giorno.id = id;
				giorno.event_type = (dest==1 ? GCalendarEventItem.TYPE_SHIFT1 : GCalendarEventItem.TYPE_SHIFT2);
				if (dest==1) {
					giorno.turno1_id = turno_id;
				}
				else {
					giorno.turno2_id = turno_id;
				}
				giorno.giorno = currentDay;
				int err = GoogleCalendarTools.insertEventShift(this, giorno);
				// Return values at or below ERROR_GENERIC are treated as errors and shown to the
				// user.
				if (err <= GoogleCalendarTools.ERROR_GENERIC) {
					GoogleCalendarTools.displayError(this, err);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.list_giorni_actionbar_search_note:
				start_SearchDialog();
				break;
			case R.id.list_giorni_actionbar_add_nota:
				start_SetupNoteActivity(currentDay);
				break;
			case R.id.button_reperibilita:
				start_SetupReperibilitaActivity(currentDay);
				break;
			case R.id.button_list_note_sort:
				selectListNoteSortOrder();
				break;
			case R.id.button_giorno_extra:
				start_SetupOvertimeActivity(currentDay);
				break;
			case R.id.button_dettaglio_giorno:
				// The shift panels need a day; in all-notes mode there is none to assign.
				if (currentDay!=null) {
					start_SelectTurnoActivity(currentDay, 1);
				}
				break;
			case R.id.button_dettaglio_giorno_turno2:
				if (currentDay!=null) {
					start_SelectTurnoActivity(currentDay, 2);
				}
				break;
			case R.id.button_nuova_nota:
				start_SetupNoteActivity(currentDay);
				break;
		}
	}

	
	/**
	 * A long touch on the datebar switches between single-day mode and all-notes mode, and always
	 * leaves search. Switching to all notes reloads at once; switching back only restores the day
	 * from datebar.resetDate() and does not reload here.
	 */
	private void toggleCurrentDay() {
		currentTextSearch = null;
		if (currentDay==null) {
			currentDay = datebar.resetDate(); // save currentDay
			lastDay    = currentDay;
		}
		else {
			lastDay = currentDay;
			currentDay = null;
			reload_list_giorni_Lv();
		}
	}
	
	/**
	 * Opens the editor on an existing note with an empty day and the id narrowed to int; unlike
	 * the day overload, it runs no limit check.
	 */
	public void start_SetupNoteActivity(long id) {
		
		Intent intent=new Intent(this,SetupNoteActivity.class);
		intent.putExtra("data_sel" + getPackageName(), "");
		intent.putExtra("id" + getPackageName(), (int)id);
		startActivityForResult(intent,MainActivity.SETUP_NOTE_ACTIVITY_ID);
	}

	/**
	 * Starts a new note for a day, which Limitations.canAddNewNote can refuse; it passes id 0
	 * instead of a record id.
	 */
	public void start_SetupNoteActivity(String giorno) {
		if (Limitations.canAddNewNote(this, true, giorno)) {
			Intent intent=new Intent(this,SetupNoteActivity.class);
			intent.putExtra("data_sel" + getPackageName(), giorno);
			intent.putExtra("id" + getPackageName(), 0);
			startActivityForResult(intent,MainActivity.SETUP_NOTE_ACTIVITY_ID);
		}
	}

	public void start_CalendarActivity(int calendarType) {
	    // Reads the caller from the launching intent's extras: when this screen was opened from a
	    // calendar screen it goes back to that screen instead of starting another one; otherwise
	    // it starts a calendar of the given type.
	    Bundle extras = getIntent().getExtras(); 
	    int caller = extras.getInt("caller" + getPackageName());
	    if (caller == MainActivity.CALENDAR_ACTIVITY_ID || caller == MainActivity.CALENDAR_PAGE_VIEW_ACTIVITY_ID) {
	    	go_back();
	    }
	    else {
			Functions.start_CalendarActivity(this, MainActivity.LIST_GIORNI_ACTIVITY_ID, null, calendarType);
	    }
		
	}
	/**
	 * Returns the action "back" with LIST_GIORNI_ACTIVITY_ID as the result code, then finishes.
	 */
	public void go_back() {
		Intent risposta = new Intent();
		risposta.putExtra("action" + getPackageName(), "back");
		setResult(MainActivity.LIST_GIORNI_ACTIVITY_ID, risposta);
		finish();
	}
	
	/**
	 * Values below 1 are raised to 1. giorno_id is 0 when the day has no record yet, which makes
	 * saveTurno insert one when the result comes back.
	 */
	public void start_SelectTurnoActivity(String giorno, int destination) {
		if (destination < 1) {
			destination = 1;
		}
		int id = 0;
		if (giornoData != null) {
			id = giornoData.id;
		}
		Intent intent=new Intent(this,SelectTurnoActivity.class);
		intent.putExtra("giorno" + getPackageName(), giorno);
		intent.putExtra("giorno_id" + getPackageName(), id);
		intent.putExtra("extra_data" + getPackageName(), "0");
		intent.putExtra("destination" + getPackageName(), destination);
		intent.putExtra("caller" + getPackageName(), MainActivity.LIST_GIORNI_ACTIVITY_ID);
		
		startActivityForResult(intent,MainActivity.SELECT_TURNO_ACTIVITY_ID);
	}
	
	public void start_SetupOvertimeActivity(String giorno) {
		int id = 0;
		if (giornoData != null) {
			id = giornoData.id;
		}
		Intent intent=new Intent(this,SetupOvertimeActivity.class);

		// A null day sends the pick-a-shift text and id -1 in place of a date.
		if (giorno == null) {
			intent.putExtra("giorno" + getPackageName(), getResources().getString(R.string.calendar_pick_a_shift).toString());
			intent.putExtra("giorno_id" + getPackageName(), -1);
		}
		else {
			intent.putExtra("giorno" + getPackageName(), giorno);
			intent.putExtra("giorno_id" + getPackageName(), id);
		}
		startActivityForResult(intent, MainActivity.SETUP_OVERTIME_ACTIVITY_ID);
	}
	
	public void start_SettingsActivity() {
		Intent intent=new Intent(this,SettingsActivity.class);
		startActivityForResult(intent, MainActivity.SETTINGS_ACTIVITY_ID);
	}
	
	public void start_ListTurniActivity() {
		Intent intent=new Intent(this,ListTurniActivity.class);
		startActivityForResult(intent, MainActivity.LIST_TURNI_ACTIVITY_ID);
	}
	
	public void start_HelpActivity(View v) {
		Intent intent=new Intent(this,HelpActivity.class);
		intent.putExtra("idx" + getPackageName(), HelpActivity.HELP_LIST_NOTE);
		startActivity(intent);
	}

	
	/**
	 * Back first closes an open menubar, and only leaves the activity when the menubar is already
	 * closed.
	 */
	@Override
	public void onBackPressed()
	{
		if (menubar.isVisible()) {
			menubar.hideLayout(false);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adMob != null) {
			adMob.resume();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (adMob != null) {
			adMob.pause();
		}
		if (balloon != null) {
			balloon.pause();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (menubar != null) {
			menubar.hideLayout(true);
		}
		adapter.pause();
		getLoaderManager().destroyLoader(MainActivity.LISTVIEW_LIST_GIORNI_ID);
	}

	
	@Override
	public void onRestart() {
		super.onRestart();
		load_list_giorni_Lv(false);
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Commits pending swipe deletes when the screen is left, so they reach the database even
		// if the activity never resumes.
		discardUndoDelete();
		
	}
	
	private void discardUndoDelete() {
	    if (touchListener != null) {
	    	touchListener.discardUndo();
	    }
		
	}
	
	@Override
	public void onDestroy() {
		// Alarms are prepared before the superclass teardown and before the ads, balloon and
		// adapter are destroyed.
		LocalAlarmFunctions.prepareForNextAlarm(this);
		super.onDestroy();
		if (adMob != null) {
			adMob.destroy();
		}
		if (balloon != null) {
			balloon.destroy();
		}
		adapter.destroy();
	}
	

	private void getScreenshotForReport() {
		// The screenshot uses the report access check.
		if (Limitations.canAccessToReport(context, true)) {
			Functions.getScreenshotForReport(this,  MainActivity.LIST_GIORNI_ACTIVITY_ID, 2, null, null, null);
		}
	}
	
	
	private void start_ReportTurniActivity() {
		Intent intent  = new Intent(this, ReportTurniActivity.class);
		intent.putExtra("caller" + getPackageName(), MainActivity.LIST_GIORNI_ACTIVITY_ID);
		startActivityForResult(intent, MainActivity.REPORT_TURNI_ACTIVITY_ID);
	}

	
	public void start_SetupReperibilitaActivity(String giorno) {
		Intent intent = new Intent(this, SetupReperibilitaActivity.class);
		// With no day nothing starts, so this does nothing in all-notes mode.
		if (giorno != null) {
			intent.putExtra("giorno" + getPackageName(), giorno);
			startActivityForResult(intent, MainActivity.SETUP_REPERIBILITA_ACTIVITY_ID);
		}
	}


	/**
	 * Pre-fills the current query, so pressing OK on unchanged text repeats the search; cancel
	 * keeps the current mode.
	 */
	private void start_SearchDialog() {
		final EditText input = new EditText(this);
		if (currentTextSearch != null) {
			input.setText(currentTextSearch);
		}
		new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.list_giorni_cerca_note))
        .setMessage(getResources().getString(R.string.list_giorni_inserisci_testo))
        .setView(input)
        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	cercaNote(input.getText().toString());
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                    // Do nothing.
            }
        }).show();
	}
	
	private void cercaNote(String testo) {
		currentTextSearch = testo;
		reload_list_giorni_Lv();
	}
	
	
	/**
	 * The item indexes match the sort cases in load_list: 0 priority, 1 note time, 2 alarm.
	 */
	public void selectListNoteSortOrder() {
		CharSequence[] items = new CharSequence[3];
		items[0] = getResources().getString(R.string.list_note_sort_order_priority);
		items[2] = getResources().getString(R.string.list_note_sort_order_alarm);
		items[1] = getResources().getString(R.string.list_note_sort_order_note_time);
		
		selectListNoteSortOrder_id = MyPreferences.getListNoteSortOrder(context);
		DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
				// Saves selectListNoteSortOrder_id, the last item tapped. The field starts at the
				// saved order, so pressing OK without tapping keeps that order.
				MyPreferences.setListNoteSortOrder(context, selectListNoteSortOrder_id);
				reload_list_giorni_Lv();
			}
		};
		
		DialogInterface.OnClickListener singleListener = new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	// Only records the tap; nothing is saved until OK is pressed.
		        	selectListNoteSortOrder_id = item;
		    }
		};
		
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.list_note_sort_order_dialog_title))
			.setPositiveButton(getResources().getString(R.string.ok), selectListener)
			.setNegativeButton(getResources().getString(R.string.cancel), null)
			.setSingleChoiceItems(items, MyPreferences.getListNoteSortOrder(context), singleListener)
			.show();
	}
	
	
	/**
	 * Hides the ad area when ads are not supported or when init fails; adMob stays null only in
	 * the first case, and the lifecycle methods check it for null.
	 */
	private void adInit(String unit_id) {
		if (!LicenseTools.isAdSupported()) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		}
		else {
			adMob = new AdMob(this, unit_id, getResources().getString(R.string.ad_main_test_device), "2");
			if (!adMob.adInit(this, (RelativeLayout) findViewById(R.id.ad_layout))) {
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
				adLayout.setVisibility(View.GONE);
			}
		}
	}
	

	/**
	 * Shows tips after a delay, and only when the tips preference is on; onPause cancels the
	 * runnable.
	 */
	private void start_showBalloon() {
		if (MyPreferences.checkTips(context)) {
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(new Runnable() {
			    public void run() {
			    	showBalloon(false);
			    }
			}, Balloon.TIME_START_BALLOON_SECONDS);
		}
	}
	
	/**
	 * reset is true only from the menubar balloon button, which first calls
	 * Balloon.resetPreferenceBalloon for this screen's balloon ids before showing them from index
	 * 0.
	 */
	private void showBalloon(boolean reset) {
		if (balloon== null) {
			balloon = new Balloon(this, this);
		}
		if (reset) {
			Balloon.resetPreferenceBalloon(this, 0,Balloon.BALLOON_LIST_NOTE_IDS);
		}
		balloon.setAutoSlide(true);
		balloon.showBalloon(Balloon.BALLOON_LIST_NOTE_IDS, 0);
	}
	

}
