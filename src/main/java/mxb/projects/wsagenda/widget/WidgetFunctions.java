/*
 * Builds and refreshes the agenda's home-screen widgets as RemoteViews. Its month, week, day-notes
 * and record-note variants are drawn from the same pipeline. update() decides which date to show,
 * loadData() queries the content provider day by day into WidgetItem cells, createCalendarView()
 * turns those cells into a grid of week rows with a click broadcast per cell, and update() then
 * wires the activity-launching PendingIntents and pushes the views to AppWidgetManager. Static
 * fields (current layout, provider class, last shown date, last clicked cell, background color and
 * first weekday) are shared by every instance and every widget type, so they carry state from one
 * update call to the next. The static helpers map widget type ids to provider classes, layouts,
 * cell layouts and grid lengths, choose between five-row and six-row month layouts, draw cell
 * bitmaps, and broadcast update requests to installed widgets.
 */
package mxb.projects.wsagenda.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import mxb.projects.utils.ConversionTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.NotificationTools;
import mxb.projects.wsagenda.AudiofilePickerActivity;
import mxb.projects.wsagenda.Dedicated;
import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.MainActivity;
import mxb.projects.wsagenda.NotaRapidaLayout;
import mxb.projects.wsagenda.PrioritaData;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.TurniData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class WidgetFunctions {

	private static final String tag="WidgetFunctions";
	/**
	 * One distinct action per calendar cell, indexed by cell position. PendingIntent.getBroadcast
	 * matches intents by action, data and component, not extras, so a shared action with request
	 * code 0 and FLAG_UPDATE_CURRENT would leave every cell carrying the extras of the last cell
	 * built. The 42 entries match WIDGET_EXTENDED_LEN, the longest grid.
	 */
	private static final String[] ACTION_VIEW_NOTE={"day1","day2","day3","day4","day5","day6","day7","day8",
			"day9","day10","day11","day12","day13","day14","day15","day16","day17","day18","day19","day20",
			"day21","day22","day23","day24","day25","day26","day27","day28","day29","day30","day31","day32",
			"day33","day34","day35","day36","day37","day38","day39","day40","day41","day42"};
	private static final String ACTION_PREV_MONTH="prevMonth";
	private static final String ACTION_THIS_MONTH="thisMonth";
	private static final String ACTION_NEXT_MONTH="nextMonth";
	private static final String ACTION_START_CALENDAR="start_Calendar";
	private static final String ACTION_START_LIST_NOTE="start_ListNote";
	private static final String ACTION_EDIT_NOTE="start_EditNote";
	private static final String ACTION_ADD_NOTE="start_AddNote";
	public static final String ACTION_REFRESH="refresh";
	public static final String ACTION_REFRESH_FROM_ACTIVITY="MainActivity";
	public static final String ACTION_SELECT_DAY = "mxb.projects.wsagenda.SELECTED_DAY";
	/**
	 * Background color string from preferences, stored statically by update(). loadData() reads it
	 * for the week widgets, so update() must have run in this process before loadData() computes
	 * week day colors.
	 */
	private static String BG_COLOR; 
	/**
	 * First day of the week from preferences; update() only tests it against 2, where the header
	 * labels are rotated by one.
	 */
	private static int START_WITH_DAY=1; 
	public static final String EXTRA_ITEM = "mxb.projects.wsagenda.EXTRA_ITEM";
	public static final String WIDGET_TYPE_ITEM = "mxb.projects.wsagenda.WIDGET_TYPE_ITEM";
	public static final String WIDGET_IDS_KEY = "mxb.projects.wsagenda.mywidgetproviderwidgetids";
	public static final String WIDGET_ACTIVITY_KEY = "mxb.projects.wsagenda.mywidgetproviderwidgetactivity";
	public static final String WIDGET_DAY_KEY = "mxb.projects.wsagenda.mywidgetproviderwidgetdays";
	public static final String WIDGET_DATA_KEY = "mxb.projects.wsagenda.mywidgetproviderwidgetdata";
	public static final String WIDGET_ID_KEY = "mxb.projects.wsagenda.mywidgetproviderwidgetcustomid";
	public static final String WIDGET_LAST_CELL_KEY = "mxb.projects.wsagenda.mywidgetproviderwidgetlastcell";
	public static final String CURRENT_DAY_ITEM = "mxb.projects.wsagenda.CURRENT_DAY_ITEM";
	public static final String CURRENT_MILLIS_ITEM = "mxb.projects.wsagenda.CURRENT_MILLIS_ITEM";
	public static final int[] WIDGETS={7,8,35,42,5,1};
	/**
	 * Type ids and grid lengths are separate constants even where the numbers coincide:
	 * WIDGET_EXTENDED and WIDGET_EXTENDED_LEN are both 42, but WIDGET_EXTENDED_5W is 36 while its
	 * length is 35. getCalendarLength() converts an id into a cell count; do not use an id as a
	 * length.
	 */
	public static final int WIDGET_RECORD_NOTE=1,WIDGET_ONE_WEEK=7,WIDGET_ONE_WEEK_BIG=8,WIDGET_EXTENDED=42,WIDGET_EXTENDED_5W=36,WIDGET_THIS_MONTH=35,
			WIDGET_EXTENDED_LEN=42,WIDGET_LARGE=43,WIDGET_LARGE_5W=37, WIDGET_DAY_NOTES=5, WIDGET_ONE_WEEK_LEN=7, WIDGET_THIS_MONTH_LEN=35, WIDGET_EXTENDED_5W_LEN=35;
	/**
	 * Layout resource of the most recently constructed instance, static so the next constructor
	 * can tell whether the layout changed; update() may also replace it when it switches between
	 * five-row and six-row month layouts.
	 */
	private static int layoutId=0;
	/**
	 * Provider class given to the latest constructor; used as the broadcast target for the month
	 * navigation buttons and the list click template, and for updating all instances by
	 * ComponentName.
	 */
	private static Class widgetProviderClass;
	/**
	 * yesterday holds the date of the previous update, used to notice that the day has rolled
	 * over; last_date is the date shown by the last update, reused when no day is chosen and
	 * compared to spot a month change.
	 */
	private static String yesterday=null,last_date=null;
	/**
	 * Grid index of the last clicked cell, or -1 when there was no click or the layout changed; a
	 * second click on the same index opens the day list.
	 */
	private static int last_idx=-1;
	/**
	 * Starts true so the first update builds the calendar; set false only when the constructor
	 * sees the same layout as the previous instance, and set true again by update() on a layout or
	 * month change.
	 */
	boolean layoutIsChanged=true;
	private Context context; 
	private Functions F=null;
	private MyPreferences Pref=null;
	private String current_date=null;
	/**
	 * SELECTED_GRIDCELL keeps the index returned by createCalendarView(), so a click on a rebuilt
	 * layout can fall back to the selected cell.
	 */
	private int SELECTED_GRIDCELL=0, widgetType;
	
	/**
	 * The widget type is derived from the layout when it is one of the two five-row layouts,
	 * because those share a provider with their six-row twins and the caller's type may name the
	 * six-row one. Comparing layoutId with the static value before overwriting it decides whether
	 * update() must rebuild the calendar.
	 */
	public WidgetFunctions(Context ctx, Class widgetProviderClass, int layoutId, int widgetType){
		context=ctx;
		if(WidgetFunctions.layoutId==layoutId){
			layoutIsChanged=false;
		}
		WidgetFunctions.layoutId=layoutId;
		WidgetFunctions.widgetProviderClass=widgetProviderClass;
		F=new Functions(context);
		Pref=new MyPreferences(context);
		if(layoutId==R.layout.widgetextended_5w_layout){
			this.widgetType=WidgetFunctions.WIDGET_EXTENDED_5W;
		}else if(layoutId==R.layout.widgetlarge_5w_layout){
			this.widgetType=WidgetFunctions.WIDGET_LARGE_5W;
		}else{
			this.widgetType=widgetType;
		}
	}
	
	@SuppressLint("NewApi")
	public void update(AppWidgetManager appWidgetManager, int[] appWidgetIds, Object objDay, String aChosenDay, String callerActivity) {

		Intent service_start_active_intent=null;

        if(widgetType==WIDGET_DAY_NOTES && objDay!=null){
            String[] idx_and_data=objDay.toString().split("\u00a7");
            int idx=Integer.parseInt(idx_and_data[0]); 
            
			service_start_active_intent=new Intent(context,MainActivity.class);
			service_start_active_intent.setAction(ACTION_EDIT_NOTE);
			service_start_active_intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
			service_start_active_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The data URI is built from the intent as it stands now, so it reflects the action,
			// flags, component and widget ids, but not the extras added after this line.
			service_start_active_intent.setData(Uri.parse(service_start_active_intent.toUri(Intent.URI_INTENT_SCHEME)));
			service_start_active_intent.putExtra(WIDGET_DAY_KEY, aChosenDay);
			service_start_active_intent.putExtra("callermxb.projects.wsagenda", MainActivity.WIDGET_ACTIVITY_ID);
			service_start_active_intent.putExtra("gotomxb.projects.wsagenda", MainActivity.SETUP_NOTE_ACTIVITY_ID);
			service_start_active_intent.putExtra("idmxb.projects.wsagenda", Integer.valueOf(idx));
			service_start_active_intent.putExtra("datamxb.projects.wsagenda", aChosenDay);
			PendingIntent wpendingIntent = PendingIntent.getActivity(context, 0, service_start_active_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				// The PendingIntent is fired immediately rather than attached to a view, which
				// starts the activity straight from the update; a failure to send is only printed.
				wpendingIntent.send(context, 1, service_start_active_intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{
			
			if(F==null){
				F=new Functions(context);
			}
			if(Pref==null){
				Pref=new MyPreferences(context);
			}
			// Preferences are read on every update so that changes to the first weekday or
			// background color show up at the next refresh without rebuilding the widgets.
			START_WITH_DAY=Pref.getSettingStartWeekWith();
			BG_COLOR=Pref.getSettingLayoutBackground();

			String today =DateTimeTools.getCurrentDate("yyyyMMdd");
			// The first update only records today. Later updates compare it with the stored day;
			// when the date has rolled over, aChosenDay is forced to today so the widget jumps to
			// the new day instead of staying on a stale selection.
			if(yesterday==null){
				yesterday =today; 
			}else{
				if (!yesterday.equals(today)) {
					yesterday=aChosenDay=today;
				}
			}
			if(aChosenDay!=null){
				current_date =aChosenDay;
			}
			// With no chosen day, the last shown date is reused; only when none exists yet does
			// the widget fall back to today.
			if(current_date==null){
				if(last_date!=null){ 
					current_date =last_date; 
					// Reusing last_date can land on a month with a different row count, so the
					// type is recomputed with correctWidgetRowsLayoutId() and the static layoutId
					// is replaced; layoutIsChanged forces the grid to be rebuilt for the new
					// layout.
					if(widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W){
						// check if correctWidgetRowsLayoutId has changed the layout type
						widgetType=WidgetFunctions.correctWidgetRowsLayoutId(widgetType, current_date, MyPreferences.getSettingStartWeekWith(context));
						layoutId=WidgetFunctions.getWidget_layout_resID(widgetType);
						layoutIsChanged=true;
					}
				}else{
					current_date =today;
				}
			}
			if(last_date!=null && (widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W)
					){
				// Compares the month digits (positions 4 to 6 of yyyyMMdd) of the previous and
				// current dates; moving to another month always rebuilds the grid even when the
				// layout stays the same.
				if(!last_date.substring(4, 6).equals(current_date.substring(4, 6))){
					layoutIsChanged=true;
				}
			}
			// last_date is stored before the null check on appWidgetIds, so a call without ids
			// still moves the remembered date.
			last_date =current_date;
			
			if(appWidgetIds==null){return;}
			
			int layoutText=0;
			// One text color, chosen for the current background color, is reused for headers and
			// labels of every widget drawn in this call.
			layoutText=Color.parseColor(F.getTextColorForPlainView(BG_COLOR,450,true));
			
			boolean updateLayout=false;
			for(int appWidgetId : appWidgetIds){

				updateLayout=false;
				
				// If the manager has no info for an id, the method returns at once and the ids
				// after it in the array are not drawn.
				AppWidgetProviderInfo awpi = appWidgetManager.getAppWidgetInfo(appWidgetId);
				if(awpi==null)return;

				// An id is drawn when its provider's initial layout equals the current layout, or
				// when both layouts belong to the extended or large month family, since those
				// providers swap between five-row and six-row layouts at run time.
				if(layoutId==awpi.initialLayout){
					updateLayout=true;
				}else {
					if((layoutId==R.layout.widgetextended_5w_layout || layoutId==R.layout.widgetextended_layout || layoutId==R.layout.widgetlarge_5w_layout || layoutId==R.layout.widgetlarge_layout) &&
						(awpi.initialLayout==R.layout.widgetextended_5w_layout || awpi.initialLayout==R.layout.widgetextended_layout || awpi.initialLayout==R.layout.widgetlarge_5w_layout || awpi.initialLayout==R.layout.widgetlarge_layout)
						){
						
						updateLayout=true;														
					}
				}
				
				if(!updateLayout){
					continue;
				}
				
				// A fresh RemoteViews is built per widget id; everything set on it below must be
				// set again on every update, or the view falls back to the layout defaults.
				RemoteViews cv = new RemoteViews(context.getPackageName(), layoutId);
		
				String nota_cur=null;

				if(widgetType!=WIDGET_RECORD_NOTE){
					cv.setInt(R.id.widget_layout_bg, "setBackgroundColor", Color.parseColor(Functions.setColorTransparency(BG_COLOR, "FF"))); 
				}else{
					cv.setInt(R.id.widget_layout_bg, "setBackgroundColor", Color.parseColor(Functions.setColorTransparency(BG_COLOR, "00"))); 
				}
				
				// The calendar, headers and navigation are rebuilt only for a plain refresh or
				// after a layout change; a click on a cell with an unchanged layout skips this
				// block. The record-note widget never has a calendar.
				if((objDay==null || layoutIsChanged) && widgetType!=WIDGET_RECORD_NOTE){
					

					List<WidgetItem> dayCellData=null;

					/*
					// CARICA IL CALENDARIO
					*/
					if(widgetType!=WIDGET_DAY_NOTES){
						// loadData() and createCalendarView() use the same widgetType, so the list
						// has exactly as many items as the grid has cells. The selected cell
						// supplies both the text for the last-note line and the day passed on to
						// the activities.
						dayCellData=loadData(context, widgetType, current_date);
						SELECTED_GRIDCELL=createCalendarView(context, cv, widgetType, appWidgetIds, dayCellData);
						nota_cur=dayCellData.get(SELECTED_GRIDCELL).note;
						aChosenDay =dayCellData.get(SELECTED_GRIDCELL).date;	
					}else{
						aChosenDay=current_date;
					}
				    
					if(widgetType!=WIDGET_DAY_NOTES){
				    	cv.setTextColor(R.id.widget_selected_day, Color.parseColor(context.getResources().getString(R.color.title_color_dark)));
				    	cv.setTextColor(R.id.widget_last_note, layoutText);
					}

					
					if(widgetType!=WIDGET_ONE_WEEK && widgetType!=WIDGET_ONE_WEEK_BIG){
						if(widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W || widgetType==WIDGET_DAY_NOTES){
							cv.setTextColor(R.id.widget_thisMonth_tv, layoutText);
							cv.setTextColor(R.id.widget_nota_rapida, Color.parseColor(F.getTextColorForPlainView(BG_COLOR, context.getResources().getString(R.color.calendar_day_events_text), context.getResources().getString(R.color.calendar_day_events_text_dark),true)));
						}

						if(widgetType!=WIDGET_DAY_NOTES){
							
							int sunday_color=Color.parseColor(context.getResources().getString(R.color.calendar_sunday_text_color));
							
							// With a first weekday of 2 the header views are relabelled one day
							// later, so the view with the calendar_dom id shows the Monday label
							// and the one with the calendar_sab id shows the Sunday label. The
							// Sunday color therefore moves to that last view instead of the first.
							if(START_WITH_DAY==2){
								cv.setTextViewText(R.id.calendar_dom, context.getResources().getString(R.string.calendar_lun));
								cv.setTextViewText(R.id.calendar_lun, context.getResources().getString(R.string.calendar_mar));
								cv.setTextViewText(R.id.calendar_mar, context.getResources().getString(R.string.calendar_mer));
								cv.setTextViewText(R.id.calendar_mer, context.getResources().getString(R.string.calendar_gio));
								cv.setTextViewText(R.id.calendar_gio, context.getResources().getString(R.string.calendar_ven));
								cv.setTextViewText(R.id.calendar_ven, context.getResources().getString(R.string.calendar_sab));
								cv.setTextViewText(R.id.calendar_sab, context.getResources().getString(R.string.calendar_dom));
								cv.setTextColor(R.id.calendar_dom, layoutText);
								cv.setTextColor(R.id.calendar_sab, sunday_color);
							}else{
								cv.setTextViewText(R.id.calendar_dom, context.getResources().getString(R.string.calendar_dom));
								cv.setTextViewText(R.id.calendar_lun, context.getResources().getString(R.string.calendar_lun));
								cv.setTextViewText(R.id.calendar_mar, context.getResources().getString(R.string.calendar_mar));
								cv.setTextViewText(R.id.calendar_mer, context.getResources().getString(R.string.calendar_mer));
								cv.setTextViewText(R.id.calendar_gio, context.getResources().getString(R.string.calendar_gio));
								cv.setTextViewText(R.id.calendar_ven, context.getResources().getString(R.string.calendar_ven));
								cv.setTextViewText(R.id.calendar_sab, context.getResources().getString(R.string.calendar_sab));
								cv.setTextColor(R.id.calendar_dom, sunday_color);
								cv.setTextColor(R.id.calendar_sab, layoutText);
							}
							cv.setTextColor(R.id.calendar_lun, layoutText);
							cv.setTextColor(R.id.calendar_mar, layoutText);
							cv.setTextColor(R.id.calendar_mer, layoutText);
							cv.setTextColor(R.id.calendar_gio, layoutText);
							cv.setTextColor(R.id.calendar_ven, layoutText);
							
						}
	
						// today is reused as a scratch variable: here it is the real current date
						// for the "this month" button, and below it holds the computed previous
						// and next targets.
						today =DateTimeTools.getCurrentDate("yyyyMMdd");
						Intent monthIntent = new Intent(context, widgetProviderClass);
						monthIntent.setAction(WidgetFunctions.ACTION_THIS_MONTH);
						monthIntent.putExtra(WidgetFunctions.WIDGET_IDS_KEY, appWidgetIds);
				    	monthIntent.putExtra(WidgetFunctions.WIDGET_DAY_KEY, today);
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, monthIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						cv.setOnClickPendingIntent(R.id.widget_thisMonth_button, pendingIntent);
			
						// cal1 is moved back one month (one day for day-notes) for the "previous"
						// target and then forward two from there for the "next" target, since it
						// already sits one step back. Calendar.add clamps the day, so from the
						// 31st of a month whose previous month has 30 days, -1 month gives the
						// 30th and the next target is then the 30th as well, not the 31st.
						Calendar cal1=DateTimeTools.getDateFromString("yyyyMMdd", aChosenDay, null);
						if(widgetType==WIDGET_DAY_NOTES){
							cal1.add(Calendar.DAY_OF_MONTH, -1);	
						}else{
							cal1.add(Calendar.MONTH, -1);
						}
						// Calendar months are 0-based, hence the +1 before formatting back to
						// yyyyMMdd.
						today=DateTimeTools.getDate(cal1.get(Calendar.DAY_OF_MONTH), (cal1.get(Calendar.MONTH)+1), cal1.get(Calendar.YEAR),"yyyyMMdd");
						Intent prevMonthIntent = new Intent(context, widgetProviderClass);
						prevMonthIntent.setAction(WidgetFunctions.ACTION_PREV_MONTH);
						prevMonthIntent.putExtra(WidgetFunctions.WIDGET_IDS_KEY, appWidgetIds);
				    	prevMonthIntent.putExtra(WidgetFunctions.WIDGET_DAY_KEY, today);
						pendingIntent = PendingIntent.getBroadcast(context, 0, prevMonthIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						cv.setOnClickPendingIntent(R.id.widget_prevMonth_button, pendingIntent);
				
						if(widgetType==WIDGET_DAY_NOTES){
							cal1.add(Calendar.DAY_OF_MONTH, 2);						
						}else{
							cal1.add(Calendar.MONTH, 2);
						}
						today=DateTimeTools.getDate(cal1.get(Calendar.DAY_OF_MONTH), (cal1.get(Calendar.MONTH)+1), cal1.get(Calendar.YEAR),"yyyyMMdd");
						Intent nextMonthIntent = new Intent(context, widgetProviderClass);
						nextMonthIntent.setAction(WidgetFunctions.ACTION_NEXT_MONTH);
						nextMonthIntent.putExtra(WidgetFunctions.WIDGET_IDS_KEY, appWidgetIds);
				    	nextMonthIntent.putExtra(WidgetFunctions.WIDGET_DAY_KEY, today);
						pendingIntent = PendingIntent.getBroadcast(context, 0, nextMonthIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						cv.setOnClickPendingIntent(R.id.widget_nextMonth_button, pendingIntent);

						
						if(widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W || widgetType==WIDGET_DAY_NOTES){
							// The quick-note line joins the next note from NotificationTools with
							// the NotaRapidaLayout note prefixed by "R: ", each flattened to a
							// single line and separated by a newline. If only one exists it is
							// shown alone, and the view is hidden when both are empty.
							String nota2=NotaRapidaLayout.getNote();
							String nota1=NotificationTools.getNextNote(context);
							if(!TextUtils.isEmpty(nota2) || !TextUtils.isEmpty(nota1)){
								if(!TextUtils.isEmpty(nota1)){
									nota1=nota1.replace("\n", " ");
								}
								if(!TextUtils.isEmpty(nota2)){
									nota2="R: "+nota2.replace("\n", " ");
									if(!TextUtils.isEmpty(nota1)){
										nota2=nota1+"\n"+nota2;
									}
								}else{
									nota2=nota1;
								}
								cv.setTextViewText(R.id.widget_nota_rapida, nota2);
								cv.setViewVisibility(R.id.widget_nota_rapida, View.VISIBLE);
							}else{
								cv.setViewVisibility(R.id.widget_nota_rapida, View.GONE);
							}
						}
					}
				}
				if(objDay!=null){
					String[] idx_and_data=objDay.toString().split("\u00a7");
					int idx=Integer.parseInt(idx_and_data[0]); 
					
					if(idx_and_data.length>1){
						nota_cur=idx_and_data[1];
					}

					// After a layout change the clicked index may point into a different grid, so
					// it is replaced by the selected cell and the click history is cleared; this
					// stops a click from counting as a second tap.
					if(layoutIsChanged){//dobbiamo sistemare l'indice selezionato se il layout cambia!
						idx=SELECTED_GRIDCELL;
						last_idx=-1;
					}
					// A second consecutive click on the same cell opens the list of days for the
					// current date; the first click only selects the day and redraws.
					if(last_idx==idx){

						service_start_active_intent=new Intent(context, MainActivity.class);
						service_start_active_intent.setAction(ACTION_START_LIST_NOTE);
						service_start_active_intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
						service_start_active_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service_start_active_intent.setData(Uri.parse(service_start_active_intent.toUri(Intent.URI_INTENT_SCHEME)));
						service_start_active_intent.putExtra(WIDGET_DAY_KEY, aChosenDay);
						service_start_active_intent.putExtra("callermxb.projects.wsagenda", MainActivity.WIDGET_ACTIVITY_ID);
						service_start_active_intent.putExtra("gotomxb.projects.wsagenda", MainActivity.LIST_GIORNI_ACTIVITY_ID);
						service_start_active_intent.putExtra("datamxb.projects.wsagenda", current_date);
						
						PendingIntent wpendingIntent = PendingIntent.getActivity(context, 0, service_start_active_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			        	try {
							wpendingIntent.send(context, 1, service_start_active_intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Remembered for the next call; any refresh without a click payload resets it
					// to -1, so the two taps must not be separated by another update.
					last_idx=idx;
				}else{
					last_idx=-1;
				}
				

				if(widgetType!=WIDGET_RECORD_NOTE){
					if(Dedicated.isDebug()){
						// In debug builds the last-note line is prefixed with the xml descriptor
						// returned by LogTools for the dimension resource, so the loaded layout
						// variant can be seen on screen.
						cv.setTextViewText(R.id.widget_last_note, "[xml: "+LogTools.getXmlDescriptor((int) context.getResources().getDimension(R.dimen.debug_xml_appwidget_dimen_id))+"]   "+nota_cur);
					}else{
						cv.setTextViewText(R.id.widget_last_note, nota_cur);
					}
				}
				
				if(widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W){
					// The header date format depends on the type: month widgets show it without
					// the day, day-notes in short form, and the selected-day line without the
					// year.
					cv.setTextViewText(R.id.widget_thisMonth_tv, DateTimeTools.convert_data_format(current_date, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_NO_DAY));
				}else if(widgetType==WIDGET_DAY_NOTES){
					cv.setTextViewText(R.id.widget_thisMonth_tv, DateTimeTools.convert_data_format(current_date, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_SHORT));
				}
	
				if(widgetType!=WIDGET_DAY_NOTES){
					cv.setTextViewText(R.id.widget_selected_day, DateTimeTools.convert_data_format(current_date, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR_WITH_DAY));
				}
	
				// Opens the day list for the current date; day-notes has no start button, so the
				// same intent is attached to its header text instead.
				if(widgetType!=WIDGET_RECORD_NOTE){
				
					service_start_active_intent=new Intent(context, MainActivity.class);
					service_start_active_intent.setAction(ACTION_START_LIST_NOTE);
					service_start_active_intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
					service_start_active_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service_start_active_intent.setData(Uri.parse(service_start_active_intent.toUri(Intent.URI_INTENT_SCHEME)));
					service_start_active_intent.putExtra(WIDGET_DAY_KEY, aChosenDay);
					service_start_active_intent.putExtra("callermxb.projects.wsagenda", MainActivity.WIDGET_ACTIVITY_ID);
					service_start_active_intent.putExtra("gotomxb.projects.wsagenda", MainActivity.LIST_GIORNI_ACTIVITY_ID);
					service_start_active_intent.putExtra("datamxb.projects.wsagenda", current_date);
					
				PendingIntent wpendingIntent = PendingIntent.getActivity(context, 0, service_start_active_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
					
					if(widgetType!=WIDGET_DAY_NOTES){
						cv.setOnClickPendingIntent(R.id.widget_start_button, wpendingIntent);
					}else{
						cv.setOnClickPendingIntent(R.id.widget_thisMonth_tv, wpendingIntent);
					}
					
				}
				
				// The add-note button exists only on the extended, large and day-notes layouts and
				// opens the note editor for the current date.
				if(widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W || widgetType==WIDGET_DAY_NOTES){

						service_start_active_intent=new Intent(context, MainActivity.class);
						service_start_active_intent.setAction(ACTION_ADD_NOTE);
						service_start_active_intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
						service_start_active_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service_start_active_intent.setData(Uri.parse(service_start_active_intent.toUri(Intent.URI_INTENT_SCHEME)));
						service_start_active_intent.putExtra(WIDGET_DAY_KEY, aChosenDay);
						service_start_active_intent.putExtra("callermxb.projects.wsagenda", MainActivity.WIDGET_ACTIVITY_ID);
						service_start_active_intent.putExtra("gotomxb.projects.wsagenda", MainActivity.SETUP_NOTE_ACTIVITY_ID);
						service_start_active_intent.putExtra("datamxb.projects.wsagenda", current_date);
					
					PendingIntent wpendingIntent = PendingIntent.getActivity(context, 0, service_start_active_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					cv.setOnClickPendingIntent(R.id.widget_addNote_button, wpendingIntent);
				}


				// The record-note widget gets four buttons: audio recording through
				// AudiofilePickerActivity with a new note to be saved, note editor, day list and
				// calendar. All of them receive today as the data day instead of current_date.
				if(widgetType==WIDGET_RECORD_NOTE){
						
						service_start_active_intent=new Intent(context, AudiofilePickerActivity.class);
						service_start_active_intent.setAction(ACTION_ADD_NOTE);
						service_start_active_intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
						service_start_active_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service_start_active_intent.setData(Uri.parse(service_start_active_intent.toUri(Intent.URI_INTENT_SCHEME)));
						service_start_active_intent.putExtra(WIDGET_DAY_KEY, aChosenDay);
						service_start_active_intent.putExtra("callermxb.projects.wsagenda", MainActivity.WIDGET_ACTIVITY_ID);
						service_start_active_intent.putExtra("ringtonemxb.projects.wsagenda", "default"); 
						service_start_active_intent.putExtra("audio_notemxb.projects.wsagenda", 1);
						service_start_active_intent.putExtra("save_new_notemxb.projects.wsagenda", true);
					
					PendingIntent wpendingIntent = PendingIntent.getActivity(context, 0, service_start_active_intent, PendingIntent.FLAG_UPDATE_CURRENT);      
					cv.setOnClickPendingIntent(R.id.widget_recNote_button, wpendingIntent);

					service_start_active_intent=new Intent(context, MainActivity.class);
					service_start_active_intent.setAction(ACTION_ADD_NOTE);
					service_start_active_intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
					service_start_active_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service_start_active_intent.setData(Uri.parse(service_start_active_intent.toUri(Intent.URI_INTENT_SCHEME)));
					service_start_active_intent.putExtra(WIDGET_DAY_KEY, aChosenDay);
					service_start_active_intent.putExtra("callermxb.projects.wsagenda", MainActivity.WIDGET_ACTIVITY_ID);
					service_start_active_intent.putExtra("gotomxb.projects.wsagenda", MainActivity.SETUP_NOTE_ACTIVITY_ID);
					service_start_active_intent.putExtra("datamxb.projects.wsagenda", today);
				
					wpendingIntent = PendingIntent.getActivity(context, 0, service_start_active_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					cv.setOnClickPendingIntent(R.id.widget_addNote_button, wpendingIntent);


					service_start_active_intent=new Intent(context, MainActivity.class);
					service_start_active_intent.setAction(ACTION_START_LIST_NOTE);
					service_start_active_intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
					service_start_active_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service_start_active_intent.setData(Uri.parse(service_start_active_intent.toUri(Intent.URI_INTENT_SCHEME)));
					service_start_active_intent.putExtra(WIDGET_DAY_KEY, aChosenDay);
					service_start_active_intent.putExtra("callermxb.projects.wsagenda", MainActivity.WIDGET_ACTIVITY_ID);
					service_start_active_intent.putExtra("gotomxb.projects.wsagenda", MainActivity.LIST_GIORNI_ACTIVITY_ID);
					service_start_active_intent.putExtra("datamxb.projects.wsagenda", today);
					
					wpendingIntent = PendingIntent.getActivity(context, 0, service_start_active_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					cv.setOnClickPendingIntent(R.id.widget_listNote_button, wpendingIntent);

					service_start_active_intent=new Intent(context, MainActivity.class);
					service_start_active_intent.setAction(ACTION_START_CALENDAR);
					service_start_active_intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
					service_start_active_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service_start_active_intent.setData(Uri.parse(service_start_active_intent.toUri(Intent.URI_INTENT_SCHEME)));
					service_start_active_intent.putExtra(WIDGET_DAY_KEY, aChosenDay);
					service_start_active_intent.putExtra("callermxb.projects.wsagenda", MainActivity.WIDGET_ACTIVITY_ID);
					service_start_active_intent.putExtra("gotomxb.projects.wsagenda", MainActivity.CALENDAR_ACTIVITY_ID);
					service_start_active_intent.putExtra("datamxb.projects.wsagenda", today);
					
					wpendingIntent = PendingIntent.getActivity(context, 0, service_start_active_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					cv.setOnClickPendingIntent(R.id.widget_calendar_button, wpendingIntent);
				}
				

				// The day-notes list is bound to ListWidgetNoteService only on a plain refresh.
				// The current time is added as an extra before the data URI is built, which makes
				// the URI different on every call, so the collection service is asked for fresh
				// content rather than a cached one.
				if(widgetType==WIDGET_DAY_NOTES && objDay==null){

					ListRemoteViewsFactory.setCurrentDate(current_date);
					Intent svcIntent=new Intent(context, ListWidgetNoteService.class);
					svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					svcIntent.putExtra(WidgetFunctions.WIDGET_TYPE_ITEM, widgetType);
					svcIntent.putExtra(WidgetFunctions.CURRENT_DAY_ITEM, current_date);
					svcIntent.putExtra(WidgetFunctions.CURRENT_MILLIS_ITEM, System.currentTimeMillis());
					svcIntent.putExtra(WidgetFunctions.WIDGET_IDS_KEY, appWidgetIds);
					svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
					// Before Ice Cream Sandwich setRemoteAdapter also takes the widget id; newer
					// platforms use the two-argument form.
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						cv.setRemoteAdapter(appWidgetId, R.id.widget_listview, svcIntent);
					}else{
						cv.setRemoteAdapter(R.id.widget_listview, svcIntent);
					}
					AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_listview);
					
					// List rows cannot carry their own PendingIntent, so one broadcast template
					// with ACTION_SELECT_DAY is set on the list and each row fills in its own
					// extras.
					Intent clickIntentTemplate = new Intent(context, widgetProviderClass);
					clickIntentTemplate.setAction(WidgetFunctions.ACTION_SELECT_DAY);
					clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context,
					0, clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
					cv.setPendingIntentTemplate(R.id.widget_listview, clickPendingIntentTemplate);
					
					boolean updated=false;
					try {
						appWidgetManager = AppWidgetManager.getInstance(context);
						// The widget is first updated with null and then with the new views; if
						// either call throws, the views are sent once more through the provider's
						// ComponentName.
						appWidgetManager.updateAppWidget(appWidgetId, null);
						appWidgetManager.updateAppWidget(appWidgetId, cv);
						updated=true;
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		if(!updated){
			    		try {
			        		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			        	    ComponentName thisWidget = new ComponentName(context, widgetProviderClass);
			        	    
							mgr.updateAppWidget(thisWidget, cv);
						} catch (Exception e) {
							e.printStackTrace();
						}
		    		}
				}else{
					// Updating by ComponentName applies the same views to every instance of the
					// provider class, not only the id of the current loop pass.
					AppWidgetManager mgr = AppWidgetManager.getInstance(context);
					ComponentName thisWidget = new ComponentName(context, widgetProviderClass);
					mgr.updateAppWidget(thisWidget, cv);
				}
			} 
        }        	
	}
	
	
	/**
	 * Fills calendar_widget_container with len/7 rows of seven cells, for example 6 rows for 42
	 * cells, 5 for 35 and 1 for the 7-day widgets, reading dayCellData in row order. The list must
	 * hold at least that many items. Returns the index of the last item marked isSelectedDay, or 0
	 * when no item is marked.
	 */
	private int createCalendarView(Context context, RemoteViews cv, int widgetType, int[] appWidgetIds, List<WidgetItem> dayCellData){
		int count = 0;
		int selected_grid_id=0;
		
		// Shift detail mode for the month grids: 0 shows shift names, 1 shows hour ranges, any
		// other value hides both and shows the event text and an overtime pin instead.
		final int extraShiftDetails=Pref.getSettingWidgetExtendedShiftDetails();

		// The container is emptied first because addView appends; rebuilding without this would
		// stack new rows under the old ones.
		cv.removeAllViews(R.id.calendar_widget_container);
		
		int len=getCalendarLength(widgetType);
		for (int w = 0; w < (len/7); w++) {
			RemoteViews grid_day_row = new RemoteViews(context.getPackageName(), R.layout.widget_week_row);
			for (int d = 0; d < 7; d++) {
		        RemoteViews grid_day_cell = new RemoteViews(context.getPackageName(), getWidgetGridcell_layout_resID(widgetType));
		        
		        if(dayCellData.get(count).isSelectedDay){
		        	selected_grid_id=count;
		        }

		        grid_day_cell.setInt(R.id.widget_shift1_bgcolor, "setBackgroundColor", Color.parseColor(Functions.setColorTransparency(dayCellData.get(count).shift1Color, "FF")));

		        // Week cells show the shift names in colored bands; a missing first shift name
		        // gets a single space and the second band is hidden when no second shift exists.
		        if(widgetType==WIDGET_ONE_WEEK || widgetType==WIDGET_ONE_WEEK_BIG){
		        	if(dayCellData.get(count).shift1Name!=null){
		        		grid_day_cell.setTextViewText(R.id.widget_shift1_tv, dayCellData.get(count).shift1Name);		
		        		grid_day_cell.setTextColor(R.id.widget_shift1_tv, Color.parseColor(Functions.getTextColorForPlainView(context, dayCellData.get(count).shift1Color, "#FFFFFFFF", "#FF000000",450, true)));
		        	}else{
		        		grid_day_cell.setTextViewText(R.id.widget_shift1_tv, " ");
		        	}
			        if(dayCellData.get(count).shift2Color!=null){
			        	grid_day_cell.setInt(R.id.widget_shift2_bgcolor, "setBackgroundColor", Color.parseColor(Functions.setColorTransparency(dayCellData.get(count).shift2Color, "FF")));
			        	grid_day_cell.setTextViewText(R.id.widget_shift2_tv, dayCellData.get(count).shift2Name);
			        	grid_day_cell.setTextColor(R.id.widget_shift2_tv, Color.parseColor(Functions.getTextColorForPlainView(context, dayCellData.get(count).shift2Color, "#FFFFFFFF", "#FF000000",450, true)));
			        	grid_day_cell.setViewVisibility(R.id.widget_shift2_bgcolor, View.VISIBLE);
			        }else{
			        	grid_day_cell.setTextViewText(R.id.widget_shift2_tv, " ");
			        	grid_day_cell.setViewVisibility(R.id.widget_shift2_bgcolor, View.GONE);
			        }
		        }else{
			        // Month cells only color the second band here; the text for both bands is set
			        // below according to the detail mode.
			        if(dayCellData.get(count).shift2Color!=null){
				        grid_day_cell.setInt(R.id.widget_shift2_bgcolor, "setBackgroundColor", Color.parseColor(Functions.setColorTransparency(dayCellData.get(count).shift2Color, "FF")));
			        }
		        }
		        if(widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W){
		        	if(extraShiftDetails==0){
		        		grid_day_cell.setTextViewText(R.id.widget_shift1_tv, dayCellData.get(count).shift1Name);
			        	grid_day_cell.setTextColor(R.id.widget_shift1_tv, Color.parseColor(Functions.getTextColorForPlainView(context, dayCellData.get(count).shift1Color, "#FFFFFFFF", "#FF000000",450, true)));
				        if(dayCellData.get(count).shift2Color!=null){
					        grid_day_cell.setTextViewText(R.id.widget_shift2_tv, dayCellData.get(count).shift2Name);
				        	grid_day_cell.setTextColor(R.id.widget_shift2_tv, Color.parseColor(Functions.getTextColorForPlainView(context, dayCellData.get(count).shift2Color, "#FFFFFFFF", "#FF000000",450, true)));
				        }
		        		
		        	}else if(extraShiftDetails==1){
		        		grid_day_cell.setTextViewText(R.id.widget_shift1_tv, Functions.setField_dalleAlle(context, dayCellData.get(count).shift1OraDa, dayCellData.get(count).shift1OraA, "", "-",true));
			        	grid_day_cell.setTextColor(R.id.widget_shift1_tv, Color.parseColor(Functions.getTextColorForPlainView(context, dayCellData.get(count).shift1Color, "#FFFFFFFF", "#FF000000",450,true)));
		        		// In hour mode a day with permission minutes gets the text from
		        		// setField_dalleAlleConPermessi, which also receives those minutes and
		        		// malattiaFlag; otherwise the plain from-to range is used.
		        		grid_day_cell.setTextViewText(R.id.widget_shift1_tv, Functions.check_early_exit_presence(dayCellData.get(count).minutiPermesso) ? Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(dayCellData.get(count).minutiPermesso), dayCellData.get(count).shift1OraDa, dayCellData.get(count).shift1OraA, dayCellData.get(count).malattiaFlag, "", "-", true, null) : Functions.setField_dalleAlle(context, dayCellData.get(count).shift1OraDa, dayCellData.get(count).shift1OraA, "", "-",true));
		        		if(dayCellData.get(count).shift2Color!=null){
	        				grid_day_cell.setTextViewText(R.id.widget_shift2_tv, Functions.check_early_exit_presence(dayCellData.get(count).minutiPermesso) ? Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(dayCellData.get(count).minutiPermesso), dayCellData.get(count).shift2OraDa, dayCellData.get(count).shift2OraA, dayCellData.get(count).malattiaFlag, "", "-", true, null) : Functions.setField_dalleAlle(context, dayCellData.get(count).shift2OraDa, dayCellData.get(count).shift2OraA, "", "-",true));
	        				grid_day_cell.setTextColor(R.id.widget_shift2_tv, Color.parseColor(Functions.getTextColorForPlainView(context, dayCellData.get(count).shift2Color, "#FFFFFFFF", "#FF000000",450, true)));
			        	}
		        	}
		        }
		        
		        // Overtime marking: week cells get an upward pin, month grids show the overtime
		        // name or hour range depending on the detail mode (pin image in the other mode),
		        // and remaining types get the pin image.
		        if(dayCellData.get(count).isOvertime){
			        if(widgetType==WIDGET_ONE_WEEK || widgetType==WIDGET_ONE_WEEK_BIG){
			        	grid_day_cell.setImageViewResource(R.id.widget_overtime_pin, R.drawable.overtime_pin_up); //freccia in alto!
			        }else if(widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W){
		        		grid_day_cell.setTextColor(R.id.widget_overtime_tv, Color.parseColor(Functions.getTextColorForPlainView(context, dayCellData.get(count).shift1Color, "#FFFFFFFF", "#FF000000",450, true)));
			        	if(extraShiftDetails==0){
		        			grid_day_cell.setTextViewText(R.id.widget_overtime_tv, dayCellData.get(count).extraNome);
		        		}else if(extraShiftDetails==1){
				        	grid_day_cell.setTextViewText(R.id.widget_overtime_tv, Functions.setField_dalleAlle(context, dayCellData.get(count).extraOraDa, dayCellData.get(count).extraOraA, "", "-",true));
		        		}else{
		        			grid_day_cell.setImageViewResource(R.id.widget_overtime_pin, R.drawable.overtime_pin);
		        		}
		        	}else{
		        		grid_day_cell.setImageViewResource(R.id.widget_overtime_pin, R.drawable.overtime_pin);
			        } 
		        }

		        if(dayCellData.get(count).isCurrentDay && (widgetType!=WIDGET_ONE_WEEK || widgetType==WIDGET_ONE_WEEK_BIG)){
		        	grid_day_cell.setInt(R.id.widget_gridcell_border, "setBackgroundResource", R.drawable.button_shape_widget_day_current);
		        }
		        
		        // The events counter is left empty when the day has no notes, so a 0 is never
		        // displayed.
		        grid_day_cell.setTextViewText(R.id.widget_events, dayCellData.get(count).eventsNumber > 0 ? Integer.toString(dayCellData.get(count).eventsNumber) : "");
		        if((widgetType!=WIDGET_EXTENDED && widgetType!=WIDGET_EXTENDED_5W && widgetType!=WIDGET_LARGE && widgetType!=WIDGET_LARGE_5W) || extraShiftDetails==2){
		        	grid_day_cell.setTextViewText(R.id.widget_event_text, dayCellData.get(count).events);
		        }else{
		        	grid_day_cell.setTextViewText(R.id.widget_event_text, "");
		        }

		        if(widgetType!=WIDGET_ONE_WEEK && widgetType!=WIDGET_ONE_WEEK_BIG){
		        	// In the non-week grids the border view is visible only on today's cell and
		        	// hidden on all others.
		        	grid_day_cell.setViewVisibility(R.id.widget_gridcell_border, (dayCellData.get(count).isCurrentDay? View.VISIBLE : View.GONE));
		        	grid_day_cell.setTextViewText(R.id.widget_day, dayCellData.get(count).day);
		        }else{
		        	grid_day_cell.setTextViewText(R.id.widget_day, dayCellData.get(count).dayOfWeek+" "+dayCellData.get(count).day);
		        }
		        
		        // dayTextColor and eventsTextColor must be valid color strings for
		        // Color.parseColor; loadData() sets them for each grid cell it builds.
		        grid_day_cell.setTextColor(R.id.widget_day, Color.parseColor(dayCellData.get(count).dayTextColor)); 
		        grid_day_cell.setTextColor(R.id.widget_events, Color.parseColor(dayCellData.get(count).eventsTextColor)); 
		        grid_day_cell.setTextColor(R.id.widget_event_text, Color.parseColor(dayCellData.get(count).eventsTextColor)); 
		        grid_day_cell.setFloat(R.id.widget_day, "setTextSize", dayCellData.get(count).fontSize);
		
		        // click on the day cell
		        Intent clickCalendarCell = new Intent(context, getWidgetClass(widgetType));
		        clickCalendarCell.setAction(ACTION_VIEW_NOTE[count]);
		        clickCalendarCell.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		        clickCalendarCell.putExtra(WIDGET_DATA_KEY, count+"\u00a7"+dayCellData.get(count).note);
		        clickCalendarCell.putExtra(WIDGET_DAY_KEY, dayCellData.get(count).date);
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickCalendarCell, PendingIntent.FLAG_UPDATE_CURRENT);
		        if(widgetType!=WIDGET_ONE_WEEK && widgetType!=WIDGET_ONE_WEEK_BIG){
			        grid_day_cell.setOnClickPendingIntent(R.id.widget_day, pendingIntent);
		        }else{
		        	grid_day_cell.setOnClickPendingIntent(R.id.widget_day_layout, pendingIntent);
		        }

		        grid_day_row.addView(R.id.row_container, grid_day_cell);
				count++;
		    }
		    cv.addView(R.id.calendar_widget_container, grid_day_row);
		}
		
		return selected_grid_id;
	}

	/**
	 * Returns the layout resource for the type after correcting it to the five-row or six-row
	 * variant needed by the month of chosen_day.
	 */
	public static int getWidgetLayoutId(int widgetType, String chosen_day, int start_week_day){

		widgetType=correctWidgetRowsLayoutId(widgetType, chosen_day, start_week_day);
		
		return getWidget_layout_resID(widgetType);
	}

	/**
	 * Counts how many grid cells the month needs: the offset of the 1st from the chosen first
	 * weekday plus the days in the month. Above 35 a six-row type is needed, otherwise a five-row
	 * one; large types stay large and every other type becomes extended. Example: first weekday 2
	 * and a 31-day month starting on Saturday gives offset 7-1-1=5, and 5+31=36 > 35, so
	 * WIDGET_EXTENDED or WIDGET_LARGE. A null chosen_day uses the current month.
	 */
	public static int correctWidgetRowsLayoutId(int widgetType, String chosen_day, int start_week_day){
		Calendar mycal=new GregorianCalendar();
		if(chosen_day!=null){
			mycal=DateTimeTools.getDateFromString("yyyyMMdd", chosen_day, null);
		}
		mycal.set(Calendar.DAY_OF_MONTH,1);
		int primoset=mycal.get(Calendar.DAY_OF_WEEK)-1;
		primoset=primoset-(start_week_day-1);
		// With a first weekday of 2, a Sunday 1st gives 1-1-1=-1, which wraps to 6 so the 1st
		// lands in the last column.
		if(primoset==-1){primoset=6;}
		if((primoset+DateTimeTools.getNumberOfDaysOfMonth(mycal.get(Calendar.MONTH)+1, mycal.get(Calendar.YEAR)))>35){
			if(widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W){
				widgetType=WIDGET_LARGE;
			}else{
				widgetType=WIDGET_EXTENDED;
			}
		}else{
			if(widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W){
				widgetType=WIDGET_LARGE_5W;
			}else{
				widgetType=WIDGET_EXTENDED_5W;
			}
		}
		return widgetType;
	}

	/**
	 * Draws a cell background of measure[0] by measure[1] pixels: an optional 6-pixel frame, the
	 * first-shift color, a bottom band for the second shift, and an optional corner triangle of
	 * measure[2] by measure[3] pixels. Any exception while drawing, including a short measure
	 * array, makes it return null.
	 */
	public static Bitmap getCellBackgroundBitmap(int grid_cell_bitmap_color, int shift_2_color, boolean frame_today, boolean grid_overtime_frame, float[]  measure){
		Bitmap bitmap = null;
		int picw=0, pich=0, stroke_width1=6, br=4;
		try {
			picw = (int) measure[0];
			pich = (int) measure[1];   
		    Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		    bitmap = Bitmap.createBitmap(picw, pich, conf);
		    Canvas canvas = new Canvas(bitmap);
		    if(frame_today){
                // The frame is painted as four strips, darker on top and left than on bottom and
                // right; each clipRect with REPLACE sets a new clip instead of narrowing the
                // previous one.
                canvas.clipRect(0,0,picw,stroke_width1,Region.Op.REPLACE);
                canvas.drawColor(Color.parseColor("#AA000000"));
                
                canvas.clipRect(0,pich-stroke_width1,picw,pich,Region.Op.REPLACE);
                canvas.drawColor(Color.parseColor("#AA333333"));
                
                canvas.clipRect(0,stroke_width1,stroke_width1,pich-stroke_width1,Region.Op.REPLACE);
                canvas.drawColor(Color.parseColor("#AA000000"));
                
                canvas.clipRect(picw-stroke_width1,stroke_width1,picw,pich-stroke_width1,Region.Op.REPLACE);
                canvas.drawColor(Color.parseColor("#AA333333"));

                // cornice esterna
                canvas.clipRect(7,7,picw-stroke_width1-1, pich-stroke_width1-1,Region.Op.REPLACE);
		    }
		    
		    
            // drawColor fills the whole current clip, so with the frame on, the cell color only
            // covers the area inside the frame.
            canvas.drawColor(grid_cell_bitmap_color);
            // A value of -1 means no second shift. Otherwise the bottom quarter of the cell gets
            // its color; for a height of 80 pixels the band covers rows 60 to 80.
            if(shift_2_color!=-1){
            	int borderw=0;
            	int borderh=(int) (measure[1]/4);
                canvas.clipRect(borderw,pich-borderh-borderw,picw-borderw,pich-borderw,Region.Op.REPLACE);
                canvas.drawColor(shift_2_color);
            }
            

            if(grid_overtime_frame){
    			//dimensioni sia altezza che larghezza del rettangolo che delimita il triangolo da disegnare
            	int hr=(int) measure[3];
            	int wr=(int) measure[2];
            	
                // The clip is reset to the full bitmap because the earlier steps left it on the
                // inner area or the bottom band, which would cut off the triangle.
                canvas.clipRect(0,0,picw,pich,Region.Op.REPLACE);
                
                Point[] point_draw=new Point[3];//vertici del triangolo
                point_draw[0] = new Point();
                point_draw[1] = new Point();
                point_draw[2] = new Point();

    			// ombra
    			point_draw[0].x=picw;
    			// The shadow triangle is br (4) pixels larger in both directions than the colored
    			// one drawn next, so a 4-pixel strip of shadow stays visible along the colored
    			// triangle's slanted side.
    			point_draw[0].y=pich-hr-br;
    			point_draw[1].x=picw;
    			point_draw[1].y=pich;
    			point_draw[2].x=picw-wr-br;
    			point_draw[2].y=pich;
    			drawArrow(point_draw, canvas, Color.parseColor("#DD000000"));
                
    			// colore triangolo
    			point_draw[0].x=picw;
    			point_draw[0].y=pich-hr;
    			point_draw[1].x=picw;
    			point_draw[1].y=pich;
    			point_draw[2].x=picw-wr;
    			point_draw[2].y=pich;
    			drawArrow(point_draw, canvas, Color.parseColor("#DDFF0000"));
            }
		} catch (Exception e) {
		    bitmap=null;
		}
	    return bitmap;
	}

	/**
	 * Fills a bitmap of the given size with a rounded rectangle of radius 6 in the given color,
	 * then strokes its outline in black with width 0, which Paint draws as a hairline. Returns
	 * null if creating or drawing fails.
	 */
	public static Bitmap getBackgroundBitmap(int color, float picw, float pich){
		
		Bitmap bitmap = null;
		int radius=6;
		int stroke_width=0;
		try {
		    Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		    bitmap = Bitmap.createBitmap((int) picw, (int) pich, conf);
		    Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			RectF rect = new RectF(0, 0, (int) picw, (int) pich);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawRoundRect(rect, radius, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke_width);
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rect, radius, radius, paint);

	} catch (Exception e) {
	    bitmap=null;
	}
	return bitmap;
	}

	/**
	 * Fills the triangle given by the three points with the color. clipPath narrows the current
	 * clip rather than replacing it, so the second triangle in getCellBackgroundBitmap only draws
	 * fully because it lies inside the first.
	 */
	private static void drawArrow(Point[] point_draw, Canvas canvas, int color){
        Path path = new Path();
        path.moveTo(point_draw[0].x, point_draw[0].y);
        path.lineTo(point_draw[1].x, point_draw[1].y);
        path.lineTo(point_draw[2].x, point_draw[2].y);
        
        canvas.clipPath(path);
        canvas.drawColor(color);
	}
	
	/**
	 * Builds one WidgetItem per grid cell (getCalendarLength of the type), querying the day's
	 * shift record and its notes for each date. Month grids start on the first-weekday column of
	 * the week that holds the 1st of the month of i_current_date; week widgets start at yesterday.
	 * Each item carries the display date, colors, shift fields, note counts and a combined note
	 * text, and the cell whose date equals the current date is marked selected.
	 */
	public static List<WidgetItem> loadData(Context context, int widgetType, String i_current_date) {

		List<WidgetItem> mWidgetItems = new ArrayList<WidgetItem>();

		//TURNI
		ArrayList<TurniData> array_turni = StoredProcedures.getTurniData(context, ListProvider.TURNI_CONTENT_URI);
		String default_events_text_color_light=context.getResources().getString(R.color.calendar_day_events_text);
		String default_events_text_color_dark=context.getResources().getString(R.color.calendar_day_events_text_dark);
		String bgcolor=context.getResources().getString(R.color.calendar_grid_background_color);
		// Default day and event text colors are chosen against the grid background resource; they
		// are used for cells with no matching first shift.
		String default_text_color=Functions.getTextColorForPlainView(context, bgcolor, "#FFFFFFFF", "#FF000000",450, true);
		String default_events_text_color=Functions.getTextColorForPlainView(context, bgcolor, default_events_text_color_light,default_events_text_color_dark,450,true);

		SimpleDateFormat formatter_data_cur = new SimpleDateFormat("yyyyMMdd"); 
		Calendar cal1 = new GregorianCalendar();
		// The real current day is captured before cal1 is moved, so isCurrentDay below marks today
		// wherever it falls in the grid.
		int day_month_today=cal1.get(Calendar.DAY_OF_MONTH);
		int month_today=cal1.get(Calendar.MONTH);
		int year_today=cal1.get(Calendar.YEAR);
		
		String current_date=i_current_date;
		// Week widgets ignore i_current_date for positioning and stay anchored on today;
		// i_current_date is then used only to mark the selected cell.
		if(widgetType!=WIDGET_ONE_WEEK && widgetType!=WIDGET_ONE_WEEK_BIG){
			if(current_date!=null){
				cal1 = DateTimeTools.getDateFromString("yyyyMMdd", current_date, null);
			}else{
				current_date =formatter_data_cur.format(cal1.getTime());
			}
		}
		
		int i;
		String current="", note="", note_brevi="", dalle="", alle="-";
		// The month being displayed; cells from the neighbouring months that pad the grid are
		// drawn with a faded day color.
		int this_month=cal1.get(Calendar.MONTH);

		if(widgetType!=WIDGET_ONE_WEEK && widgetType!=WIDGET_ONE_WEEK_BIG){
			dalle=context.getResources().getString(R.string.dalle)+" ";	// NON MODIFICARE L'ESTETICA!
			alle=" "+context.getResources().getString(R.string.alle)+" ";	// NON MODIFICARE L'ESTETICA!

			int start_with_day=MyPreferences.getSettingStartWeekWith(context);
			// Moves back primoset days from the 1st so the grid starts on the chosen first
			// weekday. Example: first weekday 1 and a month starting on Wednesday gives primoset
			// 3, so the first cell is the Sunday three days earlier.
			cal1.set(Calendar.DAY_OF_MONTH,1);
			int primoset=cal1.get(Calendar.DAY_OF_WEEK)-1;
			primoset=primoset-(start_with_day-1);
			if(primoset==-1){primoset=6;}
			if(primoset>0){
				current="-"+primoset;
				cal1.add(Calendar.DAY_OF_MONTH, (Integer.parseInt(current))); //riporta indietro il giorno di inizio del calendario
			}
		}else{
			cal1.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		// Columns read from the giorno row of each day; projection_note below lists the note
		// columns, with their positions held in the PROJECTION_NOTE constants.
		String []  projection = new String[9]; 

		Uri todoUri=null;
		Cursor cursor=null;
		
		projection[0]="_id";
		projection[1]="giorno";
        projection[2]="turno_id";
        projection[3]="turno2_id";
        projection[4]="ora_da";
        projection[5]="ora_a";
        projection[6]="extra_nome";
        projection[7]="minuti_permesso";
        projection[8]="malattia_flag";

		String []projection_note = new String[8]; 
		int PROJECTION_NOTE_DATE_COLUMN_INDEX=1,
			PROJECTION_NOTE_DESC_COLUMN_INDEX=2,
			PROJECTION_NOTE_DESC_HOUR_COLUMN_INDEX=3,
			PROJECTION_NOTE_DESC_ALARM_COLUMN_INDEX=4,
			PROJECTION_NOTE_DESC_INIZIO_COLUMN_INDEX=5,
			PROJECTION_NOTE_DESC_FINE_COLUMN_INDEX=6,
			PROJECTION_NOTE_LUOGO_COLUMN_INDEX=7;

		// Notes come back ordered by day, then id_priorita, then nota_ora; the short note list
		// takes the first rows in this order.
		String ORDER_BY = "giorno asc, id_priorita asc, nota_ora asc";

		projection_note[PROJECTION_NOTE_DATE_COLUMN_INDEX]="giorno";
		projection_note[0]="_id";
        
        projection_note[PROJECTION_NOTE_DESC_COLUMN_INDEX]="nota";
		projection_note[PROJECTION_NOTE_DESC_HOUR_COLUMN_INDEX]="nota_ora";
		projection_note[PROJECTION_NOTE_DESC_ALARM_COLUMN_INDEX]="nota_alarm_on";
		projection_note[PROJECTION_NOTE_DESC_INIZIO_COLUMN_INDEX]="ora_da";
		projection_note[PROJECTION_NOTE_DESC_FINE_COLUMN_INDEX]="ora_a";
		projection_note[PROJECTION_NOTE_LUOGO_COLUMN_INDEX]="luogo";

		float font_size;

		// The day number size depends on the type: small for the week widget, extramedium for the
		// big week, large for every other type.
		if(widgetType==WIDGET_ONE_WEEK){
			font_size=ConversionTools.convertPixelsToDp(context.getResources().getDimensionPixelSize(R.dimen.widget_text_small), context);
		}else if(widgetType==WIDGET_ONE_WEEK_BIG){
			font_size=ConversionTools.convertPixelsToDp(context.getResources().getDimensionPixelSize(R.dimen.widget_text_extramedium), context);
		}else{
			font_size=ConversionTools.convertPixelsToDp(context.getResources().getDimensionPixelSize(R.dimen.widget_text_large), context);
		}
			
		for(i=0;i<getCalendarLength(widgetType);i++){

		    int dom=cal1.get(Calendar.DATE);
		    
	    	WidgetItem currentItem = new WidgetItem();
	    	currentItem.note="";
	    	currentItem.events=""; 

		    currentItem.fontSize=font_size;
		    currentItem.date=formatter_data_cur.format(cal1.getTime()).toString();
		    currentItem.eventsTextColor=default_events_text_color; 
		    // Compares day, month and year.
		    currentItem.isCurrentDay=dom==day_month_today && month_today==cal1.get(Calendar.MONTH) && year_today==cal1.get(Calendar.YEAR); 
		    currentItem.day=String.valueOf(dom);
		    currentItem.shift1Color=bgcolor;
		    currentItem.shift2Color=null;
		    currentItem.shift1Name=null;
		    currentItem.shift2Name=null;
			
			if(widgetType==WIDGET_ONE_WEEK || widgetType==WIDGET_ONE_WEEK_BIG){
				currentItem.dayOfWeek=DateTimeTools.getDayOfWeekString(context, cal1,2);
			}
	    	
	    	currentItem.isHoliday=DateTimeTools.isHoliday(context, cal1);
	    	
	    	// The selection is matched on the full yyyyMMdd string.
	    	if(current_date.equals(currentItem.date)){
			    currentItem.isSelectedDay=true; 
	    	}
	    	
	    	//GIORNI 
	    	int turni_index=-1,turni2_index=-1,turno_id=-1,turno2_id=-1;
	    	
	    	todoUri=Uri.parse(ListProvider.GIORNO_CONTENT_URI + "/" + currentItem.date);
	    	// One query per cell for the giorno row of that date, filtered by the selection from
	    	// StoredProcedures.getSetTurniSelection; only the first row is read.
	    	cursor = context.getContentResolver().query(todoUri, projection, StoredProcedures.getSetTurniSelection(context), null, null);
			
			if(!DatabaseTools.isCursorEmpty(cursor)){

				cursor.moveToFirst();

				turno_id=cursor.getInt(cursor.getColumnIndexOrThrow("turno_id"));
		    	turno2_id=cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));

		    	currentItem.isOvertime=Functions.check_overtime_presence(cursor.getString(cursor.getColumnIndexOrThrow("ora_da")), cursor.getString(cursor.getColumnIndexOrThrow("ora_a")));

		    	currentItem.minutiPermesso=cursor.getInt(cursor.getColumnIndexOrThrow("minuti_permesso"));
		    	currentItem.malattiaFlag=cursor.getInt(cursor.getColumnIndexOrThrow("malattia_flag"));

		    	boolean early_exit=Functions.check_early_exit_presence(currentItem.minutiPermesso);

				// getArrayTurniIndex returns the position of the id in array_turni, and the code
				// treats -1 as not found; those fields then keep their defaults (background color
				// and null names).
				turni_index=StoredProcedures.getArrayTurniIndex(array_turni,turno_id);
				turni2_index=StoredProcedures.getArrayTurniIndex(array_turni,turno2_id);
	    	
				if(turni_index>-1){
					currentItem.shift1Color=array_turni.get(turni_index).colore;
					currentItem.shift1Name=array_turni.get(turni_index).nome;
			    	currentItem.shift1OraDa=array_turni.get(turni_index).oraDa;
				    currentItem.shift1OraA=array_turni.get(turni_index).oraA;
				}
				if(turni2_index>-1){
					currentItem.shift2Color=array_turni.get(turni2_index).colore;
					currentItem.shift2Name=array_turni.get(turni2_index).nome;
			    	currentItem.shift2OraDa=array_turni.get(turni2_index).oraDa;
				    currentItem.shift2OraA=array_turni.get(turni2_index).oraA;
				}

				/*
					COLORE DELLA DATA
				*/
				if(turni_index>-1){
					// Month cells with a first shift take a day color chosen against that shift's
					// color, faded with "80" outside the displayed month. Week cells are colored
					// later from BG_COLOR.
					if(widgetType!=WIDGET_ONE_WEEK && widgetType!=WIDGET_ONE_WEEK_BIG){
						if(this_month==cal1.get(Calendar.MONTH)){
							currentItem.dayTextColor=Functions.getTextColorForPlainView(context, array_turni.get(turni_index).colore,"#FFFFFFFF", "#FF000000",450, true);
						}else{
							currentItem.dayTextColor=Functions.setColorTransparency(Functions.getTextColorForPlainView(context, array_turni.get(turni_index).colore,"#FFFFFFFF", "#FF000000",450,true), "80");
						}
					}
		    	}

		    	/*
		    		NOTA 
		    	*/
				if(turni_index>-1){
			    	// The note text starts with the first shift's name and hours, followed by "+ "
			    	// when a second shift exists, then the second shift; permission minutes switch
			    	// to the variant that also receives them and malattiaFlag.
			    	currentItem.note+=array_turni.get(turni_index).nome+" "+(early_exit ? Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(currentItem.minutiPermesso), array_turni.get(turni_index).oraDa, array_turni.get(turni_index).oraA, currentItem.malattiaFlag, dalle, alle,true,null) : Functions.setField_dalleAlle(context, array_turni.get(turni_index).oraDa, array_turni.get(turni_index).oraA, dalle, alle,true))+" "+(turni2_index>-1 ? "+ " : "");
				}
				if(turni2_index>-1){
			    	currentItem.note+=array_turni.get(turni2_index).nome+" "+(early_exit ? Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(currentItem.minutiPermesso), array_turni.get(turni2_index).oraDa, array_turni.get(turni2_index).oraA, currentItem.malattiaFlag, dalle, alle,true,null) : Functions.setField_dalleAlle(context, array_turni.get(turni2_index).oraDa, array_turni.get(turni2_index).oraA, dalle, alle,true))+" ";
				}
		    	if(currentItem.isOvertime){
					// Overtime name and hours come from the giorno row; a null name falls back to
					// the overtime string resource.
					currentItem.extraNome =cursor.getString(cursor.getColumnIndexOrThrow("extra_nome"));
					if(currentItem.extraNome==null){
						currentItem.extraNome=context.getResources().getString(R.string.overtime);
					}
					currentItem.extraOraDa=cursor.getString(cursor.getColumnIndexOrThrow("ora_da"));
					currentItem.extraOraA=cursor.getString(cursor.getColumnIndexOrThrow("ora_a"));
		    		
		    		currentItem.note+=" "+currentItem.extraNome+" "+currentItem.extraOraDa+"-"+currentItem.extraOraA; 
		    	}
		    	if(early_exit){
		    		if(currentItem.note.length()>0){
		    			currentItem.note+=", ";
		    		}
			    	
					// malattiaFlag selects the label for the minutes: 0 uses minuti_permesso, 1
					// uses minuti_permesso_post, any other value uses minuti_malattia.
					if(currentItem.malattiaFlag==0){
						currentItem.note+=context.getResources().getString(R.string.minuti_permesso)+": "+DateTimeTools.convertMinutesToTimeString(currentItem.minutiPermesso);	
					}else if(currentItem.malattiaFlag==1){
						currentItem.note+=context.getResources().getString(R.string.minuti_permesso_post)+": "+DateTimeTools.convertMinutesToTimeString(currentItem.minutiPermesso);	
					}else{
						currentItem.note+=context.getResources().getString(R.string.minuti_malattia)+": "+DateTimeTools.convertMinutesToTimeString(currentItem.minutiPermesso);	
					}
				}
		    	
			    // The cursor is closed only inside the non-empty branch, and the same variable is
			    // reassigned below for the note query.
			    cursor.close();
			}//chiude istruzioni se c'è una riga giorni...
			
			/*
				COLORE DELLA DATA PER SETTIMANA
			*/
			if(widgetType==WIDGET_ONE_WEEK || widgetType==WIDGET_ONE_WEEK_BIG){
				// Week cells: today gets its own highlight pair, other days of the displayed month
				// the normal pair, days of another month the faded pair, all chosen against the
				// static BG_COLOR.
				if(currentItem.isCurrentDay){
					currentItem.dayTextColor=Functions.getTextColorForPlainView(context, BG_COLOR,"#FFFFFF00", "#FFE1002D",450,true);
				}else{
					if(this_month==cal1.get(Calendar.MONTH)){
						currentItem.dayTextColor=Functions.getTextColorForPlainView(context, BG_COLOR,"#FFFFFFFF", "#FF000000",450,true);
					}else{
						currentItem.dayTextColor=Functions.setColorTransparency(Functions.getTextColorForPlainView(context, BG_COLOR,"#FFFFFFFF", "#FF000000",450,true), "80");
					}
				}
			}else{
				// Month cells without a first shift: holidays of the displayed month use the
				// sunday colors, ordinary days the default color, and padding days the faded
				// default.
				if(turni_index<=-1){
					if(this_month==cal1.get(Calendar.MONTH)){
					    if(currentItem.isHoliday){
					    	currentItem.dayTextColor=Functions.getTextColorForPlainView(context, bgcolor, context.getResources().getString(R.color.calendar_sunday_text_color_light), context.getResources().getString(R.color.calendar_sunday_text_color),450,true);
					    }else{
							currentItem.dayTextColor=default_text_color;
					    }
					}else{
						currentItem.dayTextColor=Functions.setColorTransparency(default_text_color, "80");
					}
		    	}
			}
			
	    	/* carica turni fine */	

			String nota="";
			String tag1="-";
			todoUri = Uri.parse(ListProvider.NOTA_CONTENT_URI + "/" + currentItem.date);
			String order = ORDER_BY;
			cursor=context.getContentResolver().query(todoUri, projection_note, null, null,  order);
			int num_rec, max_note, max_chars_per_row, max_chars;
			// Five-row grids have taller cells, so they list one more short note and allow more
			// characters per note.
			boolean is5weeks=(widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE_5W);
		    
			if(!DatabaseTools.isCursorEmpty(cursor)){ 
				
				note_brevi="";
				
				if(is5weeks){
					max_note=4;
				}else{
					max_note=3;
				}
				int note_cnt=0, cursor_pos1;
				num_rec=cursor.getCount();
				max_chars_per_row=8;
				// Character budget per short note, at 8 per row: with three or more notes each
				// gets 8; with two, 16 on five-row grids or 8 otherwise; a single note gets 32 or
				// 24. A note over the budget keeps budget-1 characters plus "..", so a
				// 20-character note with a budget of 8 becomes 7 characters and "..".
				max_chars=max_chars_per_row*(is5weeks ? 4 : 3);
				if(widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W){
					if(num_rec>2){
						max_chars=max_chars_per_row;
					}else if(num_rec==2){
						max_chars=max_chars_per_row*(is5weeks ? 2 : 1);
					}
				}
		    	
				cursor.moveToFirst();
				do{
					cursor_pos1=cursor.getPosition();
					
					// nota collects the full description of every note of the day, each prefixed
					// with "-" except on week widgets; it becomes the text shown when the cell is
					// selected.
					nota+=(widgetType==WIDGET_ONE_WEEK || widgetType==WIDGET_ONE_WEEK_BIG ? "" : tag1)+Functions.getDescrizioneNota(cursor, dalle, alle);

					if((widgetType==WIDGET_EXTENDED || widgetType==WIDGET_EXTENDED_5W || widgetType==WIDGET_LARGE || widgetType==WIDGET_LARGE_5W) && note_cnt<max_note){
							
							note=cursor.getString(cursor.getColumnIndexOrThrow("nota"));
							
							if(note.length()>max_chars){
								note=note.substring(0, max_chars-1)+"..";
							}else if(note.length()==0) {
								// A note with empty text is shown by the value of its nota_ora
								// column instead.
								note=cursor.getString(cursor.getColumnIndex("nota_ora"));							
							}
							
			    			// Short notes for the month grids, one per line with a "°" marker,
			    			// limited to max_note entries.
			    			note_brevi+="°"+note.replace("\n", " ")+"\n";
				    	}
					
					note_cnt++;
				}while (cursor.moveToNext());
				
				if(nota.length()==0){
					cursor.moveToPosition(cursor_pos1);
					nota+=(widgetType==WIDGET_ONE_WEEK || widgetType==WIDGET_ONE_WEEK_BIG ? "" : tag1)+Functions.getDescrizioneNota(cursor, dalle, alle);
				}
				// eventsNumber counts every note of the day, not only the ones listed in the short
				// text.
				currentItem.eventsNumber=cursor.getCount();
		    	currentItem.events=note_brevi;
				if(turni_index>-1){
					currentItem.eventsTextColor=Functions.getTextColorForPlainView(context, array_turni.get(turni_index).colore,default_events_text_color_light,default_events_text_color_dark,450,true); 
				}else{
					currentItem.eventsTextColor=default_events_text_color;
				}
				cursor.close();
			}else{
				// Days without notes get a single space so the events view keeps its size.
				currentItem.events=" ";//si lascia spazio per l'evento senza scritte
			}

			// The shift text and the note descriptions are joined by a newline on month grids and
			// by a space on week widgets.
			if(currentItem.note.length()>0){
				if(widgetType!=WIDGET_ONE_WEEK && widgetType!=WIDGET_ONE_WEEK_BIG){
					currentItem.note+="\n";
				}else{
					currentItem.note+=" ";
				}
			}

			currentItem.note+=nota;
			
			// Advance to the next grid day; Calendar rolls over month and year ends.
			cal1.add(Calendar.DAY_OF_MONTH, 1);
			
			mWidgetItems.add(currentItem);
			
		}

		return mWidgetItems;
	}

	/**
	 * Builds one WidgetItem per row of the joined notes and giorno query, from current_date up to
	 * a fixed end day for the current set of turni. Each item holds the note id, its description,
	 * shift names and colors, overtime, and a day color taken from the note's priority. A null
	 * current_date means today.
	 */
	public static List<WidgetItem> loadNoteData(Context context, int widgetType, String current_date) {

		List<WidgetItem> mWidgetItems = new ArrayList<WidgetItem>();

		//TURNI
		ArrayList<TurniData> array_turni = StoredProcedures.getTurniData(context, ListProvider.TURNI_CONTENT_URI);

		//PRIORITA
		ArrayList<PrioritaData> array_priorita = StoredProcedures.getPriorityData(context, null);

		SimpleDateFormat formatter_data_cur = new SimpleDateFormat("yyyyMMdd"); 
		Calendar cal1 = new GregorianCalendar();
		
		int day_month_today=cal1.get(Calendar.DAY_OF_MONTH);
		int month_today=cal1.get(Calendar.MONTH);
		
		if(current_date!=null){
			cal1 = DateTimeTools.getDateFromString("yyyyMMdd", current_date, null);
		}else{
			current_date =formatter_data_cur.format(cal1.getTime());
		}
		
		int this_month=cal1.get(Calendar.MONTH);

		String dalle="", alle="-";

		Uri todoUri = Uri.parse(ListProvider.NOTE_AND_GIORNI_DAL_AL_CONTENT_URI + "/" + MyPreferences.getSettingCurrentSetTurni(context) + "/" + current_date+"/20301231");
		
		Cursor cursor = context.getContentResolver().query(todoUri, null, null, null,  null);

		if(!DatabaseTools.isCursorEmpty(cursor)){ 

			cursor.moveToFirst();
			do{
				WidgetItem currentItem = new WidgetItem();
		    	currentItem.note="";
		    	currentItem.date=cursor.getString(cursor.getColumnIndexOrThrow("note_giorno"));
		    	currentItem.day=currentItem.date.substring(6, 8);
		    	// month in the date string is 1-based, Calendar.MONTH is 0-based
		    	currentItem.isCurrentDay=Integer.parseInt(currentItem.day)==day_month_today && month_today==Integer.parseInt(currentItem.date.substring(4, 6))-1; 
		    	currentItem.isSelectedDay=current_date.equals(currentItem.date);

		    	// The alarm counts as on for any value of nota_alarm_on other than "off".
		    	currentItem.isAlarmOn=!cursor.getString(cursor.getColumnIndexOrThrow("nota_alarm_on")).equals("off");
			    
				//GIORNI
		    	int id_turno=cursor.getInt(cursor.getColumnIndexOrThrow("turno_id")); 
		    	int id_turno2=cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));
		    	String extra_oraDa=cursor.getString(cursor.getColumnIndexOrThrow("giorni_ora_da"));
		    	String extra_oraA=cursor.getString(cursor.getColumnIndexOrThrow("giorni_ora_a"));
		    	currentItem.isOvertime=Functions.check_overtime_presence(extra_oraDa,extra_oraA);
		    	int turni_index=StoredProcedures.getArrayTurniIndex(array_turni,id_turno);
		    	int turni2_index=StoredProcedures.getArrayTurniIndex(array_turni,id_turno2);

				if(turni_index>-1){
					currentItem.shift1Color=array_turni.get(turni_index).colore;
					currentItem.shift1Name=array_turni.get(turni_index).nome;
				}
				if(turni2_index>-1){
					currentItem.shift2Color=array_turni.get(turni2_index).colore;
					currentItem.shift2Name=array_turni.get(turni2_index).nome;
				}

				/*
				 * COLORE DELLA DATA
				 */
				if(turni_index>-1){
					if(this_month==cal1.get(Calendar.MONTH)){
						currentItem.dayTextColor=Functions.getTextColorForPlainView(context, array_turni.get(turni_index).colore,"#FFFFFFFF", "#FF000000",450,true);
					}else{
						currentItem.dayTextColor=Functions.setColorTransparency(Functions.getTextColorForPlainView(context, array_turni.get(turni_index).colore,"#FFFFFFFF", "#FF000000",450,true), "80");
					}
		    	}

		    	/*
		    	 * NOTA 
		    	 */
				if(turni_index>-1){
			    	currentItem.note+=array_turni.get(turni_index).nome+" "+array_turni.get(turni_index).setField_dalleAlle(dalle, alle)+" "+(turni2_index>-1 ? "+ " : "");
				}
				if(turni2_index>-1){
			    	currentItem.note+=array_turni.get(turni2_index).nome+" "+array_turni.get(turni2_index).setField_dalleAlle(dalle, alle)+" ";
				}
		    	if(currentItem.isOvertime){
					String extra_nome=cursor.getString(cursor.getColumnIndexOrThrow("extra_nome"));
					if(extra_nome==null){
						extra_nome=context.getResources().getString(R.string.overtime);
					}
		    		currentItem.note+=" "+extra_nome+" "+extra_oraDa+"-"+extra_oraA; 
		    	}

		        //NOTE
		    	currentItem.id=cursor.getInt(cursor.getColumnIndexOrThrow("note__id"));
		    	currentItem.events=Functions.getDescrizioneNota(cursor, dalle, alle);

				/*
				 * COLORE DELLA NOTA IN BASE ALLA PRIORITA'
				 */
		    	int priority_id=cursor.getInt(cursor.getColumnIndexOrThrow("id_priorita"));
		    	// The priority color is looked up by id_priorita in array_priorita and assigned to
		    	// dayTextColor, replacing any shift-based color set above.
		    	currentItem.dayTextColor=array_priorita.get(StoredProcedures.getArrayPrioritaIndex(array_priorita, priority_id)).colore;

		    	mWidgetItems.add(currentItem);
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		return mWidgetItems;
	}
	
	/**
	 * Number of grid cells for a widget type: 7 for both week widgets, 35 for the month and
	 * five-row types, 42 for the six-row types, 1 for day-notes, and 0 for any other id, including
	 * WIDGET_RECORD_NOTE.
	 */
	private static int getCalendarLength(int w){
		int length=0;
		switch(w){
			case WIDGET_ONE_WEEK_BIG:
			case WIDGET_ONE_WEEK:
				length=WIDGET_ONE_WEEK_LEN;
				break;
			case WIDGET_THIS_MONTH:
				length=WIDGET_THIS_MONTH_LEN;
				break;
			case WIDGET_EXTENDED_5W:
			case WIDGET_LARGE_5W:
				length=WIDGET_EXTENDED_5W_LEN;
				break;
			case WIDGET_EXTENDED:
			case WIDGET_LARGE:
				length=WIDGET_EXTENDED_LEN;
				break;
			case WIDGET_DAY_NOTES:
				length=1;
				break;
		}
		return length;
	}
	
	/**
	 * Maps a widget type to its provider class; the five-row and six-row variants share one
	 * provider, and unknown ids fall back to the week provider.
	 */
	public static Class getWidgetClass(int widgetType){
		
		Class widgetproviderclass=MxbWidgetWeekProvider.class;
		
		switch(widgetType){
			case WIDGET_RECORD_NOTE:
				widgetproviderclass=MxbWidgetRecNoteProvider.class; 
				break;
			case WIDGET_DAY_NOTES:
				widgetproviderclass=MxbWidgetNoteProvider.class;
				break;
			case WIDGET_LARGE:
				widgetproviderclass=MxbWidgetLargeProvider.class;
				break;
			case WIDGET_LARGE_5W:
				widgetproviderclass=MxbWidgetLargeProvider.class;
				break;
			case WIDGET_EXTENDED:
				widgetproviderclass=MxbWidgetExtendedProvider.class;
				break;
			case WIDGET_EXTENDED_5W:
				widgetproviderclass=MxbWidgetExtendedProvider.class;
				break;
			case WIDGET_THIS_MONTH:
				widgetproviderclass=MxbWidgetMonthProvider.class;
				break;
			case WIDGET_ONE_WEEK_BIG:
				widgetproviderclass=MxbWidgetWeekBigProvider.class;
				break;
			case WIDGET_ONE_WEEK:
				widgetproviderclass=MxbWidgetWeekProvider.class;
				break;
		}
		return widgetproviderclass;
	}
	
	/**
	 * Maps a widget type to the layout of one grid cell; WIDGET_ONE_WEEK and unknown ids use
	 * widget_day_cell.
	 */
	public static int getWidgetGridcell_layout_resID(int widgetType){
		int cell_layout=R.layout.widget_day_cell;
		switch(widgetType){
			case WIDGET_DAY_NOTES:
				cell_layout=R.layout.widgetnote_row; 
				break;
			case WIDGET_LARGE:
				cell_layout=R.layout.widgetlarge_day_cell; 
				break;
			case WIDGET_LARGE_5W:
				cell_layout=R.layout.widgetlarge_5w_day_cell;
				break;
			case WIDGET_EXTENDED:
				cell_layout=R.layout.widgetextended_day_cell;
				break;
			case WIDGET_EXTENDED_5W:
				cell_layout=R.layout.widgetextended_5w_day_cell;
				break;
			case WIDGET_THIS_MONTH:
				cell_layout=R.layout.widgetmonth_day_cell;
				break;
			case WIDGET_ONE_WEEK_BIG:
				cell_layout=R.layout.widgetweek_big_day_cell;
				break;
		}
		return cell_layout;
	}
	
	/**
	 * Maps a widget type to the whole widget layout; WIDGET_ONE_WEEK and unknown ids use
	 * widget_layout.
	 */
	public static int getWidget_layout_resID(int widgetType){
		int widgetLayout=R.layout.widget_layout;
		
		switch(widgetType){
			case WIDGET_RECORD_NOTE:
				widgetLayout=R.layout.widgetrecnote_layout; 
				break;
			case WIDGET_DAY_NOTES:
				widgetLayout=R.layout.widgetnote_layout; 
				break;
			case WIDGET_LARGE:
				widgetLayout=R.layout.widgetlarge_layout; 
				break;
			case WIDGET_LARGE_5W:
				widgetLayout=R.layout.widgetlarge_5w_layout;
				break;
			case WIDGET_EXTENDED:
				widgetLayout=R.layout.widgetextended_layout;
				break;
			case WIDGET_EXTENDED_5W:
				widgetLayout=R.layout.widgetextended_5w_layout;
				break;
			case WIDGET_THIS_MONTH:
				widgetLayout=R.layout.widgetmonth_layout;
				break;
			case WIDGET_ONE_WEEK_BIG:
				widgetLayout=R.layout.widgetweek_big_layout;
				break;
		}
		return widgetLayout;
	}
	
    /**
     * True only when both DisplayTools checks, isDisplayOn and HomeIsShowing, return true.
     */
    public static boolean canRefreshWidget(Context context){
        return DisplayTools.isDisplayOn(context) && DisplayTools.HomeIsShowing(context);
    }	

    /**
     * Number of placed instances of the provider class for the given type; 0 when the context is
     * null or the lookup throws.
     */
    public static int widgetsInstalled(Context context, int widget_id){
        int ids=0;
        if(context!=null){
            try {
                AppWidgetManager man = AppWidgetManager.getInstance(context);
                ComponentName thisWidget = new ComponentName(context, WidgetFunctions.getWidgetClass(widget_id));
                ids=man.getAppWidgetIds(thisWidget).length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

	
	/**
	 * Asks the provider of a widget type to redraw by broadcasting ACTION_APPWIDGET_UPDATE with
	 * all its instance ids, the day data, the type id and, when given, the caller name. Nothing is
	 * sent when no instance is placed, and a null context is ignored.
	 */
	public static void updateWidget(Context context, int widget_id, String daydata, String activity){
		if(context!=null){
			AppWidgetManager man = AppWidgetManager.getInstance(context);
		    ComponentName thisWidget = new ComponentName(context, WidgetFunctions.getWidgetClass(widget_id));
		    LogTools.printLog(tag, "updateWidget ::: widget_id="+widget_id,9, LogTools.DESTINATION_LOG_ALL);
		    if(man.getAppWidgetIds(thisWidget).length>0){
			    int[] ids=man.getAppWidgetIds(thisWidget);
				Intent updateIntent = new Intent(context, WidgetFunctions.getWidgetClass(widget_id));
				updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				updateIntent.putExtra(WidgetFunctions.WIDGET_IDS_KEY, ids);
				updateIntent.putExtra(WidgetFunctions.WIDGET_DATA_KEY, daydata);
		      	updateIntent.putExtra(WidgetFunctions.WIDGET_ID_KEY, widget_id);
		      	if(activity!=null){
			      	updateIntent.putExtra(WidgetFunctions.WIDGET_ACTIVITY_KEY, activity);
		      	}
			    context.sendBroadcast(updateIntent);
		    }
	    }	
	}

	public static void updateAllWidget(Context context, String day, String activity){
		
		// Before the widgets, the alarm notification is refreshed or removed according to its
		// preference, and the calendar notification is refreshed when enabled.
		if(MyPreferences.checkAlarmNotification(context)){
			NotificationTools.updateNotification(context, 1971, "", "", 1, true);
		}else{
			NotificationTools.removeNotification(context, 1971);
		}
		
		if(MyPreferences.checkCalendarNotification(context)){
			NotificationTools.updateNotification(context, 1972, "", "", 1, true);
		}

		// One broadcast per provider. The five-row types are covered by WIDGET_EXTENDED and
		// WIDGET_LARGE, since getWidgetClass maps each pair to the same provider class.
		WidgetFunctions.updateWidget(context, WidgetFunctions.WIDGET_ONE_WEEK, day, activity);
		WidgetFunctions.updateWidget(context, WidgetFunctions.WIDGET_ONE_WEEK_BIG, day, activity);
		WidgetFunctions.updateWidget(context, WidgetFunctions.WIDGET_THIS_MONTH, day, activity);
		WidgetFunctions.updateWidget(context, WidgetFunctions.WIDGET_EXTENDED, day, activity);
		WidgetFunctions.updateWidget(context, WidgetFunctions.WIDGET_LARGE, day, activity);
		WidgetFunctions.updateWidget(context, WidgetFunctions.WIDGET_DAY_NOTES, day, activity);
		WidgetFunctions.updateWidget(context, WidgetFunctions.WIDGET_RECORD_NOTE, day, activity);
	}
	
}
