/*
 * Drives a date bar made of a date text view between previous and next image views, all looked up
 * in the given activity's layout. The selected date lives as a yyyyMMdd string in the text view's
 * tag, while the text shows it in dateFormatTemplate. updateDisplayDate is the one place that
 * writes both, and getDate reads the tag back. Arrow clicks step by day, month or year according
 * to action_step, and each step reports the new date through onDateSet with an action id. A tap on
 * the date opens a DatePickerDialog or calls onDateClick, and a long press finished by lifting the
 * finger either resets to today or calls onDateLongTouch.
 */
package mxb.projects.wsagenda.menubar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.R;

public class Datebar {
	public static final String tag = "Datebarx";
	
	/**
	 * Ids accepted by setButtonVisibility to choose which view to show or hide.
	 */
	public static final int BUTTON_PREV =10;
	public static final int BUTTON_NEXT =11;
	public static final int BUTTON_DATE =12;
	
	/**
	 * Action ids passed as the first argument of onDateSet, telling the listener how the date was
	 * changed.
	 */
	public static final int ACTION_SET_MONTH_ID		= 0;
	public static final int ACTION_NEXT_MONTH_ID	= 1;
	public static final int ACTION_PREV_MONTH_ID	= 2;
	public static final int ACTION_NEXT_YEAR_ID		= 3;
	public static final int ACTION_PREV_YEAR_ID		= 4;
	/**
	 * Values for action_step, which sets how far the arrow buttons move; any other value makes the
	 * arrows step by month.
	 */
	public static final int ACTION_STEP_DAY			= 20;
	public static final int ACTION_STEP_MONTH		= 21;
	public static final int ACTION_STEP_YEAR		= 22;
	
	private String dateFormatTemplate				= DateTimeTools.FORMAT_DATE_DISPLAY_SHORT;
	/**
	 * Set by the long-click listener and cleared on the next finger lift, so the long-press action
	 * fires once, on release.
	 */
	private boolean longPressOnCurMonth_IsActive	= false;
	private int action_step 						= ACTION_STEP_MONTH;
	/**
	 * When true, a tap on the date opens the picker instead of calling onDateClick.
	 */
	private final boolean enableDataPicker;
	/**
	 * When true, a completed long press resets to today instead of calling onDateLongTouch.
	 */
	private final boolean resetDate_onLongTouch;
	
	private final Context context;
	/**
	 * Optional; every callback checks it for null, so events are dropped until
	 * setDatebarEventListener is called.
	 */
	OnDatebarEventListener mListener;
	/**
	 * Kept so pause can dismiss a picker that is still showing.
	 */
	DatePickerDialog dialogDatePicker;
	private final TextView currentMonth;
	private final ImageView prevMonth; 
	private final ImageView nextMonth;
	int current_date_textView_id;

	
	// costruzione
	public Datebar(Context c, Activity a, String date_db, boolean enable_dataPicker, boolean reset_date_onLongTouch) {
		// The activity's layout must already contain the three datebar view ids, since
		// findViewById results are cast and used without null checks.
		context = c;
		enableDataPicker = enable_dataPicker;
		resetDate_onLongTouch = reset_date_onLongTouch;
    	currentMonth = (TextView)a.findViewById(R.id.datebar_currentMonth);
    	currentMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(enableDataPicker==true) {
					/* set the data picker */
					start_DatePickerDialog();
				}
			    else {
			        if(mListener!=null)
				        mListener.onDateClick(getDate());
			    }
			}
    	});
    	
    	/* a long press is completed when the finger is lifted */
    	currentMonth.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is handled: the long-click listener has set the flag by then, so
				// lifting the finger completes the gesture.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(longPressOnCurMonth_IsActive==true) {
						longPressOnCurMonth_IsActive = false;
						
						if(resetDate_onLongTouch==true)
							resetDate();
						else {
							if(mListener!=null)
								mListener.onDateLongTouch(getDate());
						}			
					}			
				}
    			// Returning false leaves the event to the view, so click and long-click detection
    			// still run.
    			return false;
    		}
    	});
    	
    	currentMonth.setLongClickable(true);
    	currentMonth.setOnLongClickListener(new View.OnLongClickListener() {
    		public boolean onLongClick(View v) {
    			longPressOnCurMonth_IsActive = true;
    			// Returning true consumes the long click, so the view does not also fire onClick
    			// when the finger lifts.
    			return true;
    		}
	    });

    	prevMonth = (ImageView)a.findViewById(R.id.datebar_prevMonth);
    	prevMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	switch(action_step) {
			   	case ACTION_STEP_DAY:
			   		viewPrevDay();
			   		break;
			   	case ACTION_STEP_MONTH:
			   		viewPrevMonth();
			   		break;
			   	case ACTION_STEP_YEAR:
			   		viewPrevYear();
			   		break;
			   	default:
			   		viewPrevMonth();			   	
			   	}
			}
    	});
    	
    	nextMonth = (ImageView)a.findViewById(R.id.datebar_nextMonth);
    	nextMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	switch(action_step) {
			   	case ACTION_STEP_DAY:
			   		viewNextDay();
			   		break;
			   	case ACTION_STEP_MONTH:
			   		viewNextMonth();
			   		break;
			   	case ACTION_STEP_YEAR:
			   		viewNextYear();
			   		break;
			   	default:
					viewNextMonth();			   	
			   	}
			}
    	});
    	
    	setDate(date_db);
    }
    
	/* define what have to be executed after the user set the data */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {		
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		// The picker's month is zero-based, so 1 is added before formatting.
    		String data = updateDisplayDate(year, monthOfYear+1, dayOfMonth);
			if(data!=null && mListener!=null)
		        mListener.onDateSet(Datebar.ACTION_SET_MONTH_ID, data);					
		}		
    };
    
	public void setDatebarEventListener(OnDatebarEventListener eventListener) {
		mListener = eventListener;
	}

	/* start the datapicker dialog on the current date */
	public void start_DatePickerDialog() {
		/* get date from datebar text view */
		String day = currentMonth.getTag().toString();
		
		/* split date to create the data picker dialog */
		int date_split[] = DateTimeTools.splitDate("yyyyMMdd", day);

		/* title for the data picker dialog */
		String titolo = context.getResources().getString(R.string.calendar_select_data_comment);
        // splitDate yields year, month 1-12 and day, and the dialog wants a zero-based month, e.g.
        // tag 20240315 opens the picker on year 2024, month 2, day 15.
        dialogDatePicker = new DatePickerDialog(context, mDateSetListener, date_split[0], date_split[1]-1, date_split[2]);
        dialogDatePicker.setTitle(titolo);
        dialogDatePicker.show();
	}
	
	
	/* set the data display name on the button and set the current date database format (working format) */
	private String updateDisplayDate(int pYear, int pMonth, int pDay) {
		// Any zero or negative part is replaced by today's value, so the all-zero array that
		// setDate builds for short input shows today.
		if (pYear <= 0 || pMonth <= 0 || pDay <= 0) {
			GregorianCalendar calendar = new GregorianCalendar();
			if(pDay <= 0) { pDay = calendar.get(Calendar.DAY_OF_MONTH); }
			if(pMonth <= 0) { pMonth = calendar.get(Calendar.MONTH)+1; }
			if(pYear <= 0) { pYear = calendar.get(Calendar.YEAR); }
		}
		// A day past the end of the month becomes its last day, e.g. 31 January plus a month is 28 February.
		pDay = Math.min(pDay, DateTimeTools.getNumberOfDaysOfMonth(pMonth, pYear));
		// The string just built matches the d-MM-yyy pattern; the first conversion gives the
		// visible text, the second gives the yyyyMMdd value kept in the tag.
		String date = DateTimeTools.convert_data_format(""+pDay+"-"+pMonth+"-"+pYear, "d-MM-yyy", dateFormatTemplate);
		String dateDb = DateTimeTools.convert_data_format(""+pDay+"-"+pMonth+"-"+pYear, "d-MM-yyy", "yyyyMMdd");
		currentMonth.setText(date);
		// The tag is the working value read by getDate, the picker and every step method, so it is
		// set together with the text.
		currentMonth.setTag(dateDb);
		return dateDb;
	}
	
    public String getDate() {
        // Relies on the tag written by the constructor's setDate call; a null tag would throw
        // here.
        return ((TextView)currentMonth).getTag().toString();
    }
	
    public String setDate(String date_db) {
        /* split data into day, month and year for the text for the datebar */
        int date_split[] = new int[3];
        // Null or shorter input leaves the array at zeros, which updateDisplayDate turns into
        // today's date.
        if(date_db!=null && date_db.length()>=8)
        	date_split = DateTimeTools.splitDate("yyyyMMdd", date_db);
        
        // Unlike the step methods and resetDate, this does not notify the listener.
        return updateDisplayDate(date_split[0], date_split[1], date_split[2]);
    }
	
    public void setDateFormat(String date_format) {
    	dateFormatTemplate = date_format;
    }
    
    public void setDateTextColor(int color) {
    	currentMonth.setTextColor(color);
    }
    
    public void viewPrevDay() {
    	String date_db = getDate();
    	int date_split[];
    	
		// The calendar starts at now, and only day, month and year are overwritten; add then
		// crosses month and year borders, e.g. 20240301 minus one day gives 20240229.
		GregorianCalendar calendar = new GregorianCalendar();
		date_split = DateTimeTools.splitDate("yyyyMMdd", date_db);
		calendar.set(Calendar.DAY_OF_MONTH, date_split[2]);
		calendar.set(Calendar.MONTH, (date_split[1]-1));
		calendar.set(Calendar.YEAR, date_split[0]);
		
		calendar.add(Calendar.DAY_OF_MONTH, -1);
        
		date_split[0] = calendar.get(Calendar.YEAR);
		date_split[1] = calendar.get(Calendar.MONTH)+1;
		date_split[2] = calendar.get(Calendar.DAY_OF_MONTH);

		date_db = updateDisplayDate(date_split[0], date_split[1], date_split[2]);
		if(mListener!=null) {
	        // The listener receives ACTION_PREV_MONTH_ID here, the same id as a month step back.
	        mListener.onDateSet(Datebar.ACTION_PREV_MONTH_ID, date_db);
		}    	
    }

    public void viewNextDay() {
    	String date_db = getDate();
    	int date_split[];
    	
		GregorianCalendar calendar = new GregorianCalendar();
		date_split = DateTimeTools.splitDate("yyyyMMdd", date_db);
		calendar.set(Calendar.DAY_OF_MONTH, date_split[2]);
		calendar.set(Calendar.MONTH, (date_split[1]-1));
		calendar.set(Calendar.YEAR, date_split[0]);
		
		// Adding a day rolls over month and year ends, e.g. 20241231 becomes 20250101.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
        
		date_split[0] = calendar.get(Calendar.YEAR);
		date_split[1] = calendar.get(Calendar.MONTH)+1;
		date_split[2] = calendar.get(Calendar.DAY_OF_MONTH);

		date_db = updateDisplayDate(date_split[0], date_split[1], date_split[2]);
		if(mListener!=null) {
	        mListener.onDateSet(Datebar.ACTION_NEXT_MONTH_ID, date_db);
		}    	
    }
    
    public void viewPrevMonth() {
    	String date_db = getDate();
    	int date_split[] = DateTimeTools.splitDate("yyyyMMdd", date_db);
    	
    	// Month 1 wraps to 12 of the previous year.
    	if(date_split[1]<=1) {
    		date_split[1] = 12;
    		date_split[0]--;
    	}
    	else
    		date_split[1]--;

		// The day is kept as it is and clipped to the target month by updateDisplayDate, e.g.
		// 20240331 one month back gives 20240229.
		date_db = updateDisplayDate(date_split[0], date_split[1], date_split[2]);
		if(mListener!=null) {
	        mListener.onDateSet(Datebar.ACTION_PREV_MONTH_ID, date_db);
		}    	
    }

    public void viewNextMonth() {
    	String date_db = getDate();
    	int date_split[] = DateTimeTools.splitDate("yyyyMMdd", date_db);

    	// Month 12 wraps to 1 of the next year.
    	if(date_split[1]>11) {
    		date_split[1] = 1;
    		date_split[0]++;
    	}
    	else
    		date_split[1]++;

		date_db = updateDisplayDate(date_split[0], date_split[1], date_split[2]);
		if(mListener!=null) {
	        mListener.onDateSet(Datebar.ACTION_NEXT_MONTH_ID, date_db);
		}
    }

    public void viewNextYear() {
    	String date_db = getDate();
    	int date_split[] = DateTimeTools.splitDate("yyyyMMdd", date_db);
    	
    	// 20240229 becomes 20250228 through the day clipping in updateDisplayDate.
    	date_split[0]++;

		date_db = updateDisplayDate(date_split[0], date_split[1], date_split[2]);
		if(mListener!=null) {
	        mListener.onDateSet(Datebar.ACTION_NEXT_YEAR_ID, date_db);
		}
    }

    public void viewPrevYear() {
    	String date_db = getDate();
    	int date_split[] = DateTimeTools.splitDate("yyyyMMdd", date_db);
    	
    	// The year is kept at 1 or above, because updateDisplayDate would replace a year of 0 with
    	// the current year.
    	if(date_split[0]>1)
    		date_split[0]--;

		date_db = updateDisplayDate(date_split[0], date_split[1], date_split[2]);
		if(mListener!=null) {
	        mListener.onDateSet(Datebar.ACTION_PREV_YEAR_ID, date_db);
		}
    }

    /**
     * view_status goes straight to setVisibility, so it takes View.VISIBLE, INVISIBLE or GONE;
     * unknown button ids are ignored.
     */
    public void setButtonVisibility(int button_id, int view_status) {
    	switch (button_id) {
    	case BUTTON_PREV:
    		prevMonth.setVisibility(view_status);
    		break;
    	case BUTTON_NEXT:
    		nextMonth.setVisibility(view_status);
    		break;
    	case BUTTON_DATE:
    		currentMonth.setVisibility(view_status);
    		break;
    	default:
    		;
    	}
    }

    public String resetDate() {
    	String date_db;
		// Reads today from a default-locale calendar; unlike setDate, this notifies the listener
		// with ACTION_SET_MONTH_ID and returns the new yyyyMMdd value.
		Calendar c = Calendar.getInstance(Locale.getDefault());
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		int day  = c.get(Calendar.DAY_OF_MONTH);

        date_db = updateDisplayDate(year, month, day);

        if(mListener!=null) {
            mListener.onDateSet(Datebar.ACTION_SET_MONTH_ID, date_db);					
		}
        
        return date_db;
    }
    
    public void setStep(int action_step) {
    	// Takes one of the ACTION_STEP_ values and applies from the next arrow click.
    	this.action_step = action_step;
    }
    
    public void setDateFieldText(String text) {
    	// Changes only the visible text; the tag, and so getDate and the steps, keep the previous
    	// date.
    	currentMonth.setText(text);
    }
    
	/* pause the datebar */
    public void pause() {
    	// Closes an open picker so it does not stay on screen while paused; destroy and resume
    	// have empty bodies.
    	if(dialogDatePicker!=null) dialogDatePicker.dismiss();
    	destroy();
    }
    
	/* destroy the datebar */
    public void destroy() {
    }
    
	/* resume the datebar */
    public void resume() {
    }
}
