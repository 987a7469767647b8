/*
 * Plain holder for a date range, a time range and a note, with three numeric ids that default to
 * 0.
 */
package mxb.projects.wsagenda;

public class ReperibilitaData
{
	public int id;
	public String dataDa;
	public String dataA;
	public String nota;
	public String oraDa;
	public String oraA;

	public int set_turni_id = 0;
	public int tipo_id = 0;					
	public int event_type = 0;
}
