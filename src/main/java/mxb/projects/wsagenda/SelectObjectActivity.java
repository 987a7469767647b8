/*
 * Shows a grid of every shift icon so the user can pick one, and returns the choice to the calling
 * activity. onCreate starts an AsyncTask. Its onPreExecute shows a progress dialog and keeps the
 * screen on. doInBackground decodes each icon resource into arrayObjects, and onPostExecute
 * dismisses the dialog and attaches or refreshes the ImageAdapter. arrayObjects is written by the
 * background task and read by the adapter and by go_back, so the grid is only attached once
 * decoding has finished. Tapping a cell puts the icon's index and resource id into the result and
 * finishes the activity.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import mxb.projects.utils.AnimationTools;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SelectObjectActivity extends Activity implements View.OnClickListener {

    private static final String tag = "SelectObjectActivity";

    public static int current_gallery_id = 0;

    /**
     * gridview_load_method is set to one of these values and decides, in onPostExecute, whether a
     * fresh adapter is built (LOAD) or the existing one is notified and reattached (RELOAD).
     */
    private static final int LOAD = 1;
    private static final int RELOAD = 2;

    /**
     * The callbacks run in order. onPreExecute runs on the UI thread, then doInBackground on a
     * worker thread, then onProgressUpdate after each publishProgress, and finally onPostExecute
     * back on the UI thread.
     */
    private class loadArrayImages extends AsyncTask<String, Void, String> {

        /**
         * Holds the number of icons decoded so far. The worker thread writes it and
         * onProgressUpdate pushes it into the dialog.
         */
        int progressCnt = 0;

        @Override
        protected String doInBackground(String... params) {

            setArrayObjects();

            return "Executed";
        }

        @Override
        // can use UI thread here
        protected void onPostExecute(String result) {
            // Removes the keep-screen-on flag added in onPreExecute, so the screen can time out
            // again once loading ends.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.dismiss();
            if (gridview_load_method == LOAD) {
                if (MyPreferences.checkAnimations(context)) {
                    AnimationTools.setAnimationForList(gridViewImages);
                }
                adapter = new ImageAdapter(SelectObjectActivity.this.getApplicationContext());
                gridViewImages.setAdapter(adapter);
            } else {
                if (MyPreferences.checkAnimations(context)) {
                    AnimationTools.setAnimationForList(gridViewImages);
                }
                adapter.notifyDataSetChanged();
                gridViewImages.setAdapter(adapter);
                // After a reload the grid scrolls back to the top so the refreshed icons are shown
                // from the start.
                gridViewImages.scrollTo(0, gridViewImages.getTop());

            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SelectObjectActivity.this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setTitle(getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgress(0);
            // Cancelling the dialog calls cancelWork, which only sets the progress counter to
            // 1000.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelWork();
                }
            });
            progressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            progressDialog.setProgress(progressCnt);
        }

        private void cancelWork() {
            progressCnt = 1000;

        }

        public int setArrayObjects() {
            int i;
            int progressTot = 0;

            Bitmap bitmap = null;

            // The list is cleared first, so a second run replaces the icons instead of appending
            // duplicates.
            arrayObjects.clear();

            progressCnt = 0;
            progressTot = ShiftIcons.shiftIcons_resources.length;
            // The dialog maximum is one more than the icon count.
            progressDialog.setMax(progressTot + 1);

            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // With inScaled off, each icon is decoded at its stored pixel size without density
            // scaling.
            bmpFactoryOptions.inScaled = false;
            bmpFactoryOptions.inPurgeable = true; // Tell to gc that Bitmap can be removed from memory
            bmpFactoryOptions.inInputShareable = true;

            for (i = 0; i < ShiftIcons.shiftIcons_resources.length; i++) {
                // Running out of memory on one icon does not stop the loop. The entry is still
                // added with a null bitmap, so list positions keep matching the indices of
                // shiftIcons_resources, and that cell's ImageView is simply left without an image.
                try {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), ShiftIcons.shiftIcons_resources[i],
                            bmpFactoryOptions);
                } catch (OutOfMemoryError E) {
                    E.printStackTrace();
                    bitmap = null;
                }
                // The loop index is stored as the icon's id, so the id returned to the caller is
                // the icon's position in shiftIcons_resources.
                arrayObjects.add(new ShiftIcons(i, ShiftIcons.shiftIcons_resources[i], bitmap));
                progressCnt++;
                // publishProgress makes onProgressUpdate run on the UI thread with the updated
                // progressCnt.
                publishProgress();

            }

            return progressTot;
        }

    }

    ArrayList<ShiftIcons> arrayObjects = new ArrayList<ShiftIcons>();
    private final Context context = this;
    public int gridview_load_method = 0;
    static class GridImagesHolder {

        int id;
        ImageView image;
    }

    GridView gridViewImages;

    ProgressDialog progressDialog = null;

    ImageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_select_objects);

        gridViewImages = (GridView) findViewById(R.id.gridView1);

        // The grid position is passed to go_back as is. It indexes arrayObjects directly, since
        // the adapter shows the list in the same order.
        gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                go_back(RESULT_OK, pos);
            }
        });

        load_gridView();

    }

    @Override
    public void onClick(View v) {

    }

    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return arrayObjects.size();
        }

        /**
         * Cells are bound straight from arrayObjects by position instead of through this method.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return arrayObjects.get(position).id;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            GridImagesHolder holder;
            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.select_objects_grid_item, parent, false);

                holder = new GridImagesHolder();

                holder.image = (ImageView) row.findViewById(R.id.imageView1);
                row.setTag(holder);

            } else {
                holder = (GridImagesHolder) row.getTag();
            }

            // The image view's tag holds the position it currently shows. It is rewritten on each
            // bind because recycled cells move to new positions.
            holder.image.setTag(position);

            holder.image.setImageBitmap(arrayObjects.get(position).bitmap);

            return row;
        }

    }

    private void load_gridView() {

        gridview_load_method = LOAD;

        new loadArrayImages().execute();

    }

    /**
     * Both extras are keyed with the package name appended. The result is set only for RESULT_OK;
     * any other code finishes with the activity's default result, RESULT_CANCELED. position must
     * lie within arrayObjects.
     */
    public void go_back(int result, int position) {
        Intent intent = new Intent();

        if (result == RESULT_OK) {
            intent.putExtra("id" + getPackageName(), arrayObjects.get(position).id);
            intent.putExtra("resId" + getPackageName(), arrayObjects.get(position).resId);

            setResult(result, intent);
        }

        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

}
