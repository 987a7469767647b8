/*
 * Lets the user browse folders and pick a file, then returns its absolute path to the calling
 * activity. onCreate reads the extension filter and the mode from the intent, picks a start folder
 * and calls fill, which rebuilds the list adapter from that folder's contents. Tapping a folder
 * row moves currentDir and calls fill again, so currentDir always names the folder on screen. In
 * open mode a file tap ends the activity through go_back. In save-as mode a file tap only copies
 * the file's name into the text field, and the OK button joins currentDir with that name.
 */
package mxb.projects.utils.fileChooser;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mxb.projects.utils.FileTools;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.pref.MyPreferences;

/**
 * Browses folders and shows the files ending in one of the "filterFileExtension" extensions.
 * "mode" 0 returns the tapped file; mode 2 saves as: the name field starts with "defaultFileName"
 * and the OK button returns the current folder plus that name. The absolute path comes back under
 * "fileSelected" with RESULT_OK. All keys are plain, without the package name.
 */
public class FileChooser extends ListActivity implements View.OnClickListener {
	/**
	 * Values read from the "mode" extra. Only MODE_SAVE_AS is ever tested, so any other number
	 * behaves as open mode.
	 */
	public static final int MODE_OPEN = 0;
	public static final int MODE_SAVE_AS = 2;

	/**
	 * The folder on screen. onClick builds the save-as path from it, so it has to change together
	 * with each call to fill.
	 */
	private File currentDir;
	/**
	 * Each call to fill replaces this adapter. onListItemClick reads the tapped row from it by
	 * position.
	 */
	private FileArrayAdapter adapter;
	/**
	 * A null or empty list lets every file through (see isAccepted).
	 */
	private ArrayList<String> extensions;
	private int mode = MODE_OPEN;
	private TextView currentDirTv;
	private EditText fileNameEt;

	/**
	 * One row: a folder, the parent folder ("..") or a file.
	 */
	static class Option implements Comparable<Option> {
		/**
		 * The row's first line and the sort key.
		 */
		final String name;
		/**
		 * The row's second line: the folder label, the parent label, or the file size in bytes.
		 */
		final String data;
		/**
		 * The absolute path to open or return. For the ".." row it is the shown folder's
		 * getParent().
		 */
		final String path;
		/**
		 * folder is also true for the ".." row, so tapping that row navigates up. parent only
		 * selects the icon.
		 */
		final boolean folder;
		final boolean parent;

		Option(String name, String data, String path, boolean folder, boolean parent) {
			this.name = name;
			this.data = data;
			this.path = path;
			this.folder = folder;
			this.parent = parent;
		}

		@Override
		public int compareTo(Option o) {
			// Sorts without regard to case. "b.txt" comes before "C.txt" here, although plain
			// String order puts 'C' (67) before 'b' (98).
			return name.toLowerCase().compareTo(o.name.toLowerCase());
		}
	}

	/**
	 * Fills each row layout from an Option, choosing the icon from the parent and folder flags.
	 */
	static class FileArrayAdapter extends ArrayAdapter<Option> {
		private final int layoutResourceId;
		private final LayoutInflater inflater;

		FileArrayAdapter(Context context, int layout, List<Option> objects) {
			super(context, layout, objects);
			layoutResourceId = layout;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the list passes one. Inflating with attachToRoot false
			// leaves it to the ListView to add the row.
			if (convertView == null)
				convertView = inflater.inflate(layoutResourceId, parent, false);
			Option o = getItem(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.img1);
			TextView nameTv = (TextView) convertView.findViewById(R.id.TextView01);
			TextView dataTv = (TextView) convertView.findViewById(R.id.TextView02);
			// parent is tested before folder because the ".." row has both flags set.
			if (o.parent)
				img.setImageResource(R.drawable.back32);
			else if (o.folder)
				img.setImageResource(R.drawable.folder);
			else
				img.setImageResource(R.drawable.whitepage32);
			nameTv.setText(o.name);
			dataTv.setText(o.data);
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new MyPreferences(this).setApplicationLanguage();
		setContentView(R.layout.file_chooser);

		Intent intent = getIntent();
		// Both keys may be absent. A null list accepts all files, and a missing mode falls back to
		// MODE_OPEN.
		extensions = intent.getStringArrayListExtra("filterFileExtension");
		mode = intent.getIntExtra("mode", MODE_OPEN);

		currentDirTv = (TextView) findViewById(R.id.currentDir);
		fileNameEt = (EditText) findViewById(R.id.textEt);
		Button okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		// Only save-as needs a typed name. In open mode the field and the OK button are removed
		// from the layout, so they take no space.
		if (mode == MODE_SAVE_AS) {
			fileNameEt.setText(intent.getStringExtra("defaultFileName"));
		} else {
			fileNameEt.setVisibility(View.GONE);
			okBtn.setVisibility(View.GONE);
		}

		// The app folder when it exists, otherwise the storage root.
		currentDir = new File(FileTools.getAbsolutePath("MxbRoot/WSAgenda"));
		if (!currentDir.isDirectory())
			currentDir = Environment.getExternalStorageDirectory();
		fill(currentDir);
	}

	private boolean isAccepted(String name) {
		// The match is a suffix test that ignores case, so "agenda.XML" passes the filter ".xml".
		// An extension given without its dot also matches any name that simply ends in those
		// letters.
		if (extensions == null || extensions.isEmpty()) return true;
		String lower = name.toLowerCase();
		for (String ext : extensions) {
			if (lower.endsWith(ext.toLowerCase())) return true;
		}
		return false;
	}

	private void fill(File f) {
		currentDirTv.setText(getResources().getString(R.string.currentDir) + " " + f.getAbsolutePath());
		List<Option> dirs = new ArrayList<Option>();
		List<Option> files = new ArrayList<Option>();
		// listFiles returns null when the folder cannot be read. The list then holds only the ".."
		// row, if there is a parent.
		File[] list = f.listFiles();
		if (list != null) {
			for (File ff : list) {
				// Folders are listed whatever the filter; only files go through isAccepted.
				if (ff.isDirectory())
					dirs.add(new Option(ff.getName(), getResources().getString(R.string.folder), ff.getAbsolutePath(), true, false));
				else if (isAccepted(ff.getName()))
					files.add(new Option(ff.getName(), getResources().getString(R.string.fileSize) + " " + ff.length(), ff.getAbsolutePath(), false, false));
			}
		}
		// Folders come first and files after them, and each group is sorted by name on its own.
		Collections.sort(dirs);
		Collections.sort(files);
		dirs.addAll(files);
		// Only a folder with a parent gets the ".." row. It is inserted at index 0 after sorting,
		// so it stays on top.
		if (f.getParentFile() != null)
			dirs.add(0, new Option("..", getResources().getString(R.string.parentDirectory), f.getParent(), true, true));
		adapter = new FileArrayAdapter(this, R.layout.file_view, dirs);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position matches the adapter's order because fill installed this adapter on the
		// list.
		Option o = adapter.getItem(position);
		if (o.folder) {
			currentDir = new File(o.path);
			fill(currentDir);
		} else if (mode == MODE_SAVE_AS) {
			// In save-as mode a file tap only fills in the name, for example to overwrite that
			// file. The user still has to press OK.
			fileNameEt.setText(o.name);
		} else {
			go_back(o.path);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.okBtn:
				String name = fileNameEt.getText().toString();
				// An empty name does nothing and keeps the activity open. Otherwise the name is
				// appended to the folder after a "/" exactly as typed.
				if (!TextUtils.isEmpty(name))
					go_back(currentDir.getAbsolutePath() + "/" + name);
				break;
		}
	}

	/**
	 * Both the file tap and OK finish through here with RESULT_OK. Leaving with the back key
	 * finishes with the default cancelled result and no extra.
	 */
	private void go_back(String fileSelected) {
		Intent risposta = new Intent();
		risposta.putExtra("fileSelected", fileSelected);
		setResult(RESULT_OK, risposta);
		finish();
	}
}
