/*
 * Holds one backup file's description, file name, modified date and slot id.
 */
package mxb.projects.wsagenda.database;

public class DatabaseBackupInfo {
	/* database backup info */
	public String description;
	public String file;
	public String date;
	public int id = 0;
	
	/* constructor */
	public DatabaseBackupInfo() {
	}
}
