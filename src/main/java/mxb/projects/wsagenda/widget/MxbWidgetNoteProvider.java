/*
 * Redraws home-screen widget number 5 in response to app broadcasts. onReceive lets
 * AppWidgetProvider dispatch the standard callbacks, then drops broadcasts tagged for another
 * widget number or arriving with no instance installed. It then handles one of four cases: a day
 * selection, a targeted update, a plain refresh, or a reset of every instance to the bare layout.
 * Redraws go through update into WidgetFunctions, whose object this provider instance creates once
 * and reuses.
 */
package mxb.projects.wsagenda.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mxb.projects.wsagenda.R;

public class MxbWidgetNoteProvider extends AppWidgetProvider {

	//debug
	public static final String tag = "MxbWidgetNoteProvider";
	
	/**
	 * Context of the latest broadcast, read only by the resize branch of onReceive.
	 */
	private Context mContext;
	private WidgetFunctions WF;
	
	/**
	 * Compared against the custom-id extra and passed to each WidgetFunctions call.
	 */
	private static final int thisWidget = 5;
	private static final int thisWidgetLayout = R.layout.widgetnote_layout;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		mContext = context;
		
		super.onReceive(context, intent);
		
		// se è un intent per un widget diverso da questo return
		if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetcustomid"))
		{
			// A broadcast tagged 7, for example, stops here because this widget is 5; untagged
			// broadcasts go on.
			if (intent.getExtras().getInt("mxb.projects.wsagenda.mywidgetproviderwidgetcustomid") != thisWidget) return;
		}
		
		// return se widget non installato
		if (widgetsInstalled(context) < 1) return;
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) return;
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) return;
		
		// A day selection forwards the ids, data and days extras to update without checking them.
		if (intent.getAction().equals("mxb.projects.wsagenda.SELECTED_DAY"))
		{
			int[] appWidgetIds = intent.getIntArrayExtra("mxb.projects.wsagenda.mywidgetproviderwidgetids");
			String data = intent.getStringExtra("mxb.projects.wsagenda.mywidgetproviderwidgetdata");
			String days = intent.getStringExtra("mxb.projects.wsagenda.mywidgetproviderwidgetdays");
			update(context, AppWidgetManager.getInstance(context), appWidgetIds, data, days, intent.getAction());
		}
		else
		{
			if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetids"))
			{
				int[] appWidgetIds = intent.getExtras().getIntArray("mxb.projects.wsagenda.mywidgetproviderwidgetids");
				if (appWidgetIds.length != 0)
				{
					String data = null;
					String days = null;
					
					if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetdata"))
					{
						if (intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdata") != null)
						{
							// The value refresh asks for a plain redraw, so it is never forwarded
							// as data.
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
						if (intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdays") != null)
							days = intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdays");
					}
					
					// A non-null data or days string makes this a targeted update that carries the
					// action; with neither, a plain onUpdate runs.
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
				RemoteViews ourViews = new RemoteViews(context.getPackageName(), R.layout.widgetnote_layout);
				// This name covers every instance of the provider, so all of them get the bare
				// layout.
				ComponentName appWidget = new ComponentName(context, MxbWidgetNoteProvider.class);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				appWidgetManager.updateAppWidget(appWidget, ourViews);
				
				// When the action is the set-widget-size string, widget 5 is also redrawn with no
				// days value.
				if (intent.getAction().equals("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE"))
				{
					MxbWidgetNoteProvider.updateMyWidgets(mContext, null);
				}
			}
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
		
		// Built only on the first call, so later calls keep the context of that first call.
		if (WF == null)
			WF = new WidgetFunctions(context, MxbWidgetNoteProvider.class, thisWidgetLayout, thisWidget);
		WF.update(appWidgetManager, appWidgetIds, data, days, action);
	}
	
	/**
	 * Static, so callers can redraw widget 5 without a provider instance.
	 */
	public static void updateMyWidgets(Context mContext, String days)
	{
		WidgetFunctions.updateWidget(mContext, thisWidget, days, null);
	}

}
