/*
 * On any broadcast, refreshes all widgets at once, then re-arms the five-minute inexact repeating
 * broadcast to WidgetStartServiceReceiver, first firing one second from now. It uses request code
 * 1 with FLAG_CANCEL_CURRENT, as MyScheduleReceiver does, so whichever runs last owns the single
 * widget timer.
 */
package mxb.projects.wsagenda.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import mxb.projects.utils.LogTools;
import mxb.projects.wsagenda.widget.WidgetFunctions;

public class OnRestartReceiver extends BroadcastReceiver{
	private final String tag = "WIDGET*SERVICE ::: OnRestartReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogTools.printLog(tag, "\n\n\nonReceive() -> call MyStartServiceReceiver in 3 secs ...",7, LogTools.DESTINATION_LOG_ALL);
		Log.e(tag,"onReceive()");
		
		// Refreshes now rather than waiting up to five minutes for the first repeating tick.
		WidgetFunctions.updateAllWidget(context, "refresh", null);

		/**
		 * Recupero il timer di ripetizione (5 minuti) dal widget ..alarm..
		 */
		AlarmManager wservice = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent wi = new Intent(context, WidgetStartServiceReceiver.class);
		PendingIntent wpending = PendingIntent.getBroadcast(context, 1, wi,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar wcal = Calendar.getInstance();
		wcal.add(Calendar.SECOND, 1);
		wservice.setInexactRepeating(AlarmManager.RTC_WAKEUP, wcal.getTimeInMillis(), 1000l*60*5,
				wpending);
	}
	
}
