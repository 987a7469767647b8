/*
 * Collects the app's shared constants and static helpers: storage folder names, alarm states, task
 * result codes, color and contrast rules, and helpers that format shift times, choose text colors
 * from how bright a background is, build gradient backgrounds, and launch share, SMS, e-mail, map,
 * market and calendar screens through intents. Most helpers are static and take a Context. A
 * Functions instance stores one Context in mContext, so its instance overloads forward to the
 * static versions without passing it. The sharing path runs from send_message, which packs the
 * attachments into an array, to sendSharedMessage, which chooses the intent action and extras from
 * the destination and the number of valid attachments. Several helpers read settings through
 * MyPreferences or rows through the content provider, so they need a live Context.
 */
package mxb.projects.wsagenda;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import mxb.projects.utils.AlarmRepeat;
import mxb.projects.utils.ConversionTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.FileTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.PhotoSaver;
import mxb.projects.utils.SendMail;
import mxb.projects.utils.UserData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

/**
 * Instance methods depend on the Context given to the constructor, and static methods depend only
 * on their arguments.
 */
public class Functions {

	/**
	 * Log tag passed to LogTools.printLog by the send helpers.
	 */
	private static final String tag = "Functions";

	/**
	 * Folder paths have no leading slash and, except PATH_FOR_SOURCE_IMAGES, all sit under
	 * PATH_APP_DATA. PATH_FOR_SOURCE_IMAGES is a bare folder name, the same text that
	 * deleteNoteImage looks for inside a note image path.
	 */
	public static final String PATH_FOR_DOWNLOADED_IMAGES = "MxbRoot/WSAgenda/download";
	public static final String PATH_FOR_CAMERA_IMAGES = "MxbRoot/WSAgenda/camera";
	public static final String PATH_FOR_SAVED_IMAGES = "MxbRoot/WSAgenda/images";
	public static final String PATH_FOR_SOURCE_IMAGES = ".wsasource";
	public static final String PATH_FOR_GALLERY_IMAGES = "MxbRoot/WSAgenda/.gallery";
	public static final String PATH_FOR_RECORDINGS = "MxbRoot/WSAgenda/recordings";
	public static final String PATH_FOR_EXPORT = "MxbRoot/WSAgenda/export";

	/**
	 * Bare file names, kept apart from the folder constants above.
	 */
	public static final String FILENAME_EXPORT = "wsa_exported_data.txt";
	public static final String FILENAME_CLOUD_IMPORT = "wsa_cloud_imported_data.txt";
	public static final String FILENAME_DEBUG = "wsa_debug.txt";

	public static final String PATH_FOR_LOGS = "MxbRoot/WSAgenda/.logs";

	public static final String PATH_APP_DATA = "MxbRoot/WSAgenda";
	/**
	 * These constants join one of the folders above with a file name in a single string.
	 */
	public static final String PATH_AND_NAME_FOR_LOG_UNCAUGHT_ERROR = "MxbRoot/WSAgenda/.logs/wsa_errlog.txt";
	public static final String PATH_AND_NAME_FOR_NOTA_RAPIDA = "MxbRoot/WSAgenda/istant_note.txt";
	public static final String PATH_AND_NAME_FOR_LOGFILE_MESSAGE = "MxbRoot/WSAgenda/.logs/log_msgs.txt";
	public static final String PATH_AND_NAME_FOR_DEV_MESSAGE = "MxbRoot/WSAgenda/.logs/dev_msgs.txt";
	public static final String PATH_AND_NAME_FOR_DEBUG_MESSAGE = "MxbRoot/WSAgenda/.logs/debug_mxb.projects.wsagenda.txt";
	
	/**
	 * Package name of the maps app. start_googleMaps repeats the same package literal for its
	 * explicit intent.
	 */
	public static final String APP_GOOGLE_MAPS = "com.google.android.apps.maps";

	/**
	 * Alarm state values. The set_alarm_view overloads match only "on" and "sil", and they treat
	 * every other value as off.
	 */
	public static final String SVEGLIA_OFF = "off";
	public static final String SVEGLIA_ON = "on";
	public static final String SVEGLIA_SILENT = "sil";

	public static final String START_WITH_CALENDAR = "calendar";
	public static final String START_WITH_MENU = "menu";
	public static final String START_WITH_NOTE = "note";
	public static final String START_WITH_INFO = "info";

	public static final int ALARM_UNLOCKED = -1;
	public static final int ALARM_LOCKED = 1;
	
	/**
	 * Value returned by getRingtoneTitle and validateRingtone when no usable ringtone is found.
	 * getRingtoneTitle also accepts it as input and returns it unchanged.
	 */
	public static final String ALARM_DEFAULT = "default";
	public static final int ALARM_URI_ID = 0;
	public static final int ALARM_TITLE_ID = 1;

	public static final int ALARM_ACTION_CLOSE = 2;
	public static final int ALARM_ACTION_SNOOZE = 1;

	/**
	 * deleteNoteRingtone deletes a file only when the last segment of its path starts with
	 * AUDIOFILE_PRE_NAME.
	 */
	public static final String AUDIOFILE_PRE_NAME = "_rng";
	public static final String AUDIONOTE_PRE_NAME = "_not";

	/**
	 * Same values as the Calendar day constants, so they can be passed straight to
	 * Calendar.setFirstDayOfWeek.
	 */
	public static final int START_WEEK_WITH_SUNDAY = Calendar.SUNDAY;
	public static final int START_WEEK_WITH_MONDAY = Calendar.MONDAY;
	
	public static final int NONE = -1;
	public static final int NOT_ACTIVE = -2;
	public static final int NUMERO_PRIORITA = 9;
	public static final int PRIORITA_NORMAL = 6;

	/**
	 * Aliases of the View visibility constants, so callers can pass them without importing View.
	 */
	public static final int VISIBLE = View.VISIBLE;
	public static final int INVISIBLE = View.INVISIBLE;
	public static final int GONE = View.GONE;

	/**
	 * Shared formatters with grouping and a fixed count of decimal digits. In an English default
	 * locale, 1234.5 formats as 1,234.50 with moneyFormat and as 1,234.5 with percFormat.
	 */
	public static final DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");
	public static final DecimalFormat percFormat  = new DecimalFormat("#,##0.0");

	public static final String HTTP_RESPONSE_OK_STRING = "!ok!";
	public static final String HTTP_RESPONSE_USER_EXISTS_STRING = "!user_exists!";
	public static final String HTTP_RESPONSE_UNKNOWN_ERROR_STRING = "!unknown_error!";

	public static final String HTTP_ERROR_NO_DATA_STRING = "!no_data!";
	public static final String HTTP_ERROR_NO_PERMISSION_STRING = "!no_permission!";
	public static final String HTTP_ERROR_WRONG_USER_STRING = "!wrong_user!";
	public static final String HTTP_ERROR_WRONG_PASSWORD_STRING = "!wrong_password!";

	public static final String HTTP_FIELD_DIV = "&hearts;";
	public static final String HTTP_ROW_DIV = "&sect;";

	public static final int HTTP_RESPONSE_STATUS_ROW = 0;

	public static final int CLOUD_MAX_USERS = 3;

	/**
	 * Zero means cancel and +1 means success, and every error code is negative. A caller can
	 * therefore test result < 0 to catch any failure.
	 */
	public static final int TASK_RESULT_CANCEL = 0;
	public static final int TASK_RESULT_OK = +1;
	public static final int TASK_RESULT_ERROR = -1;
	public static final int TASK_RESULT_ERROR_NO_CONNECTION = -2;
	public static final int TASK_RESULT_ERROR_NO_UPDATE = -3;
	public static final int TASK_RESULT_ERROR_APP_UPDATE_REQUIRED = -4;
	public static final int TASK_RESULT_ERROR_NO_DATA = -5;
	public static final int TASK_RESULT_ERROR_NO_DATA_RECEIVED = -6;
	public static final int TASK_RESULT_ERROR_WRONG_USER = -7;
	public static final int TASK_RESULT_ERROR_WRONG_PASSWORD = -8;
	public static final int TASK_RESULT_ERROR_USER_EXISTS = -9;
	public static final int TASK_RESULT_UNKNOWN_ERROR = -10;

	/**
	 * Task identifiers start at 10, so they never collide with the result codes above, which run
	 * from -10 to +1.
	 */
	public static final int TASK_SEND_EXPORT_FILE = 10;
	public static final int TASK_GET_EXPORT_FILE = 11;
	public static final int TASK_CREATE_USER = 12;
	public static final int TASK_CLOUD_CHECK_UPDATES = 13;

	/**
	 * Thresholds compared by isColorLight with R+G+B, a sum that ranges from 0 to 765. A higher
	 * limit lets fewer backgrounds count as light. Grey #808080 sums to 384, so it is light
	 * against CONTRAST_LIMIT_DARK (200) but not against CONTRAST_LIMIT_NORMAL (450).
	 */
	public static final int CONTRAST_LIMIT_DARK = 200;
	public static final int CONTRAST_LIMIT_NORMAL = 450;
	public static final int CONTRAST_LIMIT_BRITE = 700;

	/**
	 * ARGB strings for Color.parseColor. In getTextColorForPlainView the LIGHT color is returned
	 * for dark or non-plain backgrounds, and the DARK color for light plain backgrounds.
	 */
	public static final String DEFAULT_COLOR_DARK = "#FF000000";
	public static final String DEFAULT_COLOR_LIGHT = "#FFFFFFFF";

	public static final String DEFAULT_TITLE_COLOR_DARK = "#FF0078E1";
	public static final String DEFAULT_TITLE_COLOR_LIGHT = "#FF78FFE4";

	public static final String DEFAULT_EVID_COLOR_DARK = "#FFE1002D";
	public static final String DEFAULT_EVID_COLOR_LIGHT = "#FFFFFF00";

	/**
	 * Check states are stored as the strings "0" and "1", not as booleans.
	 */
	public static final String UNCHECKED = "0";
	public static final String CHECKED = "1";

	/**
	 * Context stored by the constructor. Every instance overload reads it.
	 */
	Context mContext;

	/**
	 * Month lengths with January at index 0. February is fixed at 28.
	 */
	public static final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public Functions(Context context) {
		mContext = context;
	}

	public static final String CURRENT_CURRENCY = "current_currency";

	/**
	 * Forwards to the static TextView version with the stored Context.
	 */
	public boolean set_alarm_view( TextView textView, String stato) {
		return set_alarm_view(mContext, textView, stato);
	}
	/**
	 * Sets the label and color for an alarm state and returns true for on and silent, false
	 * otherwise. stato.equals is called here, so stato must not be null. The color resource is
	 * read as a string and parsed by Color.parseColor, so it must resolve to a #RRGGBB or
	 * #AARRGGBB string.
	 */
	public static boolean set_alarm_view(Context c, TextView textView, String stato) {
		boolean result = true;
		if(stato.equals(SVEGLIA_ON)) {
			textView.setText(c.getResources().getString(R.string.sveglia_on));
			textView.setTextColor( Color.parseColor(c.getResources().getString(R.color.alarm_on_textColor)) );
		} else if(stato.equals(SVEGLIA_SILENT)) {
			textView.setText(c.getResources().getString(R.string.sveglia_silent));
			textView.setTextColor( Color.parseColor(c.getResources().getString(R.color.alarm_on_textColor)) );
		} else {
			textView.setText(c.getResources().getString(R.string.sveglia_off));
			textView.setTextColor( Color.parseColor(c.getResources().getString(R.color.alarm_off_textColor)) );
			result = false;
		}
		return result;
	}

	/**
	 * Forwards to the static ImageView version with the stored Context.
	 */
	public boolean set_alarm_view(ImageView imageView, String stato) {
		return set_alarm_view(mContext, imageView, stato);
	}
	/**
	 * The constant is the receiver of equals here, so a null stato falls through to the off icon
	 * and returns false.
	 */
	public static boolean set_alarm_view(Context c, ImageView imageView, String stato) {
		boolean result = true;
		if(SVEGLIA_ON.equals(stato)) {
			imageView.setImageDrawable(c.getResources().getDrawable(R.drawable.sveglia_on));
		} else if(SVEGLIA_SILENT.equals(stato)) {
			imageView.setImageDrawable(c.getResources().getDrawable(R.drawable.sveglia_silent));
		} else {
			imageView.setImageDrawable(c.getResources().getDrawable(R.drawable.sveglia_off));
			result = false;
		}
		return result;
	}

	/**
	 * Same mapping as the ImageView overload above, with repeat icons chosen when alarm_repeat
	 * describes a repeating alarm. Here stato.equals is called, so stato must not be null.
	 */
	public static boolean set_alarm_view(Context c, ImageView imageView, String stato, String alarm_repeat) {
		boolean result = true;
		// AlarmRepeat.getType returns 0 for no repetition, and any other type counts as repeating.
		boolean alarm_repeat_enabled = (AlarmRepeat.getType(alarm_repeat) != 0);
		if(stato.equals(SVEGLIA_ON)) {
			imageView.setImageDrawable(c.getResources().getDrawable(alarm_repeat_enabled?R.drawable.sveglia_repeat_on:R.drawable.sveglia_on));
		} else if(stato.equals(SVEGLIA_SILENT)) {
			// With repetition, a silent alarm shows the repeat-on icon, because no silent repeat
			// icon is used.
			imageView.setImageDrawable(c.getResources().getDrawable(!alarm_repeat_enabled?R.drawable.sveglia_silent:R.drawable.sveglia_repeat_on));
		} else {
			imageView.setImageDrawable(c.getResources().getDrawable(alarm_repeat_enabled?R.drawable.sveglia_repeat_off:R.drawable.sveglia_off));
			result = false;
		}
		return result;
	}

	/**
	 * Builds a "from X to Y" label and returns "" when either time is null or empty. A null strDa
	 * or strA is replaced by the localized "dalle"/"alle" words with spaces around them. With
	 * oraDa "08:00", oraA "14:30", strDa "" and strA "-", compress gives "08-14:30", and without
	 * compress it gives "08:00-14:30".
	 */
	public static String setField_dalleAlle( Context c, String oraDa, String oraA, String strDa, String strA, boolean compress ) {
		String result = "";
		if( !TextUtils.isEmpty(oraDa) && !TextUtils.isEmpty(oraA) ) {
			if(compress) {
				// Trimming needs at least five characters and ":00" anywhere in the string.
				// "10:00" becomes "10", while "10:30" is left whole.
				if(oraDa.length() >= 5) {
					if(oraDa.contains(":00")) {
						oraDa = oraDa.substring(0, 2);
					}
				}
				if(oraA.length() >= 5) {
					if(oraA.contains(":00")) {
						oraA = oraA.substring(0, 2);
					}
				}
				// Both branches assemble the label the same way, so compress changes only the
				// trimming above.
				result = (strDa==null? c.getResources().getString(R.string.dalle)+" ":strDa) +oraDa+(strA==null? " "+c.getResources().getString(R.string.alle)+" ":strA)+oraA;
			} else {
				result = (strDa==null? c.getResources().getString(R.string.dalle)+" ":strDa) +oraDa+(strA==null? " "+c.getResources().getString(R.string.alle)+" ":strA)+oraA;
			}
		}
		return result;
	}

	/**
	 * Returns the shift label and, when the permit time passes the sign tests below, rebuilds it
	 * with the permit time and marks it with "*". If shift_name is non-null, it replaces the time
	 * range in the label in every case.
	 */
	public static String setField_dalleAlleConPermessi(Context c, String oraPermessoStr, String turno_ora_da, String turno_ora_a, int tipoPermesso, String strDa, String strA, boolean compress, String shift_name) {
		String turno_ora = (shift_name==null?
			setField_dalleAlle( c, turno_ora_da, turno_ora_a, strDa, strA, compress)
			: shift_name);
		// All three deltas come from DateTimeTools in "kk:mm" format with the last flag false:
		// delta_ora runs shift start to end, delta_a runs permit to end, and delta_da runs start
		// to permit. Only their signs are tested.
		int delta_ora = DateTimeTools.getDeltaMinutiFromTime("kk:mm", turno_ora_da, turno_ora_a, false);
		int delta_a =   DateTimeTools.getDeltaMinutiFromTime("kk:mm", oraPermessoStr, turno_ora_a, false);
		int delta_da =  DateTimeTools.getDeltaMinutiFromTime("kk:mm", turno_ora_da, oraPermessoStr, false);
		// When tipoPermesso is 1, the permit time replaces the start of the range and "*" goes in
		// front. Every other value replaces the end instead. Any sign combination not listed keeps
		// the plain label.
		if(tipoPermesso == 1) {
			if(	(delta_a > 0 && delta_da > 0 && delta_ora > 0 ) || (delta_ora < 0 && delta_a < 0 && delta_da > 0) ||
				(delta_ora < 0 && delta_a > 0 && delta_da < 0) ) {
				turno_ora = (shift_name==null?"*"+setField_dalleAlle( c, oraPermessoStr, turno_ora_a, strDa, strA, compress)
					: "*"+shift_name);
			}
		} else { // uscita
			if(	(delta_a > 0 && delta_da > 0 && delta_ora > 0 ) || (delta_ora < 0 && delta_a > 0 && delta_da < 0) ||
				(delta_da > 0 && delta_ora < 0 && delta_a < 0)
			) {
				// Without a shift name the asterisk goes after the range, as in "08:00-12:00*".
				// With a shift name it still goes in front.
				turno_ora = (shift_name==null?setField_dalleAlle( c, turno_ora_da, oraPermessoStr, strDa, strA, compress)+"*"
					: "*"+shift_name);
			}
		}
		return turno_ora;
	}

	/**
	 * Length of a break in minutes, or 0 when either bound is null or empty. Unlike the permit
	 * code above, it passes true as the last flag to DateTimeTools.
	 */
	public static int getPausaMinuti(String dalle, String alle) {
		int pausa = 0;
		if(!TextUtils.isEmpty(dalle) && !TextUtils.isEmpty(alle)){
			// calcola pausa in minuti
			pausa = DateTimeTools.getDeltaMinutiFromTime("kk:mm", dalle, alle, true);
		}
		return pausa;
	}

	/**
	 * Keeps only the low 24 bits and forces full alpha: 0x80123456 becomes "#FF123456".
	 */
	public static String getColorStringFromInt( int color ) {
		return "#FF"+String.format( "%06X", (0xFFFFFF & color) );
	}

	/**
	 * Gradient runs from top-right to bottom-left. A negative stroke_width skips the border.
	 * setBackground is used from API 16, and the older setBackgroundDrawable below that.
	 */
	@SuppressLint("NewApi")
	public static void setBackgroundGradientSample(View convertView, int colors[], int stroke_width, int stroke_color) {
		GradientDrawable newdrawable = null;

		newdrawable = new GradientDrawable(Orientation.TR_BL, colors);

		if(stroke_width >= 0)
			newdrawable.setStroke( stroke_width, stroke_color );
		if(VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN)
			convertView.setBackground( newdrawable );
		else
			convertView.setBackgroundDrawable( newdrawable );
	}
	/**
	 * With BOTTOM_TOP, colors[0] is drawn at the bottom edge.
	 */
	@SuppressLint("NewApi")
	public static void setBackgroundGradient(View convertView, int colors[], int stroke_width, int stroke_color) {
		GradientDrawable newdrawable = null;

		newdrawable = new GradientDrawable(Orientation.BOTTOM_TOP, colors);

		if(stroke_width >= 0)
			newdrawable.setStroke( stroke_width, stroke_color );
		if(VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN)
			convertView.setBackground( newdrawable );
		else
			convertView.setBackgroundDrawable( newdrawable );
	}
	/**
	 * Same as the overload above, plus rounded corners. A negative corner_radius leaves the
	 * corners square.
	 */
	@SuppressLint("NewApi")
	public static void setBackgroundGradient(View convertView, int colors[], int stroke_width, int stroke_color, float corner_radius) {
		GradientDrawable newdrawable = null;

		newdrawable = new GradientDrawable(Orientation.BOTTOM_TOP, colors);

		if(stroke_width >= 0)
			newdrawable.setStroke( stroke_width, stroke_color );
		if(corner_radius >= 0)
			newdrawable.setCornerRadius(corner_radius);

		if(VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN)
			convertView.setBackground( newdrawable );
		else
			convertView.setBackgroundDrawable( newdrawable );
	}
	/**
	 * LinearLayout overload with the same behavior as the View version.
	 */
	@SuppressLint("NewApi")
	public static void setBackgroundGradient(LinearLayout convertView, int colors[], int stroke_width, int stroke_color) {
		GradientDrawable newdrawable = null;

		newdrawable = new GradientDrawable(Orientation.BOTTOM_TOP, colors);

		if(stroke_width >= 0)
			newdrawable.setStroke( stroke_width, stroke_color );
		if(VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN)
			convertView.setBackground( newdrawable );
		else
			convertView.setBackgroundDrawable( newdrawable );
	}

	/**
	 * Applies the background_shape resource, then recolors it with a two-color gradient. Invalid
	 * color strings make Color.parseColor throw IllegalArgumentException.
	 */
	@SuppressLint("NewApi")
	public static void setLayoutBackgroundGradient(Context c, LinearLayout layout, String Color1, String Color2) {
		int color1 = Color.parseColor( Color1 );
		int color2 = Color.parseColor( Color2 );
		int[] colors = {color1,color2};
		// The shape resource is set first so that, from API 16, its GradientDrawable can be
		// recolored in place. The cast fails if the resource does not inflate to a
		// GradientDrawable.
		layout.setBackgroundResource(R.drawable.background_shape);
		if(VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
			GradientDrawable drawable = ((GradientDrawable)layout.getBackground());
			// mutate() is called before setColors so the new colors do not spread to other views
			// that share the drawable's state.
			drawable.mutate();
			drawable.setColors(colors);
			drawable.invalidateSelf();
		} else {
			// Below API 16, GradientDrawable.setColors is not available, so the shape resource is
			// replaced by a new plain gradient.
			GradientDrawable newdrawable = new GradientDrawable(Orientation.TR_BL, colors);
			layout.setBackgroundDrawable(newdrawable);
		}
	}
	@SuppressLint("NewApi")
	public static void setLayoutBackgroundGradient(Context c, RelativeLayout layout, String Color1, String Color2) {
		int color1 = Color.parseColor( Color1 );
		int color2 = Color.parseColor( Color2 );
		int[] colors = {color1,color2};
		layout.setBackgroundResource(R.drawable.background_shape);
		if(VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
			GradientDrawable drawable = ((GradientDrawable)layout.getBackground());
			drawable.mutate();
			drawable.setColors(colors);
			drawable.invalidateSelf();
		} else {
			GradientDrawable newdrawable = new GradientDrawable(Orientation.TR_BL, colors);
			layout.setBackgroundDrawable(newdrawable);
		}
	}
	/**
	 * Returns the color string it applied, so the caller can reuse it, for example to pick a
	 * matching text color.
	 */
	public static String setLayoutBackground( Context c, LinearLayout layout, String color ) {
		int color_parsed = Color.parseColor( color );
		layout.setBackgroundColor( color_parsed );
		return color;
	}
	/**
	 * Reads the background color from MyPreferences and applies it through the overload above.
	 */
	public static String setLayoutBackground( Context c, LinearLayout layout ) {
		String color = MyPreferences.getSettingLayoutBackground(c);
		return setLayoutBackground(c, layout, color);
	}

	public static String setLayoutBackground( Context c, RelativeLayout layout, String color ) {
		int color_parsed = Color.parseColor( color );
		layout.setBackgroundColor( color_parsed );
		return color;
	}
	public static String setLayoutBackground( Context c, RelativeLayout layout ) {
		String color = MyPreferences.getSettingLayoutBackground(c);
		return setLayoutBackground(c, layout, color);
	}

	public static String getAudioFileCleanPath( String audiofile ) {
		String result = FileTools.getUrlDecoded(audiofile);
		// Both substrings must be present. A plain file path or another content URI is returned
		// decoded but otherwise unchanged.
		if(result.contains("/storage") && result.contains("content:"))
			if( FileTools.getFileType(result, true) == 10 )
				result = result.substring(result.indexOf("/storage"));
		return result;
	}
	public String getRingtoneTitle( String ringtone_id ) {
		return getRingtoneTitle( mContext, ringtone_id);
	}
	/**
	 * Resolves a display title. ringtone_id must not be null because equals is called on it.
	 */
	public String getRingtoneTitle( Context c, String ringtone_id ) {
		String result = Functions.ALARM_DEFAULT;
		// The default value is returned as is, with no lookup.
		if(ringtone_id.equals(Functions.ALARM_DEFAULT)) {
		} else {
			Uri uri_ringtone_id = Uri.parse(ringtone_id);
			// For type-10 paths the file name, the last path segment, is the title. Other URIs are
			// resolved through RingtoneManager, and a null Ringtone falls back to ALARM_DEFAULT.
			if( FileTools.getFileType(ringtone_id, true) == 10) {
				result = uri_ringtone_id.getLastPathSegment();
			} else {
				Ringtone ringtone = RingtoneManager.getRingtone(c, uri_ringtone_id);
				if (ringtone == null) {
					result = Functions.ALARM_DEFAULT;
				} else {
					result = ringtone.getTitle(c);
				}
			}
		}
		return result;
	}
	/**
	 * Returns the input when it names an existing type-10 file or a URI that RingtoneManager can
	 * open. Null, empty or unresolvable input gives ALARM_DEFAULT.
	 */
	public static String validateRingtone(Context c, String ringtone) {
		if(!TextUtils.isEmpty(ringtone)) {
			// A type-10 path whose file is missing is not rejected here; it still gets the
			// RingtoneManager check below.
			if( FileTools.getFileType(ringtone, true) == 10 && FileTools.fileExists(ringtone) ) {
				return ringtone;
			}
			Uri uri_ringtone_id = Uri.parse(ringtone);
			Ringtone ringtone_result = RingtoneManager.getRingtone(c, uri_ringtone_id);
			if (ringtone_result != null) {
				return ringtone;
			}
		}
		return Functions.ALARM_DEFAULT;
	}
	public void makeToast( String message ) {
		makeToast(mContext, message);
	}
	/**
	 * Messages longer than 50 characters get LENGTH_LONG so they stay on screen long enough to
	 * read.
	 */
	public static void makeToast( Context mContext, String message ) {
		int length = Toast.LENGTH_SHORT;
		if(message.length() > 50)
			length = Toast.LENGTH_LONG;
		Toast.makeText(mContext, message, length).show();
	}
	/**
	 * Builds a Locale whose country defaults to "GB". "it" gives it_IT, "en" gives en_GB, and
	 * "pt_BR" gives pt_BR. Strings of 3 or 4 characters become the whole language code with
	 * country GB.
	 */
	public static Locale getLocaleFromString( String locale_string ) {
		String loc1 = locale_string;
		String loc2 = "GB";
		int len = locale_string.length();
		if(len == 2) {
			if(locale_string.equals("es"))
				loc2 = "ES";
			else if(locale_string.equals("it"))
				loc2 = "IT";
			else if(locale_string.equals("de"))
				loc2 = "DE";
			else if(locale_string.equals("fr"))
				loc2 = "FR";
		} else if(len >= 5) {
			// Characters 0–1 are the language and characters 3–4 the country, so the separator at
			// index 2 can be any character. Extra characters after index 5 are ignored.
			loc1 = locale_string.substring(0, 2);
			loc2 = locale_string.substring(3,5);
		}
		return new Locale(loc1, loc2);
	}
	/**
	 * Returns the installed versionCode, or 0 when the package lookup throws
	 * NameNotFoundException.
	 */
	public static int getVersionCode(Context c) {
		int versionCode = 0;
		PackageManager manager = c.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(c.getPackageName(),0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}
	public int getVersionCode() {
		return getVersionCode(mContext);
	}
	/**
	 * No catch, so ActivityNotFoundException reaches the caller when no app can open the address.
	 */
	public static void openWebPage( Context c, String web_address ) {
		Intent web_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_address));
		c.startActivity(web_intent);
	}
	/**
	 * Uses the market URL built by Dedicated with true. voteOnMarket and updateOnMarket pass false
	 * and so open the same page as each other.
	 */
	public static void buyOnMarket(Context c) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Dedicated.getMarketUrl(c, true)));
		c.startActivity(marketIntent);
	}
	public void buyOnMarket() {
		buyOnMarket(mContext);
	}
	public static void voteOnMarket(Context c) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Dedicated.getMarketUrl(c, false)));
		c.startActivity(marketIntent);
	}
	public void voteOnMarket() {
		voteOnMarket(mContext);
	}
	public static void updateOnMarket(Context c) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Dedicated.getMarketUrl(c, false)));
		c.startActivity(marketIntent);
	}
	/**
	 * Keeps the shift projection table at exactly the number of rows set in preferences. With days
	 * = 30, a table of 35 rows is emptied and refilled with 30, and a table of 20 rows gets 10
	 * more. The query must return a cursor, because getCount is called on it directly.
	 */
	public void checkDbProjection() {
		int days = MyPreferences.getSettingProjectionDays(mContext);
		Uri todoUri = Uri.parse(""+ListProvider.TURNI_PROJECTION_CONTENT_URI);
		String[] projection = {"turno_id"};
		Cursor cursor = mContext.getContentResolver().query(todoUri, projection, null, null, null );
		int num_rec = cursor.getCount();
		// Extra rows are not trimmed one by one: the whole table is deleted and rebuilt, which
		// resets every row's turno_id to 0.
		if(num_rec > days) {
			todoUri = Uri.parse(""+ListProvider.TURNI_PROJECTION_CONTENT_URI);
			mContext.getContentResolver().delete(todoUri, null, null);
			num_rec = 0;
		}
		// Each new row is inserted with turno_id 0, and the loop runs days − num_rec times.
		if(num_rec < days) {
			for( int i=num_rec+1; i <= days; i++ )
				insertTurni_projection_row( 0 );
		}
		// The count was read before the inserts, so keeping the cursor open through them does not
		// change num_rec.
		cursor.close();
	}
	public void insertTurni_projection_row( int id_turno ) {
		ContentValues cv = new ContentValues();
		cv.put("turno_id", id_turno);
		mContext.getContentResolver().insert( ListProvider.TURNI_PROJECTION_CONTENT_URI, cv );
	}
	/**
	 * The dark color is returned only when the view is plain and the background passes
	 * isColorLight. A non-plain view always gets COLOR_LIGHT, whatever the background.
	 */
	public static String getTextColorForPlainView(Context c, String backgroundColor, String COLOR_LIGHT, String COLOR_DARK, int CONTRAST_LIMIT, boolean isPlainView) {
		return (isPlainView && isColorLight(backgroundColor, CONTRAST_LIMIT) ? COLOR_DARK : COLOR_LIGHT);
	}
	public String getTextColorForPlainView(String backgroundColor, String COLOR_LIGHT, String COLOR_DARK, boolean isPlainView) {
		return getTextColorForPlainView(mContext, backgroundColor, COLOR_LIGHT, COLOR_DARK, CONTRAST_LIMIT_NORMAL, isPlainView);
	}
	public String getTextColorForPlainView(String COLOR_LIGHT, String COLOR_DARK, boolean isPlainView) {
		return getTextColorForPlainView(mContext, MyPreferences.getSettingLayoutBackground(mContext), COLOR_LIGHT, COLOR_DARK, CONTRAST_LIMIT_NORMAL, isPlainView);
	}
	public String getTextColorForPlainView(boolean isPlainView) {
		return getTextColorForPlainView(mContext, MyPreferences.getSettingLayoutBackground(mContext), DEFAULT_COLOR_LIGHT, DEFAULT_COLOR_DARK, CONTRAST_LIMIT_NORMAL, isPlainView);
	}
	public String getTextColorForPlainView(String backgroundColor, boolean isPlainView) {
		return getTextColorForPlainView(mContext, backgroundColor, DEFAULT_COLOR_LIGHT, DEFAULT_COLOR_DARK, CONTRAST_LIMIT_NORMAL, isPlainView);
	}
	/**
	 * Light and dark are swapped, so a light plain background gets DEFAULT_COLOR_LIGHT and every
	 * other case gets DEFAULT_COLOR_DARK.
	 */
	public String getTextColorForPlainViewInverse(String backgroundColor, boolean isPlainView) {
		return getTextColorForPlainView(mContext, backgroundColor, DEFAULT_COLOR_DARK, DEFAULT_COLOR_LIGHT, CONTRAST_LIMIT_NORMAL, isPlainView);
	}
	public String getTextColorForPlainView(String backgroundColor, int CONTRAST_LIMIT, boolean isPlainView) {
		return getTextColorForPlainView(mContext, backgroundColor, DEFAULT_COLOR_LIGHT, DEFAULT_COLOR_DARK, CONTRAST_LIMIT, isPlainView);
	}
	public String getTitleColorForPlainView(boolean isPlainView) {
		return getTextColorForPlainView(mContext, MyPreferences.getSettingLayoutBackground(mContext), DEFAULT_TITLE_COLOR_LIGHT, DEFAULT_TITLE_COLOR_DARK, CONTRAST_LIMIT_NORMAL, isPlainView);
	}

	/**
	 * Int overload with the same rule as the String version, returning ARGB ints. Unlike that
	 * version it is an instance method.
	 */
	public int getTextColorForPlainView(Context c, String backgroundColor, int COLOR_LIGHT, int COLOR_DARK, int CONTRAST_LIMIT, boolean isPlainView) {
		return (isPlainView && isColorLight(backgroundColor, CONTRAST_LIMIT) ? COLOR_DARK : COLOR_LIGHT);
	}
	public int getTextColorForPlainView(String backgroundColor, int COLOR_LIGHT, int COLOR_DARK, boolean isPlainView) {
		return getTextColorForPlainView(mContext, backgroundColor, COLOR_LIGHT, COLOR_DARK, CONTRAST_LIMIT_NORMAL, isPlainView);
	}
	public int getTextColorForPlainView(int COLOR_LIGHT, int COLOR_DARK, boolean isPlainView) {
		return getTextColorForPlainView(mContext, MyPreferences.getSettingLayoutBackground(mContext), COLOR_LIGHT, COLOR_DARK, CONTRAST_LIMIT_NORMAL, isPlainView);
	}

	/**
	 * A color counts as light when R+G+B reaches the limit. Yellow "#FFFFFF00" sums to 510, so it
	 * is light at CONTRAST_LIMIT_NORMAL. Strings shorter than six characters read as black (sum 0)
	 * and are never light for a positive limit.
	 */
	public static boolean isColorLight( String color, int CONTRAST_LIMIT ) {
		int[] rgb = hex2Rgb(color);
		if((rgb[0] + rgb[1] + rgb[2]) >= CONTRAST_LIMIT) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns {start, end} for a gradient. A plain view uses the same color twice, giving a flat
	 * fill, and otherwise the gradient runs from the gray color to the color.
	 */
	public static int[] getIntGradients(Context c, int int_color, int int_color_gray, boolean isPlainView) {
		int[] result = {(isPlainView?int_color:int_color_gray),int_color};
		return result;
	}
	public int[] getIntGradients(int int_color, int int_color_gray, boolean isPlainView) {
		return getIntGradients(mContext, int_color, int_color_gray, isPlainView);
	}
	/**
	 * String version of getIntGradients. Both strings go through Color.parseColor, which throws on
	 * bad input.
	 */
	public static int[] getIntGradientsFromStrings(Context c, String color, String gray_color, boolean isPlainView) {
		int[] result = {Color.parseColor(isPlainView?color:gray_color),Color.parseColor(color)};
		return result;
	}
	public int[] getIntGradientsFromStrings(String color, String gray_color, boolean isPlainView) {
		return getIntGradientsFromStrings(mContext, color, gray_color, isPlainView);
	}
	/**
	 * Only the last six characters are read, so a leading "#" and any alpha prefix are ignored:
	 * "#80FF8000" gives {255, 128, 0}. Non-hex characters make Long.parseLong throw
	 * NumberFormatException.
	 */
	public static int[] hex2Rgb(String colorStr) {
		int r,g,b;
		if(colorStr.length() < 6) {
			r=0;
			g=0;
			b=0;
		} else {
			// The value is parsed as a long, so six hex digits up to FFFFFF fit without a sign
			// problem before the cast.
			int color = (int) Long.parseLong(colorStr.substring(colorStr.length()-6, colorStr.length()), 16);
	    	r = (color >> 16) & 0xFF;
	    	g = (color >> 8) & 0xFF;
	    	b = (color >> 0) & 0xFF;
		}
		int[] result = {r,g,b};
		return result;
	}
    /**
     * Extracts R, G and B from an int color and drops alpha.
     */
    public static int[] hex2Rgb(int rgb) {
    	int r = (rgb >> 16) & 0xFF;
    	int g = (rgb >> 8) & 0xFF;
    	int b = (rgb >> 0) & 0xFF;
		int[] result = {r,g,b};
		return result;
    }

	/**
	 * Replaces the alpha prefix with hex_transparency, given as two hex digits: "#123456" with
	 * "80" gives "#80123456". Strings shorter than six characters come back unchanged.
	 */
	public static String setColorTransparency(String colorStr, String hex_transparency){
		String result = colorStr;
		if(colorStr.length() >= 6) {
			result = "#"+hex_transparency+colorStr.substring(colorStr.length()-6, colorStr.length());
		}
		return result;
	}
	/**
	 * Keeps the last six characters, so "#80123456" becomes "#123456". Shorter strings are
	 * returned as is.
	 */
	public static String removeTransparencyFromColor(String colorStr) {
		String result = colorStr;
		if(colorStr.length() >= 6)
			result = "#"+colorStr.substring(colorStr.length()-6, colorStr.length());
		return result;
	}

	/**
	 * Overtime counts as present only when both times are non-null and differ. Equal bounds, such
	 * as "00:00" and "00:00", mean none.
	 */
	public static boolean check_overtime_presence( String extra_ora_da, String extra_ora_a ) {
		boolean result = false;
		if(extra_ora_da != null && extra_ora_a != null) {
			if(!extra_ora_da.equals(extra_ora_a))
				result = true;
		}
		return result;
	}
	/**
	 * An early exit is present when the time is non-null and not "00:00".
	 */
	public static boolean check_early_exit_presence( String ora_permesso ) {
		boolean result = false;
		if(ora_permesso != null)
			if(!ora_permesso.equals("00:00"))
				result = true;
		return result;
	}
	/**
	 * Minutes of zero or less return false at once. Otherwise the minutes are converted to a time
	 * string by DateTimeTools and tested like the String version.
	 */
	public static boolean check_early_exit_presence( int ora_permesso ) {
		boolean result = false;
		if(ora_permesso <= 0)
			return result;
		result = check_early_exit_presence(DateTimeTools.convertMinutesToTimeString(ora_permesso));
		return result;
	}
	/**
	 * Maps 0 and any unknown value to the "not on call" string, 1 to "on call" and 2 to "deputy on
	 * call".
	 */
	public static String getTipoReperibilita(Context c, int tipoReperibilita) {
		String result = null;
		switch(tipoReperibilita) {
			case 0:
				result = c.getResources().getString(R.string.setup_reperibilita_non_reperibile);
			break;
			case 1:
				result = c.getResources().getString(R.string.setup_reperibilita_reperibile);
			break;
			case 2:
				result = c.getResources().getString(R.string.setup_reperibilita_vice_reperibile);
			break;
			default:
				result = c.getResources().getString(R.string.setup_reperibilita_non_reperibile);
			break;
		}
		return result;
	}
	/**
	 * Short labels for the same codes as getTipoReperibilita. 0 and unknown values give an empty
	 * string, so nothing is shown.
	 */
	public static String getTipoReperibilitaSigla(Context c, int tipoReperibilita) {
		String result = null;
		switch(tipoReperibilita) {
			case 0:
				result = "";
			break;
			case 1:
				result = c.getResources().getString(R.string.reperibile_sigla);
			break;
			case 2:
				result = c.getResources().getString(R.string.vice_reperibile_sigla);
			break;
			default:
				result = "";
			break;
		}
		return result;
	}


	/**
	 * Builds a one-line note description from the cursor's current row. The cursor must already be
	 * positioned on a row. dalle and alle are inserted word for word between the times. With
	 * ora_da "09:00", ora_a "10:00", dalle " from ", alle " to ", luogo "Office" and nota
	 * "Meeting", the result is " from 09:00 to 10:00 Office: Meeting\n".
	 */
	public static String getDescrizioneNota(Cursor cursor_nota_setup, String dalle, String alle) {
		String note = "";
		String tmpString = "";
		String luogo = cursor_nota_setup.getString(cursor_nota_setup.getColumnIndex("luogo"));
		String ora_da = cursor_nota_setup.getString(cursor_nota_setup.getColumnIndex("ora_da"));
		String ora_a = cursor_nota_setup.getString(cursor_nota_setup.getColumnIndex("ora_a"));
		if(ora_da != null && ora_a != null) {
			// The range is used when either bound is not "00:00". When both are "00:00" or null,
			// the text comes from nota_ora instead.
			if(!ora_da.equals("00:00") || !ora_a.equals("00:00")) {
				tmpString = dalle+ora_da+alle+ora_a;
			}
		}
		if(tmpString.length() == 0) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the nota_ora column is
			// missing, and the same applies to nota below.
			tmpString = cursor_nota_setup.getString(cursor_nota_setup.getColumnIndexOrThrow("nota_ora"));
		}
		if(luogo != null && luogo.length() > 0) {
			tmpString += " "+luogo;
		}
		note += tmpString+": "+cursor_nota_setup.getString(cursor_nota_setup.getColumnIndexOrThrow("nota"))+"\n";
		return note;
	}




	/**
	 * Computed once, when the class loads, from the external storage root, with a trailing slash
	 * so file names can be appended directly.
	 */
	static final String SCREENSHOTS_LOCATION = Environment.getExternalStorageDirectory().toString() + "/screenshots/";
	public String takeScreenshot(View view1) {
		return takeScreenshot(mContext, view1);
	}

	/**
	 * Captures the root view of view1 into a JPEG and returns its path, or null on any error. In
	 * both cases the user sees a toast with the outcome.
	 */
	public static String takeScreenshot(Context context, View view1) {

		String fileName;
		String error = null;

		// The name is the current time in milliseconds plus ".jpg", so each call writes a new
		// file.
		fileName = SCREENSHOTS_LOCATION + System.currentTimeMillis() + ".jpg";

		View v1 = view1.getRootView();
		v1.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		v1.setDrawingCacheEnabled(false);

		File imageFile = new File(fileName);
		try {
			File sddir = new File(SCREENSHOTS_LOCATION);
			// A failed mkdirs records an error but the write is still attempted. A recorded error
			// makes the method return null even if the write later succeeds.
			if (!sddir.exists()) {
				boolean ok = sddir.mkdirs();
				if (!ok) {
					error = "takeScreenshot: WARNING: Screenshot dir NOT CREATED !!!";
				}
			}

			FileOutputStream fout = new FileOutputStream(imageFile);
			if (fout != null) {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout)) {
					error = "takeScreenshot: WARNING: Screenshot file " + fileName + ": Compress/Write failed !!!";
				}
				fout.flush();
				fout.close();
			} else {
				error = "takeScreenshot: WARNING: FILE NOT CREATED !!!";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			error = "takeScreenshot: FileNotFoundException !!!";
		} catch (IOException e) {
			e.printStackTrace();
			error = "takeScreenshot: IOException !!!";
		}
		// A warning string set anywhere above is shown as the toast, and it also makes the method
		// return null instead of the path.
		if (error != null) {
			makeToast(context, error);
			fileName = null;
		} else {
			makeToast(context, "Screenshot created !!"+"\n\n"+
				"JPG file is here:"+"\n"+fileName);
		}
		return fileName;
	}

	public static boolean isEmailAddress(String email) {
		if (!TextUtils.isEmpty(email)
			&& email.contains("@")
			&& email.contains(".")
			&& !email.contains(" ")
		) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts only digits, hyphens and spaces, so "+39 123" fails because of the "+". A string
	 * made only of spaces passes.
	 */
	public static boolean isPhoneNumber(String phone) {
		boolean result = false;
		if (!TextUtils.isEmpty(phone)) {
			String regexStr = "^[0-9\\- ]*$";
			if (phone.matches(regexStr)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Packs the non-empty attachments, image first, into an array that is null when both are
	 * empty. sendSharedMessage then receives the destination as given and decides how to address
	 * it.
	 */
	public static boolean send_message( Context c, String dest, String title, String message, String attachment_img, String attachment_audio ) {
		String[] att = null;
		if(!TextUtils.isEmpty(attachment_img) || !TextUtils.isEmpty(attachment_audio)) {
			if(!TextUtils.isEmpty(attachment_img) && !TextUtils.isEmpty(attachment_audio)) {
				att = new String[2];
				att[0] = attachment_img;
				att[1] = attachment_audio;
			} else if(!TextUtils.isEmpty(attachment_img)) {
				att = new String[1];
				att[0] = attachment_img;
			} else {
				att = new String[1];
				att[0] = attachment_audio;
			}
		}
		// sendSharedMessage receives the same arguments in each branch, so the destination is
		// classified again inside that method.
		if(isEmailAddress(dest)) {
			return sendSharedMessage(c, dest, title, message, att);
		} else if(isPhoneNumber(dest)) {
			return sendSharedMessage(c, dest, title, message, att);
		} else {
			return sendSharedMessage(c, dest, title, message, att);
		}
	}

	/**
	 * Sends with no user interaction, and only when the matching preference allows it. E-mail is
	 * tested first, so a destination is treated as a phone number only if it fails isEmailAddress.
	 * A null destination, a destination of neither kind, or a disabled preference returns false.
	 */
	public static boolean send_message_Now( Context c, String dest, String title, String message, String attachment ) {
		if(dest != null) {
			if(isEmailAddress(dest)) {
				if(MyPreferences.checkSendEmail(c)) {
					return sendEmail_Now(c, dest, title, message, attachment);
				}
			} else if(isPhoneNumber(dest)) {
				if(MyPreferences.checkSendSms(c)) {
					return sendSMS_Now(c, dest, message);
				}
			}
		}
		return false;
	}

	/**
	 * Needs the SEND_SMS permission. Texts longer than MAX_USER_DATA_SEPTETS are split by
	 * divideMessage into several parts.
	 */
	public static boolean sendSMS_Now (Context c, String phoneNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
		// Returns true unconditionally once the text has been handed to SmsManager; a text longer
		// than one SMS goes in parts. The outcome of delivery is not reported here.
		if (message.length() > SmsMessage.MAX_USER_DATA_SEPTETS)
			sms.sendMultipartTextMessage(phoneNumber, null, sms.divideMessage(message), null, null);
		else
			sms.sendTextMessage(phoneNumber, null, message, null, null);

		// The toast and the log line are written as soon as the message is handed off, not after
		// delivery.
		makeToast( c, c.getResources().getString(R.string.send_sms_ok)+" "+phoneNumber );

		LogTools.writeToLog(
			0,
			DateTimeTools.getCurrentDateTime() +" : "+ "SMS sent to "+phoneNumber
		);
		return true;
	}
	/**
	 * Opens an SMS composer through a chooser with the number and optional body prefilled. It
	 * returns false only when no activity can handle the intent.
	 */
	public static boolean sendSMS(Context c, String phone_number, String sms_text, String attachment) {

		boolean result = true;
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.setData(Uri.parse("sms:"));
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.putExtra("address", phone_number);
		if(sms_text != null) {
			sendIntent.putExtra("sms_body", sms_text);
		}
		try {
			c.startActivity( Intent.createChooser(sendIntent, "Send Message") );
		} catch (ActivityNotFoundException e) {
			makeToast( c, c.getResources().getString(R.string.send_message_no_client) );
			result = false;
		}
		return result;
	}

	/**
	 * Starts the SendMail async task with the stored account user and password, and returns true
	 * as soon as the task is started. The outcome of the send is reported by SendMail through the
	 * three strings passed to it, not by this return value.
	 */
	public static boolean sendEmail_Now(Context c, String toEmail, String subject, String message, String attachment) {
		boolean result = false;
		UserData userdata = MyPreferences.getSettingUserData(c);
		LogTools.printLog(tag, "sendEmail_Now - user=" + userdata.user, 9, LogTools.DESTINATION_LOG_CAT);
		// Both the stored user and password must be non-empty, otherwise nothing is sent and false
		// is returned.
		if(userdata.user.length() >= 1 && userdata.pw.length() >= 1) {
			result = true;
			String pParams[] = new String[2];
			pParams[0] = userdata.user;
			pParams[1] = userdata.pw;
			SendMail mTask = new SendMail(c, toEmail, subject, message, attachment,
				c.getResources().getString(R.string.send_email_processing)+" "+toEmail,
				c.getResources().getString(R.string.send_email_ok)+" "+toEmail,
				c.getResources().getString(R.string.send_email_failure)
			);
			mTask.execute( pParams );
			// The log line is written when the task starts, before the mail has actually gone out.
			LogTools.writeToLog(
				0,
				DateTimeTools.getCurrentDateTime() +" : "+ "EMAIL sent to "+toEmail
			);
		}

		return result;
	}

	/**
	 * Builds one share intent and shows it in a chooser. The action and MIME type come from how
	 * many attachments are valid files, with FileTools type above 0, and the extras come from
	 * whether the destination looks like an e-mail or a phone number.
	 */
	public static boolean sendSharedMessage(Context c, String message_destination, String subject, String message, String[] attachments) {
		LogTools.printLog( tag, "sendSharedMessage("+message_destination+")", 10, LogTools.DESTINATION_LOG_CAT);
		boolean result = true;
		int type;
		Intent sendIntent = null;

		int att_type = 0;
		// With no attachments the message goes as a plain-text ACTION_SEND.
		if(attachments == null) {
			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
		} else {
			// Several attachments are considered only for destinations that are not phone numbers.
			// Files whose FileTools type is 0 or less are skipped.
			if(attachments.length > 1 && !isPhoneNumber(message_destination)) {
				// attachments.length > 1
				ArrayList<Uri> uris = new ArrayList<Uri>();
				for(String file : attachments) {
					type = FileTools.getFileType(file, true);
					if(type > 0) {
						File fileIn = new File(file);
						Uri u = Uri.fromFile(fileIn);
						uris.add(u);
					}
				}
				if(uris.size() > 1) {
					// MULTIPLE ATTACHMENTS
					att_type = 2;
					sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					sendIntent.setType("text/plain");
					sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				} else if(uris.size() == 1) {
					// SINGLE ATTACHMENT
					att_type = 1;
					LogTools.printLog(tag, "sendEmail() ::: attachments=SINGLE - att[0]="+attachments[0], 10, LogTools.DESTINATION_LOG_CAT);
					sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
					if(FileTools.getFileType(uris.get(0).getPath(), true) == 10) {
						sendIntent.setType("audio/3gp");
					} else {
						sendIntent.setType("image/*");
					}
				} else {
					// NO VALID ATTACHMENTS
					att_type = 0;
					sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					LogTools.printLog(tag, "sendEmail() ::: attachments=INVALID - att[0]="+attachments[0], 10, LogTools.DESTINATION_LOG_CAT);
				}
			} else {
				// single attachment, or phone destination: only the first one is sent
				sendIntent = new Intent(Intent.ACTION_SEND);
				// Unlike the multiple-file branch, here the path is first resolved with
				// FileTools.getAbsolutePath.
				type = FileTools.getFileType(attachments[0], true);
				if(type > 0) {
					att_type = 1;
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileTools.getAbsolutePath(attachments[0]))));
					if(type == 10) {
						sendIntent.setType("audio/3gp");
					} else {
						sendIntent.setType("image/*");
					}
				} else {
					att_type = 0;
					sendIntent.setType("text/plain");
				}
			}
		}

		// E-mail extras are used when the destination is an e-mail, is not a phone number, or when
		// several files are attached. Phone destinations get the SMS keys "address" and "sms_body"
		// plus the standard subject and text extras, so both kinds of app can read them.
		if(isEmailAddress(message_destination) || !isPhoneNumber(message_destination) || att_type == 2) {
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{message_destination});
			if(subject != null) {
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if(message != null) {
				// With ACTION_SEND_MULTIPLE the text is put as a list of CharSequence, the form
				// receivers of that action read for EXTRA_TEXT.
				if(att_type == 2) {
					ArrayList<CharSequence> values = new ArrayList<CharSequence>();
					values.add(message);
					sendIntent.putExtra(Intent.EXTRA_TEXT, values);
				} else {
					sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				}
			}
		} else {
			if(isPhoneNumber(message_destination)) {
				sendIntent.putExtra("address", message_destination);
				if (subject != null) {
					sendIntent.putExtra("subject", subject);
				}
				if (message != null) {
					sendIntent.putExtra("sms_body", message);
				}
				if (subject != null) {
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				}
				if (message != null) {
					if(att_type == 2) {
						ArrayList<CharSequence> values = new ArrayList<CharSequence>();
						values.add(message);
						sendIntent.putExtra(Intent.EXTRA_TEXT, values);
					} else {
						sendIntent.putExtra(Intent.EXTRA_TEXT, message);
					}
				}
			}
		}
		// Returns false and shows a toast when no app can handle the intent, and true otherwise.
		try {
			c.startActivity( Intent.createChooser(sendIntent, c.getResources().getString(R.string.send_message_select_client)) );
		} catch (ActivityNotFoundException e) {
			makeToast( c, c.getResources().getString(R.string.send_message_no_client) );
			result = false;
		}
		return result;
	}

	/**
	 * Shares text, subject and one file straight to the share action, with no chooser title and no
	 * destination.
	 */
	public void start_sendToActivity( String message, String subject, String attachment ) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		if(message != null) {
			sendIntent.putExtra("sms_body", message);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		}
		if(subject != null) {
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if(!TextUtils.isEmpty(attachment)) {
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment)));
		}
		// The MIME type is guessed from the attachment name. With no attachment, getMimeType
		// returns text/plain.
		sendIntent.setType( getMimeType(attachment) );
		try {
			mContext.startActivity( sendIntent );
		} catch (ActivityNotFoundException e) {
			makeToast(mContext, "Error loading contents sharing menu!");
		}
	}

	public static String getMimeType(String attachment) {
		String result = "text/plain";
		if(attachment == null)
			return result;
		String str_test = attachment.toLowerCase();
		if(str_test.endsWith("html")) {
			result = "text/html";
		} else if(str_test.endsWith("png")) {
			result = "image/*";
		} else if(str_test.endsWith("jpg")) {
			result = "image/*";
		} else if(str_test.endsWith("gif")) {
			result = "image/*";
		} else if(str_test.endsWith("txt")) {
			result = "text/plain";
		}
		return result;
	}

	/**
	 * Scales by densityDpi / 160: 10 dp at 480 dpi gives 30 px. convertPixelsToDp below applies
	 * the inverse.
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * True only when shift_id is 0 or more and the description has at least four characters.
	 */
	public static boolean isLinkedShift(int shift_id, String description) {
		boolean result = true;
		if(shift_id < 0) result = false;
		else if(description == null) result = false;
		else if(description.length() < 4) result = false;
		return result;
	}

	/**
	 * Ids of 0 or less are never orphans. For other ids, every shift is loaded through
	 * StoredProcedures and the id is looked up in that list.
	 */
	public static boolean isOrphanShift(Context c, int turno_id) {
		if(turno_id <= 0) {
			return false;
		} else {
			ArrayList<TurniData> mArrayList_turni = StoredProcedures.getTurniData(c, null);
			return isOrphanShift(mArrayList_turni, turno_id);
		}
	}
	/**
	 * Returns true when a positive id has no matching entry in the given list.
	 */
	public static boolean isOrphanShift(ArrayList<TurniData> mArrayList_turni, int turno_id) {
		boolean result = false;
		if(turno_id <= 0) {
			// riposo, ferie, ecc... => l'evento calendario non deve essere identificato da alcun nome turno
		} else {
			int i = StoredProcedures.getArrayTurniIndex( mArrayList_turni, turno_id);
			if( i < 0 ) { // Sto referenziando un turno "orfano", del quale resta solo l'identificatore n°
				return true;
			}
		}
		return result;
	}

	/**
	 * uri is a package name. Only NameNotFoundException is caught, and it means the package is not
	 * installed.
	 */
	public static boolean isAppInstalled(Context context, String uri) {
		  PackageManager pm = context.getApplicationContext().getPackageManager();
		  boolean app_installed = false;
		  try {
		      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		      app_installed = true;
		  }
		  catch (PackageManager.NameNotFoundException e) {
		      app_installed = false;
		  }
		  return app_installed ;
	}
	/**
	 * Opens the address in the maps app through a geo URI with an explicit component. If that
	 * activity is missing, it opens the maps web page with the address encoded as a query string,
	 * and if no browser is found either, it shows a toast.
	 */
	public static void start_googleMaps(Context c, String indirizzo) {
		String uri = "geo:0,0?q="+indirizzo;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		try {
			c.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				// Google Maps app not available: fall back to the web page
				uri = "http://maps.google.com/maps?q="+ ConversionTools.parseForQuerystring(indirizzo);
				// A second ActivityNotFoundException here means no app can open a web link.
				Intent unrestricted_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				c.startActivity(unrestricted_intent);
			} catch (ActivityNotFoundException e2) {
				makeToast(c, c.getResources().getString(R.string.navigator_missing).toString());
			}
		}
	}
	/**
	 * Opens a local HTML file in a browser. Any exception is only printed, so the caller gets no
	 * failure signal.
	 */
	public static void openLocalPageInBrowser(Context c, String html_page_path_and_file) {
		try {
			String pagina = "file:///" + FileTools.getAbsolutePath(html_page_path_and_file);
			Intent myWebLink = new Intent(Intent.ACTION_VIEW);
			myWebLink.setDataAndType(Uri.parse(pagina), "text/html");
			myWebLink.addCategory(Intent.CATEGORY_BROWSABLE);
			c.startActivity(myWebLink);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always deletes the note's thumbnail, the index-0 variant from PhotoSaver.
	 */
	public static void deleteNoteImage( String nota_img ) {
		PhotoSaver.deletePhoto(PhotoSaver.getThumbImagePath(nota_img, 0));
		// The source image is deleted only when its path is inside the source-image folder, the
		// same name as PATH_FOR_SOURCE_IMAGES.
		if(nota_img.contains(".wsasource"))
			PhotoSaver.deletePhoto(PhotoSaver.getAbsolutePath(nota_img));
	}

	/**
	 * Deletes a note's audio file if the app created it. Errors such as a last segment that is
	 * null or shorter than the prefix are caught and printed, and then nothing is deleted.
	 */
	public static void deleteNoteRingtone( String strRingtone ) {
		try {
			if(!TextUtils.isEmpty(strRingtone)) {
				Uri uriRingtone = Uri.parse(strRingtone);
				// The last path segment is the file name that the prefix test below checks.
				String pathSegment = uriRingtone.getLastPathSegment();
				// only files created by the app (name prefixed with AUDIOFILE_PRE_NAME) are deleted
				if(pathSegment.substring(0, AUDIOFILE_PRE_NAME.length()).equals(AUDIOFILE_PRE_NAME)) {
					FileTools.deleteFile(strRingtone);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text up to the first space: "Via Roma 1" becomes "Via". A string without spaces
	 * comes back whole. luogo must not be null.
	 */
	public static String creaNomeLuogo(String luogo) {
		String nomeLuogo = luogo;
		if(nomeLuogo.contains(" ")) {
			nomeLuogo = nomeLuogo.substring(0,nomeLuogo.indexOf(" "));
		}
		return nomeLuogo;
	}

	/**
	 * True when the path contains the recordings folder, so a path elsewhere with the same file
	 * name does not count.
	 */
	public static Boolean isRecordedAudio(String path_and_filename) {
		if(TextUtils.isEmpty(path_and_filename))
			return false;
		return (path_and_filename.contains(Functions.PATH_FOR_RECORDINGS) ? true : false);
	}

	/**
	 * setFinishOnTouchOutside exists only from API 11, so it is called only when isSupported
	 * confirms that level.
	 */
	public static void callIfSupported_setFinishOnTouchOutside(Activity activity, boolean _finish) {
		if(isSupported(VERSION_CODES.HONEYCOMB))
			_setFinishOnTouchOutside(activity, _finish);
	}
	/**
	 * The TargetApi annotation keeps the API-level lint check inside this method. Callers go
	 * through the wrapper above.
	 */
	@TargetApi(VERSION_CODES.HONEYCOMB)
	public static void _setFinishOnTouchOutside(Activity activity, boolean _finish) {
		try {
			activity.setFinishOnTouchOutside(_finish);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the running SDK level is at least api_value.
	 */
	public static boolean isSupported(int api_value) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= api_value){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns defaultValue for null or empty input, and otherwise the input unchanged.
	 */
	public static String setStringValue(String currentValue, String defaultValue) {
		if(TextUtils.isEmpty(currentValue))
			return defaultValue;
		return currentValue;
	}

	/**
	 * Parses an int and keeps defaultValue on empty input or a parse error: "12" gives 12, while
	 * "12a" gives the default.
	 */
	public static int setStringValue(String currentValue, int defaultValue) {
		if(!TextUtils.isEmpty(currentValue))
			try {
				defaultValue = Integer.parseInt(currentValue);
			} catch (Exception e) { e.printStackTrace(); }
		return defaultValue;
	}

	/**
	 * Parses a float and keeps defaultValue on empty input or a parse error.
	 */
	public static float setStringValue(String currentValue, float defaultValue) {
		if(!TextUtils.isEmpty(currentValue)) {
			try {
				// Commas become dots so "3,5" parses as 3.5. "1.234,5" becomes "1.234.5", fails to
				// parse, and returns the default.
				if(currentValue.contains(",")) {
					currentValue = currentValue.replace(",", ".");
				}
				defaultValue = Float.parseFloat(currentValue);
			} catch (Exception e) { e.printStackTrace(); }
		}
		return defaultValue;
	}

	/**
	 * Reads the calendar type from preferences and starts the matching screen.
	 */
	public static void start_CalendarActivity( Activity c, int caller, String strDay ) {
		int calendarType = MyPreferences.getSettingCalendarType(c);
		start_CalendarActivity( c, caller, strDay, calendarType );
	}

	/**
	 * Type 0 asks the user to choose a type first. Types 2, 3 and 4 open the page view, and every
	 * other value opens the simple calendar with type 1. The extras keys end with the package
	 * name, so the receiving activity must build the same keys.
	 */
	public static void start_CalendarActivity( Activity c, int caller, String strDay, int calendarType ) {
		if(calendarType == 0) {
			selectCalendarType( c, caller, strDay );
			return;
		}
		// Types 2, 3 and 4 all reach the same call and differ only in the type value passed on.
		if(calendarType == 2 || calendarType == 4) {
			start_CalendarPageViewActivity( c, calendarType, caller, strDay );
		} else if(calendarType == 3) {
			start_CalendarPageViewActivity( c, calendarType, caller, strDay );
		} else {
			// SINGLE_TOP reuses the calendar activity if it is already on top, and the result
			// comes back under MainActivity.CALENDAR_ACTIVITY_ID.
			Intent intent = new Intent(c, SimpleCalendarViewActivity.class);
			intent.putExtra("caller"+c.getPackageName(), caller);
			intent.putExtra("type"+c.getPackageName(), 1);
			if(strDay != null)
				intent.putExtra("day"+c.getPackageName(), strDay);
			intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
			c.startActivityForResult( intent, MainActivity.CALENDAR_ACTIVITY_ID );
		}
	}

	public static void start_CalendarPageViewActivity(Activity c, int calendarType, int caller, String strDay) {
		Intent intent = new Intent( c, CalendarPageViewActivity.class);
		intent.putExtra("type"+c.getPackageName(), calendarType);
		intent.putExtra("caller"+c.getPackageName(), caller);
		if(strDay != null)
			intent.putExtra("day"+c.getPackageName(), strDay);
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		c.startActivityForResult( intent, MainActivity.CALENDAR_PAGE_VIEW_ACTIVITY_ID );
	}
	/**
	 * Shows a single-choice dialog. Tapping an item stores the calendar type at once, and OK
	 * restarts start_CalendarActivity, which reads the stored type again.
	 */
	public static void selectCalendarType( final Activity c, final int caller, final String strDay ) {
		final CharSequence[] items = {
			c.getResources().getString(R.string.settings_calendar_type_normal_radio),
			c.getResources().getString(R.string.settings_calendar_type_extended_radio)
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle( c.getResources().getString(R.string.settings_calendar_type_title) );
		// OK does not read the dialog's selection. It relies on the value stored by the item
		// listener below.
		builder.setPositiveButton(
				c.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					start_CalendarActivity( c, caller, strDay );
				}
			}
		);
		// Item 0 is stored as type 1 and item 1 as type 2, because 0 is the value that triggers
		// this dialog.
		builder.setSingleChoiceItems(items, 0,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					MyPreferences.setSettingCalendarType( c, item+1 );
				}
			}
		);
		builder.show();
	}

	/**
	 * Shares an image URI as image/jpeg through a chooser. There is no catch, so a missing handler
	 * throws to the caller.
	 */
	public static void print( Context context, String image_link ) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image_link));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Enjoy the photo");
		context.startActivity(Intent.createChooser(sendIntent, "Email:"));
   }


	/**
	 * Optionally takes a screenshot, then opens SelectShareActivity with the report data and waits
	 * for a result under SELECT_SHARE_ACTIVITY_ID.
	 */
	public static void getScreenshotForReport( Activity c, int caller, int content, String strDa, String strA, String message ) {
		String image_path = null;
		// When screenshots are enabled but takeScreenshot fails it returns null, so the image_path
		// extra is left out just as when screenshots are disabled.
		boolean give_screenshot = MyPreferences.checkScreenshotForReport(c);
		if(give_screenshot) {
			View v = c.getWindow().getDecorView();
			image_path = takeScreenshot(c, v.getRootView());
		}
		Intent intent = new Intent(c, SelectShareActivity.class);
		if(strDa != null)
			intent.putExtra("dataDa"+c.getPackageName(), strDa);
		if(strA != null)
			intent.putExtra("dataA"+c.getPackageName(), strA);
		if(message != null)
			intent.putExtra("message"+c.getPackageName(), message);
		if(image_path != null)
			intent.putExtra("image_path"+c.getPackageName(), image_path);
		intent.putExtra("content"+c.getPackageName(), content);
		intent.putExtra("caller"+c.getPackageName(), caller);
		c.startActivityForResult( intent, MainActivity.SELECT_SHARE_ACTIVITY_ID );
	}

	/**
	 * Replaces NaN and infinite values with 0, as produced for example by 0f/0f or a division by
	 * zero.
	 */
	public static float checkNaN( float value ) {
		if(Float.isNaN(value) || Float.isInfinite(value))
			return 0;
		return value;
	}

	/**
	 * Returns a fixed two-color gradient for shifts whose id no longer matches any stored shift.
	 * Both colors have alpha DD.
	 */
	public static int[] getOrphanShiftColor() {
		int[] mColor = {
			Color.parseColor("#DDFF0000"), Color.parseColor("#DDFFFF00")
		};
		return mColor;
	}


}
