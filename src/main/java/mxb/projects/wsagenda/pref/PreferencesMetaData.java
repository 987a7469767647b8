/*
 * Names the preferences table and its columns as string constants, and gathers most of those
 * columns into the projection array. Several constant names differ from the column strings they
 * stand for, and the string is what appears in stored data. Two groups, prefixed la_ and na_, hold
 * six keys each for a last and a next alarm. DEFAULT_ID gives a row id of 1.
 */
package mxb.projects.wsagenda.pref;

public class PreferencesMetaData {
	public static final String TABLE = "preferences";
	
	/**
	 * Follows the Android convention of naming the row key _id, which CursorAdapter requires.
	 */
	public static final String ID = "_id";
	public static final String BACKGROUND_COLOR_PREFERENCE = "bg_color";
	public static final String ALARM_NOTE_PREFERENCE = "alarm_note";
	public static final String ALARM_TURNI_PREFERENCE = "alarm_turni";
	public static final String ALARM_SNOOZE_PREFERENCE = "alarm_snooze";
	public static final String ALARM_DURATION_PREFERENCE = "alarm_duration";
	public static final String ALARM_ACTION_PREFERENCE = "alarm_action";
	/**
	 * The second set of snooze, duration and action keys ends in 2 in both the constant and the
	 * column, e.g. alarm_snooze2.
	 */
	public static final String ALARM_SNOOZE_PREFERENCE2 = "alarm_snooze2";
	public static final String ALARM_DURATION_PREFERENCE2 = "alarm_duration2";
	public static final String ALARM_ACTION_PREFERENCE2 = "alarm_action2";
	public static final String ANIMATIONS_PREFERENCE = "list_animation";
	public static final String TIPS_PREFERENCE = "show_tips";
	public static final String SCREENSHOT_PREFERENCE = "do_screenshot";
	public static final String START_PREFERENCE = "start_with";
	public static final String VERSION_PREFERENCE = "version";
	public static final String LANGUAGE_PREFERENCE = "language";
	public static final String AUTO_DELETE_PREFERENCE = "auto_delete";
	public static final String PROJECTION_DAYS_PREFERENCE = "projection_days";
	public static final String VOTE_DIALOG_PREFERENCE = "vote_dialog";
	public static final String START_WEEK_PREFERENCE = "start_week_with";
	public static final String OVERRIDE_ALARM_PREFERENCE = "override_alarm";
	public static final String ALARM_VOLUME_PREFERENCE = "alarm_volume";
	public static final String ALARM_SERVICE_PREFERENCE = "alarm_service_preference";
	public static final String SEND_SMS_PREFERENCE = "send_sms";
	public static final String SEND_EMAIL_PREFERENCE = "send_email";
	public static final String SEND_EMAIL_USER_PREFERENCE = "email_user";
	public static final String SEND_EMAIL_PW_PREFERENCE = "email_pw";
	public static final String SEND_LOG_EMAIL_PREFERENCE = "send_log_email";
	public static final String CLOUD_USER_PREFERENCE = "cloud_user";
	public static final String CLOUD_PW_PREFERENCE = "cloud_pw";
	public static final String CLOUD_GUEST_USER_PREFERENCE = "cloud_guest_user";
	public static final String CLOUD_GUEST_PW_PREFERENCE = "cloud_guest_pw";
	public static final String CLOUD_LAST_SYNC_DATETIME_PREFERENCE = "cloud_last_sync";
	public static final String CLOUD_USER_EMAIL_PREFERENCE = "cloud_user_email";
	public static final String CLOUD_SLOT_ID_PREFERENCE = "cloud_slot_id";
	/**
	 * Constant and column names diverge here: CLOUD_CHECK_UPDATES_PREFERENCE is stored as
	 * check_updates and CLOUD_USER_CREATED_PREFERENCE as cloud_num_users.
	 */
	public static final String CLOUD_CHECK_UPDATES_PREFERENCE = "check_updates";
	public static final String CLOUD_USER_CREATED_PREFERENCE = "cloud_num_users";
	public static final String CLOUD_UPDATES_AVAILABLE_PREFERENCE = "cloud_upd_avail";
	public static final String CLOUD_USER_CREATED_NAMES_PREFERENCE = "cloud_name_users";
	/**
	 * NOTE_ICON_PREFERENCE, the notification title and message keys and COOKIES_INFO_PREFERENCE
	 * are not in projection, so a query built from that array does not return them.
	 */
	public static final String NOTE_ICON_PREFERENCE = "note_icon";
	public static final String SHIFT_ICON_PREFERENCE = "shift_icon";
	/**
	 * Stored as calendar_icon, not calendar_notification; ALARM_NOTIFICATION_PREFERENCE below is
	 * likewise stored as alarm_icon.
	 */
	public static final String CALENDAR_NOTIFICATION_PREFERENCE = "calendar_icon";
	public static final String NOTIFICATION_TITLE_PREFERENCE = "notification_title";
	public static final String NOTIFICATION_MESSAGE_PREFERENCE = "notification_message";
	public static final String COOKIES_INFO_PREFERENCE = "cookies_info";
	public static final String DEV_MESSAGE_LAST_ID_PREFERENCE = "dev_message_last_id";
	public static final String DEV_MESSAGE_NEW_MESSAGE_FLAG_PREFERENCE = "dev_message_new_message_flag_id";
	public static final String OVERTIME_NOME_PREFERENCE = "overtime_nome";
	public static final String OVERTIME_ORA_A_PREFERENCE = "overtime_ora_a";
	public static final String OVERTIME_ORA_DA_PREFERENCE = "overtime_ora_da";
	public static final String OVERTIME_PAGA_PREFERENCE = "overtime_paga";
	public static final String OVERTIME_ALARM_ON_PREFERENCE = "overtime_alarm_on";
	public static final String OVERTIME_ALARM_ORA_PREFERENCE = "overtime_alarm_ora";
	public static final String OVERTIME_RINGTONE_PREFERENCE = "overtime_ringtone";
	public static final String PAGA_BASE_PREFERENCE = "paga_base";
	public static final String PAGA_BASE_FLAG_PREFERENCE = "paga_base_flag";
	/**
	 * Stored as calcola_pausa, without the report or flag parts of the constant name.
	 */
	public static final String REPORT_CALCOLA_PAUSA_FLAG_PREFERENCE = "calcola_pausa";
	public static final String SET_TURNI_CURRENT_PREFERENCE = "set_turni_current";
	public static final String SET_TURNI_ALARM_PREFERENCE = "set_turni_alarm";
	/**
	 * These two alarm bookkeeping keys are also absent from projection.
	 */
	public static final String ALARM_TIMER_ERROR_INFO_PREFERENCE = "alarm_timer_error_info";
	public static final String ALARM_LAST_CHECK_TIMEMILLIS_PREFERENCE = "alarm_last_check_time";
	public static final String ALARM_NOTIFICATION_PREFERENCE = "alarm_icon";
	public static final String PAGA_PERMESSI_TIPO_PREFERENCE = "paga_permessi_tipo";
	public static final String PAGA_PERMESSI_PREFERENCE = "paga_permessi";
	public static final String PAGA_MALATTIA_TIPO_PREFERENCE = "paga_malattia_tipo";
	public static final String PAGA_MALATTIA_PREFERENCE = "paga_malattia";
	public static final String CALENDAR_TYPE_PREFERENCE = "calendar_type";
	public static final String CALENDAR_EXTENDED_SHIFT_DETAILS = "calendar_ext_shift_det";
	public static final String WIDGET_EXTENDED_SHIFT_DETAILS = "widget_ext_shift_det";
	public static final String SHOW_NEXT_SET_IN_CALENDAR = "show_next_set_in_calendar";
	public static final String GCALENDAR_EXPORT_ALARMS = "gcalendar_export_alarms";
	public static final String LIST_NOTE_SORT_PREFERENCE = "list_note_sort";
	public static final String GIORNI_FERIE_ANNO_PREFERENCE = "giorni_ferie_anno";
	public static final String ORE_PERMESSI_ANNO_PREFERENCE = "ore_permessi_anno";
	

	
	/**
	 * Six la_ keys describing a last alarm. Each has an na_ twin below with the same suffix, e.g.
	 * la_notaId and na_notaId. Neither group appears in projection.
	 */
	public static final String LASTALARM_TIMEMILLIS_PREFERENCE = "la_alarmTimeMillis";
	public static final String LASTALARM_NOTA_ID_PREFERENCE = "la_notaId";
	public static final String LASTALARM_GIORNO_ID_PREFERENCE = "la_giornoId";
	public static final String LASTALARM_TURNO_ID_PREFERENCE = "la_turnoId";
	public static final String LASTALARM_TURNO_ALARM_ID_PREFERENCE = "la_turnoAlarmId";
	public static final String LASTALARM_ALARM_TYPE_PREFERENCE = "la_alarmType";
	
	public static final String NEXTALARM_TIMEMILLIS_PREFERENCE = "na_alarmTimeMillis";
	public static final String NEXTALARM_NOTA_ID_PREFERENCE = "na_notaId";
	public static final String NEXTALARM_GIORNO_ID_PREFERENCE = "na_giornoId";
	public static final String NEXTALARM_TURNO_ID_PREFERENCE = "na_turnoId";
	public static final String NEXTALARM_TURNO_ALARM_ID_PREFERENCE = "na_turnoAlarmId";
	public static final String NEXTALARM_ALARM_TYPE_PREFERENCE = "na_alarmType";
	
	// Default values
	public static final int DEFAULT_ID = 1;
	
	/**
	 * When passed as the columns of an Android query, the Cursor returns columns in this array's
	 * order, e.g. index 0 is _id and index 1 is bg_color. The order follows PreferencesData's
	 * fields rather than the declarations above, e.g. SEND_LOG_EMAIL_PREFERENCE comes after the
	 * dev_message keys. Inserting or moving an entry shifts the index of every column after it.
	 */
	public static final String[] projection = {
		ID,
		BACKGROUND_COLOR_PREFERENCE,
		ALARM_NOTE_PREFERENCE,
		ALARM_TURNI_PREFERENCE,
		ALARM_SNOOZE_PREFERENCE,
		ALARM_DURATION_PREFERENCE,
		ALARM_ACTION_PREFERENCE,
		ALARM_SNOOZE_PREFERENCE2,
		ALARM_DURATION_PREFERENCE2,
		ALARM_ACTION_PREFERENCE2,
		ANIMATIONS_PREFERENCE,
		TIPS_PREFERENCE,
		SCREENSHOT_PREFERENCE,
		START_PREFERENCE,
		VERSION_PREFERENCE,
		LANGUAGE_PREFERENCE,
		AUTO_DELETE_PREFERENCE,
		PROJECTION_DAYS_PREFERENCE,
		VOTE_DIALOG_PREFERENCE,
		START_WEEK_PREFERENCE,
		OVERRIDE_ALARM_PREFERENCE,
		ALARM_VOLUME_PREFERENCE,
		SEND_SMS_PREFERENCE,
		SEND_EMAIL_PREFERENCE,
		SEND_EMAIL_USER_PREFERENCE,
		SEND_EMAIL_PW_PREFERENCE,
		CLOUD_USER_PREFERENCE,
		CLOUD_PW_PREFERENCE,
		CLOUD_GUEST_USER_PREFERENCE,
		CLOUD_GUEST_PW_PREFERENCE,
		CLOUD_LAST_SYNC_DATETIME_PREFERENCE,
		CLOUD_USER_EMAIL_PREFERENCE,
		CLOUD_SLOT_ID_PREFERENCE,
		CLOUD_CHECK_UPDATES_PREFERENCE,
		CLOUD_USER_CREATED_PREFERENCE,
		CLOUD_USER_CREATED_NAMES_PREFERENCE,
		CLOUD_UPDATES_AVAILABLE_PREFERENCE,
		ALARM_NOTIFICATION_PREFERENCE,
		SHIFT_ICON_PREFERENCE,
		DEV_MESSAGE_LAST_ID_PREFERENCE,
		DEV_MESSAGE_NEW_MESSAGE_FLAG_PREFERENCE,
		SEND_LOG_EMAIL_PREFERENCE,
		OVERTIME_NOME_PREFERENCE,
		OVERTIME_ORA_A_PREFERENCE,
		OVERTIME_ORA_DA_PREFERENCE,
		OVERTIME_PAGA_PREFERENCE,
		OVERTIME_ALARM_ON_PREFERENCE,
		OVERTIME_ALARM_ORA_PREFERENCE,
		OVERTIME_RINGTONE_PREFERENCE,
		PAGA_BASE_PREFERENCE,
		PAGA_BASE_FLAG_PREFERENCE,
		REPORT_CALCOLA_PAUSA_FLAG_PREFERENCE,
		SET_TURNI_CURRENT_PREFERENCE,
		SET_TURNI_ALARM_PREFERENCE,
		PAGA_PERMESSI_TIPO_PREFERENCE,
		PAGA_PERMESSI_PREFERENCE,
		PAGA_MALATTIA_TIPO_PREFERENCE,
		PAGA_MALATTIA_PREFERENCE,
		CALENDAR_TYPE_PREFERENCE,
		CALENDAR_EXTENDED_SHIFT_DETAILS,
		SHOW_NEXT_SET_IN_CALENDAR,
		GCALENDAR_EXPORT_ALARMS,
		LIST_NOTE_SORT_PREFERENCE,
		WIDGET_EXTENDED_SHIFT_DETAILS,
		CALENDAR_NOTIFICATION_PREFERENCE,
		GIORNI_FERIE_ANNO_PREFERENCE,
		ORE_PERMESSI_ANNO_PREFERENCE
	};
}
