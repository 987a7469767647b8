/*
 * Self-rescheduling alarm checker. Each run refreshes the stored alarm data, cancels its own
 * pending broadcast, and re-arms it at the next alarm time. When no alarm is found it waits 50
 * minutes instead, and when the stored time is negative it retries after 10 seconds; every delay
 * gets 2 extra seconds. The rescheduled intent carries extras filled from stored data, so the next
 * run receives the alarm it was set for. Incoming alarm extras whose time is not in the future go
 * to LocalAlarmService through WakefulIntentService. Preference checks gate that call and the
 * notification, and canCheck also gates the last-check timestamp update.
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
import android.os.PowerManager;
import android.os.SystemClock;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.Calendar;

import mxb.projects.utils.ConversionTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.NotificationTools;
import mxb.projects.wsagenda.pref.MyPreferences;

public class MyStartServiceReceiver extends BroadcastReceiver
{
	private final static String tag = "MyStartServiceReceiver";

	/**
	 * Minutes to wait when no alarm is pending; plus one, it is also the horizon past which a
	 * stored alarm is dropped and recomputed later.
	 */
	private static final int		REPEAT_MINUTES_ALARM	= 50;
	/**
	 * Short retry delay used when the stored alarm time is negative, as with NextAlarm's default
	 * of -1.
	 */
	private static final int		REPEAT_SECONDS			= 10;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		LogTools.printLog(tag, "onReceive(START)", 1, LogTools.DESTINATION_LOG_ALL);

		// Refreshes the stored next-alarm data before it is read back just below.
		LocalAlarmFunctions.setNextAlarmStaticData(context);

		Intent i = new Intent(context, MyStartServiceReceiver.class);
		Calendar cal = Calendar.getInstance();

		NextAlarm nextAlarmData = LocalAlarmFunctions.getNextAlarmData(context);
		long nextAlarmTime = nextAlarmData.alarmTimeMillis;

		AlarmManager service = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Same cancel-then-refetch pattern as MyScheduleReceiver: the code-0 broadcast is dropped
		// here and rebuilt below, after i has its extras.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		pending.cancel();
		service.cancel(pending);

		/**
		 * check ALARM_TIME
		 */
		if (nextAlarmTime > 0)
		{
			// if too late force recalculation
			Calendar nextcal = Calendar.getInstance();
			// Horizon is now plus 51 minutes. Example: at 10:00 an alarm stored for 10:55 lies
			// beyond 10:51, so it is reset and the next check falls at 10:50, where fresh data is
			// computed.
			nextcal.add(Calendar.MINUTE, REPEAT_MINUTES_ALARM + 1);
			if (nextcal.getTimeInMillis() < nextAlarmTime)
			{
				nextAlarmTime = 0;
				// Clears the stored collection so the next run recalculates instead of reusing the
				// too-distant alarm.
				LocalAlarmFunctions.resetNextAlarmCollection(context);
				LogTools.printLog(tag, "onReceive ::: [alarm_time RESET (next is too late)] "
						+ "lastCheck: "
						+ DateTimeTools.getDate(
								LocalAlarmFunctions.getLastCheckTimeMillis(context), "kk:mm")
						+ ", next check (no alarm) at " + DateTimeTools.getDate(nextcal, "kk:mm")
						+ " (now: " + DateTimeTools.getCurrentTime() + ")", 2,
						LogTools.DESTINATION_LOG_ALL);
			}
		}

		/**
		 * get next alarm time in $cal
		 */
		if (nextAlarmTime > 0)
		{
			// The self-broadcast is aimed at the alarm time itself.
			cal.setTimeInMillis(nextAlarmTime);
			// alarm found
			Bundle extras = new Bundle();

			// Attaches the stored alarm to the next self-broadcast; that run checks it and
			// forwards it to the service.
			LocalAlarmFunctions.fillAlarmBundle(context, extras);
			i.putExtras(extras);

			LogTools.printLog(tag, "onReceive ::: [ALARM_TIME=" + nextAlarmTime + "] "
					+ LocalAlarmFunctions.getAlarmLogString(context, nextAlarmData.alarmType,
							nextAlarmTime, nextAlarmData.notaId, nextAlarmData.turnoId,
							nextAlarmData.turnoAlarmId, nextAlarmData.giornoId), 2,
					LogTools.DESTINATION_LOG_ALL);
		} else if (nextAlarmTime == 0)
		{
			/** it was not found right now! */
			cal.add(Calendar.MINUTE, REPEAT_MINUTES_ALARM);
			// cal is now 50 minutes ahead of the current time.
			LogTools.printLog(tag, "onReceive ::: [alarm_time=0] " + "lastCheck: "
					+ DateTimeTools.getDate(
							LocalAlarmFunctions.getLastCheckTimeMillis(context), "kk:mm")
					+ ", next check (no alarm) at " + DateTimeTools.getDate(cal, "kk:mm")
					+ " (now: " + DateTimeTools.getCurrentTime() + ")", 2,
					LogTools.DESTINATION_LOG_ALL);
		} else
		{
			/** error case... */
			cal.add(Calendar.SECOND, REPEAT_SECONDS);
			// Negative time: cal is only 10 seconds ahead, so a failed lookup is retried soon.
			LogTools.printLog(tag, "onReceive ::: [alarm_time=0] " + "lastCheck: "
					+ DateTimeTools.getDate(
							LocalAlarmFunctions.getLastCheckTimeMillis(context), "kk:mm")
					+ ", next check (no alarm) at " + DateTimeTools.getDate(cal, "kk:mm")
					+ " (now: " + DateTimeTools.getCurrentTime() + ")", 2,
					LogTools.DESTINATION_LOG_ALL);
		}

		pending = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		/** set next pending alarm */
		long millisToAlarm = cal.getTimeInMillis() - System.currentTimeMillis()
				+ (1000 * 2);
		// millisToAlarm is the wall-clock distance to cal plus 2000 ms, added to
		// elapsedRealtime(), so a later change of the wall clock does not shift it. Example: an
		// alarm 90 s away fires at elapsedRealtime()+92000; a target already past fires at once.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
			service.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					SystemClock.elapsedRealtime() + millisToAlarm, pending);
		else
			service.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					SystemClock.elapsedRealtime() + millisToAlarm, pending);

		/** call service with bundle data */
		if (LocalAlarmFunctions.canCheck(context))
		{
			// With the alarm-service preference off, neither the service nor the notification is
			// touched, but the check time is still recorded.
			if (MyPreferences.checkAlarmServiceState(context))
			{
				Intent alarmService = new Intent(context, LocalAlarmService.class);

				try
				{
					// These are the extras attached when this broadcast was scheduled, not the
					// data refreshed above.
					Bundle extras = intent.getExtras();
					if (extras != null)
					{
						String extra_str = ConversionTools.bundle2string(extras);
						LogTools.printLog(tag, "onReceive ::: [?call AlarmService ?] " + extra_str
								+ "\n"
								+ LocalAlarmFunctions.getAlarmLogString(context,
										nextAlarmData.alarmType, cal.getTimeInMillis(),
										nextAlarmData.notaId, nextAlarmData.turnoId,
										nextAlarmData.turnoAlarmId, nextAlarmData.giornoId), 2,
								LogTools.DESTINATION_LOG_ALL);

						// Without the keyed alarm time nothing is sent to the service.
						if (extras.containsKey("alarm_time" + context.getPackageName()))
						{
							NextAlarm thisAlarm = LocalAlarmFunctions.getAlarmBundle(
									context, extras);

							/**
							 * check if alarm time is correct!!
							 */
							if (thisAlarm.alarmTimeMillis > DateTimeTools
									.getCurrentTimeMillis(true))
							{
								// The alarm is still ahead of the clock, so the service is not
								// called; only the log records it.
								LogTools.printLog(tag, "onReceive ::: [alarm_time RESET (too soon!)] "
										+ "confrontato next "
										+ nextAlarmTime
										+ " con cur "
										+ DateTimeTools.getCurrentTimeMillis(true)
										+ " in minuti: "
										+ DateTimeTools.getDate(nextAlarmTime, "kk:mm")
										+ " con "
										+ DateTimeTools.getDate(
												DateTimeTools.getCurrentTimeMillis(true), "kk:mm")
										+ " (now: " + DateTimeTools.getCurrentTime() + ")", 2,
										LogTools.DESTINATION_LOG_ALL);

							} else
							{

								/** se i dati sono corretti... */

								alarmService.putExtras(extras);
								LogTools.printLog(tag,
										"onReceive ::: [Call ALARM_SERVICE with data:] "
												+ LocalAlarmFunctions.getAlarmLogString(context,
														thisAlarm.alarmType,
														thisAlarm.alarmTimeMillis,
														thisAlarm.notaId, thisAlarm.turnoId,
														thisAlarm.turnoAlarmId,
														thisAlarm.giornoId), 8,
										LogTools.DESTINATION_LOG_ALL);

								// The partial wake lock keeps the CPU on while the work is handed
								// over; acquire(30000) releases itself after 30 seconds.
								PowerManager pm = (PowerManager) context
										.getSystemService(Context.POWER_SERVICE);
								PowerManager.WakeLock wl = pm.newWakeLock(
										PowerManager.PARTIAL_WAKE_LOCK, "bbbb");

								wl.acquire(30000);

								// The library takes its own wake lock and starts LocalAlarmService
								// with the alarm extras.
								WakefulIntentService.sendWakefulWork(context,
										alarmService);
							}

						}

					}

				} catch (Exception ex)
				{
					// A failure is only printed; the notification update and the last-check time
					// below still run.
					ex.printStackTrace();
				}

				// Refreshes notification 1972 when calendar notifications are enabled, whether or
				// not an alarm was sent.
				if (MyPreferences.checkCalendarNotification(context))
					NotificationTools
							.updateNotification(context, 1972, "", "", 1, true);
			}

			// Recorded only when canCheck passed; the log lines above read it back as the last
			// check.
			LocalAlarmFunctions.setLastCheckTimeMillis(context,
					DateTimeTools.getCurrentTimeMillis(true));
		}
	}
}
