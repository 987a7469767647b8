/*
 * Binds a list of NoteData entries to rows inflated from a caller-supplied layout, and keeps each
 * row's child views in a holder stored in the row tag so recycled rows skip the lookups. getView
 * inflates or recycles a row and hands it to setRowData, which fills in the date, shift, alarm,
 * time and place, note, repeat marker, thumbnail and priority band. setRowData also wires click
 * and touch listeners that call back into the hosting ListGiorniActivity. Alarm taps cycle the
 * stored state and write it through the content provider, while audio taps share one AudioPlayer
 * that the owner releases through pause and destroy.
 */
package mxb.projects.wsagenda;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mxb.projects.utils.AlarmRepeat;
import mxb.projects.utils.AudioPlayer;
import mxb.projects.utils.BitmapTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.OnAudioPlayerListener;
import mxb.projects.utils.PhotoSaver;
import mxb.projects.views.ColorLabelRelativeLayout;
import mxb.projects.wsagenda.contentprovider.ListProvider;

/**
 * The context must be a ListGiorniActivity, because the row listeners cast it to call
 * openContextMenuFromButton and setCurrentItemId.
 */
public class ListGiorniAdapter extends ArrayAdapter<NoteData> implements android.view.View.OnClickListener {
	private static final String tag = "ListGiorniAdapter";
	private int layoutResourceId;   //layoutResourcId per i records (list_giorni_row.xml)
    private Context context;
    private List<NoteData> items;
    private boolean showTurnoString = true;
    /**
     * Created on the first audio tap and reused for every later row; it stays null until then, so
     * pause and destroy check for it.
     */
    AudioPlayer ap = null;
    
    public ListGiorniAdapter(Context context, int textViewResourceId, List<NoteData> objects, String currentDay) {
        super(context, textViewResourceId, objects);
        this.layoutResourceId = textViewResourceId;
        this.context = context;
        // A null currentDay shows the shift label on rows; any non-null value hides it on every
        // row.
        if (currentDay == null) {
        	showTurnoString = true;
        }
        else {
        	showTurnoString = false;
        }
        // getCount, getItem and getView all read this field rather than the list held by super, so
        // swapItems changes what is shown.
        this.items = objects;
    }
    
    @Override
    public int getCount() {
    	int count = 0;
    	count = items.size();
    	return count;
    }
    
    @Override
    public NoteData getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Ids here are positions, not database ids; getItemRecordId returns the record id of the
        // note at that position.
        return position;
    }
    public long getItemRecordId(int position) {
        return items.get(position).id;
    }
    
    public void swapItems(List<NoteData> items) {
    	this.items = items;
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ListGiorniHolder holder = null;
        
        // A null convertView means there is no recycled row, so all child views are found once and
        // kept in the holder.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ListGiorniHolder();
            holder.giornoTxt 					= (TextView) row.findViewById(R.id.list_giorni_giornoTv); 
            holder.turnoTxt 					= (TextView) row.findViewById(R.id.list_giorni_turnoTv);
            holder.luogoTxt 					= (TextView) row.findViewById(R.id.list_giorni_luogoTv);
            holder.alarmTxt 					= (ImageView) row.findViewById(R.id.list_giorni_alarmTv);
            holder.alarmOraTxt 					= (TextView) row.findViewById(R.id.list_giorni_alarm_oraTv);
            holder.notaTxt 						= (TextView) row.findViewById(R.id.list_giorni_notaTv);
            holder.imageView 					= (ImageView) row.findViewById(R.id.image_thumbnail);
            holder.imageLayout 					= (LinearLayout) row.findViewById(R.id.image_thumbnail_layout);
            holder.contextMenuBtn 				= (ImageView) row.findViewById(R.id.list_giorni_context_menuBtn);
            holder.alarmRepeatTxt 				= (TextView) row.findViewById(R.id.list_giorni_alarm_repeatTv);
            holder.row_layout					= (ColorLabelRelativeLayout) row.findViewById(R.id.row_layout);
            holder.buttonPlayAudioNote 			= (ImageView) row.findViewById(R.id.buttonPlayAudioNote);
            row.setTag(holder);
        }
        else {
            holder = (ListGiorniHolder)row.getTag();
        }
        NoteData item = items.get(position);
        setRowData(row, item, holder, position);
        return row;
    }
    
    /**
     * Rows are recycled, so each branch sets visibility both ways; a view hidden for one item must
     * be shown again for the next. A null item leaves the row as the previous item left it.
     */
    public void setRowData(final View listView, NoteData item, ListGiorniHolder holder, final int position) {
        if (item != null) {
        	// item.giorno is stored in yyyyMMdd form and is reformatted here into the display
        	// format that includes the weekday.
        	String giorno = DateTimeTools.convert_data_format(item.giorno, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_WITH_DAY);
	        holder.giornoTxt.setText(giorno);
	        //assegno il tag con il record id del database al pulsante del context menu e alla riga
	        holder.contextMenuBtn.setTag(R.id.TAG_LIST_NOTE_RECORD_ID, Integer.toString(item.id));
	        holder.row_layout.setTag(R.id.TAG_LIST_NOTE_RECORD_ID, Integer.toString(item.id));

            // The listener is replaced on every bind, so the captured position and the tagged
            // record id always belong to the item bound now.
            holder.contextMenuBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
                    ((ListGiorniActivity) context).openContextMenuFromButton(v, position, Integer.parseInt(v.getTag(R.id.TAG_LIST_NOTE_RECORD_ID).toString()));
    			}
            });

            // Touch listener used for the row background
            holder.row_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN records the current item, and returning false lets the
                    // row's own press and click handling go on.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ListGiorniActivity) context).setCurrentItemId(v, position, Integer.parseInt(v.getTag(R.id.TAG_LIST_NOTE_RECORD_ID).toString()));
                    }
                    return false;
                }
            });
	        
			// *************** start FIRST TURNO SPACE ***************
	        if (showTurnoString && !TextUtils.isEmpty(item.turno1_name)) {
	        	holder.turnoTxt.setText(item.turno1_name);
	        	holder.turnoTxt.setTextColor(Color.parseColor(item.turno1_color));
	        	holder.turnoTxt.setVisibility(View.VISIBLE);
	        }
	        else {
	        	holder.turnoTxt.setVisibility(View.GONE);
	        }
	        
	        // *************** ALARM OFF / ON **********************
        	holder.alarmOraTxt.setText(item.alarmOra);
       		// set_alarm_view returns whether the alarm hour should be shown; INVISIBLE keeps the
       		// hour's space in the layout, unlike GONE.
       		if (Functions.set_alarm_view(context, holder.alarmTxt, item.alarmOn))
       			holder.alarmOraTxt.setVisibility(View.VISIBLE);
        	else
        		holder.alarmOraTxt.setVisibility(View.INVISIBLE);
       		// The tags carry the record id and the current state to the click listener, and
       		// toggleAlarmState rewrites the state tag, so repeated taps keep cycling without a
       		// rebind.
       		holder.alarmTxt.setTag(R.id.TAG_LIST_NOTE_RECORD_ID, item.id);
       		holder.alarmTxt.setTag(R.id.TAG_LIST_NOTE_ALARM_STATE_ID, item.alarmOn);
       		holder.alarmTxt.setTag(R.id.TAG_LIST_NOTE_POSITION_ID, position);
       		//il pulsante della sveglia alterna i tre stati (off, on, sil)
       		holder.alarmTxt.setOnClickListener(new View.OnClickListener() {
       			@Override
       			public void onClick(View v) {
       				// The hour text is found from this row's view so that its visibility follows
       				// the new state.
       				toggleAlarmState((TextView) listView.findViewById(R.id.list_giorni_alarm_oraTv), (ImageView) v, Integer.parseInt(v.getTag(R.id.TAG_LIST_NOTE_RECORD_ID).toString()), v.getTag(R.id.TAG_LIST_NOTE_ALARM_STATE_ID).toString());
       			}
       		});
	        
            if (Functions.isRecordedAudio(item.ringtone)) {
				holder.buttonPlayAudioNote.setVisibility(View.VISIBLE);
				holder.buttonPlayAudioNote.setTag(R.id.TAG_LIST_NOTE_RINGTONE_ID, item.ringtone);
				holder.buttonPlayAudioNote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playAudioNote(v.getTag(R.id.TAG_LIST_NOTE_RINGTONE_ID).toString(), (ImageView) v);
					}
				});
			}
			else {
				holder.buttonPlayAudioNote.setVisibility(View.GONE);
			}

        	// The second line is built from the place, cut to 20 characters plus "..." when
        	// longer, with a time range line placed before it. For example, 08:00 to 12:00 with a
        	// 25-character place gives the range, a newline, then the first 20 characters and
        	// "...".
        	String tmpString = "";
        	if (!TextUtils.isEmpty(item.luogo)) {
				if (item.luogo.length() > 20)
					tmpString = item.luogo.substring(0, 20) + "...";
				else
					tmpString = item.luogo;
	        }
        	if ((item.oraDa != null) && (item.oraA != null))
				if ((item.oraDa.compareTo("00:00") != 0) || (item.oraA.compareTo("00:00") != 0)){
					String tmpOra = context.getResources().getString(R.string.dalle) + " " + item.oraDa + " " + context.getResources().getString(R.string.alle) + " " + item.oraA;

					if (tmpString.length() > 0)
						tmpString = tmpOra + "\n" + tmpString;
					else
						tmpString = tmpOra;
				}

			if (tmpString.length() > 0) {
				holder.luogoTxt.setText(tmpString);
				holder.luogoTxt.setVisibility(View.VISIBLE);
			}
        	else {
				holder.luogoTxt.setVisibility(View.GONE);
			}
	        
	        holder.notaTxt.setText(item.nota);

            // The repeat marker is hidden when AlarmRepeat.getType reports type 0 for the repeat
            // string.
            if (AlarmRepeat.getType(item.alarmRepeatString) == 0)
            	holder.alarmRepeatTxt.setVisibility(View.GONE);
	        else
				holder.alarmRepeatTxt.setVisibility(View.VISIBLE);

	        if (TextUtils.isEmpty(item.imageUrl)) {
	        	holder.imageLayout.setVisibility(View.GONE);
	        } else {
	        	// Paths that map to a built-in shift icon show that icon with no frame and no
	        	// preview click; other paths are handled as photos.
	        	int id = ShiftIcons.getObjectIdFromPath(item.imageUrl);
	         	if (id > -1) {
	         		ShiftIcons.setObjectIcon(id, holder.imageView, false);
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    holder.imageLayout.setBackgroundResource(R.drawable.transparent_shape);
                    holder.imageLayout.setOnClickListener(null);
                    holder.imageLayout.setClickable(false);
	         	} else {
		            // The stored thumbnail is tried first; if there is none but the photo file
		            // exists, a smaller one is built. With neither, the image area is hidden.
		            Bitmap bitmap = BitmapTools.getThumbnailImageBitmap(item.imageUrl, 0);
		            if (bitmap == null && PhotoSaver.photoExists(item.imageUrl)) {
		            	bitmap = BitmapTools.shrinkThumbnail(context, item.imageUrl, 2);
		            }
		            if (bitmap != null) {
		            	ViewGroup.LayoutParams params = holder.imageLayout.getLayoutParams();
		            	// The frame is made square, with its side taken from get_thumbMaxWidth.
		            	int w = BitmapTools.get_thumbMaxWidth(context, 2);
						params.height = w;
						params.width = w;
			            holder.imageLayout.setVisibility(View.VISIBLE);
			            holder.imageLayout.setBackgroundResource(R.drawable.image_thumbnail_shape);
			            // The path is kept in the layout tag so that the click opens the image
			            // bound to this row at click time.
			            holder.imageLayout.setTag(item.imageUrl);
			            holder.imageView.setImageBitmap(bitmap);
			            holder.imageLayout.setOnClickListener(new View.OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    				start_ImagePreview(v.getTag().toString());
			    			}
			            });
		            }
		            else {
		            	holder.imageLayout.setVisibility(View.GONE);
		            }
	         	}
	        }

            // *************** priority_color **********************
            if (!TextUtils.isEmpty(item.priority_color)) {
                holder.row_layout.setLabelHorizontalPadding(1);
                holder.row_layout.setLabelVerticalPadding(1);
                holder.row_layout.setLabelWidthDpi((int) context.getResources().getDimension(R.dimen.list_note_priority_band_width));
                holder.row_layout.drawLeft(Color.parseColor(item.priority_color));
            }
            else {
                holder.row_layout.drawLeft(Color.TRANSPARENT);
            }
         }
    }
    
	/**
	 * Cycles off to on, on to sil, and sil back to off, and any other value also goes to off.
	 * Entering sil shows a toast. The new state is written to nota_alarm_on at the note URI with
	 * the record id appended, and then the icon and hour visibility are redrawn. Later taps read
	 * the state from the tag, not from item.alarmOn.
	 */
	private void toggleAlarmState(TextView textView, ImageView imageView, Integer id, String state) {
	    //cambio lo stato della sveglia
		String newState;
	    if (state.equals("off"))
	    	newState = "on";
	    else if (state.equals("on")) {
	    	newState = "sil";
	    	Functions.makeToast(context, context.getResources().getString(R.string.sveglia_silent));
	    }
	    else
	    	newState = "off";

	    //notifico il nuovo stato
	    imageView.setTag(R.id.TAG_LIST_NOTE_ALARM_STATE_ID, newState);
	    
		ContentValues values = new ContentValues();	
		values.put("nota_alarm_on", newState);
		Uri todoUri = Uri.parse(ListProvider.NOTE_CONTENT_URI + "/" + id);
		context.getContentResolver().update(todoUri, values, null, null);
		if (Functions.set_alarm_view(context, imageView, newState))
			textView.setVisibility(View.VISIBLE);
		else
			textView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Empty paths are ignored; the path is sent under the extra key "path" plus the package name.
	 */
	private void start_ImagePreview(String path) {
		if (!TextUtils.isEmpty(path)){
			System.gc();
			Intent setupIntent = new Intent(context, ImagePreviewActivity.class);
			setupIntent.putExtra("path"+context.getPackageName(), path);
			context.startActivity(setupIntent);
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * One player serves every row. If it is playing, the tap stops it and resets this button,
	 * whichever note was playing. Otherwise the path is set, a listener restores the play icon
	 * when playback stops, playback starts, and the button shows the stop icon.
	 */
	private void playAudioNote(String sveglia_ringtone, final ImageView btn) {
		if (ap == null) {
			ap = new AudioPlayer(context, sveglia_ringtone);
		}

		if (ap.isPlaying()) {
			ap.stop();
			btn.setImageResource(R.drawable.button_play);
		}
		else {
			ap.setAudioPlayerListener(new OnAudioPlayerListener() {
				@Override
				public void onStop(String filePath) {
					btn.setImageResource(R.drawable.button_play);
				}
			});
			ap.setPath(sveglia_ringtone);
			ap.play();
			btn.setImageResource(R.drawable.button_stop);
		}
	}

	/**
	 * Does nothing if no audio was ever played, because the player is only created on the first
	 * audio tap.
	 */
	public void destroy(){
		if (ap != null)
			ap.destroy();
	}

	public void pause() {
		if (ap != null)
			ap.pause();
	}

	/**
	 * Holds a row's child views, found once in getView and reused on every rebind of that row.
	 */
	static class ListGiorniHolder {
		TextView giornoTxt, turnoTxt, luogoTxt, alarmOraTxt, notaTxt, alarmRepeatTxt;
		ImageView alarmTxt, imageView, contextMenuBtn, buttonPlayAudioNote;
		ColorLabelRelativeLayout row_layout;
		LinearLayout imageLayout;
    }   
}
