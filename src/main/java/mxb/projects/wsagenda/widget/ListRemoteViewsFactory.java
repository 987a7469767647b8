/*
 * Builds the rows of a widget's scrolling list from note data loaded for one widget type and one
 * date. The constructor reads the launch intent's extras: the widget id, the widget type (default
 * 5), the date (default today) and the provider's widget ids. onCreate loads the list, and
 * onDataSetChanged reloads it unless onCreate has just done so. getViewAt fills one row and
 * attaches a click fill-in intent that carries the row position, the widget ids, "id§note" and the
 * row's date. The current date and the selected cell are static, so every instance shares them and
 * outside code can change them through the static setters.
 */
package mxb.projects.wsagenda.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.R;

/**
 * Supplies the rows of the widget's collection view.
 */
class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final String tag = "ListRemoteViewsFactory";
    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 before onCreate runs; each load replaces the list object
     * rather than refilling it.
     */
    private List<WidgetItem> mWidgetItems = new ArrayList<WidgetItem>();
    private int mAppWidgetId;
    private int[] ids;
    /**
     * Static, so every factory instance shares it; it holds -1 until getViewAt binds a row flagged
     * as the selected day.
     */
    private static int CURRENT_SELECTED_GRIDCELL = -1;
    /**
     * onCreate sets this and the next onDataSetChanged consumes it, so the list loaded at creation
     * isn't loaded twice. Each instance has its own flag.
     */
    private boolean updated = false;
    private int widgetType;
    private int widget_gridcell_layout_resID;
    /**
     * Static and shared: each new factory overwrites it for all instances, and each later load
     * reads whatever value it holds at that moment.
     */
    private static String current_date; //YYYYMMDD

    public ListRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // The type picks the row layout below and is passed to loadNoteData; it is 5 when the
        // extra is absent.
        widgetType = intent.getIntExtra("mxb.projects.wsagenda.WIDGET_TYPE_ITEM", 5);

        current_date = intent.getStringExtra("mxb.projects.wsagenda.CURRENT_DAY_ITEM");

        // These are the provider's widget ids, copied into every row's fill-in intent so the
        // provider's onReceive knows which widgets to update; this is null when the extra is
        // absent.
        ids = intent.getIntArrayExtra("mxb.projects.wsagenda.mywidgetproviderwidgetids");

        // One layout serves every row, which matches getViewTypeCount returning 1.
        widget_gridcell_layout_resID = WidgetFunctions.getWidgetGridcell_layout_resID(widgetType);

        //if current_date is empty, default to today's date
        if (TextUtils.isEmpty(current_date)) {
        	// Today in the same yyyyMMdd form that the rows' dates use.
        	current_date = DateTimeTools.getCurrentDate("yyyyMMdd");
        }
    }

    /**
     * Nothing reloads when this is called; the new date takes effect at the next onCreate or
     * onDataSetChanged of any instance.
     */
    public static void setCurrentDate(String date) {
    	current_date = date;
    }

    public static String getCurrentDate() {
    	return current_date;
    }

    public static void setSelectedGridcellId(int id) {
        CURRENT_SELECTED_GRIDCELL = id;
    }

    public static int getSelectedGridcellId() {
        return CURRENT_SELECTED_GRIDCELL;
    }

    @Override
    public void onCreate() {
        updated = true;
        // Loads the data here and raises the updated flag, so the framework's first
        // onDataSetChanged does not load it again.
        mWidgetItems = WidgetFunctions.loadNoteData(mContext, widgetType, current_date);
    }

    @Override
    public void onDestroy() {
        // Clears the list that the last load returned.
        mWidgetItems.clear();
    }

    @Override
    public int getCount() {
        return mWidgetItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), widget_gridcell_layout_resID);
        rv.setTextViewText(R.id.widget_events, mWidgetItems.get(position).events);
        // The stored yyyyMMdd date is converted to the short display format that includes the
        // weekday.
        rv.setTextViewText(R.id.widget_day, DateTimeTools.convert_data_format(mWidgetItems.get(position).date, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_SHORT_WITH_DAY));

        if (mWidgetItems.get(position).shift1Color!=null) {
            // The "FF" alpha makes the shift colour fully opaque before it is parsed; the text
            // colour is picked between opaque white and opaque black from the same shift colour.
            rv.setInt(R.id.widget_shift1_bgcolor, "setBackgroundColor", Color.parseColor(Functions.setColorTransparency(mWidgetItems.get(position).shift1Color, "FF")));
            rv.setTextColor(R.id.widget_shift1_bgcolor, Color.parseColor(Functions.getTextColorForPlainView(mContext, mWidgetItems.get(position).shift1Color, "#FFFFFFFF", "#FF000000", 450, true)));
            rv.setViewVisibility(R.id.widget_shift1_bgcolor, View.VISIBLE);
        } else {
            // GONE, not INVISIBLE, so a day without a first shift leaves no gap in the row.
            rv.setViewVisibility(R.id.widget_shift1_bgcolor, View.GONE);
        }

        if (mWidgetItems.get(position).shift2Color!=null) {
            rv.setInt(R.id.widget_shift2_bgcolor, "setBackgroundColor", Color.parseColor(Functions.setColorTransparency(mWidgetItems.get(position).shift2Color, "FF")));
            rv.setTextColor(R.id.widget_shift2_bgcolor, Color.parseColor(Functions.getTextColorForPlainView(mContext, mWidgetItems.get(position).shift2Color, "#FFFFFFFF", "#FF000000", 450, true)));
            rv.setViewVisibility(R.id.widget_shift2_bgcolor, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.widget_shift2_bgcolor, View.GONE);
        }

        if (mWidgetItems.get(position).isOvertime){
            rv.setImageViewResource(R.id.widget_overtime_pin, R.drawable.overtime_pin);
            rv.setViewVisibility(R.id.widget_overtime_pin, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.widget_overtime_pin, View.GONE);
        }

        // dayTextColor is applied as the background of the widget_priorita_bgcolor strip, so it
        // must be a string that Color.parseColor accepts, or this call throws.
        rv.setInt(R.id.widget_priorita_bgcolor, "setBackgroundColor", Color.parseColor(mWidgetItems.get(position).dayTextColor));
        if (mWidgetItems.get(position).isAlarmOn){
            rv.setImageViewResource(R.id.widget_alarm_pin, R.drawable.sveglia_on);
            rv.setViewVisibility(R.id.widget_alarm_pin, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.widget_alarm_pin, View.GONE);
        }

        //remember the position of the selected day
        if (mWidgetItems.get(position).isSelectedDay) {
            // This value is only ever set here, never reset; if no bound row is the selected day,
            // the earlier value remains.
            CURRENT_SELECTED_GRIDCELL=position;
        }

        //fill-in intent for the row click: position, widget ids, "id§note" and the row's date
        Bundle extras = new Bundle();
        extras.putInt("mxb.projects.wsagenda.EXTRA_ITEM", position);
        extras.putIntArray("mxb.projects.wsagenda.mywidgetproviderwidgetids", ids);
        // The note id and the note text are joined with a section sign, so id 12 and note "x" give
        // "12§x"; the provider receives this as its data extra.
        extras.putString("mxb.projects.wsagenda.mywidgetproviderwidgetdata", Integer.toString(mWidgetItems.get(position).id)+"\u00a7"+mWidgetItems.get(position).note);
        extras.putString("mxb.projects.wsagenda.mywidgetproviderwidgetdays", mWidgetItems.get(position).date);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // The fill-in intent is merged into the collection's pending intent template when the row
        // is clicked.
        rv.setOnClickFillInIntent(R.id.widget_row, fillInIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row position also serves as the item id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        //skip if the data has just been loaded by onCreate
        if (updated) {
            // This consumes the flag that onCreate set, so only the first call after creation
            // skips the reload.
            updated = false;
        } else {
            mWidgetItems.clear();
            // Later calls reload with the current static date, for example after setCurrentDate
            // has changed it.
            mWidgetItems = WidgetFunctions.loadNoteData(mContext, widgetType, current_date);
        }
    }

}
