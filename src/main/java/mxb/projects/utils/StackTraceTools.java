/*
 * Turns an exception into text: the whole printed stack trace, a single line of it, or a localized
 * message chosen by matching known mail exception names in the trace.
 */
package mxb.projects.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import mxb.projects.wsagenda.R;

public class StackTraceTools {
	
	/**
	 * Returns null for a null exception.
	 */
	public static String getStackTraceString(Exception exception) {
		if (exception == null)
			return null;
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		exception.printStackTrace(printWriter);
		return writer.toString();
	}

	public static String getStackTraceString(Exception exception, int row) {
		if (exception == null)
			return null;
		String[] splitted = getStackTraceString(exception).split("\n");
		if (row < splitted.length) {
			return splitted[row];
		}
		else
			return splitted[0]; //tento qualcosa...
	}

	
	public static String parseStackTrace(Context c, Exception exception) {
		String stacktrace = getStackTraceString(exception);
		// Returned when neither mail exception name appears in the trace.
		String msgReturn = "Unknown error:";
		if (stacktrace.contains("AuthenticationFailedException")) {
			msgReturn = c.getResources().getString(R.string.msg_http_error_wrong_user_or_password);
		}
		else if (stacktrace.contains("javax.mail.internet.AddressException")) {
			msgReturn = c.getResources().getString(R.string.msg_http_error_wrong_user_or_password);
		}
		return msgReturn;
	}
}
