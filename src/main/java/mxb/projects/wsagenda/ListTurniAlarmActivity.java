/*
 * Shows the alarms of one shift ("turno") in a list, loaded from the app's content provider
 * through a CursorLoader and bound by ListTurniAlarmAdapter. onCreate takes the shift id and name
 * from the saved state or from the launching intent, then load_list starts the loader and installs
 * an empty adapter. onLoadFinished later swaps in the cursor and toggles between the list and a
 * "no records" message. Row clicks, the new button, the options menu and the context menu all open
 * SetupTurniAlarmActivity, where an alarm id of 0 means a new record. onResume reloads the list
 * and onPause destroys the loader, so the data is queried again on every return to the screen.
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

public class ListTurniAlarmActivity extends ListActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String tag = "ListTurniAlarmActivity";
    /**
     * Kept so the anonymous listeners and static helpers below can be passed the activity as a
     * Context.
     */
    private final Context context = this;

    private Functions F;
    private MyPreferences Pref;

    private ListTurniAlarmAdapter adapter;

    /**
     * Shift whose alarms are listed; a value of 0 or less makes the loader query every alarm
     * instead of one shift's.
     */
    private int currentTurnoId;
    private String currentTurnoName = null;
    /**
     * Record id chosen from a row button through openContextMenuFromButton; 0 means "use the
     * long-pressed row". It is reset to 0 after each context action and when the menu closes, so a
     * later long press is not served the old id.
     */
    long contextMenu_id = 0;

    private ListView listViewTurniAlarm;

    //context menu RIGHT click
    private static final int DELETE_ID   = Menu.FIRST + 1;
    private static final int EDIT_ID     = Menu.FIRST + 2;
    private static final int NEW_ID      = Menu.FIRST + 3;
    private static final int CANCEL_ID   = Menu.FIRST + 4;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri todoUri;
        // Chooses the query target: for shift 3 the URI is the per-shift URI followed by "/3";
        // with no shift set it is the URI for all alarms.
        if (currentTurnoId > 0)
            todoUri = Uri.parse(ListProvider.TURNI_ALARM_TURNO_CONTENT_URI + "/" + currentTurnoId);
        else
            todoUri = ListProvider.TURNI_ALARM_CONTENT_URI;

        String[] projection = {"_id"
                , "nome"
                , "contact_url"
                , "descrizione"
                , "turno_id"
                , "sveglia_ora"
                , "sveglia_on_flag"
                , "sveglia_ringtone"
                , "alarm_lock"
                , "image_url"
        };

        // Rows come back sorted by alarm time as text, so the order is by the stored string value.
        CursorLoader cursorLoader = new CursorLoader(this, todoUri, projection, null, null, "sveglia_ora asc");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        TextView list_titleTv =(TextView) findViewById(R.id.list_titleTv);
        list_titleTv.setText(currentTurnoName);

        TextView list_no_recordTv =(TextView) findViewById(R.id.list_no_recordTv);
        // An empty result hides the list and replaces the "please wait" text that load_list set
        // with the no-record message.
        if (cursor.getCount() == 0) {
            listViewTurniAlarm.setVisibility(View.GONE);
            list_no_recordTv.setText(getResources().getText(R.string.list_turni_alarm_no_record));
            list_no_recordTv.setVisibility(View.VISIBLE);
        }
        else {
            listViewTurniAlarm.setVisibility(View.VISIBLE);
            list_no_recordTv.setVisibility(View.GONE);
        }

        // The adapter now owns the cursor; onLoaderReset swaps in null so the list stops reading
        // from it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        adapter.swapCursor(null);
    }

    // =====================================================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can only be requested before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        F = new Functions(this);
        Pref = new MyPreferences(this);
        // Sets the language before the layout is inflated, so the inflated strings use it.
        Pref.setApplicationLanguage();

        setContentView(R.layout.activity_list_turni_alarm);

        Button list_newBtn = (Button) findViewById(R.id.list_newBtn);
        list_newBtn.setOnClickListener(this);

        ImageView actionbar_back = (ImageView) findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go_back();
            }
        });

        listViewTurniAlarm = getListView();
        // Registers the list so long presses build the menu in onCreateContextMenu.
        registerForContextMenu(listViewTurniAlarm);

        if (MyPreferences.checkAnimations(context))
            AnimationTools.setAnimationForList(listViewTurniAlarm);

        //restore the current turno from the saved state or from the intent extras
        if (savedInstanceState != null) {
            currentTurnoId = savedInstanceState.getInt("turno_id");
            currentTurnoName = savedInstanceState.getString("turno_name");
        } else {
            Bundle bundle = getIntent().getExtras();
            currentTurnoId = bundle.getInt("turno_id" + getPackageName());
            currentTurnoName = bundle.getString("turno_name" + getPackageName());
        }

        load_list();
    } // end onCreate()

    /**
     * Lets a button inside a row open the same context menu as a long press. The given id is
     * stored first, so onContextItemSelected acts on that record and not on the row under the
     * menu.
     */
    public void openContextMenuFromButton(View v, int id)
    {
        contextMenu_id = id;
        openContextMenu(listViewTurniAlarm);
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle)
    {
        super.onSaveInstanceState(icicle);
        icicle.putInt("turno_id", currentTurnoId);
        icicle.putString("turno_name", currentTurnoName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_turni_alarm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_insert:
                // An id of 0 opens the setup screen for a new alarm in the current shift.
                start_SetupTurniAlarmActivity(currentTurnoId, 0);
                return true;
            case R.id.action_back:
                go_back();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Uses the long-pressed row's id only when no button id is pending. For example, after
        // openContextMenuFromButton(v, 7) a DELETE removes record 7, whichever row the menu info
        // points to.
        long id = info != null && contextMenu_id == 0 ? info.id : contextMenu_id;
        switch (item.getItemId())
        {
            case DELETE_ID:
                // Deletes the single record by appending its id to the alarm URI, then reloads so
                // the row disappears.
                Uri uri = Uri.parse(ListProvider.TURNI_ALARM_CONTENT_URI + "/" + id);
                getContentResolver().delete(uri, null, null);
                contextMenu_id = 0;
                reload_list();
                return true;
            case EDIT_ID:
                contextMenu_id = 0;
                start_SetupTurniAlarmActivity(currentTurnoId, id);
                return true;
            case NEW_ID:
                start_SetupTurniAlarmActivity(currentTurnoId, 0);
                contextMenu_id = 0;
                return true;
            case CANCEL_ID:
                contextMenu_id = 0;
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu)
    {
        super.onContextMenuClosed(menu);
        contextMenu_id = 0;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // The row id passed in is the cursor's _id, so a click edits that alarm.
        super.onListItemClick(l, v, position, id);
        start_SetupTurniAlarmActivity(currentTurnoId, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The order values 0, 1, 2 and 4 set the display order: edit, delete, new, back.
        menu.add(0, EDIT_ID, 0, R.string.action_edit);
        menu.add(0, DELETE_ID, 1, R.string.action_delete);
        menu.add(0, NEW_ID, 2, R.string.action_insert_alarm);
        menu.add(0, CANCEL_ID, 4, R.string.action_back);
    }

    public void load_list() {
        TextView list_no_recordTv =(TextView) findViewById(R.id.list_no_recordTv);
        // Shows a waiting message until onLoadFinished replaces or hides it.
        list_no_recordTv.setText(getResources().getString(R.string.attendere));
        list_no_recordTv.setVisibility(View.VISIBLE);

        getLoaderManager().initLoader(MainActivity.LISTVIEW_LIST_TURNI_ALARM_ID, null, this);

        // The columns of the cursor bound to the row views
        final String[] from = new String[]{
                "nome"
                , "descrizione"
                , "sveglia_ora"
        };
        // The int array of views that will receive the values from the matching columns of the from array
        final int[] to = new int[]{
                R.id.list_turni_alarm_nomeTv
                , R.id.list_turni_alarm_descrizioneTv
                , R.id.list_turni_alarm_sveglia_oraTv
        };

        // Starts with a null cursor; the loader supplies rows later. The from/to arrays map nome,
        // descrizione and sveglia_ora to the row text views, and flag 2 makes the adapter observe
        // its cursor for changes.
        adapter = new ListTurniAlarmAdapter(this, R.layout.list_turni_alarm_row, null, from, to, 2);
        setListAdapter(adapter);
    }

    public void reload_list() {
        getLoaderManager().restartLoader(0, null, this);

        if (MyPreferences.checkAnimations(context))
            AnimationTools.restartAnimation(listViewTurniAlarm);

        // Forces the visible rows to rebind after restarting the loader and the list animation.
        adapter.notifyDataSetChanged();
        listViewTurniAlarm.invalidateViews();
        listViewTurniAlarm.scrollBy(0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // OnClickListener -------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.list_newBtn:
                start_SetupTurniAlarmActivity(currentTurnoId, 0);
                break;
            default:
                break;
        }
    }

    public void start_SetupTurniAlarmActivity(int turno_id, long id) {
        Intent intent = new Intent(this, SetupTurniAlarmActivity.class);
        intent.putExtra("turno_id" + getPackageName(), turno_id);
        // The record id travels as an int, so the long row id is narrowed by the cast.
        intent.putExtra("id" + getPackageName(), (int) id);
        startActivityForResult(intent, MainActivity.SETUP_TURNI_ALARM_ACTIVITY_ID);
    }

    public void go_back() {
        Intent risposta = new Intent();
        risposta.putExtra("action" + getPackageName(), "back");
        // Returns to the caller with the activity's own id as the result code and an "action"
        // extra of "back", then closes.
        setResult(MainActivity.LIST_TURNI_ALARM_ACTIVITY_ID, risposta);
        finish();
    }

    public void start_HelpActivity(View v) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("idx" + getPackageName(), HelpActivity.HELP_LIST_TURNI);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        reload_list();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dropping the loader here means onResume always runs a fresh query against the provider.
        getLoaderManager().destroyLoader(MainActivity.LISTVIEW_LIST_TURNI_ALARM_ID);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
}//end class
