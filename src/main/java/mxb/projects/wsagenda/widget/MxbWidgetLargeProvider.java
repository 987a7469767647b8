/*
 * Handles broadcasts for widget type 43, logging each action it receives. It skips broadcasts
 * whose custom id names another type, broadcasts that arrive while no widget of this type is
 * installed, and the delete and disable actions. With widget ids it runs either a full update or
 * an update that carries note data and/or a day. Without widget ids it resets every instance to
 * the base layout. A new WidgetFunctions draws each update, using a layout chosen from the type,
 * the day and the start-of-week preference.
 */
package mxb.projects.wsagenda.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import mxb.projects.utils.LogTools;
import mxb.projects.wsagenda.pref.MyPreferences;

public class MxbWidgetLargeProvider extends AppWidgetProvider {
    public static final String tag = "MxbWidgetLargeProvider";
    private Context mContext;
    private WidgetFunctions WF;
    /**
     * This id selects which broadcasts this provider accepts and is passed to every
     * WidgetFunctions call.
     */
    private static final int thisWidget = 43;

    @Override public void onReceive(Context context, Intent intent) {
        // Every received action is logged at level 8 to logcat, before any filtering takes place.
        LogTools.printLog(tag, "onReceive ::: MxbWidgetLargeProvider - action="+intent.getAction(), 8, LogTools.DESTINATION_LOG_CAT);

        mContext = context;

        // The standard widget actions are dispatched by the base class before the custom checks
        // below run.
        super.onReceive(context, intent);

        //ignore broadcasts addressed to another widget type
        if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetcustomid")) {
            LogTools.printLog(tag, "onReceive ::: Widget ID="+intent.getExtras().getInt("mxb.projects.wsagenda.mywidgetproviderwidgetcustomid"), 8, LogTools.DESTINATION_LOG_CAT);
            // Broadcasts that lack the custom-id extra are treated as meant for this type.
            if (intent.getExtras().getInt("mxb.projects.wsagenda.mywidgetproviderwidgetcustomid")!=thisWidget) {
                return;
            }
        };

        // Nothing happens unless a widget of this type is installed and the action is neither a
        // delete nor a disable.
        if ((widgetsInstalled(context)>0) && (!(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED))) && (!(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)))) {

            if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetids")) {
                int[] appWidgetIds = intent.getExtras().getIntArray("mxb.projects.wsagenda.mywidgetproviderwidgetids");
                if (appWidgetIds.length!=0) {
                    String data=null;
                    String days=null;
                    if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetdata")) {
                        if (intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdata")!=null) {
                            // The value "refresh" means a full update with no data or day; the
                            // method returns right after it.
                            if (intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdata").equals("refresh")) {
                                onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                                return;
                            } else {
                                data = intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdata");
                            }
                        }
                    }
                    if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetdays")) {
                        if (intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdays")!=null) {
                            days = intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdays");
                        }
                    }
                    // Both extras missing or null leads to a plain update; if either has a value,
                    // it goes to update along with the action, for example "12§note" from a list
                    // row click.
                    if ((days==null) && (data==null)) {
                        onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                    } else {
                        update(context, AppWidgetManager.getInstance(context), appWidgetIds, data, days, intent.getAction());
                    }
                }
                //if no widget ids were passed, update the main view
            } else {
                // Without ids, every instance of this provider gets the base layout for no
                // particular day.
                RemoteViews views = new RemoteViews(context.getPackageName(), WidgetFunctions.getWidgetLayoutId(thisWidget, null, MyPreferences.getSettingStartWeekWith(context)));

                ComponentName watchWidget = new ComponentName(context, MxbWidgetLargeProvider.class);
                AppWidgetManager.getInstance(context).updateAppWidget(watchWidget, views);

                // The size action also redraws all widgets of this type through updateMyWidgets.
                if ((intent.getAction().equals("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE"))) {
                    updateMyWidgets(mContext, null);
                }
            }
        }
    }

    private int widgetsInstalled(Context context) {
        return WidgetFunctions.widgetsInstalled(context, thisWidget);
    }

    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetManager, appWidgetIds, null, null, null);
    }

    /**
     * This does nothing for an empty id array; otherwise the layout is picked for dayNum and the
     * start-of-week preference before drawing.
     */
    public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Object nota, String dayNum, String action) {
        if (appWidgetIds.length!=0) {
            // nota is cast to String for the log message, so callers pass a String or null here.
            LogTools.printLog(tag, "update ::: action="+action+" - nota="+(String)nota+" ids.len="+appWidgetIds.length, 8, LogTools.DESTINATION_LOG_CAT);
            WF = new WidgetFunctions(context, MxbWidgetLargeProvider.class, WidgetFunctions.getWidgetLayoutId(thisWidget, dayNum, MyPreferences.getSettingStartWeekWith(context)), thisWidget);
            WF.update(appWidgetManager, appWidgetIds, nota, dayNum, action);
        }
    }

    /**
     * Option changes are deliberately ignored and trigger no redraw.
     */
    @Override public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    /**
     * Static, so other code can redraw every widget of this type with an optional note.
     */
    public static void updateMyWidgets(Context context, String nota) {
        WidgetFunctions.updateWidget(context, thisWidget, nota, null);
    }
}
