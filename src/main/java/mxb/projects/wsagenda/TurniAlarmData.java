/*
 * Plain record of one shift alarm row, with fields matching the columns that
 * SetupTurniAlarmActivity reads and writes.
 */
package mxb.projects.wsagenda;

public class TurniAlarmData {
	public int id = 0;			
	public int turno_id = 0;
	public int alarm_lock = 0;
	public int new_id =0;
	
	public String nome;
	public String svegliaOra;
	public String descrizione;
	public String contact;
	public String ringtone;
	public String svegliaOn;			// "on" / "off"
	public String imageUrl;
}
