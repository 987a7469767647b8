/*
 * Keeps a from/to date range in two TextViews, each showing a formatted date as text and holding
 * the same date as a yyyyMMdd string in its tag, which every read and range check uses. Clicking a
 * date opens a DatePickerDialog whose result goes through updateDisplayDate. The month buttons and
 * viewCurrentYear instead clear both tags and then write the first and last day of a period.
 * updateDisplayDate fills missing parts from today, rejects any range where from is not strictly
 * before to, shows a toast on rejection, and otherwise writes text and tag. An optional listener
 * is told of accepted picks and of period jumps.
 */
package mxb.projects.wsagenda.menubar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.R;

/**
 * Managing date selection (from - to) for two dates, showing a {@link TextView} with the date display format
 * {@link DateTimeTools.FORMAT_DATE_DISPLAY_SHORT}<br>
 * <br>
 * Buttons for prev/next month and current month.
 * 
 */
public class Datebar2x {

	public static final String tag = "Datebar2x";

	// ==============================================================================================
	// -------------------------------------------------------------
	// -------------------------------------------- Layout - interface
	private final TextView dateFrom, dateTo;
	/**
	 * Identifies the from date in every res_id parameter; the if/else branches treat any other
	 * value as the to date.
	 */
	public static final int DATA_DA_ID = 1;
	public static final int DATA_A_ID = 2;

	private final ImageView prevMonth, nextMonth, currentMonth;
	/**
	 * Ids accepted by setButtonVisibility.
	 */
	public static final int BUTTON_PREV = 10;
	public static final int BUTTON_NEXT = 11;
	public static final int BUTTON_CURRENT = 12;

	// --------------------------------------------------
	private final Context context;

	/**
	 * Which date the open picker edits: set before the dialog is shown and read back in
	 * mDateSetListener when a date is picked.
	 */
	int current_date_textView_id;
	/**
	 * Replaced on each start_DatePickerDialog call and kept only so pause can dismiss it.
	 */
	DatePickerDialog dialogDatePicker;

	OnDatebar2xEventListener mListener;
	/**
	 * Affects only the displayed text; tags stay yyyyMMdd whatever this holds.
	 */
	private String dateFormatTemplate = DateTimeTools.FORMAT_DATE_DISPLAY_SHORT;
	/**
	 * Day offset applied to today when a date has missing parts. A negative value moves a missing
	 * from date back, and a positive one moves a missing to date forward. With the default -30 and
	 * no dates given, from becomes today minus 30 days and to stays today.
	 */
	private int days_period = -30;

	// ----------------------------------------------------------------------------------------------------

	public Datebar2x(Context context, Activity activity, String default_date_from, String default_date_to) {
		this.context = context;

		dateFrom = (TextView)activity.findViewById(R.id.datebar2x_from);
		dateFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_DatePickerDialog(DATA_DA_ID);
			}
		});

		dateTo = (TextView)activity.findViewById(R.id.datebar2x_to);
		dateTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_DatePickerDialog(DATA_A_ID);
			}
		});

		prevMonth = (ImageView)activity.findViewById(R.id.datebar2x_prevMonth);
		prevMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three month buttons pass the from date as the reference, so the new month
				// follows from, not to.
				viewPrevMonth(DATA_DA_ID);
			}
		});

		nextMonth = (ImageView)activity.findViewById(R.id.datebar2x_nextMonth);
		nextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNextMonth(DATA_DA_ID);
			}
		});

		currentMonth = (ImageView)activity.findViewById(R.id.datebar2x_currentMonth);
		currentMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewCurrentMonth();
			}
		});

		// -------------------------------------------
		setDate(DATA_DA_ID, default_date_from);
		// "From" must be set first. While the "to" tag is still null, the "from" check is skipped;
		// then "to" is checked against the "from" just stored.
		// If "to" is rejected, it is stored anyway without the check, so both tags are always set.
		if (setDate(DATA_A_ID, default_date_to) == null) {
			Object from = dateFrom.getTag();
			dateFrom.setTag(null);
			setDate(DATA_A_ID, default_date_to);
			dateFrom.setTag(from);
		}

	}

	/**
	 * May be left null; every notification checks for null first.
	 */
	public void setDatebar2xEventListener(OnDatebar2xEventListener eventListener) {
		mListener = eventListener;
	}

	// -----------------------------------------------------------------------------------------------------
	// ---------------- DATE PICKER DIALOG
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months count from zero, so one is added. The listener runs only when the
			// range check accepts the date, so a rejected pick changes neither view nor listener.
			String data = updateDisplayDate(current_date_textView_id, year, monthOfYear + 1, dayOfMonth);
			if (data != null && mListener != null)
				mListener.onDateSet(current_date_textView_id, data);
		}
	};

	public void start_DatePickerDialog(int res_id) {
		// Needs the chosen tag to be set, which the constructor ensures.
		String day = null;
		if (res_id == DATA_DA_ID)
			day = dateFrom.getTag().toString();
		else
			day = dateTo.getTag().toString();
		// splitDate yields year, month, day; the month is lowered by one because DatePickerDialog
		// counts months from zero.
		int[] date_split = DateTimeTools.splitDate("yyyyMMdd", day);
		current_date_textView_id = res_id;
		String titolo = context.getResources().getString(R.string.calendar_select_data_comment);
		dialogDatePicker = new DatePickerDialog(context, mDateSetListener, date_split[0], date_split[1] - 1,
				date_split[2]);
		dialogDatePicker.setTitle(titolo);
		dialogDatePicker.show();
	}

	/** Missing date parts are taken from today, shifted by days_period; returns null if the range is not valid */
	private String updateDisplayDate(int res_id, int year, int month, int day) {

		// Any part at zero or below is taken from today, shifted by days_period on one side only.
		if (year <= 0 || month <= 0 || day <= 0) {
			GregorianCalendar calendar = new GregorianCalendar();
			if (res_id == DATA_DA_ID && days_period < 0)
				calendar.add(Calendar.DATE, days_period);
			else if (res_id == DATA_A_ID && days_period > 0)
				calendar.add(Calendar.DATE, days_period);
			if (day <= 0)
				day = calendar.get(Calendar.DATE);
			if (month <= 0)
				month = calendar.get(Calendar.MONTH) + 1;
			if (year <= 0)
				year = calendar.get(Calendar.YEAR);
		}

		// The same d-M-y string is converted twice: once for display, once into the yyyyMMdd form
		// stored in the tag.
		String date = DateTimeTools.convert_data_format(day + "-" + month + "-" + year, "d-MM-yyy", dateFormatTemplate);
		String dateDb = DateTimeTools.convert_data_format(day + "-" + month + "-" + year, "d-MM-yyy", "yyyyMMdd");

		// yyyyMMdd numbers sort in date order, so integer comparison decides order. Equal dates
		// are rejected too: a from on the 10th against a to on the 10th of the same month fails.
		String date_ok = dateDb;
		// Skipped while the other tag is null; the constructor and resetTags rely on this to write
		// a pair without cross-checks.
		if (res_id == DATA_DA_ID && dateTo.getTag() != null
				&& Integer.parseInt(dateDb) >= Integer.parseInt(dateTo.getTag().toString()))
			date_ok = null;
		if (res_id == DATA_A_ID && dateFrom.getTag() != null
				&& Integer.parseInt(dateFrom.getTag().toString()) >= Integer.parseInt(dateDb))
			date_ok = null;

		if (date_ok != null) {
			if (res_id == DATA_DA_ID) {
				dateFrom.setText(date);
				dateFrom.setTag(dateDb);
			} else {
				dateTo.setText(date);
				dateTo.setTag(dateDb);
			}
		} else {
			// On rejection nothing is written and null is returned.
			Toast.makeText(context, context.getResources().getString(R.string.projection_turni_alert_date), Toast.LENGTH_SHORT).show();
		}

		return date_ok;
	}

	/** restituisce formato yyyyMMdd */
	public String getDate(int res_id) {
		// Throws if the tag is null, which happens only between resetTags and the next setDate.
		return res_id == DATA_DA_ID ? dateFrom.getTag().toString() : dateTo.getTag().toString();
	}

	/** formato data: yyyyMMdd */
	public String setDate(int res_id, String date_db) {

		int[] date_int = { 0, 0, 0 };
		// Null or strings shorter than 8 characters leave all parts at zero, so the date becomes
		// today shifted by days_period.
		if (date_db != null && date_db.length() >= 8)
			date_int = DateTimeTools.splitDate("yyyyMMdd", date_db);

		return updateDisplayDate(res_id, date_int[0], date_int[1], date_int[2]);

	}

	/**
	 * Only affects later setDate calls with missing parts; the shown dates are not redrawn.
	 */
	public void setDaysPeriod(int days) {
		days_period = days;
	}

	/** default is DateTimeTools.FORMAT_DATE_DISPLAY_SHORT */
	public void setDateFormat(String date_format) {
		dateFormatTemplate = date_format;
		// Re-applies the stored dates so the text uses the new format. The stored pair already
		// satisfies from before to, so both pass the range check.
		setDate(DATA_DA_ID, getDate(DATA_DA_ID));
		setDate(DATA_A_ID, getDate(DATA_A_ID));
	}

	public void setDateTextColor(int color) {
		dateFrom.setTextColor(color);
		dateTo.setTextColor(color);
	}

	// ------------------------------------------------------------------------------------
	// --------------------------- PREV - CURRENT - NEXT MONTH
	public void viewPrevMonth(int res_id) {

		String day = null;
		if (res_id == DATA_DA_ID)
			day = dateFrom.getTag().toString();
		else
			day = dateTo.getTag().toString();

		// Both tags are cleared so the new from is not checked against the old to, which may fall
		// before the new month. The reference date is read before this, because clearing loses it.
		resetTags();

		Calendar cal = DateTimeTools.getDateFromString("yyyyMMdd", day, null);
		// Standard Calendar arithmetic rolls the year back when moving before January.
		cal.add(Calendar.MONTH, -1);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		day = DateTimeTools.getDate(1, month, year, "yyyyMMdd");
		setDate(DATA_DA_ID, day);
		// The last day of the month becomes the to date. For example, February gets 28 or 29
		// depending on the year.
		day = DateTimeTools.getDate(DateTimeTools.getNumberOfDaysOfMonth(month, year), month, year, "yyyyMMdd");
		setDate(DATA_A_ID, day);
		// The listener receives res_id and the last day of the new month, not the first.
		if (mListener != null)
			mListener.onDateSet(res_id, day);

	}

	public void viewNextMonth(int res_id) {

		String day = null;
		if (res_id == DATA_DA_ID)
			day = dateFrom.getTag().toString();
		else
			day = dateTo.getTag().toString();

		resetTags();

		Calendar cal = DateTimeTools.getDateFromString("yyyyMMdd", day, null);
		// Same steps one month forward; from December, Calendar.add moves to January of the next
		// year.
		cal.add(Calendar.MONTH, 1);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		day = DateTimeTools.getDate(1, month, year, "yyyyMMdd");
		setDate(DATA_DA_ID, day);
		day = DateTimeTools.getDate(DateTimeTools.getNumberOfDaysOfMonth(month, year), month, year, "yyyyMMdd");
		setDate(DATA_A_ID, day);
		if (mListener != null)
			mListener.onDateSet(res_id, day);

	}

	public void viewCurrentMonth() {

		// Sets the range to the first and last day of today's month.
		String day = DateTimeTools.getCurrentDate("yyyyMMdd");

		resetTags();

		Calendar cal = DateTimeTools.getDateFromString("yyyyMMdd", day, null);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		day = DateTimeTools.getDate(1, month, year, "yyyyMMdd");
		setDate(DATA_DA_ID, day);
		day = DateTimeTools.getDate(DateTimeTools.getNumberOfDaysOfMonth(month, year), month, year, "yyyyMMdd");
		setDate(DATA_A_ID, day);
		// Always reports DATA_DA_ID with the last day of the month.
		if (mListener != null)
			mListener.onDateSet(DATA_DA_ID, day);

	}

	public void viewCurrentYear() {

		String day = DateTimeTools.getCurrentDate("yyyyMMdd");

		resetTags();

		Calendar cal = DateTimeTools.getDateFromString("yyyyMMdd", day, null);
		int year = cal.get(Calendar.YEAR);
		// Sets the range to the whole current year, from January 1 to the last day of December.
		day = DateTimeTools.getDate(1, 1, year, "yyyyMMdd");
		setDate(DATA_DA_ID, day);
		day = DateTimeTools.getDate(DateTimeTools.getNumberOfDaysOfMonth(12, year), 12, year, "yyyyMMdd");
		setDate(DATA_A_ID, day);
		if (mListener != null)
			mListener.onDateSet(DATA_DA_ID, day);

	}

	/**
	 * Leaves both tags null, so callers must write both dates right after.
	 */
	private void resetTags() {
		dateFrom.setTag(null);
		dateTo.setTag(null);
	}

	// ------------------------------------------------------------------------------------
	public void setButtonVisibility(int button_id, int view_status) {
		// view_status is passed straight to View.setVisibility; ids with no case are ignored.
		switch (button_id) {
			case BUTTON_CURRENT:
				currentMonth.setVisibility(view_status);
				break;
			case BUTTON_NEXT:
				nextMonth.setVisibility(view_status);
				break;
			case BUTTON_PREV:
				prevMonth.setVisibility(view_status);
				break;
		}
	}


	// =======================================================================================
	// ---------------- BEGIN - END SECTION - onPause/onResume
	public void pause() {

		// Only a dialog that was created at least once is dismissed.
		if (dialogDatePicker != null)
			dialogDatePicker.dismiss();
		destroy();
	}

	public void destroy() {

	}

	public void resume() {

	}


}
