/*
 * Binds alarm rows from the cursor into a recycled row layout and lets the user switch an alarm on
 * or off straight from its icon. getView fills a view holder with the name, the time and an
 * optional description, and tags the alarm icon with the record id, the row position and the
 * current state. A click reads these tags, flips the state, writes the new state through the
 * content provider and redraws the icon. Because the click reads the state from the tag and not
 * from the cursor, repeated taps keep alternating without waiting for the list to reload.
 */
package mxb.projects.wsagenda;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mxb.projects.wsagenda.contentprovider.ListProvider;

public class ListTurniAlarmAdapter extends SimpleCursorAdapter implements View.OnClickListener
{
    private static final String tag = "ListTurniAlarmAdapter";
    private LayoutInflater inflater;
    private Context context;

    ArrayList<String> arrayTurniColor = new ArrayList<>();
    ArrayList<String> arrayTurniNome = new ArrayList<>();
    ArrayList<Integer> arrayTurniId = new ArrayList<>();

    private int layoutResourceId;

    //Class holder for the view
    static class ListTurniAlarmHolder {
        TextView nomeTxt;
        TextView descrizioneTxt;
        TextView svegliaOraTxt;
        ImageView svegliaImg;
    }

    public ListTurniAlarmAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(context, layout, c, from, to, flags);
        this.layoutResourceId = layout;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListTurniAlarmHolder holder;

        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder built; otherwise the holder saved in its tag is reused.
        if (convertView == null) {

            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ListTurniAlarmHolder();
            holder.nomeTxt = (TextView) convertView.findViewById(R.id.list_turni_alarm_nomeTv);
            holder.descrizioneTxt = (TextView) convertView.findViewById(R.id.list_turni_alarm_descrizioneTv);
            holder.svegliaOraTxt = (TextView) convertView.findViewById(R.id.list_turni_alarm_sveglia_oraTv);
            holder.svegliaImg = (ImageView) convertView.findViewById(R.id.list_turni_alarm_sveglia_onTv);
            convertView.setTag(holder);
        }
        else { holder = (ListTurniAlarmHolder) convertView.getTag(); }

        final View listView = convertView;
        Cursor cursor = getCursor();
        if (cursor != null) {
            // Moves the shared cursor to this row before any column is read; the checks below skip
            // binding when the _id column is missing or the cursor has no valid position.
            cursor.moveToPosition(position);
            int index = cursor.getColumnIndex("_id");
            if (index > -1)
            {
                if (cursor.getPosition() > -1) {
                    final Integer record_id = cursor.getInt(index);
                    int turno_id = cursor.getInt(cursor.getColumnIndex("turno_id"));
                    String ora = cursor.getString(cursor.getColumnIndex("sveglia_ora"));
                    String nome = cursor.getString(cursor.getColumnIndex("nome"));
                    String descrizione = cursor.getString(cursor.getColumnIndex("descrizione"));

                    holder.nomeTxt.setText(nome);
                    holder.svegliaOraTxt.setText(ora);

                    // Rows are recycled, so both branches set the visibility: an empty or null
                    // description hides the view, and a row that hid it before shows it again.
                    if (TextUtils.isEmpty(descrizione))
                        holder.descrizioneTxt.setVisibility(View.GONE);
                    else
                    {
                        holder.descrizioneTxt.setText(descrizione);
                        holder.descrizioneTxt.setVisibility(View.VISIBLE);
                    }

                    final String alarm_state = cursor.getString(cursor.getColumnIndex("sveglia_on_flag"));
                    Functions.set_alarm_view(context, holder.svegliaImg, alarm_state);

                    // The record id, position and state ride on the icon itself, so the listener
                    // reads the values of the row it is currently bound to.
                    holder.svegliaImg.setTag(R.id.TAG_LIST_TURNI_ALARM_RECORD_ID, record_id);
                    holder.svegliaImg.setTag(R.id.TAG_LIST_TURNI_ALARM_POSITION_ID, position);
                    holder.svegliaImg.setTag(R.id.TAG_LIST_TURNI_ALARM_ALARM_STATE_ID, alarm_state);
                    // Reassigned on every bind because a recycled icon may have shown a different
                    // record.
                    holder.svegliaImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleAlarmState((TextView) listView.findViewById(R.id.list_turni_alarm_sveglia_oraTv), (ImageView) v, Integer.parseInt(v.getTag(R.id.TAG_LIST_TURNI_ALARM_RECORD_ID).toString()), v.getTag(R.id.TAG_LIST_TURNI_ALARM_ALARM_STATE_ID).toString());
                        }
                    });
                }
            }
        }

        return convertView;
    }

    private void toggleAlarmState(TextView txtHour, ImageView imageView, Integer id, String alarm_state) {
        // Only the exact text "off" turns into "on"; any other value, including "on", becomes
        // "off". Storing the result back in the tag makes the next tap flip it again.
        alarm_state = alarm_state.equals("off") ? "on" : "off";
        imageView.setTag(R.id.TAG_LIST_TURNI_ALARM_ALARM_STATE_ID,alarm_state);

        ContentValues values = new ContentValues();
        values.put("sveglia_on_flag", alarm_state);
        Uri todoUri = Uri.parse(ListProvider.TURNI_ALARM_CONTENT_URI + "/" + id);
        // Updates the single alarm row through its id URI, then refreshes the icon to the new
        // state.
        context.getContentResolver().update(todoUri, values, null, null);

        Functions.set_alarm_view(context, imageView, alarm_state);
    }

    @Override
    public void onClick(View v)
    {

    }
}
