/*
 * Installs a process-wide handler for uncaught exceptions when the application object is built. On
 * a crash the handler logs the stack trace and removes the alarm notification if the preferences
 * report one. It then refreshes all widgets, starts an activity with the SEND_LOG action carrying
 * the trace, and exits the process.
 */
package mxb.projects.wsagenda;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import mxb.projects.utils.NotificationTools;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.widget.WidgetFunctions;

public class MyApplication extends Application 
{
	private MyPreferences Pref;
	private Context context = this;

	private Thread.UncaughtExceptionHandler defaultUEH;

	public MyApplication ()
	{
		// Captured before it is replaced, so the previous handler remains reachable.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		//ecco l'handler che viene impostato per tutta l'applicazione
		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
	}

	private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
	{
		@Override
		public void uncaughtException(Thread thread, Throwable ex)
		{
			// Preferences are created inside the handler, at crash time, from the application
			// context.
			Pref = new MyPreferences(context);

			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			String stacktrace = result.toString();

			//scrivo il log
			Log.e("WSAGENDA ERR", "UNCAUGHT ERROR: " + ex.getMessage() + "\n" + stacktrace);		

			//cancellare la notifica degli allarmi
			if (Pref.checkAlarmNotification())
				NotificationTools.removeNotification(context, 1971);

			//aggiornare i widget
			updateMyWidgets();

			//chiudere l'app e mandare lo stacktrace
			Intent intent = new Intent();
			intent.setAction("mxb.projects.utils.SEND_LOG");
			// NEW_TASK is required because startActivity is called from an Application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The trace is stored under "message" plus the package name, so the receiving activity
			// has to read that same key.
			intent.putExtra("message" + MyApplication.this.getPackageName(), stacktrace);
			startActivity(intent);
			System.exit(1); 

			defaultUEH.uncaughtException(thread, ex);
		}
	};

	private void updateMyWidgets()
	{
		// Widget refresh failures are caught and printed so the crash path still reaches the
		// log-sending step.
		try {
	        WidgetFunctions.updateAllWidget(MyApplication.this, "refresh", null);
        } catch (Exception e) {
				e.printStackTrace();
        }
    }

}
