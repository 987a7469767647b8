/*
 * Holds the calendar's colours as static ints that stay at their default of 0 until
 * setCalendarColors fills them from colour resources. Most colours come in a light value and an
 * _ON_DARK_ value. colorsLoaded tells callers whether the load has already run, so
 * setCalendarColors must be called with a Context before any field is read.
 */
package mxb.projects.wsagenda;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

public class CalendarColors {
	
	/**
	 * Light-theme values. Each one is written only by setCalendarColors.
	 */
	public static int MONTH_TEXT_COLOR_INT;
	public static int OTHER_MONTHS_TEXT_COLOR_INT;
	
	public static int CURRENT_DAY_TEXT_COLOR_INT;
	
	public static int DAY_STROKE_COLOR_SELECTED_INT;
	public static int DAY_STROKE_COLOR_INT;
	public static int CURRENT_DAY_STROKE_COLOR_INT;

	public static int DAY_SHAPE_START_COLOR_INT;
	public static int DAY_SHAPE_END_COLOR_INT;
	public static int DAY_SHAPE_END_COLOR_SELECTED_INT;
	
	public static int DAY_DETAIL_SHAPE_START_COLOR_INT;
	public static int DAY_DETAIL_SHAPE_END_COLOR_INT;

	public static int HOLIDAY_TEXT_COLOR_INT;

    public static int NO_NOTE_TEXT_COLOR_INT;
	
	public static int NOTE_AGENDA_TEXT_COLOR_INT;

	public static int DAY_EVENT_TEXT_COLOR_INT;
	
	
	
	
	/**
	 * Dark-theme counterparts. Only six exist, so the stroke, shape, note and no-note colours use
	 * a single value for both themes.
	 */
	public static int OTHER_MONTHS_TEXT_COLOR_ON_DARK_INT;
	
	public static int CURRENT_DAY_TEXT_COLOR_ON_DARK_INT;

	public static int DAY_STROKE_COLOR_ON_DARK_INT;
	
	public static int HOLIDAY_TEXT_COLOR_ON_DARK_INT;
	
	public static int MONTH_TEXT_COLOR_ON_DARK_INT;
	
	public static int DAY_EVENT_TEXT_COLOR_ON_DARK_INT;
	
	
	
	/**
	 * Set to true only as the last step of setCalendarColors. If any parse throws partway through,
	 * it stays false even though some fields already hold new values.
	 */
	public static boolean colorsLoaded = false;
	
	/**
	 * Reads each colour resource as its text form and converts it back to an int with
	 * Color.parseColor. Color.parseColor throws IllegalArgumentException if a resource's text is
	 * not a colour it recognises.
	 */
	public static void setCalendarColors(Context c) {
		Resources res = c.getResources();
		OTHER_MONTHS_TEXT_COLOR_INT = Color.parseColor(res.getString(R.color.calendar_out_month_text_color));
		OTHER_MONTHS_TEXT_COLOR_ON_DARK_INT = Color.parseColor(res.getString(R.color.calendar_out_month_text_color_dark));

		MONTH_TEXT_COLOR_INT = Color.parseColor(res.getString(R.color.calendar_month_text_color));
		MONTH_TEXT_COLOR_ON_DARK_INT = Color.parseColor(res.getString(R.color.calendar_month_text_color_dark));

		CURRENT_DAY_TEXT_COLOR_INT = Color.parseColor(res.getString(R.color.static_text_color));
		CURRENT_DAY_TEXT_COLOR_ON_DARK_INT = Color.parseColor(res.getString(R.color.static_text_color_dark));

		// The pairing is reversed here compared with the other pairs: the light value comes from
		// the resource ending in _light, and the dark value comes from the resource with no
		// suffix.
		HOLIDAY_TEXT_COLOR_INT = Color.parseColor(res.getString(R.color.calendar_sunday_text_color_light));
		HOLIDAY_TEXT_COLOR_ON_DARK_INT = Color.parseColor(res.getString(R.color.calendar_sunday_text_color));

		
		
		DAY_STROKE_COLOR_INT = Color.parseColor(res.getString(R.color.button_shape_calendar_day_color));
		DAY_STROKE_COLOR_ON_DARK_INT = Color.parseColor(res.getString(R.color.button_shape_calendar_day_color_dark));

		CURRENT_DAY_STROKE_COLOR_INT = Color.parseColor(res.getString(R.color.button_shape_calendar_day_color_current));
		DAY_STROKE_COLOR_SELECTED_INT = Color.parseColor(res.getString(R.color.button_shape_calendar_day_color_selected));
		
		DAY_SHAPE_START_COLOR_INT = Color.parseColor(res.getString(R.color.button_shape_calendar_day_startColor));

		DAY_SHAPE_END_COLOR_INT = Color.parseColor(res.getString(R.color.button_shape_calendar_day_endColor));
		DAY_SHAPE_END_COLOR_SELECTED_INT = Color.parseColor(res.getString(R.color.button_shape_calendar_day_endColor_selected));
		
		DAY_DETAIL_SHAPE_START_COLOR_INT = Color.parseColor(res.getString(R.color.button_shape_calendar_day_detail_startColor));
		DAY_DETAIL_SHAPE_END_COLOR_INT = Color.parseColor(res.getString(R.color.button_shape_calendar_day_detail_endColor));
		
		
		DAY_EVENT_TEXT_COLOR_INT = Color.parseColor(res.getString(R.color.calendar_day_events_text));
		DAY_EVENT_TEXT_COLOR_ON_DARK_INT = Color.parseColor(res.getString(R.color.calendar_day_events_text_dark));
		
		NO_NOTE_TEXT_COLOR_INT = Color.parseColor(res.getString(R.color.list_giorni_row_nessuna_nota_presente_textColor));
		
		NOTE_AGENDA_TEXT_COLOR_INT = Color.parseColor(res.getString(R.color.calendar_note_text_color));
		

		// Kept after every assignment, so a true value means every field above was parsed.
		colorsLoaded = true;
	}
	

}
