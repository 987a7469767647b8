/*
 * On each broadcast, builds an intent for MyStartServiceReceiver, fills it with alarm extras, and
 * schedules that broadcast three seconds later on the elapsed-realtime clock. The extras come from
 * the incoming intent, or from stored data when the stored next alarm matches the current time;
 * otherwise the intent goes out empty. The receiver also re-arms the five-minute repeating
 * broadcast to WidgetStartServiceReceiver. Request code 0 with a MyStartServiceReceiver intent is
 * the same key MyStartServiceReceiver uses to schedule itself, so each replaces the other's
 * pending alarm, while request code 1 keys the widget timer.
 */
package mxb.projects.wsagenda.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Calendar;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.LogTools;

public class MyScheduleReceiver extends BroadcastReceiver
{
	private final static String tag = "(BROADCAST)MyScheduleReceiver";

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent)
	{

		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// Build.VERSION_CODES.KITKAT=19
		LogTools.printLog(tag, "\n\n\nonReceive() -> call MyStartServiceReceiver in 3 secs ..." + "sdk="
				+ sdkVersion + " kk=" + android.os.Build.VERSION_CODES.KITKAT, 7,
				LogTools.DESTINATION_LOG_ALL);

		Intent i = new Intent(context, MyStartServiceReceiver.class);

		try
		{
			Bundle extras = intent.getExtras();
			// The package-name suffix on the key marks a bundle that already describes a full
			// alarm, so it is forwarded unchanged.
			if (extras != null
					&& extras.containsKey("alarm_time" + context.getPackageName()))
			{
				// get alarm data
				i.putExtras(extras);
				// Decoded only to build the log line; the forwarded extras are the original
				// bundle.
				NextAlarm debugAlarmData = LocalAlarmFunctions.getAlarmBundle(context, extras);
				LogTools.printLog(tag, "onReceive() ::: [extras recovered from bundle] "
						+ LocalAlarmFunctions.getAlarmLogString(context, debugAlarmData.alarmType,
								debugAlarmData.alarmTimeMillis, debugAlarmData.notaId,
								debugAlarmData.turnoId, debugAlarmData.turnoAlarmId,
								debugAlarmData.giornoId), 2, LogTools.DESTINATION_LOG_ALL);
			} else
			{
				NextAlarm nextAlarmData = LocalAlarmFunctions.getNextAlarmData(context);
				// A bundle is built only on an exact match with
				// DateTimeTools.getCurrentTimeMillis(true); on any other value the start broadcast
				// carries no alarm extras.
				if (nextAlarmData.alarmTimeMillis == DateTimeTools.getCurrentTimeMillis(true))
				{
					if (extras == null)
						extras = new Bundle();
					LogTools.printLog(tag, "onReceive() ::: [extras recovered from preferences] "
							+ LocalAlarmFunctions.getAlarmLogString(context,
									nextAlarmData.alarmType, nextAlarmData.alarmTimeMillis,
									nextAlarmData.notaId, nextAlarmData.turnoId,
									nextAlarmData.turnoAlarmId, nextAlarmData.giornoId), 2,
							LogTools.DESTINATION_LOG_ALL);
					// The extras come from the stored alarm data, not from nextAlarmData, which is
					// used only for the log.
					LocalAlarmFunctions.fillAlarmBundle(context, extras);
					i.putExtras(extras);
				}
			}
		} catch (Exception ex)
		{
			// A failure is only printed; the three-second scheduling below still runs with
			// whatever extras i already holds.
			ex.printStackTrace();
		}

		// CALL main "start" process appointed in 3 secs time

		AlarmManager service = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling both the token and the alarm drops any start broadcast still pending under
		// code 0; the cancelled token cannot be reused, so a fresh one is fetched below.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		pending.cancel();
		service.cancel(pending);

		pending = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// From KitKat on, set() may be deferred, so setExact keeps the three-second delay.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
			service.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					SystemClock.elapsedRealtime()+3000, pending);
				
		else
			service.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					SystemClock.elapsedRealtime()+3000, pending);

		/**
		 * Recupero il timer di ripetizione (5 minuti) dal widget ..alarm..
		 */
		AlarmManager wservice = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent wi = new Intent(context, WidgetStartServiceReceiver.class);
		// FLAG_CANCEL_CURRENT replaces any earlier code-1 token, so repeated calls keep a single
		// widget timer; the interval is 1000*60*5 = 300000 ms.
		PendingIntent wpending = PendingIntent.getBroadcast(context, 1, wi,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar wcal = Calendar.getInstance();
		wcal.add(Calendar.SECOND, 5);
		wservice.setInexactRepeating(AlarmManager.RTC_WAKEUP, wcal.getTimeInMillis(), 1000l*60*5,
				wpending);

	}

}
