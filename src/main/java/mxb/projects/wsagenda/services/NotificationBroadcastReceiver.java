/*
 * Clears the stored notification strings, passing null for both, on any broadcast this receiver
 * gets.
 */
package mxb.projects.wsagenda.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mxb.projects.wsagenda.pref.MyPreferences;

public class NotificationBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		MyPreferences.setSettingNotificationStrings(context, null, null);

	}

}
