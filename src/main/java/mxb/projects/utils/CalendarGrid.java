/*
 * Builds the list of day cells for a month calendar view. The constructor records today's
 * day-of-month and the month and year treated as selected, then fills the list once; the getters
 * afterwards only read it. Cells run from the tail of the previous month, through each day of the
 * shown month, to the head of the next. Each cell carries a kind that marks it as another month's
 * day, today, an ordinary day or a holiday. Index-based getters expose each cell, and the first
 * and last cell dates as yyyyMMdd strings.
 */
package mxb.projects.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarGrid { 
	private static final String tag = "CalendarGrid";
	
	/**
	 * Pattern for the day-month-year strings built from cells, given to
	 * DateTimeTools.convert_data_format before the yyyyMMdd target pattern.
	 */
	public final static String FORMAT_DATE_FOR_INT_CONVERSION = "d-MM-yyy";
	
	/**
	 * Strings returned by getKindString for the matching KIND_ values below; they also appear
	 * inside getTagString results.
	 */
	public static final String COLOR_KIND_OTHER_MONTHS = "OTHER";
	public static final String COLOR_KIND_CURRENT_DAY = "DAY";
	public static final String COLOR_KIND_CURRENT_MONTH = "MONTH";
	public static final String COLOR_KIND_HOLIDAY = "HOLY";
	
	/**
	 * Cell kinds stored in CalendarGridData.kind; getKind returns -1 instead for an index outside
	 * the list.
	 */
	public final static int KIND_OTHER_MONTHS = 0;
	public final static int KIND_CURRENT_DAY  = 1;
	public final static int KIND_CURRENT_MONTH = 2;
	public final static int KIND_HOLIDAY = 3;
	
	private List<CalendarGridData> dayList;
	
	/**
	 * One grid cell; month is 1-based (1 = January) in every cell, unlike Calendar's 0-based
	 * months.
	 */
	static class CalendarGridData {
		int day;
		int month;
		int year;
		int kind;
	}
	
	private String grid_date_start;
	private String grid_date_end;

    /**
     * Added to a 0-based month to get the 1-based month, and to loop indexes to get 1-based day
     * numbers.
     */
    private final static int DAY_OFFSET = 1;

	/**
	 * start_with_day follows Calendar's weekday numbering (1 = Sunday, 2 = Monday) and picks the
	 * first column; mm is a 1-based month.
	 */
	private final int start_with_day;
	private final int mm;
	private final int yy;
	/**
	 * Value 4 drops the leading and trailing cells of neighbouring months, leaving only the
	 * month's own days.
	 */
	private int calendarType;

    private final Context context;

	private int currentDayOfMonth;

	public int getCurrentDayOfMonth() {
		return currentDayOfMonth;
	}

	private void setCurrentDayOfMonth(int currentDayOfMonth) {
		this.currentDayOfMonth = currentDayOfMonth;
	}
	
	/**
	 * 1-based month and year compared with mm and yy to decide whether today's day number gets
	 * KIND_CURRENT_DAY.
	 */
	private int currentMonth_selected = 0;
	private int currentYear_selected = 0;

    public CalendarGrid(Context context, int calendarType, int mm, int yy, int start_with_day) {
		this.start_with_day = start_with_day;
		this.mm = mm;
		this.yy = yy;
		
		this.calendarType = calendarType;

        this.context = context;
		
		// Only the day of month comes from the clock here, and the selected month and year are
		// also today's, so today's cell is highlighted when the grid shows the current month.
		Calendar calendar = Calendar.getInstance();
		setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));

		this.currentMonth_selected 	= calendar.get(Calendar.MONTH)+1;
		this.currentYear_selected  	= calendar.get(Calendar.YEAR);
		
		getCalendarMonth();
	}
	
	public CalendarGrid(Context context, int calendarType, int mm, int yy, int start_with_day, int day_selected, int month_selected, int year_selected) {
		this.start_with_day = start_with_day;
		this.mm = mm;
		this.yy = yy;
		
		this.calendarType = calendarType;
		
		this.context = context;

		Calendar calendar = Calendar.getInstance();
		// Today's day number still comes from the clock while month and year come from the
		// arguments, so the highlighted cell is today's day number inside the given month and
		// year.
		setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
		
		this.currentMonth_selected = month_selected;
		this.currentYear_selected = year_selected;
		
		getCalendarMonth();
	}

    /**
     * Rebuilds dayList from scratch, then derives grid_date_start and grid_date_end from its first
     * and last cells.
     */
    private void getCalendarMonth() {
        int currentMonth = this.mm - 1;			// 0 = JAN
        int d = DateTimeTools.getNumberOfDaysOfMonth(currentMonth + DAY_OFFSET, this.yy);		// giorni del mese in corso
        int daysLastMonth = 0;					// calcolo giorni mese precedente

        CalendarGridData data;
        dayList = new ArrayList<CalendarGridData>();

        GregorianCalendar cal = new GregorianCalendar(this.yy, currentMonth, 1);

        int lastMonth;
        int lastYear;
        int nextMonth;
        int nextYear;
        // Neighbouring months stay 0-based here; December steps the year for the next month and
        // January steps it back for the previous one.
        if (currentMonth == 11) {
            lastMonth 	= currentMonth - 1;		// 10 = NOV
            daysLastMonth = DateTimeTools.getNumberOfDaysOfMonth(lastMonth + DAY_OFFSET, this.yy); // giorni mese precedente
            nextMonth 	= 0;					// 0 = JAN
            lastYear 	= this.yy;
            nextYear 	= this.yy + 1;
        } else if (currentMonth == 0) {
            lastMonth 	= 11;					// 11 = DEC
            lastYear 	= this.yy - 1;
            nextYear 	= this.yy;
            daysLastMonth = DateTimeTools.getNumberOfDaysOfMonth(12, lastYear);	// dicembre
            nextMonth 	= 1;					// 1 = FEB
        } else {
            lastMonth 	= currentMonth - 1;
            nextMonth 	= currentMonth + 1;
            nextYear 	= this.yy;
            lastYear 	= this.yy;
            daysLastMonth = DateTimeTools.getNumberOfDaysOfMonth(lastMonth + DAY_OFFSET, this.yy); // giorni mese precedente
        }

        // DAY_OF_WEEK minus 1 gives 0 for Sunday to 6 for Saturday; subtracting start_with_day - 1
        // yields the column of the 1st. Example: a month starting on Wednesday (4) with
        // start_with_day 2 gives 4 - 1 - 1 = 2 leading cells.
        int currentWeekDay 		= cal.get(Calendar.DAY_OF_WEEK) - 1;
        currentWeekDay -= (this.start_with_day - 1);

		/* se lunedì è il primo giorno della settimana, sabato sarà il settimo
		 * se domenica è il giorno iniziale si avrà un valore di -1, si pone 6 in modo che si visualizzi il resto
		 *  */
        int countDays = currentWeekDay == -1 ? 6 : currentWeekDay;
		// con calendarType 4 non visualizzo i giorni precedenti
        if (this.calendarType != 4) {
            // Fills the columns before the 1st with the last days of the previous month: with a
            // 30-day previous month and 2 leading cells, day = 30 - 2 + 1 + i gives 29 and 30.
            for (int i = 0; i < countDays; i++) {
                data = new CalendarGridData();
                data.day = daysLastMonth - countDays + DAY_OFFSET + i;
                data.month = lastMonth + DAY_OFFSET;
                data.year = lastYear;
                data.kind = KIND_OTHER_MONTHS;

                dayList.add(data);
            }
        }
        for (int i = 1; i <= d; i++) {
            data = new CalendarGridData();
            // Today's cell needs a matching day number plus selected month and year equal to the
            // shown ones; every other day is checked with DateTimeTools.isHoliday on its own
            // calendar instance.
            if (i == getCurrentDayOfMonth() && this.currentMonth_selected-1 == currentMonth && this.currentYear_selected == this.yy) {

                data.day = i;
                data.month = currentMonth + DAY_OFFSET;
                data.year = this.yy;
                data.kind = KIND_CURRENT_DAY;

                dayList.add(data);
            } else {
                data.day = i;
                data.month = currentMonth + DAY_OFFSET;
                data.year = this.yy;
                cal = new GregorianCalendar(this.yy, currentMonth, i);
                data.kind = DateTimeTools.isHoliday(context, cal) ? KIND_HOLIDAY : KIND_CURRENT_MONTH;

                dayList.add(data);
            }
        }

		/* con calendarType 4 non visualizzo i giorni successivi;
		 * altrimenti si completa l'ultima settimana (la condizione è ricalcolata ad ogni giro) */
        if (this.calendarType != 4) {
            // Adds next-month days until the size is a multiple of 7. With 33 cells, 33 % 7 = 5;
            // one cell makes 34 (6), a second makes 35 (0), and the loop stops at i = 2, so days 1
            // and 2 are added. A size already divisible by 7 adds nothing.
            for (int i = 0; i < dayList.size() % 7; i++) {
                data = new CalendarGridData();
                data.day = i + DAY_OFFSET;
                data.month = nextMonth + 1;
                data.year = nextYear;
                data.kind = KIND_OTHER_MONTHS;
                dayList.add(data);
            }
        }

        // The first and last cells, possibly from neighbouring months, give the range the grid
        // covers; each is formatted as day-month-year and converted to yyyyMMdd.
        int s = dayList.size() - 1;
        grid_date_start = DateTimeTools.convert_data_format(dayList.get(0).day + "-" + dayList.get(0).month + "-" + dayList.get(0).year, FORMAT_DATE_FOR_INT_CONVERSION, "yyyyMMdd");
        grid_date_end = DateTimeTools.convert_data_format(dayList.get(s).day + "-" + dayList.get(s).month + "-" + dayList.get(s).year, FORMAT_DATE_FOR_INT_CONVERSION, "yyyyMMdd");
	}
	
	/**
	 * Takes a 0-based month, turns it into a 1-based number and reformats it from the MM pattern
	 * to MMM, the abbreviated month name.
	 */
	public static String getMonthAsString(int i) {
		return DateTimeTools.convert_data_format((i + 1) + "", "MM", "MMM");
	}
	
	/**
	 * Gives today's day when the grid shows the selected month and year, otherwise the 1st of the
	 * shown month, as yyyyMMdd.
	 */
	public String getCurrentDateDatabase() {
		int day = 1;
		if (this.currentMonth_selected == this.mm && this.currentYear_selected == this.yy) {
			day = this.currentDayOfMonth;
		}
		
		return DateTimeTools.convert_data_format(day + "-" + this.mm + "-" + this.yy, FORMAT_DATE_FOR_INT_CONVERSION, "yyyyMMdd");
	}
	
	/**
	 * Index getters return -1 when the list is missing or i is past the end; a negative i reaches
	 * ArrayList.get and throws.
	 */
	public int getDay(int i) {
		return (dayList!=null) ? ((i<dayList.size()) ? dayList.get(i).day : -1) : -1;
	}
	
	public int getMonth(int i) {
		return (dayList!=null) ? ((i<dayList.size()) ? dayList.get(i).month : -1) : -1;
	}
	
	public int getYear(int i) {
		return (dayList!=null) ? ((i<dayList.size()) ? dayList.get(i).year : -1) : -1;
	}
	
	public int getKind(int i) {
		return (dayList!=null) ? ((i<dayList.size()) ? dayList.get(i).kind : -1) : -1;
	}
	
	/**
	 * Returns null for any kind without a matching constant, including the -1 returned for an
	 * out-of-range index.
	 */
	public String getKindString(int i) {
		String color = null;
		switch(getKind(i)) {
			case KIND_OTHER_MONTHS:
				color = CalendarGrid.COLOR_KIND_OTHER_MONTHS;
				break;
				
			case KIND_CURRENT_DAY:
				color = CalendarGrid.COLOR_KIND_CURRENT_DAY;
				break;
				
			case KIND_CURRENT_MONTH:
				color = CalendarGrid.COLOR_KIND_CURRENT_MONTH;
				break;
				
			case KIND_HOLIDAY:
				color = CalendarGrid.COLOR_KIND_HOLIDAY;
				break;
		}		
		
		return color;
	}
	
	/**
	 * Builds day-KIND-month-year with the month as an abbreviated name, for example 5-HOLY-
	 * followed by the abbreviation and year; null when the index has no kind.
	 */
	public String getTagString(int i) {
		String result = null;
		
		String color = getKindString(i);
		if (!TextUtils.isEmpty(color)) {
			result = 
					getDay(i) +
					"-" +
					color +
					"-" +
					getMonthAsString(getMonth(i) - 1) +
					"-" +
					getYear(i);
		}
		
		return result;
	}
	
	public String getGridStartDate() {
		return grid_date_start;
	}
	
	public String getGridEndDate() {
		return grid_date_end;
	}
	
	/**
	 * Past the end it returns the last cell instead of null; null only when the list is missing.
	 */
	public CalendarGridData getList(int i) {
		return (dayList!=null) ? ((i<dayList.size()) ? dayList.get(i) : dayList.get(dayList.size()-1)) : null;
	}

	/**
	 * Formats the cell's date as yyyyMMdd through DateTimeTools.getDate, or returns null when the
	 * position is past the end.
	 */
	public String getDate(int position) {
		return (dayList!=null) ? ((position < dayList.size()) ? DateTimeTools.getDate(dayList.get(position).day, dayList.get(position).month, dayList.get(position).year, "yyyyMMdd") : null) : null;
	}
	
	public int size() {
		return (dayList!=null) ? dayList.size() : 0;
	}
}
