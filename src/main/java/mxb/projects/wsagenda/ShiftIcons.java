/*
 * Maps shift icon ids to drawable resources and applies them to image views. The array index is
 * the icon id, so valid ids run from 0 to 47. getObjectIdFromPath turns a stored image string into
 * such an id, and setObjectIcon draws it. Instances are plain records of an id, a resource id and
 * a bitmap.
 */
package mxb.projects.wsagenda;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

public class ShiftIcons {
    public int id;							// id locale per nota
    public int resId;						// id per risorsa
    public Bitmap bitmap = null;			// bitmap immagine (icona)
    
	public ShiftIcons() {  }
	
	public ShiftIcons(int id, int resId, Bitmap bitmap) {
		    // constructor
		this.id = id;
		this.resId = resId;
		this.bitmap = bitmap;
	}
    
    //=================================================
	//   risorse icone turno, indicizzate per id icona
	
	public final static int[] shiftIcons_resources = {
		R.drawable.shift_icon_00,
		R.drawable.shift_icon_01,
		R.drawable.shift_icon_02,
		R.drawable.shift_icon_03,
		R.drawable.shift_icon_04,
		R.drawable.shift_icon_05,
		R.drawable.shift_icon_06,
		R.drawable.shift_icon_07,
		R.drawable.shift_icon_08,
		R.drawable.shift_icon_09,
		R.drawable.shift_icon_10,
		R.drawable.shift_icon_11,
		R.drawable.shift_icon_12,
		R.drawable.shift_icon_13,
		R.drawable.shift_icon_14,
		R.drawable.shift_icon_15,
		R.drawable.shift_icon_16,
		R.drawable.shift_icon_17,
		R.drawable.shift_icon_18,
		R.drawable.shift_icon_19,
		R.drawable.shift_icon_20,
		R.drawable.shift_icon_21,
		R.drawable.shift_icon_22,
		R.drawable.shift_icon_23,
		R.drawable.shift_icon_24,
		R.drawable.shift_icon_25,
		R.drawable.shift_icon_26,
		R.drawable.shift_icon_27,	
		R.drawable.shift_icon_28,	
		R.drawable.shift_icon_29,	
		R.drawable.shift_icon_30,	
		R.drawable.shift_icon_31,
		R.drawable.shift_icon_32,	
		R.drawable.shift_icon_33,	
		R.drawable.shift_icon_34,	
		R.drawable.shift_icon_35,
		R.drawable.shift_icon_36,	
		R.drawable.shift_icon_37,	
		R.drawable.shift_icon_38,	
		R.drawable.shift_icon_39,
		R.drawable.shift_icon_40,	
		R.drawable.shift_icon_41,	
		R.drawable.shift_icon_42,	
		R.drawable.shift_icon_43,	
		R.drawable.shift_icon_44,	
		R.drawable.shift_icon_45,
		R.drawable.shift_icon_46,	
		R.drawable.shift_icon_47
	};
	
	
	//--- imposta l'icona (id <= 0 nasconde l'immagine se richiesto)
	
	public static void setObjectIcon(int id, ImageView imageView, boolean hide_if_empty) {
		//---
		try {
			// An id of 0 or less hides the view only when hide_if_empty is set; otherwise id 0
			// shows the first icon. An id outside 0 to 47 throws ArrayIndexOutOfBoundsException,
			// since only OutOfMemoryError is caught.
			if (id <= 0 && hide_if_empty) {
				imageView.setVisibility(View.GONE);
			} else {
				// Clears any earlier bitmap so the icon shows through the background resource.
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(shiftIcons_resources[id]);
				imageView.setVisibility(View.VISIBLE);
			}						
		} catch (OutOfMemoryError E) {
			E.printStackTrace();
		}    	
   }
    
    //--- get object id from path
	
	public static int getObjectIdFromPath(String imageUrl) {
		// prova ad indovinare l'id dell'icona
		int icon_id = -1;
		// Null or empty gives 0. A string of at most five characters that parses as an integer
		// gives that number, e.g. "12" gives 12. Anything else, such as a longer path, gives -1.
		if (TextUtils.isEmpty(imageUrl)) {
			icon_id = 0;
		} else {
			// path to icon_id
			if (imageUrl.length() <= 5) {
				// if it is a number (short)
				try {
					icon_id= Integer.parseInt(imageUrl);
				} catch (Exception e) {
					// n.a.
				}
			}
		}
		return icon_id;
	}
    
    
   
}
