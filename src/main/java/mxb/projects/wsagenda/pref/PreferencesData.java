/*
 * Holds one value per column of the preferences table as plain public fields with no logic. Field
 * names match the constant names in PreferencesMetaData. Apart from ALARM_SERVICE_PREFERENCE, the
 * fields appear in the same order as that class's projection array. A field not yet filled reads
 * as null, 0 or false, except CALENDAR_NOTIFICATION_PREFERENCE.
 */
package mxb.projects.wsagenda.pref;

public class PreferencesData {
	/**
	 * Row key; 0 is only the field default, while PreferencesMetaData.DEFAULT_ID is 1.
	 */
	public int ID = 0;
	public String BACKGROUND_COLOR_PREFERENCE = null;
	public String ALARM_NOTE_PREFERENCE = null;
	public String ALARM_TURNI_PREFERENCE = null;
	public String ALARM_SNOOZE_PREFERENCE = null;
	public int ALARM_DURATION_PREFERENCE = 0;
	public int ALARM_ACTION_PREFERENCE = 0;
	public String ALARM_SNOOZE_PREFERENCE2 = null;
	public int ALARM_DURATION_PREFERENCE2 = 0;
	public int ALARM_ACTION_PREFERENCE2 = 0;
	public String ANIMATIONS_PREFERENCE = null;
	public String TIPS_PREFERENCE = null;
	public String SCREENSHOT_PREFERENCE = null;
	public String START_PREFERENCE = null;
	public String VERSION_PREFERENCE = null;
	public String LANGUAGE_PREFERENCE = null;
	public int AUTO_DELETE_PREFERENCE = 0;
	public int PROJECTION_DAYS_PREFERENCE = 0;
	/**
	 * Declared as a long rather than an int like the other counters, so it can hold values beyond
	 * the int range.
	 */
	public long VOTE_DIALOG_PREFERENCE = 0;
	public int START_WEEK_PREFERENCE = 0;
	public String OVERRIDE_ALARM_PREFERENCE = null;
	public int ALARM_VOLUME_PREFERENCE = 0;
	public String SEND_SMS_PREFERENCE = null;
	public String SEND_EMAIL_PREFERENCE = null;
	public String SEND_EMAIL_USER_PREFERENCE = null;
	public String SEND_EMAIL_PW_PREFERENCE = null;
	public String CLOUD_USER_PREFERENCE = null;
	public String CLOUD_PW_PREFERENCE = null;
	public String CLOUD_GUEST_USER_PREFERENCE = null;
	public String CLOUD_GUEST_PW_PREFERENCE = null;
	public String CLOUD_LAST_SYNC_DATETIME_PREFERENCE = null;
	public String CLOUD_USER_EMAIL_PREFERENCE = null;
	public int CLOUD_SLOT_ID_PREFERENCE = 0;
	public int CLOUD_CHECK_UPDATES_PREFERENCE = 0;
	public int CLOUD_USER_CREATED_PREFERENCE = 0;
	public String CLOUD_USER_CREATED_NAMES_PREFERENCE = null;
	public String CLOUD_UPDATES_AVAILABLE_PREFERENCE = null;
	public String ALARM_NOTIFICATION_PREFERENCE = null;
	public String SHIFT_ICON_PREFERENCE = null;
	public String DEV_MESSAGE_LAST_ID_PREFERENCE = null;
	public String DEV_MESSAGE_NEW_MESSAGE_FLAG_PREFERENCE = null;
	public String SEND_LOG_EMAIL_PREFERENCE = null;
	public String OVERTIME_NOME_PREFERENCE = null;
	public String OVERTIME_ORA_A_PREFERENCE = null;
	public String OVERTIME_ORA_DA_PREFERENCE = null;
	/**
	 * Pay amounts here and in the PAGA fields below are floats, so they carry binary rounding,
	 * e.g. 0.1 is not stored exactly.
	 */
	public float OVERTIME_PAGA_PREFERENCE = 0;
	public String OVERTIME_ALARM_ON_PREFERENCE = null;
	public String OVERTIME_ALARM_ORA_PREFERENCE = null;
	public String OVERTIME_RINGTONE_PREFERENCE = null;
	public float PAGA_BASE_PREFERENCE = 0;
	public int PAGA_BASE_FLAG_PREFERENCE = 0;
	public boolean REPORT_CALCOLA_PAUSA_FLAG_PREFERENCE = false;
	public int SET_TURNI_CURRENT_PREFERENCE = 0;
	public int SET_TURNI_ALARM_PREFERENCE = 0;
	public int PAGA_PERMESSI_TIPO_PREFERENCE = 0;
	public float PAGA_PERMESSI_PREFERENCE = 0;
	public int PAGA_MALATTIA_TIPO_PREFERENCE = 0;
	public float PAGA_MALATTIA_PREFERENCE = 0;
	public int CALENDAR_TYPE_PREFERENCE = 0;
	public int CALENDAR_EXTENDED_SHIFT_DETAILS = 0;
	public boolean SHOW_NEXT_SET_IN_CALENDAR = false;
	public boolean GCALENDAR_EXPORT_ALARMS = false;
	public int LIST_NOTE_SORT_PREFERENCE = 0;
	public boolean ALARM_SERVICE_PREFERENCE = false;
	public int WIDGET_EXTENDED_SHIFT_DETAILS = 0;
	/**
	 * The only field whose default is not null, 0 or false: it holds the string "0", so reading it
	 * before it is filled gives "0" rather than null.
	 */
	public String CALENDAR_NOTIFICATION_PREFERENCE = "0";
	public int GIORNI_FERIE_ANNO_PREFERENCE = 0;
	public int ORE_PERMESSI_ANNO_PREFERENCE = 0;
}
