/*
 * Fired by the repeating widget timer. When WidgetFunctions allows a refresh, it starts
 * WidgetAlarmService, which redraws widgets only on a change to visible. Otherwise it marks the
 * status invisible, so the next allowed tick triggers a redraw.
 */
package mxb.projects.wsagenda.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mxb.projects.utils.LogTools;
import mxb.projects.wsagenda.widget.WidgetFunctions;

public class WidgetStartServiceReceiver extends BroadcastReceiver{
		private static final String tag ="WidgetStartServiceReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogTools.printLog(tag,"onReceive(START)",9, LogTools.DESTINATION_LOG_ALL);
				
		boolean canRefresh = WidgetFunctions.canRefreshWidget(context);
		
		if (canRefresh){
			Intent widgetService = new Intent(context, WidgetAlarmService.class);
			context.startService(widgetService);
		}
		else
		{
			WidgetAlarmService.setLastWidgetStatus(WidgetAlarmService.WIDGET_STATUS_INVISIBLE);
		}

	}
   
	
}
