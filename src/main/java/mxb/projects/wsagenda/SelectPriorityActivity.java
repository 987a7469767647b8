/*
 * Shows the stored priorities in id_priorita order through a CursorLoader and returns the one the
 * user taps. load_list starts the loader and installs an adapter with no cursor. onLoadFinished
 * later swaps in the query result. onStop destroys the loader and onRestart calls load_list again,
 * so the list is read afresh each time the screen comes back. go_back closes with the chosen
 * number, or as cancelled when the close button passes 0.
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
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import mxb.projects.utils.AnimationTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.pref.MyPreferences;

/**
 * Lists the priorities. A tapped row returns its priority number (id_priorita, not the row _id)
 * under "id" plus package name with RESULT_OK; the row's edit button opens SetupPriorityActivity.
 */
public class SelectPriorityActivity extends ListActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	private final Context context = this;
	private MyPreferences Pref;
	private ListPriorityAdapter adapter;
	private ListView listView;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries the priorities table through the content provider, sorted by id_priorita
		// ascending so the rows follow their numbers.
		return new CursorLoader(this, ListProvider.PRIORITA_CONTENT_URI, MyDatabase.PrioritaMetaData.projection,
				null, null, "id_priorita asc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Until this runs, the adapter has no cursor and the list is empty.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor when the loader is reset.
		adapter.swapCursor(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		setContentView(R.layout.activity_select_priority);
		listView = getListView();
		// Row animations run only when the preference allows them.
		if (MyPreferences.checkAnimations(context))
			AnimationTools.setAnimationForList(listView);

		ImageView closeBtn = (ImageView) findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(this);

		load_list();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Cursor cursor = adapter.getCursor();
		// The cursor is still null if a tap comes before the first load. moveToPosition returns
		// false for a position the cursor does not have.
		if (cursor != null && cursor.moveToPosition(position))
			go_back(cursor.getInt(cursor.getColumnIndexOrThrow("id_priorita")));
	}

	/**
	 * A fresh adapter with a null cursor is installed on each call. The loader's result reaches it
	 * through onLoadFinished.
	 */
	public void load_list() {
		getLoaderManager().initLoader(MainActivity.LISTVIEW_SELECT_PRIORITY_ID, null, this);
		// from and to are matched by position: id_priorita goes to priority_idTv and nome goes to
		// nomeTv.
		String[] from = new String[] { "id_priorita", "nome" };
		int[] to = new int[] { R.id.priority_idTv, R.id.nomeTv };
		adapter = new ListPriorityAdapter(this, R.layout.list_priority_row, null, from, to, 0);
		setListAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.closeBtn:
				// 0 is the value go_back treats as cancel.
				go_back(0);
				break;
		}
	}

	/**
	 * A priority above 0 is returned with RESULT_OK; 0 closes as cancelled.
	 */
	public void go_back(int id_priorita) {
		Intent risposta = new Intent();
		// Only a positive number counts as a selection. The extra's key is "id" followed by the
		// package name.
		if (id_priorita > 0) {
			risposta.putExtra("id" + getPackageName(), id_priorita);
			setResult(RESULT_OK, risposta);
		}
		else
			setResult(RESULT_CANCELED, risposta);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The loader is dropped on stop. onRestart calls load_list to create it again, so edits
		// made in SetupPriorityActivity show up.
		getLoaderManager().destroyLoader(MainActivity.LISTVIEW_SELECT_PRIORITY_ID);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		load_list();
	}
}
