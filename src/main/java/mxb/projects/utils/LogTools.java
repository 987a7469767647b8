/*
 * Sends tagged debug messages to Android logcat, to a text file under the "MxbRoot/WSAgenda"
 * folder, or to both, filtered by public static switches that every caller shares and can change
 * at runtime. The printLog overloads reduce to the six-argument version, which picks a prefix and
 * logcat priority for each level and passes file output to printLogToFile, and that method checks
 * ENABLE_LOG_FILE again. The class also has a toast shortcut, a lookup that names the active
 * resource configuration, and read, write and delete helpers for fixed log files in a ".logs"
 * subfolder, all done through FileTools.
 */
package mxb.projects.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import mxb.projects.wsagenda.R;

/**
 * android developer logs tools to help trace methods calls and debugging/errors in a more efficient manner
 */

public class LogTools {
	
	public static final String TAG = "DEBUG_LOG";
	public static boolean ENABLE_LOG_CAT = true;
	/**
	 * If both global switches are false, the five-argument printLog returns at once, and
	 * printLogToFile refuses to write whenever ENABLE_LOG_FILE is false, even for printCustomLog.
	 */
	public static boolean ENABLE_LOG_FILE = true;
	
	// default log file
	public static final String LOG_FILENAME = "wsa_debug.txt";
	
	/**
	 * Destination codes are compared by value; any other number turns off both logcat and file, so
	 * the message is dropped.
	 */
	public static int DESTINATION_LOG_CAT = 0;
	public static int DESTINATION_LOG_FILE = 1;
	public static int DESTINATION_LOG_ALL = 2; 
	
	/**
	 * Each per-level switch is checked inside the level switch of the six-argument printLog;
	 * LOG_LEVEL_TRACE_ERRORS has no switch, so errors print whenever a destination is active.
	 */
	public static boolean LOG_METHOD_TRACE = true;
	public static boolean LOG_METHOD_HEADER = true;
	public static boolean LOG_METHOD_HEADER2 = true;
	public static boolean LOG_METHOD_HEADER3 = true;
	public static boolean LOG_METHOD_RUNNABLE = true;    // runnable thread calls
	public static boolean LOG_METHOD_TRACE_VALUES = true;  // key values within methods calls
	public static boolean LOG_METHOD_TRACE_LOOPS = true;  // identify values in program loops
	public static boolean LOG_METHOD_TRACE_ALERT = true; 
	public static boolean LOG_METHOD_TRACE_WARNING = true; 
	public static boolean LOG_METHOD_TRACE_INFO = true;
	public static boolean LOG_METHOD_TRACE_EVENT = true;
	public static boolean LOG_METHOD_TRACE_BOLD = true;   //  presentation only

	
	/**
	 * When true, the class name moves into the message and the tag becomes TAG, so every line
	 * shares one logcat tag; for example class "Main" and message "start" become tag DEBUG_LOG
	 * with message "[Main] start".
	 */
	public static boolean LOG_FILTER = false;

	/**
	 * These codes are only switch keys, not a severity order; a level with no matching case prints
	 * nothing, because the switch has no default.
	 */
	public static final int  LOG_LEVEL_HEADER = 1,
							 LOG_LEVEL_HEADER2 = 2,
							 LOG_LEVEL_HEADER3 = 11,
							 LOG_LEVEL_RUNNABLE = 3,
							 LOG_LEVEL_TRACE_VALUES = 4,  // key values within methods calls
							 LOG_LEVEL_TRACE_LOOPS = 5,
							 LOG_LEVEL_TRACE_ERRORS = 6,
							 LOG_LEVEL_TRACE_ALERT = 7, 
							 LOG_LEVEL_TRACE_WARNING = 8, 
							 LOG_LEVEL_TRACE_BOLD = 9,
							 LOG_LEVEL_TRACE_INFO = 10,
							 LOG_LEVEL_TRACE_EVENT = 12,
							 LOG_LEVEL_TRACE = 13;
	
	/**
	 * Ids accepted by writeToLog, readFromLog and deleteLog, each mapped to a fixed file in the
	 * ".logs" folder.
	 */
	public static final int    LOGFILE_MESSAGE = 0,    // the user global messages
							   LOGFILE_UNCAUGHT_ERROR = 1, // foreground errors / exceptions
							   LOGFILE_DEBUG = 2;
	
	
	/**
	 * Logs to logcat only, with the default file name; if ENABLE_LOG_CAT is false nothing is
	 * logged, even when file logging is on.
	 */
	public	static void printLog(String aClass, String aMsg, int aLevel) 
	{
		if (ENABLE_LOG_CAT)
			printLog(aClass, aMsg, aLevel, DESTINATION_LOG_CAT, LOG_FILENAME);
	}
	
	public	static void printLog(String aClass, String aMsg, int aLevel, int aDestination) 
	{
		printLog(aClass, aMsg, aLevel, aDestination, LOG_FILENAME);
	}
	
	/**
	 * Combines the destination with the global switches; for example DESTINATION_LOG_ALL with
	 * ENABLE_LOG_FILE false leaves logcat only.
	 */
	public	static void printLog(String aClass, String aMsg, int aLevel, int aDestination, String logFile) 
	{

		if ((ENABLE_LOG_CAT == false) && (ENABLE_LOG_FILE == false))
			return;
		
		boolean lUseCat = (aDestination == DESTINATION_LOG_ALL) || (aDestination == DESTINATION_LOG_CAT);
		if (ENABLE_LOG_CAT == false)
			lUseCat = false;
		
		boolean lUseFile = (aDestination == DESTINATION_LOG_ALL) || (aDestination == DESTINATION_LOG_FILE);
		if (ENABLE_LOG_FILE == false)
			lUseFile = false;
		
		printLog(aClass, aMsg, aLevel, lUseCat, lUseFile, logFile);
	}
	

	public	static void printCustomLog(String aClass, String aMsg, int aLevel, int aDestination, String logFile) 
	{
		// ignores the global ENABLE_LOG_CAT / ENABLE_LOG_FILE switches
		boolean lUseCat = (aDestination == DESTINATION_LOG_ALL) || (aDestination == DESTINATION_LOG_CAT);
		// File output still passes through printLogToFile, which returns when ENABLE_LOG_FILE is
		// false, so only the logcat switch is truly bypassed here.
		boolean lUseFile = (aDestination == DESTINATION_LOG_ALL) || (aDestination == DESTINATION_LOG_FILE);
		
		printLog(aClass, aMsg, aLevel, lUseCat, lUseFile, logFile);
	}

	public static void	printLog(String aClass, String aMsg, int aLevel, boolean aUseCat, boolean aUseFile, String logFile)
	{

		// aMsg must not be null, because the startsWith call below would throw.
		if (aUseCat == false && aUseFile == false)
			return;

		String lPreString = "";
		// For example "\n\nHi" leaves aMsg "Hi" and lPreString "\n\n", so the output reads
		// "\n\n#H1# Hi" with the blank lines before the level prefix.
		while (aMsg.startsWith("\n"))
		{
			// remove the leading new lines and print them before the message prefix
			aMsg = aMsg.replaceFirst("\n", "");
			lPreString = lPreString + "\n";
		}
		
		if (LOG_FILTER)
		{
			aMsg = "[" + aClass + "]" + " " + aMsg;
			aClass = LogTools.TAG;            // just pick one already defined as a constant...
		}
		
		switch (aLevel)
		{
			case LOG_LEVEL_HEADER:
				if (LOG_METHOD_HEADER)
				{
					if (aUseCat)
						Log.d(aClass, lPreString + "#H1# " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "#H1# " + aMsg, logFile);
				}
				break;

			case LOG_LEVEL_HEADER2:
				if (LOG_METHOD_HEADER2)
				{
					if (aUseCat)
						Log.d(aClass, lPreString + "*H2: " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "*H2: " + aMsg, logFile);
				}
				break;

			case LOG_LEVEL_HEADER3:
				if (LOG_METHOD_HEADER3)
				{
					if (aUseCat)
						Log.v(aClass, lPreString + "-H3: " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "-H3: " + aMsg, logFile);
				}
				break;

			case LOG_LEVEL_RUNNABLE:
				if (LOG_METHOD_RUNNABLE)
				{
					if (aUseCat)
						Log.i(aClass, lPreString + ">> RUNN >> " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, ">> RUNN >> " + aMsg, logFile);
				}
				break;

			case LOG_LEVEL_TRACE_VALUES:
				if (LOG_METHOD_TRACE_VALUES)
				{
					if (aUseCat)
						Log.v(aClass, lPreString + "V: " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "V: " + aMsg, logFile);
				}
				break;

			case LOG_LEVEL_TRACE_LOOPS:
				if (LOG_METHOD_TRACE_LOOPS)
				{
					if (aUseCat)
						Log.d(aClass, lPreString + "L: " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "L: " + aMsg, logFile);
				}
				break;

			case LOG_LEVEL_TRACE:
				if (LOG_METHOD_TRACE)
				{
					if (aUseCat)
						Log.d(aClass, lPreString + ": " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, ": " + aMsg, logFile);
				}
				break;
					
			case LOG_LEVEL_TRACE_EVENT:
				if (LOG_METHOD_TRACE_EVENT)
				{
					if (aUseCat)
						Log.i(aClass, lPreString + "Event: " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "Event: " + aMsg, logFile);
				}
				break;

			// Uses Log.e with no level switch, so errors still print when the other trace levels
			// are off.
			case LOG_LEVEL_TRACE_ERRORS:
			{
				if (aUseCat) {
					Log.e(aClass, lPreString + "## ERR ##" + aMsg);
				}
				if (aUseFile) {
					printLogToFile(lPreString, aClass, "## ERR ## " + aMsg, logFile);
				}
				break;
			}

			case LOG_LEVEL_TRACE_ALERT:
				if (LOG_METHOD_TRACE_ALERT)
				{
					if (aUseCat)
						Log.e(aClass, lPreString + "A!!!: " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "!!: " + aMsg, logFile);
				}
				break;

			case LOG_LEVEL_TRACE_WARNING:
				if (LOG_METHOD_TRACE_WARNING)
				{
					if (aUseCat)
						Log.w(aClass, lPreString + "W: " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "W: " + aMsg, logFile);
				}
				break;
					
			case LOG_LEVEL_TRACE_INFO:
				if (LOG_METHOD_TRACE_INFO)
				{
					if (aUseCat)
						Log.i(aClass, lPreString + "I: " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "I: " + aMsg, logFile);
				}
				break;

			case LOG_LEVEL_TRACE_BOLD:
				if (LOG_METHOD_TRACE_BOLD)
				{
					if (aUseCat)
						Log.d(aClass, lPreString + "######### " + aMsg);
					if (aUseFile)
						printLogToFile(lPreString, aClass, "######### " + aMsg, logFile);
				}
				break;
		}
	}
	
	public static void	printLogToFile(String prefix, String aClass, String aMsg, String logFile)
	{
		
		if (ENABLE_LOG_FILE == false)
			return;
		
		// A null or empty file name falls back to LOG_FILENAME.
		if (TextUtils.isEmpty(logFile))
			logFile = LOG_FILENAME;

		boolean lExists = false;
		String lPath = FileTools.getAbsolutePath("MxbRoot/WSAgenda");
		File lFile = new File(lPath, logFile);
		if (lFile.exists())
		{
			lExists = true;
			// if the file is bigger than 500 kB, then refresh...
			long lFileLength = lFile.length();
			// Size is in whole kilobytes by integer division: 600000 bytes gives 585, which is
			// over 500, so lExists becomes false; 512000 bytes gives exactly 500 and stays true.
			int lSize = Integer.parseInt(String.valueOf(lFileLength / 1024));
			if (lSize > 500)
				lExists = false;
		}
		String lFilePath = "MxbRoot/WSAgenda/" + logFile;
		// Each line reads prefix, then the bracketed current date and time, then the class name, "
		// ::: " and the message.
		String lMsg = prefix + "[" + DateTimeTools.getCurrentDateTime() + "] " + aClass + " ::: " + aMsg;
		// lExists goes in as writeToFile's third argument, the same place writeToLog passes its
		// append flag, so an oversized or missing file gets false.
		FileTools.writeToFile(lFilePath, lMsg, lExists);

    }

    /**
     * shortcut function for toast messages whereby short length depends on number of chars
     */

    public static void makeToast(Context c, String msg) {
        int duration = 0;
        // 0 and 1 are the values of Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so a 51-character
        // message is shown long and a 50-character one short.
        if (msg.length() > 50) {duration=1;}
        Toast.makeText(c, msg, duration).show();
    }

	public static String getXmlDescriptor(int resId)
	{
		
		String desc = "not identifyed";

		// Only the exact codes 10 to 100 in steps of ten have names; any other value returns the
		// default text.
		switch (resId)
		{
			case 10:
				desc = "base";
				break;
				
			case 20:
				desc = "hdpi";
				break;
				
			case 30:
				desc = "xhdpi";
				break;
				
			case 40:
				desc = "xxhdpi";
				break;
				
			case 50:
				desc = "large";
				break;
				
			case 60:
				desc = "xlarge";
				break;
				
			case 70:
				desc = "sw720dp";
				break;
				
			case 80:
				desc = "v14";
				break;
				
			case 90:
				desc = "sw600dp";
				break;
				
			case 100:
				desc = "v11";
				break;
				
		}
		
		return desc;
	}

	public static String getXmlDescriptor(Context c)
	{
		
		// getDimension returns a float that the cast truncates toward zero, and the result must
		// exactly equal one of the codes above to get a name.
		int resId = (int) c.getResources().getDimension(R.dimen.debug_xml_appwidget_dimen_id);
		// the dimen value tells which resource config folder is being used
		return getXmlDescriptor(resId);
		
	}
		
		
	// ******************************** LOG FILES MANAGEMENT FUNCTIONS **********************************************
	
	public static void		writeToLog(int aLogFileId, String aData)
	{
		StringBuilder aLogFullPath = new StringBuilder();
		
		boolean lAppend = true;
		// Message and debug files get lAppend true, the uncaught-error file false; an unknown id
		// writes nothing.
		switch (aLogFileId)
		{
			case LOGFILE_MESSAGE:
				aLogFullPath.append("MxbRoot/WSAgenda/.logs/").append("log_msgs.txt");
				FileTools.writeToFile(aLogFullPath.toString(), aData, lAppend);
				break;
			
			case LOGFILE_UNCAUGHT_ERROR:
				aLogFullPath.append("MxbRoot/WSAgenda/.logs/").append("wsa_errlog.txt");
				lAppend = false;
				FileTools.writeToFile(aLogFullPath.toString(), aData, lAppend);
				break;
			
			case LOGFILE_DEBUG:
				aLogFullPath.append("MxbRoot/WSAgenda/.logs/").append("debug_mxb.projects.wsagenda.txt");
				lAppend = true;
				FileTools.writeToFile(aLogFullPath.toString(), aData, lAppend);
				break;
		}
	}
	
	public static String	readFromLog(int aLogFileId)
	{
		StringBuilder aLogFullPath = new StringBuilder();
		
		// Only the message and uncaught-error files can be read; LOGFILE_DEBUG and any other id
		// return null.
		switch (aLogFileId)
		{
			case LOGFILE_MESSAGE:
				aLogFullPath.append("MxbRoot/WSAgenda/.logs/").append("log_msgs.txt");
				return FileTools.readFromFile(aLogFullPath.toString());
			
			case LOGFILE_UNCAUGHT_ERROR:
				aLogFullPath.append("MxbRoot/WSAgenda/.logs/").append("wsa_errlog.txt");
				return FileTools.readFromFile(aLogFullPath.toString());
		}
		
		return null;
	}
	
	public static boolean	deleteLog(int aLogFileId)
	{
		StringBuilder aLogFullPath = new StringBuilder();
		
		// Only the message log can be deleted; any other id returns false and leaves the files
		// alone.
		switch (aLogFileId)
		{
			case LOGFILE_MESSAGE:
				aLogFullPath.append("MxbRoot/WSAgenda/.logs/").append("log_msgs.txt");
				return FileTools.deleteFile(aLogFullPath.toString());
		}
		
		return false;
		
	}

	
}
