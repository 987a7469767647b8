/*
 * Serves the calendars, events and reminders tables through a content provider registered under
 * the calendar authority. Each table answers at its own path and each row at path/id, where the id
 * becomes an _id condition ANDed with any selection. Every successful change notifies observers of
 * the changed uri.
 */
package mxb.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import org.robolectric.Robolectric;

/*
 * Stand-in for the device's calendar provider (authority com.android.calendar): the Calendars, Events
 * and Reminders tables on an in-memory SQLite database. The sync-adapter query parameters are ignored.
 */
public class CalendarStandIn extends ContentProvider {
	// the table names are also the uri paths; an even code is a table, the odd one after it a row
	private static final String[] TABLES = { "calendars", "events", "reminders" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i], i * 2);
			MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
		}
	}

	private SQLiteOpenHelper helper;

	public static CalendarStandIn register() {
		return Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.ACCOUNT_TYPE + " TEXT, " + Calendars.NAME + " TEXT, "
						+ Calendars.CALENDAR_DISPLAY_NAME + " TEXT, " + Calendars.CALENDAR_COLOR + " INTEGER, "
						+ Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, " + Calendars.OWNER_ACCOUNT + " TEXT, "
						+ Calendars.VISIBLE + " INTEGER NOT NULL DEFAULT 1, " + Calendars.SYNC_EVENTS + " INTEGER NOT NULL DEFAULT 0)");
				db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Events.CALENDAR_ID + " INTEGER NOT NULL, " + Events.TITLE + " TEXT, " + Events.DESCRIPTION + " TEXT, "
						+ Events.EVENT_LOCATION + " TEXT, " + Events.EVENT_COLOR + " INTEGER, " + Events.DTSTART + " INTEGER, "
						+ Events.DTEND + " INTEGER, " + Events.DURATION + " TEXT, " + Events.RRULE + " TEXT, "
						+ Events.EVENT_TIMEZONE + " TEXT, " + Events.HAS_ALARM + " INTEGER NOT NULL DEFAULT 0)");
				db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Reminders.EVENT_ID + " INTEGER, " + Reminders.MINUTES + " INTEGER, " + Reminders.METHOD + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code < 0)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return code;
	}

	private static String where(Uri uri, int code, String selection) {
		if (code % 2 == 0)
			return selection;
		String id = Calendars._ID + "=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
	}

	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		Cursor c = helper.getReadableDatabase().query(TABLES[code / 2], projection, where(uri, code, selection), selectionArgs,
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		// Any values are stored as given, whereas the platform calendar provider rejects an event
		// that has no start time or no time zone.
		long id = helper.getWritableDatabase().insert(TABLES[code / 2], null, values);
		if (id < 0)
			return null;
		Uri row = ContentUris.withAppendedId(Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + TABLES[code / 2]), id);
		changed(row);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = match(uri);
		int n = helper.getWritableDatabase().update(TABLES[code / 2], values, where(uri, code, selection), selectionArgs);
		if (n > 0)
			changed(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		int n = helper.getWritableDatabase().delete(TABLES[code / 2], where(uri, code, selection), selectionArgs);
		if (n > 0)
			changed(uri);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given here, while the platform calendar provider returns types for its
		// tables and rows.
		return null;
	}
}
