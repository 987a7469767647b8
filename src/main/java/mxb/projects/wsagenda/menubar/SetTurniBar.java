/*
 * Drives a bar of three views found in the owning Activity: a text field showing the name of the
 * selected shift set, plus previous and next arrows that step through the sets loaded from
 * StoredProcedures. The selected position, currentArrayId, indexes array_set_turni. Each change
 * goes through setData, which also saves that set's id in MyPreferences so loadList can restore it
 * later. A tap on the name either opens SetupSetTurniActivity or notifies the listener. A long
 * press is recorded by the long-click listener and acted on by the touch listener when the finger
 * lifts. The constructor already loads the list, so at least one set must exist when the bar is
 * built.
 */
package mxb.projects.wsagenda.menubar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mxb.projects.wsagenda.MainActivity;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.SetTurniData;
import mxb.projects.wsagenda.SetupSetTurniActivity;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SetTurniBar {
	public final static String tag = "SetTurniBar";
	
	public static final int BUTTON_PREV = 10;
	public static final int BUTTON_NEXT = 11;
	public static final int BUTTON_SET = 12;
	
	public static final int ACTION_SET_SET_ID = 0;
	public static final int ACTION_NEXT_SET_ID = 1;
	public static final int ACTION_PREV_SET_ID = 2;
		
	private final boolean enableProfileEdit;
	private final boolean reset_set_onLongTouch;
	
	/**
	 * Raised by onLongClick and consumed on the next ACTION_UP, so the reset or callback fires
	 * when a long press is released rather than when it starts.
	 */
	private boolean longPressOnCurrentSet_IsActive = false;
	
	/**
	 * Position in array_set_turni, not a set id; position 0 is the one drawn with
	 * default_set_textColor.
	 */
	private int currentArrayId = 0;
		
	//INTERNAL SETTINGS.
	private int other_set_textColor = Color.BLACK;
	private int default_set_textColor = Color.BLUE;

	private ArrayList<SetTurniData> array_set_turni = null;
	
	private final TextView currentSetTv;
	private final ImageView prevSet;
	private final ImageView nextSet;
	
	private final Context context;

	/**
	 * SetTurniBar Widget
	 * @param _context
	 * @param _activity - the Activity that own the View
	 * @param enableProfileEdit - enable or disable Profile Editor
	 *                            if not enabled, the onBarClick Method will be called
	 * @param reset_set_onLongTouch - true: reset profile on Long Touch
	 *                                false: onBarLongTouch is called
	 */
	public SetTurniBar(Context _context, Activity _activity, boolean enableProfileEdit, boolean reset_set_onLongTouch) {
		context = _context;
				
		this.enableProfileEdit = enableProfileEdit;
		this.reset_set_onLongTouch = reset_set_onLongTouch;
				
		currentSetTv = _activity.findViewById(R.id.setturnibar_current);
		currentSetTv.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				if (SetTurniBar.this.enableProfileEdit) {
					start_SetTurniEditProfile();
				} else {
					if (mListener != null) {
						mListener.onBarClick(getCurrentSet());
					}
				}
			}
		});
		
		currentSetTv.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The touch listener runs before the view's own handling, so on release it
					// sees the flag already raised by onLongClick. Clearing it first keeps a later
					// short tap from being treated as a long press.
					if (longPressOnCurrentSet_IsActive) {

						longPressOnCurrentSet_IsActive = false;

						if (SetTurniBar.this.reset_set_onLongTouch) {
							resetData();
						} else {
							if (mListener != null) {
								mListener.onBarLongTouch(getCurrentSet());
							}
						}
					}
				}
				// Returning false leaves the event to the view, which is what detects the click
				// and the long click in the first place.
				return false;
			}
		});
		currentSetTv.setLongClickable(true);
		currentSetTv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				longPressOnCurrentSet_IsActive = true;
				// Returning true consumes the long click, so the plain click listener does not
				// also fire on release.
				return true;
			}
		});
		
		prevSet = _activity.findViewById(R.id.setturnibar_prev);
		prevSet.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				viewPrevSet();
			}
		});
		
		nextSet = _activity.findViewById(R.id.setturnibar_next);
		nextSet.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				viewNextSet();
			}
		});
				
		loadList();
	}

	OnSetTurniBarEventListener mListener;
    
    public void setSetTurniBarEventListener(OnSetTurniBarEventListener eventListener) {
        mListener = eventListener;
    }
	
	/**
	 * Reloads the sets and returns the position of the one whose id equals the saved current id.
	 * With saved id 7 and sets with ids 3 and 5, nothing matches, so position 0 is chosen and id 3
	 * is saved back, keeping the preference and the bar in agreement.
	 */
	private int loadArraySetTurni() {
		int cur_id = -1;
		array_set_turni = StoredProcedures.getSetTurniData(context, null);

		int currentSetTurniId = MyPreferences.getSettingCurrentSetTurni(context);

		for (int i=0; i<array_set_turni.size(); i++) {
			if (array_set_turni.get(i).id == currentSetTurniId) {
				cur_id = i;
				break;
			}
		}

		if (cur_id < 0) {
			cur_id = 0;
			MyPreferences.setSettingCurrentSetTurni(context, array_set_turni.get(cur_id).id);
		}

		return cur_id;
	}
	
	/**
	 * The context must be an Activity, since it is cast for startActivityForResult; the set id
	 * travels under the key "id" followed by the package name.
	 */
	public void start_SetTurniEditProfile() {
		Intent intent = new Intent(context, SetupSetTurniActivity.class);
		intent.putExtra("id"+context.getPackageName(), array_set_turni.get(currentArrayId).id);
		((Activity)context).startActivityForResult(intent, MainActivity.SETUP_SET_TURNI_ID.intValue());
	}
	
	public int getSetId() {
		return array_set_turni.get(currentArrayId).id;
	}
	
	public String getSetName() {
		return array_set_turni.get(currentArrayId).nome;
	}
	
	public SetTurniData getCurrentSet() {
		return array_set_turni.get(currentArrayId);
	}
	
	/**
	 * Precondition: array_id is a valid position. The chosen set's id is saved, then its name is
	 * shown, then the text is recolored for the new position.
	 */
	public void setData(int array_id) {
		currentArrayId = array_id;
		
		MyPreferences.setSettingCurrentSetTurni(context, array_set_turni.get(array_id).id);

		currentSetTv.setText(array_set_turni.get(array_id).nome);
		
		applyBarTextColor();
	}
	
	/**
	 * Only stores the colors; they show after the next applyBarTextColor or setData.
	 */
	public void setBarTextColor(int default_set_textColor, int other_set_textColor) {
		this.other_set_textColor = other_set_textColor;
		this.default_set_textColor = default_set_textColor;	
	}
	
	public void applyBarTextColor() {
		if (currentArrayId == 0) {
			currentSetTv.setTextColor(default_set_textColor);
		} else {
			currentSetTv.setTextColor(other_set_textColor);
		}
	}
	
	/**
	 * Does nothing at position 0, with no callback. The listener gets the set after setData has
	 * moved the position, e.g. going from 2 to 1 passes the set at position 1.
	 */
	public void viewPrevSet() {
		if (currentArrayId != 0) {
			setData(currentArrayId-1);
			
			if (mListener != null) {
				mListener.onBarSet(ACTION_PREV_SET_ID, array_set_turni.get(currentArrayId));
			}
		}
	}
	
	/**
	 * Stops at the last position, size minus 1, also without a callback.
	 */
	public void viewNextSet() {
		if (currentArrayId < array_set_turni.size()-1) {
			setData(currentArrayId+1);
			
			if (mListener != null) {
				mListener.onBarSet(ACTION_NEXT_SET_ID, array_set_turni.get(currentArrayId));
			}
		}
	}
	
	/**
	 * view_status takes Android View visibility values; unknown button ids are ignored.
	 */
	public void setButtonVisibility(int button_id, int view_status) {
		switch (button_id) {
		case BUTTON_PREV:
			prevSet.setVisibility(view_status);
			break;
			
		case BUTTON_NEXT:
			nextSet.setVisibility(view_status);
			break;
			
		case BUTTON_SET:
			currentSetTv.setVisibility(view_status);
			break;

		default:
			break;
		}

	}

	public void resetData() {
		setData(0);
	}
	
	/**
	 * Overrides the shown name only until the next setData.
	 */
	public void setFieldText(String text) {
		currentSetTv.setText(text);
	}

	public void reloadList() {
		loadList();
	}
	
	public void loadList() {
		currentArrayId = loadArraySetTurni();
		
		setData(currentArrayId);
	}
	
	public void pause() {
		destroy();
	}
	
	/**
	 * Reloads from storage, so sets or a current id changed while the bar was paused are picked
	 * up.
	 */
	public void resume() {
		reloadList();
	}
	
	public void destroy() {

	}
}
