package mxb.projects.wsagenda;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Adapter for the places list. Row clicks open the context menu of a ListLuoghiActivity, so the
 * context passed in must be that activity.
 */
public class ListLuoghiAdapter extends SimpleCursorAdapter	implements android.view.View.OnClickListener {
	
	private static final String tag="ListLuoghiHolder";
	private int layoutResourceId;
	private LayoutInflater inflater;
	private Context context;
	
	static class ListLuoghiHolder {
		TextView nomeTv;
		TextView indirizzoTv;
		RelativeLayout rowLayout;
	}
	
	public ListLuoghiAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
				
		super(context, layout, c, from, to, flags);
		
		layoutResourceId = layout;
		inflater = LayoutInflater.from(context);
		this.context=context;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListLuoghiHolder holder = null;
		
		// Children are looked up once when a row is inflated, kept in the tag, and reused when the
		// view is recycled.
		if(convertView == null) {
			
			convertView = inflater.inflate(layoutResourceId, parent, false);
			holder = new ListLuoghiHolder();

			holder.nomeTv = (TextView)convertView.findViewById(R.id.list_luoghi_row_nomeTv);
			holder.indirizzoTv = (TextView)convertView.findViewById(R.id.list_luoghi_row_indirizzoTv);			
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.list_luoghi_row_layout);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ListLuoghiHolder)convertView.getTag();
			
		}
		
		Cursor cursor = getCursor();
		
		if(cursor != null) {
			
			cursor.moveToPosition(position);
			
			String nome;
			String indirizzo;
			
			int I = cursor.getColumnIndex("nome");
			// Rows are filled only when the cursor has a "nome" column and is positioned on a row.
			if(I > -1 && cursor.getPosition() > -1) {
				
				// recuperiamo i dati dalla riga della tabella
				nome = cursor.getString(I);
				indirizzo = cursor.getString(cursor.getColumnIndex("indirizzo"));
				
				// A null or empty name hides the name view, and the address is shown in full.
				if(TextUtils.isEmpty(nome)) {
					
					// la tabella riporta solo l'indirizzo
					holder.nomeTv.setVisibility(View.GONE);
					
					
				} else {
					
					if(indirizzo.contains(" ")) {
						
						// When the address starts with the name as whole words, the name is removed
						// from its start. For example, nome "Roma" and "Roma Via Po 3" give " Via Po
						// 3", keeping the leading space.
						if(indirizzo.startsWith(nome + " ")) {
							
							// l'indirizzo inizia con il nome quindi eliminiamolo
							indirizzo = indirizzo.substring(nome.length(), indirizzo.length());
							
						}
						
					}
					
					holder.nomeTv.setText(nome);
					// Set back to visible because a recycled row may have been hidden for an
					// earlier record.
					holder.nomeTv.setVisibility(View.VISIBLE);					
				}
				
				holder.indirizzoTv.setText(indirizzo);
				
				// record id serve per deterniare il record in questione
				Integer record_id = cursor.getInt(cursor.getColumnIndex("_id"));
				// The id is stored as a string and parsed back on click. The listener is replaced
				// on every bind, so it always reads this row's tag.
				holder.rowLayout.setTag(R.id.TAG_LIST_LUOGHI_RECORD_ID,record_id.toString());
				holder.rowLayout.setOnClickListener(new View.OnClickListener(){

					// evento onclick sulla riga
					@Override
					public void onClick(View v) {

						// apriamo il context menu
						((ListLuoghiActivity)context).openContextMenuFromButton(v, Integer.parseInt(v.getTag(R.id.TAG_LIST_LUOGHI_RECORD_ID).toString()));

					}
					
				});
				
			} 
			
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		
	}

	
	
}
