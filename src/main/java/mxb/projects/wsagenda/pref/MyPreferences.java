/*
 * Reads and writes the app's settings in one private SharedPreferences file named by PREFERENCES.
 * Most keys have a getter, a setter and often a boolean check, in an instance form that uses the
 * handle opened in the constructor and a static form that reopens the file from a Context. Every
 * write goes through an Editor and commit(), and grouped fields such as cloud, overtime or
 * next-alarm data are committed together. A few calls do more than store: the background colour is
 * also passed to StoredProcedures, choosing a shift set copies that set's Google Calendar settings
 * and colour, and reading the language rewrites DateTimeTools formats and the default Locale.
 * savePreferencesToDb and importPreferencesFromDb copy most keys to and from a PreferencesData
 * record through StoredProcedures, using the getters' key names and defaults.
 */
package mxb.projects.wsagenda.pref;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;

import java.util.Locale;

import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.UserData;
import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.OvertimeData;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.SetTurniData;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.services.NextAlarm;

public class MyPreferences {

	/**
	 * Context kept for resource lookups, the version-code lookup and locale updates; the
	 * preferences file itself is opened from it once, in the constructor.
	 */
	Context mContext;
	/**
	 * Used only as the log tag in setSettingNotificationStrings.
	 */
	private static final String tag = "MyPreferences";
	/**
	 * Name of the single preferences file. Every static overload reopens it with MODE_PRIVATE, so
	 * instance and static accessors read and write the same keys.
	 */
	private static final String PREFERENCES = "preferences";
	/**
	 * Values stored under set_turni_alarm. When the key is missing, the instance getter returns
	 * SET_TURNI_ALARM_MAIN_ID (0) and the static getter returns SET_TURNI_ALARM_CURRENT_ID (1).
	 */
	public static final int SET_TURNI_ALARM_MAIN_ID = 0;
	public static final int SET_TURNI_ALARM_CURRENT_ID = 1;
	public static final int SET_TURNI_ALARM_ALL_ID = 2;
	/**
	 * Handle opened once in the constructor; every instance getter and setter uses it instead of
	 * reopening the file.
	 */
	private final SharedPreferences prefs;
	/**
	 * Values of paga_base_flag; PAGA_BASE_ORARIA is returned when the key is unset.
	 */
	public static final int PAGA_BASE_ORARIA = 0;
	public static final int PAGA_BASE_GIORNALIERA = 1;
	/**
	 * Values of list_note_sort; LIST_NOTE_SORT_PRIORITY is the default in getListNoteSortOrder and
	 * in the database snapshot.
	 */
	public static final int LIST_NOTE_SORT_PRIORITY = 0;
	public static final int LIST_NOTE_SORT_NOTE_TIME = 1;
	public static final int LIST_NOTE_SORT_ALARM = 2;
	/**
	 * Detail ids for the alarm snooze, duration and action settings. Only 1 selects the plain
	 * keys; any other id, not just 2, selects the keys ending in 2.
	 */
	public static final int ALARM_DETAILS_1_ID = 1;
	public static final int ALARM_DETAILS_2_ID = 2;
	/**
	 * Shift set id that getSettingCurrentSetTurni returns when set_turni_current is unset;
	 * isDefaultSetTurni compares against it.
	 */
	public static final int DEFAULT_SET_TURNI_ID = 1;
	/**
	 * Values of paga_permessi_tipo and paga_malattia_tipo. Both getters default to 1,
	 * PAGA_PERMESSI_PERCENTUALE, paired with an amount of 100.0.
	 */
	public static final int PAGA_PERMESSI_ORARIA = 0;
	public static final int PAGA_PERMESSI_PERCENTUALE = 1;
	/**
	 * Values of calendar_type; the getters and the database snapshot default to 1,
	 * CALENDAR_TYPE_NORMAL.
	 */
	public static final int CALENDAR_TYPE_UNDEFINED = 0;
	public static final int CALENDAR_TYPE_NORMAL = 1;
	public static final int CALENDAR_TYPE_EXTENDED = 2;
	public static final int CALENDAR_TYPE_SPECIAL = 3;
	public static final int CALENDAR_TYPE_AGENDA = 4;
	/**
	 * Values of calendar_ext_shift_det, defaulting to CALENDAR_EXT_SHIFT_NAME.
	 */
	public static final int CALENDAR_EXT_SHIFT_NAME = 0;
	public static final int CALENDAR_EXT_SHIFT_HOUR = 1;
	public static final int CALENDAR_EXT_SHIFT_ICON = 2;
	/**
	 * Values of widget_ext_shift_det, defaulting to WIDGET_EXT_SHIFT_NAME. They share 0 and 1 with
	 * the calendar constants, but here 2 stands for note rather than icon.
	 */
	public static final int WIDGET_EXT_SHIFT_NAME = 0;
	public static final int WIDGET_EXT_SHIFT_HOUR = 1;
	public static final int WIDGET_EXT_SHIFT_NOTE = 2;

	public MyPreferences(Context ctx) {
		mContext = ctx;
		// MODE_PRIVATE is the Context constant inherited by Activity, so this is the same file
		// that the static overloads open.
		this.prefs = mContext.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
	}

	/**
	 * Restores only five keys: shift icon off, SMS and email sending off, auto delete 0 and the
	 * start screen "menu". Credentials, pay and every other key keep their values, and each setter
	 * commits on its own.
	 */
	public void resetPreferences() {
		setSettingShiftIcon("0");
		setSettingSendSms("0");
		setSettingSendEmail("0");
		setSettingAutoDelete(0);
		setSettingStartWith("menu");
	}

	// Background
	public String getSettingLayoutBackground() {
		// With no bg_color stored, the default is the string form of a colour resource, so callers
		// always get a string back.
		return prefs.getString("bg_color", mContext.getResources().getString(R.color.background_shape_endColor));
	}

	public static String getSettingLayoutBackground(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		return prefs.getString("bg_color", c.getResources().getString(R.color.background_shape_endColor));
	}

	public void setSettingLayoutBackground(int color) {
		// Converts the int with Functions.getColorStringFromInt and then calls the String
		// overload, so this path also updates StoredProcedures.
		String strColor = Functions.getColorStringFromInt(color);
		setSettingLayoutBackground(strColor);
	}

	public void setSettingLayoutBackground(String color) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("bg_color", color);
		// The colour is committed to preferences and then passed to
		// StoredProcedures.setCurrentSetTurniColor, so both stores receive the same string.
		editor.commit();
		StoredProcedures.setCurrentSetTurniColor(mContext, color);
	}

	public static void setSettingLayoutBackground(Context c, String color) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("bg_color", color);
		// Static twin of the instance setter, called by setSettingCurrentSetTurni; it performs the
		// same two writes.
		editor.commit();
		StoredProcedures.setCurrentSetTurniColor(c, color);
	}

	// Alarm Sound
	public void setSettingAlarmNote(String ringtoneID) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("alarm_note", ringtoneID);
		editor.commit();
	}

	public String getSettingAlarmNote() {
		// The literal "default" is returned when no note alarm ringtone was saved, so callers get
		// a string either way.
		return prefs.getString("alarm_note", "default");
	}

	public static String getSettingAlarmNote(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("alarm_note", "default");
	}

	public void setSettingAlarmTurni(String ringtoneID) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("alarm_turni", ringtoneID);
		editor.commit();
	}

	public String getSettingAlarmTurni() {
		return prefs.getString("alarm_turni", "default");
	}

	// Alarm Snooze
	public String getSettingAlarmSnooze(int alarm_details_id) {
		// Any id other than 1 reads alarm_snooze2, so id 2 and id 0 give the same value. The
		// snooze is kept as a string with default "5".
		return alarm_details_id == 1 ? prefs.getString("alarm_snooze", "5") : prefs.getString(
				"alarm_snooze2", "5");
	}

	public void setSettingAlarmSnooze(String alarm, int alarm_details_id) {
		SharedPreferences.Editor editor = prefs.edit();
		// Same id rule as the getter: only 1 writes alarm_snooze, and every other id writes
		// alarm_snooze2.
		if (alarm_details_id == 1)
			editor.putString("alarm_snooze", alarm);
		else
			editor.putString("alarm_snooze2", alarm);
		editor.commit();
	}

	public int getSettingAlarmDuration(int alarm_details_id) {
		// Both detail slots return 20000 when their key is unset.
		return alarm_details_id == 1 ? prefs.getInt("alarm_duration", 20000)
				: prefs.getInt("alarm_duration2", 20000);
	}

	public void setSettingAlarmDuration(int alarm_duration, int alarm_details_id) {
		SharedPreferences.Editor editor = prefs.edit();
		if (alarm_details_id == 1)
			editor.putInt("alarm_duration", alarm_duration);
		else
			editor.putInt("alarm_duration2", alarm_duration);
		editor.commit();
	}

	public int getSettingAlarmAction(int alarm_details_id) {
		// Both detail slots default to action 1.
		return alarm_details_id == 1 ? prefs.getInt("alarm_action", 1)
				: prefs.getInt("alarm_action2", 1);
	}

	public void setSettingAlarmAction(int alarm_action, int alarm_details_id) {
		SharedPreferences.Editor editor = prefs.edit();
		if (alarm_details_id == 1)
			editor.putInt("alarm_action", alarm_action);
		else
			editor.putInt("alarm_action2", alarm_action);
		editor.commit();
	}
	// Animations

	public String getSettingAnimations() {
		return prefs.getString("list_animation", "1");
	}

	public static String getSettingAnimations(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("list_animation", "1");
	}

	public void setSettingAnimations(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("list_animation", flag_1_0);
		editor.commit();
	}

	public boolean checkAnimations() {
		// Only the exact string "1" enables animations; "0" and any other stored value disable
		// them.
		return getSettingAnimations().equals("1") ? true : false;
	}

	@SuppressLint("NewApi")
	public static boolean checkAnimations(Context c) {
		// Same rule as the instance check, read through a freshly opened handle.
		return getSettingAnimations(c).equals("1") ? true : false;
	}

	// GridColor
	public String getSettingGridColor() {
		// Not read from preferences: always the grid colour resource, which is why there is no
		// setter.
		return mContext.getResources().getString(R.color.calendar_grid_background_color);
	}

	// Alarm notification icon
	public String getSettingAlarmNotification() {
		// Defaults to "1", so the alarm icon is on until something else is stored.
		return prefs.getString("alarm_icon", "1");
	}

	public static String getSettingAlarmNotification(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("alarm_icon", "1");
	}

	public void setSettingAlarmNotification(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("alarm_icon", flag_1_0);
		editor.commit();
	}

	public boolean checkAlarmNotification() {
		// Delegates to the static version with the stored Context, which reopens the same file.
		return checkAlarmNotification(mContext);
	}

	public static boolean checkAlarmNotification(Context c) {
		// Any value except "0" counts as on, unlike checkAnimations, which needs exactly "1". With
		// the key unset, the default "1" makes this true.
		return (!getSettingAlarmNotification(c).equals("0")) ? true : false;
	}

	// Calendar notification icon
	public String getSettingCalendarNotification() {
		return prefs.getString("calendar_icon", "0");
	}

	public static String getSettingCalendarNotification(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("calendar_icon", "0");
	}

	public void setSettingCalendarNotification(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("calendar_icon", flag_1_0);
		editor.commit();
	}

	public boolean checkCalendarNotification() {
		return checkCalendarNotification(mContext);
	}

	public static boolean checkCalendarNotification(Context c) {
		// Defaults to "0", so the calendar icon stays off until set; any value other than "0"
		// turns it on.
		return (!getSettingCalendarNotification(c).equals("0")) ? true : false;
	}

	// Shift icon
	public String getSettingShiftIcon() {
		return prefs.getString("shift_icon", "0");
	}

	public void setSettingShiftIcon(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("shift_icon", flag_1_0);
		editor.commit();
	}

	public boolean checkShiftIcon() {
		// Off by default; resetPreferences writes "0" here as well.
		return (!getSettingShiftIcon().equals("0")) ? true : false;
	}

	// Note icon
	public String getSettingNoteIcon() {
		return prefs.getString("note_icon", "1");
	}

	public void setSettingNoteIcon(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("note_icon", flag_1_0);
		editor.commit();
	}

	public boolean checkNoteIcon() {
		// On by default with "1". note_icon is not part of savePreferencesToDb or
		// importPreferencesFromDb, so it does not survive a database round trip.
		return (!getSettingNoteIcon().equals("0")) ? true : false;
	}

	// Send sms
	public String getSettingSendSms() {
		return prefs.getString("send_sms", "0");
	}

	@SuppressLint("NewApi")
	public static String getSettingSendSms(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("send_sms", "0");
	}

	public void setSettingSendSms(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("send_sms", flag_1_0);
		editor.commit();
	}

	public boolean checkSendSms() {
		// Any value other than "0" enables sending; resetPreferences turns it off.
		return (!getSettingSendSms().equals("0")) ? true : false;
	}

	public static boolean checkSendSms(Context c) {
		return (!getSettingSendSms(c).equals("0")) ? true : false;
	}

	// Send email
	public String getSettingSendEmail() {
		return prefs.getString("send_email", "0");
	}

	public static String getSettingSendEmail(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("send_email",
				"0");
	}

	public void setSettingSendEmail(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("send_email", flag_1_0);
		editor.commit();
	}

	public boolean checkSendEmail() {
		return (!getSettingSendEmail().equals("0")) ? true : false;
	}

	@SuppressLint("NewApi")
	public static boolean checkSendEmail(Context c) {
		return (!getSettingSendEmail(c).equals("0")) ? true : false;
	}

	// Email user and password
	public UserData getSettingUserData() {
		// Missing user or password values come back as empty strings.
		UserData usr = new UserData();
		usr.user = prefs.getString("email_user", "");
		usr.pw = prefs.getString("email_pw", "");
		return usr;
	}

	@SuppressLint("NewApi")
	public static UserData getSettingUserData(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		UserData usr = new UserData();
		usr.user = prefs.getString("email_user", "");
		usr.pw = prefs.getString("email_pw", "");
		return usr;
	}

	public void setSettingUserData(UserData userData) {
		SharedPreferences.Editor editor = prefs.edit();
		// User and password are written in one commit, so they change together.
		editor.putString("email_user", userData.user);
		editor.putString("email_pw", userData.pw);
		editor.commit();
	}

	// Cloud User Data
	public UserData getSettingCloudUserData() {
		// Reads eight fields from separate keys. The last-sync stamp defaults to "20120101010101"
		// and the slot id and update-check int default to 0.
		UserData usr = new UserData();
		usr.user = prefs.getString("cloud_user", "");
		usr.pw = prefs.getString("cloud_pw", "");
		usr.user_guest = prefs.getString("cloud_guest_user", "");
		usr.pw_guest = prefs.getString("cloud_guest_pw", "");
		usr.datetime = prefs.getString("cloud_last_sync", "20120101010101");
		usr.email = prefs.getString("cloud_user_email", "");
		usr.slot_id = prefs.getInt("cloud_slot_id", 0);
		usr.check_for_updates = prefs.getInt("check_updates", 0);
		return usr;
	}

	@SuppressLint("NewApi")
	public static UserData getSettingCloudUserData(Context c) {
		// Same keys and defaults as the instance getter; keep the two in step when adding a field.
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		UserData usr = new UserData();
		usr.user = prefs.getString("cloud_user", "");
		usr.pw = prefs.getString("cloud_pw", "");
		usr.user_guest = prefs.getString("cloud_guest_user", "");
		usr.pw_guest = prefs.getString("cloud_guest_pw", "");
		usr.datetime = prefs.getString("cloud_last_sync", "20120101010101");
		usr.email = prefs.getString("cloud_user_email", "");
		usr.slot_id = prefs.getInt("cloud_slot_id", 0);
		usr.check_for_updates = prefs.getInt("check_updates", 0);
		return usr;
	}

	public void setSettingCloudUserData(UserData userData) {
		SharedPreferences.Editor editor = prefs.edit();
		// All eight cloud fields are committed together, including check_updates, which
		// checkForNewCloudMessage and setCheckForNewCloudMessage also use as 1 or 0.
		editor.putString("cloud_user", userData.user);
		editor.putString("cloud_pw", userData.pw);
		editor.putString("cloud_guest_user", userData.user_guest);
		editor.putString("cloud_guest_pw", userData.pw_guest);
		editor.putString("cloud_last_sync", userData.datetime);
		editor.putString("cloud_user_email", userData.email);
		editor.putInt("cloud_slot_id", userData.slot_id);
		editor.putInt("check_updates", userData.check_for_updates);
		editor.commit();
	}

	public void setSettingCloudDateTime(String datetime) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cloud_last_sync", datetime);
		editor.commit();
	}

	public boolean checkForNewCloudMessage() {
		// Only the int 1 counts as a pending message; 0 or any other stored value gives false.
		return (prefs.getInt("check_updates", 0) == 1) ? true : false;
	}

	public void setCheckForNewCloudMessage(boolean check) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("check_updates", check ? 1 : 0);
		editor.commit();
	}

	public int getCloudUsersCreated() {
		return prefs.getInt("cloud_num_users", 0);
	}

	public String getCloudUsersCreatedNames() {
		return prefs.getString("cloud_name_users", "");
	}

	public void incrementCloudUsersCreated(String user_name) {
		// Reads the count and the name list, adds one, and appends the name followed by ", " while
		// the new count is below 3. Starting empty, adding A, B and C gives 1 "A, ", then 2 "A, B,
		// ", then 3 "A, B, C". Both keys go in one commit.
		int n = prefs.getInt("cloud_num_users", 0);
		String s = prefs.getString("cloud_name_users", "");
		n += 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cloud_num_users", n);
		editor.putString("cloud_name_users", s + user_name + (n < 3 ? ", " : ""));
		editor.commit();
	}

	public boolean checkCloudUsersCreated() {
		// True while fewer than three users are counted, which is also the range in which
		// incrementCloudUsersCreated still adds a separator.
		return (prefs.getInt("cloud_num_users", 0) < 3) ? true : false;
	}

	public void resetCloudUsersCreated() {
		// Clears the count and the name list together, so both restart from the empty state used
		// in the example above.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cloud_num_users", 0);
		editor.putString("cloud_name_users", "");
		editor.commit();
	}

	public void setCloudUpdatesAvailable(boolean isAvailable) {
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as the string "1" or "0", not as a boolean.
		editor.putString("cloud_upd_avail", isAvailable ? "1" : "0");
		editor.commit();
	}

	public boolean checkCloudUpdatesAvailable() {
		// Only "1" reads back as available; an unset key gives "0".
		return prefs.getString("cloud_upd_avail", "0").equals("1");
	}

	// Overtime data
	
	public static OvertimeData getSettingOvertimeData(Context c, SharedPreferences prefs) {
		// Shared reader for all three getter overloads, so the overtime defaults live here: times
		// "00:00", pay 0.0, alarm "off" and ringtone "default". savePreferencesToDb repeats these
		// defaults and must stay in step.
		OvertimeData overtime = new OvertimeData();
		overtime.nome = prefs.getString("overtime_nome", "");
		overtime.oraDa = prefs.getString("overtime_ora_da", "00:00");
		overtime.oraA = prefs.getString("overtime_ora_a", "00:00");
		overtime.pagaOraria = prefs.getFloat("overtime_paga", 0.0f);
		overtime.alarmOra = prefs.getString("overtime_alarm_ora", "00:00");
		overtime.alarmOn = prefs.getString("overtime_alarm_on", "off");
		overtime.ringtone = prefs.getString("overtime_ringtone", "default");
		return overtime;
	}

	public OvertimeData getSettingOvertimeData() {
		return getSettingOvertimeData(mContext, prefs);
	}

	@SuppressLint("NewApi")
	public static OvertimeData getSettingOvertimeData(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		return getSettingOvertimeData(c, prefs);
	}

	public static void setSettingOvertimeData(OvertimeData overtime, SharedPreferences prefs) {
		// All seven overtime fields are written in one commit.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("overtime_nome", overtime.nome);
		editor.putString("overtime_ora_da", overtime.oraDa);
		editor.putString("overtime_ora_a", overtime.oraA);
		editor.putFloat("overtime_paga", overtime.pagaOraria);
		editor.putString("overtime_alarm_ora", overtime.alarmOra);
		editor.putString("overtime_alarm_on", overtime.alarmOn);
		editor.putString("overtime_ringtone", overtime.ringtone);
		editor.commit();
	}

	public void setSettingOvertimeData(OvertimeData overtime) {
		setSettingOvertimeData(overtime, prefs);
	}

	@SuppressLint("NewApi")
	public static void setSettingOvertimeData(Context c, OvertimeData overtime) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		setSettingOvertimeData(overtime, prefs);
	}

	// Giorni ferie e permessi in anno
	public int getSettingGiorniFerieAnno() {
		// Zero days when never configured.
		return prefs.getInt("giorni_ferie_anno", 0);
	}

	@SuppressLint("NewApi")
	public static int getSettingGiorniFerieAnno(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("giorni_ferie_anno", 0);
	}

	public void setSettingGiorniFerieAnno(int giorni) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("giorni_ferie_anno", giorni);
		editor.commit();
	}

	@SuppressLint("NewApi")
	public static void setSettingGiorniFerieAnno(Context c, int giorni) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("giorni_ferie_anno", giorni);
		editor.commit();
	}

	// Ore permessi in anno
	public int getSettingOrePermessiAnno() {
		// Zero hours when never configured.
		return prefs.getInt("ore_permessi_anno", 0);
	}

	@SuppressLint("NewApi")
	public static int getSettingOrePermessiAnno(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("ore_permessi_anno", 0);
	}

	public void setSettingOrePermessiAnno(int ore) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ore_permessi_anno", ore);
		editor.commit();
	}

	@SuppressLint("NewApi")
	public static void setSettingOrePermessiAnno(Context c, int ore) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ore_permessi_anno", ore);
		editor.commit();
	}

	// Paga base
	public float getSettingPagaBase() {
		return prefs.getFloat("paga_base", 0.0f);
	}

	@SuppressLint("NewApi")
	public static float getSettingPagaBase(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getFloat("paga_base", 0.0f);
	}

	/**
	 * Stored as a float; getSettingPagaBaseTipo says how this amount is meant.
	 */
	public void setSettingPagaBase(float paga) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("paga_base", paga);
		editor.commit();
	}

	@SuppressLint("NewApi")
	public static void setSettingPagaBase(Context c, float paga) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("paga_base", paga);
		editor.commit();
	}

	// Paga permessi
	public float getSettingPagaPermessi() {
		// Defaults to 100.0, paired with tipo 1, PAGA_PERMESSI_PERCENTUALE, when nothing was
		// configured.
		return prefs.getFloat("paga_permessi", 100.0f);
	}

	public static float getSettingPagaPermessi(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getFloat("paga_permessi", 100.0f);
	}

	public int getSettingPagaPermessiTipo() {
		return prefs.getInt("paga_permessi_tipo", 1);
	}

	public static int getSettingPagaPermessiTipo(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("paga_permessi_tipo", 1);
	}

	public void setSettingPagaPermessi(float paga, int tipo) {
		// Amount and type are written in one commit, so they change together.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("paga_permessi", paga);
		editor.putInt("paga_permessi_tipo", tipo);
		editor.commit();
	}

	public static void setSettingPagaPermessi(Context c, float paga, int tipo) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("paga_permessi", paga);
		editor.putInt("paga_permessi_tipo", tipo);
		editor.commit();
	}

	// Paga malattia
	public float getSettingPagaMalattia() {
		return prefs.getFloat("paga_malattia", 100.0f);
	}

	public static float getSettingPagaMalattia(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getFloat("paga_malattia", 100.0f);
	}

	public int getSettingPagaMalattiaTipo() {
		return prefs.getInt("paga_malattia_tipo", 1);
	}

	public static int getSettingPagaMalattiaTipo(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("paga_malattia_tipo", 1);
	}

	public void setSettingPagaMalattia(float paga, int tipo) {
		// Same pairing and defaults as paga_permessi: 100.0 with tipo 1.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("paga_malattia", paga);
		editor.putInt("paga_malattia_tipo", tipo);
		editor.commit();
	}

	public static void setSettingPagaMalattia(Context c, float paga, int tipo) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("paga_malattia", paga);
		editor.putInt("paga_malattia_tipo", tipo);
		editor.commit();
	}

	// gCalendar tipo
	public int getSettingCalendarType() {
		// Defaults to 1, CALENDAR_TYPE_NORMAL.
		return prefs.getInt("calendar_type", 1);
	}

	@SuppressLint("NewApi")
	public static int getSettingCalendarType(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("calendar_type", 1);
	}

	public void setSettingCalendarType(int tipo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("calendar_type", tipo);
		editor.commit();
	}

	@SuppressLint("NewApi")
	public static void setSettingCalendarType(Context c, int tipo) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("calendar_type", tipo);
		editor.commit();
	}

	// gCalendar tipo Esteso dettagli turno
	public int getSettingCalendarExtendedShiftDetails() {
		// Defaults to 0, CALENDAR_EXT_SHIFT_NAME.
		return prefs.getInt("calendar_ext_shift_det", 0);
	}

	public static int getSettingCalendarExtendedShiftDetails(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("calendar_ext_shift_det", 0);
	}

	public void setSettingCalendarExtendedShiftDetails(int tipo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("calendar_ext_shift_det", tipo);
		editor.commit();
	}

	public static void setSettingCalendarExtendedShiftDetails(Context c, int tipo) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("calendar_ext_shift_det", tipo);
		editor.commit();
	}

	// Includi a calcolo ore anche l'ora di pausa
	public boolean getSettingCalcolaOrePausaInReport() {
		// Off by default, so unless set the report does not count the break.
		return prefs.getBoolean("calcola_pausa", false);
	}

	public static boolean getSettingCalcolaOrePausaInReport(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getBoolean("calcola_pausa",
				false);
	}

	public void setSettingCalcolaOrePausaInReport(boolean includi_ora_pausa) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("calcola_pausa", includi_ora_pausa);
		editor.commit();
	}

	public static void setSettingCalcolaOrePausaInReport(Context c, boolean includi_ora_pausa) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("calcola_pausa", includi_ora_pausa);
		editor.commit();
	}

	public int getSettingPagaBaseTipo() {
		// Defaults to PAGA_BASE_ORARIA.
		return prefs.getInt("paga_base_flag", PAGA_BASE_ORARIA);
	}

	public static int getSettingPagaBaseTipo(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("paga_base_flag",
				PAGA_BASE_ORARIA);
	}

	public void setSettingPagaBaseTipo(int flag_tipo_paga) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("paga_base_flag", flag_tipo_paga);
		editor.commit();
	}

	public static void setSettingPagaBaseTipo(Context c, int flag_tipo_paga) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("paga_base_flag", flag_tipo_paga);
		editor.commit();
	}

	public String getSettingSendLogEmail() {
		// Empty string when no address was stored.
		return prefs.getString("send_log_email", "");
	}

	public static String getSettingSendLogEmail(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("send_log_email",
				"");
	}

	public void setSettingSendLogEmail(String email) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("send_log_email", email);
		editor.commit();
	}

	public static void setSettingSendLogEmail(Context c, String email) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("send_log_email", email);
		editor.commit();
	}

	public long getSettingVoteDialog() {
		// When vote_dialog was never stored, the current elapsedRealtime comes back as the
		// default, which checkVoteDialog reads as first use. Stored values are elapsedRealtime
		// milliseconds, not wall-clock time.
		long now = SystemClock.elapsedRealtime();
		return prefs.getLong("vote_dialog", now);
	}

	public void setSettingVoteDialog(long millis) {
		// Storing -1 turns the prompt off, since checkVoteDialog skips all its logic for that
		// value.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("vote_dialog", millis);
		editor.commit();
	}

	public boolean checkVoteDialog() {
		// 48 hours in milliseconds: 48*60*60*1000 = 172,800,000.
		long vote = 48 * 60 * 60 * 1000;
		boolean onStart = false;
		long now = SystemClock.elapsedRealtime();
		long lastTime = getSettingVoteDialog();
		// -1 disables the prompt: nothing is stored and false is returned.
		if (lastTime != -1) {
			// Equal times mean the key was unset (getSettingVoteDialog returned "now"). Storing it
			// starts the 48-hour wait, and no dialog is shown on this first call.
			// A stored time later than now was taken before a reboot or on another device, so the
			// wait starts again from now.
			if (now <= lastTime)
				setSettingVoteDialog(now);
			else if (now > (lastTime + vote)) {
				// Example: with a stored 1,000,000 and now at 173,900,001, now exceeds 1,000,000 +
				// 172,800,000, so the timer restarts from now and the dialog is due. Between the
				// two bounds nothing is written and false is returned.
				setSettingVoteDialog(now);
				onStart = true;
			}
		}
		return onStart;
	}

	// Auto delete old notes
	public int getSettingAutoDelete() {
		// 0 months when unset.
		return prefs.getInt("auto_delete", 0);
	}

	public void setSettingAutoDelete(int number_of_months) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("auto_delete", number_of_months);
		editor.commit();
	}

	// Projection days
	public int getSettingProjectionDays() {
		// 28 days when unset.
		return prefs.getInt("projection_days", 28);
	}

	@SuppressLint("NewApi")
	public static int getSettingProjectionDays(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("projection_days", 28);
	}

	public void setSettingProjectionDays(int number_of_days) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("projection_days", number_of_days);
		editor.commit();
	}

	// Start with
	public String getSettingStartWith() {
		// "menu" when unset, the same value resetPreferences writes.
		return prefs.getString("start_with", "menu");
	}

	public void setSettingStartWith(String start_with) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("start_with", start_with);
		editor.commit();
	}

	// Start week with
	public int getSettingStartWeekWith() {
		// 1 when unset.
		return prefs.getInt("start_week_with", 1);
	}

	@SuppressLint("NewApi")
	public static int getSettingStartWeekWith(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("start_week_with", 1);
	}

	public void setSettingStartWeekWith(int start_with) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("start_week_with", start_with);
		editor.commit();
	}

	// Get language preference
	public String getSettingLanguage() {
		// With nothing stored, the default is the device locale's language code.
		String preference_language = prefs.getString("language", Locale.getDefault().getLanguage());
		// if not english use italian date formats
		if (preference_language.toLowerCase().substring(0, 2).equals("en")) {
			// The first two characters, lower-cased, pick the format set, so "en", "en_US" and
			// "EN" all take this branch. The value needs at least two characters, or substring
			// throws. These are static fields of DateTimeTools, so every later formatting call in
			// the process uses them.
			DateTimeTools.FORMAT_DATE_DISPLAY = "yyy MMMM, d";
			DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR = "MMM, d";
			// Derived patterns are built from the base ones just assigned, so the base assignments
			// must come first. For example, FORMAT_DATETIME becomes "yyy MMMM, d, kk:mm:ss". Here
			// the plain and extended with-day patterns are both "yyy MMMM, d EEE".
			DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR_WITH_DAY = DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR + " EEE";
			DateTimeTools.FORMAT_DATE_DISPLAY_SHORT = "yyy MMM, d";
			DateTimeTools.FORMAT_DATE_DISPLAY_WITH_DAY = DateTimeTools.FORMAT_DATE_DISPLAY + " EEE";
			DateTimeTools.FORMAT_DATE_DISPLAY_WITH_DAY_EXTENDED = DateTimeTools.FORMAT_DATE_DISPLAY
					+ " EEE";
			DateTimeTools.FORMAT_DATETIME_SHORT = DateTimeTools.FORMAT_DATE_DISPLAY_SHORT + ", kk:mm";
			DateTimeTools.FORMAT_DATETIME = DateTimeTools.FORMAT_DATE_DISPLAY + ", kk:mm:ss";
		} else {
			// Day-first patterns: FORMAT_DATETIME becomes "d MMMM yyy, kk:mm:ss", and
			// FORMAT_DATE_DISPLAY_WITH_DAY_EXTENDED becomes "EEEE d MMMM yyy".
			DateTimeTools.FORMAT_DATE_DISPLAY = "d MMMM yyy";
			DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR = "d MMM";
			DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR_WITH_DAY = "EEE " + DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR;
			DateTimeTools.FORMAT_DATE_DISPLAY_SHORT = "d MMM yyy";
			DateTimeTools.FORMAT_DATE_DISPLAY_WITH_DAY = "EEE " + DateTimeTools.FORMAT_DATE_DISPLAY;
			DateTimeTools.FORMAT_DATE_DISPLAY_WITH_DAY_EXTENDED = "EEEE " + DateTimeTools.FORMAT_DATE_DISPLAY;
			DateTimeTools.FORMAT_DATETIME_SHORT = DateTimeTools.FORMAT_DATE_DISPLAY_SHORT + ", kk:mm";
			DateTimeTools.FORMAT_DATETIME = DateTimeTools.FORMAT_DATE_DISPLAY + ", kk:mm:ss";
		}
		// Besides returning the code, every call switches the process default Locale and the
		// resources configuration of mContext.
		Locale locale = Functions.getLocaleFromString(preference_language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
		return preference_language;
	}

	public void setSettingLanguage(String language) {
		// The new code is committed first, because setApplicationLanguage reads it back through
		// getSettingLanguage.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("language", language);
		editor.commit();
		// set application language
		setApplicationLanguage();
	}

	public void setApplicationLanguage() {
		// getSettingLanguage already applies the locale and the date formats; the lines below then
		// apply the same locale again to the same resources.
		Locale locale = Functions.getLocaleFromString(getSettingLanguage());
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
	}

	public String getSettingCurrency() {
		// current_currency is not part of the database snapshot, so it does not survive an export
		// and import.
		return prefs.getString("current_currency", "\u20AC");
	}

	public void setSettingCurrency(String currency) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("current_currency", currency);
		editor.commit();
	}

	// Get last remote message id
	public String getLastHttpMessageId() {
		// "0" when no remote message id was recorded.
		return prefs.getString("dev_message_last_id", "0");
	}

	// Set last remote message id
	public void setLastHttpMessageId(String message_id) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("dev_message_last_id", message_id);
		editor.commit();
	}

	public boolean checkDevMessage() {
		return true;
	}

	// Get new message flag
	public String getSettingDevMessageNewMessage() {
		return prefs.getString("dev_message_new_message_flag_id", "1");
	}

	// Set new message flag
	public void setSettingDevMessageNewMessage(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("dev_message_new_message_flag_id", flag_1_0);
		editor.commit();
	}

	// Is there a new message flag singnaled
	public boolean checkForNewDevMessage() {
		// True on a fresh install because the default is "1"; storing any other value clears it.
		return getSettingDevMessageNewMessage().equals("1") ? true : false;
	}

	// Check override silent mode
	public String getSettingOverrideAlarm() {
		return prefs.getString("override_alarm", "1");
	}

	public void setSettingOverrideAlarm(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("override_alarm", flag_1_0);
		editor.commit();
	}

	public boolean checkOverrideAlarm() {
		// On by default; only the exact string "1" counts.
		return getSettingOverrideAlarm().equals("1") ? true : false;
	}

	// Alarm volume
	public int getSettingAlarmVolume() {
		// Volume 8 when unset.
		return prefs.getInt("alarm_volume", 8);
	}

	public void setSettingAlarmVolume(int volume) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("alarm_volume", volume);
		editor.commit();
	}

	// Get tips
	public String getSettingTips() {
		return prefs.getString("show_tips", "1");
	}

	@SuppressLint("NewApi")
	public static String getSettingTips(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("show_tips", "1");
	}

	// Set tips
	public void setSettingTips(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("show_tips", flag_1_0);
		editor.commit();
	}

	// Check tips ON
	public boolean checkTips() {
		// Only "1" counts as on, and "1" is also the default.
		return getSettingTips().equals("1") ? true : false;
	}

	@SuppressLint("NewApi")
	public static boolean checkTips(Context c) {
		return getSettingTips(c).equals("1") ? true : false;
	}

	// Get screenshot for report flag
	public String getSettingScreenshotForReport() {
		return prefs.getString("do_screenshot", "1");
	}

	@SuppressLint("NewApi")
	public static String getSettingScreenshotForReport(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("do_screenshot", "1");
	}

	// Set screenshot for report flag
	public void setSettingScreenshotForReport(String flag_1_0) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("do_screenshot", flag_1_0);
		editor.commit();
	}

	// Check screenshot for report flag ON
	public boolean checkScreenshotForReport() {
		// Only "1" counts as on, and "1" is also the default.
		return getSettingScreenshotForReport().equals("1") ? true : false;
	}

	@SuppressLint("NewApi")
	public static boolean checkScreenshotForReport(Context c) {
		return getSettingScreenshotForReport(c).equals("1") ? true : false;
	}

	// Check version and store the current one on first run
	public boolean isFirstRunOfThisVersion() {
		// Compares the stored code string with the current version code. On any difference,
		// upgrade or downgrade, it stores the new code and returns true, so only the first call
		// after a change returns true. A fresh install also returns true, since the default "0"
		// differs unless the code itself is 0.
		String old_version = prefs.getString("version", "0");
		String new_version = "" + Functions.getVersionCode(mContext);
		if (!new_version.equals(old_version)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("version", new_version);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}

	public int getLastVersionCode() {
		try {
			// An unset key gives "0", and unparsable text falls into the catch, so both yield 0.
			// After isFirstRunOfThisVersion has run, this returns the current code rather than the
			// previous one.
			String old_version = prefs.getString("version", "0");
			return Integer.parseInt(old_version);
		} catch (Exception e) {
			return 0;
		}
	}

	// current Set Turni selection
	public int getSettingCurrentSetTurni() {
		// Defaults to 1, the value of DEFAULT_SET_TURNI_ID.
		return prefs.getInt("set_turni_current", 1);
	}

	@SuppressLint("NewApi")
	public static int getSettingCurrentSetTurni(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("set_turni_current", 1);
	}

	public static boolean isDefaultSetTurni(Context c){
		// True when the stored set equals DEFAULT_SET_TURNI_ID, including when no set was ever
		// stored, because the getter defaults to 1.
		return getSettingCurrentSetTurni(c) == DEFAULT_SET_TURNI_ID;
	}

	public void setSettingCurrentSetTurni(int set_turni) {
		// Unlike the static overload, this only stores the id; the set's Google Calendar settings
		// and colour are not loaded.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("set_turni_current", set_turni);
		editor.commit();
	}

	@SuppressLint("NewApi")
	public static void setSettingCurrentSetTurni(Context c, int set_turni) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("set_turni_current", set_turni);
		// The id is committed before the set's data is read and before the colour write. That
		// write goes through setSettingLayoutBackground and so also reaches
		// StoredProcedures.setCurrentSetTurniColor.
		editor.commit();
		// load the google calendar settings of the selected set turni
		SetTurniData data = StoredProcedures.getSetTurniData(c, set_turni);
		// Sync-what, calendar id and sync flag are copied as they are. Name, account and colour
		// are copied only when not null, so a set without them leaves the previous values in
		// place. The record from getSetTurniData is dereferenced without a check, so it must not
		// be null.
		GoogleCalendarTools.setPreferenceCalendarSyncWhat(c, data.gCalendar_syncWhat);
		GoogleCalendarTools.setPreferenceCalendarId(c, data.gCalendar_id);
		if (data.gCalendar_name != null)
			GoogleCalendarTools.setPreferenceCalendarName(c, data.gCalendar_name);
		GoogleCalendarTools.setPreferenceCalendarSync(c, data.gCalendar_sync);
		if (data.gCalendar_account != null)
			GoogleCalendarTools.setPreferenceCalendarAccountName(c, data.gCalendar_account);
		// set main activity color
		if (data.color != null)
			setSettingLayoutBackground(c, data.color);
	}

	// current Set Turni alarm selection
	public int getSettingSetTurniAlarm() {
		// Defaults to 0, SET_TURNI_ALARM_MAIN_ID, the same default savePreferencesToDb uses; the
		// static getter below defaults to 1.
		return prefs.getInt("set_turni_alarm", 0);
	}

	@SuppressLint("NewApi")
	public static int getSettingSetTurniAlarm(Context c) {
		// With the key unset, this returns 1, SET_TURNI_ALARM_CURRENT_ID, not the 0 that the
		// instance getter returns.
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("set_turni_alarm", 1);
	}

	/**
	 * Writes the same set_turni_alarm key as the static setter below.
	 */
	public void setSettingSetTurniAlarm(int set_turni) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("set_turni_alarm", set_turni);
		editor.commit();
	}

	@SuppressLint("NewApi")
	public static void setSettingSetTurniAlarm(Context c, int set_turni_alarm) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("set_turni_alarm", set_turni_alarm);
		editor.commit();
	}

	// save all preferences to db
	@SuppressLint("NewApi")
	public static void savePreferencesToDb(Context c) {
		// Each key is read with its getter's default, so an unset key is saved as that default
		// rather than skipped. Not copied: note_icon, current_currency, the alarm-service, cookies
		// and timer-error flags, the na_ next-alarm keys, alarm_last_check_time and the
		// notification strings. A new preference must be added here and in importPreferencesFromDb
		// to survive a round trip.
		PreferencesData preferencesData = new PreferencesData();
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		preferencesData.BACKGROUND_COLOR_PREFERENCE = prefs.getString("bg_color", c
				.getResources().getString(R.color.background_shape_endColor));
		preferencesData.ALARM_NOTE_PREFERENCE = prefs.getString("alarm_note", "default");
		preferencesData.ALARM_TURNI_PREFERENCE = prefs.getString("alarm_turni", "default");
		preferencesData.ALARM_SNOOZE_PREFERENCE = prefs.getString("alarm_snooze", "5");
		preferencesData.ALARM_DURATION_PREFERENCE = prefs.getInt("alarm_duration", 20000);
		preferencesData.ALARM_ACTION_PREFERENCE = prefs.getInt("alarm_action", 1);
		preferencesData.ALARM_SNOOZE_PREFERENCE2 = prefs.getString("alarm_snooze2", "5");
		preferencesData.ALARM_DURATION_PREFERENCE2 = prefs.getInt("alarm_duration2", 20000);
		preferencesData.ALARM_ACTION_PREFERENCE2 = prefs.getInt("alarm_action2", 1);
		preferencesData.ANIMATIONS_PREFERENCE = prefs.getString("list_animation", "1");
		preferencesData.TIPS_PREFERENCE = prefs.getString("show_tips", "1");
		preferencesData.SCREENSHOT_PREFERENCE = prefs.getString("do_screenshot", "1");
		preferencesData.START_PREFERENCE = prefs.getString("start_with", "menu");
		preferencesData.VERSION_PREFERENCE = prefs.getString("version", "0");
		preferencesData.LANGUAGE_PREFERENCE = prefs.getString("language", Locale.getDefault().getLanguage());
		preferencesData.AUTO_DELETE_PREFERENCE = prefs.getInt("auto_delete", 0);
		preferencesData.PROJECTION_DAYS_PREFERENCE = prefs.getInt("projection_days", 28);
		// vote_dialog defaults to elapsedRealtime, so an unset key is saved as the time of this
		// call.
		preferencesData.VOTE_DIALOG_PREFERENCE = prefs.getLong("vote_dialog", SystemClock.elapsedRealtime());
		preferencesData.START_WEEK_PREFERENCE = prefs.getInt("start_week_with", 1);
		preferencesData.OVERRIDE_ALARM_PREFERENCE = prefs.getString("override_alarm", "1");
		preferencesData.ALARM_VOLUME_PREFERENCE = prefs.getInt("alarm_volume", 8);
		preferencesData.SEND_SMS_PREFERENCE = prefs.getString("send_sms", "0");
		preferencesData.SEND_EMAIL_PREFERENCE = prefs.getString("send_email", "0");
		preferencesData.SEND_EMAIL_USER_PREFERENCE = prefs.getString("email_user", "");
		preferencesData.SEND_EMAIL_PW_PREFERENCE = prefs.getString("email_pw", "");
		preferencesData.CLOUD_USER_PREFERENCE = prefs.getString("cloud_user", "");
		preferencesData.CLOUD_PW_PREFERENCE = prefs.getString("cloud_pw", "");
		preferencesData.CLOUD_GUEST_USER_PREFERENCE = prefs.getString("cloud_guest_user", "");
		preferencesData.CLOUD_GUEST_PW_PREFERENCE = prefs.getString("cloud_guest_pw", "");
		preferencesData.CLOUD_LAST_SYNC_DATETIME_PREFERENCE = prefs.getString("cloud_last_sync",
				"20120101010101");
		preferencesData.CLOUD_USER_EMAIL_PREFERENCE = prefs.getString("cloud_user_email", "");
		preferencesData.CLOUD_SLOT_ID_PREFERENCE = prefs.getInt("cloud_slot_id", 0);
		preferencesData.CLOUD_CHECK_UPDATES_PREFERENCE = prefs.getInt("check_updates", 0);
		preferencesData.CLOUD_USER_CREATED_PREFERENCE = prefs.getInt("cloud_num_users", 0);
		preferencesData.CLOUD_USER_CREATED_NAMES_PREFERENCE = prefs.getString("cloud_name_users",
				"");
		preferencesData.CLOUD_UPDATES_AVAILABLE_PREFERENCE = prefs.getString("cloud_upd_avail", "0");
		preferencesData.ALARM_NOTIFICATION_PREFERENCE = prefs.getString("alarm_icon", "1");
		preferencesData.SHIFT_ICON_PREFERENCE = prefs.getString("shift_icon", "0");
		preferencesData.DEV_MESSAGE_LAST_ID_PREFERENCE = prefs.getString("dev_message_last_id", "0");
		preferencesData.DEV_MESSAGE_NEW_MESSAGE_FLAG_PREFERENCE = prefs.getString(
				"dev_message_new_message_flag_id", "1");
		preferencesData.SEND_LOG_EMAIL_PREFERENCE = prefs.getString("send_log_email", "");
		preferencesData.OVERTIME_NOME_PREFERENCE = prefs.getString("overtime_nome", "");
		preferencesData.OVERTIME_ORA_A_PREFERENCE = prefs.getString("overtime_ora_a", "00:00");
		preferencesData.OVERTIME_ORA_DA_PREFERENCE = prefs.getString("overtime_ora_da", "00:00");
		preferencesData.OVERTIME_PAGA_PREFERENCE = prefs.getFloat("overtime_paga", 0.0f);
		preferencesData.OVERTIME_ALARM_ON_PREFERENCE = prefs.getString("overtime_alarm_on", "off");
		preferencesData.OVERTIME_ALARM_ORA_PREFERENCE = prefs.getString("overtime_alarm_ora",
				"00:00");
		preferencesData.OVERTIME_RINGTONE_PREFERENCE = prefs.getString("overtime_ringtone",
				"default");
		preferencesData.PAGA_BASE_PREFERENCE = prefs.getFloat("paga_base", 0.0f);
		preferencesData.PAGA_BASE_FLAG_PREFERENCE = prefs.getInt("paga_base_flag", PAGA_BASE_ORARIA);
		preferencesData.REPORT_CALCOLA_PAUSA_FLAG_PREFERENCE = prefs.getBoolean("calcola_pausa",
				false);
		preferencesData.SET_TURNI_CURRENT_PREFERENCE = prefs.getInt("set_turni_current", 1);
		preferencesData.SET_TURNI_ALARM_PREFERENCE = prefs.getInt("set_turni_alarm", SET_TURNI_ALARM_MAIN_ID);
		preferencesData.PAGA_PERMESSI_TIPO_PREFERENCE = prefs.getInt("paga_permessi_tipo",
				PAGA_PERMESSI_PERCENTUALE);
		preferencesData.PAGA_PERMESSI_PREFERENCE = prefs.getFloat("paga_permessi", 100.0f);
		preferencesData.PAGA_MALATTIA_TIPO_PREFERENCE = prefs.getInt("paga_malattia_tipo",
				PAGA_PERMESSI_PERCENTUALE);
		preferencesData.PAGA_MALATTIA_PREFERENCE = prefs.getFloat("paga_malattia", 100.0f);
		preferencesData.CALENDAR_TYPE_PREFERENCE = prefs.getInt("calendar_type", CALENDAR_TYPE_NORMAL);
		preferencesData.CALENDAR_EXTENDED_SHIFT_DETAILS = prefs.getInt("calendar_ext_shift_det",
				CALENDAR_EXT_SHIFT_NAME);
		preferencesData.SHOW_NEXT_SET_IN_CALENDAR = prefs.getBoolean("show_next_set_in_calendar", false);
		preferencesData.GCALENDAR_EXPORT_ALARMS = prefs.getBoolean("gcalendar_export_alarms", false);
		preferencesData.LIST_NOTE_SORT_PREFERENCE = prefs.getInt("list_note_sort", LIST_NOTE_SORT_PRIORITY);
		preferencesData.WIDGET_EXTENDED_SHIFT_DETAILS = prefs.getInt("widget_ext_shift_det",
				WIDGET_EXT_SHIFT_NAME);
		preferencesData.CALENDAR_NOTIFICATION_PREFERENCE = prefs.getString("calendar_icon", "0");
		preferencesData.GIORNI_FERIE_ANNO_PREFERENCE = prefs.getInt("giorni_ferie_anno", 0);
		preferencesData.ORE_PERMESSI_ANNO_PREFERENCE = prefs.getInt("ore_permessi_anno", 0);
		StoredProcedures.setPreferencesData(c, preferencesData);
	}

	// import all preferences from db
	public static void importPreferencesFromDb(Context c) {
		// A null record leaves the preferences untouched.
		PreferencesData preferencesData = StoredProcedures.getPreferencesData(c);
		if (preferencesData != null) {
			SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
			// Every key goes through one Editor and a single commit, so the import lands at once.
			// Values are written raw, so setter side effects do not run: no colour push to
			// StoredProcedures, no Google Calendar reload for the set and no locale change.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("bg_color", preferencesData.BACKGROUND_COLOR_PREFERENCE);
			editor.putString("alarm_note", preferencesData.ALARM_NOTE_PREFERENCE);
			editor.putString("alarm_turni", preferencesData.ALARM_TURNI_PREFERENCE);
			editor.putString("alarm_snooze", preferencesData.ALARM_SNOOZE_PREFERENCE);
			editor.putInt("alarm_duration", preferencesData.ALARM_DURATION_PREFERENCE);
			editor.putInt("alarm_action", preferencesData.ALARM_ACTION_PREFERENCE);
			editor.putString("alarm_snooze2", preferencesData.ALARM_SNOOZE_PREFERENCE2);
			editor.putInt("alarm_duration2", preferencesData.ALARM_DURATION_PREFERENCE2);
			editor.putInt("alarm_action2", preferencesData.ALARM_ACTION_PREFERENCE2);
			editor.putString("list_animation", preferencesData.ANIMATIONS_PREFERENCE);
			editor.putString("show_tips", preferencesData.TIPS_PREFERENCE);
			editor.putString("do_screenshot", preferencesData.SCREENSHOT_PREFERENCE);
			editor.putString("start_with", preferencesData.START_PREFERENCE);
			// Overwriting version means isFirstRunOfThisVersion next compares against the imported
			// code, so a snapshot from another version makes it return true once.
			editor.putString("version", preferencesData.VERSION_PREFERENCE);
			editor.putString("language", preferencesData.LANGUAGE_PREFERENCE);
			editor.putInt("auto_delete", preferencesData.AUTO_DELETE_PREFERENCE);
			editor.putInt("projection_days", preferencesData.PROJECTION_DAYS_PREFERENCE);
			editor.putLong("vote_dialog", preferencesData.VOTE_DIALOG_PREFERENCE);
			editor.putInt("start_week_with", preferencesData.START_WEEK_PREFERENCE);
			editor.putString("override_alarm", preferencesData.OVERRIDE_ALARM_PREFERENCE);
			editor.putInt("alarm_volume", preferencesData.ALARM_VOLUME_PREFERENCE);
			editor.putString("send_sms", preferencesData.SEND_SMS_PREFERENCE);
			editor.putString("send_email", preferencesData.SEND_EMAIL_PREFERENCE);
			editor.putString("email_user", preferencesData.SEND_EMAIL_USER_PREFERENCE);
			editor.putString("email_pw", preferencesData.SEND_EMAIL_PW_PREFERENCE);
			editor.putString("cloud_user", preferencesData.CLOUD_USER_PREFERENCE);
			editor.putString("cloud_pw", preferencesData.CLOUD_PW_PREFERENCE);
			editor.putString("cloud_guest_user", preferencesData.CLOUD_GUEST_USER_PREFERENCE);
			editor.putString("cloud_guest_pw", preferencesData.CLOUD_GUEST_PW_PREFERENCE);
			editor.putString("cloud_last_sync", preferencesData.CLOUD_LAST_SYNC_DATETIME_PREFERENCE);
			editor.putString("cloud_user_email", preferencesData.CLOUD_USER_EMAIL_PREFERENCE);
			editor.putInt("cloud_slot_id", preferencesData.CLOUD_SLOT_ID_PREFERENCE);
			editor.putInt("check_updates", preferencesData.CLOUD_CHECK_UPDATES_PREFERENCE);
			editor.putInt("cloud_num_users", preferencesData.CLOUD_USER_CREATED_PREFERENCE);
			editor.putString("cloud_name_users", preferencesData.CLOUD_USER_CREATED_NAMES_PREFERENCE);
			editor.putString("cloud_upd_avail", preferencesData.CLOUD_UPDATES_AVAILABLE_PREFERENCE);
			editor.putString("alarm_icon", preferencesData.ALARM_NOTIFICATION_PREFERENCE);
			editor.putString("shift_icon", preferencesData.SHIFT_ICON_PREFERENCE);
			editor.putString("dev_message_last_id", preferencesData.DEV_MESSAGE_LAST_ID_PREFERENCE);
			editor.putString("dev_message_new_message_flag_id", preferencesData.DEV_MESSAGE_NEW_MESSAGE_FLAG_PREFERENCE);
			editor.putString("send_log_email", preferencesData.SEND_LOG_EMAIL_PREFERENCE);
			editor.putString("overtime_nome", preferencesData.OVERTIME_NOME_PREFERENCE);
			editor.putString("overtime_ora_a", preferencesData.OVERTIME_ORA_A_PREFERENCE);
			editor.putString("overtime_ora_da", preferencesData.OVERTIME_ORA_DA_PREFERENCE);
			editor.putFloat("overtime_paga", preferencesData.OVERTIME_PAGA_PREFERENCE);
			editor.putString("overtime_alarm_on", preferencesData.OVERTIME_ALARM_ON_PREFERENCE);
			editor.putString("overtime_alarm_ora", preferencesData.OVERTIME_ALARM_ORA_PREFERENCE);
			editor.putString("overtime_ringtone", preferencesData.OVERTIME_RINGTONE_PREFERENCE);
			editor.putFloat("paga_base", preferencesData.PAGA_BASE_PREFERENCE);
			editor.putInt("paga_base_flag", preferencesData.PAGA_BASE_FLAG_PREFERENCE);
			editor.putBoolean("calcola_pausa", preferencesData.REPORT_CALCOLA_PAUSA_FLAG_PREFERENCE);
			editor.putInt("set_turni_current", preferencesData.SET_TURNI_CURRENT_PREFERENCE);
			editor.putInt("set_turni_alarm", preferencesData.SET_TURNI_ALARM_PREFERENCE);
			editor.putInt("paga_permessi_tipo", preferencesData.PAGA_PERMESSI_TIPO_PREFERENCE);
			editor.putFloat("paga_permessi", preferencesData.PAGA_PERMESSI_PREFERENCE);
			editor.putInt("paga_malattia_tipo", preferencesData.PAGA_MALATTIA_TIPO_PREFERENCE);
			editor.putFloat("paga_malattia", preferencesData.PAGA_MALATTIA_PREFERENCE);
			editor.putInt("calendar_type", preferencesData.CALENDAR_TYPE_PREFERENCE);
			editor.putInt("calendar_ext_shift_det", preferencesData.CALENDAR_EXTENDED_SHIFT_DETAILS);
			editor.putBoolean("show_next_set_in_calendar", preferencesData.SHOW_NEXT_SET_IN_CALENDAR);
			editor.putBoolean("gcalendar_export_alarms", preferencesData.GCALENDAR_EXPORT_ALARMS);
			editor.putInt("list_note_sort", preferencesData.LIST_NOTE_SORT_PREFERENCE);
			editor.putInt("widget_ext_shift_det", preferencesData.WIDGET_EXTENDED_SHIFT_DETAILS);
			editor.putString("calendar_icon", preferencesData.CALENDAR_NOTIFICATION_PREFERENCE);
			editor.putInt("giorni_ferie_anno", preferencesData.GIORNI_FERIE_ANNO_PREFERENCE);
			editor.putInt("ore_permessi_anno", preferencesData.ORE_PERMESSI_ANNO_PREFERENCE);
			editor.commit();
		}
	}

	// set AlarmService state
	@SuppressLint("NewApi")
	public static void setAlarmServiceState(Context c, boolean state) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as "1" or "0"; checkAlarmServiceState treats only "1" as set.
		editor.putString("alarm_service_preference", state ? "1" : "0");
		editor.commit();
	}

	// get AlarmService state
	@SuppressLint("NewApi")
	public static boolean checkAlarmServiceState(Context c) {
		// Defaults to "0", so false until setAlarmServiceState(c, true) has run.
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString(
				"alarm_service_preference", "0").equals("1") ? true : false;
	}

	// set state of info about cookies approved
	@SuppressLint("NewApi")
	public static void setCookiesInfoApproved(Context c, boolean approved) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as "1" or "0"; the check below defaults to "0".
		editor.putString("cookies_info", approved ? "1" : "0");
		editor.commit();
	}

	// get state of info about cookies approved
	@SuppressLint("NewApi")
	public static boolean checkCookiesInfoApproved(Context c) {
		// False until approval has been stored as "1".
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString("cookies_info",
				"0").equals("1") ? true : false;
	}

	// set state of info about alarm timer error read
	@SuppressLint("NewApi")
	public static void setAlarmTimerErrorInfoRead(Context c, boolean read) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as "1" or "0"; the check below defaults to "0".
		editor.putString("alarm_timer_error_info", read ? "1" : "0");
		editor.commit();
	}

	// get state of info about alarm timer error read
	@SuppressLint("NewApi")
	public static boolean checkAlarmTimerErrorInfoRead(Context c) {
		// False until the info has been marked read with "1".
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString(
				"alarm_timer_error_info", "0").equals("1") ? true : false;
	}

	// get list notes sort order
	@SuppressLint("NewApi")
	public static int getListNoteSortOrder(Context c) {
		// Defaults to LIST_NOTE_SORT_PRIORITY, matching the database snapshot.
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt("list_note_sort",
				LIST_NOTE_SORT_PRIORITY);
	}

	// set list notes sort order
	@SuppressLint("NewApi")
	public static void setListNoteSortOrder(Context c, int list_note_sort_order) {
		// Callers pass one of the LIST_NOTE_SORT_ constants; the value is stored without checking
		// it.
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("list_note_sort", list_note_sort_order);
		editor.commit();
	}

	// get next alarm data from preferences
	@SuppressLint("NewApi")
	public static NextAlarm getNextAlarmData(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		NextAlarm ret = new NextAlarm();
		// alarmTimeMillis is -1 when nothing was stored; the ids default to 0 and the type to an
		// empty string.
		ret.alarmTimeMillis = prefs.getLong("na_alarmTimeMillis", -1);
		ret.alarmType = prefs.getString("na_alarmType", "");
		ret.notaId = prefs.getInt("na_notaId", 0);
		ret.turnoId = prefs.getInt("na_turnoId", 0);
		ret.turnoAlarmId = prefs.getInt("na_turnoAlarmId", 0);
		ret.giornoId = prefs.getInt("na_giornoId", 0);
		return ret;
	}

	// set next alarm data to preferences
	@SuppressLint("NewApi")
	public static void setNextAlarmData(Context c, NextAlarm nextAlarmData) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// All six fields are written in one commit. setNextAlarmDataTimeMillis can later change
		// the time alone and leave these ids as they were.
		editor.putLong("na_alarmTimeMillis", nextAlarmData.alarmTimeMillis);
		editor.putString("na_alarmType", nextAlarmData.alarmType);
		editor.putInt("na_notaId", nextAlarmData.notaId);
		editor.putInt("na_turnoId", nextAlarmData.turnoId);
		editor.putInt("na_turnoAlarmId", nextAlarmData.turnoAlarmId);
		editor.putInt("na_giornoId", nextAlarmData.giornoId);
		editor.commit();
	}

	// get next alarm time from preferences
	@SuppressLint("NewApi")
	public static long getNextAlarmDataTimeMillis(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		new NextAlarm();
		// Same key and -1 default as getNextAlarmData, for callers that need only the time.
		return prefs.getLong("na_alarmTimeMillis", -1);
	}

	// set next alarm time to preferences
	@SuppressLint("NewApi")
	public static void setNextAlarmDataTimeMillis(Context c, long alarmTimeMillis) {
		// Writes only na_alarmTimeMillis; the type and ids from the last setNextAlarmData stay as
		// stored.
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("na_alarmTimeMillis", alarmTimeMillis);
		editor.commit();
	}

    @SuppressLint("NewApi")
    public static long getLastCheckTimeMillis(Context c) {
        // 0 when no check time has been stored.
        return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE)
                .getLong("alarm_last_check_time", 0L);
    }

    @SuppressLint("NewApi")
    public static void setLastCheckTimeMillis(
            Context c,
            long alarmTimeMillis) {

        SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("alarm_last_check_time", alarmTimeMillis);
        editor.commit();
    }

	// widget extended mode detailed shift
	public int getSettingWidgetExtendedShiftDetails() {
		// Defaults to WIDGET_EXT_SHIFT_NAME.
		return prefs.getInt("widget_ext_shift_det", WIDGET_EXT_SHIFT_NAME);
	}

	@SuppressLint("NewApi")
	public static int getSettingWidgetExtendedShiftDetails(Context c) {
		// Same key and default as the instance getter.
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt(
				"widget_ext_shift_det", WIDGET_EXT_SHIFT_NAME);
	}

	/**
	 * Writes the same widget_ext_shift_det key as the static setSettingWidgetExtendedShiftDetails(Context, int).
	 */
	public void setSettingWidgetExtendedShiftDetails(int tipo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("widget_ext_shift_det", tipo);
		editor.commit();
	}

	/**
	 * Same key as the instance setter above, reached through a freshly opened handle.
	 */
	public static void setSettingWidgetExtendedShiftDetails(Context c, int tipo) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("widget_ext_shift_det", tipo);
		editor.commit();
	}

	// show next set flag in calendar
	@SuppressLint("NewApi")
	public static boolean getSettingShowNextSet(Context c) {
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
				"show_next_set_in_calendar", false);
	}

	public boolean getSettingShowNextSet() {
		// False when the key is unset.
		return prefs.getBoolean("show_next_set_in_calendar", false);
	}

	@SuppressLint("NewApi")
	public static void setSettingShowNextSet(Context c, boolean show) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_next_set_in_calendar", show);
		editor.commit();
	}

	/**
	 * Writes the same key as the static setter above.
	 */
	public void setSettingShowNextSet(boolean show) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_next_set_in_calendar", show);
		editor.commit();
	}

	public static String getSettingNotificationTitle(Context c){
		// Returns null, not an empty string, when no title was stored, so callers must handle
		// null.
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE)
				.getString("notification_title", null);
	}

	public static String getSettingNotificationMessage(Context c){
		return c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE)
				.getString("notification_message", null);
	}

	public static void setSettingNotificationStrings(Context c, String title, String message){
		// Logs both strings to logcat before saving them; the third argument is passed to LogTools
		// as it is.
		LogTools.printLog(tag, "setSettingNotificationStrings("+title+", "+message+")", 13, LogTools.DESTINATION_LOG_CAT);
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Title and message are committed together, so a reader sees both from the same call.
		editor.putString("notification_title", title);
		editor.putString("notification_message", message);
		editor.commit();
	}
}
