/*
 * Shows a full-screen alarm for a note or a work shift and lets the user stop it or snooze it.
 * onCreate reads the alarm data from intent extras whose keys end with the package name, fills the
 * views and calls play_alarm. play_alarm plays sound, vibration or a flashing background,
 * depending on the ringer mode and the settings, and arms a timer that fades, stops or snoozes the
 * alarm when the configured duration ends. The static stato_sveglia moves from new to snoozed
 * through _rimanda_sveglia, which stores a pending alarm row and finishes the screen, or to
 * stopped through _spegni_sveglia; stop_ringtone undoes the sound, volume and ringer changes.
 * ringtone_status is shared by the vibrate thread, the flash loop and the player listeners, and
 * each of them keeps going only while it is true.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.util.Calendar;

import mxb.projects.utils.AdMob;
import mxb.projects.utils.BitmapTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.FileTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.NotificationTools;
import mxb.projects.utils.PhotoSaver;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;

public class AlarmActivity extends Activity implements View.OnClickListener {
	private final String tag = "AlarmActivity";
	private TextView alarmTv;
	private TextView notaTv;
	private TextView subtitleTv;
	private TextView alarmStatusTv;
	/**
	 * Separator between the date and the time in the title: a space in portrait and a line break
	 * in landscape, chosen once in onCreate.
	 */
	String text_divider;
	/**
	 * 2 for a "turno_sec" alarm, 1 otherwise; it selects which set of snooze, action and duration
	 * settings applies to this alarm.
	 */
	private int alarm_details_id = 0;
	/**
	 * Row id returned by StoredProcedures.addSveglieAttive when the alarm is snoozed;
	 * _spegni_sveglia deletes that row and sets this back to 0, and 0 means no row is pending.
	 */
	private int sveglia_attiva_id = 0;
	/**
	 * Snooze length in minutes, read from the setting for alarm_details_id; it is also shown in
	 * the snooze toast and in the status text.
	 */
	private int ALARM_RIMANDA_MINUTI;
	/**
	 * True while sound, vibration or flashing is active; the vibrate loop, the flash loop and the
	 * playback restart all end once it turns false.
	 */
	private boolean ringtone_status = false;
	/**
	 * Static, so the playing tone outlives a recreation of the activity; it is null whenever the
	 * MediaPlayer path is used instead.
	 */
	private static Ringtone cur_ringtone = null;
	private Functions F;
	private MyPreferences Pref;
	/**
	 * How many times this alarm has been snoozed; a re-fired alarm carries it in the "rimanda"
	 * extra, the snooze button resets it to 0, and a note's message is sent only when it is 0.
	 */
	int rimanda = 0;
	private final static int NUOVA_SVEGLIA = 1;
	private final static int SVEGLIA_RIMANDATA = 2;
	private final static int SVEGLIA_SPENTA = 3;
	/**
	 * Alarm state: NUOVA_SVEGLIA while ringing, SVEGLIA_RIMANDATA after a snooze, SVEGLIA_SPENTA
	 * after a stop; it is saved in the instance state and restored in onCreate.
	 */
	private static int stato_sveglia = NUOVA_SVEGLIA;
	/**
	 * Source that start_ringtone last played, kept so the completion listener can restart the same
	 * file or Uri.
	 */
	private static String current_ringtone_path = null;
	private static LinearLayout layout = null;
	private String alarm_type;
	String ora, giorno, day, ringtone, oraDa, oraA, nota, contact;
	int nota_id = 0;
	String colore, nome, alarm_kind, luogo, image_path;
	private AudioManager audioManager;
	private final Context context = this;
	/**
	 * Ringer mode read before the alarm plays; stop_ringtone sets the ringer back to it.
	 */
	static int original_alarm_mode;

	/**
	 * Volume that stop_ringtone restores: the ring stream volume on the Ringtone path, the music
	 * stream volume on the MediaPlayer path.
	 */
	static int original_ring_volume;

	private static Vibrator vibrator = null;
	private static Handler flashHandler = null;
	private static Handler alarmTimerHandler = null;

	//---timer for showing original spegniSveglia icon---
	private static Handler resetSpegniSvegliaIconTimerHandler = null;
	/**
	 * Pending step of the stop icon's grow-back animation, kept so that starting a new animation
	 * can cancel the old one.
	 */
	private Runnable resetSpegniSvegliaIconTimerRunnable;
	private ImageView spegniSveglia;
	private LinearLayout.LayoutParams spegniSvegliaLayoutParams;
	/**
	 * Set by the first ACTION_MOVE of a drag on the stop icon, which only records the start point;
	 * later moves shrink the icon.
	 */
	private boolean dragOnCell_IsActive = false;
	private float startXPosition = 0;
	private float startYPosition = 0;
	/**
	 * Size and margins the stop icon has in the layout, captured in onCreate so that
	 * resetSpegniSvegliaIcon can restore them exactly.
	 */
	private int layoutOriginalWidth = 0;
	private int layoutOriginalHeight = 0;
	private int layoutOriginalLeftMargin = 0;
	private int layoutOriginalTopMargin = 0;
	private int layoutOriginalRightMargin = 0;
	private int layoutOriginalBottomMargin = 0;
	//---//

	private Thread vibrateThread;

	/**
	 * Vibration cycles run so far; VibrateThread stops the alarm once this passes
	 * VIBRATE_STOP_CONT.
	 */
	private int vibrate_cont;

	/**
	 * With one cycle every 3200 ms, the check passes after the 11th cycle, so vibration lasts
	 * about 35 seconds.
	 */
	private static final int VIBRATE_STOP_CONT = 10;

	/**
	 * With one tick every 50 ms, the flash stops the alarm after 1001 ticks, about 50 seconds.
	 */
	private static final int FLASH_STOP_CONT = 1000;
	/**
	 * Twelve entries, one per tick: six colors followed by six blacks, so a full cycle takes 600
	 * ms.
	 */
	private static final String[] FLASH_COLORS = { "#000000", "#0000FF", "#00FFFF", "#FFFFFF", "#FFFF00", "#FF0000",
				 "#000000", "#000000", "#000000", "#000000", "#000000", "#000000" };

	/**
	 * Index of the next FLASH_COLORS entry; switchBgColor wraps it back to 0.
	 */
	private int flash_colors_idx;
	/**
	 * Ticks the flash loop has run since start_flashScreen.
	 */
	private int flash_cont;

	/**
	 * Runs the volumeFade steps; the handler is created in onCreate.
	 */
	private static Handler fadeTimerHandler = null;
	private static Runnable fadeTimerRunnable = null;

	/**
	 * Vibrator pattern in milliseconds: an initial delay, then alternating on and off times; it
	 * adds up to 1600 ms, so each 3200 ms cycle of VibrateThread ends with a pause.
	 */
	long[] VIBRATE_PATTERN = { 0, 200, 100, 100, 100, 100, 200, 400, 400 };


	/**
	 * Builds the screen and starts the alarm. The handlers and the vibrate thread are created
	 * before anything can use them, and the stop icon's layout params are captured before any drag
	 * changes them. Saved state is restored before deciding whether to play, so a recreated
	 * activity that was already ringing or snoozed does not start the sound again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayTools.setScreenType(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm);
		//---------------------
		F = new Functions(this);
		Pref = new MyPreferences(this);
		flashHandler = new Handler();
		alarmTimerHandler = new Handler();
		fadeTimerHandler = new Handler();
		resetSpegniSvegliaIconTimerHandler = new Handler();
		vibrateThread = new VibrateThread();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		layout = (LinearLayout) findViewById(R.id.alarm_layout);
		adInit(getResources().getString(R.string.ad_alarm_unit_id));
		DisplayTools.allowDisplayRotation(this, false);
		//---------------------
		if (DisplayTools.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
			text_divider = " ";
		}
		else {
			text_divider = "\n";
		}
		//---------------------
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		alarmStatusTv = (TextView) findViewById(R.id.alarm_statusTv);
		alarmStatusTv.setText("");
		alarmStatusTv.setVisibility(View.GONE);
		ImageView rimandaSveglia = (ImageView) findViewById(R.id.button_rimanda);
		rimandaSveglia.setOnClickListener(this);
		//---------------------
		spegniSveglia = (ImageView) findViewById(R.id.button_spegni);
		spegniSveglia.setOnClickListener(this);
		//---------------------
		spegniSvegliaLayoutParams = (LinearLayout.LayoutParams) spegniSveglia.getLayoutParams();
		layoutOriginalWidth = spegniSvegliaLayoutParams.width;
		layoutOriginalHeight = spegniSvegliaLayoutParams.height;
		layoutOriginalLeftMargin = spegniSvegliaLayoutParams.leftMargin;
		layoutOriginalTopMargin = spegniSvegliaLayoutParams.topMargin;
		layoutOriginalRightMargin = spegniSvegliaLayoutParams.rightMargin;
		layoutOriginalBottomMargin = spegniSvegliaLayoutParams.bottomMargin;
		//---
		spegniSveglia.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a new, ringing alarm reacts to dragging; returning false lets onClick also
				// receive the tap, and onClick acts only in the other states.
				if (stato_sveglia == NUOVA_SVEGLIA) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					}
					else {
						// Lifting the finger abandons the drag and animates the icon back to full
						// size.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							dragOnCell_IsActive = false;
							startXPosition = 0;
							startYPosition = 0;
							resetSpegniSvegliaIcon();
						}
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (dragOnCell_IsActive) {
							float curPosX = event.getX();
							float curPosY = event.getY();
							int distanceX = Math.abs((int) (curPosX - startXPosition));
							int distanceY = Math.abs((int) (curPosY - startYPosition));
							// Half the straight-line distance from the drag start. A move of 30 px
							// across and 40 px down gives sqrt(900+1600)=50, halved to 25, so the
							// icon loses 25 px in width and height while each margin grows by the
							// dp value of 25. Each move event subtracts again, measured from the
							// same start point.
							int distance = (int) Math.sqrt(distanceX * distanceX + distanceY
									* distanceY) / 2;
							spegniSvegliaLayoutParams.width = spegniSvegliaLayoutParams.width
									- distance;
							spegniSvegliaLayoutParams.height = spegniSvegliaLayoutParams.height
									- distance;
							int diffDPI = (int) Functions.convertPixelsToDp(distance, context);
							spegniSvegliaLayoutParams.leftMargin = spegniSvegliaLayoutParams.leftMargin
									+ diffDPI;
							spegniSvegliaLayoutParams.topMargin = spegniSvegliaLayoutParams.topMargin
									+ diffDPI;
							spegniSvegliaLayoutParams.rightMargin = spegniSvegliaLayoutParams.rightMargin
									+ diffDPI;
							spegniSvegliaLayoutParams.bottomMargin = spegniSvegliaLayoutParams.bottomMargin
									+ diffDPI;
							// Shrinking to 25 px or less counts as the stop gesture: the icon
							// changes image and grows back, then the alarm is stopped and its
							// notification removed.
							if (spegniSvegliaLayoutParams.width <= 25) {
								dragOnCell_IsActive = false;
								startXPosition = 0;
								startYPosition = 0;
								changeSpegniSvegliaIcon();
								resetSpegniSvegliaIcon();
								_spegni_sveglia();
								resetNotification();
							}
							else {
								spegniSveglia.setLayoutParams(spegniSvegliaLayoutParams);
							}
						}
						else {
							// The first move only records where the drag began; shrinking starts
							// with the next move.
							dragOnCell_IsActive = true;
							startXPosition = event.getX();
							startYPosition = event.getY();
						}
					}
				}
				return false;
			}
		});
		//---
		day = DateTimeTools.getCurrentDate(DateTimeTools.FORMAT_DATE_DISPLAY);
		// Fire date and time, later copied into the snooze row by _rimanda_sveglia.
		giorno = DateTimeTools.getCurrentDate("yyyyMMdd");
		ora = DateTimeTools.getCurrentDate("kk:mm");
		// ---
		Bundle bundle = getIntent().getExtras();
		alarm_type = bundle.getString("alarm" + getPackageName());
		// Anything other than "turno_sec" uses the first settings set, notes included.
		if (alarm_type.equals("turno_sec")) { // secondary shift
			alarm_details_id = 2;
		}
		else {
			alarm_details_id = 1;
		}
		String settingAlarmSnooze = Pref.getSettingAlarmSnooze(alarm_details_id);
		try {
			ALARM_RIMANDA_MINUTI = Integer.parseInt(settingAlarmSnooze);
		}
		catch (ParseException e1) {
			ALARM_RIMANDA_MINUTI = 5;
			e1.printStackTrace();
		}
		// A re-fired snoozed alarm carries its snooze count in this extra.
		if (bundle.containsKey("rimanda" + this.getPackageName())) {
			try {
				rimanda = bundle.getInt("rimanda" + this.getPackageName());
			}
			catch (Exception e) {
				rimanda = 0;
			}
		}
		alarm_kind = bundle.getString("alarm_kind" + getPackageName()); // "on", "sil", ...
		ImageView alarm_kind_icon = (ImageView) findViewById(R.id.alarm_kind_icon);
		Functions.set_alarm_view(this, alarm_kind_icon, alarm_kind);
		// A recreated activity restores its ringing and snooze state; a fresh one starts as a new,
		// silent alarm.
		if (savedInstanceState != null) {
			ringtone_status = savedInstanceState.getBoolean("ringtone_status");
			stato_sveglia = savedInstanceState.getInt("stato_sveglia");
			original_alarm_mode = savedInstanceState.getInt("original_alarm_mode");
			original_ring_volume = savedInstanceState.getInt("original_ring_volume");
			current_ringtone_path = savedInstanceState.getString("current_ringtone_path");
			sveglia_attiva_id = savedInstanceState.getInt("sveglia_attiva_id");
		}
		else {
			stato_sveglia = NUOVA_SVEGLIA;
			ringtone_status = false;
		}
		// In portrait this gives the date, a space, the localized "ore" text and the time, such as
		// "07:30".
		String alarm_text = day + text_divider + getResources().getString(R.string.ore) + " " + ora;
		alarmTv = (TextView) findViewById(R.id.alarm_titleTv);
		alarmTv.setText(alarm_text);
		ImageView editNota = (ImageView) findViewById(R.id.alarm_actionbar_edit_nota);
		ImageView image_thumbnail = (ImageView) findViewById(R.id.image_thumbnail);
		image_thumbnail.setVisibility(View.GONE);
		subtitleTv = (TextView) findViewById(R.id.alarm_subtitleTv);
		notaTv = (TextView) findViewById(R.id.alarm_notaTv);
		notaTv.setTextColor(Color.parseColor(F.getTextColorForPlainView(true)));
		ringtone = bundle.getString("ringtone" + getPackageName());
		oraDa = bundle.getString("ora_da" + getPackageName());
		oraA = bundle.getString("ora_a" + getPackageName());
		LogTools.printLog(tag, "onCreate: alarm_type " + alarm_type + " rimanda=" + rimanda
				+ " ora " + ora, 12, LogTools.DESTINATION_LOG_ALL);
		if (alarm_type.equals("nota")) {
			alarmTv.setOnClickListener(this);
			editNota.setOnClickListener(this);
			nota = bundle.getString("nota" + this.getPackageName());
			nota_id = bundle.getInt("nota_id" + this.getPackageName());
			contact = bundle.getString("contact" + this.getPackageName());
			luogo = bundle.getString("luogo" + this.getPackageName());
			image_path = bundle.getString("image_path" + this.getPackageName());
			colore = bundle.getString("colore" + this.getPackageName());
			nome = bundle.getString("nome" + this.getPackageName());
			String tmpString = "";
			// With luogo "Office", oraDa "09:00" and oraA "10:00", the text is "Office, " plus the
			// localized "dalle 09:00 alle 10:00", a line break, then the note.
			if (luogo != null && luogo.length() > 0) {
				tmpString = luogo + ", ";
			}
			if (!(oraDa == null || oraA == null)) {
				// The time range is left out only when both ends are "00:00".
				if (oraDa.compareTo("00:00") != 0 || oraA.compareTo("00:00") != 0) {
					tmpString = tmpString + getResources().getString(R.string.dalle) + " " + oraDa
							+ " " + getResources().getString(R.string.alle) + " " + oraA;
				}
			}
			if (tmpString.length() > 0) {
				tmpString += "\n";
			}
			tmpString += nota;
			notaTv.setText(tmpString);
			notaTv.setVisibility(View.VISIBLE);
			notaTv.setOnClickListener(this);
			subtitleTv.setText(getResources().getString(R.string.alarm_subtitle_nota));
			if (stato_sveglia == SVEGLIA_RIMANDATA) {
				set_alarm_status_text();
			}
			// Plays only if the alarm is not already ringing, not snoozed, and its kind is known.
			if (!ringtone_status && stato_sveglia != SVEGLIA_RIMANDATA && alarm_kind != null) {
				String alarm_note = validateAlarm(ringtone, alarm_type);
				play_alarm(alarm_note);
				// The message goes out only on the first firing, not when a snoozed alarm fires
				// again.
				if (rimanda == 0) {
					String subject = getResources().getString(R.string.app_name);
					if (!TextUtils.isEmpty(nota)) {
						// The subject is the note's first line when the note has a line break:
						// "Dentist\nBring card" gives "Dentist". Otherwise it stays the app name.
						if (nota.indexOf("\n") > -1) {
							subject = nota.substring(0, nota.indexOf("\n"));
						}
					}
					// Paths of 5 characters or fewer are treated as no image.
					String imageUrl = image_path != null && image_path.length() > 5 ? image_path : null;
					if (Functions.send_message_Now(this, contact, subject, tmpString, imageUrl)) {
						String s = "";
						// The confirmation text depends on whether the contact is a phone number
						// or not.
						if (Functions.isPhoneNumber(contact)) {
							s = getResources().getString(R.string.send_sms_ok);
						}
						else {
							s = getResources().getString(R.string.send_email_ok);
						}
						notaTv.setText(nota + "\n" + s + " " + contact);
						notaTv.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		else {
			editNota.setVisibility(View.GONE);
			nota_id = 0;
			contact = "";
			luogo = "";
			image_path = bundle.getString("image_path" + this.getPackageName());
			colore = bundle.getString("colore" + this.getPackageName());
			nome = bundle.getString("nome" + this.getPackageName());
			nota = bundle.getString("nota" + this.getPackageName());
			if (TextUtils.isEmpty(nota)) {
				notaTv.setVisibility(View.GONE);
				nota = "";
			}
			else {
				notaTv.setVisibility(View.VISIBLE);
				notaTv.setText(nota);
			}
			// For a shift, oraDa "08:00", oraA "14:00" and nome "Morning" give "08:00 - 14:00,
			// Morning".
			String turno_text = oraDa + " - " + oraA + ", " + nome;
			subtitleTv.setText(turno_text);
			if (stato_sveglia == SVEGLIA_RIMANDATA) {
				set_alarm_status_text();
			}
			if (!ringtone_status && stato_sveglia != SVEGLIA_RIMANDATA) {
				String alarm_note = validateAlarm(ringtone, alarm_type);
				play_alarm(alarm_note);
			}
		}
		if (TextUtils.isEmpty(image_path)) {
			image_thumbnail.setVisibility(View.GONE);
		}
		else {
			// A path that maps to a built-in shift icon shows that icon; otherwise a saved photo
			// is shown if it exists.
			int id = ShiftIcons.getObjectIdFromPath(image_path);
			if (id > -1) {
				ShiftIcons.setObjectIcon(id, image_thumbnail, true);
			}
			else {
				if (PhotoSaver.photoExists(image_path)) {
					image_thumbnail.setVisibility(View.VISIBLE);
					Bitmap bmp = getNoteImage(image_path);
					image_thumbnail.setImageBitmap(bmp);
				}
				else {
					image_thumbnail.setVisibility(View.GONE);
				}
			}
		}
		setLayoutColors(colore);
		// A silent alarm goes straight to stopped: the screen stays up without sound, and the next
		// alarm is scheduled.
		if ("sil".equals(alarm_kind)) {
			_spegni_sveglia();
		}
	}

	//-----------------------------------------------------------------------
	// depress icon
	//-----------------------------------------------------------------------
	private void changeSpegniSvegliaIcon() {
		// Swaps in the exit selector image; called when the drag gesture completes and when the
		// alarm is snoozed.
		spegniSveglia.setImageResource(R.drawable.button_sveglia_exit_selector);
	}

	// restore the spegniSveglia icon size to the default
	private void resetSpegniSvegliaIcon() {
		// Cancels a pending step so that only one grow-back chain runs at a time.
		if (resetSpegniSvegliaIconTimerHandler != null
				&& resetSpegniSvegliaIconTimerRunnable != null) {
			resetSpegniSvegliaIconTimerHandler.removeCallbacks(resetSpegniSvegliaIconTimerRunnable);
		}
		resetSpegniSvegliaIconTimerRunnable = new Runnable() {
			@Override
			public void run() {
				// Grows 60 px per step while narrower than 200 px, then 20 px per step. A width of
				// 100 becomes 160, then 220, then grows by 20 until it reaches the original width.
				int diff = 20;
				if (spegniSvegliaLayoutParams.width < 200) {
					diff = 60;
				}
				int diffDPI = (int) Functions.convertPixelsToDp(diff, context);
				spegniSvegliaLayoutParams.width += diff;
				spegniSvegliaLayoutParams.height += diff;
				spegniSvegliaLayoutParams.leftMargin = spegniSvegliaLayoutParams.leftMargin
						- diffDPI;
				spegniSvegliaLayoutParams.topMargin = spegniSvegliaLayoutParams.topMargin
						- diffDPI;
				spegniSvegliaLayoutParams.rightMargin = spegniSvegliaLayoutParams.rightMargin
						- diffDPI;
				spegniSvegliaLayoutParams.bottomMargin = spegniSvegliaLayoutParams.bottomMargin
						- diffDPI;
				// On reaching the original width, every size and margin is reset to the captured
				// values, so rounding in the dp margin changes cannot build up.
				if (spegniSvegliaLayoutParams.width >= layoutOriginalWidth) {
					resetSpegniSvegliaIconTimerHandler.removeCallbacks(resetSpegniSvegliaIconTimerRunnable);
					resetSpegniSvegliaIconTimerRunnable = null;
					spegniSvegliaLayoutParams.width = layoutOriginalWidth;
					spegniSvegliaLayoutParams.height = layoutOriginalHeight;
					spegniSvegliaLayoutParams.leftMargin = layoutOriginalLeftMargin;
					spegniSvegliaLayoutParams.topMargin = layoutOriginalTopMargin;
					spegniSvegliaLayoutParams.rightMargin = layoutOriginalRightMargin;
					spegniSvegliaLayoutParams.bottomMargin = layoutOriginalBottomMargin;
				}
				else {
					// Otherwise the next step is scheduled through the same method.
					resetSpegniSvegliaIcon();
				}
				spegniSveglia.setLayoutParams(spegniSvegliaLayoutParams);
			}
		};
		// One step every 10 ms.
		resetSpegniSvegliaIconTimerHandler.postDelayed(resetSpegniSvegliaIconTimerRunnable, 10);
	}

	private void setLayoutColors(String color) {
		// Picks the light or the dark resource color for body text and for titles, based on the
		// background color, so the text stays readable on the note's or shift's color.
		Functions.setLayoutBackground(context, layout, color);
		//---
		int textColor = Color.parseColor(Functions.getTextColorForPlainView(context, color,
				getResources().getString(R.color.text_color_light),
				getResources().getString(R.color.text_color_dark), 450, true));
		notaTv.setTextColor(textColor);
		((TextView) findViewById(R.id.alarm_remindTv)).setTextColor(textColor);
		((TextView) findViewById(R.id.alarm_offTv)).setTextColor(textColor);
		//--- title
		textColor = Color.parseColor(Functions.getTextColorForPlainView(context, color,
				getResources().getString(R.color.title_color_light),
				getResources().getString(R.color.title_color_dark), 450, true));
		alarmTv.setTextColor(textColor);
		subtitleTv.setTextColor(textColor);
		alarmStatusTv.setTextColor(textColor);
	}

	private Bitmap getNoteImage(String imagePath) {
		// Target size for the thumbnail. In portrait on a 1080x1920 screen the width becomes 960
		// and the height stays 1920; if the reported width is the larger value, both sides are
		// based on it. In landscape the width loses 10 px.
		int sh = DisplayTools.getScreenHeight(this);
		int sw = DisplayTools.getScreenWidth(this);
		if (DisplayTools.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
			if (sw < sh) {
				sw = sh / 2;
			}
			else {
				sh = sw;
				sw = sw / 2;
			}
		}
		else {
			sw = sw - 10;
		}
		//---
		int resize_method;
		resize_method = 5;
		// The photo's stored rotation is passed on so the bitmap is drawn upright.
		int rotate = BitmapTools.getBitmapRotation(imagePath);
		// ---
		Bitmap bitmap = BitmapTools.ShrinkWallpaperBitmap(imagePath, rotate, 0, sw, sh, resize_method, null);
		return bitmap;
	}

	/**
	 * Validate if passed ring tone exists (by name)
	 *
	 * @param ringtone ring tone file or "default"
	 * @param type     "nota" or other for shift type
	 * @return String.
	 */
	public String validateAlarm(String ringtone, String type) {
		// Functions.validateRingtone returns "default" when the given tone can't be used; the
		// fallback is the note or shift alarm tone from the preferences, validated the same way.
		String ret = Functions.validateRingtone(this, ringtone);
		if (ret.equals("default")) {
			if (type.equals("nota")) {
				ret = Functions.validateRingtone(this, Pref.getSettingAlarmNote());
			}
			else {
				ret = Functions.validateRingtone(this, Pref.getSettingAlarmTurni());
			}
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alarm, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// The title, the edit icon and the note text all open the note editor.
		switch (v.getId()) {
		case R.id.alarm_titleTv:
		case R.id.alarm_actionbar_edit_nota:
		case R.id.alarm_notaTv:
			start_SetupNoteActivity(nota_id);
			break;
		case R.id.button_rimanda:
			// A manual snooze resets the counter, so the automatic limit of five snoozes starts
			// again.
			rimanda = 0;
			_rimanda_sveglia();
			break;
		case R.id.button_spegni:
			// While the alarm is new only the drag gesture stops it; a tap acts after a snooze or
			// a stop, and after a stop it leaves the screen.
			if (stato_sveglia != NUOVA_SVEGLIA) {
				_spegni_sveglia();
				resetNotification();
			}
			break;
		}
	}

	public void play_alarm(String alarm_note) {
		LogTools.printLog("AlarmActivity", "play_alarm() ::: START_RINGTONE ::: " + alarm_type
				+ " time:" + ora + ", [" + nome + "] " + oraDa + " - " + oraA + " remind="
				+ rimanda, 12, LogTools.DESTINATION_LOG_ALL);
		if (Dedicated.LOG_ALARMS) {
			LogTools.printCustomLog("PLAY*ALARM (" + alarm_type + ")", "Alarm at " + ora + ". Event: "
					+ nome + " (" + oraDa + "-" + oraA + ") remind=" + rimanda,
					13, LogTools.DESTINATION_LOG_ALL, "alarms.txt");
		}
		// Marks the alarm as new even for kinds that make no sound.
		stato_sveglia = NUOVA_SVEGLIA;
		int playMode = 0; // default mode
		// Only the "on" kind makes any sound, vibration or flash; other kinds just keep the
		// screen.
		if (alarm_kind.equals("on")) {
			original_alarm_mode = audioManager.getRingerMode();
			int volume = Pref.getSettingAlarmVolume();
			int alarm_mode = original_alarm_mode;
			// The override setting plays the alarm as in normal mode even when the phone is set to
			// vibrate or silent.
			if (Pref.checkOverrideAlarm()) {
				alarm_mode = AudioManager.RINGER_MODE_NORMAL;
			}
			// A volume setting of 0 or less turns a normal-mode alarm into vibration.
			if ((volume <= 0) && alarm_mode == AudioManager.RINGER_MODE_NORMAL) {
				alarm_mode = AudioManager.RINGER_MODE_VIBRATE;
			}
			float vol;
			switch (alarm_mode) {
			case AudioManager.RINGER_MODE_NORMAL:
				// The MediaPlayer path (playMode 2) is used for file type 2, or for file type 10
				// if that file exists; a missing file or any other type falls back to the default
				// tone. start_ringtone opens type 10 as a local file and parses anything else as a
				// Uri.
				if (!alarm_note.equals("default") && alarm_note.length() >= 2) {
					int type = FileTools.getFileType(alarm_note, true);
					if (type == 10) {
						if (FileTools.fileExists(alarm_note)) {
							playMode = 2;
						}
						else {
							playMode = 0;
						}
					}
					else if (type == 2) {
						playMode = 2;
					}
					else {
						playMode = 0;
					}
				}
				switch (playMode) {
				case 0:	// default mode with proper volume
					original_ring_volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					mMediaPlayer = null;
					// The volume setting is a value out of 10; with a maximum ring volume of 7 and
					// a setting of 5, 7*5/10 gives 3 in integer arithmetic.
					vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * volume / 10;
					audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) vol, 0);
					// If no default alarm tone is set, the default notification tone is tried,
					// then the default ringtone; if all three are null nothing plays, but the
					// duration timer is still armed.
					Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
					if (alert == null) {
						// alert is null, using backup
						alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						if (alert == null) {
							// alert backup is null, using 2nd backup
							alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
						}
					}
					if (alert != null) {
						cur_ringtone = RingtoneManager.getRingtone(getApplicationContext(), alert);
						start_ringtone(null);
					}
					break;
				case 1:	// public audio file
					original_ring_volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					mMediaPlayer = null;
					vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * volume / 10;
					audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) vol, 0);
					Uri ringtoneUri = Uri.parse(alarm_note);
					cur_ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
					start_ringtone(alarm_note);
					break;
				case 2:	// custom audio file
					original_ring_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					cur_ringtone = null;
					mMediaPlayer = new MediaPlayer();
					// Here the setting becomes the player's own volume, e.g. 5 gives 0.5, while
					// the music stream is set to its maximum; a setting of 0 or a maximum of 0
					// gives silence.
					float curVolume = volume;
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					if (curVolume > 0 && max > 0) {
						curVolume = curVolume / 10f;
					}
					else {
						curVolume = 0;
					}
					// Kept in the field so that volumeFade can lower it step by step.
					this.curVolume = curVolume;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
					mMediaPlayer.setVolume(curVolume, curVolume);
					start_ringtone(alarm_note);
					break;
				}
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				start_vibrate();
				break;
			case AudioManager.RINGER_MODE_SILENT:
				start_flashScreen();
				break;
			}
			// Lets the alarm show over the lock screen and switch the screen on.
			unlockScreen();
			// Any timer from an earlier play is removed so that only one is pending.
			if (alarmTimerHandler != null && alarmTimerRunnable != null) {
				alarmTimerHandler.removeCallbacks(alarmTimerRunnable);
			}
			alarmTimerRunnable = new Runnable() {
				@Override
				public void run() {
					// When the duration ends, the MediaPlayer path fades out first; the Ringtone,
					// vibration and flash paths stop at once, or snooze when the action setting is
					// not 2.
					ringtone_status = false;
					if (mMediaPlayer != null) {
						volumeFade();
					}
					else {
						if (Pref.getSettingAlarmAction(alarm_details_id) == 2) {
							stop_ringtone();
						}
						else {
							rimanda_sveglia();
						}
					}
				}
			};
			alarmTimerHandler.postDelayed(alarmTimerRunnable,
					Pref.getSettingAlarmDuration(alarm_details_id));
		}
	}

	/**
	 * Null means no duration timer is pending; the completion listener uses this to tell a
	 * still-running alarm from a finished one.
	 */
	Runnable alarmTimerRunnable;
	private float curVolume = 0;
	MediaPlayer mMediaPlayer;

	/**
	 * Lowers the player volume by 0.02 every 100 ms; from 0.5 that takes 25 steps, about 2.5
	 * seconds. When playback has ended or the volume reaches 0, the alarm is stopped or snoozed
	 * according to the action setting.
	 */
	private void volumeFade() {
		if (mMediaPlayer != null) {
			if (fadeTimerHandler != null && fadeTimerRunnable != null) {
				fadeTimerHandler.removeCallbacks(fadeTimerRunnable);
			}
			fadeTimerRunnable = new Runnable() {
				@Override
				public void run() {
					curVolume -= 0.020;
					if (!mMediaPlayer.isPlaying() || curVolume <= 0) {
						if (Pref.getSettingAlarmAction(alarm_details_id) == 2) {
							stop_ringtone();
						}
						else {
							rimanda_sveglia();
						}
					}
					else {
						if (curVolume < 0) {
							curVolume = 0;
						}
						mMediaPlayer.setVolume(curVolume, curVolume);
						volumeFade();
					}
				}
			};
			fadeTimerHandler.postDelayed(fadeTimerRunnable, 100);
		}
	}

	private void unlockScreen() {
		Window window = getWindow();
		// Keyguard dismissal, screen on and show-when-locked together let the alarm appear on a
		// locked, dark device.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	Runnable flash_statusChecker = new Runnable() {
		@Override
		public void run() {
			// Each tick runs on the main thread every 50 ms until ringtone_status turns false or
			// the tick limit stops the alarm.
			if (ringtone_status) {
				switchBgColor();
				flash_cont++;
				if (flash_cont > FLASH_STOP_CONT) {
					spegni_sveglia();
				}
				else {
					flashHandler.postDelayed(flash_statusChecker, 50);
				}
			}
		}
	};

	private void start_vibrate() {
		// Sets the flag first because VibrateThread's loop runs only while it is true; on the
		// first call the thread created in onCreate is started.
		ringtone_status = true;
		vibrate_cont = 0;
		if (vibrateThread.isAlive()) {
			vibrateThread.interrupt();
			vibrateThread = new VibrateThread();
		}
		else {
			vibrateThread.start();
		}
	}

	/**
	 * Runs on its own thread, so it stops the alarm through spegni_sveglia, which moves the work
	 * to the UI thread.
	 */
	class VibrateThread extends Thread {

		@Override
		public void run() {
			// The loop ends after the current 3200 ms sleep once ringtone_status turns false.
			while (ringtone_status) {
				try {
					vibrator.vibrate(VIBRATE_PATTERN, -1);
					sleep(3200);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				vibrate_cont++;
				if (vibrate_cont > VIBRATE_STOP_CONT) {
					spegni_sveglia();
					break;
				}
			}
		}

	}

	/**
	 * A Ringtone is used when play_alarm set one; otherwise the MediaPlayer that play_alarm
	 * created is loaded from a local file or a Uri, prepared, started and given its listeners.
	 */
	public void start_ringtone(String audio_file_path) {
		current_ringtone_path = audio_file_path;
		if (cur_ringtone != null) {
			cur_ringtone.play();
			ringtone_status = true;
		}
		else {
			if (mMediaPlayer != null) {
				FileInputStream fileStream = null;
				try {
					if (FileTools.getFileType(audio_file_path, true) == 10) {
						fileStream = new FileInputStream(audio_file_path);
						mMediaPlayer.setDataSource(fileStream.getFD());
					}
					else {
						Uri mRingToneUri = Uri.parse(audio_file_path);
						mMediaPlayer.setDataSource(this, mRingToneUri);
					}
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// An error resets the player and clears the flag, which ends the
							// restart loop.
							mp.reset();
							ringtone_status = false;
							return true;
						}
					});
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// While the alarm is still timed and ringing, the tone is played again
							// after a 3 second pause from the saved source; once the timer has run
							// or been removed, the end of playback stops or snoozes the alarm
							// according to the action setting.
							if (ringtone_status && alarmTimerRunnable != null) {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (ringtone_status && alarmTimerRunnable != null) {
											FileInputStream fileStream = null;
											try {
												// The player must be reset before a new data source
												// can be set.
												mMediaPlayer.reset();
												if (FileTools.getFileType(current_ringtone_path,
														true) == 10) {
													fileStream = new FileInputStream(
															current_ringtone_path);
													mMediaPlayer.setDataSource(fileStream.getFD());
												}
												else {
													Uri mRingToneUri = Uri.parse(current_ringtone_path);
													mMediaPlayer.setDataSource(context,
															mRingToneUri);
												}
												mMediaPlayer.prepare();
												mMediaPlayer.start();
											}
											catch (Exception e) {
												e.printStackTrace();
												ringtone_status = false;
												// A failed restart releases the player and leaves
												// the alarm silent.
												mMediaPlayer.release();
												mMediaPlayer = null;
											}
											finally {
												closeStream(fileStream);
											}
										}
									}
								}, 3000);
							}
							else {
								if (Pref.getSettingAlarmAction(alarm_details_id) == 2) {
									stop_ringtone();
								}
								else {
									rimanda_sveglia();
								}
							}
						}
					});
					// The flag is set only after playback started.
					ringtone_status = true;
				}
				catch (Exception e) {
					e.printStackTrace();
					// A file the player can't read or prepare gives way to the default alarm tone.
					Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
					// The check against the default Uri keeps a failing default tone from calling
					// this method again and again.
					if (alert != null && !alert.toString().equals(audio_file_path)) {
						mMediaPlayer.reset();
						start_ringtone(alert.toString());
					}
				}
				finally {
					closeStream(fileStream);
				}
			}
		}
	}

	private void closeStream(FileInputStream stream) {
		// Close errors are only printed, so a failed close can't stop the alarm flow.
		if (stream != null) {
			try {
				stream.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop_ringtone() {
		// Clearing the flag first ends the vibration and flash loops and blocks playback restarts.
		ringtone_status = false;
		if (alarmTimerHandler != null && alarmTimerRunnable != null) {
			alarmTimerHandler.removeCallbacks(alarmTimerRunnable);
		}
		alarmTimerRunnable = null;
		if (fadeTimerHandler != null && fadeTimerRunnable != null) {
			fadeTimerHandler.removeCallbacks(fadeTimerRunnable);
		}
		fadeTimerRunnable = null;
		// Sound, volume and ringer were changed only for "on" alarms, so only those are restored.
		if ("on".equals(alarm_kind)) {
			if (cur_ringtone != null) {
				if (cur_ringtone.isPlaying()) {
					cur_ringtone.stop();
				}
				cur_ringtone = null;
				// The ring stream volume saved in play_alarm is restored on the Ringtone path, the
				// music stream volume on the player path.
				audioManager.setStreamVolume(AudioManager.STREAM_RING, original_ring_volume, 0);
			}
			else {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
					}
					mMediaPlayer.release();
					mMediaPlayer = null;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, original_ring_volume, 0);
				}
			}
			//---
			flashHandler.removeCallbacks(flash_statusChecker);
			String bgColor = MyPreferences.getSettingLayoutBackground(context);
			setLayoutColors(bgColor);
			//---
			audioManager.setRingerMode(original_alarm_mode);
		}
	}

	public void set_alarm_status_text() {
		// Shows the snooze length, e.g. the localized "reminder", then "5", then "minutes".
		alarmStatusTv.setText(getResources().getString(R.string.alarm_reminder) + " "
				+ ALARM_RIMANDA_MINUTI + " " + getResources().getString(R.string.minuti));
		alarmStatusTv.setVisibility(View.VISIBLE);
	}

	private void spegni_sveglia() {
		// Posts to the UI thread because VibrateThread calls it from a background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_spegni_sveglia();
			}
		});
	}

	private void rimanda_sveglia() {
		// Posts to the UI thread, like spegni_sveglia.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_rimanda_sveglia();
			}
		});
	}

	/**
	 * Reminds (again) alarms that weren't stopped by user (for limited times)
	 */
	public void _rimanda_sveglia() {
		// Ignored once snoozed, so timers and the pause handler can't snooze twice.
		if (stato_sveglia != SVEGLIA_RIMANDATA) {
			rimanda++;
			LogTools.printLog(tag, "_rimanda_sveglia ::: alarm_type " + alarm_type + " rimanda="
					+ rimanda + " ora " + ora, 12, LogTools.DESTINATION_LOG_ALL);
			// The sixth snooze in a row stops the alarm instead.
			if (rimanda > 5) {
				spegni_sveglia();
			}
			else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.alarm_reminder) + " "
								+ ALARM_RIMANDA_MINUTI + " " + getResources().getString(
								R.string.minuti), Toast.LENGTH_SHORT).show();
				// The state changes before stop_ringtone so that the stop button and onPause see a
				// snoozed alarm.
				stato_sveglia = SVEGLIA_RIMANDATA;
				stop_ringtone();
				set_alarm_status_text();
				changeSpegniSvegliaIcon();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// The alarm is stored to fire again after the snooze length: 5 minutes from 07:00
				// gives 07:05.
				calendar.add(Calendar.MINUTE, ALARM_RIMANDA_MINUTI);
				SveglieAttiveData sveglia = new SveglieAttiveData();
				sveglia.ALARM_TYPE = alarm_type;
				sveglia.RIMANDA = rimanda;
				sveglia.GIORNO = giorno;
				sveglia.ORA = ora;
				sveglia.ALARM_KIND = alarm_kind;
				sveglia.NOTA = nota;
				sveglia.RINGTONE = ringtone;
				sveglia.ORA_DA = oraDa;
				sveglia.ORA_A = oraA;
				sveglia.COLORE = colore;
				sveglia.NOME = nome;
				sveglia.NOTA_ID = nota_id;
				sveglia.CONTACT = contact;
				sveglia.LUOGO = luogo;
				sveglia.IMAGE_PATH = image_path;
				sveglia.ALARM_DATA_ORA = DateTimeTools.getCurrentTimeMillis(calendar, true);
				// The row id is kept so that a later stop can delete this pending alarm.
				sveglia_attiva_id = StoredProcedures.addSveglieAttive(this, sveglia);
				if (Dedicated.LOG_ALARMS) {
					LogTools.printCustomLog("Alarm reminded (" + alarm_type + ")", "Alarm at " + ora
							+ ". Event: " + nome + " " + nota + " (" + oraDa + "-" + oraA
							+ ") remind=" + rimanda + " to "
							+ DateTimeTools.getDate(sveglia.ALARM_DATA_ORA, "kk:mm"),
							13, LogTools.DESTINATION_LOG_ALL, "alarms.txt");
				}
				if (MyPreferences.checkAlarmNotification(context)) {
					NotificationTools.updateNotification(context, 1971, "", "", 1, true);
				}
				// Reschedules so that the stored snooze row is taken into account.
				LocalAlarmFunctions.prepareForNextAlarm(this);
				Handler handler = new Handler();
				// Finishing a second later leaves the toast and the status text briefly visible.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
		}
	}

	/**
	 * Stops the alarm; if it was already stopped, leaves the screen
	 */
	public void _spegni_sveglia() {
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.alarm_stopped),
				Toast.LENGTH_SHORT).show();
		LogTools.printLog(tag, "_spegni_sveglia ::: alarm_type " + alarm_type + " rimanda="
				+ rimanda + " ora " + ora, 12, LogTools.DESTINATION_LOG_ALL);
		// Stopping a snoozed alarm also removes its pending row and reschedules. A second stop
		// leaves the screen. A first stop keeps the screen up, stopped.
		if (stato_sveglia == SVEGLIA_RIMANDATA) {
			stop_ringtone();
			if (sveglia_attiva_id > 0) {
				StoredProcedures.deleteSveglieAttive(context, sveglia_attiva_id);
				sveglia_attiva_id = 0;
			}
			LocalAlarmFunctions.prepareForNextAlarm(this);
			alarmStatusTv.setText("");
			alarmStatusTv.setVisibility(View.GONE);
		}
		else {
			// first alarm: stop it without go_back()
			if (stato_sveglia == SVEGLIA_SPENTA) {
				go_back();
			}
			else {
				stop_ringtone();
				LocalAlarmFunctions.prepareForNextAlarm(this);
			}
		}
		// Every call ends in the stopped state, so the next stop press closes the screen.
		stato_sveglia = SVEGLIA_SPENTA;
	}

	public void start_SetupNoteActivity(long id) {
		Intent intent = new Intent(this, SetupNoteActivity.class);
		// An empty date and the note id, as an int, tell the note editor which note to open.
		intent.putExtra(
				"data_sel" + this.getPackageName(),
				"");
		intent.putExtra("id" + this.getPackageName(), (int) id);
		startActivity(intent);
	}

	public void go_back() {
		// Updates the alarm notification before the screen closes, when the preference for it is
		// on.
		if (MyPreferences.checkAlarmNotification(context)) {
			NotificationTools.updateNotification(context, 1971, "", "", 1, true);
		}
		finish();
	}

	/**
	 * Variant taking a View; it ignores the View and does the same as go_back().
	 */
	public void go_back(View v) {
		go_back();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adMob != null) {
			adMob.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Rotation stays locked even when the activity comes back.
		DisplayTools.allowDisplayRotation(this, false);
		if (adMob != null) {
			adMob.pause();
		}
		// Leaving the screen while the display is on cancels the timers, and a still-ringing new
		// alarm is snoozed rather than left playing in the background.
		if (DisplayTools.isDisplayOn(context)) {
			if (alarmTimerHandler != null && alarmTimerRunnable != null) {
				alarmTimerHandler.removeCallbacks(alarmTimerRunnable);
			}
			alarmTimerRunnable = null;
			if (fadeTimerHandler != null && fadeTimerRunnable != null) {
				fadeTimerHandler.removeCallbacks(fadeTimerRunnable);
			}
			fadeTimerRunnable = null;
			if (ringtone_status) {
				if (stato_sveglia == NUOVA_SVEGLIA) {
					_rimanda_sveglia();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// These values are the ones onCreate reads back, so a recreated activity keeps its state
		// and does not play the alarm again.
		icicle.putBoolean("ringtone_status", ringtone_status);
		icicle.putInt("stato_sveglia", stato_sveglia);
		icicle.putInt("original_alarm_mode", original_alarm_mode);
		icicle.putInt("original_ring_volume", original_ring_volume);
		icicle.putString("current_ringtone_path", current_ringtone_path);
		icicle.putInt("sveglia_attiva_id", sveglia_attiva_id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adMob != null) {
			adMob.destroy();
		}
	}

	// ------------- ADMOB -----------------------
	AdMob adMob = null;

	private void adInit(String unit_id) {
		// The ad area is hidden when ads are not supported or when AdMob fails to set up.
		if (!LicenseTools.isAdSupported()) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		}
		else {
			adMob = new AdMob(this, unit_id, getResources().getString(R.string.ad_main_test_device),
					"2");
			if (!adMob.adInit(this, (RelativeLayout) findViewById(R.id.ad_layout))) {
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
				adLayout.setVisibility(View.GONE);
			}
		}
	}

	// screen flash
	public void switchBgColor() {
		// Wraps the index so the twelve colors repeat.
		if (flash_colors_idx >= FLASH_COLORS.length) {
			flash_colors_idx = 0;
		}
		// Both gradient ends use the same color, so each tick paints one flat color.
		Functions.setBackgroundGradient(layout, F.getIntGradientsFromStrings(
				FLASH_COLORS[flash_colors_idx], FLASH_COLORS[flash_colors_idx], true), 0, 0);
		flash_colors_idx++;
	}

	private void start_flashScreen() {
		// Runs the first tick at once; the checker then posts each next tick itself.
		ringtone_status = true;
		flash_colors_idx = 0;
		flash_cont = 0;
		flash_statusChecker.run();
	}

	private void resetNotification() {
		// Clears the stored notification strings and removes the alarm notification when the
		// preference for it is on.
		MyPreferences.setSettingNotificationStrings(context, null, null);
		if (MyPreferences.checkAlarmNotification(context)) {
			NotificationTools.removeNotification(context, 1971);
		}
	}

}
// end of class
