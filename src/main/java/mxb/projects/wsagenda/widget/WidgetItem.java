/*
 * Plain data holder for one widget cell: date and weekday text, events and note, a cell bitmap,
 * font size, colors and display flags. It also holds an extra entry and two shifts, each with a
 * name, times and a color.
 */
package mxb.projects.wsagenda.widget;

import android.graphics.Bitmap;

public class WidgetItem {
	
	public int id;
	
	public String date;
	public String day;
	public String dayOfWeek;
	
	public String events;
	public String note;
	
	public Bitmap cellBitmap;
	public int eventsNumber;
	
	public float fontSize;
	public int minutiPermesso;
	public int malattiaFlag;
	
	public String eventsTextColor;
	public String dayTextColor;
	
	public boolean isCurrentDay;
	public boolean isSelectedDay;
	public boolean isOvertime;
	public boolean isAlarmOn;
	public boolean isHoliday;
	
	public String extraNome;
	public String extraOraDa;
	public String extraOraA;
	
	public String shift1Name;
	public String shift1OraDa;
	public String shift1OraA;
	public String shift1Color;
	
	public String shift2Name;
	public String shift2OraDa;
	public String shift2OraA;
	public String shift2Color;

	
	/**
	 * Zeroes the counters and clears all five flags and the bitmap; strings stay null and fontSize
	 * stays 0.
	 */
	public WidgetItem()
	{
		id = 0;
		
		eventsNumber = 0;
		minutiPermesso = 0;
		malattiaFlag = 0;
		
		isCurrentDay = false;
		isSelectedDay = false;
		isOvertime = false;
		isAlarmOn = false;
		isHoliday = false;
		
		cellBitmap = null;
	}

}
