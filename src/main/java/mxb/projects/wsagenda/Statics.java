/*
 * Application-wide constants: the alarm remind limit, log and report file paths, flag values for
 * late entry, early exit and on-call status, and the bounds for secondary alarms.
 */
package mxb.projects.wsagenda;

public class Statics {
	//---
	public static final int    ALARM_REMIND_LIMIT = 5;
	public static final int    INGRESSO_POSTICIPATO = 1;
	public static final String ALARM_LOG_FILE = "alarms.txt";
	public static final String CRLF = "\r\n";
	public static final String SPLIT = "&split;";
	
	public static final int USCITA_ANTICIPATA = 0;
	public static final int NONE = -1;
	
	// reperibilità
	public static final int USCITA_PER_MALATTIA = 2;
	/**
	 * Some constants in different groups share a value (USCITA_PER_MALATTIA and VICE_REPERIBILE
	 * are both 2), so the field being compared tells them apart.
	 */
	public static final int REPERIBILE = 1;
	public static final int VICE_REPERIBILE = 2;
	public static final int NON_REPERIBILE = 0;
	
	/**
	 * These evaluate to -120 and 120, a window around the alarm time.
	 */
	public static final int SECONDARY_ALARM_BEFORE_BOUND = -2*60;		// allarmi secondari: limite prima dell'orario dell'allarme
	public static final int SECONDARY_ALARM_AFTER_BOUND = 2*60;			// allarmi secondari: limite dopo l'orario dell'allarme

	//--- Alarm service 
	public static final String ALARM_SERVICE_CONNECTED = "connected";
	public static final String PATH_FOR_HTML_REPORT = "MxbRoot/WSAgenda/reports";
	public static final String PATH_AND_FILE_FOR_ERROR_DEBUG = "MxbRoot/WSAgenda/error_";
	public static final String DEFAULT_HTML_REPORT_FILENAME = "wsa_report.html";
	
	// ----------------------------------------------------------------------
	
}
