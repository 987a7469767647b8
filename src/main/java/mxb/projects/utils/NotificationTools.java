/*
 * Builds and posts two status-bar notifications: one for the next active alarm, and one for the
 * calendar showing the next shift and the next note. updateNotification reads the next four days
 * of shifts through getTurniValues, which calls getTurnoData for each shift id. getTurniColors
 * turns those shifts into colour ints, and for the calendar notification getLargeIconBitmap draws
 * them as a 2x2 grid of days. Alarm text comes from StoredProcedures and is cached in preferences,
 * so it can be reused when no alarm is returned. Both notifications open MainActivity on a screen
 * chosen by the notification id, and only the alarm one carries a delete intent.
 */
package mxb.projects.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import mxb.projects.wsagenda.MainActivity;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.ShiftIcons;
import mxb.projects.wsagenda.SveglieAttiveData;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.NotificationBroadcastReceiver;

public class NotificationTools {

	private static final String tag = "NotificationTools";

	/**
	 * Number of consecutive days, starting today, that getTurniValues reads and getLargeIconBitmap
	 * draws; the bitmap code reads indexes 0 to 3 directly, so the arrays need at least four
	 * entries.
	 */
	public static final int NUMERO_GIORNI = 4;
	public static final String COLOR_TRANSPARENT = "#00000000";
	/**
	 * ARGB background of the large icon with alpha 0x44, a faint white that shows in the one-pixel
	 * gaps between day cells.
	 */
	public static final String COLOR_DAY = "#44FFFFFF";
	/**
	 * As a colour int, -1 is 0xFFFFFFFF, opaque white, used for the day numbers.
	 */
	public static final int COLOR_DAY_TEXT = -1;

	/**
	 * Each id serves both as the NotificationManager id and as the request code of that
	 * notification's tap PendingIntent.
	 */
	public static final int ALARM_NOTIFICATION_ID = 1971;
	public static final int CALENDAR_NOTIFICATION_ID = 1972;

	/**
	 * Parsed colour ints per day, with index 0 being today: turno1 fills a day cell and turno2
	 * covers its bottom strip.
	 */
	public static class TurniGiorniColorsHolder {
		int[] day_turno1_color;
		int[] day_turno2_color;

		public TurniGiorniColorsHolder(int numero_giorni) {
			day_turno1_color = new int[numero_giorni];
			day_turno2_color = new int[numero_giorni];
		}
	}

	/**
	 * One shift row; the defaults (id 0, transparent colour) stand for a day with no shift, so its
	 * cell draws nothing over the background.
	 */
	private static class TurnoHolder {
		int turno_id;
		int alarm_locked;
		int iconId;
		String turno_alarm_on;
		String turno_alarm_ora;
		String turno_colore;
		String turno_nome;
		String turno_oraDa;
		String turno_oraA;
		String turno_ringtone;

		TurnoHolder() {
			turno_id = 0;
			alarm_locked = 0;
			iconId = 0;
			turno_alarm_on = null;
			turno_alarm_ora = null;
			turno_colore = COLOR_TRANSPARENT;
			turno_nome = null;
			turno_oraDa = null;
			turno_oraA = null;
			turno_ringtone = null;
		}
	}

	/**
	 * Shifts for each day in the window, plus the text and small icon of the earliest shift still
	 * to start; every slot is pre-filled, so days missing from the database read as empty.
	 */
	private static class TurniGiorniHolder {
		TurnoHolder[] day_turno1;
		TurnoHolder[] day_turno2;
		String prossimo_turno = null;
		int shiftIconResId = 0;

		public TurniGiorniHolder(int numero_giorni) {
			day_turno1 = new TurnoHolder[numero_giorni];
			day_turno2 = new TurnoHolder[numero_giorni];
			for (int i = 0; i < numero_giorni; i++) {
				day_turno1[i] = new TurnoHolder();
				day_turno2[i] = new TurnoHolder();
			}
		}
	}

	/**
	 * All exceptions are caught and printed, so a failure leaves any earlier notification as it
	 * was. The large icon and title are set only when firstTime is true.
	 */
	public static void updateNotification(Context c, int notification_id, String title, String message, int progress,
			boolean firstTime) {
		try {
			String s, s1;
			// Fetch values
			TurniGiorniHolder turni = getTurniValues(c);
			TurniGiorniColorsHolder turni_colors = getTurniColors(turni);

			if (notification_id == ALARM_NOTIFICATION_ID) {
				// Fetch active alarm
				ArrayList<SveglieAttiveData> list = StoredProcedures.getSveglieAttive(c);
				if (list != null) {
					// After sorting with SveglieAttiveComparator, the first entry is the alarm
					// shown.
					Collections.sort(list, new SveglieAttiveComparator());
					String ora = list.get(0).ORA;
					// A time of 00:00 is treated as unset and replaced by ORA_DA; for example ORA
					// 00:00 with ORA_DA 06:30 shows 06:30.
					if (ora.equals("00:00"))
						ora = list.get(0).ORA_DA;
					s = DateTimeTools.convert_data_format(list.get(0).GIORNO, "yyyyMMdd",
							DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR)
							+ ", " + ora;
					// The message is the alarm's note, or its name when the note is empty.
					s1 = list.get(0).NOTA;
					if (TextUtils.isEmpty(s1))
						s1 = list.get(0).NOME;
					// Save titles in preferences as well
					MyPreferences.setSettingNotificationStrings(c, s, s1);
				} else {
					// No active alarm: fall back to the stored strings
					s = MyPreferences.getSettingNotificationTitle(c);
					// A stored title made only of digits counts as no usable alarm text, so the
					// alarm notification is cancelled and nothing new is posted.
					if (TextUtils.isDigitsOnly(s)) {
						removeNotification(c, ALARM_NOTIFICATION_ID);
						return;
					}
					s1 = MyPreferences.getSettingNotificationMessage(c);
				}
			} else {
				// Fetch note titles
				s1 = getNextNote(c);
				// Nome turno+data
				s = turni.prossimo_turno;
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c);
			NotificationManager mNotificationManager = (NotificationManager) c
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The calendar small icon comes from getTurniValues, which always sets a non-zero
			// resource, either the next shift's icon or a default.
			mBuilder.setSmallIcon(notification_id == ALARM_NOTIFICATION_ID ? R.drawable.sveglie_attive
					: turni.shiftIconResId);
			// notify replaces the whole notification, so a call with firstTime false posts it
			// without large icon and title; getLargeIconBitmap may return null, which leaves no
			// large icon.
			if (firstTime) {
				mBuilder.setLargeIcon(notification_id == ALARM_NOTIFICATION_ID ? BitmapFactory.decodeResource(c.getResources(), R.drawable.alarm_notification)
								: getLargeIconBitmap(turni_colors)).setContentTitle(s)
						.setOnlyAlertOnce(true);
			}

			// Opens the App when touched the notification
			Intent notificationIntent = new Intent(c, MainActivity.class);
			// Extra keys are prefixed with the package name; the target screen is the active
			// alarms list for the alarm notification and the calendar otherwise.
			notificationIntent.putExtra("caller" + c.getPackageName(), MainActivity.NOTIFICATION_ICON_ID);
			notificationIntent.putExtra("goto" + c.getPackageName(),
					notification_id == ALARM_NOTIFICATION_ID ? MainActivity.LIST_SVEGLIE_ATTIVE_ACTIVITY_ID
							: MainActivity.CALENDAR_ACTIVITY_ID);
			// The notification id is the request code, so FLAG_CANCEL_CURRENT replaces only this
			// notification's earlier PendingIntent (the extras come from this call) and leaves the
			// other notification's tap working.
			PendingIntent contentIntent = PendingIntent.getActivity(c, notification_id, notificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			mBuilder.setContentText(s1).setContentIntent(contentIntent);

			// Alarms only: Set up a deletion intent on the alarms
			if (notification_id == ALARM_NOTIFICATION_ID) {
				// Set up a deletion intent
				Intent cancelIntent = new Intent(c, NotificationBroadcastReceiver.class);
				// The notification id goes to NotificationBroadcastReceiver when the user
				// dismisses the alarm notification.
				cancelIntent.putExtra("id" + c.getPackageName(), notification_id);
				PendingIntent deletePendingIntent = PendingIntent.getBroadcast(c.getApplicationContext(), 0,
						cancelIntent, 0);
				// Set deletion intent on the notification
				mBuilder.setDeleteIntent(deletePendingIntent);
			}

			// Build it and notify
			mNotificationManager.notify(notification_id, mBuilder.getNotification());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the notification with this id; updateNotification also calls it when no alarm text
	 * is left.
	 */
	public static void removeNotification(Context c, int notification_id) {
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notification_id);
	}

	/**
	 * Returns the next note as date without year, time and note text, for example "<date>, 08:30:
	 * text", or the nessuna_nota string when no note matches.
	 */
	public static String getNextNote(Context c) {
		String ret;
		Cursor cursor;
		String[] today_db = DatabaseTools.getCurrentTimeDatabase();
		Uri todoUri = Uri.parse("" + ListProvider.NOTE_CONTENT_URI);
		String[] projection_note = { "_id", "giorno", "nota_ora", "ora_da", "nota" };
		// Dates and times are compared as strings, which orders correctly for zero-padded
		// fixed-width values such as yyyyMMdd; a note dated today counts only if nota_ora is later
		// than today_db[1].
		String selection = "giorno>'" + today_db[0] + "' OR " + "(giorno='" + today_db[0] + "' AND nota_ora>'"
				+ today_db[1] + "')";
		// Sorting by day, then by time, makes the first row the next note.
		String sortOrder = "giorno asc, nota_ora asc";

		// Read all values
		cursor = c.getContentResolver().query(todoUri, projection_note, selection, null, sortOrder);

		try {
			if (!DatabaseTools.isCursorEmpty(cursor)) {
				cursor.moveToFirst();
				String ora = cursor.getString(cursor.getColumnIndexOrThrow("nota_ora"));
				// 00:00 means no note time, so ora_da is shown instead; because the filter tests
				// nota_ora, a 00:00 note dated today is already excluded, and this fallback shows
				// up for later days.
				if (ora.equals("00:00")) {
					ora = cursor.getString(cursor.getColumnIndexOrThrow("ora_da"));
				}
				String nome = cursor.getString(cursor.getColumnIndexOrThrow("nota"));
				String giorno = cursor.getString(cursor.getColumnIndexOrThrow("giorno"));
				ret = DateTimeTools.convert_data_format(giorno, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR)
						+ ", " + ora + ": " + nome;
			} else {
				ret = c.getResources().getString(R.string.nessuna_nota);
			}
		} finally {
			// The finally block closes the cursor even when a column lookup throws.
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}

	/**
	 * Picks the same alarm as updateNotification, but returns date, time and note in one string
	 * with no fallback to the name, or null when StoredProcedures returns no list.
	 */
	public static String getActiveAlarm(Context c) {
		String ret;
		ArrayList<SveglieAttiveData> list = StoredProcedures.getSveglieAttive(c);
		if (list != null) {
			Collections.sort(list, new SveglieAttiveComparator());
			String ora = list.get(0).ORA;
			if (ora.equals("00:00"))
				ora = list.get(0).ORA_DA;
			ret = DateTimeTools.convert_data_format(list.get(0).GIORNO, "yyyyMMdd",
					DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR)
					+ ", " + ora + ": " + list.get(0).NOTA;
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * Reads the day rows of the current shift set from today to today plus NUMERO_GIORNI-1, fills
	 * each day's shifts and finds the earliest shift not yet started.
	 */
	private static TurniGiorniHolder getTurniValues(Context c) {
		TurniGiorniHolder turni_ret = new TurniGiorniHolder(NUMERO_GIORNI);
		GregorianCalendar today = new GregorianCalendar();
		String today_db = DatabaseTools.getDateDatabase(today);
		GregorianCalendar nextday = new GregorianCalendar();
		// With NUMERO_GIORNI at 4, the window ends three days after today, and the selection below
		// includes that day.
		nextday.add(Calendar.DAY_OF_MONTH, NUMERO_GIORNI - 1);
		String tomorrow_db = DatabaseTools.getDateDatabase(nextday);
		Cursor cursor = null;
		// Only days belonging to the shift set chosen in preferences are read.
		String turniSelection = " AND set_turni_id=" + MyPreferences.getSettingCurrentSetTurni(c);
		Uri todoUri = Uri.parse("" + ListProvider.GIORNI_CONTENT_URI);
		String selection = "giorno>='" + today_db + "' AND giorno<='" + tomorrow_db + "'" + turniSelection;
		String[] projection = { "_id", "giorno", "turno_id", "turno2_id" };
		String sortOrder = "giorno asc";

		// Read all values
		cursor = c.getContentResolver().query(todoUri, projection, selection, null, sortOrder);

		try {
			if (!DatabaseTools.isCursorEmpty(cursor)) {
				cursor.moveToFirst();
				do {
					String giorno = cursor.getString(cursor.getColumnIndexOrThrow("giorno"));
					Calendar cal;
					// Both dates are built at 01:01 so their difference is a whole number of days;
					// a row for today gives index 0, and a row two days later gives 2.
					int days = DateTimeTools.daysBetween(DateTimeTools.getDateFromString("yyyyMMdd", today_db,
							"01:01").getTime(), DateTimeTools.getDateFromString("yyyyMMdd", giorno,
							"01:01").getTime());
					// The raw ids are stored first, and a positive id is then replaced by the full
					// record from getTurnoData, whose turno_id is -1 if the shift row is not
					// found.
					turni_ret.day_turno1[days].turno_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno_id"));
					turni_ret.day_turno2[days].turno_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));
					if (turni_ret.day_turno1[days].turno_id > 0) {
						// First turn
						turni_ret.day_turno1[days] = getTurnoData(c, turni_ret.day_turno1[days].turno_id);
						// Only the first match is kept: rows come in date order and turno1 is
						// checked before turno2. At 09:00, a turno1 today at 06:00 is skipped and
						// a turno2 today at 14:00 becomes the next shift.
						if (TextUtils.isEmpty(turni_ret.prossimo_turno)) {
							cal = DateTimeTools.getDateFromString("yyyyMMdd", giorno, turni_ret.day_turno1[days].turno_oraDa);
							if (today.before(cal)) {
								turni_ret.prossimo_turno = DateTimeTools.convert_data_format(giorno, "yyyyMMdd",
										DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR)
										+ ", "
										+ turni_ret.day_turno1[days].turno_oraDa
										+ ": "
										+ turni_ret.day_turno1[days].turno_nome;
								// An icon_id above 0 indexes ShiftIcons.shiftIcons_resources;
								// otherwise the generic shift icon is used.
								if (turni_ret.day_turno1[days].iconId > 0)
									turni_ret.shiftIconResId = ShiftIcons.shiftIcons_resources[turni_ret.day_turno1[days].iconId];
								else
									turni_ret.shiftIconResId=R.drawable.shift_icon_shift_notification;
							}
						}
					}
					// The same search is repeated for the second shift, so it wins only when no
					// earlier candidate was found.
					if (turni_ret.day_turno2[days].turno_id > 0) {
						// Second turn
						turni_ret.day_turno2[days] = getTurnoData(c, turni_ret.day_turno2[days].turno_id);
						if (TextUtils.isEmpty(turni_ret.prossimo_turno)) {
							cal = DateTimeTools.getDateFromString("yyyyMMdd", giorno, turni_ret.day_turno2[days].turno_oraDa);
							if (today.before(cal)) {
								turni_ret.prossimo_turno = DateTimeTools.convert_data_format(giorno, "yyyyMMdd",
										DateTimeTools.FORMAT_DATE_DISPLAY_NO_YEAR)
										+ ", "
										+ turni_ret.day_turno2[days].turno_oraDa
										+ ": " + turni_ret.day_turno2[days].turno_nome;
								if (turni_ret.day_turno2[days].iconId > 0)
									turni_ret.shiftIconResId = ShiftIcons.shiftIcons_resources[turni_ret.day_turno2[days].iconId];
								else
									turni_ret.shiftIconResId=R.drawable.shift_icon_shift_notification;
							}
						}
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (TextUtils.isEmpty(turni_ret.prossimo_turno)) {
			turni_ret.prossimo_turno = c.getResources().getString(R.string.nessun_turno_nei_prossimi_giorni);
		}
		// shiftIconResId can still be 0 here only when no upcoming shift was found in the window.
		if (turni_ret.shiftIconResId==0)
			turni_ret.shiftIconResId=R.drawable.shift_icon_00_notification;
		return turni_ret;
	}

	/**
	 * Converts each day's colour strings to ints for drawing; days with no shift keep the
	 * transparent default.
	 */
	private static TurniGiorniColorsHolder getTurniColors(TurniGiorniHolder turni) {
		TurniGiorniColorsHolder turni_ret = new TurniGiorniColorsHolder(NUMERO_GIORNI);
		for (int i = 0; i < NUMERO_GIORNI; i++) {
			if (!TextUtils.isEmpty(turni.day_turno1[0].turno_colore)) {
				turni_ret.day_turno1_color[i] = Color.parseColor(turni.day_turno1[i].turno_colore);
			} else {
				turni_ret.day_turno1_color[i] = Color.parseColor(COLOR_TRANSPARENT);
			}
			if (!TextUtils.isEmpty(turni.day_turno1[0].turno_colore)) {
				turni_ret.day_turno2_color[i] = Color.parseColor(turni.day_turno2[i].turno_colore);
			} else {
				turni_ret.day_turno2_color[i] = Color.parseColor(COLOR_TRANSPARENT);
			}
		}
		return turni_ret;
	}

	/**
	 * Reads one shift by appending its id to TURNI_CONTENT_URI; an empty colour becomes
	 * transparent so that Color.parseColor later gets a valid value.
	 */
	private static TurnoHolder getTurnoData(Context c, int turno_id) {
		TurnoHolder turno = new TurnoHolder();
		// -1 marks a shift id with no matching row; the other fields keep their defaults in that
		// case.
		turno.turno_id = -1;
		Cursor turnoCursor = null;
		// Ricerca nei turni salvati
		Uri todoUri = Uri.parse(ListProvider.TURNI_CONTENT_URI + "/" + turno_id);
		String[] projection_turni = { "_id", "nome", "colore", "ora_da", "ora_a", "sveglia_ora", "sveglia_on_flag",
				"sveglia_ringtone", "icon_id", "alarm_lock" };
		turnoCursor = c.getContentResolver().query(todoUri, projection_turni, null, null, null);
		if (!DatabaseTools.isCursorEmpty(turnoCursor)) {
			// Turni data: read first set
			turnoCursor.moveToFirst();
			turno.turno_id = turnoCursor.getInt(turnoCursor.getColumnIndexOrThrow("_id"));
			turno.alarm_locked = turnoCursor.getInt(turnoCursor.getColumnIndexOrThrow("alarm_lock"));
			turno.turno_alarm_on = turnoCursor.getString(turnoCursor.getColumnIndexOrThrow("sveglia_on_flag"));
			turno.turno_alarm_ora = turnoCursor.getString(turnoCursor.getColumnIndexOrThrow("sveglia_ora"));
			turno.turno_colore = turnoCursor.getString(turnoCursor.getColumnIndexOrThrow("colore"));
			turno.turno_nome = turnoCursor.getString(turnoCursor.getColumnIndexOrThrow("nome"));
			turno.turno_oraDa = turnoCursor.getString(turnoCursor.getColumnIndexOrThrow("ora_da"));
			turno.turno_oraA = turnoCursor.getString(turnoCursor.getColumnIndexOrThrow("ora_a"));
			turno.turno_ringtone = turnoCursor.getString(turnoCursor.getColumnIndexOrThrow("sveglia_ringtone"));
			turno.iconId = turnoCursor.getInt(turnoCursor.getColumnIndexOrThrow("icon_id"));
			turnoCursor.close();
			if (TextUtils.isEmpty(turno.turno_colore)) {
				turno.turno_colore = COLOR_TRANSPARENT;
			}
		}
		return turno;
	}

	/**
	 * Draws a 160x160 icon as a 2x2 grid of 80-pixel day cells: today top-left, then top-right,
	 * bottom-left and bottom-right. In each cell turno1's colour fills the square and turno2's
	 * colour covers the strip from offset 60 down. Returns null if any drawing step throws.
	 */
	public static Bitmap getLargeIconBitmap(TurniGiorniColorsHolder turni_colors) {
		// A cell is 60 pixels for turno1 plus 20 for turno2, 80 in all, and the picture is two
		// cells in each direction.
		int day_cel1h = 60, day_cel2h = 20;
		int day_celh = day_cel1h + day_cel2h, day_celw = day_cel1h + day_cel2h;
		int pich = day_celh * 2, picw = day_celw * 2;
		Bitmap bitmap = null;
		try {
			// Configure and draw the bitmap
			bitmap = Bitmap.createBitmap(picw, pich, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			GregorianCalendar today = new GregorianCalendar();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(COLOR_DAY_TEXT);
			paint.setStrokeWidth(0f);
			paint.setTextSize(40);
			paint.setTextAlign(Paint.Align.CENTER);

			// REPLACE makes each clip absolute rather than an intersection with the previous clip,
			// so each cell can be painted in turn.
			canvas.clipRect(1, 1, picw, pich, Region.Op.REPLACE);
			canvas.drawColor(Color.parseColor(COLOR_DAY));

			// Left-column and top-row cells end at 79, leaving a one-pixel line of background
			// before the next cell at 80.
			canvas.clipRect(1, 1, day_cel1h + day_cel2h - 1, day_cel1h + day_cel2h - 1, Region.Op.REPLACE);
			canvas.drawColor(turni_colors.day_turno1_color[0]);
			canvas.clipRect(1, day_cel1h, day_cel1h + day_cel2h - 1, day_cel1h + day_cel2h - 1, Region.Op.REPLACE);
			canvas.drawColor(turni_colors.day_turno2_color[0]);

			canvas.clipRect(day_celw, 1, day_celw + day_cel1h + day_cel2h, day_celh - 1, Region.Op.REPLACE);
			canvas.drawColor(turni_colors.day_turno1_color[1]);
			canvas.clipRect(day_celw, day_cel1h, day_celw + day_cel1h + day_cel2h, day_celh - 1, Region.Op.REPLACE);
			canvas.drawColor(turni_colors.day_turno2_color[1]);

			canvas.clipRect(1, day_celh, day_cel1h + day_cel2h - 1, day_celh + day_cel1h + day_cel2h, Region.Op.REPLACE);
			canvas.drawColor(turni_colors.day_turno1_color[2]);
			canvas.clipRect(1, day_celh + day_cel1h, day_cel1h + day_cel2h - 1, day_celh + day_cel1h + day_cel2h,
					Region.Op.REPLACE);
			canvas.drawColor(turni_colors.day_turno2_color[2]);

			canvas.clipRect(day_celw, day_celh, day_celw + day_cel1h + day_cel2h, day_celh + day_cel1h + day_cel2h,
					Region.Op.REPLACE);
			canvas.drawColor(turni_colors.day_turno1_color[3]);
			canvas.clipRect(day_celw, day_celh + day_cel1h, day_celw + day_cel1h + day_cel2h,
					day_celh + day_cel1h + day_cel2h, Region.Op.REPLACE);
			canvas.drawColor(turni_colors.day_turno2_color[3]);

			// The clip is reset to the whole picture; numbers are centred horizontally with the
			// baseline at each cell's middle, e.g. (40,40) for today and (120,40) for tomorrow.
			canvas.clipRect(1, 1, picw, pich, Region.Op.REPLACE);
			canvas.drawText(Integer.toString(today.get(Calendar.DAY_OF_MONTH)), day_celw / 2, day_celh / 2, paint);
			// Adding one day at a time lets month ends roll over, so 31 is followed by 1.
			today.add(Calendar.DAY_OF_MONTH, 1);
			canvas.drawText(Integer.toString(today.get(Calendar.DAY_OF_MONTH)), day_celw + day_celw / 2, day_celh / 2,
					paint);
			today.add(Calendar.DAY_OF_MONTH, 1);
			canvas.drawText(Integer.toString(today.get(Calendar.DAY_OF_MONTH)), day_celw / 2, day_celh + day_celh / 2,
					paint);
			today.add(Calendar.DAY_OF_MONTH, 1);
			canvas.drawText(Integer.toString(today.get(Calendar.DAY_OF_MONTH)), day_celw + day_celw / 2,
					day_celh + day_celh / 2, paint);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
}
