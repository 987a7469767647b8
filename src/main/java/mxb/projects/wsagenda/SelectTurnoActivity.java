/*
 * Lists the stored shifts through a CursorLoader on the turni content URI and returns the user's
 * choice to the caller. The choice can be a shift, a cancel, a reset or an end-of-pattern marker.
 * onCreate reads the day, its id, the caller and the destination from the launching intent and
 * configures the buttons and radio group. It then creates a list adapter with no cursor, which
 * onLoadFinished fills in. The "show disabled" checkbox changes showDisabled and restarts the
 * loader, so onCreateLoader rebuilds the query filter. go_back echoes the received day data back
 * together with the chosen shift id and the checked destination.
 */
package mxb.projects.wsagenda;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SelectTurnoActivity extends ListActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * go_back treats ids as follows: 0 means cancel, -1 is sent by the reset button and this value
     * by the end-of-pattern button. All other values are shift row ids.
     */
    public static final int END_OF_PATTERN = -2;
    private final Context context = this;
    private Functions F;
    private MyPreferences Pref;
    private ListTurniAdapter adapter;
    private int giorno_id = 0;
    /**
     * Because this field is static, a value set by an earlier launch remains when a later intent
     * has no caller extra.
     */
    private static int caller = -1;
    private String giorno_corrente;
    private String extraData;
    private String title_divider = "";
    /**
     * Set to 1 to include disabled shifts in the query; any other value filters them out.
     */
    private int showDisabled = 0;
    private CheckBox check_show_disabled;
    private RadioGroup radio_applyAsTurno;
    private RadioButton rb_turno1, rb_turno2;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String[] projection = { "_id", "nome", "ora_da", "ora_a", "paga_oraria", "sveglia_ora", "sveglia_on_flag",
                "colore", "icon_id", "disable" };

        String showdis = null;
        // When showDisabled is not 1, only rows whose disable column is '0' are selected. Rows are
        // sorted by name in ascending order.
        if (showDisabled != 1) {
            showdis = "disable='0'";
        }

        CursorLoader cursorLoader = new CursorLoader(this, ListProvider.TURNI_CONTENT_URI, projection, showdis, null,
                "nome asc");
        return cursorLoader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        String message;
        TextView textView = (TextView) findViewById(R.id.select_turno_no_record);
        // The header shows one of three things. With no rows it shows a message. With a negative
        // giorno_id and a day string not 8 characters long, it shows that string unchanged.
        // Otherwise it shows the title joined to the day: a string longer than 7 characters is
        // converted from yyyyMMdd to the display format, and a shorter one such as "3" becomes the
        // R.string.giorno text followed by " 3".
        if (cursor.getCount() == 0) {
            message = getResources().getString(R.string.list_turni_no_record);
            textView.setText(message);
        } else if (giorno_id < 0 && giorno_corrente.length() != 8) {
            textView.setText(giorno_corrente);
        } else {

            String giorno = (giorno_corrente.length() > 7) ? DateTimeTools.convert_data_format(giorno_corrente,
                    "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY) : getResources().getString(
                    R.string.giorno).toString()
                    + " " + giorno_corrente;

            message = getResources().getString(R.string.title_activity_select_turno).toString()
                    + title_divider + giorno;
            textView.setText(message);

        }

        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)
        adapter.swapCursor(cursor);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        adapter.swapCursor(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        F = new Functions(this);
        Pref = new MyPreferences(this);
        Pref.setApplicationLanguage();

        setContentView(R.layout.activity_select_turno);

        // When getOrientation returns 0 the title and the day are placed on separate lines;
        // otherwise they share one line.
        if (DisplayTools.getOrientation(context) == 0) {
            title_divider = "\n";
        } else {
            title_divider = " ";
        }

        ImageView button_cancel = (ImageView) findViewById(R.id.select_turno_actionbar_back);
        button_cancel.setOnClickListener(this);
        Button button_reset_turno = (Button) findViewById(R.id.select_turno_button_reset_turno);
        button_reset_turno.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Every extra key has the package name appended, matching the keys go_back writes back.
        if (getIntent().hasExtra("caller" + getPackageName())) {
            caller = bundle.getInt("caller" + getPackageName());
        }
        giorno_corrente = bundle.getString("giorno" + getPackageName());
        extraData = bundle.getString("extra_data" + getPackageName());
        giorno_id = bundle.getInt("giorno_id" + getPackageName());
        // Without a destination extra the first shift slot is preselected.
        int destination = 1;
        if (getIntent().hasExtra("destination" + getPackageName())) {
            destination = bundle.getInt("destination" + getPackageName());
        }

        registerForContextMenu(getListView());

        Button button_end_pattern = (Button) findViewById(R.id.select_turno_button_end_pattern);
        // The end-of-pattern button is shown and wired only when the caller is the projection
        // screen.
        if (caller == MainActivity.PROJECTION_TURNI_ACTIVITY_ID) {
            button_end_pattern.setVisibility(View.VISIBLE);
            button_end_pattern.setOnClickListener(this);
        } else {
            button_end_pattern.setVisibility(View.GONE);
        }

        radio_applyAsTurno = (RadioGroup) findViewById(R.id.applyAsTurno_radio);
        rb_turno1 = (RadioButton) findViewById(R.id.turno1_rb);
        rb_turno2 = (RadioButton) findViewById(R.id.turno2_rb);

        // If Limitations denies the secondary shift, the radio group is hidden with slot 1
        // checked, so go_back always sends destination 1.
        if (Limitations.canAccessToSecondaryShift(this, false)) {
            if (destination == 1) {
                rb_turno1.setChecked(true);
            } else {
                rb_turno2.setChecked(true);
            }
        } else {
            rb_turno1.setChecked(true);
            radio_applyAsTurno.setVisibility(View.GONE);
        }

        check_show_disabled = (CheckBox) findViewById(R.id.select_turno_show_disabled_check);
        check_show_disabled.setChecked(false);
        check_show_disabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap restarts the loader with the new filter. The list keeps showing the old
                // rows until onLoadFinished swaps in the new cursor.
                showDisabled = ((CheckBox) v).isChecked() ? 1 : 0;
                reload_list();
            }
        });

        load_list();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The list row id goes to go_back as the chosen shift id.
        go_back(id);
    }

    public void load_list() {

        String message;
        TextView textView = (TextView) findViewById(R.id.select_turno_no_record);
        message = getResources().getString(R.string.attendere);
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);

        // The adapter starts with a null cursor and is filled only when onLoadFinished calls
        // swapCursor.
        getLoaderManager().initLoader(MainActivity.LISTVIEW_SELECT_TURNI_ID, null, this);

        adapter = new ListTurniAdapter(this, R.layout.list_turni_row, null, new String[] { "nome", "ora_da",
                "ora_a", "sveglia_ora", "sveglia_on_flag", "colore", "paga_oraria", "icon_id" }, new int[] {
                R.id.nomeTv, R.id.ora_daTv, R.id.ora_aTv, R.id.sveglia_oraTv, R.id.sveglia_onTv, R.id.coloreTv,
                R.id.paga_orariaTv, R.id.shift_icon }, android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                F, Pref);
        setListAdapter(adapter);
    }

    public void reload_list() {
        // Restarting runs onCreateLoader again, so the current showDisabled value is applied to
        // the new query.
        getLoaderManager().restartLoader(0, null, this);
        setListAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.select_turno_actionbar_back:
            go_back(0);
            break;
        case R.id.select_turno_button_end_pattern:
            go_back(END_OF_PATTERN);
            break;
        case R.id.select_turno_button_reset_turno:
            go_back(-1);
            break;
        default:
            break;
        }

    }

    public void go_back(long id) {

        Intent risposta = new Intent();

        // Only id 0 resets giorno_id and reports "cancel". A shift row id, -1 from reset and
        // END_OF_PATTERN are all reported as "ok", and the caller tells them apart through
        // turno_id.
        if (id == 0) {
            risposta.putExtra("action" + getPackageName(), "cancel");
            giorno_id = 0;
        } else {
            risposta.putExtra("action" + getPackageName(), "ok");
        }
        risposta.putExtra("turno_id" + getPackageName(), (int) id);
        risposta.putExtra("giorno_id" + getPackageName(), giorno_id);
        risposta.putExtra("giorno" + getPackageName(), giorno_corrente);
        risposta.putExtra("extra_data" + getPackageName(), extraData);
        int dest = 1;
        // Destination 2 is sent only when the second radio button is checked; otherwise it is 1.
        if (rb_turno2.isChecked()) {
            dest = 2;
        }
        risposta.putExtra("destination" + getPackageName(), dest);

        // The result code passed is SELECT_TURNO_ACTIVITY_ID, not RESULT_OK, for every outcome
        // including cancel.
        setResult(MainActivity.SELECT_TURNO_ACTIVITY_ID, risposta);

        // close the activity
        finish();
    }

    public void onRGClick(View v) {
        switch (v.getId()) {
        case R.id.turno1_rb:
            break;

        case R.id.turno2_rb:
            break;
        default:
            break;
        }
    }

}
