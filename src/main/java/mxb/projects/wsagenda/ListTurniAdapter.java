/*
 * Builds each shift row from the cursor by hand instead of through SimpleCursorAdapter's own
 * column binding. getView reuses recycled rows through a holder kept in the view tag. It moves the
 * shared cursor to the row, fills the texts, alarm icon, hourly pay and shift icon, and colors the
 * row from its "colore" value. Each row gets an edit button that opens SetupTurniActivity with the
 * row's _id. The cursor is supplied by ListTurniActivity through swapCursor.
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

import mxb.projects.wsagenda.pref.MyPreferences;

@SuppressLint("NewApi") public class ListTurniAdapter extends SimpleCursorAdapter {

    private LayoutInflater inflater;
    private int layoutResourceId;
    private Context context;
    private Functions F;
    private MyPreferences Pref;
    
    public ListTurniAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, Functions F, MyPreferences Pref) {
        super(context, layout, c, from, to, flags);
        this.layoutResourceId = layout;
        this.inflater = LayoutInflater.from(context); 
        this.context = context;
        this.F = F;
        this.Pref = Pref;
    }
           
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index;
        ListTurniHolder holder;
 
        // Inflates and looks up child views only for a new row; recycled rows get their cached
        // holder back from the tag.
        if (convertView == null) {
        	convertView = inflater.inflate(layoutResourceId, parent, false);
        	holder = new ListTurniHolder();
 
        	holder.nomeTxt = (TextView) convertView.findViewById(R.id.nomeTv);
        	holder.oraDaTxt = (TextView) convertView.findViewById(R.id.ora_daTv);
        	holder.dalleTv = (TextView) convertView.findViewById(R.id.ora_daTv_comment);
        	holder.oraATxt = (TextView) convertView.findViewById(R.id.ora_aTv);
        	holder.alleTv = (TextView) convertView.findViewById(R.id.ora_aTv_comment);
        	holder.paga_orariaTv = (TextView) convertView.findViewById(R.id.paga_orariaTv);

        	holder.svegliaOraTxt = (TextView) convertView.findViewById(R.id.sveglia_oraTv);
        	holder.svegliaOnTxt = (ImageView) convertView.findViewById(R.id.sveglia_onTv);
        	holder.shift_icon = (ImageView) convertView.findViewById(R.id.shift_icon);
            holder.editBtn = (ImageView) convertView.findViewById(R.id.edit_record_button);
	        convertView.setTag(holder);
	      }
	      else {
	        holder = (ListTurniHolder) convertView.getTag();
	      }
    
 	    // The cursor is null before the first load and after onLoaderReset, and then the row is
 	    // returned unfilled.
 	    Cursor Tables_cursor = getCursor();
 
        // the cursor may be null
 	    if (Tables_cursor != null){
		    	
	    	// move the cursor to the correct position.
		    Tables_cursor.moveToPosition(position);
	    	
	    	int record_id = 0;
		    index = Tables_cursor.getColumnIndex("_id");	
	    	// Binding is skipped if _id is missing or the cursor sits before the first row; a
	    	// recycled view then keeps its old contents.
	    	if (index > -1 && Tables_cursor.getPosition() > -1) {
	    		record_id = Tables_cursor.getInt(index);
	    		
	    		index = Tables_cursor.getColumnIndex("nome");	
	    		holder.nomeTxt.setText(Tables_cursor.getString(index));
	    		index = Tables_cursor.getColumnIndex("ora_da");	
	    		holder.oraDaTxt.setText(Tables_cursor.getString(index));	    		
	    		index = Tables_cursor.getColumnIndex("ora_a");	
	    		holder.oraATxt.setText(Tables_cursor.getString(index));	    		
	    		index = Tables_cursor.getColumnIndex("sveglia_ora");	
	    		holder.svegliaOraTxt.setText(Tables_cursor.getString(index));
	    		index = Tables_cursor.getColumnIndex("sveglia_on_flag");	
	    		F.set_alarm_view(context, holder.svegliaOnTxt, Tables_cursor.getString(index));
 	    		index = Tables_cursor.getColumnIndex("paga_oraria");	 		
 	    		float myPaga = Tables_cursor.getFloat(index);
 	    		// Pay is shown only when positive; for example 8.5 becomes "8.5", then the
 	    		// currency setting, "/" and the "ora" string.
 	    		if (myPaga > 0) {
 	    			holder.paga_orariaTv.setText(Float.toString(myPaga) + Pref.getSettingCurrency() + "/" + context.getResources().getString(R.string.ora));
 	    		} else {
 	    			holder.paga_orariaTv.setText("");
 	    		}
	    			    		
	    		// set the text color
	    		index = Tables_cursor.getColumnIndex("colore");	
 	    		String myColor = Tables_cursor.getString(index);
  	    	  	// One text color, derived from the shift's color, is applied to every text view so
  	    	  	// the text stays readable on that row background.
  	    	  	String textColor = F.getTextColorForPlainView(myColor, true);
	    		holder.nomeTxt.setTextColor(Color.parseColor(textColor));
	    		holder.oraDaTxt.setTextColor(Color.parseColor(textColor));
	    		holder.oraATxt.setTextColor(Color.parseColor(textColor));
	    		holder.svegliaOraTxt.setTextColor(Color.parseColor(textColor));
	    		holder.paga_orariaTv.setTextColor(Color.parseColor(textColor));
	    		holder.dalleTv.setTextColor(Color.parseColor(textColor));
	    		holder.alleTv.setTextColor(Color.parseColor(textColor));
	 	
				// get the shift icon
				holder.iconId = Tables_cursor.getInt(Tables_cursor.getColumnIndex("icon_id"));
				ShiftIcons.setObjectIcon(holder.iconId, holder.shift_icon, true);
				
	    		// edit button
        		holder.editBtn.setTag(R.id.TAG_LIST_TURNI_RECORD_ID, record_id);
        		holder.editBtn.setTag(R.id.TAG_LIST_TURNI_POSITION_ID, position);
        		holder.editBtn.setOnClickListener(new View.OnClickListener() {
	 				@Override
	 				public void onClick(View v) {
	 					// The tag holds a boxed int, so toString and parseInt turn it back into
	 					// the id.
	 					start_SetupTurniActivity(Integer.parseInt(v.getTag(R.id.TAG_LIST_TURNI_RECORD_ID).toString()));
	 				}
	 			});
        		// background
        		int[] gradColors = F.getIntGradientsFromStrings(myColor, context.getResources().getString(R.color.list_turni_row_endColor), true);
				convertView.setBackgroundResource(R.drawable.list_turni_button_selector);
				F.setBackgroundGradient(convertView, gradColors, Color.WHITE, 0);
	    	}
	    } 
	    return convertView;
	}
    
	/**
	 * Caches the row's child views so a recycled row does not repeat its findViewById lookups.
	 */
	static class ListTurniHolder {
	    TextView  nomeTxt;
	    TextView  oraDaTxt;
	    TextView  oraATxt;
	    TextView  dalleTv;
	    TextView  alleTv;
	    TextView  paga_orariaTv;
	    TextView  svegliaOraTxt;
	    ImageView svegliaOnTxt;
	    ImageView shift_icon;
		int       iconId = 0;
	    ImageView editBtn;

	}
	
	/**
	 * Starts the editor with startActivity rather than for a result, so the list refreshes through
	 * the activity's onResume reload, not through onActivityResult.
	 */
	public void start_SetupTurniActivity(int id) {
		Intent intent = new Intent(context, SetupTurniActivity.class);
		// passo il parametro
		intent.putExtra("id" + context.getPackageName(), id);
 		context.startActivity(intent);
	}
		
	
}
