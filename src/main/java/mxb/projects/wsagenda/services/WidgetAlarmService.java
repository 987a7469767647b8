package mxb.projects.wsagenda.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import mxb.projects.utils.LogTools;
import mxb.projects.wsagenda.widget.WidgetFunctions;

/**
 * Refreshes the widgets only when they change from not refreshable to refreshable, not on every
 * start.
 */
public class WidgetAlarmService extends Service
{

	private final static String		tag					=  "WidgetAlarmService";
	// Binder given to clients
	private final IBinder mBinder = new MyBinder();
	
	private ArrayList<String>		list = new ArrayList<String>();

	public static final int WIDGET_STATUS_INVISIBLE = 0;
	public static final int WIDGET_STATUS_VISIBLE = 1;
	
	/**
	 * Static, so it is shared with WidgetStartServiceReceiver and kept between service starts. A
	 * new process starts at INVISIBLE, so its first refreshable check refreshes the widgets.
	 */
	private static int lastWidgetStatus = WIDGET_STATUS_INVISIBLE;
	/**
	 * Class used for the client Binder. Because we know this service always
	 * runs in the same process as its clients, we don't need to deal with IPC.
	 */
	public class MyBinder extends Binder {
		public WidgetAlarmService getService() {
            // Return this instance so clients can call public methods
            return WidgetAlarmService.this;
        }
    }
	
	@Override
	public void onCreate()
	{
		super.onCreate();

	}

	@Override
	public void onStart(Intent intent, int startId)
	{

	}

	@Override
	public void onDestroy()
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{

		LogTools.printLog(tag, "onStartCommand", 9,
				LogTools.DESTINATION_LOG_CAT);
		
		// Call the first time the update of widgets
		updateMyWidgets();

		// After the process is killed the system may restart the service with a null intent; the
		// intent is not read here.
		return Service.START_STICKY;

	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBinder;
	}

	public List<String> getWordList()
	{
		return list;
	}

	public void stop_service()
	{
	}

	private void updateMyWidgets()
	{

		int lastStatus = getLastWidgetStatus();

		LogTools.printLog(tag, "updateMyWidgets() ::: "+ lastStatus,10);
		// Status becomes VISIBLE only here, at the moment a refresh is made. Repeated 5-minute
		// starts while still visible do nothing.
		if (WidgetFunctions.canRefreshWidget(this))
		{
			if (lastWidgetStatus != WIDGET_STATUS_VISIBLE)
			{
				setLastWidgetStatus(WIDGET_STATUS_VISIBLE);
				WidgetFunctions.updateAllWidget(this,
						"refresh", null);
			}
		} else
		{
			// avoid updating when not visible anyway..
			if (lastWidgetStatus != WIDGET_STATUS_INVISIBLE)
			{
				setLastWidgetStatus(WIDGET_STATUS_INVISIBLE);
			}
		}

	}
	
	public static int getLastWidgetStatus()
	{
		return lastWidgetStatus;
	}

	public static void setLastWidgetStatus(int lastWidgetStatus)
	{
		WidgetAlarmService.lastWidgetStatus = lastWidgetStatus;
	}

	
}
