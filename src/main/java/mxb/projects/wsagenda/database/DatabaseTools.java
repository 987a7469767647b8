package mxb.projects.wsagenda.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import mxb.projects.utils.FileTools;

public class DatabaseTools {

	public static final int CURRENT_DATE_DB_DAY		= 0;
	public static final int CURRENT_DATE_DB_HOURS	= 1;

	
	/**
	 * check whether a cursor is empty
	 * @param c: cursor to check
	 * @return: true if the cursor is empty, otherwise false
	 */
	public static boolean isCursorEmpty(Cursor c) {
		// A null cursor counts as empty. An empty cursor is closed here; a non-empty one is left
		// open for the caller to read and close.
		boolean empty = true;

		if (c != null) {
			if (c.getCount() == 0) {
				c.close();
			}
			else {
				empty = false;
			}				
		}
		return empty;
	}

	/**
	 * create a copy of database 
	 * @param c: application context
	 * @param backupDbName: destination database file name
	 * @param showMessage: if true the result will be notified on a toast message
	 */	 
	public static void backupDatabase(Context c, String backupDbName, boolean showMessage) {
		try {
            File sd = new File(Environment.getExternalStorageDirectory(), "MxbRoot/WSAgenda/backupDb");
            sd.mkdirs();
            
            File data = Environment.getDataDirectory();

            // When external storage is not writable, or the active database file does not exist,
            // nothing is copied and no message is shown, even with showMessage set.
            if (sd.canWrite()) {
            	String currentDBPath, backupDBPath;
            	
            	// java.io.File collapses the doubled separators, so with the data directory this
            	// resolves to /data/data/<package>/databases/db_mxb_wsa.
            	currentDBPath = "//data//" + c.getPackageName() + "//databases//db_mxb_wsa";
            	// A null name writes the manual backup file, the same one restoreDatabase falls
            	// back to.
            	if(backupDbName==null) {
                	backupDBPath = "db_mxb_wsa_bck_12";
            	}
            	else {
            		backupDBPath = backupDbName;
            	}
            	
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
 
                if(currentDB.exists()) {
	                FileChannel src = new FileInputStream(currentDB).getChannel();
	                FileChannel dst = null;
	                try {
	                	dst = new FileOutputStream(backupDB).getChannel();
	                	dst.transferFrom(src, 0, src.size());
	                }
	                finally {
	                	try {
	                		src.close();
	                	}
	                	finally {
	                		if (dst != null)
	                			dst.close();
	                	}
	                }
	                
	                if (showMessage) {
		        		// Toast.makeText throws a RuntimeException on a thread without a Looper,
		        		// so the copy still counts as done when the message cannot be shown off
		        		// the UI thread.
		        		try {
		        			Toast.makeText(c, "BACKUP CREATED IN:\n"+backupDB.toString(), Toast.LENGTH_LONG).show();
		        		}
		        		catch(RuntimeException re) {
		        			re.printStackTrace();
		        		}
	                }
                }
            }
        }
		catch (Exception e) {
			e.printStackTrace();
			
        	if (showMessage) {
        		// Same Looper guard as above, so reporting the error cannot throw again.
        		try {
        			Toast.makeText(c, e.toString(), Toast.LENGTH_LONG).show();
        		}
        		catch(RuntimeException re) {
        			re.printStackTrace();
        		}
        	}
        }
	}
	
	
	/**
	 * restore database from the manual backup copy
	 * @param c: application context
	 * @param showMessage: if true the result will be notified on a toast message
	 * @return: true if the operation is correctly ended, otherwise false
	 */	 
	public static boolean restoreDatabase(Context c, boolean showMessage) {
		// Id 0 in getDatabaseBackupFileName.
		return DatabaseTools.restoreDatabase(c, "db_mxb_wsa_bck_12", showMessage);
	}

	
	/**
	 * restore database from a backup copy
	 * @param c: application context
	 * @param source_db_file: database file name from which restoring the database
	 * @param showMessage: if true the result will be notified on a toast message
	 * @return: true if the operation is correctly ended, otherwise false
	 */	 
	public static boolean restoreDatabase(Context c, String source_db_file, boolean showMessage) {
		boolean result = true;
		
		/* default to the manual backup file */
		if(TextUtils.isEmpty(source_db_file))
			source_db_file = "db_mxb_wsa_bck_12";

		/* save the active database as security backup before overwriting it */
		if(!source_db_file.equals("db_mxb_wsa_bck_s_12"))
			DatabaseTools.backupDatabase(c, "db_mxb_wsa_bck_s_12", showMessage);
		
		// backupDatabase catches its own failures, so the restore goes ahead even when the
		// security copy could not be written. Only an IOException from the copy turns the result
		// false; other exceptions reach the caller.
		try {
            File data = Environment.getDataDirectory();
        	String currentDBPath = "//data//" + c.getPackageName() + "//databases//db_mxb_wsa";
            File currentDB = new File(data, currentDBPath);
        	File backupDB = new File(Environment.getExternalStorageDirectory(), "MxbRoot/WSAgenda/backupDb/"+source_db_file);

        	FileTools.copyFile(backupDB, currentDB);

        	if (showMessage) {
        		// Same Looper guard; the file is already copied when this runs.
        		try {
        			Toast.makeText(c, "DATABASE RESTORED FROM:\n"+backupDB.toString(), Toast.LENGTH_LONG).show();
        		}
        		catch(RuntimeException re) {
        			re.printStackTrace();
        		}
        	}
		}
		catch(IOException e) {
			result = false;
		}

		return result;
	}

	
	/**
	 * get current time database formatted data ID and current time database formatted
	 * @return: array with data ID and time
	 */
	public static String[] getCurrentTimeDatabase() {
		String dataOra[] = new String[2];
		Time today = new Time(Time.getCurrentTimezone());

		today.setToNow();
		dataOra[0] = "" + today.year;
    	// Time.month counts from 0, hence the +1. Month, day, hour and minute are zero-padded, so
    	// the first entry is always yyyyMMdd and the second HH:mm, e.g. 9 hours 5 minutes gives
    	// "09:05".
    	if((today.month+1)<10) 
    		dataOra[0] = dataOra[0] + "0" + (today.month+1); 
    	else
    		dataOra[0] = dataOra[0] + (today.month+1);
    	
    	if(today.monthDay<10)
    		dataOra[0] = dataOra[0] + "0" + today.monthDay; 
    	else
    		dataOra[0] = dataOra[0] + today.monthDay;

    	if(today.hour<10)
    		dataOra[1] = "0" + today.hour;
    	else
    		dataOra[1] = "" + today.hour;
    	if(today.minute<10)
    		dataOra[1] = dataOra[1] + ":0" + today.minute;
    	else
    		dataOra[1] = dataOra[1] + ":" + today.minute;

		return dataOra;
	}

	/**
	 * get current formatted date database
	 * @return: current formatted database date
	 */
	public static String getCurrentDateDatabase() {
		GregorianCalendar dataoggi = new GregorianCalendar();
		// Same yyyyMMdd form as the first entry of getCurrentTimeDatabase, in the default time
		// zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		
		return formatter.format(dataoggi.getTime()).toString();
	}
	
	/**
	 * get formatted database date
	 * @return: formatted database date
	 */
	public static String getDateDatabase(Calendar c) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(c.getTime()).toString();
	}

	/**
	 * get formatted database time
	 * @return: formatted database time
	 */
	public static String getTimeDatabase(Calendar c) {
		// 24-hour clock, e.g. 14:05.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(c.getTime()).toString();
	}

	
	/**
	 * get database backup file
	 * @return: database backup file
	 */
	public static String getDatabaseBackupFileName(int database_backup_file_id) {
		String database;
		// Ids are shared with getDatabaseBackupDescription and DatabaseBackupInfo.id; unknown ids
		// give null.
		switch(database_backup_file_id) {
			case -1:
				database = "db_mxb_wsa";
				break;
			case 0:
				database = "db_mxb_wsa_bck_12";
				break;
			case 1:
				database = "db_mxb_wsa_bck_s_12";
				break;
			case 2:
				database = "db_mxb_wsa_bck_a_12";
				break;
			case 3:
				database = "db_mxb_wsa_bck_x_12";
				break;
			default:
				database = null;
		}
		return database;
	}
	
	/**
	 * get database backup file description
	 * @return: database backup file description
	 */
	public static String getDatabaseBackupDescription(int database_backup_file_id) {
		String description;
		// Descriptions keep their leading and trailing spaces when used in the backup list.
		switch(database_backup_file_id) {
			case -1:
				description = " Active database ";
				break;
			case 0:
				description = " Manual backup ";
				break;
			case 1:
				description = " Security backup ";
				break;
			case 2:
				description = " Auto backup ";
				break;
			case 3:
				description = " Pre-import backup ";
				break;
			default:
				description = null;
		}
		return description;
	}
	
	/**
	 * get database backup list information (available files)
	 * @return: list with database backup information
	 */
	public static DatabaseBackupInfo[] getDatabaseBackupList() {
		String dbbackup_path;
		DatabaseBackupInfo[] tmp_list = new DatabaseBackupInfo[4];
		DatabaseBackupInfo[] ret_list = null;
		int item_count = 0;
		int i;

		// Only ids 0 to 3 are scanned, so the active database (id -1) is never listed.
		for(i=0; i<4; i++) {
			dbbackup_path = "MxbRoot/WSAgenda/backupDb/"+DatabaseTools.getDatabaseBackupFileName(i);
			if(dbbackup_path!=null && FileTools.fileExists(dbbackup_path)==true) {
				tmp_list[i] = new DatabaseBackupInfo();
				tmp_list[i].description = DatabaseTools.getDatabaseBackupDescription(i);
				tmp_list[i].file = DatabaseTools.getDatabaseBackupFileName(i);
				tmp_list[i].date = FileTools.getLastModified(dbbackup_path);
				tmp_list[i].id = i;
				
				item_count++;
			}
		}
		// Results keep id order and hold only existing files; with none found the method returns
		// null, not an empty array.
		if(item_count>0) {
			int item_id = 0;
			ret_list = new DatabaseBackupInfo[item_count];
			for(i=0; i<4; i++) {
				if(tmp_list[i]!=null) {
					ret_list[item_id] = new DatabaseBackupInfo();
					ret_list[item_id] = tmp_list[i];
					item_id++;
				}
			}
		}
		
		return ret_list;
	}

	public static CharSequence[] getDatabaseBackupFileDescriptionList(DatabaseBackupInfo[] info, boolean includeDate) {
		CharSequence backupList[] = null;
		
		// Null or empty input gives null. Each entry is the description, followed by " (date)"
		// when includeDate is set.
		if(info!=null && info.length>0) {
			backupList = new CharSequence[info.length];
			for(int i=0; i<info.length; i++) {
				backupList[i] = info[i].description + (includeDate==true ? " ("+info[i].date+")" : "");
			}
		}
		
		return backupList;
	}
}
