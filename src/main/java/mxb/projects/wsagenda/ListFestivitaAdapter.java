/*
 * Binds festivity cursor rows to list rows, filling the name and a formatted date range itself
 * instead of relying on the column mapping. Each row view keeps a holder of its child views, so
 * recycled views skip the lookups. A click on a row's layout reads the record id stored in its tag
 * and calls openContextMenuFromButton on the hosting ListFestivitaActivity, so the context passed
 * in must be that activity.
 */
package mxb.projects.wsagenda;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import mxb.projects.utils.DateTimeTools;

public class 
ListFestivitaAdapter 
extends 
	SimpleCursorAdapter 
	implements View.OnClickListener

{

	private static final String tag = "ListFestivitaAdapter";

    private LayoutInflater inflater;
    private int layoutResourceId;
    private Context context;
    public ListFestivitaAdapter(Context context,
            int layout,
            Cursor c,
            String[] from,
            int[] to, int flags) 
    {
        super(context, layout, c, from, to,flags);
        // Kept because getView inflates the layout itself.
        this.layoutResourceId = layout;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    
    
//------------------------------------



    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	ListFestivitaHolder holder;

        // A new view is inflated only when none is recycled. Its holder is stored as the tag, so
        // reused views find their children without findViewById.
        if(convertView == null)
        {
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ListFestivitaHolder();
            holder.nomeTv = (TextView)convertView.findViewById(R.id.list_festivita_row_nomeTv);
            holder.dataTv = (TextView)convertView.findViewById(R.id.list_festivita_row_dataTv);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.list_festivita_row_layout);
            convertView.setTag(holder);
        }
        else
            holder = (ListFestivitaHolder)convertView.getTag();

        String nome;
        String data;
        String data_da;
        String data_a;
        Cursor cursor = getCursor();

        // With no cursor or no nome column, the view is returned unfilled, so a recycled view
        // keeps its earlier text.
        if(cursor != null)
        {
            cursor.moveToPosition(position);
            int index = cursor.getColumnIndex("nome");
            if(index > -1 && cursor.getPosition() > -1)
            {
            	nome=(cursor.getString(index));
            		
            	data_da=(cursor.getString(cursor.getColumnIndex("data_da")));	
            	data_a=(cursor.getString(cursor.getColumnIndex("data_a")));	
            			
            	// Dates are yyyyMMdd strings. The start is shown without a year, and the end
            	// follows after " - " only when the strings differ. For a non-default year, the
            	// start's four-digit year is put in front. For example, 20231224 to 20231226 gives
            	// "2023 " plus both formatted dates, provided 2023 is not the default year.
            	data=DateTimeTools.convert_data_format(data_da,"yyyyMMdd",DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR);
            	if (data_da.compareTo(data_a)!=0)
            		data+=" - "+ DateTimeTools.convert_data_format(data_a,"yyyyMMdd",DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR);
            	if (!FestivitaData.isDefaultYear(data_da))
                	data=DateTimeTools.convert_data_format(data_da,"yyyyMMdd","yyyy")+" " +data;
                holder.nomeTv.setText(nome);
                holder.nomeTv.setVisibility(View.VISIBLE);
                
                holder.dataTv.setText(data);
                
                // The id is stored as a string tag on the row layout and parsed back to int in the
                // listener. Each bind overwrites the tag of the recycled layout, so the click
                // always opens the menu for the row currently shown.
                Integer record_id=cursor.getInt(cursor.getColumnIndex("_id"));
                holder.rowLayout.setTag(R.id.TAG_LIST_FESTIVITA_RECORD_ID, record_id.toString());                
                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        	            ((ListFestivitaActivity)context).openContextMenuFromButton(v, Integer.parseInt(v.getTag(R.id.TAG_LIST_FESTIVITA_RECORD_ID).toString()));
        			}
        			});				             
              
            }
  	   	}
        return (convertView);
    }



    /**
     * Child views of one row, cached in the row's tag.
     */
    static class ListFestivitaHolder
    {
        TextView nomeTv;
        TextView dataTv;
        RelativeLayout rowLayout;
    }
    @Override
	public void onClick(View v) {
		
	}

}
