/*
 * Draws each SveglieAttiveData as a row with a title, detail text, alarm time, alarm icon and
 * gradient background. Text color and today's date are worked out once in the constructor, so each
 * row compares its alarm date against the date at construction time. getView inflates a row only
 * when no recycled view is offered and caches its child views in a holder stored as the view's
 * tag. getItemId returns the record id, which the activity receives as the click and context-menu
 * id.
 */
package mxb.projects.wsagenda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.pref.MyPreferences;

@SuppressLint("NewApi")
public class ListSveglieAttiveAdapter extends ArrayAdapter<SveglieAttiveData> {
	 
	private static final String tag = "ListSveglieAttiveAdapter";

	private int layoutResourceId;
	private LayoutInflater inflater;
	private List<SveglieAttiveData> items;

	private Context context;
	
	private String TEXT_COLOR;
	private String today;

	
	/**
	 * Child views looked up once per inflated row and reused through the row view's tag.
	 */
	static class ListSveglieAttiveHolder {
		
		LinearLayout colorLayout;
		TextView nomeTv;
		TextView notaTv;
		TextView oraTv;
		ImageView editBtn; // edit button
		ImageView svegliaImg;
		
		int iconId = 0;
		
	}

	public ListSveglieAttiveAdapter(Context context, int layoutResourceId,
			List<SveglieAttiveData> objects) {

		super(context, layoutResourceId, objects);

		this.layoutResourceId = layoutResourceId;

		// to inflate view
		inflater = LayoutInflater.from(context);
		this.items = objects;
		
		this.context = context;
		
		// White or black text, chosen against the background color saved in preferences.
		TEXT_COLOR = Functions.getTextColorForPlainView(context, MyPreferences.getSettingLayoutBackground(context),
				"#FFFFFFFF", // light
				"#FF000000", // dark
				450, true);
		// Captured once; setRowData prefixes a date only for alarms on a different day.
		today = DateTimeTools.getCurrentDate("yyyyMMdd");

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ListSveglieAttiveHolder holder = null;
		
		// A null convertView means no row to recycle, so a new one is inflated and its holder is
		// built.
		if (null == convertView) {

			convertView = inflater.inflate(layoutResourceId, parent, false);
			holder = new ListSveglieAttiveHolder();
			
			holder.colorLayout = (LinearLayout)convertView.findViewById(R.id.colorLayout);
			
			holder.nomeTv = (TextView)convertView.findViewById(R.id.nomeTv);
			holder.notaTv = (TextView)convertView.findViewById(R.id.notaTv);
			holder.oraTv = (TextView)convertView.findViewById(R.id.oraTv);

			holder.svegliaImg = (ImageView)convertView.findViewById(R.id.sveglia_onTv);

			convertView.setTag(holder);

		} else {
			holder = (ListSveglieAttiveHolder) convertView.getTag();
		}

		SveglieAttiveData item = items.get(position);

		setRowData(convertView, item, holder, position);

		return convertView;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SveglieAttiveData getItem(int i) {
		return items.get(i);
	}

	/**
	 * Returns the record id instead of the position, so ListView clicks carry the database id.
	 */
	@Override
	public long getItemId(int position) {
		return (long) items.get(position).id;
	}

	public long getItemRecordId(int position) {
		return (long) items.get(position).id;
	}

	
	/**
	 * getCount, getItem and getView read items, so replacing the reference here is what they see
	 * after the notify.
	 */
	public void swapItems(List<SveglieAttiveData> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	
	public void setRowData(View convertView, SveglieAttiveData item, ListSveglieAttiveHolder holder, int position){
		
		if (item != null) {

			String alarm_type = item.ALARM_TYPE;
			String nota = item.NOTA;
			
			String titolo;
			String text;
			
			// Note alarms use the generic note title with place and time text; other types use
			// NOME with a from-to time text.
			if (alarm_type.equals("nota")) {
				titolo = context.getResources().getString(R.string.note);
				text = NoteData.setField_luogo_e_ora(context,
						item.ORA_DA, 
						item.ORA_A,
						item.LUOGO);
			}
			else {
				titolo = item.NOME;				
				text = Functions.setField_dalleAlle(context,
						item.ORA_DA,
						item.ORA_A,
						null,
						null,
						false);
			}
			
	        // The note is appended after a comma: text "A" with note "B" becomes "A, B"; with
	        // empty text it becomes just "B".
	        if ( ! TextUtils.isEmpty(nota) ) {
	        	if ( ! TextUtils.isEmpty(text) ) {
		            text += ", " + nota;
	        	} else {
		            text = nota;
	        	}
	        }
			
	        holder.notaTv.setText(text);

	        String alarm_kind = item.ALARM_KIND;
			String alarm_weekdays = item.COD_REPEAT;
			
			//---SVEGLIA---
			Functions.set_alarm_view(context, holder.svegliaImg, alarm_kind, alarm_weekdays);
			
			
			// orario sveglia	        
			holder.oraTv.setText(DateTimeTools.getDate(item.ALARM_DATA_ORA, "kk:mm"));

			String date = DateTimeTools.getDate(item.ALARM_DATA_ORA, "yyyyMMdd");
			// Example: an alarm on any day other than today gets its date, without the year,
			// before the title.
			if ( ! today.equals(date) ) {
				titolo = DateTimeTools.getDate(item.ALARM_DATA_ORA, DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR) + " " + titolo;
			}
			holder.nomeTv.setText(titolo);
	        holder.nomeTv.setTextColor(Color.parseColor(TEXT_COLOR) );
	        
	        holder.notaTv.setTextColor(Color.parseColor(TEXT_COLOR) );
	        holder.oraTv.setTextColor(Color.parseColor(TEXT_COLOR) );

            
            int [] colors = Functions.getIntGradientsFromStrings(
            					context,
            					item.COLORE,
            					context.getResources().getString(R.color.list_turni_row_endColor),
            					true);
            
        	// The selector resource is set first, then the gradient from COLORE to the row end
        	// color is applied to the same layout.
        	holder.colorLayout.setBackgroundResource(R.drawable.list_turni_button_selector);
        	Functions.setBackgroundGradient( holder.colorLayout, colors, -1, 0 );
		}

		
	}
	
}
