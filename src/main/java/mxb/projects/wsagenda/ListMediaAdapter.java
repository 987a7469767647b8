/*
 * Builds the rows of the file list from ListMedia items, showing each file's name and its size in
 * kilobytes. Each row carries two tags: the file's path and its position. Tapping a row passes
 * both tags to ListMediaActivity.openContextMenuFromButton, which opens the menu for that file.
 */
package mxb.projects.wsagenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

public class ListMediaAdapter extends ArrayAdapter<ListMedia> implements	android.view.View.OnClickListener {

	private static final String tag="ListMediaAdapter";
	private int layoutResourceId;
	private Context context;	
	
	
	// classe
	static class ViewHolder {
		TextView filenameTv;
		TextView filesizeTv;
		RelativeLayout rowLayout;
		Button rowBtn;
	}
	
	// costruttore
	public ListMediaAdapter(Context c, int textViewResourceId, List<ListMedia> objects) {
		
		super(c, textViewResourceId, objects);
		
		layoutResourceId = textViewResourceId;
		context = c;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		ViewHolder viewHolder = null;
		
		if(convertView == null) {
			
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResourceId, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.filenameTv = (TextView) convertView.findViewById(R.id.list_media_row_filenameTv);
			viewHolder.filesizeTv = (TextView) convertView.findViewById(R.id.list_media_row_filesizeTv);
			viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.list_media_row_layout);			
			// The listener is attached only when a row is first inflated. It reads the tags at
			// click time, so a recycled row acts on whichever item setRowData bound to it last.
			viewHolder.rowLayout.setOnClickListener(new View.OnClickListener(){

				// evento onclick sulla riga
				@Override
				public void onClick(View v) {

					// apriamo il context menu
					((ListMediaActivity)context).openContextMenuFromButton(v, Integer.parseInt(v.getTag(R.id.TAG_LIST_MEDIA_RECORD_ID).toString()),v.getTag(R.id.TAG_LIST_MEDIA_PATH_ID).toString());

				}
				
			});
			convertView.setTag(viewHolder);
			
		} else {
		
			viewHolder = (ViewHolder)convertView.getTag();
			
		}
		
		ListMedia rowData =  getItem(position);
		// Runs for both new and recycled rows, so text and tags always match the item at this
		// position.
		setRowData(rowData,viewHolder,position);
		
		return convertView;
		
	}
	
	public void setRowData(ListMedia rowData, ViewHolder viewHolder, int position) {
		
		viewHolder.filenameTv.setText(rowData.filename);
		// Integer division truncates to whole thousands of bytes, then the number is formatted
		// with locale grouping. For example, 2,500,000 bytes gives "2,500Kb" and 999 bytes gives
		// "0Kb".
		viewHolder.filesizeTv.setText(NumberFormat.getIntegerInstance().format(rowData.size/1000L)+"Kb");
		
		viewHolder.rowLayout.setTag(R.id.TAG_LIST_MEDIA_PATH_ID, rowData.path + "/"+ rowData.filename);
		// The record id is the list position. It is stored as a string because the click handler
		// parses it with Integer.parseInt.
		viewHolder.rowLayout.setTag(R.id.TAG_LIST_MEDIA_RECORD_ID, Integer.toString(position));
		
	}
	
	

}
