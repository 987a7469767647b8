/*
 * Fills priority rows from a cursor, showing each record's priority id and name on a background
 * set from its stored colour. The text colours are picked by Functions.getTextColorForPlainView
 * from that background. The edit icon on each row carries the record's _id, and tapping it starts
 * SetupPriorityActivity with that id as an extra.
 */
package mxb.projects.wsagenda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

@SuppressLint("NewApi")
public class ListPriorityAdapter extends SimpleCursorAdapter {
	
	private int layoutResourceId;
	private Context context; // serve per richiamare l'activity chiamante
	private LayoutInflater inflater;
	
	static class ListPriorityHolder {
		TextView nomeTxt;
		TextView priority_idTxt;
		ImageView editBtn;
	}
	
	public ListPriorityAdapter(Context context,
			int layout, Cursor c, String[] from,
			int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		
		layoutResourceId = layout;
		
		inflater = LayoutInflater.from(context);
		this.context=context;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListPriorityHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(layoutResourceId, parent, false);
			holder = new ListPriorityHolder();

			holder.nomeTxt = (TextView) convertView.findViewById(R.id.nomeTv);
			holder.priority_idTxt = (TextView) convertView.findViewById(R.id.priority_idTv);
			holder.editBtn = (ImageView) convertView.findViewById(R.id.edit_record_button);
			convertView.setTag(holder);

		} else {

			holder = (ListPriorityHolder) convertView.getTag();

		}

		Cursor cursor = getCursor();

		if (cursor != null) {

			// Rows are filled only when the cursor has an _id column and a valid position;
			// otherwise the view comes back unchanged.
			cursor.moveToPosition(position);
			
			int I = cursor.getColumnIndex("_id");
			if (I > -1 && cursor.getPosition() > -1) {

				// recuperiamo i dati dalla riga della tabella
								
				// record_id per l'edit del record
				int record_id = cursor.getInt(I);
				
				holder.priority_idTxt.setText(cursor.getString(cursor.getColumnIndex("id_priorita")));
				holder.nomeTxt.setText(cursor.getString(cursor.getColumnIndex("nome")));
				
				// impostiamo il colore di background della riga
				I = cursor.getColumnIndex("colore");	            	
				// Color.parseColor throws IllegalArgumentException when the stored string is not a
				// colour it recognises, so every row needs a parsable colore value.
				String colore = cursor.getString(I);
				convertView.setBackgroundColor(Color.parseColor(colore));
				
				// impostiamo il colore del testo
				int textColor=Color.parseColor(Functions.getTextColorForPlainView(context, colore, context.getResources().getString(R.color.text_color_light), context.getResources().getString(R.color.text_color), 450, true));
				holder.nomeTxt.setTextColor(textColor);

				// impostiamo il colore del titolo
				textColor=Color.parseColor(Functions.getTextColorForPlainView(context, colore, context.getResources().getString(R.color.title_color_light), context.getResources().getString(R.color.title_color_dark), 450, true));
				holder.priority_idTxt.setTextColor(textColor);										
				
				// impostiamo il tag per il record id
				holder.editBtn.setTag(R.id.TAG_LIST_PRIORITY_RECORD_ID,record_id);
				
				// impostiamo il tag per il position id
				holder.editBtn.setTag(R.id.TAG_LIST_PRIORITY_POSITION_ID,position);
				
	            // The handler reads the record id from the clicked view's tag at click time rather
	            // than capturing it. A new instance replaces the previous listener on each bind.
	            final class ClickHandler implements View.OnClickListener {
	                
	            	public void onClick(View v) {

	            		// eseguiamo i comandi per il click sul pulsante
	 
	            		start_SetupPriorityActivity(Integer.parseInt(v.getTag(R.id.TAG_LIST_PRIORITY_RECORD_ID).toString()));
	            		
	                }
	                
	            };
                holder.editBtn.setOnClickListener(new ClickHandler());

			}

		}

		return convertView;

	}

	/**
	 * The id is sent under "id" plus the package name. The activity is started from the adapter's
	 * context, which is the one passed to the constructor.
	 */
	private void start_SetupPriorityActivity(int id) {

	    // inviamo il parametro record id
		Intent intent = new Intent(context, SetupPriorityActivity.class);
		intent.putExtra("id"+context.getPackageName(), id);
	    context.startActivity(intent);			
		
	}
	
}
