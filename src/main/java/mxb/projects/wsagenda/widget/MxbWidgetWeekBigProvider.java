/*
 * Redraws home-screen widget number 8, drawn from the widgetweek_big_layout resource, when app
 * broadcasts arrive. onReceive relies on AppWidgetProvider for the standard callbacks. It then
 * returns early for broadcasts tagged with another widget number, when nothing is installed, and
 * on deletion or disable. Everything else is routed to update, to onUpdate or to a layout reset.
 * update builds a new WidgetFunctions on every call and hands it the ids with the optional data,
 * days and action strings.
 */
package mxb.projects.wsagenda.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mxb.projects.wsagenda.R;

public class MxbWidgetWeekBigProvider extends AppWidgetProvider {

	//debug
	public static final String tag = "MxbWidgetWeekBigProvider";
	
	/**
	 * Set on each broadcast; only the resize branch reads it.
	 */
	private Context mContext;
	
	private WidgetFunctions WF;
	
	/**
	 * Widget number 8; a broadcast whose custom-id extra holds any other number is ignored.
	 */
	private static final int thisWidget = 8;
	private static final int thisWidgetLayout = R.layout.widgetweek_big_layout;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		mContext = context;
		
		super.onReceive(context, intent);
		
		// se è un intent per un widget diverso da questo return
		if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetcustomid"))
		{
			if (intent.getExtras().getInt("mxb.projects.wsagenda.mywidgetproviderwidgetcustomid") != thisWidget) return;
		}
		
		// return se widget non installato
		if (widgetsInstalled(context) < 1) return;
		// Deletion and disable need no redraw, so they end after the base class has handled them.
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) return;
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) return;
		
		if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetids"))
		{
			int[] appWidgetIds = intent.getExtras().getIntArray("mxb.projects.wsagenda.mywidgetproviderwidgetids");
			// An empty id array does nothing at all, unlike a missing one, which resets every
			// instance below.
			if (appWidgetIds.length != 0)
			{
				String data = null;
				String days = null;
				
				if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetdata"))
				{
					if (intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdata") != null)
					{
						if (intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdata").equals("refresh"))
						{
							this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
							return;
						}
						else
						{
							data = intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdata");
						}
					}
				}
				
				if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetdays"))
				{
					// The days extra is read independently of data, so a broadcast may carry
					// either or both.
					if (intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdays") != null)
					days = intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdays");
				}
				
				// When neither string arrived, the plain onUpdate path runs and the action is not
				// passed on.
				if (data != null || days != null)
				{
					update(context, AppWidgetManager.getInstance(context), appWidgetIds, data, days, intent.getAction());
				}
				else this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
			}
		}
		else
		{
			// nessun id: reimposta il layout di tutti i widget di questa classe
			RemoteViews ourViews = new RemoteViews(context.getPackageName(), R.layout.widgetweek_big_layout);
			ComponentName appWidget = new ComponentName(context, MxbWidgetWeekBigProvider.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetManager.updateAppWidget(appWidget, ourViews);
			
			// When the action is the set-widget-size string, WidgetFunctions is also asked to
			// redraw widget 8 with null days.
			if (intent.getAction().equals("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE"))
				MxbWidgetWeekBigProvider.updateMyWidgets(mContext, null);
		}
	}
	
	private int widgetsInstalled(Context mContext)
	{
		return WidgetFunctions.widgetsInstalled(mContext, thisWidget);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		update(context, appWidgetManager, appWidgetIds, null, null, null);
	}
	
	public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Object data, String days, String action)
	{
		if (appWidgetIds.length == 0) return;
		
		// A new object on each call, bound to the current context, this layout and widget number.
		WF = new WidgetFunctions(context, MxbWidgetWeekBigProvider.class, thisWidgetLayout, thisWidget);
		WF.update(appWidgetManager, appWidgetIds, data, days, action);
	}
	
	/**
	 * Static entry point; a null days value is passed through unchanged.
	 */
	public static void updateMyWidgets(Context mContext, String days)
	{
		WidgetFunctions.updateWidget(mContext, thisWidget, days, null);
	}

}
