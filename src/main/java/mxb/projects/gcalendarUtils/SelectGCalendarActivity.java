package mxb.projects.gcalendarUtils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.MainActivity;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.pref.MyPreferences;

/**
 * Lists the device calendars the app can write to and returns the tapped one under "id", "name"
 * and "account_name" plus package name, with the "target" and "mode" extras it was started with
 * (mode MODE_FOR_EXPORT when none was given). A new local calendar can be created here.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SelectGCalendarActivity extends ListActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	private final Context context = this;
	private MyPreferences Pref;
	private SimpleCursorAdapter adapter;
	private EditText nameEt;
	private AlertDialog dialogAlert;
	private int target = 0;
	private int mode = GoogleCalendarTools.MODE_FOR_EXPORT;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = {
			Calendars._ID,
			Calendars.CALENDAR_DISPLAY_NAME,
			Calendars.ACCOUNT_NAME,
		};
		// Events are written later, so read-only calendars are left out.
		String selection = Calendars.CALENDAR_ACCESS_LEVEL + ">=" + Calendars.CAL_ACCESS_CONTRIBUTOR;
		return new CursorLoader(this, Calendars.CONTENT_URI, projection, selection, null,
				Calendars.CALENDAR_DISPLAY_NAME + " asc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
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
		setContentView(R.layout.activity_select_gcalendar);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("target" + getPackageName()))
				target = bundle.getInt("target" + getPackageName());
			if (bundle.containsKey("mode" + getPackageName()))
				mode = bundle.getInt("mode" + getPackageName());
		}

		ImageView closeBtn = (ImageView) findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(this);
		nameEt = (EditText) findViewById(R.id.new_gcalendar_nameEt);
		Button newBtn = (Button) findViewById(R.id.new_gcalendarBtn);
		newBtn.setOnClickListener(this);
		Button onlineBtn = (Button) findViewById(R.id.new_gcalendar_onlineBtn);
		onlineBtn.setOnClickListener(this);

		load_list();
	}

	public void load_list() {
		getLoaderManager().initLoader(MainActivity.LISTVIEW_SELECT_GCALENDAR_ID, null, this);
		String[] from = new String[] { Calendars.CALENDAR_DISPLAY_NAME, Calendars.ACCOUNT_NAME };
		int[] to = new int[] { R.id.nomeTv, R.id.labelTv };
		adapter = new SimpleCursorAdapter(this, R.layout.list_gcalendar_row, null, from, to, 0);
		setListAdapter(adapter);
	}

	public void reload_list() {
		getLoaderManager().restartLoader(MainActivity.LISTVIEW_SELECT_GCALENDAR_ID, null, this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Cursor cursor = adapter.getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			Intent risposta = new Intent();
			risposta.putExtra("id" + getPackageName(), cursor.getInt(cursor.getColumnIndexOrThrow(Calendars._ID)));
			risposta.putExtra("name" + getPackageName(), cursor.getString(cursor.getColumnIndexOrThrow(Calendars.CALENDAR_DISPLAY_NAME)));
			risposta.putExtra("account_name" + getPackageName(), cursor.getString(cursor.getColumnIndexOrThrow(Calendars.ACCOUNT_NAME)));
			risposta.putExtra("target" + getPackageName(), target);
			risposta.putExtra("mode" + getPackageName(), mode);
			setResult(RESULT_OK, risposta);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.closeBtn:
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
			case R.id.new_gcalendarBtn:
				confirmNewCalendar();
				break;
			case R.id.new_gcalendar_onlineBtn:
				Functions.openWebPage(context, getResources().getString(R.string.gcalendar_web_link));
				break;
		}
	}

	private void confirmNewCalendar() {
		final String name = nameEt.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Functions.makeToast(context, getResources().getString(R.string.gcalendar_new_calendar_error_noname_message));
			return;
		}
		dialogAlert = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.gcalendar_new_calendar_button))
		.setMessage(getResources().getString(R.string.gcalendar_new_calendar_confirm_dialog_message) + "\n" + name)
		.setPositiveButton(getResources().getString(R.string.gcalendar_new_calendar_confirm_dialog_buttonOk),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GCalendarItem cal = new GCalendarItem();
				cal.name = name;
				cal.display_name = name;
				// the new calendar takes the current background colour
				cal.color = Pref.getSettingLayoutBackground();
				if (GCalendarStoredProcedures.insertCalendar(context, cal) > 0) {
					Functions.makeToast(context, getResources().getString(R.string.gcalendar_new_calendar_success_message));
					nameEt.setText("");
					reload_list();
				} else
					Functions.makeToast(context, getResources().getString(R.string.gcalendar_query_error_write));
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), null)
		.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (dialogAlert != null) dialogAlert.dismiss();
	}
}
