/*
 * Handles broadcasts for widget type 35, which always draws with the fixed month layout.
 * Broadcasts whose custom id names another type are ignored, as are delete and disable actions and
 * any broadcast that arrives while no widget of this type is installed. With widget ids, a
 * broadcast leads to a full update or to an update that carries note data and/or a day. Without
 * widget ids, every instance is reset to the month layout. WidgetFunctions does the drawing, and
 * the layout here does not change with the day.
 */
package mxb.projects.wsagenda.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mxb.projects.wsagenda.R;

	public class MxbWidgetMonthProvider extends AppWidgetProvider {
	    public static final String tag = "MxbWidgetMonthProvider";
	    private Context mContext;
	    private WidgetFunctions WF;
	    /**
	     * Unlike the other providers, the layout is fixed and does not depend on the day or on the
	     * week-start preference.
	     */
	    private static final int thisWidgetLayout = R.layout.widgetmonth_layout;
	  	/**
	  	 * This id filters incoming broadcasts and identifies the widget type in every
	  	 * WidgetFunctions call.
	  	 */
	  	private static final int thisWidget = 35;

	    @Override 
	    public void onReceive(Context context, Intent intent) {
	    	mContext = context;
	        
	    	// The base class handles the standard widget actions first, and the custom routing
	    	// below runs afterwards.
	    	super.onReceive(context, intent);
	        
	    	//ignore broadcasts addressed to another widget type
	        if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetcustomid")) {
	            // Without the custom-id extra, the broadcast is processed as meant for this type.
	            if (intent.getExtras().getInt("mxb.projects.wsagenda.mywidgetproviderwidgetcustomid")!=thisWidget) {
	            	return;
	            }
	        };
	        
	        // Processing happens only with at least one widget installed and for actions other
	        // than delete and disable.
	        if ((widgetsInstalled(context)>0) && (!(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED))) && (!(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)))) {

	            if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetids")) {
	                int[] appWidgetIds = intent.getExtras().getIntArray("mxb.projects.wsagenda.mywidgetproviderwidgetids");
	                if (appWidgetIds.length!=0) {
	                    String data=null;
	                    String days=null;
	                    if (intent.hasExtra("mxb.projects.wsagenda.mywidgetproviderwidgetdata")) {
	                        if (intent.getExtras().getString("mxb.projects.wsagenda.mywidgetproviderwidgetdata")!=null) {
	                            // "refresh" forces a plain update and then returns, so any days
	                            // extra is ignored.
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
	                    // If no data and no day arrived, a plain update runs; otherwise both
	                    // values and the action are forwarded, with data such as "12§note".
	                    if ((days==null) && (data==null)) {
	                        onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
	                    } else {
	                        update(context, AppWidgetManager.getInstance(context), appWidgetIds, data, days, intent.getAction());
	                    }
	                }
	                //if no widget ids were passed, update the main view
	            } else {
	                // With no ids given, the fixed month layout is pushed to all instances of this
	                // provider.
	                RemoteViews views = new RemoteViews(context.getPackageName(), thisWidgetLayout);
	                ComponentName thiswidget = new ComponentName(context, MxbWidgetMonthProvider.class);
	                AppWidgetManager.getInstance(context).updateAppWidget(thiswidget, views);
	                // This size action additionally redraws every widget of this type.
	                if (intent.getAction().equals("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE")) {
	                    updateMyWidgets(mContext, null);
	                }
	            }
	        }
	    }
	 
	    private int widgetsInstalled(Context context) {
	    	return WidgetFunctions.widgetsInstalled(context, thisWidget);
	    }

	    @Override 
	    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    	update(context, appWidgetManager, appWidgetIds, null, null, null);
	    }
	    
	    /**
	     * An empty id array is skipped; otherwise a new WidgetFunctions draws with the fixed
	     * layout, even when dayNum is set.
	     */
	    public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Object nota, String dayNum, String action) {
	    	if (appWidgetIds.length!=0) {
                WF = new WidgetFunctions(context, MxbWidgetMonthProvider.class, thisWidgetLayout, thisWidget);
                WF.update(appWidgetManager, appWidgetIds, nota, dayNum, action);
	        }
	    }
	    
			/**
			 * A static hook that lets other code redraw all month widgets with an optional note.
			 */
			public static void updateMyWidgets(Context context, String nota){
				WidgetFunctions.updateWidget(context, thisWidget, nota, null);
			}
}
